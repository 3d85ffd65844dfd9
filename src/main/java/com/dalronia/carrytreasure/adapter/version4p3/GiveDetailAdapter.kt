/*
 * Shows a plain list of records, each row holding a user name and a creation time. setData swaps
 * in a new list and redraws all rows, and no appending is offered here.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4p3.LiveNew130Info
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_give_detail.view.*

class GiveDetailAdapter(var context: Context) : RecyclerView.Adapter<GiveDetailAdapter.MyViewHolder>() {

    // Null until setData is called; getItemCount then reports 0, so no row is bound.
    var records: MutableList<LiveNew130Info.RecordInfo>? = null

    fun setData(list: MutableList<LiveNew130Info.RecordInfo>) {
        this.records = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_give_detail, parent, false))
    }

    override fun getItemCount(): Int {
        return records?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindRecord(records, position)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindRecord(list: List<LiveNew130Info.RecordInfo>?, position: Int) {
            // Each row reads only its own entry from the full list; a null field leaves the
            // matching text view empty.
            val info = list?.get(position)
            itemView.username.text = info?.username
            itemView.createtime.text = info?.createtime
        }
    }
}
