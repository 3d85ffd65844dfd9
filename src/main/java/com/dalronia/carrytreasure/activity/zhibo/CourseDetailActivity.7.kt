package com.dalronia.carrytreasure.activity.zhibo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.SensorManager
import android.net.Uri
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.fragment.version7.SectionClassCommentFragment
import com.dalronia.carrytreasure.fragment.version7.SectionClassDraftFragment
import com.dalronia.carrytreasure.fragment.version7.SectionClassWareFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MyCourseJzvd
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.courselive.jzvd.CJzvd
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorController
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import kotlin.math.abs
import org.jetbrains.anko.startActivity
import unnamed.ActivityCacheHelper
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.EventCenter
import unnamed.IntentKeys
import unnamed.PlayerEventListener
import unnamed.RecyclerViewBinder
import unnamed.ShareDialog
import unnamed.SpeedCallbackHolder
import unnamed.StringUtils2.isEmptyOrNull
import unnamed.TabPagerAdapter
import unnamed.ViewUtils

class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener, PlayerEventListener {

    private var courseId: String? = null
    private var courseId2: String? = null
    private var course: Course02? = null
    private var player: LivePlayerInfo? = null
    private var trainId: String? = null
    private var memberId: String? = null
    private var playerCallback: SpeedCallbackHolder.ShapeBuilder? = null

    private var loadingAnimation: Animation? = null

    private var sensorManager: SensorManager? = null
    private var jzvdListener: CJzvd.VideoStateListener? = null
    private var totalTime: String = ""
    private var speedAdapter: SpeedAdapter? = null
    private var pageChangeListener: MyOnPageChangeListener? = null
    private var scrollIndicatorBinder: IndicatorController? = null
    private var fragments: List<Fragment>? = null
    private var pageHelper: TabPagerAdapter? = null
    private var wareFragment: SectionClassWareFragment? = null
    private var draftFragment: SectionClassDraftFragment? = null
    private var commentFragment: SectionClassCommentFragment? = null
    private var pptAdapter: CourseDetailPPTAdapter? = null
    private var appBarListener: AppBarOffsetListener? = null

