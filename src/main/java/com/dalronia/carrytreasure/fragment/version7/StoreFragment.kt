/*
 * Shows a points-shop web page inside a bridged web view. The web view gets swipe-to-refresh, a
 * thin progress bar at its top edge and a JS bridge whose pay callback starts a WeChat payment.
 * Touch tracking on the web view broadcasts the vertical slide direction. initView3 builds all of
 * this and loads the page, and a LocalRefreshEvent with which "atteste" and type "13" rebuilds the
 * same URL and loads it again. The fragment is on the default EventBus from initView3 until
 * onDestroy, and each view is looked up from contentView, so every lookup yields null until
 * initView3 has stored the root view.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSON
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.JsCallback
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.bean.BBH5Info
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import unnamed.CipherUtil
import unnamed.Constants
import unnamed.DensityUtils
import unnamed.EncryptUtil
import unnamed.JsBridgeHelper
import unnamed.KvStore
import unnamed.SlideEvent
import unnamed.StringUtils
import unnamed.UrlConfig
import unnamed.UserUtil
import unnamed.WebViewConfig

class StoreFragment : LazyFragment() {

    /**
     * Opened in initView3 under "GetDevice". startWxPay writes the pay type and order id here, and
     * the null-safe calls skip those writes if initView3 has not run.
     */
    var kvStore: MMKV? = null
    /**
     * Position of the last ACTION_DOWN on the web view, compared with the ACTION_UP position to
     * measure a slide.
     */
    private var touchStartY = 0f
    private var touchStartX = 0f
    /**
     * Root view handed to initView3. All later view lookups go through it.
     */
    private var contentView: View ?= null

    /**
     * 未登录时显示空页面，点击跳转登录
     */
    private fun showLoginEmptyView() {
        // Turning off pull-to-refresh keeps the empty state from being pulled into reloading the
        // page.
        contentView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.isEnabled = false
        contentView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState =
            MultiStateView.VIEW_STATE_EMPTY
        // Returns early when the root view or the empty-state view is absent, so neither the text
        // nor the click is set.
        val emptyView = contentView?.findViewById<MultiStateView>(R.id.multiStateView)
            ?.getView(MultiStateView.VIEW_STATE_EMPTY) ?: return
        val emptyLayout = emptyView.findViewById<RelativeLayout>(2131299018)
        val textView = emptyView.findViewById<TextView>(2131299310)
        textView.text = "请登录后查看"
        emptyLayout.setOnClickListener {
            // The click opens login only while no user id is stored. Once one exists, the click
            // does nothing.
            if (StringUtils.isEmpty(UserUtil.getUserId(activity!!))) {
                activity?.startActivity<ELoginActivity>()
            }
        }
    }

    /**
     * 接受消息
     * @param localRefreshEvent LocalRefreshEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        // which is compared ignoring case, so "ATTESTE" also matches. Any type other than "13"
        // falls through the when and changes nothing.
        if(!StringUtils.isEmpty(localRefreshEvent.which)&& "atteste".equals(localRefreshEvent.which,true)){
            if(!StringUtils.isEmpty(localRefreshEvent.type)) {
                when (localRefreshEvent.type) {
                    "13" -> //积分商城刷新
                    {
                        // Switches back to the content state in case the login empty view was
                        // showing, then loads the page as initView3 does.
                        contentView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState =
                            MultiStateView.VIEW_STATE_CONTENT
                        var url = UrlConfig.getBaseUrl() + "/iweb/pointsShop?isHome=Y&userId="
                        if (!StringUtils.isEmpty(UserUtil.getUserId(activity!!)))
                            url += CipherUtil.encode(EncryptUtil.encrypt(UserUtil.getUserId(activity!!),Constants.ENCRYPT_KEY))
                        contentView?.findViewById<BridgeWebView>(R.id.webView)?.loadUrl(url)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery, paired with the guarded register in initView3.
        EventBus.getDefault().unregister(this)
    }


    override fun getLayoutId(): Int = R.layout.fragment_store

    override fun initView3(rootView: View?) {
        super.initView3(rootView)
        this.contentView = rootView
        // initView3 can run again on the same instance, and EventBus throws if a subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        this.contentView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.setColorSchemeResources(
            R.color.textColor
        )
        kvStore = KvStore.getMmkv("GetDevice")
        WebViewConfig.configure(this.contentView?.findViewById<BridgeWebView>(R.id.webView))
        // Set before the loadUrl at the end, so that first page load already goes through
        // BridgeWebClient.
        this.contentView?.findViewById<BridgeWebView>(R.id.webView)?.webViewClient = BridgeWebClient(this.contentView?.findViewById<BridgeWebView>(R.id.webView)!!)
        JsBridgeHelper().register(activity!!, activity!!,this.contentView?.findViewById<BridgeWebView>(R.id.webView)!!,object : JsBridgeHelper.BridgeCallback{
            override fun onPay(data: String?, function: JsCallback) {
                super.onPay(data, function)
                // An empty payload, or JSON that parses to null, starts no payment.
                if(!StringUtils.isEmpty(data)) {
                    val bbH5Info = JSON.parseObject(data, BBH5Info::class.java)
                    if (bbH5Info != null) {
                        startWxPay(bbH5Info)
                    }
                }
            }
        })
        // Full-width bar 2dp tall, added as a child of the web view. ProgressChromeClient drives
        // its progress and hides it.
        val progressBar = ProgressBar(activity!!, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.progressDrawable = ContextCompat.getDrawable(activity!!,R.drawable.progressbar_color)
        val height = DensityUtils.dp2px(activity!!,2f)
        progressBar.layoutParams = android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height)
        this.contentView?.findViewById<BridgeWebView>(R.id.webView)?.addView(progressBar)

        this.contentView?.findViewById<BridgeWebView>(R.id.webView)?.webChromeClient = ProgressChromeClient(progressBar)
        this.contentView?.findViewById<BridgeWebView>(R.id.webView)?.setScrollViewListener(object :
            BridgeWebView.ScrollViewListener {
            override fun onScrollChanged(
                scrollView: BridgeWebView?,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
                // Refresh is allowed only while the page is scrolled to its top, so pulling down
                // mid-page scrolls the page instead of reloading it.
                contentView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.isEnabled = y == 0
            }
        })

        this.contentView?.findViewById<BridgeWebView>(R.id.webView)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchStartY = event.y
                        touchStartX = event.x
                    }
                    MotionEvent.ACTION_UP -> {
                        val touchEndY = event.y
                        val touchEndX = event.x
                        val slideEvent = SlideEvent()
                        // For example, a down at y=400 and an up at y=200 give -200, below -150,
                        // so state is false. An up at y=500 gives 100, inside ±150, so state is
                        // left unset but the event is still posted. No move at all posts nothing.
                        if (touchEndY - touchStartY != 0f) {
                            val changeMment = touchEndY - touchStartY
                            //一次有效滑动范围
                            if (changeMment < -150) {
                                //上滑
                                slideEvent.state = false
                            } else if (changeMment > 150) {
                                //下滑
                                slideEvent.state = true
                            }
                            EventBus.getDefault().post(slideEvent)
                        }
                        // Returning false leaves the touch to the web view, so scrolling and taps
                        // still work.
                        return false
                    }
                }
                return false
            }
        })
        this.contentView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.setOnRefreshListener {
            // Reload requests the current page again, and BridgeWebClient.onPageStarted then stops
            // the refresh spinner.
            contentView?.findViewById<BridgeWebView>(R.id.webView)?.reload()
        }
        // The URL is the base URL plus "/iweb/pointsShop?isHome=Y&userId=", followed by the user
        // id encrypted with ENCRYPT_KEY and then encoded by CipherUtil. With no stored id, the URL
        // ends at "userId=".
        var url = UrlConfig.getBaseUrl() + "/iweb/pointsShop?isHome=Y&userId="
        if (!StringUtils.isEmpty(UserUtil.getUserId(activity!!))) url += CipherUtil.encode(EncryptUtil.encrypt(UserUtil.getUserId(activity!!),Constants.ENCRYPT_KEY))
        contentView?.findViewById<BridgeWebView>(R.id.webView)?.loadUrl(url)
    }
    /**
     * bbH5Info!! throws on null, but onPay passes only a parsed, non-null object. Each pay field
     * is copied one to one into the request.
     */
    fun startWxPay(bbH5Info: BBH5Info?) {
        val request = PayReq()
        request.appId =bbH5Info!!.appid
        request.partnerId = bbH5Info.partnerid
        request.prepayId = bbH5Info.prepayid
        request.packageValue = bbH5Info.packageValue
        request.nonceStr = bbH5Info.noncestr
        request.timeStamp = bbH5Info.timestamp
        request.sign = bbH5Info.sign
        val api = WXAPIFactory.createWXAPI(activity, UrlConfig.WX_APP_ID)
        api.sendReq(request)
        // Written after sendReq, so they are stored whether or not the request was accepted.
        kvStore?.encode("wxpaytype","goods")
        kvStore?.encode("orderid",bbH5Info.orderid)
    }

    internal inner class BridgeWebClient(webView: BridgeWebView) :
        BridgeWebViewClient(webView) {

        override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
            super.onPageStarted(webView, s, bitmap)
            // Clears the pull-to-refresh spinner as soon as any new load begins, rather than when
            // it finishes.
            contentView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.isRefreshing = false
        }
        override fun onReceivedError(webView: WebView?, i: Int, s: String?, s1: String?) {
            super.onReceivedError(webView, i, s, s1)
        }

        override fun onReceivedSslError(
            webView: WebView?,
            handler: SslErrorHandler,
            sslError: SslError?
        ) {
            // On any certificate error the load is cancelled, so the page is not shown over that
            // connection.
            handler.cancel()
        }



    }
    internal inner class ProgressChromeClient(var progressBar : ProgressBar) : WebChromeClient(){
        override fun onProgressChanged(webView: WebView?, i: Int) {
            super.onProgressChanged(webView, i)
            // At 100 the bar is hidden. Any other value shows it, so a page at 40 shows the bar
            // 40% filled.
            if(i == 100){
                progressBar.visibility =View.GONE
            } else {
                progressBar.visibility =View.VISIBLE
                progressBar.progress =i
            }
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Returning false tells the web view that no file chooser was opened and the callback
            // will not be used.
            return false
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }


    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
