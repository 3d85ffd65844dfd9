package com.dalronia.carrytreasure.view.courselive

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveFileActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseBarrageAdapter
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.christmasview.HeartLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.startActivity
import unnamed.ItemClickListener
import unnamed.ConfigUrl
import unnamed.StringUtils2
import unnamed.PhoneUtils
import unnamed.AesKeyConfig
import unnamed.ServerApi
import unnamed.Encoder
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.AppCacheStore
import unnamed.ImageLoader
import unnamed.AesUtil
import unnamed.ShareDialog2
import unnamed.LogUtil
import unnamed.InputDialog

class MyCourseLivePlayer : JzvdCoursePlayer {

    private var mContext: Context? = null

    //定时器
    private var timer: Timer? = null

    private var currentDialog: Dialog? = null

    private var coverImageView: ImageView? = null

    private var fullscreenRequested = false

    //直播间。包含基本数据
    private var course: Course01? = null

    private var barrageAdapter: CourseBarrageAdapter? = null

    //PPT是否旋转全屏显示
    private var isPptFullscreen = false

    //PPT布局原来的父容器及其中的位置，退出全屏时放回
    private var pptParent: ViewGroup? = null

    private var pptIndexInParent = 0

    //当前PPT页
    private var pptIndex2 = 0

    private var retryCount = 0

    private var inShowPpt = false

    //点赞次数
    private var likeCount = 0

    private var barrageEnabled = true

    //PPT图片列表
    private var barrageMessages: List<String>? = ArrayList()

    //可购买的商品
    private var goodsList: List<StudyBuyInfo>? = ArrayList()

    private var mediaType = "video"

    //正常的显示模式
    private var isFirstPlay = true

    inner class RefreshTask : TimerTask() {
        override fun run() {
            scheduleStateCheck()
        }
    }

