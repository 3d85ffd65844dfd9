/*
 * Shows circles as bordered text chips, using an accent colour for the selected index and grey for
 * the rest. Setting data or calling selectItem redraws the whole list. The selection is an index,
 * not a circle, so after data is replaced it stays on the same position.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleModel
import unnamed.ItemClickListener

/**
 * The circles a question can be asked in: one chip per circle, the chosen one highlighted. A tap
 * reports the circle to the listener, which then calls [selectItem].
 */
class KnowledgePersonAdapter(
    private val context: Context,
    private val from: String?,
    private val listener: ItemClickListener?
) : RecyclerView.Adapter<KnowledgePersonAdapter.Holder>() {

    var data: List<CircleModel>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * -1 means nothing is chosen, because no position equals it.
     */
    private var selected = -1

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** Highlights the circle at position (and no other). */
    fun selectItem(position: Int) {
        /**
         * Any index is accepted. One outside the list simply highlights nothing.
         */
        selected = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(context)
        // 8dp in pixels, for example 16 px at density 2. Each chip spans the parent's width.
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        text.setPadding(pad, pad, pad, pad)
        text.gravity = Gravity.CENTER
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        text.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A missing list or an out-of-range position leaves the holder as it was.
        val circle = data?.getOrNull(position) ?: return
        val chosen = position == selected
        holder.text.text = circle.name ?: ""
        holder.text.setTextColor(if (chosen) Color.parseColor("#ED5514") else Color.parseColor("#333333"))
        val bg = GradientDrawable()
        bg.cornerRadius = 4 * context.resources.displayMetrics.density
        bg.setStroke(
            (1 * context.resources.displayMetrics.density).toInt(),
            if (chosen) Color.parseColor("#ED5514") else Color.parseColor("#E5E5E5")
        )
        holder.text.background = bg
        // The listener receives the position bound at this moment, the circle and the chip view.
        holder.text.setOnClickListener { listener?.onItemClick(position, circle, holder.text) }
    }
}
