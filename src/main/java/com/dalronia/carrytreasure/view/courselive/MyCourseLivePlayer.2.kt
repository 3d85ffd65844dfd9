package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import java.util.Timer
import java.util.TimerTask
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.NetworkUtils
import unnamed.PriceSpan
import unnamed.RefreshEvent2
import unnamed.StringUtils2
import unnamed.f41

class MyCourseLivePlayer : JzvdCoursePlayer {

    private var isPaused: Boolean = false
    private var context: Context? = null

    //消息handler
    private var mainHandler: Handler? = null
    private var timer:Timer?=null
    private var refreshTask:RefreshTask?=null
    private var closeImage: ImageView? = null
    private var course: Course01? = null
    private var retryCount = 0
    private var sdUrl: String? = ""
    private var hdUrl: String? = ""
    private var audioUrl: String? = ""
    private var streamType: String? = ""

    private var coverUrl: String? = ""
    private var mediaType = "video"
    private var currentUrl: String? = ""
    private var playUrls: MutableList<String>? = mutableListOf<String>()

    // 播放中每秒调用一次，并持续循环
    private val liveTickTask = object : Runnable {
        override fun run() {
            // Listen duration is only counted while the base player's state field equals 5; other
            // states keep the loop alive without counting.
            if (c == 5) {
                AppCacheStore.incrementListenDuration()
            }
            // Re-posts itself every second for as long as the handler lives, so callers must
            // remove it before posting again or two loops will run and double the counted listen
            // time.
            mainHandler?.postDelayed(this, 1000)
        }
    }

