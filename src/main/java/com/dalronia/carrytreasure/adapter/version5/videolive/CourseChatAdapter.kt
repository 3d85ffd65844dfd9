/*
 * Shows a live-course chat as a RecyclerView list. Each row is a centered notice, a right-aligned
 * bubble for the current user or a left-aligned bubble for others, holding either text or a sized
 * image. Every row inflates the same item_coursechat layout, and bindItem shows or hides its
 * sections for each message. The adapter holds chatList itself; setData, addItem, insertItem,
 * addHistory, the remove methods, updateSendingMessage and clearItems all change it and then call
 * notifyDataSetChanged. One shared touch listener keeps the last MotionEvent for the
 * ItemLongClickListener callbacks, and a failed send posts its ChatInfo to EventBus.
 */
package com.dalronia.carrytreasure.adapter.version5.videolive

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.SpannabelTextView
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMMessage

import java.io.File

import unnamed.AppCacheStore
import unnamed.ItemLongClickListener
import unnamed.DateUtil
import unnamed.DensityUtil
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoader
import unnamed.StringUtils

/**
 * context must be an Activity, because showImagePreview casts it to one when an image is tapped.
 * longClickListener receives every long press that onBindViewHolder does not refuse.
 */
class CourseChatAdapter (var context: Context, var longClickListener: ItemLongClickListener) : RecyclerView.Adapter<CourseChatAdapter.MyHolder>() {

    /**
     * setData stores the caller's list reference, not a copy. Changes made here through add,
     * remove and clear therefore also change the list the caller passed in. Null means no rows.
     */
    var chatList : MutableList<ChatInfo>?= null
    /**
     * The one touchListener instance is attached to all four content views of every row. This
     * field therefore holds the latest event from whichever view was touched last, and the
     * long-click callbacks pass it on.
     */
    private var lastTouchEvent: MotionEvent? = null
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, written only by touchListener. upTime
     * minus downTime is compared with the long-press timeout. For example, down at 1000 and up at
     * 1600 is a 600 ms press.
     */
    var downTime = 0L
    var upTime = 0L
    /**
     * Set by setData, insertItem and addHistory. It is read only when an image on the left side is
     * long-pressed: the value "3" turns that long press off.
     */
    var chatType: String? = ""

