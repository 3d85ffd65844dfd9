/*
 * Base RecyclerView adapter for a banner that can loop endlessly. When looping with more than one
 * item it reports a huge item count and folds each adapter position back onto the data list by
 * modulo. Subclasses supply the layout id, the holder creation and the binding. Clicks report the
 * folded data index.
 */
package com.dalronia.carrytreasure.view.bannerpager.viewpager2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBannerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    /**
     * Set OnItemClickListener to get click event.
     */
    var onItemClickListener: OnItemClickListener? = null
    var items: MutableList<T> = ArrayList()
    var loop = false

    override fun getItemCount(): Int {
        // Looping needs at least two items. For example, 3 items with loop on report
        // Int.MAX_VALUE, while 1 item stays at 1.
        return if (loop && items.size > 1) {
            Int.MAX_VALUE
        } else {
            items.size
        }
    }

    fun getRealPosition(position: Int): Int {
        // An empty list maps every position to 0 instead of dividing by zero.
        return if (items.size == 0) {
            0
        } else {
            // With 3 items, adapter position 7 gives (7 + 3) % 3 = 1.
            if (loop) {
                (position + items.size) % items.size
            } else {
                position
            }
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val realPosition = getRealPosition(position)
        // The listener captures the folded index, so every looped copy reports the same data
        // position.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(realPosition)
        }
        bindItem(holder, items[realPosition], realPosition, items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutId(viewType), parent, false)
        return createViewHolder(parent, view, viewType)
    }

    /**
     * This replaces the list in place and does not call any notify method.
     */
    fun setData(list:List<T>) {
        items.clear()
        items.addAll(list)
    }

    fun getData(): List<T> {
        return items
    }

    fun getDataSize(): Int {
        return items.size
    }

    abstract fun getItemLayoutId(viewType: Int): Int
    abstract fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): VH
    abstract fun bindItem(holder: VH, data: T, position: Int, pageSize: Int)


    /**
     * Your click adapter must implement this interface, and override method.
     */
    interface OnItemClickListener {
        /**
         * item click event
         *
         * @param layoutPosition the position in the data list
         */
        fun onItemClick(layoutPosition: Int)
    }
}
