/*
 * Shows one person's live room home page: a header with the room picture, name and share data from
 * live-36, a list of the room's courses from live-52, and the viewer's real-name status from
 * live-46, which is cached in sharedPreferences under "auditstatus". onCreate calls initView
 * first. initView works out personid, inflates the header and stores its widgets in fields, and
 * only then does onCreate send the two loading requests. The callbacks write into those header
 * fields, and the recycler's scroll offset fades the title bar in. EventBus events re-send live-36
 * or live-52 when rooms, payments or profiles change; the activity registers in onCreate and
 * unregisters in onDestroy.
 */
package com.dalronia.carrytreasure.activity.version4

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.AttesteActivity
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CreateDirectActivity
import com.dalronia.carrytreasure.activity.zhibo.KotlinDirectBackstageActivity
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoCreateSeriesActivity
import com.dalronia.carrytreasure.adapter.version4.DirectHomeAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version4.Live52Info
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.zhibo.LIVE36Info
import com.dalronia.saleshelper.R

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_direct_home_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.ActivityCacheHelper
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.PaySuccessEvent
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringExt
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Acts as its own click listener; every clickable view is routed through onClick and told apart by
 * view id.
 */
class DirectHomeNewActivity : BaseActivity(),View.OnClickListener  {

    /**
     * Last parsed live-36 response, null until the first success; onClick later reads its
     * activeurl and manual fields.
     */
    var live36Info: LIVE36Info? = null
    var adapter: DirectHomeAdapter? = null
    /**
     * Last parsed live-52 response, replaced on every list reload.
     */
    var live52Info: Live52Info? = null
    /**
     * Created in initView; updateHeader fills in its share data each time live-36 succeeds.
     */
    var shareUtils: ShareDialog? = null
    /**
     * Header inflated in initView and handed to the recycler; its top offset is what the scroll
     * listener turns into title-bar fading.
     */
    var header_view:View? = null

    /**
     * These views live inside header_view, not the activity layout, so they stay null until
     * initView has run; the ?. calls made earlier do nothing.
     */
    private var zoomLayout:RelativeLayout? = null
    private var bgImage:ImageView? = null
    private var headPic:ImageView? = null
    private var roomName:TextView? = null
    private var isvImg:ImageView? = null

    /**
     * Also inside header_view: the empty placeholder, the owner-only management area with the
     * create buttons, and the recruit banner.
     */
    private var emptyLayout:LinearLayout? = null
    private var manageLayout:LinearLayout? = null
    private var liveBtn:TextView? = null
    private var seriesBtn:TextView? = null
    private var recruitImg:ImageView? = null

    var width:Float = 0.toFloat()
    /**
     * Height in pixels given to the zoom header, computed in initView.
     */
    var height:Int = 0
    /**
     * Whose room is shown: the userid query parameter of a deep link, else the "personid" intent
     * extra, else the logged-in userid.
     */
    var personid:String? = ""
    /**
     * Set only when the activity is opened through an ACTION_VIEW link; passed to
     * ActivityCacheHelper when the page is left.
     */
    var h5userid:String? = ""
    /**
     * The "toNext" extra; the value "directbackstage" makes the backstage button close this page
     * instead of opening another backstage screen.
     */
    var from:String? = ""
    /**
     * The viewer's real-name status, where "Y" means verified; it comes from the cache or from
     * live-46 and gates both create buttons.
     */
    var isauthentication:String? = ""
    /**
     * Filled in initView before it is unwrapped with !! there.
     */
    var statusBarHeight: Int? = 0

