/*
 * Shows one numbered row per answered test question, styled as correct or wrong. The list is held
 * in answers and replaced through setData, which redraws every row; getItemCount reports 0 while
 * the list is null. Each bind writes the number, text color, icon and background together, so a
 * recycled row never keeps the look of its previous question.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.QualifyUserAnswer
import com.dalronia.saleshelper.R

class QualifyTestResultAdapter(var context: Context) :
    RecyclerView.Adapter<QualifyTestResultAdapter.MyHolder>() {
    var answers: List<QualifyUserAnswer>? = null

    override fun getItemCount(): Int {
        return answers?.size ?: 0
    }

    /**
     * Rows are numbered from 1, so index 0 shows "1". A row counts as correct when trueAnswer
     * equals userAnswer by Kotlin ==, so two null answers also match and get the correct styling.
     */
    override fun onBindViewHolder(holder: MyHolder, index: Int) {
        val info = answers?.get(index)
        holder.itemView.findViewById<TextView>(R.id.tv_position).text = (index + 1).toString()
        if (info?.trueAnswer == info?.userAnswer) {
            holder.itemView.findViewById<TextView>(R.id.tv_position)
                .setTextColor(Color.parseColor("#5a9ef0"))
            holder.itemView.findViewById<ImageView>(R.id.iv_result)
                .setImageResource(R.mipmap.iv_qualify_test_correct)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemlayout)
                .setBackgroundResource(R.drawable.bg_qualify_test_result_correct)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_position)
                .setTextColor(Color.parseColor("#ff6363"))
            holder.itemView.findViewById<ImageView>(R.id.iv_result)
                .setImageResource(R.mipmap.iv_qualify_test_wrong)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemlayout)
                .setBackgroundResource(R.drawable.bg_qualify_test_result_wrong)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_qualify_test_result, parent, false)
        return MyHolder(view)
    }

    /**
     * Stores the given list as is, without copying it, and notifyDataSetChanged redraws all rows
     * rather than only the changed ones.
     */
    fun setData(data: List<QualifyUserAnswer>?) {
        answers = data
        notifyDataSetChanged()
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
}
