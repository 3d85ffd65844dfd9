/*
 * Pages through short videos, with each row holding a MySvPlayer that is given the video at that
 * index. setData replaces the held list, while addVideos appends to that same list object.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.carrytreasure.view.MySvPlayer
import com.dalronia.saleshelper.R

class ShortVideoDetailAdapter(var context: Context) :
    RecyclerView.Adapter<ShortVideoDetailAdapter.MyHolder>() {
    var videos: MutableList<ShortVideoInfo>? = null

    override fun getItemCount(): Int {
        return videos?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyHolder, index: Int) {
        // -1 is MATCH_PARENT, so each row fills the height of the RecyclerView.
        holder.itemView.layoutParams.height =  - 1
        val video = getVideo(index)
        holder.itemView.findViewById<MySvPlayer>(R.id.svVd).setData(video)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_shortvideo,
            parent, false
        )
        return MyHolder(view)
    }

    fun setData(data: MutableList<ShortVideoInfo>?) {
        videos = data
        notifyDataSetChanged()
    }

    /**
     * If the held list already contains every video in data, it returns without redrawing;
     * otherwise the whole batch is appended and all rows are redrawn.
     */
    fun addVideos(data: List<ShortVideoInfo>?) {
        if (videos?.containsAll(data!!)!!) {
            return
        } else {
            videos?.addAll(data!!)
        }
        notifyDataSetChanged()
    }

    fun getVideo(index: Int): ShortVideoInfo? {
        return videos?.get(index)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
}
