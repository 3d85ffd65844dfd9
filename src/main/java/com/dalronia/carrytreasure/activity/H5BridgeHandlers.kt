/*
 * Connects the JavaScript bridge of a BridgeWebView to native actions. registerJsHandlers binds
 * each handler name the page may call to a method here, and also pushes the user id and app
 * version to the page. Most handlers parse the page's JSON string into BBH5Info (Team02Bean for
 * openmodule). They then start an activity, open a share or bottom dialog, request a permission,
 * or post a PaySuccessEvent on EventBus. The three payment handlers share one flow: post an order,
 * then either treat a free order as paid or send a WeChat PayReq built from the response and
 * record the order in the "GetDevice" MMKV store. Calls that only the hosting screen can carry out
 * go to its WebViewCallback.
 */
package com.dalronia.carrytreasure.activity

import android.app.Activity
import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.JsCallback
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.version5.PostDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.BBH5Info
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject

import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.AppUtils
import unnamed.ImageLoader
import unnamed.ImageSaver
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.PaySuccessEvent
import unnamed.PermissionHelper
import unnamed.PhoneUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.WeChatUtils
import unnamed.BottomDialog

/**
 * Holds no state of its own. The payment helpers are instance methods, while every other handler
 * lives in the companion object, so registerJsHandlers can call both without qualification. Each
 * call receives its context, activity and callback as arguments, so one instance can serve any
 * number of web views.
 */
class H5BridgeHandlers {
    /**
     * Bridge calls that are handed over to the hosting page.
     * Every method does nothing unless the host overrides it.
     */
    interface WebViewCallback {
        fun showDownload(s: String?) {}
        fun shareWeChat(s: String?) {}
        /**
         * The only forwarded call that also receives the JsCallback, so the host can send a result
         * back to the page; the other methods here receive only the data string or flags.
         */
        fun exchangeConsumePay(s: String?, function: JsCallback) {}
        fun showBackHome(s: String?) {}
        fun backToHome() {}
        fun closePop(detail: String?) {}
        /**
         * Receives the flags decoded by the companion hideTopBar: whether to hide the top bar
         * (true when the page omits it) and whether to hide the status bar as well.
         */
        fun hideTopBar(ifHide: Boolean, ifHideStatusBar: Boolean) {}
        fun customFunction(data: String?) {}
    }

    /* ===== helpers: 微信支付 ===== */

