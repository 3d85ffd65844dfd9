// Stand-in for the JsBridge library's com.github.lzyzsd.jsbridge.BridgeWebView (the app uses its
// Tencent X5 flavour; not served by any registry here): only what the app calls.
// A two-way message bridge between the page and native handlers:
//  - page -> native: the page calls WebViewJavascriptBridge.callHandler(name, data, callback) (or
//    send(data, callback) for the default handler); the message reaches the handler registered
//    under that name through a @JavascriptInterface, and the handler's answer goes back to the
//    page's callback.
//  - native -> page: callHandler(name, data, callback) runs the handler the page registered with
//    WebViewJavascriptBridge.registerHandler(name, fn); its answer comes back to callback.
// Messages sent before the page has loaded its bridge wait until BridgeWebViewClient reports the
// page finished. Handlers and callbacks run on the main thread.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    private static final String JS_INTERFACE = "NativeBridge";

    /** The page side of the bridge, installed when a page has finished loading. */
    private static final String BRIDGE_JS = "javascript:(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0,fallback=null;"
            + "function post(m,cb){if(cb){var id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + JS_INTERFACE + ".postMessage(JSON.stringify(m));}"
            + "var bridge={"
            + "init:function(h){fallback=h;},"
            + "registerHandler:function(n,fn){handlers[n]=fn;},"
            + "callHandler:function(n,d,cb){post({handlerName:n,data:d},cb);},"
            + "send:function(d,cb){post({data:d},cb);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb){cb(m.responseData);}return;}"
            + "var reply=function(d){if(m.callbackId){post({responseId:m.callbackId,responseData:d});}};"
            + "var h=(m.handlerName&&handlers[m.handlerName])||fallback;if(h){h(m.data,reply);}else{reply();}}"
            + "};"
            + "window.WebViewJavascriptBridge=bridge;"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=bridge;"
            + "document.dispatchEvent(e);"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, JsCallback> responseCallbacks = new HashMap<>();
    private final List<String> pending = new ArrayList<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private boolean pageReady;
    private long callbackSeq;
    private ScrollViewListener scrollViewListener;

    /** Told of every scroll of the page (new and old left/top offsets). */
    public interface ScrollViewListener {
        void onScrollChanged(BridgeWebView view, int left, int top, int oldLeft, int oldTop);
    }

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageChannel(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    public ScrollViewListener getScrollViewListener() {
        return scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /** The handler for the page's calls to handlerName. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        } else {
            handlers.remove(handlerName);
        }
    }

    /** The handler for page messages without a (registered) handler name. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Runs the page's handler handlerName with data; its answer goes to callback. */
    public void callHandler(String handlerName, String data, JsCallback callback) {
        JSONObject m = new JSONObject();
        try {
            m.put("handlerName", handlerName);
            m.put("data", data);
            if (callback != null) {
                String id = "native_cb_" + (++callbackSeq) + "_" + System.currentTimeMillis();
                responseCallbacks.put(id, callback);
                m.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dispatch(m.toString());
    }

    // ---- called by BridgeWebViewClient ----

    public void onBridgePageStarted() {
        pageReady = false;
    }

    public void onBridgePageFinished() {
        loadUrl(BRIDGE_JS);
        pageReady = true;
        List<String> queued = new ArrayList<>(pending);
        pending.clear();
        for (String m : queued) {
            dispatch(m);
        }
    }

    // ---- internals ----

    private void dispatch(String messageJson) {
        runOnMain(() -> {
            if (!pageReady) {
                pending.add(messageJson);
                return;
            }
            loadUrl("javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                    + JSONObject.quote(messageJson) + ");");
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** A message from the page: an answer to callHandler, or a call of a native handler. */
    private void onPageMessage(String json) {
        JSONObject m;
        try {
            m = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "bad bridge message: " + json);
            return;
        }
        String responseId = m.optString("responseId", null);
        if (responseId != null) {
            JsCallback cb = responseCallbacks.remove(responseId);
            if (cb != null) {
                cb.onCallback(text(m, "responseData"));
            }
            return;
        }
        final String callbackId = m.optString("callbackId", null);
        CallBackFunction reply = data -> {
            if (callbackId == null) {
                return;
            }
            JSONObject r = new JSONObject();
            try {
                r.put("responseId", callbackId);
                r.put("responseData", data);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            dispatch(r.toString());
        };
        String name = m.optString("handlerName", null);
        BridgeHandler h = name != null && handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
        if (h != null) {
            h.handler(text(m, "data"), reply);
        } else {
            reply.onCallBack(null);
        }
    }

    /** A field as text: strings as they are, objects and arrays as their JSON. */
    private static String text(JSONObject m, String key) {
        Object v = m.opt(key);
        return v == null || v == JSONObject.NULL ? null : v.toString();
    }

    public final class PageChannel {
        @JavascriptInterface
        public void postMessage(String json) {
            runOnMain(() -> onPageMessage(json));
        }
    }
}
