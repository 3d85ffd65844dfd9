/*
 * Builds and shows a bottom-sheet share dialog and sends web pages or bitmaps to SHARE_MEDIA
 * platforms through the Umeng ShareAction API. Callers first fill the share fields with
 * setShareData, setRewardInfo, setShareChannel and the other setters, many of which at the end
 * only forward to these. Then they call showShareDialog, which picks a layout from shareChannel
 * and orientation. Button taps come back through onClick, which maps each button to a channel
 * number and passes it to shareByMode. That method either shares the stored content at once or,
 * when shareMode is -3, first fetches title, text, image and URL from the server. Share events go
 * to shareListener, which lets the hosting screen log the share or runs the caller's
 * ShareCallback.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalronia.carrytreasure.activity.CardCenterActivity;
import com.dalronia.carrytreasure.activity.PointsActivity;
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.view.BorderTextView;
import com.dalronia.saleshelper.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all share state in public mutable fields that the setters, the dialog and the listener
 * read and write. The dialog field is replaced each time showShareDialog runs.
 */
public class ShareDialog implements View.OnClickListener {

    public Context context;
    public Activity activity;
    public ShareCallback callback;
    public String shareFrom = ""; // 分享来源
    /**
     * Passed to PointsActivity.postShare when shareMode is 0 and a share starts.
     */
    public String shareId;
    /**
     * Decides which screen the listener reports to. "card" requires context to be a
     * CardCenterActivity and "newsinfordetail" requires a NewInforDetailsActivity; any other value
     * reports nothing.
     */
    public String shareType = "";
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    /**
     * Thumbnail for every UMWeb share. Both setShareData and a successful fetchAndShare assign it,
     * falling back to a bundled mipmap icon.
     */
    public UMImage shareImage;
    /**
     * Null until showShareDialog first runs, which is why the share methods check it before
     * dismissing.
     */
    public Dialog dialog;
    /**
     * shareByMode reads this to choose its route, and onStart reads it to gate points logging. The
     * three-argument int constructor sets it; the default is 1.
     */
    public int shareMode = 1; // 0 积分分享，-2 上报分享记录，-3 从服务器获取分享内容
    public String userId = ""; // 请求分享内容用
    public String appKey = ""; // 请求分享内容用
    public String questionKey = ""; // 请求分享内容用
    /**
     * showShareDialog parses this with Float.valueOf when rewards are on, so it must hold a number
     * in that case.
     */
    public String earnAmount = ""; // 用于金额展示分享
    /**
     * Empty selects the default sheet. "zb" or "course", "weixin" and "shortvideo" each select
     * their own layouts; any other value leaves the view null, so no buttons get listeners.
     */
    public String shareChannel = ""; // 分享弹窗类型
    /**
     * onClick opens this invitation link for the course/live sheet, and the shortvideo sheet
     * displays it.
     */
    public String shareLink = ""; // 邀请链接
    /**
     * Only onError and onCancel write this field, both setting it to false; isShareSucceeded
     * returns it.
     */
    public boolean shareSucceeded = false;
    /**
     * These flags are compared with "Y" ignoring case; anything else, including empty, counts as
     * no.
     */
    public String rewardEnabled = ""; //是否分享有奖
    public String giftEnabled = ""; //是否开启赠送
    public String giftedFlag = ""; //是否还可赠送
    public String giftCount = ""; //可赠送份数
    public String receivedCount = ""; //已领取份数
    /**
     * Set through setGiftedFlagY, setBuyStatus or setIsBuy; it decides between the bought and
     * not-bought gift text.
     */
    public String giftedFlagY = ""; //是否购买


    /**
     * Only the exact value "landscape" selects the land layouts and the window changes; any other
     * value is handled as portrait.
     */
    public String orientation = "portrait";
    /**
     * Copies the share text and builds posters for the copy and poster actions.
     */
    public ShareHelper helper;