    /**
     * Both create buttons are disabled while the request runs and re-enabled in both callbacks, so
     * they cannot be tapped while isauthentication may still be empty.
     */
    fun dorequest46() {
        liveBtn?.isEnabled = false
        seriesBtn?.isEnabled = false
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", userid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ServerApi.postSignedAction("live-46", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                try {
                    liveBtn?.isEnabled = true
                    seriesBtn?.isEnabled = true
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.has("status")) {
                            val status: String = jsonObject.get("status") as String
                            // Only status "0" counts as success; it stores the new value in the
                            // field and the cache, and any other status shows the server's msg.
                            if (StringExt.equalsIgnoreCase("0", status, true)) {
                                if (jsonObject.has("isauthentication")) {
                                    isauthentication = jsonObject.get("isauthentication") as String
                                    // Caching the value lets initView skip this request on later
                                    // launches.
                                    sharedPreferences.encode("auditstatus", isauthentication)
                                }
                            } else {
                                if (jsonObject.has("msg")) {
                                    val msg = jsonObject.getString("msg")
                                    ToastUtils.showToast(msg)
                                }
                            }
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(data: String) {
                try {
                    liveBtn?.isEnabled = true
                    seriesBtn?.isEnabled = true
                    // A failure body that is not JSON is caught here; the buttons have already
                    // been re-enabled above.
                    val jsonObject = JSONObject(data)
                    if (jsonObject.has("msg")) {
                        val msg = jsonObject.getString("msg")
                        ToastUtils.showToast(msg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    //根据滚动距离动态设置状态View背景及透明度
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun updateTitleBar(scroll: Int) {
        // Above 250 both the title and the background are opaque; the caller passes at most 255,
        // so this band runs from 250 to 255.
        if (scroll >= 250) {
            top_title.setTextColor(Color.argb(255, 69, 69, 69))
            head_layout.setBackgroundColor(Color.argb(255, 255, 255, 255))
        } else if (scroll >= 125) {
            head_layout.setBackgroundColor(Color.argb(255, 255, 255, 255))
            // Between 125 and 249 the background is already opaque white and the title fades in;
            // for example, scroll 200 gives a title alpha of 2*(200-125)=150.
            top_title.setTextColor(Color.argb(2 * (scroll - 125), 69, 69, 69))
            top_line.visibility = View.VISIBLE
        } else {
            // Below 125 only the white background fades; for example, scroll 60 gives alpha 120,
            // and the title stays fully transparent.
            head_layout.setBackgroundColor(Color.argb(2 * scroll, 255, 255, 255))
            top_title.setTextColor(Color.argb(0, 69, 69, 69))
            top_line.visibility = View.GONE
        }

        // The icons switch from the white to the dark variants at the same point, 125, where the
        // background becomes opaque, so they stay visible on both backgrounds.
        if (scroll >= 125) {
            direct_home_top_right3.setImageResource(R.mipmap.share)
            btn_back.setImageResource(R.mipmap.all_back)

        } else{
            direct_home_top_right3.setImageResource(R.mipmap.sharebai)
            btn_back.setImageResource(R.mipmap.all_back_white)
        }
    }

    /**
     * Sends both the logged-in userid and personid; a success with status "0" rebuilds the header
     * through updateHeader.
     */
    private fun requestLive36(){
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("personid", personid)

        ServerApi.postSignedAction("live-36", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    live36Info = JsonParser.fromJson(data, LIVE36Info::class.java)
                    if (live36Info != null) {
                        if (StringExt.equalsIgnoreCase("0", live36Info?.status, true)) {
                            updateHeader(live36Info)
                        } else {
                            live36Info?.msg?.let { ToastUtils.showToast(it) }
                        }
                    }

                }
            }

            override fun onFailure(data: String) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    try {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.has("msg")) {
                            val msg = jsonObject.getString("msg")
                            ToastUtils.showToast(msg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * The layout depends on whether the viewer owns the room. The owner gets a fixed title placed
     * between the back and share buttons, the management area and, when activeurl is set, the
     * recruit banner. A visitor gets the room name centred with 50dp side margins and no
     * management area.
     */
    private fun updateHeader(info: LIVE36Info?){
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        if (StringExt.equalsIgnoreCase(personid, userid, true)){
            params.addRule(RelativeLayout.RIGHT_OF,  R.id.btn_back)
            params.addRule(RelativeLayout.LEFT_OF,  R.id.direct_home_top_right3)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            top_title.text = "我的直播间"
            manageLayout?.visibility = View.VISIBLE
            val activeurl = info?.activeurl
            if (activeurl == null){
                recruitImg?.visibility = View.GONE
            }else{
                recruitImg?.visibility = View.VISIBLE
                // The banner spans the screen minus 12dp on each side and is 22% as tall as it is
                // wide; for example, a 1080px screen at density 3 gives a width of 1008 and a
                // height of 221.
                val width = DensityUtil.screenWidth(this) - DensityUtil.dp2px(this, 24f)
                val height = (width * 0.22).toInt()
                var lp2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
                lp2.leftMargin = DensityUtil.dp2px(this, 12f)
                lp2.rightMargin = DensityUtil.dp2px(this, 12f)
                lp2.topMargin = DensityUtil.dp2px(this, 6f)
                lp2.bottomMargin = DensityUtil.dp2px(this, 10f)
                recruitImg?.layoutParams = lp2
                ImageLoader.loadRounded(activeurl.picurl, R.color.color_f8f8f8, DensityUtil.dp2px(this, 5f), width, height, recruitImg)
            }
        }else{
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            top_title.text = info?.roomname
            params.leftMargin = DensityUtil.dp2px(this, 50f)
            params.rightMargin = DensityUtil.dp2px(this, 50f)
            manageLayout?.visibility = View.GONE
        }
        // The params built in either branch replace the title's layout, so the rules from an
        // earlier call do not carry over.
        top_title.layoutParams = params
        //头像及相关信息
        ImageLoader.loadWithSize(info?.roompic,
                R.drawable.user_card_head, DensityUtil.dp2px(this, 62f),
                DensityUtil.dp2px(this, 62f), headPic)
        //房间背景
        ImageLoader.load(info?.backgroundpic,R.mipmap.zhibo_bg,bgImage)
        roomName?.text = info?.roomname
        // The badge follows the isauthentication field, which comes from live-46 or the cache for
        // the logged-in userid, not from info.
        if (!StringUtils.isEmptyOrNull(isauthentication) && "Y" == isauthentication) {
            isvImg?.visibility = View.VISIBLE
        } else {
            isvImg?.visibility = View.GONE
        }
        // Hides the backstage entry when a logged-in viewer is looking at someone else's room.
        if (!StringUtils.isEmptyOrNull(userid) && !StringExt.equalsIgnoreCase(userid, personid, true)){
            direct_home_top_right1.visibility = View.GONE
        }

        // Shares the room name, description, link and picture from the same live-36 data.
        shareUtils?.setShareData(info?.roomname, info?.liveroomdesc, info?.shareurl, info?.sharepic)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBus(localRefreshEvent: LocalRefreshEvent){
        val which: String? = localRefreshEvent.which
        val type: String? = localRefreshEvent.type
        if (!StringUtils.isEmptyOrNull(which)) {
            when {
                StringExt.equalsIgnoreCase("createdirect", which, true) -> {
                    if (!StringUtils.isEmptyOrNull(type)) {
                        when (type) {
                            "13", "14" -> request()
                            "20" -> requestLive36()
                        }
                    }
                }
                StringExt.equalsIgnoreCase("directmove", which, true) -> request()
            }
        }
    }

    //初始化监听
    fun initMonitor(){
        btn_back.setOnClickListener(this)
        direct_home_top_right1.setOnClickListener(this)
        direct_home_top_right3.setOnClickListener(this)
        liveBtn?.setOnClickListener(this)
        seriesBtn?.setOnClickListener(this)
        headPic?.setOnClickListener(this)
        roomName?.setOnClickListener(this)
        recruitImg?.setOnClickListener(this)
    }

    fun initView(){
        statusBarHeight = DensityUtil.statusBarHeight(this)
        // Pushes the title bar's content below the status bar by that bar's height.
        head_layout.setPadding(0, statusBarHeight!!,0,0)
        val intent = intent
        if (intent != null) {
            //获取h5页面
            if (Intent.ACTION_VIEW == intent.action && !StringUtils.isEmptyOrNull(getIntent().dataString)) {
                var uri = Uri.parse(intent?.dataString)
                if (uri != null) {
                    h5userid = uri.getQueryParameter("userid")
                }
            }
        }
        personid = if (!StringUtils.isEmptyOrNull(h5userid)) {
            h5userid
        } else {
            intent?.getStringExtra("personid")
        }
        // Without a login, the page hands over to TransitionActivity with toNext "directhome" and
        // the wanted personid, then finishes. The return skips the rest of setup, but onCreate
        // still sets the loading state and sends both requests afterwards.
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginData = LoginData()
            loginData.toNext = "directhome"
            loginData.personid = personid
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
            return
        }

        // With no link and no extra, the viewer sees their own room, so the owner branch of
        // updateHeader applies.
        if (StringUtils.isEmptyOrNull(personid)){
            personid = userid
        }
        // 获取用户认证状态
        isauthentication = sharedPreferences.decodeString("auditstatus", "")
        // The request is sent only when nothing is cached; a cached value is used as it is and is
        // not refreshed here.
        if (StringUtils.isEmptyOrNull(isauthentication)) {
            dorequest46()
        }
        from = intent?.getStringExtra("toNext")
        // The header height is 12/25 of the screen width plus the status bar; for example, 1080px
        // plus a 72px bar gives 518+72=590.
        height = (DensityUtil.screenWidth(this) * 12f / 25).toInt() + statusBarHeight!!
        header_view = View.inflate(this, R.layout.header_direct_home, null)
        zoomLayout  = header_view?.findViewById(R.id.zoomLayout)
        bgImage  = header_view?.findViewById(R.id.bg_img)
        headPic= header_view?.findViewById(R.id.head_pic)
        roomName= header_view?.findViewById(R.id.name_tv)
        isvImg = header_view?.findViewById(R.id.isv_img)

        emptyLayout = header_view?.findViewById(R.id.empty_layout)
        manageLayout = header_view?.findViewById(R.id.chaung_manage_layout)
        liveBtn = header_view?.findViewById(R.id.live_button)
        seriesBtn = header_view?.findViewById(R.id.series_button)
        recruitImg = header_view?.findViewById(R.id.iv_recruit)

        // Pull-to-refresh and load-more are off, so the list only reloads through request(), which
        // onCreate and the event handlers call.
        recycleview?.setZoomViewById(header_view, R.id.zoomLayout, height)
        recycleview?.setPullRefreshEnabled(false)
        recycleview?.setLoadingMoreEnabled(false)
        recycleview?.setLayoutManager(LinearLayoutManager(this))
        adapter = DirectHomeAdapter(this, userid, "direct", null)
        recycleview?.setAdapter(adapter)
        shareUtils = ShareDialog(this, -1, this)
        recycleview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The header's top goes negative as it scrolls away, so its negation is the number
                // of pixels scrolled; values from 255 up are clamped to 255 so the alpha passed on
                // stays in range.
                val scroll = -header_view!!.top
                if (scroll < 255) {
                    updateTitleBar(scroll)
                } else {
                    updateTitleBar(255)
                }
            }
        })

        //监听事件
        initMonitor()
    }

    override fun onBackPressed() {
        // Saves the same cache entry as the back button, so leaving by the system back key and by
        // the back button behave alike.
        ActivityCacheHelper.saveActivityCache(this, h5userid)
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // Taps that come too quickly after the previous one are dropped before any branch runs.
        if (ClickUtils.isFastClick()){return}
        if (v?.id == R.id.btn_back) {
            ActivityCacheHelper.saveActivityCache(this, h5userid)
            finish()
        } else if (v?.id == R.id.direct_home_top_right3) {
            shareUtils?.showShareDialog()
        } else if (v?.id == R.id.head_pic || v?.id == R.id.name_tv) {
            // Opens the person centre without passing personid.
            startActivity<NewOtherPersonCenterActivity>()

        } else if (v?.id == R.id.live_button) {
            // Anything other than "Y", including an empty value while live-46 is still pending,
            // shows the verification prompt; confirming it opens AttesteActivity.
            if (StringUtils.isEmptyOrNull(isauthentication) || !StringExt.equalsIgnoreCase("Y",isauthentication,true)){
                ConfirmPopup().show(this,"创建直播需要实名认证，请在\"我的->个人资料\"中认证","",true,"去认证",false,"",object :ConfirmPopup.ConfirmCallback{
                    override fun onConfirm() {
                        startActivity<AttesteActivity>()
                    }
                })
            }else {
                startActivity<CreateDirectActivity>()
            }
        } else if (v?.id == R.id.series_button) {
            // The same gate as the live button, for the series button; verified users open series
            // creation with TYPE 1.
            if (StringUtils.isEmptyOrNull(isauthentication) || !StringExt.equalsIgnoreCase("Y",isauthentication,true)){
                ConfirmPopup().show(this,"创建系列课需要实名认证，请在\"我的->个人资料\"中认证","",true,"去认证",false,"",object :ConfirmPopup.ConfirmCallback{
                    override fun onConfirm() {
                        startActivity<AttesteActivity>()
                    }
                })
            }else {
                startActivity<ZhiBoCreateSeriesActivity>(IntentKeys.TYPE to 1)
            }
        } else if (v?.id == R.id.iv_recruit) {
            // Logs the tap and then copies the banner fields of activeurl into a Team02Bean for
            // the shared banner navigation. The banner is only shown when activeurl is non-null.
            ServerApi.logSimpleEvent(this,"6-0-6-1")
            var activeurl = live36Info?.activeurl
            var bean = Team02Bean()
            bean.type = activeurl?.bannertype
            bean.sharevalue = activeurl?.sharevalue
            bean.desurl = activeurl?.desurl
            bean.isshare = activeurl?.isShare
            bean.inforid = activeurl?.inforid
            bean.needlogin = activeurl?.needlogin
            bean.value = activeurl?.value
            bean.advname = activeurl?.advname
            bean.extravalue = activeurl?.extravalue
            AppLinkNavigator.handleBannerClick(this, AppCacheStore.getUserId(), bean, "", "", "", "")
        } else if (v?.id == R.id.direct_home_top_right1){
            // When this page was opened from the backstage, finishing returns there instead of
            // stacking a second backstage screen.
            if (StringExt.equalsIgnoreCase("directbackstage", from, true)) {
                finish()
            } else {
                startActivity<KotlinDirectBackstageActivity>(
                        "guideurl" to live36Info?.manual,
                        "from" to "directhome")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initView, because initView reaches the synthetic
        // layout views directly.
        setContentView(R.layout.activity_direct_home_new)
        setHeaderViewGone(true)
        // Registering before the requests go out means an event arriving during loading still
        // triggers a reload.
        EventBus.getDefault().register(this)
        initView()
        // State 3 is shown while loading; the live-52 success handler switches it to state 0. A
        // failure also switches it to state 0 and shows the empty view.
        multiStateView.viewState = 3
        requestLive36()
        request()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops events from reaching the destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent?) {
        if (event != null) {
            // Any payment other than types "shang" and "news" reloads the list, so purchase flags
            // such as ifbuy are refreshed.
            if ("shang" != event.type && "news" != event.type) {
                request()
            }
        }
    }

    /**
     * Flattens three server lists into one adapter list, in order: column courses, series and
     * single lessons. Each group's first item carries the section title, the server's total count
     * and showmore, which is set when that total is larger than the number of items returned; for
     * example, courseroomNum "5" with 3 rooms gives showmore true. typeparent tags each item with
     * its group.
     */
    fun request(){
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("personid", personid)

        ServerApi.postSignedAction("live-52", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // Either callback leaves the loading state, so the spinner never stays up after a
                // response.
                multiStateView.viewState = 0
                // An empty body is treated as an empty room; the old adapter data is kept.
                if (StringUtils.isEmptyOrNull(data)) {
                    emptyLayout?.visibility = View.VISIBLE
                } else {
                    emptyLayout?.visibility = View.GONE
                    live52Info = JsonParser.fromJson(data, Live52Info::class.java)
                    if ("0" == live52Info?.status){
                        val liveBeans = ArrayList<LiveBean>()
                        var courserooms = live52Info?.courseroomList
                        if (courserooms != null && courserooms.size > 0){
                            var size = courserooms.size
                            for (i in 0 until size) {
                                var liveBean = LiveBean()
                                if (i == 0) {
                                    liveBean.titleparent = "专栏课"
                                    liveBean.itemnum = live52Info?.courseroomNum
                                    liveBean.showmore = live52Info?.courseroomNum?.toInt()!! > live52Info?.courseroomList?.size!!
                                }
                                liveBean.typeparent = "zhuanlan"
                                liveBean.listimg = courserooms[i].roomheadpic
                                liveBean.title = courserooms[i].title
                                liveBean.subtitle = courserooms[i].subtitle
                                liveBean.price = courserooms[i].price
                                liveBean.nowprice = courserooms[i].nowprice
                                liveBean.totalnum = courserooms[i].coursenum
                                liveBean.renqi = courserooms[i].renqi
                                liveBean.ifbuy = courserooms[i].ifbuy
                                liveBean.vipchoice = courserooms[i].vipchoice
                                liveBean.currnum = courserooms[i].num
                                liveBean.id = courserooms[i].courseroomid
                                liveBean.personid = personid
                                liveBean.tag = courserooms[i].tag
                                liveBean.onlyForTopVip = courserooms[i].onlyForTopVip
                                liveBeans.add(liveBean)
                            }
                        }
                        var seriesLive = live52Info?.seriesList
                        if (seriesLive != null && seriesLive.size > 0){
                            var size = seriesLive.size
                            for (i in 0 until size) {
                                var liveBean = LiveBean()
                                if (i == 0) {
                                    liveBean.titleparent = "系列课"
                                    liveBean.itemnum = live52Info?.seriesNum
                                    liveBean.showmore = live52Info?.seriesNum?.toInt()!! > live52Info?.seriesList?.size!!
                                }
                                liveBean.typeparent = "xilieke"
                                liveBean.listimg = seriesLive[i].listpic
                                liveBean.title = seriesLive[i].title
                                liveBean.price = seriesLive[i].price
                                liveBean.nowprice = seriesLive[i].nowprice
                                liveBean.totalnum = seriesLive[i].seriesnum
                                liveBean.renqi = seriesLive[i].renqi
                                liveBean.ifbuy = seriesLive[i].ifbuy
                                liveBean.vipchoice = seriesLive[i].vipchoice
                                liveBean.currnum = seriesLive[i].num
                                liveBean.id = seriesLive[i].seriesid
                                liveBean.itemtype = seriesLive[i].seriestype
                                liveBean.personid = personid
                                liveBean.tag = seriesLive[i].tag
                                liveBeans.add(liveBean)
                            }
                        }
                        var lives = live52Info?.liveList
                        if (lives != null && lives.size > 0){
                            var size = lives.size
                            for (i in 0 until size) {
                                var liveBean = LiveBean()
                                if (i == 0) {
                                    liveBean.titleparent = "单节课"
                                    liveBean.itemnum = live52Info?.liveNum
                                    liveBean.showmore = live52Info?.liveNum?.toInt()!! > live52Info?.liveList?.size!!
                                }
                                liveBean.typeparent = "zhiboke"
                                liveBean.listimg = lives[i].listimg
                                liveBean.title = lives[i].title
                                liveBean.price = lives[i].price
                                liveBean.nowprice = lives[i].nowprice
                                liveBean.renqi = lives[i].renqi
                                liveBean.ifbuy = lives[i].ifbuy
                                liveBean.vipchoice = lives[i].vipchoice
                                liveBean.id = lives[i].liveuid
                                liveBean.itemtype = lives[i].livetype
                                liveBean.online = lives[i].online
                                liveBean.begintime = lives[i].begintime
                                liveBean.livestatus = lives[i].livestatus
                                liveBean.personid = personid
                                liveBean.tag = lives[i].tag
                                liveBeans.add(liveBean)
                            }
                        }

                        adapter?.setData(liveBeans)

                        // The empty view is shown only when all three lists came back empty.
                        if (liveBeans.size == 0) {
                            emptyLayout?.visibility = View.VISIBLE
                        } else {
                            emptyLayout?.visibility = View.GONE
                        }

                    }else{
                        // The adapter keeps its previous items, and only the empty view is shown
                        // on top.
                        emptyLayout?.visibility = View.VISIBLE
                        // A non-zero status shows the server message.
                        live52Info?.msg?.let { ToastUtils.showToast(it) }
                    }
                }
            }

            override fun onFailure(data: String?) {
                // A failure also leaves the loading state, and the empty view stands in for the
                // list.
                multiStateView.viewState = 0
                emptyLayout?.visibility = View.VISIBLE
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCenterSave(refreshEvent: RefreshEvent2?){
        // Only a refresh event with key "usercentersave" reloads the header; the course list is
        // left as it is.
        if (refreshEvent != null && (refreshEvent.isRefresh && "usercentersave" == refreshEvent.key)) {
            //刷新用户信息
            requestLive36()
        }
    }
}
