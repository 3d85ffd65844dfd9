package unnamed;

import android.content.Context;

/**
 * Server requests of the answer list (see ServerApi.request).
 */
public final class HttpRequests {

    private HttpRequests() {
    }

    public static void request(String code, Context context, String option, RequestCallback callback) {
        ServerApi.request(code, context, option, callback);
    }
}
