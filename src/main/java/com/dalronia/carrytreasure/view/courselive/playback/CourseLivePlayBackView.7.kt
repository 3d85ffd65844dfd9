package com.dalronia.carrytreasure.view.courselive.playback

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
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
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import java.util.TimerTask
import org.jetbrains.anko.startActivity
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.PlayProgressUploader
import unnamed.ServerApi
import unnamed.ShareDialog2
import unnamed.ToastUtils
import unnamed.openUrl

class CourseLivePlayBackView : Jzvd {
    var mContext: Context? = null
    var pageIndex = 0 // 默认选中第一个View
    var pptParent: ViewGroup? = null
    // rl_ppt 在原父布局中的位置
    var pptIndexInParent = 0
    var speedOptions: List<Float> = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    var speedIndex = 1
    var dialog: Dialog? = null
    var course: Course01? = null
    var doubleClickInterval = 200L
    var isPlay = false
    var playType: String? = "video"
    // 展示图片地址
    var pptImages: MutableList<String>? = mutableListOf()
    // 展示ppt详情
    var pptList: MutableList<PPTList>? = mutableListOf()
    var buyInfoList: MutableList<StudyBuyInfo>? = mutableListOf()
    var speedMenuPop: SpeedMenuPop? = null
    var speedAdapter: SpeedAdapter? = null
    var hideHandler: Handler? = null
    var evaluateFlag = "N"
    var hidePptNorFullscreen = false
    // ppt 是否处于旋转全屏
    var isPptFullscreen = false
    // ppt 是否显示在主窗口
    var isPptMain = true

    inner class EvaluateHideTask : TimerTask() {

        override fun run() {
            markEvaluated()
        }
    }

