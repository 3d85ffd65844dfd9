package unnamed;

import com.dalronia.carrytreasure.utils.Constant;

import java.io.File;

/**
 * The customer, points-shop and upload screens' view of the server addresses: the same host
 * setting as ApiConfig (see there), plus upload-token URLs, order paths (postToPath, relative to
 * the pay module), local folders and broadcast actions.
 */
public final class UrlConfig {

    private UrlConfig() {
    }

    /** The app host with a trailing "/". */
    public static String getBaseUrl() {
        return ApiConfig.getBaseUrl();
    }

    public static String getHost() {
        return ApiConfig.getBaseUrl();
    }

    public static String getIwebBaseUrl() {
        return ApiConfig.getBaseUrl();
    }

    public static String getWebBaseUrl() {
        return ApiConfig.getBaseUrl();
    }

    /** Host of the customers' recorded audio (relative audiourl values). */
    public static String getAudioHost() {
        return ApiConfig.getBaseUrl();
    }

    /* uploaded files: prefix of an uploaded key, and the token services (the caller appends the keys) */
    public static final String QINIU_BASE_URL = ApiConfig.QINIU_URL_PREFIX;
    public static final String PIC_URL_PREFIX = ApiConfig.QINIU_URL_PREFIX;
    public static final String imageHost = ApiConfig.QINIU_URL_PREFIX;
    public static final String AUDIO_TOKEN_URL = ApiConfig.getBaseUrl() + "upload/audioToken/";
    public static final String PIC_TOKEN_URL = ApiConfig.getBaseUrl() + "upload/picToken/";
    public static final String tokenUrl = PIC_TOKEN_URL;
    public static final String KEY_TOKENS_URL = ApiConfig.getBaseUrl() + "upload/keyTokens/";
    public static final String UPTOKEN_URL = ApiConfig.getBaseUrl() + "upload/upToken";

    /* order paths (postToPath) */
    public static final String PLACE_ORDER = ApiConfig.ORDER_CREATE;
    public static final String COURSE_ROOM_URL = ApiConfig.ORDER_CREATE;
    public static final String PAY_ORDER_URL = "points/payOrder.do";
    public static final String CANCEL_ORDER_URL = "points/cancelOrder.do";

    public static final String WX_APP_ID = ApiConfig.WX_APP_ID;
    public static final String wxAppId = ApiConfig.WX_APP_ID;

    /* local folders (with a trailing separator: callers append file names) */
    public static final String IMAGE_DIR = ApiConfig.externalImageDir + File.separator;
    public static final String PIC_DIR = IMAGE_DIR;
    public static final String picDir = IMAGE_DIR;
    public static final String photoPath = IMAGE_DIR;
    public static final String AUDIO_DIR = ApiConfig.audioDownloadDir + File.separator;
    public static final String audioDir = AUDIO_DIR;

    /* broadcasts: a recorded audio for the follow-up screen; a customer list change */
    public static final String ACTION_AUDIO_ADDED = "com.dalronia.saleshelper.AUDIO_ADDED";
    public static final String REFRESH_ACTION = ACTION_AUDIO_ADDED;
    public static final String CUSTOMER_REFRESH_ACTION = Constant.CHANGE_FRAGMENT;
}
