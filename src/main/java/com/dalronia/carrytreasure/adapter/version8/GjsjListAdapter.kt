/*
 * Shows ZhiBoInfo entries in item_gjsj cells, each with a square rounded image sized from the
 * screen width, a title, a nickname and a price, and opens CourseRoomDetailActivity with the
 * courseid on tap. setData keeps the caller's list itself. clear, appendItems and markPurchased
 * change that same list in place and then rebind every row.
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
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.StringUtils

class GjsjListAdapter(context: Context) : RecyclerView.Adapter<GjsjListAdapter.MyHolder>() {
    var context: Context = context
    var itemList:  MutableList<ZhiBoInfo>? = null

    /**
     * Holds no view references; onBindViewHolder looks each view up by id on every bind.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {}

    override fun getItemCount(): Int {
        return itemList?.size ?: 0
    }

    /**
     * A null list is accepted and makes getItemCount report 0.
     */
    fun setData(fuLiCourseList: MutableList<ZhiBoInfo>?) {
        itemList = fuLiCourseList
        notifyDataSetChanged()
    }

    /**
     * Sets ifbuy to "Y" only on the first entry whose courseid matches; when none match, nothing
     * changes but every row is still rebound.
     */
    fun markPurchased(courseId: String?) {
        for (index in itemList?.indices!!) {
            if (courseId == itemList?.get(index)?.courseid) {
                itemList?.get(index)?.setIfbuy("Y")
                break
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val bean: ZhiBoInfo? = itemList?.get(position) ?: null
        // Half of the screen width left after 64dp; if dip2px gives 192 px for 64dp, a 1080 px
        // screen gives (1080 - 192) / 2 = 444 px.
        val width = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 64f)) / 2
        ImageLoader.loadRoundImage(
            bean?.roompic,
            R.drawable.team_image_default,
            DensityUtil.dip2px(context, 5f),
            width,
            width,
            holder.itemView.findViewById<ImageView>(R.id.itemImage)
        )
        // The image's existing params are changed in place to make it a width by width square; the
        // cast requires the image's parent to be a ConstraintLayout.
        val constraintLayoutParams = holder.itemView.findViewById<ImageView>(R.id.itemImage).layoutParams as ConstraintLayout.LayoutParams
        constraintLayoutParams.width = width
        constraintLayoutParams.height = width
        holder.itemView.findViewById<TextView>(R.id.itemTitle).text = bean?.title
        holder.itemView.findViewById<TextView>(R.id.itemUser).text = bean?.nickname
        holder.itemView.findViewById<TextView>(R.id.itemPrice).text = "¥${StringUtils.formatDecimalFromString(bean?.nowprice)}"
        holder.itemView.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            // A null bean sends a null COURSE_ROOM_ID.
            context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to bean?.courseid)
        }
    }

    fun clear() {
        itemList?.clear()
        notifyDataSetChanged()
    }

    /**
     * Adds to the held list; nothing is added if setData has not supplied one.
     */
    fun appendItems(items: List<ZhiBoInfo>?) {
        itemList?.addAll(items!!)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_gjsj, parent, false)
        return MyHolder(view)
    }
}
