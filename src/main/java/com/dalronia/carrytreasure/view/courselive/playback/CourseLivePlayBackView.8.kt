package com.dalronia.carrytreasure.view.courselive.playback

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayDeque
import java.util.ArrayList
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.NetworkUtils
import unnamed.PlaybackTouchListener
import unnamed.StringUtils2

class CourseLivePlayBackView : Jzvd {
    private var context: Context? = null
    private var doubleClickInterval: Long = 200
    private var lastClickTime = 0L
    private var pendingTasks = ArrayDeque<Runnable>()
    private var pptImages: List<String>? = ArrayList()
    private var pptList: List<PPTList>? = ArrayList()
    private var course: Course01? = null
    private var pageIndex = 0
    private var controlsLocked = false
    private var autoShowPpt = false
    private var hasStarted = false
    private var playedMillis = 0L
    private var lastUpdateMs = 0L
    private var playbackListener: PlaybackTouchListener? = null

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        super.onStartTrackingTouch(seekBar)
        // Hide timers stop while the user drags so the controls stay visible during the seek.
        cancelTimers()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        super.onStopTrackingTouch(seekBar)
        startHideTimer()
        // Releasing the seek bar unlocks the controls, and the slide is resynced to the new
        // progress value.
        controlsLocked = false
        val total = seekBar!!.progress.toLong()
        setPPT(total)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            // These raw view ids get no special handling beyond holding the auto-hide timer while
            // pressed and restarting it on release.
            2131362089, 2131362163, 2131362164, 2131363097 -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        cancelTimers()
                    }
                    MotionEvent.ACTION_UP -> {
                        startHideTimer()
                    }
                }
            }
            R.id.textureViewContainer -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                    }
                    MotionEvent.ACTION_UP -> {
                        if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                            findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                        }
                        startHideTimer()
                        if (bottomProgressEnabled) {
                            val duration = duration
                            // A zero duration is replaced by 1 to avoid dividing by zero; for
                            // example, position 30000 of duration 120000 gives 25 percent.
                            val progress =
                                (playPosition * 100 / if (duration == 0L) 1L else duration).toInt()
                            findViewById<ProgressBar>(R.id.bottom_progress).progress = progress
                        }
                        val delay = doubleClickInterval + 20

                        // 创建新的 Runnable 并加入队列
                        val task = Runnable {
                            resumeIfIdle(this@CourseLivePlayBackView)
                        }

                        // The resume task is posted after the double-click window plus 20 ms, so a
                        // second tap within the window can cancel it before it runs.
                        v.postDelayed(task, delay)

                        // 管理队列
                        pendingTasks.add(task)
                        // Only the two most recent resume tasks are kept; older ones drop out of
                        // the queue but stay posted on the view, so a later double tap can no
                        // longer cancel them.
                        while (pendingTasks.size > 2) {
                            pendingTasks.pollFirst()
                        }

                        // Both taps of a double tap post a resume task, and a tap counts as the
                        // second only if it lands under doubleClickInterval (200 ms) after the
                        // previous ACTION_UP.
                        val now = System.currentTimeMillis()
                        // 检测双击
                        if (now - lastClickTime < doubleClickInterval) {
                            // 执行双击逻辑
                            // 取消所有延迟任务
                            pendingTasks.forEach { v.removeCallbacks(it) }
                            // In states 5 and 6 the double tap clicks the start button and then
                            // the fullscreen start button; both clicks are fired on every double
                            // tap in those states.
                            if (state == 5 || state == 6) {
                                findViewById<ImageView>(R.id.start).performClick()
                                findViewById<ImageView>(R.id.start_fullscreen).performClick()
                            }
                        }
                        // Updated on every ACTION_UP, so a third quick tap also counts as a double
                        // tap against the second.
                        lastClickTime = now
                    }
                }
            }
        }
        return super.onTouch(v, event)
    }

    /**
     * 重置屏幕状态
     */
    fun resetScreenState() {
        if (screen == 0) {
            if (Jzvd.systemUiHidden) {
                NetworkUtils.showStatusBar(context)
                NetworkUtils.showSystemUi(context)
            }
        } else {
            NetworkUtils.hideStatusBar(context)
            NetworkUtils.hideSystemUi(context)
        }
        val currentJzvd: Jzvd? = Jzvd.currentJzvd
        // Live-playback setup runs only when the current player is not one of these views.
        if (currentJzvd !is CourseLivePlayBackView) {
            setupLivePlayback()
        }
    }

    fun setupPptPages(images: List<String>?, pptWidth: Int, pptHeight: Int) {
        if (images.isNullOrEmpty()) return
        // Screen type "2" uses the full-screen pager sized to the screen; other types use the
        // inline pager sized by the given width and height.
        if ("2" == course?.screentype) {
            val boardIds1: MutableList<QualifyPlayPptModel> = java.util.ArrayList()
            for (i in images.indices) {
                val boardIdModel = QualifyPlayPptModel()
                boardIdModel.imgUrl = images[i]
                boardIds1.add(boardIdModel)
            }
            // 适配器
            val pptAdapter = ImagePagerAdapter(
                DensityUtil.getScreenHeight(context),
                DensityUtil.getScreenWidth(context),
                object : ItemClickListener {
                    override fun onItemClick(position: Int, data: Any, view: View) {
                        val modeClick = View.OnClickListener {
                            if (screen == 1 && fullscreenPanelState == 0) {
                                hideView(
                                    this@CourseLivePlayBackView,
                                    view
                                )
                            }
                        }
                        modeClick.onClick(view)
                    }
                },
                null
            )
            findViewById<ViewPager2>(R.id.viewpager_fullScreen).adapter = pptAdapter
            pptAdapter.setData2(boardIds1)

            findViewById<ViewPager2>(R.id.viewpager_fullScreen).setCurrentItem(
                pageIndex,
                false
            )
            // 监听页面变化
            findViewById<ViewPager2>(R.id.viewpager_fullScreen).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    pageIndex = position
                    // A page is tagged as the current one only when it matches getCurrentIndex();
                    // browsing to any other page locks the controls.
                    if (position == getCurrentIndex()) {
                        controlsLocked = false
                        findViewById<BorderTextView>(R.id.ppt_index).text =
                            "${position + 1}/${images.size} 当前演示"
                    } else {
                        controlsLocked = true
                        findViewById<BorderTextView>(R.id.ppt_index).text =
                            "${position + 1}/${images.size}"
                    }
                }

                override fun onPageScrolled(p: Int, o: Float, pi: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
        }else{
            // 设置ViewPager2容器LayoutParams
            val paramsPPT =
                findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
            // These layout params are changed in place without requestLayout, so the new size
            // takes effect on the next layout pass.
            paramsPPT.width = pptWidth
            paramsPPT.height = pptHeight
            val paramsPPT2 =
                findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
            paramsPPT2.width = pptWidth
            paramsPPT2.height = pptHeight
            val boardIds1: MutableList<QualifyPlayPptModel> = java.util.ArrayList()
            for (i in images.indices) {
                val boardIdModel = QualifyPlayPptModel()
                boardIdModel.imgUrl = images[i]
                boardIds1.add(boardIdModel)
            }
            // 适配器
            val pptAdapter = ImagePagerAdapter(pptWidth, pptHeight, object : ItemClickListener {
                override fun onItemClick(position: Int, data: Any, view: View) {
                    val modeClick = View.OnClickListener {
                        if (screen == 1 && fullscreenPanelState == 0) {
                            hideView(
                                this@CourseLivePlayBackView,
                                view
                            )
                        }
                    }
                    modeClick.onClick(view)
                }
            }, null)
            findViewById<ViewPager2>(R.id.ppt_viewpager).adapter = pptAdapter
            pptAdapter.setData2(boardIds1)
            findViewById<ViewPager2>(R.id.ppt_viewpager).setCurrentItem(
                pageIndex,
                false
            )
            // 监听页面变化
            findViewById<ViewPager2>(R.id.ppt_viewpager).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (position == getCurrentIndex()) {
                        controlsLocked = false
                        findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.VISIBLE
                    } else {
                        controlsLocked = true
                        findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.GONE
                    }
                    // pageIndex is saved so the pager reopens on the same page when it is rebuilt.
                    pageIndex = position
                    findViewById<BorderTextView>(R.id.pptnum).text = "${position + 1}/${images.size}"
                }

                override fun onPageScrolled(p: Int, o: Float, pi: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }

    /**
     * 缓存当前课程的音频消息和课程信息
     */
    fun shareLiveCourse() {
        val datas: MutableList<ZhiboMessageBean> = java.util.ArrayList()
        val data2 = ZhiboMessageBean()
        // The cached message prefers the audio URL, then the HD video, then the SD video.
        data2.msg = if(StringUtils2.isEmptyOrNull(course?.audiourl)){
            if (StringUtils2.isEmptyOrNull(course?.videourlhd)) course?.videourlsd else course?.videourlhd
        }else{
            course?.audiourl
        }
        data2.audiotime = "0"
        data2.msguid = "livecourseid-${course?.courseroomid}"
        data2.msgtype = "audio"
        datas.add(data2)
        AppCacheStore.saveLiveDataContent(
            "livecourseid:${course?.courseroomid}",
            JsonParser.toJson(datas)
        )
        AppCacheStore.saveLiveBean(
            "livecourseid:${course?.courseroomid}",
            course?.shareimg,
            course?.title,
            course?.adminusername,
            StringUtils2.formatSecondsColon(
                lastUpdateMs.toString()
            ),
            0
        )
    }

    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        // A zero buffer value is ignored, so the secondary progress on all three bars keeps its
        // last nonzero value.
        if(bufferProgress != 0){
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen).secondaryProgress = bufferProgress
            findViewById<SeekBar>(R.id.bottom_seek_progress).secondaryProgress = bufferProgress
            findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress = bufferProgress
        }
    }

    fun setCollect(iscollection: String?) {
        // Only the exact string "Y" shows the collected icon; null or anything else shows the
        // uncollected one.
        if ("Y" == iscollection) {
            (findViewById<ImageView>(R.id.iv_courselive_collect))?.setImageResource(R.mipmap.iv_collection_done)
        } else {
            (findViewById<ImageView>(R.id.iv_courselive_collect))?.setImageResource(R.mipmap.iv_collection)
        }
    }


    @SuppressLint("SetTextI18n")
    fun setData(course: Course01?) {
        this.course = course
        ImageLoader.loadImage(
            course?.adminheadurl,
            R.drawable.user_card_head,
            findViewById<CircleImageView>(R.id.headimage)
        )
        // Any non-empty inshowppt value turns on autoShowPpt; a later empty value never turns it
        // back off.
        if (!StringUtils2.isEmptyOrNull(course?.inshowppt)) {
            autoShowPpt = true
        }
        this.pptImages = course?.piclist
        this.pptList = course?.switchlist
        if (pptImages != null && pptImages?.size != 0) {
            findViewById<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.GONE
            findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = View.VISIBLE
            // The counters start at page 1 whatever pageIndex is until a page change callback
            // fires.
            findViewById<BorderTextView>(R.id.pptnum).text = "1/" + pptImages?.size.toString()
            findViewById<BorderTextView>(R.id.ppt_index).text =
                "1/" + pptImages?.size.toString() + " 当前演示"
            if (autoShowPpt) {
                findViewById<BorderTextView>(R.id.tv_exit_ppt).text = "课件演示中"
            } else {
                findViewById<BorderTextView>(R.id.tv_exit_ppt).text = "暂未演示课件"
            }
            setupPptPages(
                pptImages,
                DensityUtil.getScreenWidth(context),
                DensityUtil.dp2px(context, 200f)
            )
        } else {
            findViewById<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.VISIBLE
            findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ppt).visibility = View.GONE
        }
        // Screen type "2" always hides the landscape PPT button, even when slides are present.
        if("2"==this.course?.screentype){
            findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
        }
        setCollect(this.course?.iscollection)
        setRenqi(course?.renqi)
        AppCacheStore.saveLiveData(
            "livecourseid:${course?.courseroomid}",
            "live"
        )
        // The touch slop is 10 dp rounded to pixels; at density 3.0 that is (30 + 0.5) truncated
        // to 30 px.
        playbackListener = PlaybackTouchListener(
            context,
            findViewById<FrameLayout>(R.id.parent_layout),
            findViewById<FrameLayout>(R.id.rl_fullscreen),
            (10 * resources.displayMetrics.density + 0.5f).toInt()
        )
        findViewById<FrameLayout>(R.id.rl_fullscreen).setOnTouchListener(playbackListener)
    }

    fun checkTrialExpired(): Boolean {
        // Once hasStarted is set, the trial check is skipped for good.
        if (hasStarted) return false
        // VIP / 邀请 / 购买 不受限制
        if ("3" != course?.userrole || "Y" == course?.ifTopVip || "Y" == course?.ifInvited || "Y" == course?.isbuy) return false
        // 试听分钟
        if (StringUtils2.isEmptyOrNull(course?.tryMinutes) || "0" == course?.tryMinutes) return false
        // A non-numeric tryMinutes throws here; for example, "5" gives 300000 ms, which is
        // compared against playedMillis.
        val tryMinutes = course?.tryMinutes?.toInt()
        val playedSeconds = playedMillis
        val tryMinutesMillis = tryMinutes?.times(60 * 1000)
        val trialExpired = playedSeconds >= tryMinutesMillis!!
        // The expiry check triggers the extra playback handling only in full screen.
        if (trialExpired && screen == 1) {
            isPlaybackActive()
        }
        return trialExpired
    }

    fun dispatchPlayState() {
        // Each state's controls are redrawn only while the control layout is visible; other states
        // leave the controls alone.
        when (state) {
            1 -> {
                if (controlLayout.visibility == View.VISIBLE)
                    showSeekControls()
            }
            5 -> {
                if (controlLayout.visibility == View.VISIBLE)
                    showCompleteControls()
            }
            6 -> {
                if (controlLayout.visibility == View.VISIBLE)
                    showReplayControls()
            }
            7 -> {
                if (controlLayout.visibility == View.VISIBLE)
                    showErrorControls()
            }
        }
    }
}
