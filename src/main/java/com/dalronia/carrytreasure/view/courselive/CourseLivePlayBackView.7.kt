package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.NoScrollViewPager
import com.dalronia.saleshelper.R
import java.util.TimerTask

import org.jetbrains.anko.startActivity

import unnamed.DisplayUtil
import unnamed.RecyclerSetup
import unnamed.StringUtils
import unnamed.UrlConfig
import unnamed.UserUtil

/**
 * @Description: 这里是直播课程回放播放器
 */
class CourseLivePlayBackView : Jzvd {
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {}

    var course: Course01? = null
    var duration = 0
    var mContext: Context? = null
    var taskHandler: Handler? = null
    var mainHandler: Handler? = null
    var speedAdapter: SpeedAdapter? = null

    @JvmField
    var evaluateFlag: String? = "N"

    /**
     * Copies the new VIP flags into the course, then re-renders the overlay state from scratch. It
     * can therefore be called again after a purchase or trial.
     */
    fun updateVipState(ifTopVip: String?, ifCanTestTopVip: String?) {
        if (course != null) {
            course!!.ifTopVip = ifTopVip
        }
        if (course != null) {
            course!!.ifCanTestTopVip = ifCanTestTopVip
        }
        if (jzDataSource != null) {
            // An empty source string means this course has no playable replay. The no-replay
            // message is shown and the method returns before the member gate, the data-traffic tip
            // and the resume position are touched.
            if (StringUtils.isEmpty(jzDataSource.c().toString())) {
                a(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE)
                findViewById<View>(R.id.layout_center).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.tv_playback_live).setVisibility(View.VISIBLE)
                // A hasplayback of "0" means the replay is still being generated. Any other value,
                // including a null course, shows the no-replay text.
                if ("0" == course?.hasplayback) {
                    (findViewById<View>(R.id.tv_playback_live) as TextView).text = "回放生成中，大约需要半小时"
                } else {
                    (findViewById<View>(R.id.tv_playback_live) as TextView).text = "本课程无回放"
                }
                findViewById<View>(R.id.ll_center_bg).visibility = View.GONE
                findViewById<View>(R.id.tv_playback_live).setBackgroundResource(R.drawable.bg_courselive_no_button)
                // Only a LiveCourseActivity host gets its top view dismissed. Other hosts keep it.
                if (mContext is LiveCourseActivity) (mContext as LiveCourseActivity).setTopViewDismiss(0)
                return
            }
        }
        a(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE)
        // The member wall shows only when all of these hold: the course is members-only, the user
        // is not a top VIP, the user was not invited, and there are no trial minutes. Empty and
        // "0" both count as no trial minutes.
        if ("Y" == course?.onlyForTopVip && "Y" != course?.ifTopVip && "Y" != course?.ifInvited && (StringUtils.isEmpty(course?.tryMinutes) || "0" == course?.tryMinutes)) {
            (findViewById<View>(R.id.tv_not_tip) as TextView).text = "精彩课程直播已结束\n畅学会员专享"
            // Passing null to setOnClickListener still makes the overlay clickable, so taps are
            // consumed here and do not reach the player beneath.
            findViewById<View>(R.id.cl_onlyForTopVip).setOnClickListener(null)
            findViewById<View>(R.id.cl_onlyForTopVip).visibility = View.VISIBLE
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
                    // The crid comes from the course room id. If course is null, the literal text
                    // "null" ends up in the URL.
                    val url: String = UrlConfig.getBaseUrl() + "/iweb/topVip?" + "userid=" + id + "&crid=" + course?.courseroomid
                    if (mContext != null) {
                        mContext!!.startActivity<BBWebActivity>("url" to url, "title" to "h5page")
                    }
                }
            })
            // Returning here skips the traffic tip and leaves the resume position unloaded while
            // the wall is up.
            return
        } else {
            findViewById<View>(R.id.cl_onlyForTopVip).visibility = View.GONE
        }
        if (!DisplayUtil.isWifi(mContext)) {
            findViewById<View>(R.id.tv_datatrafic_tip).visibility = View.VISIBLE
            // This Handler is bound to the calling thread's looper. The tip hides after 3000 ms,
            // whatever state the view is in by then.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<View>(R.id.tv_datatrafic_tip).visibility = View.GONE
                }
            }, 3000)
        }
        // Both this string read and the int read below use the same "livecourseid:<room id>" key.
        // With a null course, the key contains "null".
        l = UserUtil.getSpString(mContext, "livecourseid:" + course?.courseroomid, "")
        J()
        // The stored value is passed to formatTime as the current position, so the time labels
        // show where playback will resume.
        val now = UserUtil.getSpInt(mContext, "livecourseid:" + course?.courseroomid, "")
        (findViewById<View>(R.id.current) as TextView).text = DisplayUtil.formatTime(now.toLong())
        (findViewById<View>(R.id.total) as TextView).text = DisplayUtil.formatTime(duration.toLong())
        (findViewById<View>(R.id.current_fullscreen) as TextView).text = DisplayUtil.formatTime(now.toLong())
        (findViewById<View>(R.id.total_fullscreen) as TextView).text = DisplayUtil.formatTime(duration.toLong())
    }

    /**
     * Runs the parent setup first so the views looked up below already exist.
     */
    public override fun a(context: Context?) {
        super.a(context)
        mainHandler = Handler()
        taskHandler = Handler()
        this.mContext = context
        // This is a static field on Jzvd, so setting it affects every Jzvd instance, not only this
        // one.
        Jzvd.W2 = true
        findViewById<View>(R.id.poster).setOnClickListener(this)
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.clarity).setOnClickListener(this)
        findViewById<View>(R.id.retry_btn).setOnClickListener(this)
        // Safe calls are used for views that some layouts may lack. The plain findViewById calls
        // require the view to be present, or the call throws.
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
        // Seek bars and skip buttons get touch listeners in addition to any click listener, so
        // press-and-hold can be handled.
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
        // A null listener still marks the layout clickable, so taps on the centre message are
        // swallowed.
        findViewById<RelativeLayout>(R.id.layout_center).setOnClickListener(null)
        // mContext must be non-null here, otherwise the forced unwrap throws.
        speedAdapter = SpeedAdapter(mContext!!, object : SpeedAdapter.Listener {
            override fun onSpeedSelected(position: Int, speed: Float) {
                // The speed list is hidden and the speed saved before any state check. The choice
                // persists even if it is not applied now.
                findViewById<View>(R.id.recyclerLayout).visibility = View.GONE
                UserUtil.setPlaySpeed(mContext, speed)
                // b holds the player state: 6 paused, 5 playing, 0 normal, 7 completed
                if (b == 6) {
                    setPlayMode(this@CourseLivePlayBackView, position)
                    h_3.start()
                    u()
                    h_3.setSpeed(speed)
                    // The chosen index is stored in the data source, so later reads of the
                    // selection see the same position.
                    jzDataSource.f[0] = position
                    (findViewById<View>(R.id.tv_speed) as TextView).text = speed.toString() + "X"
                    (findViewById<View>(R.id.tv_speed_fullscreen) as BorderTextView).text = speed.toString() + "X"
                } else if (b == 5) {
                    setPlayMode(this@CourseLivePlayBackView, position)
                    h_3.setSpeed(speed)
                    jzDataSource.f[0] = position
                    (findViewById<View>(R.id.tv_speed) as TextView).text = speed.toString() + "X"
                    (findViewById<View>(R.id.tv_speed_fullscreen) as BorderTextView).text = speed.toString() + "X"
                } else if (b == 0 || b == 7) {
                    leaveFullscreen()
                }
            }

            override fun onItemClick(id: String, url: String, title: String) {}
        })
        findViewById<RecyclerView>(R.id.right_recyclerView).adapter = speedAdapter
        RecyclerSetup.setup(mContext, findViewById<RecyclerView>(R.id.right_recyclerView), speedAdapter)
    }

    /**
     * When the timer fires, the player controls are hidden.
     */
    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            hideControls()
        }
    }


    /**
     * Static wrappers so Java callers can set fields on a given instance without going through the
     * Kotlin properties.
     */
    companion object {
        @JvmStatic
        fun setFullscreenFlag(obj: CourseLivePlayBackView, value : Boolean) {
            obj.H = value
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
}
