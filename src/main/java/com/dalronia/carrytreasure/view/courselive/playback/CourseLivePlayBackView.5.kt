package com.dalronia.carrytreasure.view.courselive.playback

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.jz_playback.view.*
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import unnamed.AppSettings
import unnamed.Checks
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.VideoData

/**
 * Playback view for a course replay. It switches between a video URL and an audio URL of the same
 * lesson and moves the texture view between surface_container, rl_normalscreen and rl_fullscreen
 * so that either the video or the PPT page fills the main area.
 */
class CourseLivePlayBackView : Jzvd {
    //视频总容器
    var renderContainer: FrameLayout? = null

    //子图标
    var switchAudioSubTextView: TextView? = null
    var imageSwitchDef: ImageView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    //各个控制按钮的状态记录
    var subtitleStatus = false//图文
    /**
     * 0 is standard definition and 1 is high definition, as the inline note says.
     */
    var quality = 0//0-标清 1- 超清

    //赋值
    lateinit var jzDataSource: VideoData
    var course: Course01? = null
    var pageIndex = 0
    var isAutoPlaying = false
    var speedMenu: SpeedMenuPop? = null
    /**
     * This is the child index at which rl_ppt is put back into pptParent when fullscreen is left.
     */
    var quanpingPreIndext = 0 //全屏前PPT视图在父布局中的位置

    //PPT视图的父布局
    var pptParent: ViewGroup? = null

    var mContext: Context? = null