    /**
     * Every ShareAction built in this class uses this listener. onStart posts "Y" with shareId
     * when shareMode is 0 on a PointsActivity. For the card and news types it casts context to the
     * matching screen, so those types require that screen as the context.
     */
    public UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // 积分页面记录分享
            if (shareMode == 0 && context instanceof PointsActivity) {
                ((PointsActivity) context).postShare("Y", shareId);
            }
            // 记录分享渠道
            if (!StringUtils.isEmptyOrNull(shareType) && "card".equals(shareType)) {
                ((CardCenterActivity) context).requestShare(platform.toString());
            } else if (!StringUtils.isEmptyOrNull(shareType) && "newsinfordetail".equals(shareType)) {
                ((NewInforDetailsActivity) context).shareNews(true);
            }
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Runs only when a callback was set through setCallback2 or setShareCallback.
            if (null != callback) {
                callback.callback();
            }
            // News shares report again on success with false, after onStart reported true.
            if (!StringUtils.isEmptyOrNull(shareType) && "newsinfordetail".equals(shareType)) {
                ((NewInforDetailsActivity)context).shareNews(false);
            }

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Error and cancel only clear the flag; neither runs the callback nor reports to a
            // screen.
            shareSucceeded = false;
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            shareSucceeded = false;
        }
    };

    /** For a context that is the sharing Activity itself. */
    public ShareDialog(Context context) {
        // Uses context as the activity when it is one; otherwise activity is null.
        this(context, context instanceof Activity ? (Activity) context : null);
    }

    /**
     * Sets context, activity and the helper; shareMode keeps its default of 1.
     */
    public ShareDialog(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("分享中...");
        helper = new ShareHelper(context);
    }

    /**
     * Same as the two-argument form, but it also records shareFrom.
     */
    public ShareDialog(Context context, String shareFrom, Activity activity){
        this.context = context;
        this.shareFrom = shareFrom;
        this.activity = activity;
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("分享中...");
        helper = new ShareHelper(context);
    }

    /**
     * Sets only context and helper, so activity stays null and shareMode stays 1.
     */
    public ShareDialog(Context context, boolean isCourseShare){
        this.context = context;
        helper = new ShareHelper(context);
    }

    /**
     * The only constructor that sets shareMode, for example -3 to fetch content from the server on
     * each tap or -2 to log news shares.
     */
    public ShareDialog(Context context, int shareMode, Activity activity){
        this.context = context;
        helper = new ShareHelper(context);
        this.shareMode = shareMode;
        this.activity = activity;
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("分享中...");
    }

    /**
     * Stores the values that fetchAndShare puts into its qa-22 request body.
     */
    public void setUserInfo(String userId, String appKey, String questionKey) {
        this.userId = userId;
        this.questionKey = questionKey;
        this.appKey = appKey;
    }

    //请求服务器,获取分享内容
    public void fetchAndShare(final int shareMode){
        // The catch only logs, and the request is still sent with whatever was added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", this.userId);
            jsonObject.put("qpk", this.questionKey);
            jsonObject.put("apk", this.appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Everything after the request happens in the callback. onFailure has an empty body, so a
        // failed request shows no message and leaves the dialog open.
        ServerApi.postSignedCommand("qa-22", context, jsonObject.toString(), new ResponseCallback() {

            @Override
            public void onSuccess(String result) {
                // Only status "0" fills the fields. Any other status shows a toast, and an empty
                // result does nothing. A JSONException, for example from a missing status key, is
                // only logged.
                try {
                    if (!StringUtils.isEmptyOrNull(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        if ("0".equals(status)) {
                            // A missing title or missing content falls back to the same fixed app
                            // name.
                            if (jsonObject.has("sharetitle")) {
                                shareTitle = jsonObject.getString("sharetitle");
                            } else {
                                shareTitle = "掌上助手";
                            }
                            if (jsonObject.has("sharecontent")) {
                                shareContent = jsonObject.getString("sharecontent");
                            } else {
                                shareContent = "掌上助手";
                            }
                            if (jsonObject.has("shareimg")) {
                                // Image and URL values that start with "http" are used as given.
                                // Any other value is appended to ApiConfig.getShareBaseUrl(), so
                                // "img/a.png" becomes that base followed by "img/a.png".
                                if (jsonObject.getString("shareimg").startsWith("http")) {
                                    shareImage = new UMImage(context, jsonObject.getString("shareimg"));
                                } else {
                                    shareImage = new UMImage(context, ApiConfig.getShareBaseUrl()
                                            + jsonObject.getString("shareimg"));
                                }
                            } else {
                                shareImage = new UMImage(context, R.mipmap.official_icon);
                            }
                            if (jsonObject.has("shareurl")) {
                                if (jsonObject.getString("shareurl").startsWith("http")) {
                                    shareUrl = jsonObject.getString("shareurl");
                                } else {
                                    shareUrl = ApiConfig.getShareBaseUrl()
                                            + jsonObject.getString("shareurl");
                                }
                            } else {
                                // With no shareurl key nothing is shared or dismissed, but title,
                                // content and image have already been overwritten.
                                return;
                            }

                            // Here shareMode is the tapped channel passed in, not the field.
                            // Values up to 5 go to shareWebPage, 6 copies title, content, URL and
                            // a fixed trailer, 7 copies the URL and 8 builds a poster.
                            if (shareMode <= 5) {
                                shareWebPage(shareMode);
                            } else if (shareMode==6) { // 复制标题、内容和链接
                                helper.copyShareText(shareTitle+shareContent+"  "+shareUrl+
                                        " (想看更多？下载掌上助手,http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app)");
                                if (dialog !=null)
                                    dialog.dismiss();
                            } else if (shareMode == 7) { // 复制原链接
                                new ClipboardHelper(context).copyLink(shareUrl);
                                if (dialog !=null)
                                    dialog.dismiss();
                            }else if (shareMode == 8){ // 生成海报
                                helper.createPoster(shareTitle, shareUrl);
                                if (dialog !=null)
                                    dialog.dismiss();
                            }
                        } else {
                            ToastUtils.show("出错了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }

        });
    }


    /**
     * Stores the reward and gift state that the course/live sheet reads. The amount goes through
     * StringUtils.formatPriceText first. Note the order: giftedFlag comes before giftCount.
     */
    public void setRewardInfo(String rewardEnabled, String amount, String giftEnabled, String giftedFlag, String giftCount, String receivedCount) {
        this.earnAmount = StringUtils.formatPriceText(amount);
        this.rewardEnabled = rewardEnabled;
        this.giftEnabled = giftEnabled;
        this.giftCount = giftCount;
        this.receivedCount = receivedCount;
        this.giftedFlag = giftedFlag;
    }

    // 设置分享内容
    public void setShareData(String title,String content,String url,String image_url){
        // A relative image path gets ApiConfig.getBaseUrl() prefixed, not the share base that
        // fetchAndShare uses. A null or empty path falls back to a bundled icon.
        if (!StringUtils.isEmptyOrNull(image_url)) {
            if (!image_url.startsWith("http"))
                image_url = ApiConfig.getBaseUrl() + image_url;
            shareImage = new UMImage(this.context, image_url);
        } else
            shareImage = new UMImage(this.context, R.mipmap.ssbd_icon);
        shareTitle = title;
        shareContent = content;
        // A relative url such as "news/12" becomes getBaseUrl() followed by "news/12". A null or
        // empty url is stored unchanged.
        if (!StringUtils.isEmptyOrNull(url) && !url.startsWith("http"))
            url = ApiConfig.getBaseUrl() + url;
        shareUrl = url;
    }

    /**
     * Only the portrait weixin layout binds this, and only after dialog has been created, so it
     * dismisses without a null check.
     */
    private void onCancelClick(View v) {
        dialog.dismiss();
    }

    /**
     * Shares an image instead of a web page. The image is its own thumbnail and is compressed as
     * PNG so transparency is kept. Context must be an Activity for the cast, and an unknown
     * platform code shares nothing.
     */
    public void shareBitmap(String plateform, Bitmap bitmap) {
        UMImage image = new UMImage(context, bitmap);//bitmap型
        image.compressFormat = Bitmap.CompressFormat.PNG;//用户分享透明背景的图片
        image.setThumb(image);
        ShareAction shareAction = new ShareAction((Activity) context);
        SHARE_MEDIA shareMedia = toPlatform(plateform);
        if (shareMedia != null) {
            shareAction.setPlatform(shareMedia).withMedia(image).setCallback(shareListener).share();
        }
    }

    /**
     * Maps the short codes "wx", "pyq" and "qq"; any other code, including null, gives null.
     */
    public final SHARE_MEDIA toPlatform(String platform) {
        if ("wx".equals(platform)) {
            return SHARE_MEDIA.WEIXIN;
        } else if ("pyq".equals(platform)) {
            return SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ("qq".equals(platform)) {
            return SHARE_MEDIA.QQ;
        }
        return null;
    }


    /**
     * Sets both the sheet type and the invitation link that the sheet uses.
     */
    public void setShareChannel(String shareChannel, String shareLink) {
        this.shareChannel = shareChannel;
        this.shareLink = shareLink;
    }

    /**
     * With shareMode -3 the URL is not known yet, so shareByMode(7) fetches it and the reply
     * copies it. Otherwise the stored shareUrl is copied at once.
     */
    private void onLinkClick(View v) {
        if (-3 == shareMode)
            shareByMode(7);
        else {
            new ClipboardHelper(context).copyLink(shareUrl);
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Same split as onLinkClick, using 8 so the fetched reply builds the poster.
     */
    private void onPosterClick(View v) {
        if (-3 == shareMode)
            shareByMode(8);
        else {
            helper.createPoster(shareTitle, shareUrl);
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * showShareDialog binds btn_more and btn_link through these two methods; those ids are not in
     * onClick's switch.
     */
    public final void bindPosterClick(View view) {
        view.setOnClickListener((v) -> onPosterClick(v));
    }

    public final void bindLinkClick(View view) {
        view.setOnClickListener((v) -> onLinkClick(v));
    }

    public void setCallback2(ShareCallback callback){
        this.callback = callback;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShareSucceeded() {
        return shareSucceeded;
    }

    /**
     * Routes by the field shareMode, not the argument. With -2 it logs through activity, which
     * must be a NewInforDetailsActivity, and then shares. With -3 it fetches content first. Any
     * other mode shares the stored content directly. For example, with the field at -3,
     * shareByMode(2) posts qa-22 and the reply shares to SHARE_MEDIA.WEIXIN_CIRCLE.
     */
    public void shareByMode(int shareMode) {
        // 分享链接状态上报
        if (-2 == this.shareMode) {
            ((NewInforDetailsActivity) activity).requestShareLog();
            shareWebPage(shareMode);
        } else if (-3 == this.shareMode) {
            fetchAndShare(shareMode);
        } else if (1 == this.shareMode)
            shareWebPage(shareMode);
        else {
            shareWebPage(shareMode);
        }
    }

    public void showShareDialog() {
        // A new Dialog is built on each call, and a touch outside it cancels it.
        dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        // The default sheet gives portrait the poster button and gives both orientations the
        // copy-link button.
        if (StringUtils.isEmptyOrNull(shareChannel)) {
            if ("landscape".equals(orientation)) {
                view = inflater.inflate(R.layout.share_dialog_land, null);
            } else {
                view = inflater.inflate(R.layout.share_dialog, null);
                bindPosterClick(view.findViewById(R.id.btn_more));
            }
            bindLinkClick(view.findViewById(R.id.btn_link));
        } else if ("zb".equals(shareChannel) || ("course").equals(shareChannel)) { // 直播或课程分享
            if ("landscape".equals(orientation)) {
                view = inflater.inflate(R.layout.share_dialog_zb_land, null);
            } else {
                view = inflater.inflate(R.layout.share_dialog_zb, null);
                bindPosterClick(view.findViewById(R.id.btn_more));
            }
            bindLinkClick(view.findViewById(R.id.btn_link));
            view.findViewById(R.id.re_yaoqing).setOnClickListener(this);
            TextView tvFenxiaoMoney = view.findViewById(R.id.fenxiao_title);
            LinearLayout llFenxiao = view.findViewById(R.id.fenxiao_layout);
            BorderTextView tvAmount = view.findViewById(R.id.earn_money);
            // With rewards on, an amount of zero hides both the banner and the amount badge.
            if (!StringUtils.isEmptyOrNull(rewardEnabled) && "Y".equalsIgnoreCase(rewardEnabled)) { // 分享有奖励
                if (Float.valueOf(earnAmount) == 0) { // 没有奖励金额
                    llFenxiao.setVisibility(View.GONE);
                    tvAmount.setVisibility(View.GONE);
                } else {
                    llFenxiao.setVisibility(View.VISIBLE);
                    tvAmount.setVisibility(View.VISIBLE);
                    String text = "邀请好友学习，获得" + earnAmount + "元奖励金";
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff3939"));
                    // Colors only the amount: the span starts just after the character that
                    // precedes it. For example, amount "12.50" colors the 5 characters that
                    // follow.
                    int start = text.indexOf("得") + 1;
                    builder.setSpan(redSpan, start, start + earnAmount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvFenxiaoMoney.setText(builder);
                }
            } else if (!StringUtils.isEmptyOrNull(giftEnabled) && "Y".equalsIgnoreCase(giftEnabled)) { // 分享有赠送
                llFenxiao.setVisibility(View.VISIBLE);
                tvAmount.setVisibility(View.GONE);
                String text = "";
                if ("Y".equalsIgnoreCase(giftedFlagY)) { // 已购买
                    if ("Y".equalsIgnoreCase(giftedFlag)) { // 还有份数
                        text = "已有" + receivedCount + "位好友领取，还可赠送" + giftCount + "份";
                    } else {
                        llFenxiao.setVisibility(View.GONE);
                    }
                } else {
                    text = "购买后可赠送" + giftCount + "份给好友";
                }
                // The text stays empty only in the bought-with-none-left case, so nothing is
                // styled there.
                if (!StringUtils.isEmptyOrNull(text)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    // Each count is found as the text right after a marker character.
                    // receivedCount's marker appears only in the bought text, so that count is
                    // colored only there, while giftCount's marker is in both texts.
                    if (text.contains("有")) {
                        int start = text.indexOf("有") + 1;
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3939")), start, start + receivedCount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    int start = text.indexOf("送") + 1;
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3939")), start, start + giftCount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvFenxiaoMoney.setText(builder);
                    // Draws a gift icon left of the text with 5 dp padding. setBounds is needed
                    // because setCompoundDrawables draws with the drawable's own bounds.
                    Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.share_kecheng_liwu);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvFenxiaoMoney.setCompoundDrawablePadding(DensityUtil.dp2px(context, 5));
                        tvFenxiaoMoney.setCompoundDrawables(drawable, null, null, null);
                    }
                }
            } else {
                llFenxiao.setVisibility(View.GONE);
                tvAmount.setVisibility(View.GONE);
            }
        } else if ("weixin".equals(shareChannel)) { // 如果是微信分享
            if ("landscape".equals(orientation)) {
                view = inflater.inflate(R.layout.share_dialog_weixin_land, null);
            } else {
                view = inflater.inflate(R.layout.share_dialog_weixin, null);
                // The outside view is bound to the cancel handler, used only on the portrait
                // WeChat layout.
                view.findViewById(R.id.share_outside_view).setOnClickListener((v) -> onCancelClick(v));
            }
        } else if ("shortvideo".equals(shareChannel)) {
            // The short video sheet has no landscape variant. A non-empty shareLink is shown and
            // copied to the clipboard as soon as the sheet is built; an empty one hides both
            // views.
            view = inflater.inflate(R.layout.share_dialog_shortvideo, null);
            ImageView ivCopy = view.findViewById(R.id.iv_share_copy);
            BorderTextView btvContent = view.findViewById(R.id.btv_shareContent);
            if (!StringUtils.isEmptyOrNull(shareLink)) {
                btvContent.setText(shareLink);
                ivCopy.setVisibility(View.VISIBLE);
                btvContent.setVisibility(View.VISIBLE);
                new ClipboardHelper(context).copyText(shareLink);
            } else {
                ivCopy.setVisibility(View.GONE);
                btvContent.setVisibility(View.GONE);
            }

        }

        // Stretches the window to full width, pins it to the bottom and dims what is behind it.
        // getWindow may return null, hence the check.
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }
        // Every inflated layout's cancel button and three platform buttons are all routed to
        // onClick.
        if (view != null) {
            TextView btnCacel = view.findViewById(R.id.btn_cacel);
            LinearLayout btnWeixin = view.findViewById(R.id.btn_weixin);
            LinearLayout btnPyq = view.findViewById(R.id.btn_pyq);
            LinearLayout btnQQ = view.findViewById(R.id.btn_qq);
            btnCacel.setOnClickListener(this);
            btnWeixin.setOnClickListener(this);
            btnPyq.setOnClickListener(this);
            btnQQ.setOnClickListener(this);
        }

        // In landscape the navigation bar is hidden before show, and the keep-screen-on and
        // rotation settings are applied after it.
        if ("landscape".equals(orientation)) {
            ScreenUtils.hideNavigationBar(dialog.getWindow());
            dialog.show();
            ScreenUtils.keepScreenOn(dialog.getWindow());
            ScreenUtils.enableAutoRotate(dialog.getWindow());
        } else {
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog has been built or it is already hidden.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that ClickUtils reports as too soon after the previous one, so one press
        // cannot start two shares.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cacel:
                dialog.dismiss();
                break;
            // Channel numbers follow shareWebPage's table: 1 is WEIXIN, 2 is WEIXIN_CIRCLE and 3
            // is QQ. The app-installed check runs first, and if the app is missing only a toast
            // shows.
            case R.id.btn_weixin:
                if (WeChatUtils.isWeixinInstalled(context)) {
                    shareByMode(1);
                } else {
                    ToastUtils.show("未安装微信");
                }
                break;
            case R.id.btn_pyq:
                if (WeChatUtils.isWeixinInstalled(context)) {
                    shareByMode(2);
                } else {
                    ToastUtils.show("未安装微信");
                }
                break;
            case R.id.btn_qq:
                if (WeChatUtils.isQqInstalled(context)) {
                    shareByMode(3);
                } else {
                    ToastUtils.show("未安装QQ");
                }
                break;
            case R.id.re_yaoqing:
                // Opens shareLink in BBWebActivity through activity, which must be non-null here.
                // With no link only a toast shows.
                if (!StringUtils.isEmptyOrNull(shareLink)) {
                    Intent intent = new Intent();
                    intent.setClass(context, BBWebActivity.class);
                    intent.putExtra("title", "h5page");
                    intent.putExtra("url", shareLink);
                    activity.startActivity(intent);
                    if (dialog != null)
                        dialog.dismiss();
                } else ToastUtils.show("暂无邀请链接");
                break;
        }
    }

    /**
     * Builds the same UMWeb as shareWebPage but with a fixed platform, and skips shareByMode, so
     * no fetch or log happens. An empty shareContent leaves the description unset.
     */
    public void shareToWeixin() {
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setThumb(shareImage);
        if (!StringUtils.isEmptyOrNull(shareContent)) {
            web.setDescription(shareContent);
        }
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .withMedia(web)
                .share();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Same as shareToWeixin but targets SHARE_MEDIA.QQ.
     */
    public void shareToQq() {
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setThumb(shareImage);
        if (!StringUtils.isEmptyOrNull(shareContent)) {
            web.setDescription(shareContent);
        }
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .withMedia(web)
                .share();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Same as shareToWeixin but targets SHARE_MEDIA.WEIXIN_CIRCLE.
     */
    public void shareToMoments() {
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setThumb(shareImage);
        if (!StringUtils.isEmptyOrNull(shareContent)) {
            web.setDescription(shareContent);
        }
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .withMedia(web)
                .share();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Builds the web card from the stored fields and dismisses the dialog right after starting the
     * share. Any channel value outside 1 to 6 leaves media null, and setPlatform receives it as
     * is.
     */
    public void shareWebPage(int channelType) {
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setThumb(shareImage);
        if (!StringUtils.isEmptyOrNull(shareContent)) {
            web.setDescription(shareContent);
        }
        SHARE_MEDIA media = null;
        switch (channelType) { // 1 微信好友，2 朋友圈，3 QQ， 4 qqzone, 5 weibo
            case 1:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 3:
                media = SHARE_MEDIA.QQ;
                break;
            case 4:
                media = SHARE_MEDIA.QZONE;
                break;
            case 5:
                media = SHARE_MEDIA.SINA;
                break;
            case 6: // 邮件
                media = SHARE_MEDIA.EMAIL;
                break;
        }
        new ShareAction(activity)
                .setPlatform(media)
                .setCallback(shareListener)
                .withMedia(web)
                .share();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * showShareDialog reads this, so it takes effect only if set before that call.
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * shareListener.onResult calls this after a successful share.
     */
    public static interface ShareCallback {
        void callback();
    }



    /**
     * Sets only the sheet type and keeps any earlier shareLink.
     */
    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }
    public void setGiftedFlagY(String giftedFlagY) {
        this.giftedFlagY = giftedFlagY;
    }

    /* Names the screens use for the setters and the sheet above. */
    public void setShareContent(String title, String content, String url, String imageUrl) {
        // Each alias below forwards unchanged to the setter it calls, so the fields end up the
        // same whichever name a screen uses.
        setShareData(title, content, url, imageUrl);
    }

    public void setShareInfo(String title, String content, String url, String imageUrl) {
        setShareData(title, content, url, imageUrl);
    }

    public void setExtraInfo(String rewardEnabled, String amount, String giftEnabled, String giftedFlag, String giftCount, String receivedCount) {
        setRewardInfo(rewardEnabled, amount, giftEnabled, giftedFlag, giftCount, receivedCount);
    }

    public void setShareExtra(String rewardEnabled, String amount, String giftEnabled, String giftedFlag, String giftCount, String receivedCount) {
        setRewardInfo(rewardEnabled, amount, giftEnabled, giftedFlag, giftCount, receivedCount);
    }

    public void setBuyStatus(String isBuy) {
        setGiftedFlagY(isBuy);
    }

    public void setIsBuy(String isBuy) {
        setGiftedFlagY(isBuy);
    }

    /** The invitation card link, shown by the course/live sheet. */
    public void setInvitationCard(String channel, String cardUrl) {
        setShareChannel(channel, cardUrl);
    }

    /**
     * The single-argument form always uses the course sheet.
     */
    public void setInvitationCard(String cardUrl) {
        setShareChannel("course", cardUrl);
    }

    public void setChannel(String channel) {
        setShareChannel(channel);
    }

    public void setType(String type) {
        setShareType(type);
    }

    public void setSource(String source) {
        this.shareFrom = source;
    }

    public void setShareParams(String userId, String appKey, String questionKey) {
        setUserInfo(userId, appKey, questionKey);
    }

    public void setShareCallback(ShareCallback callback) {
        setCallback2(callback);
    }

    /**
     * show, showDialog and showShare all just call showShareDialog.
     */
    public void show() {
        showShareDialog();
    }

    public void showDialog() {
        showShareDialog();
    }

    public void showShare() {
        showShareDialog();
    }

    /**
     * Alias for shareToWeixin.
     */
    public void shareToWeChat() {
        shareToWeixin();
    }
}
