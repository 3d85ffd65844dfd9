/*
 * Shows comment rows for live, course or series screens in a RecyclerView, and the type string
 * decides which fields and controls each row uses. The adapter keeps one mutable list, and every
 * change to it calls notifyDataSetChanged, so all visible rows bind again. MyHolder.bind fills a
 * row and wires its click listeners, which lead to like toggling, reply and edit dialogs, and
 * profile screens. Likes change the bound CommentInfo in place once the server confirms, then
 * rebind the rows. Replies are posted through ServerApi, and CourseReplyCallback or
 * LiveReplyCallback handles the result, refreshing the list over EventBus rather than through this
 * adapter.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.adapter.version5.SeriesReplyAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.CommentInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImFacade
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * The type is compared with "series", "course" and "live" to choose each branch in bind. liveId is
 * only forwarded to postReply and never shown.
 */
class LivePlayerAdapter(
    var context: Context,
    var type: String,
    var liveId: String?
) : RecyclerView.Adapter<LivePlayerAdapter.MyHolder>() {
    /**
     * This is the list every bind reads by position. It is reassigned by replaceData, so a list
     * read earlier through getData may not be the current one.
     */
    var comments: MutableList<CommentInfo> = mutableListOf()

    /**
     * Inserting at index 0 puts the new comment at the top of the list.
     */
    fun addComment(commentInfo: CommentInfo) {
        comments.add(0, commentInfo)
        notifyDataSetChanged()
    }

    /**
     * The old list is emptied in place, and then the adapter keeps the caller's own list object.
     * From then on, changes made to that list by either side show up in both.
     */
    fun replaceData(list: MutableList<CommentInfo>) {
        comments.clear()
        comments = list
        notifyDataSetChanged()
    }

    /**
     * Adds the items after the existing ones, keeping the current order.
     */
    fun appendData(list: MutableList<CommentInfo>) {
        comments.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that changes it must still call a
     * notify method.
     */
    fun getData(): MutableList<CommentInfo> {
        return comments
    }

    fun clearData() {
        comments.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (comments.size == 0) 0 else comments.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = View.inflate(context, R.layout.liveplayer_item_layout, null)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Passing the adapter itself lets the like handler call notifyDataSetChanged after it
        // changes the CommentInfo.
        holder.bind(comments[position], context, type, this, liveId)
    }


    /**
     * Every view is looked up with findViewById on each bind, and no view references are cached in
     * the holder.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Sets text, visibility and listeners for every view a recycled row might have changed
         * before, and reads fields chosen by type.
         */
        fun bind(
            commentInfo: CommentInfo,
            context: Context,
            type: String,
            adapter: LivePlayerAdapter,
            liveId: String?
        ) {
            // Series comments keep the avatar in headpic, while other types use headurl. The
            // user_card_head drawable is the placeholder.
            ImageLoader.loadImage(
                if (type == "series") commentInfo.headpic else commentInfo.headurl,
                R.drawable.user_card_head,
                itemView.findViewById<CircleImageView>(R.id.headImage)
            )
            val screenWidth = DensityUtil.screenWidth
            itemView.findViewById<TextView>(R.id.name)?.text = commentInfo.username
            if ("Y" == commentInfo.isVip) {
                val vipIcon = ContextCompat.getDrawable(context, R.mipmap.wode_vip_small)
                if (vipIcon != null) {
                    // setCompoundDrawables draws nothing unless bounds are set. The top edge sits
                    // 1dp down from 0.
                    vipIcon.setBounds(
                        0,
                        DensityUtil.dp2px(context, 1f),
                        vipIcon.minimumWidth,
                        vipIcon.minimumHeight
                    )
                    itemView.findViewById<TextView>(R.id.name)?.setCompoundDrawables(
                        null,
                        null,
                        vipIcon,
                        null
                    )
                    itemView.findViewById<TextView>(R.id.name)
                        ?.compoundDrawablePadding = DensityUtil.dp2px(
                        context,
                        5f
                    )

                }
            } else {
                // The drawable is cleared because holders are recycled, so a non-VIP row could
                // otherwise keep a VIP icon from an earlier bind.
                itemView.findViewById<TextView>(R.id.name)
                    ?.setCompoundDrawables(
                        null,
                        null,
                        null,
                        null
                    )
            }
            // measure(0, 0) measures with UNSPECIFIED specs, so measuredWidth is the full natural
            // width of the time text.
            itemView.findViewById<TextView>(R.id.time)?.measure(0, 0)
            // The name is capped so it does not push the time off the row. For example, on a
            // 1080px screen at density 3, 70dp is 210px, and with a 200px time text this gives
            // 1080 - 210 - 200 = 670px.
            itemView.findViewById<TextView>(R.id.name)?.maxWidth = screenWidth -
                    DensityUtil.dp2px(context, 70f) -
                    itemView.findViewById<TextView>(R.id.time)!!.measuredWidth
            if (type == "series") {
                itemView.findViewById<BorderTextView>(R.id.reply_comment).text = "回复"
                itemView.findViewById<BorderTextView>(R.id.reply_comment)
                    .setTextColor(Color.parseColor("#648ADA"))
                itemView.findViewById<BorderTextView>(R.id.reply_comment)
                    .setContentColorResource(com.dalronia.saleshelper.R.color.white)
                // For series rows, canreply set to "Y" shows the reply button, and any other value
                // hides it.
                if ("Y" == commentInfo.canreply) {
                    itemView.findViewById<BorderTextView>(R.id.reply_comment).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<BorderTextView>(R.id.reply_comment).visibility = View.GONE
                }

            }
            if (type == "series") {
                itemView.findViewById<TextView>(R.id.time)
                        ?.text = commentInfo.createtime
                itemView.findViewById<TextView>(R.id.contentText).text = commentInfo.msg
                // A nested SeriesReplyAdapter is made and bound on every bind, and it shows the
                // replies under the comment.
                if (null != commentInfo.rComments && commentInfo.rComments!!.isNotEmpty()) {
                    itemView.findViewById<LinearLayout>(R.id.series_reply_layout).visibility = View.VISIBLE
                    val adapters = SeriesReplyAdapter(context)
                    RecyclerViewBinder.bind(
                        context,
                        itemView.findViewById<RecyclerView>(R.id.reply_RecyclerView),
                        adapters
                    )
                    // With more than three replies, only the first three are shown at first, and
                    // the expand link is displayed. For example, 5 replies show subList(0, 3)
                    // until the link is tapped.
                    if (commentInfo.rComments!!.size > 3) {
                        itemView.findViewById<View>(R.id.check_reply_line).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.check_reply_all).visibility = View.VISIBLE
                        adapters.setData(
                            commentInfo.rComments!!.subList(
                                0, 3
                            )
                        )
                    } else {
                        itemView.findViewById<View>(R.id.check_reply_line).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.check_reply_all).visibility = View.GONE
                        adapters.setData(
                            commentInfo.rComments!!
                        )
                    }
                    // The link's current label is the only toggle state. "查看全部 >" expands the list
                    // to all replies and changes the label, and any other label collapses it back
                    // to the first three.
                    val listener = View.OnClickListener {
                        if ("查看全部 >" == itemView.findViewById<TextView>(R.id.check_reply_all)
                                .text.toString()
                        ) {
                            itemView.findViewById<TextView>(R.id.check_reply_all).text = "收起全部 >"
                            adapters.setData(
                                commentInfo.rComments!!
                            )
                        } else {
                            itemView.findViewById<TextView>(R.id.check_reply_all).text = "查看全部 >"
                            adapters.setData(
                                commentInfo.rComments!!
                                    .subList(
                                        0, 3
                                    )
                            )
                        }

                    }
                    itemView.findViewById<TextView>(R.id.check_reply_all)
                        .setOnClickListener(listener)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.series_reply_layout).visibility =
                        View.GONE
                }
            } else {
                // Live and course comments take their time and text from commenttime and ccontent,
                // not from createtime and msg.
                itemView.findViewById<TextView>(R.id.time)
                    ?.text = commentInfo.commenttime
                itemView.findViewById<TextView>(R.id.contentText).text = commentInfo.ccontent
                // An empty rcontent means the comment has no reply yet, so the reply block and the
                // edit button are hidden.
                if (StringUtils.isEmptyOrNull(commentInfo.rcontent)) {
                    itemView.findViewById<RelativeLayout>(R.id.reply_layout)
                        ?.visibility = View.GONE
                    itemView.findViewById<BorderTextView>(R.id.edit_comment).visibility =
                        View.GONE
                    // A course row keeps the reply button's style from the layout. A live row is
                    // given the "回复" label and colors on every bind.
                    if (type == "course" && "Y" == commentInfo.canreply) {
                        itemView.findViewById<BorderTextView>(R.id.reply_comment).visibility =
                            View.VISIBLE
                    } else if (type == "live" && "Y" == commentInfo.canreply) {
                        itemView.findViewById<BorderTextView>(R.id.reply_comment).visibility =
                            View.VISIBLE
                        itemView.findViewById<BorderTextView>(R.id.reply_comment).text = "回复"
                        itemView.findViewById<BorderTextView>(R.id.reply_comment)
                            .setTextColor(Color.parseColor("#648ADA"))
                        itemView.findViewById<BorderTextView>(R.id.reply_comment)
                            .setContentColorResource(com.dalronia.saleshelper.R.color.white)
                    } else {
                        itemView.findViewById<BorderTextView>(R.id.reply_comment).visibility =
                            View.GONE
                    }

                } else {
                    // When a reply exists, it is shown as the reply role, a full-width colon, and
                    // then the reply text.
                    itemView.findViewById<RelativeLayout>(R.id.reply_layout)
                        ?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.reply_role)?.text =
                        commentInfo.replyrole + "："
                    itemView.findViewById<TextView>(R.id.reply_content)
                        ?.text = commentInfo.rcontent
                    // For a course comment that already has a reply, reply is swapped for edit. A
                    // live comment still only offers a new reply.
                    if (type == "course" && "Y" == commentInfo.canreply) {
                        itemView.findViewById<BorderTextView>(R.id.reply_comment).visibility =
                            View.GONE
                        itemView.findViewById<BorderTextView>(R.id.edit_comment).visibility =
                            View.VISIBLE
                    } else if (type == "live" && "Y" == commentInfo.canreply) {
                        itemView.findViewById<BorderTextView>(R.id.edit_comment).visibility =
                            View.GONE
                        itemView.findViewById<BorderTextView>(R.id.reply_comment).visibility =
                            View.VISIBLE
                        itemView.findViewById<BorderTextView>(R.id.reply_comment).text = "回复"
                        itemView.findViewById<BorderTextView>(R.id.reply_comment)
                            .setTextColor(Color.parseColor("#648ADA"))
                        itemView.findViewById<BorderTextView>(R.id.reply_comment)
                            .setContentColorResource(com.dalronia.saleshelper.R.color.white)
                    } else {
                        itemView.findViewById<BorderTextView>(R.id.edit_comment).visibility =
                            View.GONE
                        itemView.findViewById<BorderTextView>(R.id.reply_comment).visibility =
                            View.GONE
                    }
                }
            }


            // A series row shows the title it came from wrapped in 《》, and the line is hidden when
            // title is empty.
            if (type == "series") {
                if (StringUtils.isEmptyOrNull(commentInfo.title)) {
                    itemView.findViewById<TextView>(R.id.pinglun_series)
                        ?.visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.pinglun_series)
                        ?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.pinglun_series)
                        ?.text = "来自《" + commentInfo.title + "》"
                }
            } else {
                // The course-title line is left out inside CourseDetailActivity, and it is also
                // left out when coursetitle is empty.
                if (!StringUtils.isEmptyOrNull(commentInfo.coursetitle) && context !is CourseDetailActivity) {
                    itemView.findViewById<TextView>(R.id.pinglun_course)
                        ?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.pinglun_course)
                        ?.text = "评论课程：" + commentInfo.coursetitle
                } else {
                    itemView.findViewById<TextView>(R.id.pinglun_course)
                        ?.visibility = View.GONE
                }
            }
            // The user id is read once per bind, and every click listener below captures that
            // value.
            val userId =
                AppCacheStore.getUserId()
            if (type == "course") {
                itemView.findViewById<LinearLayout>(R.id.zan_layout).visibility = View.VISIBLE
                // An empty or "0" count shows the word "点赞" instead of a number. For example, "0"
                // shows "点赞" and "12" shows "12".
                val zanNum = if (StringUtils.isEmptyOrNull(commentInfo.zannum) || commentInfo.zannum == "0") {
                    "点赞"
                } else {
                    commentInfo.zannum
                }
                itemView.findViewById<TextView>(R.id.zan_number)?.text = zanNum
                // The check is case-insensitive, so "y" also counts as liked.
                if ("Y".equals(commentInfo.iszan, true)) {
                    itemView.findViewById<ImageView>(R.id.zan_icon)?.setImageResource(R.drawable.news_yizan)
                    itemView.findViewById<TextView>(R.id.zan_number)?.setTextColor(Color.parseColor("#7E75D9"))
                } else {
                    itemView.findViewById<ImageView>(R.id.zan_icon)?.setImageResource(R.drawable.news_zan)
                    itemView.findViewById<TextView>(R.id.zan_number)?.setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.zan_layout).visibility = View.GONE
            }
            // The like listeners are set for every type, but for non-course types the zan_layout
            // holding them is hidden.
            itemView.findViewById<ImageView>(R.id.zan_icon).setOnClickListener {
                toggleLike(context, userId, commentInfo, adapter)
            }
            itemView.findViewById<TextView>(R.id.zan_number).setOnClickListener {
                toggleLike(context, userId, commentInfo, adapter)
            }
            itemView.findViewById<BorderTextView>(R.id.reply_comment).setOnClickListener {
                showReplyDialog(context,
                    type,
                    userId,
                    commentInfo,
                    liveId)
            }
            itemView.findViewById<BorderTextView>(R.id.edit_comment)
                ?.setOnClickListener {
                    showEditDialog(context,
                        commentInfo,
                        type,
                        userId,
                        liveId)
                }
            // The avatar and the name both open the same profile, keyed by personid.
            itemView.findViewById<CircleImageView>(R.id.headImage).setOnClickListener {
                openHeadProfile(context,commentInfo)
            }
            itemView.findViewById<TextView>(R.id.name).setOnClickListener {
                openNameProfile(context, commentInfo)
            }
            // Tapping the reply role opens the profile of the user who replied.
            itemView.findViewById<TextView>(R.id.reply_role).setOnClickListener {
                openReplyUserProfile(commentInfo, context)
            }
        }

        /**
         * Sends the like state opposite to the current one. The local count and flag change only
         * after the server returns status "0".
         */
        fun toggleLike(
            context: Context,
            userId: String?,
            commentInfo: CommentInfo,
            adapter: LivePlayerAdapter
        ) {
            val zanState = if ("Y".equals(commentInfo.iszan,true)) "N" else "Y"
            val jsonObject = JSONObject()
            jsonObject.put("userid", userId)
            jsonObject.put("commentid", commentInfo.commentid)
            jsonObject.put("iszan", zanState)
            // The fields userid, commentid and iszan are posted to the "course-28" action.
            ServerApi.postSignedAction(
                "course-28",
                context,
                jsonObject.toString(),
                object : ResponseCallback {
                    override fun onSuccess(response: String?) {
                        if (StringUtils.isEmptyOrNull(response)) {
                            ToastUtils.show("点赞出错")
                            return
                        }
                        val info: BaseInfo? = JsonParser.fromJson(response, BaseInfo::class.java)
                        if ("0" == info?.status) {
                            // An empty zannum counts as "0" before the change is applied.
                            var zan = if (StringUtils.isEmptyOrNull(commentInfo.zannum)) {
                                "0"
                            } else {
                                commentInfo.zannum
                            }
                            // For example, with zannum "5" and iszan "N", zanState is "Y", so
                            // after success iszan becomes "Y" and zannum becomes "6". Unliking
                            // from "6" gives "5".
                            if ("Y".equals(zanState, true)) {
                                commentInfo.iszan = "Y"
                                commentInfo.zannum = (zan?.toInt()?.plus(1)).toString()
                            } else {
                                commentInfo.iszan = "N"
                                commentInfo.zannum = (zan?.toInt()?.minus(1)).toString()
                            }
                            // Rebinds all rows, so the icon, color and count are read again from
                            // the changed CommentInfo.
                            adapter.notifyDataSetChanged()
                        } else {
                            info?.msg?.let { ToastUtils.show(it) }
                        }
                    }

                    // A transport failure shows the same toast as an empty response.
                    override fun onFailure(error: String?) {
                        ToastUtils.show("点赞出错")
                    }
                })
        }

        /**
         * Opens an empty comment dialog, and a non-empty confirmed text is passed to postReply.
         */
        private fun showReplyDialog(
            context: Context,
            type: String,
            userId: String?,
            commentInfo: CommentInfo,
            liveId: String?
        ) {
            val dialogManager = DialogManager.getInstance()
            var dialog = dialogManager?.showCommentDialog(context, "说点什么吧....", 0, "")
            // The listener is registered on the instance from getInstance before show() is called,
            // so a confirm always goes to this row's comment.
            dialogManager?.setDialogListener(object : DialogManager.OnDialogResultListener {
                override fun onCancel(dialog: Dialog?) {
                    //取消回调
                }

                override fun onConfirm(dialog: Dialog?, text: String?) {
                    // On empty text the method returns without dismissing the dialog, so the user
                    // can keep typing.
                    if (StringUtils.isEmptyOrNull(text)) {
                        ToastUtils.show("请输入回复内容")
                        return
                    } else {
                        //确定回调
                        dialog?.dismiss()
                        postReply(context,
                            type,
                            userId,
                            text!!,
                            commentInfo,
                            liveId)
                    }
                }
            })
            dialog?.show()
        }

        /**
         * Works like showReplyDialog, but the dialog starts with the existing reply text.
         * Confirming sends the text through postReply in the same way as a new reply.
         */
        private fun showEditDialog(
            context: Context,
            commentInfo: CommentInfo,
            type: String,
            userId: String?,
            liveId: String?
        ) {
            val dialogManager = DialogManager.getInstance()
            var dialog = dialogManager?.showCommentDialog(context, "说点什么吧....", 0, commentInfo.rcontent)
            dialogManager?.setDialogListener(object : DialogManager.OnDialogResultListener {
                override fun onCancel(dialog: Dialog?) {
                    //取消回调
                }

                override fun onConfirm(dialog: Dialog?, text: String?) {
                    if (StringUtils.isEmptyOrNull(text)) {
                        ToastUtils.show("请输入回复内容")
                        return
                    } else {
                        //确定回调
                        dialog?.dismiss()
                        postReply(context,
                            type,
                            userId,
                            text!!,
                            commentInfo,
                            liveId)
                    }
                }
            })
            dialog?.show()
        }

        /**
         * Course replies go to the "course-35" action with userid, commentid and replycontent, and
         * CourseReplyCallback handles the result. Every other type is sent as a chat message to
         * the "live-98" action.
         */
        fun postReply(
            context: Context,
            type: String,
            userId: String?,
            content: String,
            commentInfo: CommentInfo,
            liveId: String?
        ) {
            val jsonObject = JSONObject()
            jsonObject.put("userid", userId)
            jsonObject.put("commentid", commentInfo.commentid)
            jsonObject.put("replycontent", content)
            if (type == "course") {
                ServerApi.postSignedAction(
                    "course-35",
                    context,
                    jsonObject.toString(),
                    CourseReplyCallback()
                )
            } else {
                val replyContent: String
                val replyLiveId: String?
                val roomId: String?
                if (type == "live") {
                    replyContent = commentInfo.ccontent
                    replyLiveId = liveId
                    roomId = ""
                } else {
                    replyContent = commentInfo.msg
                    // Non-live comments use their own live id when present, otherwise the adapter's id goes last
                    if (!StringUtils.isEmptyOrNull(commentInfo.liveid)) {
                        replyLiveId = commentInfo.liveid
                        roomId = ""
                    } else {
                        roomId = liveId
                        replyLiveId = ""
                    }
                }
                // The values passed to buildChatMessageJson under the keys "username" and
                // "headurl" are read from the "GetDevice" MMKV store, and each defaults to "" when
                // missing.
                val device = MmkvHelper.getMmkv("GetDevice")
                // The message carries the new content, the quoted comment's msguid and username,
                // and the replyContent chosen above. LiveReplyCallback handles the result.
                ServerApi.postSignedAction(
                    "live-98",
                    context,
                    ImFacade.buildChatMessageJson(
                        userId,
                        device?.decodeString("username", ""),
                        device?.decodeString("headurl", ""),
                        "",
                        "",
                        replyLiveId,
                        0,
                        false,
                        "",
                        null,
                        "txt",
                        content,
                        0,
                        0,
                        "N",
                        "Y",
                        commentInfo.msguid,
                        commentInfo.username,
                        replyContent,
                        "S",
                        "",
                        "",
                        roomId ?: ""
                    ),
                    LiveReplyCallback()
                )
            }
        }

        private fun openHeadProfile(
            context: Context,
            commentInfo: CommentInfo
        ) {
            context.startActivity<NewOtherPersonCenterActivity>(
                "userid" to commentInfo.personid
            )
        }

        private fun openNameProfile(
            context: Context,
            commentInfo: CommentInfo
        ) {
            context.startActivity<NewOtherPersonCenterActivity>(
                "userid" to commentInfo.personid
            )

        }

        /**
         * When replyuserid is empty nothing opens, because there is no user to show.
         */
        private fun openReplyUserProfile(
            commentInfo: CommentInfo,
            context: Context
        ) {
            if (StringUtils.isEmptyOrNull(commentInfo.replyuserid)) {
                return
            } else {
                context.startActivity<NewOtherPersonCenterActivity>(
                    "userid" to commentInfo.replyuserid
                )
            }
        }
    }


}
