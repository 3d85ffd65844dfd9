package unnamed;

import android.os.Environment;

import com.dalronia.carrytreasure.app.AppApplication;

import java.io.File;

/**
 * Where the app's server lives, and the app's fixed names (pay paths, SDK ids, folders).
 * <p>
 * Every address comes from the host setting of ChoiceWhoActivity: the seven module addresses it
 * saves with AppCacheStore.saveShareData("bannerUrl"|"newsUrl"|"carUrl"|"qaUrl"|"zbUrl"|"zbNewUrl"|
 * "vUrl"), each defaulting to the production address that screen lists. The system property
 * {@link #HOST_PROPERTY} (e.g. "http://127.0.0.1:8080"), set by the start command and the tests,
 * points all modules at one host instead; each module then keeps its own path on that host.
 * Addresses held in static fields (SERVER_URL, the upload prefixes...) are taken when this class
 * is first used, so the property is set before the app starts.
 */
public class ApiConfig {

    /** System property naming one host for every module, e.g. "http://127.0.0.1:8080". */
    public static final String HOST_PROPERTY = "saleshelper.host";

    /** Paths of each module on the host named by {@link #HOST_PROPERTY}. */
    public static final String NEWS_PATH = "/inforandroid.do";
    public static final String PAY_PATH = "/wxpay/";
    public static final String QA_PATH = "/android.do";
    public static final String ZB_PATH = "/s/app/group/live/android";
    public static final String LIVE_PATH = "/l/app/group/live/android";
    public static final String LIVE_NEW_PATH = "/v/app/group/live/android";
    public static final String CALL_PATH = "app/android.do";

