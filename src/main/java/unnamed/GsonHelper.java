package unnamed;

/**
 * JsonParser (Gson) under the name some course and knowledge screens use.
 */
public final class GsonHelper {

    private GsonHelper() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static String toJson(Object value) {
        return JsonParser.toJson(value);
    }
}
