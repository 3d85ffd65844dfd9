/*
 * Renders a list of MoneyUser earnings records in a RecyclerView, using one item layout that holds
 * two alternative blocks. The adapter keeps the records in items and, on every bind, hands the
 * whole list, the position and the constructor's type to MyViewHolder.bindItem. A type of
 * "extension" shows the bordered block with promotion earnings, course price and share percentage.
 * Any other type shows the plain block with the received amount and up to two showlist lines.
 * setData replaces the list and addItems appends to it, and both then refresh every row with
 * notifyDataSetChanged.
 */
package com.dalronia.carrytreasure.adapter.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.wallet.MoneyUser
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.ImageLoader
import unnamed.StringUtils

class ProfitDetailAdapter(var context: Context, var type: String?) : RecyclerView.Adapter<ProfitDetailAdapter.MyViewHolder>() {

    /**
     * Null until setData or addItems runs; getItemCount reports 0 while it is null.
     */
    var items: MutableList<MoneyUser>? = null

    fun setData(list: MutableList<MoneyUser>?) {
        this.items = list
        notifyDataSetChanged()
    }

    /**
     * Creates an empty list first when none has been set, so a caller can append pages without
     * calling setData beforehand.
     */
    fun addItems(list: List<MoneyUser>?) {
        if (this.items == null) this.items = mutableListOf()
        this.items?.addAll(list!!)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (null == items) 0 else items!!.size
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_profit_detail, p0, false))
    }

    /**
     * The whole list is passed rather than one item so the holder can tell whether this position
     * is the last row.
     */
    override fun onBindViewHolder(p0: MyViewHolder, p1: Int) {
        p0.bindItem(context, items, p1, type)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each branch sets visibility explicitly because a recycled view keeps the state of the
         * item it showed before; a row that hid extension_tv must show it again for an item that
         * has a percentage.
         */
        fun bindItem(context: Context, list: MutableList<MoneyUser>?, position: Int, type: String?) {
            val item = list?.get(position)
            // The type is fixed for the adapter, so every row in one list takes the same branch.
            if ("extension" == type) {
                itemView.findViewById<LinearLayout>(R.id.detail_layout).visibility = View.GONE
                itemView.findViewById<BorderLinearLayout>(R.id.detail_layout_border).visibility = View.VISIBLE
                ImageLoader.loadImage(item?.headurl, R.drawable.user_card_head, itemView.findViewById<CircleImageView>(R.id.user_headImg))
                itemView.findViewById<TextView>(R.id.userName).text = item?.username
                itemView.findViewById<TextView>(R.id.payTime).text = item?.paytime
                itemView.findViewById<TextView>(R.id.tip_tv).text = "推广收益：" + StringUtils.formatPriceText(item?.extensionmoney)
                itemView.findViewById<TextView>(R.id.courseprice).text = "课程价格：" + StringUtils.formatPriceText(item?.price)
                // A null, empty or exactly "0" percentage hides the share line; a value of "10" is
                // shown as "分成比例：10%".
                if (StringUtils.isEmptyOrNull(item?.percentage) || "0" == item?.percentage) {
                    itemView.findViewById<TextView>(R.id.extension_tv).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.extension_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.extension_tv).text = "分成比例：" + item?.percentage + "%"
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.detail_layout).visibility = View.VISIBLE
                itemView.findViewById<BorderLinearLayout>(R.id.detail_layout_border).visibility = View.GONE
                // Only the last row loses its divider; with three items, position 2 has no line
                // and positions 0 and 1 keep theirs.
                if (list != null && position == list.size -1) {
                    itemView.findViewById<View>(R.id.divide_line).visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.divide_line).visibility = View.VISIBLE
                }

                ImageLoader.loadImage(item?.headurl, R.drawable.user_card_head, itemView.findViewById<CircleImageView>(R.id.user_head_img))
                itemView.findViewById<TextView>(R.id.username_tv).text = item?.username
                itemView.findViewById<TextView>(R.id.pay_time).text = item?.paytime
                // Only "shang" and "buy" set tv1, each with its own label before the formatted
                // money; for any other type tv1 is not touched here.
                if ("shang" == item?.type) {
                    itemView.findViewById<TextView>(R.id.tv1).text = "赞赏实收：" + StringUtils.formatPriceText(item?.money)
                } else if ("buy" == item?.type) {
                    itemView.findViewById<TextView>(R.id.tv1).text = "购课实收：" + StringUtils.formatPriceText(item?.money)
                }
                // At most the first two showlist entries are displayed: an empty or null list
                // hides both lines, one entry fills tv2 only, and three entries show [0] and [1].
                val typeList = item?.showlist
                if (typeList == null || typeList.size == 0) {
                    itemView.findViewById<TextView>(R.id.tv2).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv3).visibility = View.GONE
                }  else if (typeList.size == 1) {
                    itemView.findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv3).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv2).text = typeList[0]
                } else {
                    itemView.findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv3).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv2).text = typeList[0]
                    itemView.findViewById<TextView>(R.id.tv3).text = typeList[1]
                }
            }
        }

    }

}
