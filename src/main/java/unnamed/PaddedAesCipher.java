package unnamed;

import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class PaddedAesCipher {

  /*Buffered cipher for reading and writing of processed encryption messages */
  public PaddedBufferedBlockCipher cipher;

  /*Sets up AES/CBC with padding for encryption or decryption */
  public PaddedAesCipher(boolean forEncryption, byte[] keyBytes, byte[] ivBytes) {
    AESFastEngine engine = new AESFastEngine();
    CBCBlockCipher cbc = new CBCBlockCipher(engine);
    cipher = new PaddedBufferedBlockCipher(cbc);
    KeyParameter key_param = new KeyParameter(keyBytes);
    ParametersWithIV parameters = new ParametersWithIV(key_param, ivBytes);
    // Bouncy Castle rejects a key that is not 16, 24 or 32 bytes, and CBC needs a 16-byte IV.
    cipher.init(forEncryption, parameters);
  }

  /*Encrypt or decrypt the final block */
  public byte[] doFinal() {
    // getOutputSize is only an upper bound. Decryption strips padding and writes fewer bytes, so
    // the result is trimmed to the written length.
    int size = cipher.getOutputSize(0);
    byte[] result = new byte[size];
    //encrypt the final block and return the length of the result
    try{
      int offset = cipher.doFinal(result, 0);
      if(offset == size){ return result;}
      byte[] cutResult = new byte[offset];
      System.arraycopy(result, 0, cutResult, 0, offset);
      return cutResult;
    }catch (Exception e){
      throw new IllegalStateException("Final block processing failed", e);
    }
  }

  /*Encrypt or decrypt and byte array */
  public byte[] processBytes(byte[] bytes, int index, int len) {
    //get the length of the processed block
    int size = cipher.getUpdateOutputSize(len);

    //if length is 0 result is null
    byte[] result = null;
    // Size is 0 when this call completes no whole block. The bytes stay buffered for a later call
    // or doFinal, and null is returned.
    if (size > 0) {
      result = new byte[size];
    }
    //ecrypt the block and return the result
    cipher.processBytes(bytes, index, len, result, 0);
    return result;
  }
}
