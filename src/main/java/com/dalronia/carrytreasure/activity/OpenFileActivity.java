/*
 * Shows a remote document inside the app by downloading it from the intent's "url" extra and
 * opening the saved copy in a VerticalViewPager. onCreate reads the extras, derives fileName and
 * calls startDownload. startDownload deletes any earlier temp or final copy and shows a progress
 * dialog. download then streams the body into fileName + ".tmp" on an OkHttp background thread,
 * renames it to fileName, and posts addPdfView to the main thread. An accelerometer-driven
 * OrientationListener, registered in onResume and unregistered in onDestroy, feeds
 * lockOrientation. onConfigurationChanged hides the header in landscape and shows it again in
 * portrait.
 */
package com.dalronia.carrytreasure.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.joanzapata.pdfview.PDFView;
import com.dalronia.carrytreasure.view.VerticalViewPager;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.sdk.TbsReaderView;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import unnamed.ConfirmPopup;
import unnamed.ImageStoreKt;
import unnamed.OrientationListener;
import unnamed.ShareDialog;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class OpenFileActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    /**
     * Page title taken from the "title" intent extra; it is also passed as the share title.
     */
    public String title;
    /**
     * Document address from the "url" extra, with every space removed in onCreate; download and
     * share both use this value.
     */
    public String url;
    /**
     * Created in startDownload and dismissed on the main thread by whichever download path
     * finishes first.
     */
    public ProgressDialog progressDialog;
    /**
     * Local name derived from url by getFileName; getTempFile and getDownloadFile both build their
     * paths from it, so it must be set before either is called.
     */
    public String fileName;
    public PDFView pdfView;
    /**
     * Null until a download succeeds; onDestroy checks it before closing the pager's adapter.
     */
    public VerticalViewPager pdfPager;
    public FrameLayout rootLayout;
    public OrientationListener orientationListener;
    public SensorManager sensorManager;
    public View headerView;

    private void share(String content,String image,View view){
        ShareDialog shareDialog = new ShareDialog(this,-1,this);
        shareDialog.setShareData(title,content,url,image);
        shareDialog.showShareDialog();
    }

    /**
     * Fires on rotation when this activity handles orientation changes itself; landscape gives the
     * document the full screen by hiding both headers.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            setHeaderViewGone(true);
            headerView.setVisibility(View.GONE);
        } else {
            setHeaderViewVisible();
            headerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_open);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        ImageView back = findViewById(R.id.iv_titleLeft);
        TextView titleText = findViewById(R.id.tv_title);
        pdfView = findViewById(R.id.pdfView);
        headerView = findViewById(R.id.title_pdf_file);
        LinearLayout shareLayout = findViewById(R.id.title_share_layout);
        rootLayout = findViewById(R.id.rl_root);

        // The documents directory must exist before any temp or final file is created inside it.
        ensureDirectory(ImageStoreKt.getDocumentsDirectory(this));



        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        //去掉地址中的空格
        if(!StringUtils.isEmptyOrNull(url)){
            url = url.replaceAll(" ","");
        }
        //分享标记
        String isShare = getIntent().getStringExtra("isShare");
        // The share button is shown and wired only when "isShare" equals "Y"; content and image
        // are captured once here for the click handler.
        if(!StringUtils.isEmptyOrNull(isShare)&&"Y".equals(isShare)){
            shareLayout.setVisibility(View.VISIBLE);
            String content = getIntent().getStringExtra("content");
            String image = getIntent().getStringExtra("image");
            shareLayout.setOnClickListener(v->{
                share(content,image,v);
            });

        }
        // With no address the activity stops here: fileName stays null, no listener is created and
        // nothing is downloaded.
        if (StringUtils.isEmptyOrNull(url)){
            ToastUtils.showToast("文件地址为空");
            return;
        }
        fileName = getFileName(url);
        titleText.setText(title);
        back.setOnClickListener(this::onBackClick);
        orientationListener = new OrientationListener(this::lockOrientation);
        // Clears the root container so the pager added by addPdfView is its only child.
        rootLayout.removeAllViews();
        startDownload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the adapter that holds the opened document before the temp file is removed.
        if (pdfPager != null && pdfPager.getAdapter() != null) {
            ((PDFPagerAdapter) pdfPager.getAdapter()).close();
        }
        deleteTempFile();
        if (sensorManager != null) {
            sensorManager.unregisterListener(orientationListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorManager != null) {
            sensorManager.registerListener(orientationListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Landscape and reverse landscape are applied as reported; any other value the listener passes
     * locks the screen to portrait.
     */
    private void lockOrientation(int orientation) {
        if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation || ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == orientation) {
            setRequestedOrientation(orientation);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * OkHttp runs these callbacks on a background thread. Showing a toast or dialog there needs a
     * Looper, so each error path posts that work to the main thread.
     */
    public void download(final String absolutePath) {
        // A new client and call are built for each download; the callback below is the only
        // consumer of the result.
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                showLoadError("加载失败，尝试退出重进");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody responseBody = response.body();
                // A missing body or a non-2xx status is treated as a file error, and the body is
                // closed so the connection is released.
                if (responseBody == null || !response.isSuccessful()) {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                    showLoadError("文件错误，尝试退出重进");
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                ensureDirectory(absolutePath);
                try {
                    is = responseBody.byteStream();
                    final long total = responseBody.contentLength();
                    // The body is written to a ".tmp" file first, so a partly written download
                    // never sits under the final name that addPdfView opens.
                    File file = new File(absolutePath, fileName + ".tmp");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // Moves the completed file to its final name, which getDownloadFile returns.
                    file.renameTo(new File(absolutePath, fileName));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips building the viewer when the activity is already finishing, so
                            // no view is added to a closing screen.
                            if (!OpenFileActivity.this.isFinishing()) {
                                addPdfView();
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception during the copy dismisses the dialog and, unless the activity
                    // is finishing, shows a confirm popup with the exception message appended.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (OpenFileActivity.this.isFinishing()) {
                            return;
                        }
                    new ConfirmPopup().showDialog(OpenFileActivity.this, "加载失败，尝试退出重进\n"+e.getMessage(), "", true, "确定", false, "", new ConfirmPopup.ConfirmCallback() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                    });
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input stream
                    // does not stop the output stream from being closed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread via the main Looper: it dismisses the dialog if it is showing, then
     * shows the toast.
     */
    private void showLoadError(final String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtils.showToast(message);
        });
    }

    public final void ensureDirectory(String absolutePath) {
        File file = new File(absolutePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Each open starts fresh: a leftover temp file and any earlier copy under the same name are
     * deleted before the new request.
     */
    public final void startDownload() {
        File tmp = getTempFile();
        if (tmp.exists()) {
            tmp.delete();
        }
        if (hasDownloadedFile()) {
            getDownloadFile().delete();
        }
        // Not indeterminate and cancelable, so the user can dismiss the dialog while the download
        // continues.
        progressDialog = ProgressDialog.show(OpenFileActivity.this, "",
                "加载中...", false, true);
        download(ImageStoreKt.getDocumentsDirectory(this));
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    /**
     * Only the temp file is removed here; the finished download stays until startDownload runs
     * again for the same name.
     */
    public final void deleteTempFile() {
        File file = getTempFile();
        if (file.exists()) {
            file.delete();
        }
    }

    public final File getTempFile() {
        return new File(ImageStoreKt.getDocumentsDirectory(this), fileName + ".tmp");
    }

    public final void addPdfView() {
        // Requires the renamed file to exist; it is called only after the rename in download
        // succeeds.
        pdfPager = new VerticalViewPager(this, getDownloadFile().getPath());
        rootLayout.addView(pdfPager);
    }

    public final boolean hasDownloadedFile() {
        File downloadFile = getDownloadFile();
        return downloadFile.exists();
    }

    public final File getDownloadFile() {
        return new File(ImageStoreKt.getDocumentsDirectory(this), fileName);
    }

    /**
     * 获取文件扩展名
     */
    public final String getFileExtension(String url) {
        // For "report.pdf" this returns "pdf"; with no dot lastIndexOf gives -1, so the whole
        // string is returned.
        return url.substring(url.lastIndexOf(".") + 1);
    }

    /**
     * 获取文件名称，取不到时使用当前时间戳
     */
    public final String getFileName(String url) {
        // For a last segment "a%2Fb.pdf", decoding gives "a/b.pdf" and File.getName keeps "b.pdf",
        // so the name cannot point into a subdirectory.
        String res = null;
        try {
            res = url.substring(url.lastIndexOf("/") + 1);
            res = URLDecoder.decode(res, "utf-8");
            res = new File(res).getName();
            // "." or ".." would name a directory rather than a file, so either one falls through
            // to the timestamp name.
            if (".".equals(res) || "..".equals(res)) {
                res = null;
            }
        } catch (Exception ex) {
            res = String.valueOf(System.currentTimeMillis());
        } finally {
            // An empty result, for example from a url ending in "/", is also replaced by the
            // current time in milliseconds.
            if (TextUtils.isEmpty(res)) {
                res = String.valueOf(System.currentTimeMillis());
            }
        }
        return res;
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
