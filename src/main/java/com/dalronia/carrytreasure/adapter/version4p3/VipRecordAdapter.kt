/*
 * Shows VIP membership records as item_vip_record rows, one row per LiveNew110Info.Recordlist.
 * setData swaps in a new list and redraws every row. Each bind fills in the title, the start and
 * end times, a price line built from points and money, and a status label whose text and color
 * come from the status code. Only the first row shows the divider view.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4p3.LiveNew110Info
import com.dalronia.saleshelper.R
import unnamed.StringUtils

class VipRecordAdapter(var context: Context) : RecyclerView.Adapter<VipRecordAdapter.MyViewHolder>() {
    /**
     * Starts as an empty list. setData stores the caller's list object itself in its place, and
     * that list may be null.
     */
    var recordList: MutableList<LiveNew110Info.Recordlist>? = mutableListOf()
    fun setData(list:MutableList<LiveNew110Info.Recordlist>?) {
        recordList = list
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return recordList?.size!!
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItem(context,recordList,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
       val view = LayoutInflater.from(context).inflate(R.layout.item_vip_record,parent,false)
        return MyViewHolder(view)
    }


    class MyViewHolder(view:View) : RecyclerView.ViewHolder(view) {
        /**
         * Looks up every view by id on each bind, so a recycled row gets all its text reset. In
         * the unknown-status branch the status color is not set, so the view keeps whatever color
         * it last had.
         */
        fun bindItem(context:Context,list: List<LiveNew110Info.Recordlist>?, position: Int) {
            val data = list?.get(position)
            // The divider is shown only above the first record and hidden on every other row.
            if (position == 0) {
                itemView.findViewById<TextView>(R.id.divide_view).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.divide_view).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.vip_record_title).text = data?.title
            // The activation and expiry labels are built by string concatenation, so a null time
            // shows up as the text "null" after the label.
            itemView.findViewById<TextView>(R.id.vip_record_jihuo).text = "激活时间："+data?.starttime
            itemView.findViewById<TextView>(R.id.vip_record_daoqi).text = "到期时间："+data?.endtime
            var leftString = ""
            // The points part is empty when myjifen is missing or exactly "0". Otherwise it is the
            // points value followed by the points suffix.
            leftString = if (StringUtils.isEmptyOrNull(data?.myjifen) || "0" == data?.myjifen) {
                ""
            }else {
                data?.myjifen+"星河积分"
            }
            var rightString = ""
            // When paymoney is missing or parses to zero, the money part appears only if there is
            // no points part, so a free record still shows a price. Otherwise the money is joined
            // to the points with "+". Example: myjifen "200" and paymoney "9.9" give "200星河积分+"
            // followed by the formatted 9.9 and "元". myjifen "0" and paymoney "0" give only the
            // formatted 0 and "元".
            if (StringUtils.isEmptyOrNull(data?.paymoney) || data?.paymoney?.toFloat() == 0f) {
                if (StringUtils.isEmptyOrNull(leftString)) {
                    rightString =  StringUtils.formatPriceText(data?.paymoney)+"元"
                }
            }else {
                rightString = if (StringUtils.isEmptyOrNull(leftString)) {
                    StringUtils.formatPriceText(data?.paymoney)+"元"
                }else {
                    "+"+StringUtils.formatPriceText(data?.paymoney)+"元"
                }
            }
            itemView.findViewById<TextView>(R.id.vip_record_paymoney).text = leftString+rightString
            // Status "1" shows activated in the highlight color, and "2" (expired) and "3"
            // (invalid) both use light gray. Any other value, including null, clears the text.
            when (data?.vipstatus) {
                "1" -> {
                    itemView.findViewById<TextView>(R.id.vip_record_status).text = "已激活"
                    itemView.findViewById<TextView>(R.id.vip_record_status).setTextColor(ContextCompat.getColor(context,R.color.color_F93B00))
                }
                "2" -> {
                    itemView.findViewById<TextView>(R.id.vip_record_status).text = "已到期"
                    itemView.findViewById<TextView>(R.id.vip_record_status).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                }
                "3" -> {
                    itemView.findViewById<TextView>(R.id.vip_record_status).text = "已失效"
                    itemView.findViewById<TextView>(R.id.vip_record_status).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.vip_record_status).text = ""
                }
            }

        }
    }
}
