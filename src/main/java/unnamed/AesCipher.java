/*
 * Sets up AES in CBC mode with no padding from a key and IV, cutting each to its fixed size when
 * it is longer, and passes data through that cipher; init must succeed before update is called.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements CipherAlgorithm {

    public static final int KEY_SIZE = 24;

    public static final int BLOCK_SIZE = 16;

    public Cipher cipher;

    @Override
    public void init(int mode, byte[] key, byte[] iv) throws Exception {
        // A longer IV keeps only its first 16 bytes; a shorter one is passed on unchanged.
        if (iv.length > BLOCK_SIZE) {
            byte[] newIv = new byte[BLOCK_SIZE];
            System.arraycopy(iv, 0, newIv, 0, BLOCK_SIZE);
            iv = newIv;
        }
        // A longer key keeps only its first 24 bytes, so a 32-byte key becomes an AES-192 key;
        // shorter keys pass unchanged.
        if (key.length > KEY_SIZE) {
            byte[] newKey = new byte[KEY_SIZE];
            System.arraycopy(key, 0, newKey, 0, KEY_SIZE);
            key = newKey;
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            String padding = "NoPadding";
            cipher = Cipher.getInstance("AES/CBC/" + padding);
            // Calls to init from all instances run one at a time under a lock on the Cipher class.
            synchronized (Cipher.class) {
                // mode 0 encrypts, anything else decrypts
                cipher.init(mode == 0 ? 1 : 2, keySpec, new IvParameterSpec(iv));
            }
        } catch (Exception e) {
            // A failed init leaves the field null, and then the error is rethrown.
            cipher = null;
            throw e;
        }
    }

    @Override
    public void update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
        cipher.update(input, inputOffset, inputLength, output, outputOffset);
    }

    @Override
    public int getKeySize() {
        return KEY_SIZE;
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    @Override
    public boolean usesIv() {
        return true;
    }
}
