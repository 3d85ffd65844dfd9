/*
 * Runs a lecturer's live room in a fixed order. onCreate subscribes to IM events, asks for camera
 * and microphone, and fetches the class. Only a successful fetch fills the push URL, slides and
 * goods, joins the IM group and prepares the pusher, and until then the start button does nothing.
 * Starting, ending and pushing goods all go through requestLive. The public members (liveStarted,
 * pptElapsed, startPpt, setShopping, sendRemote, stopPush) can be driven from outside the class.
 * stopPush and onDestroy undo the timer, pusher, group membership and event subscription.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseBarrageAdapter
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePusher
import com.tencent.live2.impl.V2TXLivePusherImpl
import com.tencent.rtmp.ui.TXCloudVideoView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.IMMessageEvent
import unnamed.ImFacade
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Keys
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * The lecturer's side of a video/audio live class: camera preview and stream push (Tencent
 * V2TXLivePusher), the running time (LiveTimerTask), the slides (PPT) shown to the class, the
 * chat barrage and the goods push. Opened with "courseroomid"; the class (push URL, slides,
 * goods) is loaded with "course-19". Starting, resuming, ending and pushing goods go through
 * "livenew-152" (type "startlive", "continuelive", "endlive", "shopping"); PushStartCallback handles
 * the reply (starts the push, the timer and the slides, tells the class over IM).
 */
class VideoLiveActivity : BaseActivity(), View.OnClickListener {

