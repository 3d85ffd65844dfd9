/*
 * Shows a plan page inside a bridge-enabled web view for the logged-in user, getting the page URL
 * from a POST request and reloading it once a server-given interval has passed. initData checks
 * the stored user id and either opens the login screen or calls loadPlanData. On success,
 * loadPlanData loads the URL, records the load time in seconds and registers the bridge handlers
 * through which the page supplies share and download data. Pull-to-refresh, an EventBus event, a
 * tap on the login hint and visibility changes all lead back to loadPlanData, the last two through
 * refreshIfExpired. A file-chooser request from the page is held in filePathCallback until a
 * camera result, an album result, a cancel or a denied permission answers it.
 */
package com.dalronia.carrytreasure.fragment.version4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.version5.PlanActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.BBH5Info;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.chooseLocalImg.ChooseAblumPicActivity;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.view.CustomPtrHeader;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.DensityUtils;
import unnamed.HttpRequest;
import unnamed.ImageSaveHelper;
import unnamed.PicPickPopup;
import unnamed.PermissionUtil;
import in.srain.cube.views.ptr.PtrHandler;
import unnamed.ResponseCallback;
import unnamed.ShareDialog;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UrlConfig;
import unnamed.UserUtil;

/**
 * Lazily initialised fragment that is also the pull-to-refresh handler for its own refresh layout.
 * initData and every listener use the view fields looked up in initView3, so those views must be
 * bound before data loading starts.
 */
public class PlanFragmentRight extends LazyFragment implements PtrHandler {
    /**
     * Made visible when a bridge handler receives non-empty data. Hidden when a handler receives
     * empty data, when a new page starts loading, or when a pull refresh begins.
     */
    public RelativeLayout contentLayout;
    public PtrFrameLayout refreshLayout;
    public ImageView shareButton;
    public ImageView backButton;
    public ImageView downloadButton;
    public BridgeWebView webView;
    public LoadingView loadingView;
    public View loginHintView;
    public boolean dataLoaded = false;

    /**
     * Empty means not logged in. It is re-read from UserUtil in initData, on the login event and
     * on each tap of the login hint, and is sent as the request's userid.
     */
    public String userId = "";
    /**
     * Parsed with fastjson from the page's shareWeChat and showDownload bridge calls. While either
     * is null, its button returns without doing anything.
     */
    public BBH5Info shareInfo, downloadInfo;
    public String downloadUrl = "";
    public ShareDialog shareDialog;

    /**
     * Reload interval in seconds, kept as a string and taken from the response's time field. "0",
     * which is also the fallback when that field is absent, turns off refreshIfExpired.
     */
    public String refreshInterval = "0";
    /**
     * Epoch seconds of the last successful load. 0 means nothing has loaded yet, and
     * refreshIfExpired then does nothing.
     */
    public long lastLoadTime = 0;

    public PicPickPopup uploadPopup;

    public CustomPtrHeader headerView;
    /**
     * Pending answer to the page's file chooser, stored by onShowFileChooser. Each place that
     * answers it, with URIs or with null, sets it back to null right after, so it is answered at
     * most once.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Camera output file created in takePhoto and read back in onActivityResult under request code
     * 1.
     */
    public File photoFile;
    public Uri photoUri;


