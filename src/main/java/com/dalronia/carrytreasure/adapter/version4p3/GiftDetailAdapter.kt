/*
 * Lists gift-money records for courses, each row showing a time, a course title prefixed by refund
 * or purchase, a signed amount, the remaining balance and, when set, a notice about an order that
 * will lapse. setData replaces the list and appendData extends it, and both redraw every row. The
 * holder receives the whole list so it can tell whether its row is the last one.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.zhibo.GiftRecord
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_gift_detail.view.*
import unnamed.StringUtils

class GiftDetailAdapter(var context: Context) : RecyclerView.Adapter<GiftDetailAdapter.MyViewHolder>() {

    /**
     * Null until setData or appendData is called, and getItemCount reports 0 until then.
     */
    var records: MutableList<GiftRecord>? = null

    fun setData(list: MutableList<GiftRecord>) {
        this.records = list
        notifyDataSetChanged()
    }

    fun appendData(list: List<GiftRecord>) {
        if (records == null) {
            records = ArrayList()
        }
        records?.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gift_detail, parent, false))
    }

    override fun getItemCount(): Int {
        return records?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindRecord(records, position)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindRecord(list: List<GiftRecord>?, position: Int) {
            val record = list?.get(position)
            itemView.createtime.text = record?.createtime
            // Only an isrefund of exactly "Y", case-sensitive, counts as a refund and gets a plus
            // sign and the refund colour; any other value, null included, is shown as a purchase
            // with a minus sign.
            if ("Y" == record?.isrefund) {
                itemView.title.text = "退款：${record.courseroomtitle}"
                itemView.used_money.text = "+${StringUtils.formatPriceText(record.usedmoney)}"
                itemView.used_money.setTextColor(Color.parseColor("#4aa941"))
            } else {
                itemView.title.text = "购课：${record?.courseroomtitle}"
                itemView.used_money.text = "-${StringUtils.formatPriceText(record?.usedmoney)}"
                itemView.used_money.setTextColor(Color.parseColor("#ff6969"))
            }
            itemView.unused_money.text = "余：${StringUtils.formatPriceText(record?.unusedmoney)}"
            // The notice appears only when refundtime is non-empty and not "0"; its value is
            // inserted into the text as a number of minutes.
            if (!StringUtils.isEmptyOrNull(record?.refundtime) && "0" != record?.refundtime) {
                itemView.refund_text.setVisibility(View.VISIBLE)
                itemView.refund_text.text = "已下单，如未支付，${record?.refundtime}分钟后订单自动失效，将退还金额至购课礼金中"
            } else {
                itemView.refund_text.setVisibility(View.GONE)
            }
            // Visibility is set both ways because recycled rows keep their old state; with 3
            // records, only position 2 hides its divider.
            if (list != null && position == list.size - 1) {
                itemView.divide_line.setVisibility(View.GONE)
            } else {
                itemView.divide_line.setVisibility(View.VISIBLE)
            }
        }
    }
}
