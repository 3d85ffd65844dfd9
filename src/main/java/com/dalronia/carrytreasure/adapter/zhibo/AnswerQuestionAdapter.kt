/*
 * Binds quiz questions into list rows. Each row shows a question title and builds one inflated
 * option view per answer. Depending on mode, the user either toggles options or sees them coloured
 * by whether every stored user answer appears among the correct answers. In mode 0 a click flips
 * the option's hasChoice flag on the model itself and restyles its letter. In mode 1 the row also
 * shows the result block and the callback disables submit. setModeAndRefresh switches mode and
 * rebinds every row, so callers change mode through it rather than by writing the field alone.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.adapter.MyBaseAdapter
import com.dalronia.carrytreasure.bean.zhibo.QuestionInfo
import com.dalronia.saleshelper.R
import unnamed.AnswerCallback
import unnamed.ClickUtils

class AnswerQuestionAdapter(context: Context) :
        MyBaseAdapter<QuestionInfo>(context, R.layout.item_pop_answer_question_layout) {

    /**
     * These view fields are reassigned on every bindItem call, so after binding they point at the
     * views of whichever row was bound last, not at any particular question.
     */
    var titleView: TextView? = null
    var containerLayout: LinearLayout? = null
    var resultLayout: LinearLayout? = null
    var resultWhich: TextView? = null
    var resultExplain: TextView? = null
    var callback: AnswerCallback? = null
    /**
     * 0 makes options selectable and enables submit; any other value colours options by
     * correctness, and only 1 also shows the result block and disables submit.
     */
    var mode: Int = 0

    override fun bindItem(holder: MyHolder, position: Int) {
        titleView = holder.findCachedView(R.id.answer_question_title) as TextView?
        containerLayout = holder.findCachedView(R.id.answer_container_layout) as LinearLayout?
        resultLayout = holder.findCachedView(R.id.answer_result_layout) as LinearLayout?
        resultWhich = holder.findCachedView(R.id.answer_result_which) as TextView?
        resultExplain = holder.findCachedView(R.id.answer_result_explain) as TextView?
        val info = items!![position]
        setTextOrHide(titleView, info.title)
        // A question whose hasAnswer is false gets a red title, so it stands out from answered
        // ones.
        if (!info.hasAnswer) {
            titleView?.setTextColor(ContextCompat.getColor(context, R.color.red))
        } else {
            titleView?.setTextColor(ContextCompat.getColor(context, R.color.defaultText))
        }

        val answerlist = info.answerlist
        if (answerlist != null && answerlist.size > 0) {
            // Option views are rebuilt from scratch on each bind; clearing first keeps a recycled
            // row from piling up the options of earlier questions.
            containerLayout?.removeAllViews()
            answerlist?.let { it ->
                for (b in it.indices){
                    //得到视图
                    val answerInfo = it[b]
                    val view: View = View.inflate(context, R.layout.item_classroom_test, null)
                    val letterView = view.findViewById(R.id.item_letter) as TextView
                    val answerView = view.findViewById(R.id.item_answer) as TextView
                    letterView.setText(answerInfo.answerx)
                    answerView.setText(answerInfo.answertitle)
                    if (mode == 0){
                        if (answerInfo.hasChoice){
                            //修改字母的背景和颜色
                            letterView.setBackgroundResource(R.drawable.classroomletterbg_sel)
                            letterView.setTextColor(ContextCompat.getColor(context,
                                com.dalronia.saleshelper.R.color.white))
                        }else{
                            //修改字母的背景和颜色
                            letterView.setBackgroundResource(R.drawable.classroomletterbg_nor)
                            letterView.setTextColor(ContextCompat.getColor(context,
                                R.color.light_black))
                        }
                        // The selection lives on answerInfo, not in the view, so it survives
                        // rebinds; the letter is restyled in place without notifying the adapter.
                        view.setOnClickListener {
                            if (ClickUtils.isFastClick())
                                return@setOnClickListener
                            answerInfo.hasChoice = !answerInfo.hasChoice
                            if (answerInfo.hasChoice) {
                                letterView.setBackgroundResource(R.drawable.classroomletterbg_sel)
                                letterView.setTextColor(ContextCompat.getColor(context, com.dalronia.saleshelper.R.color.white))
                            }else{
                                letterView.setBackgroundResource(R.drawable.classroomletterbg_nor)
                                letterView.setTextColor(ContextCompat.getColor(context, R.color.light_black))
                            }
                        }
                    }else{
                        //做检查
                        if (info.useranswers == null || info.useranswers!!.isEmpty()){
                            //不操作判断对错情况，用以显示正确答案
                        }else{
                            //判断
                            var i = 0
                            // i counts the leading user answers found in trueanswers, and this
                            // check runs again for every option with the same result. Example:
                            // useranswers A,C against trueanswers A,B stops at C with i=1 and
                            // marks the question wrong; useranswers A alone gives i=1, equal to
                            // size 1, and marks it right. When useranswers is null or empty,
                            // isAnswerRight keeps its earlier value.
                            for (index in 0 until info.useranswers!!.size) {
                                val s = info.useranswers?.get(index)
                                if (info.trueanswers?.contains(s) == false){
                                    info.isAnswerRight = false
                                    break
                                }
                                i = index + 1
                            }
                            if (i ==(info.useranswers?.size)){
                                info.isAnswerRight = true
                            }
                        }
                        if (info.isAnswerRight){
                            //修改字母的背景和颜色
                            letterView.setBackgroundResource(R.drawable.classroomletterbg_sel)
                            letterView.setTextColor(ContextCompat.getColor(context,
                                com.dalronia.saleshelper.R.color.white))
                        }else{
                            //修改字母的背景和颜色
                            letterView.setBackgroundResource(R.drawable.classroomletterbg_right)
                            letterView.setTextColor(ContextCompat.getColor(context,
                                com.dalronia.saleshelper.R.color.white))
                        }
                    }
                    //加入到显示的布局中
                    containerLayout?.addView(view)
                }
                }
        }

        // Submit state is pushed to the callback on every bind; since mode is shared by all rows,
        // every row sends the same value.
        if (mode == 1){
            resultLayout?.visibility = View.VISIBLE
            setTextOrHide(resultWhich, "正确答案："+info.trueanswer)
            setTextOrHide(resultExplain, "答案解析："+info.trueanswer)
            callback?.setSubmitEnabled(false)
        }else{
            callback?.setSubmitEnabled(true)
            resultLayout?.visibility = View.GONE
        }
    }

    /**
     * Assigning mode alone would leave visible rows stale; notifyDataSetChanged rebinds them and
     * reapplies the submit state.
     */
    fun setModeAndRefresh(newMode: Int) {
        mode = newMode
        notifyDataSetChanged()
    }

}
