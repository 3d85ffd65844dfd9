package com.dalronia.carrytreasure.view.courselive.playback

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.version7.CourseComInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.saleshelper.R
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.TimerTask
import org.json.JSONObject
import unnamed.AccountUtils
import unnamed.ActivityStack
import unnamed.AppCacheStore
import unnamed.IntentKeys
import unnamed.JsonUtils
import unnamed.LogUtils
import unnamed.NetworkUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils2
import unnamed.f41

class CourseLivePlayBackView : Jzvd {
    private var controlsLocked = false
    private var hideHandler: Handler? = null
    private var playedMillis = 0L
    private var lastUpdateMs = 0L
    private var surfaceTexture: SurfaceTexture? = null
    private var mContext: Context? = null
    private var lastClickTime = 0L
    private var delayHandler: Handler? = null
    private var course: Course01? = null
    private var speedIndex = 1
    private var doubleClickInterval = 200L
    private var pendingTasks = ArrayDeque<Runnable>()
    private var pptImages: List<String>? = ArrayList()
    private var fullscreenReset = true
    private var evaluateFlag = "N"

    override fun C() {
        super.C()
        firstPlay = true
        controlsLocked = false
        // The per-second listen poll is stopped in every reset, complete, pause and stop path so
        // it does not keep counting.
        delayHandler?.removeCallbacks(pollTask)
        if (c == 0) {
            rl_normalscreen.removeAllViews()
            rl_normalscreen.visibility = View.GONE
            // 从父布局中移除 TextureView
            if (fullscreenReset) {
                if (u != null && u.parent != null) {
                    (u.parent as ViewGroup).removeAllViews()
                }
            } else {
                fullscreenReset = true
            }
        } else {
            rl_fullscreen.removeAllViews()
            surface_container.removeAllViews()
            rl_fullscreen.visibility = View.GONE
            if (rl_ppt_fullscreen.visibility == View.VISIBLE) {
                // Unlike the normal-screen branch, u is not null-checked here.
                if (u.parent  != null) {
                    (u.parent as ViewGroup).removeAllViews()
                }
            }
        }
        showErrorControls()
        cancelTimers()
    }
    override fun D() {
        super.D()
        delayHandler?.removeCallbacks(pollTask)
        loading_layout.visibility = View.VISIBLE
        firstPlay = true
        AccountUtils.endPlay(mContext, "2")
    }
    override fun E() {
        super.E()
        showPlayControls()
    }
    override fun F() {
        super.F()
        showPreparingControls()
        cancelTimers()
        delayHandler?.removeCallbacks(pollTask)
        AccountUtils.pausePlay(mContext, -1, "2","","")
    }

    override fun A(i: Int, l: Long, l1: Long) {
        super.A(i, l, l1)
        // Progress with an unknown or zero duration is ignored entirely, so no text, cache or sync
        // update happens.
        if (l1 <= 0L) return
        // A zero percentage leaves the seek bars where they were instead of snapping them back to
        // the start.
        if (i != 0) {
            bottom_seek_progress_fullscreen.progress = i
            bottom_seek_progress.progress = i
            bottom_progress.progress = i
        }
        current_fullscreen.text = NetworkUtils.formatTime(l)
        total_fullscreen.text = NetworkUtils.formatTime(l1)
        current.text = NetworkUtils.formatTime(l)
        total.text = NetworkUtils.formatTime(l1)
        playedMillis = l
        // This holds the total duration in seconds, not a timestamp. It is cached as the displayed
        // length of the course.
        lastUpdateMs = l1 / 1000L
        setPPT(l)
        val s = l/1000
        LogUtils.debug("myCourseJzvd","duration="+l1+"，position="+l+"，seconds = "+s+"，state = "+b+"，progress="+i)
        //评价功能
        if ("Y" == course?.isbuy || "Y" ==  course?.ifTopVip) {
            // When aboutCourseroomid is empty a fixed 70 is used, so only the progress check below
            // decides. Otherwise speed is scaled by 100, e.g. 0.65 becomes 65. The !! throws if
            // speed is null on that path.
            var totalSpeed = if (StringUtils2.isEmptyOrNull(course?.aboutCourseroomid)) 70.0f else (course?.speed?.toFloat()!!*100)
            // The evaluate prompt needs a value above 60 and progress above 50. evaluateFlag
            // becomes "Y" only after a successful submit, so until then the prompt is re-checked
            // on every progress tick.
            if ("Y" != evaluateFlag && totalSpeed > 60.0f && i > 50) {
                val k = AppCacheStore.isEvaluatedFlag(course?.courseroomid)
                if (!k) {
                    val refreshEvent = RefreshEvent2(true, "showEvaluateTip")
                    f41.f().q(refreshEvent)
                    if (c == 1) {
                        livecourse_evaluate?.visibility = View.VISIBLE
                        // The evaluate panel is shown only in fullscreen (c == 1) and hidden again
                        // after 30 seconds.
                        hideHandler?.postDelayed(evaluateHideTask, 30000)
                    }
                }
            }
        }

        val prefixId = "livecourseid:" + course?.courseroomid
        AppCacheStore.saveLiveBean(prefixId, course?.shareimg, course?.title, course?.adminusername,
            StringUtils2.formatSecondsColon(lastUpdateMs.toString()), 0)
        AppCacheStore.saveAudioProgress(prefixId,l,"")
        AppCacheStore.saveAudioListenTime(prefixId, s.toInt(),"")
        val interval = AppCacheStore.getIntervalTime()
        // Seconds since the position held in the inherited field l, e.g. (65000 - 5000) / 1000 =
        // 60. With an interval of 30 the record syncs when the difference is a multiple of 30.
        // Because progress callbacks can skip or repeat a second, a sync may be missed or sent
        // twice.
        val deltaSec = ((l - this.l) / 1000).toInt()
        // Zero guards: interval 0 would make the modulo throw, and s == 0 skips syncing at the
        // very start of playback.
        if (interval != 0 && s != 0L && deltaSec % interval == 0 ) {
            AccountUtils.syncPlayRecord(mContext, prefixId, "N",false,"","",-1)
        }
        if (b == 5 && checkTrialExpired()) {
            showTrialEnd()
        }
    }

