package com.dalronia.carrytreasure.dev;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Host part (named in robolectric.properties): the outside services the app's libraries call by
 * their own host names cannot be reached here, so their requests go to this machine: Qiniu's
 * storage hosts (the upload SDK) to the server replacement (system property "saleshelper.host",
 * see UploadHandlers), WeChat's web API (api.weixin.qq.com, asked for the token and profile after
 * the OpenSDK hands the app an auth code) to the port a test names in "wechat.api.standin".
 * Every other request goes out unchanged.
 */
@Implements(className = "okhttp3.OkHttpClient", isInAndroidSdk = false)
public class CloudHostsHere {
    private static final String[] CLOUD_DOMAINS = {"qbox.me", "qiniup.com", "qiniu.com", "qiniucs.com"};

    @RealObject
    private OkHttpClient real;

    @Implementation
    protected Call newCall(Request request) {
        String host = request.url().host();
        boolean cloud = false;
        for (String d : CLOUD_DOMAINS) {
            cloud |= host.equals(d) || host.endsWith("." + d);
        }
        String server = System.getProperty("saleshelper.host", "");
        String wechat = System.getProperty("wechat.api.standin", "");
        if (cloud && !server.isEmpty()) {
            HttpUrl to = HttpUrl.get(server);
            request = request.newBuilder().url(request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
        } else if ("api.weixin.qq.com".equals(host) && !wechat.isEmpty()) {
            request = request.newBuilder().url(request.url().newBuilder().scheme("http").host("127.0.0.1")
                    .port(Integer.parseInt(wechat)).build()).build();
        }
        return Reflector.reflector(Client.class, real).newCall(request);
    }

    @ForType(OkHttpClient.class)
    interface Client {
        @Direct
        Call newCall(Request request);
    }
}
