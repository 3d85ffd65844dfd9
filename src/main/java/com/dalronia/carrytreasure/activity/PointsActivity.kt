/*
 * Hosts a web page inside an X5 bridge web view and connects the page to native title-bar
 * controls, WeChat pay, sharing and file upload. onCreate first works out which URL to load,
 * either from a deep link or from launch extras. A deep link with no userid is sent to the login
 * transition screen instead. Next, initView styles the bar and registers the web clients and JS
 * handlers, and then the URL is loaded. The page changes button visibility through bridge
 * callbacks, and these then recompute the title's maximum width. A file-chooser request waits in
 * filePathCallback until the camera, the picker or a cancel path answers it with URIs or null. Pay
 * results arrive as EventBus events between register in onCreate and unregister in onDestroy, and
 * are passed to the page through callHandler.
 */
package com.dalronia.carrytreasure.activity

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.JsCallback
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.BBH5Info
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.view.FullscreenHolder
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_points.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject

import unnamed.ActivityCacheHelper
import unnamed.ActivityLauncher
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.MenuPopupWindow
import unnamed.MmkvHelper
import unnamed.PairFactory
import unnamed.PayCancelEvent
import unnamed.PaySuccessEvent
import unnamed.PermissionHelper
import unnamed.PictureSelectorHelper
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils
import unnamed.store

/**
 * Activity that shows one H5 page and handles the title-bar buttons as its own click listener.
 */
class PointsActivity : BaseActivity(), View.OnClickListener {

    /**
     * View the page asked to show fullscreen. While it is non-null, a second fullscreen request is
     * refused and hiding is allowed.
     */
    private var customView: View? = null
    /**
     * Container added to the window's decor view while fullscreen is showing. It is removed and
     * cleared in onHideCustomView.
     */
    private var fullscreenHolder: FullscreenHolder? = null
    /**
     * Callback from the page's fullscreen request. It is told when the fullscreen view is taken
     * down.
     */
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    /**
     * Photo URI and file are kept between launching the camera and reading its result, because the
     * result callback rebuilds the returned URI from them.
     */
    private var photoUri: Uri? = null
    private var photoFile: File? = null
    /**
     * Last share payload sent by the page. The share button reads title, desc, link, image and the
     * logging channel from it.
     */
    private var shareInfo: BBH5Info? = null
    /**
     * Payload for the top-right button. Its h5Str holds the raw JSON so it can be echoed back to
     * the page.
     */
    private var pointsInfo: BBH5Info? = null
    private var shareHelper: ShareDialog? = null
    private var dialogHelper: DialogManager? = null
    /**
     * Created once on the first "popuph5" click and reused afterwards, so later clicks show the
     * first link it was built with.
     */
    private var popupDialog: Dialog? = null
    private var uploadPopup: MenuPopupWindow? = null
    /**
     * Pending answer to the page's file chooser. Every path that ends an upload calls
     * onReceiveValue once and then sets this to null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var desUrl: String? = ""
    private var toNext: String? = ""
    /**
     * Set only from an accepted deep link. When it is non-empty, onCreate uses the deep-link path
     * and ignores the launch extras.
     */
    private var targetUrl: String? = ""
    /**
     * Final absolute URL, filled only when onCreate builds a non-empty URL.
     */
    var loadingurl: String = ""
    /**
     * Launch options read from extras. They are nullable Booleans but always hold a value, because
     * every read supplies a default.
     */
    private var ifSplicing: Boolean? = false
    private var ifEncrypt: Boolean? = true
    private var ifWhiteNav: Boolean? = true
    /**
     * URL first loaded. Back and close step through web history only while the page is somewhere
     * else.
     */
    private var currentUrl: String? = ""
    private val fullscreenParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    /**
     * Routes clicks inside the upload popup to onUploadPopupClick.
     */
    private val backClickListener = View.OnClickListener { v -> onUploadPopupClick(v) }

