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
import unnamed.PlayerController
import unnamed.TextUtil

class CourseLivePlayBackView(
    context: Context,
) : Jzvd(context) {
    private var context: Context? = null

    // UI 控件封装
    private var brightnessDialog: Dialog? = null
    private var volumeDialog: Dialog? = null
    private var thirdDialog: Dialog? = null
    private var bufferProgress: ProgressBar? = null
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
     * Clicks closer together than this many milliseconds, measured from lastClickTime, are treated
     * as one.
     */
    private var clickIntervalMs: Long = 200

    private var speedList: List<Float> = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    /**
     * Index into speedList; 1 selects 1.0f.
     */
    private var speedIndex = 1 // 默认1.0x

    private var mainHandler: Handler? = null
    // 所有待执行任务队列
    private var pendingTasks = ArrayDeque<Runnable>()

    //定时器 任务
    private var progressTimer: Timer? = null
    private var progressTask: ProgressTimerTask? = null

    // 播放课程信息
    private var course: Course01? = null

    // 原始播放状态
    private var originalState = 0

    //当前播放上次第几号点位
    private var pptIndex = 0

    //当前播放第几号更新点位
    private var lastBuffer = 0

    //判断是否处于ppt中full状态
    private var isPptFullscreen = false

    //目前播放视频还是音频
    private var mediaType = "video"

    //播放器控制器
    private var playerController: PlayerController? = null

    // ppt全屏
    private var isPptFullscreen2 = false

    // 正常窗口
    private var isNormalScreen = true

    // 默认自动播放
    private var autoPlayEnabled = true

    // 倍速菜单 & 适配器
    private var speedMenu: SpeedMenuPop? = null
    private var speedAdapter: SpeedAdapter? = null

    // 是否体验
    private var evaluateFlag = "N"

    // 全屏控制栏布局
    private var bottomFullscreenLayout: ViewGroup? = null

    // 视频中的ppt
    private var pptPictures: List<String> = ArrayList()

    private var pptList: List<PPTList> = ArrayList()

    //购买课程列表
    private var studyBuyInfos: List<StudyBuyInfo> = ArrayList()

    // 记录PPT切换
    private var pptIndex2 = 0

    // 是否全屏
    private var isFull = false

    // 播放类型：音频|视频
    private var playType = "video"

    // 课程名称
    private var courseTitle = ""

    // 音频
    private var audioUrl = ""

    private var trialFinished = false

    /**
     * 判断是否已播放超过试听时长
     */
    private fun isTrialExpired(): Boolean {
        // Once trialFinished is set, this always returns false, whatever the position.
        if (!trialFinished) {
            // The trial limit only applies when userrole is "3" and ifTopVip is not "Y"; every
            // other user is never reported as expired.
            if ("3" == course?.userrole && "Y" != course?.ifTopVip) {
                if (!TextUtil.isEmpty(course?.tryMinutes) && "0" != course?.tryMinutes) {
                    // tryMinutes is in minutes; times 60 * 1000 turns it into milliseconds to
                    // compare with lastPosition. Example: "5" gives 300000. A non-numeric value
                    // throws from toInt.
                    val tryTime = course?.tryMinutes?.toInt()?.times(60 * 1000)!!
                    if (lastPosition >= tryTime) {
                        return true
                    }
                }
            }
        }
        return false
    }
    private var lastPosition = 0L

    private val pptUpdateTask: Runnable = PptUpdateTask()
    // 切PPT
    private var handler: Handler? = null

    /**
     * 更新视频当前播放PPT图片
     */
    private fun setPPT(position: Long) {
        if (pptList.isNotEmpty()) {
            for (i in pptList.indices) {
                val position1 = pptList[i].time?.let { java.lang.Long.parseLong(it) }
                // pptList is scanned in order and the first entry whose time (in seconds) is at or
                // after the playback second wins, so entries are expected in ascending time. A
                // null time throws here. Example: position 95000 ms is second 95, so entries timed
                // 60, 100, 140 select the one at 100.
                if (position1!! >= position / 1000) {
                    //匹配到时间点
                    val pptUrl = pptList[i].picurl
                    for (j in pptPictures.indices) {
                        if (pptUrl == pptPictures[j]) {
                            // lastBuffer records the matched picture index even when the view does
                            // not change below.
                            lastBuffer = j
                            if (c == 0) {
                                isPptFullscreen2 = false
                                // When the picture index is unchanged the layout is left alone, so
                                // the small window is not rebuilt on every progress tick.
                                if (pptIndex == j) {
                                    break
                                }
                                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.VISIBLE
                                val lp = findViewById<FrameLayout>(R.id.rl_normalscreen).layoutParams as FrameLayout.LayoutParams
                                // livetype "2" gives the PPT the full-width panel at 0.61 of the
                                // screen width in height. Other types use a 110x70 dp corner
                                // window lifted 45 dp above the bottom.
                                if ("2" == course?.livetype) {
                                    lp.width = AppUtils.getScreenWidth(context)
                                    lp.height = (AppUtils.getScreenWidth(context) * 0.61).toInt()
                                    lp.bottomMargin = 0
                                    showPptCover(findViewById<FrameLayout>(R.id.rl_normalscreen),AppUtils.getScreenWidth(
                                        context
                                    ),(AppUtils.getScreenWidth(context)*0.61).toInt(),pptUrl)
                                } else {
                                    lp.width = AppUtils.dp2px(context, 110f)
                                    lp.height = AppUtils.dp2px(context, 70f)
                                    lp.bottomMargin = AppUtils.dp2px(context, 45f)
                                    // Audio playback has no picture to swap with the PPT, so the
                                    // corner window is hidden.
                                    if ("audio" == playType) {
                                        findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
                                    } else {
                                        // isNormalScreen decides which container holds the PPT and
                                        // which holds the video surface. The two containers trade
                                        // places, and setTextureView moves the single texture view
                                        // between them.
                                        if (isNormalScreen) {
                                            showPptCover(findViewById(R.id.surface_container),AppUtils.getScreenWidth(
                                                context
                                            ),(AppUtils.getScreenWidth(context)*0.61).toInt(),pptUrl)
                                            setTextureView(findViewById(R.id.rl_normalscreen))
                                        } else {
                                            showPptCover(findViewById(R.id.rl_normalscreen),AppUtils.dp2px(context, 110f),AppUtils.dp2px(context, 70f),pptUrl)
                                            setTextureView(findViewById(R.id.surface_container))
                                        }
                                    }
                                }
                            }
                            // While isPptFullscreen2 is set, only the page label or marker is
                            // refreshed, and only once the index matches. The pager positions are
                            // not moved.
                            if (isPptFullscreen2) {
                                if (pptIndex == j) {
                                    isPptFullscreen2 = false
                                    // T2 == 0 uses the text page label; any other value shows the
                                    // iv_ppt_current marker.
                                    if (Jzvd.T2 == 0) {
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

                            // Both pagers are set without animation, so the normal and fullscreen
                            // PPT views show the same page.
                            findViewById<NoScrollViewPager>(R.id.ppt_viewpager).setCurrentItem(
                                j,
                                false
                            )
                            findViewById<NoScrollViewPager>(R.id.viewpager_fullScreen).setCurrentItem(
                                j,
                                false
                            )

                            if (Jzvd.T2 == 0) {
                                findViewById<BorderTextView>(R.id.ppt_index).text =
                                    "${(j + 1)}/${pptPictures.size} 当前演示"
                                //将PPT进行同步
                                if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == View.GONE) {
                                    val ivPpt = ImageView(context)
                                    ivPpt.scaleType = ImageView.ScaleType.CENTER_CROP
                                    ivPpt.layoutParams =
                                        FrameLayout.LayoutParams(
                                            AppUtils.dp2px(context, 170f),
                                            AppUtils.dp2px(context, 94f)
                                        )
                                    ImageUtils.loadResized(context,pptPictures[j],
                                        R.drawable.newbanner_default,AppUtils.dp2px(context, 170f),
                                        AppUtils.dp2px(context, 94f),ivPpt)
                                    findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                                    findViewById<FrameLayout>(R.id.rl_fullscreen).addView(
                                        ivPpt
                                    )
                                }
                            } else {
                                findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.VISIBLE
                                findViewById<BorderTextView>(R.id.pptnum).text =
                                    "${(j+1)}/${pptPictures.size}"
                            }
                            break
                        }
                    }
                    // Only the first matching time point is handled; the outer loop stops here
                    // even when its picurl matches no entry in pptPictures.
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
        if (textureParent != null) {
            (textureParent as android.view.ViewGroup).removeAllViews()
        }

        // 2. 清空目标容器后添加TextureView
        viewParent.removeAllViews()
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
        // Layout changes apply only when c is 0 or 1; for other values the controls stay as they
        // are.
        if (c == 0 || c == 1) {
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
        if (c == 0 || c == 1) {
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
        if (c == 0 || c == 1) {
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
        // The completed layout differs by c: only 1 keeps the first control group visible, and
        // other values do nothing.
        when (c) {
            0 -> {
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
        if (c == 0 || c == 1) {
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
        if (c == 0 || c == 1) {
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
        if (c == 0 || c == 1) {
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
        if (c == 0 || c == 1) {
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
        if (c == 0 || c == 1) {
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
        if (c == 0 || c == 1) {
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
    private var clickListener: ClickListener = ClickListener()

    /**
     * 清晰度
     */
    private fun showClarityMenu() {
        refreshBottomPanel()
        // This cast fails if context is null, because a null result cannot be cast to
        // LayoutInflater.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val clarityLayout = inflater.inflate(R.layout.jz_layout_clarity, null) as LinearLayout

        val onClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each item's tag holds its index in urlsMap, set in the loop below, so the tap
                // maps straight to currentUrlIndex.
                val index = v.tag as Int
                jzDataSource.currentUrlIndex = index
                // The URL is switched at the current position, so playback continues from the same
                // point in the new clarity.
                changeUrl(jzDataSource, currentPositionWhenPlaying)

                val clarityTextView = findViewById<TextView>(R.id.clarity)
                clarityTextView.text = jzDataSource.getCurrentKey().toString()

                // All items are recolored so that only the selected clarity is highlighted.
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

        // Items are added in urlsMap order, so index j matches getKeyFromDataSource(j) and the
        // tag.
        for (j in 0 until jzDataSource.urlsMap.size) {
            val clarityItem = View.inflate(
                context, R.layout.jz_layout_clarity_item, null
            ) as TextView
            clarityItem.text = jzDataSource.getKeyFromDataSource(j)
            clarityItem.tag = j
            clarityLayout.addView(clarityItem, j)
            clarityItem.setOnClickListener(onClickListener)
            if (j == jzDataSource.currentUrlIndex) {
                clarityItem.setTextColor(Color.parseColor("#fff85959"))
            }
        }
    }

    /**
     * 开始监听
     */
    private fun onStartClicked() {
        // A missing source, an empty urlsMap, or no current URL shows the no_url toast and stops
        // before any playback call.
        if (jzDataSource == null || jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(context, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // b == 0 starts playback through J(); b == 7 only refreshes the bottom layout. Other
        // values are ignored.
        if (b == 0) {
            J()
        } else if (b == 7) {
            updateBottomLayout()
        }
    }

    /**
     * 重放
     */
    private fun restartPlayback() {
        if (jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(context, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // l is reset from O before J() restarts playback.
        l = O
        J()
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
        // Taps are ignored while b is 7.
        if (b == 7) {
            return
        }
        // When c is 1, the tap is routed to handleBackPress instead of k().
        if (c == 1) {
            handleBackPress()
        } else {
            k()
        }
    }

    // 定时执行 hideControls
    inner class ProgressTimerTask : TimerTask() {
        /**
         * This runs on the Timer's background thread, not the main thread.
         */
        override fun run() {
            hideControls()
        }
    }
}
