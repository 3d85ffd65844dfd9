/*
 * Shows VipClass tiles with a cover image, title, optional tag and official badge. setVipData
 * replaces the list and the tag flag together and redraws every tile. Holders are recycled, so
 * each bind sets the visibility of every view it touches. A tile whose courseroomid is empty or
 * "-100" becomes the more tile, with fixed artwork and a more label in place of the name. Clicks
 * go to MasterItemClickListener, which picks the target screen.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.VipClass
import com.dalronia.saleshelper.R
import unnamed.DensityUtils
import unnamed.ImageLoader
import unnamed.StringUtils

class HomeMasterAdapter(var context: Context) : RecyclerView.Adapter<HomeMasterAdapter.MyHolder>() {
    var vipClasses: List<VipClass>? = ArrayList()
    /**
     * Only the exact value "Y" turns on the tag, and only for the first tile.
     */
    var tagFlag: String? = ""
    fun setVipData(list: List<VipClass>?, flag: String?) {
        this.vipClasses = list
        this.tagFlag = flag
        notifyDataSetChanged()
    }

    override fun getItemCount() = vipClasses!!.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_homemaster, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, i: Int) {
        holder.bind(context, vipClasses, i)
    }


    /**
     * Declared inner so bind can read tagFlag from the adapter.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, list: List<VipClass>?, i: Int) {
            val itemView = itemView
            val vipClass = list!![i]

            //背景图片
            ImageLoader.loadImage(
                context, vipClass.roomheadpic, R.color.color_f5f5f5,
                DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 76f), DensityUtils.dp2px(context, 101f),
                itemView.findViewById<ImageView>(R.id.master_image)
            )
            //标签
            if ("Y" == tagFlag && i == 0)
                // For example, with flag "Y" the tile at position 0 shows the tag and position 1
                // hides it. With flag null, every tile hides it.
                itemView.findViewById<ImageView>(R.id.tv_tag).visibility = View.VISIBLE
            else
                itemView.findViewById<ImageView>(R.id.tv_tag).visibility = View.GONE
            //名字
            itemView.findViewById<TextView>(R.id.master_name).text = vipClass.title
            // Empty and "-100" look the same here. MasterItemClickListener still sends them to
            // different screens.
            if (StringUtils.isEmpty(vipClass.courseroomid) || "-100" == vipClass.courseroomid) { //底部那个是more
                itemView.findViewById<ImageView>(R.id.master_official).visibility = View.GONE
                //更多大图
                ImageLoader.loadImage(
                    context, R.mipmap.home_master_more, R.mipmap.home_master_more,
                    DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 76f), DensityUtils.dp2px(context, 101f),
                    itemView.findViewById<ImageView>(R.id.master_image)
                )
                // The more label replaces the title, and the fixed artwork replaces the cover
                // loaded just above.
                itemView.findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.master_name).visibility = View.GONE
            } else {//底部不是more
                // These three views must be restored, because a recycled holder may have last
                // shown a more tile.
                itemView.findViewById<ImageView>(R.id.master_official).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.master_name).visibility = View.VISIBLE
            }
            //注册点击事件
            itemView.setOnClickListener(MasterItemClickListener(vipClass, this, list, i, context))
        }
    }
}
