// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's data, in memory: the tables and single objects of its seed file (seed.json: every
 * top-level array is a table of rows, every top-level object a named object), plus what the app
 * sends while it runs (new users, SMS codes, logins, logged events, every call). Rows are Gson
 * JsonObjects so each area keeps the fields its replies need. All methods are thread-safe; rows
 * returned are copies unless the method says otherwise.
 */
public final class Store {
    public static final String SEED_RESOURCE = "/saleshelper/server/seed.json";
    /** Rows a page of a list holds. */
    public static final int PAGE_SIZE = 10;

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> calls = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(5000);

    /** The seed file on the class path. */
    public static Store loadDefault() {
        Store store = new Store();
        store.merge(SEED_RESOURCE);
        for (String area : Areas.SEED_FILES) {
            store.merge("/saleshelper/server/" + area);
        }
        return store;
    }

    /** Adds the tables (rows appended) and objects of a seed file on the class path. */
    private void merge(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed file missing: " + resource);
            }
            Store part = load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (Map.Entry<String, List<JsonObject>> t : part.tables.entrySet()) {
                tables.computeIfAbsent(t.getKey(), k -> new ArrayList<>()).addAll(t.getValue());
            }
            objects.putAll(part.objects);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Store load(Reader seed) {
        Store store = new Store();
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                store.tables.put(e.getKey(), rows);
            } else if (e.getValue().isJsonObject()) {
                store.objects.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        return store;
    }

    /* ===== tables ===== */

    /** Copies of all rows of a table (empty when the table does not exist). */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : tables.getOrDefault(table, new ArrayList<>())) {
            out.add(row.deepCopy());
        }
        return out;
    }

    /** Copies of the rows whose field equals value. */
    public synchronized List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : tables.getOrDefault(table, new ArrayList<>())) {
            if (value != null && value.equals(text(row, field))) {
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    /** A copy of the first row whose field equals value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        List<JsonObject> found = rows(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row (stored as a copy). */
    public synchronized void insert(String table, JsonObject row) {
        tables.computeIfAbsent(table, k -> new ArrayList<>()).add(row.deepCopy());
    }

    /** Sets fields on every row whose key field equals keyValue; returns how many rows changed. */
    public synchronized int update(String table, String keyField, String keyValue, JsonObject fields) {
        int n = 0;
        for (JsonObject row : tables.getOrDefault(table, new ArrayList<>())) {
            if (keyValue != null && keyValue.equals(text(row, keyField))) {
                for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
                    row.add(f.getKey(), f.getValue().deepCopy());
                }
                n++;
            }
        }
        return n;
    }

    /** Removes the rows whose field equals value; returns how many were removed. */
    public synchronized int delete(String table, String field, String value) {
        List<JsonObject> rows = tables.getOrDefault(table, new ArrayList<>());
        int before = rows.size();
        rows.removeIf(row -> value != null && value.equals(text(row, field)));
        return before - rows.size();
    }

    /** A copy of a named object of the seed (e.g. "splash", "common"), or an empty object. */
    public synchronized JsonObject object(String name) {
        JsonObject o = objects.get(name);
        return o == null ? new JsonObject() : o.deepCopy();
    }

    public synchronized void putObject(String name, JsonObject value) {
        objects.put(name, value.deepCopy());
    }

    /** A new id with the given prefix, unique in this store. */
    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /* ===== users ===== */

    public JsonObject userById(String userId) {
        return userId == null || userId.isEmpty() ? null : find("users", "userid", userId);
    }

    public JsonObject userByMobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : find("users", "mobile", mobile);
    }

    /* ===== SMS codes (tests read them here, as a user reads the text message) ===== */

    public synchronized void putSmsCode(String mobile, String code) {
        smsCodes.put(mobile, code);
    }

    /** The last code sent to this mobile and not used yet, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** True when the code is the one sent to this mobile; a matching code is used up. */
    public synchronized boolean useSmsCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || code == null || !sent.equals(code.trim())) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /* ===== sessions: who logged in, how and from which device ===== */

    public synchronized void login(String userId, String via, String equipcode) {
        JsonObject s = new JsonObject();
        s.addProperty("userid", userId);
        s.addProperty("via", via);
        s.addProperty("equipcode", equipcode == null ? "" : equipcode);
        s.addProperty("time", System.currentTimeMillis());
        sessions.put(userId, s);
    }

    public synchronized boolean isLoggedIn(String userId) {
        return userId != null && sessions.containsKey(userId);
    }

    /** A copy of the user's session (userid, via, equipcode, time, and what was added), or null. */
    public synchronized JsonObject session(String userId) {
        JsonObject s = sessions.get(userId);
        return s == null ? null : s.deepCopy();
    }

    public synchronized void updateSession(String userId, String field, String value) {
        JsonObject s = sessions.get(userId);
        if (s != null) {
            s.addProperty(field, value);
        }
    }

    /* ===== logged statistics events and the call log ===== */

    public synchronized void logEvent(JsonObject event) {
        events.add(event.deepCopy());
    }

    public synchronized List<JsonObject> events() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events) {
            out.add(e.deepCopy());
        }
        return out;
    }

    synchronized void logCall(String code, JsonObject option, String status) {
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.add("option", option == null ? new JsonObject() : option.deepCopy());
        c.addProperty("status", status);
        calls.add(c);
    }

    /** Every call the server answered, in order: {code, option, status}. */
    public synchronized List<JsonObject> calls() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : calls) {
            out.add(c.deepCopy());
        }
        return out;
    }

    /** A field of a row as text ("" when absent or null). */
    public static String text(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    /** A text as a whole number (trimmed), 0 when it is empty or not one. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(JsonObject row, String field) {
        return toInt(text(row, field));
    }

    /** A text as a whole number (trimmed), 0 when it is empty or not one. */
    public static long toLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long toLong(JsonObject row, String field) {
        return toLong(text(row, field));
    }

    /** A text as a number (trimmed), 0 when it is null, empty or not one. */
    public static double toDouble(String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(JsonObject row, String field) {
        return toDouble(text(row, field));
    }

    /** A flag as it is, "N" when empty. */
    public static String orNo(String flag) {
        return flag.isEmpty() ? "N" : flag;
    }

    /** The rows of one page of PAGE_SIZE (pageNum 0-based; a negative one is the first). */
    public static <T> List<T> page(List<T> rows, int pageNum) {
        return page(rows, pageNum, PAGE_SIZE);
    }

    public static <T> List<T> page(List<T> rows, int pageNum, int size) {
        int from = Math.max(0, pageNum) * size;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** A row's own array field (an empty array when absent or not an array). */
    public static JsonArray array(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
