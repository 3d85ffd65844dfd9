/*
 * Handles the completion of one UploadTask. On success it maps that task's key to the full
 * resource URL and adds the URL to images. Once images is as long as paths, it unlocks the
 * controls and returns "url" for paths[0] and "scalurl" for paths[1] as the activity result. For
 * example, with two paths the first completion leaves 1 of 2 and waits, and the second reaches 2
 * of 2 and finishes. A failed upload unlocks the controls and clears paths and images.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.app.Activity;
import android.content.Intent;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;

class UploadCompletionHandler implements UpCompletionHandler {
    public final UploadTask uploadTask;
    UploadCompletionHandler(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject res) {
        if (info.isOK()) {
            try {
                // The map is keyed by the key this task was given, which is the same string stored
                // in paths, so the lookups below find it whatever order the uploads finish in.
                uploadTask.activity.uploadMap.put(uploadTask.key, ApiConfig.RESOURCE_BASE_URL + res.getString("key"));
                uploadTask.activity.images.add(ApiConfig.RESOURCE_BASE_URL + res.getString("key"));
                if (uploadTask.activity.images.size() == uploadTask.activity.paths.size()) {
                    uploadTask.activity.setControlsEnabled(false);
                    Intent intent = new Intent();
                    if ("directsetting".equalsIgnoreCase(uploadTask.activity.from)) {
                        intent.setClass(uploadTask.activity, DirectSettingActivity.class);
                    } else {
                        intent.setClass(uploadTask.activity, ZhiBoCreateSeriesActivity.class);
                    }
                    if (uploadTask.activity.paths != null && uploadTask.activity.paths.size() != 0) {
                        intent.putExtra("url", uploadTask.activity.uploadMap.get(uploadTask.activity.paths.get(0)));
                        intent.putExtra("scalurl", uploadTask.activity.uploadMap.get(uploadTask.activity.paths.get(1)));
                    }
                    uploadTask.activity.setResult(Activity.RESULT_OK, intent);
                    uploadTask.activity.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Clearing both lists lets a later save start counting from zero.
            uploadTask.activity.setControlsEnabled(false);
            uploadTask.activity.clearData();
        }
    }
}
