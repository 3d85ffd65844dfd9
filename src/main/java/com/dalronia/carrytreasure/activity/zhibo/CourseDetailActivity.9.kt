package com.dalronia.carrytreasure.activity.zhibo

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.fragment.version7.SectionClassCommentFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyCourseJzvd
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ApiConfig
import unnamed.AccountUtils
import unnamed.ActivityCacheHelper
import unnamed.AppSettings
import unnamed.BitmapCallback
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.EventDispatcher
import unnamed.IntentKeys
import unnamed.PairFactory
import unnamed.ImageSaver
import unnamed.InputDialog
import unnamed.PlayerEventListener
import unnamed.RefreshEvent2
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.SpeedCallbackHolder
import unnamed.StringUtils2
import unnamed.ToastUtils
import unnamed.NetworkUtils
import unnamed.store
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener, PlayerEventListener {

    var trainBean: TeamTrainBean? = null
    var speedIndex = 0
    var currentIndex = 0
        set(value) {
            field = value
        }
    var isNewTab = false
    var forcePlay = false
    var playerCallback: SpeedCallbackHolder.Builder? = null
    var pptAdapter: CourseDetailPPTAdapter? = null
    var autoPlay = false
    var speedMenu: SpeedMenuPop? = null
    var speedAdapter: SpeedAdapter? = null
    var courseId: String? = null
    var courseId2: String? = null
    var downloading = false
    var courseRoomId: String? = null//课程id
    var isFullScreen = false
    var collectState: String? = null
    var course: Course02? = null
    var fragmentList: List<Fragment>? = null
    var playerInfo: LivePlayerInfo? = null
    var liveInfo: LIVENEW56? = null
    var commentFragment: SectionClassCommentFragment? = null
    var playerHelper: ShareDialog? = null
    var dialog: Dialog? = null
    var price = ""
    var vipPrice = "0"
    val MSG_HIDE_EVALUATE: Int
    val MSG_UPDATE_TIME: Int
    var source: String? = null
    lateinit var speedValues: List<Float>
    lateinit var totalTime: String
    lateinit var playMode: String
    lateinit var handler2: Handler
    lateinit var evaluateRunnable: Runnable
    var firstLoad = false
    var pptList: MutableList<CoursePPTInfo>? = null
    var orientation = 0
    var audioUrl: String? = null

    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {

        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            appBarOffset = Math.abs(verticalOffset)
            if (appBarOffset >= findViewById<AppBarLayout>(R.id.appbar).totalScrollRange) {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.GONE
            }
        }
    }

    override fun onClick(view: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.leftup_img -> {
                releasePlayer()
                ActivityCacheHelper.remove(this, courseId)
                finish()
            }

            2131362535 -> {
                collectState = if ("" != collectState) "" else ""
                requestCourseCollect()
            }

            2131364007 -> {
                val url = ApiConfig.getSchoolUrl() + ""
                dialog = null
                dialog = inputDialog?.createUrlDialog(this, url)
                dialog?.show()
            }

            2131365331 -> {
                ServerApi.trackEventWithId(this, "4-12-3", courseRoomId, "")
                playerHelper?.setShareContent(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)
                playerHelper?.show()
            }

            2131362903 -> {
                AnkoInternals.internalStartActivity(this, CourseRoomDetailActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseRoomId)))
                releasePlayer()
                finish()
            }

            2131363949 -> {
                AppSettings.put("topVipExpireTip", true)
                findViewById<View>(R.id.include_topvip_tip)?.visibility = View.GONE
                EventDispatcher.getInstance().post(RefreshEvent2(true, "closeTopVipExpire"))
            }

            2131366327 -> {
                if ("" != course?.ifOldVip && "" != course?.ifActivity) {
                    AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseRoomId)))
                    return
                }
                val schoolurl = ApiConfig.getSchoolUrl()
                val userid = getUserid()
                val url = "$schoolurl/iweb/topVip?userid=$userid&crid=${course?.courseroomid}"
                AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
            }

            2131362652 -> {
                showMoreMenu()
            }

            R.id.tv_coursedetail_all, 2131362658 -> {
                AnkoInternals.internalStartActivity(this, LiveListenListActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ID, courseId2), PairFactory.of("trainbean", trainBean)))
                overridePendingTransition(R.anim.activity_open, R.anim.hold)
            }

            2131366654, 2131363745 -> {
                if ("" != playerInfo?.showtype) {
                    if (liveInfo?.listenlist == null) {
                        return
                    }
                    if (liveInfo?.listenlist?.isEmpty() == true) {
                        return
                    }
                    if (findListenIndex() == 0) {
                        ToastUtils.show("暂无上一堂课")
                    } else {
                        var courseuid: String? = liveInfo?.listenlist?.get(findListenIndex() - 1)?.liveuid
                        var filetype = liveInfo?.listenlist?.get(findListenIndex() - 1)?.coursetype
                        if ("audio" != filetype && view?.id == 2131363745) {
                            ToastUtils.show("已经是第一节")
                        } else if ("courseroom" == filetype) {//跳转到直播室
                            val normal1 = AppSettings.getPlayingUrl()
                            if (PlayService.isPlaying(normal1)) {
                                PlayService.pause()
                            }
                            AnkoInternals.internalStartActivity(this, LiveCourseActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseuid)))
                        } else {
                            forcePlay = true
                            courseId2 = courseuid
                            requestCourseDetail()
                        }
                    }
                } else {
                    if (currentIndex == 0) {
                        if (liveInfo?.listenlist != null) {
                            if (liveInfo?.listenlist?.isEmpty() == true) {
                            } else {
                                if (findListenIndex() == 0) {
                                    ToastUtils.show("暂无上一堂课")
                                } else {
                                    var courseuid: String? = liveInfo?.listenlist?.get(findListenIndex() - 1)?.liveuid
                                    var filetype = liveInfo?.listenlist?.get(findListenIndex() - 1)?.filetype
                                    if ("audio" != filetype && view?.id == 2131363745) {
                                        ToastUtils.show("已经是第一节")
                                    } else if ("courseroom" == filetype) {//跳转到直播室
                                        val normal1 = AppSettings.getPlayingUrl()
                                        if (PlayService.isPlaying(normal1)) {
                                            PlayService.pause()
                                        }
                                        AnkoInternals.internalStartActivity(this, LiveCourseActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseuid)))
                                    } else {
                                        forcePlay = true
                                        courseId2 = courseuid
                                        requestCourseDetail()
                                    }
                                }

                            }
                        }
                        return
                    }
                    AccountUtils.record(this, "")
                    if (pptList == null || pptList?.size == 0) {
                        return
                    }
                    if ("".equals(playerInfo?.alllisten, true) && "".equals(pptList?.get(currentIndex - 1)?.isfree, true)) {
                        showDialog()
                        return
                    }
                    currentIndex--
                    isNewTab = true
                    findViewById<TextView>(R.id.number)?.text = "$currentIndex/${pptList?.size}"
                    findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.text = "$currentIndex/${pptList?.size}"
                    findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
                    findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
                    totalTime = StringUtils2.formatSecondsColon(pptList?.get(currentIndex)?.audiotime)
                    val thumb4 = playerCallback?.build("00:00 / $totalTime", Color.parseColor(""), 50)
                    findViewById<SeekBar>(R.id.seekbar)?.setThumb(thumb4)
                    findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / $totalTime"
                    pptAdapter?.setSelected(currentIndex)
                    AppSettings.putInt("courseid:$courseId2", currentIndex)
                    playAudio()
                }
                resetPlayerState()
            }

            R.id.videoBack, R.id.ll_coursedetail_back, R.id.class_pause -> {
                if (StringUtils2.isEmpty(audioUrl)) {
                    ToastUtils.show("暂无可播放语音")
                    return
                }
                autoPlay = false
                forcePlay = true
                isNewTab = true
                sendPlayAction("action_pauseorcontinue", createPlayArguments())
            }

            2131366639, 2131363742 -> {
                if ("" != playerInfo?.showtype) {
                    if (liveInfo?.listenlist == null) {
                        return
                    }
                    if (liveInfo?.listenlist?.isEmpty() == true) {
                        return
                    }
                    if (findListenIndex() == liveInfo?.listenlist?.size?.minus(1)) {
                        ToastUtils.show("暂无下一堂课")
                    } else {
                        var courseuid: String? = liveInfo?.listenlist?.get(findListenIndex() + 1)?.liveuid
                        var filetype = liveInfo?.listenlist?.get(findListenIndex() + 1)?.filetype
                        if ("audio" != filetype && view?.id == 2131363742) {
                            ToastUtils.show("已经是最后一节")
                        } else if ("courseroom" == filetype) {//跳转到直播室
                            val normal1 = AppSettings.getPlayingUrl()
                            if (PlayService.isPlaying(normal1)) {
                                PlayService.pause()
                            }
                            AnkoInternals.internalStartActivity(this, LiveCourseActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseuid)))
                        } else {
                            forcePlay = true
                            courseId2 = courseuid
                            requestCourseDetail()
                        }
                    }
                } else {
                    if (pptList == null || pptList?.size == 0) {
                        return
                    }
                    if (pptList != null && currentIndex == pptList!!.size - 1) {
                        if (liveInfo?.listenlist?.size == findListenIndex() + 1) {
                            ToastUtils.show("暂无下一堂课")
                        } else {
                            var courseuid: String? = liveInfo?.listenlist?.get(findListenIndex() + 1)?.liveuid
                            var filetype = liveInfo?.listenlist?.get(findListenIndex() + 1)?.filetype
                            if ("audio" != filetype && view?.id == 2131363742) {
                                ToastUtils.show("已经是最后一节")
                            } else if ("courseroom" == filetype) {//跳转到直播室
                                val normal1 = AppSettings.getPlayingUrl()
                                if (PlayService.isPlaying(normal1)) {
                                    PlayService.pause()
                                }
                                AnkoInternals.internalStartActivity(this, LiveCourseActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseuid)))
                            } else {
                                forcePlay = true
                                courseId2 = courseuid
                                requestCourseDetail()
                            }
                        }
                        return
                    }
                    AccountUtils.record(this, "")
                    if ("".equals(playerInfo?.alllisten, true) && "".equals(pptList?.get(currentIndex + 1)?.isfree, true)) {
                        showDialog()
                        return
                    }
                    currentIndex++
                    isNewTab = true
                    findViewById<TextView>(R.id.number)?.text = "$currentIndex/${pptList?.size}"
                    findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.text = "$currentIndex/${pptList?.size}"
                    findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
                    findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
                    totalTime = StringUtils2.formatSecondsColon(pptList?.get(currentIndex)?.audiotime)
                    val thumb4 = playerCallback?.build("00:00 / $totalTime", Color.parseColor(""), 50)
                    findViewById<SeekBar>(R.id.seekbar)?.setThumb(thumb4)
                    findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / $totalTime"
                    pptAdapter?.setSelected(currentIndex)
                    AppSettings.putInt("courseid:$courseId2", currentIndex)
                    playAudio()
                }
                resetPlayerState()
            }

            2131366546 -> {
                speedMenu = SpeedMenuPop(R.layout.pop_speed, this, speedIndex, speedValues) { position, speed ->
                    onSpeedSelected(this, position, speed)
                }
                if (speedMenu?.isShowing == true) {
                    speedMenu?.dismiss()
                } else {
                    val popView = LayoutInflater.from(this).inflate(R.layout.pop_speed, null)
                    speedMenu?.showAtLocation(popView, Gravity.BOTTOM, 0, 0)
                }
            }

            2131365461 -> {
                AnkoInternals.internalStartActivity(this, ClassroomTestActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ID, courseId2), PairFactory.of("trainbean", trainBean)))
            }

            R.id.tv_vip_coursedetail_price -> {
                val text = "" + StringUtils2.formatDecimalFromString(course?.experienceTopVipPrice) + "全场课程免费学"
                if ("" == course?.onlyForTopVip) {
                    if ("" == course?.ifinviteactivity) {
                        AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", course?.inviteactivityurl), PairFactory.of("title", "")))
                    } else if (text == findViewById<AppCompatTextView>(R.id.tv_room_detail_price)?.text?.toString()) {
                        ServerApi.trackEvent(this, "7-8-5-4")
                        if ("" == course?.ifOldVip) {
                            //跳转到网页
                            val mdlogin = AppSettings.getUserId()
                            val schoolurl = ApiConfig.getSchoolUrl()
                            val url = "$schoolurl/iweb/topVip?type=1&userid=$mdlogin&crid=${courseRoomId}"
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
                        } else {
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseRoomId), PairFactory.of("paytype", "day")))
                        }
                    }
                } else {
                    if (text == findViewById<AppCompatTextView>(R.id.tv_room_detail_price)?.text?.toString()) {
                        ServerApi.trackEvent(this, "7-8-5-4")
                        if ("" == course?.ifOldVip) {
                            //跳转到网页
                            val mdlogin = AppSettings.getUserId()
                            val schoolurl = ApiConfig.getSchoolUrl()
                            val url = "$schoolurl/iweb/topVip?type=1&userid=$mdlogin&crid=${courseRoomId}"
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
                        } else {
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseRoomId), PairFactory.of("paytype", "day")))
                        }
                    } else {
                        ServerApi.trackEvent(this, "7-6-2-9")
                        InputDialog.getInstance().showExperienceDialog(this) { v ->
                            onVipButtonClick(this, v)
                        }
                    }
                }
            }

            2131366183 -> {
                if ("" != course?.ifTopVip) {
                    if ("" == course?.onlyForTopVip) {
                        ServerApi.trackEvent(this, "7-6-2-9")
                        if ("" == course?.ifActivity) {
                            val mdlogin = AppSettings.getUserId()
                            val schoolurl = ApiConfig.getSchoolUrl()
                            val url = "$schoolurl/iweb/topVip?userid=$mdlogin&crid=${courseRoomId}"
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
                        } else if ("" == course?.ifinviteactivity) {
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseRoomId)))
                        } else if ("" == course?.ifOldVip) {
                            val mdlogin = AppSettings.getUserId()
                            val schoolurl = ApiConfig.getSchoolUrl()
                            val url = "$schoolurl/iweb/topVip?userid=$mdlogin&crid=${courseRoomId}"
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
                        } else {
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseRoomId)))
                        }
                    } else if (!(price.toFloat() >= 199) && !(vipPrice.toFloat() >= 199)) {
                        showPayDialog(course?.isvip)
                    } else {
                        if (!isFullScreen && ("" == course?.topVipOpened || "" == course?.hasBoughtTopVip)) {
                            isFullScreen = true
                            InputDialog.getInstance().showTakeHandbookDialog(this, course?.ifOldVip, course?.ifActivity, courseRoomId) { v ->
                                onPayButtonClick(this, v)
                            }
                            return
                        }
                        showPayDialog(course?.isvip)
                    }
                }
            }

            2131362547 -> {
                commentFragment?.openComment()
            }

            R.id.class_fullscreen -> {
                setHeaderViewGone(false)
                NetworkUtils.hideStatusBar(this)
                NetworkUtils.hideNavigationBar(this)
                orientation = Configuration.ORIENTATION_LANDSCAPE
                setupPptPager(false, DensityUtil.getScreenHeight(this), DensityUtil.getScreenWidth(this))
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                findViewById<View>(R.id.cl_landscape)?.visibility = View.VISIBLE
                val simpleDateFormat = SimpleDateFormat("", Locale.getDefault())
                findViewById<TextView>(R.id.tv_coursedetail_time)?.text = simpleDateFormat.format(Date())
                //定时隐藏控制layout
                scheduleHideControls()
            }

            2131363739, 2131363744 -> {
                NetworkUtils.showStatusBar(this)
                NetworkUtils.showNavigationBar(this)
                setHeaderViewVisible()
                orientation = Configuration.ORIENTATION_PORTRAIT
                val width = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 30f)
                setupPptPager(false, width, (width * 0.56).toInt())
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<View>(R.id.cl_landscape)?.visibility = View.GONE
                stopTimer()
            }

            R.id.class_speed -> {
                stopTimer()
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_top)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.speedLayout)?.visibility = View.VISIBLE
                /*打开设置速度的pop*/
                speedAdapter?.setData("speed", speedValues, speedIndex)
            }

            R.id.iv_coursedetail_one, R.id.class_backward -> {
                if (StringUtils2.isEmpty(audioUrl)) {
                    ToastUtils.show("暂无可播放语音")
                    return
                }
                sendPlayAction("action_backward", createPlayArguments())
            }

            R.id.iv_coursedetail_three, R.id.class_forward -> {
                if (StringUtils2.isEmpty(audioUrl)) {
                    ToastUtils.show("暂无可播放语音")
                    return
                }
                sendPlayAction("action_forward", createPlayArguments())
            }

            2131365175 -> {
                if ("video" == playMode) {
                    return
                }
                switchMediaTab("video")
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setBackGround("video")
                val videoName = StringUtils2.buildFileName(course?.videourl, "video")
                var filePath = store.getUserDownloadDirectory(this) + videoName
                if (File(filePath).exists()) {
                    var uri: Uri? = null
                    uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(this, "com.dalronia.saleshelper.FileProvider", File(filePath))
                    } else {
                        Uri.fromFile(File(filePath))
                    }
                    findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setUpMedia("video", uri.toString(), course?.coursetitle, course?.audiotime?.toInt() as Int, 0)
                } else {
                    findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setUpMedia("video", course?.videourl, course?.coursetitle, course?.audiotime?.toInt() as Int, 0)
                }
                if (ApiConfig.isLogin()) {
                    findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setEvaluate(commentFragment?.getEvaluateInfo())
                }
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.startMedia()
            }

            2131365084 -> {
                if ("audio" == playMode) {
                    return
                }
                switchMediaTab("audio")
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setBackGround("audio")
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setUpMedia("audio", course?.audiourl, course?.coursetitle, course?.audiotime?.toInt() as Int, 0)
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.startMedia()
            }

            R.id.tv_coursedetail_start -> {
                if (!ApiConfig.isLogin()) {
                    return
                }
                val mark: Int? = findViewById<StarBarView>(R.id.sv_course_starQuickView)?.starMark?.toInt()
                if (mark != null && mark == 0) {

                } else {/*立即评分*/
                    ServerApi.trackEventWithId(this, "7-3-1-7", courseId2, "")
                    commentFragment?.submitScore(true, "", mark?.toString())
                }
            }

            R.id.tv_coursedetail_end -> {
                AppSettings.setEvaluated(courseRoomId)
                findViewById<ConstraintLayout>(R.id.include_evaluate).visibility = View.GONE
                if (ApiConfig.isLogin()) {
                    commentFragment?.closeEvaluate("")
                }

                handler2.removeCallbacks(evaluateRunnable)
            }

            R.id.class_download -> {
                if (downloading) {
                    return
                }
                if (pptList == null || pptList?.size == 0) {
                    return
                }
                val url = pptList?.get(findViewById<ViewPager2>(R.id.vp_landscape).currentItem)?.imgurl
                val filename = StringUtils2.buildFileName(url, "image")
                val hashurl = StringUtils2.buildQrUrlHash(url, "")
                val share = File(store.getPicturesDirectory(this) + hashurl + filename)
                if (share.exists()) {
                    ToastUtils.show("")
                    return
                }
                downloading = true
                ServerApi.loadBitmap(this, url, object : BitmapCallback {
                    override fun onSuccess(bitmap: Bitmap?) {
                        setIfDownloading(false)
                        super.onSuccess(bitmap)
                        val processed = ImageSaver.processBitmap(this@CourseDetailActivity, bitmap, "")
                        ImageSaver.saveBitmap(this@CourseDetailActivity, processed, hashurl + filename)
                        processed?.recycle()
                        ToastUtils.show("")
                    }

                    override fun onFailure(resultMsg: String?) {
                        super.onFailure(resultMsg)
                        setIfDownloading(false)
                        ToastUtils.show("图片下载失败")
                    }
                })
            }

            else -> {
            }
        }
    }

}
