package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jzvd.Jzvd
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.saleshelper.R
import java.util.TimerTask
import unnamed.DensityUtils
import unnamed.DisplayUtil
import unnamed.ImageLoader2
import unnamed.PlayStateUtil
import unnamed.PlaybackDataSource
import unnamed.UserUtil

class CourseLivePlayBackView : Jzvd {

    private var course: Course01? = null
    private var pptPictures: List<String>? = ArrayList()
    private var pptIndex = 0
    private var mContext: Context? = null
    private var courseTitle: String? = ""
    private var audioUrl = ""
    private var isNormalScreen = true

    /**
     * 关闭评价界面
     */
    fun closeEvaluate() {
        evaluateFlag = "Y"
        UserUtil.markEvaluateClosed(mContext, course?.courseroomid)
        val rl1 = findViewById<View>(R.id.livecourse_evaluate)
        if (rl1 != null) {
            rl1.visibility = View.GONE
        }
        handler?.removeCallbacks(clickListener)
    }

    private var evaluateFlag = "N"
    /**
     * Resets the stored resume position and index for this course to zero before finishing, so a
     * later replay starts from the beginning rather than the saved point.
     */
    override fun n() {
        l = 0L
        val recyclerLayout = findViewById<LinearLayout>(R.id.recyclerLayout)
        recyclerLayout.visibility = View.GONE
        UserUtil.saveLongValue(mContext, "livecourseid:" + course?.courseroomid, 0L, "")
        UserUtil.saveIntValue(mContext, "livecourseid:" + course?.courseroomid, 0, "")
        PlayStateUtil.updateState(mContext, -1, "2", "", "")
        PlayStateUtil.updateType(mContext, "2")
        // When c is 1 the view calls q() in place of the base completion handling, so super.n()
        // and reserveSlotOne() run only when c is not 1.
        if (c == 1) {
            q()
        } else {
            super.n()
            reserveSlotOne()
        }
    }

    private var playType = "video"//播放类型，video/audio
    private var handler: Handler? = null

    /**
     * 在视频和音频播放之间切换
     */
    fun switchMediaType() {
        // The current value of O is copied into l before the data source is swapped, so the new
        // stream is started from that position by a(dataSource, l).
        l = O
        if ("video" == playType) {
            //切换音频
            playType = "audio"
            val rl2: RelativeLayout = findViewById(R.id.video_audio_bg_layout)
            rl2.visibility = View.VISIBLE
            val switchStream = findViewById<TextView>(R.id.tv_switch_stream)
            switchStream.visibility = View.GONE
            val cutLineLayout = findViewById<View>(R.id.switch_line)
            cutLineLayout.visibility = View.GONE

            // The audio stream is built from audioUrl, while switching back to video uses
            // courseTitle, which switchDefinition() sets to the chosen SD or HD URL.
            val dataSource = PlaybackDataSource(audioUrl, "")
            a(dataSource, l)
            if (mContext is LiveCourseActivity) {
                (mContext as LiveCourseActivity).setChangeVideoImage()
            }
            val changeAudio = findViewById<TextView>(R.id.tv_switch_audio)
            changeAudio.text = "视频"
            val bottomImage: TextView = findViewById(R.id.change_btn)
            bottomImage.text = "播放视频"
            if (c == 0) {
                // When c is 0 the normal-screen PPT container is emptied and hidden in audio mode;
                // the PPT image returns only when switching back to video.
                findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
            } else {
                if (!pptPictures.isNullOrEmpty()) {
                    // The PPT thumbnail is added only when Jzvd.T2 is 0; otherwise the fullscreen
                    // PPT layouts are left as they were.
                    if (Jzvd.T2 == 0) {
                        findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                        setTextureView(findViewById(R.id.surface_container))
                        // The same empty check as the enclosing branch, so pptPictures!![pptIndex]
                        // is reached only with a non-empty list; pptIndex must still be within the
                        // list size.
                        if (!pptPictures.isNullOrEmpty()) {
                            val myImageView = ImageView(mContext)
                            myImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            // The thumbnail is 170 by 94 dp, and the same size is given to the
                            // image loader so the loaded bitmap matches the view.
                            myImageView.layoutParams = FrameLayout.LayoutParams(
                                DensityUtils.dip2px(
                                    mContext,
                                    170f
                                ),
                                DensityUtils.dip2px(
                                    mContext,
                                    94f
                                )
                            )
                            ImageLoader2.loadImage(
                                mContext,
                                pptPictures!![pptIndex],
                                R.drawable.newbanner_default,
                                DensityUtils.dip2px(
                                    mContext,
                                    170f
                                ),
                                DensityUtils.dip2px(
                                    mContext,
                                    94f
                                ),
                                myImageView
                            )
                            findViewById<FrameLayout>(R.id.rl_fullscreen).addView(myImageView)
                        }
                    }
                } else {
                    findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                }
            }
        } else {
            //切换视频
            playType = "video"
            val rl2: RelativeLayout = findViewById(R.id.video_audio_bg_layout)
            rl2.visibility = View.GONE
            // The stream-switch controls are shown again only when the course definition is "2";
            // in audio mode they are always hidden.
            if ("2" == course?.definition) {
                val switchStream = findViewById<TextView>(R.id.tv_switch_stream)
                switchStream.visibility = View.VISIBLE
                val cutLineLayout = findViewById<View>(R.id.switch_line)
                cutLineLayout.visibility = View.VISIBLE
            }
            val dataSource = PlaybackDataSource(courseTitle, "")
            a(dataSource, l)
            findViewById<TextView>(R.id.tv_switch_audio).text = "语音"
            if (mContext is LiveCourseActivity) {
                (mContext as LiveCourseActivity).setChangeAudioImage()
            }
            if (c == 0) {
                if (!pptPictures.isNullOrEmpty()) {
                    findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.VISIBLE
                    // isNormalScreen decides which container holds the PPT picture and which holds
                    // the video texture; the two branches swap these roles.
                    if (isNormalScreen) {
                        a(
                            findViewById<FrameLayout>(R.id.surface_container),
                            DensityUtils.getScreenWidth(mContext),
                            (DensityUtils.getScreenWidth(mContext) * 0.61).toInt(),
                            pptPictures!![pptIndex]
                        )
                        setTextureView(findViewById(R.id.rl_normalscreen))
                    } else {
                        a(
                            findViewById<FrameLayout>(R.id.rl_normalscreen),
                            DensityUtils.getScreenWidth(mContext),
                            (DensityUtils.getScreenWidth(mContext) * 0.61).toInt(),
                            pptPictures!![pptIndex]
                        )
                        setTextureView(findViewById(R.id.surface_container))
                    }
                } else {
                    findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
                }
            } else {
                if (!pptPictures.isNullOrEmpty()) {
                    findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                    if (Jzvd.T2 == 0) {
                        findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                        setTextureView(findViewById(R.id.rl_fullscreen))
                    }
                } else {
                    findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                }
            }
        }
        // Runs after every switch in either direction, so the audio background always reflects the
        // new playType.
        updateAudioBackground()
    }


