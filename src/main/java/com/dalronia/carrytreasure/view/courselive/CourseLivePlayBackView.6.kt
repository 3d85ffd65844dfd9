package com.dalronia.carrytreasure.view.courselive

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import cn.jzvd.Jzvd
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayDeque
import java.util.TimerTask
import unnamed.DateUtil
import unnamed.DensityUtils
import unnamed.ImageLoader2
import unnamed.StringUtils
import unnamed.TouchController
import unnamed.TrackUtil
import unnamed.UserUtil

class CourseLivePlayBackView : Jzvd {
    var mainHandler: Handler? = null
    private var speedIndex: Int = 1
    var lastBuffer: Int = 0
    var lastProgress: Int = 0
    var pptHandler: Handler? = null
    var mContext: Context? = null
    private var clarityDialog: Dialog? = null
    var clickListener = ClickListener()
    private var pendingTasks = ArrayDeque<Runnable>()
    var lastClickTime: Long = 0
    var clickIntervalMs: Long = 200L
    var playerController: TouchController? = null

    private var brightnessDialog: Dialog? = null
    private var thirdDialog: Dialog? = null
    private var trialFinished:Boolean = false
    var course: Course01? = null
    var isPptFullscreen = false
    var pptPictures: MutableList<String>? = mutableListOf()
    var pptList: MutableList<PPTList>? = mutableListOf()
    var studyBuyInfos: MutableList<StudyBuyInfo>? = mutableListOf()
    private var isNormalScreen = true
    private var autoPlayEnabled = true
    private var evaluateFlag: String = "N"
    private val pptUpdateTask = PptUpdateTask(this)
    fun setScore(issore: String) {
        evaluateFlag = issore
    }

