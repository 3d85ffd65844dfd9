package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseBarrageAdapter
import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import java.util.TimerTask
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.PlayStatsReporter
import unnamed.StringUtils2

class MyCourseLivePlayer : JzvdCoursePlayer{
    private var barrageLayoutManager: LinearLayoutManager? = null
    private var mainHandler: Handler? = null
    private var context: Context? = null
    private var mediaType = "video"
    private var barrageAdapter: CourseBarrageAdapter? = null
    var course: Course01? = null
    private var isFullScreen = false
    var countdownHandler = Handler()
    private var barrageHandler = Handler()

    /**
     * Hides the barrage play label. Removing itself from barrageHandler also drops any other
     * copies still pending.
     */
    var hideBarrageTask: Runnable = object : Runnable {
        override fun run() {
            (findViewCached(R.id.tv_barrage_play) as BorderTextView).visibility = View.GONE
            barrageHandler.removeCallbacks(this)
        }
    }
    /**
     * Adds one second of listening time on each tick, but only while state is 5. It reposts itself
     * every 1000 ms, so it keeps running until it is removed from mainHandler, as restartPlayer
     * does.
     */
    private val liveTickTask: Runnable = object: Runnable {
        override fun run() {
            if (state==5){
                AppCacheStore.incrementListenDuration()
            }
            mainHandler?.postDelayed(this, 1000L)
        }
    }
    /**
     * 进度条触摸
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The bar IDs in the first branch stop the timers on touch down and restart the status
        // timer on release.
        when(v.id){
            2131363709, 2131363834, 2131363838 -> {//进度条
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {//进度条点击
                        stopTimers()
                    }
                    MotionEvent.ACTION_UP -> {//进度条抬起
                        startStatusTimer()
                    }
                }
            }

            2131365469 -> {//进度条
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {//进度条点击
                    }
                    MotionEvent.ACTION_UP -> {//进度条抬起
                        if (isSeekEnabled) {
                            val duration = getDuration()
                            // A duration of 0 is treated as 1 to avoid dividing by zero. Integer
                            // math, so position 30000 with duration 60000 gives 50.
                            val progress = currentPosition * 100 / (if (duration == 0L) 1L else duration)
                        }
                        setViewGone(v)
                    }
                }
            }
        }
        return super.onTouch(v, event)
    }
    override fun init(context: Context?) {
        super.init(context)
        mainHandler = Handler()
        isLiveCourse = true
        this.context = context
        (findViewCached(R.id.iv_courselive_back) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.tv_switch_stream) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_switch_audio) as TextView).setOnClickListener(this)
        (findViewCached(R.id.iv_courselive_share) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_courselive_collect) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.ll_ppt_check) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.change_btn) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_shopping_bag) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_barrage) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_live_ppt) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_live_zan) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_ppt_full) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_shouqi) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_shopping_close) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.rl_fullscreen) as RelativeLayout).setOnClickListener(this)
        (findViewCached(R.id.et_barrage) as TextView).setOnClickListener(this)
        (findViewCached(R.id.exit_btn) as BorderTextView).setOnClickListener(this)
        (findViewCached(R.id.live_end) as RelativeLayout).setOnClickListener(null)
        (findViewCached(R.id.retry_btn) as TextView).setOnClickListener(this)
        (findViewCached(R.id.ppt_pre) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.pre_ppt) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.ppt_next) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.next_ppt) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.tv_new_message) as BorderTextView).setOnClickListener(this)
        (findViewCached(R.id.retry_btn) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_topvip_open) as TextView).setOnClickListener(this)
        (findViewCached(R.id.rl_normalscreen) as RelativeLayout).setOnClickListener(this)
        (findViewCached(R.id.tv_topvip_open) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_not_test) as BorderTextView).setOnClickListener(this)
        (findViewCached(R.id.tv_not_check) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_activity) as TextView).setOnClickListener(this)
        //顶部留出状态栏的高度
        (findViewCached(R.id.layout_top) as LinearLayout)
            .setPadding(0, DensityUtil.getStatusBarHeight(hostContext), 0, 0)
        // Throws if init is called with a null context.
        barrageAdapter = CourseBarrageAdapter(context!!)
        barrageLayoutManager = LinearLayoutManager(this.context)
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).layoutManager = barrageLayoutManager
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).adapter = barrageAdapter
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).setPullRefreshEnabled(false)
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).setLoadingMoreEnabled(false)
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).setRefreshing(false)
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).refreshComplete()
        //检测新消息
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Ticks pause while the barrage list is being scrolled and restart once it is
                // idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    restartTicks()
                }else{
                    stopTicks()
                }



                var layoutManager = recyclerView.layoutManager

                if (layoutManager is LinearLayoutManager) {
                    //获取可视的最后一个view
                    var lastItemPosition = layoutManager.findLastVisibleItemPosition()

                    // Hides the new-message badge when the last visible position equals the
                    // adapter's itemCount.
                    if (barrageAdapter != null && lastItemPosition==barrageAdapter!!.itemCount){
                        (findViewCached(R.id.tv_new_message) as BorderTextView).visibility = View.GONE
                    }
                }

            }
        })


        //屏幕渐变蒙板
        //1.创建画笔
        var paint = Paint()
        //设置混合模式，返回两层绘制交集，保留下层内容
        var porterDuffXfermode =
            PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        paint.xfermode = porterDuffXfermode

        // 2。创建遮罩(也就是蒙板）
        // 遮罩渐变色
        // 渐变色(起始X坐标，起始Y坐标，结束X坐标，结束Y坐标，颜色集合，位置集合（可以为null），渐变模式)
        val linearGradient = LinearGradient(
            0F,
            0F,
            0F,
            100F,
            intArrayOf(Color.TRANSPARENT, Color.BLACK),
            null,
            Shader.TileMode.CLAMP
        )

        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                // Opens an offscreen layer over the whole list. Items draw into it between onDraw
                // and onDrawOver, and onDrawOver closes it with restoreToCount(pendingIndex), so
                // the two calls must stay paired.
                pendingIndex = c.saveLayer(0F,0F,parent.width.toFloat(),parent.height.toFloat(),paint ,
                    Canvas.ALL_SAVE_FLAG
                )
            }

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Puts a 4 dp gap above every barrage item.
                outRect.top = DensityUtil.dip2px(this@MyCourseLivePlayer.context,4F)
            }

            // Runs after the items are drawn. With DST_IN, the rect keeps the pixels already in
            // the layer and scales them by the gradient's alpha. So the top of the list fades from
            // invisible at y=0 to fully visible at y=100. Outside the rect the content is left as
            // it is.
            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDrawOver(c, parent, state)
                // 绘制蒙板
                paint.setXfermode(porterDuffXfermode)
                // The xfermode is set again here because the end of this method resets it to null
                // on the same shared paint.
                paint.setShader(linearGradient)
                //矩形(起始X坐标，起始Y坐标，结束X坐标，结束Y坐标，画笔)
                c.drawRect(0F, 0F, parent.right.toFloat(), 200F, paint)
                // 混合模式赋值为空
                paint.setXfermode(null)
                //显示在图层之上
                c.restoreToCount(pendingIndex);
            }
        })
    }


    fun showTopVipHint(){
        // State -1 returns without showing the hint.
        if (-1==state){
            return
        }
        var topTagTime = AppCacheStore.getTopTagTime(course?.courseroomid)
        // The hint shows only when no time is stored for this room. The time is saved first, so
        // later calls skip the hint, and it is hidden again after 5 seconds.
        if (0L == topTagTime) {
            AppCacheStore.saveTopTagTime(course?.courseroomid)
            (findViewCached(R.id.btv_onlytopvip) as BorderTextView?)?.visibility = View.VISIBLE
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    (findViewCached(R.id.btv_onlytopvip) as BorderTextView?)?.visibility = View.GONE
                    handler.removeCallbacks(this)
                }
            }, 5 * 1000L)
        }
    }
    /**
     * Any mediaType other than "video" pauses audio.
     */
    fun pausePlayback() {
        if (livePlayer!=null){
            if ("video" == mediaType) {
                livePlayer?.pauseVideo()
            } else {
                livePlayer?.pauseAudio()
            }
        }

    }

