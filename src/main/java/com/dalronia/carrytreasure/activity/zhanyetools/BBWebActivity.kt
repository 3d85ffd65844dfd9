/*
 * Shows a web page inside a JavaScript-bridge WebView and wraps it in a native title bar that the
 * page controls. The URL comes either from a deep link, whose openurl must have the same host as
 * the API base URL, or from intent extras. Users who have no user id are sent to login first.
 * Bridge handlers registered in setupWebBridge store share, download and points data, and onClick
 * reads that data when a bar button is tapped. PageClient and ProgressChromeClient reset and
 * update the bar on each load, handle fullscreen video, and park file-input callbacks in
 * filePathCallback until the camera or gallery flow answers them. Back navigation first asks the
 * page, and payment results arrive through EventBus and are passed back to the page.
 */
package com.dalronia.carrytreasure.activity.zhanyetools

import android.annotation.SuppressLint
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
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.H5BridgeHandlers
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.BBH5Info
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.ShareModel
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
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_bbwebview.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import unnamed.ActivityCacheHelper
import unnamed.ActivityLauncher
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.ImageSaver
import unnamed.JsonParser
import unnamed.Logger
import unnamed.LogUtil
import unnamed.MenuPopupWindow
import unnamed.PayCancelEvent
import unnamed.PaySuccessEvent
import unnamed.PermissionHelper
import unnamed.PhoneUtils
import unnamed.PictureSelectorHelper
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.store

class BBWebActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created only on the branch of onCreate that loads a page, and cancelled in onDestroy; it
     * runs the 100 ms fallback tasks scheduled by the back button.
     */
    private var backTimer: Timer? = null
    /**
     * Most recent fallback back task, set when it is scheduled and cleared once the page's answer
     * is handled in onNativeBackResult.
     */
    private var backTask: TimerTask? = null
    /**
     * Pending answer for a page file input; the picker handlers call it with a Uri array or null
     * and then set it to null, so the same callback is not answered twice.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Non-null while fullscreen web content is shown; onShowCustomView refuses a second view and
     * onHideCustomView returns early when this is null.
     */
    private var customView: View? = null
    private var fullscreenHolder: FullscreenHolder? = null
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    private var cameraUri: Uri? = null
    private var cameraFile: File? = null
    private var pageReady=false
    /**
     * Filled from page bridge calls: shareInfo by shareWeChat, downloadInfo by showDownload and
     * pointsInfo by customFunction; onClick reads each one when its title-bar button is tapped.
     */
    private var shareInfo: BBH5Info?=null
    private var downloadInfo: BBH5Info?=null
    private var pointsInfo: BBH5Info?=null
    private var shareHelper: ShareDialog?=null
    private var uploadPopup: MenuPopupWindow?=null
    /**
     * Share data passed in through the sharemodel extra; the share button uses it only when the
     * page has supplied no shareInfo.
     */
    private var shareModel: ShareModel?=null
    private var dialogHelper: DialogManager?=null
    private var popupDialog: Dialog?=null
    /**
     * Either a link or raw markup starting with <html>; onCreate loads the latter as inline data
     * instead of as a URL.
     */
    private var url:String?=""
    /**
     * Also selects the bar layout: mingya hides the bar, and h5page makes the bar show the page's
     * own title as it loads.
     */
    private var title:String?=""
    /**
     * Both default to true when the intent carries no matching extra.
     */
    private var picShare:Boolean?=true
    private var needLogin:Boolean?=true
    private var longPressImageUrl: String? = ""
    /**
     * Resolved starting URL. The home button reloads it, and back navigation treats it as the root
     * and finishes instead of going back. It stays empty for inline HTML.
     */
    private var initialUrl: String? = ""
    /**
     * Set to outWeb only for accepted deep links, so that the login redirect can carry the target
     * URL.
     */
    private var openSource = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the window flag is already set when the view hierarchy is
        // created.
        enableHardwareAccel()
        setContentView(R.layout.activity_bbwebview)
        // Registered before the early-finish checks; onDestroy still runs after finish(), so it
        // unregisters on every path.
        EventBus.getDefault().register(this)
        if (Intent.ACTION_VIEW == intent.action) {
            if (!StringUtils.isEmptyOrNull(intent?.dataString)) {
                val data=Uri.parse(intent.dataString)
                data?.let {
                    var openurl = it.getQueryParameter("openurl")
                    val openHost = Uri.parse(ImageLoader.resolveUrl(openurl)).host
                    // A deep link whose openurl host differs from the API host is ignored and url
                    // stays empty. The activity then finishes at the empty-url check, or at the
                    // login check first when there is no user id.
                    if (openHost != Uri.parse(ApiConfig.getBaseUrl()).host) return@let
                    // Appends the user id with the right separator: p?a=1 becomes
                    // p?a=1&userid=<id>, while p becomes p?userid=<id>.
                    openurl = if (openurl?.contains("?")!!) {
                        "$openurl&userid=${getUserid()}"
                    } else {
                        "$openurl?userid=${getUserid()}"
                    }
                    url = openurl
                    needLogin=true
                    title = "h5page"
                    openSource = "outWeb"
                }
            }
        } else {
            url=intent.getStringExtra("url")
            // A missing title falls back to h5page, so the bar follows the page's own title.
            title = if (intent.hasExtra("title")) intent.getStringExtra("title") else "h5page"
            picShare = if (intent.hasExtra("picShare")) intent.getBooleanExtra("picShare",false) else true
            needLogin = if (intent.hasExtra("needLogin")) intent.getBooleanExtra("needLogin",false) else true
            if (intent.hasExtra("sharemodel")){
                shareModel=intent.getSerializableExtra("sharemodel") as ShareModel
            }
        }
        // Without a stored user id the activity opens TransitionActivity and finishes. For an
        // outWeb deep link, the LoginData carries bbweb and the target URL so the login flow can
        // return here.
        if (needLogin!! && StringUtils.isEmptyOrNull(userid)){
            if (openSource == "outWeb") {
                val loginData = LoginData().apply {
                    toNext = "bbweb"
                    this.url = this@BBWebActivity.url
                }
                startActivity<TransitionActivity>("loginData" to loginData)
            } else {
                startActivity<TransitionActivity>()
            }
            finish()
            return
        }else if (StringUtils.isEmptyOrNull(url)) {
            LogUtil.i("链接为空")
            finish()
            return
        }else{
            // The timer, dialogs, listeners and WebView setup happen only on this branch, so the
            // fields they set stay null after either early finish.
            backTimer= Timer()
            dialogHelper=DialogManager.getInstance()
            banner_close.setOnClickListener(this)
            iv_home.setOnClickListener(this)
            share_btn.setOnClickListener(this)
            download_btn.setOnClickListener(this)
            close_page.setOnClickListener(this)
            tv_points.setOnClickListener(this)
            iv_points.setOnClickListener(this)
            initView()
            if (!StringUtils.isEmptyOrNull(title)) {
                // The second named title shows the close button next to back, so adjustTitleWidth
                // later reserves double padding for it.
                if ("mingya"==title){
                    title_layout.visibility=View.GONE
                } else if ("核保助手"==title){
                    banner_title.text=title
                    banner_close.setImageResource(R.mipmap.all_back)
                    close_page.visibility=View.VISIBLE
                } else if ("h5page"==title){
                    banner_close.setImageResource(R.mipmap.all_back)
                } else{
                    banner_title.text=title
                    banner_close.setImageResource(R.mipmap.all_back)
                }
            }
            // Content starting with <html> loads with a null base URL and leaves initialUrl empty;
            // anything else goes through ImageLoader.resolveUrl first and is remembered as
            // initialUrl.
            if (url?.startsWith("<html>")!!) {
                webview.loadDataWithBaseURL(null,url, "text/html","utf-8",null)
            } else {
                url = ImageLoader.resolveUrl(url)
                initialUrl = url
                webview.loadUrl(url)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is stopped, emptied and has its client extension cleared before destroy().
        webview?.let {
            it.stopLoading()
            it.removeAllViews()
            it.removeAllViewsInLayout()
            it.setWebViewClientExtension(null)
            it.destroy()
        }
        pageReady=false
        EventBus.getDefault().unregister(this)
        if (popupDialog?.isShowing!=null && popupDialog?.isShowing==true){
            popupDialog?.dismiss()
            popupDialog = null
        }
        shareHelper = null
        uploadPopup=null
        // Cancelling the timer drops any fallback back task that is still pending, so it cannot
        // run after destruction.
        backTimer?.cancel()
        backTimer = null
    }

    override  fun onResume() {
        super.onResume()
        // Tells the page on every resume that it is visible again, including the first resume
        // after onCreate; the page's reply is discarded.
        webview?.callHandler("nativeWillShow","") {
            ignoreResumeResult(it)
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before any button logic runs.
        if (ClickUtils.isFastClick()){
            return
        }
        when (v?.id) {
            R.id.banner_close -> {
                // Go back natively unless the page answers "noGoBack" within 100 ms. Whichever
                // comes first cancels the task, so a late answer does not go back a second time.
                val task = object : TimerTask() {
                    override fun run() {
                        cancel()
                        postGoBack()
                    }
                }
                backTask = task
                webview?.callHandler("noGoBack", "") { result ->
                    if (task.cancel()) {
                        onNativeBackResult(result)
                    }
                }
                backTimer?.schedule(task, 100)
            }
            //关闭
            R.id.close_page -> {
                // Finishes at once whatever web history exists, unlike the back button.
                ActivityCacheHelper.clearCache(this, "")
                finish()
            }
            R.id.share_btn -> {
                // Page-supplied share data takes priority over shareModel. Its channel is logged
                // first, as a simple event when channelid is empty. An empty link then stops the
                // dialog from showing, although the event has already been logged.
                if (shareInfo !=null){
                    if (!StringUtils.isEmptyOrNull(shareInfo?.channel)){
                        if (StringUtils.isEmptyOrNull(shareInfo?.channelid)) {
                            ServerApi.logSimpleEvent(this,shareInfo?.channel)
                        }else{
                            ServerApi.logEvent(this, shareInfo?.channel, shareInfo?.channelid, "")
                        }
                    }
                    if (StringUtils.isEmptyOrNull(shareInfo?.link)) return
                    shareHelper?.setShareData(shareInfo?.title,shareInfo?.desc,shareInfo?.link,shareInfo?.image)
                    shareHelper?.showShareDialog()
                } else if (shareModel!=null){
                    shareHelper?.setShareData(shareModel?.title,shareModel?.summary,shareModel?.url,shareModel?.pic)
                    shareHelper?.showShareDialog()
                }
            }
            R.id.download_btn -> {
                // This local url shadows the field; only the download image address from the
                // page's showDownload call is used.
                val url=downloadInfo?.imgUrl
                if (StringUtils.isEmptyOrNull(url)){
                    LogUtil.i("暂无下载链接")
                    return
                }
                PhoneUtils.saveImage(this,url!!)
            }
            R.id.iv_home -> {
                // Hides itself, drops the back history and reloads initialUrl, so back navigation
                // from there leaves the activity instead of returning into earlier pages.
                iv_home.visibility=View.GONE
                webview.clearHistory()
                webview.loadUrl(initialUrl)
            }
            R.id.tv_points,R.id.iv_points ->{
                // buttontype newh5 opens another instance of this activity, and popuph5 builds one
                // dialog on the first tap and reuses it. Any other value, including a null
                // pointsInfo, sends the raw JSON kept in h5Str to the page's topRightClicked
                // handler.
                if ("newh5"==pointsInfo?.buttontype){
                    startActivity<BBWebActivity>("title" to "h5page","url" to pointsInfo?.link)
                } else if ("popuph5"==pointsInfo?.buttontype){
                    if (popupDialog == null) {
                        popupDialog= dialogHelper?.showUploadAudioDialog(this, pointsInfo?.link)
                    }
                    popupDialog?.show()
                }else{
                    webview?.callHandler("topRightClicked",pointsInfo?.h5Str) { result ->
                        ignoreTopRightResult(result)
                    }
                }

            }
        }
    }

    /**
     * Adds a 2 dp horizontal progress bar as a child of the WebView itself and hands it to
     * ProgressChromeClient, which shows and fills it during loads. PageClient wraps this same
     * webview so bridge messages are routed through it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        ViewUtils.initWebView(this, webview)
        webview.webViewClient = PageClient(webview)
        val bar = ProgressBar(
                this
                , null
                , android.R.attr.progressBarStyleHorizontal)
        bar.progressDrawable = ContextCompat.getDrawable(
                this
                , R.drawable.progressbar_color)
        bar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , DensityUtil.dp2px(this, 2f))
        webview.addView(bar)
        webview.webChromeClient=ProgressChromeClient(bar)
    }


    /**
     * Extends the bridge library's client so bridge messages keep working, and adds certificate
     * handling and per-page resets of the title bar.
     */
    inner class PageClient(
            webView: BridgeWebView)
        : BridgeWebViewClient(webView) {
        override fun onReceivedSslError(
                view: WebView
                , handler: SslErrorHandler
                , error: SslError) {
            // Any certificate error cancels the load rather than proceeding.
            handler.cancel()
        }

        override fun onPageStarted(
                view: WebView?
                , url: String?
                , favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Logger.log("webMethod", "onPageStarted")
            // Every new page starts with the share, download and points buttons hidden; the page
            // must call the bridge again to show them, so buttons from the previous page do not
            // stay visible.
            setHeaderViewVisible()
            if ("mingya"!=title) {
                title_layout.visibility=View.VISIBLE
            }
            share_btn.visibility=View.GONE
            download_btn.visibility=View.GONE
            tv_points.visibility=View.GONE
            iv_points.visibility=View.GONE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // In h5page mode the bar takes the finished page's title, and the width is recomputed
            // because the text length changed.
            if ("h5page"==title){
                banner_title.text=view?.title
                adjustTitleWidth()
            }
        }
    }

    inner class ProgressChromeClient(var progressBar: ProgressBar) : WebChromeClient() {
        /**
         * Undoes onShowCustomView. It removes the holder from the decor view, clears both fields,
         * tells the engine the view is hidden, shows the WebView and returns to portrait.
         */
        override fun onHideCustomView() {
            super.onHideCustomView()
            if (customView == null){
                return
            }
            val decor = window.decorView as FrameLayout
            decor.removeView(fullscreenHolder)
            fullscreenHolder = null
            customView = null
            customViewCallback?.onCustomViewHidden()
            webview.visibility = View.VISIBLE
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            // Only one fullscreen view is allowed at a time; a second request is answered by
            // hiding it immediately.
            if (customView != null){
                callback?.onCustomViewHidden()
                return
            }
            // The holder is added to the window's decor view so it covers the whole activity
            // content, and the screen switches to landscape for it.
            val decor = window.decorView as FrameLayout
            fullscreenHolder = FullscreenHolder(this@BBWebActivity)
            fullscreenHolder?.addView(view, fullscreenParams)
            decor.addView(fullscreenHolder, fullscreenParams)
            customView = view
            customViewCallback = callback
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }

        override fun onProgressChanged(v: WebView?, p: Int) {
            super.onProgressChanged(v, p)
            Logger.log("webMethod", "onProgressChanged")
            // At 100 the bar hides. A shareModel with a URL shows the share button again even
            // though onPageStarted hid it.
            if (p == 100){
                progressBar.visibility = View.GONE
                if (shareModel!=null && !StringUtils.isEmptyOrNull(shareModel?.url)) {
                    share_btn.visibility = View.VISIBLE
                }
            }else{
                progressBar.visibility = View.VISIBLE
                progressBar.progress = p
            }
            if ("h5page"==title){
                banner_title.text=v?.title
            }
        }

        override fun onReceivedTitle(webView: WebView, title: String) {
            super.onReceivedTitle(webView, title)
            // The parameter named title shadows the field, so the qualified activity title is what
            // selects h5page mode.
            if ("h5page"==this@BBWebActivity.title){
                banner_title.text=title
                adjustTitleWidth()
            }
        }

        override fun onShowFileChooser(
                webView: WebView
                , filePathCallback: ValueCallback<Array<Uri>>
                , fileChooserParams: FileChooserParams): Boolean {
            // Returning true tells the engine this client now owns the callback, which stays
            // pending until a popup item answers it.
            this@BBWebActivity.filePathCallback = filePathCallback
            togglePickerPopup()
            return true
        }
    }

    /**
     * Used both for the video view inside the holder and for the holder inside the decor view.
     */
    private val fullscreenParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT
            , FrameLayout.LayoutParams.WRAP_CONTENT)

    private val clickListener = View.OnClickListener { v ->
        onPopupItemClick(v)
    }

    /**
     * Keeps the title centred by reserving the same width on both sides. That width is the larger
     * of 45 dp (doubled when close or home shows) and the right button row's width. For example,
     * if 45 dp comes to 135 px, the row measures 300 px and the screen is 1080 px wide, the
     * maximum is 1080 − 2 × 300 = 480 px.
     */
    private fun adjustTitleWidth() {
        var paddingSize = DensityUtil.dp2px(this, 45f)
        if (close_page.visibility == View.VISIBLE || iv_home.visibility == View.VISIBLE) {
            paddingSize *= 2
        }
        // Measuring with zero specs (UNSPECIFIED) gives the row's natural width even before it has
        // been laid out again after a visibility change.
        ll_right_btn.measure(0, 0)
        val rightWidth = ll_right_btn.measuredWidth
        val offset = if (paddingSize > rightWidth) paddingSize else rightWidth
        val max = DensityUtil.getScreenWidth(this) - offset * 2
        banner_title.maxWidth = max
    }

    /**
     * 切换浮窗状态
     */
    private fun togglePickerPopup() {
        // A new popup is built on each call and shown at the bottom of the screen; item taps reach
        // onPopupItemClick through clickListener.
        uploadPopup = MenuPopupWindow(R.layout.pop_upload_pic, this, clickListener)
        if (uploadPopup?.isShowing!!) {
            uploadPopup?.dismiss()
        } else {
            val rootView = layoutInflater.inflate(R.layout.pop_upload_pic, null)
            uploadPopup?.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * 浮窗点击
     */
    private fun onPopupItemClick(v: View) {
        // The popup is dismissed first for every item, including cancel and the empty area.
        if (uploadPopup != null) {
            uploadPopup?.dismiss()
        }
        when (v.id) {
            // A denied camera permission answers the page with null, so its file input is not left
            // waiting.
            R.id.dialog_mycard_takePhoto -> PermissionHelper.requestCamera(this, object : PermissionHelper.ResultCallback {
                override fun onResult(granted: Boolean) {
                    if (granted) {
                        takePhoto()
                    } else {
                        if (filePathCallback != null) {
                            this@BBWebActivity.filePathCallback?.onReceiveValue(null)
                            this@BBWebActivity.filePathCallback = null
                        }
                        LogUtil.i("请允许开启相机")
                    }
                }
            })
            R.id.dialog_mycard_pickPhoto -> PictureSelectorHelper.openGallery(this, 1
                    , false, false, object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    if (result?.isNotEmpty() == true) {
                        val path = result[0].realPath.replace("file://", "")
                        val file = File(path)
                        val uri: Uri
                        uri = if (Build.VERSION.SDK_INT >= 24) {
                            FileProvider.getUriForFile(this@BBWebActivity, "com.dalronia.saleshelper.FileProvider", file)
                        } else {
                            Uri.fromFile(file)
                        }
                        if (filePathCallback != null) {
                            this@BBWebActivity.filePathCallback?.onReceiveValue(arrayOf(uri))
                            this@BBWebActivity.filePathCallback = null
                        }
                    }else{
                        if (filePathCallback != null) {
                            this@BBWebActivity.filePathCallback?.onReceiveValue(null)
                            this@BBWebActivity.filePathCallback = null
                        }
                    }
                }
                override fun onCancel() {
                    if (filePathCallback != null) {
                        this@BBWebActivity.filePathCallback?.onReceiveValue(null)
                        this@BBWebActivity.filePathCallback = null
                    }
                }
            })
            // Cancel and taps on the empty area answer with null, so the page can open the chooser
            // again.
            R.id.empty_view, R.id.dialog_mycard_cancel -> if (filePathCallback != null) {
                this@BBWebActivity.filePathCallback?.onReceiveValue(null)
                this@BBWebActivity.filePathCallback = null
            }
        }
    }

    /**
     * 打开相机拍照
     */
    private fun takePhoto() {
        // Creates the target file before launching the camera, named osc_ plus a yyyyMMddHHmmss
        // timestamp plus .jpg, in the pictures directory; the directory is created first if it is
        // missing.
        try { //调用相机
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
            val imageFileName = "osc_${timeStamp}.jpg"
            val dir = File(store.getPicturesDirectory(this))
            dir.let {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }
            cameraFile = File(store.getPicturesDirectory(this), imageFileName)
            cameraFile?.let {
                if (!it.exists()) {
                    cameraFile?.createNewFile()
                }
            }
            cameraUri = Uri.fromFile(cameraFile)
            // Android 7.0及以上通过FileProvider提供Uri
            if (Build.VERSION.SDK_INT >= 24) {
                val photoUri = FileProvider.getUriForFile(this
                        , "com.dalronia.saleshelper.FileProvider"
                        , cameraFile!!)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                // 流读写权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
            }
            ActivityLauncher.launch(this, intent, null, object : ActivityResultCallback<ActivityResult?> {
                override fun onActivityResult(result: ActivityResult?) {
                    // On success the page receives a Uri for the same file the camera wrote; any
                    // other result code answers null.
                    if (result?.resultCode == RESULT_OK) {
                        val uri: Uri?
                        uri = if (Build.VERSION.SDK_INT >= 24) {
                            FileProvider.getUriForFile(this@BBWebActivity, "com.dalronia.saleshelper.FileProvider", cameraFile!!)
                        } else {
                            cameraUri
                        }
                        if (filePathCallback != null) {
                            this@BBWebActivity.filePathCallback?.onReceiveValue(arrayOf(uri!!))
                            this@BBWebActivity.filePathCallback = null
                        }
                    }else{
                        if (filePathCallback != null) {
                            this@BBWebActivity.filePathCallback?.onReceiveValue(null)
                            this@BBWebActivity.filePathCallback = null
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // An exception here is only printed; the chooser callback receives nothing from this
            // path.
            e.printStackTrace()
        }
    }

    fun initView(){
        shareHelper = ShareDialog(this, -1, this)
        // The listener returns false, so the WebView's own long-press handling still runs after
        // onImageLongClick.
        webview.setOnLongClickListener { v: View? ->
            onImageLongClick(v)
            false
        }
        setupWebView()
        setupWebBridge()
    }

    fun setupWebBridge() {
        // Each override answers a named page call by storing data or toggling bar views, then
        // recomputes the title width wherever the bar's right side changed.
        H5BridgeHandlers().registerJsHandlers(this, this, webview, object : H5BridgeHandlers.WebViewCallback {
            override fun exchangeConsumePay(data: String?, callback: JsCallback) {
                super.exchangeConsumePay(data, callback)
                if (!StringUtils.isEmptyOrNull(data)) {
                    // A body that fails to parse into a BBH5Info is skipped, so no payment is
                    // started.
                    val datas = JsonParser.fromJson(data, BBH5Info::class.java)
                    datas?.let { payConsume(it) }
                }
            }

            override fun showBackHome(data: String?) {
                super.showBackHome(data)
                if (StringUtils.isEmptyOrNull(data)) {
                    iv_home.visibility = View.GONE
                    return
                }
                val info = JsonParser.fromJson(data, BBH5Info::class.java)
                // Only the exact value Y shows the home button; any other value, or a failed
                // parse, hides it.
                if ("Y" == info?.ifshowhome) {
                    iv_home.visibility = View.VISIBLE
                } else {
                    iv_home.visibility = View.GONE
                }
                adjustTitleWidth()
            }

            override fun showDownload(data: String?) {
                super.showDownload(data)
                if (!StringUtils.isEmptyOrNull(data)) {
                    // The button is shown before parsing, so malformed data still shows it with a
                    // null downloadInfo, and tapping it then logs instead of saving.
                    download_btn.visibility = View.VISIBLE
                    downloadInfo = JsonParser.fromJson(data, BBH5Info::class.java)
                } else {
                    download_btn.visibility = View.GONE
                }
                adjustTitleWidth()
            }

            override fun shareWeChat(data: String?) {
                super.shareWeChat(data)
                if (!StringUtils.isEmptyOrNull(data)) {
                    share_btn.visibility = View.VISIBLE
                    shareInfo = JsonParser.fromJson(data, BBH5Info::class.java)
                } else {
                    share_btn.visibility = View.GONE
                }
                adjustTitleWidth()
            }

            override fun backToHome() {
                super.backToHome()
                finish()
            }

            override fun hideTopBar(hideBar: Boolean, hideTopNative: Boolean) {
                super.hideTopBar(hideBar, hideTopNative)
                Logger.log("webMethod", "hideTopBar")
                // The two flags are independent: one controls this title bar and the other the
                // header views handled by setHeaderViewGone and setHeaderViewVisible.
                if (hideBar) {
                    title_layout.visibility = View.GONE
                } else {
                    title_layout.visibility = View.VISIBLE
                }
                if (hideTopNative) {
                    setHeaderViewGone(true)
                } else {
                    setHeaderViewVisible()
                }
            }

            override fun customFunction(data: String?) {
                super.customFunction(data)
                if (StringUtils.isEmptyOrNull(data)) {
                    tv_points.visibility = View.GONE
                    iv_points.visibility = View.GONE
                } else {
                    pointsInfo = JsonParser.fromJson(data, BBH5Info::class.java)
                    // The raw JSON is kept so topRightClicked can send it back to the page
                    // unchanged. A button name shows the text button; otherwise the picture button
                    // loads buttonpic.
                    pointsInfo?.h5Str = data
                    if (!StringUtils.isEmptyOrNull(pointsInfo?.buttonname)) {
                        tv_points.visibility = View.VISIBLE
                        tv_points.text = pointsInfo?.buttonname
                    } else {
                        iv_points.visibility = View.VISIBLE
                        ImageLoader.load(pointsInfo?.buttonpic, iv_points)
                    }
                }
                adjustTitleWidth()
            }

            override fun closePop(data: String?) {
                super.closePop(data)
            }

        })
    }

    /**
     * 主动支付
     */
    fun payConsume(payBean: BBH5Info?) {
        // Copies the page's payment fields into a WeChat PayReq and sends it; payBean must be
        // non-null. The outcome comes back later as a PaySuccessEvent or PayCancelEvent. The goods
        // pay type and the order id are stored so other code can read them.
        val request = PayReq()
        request.appId = payBean!!.appid
        request.partnerId = payBean.partnerid
        request.prepayId = payBean.prepayid
        request.packageValue = payBean.packageValue
        request.nonceStr = payBean.noncestr
        request.timeStamp = payBean.timestamp
        request.sign = payBean.sign
        val msgApi = WXAPIFactory.createWXAPI(this, ApiConfig.wxAppId)
        msgApi.sendReq(request)
        sharedPreferences.encode("wxpaytype", "goods")
        sharedPreferences.encode("orderid", payBean.orderid)
    }

    //支付成功的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        // Only vipgroup successes pass event.data to the page; every other type sends an empty
        // string.
        val pointsType = if ("vipgroup" == event.type) {
            event.data
        } else {
            ""
        }
        webview.callHandler("paySuccessFuc", pointsType) { result ->
            ignorePayResult(result)
        }
    }

    //关闭了支付的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancelResult(event: PayCancelEvent) {
        webview.callHandler("cancelPayFuc","") { result ->
            ignoreCancelPayResult(result)
        }
    }

    fun enableHardwareAccel() {
        var sdkVersion = 0
        try {
            // If reading the SDK level throws, it stays 0 and the flag is skipped. Otherwise
            // setFlags uses the same value as both flag and mask, which turns that bit on without
            // touching other window flags.
            sdkVersion = Build.VERSION.SDK_INT
        } catch (e: Exception) {
        }
        if (sdkVersion >= 14) {
            this.window.setFlags(16777216, 16777216)
        }
    }

    //返回按钮操作
    override fun onBackPressed() {
        // Checks in order: an open popup dialog closes first; then the web history is used unless
        // the WebView is on initialUrl; otherwise the cache is cleared and the activity closes.
        if (popupDialog?.isShowing!=null && popupDialog?.isShowing==true){
            popupDialog?.dismiss()
        } else {
            if (initialUrl != webview.url && webview.canGoBack()) {
                webview.goBack()
            } else {
                ActivityCacheHelper.clearCache(this, "")
                super.onBackPressed()
            }
        }
    }

    //Job:处理关闭方式
    private fun onNativeBackResult(result: String?) {
        backTask = null
        // Only the exact reply "true" keeps the activity, and the page is then told to handle back
        // itself through nativeBackClicked. An empty reply, "false" or anything else goes back
        // natively.
        if (StringUtils.isEmptyOrNull(result) || "true" != result) {
            postGoBack()
        } else {
            webview?.callHandler("nativeBackClicked", "") { result2 ->
                ignoreBackResult(result2)
            }
        }
    }

    //Job:回到上一级
    private fun postGoBack() {
        // The timer fallback calls this from the Timer's own thread, so the WebView work is posted
        // to handler rather than run directly.
        handler?.post { goBackOrFinish(this@BBWebActivity) }
    }

    //Job:关闭当前控件
    private fun goBackOrFinish(activity: BBWebActivity) {
        // With a title, back moves through web history until the WebView reaches initialUrl and
        // then finishes. With an empty title, it finishes straight away.
        if (!StringUtils.isEmptyOrNull(activity.title)) {
            if (activity.webview.url != activity.initialUrl && activity.webview.canGoBack()) {
                activity.webview.goBack()
            } else {
                ActivityCacheHelper.clearCache(activity, "")
                activity.finish()
            }
        } else {
            ActivityCacheHelper.clearCache(activity, "")
            activity.finish()
        }
    }

    //Job:无操作
    private fun ignorePayResult(result: String?) {}

    private fun ignoreCancelPayResult(result: String?) {}

    private fun ignoreBackResult(result: String?) {}

    private fun ignoreTopRightResult(result: String?) {}

    private fun ignoreResumeResult(result: String?) {}

    //Job:长按保存图片
    private fun onImageLongClick(view: View?): Boolean {
        // Handles only image hits. Base64 data URLs for png, jpg and jpeg are refused with a log,
        // and other image URLs go to ImageSaver together with picShare. It returns false on every
        // path.
        val hitTestResult = webview.hitTestResult
        if (hitTestResult != null) {
            when (hitTestResult.type) {
                WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                    val imageUrl = hitTestResult.extra
                    if (imageUrl.startsWith("data:image/png;base64")
                            || imageUrl.startsWith("data:image/jpg;base64")
                            || imageUrl.startsWith("data:image/jpeg;base64")) {
                        LogUtil.i("该图片暂不支持长按下载")
                        return false
                    }
                    longPressImageUrl = imageUrl
                    ImageSaver.saveLongPressImage(this, imageUrl, picShare!!)
                }
                else -> {

                }
            }
        }
        return false
    }
}
