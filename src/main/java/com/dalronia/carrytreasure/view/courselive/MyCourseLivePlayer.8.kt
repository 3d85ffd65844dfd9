package com.dalronia.carrytreasure.view.courselive

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.bean.version5.courselive.LiveNew152Info
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.christmasview.HeartLayout
import com.dalronia.carrytreasure.view.marqueeview.MarqueeView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.impl.V2TXLivePlayerImpl
import de.hdodenhof.circleimageview.CircleImageView
import java.util.TimerTask
import org.json.JSONObject
import unnamed.f41
import unnamed.IMMessageEvent
import unnamed.ImFacade
import unnamed.JsonParser
import unnamed.LiveGestureHelper
import unnamed.ServerApi
import unnamed.StringUtils2
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.AppCacheStore
import unnamed.ResponseCallback
import unnamed.ToastUtils

class MyCourseLivePlayer : JzvdCoursePlayer {
    private var context: Context? = null
    //课程信息
    private var course: Course01? = null
    //是否在展示ppt
    private var inShowPpt = false
    //主讲人昵称和头像
    private var adminName:String? = ""
    private var adminHeadUrl:String? = ""
    //ppt信息
    private var barrageMessages: List<String>? = ArrayList()
    //相关课程
    private var goodsList: List<StudyBuyInfo>? = ArrayList()
    //全屏布局的触摸处理
    private var liveInfoHelper: LiveGestureHelper? = null
    //课程实际开始时间
    var countdownTarget :Long ?= 0
    //倒计时的handler
    private var countdownHandler = Handler()

    //禁言名单
    private var playUrls: List<String>? = ArrayList()
    //进场提示的handler
    private var barrageHandler = Handler()
    //隐藏进场提示
    private var hideBarrageTask = object : Runnable {
        override fun run() {
            findViewCached<BorderTextView>(R.id.tv_barrage_play).visibility = View.GONE
            getBarrageHandler(this@MyCourseLivePlayer).removeCallbacks(this)
        }
    }

    //在主线程隐藏购物布局
    inner class HideShoppingTask : TimerTask() {
        override fun run() {
            Handler(Looper.getMainLooper()).post {
                findViewCached<View>(R.id.layout_shopping).visibility = View.GONE
            }
        }
    }

    //定时执行 scheduleStateCheck
    inner class StateCheckTask : TimerTask() {
        override fun run() {
            scheduleStateCheck()
        }
    }

