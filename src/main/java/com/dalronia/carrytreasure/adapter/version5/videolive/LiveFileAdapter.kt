/*
 * Shows presentation pages as full-width images, each sized to the screen width and 61% of it in
 * height. setData replaces the list and redraws every row. Tapping an image opens a draggable
 * full-screen viewer over the whole list, starting at the tapped page. MyHolder is an inner class
 * so it can reach startPreview and the adapter's list.
 */
package com.dalronia.carrytreasure.adapter.version5.videolive

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_emoji.view.*
import unnamed.DensityUtil
import unnamed.ImageLoader

class LiveFileAdapter(var context: Context) :
    RecyclerView.Adapter<LiveFileAdapter.MyHolder>() {
    var pptList: List<PPTList>? = null

    // 打开大图预览
    private fun startPreview(url: String?, position: Int, view: View) {
        // Every page is copied, not only the tapped one, so the viewer can page through all of
        // them; the position then picks the starting page.
        val list: MutableList<GroupPic> = mutableListOf()
        pptList!!.forEach {
            val picModel = GroupPic()
            picModel.picurl = it.picurl
            list.add(picModel)
        }
        // The cast requires the adapter to be built with an Activity context.
        DragImageViewer.startWithElement(
            context as Activity, list,
            position, view
        )
    }


    override fun getItemCount(): Int {
        return if (pptList == null) 0 else pptList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(pptList: List<PPTList>?) {
        this.pptList = pptList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, pptList, position)
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, list: List<PPTList>?, position: Int) {
            val pptList: PPTList? = list?.get(position)
            val ratio = 0.61
            // For example, a 1080 px wide screen gives 658.8, which toInt truncates to 658.
            val imageHeight = DensityUtil.getScreenWidth(context) * ratio
            ImageLoader.loadResizedImage(
                pptList?.picurl,
                R.color.color_f5f5f5,
                DensityUtil.getScreenWidth(context),
                imageHeight.toInt(),
                itemView.iv_emoji,
                ImageLoadListener()
            )

            // The position is captured when the row is bound and is passed on as the viewer's
            // starting index.
            itemView.iv_emoji.setOnClickListener { v ->
                startPreview(
                    pptList?.picurl,
                    position,
                    v
                )
            }
        }
    }
}
