package com.dalronia.carrytreasure.fragment.version7

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.KotlinCommonSearchActivity
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version4.HomeHotListActivity
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity
import com.dalronia.carrytreasure.activity.version5.PostListActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version7.GetCustomerActivity
import com.dalronia.carrytreasure.activity.version7.NewsActivity
import com.dalronia.carrytreasure.activity.version7.QualifyListActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity
import com.dalronia.carrytreasure.adapter.version5.CardAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeBenefitClassAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeClassAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.ShareModel
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew91Info
import com.dalronia.carrytreasure.bean.version7.HoverButton
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.carrytreasure.view.bannerpager.ViewPagerForScrollView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.DialogManager
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.NewUserBenefitPopup
import unnamed.ServerApi
import unnamed.StringUtils2
import unnamed.TabFragmentAdapter

/**
 * 新的分类相关 首页
 */
class FindFragment: Fragment(), View.OnClickListener {

    private var cardAdapter: CardAdapter? = null
    private var bannerAdapter: TabFragmentAdapter? = null
    private var indicator: IndicatorViewPager? = null
    private var homeClassAdapter: HomeClassAdapter? = null
    private  var benefitClassAdapter  : HomeBenefitClassAdapter? = null

    private var qualifyArea: QualifyArea? = null
    private var liveBean: LiveBean? = null
    private var liveNew91Info: LiveNew91Info? = null
    private var hasLoaded2 = false
    private var hoverButton: HoverButton? = null
    private var hasLoaded: Boolean = false
    //跳转到网页等外部页面时置为 true
    private var hasJumped: Boolean = false
    private  var  benefitPopup : NewUserBenefitPopup? = null
    var data:String?=""

    /**
     * Every branch first drops clicks that ClickUtils reports as too fast, so a double tap opens
     * only one page. The user id is read once per click, and an empty or null id means the user is
     * logged out.
     */
    override fun onClick(v: View) {
        if(ClickUtils.isFastDoubleClick())return
        val userid = AppCacheStore.getUserId()
        when(v.id){
            //搜索按钮
            R.id.iv_search->{
                ServerApi.logEvent(requireActivity(),"4-9-4-1","","")
                //记录一下上一级是首页搜索
                AppCacheStore.saveUpStep("home_search")
                requireActivity().startActivity<KotlinCommonSearchActivity>()
            }
            R.id.rl_card->{
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    // The welfare course page receives the plain user id as a query parameter.
                    val cardUrl =  ApiConfig.getH5BaseUrl() + "/iweb/welfareCourse?trackList=WelfareItem&isapp=Y&userid=" + userid
                    requireActivity().startActivity<BBWebActivity>(
                        "title" to "h5page" ,
                        "url" to cardUrl
                    )
                }
            }
            // 新人锦囊
            R.id.iv_new_head,R.id.iv_new_bg, R.id.iv_new_content->{
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    //点击新人锦囊 8_7_1
                    if("Y" != liveNew91Info?.newUserWelfare?.ifreceivecourse){
                        ServerApi.logEvent(requireActivity(), "8-7-1",liveNew91Info?.newUserWelfare?.courseroomid,liveNew91Info?.newUserWelfare?.title)
                    }
                    // hasJumped marks that an external web page was opened, which other code uses
                    // on return. The new-user log is skipped once the course has been received.
                    hasJumped = true
                    val newjinNiuUrl = liveNew91Info?.newUserWelfare?.newUserWelfareUrl
                    requireActivity().startActivity<BBWebActivity>(
                        "title" to "h5page",
                        "url" to newjinNiuUrl)
                }
            }