    /** 正在播放时暂停 */
    fun pauseIfPlaying() {
        if (b == 5) {
            h.pause()
            F()
        }
    }

    /** 暂停时继续播放 */
    fun resumePlayback() {
        if (b == 6) {
            h.start()
            G()
        }
    }
    fun stopPlayback(isAudio: Boolean) {
        isLiveMode = false
        firstPlay = false
        j2 = true
        AccountUtils.endPlay(mContext, "2")
        AccountUtils.syncPlayRecord(mContext, "livecourseid:" + course?.courseroomid, "N",false,"","",0)

        delayHandler?.removeCallbacks(pollTask)
        hideHandler?.removeCallbacks(evaluateHideTask)
        // The state is captured before pausing, because pauseIfPlaying moves 5 to the paused
        // state.
        val curState = b
        pauseIfPlaying()
        // Users who have not bought the course, are not top VIP and were not invited always leave
        // without background audio.
        if ("Y" != course?.isbuy && "Y" != course?.ifTopVip && "Y" != course?.ifInvited) {
            ActivityStack.finishActivity(mContext)
            AccountUtils.release(mContext)
            surfaceTexture = null
            Jzvd.L()
            return
        }
        // Audio hand-off happens only if playback was running before pauseIfPlaying changed the
        // state. The URL falls back from audio to HD video to SD video.
        if (isAudio && curState == 5) {
            val playurl = if (StringUtils2.isEmptyOrNull(course?.audiourl)) {
                if (StringUtils2.isEmptyOrNull(course?.videourlhd)) course?.videourlsd else course?.videourlhd
            } else course?.audiourl
            val bd = Bundle()
            bd.putString("liveuid", "livecourseid:" + course?.courseroomid)
            bd.putString("trainid", "")
            bd.putString("memberid", "")
            bd.putString("url", playurl)
            bd.putString("coursename", course?.title)
            bd.putInt("position", 0)
            // mContext must be non-null here, or the !! throws.
            PlayService.sendAction(mContext!!, "action_start", bd)
        } else {
            ActivityStack.finishActivity(mContext)
        }
        AccountUtils.release(mContext)
        surfaceTexture = null
        Jzvd.L()
    }
    private fun setViewGone(view: View) {
        if (recyclerLayout.visibility == View.VISIBLE) {
            recyclerLayout.visibility = View.GONE
        }
        startHideTimer()
        if (T1) {
            val totalDuration = getDuration()
            // A zero duration is replaced by 1 to avoid dividing by zero, e.g. Y1 = 30000 over
            // 120000 gives 25.
            val progress = ((Y1 * 100) / if (totalDuration == 0L) 1L else totalDuration).toInt()
            bottom_progress.progress = progress
        }

        val task = Runnable {
            if (T1 || S1) {
                return@Runnable
            }
            refreshControls()
        }

        // The single-tap action runs 20 ms after the double-tap window closes. A second tap
        // arriving within the window removes it first.
        view.postDelayed(task, doubleClickInterval + 20)
        pendingTasks.add(task)
        // Only the two most recent single-tap runnables are kept, which is enough to cancel both
        // taps of a double tap.
        while (pendingTasks.size > 2) {
            pendingTasks.pollFirst()
        }

        val now = System.currentTimeMillis()
        // Two taps closer than doubleClickInterval (200 ms) toggle play and pause. The click is
        // sent to both the normal and the fullscreen start buttons.
        if (now - lastClickTime < doubleClickInterval) {
            for (runnable in pendingTasks) {
                view.removeCallbacks(runnable)
            }
            if (b == 5 || b == 6) {
                start.performClick()
                start_fullscreen.performClick()
            }
        }
        lastClickTime = now
    }
    fun setLayoutVisibility(
        topRightVis: Int,
        bottomVis: Int,
        edgeVis: Int,
        loadingVis: Int,
        posterVis: Int,
        progressVis: Int,
        errorVis: Int
    ) {
        if (c == 0) {
            layout_top.visibility = View.GONE
            (mContext as? LiveCourseActivity)?.setTopViewDismiss(View.VISIBLE)
        } else {
            layout_top.visibility = View.VISIBLE
            right_layout.visibility = topRightVis
            // The PPT button in fullscreen follows the top-right visibility only when there are
            // slides to show.
            if (pptImages?.isNotEmpty() == true) {
                ll_ppt_layout.visibility = topRightVis
            } else {
                ll_ppt_layout.visibility = View.GONE
            }
        }
        // State 7 hides all bottom bars and only sets the center background for each screen mode.
        if (b == 7) {
            layout_bottom.visibility = View.GONE
            layout_bottom_fullscreen.visibility = View.GONE
            ll_portrait.visibility = View.GONE
            ll_center_bg.visibility = View.GONE
            if (c == 0) {
                layout_center.setBackgroundResource(R.mipmap.courselive_normal_bg)
            } else {
                if (Jzvd.G2 == 0) {
                    layout_center.setBackgroundResource(R.mipmap.courselive_landbg_full)
                } else {
                    ll_center_bg.visibility = View.VISIBLE
                }
            }
        } else {
            if (c == 0) {
                layout_bottom.visibility = bottomVis
                layout_bottom_fullscreen.visibility = View.GONE
                ll_portrait.visibility = View.GONE
                (mContext as? LiveCourseActivity)?.setTopViewDismiss(bottomVis)
            } else if (c == 1) {
                if (Jzvd.G2 == 0) {
                    ll_portrait.visibility = View.GONE
                    layout_bottom_fullscreen.visibility = bottomVis
                    ll_ppt_btn.visibility = bottomVis
                } else {
                    ll_portrait.visibility = bottomVis
                    layout_bottom_fullscreen.visibility = View.VISIBLE
                    ll_layout.visibility = bottomVis
                }
                layout_bottom.visibility = View.GONE
            }
        }

        bottom_progress.visibility = progressVis
        loading_layout.visibility = loadingVis
        poster.visibility = posterVis
        retry_layout.visibility = errorVis
    }

