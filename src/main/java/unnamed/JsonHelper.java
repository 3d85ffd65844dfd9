/*
 * Forwards every call to JsonParser: fromJson and parse both reach JsonParser.fromJson, so blank
 * or unparsable JSON gives null instead of throwing. fromJsonList gives a list or null, and
 * newJson gives a fresh request object.
 */
package unnamed;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/**
 * JsonParser under the name some team and search screens use.
 */
public final class JsonHelper {
    public static final Gson GSON = JsonParser.GSON;

    private JsonHelper() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static <T> List<T> fromJsonList(String json, Class<? extends T> clazz) {
        return JsonParser.parseList(json, clazz);
    }

    public static JSONObject newJson() {
        return JsonParser.createParams();
    }
}
