package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jzvd.Jzvd
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveFileActivity
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.NoScrollViewPager
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.DensityUtils
import unnamed.DialogHelper
import unnamed.HttpRequest
import unnamed.ImageLoader2
import unnamed.PlayRecordUtil
import unnamed.ShareDialog
import unnamed.ToastUtil
import unnamed.UserUtil
import java.util.TimerTask

class CourseLivePlayBackView : Jzvd {

    private var durationImage: ImageView? = null
    private var speedMenu: SpeedMenuPop? = null
    private var speedAdapter: SpeedAdapter? = null
    private var pptIndex = 0
    private var isPptFullscreen = false
    private var bottomFullscreenLayout: ViewGroup? = null
    private var handler: Handler? = null
    private var lastClarityIndex: Int = 0

    private var course: Course01? = null
    private var fullscreenPending = false
    private var hostContext: Context? = null
    private var speedList: List<Float> = mutableListOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    private var speedIndex = 1
    private var pptPictures: MutableList<String>? = ArrayList()
    private var studyBuyInfos: MutableList<StudyBuyInfo> = ArrayList()
    private var playType = "video"
    private var isNormalScreen = true
    private var evaluateFlag = "N"
    private var clickListener: PptTask = PptTask(this)

    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            onTimerTick()
        }
    }

    /**
     * Routes taps on the player controls, PPT pages, speed menu, sharing and evaluation to their actions.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
            R.id.iv_video_pause, R.id.iv_video_play -> {
                if (isVideoPlaying()) pauseVideo() else startPlayback()
            }
            R.id.start_btn -> {
                val tvTexture = findViewById<TextView>(R.id.tv_playback_live)
                // While the label shows "no playback" or "playback being generated", the start
                // button does nothing, so playback is never started with no source.
                if (tvTexture.text.toString() == "本课程无回放" || tvTexture.text.toString() == "回放生成中，大约需要半小时") {
                    return
                }
                val textView = findViewById<TextView>(R.id.tv_playback_live)
                if (textView.text.toString() == "退出全屏") {
                    m()
                } else {
                    startPlayback()
                }
            }

            R.id.iv_ppt_full -> {
                isPptFullscreen = !isPptFullscreen
                if (isPptFullscreen) {
                    findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_suoxiao)
                    bottomFullscreenLayout = findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen)
                    // Records where rl_ppt sat in layout_bottom_fullscreen so the exit branch can
                    // put it back at that same position. This throws if rl_ppt is not a direct
                    // child, because indexOfChild then returns -1.
                    lastClarityIndex = bottomFullscreenLayout?.indexOfChild(findViewById<RelativeLayout>(R.id.rl_ppt))!!
                    // rl_ppt has to leave its current parent before it can be added to
                    // layout_ppt_fullscreen; a view with a parent cannot be added to a second one.
                    bottomFullscreenLayout?.removeViewAt(lastClarityIndex)
                    val height = hostContext.run { DensityUtils.getScreenWidth(this).toDouble() }
                    val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(-1, -1)
                    params.width = hostContext.run { DensityUtils.getScreenWidth(this) }
                    // PPT fullscreen is drawn rotated 90°, so its long side is the screen width
                    // times 1.46; on a 1080 px wide screen that is 1576 px. The same figure
                    // becomes the width of the rotated panels below.
                    val heightNew = (height * 1.46).toInt()
                    params.height =
                        heightNew
                    params.gravity = Gravity.BOTTOM
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).layoutParams = params
                    // After the 90° rotation the box is laid out as width heightNew by height
                    // screen width, so once turned it fills the portrait screen.
                    findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 90f

                    val params2: FrameLayout.LayoutParams =
                        FrameLayout.LayoutParams(heightNew, hostContext.run { DensityUtils.getScreenWidth(this) })
                    params2.gravity = Gravity.CENTER
                    findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = params2
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).addView(findViewById<RelativeLayout>(R.id.rl_ppt))

                    val params3: RelativeLayout.LayoutParams =
                        findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
                    params3.width = heightNew
                    params3.height = hostContext.run { DensityUtils.getScreenWidth(this) }
                    val params7: RelativeLayout.LayoutParams =
                        findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
                    params7.width = heightNew
                    // The outer rl_ppt_nor is kept 5 dp taller than the content panel; the exit
                    // branch keeps the same 5 dp difference.
                    params7.height = hostContext.run { DensityUtils.getScreenWidth(this) }+ hostContext.run { DensityUtils.dp2px(this, 5f) }
                } else {
                    findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_fangda)
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = View.GONE
                    // Clearing the fullscreen container frees rl_ppt, so it can go back into
                    // bottomFullscreenLayout at the recorded index.
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).removeAllViews()
                    findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 0f
                    val params5: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                        hostContext.run { DensityUtils.getScreenWidth(this) },
                        hostContext.run { DensityUtils.dp2px(this, 200f) }
                    )
                    params5.addRule(RelativeLayout.BELOW, R.id.banner_viewpager)
                    findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = params5
                    // This relies on bottomFullscreenLayout and lastClarityIndex set by the last
                    // entry into PPT fullscreen; if the view never entered fullscreen,
                    // bottomFullscreenLayout is null and nothing is added back.
                    bottomFullscreenLayout?.addView(
                        findViewById<RelativeLayout>(R.id.rl_ppt),
                        lastClarityIndex
                    )
                    val params6: RelativeLayout.LayoutParams =
                        findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
                    params6.width = hostContext.run { DensityUtils.getScreenWidth(this) }
                    params6.height = hostContext.run { DensityUtils.dp2px(this, 200f) }
                    val params8: RelativeLayout.LayoutParams =
                        findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
                    params8.width = hostContext.run { DensityUtils.getScreenWidth(this) }
                    params8.height = hostContext.run { DensityUtils.dp2px(this, 200f) }+ hostContext.run { DensityUtils.dp2px(this, 5f) }
                }
            }
            2131301524 -> {
                switchToVideoMode()
            }
            2131301525 -> {
                onSecondaryActionClick()
            }
            2131296966 -> {
                val changeTextView = findViewById<TextView>(R.id.change_btn)
                if (changeTextView.text.toString() == "退出全屏") {
                    handleBackPress()
                } else if (changeTextView.text.toString() == "播放视频") {
                    switchToVideoMode()
                }
            }
            R.id.speed -> {
                speedMenu = SpeedMenuPop(R.layout.pop_speed, hostContext, speedIndex, speedList, object :
                    SpeedMenuPop.OnSpeedChangeListener {
                    override fun onSpeedChange(i: Int, f: Float) {
                        UserUtil.saveSpeed(hostContext, f)
                        // The player states are compared by number: 6 resumes and applies the
                        // speed, 5 only changes the speed, and 0 or 7 start playback from scratch.
                        // The speed is saved first, so a fresh start can use it.
                        when (state) {
                            6 -> {
                                //暂停中：恢复播放并设置倍速
                                speedIndex = i
                                // Playback resumes before setSpeed is called, so the speed is
                                // applied while the media is running.
                                mediaInterface.start()
                                onPlaybackResumed()
                                mediaInterface.setSpeed(f)
                                // Keeps the shared speed selection in d_3.f in step with
                                // speedIndex, so the menu and the fullscreen label show the same
                                // entry.
                                d_3.f[0] = i
                                findViewById<TextView>(R.id.tv_speed).text = "${f}X"
                                findViewById<BorderTextView>(R.id.tv_speed_fullscreen).text = "${f}X"
                            }
                            5 -> {
                                //播放中：直接设置倍速
                                speedIndex = i
                                mediaInterface.setSpeed(f)
                                d_3.f[0] = i
                                findViewById<TextView>(R.id.tv_speed).text = "${f}X"
                                findViewById<BorderTextView>(R.id.tv_speed_fullscreen).text = "${f}X"
                            }
                            0, 7 -> {
                                startPlayback()
                            }
                        }
                    }
                })
                if (speedMenu?.isShowing == true) {
                    speedMenu?.dismiss()
                } else {
                    // A fresh inflated view serves only as the anchor for showAtLocation. The menu
                    // is rebuilt on each tap, so the check above only sees the newly built
                    // instance.
                    val outRect = LayoutInflater.from(hostContext).inflate(R.layout.pop_speed, null)
                    speedMenu?.showAtLocation(outRect, Gravity.BOTTOM, 0, 0)
                }
            }
            2131301512 -> {
                if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                } else {
                    setupSpeedRecycler()
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.VISIBLE
                    // The list shows the current speedIndex as selected; speedIndex starts at 1,
                    // which is 1.0x in speedList.
                    speedAdapter?.setData("speed", speedList, speedIndex)
                }
            }
            R.id.rl_ppt_nor -> {
                if (findViewById<RelativeLayout>(R.id.rl_ppt).visibility==View.VISIBLE)
                {
                    findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.GONE
                }else{
                    findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.VISIBLE
                }
            }
            2131298960 -> {
                hostContext?.startActivity<LiveFileActivity>("piclist" to pptPictures)
            }
            R.id.fullscreen -> {
                // The flag is set before enterFullscreen, so that call sees the request as coming
                // from the user.
                fullscreenPending = true
                enterFullscreen()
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
            R.id.iv_share -> {
                val shareDialog = ShareDialog(hostContext)
                shareDialog.setInvitationCard(course?.invitationcard)
                shareDialog.setShareInfo(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)
                shareDialog.show()
                shareDialog.getDialog().setOnDismissListener { onDialogDismissed() }
            }

            R.id.layout_enroll_bottom_video, R.id.layout_enroll_bottom_audio -> {
                HttpRequest.recordEvent(hostContext, "5-4-4", course?.courseroomid, "")
                // 报名
                val dialogHelper = DialogHelper.getInstance()
                dialogHelper.showBuyDialog(hostContext, course?.ifTopVip, studyBuyInfos, Jzvd.T2, null)
                    .setOnDismissListener { onDialogDismissed() }
            }
            2131297775 -> {
                handlePanelClick()
            }
            R.id.replay_text -> {
                val textView = findViewById<TextView>(R.id.replay_text)
                if (textView.text.toString() == "退出全屏") {
                    m()
                } else {
                    startPlayback()
                }
            }
            2131300684 -> {
                handleControlClick()
            }
            2131296726 -> {
                val starBarView = findViewById<StarBarView>(R.id.sv_starQuickView)
                // A rating of 0 is not sent. A null rateStar also passes the check and then fails
                // on the !!.
                val rateStar: Int? = starBarView?.getStarMark()?.toInt()
                if (rateStar != 0) {
                    submitScore(rateStar?.toString()!!)
                }
            }
            R.id.last -> {
                //快进
                val time = mediaInterface.currentPosition.toInt() + 15 * 1000
                k = time
                mediaInterface.seekTo(mediaInterface.currentPosition + 15 * 1000)
                // The position and the play record share the key "livecourseid:" plus
                // courseroomid, so both stores point to the same course.
                UserUtil.savePlayPosition(hostContext, "livecourseid:" + course?.courseroomid, mediaInterface.currentPosition.toInt() / 1000, "")
                PlayRecordUtil.save(hostContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
            2131296601 -> {
                //快退
                val time = mediaInterface.currentPosition.toInt() - 15 * 1000
                k = time
                mediaInterface.seekTo(mediaInterface.currentPosition - 15 * 1000)
                UserUtil.savePlayPosition(hostContext, "livecourseid:" + course?.courseroomid, mediaInterface.currentPosition.toInt() / 1000, "")
                PlayRecordUtil.save(hostContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
            R.id.submit -> {
                UserUtil.setEvaluated(hostContext, course?.courseroomid)
                findViewById<View>(R.id.livecourse_evaluate).visibility = View.GONE
                evaluateFlag = "Y"
                // Once the evaluation is submitted, the pending PptTask callback is removed so the
                // prompt does not come back.
                handler?.removeCallbacks(clickListener)
                if (hostContext is LiveCourseActivity) {
                    (hostContext as LiveCourseActivity).closeEvaluate()
                }
            }
            R.id.iv_left_ppt, 2131299709 -> {
                // The page index stays between 0 and the last picture; at either end a toast is
                // shown instead of moving. Screentype "1" moves the inline pager, any other value
                // moves the fullscreen pager.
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
            R.id.iv_right_ppt, 2131299260 -> {
                // This throws if pptPictures is null; an empty list leaves the index where it is
                // with no toast.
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
            // Live type "2" passes the tap on. Other types swap the video surface and the small
            // preview: the normal screen is full width by 0.61 × width, and the small one is
            // 110×70 dp. In both cases pptPictures must hold an entry at pptIndex.
            R.id.surface_container -> {
                if (course?.livetype=="2"){
                    onLiveSurfaceClick()
                }else{
                    isNormalScreen = !isNormalScreen
                    if (isNormalScreen) {
                        val width = hostContext.run { DensityUtils.getScreenWidth(this) }
                        val height = hostContext.run { DensityUtils.getScreenWidth(this).toDouble()*0.61 }
                        setupSource(findViewById(R.id.surface_container),width,height.toInt(),pptPictures!![pptIndex])
                        setTextureView(findViewById(R.id.rl_normalscreen))
                    } else {
                        val width = hostContext.run { DensityUtils.dp2px(this, 110f) }
                        val height = hostContext.run { DensityUtils.dp2px(this, 70f) }

                        setupSource(findViewById(R.id.rl_normalscreen),width,height,pptPictures!![pptIndex])
                        setTextureView(findViewById(R.id.surface_container))
                    }
                }
            }
            R.id.iv_ppt_fullscreen -> {
                // PPT fullscreen is refused when there are no pictures, so the indexing further
                // down can assume a non-empty list.
                if (pptPictures.isNullOrEmpty()) {
                    ToastUtil.Toast2.show("当前暂无PPT")
                    return
                }
                if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.GONE
                    // When PPT fullscreen closes for live type "1", the video goes back to
                    // surface_container and rl_fullscreen shows a 170×94 dp thumbnail of the
                    // current page.
                    if (course?.livetype=="1"){
                        findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                        findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                        setTextureView(findViewById<FrameLayout>(R.id.surface_container))
                        val pictures = pptPictures
                        if (pictures != null && pictures.size > 0) {
                            val imageView = ImageView(hostContext)
                            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            val params = FrameLayout.LayoutParams(
                                hostContext.run { DensityUtils.dp2px(
                                    this,
                                    170f
                                ) }, hostContext.run { DensityUtils.dp2px(this, 94f) })
                            imageView.layoutParams = params
                            ImageLoader2.loadImage(
                                hostContext,
                                pptPictures!![pptIndex],
                                R.drawable.newbanner_default,
                                hostContext.run { DensityUtils.dp2px(this, 170f) },
                                hostContext.run { DensityUtils.dp2px(this, 94f) },
                                imageView
                            )
                            findViewById<FrameLayout>(R.id.rl_fullscreen).addView(imageView)
                        }
                    }
                } else {
                    findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.VISIBLE
                    if (course?.livetype=="1"){
                        // Audio playback has no picture, so the video box is cleared and hidden
                        // instead of showing the texture.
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

}
