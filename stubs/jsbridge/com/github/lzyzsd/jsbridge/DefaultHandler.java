// Stand-in for the JsBridge library's "DefaultHandler" (not served by any registry here): the
// handler for messages the page sends without a handler name, or to a name nobody registered.
// It handles nothing and answers with an empty reply, so the page's callback still runs.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
