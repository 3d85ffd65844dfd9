// Stand-in for Aliyun's feedback SDK com.alibaba.sdk.android.feedback.impl.FeedbackAPI. There is
// no feedback service here (no network): the settings are kept and the feedback screen cannot be
// opened, which is reported back as false.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class FeedbackAPI {
    private static String appKey;
    private static final Map<String, String> uiCustomInfo = new HashMap<>();
    private static JSONObject appExtInfo;

    private FeedbackAPI() {
    }

    /** Anonymous-user initialisation with the app key. */
    public static synchronized void initAnnoy(Application application, String key) {
        appKey = key;
    }

    public static synchronized void setUICustomInfo(Map<String, String> info) {
        uiCustomInfo.clear();
        if (info != null) {
            uiCustomInfo.putAll(info);
        }
    }

    public static synchronized void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    /** The feedback service is not available here, so no screen is opened. */
    public static boolean openFeedbackActivity(Context context) {
        return false;
    }
}