    /**
     * Stores every event so the long-click callback can report where the finger was. On ACTION_UP
     * it returns true when the press lasted longer than the long-press timeout. That consumes the
     * release, so a long press does not also fire a click. ACTION_DOWN always returns false so
     * that long-click detection still starts.
     */
    private val touchListener = View.OnTouchListener { _, event ->
        lastTouchEvent = event
        // The action is compared without masking. Multi-touch pointer actions and moves fall to
        // the else branch.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()
                // Returning false leaves the event to the view, so its own click and long-click
                // handling still runs.
                false
            }
            MotionEvent.ACTION_UP -> {
                upTime = System.currentTimeMillis()
                (upTime - downTime) > ViewConfiguration.getLongPressTimeout()
            }
            else -> {
                false
            }
        }
    }

    /**
     * The holder is inner so its click handlers can reach the adapter's showImagePreview and
     * postChatEvent.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * viewtype is the adapter position passed by onBindViewHolder, not a view type. Holders
         * are recycled, so every section this method may show is set to VISIBLE or GONE again on
         * each bind. Otherwise a row would keep the state of the message it showed before.
         */
        fun bindItem(context: Context, chatList: List<ChatInfo>?, viewtype: Int) {
            val chat = chatList?.get(viewtype)
            // The first_view spacer appears only above the row at position 0.
            if (viewtype == 0){
                itemView.findViewById<View>(R.id.first_view).visibility = View.VISIBLE
            }else{
                itemView.findViewById<View>(R.id.first_view).visibility = View.GONE
            }
            // The time/tip strip starts hidden. It is shown again only when the time bucket
            // changes or the row is an intolive notice.
            itemView.findViewById<RelativeLayout>(R.id.rl_tips).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            // Rows whose userid equals the cached user id go on the right; all others go on the
            // left.
            val userid = AppCacheStore.getUserId()
            // The first row never gets a time header, because it has no previous row to compare
            // with.
            if (viewtype > 0) {
                val pretime = chatList?.get(viewtype - 1)?.createtime?.toLong()
                val currtime = chat?.createtime?.toLong()
                // createtime is treated as milliseconds. Dividing by 300000 puts each time into a
                // five-minute bucket, and the header shows when the two buckets differ. For
                // example, 899000 and 901000 are only 2 s apart but fall in buckets 2 and 3, so a
                // header shows. 600000 and 899000 are 299 s apart but both fall in bucket 2, so
                // none shows. Both createtime values must be non-null numeric strings, or !! or
                // toLong throws.
                val a = currtime!! / (60 * 5 * 1000)
                val b = pretime!! / (60 * 5 * 1000)
                if (a != b) {
                    itemView.findViewById<RelativeLayout>(R.id.rl_tips).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_time).text =
                        DateUtil.formatChatTime(chat?.createtime?.toLong())
                }
            }
            // intolive rows are centered notices: both bubbles and the time header are hidden,
            // even if the bucket check above showed them, and msg is shown as the tip text.
            if ("intolive" == chat?.msgtype){
                itemView.findViewById<RelativeLayout>(R.id.rl_right).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rl_left).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rl_tips).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_tip).text = chat.msg
            }else{
                if (userid == chat?.userid) {
                    itemView.findViewById<RelativeLayout>(R.id.rl_right).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.rl_left).visibility = View.GONE
                    ImageLoader.loadRoundImage(
                        chat?.headurl,
                        R.drawable.user_card_head,
                        DensityUtil.dip2px(context, 3f),
                        DensityUtil.dip2px(context, 38f),
                        DensityUtil.dip2px(context, 38f),
                        itemView.findViewById<ImageView>(R.id.teacher_image_right)
                    )
                    itemView.findViewById<TextView>(R.id.teacher_title_right).text = chat?.username
                    // Both content containers are hidden before the when picks one. A msgtype
                    // other than txt or img therefore shows only the avatar and name.
                    itemView.findViewById<RelativeLayout>(R.id.ll_image_right).visibility =
                        View.GONE
                    itemView.findViewById<BorderRelativeLayout>(R.id.rl_txt_content_right).visibility =
                        View.GONE
                    when (chat?.msgtype) {
                        "txt" -> {
                            itemView.findViewById<BorderRelativeLayout>(R.id.rl_txt_content_right).visibility =
                                View.VISIBLE
                            itemView.findViewById<SpannabelTextView>(R.id.tv_content_right).text =
                                chat.msg
                            // showloading is checked first, so if both flags are true the spinner
                            // wins. Both flags are set by updateSendingMessage.
                            if (chat.showloading) {
                                itemView.findViewById<ImageView>(R.id.iv_content_uploading_right).visibility =
                                    View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.iv_content_uploading_right)
                                    .setImageResource(R.drawable.rc_voice_hq_loading)
                                val loadingAnimator = AnimationUtils.loadAnimation(
                                    context,
                                    R.anim.loading_animation
                                )
                                itemView.findViewById<ImageView>(R.id.iv_content_uploading_right)
                                    .startAnimation(loadingAnimator)
                            } else if (chat.showerror) {
                                itemView.findViewById<ImageView>(R.id.iv_content_uploading_right).visibility =
                                    View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.iv_content_uploading_right)
                                    .clearAnimation()
                                itemView.findViewById<ImageView>(R.id.iv_content_uploading_right)
                                    .setImageResource(R.drawable.rc_ic_warning)
                                // Tapping the warning icon posts this ChatInfo through
                                // postChatEvent. The click listener stays set when the row later
                                // binds in another state, but the icon is then either a spinner or
                                // hidden.
                                itemView.findViewById<ImageView>(R.id.iv_content_uploading_right)
                                    .setOnClickListener {
                                        postChatEvent(chat)
                                    }
                            } else {
                                itemView.findViewById<ImageView>(R.id.iv_content_uploading_right).visibility =
                                    View.GONE
                            }
                        }
                        "img" -> {
                            itemView.findViewById<RelativeLayout>(R.id.ll_image_right).visibility =
                                View.VISIBLE
                            // Same loading, error and idle handling as for text, but on the icon
                            // that sits over the image.
                            if (chat.showloading) {
                                itemView.findViewById<ImageView>(R.id.iv_uploading_right).visibility =
                                    View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.iv_uploading_right)
                                    .setImageResource(R.drawable.rc_voice_hq_loading)
                                val loadingAnimator = AnimationUtils.loadAnimation(
                                    context,
                                    R.anim.loading_animation
                                )
                                itemView.findViewById<ImageView>(R.id.iv_uploading_right)
                                    .startAnimation(loadingAnimator)
                            } else if (chat.showerror) {
                                itemView.findViewById<ImageView>(R.id.iv_uploading_right).visibility =
                                    View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.iv_uploading_right)
                                    .clearAnimation()
                                itemView.findViewById<ImageView>(R.id.iv_uploading_right)
                                    .setImageResource(R.drawable.rc_ic_warning)
                                itemView.findViewById<ImageView>(R.id.iv_uploading_right)
                                    .setOnClickListener {
                                        postChatEvent(chat)
                                    }
                            } else {
                                // In the idle state only the icon is hidden; the loading and
                                // error states show it again.
                                itemView.findViewById<ImageView>(R.id.iv_uploading_right).visibility =
                                    View.GONE
                            }

                            //调整下ImageView的宽高，根据宽高比来显示
                            val w: Int
                            val h: Int
                            // The box keeps the image's aspect ratio. Wide images get the width
                            // dip2px(200) and a height scaled to match; tall images get the height
                            // dip2px(340) and a width scaled to match. For imgw 800 and imgh 400,
                            // h is 400/800 of w, so half of w; for 300 by 600, w is half of h.
                            // imgw and imgh must be non-null and accepted by toInt.
                            if (chat.imgw!!.toInt() > chat.imgh!!.toInt()) {
                                w = DensityUtil.dip2px(context, 200f)
                                h = (chat.imgh!!.toFloat() / chat.imgw!!.toFloat() * w).toInt()
                            } else if (chat.imgw!!.toInt() < chat.imgh!!.toInt()) {
                                h = DensityUtil.dip2px(context, 340f)
                                w = (chat.imgw!!.toFloat() / chat.imgh!!.toFloat() * h).toInt()
                            } else if (chat.imgw!!.toInt() == chat.imgh!!.toInt()) {
                                // A square image smaller than 200 keeps its own size through
                                // dip2px; from 200 upward it is capped at dip2px(200) on each
                                // side.
                                if (chat.imgw!!.toInt() < 200) {
                                    w = DensityUtil.dip2px(context, chat.imgw!!.toFloat())
                                    h = DensityUtil.dip2px(context, chat.imgh!!.toFloat())
                                } else {
                                    w = DensityUtil.dip2px(context, 200f)
                                    h = DensityUtil.dip2px(context, 200f)
                                }
                            } else {
                                w = DensityUtil.dip2px(context, 200f)
                                h = DensityUtil.dip2px(context, 340f)
                            }
                            // The cast holds only while iv_right's parent is a RelativeLayout. The
                            // same params object is edited in place.
                            val lp: RelativeLayout.LayoutParams =
                                itemView.findViewById<ImageView>(R.id.iv_right).layoutParams as RelativeLayout.LayoutParams
                            lp.width = w
                            lp.height = h
                            // The local file wins over msg, both for loading and as the key for
                            // the preview. showImagePreview builds picurl with the same rule, so
                            // the tapped image can be found in its list.
                            val picUrl :String?
                            if (StringUtils.isEmptyOrNull(chat.localpath)) {
                                picUrl = chat.msg
                                ImageLoader.loadRoundImage(
                                    chat.msg,
                                    R.drawable.team_image_default,
                                    DensityUtil.dip2px(context, 5f),
                                    w,
                                    h,
                                    itemView.findViewById<ImageView>(R.id.iv_right)
                                )
                            } else {
                                picUrl = chat.localpath
                                ImageLoader.loadRoundImage(
                                    File(chat.localpath!!),
                                    R.drawable.team_image_default,
                                    DensityUtil.dip2px(context, 5f),
                                    w,
                                    h,
                                    itemView.findViewById(R.id.iv_right)
                                )
                            }
                            // The listener captures picUrl from this bind, so a recycled view
                            // previews the message it currently shows.
                            itemView.findViewById<ImageView>(R.id.iv_right)
                                .setOnClickListener { v ->
                                    showImagePreview(picUrl, v)
                                }
                        }
                    }
                } else {
                    // Messages from other users use the left layout, which has its own avatar,
                    // name and content views.
                    itemView.findViewById<RelativeLayout>(R.id.rl_right).visibility = View.GONE
                    itemView.findViewById<RelativeLayout>(R.id.rl_left).visibility = View.VISIBLE

                    ImageLoader.loadRoundImage(
                        chat?.headurl,
                        R.drawable.user_card_head,
                        DensityUtil.dip2px(context, 3f),
                        DensityUtil.dip2px(context, 38f),
                        DensityUtil.dip2px(context, 38f),
                        itemView.findViewById(R.id.teacher_image)
                    )
                    itemView.findViewById<TextView>(R.id.teacher_title).text = chat?.username
                    // Only userrole "1" or "2" gets the blue name and the ffde73 bubble. Any other
                    // role, including null, gets a grey name and a white bubble.
                    if ("1" != chat?.userrole && "2" != chat?.userrole) {
                        itemView.findViewById<TextView>(R.id.teacher_title)
                            .setTextColor(Color.parseColor("#777777"))
                        itemView.findViewById<BorderRelativeLayout>(R.id.rl_txt_content)
                            .setContentColorResource(com.dalronia.saleshelper.R.color.white)
                    } else {
                        itemView.findViewById<TextView>(R.id.teacher_title)
                            .setTextColor(Color.parseColor("#3489cc"))
                        itemView.findViewById<BorderRelativeLayout>(R.id.rl_txt_content)
                            .setContentColorResource(R.color.color_ffde73)
                    }

                    // tv_question_status, the image block and the text bubble start hidden. Only
                    // the tips branch shows the status view again.
                    itemView.findViewById<TextView>(R.id.tv_question_status).visibility =
                        View.GONE
                    itemView.findViewById<LinearLayout>(R.id.ll_image).visibility = View.GONE
                    itemView.findViewById<BorderRelativeLayout>(R.id.rl_txt_content).visibility =
                        View.GONE
                    when (chat?.msgtype) {
                        "tips" -> {

                            // tips rows replace the avatar, name and colors set above with the
                            // official icon, a fixed title and the highlighted bubble, whatever
                            // the sender's role.
                            ImageLoader.loadRoundImage(
                                R.mipmap.official_icon,
                                R.drawable.user_card_head,
                                DensityUtil.dip2px(context, 3f),
                                DensityUtil.dip2px(context, 38f),
                                DensityUtil.dip2px(context, 38f),
                                itemView.findViewById(R.id.teacher_image)
                            )
                            // This fixed title string takes the place of chat.username for every
                            // tips row.
                            itemView.findViewById<TextView>(R.id.teacher_title).text = "管理员"
                            itemView.findViewById<TextView>(R.id.teacher_title)
                                .setTextColor(Color.parseColor("#3489cc"))


                            itemView.findViewById<TextView>(R.id.tv_question_status).visibility =
                                View.VISIBLE
                            itemView.findViewById<BorderRelativeLayout>(R.id.rl_txt_content).visibility =
                                View.VISIBLE
                            itemView.findViewById<BorderRelativeLayout>(R.id.rl_txt_content)
                                .setContentColorResource(R.color.color_ffde73)
                            itemView.findViewById<SpannabelTextView>(R.id.tv_content_left).text =
                                chat.msg
                        }
                        "txt" -> {
                            itemView.findViewById<BorderRelativeLayout>(R.id.rl_txt_content).visibility =
                                View.VISIBLE
                            itemView.findViewById<SpannabelTextView>(R.id.tv_content_left).text =
                                chat.msg
                        }

                        "img" -> {
                            // Image sizing repeats the right-side rules: dip2px(200) wide for wide
                            // images, dip2px(340) tall for tall ones, and squares capped at 200.
                            itemView.findViewById<LinearLayout>(R.id.ll_image).visibility =
                                View.VISIBLE
                            //调整下ImageView的宽高，根据宽高比来显示
                            val w: Int
                            val h: Int
                            if (chat.imgw!!.toInt() > chat.imgh!!.toInt()) {
                                w = DensityUtil.dip2px(context, 200f)
                                h = (chat.imgh!!.toFloat() / chat.imgw!!.toFloat() * w).toInt()
                            } else if (chat.imgw!!.toInt() < chat.imgh!!.toInt()) {
                                h = DensityUtil.dip2px(context, 340f)
                                w = (chat.imgw!!.toFloat() / chat.imgh!!.toFloat() * h).toInt()
                            } else if (chat.imgw!!.toInt() == chat.imgh!!.toInt()) {
                                if (chat.imgw!!.toInt() < 200) {
                                    w = DensityUtil.dip2px(context, chat.imgw!!.toFloat())
                                    h = DensityUtil.dip2px(context, chat.imgh!!.toFloat())
                                } else {
                                    w = DensityUtil.dip2px(context, 200f)
                                    h = DensityUtil.dip2px(context, 200f)
                                }
                            } else {
                                w = DensityUtil.dip2px(context, 200f)
                                h = DensityUtil.dip2px(context, 340f)
                            }
                            // Unlike the right side, iv_left sits in a LinearLayout here, so the
                            // cast uses LinearLayout.LayoutParams.
                            val lp = itemView.findViewById<ImageView>(R.id.iv_left).layoutParams as LinearLayout.LayoutParams
                            lp.width = w
                            lp.height = h
                            // As on the right, a non-empty localpath is preferred over msg. This
                            // keeps picUrl equal to the picurl that showImagePreview computes.
                            val picUrl :String?
                            if (StringUtils.isEmptyOrNull(chat.localpath)) {
                                picUrl = chat.msg
                                ImageLoader.loadRoundImage(
                                        chat.msg,
                                        R.drawable.team_image_default,
                                        DensityUtil.dip2px(context, 5f),
                                        w,
                                        h,
                                        itemView.findViewById(R.id.iv_left)
                                )
                            } else {
                                picUrl = chat.localpath
                                ImageLoader.loadRoundImage(
                                        File(chat.localpath!!),
                                        R.drawable.team_image_default,
                                        DensityUtil.dip2px(context, 5f),
                                        w,
                                        h,
                                        itemView.findViewById(R.id.iv_left)
                                )
                            }
                            itemView.findViewById<ImageView>(R.id.iv_left)
                                    .setOnClickListener { v ->
                                        showImagePreview(picUrl, v)
                                    }
                        }
                    }
                }
            }
        }
    }

    /**
     * viewType is not used; every row gets the same item_coursechat layout, and bindItem adapts
     * it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
                LayoutInflater.from(context).inflate(R.layout.item_coursechat, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows rather than failing.
        return chatList?.size ?: 0
    }

    /**
     * Removes only the first row whose msgid equals the argument; a null argument matches a row
     * with a null msgid. chatList must be non-null. The list is refreshed even when nothing
     * matched.
     */
    fun removeByMsgId(msgid: String?) {
        val iterator = chatList!!.iterator()
        while (iterator.hasNext()) {
            val p = iterator.next()
            if (p.msgid == msgid) {
                iterator.remove()
                break
            }
        }
        notifyDataSetChanged()
    }
    /**
     * Same as removeByMsgId but matches rongmsguid, which updateSendingMessage fills from
     * V2TIMMessage.msgID.
     */
    fun removeByRongId(msgid: String?) {
        val iterator = chatList!!.iterator()
        while (iterator.hasNext()) {
            val p = iterator.next()
            if (p.rongmsguid == msgid) {
                iterator.remove()
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole list by reference and redraws everything.
     */
    fun setData(list: MutableList<ChatInfo>?, chatType: String?) {
        chatList = list
        this.chatType = chatType
        notifyDataSetChanged()
    }

    fun updateSendingMessage(
        showloading: Boolean,
        showerror: Boolean,
        msg: String?,
        localpath:String?,
        v2TIMMessage: V2TIMMessage?,
        msgid:String?
    ) {
        // Scans from the newest message backwards, so the most recent matching message is updated.
        // A row with a matching localpath is updated and ends the scan. Otherwise a row of the
        // current user is compared by msg text. On a text match, msg is kept and only the status
        // fields and ids change. Only one row is ever updated.
        for (i in chatList!!.size -1 downTo 0){
            // A row whose localpath is set but differs does not stop here; it still goes on to the
            // text check below.
            if (!StringUtils.isEmptyOrNull(chatList?.get(i)?.localpath)){
                if (localpath == chatList?.get(i)?.localpath){
                    // On a localpath match, msg is replaced too. The preview and the image loader
                    // still prefer localpath while it stays non-empty.
                    chatList?.get(i)?.msg = msg
                    chatList?.get(i)?.showloading = showloading
                    chatList?.get(i)?.showerror = showerror
                    chatList?.get(i)?.msgid = msgid
                    if (v2TIMMessage != null) {
                        chatList?.get(i)?.rongmsguid = v2TIMMessage.msgID
                    }
                    break
                }
            }
            // The text check also matches when both msg and the row's msg are null.
            if (msg == chatList?.get(i)?.msg && AppCacheStore.getUserId() == chatList?.get(i)?.userid) {
                chatList?.get(i)?.showloading = showloading
                chatList?.get(i)?.showerror = showerror
                chatList?.get(i)?.msgid = msgid
                if (v2TIMMessage != null) {
                    chatList?.get(i)?.rongmsguid = v2TIMMessage.msgID
                }
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Appends without scrolling. info must be non-null, or !! throws.
     */
    fun addItem(info: ChatInfo?) {
        if (chatList == null) {
            chatList = ArrayList()
        }
        chatList!!.add(info!!)
        notifyDataSetChanged()
    }

    fun insertItem(info: ChatInfo?, chatType: String?,recyclerview: RecyclerView?) {
        if (chatList == null) {
            chatList = ArrayList()
        }
        this.chatType = chatType
        // Appends at the end. The scroll target is the new last index.
        chatList?.add(chatList!!.size,info!!)
        notifyDataSetChanged()
        // After the append itemCount equals the new size, so itemCount - 1 is the index of the
        // item just added.
        recyclerview?.scrollToPosition(itemCount - 1)
    }

    /**
     * History is inserted starting at index 1, so the item at index 0 stays first. An empty
     * chatList takes it from index 0, and list must be non-null.
     */
    fun addHistory(list: MutableList<ChatInfo>?, chatType: String?) {
        if (chatList == null) {
            chatList = ArrayList()
        }
        // For example, with 5 items present and 3 history items, the new ones take indices 1 to 3,
        // and the old items at 1 to 4 move to 4 to 7.
        chatList!!.addAll(minOf(1, chatList!!.size), list!!)
        this.chatType = chatType
        notifyDataSetChanged()
    }

    /**
     * 图片查看器
     */
    private fun showImagePreview(imgUrl: String?, view: View) {
        //这里拿到指定图片的地址，并保存在原图片地址列表中
        val mDragImages = ArrayList<GroupPic>()
        // Collects every img row in list order, whichever side it is on. The viewer can then page
        // through all chat images.
        for (i in chatList!!.indices) {
            if ("img" == chatList!![i].msgtype) {
                val url = GroupPic()
                url.imgh = chatList!![i].imgh
                url.imgw = chatList!![i].imgw
                // Same rule as picUrl in bindItem: localpath if non-empty, otherwise msg.
                url.picurl = if (StringUtils.isEmptyOrNull(chatList?.get(i)?.localpath)) chatList!![i].msg else chatList!![i].localpath
                mDragImages.add(url)
            }
        }
        // 查找被点击图片对应的下标，方便滑到对应的图片
        var srcIndex = 0
        for (i in mDragImages.indices) {
            if (imgUrl == mDragImages[i].picurl) {
                srcIndex = i
                break
            }
        }
        // The cast throws ClassCastException unless the adapter was created with an Activity
        // context.
        DragImageViewer.startWithElement(
            context as Activity,
            mDragImages,
            srcIndex,
            view
        )
    }

    /**
     * Clears the shared list in place, so the caller's list is emptied too; a null list is left
     * null.
     */
    fun clearItems() {
        chatList?.clear()
        notifyDataSetChanged()
    }

    /**
     * Each bind attaches the listeners to both the left and right views, whichever side is
     * visible. Each lambda captures this bind's position, and chatList must hold that index when a
     * long press fires.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, chatList,position)
        holder.itemView.findViewById<SpannabelTextView>(R.id.tv_content_left).setOnTouchListener(touchListener)
        holder.itemView.findViewById<SpannabelTextView>(R.id.tv_content_left).setOnLongClickListener {
            val msgtype = chatList?.get(position)?.msgtype
            // Long presses on tips rows return false, so they are not consumed and no callback
            // runs.
            if ("tips" == msgtype){
                false
            }else {
                longClickListener.onItemLongClick(lastTouchEvent, holder.itemView.findViewById<SpannabelTextView>(R.id.tv_content_left), position, chatList!![position])
                true
            }
        }

        holder.itemView.findViewById<ImageView>(R.id.iv_left).setOnTouchListener(touchListener)
        holder.itemView.findViewById<ImageView>(R.id.iv_left).setOnLongClickListener {
            // When chatType is "3", long presses on others' images are not consumed and no
            // callback runs.
            if ("3" == chatType ){
                false
            }else {
                longClickListener.onItemLongClick(
                    lastTouchEvent,
                    holder.itemView.findViewById<ImageView>(R.id.iv_left),
                    position,
                    chatList!![position]
                )
                true
            }
        }
        // Own text and own images always forward long presses, whatever chatType or msgtype is.
        holder.itemView.findViewById<SpannabelTextView>(R.id.tv_content_right).setOnTouchListener(touchListener)
        holder.itemView.findViewById<SpannabelTextView>(R.id.tv_content_right).setOnLongClickListener {
            longClickListener.onItemLongClick(lastTouchEvent, holder.itemView.findViewById<SpannabelTextView>(R.id.tv_content_right), position, chatList!![position])
            true
        }

        holder.itemView.findViewById<ImageView>(R.id.iv_right).setOnTouchListener(touchListener)
        holder.itemView.findViewById<ImageView>(R.id.iv_right).setOnLongClickListener {
            longClickListener.onItemLongClick(lastTouchEvent, holder.itemView.findViewById<ImageView>(R.id.iv_right), position, chatList!![position])
            true
        }

        // The last row gets dip2px(45) bottom padding and every other row dip2px(30). Every change
        // calls notifyDataSetChanged, so the row that used to be last returns to 30 on its next
        // bind.
        if (position == chatList!!.size -1){
            holder.itemView.setPadding(0,0,0, DensityUtil.dip2px(context,45f))
        }else {
            holder.itemView.setPadding(0, 0, 0, DensityUtil.dip2px(context, 30f))
        }
    }

    /**
     * 重发提交
     */
    private fun postChatEvent(info: ChatInfo) {
        // Resending is left to whoever subscribes to ChatInfo events on the EventBus.
        EventBus.getDefault().post(info)
    }
}
