/*
 * Runs on the upload executor and turns a local image into bytes for one storage key. The size is
 * read in units of 1000 bytes; the "scale" type passes the decoded bitmap through cropCenter and
 * compression at 300x300, and any other type compresses with 720 and 1280. The bytes then go to
 * QiniuUploader with an UploadCompletionHandler for this task. For example, a 2,500,000-byte file
 * gives 2500 and is uploaded, while an 850-byte file gives 0 and takes the error path.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalronia.carrytreasure.utils.file.FileUtil;

import unnamed.BitmapUtils;
import unnamed.QiniuUploader;
import unnamed.ToastUtils;

class UploadTask implements Runnable {
    public final DirectBackgroundActivity activity;
    public final String filePath;
    public final String type;
    public final String key;
    public final String token;

    UploadTask(DirectBackgroundActivity activity, String filePath, String type, String key, String token) {
        this.activity = activity;
        this.filePath = filePath;
        this.type = type;
        this.key = key;
        this.token = token;
    }

    @Override
    public void run() {
        long fileSize = FileUtil.getFileSize(filePath) / 1000;
        byte[] finalData = null;

        if (fileSize > 0) {
            if ("scale".equalsIgnoreCase(type)) {
                String processedPath = FileUtil.stripFilePrefix(filePath);
                // The path prefix is stripped before decoding, for the scaled image and the
                // original alike.
                Bitmap processedBitmap = BitmapUtils.cropCenter(BitmapFactory.decodeFile(processedPath), 300, 300);
                finalData = BitmapUtils.compressBitmapToBytes(processedBitmap, 300, 300, true);
            } else {
                finalData = BitmapUtils.compressBitmapToBytes(BitmapFactory.decodeFile(FileUtil.stripFilePrefix(filePath)), 720, 1280, true);
            }
        } else if (fileSize == 0) {
            // Unlocks the screen and reports the error instead of uploading, so the user can pick
            // another image.
            activity.setControlsEnabled(false);

            // ToastUtils posts the toast to the main looper, so this thread returns.
            ToastUtils.show("上传图片出错，请重新选择并上传");
            return;
        }

        QiniuUploader.getInstance().put(finalData, key, token, new UploadCompletionHandler(this), null);

    }
}