    /**
     * 点击事件
     * @param v 控件
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The trial check comes first, so an expired trial shows the trial end prompt and
            // never enters fullscreen.
            2131365423, 2131365422 -> {
                if (checkTrialExpired()) {
                    showTrialEnd()
                } else {
                    enterFullscreen()
                }
            }
            2131366248 -> {
                switchToVideo()
            }
            2131366249 -> {
                switchToAudio()
            }
            2131362352 -> {
                // The action depends on the button's current label: "退出全屏" behaves like back,
                // "播放视频" switches to video, and any other label does nothing.
                if (findViewById<TextView>(R.id.change_btn).text.toString() == "退出全屏") {
                    handleBackPress()
                } else if (findViewById<TextView>(R.id.change_btn).text.toString() == "播放视频") {
                    switchToVideo()
                }
            }
            2131364243 -> {
                mContext?.startActivity<LiveFileActivity>("piclist" to pptImages)
            }
            2131363750 -> {
                val shareDialog = ShareDialog2(mContext)
                shareDialog.setInvitationCard(course?.invitationcard)
                shareDialog.setShareInfo(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)
                shareDialog.show()
                // The dismiss listener is added after show(), so getDialog() has to return the
                // dialog that was just shown.
                shareDialog.getDialog().setOnDismissListener { di -> onShareDialogDismissed(this, di) }
            }
            2131363749 -> {
                (mContext as? LiveCourseActivity)?.collect()
            }
            2131366211, 2131366212 -> {
                ServerApi.logEvent(mContext, "5-4-4", course?.courseroomid, "")
                val manager = DialogManager.getInstance()
                manager.showShoppingBagDialog(
                    mContext,
                    course?.courseroomid,
                    course?.onlyForTopVip,
                    course?.ifTopVip,
                    buyInfoList,
                    Jzvd.currentScreen,
                    object : ItemClickListener {
                        override fun onItemClick(i: Int, data: Any, view1: View) {
                            val info = data as StudyBuyInfo
                            when (info.type) {
                                //课程
                                1 -> {
                                    // Buying the current course depends on its flags.
                                    // onlyForTopVip courses send non-members to VipActivity unless
                                    // ifOldVip or ifActivity is "Y"; those users open the topVip
                                    // web page instead.
                                    if (info.itemid == course?.courseroomid) {
                                        if (course?.onlyForTopVip == "Y") {
                                            if (course?.ifTopVip != "Y") {
                                                if (course?.ifOldVip != "Y" && course?.ifActivity != "Y") {
                                                    mContext?.startActivity<VipActivity>(
                                                        IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                                                    )
                                                    return
                                                }
                                                val userid = AppCacheStore.getUserId()
                                                val temUrl = ApiConfig.getBaseUrl()
                                                val go1v1Url = temUrl + "/iweb/topVip?userid=" + userid + "&crid=" + course?.courseroomid
                                                mContext?.startActivity<BBWebActivity>(
                                                    "url" to go1v1Url,
                                                    "title" to "h5page"
                                                )
                                            } else {
                                                ToastUtils.show("你已订阅该课程")
                                            }
                                        } else {
                                            // Any non-top-VIP course here opens the pay dialog
                                            // through a hard cast, so mContext must be a
                                            // LiveCourseActivity and isvip must not be null.
                                            if (course?.ifTopVip != "Y" && course?.isbuy != "Y") {
                                                (mContext as LiveCourseActivity).showPayDialog(
                                                    course?.isvip!!
                                                )
                                                return
                                            }
                                            ToastUtils.show("你已订阅该课程")
                                        }
                                    } else {
                                        mContext?.startActivity<CourseRoomDetailActivity>(
                                            IntentKeys.COURSE_ROOM_ID to info.itemid
                                        )
                                    }
                                }

                                //积分
                                2 -> {
                                    // The user id is AES-encrypted and then encoded before it goes
                                    // into the query string.
                                    val encode = Encoder.encode(
                                        AesUtil.encrypt(AppCacheStore.getUserId(), AesKeyConfig.KEY)
                                    )
                                    val hasQuery = info.itemurl?.contains("?")
                                    val pointUrl =
                                        if (hasQuery!!) info.itemurl + "&userId=" + encode else info.itemurl + "?userId=" + encode
                                    mContext?.startActivity<PointsActivity>("desurl" to pointUrl)
                                }

                                //系列课
                                3 -> {
                                    mContext?.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to info.itemid)
                                }

                                //直播
                                4 -> {
                                    mContext?.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to info.itemid)
                                }

                                5 -> {
                                    if (course?.ifOldVip != "Y" && course?.ifActivity != "Y") {
                                        mContext?.startActivity<VipActivity>(
                                            IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                                        )
                                        return
                                    }
                                    val userid = AppCacheStore.getUserId()
                                    val temUrl = ApiConfig.getBaseUrl()
                                    val go1v1Url = temUrl + "/iweb/topVip?userid=" + userid + "&crid=" + course?.courseroomid
                                    mContext?.startActivity<BBWebActivity>(
                                        "url" to go1v1Url,
                                        "title" to "h5page"
                                    )
                                }

                                6 -> {
                                    val url = ImageLoader.formatUrl(info.itemurl)
                                    mContext?.let { it.openUrl(url) }
                                }
                            }
                        }
                    }
                ).setOnDismissListener(android.content.DialogInterface.OnDismissListener { dialog -> onQualityDialogDismissed(this, dialog) })
            }
            2131366228 -> {
                // A new pop is built on every click, so isShowing is checked on the fresh
                // instance, not on an earlier one.
                speedMenuPop = SpeedMenuPop(R.layout.pop_speed, mContext, speedIndex, speedOptions) { index, speed ->
                    onSpeedSelected(this, index, speed)
                }
                if (speedMenuPop?.isShowing!!) {
                    speedMenuPop?.dismiss()
                } else {
                    val popView = LayoutInflater.from(mContext).inflate(R.layout.pop_speed, null)
                    speedMenuPop?.showAtLocation(popView, Gravity.BOTTOM, 0, 0)
                }
            }
            2131366229 -> {
                if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                } else {
                    initSpeedList()
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.VISIBLE
                    speedAdapter?.setData("speed", speedOptions, speedIndex)
                }
            }
            2131366111 -> {
                // These labels mark a course with no playable replay yet, so the click is ignored.
                if (findViewById<TextView>(R.id.tv_playback_live).text.toString() == "本课程无回放"
                    || findViewById<TextView>(R.id.tv_playback_live).text.toString() == "回放生成中，大约需要半小时"
                ) {
                    return
                }
                if (findViewById<TextView>(R.id.tv_playback_live).text.toString() == "退出全屏") {
                    exitFullscreen()
                } else {
                    enterFullscreen()
                }
            }
            2131363862 -> {
                if (findViewById<RelativeLayout>(R.id.rl_ppt).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.VISIBLE
                }
            }
            2131363865 -> {
                // Fullscreen PPT is refused when there are no images, so the pageIndex lookups
                // below always have at least one entry.
                if (pptImages.isNullOrEmpty()) {
                    ToastUtils.show("当前暂无PPT")
                    return
                }
                if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                    // For livetype "1" the video surface moves between rl_fullscreen and
                    // surface_container as the PPT fullscreen view closes or opens. When
                    // hidePptNorFullscreen is set, a 170x94 dp thumbnail of the current page takes
                    // the video's place.
                    if (course?.livetype == "1") {
                        if (hidePptNorFullscreen) {
                            findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.GONE
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                            setTextureView(findViewById(R.id.surface_container))
                            if (pptImages != null) {
                                if (pptImages?.size!! > 0) {
                                    val imageView = ImageView(mContext)
                                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                                    imageView.layoutParams = FrameLayout.LayoutParams(
                                        DensityUtil.dp2px(mContext, 170f),
                                        DensityUtil.dp2px(mContext, 94f)
                                    )
                                    ImageLoader.loadImage(
                                        pptImages?.get(pageIndex),
                                        R.drawable.newbanner_default,
                                        DensityUtil.dp2px(mContext, 170f),
                                        DensityUtil.dp2px(mContext, 94f),
                                        imageView
                                    )
                                    findViewById<FrameLayout>(R.id.rl_fullscreen).addView(imageView)
                                }
                            }
                        } else {
                            findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.VISIBLE
                            setTextureView(findViewById(R.id.surface_container))
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                        }
                    }
                } else {
                    findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.VISIBLE
                    if (hidePptNorFullscreen) {
                        findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.VISIBLE
                    }
                    if (course?.livetype == "1") {
                        // In audio mode there is no picture to show, so the small fullscreen video
                        // window is emptied and hidden.
                        if (playType == "audio") {
                            findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                        } else {
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                            setTextureView(findViewById(R.id.rl_fullscreen))
                        }
                    }
                }
            }
            2131365114 -> {
                findViewById<ImageView>(R.id.iv_ppt_landfull).performClick()
            }
            2131365131 -> {
                // livetype "2" uses a separate audio swap; the window swap below only handles
                // video.
                if (course?.livetype == "2") {
                    switchAudioPpt()
                    return
                }
                // 交换视频与ppt所在窗口
                isPptMain = !isPptMain
                // Whichever window does not show the video gets the current PPT page as a cover.
                // The main cover is screen width by 0.61 of that width, e.g. 1080x658 px; the
                // small one is 110x70 dp.
                if (isPptMain) {
                    showCoverImage(
                        findViewById(R.id.surface_container),
                        DensityUtil.getScreenWidth(mContext),
                        (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),
                        pptImages?.get(pageIndex)
                    )
                    setTextureView(findViewById(R.id.rl_normalscreen))
                } else {
                    showCoverImage(
                        findViewById(R.id.rl_normalscreen),
                        DensityUtil.dp2px(mContext, 110f),
                        DensityUtil.dp2px(mContext, 70f),
                        pptImages?.get(pageIndex)
                    )
                    setTextureView(findViewById(R.id.surface_container))
                }
            }
            2131363864 -> {
                isPptFullscreen = !isPptFullscreen
                if (isPptFullscreen) {
                    // 把ppt移到全屏容器并旋转90度
                    findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_suoxiao)
                    pptParent = findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen)
                    // indexOfChild returns -1 when rl_ppt is not a direct child of
                    // layout_bottom_fullscreen, and removeViewAt(-1) then throws; the saved index
                    // is reused later to put rl_ppt back in the same slot.
                    pptIndexInParent = pptParent?.indexOfChild(findViewById<RelativeLayout>(R.id.rl_ppt))!!
                    pptParent?.removeViewAt(pptIndexInParent)
                    // PPT panel height in rotated mode is 1.46 times the screen width, e.g. a 1080
                    // px wide screen gives 1576 px; the panel then fills the screen width and is
                    // anchored to the bottom.
                    val pptHeight = DensityUtil.getScreenWidth(mContext) * 1.46
                    val params = FrameLayout.LayoutParams(-1, -1)
                    params.width = DensityUtil.getScreenWidth(mContext)
                    params.height = pptHeight.toInt()
                    params.gravity = Gravity.BOTTOM
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).layoutParams = params
                    // After the 90 degree rotation the view's width becomes its on-screen height,
                    // so the layout below swaps the two: width is pptHeight and height is the
                    // screen width.
                    findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 90f
                    val pptParams = FrameLayout.LayoutParams(pptHeight.toInt(), DensityUtil.getScreenWidth(mContext))
                    pptParams.gravity = Gravity.CENTER
                    findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = pptParams
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = View.VISIBLE
                    // rl_ppt must already be detached from pptParent before this addView, because
                    // a view with a parent cannot be added to a second parent.
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).addView(findViewById<RelativeLayout>(R.id.rl_ppt))
                    val contentParams = findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
                    contentParams.width = pptHeight.toInt()
                    contentParams.height = DensityUtil.getScreenWidth(mContext)
                    val norParams = findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
                    norParams.width = pptHeight.toInt()
                    // The 5 dp added here matches the 5 dp added in the restore branch, so
                    // rl_ppt_nor is always 5 dp taller than rl_ppt_content in both orientations.
                    norParams.height = DensityUtil.getScreenWidth(mContext) + DensityUtil.dp2px(mContext, 5f)
                } else {
                    // 把ppt放回原父布局
                    findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_fangda)
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = View.GONE
                    // Clearing the fullscreen container detaches rl_ppt before it is re-added to
                    // pptParent; without this the re-add would throw because the view would still
                    // have a parent.
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).removeAllViews()
                    findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 0f
                    val params = RelativeLayout.LayoutParams(
                        DensityUtil.getScreenWidth(mContext),
                        DensityUtil.dp2px(mContext, 200f)
                    )
                    // rl_ppt gets new layout params, so the rule placing it below its sibling has
                    // to be set again here; the old params were replaced when it entered rotated
                    // fullscreen.
                    params.addRule(RelativeLayout.BELOW, 2131364225)
                    findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = params
                    // The saved pptIndexInParent restores rl_ppt to its original child slot, which
                    // keeps sibling drawing order and the relative layout rules unchanged.
                    pptParent?.addView(findViewById<RelativeLayout>(R.id.rl_ppt), pptIndexInParent)
                    val contentParams = findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
                    contentParams.width = DensityUtil.getScreenWidth(mContext)
                    contentParams.height = DensityUtil.dp2px(mContext, 200f)
                    val norParams = findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
                    norParams.width = DensityUtil.getScreenWidth(mContext)
                    norParams.height = DensityUtil.dp2px(mContext, 200f) + DensityUtil.dp2px(mContext, 5f)
                }
            }
            2131364796, 2131364803 -> {
                // pageIndex is changed before the pager is moved, and the smooth scroll is turned
                // off. screentype "1" drives ppt_viewpager, and any other value drives
                // viewpager_fullScreen.
                if (pageIndex > 0) {
                    pageIndex--
                    if (course?.screentype == "1") {
                        findViewById<ViewPager2>(R.id.ppt_viewpager).setCurrentItem(pageIndex, false)
                    } else {
                        findViewById<ViewPager2>(R.id.viewpager_fullScreen).setCurrentItem(pageIndex, false)
                    }
                } else if (pageIndex == 0) {
                    ToastUtils.show("已经是第一张了")
                }
            }
            2131364795, 2131364565 -> {
                // The upper bound is the last image index; pptImages must not be null or the `!!`
                // throws.
                if (pageIndex < pptImages!!.size - 1) {
                    pageIndex++
                    if (course?.screentype == "1") {
                        findViewById<ViewPager2>(R.id.ppt_viewpager).setCurrentItem(pageIndex, false)
                    } else {
                        findViewById<ViewPager2>(R.id.viewpager_fullScreen).setCurrentItem(pageIndex, false)
                    }
                } else if (pageIndex == pptImages!!.size - 1) {
                    ToastUtils.show("已经是最后一张了")
                }
            }
            2131363915 -> {
                findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.GONE
            }
            2131362089 -> {
                // 后退15秒
                seekToManulPosition = mediaInterface.getCurrentPosition().toInt() - 15000
                val media = mediaInterface
                media.seekTo(media.getCurrentPosition() - 15000)
                // Progress is read again after seekTo and stored in whole seconds, e.g. 73500 ms
                // is saved as 73; the key is prefixed with "livecourseid:" so it can be told apart
                // from other cached progress.
                AppCacheStore.savePlayProgress(
                    "livecourseid:" + course?.courseroomid,
                    mediaInterface.getCurrentPosition().toInt() / 1000,
                    ""
                )
                PlayProgressUploader.upload(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
            2131363097 -> {
                // 前进15秒
                seekToManulPosition = mediaInterface.getCurrentPosition().toInt() + 15000
                val media = mediaInterface
                media.seekTo(media.getCurrentPosition() + 15000)
                AppCacheStore.savePlayProgress(
                    "livecourseid:" + course?.courseroomid,
                    mediaInterface.getCurrentPosition().toInt() / 1000,
                    ""
                )
                PlayProgressUploader.upload(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
            2131363136 -> {
                switchDefinition()
            }
            2131365469 -> {
                showClarityDialog()
            }
            2131362072 -> {
                handleBackPress()
            }
            2131362493 -> {
                resumePlay()
            }
            2131365060 -> {
                isPlay = true
                startPlayWithUrl()
            }
            2131365021 -> {
                if (findViewById<TextView>(R.id.replay_text).text.toString() == "退出全屏") {
                    exitFullscreen()
                } else {
                    enterFullscreen()
                }
            }
            2131362185 -> {
                // 获取评级
                val evaluateStar = findViewById<StarBarView>(R.id.sv_starQuickView)?.starMark?.toInt()
                // When the star view is missing, evaluateStar is null and the `!!` below throws; a
                // zero-star rating is never submitted.
                if (evaluateStar == null || evaluateStar != 0) {
                    submitEvaluate(evaluateStar?.toString()!!)
                }
            }
            2131363776 -> {
                // The evaluated mark is stored before the evaluate view is hidden, and the pending
                // hide callback is removed so it cannot run after the user has already closed the
                // prompt.
                AppCacheStore.setCourseEvaluated(course?.courseroomid)
                findViewById<View>(R.id.livecourse_evaluate).visibility = View.GONE
                evaluateFlag = "Y"
                hideHandler?.apply {
                    removeCallbacks(evaluateHideTask)
                }
                if (mContext is LiveCourseActivity) {
                    (mContext as LiveCourseActivity).closeEvaluate()
                }
            }
        }
    }

}
