/*
 * Each method passes its arguments unchanged to ServerApi and adds no checks of its own.
 * requestApi and postRequest make the very same ServerApi.request call, so either name can be
 * used.
 */
package unnamed;

import android.content.Context;

/**
 * Server requests and statistics of the course room screen (see ServerApi.request).
 */
public final class NetUtil {

    private NetUtil() {
    }

    public static void requestApi(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void postRequest(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void logCourseEvent(Context context, String channel, String id, String description) {
        ServerApi.logEvent(context, channel, id, description);
    }

    /**
     * Only a channel is given here, so the call goes to ServerApi.logSimpleEvent rather than
     * logEvent.
     */
    public static void logEvent(Context context, String channel) {
        ServerApi.logSimpleEvent(context, channel);
    }
}
