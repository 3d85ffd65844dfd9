/*
 * Shows an H5 page in a BridgeWebView under a native top bar, and lets the page and the app drive
 * each other through named bridge handlers. onCreate reads the launch extras and calls initView,
 * which turns a relative url into a full one, calls setupWebView to install the clients and the
 * H5BridgeHandlers callbacks, loads the page and wires the top-bar buttons. Page callbacks switch
 * the share, custom and home buttons on or off, and each change ends with adjustTitleWidth so the
 * title still fits. Bridge requests and EventBus events pass through the app to WeChat payment,
 * sharing and image saving. A camera or gallery pick answers the page's file input, and fullscreen
 * video is moved onto the window's decor view. The top-bar back button first asks the page through
 * noGoBack, with a 100 ms timer as the fallback.
 */
package com.dalronia.carrytreasure.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.JsCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.bean.BBH5Info;
import com.dalronia.carrytreasure.view.FullscreenHolder;
import com.dalronia.saleshelper.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.ShareDialog;
import unnamed.ApiConfig;
import unnamed.JsonParser;
import unnamed.ActivityCacheHelper;
import unnamed.StringCheckUtils;
import unnamed.PictureSelectorHelper;
import unnamed.MmkvHelper;
import unnamed.ViewUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.ImageSaver;
import unnamed.PayCancelEvent;
import unnamed.PaySuccessEvent;
import unnamed.ImageStoreKt;
import unnamed.AppCacheStore;
import unnamed.ImageLoader;
import unnamed.ActivityLauncher;
import unnamed.PermissionHelper;
import unnamed.DialogManager;
import unnamed.Logger;
import unnamed.ToastUtils;
import unnamed.MenuPopupWindow;

//H5详情界面

@SuppressLint("SetJavaScriptEnabled")
public class BannerDetialsActivity extends BaseActivity {
    //H5 页面标题显示控件
    public TextView titleView;
    //H5 返回按钮图标
    public ImageView backImageView;
    //H5 专用 WebView 容器
    public BridgeWebView webView;
    //H5 分享按钮图标
    public ImageView shareButton;
    //H5 返回区域容器
    public LinearLayout backLayout;
    //H5 右侧功能区域容器
    public LinearLayout rightLayout;
    // 右上角图标
    public ImageView shareIcon, buttonPic;
    //H5 页面首页按钮
    public ImageView homeButton;
    //顶部栏右上角 H5 页内按钮文字
    public TextView buttonText;
    //H5 页面内容加载提示
    public RelativeLayout loadingLayout;
    //返回时等待H5响应的计时器
    public Timer timer;
    /**
     * Set only while a back request is waiting for the page's noGoBack reply; the timeout and the
     * reply each clear it, so whichever runs first handles the back and the other returns early.
     */
    public TimerTask timerTask;

    // 顶部栏右上自定义 H5 配置
    public BBH5Info topRightInfo;
    //分享按钮配置
    public BBH5Info bannerInfo;
    /**
     * Shared by both share buttons; onShareClicked and onShareIconClicked each set its data just
     * before showing it.
     */
    public ShareDialog shareHelper;
    public DialogManager popupManager;
    //当前页面使用的目标地址
    public String userId, targetUrl, currentUrl = "";
    // 页面打开时携带的渠道、分享、埋点参数
    public String channelType, shareFlag = "N", shareTitle, shareContent, sharePic, shareUrl, shareCount;
    public Uri cameraUri;
    /**
     * Target file for the camera app's output; kept as a field because the result callback builds
     * its URI again after the camera returns.
     */
    public File cameraFile;
    /**
     * Created the first time a popuph5 button is tapped and reused after that, so later taps show
     * the same dialog instead of building a new one.
     */
    public Dialog popupDialog;
    public MenuPopupWindow uploadPopup;
    /**
     * Pending answer for the page's file input, stored by onShowFileChooser. Each path that
     * answers it sets it back to null so it is not answered twice.
     */
    public ValueCallback<Uri[]> filePathCallback;

