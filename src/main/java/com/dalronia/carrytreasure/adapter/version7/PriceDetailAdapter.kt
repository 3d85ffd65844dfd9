/*
 * Shows price breakdown rows, each pairing a PayInfo title with its detail text. setData replaces
 * the list and redraws everything. onBindViewHolder hands the list and position to the holder's
 * bind, which fills in the row.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.PayInfo
import com.dalronia.saleshelper.R

class PriceDetailAdapter(var context: Context): RecyclerView.Adapter<PriceDetailAdapter.MyHolder>() {
    class MyHolder(view: View):RecyclerView.ViewHolder(view){
        /**
         * The whole list is passed in, and the holder picks its own entry by position.
         */
        fun bind(context: Context,list: List<PayInfo>?,position:Int){
            val info = list?.get(position)
            itemView.findViewById<TextView>(R.id.tv_name).text = info?.paytitle
            itemView.findViewById<TextView>(R.id.tv_price).text = info?.paydetail
            // Only showcolor exactly "Y" gets the highlight colour. Any other value, including
            // null, sets the regular colour again, so a recycled row never keeps a previous
            // highlight.
            if ("Y" == info?.showcolor){
                itemView.findViewById<TextView>(R.id.tv_price).setTextColor(Color.parseColor("#ff3a14"))
            }else{
                itemView.findViewById<TextView>(R.id.tv_price).setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    var payList:List<PayInfo>?=null
    override fun getItemCount(): Int {
        // With no data, the list stays empty.
        return payList?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =LayoutInflater.from(context).inflate(R.layout.item_pricedetail,parent,false)
        return MyHolder(view)
    }

    /**
     * A null list is accepted and simply shows no rows.
     */
    fun setData(list: List<PayInfo>?){
        this.payList = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context,payList,position)
    }
}
