// Stand-in for the JsBridge library's reply callback, com.github.lzyzsd.jsbridge.CallBackFunction
// (not served by any registry here): what a BridgeHandler answers the page through. It is a
// JsCallback, so the newer code can hand it on under that name.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction extends JsCallback {
    void onCallBack(String data);

    @Override
    default void onCallback(String data) {
        onCallBack(data);
    }
}
