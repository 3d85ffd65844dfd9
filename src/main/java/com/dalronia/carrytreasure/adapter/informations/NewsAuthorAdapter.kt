/*
 * Shows a scrolling list of authors with avatar, name, introduction, follow count and a follow
 * toggle, and sends follow or unfollow requests from each row. The adapter owns the author list,
 * and MyViewHolder.bind reads one row from it. A tap on the follow button goes to
 * sendAttentionRequest, which on a "0" server status calls the adapter's updateAttention to store
 * the new flag and rebind the rows. It then posts an "authorConcern" RefreshEvent on EventBus so
 * other listeners can refresh.
 */
package com.dalronia.carrytreasure.adapter.informations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.informations.AuthorModel
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.ParamKeys
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil

class NewsAuthorAdapter(var context: Context): RecyclerView.Adapter<NewsAuthorAdapter.MyViewHolder>() {

    var authorModels:MutableList<AuthorModel>? =  mutableListOf()

    override fun getItemCount(): Int {
        return authorModels!!.size
    }

    /**
     * Stores the caller's list itself, so a later appendAuthors also adds to that caller-owned
     * list.
     */
    fun setData(m: MutableList<AuthorModel>?){
        authorModels = m
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): MyViewHolder {
        val v: View =
            LayoutInflater.from(context).inflate(R.layout.item_news_author, p0, false)
        return MyViewHolder(v)
    }

    fun appendAuthors(it: List<AuthorModel>?) {
        authorModels?.addAll(it!!)
        notifyDataSetChanged()
    }

    /**
     * Stops at the first author with this id, then redraws every row so the follow button picks up
     * the new flag.
     */
    fun updateAttention(id: String, attention:String){
        for (it in authorModels!!) {
            if(it.userid == id){
                it.isattention = attention
                break
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context,position,authorModels,this)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(context: Context , i: Int,m: MutableList<AuthorModel>?,adapter: NewsAuthorAdapter){
            val model = m!![i]
            ImageLoader.load(context,model.headurl,R.drawable.user_card_head,
                DensityUtils.dp2px(context,50f),
                DensityUtils.dp2px(context,50f),itemView.findViewById(R.id.author_headImage))
            val name = itemView.findViewById<TextView>(R.id.author_name)
            name.text = model.username
            val sub = itemView.findViewById<TextView>(R.id.author_sub)
            sub.text = model.introduce
            val concernfen = itemView.findViewById<TextView>(R.id.author_concered)
            // The label is the raw attnum text followed by the word for "follow".
            concernfen.text = model.attnum + "关注"
            itemView.setOnClickListener {
                context.startActivity<NewOtherPersonCenterActivity>(ParamKeys.USER_ID to model.userid, "position" to 1)
            }
            var concern = false
            // The comparison with "Y" ignores case, so any other value, null included, counts as
            // not followed and shows the "+follow" label in the accent colour.
            if ("Y".equals(model.isattention, true)) {
                concern = true
                itemView.findViewById<BorderTextView>(R.id.author_guanzhu).text = "已关注"
                itemView.findViewById<BorderTextView>(R.id.author_guanzhu).setTextColor(ContextCompat.getColor(context,R.color.color_c8c8c8))
            } else {
                concern = false
                itemView.findViewById<BorderTextView>(R.id.author_guanzhu).text = "+关注"
                itemView.findViewById<BorderTextView>(R.id.author_guanzhu).setTextColor(ContextCompat.getColor(context,R.color.color_5d53b6))
            }
            itemView.findViewById<BorderTextView>(R.id.author_guanzhu).setOnClickListener{
                // concern holds the state from bind time, and a successful request refreshes it by
                // rebinding the row through updateAttention.
                sendAttentionRequest(context, concern, model,adapter)
            }
        }
        private fun sendAttentionRequest(context: Context, concerned: Boolean, model: AuthorModel?,adapter: NewsAuthorAdapter) {
            // Sends the opposite of the current state: "N" to unfollow when already followed, and
            // "Y" to follow otherwise.
            val isAtt = if (concerned) "N" else "Y"
            val userId = UserUtil.getUserId(context)
            // An attempt to follow yourself is stopped locally with a toast, and no request is
            // sent.
            if (userId == model?.userid) {
                ToastUtil.toast.show("不能关注自己")
                return
            }
            val bodyObject = JSONObject()
            bodyObject.put("userid", userId)
            bodyObject.put("authorid", model?.userid)
            bodyObject.put("isatt", isAtt)
            HttpRequest.post("reads-23", context, bodyObject.toString(), object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    // An empty reply is reported as a failed follow, even when the request was an
                    // unfollow.
                    if (StringUtils.isEmpty(response)) {
                        ToastUtil.toast.show("关注失败")
                        return
                    }
                    val baseInfo = JSON.parseObject(response, BaseInfo::class.java)
                    // Only status "0" counts as success. Any other status shows the server's msg
                    // when it has one.
                    if ("0" == baseInfo.status) {
                        if ("Y" == isAtt) {
                            ToastUtil.toast.show("关注成功")
                        } else {
                            ToastUtil.toast.show("已取消关注")
                        }
                        adapter.updateAttention(model?.userid!!,isAtt)
                        val authorConcernRefresh = RefreshEvent(true)
                        authorConcernRefresh.action = "authorConcern"
                        EventBus.getDefault().post(authorConcernRefresh)

                    } else {
                        baseInfo.msg?.let { ToastUtil.toast.show(it) }
                    }
                }

                // Network failures are ignored, so the button keeps its old state and no toast
                // appears.
                override fun onFailure(response: String?) {}
            })
        }
    }
}
