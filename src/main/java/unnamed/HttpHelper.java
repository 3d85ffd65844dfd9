package unnamed;

import android.content.Context;

/**
 * Server requests of the visitor screen (see ServerApi.request).
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    public static void request(String code, Context context, String option, RequestCallback callback) {
        ServerApi.request(code, context, option, callback);
    }
}
