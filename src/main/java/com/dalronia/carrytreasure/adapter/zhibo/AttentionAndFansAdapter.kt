/*
 * Shows a list of followed rooms, followed users or fans, with the type string choosing which
 * fields fill each row. For direct_attention a row uses the room picture, name and counts; for
 * other types it uses the user's head image, name and sign. Each holder binds one row from the
 * shared list. A tap on the follow button posts a signed request, and its FollowCallback writes
 * the new state back into the same list item and refreshes the adapter. A row tap opens the other
 * person's center, with personid for direct_attention and careuserid for every other type.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_attention_fans.view.*
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ServerApi
import unnamed.StringUtils

class AttentionAndFansAdapter(var context: Context, var type:String) : androidx.recyclerview.widget.RecyclerView.Adapter<AttentionAndFansAdapter.MyHolder>() {

    /**
     * Null until replaceItems runs; addItems leaves a null list null but still notifies.
     */
    var items: MutableList<AttentionInfo>? = null
    var userId:String = ""

    fun addItems(list: MutableList<AttentionInfo>) {
        items?.addAll(list)
        notifyDataSetChanged()
    }

    fun replaceItems(list: MutableList<AttentionInfo>) {
        items = list
        notifyDataSetChanged()
    }

    fun getList(): MutableList<AttentionInfo>? = items

    /**
     * A null list counts as zero rows, so no row is bound before replaceItems supplies data.
     */
    override fun getItemCount(): Int = if (items == null || items?.size == 0) 0 else items!!.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The current user id is read from the cache on each bind and handed to the follow
        // request.
        userId = AppCacheStore.getUserId()
        holder.bindItem(items, position, context, userId, this, type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Inflated without a parent, so the item root's own layout_ attributes are not applied.
        val view = View.inflate(context, R.layout.item_attention_fans, null)
        return MyHolder(view)
    }

    class MyHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        fun bindItem(list: MutableList<AttentionInfo>?, i: Int, context: Context, userid: String, adapter: AttentionAndFansAdapter, type:String) {
            var info = list?.get(i)
            //头像
            var url: String? = ""
            if ("direct_attention" == type){
                url = info?.roompic
            }else {
                url = info?.headurl
            }
            ImageLoader.display(url, R.drawable.user_card_head, DensityUtil.dp2px(context, 44f), DensityUtil.dp2px(context, 44f), itemView.item_headerimg)
            //是否认证
            if ("Y" == info?.isauthentication) {
                itemView.item_renzheng?.visibility = View.VISIBLE
            } else {
                itemView.item_renzheng?.visibility = View.GONE
            }
            //名字
            if ("direct_attention" == type){
                setTextOrHide(itemView.item_shang_name, info?.roomname, "")
                val html =
                    "${info?.livenum}个直播 | ${info?.roomattentionnum}个关注"
                setTextOrHide(itemView.item_shang_contont, html, "")
            }else {
                setTextOrHide(itemView.item_shang_name, info?.username, "")
                setTextOrHide(itemView.item_shang_contont, info?.sign, "")
            }

            //是否显示关注按钮
            if ( "direct_attention" == type || "direct_fans" == type){
                itemView.item_guanzhu?.visibility = View.GONE
            }else{
                itemView.item_guanzhu?.visibility = View.VISIBLE
                if ("Y".equals(info?.isattention, true)) {
                    itemView.item_guanzhu?.setBackgroundResource(R.mipmap.zhibo_geren_yiguanzhu)
                } else {
                    itemView.item_guanzhu?.setBackgroundResource(R.mipmap.shousuo_yonghu_jiaguanzhu)

                }
            }
            itemView.item_guanzhu?.setOnClickListener {
                requestFollow(list, i, context, userid, adapter)
            }
            //底部的条码线
            if (list != null && i == list!!.size - 1) {
                itemView.driverline?.visibility = View.GONE
            } else {
                itemView.driverline?.visibility = View.VISIBLE
            }

            itemView.setOnClickListener {
                if ("direct_attention" == type){
                    context.startActivity<NewOtherPersonCenterActivity>(Pair("userid", info?.personid))
                }else  if ("direct_fans" == type){
                    context.startActivity<NewOtherPersonCenterActivity>(Pair("userid", info?.careuserid))
                }else{
                    context.startActivity<NewOtherPersonCenterActivity>(Pair("userid", info?.careuserid))
                }
            }
        }

        fun requestFollow(list: MutableList<AttentionInfo>?, i: Int, context: Context, userid: String, adapter: AttentionAndFansAdapter) {
            val obj = JSONObject()
            // isattention holds the requested new state, the opposite of the current one: a row
            // marked Y sends N, anything else sends Y.
            var isattention =if ("Y".equals(list?.get(i)?.isattention, true)) {
                "N"
            } else {
                "Y"
            }
            try {
                obj.put("userid", userid)
                obj.put("careuserid", list?.get(i)?.careuserid)
                obj.put("isattention", isattention)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The model is not changed here; FollowCallback applies isattention to the same list
            // position only after the server replies with status 0.
            ServerApi.postSignedCommand("qar-17", context, obj.toString(), FollowCallback(isattention,list, i, adapter))
        }

        fun setTextOrHide(
            view: TextView?,
            title: String?,
            tip: String
        ) {
            // tip is appended after the title; callers in this class always pass an empty tip.
            if (StringUtils.isEmptyOrNull(title)) {
                view?.visibility = View.GONE
            } else {
                view?.visibility = View.VISIBLE
                view?.text = title + tip
            }
        }

    }

    /**
     * Only the first item whose careuserid matches is updated; items must be non-null or the !!
     * throws.
     */
    fun updateAttention(id: String, attention: String) {
        for (info in items!!){
            if (info.careuserid == id){
                info.isattention = attention
                break
            }
        }
        notifyDataSetChanged()
    }
}
