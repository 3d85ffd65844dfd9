package unnamed;

import android.content.Context;

/**
 * Server requests and statistics of the knowledge list and the confirm dialog (see ServerApi.request).
 */
public final class RequestUtils {

    private RequestUtils() {
    }

    public static void request(String code, Context context, String option, RequestCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void trackEvent(Context context, String channel) {
        ServerApi.logSimpleEvent(context, channel);
    }
}
