package unnamed;

import android.content.Context;
import android.widget.EditText;

import com.tencent.smtt.sdk.WebView;

/**
 * Web-page screen helpers: the usual X5 web view settings (see {@link ViewUtils#initWebView}),
 * an edit field switch and the shared loading dialog.
 */
public final class WebViewConfig {

    private WebViewConfig() {
    }

    /** JavaScript, DOM storage and pages fitted to the width; a null view is ignored. */
    public static void setup(WebView webView) {
        if (webView != null) {
            ViewUtils.initWebView(webView.getContext(), webView);
        }
    }

    public static void apply(WebView webView) {
        setup(webView);
    }

    public static void configure(WebView webView) {
        setup(webView);
    }

    public static void initWebView(WebView webView) {
        setup(webView);
    }

    public static void setEditable(EditText editText, Boolean editable) {
        ViewUtils.setEditable(editText, editable);
    }

    public static void showLoading(Context context, String message) {
        ViewUtils.showLoading(context, message);
    }

    public static void dismissLoading() {
        ViewUtils.hideLoading();
    }
}
