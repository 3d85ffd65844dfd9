package unnamed;

/**
 * Result of a plain GET by URL (HttpRequest.requestUrl), with the tag the caller gave the request.
 */
public interface UrlCallback {

    default void requestGetData(int tag, String data) {
    }

    default void requestFaile(int tag, String data) {
    }
}
