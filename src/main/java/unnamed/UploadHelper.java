package unnamed;

import android.content.Context;

/**
 * Uploads a picture or file of the knowledge screens through QiniuUploader (token from the server,
 * then the upload); the result is an UploadResult as JSON.
 */
public final class UploadHelper {

    private UploadHelper() {
    }

    public static void upload(Context context, String requestType, boolean autoCrop, int quality, String fileType,
                              String filePath, String requestPath, int width, int height,
                              final ResponseCallback callback) {
        QiniuUploader.uploadFileWithCallback(context, requestType, autoCrop, quality, fileType, filePath, requestPath,
                width, height, new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String error) {
                        callback.onFailure(error);
                    }
                });
    }
}
