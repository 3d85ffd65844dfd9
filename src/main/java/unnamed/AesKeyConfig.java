package unnamed;

/**
 * Keys of the app's traffic with its server: AES_KEY (AesUtil: postSignedOption/Command/Call,
 * postToPath), CIPHER_KEY (CipherUtil: postSignedAction/Record/Data, postSnut, requestUrlByType),
 * SIGN_SALT (the SHA-1 request signature), KEY/key (the user id in H5 page links) and
 * EncodingAESKey (Q&A uploads). The server replacement (stubs/server) holds the same values.
 */
public final class AesKeyConfig {
    public static final String AES_KEY = "k7Qe2Lm9Xa4Rt1Vz";
    public static final String CIPHER_KEY = "c3Np8Wd5Hs0Gy6Bq";
    public static final String SIGN_SALT = "s5Jt2Fk8Mv1Cx4Pe";
    public static final String KEY = "u9Rb3Tn6Zq0Lw7Da";
    public static final String key = KEY;
    public static final String EncodingAESKey = "e1Hm4Yc7Kg2Sx5Nv";

    private AesKeyConfig() {
    }
}
