package unnamed;

import android.content.Context;

/**
 * Server requests of the conversation screen (see ServerApi.request).
 */
public final class ApiClient {

    private ApiClient() {
    }

    public static void request(String code, Context context, String option, ApiCallback callback) {
        ServerApi.request(code, context, option, callback);
    }
}