    private fun createVipPay(mContext: Context, h5Info: BBH5Info?) {
        // Reads the cached user id and creates a WeChat API instance for ApiConfig.APP_ID up
        // front. The id goes into the order body, and the instance is used later for the version
        // check and sendReq.
        val userId: String? = AppCacheStore.getUserId()
        val mApi = WXAPIFactory.createWXAPI(mContext, ApiConfig.APP_ID)
        var url: String? = null
        var payType = ""
        // The loading dialog is shown before goodstype is checked, so the unknown-type branch
        // below must cancel it before returning or it would stay on screen. Only BaseActivity
        // hosts get a dialog; other contexts skip it.
        if (mContext is BaseActivity) mContext.showLoadingDialog()
        // goodstype picks both the order endpoint and the pay type. "vipgroup" posts to
        // ORDERPAY_Vip_APP and "knowledgegroup" posts to ORDERPAY_KNOWVIP_APP. Any other value,
        // including a null h5Info, ends the call without a request.
        if ("vipgroup" == h5Info?.goodstype) {
            url = ApiConfig.ORDERPAY_Vip_APP
            payType = "vipgroup"
        } else if ("knowledgegroup" == h5Info?.goodstype) {
            url = ApiConfig.ORDERPAY_KNOWVIP_APP
            payType = "knowledgegroup"
        } else {
            if (mContext is BaseActivity) mContext.cancelLoadingDialog()
            return
        }
        val vpay = JSONObject()
        vpay.put(IntentKeys.USER_ID, userId)
        vpay.put("version", AppUtils.getVersionName(mContext))
        // Reaching this line requires h5Info?.goodstype to have matched a non-null string above,
        // so h5Info is not null here.
        vpay.put("goodsid", h5Info!!.goodsid)
        vpay.put("groupid", h5Info.groupid)
        vpay.put("groupbuy", h5Info.groupbuy)
        // The request is asynchronous. Whichever of onResponse or onError runs cancels the loading
        // dialog, and every outcome ends in a toast or a payment request.
        ServerApi.postToPath(
            url,
            mContext,
            vpay.toString(),
            object : ResponseCallback {
                override fun onResponse(ap: String?) {
                    if (mContext is BaseActivity) mContext.cancelLoadingDialog()
                    if (!StringUtils.isEmptyOrNull(ap)) {
                        val resultJson = JSONObject(ap!!)

                        // A missing status counts as "-1", so any response without status "0"
                        // takes the failure branch. Example: {"status":"1","msg":"x"} toasts x,
                        // and {"status":"1"} toasts the default failure text.
                        val status =
                            if (resultJson.has("status")) resultJson.getString("status") else "-1"
                        if ("0" == status) {
                            // isfree defaults to "N", so only an explicit "Y" skips WeChat. In
                            // that case subscribers to PaySuccessEvent are told that an order of
                            // this payType succeeded, and no payment request is sent.
                            val isFree =
                                if (resultJson.has("isfree")) resultJson.getString("isfree") else "N"
                            if ("Y" == isFree) {
                                // 表示免费领取
                                // 通知支付成功
                                val psEvent = PaySuccessEvent()
                                psEvent.type = payType
                                EventBus.getDefault().post(psEvent)
                                ToastUtils.show("支付成功！")
                            } else {
                                // These WeChat checks run only after the order request has
                                // returned status "0". The user therefore learns that WeChat is
                                // missing or too old only at this point, after the order call.
                                if (!WeChatUtils.isInstalled(mContext)) {
                                    ToastUtils.show("未安装微信")
                                    return
                                }
                                val wxSdkVersion = mApi.wxAppSupportAPI
                                // wxAppSupportAPI reports the API level of the installed WeChat.
                                // Any level below Build.PAY_SUPPORTED_SDK_INT cannot take a
                                // PayReq, so the user is asked to update.
                                if (wxSdkVersion < Build.PAY_SUPPORTED_SDK_INT) {
                                    ToastUtils.show("请更新微信客户端")
                                    return
                                }
                                // Each PayReq field is copied from the response key of the same
                                // role: appid, partnerid, prepayid, package, noncestr, timestamp
                                // and sign. A missing key becomes an empty string instead of
                                // throwing.
                                val request = PayReq()
                                request.appId =
                                    if (resultJson.has("appid")) resultJson.getString("appid") else ""
                                request.partnerId =
                                    if (resultJson.has("partnerid")) resultJson.getString("partnerid") else ""
                                request.prepayId =
                                    if (resultJson.has("prepayid")) resultJson.getString("prepayid") else ""
                                request.packageValue =
                                    if (resultJson.has("package")) resultJson.getString("package") else ""
                                request.nonceStr =
                                    if (resultJson.has("noncestr")) resultJson.getString("noncestr") else ""
                                request.timeStamp =
                                    if (resultJson.has("timestamp")) resultJson.getString("timestamp") else ""
                                request.sign =
                                    if (resultJson.has("sign")) resultJson.getString("sign") else ""
                                val orderid =
                                    if (resultJson.has("orderid")) resultJson.getString("orderid") else ""
                                // sendReq hands the request to the WeChat app, and its result is
                                // not awaited here. The pay type and order id are then recorded
                                // under wxpaytype and orderid in the "GetDevice" store. If
                                // MmkvHelper returns null for that store, nothing is written.
                                mApi.sendReq(request)
                                val mmkv = MmkvHelper.getMmkv("GetDevice")
                                mmkv?.encode("wxpaytype", payType)
                                mmkv?.encode("orderid", orderid)
                            }
                        } else {
                            // The server declared a failure. Its msg replaces the default failure
                            // text whenever the key is present.
                            var msg = "下单失败"
                            if (resultJson.has("msg")) {
                                msg = resultJson.getString("msg")
                            }
                            ToastUtils.show(msg)
                        }
                    } else {
                        // An empty or null body is treated like a failed order.
                        ToastUtils.show("下单失败")
                    }
                }

                // Network or server errors cancel the dialog and show the default failure text;
                // the error string itself is not shown.
                override fun onError(string: String?) {
                    if (mContext is BaseActivity) mContext.cancelLoadingDialog()
                    ToastUtils.show("下单失败")
                }
            }
        )
    }

