/*
 * Shows full-width, centred dialogs and, from one of them, downloads an image by URL and saves it
 * into the device gallery. All state is static. Each show method overwrites imgurl and cont and
 * creates a fresh SaveImage, which later reads those same statics. SaveImage fetches the image
 * with the Apache HTTP client on a background thread, hands the decoded bitmap to
 * saveImageToGallery and shows the returned message as a toast. dialog sets the same statics but
 * attaches no click handler to its view.
 */
package com.dalronia.carrytreasure.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalronia.saleshelper.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserDialog {
    public static AlertDialog dialog;
    private static AlertDialog builder;
    /**
     * Read inside the posted dismiss runnable, so at tap time it must still hold the dialog
     * created by the same showPublishChatSelect call.
     */
    private static AlertDialog builder2;
    /**
     * Shared between the show methods and SaveImage. doInBackground reads it when the task runs,
     * not when the task is created.
     */
    public static String imgurl="";
    public static Context cont;
    /**
     * Replaced on each show call because an AsyncTask instance can be executed only once.
     */
    public static UserDialog.SaveImage si;

    public static void dialog(final Context context,final String file) {


        imgurl=file;
        cont=context;
        si=new SaveImage();

        View view = LayoutInflater.from(context).inflate(R.layout.center_dialog, null);
        view.setClickable(true);
        // Like the other dialog, this one sets its content after show(). The view's clickable
        // flag only swallows touches; it saves nothing.
        builder=new AlertDialog.Builder(context).create();
        builder.show();
        builder.setCanceledOnTouchOutside(true);
        builder.setContentView(view);
        Window window = builder.getWindow();
        // Set gravity for the window
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager wm = builder.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        android.view.WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
        // The dialog spans the full display width in pixels and stays vertically centred by
        // gravity.
        lp.width = dm.widthPixels; // 设置宽度
        lp.gravity=Gravity.CENTER;
        builder.getWindow().setAttributes(lp);


    }


    public static class SaveImage extends AsyncTask<String, Void, String> {

        /**
         * The params are ignored, and the URL comes from imgurl. A 200 response yields the gallery
         * message. Any other status leaves result as the empty string, which onPostExecute still
         * shows. Any exception yields the error text.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                HttpClient client = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(imgurl);

                HttpResponse response  = client.execute(httpGet);
                // 请求成功
                if (response.getStatusLine().getStatusCode() == 200) {
                    // The whole body is read into memory first, and the decode then covers offset
                    // 0 through bytes.length.
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    result = saveImageToGallery(cont, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));

                }
            } catch (Exception e) {
                // shown by onPostExecute on the UI thread
                result = "网络错误";

            }
            return result;
        }

        protected void onPostExecute(String result) {

            // cont is the context stored by the latest show call, not necessarily the one that
            // started this task.
            Toast.makeText(cont, result, Toast.LENGTH_SHORT).show();

        }
    }

    public static String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds plus .png, so each save in a new
        // millisecond gets a distinct file.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 50 does not change the written image.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
                // A write failure returns here with the exception message appended, so the gallery
                // steps below run only after a successful write.
                return "保存失败！" +e.getLocalizedMessage();
        }
        //其次把文件插入到系统图库
        try {
            // Inserts the saved file into the media store. A FileNotFoundException here is
            // ignored, and the method still goes on to the broadcast and the success text.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                     file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getAbsolutePath())));
        // The message is shown by onPostExecute as a short toast.
        return "图片已保存到手机";
    }

    /**
     * Shows the same centred layout as dialog, but tapping its relativelayout child starts the
     * download and then closes the dialog.
     */
    public static void showPublishChatSelect(final Context context,final String imageUrl) {


        imgurl=imageUrl;
        cont=context;
        // A fresh task per dialog lets this dialog's tap start a download even if a task from an
        // earlier dialog has already run.
        si=new SaveImage();


        View view = LayoutInflater.from(context).inflate(R.layout.center_dialog, null);
        RelativeLayout relativelayout = (RelativeLayout)view.findViewById(R.id. relativelayout);
        relativelayout.setClickable(true);
        relativelayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // An AsyncTask runs only once, so a second tap before the dialog closes is ignored.
                if (si.getStatus() == AsyncTask.Status.PENDING) {
                    si.execute();
                }

                // The dismissal is posted to the current thread's looper, so it runs after this
                // click handler returns, and builder2 is read at that point.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        builder2.dismiss();
                    }
                });




            }
        });
        builder2=new AlertDialog.Builder(context).create();
        builder2.show();
        builder2.setCanceledOnTouchOutside(true);
        builder2.setContentView(view);
        Window window = builder2.getWindow();
        // Set gravity for the window
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager wm = builder2.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        android.view.WindowManager.LayoutParams lp = builder2.getWindow().getAttributes();
        // Same full-width, centred sizing as dialog, applied after show so it acts on the live
        // window.
        lp.width = dm.widthPixels; // 设置宽度
        lp.gravity=Gravity.CENTER;
        builder2.getWindow().setAttributes(lp);
    }
}