    //PPT图片列表
    var pptImages: List<String>? = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.jz_playback
    }

    /**
     * The click listeners below read change_btn's text as state. "播放视频" means audio is playing
     * now, and "重新播放" means replay.
     */
    override fun init(context: Context?) {
        super.init(context)
        renderContainer = findViewById(R.id.surface_container)
        switchAudioSubTextView = findViewById(R.id.tv_switch_audio)
        imageSwitchDef = findViewById(R.id.tv_switch_stream)
        //全屏播放和退出全屏播放 ，播放音频 切换
        fullscreenButton.setOnClickListener { // 最小化 <->最大化  跳转全屏切换
            // After playback completes, both buttons follow the same path. If audio was playing,
            // the source is first switched back to video, then the replay is attempted.
            if (state == Jzvd.STATE_AUTO_COMPLETE) {
                if (TextUtils.equals(change_btn.text.toString(), "播放视频")) {
                    switchVideoAudio()
                }
                if (!TextUtils.equals(change_btn.text.toString(), "重新播放")) {
                    replayClick()
                } else if (!TextUtils.equals(change_btn.text.toString(), tempReplay)) {
                    ToastUtils.showToast(context, "直播已结束")
                }
            } else {
                // When an alert tip is shown, nothing else runs, including the purchase check.
                if (ToastLiveUtils.showAlertTips(context as Activity?, course)) {
                    return@setOnClickListener
                }
                val iOnFullScreenListener: IOnFullScreenListener = object : IOnFullScreenListener {
                    override fun onFullScreen() {
                        changeQuanPingAfter()
                    }

                    override fun onNoneFullScreen() {
                        changeBackQuanPingAfter()
                    }
                }
                // The checks run in a fixed order. The book-gift course skips the purchase test.
                // An unbought course posts "ChangeTrialState" and opens the buy dialog. A course
                // with no chapters only shows a toast. Only a bought course with chapters reaches
                // the video/audio switch or fullscreen.
                if (Checks.isBclxSo(course?.isobs)) {//送书活动不需要判断是否购买
                    changeQuanPing(context, videoId, iOnFullScreenListener)
                } else if (!Checks.isBuy(course)) {
                    EventBus.getDefault().post("ChangeTrialState")
                    TipsTools.buyLive(
                        context as AppCompatActivity,
                        course,
                        course?.audioexpires,
                        object : TipsTools.onDissmissListener2 {
                            override fun onDissmiss() {}
                        })
                } else if (course!!.getChapterList().size == 0) {
                    showToast(context!!, "暂无回放")
                } else if (course!!.getChapterList().size > 0 && TextUtils.equals(
                        change_btn.text.toString(), "播放视频"
                    )
                ) {
                    switchVideoAudio()
                } else if (TextUtils.equals(change_btn.text.toString(), "重新播放")) {
                    showToast(context!!, "暂无回放")
                } else {
                    changeQuanPing(context, videoId, iOnFullScreenListener)
                }
            }
        }

        // This mirrors the fullscreen button's checks, but its last step starts or pauses playback
        // instead of entering fullscreen.
        startButton.setOnClickListener { // 开始播放，回放，暂停
            if (state == Jzvd.STATE_AUTO_COMPLETE) {
                if (TextUtils.equals(change_btn.text.toString(), "播放视频")) {
                    switchVideoAudio()
                }
                if (!TextUtils.equals(change_btn.text.toString(), "重新播放")) {
                    replayClick()
                } else if (!TextUtils.equals(change_btn.text.toString(), tempReplay)) {
                    ToastUtils.showToast(context, "直播已结束")
                }
            } else {
                if (ToastLiveUtils.showAlertTips(context as Activity?, course)) {
                    return@setOnClickListener
                }
                if (Checks.isBclxSo(course?.isobs)) {//送书活动不需要判断是否购买
                    startButtonLogic()
                } else if (!Checks.isBuy(course)) {
                    EventBus.getDefault().post("ChangeTrialState")
                    TipsTools.buyLive(
                        context as AppCompatActivity,
                        course, course?.audioexpires,
                        object : TipsTools.onDissmissListener2 {
                            override fun onDissmiss() {}
                        })
                } else if (course!!.getChapterList().size == 0) {
                    showToast(context, "暂无回放")
                } else if (course!!.getChapterList().size > 0 && TextUtils.equals(
                        change_btn.text.toString(), "播放视频"
                    )
                ) {
                    switchVideoAudio()
                } else if (TextUtils.equals(change_btn.text.toString(), "重新播放")) {
                    showToast(context, "暂无回放")
                } else {
                    startButtonLogic()
                }
            }
        }

        tv_speed.setOnClickListener { // 点击播放速度
            // The popup is built once and reused, so later clicks just toggle it between shown and
            // dismissed.
            if (null == speedMenu) {
                speedMenu = SpeedMenuPop(
                    context as AppCompatActivity,
                    speedIndex,
                    object : UIMenuClickListener {
                        // Menu positions are 1-based, so position 1 maps to speedOptions[0] (0.7).
                        // The index goes back to the menu as speedIndex + 1.
                        override fun onMenuItemClick(position: Int) {
                            // An out-of-range position throws at speedOptions.get before any state
                            // changes, so the index, the saved speed and the labels stay as they
                            // were.
                            try {
                                val speed: Float = speedOptions.get(position - 1)
                                speedIndex = position - 1
                                // Slot 0 of dataSource.objects carries the current speed index for
                                // the player.
                                dataSource.objects?.set(0, speedIndex)
                                AppSettings.saveAudioSpeed(speed)
                                tv_speed.text = formatSpeed(speed)
                                tv_speed_fullscreen.text =
                                    formatSpeed(speed)
                                PlaybackToolkit.switchSpeedFromIndex(speedIndex)
                                speedMenu!!.setChoiceItem(speedIndex + 1)
                            } catch (e: Exception) {
                            }
                        }

                        override fun onDismiss() {}
                    })
            }
            if (speedMenu!!.isShowing) {
                speedMenu!!.dismiss()
                return@setOnClickListener
            }
            speedMenu!!.showAsDropDown(tv_speed, 0, 0, Gravity.TOP)
        }

        //重新播放
        tv_playback_live.setOnClickListener { replayClick() }

        //自动暂停
        iv_ppt_full.setOnClickListener {
            // isAutoPlaying = true marks the PPT auto-advance as paused here. Its timers are
            // cancelled and the play icon is shown.
            if (isAutoPlaying) {
                //继续播放
                startTheAudio()
            } else {
                //暂停
                isAutoPlaying = true
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_bofang)
                cancelTimers()
            }
        }
    }

    private val tempReplay = "重新播放"

    /**
     * 格式化播放速度
     */
    fun formatSpeed(speed: Float): String {
        // For the listed options, toString gives three characters, so 1.0f prints as "1.0×" and
        // 1.5f prints as "1.5×".
        val s = speed.toString()
        return if (s.length == 7 && s.substring(5).equals("0")) {
            speed.toInt().toString() + "×"
        } else s + "×"
    }

    var speedOptions: List<Float> =
        listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    /**
     * The default index 1 points at 1.0× in speedOptions.
     */
    var speedIndex = 1

    /**
     * 是否显示音频状态
     */
    var tempIsAudio = true

    /**
     * 重新播放
     */
    private fun replayClick() {
        // Without a saved history entry, replay does nothing.
        val entityHistory = MDBracelet.getVideoActivityBack() ?: return
        val jzDataSourceTemp = VideoData()
        val position = 0
        // A playtype of 0 replays the video URL. Any other value replays the audio URL.
        if (entityHistory.playtype == 0) {
            jzDataSource = VideoData(entityHistory.mediaurl, "")
            playType = "video"
        } else {
            jzDataSource = VideoData(entityHistory.audiourl, "")
            playType = "audio"
            seekToInAdvance = position.toLong() //0
        }
        // mediaType is reset to "video" so change_btn can appear again even if the last history
        // entry was audio.
        mediaType = "video"
        tempIsAudio = TextUtils.equals("audio", playType)
        // Replay always starts from position 0.
        prepareDataSource(jzDataSource, position.toLong())
        if (tempIsAudio) {
            //显示切换图文
            setChangeVideoImage()
            change_btn.text = "播放视频"
        } else {
            setChangeAudioImage()
            change_btn.text = "播放音频"
        }
        // The URLs are stored so that a later switchVideoAudio can change source without reading
        // the history again.
        currentUrl = entityHistory.mediaurl
        audioUrl = entityHistory.audiourl
    }

    var progressTimer: Timer? = null
    var progressTask: ProgressTask? = null

    /**
     * 启动计时器
     */
    fun startProgressTimer() {
        cancelProgressTimer()
    }
    /**
     * 取消计时器
     */
    fun cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer!!.cancel()
        }
    }

    /**
     * Both the Timer and its task are cancelled, so a task already scheduled will not fire again.
     */
    fun cancelTimers() {
        if (progressTimer != null) {
            progressTimer?.cancel()
        }
        if (progressTask != null) {
            progressTask?.cancel()
        }
    }

    /**
     * The labels name the mode the user can switch to, not the one that is playing. In audio mode
     * they read "视频" and "播放视频".
     */
    fun updateAudioBackground() {
        changeSubRecyclerViewStatus()
        if (TextUtils.equals(playType, "audio")) {
            switchAudioSubTextView!!.text = "视频"
            change_btn.text = "播放视频"
        } else {
            switchAudioSubTextView!!.text = "语音"
            change_btn.text = "播放音频"
        }
    }

    fun changeSubRecyclerViewStatus() {
        if (recyclerLayout.visibility == View.VISIBLE) {
            recyclerLayout.visibility = View.GONE
        }
    }

    /**
     * 切换视频和音频
     */
    fun switchVideoAudio() {
        // 记录当前播放进度
        seekToInAdvance = currentPosition
        // 根据当前播放类型进行切换
        if (TextUtils.equals("video", playType)) { // 从视频切换到音频
            playType = "audio"
            video_audio_bg_layout.visibility = View.VISIBLE
            // 隐藏视频切换按钮和线条
            tv_switch_stream.visibility = View.GONE
            findViewById<View>(R.id.switch_line).visibility = View.GONE
            // 设置音频数据源
            prepareDataSource(VideoData(audioUrl, ""), seekToInAdvance)
            if (mContext is LiveCourseActivity) {
                //显示切换图文
                (mContext as LiveCourseActivity).setChangeVideoImage()
            }
            tv_switch_audio.text = "视频"
            change_btn.text = "播放视频"
            // 更新PPT显示
            if (screen == 0) {
                // 小屏模式下移除PPT显示
                rl_normalscreen.removeAllViews()
                rl_normalscreen.visibility = View.GONE
            } else if (pptImages != null && pptImages!!.size != 0) {
                // 有PPT则显示PPT
                if (Jzvd.fullscreenOrientation == 0) {
                    if (autoShowPpt) {
                        //全屏状态PPT切换视频状态
                        rl_ppt_fullscreen.visibility = View.GONE
                        // 填充新的Surface
                        rl_fullscreen.visibility = View.VISIBLE
                        setTextureView(surface_container)
                        if (pptImages != null && pptImages!!.size > 0) {
                            val view = ImageView(mContext)
                            view.scaleType = ImageView.ScaleType.CENTER_CROP
                            // The thumbnail is 170×94 dp, the same size refreshPptImage loads for
                            // fullscreen PPT.
                            view.layoutParams = FrameLayout.LayoutParams(DensityUtil.dp2px(mContext, 170f), DensityUtil.dp2px(mContext, 94f))
                            ImageLoader.loadImage(
                                pptImages?.get(pageIndex), R.drawable.newbanner_default, DensityUtil.dp2px(mContext, 170f), DensityUtil.dp2px(
                                    mContext, 94f
                                ), view
                            )
                            rl_fullscreen.addView(view)
                        }
                    } else {
                        setTextureView(surface_container)
                        // 隐藏全屏的PPT和Surface
                        rl_ppt_fullscreen.visibility = View.GONE
                        rl_fullscreen.visibility = View.GONE
                    }
                }
            } else {
                rl_fullscreen.visibility = View.GONE
            }
        } else { // 从音频切换到视频
            //设置按钮状态
            playType = "video"
            video_audio_bg_layout.visibility = View.GONE
            // The stream switch only shows when definition is "2". Otherwise it stays hidden, as
            // it was set when switching to audio.
            if (TextUtils.equals("2", course?.definition)) {//如果支持标清高清，则显示
                tv_switch_stream.visibility = View.VISIBLE
                findViewById<View>(R.id.switch_line).visibility = View.VISIBLE
            }
            // 设置视频数据源
            prepareDataSource(VideoData(currentUrl, ""), seekToInAdvance)
            tv_switch_audio.text = "语音"

            if (mContext is LiveCourseActivity) {
                //显示切换图文
                (mContext as LiveCourseActivity).setChangeAudioImage()
            }
            // 更新PPT显示
            if (screen == 0) {
                if (pptImages != null && pptImages!!.size > 0) {
                    // 小屏播放设置PPT
                    rl_normalscreen.visibility = View.VISIBLE
                    // fullscreenReset decides which container takes the video and which takes the
                    // PPT cover. The two are swapped between its branches.
                    if (fullscreenReset) {
                        // The PPT height is 0.61 of the screen width. For example, a width of 1080
                        // px gives 658 px.
                        showCoverImage(surface_container,DensityUtil.getScreenWidth(mContext),(DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),pptImages?.get(pageIndex))
                        setTextureView(rl_normalscreen)
                    }else{
                        showCoverImage(rl_normalscreen,DensityUtil.getScreenWidth(mContext),(DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),pptImages?.get(pageIndex))
                        setTextureView(surface_container)
                    }
                } else {
                    rl_normalscreen.visibility = View.GONE
                }
            } else if (pptImages != null && pptImages!!.size != 0) {// 有PPT则显示PPT
                rl_fullscreen.visibility = View.GONE
                if (Jzvd.fullscreenOrientation == 0) { // 全屏显示PPT
                    rl_ppt_fullscreen.visibility = View.VISIBLE
                    rl_fullscreen.visibility = View.VISIBLE
                    setTextureView(rl_fullscreen)
                }
            } else {// 没有PPT则清理surface
                rl_fullscreen.visibility = View.GONE
            }
        }
        // 更新界面状态
        updateAudioBackground()
    }

    var currentUrl: String? = ""
    /**
     * Playback is first set up with the audio URL. The video URL is kept for a later switch.
     */
    fun setUpUrl(currentUrl: String?, audioUrl: String?, arrayList: ArrayList<String>?) {
        this.currentUrl = currentUrl
        this.audioUrl = audioUrl
        setUp(audioUrl, null, Jzvd.SCREEN_NORMAL, arrayList)
    }

    override fun setUp(
        url: String?,
        title: String?,
        screen: Int,
        arrayList: ArrayList<String>?
    ) {
        super.setUp(url, title, screen, arrayList)
    }

    //全屏播放
    var fullscreenReset = true
    /**
     * On entering fullscreen from audio, the source changes to video at the saved position.
     */
    fun changeQuanPingAfter() {
        if (TextUtils.equals("audio", playType)) {
            // 设置视频数据源
            prepareDataSource(VideoData(currentUrl, ""), seekToInAdvance)
            tv_switch_audio.text = "语音"
            iv_ppt_full.setImageResource(R.mipmap.quxiaoquanping)

            if (context is LiveCourseActivity) {
                //显示切换图文
                (context as LiveCourseActivity).setChangeAudioImage()
            }
        }
    }

    // 只刷新ppt图片
    fun refreshPptImage(pageIndex: Int) {
        // An index at or past the end of filterPptImages is ignored, and pageIndex stays as it
        // was.
        if (pageIndex >= filterPptImages?.size!!) return
        this.pageIndex = pageIndex
        val imageUrl = filterPptImages!![pageIndex]
        // In video mode, the small PPT overlay is hidden first. It is shown again below only if
        // rl_ppt is visible.
        if (TextUtils.equals(mediaType, "video")) rl_normalscreen.visibility = View.GONE
        if (videoPlayRotateScreen) { // 全屏显示PPT
            if (rl_ppt_fullscreen.visibility == View.VISIBLE) {
                val w = DensityUtil.dp2px(context, 170f)
                val h = DensityUtil.dp2px(context, 94f)
                ImageLoader.loadImage(
                    imageUrl,
                    R.drawable.newbanner_default,
                    w,
                    h,
                    rl_fullscreen
                )
            }
        } else { // 非全屏显示PPT
            if (rl_ppt.visibility == View.VISIBLE) {
                //显示视频或者显示pt
                if (TextUtils.equals(mediaType, "video")) {
                    rl_normalscreen.visibility = View.VISIBLE
                }
                setTextureView(rl_normalscreen)
                val w = DensityUtil.getScreenWidth(context)
                val h =
                    (DensityUtil.getScreenWidth(context) * 0.61).toInt()
                showCoverImage(surface_container, w, h, imageUrl)
            }
        }
        // 是否在全屏状态下
        if (videoPlayRotateScreen) {
            // The auto-play control is disabled while audio plays in fullscreen.
            if (TextUtils.equals(playType, "audio")) {
                iv_ppt_full.isEnabled = false
            } else {
                iv_ppt_full.isEnabled = true
            }
            if (ll_portrait.visibility == View.GONE) {
                ll_portrait.visibility = View.VISIBLE
                // With the portrait bar shown, the background becomes semi-transparent black
                // (alpha 0xcc). It is opaque black otherwise.
                setBackgroundColor(Color.parseColor("#cc000000"))
            }
            if (isAutoPlaying) { //自动播放
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_zanting)
            } else {
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_bofang)
            }
        } else {
            ll_portrait.visibility = View.GONE
            setBackgroundColor(Color.parseColor("#ff000000"))
        }
    }

    // 是否以PPT为主显示
    var autoShowPpt = false

    // 全屏状态下,是否自动控制ppt显示视频,true 以ppt为主,显示视频,false 显示视频
    fun changeBackQuanPingAfter() {
        // 以ppt为主,显示视频
        if (autoShowPpt) {
            rl_fullscreen.removeAllViews()
            rl_fullscreen.visibility = View.GONE
            rl_ppt_fullscreen.visibility = View.VISIBLE
            setTextureView(rl_normalscreen)
            if (isAutoPlaying) { //正在播放
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_zanting)
            } else {
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_bofang) //显示播放状态
            }
        } else { //显示视频
            setTextureView(surface_container)
            recoverPPT()
        }
        if (context is LiveCourseActivity) {
            (context as LiveCourseActivity).setChangeWindowMode(false)
        }
        autoShowPpt = false
    }

    // 恢复PPT
    fun recoverPPT() {
        // Nothing is rebuilt when there are no filtered PPT images. The iv_ppt listener is still
        // set below.
        if (filterPptImages != null && filterPptImages!!.size > 0) {
            rl_fullscreen.visibility = View.GONE
            rl_ppt_fullscreen.visibility = View.GONE
            iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_fangda)
            rl_ppt.rotation = 0f
            rl_ppt.layoutParams = LinearLayout.LayoutParams(
                DensityUtil.getScreenWidth(context),
                DensityUtil.dp2px(context, 200f)
            )
            // controlState doubles as the child index here. ACTION_UP is 1 and ACTION_DOWN is 0.
            rl_ppt_parent.addView(rl_ppt, controlState)
            rl_ppt_content.layoutParams = LayoutParams(
                DensityUtil.getScreenWidth(context),
                DensityUtil.dp2px(context, 200f)
            )
            val p3 = rl_ppt_nor.layoutParams as LayoutParams
            p3.width =
                DensityUtil.getScreenWidth(context)
            // The outer PPT frame is 5 dp taller than its 200 dp content.
            p3.height = DensityUtil.dp2px(context, 200f) + DensityUtil.dp2px(
                context, 5f
            )
            if (TextUtils.equals("2", course?.livetype)) {
                if (pptImages != null && pptImages!!.size > 0) {
                    rl_normalscreen.visibility = View.VISIBLE
                    if (isAutoPlaying) { //正在播放
                        setTextureView(rl_normalscreen)
                        showCoverImage(surface_container,DensityUtil.getScreenWidth(context),(DensityUtil.getScreenWidth(context) * 0.61).toInt(),pptImages?.get(pageIndex))
                    }else{
                        showCoverImage(rl_normalscreen,DensityUtil.getScreenWidth(context),(DensityUtil.getScreenWidth(context) * 0.61).toInt(),pptImages?.get(pageIndex))
                        setTextureView(surface_container)
                    }

                    val p2 = rl_normalscreen.layoutParams as LayoutParams
                    p2.width = DensityUtil.getScreenWidth(context)
                    p2.height = (DensityUtil.getScreenWidth(context) * 0.61).toInt()
                    p2.bottomMargin = 0
                    // This call runs after either branch above, so the video ends up in
                    // surface_container.
                    setTextureView(surface_container)
                } else {
                    rl_normalscreen.visibility = View.GONE
                }
            }
        }
        // The listener is set again on each recoverPPT call, replacing the previous one.
        iv_ppt.setOnClickListener(View.OnClickListener {
            // isUpdateUI blocks a second click from running while the view tree is being
            // rearranged.
            if (isUpdateUI) return@OnClickListener
            isUpdateUI = true
            // ACTION_DOWN marks the PPT as docked. A click rotates it 270° into rl_fullscreen and
            // flips the state to ACTION_UP. The other branch reverses this.
            if (controlState == MotionEvent.ACTION_DOWN) {
                iv_ppt.setImageResource(R.mipmap.suoxiao)
                rl_ppt.rotation = 270f
                iv_ppt_update.setImageResource(R.mipmap.courselive_ppt_fangda)
                // rl_ppt must be detached from rl_ppt_parent before it can be added to
                // rl_fullscreen, because a view can have only one parent.
                rl_ppt_parent.removeView(rl_ppt)
                rl_ppt_fullscreen.visibility = View.VISIBLE
                val lp2: LayoutParams = rl_ppt.layoutParams as LayoutParams
                lp2.width = LayoutParams.MATCH_PARENT
                lp2.height = LayoutParams.MATCH_PARENT
                rl_fullscreen.addView(rl_ppt, lp2)
                val lp = rl_ppt_content.layoutParams as LayoutParams
                lp.width = DensityUtil.getScreenWidth(context)
                // In rotated fullscreen, the content is square, with its height set to the screen
                // width.
                lp.height = DensityUtil.getScreenWidth(context)
                val p3 = rl_ppt_nor.layoutParams as LayoutParams
                p3.width = DensityUtil.getScreenWidth(context)
                p3.height = DensityUtil.getScreenWidth(context) +
                        DensityUtil.dp2px(context, 5f)


                // 显示视频播放数据
                if (TextUtils.equals("2", course?.livetype)) { //不是音频
                    rl_normalscreen.visibility = View.GONE
                    cancelProgressTimer()
                    setTextureView(rl_fullscreen)
                }
                controlState = MotionEvent.ACTION_UP
            } else {
                iv_ppt.setImageResource(R.mipmap.quanping)
                rl_ppt.rotation = 0f
                iv_ppt_update.setImageResource(R.mipmap.suoxiao)
                rl_fullscreen.removeView(rl_ppt)
                rl_ppt_fullscreen.visibility = View.GONE
                rl_ppt.layoutParams = LinearLayout.LayoutParams(
                    DensityUtil.getScreenWidth(context),
                    DensityUtil.dp2px(context, 200f)
                )
                rl_ppt_parent.addView(rl_ppt, controlState)

                rl_ppt_content.layoutParams = LayoutParams(
                    DensityUtil.getScreenWidth(context),
                    DensityUtil.dp2px(context, 200f)
                )
                val p3 = rl_ppt_nor.layoutParams as LayoutParams
                p3.width =
                    DensityUtil.getScreenWidth(context)
                p3.height = DensityUtil.dp2px(context, 200f) + DensityUtil.dp2px(
                    context, 5f
                )

                // 显示视频播放数据
                if (TextUtils.equals("2", course?.livetype)) { //不是音频
                    rl_normalscreen.visibility = View.VISIBLE
                    setTextureView(rl_normalscreen)
                }
                controlState = MotionEvent.ACTION_DOWN
            }
            isUpdateUI = false
        })
    }

    /**
     * This holds MotionEvent.ACTION_DOWN or ACTION_UP as a two-state flag for the PPT layout. It
     * is also used as a child index.
     */
    var controlState = MotionEvent.ACTION_UP
    var isUpdateUI = false
    var audioUrl: String? = ""

    /**
     * 设置播放类型和切换按钮状态
     */
    fun setPlayType(mediaType: String?) {
        this.mediaType = mediaType
        change_btn.visibility = if (TextUtils.equals("audio", mediaType)) {
            playType = "audio"
            //设置播放器直接加载的是纯音频
            View.GONE
        } else {
            playType = "video"
            View.VISIBLE
        }
    }

    //视频的播放类型
    var playType: String? = "video"

    //播放模式
    var mediaType: String? = "video"

    override fun onStateNormal() {
        cancelProgressTimer()
        cancelProgressTimer()
        // Clearing the surface texture drops the last frame when the player returns to normal
        // state.
        if (textureView != null) textureView!!.setSurfaceTexture(null)
    }

    override fun setScreenNormal() {
        super.setScreenNormal()

        //关闭倍速弹窗
        if (speedMenu != null) {
            if (speedMenu!!.isShowing) {
                speedMenu!!.dismiss()
            }
        }
        setBackgroundColor(Color.parseColor("#ff000000"))
        findViewById<View>(R.id.layout_top).visibility = View.GONE
        (findViewById<View>(R.id.replay_title) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.livecourse_evaluate) as View).visibility = View.GONE
        tv_shopping_bag.visibility = View.GONE
        tv_shopping_bag_full.visibility = View.GONE

        //重新播放
        (findViewById<View>(R.id.replay_text) as TextView).text = "重新播放"
        val top = ContextCompat.getDrawable(mContext!!, R.mipmap.bofang_center)
        top?.setBounds(0, 0, top.minimumWidth, top.minimumHeight)
        (findViewById<TextView>(R.id.replay_text)).setCompoundDrawables(top, null, null, null)
        val headImage: CircleImageView = findViewById(R.id.headimage)
        val params = headImage.layoutParams as RelativeLayout.LayoutParams
        params.width = DensityUtil.dp2px(mContext, 60f)
        params.height = DensityUtil.dp2px(mContext, 60f)
        if (course != null) {
            ImageLoader.loadImage(
                course?.getAdminheadurl(),
                R.drawable.user_card_head,
                DensityUtil.dp2px(mContext, 60f),
                DensityUtil.dp2px(mContext, 60f),
                findViewById(R.id.headimage)
            )
        }
        setLoadingSize(mContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_normal)!!.toInt())
        (findViewById<View>(R.id.fullscreen) as ImageView).setImageResource(R.mipmap.quanping)
        findViewById<View>(R.id.layout_bottom_fullscreen).visibility = View.GONE
        findViewById<View>(R.id.layout_bottom).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_portrait).visibility = View.GONE
        if (mContext is LiveCourseActivity) {
            (mContext as LiveCourseActivity).setTopViewDismiss(View.VISIBLE)
        }
        if (state == 5) {
            (findViewById<View>(R.id.start) as ImageView).setImageResource(R.mipmap.zanting_bottom)
            (findViewById<View>(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.zanting_bottom)
        } else {
            (findViewById<View>(R.id.start) as ImageView).setImageResource(R.mipmap.bofang_bottom)
            (findViewById<View>(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.bofang_bottom)
        }
        //默认播放速度
        val audioSpeed: Float = AppSettings.getAudioSpeed()
        // indexOf returns -1 when the saved speed is not in speedOptions.
        speedIndex = speedOptions.indexOf(audioSpeed)
        //默认播放速度
        if (dataSource.objects == null) {
            // This creates a one-element array. Slot 0 is overwritten with the speed index on the
            // next line.
            dataSource.objects = arrayOf<Any?>(2)
        }
        dataSource.objects[0] = speedIndex
        tv_speed.text = formatSpeed(audioSpeed)
        tv_speed_fullscreen.text = formatSpeed(audioSpeed)
        tv_playback_live.setText("重新播放")
        if (state == 7) {
            findViewById<View>(R.id.layout_center).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_center_bg).visibility = View.GONE
            findViewById<View>(R.id.layout_bottom).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout_center).visibility = View.GONE
            findViewById<View>(R.id.layout_bottom).visibility = View.VISIBLE
        }

        //隐藏播放按钮
        if ("audio" == mediaType) {
            //audio 是纯音频没有按钮
            change_btn.visibility = View.GONE
        }
        // change_btn is reset to "播放视频" whatever the current playType is.
        change_btn.text = "播放视频"
        //隐藏ppt子列表
        if (recyclerLayout.visibility == View.VISIBLE) {
            recyclerLayout.visibility = View.GONE
        }

        //隐藏全屏ppt
        if (rl_ppt_fullscreen.visibility == View.VISIBLE) {
            rl_ppt_fullscreen.visibility = View.GONE
            if ("1" == course?.livetype) {
                rl_fullscreen.visibility = View.GONE
                setTextureView(surface_container)
            }
        }

        rl_fullscreen.removeAllViews()
        rl_fullscreen.visibility = View.GONE

        if (rl_ppt.visibility == View.VISIBLE) {
            rl_ppt.visibility = View.GONE
        }

        //全屏之后的播放器控制 ppt直接恢复到全屏前的状态
        if (isAutoPlaying) {
            isAutoPlaying = false
            layout_ppt_fullscreen.visibility = View.GONE
            layout_ppt_fullscreen.removeAllViews()
            rl_ppt.rotation = 0f
            rl_ppt.layoutParams = LinearLayout.LayoutParams(
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.dp2px(mContext, 200f)
            )
            pptParent?.addView(rl_ppt, quanpingPreIndext)
            //显示ppt
            iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_fangda) //全屏播放

            //ppt全屏之前恢复原始大小
            val lp = rl_ppt_content.layoutParams as RelativeLayout.LayoutParams
            lp.width = DensityUtil.getScreenWidth(mContext)
            lp.height = DensityUtil.dp2px(
                mContext,
                200f
            )
            val p3 = rl_ppt_nor.layoutParams as RelativeLayout.LayoutParams
            p3.width =
                DensityUtil.getScreenWidth(mContext)
            p3.height = DensityUtil.dp2px(
                mContext,
                200f
            ) + DensityUtil.dp2px(mContext, 5f)
        }

        //普通视频播放逻辑 小屏播放不显示
        rl_normalscreen.removeAllViews()
        // States 8 and 7 end here, after the overlay is cleared, and before any PPT layout.
        if (state == 8
            || state == 7
        ) {
            return
        }
        //全屏播放背景更新
        val params2 = rl_normalscreen.layoutParams as FrameLayout.LayoutParams
        //视频播放过程不同字段控制

        if ("2" == course?.getLivetype()) {
            if (pptImages != null && pptImages!!.size > 0) {
                if (autoShowPpt) {
                    // 有PPT则显示PPT
                    rl_normalscreen.visibility = View.VISIBLE
                    //小屏播放PPT
                    params2.width = DensityUtil.getScreenWidth(mContext)
                    params2.height = (DensityUtil.getScreenWidth(mContext) * 0.61).toInt()
                    params2.bottomMargin = 0
                    showCoverImage(
                        rl_normalscreen,
                        DensityUtil.getScreenWidth(mContext),
                        (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),
                        pptImages?.get(pageIndex)
                    )
                } else { //显示视频
                    rl_normalscreen.visibility = View.GONE
                }
            } else {
                rl_normalscreen.visibility = View.GONE
            }
            return
        }

        // For other types, the PPT is a 110×70 dp inset with a 45 dp bottom margin. The video
        // texture moves into it, and the PPT cover is drawn in the main area.
        if ("audio" != playType && (pptImages != null && pptImages!!.size != 0)) {
            if (pptImages != null && pptImages!!.size > 0) {
                if (autoShowPpt) {
                    // 有PPT则显示PPT
                    rl_normalscreen.visibility = View.VISIBLE
                    setTextureView(rl_normalscreen)

                    //小屏播放PPT
                    params2.width = DensityUtil.dp2px(mContext, 110f)
                    params2.height = DensityUtil.dp2px(mContext, 70f)
                    params2.bottomMargin = DensityUtil.dp2px(
                        mContext,
                        45f
                    )
                    showCoverImage(
                        surface_container,
                        DensityUtil.getScreenWidth(mContext),
                        (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),
                        pptImages?.get(pageIndex)
                    )
                } else { //显示视频
                    rl_normalscreen.visibility = View.GONE
                    setTextureView(surface_container)
                }
            } else {
                rl_normalscreen.visibility = View.GONE
            }
        } else {
            rl_normalscreen.visibility = View.GONE
        }
    }
}