    // WebView 自定义视图
    public View customView = null;
    // 全屏回调
    public IX5WebChromeClient.CustomViewCallback customViewCallback = null;
    // 全屏 H5 容器
    public FullscreenHolder fullscreenHolder = null;

    // 全屏布局参数
    public FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * The system back key does not ask the page first, unlike the top-bar back button. It closes
     * an open popup, then goes back in WebView history unless the page is the first one loaded,
     * and only then clears the cache entry and leaves.
     */
    @Override
    public void onBackPressed() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        } else if (!currentUrl.equals(webView.getUrl()) && webView.canGoBack()) {
            webView.goBack();
        } else {
            ActivityCacheHelper.clear(this,"");
            super.onBackPressed();
        }
    }

    /**
     * 返回拦截
     * 如果当前页面不是初始H5页面，就尝试在WebView内部返回上一页，而不是直接关闭Activity
     * 如果已经是最初页面，就退出当前Activity。
     */
    private void navigateBack() {
        // Being on the first loaded URL means there is nothing of this page's own to go back to,
        // so the activity finishes even if WebView history has older entries.
        if (currentUrl.equals(webView.getUrl())) {
            ActivityCacheHelper.clear(this,"");
            finish();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            ActivityCacheHelper.clear(this,"");
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detials);
        webView = (BridgeWebView) findViewById(R.id.banner_webview);
        titleView = (TextView) findViewById(R.id.banner_title);
        backImageView = (ImageView) findViewById(R.id.back_imageView);
        homeButton = (ImageView) findViewById(R.id.banner_home);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        backLayout = (LinearLayout) findViewById(R.id.banner_back);
        rightLayout = (LinearLayout) findViewById(R.id.banner_right);
        shareButton = (ImageView) findViewById(R.id.banner_common);
        buttonText = (TextView)findViewById(R.id.button_text);
        buttonPic = (ImageView)findViewById(R.id.button_pic);
        shareIcon = (ImageView)findViewById(R.id.share_icon);
        // Registration is paired with unregister in onDestroy, and lets payCancelResult and
        // payResult receive pay events while the activity lives.
        EventBus.getDefault().register(this);
        //获取userId
        userId = AppCacheStore.getUserId();
        //获取传递参数
        channelType = getIntent().getStringExtra("chexian");
        shareFlag = getIntent().getStringExtra("isshare");
        shareTitle = getIntent().getStringExtra("sharetitle");
        shareContent = getIntent().getStringExtra("sharecontent");
        sharePic = getIntent().getStringExtra("sharepic");
        shareUrl = getIntent().getStringExtra("shareurl");
        targetUrl = getIntent().getStringExtra("url");
        shareCount = getIntent().getStringExtra("sharecount");
        // All intent extras must be read before initView, because it decides the URL prefix from
        // targetUrl and channelType.
        initView();
    }

    /**
     * Must run before the first loadUrl so the clients and bridge handlers are in place when the
     * page starts calling native code.
     */
    @SuppressLint("AddJavascriptInterface")
    public final void setupWebView() {
        final android.widget.ProgressBar progressBar = new android.widget.ProgressBar(BannerDetialsActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(this,R.drawable.progressbar_color));
        progressBar.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this,2)));
        // A 2 dp horizontal bar added straight into the WebView; ProgressWebChromeClient keeps the
        // reference and shows or hides it as loading moves.
        webView.addView(progressBar);
        ViewUtils.initWebSettings(this, webView);
        //设置Web视图
        webView.setWebViewClient(new PageWebViewClient(webView));
        //实现WebView的回调接口
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        // Each callback below is a request from the page: the value arguments are JSON strings
        // parsed into BBH5Info, and an empty or null value means turn the matching native control
        // off.
        H5BridgeHandlers h5BridgeHandlers = new H5BridgeHandlers();
        h5BridgeHandlers.registerJsHandlers(this, BannerDetialsActivity.this
                    , webView, new H5BridgeHandlers.WebViewCallback() {
                @Override
                public void shareWeChat(@Nullable String value) {
                    // A non-empty value keeps its parsed settings in bannerInfo for
                    // onShareIconClicked and shows that icon; an empty value only hides it and
                    // leaves the old bannerInfo in place.
                    if (!StringCheckUtils.isEmptyOrNull(value)){
                        shareIcon.setVisibility(View.VISIBLE);
                        //获取分享参数
                        bannerInfo = JsonParser.parse(value, BBH5Info.class);
                    }else {
                        shareIcon.setVisibility(View.GONE);
                    }
                    adjustTitleWidth();
                }

                @Override
                public void customFunction(@Nullable String value) {
                    Logger.debug("pageFinish","onPageCustom");
                    // The raw JSON is saved with setH5Str so the non-navigating click path can
                    // pass it back to the page unchanged. A buttonname gives a text button;
                    // otherwise buttonpic is loaded into the image button.
                    if (StringCheckUtils.isEmptyOrNull(value)) {
                        buttonText.setVisibility(View.GONE);
                        buttonPic.setVisibility(View.GONE);
                    }else {
                        //获取右上角自定义H5按钮
                        topRightInfo = JsonParser.parse(value, BBH5Info.class);
                        topRightInfo.setH5Str(value);
                        if (!StringCheckUtils.isEmptyOrNull(topRightInfo.getButtonname())) {
                            buttonText.setVisibility(View.VISIBLE);
                            buttonText.setText(topRightInfo.getButtonname());
                        } else {
                            buttonPic.setVisibility(View.VISIBLE);
                            ImageLoader.loadImage(topRightInfo.getButtonpic(), buttonPic);
                        }
                    }
                    adjustTitleWidth();
                }

                @Override
                public void showBackHome(String value) {
                    // The home button shows only when ifshowhome is exactly "Y"; any other value,
                    // or no value, hides it.
                    if (!StringCheckUtils.isEmptyOrNull(value)) {
                        BBH5Info info = JsonParser.parse(value, BBH5Info.class);
                        //是否展示首页按钮
                        if ("Y".equals(info.getIfshowhome())) {
                            homeButton.setVisibility(View.VISIBLE);
                        } else {
                            homeButton.setVisibility(View.GONE);
                        }
                    } else {
                        homeButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void exchangeConsumePay(@Nullable String value, @NotNull JsCallback jsCallback) {
                    // Payment starts only if there is a value and it parses to an object; the
                    // jsCallback is not answered here, and the outcome reaches the page later
                    // through the pay events.
                    if (!StringCheckUtils.isEmptyOrNull(value)) {
                        BBH5Info info = JsonParser.parse(value, BBH5Info.class);
                        if (info != null){
                            payConsume(info);
                        }
                    }
                }

                @Override
                public void backToHome() {
                    ActivityCacheHelper.clear(BannerDetialsActivity.this,"");
                    BannerDetialsActivity.this.finish();
                }

                @Override
                public void hideTopBar(boolean loading, boolean success) {
                    // A true loading flag hides the loading layout and false shows it; success is
                    // not read.
                    if (loading){
                        loadingLayout.setVisibility(View.GONE);
                    }else {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void closePop(@Nullable String flag) {
                    //此页面不需要处理
                }
                @Override
                public void showDownload(@Nullable String value) {
                    //此页面不需要处理
                }
            }
        );
    }
    /**
     * 支付
     */
    public final void payConsume(BBH5Info info) {
        // Copies the page-supplied WeChat pay fields one to one into a PayReq and sends it through
        // the WeChat API created with the app's configured app id.
        PayReq p = new PayReq();
        p.appId = info.getAppid();
        p.partnerId = info.getPartnerid();
        p.prepayId = info.getPrepayid();
        p.packageValue = info.getPackageValue();
        p.nonceStr = info.getNoncestr();
        p.timeStamp = info.getTimestamp();
        p.sign = info.getSign();
        // 调起微信支付
        IWXAPI api = WXAPIFactory.createWXAPI(BannerDetialsActivity.this, ApiConfig.wxAppId);
        api.sendReq(p);
        //记录支付类型
        MMKV kv = MmkvHelper.getMmkv("GetDevice");
        if (kv != null) {
            kv.encode("wxpaytype", "goods");
            kv.encode("orderid", info.getOrderid());
        }
    }

    /**
     * 根据首页按钮与右侧区域宽度，动态调整标题最大宽度，避免标题区域过宽影响布局
     */
    public final void adjustTitleWidth() {
        // The title is centred, so it must leave the right-side width free on both sides. For
        // example, if dpToPx gives 135 for 45 and 30 for 10, a visible home button makes 270, a
        // right layout measured at 200 gives 230, the larger 270 is kept, and a 1080 px screen
        // allows 1080 - 540 = 540.
        int rightBtnMargin = 10;
        int rightIconSize = 45;
        int rightBtnTotal = DensityUtil.dpToPx(BannerDetialsActivity.this, rightIconSize);
        if (homeButton.getVisibility() == View.VISIBLE) {
            rightBtnTotal += DensityUtil.dpToPx(BannerDetialsActivity.this, rightIconSize);
        }
        // Measuring with 0, 0 (unspecified mode) gives the layout's natural width, which is
        // correct even before the layout pass has run after a visibility change.
        rightLayout.measure(0, 0);
        int rightLayoutWidth = rightLayout.getMeasuredWidth() + DensityUtil.dpToPx(BannerDetialsActivity.this, rightBtnMargin);
        if (rightBtnTotal <= rightLayoutWidth) {
            rightBtnTotal = rightLayoutWidth;
        }
        int maxW = DensityUtil.getScreenWidth(BannerDetialsActivity.this) - rightBtnTotal * 2;
        titleView.setMaxWidth(maxW);
    }

    /**
     * 统计当前可见右上角按钮数量
     */
    public final int countVisibleButtons() {
        // Counts which of the four right-side controls are visible (share, share icon, image
        // button, text button), giving a value from 0 to 4.
        int visibleCount = 0;
        if (shareButton.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }if (shareIcon.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }
        if (buttonPic.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }
        if (buttonText.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }
        return visibleCount;
    }


    /**
     * 拍照或从相册选择图片结果回传
     */
    public View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chooser popup is dismissed first on every tap. Then each listed button either
            // starts a pick or answers the page's file input with null, so the input is not left
            // waiting.
            uploadPopup.dismiss();
            if (v.getId() == R.id.dialog_mycard_takePhoto) {
                //拍照
                //权限检测
                PermissionHelper.requestCamera(BannerDetialsActivity.this, new PermissionHelper.CameraPermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            openCamera();
                        } else {
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(null);
                                filePathCallback = null;
                            }
                            ToastUtils.show("\u8bf7\u5141\u8bb8\u5f00\u542f\u76f8\u673a");
                        }
                    }
                });
            } else if (v.getId() == R.id.dialog_mycard_pickPhoto) {
                //从相册选取
                PictureSelectorHelper.pickPictures(BannerDetialsActivity.this, 1, false, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        Uri uri;
                        //获取图片，file
                        if (result != null && !result.isEmpty()) {
                            String path = result.get(0).getRealPath().replaceAll("file://","");
                            File file = new File(path);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(BannerDetialsActivity.this, "com.dalronia.saleshelper.FileProvider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(new Uri[]{uri});
                                filePathCallback = null;
                            }
                        }else {
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(null);
                                filePathCallback = null;
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                });
            } else if (v.getId() == R.id.empty_view || v.getId() == R.id.dialog_mycard_cancel) {
                // A tap on the empty area or on cancel counts as choosing nothing.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    };

    /**
     * Builds a fresh popup wired to popupClickListener each time; the inflated view serves only as
     * the anchor for showing it at the bottom of the window.
     */
    public final void showUploadPopup() {
        uploadPopup = new MenuPopupWindow(R.layout.pop_upload_pic, this, popupClickListener);
        if (uploadPopup.isShowing()) {
            uploadPopup.dismiss();
        } else{
            LayoutInflater mInflater = LayoutInflater.from(this);
            View v = mInflater.inflate(R.layout.pop_upload_pic, null);
            uploadPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 支付取消，通知H5
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payCancelResult(PayCancelEvent event) {
        // Tells the page that WeChat pay was cancelled; the page's reply is ignored.
        webView.callHandler("cancelPayFuc", "", new JsCallback() {
            @Override
            public void onCallback(String s) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PaySuccessEvent event) {
        // The event value goes to the page only for vipgroup payments; any other type sends an
        // empty string to paySuccessFuc.
        String type= "vipgroup".equals(event.getType())?event.getValue():"";
        webView.callHandler("paySuccessFuc", type, new JsCallback() {
            @Override
            public void onCallback(String s) {
            }
        });
    }

    public void initView() {
        // Created here and used by handleNoGoBack; onDestroy cancels it.
        timer = new Timer();
        //初始化分享工具
        shareHelper= new ShareDialog(this,-1,this);
        // 初始化全局弹窗管理器
        popupManager = DialogManager.getInstance();
        // With no url extra, nothing is loaded and setupWebView is not called, but the top-bar
        // buttons are still wired below.
        if (!TextUtils.isEmpty(targetUrl)) {
            webView.setOnLongClickListener(v -> handleLongPress(v));
            setupWebView();
            // Relative paths get the base URL prepended, except for the team channel, where they
            // are loaded as given. For example, "a/b.html" with channel null or "car" becomes the
            // base URL plus "a/b.html", while "team" keeps "a/b.html".
            if (!targetUrl.startsWith("http")) {
                if (channelType != null) {
                    if (!"team".equals(channelType)) {
                        targetUrl = ApiConfig.getBaseUrl() + targetUrl;
                    }
                } else {
                    targetUrl = ApiConfig.getBaseUrl() + targetUrl;
                }
            }
            // currentUrl marks the first page; back handling and the home button compare against
            // it or reload it.
            currentUrl = targetUrl;
            webView.loadUrl(currentUrl);
        }

        // 顶部返回按钮点击事件
        backLayout.setOnClickListener( v-> handleNoGoBack(v));

        // 顶部分享按钮点击事件
        shareButton.setOnClickListener( v -> onShareClicked(v));
        // 顶部文字按钮点击事件
        buttonText.setOnClickListener( v -> onTopRightClicked(v));
        // 顶部图片按钮点击事件
        buttonPic.setOnClickListener( v -> onTopButtonClicked(v));
        // 顶部分享按钮点击事件
        shareIcon.setOnClickListener( v -> onShareIconClicked(v));
        // 顶部首页按钮点击事件
        homeButton.setOnClickListener( v -> onHomeClicked(v));
    }

    @Override
    public void onResume() {
        super.onResume();
        userId = AppCacheStore.getUserId();
        // Re-reads userId whenever the page comes back to the front so onShareClicked checks the
        // current value, and tells the page through nativeWillShow that it is visible again.
        webView.callHandler("nativeWillShow", "", value -> ignoreNativeWillShow(value));
    }
    /**
     * 长按图片保存
     */
    private boolean handleLongPress(View v) {
        // Only image hits are handled. Inline base64 png, jpg or jpeg images get a toast instead
        // of a save, and other image URLs go to ImageSaver.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null) {
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String imageUrl = result.getExtra();
                if (imageUrl.startsWith("data:image/png;base64") ||
                        imageUrl.startsWith("data:image/jpg;base64") ||
                        imageUrl.startsWith("data:image/jpeg;base64")) {
                    ToastUtils.show("\u8be5\u56fe\u7247\u6682\u4e0d\u652f\u6301\u957f\u6309\u4e0b\u8f7d");
                } else {
                    ImageSaver.saveImage(BannerDetialsActivity.this, imageUrl,false);
                }
            }
        }
        // Returning false leaves the long press unconsumed, so the WebView still gets its default
        // handling.
        return false;
    }

    public static void ignoreNativeWillShow(String value) {
        // H5 页面回调，应用当前不需要额外处理。
    }

    /**
     * 处理返回按钮先通知H5
     */
    private void handleNoGoBack(View v) {
        // The fallback task runs on the Timer's thread. It clears timerTask so a late reply from
        // the page is ignored, then goes back.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timerTask.cancel();
                timerTask = null;
                //防止js没做处理
                postNavigateBack();
            }
        };
        // The page gets the first chance to handle back: a reply of "true" means it has taken
        // over, and anything else leads to the native back.
        webView.callHandler("noGoBack", "", value -> onNativeBackResult(value));
        // 100 ms is the whole wait for the page's reply; after that the fallback task goes back
        // anyway.
        timer.schedule(timerTask, 100);
    }

    private void onNativeBackResult(String value) {
        // 超时任务已处理返回时不再重复处理
        if (timerTask == null) {
            return;
        }
        timerTask.cancel();
        timerTask = null;
        if (!StringCheckUtils.isEmptyOrNull(value)) {
            // Only the exact string "true" counts as handled by the page, which is then told the
            // native button was clicked; null, empty or any other reply falls through to the
            // native back.
            if ("true".equals(value)) {
                webView.callHandler("nativeBackClicked", "", s -> ignoreNativeResult(s));
                return;
            }
        }
        postNavigateBack();
    }

    public static void ignoreNativeResult(String s) {
        // H5 页面回调，应用当前不需要额外处理。
    }

    public final void postNavigateBack() {
        // Posted through the handler rather than called directly, because the timeout path reaches
        // here from the Timer thread and navigateBack touches the WebView.
        handler.post(this::navigateBack);
    }

    /**
     * WebView加载网页的返回
     * 用来控制加载状态和标题
     */
    public class PageWebViewClient extends BridgeWebViewClient{

        public PageWebViewClient(BridgeWebView bridgeWebView) {
            super(bridgeWebView);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //loading动画展示
            loadingLayout.setVisibility(View.VISIBLE);
            Logger.debug("pageFinish","onPageStarted");
            //清空右上角特有按钮
            buttonText.setVisibility(View.GONE);
            buttonPic.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // The title is taken again on finish as well as in onReceivedTitle; the share button
            // follows the isshare extra, where only "Y" in any case shows it and a null flag hides
            // it.
            super.onPageFinished(webView, s);
            Logger.debug("pageFinish","onPageFinished");
            //获取页面的标题
            String title = webView.getTitle();
            titleView.setText(title);
            //判断该详情页需不需要分享功能
            if ("Y".equalsIgnoreCase(shareFlag)){
                shareButton.setVisibility(View.VISIBLE);
            }else {
                shareButton.setVisibility(View.GONE);
            }
            adjustTitleWidth();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so pages with certificate problems are not shown.
            handler.cancel();
        }
    }

    /**
     * WebView加载网页的返回
     * 用来控制进度条加载
     */
    public class ProgressWebChromeClient extends WebChromeClient {
        /**
         * The bar added by setupWebView; this client is the only code here that updates it.
         */
        public android.widget.ProgressBar progressBar;

        public ProgressWebChromeClient(android.widget.ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            Logger.debug("pageFinish","onPageProgress==="+i);
            // At 100 the bar is hidden; any lower value shows it and sets its progress.
            if (i == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Sets the title as soon as it arrives, applies the same share-button rule as
            // onPageFinished, then resizes the title.
            titleView.setText(title);
            //判断该详情页需不需要分享功能
            if ("Y".equalsIgnoreCase(shareFlag)){
                shareButton.setVisibility(View.VISIBLE);
            }else {
                shareButton.setVisibility(View.GONE);
            }
            adjustTitleWidth();
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one fullscreen view is shown at a time; a second request is ended at once
            // through its callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The video view is wrapped in a FullscreenHolder laid over the decor view, the refs
            // are kept so onHideCustomView can undo it, and the screen turns to landscape.
            FrameLayout decorView = (FrameLayout) BannerDetialsActivity.this.getWindow().getDecorView();
            fullscreenHolder = new FullscreenHolder(BannerDetialsActivity.this);
            fullscreenHolder.addView(view, fullscreenParams);
            decorView.addView(fullscreenHolder, fullscreenParams);
            customView = view;
            customViewCallback = callback;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Keeps the page's callback for the popup and picker paths to answer later.
            BannerDetialsActivity.this.filePathCallback = filePathCallback;
            showUploadPopup();
            // Returning true tells the WebView the app will deliver the file result itself through
            // the stored callback.
            return true;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing to undo if no fullscreen view is showing; otherwise the holder is removed,
            // the WebView callback told, and portrait restored.
            if (customView == null) {
                return;
            }
            FrameLayout decorView = (FrameLayout) BannerDetialsActivity.this.getWindow().getDecorView();
            decorView.removeView(fullscreenHolder);
            fullscreenHolder = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Creates an empty timestamped jpg in the app's pictures directory, asks the camera app to
     * write into it, and answers the page's file input from the result. Any exception is only
     * printed, which leaves filePathCallback unanswered.
     */
    public void openCamera(){
        try {
            //调用相机拍照
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A name such as osc_20240101093000.jpg is unique only to the second, so two shots in
            // the same second reuse one file.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            String filename = "osc_" + timeStampFormat.format(new Date())
                    + ".jpg";
            File path = new File(ImageStoreKt.getPicturesDirectory(BannerDetialsActivity.this));
            if (!path.exists()) {
                path.mkdirs();
            }
            cameraFile = new File(ImageStoreKt.getPicturesDirectory(BannerDetialsActivity.this), filename);
            if (!cameraFile.exists()) {
                cameraFile.createNewFile();
            }
            cameraUri = Uri.fromFile(cameraFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(BannerDetialsActivity.this, "com.dalronia.saleshelper.FileProvider", cameraFile);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }
            ActivityLauncher.launch(BannerDetialsActivity.this, takePhotoIntent, new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Uri uri = null;
                    // -1 is Activity.RESULT_OK, meaning the photo was taken; any other code, such
                    // as a cancel, answers the page with null.
                    if (-1 == result.getResultCode()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(BannerDetialsActivity.this, "com.dalronia.saleshelper.FileProvider", cameraFile);
                        } else {
                            uri = cameraUri;
                        }
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(new Uri[]{uri});
                            filePathCallback = null;
                        }
                    } else {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click is logged when a sharecount code was passed. Without a userId, TransitionActivity
     * opens and nothing is shared.
     */
    private void onShareClicked(View view) {
        //记录分享点击
        if(!StringCheckUtils.isEmptyOrNull(shareCount)){
            ServerApi.logSimpleEvent(this, shareCount);
        }
        // 只有登录的用户才能分享
        if (StringCheckUtils.isEmptyOrNull(userId)) {
            Intent intent = new Intent();
            intent.setClass(this, TransitionActivity.class);
            startActivity(intent);
        } else {
            String shareURL;
            String shareImage;
            // 相对地址补齐基础域名，含 userid 时追加用户 id。
            if (StringCheckUtils.isEmptyOrNull(shareUrl)) {
                shareURL = targetUrl;
                // A URL with "http" nowhere in it is taken as relative and gets the base URL
                // prepended.
                if (!shareURL.contains("http") && !shareURL.contains("https")) {
                    shareURL = ApiConfig.getBaseUrl() + targetUrl;
                }
            } else {
                shareURL = shareUrl;
                if (!shareURL.contains("http") && !shareURL.contains("https")) {
                    shareURL = ApiConfig.getBaseUrl() + shareUrl;
                }
                // A share URL containing "userid" gets the user id appended at the end. For
                // example, "x.html?userid=" with userId "42" becomes "x.html?userid=42".
                if (shareURL.contains("userid")) {
                    shareURL = shareURL + userId;
                }
            }
            // 分享图片可能是相对地址
            if (!StringCheckUtils.isEmptyOrNull(sharePic) && !sharePic.startsWith("http")) {
                // A share picture without an http start is taken as relative and prefixed with the
                // base URL; an empty or null picture is passed on as is.
                shareImage = ApiConfig.getBaseUrl() + sharePic;
            } else {
                shareImage = sharePic;
            }
            shareHelper.setShareData(shareTitle, shareContent, shareURL, shareImage);
            shareHelper.showShareDialog();
        }
    }

    /**
     * newh5 opens the link in BBWebActivity, popuph5 shows it in a dialog, and any other type
     * hands the saved raw JSON back to the page through topRightClicked.
     */
    private void onTopRightClicked(View view) {
        if ("newh5".equals(topRightInfo.getButtontype())) {
            Intent intent = new Intent();
            intent.setClass(BannerDetialsActivity.this, BBWebActivity.class);
            intent.putExtra("url", topRightInfo.getLink());
            intent.putExtra("title", "h5page");
            startActivity(intent);
        } else {
            if ("popuph5".equals(topRightInfo.getButtontype())){
                //展示页面弹窗
                if (popupDialog == null) {
                    popupDialog = popupManager.showUploadAudioDialog(BannerDetialsActivity.this, topRightInfo.getLink());
                }
                popupDialog.show();
            }else {
                //解析内容，通知H5
                webView.callHandler("topRightClicked", topRightInfo.getH5Str(), new JsCallback() {
                    @Override
                    public void onCallback(String s) {
                        Logger.log("webBack", s);
                    }
                });
            }
        }
    }
    /**
     * Does the same as onTopRightClicked, for the image form of the top-right button.
     */
    private void onTopButtonClicked(View view) {
        if ("newh5".equals(topRightInfo.getButtontype())) {
            Intent intent = new Intent();
            intent.setClass(BannerDetialsActivity.this, BBWebActivity.class);
            intent.putExtra("url", topRightInfo.getLink());
            intent.putExtra("title", "h5page");
            startActivity(intent);
        } else {
            if ("popuph5".equals(topRightInfo.getButtontype())){
                //展示页面弹窗
                if (popupDialog == null) {
                    popupDialog = popupManager.showUploadAudioDialog(BannerDetialsActivity.this, topRightInfo.getLink());
                }
                popupDialog.show();
            }else {
                //解析内容，通知H5
                webView.callHandler("topRightClicked", topRightInfo.getH5Str(), new JsCallback() {
                    @Override
                    public void onCallback(String s) {
                        Logger.log("webBack", s);
                    }
                });
            }
        }
    }

    private void onShareIconClicked(View view) {
        // Logs the tap with the channel, and the channel id when one is given. Sharing goes ahead
        // only when the page gave a link; the image is used exactly as the page sent it.
        if (!StringCheckUtils.isEmptyOrNull(bannerInfo.getChannel())) {
            if (StringCheckUtils.isEmptyOrNull(bannerInfo.getChannelid())) {
                ServerApi.logSimpleEvent(BannerDetialsActivity.this, bannerInfo.getChannel());
            } else {
                ServerApi.logEvent(BannerDetialsActivity.this, bannerInfo.getChannel(), bannerInfo.getChannelid(), "");
            }
        }
        // 分享图片直接使用接口返回的 image，不拼接基础域名。
        if (StringCheckUtils.isEmptyOrNull(bannerInfo.getLink())) return;
        shareHelper.setShareData(bannerInfo.getTitle(), bannerInfo.getDesc(), bannerInfo.getLink(), bannerInfo.getImage());
        shareHelper.showShareDialog();
    }

    /**
     * Hides itself, drops WebView back history and reloads currentUrl, the first page loaded, so
     * later back presses start from there.
     */
    private void onHomeClicked(View view) {
        homeButton.setVisibility(View.GONE);
        webView.clearHistory();
        webView.loadUrl(currentUrl);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus, destroys the WebView and releases popups so none outlive the
        // activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Cancelling the timer drops any pending back-timeout task, so it cannot go back after the
        // activity is gone.
        timer.cancel();
        timer = null;
        if (popupDialog != null &&popupDialog.isShowing()){
            popupDialog.dismiss();
            popupDialog = null;
        }
        uploadPopup =null;
        shareHelper = null;
    }
}