    private inner class AppBarOffsetListener: AppBarLayout.OnOffsetChangedListener{
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // The offset is negative while the bar collapses, so its absolute value is compared
            // with the full scroll range. The title only appears once the bar is fully collapsed.
            appBarOffset = abs(verticalOffset)
            if (appBarOffset >= findViewById<AppBarLayout>(R.id.appbar).totalScrollRange) {
                // AppBarLayout completely hidden!!
                findViewById<TextView>(R.id.title_tv)?.setVisibility(VISIBLE)
            } else {
                findViewById<TextView>(R.id.title_tv)?.setVisibility(GONE)
            }
        }
    }

    private var playerHelper: ShareDialog? = null
    private var vipPrice:String = "0"
    private var trainBean: TeamTrainBean? = null

    private lateinit var speedValues: MutableList<Float>
    private lateinit var playbackMultiples: MutableList<Int>
    private var speedIndex: Int = 0

    override fun init() {
        if (null != intent
            && Intent.ACTION_VIEW == intent.action && !isEmptyOrNull(intent.dataString)
        ) {
            val uri = Uri.parse(intent.dataString)
            if (null != uri) {
                courseId = uri.getQueryParameter(IntentKeys.COURSE_ID)
            }
        }
        // A course id taken from a deep link wins. The intent extra is only used when the link
        // gave none, so courseId2 is the id used from here on.
        courseId2 = if (isEmptyOrNull(courseId)) intent?.getStringExtra(IntentKeys.COURSE_ID) else courseId
        // Without a logged-in user the screen hands the course id to the login flow with a return
        // target, then closes itself. Nothing below runs in that case.
        if (isEmptyOrNull(userid)) {
            val loginData = LoginData()
            loginData.setToNext("coursedetail")
            loginData.setCourseid(courseId2)
            startActivity<TransitionActivity>(
                "loginData" to loginData
            )
            finish()
            return
        }
        // Closes an earlier instance of this screen so that only one course detail stays on the
        // back stack. This runs before this activity is registered as current.
        val currentActivity = ActivityCacheHelper.getInstance().currentActivity()
        if (currentActivity != null
            && currentActivity::class == CourseDetailActivity::class
        ) {
            ActivityCacheHelper.getInstance().finishActivity(currentActivity)
        }

        playerHelper = ShareDialog(this, -1, this)

        intent?.getParcelableExtra<TeamTrainBean>("trainbean").also {
            trainBean = it
        }
        if (null != trainBean) {
            trainId = trainBean?.getTrainid()
            memberId = trainBean?.getMemberid()
            // The train id is stored per course. When there is no train bean, an empty id is
            // stored and the team info is cleared, so a previous course's team context does not
            // carry over.
            AppCacheStore.saveTrainId(courseId2, trainId)
            AppCacheStore.saveUserTeamTrainInfo(trainBean)
        } else {
            AppCacheStore.saveTrainId(courseId2, "")
            AppCacheStore.saveUserTeamTrainInfo(null)
        }

        findViewById<RelativeLayout>(R.id.head_layout)?.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
        findViewById<View>(R.id.topline)?.setVisibility(GONE)

        // This screen registers with the event center here, so it must be unregistered when it is
        // destroyed.
        EventCenter.getInstance().register(this)

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation)
        ViewUtils.initStateView(findViewById<MultiStateView>(R.id.multiStateView_room), this)
        // 设置播放器高度
        val playerHeight = (DensityUtil.screenWidth(this) * 0.613).toInt()
        (findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.layoutParams as LinearLayout.LayoutParams).height =
            playerHeight

        // The top image spans the screen width minus 15 dp margins on each side, with height 0.56
        // of that width.
        val maxWidth = DensityUtil.screenWidth(this) - DensityUtil.dpToPx(this, 30f)
        val topLayoutParams = LinearLayout.LayoutParams(maxWidth, (maxWidth * 0.56).toInt())
        topLayoutParams.leftMargin = DensityUtil.dpToPx(this, 15f)
        topLayoutParams.rightMargin = DensityUtil.dpToPx(this, 15f)
        findViewById<RelativeLayout>(R.id.topImageLayout)?.layoutParams = topLayoutParams

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        jzvdListener = CJzvd.VideoStateListener()
        playerCallback = SpeedCallbackHolder.builder().beginConfig().fontSize( DensityUtil.dpToPx(this, 17f))
            .width(DensityUtil.dpToPx(this, 60f)).useFont(Typeface.DEFAULT).endConfig()
        // The seek bar thumb is drawn as a rounded rectangle holding the time text, so it starts
        // with a zero time until playback reports the real duration.
        findViewById<SeekBar>(R.id.seekbar)?.setThumb(playerCallback?.buildRoundRect("00:00 / 00:00", Color.parseColor("#828282"),50))
        findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / 00:00"

        pptAdapter = CourseDetailPPTAdapter(this, this)
        findViewById<RecyclerView>(R.id.tab_recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every list item gets 15 dp of space below it, including the last one.
                outRect.bottom = DensityUtil.dpToPx(this@CourseDetailActivity, 15f)
            }
        })
        RecyclerViewBinder.bindList(this, findViewById(R.id.tab_recyclerView), pptAdapter, 6)
        appBarListener = AppBarOffsetListener()
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(appBarListener)
        // setupAppBarDrag is posted so that it runs after the app bar has been laid out.
        findViewById<AppBarLayout>(R.id.appbar).post { setupAppBarDrag(this) }
        findViewById<StarBarView>(R.id.sv_course_starQuickView)?.setIntegerMark(true)
        findViewById<StarBarView>(R.id.sv_course_starQuickView)?.setIsTouch(true)

        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.comment_layout)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.suitangxiti)?.setOnClickListener(this)
        findViewById<TextView>(R.id.zhibo_list)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.zhibo_up)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.zhibo_play)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.zhibo_next)?.setOnClickListener(this)
        findViewById<TextView>(R.id.wengao)?.setOnClickListener(this)
        findViewById<BorderTextView>(R.id.landCheck)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.back_time)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.forward_time)?.setOnClickListener(this)
        findViewById<TextView>(R.id.course_video_list)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_audio)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_video)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.collect_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.kefu_layout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.title_tv).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_room_detail_active).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.course_free_subscribe).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.bt_course_evaluate).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_course_evaluate_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_portrait).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_play).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_backward).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_forward).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_pre).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_next).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_coursedetail_speed).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_image_download).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_vipexpire_close).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_vipexpire_open).setOnClickListener(this)

        (findViewById<ImageView>(R.id.iv_coursedetail_back)?.layoutParams as ConstraintLayout.LayoutParams).leftMargin = getStatusBarHeight()
        (findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.layoutParams as RelativeLayout.LayoutParams).leftMargin = getStatusBarHeight() + DensityUtil.dpToPx(this, 20f)
        (findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom)?.layoutParams as RelativeLayout.LayoutParams).leftMargin = getStatusBarHeight()
        (findViewById<ViewPager2>(R.id.vp_landscape)?.layoutParams as RelativeLayout.LayoutParams).leftMargin = getStatusBarHeight()
        (findViewById<View>(R.id.cl_landscape)?.layoutParams as RelativeLayout.LayoutParams).width = DensityUtil.screenHeight(this) + getStatusBarHeight() + getNavBarHeight()
        (findViewById<View>(R.id.cl_landscape)?.layoutParams as RelativeLayout.LayoutParams).height = DensityUtil.screenWidth(this)

        findViewById<SeekBar>(R.id.seekbar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, boolValue: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Seeking is ignored until an audio url is set, which also keeps the totalTime
                // parse below from running on its initial empty value.
                if (isEmptyOrNull(audiourl)) {
                    return
                }
                sendPlayerAction("action_seek_start", createPlayArguments())
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (isEmptyOrNull(audiourl)) {
                    return
                }
                val bundle = createPlayArguments()
                val streams = totalTime.split(":")
                // totalTime is expected as "mm:ss"; minutes times 60 plus seconds gives whole
                // seconds. A value without a colon or with non-numeric parts throws here, and an
                // empty totalTime fails on the first toInt.
                val totalTimes= streams[0].toInt() * 60 + streams[1].toInt()
                // Progress is read as thousandths of the track: progress / 1000 times total
                // seconds times 1000 gives milliseconds. For a "05:00" track (300 s) and progress
                // 250, the result is 0.25 * 300 * 1000 = 75000 ms.
                val progress = seekBar?.let { it.progress / 1000f * totalTimes * 1000f }?.toLong() as Long
                bundle.putLong("seekprogress", progress)
                sendPlayerAction("action_seek_done", bundle)
            }
        })

        findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, boolValue: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (isEmptyOrNull(audiourl)) {
                    return
                }
                stopTimer()
                sendPlayerAction("action_seek_start", createPlayArguments())
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (isEmptyOrNull(audiourl)) {
                    return
                }
                // The controls auto-hide timer is stopped when dragging starts and restarted here,
                // so the overlay stays visible for the whole drag.
                scheduleHideControls()
                val bundle = createPlayArguments()
                val streams = totalTime.split(":")
                val totalTimes= streams[0].toInt() * 60 + streams[1].toInt()
                // Same thousandths-to-milliseconds conversion as the other seek bar, so both bars
                // must keep a max of 1000 for the seek position to match.
                val progress = seekBar?.let { it.progress / 1000f * totalTimes * 1000f }?.toLong() as Long
                bundle.putLong("seekprogress", progress)
                sendPlayerAction("action_seek_done", bundle)
            }
        })

        pageChangeListener = MyOnPageChangeListener()
        val speedsetting = AppCacheStore.getAudioSpeed()
        // indexOf returns -1 when the saved speed is not in speedValues, and the next line would
        // then throw on playbackMultiples[-1]. speedValues and playbackMultiples must be the same
        // length and in the same order, because one index picks from both.
        speedIndex = speedValues.indexOf(speedsetting)
        val drawStart = ContextCompat.getDrawable(this, playbackMultiples[speedIndex])
        drawStart?.setBounds(0, 0, drawStart.minimumWidth, drawStart.minimumHeight)
        findViewById<TextView>(R.id.wengao)?.setCompoundDrawables(null, drawStart, null, null)
        findViewById<TextView>(R.id.wengao)?.setCompoundDrawablePadding(DensityUtil.dpToPx(this, 8f))
        // A speed of exactly 1 shows the generic label instead of "1.0X".
        if (speedsetting == 1f) {
            findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "倍速"
        } else {
            findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "${speedsetting}X"
        }
        findViewById<TextView>(R.id.number)?.background?.alpha = 80
        val speedCallback = object : SpeedAdapter.SpeedCallback {
            override fun onBuySelected(id: String, url: String, title: String) {

            }

            override fun onSpeedSelected(po: Int, speed: Float) {
                currSpeed = po
                speedAdapter?.setSpeed(po)
                AppCacheStore.saveAudioSpeed(speed)
                // The drawable is picked from beisulist by currSpeed, not from playbackMultiples
                // by speedIndex as above, so both lists must stay in the same order as the adapter
                // positions.
                val drawStart = ContextCompat.getDrawable(this@CourseDetailActivity,beisulist[currSpeed])
                drawStart?.setBounds(0, 0, drawStart.minimumWidth, drawStart.minimumHeight)
                findViewById<TextView>(R.id.wengao)?.setCompoundDrawables(null, drawStart, null, null)
                findViewById<TextView>(R.id.wengao)?.setCompoundDrawablePadding(DensityUtil.dpToPx(this@CourseDetailActivity, 8f))
                if (speed == 1f) {
                    findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "倍速"
                } else {
                    findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "${speed}X"
                }
                val bundle = createPlayArguments()
                bundle.putFloat("speed",speed)
                sendPlayerAction("action_speed", bundle)
            }
        }
        speedAdapter = SpeedAdapter(this, speedCallback)
        RecyclerViewBinder.bind(this, findViewById(R.id.speedRecyclerView), speedAdapter)

        // The button for entering the course room only shows when the screen underneath is not
        // already the course room. This also avoids stacking two course rooms.
        if (ActivityCacheHelper.getInstance().currentActivity() != null && ActivityCacheHelper.getInstance().currentActivity().javaClass != CourseRoomDetailActivity::class.java) {
            findViewById<BorderTextView>(R.id.enter_courseroom)?.visibility = VISIBLE
            findViewById<BorderTextView>(R.id.enter_courseroom)?.setOnClickListener(this)
        } else {
            findViewById<BorderTextView>(R.id.enter_courseroom)?.visibility = GONE
        }

        fragments = ArrayList()

        draftFragment = SectionClassDraftFragment()
        commentFragment = SectionClassCommentFragment()
        wareFragment = SectionClassWareFragment()

        findViewById<ScrollIndicatorView>(R.id.indicator_layout).setSplitAuto(true)
        val drawableBar = DrawableScrollBar(this, R.drawable.page_scroll_bar2)
        drawableBar.width = DensityUtil.dpToPx(this, 15f)
        drawableBar.height = DensityUtil.dpToPx(this, 3f)
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).setScrollBar(drawableBar)
        scrollIndicatorBinder = IndicatorController(findViewById<ScrollIndicatorView>(R.id.indicator_layout), findViewById<PointerViewPager>(R.id.viewpager))
        // There are three tabs, matching the draft, comment and ware fragments created above.
        scrollIndicatorBinder?.setTabCount(3)
        findViewById<PointerViewPager>(R.id.viewpager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    val item = scrollIndicatorBinder?.getTabProvider()?.getItemView(position)
                    val textView = item?.findViewById(R.id.tv_tab) as TextView?
                    val title = textView?.text?.toString()
                    // The comment bar shows only for a bought course that has not been marked
                    // received, while comments are enabled and the selected tab is titled "评论".
                    // Every other case hides it.
                    if ("Y" == course?.getIsbuy()){
                        if("Y" == course?.getIfreceive()){
                            findViewById<RelativeLayout>(R.id.comment_layout).visibility = GONE
                        }else{
                            if (ApiConfig.isCommentEnabled() && "评论" == title) {
                                findViewById<RelativeLayout>(R.id.comment_layout).visibility = VISIBLE
                            } else {
                                findViewById<RelativeLayout>(R.id.comment_layout).visibility = GONE
                            }
                        }

                    }else{
                        findViewById<RelativeLayout>(R.id.comment_layout).visibility = GONE
                    }
                }
            }
        )
        scrollIndicatorBinder?.setOnTransitionListener {
                view, index, selectPos -> updateTabStyle(this, view, index, selectPos)
        }
        // The adapter is set last, after the page listener and the transition listener are
        // attached, so the first tab selection already goes through them.
        pageHelper = TabPagerAdapter(supportFragmentManager, this, 1.2f)
        scrollIndicatorBinder?.setAdapter(pageHelper)
    }

}
