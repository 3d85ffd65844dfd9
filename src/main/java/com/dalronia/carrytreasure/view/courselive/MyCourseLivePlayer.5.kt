package com.dalronia.carrytreasure.view.courselive

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.bean.version5.courselive.ChatModel
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import com.tencent.live2.V2TXLiveDef
import java.util.TimerTask
import org.json.JSONObject
import unnamed.ChatListUtils
import unnamed.DensityUtil
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ScreenUtils
import unnamed.ServerApi
import unnamed.StringUtils2
import unnamed.AppCacheStore

class MyCourseLivePlayer : JzvdCoursePlayer {
    var playerContext: Context? = null

    var dialog: Dialog? = null
    var coverImage: ImageView? = null
    var titleText: TextView? = null
    var seekProgress: ProgressBar? = null

    var payDialog: Dialog? = null
    var priceText: TextView? = null
    var buyText: TextView? = null
    var closeImage: ImageView? = null
    var loadingProgress: ProgressBar? = null

    var brightnessDialog: Dialog? = null


    //直播课程数据
    var course: Course01? = null

    var pptIndex2 = 0

    var inShowPpt = false

    var elapsedTime: Long = 0


    inner class RefreshTask : TimerTask() {
        override fun run() {
            scheduleStateCheck()
        }

    }

    /**
     * Refreshes the control layout for the current play state, but only while the bottom container
     * is visible, so a hidden control bar is not brought back by a gesture.
     */
    fun updateControlsVisibility() {
        when (playState) {
            1 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showCenterControls()
                }
            }

