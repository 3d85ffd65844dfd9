/*
 * Shows the signed-in user's order page in a bridged web view, with pull-to-refresh, a thin
 * loading bar and WeChat payment started from the page. initView3 wires the views and the JS
 * bridge, then either loads the order URL or shows the empty state when there is no token. The
 * rootView field, set in initView3, is read later by the EventBus handlers and the web view
 * client, so events that arrive before setup do nothing. A bridge call starts a payment, and a
 * later PayEvent of type "goods" reloads the page.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.bean.BBH5Info
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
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
import unnamed.JsBridgeHelper
import unnamed.KvStore
import unnamed.PayEvent
import unnamed.PrefUtil
import unnamed.StringUtils
import unnamed.UrlConfig
import unnamed.UserUtil
import unnamed.WebViewConfig

class StoreBuyFragment : LazyFragment() {

    override fun getLayoutId(): Int {
        return R.layout.frament_storebuy
    }


    /**
     * Switches the MultiStateView to its empty state and then fills in that state's view. The icon
     * and text colour are set every time. The text and the tap action depend on whether a token
     * exists.
     */
    private fun showEmptyState() {
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_EMPTY)
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.getView(MultiStateView.VIEW_STATE_EMPTY)?.run {
            val statusBox = findViewById<RelativeLayout>(R.id.empty_show)
            val message = findViewById<TextView>(R.id.home_empty_text)
            val circleData = findViewById<ImageView>(R.id.littleicon)
            circleData.setImageResource(R.mipmap.icon_order_empty)
            message.setTextColor(Color.parseColor("#888888"))
            // With no token the text asks the user to log in. With a token it says there are no
            // orders.
            if (StringUtils.isEmpty(UserUtil.getToken(activity!!))) {
                message.text = "点击登录后可查看"
            } else {
                message.text = "暂无订单"
            }
            // The token is checked again on tap, so a user who logged in after the view was built
            // is not sent to the login screen. With a token, the tap does nothing.
            statusBox.setOnClickListener {
                if (StringUtils.isEmpty(UserUtil.getToken(activity!!))) {
                    activity?.apply {
                        startActivity<ELoginActivity>()
                    }
                }

            }
        }
    }

    /**
     * Kept so the event handlers and the inner clients can find views long after initView3
     * returns.
     */
    var rootView: View? = null
    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        // The guard prevents a second register if initView3 runs again, since EventBus throws on a
        // duplicate subscriber. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        view?.findViewById<MySwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        view?.findViewById<MySwipeRefreshLayout>(R.id.swipeLayout)?.setColorSchemeResources(R.color
                .textColor)
        WebViewConfig.setup(view?.findViewById<BridgeWebView>(R.id.webView))
        view?.findViewById<BridgeWebView>(R.id.webView)?.webViewClient = PageWebViewClient(view?.findViewById(R.id.webView))
        val helper = JsBridgeHelper()
        // The activity is passed as both the first and second arguments, and the non-null web view
        // is required here. A detached fragment throws at these !! points.
        helper.setup(activity!!, activity!!, view?.findViewById<BridgeWebView>(R.id.webView)!!, object : JsBridgeHelper.BridgeCallback {
            override fun onCall(tag: String?, function: CallBackFunction) {
                super.onCall(tag, function)
                // An empty tag is ignored. Otherwise the tag is read as JSON into BBH5Info, and a
                // payment is started only when parsing gives a non-null object.
                if (!StringUtils.isEmpty(tag)) {
                    val bbh5Info = JSON.parseObject<BBH5Info>(tag, BBH5Info::class.java)
                    if (bbh5Info != null) {
                        launchWxPay(bbh5Info)
                    }
                }
            }
        })
        // The horizontal bar is added as a child of the web view so it sits along its top edge. It
        // is updated by ProgressWebChromeClient below.
        val proBar = ProgressBar(activity!!, null, android.R.attr.progressBarStyleHorizontal)
        proBar.progressDrawable = ContextCompat.getDrawable(activity!!, R.drawable
            .progressbar_color)
        //设置进度条显示为2dp
        proBar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity!!, 2f))
        view.findViewById<BridgeWebView>(R.id.webView)?.addView(proBar)
        view.findViewById<BridgeWebView>(R.id.webView)?.webChromeClient = ProgressWebChromeClient(proBar)
        // Ties the swipe layout's enabled state to the web view's scroll position (see
        // ScrollListener).
        view.findViewById<BridgeWebView>(R.id.webView)?.scrollViewListener = ScrollListener(view)
        view.findViewById<MySwipeRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Without a token there is no page to reload, so the spinner is stopped at once
                // instead of spinning forever.
                if (!StringUtils.isEmpty(UserUtil.getToken(activity!!))) {
                    view.findViewById<BridgeWebView>(R.id.webView)?.reload()
                } else {
                    view.findViewById<MySwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing =
                            false
                }
            }

        })
        // The user id value from PrefUtil is passed through CipherUtil.encrypt and appended to
        // this query. The same URL is built again in handleeventbus.
        val pageUrl = UrlConfig.getHost() + "/web/points/myorder.do?isapp=Y&userId="
        if (StringUtils.isEmpty(UserUtil.getToken(activity!!))) {
            showEmptyState()
        } else {
            val makeUrl = pageUrl + CipherUtil.encrypt(PrefUtil.getString(UserUtil.getToken(activity!!), Constants.userId))

            view.findViewById<BridgeWebView>(R.id.webView)?.loadUrl(makeUrl)
        }
    }

    override fun initData() {
        super.initData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        val which = localRefreshEvent.which
        // Only events whose which equals "atteste", ignoring case, are handled. Any other which,
        // or an empty one, is dropped.
        if (!StringUtils.isEmpty(which) && "atteste".equals(which, ignoreCase = true)) {
            val type = localRefreshEvent.type
            if (!StringUtils.isEmpty(type)) {
                type?.let {
                    // Only type "13" acts. It resets the view to content, then loads the order
                    // page or falls back to the empty state, using the same token check as
                    // initView3.
                    when (it) {
                        "13" -> {
                            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_CONTENT)
                            if (StringUtils.isEmpty(UserUtil.getToken(activity!!))) {
                                showEmptyState()
                            } else {
                                val pageUrl = UrlConfig.getHost() + "/web/points/myorder.do?isapp=Y&userId="
                                val makeUrl = pageUrl + CipherUtil.encrypt(PrefUtil.getString(UserUtil.getToken(activity!!), Constants.userId))
                                rootView?.findViewById<BridgeWebView>(R.id.webView)?.loadUrl(makeUrl)

                            }
                        }
                        else -> {}
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistered here rather than in onDestroyView, so the subscription lasts for the
        // fragment's whole life.
        EventBus.getDefault().unregister(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PayEvent) {
        // Only type "goods" reloads the page. This is the same string launchWxPay stores as
        // wxpaytype. Other types are ignored.
        when (event.type) {
            "goods" -> {
                rootView?.findViewById<BridgeWebView>(R.id.webView)?.reload()
            }
        }

    }

    /**
     * bbh5Info!! throws on null. The bridge caller filters null before calling.
     */
    fun launchWxPay(bbh5Info: BBH5Info?) {
        var req = PayReq()
        req.appId = bbh5Info!!.appid
        req.partnerId = bbh5Info.partnerid
        req.prepayId = bbh5Info.prepayid
        req.packageValue = bbh5Info.packageValue
        req.nonceStr = bbh5Info.noncestr
        req.timeStamp = bbh5Info.timestamp
        req.sign = bbh5Info.sign
        // The request goes to the WeChat SDK with the app id from UrlConfig. The appId inside the
        // request comes from the page data instead.
        val msgApi = WXAPIFactory.createWXAPI(activity, UrlConfig.wxAppId)
        msgApi.sendReq(req)
        // Stores the pay type and order id in the "GetDevice" MMKV store after the request is
        // sent. If that store is null, both writes are skipped.
        val globalMMKV = KvStore.getMmkv("GetDevice")
        globalMMKV?.encode("wxpaytype", "goods")
        globalMMKV?.encode("orderid", bbh5Info.orderid)
    }

    inner class PageWebViewClient(view: BridgeWebView?) : BridgeWebViewClient(view) {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Clears the spinner as soon as a new load begins, including loads started by
            // pull-to-refresh or a PayEvent reload.
            rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            //证书错误时取消加载
            handler.cancel()
            // The handler is cancelled first, and then the base class is still called with it.
            super.onReceivedSslError(view, handler, error)
        }


    }

    inner class ProgressWebChromeClient(var progressBar: ProgressBar) : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            //当进度为100%，就启动进度条消失
            if (newProgress == 100) {
                progressBar.visibility = View.GONE
            } else {
                progressBar.visibility = View.VISIBLE
                // For example, newProgress 45 shows the bar at 45. The bar stays visible until a
                // report of exactly 100 hides it.
                progressBar.progress = newProgress
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)

        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                       fileChooserParams: FileChooserParams): Boolean {
            // Returning false tells the web view this client does not handle file choosing, so
            // filePathCallback is never called.
            return false
        }
    }

    class ScrollListener(private val rootView: View) : BridgeWebView.ScrollViewListener {
        override fun onScrollChanged(view: BridgeWebView?, left: Int, top: Int, oldLeft: Int, oldTop: Int) {
            // Pull-to-refresh is enabled only at the very top. For example, top 0 enables it and
            // top 120 disables it, so scrolling up inside the page does not trigger a refresh.
            rootView.findViewById<MySwipeRefreshLayout>(R.id.swipeLayout)?.isEnabled = top == 0
        }


    }
}
