package unnamed;

/**
 * Server addresses under the name some screens use: the host setting of ApiConfig.
 */
public final class ConfigUrl {

    private ConfigUrl() {
    }

    public static String getBaseUrl() {
        return ApiConfig.getBaseUrl();
    }

    public static String baseUrl() {
        return ApiConfig.getBaseUrl();
    }

    public static String getH5BaseUrl() {
        return ApiConfig.getBaseUrl();
    }

    /** Taken when the class is first used (see ApiConfig). */
    public static final String BaseUrl = ApiConfig.getBaseUrl();

    public static final String WX_APP_ID = ApiConfig.WX_APP_ID;
    public static final String wxAppId = ApiConfig.WX_APP_ID;

    /* order paths (postToPath, relative to the pay module) */
    public static final String ORDERPAY_LIVE_APP = ApiConfig.ORDERPAY_LIVE_APP;
    public static final String payOrderUrl = "underwriting/orderPay.do";
    public static final String SHANG_PAY_ACTION = "shang/orderPay.do";
}
