/*
 * Shows knowledge questions in a RecyclerView using two row layouts: circle rows for items whose
 * currTab is "1" or "2", and normal rows for all other items. getItemViewType and
 * onCreateViewHolder choose the layout and holder from each item's currTab, and onBindViewHolder
 * repeats the same test to cast the holder and bind it. Every row click, and every question or
 * answer image tap, first sends users without a stored user id to TransitionActivity. After that,
 * a permissionFlag of "Y" opens QuestionDetailActivity directly, and any other value goes through
 * openQuestion, which asks the server whether to open the detail page or show a VIP prompt.
 * Callers swap in data with updateData or add rows with appendQuestions, and each call refreshes
 * the whole list.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.QuestionDetailActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeAnswerBean
import com.dalronia.carrytreasure.bean.version5.knowledge.QuestionBean
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_knowledge_myquestion.view.*
import kotlinx.android.synthetic.main.item_knowledgehome.view.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

class KnowledgeItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Nullable because updateData can assign null; getItemCount then returns 0, and clear and
     * appendQuestions skip their list call.
     */
    var questions: MutableList<QuestionBean>? = java.util.ArrayList()
    /**
     * "Y" lets clicks open the detail page without a server check; any other value, including the
     * default "N", routes clicks through openQuestion.
     */
    var permissionFlag: String? = "N"
    /**
     * View type for rows bound by MyHolder; onCreateViewHolder compares only against this value,
     * so any other type inflates the circle layout.
     */
    var normalViewType = 1 //常规
    /**
     * Set by updateData and checked only in bindCircle's unanswered branch; row layout comes from
     * each item's currTab, not from this field.
     */
    var currentTab: String? = "1"
    /**
     * View type returned for items whose currTab is "1" or "2".
     */
    var circleViewType = 0
    /**
     * Set by updateData and passed to bindCircle as kw.
     */
    var keyword: String? = ""
    /**
     * Empties the current list in place; after updateData this is the caller's own list object, so
     * the caller sees it emptied too.
     */
    fun clear() {
        questions?.clear()
        notifyDataSetChanged()
    }

    /**
     * Counts the rows in the current list, or 0 when the list is null.
     */
    override fun getItemCount(): Int {
        return questions?.size ?: 0
    }

    /**
     * Must agree with the branch in onBindViewHolder, which casts the holder on the same test.
     * Example: currTab "2" gives 0 and the circle layout, while "3" or null gives 1 and the normal
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = questions?.get(position)
        return if ("1" == item?.currTab || "2" == item?.currTab) circleViewType else normalViewType
    }

    /**
     * Adds to the existing list object and then rebinds every row, not just the new ones.
     */
    fun appendQuestions(list: List<QuestionBean>?) {
        questions?.addAll(list!!)
        notifyDataSetChanged()
    }

    /**
     * Stores the given list reference without copying it, so later changes the caller makes to
     * that list show up here.
     */
    fun updateData(newQuestions: MutableList<QuestionBean>?, flag: String?, tab: String?, kw: String?) {
        questions = newQuestions
        permissionFlag = flag
        currentTab = tab
        keyword = kw
        notifyDataSetChanged()
    }


    //跳转详情页公用
    private fun openQuestion(qid: String?, type: String?) {
        // Request body holds the stored user id and the question id being opened.
        val `object` = JSONObject()
        `object`.put("userId", AppCacheStore.getUserId())
        `object`.put("questionId", qid)
        // Detail-page access goes through this call, and navigation happens only in onSuccess.
        ServerApi.postSignedData("knowledge-08",
            context, `object`.toString(), object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    // An empty response leaves the user on the list with no feedback.
                    if (StringUtils.isEmptyOrNull(data)) {
                        return
                    }
                    // Only usenum and num from the parsed CircleCommonInfo drive the decision
                    // below.
                    val commoninfo = JsonParser.parser.fromJson(data, CircleCommonInfo::class.java)
                    // A blank usenum skips the quota check and opens the detail page directly.
                    if (StringUtils.isEmptyOrNull(commoninfo?.usenum)) {

                        //跳转圈子详情页
                        context.startActivity<QuestionDetailActivity>("questionid" to qid,"questiontype" to type)
                    } else {
                        val usenum = commoninfo?.usenum
                        // Only a usenum of exactly "0" blocks access. Any other value, such as
                        // "3", falls through to the detail page.
                        if ("0" == usenum) {

                            //引导加入圈子会员
                            val tips = "每人每月可免费学习" + commoninfo!!.num + "条，你已学习" + commoninfo!!.num + "条，加入VIP会员，畅学所有"
                            // The prompt has a confirm button that opens VipActivity and a cancel
                            // button that does nothing.
                            val KonwledgeHintDialog = ConfirmPopup()
                            KonwledgeHintDialog.showDialog(
                                context, tips, "", true, "加入会员", true, "取消",
                                object : ConfirmPopup.OnDialogClickListener {
                                    override fun onConfirm() {
                                        context.startActivity<VipActivity>()
                                    }

                                    override fun onCancel() {}

                                })
                        } else {

                            //跳转圈子详情页
                            context.startActivity<QuestionDetailActivity>("questionid" to qid,"questiontype" to type)
                        }
                    }
                }

                // Failures are ignored, so a tap that fails on the network opens nothing.
                override fun onFailure(data: String?) {}
            })
    }

    /**
     * Holder for normal rows inflated from item_knowledgehome.
     */
    inner class MyHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * Fills the title, answerer avatar, name, time and study count. It then hides the audio,
         * video and text blocks and shows at most one by answertype: "1" and "4" show the audio
         * duration, "2" shows the video cover, and "3" shows the answer text. Any other answertype
         * leaves all three hidden.
         */
        fun bindNormal(context: Context, questions: List<QuestionBean?>?, i: Int) {
            val question = questions?.get(i)
            // tv_detail is reached through a safe call, so a layout without it is skipped rather
            // than crashing.
            itemView.tv_detail?.text = "详情"
            itemView.tv_question.text = question?.question
            ImageLoader.loadRoundImage(
                question?.answerheadurl,
                R.drawable.user_card_head, DensityUtil.dp2px(context, 3f),
                DensityUtil.dp2px(context, 35f), DensityUtil.dp2px(context, 35f), itemView.teacher_images)
            itemView.teacher_titles.text = question?.answername
            itemView.time.text = question?.createtime
            itemView.tv_renqi.text = question?.renqi + "次学习"
            // Views are recycled, so all three answer blocks are reset to GONE before one is shown
            // again.
            itemView.ll_item_audios.visibility = View.GONE
            itemView.ll_video.visibility = View.GONE
            itemView.tv_contents.visibility = View.GONE
            when (question?.answertype) {
                "1" -> {
                    itemView.ll_item_audios.visibility = View.VISIBLE
                    itemView.tv_voice_times.text =
                        StringUtils.formatSecondsQuote(question!!.audiotime) + " 听回答"
                }
                "2" -> {
                    itemView.ll_video.visibility = View.VISIBLE
                    ImageLoader.loadImage(
                        question!!.videopic,
                        R.color.background,
                        itemView.iv_video
                    )
                }
                "3" -> {
                    itemView.tv_contents.visibility = View.VISIBLE
                    itemView.tv_contents.text = question!!.answer
                }
                "4" -> {
                    itemView.ll_item_audios.visibility = View.VISIBLE
                    itemView.tv_voice_times.text =
                        StringUtils.formatSecondsQuote(question!!.audiotime) + " 听回答"
                }
            }

        }
    }

    //圈子提问回答样式
    inner class CirCleHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * Binds a circle question, its optional images and its optional answer into
         * item_knowledge_myquestion; visibility is reset on every bind because views are recycled.
         */
        fun bindCircle(context: Context, questions: List<QuestionBean?>?, i: Int, kw: String?) {
            val question = questions?.get(i)
            // The tag icon shows only when isjing is exactly "Y".
            if ("Y" == question?.isjing) {
                itemView.iv_tag.visibility = View.VISIBLE
            } else {
                itemView.iv_tag.visibility = View.GONE
            }
            //回答动态设置
            itemView.ll_answer_time.visibility = View.VISIBLE
            // The study count is formatted by StringUtils and written into the send-time view.
            itemView.tv_sendtime.text = StringUtils.formatStudyCount(question?.renqi)
            itemView.tv_sendtime_ask.visibility = View.GONE
            itemView.ll_ask_layout.visibility = View.VISIBLE
            itemView.tv_circle_ans_time.visibility = View.VISIBLE
            //提问样式设置
            ImageLoader.loadRoundImage(
                question?.headurl,
                R.drawable.user_card_head, DensityUtil.dp2px(context, 3f),
                DensityUtil.dp2px(context, 35f), DensityUtil.dp2px(context, 35f), itemView.iv_ask_image
            )
            // The asker's name gets " 提问" appended and is coloured with color_ED5514.
            itemView.tv_ask_name.text = question?.username + " 提问"
            itemView.tv_ask_name.setTextColor(ContextCompat.getColor(context, R.color.color_ED5514))
            itemView.tv_ask_time.text = DateUtil.formatTime(question?.sendtime)
            itemView.tv_toanswer.visibility = View.GONE
            itemView.tv_title.text = question?.content
            //问题图片设置
            val piclist = question?.piclist
            // A non-empty question image list gets a new three-column grid adapter on each bind; a
            // null or empty list hides the grid.
            if (piclist != null && piclist.size > 0) {
                itemView.image_recyclerView.visibility = View.VISIBLE
                // Tapping an image follows the same login, event and permission path as tapping
                // the circle row itself, always with question type "2".
                val adapter = KnowledgeImageAdapter(context, "knowledgeimage", object : OnItemClickListener {
                    override fun onItemClick(position: Int, data: Any) {
                        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                            context.startActivity<TransitionActivity>()
                            return
                        }
                        ServerApi.logSimpleEvent(context, "7-0-7-9")
                        if ("Y" == permissionFlag) {
                            val questionid = question!!.qaid
                            context.startActivity<QuestionDetailActivity>(
                                "questionid" to questionid,
                                "questiontype" to "2"
                            )
                        } else {
                            openQuestion(question!!.qaid, "2")
                        }
                    }
                })
                adapter.setData(piclist)
                RecyclerViewBinder.setupGrid(context, itemView.image_recyclerView, adapter, 3)
            } else {
                itemView.image_recyclerView.visibility = View.GONE
            }
            //回答样式设置
            val answer: KnowledgeAnswerBean? = question?.ansmodel
            // A null ansmodel means the question has no answer, and the else branch hides the
            // whole answer layout.
            if (answer != null) {
                //回答时间设置
                itemView.tv_sendtime_ask.text = DateUtil.formatTime(question!!.sendtime)
                itemView.tv_circle_ans_time.text = DateUtil.formatTime(answer!!.sendtime)
                //回答头像时间设置
                itemView.ll_answer_layout.visibility = View.VISIBLE
                ImageLoader.loadRoundImage(
                    answer!!.headurl, R.drawable.user_card_head, DensityUtil.dp2px(context, 3f),
                    DensityUtil.dp2px(context, 35f), DensityUtil.dp2px(context, 35f), itemView.teacher_image)
                itemView.teacher_title.text = answer!!.username + " 回答"
                itemView.ll_item_audio.visibility = View.GONE
                itemView.tv_content.visibility = View.GONE
                itemView.answer_recyclerView.visibility = View.GONE
                // datatype "01" shows the text and "03" shows the audio duration followed by ''.
                // "02" and any other value show neither, leaving only the answer images below.
                when (answer!!.datatype) {

                    //回答文本
                    "01" -> {
                        itemView.tv_content.visibility = View.VISIBLE
                        itemView.tv_content.text = answer!!.content
                    }
                    "02" -> {}
                    "03" -> {
                        itemView.ll_item_audio.visibility = View.VISIBLE
                        itemView.tv_voice_time.text =
                            StringUtils.formatSecondsQuote(answer!!.audiotime) + "'' 听回答"
                    }
                }
                //回答图片
                val abswer_piclist = answer!!.piclist
                // Answer images use the same three-column grid and click path as the question
                // images, but are bound into answer_recyclerView.
                if (abswer_piclist != null && abswer_piclist.size > 0) {
                    itemView.answer_recyclerView.visibility = View.VISIBLE
                    val adapter = KnowledgeImageAdapter(context, "knowledgeimage", object : OnItemClickListener {
                        override fun onItemClick(position: Int, data: Any) {
                            if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                                context.startActivity<TransitionActivity>()
                                return
                            }
                            ServerApi.logSimpleEvent(context, "7-0-7-9")
                            if ("Y" == permissionFlag) {
                                val questionid = question!!.qaid
                                context.startActivity<QuestionDetailActivity>(
                                    "questionid" to questionid,
                                    "questiontype" to "2"
                                )
                            } else {
                                openQuestion(question!!.qaid, "2")
                            }
                        }
                    })
                    adapter.setData(abswer_piclist)
                    RecyclerViewBinder.setupGrid(context, itemView.answer_recyclerView, adapter, 3)
                } else {
                    itemView.answer_recyclerView.visibility = View.GONE
                }


                //圈子未解决
            } else {
                // With no answer, the answer section stays hidden whatever currentTab holds.
                itemView.ll_answer_layout.visibility = View.GONE
                if ("1" == currentTab) {
                } else if ("2" == currentTab) {
                }
            }


        }
    }

    /**
     * Uses the same currTab test as getItemViewType, so the cast matches the holder that
     * onCreateViewHolder created for this row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = questions?.get(i)
        if ("1" == item?.currTab || "2" == item?.currTab) {
            (holder as CirCleHolder).bindCircle(context, questions, i, keyword)
            holder.itemView.setOnClickListener {
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    context.startActivity<TransitionActivity>()
                    return@setOnClickListener
                }
                // Only circle rows log this event on click; normal rows skip it.
                ServerApi.logSimpleEvent(context, "7-0-7-9")
                if ("Y" == permissionFlag) {
                    // Circle rows open by qaid with question type "2", and the item is looked up
                    // by its bound position when the click happens.
                    val questionid = questions?.get(i)?.qaid
                    context.startActivity<QuestionDetailActivity>("questionid" to questionid, "questiontype" to "2")
                } else {
                    openQuestion(questions?.get(i)?.qaid, "2")
                }
            }
        } else {
            (holder as MyHolder).bindNormal(context, questions, i)
            holder.itemView.setOnClickListener {
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    context.startActivity<TransitionActivity>()
                    return@setOnClickListener
                }
                if ("Y" == permissionFlag) {
                    // Normal rows open by questionid with question type "1" instead of qaid.
                    val questionid = questions?.get(i)?.questionid
                    context.startActivity<QuestionDetailActivity>("questionid" to questionid,"questiontype" to "1")
                } else {
                    openQuestion(questions?.get(i)?.questionid, "1")
                }
            }
        }
    }

    /**
     * Each row is inflated against the parent without being attached, as RecyclerView expects,
     * leaving attachment to the RecyclerView itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == normalViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_knowledgehome, parent, false)
            holder = MyHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_knowledge_myquestion, parent, false)
            holder = CirCleHolder(view)
        }
        return holder
    }
}
