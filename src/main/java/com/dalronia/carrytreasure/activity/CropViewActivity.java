/*
 * Lets the user crop the image whose path arrives in the "image" extra to a fixed 25:12 frame,
 * then returns the path of the saved crop to the caller. Pressing done runs CropView.getOutput on
 * a single-thread executor and posts the save back through handler. The save writes a JPEG into
 * UrlConfig.IMAGE_DIR and finishes with RESULT_OK and an "imagepath" extra. Cancel only finishes,
 * with no result set.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dalronia.carrytreasure.utils.file.FileUtil;
import com.dalronia.carrytreasure.view.cropview.CropView;
import com.dalronia.saleshelper.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.UrlConfig;
import unnamed.ToastUtil;
import unnamed.DensityUtils;
import unnamed.StringUtils;

public class CropViewActivity extends BaseActivity implements View.OnClickListener {
    public CropView cropView;
    public Button cancelButton;
    public Button doneButton;
    public String imagePath;
    public ExecutorService executor;
    /**
     * Written on the executor thread and read in the posted runnable, which is queued only after
     * the write.
     */
    public Bitmap croppedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropview);
        cropView = (CropView) findViewById(R.id.cropview);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        doneButton = (Button) findViewById(R.id.doneBtn);
        imagePath = getIntent().getStringExtra("image");
        executor = Executors.newSingleThreadExecutor();
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //initialize cropview
        DensityUtils.init(this);
        // The 25:12 aspect fixes the crop box's width-to-height ratio, for example 500 by 240
        // pixels.
        cropView.load(Uri.fromFile(new File(imagePath)))
                .withAspect(25, 12)
                .initialize(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a crop already queued finish but accepts no new tasks.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.doneBtn:
                // The crop is produced on the executor thread, while saving the file and finishing
                // are posted through handler.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        croppedBitmap = cropView.getOutput();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // When external storage is not mounted, nothing is written and
                                    // no result is set.
                                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        Looper.prepare();
                                        ToastUtil.Toast2.show("无法保存上传的头像");
                                        Looper.loop();
                                    } else {
                                        File pictureFileDir = new File(UrlConfig.IMAGE_DIR);
                                        if (!pictureFileDir.exists()) {
                                            pictureFileDir.mkdirs();
                                        }
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                        Date date = new Date();
                                        String theDate = simpleDateFormat.format(date);
                                        // The name is osc_crop_ plus a timestamp to the second.
                                        // The extension comes from FileUtil.getFileExtension on
                                        // the source path, and an empty one falls back to .jpg.
                                        // The bytes are JPEG at quality 100 whatever the extension
                                        // is.
                                        String imagename = "osc_crop_" + theDate;

                                        String cacheKey = FileUtil.getFileExtension(imagePath);
                                        String filename = "";
                                        if (StringUtils.isEmpty(cacheKey)) {
                                            filename = imagename + ".jpg";
                                        } else {
                                            filename = imagename + "." + cacheKey;
                                        }
                                        BufferedOutputStream bos;
                                        try {
                                            bos = new BufferedOutputStream(new FileOutputStream(UrlConfig.IMAGE_DIR + filename));
                                            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                            bos.flush();
                                            bos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        File file = new File(UrlConfig.IMAGE_DIR + filename);
                                        // RESULT_OK and finish happen only when the file exists.
                                        // If writing failed before the file was created, the
                                        // screen stays open with no result.
                                        if (file.exists()) {
                                            Intent intent = new Intent();
                                            intent.putExtra("imagepath", UrlConfig.IMAGE_DIR + filename);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                break;
        }
    }
}
