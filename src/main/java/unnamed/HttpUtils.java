package unnamed;

import android.content.Context;

/**
 * Server requests of the knowledge question screen (see ServerApi.request).
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    public static void post(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }
}