    /** Returns the value of the host property without a trailing "/", or "" when it is not set. */
    public static String hostOverride() {
        String host = System.getProperty(HOST_PROPERTY, "");
        if (host == null) {
            return "";
        }
        host = host.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    private static String module(String key, String productionUrl, String pathOnHost) {
        String host = hostOverride();
        if (!host.isEmpty()) {
            return host + pathOnHost;
        }
        try {
            Object saved = AppCacheStore.getShareData(key, "");
            if (saved instanceof String && !((String) saved).trim().isEmpty()) {
                return ((String) saved).trim();
            }
        } catch (Throwable ignored) {
            // no store yet (MMKV not initialised): the production address applies
        }
        return productionUrl;
    }

    /* ===== the seven modules of ChoiceWhoActivity ===== */

    /** App/banner host, without a trailing "/". */
    public static String getBannerURL() {
        return module("bannerUrl", "https://app.salesapp.example", "");
    }

    public static String geNewsUrl() {
        return module("newsUrl", "https://m.salesapp.example/inforandroid.do", NEWS_PATH);
    }

    public static String getPayUrl() {
        return module("carUrl", "https://bill.salesapp.example/wxpay/", PAY_PATH);
    }

    public static String getQAUrl() {
        return module("qaUrl", "https://m.salesapp.example/android.do", QA_PATH);
    }

    public static String getZBUrl() {
        return module("zbUrl", "https://s.salesapp.example/app/group/live/android", ZB_PATH);
    }

    public static String getLiveUrl() {
        return module("zbNewUrl", "https://l.salesapp.example/app/group/live/android", LIVE_PATH);
    }

    public static String getLiveNewUrl() {
        return module("vUrl", "https://v.salesapp.example/app/group/live/android", LIVE_NEW_PATH);
    }

    /* ===== what ServerApi posts to ===== */

    /** The app host with a trailing "/" (callers append "ibd/android/..." or "/iweb/..."). */
    public static String getBaseUrl() {
        return getBannerURL() + "/";
    }

    /** postSignedOption: the information (reads) module. */
    public static String getApiUrl() {
        return geNewsUrl();
    }

    /** postSignedCommand: the Q&A module. */
    public static String getNotifyUrl() {
        return getQAUrl();
    }

    /** postSignedAction: the live/course module (s.). */
    public static String getRecordUrl() {
        return getZBUrl();
    }

    /** postSignedData: the new live module (l.). */
    public static String getDataUrl() {
        return getLiveUrl();
    }

    /** postSignedRecord: the video module (v.). */
    public static String getRewardUrl() {
        return getLiveNewUrl();
    }

    /** postSignedCall: the older codes, on the app host. */
    public static String getCallUrl() {
        return getBaseUrl() + CALL_PATH;
    }

    /** postToPath: orders and pay checks, relative to the pay module. */
    public static String getLiveBaseUrl() {
        return getPayUrl();
    }

    /* ===== web pages and pictures (all on the app host) ===== */

    public static String baseUrl() {
        return getBaseUrl();
    }

    public static String baseUrl3() {
        return getBaseUrl();
    }

    public static String url() {
        return getBaseUrl();
    }

    public static String getH5BaseUrl() {
        return getBaseUrl();
    }

    public static String getH5Host() {
        return getBaseUrl();
    }

    public static String getIwebBaseUrl() {
        return getBaseUrl();
    }

    public static String getWebBaseUrl() {
        return getBaseUrl();
    }

    public static String getWebHost() {
        return getBaseUrl();
    }

    public static String getWebUrl() {
        return getBaseUrl();
    }

    public static String getMallUrl() {
        return getBaseUrl();
    }

    public static String getSchoolUrl() {
        return getBaseUrl();
    }

    public static String getShareBaseUrl() {
        return getBaseUrl();
    }

    public static String getImageUrl() {
        return getBaseUrl();
    }

    public static String getImageBaseUrl() {
        return getBaseUrl();
    }

    /** Lecturer invitation pages: 1 = lecturer, 2 = guest. */
    public static String getLectureUrl(int type) {
        return getBaseUrl() + (type == 2 ? "iweb/inviteGuest" : "iweb/inviteLecturer");
    }

    /** Taken when the class is first used; see the class comment. */
    public static String baseUrl = getBaseUrl();
    public static String SERVER_URL = getBaseUrl();

    /* ===== uploads: tokens and the prefix of an uploaded key ===== */

    public static final String QINIU_URL_PREFIX = getBaseUrl() + "files/";
    public static final String RESOURCE_BASE_URL = QINIU_URL_PREFIX;
    public static final String FILE_URL_PREFIX = QINIU_URL_PREFIX;
    public static final String UPLOAD_URL_2 = QINIU_URL_PREFIX;
    public static final String UPLOAD_URL_4 = QINIU_URL_PREFIX;
    public static final String UPLOAD_URL_5 = QINIU_URL_PREFIX;
    public static final String IMAGE_TOKEN_URL = getBaseUrl() + "upload/imageToken";
    public static final String FILE_TOKEN_URL = getBaseUrl() + "upload/fileToken";

    /* ===== order and pay paths (postToPath, relative to getLiveBaseUrl()) ===== */

    public static final String CREATE_ORDER = "course/createOrder.do";
    public static final String ORDER_CREATE = "courseroom/createOrder.do";
    public static final String ORDER_PAY = "courseroom/payOrder.do";
    public static final String ORDER_PAY_COURSE = "course/payOrder.do";
    public static final String PAY_ORDER_ACTION = "order/pay.do";
    public static final String NEWS_ORDER_URL = "news/createOrder.do";
    public static final String wxPayPath = "live/createOrder.do";
    public static final String ORDERPAY_Vip_APP = "vip/orderPay.do";
    public static final String ORDERPAY_KNOWVIP_APP = "knowledgevip/orderPay.do";
    public static final String ORDERPAY_LIVE_APP = "live/orderPay.do";
    public static final String ORDERPAY_BAIBAO_HB = "hbb/orderPay.do";
    public static final String PAY_INTERFACE = "qualify/orderPay.do";
    public static final String PAY_CHECK_INTERFACE = "qualify/payCheck.do";
    public static final String TYPE_VIP = "vip/payCheck.do";
    public static final String TYPE_KNOWLEDGE = "knowledgevip/payCheck.do";
    public static final String TYPE_COMPARISON = "comparison/payCheck.do";
    public static final String TYPE_QUALIFY = PAY_CHECK_INTERFACE;
    public static final String TYPE_HBB = "hbb/payCheck.do";
    public static final String TYPE_GOODS = "goods/payCheck.do";
    public static final String TYPE_SHANG = "shang/payCheck.do";
    public static final String TYPE_COMMON = "common/payCheck.do";
    /** The two paths whose option goes in the clear (the mall's own checks). */
    public static final String NO_ENCRYPT_CODE_A = TYPE_GOODS;
    public static final String NO_ENCRYPT_CODE_B = "goods/orderPay.do";

    /* ===== sign-in and share SDK ids (placeholders, as the other SDK keys) ===== */

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String wxAppId = WX_APP_ID;
    public static final String APP_ID = WX_APP_ID;
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";

    /** WeChat auth states: login from the login screen, binding from Me, re-login after unbinding. */
    public static final String WX_LOGIN_STATE = "wx_login";
    public static final String WX_LOGIN = WX_LOGIN_STATE;
    public static final String WX_BIND_TAG = "wx_bind";
    public static final String LOGIN_TYPE = WX_LOGIN_STATE;

    /* ===== folder names (under the app's own dirs) and the external cache folders ===== */

    public static final String GENERAL_UPLOAD_DIR = "upload";
    public static final String GENERAL_DOWNLOAD_DIR = "download";
    public static final String IMAGE_DOWNLOAD_DIR = "image";
    public static final String EMOJI_UPLOAD_DIR = "emoji_upload";
    public static final String EMOJI_DOWNLOAD_DIR = "emoji";
    public static final String CARD_DOWNLOAD_DIR = "card";
    public static final String FILE_DOWNLOAD_DIR = "file";
    public static final String AVATAR_UPLOAD_DIR = "avatar";

    public static final String externalRootDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "saleshelper";
    public static final String externalDataDir = externalRootDir + File.separator + "data";
    public static final String externalTempDir = externalRootDir + File.separator + "temp";
    public static final String externalImageDir = externalRootDir + File.separator + "image";
    public static final String externalVideoDir = externalRootDir + File.separator + "video";
    public static final String audioDownloadDir = externalRootDir + File.separator + "audio";

    /* ===== state ===== */

    public static boolean isLogin() {
        return !StringUtils.isEmptyOrNull(AppCacheStore.getUserId());
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    /** Comments are hidden while the app runs in store-review (audit) mode. */
    public static boolean isCommentEnabled() {
        AppApplication app = AppApplication.getApp();
        return app == null || !AppCacheStore.isAppAuditModel(app);
    }
}
