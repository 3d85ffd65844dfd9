/*
 * Shows InformationModel items as RecyclerView rows with a title, author, read count and
 * thumbnail. Callers swap in a whole new list through setData, which redraws every row.
 * onBindViewHolder passes the current list and position to the holder, which fills the row and
 * attaches an InfoItemClickListener that opens the article.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4.InformationModel
import com.dalronia.saleshelper.R
import unnamed.DensityUtils
import unnamed.ImageLoader

class HomeInfoAdapter(var context: Context) : RecyclerView.Adapter<HomeInfoAdapter.MyHolder>() {
    /**
     * Starts as an empty list so getItemCount reports 0 before setData is called.
     */
    var infos: List<InformationModel>? = ArrayList()
    fun setData(list: List<InformationModel>?) {
        this.infos = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = infos!!.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_homeinfor, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, i: Int) {
        holder.bind(context, infos, i)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, list: List<InformationModel>?, i: Int) {
            val itemView = itemView
            // Each bind reads from the adapter's current list, so the position must still be
            // inside the list last passed to setData.
            val m = list!![i]
            itemView.findViewById<TextView>(R.id.infor_name).text = m.infortitle
            itemView.findViewById<TextView>(R.id.info_user).text = m.author
            itemView.findViewById<TextView>(R.id.info_read).text = m.readnum?.toString() + "阅读"
            // The three dp values are converted to pixels for the current screen density before
            // being passed to ImageLoader.
            ImageLoader.loadImage(
                context, m.titlepic, R.drawable.team_image_default,
                DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 98f), DensityUtils.dp2px(context, 72f),
                itemView.findViewById<ImageView>(R.id.iv_infoImage)
            )
            //注册点击事件
            itemView.setOnClickListener(InfoItemClickListener(m, this, list, i, context))
        }
    }
}
