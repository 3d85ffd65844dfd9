package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Server requests of the information search list (see ServerApi.request), and the size of a
 * remote picture.
 */
public final class HttpUtil {

    private HttpUtil() {
    }

    public static void request(String code, Context context, String option, HttpCallback callback) {
        ServerApi.request(code, context, option, callback);
    }

    /** Reads only the picture's bounds from the URL (call off the main thread). */
    public static ImageInfo getImageInfo(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return new ImageInfo(options.outWidth, options.outHeight);
        } finally {
            connection.disconnect();
        }
    }
}
