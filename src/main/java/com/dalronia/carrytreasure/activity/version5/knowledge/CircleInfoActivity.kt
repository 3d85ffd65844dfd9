/*
 * Shows one circle's detail screen. onCreate sends users with no userid to the login screen;
 * otherwise it wires the click listeners, the embedded bridge WebView and EventBus, then calls
 * requestData. requestData posts "circle-07" and fills the header, notice, member avatars, join
 * button and intro page from the parsed CircleInfo. handleJoinClick reads back the join button
 * state that requestData set, then opens VipActivity, posts "circle-03" through joinCircle, or
 * shows a course dialog built from courseList. Pay events and some RefreshEvents rerun
 * requestData, which replaces circleInfo, vipFlag and courseList.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleInfo
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.saleshelper.R
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.DensityUtils
import unnamed.DialogHelper
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.JsBridgeHelper
import unnamed.PayEvent
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.WebViewConfig

/**
 * 详情页
 */
class CircleInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the last parsed "circle-07" response and stays null until the first one arrives. A tap
     * before that sees null fields: top_more returns early and the announcement row shows a toast.
     * Every non-empty response replaces it, even one whose status is not "0", and then none of the
     * views are refreshed.
     */
    private var circleInfo: CircleInfo? = null
    private var dialogHelper: DialogHelper? = null
    private var dialog: Dialog? = null
    /**
     * After a successful response this is the same list object as circleInfo.courselist, with a
     * VIP entry inserted at index 0. It becomes null when the response has no course list, and the
     * initial empty list is only seen before the first response.
     */
    private var courseList: MutableList<LiveBean>? = mutableListOf()
    //圈子id
    private var circleId:String?=""
    //会员状态
    private var vipFlag:String?="N"

    /**
     * One handler serves the five views registered in onCreate; any other id matches no branch and
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.tv_check_member -> {//查看成员
                startActivity<CircleMemberActivity>("circleId" to circleId)
            }
            R.id.top_more -> {
                // An empty must-read URL means the tap is ignored; otherwise the URL goes through
                // ImageLoader.formatUrl before BBWebActivity opens it.
                if (StringUtils.isEmpty(circleInfo?.mustreadurl)) {
                    return
                }
                startActivity<BBWebActivity>("url" to ImageLoader.formatUrl(circleInfo?.mustreadurl), "title" to "h5page")
            }
            R.id.btv_join -> {
                handleJoinClick()
            }
            // The announcement screen opens whenever a notice with non-empty text exists. Without
            // one, a toast blocks it when userrole is empty or equals "3". Any other role still
            // opens it, passing a noticemodel that may be null.
            R.id.rl_announcement-> {
                //无公告时部分角色不可查看
                if (circleInfo?.noticemodel!=null&&!StringUtils.isEmpty(circleInfo?.noticemodel?.notice)){
                    //有公告
                }else{
                    //无公告
                    if (StringUtils.isEmpty(circleInfo?.userrole)){
                        ToastUtil.show("暂无公告")
                        return
                    }else if("3"==circleInfo?.userrole){
                        ToastUtil.show("暂无公告")
                        return
                    }
                }
                //可查看
                startActivity<AnnouncementActivity>("circleId" to circleId,"info" to circleInfo?.noticemodel,"userRole" to circleInfo?.userrole,"circleName" to circleInfo?.name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circleinfo)
        setHeaderViewGone(true)
        // Read before the login check so that LoginData can carry the circle id to ELoginActivity.
        circleId=intent?.getStringExtra("circleId")
        //沉浸式状态栏
        findViewById<LinearLayout>(R.id.ll_head).setPadding(0, DensityUtils.getStatusBarHeight(this@CircleInfoActivity), 0, 0)
        // This check comes before listener setup, EventBus registration and the first request. A
        // user with an empty userid is forwarded to ELoginActivity with toNext "circleinfo", and
        // this screen finishes without loading anything.
        if (StringUtils.isEmpty(userid)) {
            //没有登录
            val loginData = LoginData()
            loginData.toNext = "circleinfo"
            loginData.circleId=circleId
            startActivity<ELoginActivity>("loginData" to loginData)
            finish()
            return
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check_member).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.btv_join).setOnClickListener(this)
        findViewById<ImageView>(R.id.top_more).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_announcement).setOnClickListener(this)

        //事件
        EventBus.getDefault().register(this)
        dialogHelper = DialogHelper.getInstance()

        val layoutParams =
            findViewById<RelativeLayout>(R.id.rl_background).layoutParams as LinearLayout.LayoutParams
        // The header background height is 0.533 of the screen width. On a 1080 px wide screen,
        // 1080 * 0.533 = 575.64, which toInt truncates to 575 px. The cast assumes rl_background
        // sits inside a LinearLayout.
        layoutParams.height = (DensityUtils.getScreenWidth(this@CircleInfoActivity) * 0.533).toInt()

        WebViewConfig.setup(findViewById<BridgeWebView>(R.id.webView))
        findViewById<BridgeWebView>(R.id.webView).isVerticalScrollBarEnabled = false
        findViewById<BridgeWebView>(R.id.webView).x5WebViewExtension?.setScrollBarFadingEnabled(false)

        findViewById<BridgeWebView>(R.id.webView).webChromeClient = WebChromeClient()
        findViewById<BridgeWebView>(R.id.webView).webViewClient =
            object : BridgeWebViewClient(findViewById<BridgeWebView>(R.id.webView)) {
                override fun onReceivedSslError(
                    webView: WebView?, sslErrorHandler: SslErrorHandler?,
                    sslError: SslError?
                ) {
                    sslErrorHandler?.cancel()
                    super.onReceivedSslError(webView, sslErrorHandler, sslError)
                }
            }
        // Of the bridge callbacks, only onClose has an effect: it finishes the activity. Messages,
        // calls, receives and notifies from the page are ignored.
        JsBridgeHelper().bindWebView(
            this@CircleInfoActivity,
            this@CircleInfoActivity,
            findViewById(R.id.webView),
            object : JsBridgeHelper.BridgeCallback {
                override fun onClose() {
                    //返回
                    finish()
                }

                override fun onMessage(string: String?) {
                }

                override fun onCall(data: String?, function: CallBackFunction) {
                }

                override fun onReceive(data: String?) {

                }

                override fun onNotify(data: String?) {

                }
            }
        )
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        findViewById<BridgeWebView>(R.id.webView).setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })

        // The view starts in state 3 until the first response sets state 0. onFailure also sets
        // state 0 and shows the error message, if there is one.
        findViewById<MultiStateView>(R.id.multiStateView).viewState=3

        // The first load starts only after the multi-state view has been put in state 3, so that
        // state is what shows until a response or failure arrives.
        requestData()
    }

    /**
     * vip或课程支付后刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payEvent(data: PayEvent) {
        // Any other PayEvent type is ignored; a vip or course purchase reloads the circle so that
        // vipFlag and the join button reflect it.
        if ("vip" == data.type || "course" == data.type) {
            requestData()
        }
    }

    /**
     * 处理加入按钮的点击事件
     */
    private fun handleJoinClick() {
        // For type "01", the outcome depends only on vipFlag: a non-VIP goes to VipActivity, and a
        // VIP joins directly. vipFlag keeps its initial "N" until a response with status "0"
        // arrives.
        if ("01" == circleInfo?.type) {
            if ("Y" != vipFlag) {
                //不是vip
                startActivity<VipActivity>()
            } else {
                joinCircle()
            }
        } else {
            // For other types, the button text set in requestData decides the action. The two join
            // texts must match exactly the strings assigned there, or joining silently turns into
            // the course dialog. For example, a non-VIP with caninto "N" and isend "Y" sees
            // "答疑已结束，开通VIP看回答", so the tap falls through to the dialog.
            if ("立即加入"==findViewById<BorderTextView>(R.id.btv_join).text.toString()||"答疑已结束，加入后可查看答案"==findViewById<BorderTextView>(R.id.btv_join).text.toString()){
                joinCircle()
                return
            }
            // The dialog receives courseList as requestData left it: the VIP entry first and the
            // circle's courses after it, or null when the response had no course list.
            dialog = dialogHelper?.showCourseDialog(this@CircleInfoActivity,courseList)
        }
    }

    /**
     * 申请加入圈子circleid
     */
    private fun  joinCircle(){
        // Sends the same userid and circleid pair as requestData, but to "circle-03".
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("circleid", circleId)
        HttpRequest.post("circle-03", this, jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(str: String?) {
                    if (!StringUtils.isEmpty(str)) {
                        val circleCommonInfo = JSON.parseObject(str, CircleCommonInfo::class.java)
                        // On status "0", the button is hidden and a RefreshEvent with action
                        // "joinCircle" is posted; joinCircleFun here ignores that action. The user
                        // then moves to CircleMyQuestionActivity and this screen finishes. Any
                        // other status shows the server message, if there is one.
                        if ("0" == circleCommonInfo.status) {
                            //加入成功
                            findViewById<BorderTextView>(R.id.btv_join).visibility = View.GONE
                            //通知已加入圈子
                            EventBus.getDefault().post(RefreshEvent(true, "joinCircle"))
                            startActivity<CircleMyQuestionActivity>("circleId" to circleId)
                            finish()
                        } else {
                            circleCommonInfo.msg?.let { ToastUtil.show(it) }
                        }
                    }
                }

                // A failed join request gives no feedback and leaves the screen unchanged.
                override fun onFailure(str: String?) {
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun joinCircleFun(event: RefreshEvent) {
        // Only events that ask for a refresh and carry the action "deletecirclemember" or
        // "publishnotice" reload the circle, so the member count, avatars and notice stay current.
        if (event.shouldRefresh()&&"deletecirclemember"==event.action()) {
            requestData()
        }else if (event.shouldRefresh()&&"publishnotice"==event.action()){
            requestData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so EventBus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
        if (findViewById<BridgeWebView>(R.id.webView) != null) {
            findViewById<BridgeWebView>(R.id.webView).destroy()
        }
    }

    fun requestData() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("circleid", circleId)
        HttpRequest.post("circle-07", this, jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(str: String?) {
                    // The state switches to 0 before the body is checked. An empty body or a
                    // non-"0" status therefore leaves the views as they were, with no message.
                    findViewById<MultiStateView>(R.id.multiStateView).viewState=0
                    if (!StringUtils.isEmpty(str)) {
                        circleInfo = JSON.parseObject(str, CircleInfo::class.java)
                        // vipFlag is copied from ifvip only here, so both handleJoinClick and the
                        // button rules below use this response's VIP state.
                        if ("0" == circleInfo?.status) {
                            vipFlag= circleInfo?.ifvip
                            //圈子头像
                            ImageLoader.loadImage(this@CircleInfoActivity,circleInfo?.picurl,R.drawable.user_card_head,findViewById<CircleImageView>(R.id.ci_userhead))
                            //圈子名称，圈子描述
                            findViewById<TextView>(R.id.tv_title).text = circleInfo?.name
                            findViewById<TextView>(R.id.tv_circlename).text = circleInfo?.name
                            findViewById<TextView>(R.id.tv_circledesc).text = circleInfo?.subtitle
                            findViewById<TextView>(R.id.tv_check_member).text = "查看圈成员(${circleInfo?.usernum})"

                            val noticemodel =circleInfo?.noticemodel
                            // The presence of noticemodel alone chooses which text view shows. A
                            // noticemodel with empty notice text still hides the "set
                            // announcement" view and shows an empty notice.
                            if (noticemodel==null){
                                findViewById<TextView>(R.id.tv_set_announcement).visibility=View.VISIBLE
                                findViewById<TextView>(R.id.tv_announcement).visibility=View.GONE
                            }else{
                                findViewById<TextView>(R.id.tv_set_announcement).visibility=View.GONE
                                findViewById<TextView>(R.id.tv_announcement).visibility=View.VISIBLE
                                findViewById<TextView>(R.id.tv_announcement).text=noticemodel?.notice
                            }

                            val headUrlList = circleInfo?.headurllist
                            // The avatar row is rebuilt from scratch on each response. Each 30 dp
                            // image is offset 20 dp from the previous one, so neighbours overlap
                            // by 10 dp. Three URLs give left margins of 0, 20 and 40 dp, and the
                            // row spans 70 dp. An empty or missing list makes the row INVISIBLE,
                            // so it still keeps its space.
                            if (headUrlList!=null&&headUrlList!!.size>0){
                                findViewById<RelativeLayout>(R.id.rl_person).visibility=View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl_person).removeAllViews()
                                for (i in 0 until headUrlList!!.size){
                                    val circleImageView = CircleImageView(this@CircleInfoActivity)
                                    val layoutParams = RelativeLayout.LayoutParams(
                                        DensityUtils.dip2px(
                                            this@CircleInfoActivity,
                                            30F
                                        ),
                                        DensityUtils.dip2px(
                                            this@CircleInfoActivity,
                                            30f
                                        )
                                    )
                                    layoutParams.leftMargin=i*DensityUtils.dip2px(
                                        this@CircleInfoActivity, 20f
                                    )
                                    ImageLoader.loadImage(this@CircleInfoActivity,headUrlList[i],R.drawable.user_card_head,circleImageView)
                                    circleImageView.borderWidth= DensityUtils.dip2px(
                                        this@CircleInfoActivity,
                                        0.5f
                                    )
                                    circleImageView.borderColor=Color.parseColor("#e6e6e6")
                                    // ImageView alpha runs from 0 to 255, so 100 draws each avatar
                                    // at about 39% opacity.
                                    circleImageView.imageAlpha=100
                                    circleImageView.layoutParams=layoutParams
                                    findViewById<RelativeLayout>(R.id.rl_person).addView(circleImageView)
                                }
                            }else {
                                findViewById<RelativeLayout>(R.id.rl_person).visibility=View.INVISIBLE
                            }

                            // The VIP entry is inserted into the list parsed from this response,
                            // so it appears once per load and not once per refresh. If courselist
                            // is null, the safe call skips the insert and courseList stays null.
                            courseList=circleInfo?.courselist
                            val liveBean = LiveBean()
                            liveBean.type = "vip"
                            liveBean.title = "开通知行VIP会员"
                            liveBean.nowprice = circleInfo?.vipprice
                            courseList?.add(0,liveBean)

                            // For type "01", the special frame is hidden, and the join button is
                            // hidden for userrole "1" or for users already in the circle. Its text
                            // is never set here, so it keeps its layout text or whatever an
                            // earlier response wrote.
                            if ("01"==circleInfo?.type){
                                findViewById<FrameLayout>(R.id.fl_special).visibility=View.GONE
                                if ("1"==circleInfo?.userrole||"Y"==circleInfo?.incircle){
                                    findViewById<BorderTextView>(R.id.btv_join).visibility=View.GONE
                                }else{
                                    findViewById<BorderTextView>(R.id.btv_join).visibility=View.VISIBLE
                                }
                            }else{
                                findViewById<FrameLayout>(R.id.fl_special).visibility=View.VISIBLE
                                //答疑已结束
                                if ("Y"==circleInfo?.isend){
                                    findViewById<TextView>(R.id.tv_answer_tip).text="本圈答疑已结束\n${circleInfo?.answertime}"
                                }else{
                                    findViewById<TextView>(R.id.tv_answer_tip).text=circleInfo?.answertime
                                }

                                //是vip
                                if ("Y"==vipFlag){
                                    if ("1"==circleInfo?.userrole||"Y"==circleInfo?.incircle){
                                        findViewById<BorderTextView>(R.id.btv_join).visibility=View.GONE
                                    }else{
                                        findViewById<BorderTextView>(R.id.btv_join).visibility=View.VISIBLE

                                        // These are the two texts that handleJoinClick treats as a
                                        // direct join. They are used for a VIP who is neither role
                                        // "1" nor already in the circle.
                                        findViewById<BorderTextView>(R.id.btv_join).text=if ("Y"==circleInfo?.isend) "答疑已结束，加入后可查看答案" else "立即加入"
                                    }
                                }else{
                                    //不是vip
                                    if ("1"==circleInfo?.userrole){
                                        findViewById<BorderTextView>(R.id.btv_join).visibility=View.GONE
                                    }else{
                                        findViewById<BorderTextView>(R.id.btv_join).visibility=View.VISIBLE
                                        //可进入圈子
                                        if ("Y"==circleInfo?.caninto){
                                            //已经进入圈子
                                            if ("Y"==circleInfo?.incircle){
                                                findViewById<BorderTextView>(R.id.btv_join).visibility=View.GONE
                                            }else{
                                                findViewById<BorderTextView>(R.id.btv_join).text="立即加入"
                                            }
                                        }else{
                                            //不能进入圈子
                                            findViewById<BorderTextView>(R.id.btv_join).text=if ("Y"==circleInfo?.isend) "答疑已结束，开通VIP看回答" else "答疑进行中，开通VIP去咨询"
                                        }
                                    }
                                }
                            }

                            // The intro section and its WebView load only when introurl is
                            // non-empty. An empty URL hides the section and does not clear a page
                            // loaded earlier.
                            if (StringUtils.isEmpty(circleInfo?.introurl)) {
                                findViewById<LinearLayout>(R.id.ll_introduce).visibility = View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.ll_introduce).visibility = View.VISIBLE
                                findViewById<BridgeWebView>(R.id.webView).loadUrl(circleInfo?.introurl)
                            }
                        }
                    }
                }

                override fun onFailure(str: String?) {
                    // A failure also leaves state 3. The error text shows as a toast only when it
                    // is non-empty, and the views keep whatever they showed before.
                    findViewById<MultiStateView>(R.id.multiStateView).viewState=0
                    if (!StringUtils.isEmpty(str)) {
                        ToastUtil.show(str!!)
                    }
                }
            })
    }
}