    private fun showShoppingLayout(showOrderStr:String?,studyList:List<StudyBuyInfo>?){
        if (studyList == null || studyList.size == 0){return}
        findViewCached(R.id.layout_shopping)!!.visibility = View.VISIBLE
        // 全角逗号统一替换为半角逗号
        val showOrderstr2 = if (showOrderStr?.contains("，")!!) {
            showOrderStr.replace("，", ",")
        } else {
            showOrderStr
        }
        val orderList2 = showOrderstr2?.split(",")
        // Only a mutable result from split is accepted; anything else leaves orderList null and
        // skips the auto-hide and the index lookup.
        val orderList: List<String>? = if (orderList2 is MutableList<*>){orderList2}else{null}
        if (orderList != null && orderList.size > 1){
            // The second field is the hide delay with any "s" or "S" suffix stripped, e.g. "30s"
            // becomes 30; a non-numeric value throws NumberFormatException.
            val internal = orderList[1].replace("s","").replace("S","").toLong()
            scheduleShoppingHide(internal)
        }
        // The first field is a Chinese numeral giving a 1-based position, so subtracting one
        // yields the list index.
        val index: Int = StringUtils2.chineseNumeralToInt(orderList?.get(0)) - 1
        val goods =
            studyList[(if (index >= studyList.size || index < 0) 0 else index)]
        ImageLoader.loadRoundImage(
            goods.itempic,
            R.color.color_f5f5f5,
            DensityUtil.dip2px(
                context,
                5f
            ),
            DensityUtil.dip2px(context, 57f),
            DensityUtil.dip2px(context, 76f),
            (findViewCached(R.id.iv_shopping_image) as ImageView?)
        )
        (findViewCached(R.id.tv_shopping_title) as TextView).text = goods.itemname
        (findViewCached(R.id.tv_tocourse) as BorderTextView).visibility = View.GONE
        // A coin cost of zero is treated the same as no coin cost.
        val priceText = if (!StringUtils2.isEmptyOrNull(goods?.costpoints) && goods?.costpoints?.toFloat() != 0f) {
            goods?.costpoints + "金币"
        } else {
            ""
        }
        // With no coin price the cash price stands alone, or "免费" when it is zero; with a coin
        // price the cash part gets a trailing "+" so the result reads like "9.9元+100金币", and a
        // zero cash part leaves only the coins.
        val priceText2 = if (StringUtils2.isEmptyOrNull(priceText)) {
            if (!StringUtils2.isEmptyOrNull(goods?.nowprice) && goods?.nowprice?.toFloat()!! > 0f) {
                StringUtils2.formatPriceText(goods.nowprice) + "元"
            } else {
                "免费"
            }
        } else {
            if (!StringUtils2.isEmptyOrNull(goods?.nowprice) && goods?.nowprice?.toFloat()!! > 0f) {
                StringUtils2.formatPriceText(goods.nowprice) + "元+"
            } else {
                ""
            }
        }
        (findViewCached(R.id.sub) as TextView?)?.visibility = View.VISIBLE
        (findViewCached(R.id.iv_shopping_price) as TextView?)?.text = priceText2 + priceText
        if (!StringUtils2.isEmptyOrNull(goods.price) && goods.price?.toFloat() != 0f){
            // The span starts at index 3 to skip the three-character "原价：" label and style only
            // the amount.
            val span = SpannableString("原价：" + StringUtils2.formatPriceText(goods.price) + "元 ")
            span.setSpan(
                PriceSpan(
                    context,
                    R.color.light_gray, 12f
                ), 3, span.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            (findViewCached(R.id.sub) as TextView?)?.text = span
        }else{
            (findViewCached(R.id.sub) as TextView?)?.text = ""
            (findViewCached(R.id.sub) as TextView?)?.visibility = View.GONE
        }
        // For a top VIP, goods of type 1, 3 or 4 show "去听课" instead of a price; the onlyForTopVip
        // label is only applied to users who are not top VIP.
        if ("Y" == course?.ifTopVip) {
            if ((goods?.type ?: 0) == 1 || (goods?.type ?: 0) == 3 || (goods?.type ?: 0) == 4){
                (findViewCached(R.id.iv_shopping_price) as TextView?)?.text = ""
                (findViewCached(R.id.sub) as TextView?)?.visibility = View.GONE
                (findViewCached(R.id.sub) as TextView?)?.text = ""
                (findViewCached(R.id.tv_tocourse) as BorderTextView?)?.visibility = View.VISIBLE
                (findViewCached(R.id.tv_tocourse) as BorderTextView?)?.text = "去听课"
            }
        }else if ("Y" == goods.onlyForTopVip){
            (findViewCached(R.id.iv_shopping_price) as TextView?)?.text = "畅学会员专享"
            (findViewCached(R.id.sub) as TextView?)?.text = ""
            (findViewCached(R.id.sub) as TextView?)?.visibility = View.GONE
        }
        // Type 6 goods always show "去查看" with no price, overriding whatever the VIP branches set
        // above.
        if ((goods?.type ?: 0) == 6){
            (findViewCached(R.id.tv_tocourse) as BorderTextView).visibility = View.VISIBLE
            (findViewCached(R.id.tv_tocourse) as BorderTextView).text = "去查看"
            (findViewCached(R.id.iv_shopping_price) as TextView).text = ""
            (findViewCached(R.id.sub) as TextView).text = ""
            (findViewCached(R.id.sub) as TextView?)?.visibility = View.GONE
        }
        (findViewCached(R.id.rl_shopping_content) as ConstraintLayout).setOnClickListener{view ->
            handleGoodsClick(
                goods,
                this,
                view
            )
        }
    }

    override fun C() {
        super.C()
        // Schedules a retry five seconds after this state is entered, independent of any later
        // state change.
        Handler(Looper.getMainLooper()).postDelayed({
            retryAfterDismiss(this)
        }, 5000)
        showBottomBarAndTop()
        val cou = StringUtils2.formatPriceText(course?.liveprice)
        if ("Y" == course?.onlyForTopVip) {
            if ("Y" == course?.ifTopVip) {
                showTopVipHint()
            } else {
                (findViewCached(R.id.btv_onlytopvip) as BorderTextView?)?.visibility = View.GONE
                // The context must be a LiveCourseActivity, or this cast throws
                // ClassCastException.
                if ((context as LiveCourseActivity).canTry()) {
                    if ("Y" != course?.ifInvited) {
                        showLivingTryTip()
                    } else {
                        (findViewCached(R.id.btv_livingtry) as BorderTextView?)?.visibility =
                            View.GONE
                    }
                } else {
                    (findViewCached(R.id.btv_livingtry) as BorderTextView?)?.visibility = View.GONE
                }
            }
        } else {
            // A null formatted price throws here; only paid courses that are neither bought nor
            // covered by top VIP offer the trial tip.
            if (cou?.toFloat()!! > 0) {
                if ("Y" != course?.isbuy && "Y" != course?.ifTopVip) {
                    if ((context as LiveCourseActivity).canTry()) {
                        showLivingTryTip()
                    } else {
                        (findViewCached(R.id.btv_livingtry) as BorderTextView?)?.visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    override fun D() {
        super.D()
        // Removing before posting keeps exactly one tick loop running even when this callback
        // fires repeatedly.
        mainHandler?.removeCallbacks(liveTickTask)
        mainHandler?.post(liveTickTask)
        showCenterControls()
    }

    fun updateUserList(connected: Boolean , userId: String?) {
        if (connected) {
            if (AppCacheStore.getUserId() == userId) {
                // The paused flag follows the connect state only for the current user's id; events
                // for other ids are ignored.
                isPaused = true
                // Only an already non-empty list is updated, and the id is added at most once; an
                // empty list is never started from here.
                if (playUrls != null && playUrls?.size!! > 0 && !playUrls?.contains(userId)!!) {
                    playUrls?.add(userId!!)
                }
            }
        } else {
            if (AppCacheStore.getUserId() == userId) {
                isPaused = false
                if (playUrls != null && playUrls?.size!! > 0 && playUrls?.contains(userId)!!) {
                    playUrls?.remove(userId)
                }
            }
        }
    }

    override fun E() {
        super.E()
        showLoadingState()
    }

    fun setVideoSource(
        type: String?,
        cover: String?,
        audio: String?,
        sd: String?,
        hd: String?,
        position: Int
    ) {
        audioUrl = audio
        streamType = type
        coverUrl = cover
        sdUrl = sd
        hdUrl = hd
        // Stops the tick loop on every source change; it restarts only when the player reports the
        // state handled by D().
        mainHandler?.removeCallbacks(liveTickTask)

        // The cover argument, not the type, selects audio mode when it equals "2"; in that case
        // the audio URL is played and stream switching is hidden.
        if ("2" == cover) {
            mediaType = "audio"
            (findViewCached(R.id.ll_switch) as BorderLinearLayout).visibility = View.GONE
            (findViewCached(R.id.video_audio_bg_layout) as FrameLayout).visibility = View.VISIBLE
            val finalUrl = audio
            R(finalUrl, "", position)
        } else {
            mediaType = "video"
            // Type "1" plays only the HD URL; any other type starts on SD and shows the switch
            // labelled "标清".
            if ("1" == type) {
                // 不支持切换，隐藏切换按钮
                val finalUrl = hd
                R(finalUrl, "", position)
                (findViewCached(R.id.tv_switch_stream) as TextView).visibility = View.GONE
                findViewCached(R.id.switch_line)!!.visibility = View.GONE
                currentUrl = finalUrl
            } else {
                // 支持切换，默认标清
                val finalUrl = sd
                R(finalUrl, "", position)
                (findViewCached(R.id.tv_switch_stream) as TextView).visibility = View.VISIBLE
                (findViewCached(R.id.tv_switch_stream) as TextView).text = "标清"
                currentUrl = finalUrl
            }
        }
        updateAudioBackground()
    }

    override fun F() {
        super.F()
        showPlayingState()
    }

    fun showLoading() {
        if ((findViewCached(R.id.loading_layout) as LinearLayout).visibility !=
            View.VISIBLE) {
            (findViewCached(R.id.loading_layout) as LinearLayout).visibility = View.VISIBLE
        }
    }

    fun updateTopVipState(isWatchVip: String?, isVegasVip: String?) {
        this.course?.ifTopVip = isWatchVip
        this.course?.ifCanTestTopVip = isVegasVip
        (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout?)?.visibility = View.GONE
        //是否试听
        val isTry = (this.context as LiveCourseActivity).canTry()
        // Buyers and top VIPs always play; for VIP-only courses, an invitation or an available
        // trial also starts playback, otherwise the gate layout is shown.
        if ("Y" == course?.isbuy || "Y" == course?.ifTopVip) {
            //购买直接听课了
            startPlayback()
        } else if ("Y" == this.course?.onlyForTopVip) {
            if ("Y" != this.course?.ifInvited && !isTry) {
                (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout).setOnClickListener(
                    null
                )
                (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout).visibility =
                    View.VISIBLE
                // The activity, trial-price and hide rules below are identical in the non-VIP-only
                // branch, so both copies must be changed together.
                if ("Y" != this.course?.ifActivity) {
                    if ("Y" == this.course?.ifinviteactivity) {
                        (findViewCached(R.id.tv_activity) as TextView).visibility = View.VISIBLE
                        (findViewCached(R.id.tv_activity) as TextView).text =
                            this.course?.inviteactivitytext
                        (findViewCached(R.id.tv_not_check) as TextView).visibility =
                            View.GONE
                    } else if ("Y" != this.course?.ifTopVip) {
                        if ("Y" == this.course?.ifCanTestTopVip) {
                            val content =
                                "¥" + StringUtils2.formatDecimalFromString(course?.experienceTopVipPrice) + "全场课程免费学"
                            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                                View.VISIBLE
                            (findViewCached(R.id.tv_not_test) as BorderTextView).text = content
                        } else {
                            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                                View.GONE
                        }
                    } else {
                        (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                            View.GONE
                    }
                }
            } else {
                startPlayback()
            }
        } else {
            if (isTry){
                startPlayback()
            }else{
                (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout).setOnClickListener(
                    null
                )
                (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout).visibility =
                    View.VISIBLE
                if ("Y" != this.course?.ifActivity) {
                    if ("Y" == this.course?.ifinviteactivity) {
                        (findViewCached(R.id.tv_activity) as TextView).visibility = View.VISIBLE
                        (findViewCached(R.id.tv_activity) as TextView).text =
                            this.course?.inviteactivitytext
                        (findViewCached(R.id.tv_not_check) as TextView).visibility =
                            View.GONE
                    } else if ("Y" != this.course?.ifTopVip) {
                        if ("Y" == this.course?.ifCanTestTopVip) {
                            val content =
                                "¥" + StringUtils2.formatDecimalFromString(course?.experienceTopVipPrice) + "全场课程免费学"
                            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                                View.VISIBLE
                            (findViewCached(R.id.tv_not_test) as BorderTextView).text = content
                        } else {
                            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                                View.GONE
                        }
                    } else {
                        (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                            View.GONE
                    }
                }
            }
        }
    }


    /**
     * Cancels any previous timer first so at most one pending check exists.
     */
    fun startStatusTimer() {
        //停止定时器
        stopTimers()
        //启动定时器
        timer = Timer()
        refreshTask = RefreshTask()
        // Fires once after five seconds rather than repeating; call again to schedule another
        // check.
        timer?.schedule(refreshTask,5000)
    }

    override fun I() {
        super.I()
        stopTimers()
    }



    /**
     * Runs on the Timer's background thread, so scheduleStateCheck must not touch views directly.
     */
    inner class RefreshTask : TimerTask() {
        override fun run() {
            scheduleStateCheck()
        }
    }

    inner class HideShoppingTask : TimerTask() {
        override fun run() {
            // Hiding is posted to the main looper because TimerTask runs on a background thread
            // and views may only change on the main thread.
            Handler(Looper.getMainLooper()).post {
                hideShoppingLayout(this@MyCourseLivePlayer)
            }
        }
        fun hideShoppingLayout(container: MyCourseLivePlayer) {
            container.findViewCached(R.id.layout_shopping)!!.visibility = View.GONE
        }
    }


    fun startPlayback() {
        val intent = Bundle()
        // The play service channel is created and other players are told to pause, keyed by this
        // course room id, before local playback begins.
        PlayService.sendAction(context!!, "action_create_channel", intent)
        // 通知暂停当前播放器
        val event = RefreshEvent2(true, "pauseCurrentPlayer")
        val livingInfo = "livecourseid:"+course?.courseroomid
        event.setExtra(livingInfo)
        f41.f().q(event)

        updateLayoutVisibility(
            View.GONE, View.GONE, View.GONE, View.GONE,
            View.VISIBLE, View.GONE,View.GONE
        )
        if (!NetworkUtils.isWifiConnected(context)) {
            (findViewCached(R.id.tv_datatrafic_tip) as BorderTextView).visibility = View.VISIBLE
            // The mobile data tip is shown only off Wi-Fi and removed after three seconds; this
            // Handler() uses the calling thread's looper.
            Handler().postDelayed({ hideDataTrafficTip(this) }, 3000)
        }
        c0()
        // Special classes stop after the layout setup; the player is started only for other
        // courses.
        if ("Y" != course?.ifSpecialClass) {
            startPlayer()
        }
    }

    fun stopTimers() {
        //停止定时器
        timer?.cancel()
        // Both are cancelled because a cancelled Timer cannot schedule again; startStatusTimer
        // always creates fresh instances.
        refreshTask?.cancel()
    }
}
