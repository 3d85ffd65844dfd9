package unnamed;

import android.content.Context;

/**
 * Server requests of the qualification screen (see ServerApi.request).
 */
public final class NetRequest {

    private NetRequest() {
    }

    public static void post(String code, Context context, String option, RequestCallback callback) {
        ServerApi.request(code, context, option, callback);
    }
}