    fun sendBarrage(text: String?) {
        // Null or empty text does nothing. Otherwise the adapter item whose msgid equals the text
        // is removed.
        if (!StringUtils2.isEmptyOrNull(text)){
            barrageAdapter?.removeByMsgid(text)
        }
    }



    inner class HideShoppingTask : TimerTask() {
        override fun run() {
            // TimerTask runs on the timer's thread, so the view change is posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post { findViewCached(R.id.layout_shopping).visibility = View.GONE }
        }
    }

    override fun startPlayback2() {
        startPosition=0L
        // With screen 1, only onPlayerStart runs. The super start, stopTimers and the stats report
        // are all skipped.
        if (screen==1){
            onPlayerStart()
        }else{
            super.startPlayback2()
            stopTimers()
            // The stats report is skipped when the course is a special class ("Y").
            if ("Y" != course?.getIfSpecialClass()) {
                PlayStatsReporter.report(context, "1")
            }
        }
    }

    fun restartPlayer(isOrder: Boolean) {
        isStopped = true
        isFullScreen = false
        if ("Y" != course?.getIfSpecialClass()) {
            PlayStatsReporter.report(context, "1")
        }
        // Pending ticks, the countdown and the barrage-hide task are cleared before onPlayerStop
        // and the release. This keeps them from firing against a released player.
        mainHandler?.removeCallbacks(liveTickTask)
        countdownHandler.removeCallbacks(countdownTask)
        barrageHandler.removeCallbacks(hideBarrageTask)
        onPlayerStop()
        // Unless the course is bought, top VIP or invited, everything is released and the method
        // returns without handing playback to background audio.
        if ("Y" != course?.getIsbuy() && "Y" != course?.getIfTopVip() && "Y" != course?.getIfInvited()) {
            JzvdCoursePlayer.releaseAll()
            return
        }
        // Hands off to PlayService only when isOrder is true and state is 5. Otherwise the player
        // is just released.
        if (isOrder && state==5) {
            //转到后台音频服务继续播放
            shareCourse()
            // When audiourl is empty, the HD play URL is used, or the SD one if HD is also empty.
            // When audiourl is set, playurlaudio is used.
            val url: String? =
                if (StringUtils2.isEmptyOrNull(course?.audiourl)) if (StringUtils2.isEmptyOrNull(course?.getPlayurlhd())) course?.playurlsd else course?.getPlayurlhd()
                else course?.playurlaudio
            val bundle: Bundle = Bundle()
            bundle.putString("liveuid", "livecourseid:" + course?.courseroomid)
            bundle.putString("trainid", "")
            bundle.putString("memberid", "")
            bundle.putString("url", url)
            bundle.putString("coursename", course?.title)
            bundle.putInt("position", 0)
            PlayService.sendAction(context!!, "action_start", bundle)
        }
        JzvdCoursePlayer.releaseAll()
    }

