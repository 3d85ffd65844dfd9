/*
 * Shows the name of each MaterialBean.Twolist entry as a category title and draws only the row at
 * selectedPosition in the selected style. setData replaces the list and updateSelectedPosition
 * moves the highlight, and each of them redraws every row. A tap passes the row's position and
 * entry to the listener. The adapter never moves the highlight on its own, so the caller has to
 * call updateSelectedPosition to change which title is marked.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_poster_title.view.*
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.OnItemClickListener

/**
 * 卡片分类标题
 */
class PosterTitleAdapter(var context:Context,var listener:OnItemClickListener) : RecyclerView.Adapter<PosterTitleAdapter.MyHolder>() {

    /**
     * Index into items of the highlighted row, not an id. The default 0 marks the first title, and
     * a value outside 0 until items.size marks no row at all.
     */
    var selectedPosition = 0
    var items : List<MaterialBean.Twolist> = ArrayList()

    /**
     * Redraws every row, so the old and new selected titles both restyle in one pass.
     */
    fun updateSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<MaterialBean.Twolist>){
        this.items = list
        notifyDataSetChanged()
    }


    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n", "UseCompatLoadingForColorStateLists", "NotifyDataSetChanged")
        fun bind(
            context:Context,
            listener: OnItemClickListener,
            list: List<MaterialBean.Twolist>,
            position: Int,
            selectedPosition: Int
        ) {
            val info = list[position]
            itemView.poster_title.text = info.name
            // Both branches set the text color, fill, stroke width and stroke color, so a recycled
            // view never keeps the look of the other state.
            if (position == selectedPosition) {
                itemView.poster_title.setTextColor(
                    ContextCompat.getColor(
                        context,
                        com.dalronia.saleshelper.R.color.white
                    )
                )
                // Selected look: the fill matches the stroke color and the stroke width is 0, so
                // no separate border shows.
                itemView.poster_title.setContentColorResource("#ee713c")
                itemView.poster_title.setStrokeWidth(0)
                itemView.poster_title.setStrokeColor("#ee713c")
            } else {
                itemView.poster_title.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.news_number
                    )
                )
                itemView.poster_title.setContentColorResource("#ffffff")
                // Unselected look: a white fill with a border whose width comes from
                // DensityUtil.dip2px(context, 1f).
                itemView.poster_title.setStrokeWidth(DensityUtil.dip2px(context, 1f))
                itemView.poster_title.setStrokeColor(R.color.color_dcdcdc)
            }
            // The position is captured when the row is bound. Any data or selection change calls
            // notifyDataSetChanged, which rebinds every row, so the captured index matches the row
            // again. When ClickUtils.isFastClick reports a fast click, the tap is dropped.
            itemView.poster_title.setOnClickListener {
                if (ClickUtils.isFastClick()) return@setOnClickListener
                listener.onItemClick(position, info)
            }
        }

    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(
            context,
            listener,
            items,
            position,
            selectedPosition
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_poster_title, parent, false)
        return MyHolder(view)
    }
}
