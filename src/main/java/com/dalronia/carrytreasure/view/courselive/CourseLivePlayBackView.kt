package com.dalronia.carrytreasure.view.courselive

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import cn.jzvd.Jzvd
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.NoScrollViewPager
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask
import unnamed.AppUtils
import unnamed.ImageUtils
import unnamed.TextUtil
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.DensityUtils
import unnamed.ImageLoader
import unnamed.UserUtil
import androidx.core.content.ContextCompat
import unnamed.PlaybackDataSource
import unnamed.DisplayUtil
import unnamed.PlayStateUtil
import com.dalronia.carrytreasure.activity.version5.videolive.LiveFileActivity
import com.dalronia.carrytreasure.view.StarBarView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import unnamed.DialogHelper
import unnamed.HttpRequest
import unnamed.PlayRecordUtil
import unnamed.ShareDialog
import unnamed.ToastUtil
import android.view.MotionEvent
import android.widget.SeekBar
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.view.BorderLinearLayout
import unnamed.DateUtil
import unnamed.StringUtils
import unnamed.TouchController
import unnamed.TrackUtil
import android.util.AttributeSet
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import unnamed.RecyclerSetup
import unnamed.UrlConfig
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter
import unnamed.FilePaths
import unnamed.LogUtil
import cn.jzvd.JZMediaSystem
import unnamed.RefreshEvent
import unnamed.StudyRecorder
import cn.jzvd.JZDataSource
import cn.jzvd.JZUtils
import java.io.File
import java.util.ArrayList
import android.annotation.SuppressLint
import android.view.WindowManager
import com.dalronia.carrytreasure.bean.version7.CourseComInfo
import org.json.JSONObject
import unnamed.ParamKeys
import unnamed.ResponseCallback

