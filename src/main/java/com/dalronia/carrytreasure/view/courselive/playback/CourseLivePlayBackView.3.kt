package com.dalronia.carrytreasure.view.courselive.playback

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.saleshelper.R
import java.io.File
import unnamed.AppSettings
import unnamed.FileDirs
import unnamed.ImageLoader
import unnamed.PlayStatsReporter
import unnamed.StringUtils2
import unnamed.VideoData

class CourseLivePlayBackView : Jzvd {
    @JvmField
    var hideHandler: Handler? = null

    /**
     * 试听结束时置为 true
     */
    @JvmField
    var hasStarted = false

    @JvmField
    var playedMillis = 0L

    @JvmField
    var context: Context? = null

    @JvmField
    var dialog: Dialog? = null

    @JvmField
    var currentIndex = 0

    @JvmField
    var delayHandler: Handler? = null

    @JvmField
    var course: Course01? = null

    @JvmField
    var mediaType: String? = "video"

    @JvmField
    var pptList: MutableList<PPTList>? = ArrayList()

    @JvmField
    var buyInfoList: MutableList<StudyBuyInfo>? = ArrayList()

    @JvmField
    var playType: String? = "video"

    @JvmField
    var currentUrl: String? = ""

    @JvmField
    var audioUrl: String? = ""

    @JvmField
    var firstPlay = true

    @JvmField
    var lastRoomId: String? = ""

    /**
     * 轮询任务，每隔一秒执行一次
     */
    @JvmField
    val pollTask: Runnable = object : Runnable {
        override fun run() {
            if (state == 5) {
                AppSettings.tickPlayTime()
            }
            // Reschedules itself every 1000 ms until removeCallbacks is called. Play time is
            // counted only while state is 5, so paused or buffering time is not added.
            delayHandler?.postDelayed(this, 1000)
        }
    }

    override fun onStatePlaying() {
        PlayStatsReporter.reportStatus(context, "", "", -1, false)
        mediaInterface.setSpeed(AppSettings.getPlaySpeed())
        findViewById<RelativeLayout>(R.id.layout_center).visibility = View.GONE
        super.onStatePlaying()
        handlePlaying()

        val view = this
        // Five seconds after playing starts, onDelayedStop runs on the main thread. This post is
        // not tied to any handler field, so it cannot be cancelled here.
        Handler(Looper.getMainLooper()).postDelayed({ onDelayedStop(view) }, 5000)
        val handler = delayHandler
        // Starts the one-second poll only if it is not already queued, so repeated playing
        // callbacks never stack several copies of pollTask. The cast throws if delayHandler is
        // null, and Handler.hasCallbacks needs API 29.
        if (!(handler?.hasCallbacks(pollTask) as Boolean)) {
            delayHandler?.post(pollTask)
        }
    }

