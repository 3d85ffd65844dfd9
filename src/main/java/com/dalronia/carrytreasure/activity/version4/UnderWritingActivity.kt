/*
 * Shows a server-supplied page in a bridged WebView, with a bottom bar of action buttons
 * configured from the same server response. onCreate sends users without an id to a login
 * transition screen. Otherwise it wires the views, registers with EventBus and calls init, which
 * requests "qa-24", stores the result in qa24Info and loads its url. When loading reaches 100,
 * ProgressChromeClient reads qa24Info to set which buttons show and their labels, and onClick
 * later branches on the label written there. A successful claimReward, or a PaySuccessEvent with
 * payType "hbb", calls init again to reload.
 */
package com.dalronia.carrytreasure.activity.version4

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.H5BridgeHandlers
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.HbbInfo
import com.dalronia.carrytreasure.bean.version4.Qa24Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.saleshelper.R
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.ShareDialog
import unnamed.ApiConfig
import unnamed.JsonHelper
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.ServerApi
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.DialogManager
import unnamed.ToastUtils

/**
 * Acts as its own click listener for the back, share and three experience buttons, and passes
 * itself as the context and listener to ShareDialog and the JS bridge handlers.
 */
class UnderWritingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until the first successful "qa-24" response and is replaced on each later one;
     * onClick and ProgressChromeClient both read it, so its hbbUser decides the page, the share
     * data and the bottom buttons.
     */
    var qa24Info: Qa24Info? = null
    var shareDialog: ShareDialog? = null
    /**
     * DialogManager instance used only to build the experience popup in onClick.
     */
    var inputDialog: DialogManager? = null
    /**
     * Holds the most recently created popup so onPopupCancel can close it and onDestroy can cancel
     * it if it is still showing.
     */
    var popupDialog: Dialog? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_underwriting)
        val title = findViewById<TextView>(R.id.title_tv)
        title.text = "核保助手"

        // Without a user id, the activity starts TransitionActivity with a LoginData whose toNext
        // is "underwriting" and finishes at once; EventBus registration and view setup happen only
        // in the else branch.
        if (StringUtils.isEmpty(getUserid())) {
            val loginData = LoginData()
            loginData.toNext = "underwriting"
            AnkoInternals.internalStartActivity(this@UnderWritingActivity, TransitionActivity::class.java, arrayOf("loginData" to loginData))
            finish()
        } else {
            // Registration comes before the first init, so payResult can receive a PaySuccessEvent
            // at any time after this point.
            EventBus.getDefault().register(this)
            val back = findViewById<ImageView>(R.id.btn_back)
            back.setOnClickListener(this)
            val experience1 = findViewById<TextView>(R.id.free_experience)
            val experience2 = findViewById<TextView>(R.id.to_experience)
            val experience3 = findViewById<TextView>(R.id.open_experience)
            experience1.setOnClickListener(this)
            experience2.setOnClickListener(this)
            experience3.setOnClickListener(this)
            val share = findViewById<LinearLayout>(R.id.share_layout)
            share.setOnClickListener(this)
            // The share entry is wired for clicks but starts hidden.
            share.visibility = View.GONE
            inputDialog = DialogManager.getInstance()
            shareDialog = ShareDialog(this, -1, this)
            val webView = findViewById<BridgeWebView>(R.id.webView)
            // The custom client keeps BridgeWebViewClient's bridge handling and adds the SSL-error
            // behaviour defined below.
            webView.setWebViewClient(UnderWritingWebViewClient(findViewById(R.id.webView)))
            webView.setWebChromeClient(ProgressChromeClient())
            ViewUtils.initWebView(this, findViewById<BridgeWebView>(R.id.webView))
            // Registers the shared H5 JavaScript handlers on this WebView; when the page asks to
            // go back home, the callback simply finishes this activity.
            H5BridgeHandlers().registerJsHandlers(this, this, findViewById<BridgeWebView>(R.id.webView), object : H5BridgeHandlers.WebViewCallback {
                override fun backToHome() {
                    finish()
                }
            })
            // The view is put into state 3 before the request, the same state onRetryClick sets
            // before retrying.
            findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
            init()
        }
    }

    /**
     * Sends the user id as JSON to "qa-24". A failure, an empty body or a status other than "0"
     * leads to the error page, and a non-"0" status also toasts msg when present. On "0" the
     * hbbUser url is loaded.
     */
    fun init() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", getUserid())
        ServerApi.request("qa-24", this, jsonObject.toString(), object : ResponseCallback {
            override fun onFailure(response: String?) {
                setErrorPage()
            }

            override fun onSuccess(response: String?) {
                if (StringUtils.isEmpty(response)) {
                    findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
                    setErrorPage()
                } else {
                    qa24Info = JsonHelper.fromJson(response, Qa24Info::class.java)
                    if ("0" != qa24Info?.status) {
                        setErrorPage()
                        qa24Info?.msg?.let { ToastUtils.showToast(it) }
                    } else {
                        // With no hbbUser the method returns silently, leaving the view state and
                        // the WebView unchanged.
                        val hbbUser = qa24Info?.hbbUser ?: return
                        var urltem = hbbUser.url
                        val isHttp = urltem?.startsWith("http")
                        // relative addresses are resolved against the server base address
                        if (!isHttp!!) {
                            urltem = ApiConfig.getBaseUrl() + urltem
                        }
                        // qa24Info was assigned above, before this load, so it is already
                        // available when ProgressChromeClient reaches 100 and configures the
                        // buttons.
                        findViewById<BridgeWebView>(R.id.webView).loadUrl(urltem)
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
                    }
                }

            }
        })
    }

    override fun onClick(v: View?) {
        // Clicks arriving too soon after the previous one, as judged by ClickUtils.isFastClick,
        // are dropped. A null view id falls through every branch and does nothing.
        if (ClickUtils.isFastClick()) return
        val id = v?.id
        if (id != null && id == R.id.btn_back) {
            finish()
        } else {
            if (id != null && id == R.id.to_experience) {
                // Logs the event and opens BBWebActivity on hbburl with the same title; the
                // "点击查核保" case below repeats these exact steps.
                ServerApi.trackEvent(this, "5-6-3")
                val params = arrayOf(
                    "url" to qa24Info?.hbbUser?.hbburl,
                    "title" to "核保助手"
                )
                AnkoInternals.internalStartActivity(this@UnderWritingActivity, BBWebActivity::class.java, params)

            } else if (id != null && id == R.id.free_experience) {
                // The popup's callback is onPopupCancel, so dismissing it through that callback
                // also triggers claimReward.
                popupDialog = inputDialog?.createExperienceDialog(this) { view -> onPopupCancel(view) }
                popupDialog?.show()
            } else if (id != null && id == R.id.share_layout) {
                // The share url gets the same base-url completion as the page url in init before
                // it is passed to ShareDialog with the title, description and picture.
                val hbbUser: HbbInfo = qa24Info?.hbbUser ?: return

                var tutem = hbbUser.shareurl
                val isHttp = tutem?.startsWith("http")
                if (!isHttp!!) {
                    tutem = ApiConfig.getBaseUrl() + tutem
                }
                shareDialog?.setShareInfo(hbbUser.sharetitle, hbbUser.sharedesc, tutem, hbbUser.sharepic)
                shareDialog?.showDialog()
            } else {
                if (id != null && id == R.id.open_experience) {
                    // the button's action depends on the text set in ProgressChromeClient
                    val text = findViewById<TextView>(R.id.open_experience).text.toString()
                    // Each case must match exactly one of the labels ProgressChromeClient writes.
                    // Any other text, such as the layout's initial one, matches no case and the
                    // click is ignored.
                    when (text) {
                        "查看拼团进度" -> {
                            val hbbUser = qa24Info?.hbbUser
                            val params = arrayOf("url" to hbbUser?.groupUrl)
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, params)
                        }
                        "开通使用权限" -> {
                            // Opens the purchase screen with no extras; the page is refreshed
                            // afterwards only through payResult.
                            AnkoInternals.internalStartActivity(this, UnderWritingBuyActivity::class.java, arrayOf())
                        }
                        "点击查核保" -> {
                            ServerApi.trackEvent(this, "5-6-3")
                            val params = arrayOf(
                                "url" to qa24Info?.hbbUser?.hbburl,
                                "title" to "核保助手"
                            )
                            AnkoInternals.internalStartActivity(this@UnderWritingActivity, BBWebActivity::class.java, params)
                        }
                    }
                }
            }

        }
    }

    /**
     * The clicked view is ignored; the popup is closed first, then the reward request is sent.
     */
    private fun onPopupCancel(view: View?) {
        popupDialog?.cancel()
        claimReward()
    }


    public override fun onDestroy() {
        super.onDestroy()
        // Cancels a popup that is still showing so it does not outlive the activity.
        if (popupDialog != null && popupDialog!!.isShowing) {
            popupDialog?.cancel()
        }
        EventBus.getDefault().unregister(this)
    }


    /**
     * 领取，成功后重新加载页面
     */
    fun claimReward() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", getUserid())
        jsonObject.put("shareuserid", "")
        // Failure is ignored without any message. An empty body toasts a fixed failure text.
        // Status "0" toasts success and calls init, so the page and buttons are rebuilt from fresh
        // data. Any other status toasts msg, or the fixed failure text when msg is null.
        ServerApi.requestLive("livenew-148", this, jsonObject.toString(), object : ResponseCallback {
            override fun onFailure(response: String?) {
            }

            override fun onSuccess(response: String?) {
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.showToast("领取失败")
                } else {
                    val baseInfo = JsonHelper.fromJson(response, BaseInfo::class.java)
                    if ("0" == baseInfo?.status) {
                        ToastUtils.showToast("领取成功")
                        init()
                    } else {
                        ToastUtils.showToast(baseInfo?.msg ?: "领取失败")
                    }
                }

            }
        })
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    /**
     * Delivered on the main thread, so calling init here is safe for the view updates it makes;
     * events with any payType other than "hbb" are ignored.
     */
    fun payResult(event: PaySuccessEvent) {
        if ("hbb" == event.payType) {
            init()
        }
    }

    fun setErrorPage() {
        // The error view's retry action routes to onRetryClick.
        ViewUtils.setErrorView(findViewById<MultiStateView>(R.id.multiStateView)) { v -> onRetryClick(v) }
    }

    private fun onRetryClick(it: View?) {
        // Resets the view to state 3 and repeats the whole "qa-24" load.
        findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
        init()
    }


    inner class UnderWritingWebViewClient(bridgeWebView: BridgeWebView) : BridgeWebViewClient(bridgeWebView) {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        /**
         * Any SSL error cancels the load rather than proceeding, so pages with certificate
         * problems do not display.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }
    }

    inner class ProgressChromeClient : WebChromeClient() {

        /**
         * The bar is shown and updated on every progress report. Each time progress hits 100 it is
         * reset and hidden, and the bottom buttons are then configured from qa24Info.
         */
        override fun onProgressChanged(webView: WebView?, progress: Int) {
            super.onProgressChanged(webView, progress)
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressbar).progress = progress
            if (progress == 100) {
                findViewById<ProgressBar>(R.id.progressbar).progress = 0
                findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                // Without hbbUser the bottom layout stays as it was; with one it becomes visible
                // even if type is null or unknown.
                val hbbInfo: HbbInfo = qa24Info?.hbbUser ?: return
                findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                val type = hbbInfo.type ?: return
                // Each case sets visibility, labels and backgrounds. "00" shows the open button,
                // labelled for group progress when ifHaveGroup is "Y", else for buying access;
                // free_experience appears beside it only when ifHaveGroup is not "Y" and iftest is
                // not "Y". "01" shows a single open button labelled to check. "02" shows
                // to_experience labelled to check, next to the open button labelled by
                // ifHaveGroup. Any other value leaves the buttons untouched.
                when (type) {
                    "00" -> {
                        findViewById<TextView>(R.id.free_experience).visibility = View.GONE
                        findViewById<TextView>(R.id.open_experience).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.to_experience).visibility = View.GONE
                        if ("Y" == hbbInfo.ifHaveGroup) {
                            findViewById<TextView>(R.id.open_experience).text = "查看拼团进度"
                            findViewById<TextView>(R.id.open_experience).setBackgroundResource(R.drawable.selector_course_bottom_right2)
                        } else {
                            findViewById<TextView>(R.id.open_experience).text = "开通使用权限"
                            if ("Y" == hbbInfo.iftest) {
                                findViewById<TextView>(R.id.free_experience).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.free_experience).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.free_experience).setBackgroundResource(R.drawable.selector_course_bottom_left)
                                findViewById<TextView>(R.id.open_experience).setBackgroundResource(R.drawable.selector_course_bottom_right)
                            }
                        }
                    }
                    "01" -> {
                        findViewById<TextView>(R.id.free_experience).visibility = View.GONE
                        findViewById<TextView>(R.id.open_experience).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.to_experience).visibility = View.GONE
                        findViewById<TextView>(R.id.open_experience).text = "点击查核保"
                        findViewById<TextView>(R.id.open_experience).setBackgroundResource(R.drawable.selector_course_bottom_right2)
                    }
                    "02" -> {
                        findViewById<TextView>(R.id.free_experience).visibility = View.GONE
                        findViewById<TextView>(R.id.open_experience).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.to_experience).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.to_experience).text = "点击查核保"
                        findViewById<TextView>(R.id.open_experience).setBackgroundResource(R.drawable.selector_course_bottom_left)
                        findViewById<TextView>(R.id.to_experience).setBackgroundResource(R.drawable.selector_course_bottom_right)
                        if ("Y" == hbbInfo.ifHaveGroup) {
                            findViewById<TextView>(R.id.open_experience).text = "查看拼团进度"
                        } else {
                            findViewById<TextView>(R.id.open_experience).text = "开通使用权限"
                        }
                    }
                }
            }
        }


    }


}
