package unnamed;

/**
 * Keys the shop and customer screens encrypt with (the same user-id key as AesKeyConfig.KEY), and
 * the preference name of the user id.
 */
public final class Constants {
    public static final String KEY = AesKeyConfig.KEY;
    public static final String key = KEY;
    public static final String ENCRYPT_KEY = KEY;
    public static final String CRYPTO_KEY = KEY;
    public static final String userId = "userid";

    private Constants() {
    }
}
