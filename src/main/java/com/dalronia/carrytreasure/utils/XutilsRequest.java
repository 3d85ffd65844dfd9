package com.dalronia.carrytreasure.utils;

import android.content.Context;

import com.dalronia.carrytreasure.activity.IRequestable;

import unnamed.ResponseCallback;
import unnamed.ServerApi;

/**
 * The older screens' client: posts an op code of Constant with its JSON option through the app's
 * signed, encrypted protocol (ServerApi.request) and hands the decrypted reply, or the failure,
 * to the screen's IRequestable.
 */
public final class XutilsRequest {

    private XutilsRequest() {
    }

    public static void request(String code, Context context, String json, final IRequestable requestable) {
        ServerApi.request(code, context, json, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                requestable.requestGetData(result);
            }

            @Override
            public void onFailure(String error) {
                requestable.requestFaile(error);
            }
        });
    }
}
