package com.dalronia.carrytreasure.activity.zhibo

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyCourseJzvd
import com.dalronia.saleshelper.R
import unnamed.ActivityCacheHelper
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.PlayerEventListener
import unnamed.SpeedCallbackHolder

class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener,
    PlayerEventListener {

    private var courseId: String? = ""
    private var courseId2: String? = ""
    private var course: Course02? = null
    private var playerInfo: LivePlayerInfo? = null
    private var collectState: String? = "0"

    private var loadingAnimation: Animation?=null
    private lateinit var totalTime: String
    private var playerCallback: SpeedCallbackHolder.Builder? = null
    private var dialog: Dialog? = null

    override fun initData() {
        // The room view state is set before the detail request starts.
        setRoomViewState(3)
        requestCourseDetail()
    }

    override fun isLoading(id: String, index: Int, loading: Boolean) {
        super.isLoading(id, index, loading)
        // Only events whose id is "courseid:" followed by courseId2 belong to this screen; events
        // for any other id fall through after the base handling.
        if(id=="courseid:"+courseId2){
            // Skips view updates until the player info has loaded, and once the activity is
            // finishing or destroyed.
            if(playerInfo!=null&&!isFinishing&&!isDestroyed) {
                // New-style video courses draw their own controls in the video view, so the audio
                // loading indicator is left alone for them.
                if("newvideo"!=course?.coursetype) {
                    if (loading) {
                        findViewById<ImageView?>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
                        findViewById<ImageView?>(R.id.zhibo_loading)?.visibility = View.VISIBLE
                        findViewById<ImageView?>(R.id.zhibo_loading)?.startAnimation(loadingAnimation)
                    } else {
                        findViewById<ImageView?>(R.id.zhibo_loading)?.visibility = View.GONE
                        findViewById<ImageView?>(R.id.zhibo_loading)?.clearAnimation()
                    }
                }
            }
        }
    }

    override fun isPlay(id: String, index: Int, playing: Boolean, reset: Boolean) {
        super.isPlay(id, index, playing, reset)
        if(id=="courseid:"+courseId2){
            if(playerInfo!=null&&!isFinishing&&!isDestroyed) {
                if("newvideo"!=course?.coursetype) {
                    if (playing) {
                        findViewById<ImageView?>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_stop)
                        findViewById<ImageView?>(R.id.iv_coursedetail_play)?.setImageResource(R.mipmap.iv_coursedetail_zanting)
                        val drawable: Drawable? = ContextCompat.getDrawable(this, R.mipmap.zhibo_stop1)
                        // Compound drawables need explicit bounds; this uses the drawable's
                        // intrinsic minimum size.
                        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.title_tv).setCompoundDrawables(drawable, null, null, null)
                        findViewById<TextView>(R.id.title_tv).compoundDrawablePadding = DensityUtil.dp2px(this, 5f)
                        findViewById<TextView>(R.id.title_tv).text = "播放中"
                    } else {
                        findViewById<ImageView?>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
                        findViewById<ImageView?>(R.id.iv_coursedetail_play)?.setImageResource(R.mipmap.iv_coursedetail_bofang)
                        val drawable: Drawable? = ContextCompat.getDrawable(this, R.mipmap.zhibo_play1)
                        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.title_tv).setCompoundDrawables(drawable, null, null, null)
                        findViewById<TextView>(R.id.title_tv).compoundDrawablePadding = DensityUtil.dp2px(this, 5f)
                        findViewById<TextView>(R.id.title_tv).text = "已暂停"
                    }

                    // Runs after the playing/paused branch, so on reset the play icons are forced
                    // back to the paused look whatever the playing flag said.
                    if(reset){
                        findViewById<ImageView?>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
                        findViewById<ImageView?>(R.id.iv_coursedetail_play)?.setImageResource(R.mipmap.iv_coursedetail_bofang)
                        findViewById<SeekBar?>(R.id.seekbar)?.progress = 0
                        findViewById<SeekBar?>(R.id.seekbar_coursedetail_progress)?.progress = 0
                        // Resets the thumb label to zero elapsed time; totalTime is lateinit, so
                        // reaching this before it is assigned throws
                        // UninitializedPropertyAccessException.
                        findViewById<SeekBar?>(R.id.seekbar)?.thumb = playerCallback?.build("00:00 / " + totalTime, Color.parseColor("#828282"), 50)
                        findViewById<TextView?>(R.id.iv_coursedetail_time)?.text = "00:00 / " + totalTime
                    }
                }
            }
        }
    }

    // Toggles playback: the video view for new-style video courses, otherwise the audio service
    fun notifyOperation() {
        // Plain video courses get no toggle here; neither the video view nor the audio service is
        // touched.
        if("video"==course?.coursetype)return
        if("newvideo"==course?.coursetype){
            findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.screenType()
        }else {
            // Both checks use the id cached as playing, so a course that is neither playing nor
            // paused under that id is left unchanged.
            if (PlayService.isPlaying(AppCacheStore.getPlayingId())) {
                PlayService.pause()
            } else if (PlayService.isPaused(AppCacheStore.getPlayingId())) {
                PlayService.resume()
            }
        }
    }

    override fun onBackPressed() {
        // Runs before the base back handling so the video state and leave bookkeeping are done
        // while the views are still present.
        checkNewVideo()
        ActivityCacheHelper.onLeave(this,courseId)
        // Closes a dialog that is still open so it is not left attached to the finishing activity.
        if(this.dialog!=null){
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        super.onBackPressed()
    }
}
