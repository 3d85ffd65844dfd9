/*
 * Shows VIP gift bag cards, each a cover image sized to half the screen width plus a claim button
 * styled from the bag's Y/N flags. setData swaps in a new list and redraws everything.
 * onBindViewHolder reads ifHidden, ifReceived and receiveTips to style the button and tip. The
 * companion's click handler checks ifCanReceive and ifReceived, then shows a toast or opens
 * receiveUrl in BBWebActivity.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils
import unnamed.ToastUtils

class TopVipBagAdapter(var context: Context): RecyclerView.Adapter<TopVipBagAdapter.MyHolder>() {
    var bags: List<LiveNew97Info.VipGiftBag>? = null
    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
    override fun getItemCount(): Int = bags?.size ?: 0
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = bags?.get(position)
        // The cast requires the cover's parent to be a RelativeLayout, and the params object is
        // changed in place.
        var layoutParams = holder.itemView.findViewById<ImageView>(R.id.iv_bag).layoutParams as RelativeLayout.LayoutParams
        // Two cards share the screen width minus 36dp; at 1080px and density 3 that is (1080 -
        // 108) / 2 = 486, and height 486 * 1.676 = 814 after truncation.
        val width = (DensityUtil.screenWidth(context) - DensityUtil.dp2px(context,36f))/2
        val height = (width * 1.676f).toInt()
        layoutParams.width = width
        layoutParams.height = height
        ImageLoader.loadSized(item?.imgUrl, R.drawable.team_image_default,width, height ,holder.itemView.findViewById<ImageView>(R.id.iv_bag))
        // Flags match only the exact string "Y", so null or any other value counts as no; a hidden
        // button skips the styling and the tip.
        if("Y" == item?.ifHidden){
            holder.itemView.findViewById<BorderRelativeLayout>(R.id.btl_bag_take).setVisibility(View.GONE)
        } else{
            holder.itemView.findViewById<BorderRelativeLayout>(R.id.btl_bag_take).setVisibility(View.VISIBLE)
            if("Y" == item?.ifReceived){
                holder.itemView.findViewById<TextView>(R.id.tv_bag_take).setTextColor(Color.parseColor("#999999"))
                holder.itemView.findViewById<BorderRelativeLayout>(R.id.btl_bag_take).setContentColorResource("#f5f5f5")
                holder.itemView.findViewById<TextView>(R.id.tv_bag_take).setText("已领取")
                holder.itemView.findViewById<TextView>(R.id.tv_bag_take).setCompoundDrawables(null, null, null, null)
            } else{
                holder.itemView.findViewById<TextView>(R.id.tv_bag_take).text = "立即领取"
                holder.itemView.findViewById<TextView>(R.id.tv_bag_take).setTextColor(Color.parseColor("#954b25"))
                holder.itemView.findViewById<BorderRelativeLayout>(R.id.btl_bag_take).setContentColorResource("#fef0d4")
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to its minimum size first; the claimed branch clears it again because holders
                // are reused.
                val drawableRight: Drawable? = ContextCompat.getDrawable(context,R.mipmap.sy_more)
                drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                holder.itemView.findViewById<TextView>(R.id.tv_bag_take).setCompoundDrawables(null, null, drawableRight, null)
            }
            if(StringUtils.isEmptyOrNull(item?.receiveTips)){
                holder.itemView.findViewById<TextView>(R.id.tv_bag_tip).setVisibility(View.GONE)
            } else{
                holder.itemView.findViewById<TextView>(R.id.tv_bag_tip).setVisibility(View.VISIBLE)
                holder.itemView.findViewById<TextView>(R.id.tv_bag_tip).setText(item?.receiveTips)
            }
        }
        // The handler is attached even when the button is hidden and uses the bag captured at this
        // bind.
        holder.itemView.findViewById<TextView>(R.id.tv_bag_take).setOnClickListener { handleBagClick(item,this) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_topvip_bag, parent, false)
        return MyHolder(view)
    }
    fun setData(list: List<LiveNew97Info.VipGiftBag>?){
        this.bags = list
        notifyDataSetChanged()
    }

    companion object {
        private fun handleBagClick(item: LiveNew97Info.VipGiftBag?,adapter: TopVipBagAdapter) {
            // Taps that ClickUtils.isFastClick flags are dropped before any check.
            if(ClickUtils.isFastClick()){
                return
            }
            // ifCanReceive gates everything: a null bag or a non-Y value gives the membership
            // toast whatever ifReceived says, and only eligible, unclaimed bags open receiveUrl
            // with needLogin set.
            if(item!=null&&"Y" == item.ifCanReceive){
                if("Y" == item.ifReceived){
                    ToastUtils.show("您已领取")
                }else{
                    adapter.context.startActivity<BBWebActivity>(
                        "title" to "h5page",
                        "url" to item.receiveUrl,
                        "needLogin" to true
                    )
                }
            }else{
                ToastUtils.show("开通畅学会员年卡即可领取")
            }
        }
    }

}
