/*
 * Signs strings with HMAC-SHA1, keyed either by the app key or by a lazily created default key,
 * and returns the digest encoded by HexEncoder.
 */
package unnamed;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signer {
    public String appId;
    public String appKey;
    public boolean useAppKey;
    public byte[] defaultKey = null;

    public Signer(String appId, String appKey, boolean useAppKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.useAppKey = useAppKey;
    }

    public static String hmacSha1(byte[] key, byte[] content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec secretKey = new SecretKeySpec(key, mac.getAlgorithm());
        mac.init(secretKey);
        byte[] rawHmac = mac.doFinal(content);
        return HexEncoder.encode(rawHmac);
    }

    /**
     * The default key is built once and cached in defaultKey for all later calls.
     */
    public final byte[] getDefaultKey() {
        if (defaultKey == null)
            defaultKey = ByteUtils.toBytes(new byte[32]);
        return defaultKey;
    }

    public String sign(String content) {
        // A missing appId or appKey logs a warning and returns null, even when the default key
        // would be used. Null content also gives null.
        if (appId == null || appKey == null) {
            Log4.warn("There is no appkey,please check it!");
            return null;
        }
        if (content == null) return null;
        String sign = "";
        // The content and app key are turned into bytes with the platform default charset. If
        // hashing throws, the exception is dropped and the initial value of sign is returned.
        try {
            sign = useAppKey ? hmacSha1(appKey.getBytes(), content.getBytes()) : hmacSha1(getDefaultKey(), content.getBytes());
        } catch (Exception e) {

        }
        return sign;
    }

}
