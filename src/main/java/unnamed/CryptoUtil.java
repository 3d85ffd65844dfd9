package unnamed;

/**
 * The customer screens' cipher: the upload-token keys go into the token URL and the raw reply
 * comes back encrypted, so it is CipherUtil's URL-safe (hex) scheme.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static String encrypt(String plain, String key) {
        return CipherUtil.encrypt(plain, key);
    }

    public static String decrypt(String encrypted, String key) {
        return CipherUtil.decrypt(encrypted, key);
    }
}
