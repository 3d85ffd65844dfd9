package unnamed;

import android.app.Activity;
import android.content.Context;

import com.dalronia.carrytreasure.activity.H5BridgeHandlers;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.JsCallback;

/**
 * Puts the app's page bridge on a {@link BridgeWebView}: all the handlers of
 * {@link H5BridgeHandlers} (share, call, open module, pay, ...), with the ones meant for the
 * hosting screen handed to a {@link BridgeCallback}: "closePop" and "backToHome" give
 * {@link BridgeCallback#onClose()}, "exchangeConsumePay" gives {@link BridgeCallback#onPay}
 * and "customFunction" gives {@link BridgeCallback#onMessage(String)}.
 */
public class JsBridgeHelper {

    /**
     * What the page asks of the hosting screen. Every method does nothing unless overridden;
     * {@link #onClose()} goes on to {@link #onBack()}, and {@link #onPay} goes on to
     * {@link #onCall(String, CallBackFunction)}.
     */
    public interface BridgeCallback {
        /** The page asks to close the screen. */
        default void onClose() {
            onBack();
        }

        default void onBack() {
        }

        /** The page hands over payment parameters (JSON of a prepaid WeChat order). */
        default void onPay(String data, JsCallback function) {
            onCall(data, function instanceof CallBackFunction ? (CallBackFunction) function : function::onCallback);
        }

        default void onCall(String data, CallBackFunction function) {
        }

        /** The page's "customFunction" call. */
        default void onMessage(String data) {
        }

        default void onCall(String data) {
        }

        default void onCallWithMessage(String data, CallBackFunction function) {
        }

        default void onMessage(String data, CallBackFunction function) {
        }

        default void onRequest(String data, CallBackFunction function) {
        }

        default void onEvent(String data) {
        }

        default void onResponse(String data) {
        }

        default void onCustomer(String custId) {
        }

        default void onShareImage(String url) {
        }

        default void onUrl(String url) {
        }

        default void onLoad(String url) {
        }

        default void onError(String message) {
        }

        default void onAction(String data) {
        }

        default void onReceive(String data) {
        }

        default void onNotify(String data) {
        }
    }

    public void register(Context context, Context activity, BridgeWebView webView, final BridgeCallback callback) {
        Activity host = DisplayUtil.findActivity(activity != null ? activity : context);
        if (webView == null || host == null) {
            return;
        }
        final BridgeCallback cb = callback != null ? callback : new BridgeCallback() {
        };
        new H5BridgeHandlers().registerJsHandlers(context, host, webView, new H5BridgeHandlers.WebViewCallback() {
            @Override
            public void showDownload(String s) {
            }

            @Override
            public void shareWeChat(String s) {
            }

            @Override
            public void exchangeConsumePay(String s, JsCallback function) {
                cb.onPay(s, function);
            }

            @Override
            public void showBackHome(String s) {
            }

            @Override
            public void backToHome() {
                cb.onClose();
            }

            @Override
            public void closePop(String detail) {
                cb.onClose();
            }

            @Override
            public void hideTopBar(boolean ifHide, boolean ifHideStatusBar) {
            }

            @Override
            public void customFunction(String data) {
                cb.onMessage(data);
            }
        });
    }

    public void init(Context context, Context activity, BridgeWebView webView, BridgeCallback callback) {
        register(context, activity, webView, callback);
    }

    public void bind(Context context, Context activity, BridgeWebView webView, BridgeCallback callback) {
        register(context, activity, webView, callback);
    }

    public void bindWebView(Context context, Context activity, BridgeWebView webView, BridgeCallback callback) {
        register(context, activity, webView, callback);
    }

    public void setup(Context context, Context activity, BridgeWebView webView, BridgeCallback callback) {
        register(context, activity, webView, callback);
    }
}