    /**
     * fun 设置开始播放的课程信息
     */
    fun setData(course: Course01?) {
        this.course = course
        this.adminName = course?.adminusername
        this.adminHeadUrl = course?.adminheadurl
        findViewCached<TextView>(R.id.tv_username).text = course?.adminusername
       this.playUrls = course?.shutuplist
        if("2" == course?.livetype){
            findViewCached<TextView>(R.id.livename).visibility = View.VISIBLE
            findViewCached<TextView>(R.id.livename).text = course?.adminusername + "的语音直播"
        }else{
            findViewCached<TextView>(R.id.livename).visibility = View.GONE
            if (!StringUtils2.isEmptyOrNull(course?.playurlaudio)){
                findViewCached<TextView>(R.id.tv_switch_audio).visibility = View.VISIBLE
            }else{
                findViewCached<View>(R.id.switch_line).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_switch_audio).visibility = View.GONE
            }
        }
        //设置头像
        ImageLoader.loadImage(
            adminHeadUrl,
            R.drawable.user_card_head,
            findViewCached<CircleImageView>(R.id.ci_head)
        )
        ImageLoader.loadImage(
            adminHeadUrl,
            R.drawable.user_card_head,
            findViewCached<CircleImageView>(R.id.headimage)
        )
        //设置是否展示收藏
        setCollect(course?.iscollection)
        //课程倒计时时间
        if (StringUtils2.isEmptyOrNull(course?.realstarttime)) {
            countdownTarget =System.currentTimeMillis()
        } else {
            countdownTarget = course?.realstarttime?.toLong()
        }
        countdownHandler.post(countdownTask)
        //ppt的
        barrageMessages = course?.piclist
        val inshowpptempty =
            StringUtils2.isEmptyOrNull(course?.inshowppt)
        if (!inshowpptempty) {
            inShowPpt = true
        }
        if (barrageMessages != null && barrageMessages?.size != 0) {//有ppt
            findViewCached<TextView>(R.id.tv_noppt_tip).text = "讲师当前暂未演示PPT"
            findViewCached<TextView>(R.id.tv_noppt_tip_fullscreen).text ="讲师当前暂未演示PPT"
            findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ll_ppt_check).visibility = View.GONE
            //有推荐PPT 展示PPT的所在layout
            if (inShowPpt) {
                findViewCached<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.GONE
                findViewCached<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.GONE
                findViewCached<RelativeLayout>(R.id.rl_ppt_content).visibility = View.VISIBLE
                findViewCached<FrameLayout>(R.id.rl_ppt_content_fullscreen).visibility = View.VISIBLE
                findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.VISIBLE
                findViewCached<LinearLayout>(R.id.ll_ppt_check).visibility = View.VISIBLE
            } else {//没有推荐PPT  不显示PPT所在layout
                findViewCached<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.VISIBLE
                findViewCached<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.VISIBLE
                findViewCached<RelativeLayout>(R.id.rl_ppt_content).visibility = View.GONE
                findViewCached<FrameLayout>(R.id.rl_ppt_content_fullscreen).visibility = View.GONE
            }
            //设置ppt的index
            findViewCached<BorderTextView>(R.id.ppt_index).text = "1/" + barrageMessages?.size
            findViewCached<BorderTextView>(R.id.pptnum_fullscreen).text = "1/" + barrageMessages?.size
            //设置显示ppt的宽度和高度
            val width = DensityUtil.getScreenWidth(context)
            val height = DensityUtil.dp2px(context, 200f)
            layoutPptPages(barrageMessages, width, height)
        } else {//无ppt
            findViewCached<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.VISIBLE
            findViewCached<RelativeLayout>(R.id.rl_ppt_content).visibility = View.GONE
            findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.GONE
            findViewCached<FrameLayout>(R.id.rl_ppt_content_fullscreen).visibility = View.GONE
            findViewCached<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.VISIBLE
            findViewCached<TextView>(R.id.tv_noppt_tip).text = "讲师当前暂未上传PPT"
            findViewCached<TextView>(R.id.tv_noppt_tip_fullscreen).text ="讲师当前暂未上传PPT"
            findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ll_ppt_check).visibility = View.GONE
        }
        //竖屏时隐藏PPT按钮，刘海屏时调整跑马灯的左边距
        if ("2" == course?.screentype) {
            findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.GONE
            if (context is Activity){
                if (ImmersionBar.hasNotchScreen(context as Activity)){
                    val rlp = findViewCached<ConstraintLayout>(R.id.marquee_live_layout).layoutParams as LinearLayout.LayoutParams
                    rlp.leftMargin = DensityUtil.dp2px(context,10f)
                }
            }

        }
        //如果文字滚动不为空，显示滚动文字
        if (!StringUtils2.isEmptyOrNull(course?.textscroll)) {
            findViewCached<ConstraintLayout>(R.id.marquee_live_layout).visibility = View.VISIBLE
            findViewCached<MarqueeView>(R.id.marquee_view_live).setTextColor(Color.parseColor("#ffcd4c"))
            findViewCached<MarqueeView>(R.id.marquee_view_live).setTextSize(DensityUtil.sp2px(context, 15f))
            findViewCached<MarqueeView>(R.id.marquee_view_live).setText(course?.textscroll)
        } else {
            findViewCached<ConstraintLayout>(R.id.marquee_live_layout).visibility = View.GONE
        }
        //10dp 换算成像素
        val scaledTouchSlop = (10 * resources.displayMetrics.density + 0.5f).toInt()
        //初始化处理滑动等配置
        liveInfoHelper = LiveGestureHelper(
            context,
            findViewCached<FrameLayout>(R.id.parent_layout),
            findViewCached<RelativeLayout>(R.id.rl_fullscreen),
            scaledTouchSlop
        )
        //全屏布局的触摸交给该监听处理
        findViewCached<RelativeLayout>(R.id.rl_fullscreen).setOnTouchListener(liveInfoHelper)
        //记录课程
        val isBuy = "Y" == course?.isbuy || "Y" == course?.ifTopVip||"Y" == course?.ifInvited
        if (isBuy){
            AppCacheStore.saveUserLiveData("livecourseid:" + course?.courseroomid)
        }
        AppCacheStore.saveLiveData("livecourseid:" + course?.courseroomid, "live")
    }

    /**
     * 设置相关课程
     */
    fun setGoods(goods: List<StudyBuyInfo>?) {
        this.goodsList = goods
        if (goodsList == null || goodsList?.size == 0) {
        } else {
            findViewCached<ImageView>(R.id.tv_shopping_bag).visibility = View.VISIBLE
        }
    }

    /**
     * 设置学员进入直播的展示
     */
    fun setIntoLive(content: String?) {
        barrageHandler.removeCallbacks(hideBarrageTask)
        if (screen ==0){
            findViewCached<BorderTextView>(R.id.tv_barrage_play).visibility = View.GONE
            return
        }
        //显示进场信息，3 秒后隐藏
        findViewCached<BorderTextView>(R.id.tv_barrage_play).visibility = View.VISIBLE
        findViewCached<BorderTextView>(R.id.tv_barrage_play).text = content
        barrageHandler.postDelayed(hideBarrageTask, 3000)
    }

    /**
     * 设置人气值
     */
    fun setRenqi(renqi: String?) {
        findViewCached<TextView>(R.id.tv_renqi_top).text="人气 $renqi"
        findViewCached<TextView>(R.id.end_renqi).text="$renqi" + "人气"
        findViewCached<BorderTextView>(R.id.tv_renqi).text = "人气 $renqi"
    }

    /**
     * 设置点赞数量
     */
    fun setZan(zan: String?) {
        findViewCached<BorderTextView>(R.id.tv_zan_num).text = zan
        if (screen==1){
            findViewCached<HeartLayout>(R.id.christmasView).addHeart()
        }
    }

    /**
     * fun开始播放直播
     */
    fun startPlayer() {
        stopLivePlay()
        //拉流
        if (livePlayer != null) {
            livePlayer = null
        }
        livePlayer = V2TXLivePlayerImpl(context?.applicationContext)
        livePlayer?.setCacheParams(1f, 5f)
        livePlayer?.setRenderView(renderView)
        livePlayer?.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit)
        onPlayerCreated()
        livePlayer?.startLivePlay(dataSource?.getCurrentUrl()?.toString())
    }

    /**
     * 发送点赞
     */
    fun sendPraise(zan: String?) {
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        json.put("courseroomid", course?.courseroomid)
        json.put("zannum", zan)
        ServerApi.postSignedRecord(
            "videolive-03",
            context,
            json.toString(),
            object : ResponseCallback {
                override fun onSuccess(json: String?) {
                }

                override fun onFailure(errMsg: String?) {
                }
            }
        )
    }

    /**
     * 发送弹幕
     */
    fun sendChatMessage(msgtype: String, content: String?) {
        val jsonString = ImFacade.core.buildCourseMessage(
            context,
            course?.courseroomid,
            course?.userrole,
            msgtype,
            content,
            "",
            "",
            "",
            "",
            "",
            "",
            null,
            "",
            "",
            "",
            "",
            ""
        )
        var istjke = false
        if (((course?.userrole == "1") || (course?.userrole == "2")) && (content?.startsWith("tjke")!!)
        ) {
            istjke = true
        }
        if (msgtype == "txt" && (!istjke)) {//文字聊天
            if ("Y" == course?.ifSpecialClass){//特色课直接发送IM消息
                sendImMessage(jsonString)
            }else{
                ServerApi.postSignedRecord(
                    "videolive-01",
                    context,
                    jsonString,
                    object : ResponseCallback {
                        override fun onSuccess(json: String?) {
                            if (StringUtils2.isEmptyOrNull(json)) {
                            } else {
                                val access =
                                    JsonParser.fromJson<LiveNew152Info>( json,LiveNew152Info::class.java)
                                val jsonStrings = ImFacade.core.buildCourseMessage(
                                    context,
                                    course?.courseroomid,
                                    course?.userrole,
                                    msgtype,
                                    content,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    null,
                                    "",
                                    "",
                                    "",
                                    access?.msgid,
                                    ""
                                )
                                sendImMessage(jsonStrings)
                            }
                        }
                        override fun onFailure(errMsg: String?) {
                            val jsonStrings = ImFacade.core.buildCourseMessage(
                                context,
                                course?.courseroomid,
                                course?.userrole,
                                msgtype,
                                content,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                null,
                                "",
                                "",
                                "",
                                "",
                                ""
                            )
                            sendImMessage(jsonStrings)
                        }
                    })
            }
        } else {//自定义聊天
            ServerApi.postSignedData(
                "liveVideo-02",
                context,
                jsonString,
                object : ResponseCallback {
                    override fun onSuccess(json: String?) {
                        if (StringUtils2.isEmptyOrNull(json)) {
                        } else {
                            val info =
                                JsonParser.fromJson<LiveNew152Info>(json,LiveNew152Info::class.java)
                            if (info != null && "0" == info.status) {
                                forwardCourseList(
                                    this@MyCourseLivePlayer,
                                    content,
                                    info.goodslist
                                )
                                val jsonStrings =
                                    ImFacade.core.buildCourseMessage(
                                        context,
                                        course?.courseroomid,
                                        course?.userrole,
                                        msgtype,
                                        content,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        info.goodslist,
                                        "",
                                        "",
                                        "",
                                        info.msgid,
                                        ""
                                    )
                                sendImMessage(jsonStrings)
                            } else {
                                ToastUtils.show(info?.msg!!)
                            }
                        }

                    }

                    override fun onFailure(errMsg: String?) {
                    }

                })
        }
    }

    /**
     * 发送IM消息
     */
    fun sendImMessage(jsonStrings: String?) {
        ImFacade.core.sendGroupText(
            context,
            AppCacheStore.getUserId()!!,
            course?.courseroomid,
            jsonStrings,
            object : V2TIMValueCallback<V2TIMMessage?> {
                override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                    forwardRefreshH1(this@MyCourseLivePlayer)
                    val messageChat = JsonParser.fromJson<ChatInfo>(jsonStrings, ChatInfo::class.java)
                    if ("txt" == messageChat?.msgtype) {
                        //判断消息是否以 tjke 开头
                        var istjke = false
                        if (((course?.userrole == "1") || (course?.userrole == "2")) && (messageChat?.msg?.startsWith("tjke")!!)
                        ) {
                            istjke = true
                        }
                        if ( !istjke) {
                            val adapter = getBarrageAdapter(this@MyCourseLivePlayer)
                            if (adapter != null) {
                                adapter.addItemAndScroll(
                                    messageChat,
                                    findViewCached<XRecyclerView>(R.id.recyclerView_barrage)
                                )
                            }
                            findViewCached<BorderTextView>(R.id.tv_new_message).visibility = View.GONE
                            //发送自己，留言成功的获取的聊天内容
                            val msgEvent = IMMessageEvent()
                            msgEvent.setMessage(v2TIMMessage)
                            //事件类型
                            msgEvent.setType("userSelfFromInner")
                            f41.f().q(msgEvent)
                        }

                    }
                }

                override fun onError(code: Int, desc: String?) {
                    forwardRefreshH1(this@MyCourseLivePlayer)
                    ImFacade.core.clearLocal(context, AppCacheStore.getUserId())
                }
            })
    }


}
