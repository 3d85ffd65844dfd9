/*
 * Shows selectable cover images for a team, one full-width row each, with a tick overlay on the
 * chosen cover. Images arrive through replaceImages or addImages. Each bind resolves the image
 * URL, sizes the row and loads the picture. Tapping a row hands the cover's stored path back to
 * TeamChoiceCoverActivity.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.TeamChoiceCoverActivity
import com.dalronia.carrytreasure.bean.team.Team35Info
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.layout_teamchoosecover.view.*

import unnamed.ConfigUrl
import unnamed.DensityUtil
import unnamed.ImageLoader

class TeamChooseCoverAdapter(context: Context) : RecyclerView.Adapter<TeamChooseCoverAdapter.MyViewHolder>() {

    /**
     * Starts empty and is only ever replaced with non-null lists here, which the !! in
     * getItemCount and onBindViewHolder rely on.
     */
    var images: MutableList<Team35Info.ImageList>? = null
    var context: Context = context

    init {
        images = mutableListOf()
    }

    fun replaceImages(list: MutableList<Team35Info.ImageList>){
        images = list
        notifyDataSetChanged()
    }

    fun addImages(list: List<Team35Info.ImageList>){
        images?.addAll(list)
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(context: Context, info:Team35Info.ImageList){
            var url = info.coverimg
            // Paths that do not start with http get the base URL prefixed. coverimg must be
            // non-null, since the !! throws on a null value.
            if (!url?.startsWith("http")!!){
                url = ConfigUrl.getBaseUrl() + url
            }
            if (info.ischoosed){
                itemView.selected_image.visibility = View.VISIBLE
            }else{
                itemView.selected_image.visibility = View.GONE
            }
            // Worked example: a 1080px screen at density 3 loses 60px to the 20dp margin, giving a
            // row 1020px wide and 367px tall (0.36 × 1020 = 367.2, truncated).
            val dstWidth: Int = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 20f)).toInt()
            //封面高度取可用宽度的0.36倍
            val dstHeight: Int = (0.36 * dstWidth).toInt()
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dstHeight)
            itemView.pic_item.layoutParams = params
            ImageLoader.loadImage(url,R.color.bg1_color,itemView.pic_item)
            // The click passes the unprefixed coverimg, not the resolved url, and needs the
            // context to be a TeamChoiceCoverActivity.
            itemView.setOnClickListener {
                (context as TeamChoiceCoverActivity).comfirmOperation(info.coverimg)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_teamchoosecover, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val imageList = images?.get(position)
        holder.bind(context, imageList!!)
    }

    override fun getItemCount(): Int {
        return images?.size!!
    }
}
