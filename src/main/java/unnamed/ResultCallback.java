package unnamed;

/**
 * Called with a data string and the JsCallback that came with it.
 */
public interface ResultCallback {
    void onResult(String data, JsCallback callback);
}
