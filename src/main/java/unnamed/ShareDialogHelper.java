/*
 * Builds a bottom share dialog and sends one of three kinds of content (a web link, an image or a
 * video) to the platform the user picks, through Umeng's ShareAction. setSingleInfo,
 * setSingleImage or setSingleVideo must run before show and onClick, because the shareType they
 * set decides both what the dialog shows and how shareToPlatform builds the media. For image
 * shares, the dialog also shows a contact card read from the MMKV store "GetDevice" and lets the
 * user upload or remove a QR code. When a QR URL is stored, sharing renders a composite card
 * bitmap, caches it as a file and shares that card instead of the raw image. Every share attempt
 * posts a forward event and a signed report tied to momentsId.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.dalronia.carrytreasure.activity.version5.FriendAssistantActivity;
import com.dalronia.carrytreasure.view.BorderTextView;
import com.dalronia.saleshelper.R;
import com.tencent.mmkv.MMKV;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogHelper implements View.OnClickListener {
    public Context context;
    /**
     * Each show call creates a new dialog here. The cancel button, shareToPlatform and the
     * outside-area tap close it.
     */
    public Dialog shareDialog;

    // 分享视频的信息
    public UMVideo video;
    // 分享信息
    public String title;
    public String url;
    public String description;
    /**
     * Set asynchronously by setSingleInfo's download callback, or synchronously by prepareAndShare
     * and shareWithGeneratedImage. shareToPlatform reads whatever value it holds when it runs.
     */
    public UMImage shareImage;
    // 分享类型
    public String shareType;
    //分享图片路径
    public String imageUrl;

    //朋友助手id
    public String momentsId = "";

    /**
     * friendLayout is the upload prompt shown when no QR URL is stored, and friendDoneLayout shows
     * the stored QR code. show, the upload callback and removeQrCode each make one of them visible
     * and the other gone.
     */
    public ConstraintLayout friendLayout;
    public ConstraintLayout friendDoneLayout;
    /**
     * These dialog views are kept so shareWithGeneratedImage can copy their loaded drawables into
     * the off-screen share card.
     */
    public ImageView coverView;
    public ImageView qrCodeView;
    public ImageView headView;
    /**
     * Height cl_no_qr asks for with unspecified measure specs, updated on each global layout pass.
     */
    public int layoutHeight;
    /**
     * True while cl_no_qr is shown and the arrow points down. toggleExpand flips it, and
     * removeQrCode and collapseSection force it to true.
     */
    public boolean arrowExpanded = false;
    /**
     * Pixel size of the cover, computed in show's download callback. shareWithGeneratedImage sizes
     * its card from these values, so they stay 0 until that callback has run.
     */
    public int imageHeight = 0;
    public int imageWidth = 0;


    /**
     * The context must be an Activity for sharing, and a FragmentActivity for QR upload, because
     * those paths cast it.
     */
    public ShareDialogHelper(Context context) {
        this.context = context;
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("");
        progressDialog.setMessage("转发中...");
    }

    private void measureLayoutHeight(ConstraintLayout v) {
        v.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        layoutHeight = v.getMeasuredHeight();
    }

    /**
     * Flips arrowExpanded and swaps which of cl_no_qr and cl_normal is visible. The arrow points
     * down while cl_no_qr shows.
     */
    private void toggleExpand(ImageView iv_narrow, ConstraintLayout cl_no_qr, ConstraintLayout cl_normal, View v) {
        arrowExpanded = !arrowExpanded;
        if(arrowExpanded) {
            iv_narrow.setImageResource(R.mipmap.navi_arrow_down);
            cl_no_qr.setVisibility(View.VISIBLE);
            cl_normal.setVisibility(View.GONE);
        } else {
            iv_narrow.setImageResource(R.mipmap.navi_arrow_up);
            cl_no_qr.setVisibility(View.GONE);
            cl_normal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the stored qrurl, so later prepareAndShare calls share the plain image. It then
     * resets the dialog to the upload prompt with cl_no_qr open.
     */
    private void removeQrCode(ConstraintLayout cl_normal, ConstraintLayout cl_no_qr, MMKV mmkv, ImageView iv_narrow, View v) {
        ToastUtils.show("移除成功，将不再展示个人联系方式");
        friendLayout.setVisibility(View.VISIBLE);
        friendDoneLayout.setVisibility(View.GONE);
        cl_normal.setVisibility(View.GONE);
        cl_no_qr.setVisibility(View.VISIBLE);
        mmkv.remove("qrurl");
        arrowExpanded = true;
        iv_narrow.setImageResource(R.mipmap.navi_arrow_down);
    }

    /**
     * Forces the expanded state whatever arrowExpanded was. show schedules it once, 200 ms after
     * the first-ever open without a QR code.
     */
    private void collapseSection(ImageView iv_narrow, ConstraintLayout cl_normal, ConstraintLayout cl_no_qr) {
        arrowExpanded = true;
        iv_narrow.setImageResource(R.mipmap.navi_arrow_down);
        cl_normal.setVisibility(View.GONE);
        cl_no_qr.setVisibility(View.VISIBLE);
    }

    /**
     * 动画：从当前变成下一个
     */
    public final void slideOut(final View outView, final View inView, int translationY) {
        // inView becomes visible at once while outView slides down by translationY pixels over 300
        // ms, so both views show during the slide until outView is hidden at the end.
        outView.clearAnimation();
        inView.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(outView, View.TRANSLATION_Y, 0, translationY);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                outView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }


    /**
     * 动画从下一个变到当前
     */
    public final void slideIn(final View inView, final View outView, int translationY) {
        // inView is shown and outView hidden before the animation starts, so only inView moves,
        // from translationY back to 0 over 300 ms.
        inView.clearAnimation();
        inView.setVisibility(View.VISIBLE);
        outView.setVisibility(View.GONE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(inView, View.TRANSLATION_Y, translationY, 0);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    /**
     * 单个信息类型的分享
     */
    public void setSingleInfo(final String title, final String desc, String url, final String imageUrl) {
        // Relative image paths get ApiConfig.getBaseUrl() prepended; for example "/img/a.png"
        // becomes the base URL followed by "/img/a.png". Anything starting with "http", including
        // https, is kept as is.
        shareType = "singleInfo";
        if (!StringUtils.isEmptyOrNull(imageUrl)) {

            final String finalUrl;
            String imageUrl2 = imageUrl;

            if (!imageUrl.startsWith("http")) {
                imageUrl2 = ApiConfig.getBaseUrl() + imageUrl;
            }
            finalUrl = imageUrl2;
            // The download is asynchronous. A decoded bitmap is passed through BitmapEffects.scale
            // with 250, and a null bitmap or a failure falls back to sharing the image by its URL.
            ServerApi.downloadBitmap(context, imageUrl2, new BitmapCallback() {

                @Override
                public void onSuccess(@Nullable Bitmap result) {
                    if (result != null) {
                        Bitmap bm = BitmapEffects.scale(result,250);
                        shareImage = new UMImage(context, bm);
                    } else {
                        shareImage = new UMImage(context, finalUrl);
                    }
                }

                @Override
                public void onFailure(@Nullable String exception) {
                    shareImage = new UMImage(context, finalUrl);
                }
            });
        } else {
            // With no image URL, the app's own mipmap icon becomes the thumbnail.
            shareImage = new UMImage(context, R.mipmap.ssbd_icon);
        }
        this.title = title;
        this.description = desc;
        // An empty or null link is stored unchanged. Otherwise the same base-URL prefix rule as
        // for the image applies.
        if (StringUtils.isEmptyOrNull(url)) {
            this.url = url;
        } else {
            if (url.startsWith("http")) {
                this.url = url;
            } else {
                this.url = ApiConfig.getBaseUrl() + url;
            }
        }

    }

    /**
     * 图像分享
     */
    public void setSingleImage(String imageName, String title) {
        // Only records the image path; the title argument is not stored. show fetches the image
        // for preview, and prepareAndShare turns it into a UMImage.
        shareType = "singleImage";
        this.imageUrl = imageName;
    }

    /**
     * 设置单个视频分享
     */
    public void setSingleVideo(String videoUrl, String title) {
        // Builds the UMVideo now, with a fixed thumbnail URL and a fixed description, so
        // shareToPlatform can send it without loading anything else.
        shareType = "singleVideo";
        video = new UMVideo(videoUrl);
        video.setTitle(title);// 视频的标题
        video.setThumb(new UMImage(context, "https://images.cdn.example/friendAssistant/1546941966/5kZMChky3M.png"));// 视频的缩略图
        video.setDescription("描述");// 视频的描述
    }

    public void show() {
        // Each call inflates a new view and a new Dialog, overwriting shareDialog and the view
        // fields that other methods read.
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog_weixin, null);
        shareDialog = new Dialog(context, R.style.Dialog);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setContentView(view);
        Window window = shareDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Filling both directions with bottom gravity makes the dialog cover the screen.
            // share_outside_view catches taps around the panel and dismisses the dialog.
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.FILL_PARENT;
            window.setAttributes(lp);
        }

        view.findViewById(R.id.share_outside_view).setOnClickListener(v -> dismissDialog(v));
        TextView btn_cacel = view.findViewById(R.id.btn_cacel);
        LinearLayout weixin_layout = view.findViewById(R.id.btn_weixin);
        LinearLayout circle_layout = view.findViewById(R.id.btn_circle);
        LinearLayout btn_qq = view.findViewById(R.id.btn_qq);
        // The QQ button is forced visible whatever the layout sets.
        btn_qq.setVisibility(View.VISIBLE);
        friendLayout = view.findViewById(R.id.cl_friend);
        ConstraintLayout cl_normal = view.findViewById(R.id.cl_normal);
        ConstraintLayout cl_no_qr = view.findViewById(R.id.cl_no_qr);
        ImageView iv_user = view.findViewById(R.id.iv_user);
        TextView tv_user = view.findViewById(R.id.tv_user);
        TextView tv_number = view.findViewById(R.id.tv_number);
        BorderTextView tv_upload = view.findViewById(R.id.tv_upload);
        ImageView iv_narrow = view.findViewById(R.id.iv_narrow);
        friendDoneLayout = view.findViewById(R.id.cl_friend_done);
        coverView = view.findViewById(R.id.iv_cover_friend);
        NestedScrollView streamScroll = view.findViewById(R.id.cover_scroll);
        headView = view.findViewById(R.id.iv_head);
        TextView tv_mobile_name = view.findViewById(R.id.tv_mobile);
        TextView tv_caller_phone = view.findViewById(R.id.tv_mobiles);
        qrCodeView = view.findViewById(R.id.iv_wxqr);
        BorderTextView tv_delete = view.findViewById(R.id.tv_delete);
        BorderTextView tv_modify = view.findViewById(R.id.tv_modify);

        // The contact card, QR controls and cover preview are set up only for image shares. Other
        // types show just the platform buttons.
        if ("singleImage".equals(shareType)) {
            MMKV mmkv = MmkvHelper.getMmkv("GetDevice");
            if (mmkv != null) {
                // firstOpen defaults to true. On the first open with no QR code, cl_normal shows
                // briefly, then the delayed collapseSection opens cl_no_qr. The flag is written
                // false first, so this happens only once.
                boolean isFirstOpen = mmkv.decodeBool("firstOpen",true);
                String qrurl = mmkv.decodeString("qrurl", "");
                String headurl = mmkv.decodeString("headurl", "");
                String username = mmkv.decodeString("username", "");
                String useraccount = mmkv.decodeString("usernumber", "");
                ImageLoader.loadImage(headurl, R.drawable.user_card_head, DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50), iv_user);
                tv_user.setText(username);
                tv_number.setText(useraccount);
                ImageLoader.loadImage(headurl, R.drawable.user_card_head, DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50), headView);
                tv_mobile_name.setText(username);
                tv_caller_phone.setText(useraccount);

                // Re-measures on every layout pass, because cl_no_qr has no real size until it has
                // been laid out.
                cl_no_qr.getViewTreeObserver().addOnGlobalLayoutListener(() -> measureLayoutHeight(cl_no_qr));

                iv_narrow.setOnClickListener(v -> toggleExpand(iv_narrow, cl_no_qr, cl_normal, v));
                tv_upload.setOnClickListener(this::onUploadClick);
                tv_delete.setOnClickListener(v -> removeQrCode(cl_normal, cl_no_qr, mmkv, iv_narrow, v));
                // Modify reuses the upload flow by clicking tv_upload.
                tv_modify.setOnClickListener(v -> clickButton(tv_upload, v));

                // An empty stored qrurl means there is no contact QR, so the upload prompt shows.
                // Otherwise the stored QR is loaded as a rounded 55 dp image.
                if (StringUtils.isEmptyOrNull(qrurl)) {
                    //显示收起
                    friendLayout.setVisibility(View.VISIBLE);
                    friendDoneLayout.setVisibility(View.GONE);

                    cl_normal.setVisibility(View.VISIBLE);
                    cl_no_qr.setVisibility(View.GONE);

                    if (isFirstOpen){
                        mmkv.encode("firstOpen",false);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> collapseSection(iv_narrow, cl_normal, cl_no_qr), 200);
                    }

                } else {
                    //显示二维码
                    friendLayout.setVisibility(View.GONE);
                    friendDoneLayout.setVisibility(View.VISIBLE);
                    ImageLoader.loadRoundedImage(qrurl, R.drawable.team_image_default, DensityUtil.dp2px(context, 4), DensityUtil.dp2px(context, 55), DensityUtil.dp2px(context, 55), qrCodeView);

                }
            }
            // imageUrl is passed exactly as given to setSingleImage, with no base-URL prefix.
            ServerApi.downloadBitmap(context, imageUrl, new BitmapCallback() {
                @Override
                public void onSuccess(@Nullable Bitmap result) {
                    if (result == null) {
                        return;
                    }
                    int imgHeight = result.getHeight();
                    int imgWidth = result.getWidth();

                    // 宽度为屏幕宽度减去边距
                    imageWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 66);

                    int expectedHeight = (int) (imageWidth * 1.129);

                    RelativeLayout.LayoutParams streamParams = (RelativeLayout.LayoutParams) streamScroll.getLayoutParams();
                    streamParams.width = imageWidth;
                    // The float division keeps the bitmap's aspect ratio. A 1000×2000 image gives
                    // 882 × 2.0 = 1764, so the scroll box is capped at 995 while the cover inside
                    // stays 1764 high and scrolls.
                    imageHeight = (int) (imageWidth * ((float) imgHeight / imgWidth));
                    streamParams.height = imageHeight <= expectedHeight ? imageHeight : expectedHeight;

                    // 设置封面宽高
                    FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
                    coverParams.width = imageWidth;
                    coverParams.height = imageHeight;


                    // 加载图片
                    coverView.setImageBitmap(BitmapUtils.resizeBitmap(result, imageWidth, imageHeight));

                    // Posted so the scroll runs after the new sizes are laid out, leaving the
                    // bottom of the cover in view.
                    streamScroll.post(() -> streamScroll.fullScroll(NestedScrollView.FOCUS_DOWN));


                }

                @Override
                public void onFailure(@Nullable String exception) {

                }
            });
        }


        // The cancel and three platform buttons all go through onClick.
        btn_cacel.setOnClickListener(this);
        weixin_layout.setOnClickListener(this);
        circle_layout.setOnClickListener(this);
        btn_qq.setOnClickListener(this);
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        shareDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped before any install check.
        if (ClickUtils.isFastDoubleClick())
            return;
        // Codes 1, 2 and 3 map to WEIXIN, WEIXIN_CIRCLE and QQ in shareToPlatform. Image shares
        // first ask for storage permission, because prepareAndShare may read and write image
        // files; other types share at once.
        switch (v.getId()) {
            case R.id.btn_weixin:
                if (WeChatUtils.isWeixinInstalled(context)) {
                    if ("singleImage".equals(shareType)) {
                        PermissionHelper.requestStorage(context, this::shareToWeixin);
                    } else {
                        shareToPlatform(1);
                    }
                } else {
                    ToastUtils.show("未安装微信");
                }
                break;
            case R.id.btn_circle:
                if (WeChatUtils.isWeixinInstalled(context)) {
                    if ("singleImage".equals(shareType)) {
                        PermissionHelper.requestStorage(context,
                                this::shareToWeixinCircle);

                    } else {
                        // 微信的朋友圈
                        shareToPlatform(2);
                    }
                } else {
                    ToastUtils.show("未安装微信");
                }
                break;
            case R.id.btn_qq:
                if (WeChatUtils.isQQInstalled(context)) {
                    if ("singleImage".equals(shareType)) {
                        PermissionHelper.requestStorage(context, this::shareToQQ);
                    } else {
                        shareToPlatform(3);
                    }

                } else {
                    ToastUtils.show("未安装QQ");
                }
                break;
            case R.id.btn_cacel:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.cancel();
                }
                break;
        }
    }

    /**
     * If permission is granted, prepareAndShare runs with this platform code. If it is denied, a
     * toast shows and nothing is shared or reported. The next two methods follow the same pattern.
     */
    private void shareToWeixin(boolean hasPermission) {
        if (hasPermission) {
            prepareAndShare(1);
        } else {
            ToastUtils.show("请允许存储权限");
        }
    }

    private void shareToWeixinCircle(boolean hasPermission) {
        if (hasPermission) {
            prepareAndShare(2);
        } else {
            ToastUtils.show("请允许存储权限");
        }
    }

    private void shareToQQ(boolean hasPermission) {
        if (hasPermission) {
            prepareAndShare(3);
        } else {
            ToastUtils.show("请允许存储权限");
        }
    }

    /**
     * 上报一次转发数据
     */
    public final void reportForward() {
        // Posts a RefreshEvent2 tagged "friendForward" that carries momentsId, then sends userid
        // and momentsid to the server command "tool-05" and ignores the response. shareToPlatform
        // calls it before every share, even if the user later cancels in the target app.
        RefreshEvent2 refreshEvent = new RefreshEvent2(true, "friendForward");
        refreshEvent.setValue(momentsId);
        EventBus.getDefault().post(refreshEvent);
        JSONObject object = new JSONObject();
        String token = AppCacheStore.getUserId();
        try {
            object.put("userid", token);
            object.put("momentsid", momentsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("tool-05", context, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String exception) {

            }
        });
    }

    /**
     * 有图片的类型分享,处理加水印
     */
    public final void shareWithGeneratedImage(final int platform) {
        // An empty string stands for no QR when the store is unavailable, and it is still mixed
        // into the cache name.
        MMKV mmkv = MmkvHelper.getMmkv("GetDevice");
        String qr = "";
        if (mmkv != null) {
            qr = mmkv.decodeString("qrurl", "");// 获取联系方式
        }
        // 2.1 根据图片在本地进行缓存查询
        String tempImageName = StringUtils.buildFileName(imageUrl, "image");
        // The file name joins the buildQrUrlHash value of user id plus imageUrl and the QR URL
        // with a name derived from imageUrl. Changing the user, the image or the QR code therefore
        // selects a different file.
        String finalImageUrl = StringUtils.buildQrUrlHash(AppCacheStore.getUserId() + imageUrl, qr) + tempImageName;
        File imageFile = new File(ImageStoreKt.getPicturesDirectory(context), finalImageUrl);
        // 2.2 当图片在本地已经缓存过就不重新生成分享图片
        if (imageFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(ImageStoreKt.getPicturesDirectory(context) + finalImageUrl);
                Bitmap result = BitmapFactory.decodeStream(fis);
                shareImage = new UMImage(context, result);
            } catch (Exception e) {
                shareImage = new UMImage(context, imageUrl);
            }
            shareToPlatform(platform);
            return;
        }
        // 2.3 如果不缓存就需要生成图片
        LoadingDialog loadingDialog = ViewUtils.showLoading(context, "图片生成中...");
        // The card is the cover height plus 70 dp for the contact strip; for example, imageHeight
        // 1764 and 70 dp = 210 px gives 1974.
        int viewHeight = imageHeight + DensityUtil.dp2px(context, 70);
        Bitmap bitmap;
        //获取分享用的view
        View viewInfo = LayoutInflater.from(context).inflate(R.layout.layout_share_friend, null);
        viewInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight));
        ImageView coverView = viewInfo.findViewById(R.id.iv_covers);
        ImageView headView = viewInfo.findViewById(R.id.iv_head);
        TextView tv_mobile = viewInfo.findViewById(R.id.tv_mobile);
        TextView tv_mobiles = viewInfo.findViewById(R.id.tv_mobiles);
        ImageView qrCodeView = viewInfo.findViewById(R.id.iv_wxqr);
        // Copies drawables already loaded in the dialog, so the card has nothing to download and
        // reflects whatever show had loaded by then.
        coverView.setImageDrawable(this.coverView.getDrawable());
        qrCodeView.setImageDrawable(this.qrCodeView.getDrawable());
        headView.setImageDrawable(this.headView.getDrawable());
        if (mmkv != null) {
            mmkv.decodeString("headurl", "");// 获取头像地址
            String username = mmkv.decodeString("username", "");// 获取修改名称
            tv_mobile.setText(username);
            String useraccount = mmkv.decodeString("usernumber", "");// 获取修改后的号码
            tv_mobiles.setText(useraccount);
        }
        // The cover keeps the full imageHeight rather than the scroll cap, so the card holds the
        // whole picture.
        coverView.setLayoutParams(new ConstraintLayout.LayoutParams(imageWidth, imageHeight));

        // 把share位图转换成bitmap
        bitmap = ImageSaver.captureView(viewInfo);
        // 关闭加载框
        ViewUtils.dismissLoading(context, loadingDialog);
        // If capture returns null, only the loading dialog closes; nothing is saved, shared or
        // reported.
        if (bitmap != null) {
            //保存分享用的view
            ImageSaver.saveBitmap(context, bitmap, finalImageUrl);
            // 读取照片
            try {
                // Re-reads the saved file, so the shared bitmap is the same one later cache hits
                // will load.
                FileInputStream fis = new FileInputStream(ImageStoreKt.getPicturesDirectory(context) + finalImageUrl);
                Bitmap result = BitmapFactory.decodeStream(fis);
                shareImage = new UMImage(context, result);
            } catch (Exception e) {
                shareImage = new UMImage(context, imageUrl);
            }
            shareToPlatform(platform);
        }
    }

    /**
     * With no stored QR, the raw image URL is shared as is. With a QR, the composite card is built
     * or taken from the cache.
     */
    public final void prepareAndShare(int platform) {
        MMKV mmkv = MmkvHelper.getMmkv("GetDevice");
        String qr = "";
        if (mmkv != null) {
            qr = mmkv.decodeString("qrurl", "");// 获取联系方式
        }
        if (StringUtils.isEmptyOrNull(qr)) {
            shareImage = new UMImage(context, imageUrl);
            shareToPlatform(platform);
        } else {
            shareWithGeneratedImage(platform);
        }
    }

    /**
     * 分享到指定平台
     */
    public final void shareToPlatform(int type) {
        // 统计分享
        reportForward();
        // Codes other than 1 to 3 leave the platform null.
        SHARE_MEDIA sharePlatform = null;
        switch (type) {
            case 1:
                //分享到微信
                sharePlatform = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                //分享到朋友圈
                sharePlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 3:
                //分享到 qq
                sharePlatform = SHARE_MEDIA.QQ;
                break;
        }
        if ("singleImage".equals(shareType)) {
            // 分享图片
            shareImage.setThumb(shareImage);
            // The context is cast to Activity here, so any other context throws
            // ClassCastException.
            new ShareAction((Activity) context).setPlatform(sharePlatform).setCallback(shareListener)
                    .withMedia(shareImage).share();
        } else if ("singleInfo".equals(shareType)) {
            // 分享信息
            UMWeb web = new UMWeb(url);
            web.setTitle(title);// 标题
            web.setThumb(shareImage);// 缩略图
            if (!StringUtils.isEmptyOrNull(description)) {
                web.setDescription(description);// 描述
            }
            new ShareAction((Activity) context).setPlatform(sharePlatform).setCallback(shareListener).withMedia(web)
                    .share();
        } else if ("singleVideo".equals(shareType)) {
            // 分享视频
            new ShareAction((Activity) context).setPlatform(sharePlatform).setCallback(shareListener)
                    .withMedia(video)
                    .share();
        }
        // The dialog closes after the share is handed off, whichever content type matched.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancel();
        }
    }

    /**
     * Only logs each phase under the tag "share_friend"; no phase changes state.
     */
    public UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.debug("share_friend", "onStart");
            boolean isFriendAssistant = context instanceof FriendAssistantActivity;
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Logger.debug("share_friend", "onResult");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Logger.debug("share_friend", "onError");

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Logger.debug("share_friend", "onCancel");
        }

    };

    /**
     * Relies on show having assigned shareDialog before this listener could fire.
     */
    private void dismissDialog(View view) {
        shareDialog.dismiss();
    }

    private void pickQrImage(boolean permissionResult) {
        // Picks one image, crops it, uploads the cropped file and stores the resulting URL as the
        // contact QR.
        PictureSelectorHelper.selectImage((Activity) context, 1, false, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result != null && !result.isEmpty()) {
                    String qiniuHead = result.get(0).getRealPath().replaceAll("file://", "");
                    Uri uri;
                    File fileToCompress = new File(qiniuHead);
                    Intent intent;
                    String picPath;

                    // From Android N on, file URIs cannot be passed to other apps, so a
                    // FileProvider content URI is built; older versions use Uri.fromFile.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(
                                context,
                                "com.dalronia.saleshelper.FileProvider",
                                fileToCompress
                        );

                        picPath = QiniuUploader.createOutputPath(context, uri);
                        intent = QiniuUploader.createCropIntent(context, picPath, uri);
                    } else {
                        picPath = QiniuUploader.createOutputPath(context, Uri.fromFile(fileToCompress));
                        intent = QiniuUploader.createCropIntent(context, picPath, Uri.fromFile(fileToCompress));
                    }
                    ActivityLauncher.launchForResult((FragmentActivity) context, intent, activityResult -> {
                        // A cancelled or failed crop ends here, with nothing uploaded.
                        if (Activity.RESULT_OK != activityResult.getResultCode()) {
                            return;
                        }
                        LoadingDialog loadingDialog = ViewUtils.showLoading(context, "上传中");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        Date date = new Date(System.currentTimeMillis());
                        // The key sits under v2/wxqr/ in a yyyyMMdd folder for today, with a
                        // random UUID plus the current millis so names do not clash.
                        String fileName = "v2/wxqr/" + dateFormat.format(date) + "/" + UUID.randomUUID() + System.currentTimeMillis() + ".png";
                        QiniuUploader.upload(context, "4", false, 0, "image", picPath, fileName, 0, 0, new ResponseCallback() {
                            @Override
                            public void onSuccess(String result1) {
                                ViewUtils.dismissLoading(context, loadingDialog);
                                if (StringUtils.isEmptyOrNull(result1))
                                    return;
                                // On success, the returned URL becomes the stored qrurl. This
                                // changes the share cache key and switches the dialog to the QR
                                // view.
                                UploadResult uploadResult = JsonUtil.fromJson(result1, UploadResult.class);
                                if (uploadResult == null)
                                    return;
                                MMKV mmkv = MmkvHelper.getMmkv("GetDevice");
                                if (mmkv != null) {
                                    mmkv.encode("qrurl", uploadResult.getUrl());
                                }
                                ImageLoader.loadRoundedImage(uploadResult.getUrl(), R.drawable.team_image_default, DensityUtil.dp2px(context, 4), DensityUtil.dp2px(context, 55), DensityUtil.dp2px(context, 55), qrCodeView);
                                friendLayout.setVisibility(View.GONE);
                                friendDoneLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(String exception) {
                                // A failure closes the loading dialog and shows the error text.
                                ViewUtils.dismissLoading(context, loadingDialog);
                                ToastUtils.show(exception);
                            }
                        });
                    });
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    private void onUploadClick(View v) {

        PermissionHelper.requestStorage(context, this::pickQrImage);
    }

    /**
     * Sets the id that reportForward sends; it defaults to an empty string.
     */
    public void setMomentsId(String momentsId2) {
        momentsId = momentsId2;
    }

    /**
     * performClick runs tv_upload's own listener, onUploadClick, so modify and upload share one
     * flow.
     */
    public static void clickButton(BorderTextView tv_upload, View v) {
        tv_upload.performClick();
    }
}
