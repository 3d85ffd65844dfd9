package unnamed;

/**
 * Answer of a plain GET made with {@code ServerApi.getWithTag}: the body, or the failure, with the
 * request code the call was tagged with. Both are delivered on the main thread; a listener
 * overrides the ones it needs.
 */
public interface RequestListener {

    /** The request succeeded; {@code result} is the response body. */
    default void requestGetData(int requestCode, String result) {
    }

    /** The request failed; {@code result} says why. */
    default void requestFaile(int requestCode, String result) {
    }
}