    fun setShowTip(value: Boolean) {
        trialFinished = value
    }


    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            hideControls()
        }
    }

    fun setData(info: Course01?) {
        this.course = info
        UserUtil.saveCurrentCourse(mContext, "livecourseid:" + info?.courseroomid)
        ImageLoader2.loadImage(mContext, info?.adminheadurl, R.drawable.user_card_head, findViewById<CircleImageView>(R.id.headimage))
        pptPictures = info?.piclist
        pptList = info?.switchlist
        // With no slide images the placeholder is shown and every PPT control hidden; otherwise
        // the counters start at slide 1 of the list size.
        if (pptPictures.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.VISIBLE
            findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ppt).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.GONE
            findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.pptnum).text = "1/" + pptPictures?.size
            findViewById<BorderTextView>(R.id.ppt_index).text = "1/" + pptPictures?.size + " 当前演示"
            findViewById<BorderTextView>(R.id.tv_exit_ppt).text = "文件演示中"
            // Slides are laid out full screen width by 200 dp high.
            showPptImages(pptPictures,DensityUtils.getScreenWidth(mContext), DensityUtils.dp2px(mContext,200f))
        }
        findViewById<TextView>(R.id.tv_live_starttime).text = info?.renqi + "人看过"
        // Playback is saved as a single audio message with time "0" under the key
        // "livecourseid:<roomid>", the same key used for course type and info below.
        val msgs: MutableList<ZhiboMessageBean> = ArrayList<ZhiboMessageBean>()
        val msg = ZhiboMessageBean()
        // An empty audio URL is stored as "" so the message id and saved message never contain the
        // text "null".
        val audiourl = if (StringUtils.isEmpty(info?.audiourl)) "" else info?.audiourl
        msg.msg = audiourl
        msg.audiotime = "0"
        // The message id joins the room id and audio URL, so the same room with a different audio
        // file gets a distinct id.
        msg.msguid = "livecourseid-" + info?.courseroomid + audiourl
        msg.msgtype = "audio"
        msgs.add(msg)
        UserUtil.saveCourseType(mContext, "livecourseid:" + info?.courseroomid, "live")
        UserUtil.saveMessages(
            mContext, "livecourseid:" + info?.courseroomid,
            JSON.toJSONString(msgs)
        )
        UserUtil.saveCourseInfo(
            mContext, "livecourseid:" + info?.courseroomid,
           info?.shareimg,
            info?.title,
            info?.adminusername,
            StringUtils.toNumber("0"), 0)
        // Touch slop for the controller is 10 dp rounded to pixels; at density 3.0 this is (30 +
        // 0.5).toInt() = 30.
        playerController =  TouchController(mContext, findViewById<FrameLayout>(R.id.parent_layout), findViewById<FrameLayout>(
            R.id.rl_fullscreen), (10 * resources.displayMetrics.density + 0.5f).toInt())
        findViewById<FrameLayout>(R.id.rl_fullscreen).setOnTouchListener(playerController)

    }


    fun setGoods(list: MutableList<StudyBuyInfo>?) {
        this.studyBuyInfos = list
        // Screen type "1" uses the normal-screen shopping bag, any other value the fullscreen one;
        // either is shown only when goods exist and c == 1.
        if ("1" == course?.screentype) {
            if(!studyBuyInfos.isNullOrEmpty()&&c == 1){
                findViewById<ImageView>(R.id.tv_shopping_bag).visibility = View.VISIBLE
            }
        } else {
            if(!studyBuyInfos.isNullOrEmpty()&&c == 1) {
                findViewById<ImageView>(R.id.tv_shopping_bag_full).visibility = View.VISIBLE
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        super.onStartTrackingTouch(seekBar)
        reserveSlotOne()
    }
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        super.onStopTrackingTouch(seekBar)
        reserveSlotTwo()
        // Leaving PPT fullscreen on every manual seek keeps the layout consistent with the slide
        // picked by setPPT.
        isPptFullscreen = false
        val seekTo = seekBar?.progress?.toLong()
        // The seek bar's progress is passed straight to setPPT, so the slide shown follows the new
        // seek position; the non-null assertion throws if seekBar is null.
        setPPT(seekTo!!)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            R.id.surface_container -> {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                            findViewById<LinearLayout>(R.id.recyclerLayout).visibility =
                                View.GONE
                        }
                        reserveSlotTwo()
                        if (H) {
                            var dration: Long = duration
                            // A zero duration (not yet known) is replaced by 1 so the division
                            // above cannot throw.
                            if (dration == 0L) {
                                dration = 1
                            }
                            // Percentage of the current position M over the duration, scaled
                            // 0..100 for the bottom bar; e.g. M = 30000 and duration 120000 gives
                            // 25.
                            val position: Long = M * 100 / dration
                            val progressBar: ProgressBar =
                                findViewById(R.id.bottom_progress)
                            progressBar.progress = position.toInt()
                        }
                        val newTask = Runnable {
                            if (!isTouchEnabled() && !isControlsVisible())
                                triggerTimerUpdate()
                        }
                        // The single-tap action runs 20 ms after the double-tap window closes, so
                        // a second tap inside clickIntervalMs can still remove it before it fires.
                        v.postDelayed(newTask, clickIntervalMs + 20)
                        pendingTasks.add(newTask)
                        // Only the two most recent single-tap runnables are kept, so a double tap
                        // cancels at most the last two posted actions and the deque never grows
                        // with repeated taps.
                        while (pendingTasks.size > 2) pendingTasks.pollFirst()
                        val currentTime = System.currentTimeMillis()
                        // a second tap within the interval cancels the pending single-tap actions
                        if (currentTime - lastClickTime < clickIntervalMs) {
                            pendingTasks.forEach { v.removeCallbacks(it) }
                            // Double tap toggles play/pause only in states 5 and 6; both start
                            // buttons are clicked so the normal and fullscreen controls stay in
                            // step.
                            if(b == 5||b == 6){
                                findViewById<ImageView>(R.id.start).performClick()
                                findViewById<ImageView>(R.id.start_fullscreen).performClick()
                            }
                        }
                        // Updated on every ACTION_UP, so three quick taps count as two overlapping
                        // double taps.
                        lastClickTime = currentTime
                    }
                }
            }
            R.id.layout_bottom -> {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        reserveSlotTwo()
                    }
                    MotionEvent.ACTION_DOWN -> {
                        reserveSlotOne()
                    }
                }
            }
            R.id.bottom_seek_progress_fullscreen -> {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        reserveSlotTwo()
                    }
                    MotionEvent.ACTION_DOWN -> {
                        reserveSlotOne()
                    }
                }
            }
            R.id.bottom_seek_progress -> {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        reserveSlotTwo()
                    }
                    MotionEvent.ACTION_DOWN -> {
                        reserveSlotOne()
                    }
                }
            }
            2131296601 -> {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        reserveSlotTwo()
                    }
                    MotionEvent.ACTION_DOWN -> {
                        reserveSlotOne()
                    }
                }
            }
        }
        return super.onTouch(v, event)
    }

    override fun q() {
        super.q()
        // Re-arming auto play here lets the next v() call C() once again.
        autoPlayEnabled = true
        isPptFullscreen = false
        if (c == 0) {
            findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
            findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
            // When already in normal screen the texture view is detached from its parent so it can
            // be re-attached later; otherwise the flag is only restored.
            if (isNormalScreen) {
                if (textureView != null) {
                    if (textureView.parent != null) {
                        (textureView.parent as ViewGroup).removeAllViews()
                    }
                }
            } else {
                isNormalScreen = true
            }
        } else {
            findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
            findViewById<FrameLayout>(R.id.surface_container).removeAllViews()
            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
            // In fullscreen the texture view is detached only while the PPT fullscreen container
            // is visible.
            if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == View.VISIBLE) {
                if (textureView.parent != null) {
                    (textureView.parent as ViewGroup).removeAllViews()
                }
            }
        }
        showPausedLayout()
        reserveSlotOne()
    }

    override fun r() {
        super.r()
        showCompletedLayout()
        autoPlayEnabled = true
        TrackUtil.stopRecord(mContext, "2")
    }

    override fun s() {
        super.s()
        showErrorLayout()
    }

    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        // A zero buffer value is ignored, so the last secondary progress is kept instead of being
        // reset.
        if (bufferProgress != 0) {
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen)
                .secondaryProgress = bufferProgress
            findViewById<SeekBar>(R.id.bottom_seek_progress).secondaryProgress =
                bufferProgress
            findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress =
                bufferProgress
        }
    }

    override fun t() {
        super.t()
        showControlsLayout()
        reserveSlotOne()
        TrackUtil.stopRecord(mContext,"2")
        TrackUtil.uploadRecord(mContext, -1,"2","","")
    }

    override fun u() {

        TrackUtil.resetRecord(mContext, "", "", -1, false)
        // The saved play speed is applied before super.u() starts playback.
        h_3.setSpeed(
            UserUtil.getPlaySpeed(
                mContext
            )
        )
        // The start time is written only if none is stored, so an earlier start survives a
        // restart; v() overwrites it unconditionally.
        if (StringUtils.isEmpty(
                UserUtil.getStartTime(
                    mContext
                )
            )
        ) {
            UserUtil.setStartTime(mContext, DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"))
        }
        findViewById<RelativeLayout>(R.id.layout_center).setVisibility(View.GONE)
        super.u()
        showPlaybackLayout()
    }

    override fun v() {
        super.v()
        showHiddenLayout()
        UserUtil.setStartTime(
            mContext,
            DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss")
        )
        var audiostr: String? = "";
        // Live type "2" is audio and tracks by the audio URL; all other types use the SD video
        // URL.
        if ("2" == course?.livetype) {
            audiostr = course?.audiourl
        } else {
            audiostr = course?.videourlsd
        }
        val begtime = UserUtil.getBeginTime(mContext, "livecourseid:" + course?.courseroomid, "", audiostr)
        TrackUtil.startRecord(
            mContext,
            "livecourseid:" + course?.courseroomid,
            "N", StringUtils.isEmpty(begtime), "", "", -1
        )
        TrackUtil.resetRecord(mContext, "", "", -1, false)
        // Removing before posting keeps a single PPT update task queued, however often v() runs.
        mainHandler?.removeCallbacks(pptUpdateTask)
        mainHandler?.post(pptUpdateTask)
        // C() runs only on the first v() after setup, completion or q(); the flag is cleared first
        // so it is not repeated.
        if (autoPlayEnabled) {
            autoPlayEnabled = false
            C()
        }
    }

    override fun w() {
        super.w()
        showLoadingLayout()
    }

    override fun x() {
        super.x()
        showPlayingLayout()
    }

    override fun z() {
        super.z()
        reserveSlotOne()
    }

    override fun h() {
        super.h()
        if (brightnessDialog!=null){
            brightnessDialog?.dismiss()
        }
    }

    override fun i() {
        super.i()
        if (clarityDialog!=null){
            clarityDialog?.dismiss()
        }
    }

    override fun j() {
        super.j()
        if (thirdDialog!=null){
            thirdDialog?.dismiss()
        }
    }

    /**
     * The loading spinner is kept square; the new params take effect at the next layout pass.
     */
    private fun setLoadingSize(height: Int) {
        val layoutParams = findViewById<ProgressBar>(R.id.loading).layoutParams
        layoutParams.height = height
        layoutParams.width = height
    }
}
