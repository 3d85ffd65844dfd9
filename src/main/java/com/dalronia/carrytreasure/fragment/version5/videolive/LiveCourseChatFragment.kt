/*
 * Drives the chat panel of a live course room. It loads the room's history from the app server,
 * shows incoming group messages from the Tencent IM SDK, and sends text, image and moderation
 * messages. Outgoing messages are built as JSON by ImFacade, usually registered with the app
 * server first, and then posted to the IM group whose ID is courseRoomId. The adapter shows a
 * pending item that updateSendingMessage later marks as sent or failed. Incoming IM messages and
 * resend requests arrive through EventBus on the main thread, while a long press opens a popup
 * menu and goods lists attached to messages fill a timed product card.
 */
package com.dalronia.carrytreasure.fragment.version5.videolive

import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.luck.picture.lib.entity.LocalMedia
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseChatAdapter
import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.bean.version5.courselive.ChatModel
import com.dalronia.carrytreasure.bean.version5.courselive.LiveNew152Info
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ItemLongClickListener
import unnamed.ChatListUtils
import unnamed.ClipboardHelper
import unnamed.ColorSizeSpan
import unnamed.DensityUtil
import unnamed.Encoder
import unnamed.IMMessageEvent
import unnamed.ImFacade
import unnamed.ImageLoader
import unnamed.InputDialog
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Logger
import unnamed.QiniuUploader
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UploadResult
import unnamed.openUrl

/**
 * Implements View.OnClickListener for the lecturer switcher and the shopping-card close button,
 * and ItemLongClickListener so the chat adapter can report long presses. Several methods cast the
 * host activity to LiveCourseActivity, so they assume it is one.
 */
class LiveCourseChatFragment : Fragment(), View.OnClickListener, ItemLongClickListener{
    var adapter : CourseChatAdapter? = null
    var course: Course01? = null
    var dialog: Dialog? = null
    /**
     * Shared InputDialog whose confirm callback, set in initView, is the entry point for typed
     * text messages.
     */
    var service: InputDialog? = null
    var layoutManager: LinearLayoutManager? = null
    /**
     * When true, only messages whose userrole is "1" or "2" are appended live, and history is
     * requested with chatType "lecturer".
     */
    var lecturerMode = false
    /**
     * Timer behind the auto-hide of the shopping panel. startTimer replaces it, and stopTimer
     * cancels it and clears the reference.
     */
    var timer: Timer? = null
    var hideTask: HideShoppingTask? = null
    var popupView: View? = null
    var popupWindow: PopupWindow? = null
    /**
     * Set when the current user's ID is in the course's mute list or a "shutup" message targets
     * this user. The input dialog refuses to send while it is true.
     */
    var selfShutUp = false
    var rootView: View? = null
    /**
     * User IDs currently muted in the room. It is seeded from course.shutuplist and updated after
     * successful "shutup" and "noshutup" sends. showMenu reads it to choose the mute or unmute
     * label.
     */
    var shutUpList: MutableList<String>? = arrayListOf()
    /**
     * Raw screen coordinates of the last long press, recorded by onItemLongClick and used by
     * showMenu to place the popup.
     */
    var touchX: Float? = 0f
    var touchY: Float? = 0f
    var livestate: String? = ""
    var messageIds: MutableList<String> = mutableListOf()
    var pageIndex = 1
    var shoppingVisible = false
    /**
     * Value of the "type" field in the history request. It is "all" or "lecturer" and is toggled
     * by the switcher.
     */
    var chatType: String? = "all"
    /**
     * Role of the current user in this room. The values "1" and "2" unlock the moderation menu
     * entries and the server route for text starting with "tjke".
     */
    var userRole: String? = ""
    /**
     * IM group ID of the room. Incoming messages for other groups are ignored, and every outgoing
     * message is posted to this group.
     */
    var courseRoomId: String? = ""
    /**
     * Tag passed with typed text so updateSendingMessage can match the pending item. Images use
     * their local path as the tag instead.
     */
    var extraTag = ""
    /**
     * Route of the last failed send. It is "appserver" when the app server step failed,
     * "rongserver" when the IM send failed, and empty after an IM send succeeds. It is a single
     * value shared by all messages, and reSendMessage chooses its retry route from it.
     */
    var sendSource = ""

    /**
     * Copies only the message text. showMenu hides this entry for "img" messages.
     */
    private fun copyMessage(info: ChatInfo, view: View) {
        popupWindow?.dismiss()
        ClipboardHelper(activity).copy(info.msg)
    }

    /**
     * The action is chosen from the label that showMenu put on the entry, so that label and
     * shutUpList must stay in step. The target user ID is sent as the content. Because the type is
     * not "txt", sendMessage routes the command through the app server first.
     */
    private fun toggleShutUp(view: TextView, info: ChatInfo, view1: View) {
        popupWindow?.dismiss()
        if ("禁言此用户" == view.text.toString()) {
            sendMessage("shutup", info.userid, "", "", "", "")
        } else {
            sendMessage("noshutup", info.userid, "", "", "", "")
        }

    }

