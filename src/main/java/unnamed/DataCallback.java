package unnamed;

/**
 * The same server result as ResponseCallback under the name some screens use; it also takes the
 * tagged reply of a plain GET (HttpRequest.requestUrl).
 */
public interface DataCallback extends ResponseCallback, UrlCallback {
}
