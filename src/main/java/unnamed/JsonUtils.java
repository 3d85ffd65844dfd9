/*
 * Forwards every call to JsonParser: parse and fromJson reach fromJson, and parseArray reaches
 * parseList. Each gives null rather than throwing on blank or unparsable input.
 */
package unnamed;

import java.util.List;

/**
 * JsonParser under the name some community screens use.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static <T> List<T> parseArray(String json, Class<? extends T> clazz) {
        return JsonParser.parseList(json, clazz);
    }
}
