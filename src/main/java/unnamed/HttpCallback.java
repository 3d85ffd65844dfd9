package unnamed;

/**
 * The server result of ResponseCallback under the name the screens using HttpUtils/HttpUtil use.
 */
public interface HttpCallback extends ResponseCallback {
}
