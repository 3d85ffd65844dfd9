/*
 * Shows a RecyclerView list of questions. Each row has a title, an optional tag icon, an optional
 * grid of question images and an optional answer block showing text or an audio length plus its
 * own image grid. Taps on a row and on either image grid follow one rule. With no user id, the
 * transition screen opens. Otherwise an event is tracked, and mode decides the next step: "Y"
 * opens question detail directly, while any other mode first calls checkAndOpenQuestion, which
 * asks the server and opens either the detail or a VIP prompt. setData replaces the list and mode,
 * addQuestions appends and clear empties, and each of them redraws every row.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.QuestionDetailActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgeImageAdapter
import com.dalronia.carrytreasure.bean.version5.knowledge.QuestionBean
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.view.SpannabelTextView
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.LoginUtils
import unnamed.DensityUtils
import unnamed.RecyclerViewHelper
import unnamed.OnItemClickListener
import unnamed.RequestUtils
import unnamed.UserPrefs
import unnamed.ImageLoader
import unnamed.JsonHelper
import unnamed.DialogHelper
import unnamed.RequestCallback

class HomeKnowledgeAdapter(var context : Context) :
    RecyclerView.Adapter<HomeKnowledgeAdapter.CirCleHolder>(){
    /**
     * May become null through setData. getItemCount then reports 0, and clear and addQuestions do
     * nothing because their safe calls are skipped.
     */
    var questions : MutableList<QuestionBean>? = mutableListOf()
    /**
     * "Y" opens question detail straight from a tap. Any other value, including the default "N" or
     * null, goes through checkAndOpenQuestion first.
     */
    var mode: String? ="N"

    fun clear(){
        questions?.clear()
        notifyDataSetChanged()
    }
    inner class CirCleHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view gets its visibility set on both branches because holders are recycled. A row
         * reused from a question with images or an answer must have those views hidden again.
         */
        fun bind(  context : Context, question: MutableList<QuestionBean>?, position: Int) {
            itemView.apply {
                // The list must be non-null here. onBindViewHolder only reaches this for positions
                // below getItemCount, which is 0 when the list is null.
                val bean = question!![position]
                if ("Y" == bean.isjing){
                    findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                }
                findViewById<SpannabelTextView>(R.id.tv_title).text = bean.content
                //图片加载
                if (bean.piclist != null && bean.piclist!!.size>0){
                    findViewById<RecyclerView>(R.id.image_recyclerView).visibility = View.VISIBLE
                    // Tapping any image uses the question's qaid, not the tapped image's position,
                    // so it opens the same question as tapping the row.
                    val adapter = KnowledgeImageAdapter(context,"knowledgeimage",object : OnItemClickListener{
                        override fun onItemClick(position: Int, data: Any) {
                            if (LoginUtils.isEmpty(UserPrefs.getUserId())) {
                                context.startActivity<TransitionActivity>()
                            } else {
                                RequestUtils.trackEvent(context,"7-0-7-9")
                                if ("Y" == mode){
                                    context.startActivity<QuestionDetailActivity>("questionid" to bean.qaid,
                                        "questiontype" to "2")
                                }else{
                                    checkAndOpenQuestion(bean.qaid,"2")
                                }
                            }
                        }
                    })
                    adapter.setData(bean.piclist)
                    // Lays the images out as a 3-column grid. A new adapter is built on every
                    // bind.
                    RecyclerViewHelper.initGrid(context,findViewById<RecyclerView>(R.id.image_recyclerView),adapter,3)
                }else{
                    findViewById<RecyclerView>(R.id.image_recyclerView).visibility = View.GONE
                }

                //是否有回答
                if (bean.ansmodel != null ) {
                    findViewById<LinearLayout>(R.id.ll_answer_layout).visibility = View.VISIBLE
                    //头像加载
                    ImageLoader.loadImage(bean.ansmodel!!.headurl
                        , R.drawable.user_card_head
                        , DensityUtils.dp2px(context, 30F)
                        , DensityUtils.dp2px(context, 30F), findViewById<ImageView>(R.id.teacher_images))
                    findViewById<TextView>(R.id.teacher_title).text = bean.ansmodel!!.username + " 回答"
                    // Audio row, answer text and answer image grid start hidden, so only the parts
                    // matching datatype and the answer's pictures are shown below.
                    findViewById<LinearLayout>(R.id.ll_item_audio).visibility = View.GONE
                    findViewById<SpannabelTextView>(R.id.tv_content).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.answer_recyclerView).visibility = View.GONE
                    // "01" shows the answer text and "03" shows the audio row with its length.
                    // "02" and any other value leave both hidden.
                    when(bean.ansmodel!!.datatype){
                        "01" -> {
                            findViewById<SpannabelTextView>(R.id.tv_content).visibility = View.VISIBLE
                            findViewById<SpannabelTextView>(R.id.tv_content).text = bean.ansmodel!!.content
                        }
                        "02" -> {

                        }
                        "03" -> {
                            findViewById<LinearLayout>(R.id.ll_item_audio).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_voice_time).text = LoginUtils.formatTime(bean.ansmodel!!.audiotime) +"'' 听回答"
                        }
                        else -> {

                        }
                    }
                    //有回答图片
                    if (bean.ansmodel!!.piclist != null && bean.ansmodel!!.piclist!!.size>0){
                        findViewById<RecyclerView>(R.id.answer_recyclerView).visibility = View.VISIBLE
                        val adapter = KnowledgeImageAdapter(context,"knowledgeimage",object : OnItemClickListener{
                            override fun onItemClick(position: Int, data: Any) {
                                if (LoginUtils.isEmpty(UserPrefs.getUserId())) {
                                    context.startActivity<TransitionActivity>()
                                } else {
                                    RequestUtils.trackEvent(context,"7-0-7-9")
                                    if ("Y" == mode){
                                        context.startActivity<QuestionDetailActivity>("questionid" to bean.qaid,
                                            "questiontype" to "2")
                                    }else{
                                        checkAndOpenQuestion(bean.qaid,"2")
                                    }
                                }
                            }
                        })
                        adapter.setData(bean.ansmodel!!.piclist)
                        RecyclerViewHelper.initGrid(context,findViewById<RecyclerView>(R.id.answer_recyclerView),adapter,3)
                    }else{
                        findViewById<RecyclerView>(R.id.answer_recyclerView).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_answer_layout).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sends the user id and question id under request key knowledge-08 and reads the reply as
     * CircleCommonInfo. An empty reply opens nothing. An empty usenum, or any usenum other than
     * "0", opens QuestionDetailActivity with the given id and type. A usenum of "0" shows a dialog
     * whose confirm button opens VipActivity and whose cancel button only closes it.
     */
    private fun checkAndOpenQuestion(questionid:String?,questiontype:String){
        val jsonObject = JSONObject()
        jsonObject.put("userId", UserPrefs.getUserId())
        jsonObject.put("questionId", questionid)
        RequestUtils.request("knowledge-08",context,jsonObject.toString(),object :RequestCallback{
            override fun onSuccess(data: String?) {
                if (!LoginUtils.isEmpty(data)){
                    val bean = JsonHelper.GSON.fromJson(data,CircleCommonInfo::class.java)
                    if ( LoginUtils.isEmpty(bean?.usenum)) {
                        context.startActivity<QuestionDetailActivity>("questionid" to questionid,
                            "questiontype" to questiontype)
                    } else {
                        when(bean?.usenum){
                            "0" -> {
                                // The same bean.num fills both the monthly free allowance and the
                                // count already studied. For example, num "3" reads as 3 free per
                                // month with 3 already used.
                                val content = "每人每月可免费学习${bean.num}条，你已学习${bean.num}条，加入VIP会员，畅学所有"
                                DialogHelper().show(context, content, "", true,
                                    "加入会员", true, "取消", object : DialogHelper.ClickListener {
                                        override fun onConfirm() {
                                            context.startActivity<VipActivity>()
                                        }

                                        override fun onCancel() {
                                        }

                                    })
                            }
                            else -> {
                                context.startActivity<QuestionDetailActivity>("questionid" to questionid,
                                    "questiontype" to questiontype)
                            }
                        }
                    }
                }

            }

            override fun onFailure(data: String?) {
            }

        })
    }
    /**
     * Inflates item_homeknowledge without attaching it, leaving the RecyclerView to add the row
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CirCleHolder
    = CirCleHolder(LayoutInflater.from(context).inflate(R.layout.item_homeknowledge,parent,false))

    override fun getItemCount(): Int = questions?.size ?: 0

    override fun onBindViewHolder(holder: CirCleHolder, position: Int) {
        holder.bind( context,questions,position)
        // The listener is replaced on every bind and reads questions[position] only when tapped.
        // It therefore uses whatever the list holds at that position at tap time.
        holder.itemView.setOnClickListener {
            if (LoginUtils.isEmpty(UserPrefs.getUserId())) {
                context.startActivity<TransitionActivity>()
            } else {
                RequestUtils.trackEvent(context,"7-0-7-9")
                if ("Y" == mode){
                    context.startActivity<QuestionDetailActivity>("questionid" to  questions!![position].qaid,
                        "questiontype" to "2")
                }else{
                    checkAndOpenQuestion( questions!![position].qaid,"2")

                }
            }
        }
    }

    /**
     * When questions is non-null, list must also be non-null. New items go after the existing
     * ones, and the whole list is redrawn rather than just the added range.
     */
    fun addQuestions(list : MutableList<QuestionBean>?){
        questions?.addAll(list!!)
        notifyDataSetChanged()
    }

    /**
     * Stores the caller's list itself, not a copy, so later clear or addQuestions calls change
     * that same list. Passing null leaves the RecyclerView empty.
     */
    fun setData(list : MutableList<QuestionBean>?,mode : String?){
        questions = list
        this.mode = mode
        notifyDataSetChanged()
    }
}
