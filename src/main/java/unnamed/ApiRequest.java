package unnamed;

import android.content.Context;

/**
 * Server requests of the customer and search screens (see ServerApi.request).
 */
public final class ApiRequest {

    private ApiRequest() {
    }

    public static void post(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    public static void request(String code, Context context, String option, ResponseCallback callback) {
        ServerApi.request(code, context, option, callback);
    }
}
