/*
 * Displays community questions from a search in a RecyclerView, highlighting the search keyword in
 * each title. replaceQuestions sets the list and keyword, appendQuestions extends them and
 * clearQuestions empties the list, each followed by a full redraw. onBindViewHolder passes the
 * current list and keyword to MyHolder.bindQuestion. Tapping a row posts an EmptyStateEvent on the
 * default EventBus, then opens the question detail when a user id is stored, or otherwise a
 * transition screen carrying a LoginData.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.saleshelper.R

import java.util.Locale

import kotlinx.android.synthetic.main.item_search_community_layout.view.*

import org.jetbrains.anko.startActivity

import unnamed.AppSettings
import unnamed.EmptyStateEvent
import org.greenrobot.eventbus.EventBus
import unnamed.HighlightUtils
import unnamed.StringUtils

class SearchCommunityAdapter(var context: Context) : RecyclerView.Adapter<SearchCommunityAdapter.MyHolder>() {
    /**
     * Held by reference from replaceQuestions, so clearQuestions and appendQuestions also change
     * the caller's list.
     */
    var questions: MutableList<LiveNew09Info.Questionlist>? = null
    var keyword: String = ""
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindQuestion(context: Context, questions: MutableList<LiveNew09Info.Questionlist>?, position: Int, keyword: String) {
            itemView.apply {
                val questionlist = questions?.get(position)
                // Rows are recycled, so these badges are reset on every bind.
                item_jing.visibility = View.GONE
                item_noanswer.visibility = View.GONE
                // Both sides are lowercased with the default locale, so keyword "KOT" matches
                // title "Kotlin" and that title is highlighted.
                if (questionlist?.qtitle?.toLowerCase(Locale.getDefault())?.contains(keyword.toLowerCase(Locale.getDefault()))!!) {
                    val spanuserName: SpannableStringBuilder = HighlightUtils.highlightKeyword(questionlist.qtitle, keyword)
                    item_title_tv.text = spanuserName
                } else {
                    val spanuserName: SpannableStringBuilder = HighlightUtils.toSpannable(questionlist!!.qtitle)
                    item_title_tv.text = spanuserName
                }
                // The answer preview is hidden when this is null or empty.
                val aContent = questionlist!!.acontent
                if (StringUtils.isEmptyOrNull(aContent)) {
                    item_nomalhuida.visibility = View.GONE
                } else {
                    item_nomalhuida.visibility = View.VISIBLE
                    item_nomalhuida.text = aContent
                }
                val answerCount = questionlist.qanswernum
                // A null, empty or "0" count gives the no-answer label, while "3" gives the label
                // with 3 inserted.
                var tagText = if (StringUtils.isEmptyOrNull(answerCount) || "0" == answerCount) {
                    "暂无回答"
                } else {
                    "等${answerCount}个回答"
                }
                item_huida.text = tagText
                this.setOnClickListener {
                    val tag = EmptyStateEvent("ok")
                    tag.qtitle = questionlist.qtitle
                    tag.type = "4"
                    tag.qpk = questionlist.qpk
                    // Posted before navigation, logged in or not; type "4" and qpk identify the
                    // tapped question.
                    EventBus.getDefault().post(tag)
                    if (!StringUtils.isEmptyOrNull(AppSettings.getUserId())) {
                        context.startActivity<CommunityDetailActivity>("qpk" to questionlist.qpk, "apk" to "")
                    } else {
                        // toNext "comdetail" and qpk tell TransitionActivity which question to
                        // open after login.
                        val logdata = LoginData()
                        logdata.toNext = "comdetail"
                        logdata.qpk = questionlist.qpk
                        logdata.apk = ""
                        context.startActivity<TransitionActivity>("loginData" to logdata)
                    }
                }
            }
        }

    }

    fun clearQuestions() {
        questions?.clear()
        notifyDataSetChanged()
    }

    fun appendQuestions(questionsList: MutableList<LiveNew09Info.Questionlist>?, keyword: String) {
        // Nothing is added while questions is null, though the keyword still changes for every
        // row.
        questions?.addAll(questionsList!!)
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Zero rows until a list is set.
     */
    override fun getItemCount(): Int = questions?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_search_community_layout, parent, false)
        return MyHolder(itemView)
    }

    /**
     * Keeps the given list instance rather than a copy.
     */
    fun replaceQuestions(questions: MutableList<LiveNew09Info.Questionlist>?, keyword: String) {
        this.questions = questions
        this.keyword = keyword
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindQuestion(context, questions, position, keyword)
    }
}
