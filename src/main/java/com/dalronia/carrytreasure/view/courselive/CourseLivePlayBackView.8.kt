package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.NoScrollViewPager
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter
import com.dalronia.saleshelper.R
import unnamed.FilePaths
import unnamed.ImageLoader2
import unnamed.LogUtil
import unnamed.PlayerMediaInterface
import unnamed.RefreshEvent
import unnamed.StringUtils
import unnamed.StudyRecorder
import unnamed.UserUtil
import unnamed.o5
import unnamed.r5
import unnamed.yc3
import java.io.File
import java.util.ArrayList
import java.util.TimerTask

/*
 * This file holds one section of a large live-course playback view. This section covers
 * media source setup, PPT slide display, audio switching and playback progress updates.
 * Members used here and declared in other sections:
 *   pptPlayingIndex, isSeeking
 *   fun isTrialExpired(): Boolean
 *   fun setPPT(position: Long)
 *   fun updateAudioBackground()
 *   fun startTrialPlayback()
 *   fun hideControls()
 *   fun pausePlayback()
 *   fun hideView(view: View)
 *   EvaluateTask, SpearUpdateTask, PptImageListener
 */
class CourseLivePlayBackView : Jzvd {

    private var mainHandler: Handler? = null
    private var fullscreenPending = false
    private var course: Course01? = null
    /*PPT切换事件*/
    private var pptIndex = 0
    private var evaluateHandler: Handler? = null
    private var lastPosition: Long = 0
    private var mContext: Context? = null
    private var duration = 0
    private var mediaType: String? = "video"
    //播放类型 audio/video
    private var playType: String? = "video"
    private var videoUrl: String? = ""
    private var audioUrl: String? = ""
    private var autoPlayEnabled = true
    private var evaluateFlag: String? = "N"
    private var evaluateTask: EvaluateTask = EvaluateTask()
    private val spearUpdateTask: Runnable = SpearUpdateTask()

    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            hideControls()
        }
    }

    fun setUp(mediaType: String?, lectureUrl: String?, url: String?, url_real: String?, title: String?, flag: String?, screen: Int) {
        this.mediaType = mediaType
        this.duration = 0
        this.audioUrl = url_real
        // Pending periodic and evaluate callbacks are removed before the source is replaced.
        // Otherwise they would fire against the previous media.
        mainHandler?.removeCallbacks(spearUpdateTask)
        evaluateHandler?.removeCallbacks(evaluateTask)
        //读取上次播放位置
        l = UserUtil.getPlayPosition(mContext, "livecourseid:" + course?.courseroomid, "")

        playType = mediaType

        if ("video" == mediaType) {
            // When flag is "1", the lecture stream is played and the stream-switch controls are
            // hidden. Any other flag plays url and shows them.
            if ("1" == flag) {
                videoUrl = lectureUrl
                findViewById<TextView>(R.id.tv_switch_stream).visibility = View.GONE
                findViewById<View>(R.id.switch_line).visibility = View.GONE
            } else {
                videoUrl = url
                findViewById<TextView>(R.id.tv_switch_stream).visibility = View.VISIBLE
                findViewById<View>(R.id.switch_line).visibility = View.VISIBLE
            }
            val video_audio_bg = findViewById<RelativeLayout>(R.id.video_audio_bg_layout)
            video_audio_bg.visibility = View.GONE
            // Without an audio-only URL, the switch-to-audio entry and its divider are hidden.
            if (StringUtils.isEmpty(url_real)) {
                findViewById<View>(R.id.switch_line).visibility = View.GONE
                findViewById<TextView>(R.id.tv_switch_audio).visibility = View.GONE
            }
            val fileName = StringUtils.getFileName(videoUrl, mediaType)
            val filePath = FilePaths.basePath + "ibd-down/" + fileName
            val file = File(filePath)
            // A file already under the download folder is played instead of the remote URL. It is
            // looked up by the name StringUtils.getFileName derives from the URL.
            if (file.exists()) {
                //本地已下载文件
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mContext!!, "com.dalronia.saleshelper.FileProvider", file)
                } else {
                    uri = Uri.fromFile(file)
                }
                a(uri.toString(), title, screen, PlayerMediaInterface::class.java)
            } else {
                a(videoUrl, title, screen, PlayerMediaInterface::class.java)
            }
        } else {
            findViewById<BorderLinearLayout>(R.id.ll_switch).visibility = View.GONE
            val textView = findViewById<TextView>(R.id.livename)
            textView.visibility = View.VISIBLE
            textView.text = course?.adminusername + "的语音直播"

            findViewById<TextView>(R.id.change_btn).visibility = View.GONE
            val video_audio_bg = findViewById<RelativeLayout>(R.id.video_audio_bg_layout)
            video_audio_bg.visibility = View.VISIBLE
            findViewById<TextView>(R.id.change_btn).setCompoundDrawables(null, null, null, null)
            val fileName = StringUtils.getFileName(url_real, mediaType)
            val filePath = FilePaths.basePath + "ibd-down/" + fileName
            val file = File(filePath)
            if (file.exists()) {
                //本地已下载文件
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context!!, "com.dalronia.saleshelper.FileProvider", file)
                } else {
                    uri = Uri.fromFile(file)
                }
                a(uri.toString(), title, screen, PlayerMediaInterface::class.java)
            } else {
                a(url_real, title, screen, PlayerMediaInterface::class.java)
            }
        }
        updateAudioBackground()
    }

    override fun a(jzDataSource: o5, screen: Int, mediaInterfaceClass: Class<*>) {
        // Drops a new data source if either w or x was set within the last 200 ms. This debounces
        // rapid repeated setUp calls.
        if (System.currentTimeMillis() - w < 200) {
            return
        }
        if (System.currentTimeMillis() - x < 200) {
            return
        }
        super.a(jzDataSource, screen, mediaInterfaceClass)
        setScreen(screen)
    }

    override fun a(jzDataSource: o5, seekToPosition: Long) {
        super.a(jzDataSource, seekToPosition)
        val dataSource = d_3
        // A data source with no f gets the single-element array [2]. This keeps f non-null for the
        // rest of playback.
        if (dataSource.f == null) {
            dataSource.f = arrayOf<Any>(2)
        }
    }

    /**
     * Builds one ImageView per slide URL and shares a single adapter between the portrait and
     * fullscreen pagers. With a null or empty list, only the area sizes change.
     */
    private fun showPptImages(ss: List<String>?, w: Int, h: Int) {
        val views: MutableList<ImageView> = ArrayList()
        val params = findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
        params.width = w
        params.height = h
        //设置ppt区域大小
        val params2 = findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
        params2.width = w
        params2.height = h
        if (ss != null && ss.size != 0) {
            for (i in 0 until ss.size) {
                val pptImages = ImageView(mContext)
                ImageLoader2.loadWithListener(mContext, ss[i], R.color.transparen, w, h, pptImages, PptImageListener())

                pptImages.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (c == 1 && Jzvd.T2 == 0) {
                            hideView(v)
                        }
                    }
                })
                views.add(pptImages)
            }
            //绑定PPT适配器
            val adapter = ViewPagerAdapter(views)
            findViewById<NoScrollViewPager>(R.id.ppt_viewpager).adapter = adapter
            // pptIndex keeps the page the viewer was on, so a rebuilt pager opens there without
            // animation.
            findViewById<NoScrollViewPager>(R.id.ppt_viewpager).setCurrentItem(pptIndex, false)
            findViewById<NoScrollViewPager>(R.id.ppt_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    // Moving away from the slide currently being presented sets isSeeking.
                    // Returning to pptPlayingIndex clears it.
                    if (position == pptPlayingIndex) {
                        isSeeking = false
                        findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.VISIBLE
                    } else {
                        isSeeking = true
                        findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.GONE
                    }
                    pptIndex = position
                    // The counter is 1-based, so position 0 of 12 slides reads "1/12".
                    findViewById<BorderTextView>(R.id.pptnum).text = (position + 1).toString() + "/" + ss.size
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
            //横屏PPT
            findViewById<NoScrollViewPager>(R.id.viewpager_fullScreen).adapter = adapter
            findViewById<NoScrollViewPager>(R.id.viewpager_fullScreen).setCurrentItem(pptIndex, false)
            findViewById<NoScrollViewPager>(R.id.viewpager_fullScreen).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    pptIndex = position
                    if (position == pptPlayingIndex) {
                        isSeeking = false
                        findViewById<BorderTextView>(R.id.ppt_index).text = (position + 1).toString() + "/" + ss.size + " 当前演示"
                    } else {
                        isSeeking = true
                        findViewById<BorderTextView>(R.id.ppt_index).text = (position + 1).toString() + "/" + ss.size
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }

    private fun showPptCover(rl_ppt: FrameLayout, w: Int, h: Int, path: String) {
        val pptCover = ImageView(mContext)
        pptCover.scaleType = ImageView.ScaleType.CENTER_INSIDE
        pptCover.setBackgroundColor(Color.parseColor("#313135"))
        pptCover.layoutParams = RelativeLayout.LayoutParams(w, h)
        ImageLoader2.load(mContext, path, R.color.black, w, h, pptCover)
        // Clears the container first, so the cover is its only child.
        rl_ppt.removeAllViews()
        rl_ppt.addView(pptCover)
    }

    /**
     * Stops video-side timers and records state before handing playback to PlayService.
     */
    fun switchToAudio(fromProgress: Boolean) {
        fullscreenPending = false
        autoPlayEnabled = false
        StudyRecorder.setPlayState(mContext, "2")
        StudyRecorder.saveRecord(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", 0)
        mainHandler?.removeCallbacks(spearUpdateTask)
        evaluateHandler?.removeCallbacks(evaluateTask)
        val bundle = Bundle()
        bundle.putString("liveuid", "livecourseid:" + course?.courseroomid)
        bundle.putString("trainid", "")
        bundle.putString("memberid", "")
        bundle.putString("url", course?.audiourl)
        bundle.putString("coursename", course?.title)
        bundle.putInt("position", 0)
        if (fromProgress) {
            // The playing command is sent only when switching from progress, an audio URL exists
            // and state b is 5.
            if (!StringUtils.isEmpty(course?.audiourl) && b == 5) {
                PlayService.Companion.sendCommand(mContext!!, PlayService.Companion.playingAction(), bundle)
            }
        }
        // With no audio URL the service is sent to idle and local playback paused.
        if (StringUtils.isEmpty(course?.audiourl)) {
            PlayService.Companion.sendCommand(mContext!!, PlayService.Companion.idleAction(), bundle)
            pausePlayback()
        }
        Jzvd.P()
    }

    override fun a(progress: Int, position: Long, duration: Long) {
        super.a(progress, position, duration)
        // A progress of 0 leaves the bars where they are; only the time labels are refreshed.
        if (progress != 0) {
            (findViewById<View>(R.id.bottom_seek_progress_fullscreen) as SeekBar).progress = progress
            (findViewById<View>(R.id.bottom_seek_progress) as SeekBar).progress = progress
            (findViewById<View>(R.id.bottom_progress) as ProgressBar).progress = progress
        }
        (findViewById<View>(R.id.current_fullscreen) as TextView).text = r5.a(position)
        (findViewById<View>(R.id.total_fullscreen) as TextView).text = r5.a(duration)
        (findViewById<View>(R.id.current) as TextView).text = r5.a(position)
        (findViewById<View>(R.id.total) as TextView).text = r5.a(duration)
        lastPosition = position
        setPPT(position)
        val seconds = position / 1000
        LogUtil.log("myCourseJzvd", "duration=" + duration +
                        "，position=" + position +
                        "，seconds = " + seconds +
                        "，state = " + b +
                        "，progress=" + progress)
        // This is the evaluate threshold as a percentage. A course with no aboutCourseroomid
        // always gets 70, which passes the check against 60. Otherwise it is speed times 100, so a
        // speed of 0.65 gives 65. A null speed throws here.
        val courseCanShowEvaluate: Float = if (StringUtils.isEmpty(course?.aboutCourseroomid)) {
            70f
        } else {
            course?.speed?.toFloat()!! * 100
        }
        // The evaluate prompt needs evaluateFlag other than "Y", a threshold above 60 and progress
        // past 50. Since this runs on every progress tick, the event is posted again on each tick
        // until the user has evaluated.
        if ("Y" != evaluateFlag && courseCanShowEvaluate > 60.0f && progress > 50) {
            //未评价过时才提示评价
            if (!UserUtil.hasEvaluated(mContext, course?.courseroomid)) {
                yc3.f().c(RefreshEvent(true, "showEvaluateTip"))
                if (c == 1) {
                    findViewById<View>(R.id.livecourse_evaluate)?.visibility = View.VISIBLE
                    // The evaluate view is shown only when c == 1. evaluateTask runs 30 seconds
                    // later, and setUp and switchToAudio cancel it.
                    evaluateHandler?.postDelayed(evaluateTask, 30000L)
                }
            }
        }
        UserUtil.saveCourseHistory(mContext, "livecourseid:" + course?.courseroomid, course?.shareimg, course?.title, course?.adminusername, StringUtils.formatSeconds((duration / 1000).toString()), 0)
        // Position, seconds and study records are saved only while b is 5.
        if (b == 5) {
            UserUtil.savePlayPosition(mContext, "livecourseid:" + course?.courseroomid, position, "")
            //记录播放秒数
            UserUtil.savePlaySeconds(mContext, "livecourseid:" + course?.courseroomid, seconds.toInt(), "")
            //记录学习记录
            val learningNoteRate = UserUtil.getLearningNoteRate(mContext)
            // Writes a study record when the whole seconds played since the resumed position l is
            // a multiple of learningNoteRate. For example, with a rate of 30, resuming at 10000 ms
            // and now at 70000 ms gives 60 seconds, so a record is written. A rate of 0 skips
            // this, which also avoids a modulo by zero.
            if (learningNoteRate != 0 && seconds != 0L && ((position - l) / 1000).toInt() % learningNoteRate == 0) {
                StudyRecorder.saveRecord(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
        }
        //试看结束时处理
        if (b == 5 && isTrialExpired()) {
            startTrialPlayback()
        }
    }
}
