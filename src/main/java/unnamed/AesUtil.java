package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key's first 16 bytes (zero-padded) as key and IV; the cipher text
 * travels as Base64 without line breaks. Used for the option and the reply of
 * postSignedOption/postSignedCommand/postSignedCall/postToPath and for user ids in H5 links.
 */
public final class AesUtil {

    private AesUtil() {
    }

    static byte[] keyBytes(String key) {
        byte[] out = new byte[16];
        byte[] raw = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, out, 0, Math.min(raw.length, 16));
        return out;
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = keyBytes(key);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }

    /** Returns "" when there is nothing to encrypt or the cipher fails. */
    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Returns "" when the text is empty, not Base64 or not encrypted with this key. */
    public static String decrypt(String encrypted, String key) {
        if (encrypted == null || encrypted.trim().isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encrypted.trim(), Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