    /**
     * 定时隐藏购物车
     */
    inner class HideShoppingTask : TimerTask() {
        private fun hideShoppingLayout(player: MyCourseLivePlayer) {
            player.findViewCached(R.id.layout_shopping).visibility =
                View.GONE
        }

        override fun run() {
            // TimerTask runs on the timer thread, so the view change is posted to the main looper.
            Handler(Looper.getMainLooper()).post { hideShoppingLayout(this@MyCourseLivePlayer) }
        }
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            2131363748 -> {
                exitFullscreen()
            }
            2131365060 -> {
                fullscreenRequested = true
                gotoFullscreen()
            }
            2131366249 -> {
                handleModeSwitch()
            }
            2131365114 -> {
                (findViewCached(R.id.iv_live_ppt) as ImageView).performClick()
            }
            2131363838 -> {//点赞
                // The shown count is read back from the label, so it has to hold an integer or
                // toInt throws; the new value is then passed to the chat room entry.
                likeCount++
                val likeNum = (findViewCached(R.id.tv_zan_num) as BorderTextView).text.toString().toInt()
                (findViewCached(R.id.tv_zan_num) as BorderTextView).text = (likeNum + 1).toString()
                (findViewCached(R.id.christmasView) as HeartLayout).addHeart()
                (mContext as LiveCourseActivity).setChatRoomEntry(
                    "likeLiveNum",
                    (findViewCached(R.id.tv_zan_num) as BorderTextView).text.toString()
                )
            }
            R.id.start -> {
                //音频直播单独处理
                if ("2" == course?.livetype) {
                    toggleAudioPlay()
                } else {
                    //视频直播，则切换视频和封面的显示位置
                    isFirstPlay = !isFirstPlay
                    // isFirstPlay is flipped first, so true here means going back to the normal
                    // layout: the cover goes to the large surface area at 0.61 of screen width
                    // tall (1080 px wide gives 658 px) and the video goes to the small window.
                    if (isFirstPlay) {
                        addCoverImage(
                            findViewCached(R.id.surface_container) as RelativeLayout,
                            DensityUtil.getScreenWidth(mContext),
                            (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),
                            barrageMessages?.get(pptIndex2),
                        )
                        setTextureView(findViewCached(R.id.rl_normalscreen) as RelativeLayout)
                    } else {
                        // In the swapped layout the cover shrinks to a 110 x 70 dp thumbnail and
                        // the video takes the main surface.
                        addCoverImage(
                            findViewCached(R.id.rl_normalscreen) as RelativeLayout,
                            DensityUtil.dip2px(mContext, 110f),
                            DensityUtil.dip2px(mContext, 70f),
                            barrageMessages?.get(pptIndex2),
                        )
                        setTextureView(findViewCached(R.id.surface_container) as RelativeLayout)
                    }
                }
            }
            R.id.exit_btn -> {//按钮文字为“看回放”时重新加载数据，为“退出全屏”时退出全屏
                // The button's action depends on its current label text, so changing these strings
                // elsewhere changes what a tap does.
                if ((findViewCached(R.id.exit_btn) as BorderTextView).text.toString() == "看回放") {
                    if (mContext is LiveCourseActivity) {
                        (mContext as LiveCourseActivity).initViewData()
                    }
                }else if((findViewCached(R.id.exit_btn) as BorderTextView).text.toString() == "退出全屏"){
                    exitFullscreen()
                }
            }
            R.id.tv_give_points -> {
                givePoints()
            }
            R.id.tv_send -> {
                val dialog = InputDialog.getInstance()?.showInputDialog(
                    mContext,
                    "说点什么吧...",
                    0,
                    "",
                    object : InputDialog.OnDialogResultListener {
                        override fun onConfirm(dialog: Dialog?, s: String?) {
                            // Empty input is dropped; isBarrageReplay blocks sending and shows a
                            // muted notice instead.
                            if (StringUtils2.isEmptyOrNull(s)) return
                            if (isBarrageReplay()) {
                                LogUtil.showToast("您当前已被禁言，请联系管理员")
                                return
                            }
                            this@MyCourseLivePlayer.forwardTip("txt", s)
                        }
                        override fun onCancel(dialog: Dialog?) {}

                    })
                // The dismiss listener is set after show; dialog is null-safe, so a missing
                // instance skips both calls.
                dialog?.show()
                dialog?.setOnDismissListener { di->
                    onFirstDialogDismiss(di)
                }

                onInputDialogShown()
            }
            R.id.tv_share -> {//分享
                val shareDialog = ShareDialog2(mContext)
                shareDialog.setInvitationCard(course?.invitationcard)
                shareDialog.setShareInfo(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)
                shareDialog.show()
                shareDialog.getDialog().setOnDismissListener { di->
                    onSecondDialogDismiss(di)
                }

            }
            R.id.collect_btn -> {//收藏。
                (mContext as? LiveCourseActivity)?.collect()
            }
            R.id.ll_file -> {//资料，跳转到资料页面显示
                mContext?.startActivity<LiveFileActivity>(
                    "piclist" to barrageMessages
                )
            }
            R.id.livefullscreen -> {
                // The action follows the change_btn label, not this view's own text.
                val str = (findViewCached(R.id.change_btn) as TextView).text.toString()
                if(str == "退出全屏") {
                    //退出全屏
                    exitFullscreen()
                }else if(str == "播放视频"){
                    playVideo()
                }
            }
            R.id.change_btn -> {
                playVideo()
            }
            R.id.goodsbag -> {//点击商品购物车
                ServerApi.logEvent(mContext, "5-4-4", course?.courseroomid, "")
                InputDialog.getInstance().showShoppingBagDialog(
                    mContext,
                    course?.courseroomid,
                    course?.onlyForTopVip,
                    course?.ifTopVip,
                    goodsList,
                    JzvdCoursePlayer.screenMode,
                    object : ItemClickListener {
                        override fun onItemClick(i: Int, data: Any, view: View) {
                            val info = data as StudyBuyInfo
                            when(info.type){
                                1->{//课程
                                    //判断是否是当前课程，是则购买，不是则跳转
                                    if(info.itemid == course?.courseroomid) {
                                        //判断是否可以看高阶课程
                                        if("Y" == course?.onlyForTopVip){
                                            if("Y" != course?.ifTopVip){
                                                //判断是否是活动邀请人
                                                if("Y" != course?.ifOldVip && "Y" != course?.ifActivity){
                                                    mContext?.startActivity<VipActivity>(
                                                        IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                                                    )
                                                    return
                                                }
                                                val userid = AppCacheStore.getUserId()
                                                val urlStr = ConfigUrl.getBaseUrl() + "/iweb/topVip?userid=${userid}&crid=${course?.courseroomid}"
                                                mContext?.startActivity<BBWebActivity>(
                                                    "url" to urlStr,
                                                    "title" to "h5page"
                                                )
                                            }else{
                                                LogUtil.showToast("你已订阅该课程")
                                            }
                                        }else{
                                            if("Y" != course?.ifTopVip && "Y" != course?.isbuy){
                                                //未订阅，弹出购买
                                                (mContext as LiveCourseActivity).showPayDialog(course?.isvip!!)
                                                return
                                            }
                                            LogUtil.showToast("你已订阅该课程")
                                        }
                                    }else{
                                        mContext?.startActivity<CourseRoomDetailActivity>(
                                            IntentKeys.COURSE_ROOM_ID to info.itemid
                                        )
                                    }
                                }
                                2->{//H5连接
                                    // The user id is AES-encrypted with the configured key and
                                    // then encoded before it goes into the URL.
                                    val userId = Encoder.encode(AesUtil.encrypt(AppCacheStore.getUserId(), AesKeyConfig.AES_KEY))
                                    // userId is appended with "&" when the URL already has a query
                                    // and "?" otherwise; itemurl is force-unwrapped, so a null URL
                                    // throws.
                                    val finalUrl = if(info.itemurl?.contains("?")!!)info.itemurl + "&userId=$userId" else info.itemurl + "?userId=$userId"
                                    mContext?.startActivity<PointsActivity>(
                                        "desurl" to finalUrl
                                    )
                                }
                                3->{//系列课页
                                    mContext?.startActivity<SeriesDetailActivity>(
                                        IntentKeys.SERIES_ID to info.itemid
                                    )
                                }
                                4->{//直播间
                                    mContext?.startActivity<LiveDetailActivity>(
                                        IntentKeys.LIVE_ID to info.itemid
                                    )
                                }
                                5->{//今日特惠
                                    //判断是否是活动邀请人
                                    if("Y" != course?.ifOldVip && "Y" != course?.ifActivity){
                                        mContext?.startActivity<VipActivity>(
                                            IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                                        )
                                    }else{
                                        val userid = AppCacheStore.getUserId()
                                        val urlStr = ConfigUrl.getBaseUrl() + "/iweb/topVip?userid=${userid}&crid=${course?.courseroomid}"
                                        mContext?.startActivity<BBWebActivity>(
                                            "url" to urlStr,
                                            "title" to "h5page"
                                        )
                                    }
                                }
                                6->{//美好相册
                                    val urlStr = ImageLoader.formatUrl(info.itemurl)
                                    mContext?.let { PhoneUtils.openUrl(it, urlStr) }
                                }
                            }
                        }
                    }).apply {
                    setOnDismissListener { di->
                        onThirdDialogDismiss(di)
                    }
                }
            }
            2131366297, 2131366086 -> {//开通VIP按钮
                // Users who are neither old VIPs nor activity users open the VIP page; the others
                // get the top-VIP web page for this course room.
                if("Y" != course?.ifOldVip && "Y" != course?.ifActivity){//判断是否是活动邀请人
                    mContext?.startActivity<VipActivity>(
                        IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                    )
                }else{
                    val userid = AppCacheStore.getUserId()
                    val urlStr = ConfigUrl.getBaseUrl() + "/iweb/topVip?userid=${userid}&crid=${course?.courseroomid}"
                    mContext?.startActivity<BBWebActivity>(
                        "url" to urlStr,
                        "title" to "h5page"
                    )
                }
            }
            R.id.layout_invitation -> {//直播页的邀请广告条
                mContext?.startActivity<BBWebActivity>(
                    "url" to course?.inviteactivityurl,
                    "title" to "h5page"
                )
            }
            R.id.layout_install -> {
                (mContext as? LiveCourseActivity)?.takeFree()
            }
            R.id.iv_close -> {//点过一次就关闭显示
                closeShopping()
                // closeShopping runs first, then the bar is hidden right away instead of waiting
                // for HideShoppingTask.
                findViewCached(R.id.layout_shopping).visibility = View.GONE
            }
            2131364796, 2131364803 -> {// 上一页
                // Going back stops at index 0; "1" == screentype pages the normal ppt_viewPager,
                // any other value pages the fullscreen pager, with no scroll animation.
                if (pptIndex2 > 0) {
                    pptIndex2--//往前移动
                    if ("1" == course?.screentype) {
                        (findViewCached(R.id.ppt_viewPager) as ViewPager2).setCurrentItem(
                            pptIndex2,
                            false
                        );
                    } else {
                        (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).setCurrentItem(
                            pptIndex2,
                            false
                        );
                    }
                } else if (pptIndex2 == 0) {
                    LogUtil.showToast("已经是第一张了")
                }
            }
            2131364795, 2131364565 -> {// 下一页
                // The upper bound is size - 1, so the index never passes the last page;
                // barrageMessages is force-unwrapped and throws if it is null.
                if (pptIndex2 < barrageMessages?.size!! - 1) {
                    pptIndex2++
                    if ("1" == course?.screentype) {
                        (findViewCached(R.id.ppt_viewPager) as ViewPager2).setCurrentItem(
                            pptIndex2,
                            false
                        );
                    } else {
                        (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).setCurrentItem(
                            pptIndex2,
                            false
                        );
                    }
                } else if (pptIndex2 == barrageMessages?.size!! - 1) {
                    LogUtil.showToast("已经是最后一张了")
                }
            }
            R.id.iv_barrage -> {//开关弹幕
                barrageEnabled = !barrageEnabled
                // When the barrage is off its input is INVISIBLE rather than GONE, so it keeps its
                // layout space while the list is removed.
                if (barrageEnabled) {
                    (findViewCached(R.id.barrage_layout) as RelativeLayout).visibility =
                        View.VISIBLE
                    (findViewCached(R.id.iv_barrage) as ImageView).setImageResource(R.mipmap.courselive_danmu_open01)
                    (findViewCached(R.id.et_barrage) as TextView).visibility =
                        View.VISIBLE
                } else {
                    (findViewCached(R.id.barrage_layout) as RelativeLayout).visibility =
                        View.GONE
                    (findViewCached(R.id.iv_barrage) as ImageView).setImageResource(R.mipmap.courselive_danmu_guan01)
                    (findViewCached(R.id.et_barrage) as TextView).visibility =
                        View.INVISIBLE
                }
            }
            R.id.iv_ppt_full -> {//PPT播放全屏
                isPptFullscreen = !isPptFullscreen
                if (isPptFullscreen) {
                    (findViewCached(R.id.iv_ppt_full) as ImageView).setImageResource(R.mipmap.courselive_ppt_suoxiao)
                    //从原父容器中取出PPT布局，旋转后放入全屏容器
                    val parent = (findViewCached(R.id.rl_ppt) as RelativeLayout).parent
                    pptParent = parent as ViewGroup
                    // The index is saved before removal so the collapse branch can put rl_ppt back
                    // at the same position; removeViewAt uses it straight away, so the view is
                    // detached before it is added to the fullscreen container, which a view still
                    // attached to a parent would not allow.
                    pptIndexInParent = pptParent?.indexOfChild(findViewCached(R.id.rl_ppt) as RelativeLayout)!!
                    pptParent?.removeViewAt(pptIndexInParent)
                    // The fullscreen PPT area is 1.46 times the screen width tall; on a 1080 px
                    // wide screen that gives 1576 px.
                    val pptHeight = (DensityUtil.getScreenWidth(mContext) * 1.46).toInt()
                    val params = FrameLayout.LayoutParams(-1, -1)
                    params.width = DensityUtil.getScreenWidth(mContext)
                    params.height = pptHeight
                    params.gravity = Gravity.BOTTOM
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).layoutParams = params
                    (findViewCached(R.id.rl_ppt) as RelativeLayout).rotation = 90f
                    val pptParams = FrameLayout.LayoutParams(pptHeight, DensityUtil.getScreenWidth(mContext))
                    pptParams.gravity = Gravity.CENTER
                    (findViewCached(R.id.rl_ppt) as RelativeLayout).layoutParams = pptParams
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).visibility = View.VISIBLE
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).addView(findViewCached(R.id.rl_ppt) as RelativeLayout)
                    val contentParams = (findViewCached(R.id.rl_ppt_content) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                    contentParams.width = pptHeight
                    contentParams.height = DensityUtil.getScreenWidth(mContext)
                    val norParams = (findViewCached(R.id.rl_ppt_nor) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                    norParams.width = pptHeight
                    // The normal-mode frame is 5 dp taller than the content in both states, here
                    // screen width plus 5 dp.
                    norParams.height = DensityUtil.getScreenWidth(mContext) + DensityUtil.dip2px(mContext, 5f)
                } else {
                    (findViewCached(R.id.iv_ppt_full) as ImageView).setImageResource(R.mipmap.courselive_ppt_fangda)
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).visibility = View.GONE
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).removeAllViews()
                    (findViewCached(R.id.rl_ppt) as RelativeLayout).rotation = 0f
                    (findViewCached(R.id.rl_ppt) as RelativeLayout).layoutParams = LinearLayout.LayoutParams(
                        DensityUtil.getScreenWidth(mContext),
                        DensityUtil.dip2px(mContext, 200f)
                    )
                    //放回原父容器的原位置
                    pptParent?.addView(findViewCached(R.id.rl_ppt) as RelativeLayout, pptIndexInParent)
                    val contentParams = (findViewCached(R.id.rl_ppt_content) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                    contentParams.width = DensityUtil.getScreenWidth(mContext)
                    contentParams.height = DensityUtil.dip2px(mContext, 200f)
                    val norParams = (findViewCached(R.id.rl_ppt_nor) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                    norParams.width = DensityUtil.getScreenWidth(mContext)
                    norParams.height = DensityUtil.dip2px(mContext, 200f) + DensityUtil.dip2px(mContext, 5f)
                }
            }
            R.id.iv_live_ppt_close -> {
                (findViewCached(R.id.rl_ppt) as RelativeLayout).visibility = View.GONE
            }
            R.id.tv_new_message -> {//新消息
                (findViewCached(R.id.tv_new_message) as BorderTextView).visibility = View.GONE
                (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).scrollToPosition(
                    barrageAdapter?.itemCount!!
                )
            }
            R.id.iv_live_ppt -> {//PPT收起
                // Screen mode 0 toggles the rl_ppt_fullscreen overlay; other modes just toggle
                // rl_ppt visibility.
                if (JzvdCoursePlayer.screenMode == 0) {
                    if ((findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility == View.VISIBLE) {
                        (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility =
                            View.GONE
                        //视频直播恢复视频原状态
                        if ("1" == course?.livetype) {
                            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
                            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility =
                                View.VISIBLE
                            // With the overlay closed, video live (type "1") moves the texture
                            // back to the main surface; rl_fullscreen then shows a 170 x 94 dp
                            // snapshot of the current PPT page only while inShowPpt is set and
                            // pages exist.
                            setTextureView(findViewCached(R.id.surface_container) as RelativeLayout)
                            if (inShowPpt) {
                                barrageMessages?.run {
                                    if (this.size > 0) {
                                        val imageView = ImageView(mContext)
                                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                                        imageView.layoutParams = RelativeLayout.LayoutParams(
                                            DensityUtil.dip2px(mContext, 170f),
                                            DensityUtil.dip2px(mContext, 94f)
                                        )
                                        ImageLoader.loadImage(
                                            barrageMessages?.get(
                                                pptIndex2
                                            ), com.dalronia.saleshelper.R.color.black,
                                            DensityUtil.dip2px(mContext, 170f),
                                            DensityUtil.dip2px(mContext, 94f), imageView
                                        )
                                        (findViewCached(R.id.rl_fullscreen) as RelativeLayout).addView(
                                            imageView
                                        )
                                    }
                                }
                            } else {
                                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility =
                                    View.GONE
                            }
                        }
                    } else { //全屏打开
                        (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility =
                            View.VISIBLE
                        // Opening the overlay with video live moves the video into rl_fullscreen;
                        // in audio mode that window is cleared and hidden.
                        if ("1" == (course?.livetype ?: "")) {
                            if ("audio" == mediaType){
                                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = View.GONE
                                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
                            }else{
                                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = View.VISIBLE
                                setTextureView(findViewCached(R.id.rl_fullscreen) as RelativeLayout)
                            }
                        }
                    }
                } else {
                    //切换PPT的显示
                    if ((findViewCached(R.id.rl_ppt) as RelativeLayout).visibility == View.VISIBLE) {
                        (findViewCached(R.id.rl_ppt) as RelativeLayout).visibility = View.GONE
                    } else {
                        (findViewCached(R.id.rl_ppt) as RelativeLayout).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
