package unnamed;

/** A block cipher set up once by init (mode 0 encrypts) and then fed block by block (AesCipher). */
public interface CipherAlgorithm {
    void init(int mode, byte[] key, byte[] iv) throws Exception;

    void update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception;

    int getKeySize();

    int getBlockSize();

    boolean usesIv();
}
