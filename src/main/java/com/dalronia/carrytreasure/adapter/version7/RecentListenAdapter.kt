/*
 * Shows recently listened items as 80dp tiles and sends a tap to the matching screen. setData
 * stores the list and redraws it, and onBindViewHolder hands each item to the holder's bind. bind
 * sizes the image and the name, loads the picture, and then shows either a progress label or a
 * "more" tile. A tile whose bigid is empty, null or "-1" leads to the listening history instead of
 * a course. Each tap goes first to the OnItemClickListener given at construction, and then
 * coursetype decides which activity opens.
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
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.OnItemClickListener
import unnamed.StringUtils

class RecentListenAdapter(var context: Context, var listener: OnItemClickListener) :
    RecyclerView.Adapter<RecentListenAdapter.MyHolder>() {
    var buyInfos: List<BuyInfo>? = null

    override fun getItemCount(): Int {
        return buyInfos?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_homemaster, parent, false)
        return MyHolder(view)
    }

    fun setData(data: List<BuyInfo>?) {
        buyInfos = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, index: Int) {
        holder.bind(context, buyInfos, index)
    }

    /**
     * An inner class, so bind can reach the adapter's listener; the list and the context are
     * passed in rather than read from the adapter.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            context: Context,
            list: List<BuyInfo>?,
            position: Int,
        ) {
            val info = list?.get(position)
            // Sizes are written into the existing layout params on every bind, with 80dp converted
            // to pixels through DensityUtil for both sides of the image and for the name width.
            val params = itemView.findViewById<ImageView>(R.id.master_image).layoutParams as ConstraintLayout.LayoutParams
            params.width = DensityUtil.dip2px(context, 80f)
            params.height = DensityUtil.dip2px(context, 80f)
            (itemView.findViewById<TextView>(R.id.master_name).layoutParams as ConstraintLayout.LayoutParams).width = DensityUtil.dip2px(context, 80f)
            (itemView.findViewById<TextView>(R.id.master_name).layoutParams as ConstraintLayout.LayoutParams).width = DensityUtil.dip2px(context, 80f)
            // Loads listimg into the image, with team_image_default as the drawable argument and
            // 6dp and 80dp pixel values; for a "more" tile, the loadRoundImageRes call below
            // replaces this image.
            ImageLoader.loadRoundImage(
                info?.listimg, R.drawable.team_image_default, DensityUtil.dip2px(
                    context,
                    6f
                ), DensityUtil.dip2px(context, 80f), DensityUtil.dip2px(context, 80f), itemView.findViewById(R.id.master_image)
            )
            itemView.findViewById<TextView>(R.id.master_name).text = info?.bigtitle
            // This check must match the one in the click handler, so the tile that shows the
            // "more" image is also the one that opens the history screen.
            if (StringUtils.isEmptyOrNull(info?.bigid) || "-1" == info?.bigid) {
                //无大师可播放 点击进入收听历史
                itemView.findViewById<TextView>(R.id.tv_listen_rate).visibility = View.GONE
                ImageLoader.loadRoundImageRes(
                    R.mipmap.home_master_more,
                    R.mipmap.home_master_more,
                    DensityUtil.dip2px(
                        context,
                        6f
                    ),
                    DensityUtil.dip2px(context, 80f),
                    DensityUtil.dip2px(context, 80f),
                    itemView.findViewById(R.id.master_image)
                )
                itemView.findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.master_name).visibility = View.GONE
            } else {
                // Shows the views again that the other branch hid, because a recycled row may come
                // from a "more" tile.
                itemView.findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_listen_rate).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.master_name).visibility = View.VISIBLE
                // Speed is a fraction: 0 shows nothing, 1 or more shows finished, and 0.35 shows
                // 35 percent through formatFloat. A null speed is treated as 0 and shows nothing.
                if ((info?.speed?.toFloat() ?: 0f) == 0f) {
                    itemView.findViewById<TextView>(R.id.tv_listen_rate).text = ""
                } else if (info?.speed?.toFloat()!! >= 1) {
                    itemView.findViewById<TextView>(R.id.tv_listen_rate).text = "已学完"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_listen_rate).text =
                        "已学" + StringUtils.formatFloat(
                            info.speed?.toFloat()!! * 100
                        ) + "%"
                }
            }
            // The handler is set again on each bind and captures this row's position and info, so
            // a tap reports them as they were when the row was last bound. The listener is called
            // before any navigation, and a coursetype outside "1" to "4" opens nothing after it.
            itemView.setOnClickListener {
                listener.onItemClick(position,info!!)
                if (StringUtils.isEmptyOrNull(info?.bigid) || "-1" == info?.bigid) {
                    context.startActivity<ListenerHistoryActivity>()
                } else {
                    // Types "1" and "2" open the live detail by littleid, and type "3" opens the
                    // course room by bigid with a source extra. Type "4" opens a web page for item
                    // bigid; the user id is encrypted with AesUtil and AesKeyConfig.KEY and then
                    // passed through Encoder.encode before it is added to the URL.
                    when (info?.coursetype) {
                        "1", "2" -> {
                            //大师
                            context.startActivity<LiveDetailActivity>(
                                IntentKeys.LIVE_ID to info?.littleid
                            )
                        }
                        "3" -> {
                            //课程
                            context.startActivity<CourseRoomDetailActivity>(
                                IntentKeys.COURSE_ROOM_ID to info?.bigid,"source" to "LISTEN_RECENTLY"
                            )
                        }
                        "4" -> {
                            //商品
                            context.startActivity<BBWebActivity>(
                                "title" to "h5page",
                                "url" to ApiConfig.getBaseUrl() + "/iweb/goodsDeatils?isapp=Y&itemId=" + info?.bigid + "&userId=" + Encoder.encode(
                                    AesUtil.encrypt(
                                        AppCacheStore.getUserId(),
                                        AesKeyConfig.KEY
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
