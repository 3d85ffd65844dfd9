package unnamed;

/**
 * The server result of ResponseCallback under the name the screens using HttpHelper/HttpRequests/NetRequest/RequestUtils/CommonUtil use.
 */
public interface RequestCallback extends ResponseCallback {
}