    /**
     * Messages without a server msgid are revoked directly in the IM SDK, located by their IM
     * message ID. Messages with a msgid are withdrawn by sending a "withdraw" command whose
     * content is that msgid. sendIMMessage and chatMessage then remove the item by that msgid.
     */
    private fun withdrawMessage(info: ChatInfo, view: View) {
        popupWindow?.dismiss()
        if (StringUtils.isEmptyOrNull(info.msgid)) {
            // Looks the message up by the IM ID stored in rongmsguid. An empty result or an error
            // ends the withdrawal without any feedback.
            V2TIMManager.getMessageManager().findMessages(listOf(info.rongmsguid), object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(messageList: List<V2TIMMessage>?) {
                    if (messageList == null || messageList.isEmpty() || messageList[0] == null) return
                    V2TIMManager.getMessageManager().revokeMessage(messageList[0], object : V2TIMCallback {
                        override fun onSuccess() {
                            ToastUtils.show("撤回成功")
                            // Removes the list item that matches the revoked message's IM ID.
                            adapter?.removeByRongId(messageList[0].msgID) // delete this msg
                        }

                        override fun onError(code: Int, desc: String?) {
                            ToastUtils.show("撤回失败")
                        }
                    })
                }

                override fun onError(code: Int, desc: String?) {

                }
            })
        } else {
            // The owner ID is left empty when users withdraw their own message. It is set to the
            // author's ID when someone else's message is withdrawn.
            val userId = if (info.userid == AppCacheStore.getUserId()) "" else info.userid
            sendMessage("withdraw", info.msgid, "", "", "", userId)
        }
    }

    /**
     * Only dismisses the menu and shows the confirmation toast.
     */
    private fun reportMessage(view: View) {
        popupWindow?.dismiss()
        ToastUtils.show("举报成功，已提交给工作人员")
    }

    /**
     * Routes a tap on the shopping card by goods.type. Type 1 is a course room, 2 the points page,
     * 3 a series, 4 a live, 5 the topVip web page and 6 an item URL; any other value does nothing.
     */
    private fun onGoodsClick(goods: StudyBuyInfo, view: View) {
        when (goods.type) {
            1 -> {
                // For the room being watched, the card becomes a purchase prompt. Members-only
                // rooms send non-members to the topVip web page. Other rooms open the activity's
                // pay dialog unless the user is a top VIP or has already bought the room. Any
                // other itemid opens that course room.
                if (goods.itemid == course?.courseroomid) { // current course purchase
                    if ("Y" == course?.onlyForTopVip) { // only for sub member
                        if ("Y" != course?.ifTopVip) { // not sub member
                            // to sub
                            val url = ApiConfig.baseUrl() + "/iweb/topVip?userid=" + AppCacheStore.getUserId() + "&crid=" + course?.courseroomid
                            activity?.startActivity<BBWebActivity>("url" to url, "title" to "h5page")
                        } else {
                            ToastUtils.show("你已订阅该课程")
                        }
                    } else {
                        if ("Y" == course?.ifTopVip || "Y" == course?.isbuy) {
                            ToastUtils.show("你已订阅该课程")
                        } else { // to live pay
                            course?.let { (activity as LiveCourseActivity).showPayDialog(it.isvip) }
                        }
                    }
                } else { // to other live
                    activity?.startActivity<CourseRoomDetailActivity>(IntentKeys.courseRoomId to goods.itemid)
                }
            }
            2 -> {
                // to points
                val encrypt = AesUtil.encrypt(AppCacheStore.getUserId(), AesKeyConfig.key)
                val userId = Encoder.encode(encrypt)
                var desurl = if (goods.itemurl?.contains("?") == true) {
                    goods.itemurl + "&userId=" + userId
                } else {
                    goods.itemurl + "?userId=" + userId
                }
                activity?.startActivity<PointsActivity>("desurl" to desurl)
            }
            3 -> {
                // to series
                activity?.startActivity<SeriesDetailActivity>(IntentKeys.seriesId to goods.itemid)
            }
            4 -> {
                // to live
                activity?.startActivity<LiveDetailActivity>(IntentKeys.liveId to goods.itemid)
            }
            5 -> {
                val url = ApiConfig.baseUrl() + "/iweb/topVip?userid=" + AppCacheStore.getUserId() + "&crid=" + course?.courseroomid
                activity?.startActivity<BBWebActivity>("url" to url, "title" to "h5page")
            }
            6 -> {
                // itemurl passes through ImageLoader.resolveUrl before it is opened.
                val url = ImageLoader.resolveUrl(goods.itemurl)
                activity?.openUrl(url)
            }
        }
    }

    /**
     * The popup view and window are created once and reused, so every call must reset visibility,
     * labels and listeners, as done below. measure(0, 0) uses unspecified specs to get the natural
     * size, which sets the window width and the placement offsets.
     */
    fun showMenu(view: View, i: Int, info: ChatInfo) {
        if (popupView == null) {
            popupView = View.inflate(activity, R.layout.pop_coursechat_menu, null)
        }
        val tvCopy = popupView?.findViewById<TextView>(R.id.tv_copy)
        val lineCopy = popupView?.findViewById<View>(R.id.line_copy)
        val tvShutup = popupView?.findViewById<TextView>(R.id.tv_shutup)
        val lineRecall = popupView?.findViewById<View>(R.id.line_recall)
        val tvRecall = popupView?.findViewById<TextView>(R.id.tv_recall)
        val tvReport = popupView?.findViewById<TextView>(R.id.tv_report)
        val lineReport = popupView?.findViewById<View>(R.id.line_report)
        popupView?.measure(0, 0)
        val width = popupView?.measuredWidth
        val heigh = popupView?.measuredHeight

        if (popupWindow == null) {
            popupWindow = width?.let { PopupWindow(popupView, it, ViewGroup.LayoutParams.WRAP_CONTENT, true) }
        }
        popupWindow?.isOutsideTouchable = true
        popupWindow?.setBackgroundDrawable(BitmapDrawable())
        var x: Float? = null
        var y: Float? = null
        // Placement starts from the long-press point. On the left half the menu opens 20 px to the
        // right of the touch; on the right half it ends 20 px to its left. In the top third it
        // starts at the touch height; lower down it is lifted by its own height, plus 20 px on the
        // left side. Example: on a 1080×1920 screen, a touch at (300, 1500) with a 400×300 popup
        // gives x = 320 and y = 1500 − 300 − 20 = 1180.
        if ((touchX!!) <= DensityUtil.getScreenWidth(activity) / 2) {
            // 说明是左半边，popupwindow就在点击右面显示
            x = touchX?.plus(20)
            if ((touchY!!) < DensityUtil.getScreenHeight(activity) / 3) {
                y = touchY
            } else {
                y = heigh?.let { touchY?.minus(it)?.minus(20) }
            }
        } else {
            // 右半边
            x = width?.let { touchX?.minus(it)?.minus(20) }
            if ((touchY!!) < DensityUtil.getScreenHeight(activity) / 3) {
                y = touchY
            } else {
                y = heigh?.let { touchY?.minus(it) }
            }
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The popup is shown at absolute screen coordinates against the decor view. Nothing is
        // shown if either coordinate could not be computed.
        x?.let { x ->
            y?.let { y ->
                popupWindow?.let { popupWindow ->
                    popupWindow.showAtLocation(activity?.window?.decorView, Gravity.NO_GRAVITY, x.toInt(), y.toInt())
                }
            }
        }
        // set view
        tvCopy?.visibility = View.VISIBLE
        lineCopy?.visibility = View.VISIBLE
        tvRecall?.visibility = View.VISIBLE
        // For the user's own messages: copy and withdraw, no mute. For others' messages, roles "1"
        // and "2" get copy, mute and withdraw, while everyone else keeps only copy and report.
        if (AppCacheStore.getUserId() == info.userid) { // self sent message
            tvShutup?.visibility = View.GONE
            lineRecall?.visibility = View.GONE
        } else { // not self sent
            if (userRole == "1" || userRole == "2") {
                tvShutup?.visibility = View.VISIBLE
                lineRecall?.visibility = View.VISIBLE
            } else {
                lineCopy?.visibility = View.GONE
                tvShutup?.visibility = View.GONE
                lineRecall?.visibility = View.GONE
                tvRecall?.visibility = View.GONE
            }
        }
        // Images have no text to copy, so the copy entry and its divider are removed whatever the
        // role.
        if ("img" == info.msgtype) {
            tvCopy?.visibility = View.GONE
            lineCopy?.visibility = View.GONE
        }
        // set view data
        if (shutUpList?.contains(info.userid) == true) {
            // The label shows whether the author is already in shutUpList. toggleShutUp reads it
            // back to pick "shutup" or "noshutup".
            tvShutup?.text = "解除禁言"
        } else {
            tvShutup?.text = "禁言此用户"
        }
        // set action
        tvCopy?.setOnClickListener {
            copyMessage(info, it)
        }
        tvShutup?.setOnClickListener { toggleShutUp(tvShutup, info, it) }
        tvRecall?.setOnClickListener { withdrawMessage(info, it) }
        tvReport?.setOnClickListener { reportMessage(it) }
        // Clears the long-pressed item's selected state when the menu closes.
        popupWindow?.setOnDismissListener { resetSelected(view) }
    }

    /**
     * Shows a product card on entry only when the course livestate is "2", the user is not a top
     * VIP and the course has goods. The fixed content "tjke,30s" makes parseDelay start a
     * 30-second hide timer.
     */
    fun showGoodsIfNeeded() {
        if ("2" == course?.livestate) {
            if ("Y" != course?.ifTopVip) {
                course?.goodslist?.let {
                    if (it.isNotEmpty()) {
                        showShopping("tjke,30s", it)
                    }
                }
            }
        }
    }

    /**
     * Sends a chat or control message in up to two steps. Non-text types, and text starting with
     * "tjke" from roles "1" or "2", are first posted to "liveVideo-02". On status "0" the message
     * is rebuilt with the returned goods list and msgid, then sent to the IM group. Plain text
     * goes straight to IM in special classes and otherwise through "videolive-01" first. arg3 and
     * arg4 carry image width and height, and tag identifies the pending list item.
     */
    fun sendMessage(type: String?, content: String?, arg3: String?, arg4: String?, tag: String?, ownerId: String?) {
        val buildCourseMessage = ImFacade.core.buildCourseMessage(activity, courseRoomId, userRole, type, content, arg3, arg4, "", "", "", "", null, "", "", "", "", ownerId)
        // Parsed copy of the first build, used only to find the pending item by its msg when the
        // server step fails.
        val chatInfo = JsonParser.fromJson(buildCourseMessage, ChatInfo::class.java)
        // tjke
        val bok = userRole == "1" || userRole == "2"
        val containTjke = if (content?.startsWith("tjke") == true) 1 else 0
        val intolive = if (bok && containTjke == 1) 1 else 0
        if ("txt" != type || intolive == 1) {
            ServerApi.postSignedData("liveVideo-02", activity, buildCourseMessage, object : ResponseCallback {
                override fun onSuccess(json: String?) {
                    if (!StringUtils.isEmptyOrNull(json)) {
                        val chatDataInfo = JsonParser.fromJson(json, LiveNew152Info::class.java)
                        if (chatDataInfo != null && "0" == chatDataInfo.status) {
                            if (chatDataInfo.goodslist != null && chatDataInfo.goodslist?.isNotEmpty() == true) {
                                // A returned goods list is shown locally at once, with content
                                // deciding the item and the hide delay.
                                showShopping(content, chatDataInfo.goodslist)
                            }
                            val buildCourseMessage2 = ImFacade.core.buildCourseMessage(activity, courseRoomId, userRole, type, content, arg3, arg4, "", "", "", "", chatDataInfo.goodslist, "", "", "", chatDataInfo.msgid, ownerId)
                            sendIMMessage(buildCourseMessage2, tag)
                        } else {
                            // Marks the pending item as failed and records the app server as the
                            // failing step, so a resend repeats this whole method.
                            sendSource = "appserver"
                            adapter?.updateSendingMessage(false, true, chatInfo?.msg, tag, null, "")
                            chatDataInfo?.msg?.let { ToastUtils.show(it) }
                        }
                    }
                }

                override fun onFailure(s: String?) {
                    sendSource = "appserver"
                    adapter?.updateSendingMessage(false, true, chatInfo?.msg, tag, null, "")
                    ToastUtils.show("发送失败")
                }
            })
        } else {
            // Special-class text skips the app server and gets no server msgid.
            if ("Y" == course?.ifSpecialClass) {
                sendIMMessage(buildCourseMessage, tag)
            } else {
                ServerApi.postSignedRecord("videolive-01", activity, buildCourseMessage, object : ResponseCallback {
                    override fun onSuccess(json: String?) {
                        if (!StringUtils.isEmptyOrNull(json)) {
                            val chatDataInfo = JsonParser.fromJson(json, LiveNew152Info::class.java)
                            // The message is rebuilt with the server msgid so that a later
                            // withdraw can refer to it.
                            val buildCourseMessage2 = ImFacade.core.buildCourseMessage(activity, courseRoomId, userRole, type, content, arg3, arg4, "", "", "", "", null, "", "", "", chatDataInfo?.msgid, ownerId)
                            sendIMMessage(buildCourseMessage2, tag)
                        }
                    }

                    override fun onFailure(s: String?) {
                        // On failure the message is still sent to IM, only without a server msgid.
                        val buildCourseMessage2 = ImFacade.core.buildCourseMessage(activity, courseRoomId, userRole, type, content, arg3, arg4, "", "", "", "", null, "", "", "", "", ownerId)
                        sendIMMessage(buildCourseMessage2, tag)
                    }
                })
            }
        }
    }

    /**
     * Each selected image is handled on its own: its pending item is shown at once and its upload
     * starts right away, so several uploads can run at the same time.
     */
    fun sendPictures(list: MutableList<LocalMedia>?) {
        if (list != null && list.size > 0) {
            for (i in list.indices) {
                val localMedia = list[i]
                var path = localMedia.realPath
                if (path.startsWith("file://")) {
                    path = path.replace("file://", "")
                } else {
                    path = localMedia.realPath
                }
                val options = BitmapFactory.Options()
                // inJustDecodeBounds reads only the image size without allocating pixels. If
                // decoding fails, the sizes stay at -1 and are sent as such.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                val imgWidth = options.outWidth
                val imgHeight = options.outHeight
                val buildCourseMessage = ImFacade.core.buildCourseMessage(activity, courseRoomId, userRole, "img", path, imgWidth.toString(), imgHeight.toString(), "", "", "", "", null, "", "", "", "", "")
                val info = JsonParser.fromJson(buildCourseMessage, ChatInfo::class.java)
                // The pending item shows a spinner and no error until updateSendingMessage changes
                // it. The same local path is later passed on as the tag by uploadImage.
                info?.createtime = System.currentTimeMillis().toString()
                info?.localpath = path
                info?.showloading = true
                info?.showerror = false
                adapter?.insertItem(info, userRole, rootView?.findViewById(R.id.recycleview))
                Logger.debug("rongPicSelectPic", path + "，w = " + imgWidth + "，h = " + imgHeight)
                uploadImage(path, imgWidth, imgHeight)
            }
        }
    }

    /**
     * Posts the built JSON to the IM group and then applies its local effects. On success,
     * sendSource is cleared and the pending item is marked as sent. A "shutup" or "noshutup" then
     * adds or removes the target in shutUpList, and a "withdraw" removes the item whose msgid is
     * the content. A "txt" message goes to addMsgToPlayer. On error, the item is marked failed and
     * sendSource becomes "rongserver", so a resend repeats only this step.
     */
    fun sendIMMessage(json: String?, tag: String?) {
        val chatInfo = JsonParser.fromJson(json, ChatInfo::class.java)
        ImFacade.core.sendGroupText(activity, AppCacheStore.getUserId(), courseRoomId, json, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(message: V2TIMMessage?) {
                sendSource = ""
                adapter?.updateSendingMessage(false, false, chatInfo?.msg, tag, message, chatInfo?.msgid)
                if ("shutup" == chatInfo?.msgtype) {
                    if (shutUpList != null) {
                        // Duplicate IDs are not added.
                        if (shutUpList?.contains(chatInfo?.msg) == false) {
                            chatInfo?.msg?.let { shutUpList?.add(it) }
                        }
                    }
                    ToastUtils.show("该用户已被禁言")
                } else if ("noshutup" == chatInfo?.msgtype) {
                    if (shutUpList?.isNotEmpty() == true) {
                        if (shutUpList?.contains(chatInfo?.msg) == true) {
                            shutUpList?.remove(chatInfo?.msg)
                        }
                    }
                    ToastUtils.show("已解除禁言")
                } else if ("withdraw" == chatInfo?.msgtype) {
                    adapter?.removeByMsgId(chatInfo?.msg)
                } else if ("txt" == chatInfo?.msgtype) {
                    val event = IMMessageEvent()
                    event.message = message
                    (activity as LiveCourseActivity).addMsgToPlayer(event)
                }
            }

            override fun onError(code: Int, desc: String?) {
                sendSource = "rongserver"
                adapter?.updateSendingMessage(false, true, chatInfo?.msg, tag, null, chatInfo?.msgid)
                ToastUtils.show("发送失败")
            }
        })
    }

    /**
     * Fills the shopping card from one item of goodslist; an empty or null list hides the card and
     * cancels the hide timer. parseDelay(content) also starts the hide timer when content has a
     * delay part. Its result minus one is the item index, falling back to the first item when out
     * of range. With two goods, a result of 1 picks index 0, 2 picks index 1 and 5 picks index 0.
     */
    fun showShopping(content: String?, goodslist: List<StudyBuyInfo>?) {
        if (goodslist == null || goodslist.size == 0) {
            stopTimer()
            shoppingVisible = false
            rootView?.findViewById<View>(R.id.layout_courselive_shopping)?.visibility = View.GONE
            return
        }
        val index = parseDelay(content) - 1
        shoppingVisible = true
        rootView?.findViewById<View>(R.id.layout_courselive_shopping)?.visibility = View.VISIBLE
        var model: StudyBuyInfo? = null
        model = if (index >= goodslist.size || index < 0) {
            goodslist.get(0)
        } else {
            goodslist.get(index)
        }
        ImageLoader.loadImage(model?.itempic, R.color.color_f5f5f5,
                DensityUtil.dp2px(activity, 5.0f), DensityUtil.dp2px(activity, 57.0f),
                DensityUtil.dp2px(activity, 76.0f), rootView?.findViewById(R.id.iv_shopping_image))
        rootView?.findViewById<TextView>(R.id.tv_shopping_title)?.text = model?.itemname
        rootView?.findViewById<BorderTextView>(R.id.tv_tocourse)?.visibility = View.GONE
        // The price text combines coins and cash. With costpoints "100" and nowprice "9.9" it
        // reads the formatted 9.9, then "元+", then "100金币". With no coins and no positive price it
        // is "免费". With coins but no positive cash, only the coin text remains.
        var gouInText = ""
        if (!StringUtils.isEmptyOrNull(model?.costpoints)) {
            if (model?.costpoints?.toFloat() != 0f) {
                gouInText = model?.costpoints + "金币"
            }
        }
        val cashText = if (StringUtils.isEmptyOrNull(gouInText)) {
            if (!StringUtils.isEmptyOrNull(model?.nowprice) && model?.nowprice?.toFloat()!! > 0) {
                StringUtils.formatPriceText(model?.nowprice) + "元"
            } else {
                "免费"
            }
        } else {
            if (!StringUtils.isEmptyOrNull(model?.nowprice) && model?.nowprice?.toFloat()!! > 0) {
                StringUtils.formatPriceText(model?.nowprice) + "元+"
            } else {
                ""
            }
        }
        rootView?.findViewById<TextView>(R.id.sub)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.iv_shopping_price)?.text = cashText + gouInText
        // set oriprice
        if (StringUtils.isEmptyOrNull(model?.price) || model?.price?.toFloat() == 0f) {
            rootView?.findViewById<TextView>(R.id.sub)?.text = ""
            rootView?.findViewById<TextView>(R.id.sub)?.visibility = View.GONE
        } else {
            val spanttr = SpannableString("原价：${StringUtils.formatPriceText(model?.price)}元 ")
            spanttr.setSpan(ColorSizeSpan(activity, R.color.light_gray, 12.0f), 3, spanttr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            rootView?.findViewById<TextView>(R.id.sub)?.text = spanttr
        }
        // Top VIP users see no price for types 1, 3 and 4, only the course button. Other users see
        // the members-only label in place of the price for items marked onlyForTopVip.
        if ("Y" == course?.ifTopVip) {
            if (model?.type == 1 || model?.type == 3 || model?.type == 4) { // 直播，系列，课程
                rootView?.findViewById<TextView>(R.id.iv_shopping_price)?.text = ""
                rootView?.findViewById<TextView>(R.id.sub)?.text = ""
                rootView?.findViewById<TextView>(R.id.sub)?.visibility = View.GONE
                rootView?.findViewById<BorderTextView>(R.id.tv_tocourse)?.visibility = View.VISIBLE
                rootView?.findViewById<BorderTextView>(R.id.tv_tocourse)?.text = "去听课"
            }
        } else {
            if ("Y" == model?.onlyForTopVip) {
                rootView?.findViewById<TextView>(R.id.iv_shopping_price)?.text = "畅学会员专享"
                rootView?.findViewById<TextView>(R.id.sub)?.text = ""
                rootView?.findViewById<TextView>(R.id.sub)?.visibility = View.GONE
            }
        }
        // Type 6 always shows the button instead of prices. It is applied last, so it overrides
        // both branches above.
        if (model?.type != null && 6 == model?.type) {
            rootView?.findViewById<BorderTextView>(R.id.tv_tocourse)?.visibility = View.VISIBLE
            rootView?.findViewById<BorderTextView>(R.id.tv_tocourse)?.text = "去查看"
            rootView?.findViewById<TextView>(R.id.iv_shopping_price)?.text = ""
            rootView?.findViewById<TextView>(R.id.sub)?.text = ""
            rootView?.findViewById<TextView>(R.id.sub)?.visibility = View.GONE
        }
        // set click action
        rootView?.findViewById<ConstraintLayout>(R.id.rl_shopping_content)?.setOnClickListener { v ->
            model?.let { onGoodsClick(it, v) }
        }
    }

    // time by second
    fun startTimer(time: Long) {
        // The delay is given in seconds: 30 schedules HideShoppingTask after 30000 ms on a new
        // Timer, which replaces the stored one.
        timer = Timer()
        val task = HideShoppingTask()
        hideTask = task
        timer?.schedule(task, time * 1000)
    }

    /**
     * Parses content of the form "<index>,<seconds>s", accepting a full-width comma too. With
     * "3，15s" the comma is normalised, the split gives ["3", "15s"], a 15-second hide timer
     * starts, and "3" is passed to StringUtils.chineseNumeralToInt for the returned value. Without
     * a comma no timer starts and the whole string is converted.
     */
    fun parseDelay(msg: String?): Int {
        val replace: String?
        if (msg?.contains("，") == true) {
            replace = msg?.replace("，", ",")
        } else {
            replace = msg
        }
        val split: List<String>?
        val strings = replace?.split(",")
        split = strings as? MutableList<String>
        if (null != split && split.size > 1) {
            startTimer(split.get(1).replace("s", "").replace("S", "").toLong())
        }
        return StringUtils.chineseNumeralToInt(split?.get(0))
    }

    /**
     * Runs on the Timer's background thread, so the hide is posted to the main looper, where views
     * may be touched. It hides the panel and clears shoppingVisible.
     */
    inner class HideShoppingTask() : TimerTask() {
        override fun run() {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(Runnable {
                // 更新UI
                hideShoppingPanel()
            })
        }

        private fun hideShoppingPanel() {
            shoppingVisible = false
            rootView?.findViewById<View>(R.id.layout_courselive_shopping)?.visibility = View.GONE
        }
    }

    /**
     * The switcher flips between all messages and lecturer messages, clears the list and reloads
     * history with the new chatType. Special classes whose livestate is "1" or "2" skip the
     * reload. The close button cancels the hide timer and hides the card.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.courselive_switcher -> {
                // switcher
                lecturerMode = !lecturerMode
                if (lecturerMode) {
                    chatType = "lecturer"
                    rootView?.findViewById<ImageView>(R.id.courselive_switcher)?.setImageResource(R.mipmap.courselive_switch_open)
                } else {
                    chatType = "all"
                    rootView?.findViewById<ImageView>(R.id.courselive_switcher)?.setImageResource(R.mipmap.courselive_switch_close)
                }
                adapter?.clearItems()
                if ("Y" == course?.ifSpecialClass) {
                    if ("1" == course?.livestate || "2" == course?.livestate) {
                        return
                    }
                }
                loadHistory("")
            }
            R.id.iv_shopping_close -> {
                stopTimer()
                rootView?.findViewById<View>(R.id.layout_courselive_shopping)?.visibility = View.GONE
            }
        }
    }

    /**
     * initView needs rootView, so it runs after inflation. Registration is guarded because
     * registering the same subscriber twice makes EventBus throw.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_new_zhibo, container, false)
        initView()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreateView so EventBus no longer delivers events to this
        // instance.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Raw coordinates are absolute on the screen, which matches the absolute placement used by
     * showMenu. data is cast to ChatInfo.
     */
    override fun onItemLongClick(event: MotionEvent?, childView: View, i: Int, data: Any) {
        touchX = event?.rawX
        touchY = event?.rawY
        showMenu(childView, i, data as ChatInfo)
    }

    // resend a message that failed to send
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reSendMessage(info: ChatInfo?) {
        // Retries according to sendSource. "appserver" repeats the whole sendMessage with the
        // item's stored fields, using localpath as the tag and revokeduid as the owner.
        // "rongserver" re-serialises the item and repeats only the IM send. With no recorded
        // failure, a "txt" ChatInfo is displayed under the same goods and lecturer-mode rules as
        // chatMessage.
        if ("appserver" == sendSource) {
            sendMessage(info?.msgtype, info?.msg, info?.imgw, info?.imgh, info?.localpath, info?.revokeduid)
        } else if ("rongserver" == sendSource) {
            sendIMMessage(info?.let { JsonParser.toJson(it) }, info?.localpath)
        } else {
            if ("txt" == info?.msgtype) {
                (activity as LiveCourseActivity).setScroll()
                if (info?.goodslist != null && info?.goodslist?.isNotEmpty() == true) {
                    showShopping(info?.msg, info?.goodslist)
                } else {
                    if (lecturerMode) {
                        if ("1" == info?.userrole || "2" == info?.userrole) {
                            addMessage(info)
                        }
                    } else {
                        addMessage(info)
                    }
                }
            }
        }
    }

    // recive other's message and self send message
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatMessage(event: IMMessageEvent?) {
        // Only messages for this room's group are handled. Events whose sendType is neither
        // "userSelfFromInner" nor "userself" come from others: "revoked" removes by IM ID, and
        // text messages carry a ChatInfo JSON body dispatched on msgtype. Own messages are
        // displayed the same way and followed by a scroll to the bottom.
        if (event == null) return
        val message = event.message
        if (message?.groupID != courseRoomId) {
            return
        }
        if ("userSelfFromInner" != event.sendType && "userself" != event.sendType) {
            if ("revoked" == event.sendType) {
                adapter?.removeByRongId(event.rongId)
                return
            }
            if (event.message?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                val msg = event.message?.textElem
                val info = JsonParser.fromJson(msg?.text, ChatInfo::class.java)
                // The IM timestamp is in seconds, and multiplying by 1000 gives milliseconds. For
                // example, 1200 becomes "1200000", in the same unit as the
                // System.currentTimeMillis values used for local items.
                info?.createtime = event.message?.let { (it.timestamp * 1000).toString() }
                // The IM message ID is stored so withdrawMessage can revoke messages that have no
                // server msgid.
                info?.rongmsguid = event.message?.msgID
                Logger.info("livechat", msg?.text)
                // A text with a goods list updates the shopping card instead of appearing in the
                // list.
                if ("txt" == info?.msgtype) {
                    if (info?.goodslist != null && info?.goodslist?.isNotEmpty() == true) {
                        showShopping(info?.msg, info?.goodslist)
                    } else {
                        // In lecturer mode, only messages from roles "1" and "2" are appended.
                        if (lecturerMode) {
                            if ("1" == info?.userrole || "2" == info?.userrole) {
                                addMessage(info)
                            }
                        } else {
                            addMessage(info)
                        }
                    }
                } else if ("img" == info?.msgtype) {
                    if (lecturerMode) {
                        if ("1" == info?.userrole || "2" == info?.userrole) {
                            addMessage(info)
                        }
                    } else {
                        addMessage(info)
                    }
                } else if ("intolive" == info?.msgtype) {
                } else if ("shutup" == info?.msgtype) {
                    // Mute events change this client's state only when they target the current
                    // user's ID.
                    if (AppCacheStore.getUserId() == info?.msg) {
                        selfShutUp = true
                        if (shutUpList?.isNotEmpty() == true) {
                            if (shutUpList?.contains(info?.msg) == false) {
                                info?.msg?.let { shutUpList?.add(it) }
                            }
                        }
                    }
                } else if ("noshutup" == info?.msgtype) {
                    if (AppCacheStore.getUserId() == info?.msg) {
                        selfShutUp = false
                        if (shutUpList?.isNotEmpty() == true) {
                            if (shutUpList?.contains(info?.msg) == true) {
                                shutUpList?.remove(info?.msg)
                            }
                        }
                    }
                } else if ("withdraw" == info?.msgtype) {
                    // A withdraw is skipped when revokeduid equals the current user. Otherwise the
                    // item whose msgid is the content is removed.
                    if (StringUtils.isEmptyOrNull(info?.revokeduid) || info?.revokeduid != AppCacheStore.getUserId()) {
                        adapter?.removeByMsgId(info?.msg)
                    }
                }
            }
        } else {
            // messages sent by the current user
            if (event.message?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                val msgElem = event.message?.textElem
                val info = JsonParser.fromJson(msgElem?.text, ChatInfo::class.java)
                info?.createtime = event.message?.let { (it.timestamp * 1000).toString() }
                info?.rongmsguid = event.message?.msgID
                if (info?.goodslist != null && info?.goodslist?.isNotEmpty() == true) {
                    showShopping(info?.msg, info?.goodslist)
                } else {
                    if (lecturerMode) {
                        if ("1" == info?.userrole || "2" == info?.userrole) {
                            addMessage(info)
                        }
                    } else {
                        addMessage(info)
                    }
                }
                // Own messages always scroll to the bottom, even when addMessage has just shown
                // the new-message indicator.
                scrollToBottom()
            }
        }
    }

    /**
     * Requires the "info" argument to be a Course01, since the cast fails otherwise, and reads the
     * IM group ID from "courseroomid". Sets up the list without refresh or load-more and turns off
     * change animations for pending-item updates. Then wires the input dialog and scroll listener,
     * shows any entry product card, and finally loads history unless the room is a special class
     * in livestate "1" or "2".
     */
    fun initView() {
        val bundle = arguments
        course = (bundle?.getSerializable("info") as Course01)
        livestate = course?.livestate
        courseRoomId = arguments?.getString("courseroomid")
        userRole = course?.userrole
        shutUpList = course?.shutuplist as MutableList<String>?
        service = InputDialog.getInstance()
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
        layoutManager = LinearLayoutManager(requireActivity())
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager = layoutManager
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.prepare()
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        (rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter = CourseChatAdapter(requireActivity(), this)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        rootView?.findViewById<CardView>(R.id.cv_courselive_switcher)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.courselive_switcher)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_shopping_close)?.setOnClickListener(this)
        // self is in shutuplist
        if (shutUpList?.isNotEmpty() == true) {
            // Users start muted when their ID is already in the room's mute list.
            if (shutUpList?.contains(AppCacheStore.getUserId()) == true) {
                selfShutUp = true
            }
        }
        service?.setDialogListener(object : InputDialog.OnDialogResultListener {
            // Empty input and muted users are rejected before anything is built. Unless a role "1"
            // or "2" user typed text starting with "tjke", a pending item is inserted locally
            // first. sendMessage then runs in every remaining case, with extraTag as the tag.
            override fun onConfirm(dialog: Dialog?, s: String?) {
                dialog?.dismiss()
                if (StringUtils.isEmptyOrNull(s)) {
                    return
                }
                // check if self is shutup
                if (selfShutUp) {
                    ToastUtils.show("您当前已被禁言，请联系管理员")
                    return
                }
                val containTjke = if (s?.startsWith("tjke") == true) 1 else 0
                val userCheck = if (!(userRole == "1" || userRole == "2")) 1 else 0
                val intolive = if (userCheck != 1 && containTjke == 1) 1 else 0
                if (intolive == 0) {
                    (activity as LiveCourseActivity).setScroll()
                    // insert local and send
                    val buildCourseMessage = ImFacade.core.buildCourseMessage(requireActivity(), courseRoomId, userRole, "txt", s, "", "", "", "", "", "", null, "", "", "", "", "")
                    val info = JsonParser.fromJson(buildCourseMessage, ChatInfo::class.java)
                    info?.createtime = System.currentTimeMillis().toString()
                    info?.showloading = true
                    info?.showerror = false
                    adapter?.insertItem(info, userRole, rootView?.findViewById(R.id.recycleview))
                }
                sendMessage("txt", s, "", "", extraTag, "")
            }

            override fun onCancel(dialog: Dialog?) {

            }
        })
        // set recycle view scroll listener
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // When the list is scrolled to its last item, the activity's new-message indicator is
            // hidden.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    if (adapter != null && lastVisibleItemPosition == adapter!!.itemCount - 1) {
                        (activity as LiveCourseActivity).setBottomNewMessageVisible(View.GONE)
                    }
                }
            }
        })
        Logger.info("pagerChanged", "222222")
        showGoodsIfNeeded()
        if ("Y" == course?.ifSpecialClass) {
            if ("1" == course?.livestate || "2" == course?.livestate) {
                return
            }
        }
        loadHistory("")
    }

    /**
     * Requests up to 1000 messages of the current chatType; msgId is sent as given, and the
     * callers here pass an empty string. The returned list is reversed by ChatListUtils, a "tips"
     * item holding course.intips is put first, and setData replaces the adapter contents. A failed
     * request or a non-"0" status leaves the list unchanged.
     */
    fun loadHistory(msgId: String?) {
        // load history message
        val obj = JSONObject()
        obj.put("userid", AppCacheStore.getUserId())
        obj.put("courseroomid", courseRoomId)
        obj.put("type", chatType)
        obj.put("msgid", msgId)
        obj.put("number", "1000")
        obj.put("inittype", "01")
        ServerApi.postSignedRecord("videolive-02", activity, obj.toString(), object : ResponseCallback {
            override fun onSuccess(json: String?) {
                if (!StringUtils.isEmptyOrNull(json)) {
                    val courseInfo = JsonParser.fromJson(json, ChatModel::class.java)
                    if (courseInfo != null && "0" == courseInfo.status) {
                        val msglist = courseInfo.msglist as MutableList<ChatInfo>?
                        if (msglist != null && msglist.size > 0) {
                            ChatListUtils.reverse(msglist)
                        }
                        val info = ChatInfo()
                        info.msgtype = "tips"
                        info.msg = course?.intips
                        // When msglist is null, the tips item is not added and setData receives
                        // null.
                        msglist?.add(0, info)
                        adapter?.setData(msglist, userRole)
                        Logger.debug("listCount", "item=" + msglist?.size)
                    }
                }
            }

            override fun onFailure(s: String?) {

            }
        })
    }

    /**
     * Scrolls to the adapter's last index. With an empty adapter, that index is -1.
     */
    fun scrollToBottom() {
        adapter?.let {
            val last = adapter!!.itemCount - 1
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.scrollToPosition(last)
        }
    }

    fun reset() {

    }

    fun showDialog() {
        // The typed result arrives through the onConfirm listener registered in initView.
        dialog = service?.showCommentDialog(requireActivity(), "说点什么吧", 1000, "")
    }

    private fun resetSelected(selectedView: View) {
        selectedView.isSelected = false
    }

    /**
     * Appends an item and scrolls only if the last visible position equals the adapter's last
     * index. Otherwise the activity shows its new-message indicator and the reader's position is
     * kept.
     */
    fun addMessage(info: ChatInfo?) {
        adapter?.addItem(info)
        var last: Int? = layoutManager?.findLastVisibleItemPosition()
        return if (last != -1 && last == adapter?.itemCount?.minus(1)) {
            scrollToBottom()
        } else {
            (activity as LiveCourseActivity).setBottomNewMessageVisible(View.VISIBLE)
        }
    }

    /**
     * Cancelling drops the scheduled HideShoppingTask. The reference is cleared, so a later call
     * does nothing.
     */
    fun stopTimer() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * Keeps both copies of the live state in step, since onClick, initView and showGoodsIfNeeded
     * read course.livestate rather than the field.
     */
    fun updateLivestate(livestate: String?) {
        this.livestate = livestate
        course?.livestate = livestate
    }

    /**
     * The object key is "v2/videolive/image/" followed by a random UUID, the current millis and
     * ".png", so concurrent uploads get distinct names. On success, sendMessage posts an "img"
     * message with the uploaded URL and size, and with the local path as the tag. On failure, only
     * the error text is shown.
     */
    fun uploadImage(path: String, width: Int, height: Int) {
        val end = StringBuilder().append("v2/videolive/image/")
                .append(UUID.randomUUID().toString())
                .append(System.currentTimeMillis())
                .append(".png")
                .toString()
        QiniuUploader.upload(requireActivity(), "2", true, 1,
                "image", path, end, width, height, object : ResponseCallback {
            override fun onSuccess(json: String?) {
                val result = JsonParser.fromJson(json, UploadResult::class.java)
                sendMessage("img", result?.url, result?.width, result?.height, result?.localPath, "")
            }

            override fun onFailure(s: String?) {
                s?.let { ToastUtils.show(it) }
            }
        })
    }
}
