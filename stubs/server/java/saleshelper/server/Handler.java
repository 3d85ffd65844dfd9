// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonObject;

/**
 * Answers one op code (or order path): reads the decrypted option, works on the store, and returns
 * the reply JSON (status "0" and the payload, or a non-zero status with a msg). Build replies with
 * {@link Request#ok()} and {@link Request#fail(String, String)}.
 */
@FunctionalInterface
public interface Handler {
    JsonObject handle(Request request);
}
