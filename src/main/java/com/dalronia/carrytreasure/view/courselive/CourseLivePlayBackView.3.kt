package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.jzvd.Jzvd
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import java.util.TimerTask
import unnamed.DensityUtils
import unnamed.ImageLoader2
import unnamed.PlaybackDataSource
import unnamed.UserUtil

class CourseLivePlayBackView : Jzvd {
    private var context: Context? = null
    private var course: Course01? = null
    private var mediaType = "video"
    private var speedList = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    private var speedIndex = 1
    private var isPptFullscreen = false
    private var lastClarityIndex = 0
    private var pptIndex = 0
    private var pptPictures: MutableList<String>? = ArrayList()
    private var bottomFullscreenLayout: ViewGroup? = null
    private var playType = "video"

    override fun C() {
        super.C()
        setBackgroundColor(Color.parseColor("#ff000000"))
        findViewById<RelativeLayout>(R.id.layout_top).visibility = GONE

        findViewById<TextView>(R.id.replay_title).visibility = GONE
        findViewById<View>(R.id.livecourse_evaluate).visibility = GONE
        findViewById<TextView>(R.id.replay_text).text = "重新播放"
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // its natural size first; the null check allows for a missing drawable.
        val drawable = ContextCompat.getDrawable(context!!, R.mipmap.bofang_center)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        }
        findViewById<TextView>(R.id.replay_text).setCompoundDrawables(drawable, null, null, null)
        val liveName = findViewById<CircleImageView>(R.id.headimage)
        val layoutParams = liveName.getLayoutParams() as RelativeLayout.LayoutParams
        // The head image is forced to 60dp square to match the size requested from the image
        // loader.
        layoutParams.width = DensityUtils.dp2px(context, 60f)
        layoutParams.height = DensityUtils.dp2px(context, 60f)
        if (course != null) {
            ImageLoader2.loadImage(
                context,
                course?.adminheadurl,
                R.drawable.user_card_head,
                DensityUtils.dp2px(context, 60f),
                DensityUtils.dp2px(context, 60f),
                findViewById<CircleImageView>(R.id.headimage)
            )
        }
        // The loading indicator takes the normal start button size, in whole pixels.
        setLoadingSize(
            context?.resources
                ?.getDimension(R.dimen.jz_start_button_w_h_normal)!!.toInt()
        )
        findViewById<ImageView>(R.id.fullscreen).setImageResource(R.mipmap.quanping)
        findViewById<View>(R.id.layout_bottom_fullscreen).visibility = GONE
        findViewById<View>(R.id.layout_bottom).visibility = VISIBLE
        findViewById<View>(R.id.ll_portrait).visibility = GONE
        // Only a LiveCourseActivity host is told to dismiss its top view; any other context skips
        // this.
        if (context is LiveCourseActivity) (context as LiveCourseActivity).setTopViewDismiss(0)

        if (b == 5) {
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
        } else {
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
        }

        // The speed labels show the saved speed as is, for example "1.5X", even when it is not
        // found in the list.
        val speed = UserUtil.getPlaySpeed(context)
        // The saved speed must equal a list entry exactly for the lookup to find it.
        speedIndex = speedList.indexOf(speed)
        // keep the selected speed index in the data source
        val dataSource: PlaybackDataSource = d_3
        if (dataSource.objects == null) {
            dataSource.objects = arrayOf<Any>(2)
        }
        // Slot 0 of the data source objects holds the speed index. indexOf returns -1 when the
        // saved speed is not one of 0.7, 1.0, 1.2, 1.5 or 2.0; the default 1 points at 1.0.
        d_3.objects[0] = speedIndex
        findViewById<TextView>(R.id.tv_speed)
            .text = "$speed" + "X"
        findViewById<BorderTextView>(R.id.tv_speed_fullscreen)
            .setText("$speed" + "X")
        findViewById<TextView>(R.id.tv_playback_live)
            .setText("重新播放")

        if (b == 7) {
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
            // Audio playback hides the switch button, but its label is still reset below.
            findViewById<TextView>(R.id.change_btn).visibility = GONE
        }

        findViewById<TextView>(R.id.change_btn)
            .text = "播放视频"

