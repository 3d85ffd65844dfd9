/*
 * Lists LiveBean course rooms, one item_home_newusercourse row each, and opens
 * CourseRoomDetailActivity with the room id when a row is tapped. setData swaps in a new list and
 * redraws all rows, and a null list shows no rows. Each bind fills the cover, tag, title, username
 * with renqi, and value label from the bean at that position.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.StringUtils

class HomeNewUserVipAdapter constructor(var context: Context): RecyclerView.Adapter<HomeNewUserVipAdapter.Holder>() {
    var items : List<LiveBean>? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Bind only happens for positions below getItemCount, so get runs only on a non-null list.
        val bean = items?.get(position)
        // 封面海报
        ImageLoader.loadRoundImage(bean?.roompic, R.drawable.team_image_default, DensityUtil.dp2px(context, 5F),
        DensityUtil.dp2px(context, 60F), DensityUtil.dp2px(context, 60F), holder.itemView.findViewById<ImageView>(R.id.iv_course))
        // 标签
        if (StringUtils.isEmpty(bean?.tag)) {
            // Visibility is set in both branches because rows are recycled. Otherwise a row hidden
            // for an empty tag would stay hidden for the next bean that has a tag.
            holder.itemView.findViewById<BorderTextView>(R.id.tv_tag).visibility = View.GONE
        } else {
            holder.itemView.findViewById<BorderTextView>(R.id.tv_tag).visibility = View.VISIBLE
            holder.itemView.findViewById<BorderTextView>(R.id.tv_tag).text = bean?.tag
        }
        // 标题
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean?.title
        // 老师和人气
        holder.itemView.findViewById<TextView>(R.id.tv_course_user).text = bean?.username + "丨" + StringUtils.formatWan(bean?.renqi)
        // 价值
        if ("0" == StringUtils.formatPrice(bean?.nowprice)) {
            // The label is hidden only when formatPrice returns exactly "0". Any other result is
            // shown after the 价值¥ prefix.
            holder.itemView.findViewById<TextView>(R.id.tv_value).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_value).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_value).text = "价值¥" + StringUtils.formatPrice(bean?.nowprice)
        }
        // Rebinding replaces the listener, so a recycled row opens its current bean, not the
        // previous one.
        holder.itemView.setOnClickListener { openCourseRoom(bean, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_home_newusercourse, parent, false))

    }

    fun setData(items: List<LiveBean>?) {
        this.items = items
        notifyDataSetChanged()
    }

    private fun openCourseRoom(bean: LiveBean?, view: View) {
        context.startActivity<CourseRoomDetailActivity>(IntentKeys.ROOM_ID to bean?.id)
    }

    class Holder(view: View): RecyclerView.ViewHolder(view)
}
