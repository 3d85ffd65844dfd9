/*
 * Shows a ranked list of users in a RecyclerView and tints the row whose userid equals the
 * adapter's userId. setData swaps in the caller's list, and addData appends to whatever list is
 * current; both then rebind every row with notifyDataSetChanged. Each row takes its rank from its
 * position, so the list order is the ranking order. The first three rows get image badges and
 * later rows show a number.
 */
package com.dalronia.carrytreasure.adapter.version6

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version6.UserRankModel
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.ImageLoader
import unnamed.StringUtils

class StudyAdapter(
    var context: Context,
    var userId: String?
) :
    RecyclerView.Adapter<StudyAdapter.MyHolder>() {
    var models: MutableList<UserRankModel>? = mutableListOf()

    fun addData(list: List<UserRankModel>?) {
        // setData keeps the caller's list itself rather than a copy, so addData also grows that
        // caller-owned list. When models is null, the new items are dropped but the rows are still
        // refreshed.
        if (models != null) models!!.addAll(list!!)
        notifyDataSetChanged()
    }
     fun setData(models: MutableList<UserRankModel>?) {
        this.models = models
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return models!!.size
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindItem(context: Context, userlist: List<UserRankModel>?, i: Int, userId: String?) {
            val itemView = itemView
            val model = userlist?.get(i)
            // Both sides are String?, so a null userId also matches a model whose userid is null
            // and tints that row.
            if (userId == model?.userid) {//如果是本用户
                itemView.findViewById<ConstraintLayout>(R.id.study_parent).setBackgroundColor(
                    Color.parseColor("#fff6df"))
            } else {//不是本用户
                itemView.findViewById<ConstraintLayout>(R.id.study_parent)
                    .setBackgroundColor(Color.parseColor("#ffffff"))
            }
            // Holders are recycled. A holder that showed "7" and is rebound at position 0 must not
            // keep the number over the first-place badge.
            itemView.findViewById<TextView>(R.id.tv_rank).text = ""
            when (i) {
                0 -> {
                    itemView.findViewById<TextView>(R.id.tv_rank).setBackgroundResource(R.mipmap.study_rank1)
                }
                1 -> {
                    itemView.findViewById<TextView>(R.id.tv_rank).setBackgroundResource(R.mipmap.study_rank2)
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.tv_rank).setBackgroundResource(R.mipmap.study_rank3)
                }
                else -> {
                    // This clears a badge left on a recycled holder from a top-three row. For
                    // example, position 4 gets no background and the text "5".
                    itemView.findViewById<TextView>(R.id.tv_rank).setBackgroundResource(0)
                    itemView.findViewById<TextView>(R.id.tv_rank).text = (i + 1).toString()
                }
            }
            ImageLoader.load(model?.headurl, R.drawable.user_card_head, itemView.findViewById<CircleImageView>(R.id.iv_user_head))
            itemView.findViewById<TextView>(R.id.tv_username).text = model?.username
            val timeStr = StringUtils.formatWanWithUnit(model?.time, "w")
            itemView.findViewById<TextView>(R.id.tv_time).text = timeStr
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_studyrank, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, models,position,userId)
    }
}
