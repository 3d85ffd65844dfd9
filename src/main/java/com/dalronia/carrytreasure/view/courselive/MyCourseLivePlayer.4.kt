package com.dalronia.carrytreasure.view.courselive

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import java.util.TimerTask
import unnamed.ActivityStack
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils2
import unnamed.ToastUtils

// Playback mode switching, PPT page display, the brightness overlay and a timer that hides the shopping layer.
// Members used here that are declared elsewhere in the class:
//   private fun setTextureView(layout: RelativeLayout)
//   fun addCoverImage(layout: RelativeLayout, width: Int, height: Int, url: String?)
//   fun trackCourseView()
//   fun setVideoSource(streamType: String?, coverUrl: String?, audioUrl: String?, sdUrl: String?, hdUrl: String?, index: Int)
//   fun handleBackPressed(): Boolean
//   fun createOverlayDialog(view: View): Dialog
//   fun updateControlsVisibility()
//   fun pausePlayback()
//   fun restartPlayer(flag: Boolean)
//   fun updateLayoutVisibility(a: Int, b: Int, c: Int, d: Int, e: Int, f: Int, g: Int)
//   fun updateAudioBackground()
//   fun findViewCached(id: Int): View
class MyCourseLivePlayer : JzvdCoursePlayer {
    private var context: Context? = null
    private var brightnessDialog: Dialog? = null
    private var brightnessProgressBar: ProgressBar? = null
    private var brightnessText: TextView? = null
    private var course: Course01? = null
    private var pptIndex2: Int = 0
    private var retryCount: Int = 0
    private var isLivePaused: Boolean = false
    private var inShowPpt: Boolean = false
    private var sdUrl: String? = ""
    private var hdUrl: String? = ""
    private var audioUrl: String? = ""
    private var streamType: String? = ""
    private var coverUrl: String? = ""
    private var barrageMessages: MutableList<String>? = mutableListOf()
    private var mediaType = "video"
    private var currentUrl: String? = ""
    private var isFirstPlay = true // 是否为第一次播放

    inner class HideShoppingTask : TimerTask() {
        override fun run() {
            // The timer runs on a background thread, so the view change is posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post { this.hideShoppingLayout(this@MyCourseLivePlayer) }
        }

        private fun hideShoppingLayout(player: MyCourseLivePlayer) {
            player.findViewCached(R.id.layout_shopping).visibility = GONE
        }
    }