    fun setBarrage(chatInfo: ChatInfo?) {
        // Messages that carry goods go to the shopping layout instead of the barrage list. Null or
        // empty goods lists are added as chat items.
        if (chatInfo?.getGoodslist() == null || chatInfo?.getGoodslist()?.size==0) {
            barrageAdapter?.addItem(chatInfo)
            val lastVisibleItemPosition = barrageLayoutManager?.findLastVisibleItemPosition()
            // After adding, the list auto-scrolls only if the last visible position is now the
            // final item. Otherwise the new-message badge is shown so the reader's place is kept.
            if (lastVisibleItemPosition!=-1 && lastVisibleItemPosition==barrageAdapter!!.itemCount-1){
                (findViewCached(R.id.recyclerView_barrage) as XRecyclerView?)?.scrollToPosition(barrageAdapter?.itemCount!!)
            }else{
                (findViewCached(R.id.tv_new_message) as BorderTextView).visibility = View.VISIBLE
            }
        } else {
            showShoppingLayout(chatInfo?.getMsg(), chatInfo?.getGoodslist())
        }
    }




    fun setCollect(iscollect: String?) {
        if ("Y" == iscollect) {
            (findViewCached(R.id.iv_courselive_collect) as ImageView).setImageResource(R.mipmap.iv_collection_done)
        } else {
            (findViewCached(R.id.iv_courselive_collect) as ImageView).setImageResource(R.mipmap.iv_collection)
        }
    }
}
