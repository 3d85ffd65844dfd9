/*
 * Shows one knowledge question and its answer, fetched from the server by id, and plays the answer
 * as voice, video, text or a paged slide deck with one audio clip per slide. onCreate takes the id
 * and type from a view intent's query or from extras and sends users without a user id to a login
 * transition. It then registers with EventBus, wires the controls and calls request, whose
 * successful reply stores the question and hands it to bindQuestion, which picks the layout by
 * answertype. Audio runs through the shared AudioKnowControl singleton under the key "knowledge:"
 * plus the question id, and its callbacks redraw a seek bar whose thumb is an "elapsed / total"
 * label. pageIndex, audioUrl and audioTime are shared state that slide navigation, tab events and
 * playAudioList must keep in step, while the saved position, duration and slide index live in
 * PreferenceUtils under that same key.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.app.SharedElementCallback
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgeImageAdapter
import com.dalronia.carrytreasure.adapter.zhibo.PPTImageAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeInfo
import com.dalronia.carrytreasure.bean.version5.knowledge.QuestionBean
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.service.audiocontrol.knowledge.AudioKnowControl
import com.dalronia.carrytreasure.view.MyKnowledgeJzvd
import com.dalronia.carrytreasure.view.courselive.jzvd.knowledge.JzvdKnow
import com.dalronia.saleshelper.R
import com.tencent.smtt.sdk.WebChromeClient
import kotlinx.android.synthetic.main.activity_knowledge_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.BluetoothPermissionHelper
import unnamed.ClickUtils
import unnamed.DelayedInitHelper
import unnamed.DisplayUtils
import unnamed.GsonUtils
import unnamed.HttpCallback
import unnamed.HttpUtils
import com.dalronia.carrytreasure.activity.version5.knowledge.ImageLoadListener
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.LabelDrawable
import unnamed.LogUtils
import unnamed.OnBounceDistanceChangeListener
import unnamed.PlayerEventListener
import unnamed.ActivityCacheHelper as PageExitHelper
import unnamed.PayResultEvent
import unnamed.PptTabEvent
import unnamed.PreferenceUtils
import unnamed.RecyclerViewUtils
import unnamed.ShareDialog
import unnamed.SharedElementEvent
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * One object acts as click listener for every control, receives the AudioKnowControl callbacks
 * (each filtered by this page's "knowledge:" key), gets the bounce-distance events of rblayout and
 * handles slide tab taps through onItemClick.
 */
