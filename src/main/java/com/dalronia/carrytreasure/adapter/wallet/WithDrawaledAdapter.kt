/*
 * Shows withdrawal records in a RecyclerView, one WithDrawaledBean per row. items starts as an
 * empty list. setData replaces it and addItems appends to it, each followed by a full refresh.
 * onBindViewHolder passes the list and position to MyViewHolder.bindItem, which fills the amount,
 * account, date, an optional failure reason and a status label.
 */
package com.dalronia.carrytreasure.adapter.wallet

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.wallet.WithDrawaledBean
import com.dalronia.saleshelper.R

import unnamed.DensityUtil
import unnamed.StringUtils

class WithDrawaledAdapter(var context: Context) : RecyclerView.Adapter<WithDrawaledAdapter.MyViewHolder>() {

    /**
     * Starts as an empty list so addItems can append before any setData call.
     */
    var items: MutableList<WithDrawaledBean>? = mutableListOf()

    fun setData(list: MutableList<WithDrawaledBean>?) {
        this.items = list
        notifyDataSetChanged()
    }

    fun addItems(list: List<WithDrawaledBean>?) {
        this.items?.addAll(list!!)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_withdrawaled_detail, p0, false))
    }

    override fun onBindViewHolder(p0: MyViewHolder, p1: Int) {
        p0.bindItem(context, items, p1)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindItem(context: Context, list: MutableList<WithDrawaledBean>?, position: Int) {
            val item = list?.get(position)
            itemView.findViewById<TextView>(R.id.title_textView).text = "提现金额：" + StringUtils.formatPriceText(item?.money)
            // The account line joins accountfrom and account with a full-width colon, for example
            // "accountfrom：account".
            itemView.findViewById<TextView>(R.id.textView1).text = item?.accountfrom + "：" + item?.account
            itemView.findViewById<TextView>(R.id.textView2).text = "提现日期：" + item?.createtime
            // The cast requires textView2's parent to be a LinearLayout, because its layout params
            // are read as LinearLayout.LayoutParams.
            val tv2layoutParams = itemView.findViewById<TextView>(R.id.textView2).layoutParams as LinearLayout.LayoutParams
            // The params object is changed in place, so both branches set the margin to keep
            // recycled rows consistent. With no reason, textView2 is the last line and gets a 13dp
            // bottom margin converted to pixels. When the reason line shows below it, the margin
            // is 0.
            if (StringUtils.isEmptyOrNull(item?.reason)) {
                itemView.findViewById<TextView>(R.id.fail_reason).visibility = View.GONE
                tv2layoutParams.bottomMargin = DensityUtil.dp2px(context, 13f)
            } else {
                itemView.findViewById<TextView>(R.id.fail_reason).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.fail_reason).text = "失败原因：" + item?.reason
                tv2layoutParams.bottomMargin = 0
            }
            //状态：N：申请不通过；Y：已到账；IN：申请中
            when (item?.status) {
                "N" -> {
                    itemView.findViewById<TextView>(R.id.status_tv).text = "提现失败"
                    itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#666666"))
                }
                "Y" -> {
                    itemView.findViewById<TextView>(R.id.status_tv).text = "已到账"
                    itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#666666"))
                }
                "IN" -> {
                    itemView.findViewById<TextView>(R.id.status_tv).text = "审核中"
                    itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#E85454"))
                }
            }
        }

    }

}
