/*
 * A static facade whose methods forward their arguments unchanged to ServerApi. Most op-code
 * methods go to ServerApi.request. postByUrl and postToPath go to ServerApi.postToPath, and each
 * signed variant goes to its own ServerApi method. requestUrl wraps the caller's UrlCallback in a
 * RequestListener. The login, study and statistics helpers each map to one ServerApi call. The
 * class holds no state, so the methods can be called in any order.
 */
package unnamed;

import android.content.Context;

/**
 * The app's server requests under the names the screens use; each hands on to ServerApi, which
 * signs, encrypts and posts them (request: the module of the op code's family, or an order path).
 */
public final class HttpRequest {

    /**
     * The class has no instances; every member is a static forwarder.
     */
    private HttpRequest() {
    }

    /* ===== op codes (or order paths) ===== */

    public static void request(String code, Context context, String option, ResponseCallback callback) {
        // Results come back only through the callback, since the method returns nothing.
        ServerApi.request(code, context, option, callback);
    }

    /**
     * post, send, postJson, sendRequest, requestLogin, sendCommonRequest, query, submit,
     * requestTool, requestBook, requestKnowledge, requestAsync, postRequest and postByCode all
     * make this same call. Changing one of them alone would make screens that use different names
     * behave differently.
     */
    public static void post(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void send(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void postJson(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void sendRequest(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void requestLogin(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void sendCommonRequest(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void query(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void submit(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void requestTool(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void requestBook(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void requestKnowledge(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void requestAsync(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void postRequest(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void postByCode(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    /**
     * The first argument here is a path, not an op code. It goes to postToPath, not request.
     */
    public static void postByUrl(String path, Context context, String option, ResponseCallback callback) {
        ServerApi.postToPath(path, context, option, callback);
    }

    public static void postToPath(String path, Context context, String option, ResponseCallback callback) {
        ServerApi.postToPath(path, context, option, callback);
    }

    /**
     * The three signed variants reach three different ServerApi methods, so they are not
     * interchangeable with each other or with request.
     */
    public static void postSignedAction(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.postSignedAction(code, context, option, callback);
    }

    public static void postSignedCommand(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.postSignedCommand(code, context, option, callback);
    }

    public static void postSignedData(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.postSignedData(code, context, option, callback);
    }

    /* ===== plain GET (e.g. the WeChat user info), with the caller's tag ===== */

    public static void requestUrl(String url, final int tag, Context context, final UrlCallback callback) {
        // The caller's tag is handed to ServerApi and comes back as requestCode, letting one
        // UrlCallback tell several requests apart.
        ServerApi.getWithTag(url, tag, context, new RequestListener() {
            @Override
            public void requestGetData(int requestCode, String result) {
                // Both outcomes are relayed unchanged, including the requestFaile name the two
                // interfaces share.
                callback.requestGetData(requestCode, result);
            }

            @Override
            public void requestFaile(int requestCode, String result) {
                callback.requestFaile(requestCode, result);
            }
        });
    }

    public static void loadBitmap(Context context, String url, BitmapCallback callback) {
        // The downloaded bitmap reaches the caller only through BitmapCallback.
        ServerApi.downloadBitmap(context, url, callback);
    }

    /* ===== after a login ===== */

    /** Syncs the device with the server and caches the profile (circle-13). */
    public static void init(Context context) {
        // init, refreshConfig and loadUserInfo all make this same single call.
        ServerApi.saveDeviceInfo(context);
    }

    public static void refreshConfig(Context context) {
        ServerApi.saveDeviceInfo(context);
    }

    public static void loadUserInfo(Context context, Object userInfo) {
        ServerApi.saveDeviceInfo(context);
    }

    /** Reports the login with the given user/device info (user-login02). */
    public static void uploadUserInfo(Context context, Object userInfo) {
        // A null userInfo is sent as an empty string. Anything else is sent as its toString()
        // text.
        ServerApi.reportUserLogin(context, userInfo == null ? "" : userInfo.toString());
    }

    /** Records that the user started a course (course-08, type "2" = course audio). */
    public static void recordStudy(Context context, String type, String liveUid, String courseId) {
        // type, liveUid and courseId are passed on in the same order.
        ServerApi.syncListenPurchase(context, type, liveUid, courseId);
    }

    /* ===== statistics ===== */

    public static void logEvent(Context context, String channel, String id, String description) {
        // The four-argument names logEvent, recordEvent, sendStatistics, trackEvent, recordStat,
        // reportEventWithId and postStatistics all reach ServerApi.logEvent with the channel, id
        // and description.
        ServerApi.logEvent(context, channel, id, description);
    }

    public static void recordEvent(Context context, String channel, String id, String description) {
        ServerApi.logEvent(context, channel, id, description);
    }

    public static void sendStatistics(Context context, String channel, String id, String description) {
        ServerApi.logEvent(context, channel, id, description);
    }

    public static void trackEvent(Context context, String channel, String id, String description) {
        ServerApi.logEvent(context, channel, id, description);
    }

    public static void recordStat(Context context, String channel, String id, String description) {
        ServerApi.logEvent(context, channel, id, description);
    }

    public static void reportEventWithId(Context context, String channel, String id, String description) {
        ServerApi.logEvent(context, channel, id, description);
    }

    public static void postStatistics(Context context, String channel, String id, String description) {
        ServerApi.logEvent(context, channel, id, description);
    }

    public static void reportEvent(Context context, String channel) {
        // The two-argument overloads reach logSimpleEvent instead. For example,
        // recordEvent(context, channel) sends only the channel, while recordEvent(context,
        // channel, id, description) goes through logEvent.
        ServerApi.logSimpleEvent(context, channel);
    }

    public static void recordEvent(Context context, String channel) {
        ServerApi.logSimpleEvent(context, channel);
    }

    public static void sendStatistics(Context context, String channel) {
        ServerApi.logSimpleEvent(context, channel);
    }

    public static void trackClick(Context context, String channel) {
        ServerApi.logSimpleEvent(context, channel);
    }

    public static void recordClick(Context context, String channel) {
        ServerApi.logSimpleEvent(context, channel);
    }

    public static void onEvent(Context context, String channel) {
        ServerApi.logSimpleEvent(context, channel);
    }
}