class QuestionDetailActivity : BaseActivity(), OnBounceDistanceChangeListener, View.OnClickListener,
    AudioKnowControl.Listener, PlayerEventListener {

    /**
     * Read from the "questionId" query parameter or the "questionid" extra, so it may be null or
     * empty; it is interpolated into every "knowledge:" preference and playback key, where null
     * becomes the text "knowledge:null".
     */
    private var questionId:String? = ""
    /**
     * Mirrors the server's iscollection flag and decides whether a tap on collect_layout adds or
     * removes the favourite; it only changes after a reply with status "0".
     */
    private var isCollected:Boolean = false
    private var answerType:String? = ""
    /**
     * "1" shows the collect button and "2" shows the asker header in bindQuestion; it is also sent
     * as "type" in request. The default is overwritten by the intent reads in onCreate, even with
     * null.
     */
    private var questionType:String? = "1"
    /**
     * "Y" from the reply lets bindQuestion show the answer time and hide the trial label and the
     * pay bar.
     */
    private var ifKnowledgeVip:String? = ""

    // 音频相关
    private var audioUrl: String? = ""      // 当前音频地址
    /**
     * Total length in seconds as text, formatted by StringUtils.formatSecondsColon for the right
     * half of the thumb label; each slide has its own audiotime, so every change of pageIndex must
     * also refresh this field.
     */
    private var audioTime: String = "0"    // 当前音频时长（字符串格式）
    /**
     * -1 for a voice answer (set in playAudioList), otherwise the selected slide; passed to
     * startPlaying and shown one-based in the number label, e.g. index 2 of 5 shows "3/5".
     */
    private var pageIndex: Int = 0         // 当前PPT页码

    // 全局音频控制单例
    private var audioControl: AudioKnowControl? = null
    /**
     * Builder reused for every thumb redraw: a gray rounded label with 17 dp text and 60 dp width,
     * so the seek bar thumb itself shows the times.
     */
    private var thumbStyle: LabelDrawable.Builder? = null

    /**
     * Set only after a successful request, so it is null until then and the click handlers reach
     * it through ?. calls.
     */
    private var question: QuestionBean? = null
    /**
     * Page-level share dialog filled from the reply's share fields; the video player's share menu
     * builds its own landscape dialog in onShareMenuClick.
     */
    private var shareHelper: ShareDialog? = null
    /**
     * 加载动画
     */
    private var loadingAnimation: Animation? = null

    // 播放倍速图标与取值
    var beisulist: List<Int> = listOf(
        R.mipmap.zhibo_speed0,
        R.mipmap.zhibo_speed1,
        R.mipmap.zhibo_speed2,
        R.mipmap.zhibo_speed3,
        R.mipmap.zhibo_speed4
    )
    /**
     * Parallel to beisulist: index i of both lists describes the same speed, and currSpeed is that
     * index. For example, a stored speed of 1.2f gives index 2 and the icon zhibo_speed2.
     */
    var speedlist: List<Float> = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    var currSpeed: Int = 0
    /**
     * Copy of the question's knowledgePPTList filled in bindQuestion; navigation, tab events and
     * updateArrows index into it with pageIndex.
     */
    private var pptList: MutableList<CoursePPTInfo>? = mutableListOf()
    private var pptAdapter: CourseDetailPPTAdapter? = null
    /**
     * Slide image urls in slide order, appended by initPptPager and passed to the full-screen
     * image preview.
     */
    private var pictureUrls: MutableList<String>? = mutableListOf()
    private var sizeValue: Int? = 0
    private var itemWidth: Int? = 0
    /**
     * Layout manager delivered by SharedElementEvent; the exit shared-element callback looks up
     * the grid cell at the returned index through it.
     */
    private var sharedLayoutManager: RecyclerView.LayoutManager? = null

    // 摇一摇监听器
    private var sensorListener: JzvdKnow.SensorListener? = null
    /**
     * The accelerometer listener is registered in onResume and unregistered in onPause, so it only
     * receives events while the page is in front.
     */
    private var sensorManager: SensorManager? = null
    /**
     * Extras handed back by the activity being returned from; onMapSharedElements reads "index"
     * once and then sets this to null.
     */
    private var sharedBundle: Bundle? = null
    /**
     * Keeps a copy of the returned extras, or an empty bundle when there are none, so that the
     * exit callback can map the right shared element during the return transition.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        sharedBundle = data?.extras?.let { Bundle(it) } ?: Bundle()
    }
    /**
     * Order matters here: the intent is parsed before the login check so the ids can be forwarded,
     * and all controls are wired before request so the reply can bind straight into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledge_detail)
        title_tv.text = "问题详情"
        //领取入口
        if(this.intent != null){
            // For an external view intent, a query such as questionId=12&type=2 gives questionId
            // "12" and questionType "2"; in-app launches use the lower-case extras "questionid"
            // and "questiontype" instead.
            if(Intent.ACTION_VIEW == this.intent.action){//外部启动
                if(!StringUtils.isEmpty(this.intent.dataString)) {
                    val uri: Uri? = Uri.parse(this.intent?.dataString)
                    if (uri != null) {
                        questionId = uri.getQueryParameter("questionId")
                        questionType = uri.getQueryParameter("type")
                    }
                }
            }else{
                questionId = this.intent?.getStringExtra("questionid")
                questionType = this.intent?.getStringExtra("questiontype")
            }
        }
        // Without a user id, the id and type travel in a LoginData with toNext "knowledgedetail"
        // to TransitionActivity, and this page finishes before registering for events or sending
        // any request.
        if(StringUtils.isEmpty(getUserid())){
            val loginData = LoginData()
            loginData.toNext = "knowledgedetail"
            loginData.questionid = questionId
            loginData.questiontype = questionType
            startActivity<TransitionActivity>(
                "loginData" to loginData
            )
            finish()
            return
        }
        // Registration delivers PptTabEvent, PayResultEvent and SharedElementEvent on the main
        // thread; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // Pauses the app's PlayService when its current item is playing, so it does not sound
        // together with this page's audio; onResume repeats the check.
        if (PlayService.isPlaying(PreferenceUtils.getCurrentPlayId())) {
            PlayService.pause()
        }
        // 延迟初始化其他组件
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs 500 ms after onCreate on the main looper, after the first layout work has been
            // queued.
            delayedInit()
        }, 500)
        // 初始化全局音频控制单例与样式
        audioControl = AudioKnowControl.getInstance()
        // 监听全局控制事件（走AudioKnowControl回调，统一UI刷新）
        audioControl?.setListener(this)
        // The thumb starts as "00:00 / 00:00" until a question is bound and playback callbacks
        // arrive.
        thumbStyle = LabelDrawable.builder().configure().textSize(DisplayUtils.dp2px(this, 17f))
            .width(DisplayUtils.dp2px(this, 60f)).typeface(Typeface.DEFAULT).done()
        val thumbDrawable = thumbStyle?.roundRect("00:00 / 00:00", Color.parseColor("#828282"), 50)
        seekbar?.thumb = thumbDrawable
        // 调整SeekBar适配按钮，保证右边距
        seekbar?.setPadding(DisplayUtils.dp2px(this, 30f), 0, DisplayUtils.dp2px(this, 30f), 0)
        // With the 30 dp side padding, which is half of the 60 dp label width, the label thumb
        // stays fully inside the bar at both progress 0 and max.
        seekbar?.thumbOffset = 0
        // 摇一摇监听器
        sensorListener = JzvdKnow.SensorListener()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation)
        // Every listed control routes through onClick, where a fast-click guard and a when on the
        // view id pick the action.
        btn_back.setOnClickListener(this)
        collect_layout.setOnClickListener(this)
        share_layout.setOnClickListener(this)
        landCheck.setOnClickListener(this)
        //上一张
        zhibo_up.setOnClickListener(this)
        //下一张
        zhibo_next.setOnClickListener(this)
        //倍速
        wengao.setOnClickListener(this)
        //快退15秒
        back_time.setOnClickListener(this)
        //快进15秒
        forward_time.setOnClickListener(this)
        //课程入口
        ll_knowledge_from.setOnClickListener(this)
        tv_pay.setOnClickListener(this)
        sizeValue = DisplayUtils.dp2px(this, 25f)
        itemWidth = DisplayUtils.getScreenWidth(this) / 3
        // 初始化分享辅助类
        shareHelper = ShareDialog(this, -1, this)
        // The bounce layout springs back after a 50 dp pull and reports distances to
        // onDistanceChange and onFingerUp.
        rblayout.setNeedReset(true)
        rblayout.setResetDistance(DisplayUtils.dp2px(this, 50f))
        rblayout.setOnBounceDistanceChangeListener(this)
        // 初始化播放倍速显示与设置
        run {
            // Finds the stored speed's position in speedlist and draws the matching icon above the
            // wengao text; setBounds is required because setCompoundDrawables draws nothing for a
            // drawable without bounds.
            val current = PreferenceUtils.getPlaySpeed()
            currSpeed = speedlist.indexOf(current)
            val drawable = ContextCompat.getDrawable(this, beisulist[currSpeed])!!
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            wengao.setCompoundDrawables(null, drawable, null, null)
            wengao.compoundDrawablePadding = DisplayUtils.dp2px(this, 8f)
        }
        // The adapter gets this activity as context and as listener for tab taps; its slides
        // arrive later through updateData in bindQuestion.
        pptAdapter = CourseDetailPPTAdapter(this, this)
        // Only touch start and touch stop matter; progress changes during a drag are ignored, and
        // the seek happens once, on release.
        seekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Starting a drag makes sure this question's source is active: it resumes a paused
            // source, or starts it at pageIndex, so the seek on release has something to move.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // 没有音频地址就不允许操作进度条
                if (StringUtils.isEmpty(audioUrl)) {
                    return
                }
                // 没有音频播放就开始播放
                if (!audioControl?.isPlayingTarget("knowledge:$questionId")!!) {
                    val shouldResume = audioControl?.shouldResume("knowledge:$questionId")!!
                    if (shouldResume) {
                        audioControl?.resume()
                    } else {
                        audioControl?.playSource("knowledge:$questionId", audioUrl)
                        audioControl?.startPlaying(pageIndex)
                    }
                }
            }
            // On release, the bar's progress is passed to seekTo in the same units as the max set
            // from the duration in setDurationTime.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // 没有音频地址就不允许操作进度条
                if (StringUtils.isEmpty(audioUrl)) {
                    return
                }
                audioControl?.seekTo(seekBar?.progress?.toLong()!!)
            }
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { }
        })
        //文稿WebView
        ViewUtils.initWebView(this, wb_wengao)
        // Hides the vertical scroll bar of both the web view and its extension, and uses a plain
        // WebChromeClient with SslTrustWebViewClient.
        wb_wengao.setVerticalScrollBarEnabled(false)
        wb_wengao.getX5WebViewExtension()?.setScrollBarFadingEnabled(false);
        wb_wengao.setWebChromeClient(WebChromeClient())
        wb_wengao.webViewClient = SslTrustWebViewClient(wb_wengao)
        // consumeLongClick always returns true, so a long press on the manuscript web view is
        // consumed and its default long-press handling does not run.
        wb_wengao.setOnLongClickListener(View.OnLongClickListener { v: View ->
            return@OnLongClickListener this.consumeLongClick(
                v
            )
        })
        //设置共享元素返回
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On return from the image viewer, the mapping is replaced with the share_view inside
            // the grid cell at the returned index, so the return transition lands on that cell;
            // when the cell or view is not found, the default mapping stays.
            setExitSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(
                    names: MutableList<String>?,
                    sharedElements: MutableMap<String, View>?
                ) {
                    super.onMapSharedElements(names, sharedElements)
                    // sharedBundle is cleared after one use, so only the first mapping after a
                    // reenter applies the index.
                    if (sharedBundle != null) {
                        val position = sharedBundle?.getInt("index", 0)
                        val selectedViewHolder = position?.let {
                            (sharedLayoutManager as? GridLayoutManager)?.findViewByPosition(it)
                        }
                        val shareView = selectedViewHolder?.findViewById<ImageView>(R.id.share_view)
                        if (selectedViewHolder != null && shareView != null) {
                            sharedElements?.clear()
                            names?.clear()
                            sharedElements?.put("share_view", shareView)
                        }
                        sharedBundle = null
                    }
                }
            })
        }
        // The same state that setErrorPage's retry sets before requesting again; a successful
        // reply switches it to 0.
        multiStateView.setViewState(3)
        request()
    }

    /**
     * Besides pausing PlayService, this resets JzvdKnow.ON_PLAY_PAUSE_TMP_STATE to 0 and registers
     * the accelerometer at the normal rate, which onPause undoes.
     */
    override fun onResume() {
        super.onResume()
        //如果自己的app在播放话音则直接暂停
        if (PlayService.isPlaying(PreferenceUtils.getCurrentPlayId())) {
            PlayService.pause()
        }
        JzvdKnow.ON_PLAY_PAUSE_TMP_STATE = 0
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager?.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }
    override fun finish() {
        super.finish()
        LogUtils.d("finishMethod","hhhh")
    }
    /**
     * Sets the video image display type to 0 and stops the accelerometer listener while the page
     * is not in front.
     */
    override fun onPause() {
        super.onPause()
        JzvdKnow.setVideoImageDisplayType(0)
        sensorManager?.unregisterListener(sensorListener)
    }

    /**
     * Same teardown as the back button: pause and release audio and video, notify PageExitHelper,
     * then let the system finish the page.
     */
    override fun onBackPressed() {
        stopPlayAudioAndRelease(true)
        PageExitHelper.onExit(this, "")
        super.onBackPressed()
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // 防快速重复点击
        if (ClickUtils.isFastClick()) return
        // Each branch below runs only when the fast-click guard above has let the tap through.
        when (v?.id) {
            // Releases playback before finishing; this order matches onBackPressed.
            R.id.btn_back -> {//返回
                stopPlayAudioAndRelease(true)
                PageExitHelper.onExit(this, "")
                finish()
            }
            R.id.collect_layout -> {
                if(isCollected){//已经收藏，取消收藏
                    cancelCollect()
                }else{
                    collect()
                }
            }
            R.id.share_layout -> shareHelper?.showShareDialog()
            R.id.landCheck -> {//显示大图
                // showImagePreview expects a one-based position, so the pager's current item is
                // raised by one; e.g. item 2 becomes 3, and the viewer opens at index 2 in
                // landscape without a shared element.
                val position: Int? = viewPager?.currentItem?.plus(1)
                showImagePreview(position, pictureUrls, true, null)
            }
            R.id.back_time -> {
                if (StringUtils.isEmpty(audioUrl)) {
                    ToastUtils.show("暂无可播放语音")
                    return
                }
                rewind15Seconds()
            }
            R.id.forward_time -> {
                if (StringUtils.isEmpty(audioUrl)) {
                    ToastUtils.show("暂无可播放语音")
                    return
                }
                forward15Seconds()
            }
            R.id.zhibo_up -> {
                // 语音或只有1节PPT时作为快退15秒
                if ("1" == question?.answertype || ("4" == question?.answertype && question?.knowledgePPTList?.size == 1)) {
                    if (StringUtils.isEmpty(audioUrl)) {
                        ToastUtils.show("暂无可播放语音")
                        return
                    }
                    rewind15Seconds()
                    return
                }
                // 切换到上一页并继续播放
                navigatePrev()
                // After navigatePrev moves the page, the arrows are redrawn and the new slide's
                // audio is started; at the first slide navigatePrev only shows a toast, and these
                // two calls still run for the unchanged page.
                updateArrows()
                playAudioList()
            }
            R.id.zhibo_next -> {
                // 语音或只有1节PPT时作为快进15秒
                if ("1" == question?.answertype || ("4" == question?.answertype && question?.knowledgePPTList?.size == 1)) {
                    if (StringUtils.isEmpty(audioUrl)) {
                        ToastUtils.show("暂无可播放语音")
                        return
                    }
                    forward15Seconds()
                    return
                }
                // 切换到下一页并继续播放
                navigateNext()
                // Mirror of the previous-slide branch: move forward, redraw the arrows, then start
                // the audio of the slide now at pageIndex.
                updateArrows()
                playAudioList()
            }
            R.id.wengao -> {
                // Cycles 0→1→2→3→4→0, e.g. 1.5f (index 3) goes to 2.0f (index 4) and then back to
                // 0.7f (index 0); the new speed is stored before the icon is redrawn.
                currSpeed = if (currSpeed < 4) currSpeed + 1 else 0
                val newSpeed = speedlist[currSpeed]
                PreferenceUtils.setPlaySpeed(newSpeed)
                val drawable = ContextCompat.getDrawable(this, beisulist[currSpeed])!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                wengao.setCompoundDrawables(null, drawable, null, null)
                wengao.compoundDrawablePadding = DisplayUtils.dp2px(this, 8f)
                // Playing audio takes the new speed at once; otherwise the tap also restarts
                // playback, resuming with the new speed or starting the source afresh at
                // pageIndex.
                if (audioControl?.isPlayingTarget("knowledge:$questionId")!!) {
                    audioControl?.setPlaybackSpeed(newSpeed)
                } else {
                    val shouldResume = audioControl?.shouldResume("knowledge:$questionId")!!
                    if (shouldResume) {
                        audioControl?.resume()
                        audioControl?.setPlaybackSpeed(newSpeed)
                    } else {
                        audioControl?.playSource("knowledge:$questionId", audioUrl)
                        audioControl?.startPlaying(pageIndex)
                    }
                }
            }
            R.id.ll_knowledge_from -> {//跳转到此问题所在课程详情
                // Pauses without releasing before opening the course page, passing the question's
                // courseroomid under IntentKeys.ROOM_ID.
                stopPlayAudioAndRelease(false)
                startActivity<CourseRoomDetailActivity>(
                    IntentKeys.ROOM_ID to question?.courseroomid
                )
            }
            // After a payment, a PayResultEvent of type "vip" reaches payResult, which reloads the
            // question.
            R.id.tv_pay -> {//跳转到vip界面
                startActivity<VipActivity>()
            }
            else -> {
            }
        }
    }

    /**
     * 停止音视频播放，release为true时同时释放
     */
    private fun stopPlayAudioAndRelease(release: Boolean) {
        // Pauses the current Jzvd player only when it is a MyKnowledgeJzvd, and this question's
        // audio only when it is the playing target; with release true it also releases all videos
        // and marks the audio control as closed and released.
        val current = JzvdKnow.CURRENT_JZVD
        if (current != null && current is MyKnowledgeJzvd) {
            JzvdKnow.pauseCurrent()
        }
        if (audioControl?.isPlayingTarget("knowledge:$questionId")!!) {
            audioControl?.pausePlayback()
        }
        if (release) {
            cn.jzvd.Jzvd.releaseAllVideos()
            audioControl?.setClosedAndRelease(true)
        }
    }

    /**
     * 加载音频列表
     */
    private fun playAudioList() {
        // Builds the playlist for this question, sets audioUrl and audioTime for the current page,
        // stores the list as JSON under the playback key and starts playback at pageIndex once the
        // Bluetooth check passes.
        val voiceList = mutableListOf<ZhiboMessageBean>()
        // Voice answer: a single entry built from the question's own audiourl and audiotime, with
        // pageIndex set to -1.
        if ("1" == question?.answertype) {
            pageIndex = -1
            audioUrl = question?.audiourl
            audioTime = question?.audiotime!!
            val bean = ZhiboMessageBean()
            bean.msg = audioUrl
            bean.audiotime = audioTime
            bean.msguid = "knowledge-$questionId$audioUrl"
            bean.msgtype = "audio"
            voiceList.add(bean)
        } else if ("4" == question?.answertype) {
            // Slide answer: one entry per slide, each with its own url and audiotime, while
            // audioUrl and audioTime are taken from the slide at pageIndex; requires
            // knowledgePPTList to be non-null.
            val indices = question?.knowledgePPTList?.indices!!
            for (i in indices) {
                if (i == pageIndex) {
                    audioUrl = question?.knowledgePPTList?.get(pageIndex)?.audiourl
                    audioTime = question?.knowledgePPTList?.get(pageIndex)?.audiotime!!
                }
                val beanMy = ZhiboMessageBean()
                beanMy.msg = question?.knowledgePPTList?.get(i)?.audiourl
                beanMy.audiotime = question?.knowledgePPTList?.get(i)?.audiotime!!
                beanMy.msguid = "knowledge-$questionId$audioUrl"
                beanMy.msgtype = "audio"
                voiceList.add(beanMy)
            }
        }
        // When the chosen audio has no url, for example a slide without a recording, the bar is
        // reset to 0 of 100 with a "00:00 / 00:00" label, a toast is shown, and no list is saved
        // or played.
        if (StringUtils.isEmpty(audioUrl)) {
            seekbar?.max = 100
            seekbar?.progress = 0
            val thumbDrawable = LabelDrawable.builder().configure().textSize(DisplayUtils.dp2px(this, 17f))
                .width(DisplayUtils.dp2px(this, 60f)).typeface(Typeface.DEFAULT).done()
                ?.roundRect("00:00 / 00:00", Color.parseColor("#828282"), 50)
            seekbar?.thumb = thumbDrawable
            ToastUtils.show("暂无可播放语音")
            return
        }
        // Saved under the same key that playSource receives just below.
        PreferenceUtils.saveAudioList("knowledge:$questionId", GsonUtils.toJson(voiceList))
        // Playback starts only once the Bluetooth permission helper reports granted; on denial
        // only a toast is shown.
        BluetoothPermissionHelper.request(this, object : BluetoothPermissionHelper.Callback {
            override fun onPermissionResult(granted: Boolean) {
                if (granted) {
                    audioControl?.playSource("knowledge:$questionId", audioUrl)
                    audioControl?.startPlaying(pageIndex)
                } else {
                    ToastUtils.show("请允许蓝牙权限或关闭蓝牙")
                }
            }
        })

    }

    // 快进15秒
    private fun forward15Seconds() {
        // seekRelative tells whether the audio control handled the jump; only then is the saved
        // position moved and clamped to the duration. For example, saved 50 000 ms with a 60 000
        // ms duration gives 65 000, which is stored as 60 000; the source is then played from that
        // position.
        val controlled = audioControl?.seekRelative(true, 15000)!!
        if (controlled) {
            val current = PreferenceUtils.getPlayPosition("knowledge:$questionId", "")
            val newValue = current + 15000
            val duration: Long = audioControl?.getDurationMs()!!
            if (newValue >= duration) {
                val total = audioControl?.getDurationMs()!!
                PreferenceUtils.savePlayPosition("knowledge:$questionId", total, "")
            } else {
                PreferenceUtils.savePlayPosition("knowledge:$questionId", newValue, "")
            }
            audioControl?.playSource("knowledge:$questionId", audioUrl)
            audioControl?.startPlaying(pageIndex)
        }
    }

    // 快退15秒
    private fun rewind15Seconds() {
        // Same flow backwards with a floor of zero: saved 10 000 ms gives -5 000, which is stored
        // as 0, while saved 40 000 ms is stored as 25 000.
        val controlled = audioControl?.seekRelative(false, 15000)!!
        if (controlled) {
            val current = PreferenceUtils.getPlayPosition("knowledge:$questionId", "")
            val newValue = current - 15000
            if (newValue <= 0) {
                PreferenceUtils.savePlayPosition("knowledge:$questionId", 0L, "")
            } else {
                PreferenceUtils.savePlayPosition("knowledge:$questionId", newValue, "")
            }
            audioControl?.playSource("knowledge:$questionId", audioUrl)
            audioControl?.startPlaying(pageIndex)
        }
    }

    /**
     * 显示大图
     */
    private fun showImagePreview(i: Int?, imgUrls: List<String>?, isLand: Boolean, originView: View?) {
        // The position i is one-based, so i - 1 is the list index, and both i and imgUrls must be
        // non-null. With an origin view, the viewer opens with a shared-element transition from
        // that view; without one, it opens plainly.
        val groupPicList = mutableListOf<GroupPic>()
        for (j in imgUrls!!.indices) {
            val groupPicInfo = GroupPic()
            groupPicInfo.picurl = imgUrls[j]
            groupPicList.add(groupPicInfo)
        }
        if (originView == null) {
            DragImageViewer.startWithoutElement(this, groupPicList, i!! - 1, isLand)
        } else {
            DragImageViewer.startWithElement(this, groupPicList, i!! - 1, originView, isLand)
        }
    }

    /**
     *  收藏
     */
    private fun collect(){
        // Posts userId and questionId to "knowledge-04"; only status "0" sets isCollected and the
        // filled icon, while other statuses and failures leave the state unchanged and show
        // nothing.
        val params = JSONObject()
        params.put("userId", getUserid())
        params.put("questionId", questionId)
        HttpUtils.post("knowledge-04",
            this,
            params.toString(),
            object : HttpCallback {
                override fun onSuccess(requestData: String?) {
                    // 处理成功回调
                    if (!StringUtils.isEmpty(requestData)) {
                        val baseInfo = GsonUtils.fromJson(requestData, BaseInfo::class.java)
                        if ("0" == baseInfo?.status) {
                            ToastUtils.show("收藏成功")
                            isCollected = true
                            collect_img.setImageResource(R.mipmap.zhibo_favourite)
                        }
                    }
                }
                override fun onFailure(errorResponse: String?) {
                }
            }
        )
    }

    /**
     *  取消收藏
     */
    private fun cancelCollect(){
        val params = JSONObject()
        params.put("userId", getUserid())
        // The single id is sent as a one-element array under questionIdList, unlike collect, which
        // sends it as a plain questionId.
        val questions = JSONArray()
        questions.put(questionId)
        params.put("questionIdList", questions)
        HttpUtils.post("knowledge-05",
            this,
            params.toString(),
            object : HttpCallback {
                override fun onSuccess(requestData: String?) {
                    // 处理成功回调
                    if (!StringUtils.isEmpty(requestData)) {
                        val baseInfo = GsonUtils.fromJson(requestData, BaseInfo::class.java)
                        if ("0" == baseInfo?.status) {
                            ToastUtils.show("取消成功")
                            isCollected = false
                            collect_img.setImageResource(R.mipmap.zhibo_unfavourite)
                        }
                    }
                }
                override fun onFailure(errorResponse: String?) {
                }
            }
        )
    }

    /**
     *  请求知识
     */
    fun request(){
        // Posts userid, questionId and type to "knowledge-02". An empty body, a status other than
        // "0" (toasting msg when present) or a network failure all lead to setErrorPage.
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("questionId", questionId)
        params.put("type", questionType)
        HttpUtils.post("knowledge-02",
            this,
            params.toString(),
            object : HttpCallback {
                // The view state is switched to 0 before parsing, so an error page set afterwards
                // replaces it.
                override fun onSuccess(requestData: String?) {
                    multiStateView.setViewState(0)
                    // 处理成功回调
                    if (!StringUtils.isEmpty(requestData)) {
                        val knowledgeInfo = GsonUtils.fromJson(requestData, KnowledgeInfo::class.java)
                        if ("0" == knowledgeInfo?.status) {
                            tv_pay.text = knowledgeInfo.buttontext
                            ifKnowledgeVip = knowledgeInfo.ifKnowledgeVip
                            // Only questions of type "1" can be collected; the share button is
                            // shown for every successful reply.
                            if("1" == questionType){
                                collect_layout.visibility = View.VISIBLE
                            }else{
                                collect_layout.visibility = View.GONE
                            }
                            share_layout.visibility = View.VISIBLE
                            // With status "0", knowledgeQuestion must be present; the page-level
                            // share data and collect icon are set before bindQuestion builds the
                            // answer area.
                            question = knowledgeInfo.knowledgeQuestion!!
                            if("Y" == question?.iscollection){
                                isCollected = true
                                collect_img.setImageResource(R.mipmap.zhibo_favourite)
                            }else{
                                isCollected = false
                                collect_img.setImageResource(R.mipmap.zhibo_unfavourite)
                            }
                            shareHelper?.setShareData(knowledgeInfo.sharetitle, knowledgeInfo.sharedesc,  knowledgeInfo.shareurl, knowledgeInfo.sharepic)
                            answerType = question?.answertype
                            bindQuestion(question!!)
                        } else {

                            knowledgeInfo?.msg?.let { ToastUtils.show(it) }
                            setErrorPage()
                        }
                    } else {
                        setErrorPage()
                    }
                }

                override fun onFailure(errorResponse: String?) {
                    // 处理失败回调
                    setErrorPage()
                }
            }
        )
    }

    /**
     * 播放参数
     */
    fun buildPlayBundle(): Bundle {
        // Describes the current playback for a consumer of this bundle: the slide index for a
        // slide answer, otherwise -1; e.g. a slide deck on slide 2 gives position 2, and a voice
        // answer gives -1.
        val position = if (question != null && "4" == question?.answertype) pageIndex else -1
        val bundle = Bundle()
        bundle.putString("liveuid", "knowledge:$questionId")
        bundle.putString("trainid", "")
        bundle.putString("memberid", "")
        bundle.putString("url", audioUrl)
        bundle.putString("coursename", question?.title)
        bundle.putInt("position", position)
        return bundle
    }

    /**
     * 绑定知识
     */
    private fun bindQuestion(question:QuestionBean?) {
        // Rebuilds the whole page from the question and can run again after a reload, so every
        // view it touches has its visibility set explicitly in both branches.
        if(question == null) return
        // The asker's name and time are shown only for questions of type "2".
        if("2" == questionType){
            ll_head_askuser.visibility = View.VISIBLE
            tv_askname.text = question.questionUserName + " 提问"
            tv_asktime.text = question.questionCreatetime
        }else{
            ll_head_askuser.visibility = View.GONE
        }
        //1.问题
        tv_title.text = question.question
        //2.问题图片
        val questionPicList = question.questionPicList
        // Question images are shown in a three-column grid, each wrapped as a GroupPic of type
        // "image".
        if(questionPicList != null && questionPicList.size > 0){
            recyclerView.visibility = View.VISIBLE
            val adapter = KnowledgeImageAdapter(this,"knowledgeimage_detail",null)
            RecyclerViewUtils.setGridAdapter(this,recyclerView,adapter,3)
            val groupPicList = mutableListOf<GroupPic>()
            for(i in questionPicList.indices){
                val groupPicInfo = GroupPic()
                groupPicInfo.picurl = questionPicList[i]
                groupPicInfo.type = "image"
                groupPicList.add(groupPicInfo)
            }
            adapter.setData(groupPicList)
        }else{
            recyclerView.visibility = View.GONE
        }
        //3.副标题
        if(StringUtils.isEmpty(question.subtitle)){
            tv_subtitle.visibility = View.GONE
        }else{
            tv_subtitle.visibility = View.VISIBLE
            tv_subtitle.text = question.subtitle
        }
        //4.头像
        ImageLoader.loadRound(question.answerheadurl, R.drawable.team_image_default, DisplayUtils.dp2px(this, 5f), DisplayUtils.dp2px(this, 50f), DisplayUtils.dp2px(this, 50f), iv_headimage)
        //名字
        tv_answername.text = question.answername
        //简介
        tv_answerintroduce.text = question.answeruserintroduce
        //5.知识解答时间
        if ("01" == question.circletype) {
            // For circletype "01", only a VIP "Y" shows the answer time and hides the trial label
            // and pay bar; other circle types also allow it when caninto is "Y". For example,
            // circletype "02" with ifKnowledgeVip "N" and caninto "Y" shows the answer time.
            if("Y" == ifKnowledgeVip){
                tv_answertime.visibility = View.VISIBLE
                tv_shiting.visibility = View.GONE
                ll_bottom.visibility = View.GONE
            }else{
                tv_answertime.visibility = View.GONE
                tv_shiting.visibility = View.VISIBLE
                ll_bottom.visibility = View.VISIBLE
            }
        }else{
            if("Y" == ifKnowledgeVip || "Y" == question.caninto){
                tv_answertime.visibility = View.VISIBLE
                tv_shiting.visibility = View.GONE
                ll_bottom.visibility = View.GONE
            }else{
                tv_answertime.visibility = View.GONE
                tv_shiting.visibility = View.VISIBLE
                ll_bottom.visibility = View.VISIBLE
            }
        }
        tv_answertime.text = question.createtime
        //6.根据答案类型显示视频音频文字等
        video_layout.visibility = View.GONE
        // All answer containers start hidden so that a rebind begins from one state; each
        // answertype branch below turns on only its own views.
        rl_live_player.visibility = View.GONE
        topImageLayout.visibility = View.GONE
        tab_recyclerView.visibility = View.GONE
        ll_text_layout.visibility = View.GONE
        rcv_answerimage.visibility = View.GONE
        val thumbDrawable = thumbStyle?.roundRect("00:00 / 00:00", Color.parseColor("#828282"), 50)
        seekbar?.thumb = thumbDrawable
        seekbar?.setPadding(DisplayUtils.dp2px(this, 30f), 0, DisplayUtils.dp2px(this, 30f), 0)
        seekbar?.thumbOffset = 0
        // Restores the bar from saved values under the playback key: the max is the saved
        // duration, or 100 when none is stored, and the progress is the saved position.
        val currentAllTime = PreferenceUtils.getAudioDuration("knowledge:$questionId").toInt()
        if (currentAllTime == 0) {
            seekbar?.max = 100
        } else {
            seekbar?.max = currentAllTime
        }
        val currentTime = PreferenceUtils.getPlayPosition("knowledge:$questionId", "").toInt()
        seekbar?.progress = currentTime
        // Sets the page number label's background alpha to 80 on the 0–255 scale.
        number?.background?.alpha = 80// 透明度，0-255
        ll_empty.visibility = View.GONE
        ll_answer.visibility = View.VISIBLE
        when (question.answertype) {
            "1" -> {//语音
                // Voice answer: the 15-second buttons are hidden and the arrows take their icons,
                // as onClick expects. The label shows the saved seconds over audiotime, the play
                // button toggles with position -1, and playback is started right away.
                rl_live_player.visibility = View.VISIBLE
                back_time.visibility = View.GONE
                forward_time.visibility = View.GONE
                zhibo_up.setImageResource(R.mipmap.back_time_img)
                zhibo_next.setImageResource(R.mipmap.forward_time_img)
                val allTime = StringUtils.formatSecondsColon(question.audiotime)
                val currentTimeAudio = PreferenceUtils.getPlaySeconds("knowledge:$questionId", "")
                zhibo_play.setOnClickListener { onPlayToggleClick(-1) }
                val currentAllTimeAudio = StringUtils.formatSecondsColon(currentTimeAudio.toString())
                val thumbDrawableAudio = thumbStyle?.roundRect("$currentAllTimeAudio / $allTime", Color.parseColor("#828282"), 50)
                seekbar?.thumb = thumbDrawableAudio
                playAudioList()
                val imgUrls = question.answerPicList
                if(imgUrls == null || imgUrls.size == 0){//数量为0，隐藏
                    rcv_answerimage.visibility = View.GONE
                }else{
                    rcv_answerimage.visibility = View.VISIBLE
                    val adapter = KnowledgeImageAdapter(this,"knowledgeimage_detail",null)
                    RecyclerViewUtils.setGridAdapter(this,rcv_answerimage,adapter,3)
                    val groupPicList = mutableListOf<GroupPic>()
                    for (i in imgUrls.indices) {
                        val groupPicInfo = GroupPic()
                        groupPicInfo.picurl = imgUrls[i]
                        groupPicInfo.type = "image"
                        groupPicList.add(groupPicInfo)
                    }
                    adapter.setData(groupPicList)
                }
            }
            "2" -> {//视频
                // Video answer: the player height is 0.613 of the screen width, truncated, e.g.
                // 1080 px gives 662.
                video_layout.visibility = View.VISIBLE
                val newHeight = (DisplayUtils.getScreenWidth(this) * 0.613).toInt()
                val layoutParams = myCourseJzvd?.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = newHeight
                val imgurl = question.videopic
                ImageLoader.load(imgurl, R.mipmap.zhibo_bg, myCourseJzvd?.findViewById<ImageView>(R.id.thumb))
                myCourseJzvd?.let {
                    it.bindQuestion(question) { v ->
                        onShareMenuClick(question, v)
                    }
                }
                // audiotime must be a non-null number, because it is converted with toInt for the
                // player.
                myCourseJzvd?.playQuestion(question.videourl, question.question, question.audiotime?.toInt()!!, 0)
                // As with audio, the video starts only after the Bluetooth permission is granted.
                BluetoothPermissionHelper.request(this, object : BluetoothPermissionHelper.Callback {
                    override fun onPermissionResult(granted: Boolean) {
                        if (granted) {
                            myCourseJzvd?.startVideo()
                        } else {
                            ToastUtils.show("请允许蓝牙权限或关闭蓝牙")
                        }
                    }
                })
            }
            "3" -> {//文字
                // Text answer: LinkMovementMethod makes links in the answer tappable, shown in the
                // link color set below.
                ll_text_layout.visibility = View.VISIBLE
                tv_content.text = question.answer
                tv_content.setMovementMethod(LinkMovementMethod.getInstance())
                tv_content.setLinkTextColor(Color.parseColor("#5b52b5"))
                val imgurls = question.answerPicList
                if(imgurls == null || imgurls.size == 0){//数量为0，隐藏
                    rcv_answerimage.visibility = View.GONE
                }else{
                    rcv_answerimage.visibility = View.VISIBLE
                    val adapter = KnowledgeImageAdapter(this,"knowledgeimage_detail",null)
                    RecyclerViewUtils.setGridAdapter(this,rcv_answerimage,adapter,3)
                    val groupPicList = mutableListOf<GroupPic>()
                    for (i in imgurls.indices) {
                        val groupPicInfo = GroupPic()
                        groupPicInfo.picurl = imgurls[i]
                        groupPicInfo.type = "image"
                        groupPicList.add(groupPicInfo)
                    }
                    adapter.setData(groupPicList)
                }
            }
            "4" -> {//PPT
                // Slide answer: both arrows are shown, and the rest is built only when the slide
                // list is non-empty.
                rl_live_player.visibility = View.VISIBLE
                zhibo_up.visibility = View.VISIBLE
                zhibo_next.visibility = View.VISIBLE
                val pptList = question.knowledgePPTList
                if (pptList == null || pptList.size == 0) {//数量为0，隐藏
                    topImageLayout.visibility = View.GONE
                    tab_recyclerView.visibility = View.GONE
                } else {
                    this.pptList?.clear()
                    this.pptList?.addAll(pptList)
                    val tempSelectNum = PreferenceUtils.getPptIndex("knowledge:$questionId")
                    // Restores the saved slide and falls back to 0 when none is saved (-1) or it
                    // lies past the end; with 3 slides, a saved 5 gives 0 and a saved 2 gives 2.
                    pageIndex = if (tempSelectNum != -1) {
                        if (tempSelectNum > this.question?.knowledgePPTList?.size!! - 1) {
                            0
                        } else {
                            tempSelectNum
                        }
                    } else {
                        0
                    }
                    val allTimeString = StringUtils.formatSecondsColon(pptList[pageIndex].audiotime)
                    val currentTimeString = PreferenceUtils.getPlaySeconds("knowledge:$questionId", "")
                    val thumbDrawable = thumbStyle?.roundRect("${StringUtils.formatSecondsColon(currentTimeString.toString())} / $allTimeString", Color.parseColor("#828282"), 50)
                    seekbar?.thumb = thumbDrawable
                    topImageLayout.visibility = View.VISIBLE
                    // A single slide hides the tabs and the 15-second buttons, and the arrows take
                    // the rewind and forward icons; with more slides, the tabs are shown and the
                    // arrows reflect pageIndex.
                    if (pptList.size == 1) {//数量为1，隐藏
                        tab_recyclerView.visibility = View.GONE
                        back_time.visibility = View.GONE
                        forward_time.visibility = View.GONE
                        zhibo_up.setImageResource(R.mipmap.back_time_img)
                        zhibo_next.setImageResource(R.mipmap.forward_time_img)
                    } else {
                        tab_recyclerView.visibility = View.VISIBLE
                        updateArrows()
                    }
                    // The image area is the screen width minus 30 dp, at 0.56 of that height; e.g.
                    // 1080 px at density 3 gives 990 by 554.
                    val imageWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 30f)
                    val imageHeight = (imageWidth * 0.56).toInt()
                    val params = LinearLayout.LayoutParams(imageWidth, imageHeight)
                    params.leftMargin = DisplayUtils.dp2px(this, 15f)
                    params.rightMargin = DisplayUtils.dp2px(this, 15f)
                    topImageLayout?.layoutParams = params
                    tab_recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            super.getItemOffsets(outRect, view, parent, state)
                            outRect.bottom = DisplayUtils.dp2px(this@QuestionDetailActivity, 15f)
                        }
                    })
                    pptAdapter?.updateData(pptList, pageIndex, "Y")
                    // Slide tabs are laid out in a six-column grid, after the adapter has received
                    // the slides and the selected index.
                    RecyclerViewUtils.setGridAdapter(this, tab_recyclerView, pptAdapter, 6)
                    initPptPager(question.knowledgePPTList, imageWidth, imageHeight)
                    number?.setTextColor(Color.WHITE)
                    playAudioList()
                    // The lambda reads pageIndex when it is tapped, so the toggle always uses the
                    // slide selected at that moment.
                    zhibo_play.setOnClickListener { onPlayToggleClick(pageIndex) }
                }
            }
            else -> {
                // Unknown answer type: only the empty state is shown, and its image height is
                // 0.5449 of the width, e.g. 990 gives 539.
                ll_empty.visibility = View.VISIBLE
                val ivWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 30f)// 计算图片宽度
                val ivHeight = ivWidth * 0.5449// 计算图片高度
                val ivParams = iv_empty.layoutParams as LinearLayout.LayoutParams// 获取图片的布局参数
                ivParams.height = ivHeight.toInt()
                ll_answer.visibility = View.GONE
            }
        }
        // ifshow "0" shows the source course card, which opens CourseRoomDetailActivity when
        // tapped.
        if("0" == question.ifshow){
            ll_knowledge_from.visibility = View.VISIBLE
            tv_knowledge_from.text = "本知识点来自《" + question.title + "》"
            ImageLoader.loadRound(question.roomheadpic, R.drawable.team_image_default, DisplayUtils.dp2px(this, 5f), DisplayUtils.dp2px(this, 87f), DisplayUtils.dp2px(this, 87f), iv_coursepic)
            tv_coursetitle.text = question.coursetitle
        }else{
            ll_knowledge_from.visibility = View.GONE
        }
        // The manuscript section appears only when the question has an htmlcontenturl, which is
        // then loaded into the web view.
        if(StringUtils.isEmpty(question.htmlcontenturl)){
            ll_wengao.visibility = View.GONE
            wb_wengao.visibility = View.GONE
        }else{
            ll_wengao.visibility = View.VISIBLE
            wb_wengao.visibility = View.VISIBLE
            wb_wengao.loadUrl(question.htmlcontenturl)
        }
    }

    //绑定ppt
    private fun initPptPager(list: MutableList<CoursePPTInfo>?, imageWidth: Int, imageHeight: Int) {
        // Builds one ImageView per slide at the given size; every slide must have a non-null
        // imgurl, which is also appended to pictureUrls for the preview.
        val imageViews = mutableListOf<ImageView>()
        for (i in list!!.indices) {
            val bean = list[i]
            pictureUrls?.add(bean.imgurl!!)
            val imageView = ImageView(this)
            imageView.layoutParams = ViewGroup.LayoutParams(imageWidth, imageHeight)
            imageView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            ImageLoader.loadWithSize(bean.imgurl, R.mipmap.zhibo_bg, imageWidth, imageHeight, imageView, ImageLoadListener())
            // Opens the preview at the one-based position i + 1, with the tapped image as the
            // shared-element origin.
            imageView.setOnClickListener {
                if (ClickUtils.isFastClick()) return@setOnClickListener
                val position: Int = i + 1
                showImagePreview(position, pictureUrls, false, it)
            }
            imageViews.add(imageView)
        }
        number?.text = (pageIndex + 1).toString() + "/" + list.size
        number?.visibility = View.VISIBLE
        val adapter = PPTImageAdapter()
        adapter.setImages(imageViews)
        viewPager?.setAdapter(adapter)
        viewPager?.setCurrentItem(pageIndex, false)
        // The offscreen limit equals the slide count, so every page stays built, and swiping only
        // rewrites the "n/total" label.
        viewPager?.setOffscreenPageLimit(imageViews.size)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                number?.text = (position + 1).toString() + "/" + list.size
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    // 点击切换播放/暂停：当前源在播放则暂停，可恢复则恢复，否则从指定位置开始播放
    private fun onPlayToggleClick(startPosition: Int) {
        // startPosition is -1 for a voice answer and the current slide for a slide answer,
        // matching what playAudioList passes to startPlaying.
        if (ClickUtils.isFastClick()) return
        if (audioControl?.isPlayingTarget("knowledge:$questionId")!!) {
            audioControl?.pausePlayback()
        } else {
            if (audioControl?.shouldResume("knowledge:$questionId")!!) {
                audioControl?.resume()
            } else {
                audioControl?.playSource("knowledge:$questionId", audioUrl)
                audioControl?.startPlaying(startPosition)
            }
        }
    }

    /**
     * 分享菜单点击事件
     * @param bean 知识
     * @param v 视图
     */
    private fun onShareMenuClick(bean:QuestionBean,v: View?){
        // Called from the video player's menu; only tvShare acts, opening a new landscape dialog
        // with the question's own share fields rather than those of the reply.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.tvShare -> {//分享事件
                val shareHelper = ShareDialog(this, -1, this)
                shareHelper.setOrientation("landscape")
                shareHelper.setShareData(bean.sharetitle, bean.sharedesc, bean.shareurl, bean.sharepic)
                shareHelper.showShareDialog()
            }
            else -> {}
        }
    }

    private fun delayedInit() {
        DelayedInitHelper.init(this)
    }

    /**
     * Always reports the long click as consumed.
     */
    private fun consumeLongClick(v: View?): Boolean {
        return true
    }

    override fun onDistanceChange(distance: Int, direction: Int) {
        if (direction == 4) {
            sizeValue!!
        }
    }

    override fun onFingerUp(distance: Int, direction: Int) {
    }

    /**
     * Tapping the already selected tab only realigns the pager and leaves playback alone;
     * otherwise the index is saved, the label, pager and tab are updated, and the new slide's
     * audio is started, e.g. the third tab gives index 2 and "3/N".
     */
    override fun onItemClick(holder: RecyclerView.ViewHolder?, item: Any?) {
        val info = item as CoursePPTInfo
        val index = pptList?.indexOf(info)!!
        // The bar is reset before the same-tab check, so even a tap on the current tab clears the
        // progress and the label.
        seekbar?.max = 100
        seekbar?.progress = 0
        val resetThumb = thumbStyle?.roundRect("00:00 / 00:00", Color.parseColor("#828282"), 50)
        seekbar?.thumb = resetThumb
        if (pageIndex == index) {
            viewPager?.setCurrentItem(pageIndex, false)
            return
        }
        pageIndex = index
        PreferenceUtils.savePptIndex("knowledge:$questionId", index)
        number?.text = "${pageIndex + 1}/${pptList?.size}"
        viewPager?.setCurrentItem(pageIndex, false)
        pptAdapter?.selectTab(pageIndex)
        audioTime = pptList?.get(pageIndex)?.audiotime!!
        // The saved duration is read under the key shared by all slides; when none is stored the
        // max becomes 0, and the progress, loading and play callbacks below skip their updates
        // until setDurationTime sets a positive max.
        val duration = PreferenceUtils.getAudioDuration("knowledge:$questionId")
        seekbar?.max = duration.toInt()
        val thumb = thumbStyle?.roundRect("00:00 / ${StringUtils.formatSecondsColon(audioTime)}", Color.parseColor("#828282"), 50)
        seekbar?.thumb = thumb
        playAudioList()
    }

    /**
     * The audio control reports to whichever listener it holds, so each callback first checks that
     * the id is this page's key; a positive duration becomes the bar's max while the activity is
     * alive.
     */
    override fun setDurationTime(id: String, position: Int, duration: Long) {
        super.setDurationTime(id, position, duration)
        if (id == "knowledge:$questionId") {
            if(duration > 0L){
                if(!this.isFinishing && !this.isDestroyed){
                    // 更新SeekBar最大值，确保可以全程拖动
                    seekbar?.max = duration.toInt()
                }
            }
        }
    }

    /**
     * Moves the bar only for this page's id, only when the max is already positive, and only while
     * the activity is neither finishing nor destroyed.
     */
    override fun setCurPositionTime(id: String, position: Int, duration: Long, bufferedPosition: Int) {
        super.setCurPositionTime(id, position, duration, bufferedPosition)
        if (id == "knowledge:$questionId") {
            if(seekbar?.max!! > 0){
                if(!this.isFinishing && !this.isDestroyed){
                    seekbar?.progress = duration.toInt()
                }
            }
        }
    }

    /**
     * Redraws the thumb as "current / total", with the total taken from audioTime, so it follows
     * the current slide's length.
     */
    override fun setCurTimeString(id: String, position: Int, curTimeString: String) {
        super.setCurTimeString(id, position, curTimeString)
        if (id == "knowledge:$questionId") {
            if(seekbar?.max!! > 0){
                if(!this.isFinishing && !this.isDestroyed){
                    val thumbDrawableOnce = thumbStyle?.roundRect("$curTimeString / ${StringUtils.formatSecondsColon(audioTime)}", Color.parseColor("#828282"), 50)
                    seekbar?.thumb = thumbDrawableOnce
                }
            }
        }
    }

    override fun setBufferedPositionTime(id: String, position: Int, bufferingProgress: Long) {
        super.setBufferedPositionTime(id, position, bufferingProgress)
    }

    override fun setOldPosition(id: String, position: Int) {
        super.setOldPosition(id, position)
    }

    /**
     * While loading, the play icon and a spinning loading view are shown; the animation is cleared
     * when loading ends.
     */
    override fun isLoading(id: String, position: Int, isLoading: Boolean) {
        super.isLoading(id, position, isLoading)
        if (id == "knowledge:$questionId") {
            if(seekbar?.max!! > 0){
                if(!this.isFinishing && !this.isDestroyed){
                    if(isLoading){
                        zhibo_play?.setImageResource(R.mipmap.zhibo_play)
                        zhibo_loading?.visibility = View.VISIBLE
                        zhibo_loading?.startAnimation(loadingAnimation)
                    }else{
                        zhibo_loading?.visibility = View.GONE
                        zhibo_loading?.clearAnimation()
                    }
                }
            }
        }
    }

    override fun setDurationTimeString(id: String, position: Int, durationTimeString: String) {
        super.setDurationTimeString(id, position, durationTimeString)
    }

    /**
     * Shows the stop icon while playing and the play icon otherwise.
     */
    override fun isPlay(id: String, position: Int, isPlay: Boolean, isFinish: Boolean) {
        super.isPlay(id, position, isPlay, isFinish)
        if (id == "knowledge:$questionId") {
            if(seekbar?.max!! > 0){
                if(!this.isFinishing && !this.isDestroyed){
                    if(isPlay){
                        zhibo_play?.setImageResource(R.mipmap.zhibo_stop)
                    }else{
                        zhibo_play?.setImageResource(R.mipmap.zhibo_play)
                    }
                    // A finished clip resets the progress to 0 and the label to "00:00 / total".
                    if(isFinish){
                        zhibo_play?.setImageResource(R.mipmap.zhibo_play)
                        seekbar?.progress = 0
                        val thumbDrawableNew = thumbStyle?.roundRect("00:00 / ${StringUtils.formatSecondsColon(audioTime)}", Color.parseColor("#828282"), 50)
                        seekbar?.thumb = thumbDrawableNew
                    }
                }
            }
        }
    }

    /**
     * The error view's retry sets the same view state as onCreate and repeats the request.
     */
    fun setErrorPage(){
        ViewUtils.showErrorView(multiStateView) {
            multiStateView.setViewState(3)
            request()
        }
    }

    /**
     * Releases the Jzvd players only when the current one is a MyKnowledgeJzvd, unregisters from
     * EventBus and destroys the manuscript web view.
     */
    override fun onDestroy() {
        super.onDestroy()
        val current = JzvdKnow.CURRENT_JZVD
        if (current != null && current is MyKnowledgeJzvd) {
            JzvdKnow.releaseAll()
        }
        EventBus.getDefault().unregister(this)
        if (wb_wengao != null) {
            wb_wengao.destroy()
        }
    }

    // 监听课程PPT选择更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTab(event: PptTabEvent) {
        // A changed tab event repeats the tab-tap steps for the event's index, but keeps the max
        // at 100 instead of reading a saved duration, and also redraws the arrows.
        if (event.isChanged()) {
            seekbar.max = 100
            seekbar.progress = 0
            pageIndex = event.getPosition()
            PreferenceUtils.savePptIndex("knowledge:$questionId", pageIndex)
            number.text = "${pageIndex+1}/${pptList?.size}"
            viewPager.setCurrentItem(pageIndex, false)
            pptAdapter?.selectTab(pageIndex)
            val bean = pptList?.get(pageIndex)
            audioTime = bean?.audiotime!!
            // 立即更新时间显示，显示 00:00 / 总时长
            val thumbDrawableNew = thumbStyle?.roundRect("00:00 / ${StringUtils.formatSecondsColon(audioTime)}", Color.parseColor("#828282"), 50)
            seekbar.thumb = thumbDrawableNew
            updateArrows()
            playAudioList()
        }
    }

    /**
     * A VIP payment reloads the question, so bindQuestion re-evaluates the VIP-dependent
     * visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PayResultEvent) {
        if("vip" == event.getType()){
            request()
        }
    }

    /**
     * Keeps the grid's layout manager for the exit shared-element mapping in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sharedElementEvent(sharedEvent: SharedElementEvent) {
        this.sharedLayoutManager = sharedEvent.getLayoutManager()
    }

    /**
     * Picks the arrow icons by position: with 4 slides, index 0 uses syg and xyg1, index 3 uses
     * syg1 and xyg, and indices 1 and 2 use syg1 and xyg1.
     */
    private fun updateArrows() {
        if (pageIndex == 0) {
            zhibo_up.setImageResource(R.mipmap.zhibo_bofangqi_syg)
            zhibo_next.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
        } else if (pageIndex == pptList?.size!! - 1) {
            zhibo_up.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
            zhibo_next.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
        } else {
            zhibo_up.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
            zhibo_next.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
        }
    }

    /**
     * Stops with a toast at the first slide; otherwise moves the pager, audioTime, thumb label and
     * tab selection to the previous slide without starting audio, which the caller does.
     */
    private fun navigatePrev() {
        if (pageIndex == 0) {
            ToastUtils.show("暂无上一堂课")
            return
        }
        pageIndex--
        number.text = "$pageIndex/${pptList?.size}"
        viewPager?.setCurrentItem(pageIndex, false)
        // 页码切换 -> 更新PPT当前页对应的 audioTime，并刷新UI
        val audiotime = pptList?.get(pageIndex)?.audiotime!!
        audioTime = audiotime
        val thumb = thumbStyle?.roundRect("00:00 / ${StringUtils.formatSecondsColon(audiotime)}", Color.parseColor("#828282"), 50)
        seekbar?.thumb = thumb
        pptAdapter?.selectTab(pageIndex)
    }

    /**
     * Stops with a toast at the last slide; otherwise moves the pager, audioTime, thumb label and
     * tab selection to the next slide, leaving playback to the caller.
     */
    private fun navigateNext() {
        if (pptList != null && pageIndex == pptList!!.size - 1) {
            ToastUtils.show("暂无下一堂课")
            return
        }
        pageIndex++
        number.text = "$pageIndex/${pptList?.size}"
        viewPager?.setCurrentItem(pageIndex, false)
        // 页码切换 -> 更新PPT当前页对应的 audioTime，并刷新UI
        val audiotime = pptList?.get(pageIndex)?.audiotime!!
        audioTime = audiotime
        val thumb = thumbStyle?.roundRect("00:00 / ${StringUtils.formatSecondsColon(audiotime)}", Color.parseColor("#828282"), 50)
        seekbar?.thumb = thumb
        pptAdapter?.selectTab(pageIndex)
    }
}