    fun switchDefinition() {
        // The label shows the definition to switch to: "标清" selects videourlsd and then offers
        // "高清", and any other text selects videourlhd.
        val switchText = (findViewById<TextView>(R.id.tv_switch_stream)).text.toString()
        if ("标清" == switchText) {
            (findViewById<TextView>(R.id.tv_switch_stream)).text = "高清"
            courseTitle = course?.videourlsd
            a(course?.videourlsd, "", c);
            val vip = course?.ifTopVip
            val keTing = course?.ifCanTestTopVip
            // The VIP state is refreshed after each definition change, since the new source is
            // started with a(...) before it.
            updateVipState(vip, keTing)
        } else {
            (findViewById<TextView>(R.id.tv_switch_stream)).text = "标清"
            courseTitle = course?.videourlhd
            a(course?.videourlhd, "", c);
            val vip = course?.ifTopVip
            val keTing = course?.ifCanTestTopVip
            updateVipState(vip, keTing)
        }
    }

    private var clickListener: ClickListener = ClickListener()


    /**
     * 结束播放回退键退出或者全屏状态回退键退出
     */
    fun handleBackPress(): Boolean {
        // The first branch takes priority: with entries in R2 and a non-null Q2, m() is called;
        // only when R2 is empty and Q2.c is non-zero is e() called. Returning false lets the
        // caller continue the normal back action.
        if (Jzvd.R2.size != 0 && (Jzvd.Q2 != null)) {
            Jzvd.Q2?.m()
            return true
        }
        if (Jzvd.R2.size == 0 && (Jzvd.Q2 != null && Jzvd.Q2.c != 0)) {
            Jzvd.Q2?.e()
            return true
        }//继续返回上一级
        return false
    }
    fun leaveFullscreen() {
        g()
    }

    // ✅ 检查播放器是否已释放
    fun isPlayerReleased(): Boolean = Jzvd.Q2 == null

    // ✅ 暂停播放
    fun pausePlayback() {
        // Pausing only acts when b is 5, and resuming only when b is 6, so repeated calls in other
        // states do nothing.
        if (b == 5) {
            h_3?.pause()
            t()
        }
    }

    // ✅ 恢复播放
    fun resumePlayback() {
        if (b == 6) {
            h_3?.start()
            u()
        }
    }

    // ✅ 同步屏幕状态
    fun syncScreenState() {
        if (c == 0) {
            // In normal screen the system bars are restored only when Jzvd.b3 is set; any other c
            // value always hides them.
            if (Jzvd.b3) {
                DisplayUtil.showStatusBar(mContext)
                DisplayUtil.showSystemUI(mContext)
            }
        } else {
            DisplayUtil.hideStatusBar(mContext)
            DisplayUtil.hideSystemUI(mContext)
        }
    }

    // ✅ 显示加载
    fun showLoading() {
        val loadingView = findViewById<LinearLayout>(R.id.loading_layout)
        if (loadingView.visibility != View.VISIBLE) {
            loadingView.visibility = View.VISIBLE
        }
    }

    inner class ProgressTimerTask : TimerTask() {
        /**
         * run() is called off the main thread, so hideControls() posts the view changes to the UI
         * thread.
         */
        override fun run() {
            hideControls()
        }
    }

    // 隐藏顶部和底部控制栏
    fun hideControls() {
        // Controls stay visible when b is 0, 7 or 8; in every other state the top and bottom bars
        // are hidden.
        if (b != 0 &&
            b != 8 &&
            b != 7
        ) {
            post {
                val layoutBottom = findViewById<LinearLayout>(R.id.layout_bottom)
                layoutBottom.visibility = View.GONE
                val layoutBottomFullscreen = findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen)
                layoutBottomFullscreen.visibility = View.GONE
                val layoutTop = findViewById<RelativeLayout>(R.id.layout_top)
                layoutTop.visibility = View.GONE
                // The thin bottom progress bar is shown in place of the controls only when c is
                // not 2.
                if (c != 2) {
                    findViewById<ProgressBar>(R.id.bottom_progress).visibility = View.VISIBLE
                }
            }
        }
    }
}
