/*
 * Builds a bottom-anchored sheet in code with either three share rows or camera and album rows,
 * plus a closing row last; which set appears is fixed by the constructor used. For sharing,
 * setShareInfo stores the picture and text that a row tap later posts through the social share
 * library. For picking, a row tap closes the sheet, checks the picture count and starts the camera
 * (writing into photoFile) or the album screen. The hosting activity must pass its results to
 * onActivityResult on this same instance, because the camera path reads photoFile from it. Paths
 * then become local Piclist items capped at MAX_PICS.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dalronia.carrytreasure.chooseLocalImg.ChooseAblumPicActivity;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A sheet at the bottom of the screen, in one of two uses:
 * <ul>
 * <li>sharing a picture ({@link #setShareInfo}/{@link #setShareContent}, then {@link #show()}):
 * WeChat, Moments or QQ;</li>
 * <li>picking pictures (the 7-argument constructor): camera or album, at most {@link #MAX_PICS}
 * in all. The activity hands its results to {@link #onActivityResult}; the pictures picked
 * reach {@link OnPicSelectedListener#onSelected} as "list" with local paths.</li>
 * </ul>
 */
public class BottomDialog {

    /**
     * Counts old and new pictures together: with currentCount 3, at most 2 more are accepted in
     * onActivityResult.
     */
    public static final int MAX_PICS = 5;
    /**
     * Request codes that onActivityResult uses to tell a camera answer from an album answer; the
     * activity must pass them through unchanged.
     */
    public static final int REQUEST_CAMERA = 0x5b01;
    public static final int REQUEST_ALBUM = 0x5b02;

    /** Pictures picked: messageType "list", msg empty, the pictures as local (not uploaded) ones. */
    public interface OnPicSelectedListener {
        void onSelected(String messageType, String msg, List<Follow_Record_Params.Piclist> picList);
    }

    private final Activity activity;
    private final boolean picker;
    private final int currentCount;
    private final String type;
    private final String source;
    private final String userId;
    private final OnPicSelectedListener listener;
    private String shareImage;
    private String shareText;
    /**
     * Set by takePhoto and read when the camera answers; it lives only in this object, so the
     * result must reach the same instance.
     */
    private File photoFile;
    /**
     * Created anew on each show; dismiss does nothing while it is null.
     */
    private Dialog dialog;

    public BottomDialog(Activity activity) {
        // Share sheet: picker off, no listener, nothing counted.
        this(activity, false, 0, "", "", "", null, false);
    }

    /**
     * @param crop         not used (pictures are taken as they are)
     * @param currentCount pictures already there, counted against {@link #MAX_PICS}
     * @param type         kind of owner ("cust"), kept for the caller
     * @param source       the asking screen, kept for the caller
     */
    public BottomDialog(Activity activity, boolean crop, int currentCount, String type, String source,
                        String userId, OnPicSelectedListener listener) {
        // Picker sheet; crop is accepted but never stored.
        this(activity, crop, currentCount, type, source, userId, listener, true);
    }

    private BottomDialog(Activity activity, boolean crop, int currentCount, String type, String source,
                         String userId, OnPicSelectedListener listener, boolean picker) {
        this.activity = activity;
        this.currentCount = currentCount;
        this.type = type;
        this.source = source;
        this.userId = userId;
        this.listener = listener;
        this.picker = picker;
    }

    /* ===== share ===== */

    public void setShareInfo(String imageUrl, String text) {
        this.shareImage = imageUrl;
        this.shareText = text;
    }

    public void setShareContent(String imageUrl, String text) {
        setShareInfo(imageUrl, text);
    }

    public void showDialog() {
        show();
    }

    public void show() {
        // Nothing is shown without an activity or while it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        if (picker) {
            addRow(sheet, "拍照", v -> takePhoto());
            addRow(sheet, "从相册选择", v -> pickFromAlbum());
        } else {
            addRow(sheet, "分享到微信", v -> share(SHARE_MEDIA.WEIXIN));
            addRow(sheet, "分享到朋友圈", v -> share(SHARE_MEDIA.WEIXIN_CIRCLE));
            addRow(sheet, "分享到QQ", v -> share(SHARE_MEDIA.QQ));
        }
        // The closing row is added in both modes, always as the last row.
        addRow(sheet, "取消", v -> dismiss());

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        // Bottom gravity, full width and a transparent window background make the dialog sit as a
        // full-width sheet.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void addRow(LinearLayout sheet, String text, View.OnClickListener click) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setOnClickListener(click);
        // Every row is 50 dp tall, so the sheet is 150 dp for the picker and 200 dp for sharing.
        sheet.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(activity, 50f)));
    }

    private void share(SHARE_MEDIA platform) {
        // The sheet closes first, so it goes away even when there is nothing to share.
        dismiss();
        // Without a picture no share starts; the text is optional and added only when present.
        if (StringUtils.isEmptyOrNull(shareImage)) {
            ToastUtils.show("没有可分享的图片");
            return;
        }
        ShareAction action = new ShareAction(activity).setPlatform(platform)
                .withMedia(new UMImage(activity, shareImage));
        if (!StringUtils.isEmptyOrNull(shareText)) {
            action.withText(shareText);
        }
        action.share();
    }

    /* ===== picker ===== */

    private void takePhoto() {
        dismiss();
        // currentCount is fixed when the sheet is built, so pictures added since then are not
        // counted here.
        if (currentCount >= MAX_PICS) {
            ToastUtils.show("最多只能添加" + MAX_PICS + "张图片");
            return;
        }
        File dir = new File(UrlConfig.PIC_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtils.show("无法保存照片");
            return;
        }
        // The name has one-second resolution, so two photos taken within the same second get the
        // same file.
        String name = "osc_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        photoFile = new File(dir, name);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.dalronia.saleshelper.FileProvider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        // The camera writes the full picture into photoFile; the result intent's own data is not
        // read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickFromAlbum() {
        dismiss();
        if (currentCount >= MAX_PICS) {
            ToastUtils.show("最多只能添加" + MAX_PICS + "张图片");
            return;
        }
        Intent intent = new Intent(activity, ChooseAblumPicActivity.class);
        // The album screen receives the count already held and the cap, so it can limit the choice
        // itself.
        intent.putExtra("size", currentCount);
        intent.putExtra("max", MAX_PICS);
        intent.putExtra("upStep", "item");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** The activity's results; only this sheet's camera and album answers are used. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and sheets without a listener end here.
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        // A camera answer counts only if the output file was actually written.
        if (requestCode == REQUEST_CAMERA && photoFile != null && photoFile.exists()) {
            paths.add(photoFile.getAbsolutePath());
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getStringArrayListExtra("data") != null) {
            paths.addAll(data.getStringArrayListExtra("data"));
        }
        List<Follow_Record_Params.Piclist> pics = new ArrayList<>();
        for (String path : paths) {
            // Keeps paths in order until the cap is reached: with currentCount 3 and four album
            // paths, only the first two are kept.
            if (currentCount + pics.size() >= MAX_PICS) {
                break;
            }
            Follow_Record_Params.Piclist pic = new Follow_Record_Params.Piclist();
            // Local pictures use the same path for both picture fields and are marked as not
            // network addresses.
            pic.isNetPicurl = false;
            pic.picurl = path;
            pic.spicurl = path;
            pics.add(pic);
        }
        // The listener is not called when no picture survived.
        if (!pics.isEmpty()) {
            listener.onSelected("list", "", pics);
        }
    }
}
