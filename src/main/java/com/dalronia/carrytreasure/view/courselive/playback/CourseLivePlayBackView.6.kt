package com.dalronia.carrytreasure.view.courselive.playback

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.saleshelper.R
import java.util.Timer
import java.util.TimerTask
import unnamed.AppSettings
import unnamed.EventBusProvider
import unnamed.MessageEvent
import unnamed.NetworkUtils
import unnamed.StringUtils2
import unnamed.VideoData

class CourseLivePlayBackView : Jzvd {
    private var playedMillis = 0L
    private var context: Context? = null
    private var progressTimer: Timer? = null
    private var progressTask: ProgressTask? = null
    private var dialog: Dialog? = null
    private var brightnessDialog: Dialog? = null
    private var networkDialog:Dialog?=null
    private var durationBar: ProgressBar? = null
    private var brightnessBar: ProgressBar? = null
    private var seekProgress:ProgressBar?= null
    private var pageIndexView:TextView?= null
    private var pptCurrentIcon: ImageView?=null
    private var brightnessText: TextView? = null
    private var currentText: TextView? = null
    private var durationText: TextView? = null
    private var coverImage: ImageView? = null
    private var clarityIndex = 0
    private var course: Course01? = null
    private var currentUrl: String? = ""
    private var hideHandler: Handler?=null
    private var evaluateFlag="N"

    fun setLoadingSize(size: Int) {
        val loadingView = findViewById<ProgressBar>(R.id.loading)
        val params = loadingView.layoutParams
        params.height = size
        params.width = size
    }
    inner class ProgressTask : TimerTask() {
        override fun run() {
            // This runs on the Timer thread; scheduleHide posts the actual view change to the UI
            // thread.
            scheduleHide()
        }
    }
    fun showPauseControls() {
        // The control layouts exist only for screen 0 and 1; for any other screen value this call
        // does nothing.
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }

    fun startHideTimer() {
        // Any pending hide is cancelled first, so only the most recent call hides the controls, 5
        // seconds after it.
        cancelTimers()
        progressTimer = Timer()
        val task = ProgressTask()
        progressTask = task
        progressTimer?.schedule(task, 5000)
    }

    override fun setUp(jzDataSource: VideoData, screen: Int, mediaInterfaceClass: Class<*>) {
        // Calls arriving within 200 ms of leaving or entering fullscreen are dropped, so the data
        // source and screen mode stay as they are during the transition.
        if(System.currentTimeMillis() - fullscreenExitTime<200){
            return
        }
        if(System.currentTimeMillis() - fullscreenEnterTime<200){
            return
        }
        super.setUp(jzDataSource, screen, mediaInterfaceClass)
        setScreen(screen)
    }

    fun showStartControls() {
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }

    fun setupLivePlayback() {
        // An empty current URL means there is nothing to play; every control group is hidden and a
        // centred text explains why, depending on whether the course has a playback.
        if(jzDataSource!=null && StringUtils2.isEmptyOrNull(jzDataSource.getCurrentUrl().toString())){
            setControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE)
            findViewById<RelativeLayout>(R.id.layout_center).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_playback_live).visibility = View.VISIBLE
            // Only a hasplayback value of exactly "0" gets the "being generated" message; any
            // other value, including null, gets "no playback".
            if("0"==course?.hasplayback){
                findViewById<TextView>(R.id.tv_playback_live).text = "回放生成中，大约需要半小时"
            }else{
                findViewById<TextView>(R.id.tv_playback_live).text = "本课程无回放"
            }
            findViewById<LinearLayout>(R.id.ll_center_bg).visibility = View.GONE
            findViewById<TextView>(R.id.tv_playback_live).setBackgroundResource(R.drawable.bg_courselive_no_button)
            if(context is LiveCourseActivity){
                (context as LiveCourseActivity).setTopViewDismiss(0)
            }
            return
        }

        val serviceIntent = Bundle()
        // This step needs a non-null context and throws if none has been set.
        PlayService.sendAction(context!!, "action_create_channel", serviceIntent)
        // The same "livecourseid:" + courseroomid key is used for the saved user data, the pause
        // event, the resume position and the listen time, so these must stay in step. A null
        // course gives the key "livecourseid:null".
        AppSettings.saveUserLiveData("livecourseid:" + course?.courseroomid)
        val ln = MessageEvent(true, "pauseCurrentPlayer")
        ln.setData("livecourseid:${course?.courseroomid}")
        EventBusProvider.getDefault().post(ln)

        shareLiveCourse()
        setControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE)

        findViewById<ConstraintLayout>(R.id.cl_onlyForTopVip).visibility = View.GONE
        if (!NetworkUtils.isWifiConnected(context)) {
            findViewById<BorderTextView>(R.id.tv_datatrafic_tip).visibility = View.VISIBLE
            // The mobile-data tip appears only when Wi-Fi is not connected and is hidden again
            // after 3 seconds.
            Handler(Looper.getMainLooper()).postDelayed({ hideTrafficTip() }, 3000)
        }

        // The saved position is assigned before startPlay so playback resumes from it.
        seekToInAdvance = AppSettings.getAudioProgress("livecourseid:" + course?.courseroomid,"")

        startPlay()

        val listenTime = AppSettings.getAudioListenTime("livecourseid:" + course?.courseroomid,"")
        findViewById<TextView>(R.id.current).text = NetworkUtils.formatTime(listenTime.toLong())
        // The total labels are formatted from clarityIndex, which this class only ever leaves at
        // 0.
        findViewById<TextView>(R.id.total).text = NetworkUtils.formatTime(clarityIndex.toLong())
        findViewById<TextView>(R.id.current_fullscreen).text = NetworkUtils.formatTime(listenTime.toLong())
        findViewById<TextView>(R.id.total_fullscreen).text = NetworkUtils.formatTime(clarityIndex.toLong())
    }
    fun showErrorControls() {
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }
    fun showPlayControls() {
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }
    fun switchDefinition() {
        // The label shows the stream that a tap switches to. While it reads "标清", the sd URL is
        // loaded and the label becomes "高清"; otherwise the hd URL is loaded and the label becomes
        // "标清".
        if("标清"==findViewById<TextView>(R.id.tv_switch_stream).text.toString()){
            findViewById<TextView>(R.id.tv_switch_stream).text = "高清"
            currentUrl=course?.videourlsd
            changeDataSource(VideoData(course?.videourlsd, course?.title, course?.adminusername, course?.shareimg),screen)
            updateVipState(course?.ifTopVip, course?.ifCanTestTopVip)
        }else{
            findViewById<TextView>(R.id.tv_switch_stream).text = "标清"
            currentUrl=course?.videourlhd
            changeDataSource(VideoData(course?.videourlhd, course?.title, course?.adminusername, course?.shareimg),screen)
            updateVipState(course?.ifTopVip, course?.ifCanTestTopVip)
        }
    }
    fun showReplayControls() {
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE)
        }
    }

    fun updatePlayIcons() {
        // State 5 shows the pause icon, while 7 and every unlisted state show the play icon.
        // States 5 and 8 make the start button for the current screen visible.
        when (state) {
            5 ->{
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
                if(screen == 0){
                    findViewById<ImageView>(R.id.start).visibility = View.VISIBLE
                }else if(screen ==1){
                    findViewById<ImageView>(R.id.start_fullscreen).visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }
            7 ->{
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
                findViewById<RelativeLayout>(R.id.layout_center).visibility = View.VISIBLE
            }
            8->{
                if(screen == 0){
                    findViewById<ImageView>(R.id.start).visibility = View.VISIBLE
                }else if(screen ==1){
                    findViewById<ImageView>(R.id.start_fullscreen).visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }
            else ->{
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }
        }
    }
    fun showPreparingControls() {
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }
    fun showCompleteControls() {
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE)
        }
    }
    fun createDialog(localView: View): Dialog{
        val dialog = Dialog(context!!, R.style.jz_style_dialog_progress)
        dialog.setContentView(localView)
        val window = dialog.window
        if (null != window) {
            // The window cannot take focus or touches, so gestures keep reaching the player
            // underneath while the dialog is shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params = window.attributes
            params.gravity = Gravity.CENTER
            window.attributes = params
        }
        return dialog
    }


    override fun showBrightness(brightness: Int) {
        super.showBrightness(brightness)
        // Each overlay dialog is inflated once and then reused; later calls only update its views.
        if (brightnessDialog == null) {
            val localView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_brightness, null)
            brightnessText = localView.findViewById(R.id.tv_brightness)
            brightnessBar = localView.findViewById(R.id.brightness_progressbar)
            brightnessDialog = createDialog(localView)
        }
        if (!brightnessDialog!!.isShowing) {
            brightnessDialog!!.show()
        }
        // The value is clamped to 0..100 before it is shown and used as progress; for example 130
        // shows "100%".
        val brightnessPercent = if(brightness>100)100 else if (brightness <0) 0 else brightness
        brightnessText?.text = "$brightnessPercent%"
        brightnessBar?.progress = brightnessPercent
        clearControls()
    }

    fun showLoadingControls() {
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }

    override fun showSeekProgress(offset: Float, seekTime: String, seekTimePosition: Long, totalTime: String, totalTimeDuration: Long) {
        super.showSeekProgress(offset, seekTime, seekTimePosition, totalTime, totalTimeDuration)
        if (dialog == null) {
            val localView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
            durationBar = localView.findViewById(R.id.duration_progressbar)
            currentText = localView.findViewById(R.id.tv_current)
            durationText = localView.findViewById(R.id.tv_duration)
            coverImage = localView.findViewById(R.id.duration_image_tip)
            dialog = createDialog(localView)
        }
        if (!dialog!!.isShowing) {
            dialog!!.show()
        }
        currentText?.text = seekTime
        durationText?.text = " / $totalTime"
        // Progress is a whole percent of the total, computed in Long before narrowing: 30_000 of
        // 120_000 ms gives 100 * 30000 / 120000 = 25. A zero or negative total shows 0 instead of
        // dividing by zero.
        durationBar?.progress = if ((totalTimeDuration <= 0)) 0 else (100 * seekTimePosition / totalTimeDuration).toInt()
        if (offset > 0) {
            coverImage?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            coverImage?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        clearControls()
        // The seek target is recorded before the restriction check so onSeekRestricted can see it.
        playedMillis = seekTimePosition
        if (isSeekRestricted()) {
            onSeekRestricted()
        }
    }

    fun showSeekControls() {
        if (screen == 0 || screen == 1) {
            setControlsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showVolume(deltaY: Float, volumePercent: Int) {
        super.showVolume(deltaY, volumePercent)
        if (networkDialog == null) {
            val localView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_volume, null)
            pptCurrentIcon = localView.findViewById(R.id.volume_image_tip)
            pageIndexView = localView.findViewById(R.id.tv_volume)
            seekProgress =  localView.findViewById(R.id.volume_progressbar)
            networkDialog = createDialog(localView)
        }
        if (!networkDialog!!.isShowing) {
            networkDialog!!.show()
        }
        if (volumePercent <= 0) {
            pptCurrentIcon?.setBackgroundResource(R.drawable.jz_close_volume)
        } else {
            pptCurrentIcon?.setBackgroundResource(R.drawable.jz_add_volume)
        }
        // The value is clamped to 0..100 as well; the icon is chosen from the unclamped value, and
        // 0 or below shows the muted icon.
        val volumePercentT = if(volumePercent>100)100 else if (volumePercent <0) 0 else volumePercent
        pageIndexView?.text = "$volumePercentT%"
        seekProgress?.progress = volumePercentT
        clearControls()
    }

    fun showClarityDialog(){
        clearControls()
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val localView = inflater.inflate(R.layout.jz_layout_clarity, null) as LinearLayout
        val listener = OnClickListener { v ->
            onClarityItemClick(localView,v)
        }
        // Row i is tagged with i, which matches the key index in urlsMap, so the click handler can
        // resolve the chosen clarity.
        for (i in 0 until jzDataSource.urlsMap.size) {
            val clarityItem = jzDataSource.getKey(i)
            val itemView = View.inflate(context, R.layout.jz_layout_clarity_item, null) as TextView
            itemView.text = clarityItem
            itemView.tag = i
            localView.addView(itemView, i)
            itemView.setOnClickListener(listener)
            // 设置当前选中的清晰度颜色
            if (i == jzDataSource.currentUrlIndex) {
                // The current clarity is shown in this ARGB colour.
                itemView.setTextColor(Color.parseColor("#fff85959"))
            }
        }
    }
    fun onPlayClick() {
        val dataSource = jzDataSource
        // An empty URL map or a null current URL shows the no_url toast instead of starting.
        if (dataSource == null || dataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(context, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // Only state 0 starts playback and state 7 only refreshes the controls; all other states
        // are ignored.
        if (state == 0) {
            startPlay()
        } else if (state == 7) {
            refreshControls()
        }
    }

    override fun prepareDataSource(jzDataSource: VideoData, position: Long) {
        super.prepareDataSource(jzDataSource, position)
        // default extra data when none has been set
        if (this.jzDataSource.objects == null) {
            this.jzDataSource.objects = arrayOf<Any>(2)
        }
    }
    fun startPlayWithUrl() {
        if (jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(context, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // Playback restarts from lastPosition, not from the beginning.
        seekToInAdvance = lastPosition
        startPlay()
    }
    fun handleBackPress() {
        // Back press does nothing in state 7.
        if (state == 7){
            return
        }
        if (screen == 1) {
            isPlaybackActive()
        } else {
            pausePlayer()
        }
    }

    fun scheduleHide() {
        // Controls are not auto-hidden in states 0, 7 or 8, so they stay on screen in those
        // states.
        if (state != 0 && state != 8 && state != 7) {
            post { hideControls() }
        }
    }

    override fun dismissBrightnessDialog() {
        super.dismissBrightnessDialog()
        if (brightnessDialog != null) {
            brightnessDialog!!.dismiss()
        }
    }
    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }
    override fun dismissVolumeDialog() {
        super.dismissVolumeDialog()
        if (networkDialog != null) {
            networkDialog!!.dismiss()
        }
    }

    fun onEvaluated() {
        evaluateFlag = "Y"
        AppSettings.saveCourseEvaluated(course?.courseroomid)
        findViewById<View>(R.id.livecourse_evaluate)?.visibility = View.GONE
        // Removing evaluateTask stops the evaluation prompt from appearing again once it has been
        // answered.
        hideHandler?.removeCallbacks(evaluateTask)
    }

}
