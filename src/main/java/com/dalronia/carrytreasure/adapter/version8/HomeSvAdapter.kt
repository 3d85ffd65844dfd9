/*
 * Shows ShortVideoInfo entries as fixed-size rounded cover tiles and routes taps to a video
 * detail, a login transition or a customer page. setData replaces the list and redraws all rows,
 * and each bind is handed to MyHolder with the context, list and position. A tile whose svid is
 * empty or "-1" is drawn as an empty-state placeholder. Whether the context is a PyqEngageActivity
 * decides which placeholder and labels show. onMasterClick repeats the same svid test, so the look
 * of a tile and its tap target stay in step.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version7.GetCustomerActivity
import com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity
import com.dalronia.carrytreasure.activity.version8.PyqEngageActivity
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ServerApi
import unnamed.StringUtils

class HomeSvAdapter constructor(var context: Context): RecyclerView.Adapter<HomeSvAdapter.MyHolder>() {
    var items: List<ShortVideoInfo>? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_homemaster, parent, false))
    }

    fun setData(items: List<ShortVideoInfo>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, items, position)
    }

    class MyHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(context: Context, items: List<ShortVideoInfo>?, position: Int) {
            // The image box is forced to 135x165 dp on every bind, matching the size the cover is
            // requested at below.
            val layoutParams = itemView.findViewById<ImageView>(R.id.master_image).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = DensityUtil.dp2px(context, 135F)
            layoutParams.height = DensityUtil.dp2px(context, 165F)
            val layoutParams2 = itemView.findViewById<TextView>(R.id.master_name).layoutParams as ConstraintLayout.LayoutParams
            layoutParams2.width = DensityUtil.dp2px(context, 135F)
            val sv = items?.get(position)
            // The cover is loaded first. For an empty svid, the branch below then loads a
            // placeholder into the same view, replacing it.
            ImageLoader.loadRoundImage(sv?.coverurl, R.color.color_f5f5f5, DensityUtil.dp2px(context, 5F),
                DensityUtil.dp2px(context, 135F), DensityUtil.dp2px(context, 165F), itemView.findViewById<ImageView>(R.id.master_image))
            itemView.findViewById<TextView>(R.id.master_name).text = sv?.introduce
            // 显示更多
            if (StringUtils.isEmpty(sv?.svid) || "-1" == sv?.svid) {
                // 判断是不是需要隐藏掉
                if (context is PyqEngageActivity) {
                    // Inside PyqEngageActivity, the empty tile shows only the iv_sv_empty2 image,
                    // with no more label and no title.
                    itemView.findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.master_name).visibility = View.GONE
                    ImageLoader.loadRoundImage(R.mipmap.iv_sv_empty2, R.mipmap.iv_sv_empty2, DensityUtil.dp2px(context, 5F),
                        DensityUtil.dp2px(context, 135F), DensityUtil.dp2px(context, 165F), itemView.findViewById<ImageView>(R.id.master_image))
                } else {
                    // Elsewhere, the empty tile shows the more label over iv_sv_empty and hides
                    // the title.
                    itemView.findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.master_name).visibility = View.GONE
                    ImageLoader.loadRoundImage(R.mipmap.iv_sv_empty, R.mipmap.iv_sv_empty, DensityUtil.dp2px(context, 5F),
                        DensityUtil.dp2px(context, 135F), DensityUtil.dp2px(context, 165F), itemView.findViewById<ImageView>(R.id.master_image))
                }

            } else {
                // tv_more is hidden for real videos so that a recycled empty-state row does not
                // leave it showing.
                itemView.findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                // Titles of real videos stay hidden only inside PyqEngageActivity.
                if (context is PyqEngageActivity) {
                    itemView.findViewById<TextView>(R.id.master_name).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.master_name).visibility = View.VISIBLE
                }
            }
            // The listener captures this row's sv, so each rebind points the tap at the current
            // item.
            itemView.setOnClickListener { onMasterClick(sv, context,it) }
        }


        private fun onMasterClick(sv: ShortVideoInfo?, context: Context, it: View) {
            // This is the same empty-or-"-1" test as in bind, so an empty-state tile always leads
            // to GetCustomerActivity.
            if (StringUtils.isEmpty(sv?.svid) || "-1" == sv?.svid) {
                // 跳转至获客页面
                ServerApi.logEvent(context, "8-0-1-7")
                context.startActivity<GetCustomerActivity>()
            } else {
                // A real video needs a user id. With none cached, the user goes to
                // TransitionActivity and no event is logged.
                if (StringUtils.isEmpty(AppCacheStore.getUserId())) {
                    context.startActivity<TransitionActivity>()
                } else {
                    ServerApi.logEvent(context, "8-0-1-5")
                    context.startActivity<ShortVideoDetailActivity>("svid" to sv?.svid)
                }
            }
        }

    }
}
