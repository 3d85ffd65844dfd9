package unnamed;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/** The bridge web view client under the name some screens extend; see {@link BridgeWebViewClient}. */
public class X5BridgeWebViewClient extends BridgeWebViewClient {

    public X5BridgeWebViewClient(BridgeWebView webView) {
        super(webView);
    }
}
