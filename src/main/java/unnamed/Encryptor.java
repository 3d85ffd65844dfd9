package unnamed;

/**
 * Encrypts a user id for a shop page link: AesUtil's scheme (the caller URL-encodes).
 */
public final class Encryptor {

    private Encryptor() {
    }

    public static String encrypt(String plain, String key) {
        return AesUtil.encrypt(plain, key);
    }
}