    var course: Course01? = null
    var courseRoomId: String? = ""
    var pusher: V2TXLivePusher? = null
    var pushUrl: String? = ""
    /** "2" is an audio-only live. */
    var liveType: String? = ""
    /**
     * This is only ever cleared in this class, by stopPush. While it is false, startPpt updates
     * the lecturer's own view but does not send the slide to the class.
     */
    var liveStarted = false
    var lastTickMillis = 0L
    /** Seconds since the live started (LiveTimerTask); stamped on each slide change. */
    var pptElapsed = 0L
    /**
     * The timer task is posted on the main looper through this handler. stopPush removes its
     * pending posts here, so a stopped live no longer counts time.
     */
    val autoScrollHandler = Handler(Looper.getMainLooper())
    val autoScrollTask: Runnable = LiveTimerTask(this)
    var pptList: MutableList<PPTList>? = null
    var barrageAdapter: CourseBarrageAdapter? = null
    /**
     * Starts as an empty list, so incoming chat can be appended before any load.
     */
    var chatMessages: MutableList<ChatInfo>? = mutableListOf()
    /**
     * The prev and next buttons do not range-check this index; startPpt clamps it into the slide
     * list before use.
     */
    private var pptIndex = 0
    private var goods: MutableList<StudyBuyInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_live_activity)
        EventBus.getDefault().register(this)
        courseRoomId = intent?.getStringExtra(IntentKeys.COURSE_ROOM_ID)
        for (id in intArrayOf(R.id.btn_back, R.id.ll_start, R.id.tv_endlive, R.id.iv_live_ppt, R.id.live_ppt_prev,
                R.id.live_ppt_next, R.id.live_send, R.id.live_goods_push)) findViewById<View>(id)?.setOnClickListener(this)
        barrageAdapter = CourseBarrageAdapter(this)
        findViewById<XRecyclerView>(R.id.recyclerView_barrage)?.layoutManager = LinearLayoutManager(this)
        findViewById<XRecyclerView>(R.id.recyclerView_barrage)?.adapter = barrageAdapter
        // Uses request code 1. The pusher does not wait for this answer, because it is prepared as
        // soon as the course load succeeds.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), 1)
        loadCourse()
    }

    private fun loadCourse() {
        val json = JSONObject().put(Keys.USERID, getUserid()).put(Keys.COURSEROOMID, courseRoomId)
        // Only a success handler is given. An empty body or a status other than "0" shows the
        // server's msg, or a fixed load-failure text if there is none, and leaves course null so
        // the start button stays inert.
        ServerApi.postSignedAction("course-19", this, json.toString(), object : unnamed.ResponseCallback {
            override fun onSuccess(data: String?) {
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, Course01::class.java)
                if (info == null || "0" != info.status) {
                    ToastUtils.show(info?.msg.takeUnless { it.isNullOrEmpty() } ?: "直播间加载失败")
                    return
                }
                course = info
                pushUrl = info.pushurl
                liveType = info.livetype
                pptList = info.switchlist?.toMutableList()
                goods = info.goodslist?.toMutableList()
                findViewById<TextView>(R.id.title_tv)?.text = info.title
                // Joins the room's IM group in the same step that stores the course, so class chat
                // can arrive from then on.
                ImFacade.joinGroup3(courseRoomId, LiveGroupMemberInfoListener())
                preparePusher()
            }
        })
    }

    private fun preparePusher() {
        // Guards against a second load creating a second pusher; the first instance is kept.
        if (pusher != null) return
        pusher = V2TXLivePusherImpl(this, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP)
        // Audio-only lives show the cover image instead of a camera preview. The microphone is
        // started in both cases, and the push itself is not started here.
        if ("2" == liveType) {
            findViewById<RelativeLayout>(R.id.rl_audio_live_bg_inner)?.visibility = View.VISIBLE
            ImageLoader.loadImage(course?.shareimg, findViewById<ImageView>(R.id.live_audio_cover))
        } else {
            pusher?.setRenderView(findViewById<TXCloudVideoView>(R.id.pusher_view))
            pusher?.startCamera(true)
        }
        pusher?.startMicrophone()
    }

    private fun requestLive(type: String, shopId: String = "") {
        val json = JSONObject().put(Keys.USERID, getUserid()).put(Keys.COURSEROOMID, courseRoomId).put("type", type)
        // An empty shopId leaves the field out, so only a goods push carries shopid. A null user
        // id reaches the callback as an empty string.
        if (shopId.isNotEmpty()) json.put("shopid", shopId)
        ServerApi.postSignedAction("livenew-152", this, json.toString(), PushStartCallback(type, this, getUserid() ?: "", shopId))
    }

    /** Sends a class message (start, slides, goods, ...) to the chat group. */
    fun sendRemote(message: String) {
        ImFacade.sendGroupText(this, getUserid() ?: "", courseRoomId, message, LiveMessageSendCallback())
    }

    private fun sendChat() {
        val input = findViewById<EditText>(R.id.live_input)
        // The text is trimmed before the check, so whitespace-only input sends nothing.
        val text = input?.text?.toString()?.trim() ?: return
        if (text.isEmpty()) return
        val info = ChatInfo()
        info.msgtype = "txt"
        info.msg = text
        info.userid = getUserid()
        // The sender's name comes from stored preferences and is empty when absent. This local
        // copy goes to SendMessageCallback together with the outgoing message.
        info.username = getSharedPreferences()?.decodeString("username", "")
        val json = ImFacade.buildCourseMessage(this, courseRoomId, "1", "txt", text, "", "", "", "", "", "", null, "", "", "", "", "")
        ImFacade.sendGroupText(this, getUserid() ?: "", courseRoomId, json, SendMessageCallback(info, this))
        // The field is cleared right after the send is issued, not when the send is confirmed.
        input.setText("")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImMessage(event: IMMessageEvent) {
        // Messages without a text element, or that do not parse, are dropped.
        val text = event.message?.textElem?.text ?: return
        val info = JsonParser.fromJson(text, ChatInfo::class.java) ?: return
        // Only plain text chat for this room reaches the barrage; slide messages, which this class
        // sends with type "ppt", are ignored here.
        if (info.courseroomid != courseRoomId || "txt" != info.msgtype) return
        // Runs on the main thread because of the subscription mode, so the adapter and views can
        // be touched directly.
        findViewById<XRecyclerView>(R.id.recyclerView_barrage)?.let { barrageAdapter?.addItemAndScroll(info, it) }
        chatMessages?.add(info)
        findViewById<BorderTextView>(R.id.tv_new_message)?.visibility = View.VISIBLE
    }

    /** Shows the current slide to the lecturer and sends it to the class with its time stamp. */
    fun startPpt() {
        val list = pptList ?: return
        if (list.isEmpty()) return
        // Clamping makes prev and next safe at the ends. With 5 slides, next at index 4 gives 5,
        // which is clamped back to 4, so the last slide is shown and sent again. Prev at 0 gives
        // -1, which is clamped to 0.
        pptIndex = pptIndex.coerceIn(0, list.size - 1)
        val slide = list[pptIndex]
        // The slide keeps the elapsed seconds at which it was shown, even before the live starts.
        slide.time = pptElapsed.toString()
        ImageLoader.loadImage(slide.picurl, findViewById<ImageView>(R.id.live_ppt_image))
        // The label is one-based: index 2 of 5 reads "3/5".
        findViewById<TextView>(R.id.live_ppt_index)?.text = "${pptIndex + 1}/${list.size}"
        if (liveStarted) {
            sendRemote(ImFacade.buildCourseMessage(this, courseRoomId, "1", "ppt", slide.picurl, "", "", pptElapsed.toString(),
                "", "", "", null, "", "", "", "", ""))
        }
    }

    /** Goods are on sale in the live: the lecturer sees the count and can push them again. */
    fun setShopping(userId: String, goodslist: MutableList<StudyBuyInfo>) {
        // Replaces the goods list, so the goods push button then uses the first item of this new
        // list.
        goods = goodslist
        findViewById<LinearLayout>(R.id.live_goods_layout)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.live_goods_count)?.text = "商品 ${goodslist.size}"
    }

    /** Stops pushing (end of the live, or a forced logout). */
    fun stopPush() {
        // The timer is removed first so pptElapsed stops advancing. The pusher is then stopped in
        // push, camera, microphone order.
        autoScrollHandler.removeCallbacks(autoScrollTask)
        pusher?.stopPush()
        pusher?.stopCamera()
        pusher?.stopMicrophone()
        liveStarted = false
    }

    override fun onClick(v: View?) {
        // Rapid repeated taps are dropped before any action.
        if (v == null || ClickUtils.isFastClick()) return
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.ll_start -> {
                // Ignored until the course has loaded.
                if (course == null) return
                findViewById<View>(R.id.layout_center)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_start)?.visibility = View.GONE
                // A live that already started (a real start time) is resumed, not restarted.
                requestLive(if (StringUtils.isEmptyOrNull(course?.realstarttime)) "startlive" else "continuelive")
            }
            R.id.tv_endlive -> {
                // The end request is sent before the push stops and the screen closes, so its
                // reply may arrive after finish() has been called.
                requestLive("endlive")
                stopPush()
                finish()
            }
            R.id.iv_live_ppt -> {
                val panel = findViewById<View>(R.id.live_ppt_layout)
                panel?.visibility = if (panel?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            R.id.live_ppt_prev -> { pptIndex--; startPpt() }
            R.id.live_ppt_next -> { pptIndex++; startPpt() }
            R.id.live_send -> sendChat()
            // Only the first goods item is pushed. With no goods nothing happens, and a null item
            // id sends the request without shopid.
            R.id.live_goods_push -> goods?.firstOrNull()?.let { requestLive("shopping", it.itemid ?: "") }
        }
    }

    override fun onDestroy() {
        // stopPush runs here even after the end button has already called it, so every exit
        // releases the timer and pusher. The event subscription is removed only if it is still
        // registered.
        stopPush()
        ImFacade.quitGroup3(courseRoomId)
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
