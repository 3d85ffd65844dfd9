// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the app's two ciphers and its request signature, with the keys the app holds
 * in unnamed.AesKeyConfig (the values must stay equal):
 * <ul>
 * <li>AES: AES/CBC/PKCS5Padding, key and IV = the key's first 16 bytes (zero-padded), Base64
 * (the app's AesUtil);</li>
 * <li>CIPHER: AES/ECB/PKCS5Padding, same key bytes, lower-case hex (the app's CipherUtil);</li>
 * <li>signature: SHA-1 hex of the sorted [SIGN_SALT, timestamp, nonce] joined (ServerApi.sign).</li>
 * </ul>
 */
public final class Crypto {
    public static final String AES_KEY = "k7Qe2Lm9Xa4Rt1Vz";
    public static final String CIPHER_KEY = "c3Np8Wd5Hs0Gy6Bq";
    public static final String SIGN_SALT = "s5Jt2Fk8Mv1Cx4Pe";

    /** Which of the app's two ciphers a module uses. */
    public enum Kind { AES, CIPHER, PLAIN }

    private Crypto() {
    }

    private static byte[] keyBytes(String key) {
        byte[] out = new byte[16];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, out, 0, Math.min(raw.length, 16));
        return out;
    }

    public static String encrypt(Kind kind, String plain) {
        try {
            switch (kind) {
                case AES: {
                    byte[] k = keyBytes(AES_KEY);
                    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
                    return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
                }
                case CIPHER: {
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(CIPHER_KEY), "AES"));
                    byte[] out = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    for (byte b : out) {
                        sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                    }
                    return sb.toString();
                }
                default:
                    return plain;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the text is not encrypted with this cipher and key. */
    public static String decrypt(Kind kind, String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        try {
            switch (kind) {
                case AES: {
                    byte[] k = keyBytes(AES_KEY);
                    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
                    return new String(c.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
                }
                case CIPHER: {
                    if (s.isEmpty() || s.length() % 2 != 0) {
                        return null;
                    }
                    byte[] in = new byte[s.length() / 2];
                    for (int i = 0; i < in.length; i++) {
                        int hi = Character.digit(s.charAt(2 * i), 16);
                        int lo = Character.digit(s.charAt(2 * i + 1), 16);
                        if (hi < 0 || lo < 0) {
                            return null;
                        }
                        in[i] = (byte) ((hi << 4) | lo);
                    }
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes(CIPHER_KEY), "AES"));
                    return new String(c.doFinal(in), StandardCharsets.UTF_8);
                }
                default:
                    return s;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The signature the app sends for this timestamp and nonce. */
    public static String sign(String timestamp, String nonce) {
        try {
            String[] parts = {SIGN_SALT, timestamp, nonce};
            Arrays.sort(parts);
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((parts[0] + parts[1] + parts[2]).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