    private val pollTask: Runnable = object : Runnable {
        override fun run() {
            if (b == 5) {
                AppCacheStore.incrementListenDuration()
            }
            // This reschedules itself every second until removeCallbacks is called, but counts
            // listening time only while the state is 5.
            delayHandler?.postDelayed(this, 1_000)
        }
    }
    inner class ProgressTask : TimerTask() {
        override fun run() {
            scheduleHide()
        }
    }
    private var isLiveMode = false
    private var firstPlay = true
    fun applySpeed(index: Int, value: Float) {
        AppCacheStore.saveAudioSpeed(value)
        // From the paused state a speed change resumes playback first, then applies the speed.
        if (b == 6) {
            h.start()
            G()
            h.setSpeed(value)
            speedIndex = index
            // The chosen index is also stored in d.h[0] so it stays in step with the local
            // speedIndex.
            d.h[0] = index
            tv_speed.text = formatSpeed(value)
            tv_speed_fullscreen.text = formatSpeed(value)
        } else if (b == 5) {
            h.setSpeed(value)
            speedIndex = index
            d.h[0] = index
            tv_speed.text = formatSpeed(value)
            tv_speed_fullscreen.text = formatSpeed(value)
        }  else if (b == 0 || b == 7) {
            dismissControls()
        }
    }
    fun submitEvaluate(score:String) {
        val remarkObject = JSONObject()
        remarkObject.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        // An empty aboutCourseroomid sends the rating as type "1" with a room id. Otherwise it is
        // sent as type "2" with a course id and an event is logged.
        if (StringUtils2.isEmptyOrNull(course?.aboutCourseroomid)) {
            remarkObject.put(IntentKeys.ROOM_ID, course?.courseroomid)
            remarkObject.put("type", "1")
        } else {
            ServerApi.logEvent(mContext, "7-3-1-7", course?.courseroomid, "")
            remarkObject.put(IntentKeys.COURSE_ID, course?.courseroomid)
            remarkObject.put("type", "2")
        }
        remarkObject.put("score", score)
        ServerApi.request("coursenew-04", mContext, remarkObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(response: String?) {
                if (!StringUtils2.isEmptyOrNull(response)) {
                    val commentInfo: CourseComInfo? = JsonUtils.parse(response, CourseComInfo::class.java)
                    if (commentInfo != null && "0" == commentInfo.status) {
                        commentInfo.isscore = "Y"
                        evaluateFlag = "Y"
                        val refreshEvent = RefreshEvent2(true, "refreshQuickEvaluate")
                        refreshEvent.setData(commentInfo.coursescore)
                        f41.f().q(refreshEvent)
                        tv_evaluate.text = "感谢你的评分"
                        sv_starQuickView.setIsTouch(false)
                        bt_evaluate.visibility = View.INVISIBLE
                        var thisHandler = hideHandler
                        thisHandler?.removeCallbacks(evaluateHideTask)
                        //5秒之后自动隐藏平价主题
                        thisHandler?.postDelayed(evaluateHideTask, 5000)
                    }
                }
            }

            // A failed submit changes nothing, so the prompt can appear again.
            override fun onFailure(errorRemark: String?) {}
        })
    }
}