            // 客户
            R.id.rl_seecustomer->{
                ServerApi.logSimpleEvent(requireActivity(),"8-0-1-6")
                requireActivity().startActivity<GetCustomerActivity>()
            }
            //签到入口
            R.id.tv_qiandao, R.id.iv_qiandao->{
                ServerApi.logSimpleEvent(requireActivity(), "4-8-5")
                // The userid parameter is left empty on purpose. A logged-out user's login flow
                // receives this prefix through LoginData, and a logged-in user gets the encrypted
                // id appended below.
                val desurl = ApiConfig.getBaseUrl() + "/points/signin.do?" + "currenttime=" + System.currentTimeMillis() + "&v=" + AppUtils.getVersionName(requireActivity()) + "&userid="
                // hasLoaded2 is set before the login check, so it is true on both the logged-in
                // and logged-out paths.
                hasLoaded2 = true
                //如果没有登录
                if (StringUtils2.isEmptyOrNull(userid)) {
                    val loginData = LoginData()
                    loginData.toNext = "banner_points"
                    loginData.desurl = desurl
                    requireActivity().startActivity<TransitionActivity>("loginData" to loginData)
                } else {
                    // The buttons are refreshed only on the first sign-in tap, while the image is
                    // still visible. After that the image is hidden and the text label shown, so
                    // later taps skip the refresh.
                    if (getView()?.findViewById<ImageView>(R.id.iv_qiandao)?.visibility == View.VISIBLE) {
                        refreshButtons()
                    }
                    AppCacheStore.saveSignTag()
                    getView()?.findViewById<ImageView>(R.id.iv_qiandao)?.visibility = View.GONE
                    getView()?.findViewById<TextView>(R.id.tv_qiandao)?.visibility = View.VISIBLE
                    // The id is AES-encrypted and then URL-encoded before it is appended, because
                    // the cipher text may contain characters that are not URL-safe. For example,
                    // the final URL is the desurl prefix followed by Encoder.encode(token).
                    val token = AesUtil.encrypt(userid, AesKeyConfig.KEY)
                    val desurl2 = desurl + Encoder.encode(token)
                    requireActivity().startActivity<PointsActivity>(
                        "desurl" to desurl2
                    )
                }

            }
            //浮框 7-0-1-0
            R.id.tv_ad_value->{
                ServerApi.logSimpleEvent(requireActivity(), "7-0-1-0")
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                    return
                }
                // Without live data loaded the floating entry does nothing, although the click was
                // already logged above.
                if (liveBean == null) return
                liveBean?.let {
                    //无版权的
                    if(it.ifappplay ==1){
                        val dialogManager = DialogManager.getInstance()
                        if("3" == it.state){
                            if("Y" == it.isend){//已直播
                                handleLiveClick(it)
                            }else{
                                val kefuUrl = ApiConfig.getH5BaseUrl() + "/iweb/kfPageNew?kf=10"
                                val dialog = dialogManager.showUploadAudioDialog(requireActivity(), kefuUrl)
                                dialog.show()
                            }
                        }else {
                            val kefuUrl = ApiConfig.getH5BaseUrl() + "/iweb/publicCourse/components/posterShow?posterImg=" + it.noplaypic
                            val dialog = dialogManager.showUploadAudioDialog(requireActivity(), kefuUrl)
                            dialog.show()
                        }
                        // This return keeps the not-playable case from reaching the live or web
                        // handling below.
                        return
                    }
                    // State "2" means live now. Every other state opens the course web page with
                    // the user id appended.
                    if ("2" == it.state) {
                        //直播中
                        handleLiveClick(it)
                    } else {
                        //稍后开播、未开课
                        val desurl: String =  ImageLoader.toSafeString(it.toAllUrl)

                        val desurl2: String =

                            if (desurl.contains("?")) "$desurl&userid=$userid" else "$desurl?userid=$userid"
                        val shareurl: String =  ImageLoader.toSafeString(it.shareurl)
                        val shareurl2: String =

                            if (shareurl.contains("?")) "$shareurl&suid=$userid" else "$shareurl?suid=$userid"
                        val model = ShareModel()
                        model.pic = it.sharepic
                        model.summary = it.sharedesc
                        model.title = it.sharetitle
                        model.url = shareurl2
                        requireActivity().startActivity<BBWebActivity>(
                            "url" to desurl2 ,   "title" to "h5page" ,
                            "sharemodel" to  model
                        )
                    }
                }
            }
            //公开课
            R.id.ll_publicclass->{
                ServerApi.logEvent(requireActivity(), "5-0-1-2", "", "")
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    val viewPager = getView()?.findViewById<ViewPagerForScrollView>(R.id.publicPager)
                    val publicClass = viewPager?.let {
                        // The public class is the one the pager currently shows. If currentItem is
                        // past the end of publicClassList the get call throws, and nothing opens
                        // when the list or the pager is missing.
                        liveNew91Info?.publicClassList?.get(
                            it.currentItem
                        )
                    }
                    if (publicClass != null) {
                        val desurl = ImageLoader.toSafeString(publicClass.toAllUrl)
                        val desurl2 =
                            if (desurl.contains("?")) "$desurl&userid=$userid" else "$desurl?userid=$userid"
                        val shareurl =  ImageLoader.toSafeString(publicClass.shareurl)
                        val shareurl2 =
                            if (shareurl.contains("?")) "$shareurl&suid=$userid" else "$shareurl?suid=$userid"
                        val model = ShareModel()
                        model.pic = publicClass.sharepic
                        model.summary = publicClass.sharedesc
                        model.title = publicClass.sharetitle
                        model.url = shareurl2
                        requireActivity().startActivity<BBWebActivity>(
                            "url" to desurl2,
                            "title" to "h5page" ,
                            "sharemodel" to model)
                    }
                }
            }
            //课本库
            R.id.iv_icon2,R.id.ll_iv_icon2->{
                //埋点
                ServerApi.logSimpleEvent(requireActivity(), "8-7-5")
                val jiaoBenKuUrl = liveNew91Info?.jiaoBenKu?.jiaoBenKuUrl
                // A logged-out user goes through login with toNext "bbweb" and the target URL, so
                // the web page opens after login.
                if (StringUtils2.isEmptyOrNull(userid)) {
                    val loginData = LoginData()
                    loginData.toNext = "bbweb"
                    loginData.url = jiaoBenKuUrl
                    requireActivity().startActivity<TransitionActivity>("loginData" to loginData)
                } else {
                    hasJumped = true
                    requireActivity().startActivity<BBWebActivity>(
                        "title" to "h5page",
                        "url" to jiaoBenKuUrl
                        )
                }
            }
            // 家境测评 7-8-1-0
            R.id.rl_qualify,R.id.iv_icon31,R.id.ll_test1->{
                ServerApi.logSimpleEvent(requireActivity(), "7-8-1-0")
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<QualifyListActivity>()
                }
            }
            //免费专区
            R.id.iv_icon33->{
                //8-0-1-1 新首页微课
                ServerApi.logEvent(requireActivity(), "8-0-1-1","","免费专区")
                //跳转到讲座里面的免费页面
                val classoneid = liveNew91Info?.classOneList?.let {
                    // The last entry of classOneList is taken as the free zone. An empty list
                    // makes size-1 equal -1 and throws, and a null list passes null to
                    // selectZhiBoTab.
                    val sc = it[it.size-1]
                    sc?.classoneid
                }
                (requireActivity() as HomePageActivity).selectZhiBoTab(classoneid)
            }
            //续费课
            R.id.iv_icon32,R.id.ll_xufei,R.id.rl_xufei -> {
                //埋点
                if(v.id == R.id.iv_icon32){
                    ServerApi.logSimpleEvent(requireActivity(), "8-5-1")
                }else{
                    ServerApi.logSimpleEvent(requireActivity(), "8-5-3") }
                if (StringUtils2.isEmptyOrNull(userid)) {
                    val loginData = LoginData()
                    loginData.toNext = "listenerhistory"
                    // The LoginData built above is not passed here, so after login this flow does
                    // not continue to the listening history.
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<ListenerHistoryActivity>()
                }
            }
            // 新课列表 8-5-6
            R.id.iv_icon4,R.id.ll_icon4,R.id.tv_more4->{
                ServerApi.logSimpleEvent(requireActivity(), "8-5-6")
                val desurl4 = ApiConfig.getH5BaseUrl() + "/iweb/newCourse?trackList=NewListItem&isapp=Y&userid=" + userid
                // needLogin false lets the new-course list open without login, even when userid is
                // empty.
                requireActivity().startActivity<BBWebActivity>(
                    "title" to "h5page" ,
                    "url" to desurl4,
                    "needLogin" to false
                )
            }
            // 第二个专区入口 7-8-1-0
            2131363884->{
                ServerApi.logSimpleEvent(requireActivity(), "7-8-1-0")
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<QualifyListActivity>(
                        "areaType" to qualifyArea?.areaTypeImgList?.get(1)?.areaType
                        )
                }
            }
            // 竞争力 7-8-1-0
            R.id.iv_icon5, R.id.tv_more5,R.id.ll_icon5,R.id.rl_qualifylist->{
                ServerApi.logSimpleEvent(requireActivity(), "7-8-1-0")
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<QualifyListActivity>(
                        "areaType" to qualifyArea?.areaTypeImgList?.get(0)?.areaType
                        )
                }
            }
          //锦囊
            R.id.iv_icon6 -> {
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    //8-7-2 新人锦囊弹窗
                    ServerApi.logSimpleEvent(requireActivity(), "8-7-2")
                    // The cast throws if benefitPopup is null, because null cannot be cast to
                    // Boolean. The popup must be assigned before this icon can be clicked.
                    if(benefitPopup?.isShowing as Boolean){
                        benefitPopup?.dismiss()
                    }else{
                        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_newuser_benefit,null)
                        // The inflated view only serves as an anchor for showAtLocation, which
                        // pins the popup to the bottom of the window with no offset.
                        benefitPopup?.showAtLocation(view, Gravity.BOTTOM,0,0)
                    }
                }
            }

                //运营活动页
            R.id.rl_active->{
                val bean = Team02Bean()
                bean.type = hoverButton?.type
                bean.value = hoverButton?.value
                // Only type and value are copied from the hover button. A null hoverButton passes
                // nulls to the navigator.
                AppLinkNavigator.handleBannerClick(requireActivity(), AppCacheStore.getUserId(), bean, "", "", "", "")
            }
            R.id.rl_visitor->{
                //8-0-1-4新首页看我访客
                ServerApi.logSimpleEvent(requireActivity(), "8-0-1-4")
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<MyVisitorActivity>()
                    // Opening the visitor list clears the count to "0" and swaps the visitor row
                    // for the no-visitor image.
                    updateVisitorNum("0")
                    getView()?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                    getView()?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                }
            }
            // 帖子列表 8-0-1-9
            R.id.rl_teamRank->{
                ServerApi.logSimpleEvent(requireActivity(), "8-0-1-9")
                requireActivity().startActivity<PostListActivity>()
            }

              // 文字版头条
            R.id.ll_article0, R.id.ll_article1, R.id.ll_article2->{
                ServerApi.logSimpleEvent(requireActivity(), "7-8-3-0")
                requireActivity().startActivity<NewsActivity>()
            }

              //更多专区
            R.id.iv_moreArea->{
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    (requireActivity() as HomePageActivity).showAreaPopWindow(qualifyArea?.areaId)
                }
            }
            //更多热门考试
            R.id.ll_iv_icon34,R.id.iv_icon34,R.id.tv_more34->{
                ServerApi.logEvent(requireActivity(),"4-1-7","","")
                requireActivity().startActivity<HomeHotListActivity>()
            }
            //登录后弹出提示框
            2131364968->{
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                    return
                }
                DialogManager.getInstance().showTipDialog(requireActivity()) { }
            }
            //体验荐课
            R.id.iv_icon02,R.id.ll_iv_icon02, R.id.tv_more02, R.id.iv_icon03,R.id.ll_iv_icon03, R.id.tv_more03->{
                // Nothing opens unless a recommended course with a room id exists.
                if (liveNew91Info?.recommendmodel == null || StringUtils2.isEmptyOrNull(liveNew91Info?.recommendmodel?.courseroomid)) {
                    return
                }
                liveNew91Info?.recommendmodel?.let {
                    requireActivity().startActivity<CourseRoomDetailActivity>(
                        IntentKeys.COURSE_ROOM_ID to it.courseroomid
                        )
                }
            }
            //新人福利 8-7-1
            R.id.tv_new_btn->{
                if (StringUtils2.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                    return
                }
                //已领取课程则直接进入课程
                if ("Y" == liveNew91Info?.newUserWelfare?.ifreceivecourse) {
                    requireActivity().startActivity<CourseRoomDetailActivity>(
                        IntentKeys.COURSE_ROOM_ID to liveNew91Info?.newUserWelfare?.courseroomid
                        )
                }else{
                    ServerApi.logEvent(requireActivity(), "8-7-1",liveNew91Info?.newUserWelfare?.courseroomid,liveNew91Info?.newUserWelfare?.title)
                    hasJumped = true
                    val newjinNiuUrl = liveNew91Info?.newUserWelfare?.newUserWelfareUrl
                    requireActivity().startActivity<BBWebActivity>(  "title" to "h5page",
                        "url" to newjinNiuUrl
                        )
                }
            }

            //右下浮动广告
            R.id.iv_float_ad->{
                hasJumped = true
                //埋点
                ServerApi.logEvent(requireActivity(),"8-4-1",liveNew91Info?.suspendAdModel?.activeid,if (StringUtils2.isEmptyOrNull(liveNew91Info?.suspendAdModel?.desurl)) liveNew91Info?.suspendAdModel?.value else liveNew91Info?.suspendAdModel?.desurl)
                // All the suspended-ad fields are copied into a Team02Bean so the shared banner
                // navigator can route it like a banner. Missing ad data gives null fields.
                val t02Bean = Team02Bean()
                t02Bean.type = liveNew91Info?.suspendAdModel?.bannertype
                t02Bean.sharevalue = liveNew91Info?.suspendAdModel?.sharevalue
                t02Bean.desurl = liveNew91Info?.suspendAdModel?.desurl
                t02Bean.isshare = liveNew91Info?.suspendAdModel?.isShare
                t02Bean.inforid = liveNew91Info?.suspendAdModel?.inforid
                t02Bean.needlogin = liveNew91Info?.suspendAdModel?.needlogin
                t02Bean.value = liveNew91Info?.suspendAdModel?.value
                t02Bean.advname =liveNew91Info?.suspendAdModel?.advname
                t02Bean.extravalue =liveNew91Info?.suspendAdModel?.extravalue
                AppLinkNavigator.handleBannerClick(requireActivity(), userid, t02Bean, "", "", "", "")

            }
            //关闭图标
            R.id.iv_float_ad_close->{
                // The close time is saved so later loads can honour the dismissal. The ad is also
                // hidden straight away.
                AppCacheStore.saveHomeSuspendAdTime()
                getView()?.findViewById<LinearLayout>(R.id.ll_float_ad)?.visibility = View.GONE
            }

        }
    }


}
