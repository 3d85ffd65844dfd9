package com.dalronia.carrytreasure.activity.zhibo

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.fragment.version7.SectionClassDraftFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyCourseJzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.AppCacheStore
import unnamed.JsonParser
import unnamed.Logger
import unnamed.PlayerEventListener
import unnamed.SpeedCallbackHolder
import unnamed.StringUtils2
import unnamed.ToastUtils

class CourseDetailActivity : MyBaseActivity(),PlayerEventListener, PlayService.PlaybackListener {

    var currentIndex = 0
    var playerCallback: SpeedCallbackHolder.Callback? = null
    var forcePlay = false
    var isNewTab = false
    var speedMenu: SpeedMenuPop? = null
    var courseId2: String? = null
    var course2: Course02? = null
    var playerInfo: LivePlayerInfo? = null
    var draftFragment: SectionClassDraftFragment? = null

    var price = "0"
    var vipprice = "0"
    var trainId: String? = null
    var firstLoad = false

    var audioUrl: String? = null

    /**
     * Each call restarts the auto-hide timer. If the speed menu is open, it closes and both bars
     * are shown. Otherwise top and bottom bars each toggle on their own.
     */
    fun toggleControls() {
        scheduleHideControls()
        if (findViewById<LinearLayout>(R.id.speedLayout).visibility == View.VISIBLE) {
            //当前速度选择界面显示
            findViewById<LinearLayout>(R.id.speedLayout).visibility = View.GONE
            // The clock is refreshed whenever a bar becomes visible, so it shows the time it was
            // opened.
            findViewById<TextView>(R.id.tv_coursedetail_time).text =
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
            findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.VISIBLE
        } else {
            if (findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_coursedetail_time).text =
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.VISIBLE
            }
            if (findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_coursedetail_time).text =
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility = View.VISIBLE
            }
        }
    }

    fun playAudio() {
        if (playerInfo == null) return
        try {
            // 播放
            val audios = ArrayList<ZhiboMessageBean>()
            var time = 0
            if ("ppt" == playerInfo?.showtype) {
                val list = playerInfo?.pptlist
                // A ppt course with no slides leaves audioUrl unchanged and returns without
                // touching the UI.
                if (list.isNullOrEmpty()) return
                for (i in list.indices) {
                    // Only the entry at currentIndex sets audioUrl; if currentIndex is past the
                    // list end, audioUrl keeps its earlier value.
                    if (currentIndex == i) {
                        audioUrl = list[i].audiourl
                    }
                    // Each entry's duration is cached under its own audio URL, and the durations
                    // add up into time, the course total passed to saveLiveBean.
                    list[i].audiotime?.let {
                        AppCacheStore.saveLiveIntByKey(
                            list[i].audiourl,
                            it.toInt()
                        )
                    }
                    // A null audiotime makes the cast fail and aborts the whole playlist build
                    // into the catch block, so every ppt entry needs a duration.
                    time += list[i].audiotime?.toInt() as Int
                    val url = list[i].audiourl
                    // The file name is the text between the first "/" and the first "."; with no
                    // "." indexOf gives -1 and substring throws, which the catch below only logs.
                    val fileName = url?.substring(url.indexOf("/") + 1, url.indexOf("."))
                    val bean = ZhiboMessageBean()
                    bean.msg = list[i].audiourl
                    bean.audiotime = list[i].audiotime
                    bean.msguid = "courseid-$courseId2$fileName"
                    bean.msgtype = "audio"
                    bean.audioid = list[i].audioid
                    bean.listentime = list[i].listentime
                    bean.alllisten = playerInfo?.alllisten
                    bean.isfree = list[i].isfree
                    audios.add(bean)
                }
            } else {
                audioUrl = playerInfo?.audiourl
                // Non-ppt courses play one track whose length is voicelength; a null voicelength
                // throws on the cast and goes to the catch block.
                time = playerInfo?.voicelength?.toInt() as Int
                AppCacheStore.saveLiveIntByKey(audioUrl, time)
                val fileName = audioUrl?.substring(audioUrl!!.indexOf("/") + 1, audioUrl!!.indexOf("."))
                val bean = ZhiboMessageBean()
                bean.msg = audioUrl
                bean.audiotime = playerInfo?.voicelength
                bean.msguid = "courseid-$courseId2$fileName"
                bean.msgtype = "audio"
                audios.add(bean)
            }
            // An empty URL or a total of zero seconds resets both seek bars and the time label to
            // "00:00 / 00:00" and stops here, so nothing is cached or started.
            if (StringUtils2.isEmptyOrNull(audioUrl) || time == 0) {
                findViewById<SeekBar>(R.id.seekbar)?.progress = 0
                findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = 0
                val bkg = playerCallback?.buildRoundRect(
                    "00:00 / 00:00",
                    Color.parseColor("#828282"), 50
                )
                findViewById<SeekBar>(R.id.seekbar)?.thumb = bkg
                findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / 00:00"
                ToastUtils.show("暂无可播放语音")
                return
            } else {
                // The playlist, current name, position 0 and display data are all cached under
                // "courseid:<id>" before any start action is sent, so the service sees them when
                // it begins.
                AppCacheStore.saveCurrAudioName("courseid:$courseId2", audioUrl)
                AppCacheStore.saveLiveDataContent("courseid:$courseId2", JsonParser.toJson(audios))
                AppCacheStore.saveAudioPosition("courseid:$courseId2", 0, trainId)
                AppCacheStore.saveLiveBean(
                    "courseid:$courseId2",
                    playerInfo?.roompic,
                    playerInfo?.title,
                    playerInfo?.courseroomname,
                    StringUtils2.formatSecondsColon(time.toString()),
                    0
                )
                if ("ppt" == playerInfo?.showtype) {
                    // && binds tighter than ||: start when forced, when the course is neither
                    // playing nor paused, or (ppt only) when isNewTab is set.
                    if (forcePlay || !AppCacheStore.isAudioPlaying("courseid:$courseId2") && !AppCacheStore.isPaused(
                            "courseid:$courseId2"
                        ) || isNewTab
                    ) {
                        sendAction("action_start", createPlayArguments())
                    }
                } else if (forcePlay || !AppCacheStore.isAudioPlaying("courseid:$courseId2") && !AppCacheStore.isPaused(
                        "courseid:$courseId2"
                    )
                ) {
                    sendAction("action_start", createPlayArguments())
                }
            }
        } catch (e: Exception) {
            Logger.e("PlayError", e.message)
        }
    }

    fun checkNewVideo(){
        if ("newvideo" == course2?.coursetype) {
            // For newvideo courses, a tap first leaves fullscreen when possible and only starts
            // playback when no fullscreen was quit; a null player view makes the cast throw.
            if (findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.tryQuitFullscreen() as Boolean) {
                return
            }
            findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.startPlayback()
        }
    }
}