    /**
     * Places a course order and pays for it through WeChat, with the same response handling as
     * createVipPay but the fixed pay type "course". Unlike createVipPay, WeChat presence and API
     * level are checked before the loading dialog and the order request. No request is sent when
     * WeChat cannot pay.
     */
    private fun createCoursePay(mContext: Context, h5Info: BBH5Info?) {
        val userId: String? = AppCacheStore.getUserId()
        val mApi = WXAPIFactory.createWXAPI(mContext, ApiConfig.APP_ID)
        val payType = "course"
        if (!WeChatUtils.isInstalled(mContext)) {
            ToastUtils.show("未安装微信")
            return
        }
        val wxSdkVersion = mApi.wxAppSupportAPI
        if (wxSdkVersion < Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtils.show("请更新微信客户端")
            return
        }
        if (mContext is BaseActivity) mContext.showLoadingDialog()
        val vpay = JSONObject()
        // The body always uses pay channel "3", an empty extra, an empty groupid and groupbuy "N";
        // only the room id and oneyuan come from the page. org.json's put drops a key given null,
        // so a null courseroomid or oneyuan leaves that key out. A JSONException is printed, and
        // the partial body is still posted.
        try {
            vpay.put(IntentKeys.USER_ID, userId)
            vpay.put(IntentKeys.COURSE_ROOM_ID, h5Info?.courseroomid)
            vpay.put(IntentKeys.PAY_CHANNEL, "3")
            vpay.put(IntentKeys.EXTRA, "")
            vpay.put("oneyuan", h5Info?.oneyuan)
            vpay.put("groupid", "")
            vpay.put("groupbuy", "N")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postToPath(
            ApiConfig.ORDER_PAY_COURSE,
            mContext,
            vpay.toString(),
            object : ResponseCallback {
                override fun onResponse(ap: String?) {
                    if (mContext is BaseActivity) mContext.cancelLoadingDialog()
                    if (!StringUtils.isEmptyOrNull(ap)) {
                        val resultJson = JSONObject(ap!!)
                        val status =
                            if (resultJson.has("status")) resultJson.getString("status") else "-1"
                        if ("0" == status) {
                            val isFree =
                                if (resultJson.has("isfree")) resultJson.getString("isfree") else "N"
                            // A free course posts a PaySuccessEvent of type "course" and never
                            // opens WeChat.
                            if ("Y" == isFree) {
                                // 表示免费领取
                                // 通知支付成功
                                val psEvent = PaySuccessEvent()
                                psEvent.type = payType
                                EventBus.getDefault().post(psEvent)
                                ToastUtils.show("支付成功！")
                            } else {
                                val request = PayReq()
                                request.appId =
                                    if (resultJson.has("appid")) resultJson.getString("appid") else ""
                                request.partnerId =
                                    if (resultJson.has("partnerid")) resultJson.getString("partnerid") else ""
                                request.prepayId =
                                    if (resultJson.has("prepayid")) resultJson.getString("prepayid") else ""
                                request.packageValue =
                                    if (resultJson.has("package")) resultJson.getString("package") else ""
                                request.nonceStr =
                                    if (resultJson.has("noncestr")) resultJson.getString("noncestr") else ""
                                request.timeStamp =
                                    if (resultJson.has("timestamp")) resultJson.getString("timestamp") else ""
                                request.sign =
                                    if (resultJson.has("sign")) resultJson.getString("sign") else ""
                                val orderid =
                                    if (resultJson.has("orderid")) resultJson.getString("orderid") else ""
                                mApi.sendReq(request)
                                val mmkv = MmkvHelper.getMmkv("GetDevice")
                                // Stores the literal "course", which equals payType in this
                                // method.
                                mmkv?.encode("wxpaytype", "course")
                                mmkv?.encode("orderid", orderid)
                            }
                        } else {
                            var msg = "下单失败"
                            if (resultJson.has("msg")) {
                                msg = resultJson.getString("msg")
                            }
                            ToastUtils.show(msg)
                        }
                    } else {
                        ToastUtils.show("下单失败")
                    }
                }

                override fun onError(string: String?) {
                    if (mContext is BaseActivity) mContext.cancelLoadingDialog()
                    ToastUtils.show("下单失败")
                }
            }
        )
    }

    /**
     * Public entry for page-driven payments. The page supplies both the endpoint (info.interfaces)
     * and the raw request body (info.option), and both are posted unchanged; a null info passes
     * nulls. The caller's payType labels the stored record and most events. commonPay passes
     * "commonpay".
     */
    fun createCommonPay(context: Context, payType: String, info: BBH5Info?) {
        val mApi = WXAPIFactory.createWXAPI(context, ApiConfig.APP_ID)
        if (!WeChatUtils.isInstalled(context)) {
            ToastUtils.show("未安装微信")
            return
        }
        val wxSdkVersion = mApi.wxAppSupportAPI
        if (wxSdkVersion < Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtils.show("请更新微信客户端")
            return
        }
        // The loading dialog appears only after both WeChat checks pass, so the early returns
        // above need no cancel.
        if (context is BaseActivity) context.showLoadingDialog()
        ServerApi.postToPath(
            info?.interfaces,
            context,
            info?.option,
            object : ResponseCallback {
                override fun onResponse(ap: String?) {
                    if (context is BaseActivity) context.cancelLoadingDialog()
                    if (!StringUtils.isEmptyOrNull(ap)) {
                        val resultJson = JSONObject(ap!!)
                        val status =
                            if (resultJson.has("status")) resultJson.getString("status") else "-1"
                        if ("0" == status) {
                            val isFree =
                                if (resultJson.has("isfree")) resultJson.getString("isfree") else "N"
                            if ("Y" == isFree) {
                                // 表示免费领取
                                // 通知支付成功
                                val psEvent = PaySuccessEvent()
                                // A free order on the VIP endpoint is reported as type "vip"
                                // whatever payType was passed; any other endpoint uses payType.
                                // Example: commonPay with interfaces equal to
                                // ApiConfig.ORDERPAY_Vip_APP posts type "vip", and otherwise posts
                                // "commonpay". The event also carries levelId and interfaces.
                                val type = if (ApiConfig.ORDERPAY_Vip_APP == info?.interfaces) {
                                    "vip"
                                } else {
                                    payType
                                }
                                psEvent.levelId = info?.levelId
                                psEvent.type = type
                                psEvent.interfaces = info?.interfaces
                                EventBus.getDefault().post(psEvent)
                                ToastUtils.show("支付成功！")
                            } else {
                                val request = PayReq()
                                request.appId =
                                    if (resultJson.has("appid")) resultJson.getString("appid") else ""
                                request.partnerId =
                                    if (resultJson.has("partnerid")) resultJson.getString("partnerid") else ""
                                request.prepayId =
                                    if (resultJson.has("prepayid")) resultJson.getString("prepayid") else ""
                                request.packageValue =
                                    if (resultJson.has("package")) resultJson.getString("package") else ""
                                request.nonceStr =
                                    if (resultJson.has("noncestr")) resultJson.getString("noncestr") else ""
                                request.timeStamp =
                                    if (resultJson.has("timestamp")) resultJson.getString("timestamp") else ""
                                request.sign =
                                    if (resultJson.has("sign")) resultJson.getString("sign") else ""
                                val orderid =
                                    if (resultJson.has("orderid")) resultJson.getString("orderid") else ""
                                mApi.sendReq(request)
                                // Besides pay type and order id, this flow also records the
                                // endpoint and checkinterfaces. levelid is recorded too, with a
                                // null levelId stored as 0.
                                val mmkv = MmkvHelper.getMmkv("GetDevice")
                                mmkv?.encode("wxpaytype", payType)
                                mmkv?.encode("interfaces", info?.interfaces)
                                mmkv?.encode("checkinterfaces", info?.checkinterfaces)
                                mmkv?.encode("orderid", orderid)
                                mmkv?.encode("levelid", info?.levelId ?: 0)
                            }
                        } else {
                            var msg = "下单失败"
                            if (resultJson.has("msg")) {
                                msg = resultJson.getString("msg")
                            }
                            ToastUtils.show(msg)
                        }
                    } else {
                        ToastUtils.show("下单失败")
                    }
                }

                override fun onError(string: String?) {
                    if (context is BaseActivity) context.cancelLoadingDialog()
                    ToastUtils.show("下单失败")
                }
            }
        )
    }

    /**
     * Call this with the web view that shows the page, before the page calls any handler. Each
     * registerHandler binds a name the page invokes to one method here. hideTopBar casts context
     * to Activity, so context must be an Activity whenever the page calls hideTopBar.
     */
    fun registerJsHandlers(
        context: Context,
        activity: Activity,
        webView: BridgeWebView,
        callBack: WebViewCallback
    ) {
        // The names are the strings the page uses and must match exactly. Several differ from the
        // method names: for example, "call" runs callPhone and "goGouMaiGoods" runs
        // goToGoodsPurchase.
        webView.registerHandler("backToHome") { data, function ->
            backToHome(callBack, data, function)
        }

        webView.registerHandler("closePop") { data: String?, function ->
            closePop(callBack, data, function)
        }

        webView.registerHandler("openAttachment") { data: String?, function ->
            openAttachment(context, data, function)
        }

        webView.registerHandler("shareToOtherPlatform") { data, function ->
            shareToOtherPlatform(context, activity, data, function)
        }

        webView.registerHandler("call") { data: String?, function ->
            callPhone(context, data, function)
        }

        webView.registerHandler("shareWeChat") { data: String?, function ->
            shareWeChat(callBack, data, function)
        }

        webView.registerHandler("showDownload") { data: String?, function ->
            showDownload(callBack, data, function)
        }

        webView.registerHandler("exchangeConsumePay") { data: String?, function ->
            exchangeConsumePay(callBack, data, function)
        }

        webView.registerHandler("saveImage") { data: String?, function ->
            saveImage(context, data, function)
        }

        webView.registerHandler("openmodule") { data: String?, function ->
            openModule(context, data, function)
        }

        webView.registerHandler("goGouMaiGoods") { data: String?, function ->
            goToGoodsPurchase(context, data, function)
        }

        webView.registerHandler("toInvitePoster") { data: String?, function ->
            openInvitePoster(context, data, function)
        }

        webView.registerHandler("toInvitePoster2") { data: String?, function ->
            openVipInvitePoster(context, data, function)
        }

        webView.registerHandler("shareto") { data: String?, function ->
            shareToPlatform(context, activity, data, function)
        }

        webView.registerHandler("sharetowx") { data, function ->
            shareToWx(context, activity, data, function)
        }

        webView.registerHandler("sharetopyq") { data, function ->
            shareToPyq(context, activity, data, function)
        }

        webView.registerHandler("sharetoqq") { data, function ->
            shareToQq(context, activity, data, function)
        }

        // The user id is read once, here. setuserid sends it to the page now, and the
        // gouserinfoview handler below keeps this same value. A login after registration is not
        // seen by that handler until the handlers are registered again.
        val userId = AppCacheStore.getUserId()
        // callHandler calls into the page rather than registering a handler. The page's reply goes
        // to setUserId, which ignores it.
        webView.callHandler("setuserid", userId) { data ->
            setUserId(data)
        }

        webView.registerHandler("shareImage") { data, function ->
            shareImage(activity, data, function)
        }

        // Pushes the app version name to the page. The reply goes to getVersion, which does
        // nothing.
        webView.callHandler("getVersion", AppUtils.getVersionName(context)) { data ->
            getVersion(data)
        }

        webView.registerHandler("customFunction") { data, function ->
            customFunction(callBack, data, function)
        }

        webView.registerHandler("buyCourse") { data: String?, function ->
            buyCourse(context, data, function)
        }

        webView.registerHandler("shareinvitecard") { data: String?, function ->
            shareInviteCard(activity, data, function)
        }

        webView.registerHandler("openfile") { data: String?, function ->
            openFile(context, data, function)
        }

        webView.registerHandler("searchproduct") { data: String?, function ->
            searchProduct(context, data, function)
        }

        // Passes the userId captured at registration, not a fresh read from the cache.
        webView.registerHandler("gouserinfoview") { data: String?, function ->
            openUserInfo(userId, context, data, function)
        }

        webView.registerHandler("getWebImgs") { data: String?, function ->
            showImageViewer(activity, data, function)
        }

        webView.registerHandler("commonPay") { data: String?, function ->
            commonPay(context, data, function)
        }

        webView.registerHandler("checkNotifiEnable") { data, function ->
            checkNotificationEnabled(context, data, function)
        }

        webView.registerHandler("vipFreeGet") { data, function ->
            vipFreeGet(data, function)
        }

        webView.registerHandler("showBackHome") { data, function ->
            showBackHome(callBack, data, function)
        }

        webView.registerHandler("hideTopBar") { data, function ->
            hideTopBar(callBack, context, data, function)
        }
    }

    /* 购买商品 goGouMaiGoods */
    fun goToGoodsPurchase(mContext: Context, data: String?, function: JsCallback) {
        // An empty or null payload is ignored without a reply. Otherwise the payload is parsed
        // into BBH5Info and handed to createVipPay, which decides by goodstype whether an order is
        // placed at all.
        if (!StringUtils.isEmptyOrNull(data)) {
            val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
            createVipPay(mContext, h5Info)
        }
    }

    /* 课程购买 buyCourse */
    fun buyCourse(
        mContext: Context,
        data: String?,
        function: JsCallback
    ) {
        // Same guard as goToGoodsPurchase. The parsed info goes to createCoursePay, which reads
        // only courseroomid and oneyuan from it.
        if (!StringUtils.isEmptyOrNull(data)) {
            val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
            createCoursePay(mContext, h5Info)
        }
    }

    /**
     * Delegates to createCommonPay with pay type "commonpay". The endpoint and the body come from
     * the payload's interfaces and option fields.
     */
    fun commonPay(mContext: Context, data: String?, function: JsCallback) {
        if (!StringUtils.isEmptyOrNull(data)) {
            val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
            createCommonPay(mContext, "commonpay", h5Info)
        }
    }

    /**
     * Handlers that use no instance state, so they can be called without an H5BridgeHandlers
     * instance.
     */
    companion object {
        /* 页面跳转 openmodule */
        fun openModule(mContext: Context, data: String?, function: JsCallback) {
            // Parses the payload as Team02Bean instead of BBH5Info. AppLinkNavigator then routes
            // it like a banner click, with the current user id and four empty strings.
            if (!StringUtils.isEmptyOrNull(data)) {
                val team02Bean = JsonParser.fromJson(data, Team02Bean::class.java)
                AppLinkNavigator.handleBannerClick(
                    mContext,
                    AppCacheStore.getUserId(),
                    team02Bean,
                    "",
                    "",
                    "",
                    ""
                )
            }
        }

        /* 打开附件 openAttachment，相对地址补全为完整地址 */
        fun openAttachment(mContext: Context, data: String?, function: JsCallback) {
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                var url = h5Info?.url
                if (StringUtils.isEmptyOrNull(url)) {
                    ToastUtils.show("链接为空")
                } else {
                    // Relative links get the base URL prefixed. Example: "files/a.pdf" becomes
                    // ApiConfig.getBaseUrl() + "files/a.pdf". Any value starting with "http",
                    // including https links, is kept as given.
                    if (!url?.startsWith("http")!!) {
                        url = ApiConfig.getBaseUrl() + url
                    }
                    // The file screen opens only when storage permission is granted. url is
                    // captured after the prefix step, so OpenFileActivity receives the completed
                    // address. isNewPlan is always true here, unlike in openFile, which does not
                    // send it.
                    PermissionHelper.requester.requestStorageIfNeeded(
                        mContext,
                        object : PermissionHelper.ResultCallback {
                            override fun onResult(granted: Boolean) {
                                if (granted) {
                                    AnkoInternals.internalStartActivity(
                                        mContext,
                                        OpenFileActivity::class.java,
                                        arrayOf(
                                            "title" to h5Info?.title,
                                            "url" to url,
                                            "isShare" to h5Info?.isshare,
                                            "content" to h5Info?.content,
                                            "image" to h5Info?.image,
                                            "isNewPlan" to true
                                        )
                                    )
                                } else {
                                    ToastUtils.show("需允许存储权限")
                                }
                            }
                        }
                    )
                }
            }
        }

        /* 打开邀请海报页 toInvitePoster */
        fun openInvitePoster(mContext: Context, data: String?, function: JsCallback) {
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                // Opens PostDetailActivity in "invite" mode. The page's url field is passed as
                // qrurl, and imgarray is passed as image.
                AnkoInternals.internalStartActivity(
                    mContext,
                    PostDetailActivity::class.java,
                    arrayOf(
                        "type" to "invite",
                        "title" to h5Info?.title,
                        "desc" to h5Info?.desc,
                        "qrurl" to h5Info?.url,
                        "image" to h5Info?.imgarray
                    )
                )
            }
        }

