/*
 * Shows image tiles from one of two lists, chosen by the type string. For "topVipRight", topList
 * is counted and bound as narrow tiles. For any other type, qaList is counted, but rows are filled
 * only for "topVipQa", as full-width images with an optional title. updateTopList and updateQaList
 * replace their list and redraw all rows.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.saleshelper.R
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.OnItemClickListener
import unnamed.StringUtils

class MasterNoVipAdapter(var context:Context?,var type:String,var listener: OnItemClickListener): RecyclerView.Adapter<MasterNoVipAdapter.MyHolder>() {
    class MyHolder(view: View): RecyclerView.ViewHolder(view) {

    }
    var topList:List<LiveNew97Info.NotVipClass>?=null
    var qaList:List<LiveNew97Info.NotVipClass>?=null
    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if ("topVipRight" == type){
            topList?.size?:0
        }else{
            qaList?.size?:0
        }
    }

    override fun onBindViewHolder(holder: MyHolder, i: Int) {
        val iv = holder.itemView.findViewById<ImageView>(R.id.imageView)
        val tv = holder.itemView.findViewById<TextView>(R.id.textView)
        val params = iv.layoutParams as ConstraintLayout.LayoutParams
        // Holders are recycled, so the margin and the title visibility are reset on every bind
        // before the type-specific values are applied.
        params.topMargin = 0
        tv.visibility = View.GONE
        if ("topVipRight" == type){
            params.bottomMargin = 0
            val nvc = topList?.get(i)
            // Five tiles share the screen width minus 126dp; for example, a 1080px screen at 3x
            // density gives (1080 − 378) / 5 = 140px, with integer division.
            val w = (DensityUtil.getScreenWidth(context)- DensityUtil.dp2px(context,126f)) / 5
            ImageLoader.loadImageWithWidth(nvc?.pic,R.drawable.team_image_default,w,holder.itemView.findViewById(R.id.imageView))
            holder.itemView.setOnClickListener { onTopItemClick(it) }
        }else if ("topVipQa" == type){
            // The 25dp bottom gap applies when there is no title, and it shrinks to 8dp once a
            // title is shown under the image.
            params.bottomMargin = DensityUtil.dp2px(context,25f)
            val nvc = qaList?.get(i)
            // Q&A images span the screen minus 15dp.
            val w =  DensityUtil.getScreenWidth(context)- DensityUtil.dp2px(context,15f)
            ImageLoader.loadImageWithWidth(nvc?.pic,R.drawable.team_image_default,w,holder.itemView.findViewById(R.id.imageView))
            holder.itemView.setOnClickListener { onQaItemClick(it) }
            if (StringUtils.isEmptyOrNull(nvc?.title)){
                tv.visibility = View.GONE
            }else{
                params.bottomMargin = DensityUtil.dp2px(context,8f)
                tv.visibility = View.VISIBLE
                tv.text = nvc?.title
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_master_novip,parent,false)
        return MyHolder(view)
    }

    /**
     * The whole list is swapped and redrawn; no per-item change is computed.
     */
    fun updateTopList(list: List<LiveNew97Info.NotVipClass>?){
        this.topList = list
        notifyDataSetChanged()
    }

    fun updateQaList(list: List<LiveNew97Info.NotVipClass>?){
        this.qaList = list
        notifyDataSetChanged()
    }
    private fun onTopItemClick(view: View){

    }

    private fun onQaItemClick(view: View){

    }

}