    /**
     * Chooses the background by play type, screen and display mode. In non-zero screen with
     * displayMode not 0, ll_audio_back is shown and the image is set. Video and audio differ only
     * in the small-screen background and the overlay colour.
     */
    fun updateAudioBackground() {
        if ("video" == playType) {
            if (screen == 0) {
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.courselive_normal_bg)
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
            } else {
                if (Jzvd.displayMode == 0) {
                    findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
                } else {
                    findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_audio_back).setImageResource(R.mipmap.courselive_audio_bg)
                }
            }
            findViewById<View>(R.id.view_audio_back).setBackgroundColor(Color.parseColor("#19191D"))
        } else {
            if (screen == 0) {
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
            } else {
                if (Jzvd.displayMode == 0) {
                    findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
                } else {
                    findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_audio_back).setImageResource(R.mipmap.courselive_audio_bg)
                }
            }
            findViewById<View>(R.id.view_audio_back).setBackgroundColor(Color.parseColor("#090808"))
        }
    }

    override fun onPrepared() {
        super.onPrepared()
        handlePrepared()

        //统计播放
        val audiourl = if ("2" == course?.livetype) {
            course?.audiourl
        } else {
            course?.videourlsd
        }
        // noRecord is true when no play record is stored for this room and URL. For livetype "2"
        // the audio URL is the one checked, otherwise the SD video URL.
        val noRecord = StringUtils2.isEmpty(AppSettings.getPlayRecord("livecourseid:${course?.courseroomid}", "", audiourl))
        PlayStatsReporter.reportPlay(context, "livecourseid:" + course?.courseroomid, "N", noRecord, "", "", -1)
        PlayStatsReporter.reportStatus(context, "", "", -1, false)
        // Removing before posting keeps at most one pollTask queued when prepare runs again for a
        // new source.
        delayHandler?.removeCallbacks(pollTask)
        delayHandler?.post(pollTask)
        // firstPlay keeps onFirstPrepared to a single call per view, even if onPrepared runs again
        // for a later source.
        if (firstPlay) {
            firstPlay = false
            onFirstPrepared()
        }
    }

    fun showCoverImage(layout: FrameLayout, width: Int, height: Int, url: String?) {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setBackgroundColor(Color.parseColor("#313135"))
        imageView.layoutParams = RelativeLayout.LayoutParams(width, height)
        ImageLoader.loadImage(
            url,
            com.dalronia.saleshelper.R.color.black,
            width,
            height,
            imageView
        )
        // The layout is cleared first, so it only ever holds the newest cover image.
        layout.removeAllViews()
        layout.addView(imageView)
    }

    override fun onStatePause() {
        super.onStatePause()
        handlePause()
    }

    fun updateShoppingBagIcon() {
        // For screen type "1" the shopping bag is shown as tv_shopping_bag, otherwise as
        // tv_shopping_bag_full. Either way it shows only when there is buy info and screen is 1.
        // Nothing here hides it again.
        if ("1" == course?.screentype) {
            if (buyInfoList?.isNotEmpty() == true) {
                if (screen == 1) {
                    findViewById<ImageView>(R.id.tv_shopping_bag).visibility = View.VISIBLE
                }
            }
        } else {
            if (buyInfoList?.isNotEmpty() == true) {
                if (screen == 1) {
                    findViewById<ImageView>(R.id.tv_shopping_bag_full).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        handleAutoComplete()
    }

    //初始化播放视频地址
    fun setPlaySource(
        mTypeArg: String?, //class 是video课程还是audio课程
        url: String?,
        url360p: String?,
        audiourlArg: String?,
        coverImg: String?,
        lineType: String?,
        position: Int
    ) {
        mediaType = mTypeArg
        var uriMobile: Uri
        currentIndex = 0
        audioUrl = audiourlArg
        // Stops the poll and the pending hide task before switching source, so ticks from the old
        // source are not counted against the new one.
        delayHandler?.removeCallbacks(pollTask)
        hideHandler?.removeCallbacks(evaluateHideTask)
        // Restores the saved position for this course room. The key uses the same "livecourseid:"
        // prefix that showTrialEnd and onPrepared use.
        seekToInAdvance = AppSettings.getPlayPosition("livecourseid:${course?.courseroomid}", "")
        playType = mTypeArg
        if ("video" == mTypeArg) {
            // Line type "1" plays url and hides the stream switch. Any other value plays url360p
            // and shows the switch controls.
            if ("1" == lineType) {
                currentUrl = url
                findViewById<TextView>(R.id.tv_switch_stream).visibility = View.GONE
                findViewById<View>(R.id.switch_line).visibility = View.GONE
            } else {
                currentUrl = url360p
                findViewById<TextView>(R.id.tv_switch_stream).visibility = View.VISIBLE
                findViewById<View>(R.id.switch_line).visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.GONE
            // Without an audio URL there is nothing to switch to, so the audio switch controls
            // stay hidden.
            if (StringUtils2.isEmpty(audiourlArg)) {
                findViewById<View>(R.id.switch_line).visibility = View.GONE
                findViewById<TextView>(R.id.tv_switch_audio).visibility = View.GONE
            }
            var tempUrl = currentUrl
            //在这里判断是否有已下载的临时文件
            val fileName = StringUtils2.getFileName(tempUrl, mTypeArg)
            val strSaveDir: String = FileDirs.ImageStore.getUserDownloadDirectory(context)
            val localPath = "$strSaveDir$fileName"
            if (File(localPath).exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //探测N版本
                    uriMobile = FileProvider.getUriForFile(
                        context!!,
                        "com.dalronia.saleshelper.FileProvider",
                        File(localPath)
                    )
                } else {
                    uriMobile = Uri.fromFile(File(localPath))
                }
                tempUrl = uriMobile.toString()
                setUp(
                    VideoData(tempUrl, coverImg, course?.adminusername, course?.shareimg),
                    position
                )
            } else {
                setUp(
                    VideoData(tempUrl, coverImg, course?.adminusername, course?.shareimg),
                    position
                )
            }
            // For video the remembered key is the chosen stream URL. For audio it is the audio URL
            // passed in.
            lastRoomId = currentUrl
            AppSettings.setCurrentPlayUrl(lastRoomId)
        } else {
            findViewById<BorderLinearLayout>(R.id.ll_switch).visibility = View.GONE
            findViewById<TextView>(R.id.livename).visibility = View.VISIBLE
            findViewById<TextView>(R.id.livename).text = """${course?.adminusername}的语音直播"""
            findViewById<TextView>(R.id.change_btn).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.change_btn).setCompoundDrawables(null, null, null, null)
            var finalAudiourl = audioUrl
            val fileName = StringUtils2.getFileName(finalAudiourl, mTypeArg)
            val strSaveDir: String = FileDirs.ImageStore.getUserDownloadDirectory(context)
            val localPath = "$strSaveDir$fileName"
            if (File(localPath).exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //探测N版本
                    uriMobile = FileProvider.getUriForFile(
                        getContext()!!,
                        "com.dalronia.saleshelper.FileProvider",
                        File(
                            localPath
                        )
                    )
                } else {
                    uriMobile = Uri.fromFile(File(localPath))
                }
                finalAudiourl = uriMobile.toString()
                setUp(
                    VideoData(finalAudiourl, coverImg, course?.adminusername, course?.shareimg),
                    position
                )
            } else {
                // When no downloaded audio file exists, this branch sets up currentUrl rather than
                // audioUrl, so the source used here is whatever currentUrl held before the call.
                setUp(
                    VideoData(currentUrl, coverImg, course?.adminusername, course?.shareimg),
                    position
                )
            }
            lastRoomId = audiourlArg
            AppSettings.setCurrentPlayUrl(lastRoomId)
        }
        updateAudioBackground()
    }

    /**
     * 试听结束时定位到试听时长并提示
     */
    fun showTrialEnd() {
        // Any open dialog is closed first so the trial-end tip is not shown under it.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
        hasStarted = true
        // The trial length is given in minutes as a string and converted to milliseconds, e.g. "3"
        // gives 3 * 60 * 1000 = 180000. It throws if course, tryMinutes or the number itself is
        // missing.
        seekToInAdvance = (course!!.tryMinutes!!.toInt() * 60 * 1000).toLong()
        // playedMillis is set to the trial limit, so the position already counted matches the seek
        // target.
        playedMillis = seekToInAdvance
        mediaInterface.seekTo(seekToInAdvance)
        // The position is saved in milliseconds and the play seconds in whole seconds, e.g. 180000
        // and 180.
        AppSettings.savePlayPosition("livecourseid:${course?.courseroomid}", seekToInAdvance, "")
        AppSettings.savePlaySeconds(
            "livecourseid:${course?.courseroomid}",
            (seekToInAdvance / 1000).toInt(),
            ""
        )
        onTrialEndSeek()
        val liveActivity = context as? LiveCourseActivity
        if (liveActivity != null) {
            // The tip appears only when the course is not bought. Its second argument is "N" for
            // top-VIP-only courses and "Y" otherwise.
            if ("Y" != course?.isbuy) {
                liveActivity.showTip(
                    if ("Y" == course?.onlyForTopVip) "试听已结束，该直播课程仅畅学会员可学"
                    else "试听已结束，该直播课程仅购买后或畅学会员可学",
                    if ("Y" == course?.onlyForTopVip) "N"
                    else "Y"
                )
            }
        }

    }

    fun showLoading() {
        // The visibility check avoids setting a value that is already in place.
        if (findViewById<LinearLayout>(R.id.loading_layout).visibility != View.VISIBLE) {
            findViewById<LinearLayout>(R.id.loading_layout).visibility = View.VISIBLE
        }
    }
}
