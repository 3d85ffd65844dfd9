// Stand-in for the JsBridge library's handler interface (lzyzsd jsbridge "BridgeHandler"), under
// the name the app's imports give it (not served by any registry here): handles one call from the
// page; answers through function.
package unnamed;

public interface BridgeHandler {
    void handler(String data, BridgeMessage function);
}
