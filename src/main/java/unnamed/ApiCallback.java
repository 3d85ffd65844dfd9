package unnamed;

/**
 * The server result of ResponseCallback under the name the screens using ApiClient use.
 */
public interface ApiCallback extends ResponseCallback {
}
