package com.dalronia.carrytreasure.view.courselive.playback

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.saleshelper.R
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils2

class CourseLivePlayBackView : Jzvd {
    var speedOptions: List<Float> = mutableListOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    var speedIndex = 1

    var mContext: Context? = null
    var course: Course01? = null
    var pptImages: List<String>? = ArrayList()
    var pptList: List<PPTList>? = ArrayList()


    /**
     * The VIP flags are written into the course before the checks, so the decision uses the newly
     * passed state. With no course, every check fails and the VIP-only prompt is shown.
     */
    fun updateVipState(ifTopVip: String?, ifCanTestTopVip: String?) {
        if (course != null) {
            course!!.setIfTopVip(ifTopVip)
        }
        if (course != null) {
            course!!.setIfCanTestTopVip(ifCanTestTopVip)
        }
        // A purchased course or a top VIP user always gets playback, whatever the other course
        // flags say.
        if ("Y" == course?.getIsbuy() || "Y" == course?.getIfTopVip()) {//已购买或者是vip
            setupLivePlayback()
        } else {
            if ("Y" == course?.getOnlyForTopVip()) {//仅限vip
                if ("Y" == course?.getIfInvited()) {//是否被邀请
                    setupLivePlayback()
                } else {
                    // A null, empty or "0" trial length means no preview is allowed, so the
                    // VIP-only prompt is shown instead of playback.
                    if (!StringUtils2.isEmptyOrNull(course?.getTryMinutes()) && "0" != course?.getTryMinutes()) {//可以试看
                        setupLivePlayback()
                    } else {
                        tv_not_tip?.text = "直播课程回放"//直播课程
                        tv_not_tip_two?.text = "仅畅学会员专享"
                        // Clearing the listener keeps taps on the prompt background from reaching
                        // the player underneath while the prompt is visible.
                        cl_onlyForTopVip.setOnClickListener(null)
                        cl_onlyForTopVip.visibility = View.VISIBLE
                        // When the user already joined an activity, the button visibilities stay
                        // as they were and only the click handlers below are rebound.
                        if ("Y" != course?.getIfActivity()) {//未参加活动
                            if ("Y" == course?.getIfinviteactivity()) {//是否是邀请活动
                                tv_activity.visibility = View.VISIBLE
                                tv_activity.text = course?.getInviteactivitytext()
                                tv_not_check.visibility = View.GONE
                            } else {
                                if ("Y" == course?.getIfTopVip()) {//已经购买vip
                                    tv_not_test.visibility = View.GONE
                                } else {
                                    if ("Y" == course?.getIfCanTestTopVip()) {//是否可以体验vip
                                        var experienceTopVipPrice = course?.getExperienceTopVipPrice()
                                        experienceTopVipPrice = "¥" + StringUtils2.formatDecimalFromString(experienceTopVipPrice) + "全场课程免费学"
                                        tv_not_test.text = experienceTopVipPrice
                                        tv_not_test.visibility = View.VISIBLE
                                    } else {//不显示体验vip按钮
                                        tv_not_test.visibility = View.GONE
                                    }
                                }
                            }
                        }
                        // These handlers are bound on every pass, even when the buttons are
                        // hidden, so they are current whenever a later call makes a button
                        // visible.
                        tv_activity.setOnClickListener(View.OnClickListener {
                            onInviteClick(this, it)
                        })
                        tv_not_test.setOnClickListener(View.OnClickListener {
                            onFreeTakeClick(this, it)
                        })
                        tv_not_check.setOnClickListener(View.OnClickListener {
                            onVipBuyClick(this, it)
                        })

                    }
                }
            } else {//不限vip
                // Courses not limited to VIP use the same trial rule as the VIP-only branch, but
                // their buttons are wired to the separate Btn click handlers below.
                if (!StringUtils2.isEmptyOrNull(course?.getTryMinutes()) && "0" != course?.getTryMinutes()) {
                    setupLivePlayback()
                } else {
                    tv_not_tip?.text = "直播课程回放"
                    tv_not_tip_two?.text = "仅畅学会员专享"
                    cl_onlyForTopVip.setOnClickListener(null)
                    cl_onlyForTopVip.visibility = View.VISIBLE

                    if ("Y" != course?.getIfActivity()) {
                        if ("Y" == course?.getIfinviteactivity()) {
                            tv_activity.visibility = View.VISIBLE
                            tv_activity.text = course?.getInviteactivitytext()
                            tv_not_check.visibility = View.GONE
                        } else {
                            if ("Y" == course?.getIfTopVip()) {
                                tv_not_test.visibility = View.GONE
                            } else {
                                if ("Y" == course?.getIfCanTestTopVip()) {
                                    var experienceTopVipPrice = course?.getExperienceTopVipPrice()
                                    experienceTopVipPrice = "¥" + StringUtils2.formatDecimalFromString(experienceTopVipPrice) + "全场课程免费学"
                                    tv_not_test.visibility = View.VISIBLE
                                    tv_not_test.text = experienceTopVipPrice
                                } else {
                                    tv_not_test.visibility = View.GONE
                                }
                            }
                        }
                    }
                    tv_activity.setOnClickListener(View.OnClickListener {
                        onInviteBtnClick(this, it)
                    })
                    tv_not_test.setOnClickListener(View.OnClickListener {
                        onFreeTakeBtnClick(this, it)
                    })

                    tv_not_check.setOnClickListener(View.OnClickListener {
                        onVipBuyBtnClick(this, it)
                    })
                }
            }
        }
    }
    var autoShowPpt: Boolean = false
    override fun onReset() {
        super.onReset()
        cancelTimers()
    }

