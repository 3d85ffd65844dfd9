// Stand-in for the JsBridge library's reply callback (lzyzsd jsbridge "CallBackFunction"), under
// the name the app's imports give it (not served by any registry here): receives the answer of a
// JS handler to BridgeWebView.callHandler.
package com.github.lzyzsd.jsbridge;

public interface JsCallback {
    void onCallback(String data);
}