    fun switchPlayMode() {
        if ("video" == mediaType) {
            this.mediaType = "audio"
            (findViewCached(R.id.tv_switch_audio) as TextView).text = "视频"
            (findViewCached(R.id.video_audio_bg_layout) as FrameLayout).visibility =
                View.VISIBLE
            (findViewCached(R.id.tv_switch_stream) as TextView).visibility = GONE
            findViewCached(R.id.switch_line).visibility =
                GONE
            trackCourseView()
            r?.startLivePlay(audioUrl)
            (findViewCached(R.id.change_btn) as TextView).text = "播放视频"
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setChangeVideoImage()
            }

            // d == 0 is the portrait branch; in audio mode the small slide window is cleared so
            // nothing sits over the audio background.
            if (d == 0) { //竖屏
                (findViewCached(R.id.rl_normalscreen) as RelativeLayout).removeAllViews()
                (findViewCached(R.id.rl_normalscreen) as RelativeLayout).visibility = GONE
            } else if (inShowPpt && JzvdCoursePlayer.y2 == 0) {
                (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility =
                    GONE
                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility =
                    View.VISIBLE

                val fullScreenLayout =
                    findViewCached(R.id.surface_container) as RelativeLayout
                setTextureView(fullScreenLayout)
                barrageMessages?.let {
                    // A thumbnail is added only when pages exist, since it reads the page at
                    // pptIndex2.
                    if (it.size > 0) {
                        val imageView = ImageView(context)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        imageView.layoutParams = RelativeLayout.LayoutParams(
                            DensityUtil.dpToPx(context, 170f),
                            DensityUtil.dpToPx(context, 94f)
                        )
                        ImageLoader.load(
                            it[pptIndex2], com.dalronia.saleshelper.R.color.black,
                            DensityUtil.dpToPx(context, 170f),
                            DensityUtil.dpToPx(context, 94f),
                            imageView
                        )
                        (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
                        (findViewCached(R.id.rl_fullscreen) as RelativeLayout).addView(
                            imageView
                        )
                    }
                }
            } else {
                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = GONE
            }
        } else {
            this.mediaType = "video"
            (findViewCached(R.id.tv_switch_audio) as TextView).text = "语音"
            (findViewCached(R.id.video_audio_bg_layout) as FrameLayout).visibility = GONE
            // The definition switch is offered only for streamType "2"; other stream types keep it
            // hidden.
            if ("2" == streamType) {
                (findViewCached(R.id.tv_switch_stream) as TextView).visibility = View.VISIBLE
                findViewCached(R.id.switch_line).visibility = View.VISIBLE
            }
            trackCourseView()
            // Video resumes from currentUrl, the last definition that started successfully, not
            // always the SD address.
            r?.startLivePlay(currentUrl)
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setChangeAudioImage()
            }
            // Moving back to video restores whichever layout slides and video shared before audio
            // mode was entered.
            if (d == 0) { //竖屏
                if (inShowPpt) {
                    (findViewCached(R.id.rl_normalscreen) as RelativeLayout).visibility =
                        View.VISIBLE
                    if (isFirstPlay) {
                        val surfaceContainer =
                            findViewCached(R.id.surface_container) as RelativeLayout
                        addCoverImage(
                            surfaceContainer,
                            DensityUtil.screenWidth(context),
                            (DensityUtil.screenWidth(context) * 0.61).toInt(),
                            barrageMessages?.get(pptIndex2)
                        )
                        val rlWebcontainer =
                            findViewCached(R.id.rl_normalscreen) as RelativeLayout
                        setTextureView(rlWebcontainer)
                    } else {
                        val rlNormalscreen =
                            findViewCached(R.id.rl_normalscreen) as RelativeLayout
                        addCoverImage(
                            rlNormalscreen,
                            DensityUtil.dpToPx(context, 100f),
                            DensityUtil.dpToPx(context, 70f),
                            barrageMessages?.get(pptIndex2)
                        )
                        val layout = findViewCached(R.id.surface_container) as RelativeLayout
                        setTextureView(layout)
                    }
                } else {
                    (findViewCached(R.id.rl_normalscreen) as RelativeLayout).removeAllViews()
                    (findViewCached(R.id.rl_normalscreen) as RelativeLayout).visibility = GONE
                }
            } else if (inShowPpt && JzvdCoursePlayer.y2 == 0) {
                (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility =
                    View.VISIBLE
                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = View.VISIBLE
                val rlFullscreen = findViewCached(R.id.rl_fullscreen) as RelativeLayout
                setTextureView(rlFullscreen)
            } else {
                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = GONE
            }
        }
        // Runs after either branch so the audio background always matches the new mediaType.
        updateAudioBackground()
    }

    fun resetPptLayout() {
        isLivePaused = false
        inShowPpt = false
        (findViewCached(R.id.rl_ppt_nor) as RelativeLayout).visibility = View.VISIBLE
        (findViewCached(R.id.rl_ppt_content) as RelativeLayout).visibility = GONE
        (findViewCached(R.id.rl_ppt_nor_fullscreen) as RelativeLayout).visibility = View.VISIBLE
        (findViewCached(R.id.rl_ppt_content_fullscreen) as FrameLayout).visibility = GONE
        if (d == 0) {    //竖屏
            (findViewCached(R.id.rl_normalscreen) as RelativeLayout).removeAllViews()
            (findViewCached(R.id.rl_normalscreen) as RelativeLayout).visibility = GONE
            // The video surface goes back into the main container only for coverUrl "1" in video
            // mode before the first play has been recorded.
            if ("1" == coverUrl&&"video" == mediaType&&isFirstPlay) {
                val layout = findViewCached(R.id.surface_container) as RelativeLayout
                setTextureView(layout)
            }
        } else if (JzvdCoursePlayer.y2 == 0 && (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility == GONE) {
            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = GONE
        }
    }

    fun showPptPage(url: String?) {
        val size = barrageMessages?.size
        if (size != null) {
            if (size > 0) {
                var targetIndex = 0
                // If url matches no entry, targetIndex stays 0, so the first page is shown rather
                // than nothing.
                for (i in 0 until barrageMessages!!.size) {
                    if (url == barrageMessages!![i]) {
                        targetIndex = i
                        break
                    }
                }
                // retryCount is set to the matched page index on every call, whatever the
                // orientation.
                this.retryCount = targetIndex
                if (d == 0) {
                    this.pptIndex2 = targetIndex
                    isLivePaused = false
                    val rlNormalscreen =
                        findViewCached(R.id.rl_normalscreen) as RelativeLayout
                    rlNormalscreen.visibility = View.VISIBLE

                    val layoutParams = rlNormalscreen.layoutParams as FrameLayout.LayoutParams
                    // With coverUrl "2" the slide fills the screen width at a 0.61 height ratio,
                    // e.g. a 1080 px wide screen gives 658 px with no bottom margin.
                    if ("2" == coverUrl) {
                        layoutParams.width = DensityUtil.screenWidth(context)
                        layoutParams.height = (DensityUtil.screenWidth(context) * 0.61).toInt()
                        layoutParams.bottomMargin = 0
                        addCoverImage(
                            rlNormalscreen,
                            DensityUtil.screenWidth(context),
                            (DensityUtil.screenWidth(context) * 0.61).toInt(),
                            url
                        )
                    } else {
                        // In any other mode the slide is a small 110x70 dp window lifted 45 dp
                        // above the bottom edge.
                        layoutParams.width = DensityUtil.dpToPx(context, 110f)
                        layoutParams.height = DensityUtil.dpToPx(context, 70f)
                        layoutParams.bottomMargin = DensityUtil.dpToPx(context, 45f)
                        // In audio mode there is no video to share the screen with, so the small
                        // slide window is hidden again right after being shown.
                        if ("audio" == mediaType) {
                            rlNormalscreen.visibility = GONE
                        } else {
                            // On the first play the slide takes the large surface and the video
                            // moves into the small window; afterwards the slide goes small and the
                            // video returns to the main surface.
                            if (isFirstPlay) {
                                val surfaceContainer =
                                    findViewCached(R.id.surface_container) as RelativeLayout
                                addCoverImage(
                                    surfaceContainer,
                                    DensityUtil.screenWidth(context),
                                    (DensityUtil.screenWidth(context) * 0.61).toInt(),
                                    url
                                )
                                val rlWebcontainer =
                                    findViewCached(R.id.rl_normalscreen) as RelativeLayout
                                setTextureView(rlWebcontainer)
                            } else {
                                val rlNormalscreen =
                                    findViewCached(R.id.rl_normalscreen) as RelativeLayout
                                addCoverImage(
                                    rlNormalscreen,
                                    DensityUtil.dpToPx(context, 110f),
                                    DensityUtil.dpToPx(context, 70f),
                                    url
                                )
                                val rlWebcontainer =
                                    findViewCached(R.id.surface_container) as RelativeLayout
                                setTextureView(rlWebcontainer)
                            }
                        }
                    }
                }
                // isLivePaused is reset to false in the d == 0 branch above, so in portrait the
                // paused path never runs and the pager and counters are always updated.
                if (isLivePaused) {
                    // While paused, only a page matching the stored pptIndex2 clears the pause and
                    // refreshes the counter; any other page leaves the pager where it is.
                    if (pptIndex2 == targetIndex) {
                        isLivePaused = false
                        if (JzvdCoursePlayer.y2 == 0) {
                            (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text =
                                "${targetIndex + 1}/${barrageMessages?.size} 当前演示"
                        } else {
                            (findViewCached(R.id.iv_ppt_current) as ImageView).visibility =
                                View.VISIBLE
                        }
                    }
                } else {
                    (findViewCached(R.id.ppt_index) as BorderTextView).text =
                        "${targetIndex + 1}/${barrageMessages?.size}"
                    (findViewCached(R.id.ppt_viewPager) as ViewPager2).setCurrentItem(
                        targetIndex,
                        false
                    )
                    (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).setCurrentItem(
                        targetIndex,
                        false
                    )
                    if (JzvdCoursePlayer.y2 == 0) {
                        (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text =
                            "${targetIndex + 1}/${barrageMessages?.size} 当前演示"
                        // The fullscreen thumbnail is rebuilt only while the fullscreen PPT panel
                        // is hidden, so it does not draw over an open slide view.
                        if ((findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility == GONE) {
                            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
                            val imageView = ImageView(context)
                            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            imageView.layoutParams = RelativeLayout.LayoutParams(
                                DensityUtil.dpToPx(context, 170f),
                                DensityUtil.dpToPx(context, 94f)
                            )
                            ImageLoader.load(
                                barrageMessages?.get(pptIndex2),
                                com.dalronia.saleshelper.R.color.black,
                                DensityUtil.dpToPx(context, 170f),
                                DensityUtil.dpToPx(context, 94f),
                                imageView
                            )
                            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).addView(
                                imageView
                            )
                        }
                    } else {
                        (findViewCached(R.id.iv_ppt_current) as ImageView).visibility =
                            View.VISIBLE
                        (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text =
                            "${targetIndex + 1}/${barrageMessages?.size}"
                    }
                }
            }
        }
    }

    fun switchDefinition() {
        if (r != null) {
            // The button shows the current definition; a label of "标清" means SD is playing, so
            // pressing it tries HD.
            val isHd =
                "标清" == (findViewCached(R.id.tv_switch_stream) as TextView).text.toString()
            if (isHd) {
                val result = r?.startLivePlay(hdUrl)
                // startLivePlay returns 0 on success; a null result (no player) or any other code
                // keeps the old url and shows a failure toast.
                if (result != null && result == 0) {
                    trackCourseView()
                    (findViewCached(R.id.tv_switch_stream) as TextView).text = "高清"
                    currentUrl = hdUrl
                } else {
                    ToastUtils.show("切换失败")
                }
            } else {
                (findViewCached(R.id.tv_switch_stream) as TextView).text = "标清"
                val result = r?.startLivePlay(sdUrl)
                if (result != null && result == 0) {
                    trackCourseView()
                    (findViewCached(R.id.tv_switch_stream) as TextView).text = "标清"
                    currentUrl = sdUrl
                } else {
                    ToastUtils.show("切换失败")
                }
            }
        }
    }

    fun setLoadingSize(size: Int) {
        val progressBar = findViewCached(R.id.loading) as ProgressBar
        val layoutParams = progressBar.layoutParams
        // Width and height are set to the same value so the spinner stays square; nothing here
        // requests a new layout pass.
        layoutParams.height = size
        layoutParams.width = size
    }

    fun updateVipTrialPrompt() {
        // d == 1 is fullscreen; it is exited first so the VIP prompt shows in the normal layout.
        if (d == 1) {
            handleBackPressed()
        }
        pausePlayback()
        restartPlayer(false)
        val onlyForTopVip =
            findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout?
        onlyForTopVip?.setOnClickListener(null)
        onlyForTopVip?.visibility = View.VISIBLE

        // The price offer appears only for users who are not top VIPs but may take the trial;
        // everyone else sees the prompt without it.
        if ("Y" != course?.ifTopVip) {
            if ("Y" == course?.ifCanTestTopVip) {
                val priceLabel = "¥" + StringUtils2.formatDecimalFromString(course?.experienceTopVipPrice) + "全场课程免费学"
                (findViewCached(R.id.tv_not_test) as BorderTextView).visibility = View.VISIBLE
                (findViewCached(R.id.tv_not_test) as BorderTextView).text = priceLabel
            } else {
                (findViewCached(R.id.tv_not_test) as BorderTextView).visibility = GONE
            }
        } else {
            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility = GONE
        }
        ActivityStack.refresh(context)
    }

    fun showLoadingState() {
        if (d == 0 || d == 1) {
            // The seven arguments are View visibility codes: 0 is VISIBLE and 8 is GONE.
            updateLayoutVisibility(8, 8, 8, 0, 8, 8, 8)
            showRetryMessage()
        }
    }

    fun showLivingTryTip() {
        // c == -1 is skipped, so no tip is shown for that state.
        if (c == -1) return
        // A stored time of 0 means the tip was never shown for this room; saving it first makes
        // the tip show only once per room.
        if (0L == AppCacheStore.getTopTryTime(course?.courseroomid)) {
            AppCacheStore.saveTopTryTime(course?.courseroomid)
            val btvLivingtry = findViewCached(R.id.btv_livingtry) as BorderTextView?
            btvLivingtry?.visibility = View.VISIBLE
            (findViewCached(R.id.btv_livingtry) as BorderTextView?)?.text =
                "可试听" + (course?.totalLivingTrySecs?.div(60)) + "分钟，开通畅学会员免费"
            val mHandler = Handler()
            // The tip hides itself after 5000 ms; removeCallbacks inside run only drops repeat
            // posts of the same runnable.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    val btv = findViewCached(R.id.btv_livingtry) as BorderTextView?
                    btv?.visibility = GONE
                    mHandler.removeCallbacks(this)
                }
            }, 5000)
        }
    }

    fun showPlayingState() {
        if (d == 0 || d == 1) {
            updateLayoutVisibility(0, 0, 8, 0, 8, 8, 8)
            showRetryMessage()
        }
    }

    fun showEndState() {
        if (d == 0 || d == 1) {
            updateLayoutVisibility(0, 8, 0, 8, 0, 8, 8)
            showRetryMessage()
        }
    }

    /**
     * Only state 8, the error state, sets the retry texts; states 5 and 7 and every other state
     * leave them as they are.
     */
    fun showRetryMessage() {
        if (c != 5)
            if (c != 7)
                if (c == 8) {
                    val retryTitle = findViewCached(R.id.retry_title) as TextView
                    retryTitle.text = "视频播放失败"
                    val retryTv = findViewCached(R.id.retry_btn) as TextView
                    retryTv.text = "重新加载"
                }
    }

    fun showWaitingState() {
        // Values of d other than 0 or 1 leave the layout unchanged.
        when (d) {
            0 -> {
                updateLayoutVisibility(8, 8, 0, 8, 8, 8, 0)
                showRetryMessage()
            }

            1 -> {
                updateLayoutVisibility(0, 8, 0, 8, 8, 8, 0)
                showRetryMessage()
            }
        }
    }

    override fun setBrightness(brightness: Int) {
        super.setBrightness(brightness)
        // The dialog and its views are inflated once and reused for every later brightness change.
        if (this.brightnessDialog == null) {
            val layoutInflater = LayoutInflater.from(context)
            val inflate = layoutInflater.inflate(R.layout.jz_dialog_brightness, null)
            this.brightnessText = inflate.findViewById(R.id.tv_brightness) as TextView
            this.brightnessProgressBar = inflate.findViewById(R.id.brightness_progressbar) as ProgressBar
            this.brightnessDialog = createOverlayDialog(inflate)
        }
        if (!brightnessDialog!!.isShowing) {
            brightnessDialog?.show()
        }
        // Out-of-range values are clamped, e.g. 130 shows 100% and -5 shows 0%.
        val pro = brightness.coerceIn(0, 100)
        brightnessText?.text = "$pro%"
        brightnessProgressBar?.progress = pro
        updateControlsVisibility()
    }

}
