package unnamed;

/**
 * Encrypts a user id or token for a shop page link: AesUtil's scheme (the caller URL-encodes).
 */
public final class EncryptUtil {

    private EncryptUtil() {
    }

    public static String encrypt(String plain, String key) {
        return AesUtil.encrypt(plain, key);
    }
}
