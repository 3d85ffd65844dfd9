/*
 * Receives a string result together with a JsCallback passed alongside it.
 */
package unnamed;

import com.github.lzyzsd.jsbridge.JsCallback;

public interface ResultCallback {
    void onResult(String data, JsCallback callback);
}
