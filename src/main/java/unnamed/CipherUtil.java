package unnamed;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's first 16 bytes (zero-padded); the cipher text travels as
 * lower-case hex, so it can stand in a URL path (requestUrlByType). Used for the option and the
 * reply of postSignedAction/postSignedRecord/postSignedData/postSnut. encode() URL-encodes a value
 * for a query string.
 */
public final class CipherUtil {

    private CipherUtil() {
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(AesUtil.keyBytes(key), "AES"));
        return c;
    }

    /** Returns "" when there is nothing to encrypt or the cipher fails. */
    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Encrypts with CIPHER_KEY (a user id or token placed in a page URL). */
    public static String encrypt(String plain) {
        return encrypt(plain, AesKeyConfig.CIPHER_KEY);
    }

    /** Returns "" when the text is empty, not hex or not encrypted with this key. */
    public static String decrypt(String hex, String key) {
        if (hex == null) {
            return "";
        }
        String s = hex.trim();
        if (s.isEmpty() || s.length() % 2 != 0) {
            return "";
        }
        try {
            byte[] in = new byte[s.length() / 2];
            for (int i = 0; i < in.length; i++) {
                int hi = Character.digit(s.charAt(2 * i), 16);
                int lo = Character.digit(s.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    return "";
                }
                in[i] = (byte) ((hi << 4) | lo);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** URL-encodes (UTF-8) a value for a query string; null gives "". */
    public static String encode(String value) {
        return Encoder.encode(value);
    }
}