            5 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showBottomBar()
                }
            }

            6 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    hideBottomControls()
                }
            }

            7 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showEndState()
                }
            }
        }
    }

    override fun onBrightnessDismiss() {
        super.onBrightnessDismiss()
        brightnessDialog?.dismiss()
    }

    /**
     * The seek overlay is held in payDialog, so that is the one dismissed here.
     */
    override fun onSeekDismiss() {
        super.onSeekDismiss()
        payDialog?.dismiss()
    }

    /**
     * The volume overlay is held in dialog.
     */
    override fun onVolumeDismiss() {
        super.onVolumeDismiss()
        dialog?.dismiss()
    }

    override fun setFillMode() {
        super.setFillMode()
        livePlayer?.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill)
    }
    override fun setFitMode() {
        super.setFitMode()
        livePlayer?.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit)
    }

    fun handleBack() {
        // Back does nothing in state 7; fullscreen mode (1) goes through handleBackPressed, other
        // modes fall back to fill mode.
        if (playState != 7) {
            if (screenMode == 1) {
                handleBackPressed()
            } else {
                setFillMode()
            }
        }
    }

    fun refreshLayoutForMode() {
        // Mode 0 hides the fullscreen bottom bar and reads the normal bar's visibility; mode 1
        // does the reverse using ll_right, so each mode only shows its own controls.
        when (screenMode) {
            0 -> {
                findViewCached(R.id.layout_bottom_fullscreen).visibility = GONE
                val bottomVisible = findViewCached(R.id.layout_bottom).visibility == VISIBLE
                when (playState) {
                    1 -> showCenterControls()
                    5 -> if (bottomVisible) showBottomBar() else showBottomBarAndTop()
                    6 -> if (bottomVisible) hideBottomControls() else showTopControls()
                }
            }
            1 -> {
                findViewCached(R.id.layout_bottom).visibility = GONE
                val showBottom = findViewCached(R.id.ll_right).visibility == VISIBLE
                when (playState) {
                    1 -> showCenterControls()
                    5 -> if (showBottom) showBottomBar() else showBottomBarAndTop()
                    6 -> if (showBottom) hideBottomControls() else showTopControls()
                }
            }
        }
    }

    fun showBottomBar() {
        if (screenMode == 0 || screenMode == 1) {
            updateLayoutVisibility(
                GONE,
                GONE,
                GONE,
                GONE,
                GONE,
                VISIBLE,
                GONE
            )
        }
    }

    fun showBottomBarAndTop() {
        if (screenMode == 0 || screenMode == 1) {
            updateLayoutVisibility(VISIBLE, VISIBLE, VISIBLE, GONE, GONE, GONE, GONE)
            showRetryMessage()
        }
    }

    fun showTopControls() {
        if (screenMode == 0 || screenMode == 1) {
            updateLayoutVisibility(VISIBLE, VISIBLE, VISIBLE, GONE, GONE, GONE, GONE)
            showRetryMessage()
        }
    }

    fun showFullControls() {
        if (screenMode == 0 || screenMode == 1) {
            updateLayoutVisibility(VISIBLE, GONE, VISIBLE, GONE, VISIBLE, GONE, GONE)
            showRetryMessage()
        }
    }

    fun hideBottomControls() {
        if (screenMode == 0 || screenMode == 1) {
            updateLayoutVisibility(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE)
        }
    }

    fun showCenterControls() {
        if (screenMode == 0 || screenMode == 1) {
            updateLayoutVisibility(GONE, GONE, GONE, VISIBLE, VISIBLE, GONE, GONE)
            showRetryMessage()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onVolumeTouch(steps: Float, stepCount: Int) {
        super.onVolumeTouch(steps, stepCount)
        if (dialog == null) {
            val localView =
                LayoutInflater.from(playerContext).inflate(R.layout.jz_dialog_volume, null)
            coverImage = localView.findViewById(R.id.volume_image_tip)
            titleText = localView.findViewById(R.id.tv_volume)
            seekProgress = localView.findViewById(R.id.volume_progressbar)
            dialog = createOverlayDialog(localView)
        }
        // The dialog was created just above when null, so the forced unwrap only reads isShowing;
        // showing again is skipped so repeated touch events reuse one window.
        if (!dialog?.isShowing!!) {
            dialog?.show()
        }

        coverImage?.setBackgroundResource(if (stepCount <= 0) R.drawable.jz_close_volume else R.drawable.jz_add_volume)
        var volume = stepCount

        // The volume text and bar expect 0..100, so a stepCount of 130 shows "100%" and -5 shows
        // "0%"; the icon above is chosen from the unclamped value.
        if (volume > 100) {
            volume = 100
        } else if (volume < 0) {
            volume = 0
        }
        titleText?.text = "$volume%"
        seekProgress?.progress = volume
        updateControlsVisibility()
    }

    override fun onSeekTouch(steps: Float, seekTime: String, progress: Long, totalTime: String, videoLength: Long) {
        super.onSeekTouch(steps, seekTime, progress, totalTime, videoLength)
        if (payDialog == null) {
            val localView =
                LayoutInflater.from(playerContext).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
            loadingProgress = localView
                .findViewById(R.id.duration_progressbar)
            priceText = localView.findViewById(R.id.tv_current)
            buyText = localView.findViewById(R.id.tv_duration)
            closeImage = localView
                .findViewById(R.id.duration_image_tip)
            payDialog = createOverlayDialog(localView)
        }
        if (!payDialog?.isShowing!!) {
            payDialog?.show()
        }
        priceText?.text = seekTime
        buyText?.text = " / $totalTime"
        // Percent of the seek position against the whole length, e.g. progress 30000 of
        // videoLength 120000 gives 25; a zero or negative length shows 0 instead of dividing by
        // zero.
        loadingProgress?.progress = if (videoLength <= 0) 0 else (progress * 100 / videoLength).toInt()
        if (steps > 0) {
            closeImage?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            closeImage?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        updateControlsVisibility()
    }

    fun scheduleStateCheck() {
        // States 0, 7 and 8 are skipped; for the rest the top view is dismissed through post so
        // the view work runs on the UI thread, not the timer thread.
        if (playState != 0 && playState != 8 && playState != 7) {
            post {
                dismissTopView(this@MyCourseLivePlayer)
            }
        }

    }

    fun preparePlayback() {
        // 普通屏恢复系统栏，全屏隐藏系统栏
        if (screenMode == 0) {
            if (JzvdCoursePlayer.toolBarExist) {
                ScreenUtils.showStatusBar(playerContext)
                ScreenUtils.showSystemUI(playerContext)
            }
        } else {
            ScreenUtils.hideStatusBar(playerContext)
            ScreenUtils.hideSystemUI(playerContext)
        }
        // The playing key is stored only when the course is bought, top-VIP or invited, each
        // flagged by the string "Y".
        if ("Y" == course?.isbuy || "Y" == course?.ifTopVip || "Y" == course?.ifInvited) {
            AppCacheStore.setPlayingKey("livecourseid:" + course?.courseroomid)
        }
        // Playback starts only when the current player is not already a MyCourseLivePlayer.
        if (currentPlayer !is MyCourseLivePlayer) {
            startPlayback()
        }
    }

    fun loadBarrageMessages() {
        val mBuilder2  = JSONObject()
        mBuilder2.put("userid",AppCacheStore.getUserId())
        mBuilder2.put("courseroomid",course?.courseroomid)
        mBuilder2.put("type","all")
        mBuilder2.put("number","1000")
        mBuilder2.put("inittype","02")

        ServerApi.request("videolive-02",playerContext,
            mBuilder2.toString(),object : ResponseCallback{
                override fun onSuccess(result: String?) {
                    if(!StringUtils2.isEmpty(result)){
                        val mChatModel = JsonParser.fromJson<ChatModel?>(result, ChatModel::class.java)
                        if("0" == mChatModel?.status){
                            val listTemp = mChatModel?.msglist
                            //通告
                            val ts = ChatInfo()
                            ts.msgtype="tips"
                            ts.username=course?.adminusername
                            ts.msg=course?.intips
                            ts.createtime=System.currentTimeMillis().toString()
                            // The notice item goes in at index 0 so it heads the list before
                            // filtering and reordering; when msglist is null nothing is added and
                            // an empty list is shown.
                            listTemp?.add(0,ts)
                            val mList = ArrayList<ChatInfo>()
                            if(!listTemp.isNullOrEmpty()){
                                for (n in 0 until listTemp.size){
                                    // Image messages are left out of the barrage list; every other
                                    // message type, including the notice, is kept.
                                    if("img" != listTemp[n].msgtype){
                                        mList.add(listTemp[n])
                                    }
                                }
                                ChatListUtils.reorder(mList)
                            }
                            // Runs only when the response status is "0"; an empty result or a
                            // failure leaves the current barrage list as it is.
                            getBarrageAdapter(this@MyCourseLivePlayer)?.setDataAndScroll(mList,findViewCached(R.id.recyclerView_barrage) as XRecyclerView)
                        }
                    }
                }

                override fun onFailure(msg: String?) {
                }

            })
    }

    fun handleBackPressed(): Boolean {
        val player = currentPlayer
        // With entries in playerList, back restores fit mode; with none and a non-normal screen
        // mode, fullscreen is closed. Returns whether back was consumed.
        if (playerList.size != 0 && player != null) {   //退出全屏
            player.setFitMode()
            return true
        } else if (playerList.size == 0 && player != null && player.screenMode != 0) {
            // 关闭全屏
            player.exitFullscreen()
            return true
        }
        return false
    }

    fun layoutPptPages(imageUrls: List<String>?,width: Int, height: Int) {
        val mParams = findViewCached(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
        mParams.width = width
        mParams.height = height
        val mParams2 = findViewCached(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
        mParams2.width = width
        // The outer PPT box is 5dp taller than the content box.
        mParams2.height = height + DensityUtil.dpToPx(playerContext, 5f)
        imageUrls?.let {
            // A null or empty list only resizes the boxes; no adapter or page callbacks are set.
            if(it.isNotEmpty()){
                val mImages = ArrayList<QualifyPlayPptModel>()
                for (i in it.indices){
                    val m = QualifyPlayPptModel()
                    m.imgUrl = it[i]
                    mImages.add(m)
                }
                // In fullscreen with lockState 0, tapping a page while the fullscreen PPT layer is
                // visible hands the tapped view to forwardSetViewGone.
                val pagerAdapter = ImagePagerAdapter(width,height,object : ItemClickListener{
                    override fun onItemClick(position: Int, o: Any, itemView: View) {
                        if (screenMode == 1 && lockState == 0) {
                            if(findViewCached(R.id.rl_ppt_fullscreen).visibility == View.VISIBLE){
                                forwardSetViewGone(this@MyCourseLivePlayer,itemView)
                            }
                        }
                    }

                },null)
                (findViewCached(R.id.ppt_viewPager) as ViewPager2).adapter = pagerAdapter
                // Data is set before setCurrentItem so pptIndex2 points into a filled adapter;
                // both pagers share this one adapter.
                pagerAdapter.setData2(mImages)
                (findViewCached(R.id.ppt_viewPager) as ViewPager2).setCurrentItem(pptIndex2, false)
                (findViewCached(R.id.ppt_viewPager) as ViewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // The current-slide marker shows only when the selected page equals
                        // getRetryCount for this player; the counter reads one-based, e.g.
                        // position 2 of 10 shows "3/10".
                        if(position == getRetryCount(this@MyCourseLivePlayer)){
                            setTrafficTipShown(this@MyCourseLivePlayer, false)
                            findViewCached(R.id.iv_ppt_current).visibility = View.VISIBLE
                        }else{
                            setTrafficTipShown(this@MyCourseLivePlayer, true)
                            findViewCached(R.id.iv_ppt_current).visibility = View.GONE
                        }
                        setPlaybackMode(this@MyCourseLivePlayer,position)
                        (findViewCached(R.id.ppt_index) as BorderTextView).text = "${position + 1}/${it.size}"
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
                (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).adapter = pagerAdapter
                (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).setCurrentItem(pptIndex2, false)
                (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        setPlaybackMode(this@MyCourseLivePlayer,position)
                        if(position == getRetryCount(this@MyCourseLivePlayer)){
                            setTrafficTipShown(this@MyCourseLivePlayer, false)
                            (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text = "${position + 1}/${it.size} 当前演示"
                        }else{
                            setTrafficTipShown(this@MyCourseLivePlayer, true)
                            (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text = "${position + 1}/${it.size}"
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
                //是否跳转到开讲
                if(inShowPpt){
                    showPptPage(course?.inshowppt)
                }
            }
        }

    }

    inner class HideShoppingTask : TimerTask() {
        override fun run() {
            // TimerTask runs off the main thread, so hiding the layout is posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post { hideShoppingLayout(this@MyCourseLivePlayer) }
        }

        private fun hideShoppingLayout(myCourseLivePlayer: MyCourseLivePlayer) {
            myCourseLivePlayer.findViewCached(R.id.layout_shopping).visibility = View.GONE
        }
    }

    fun shareCourse() {
        val mList = java.util.ArrayList<ZhiboMessageBean>()
        val mBean = ZhiboMessageBean()
        // A null or empty audio URL is stored as "", so the msguid still gets built.
        val url: String? = if (StringUtils2.isEmpty(course?.playurlaudio)) "" else course?.playurlaudio
        mBean.msg = url
        mBean.audiotime = "0"
        mBean.msguid = "livecourseid-" + course?.courseroomid + url
        mBean.msgtype = "audio"
        mList.add(mBean)
        AppCacheStore.saveMessageList(
            "livecourseid:" + course?.courseroomid, JsonParser.toJson(
                mList
            )
        )
        // Saves a play record keyed by course room id with elapsedTime formatted as the shown
        // time.
        AppCacheStore.savePlayRecord(
            "livecourseid:" + course?.courseroomid, course?.shareimg,
            course?.title,course?.adminusername,StringUtils2.formatTime(elapsedTime.toString()),0
        )
    }

    /**
     * The overlay never takes focus or touches, so swipe gestures keep reaching the player under
     * it; it is sized to its content and centred.
     */
    fun createOverlayDialog(view: View): Dialog {
        // playerContext must be set before any overlay is built, or the forced unwrap throws.
        return Dialog(playerContext!!, R.style.jz_style_dialog_progress).apply {
            setContentView(view)
            window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val params = attributes
                params.gravity = android.view.Gravity.CENTER
                attributes = params
            }
        }
    }
}
