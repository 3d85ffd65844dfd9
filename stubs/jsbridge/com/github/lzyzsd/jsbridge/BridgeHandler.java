// Stand-in for the JsBridge library's handler interface, com.github.lzyzsd.jsbridge.BridgeHandler
// (not served by any registry here): handles one call from the page; answers through function.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
