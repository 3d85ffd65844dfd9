/*
 * Gathers static helpers that build the app's picture, background-picker and agreement dialogs and
 * save downloaded pictures to device storage. Save buttons go through PermissionHelper's storage
 * request first. downloadImage then fetches the bytes with OkHttp off the main thread, decodes
 * them to a Bitmap, writes it with saveBitmapToGallery and posts the resulting status text back to
 * the main thread. The background picker keeps its selection as "Y"/"N" flags on the
 * BackgroundInfo items held by its adapter: item taps rewrite the flags and the save button reads
 * them. The methods after the listener interfaces are alternate names that forward to the dialog,
 * download and ImageUtils helpers.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.bean.zhibo.BackgroundInfo;
import com.dalronia.carrytreasure.utils.file.FileUtil;
import com.dalronia.carrytreasure.view.BorderTextView;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.saleshelper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class ImageSaver {

    /**
     * When context is a BaseActivity, a loading dialog is shown before the download, and both
     * download outcomes cancel it. A refused permission only logs. onSuccess logs completion
     * whatever status text saveBitmap returned.
     */
    public static void saveImageWithPermission(Context context, String url, AlertDialog alertDialog, View e) {
        // 调用权限管理工具类
        PermissionHelper.requestStoragePermission(context, new PermissionHelper.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    LogUtil.i("请允许开启相应权限");
                } else {
                    if (context instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) context;
                        baseActivity.showLoadingDialog();
                    }
                    downloadImage(context, url, new DownloadListener() {
                        @Override
                        public void onSuccess(String message) {
                            // 下载成功的回调
                            if (context instanceof BaseActivity) {
                                BaseActivity baseActivity = (BaseActivity) context;
                                baseActivity.cancelLoadingDialog();
                            }
                            LogUtil.i("图片下载完毕");
                        }

                        @Override
                        public void onFailure(String error) {
                            // 下载失败的回调
                            if (context instanceof BaseActivity) {
                                BaseActivity baseActivity = (BaseActivity) context;
                                baseActivity.cancelLoadingDialog();
                            }
                            LogUtil.i("图片下载失败");
                        }
                    });
                }
            }
        });
        // The menu dialog is dismissed here, after the request is handed to PermissionHelper, not
        // inside the callbacks. It therefore closes whether or not permission is granted.
        alertDialog.dismiss();
    }

    /**
     * Closes the menu and opens BottomDialog with url as the share content and an empty second
     * value. The cast requires context to be an Activity; any other Context throws
     * ClassCastException.
     */
    public static void onShareClick(AlertDialog alertDialog, Context context, String url, View e) {
        alertDialog.dismiss();
        BottomDialog bottomDialog = new BottomDialog((android.app.Activity) context);
        bottomDialog.setShareContent(url, "");
        bottomDialog.showDialog();
    }

    /**
     * Performs the same steps as onShareClick.
     */
    public static void onSendWxClick(AlertDialog alertDialog, Context context, String url, View e) {
        alertDialog.dismiss();
        BottomDialog bottomDialog = new BottomDialog((android.app.Activity) context);
        bottomDialog.setShareContent(url, "");
        bottomDialog.showDialog();
    }

    /**
     * Follows the same permission-then-download path as saveImageWithPermission, but shows no
     * loading dialog. Success is silent, and a failure or a refused permission only logs.
     */
    public static void downloadCardImage(Context context, String url, AlertDialog alertDialog, View e) {
        PermissionHelper.requestStoragePermission(context, new PermissionHelper.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    downloadImage(context, url, new DownloadListener() {
                        @Override
                        public void onSuccess(String message) {
                            // 下载成功的回调
                        }

                        @Override
                        public void onFailure(String error) {
                            // 下载失败的回调
                            LogUtil.i("出错了~");
                        }
                    });
                } else {
                    LogUtil.i("请在手机设置中打开存储权限");
                }
            }
        });
        alertDialog.dismiss();
    }

    /**
     * Returns saveBitmapToGallery's status text, not a path. The three-argument overload further
     * down returns a File instead.
     */
    public static String saveBitmap(Context context, Bitmap bmp) {
        return saveBitmapToGallery(context, bmp);
    }

    /**
     * The caller gets a status string to show the user. Unmounted storage, missing permission and
     * a write error each give their own text. Write errors come back as text rather than as
     * exceptions.
     */
    public static String saveBitmapToGallery(Context context, Bitmap bit) {
        //判断sd卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(!PermissionHelper.hasStoragePermission(context)){
              return "请在手机设置中开启应用的存储权限";
            }
            String saveDir = ImageStoreKt.getPicturesDirectory(context);
            File dirFile = new File(saveDir);
            try {
                if (!dirFile.exists()) {//检查图片存放的文件夹是否存在，不存在则创建
                    // The result of mkdirs is not checked. If the folder still does not exist,
                    // opening the FileOutputStream below fails and the catch returns the failure
                    // text.
                    dirFile.mkdirs();//创建文件夹
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The file is named by the current millisecond. Two saves in the same millisecond
            // resolve to the same file, and the second overwrites the first.
            String fileName = System.currentTimeMillis() + ".png";
            File file = new File(dirFile, fileName);//将要保存图片的路径
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 50 does not change the output. A null
                // bitmap, as produced by a download that does not decode, throws here and is
                // returned through the catch as failure text.
                bit.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                return "保存失败！" + e.getLocalizedMessage();
            }
            // Runs only after the stream is closed, so FileUtil is handed the complete file.
            FileUtil.saveImageToGallery(context, file);
            return "图片已保存到手机";
        } else {
            return "存储不可用";
        }
    }


    /**
     * Builds a bottom sheet that shows urlList in a grid and pre-selects currentUrl. currentUrl
     * must be non-null because equals is called on it. callback receives the chosen url when save
     * is tapped.
     */
    public static void showCardBackgroundDialog(Context context, String currentUrl, List<String> urlList,  SelectionListener callback) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_card_changebg, null);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel_card);
        MyGridView myGridView = (MyGridView) view.findViewById(R.id.collect_card_bg);

        TextView save = (TextView) view.findViewById(R.id.save_card);

        cancel.setOnClickListener(e -> {
            onCancelClick(alertDialog, e);
        });
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(context, "cardBg");
        List<BackgroundInfo> bgInfoList = new ArrayList<>();
        for (String url : urlList) {
            BackgroundInfo bgInfo = new BackgroundInfo();
            bgInfo.setUrl(url);
            // Worked example: for urlList [a, b, c] with currentUrl b, the flags are N, Y, N. If
            // urlList holds duplicates of currentUrl, each copy is marked Y.
            if (currentUrl.equals(url)) {
                bgInfo.setHasChoice("Y");
            } else {
                bgInfo.setHasChoice("N");
            }
            bgInfoList.add(bgInfo);
        }
        backgroundAdapter.setData(bgInfoList);
        myGridView.setAdapter(backgroundAdapter);
        // Save reads the flags back from the adapter, so it reports what the user last tapped
        // rather than currentUrl.
        save.setOnClickListener(e -> {
            confirmBackgroundChoice(backgroundAdapter, callback, alertDialog, e);
        });

        // Each tap moves the single Y flag to the tapped position.
        myGridView.setOnItemClickListener((parent, txt, position, id) -> {
            onBackgroundItemSelected(backgroundAdapter, parent, txt, position, id);
        });

        // The content view and window attributes are applied after show(). Outside taps dismiss
        // the sheet without calling callback.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setContentView(view);

        // Setting a null background leaves only the inflated layout visible. Width MATCH_PARENT
        // together with BOTTOM gravity docks the sheet full-width at the screen's bottom edge.
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            alertDialog.getWindow().setAttributes(lp);
        }

    }

    /**
     * Returns the dialog unshown; the caller must call show(). Back and outside taps are disabled,
     * so the caller's onClickListener has to dismiss it. That listener receives clicks from both
     * buttons and must tell them apart by the clicked view.
     */
    public static Dialog createPrivacyDialog(Context context, View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_private_tip, null);

        TextView privateTip = view.findViewById(com.dalronia.saleshelper.R.id.contentText);
        TextView notAgreeBtn = view.findViewById(R.id.not_agree_btn);
        TextView agreeBtn = view.findViewById(R.id.agree_btn);

        SpannableString spannableString = new SpannableString(privateTip.getText().toString());
        String str = privateTip.getText().toString();

        // Both phrases must appear in the layout's text. indexOf returns -1 for a missing phrase,
        // and setSpan rejects a negative start. Each phrase is 6 characters, so 5 + 1 spans it
        // from the opening to the closing bracket: a phrase found at index 10 is covered by 10 to
        // 16.
        int serviceFrom = str.indexOf("《用户协议》");
        int ageFrom = str.indexOf("《隐私政策》");

        //监听可点击的字span
        ClickableColorSpan clickSpan1 = new ClickableColorSpan(v -> openUserAgreement(context, v), "#5B52B5", false);
        spannableString.setSpan(clickSpan1, serviceFrom, serviceFrom + 5 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableColorSpan clickSpan2 = new ClickableColorSpan(v -> openPrivacyPolicy(context, v), "#5B52B5", false);
        spannableString.setSpan(clickSpan2, ageFrom, ageFrom + 5 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        View.OnClickListener umengListener = v -> openUmengPolicy(context, v);

        View.OnClickListener getuiListener = v -> openGetuiPolicy(context, v);

        View.OnClickListener x5Listener = v -> openX5Policy(context, v);


        privateTip.setText(spannableString);
        // LinkMovementMethod routes touches on the TextView to the ClickableSpans; without it the
        // phrases do not respond to taps.
        privateTip.setMovementMethod(LinkMovementMethod.getInstance());

        notAgreeBtn.setOnClickListener(onClickListener);
        agreeBtn.setOnClickListener(onClickListener);

        // Uses the mimaDialog style, then is docked at the bottom at full width with the
        // background dimmed.
        Dialog dialog = new Dialog(context, R.style.mimaDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Shows a centred menu whose save button runs the permission and download path, and whose
     * share button opens BottomDialog. Both buttons dismiss the menu.
     */
    public static void showSaveDialog(Context context, String url, boolean goShare) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.center_dialog, null);
        TextView weixin = (TextView) view.findViewById(R.id.save_to_gallery);
        View fengexian = view.findViewById(R.id.fengexian);
        TextView qqweixin = (TextView) view.findViewById(R.id.share_qq_or_wx);

        weixin.setClickable(true);
        qqweixin.setClickable(true);

        // goShare relabels the save button to "下载" and reveals the divider and the share button.
        // When goShare is false, the layout's own setup for those views applies.
        if (goShare) {
            weixin.setText("下载");
            fengexian.setVisibility(View.VISIBLE);
            qqweixin.setVisibility(View.VISIBLE);
        }
        weixin.setOnClickListener(e -> {
            saveImageWithPermission(context, url, alertDialog, e);
        });
        qqweixin.setOnClickListener(e -> {
            onShareClick(alertDialog, context, url, e);
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(view);

        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            window.setGravity(Gravity.CENTER);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Width is set to the display's full pixel width, read from DisplayMetrics.
            WindowManager windowManager = window.getWindowManager();

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = metrics.widthPixels;
            lp.gravity = Gravity.CENTER;
            alertDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Shows the picture at url on a full-screen dimmed overlay. Long-pressing the picture reveals
     * an action row. Tapping the backdrop or the close icon dismisses the overlay.
     */
    public static void showWeChatQrDialog(Context context, String url) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.center_wxqr_dialog, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativelayout);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.wxqr_layout);
        ImageView image = (ImageView) view.findViewById(R.id.wx_qr);
        ImageView close = (ImageView) view.findViewById(R.id.wx_qr_quxiao);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lineyout);
        TextView saveGallery = (BorderTextView) view.findViewById(R.id.save_gallery);
        TextView sendQrWx = (BorderTextView) view.findViewById(R.id.send_wxqr);
        TextView qrQuxiao = (BorderTextView) view.findViewById(R.id.cancel);
        // Makes the backdrop clickable so that a tap on it reaches the dismiss listener set below.
        relativeLayout.setClickable(true);


        // Fixes the card at 200 by 260 dp. The close icon's 240 dp top margin places it against
        // the card's lower part.
        RelativeLayout.LayoutParams layparam = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layparam.width = DensityUtil.dp2px(context, 200f);
        layparam.height = DensityUtil.dp2px(context, 260f);

        RelativeLayout.LayoutParams closeparam = (RelativeLayout.LayoutParams) close.getLayoutParams();
        closeparam.topMargin = DensityUtil.dp2px(context, 240f);


        relativeLayout.setOnClickListener(e -> {
            onOuterClick(alertDialog, e);
        });
        close.setOnClickListener(e -> {
            onCloseClick(alertDialog, e);
        });

        qrQuxiao.setOnClickListener(e -> {
            hideLayout(linearLayout, e);
        });
        // Returns false, so the long press is not marked as consumed.
        image.setOnLongClickListener(e -> {
            return showLayoutOnLongPress(linearLayout, e);
        });

        // Saving goes through downloadCardImage, which also dismisses the overlay.
        saveGallery.setOnClickListener(e -> {
            downloadCardImage(context, url, alertDialog, e);
        });
        sendQrWx.setOnClickListener(e -> {
            onSendWxClick(alertDialog, context, url, e);
        });
        // The picture is requested at 140 by 140 dp, with R.color.background passed as the second
        // argument.
        ImageLoader.loadImage(
                url,
                R.color.background, DensityUtil.dp2px(context, 140f), DensityUtil.dp2px(context, 140f), image);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(view);

        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            window.setGravity(Gravity.CENTER);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            alertDialog.getWindow().setAttributes(lp);
        }
    }



    /**
     * Downloads url with OkHttp on a background thread and saves it through saveBitmap. listener
     * is called on the main thread. A non-2xx response calls onFailure with the HTTP reason
     * phrase. onSuccess receives saveBitmap's status text, which can itself be a failure message.
     * A transport error calls onFailure with its message (with no listener it shows the
     * save-failed text). A missing body or an exception while saving only logs and never reaches
     * listener.
     */
    public static void downloadImage(Context context, String url, DownloadListener listener){
        // A new client is built on each call, with 2000 ms connect, read and write timeouts, so a
        // stalled server ends in onFailure within seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2000, TimeUnit.MILLISECONDS)
                .readTimeout(2000, TimeUnit.MILLISECONDS)
                .writeTimeout(2000, TimeUnit.MILLISECONDS)
                .build();
        // 创建请求对象
        Request request = new Request.Builder().url(url).build();
        // 发起异步请求并注册回调函数
        client.newCall(request).enqueue(new Callback() {


            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // OkHttp calls back on a worker thread, so the result is posted to the main looper
                // before listener or the log fallback runs.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (null != listener) {
                        listener.onFailure(e.getLocalizedMessage());
                    } else {
                        showSaveFailedToast();
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        if (null != body) {
                            // Decoding and the disk write run on OkHttp's worker thread, keeping
                            // them off the main thread. Bytes that do not decode give a null
                            // Bitmap, which saveBitmap turns into failure text passed to
                            // onSuccess.
                            Bitmap b = BitmapFactory.decodeStream(body.byteStream(), null, null);
                            String saveStatu = saveBitmap(context, b);
                            new Handler(Looper.getMainLooper()).post(() -> notifySuccess(listener, saveStatu));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> notifyFailure(listener, response));
                }

            }

            // Used only when onFailure has no listener; it just logs.
            public static void showSaveFailedToast() {
                LogUtil.i("保存失败");
            }
            // A null listener is allowed; the status text is then dropped.
            public static void notifySuccess(DownloadListener listener, String saveStatu) {
                if (null != listener) {
                    listener.onSuccess(saveStatu);
                }
            }

            // Passes the HTTP reason phrase; a null listener is allowed.
            public static void notifyFailure(DownloadListener listener, Response response) {
                if (null != listener) {
                    listener.onFailure(response.message());
                }
            }
        });
    }

    /**
     * Sends the first url flagged "Y", or an empty string when none is flagged, then dismisses the
     * dialog. A null or empty adapter list does neither, so the dialog stays open.
     */
    public static void confirmBackgroundChoice(BackgroundAdapter backgroundAdapter, SelectionListener callback, AlertDialog alertDialog, View e) {
        List<BackgroundInfo> bgInfoList = backgroundAdapter.getData();
        if (null != bgInfoList && bgInfoList.size() > 0) {
            String url = "";
            for (BackgroundInfo info : bgInfoList) {
                if ("Y".equals(info.getHasChoice())) {
                    url = info.getUrl();
                    break;
                }
            }
            callback.onSelected(url);
            alertDialog.dismiss();
        }
    }

    /**
     * Rewrites every flag so that only the tapped position is "Y". For example, tapping position 2
     * of three items gives N, N, Y. The same list is then handed back to the adapter through
     * setData.
     */
    public static void onBackgroundItemSelected(BackgroundAdapter backgroundAdapter, AdapterView<?> parent, View txt, int position, long id) {
        List<BackgroundInfo> bgInfoList = backgroundAdapter.getData();
        if (null != bgInfoList && bgInfoList.size() > 0) {
            for (int i = 0; i < bgInfoList.size(); i++) {
                if (position == i) {
                    bgInfoList.get(i).setHasChoice("Y");
                } else {
                    bgInfoList.get(i).setHasChoice("N");
                }
            }
            backgroundAdapter.setData(bgInfoList);
        }
    }

    /**
     * Builds the address from ConfigUrl.getBaseUrl plus a fixed path and opens it in
     * BBWebActivity. The extras are url, title "h5page" and needLogin false.
     */
    public static void openUserAgreement(Context context, View v) {
        String url = ConfigUrl.getBaseUrl() + "/agreement/agreement.html";
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "h5page");
        intent.putExtra("needLogin", false);
        context.startActivity(intent);
    }

    /**
     * Same as openUserAgreement with a different fixed path.
     */
    public static void openPrivacyPolicy(Context context, View v) {
        String url = ConfigUrl.getBaseUrl() + "/agreement/privacypolicy.html";
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "h5page");
        intent.putExtra("needLogin", false);
        context.startActivity(intent);
    }

    /**
     * Opens a fixed external address in BBWebActivity with the same extras as openUserAgreement.
     */
    public static void openUmengPolicy(Context context, View v) {
        String url = "https://www.umeng.com/page/policy";
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "h5page");
        intent.putExtra("needLogin", false);
        context.startActivity(intent);
    }

    /**
     * Opens a fixed external address in BBWebActivity with the same extras as openUserAgreement.
     */
    public static void openGetuiPolicy(Context context, View v) {
        String url = "https://docs.getui.com/privacy";
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "h5page");
        intent.putExtra("needLogin", false);
        context.startActivity(intent);
    }

    /**
     * Opens a fixed external address in BBWebActivity with the same extras as openUserAgreement.
     */
    public static void openX5Policy(Context context, View v) {
        String url = "https://x5.tencent.com/docs/privacy.html";
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "h5page");
        intent.putExtra("needLogin", false);
        context.startActivity(intent);
    }

    public static void onOuterClick(AlertDialog alertDialog, View e) {
        alertDialog.dismiss();
    }

    public static void onCloseClick(AlertDialog alertDialog, View e) {
        alertDialog.dismiss();
    }

    public static void hideLayout(LinearLayout linearLayout, View e) {
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Returns false, so the long press is left unconsumed.
     */
    public static boolean showLayoutOnLongPress(LinearLayout linearLayout, View e) {
        linearLayout.setVisibility(View.VISIBLE);
        return false;
    }

    public static void onCancelClick(AlertDialog alertDialog, View e) {
        alertDialog.dismiss();
    }


    /**
     * url is empty when save is tapped and no item is flagged.
     */
    public interface SelectionListener {
        void onSelected(String url);
    }

    /**
     * downloadImage invokes these on the main thread. The message passed to onSuccess is
     * saveBitmap's status text.
     */
    public interface DownloadListener {
        void onSuccess(String message);
        void onFailure(String error);
    }

    /* Names the screens use for the helpers above. */

    public interface OnBgSelectListener extends SelectionListener {
    }

    /** A download listener whose failure may also be taken as onError. */
    public interface ResultListener extends DownloadListener {
        /**
         * Routes failures to onError, so implementers can override onError instead.
         */
        @Override
        default void onFailure(String error) {
            onError(error);
        }

        /**
         * No-op by default, so a listener that overrides only onSuccess ignores failures.
         */
        default void onError(String error) {
        }
    }

    /** Shows the picture at url with its save button. */
    public static void save(Context context, String url) {
        showSaveDialog(context, url, false);
    }

    /**
     * Unlike the two-argument overload, this returns the File that ImageUtils.saveBitmapToFile
     * produces, not status text.
     */
    public static File saveBitmap(Context context, Bitmap bmp, String fileName) {
        return ImageUtils.saveBitmapToFile(context, bmp, fileName);
    }

    /**
     * Downloads straight away without a dialog or a permission request. Failures reach
     * listener.onError.
     */
    public static void save(Context context, String url, ResultListener listener) {
        downloadImage(context, url, listener);
    }

    public static void saveImage(Context context, String url, ResultListener listener) {
        downloadImage(context, url, listener);
    }

    /**
     * Same as showSaveDialog.
     */
    public static void saveImage(Context context, String url, boolean goShare) {
        showSaveDialog(context, url, goShare);
    }

    /**
     * Same as showSaveDialog.
     */
    public static void saveLongPressImage(Context context, String url, boolean goShare) {
        showSaveDialog(context, url, goShare);
    }

    public static File saveImage(Context context, Bitmap bmp, String fileName) {
        return ImageUtils.saveBitmapToFile(context, bmp, fileName);
    }

    /**
     * Returns whatever ImageUtils.saveBitmapToPath reports as a boolean.
     */
    public static boolean saveBitmap(Context context, Bitmap bmp, String fileName, String cachePath, boolean isGallerySave) {
        return ImageUtils.saveBitmapToPath(context, bmp, fileName, cachePath, isGallerySave);
    }

    public static void showBgSelectDialog(Context context, String currentUrl, List<String> urlList, SelectionListener callback) {
        showCardBackgroundDialog(context, currentUrl, urlList, callback);
    }

    public static Dialog createPolicyDialog(Context context, View.OnClickListener onClickListener) {
        return createPrivacyDialog(context, onClickListener);
    }

    public static void showQrCodeDialog(Context context, String url) {
        showWeChatQrDialog(context, url);
    }

    /** The share picture with the QR code of text drawn in (see ImageUtils.drawQrCodeOnBitmap). */
    public static Bitmap addQrCode(Context context, Bitmap bmp, String text) {
        return ImageUtils.drawQrCodeOnBitmap(context, bmp, text);
    }

    /**
     * Makes the same ImageUtils.drawQrCodeOnBitmap call as addQrCode.
     */
    public static Bitmap addWatermark(Context context, Bitmap bmp, String text) {
        return ImageUtils.drawQrCodeOnBitmap(context, bmp, text);
    }

    /**
     * Makes the same ImageUtils.drawQrCodeOnBitmap call as addQrCode.
     */
    public static Bitmap processBitmap(Context context, Bitmap bmp, String text) {
        return ImageUtils.drawQrCodeOnBitmap(context, bmp, text);
    }

    public static Bitmap captureView(View view) {
        // A view built off screen (the shared material's card) is measured first: the screen's
        // width and the height its layout params give.
        if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
            // Worked example: params height 600 measures the view at exactly 600 pixels. Heights
            // of zero or below, such as MATCH_PARENT, WRAP_CONTENT or missing params, measure
            // unconstrained so the view takes its content height.
            int height = view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return ImageUtils.drawViewToBitmap(view);
    }
}
