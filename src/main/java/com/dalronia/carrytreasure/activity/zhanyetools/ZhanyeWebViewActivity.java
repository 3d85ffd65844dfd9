/*
 * Hosts a JS-bridge web page for a tool and keeps a native top bar in step with it. The page can
 * change the bar's visibility, share data, home button, right-hand button and payment through the
 * bridge callbacks. onCreate builds a Tool either from a VIEW deep link's "url" and "sharevalue"
 * query parameters or from the "tool" extra. initView then loads the tool URL and wires the
 * buttons, and setupWebView installs the page and chrome clients plus the bridge callback. A file
 * chooser request is parked in filePathCallback until the camera, the picture picker or a cancel
 * answers it. Payment results arrive over EventBus and are passed back to the page.
 */
package com.dalronia.carrytreasure.activity.zhanyetools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.JsCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.H5BridgeHandlers;
import com.dalronia.carrytreasure.bean.BBH5Info;
import com.dalronia.carrytreasure.bean.Tool;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.saleshelper.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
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
import unnamed.StringUtils;
import unnamed.PictureSelectorHelper;
import unnamed.ViewUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.ImageSaver;
import unnamed.PayCancelEvent;
import unnamed.PaySuccessEvent;
import unnamed.ImageStoreKt;
import unnamed.ImageLoader;
import unnamed.ActivityLauncher;
import unnamed.PermissionHelper;
import unnamed.DialogManager;
import unnamed.Logger;
import unnamed.ToastUtils;
import unnamed.MenuPopupWindow;

