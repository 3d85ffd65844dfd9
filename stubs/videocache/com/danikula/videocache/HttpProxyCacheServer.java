// Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (the local caching
// proxy for video URLs). No proxy runs here, so every URL is handed back as it came, which is what
// the library does when its proxy is not available.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    /** The URL to play instead of {@code url}: the URL itself, as no proxy is running. */
    public String getProxyUrl(String url) {
        return url;
    }
}
