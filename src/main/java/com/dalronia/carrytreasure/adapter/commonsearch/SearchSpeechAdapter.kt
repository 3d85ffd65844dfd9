/*
 * Shows talk search results in a RecyclerView and checks a user's access to a talk when its row is
 * tapped. replaceTalks sets the list and keyword, appendTalks and clearTalks change that list in
 * place, and each refreshes the whole list. bindItem highlights the keyword in the question and in
 * the HTML-stripped answer and shows a formatted learner count. A tap by a signed-in user reports
 * the search, posts an EmptyStateEvent and calls requestTalkPermission. That reply opens the talk
 * page, shows a tip dialog or shows the server message.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version7.TalkListInfo
import com.dalronia.carrytreasure.bean.version7.TalkPermInfo
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.DialogManager
import unnamed.EmptyStateEvent
import unnamed.HighlightUtils
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import java.util.Locale

class SearchSpeechAdapter(c: Context?) : RecyclerView.Adapter<SearchSpeechAdapter.MyHolder>()
{
    /**
     * Stays null until replaceTalks gives a list, and appendTalks and clearTalks leave the data
     * alone while it is null.
     */
    var talks: MutableList<TalkListInfo>? = null

    var context: Context? = c

    var keyword: String? = ""

    fun appendTalks(appendDatas: List<TalkListInfo>?, keyword: String?)
    {
        // appendDatas must be non-null whenever a list is set. The keyword is updated after the
        // add, even if nothing was added.
        talks?.let {
            it.addAll(appendDatas!!)
        }
        this.keyword = keyword
        notifyDataSetChanged()
    }

    fun clearTalks()
    {
        talks?.let {
            it.clear()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int
    {
        return talks?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder
    {
        val view = LayoutInflater.from(context).inflate(R.layout.item_searchspeech, parent, false)
        return MyHolder(view)
    }

    /**
     * 清空重载
     */
    fun replaceTalks(talks: MutableList<TalkListInfo>?, keyword: String?)
    {
        // Keeps the caller's list object, so later appends and clears change that same list.
        this.talks = talks
        this.keyword = keyword
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int)
    {
        holder.bindItem(context, talks, position, keyword)
    }

    /**
     * Declared inner so a tap can call the adapter's requestTalkPermission, which uses the
     * adapter's context field rather than the one passed to bindItem.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bindItem(context: Context?, datas: List<TalkListInfo>?, position: Int, keyword: String?)
        {
            val data: TalkListInfo = datas!![position]
            //设置标题
            if (data.question?.toLowerCase(Locale.getDefault())?.contains(keyword?.toLowerCase(Locale.getDefault())!!)!!)
            {
                val titleText = HighlightUtils.highlight(data.question, keyword, Color.parseColor("#FF2020"), true)
                itemView.findViewById<TextView>(R.id.tv_speech_title).text = titleText
            }
            else
            {
                val titleText = HighlightUtils.colorText(data.question, Color.parseColor("#222222"))
                itemView.findViewById<TextView>(R.id.tv_speech_title).text = titleText
            }
            //设置描述
            //去标签
            var answer: String =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // Only the answer is stripped of HTML; the question is matched and shown as
                    // given.
                    Html.fromHtml(
                        data.answer,
                        0
                    ).toString()
                }
                else
                {
                    Html.fromHtml(data.answer).toString()
                }
            if (answer.toLowerCase(Locale.getDefault())
                    .contains(keyword?.toLowerCase(Locale.getDefault())!!)
            )
            {
                val descText = HighlightUtils.highlight(answer, keyword, Color.parseColor("#FF2020"), true)
                itemView.findViewById<TextView>(R.id.tv_speech_desc).text = descText
            }
            else
            {
                // Unmatched answers are drawn in a lighter gray than unmatched titles.
                val descText = HighlightUtils.colorText(answer, Color.parseColor("#888888"))
                itemView.findViewById<TextView>(R.id.tv_speech_desc).text = descText
            }
            //设置人数
            val studyNum = StringUtils.formatWanWithUnit(data.studynum?.toString(), "万") + "人已学"
            itemView.findViewById<TextView>(R.id.tv_speech_study).text = studyNum
            itemView.setOnClickListener { view ->
                val userid = AppCacheStore.getUserId()
                if (StringUtils.isEmptyOrNull(userid))
                {
                    context?.startActivity<TransitionActivity>()
                }
                else
                {
                    // The search is reported with the adapter's keyword and type "9", the same
                    // type set on the EmptyStateEvent below.
                    ServerApi.searchLive(context, keyword, "9")
                    //搜索结果上报
                    val info = EmptyStateEvent("ok")
                    info.setType("9")
                    EventBus.getDefault().post(info)
                    // Runs last, so both reports go out before the loading dialog and the
                    // permission request.
                    requestTalkPermission(data.talkid)
                }
            }
        }
    }

    /**
     * Shows the loading dialog when the adapter's context is a BaseActivity, and both callback
     * paths close it.
     */
    fun requestTalkPermission(talkid: Int?)
    {
        (context as? BaseActivity)?.showLoadingDialog()
        val json = JsonParser.createJson()
        json.put("talkid", talkid)
        ServerApi.postSignedData("coursenew-14", context, json.toString(), object : ResponseCallback
        {
            override fun onSuccess(s: String?)
            {
                (context as? BaseActivity)?.cancelLoadingDialog()
                // An empty reply only closes the dialog.
                if (StringUtils.isEmptyOrNull(s)) return
                val talkinfo = JsonParser.fromJson(s, TalkPermInfo::class.java)
                // A null or unparsable reply throws here.
                if (talkinfo?.isSuccess!!)
                {
                    // canin "Y" opens the talk page. Any other value, null included, shows the tip
                    // dialog with the free count and the URL.
                    if ("Y" == talkinfo.canin)
                    {
                        context?.startActivity<BBWebActivity>(
                            "title" to "h5page",
                            "url" to talkinfo.url
                        )
                    }
                    else
                    {
                        DialogManager.getInstance().showTalkTipDialog(context, talkinfo.canfreenum, talkinfo.url)
                    }
                }
                else
                {
                    talkinfo?.msg?.let { ToastUtils.show(it) }
                }
            }

            // Only closes the dialog; no message is shown on failure.
            override fun onFailure(s: String?)
            {
                (context as? BaseActivity)?.cancelLoadingDialog()
            }
        })
    }


}