    override fun resetProgress() {
        super.resetProgress()
        bottom_progress.setProgress(0)
        bottom_progress.setSecondaryProgress(0)
    }
    var fullscreenReset: Boolean = true

    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        // The head image is resized to 100dp square for fullscreen, and the image is requested at
        // the same pixel size.
        val layoutParams = headimage.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = DensityUtil.dip2px(mContext, 100f)
        layoutParams.height = DensityUtil.dip2px(mContext, 100f)
        if (course != null) ImageLoader.loadImage(course!!.getAdminheadurl(), R.drawable.user_card_head,
                DensityUtil.dip2px(mContext, 100f), DensityUtil.dip2px(mContext, 100f), headimage)
        // mContext must be set before fullscreen is entered; this line throws if it is null.
        setLoadingSize(mContext!!.resources.getDimension(R.dimen.jz_start_button_w_h_fullscreen).toInt())
        layout_top.visibility = View.VISIBLE
        layout_bottom_fullscreen.visibility = View.VISIBLE
        layout_bottom.visibility = View.GONE
        // Setting this flag records that the fullscreen layout has been applied.
        fullscreenReset = true
        rl_normalscreen.removeAllViews()
        rl_normalscreen.visibility = View.GONE
        fullscreen.setImageResource(R.mipmap.suofang)
        // State 5 is the state whose icon shown here is the pause image; any other state shows the
        // play image.
        if (this.state == 5) {
            start.setImageResource(R.mipmap.zanting_bottom)
            start_fullscreen.setImageResource(R.mipmap.zanting_bottom)
        } else {
            start.setImageResource(R.mipmap.bofang_bottom)
            start_fullscreen.setImageResource(R.mipmap.bofang_bottom)
        }
        val speed = AppCacheStore.getAudioSpeed()
        // indexOf returns -1 when the cached speed is not one of speedOptions, so speedIndex can
        // leave the 0 to 4 range and must not be used to index the list without a check.
        speedIndex = speedOptions.indexOf(speed)
        val dataSource = jzDataSource
        // The data source may arrive with no objects array; a one-slot array is created here so
        // the speed index can always be written to slot 0.
        if (dataSource.objects == null) {
            dataSource.objects = arrayOf<Any>(2)
        }
        // Slot 0 of the data source objects carries the current speed index for the fullscreen
        // instance to read.
        jzDataSource.objects[0] = speedIndex
        tv_speed.text = formatSpeed(speed)
        tv_speed_fullscreen.text = formatSpeed(speed)
        tv_playback_live.text = "退出全屏"
        change_btn.visibility = View.VISIBLE
        change_btn.text = "退出全屏"
        updateAudioBackground()
        // PPT controls are set up only when at least one PPT image exists; otherwise both PPT
        // buttons are hidden.
        if (pptImages?.size != null && pptImages?.size!! > 0 ) {
            // Orientation 0 takes the landscape layout branch; any other value takes the portrait
            // layout that stacks the slides above the video.
            if(Jzvd.fullscreenOrientation==0) {
                layout_center.setBackgroundResource(R.mipmap.courselive_landbg_full)
                ll_portrait.visibility = View.GONE
                iv_ppt_landfull.visibility = View.GONE
                layout_bottom_fullscreen.setBackgroundColor(Color.parseColor("#66000000"))
                layout_bottom_fullscreen.setPadding(0, DensityUtil.dip2px(mContext, 10f), 0, DensityUtil.dip2px(mContext, 20f))
                // On notched screens the status bar height is used as left padding, so the
                // controls clear the notch on the side of the screen.
                if (ImmersionBar.hasNotchScreen(mContext as LiveCourseActivity)) {
                    layout_bottom_fullscreen.setPadding(DensityUtil.getStatusBarHeight(mContext), DensityUtil.dip2px(mContext, 5f), 0, DensityUtil.dip2px(mContext, 20f))
                    layout_top.setPadding(DensityUtil.getStatusBarHeight(mContext), DensityUtil.dip2px(mContext, 5f), 0, 0)
                }
            }else{
                ll_portrait.visibility = View.VISIBLE
                ll_center_bg.visibility = View.VISIBLE
                iv_ppt.visibility = View.VISIBLE
                iv_ppt_landfull.visibility = View.GONE
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
                lp.gravity = Gravity.BOTTOM
                recyclerLayout.layoutParams = lp
                val layoutParams = right_recyclerView.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = DensityUtil.getScreenWidth(mContext)
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                // In portrait the status bar height is added as top padding, so the top bar sits
                // below the notch.
                if (ImmersionBar.hasNotchScreen(mContext as LiveCourseActivity)) {
                    layout_bottom_fullscreen.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 10f))
                    layout_top.setPadding(0, DensityUtil.getStatusBarHeight(mContext), 0, 0)
                }
                // The texture view is attached to surface_container again after the portrait
                // layout is rebuilt.
                setTextureView(surface_container)
            }
            // performClick runs the same path as a user tap on the PPT button, so the slides open
            // as soon as fullscreen is entered.
            if(autoShowPpt) {
                if (Jzvd.fullscreenOrientation == 0) iv_ppt_landfull.performClick() else iv_ppt.performClick()
            }
        }else{
            iv_ppt_landfull.visibility = View.GONE
            iv_ppt.visibility = View.GONE
        }
        updateShoppingBagIcon()
    }
}
