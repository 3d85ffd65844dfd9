/*
 * Forwards every call to JsonParser. The three single-object methods share JsonParser.fromJson,
 * which gives null on blank input, a null class or JSON that does not parse. parseList gives null
 * the same way, and both params methods build a new object holding the user id and platform on
 * each call.
 */
package unnamed;

import org.json.JSONObject;

import java.util.List;

/**
 * JsonParser under the name the audio, short-video and visitor screens use.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<? extends T> clazz) {
        return JsonParser.parseList(json, clazz);
    }

    public static JSONObject createBaseJson() {
        return JsonParser.createParams();
    }

    public static JSONObject baseParams() {
        return JsonParser.createParams();
    }
}