/**
 * Suppresses the lint warning about JavaScript being enabled for the bridge web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ZhanyeWebViewActivity extends BaseActivity {

    public LinearLayout backBanner;

    public ImageView homeButton, backImage, shareImage;
    public BridgeWebView webView;
    public TextView titleView, rightText;
    public LinearLayout shareLayout, rightLayout;
    public LoadingView loadingView;
    public ShareDialog shareHelper;
    public ImageView rightImage;
    public MenuPopupWindow uploadPopup;
    /**
     * Pending answer for the page's file chooser; every path that answers it sets it back to null,
     * so a later path finds nothing to answer.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * photoFile is the camera's output target and photoUri its file URI; launchCamera sets both
     * and onCameraResult reads them.
     */
    public Uri photoUri;
    public File photoFile;
    public RelativeLayout topLayout;
    /**
     * Only set from a VIEW deep link; url is also what gets cached when the activity is left.
     */
    public String url, shareValue;
    /**
     * Share data pushed by the page through shareWeChat; while non-null, the share button uses it
     * instead of the Tool's share fields.
     */
    public BBH5Info h5Info;
    /**
     * Created in initView, used to time out a back press, cancelled in onDestroy.
     */
    public Timer timer;
    public Tool tool;
    /**
     * Absolute URL first loaded; back handling treats it as the root, so on this URL back leaves
     * the activity instead of walking history.
     */
    public String toolUrl;
    public String hitImageUrl;
    /**
     * Set by customFunction, which is also the only place that makes the right-hand text or image
     * button visible.
     */
    public BBH5Info buttonInfo;
    /**
     * Timeout task of the back press currently waiting for the page's "noGoBack" answer; cleared
     * when the page answers in time.
     */
    public TimerTask backTask;

    /**
     * Keeps the bridge client's own message handling and resets the native top bar on every
     * navigation.
     */
    public class BridgeWebClient extends BridgeWebViewClient {

        public BridgeWebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // hideTopBar may have hidden the bar or header on the previous page, so each page
            // start shows them again.
            topLayout.setVisibility(View.VISIBLE);
            setHeaderViewVisible();
            titleView.setText(webView.getTitle());
            // The title width is recomputed because the home button's visibility can differ from
            // page to page.
            applyMaxWidth(ZhanyeWebViewActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Pages with certificate errors are not loaded; the super implementation is not
            // called, so nothing else decides otherwise.
            handler.cancel();
        }

    }

    /**
     * Drives the thin progress bar, mirrors the page title into the native title and routes file
     * chooser requests to the upload popup.
     */
    public class ProgressWebChromeClient extends WebChromeClient {
        public ProgressBar progressBar;

        public ProgressWebChromeClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            Logger.debug("pageFinish", "onPageProgress===" + i);
            // Progress runs 0–100; only 100 hides the bar, any other value, e.g. 35, shows it
            // filled to 35 of 100.
            if (i == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsConfirm(webView, s, s1, jsResult);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
            applyMaxWidth(ZhanyeWebViewActivity.this);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the web view the app will answer the callback later, so it is
            // stored for the popup flows to deliver a Uri or null.
            ZhanyeWebViewActivity.this.filePathCallback = filePathCallback;
            openUploadPopup(ZhanyeWebViewActivity.this);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Walks page history only when off the root URL and history exists; otherwise caches url
        // and leaves. Unlike the back banner, this path never asks the page first.
        if (!toolUrl.equals(webView.getUrl()) && webView.canGoBack()) {
            webView.goBack();
        } else {
            ActivityCacheHelper.cacheUrl(this, url);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhanye_webview);
        topLayout = (RelativeLayout) findViewById(R.id.toplayou);
        backBanner = (LinearLayout) findViewById(R.id.banner_back);
        homeButton = (ImageView) findViewById(R.id.iv_home);
        backImage = (ImageView) findViewById(R.id.backimg);
        shareImage = (ImageView) findViewById(R.id.shareimg);
        webView = (BridgeWebView) findViewById(R.id.banner_webview);
        titleView = (TextView) findViewById(R.id.tv_title);
        shareLayout = (LinearLayout) findViewById(R.id.ll_top_share);
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        rightLayout = (LinearLayout) findViewById(R.id.ll_top_right);
        rightText = (TextView) findViewById(R.id.tv_top_right);
        rightImage = (ImageView) findViewById(R.id.iv_top_right);
        EventBus.getDefault().register(this);
        // Deep-link form is only honoured for ACTION_VIEW intents with non-empty data, e.g.
        // "...?url=tool/a.html&sharevalue=p*t*c*u".
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && !StringUtils.isEmptyOrNull(getIntent().getDataString())) {
            Uri url = Uri.parse(getIntent().getDataString());
            if (url != null) {
                this.url = url.getQueryParameter("url");
                shareValue = url.getQueryParameter("sharevalue");
            }
        }
        if (!StringUtils.isEmptyOrNull(this.url)) {
            tool = new Tool();
            if (!StringUtils.isEmptyOrNull(shareValue)) {
                // Splits "pic*title*content*link" on literal asterisks; fewer parts leave the
                // missing fields empty, so "p*t" gives empty content and share URL. Input made
                // only of asterisks splits to zero parts and returns before initView runs.
                String[] strTemp = shareValue.split("\\*");
                if (strTemp.length == 0) {
                    return;
                }
                tool.setSharepic((strTemp.length > 0 ? strTemp[0] : ""));
                tool.setSharetitle((strTemp.length > 1 ? strTemp[1] : ""));
                tool.setSharecontent((strTemp.length > 2 ? strTemp[2] : ""));
                tool.setShareurl((strTemp.length > 3 ? strTemp[3] : ""));
            }
            // The tool URL may still be relative; initView prefixes the base URL when it does not
            // start with "http".
            tool.setToolurl(this.url);
        } else {
            // Without a deep-link url the Tool comes from the "tool" extra; if that is absent too,
            // the activity finishes below.
            tool = (Tool) getIntent().getSerializableExtra("tool");
        }
        if (tool == null) {
            finish();
            return;
        }
        // Initial share button state only; shareWeChat can later show or hide it from the page.
        if (tool != null && !StringUtils.isEmptyOrNull(tool.getShareurl())) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // The web view is destroyed and nulled once the activity is gone.
            this.webView.destroy();
            this.webView = null;
        }
        if (this.timer != null) {
            // Cancelling the timer drops any back-timeout task still scheduled.
            this.timer.cancel();
            this.timer = null;
        }
        // Pairs with the register in onCreate so payment events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Tells the page it is being shown again; the reply goes to onResumeResult, which ignores
        // it.
        webView.callHandler("nativeWillShow", "", s -> onResumeResult(s));
    }

    public void initView() {
        timer = new Timer();
        shareHelper = new ShareDialog(this, 2, this);
        // "blue" in any letter case gives a coloured bar with white icons, any other non-empty
        // value a white bar with dark icons, and an empty value leaves the layout's defaults.
        String bgType = tool.getBgtype();
        if (!StringUtils.isEmptyOrNull(bgType)) {
            if ("blue".equalsIgnoreCase(bgType)) {
                topLayout.setBackgroundColor(getResources().getColor(R.color.myplans_back));
                backImage.setImageResource(R.mipmap.all_back_white);
                titleView.setTextColor(getResources().getColor(com.dalronia.saleshelper.R.color.white));
                shareImage.setImageResource(R.mipmap.sharebai);
            } else {
                topLayout.setBackgroundColor(getResources().getColor(com.dalronia.saleshelper.R.color.white));
                backImage.setImageResource(R.mipmap.all_back);
                titleView.setTextColor(getResources().getColor(R.color.font_black));
                shareImage.setImageResource(R.mipmap.share);
            }
        }

        // For deep-link launches the share icon depends only on whether a sharevalue was given.
        if (!StringUtils.isEmptyOrNull(url)) {
            if (!StringUtils.isEmptyOrNull(shareValue)) {
                shareImage.setVisibility(View.VISIBLE);
            } else {
                shareImage.setVisibility(View.GONE);
            }
        }
        String toolUrl = tool.getToolurl();
        // Setup, page load and every button listener below run only when the Tool has a URL;
        // otherwise the buttons stay unwired.
        if (!TextUtils.isEmpty(toolUrl)) {
            // Long-pressing an image or image link saves it; returning false in every case lets
            // the web view's own long-press handling still run.
            webView.setOnLongClickListener(view -> {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult != null) {
                    int type = hitTestResult.getType();
                    if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                        return false;
                    hitImageUrl = hitTestResult.getExtra();
                    ImageSaver.saveImage(this, hitImageUrl, false);
                }
                return false;
            });
            setupWebView();
            // Any URL starting with "http", including https, is kept; "tool/a.html" becomes the
            // base URL followed by "tool/a.html".
            if (!toolUrl.startsWith("http")) {
                toolUrl = ApiConfig.getBaseUrl() + toolUrl;
            }
            // The local variable shadows the field, so the resolved URL must be copied here for
            // back handling and the home button.
            this.toolUrl = toolUrl;
            webView.loadUrl(toolUrl);
            // Races the page against a 100 ms timer: TimerTask.cancel returns true only for a
            // scheduled task that has not run. If the page answers first, cancel succeeds and its
            // answer decides; if the timer fires first, its run cancels the task, so the later
            // answer's cancel returns false and the answer is dropped.
            backBanner.setOnClickListener(view -> {
                // Go back natively unless the page answers "noGoBack" within 100 ms
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        cancel();
                        // run executes on the Timer's thread, so the navigation goes through
                        // goBackDelayed's handler post.
                        goBackDelayed();
                    }
                };
                backTask = task;
                webView.callHandler("noGoBack", "", s -> {
                    if (!task.cancel()) {
                        return;
                    }
                    backTask = null;
                    // Only the exact answer "true" keeps the page in charge and sends
                    // "nativeBackClicked"; null, empty, "false" or anything else goes back
                    // natively.
                    if (StringUtils.isEmptyOrNull(s) || !"true".equals(s)) {
                        goBackDelayed();
                    } else {
                        webView.callHandler("nativeBackClicked", "", s1 -> onNativeBackResult(s1));
                    }
                });
                timer.schedule(task, 100);

            });
            // Page-supplied share data wins and logs its channel, with or without a channel id;
            // otherwise the Tool's share fields are used with their image and link passed through
            // ImageLoader.resolveUrl. With no Tool share URL a toast is shown and nothing is
            // shared.
            shareLayout.setOnClickListener(view -> {
                if (h5Info != null) {
                    String channel = h5Info.getChannel();
                    if (!StringUtils.isEmptyOrNull(channel)) {
                        if (StringUtils.isEmptyOrNull(h5Info.getChannelid())) {
                            ServerApi.logSimpleEvent(this, h5Info.getChannel());
                        } else {
                            ServerApi.logEvent(this, h5Info.getChannel(), h5Info.getChannelid(), "");
                        }
                    }
                    shareHelper.setShareData(h5Info.getTitle(), h5Info.getDesc(), h5Info.getLink(), h5Info.getImage());
                    shareHelper.showShareDialog();
                } else {
                    if (StringUtils.isEmptyOrNull(tool.getShareurl())) {
                        ToastUtils.show("暂无分享链接");
                        return;
                    }
                     String stringExtra = ImageLoader.resolveUrl(tool.getSharepic());
                     String stringExtra2 = ImageLoader.resolveUrl(tool.getShareurl());
                    shareHelper.setShareData(tool.getSharetitle(), tool.getSharecontent(), stringExtra2, stringExtra);
                    shareHelper.showShareDialog();
                }
            });
            // Returns to the root page: hides the button, clears history and reloads toolUrl.
            homeButton.setOnClickListener(view -> {
                homeButton.setVisibility(View.GONE);
                webView.clearHistory();
                webView.loadUrl(this.toolUrl);
            });

            // Button type "newh5" opens BBWebActivity on the link, "popuph5" shows a dialog for
            // the link, and any other type sends the raw JSON from customFunction back to the page
            // as "topRightClicked".
            rightText.setOnClickListener(view -> {
                if ("newh5".equals(buttonInfo.getButtontype())) {
                    Intent intent = new Intent();
                    intent.setClass(this, BBWebActivity.class);
                    intent.putExtra("url", buttonInfo.getLink());
                    intent.putExtra("title", "h5page");
                    startActivity(intent);
                } else if ("popuph5".equals(buttonInfo.getButtontype())) {
                    DialogManager.getInstance().showUploadAudioDialog(this, buttonInfo.getLink()).show();
                } else {
                    webView.callHandler("topRightClicked", buttonInfo.getH5Str(), s -> onRightTextResult(s));
                }
            });

            // Same dispatch as the text button; only the reply sink differs.
            rightImage.setOnClickListener(view -> {
                if ("newh5".equals(buttonInfo.getButtontype())) {
                    Intent intent = new Intent();
                    intent.setClass(this, BBWebActivity.class);
                    intent.putExtra("url", buttonInfo.getLink());
                    intent.putExtra("title", "h5page");
                    startActivity(intent);
                } else if ("popuph5".equals(buttonInfo.getButtontype())) {
                    DialogManager.getInstance().showUploadAudioDialog(this, buttonInfo.getLink()).show();
                } else {
                    webView.callHandler("topRightClicked", buttonInfo.getH5Str(), s -> onTopRightResult(s));
                }
            });
        }
    }

    /**
     * Same root-URL rule as onBackPressed, but finishes directly; reached only through
     * goBackDelayed.
     */
    private void goBackOrFinish() {
        if (!toolUrl.equals(webView.getUrl()) && webView.canGoBack()) {
            webView.goBack();
        } else {
            ActivityCacheHelper.cacheUrl(this, url);
            finish();
        }
    }

    public final void setupWebView() {
        ViewUtils.configureWebView(this, webView);

        // A 2 dp high, full-width horizontal progress bar is added inside the web view and handed
        // to the chrome client.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.progressbar_color);
        progressBar.setProgressDrawable(drawable);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 2.0F));
        progressBar.setLayoutParams(layoutParams);
        webView.addView(progressBar);

        // The page client extends BridgeWebViewClient so the bridge's own message handling keeps
        // working.
        webView.setWebViewClient(new BridgeWebClient(webView));
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));

        // Maps the page's bridge requests onto the native top bar, sharing, home button and
        // payment.
        new H5BridgeHandlers().registerJsHandlers(this, this, webView, new H5BridgeHandlers.WebViewCallback() {
            @Override
            public void customFunction(@Nullable String data) {
                // Empty data hides both right-hand buttons. Otherwise the JSON is kept raw in
                // h5Str for later "topRightClicked" calls, and a non-empty buttonname shows the
                // text button, else buttonpic is loaded into the image button.
                if (StringUtils.isEmptyOrNull(data)) {
                    rightText.setVisibility(View.GONE);
                    rightImage.setVisibility(View.GONE);
                } else {
                    buttonInfo = JsonParser.fromJson(data, BBH5Info.class);
                    buttonInfo.setH5Str(data);
                    if (!StringUtils.isEmptyOrNull(buttonInfo.getButtonname())) {
                        rightText.setVisibility(View.VISIBLE);
                        rightText.setText(buttonInfo.getButtonname());
                    } else {
                        rightImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadInto(buttonInfo.getButtonpic(), rightImage);
                    }
                }
                // The right layout's width just changed, so the title's limit is recomputed from
                // it.
                refreshTitleWidth(ZhanyeWebViewActivity.this);
            }

            @Override
            public void closePop(@Nullable String data) {
            }

            @Override
            public void showDownload(@Nullable String data) {
            }

            @Override
            public void hideTopBar(boolean hidden, boolean navDisabled) {
                if (hidden) {
                    topLayout.setVisibility(View.GONE);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
                if (navDisabled) {
                    setHeaderViewGone(true);
                } else {
                    setHeaderViewVisible();
                }
            }

            @Override
            public void exchangeConsumePay(@Nullable String data, @NotNull JsCallback callback) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    BBH5Info parsed = JsonParser.fromJson(data, BBH5Info.class);
                    if (parsed != null) {
                        payConsumeFor(ZhanyeWebViewActivity.this, parsed);
                    }
                }
            }

            @Override
            public void shareWeChat(@Nullable String data) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    shareLayout.setVisibility(View.VISIBLE);
                    h5Info = JsonParser.fromJson(data, BBH5Info.class);
                } else {
                    h5Info = null;
                    if (getTool(ZhanyeWebViewActivity.this) != null && !StringUtils.isEmptyOrNull(getTool(ZhanyeWebViewActivity.this).getShareurl())) {
                        shareLayout.setVisibility(View.VISIBLE);
                    } else {
                        shareLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void backToHome() {
                ActivityCacheHelper.cacheUrl(ZhanyeWebViewActivity.this, getLinkUrl(ZhanyeWebViewActivity.this));
                finish();
            }

            @Override
            public void showBackHome(String data) {
                if (StringUtils.isEmptyOrNull(data)) {
                    homeButton.setVisibility(View.GONE);
                    return;
                }
                BBH5Info bean = JsonParser.fromJson(data, BBH5Info.class);
                if ("Y".equals(bean.getIfshowhome())) {
                    homeButton.setVisibility(View.VISIBLE);
                } else {
                    homeButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Static forwarders let the inner and anonymous classes reach the instance methods through an
     * explicit activity argument.
     */
    public static void openUploadPopup(ZhanyeWebViewActivity activity) {
        activity.showUploadPopup();
    }

    public final void launchCamera() {
        try {
            Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
            // The name carries a timestamp to the second; if a file with that name already exists,
            // it is reused rather than recreated.
            String fileName = "osc_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                            + ".jpg";
            File storageDir = new File(ImageStoreKt.getPicturesDirectory(this));
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            photoFile = new File(ImageStoreKt.getPicturesDirectory(this), fileName);
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
            photoUri = Uri.fromFile(photoFile);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this,
                        "com.dalronia.saleshelper.FileProvider", photoFile);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            // The capture result is delivered to onCameraResult through ActivityLauncher;
            // exceptions while preparing the capture are only printed.
            ActivityLauncher.launch(this, camera, this::onCameraResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCameraResult(ActivityResult result) {
        // Any result other than RESULT_OK answers the page with null, which it treats as a
        // cancelled chooser.
        if (RESULT_OK != result.getResultCode()) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }
        Uri contentUri = null;
        // Rebuilds the same URI form the camera was given: a FileProvider content URI on N and
        // above, the stored file URI below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(this,
                    "com.dalronia.saleshelper.FileProvider", photoFile);
        } else {
            contentUri = photoUri;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{contentUri});
            filePathCallback = null;
        }
    }

    public final void showUploadPopup() {
        // A fresh popup from pop_upload_pic is built on each request with clickListener, then
        // shown at the bottom of the screen.
        uploadPopup = new MenuPopupWindow(R.layout.pop_upload_pic, this, clickListener);
        if (uploadPopup.isShowing()) {
            uploadPopup.dismiss();
        } else {
            View parent = LayoutInflater.from(this).inflate(R.layout.pop_upload_pic, null);
            uploadPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Dismisses the popup, then dispatches on the clicked view. Take photo asks for camera
     * permission first, and pick photo opens a single-image picker. The empty area and cancel
     * answer the page with null.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            uploadPopup.dismiss();
            if (v.getId() == R.id.dialog_mycard_takePhoto) {
                PermissionHelper.requestCamera(ZhanyeWebViewActivity.this, new PermissionHelper.ResultCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            launchCameraFor(ZhanyeWebViewActivity.this);
                        } else {
                            // A denied permission still answers the pending chooser with null
                            // before the toast.
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(null);
                                filePathCallback = null;
                            }
                            ToastUtils.show("请允许开启相机");
                        }
                    }
                });
            } else if (v.getId() == R.id.dialog_mycard_pickPhoto) {
                PictureSelectorHelper.selectPictures(ZhanyeWebViewActivity.this, 1, false, false, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            Uri contentUri = null;
                            String originalPath = result.get(0).getRealPath();
                            String path = originalPath.replaceAll("file://", "");
                            File file = new File(path);
                            // Same N-and-above FileProvider rule as the camera path, applied to
                            // the picked file.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                contentUri = FileProvider.getUriForFile(ZhanyeWebViewActivity.this,
                                        "com.dalronia.saleshelper.FileProvider", file);
                            } else {
                                contentUri = Uri.fromFile(file);
                            }
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(new Uri[]{contentUri});
                                filePathCallback = null;
                            }
                        } else {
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
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    };

    /**
     * Reply sinks for bridge calls whose answers need no native handling; each does nothing.
     */
    public static void onNativeBackResult(String data) {
    }

    public static void onRightTextResult(String data) {
    }

    public static void onTopRightResult(String data) {
    }

    public static void onResumeResult(String data) {
    }

    public final void payConsume(BBH5Info bbInfo) {
        // Copies the page's order fields one-to-one into the payment request and sends it through
        // an API created with ApiConfig.wxAppId.
        PayReq request = new PayReq();
        request.appId = bbInfo.getAppid();
        request.partnerId = bbInfo.getPartnerid();
        request.prepayId = bbInfo.getPrepayid();
        request.packageValue = bbInfo.getPackageValue();
        request.nonceStr = bbInfo.getNoncestr();
        request.timeStamp = bbInfo.getTimestamp();
        request.sign = bbInfo.getSign();
        IWXAPI api = WXAPIFactory.createWXAPI(this, ApiConfig.wxAppId);
        api.sendReq(request);
        // After sending, records "goods" as the payment type and the order id under these keys in
        // the shared preferences from BaseActivity.
        getSharedPreferences().encode("wxpaytype", "goods");
        getSharedPreferences().encode("orderid", bbInfo.getOrderid());
    }

    public static void onPaySuccessResult(String data) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payCancelResult(PayCancelEvent msg) {
        webView.callHandler("cancelPayFuc", "", new JsCallback() {
            @Override
            public void onCallback(String data) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(PaySuccessEvent msg) {
        // The value sent to the page is the event type itself only when it equals "vipgroup"; any
        // other type sends an empty string.
        String orderid = "";
        if ("vipgroup".equals(msg.getType())) {
            orderid = msg.getType();
        }
        String value = orderid;
        webView.callHandler("paySuccessFuc", value, s1 -> onPaySuccessResult(s1));
    }

    /**
     * Static accessors used from the bridge callback to read the activity's url and Tool.
     */
    public static String getLinkUrl(ZhanyeWebViewActivity activity) {
        return activity.url;
    }

    public static Tool getTool(ZhanyeWebViewActivity activity) {
        return activity.tool;
    }

    public static void triggerGoBack(ZhanyeWebViewActivity activity) {
        activity.goBackDelayed();
    }

    public static void launchCameraFor(ZhanyeWebViewActivity activity) {
        activity.launchCamera();
    }

    public static void payConsumeFor(ZhanyeWebViewActivity activity, BBH5Info bbInfo) {
        activity.payConsume(bbInfo);
    }

    public static void applyMaxWidth(ZhanyeWebViewActivity activity) {
        activity.setMaxWidth();
    }

    public static void refreshTitleWidth(ZhanyeWebViewActivity activity) {
        activity.adjustTitleWidth();
    }

    public final void goBackDelayed() {
        // Posts to handler so that a call from the Timer thread runs the web view navigation on
        // the handler's thread instead.
        handler.post(() -> goBackOrFinish());
    }

    public final void setMaxWidth() {
        // Reserves 55 dp per side, and another 55 dp per side while the home button shows; if 55
        // dp is 165 px on a 1080 px screen, the limit is 750 px, or 420 px with home.
        int screenWidth = DensityUtil.screenWidth(this) - 2 * DensityUtil.dpToPx(this, 55.0F);
        if (homeButton.getVisibility() == View.VISIBLE) {
            screenWidth = screenWidth - 2 * DensityUtil.dpToPx(this, 55.0F);
        }
        titleView.setMaxWidth(screenWidth);
    }

    public final void adjustTitleWidth() {
        // The left side needs 45 dp, or 90 dp with the home button visible.
        int buttonWidth = DensityUtil.dpToPx(this, 45.0F);
        if (homeButton.getVisibility() == View.VISIBLE) {
            buttonWidth = buttonWidth + DensityUtil.dpToPx(this, 45.0F);
        }
        // Measuring with UNSPECIFIED gives the right layout's natural width even before it has
        // been laid out again.
        rightLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rightPadding = rightLayout.getMeasuredWidth() + DensityUtil.dpToPx(this, 15.0F);
        // The larger side is reserved on both sides; with 45 dp as 135 px and a 200 px right
        // layout, 200 + 45 = 245 px wins, so on a 1080 px screen the limit is 1080 − 490 = 590 px.
        int leftWidth = (buttonWidth > rightPadding ? buttonWidth : rightPadding);
        int screenWidth = DensityUtil.screenWidth(this);
        titleView.setMaxWidth(screenWidth - leftWidth * 2);
    }

}