    public boolean webReady = false;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_plan_right;
    }


    /**
     * Runs on the main thread. Only an event whose which is "atteste" (case ignored) and whose
     * type is "13" has any effect. It re-reads the user id, then either shows the login hint or
     * reloads the plan without the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleeventbus(LocalRefreshEvent event){
        String which = event.getWhich();
        if(!StringUtils.isEmpty(which)) {
            if ("atteste".equalsIgnoreCase(which)) {
                String flag = event.getType();
                if(!StringUtils.isEmpty(flag)){
                    switch (flag){
                        case "13":
                            userId = UserUtil.getUserId(getActivity());
                            if(StringUtils.isEmpty(userId)){
                                loginHintView.setVisibility(View.VISIBLE);
                            }else{
                                loginHintView.setVisibility(View.GONE);
                                loadPlanData();
                            }
                            break;
                    }
                }
            }
        }
    }





    @Override
    public void initData() {
        super.initData();
       userId = UserUtil.getUserId(getActivity());
        if(StringUtils.isEmpty(userId)){
            Intent aIntent = new Intent();
            aIntent.setClass(getActivity(), ELoginActivity.class);
            startActivity(aIntent);
            loginHintView.setVisibility(View.VISIBLE);
        }else{
            loginHintView.setVisibility(View.GONE);
            showLoading();
            loadPlanData();
        }
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        contentLayout = (RelativeLayout)view.findViewById(R.id.content_layout);
        refreshLayout = (PtrFrameLayout)view.findViewById(R.id.refresh_layout);
        shareButton = (ImageView)view.findViewById(R.id.img_share);
        backButton = (ImageView)view.findViewById(R.id.img_back);
        downloadButton = (ImageView)view.findViewById(R.id.img_download);
        webView = (BridgeWebView)view.findViewById(R.id.banner_webview);
        loadingView = (LoadingView)view.findViewById(R.id.loadingView);
        loginHintView = view.findViewById(R.id.not_login);

        // Paired with the unregister in onDestroyView, so events are received only between view
        // creation and view teardown.
        EventBus.getDefault().register(PlanFragmentRight.this);
        // Wires listeners and web settings, and needs every field bound just above.
        initView();
    }

    public void initView(){
        //下拉刷新
        headerView = new CustomPtrHeader(getActivity(), true);
        headerView.setPtrFrame(refreshLayout);
        headerView.bindPtrFrame(refreshLayout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.addPtrUIHandler(headerView);
        refreshLayout.setPtrHandler(this);
        // The layout is wired with this fragment as its handler but is left disabled here.
        refreshLayout.setEnabled(false);

        // 注册长按下载图片
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View paramView) {
                // The hit-test result describes what was under the press; only the two image types
                // lead to a save.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String imgUrl = result.getExtra();
                    // Inline base64 images in png, jpg or jpeg form are not saved; the user gets a
                    // toast instead.
                    if (imgUrl.startsWith("data:image/png;base64") || imgUrl.startsWith("data:image/jpg;base64") || imgUrl.startsWith("data:image/jpeg;base64")) {
                        ToastUtil.Toast2.show("该图片暂不支持下载");
                    } else {
                        boolean isMindMap = false;
                        String urlLocal = webView.getUrl();
                        // The save helper receives true when the current page URL contains
                        // /mindMap, and false otherwise.
                        if (urlLocal.contains("/mindMap")) {
                            isMindMap = true;
                        } else {
                            isMindMap = false;
                        }
                        ImageSaveHelper.saveImage(getActivity(), imgUrl, isMindMap);
                    }
                }
                // Returning false leaves the long press unconsumed, so the web view's own
                // long-press handling still runs.
                return false;
            }
        });

        initWebSettings();

        //分享
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the page has sent share data. A logged-out user is sent to
                // the login screen instead of sharing.
                if(shareInfo == null){
                    return;
                }
                if(StringUtils.isEmpty(userId)){
                    Intent aIntent = new Intent();
                    aIntent.setClass(getActivity(), ELoginActivity.class);
                    startActivity(aIntent);
                }else{
                    String urlLocal = shareInfo.getLink();
                    if (StringUtils.isEmpty(urlLocal)) {
                        ToastUtil.Toast2.show("暂无分享链接");
                        return;
                    }

                    // A relative link is made absolute with the base URL, so "/p/1" becomes the
                    // base URL followed by "/p/1". Any link that starts with http, including
                    // https, is used as it is.
                    if (!urlLocal.startsWith("http")) {
                        urlLocal = UrlConfig.getBaseUrl() + urlLocal;
                    }

                    // The dialog is built anew on each tap, with a fixed title and description and
                    // an empty last argument.
                    shareDialog = new ShareDialog(getActivity(), -1, getActivity());
                    shareDialog.setShareData("家庭保障计划书", "我为您定制了一份专属家庭保障方案，请查收。", urlLocal, "");
                    shareDialog.showShare();
                }
            }
        });

        //下载计划书
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadInfo == null){
                    return;
                }
                // The image URL from the page's download data is opened with an ACTION_VIEW
                // intent, so whichever app handles that URL does the download.
                downloadUrl = downloadInfo.getImgUrl();
                if (StringUtils.isEmpty(downloadUrl)) {
                    ToastUtil.Toast2.show("暂无下载链接");
                    return;
                }
                Intent aIntent = new Intent();
                aIntent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(downloadUrl);
                aIntent.setData(content_url);
                startActivity(aIntent);
            }
        });

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back only within the web view's history; on the first page the tap does
                // nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        loginHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is re-read at the tap. When the user is logged in, the hint hides,
                // and refreshIfExpired reloads only if an earlier load succeeded and its interval
                // has run out.
                userId = UserUtil.getUserId(getActivity());
                if(StringUtils.isEmpty(userId)){
                    Intent aIntent = new Intent();
                    aIntent.setClass(getActivity(), ELoginActivity.class);
                    startActivity(aIntent);
                }else{
                    loginHintView.setVisibility(View.GONE);
                    refreshIfExpired();
                }
            }
        });

    }


    /**
     * 显示文件选择弹框
     */
    private void showUploadPopup() {
        // Builds a new popup on each call and shows it at the bottom of the screen; the freshly
        // inflated layout serves only as the anchor view.
        uploadPopup = new PicPickPopup(R.layout.pop_upload_pic, getActivity(), popupClickListener);
        if (uploadPopup.isShowing()) {
            uploadPopup.dismiss();
        } else {
            View rootview = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pop_upload_pic, null);
            uploadPopup
                    .showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 选择弹框点击逻辑
     */
    public View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            uploadPopup.dismiss();
            switch (v.getId()) {
                case R.id.dialog_mycard_takePhoto://拍照
                    PermissionUtil.INSTANCE.requestCameraPermission(getActivity(), new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                takePhoto();
                            } else {//取消文件选择
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                    filePathCallback = null;
                                }
                                ToastUtil.Toast2.show("请允许开启相机");
                            }
                        }
                    });
                    break;
                case R.id.dialog_mycard_pickPhoto://选择手机图片
                    PermissionUtil.INSTANCE.requestStoragePermission(getActivity(), new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                openAlbum();
                            } else {//取消文件选择
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                    filePathCallback = null;
                                }
                                ToastUtil.Toast2.show("请允许读取手机图片");
                            }
                        }
                    });
                    break;
                case R.id.dialog_mycard_cancel://取消
                case R.id.dialog_mycard_cancel_tv:
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    break;
            }
        }
    };

    /**
     * Creates an empty JPEG named osc_ plus a yyyyMMddHHmmss timestamp under UrlConfig.photoPath
     * and asks the camera to write into it. The result returns to onActivityResult under request
     * code 1.
     */
    private void takePhoto() {
        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//是否有内存卡
                String fileName = "osc_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
                String path = UrlConfig.photoPath;
                File destDir = new File(path);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                photoFile = new File(path, fileName); //放在自己的文件夹下
                if (!photoFile.exists()) {
                    photoFile.createNewFile();
                }
                photoUri = Uri.fromFile(photoFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.dalronia.saleshelper.FileProvider", photoFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                startActivityForResult(intent, 1);
            } else {
                // Without mounted external storage, no camera is launched and only a toast is
                // shown.
                ToastUtil.Toast2.show("储存卡不可用");
            }

        } catch (Exception e) {
            // Any failure in creating the file or starting the camera is only logged.
            e.printStackTrace();
        }
    }
    /**
     * Opens the album picker with size 0 and upStep "upload". Its chosen path comes back to
     * onActivityResult under request code 101, in the data extra.
     */
    private void openAlbum(){
        Intent aIntent = new Intent();
        aIntent.setClass(getActivity(), ChooseAblumPicActivity.class);
        aIntent.putExtra("size", 0);
        aIntent.putExtra("upStep", "upload");
        startActivityForResult(aIntent, 101);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
        // Allows a pull only when the library's default check finds the content scrolled to its
        // top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);

    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Hides the controls and reloads the plan. The refresh animation ends after a fixed 1000
        // ms, whether or not the request has finished.
        contentLayout.setVisibility(View.GONE);
        loadPlanData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                headerView.refreshComplete();
                refreshLayout.refreshComplete();
            }
        }, 1000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 1) { // 拍照选取
            if (resultCode == Activity.RESULT_OK) {
                Uri conten = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The URI is rebuilt from photoFile the same way takePhoto built it, so the
                    // page receives the URI of the file the camera wrote to.
                    conten = FileProvider.getUriForFile(getActivity(), "com.dalronia.saleshelper.FileProvider", photoFile);
                } else {
                    conten = photoUri;
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{conten});
                    filePathCallback = null;
                }
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }

        } else if (requestCode == 101) {//自定义相册选取
            if(resultCode == Activity.RESULT_OK){
                // The album result carries a local file path in the data extra, and an empty path
                // ends the method here.
                String imgUrl = data.getStringExtra("data");
                if (StringUtils.isEmpty(imgUrl))
                    return;
                File destDir = new File(imgUrl);
                Uri conten = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    conten = FileProvider.getUriForFile(getActivity(), "com.dalronia.saleshelper.FileProvider", destDir);
                } else {
                    conten = Uri.fromFile(destDir);
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{conten});
                    filePathCallback = null;
                }
            }else{
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }

        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.stopLoading();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Nulling the field makes the null check skip this block if the method runs again.
            webView = null;
        }
        webReady = false; // 清理 webReady
        super.onDestroyView();
        EventBus.getDefault().unregister(PlanFragmentRight.this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshIfExpired();
    }



    /**
     * 外链——通信方式
     */
    private void bindJsHandlers() {
        // 加载外链内容——分享
        webView.registerHandler("shareWeChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Non-empty data is parsed into shareInfo and shows the controls. Empty data hides
                // them but keeps the last shareInfo.
                if(!StringUtils.isEmpty(data)){
                    contentLayout.setVisibility(View.VISIBLE);
                    shareInfo = JSON.parseObject(data, BBH5Info.class);
                }else{
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });

        // 加载外链内容——下载
        webView.registerHandler("showDownload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Same rule as the share handler, applied to downloadInfo.
                if(!StringUtils.isEmpty(data)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    downloadInfo = JSON.parseObject(data, BBH5Info.class);
                }else{
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });

        // Calls the page's dataToJs handler with a fixed string and ignores the reply. Because
        // this method runs after each successful loadUrl, the same handler names are registered
        // again on every reload.
        webView.callHandler("dataToJs", "原生调用H5方法", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * 加载计划书url
     */
    private void loadPlanData() {
        // Posts the user id with type "1" under the planBook-01 key. The callback hides the
        // loading dialog in both the success and the failure case.
        JSONObject reqArg = new JSONObject();
        try {
            reqArg.put("userid",userId);
            reqArg.put("type","1");
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpRequest.post("planBook-01", getActivity(), reqArg.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                hideLoading();
                // An empty body is handled like a failure and shows the login hint.
                if(StringUtils.isEmpty(data)){
                    loginHintView.setVisibility(View.VISIBLE);
                }else{
                    try{
                        JSONObject resObj = new JSONObject(data);
                        String urlLocal = "";
                        // Only a status of "0" counts as success. Any other status, or none at
                        // all, shows the hint and the server's msg when one is present.
                        if(resObj.has("status") && "0".equals(resObj.getString("status"))){
                            // The time is stamped before the URL is checked, so a success without
                            // a URL also restarts the refresh interval.
                            lastLoadTime = System.currentTimeMillis() / 1000;

                            if(resObj.has("url"))
                                urlLocal = resObj.getString("url");

                            if(resObj.has("time"))
                                refreshInterval = resObj.getString("time");
                            else
                                refreshInterval = "0";

                            if(!StringUtils.isEmpty(urlLocal)) {
                                webView.loadUrl(urlLocal);
                                bindJsHandlers(); // 绑定 JS 回调
                            } else {
                                ToastUtil.Toast2.show("暂无计划书");
                            }
                        }else{
                            loginHintView.setVisibility(View.VISIBLE);
                            if(resObj.has("msg")){
                                ToastUtil.Toast2.show(resObj.getString("msg"));
                            }else {
                                ToastUtil.Toast2.show("暂无计划书");
                            }

                        }
                    }catch(Exception e){
                        // A body that fails to parse is only logged, and the view is left as it
                        // was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String data) {
                hideLoading();
                loginHintView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 检查配置项，进行刷新
     */
    public void refreshIfExpired() {
        // All times are in seconds. With lastLoadTime 1000 and refreshInterval "300", the deadline
        // is 1300: at 1301 the plan reloads, and at 1300 it does not, because the comparison is
        // strictly less-than.
        long curTimeSecond = System.currentTimeMillis() / 1000;
        if(lastLoadTime == 0)
            return;

        if("0".equals(refreshInterval))
            return;

        if((lastLoadTime + Integer.parseInt(refreshInterval)) < curTimeSecond){
            loadPlanData();
        }
    }


    /**
     * Turns off caching, enables JavaScript and DOM storage, pins text zoom at 100 percent, turns
     * off file access from file URLs and saved passwords or forms, and installs the bridge client
     * and the progress client.
     */
    private void initWebSettings() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setSaveEnabled(false);
        // Fallback for bridge messages that name no registered handler.
        webView.setDefaultHandler(new DefaultHandler());

        // 垂直滚动条 set false;
        webView.setVerticalScrollBarEnabled(false);
        // 水平滚动条 set false;
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        //x5内核滚动条置灰
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(0);
        }
        // 设置安全策略
        // 关闭从文件到文件的访问
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // 不允许通过加载的脚本访问文件
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setSupportZoom(true);          //支持缩放
        webView.getSettings().setAppCacheEnabled(false);   //设置是否使用应用缓存API
        webView.setWebViewClient(new PlanWebViewClient(webView));

          // 初始化进度条
        final ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressbar_color));
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 3.0F)));
        webView.addView(progressBar);

        // 设置进度条
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
    }

    /**
     * Extends the bridge client so that bridge messages keep being handled. Every override except
     * onPageStarted simply delegates to the base class.
     */
    public class PlanWebViewClient extends BridgeWebViewClient {
        public PlanWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedError(WebView arg0, int arg1, String arg2, String arg3) {
            super.onReceivedError(arg0, arg1, arg2, arg3);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView arg0, HttpAuthHandler arg1, String arg2, String arg3) {
            super.onReceivedHttpAuthRequest(arg0, arg1, arg2, arg3);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hides the controls at each page start, so they come back only when the new page
            // sends share or download data.
            contentLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslerror) {
            // 证书错误时交由默认处理，不再忽略
            super.onReceivedSslError(view, handler, sslerror);
        }
    }


    /**
     * Feeds load progress to the bar and routes the page's file-chooser requests to the upload
     * popup.
     */
    public class ProgressChromeClient extends WebChromeClient {
        private ProgressBar progressBar;

        public ProgressChromeClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // For example, progress 40 shows the bar at 40, and progress 100 hides it until the
            // next load reports a lower value.
            super.onProgressChanged(view, newProgress);
            // 页面加载到100%时隐藏进度条，否则显示并更新进度
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stores the callback in the fragment's field, not in the parameter of the same name.
            // Returning true tells the web view the request will be answered later.
            PlanFragmentRight.this.filePathCallback = filePathCallback;
            showUploadPopup();
            return true;
        }
    }

    /**
     * Only HomePageActivity and PlanActivity hosts get a dialog; any other host, or a fragment
     * with no activity, gets none.
     */
    private void showLoading() {
        if (getActivity() != null) {
            if (getActivity() instanceof HomePageActivity)
                ((HomePageActivity) getActivity()).showLoadingDialog();
            else if (getActivity() instanceof PlanActivity)
                ((PlanActivity) getActivity()).showLoadingDialog();
        }
    }

    /**
     * Mirrors showLoading for the same two host types, so a load in any other host runs without a
     * dialog to cancel.
     */
    private void hideLoading() {
        if (getActivity() != null) {
            if (getActivity() instanceof HomePageActivity)
                ((HomePageActivity) getActivity()).cancelLoadingDialog();
            else if (getActivity() instanceof PlanActivity)
                ((PlanActivity) getActivity()).cancelLoadingDialog();
        }
    }
}
