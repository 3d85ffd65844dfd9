// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One decrypted call from the app: its op code (or order path), the option JSON it sent, the
 * module path it was posted to, and the store to work on.
 */
public final class Request {
    public final String code;
    public final JsonObject option;
    public final String path;
    public final Store store;

    public Request(String code, JsonObject option, String path, Store store) {
        this.code = code;
        this.option = option == null ? new JsonObject() : option;
        this.path = path;
        this.store = store;
    }

    /** The option's field as text ("" when absent or null). */
    public String str(String field) {
        JsonElement e = option.get(field);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    public boolean has(String field) {
        return option.has(field) && !option.get(field).isJsonNull();
    }

    /** The option's number field, or def when absent or not a number. */
    public int num(String field, int def) {
        try {
            String s = str(field);
            return s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The calling user's id: "userid" (or "userId") of the option, "" for a guest. */
    public String userId() {
        String id = str("userid");
        return id.isEmpty() ? str("userId") : id;
    }

    /** Whether the caller is a known user. */
    public boolean signedIn() {
        return store.userById(userId()) != null;
    }

    /** A success reply: {"status":"0","msg":"成功"}; add the payload to it. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("msg", "成功");
        return o;
    }

    /** A refusal with the given non-zero status and message. */
    public static JsonObject fail(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    /** The refusal of a caller who is not a known user: status "1", "请先登录". */
    public static JsonObject notSignedIn() {
        return fail("1", "请先登录");
    }
}
