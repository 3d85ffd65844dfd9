package unnamed;

import com.dalronia.carrytreasure.bean.BaseResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON of the server's replies (Gson): a reply body or part of it into a bean or a list of beans,
 * a bean back into JSON, and the request option every call starts from (the user id and the
 * platform). A reply that does not parse gives null. Kotlin screens reach the same methods through
 * {@link #instance}, {@link #parser}, {@link #shared} and {@link Companion}.
 */
public final class JsonParser {

    public static final Gson GSON = new Gson();

    public static final Instance instance = new Instance();
    public static final Instance parser = instance;
    public static final Instance shared = instance;

    private JsonParser() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty() || clazz == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /** A JSON array into a list of beans; null when it does not parse. */
    public static <T> List<T> parseList(String json, Class<? extends T> clazz) {
        if (json == null || json.trim().isEmpty() || clazz == null) {
            return null;
        }
        try {
            Type type = TypeToken.getParameterized(List.class, clazz).getType();
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<? extends T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> parseArray(String json, Class<? extends T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> getBaseArray(String json, Class<? extends T> clazz) {
        return parseList(json, clazz);
    }

    /** A reply of the {status, msg, data, trainRights} form with data as the given bean. */
    public static <T> BaseResult<T> parseResult(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty() || clazz == null) {
            return null;
        }
        try {
            // a list payload ("data": [...]) is read as a List of clazz, as the list screens expect
            com.google.gson.JsonElement data = com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("data");
            Type item = data != null && data.isJsonArray() && !clazz.isArray()
                    ? TypeToken.getParameterized(List.class, clazz).getType() : clazz;
            Type type = TypeToken.getParameterized(BaseResult.class, item).getType();
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        // A JDK collection (e.g. RecyclerView's empty payload list) is written as a plain list:
        // Gson cannot construct the JDK's private collection classes on a newer JVM.
        return GSON.toJson(value instanceof java.util.Collection ? new java.util.ArrayList<>((java.util.Collection<?>) value) : value);
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }

    public static String serialize(Object value) {
        return toJson(value);
    }

    /** The option every request starts from: the signed-in user's id and the platform. */
    public static JSONObject createParams() {
        JSONObject json = new JSONObject();
        try {
            String userId = AppCacheStore.getUserId();
            json.put("userid", userId == null ? "" : userId);
            json.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject createJson() {
        return createParams();
    }

    public static JSONObject createBaseJson() {
        return createParams();
    }

    public static JSONObject newJsonObject() {
        return createParams();
    }

    public static JSONObject createJsonObject() {
        return createParams();
    }

    public static JSONObject createObject() {
        return createParams();
    }

    public static JSONObject createRequestJson() {
        return createParams();
    }

    public static JSONObject createBaseParams() {
        return createParams();
    }

    public static JSONObject commonParams() {
        return createParams();
    }

    public static JSONObject baseParams() {
        return createParams();
    }

    /** The same methods as instance calls ({@code JsonParser.parser.fromJson(...)}). */
    public static final class Instance {
        private Instance() {
        }

        public <T> T fromJson(String json, Class<T> clazz) {
            return JsonParser.fromJson(json, clazz);
        }

        public <T> T parse(String json, Class<T> clazz) {
            return JsonParser.fromJson(json, clazz);
        }

        public <T> List<T> parseList(String json, Class<? extends T> clazz) {
            return JsonParser.parseList(json, clazz);
        }

        public JSONObject createParams() {
            return JsonParser.createParams();
        }

        public JSONObject newJson() {
            return JsonParser.createParams();
        }
    }

    /** {@code JsonParser.Companion.parseList(...)} from Kotlin. */
    public static final class Companion {
        private Companion() {
        }

        public static <T> List<T> parseList(String json, Class<? extends T> clazz) {
            return JsonParser.parseList(json, clazz);
        }
    }
}
