/*
 * Shows course evaluations in a RecyclerView, one row each with avatar, VIP badge, star score,
 * optional course title, content, up to three replies, location and like count. The `models` list
 * is the shared state. `setData`, `appendModels`, `clearModels` and `addModelAtTop` replace or
 * edit it. `toggleZan` and `postReply` send signed requests whose success callbacks change the
 * matching model through `updateZan` or `addReplyLocally`, then call `notifyDataSetChanged` so
 * every row is rebound. When a caller notifies with a payload, the payload overload of
 * `onBindViewHolder` redraws only the reply section or the like state of one row. `mergeModel`
 * copies reply and like fields from another instance of the same evaluation.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version7.EvaluateAllActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version7.EvaluateModel
import com.dalronia.carrytreasure.bean.version7.EvaluateReplyModel
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_course_comment.view.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.Logger
import unnamed.MmkvHelper
import unnamed.OnItemClickListener
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TagIconSpan
import unnamed.ToastUtils

/**
 * `context` is used to inflate rows, show dialogs, start activities and send requests.
 * `showCourse` decides whether the course title line appears and is passed on to
 * EvaluateAllActivity. `personid` is compared with the stored user id to mark a locally added
 * reply as written by the author.
 */
class CourseCommentAdapter(
    var context: Context,
    var showCourse: Boolean,
    var personid: String?
) : RecyclerView.Adapter<CourseCommentAdapter.MyHolder>() {
    /**
     * A null list counts as empty, so `getItemCount` returns 0 until data arrives.
     */
    var models: MutableList<EvaluateModel>? = null
    var zanState: String? = "N"
    override fun getItemCount(): Int {
        return if (models == null) {
            0
        } else models!!.size
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later edits the caller makes to
     * that list show up here on the next refresh.
     */
    fun setData(list: MutableList<EvaluateModel>?) {
        models = list
        notifyDataSetChanged()
    }

    /**
     * Creates the list on first use. A null argument throws NullPointerException at `list!!`.
     */
    fun appendModels(list: MutableList<EvaluateModel>?) {
        if (models == null) {
            models = ArrayList()
        }
        models?.addAll(list!!)
        notifyDataSetChanged()
    }

    /**
     * When `models` is null nothing is cleared, but the refresh still runs.
     */
    fun clearModels() {
        models?.clear()
        notifyDataSetChanged()
    }

    /**
     * Inserting at index 0 puts the new evaluation first, and the whole list is refreshed.
     */
    fun addModelAtTop(info: EvaluateModel) {
        if (models == null) {
            models = ArrayList()
        }
        models!!.add(0, info)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_course_comment, parent, false)
        return MyHolder(view)
    }

    /**
     * Full bind. The payload overload falls back to this method when no payload is given.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindComment(context, models, position)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holders are recycled, so every branch below sets visibility and content in both its
         * cases; leaving one out would let a previous row's state show through.
         */
        fun bindComment(context: Context, models: MutableList<EvaluateModel>?, i: Int) {
            val model = models!![i]
            //头像
            ImageLoader.load(model.headurl, R.drawable.user_card_head, itemView.headImage)
            itemView.headImage.setOnClickListener {
                openUserCenter(context, model, it)
            }
            // A fresh params object is built on every bind, so constraints set for one badge type
            // never carry over to a row that shows the other type or none.
            var vipIconLayoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The top-VIP check wins over the plain VIP check. The top-VIP badge is 15x15 dp and
            // pinned to the bottom-right of itemLayout.
            if ("Y" == model.ifTopVip) {
                vipIconLayoutParams.width = DensityUtil.dp2px(context, 15f)
                vipIconLayoutParams.height = DensityUtil.dp2px(context, 15f)
                vipIconLayoutParams.bottomToBottom = R.id.itemLayout
                vipIconLayoutParams.rightToRight = R.id.itemLayout
                itemView.iv_comment_vip.visibility = View.VISIBLE
                itemView.iv_comment_vip.setImageResource(R.mipmap.wode_topvip_headimg)
            } else if ("Y" == model.isvip) {
                // The plain VIP badge is 16x9 dp. Because it is constrained to both the left and
                // right of itemLayout, ConstraintLayout centres it horizontally at the bottom.
                vipIconLayoutParams.width = DensityUtil.dp2px(context, 16f)
                vipIconLayoutParams.height = DensityUtil.dp2px(context, 9f)
                vipIconLayoutParams.bottomToBottom = R.id.itemLayout
                vipIconLayoutParams.rightToRight = R.id.itemLayout
                vipIconLayoutParams.leftToLeft = R.id.itemLayout
                itemView.iv_comment_vip.visibility = View.VISIBLE
                itemView.iv_comment_vip.setImageResource(R.mipmap.wode_vip_small)
            } else {
                itemView.iv_comment_vip.visibility = View.GONE
            }
            // The params are applied even when the badge is GONE, which keeps the view's layout
            // consistent for the next bind.
            itemView.iv_comment_vip.layoutParams = vipIconLayoutParams

            //名称
            itemView.name.text = model.username
            //分数
            if (model.score?.toFloat() == 0f) {
                itemView.sv_comment?.visibility = View.GONE
            } else {
                itemView.sv_comment?.visibility = View.VISIBLE
                itemView.sv_comment.integerMark = true //只允许显示整数分数
                itemView.sv_comment.starMark = model.score!!.toFloat() //设置显示的分数
            }
            //来自课程
            if (!StringUtils.isEmptyOrNull(model.coursetitle) && showCourse) {
                itemView.tv_comment_from.visibility = View.VISIBLE
                itemView.tv_comment_from.text = "课程：" + model.coursetitle
            } else {
                itemView.tv_comment_from.visibility = View.GONE
            }
            //评论
            if ("Y" == model.isjing) {
                //精选评论
                val imageSpan = TagIconSpan(context, R.mipmap.iv_comment_jingxuan)
                // The four placeholder characters are fully covered by the TagIconSpan from index
                // 0 to 4, so only the icon is drawn. EXCLUSIVE_EXCLUSIVE keeps the span from
                // growing over the content appended after it.
                val spannableString = SpannableString("icon")
                spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                //塞入
                itemView.tv_comment_content.text = spannableString
                // The leading space separates the featured icon from the comment text.
                val spannableStringBuilder = SpannableStringBuilder(" " + model.content)
                itemView.tv_comment_content.append(spannableStringBuilder)
            } else {
                itemView.tv_comment_content.text = model.content
            }

            val listReplies = model.replylist
            // A new reply adapter is made on every bind. Tapping a reply opens a dialog addressed
            // to that reply's author, and confirming posts a reply that carries the reply's id,
            // user id, avatar and name.
            val adapter = CommentReplyAdapter(context, model.evaluateid, object : OnItemClickListener {
                override fun onItemClick(position: Int, info: Any) {
                    val info= info as EvaluateReplyModel
                    //回复弹框
                    val dialogManager = DialogManager.getInstance()
                    dialogManager.showCommentDialog(context, "回复" + info.username, 1000, "")
                    dialogManager.setDialogListener(object : DialogManager.OnDialogResultListener {
                        override fun onConfirm(dialog: Dialog?, content: String?) {
                            //评论文字不为空时
                            if (!StringUtils.isEmptyOrNull(content)) {
                                //点击确定的操作
                                postReply(
                                    model.evaluateid, info.replyid,
                                    info.userid,
                                    info.headurl, info.username, content!!
                                )
                            }
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: Dialog?) {
                            //点击取消的操作
                        }
                    })
                }
            })
            // The reply adapter is attached before it gets data, so the list binds to the data set
            // just below.
            RecyclerViewBinder.bind(context, itemView.replyRecyclerView, adapter)
            // With no replies, the whole reply block is hidden and the count shows a blank space
            // instead of "0".
            if (listReplies == null || listReplies.size == 0) {
                itemView.br_reply_layout.visibility = View.GONE
                itemView.tv_reply_num.text = " "
            } else {
                itemView.br_reply_layout.visibility = View.VISIBLE
                itemView.tv_reply_num.text = listReplies.size.toString()
                itemView.tv_comment_more.text = "查看" + listReplies.size + "条回复"
                // At most three replies are shown inline. For example, 5 replies show the first 3,
                // the count reads 5, and the "more" link carries 5 and stays visible.
                if (listReplies.size > 3) {
                    val listShow: MutableList<EvaluateReplyModel> = ArrayList()
                    for (j in 0..2) {
                        listShow.add(listReplies[j])
                    }
                    adapter.setData(listShow)
                    itemView.tv_comment_more.visibility = View.VISIBLE
                } else {
                    adapter.setData(listReplies)
                    itemView.tv_comment_more.visibility = View.GONE
                }
                // The "more" link opens EvaluateAllActivity with the whole evaluation and the
                // adapter's `showCourse` flag.
                itemView.tv_comment_more.setOnClickListener {
                    context.startActivity<EvaluateAllActivity>("info" to model, "showCourse" to showCourse)
                }
            }
            // The location is shown in the time field; it is blank when the model has none.
            if (StringUtils.isEmptyOrNull(model.ipProvince)) {
                itemView.tv_comment_time.text = ""
            } else {
                itemView.tv_comment_time.text = model.ipProvince
            }
            //点赞动画
            if (model.showzananim) {
                itemView.iv_zan_animator.visibility = View.VISIBLE
                // The overlay scales from 1.0 to 1.5 and back to 1.0 on both axes together.
                val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(
                    itemView.iv_zan_animator,
                    "ScaleX",
                    1.0f,
                    1.5f,
                    1.0f
                )
                val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(
                    itemView.iv_zan_animator,
                    "ScaleY",
                    1.0f,
                    1.5f,
                    1.0f
                )
                val animatorSet = AnimatorSet()
                animatorSet.duration = 700
                animatorSet.playTogether(animatorX, animatorY)
                animatorSet.start()
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        itemView.iv_zan_animator.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            } else {
                itemView.iv_zan_animator.visibility = View.GONE
            }
            // A case-sensitive "Y" shows the liked icon; any other value shows the not-liked icon.
            if ("Y" == model.iszan) {
                itemView.iv_zan.setImageResource(R.mipmap.iv_course_yizan)
            } else {
                itemView.iv_zan.setImageResource(R.mipmap.iv_course_zan)
            }
            // An empty count or "0" shows a single space, so the label keeps its height.
            if (StringUtils.isEmptyOrNull(model.zannum) || "0" == model.zannum) {
                itemView.tv_zan_num.text = " "
            } else {
                itemView.tv_zan_num.text = model.zannum
            }
            // Tapping the like area sends the toggle request. The icon and count change only after
            // the server reports success.
            itemView.cl_zan_layout.setOnClickListener { v: View? ->
                toggleZan(context, model)
            }


            //点击评论开始回复
            itemView.tv_comment_content.setOnClickListener {
                itemView.cl_reply_layout.performClick()
            }
            // Replying to the evaluation itself sends empty strings for the reply id and the
            // replied-to user's id, avatar and name.
            itemView.cl_reply_layout.setOnClickListener {
                //回复弹框
                val dialogManager = DialogManager.getInstance()
                dialogManager.showCommentDialog(context, "回复" + model.username, 1000, "")
                dialogManager.setDialogListener(object : DialogManager.OnDialogResultListener {
                    override fun onConfirm(dialog: Dialog?, content: String?) {
                        //评论文字不为空时
                        if (!StringUtils.isEmptyOrNull(content)) {
                            //点击确定的操作
                            postReply(model.evaluateid, "", "", "", "", content!!)
                        }
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: Dialog?) {
                        //点击取消的操作
                    }
                })
            }
        }

        /**
         * Opens NewOtherPersonCenterActivity with the evaluation author's id as the "userid"
         * extra.
         */
        private fun openUserCenter(context: Context, model: EvaluateModel?, view: View) {
            //跳转到用户中心
            context.startActivity<NewOtherPersonCenterActivity>("userid" to model?.userid)
        }
    }

    /**
     * Only the first payload is examined. A payload that matches neither case leaves the row
     * unchanged.
     */
    override fun onBindViewHolder(
        holder: MyHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        Logger.d("payloads_size",payloads.size.toString())
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position)
        }else{
            val evaluateInfo = models?.get(position)
            Logger.d("payloads",payloads[0].toString())
            when(payloads[0]){
                "replyOperation"->{
                    // Redraws only the reply block with the same rules as the full bind, but this
                    // reply adapter has no click listener.
                    var listReplies = evaluateInfo?.replylist
                    val adapter = CommentReplyAdapter(context, evaluateInfo?.evaluateid,null)
                    RecyclerViewBinder.bind(context, holder.itemView.replyRecyclerView, adapter)
                    if (listReplies == null || listReplies.size == 0) {
                        holder.itemView.br_reply_layout.visibility = View.GONE
                        holder.itemView.tv_reply_num.text = " "
                    } else {
                        holder.itemView.br_reply_layout.visibility = View.VISIBLE
                        holder.itemView.tv_reply_num.text = listReplies.size.toString()
                        holder.itemView.tv_comment_more.text = "查看" + listReplies.size + "条回复"
                        if (listReplies.size > 3) {
                            // `subList` returns a view backed by the model's reply list rather
                            // than a copy.
                            adapter.setData(listReplies.subList(0,3))
                            holder.itemView.tv_comment_more.visibility = View.VISIBLE
                        } else {
                            adapter.setData(listReplies)
                            holder.itemView.tv_comment_more.visibility = View.GONE
                        }
                        holder.itemView.tv_comment_more.setOnClickListener { v->
                            openAllComments(this,evaluateInfo,v)
                        }
                    }
                }
                "zanOperation"->{
                    // Unlike the full bind, this path decides on the animation from `iszan` alone,
                    // with a shorter 300 ms pulse. `ZanAnimationEndListener` hides the overlay
                    // afterwards.
                    if ("Y" == evaluateInfo?.iszan) {
                        holder.itemView.iv_zan_animator.visibility = View.VISIBLE
                        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(
                            holder.itemView.iv_zan_animator,
                            "ScaleX",
                            1.0f,
                            1.5f,
                            1.0f
                        )
                        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(
                            holder.itemView.iv_zan_animator,
                            "ScaleY",
                            1.0f,
                            1.5f,
                            1.0f
                        )
                        val animatorSet = AnimatorSet()
                        animatorSet.duration = 300
                        animatorSet.playTogether(animatorX, animatorY)
                        animatorSet.start()
                        animatorSet.addListener(ZanAnimationEndListener(holder,animatorSet))
                        holder.itemView.iv_zan.setImageResource(R.mipmap.iv_course_yizan)
                    } else {
                        holder.itemView.iv_zan.setImageResource(R.mipmap.iv_course_zan)
                    }
                    if (StringUtils.isEmptyOrNull(evaluateInfo?.zannum) || "0" == evaluateInfo?.zannum) {
                        holder.itemView.tv_zan_num.text = " "
                    } else {
                        holder.itemView.tv_zan_num.text = evaluateInfo?.zannum
                    }
                }
            }
        }
    }

    /**
     * Hides the like overlay of the given holder once the pulse ends, then cancels the set it
     * belongs to.
     */
    private inner class ZanAnimationEndListener(private val holder: MyHolder,private val set:AnimatorSet) :
        Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            holder.itemView.iv_zan_animator.visibility = View.GONE
            set.cancel()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Opens the full reply page with the evaluation and this adapter's `showCourse` flag.
     */
    private fun openAllComments(adapter: CourseCommentAdapter,model: EvaluateModel?, view: View) {
        //打开回复完整页面
        context.startActivity<EvaluateAllActivity>("info" to model, "showCourse" to adapter.showCourse)
    }

    /**
     * The new state is the opposite of the current one. A "Y" in any letter case becomes "N", and
     * anything else, null included, becomes "Y". The request to coursenew-07 sends the current
     * user id, the evaluation id and this new state. Local data changes only after a success
     * status, so a failed request leaves the icon and count as they were.
     */
    fun toggleZan(context: Context, info: EvaluateModel) {
        //如果点过赞了，则改为没点赞！，反之相反
        val iszan: String = if ("Y".equals(info.iszan, ignoreCase = true)) "N" else "Y"
        val jsonObject = JSONObject()
        jsonObject.put("userid", AppCacheStore.getUserId())
        jsonObject.put("evaluateid", info.evaluateid) //评论id
        jsonObject.put("iszan", iszan)
        ServerApi.postSignedData(
            "coursenew-07",
            context,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    // An empty response shows the same toast as a transport failure and stops
                    // there.
                    if (StringUtils.isEmptyOrNull(result)) {
                        ToastUtils.show("点赞出错")
                        return
                    }
                    //获取数据
                    val baseInfo = JsonParser.fromJson(result, BaseInfo::class.java)
                    // Status "0" means success. The state passed on is the one that was sent, not
                    // a value read from the response.
                    if ("0" == baseInfo?.status) { //点赞成功
                        updateZan(info.evaluateid, iszan)
                    } else {
                        // This runs when the server returns a non-"0" status. It needs the parsed
                        // body to be non-null.
                        baseInfo!!.msg?.let { ToastUtils.show(it) }
                    }
                }

                override fun onFailure(error: String?) {
                    ToastUtils.show("点赞出错")
                }
            })
    }

    /**
     * 根据id去更新点赞或者点赞取消后的状态
     *
     * @param evaluateId 评论id
     * @param iszan      是否已赞
     */
    fun updateZan(evaluateId: String?, iszan: String) {
        for (i in models!!.indices) {
            val model = models!![i]
            if (evaluateId == model?.evaluateid) {
                val num: String? = if (StringUtils.isEmptyOrNull(model?.zannum)) {
                    "0"
                } else {
                    model?.zannum
                }
                if ("Y".equals(iszan, ignoreCase = true)) {
                    model?.showzananim = true
                    model?.iszan = "Y"
                    model?.zannum = (num?.toInt()?.plus(1)).toString()
                } else {
                    model?.showzananim = false
                    model?.iszan = "N"
                    model?.zannum = (num?.toInt()?.minus(1)).toString()
                }
            } else {
                model?.showzananim = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Only the user id, evaluation id, reply id, replied-to user id and content are sent to
     * coursenew-05. The replied-to avatar and name are kept for `addReplyLocally` so the new reply
     * can be shown without reloading.
     */
    fun postReply(evaluateid: String?, replyId: String?, replyUserId: String?, replyHeadUrl: String?, replyUserName: String?,content:String) {
        val jsonObject = JSONObject()
        jsonObject.put("userid", AppCacheStore.getUserId())
        jsonObject.put("evaluateid", evaluateid)
        jsonObject.put("replyid", replyId)
        jsonObject.put("replyuserid", replyUserId)
        jsonObject.put("content", content)
        ServerApi.postSignedData(
            "coursenew-05",
            context,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    if (StringUtils.isEmptyOrNull(result)) {
                        return
                    }
                    val jsonObject = JSONObject(result!!)
                    // Success needs status "0". The server's reply id and location are read when
                    // present and otherwise default to an empty string.
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        var replyId = ""
                        if (jsonObject.has("replyid")) {
                            replyId = jsonObject.getString("replyid")
                        }
                        var ipProvince = ""
                        if (jsonObject.has("ipProvince")) {
                            ipProvince = jsonObject.getString("ipProvince")
                        }
                        addReplyLocally(evaluateid, replyId, replyUserId, replyHeadUrl, replyUserName,content,ipProvince)
                    }else {
                        // The toast is shown even when the response has no "msg" field, in which
                        // case its text is empty.
                        var msg = ""
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg")
                        }
                        //提示错误信息
                        ToastUtils.show(msg)
                    }
                }

                // A transport failure is ignored: no toast, and no local change.
                override fun onFailure(error: String?) {}
            })
    }
    /**
     * Builds a new list from the existing replies and puts the new reply at index 0, so it falls
     * within the first three shown inline. The author fields come from the "GetDevice" MMKV store,
     * each defaulting to "". `isauthor` is "Y" when `personid` equals that stored user id. The
     * creation time is the current moment in "yyyy-MM-dd HH:mm:ss". Clearing `showzananim` stops
     * the refresh from replaying a like pulse on this row. Only the first evaluation with a
     * matching id is changed.
     */
    fun addReplyLocally(evaluateid: String?, replyId: String?, replyUserId:String?, replyHeadUrl:String?, replyUserName:String?,content:String,ipProvince:String?) {
        for (i in models!!.indices) {
            val item = models!![i]
            if (evaluateid == item?.evaluateid) {
                val listReplay = ArrayList<EvaluateReplyModel>()
                val listReply = item?.replylist
                if (listReply != null && listReply.size > 0) {
                    listReplay.addAll(listReply)
                }
                val mmkv = MmkvHelper.getMmkv("GetDevice")
                val evaluate = EvaluateReplyModel()
                evaluate.headurl = mmkv?.decodeString("headurl", "") //头像
                evaluate.username = mmkv?.decodeString("username", "") //用户名
                evaluate.userid = mmkv?.decodeString("userid", "")
                evaluate.replyid = replyId
                evaluate.replyuserid = replyUserId
                evaluate.replyusername = replyUserName
                evaluate.replyheadurl = replyHeadUrl
                evaluate.isauthor = if (personid == mmkv?.decodeString("userid", "")) "Y" else "N"
                evaluate.createtime = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")
                evaluate.content = content
                evaluate.ipProvince = ipProvince
                listReplay.add(0, evaluate)
                item?.replylist = listReplay
                item?.showzananim = false
                break
            }
        }
        notifyDataSetChanged()
    }
    /**
     * 用传入的评论数据更新列表中同一条评论的回复和点赞状态
     */
    fun mergeModel(model:EvaluateModel) {
        for ((i, item) in models!!.withIndex()) {
            if (model.evaluateid == item.evaluateid) {
                item.replylist = model.replylist
                item.iszan = model.iszan
                item.zannum = model.zannum
                break
            }
        }
        notifyDataSetChanged()
    }
}
