package com.dalronia.carrytreasure.view.courselive

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jzvd.Jzvd

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.version7.CourseComInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.saleshelper.R
import java.util.TimerTask
import org.json.JSONObject
import unnamed.ParamKeys
import unnamed.HttpRequest
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.UserUtil
import unnamed.StringUtils
import unnamed.yc3

class CourseLivePlayBackView : Jzvd {
    private var context: Context? = null
    private var course: Course01? = null
    private var clarityDialog: Dialog? = null
    private var brightnessDialog: Dialog? = null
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
    private var pptPictures: List<String>? = ArrayList()

    /**
     * Applies the visibility of the top, side, bottom and status layouts for the current state;
     * the last four arguments are applied in every branch.
     */
    private fun updateControlsVisibility(rightVisibility: Int, bottomVisibility: Int, flag3: Int, loadingVisibility: Int, posterVisibility: Int, bottomProgressVisibility: Int, retryVisibility: Int) {

        // When c is 0 the top bar here is hidden and the hosting LiveCourseActivity is told to
        // show its own top view.
        if (c == 0) {
            findViewById<RelativeLayout>(R.id.layout_top).visibility = View.GONE
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setTopViewDismiss(View.VISIBLE)
            }
        } else {
            findViewById<RelativeLayout>(R.id.layout_top).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.right_layout).visibility = rightVisibility
            // 控制ppt按钮的隐藏和显示
            if (!pptPictures.isNullOrEmpty()) {
                findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = rightVisibility
            } else {
                findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = View.GONE
            }
        }

        // When b is 7 all bottom bars are hidden and only the center background is chosen, by c
        // and Jzvd.T2.
        if (b == 7) {
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_portrait).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_center_bg).visibility = View.GONE
            if (c == 0) {
                findViewById<RelativeLayout>(R.id.layout_center).setBackgroundResource(R.mipmap.courselive_normal_bg)
            } else {
                if (Jzvd.T2 == 0) {
                    findViewById<RelativeLayout>(R.id.layout_center).setBackgroundResource(R.mipmap.courselive_landbg_full)
                } else {
                    findViewById<LinearLayout>(R.id.ll_center_bg).visibility = View.VISIBLE
                }
            }
        } else {

            if (c == 0) {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = bottomVisibility
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_portrait).visibility = View.GONE
                if (context is LiveCourseActivity) {
                    (context as LiveCourseActivity).setTopViewDismiss(bottomVisibility)
                }
            } else {

                // Only c equal to 1 changes the fullscreen and portrait bars; other non-zero
                // values of c leave them as they are.
                if (c == 1) {
                    if (Jzvd.T2 == 0) {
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
        // c and b.
        findViewById<ProgressBar>(R.id.bottom_progress).visibility = bottomProgressVisibility
        findViewById<LinearLayout>(R.id.loading_layout).visibility = loadingVisibility
        findViewById<ImageView>(R.id.poster).visibility = posterVisibility
        findViewById<LinearLayout>(R.id.retry_layout).visibility = retryVisibility
    }

    override fun a(distance: Float, seekTime: String, seekTimePosition: Long, totalTime: String, totalTimeDuration: Long) {
        super.a(distance, seekTime, seekTimePosition, totalTime, totalTimeDuration)
        // The seek dialog and its child views are inflated once and cached, so later gesture
        // updates only refresh text and progress.
        if (clarityDialog == null) {
            val localView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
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
        // Percentage of the seek target within the total, e.g. 30000 of 120000 gives 25; a
        // duration of zero or less yields 0 instead of dividing by zero.
        bufferProgress?.progress = if (totalTimeDuration <= 0) 0 else (seekTimePosition * 100 / totalTimeDuration).toInt()
        // Positive distance means a forward seek and picks the forward icon; zero or negative
        // shows the backward icon.
        if (distance > 0) {
            durationImage?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            durationImage?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        refreshBottomPanel()
    }

    @SuppressLint("SetTextI18n")
    override fun a(deltaY: Float, vol: Int) {
        super.a(deltaY, vol)
        if (thirdDialog == null) {
            val localView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_volume, null)
            coverImage = localView.findViewById(R.id.volume_image_tip)
            titleText = localView.findViewById(R.id.tv_volume)
            pptProgress = localView.findViewById(R.id.volume_progressbar)
            thirdDialog = createProgressDialog(localView)
        }
        if (!thirdDialog?.isShowing!!) {
            thirdDialog?.show()
        }
        // Zero or below shows the muted icon; any positive volume shows the normal one.
        if (vol <= 0) {
            coverImage?.setBackgroundResource(R.drawable.jz_close_volume)
        } else {
            coverImage?.setBackgroundResource(R.drawable.jz_add_volume)
        }
        // Clamped to 0..100 for the label and bar, e.g. 130 shows "100%" and -5 shows "0%"; the
        // icon above uses the raw value.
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

    override fun a(progress: Int) {
        super.a(progress)
        if (brightnessDialog == null) {
            val localView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_brightness, null)
            brightnessText = localView.findViewById(R.id.tv_brightness)
            brightnessProgressBar = localView.findViewById(R.id.brightness_progressbar)
            brightnessDialog = createProgressDialog(localView)
        }
        if (!brightnessDialog?.isShowing!!) {
            brightnessDialog?.show()
        }
        // Same 0..100 clamp as the volume panel before showing the brightness percentage.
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
        // Requires context to be set before any gesture dialog is created, or this throws.
        val dialog = Dialog(context!!, R.style.jz_style_dialog_progress)
        dialog.setContentView(view)
        val window = dialog.window
        // These three flags keep the overlay from taking focus or touches, so the ongoing swipe
        // keeps reaching the player view underneath.
        window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // Wrap content and center gravity make the dialog a small panel in the middle of the
        // screen, not a full-window dialog.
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
        val obj = JSONObject()
        obj.put(ParamKeys.USER_ID, UserUtil.getUserId(context))
        // With no related room id the score goes to the course room as type "1"; otherwise a
        // statistics event is sent and the same room id is posted as the live room with type "2".
        if (StringUtils.isEmpty(course?.aboutCourseroomid)) {
            obj.put(ParamKeys.COURSE_ROOM_ID, course?.courseroomid)
            obj.put("type", "1")
        } else {
            HttpRequest.sendStatistics(context,"7-3-1-7",course?.courseroomid,"")
            obj.put(ParamKeys.LIVE_ROOM_ID, course?.courseroomid)
            obj.put("type", "2")
        }
        obj.put("score", course_score)
        HttpRequest.post("coursenew-04", context, obj.toString(), object : ResponseCallback {
            override fun onSuccess(sucJson: String?) {
                if (!StringUtils.isEmpty(sucJson)) {
                    val courseComInfo = JSON.parseObject(sucJson, CourseComInfo::class.java)
                    // Only a parsed response with status "0" marks the course as scored and
                    // updates the UI; empty bodies, other statuses and failures leave the rating
                    // controls as they were.
                    if (courseComInfo != null && "0" == courseComInfo.status) {
                        courseComInfo.isscore = "Y"
                        playbackFlag = "Y"
                        // Other screens learn about the new score through this posted event,
                        // carrying the score returned by the server.
                        val refreshEvent = RefreshEvent(true, "refreshQuickEvaluate")
                        refreshEvent.setScore(courseComInfo.coursescore)
                        yc3.f().c(refreshEvent)

                        findViewById<TextView>(R.id.tv_evaluate).text = "感谢你的评分"
                        // Touch on the star bar is turned off so the same playback cannot be rated
                        // twice from this panel.
                        findViewById<StarBarView>(R.id.sv_starQuickView).setIsTouch(false)
                        findViewById<BorderTextView>(R.id.bt_evaluate).visibility = View.INVISIBLE
                        // Removing first leaves a single pending run, which then fires 5000 ms
                        // after the last successful submit.
                        pptHandler?.removeCallbacks(pptClickListener)
                        pptHandler?.postDelayed(pptClickListener, 5000L)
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
        return R.layout.layout_std_with_courseplayback
    }

    /**
     * When the timer fires it calls hideControls.
     */
    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            hideControls()
        }
    }
}
