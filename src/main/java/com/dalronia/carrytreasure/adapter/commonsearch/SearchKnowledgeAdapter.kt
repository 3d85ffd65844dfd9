/*
 * Shows knowledge questions found by a search in a RecyclerView and highlights the search keyword
 * in each question and, in some cases, in its answer text. The adapter holds the list, the keyword
 * and an expanded flag. Replacing, appending or clearing the list, or changing the flag, redraws
 * every row, and onBindViewHolder passes all three to MyHolder.bindItem. The holder picks what the
 * answer row shows from the flag, from whether an answer exists and from the answer type. It then
 * sets a click that posts an EmptyStateEvent and opens the question. In collapsed mode the click
 * first posts a "knowledge-08" request and may show a VIP dialog instead.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.version5.knowledge.QuestionDetailActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info.Knowledgelist
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.DensityUtils
import unnamed.DialogBuilder
import unnamed.EmptyStateEvent
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.ResponseCallback
import unnamed.StringHighlighter
import unnamed.StringUtils
import unnamed.UserUtil

class SearchKnowledgeAdapter(context: Context) : RecyclerView.Adapter<SearchKnowledgeAdapter.MyHolder>() {
    /**
     * setItemsAndKeyword stores the caller's list reference as it is, so later appendItems and
     * clearItems calls change that same list object.
     */
    var items: MutableList<Knowledgelist>? = ArrayList()
    /**
     * bindItem tests matches with String.contains, which is case-sensitive, so a keyword "VIP"
     * does not highlight "vip".
     */
    var keyword: String = ""
    var context: Context = context
    /**
     * Chooses between the two layouts of the answer row and between the two click routes. The
     * setter redraws every row, so rows already on screen switch mode and their click listeners
     * get the new value at once.
     */
    var expanded = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }



    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * Sets the list and keyword together before one redraw, so the new rows are highlighted with
     * the new keyword.
     */
    fun setItemsAndKeyword(items: MutableList<Knowledgelist>?, keyword: String) {
        this.items = items
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Each row uses the same layout and viewType is ignored, so all rows share one holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.item_search_community_layout, parent, false)
        return MyHolder(inflate)
    }

    /**
     * Adds the next batch to the end of the current list and also replaces the keyword. Because
     * the whole set is redrawn, rows already shown are re-highlighted with the new keyword. If
     * items is null, the safe call skips the add, but the keyword still changes.
     */
    fun appendItems(items: List<Knowledgelist>?, keyword: String) {
        this.items?.addAll(items!!)
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Empties the list in place and keeps the keyword and the expanded flag.
     */
    fun clearItems() {
        this.items?.clear()
        notifyDataSetChanged()
    }

    /**
     * Passes the whole list and the position, and bindItem does the indexing itself.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, items, position, keyword, expanded)
    }

    /**
     * Looks up every view with findViewById on each bind and keeps no view references, so a reused
     * holder starts from whatever the last bind left behind.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(
            context: Context,
            list: List<Knowledgelist>?,
            position: Int,
            keyword: String,
            isExpand: Boolean
        ) {
            val knowledgelist = list!![position]
            val item = knowledgelist
            // 题目

            itemView.findViewById<ImageView>(R.id.item_jing).visibility = View.GONE
            // These three views, plus item_huida further down, are hidden on every bind whatever
            // the item holds.
            itemView.findViewById<View>(R.id.item_noanswer).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.ll_answers_eg).visibility = View.GONE
            // A question that contains the keyword goes through highlightKeyword. Any other
            // question is only wrapped by toSpannable, so the title always gets a spannable.
            if (item.question?.contains(keyword)!!) {
                val builder = StringHighlighter.highlightKeyword(
                    item.question, keyword
                )
                itemView.findViewById<TextView>(R.id.item_title_tv).setText(builder)
            } else {
                val builder = StringHighlighter.toSpannable(
                    item.question
                )
                itemView.findViewById<TextView>(R.id.item_title_tv).setText(builder)
            }
            // 限制查看回答只显示一行
            itemView.findViewById<TextView>(R.id.item_nomalhuida).maxLines = 1
            // These are the existing params of the answer TextView, changed in place. Height is
            // reset to wrap_content, and each branch below sets the width so that a reused row
            // never keeps the width from its last item.
            val layoutParams =
                itemView.findViewById<TextView>(R.id.item_nomalhuida).layoutParams as LinearLayout.LayoutParams
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            // In expanded mode there are three cases. If the answer is empty, an orange "暂无回答"
            // label with an arrow is shown and the answerer row is hidden. If answertype is "3",
            // the answer text is shown with the answerer. Any other type shows an orange "收听回答"
            // label with an arrow and the answerer.
            if (isExpand) {
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                if (StringUtils.isEmpty(item.answer)) {
                    itemView.findViewById<LinearLayout>(R.id.ll_answer_user).visibility =
                        View.GONE
                    // Shrinks the width back from MATCH_PARENT so the right-hand compound drawable
                    // sits just after the short label text instead of at the far edge.
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                    itemView.findViewById<TextView>(R.id.item_nomalhuida).text = "暂无回答"
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.knowledge_gengduocheng)
                    if (drawable != null) {
                        // setCompoundDrawables draws using these bounds, so they must be set
                        // first. The top is pushed down 1dp and the bottom is minimumHeight, so
                        // the icon is drawn 1dp shorter. For example, a 30px minimum height at 3px
                        // per dp gives a box from 3 to 30.
                        drawable.setBounds(
                            0, DensityUtils.dp2px(
                                context,
                                1f
                            ), drawable.minimumWidth, drawable.minimumHeight
                        )
                        itemView.findViewById<TextView>(R.id.item_nomalhuida)
                            .setCompoundDrawablePadding(
                                DensityUtils.dp2px(
                                    context,
                                    3f
                                )
                            )
                        itemView.findViewById<TextView>(R.id.item_nomalhuida)
                            .setCompoundDrawables(null, null, drawable, null)
                    }
                    // The text colour is set again in every branch because a reused row may still
                    // carry the grey colour from a type "3" answer.
                    itemView.findViewById<TextView>(R.id.item_nomalhuida).setTextColor(
                        Color.parseColor("#ed5514")
                    )
                } else {
                    // Only answer type "3" shows the answer text itself in the row. The type is
                    // compared as a string.
                    if ("3" == item.answertype) {
                        itemView.findViewById<TextView>(R.id.item_nomalhuida).setTextColor(
                            Color.parseColor("#777777")
                        )
                        // The answer gets the same treatment as the title: keyword highlighting
                        // when it matches, otherwise the whole answer is wrapped by
                        // toColoredSpannable with #666666.
                        if (item.answer!!.contains(keyword)) {
                            val builder =
                                StringHighlighter.highlightKeyword(item.answer, keyword)
                            itemView.findViewById<TextView>(R.id.item_nomalhuida).setText(builder)
                        } else {
                            val builder =
                                StringHighlighter.toColoredSpannable(item.answer, Color.parseColor("#666666"))
                            itemView.findViewById<TextView>(R.id.item_nomalhuida).setText(builder)
                        }
                        // Removes the arrow that a reused row may still hold from one of the label
                        // branches.
                        itemView.findViewById<TextView>(R.id.item_nomalhuida)
                            .setCompoundDrawables(null, null, null, null)
                        itemView.findViewById<LinearLayout>(R.id.ll_answer_user).visibility =
                            View.VISIBLE
                        // The answerer's head image is loaded at 30dp by 30dp, converted to pixels
                        // by dp2px, into answer_user_head. R.drawable.user_card_head is passed
                        // along with the URL.
                        ImageLoader.loadImage(
                            context, item.answerheadurl, R.drawable.user_card_head,
                            DensityUtils.dp2px(
                                context,
                                30f
                            ),
                            DensityUtils.dp2px(
                                context,
                                30f
                            ),
                            itemView.findViewById<ImageView>(R.id.answer_user_head)
                        )
                        // The answerer's name is shown with "的回答" added after it.
                        itemView.findViewById<TextView>(R.id.answer_user_name)
                            .setText(item.answername + "的回答")
                    } else {
                        // For answer types other than "3", a short label with an arrow is shown
                        // instead of the answer text, so the width goes back to wrap_content.
                        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                        itemView.findViewById<TextView>(R.id.item_nomalhuida).text = "收听回答"
                        val drawable =
                            ContextCompat.getDrawable(context, R.mipmap.knowledge_gengduocheng)
                        if (drawable != null) {
                            drawable.setBounds(
                                0, DensityUtils.dp2px(
                                    context,
                                    1f
                                ), drawable.minimumWidth, drawable.minimumHeight
                            )
                            itemView.findViewById<TextView>(R.id.item_nomalhuida)
                                .setCompoundDrawablePadding(
                                    DensityUtils.dp2px(
                                        context,
                                        3f
                                    )
                                )
                            itemView.findViewById<TextView>(R.id.item_nomalhuida)
                                .setCompoundDrawables(null, null, drawable, null)
                        }
                        itemView.findViewById<TextView>(R.id.item_nomalhuida).setTextColor(
                            Color.parseColor("#ed5514")
                        )
                        itemView.findViewById<LinearLayout>(R.id.ll_answer_user).visibility =
                            View.VISIBLE
                        ImageLoader.loadImage(
                            context, item.answerheadurl, R.drawable.user_card_head,
                            DensityUtils.dp2px(
                                context,
                                30f
                            ),
                            DensityUtils.dp2px(
                                context,
                                30f
                            ),
                            itemView.findViewById<ImageView>(R.id.answer_user_head)
                        )
                        itemView.findViewById<TextView>(R.id.answer_user_name)
                            .setText(item.answername + "的回答")
                    }
                }
            } else {
                // In collapsed mode the width is always wrap_content. The label is "暂无回答" or
                // "查看答案", depending only on whether the answer is empty. The arrow and orange
                // colour below are applied in both cases.
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                if (StringUtils.isEmpty(item.answer)) {
                    itemView.findViewById<LinearLayout>(R.id.ll_answer_user).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.item_nomalhuida).text = "暂无回答"
                } else {
                    // With an answer present, the answerer's head image and name are shown even
                    // though the answer text itself is not.
                    itemView.findViewById<TextView>(R.id.item_nomalhuida).text = "查看答案"
                    itemView.findViewById<LinearLayout>(R.id.ll_answer_user).visibility =
                        View.VISIBLE
                    ImageLoader.loadImage(
                        context, item.answerheadurl, R.drawable.user_card_head,
                        DensityUtils.dp2px(
                            context,
                            30f
                        ),
                        DensityUtils.dp2px(
                            context,
                            30f
                        ),
                        itemView.findViewById<ImageView>(R.id.answer_user_head)
                    )
                    itemView.findViewById<TextView>(R.id.answer_user_name)
                        .setText(item.answername + "的回答")
                }
                // This drawable setup matches the expanded label branches: the same 1dp top offset
                // and 3dp padding.
                val drawable = ContextCompat.getDrawable(context, R.mipmap.knowledge_gengduocheng)
                if (drawable != null) {
                    drawable.setBounds(
                        0, DensityUtils.dp2px(
                            context,
                            1f
                        ), drawable.minimumWidth, drawable.minimumHeight
                    )
                    itemView.findViewById<TextView>(R.id.item_nomalhuida)
                        .setCompoundDrawablePadding(
                            DensityUtils.dp2px(
                                context,
                                3f
                            )
                        )
                    itemView.findViewById<TextView>(R.id.item_nomalhuida)
                        .setCompoundDrawables(null, null, drawable, null)
                }
                itemView.findViewById<TextView>(R.id.item_nomalhuida).setTextColor(
                    Color.parseColor("#ed5514")
                )
            }
            // item_huida is hidden on every bind in every mode.
            itemView.findViewById<TextView>(R.id.item_huida).visibility = View.GONE

            // 点击事件
            itemView.setOnClickListener {
                // The event is posted on the default EventBus before any navigation, with category
                // "6" and the question's text, id and type, so subscribers get it whichever route
                // follows.
                val emptyStateEvent = EmptyStateEvent("ok")
                emptyStateEvent.setQuestion(item.question)
                emptyStateEvent.setCategory("6")
                emptyStateEvent.setQuestionId(item.questionid)
                emptyStateEvent.setQuestionType(item.type)
                EventBus.getDefault().post(emptyStateEvent)
                // Collapsed rows go through the server check in startQuestionRequest. Expanded
                // rows open QuestionDetailActivity directly.
                if (!isExpand) {
                    startQuestionRequest(
                        context,
                        item.questionid,
                        item.type
                    )
                } else {
                    // The extra keys "questionid" and "questiontype" are the same ones
                    // startQuestionRequest uses, so the detail screen gets the same extras from
                    // both routes.
                    context.startActivity<QuestionDetailActivity>(
                        "questionid" to item.questionid,
                        "questiontype" to item.type
                    )
                }
            }
        }

        /**
         * Posts the user id and question id as JSON to the "knowledge-08" request and parses the
         * reply as CircleCommonInfo. If usenum is empty, the detail screen opens. If usenum is
         * exactly "0", the VIP dialog appears. Any other value, such as "5", also opens the detail
         * screen. An empty reply does nothing.
         */
        private fun startQuestionRequest(context: Context, questionId: String?, questionType: String?) {
            val jsonObject = JSONObject()
            jsonObject.put("userId", UserUtil.getUserId(context))
            jsonObject.put("questionId", questionId)
            HttpRequest.postRequest(
                "knowledge-08",
                context,
                jsonObject.toString(),
                object : ResponseCallback {
                    override fun onSuccess(data: String) {
                        if (!StringUtils.isEmpty(data)) {
                            val k08Info =
                                JSON.parseObject(data, CircleCommonInfo::class.java)
                            if (StringUtils.isEmpty(k08Info.usenum)) {
                                context.startActivity<QuestionDetailActivity>(
                                    "questionid" to questionId,
                                    "questiontype" to questionType
                                )
                            } else if ("0" == k08Info.usenum) {
                                // 普通用户没有可用次数 弹框，加入VIP UI
                                val message: String =
                                    "每人每月可免费学习" + k08Info.num.toString() + "条，" +
                                            "你已学习" + k08Info.num + "条，" +
                                            "加入VIP会员，畅学所有"
                                // The message above quotes num both as the monthly free count and
                                // as the count already learned, so num 3 puts 3 in both places.
                                // Confirming opens VipActivity, and cancelling does nothing.
                                DialogBuilder().showDialog(
                                    context,
                                    message,
                                    "",
                                    true,
                                    "加入会员",
                                    true,
                                    "取消",
                                    object : DialogBuilder.DialogListener {
                                        override fun onConfirm() {
                                            context.startActivity<VipActivity>()
                                        }

                                        override fun onCancel() {}
                                    }
                                )
                            } else {
                                context.startActivity<QuestionDetailActivity>(
                                    "questionid" to questionId,
                                    "questiontype" to questionType
                                )
                            }
                        }
                    }

                    // A failed request is ignored: nothing opens and nothing is shown, and the
                    // EventBus event has already been posted.
                    override fun onFailure(data: String) {}
                })
        }
    }

}
