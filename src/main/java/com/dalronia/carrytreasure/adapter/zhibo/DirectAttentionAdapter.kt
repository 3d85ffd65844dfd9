/*
 * Shows followed users in a RecyclerView, each row with an avatar, a name and an optional
 * signature. replaceAttentions swaps in a new list and addAttentions appends to the current one,
 * and both redraw every row. Until the first replaceAttentions call, attentions is null, so
 * addAttentions does nothing and the list shows zero rows.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import com.dalronia.saleshelper.R

import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils

class DirectAttentionAdapter(context: Context) : RecyclerView.Adapter<DirectAttentionAdapter.MyHolder>() {
    var attentions: MutableList<AttentionInfo>? = null
    var context = context

    fun replaceAttentions(list: MutableList<AttentionInfo>) {
        // When a different list is passed, the old one is cleared first. That empties the caller's
        // previous list object too.
        if (this.attentions !== list) this.attentions?.clear()
        this.attentions = list
        notifyDataSetChanged()
    }
    fun addAttentions(list: List<AttentionInfo>) {
        this.attentions?.addAll(list)
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return if (attentions==null || attentions?.size==0){
            0
        }else{
            attentions!!.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // The row is inflated without a parent, so the row root's layout params are not applied
        // from the RecyclerView.
        val inflate = View.inflate(context, R.layout.item_direct_attention, null)
        return MyHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindData(attentions?.get(position),context)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: AttentionInfo?,context: Context) {
            itemView.apply {
                // Loads the avatar at 44×44 dp, with the default head drawable as the placeholder.
                ImageLoader.loadImage(data?.headurl, R.drawable.user_card_head,DensityUtil.dp2px(context, 44f),DensityUtil.dp2px(context, 44f),findViewById<ImageView>(R.id.item_headerimg))
                findViewById<TextView>(R.id.item_shang_name).text = data?.username
                // An empty signature hides its view. A non-empty one must set VISIBLE again,
                // because row views are reused.
                if (StringUtils.isEmptyOrNull(data?.sign)){
                    findViewById<TextView>(R.id.item_shang_contont).visibility = View.GONE
                }else{
                    findViewById<TextView>(R.id.item_shang_contont).text = data?.sign
                    findViewById<TextView>(R.id.item_shang_contont).visibility = View.VISIBLE
                }
            }
        }
    }
}
