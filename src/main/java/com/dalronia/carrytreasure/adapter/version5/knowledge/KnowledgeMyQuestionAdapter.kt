/*
 * Renders a list of questions as cards in a RecyclerView, each card optionally carrying an answer
 * block. Callers push data through resetData, resetAllData or appendQuestions, which update the
 * adapter's shared state (questions, userRole, circleId, isShowAnswer) and then request a full
 * rebind. onBindViewHolder hands the list and the fixed questionType to MyHolder.bindItem, which
 * also reads userRole and isShowAnswer straight from the adapter. bindItem toggles views by card
 * type, fills the answer section when one exists, and wires clicks that open the detail, circle,
 * ask or answer screens.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleMyQuestionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.KnowledgeAnswerActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.KnowledgeAskActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.QuestionDetailActivity
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleChatInfo
import com.dalronia.carrytreasure.bean.version5.knowledge.QuestionBean
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_knowledge_myquestion.view.*
import org.jetbrains.anko.startActivity
import unnamed.DateUtil
import unnamed.DensityUtils
import unnamed.ImageLoader
import unnamed.OnItemClickListener
import unnamed.RecyclerSetup
import unnamed.StringUtils

/**
 * questionType is fixed for the adapter's life; "circleQuestion" and "circleQBeAnswer" select the
 * circle layout, and any other value falls to the else branch of bindItem.
 */
