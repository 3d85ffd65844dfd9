// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMWeb (a web page to share).
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
