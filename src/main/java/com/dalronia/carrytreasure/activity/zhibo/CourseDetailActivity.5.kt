package com.dalronia.carrytreasure.activity.zhibo

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import unnamed.ApiConfig
import unnamed.DensityUtil
import unnamed.PlayerEventListener
import unnamed.StringUtils2
import java.util.Timer
import java.util.TimerTask

/**
 * Course detail screen that switches between video and audio, moves through the PPT slides and
 * auto-hides the player controls.
 */
class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener,
    PlayerEventListener {

    /**
     * Every field here is nullable, so each method has to cope with data that has not loaded yet.
     */
    var course: Course02? = null
    var liveInfo: LIVENEW56? = null
    var playerInfo: LivePlayerInfo? = null
    var fragments: List<Fragment>? = null
    var pptList: List<CoursePPTInfo>? = null
    var vipPrice: String = "0"

    //////////////////////////////////////////播放器 UI 相关////////////////////////////////////////
    lateinit var playMode: String
    var speedMenu: SpeedMenuPop? = null

    //////////////////////////////////////////计时器////////////////////////////////////////
    var autoScrollTimer: Timer? = null
    var autoScrollTask: TimerTask? = null

    /**
     * 刷新价格按钮
     */
    @SuppressLint("SetTextI18n")
    fun refreshPriceButtons(){
        (findViewById<BorderTextView>(R.id.tv_room_detail_active)?.layoutParams as LinearLayout.LayoutParams).leftMargin = DensityUtil.dp2px(this,8.0f)
        // Both bars are hidden first so that each branch below only has to show what it needs.
        findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.GONE
        // Courses for top VIPs only: a top VIP gets just the comment bar, and everyone else gets
        // the purchase bar with a button chosen by activity, invite or trial state, in that order
        // of priority.
        if("Y" == course?.onlyForTopVip){
            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = "直接免费学"
            if("Y" == course?.ifTopVip){
                // The comment bar appears only when comments are enabled; otherwise both bars stay
                // hidden from the reset at the top.
                if(ApiConfig.isCommentEnabled()){
                    findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.GONE
            }else{
                findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.VISIBLE

                if("Y" == course?.ifActivity){
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.visibility = View.GONE
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = course?.activityText
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))
                }else{
                    if("Y" == course?.ifinviteactivity){
                        findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_topvip_tipactivity)
                        findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = course?.inviteactivitytext
                        findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setTextColor(Color.parseColor("#ffffff"))

                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "立即开通"
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))

                    }else{
                        if("Y" == course?.ifCanTestTopVip){
                            // Example: an experienceTopVipPrice of 9.9 gives "¥" plus the
                            // formatted number plus "全场课程免费学"; the exact digits depend on
                            // formatPriceNumber.
                            val freeInfo = "¥" + StringUtils2.formatPriceNumber(course?.experienceTopVipPrice) + "全场课程免费学"
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = freeInfo
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setTextColor(Color.parseColor("#954b25"))
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.visibility = View.VISIBLE
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_btn_course_topvip_free)
                        }else{
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.visibility = View.GONE
                        }
                    }

                    // Runs after both inner branches, so for a non-top-VIP user outside an
                    // activity the active button always ends up reading "直接免费学", whatever the
                    // invite branch set on it just above.
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "直接免费学"
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))

                }
            }
        }else{
            // When checkPrice() is false the free subscribe layout replaces the purchase and
            // comment bars.
            if(checkPrice()){
                findViewById<LinearLayout>(R.id.course_free_subscribe_layout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.VISIBLE
                if("Y" == course?.ifActivity){
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_btn_course_topvip)
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = "直接免费学"
                } else if("Y" == course?.ifCanTestTopVip){
                    val freeInfo = "¥" + StringUtils2.formatPriceNumber(course?.experienceTopVipPrice) + "全场课程免费学"
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = freeInfo
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_btn_course_topvip_free)
                }else{
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_btn_course_topvip)
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = "直接免费学"

                }

                findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setTextColor(Color.parseColor("#954b25"))

                findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))
                findViewById<BorderTextView>(R.id.tv_room_detail_active)?.visibility = View.VISIBLE

                // A missing VIP price falls back to the subscription price held in vipPrice, which
                // defaults to "0".
                if(StringUtils2.isEmpty(course?.vipPrice)){
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_normal)
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "订阅：" + StringUtils2.formatPrice(vipPrice)
                }else{
                    // Parses the string, so a non-numeric vipPrice throws here; "0" and "0.00"
                    // both compare equal to 0.0f and show "VIP免费".
                    if(0.0f == course?.vipPrice?.toFloat()){
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_vip)
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "VIP免费"
                    }else{
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_vip)
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "VIP价：" + StringUtils2.formatPrice(course?.vipPrice)
                    }
                }
            }else {
                findViewById<LinearLayout>(R.id.course_free_subscribe_layout)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
            }
        }
    }

    //////////////////////////////////////////PPT 导航////////////////////////////////////////
    var currentIndex = 0

    /** 更新上一张/下一张按钮 */
    fun updateNavButtons() {
        when (currentIndex) {
            0 -> {
                // On the first slide the previous button stays active only if there is an earlier
                // listen item to go back to (index above 0).
                val i = findListenIndex()
                if (i > 0) {
                    findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                } else {
                    findViewById<ImageView>(R.id.zhibo_up)
                        ?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                }
                findViewById<ImageView>(R.id.zhibo_next)
                    ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
            }

            // Matches the last slide only when pptList is non-null; with a null list this branch
            // can never match and every index other than 0 falls to else. If the list holds one
            // slide, index 0 takes the first branch.
            pptList?.size?.minus(1) -> {
                findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                // The next button shows its other image only when the current listen item is the
                // last one in listenlist; a null listenlist counts as not finished.
                val isFinished =
                    liveInfo?.listenlist?.let { findListenIndex() == it.size - 1 } ?: false
                if (isFinished)
                    findViewById<ImageView>(R.id.zhibo_next)
                        ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
                else
                    findViewById<ImageView>(R.id.zhibo_next)
                        ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
            }

            else -> {
                findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                findViewById<ImageView>(R.id.zhibo_next)
                    ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
            }
        }
    }

    /////////////////////////////////////////播放器////////////////////////////////////////
    @SuppressLint("SetTextI18n")
    fun switchMediaTab(mode: String) {
        // Stores the chosen mode before styling; any value other than "video" is styled as audio.
        playMode = mode
        if ("video" == mode) {
            findViewById<TextView>(R.id.tv_video)?.apply {
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.defaultText))
            }
            findViewById<View>(R.id.divide_video)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_audio)?.apply {
                typeface = Typeface.DEFAULT
                setTextColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.light_black))
            }
            findViewById<View>(R.id.divide_audio)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_video)?.apply {
                typeface = Typeface.DEFAULT
                setTextColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.light_black))
            }
            findViewById<View>(R.id.divide_video)?.visibility = View.GONE

            findViewById<TextView>(R.id.tv_audio)?.apply {
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.defaultText))
            }
            findViewById<View>(R.id.divide_audio)?.visibility = View.VISIBLE
        }
    }

    /** 启动/重置 5 秒隐藏计时器 */
    fun scheduleHideControls() {
        stopTimer()
        autoScrollTimer = Timer()
        autoScrollTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // Unlike the rest of the file these lookups have no safe call, so the three
                    // views must exist whenever the task can fire.
                    findViewById<LinearLayout>(R.id.speedLayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility = View.GONE
                }
            }
        }
        // Fires once after 5000 ms on the Timer's own thread, so the hiding is posted back with
        // runOnUiThread; calling this again first cancels the old task through stopTimer, which is
        // what makes it a reset rather than a second countdown.
        autoScrollTimer?.schedule(autoScrollTask, 5000)
    }
}