class KnowledgeMyQuestionAdapter(var context: Context, var questionType: String) : RecyclerView.Adapter<KnowledgeMyQuestionAdapter.MyHolder>() {
    /**
     * Nullable, because both reset methods assign the caller's list as given; a null here makes
     * getItemCount throw.
     */
    var questions: MutableList<QuestionBean>? = ArrayList()
    /**
     * Only the values "1" and "2" change behaviour, in the to-answer visibility check and the
     * ask/answer screen extras.
     */
    var userRole: String? = "1"
    /**
     * When true, it hides the to-answer button in circle cards and disables the ask-prompt styling
     * for items with an empty qaid.
     */
    var isShowAnswer: Boolean = false
    /**
     * Only passed on when a card with an empty qaid opens KnowledgeAskActivity; other screens use
     * the item's own circleid.
     */
    var circleId: String? = ""
    override fun getItemCount(): Int {
        // The !! throws a NullPointerException if a reset method stored a null list.
        return questions?.size!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_knowledge_myquestion, parent, false)
        return MyHolder(v)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, questions, position, questionType, circleId)
    }

    /**
     * Declared inner so bindItem can read the adapter's userRole and isShowAnswer, which are not
     * passed as parameters.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindItem(context: Context, list: List<QuestionBean>?, position: Int, type: String, circleId: String?) {
            with(itemView) {
                val bean = list!!.get(position)
                // The card opens the detail screen only when qaid is non-empty; otherwise tapping
                // the card does nothing.
                setOnClickListener {
                    if (!StringUtils.isEmpty(bean.qaid)) {
                        context.startActivity<QuestionDetailActivity>("questionid" to bean.qaid, "questiontype" to "2")
                    }
                }

                // Only the exact string "Y" shows the tag; null or any other value hides it.
                if ("Y" == bean.isjing) {
                    iv_tag.visibility = View.VISIBLE
                } else {
                    iv_tag.visibility = View.GONE
                }

                when (type) {
                    "circleQuestion",
                    "circleQBeAnswer" -> {
                        //问题
                        tv_sendtime_ask.visibility = View.GONE
                        ll_answer_time.visibility = View.GONE
                        ll_ask_layout.visibility = View.VISIBLE
                        tv_circle_ans_time.visibility = View.VISIBLE
                        ImageLoader.loadRoundedImage(
                                context
                                , bean.headurl
                                , R.drawable.team_image_default
                                , DensityUtils.dpToPx(context, 3f)
                                , DensityUtils.dpToPx(context, 35f)
                                , DensityUtils.dpToPx(context, 35f)
                                , iv_ask_image)
                        // circleQuestion appends " 提问" to the name in orange, while
                        // circleQBeAnswer shows the bare name in the default dark colour.
                        if ("circleQuestion" == type) {
                            tv_ask_name.text = bean.username + " 提问"
                            tv_ask_name.setTextColor(ContextCompat.getColor(context, R.color.color_ED5514))
                        } else {
                            tv_ask_name.text = bean.username
                            tv_ask_name.setTextColor(ContextCompat.getColor(context, R.color.light_black))
                        }
                        tv_ask_time.text = DateUtil.formatTime(bean.sendtime)
                        tv_from.visibility = View.GONE
                        // Example: type "circleQBeAnswer", userRole "2", isShowAnswer false and no
                        // ansmodel shows the button; an existing answer or role "3" hides it. The
                        // block at the end of bindItem can still force it visible.
                        if ("circleQBeAnswer" == type && ("1" == userRole || "2" == userRole) && !isShowAnswer) {
                            if (bean.ansmodel == null) {
                                tv_toanswer.visibility = View.VISIBLE
                            } else {
                                tv_toanswer.visibility = View.GONE
                            }
                        } else {
                            tv_toanswer.visibility = View.GONE
                        }
                    }
                    else -> {
                        tv_sendtime_ask.visibility = View.VISIBLE
                        ll_answer_time.visibility = View.VISIBLE
                        ll_ask_layout.visibility = View.GONE
                        tv_circle_ans_time.visibility = View.GONE
                        tv_toanswer.visibility = View.GONE
                        tv_from.visibility = View.VISIBLE
                        tv_from.text = bean.circlename
                        // Set on every bind in this branch; in circle cards tv_from is hidden, so
                        // any listener left over from a recycled row cannot be tapped.
                        tv_from.setOnClickListener {
                            context.startActivity<CircleMyQuestionActivity>("circleId" to bean.circleid)
                        }
                    }
                }
                tv_title.setText(bean.content)
                if (bean.piclist != null && bean.piclist!!.size > 0) {
                    image_recyclerView.visibility = View.VISIBLE
                    // Tapping any thumbnail opens the same detail screen as the card; the tapped
                    // position and data are ignored.
                    val imageadapter = KnowledgeImageAdapter(context, "knowledgeimage", object : OnItemClickListener {
                        override fun onItemClick(position: Int, data: Any) {
                            context.startActivity<QuestionDetailActivity>("questionid" to bean.qaid, "questiontype" to "2")
                        }
                    })
                    imageadapter.setData(bean.piclist!!)
                    // A new adapter and a three-column grid are set up on each bind, so recycled
                    // rows never show the previous item's images.
                    RecyclerSetup.initGridRecycler(context, image_recyclerView, imageadapter, 3)
                } else {
                    image_recyclerView.visibility = View.GONE
                }
                // With an answer, both time labels show the answer's time and the question's own
                // time moves to tv_sendtime_ask. Without one, tv_sendtime falls back to the
                // question's time, tv_sendtime_ask is emptied and the answer block is hidden.
                bean.ansmodel?.let {
                    tv_sendtime_ask.text = DateUtil.formatTime(bean.sendtime)
                    tv_sendtime.text = DateUtil.formatTime(it.sendtime)
                    tv_circle_ans_time.text = DateUtil.formatTime(it.sendtime)
                    ll_answer_layout.visibility = View.VISIBLE
                    ImageLoader.loadRoundedImage(
                            context
                            , it.headurl
                            , R.drawable.team_image_default
                            , DensityUtils.dpToPx(context, 3f)
                            , DensityUtils.dpToPx(context, 35f)
                            , DensityUtils.dpToPx(context, 35f)
                            , teacher_image)
                    teacher_title.text = it.username + " 回答"
                    // All three answer views are hidden first and re-shown by datatype, so a
                    // recycled row keeps no state from an earlier answer.
                    ll_item_audio.visibility = View.GONE
                    tv_content.visibility = View.GONE
                    answer_recyclerView.visibility = View.GONE
                    // "01" shows text and "03" shows the audio row; "02" and any other value show
                    // neither, leaving only the answer images, if there are any.
                    when (it.datatype) {
                        "01" -> {
                            tv_content.visibility = View.VISIBLE
                            tv_content.setText(it.content)
                        }
                        "02" -> {
                        }
                        "03" -> {
                            ll_item_audio.visibility = View.VISIBLE
                            // The formatted duration is followed by a '' mark and the 听回答 label.
                            tv_voice_time.text = StringUtils.formatSeconds(it.audiotime) + "'' 听回答"
                        }
                    }
                    if (it.piclist != null && it.piclist!!.size > 0) {
                        answer_recyclerView.visibility = View.VISIBLE
                        val imageadapter = KnowledgeImageAdapter(context, "knowledgeimage", object : OnItemClickListener {
                            override fun onItemClick(position: Int, data: Any) {
                                context.startActivity<QuestionDetailActivity>("questionid" to bean.qaid, "questiontype" to "2")
                            }
                        })
                        imageadapter.setData(it.piclist!!)
                        RecyclerSetup.initGridRecycler(context, answer_recyclerView, imageadapter, 3)
                    } else {
                        answer_recyclerView.visibility = View.GONE
                    }
                }
                        ?: let {
                            tv_sendtime.text = DateUtil.formatTime(bean.sendtime)
                            tv_sendtime_ask.text = ""
                            ll_answer_layout.visibility = View.GONE
                            if ("1" == userRole) {

                            } else if ("2" == userRole) {

                            }
                        }
                // Rebound on every bind; the button's visibility, decided above and below,
                // controls whether it can be tapped.
                tv_toanswer.setOnClickListener {
                    if (StringUtils.isEmpty(bean.qaid)) {
                        context.startActivity<KnowledgeAskActivity>("circleId" to circleId, "userRole" to userRole)
                    } else {
                        // The question's fields are copied into a CircleChatInfo so the answer
                        // screen gets the question as a chat message.
                        val chatInfo = CircleChatInfo()
                        chatInfo.userid = bean.userid
                        chatInfo.username = bean.username
                        chatInfo.headurl = bean.headurl
                        chatInfo.datatype = bean.datatype
                        chatInfo.msgtype = bean.msgtype
                        chatInfo.content = bean.content
                        chatInfo.imgw = bean.imgw
                        chatInfo.imgh = bean.imgh
                        chatInfo.audiotime = bean.audiotime
                        // Unlike the display labels, which use formatTime, the time goes out as a
                        // "yyyy-MM-dd HH:mm:ss" pattern string.
                        chatInfo.sendtime = DateUtil.formatDate(bean.sendtime, "yyyy-MM-dd HH:mm:ss")
                        chatInfo.piclist = bean.piclist
                        chatInfo.msgid = bean.msgid
                        chatInfo.messageuid = bean.messageuid
                        // Uses the item's own circleid, not the adapter's circleId.
                        context.startActivity<KnowledgeAnswerActivity>("circleId" to bean.circleid, "askModel" to chatInfo, "userRole" to userRole)
                    }
                }
                // Runs last, so it overrides the avatar, name, title and to-answer state set
                // earlier. An item with an empty qaid, when isShowAnswer is false, becomes an ask
                // prompt with a fixed icon, three title lines and a visible "去提问" button.
                if (StringUtils.isEmpty(bean.qaid) && !isShowAnswer) {
                    ImageLoader.loadRoundedImage(
                            context
                            , R.mipmap.ssbd_icon
                            , R.drawable.team_image_default
                            , DensityUtils.dpToPx(context, 3f)
                            , DensityUtils.dpToPx(context, 35f)
                            , DensityUtils.dpToPx(context, 35f)
                            , iv_ask_image)
                    tv_ask_name.text = bean.username
                    tv_title.text = bean.content
                    tv_title.maxLines = 3
                    tv_toanswer.visibility = View.VISIBLE
                    tv_toanswer.text = "去提问"
                } else {
                    // Both branches set maxLines and the button text so a recycled row never keeps
                    // the other branch's values; visibility stays as set earlier.
                    tv_title.maxLines = 2
                    tv_toanswer.text = "去回答"
                }
            }
        }
    }

    /**
     * Throws if list is null. If questions is null the addAll is skipped, but the full rebind
     * still runs.
     */
    fun appendQuestions(list: MutableList<QuestionBean>?) {
        with(questions) {
            this?.addAll(list!!)
            // Rebinds every row rather than only the appended range.
            notifyDataSetChanged()
        }
    }

    fun resetData(list: MutableList<QuestionBean>?, userRole: String?) {
        // Stores the caller's list by reference, so the caller's later changes show up at the next
        // rebind; a null list makes getItemCount throw.
        questions = list
        this.userRole = userRole
        notifyDataSetChanged()
    }

    /**
     * Like resetData, but it also replaces circleId and isShowAnswer before the single rebind.
     */
    fun resetAllData(list: MutableList<QuestionBean>?, userRole: String?, circleId: String?, isShowAnswer: Boolean) {
        questions = list
        this.userRole = userRole
        this.circleId = circleId
        this.isShowAnswer = isShowAnswer
        notifyDataSetChanged()
    }

    /**
     * Requests no rebind, so rows already on screen keep their role-based state until they are
     * bound again.
     */
    fun resetUserRole(userRole: String?) {
        this.userRole = userRole
    }
}