        /* 打开 VIP 邀请海报页 toInvitePoster2 */
        fun openVipInvitePoster(mContext: Context, data: String?, function: JsCallback) {
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                // Same as openInvitePoster, but with type "vipInvite" and an extra detail field.
                AnkoInternals.internalStartActivity(
                    mContext,
                    PostDetailActivity::class.java,
                    arrayOf(
                        "type" to "vipInvite",
                        "title" to h5Info?.title,
                        "desc" to h5Info?.desc,
                        "qrurl" to h5Info?.url,
                        "image" to h5Info?.imgarray,
                        "detail" to h5Info?.detail
                    )
                )
            }
        }

        /* 弹出分享面板 shareto */
        //这个js方法要求传参需要3个重要参数，一个是工具类型传参custplan，一个是跳转地址desurl，一个是分享是否需要登录needlogin
        fun shareToPlatform(
            mContext: Context,
            mActivity: Activity,
            data: String?,
            function: JsCallback
        ) {
            // A login is required only when needlogin equals "y" in any letter case and no user id
            // is cached. In that case the transition screen opens and nothing is shared. Example:
            // needlogin "Y" with no user id goes to login, while needlogin "N" shares even when
            // logged out.
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                //首先判断是否需要登录，如果需要登录就跳转到登录界面
                val userId = AppCacheStore.getUserId()
                if ("y".equals(
                        h5Info?.needlogin,
                        true
                    ) && StringUtils.isEmptyOrNull(userId)
                ) {
                    AnkoInternals.internalStartActivity(mContext, TransitionActivity::class.java, emptyArray())
                } else {
                    // setCallback2 receives a lambda that toasts the page's tipStr. custplan
                    // selects the share type, and the share data goes in the order title, detail,
                    // desurl, picurl.
                    val shareDialog = ShareDialog(mContext, -1, mActivity)
                    shareDialog.setCallback2 { showShareDialogTip(h5Info) }
                    shareDialog.setShareType(h5Info?.custplan)
                    shareDialog.setShareData(
                        h5Info?.title,
                        h5Info?.detail,
                        h5Info?.desurl,
                        h5Info?.picurl
                    )
                    shareDialog.showShareDialog()
                }
            }
        }

        /* 分享到微信好友 sharetowx */
        fun shareToWx(
            mContext: Context,
            mActivity: Activity,
            data: String?,
            function: JsCallback
        ) {
            // Same login gate as shareToPlatform. Instead of showing the panel, it shares straight
            // to WeChat friends with the same four fields.
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                //首先判断是否需要登录，如果需要登录就跳转到登录界面
                val userId = AppCacheStore.getUserId()
                if ("y".equals(
                        h5Info?.needlogin,
                        true
                    ) && StringUtils.isEmptyOrNull(userId)
                ) {
                    AnkoInternals.internalStartActivity(mContext, TransitionActivity::class.java, emptyArray())
                } else {
                    val shareDialog = ShareDialog(mContext, -1, mActivity)
                    shareDialog.setCallback2 { showShareWxTip(h5Info) }
                    shareDialog.setShareData(
                        h5Info?.title,
                        h5Info?.detail,
                        h5Info?.desurl,
                        h5Info?.picurl
                    )
                    shareDialog.shareToWeChat()
                }
            }
        }

        /* 分享到微信朋友圈 sharetopyq */
        fun shareToPyq(
            mContext: Context,
            mActivity: Activity,
            data: String?,
            function: JsCallback
        ) {
            // Same as shareToWx, but ends in shareToMoments.
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                //首先判断是否需要登录，如果需要登录就跳转到登录界面
                val userId = AppCacheStore.getUserId()
                if ("y".equals(
                        h5Info?.needlogin,
                        true
                    ) && StringUtils.isEmptyOrNull(userId)
                ) {
                    AnkoInternals.internalStartActivity(mContext, TransitionActivity::class.java, emptyArray())
                } else {
                    val shareDialog = ShareDialog(mContext, -1, mActivity)
                    shareDialog.setCallback2 { showSharePyqTip(h5Info) }
                    shareDialog.setShareData(
                        h5Info?.title,
                        h5Info?.detail,
                        h5Info?.desurl,
                        h5Info?.picurl
                    )
                    shareDialog.shareToMoments()
                }
            }
        }

        /* 分享到手机QQ sharetoqq */
        fun shareToQq(
            mContext: Context,
            mActivity: Activity,
            data: String?,
            function: JsCallback
        ) {
            // Same login gate and share data, ending in ShareDialog.shareToQq.
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                //首先判断是否需要登录，如果需要登录就跳转到登录界面
                val userId =  AppCacheStore.getUserId()
                if ("y".equals(
                        h5Info?.needlogin,
                        true
                    ) && StringUtils.isEmptyOrNull(userId)
                ) {
                    AnkoInternals.internalStartActivity(mContext, TransitionActivity::class.java, emptyArray())
                } else {
                    val shareDialog = ShareDialog(mContext, -1, mActivity)
                    shareDialog.setCallback2 { showShareQqTip(h5Info) }
                    shareDialog.setShareData(
                        h5Info?.title,
                        h5Info?.detail,
                        h5Info?.desurl,
                        h5Info?.picurl
                    )
                    shareDialog.shareToQq()
                }
            }
        }

        /**
         * Shows tipStr as a toast when it is not empty. The five show*Tip methods have identical
         * bodies and differ only in which share handler installs them.
         */
        fun showShareDialogTip(info: BBH5Info?) {
            if (StringUtils.isEmptyOrNull(info?.tipStr)) return
            // The !! assumes that isEmptyOrNull returned true for a null tipStr, so tipStr is
            // non-null here.
            ToastUtils.show(info?.tipStr!!)
        }

        fun showShareWxTip(info: BBH5Info?) {
            if (StringUtils.isEmptyOrNull(info?.tipStr)) return
            ToastUtils.show(info?.tipStr!!)
        }

        fun showSharePyqTip(info: BBH5Info?) {
            if (StringUtils.isEmptyOrNull(info?.tipStr)) return
            ToastUtils.show(info?.tipStr!!)
        }

        fun showShareQqTip(info: BBH5Info?) {
            if (StringUtils.isEmptyOrNull(info?.tipStr)) return
            ToastUtils.show(info?.tipStr!!)
        }

        fun showOtherShareTip(info: BBH5Info?) {
            if (StringUtils.isEmptyOrNull(info?.tipStr)) return
            ToastUtils.show(info?.tipStr!!)
        }

        /**
         * Unlike openAttachment, the url is passed as given, without the base-URL prefix, and only
         * url and title are sent.
         */
        fun openFile(mContext: Context, data: String?, function: JsCallback) {
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                PermissionHelper.requester.requestStorageIfNeeded(
                    mContext,
                    object : PermissionHelper.ResultCallback {
                        override fun onResult(granted: Boolean) {
                            if (granted) {
                                AnkoInternals.internalStartActivity(
                                    mContext,
                                    OpenFileActivity::class.java,
                                    arrayOf(
                                        "url" to h5Info?.url,
                                        "title" to h5Info?.title
                                    )
                                )
                            } else {
                                ToastUtils.show("需允许存储权限")
                            }
                        }
                    }
                )
            }
        }

        /**
         * Opens the search screen at position 0 with the page's keyword; a payload without keyword
         * passes null.
         */
        fun searchProduct(mContext: Context, data: String?, function: JsCallback) {
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                AnkoInternals.internalStartActivity(
                    mContext,
                    KotlinCommonSearchActivity::class.java,
                    arrayOf(
                        "position" to 0,
                        "keyword" to h5Info?.keyword
                    )
                )
            }
        }

        /**
         * Ignores data. A null or empty userId sends the user to TransitionActivity with a
         * LoginData whose toNext is "usercenter"; otherwise UserInfoActivity opens directly.
         */
        fun openUserInfo(userId: String?, mContext: Context, data: String?, function: JsCallback) {
            if (StringUtils.isEmptyOrNull(userId)) {
                val loginData = LoginData()
                loginData.toNext = "usercenter"
                AnkoInternals.internalStartActivity(
                    mContext,
                    TransitionActivity::class.java,
                    arrayOf("loginData" to loginData)
                )
            } else {
                AnkoInternals.internalStartActivity(mContext, UserInfoActivity::class.java, emptyArray())
            }
        }

        fun showImageViewer(mActivity: Activity, data: String?, function: JsCallback) {
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                val count = h5Info!!.imgArray!!.size
                // An empty array opens no viewer. Each URL is wrapped in a GroupPic because the
                // viewer takes GroupPic items.
                if (count > 0) {
                    val imgList: ArrayList<GroupPic?> = ArrayList()
                    for (url in h5Info.imgArray!!) {
                        val groupPic = GroupPic()
                        groupPic.picurl = url
                        imgList.add(groupPic)
                    }
                    // The page's index is 1-based, while the viewer takes 0-based positions.
                    // Example: index 3 opens the third image at position 2, and a missing index
                    // opens the first image.
                    val index: Int? = if (h5Info.index != null) h5Info.index!! - 1 else null
                    DragImageViewer.startWithoutElement(
                        mActivity,
                        imgList,
                        index ?: 0,
                        false
                    )
                }
            }
        }

        fun checkNotificationEnabled(mContext: Context, data: String?, function: JsCallback) {
            // Any exception while reading the setting counts as disabled.
            val isEnabled = try {
                val nm = NotificationManagerCompat.from(mContext)
                nm.areNotificationsEnabled()
            } catch (e: Exception) {
                false
            }
            // The page gets "N" before the settings screen is opened, or "Y" when notifications
            // are on. This handler answers through the JsCallback, as hideTopBar does.
            if (!isEnabled) {
                function.onCallback("N")
                PermissionHelper.requester.openNotificationSettings(mContext)
            } else {
                function.onCallback("Y")
            }
        }

        /**
         * Ignores the payload and posts a PaySuccessEvent of type "vip" with no levelId or
         * interfaces set. Subscribers receive the same type that createCommonPay uses for free
         * orders on the VIP endpoint.
         */
        fun vipFreeGet(data: String?, function: JsCallback) {
            val event = PaySuccessEvent()
            event.type = "vip"
            EventBus.getDefault().post(event)
        }

        /**
         * Permission is requested before the number is checked, so an empty mobile still triggers
         * the prompt, followed by an empty-number toast.
         */
        fun callPhone(mContext: Context, data: String?, function: JsCallback) {
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                PermissionHelper.requester.requestCallPhone(
                    mContext,
                    object : PermissionHelper.ResultCallback {
                        override fun onResult(granted: Boolean) {
                            if (granted) {
                                if (!StringUtils.isEmptyOrNull(h5Info?.mobile)) {
                                    PhoneUtils.callPhone(mContext, h5Info?.mobile!!)
                                } else {
                                    ToastUtils.show("电话号码为空")
                                }
                            } else {
                                ToastUtils.show("请允许应用拨打电话")
                            }
                        }
                    }
                )
            }
        }

        /**
         * Uses requestStorage rather than the requestStorageIfNeeded used by openAttachment and
         * openFile. The payload is parsed only after permission is granted, and an empty payload
         * then does nothing.
         */
        fun saveImage(mContext: Context, data: String?, function: JsCallback) {
            PermissionHelper.requester.requestStorage(
                mContext,
                object : PermissionHelper.ResultCallback {
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            if (!StringUtils.isEmptyOrNull(data)) {
                                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                                // ImageLoader.resolveUrl turns the page's imgUrl into the address
                                // given to ImageSaver.
                                val url = ImageLoader.resolveUrl(h5Info?.imgUrl)
                                if (mContext is BaseActivity) mContext.showLoadingDialog()
                                ImageSaver.save(mContext, url, object : ImageSaver.ResultListener {
                                    override fun onSuccess(tips: String?) {
                                        if (mContext is BaseActivity) mContext.cancelLoadingDialog()
                                        ToastUtils.show(tips!!)
                                        // WeChat is launched only when the saver reports exactly
                                        // this success text and the page set thenOpenWX to "Y".
                                        // Any other success text only shows the toast.
                                        if ("图片已保存到手机" == tips) {
                                            if ("Y" == h5Info?.thenOpenWX) {
                                                if (WeChatUtils.hasWeChatApp(mContext)) {
                                                    // Starts WeChat through the launcher intent for its
                                                    // package name.
                                                    val wechatIntent =
                                                        mContext.packageManager.getLaunchIntentForPackage(
                                                            "com.tencent.mm"
                                                        )

                                                    mContext.startActivity(wechatIntent)
                                                } else {
                                                    ToastUtils.show("未安装微信")
                                                }
                                            }
                                        }
                                    }

                                    // The saver's own failure text is replaced by a generic toast.
                                    override fun onFailure(tips: String?) {
                                        if (mContext is BaseActivity) mContext.cancelLoadingDialog()
                                        ToastUtils.show("出错了~")
                                    }
                                })
                            }
                        } else {
                            ToastUtils.show("请允许开启相应权限")
                        }
                    }
                }
            )
        }

        //自定义方法
        fun customFunction(callback: WebViewCallback, data: String?, function: JsCallback) {
            // Forwards the raw data string to the host without parsing it.
            callback.customFunction(data)
        }

        /* 分享邀请卡 shareinvitecard */
        fun shareInviteCard(mActivity: Activity, data: String?, function: JsCallback) {
            // Opens a BottomDialog with the page's imgUrl and an empty share text.
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                val bottomPanel = BottomDialog(mActivity)
                bottomPanel.setShareInfo(h5Info?.imgUrl, "")
                bottomPanel.show()
            }
        }

        /* getVersion 的回调，无需处理 */
        fun getVersion(data: String?) {
        }

        /* setuserid 的回调，无需处理 */
        fun setUserId(data: String?) {
        }

        /* 分享图片 shareImage */
        fun shareImage(mActivity: Activity, data: String?, function: JsCallback) {
            // Same as shareInviteCard, but also passes sharecontent as the share text.
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                val bottomPanel = BottomDialog(mActivity)
                bottomPanel.setShareInfo(h5Info?.imgUrl, h5Info?.sharecontent)
                bottomPanel.show()
            }
        }

        /* showBackHome，交给宿主处理 */
        fun showBackHome(callback: WebViewCallback, data: String?, function: JsCallback) {
            // Forwards the raw data string to the host.
            callback.showBackHome(data)
        }

        /* shareWeChat，交给宿主处理 */
        fun shareWeChat(callback: WebViewCallback, data: String?, function: JsCallback) {
            // Forwards the raw data string to the host unparsed.
            callback.shareWeChat(data)
        }

        /* showDownload，交给宿主处理 */
        fun showDownload(callback: WebViewCallback, data: String?, function: JsCallback) {
            callback.showDownload(data)
        }

        /* exchangeConsumePay，交给宿主处理 */
        fun exchangeConsumePay(callback: WebViewCallback, data: String?, function: JsCallback) {
            // The JsCallback is handed on with the data, so the host can reply to the page itself.
            callback.exchangeConsumePay(data, function)
        }

        /* backToHome，交给宿主处理 */
        fun backToHome(callback: WebViewCallback, data: String?, function: JsCallback) {
            // data is ignored, so the host learns only that the page made the call.
            callback.backToHome()
        }

        /* 关闭弹出框 closePop */
        fun closePop(callback: WebViewCallback, data: String?, function: JsCallback) {
            // Forwards the raw data string to the host.
            callback.closePop(data)
        }

        /*隐藏tob_bar hideTopBar*/
        fun hideTopBar(
            callback: WebViewCallback,
            mContext: Context,
            data: String?,
            function: JsCallback
        ) {
            // A payload without ifHide means hide. An empty payload hides the top bar but keeps
            // the status bar, calling the host with (true, false).
            if (!StringUtils.isEmptyOrNull(data)) {
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                callback.hideTopBar(h5Info!!.ifHide ?: true, h5Info.ifHideStatusBar)
            } else {
                callback.hideTopBar(true, false)
            }
            // After the host has reacted, the status bar height is returned to the page as a
            // decimal string, such as "72". context is cast to Activity here.
            val statusBarHeight = ImmersionBar.getStatusBarHeight(mContext as Activity)
            function.onCallback(statusBarHeight.toString())
        }

        /**
         * Unlike shareToPlatform, there is no login gate and no custplan. content, url and image
         * are used in place of detail, desurl and picurl.
         */
        fun shareToOtherPlatform(mContext: Context, mActivity: Activity, data: String?, function: JsCallback) {
            if (!StringUtils.isEmptyOrNull(data)) {
                val dialog = ShareDialog(mContext, -1, mActivity)
                val h5Info = JsonParser.fromJson(data, BBH5Info::class.java)
                dialog.setCallback2 { showOtherShareTip(h5Info) }
                dialog.setShareData(h5Info?.title, h5Info?.content, h5Info?.url, h5Info?.image)
                dialog.showShareDialog()
            }
        }
    }
}