    /**
     * Styles the title bar for a light or dark theme, installs the web view clients, and registers
     * the page's bridge callbacks. onCreate calls it after the launch options are set.
     */
    fun initView() {
        // ifWhiteNav defaults to true and is changed only by launch extras, so a deep-link launch
        // always gets the white bar.
        if (ifWhiteNav!!) {
            points_line.visibility = View.VISIBLE
            back_img.setImageResource(R.mipmap.all_back)
            points_title.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
            close_page.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
            title_text.setTextColor(ContextCompat.getColor(this, R.color.news_number))
            close_txt.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        } else {
            points_line.visibility = View.GONE
            back_img.setImageResource(R.mipmap.all_back_white)
            points_title.setBackgroundColor(ContextCompat.getColor(this, R.color.myplans_back))
            close_page.setBackgroundColor(ContextCompat.getColor(this, R.color.myplans_back))
            title_text.setTextColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
            close_txt.setTextColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
            points_close.setBackgroundColor(ContextCompat.getColor(this, R.color.myplans_back))
            // Only the dark theme recolors the status and navigation bars; the white theme leaves
            // them as they are.
            ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(R.color.myplans_back)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.titlecolor)
                .init()
        }

        ViewUtils.setupWebView(this, webview)
        webview.webViewClient = PointsWebViewClient(webview)
        val handlers = H5BridgeHandlers()
        handlers.registerJsHandlers(this, this, webview, object : H5BridgeHandlers.WebViewCallback {
            // A payment request from the page is sent on only when the JSON is non-empty and
            // parses to a payload. Otherwise nothing happens.
            override fun exchangeConsumePay(json: String?, function: JsCallback) {
                super.exchangeConsumePay(json, function)
                if (!StringUtils.isEmptyOrNull(json)) {
                    val data = JsonParser.fromJson(json, BBH5Info::class.java)
                    if (data != null) {
                        payConsume(data)
                    }
                }
            }

            // The home icon shows only for ifshowhome equal to "Y". Empty JSON, other values or a
            // failed parse hide it.
            override fun showBackHome(json: String?) {
                super.showBackHome(json)
                if (StringUtils.isEmptyOrNull(json)) {
                    iv_home.visibility = View.GONE
                    return
                }
                // This local shareInfo shadows the field, so the stored share payload is left
                // unchanged here.
                val shareInfo = JsonParser.fromJson(json, BBH5Info::class.java)
                if ("Y" == shareInfo?.ifshowhome) {
                    iv_home.visibility = View.VISIBLE
                } else {
                    iv_home.visibility = View.GONE
                }
            }

            // Any non-empty JSON shows the share icon, even if parsing gives null. In that case a
            // share click finds no link and returns.
            override fun shareWeChat(json: String?) {
                super.shareWeChat(json)
                if (!StringUtils.isEmptyOrNull(json)) {
                    iv_share.visibility = View.VISIBLE
                    shareInfo = JsonParser.fromJson(json, BBH5Info::class.java)
                } else {
                    iv_share.visibility = View.GONE
                }
                adjustTitleWidth()
            }

            // Page-requested exit goes through the same exit hook as the close button and back
            // key.
            override fun backToHome() {
                super.backToHome()
                ActivityCacheHelper.onExit(this@PointsActivity, targetUrl)
                finish()
            }

            // hideTitle controls the title bar and its divider line. hideHeader is passed to the
            // base activity's header helpers.
            override fun hideTopBar(hideTitle: Boolean, hideHeader: Boolean) {
                super.hideTopBar(hideTitle, hideHeader)
                if (hideTitle) {
                    points_title.visibility = View.GONE
                    points_line.visibility = View.GONE
                } else {
                    points_title.visibility = View.VISIBLE
                    points_line.visibility = View.VISIBLE
                }
                if (hideHeader) {
                    setHeaderViewGone(true)
                } else {
                    setHeaderViewVisible()
                }
            }

            // Configures the top-right button. A non-empty buttonname shows the text view;
            // otherwise the image view loads buttonpic. Empty JSON hides both.
            override fun customFunction(json: String?) {
                super.customFunction(json)
                if (StringUtils.isEmptyOrNull(json)) {
                    tv_points.visibility = View.GONE
                    iv_points.visibility = View.GONE
                } else {
                    pointsInfo = JsonParser.fromJson(json, BBH5Info::class.java)
                    pointsInfo?.h5Str = json
                    // This branch only makes one view visible. The other stays hidden because
                    // onPageStarted hides both at the start of each page.
                    if (!StringUtils.isEmptyOrNull(pointsInfo?.buttonname)) {
                        tv_points.visibility = View.VISIBLE
                        tv_points.text = pointsInfo?.buttonname
                    } else {
                        iv_points.visibility = View.VISIBLE
                        ImageLoader.loadImage(
                            pointsInfo?.buttonpic,
                            iv_points
                        )
                    }
                }
                adjustTitleWidth()
            }

            // These two only call the interface defaults and change no native state.
            override fun showDownload(json: String?) {
                super.showDownload(json)
            }

            override fun closePop(json: String?) {
                super.closePop(json)
            }
        })
        // Progress, title, file-chooser and fullscreen events go to the client below, which drives
        // the progress bar passed in here.
        webview?.webChromeClient = FullscreenChromeClient(progressbar)
        iv_share.setOnClickListener(this)
        tv_points.setOnClickListener(this)
        iv_points.setOnClickListener(this)
        iv_home.setOnClickListener(this)
    }

    /**
     * Extends the bridge's own client so bridge messages keep being handled, and adds title and
     * button upkeep.
     */
    private inner class PointsWebViewClient(webView: BridgeWebView) : BridgeWebViewClient(webView) {

        /**
         * Every certificate error cancels the load, so the page stops without a prompt to the
         * user.
         */
        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
            // 证书错误时取消加载
            sslErrorHandler.cancel()
        }

        /**
         * Takes the document title once loading ends and refits it next to the buttons.
         */
        override fun onPageFinished(webView: WebView?, s: String?) {
            super.onPageFinished(webView, s)
            title_text.text = webView?.title
            adjustTitleWidth()
        }

        /**
         * Hides all top-right buttons when each page starts loading, so every page must ask for
         * them again through the bridge.
         */
        override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
            super.onPageStarted(webView, s, bitmap)
            tv_points.visibility = View.GONE
            iv_points.visibility = View.GONE
            iv_share.visibility = View.GONE
        }
    }

    /**
     * Chrome client that drives the progress bar and title and handles file choosing and
     * fullscreen video.
     */
    private inner class FullscreenChromeClient(ProgressBar: ProgressBar) : WebChromeClient() {
        private var progressBar: ProgressBar = ProgressBar

        /**
         * At 100 the bar hides. Any other value shows it at that progress.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress == 100) {
                progressBar.visibility = View.GONE
            } else {
                progressBar.visibility = View.VISIBLE
                progressBar.progress = newProgress
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            title_text.text = title
            adjustTitleWidth()
        }

        /**
         * Returning true tells the web view the app will answer through the callback. The callback
         * is kept, and the upload popup chooses how.
         */
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallbacka: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            filePathCallback = filePathCallbacka
            showUploadPopup()
            return true
        }

        /**
         * If a fullscreen view is already up, the new one is answered as hidden straight away and
         * not shown.
         */
        override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            if (customView != null) {
                callback?.onCustomViewHidden()
                return
            }

            // The page is hidden, and the custom view is wrapped in the holder and added over the
            // whole window, which is then locked to landscape.
            webview.visibility = View.INVISIBLE

            val decorView = window.decorView as FrameLayout
            fullscreenHolder = FullscreenHolder(this@PointsActivity)
            fullscreenHolder?.addView(view, fullscreenParams)
            decorView.addView(fullscreenHolder, fullscreenParams)
            customView = view

            customViewCallback = callback
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        /**
         * Undoes onShowCustomView. It removes the holder, clears state, tells the page the view is
         * gone, and restores the page and portrait orientation.
         */
        override fun onHideCustomView() {
            super.onHideCustomView()
            // Returns early when nothing is fullscreen, so a repeated hide call has no effect.
            if (customView == null) {
                return
            }

            val decorView = window.decorView as FrameLayout
            decorView.removeView(fullscreenHolder)
            fullscreenHolder = null
            customView = null
            customViewCallback?.onCustomViewHidden()

            webview.visibility = View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Opens the camera to write a new JPEG into the pictures directory, then hands its URI to the
     * pending file chooser. The file name is "osc_" plus a year-to-second timestamp.
     */
    private fun takePhoto() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val fileName = "osc_" + SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                .format(
                    Date()
                ) + ".jpg"
            //创建File对象用于存储拍照的图片
            // 创建文件夹
            val publicDir = File(store.getPicturesDirectory(this))
            if (!publicDir.exists()) {
                publicDir.mkdirs()
            }
            // 创建文件
            photoFile = File(store.getPicturesDirectory(this), fileName)
            if (!photoFile!!.exists()) {
                photoFile?.createNewFile()
            }
            photoUri = Uri.fromFile(photoFile)
            if (Build.VERSION.SDK_INT >= 24) {
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.dalronia.saleshelper.FileProvider", photoFile!!)
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
            }
            // The result callback runs after the camera returns. A null result, or any result code
            // other than -1, answers the page with null.
            ActivityLauncher.launch(
                this,
                intent,
                null,
                ActivityResultCallback<ActivityResult> { result ->
                    if (result == null || -1 != result.resultCode) {
                        if (null != filePathCallback) {
                            filePathCallback?.onReceiveValue(null)
                            filePathCallback = null
                        }
                        return@ActivityResultCallback
                    }
                    // Builds the URI the same way as for the intent, so the page gets the URI the
                    // camera wrote to.
                    val data: Uri = if (Build.VERSION.SDK_INT >= 24) {
                        FileProvider.getUriForFile(this, "com.dalronia.saleshelper.FileProvider", photoFile!!)
                    } else {
                        photoUri!!
                    }
                    if (null != filePathCallback) {
                        filePathCallback?.onReceiveValue(arrayOf(data))
                        filePathCallback = null
                    }
                }
            )
        } catch (e: Exception) {
            // Any failure while making the file or launching the camera is only printed.
            e.printStackTrace()
        }
    }

    /**
     * Counts visible top-right actions, from 0 to 2. Share counts once, and the points button
     * counts once whether text or image is showing. For example, share plus tv_points visible
     * gives 2.
     */
    private fun countVisibleActions(): Int {
        var count = 0
        if (iv_share.visibility == View.VISIBLE) count++
        if (iv_points.visibility == View.VISIBLE || tv_points.visibility == View.VISIBLE) count++
        return count
    }

    /**
     * Sets the given window flag bits only when the SDK level reads at least 14. If reading the
     * level fails, sdkInt stays 0 and no flag is set.
     */
    private fun applyWindowFlag() {
        var sdkInt = 0
        try {
            sdkInt = Build.VERSION.SDK_INT
        } catch (e: Exception) {
        }
        // 14 对应 ICE_CREAM_SANDWICH
        if (sdkInt >= 14) {
            window.setFlags(0x1000000, 0x1000000)
        }
    }

    /**
     * Order of back handling: an open popup dialog is closed first. Next, web history is stepped
     * back unless the page is on the start URL. Otherwise the exit hook runs and the activity
     * closes. For example, on currentUrl the activity exits even when canGoBack is true.
     */
    override fun onBackPressed() {
        if (popupDialog != null && popupDialog!!.isShowing) {
            popupDialog?.dismiss()
        } else {
            if (currentUrl != webview.url && webview.canGoBack()) {
                webview.goBack()
            } else {
                ActivityCacheHelper.onExit(this, targetUrl)
                super.onBackPressed()
            }
        }
    }

    override fun onClick(v: View) {
        // Taps that come too soon after a previous one are dropped.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v.id) {
            // Hides itself and reloads the start URL. Because webview.url then equals currentUrl,
            // the next back press leaves the activity.
            R.id.iv_home -> {
                iv_home.visibility = View.GONE
                webview.clearHistory()
                webview.loadUrl(currentUrl)
            }

            R.id.iv_points, R.id.tv_points -> {
                // H5按钮点击事件
                if ("newh5" == pointsInfo?.buttontype) {
                    val link = pointsInfo?.link
                    val pairs = arrayOf(
                        PairFactory.of("title", "h5page"),
                        PairFactory.of("url", link)
                    )
                    AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, pairs)
                } else if ("popuph5" == pointsInfo?.buttontype) {
                    if (popupDialog == null) {
                        popupDialog = dialogHelper?.showUploadAudioDialog(this, pointsInfo?.link)
                    }
                    popupDialog?.show()
                } else {
                    // H5方法
                    webview?.callHandler("topRightClicked", pointsInfo?.h5Str) {
                    }
                }
            }

            R.id.close_txt -> {
                ActivityCacheHelper.onExit(this, targetUrl)
                finish()
            }

            R.id.iv_share -> {
                // 分享点击
                if (!StringUtils.isEmptyOrNull(shareInfo?.channel)) {
                    if (StringUtils.isEmptyOrNull(shareInfo?.channelid)) {
                        ServerApi.logSimpleEvent(this, shareInfo?.channel)
                    } else {
                        ServerApi.logEvent(this, shareInfo?.channel, shareInfo?.channelid, "")
                    }
                }

                if (StringUtils.isEmptyOrNull(shareInfo?.link)) {
                    return
                }
                shareHelper?.setShareData(shareInfo?.title, shareInfo?.desc, shareInfo?.link, shareInfo?.image)
                shareHelper?.showShareDialog()
            }
        }
    }

    /**
     * Resolves the URL before any view setup, because a deep-link user with no userid is
     * redirected and this activity finishes early.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_points)
        EventBus.getDefault().register(this)
        // A deep-link url parameter is accepted only if it has no host or the same host as the
        // base API URL. Any other host leaves targetUrl empty, and the extras path is used
        // instead.
        if (intent != null && Intent.ACTION_VIEW == intent.action) {
            if (!StringUtils.isEmptyOrNull(intent.dataString)) {
                val uri = Uri.parse(intent.dataString)
                if (null != uri) {
                    val link = uri.getQueryParameter("url")
                    val linkHost = if (link != null) Uri.parse(link).host else null
                    if (linkHost == null || linkHost == Uri.parse(ApiConfig.getBaseUrl()).host) {
                        targetUrl = link
                        ifEncrypt = true
                    }
                }
            }
        }
        // A deep link needs a logged-in user. With an empty userid, LoginData carrying "points"
        // and the URL is sent to the transition screen, and this activity ends.
        if (!StringUtils.isEmptyOrNull(targetUrl)) {
            desUrl = targetUrl
            if (StringUtils.isEmptyOrNull(userid)) {
                val data = LoginData()
                data.toNext = "points"
                data.desurl = desUrl
                AnkoInternals.internalStartActivity(
                    this,
                    TransitionActivity::class.java,
                    arrayOf(PairFactory.of("loginData", data))
                )
                finish()
                return
            }
        } else {
            // Non-deep-link launches read their URL and options from extras. Missing booleans
            // default to no splicing, encrypted and white bar.
            desUrl = intent?.getStringExtra("desurl")
            toNext = intent?.getStringExtra("toNext")
            ifSplicing = intent?.getBooleanExtra("ifSplicing", false)
            ifEncrypt = intent?.getBooleanExtra("ifEncrypt", true)
            ifWhiteNav = intent?.getBooleanExtra("ifWhiteNav", true)
        }

        // Both helpers must exist before initView and any click, because share and popup clicks
        // use them.
        shareHelper = ShareDialog(this, -1, this)
        dialogHelper = DialogManager.getInstance()
        initView()

        // Close button follows the same history rule as back, except that it never closes an open
        // popup dialog first.
        points_close.setOnClickListener {
            if (currentUrl != webview.url && webview.canGoBack()) {
                webview.goBack()
            } else {
                ActivityCacheHelper.onExit(this, targetUrl)
                finish()
            }
        }

        // userid is AES-encrypted with the configured key and then encoded, so it can travel as a
        // query value.
        val username = Encoder.encode(AesUtil.encrypt(userid, AesKeyConfig.KEY))

        // Deep links always get the encrypted id. Otherwise ifSplicing decides whether to add an
        // id, and ifEncrypt chooses encrypted or plain. The id is appended with "&", never "?".
        // Example: desUrl "page?a=1" with splicing and no encryption gives "page?a=1&userid=" plus
        // the raw userid.
        var url = if (!StringUtils.isEmptyOrNull(targetUrl)) {
            "$desUrl&userid=$username"
        } else {
            if (ifSplicing!!) {
                if (ifEncrypt!!) {
                    "$desUrl&userid=$username"
                } else {
                    "$desUrl&userid=$userid"
                }
            } else {
                desUrl
            }
        }
        try {
            if (!StringUtils.isEmptyOrNull(url)) {
                // Anything not starting with "http" (which also covers https) is treated as
                // relative and gets the base URL in front.
                if (url?.startsWith("http") != true) {
                    url = ApiConfig.getBaseUrl() + url
                }
                loadingurl = url!!
            }
            // currentUrl is set even when the URL is empty, so the back and close checks compare
            // against that same value.
            currentUrl = url
            webview.loadUrl(url)
        } catch (e: Exception) {
            // Any exception while building or loading the URL only shows a load-failed toast.
            ToastUtils.showShort("加载失败")
        }
    }

    /**
     * Destroys the web view and unregisters from EventBus, then closes a showing popup dialog and
     * drops the share helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (webview != null) {
            webview.destroy()
        }
        EventBus.getDefault().unregister(this)
        if (popupDialog != null && popupDialog!!.isShowing) {
            popupDialog?.dismiss()
            popupDialog = null
        }
        shareHelper = null
    }

    override fun onResume() {
        super.onResume()
        // Tells the page on every resume, including the first, that the native screen is showing
        // again.
        webview?.callHandler("nativeWillShow", "") {
        }
    }

    /**
     * Copies the page's payment fields into a WeChat PayReq and sends it with the configured app
     * id. It then stores the pay type "goods" and the order id in the "GetDevice" store. The
     * data!! call throws if data is null.
     */
    fun payConsume(data: BBH5Info?) {
        val req = PayReq()
        req.appId = data!!.appid
        req.partnerId = data.partnerid
        req.prepayId = data.prepayid
        req.packageValue = data.packageValue
        req.nonceStr = data.noncestr
        req.timeStamp = data.timestamp
        req.sign = data.sign
        WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID).sendReq(req)
        val kv = MmkvHelper.getMmkv("GetDevice")
        kv?.encode("wxpaytype", "goods")
        kv?.encode("orderid", data.orderid)
    }

    /**
     * Main-thread EventBus handler. Only "vipgroup" payments pass their data to the page; other
     * types send an empty string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        val content: String? = if ("vipgroup" == event.type) {
            event.data
        } else {
            ""
        }
        webview.callHandler("paySuccessFuc", content) {
        }
    }

    /**
     * Sends the share outcome for a plan as JSON through the signed "PLNS-02" call. The callback
     * ignores both success and error.
     */
    fun postShare(issuccess: String, planid: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", userid)
            jsonObject.put("planid", planid)
            jsonObject.put("issuccess", issuccess)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postSignedCall("PLNS-02", this, jsonObject.toString(), ShareResultCallback())
    }

    /**
     * Caps the title width so it does not run under the side buttons. Example: at 3 px per dp,
     * 45dp is 135px, or 270 with home visible. A 200px button row plus 30px gives 230, so 270
     * wins, and a 1080px screen leaves 540px for the title.
     */
    private fun adjustTitleWidth() {
        // 计算按钮区宽度。显示首页按钮时取两倍宽度，否则只算一倍
        val baseMargin = DensityUtil.dp2px(this, 45f)
        val requiredWidth = if (iv_home.visibility == View.VISIBLE) {
            baseMargin * 2
        } else {
            baseMargin
        }

        // 用 ll_right_btn 的实际宽度做兜底，避免固定宽度太小
        ll_right_btn.measure(
            android.view.View.MeasureSpec.UNSPECIFIED,
            android.view.View.MeasureSpec.UNSPECIFIED
        )
        val rightBtnWidth = ll_right_btn.measuredWidth + DensityUtil.dp2px(this, 10f) // 再预留 10dp 边距
        // The larger of the fixed allowance and the measured button row is used as each side's
        // margin.
        val finalRightMargin = if (requiredWidth > rightBtnWidth) requiredWidth else rightBtnWidth

        // 标题两侧各留出按钮区宽度
        val maxTitleWidth = DensityUtil.getScreenWidth(this) - finalRightMargin * 2
        title_text.maxWidth = maxTitleWidth

    }

    /**
     * Builds a new upload menu each time. The inflated layout serves only as the anchor view for
     * showing the popup at the bottom of the screen.
     */
    private fun showUploadPopup() {
        uploadPopup = MenuPopupWindow(R.layout.pop_upload_pic, this, backClickListener)
        if (uploadPopup!!.isShowing)
            uploadPopup?.dismiss()
        else {
            val contentView = layoutInflater.inflate(R.layout.pop_upload_pic, null)
            uploadPopup?.showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Main-thread EventBus handler that tells the page the payment was cancelled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancelResult(event: PayCancelEvent) {
        webview?.callHandler("cancelPayFuc", "") {
        }
    }

    /**
     * Response handler for the share report. It ignores both outcomes.
     */
    class ShareResultCallback : ResponseCallback {
        override fun onSuccess(data: String) {
        }

        override fun onError(data: String) {
        }
    }

    /**
     * Handles upload-popup choices after closing the popup. Each branch ends by answering
     * filePathCallback, with null for an outside tap, a cancel or a denied camera.
     */
    private fun onUploadPopupClick(v: View) {
        uploadPopup?.dismiss()
        when (v.id) {
            R.id.empty_view -> {
                if (null != filePathCallback) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }

            // The camera opens only when all requested permissions are granted. Otherwise the page
            // gets null and a toast asks for camera access.
            R.id.dialog_mycard_takePhoto -> {
                PermissionHelper.requestCamera(this@PointsActivity, object : PermissionHelper.PermissionCallback2 {
                    override fun onPermissionResult(allGranted: Boolean) {
                        if (allGranted) {
                            takePhoto()
                        } else {
                            if (null != filePathCallback) {
                                filePathCallback?.onReceiveValue(null)
                                filePathCallback = null
                            }
                            ToastUtils.showShort("请允许开启相机")
                        }
                    }
                })
            }

            R.id.dialog_mycard_pickPhoto -> {
                PictureSelectorHelper.selectImages(this@PointsActivity, 1, false, false, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        if (result != null && result.isNotEmpty()) {
                            val picPath = result[0].realPath
                            val realPhotoPath = picPath.replace(Regex("file://"), "")
                            val photoFile = File(realPhotoPath)
                            val data: Uri = if (Build.VERSION.SDK_INT >= 24) {
                                FileProvider.getUriForFile(this@PointsActivity, "com.dalronia.saleshelper.FileProvider", photoFile)
                            } else {
                                Uri.fromFile(photoFile)
                            }
                            if (null != filePathCallback) {
                                filePathCallback?.onReceiveValue(arrayOf<Uri>(data))
                                filePathCallback = null
                            }
                        } else {
                            if (null != filePathCallback) {
                                filePathCallback?.onReceiveValue(null)
                                filePathCallback = null
                            }
                        }
                    }

                    override fun onCancel() {
                        if (null != filePathCallback) {
                            filePathCallback?.onReceiveValue(null)
                            filePathCallback = null
                        }
                    }
                })
            }
            R.id.dialog_mycard_cancel -> {
                if (null != filePathCallback) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        }
    }

}