/**
 * Player view for recorded course lessons; builds on Jzvd and reads its fields state (state
 * codes 1, 5, 6, 7, 8) and screen (0 or 1) as the shown branches use them.
 *
 * @Description: 这里是直播课程回放播放器
 */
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
    /**
     * Builds the view from code. mContext is not set here but in the init override, which also
     * looks up and wires the controls, so the methods below that unwrap mContext with !! need init
     * to have run first.
     */
    constructor(context: Context) : super(context)

    /**
     * Context used for image loading, dialogs, stored preferences and the checks against the
     * hosting LiveCourseActivity. It is assigned in init and can be replaced through the companion
     * setContext; several calls unwrap it with !!, so a null value makes them throw.
     */
    private var mContext: Context? = null

    // UI 控件封装
    private var brightnessDialog: Dialog? = null
    private var volumeDialog: Dialog? = null
    /**
     * Volume dialog, built once by showVolumeDialog through createProgressDialog and reused on
     * later calls, then hidden by dismissVolumeDialog. coverImage, titleText and pptProgress are
     * its icon, percentage label and bar.
     */
    private var thirdDialog: Dialog? = null
    /**
     * These views belong to the seek dialog held in clarityDialog. They are found once, when
     * showProgressDialog first inflates that dialog, and rewritten on every later call;
     * bufferProgress shows the seek target as a percentage from 0 to 100.
     */
    private var bufferProgress: ProgressBar? = null
    /**
     * Bar of the brightness dialog; with brightnessText it shows the brightness value clamped to
     * 0..100 by showBrightnessDialog.
     */
    private var brightnessProgressBar: ProgressBar? = null
    private var pptProgress: ProgressBar? = null
    private var titleText: TextView? = null
    private var coverImage: ImageView? = null
    private var brightnessText: TextView? = null
    private var currentTimeText: TextView? = null
    private var durationText: TextView? = null
    private var durationImage: ImageView? = null

    // 点击节流控制
    private var lastClickTime: Long = 0
    /**
     * Double-tap window in milliseconds. The single-tap runnable is posted clickIntervalMs + 20 =
     * 220 ms after a tap, so a second tap arriving within 200 ms can still remove it before it
     * runs.
     */
    private var clickIntervalMs: Long = 200

    /**
     * Speeds offered by the speed menu and the speed list. speedIndex points into this list and
     * the same index is written to jzDataSource.objects[0]. Saved speeds are looked up with
     * indexOf, so a float not exactly equal to an entry gives -1.
     */
    private var speedList: List<Float> = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    /**
     * Recomputed from the saved speed whenever setScreenFullscreen or setScreenNormal runs, and
     * set to the chosen position by the speed menu and speed list callbacks.
     */
    private var speedIndex = 1 // 默认1.0x

    /**
     * Created in init on the constructing thread. onStatePreparing posts pptUpdateTask on it, and
     * setUp and switchToAudio remove that same task through its alias spearUpdateTask.
     */
    internal var mainHandler: Handler? = null
    // 所有待执行任务队列
    private var pendingTasks = ArrayDeque<Runnable>()

    //定时器 任务
    private var progressTimer: Timer? = null
    private var progressTask: ProgressTimerTask? = null

    // 播放课程信息
    internal var course: Course01? = null

    // 原始播放状态
    private var originalState = 0

    //当前播放上次第几号点位
    private var pptIndex = 0

    //当前播放第几号更新点位
    private var lastBuffer = 0

    //判断是否处于ppt中full状态
    private var isPptFullscreen = false

    //目前播放视频还是音频
    private var mediaType: String? = "video"

    // ppt全屏
    private var isPptFullscreen2 = false

    // 正常窗口
    private var isNormalScreen = true

    // 默认自动播放
    private var autoPlayEnabled = true

    // 倍速菜单 & 适配器
    private var speedMenu: SpeedMenuPop? = null
    /**
     * Adapter of right_recyclerView, created in init. Tapping tv_speed_fullscreen refreshes it
     * with setData("speed", speedList, speedIndex), so the current speed is marked when the list
     * opens.
     */
    private var speedAdapter: SpeedAdapter? = null

    // 是否体验
    private var evaluateFlag: String? = "N"

    // 全屏控制栏布局
    private var bottomFullscreenLayout: ViewGroup? = null

    // 视频中的ppt
    private var pptPictures: List<String> = ArrayList()

    /**
     * Slide switch points read by setPPT. Each entry's time is a string of whole seconds, and its
     * picurl must equal one of the URLs in pptPictures, or no slide change happens for it. setData
     * fills the list from the course's switchlist, or with an empty list when that is null.
     */
    private var pptList: List<PPTList> = ArrayList()

    //购买课程列表
    private var studyBuyInfos: MutableList<StudyBuyInfo>? = ArrayList()

    // 记录PPT切换
    private var pptIndex2 = 0

    // 是否全屏
    private var isFull = false

    // 播放类型：音频|视频
    private var playType: String? = "video"

    // 课程名称
    private var courseTitle = ""

    // 音频
    private var audioUrl: String? = ""

    /**
     * Becomes true once startTrialPlayback has handled the trial limit, or when setShowTip passes
     * true. While it is true, isTrialExpired returns false, so the cutoff does not fire again on
     * later onProgress ticks.
     */
    private var trialFinished = false

    /**
     * 判断是否已播放超过试听时长
     */
    private fun isTrialExpired(): Boolean {
        // The limit applies only to userrole "3" without ifTopVip "Y", and only when tryMinutes is
        // set and not "0". Example: tryMinutes "5" gives 5 × 60 × 1000 = 300000 ms, so once
        // lastPosition reaches 300000 this returns true and onProgress calls startTrialPlayback.
        if (!trialFinished) {
            if ("3" == course?.userrole && "Y" != course?.ifTopVip) {
                if (!TextUtil.isEmpty(course?.tryMinutes) && "0" != course?.tryMinutes) {
                    // tryMinutes has to be a decimal integer string at this point, since toInt
                    // throws on anything else.
                    val tryTime = course?.tryMinutes?.toInt()?.times(60 * 1000)!!
                    if (lastPosition >= tryTime) {
                        return true
                    }
                }
            }
        }
        return false
    }
    /**
     * Latest playback position in milliseconds. onProgress writes it before setPPT and the trial
     * check run, and startTrialPlayback sets it to the trial end; isTrialExpired compares against
     * it.
     */
    private var lastPosition = 0L
    // 切PPT
    private var handler: Handler? = null

    /**
     * 更新视频当前播放PPT图片
     */
    private fun setPPT(position: Long) {
        // Finds the switch entry active at position (ms) and looks its picurl up in pptPictures to
        // get page j, which it records in lastBuffer. Depending on screen and the browse flag, it
        // then redraws the normal-screen slide window or moves both pagers to j. An empty pptList,
        // or a picurl that is not in pptPictures, leaves everything unchanged. onProgress calls
        // this on every tick and onStopTrackingTouch after a drag.
        if (pptList.isNotEmpty()) {
            for (i in pptList.indices) {
                // For the last entry getOrNull returns null, but the i == pptList.size - 1 test
                // below is evaluated first, so that null is never unwrapped.
                val nextTime = pptList.getOrNull(i + 1)?.time?.let { java.lang.Long.parseLong(it) }
                // pptList is scanned in order and an entry wins when it is the last one or the
                // next entry's time (in seconds) is after the playback second, so entries are
                // expected in ascending time. A null time throws here. Example: position 95000 ms
                // is second 95, so entries timed 60, 100, 140 select the one at 60.
                if (i == pptList.size - 1 || nextTime!! > position / 1000) {
                    //匹配到时间点
                    val pptUrl = pptList[i].picurl
                    // Pages are matched by exact string equality of the URL, so an image URL
                    // listed twice resolves to its first page.
                    for (j in pptPictures.indices) {
                        if (pptUrl == pptPictures[j]) {
                            // lastBuffer marks the page playback has reached. The pager listeners
                            // in showPptImages compare the selected page with it to decide whether
                            // the user has browsed away.
                            lastBuffer = j
                            // In normal screen the browse flag is cleared, so the small window
                            // follows playback. When pptIndex already equals j, the break leaves
                            // the inner loop and skips both the layout rebuild and the pager moves
                            // below, and the outer break then ends the scan.
                            if (screen == 0) {
                                isPptFullscreen2 = false
                                if (pptIndex == j) {
                                    break
                                }
                                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.VISIBLE
                                val lp = findViewById<FrameLayout>(R.id.rl_normalscreen).layoutParams as FrameLayout.LayoutParams
                                // livetype "2" shows the slide across the full width at 0.61 of
                                // the screen width with no bottom margin. For example, a 1080 px
                                // wide screen gives a slide 658 px tall.
                                if ("2" == course?.livetype) {
                                    lp.width = AppUtils.getScreenWidth(mContext)
                                    lp.height = (AppUtils.getScreenWidth(mContext) * 0.61).toInt()
                                    lp.bottomMargin = 0
                                    showPptCover(findViewById<FrameLayout>(R.id.rl_normalscreen),AppUtils.getScreenWidth(
                                        mContext
                                    ),(AppUtils.getScreenWidth(mContext)*0.61).toInt(),pptUrl)
                                } else {
                                    // Other live types use a 110 × 70 dp floating window 45 dp
                                    // above the bottom. Whether rl_normalscreen or
                                    // surface_container gets the slide, and which gets the video,
                                    // depends on isNormalScreen, which a tap on surface_container
                                    // flips.
                                    lp.width = AppUtils.dp2px(mContext, 110f)
                                    lp.height = AppUtils.dp2px(mContext, 70f)
                                    lp.bottomMargin = AppUtils.dp2px(mContext, 45f)
                                    // While audio plays there is no picture to swap with the
                                    // slide, so the small window is hidden.
                                    if ("audio" == playType) {
                                        findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
                                    } else {
                                        // When isNormalScreen is true, the slide goes large into
                                        // surface_container and the video moves into the small
                                        // rl_normalscreen; when false, the placement is reversed.
                                        if (isNormalScreen) {
                                            showPptCover(findViewById(R.id.surface_container),AppUtils.getScreenWidth(
                                                mContext
                                            ),(AppUtils.getScreenWidth(mContext)*0.61).toInt(),pptUrl)
                                            setTextureView(findViewById(R.id.rl_normalscreen))
                                        } else {
                                            showPptCover(findViewById(R.id.rl_normalscreen),AppUtils.dp2px(mContext, 110f),AppUtils.dp2px(mContext, 70f),pptUrl)
                                            setTextureView(findViewById(R.id.surface_container))
                                        }
                                    }
                                }
                            }
                            // Reached only in non-zero screen, because the branch above clears the
                            // flag when screen is 0. While the user is browsing another page, the
                            // pagers are not pulled back. Only when playback reaches the browsed
                            // page (pptIndex == j) is the flag cleared and the "当前演示" label or the
                            // iv_ppt_current marker restored.
                            if (isPptFullscreen2) {
                                if (pptIndex == j) {
                                    isPptFullscreen2 = false
                                    // Jzvd.FULLSCREEN_ORIENTATION == 0 uses the text page label;
                                    // any other value shows the iv_ppt_current marker.
                                    if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                                        findViewById<BorderTextView>(R.id.ppt_index).text =
                                            "${(j + 1)}/${pptPictures.size} 当前演示"
                                    } else {
                                        findViewById<ImageView>(R.id.iv_ppt_current).visibility =
                                            View.VISIBLE
                                    }
                                }
                                break
                            }
                            if (pptIndex == j) {
                                //跟之前的时间点相同 不进行任何操作
                                break
                            }

                            // Both pagers jump without animation, so the portrait and landscape
                            // views show the same page. The page change fires their onPageSelected
                            // listeners, which set pptIndex to j and, since j equals lastBuffer,
                            // clear isPptFullscreen2; this is how pptIndex follows playback.
                            findViewById<NoScrollViewPager>(R.id.ppt_viewpager).setCurrentItem(
                                j,
                                false
                            )
                            findViewById<NoScrollViewPager>(R.id.viewpager_fullScreen).setCurrentItem(
                                j,
                                false
                            )

                            // The label counts from one, e.g. page index 2 of 10 slides reads
                            // "3/10 当前演示".
                            if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                                findViewById<BorderTextView>(R.id.ppt_index).text =
                                    "${(j + 1)}/${pptPictures.size} 当前演示"
                                //将PPT进行同步
                                if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == View.GONE) {
                                    // While the landscape slide view is hidden, the rl_fullscreen
                                    // thumbnail is rebuilt as one 170 × 94 dp image of the new
                                    // page. removeAllViews runs first, so rl_fullscreen keeps a
                                    // single child.
                                    val ivPpt = ImageView(mContext)
                                    ivPpt.scaleType = ImageView.ScaleType.CENTER_CROP
                                    ivPpt.layoutParams =
                                        FrameLayout.LayoutParams(
                                            AppUtils.dp2px(mContext, 170f),
                                            AppUtils.dp2px(mContext, 94f)
                                        )
                                    ImageLoader.loadResized(pptPictures[j],
                                        R.drawable.newbanner_default,AppUtils.dp2px(mContext, 170f),
                                        AppUtils.dp2px(mContext, 94f),ivPpt)
                                    findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                                    findViewById<FrameLayout>(R.id.rl_fullscreen).addView(
                                        ivPpt
                                    )
                                }
                            } else {
                                // In the other orientation the current-page marker is shown, and
                                // pptnum gets the same j+1/size count without the suffix, e.g.
                                // "3/10".
                                findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.VISIBLE
                                findViewById<BorderTextView>(R.id.pptnum).text =
                                    "${(j+1)}/${pptPictures.size}"
                            }
                            break
                        }
                    }
                    break
                }
            }
        }
    }

    /**
     * 获取播放器纹理视图（TextureView）并添加到指定容器
     */
    private fun setTextureView(viewParent: FrameLayout) {
        // 1. 先从原父容器中移除TextureView（避免重复引用）
        val textureParent = textureView.parent
        // removeAllViews clears every child of the old parent, not only textureView, so anything
        // else placed in that container is dropped as well.
        if (textureParent != null) {
            (textureParent as android.view.ViewGroup).removeAllViews()
        }

        // 2. 清空目标容器后添加TextureView
        viewParent.removeAllViews()
        // MATCH_PARENT and centred, so the video fills whichever container receives it, from the
        // full player area down to the 110 × 70 dp window.
        viewParent.addView(
            textureView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
    }

    /**
     * 加载中布局
     */
    private fun showLoadingLayout() {
        // Layout changes apply only when screen is 0 or 1; for other values the controls stay as
        // they are.
        if (screen == 0 || screen == 1) {
            // Loading overlay: loading_layout is shown, and the right column, bottom bar, poster,
            // thin progress bar and retry layout are hidden.
            updateControlsVisibility(
                View.GONE,
                View.GONE,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                View.GONE,
                View.GONE
            )
            updatePlayIcons()
        }
    }

    /**
     * 播放中布局
     *
     */
    private fun showPlayingLayout() {
        if (screen == 0 || screen == 1) {
            // Shows the right column and bottom bar and keeps loading_layout visible, with the
            // poster, thin progress bar and retry layout hidden. onStatePreparingPlaying uses it.
            updateControlsVisibility(
                View.VISIBLE,
                View.VISIBLE,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                View.GONE,
                View.GONE
            )
            updatePlayIcons()
        }
    }

    /**
     * 暂停布局
     */
    private fun showPausedLayout() {
        if (screen == 0 || screen == 1) {
            // Paused overlay: the right column and poster are visible, and the bottom bar and
            // loading layout are hidden. refreshBottomPanel also uses it for state 7 while the
            // bottom container is showing.
            updateControlsVisibility(
                View.VISIBLE,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                View.GONE
            )
            updatePlayIcons()
        }
    }

    /**
     * 完成布局
     */
    private fun showCompletedLayout() {
        // The completed layout differs by screen: only 1 keeps the first control group visible, and
        // other values do nothing.
        when (screen) {
            0 -> {
                // Normal screen: the retry layout is shown, and the right column, bottom bar,
                // loading layout, poster and thin bar are hidden. onStateError uses this layout.
                updateControlsVisibility(
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE
                )
                updatePlayIcons()
            }

            1 -> {
                // Fullscreen differs from normal screen in keeping the right column visible beside
                // the retry layout.
                updateControlsVisibility(
                    View.VISIBLE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE
                )
                updatePlayIcons()
            }
        }
    }

    /**
     * 错误布局
     */
    private fun showErrorLayout() {
        if (screen == 0 || screen == 1) {
            // INVISIBLE rather than GONE keeps the hidden controls' space in the layout, so the
            // visible right column, poster and retry controls keep their positions. onStateNormal
            // uses this layout.
            updateControlsVisibility(
                View.VISIBLE,
                View.INVISIBLE,
                View.VISIBLE,
                View.INVISIBLE,
                View.VISIBLE,
                View.INVISIBLE,
                View.INVISIBLE
            )
            updatePlayIcons()
        }
    }

    /**
     * 封面布局
     */
    private fun showCoverLayout() {
        if (screen == 0 || screen == 1) {
            // Hides every control except the thin bottom_progress bar. showCoverOnlyLayout passes
            // the same values, and neither method updates the play icons.
            updateControlsVisibility(
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.VISIBLE,
                View.GONE
            )
        }
    }

    /**
     * 控制栏激活布局
     */
    private fun showControlsLayout() {
        if (screen == 0 || screen == 1) {
            // Right column and bottom bar visible, loading layout and poster hidden;
            // showPlaybackLayout passes the same values. updateBottomLayout uses it to bring the
            // bars back in state 5.
            updateControlsVisibility(
                View.VISIBLE,
                View.VISIBLE,
                View.VISIBLE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE
            )
            updatePlayIcons()
        }
    }

    /**
     * UI封面布局
     */
    private fun showCoverOnlyLayout() {
        if (screen == 0 || screen == 1) {
            // Used in state 6 when the bars are visible, so that a tap hides them and leaves just
            // the thin progress bar.
            updateControlsVisibility(
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.VISIBLE,
                View.GONE
            )
        }
    }

    /**
     * UI播放布局
     */
    private fun showPlaybackLayout() {
        if (screen == 0 || screen == 1) {
            // Called from onStatePlaying, and from updateBottomLayout in state 6, to reveal the
            // bars.
            updateControlsVisibility(
                View.VISIBLE,
                View.VISIBLE,
                View.VISIBLE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE
            )
            updatePlayIcons()
        }
    }

    /**
     * 隐藏布局
     */
    private fun showHiddenLayout() {
        if (screen == 0 || screen == 1) {
            // Preparing overlay for state 1: the loading layout and poster are visible, and the
            // bars are INVISIBLE, so they keep their space.
            updateControlsVisibility(
                View.INVISIBLE,
                View.INVISIBLE,
                View.INVISIBLE,
                View.VISIBLE,
                View.VISIBLE,
                View.INVISIBLE,
                View.INVISIBLE
            )
            updatePlayIcons()
        }
    }

    // 点击
    private var clickListener: Runnable = EvaluateDismissTask(this)

    /**
     * 清晰度
     */
    private fun showClarityMenu() {
        // refreshBottomPanel runs first, so the controls collapse before the popup opens. One
        // TextView per entry of jzDataSource.urlsMap is added and tagged with its index. Picking
        // one sets currentUrlIndex and calls changeUrl from currentPositionWhenPlaying, so
        // playback continues at the same spot in the new source.
        refreshBottomPanel()
        val inflater = mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val clarityLayout = inflater.inflate(R.layout.jz_layout_clarity, null) as LinearLayout

        val onClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val index = v.tag as Int
                jzDataSource.currentUrlIndex = index
                changeUrl(jzDataSource, currentPositionWhenPlaying)

                val clarityTextView = findViewById<TextView>(R.id.clarity)
                clarityTextView.text = jzDataSource.getCurrentKey().toString()

                // Every row is recoloured, so only the row matching currentUrlIndex keeps the
                // highlight.
                for (j in 0 until clarityLayout.childCount) {
                    val tmp = clarityLayout.getChildAt(j) as TextView
                    if (j == jzDataSource.currentUrlIndex) {
                        tmp.setTextColor(Color.parseColor("#fff85959"))
                    } else {
                        tmp.setTextColor(Color.parseColor("#ffffff"))
                    }
                }
            }
        }

        // Rows are added at index j, so child j of clarityLayout corresponds to URL index j; both
        // the tag and the recolouring loop rely on that.
        for (j in 0 until jzDataSource.urlsMap.size) {
            val clarityItem = View.inflate(
                mContext, R.layout.jz_layout_clarity_item, null
            ) as TextView
            clarityItem.text = jzDataSource.getKeyFromDataSource(j)
            clarityItem.tag = j
            clarityLayout.addView(clarityItem, j)
            clarityItem.setOnClickListener(onClickListener)
            if (j == jzDataSource.currentUrlIndex) {
                clarityItem.setTextColor(Color.parseColor("#fff85959"))
            }
        }
        val clarityPopup = PopupWindow(clarityLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // The popup is anchored under the clarity label.
        clarityPopup.showAsDropDown(findViewById<View>(R.id.clarity))
    }

    /**
     * 开始监听
     */
    private fun onStartClicked() {
        // Guards against a missing data source, an empty URL map or no current URL, showing the
        // no_url toast instead of starting.
        if (jzDataSource == null || jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(mContext, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // state == 0 starts playback through startVideo(); state == 7 only refreshes the bottom
        // layout. Other values are ignored.
        if (state == 0) {
            startVideo()
        } else if (state == 7) {
            updateBottomLayout()
        }
    }

    /**
     * 重放
     */
    private fun restartPlayback() {
        // Needs jzDataSource to be set. With no URLs it shows the no_url toast and returns without
        // touching the resume position.
        if (jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(mContext, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // seekToInAdvance is reset from mCurrentPosition before startVideo() restarts playback.
        seekToInAdvance = mCurrentPosition
        startVideo()
    }

    /**
     * 刷新
     */
    private fun refreshPlaybackState() {
        reserveSlotTwo()
    }

    /**
     * 播放/暂停切换
     */
    private fun togglePlayPause() {
        // Taps are ignored while state is 7.
        if (state == 7) {
            return
        }
        // When screen is 1, the tap is routed to handleBackPress instead of gotoFullscreen().
        if (screen == 1) {
            handleBackPress()
        } else {
            gotoFullscreen()
        }
    }

    /**
     * Leaves the rotated PPT fullscreen through the iv_ppt_full toggle; does nothing when it is
     * not shown.
     */
    private fun quitPptFullscreen() {
        // performClick runs the iv_ppt_full branch of onClick, which flips isPptFullscreen back to
        // false and puts rl_ppt back. Testing the flag first keeps that toggle from opening the
        // fullscreen slide instead.
        if (isPptFullscreen) {
            findViewById<ImageView>(R.id.iv_ppt_full).performClick()
        }
    }

    // 定时执行 hideControls
    inner class ProgressTimerTask : TimerTask() {
        /**
         * Runs on the Timer's own thread, which is why hideControls makes its view changes inside
         * post.
         */
        override fun run() {
            hideControls()
        }
    }
    /**
     * Handles a tap on a landscape slide image the same way onTouch handles ACTION_UP on
     * surface_container. It closes the speed list, refreshes the thin bar while a seek drag is
     * active, queues the single-tap layout toggle and turns a quick second tap into a play or
     * pause click. Taps reach it from the images built in showPptImages and from the companion
     * hideView.
     */
    private fun setViewGone(view: View) {
        if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
        }
        reserveSlotTwo()
        if (mChangePosition) {
            val duration = getDuration()
            // Gives the percentage played, e.g. mSeekTimePosition = 30000 with a duration of 120000
            // gives 25. A zero duration is treated as 1 to avoid dividing by zero.
            val progress = (mSeekTimePosition * 100 / (if (duration == 0L) 1L else duration)).toInt()
            findViewById<ProgressBar>(R.id.bottom_progress).progress = progress
        }
        // Delayed so that a double tap can cancel the single-tap handling
        Runnable {
            if (!mChangePosition && !mChangeVolume) {
                updateBottomLayout()
            }
        }.also { newRunnable ->
            view.postDelayed(newRunnable, (clickIntervalMs + 20))
            // pendingTasks keeps at most the two newest runnables. Older ones stay posted but can
            // no longer be cancelled by a double tap; for example, a third tap drops the first
            // tap's runnable from the queue.
            pendingTasks.add(newRunnable)
            while (pendingTasks.size > 2) {
                pendingTasks.pollFirst()
            }
        }

        val now = System.currentTimeMillis()
        // A second tap inside clickIntervalMs counts as a double tap. It removes every pending
        // single-tap runnable, then clicks both start buttons while state is 5 or 6.
        if (now - lastClickTime < clickIntervalMs) {
            pendingTasks.forEach { task ->
                view.removeCallbacks(task)
            }
            if (state == 5 || state == 6) {
                findViewById<ImageView>(R.id.start).performClick()
                findViewById<ImageView>(R.id.start_fullscreen).performClick()
            }
        }
        lastClickTime = now
    }

    /**
     * While the bottom container is showing, collapses the overlay for the current state: 1 gives
     * the hidden layout, 6 cover-only, 5 cover and 7 paused. Other states, or a hidden container,
     * change nothing. The seek, volume and brightness dialogs, the clarity menu and the speed list
     * call this before showing themselves.
     */
    private fun refreshBottomPanel() {
        when (state) {
            1 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showHiddenLayout()
                }
            }
            6 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showCoverOnlyLayout()
                }
            }
            5 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showCoverLayout()
                }
            }

            7 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showPausedLayout()
                }
            }
        }
    }

    /**
     * Chooses the overlay for screen. For screen = 1 the fullscreen bottom bar decides, or
     * ll_layout when Jzvd.FULLSCREEN_ORIENTATION is not 0; for screen = 0 the normal bottom bar
     * decides. Whether that bar is hidden picks the playback or controls layout over the cover
     * layout.
     */
    private fun updateBottomLayout() {

        when (screen) {
            1 -> {
                // Hides the normal-screen bar first, so only the fullscreen bars can reappear.
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                val isLiveHidden = (if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                    findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility
                } else {
                    findViewById<LinearLayout>(R.id.ll_layout).visibility
                }) != View.VISIBLE
                // The clarity label is refreshed from jzDataSource.currentKey just before the bars
                // are shown again.
                if (isLiveHidden){
                    findViewById<TextView>(R.id.clarity).text = jzDataSource.currentKey.toString()
                }

                // The result toggles the bars. In state 5 with bars visible, showCoverLayout hides
                // them; on the next tap, with bars hidden, showControlsLayout brings them back.
                // State 1 hides them either way, and other states are left alone.
                when (state) {
                    1 -> showHiddenLayout()
                    6 -> if (isLiveHidden) showPlaybackLayout() else showCoverOnlyLayout()
                    5 -> if (isLiveHidden) showControlsLayout() else showCoverLayout()
                }
            }
            0 -> {
                // Same as the fullscreen branch, but for normal screen and keyed on layout_bottom.
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                val isLiveHidden = findViewById<LinearLayout>(R.id.layout_bottom).visibility != View.VISIBLE
                if (isLiveHidden){
                    findViewById<TextView>(R.id.clarity).text = jzDataSource.currentKey.toString()
                }
                when (state) {
                    1 -> showHiddenLayout()
                    6 ->{
                        if(isLiveHidden) showPlaybackLayout() else showCoverOnlyLayout()
                    }
                    5 -> if(isLiveHidden) showControlsLayout() else showCoverLayout()
                }
            }
        }
    }
    /**
     * The "video" and other play types differ in the screen = 0 background and the back-view
     * colour; the other two branches are the same for both.
     */
    private fun updateAudioBackground(){
        if ("video" == playType){
            // In normal screen, video_audio_bg_layout gets the background and ll_audio_back is
            // hidden. In fullscreen, orientation 0 does the same with the audio background, and
            // any other orientation shows ll_audio_back with its image instead.
            if (screen == 0) {
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.courselive_normal_bg)
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
            } else if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
            } else {
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_audio_back).setImageResource(R.mipmap.courselive_audio_bg)
            }
            findViewById<View>(R.id.view_audio_back).setBackgroundColor(Color.parseColor("#19191D"))
        }else{
            if (screen == 0) {
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
            } else if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
            } else {
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_audio_back).setImageResource(R.mipmap.courselive_audio_bg)
            }
            findViewById<View>(R.id.view_audio_back).setBackgroundColor(Color.parseColor("#090808"))
        }
    }
    private fun startTrialPlayback() {


        // Set first, so isTrialExpired returns false from here on and the cutoff runs once.
        trialFinished = true
        // Seeks to the trial end, e.g. tryMinutes "5" gives 300000 ms. lastPosition is set to the
        // same value, so later checks see the limit as reached.
        val seekPosition = (course?.tryMinutes?.toInt()
            ?.times(60 * 1000))!!.toLong()
        seekToInAdvance = seekPosition
        lastPosition = seekToInAdvance
        mediaInterface?.seekTo(seekToInAdvance)

        // The same key receives the position twice, first in milliseconds and then in whole
        // seconds (300 in the example), through the Long and Int overloads.
        UserUtil.saveCourseProgress(mContext, "livecourseid:" + course?.courseroomid, seekToInAdvance, "")
        UserUtil.saveCourseProgress(mContext, "livecourseid:" + course?.courseroomid, (seekToInAdvance / 1000).toInt(), "")
        // onProgress calls this only in state 5, so pausePlayback's state check passes and
        // playback stops at the limit.
        pausePlayback()
        // The tip's second argument is "N" when the course is only for top VIPs and "Y" otherwise.
        if (mContext is LiveCourseActivity){
            (mContext as LiveCourseActivity).showTip("试听已结束，该直播课程仅畅学会员可学", "${if ("Y" == course?.onlyForTopVip) "N" else "Y"}")
        }
    }
    /**
     * Sets the start icons and which start button shows for the state. The screen = 0 view uses
     * start and the screen = 1 view uses start_fullscreen.
     */
    private fun updatePlayIcons() {
        when (state) {
            // In state 5 both buttons get the zanting_bottom icon, the button for the current
            // screen is shown, and the replay text is hidden.
            5 -> {
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
                if (screen == 0){
                    findViewById<ImageView>(R.id.start).visibility = View.VISIBLE
                }else if (screen == 1){
                    findViewById<ImageView>(R.id.start_fullscreen).visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }

            // In state 7 both buttons get bofang_bottom and layout_center is shown;
            // replay_text_layout is left as it is.
            7 -> {
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
                findViewById<RelativeLayout>(R.id.layout_center).visibility = VISIBLE
            }
            // In state 8 only the start button for the current screen is shown and the replay text
            // hidden; the icons are not changed.
            8 -> {
                if (screen == 0) {
                    findViewById<ImageView>(R.id.start).visibility = VISIBLE
                } else if (screen == 1) {
                    findViewById<ImageView>(R.id.start_fullscreen).visibility = VISIBLE
                }
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }

            else -> {
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }
        }
    }
    override fun resetProgressAndTime() {
        // The thin bottom_progress bar belongs to this view, so its primary and secondary progress
        // are cleared after the base reset.
        super.resetProgressAndTime()
        findViewById<ProgressBar>(R.id.bottom_progress).progress = 0
        findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress = 0
    }
    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        // The host's head image grows to 100 dp square in fullscreen; setScreenNormal sets it back
        // to 60 dp.
        findViewById<CircleImageView>(R.id.headimage).layoutParams.apply {
            this as RelativeLayout.LayoutParams
            width = DensityUtils.dpToPx(mContext,100f)
            height = DensityUtils.dpToPx(mContext,100f)
        }
        if (course != null){
            ImageLoader.loadImage(mContext, course?.adminheadurl, R.drawable.user_card_head,DensityUtils.dpToPx(mContext,100f),DensityUtils.dpToPx(mContext,100f), findViewById<CircleImageView>(R.id.headimage))
        }

        setLoadingSize(mContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_fullscreen)!!.toInt())

        findViewById<RelativeLayout>(R.id.layout_top).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE

        // Fullscreen does not use the small floating window, so the window is emptied and hidden
        // and isNormalScreen is reset to true; setScreenNormal rebuilds the window later.
        isNormalScreen = true
        findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
        findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
        findViewById<ImageView>(R.id.fullscreen).setImageResource(R.mipmap.suofang)
        // The start icons match the state: zanting_bottom while playing (state 5), bofang_bottom
        // otherwise.
        if (state == 5) {
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
        }else{
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
        }

        val videoSpeed= UserUtil.getPlaybackSpeed(mContext)
        // indexOf returns -1 when the saved speed is not in speedList, and that -1 is stored in
        // jzDataSource.objects[0] unchanged.
        speedIndex = speedList.indexOf(videoSpeed)
        // A data source without objects gets the one-element array [2], so the write to index 0
        // below has a slot.
        if(jzDataSource.objects == null){
            jzDataSource.objects = arrayOf(2)
        }
        jzDataSource.objects[0] = speedIndex
        findViewById<TextView>(R.id.tv_speed).text = videoSpeed.toString() + "X"
        findViewById<BorderTextView>(R.id.tv_speed_fullscreen).text = videoSpeed.toString() + "X"
        findViewById<TextView>(R.id.tv_playback_live).text = "退出全屏"
        findViewById<TextView>(R.id.change_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.change_btn).text = "退出全屏"
        //根据是否是音频隐藏或者显示背景
        updateAudioBackground()
        setGoods(studyBuyInfos) // the shopping bag shows in full screen only
        //是否有配图ppt，如果是横屏全屏的话都切换一下
        if (pptPictures!=null && pptPictures!!.size>0){
            // With slides, orientation 0 uses the landscape background, a translucent bottom bar
            // and iv_ppt_landfull. Other orientations use the portrait column, pin the speed list
            // to the bottom at full screen width, and reattach the video to surface_container.
            if (Jzvd.FULLSCREEN_ORIENTATION == 0){
                findViewById<RelativeLayout>(R.id.layout_center).setBackgroundResource(R.mipmap.courselive_landbg_full )
                findViewById<LinearLayout>(R.id.ll_portrait).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = VISIBLE
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).setBackgroundColor(Color.parseColor("#66000000"))
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).setPadding(0,DensityUtils.dpToPx(mContext,10f),0,DensityUtils.dpToPx(mContext,20f))
                // On notched screens the status bar height is added as left padding in landscape
                // (orientation 0), and as top padding on layout_top in the other orientation.
                if(ImmersionBar.hasNotchScreen(mContext as LiveCourseActivity)){
                    findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).setPadding(DensityUtils.getStatusBarHeight(mContext),DensityUtils.dpToPx(mContext,5f),0,DensityUtils.dpToPx(mContext,20f))
                    findViewById<RelativeLayout>(R.id.layout_top).setPadding(DensityUtils.getStatusBarHeight(mContext),DensityUtils.dpToPx(mContext,5f),0,0)
                }
            }else{
                findViewById<LinearLayout>(R.id.ll_portrait).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.ll_center_bg).visibility = VISIBLE
                findViewById<ImageView>(R.id.iv_ppt).visibility = VISIBLE
                findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
                findViewById<ImageView>(R.id.tv_shopping_bag_full).visibility = View.GONE
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.BOTTOM
                findViewById<LinearLayout>(R.id.recyclerLayout).layoutParams = layoutParams
                findViewById<RecyclerView>(R.id.right_recyclerView).layoutParams.apply {
                    this as LinearLayout.LayoutParams
                    width = DensityUtils.getScreenWidth(mContext)
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                if(ImmersionBar.hasNotchScreen(mContext as LiveCourseActivity)){
                    findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).setPadding(0,0,0,DensityUtils.dpToPx(mContext, 10f))
                    findViewById<RelativeLayout>(R.id.layout_top).setPadding(0,DensityUtils.getStatusBarHeight(mContext),0,0)
                }
                var surfContainer = findViewById<FrameLayout>(R.id.surface_container)
                // The texture view is attached again after the layout params change, and only on
                // this Jzvd.FULLSCREEN_ORIENTATION ≠ 0 path.
                setTextureView(surfContainer)
            }
            // Clicking the visible PPT image for the current Jzvd.FULLSCREEN_ORIENTATION opens the
            // PPT view at once.
            if (Jzvd.FULLSCREEN_ORIENTATION == 0){
                findViewById<ImageView>(R.id.iv_ppt_landfull).performClick()
            }else{
                findViewById<ImageView>(R.id.iv_ppt).performClick()
            }
        }else{
            // Without slides, both slide entry buttons are hidden.
            findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ppt).visibility = View.GONE
        }
    }
    private var lastClarityIndex = 0

    override fun setScreenNormal() {
        super.setScreenNormal()
        setBackgroundColor(Color.parseColor("#ff000000"))
        findViewById<RelativeLayout>(R.id.layout_top).visibility = GONE

        findViewById<TextView>(R.id.replay_title).visibility = GONE
        findViewById<View>(R.id.livecourse_evaluate).visibility = GONE
        findViewById<TextView>(R.id.replay_text).text = "重新播放"
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // size first; without bounds the icon would not be drawn.
        val drawable = ContextCompat.getDrawable(mContext!!, R.mipmap.bofang_center)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        }
        findViewById<TextView>(R.id.replay_text).setCompoundDrawables(drawable, null, null, null)
        val liveName = findViewById<CircleImageView>(R.id.headimage)
        val layoutParams = liveName.getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.width = DensityUtils.dp2px(mContext, 60f)
        layoutParams.height = DensityUtils.dp2px(mContext, 60f)
        if (course != null) {
            ImageLoader.loadImage(
                mContext,
                course?.adminheadurl,
                R.drawable.user_card_head,
                DensityUtils.dp2px(mContext, 60f),
                DensityUtils.dp2px(mContext, 60f),
                findViewById<CircleImageView>(R.id.headimage)
            )
        }
        setLoadingSize(
            mContext?.resources
                ?.getDimension(R.dimen.jz_start_button_w_h_normal)!!.toInt()
        )
        findViewById<ImageView>(R.id.fullscreen).setImageResource(R.mipmap.quanping)
        findViewById<View>(R.id.layout_bottom_fullscreen).visibility = GONE
        findViewById<View>(R.id.layout_bottom).visibility = VISIBLE
        findViewById<View>(R.id.ll_portrait).visibility = GONE
        // 0 is the value of View.VISIBLE, so the host activity shows its own top view again.
        if (mContext is LiveCourseActivity) (mContext as LiveCourseActivity).setTopViewDismiss(0)

        if (state == 5) {
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
        } else {
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
        }

        // Speed is read here with getPlaySpeed, while setScreenFullscreen reads getPlaybackSpeed.
        // The speed list saves through setPlaySpeed and the speed menu through saveSpeed.
        val speed = UserUtil.getPlaySpeed(mContext)
        speedIndex = speedList.indexOf(speed)
        // keep the selected speed index in the data source
        val dataSource: JZDataSource = jzDataSource
        if (dataSource.objects == null) {
            dataSource.objects = arrayOf<Any>(2)
        }
        jzDataSource.objects[0] = speedIndex
        findViewById<TextView>(R.id.tv_speed)
            .text = "$speed" + "X"
        findViewById<BorderTextView>(R.id.tv_speed_fullscreen)
            .setText("$speed" + "X")
        findViewById<TextView>(R.id.tv_playback_live)
            .setText("重新播放")

        // After completion (state 7), the centre layout takes the place of the bottom bar; in
        // other states the bar returns.
        if (state == 7) {
            findViewById<RelativeLayout>(R.id.layout_center)
                .visibility = VISIBLE
            findViewById<LinearLayout>(R.id.ll_center_bg).visibility = GONE
            findViewById<View>(R.id.layout_bottom).visibility = GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_center)
                .visibility = GONE
            findViewById<View>(R.id.layout_bottom).visibility = VISIBLE
        }
        //播放类型：video 视频，audio 音频
        if ("audio" == mediaType) {
            findViewById<TextView>(R.id.change_btn).visibility = GONE
        }

        // The label is set to "播放视频" whether or not the button was hidden just above.
        findViewById<TextView>(R.id.change_btn)
            .text = "播放视频"

        if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == VISIBLE) {
            findViewById<LinearLayout>(R.id.recyclerLayout).visibility = GONE
        }
        // If the landscape slide view was open it is closed. For livetype "1", the video is also
        // moved from rl_fullscreen back into surface_container.
        if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == VISIBLE) {
            findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = GONE
            if ("1" == course?.livetype) {
                findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = GONE
                setTextureView(findViewById<FrameLayout>(R.id.surface_container))
            }
        }
        findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
        findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = GONE
        if (findViewById<RelativeLayout>(R.id.rl_ppt).visibility == VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_ppt).visibility = GONE
        }
        // Undoes the rotated slide fullscreen with the same steps as the closing branch of
        // iv_ppt_full in onClick. Rotation goes back to 0, rl_ppt is reinserted into
        // bottomFullscreenLayout at the child index saved in lastClarityIndex when it was removed,
        // and the content is set back to 200 dp tall.
        if (isPptFullscreen) {
            isPptFullscreen = false
            findViewById<View>(R.id.layout_ppt_fullscreen).visibility = GONE
            findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).removeAllViews()
            findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 0f
            findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams =
                LinearLayout.LayoutParams(
                    DensityUtils.getScreenWidth(mContext),
                    DensityUtils.dp2px(
                        mContext, 200f
                    )
                )
            if (bottomFullscreenLayout != null) {
                bottomFullscreenLayout!!.addView(
                    findViewById<RelativeLayout>(R.id.rl_ppt),
                    lastClarityIndex
                )
            }
            findViewById<ImageView>(R.id.iv_ppt_full)
                .setImageResource(R.mipmap.courselive_ppt_fangda)
            val playerLayoutParams =
                findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
            playerLayoutParams.width = DensityUtils.getScreenWidth(mContext)
            playerLayoutParams.height = DensityUtils.dp2px(
                mContext, 200f
            )
            // rl_ppt_nor is 5 dp taller than rl_ppt_content, i.e. 200 dp + 5 dp.
            val ppt = findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
            ppt.width = DensityUtils.getScreenWidth(mContext)
            ppt.height = DensityUtils.dp2px(
                mContext,
                200f
            ) + DensityUtils.dp2px(mContext, 5f)
        }
        // The normal-screen layout is rebuilt only when state is neither 7 nor 8.
        if (state != 8 && state != 7) {
            val layoutParams = findViewById<FrameLayout>(R.id.rl_normalscreen).layoutParams as LayoutParams
            // livetype "2" shows the slide at pptIndex across the full width at 0.61 of it. With
            // no slides, the window is emptied and hidden.
            if ("2" == course?.livetype) {
                val list = pptPictures
                if (list != null && list.size > 0) {
                    findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = VISIBLE
                    layoutParams.width = DensityUtils.getScreenWidth(mContext)
                    layoutParams.height = ((DensityUtils
                        .getScreenWidth(
                            mContext
                        )) * 0.61).toInt()
                    layoutParams.bottomMargin = 0
                    showPptCover(
                        findViewById(R.id.rl_normalscreen),
                        DensityUtils.getScreenWidth(mContext), ((DensityUtils
                            .getScreenWidth(
                                mContext
                            )) * 0.61).toInt(), pptPictures!![pptIndex]
                    )
                } else {
                    findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
                    findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = GONE
                }
            } else if ("audio" != playType && pptPictures!!.size == 0) {
                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = GONE
            } else if ("audio" != playType && pptPictures!!.size > 0) {
                // For video of other live types with slides, the video goes into the 110 × 70 dp
                // window and the current slide fills surface_container, matching isNormalScreen
                // being true. pptIndex has to be a valid page index here.
                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = VISIBLE
                //修改播放器的布局显示
                setTextureView(findViewById(R.id.rl_normalscreen))
                layoutParams.width = DensityUtils.dp2px(mContext, 110f)
                layoutParams.height = DensityUtils.dp2px(mContext, 70f)
                layoutParams.bottomMargin = DensityUtils.dp2px(mContext, 45f)
                showPptCover(
                    findViewById(R.id.surface_container), DensityUtils.getScreenWidth(mContext), ((DensityUtils
                        .getScreenWidth(
                            mContext
                        )) * 0.61).toInt(), pptPictures!![pptIndex]
                )
            } else {
                findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = GONE
            }
        }
    }

    /**
     * 关闭评价界面
     */
    fun closeEvaluate() {
        // Setting evaluateFlag to "Y" keeps onProgress from raising the rating prompt again, and
        // markEvaluateClosed stores the same for this courseroomid.
        evaluateFlag = "Y"
        UserUtil.markEvaluateClosed(mContext, course?.courseroomid)
        val evaluateView = findViewById<View>(R.id.livecourse_evaluate)
        // findViewById returns null when the layout lacks the view, hence the check.
        if (evaluateView != null) {
            evaluateView.visibility = View.GONE
        }
        handler?.removeCallbacks(clickListener)
    }
    override fun onCompletion() {
        // Completion resets the resume position to 0, both in memory and in the two saved values
        // for this course, so the next open starts from the beginning.
        seekToInAdvance = 0L
        val recyclerLayout = findViewById<LinearLayout>(R.id.recyclerLayout)
        recyclerLayout.visibility = View.GONE
        UserUtil.saveLongValue(mContext, "livecourseid:" + course?.courseroomid, 0L, "")
        UserUtil.saveIntValue(mContext, "livecourseid:" + course?.courseroomid, 0, "")
        PlayStateUtil.updateState(mContext, -1, "2", "", "")
        PlayStateUtil.updateType(mContext, "2")
        // When screen is 1 the view calls onStateAutoComplete() in place of the base completion
        // handling, so super.onCompletion() and reserveSlotOne() run only when screen is not 1.
        if (screen == 1) {
            onStateAutoComplete()
        } else {
            super.onCompletion()
            reserveSlotOne()
        }
    }

    /**
     * 在视频和音频播放之间切换
     */
    fun switchMediaType() {
        // The current value of mCurrentPosition is copied into seekToInAdvance before the data
        // source is swapped, so the new stream is started from that position by
        // changeUrl(dataSource, seekToInAdvance).
        seekToInAdvance = mCurrentPosition
        // playType decides the direction: "video" switches to the audio stream, and any other
        // value switches back to video.
        if ("video" == playType) {
            //切换音频
            playType = "audio"
            val audioBgLayout: RelativeLayout = findViewById(R.id.video_audio_bg_layout)
            audioBgLayout.visibility = View.VISIBLE
            // The SD/HD switch and its divider are hidden while audio plays. Switching back shows
            // them again only when course.definition is "2".
            val switchStream = findViewById<TextView>(R.id.tv_switch_stream)
            switchStream.visibility = View.GONE
            val cutLineLayout = findViewById<View>(R.id.switch_line)
            cutLineLayout.visibility = View.GONE

            // The audio stream is built from audioUrl, while switching back to video uses
            // courseTitle, which setUp sets to the video URL and switchDefinition() to the chosen
            // SD or HD URL.
            val dataSource = PlaybackDataSource(audioUrl, "")
            changeUrl(dataSource, seekToInAdvance)
            if (mContext is LiveCourseActivity) {
                (mContext as LiveCourseActivity).setChangeVideoImage()
            }
            val changeAudio = findViewById<TextView>(R.id.tv_switch_audio)
            changeAudio.text = "视频"
            val bottomImage: TextView = findViewById(R.id.change_btn)
            bottomImage.text = "播放视频"
            if (screen == 0) {
                // When screen is 0 the normal-screen PPT container is emptied and hidden in audio
                // mode; the PPT image returns only when switching back to video.
                findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
            } else {
                if (!pptPictures.isNullOrEmpty()) {
                    // The PPT thumbnail is added only when Jzvd.FULLSCREEN_ORIENTATION is 0;
                    // otherwise the fullscreen PPT layouts are left as they were.
                    if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                        findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                        setTextureView(findViewById(R.id.surface_container))
                        if (!pptPictures.isNullOrEmpty()) {
                            val myImageView = ImageView(mContext)
                            myImageView.scaleType = ImageView.ScaleType.CENTER_CROP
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
                            ImageLoader.loadImage(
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
            val audioBgLayout: RelativeLayout = findViewById(R.id.video_audio_bg_layout)
            audioBgLayout.visibility = View.GONE
            if ("2" == course?.definition) {
                val switchStream = findViewById<TextView>(R.id.tv_switch_stream)
                switchStream.visibility = View.VISIBLE
                val cutLineLayout = findViewById<View>(R.id.switch_line)
                cutLineLayout.visibility = View.VISIBLE
            }
            val dataSource = PlaybackDataSource(courseTitle, "")
            changeUrl(dataSource, seekToInAdvance)
            findViewById<TextView>(R.id.tv_switch_audio).text = "语音"
            if (mContext is LiveCourseActivity) {
                (mContext as LiveCourseActivity).setChangeAudioImage()
            }
            // In normal screen, slides come back in the arrangement isNormalScreen selects: slide
            // large with video small, or the reverse.
            if (screen == 0) {
                if (!pptPictures.isNullOrEmpty()) {
                    findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.VISIBLE
                    if (isNormalScreen) {
                        showPptCover(
                            findViewById<FrameLayout>(R.id.surface_container),
                            DensityUtils.getScreenWidth(mContext),
                            (DensityUtils.getScreenWidth(mContext) * 0.61).toInt(),
                            pptPictures!![pptIndex]
                        )
                        setTextureView(findViewById(R.id.rl_normalscreen))
                    } else {
                        showPptCover(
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
                // In fullscreen with slides, rl_fullscreen is hidden first. For orientation 0, the
                // landscape slide view and rl_fullscreen are then shown again with the video moved
                // into rl_fullscreen.
                if (!pptPictures.isNullOrEmpty()) {
                    findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                    if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                        findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                        setTextureView(findViewById(R.id.rl_fullscreen))
                    }
                } else {
                    findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                }
            }
        }
        // Runs after playType has changed, so the background matches the new mode.
        updateAudioBackground()
    }


    fun switchDefinition() {
        // The label names the definition offered next. With "标清" showing, a tap plays videourlsd
        // and the label becomes "高清"; the next tap plays videourlhd and shows "标清" again.
        // courseTitle is updated each time, so switchMediaType returns to the chosen source.
        val switchText = (findViewById<TextView>(R.id.tv_switch_stream)).text.toString()
        if ("标清" == switchText) {
            (findViewById<TextView>(R.id.tv_switch_stream)).text = "高清"
            courseTitle = course?.videourlsd ?: ""
            setUp(course?.videourlsd, "", screen);
            val vip = course?.ifTopVip
            val keTing = course?.ifCanTestTopVip
            // The VIP state is refreshed after each definition change, since the new source is
            // started with setUp(...) before it.
            updateVipState(vip, keTing)
        } else {
            (findViewById<TextView>(R.id.tv_switch_stream)).text = "标清"
            courseTitle = course?.videourlhd ?: ""
            setUp(course?.videourlhd, "", screen);
            val vip = course?.ifTopVip
            val keTing = course?.ifCanTestTopVip
            updateVipState(vip, keTing)
        }
    }


    /**
     * 结束播放回退键退出或者全屏状态回退键退出
     */
    fun handleBackPress(): Boolean {
        // The first branch takes priority: with entries in Jzvd.CONTAINER_LIST and a non-null
        // Jzvd.CURRENT_JZVD, gotoNormalScreen() is called; only when Jzvd.CONTAINER_LIST is empty
        // and Jzvd.CURRENT_JZVD.screen is non-zero is clearFloatScreen() called. Returning false
        // lets the caller continue the normal back action.
        if (Jzvd.CONTAINER_LIST.size != 0 && (Jzvd.CURRENT_JZVD != null)) {
            Jzvd.CURRENT_JZVD?.gotoNormalScreen()
            return true
        }
        if (Jzvd.CONTAINER_LIST.size == 0 && (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != 0)) {
            Jzvd.CURRENT_JZVD?.clearFloatScreen()
            return true
        }//继续返回上一级
        return false
    }
    fun leaveFullscreen() {
        // Delegates to the base clickStart(). The speed list in init calls it when a speed is
        // picked in state 0 or 7.
        clickStart()
    }

    // ✅ 检查播放器是否已释放
    fun isPlayerReleased(): Boolean = Jzvd.CURRENT_JZVD == null

    // ✅ 暂停播放
    fun pausePlayback() {
        // Pausing only acts when state is 5, and resuming only when state is 6, so repeated calls
        // in other states do nothing.
        if (state == 5) {
            mediaInterface?.pause()
            // onStatePause runs after the media pause, so the overlay and study tracking follow
            // the new state; resumePlayback does the same with onStatePlaying.
            onStatePause()
        }
    }

    // ✅ 恢复播放
    fun resumePlayback() {
        if (state == 6) {
            mediaInterface?.start()
            onStatePlaying()
        }
    }

    // ✅ 同步屏幕状态
    fun syncScreenState() {
        // Used as the dismiss listener of the share and shopping-bag dialogs, so the system bars
        // return to what the current screen mode expects.
        if (screen == 0) {
            // In normal screen the system bars are restored only when Jzvd.TOOL_BAR_EXIST is set;
            // any other screen value always hides them.
            if (Jzvd.TOOL_BAR_EXIST) {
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

    // 隐藏顶部和底部控制栏
    fun hideControls() {
        // Controls stay visible when state is 0, 7 or 8; in every other state the top and bottom
        // bars are hidden.
        if (state != 0 &&
            state != 8 &&
            state != 7
        ) {
            // post moves the changes onto the UI thread, which matters when ProgressTimerTask
            // calls this from its Timer thread.
            post {
                val layoutBottom = findViewById<LinearLayout>(R.id.layout_bottom)
                layoutBottom.visibility = View.GONE
                val layoutBottomFullscreen = findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen)
                layoutBottomFullscreen.visibility = View.GONE
                val layoutTop = findViewById<RelativeLayout>(R.id.layout_top)
                layoutTop.visibility = View.GONE
                // The thin bottom progress bar is shown in place of the controls only when screen
                // is not 2.
                if (screen != 2) {
                    findViewById<ProgressBar>(R.id.bottom_progress).visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Set when the fullscreen button is tapped and cleared by switchToAudio.
     */
    private var fullscreenPending = false

    /**
     * Routes taps on the player controls, PPT pages, speed menu, sharing and evaluation to their actions.
     */
    override fun onClick(v: View?) {
        // super.onClick runs first, so the base player handles its own buttons before the ids
        // below are checked.
        super.onClick(v)

        when (v?.id) {
            // One control toggles playback: pause in state 5, resume in state 6, and otherwise the
            // start path with its URL checks.
            R.id.iv_video_pause, R.id.iv_video_play, R.id.start_layout, R.id.start_layout_fullscreen -> {
                if (state == 5) pausePlayback() else if (state == 6) resumePlayback() else onStartClicked()
            }
            R.id.start_btn, R.id.tv_playback_live -> {
                val tvTexture = findViewById<TextView>(R.id.tv_playback_live)
                // updateVipState sets these two texts when no replay URL exists, and they make the
                // button do nothing.
                if (tvTexture.text.toString() == "本课程无回放" || tvTexture.text.toString() == "回放生成中，大约需要半小时") {
                    return
                }
                val textView = findViewById<TextView>(R.id.tv_playback_live)
                // In fullscreen, setScreenFullscreen sets the same label to "退出全屏", and a tap
                // leaves fullscreen instead of starting playback.
                if (textView.text.toString() == "退出全屏") {
                    gotoNormalScreen()
                } else {
                    onStartClicked()
                }
            }

            R.id.iv_ppt_full -> {
                isPptFullscreen = !isPptFullscreen
                if (isPptFullscreen) {
                    findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_suoxiao)
                    // rl_ppt is detached from the fullscreen bottom layout, and its child index is
                    // saved in lastClarityIndex. Closing reinserts it at the same place, and
                    // setScreenNormal uses the same index.
                    bottomFullscreenLayout = findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen)
                    lastClarityIndex = bottomFullscreenLayout?.indexOfChild(findViewById<RelativeLayout>(R.id.rl_ppt))!!
                    bottomFullscreenLayout?.removeViewAt(lastClarityIndex)
                    // The slide is rotated 90° inside a bottom-aligned box that is screen width
                    // wide and 1.46 screen widths tall. rl_ppt gets the swapped size, so it fills
                    // the box after rotating. Example: a 1080 px screen gives a 1080 × 1576 box
                    // and a 1576 × 1080 slide.
                    val height = mContext.run { DensityUtils.getScreenWidth(this).toDouble() }
                    val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(-1, -1)
                    params.width = mContext.run { DensityUtils.getScreenWidth(this) }
                    val heightNew = (height * 1.46).toInt()
                    params.height =
                        heightNew
                    params.gravity = Gravity.BOTTOM
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).layoutParams = params
                    findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 90f

                    val pptParams: FrameLayout.LayoutParams =
                        FrameLayout.LayoutParams(heightNew, mContext.run { DensityUtils.getScreenWidth(this) })
                    pptParams.gravity = Gravity.CENTER
                    findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = pptParams
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).addView(findViewById<RelativeLayout>(R.id.rl_ppt))

                    val pptContentParams: RelativeLayout.LayoutParams =
                        findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
                    pptContentParams.width = heightNew
                    pptContentParams.height = mContext.run { DensityUtils.getScreenWidth(this) }
                    val pptNorParams: RelativeLayout.LayoutParams =
                        findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
                    pptNorParams.width = heightNew
                    // The outer slide frame is 5 dp taller than its content, as in the unrotated
                    // layout.
                    pptNorParams.height = mContext.run { DensityUtils.getScreenWidth(this) }+ mContext.run { DensityUtils.dp2px(this, 5f) }
                } else {
                    // Closing restores rl_ppt to screen width × 200 dp below banner_viewpager, at
                    // the index it was removed from.
                    findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_fangda)
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).removeAllViews()
                    findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 0f
                    val pptParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                        mContext.run { DensityUtils.getScreenWidth(this) },
                        mContext.run { DensityUtils.dp2px(this, 200f) }
                    )
                    pptParams.addRule(RelativeLayout.BELOW, R.id.banner_viewpager)
                    findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = pptParams
                    bottomFullscreenLayout?.addView(
                        findViewById<RelativeLayout>(R.id.rl_ppt),
                        lastClarityIndex
                    )
                    val pptContentParams: RelativeLayout.LayoutParams =
                        findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
                    pptContentParams.width = mContext.run { DensityUtils.getScreenWidth(this) }
                    pptContentParams.height = mContext.run { DensityUtils.dp2px(this, 200f) }
                    val pptNorParams: RelativeLayout.LayoutParams =
                        findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
                    pptNorParams.width = mContext.run { DensityUtils.getScreenWidth(this) }
                    pptNorParams.height = mContext.run { DensityUtils.dp2px(this, 200f) }+ mContext.run { DensityUtils.dp2px(this, 5f) }
                }
            }
            2131301524, R.id.tv_switch_audio -> {
                switchMediaType()
            }
            2131301525, R.id.tv_switch_stream -> {
                switchDefinition()
            }
            // The text of change_btn picks the action: "退出全屏" acts like back, "播放视频" switches the
            // media type, and any other text does nothing.
            2131296966, R.id.change_btn -> {
                val changeTextView = findViewById<TextView>(R.id.change_btn)
                if (changeTextView.text.toString() == "退出全屏") {
                    handleBackPress()
                } else if (changeTextView.text.toString() == "播放视频") {
                    switchMediaType()
                }
            }
            R.id.speed, R.id.tv_speed -> {
                speedMenu = SpeedMenuPop(R.layout.pop_speed, mContext, speedIndex, speedList, object :
                    SpeedMenuPop.OnSpeedChangeListener {
                    // The chosen speed is saved first. When paused (6), playback resumes and then
                    // the speed is applied; when playing (5), the speed is applied at once. In
                    // both cases speedIndex, objects[0] and both labels follow the choice. In
                    // state 0 or 7 the start path runs instead.
                    override fun onSpeedChange(i: Int, f: Float) {
                        UserUtil.saveSpeed(mContext, f)
                        when (state) {
                            6 -> {
                                //暂停中：恢复播放并设置倍速
                                speedIndex = i
                                mediaInterface.start()
                                onStatePlaying()
                                mediaInterface.setSpeed(f)
                                // Keeps the shared speed selection in jzDataSource.objects in step
                                // with speedIndex, so the menu and the fullscreen label show the
                                // same entry.
                                jzDataSource.objects[0] = i
                                findViewById<TextView>(R.id.tv_speed).text = "${f}X"
                                findViewById<BorderTextView>(R.id.tv_speed_fullscreen).text = "${f}X"
                            }
                            5 -> {
                                //播放中：直接设置倍速
                                speedIndex = i
                                mediaInterface.setSpeed(f)
                                jzDataSource.objects[0] = i
                                findViewById<TextView>(R.id.tv_speed).text = "${f}X"
                                findViewById<BorderTextView>(R.id.tv_speed_fullscreen).text = "${f}X"
                            }
                            0, 7 -> {
                                onStartClicked()
                            }
                        }
                    }
                })
                if (speedMenu?.isShowing == true) {
                    speedMenu?.dismiss()
                } else {
                    val outRect = LayoutInflater.from(mContext).inflate(R.layout.pop_speed, null)
                    speedMenu?.showAtLocation(outRect, Gravity.BOTTOM, 0, 0)
                }
            }
            // Toggles the side speed list. Opening it collapses the controls first and marks the
            // current speedIndex.
            2131301512, R.id.tv_speed_fullscreen -> {
                if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                } else {
                    refreshBottomPanel()
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.VISIBLE
                    speedAdapter?.setData("speed", speedList, speedIndex)
                }
            }
            // Toggles the visibility of the slide panel rl_ppt.
            R.id.rl_ppt_nor, R.id.iv_ppt -> {
                if (findViewById<RelativeLayout>(R.id.rl_ppt).visibility==View.VISIBLE)
                {
                    findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.GONE
                }else{
                    findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.VISIBLE
                }
            }
            // Opens LiveFileActivity with the slide URL list passed as the "piclist" extra.
            2131298960 -> {
                mContext?.startActivity<LiveFileActivity>("piclist" to pptPictures)
            }
            R.id.fullscreen -> {
                // The player's own click (super.onClick) has already gone full screen or back; the
                // flag marks the request as coming from the user.
                fullscreenPending = true
            }
            R.id.back -> {
                handleBackPress()
            }
            R.id.iv_quit_ppt_fullscreen -> {
                quitPptFullscreen()
            }
            R.id.iv_shrink -> {
                findViewById<ImageView>(R.id.iv_ppt_landfull).performClick()
            }
            // Share content comes from the course's share fields, and dismissing the dialog
            // restores the bars through syncScreenState.
            R.id.iv_share, R.id.iv_courselive_share -> {
                val shareDialog = ShareDialog(mContext)
                shareDialog.setInvitationCard(course?.invitationcard)
                shareDialog.setShareInfo(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)
                shareDialog.show()
                shareDialog.getDialog().setOnDismissListener { syncScreenState() }
            }

            R.id.layout_enroll_bottom_video, R.id.layout_enroll_bottom_audio, R.id.tv_shopping_bag, R.id.tv_shopping_bag_full -> {
                // The event is recorded before the shopping-bag dialog opens with the goods list
                // from setGoods and the current orientation.
                HttpRequest.recordEvent(mContext, "5-4-4", course?.courseroomid, "")
                // 报名
                val dialogHelper = DialogHelper.getInstance()
                dialogHelper.showShoppingBagDialog(mContext, course?.courseroomid, course?.onlyForTopVip, course?.ifTopVip, studyBuyInfos, Jzvd.FULLSCREEN_ORIENTATION, null)
                    .setOnDismissListener { syncScreenState() }
            }
            2131297775, R.id.clarity -> {
                showClarityMenu()
            }
            R.id.replay_text -> {
                val textView = findViewById<TextView>(R.id.replay_text)
                if (textView.text.toString() == "退出全屏") {
                    gotoNormalScreen()
                } else {
                    onStartClicked()
                }
            }
            2131300684, R.id.retry_btn -> {
                restartPlayback()
            }
            2131296726, R.id.bt_evaluate -> {
                val starBarView = findViewById<StarBarView>(R.id.sv_starQuickView)
                // The star mark is truncated to a whole number, and 0 stars submits nothing.
                val rateStar: Int? = starBarView?.getStarMark()?.toInt()
                if (rateStar != 0) {
                    submitScore(rateStar?.toString()!!)
                }
            }
            // Skips forward 15 seconds, e.g. from 60000 ms to 75000 ms. seekToManulPosition holds
            // the target, and the position read back from mediaInterface is saved in seconds
            // together with a play record.
            R.id.last, R.id.forward_video -> {
                //快进
                val time = mediaInterface.currentPosition.toInt() + 15 * 1000
                seekToManulPosition = time
                mediaInterface.seekTo(mediaInterface.currentPosition + 15 * 1000)
                UserUtil.savePlayPosition(mContext, "livecourseid:" + course?.courseroomid, mediaInterface.currentPosition.toInt() / 1000, "")
                PlayRecordUtil.save(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
            // Same as the forward skip but 15 seconds back, e.g. from 60000 ms to 45000 ms.
            2131296601, R.id.backward_video -> {
                //快退
                val time = mediaInterface.currentPosition.toInt() - 15 * 1000
                seekToManulPosition = time
                mediaInterface.seekTo(mediaInterface.currentPosition - 15 * 1000)
                UserUtil.savePlayPosition(mContext, "livecourseid:" + course?.courseroomid, mediaInterface.currentPosition.toInt() / 1000, "")
                PlayRecordUtil.save(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
            R.id.submit, R.id.iv_evaluate_close -> {
                // Closing or submitting marks the course as evaluated, hides the prompt, sets
                // evaluateFlag to "Y" so onProgress stops prompting, and tells the host activity.
                UserUtil.setEvaluated(mContext, course?.courseroomid)
                findViewById<View>(R.id.livecourse_evaluate).visibility = View.GONE
                evaluateFlag = "Y"
                handler?.removeCallbacks(clickListener)
                if (mContext is LiveCourseActivity) {
                    (mContext as LiveCourseActivity).closeEvaluate()
                }
            }
            R.id.iv_left_ppt, 2131299709, R.id.ppt_pre, R.id.pre_ppt -> {
                // Steps one page back. screentype "1" moves the portrait pager, and any other
                // value the landscape one. The pager's onPageSelected then resets pptIndex and,
                // because the page differs from lastBuffer, sets isPptFullscreen2, so playback
                // stops moving the slides until it reaches this page.
                if (pptIndex > 0) {
                    pptIndex--
                    if (course?.screentype=="1"){
                        findViewById<NoScrollViewPager>(R.id.ppt_viewpager).setCurrentItem(pptIndex, false)
                    }else{
                        findViewById<NoScrollViewPager>(R.id.viewpager_fullScreen).setCurrentItem(pptIndex, false)
                    }
                } else if (pptIndex == 0) {
                    ToastUtil.Toast2.show("已经是第一张了")
                }
            }
            R.id.iv_right_ppt, 2131299260, R.id.ppt_next, R.id.next_ppt -> {
                // Same as the previous-page step, but forward and bounded by the last index of
                // pptPictures.
                if (pptIndex < pptPictures!!.size - 1) {
                    pptIndex++
                    if (course?.screentype=="1"){
                        findViewById<NoScrollViewPager>(R.id.ppt_viewpager).setCurrentItem(pptIndex, false)
                    }else{
                        findViewById<NoScrollViewPager>(R.id.viewpager_fullScreen).setCurrentItem(pptIndex, false)
                    }
                } else {
                    if (pptIndex == pptPictures!!.size - 1) {
                        ToastUtil.Toast2.show("已经是最后一张了")
                    }
                }
            }
            R.id.iv_close_ppt -> {
                findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.GONE
            }
            R.id.surface_container -> {
                if (course?.livetype=="2"){
                    refreshPlaybackState()
                }else{
                    // Each tap swaps the slide and the video between surface_container and the 110
                    // × 70 dp rl_normalscreen window; isNormalScreen true means slide large and
                    // video small.
                    isNormalScreen = !isNormalScreen
                    if (isNormalScreen) {
                        val width = mContext.run { DensityUtils.getScreenWidth(this) }
                        val height = mContext.run { DensityUtils.getScreenWidth(this).toDouble()*0.61 }
                        showPptCover(findViewById(R.id.surface_container),width,height.toInt(),pptPictures!![pptIndex])
                        setTextureView(findViewById(R.id.rl_normalscreen))
                    } else {
                        val width = mContext.run { DensityUtils.dp2px(this, 110f) }
                        val height = mContext.run { DensityUtils.dp2px(this, 70f) }

                        showPptCover(findViewById(R.id.rl_normalscreen),width,height,pptPictures!![pptIndex])
                        setTextureView(findViewById(R.id.surface_container))
                    }
                }
            }
            R.id.iv_ppt_fullscreen, R.id.iv_ppt_landfull -> {
                // With no slides, a toast is shown and nothing else changes.
                if (pptPictures.isNullOrEmpty()) {
                    ToastUtil.Toast2.show("当前暂无PPT")
                    return
                }
                // If the landscape slide view is open, it is closed. For livetype "1", the video
                // returns to surface_container and a 170 × 94 dp thumbnail of the current page
                // goes into rl_fullscreen.
                if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.GONE
                    if (course?.livetype=="1"){
                        findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                        findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                        setTextureView(findViewById<FrameLayout>(R.id.surface_container))
                        val pictures = pptPictures
                        if (pictures != null && pictures.size > 0) {
                            val imageView = ImageView(mContext)
                            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            val params = FrameLayout.LayoutParams(
                                mContext.run { DensityUtils.dp2px(
                                    this,
                                    170f
                                ) }, mContext.run { DensityUtils.dp2px(this, 94f) })
                            imageView.layoutParams = params
                            ImageLoader.loadImage(
                                mContext,
                                pptPictures!![pptIndex],
                                R.drawable.newbanner_default,
                                mContext.run { DensityUtils.dp2px(this, 170f) },
                                mContext.run { DensityUtils.dp2px(this, 94f) },
                                imageView
                            )
                            findViewById<FrameLayout>(R.id.rl_fullscreen).addView(imageView)
                        }
                    }
                } else {
                    // If the view is closed, it is opened. For livetype "1", audio mode clears
                    // rl_fullscreen, while video mode moves the video into rl_fullscreen, the view
                    // that setData hands to the TouchController.
                    findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.VISIBLE
                    if (course?.livetype=="1"){
                        if (playType == "audio") {
                            findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                        } else {
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                            setTextureView(findViewById<FrameLayout>(R.id.rl_fullscreen))
                        }
                    }
                }
            }
        }
    }
    var lastProgress: Int = 0
    var pptHandler: Handler? = null
    /**
     * Holds the seek dialog created in showProgressDialog and dismissed in dismissProgressDialog.
     */
    private var clarityDialog: Dialog? = null
    //播放器控制器
    var playerController: TouchController? = null
    /**
     * Posted on mainHandler by onStatePreparing. spearUpdateTask refers to the same object, so
     * removing either one cancels it.
     */
    private val pptUpdateTask = PeriodicTickTask(this)
    /**
     * Setting evaluateFlag to "Y" stops onProgress from showing the rating prompt.
     */
    fun setScore(issore: String) {
        evaluateFlag = issore
    }

    /**
     * Passing true suppresses the trial cutoff in isTrialExpired.
     */
    fun setShowTip(value: Boolean) {
        trialFinished = value
    }

    /**
     * Call this before setUp and updateVipState. It stores the course, saves it as the current
     * course under "livecourseid:" plus courseroomid, builds the slide pages, and writes the audio
     * message list and the course info under the same key.
     */
    fun setData(info: Course01?) {
        this.course = info
        UserUtil.saveCurrentCourse(mContext, "livecourseid:" + info?.courseroomid)
        ImageLoader.loadImage(mContext, info?.adminheadurl, R.drawable.user_card_head, findViewById<CircleImageView>(R.id.headimage))
        // Null lists become empty lists, so the later size and index checks always have a list to
        // test.
        pptPictures = info?.piclist ?: ArrayList()
        pptList = info?.switchlist ?: ArrayList()
        // Without slides, the slide buttons are hidden and rl_ppt_nor is shown. With slides, the
        // counters start at "1/total" and the pages are sized screen width × 200 dp.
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
            showPptImages(pptPictures,DensityUtils.getScreenWidth(mContext), DensityUtils.dp2px(mContext,200f))
        }
        findViewById<TextView>(R.id.tv_live_starttime).text = info?.renqi + "人看过"
        // A single audio message is built, with msguid joining the course id and the audio URL,
        // then serialised as JSON and saved under the course key; an empty audio URL is stored as
        // "".
        val msgs: MutableList<ZhiboMessageBean> = ArrayList<ZhiboMessageBean>()
        val msg = ZhiboMessageBean()
        val audiourl = if (StringUtils.isEmpty(info?.audiourl)) "" else info?.audiourl
        msg.msg = audiourl
        msg.audiotime = "0"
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
        // The last argument is 10 dp in pixels, rounded by adding 0.5 and truncating, e.g. 30 at
        // density 3.0. The controller is then set as the touch listener of rl_fullscreen.
        playerController =  TouchController(mContext, findViewById<FrameLayout>(R.id.parent_layout), findViewById<FrameLayout>(
            R.id.rl_fullscreen), (10 * resources.displayMetrics.density + 0.5f).toInt())
        findViewById<FrameLayout>(R.id.rl_fullscreen).setOnTouchListener(playerController)

    }


    fun setGoods(list: MutableList<StudyBuyInfo>?) {
        // The list is kept for the shopping-bag dialog opened in onClick.
        this.studyBuyInfos = list
        // Screen type "1" uses the normal-screen shopping bag, any other value the fullscreen one;
        // either is shown only when goods exist and screen == 1.
        if ("1" == course?.screentype) {
            if(!studyBuyInfos.isNullOrEmpty()&&screen == 1){
                findViewById<ImageView>(R.id.tv_shopping_bag).visibility = View.VISIBLE
            }
        } else {
            if(!studyBuyInfos.isNullOrEmpty()&&screen == 1) {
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
        // After a drag, the rotated slide flag is cleared and setPPT runs with the seek bar's
        // progress value.
        isPptFullscreen = false
        val seekTo = seekBar?.progress?.toLong()
        setPPT(seekTo!!)
    }

    /**
     * For surface_container, ACTION_UP repeats setViewGone's tap handling: it closes the speed
     * list, updates the thin bar during a seek drag, queues the delayed layout toggle and detects
     * a double tap.
     */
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
                        if (mChangePosition) {
                            var dration: Long = duration
                            if (dration == 0L) {
                                dration = 1
                            }
                            // Percentage of the current position mSeekTimePosition over the
                            // duration, scaled 0..100 for the bottom bar; e.g. mSeekTimePosition =
                            // 30000 and duration 120000 gives 25.
                            val position: Long = mSeekTimePosition * 100 / dration
                            val progressBar: ProgressBar =
                                findViewById(R.id.bottom_progress)
                            progressBar.progress = position.toInt()
                        }
                        // Runs 220 ms later unless a second tap removes it, and skips the toggle
                        // while a seek or volume gesture is active.
                        val newTask = Runnable {
                            if (!mChangePosition && !mChangeVolume)
                                updateBottomLayout()
                        }
                        v.postDelayed(newTask, clickIntervalMs + 20)
                        pendingTasks.add(newTask)
                        while (pendingTasks.size > 2) pendingTasks.pollFirst()
                        val currentTime = System.currentTimeMillis()
                        // a second tap within the interval cancels the pending single-tap actions
                        if (currentTime - lastClickTime < clickIntervalMs) {
                            pendingTasks.forEach { v.removeCallbacks(it) }
                            if(state == 5||state == 6){
                                findViewById<ImageView>(R.id.start).performClick()
                                findViewById<ImageView>(R.id.start_fullscreen).performClick()
                            }
                        }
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
        // super.onTouch runs for every view, so the base touch handling continues after the
        // bookkeeping above.
        return super.onTouch(v, event)
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        // Re-arming auto play here lets the next onStatePreparing() call setScreenNormal() once
        // again.
        autoPlayEnabled = true
        isPptFullscreen = false
        // In normal screen the small window is cleared. If the video sat in rl_normalscreen
        // (isNormalScreen true), the texture view is detached from its parent; otherwise
        // isNormalScreen is reset to true.
        if (screen == 0) {
            findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
            findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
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
            // In fullscreen, the thumbnail and surface_container are emptied, and the texture view
            // is detached as well when the landscape slide view is open.
            findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
            findViewById<FrameLayout>(R.id.surface_container).removeAllViews()
            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
            if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == View.VISIBLE) {
                if (textureView.parent != null) {
                    (textureView.parent as ViewGroup).removeAllViews()
                }
            }
        }
        showPausedLayout()
        reserveSlotOne()
    }

    override fun onStateError() {
        super.onStateError()
        // An error ends on the completed overlay with the retry layout. autoPlayEnabled is
        // re-armed, so the next onStatePreparing restores the normal-screen layout, and study
        // tracking stops.
        showCompletedLayout()
        autoPlayEnabled = true
        TrackUtil.stopRecord(mContext, "2")
    }

    override fun onStateNormal() {
        super.onStateNormal()
        // The base normal state is drawn with showErrorLayout, which shows the right column,
        // poster and retry layout.
        showErrorLayout()
    }

    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        // A buffer value of 0 leaves the secondary progress of all three bars unchanged;
        // resetProgressAndTime clears the thin bar explicitly.
        if (bufferProgress != 0) {
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen)
                .secondaryProgress = bufferProgress
            findViewById<SeekBar>(R.id.bottom_seek_progress).secondaryProgress =
                bufferProgress
            findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress =
                bufferProgress
        }
    }

    override fun onStatePause() {
        super.onStatePause()
        // Pausing shows the controls, then stops and uploads the study track.
        showControlsLayout()
        reserveSlotOne()
        TrackUtil.stopRecord(mContext,"2")
        TrackUtil.uploadRecord(mContext, -1,"2","","")
    }

    override fun onStatePlaying() {

        TrackUtil.resetRecord(mContext, "", "", -1, false)
        // The saved play speed is applied before super.onStatePlaying() starts playback.
        mediaInterface.setSpeed(
            UserUtil.getPlaySpeed(
                mContext
            )
        )
        // The start time is written only if none is stored, so an earlier start survives a
        // restart; onStatePreparing() overwrites it unconditionally.
        if (StringUtils.isEmpty(
                UserUtil.getStartTime(
                    mContext
                )
            )
        ) {
            UserUtil.setStartTime(mContext, DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"))
        }
        findViewById<RelativeLayout>(R.id.layout_center).setVisibility(View.GONE)
        super.onStatePlaying()
        showPlaybackLayout()
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        showHiddenLayout()
        UserUtil.setStartTime(
            mContext,
            DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss")
        )
        // The URL passed to getBeginTime is the audio URL for livetype "2" and the SD video URL
        // otherwise. An empty begin time makes the fourth startRecord argument true.
        var audiostr: String? = "";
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
        // Removing before posting keeps a single PPT update task queued, however often
        // onStatePreparing() runs.
        mainHandler?.removeCallbacks(pptUpdateTask)
        mainHandler?.post(pptUpdateTask)
        // setScreenNormal() runs only on the first onStatePreparing() after setup, completion or
        // onStateAutoComplete(); the flag is cleared first so it is not repeated.
        if (autoPlayEnabled) {
            autoPlayEnabled = false
            setScreenNormal()
        }
    }

    override fun onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl()
        // Shown while the base player switches source, which happens when changeUrl runs for
        // clarity and media switches.
        showLoadingLayout()
    }

    override fun onStatePreparingPlaying() {
        super.onStatePreparingPlaying()
        showPlayingLayout()
    }

    override fun reset() {
        super.reset()
        reserveSlotOne()
    }

    /**
     * Each dismiss override hides its own dialog after the base dismiss: brightnessDialog here,
     * clarityDialog for seeking and thirdDialog for volume.
     */
    override fun dismissBrightnessDialog() {
        super.dismissBrightnessDialog()
        if (brightnessDialog!=null){
            brightnessDialog?.dismiss()
        }
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        if (clarityDialog!=null){
            clarityDialog?.dismiss()
        }
    }

    override fun dismissVolumeDialog() {
        super.dismissVolumeDialog()
        if (thirdDialog!=null){
            thirdDialog?.dismiss()
        }
    }

    private fun setLoadingSize(height: Int) {
        // The spinner is kept square, with width equal to height; setScreenFullscreen and
        // setScreenNormal pass their own dimen values.
        val layoutParams = findViewById<ProgressBar>(R.id.loading).layoutParams
        layoutParams.height = height
        layoutParams.width = height
    }
    /**
     * Constructor used when the view is inflated from XML.
     */
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {}
    /**
     * This view's own duration field. setUp resets it to 0, updateVipState formats it for the
     * total labels, and onTouch divides by it, treating 0 as 1.
     */
    @JvmField
    var duration = 0L
    /**
     * Created in init alongside mainHandler.
     */
    var taskHandler: Handler? = null

    /**
     * Writes the VIP flags into course, then picks one of three outcomes. No current URL shows a
     * no-replay message; a members-only course without access shows the upgrade overlay; anything
     * else resumes playback from the saved position.
     */
    fun updateVipState(ifTopVip: String?, ifCanTestTopVip: String?) {
        if (course != null) {
            course!!.ifTopVip = ifTopVip
        }
        if (course != null) {
            course!!.ifCanTestTopVip = ifCanTestTopVip
        }
        if (jzDataSource != null) {
            // With no current URL, every overlay is hidden and tv_playback_live explains why:
            // hasplayback "0" gives the being-generated text, and other values the no-replay text.
            // onClick ignores taps while either text is shown.
            if (StringUtils.isEmpty(jzDataSource.currentUrl?.toString())) {
                updateControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE)
                findViewById<View>(R.id.layout_center).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.tv_playback_live).setVisibility(View.VISIBLE)
                if ("0" == course?.hasplayback) {
                    (findViewById<View>(R.id.tv_playback_live) as TextView).text = "回放生成中，大约需要半小时"
                } else {
                    (findViewById<View>(R.id.tv_playback_live) as TextView).text = "本课程无回放"
                }
                findViewById<View>(R.id.ll_center_bg).visibility = View.GONE
                findViewById<View>(R.id.tv_playback_live).setBackgroundResource(R.drawable.bg_courselive_no_button)
                if (mContext is LiveCourseActivity) (mContext as LiveCourseActivity).setTopViewDismiss(0)
                return
            }
        }
        updateControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE)
        // Blocks playback when the course is only for top VIPs and the user is neither a top VIP
        // nor invited and has no trial minutes. Example: with tryMinutes "5" the block is skipped,
        // playback starts, and isTrialExpired cuts it off at 300000 ms.
        if ("Y" == course?.onlyForTopVip && "Y" != course?.ifTopVip && "Y" != course?.ifInvited && (StringUtils.isEmpty(course?.tryMinutes) || "0" == course?.tryMinutes)) {
            (findViewById<View>(R.id.tv_not_tip) as TextView).text = "精彩课程直播已结束\n畅学会员专享"
            findViewById<View>(R.id.cl_onlyForTopVip).setOnClickListener(null)
            findViewById<View>(R.id.cl_onlyForTopVip).visibility = View.VISIBLE
            // The free-trial button shows only when ifCanTestTopVip is "Y", and a tap asks the
            // host activity for a free trial.
            if ("Y" == course?.ifCanTestTopVip) {
                (findViewById<View>(R.id.tv_not_test) as BorderTextView).visibility = View.VISIBLE
            } else (findViewById<View>(R.id.tv_not_test) as BorderTextView).visibility = View.GONE
            (findViewById<View>(R.id.tv_not_test) as BorderTextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mContext is LiveCourseActivity) {
                        (mContext as LiveCourseActivity).takeFree()
                    }
                }
            })
            (findViewById<View>(R.id.tv_not_check) as TextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val id = UserUtil.getUserId(mContext)
                    // The upgrade page URL carries the user id and courseroomid and opens in
                    // BBWebActivity.
                    val url: String = UrlConfig.getBaseUrl() + "/iweb/topVip?" + "userid=" + id + "&crid=" + course?.courseroomid
                    if (mContext != null) {
                        mContext!!.startActivity<BBWebActivity>("url" to url, "title" to "h5page")
                    }
                }
            })
            return
        } else {
            findViewById<View>(R.id.cl_onlyForTopVip).visibility = View.GONE
        }
        // Off Wi-Fi, a data-usage tip is shown for 3 seconds.
        if (!DisplayUtil.isWifi(mContext)) {
            findViewById<View>(R.id.tv_datatrafic_tip).visibility = View.VISIBLE
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<View>(R.id.tv_datatrafic_tip).visibility = View.GONE
                }
            }, 3000)
        }
        // Resumes from the stored position for this course before startVideo. The time labels are
        // then filled from the stored seconds and the duration field.
        seekToInAdvance = UserUtil.getSpString(mContext, "livecourseid:" + course?.courseroomid, "")
        startVideo()
        val now = UserUtil.getSpInt(mContext, "livecourseid:" + course?.courseroomid, "")
        (findViewById<View>(R.id.current) as TextView).text = DisplayUtil.formatTime(now.toLong())
        (findViewById<View>(R.id.total) as TextView).text = DisplayUtil.formatTime(duration.toLong())
        (findViewById<View>(R.id.current_fullscreen) as TextView).text = DisplayUtil.formatTime(now.toLong())
        (findViewById<View>(R.id.total_fullscreen) as TextView).text = DisplayUtil.formatTime(duration.toLong())
    }

    public override fun init(context: Context?) {
        super.init(context)
        mainHandler = Handler()
        taskHandler = Handler()
        this.mContext = context
        // A static Jzvd flag, so the value is shared by every player instance; this view shows its
        // own data-usage tip in updateVipState.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true
        findViewById<View>(R.id.poster).setOnClickListener(this)
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.clarity).setOnClickListener(this)
        findViewById<View>(R.id.retry_btn).setOnClickListener(this)
        findViewById<View>(R.id.tv_speed)?.setOnClickListener(this)
        findViewById<View>(R.id.backward_video)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_courselive_share)?.setOnClickListener(this)
        findViewById<View>(R.id.replay_text)?.setOnClickListener(this)
        findViewById<View>(R.id.forward_video)?.setOnClickListener(this)
        findViewById<View>(R.id.start_layout_fullscreen)?.setOnClickListener(this)
        findViewById<View>(R.id.start_layout)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_speed_fullscreen)?.setOnClickListener(this)
        findViewById<View>(R.id.change_btn)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_shouqi)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_ppt_full)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_fullscreen)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_ppt)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_ppt_layout)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_ppt_landfull)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_switch_audio)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_shopping_bag)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_shopping_bag_full)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_playback_live)?.setOnClickListener(this)
        // These touch listeners send the seek bars and skip buttons through onTouch in addition to
        // their click or seek handling.
        findViewById<SeekBar>(R.id.bottom_seek_progress).setOnTouchListener(this)
        findViewById<ImageView>(R.id.backward_video).setOnTouchListener(this)
        findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen).setOnTouchListener(this)
        findViewById<ImageView>(R.id.forward_video).setOnTouchListener(this)
        findViewById<View>(R.id.ppt_pre).setOnClickListener(this)
        findViewById<View>(R.id.pre_ppt).setOnClickListener(this)
        findViewById<View>(R.id.ppt_next).setOnClickListener(this)
        findViewById<View>(R.id.tv_switch_stream).setOnClickListener(this)
        findViewById<View>(R.id.next_ppt).setOnClickListener(this)
        findViewById<View>(R.id.rl_normalscreen).setOnClickListener(this)
        findViewById<View>(R.id.bt_evaluate).setOnClickListener(this)
        findViewById<View>(R.id.iv_evaluate_close).setOnClickListener(this)
        findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen)?.setOnSeekBarChangeListener(this)
        findViewById<NoScrollViewPager>(R.id.viewpager_fullScreen).setNotScroll(false)
        findViewById<NoScrollViewPager>(R.id.ppt_viewpager).setNotScroll(false)
        findViewById<RelativeLayout>(R.id.layout_center).setOnClickListener(null)
        // Works like the SpeedMenuPop callback in onClick, but closes the list first and saves
        // with setPlaySpeed, which onStatePlaying and setScreenNormal read back through
        // getPlaySpeed.
        speedAdapter = SpeedAdapter(mContext!!, object : SpeedAdapter.Listener {
            override fun onSpeedSelected(position: Int, speed: Float) {
                findViewById<View>(R.id.recyclerLayout).visibility = View.GONE
                UserUtil.setPlaySpeed(mContext, speed)
                // state holds the player state: 6 paused, 5 playing, 0 normal, 7 completed
                if (state == 6) {
                    speedIndex = position
                    mediaInterface.start()
                    onStatePlaying()
                    mediaInterface.setSpeed(speed)
                    jzDataSource.objects[0] = position
                    (findViewById<View>(R.id.tv_speed) as TextView).text = speed.toString() + "X"
                    (findViewById<View>(R.id.tv_speed_fullscreen) as BorderTextView).text = speed.toString() + "X"
                } else if (state == 5) {
                    speedIndex = position
                    mediaInterface.setSpeed(speed)
                    jzDataSource.objects[0] = position
                    (findViewById<View>(R.id.tv_speed) as TextView).text = speed.toString() + "X"
                    (findViewById<View>(R.id.tv_speed_fullscreen) as BorderTextView).text = speed.toString() + "X"
                } else if (state == 0 || state == 7) {
                    leaveFullscreen()
                }
            }

            override fun onItemClick(id: String, url: String, title: String) {}
        })
        findViewById<RecyclerView>(R.id.right_recyclerView).adapter = speedAdapter
        RecyclerSetup.setup(mContext, findViewById<RecyclerView>(R.id.right_recyclerView), speedAdapter)
    }


    /**
     * Static helpers that let code outside the class write private fields, or call setViewGone, on
     * a given instance.
     */
    companion object {
        @JvmStatic
        fun setFullscreenFlag(obj: CourseLivePlayBackView, value : Boolean) {
            // Writes mChangePosition, the flag the tap handlers check before toggling layouts.
            obj.mChangePosition = value
        }

        @JvmStatic
        fun setPlaybackFlag(obj: CourseLivePlayBackView, value : String?) {
            obj.evaluateFlag = value
        }

        @JvmStatic
        fun setContext(obj: CourseLivePlayBackView, value : Context?) {
            obj.mContext = value
        }

        @JvmStatic
        fun hideView(obj : CourseLivePlayBackView,view : View) = obj.setViewGone(view)
    }
    private var evaluateHandler: Handler? = null
    /**
     * The video URL chosen by setUp: lectureUrl when flag is "1", url otherwise.
     */
    private var videoUrl: String? = ""
    /**
     * Initialised to the Runnable held by clickListener, so removing evaluateTask cancels posts of
     * that same object.
     */
    private var evaluateTask: Runnable = clickListener
    private val spearUpdateTask: Runnable = pptUpdateTask

    /**
     * Prepares a new source. It records mediaType and the audio URL, clears duration, cancels the
     * periodic slide task and any pending rating task, and reads the saved resume position. Then,
     * for video or audio, it prefers a downloaded file under FilePaths.basePath + "ibd-down/" over
     * the remote URL. It reads course for the storage key, so setData must run first.
     */
    fun setUp(mediaType: String?, lectureUrl: String?, url: String?, url_real: String?, title: String?, flag: String?, screen: Int) {
        this.mediaType = mediaType
        this.duration = 0
        this.audioUrl = url_real
        mainHandler?.removeCallbacks(spearUpdateTask)
        evaluateHandler?.removeCallbacks(evaluateTask)
        //读取上次播放位置
        seekToInAdvance = UserUtil.getPlayPosition(mContext, "livecourseid:" + course?.courseroomid, "")

        playType = mediaType

        if ("video" == mediaType) {
            // flag "1" plays lectureUrl and hides the SD/HD switch; other flags play url with the
            // switch shown.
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
            // Without an audio URL, the audio switch and its divider are hidden.
            if (StringUtils.isEmpty(url_real)) {
                findViewById<View>(R.id.switch_line).visibility = View.GONE
                findViewById<TextView>(R.id.tv_switch_audio).visibility = View.GONE
            }
            // courseTitle keeps the video URL so switchMediaType can return to it.
            courseTitle = videoUrl ?: ""
            val fileName = StringUtils.getFileName(videoUrl, mediaType)
            val filePath = FilePaths.basePath + "ibd-down/" + fileName
            val file = File(filePath)
            if (file.exists()) {
                //本地已下载文件
                val uri: Uri
                // Android N and later get a content URI from the FileProvider authority, and older
                // versions a file URI; either is passed to the base setUp as a string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mContext!!, "com.dalronia.saleshelper.FileProvider", file)
                } else {
                    uri = Uri.fromFile(file)
                }
                setUp(uri.toString(), title, screen, JZMediaSystem::class.java)
            } else {
                setUp(videoUrl, title, screen, JZMediaSystem::class.java)
            }
        } else {
            // Audio mode hides the switch row and the change button, shows "<adminusername>的语音直播"
            // and the audio background, and looks for the downloaded file by url_real.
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
                setUp(uri.toString(), title, screen, JZMediaSystem::class.java)
            } else {
                setUp(url_real, title, screen, JZMediaSystem::class.java)
            }
        }
        updateAudioBackground()
    }

    override fun setUp(jzDataSource: JZDataSource, screen: Int, mediaInterfaceClass: Class<*>) {
        // Drops a new data source if either gobakFullscreenTime or gotoFullscreenTime was set
        // within the last 200 ms. This debounces rapid repeated setUp calls.
        if (System.currentTimeMillis() - gobakFullscreenTime < 200) {
            return
        }
        if (System.currentTimeMillis() - gotoFullscreenTime < 200) {
            return
        }
        super.setUp(jzDataSource, screen, mediaInterfaceClass)
        // setScreen is applied after the base setup, so the layout matches the requested screen.
        setScreen(screen)
    }

    override fun changeUrl(jzDataSource: JZDataSource, seekToPosition: Long) {
        super.changeUrl(jzDataSource, seekToPosition)
        val dataSource = jzDataSource
        // A data source with no objects gets the single-element array [2]. This keeps objects
        // non-null for the rest of playback.
        if (dataSource.objects == null) {
            dataSource.objects = arrayOf<Any>(2)
        }
    }

    /**
     * Builds one ImageView per slide URL, sized w × h, and shares one adapter between the portrait
     * and landscape pagers. Both pagers open on pptIndex and listen for page changes to keep
     * pptIndex, the counters and isPptFullscreen2 current. A null or empty list only resizes the
     * slide areas.
     */
    private fun showPptImages(ss: List<String>?, w: Int, h: Int) {
        val views: MutableList<ImageView> = ArrayList()
        val params = findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
        params.width = w
        params.height = h
        //设置ppt区域大小
        val pptNorParams = findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
        pptNorParams.width = w
        pptNorParams.height = h
        if (ss != null && ss.size != 0) {
            for (i in 0 until ss.size) {
                val pptImages = ImageView(mContext)
                ImageLoader.loadWithListener(mContext, ss[i], R.color.transparen, w, h, pptImages, NoOpRequestListener())

                // In landscape fullscreen (screen 1, orientation 0), a tap on a slide acts as a
                // tap on the player through setViewGone.
                pptImages.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (screen == 1 && Jzvd.FULLSCREEN_ORIENTATION == 0) {
                            setViewGone(v)
                        }
                    }
                })
                views.add(pptImages)
            }
            //绑定PPT适配器
            val adapter = ViewPagerAdapter(views)
            findViewById<NoScrollViewPager>(R.id.ppt_viewpager).adapter = adapter
            findViewById<NoScrollViewPager>(R.id.ppt_viewpager).setCurrentItem(pptIndex, false)
            findViewById<NoScrollViewPager>(R.id.ppt_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    // Moving away from the slide currently being presented sets isPptFullscreen2.
                    // Returning to lastBuffer clears it.
                    if (position == lastBuffer) {
                        isPptFullscreen2 = false
                        findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.VISIBLE
                    } else {
                        isPptFullscreen2 = true
                        findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.GONE
                    }
                    pptIndex = position
                    // For example, position 2 of 10 pages shows "3/10".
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
                    // The landscape label keeps the "当前演示" suffix only on the page playback has
                    // reached.
                    pptIndex = position
                    if (position == lastBuffer) {
                        isPptFullscreen2 = false
                        findViewById<BorderTextView>(R.id.ppt_index).text = (position + 1).toString() + "/" + ss.size + " 当前演示"
                    } else {
                        isPptFullscreen2 = true
                        findViewById<BorderTextView>(R.id.ppt_index).text = (position + 1).toString() + "/" + ss.size
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }

    /**
     * Replaces the container's contents with a single w × h image of path, centred inside on a
     * dark background, so repeated calls do not stack covers.
     */
    private fun showPptCover(rl_ppt: FrameLayout, w: Int, h: Int, path: String) {
        val pptCover = ImageView(mContext)
        pptCover.scaleType = ImageView.ScaleType.CENTER_INSIDE
        pptCover.setBackgroundColor(Color.parseColor("#313135"))
        pptCover.layoutParams = RelativeLayout.LayoutParams(w, h)
        ImageLoader.load(mContext, path, R.color.black, w, h, pptCover)
        rl_ppt.removeAllViews()
        rl_ppt.addView(pptCover)
    }

    /**
     * Hands playback over to PlayService. It records the play state, cancels the slide and rating
     * tasks, builds the bundle for this course's audio, and finally releases the Jzvd players;
     * fromProgress is what allows the start command to be sent.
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
            // and state is 5.
            if (!StringUtils.isEmpty(course?.audiourl) && state == 5) {
                PlayService.sendAction(mContext!!, PlayService.ACTION_START, bundle)
            }
        }
        // Without an audio URL, the service is sent a pause and this player is paused before
        // release.
        if (StringUtils.isEmpty(course?.audiourl)) {
            PlayService.sendAction(mContext!!, PlayService.ACTION_PAUSE, bundle)
            pausePlayback()
        }
        // releaseAllVideos is a static Jzvd call, not a method on this instance.
        Jzvd.releaseAllVideos()
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        // A progress of 0 is not written, so the bars keep their value on a zero report; the time
        // labels update regardless.
        if (progress != 0) {
            (findViewById<View>(R.id.bottom_seek_progress_fullscreen) as SeekBar).progress = progress
            (findViewById<View>(R.id.bottom_seek_progress) as SeekBar).progress = progress
            (findViewById<View>(R.id.bottom_progress) as ProgressBar).progress = progress
        }
        (findViewById<View>(R.id.current_fullscreen) as TextView).text = JZUtils.stringForTime(position)
        (findViewById<View>(R.id.total_fullscreen) as TextView).text = JZUtils.stringForTime(duration)
        (findViewById<View>(R.id.current) as TextView).text = JZUtils.stringForTime(position)
        (findViewById<View>(R.id.total) as TextView).text = JZUtils.stringForTime(duration)
        lastPosition = position
        setPPT(position)
        val seconds = position / 1000
        LogUtil.log("myCourseJzvd", "duration=" + duration +
                        "，position=" + position +
                        "，seconds = " + seconds +
                        "，state = " + state +
                        "，progress=" + progress)
        // The prompt threshold is 70 for courses without aboutCourseroomid, and course.speed × 100
        // otherwise, e.g. speed "0.8" gives 80. It must exceed 60, so a speed of "0.5" (giving 50)
        // never prompts.
        val courseCanShowEvaluate: Float = if (StringUtils.isEmpty(course?.aboutCourseroomid)) {
            70f
        } else {
            course?.speed?.toFloat()!! * 100
        }
        // Example: an unrated course at progress 51 with threshold 70 posts showEvaluateTip, and
        // in fullscreen the rating view also appears.
        if ("Y" != evaluateFlag && courseCanShowEvaluate > 60.0f && progress > 50) {
            //未评价过时才提示评价
            if (!UserUtil.hasEvaluated(mContext, course?.courseroomid)) {
                EventBus.getDefault().post(RefreshEvent(true, "showEvaluateTip"))
                if (screen == 1) {
                    findViewById<View>(R.id.livecourse_evaluate)?.visibility = View.VISIBLE
                    // The evaluate view is shown only when screen == 1. evaluateTask runs 30
                    // seconds later, and setUp and switchToAudio cancel it.
                    evaluateHandler?.postDelayed(evaluateTask, 30000L)
                }
            }
        }
        // History is saved on each tick, with the duration formatted from whole seconds.
        UserUtil.saveCourseHistory(mContext, "livecourseid:" + course?.courseroomid, course?.shareimg, course?.title, course?.adminusername, StringUtils.formatSeconds((duration / 1000).toString()), 0)
        // Position, seconds and study records are saved only while state is 5.
        if (state == 5) {
            UserUtil.savePlayPosition(mContext, "livecourseid:" + course?.courseroomid, position, "")
            //记录播放秒数
            UserUtil.savePlaySeconds(mContext, "livecourseid:" + course?.courseroomid, seconds.toInt(), "")
            //记录学习记录
            val learningNoteRate = UserUtil.getLearningNoteRate(mContext)
            // Writes a study record when the whole seconds played since the resumed position
            // seekToInAdvance is a multiple of learningNoteRate. For example, with a rate of 30,
            // resuming at 10000 ms and now at 70000 ms gives 60 seconds, so a record is written. A
            // rate of 0 skips this, which also avoids a modulo by zero.
            if (learningNoteRate != 0 && seconds != 0L && ((position - seekToInAdvance) / 1000).toInt() % learningNoteRate == 0) {
                StudyRecorder.saveRecord(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
        }
        //试看结束时处理
        if (state == 5 && isTrialExpired()) {
            // The trial check runs only while playing, after the position above has been stored.
            startTrialPlayback()
        }
    }

    /**
     * rightVisibility sets the right column and, when slides exist, ll_ppt_layout in fullscreen.
     * bottomVisibility sets the bar for the current screen and orientation. The last four values
     * go straight to loading_layout, poster, bottom_progress and retry_layout.
     */
    private fun updateControlsVisibility(rightVisibility: Int, bottomVisibility: Int, flag3: Int, loadingVisibility: Int, posterVisibility: Int, bottomProgressVisibility: Int, retryVisibility: Int) {

        // When screen is 0 the top bar here is hidden and the hosting LiveCourseActivity is told to
        // show its own top view.
        if (screen == 0) {
            findViewById<RelativeLayout>(R.id.layout_top).visibility = View.GONE
            if (mContext is LiveCourseActivity) {
                (mContext as LiveCourseActivity).setTopViewDismiss(View.VISIBLE)
            }
        } else {
            findViewById<RelativeLayout>(R.id.layout_top).visibility = View.VISIBLE
            // In fullscreen the slide button follows the right column when slides exist and stays
            // hidden otherwise.
            findViewById<LinearLayout>(R.id.right_layout).visibility = rightVisibility
            // 控制ppt按钮的隐藏和显示
            if (!pptPictures.isNullOrEmpty()) {
                findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = rightVisibility
            } else {
                findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = View.GONE
            }
        }

        // When state is 7 all bottom bars are hidden and only the center background is chosen, by
        // screen and Jzvd.FULLSCREEN_ORIENTATION.
        if (state == 7) {
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_portrait).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_center_bg).visibility = View.GONE
            if (screen == 0) {
                findViewById<RelativeLayout>(R.id.layout_center).setBackgroundResource(R.mipmap.courselive_normal_bg)
            } else {
                if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                    findViewById<RelativeLayout>(R.id.layout_center).setBackgroundResource(R.mipmap.courselive_landbg_full)
                } else {
                    findViewById<LinearLayout>(R.id.ll_center_bg).visibility = View.VISIBLE
                }
            }
        } else {

            if (screen == 0) {
                // Normal screen also passes bottomVisibility to the host activity's top view, so
                // both bars appear and hide together.
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = bottomVisibility
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_portrait).visibility = View.GONE
                if (mContext is LiveCourseActivity) {
                    (mContext as LiveCourseActivity).setTopViewDismiss(bottomVisibility)
                }
            } else {

                // Only screen equal to 1 changes the fullscreen and portrait bars; other non-zero
                // values of screen leave them as they are.
                if (screen == 1) {
                    // Orientation 0 uses the landscape bar and ll_ppt_btn. Other orientations keep
                    // layout_bottom_fullscreen visible and toggle ll_portrait and ll_layout.
                    if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                        findViewById<LinearLayout>(R.id.ll_portrait).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = bottomVisibility
                        findViewById<LinearLayout>(R.id.ll_ppt_btn).visibility = bottomVisibility
                    } else {
                        findViewById<LinearLayout>(R.id.ll_portrait).visibility = bottomVisibility
                        findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_layout).visibility = bottomVisibility
                    }
                    findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                }
            }
        }
        // These four are set after the branches, so every call updates them whatever the values of
        // screen and state.
        findViewById<ProgressBar>(R.id.bottom_progress).visibility = bottomProgressVisibility
        findViewById<LinearLayout>(R.id.loading_layout).visibility = loadingVisibility
        findViewById<ImageView>(R.id.poster).visibility = posterVisibility
        findViewById<LinearLayout>(R.id.retry_layout).visibility = retryVisibility
    }

    override fun showProgressDialog(distance: Float, seekTime: String, seekTimePosition: Long, totalTime: String, totalTimeDuration: Long) {
        super.showProgressDialog(distance, seekTime, seekTimePosition, totalTime, totalTimeDuration)
        // The dialog and its views are created once and reused, and every call refreshes the
        // texts, the percentage and the direction icon.
        if (clarityDialog == null) {
            val localView = LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
            bufferProgress = localView.findViewById(R.id.duration_progressbar)
            currentTimeText = localView.findViewById(R.id.tv_current)
            durationText = localView.findViewById(R.id.tv_duration)
            durationImage = localView.findViewById(R.id.duration_image_tip)
            clarityDialog = createProgressDialog(localView)
        }
        if (!clarityDialog?.isShowing!!) {
            clarityDialog?.show()
        }
        currentTimeText?.text = seekTime
        durationText?.text = " / $totalTime"
        // Example: seeking to 30000 ms of 120000 shows 25; a non-positive total shows 0.
        bufferProgress?.progress = if (totalTimeDuration <= 0) 0 else (seekTimePosition * 100 / totalTimeDuration).toInt()
        // A positive drag distance shows the forward icon, and zero or negative the backward one.
        if (distance > 0) {
            durationImage?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            durationImage?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        refreshBottomPanel()
    }

    @SuppressLint("SetTextI18n")
    override fun showVolumeDialog(deltaY: Float, vol: Int) {
        super.showVolumeDialog(deltaY, vol)
        if (thirdDialog == null) {
            val localView = LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_volume, null)
            coverImage = localView.findViewById(R.id.volume_image_tip)
            titleText = localView.findViewById(R.id.tv_volume)
            pptProgress = localView.findViewById(R.id.volume_progressbar)
            thirdDialog = createProgressDialog(localView)
        }
        if (!thirdDialog?.isShowing!!) {
            thirdDialog?.show()
        }
        // vol at or below 0 shows the mute icon. The displayed value is clamped to 0..100, so 130
        // shows "100%".
        if (vol <= 0) {
            coverImage?.setBackgroundResource(R.drawable.jz_close_volume)
        } else {
            coverImage?.setBackgroundResource(R.drawable.jz_add_volume)
        }
        var tempInt = vol
        if (tempInt > 100) {
            tempInt = 100
        } else if (tempInt < 0) {
            tempInt = 0
        }
        titleText?.text = "$tempInt%"
        pptProgress?.progress = tempInt
        refreshBottomPanel()
    }

    override fun showBrightnessDialog(progress: Int) {
        super.showBrightnessDialog(progress)
        if (brightnessDialog == null) {
            val localView = LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_brightness, null)
            brightnessText = localView.findViewById(R.id.tv_brightness)
            brightnessProgressBar = localView.findViewById(R.id.brightness_progressbar)
            brightnessDialog = createProgressDialog(localView)
        }
        if (!brightnessDialog?.isShowing!!) {
            brightnessDialog?.show()
        }
        // Clamped the same way as volume, e.g. -5 shows "0%".
        var tempInt = progress
        if (tempInt > 100) {
            tempInt = 100
        } else if (tempInt < 0) {
            tempInt = 0
        }
        brightnessText?.text = "$tempInt%"
        brightnessProgressBar?.progress = tempInt
        refreshBottomPanel()
    }

    private fun createProgressDialog(view: View): Dialog {
        // The flags make the dialog neither focusable nor touchable, so touches pass through to
        // the player and the drag gesture that opened it keeps working. The dialog is centred and
        // wraps its content.
        val dialog = Dialog(mContext!!, R.style.jz_style_dialog_progress)
        dialog.setContentView(view)
        val window = dialog.window
        window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val localLayoutParams = window.attributes
        localLayoutParams.gravity = Gravity.CENTER
        window.attributes = localLayoutParams
        return dialog
    }

    /**
     * 提交评分
     */
    private fun submitScore(course_score: String) {
        // When aboutCourseroomid is empty, the score is sent for the course room id with type "1";
        // otherwise a statistics event is sent first and the score goes to the live room id with
        // type "2".
        val obj = JSONObject()
        obj.put(ParamKeys.USER_ID, UserUtil.getUserId(mContext))
        if (StringUtils.isEmpty(course?.aboutCourseroomid)) {
            obj.put(ParamKeys.COURSE_ROOM_ID, course?.courseroomid)
            obj.put("type", "1")
        } else {
            HttpRequest.sendStatistics(mContext,"7-3-1-7",course?.courseroomid,"")
            obj.put(ParamKeys.LIVE_ROOM_ID, course?.courseroomid)
            obj.put("type", "2")
        }
        obj.put("score", course_score)
        HttpRequest.post("coursenew-04", mContext, obj.toString(), object : ResponseCallback {
            override fun onSuccess(sucJson: String?) {
                if (!StringUtils.isEmpty(sucJson)) {
                    val courseComInfo = JSON.parseObject(sucJson, CourseComInfo::class.java)
                    // Status "0" counts as success. evaluateFlag becomes "Y", a refresh event
                    // carries the course score, the view thanks the user and locks the stars, and
                    // clickListener is scheduled on pptHandler 5 s later, replacing any earlier
                    // post.
                    if (courseComInfo != null && "0" == courseComInfo.status) {
                        courseComInfo.isscore = "Y"
                        evaluateFlag = "Y"
                        val refreshEvent = RefreshEvent(true, "refreshQuickEvaluate")
                        refreshEvent.setScore(courseComInfo.coursescore)
                        EventBus.getDefault().post(refreshEvent)

                        findViewById<TextView>(R.id.tv_evaluate).text = "感谢你的评分"
                        findViewById<StarBarView>(R.id.sv_starQuickView).setIsTouch(false)
                        findViewById<BorderTextView>(R.id.bt_evaluate).visibility = View.INVISIBLE
                        pptHandler?.removeCallbacks(clickListener)
                        pptHandler?.postDelayed(clickListener, 5000L)
                    }
                }
            }

            override fun onFailure(errorJson: String?) {
            }
        })
    }

    private fun reserveSlotOne() {
    }

    private fun reserveSlotTwo() {
    }

    override fun getLayoutId(): Int {
        // The base Jzvd inflates this layout, and every id looked up in this class is expected to
        // be in it.
        return R.layout.layout_std_with_courseplayback
    }
}