        if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == VISIBLE) {
            findViewById<LinearLayout>(R.id.recyclerLayout).visibility = GONE
        }
        if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == VISIBLE) {
            findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = GONE
            // For livetype "1", leaving PPT fullscreen also hides the fullscreen frame and
            // reattaches the texture view to surface_container.
            if ("1" == course?.livetype) {
                findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = GONE
                setTextureView(findViewById<FrameLayout>(R.id.surface_container))
            }
        }
        // The fullscreen frame is emptied on every reset so that no view stays attached to it.
        findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
        findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = GONE
        if (findViewById<RelativeLayout>(R.id.rl_ppt).visibility == VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_ppt).visibility = GONE
        }
        // Leaving PPT fullscreen clears the flag first, then empties the fullscreen layer before
        // the PPT view is re-added elsewhere.
        if (isPptFullscreen) {
            isPptFullscreen = false
            findViewById<View>(R.id.layout_ppt_fullscreen).visibility = GONE
            findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).removeAllViews()
            findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 0f
            findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams =
                LinearLayout.LayoutParams(
                    DensityUtils.getScreenWidth(context),
                    DensityUtils.dp2px(
                        context, 200f
                    )
                )
            if (bottomFullscreenLayout != null) {
                // The PPT view goes back into the saved bottom layout at index lastClarityIndex.
                // Its rotation and size are reset above first, so it returns unrotated at full
                // width and 200dp high.
                bottomFullscreenLayout!!.addView(
                    findViewById<RelativeLayout>(R.id.rl_ppt),
                    lastClarityIndex
                )
            }
            findViewById<ImageView>(R.id.iv_ppt_full)
                .setImageResource(R.mipmap.courselive_ppt_fangda)
            val playerLayoutParams =
                findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
            playerLayoutParams.width = DensityUtils.getScreenWidth(context)
            playerLayoutParams.height = DensityUtils.dp2px(
                context, 200f
            )
            val ppt = findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
            ppt.width = DensityUtils.getScreenWidth(context)
            // The outer PPT frame is 5dp taller than its content, for example 200dp + 5dp = 205dp,
            // converted to pixels separately and summed.
            ppt.height = DensityUtils.dp2px(
                context,
                200f
            ) + DensityUtils.dp2px(context, 5f)
        }
        // The normal-screen layout is rebuilt only when b is neither 7 nor 8.
        if (b != 8 && b != 7) {
            val layoutParams = findViewById<FrameLayout>(R.id.rl_normalscreen).layoutParams as LayoutParams
            // For livetype "2" the PPT fills the normal-screen area. An empty or null picture list
            // clears and hides it instead.
            if ("2" == course?.livetype) {
                val list = pptPictures
                if (list != null && list.size > 0) {
                    findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = VISIBLE
                    layoutParams.width = DensityUtils.getScreenWidth(context)
                    // The PPT cover uses a 0.61 aspect ratio, truncated to int. For example, a
                    // 1080px-wide screen gives 1080 * 0.61 = 658.8, so the height is 658px.
                    layoutParams.height = ((DensityUtils
                        .getScreenWidth(
                            context
                        )) * 0.61).toInt()
                    layoutParams.bottomMargin = 0
                    // pptIndex must be within pptPictures here; the list is known to be non-empty
                    // but the index is not checked.
                    showPptCover(
                        findViewById(R.id.rl_normalscreen),
                        DensityUtils.getScreenWidth(context), ((DensityUtils
                            .getScreenWidth(
                                context
                            )) * 0.61).toInt(), pptPictures!![pptIndex]
                    )
                } else {
                    findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
                    findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = GONE
                }
            } else if ("audio" != playType && pptPictures!!.size == 0) {
                // Video with no pictures needs no small window.
                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = GONE
            } else if ("audio" != playType && pptPictures!!.size > 0) {
                // For non-audio playback with pictures, the video moves into a small floating
                // window and the PPT cover is drawn in surface_container.
                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = VISIBLE
                //修改播放器的布局显示
                setTextureView(findViewById(R.id.rl_normalscreen))
                // The small window is 110x70dp and sits 45dp above the bottom edge.
                layoutParams.width = DensityUtils.dp2px(context, 110f)
                layoutParams.height = DensityUtils.dp2px(context, 70f)
                layoutParams.bottomMargin = DensityUtils.dp2px(context, 45f)
                showPptCover(
                    findViewById(R.id.surface_container), DensityUtils.getScreenWidth(context), ((DensityUtils
                        .getScreenWidth(
                            context
                        )) * 0.61).toInt(), pptPictures!![pptIndex]
                )
            } else {
                findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
                findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = GONE
            }
        }
    }

    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            // Each run of this task hides the player controls.
            hideControls()
        }
    }
}
