/*
 * Shows one list of MyCompanyBean rows in one of two layouts, chosen by the type string given at
 * construction. A type of "profit" gives profit rows, and any other value gives invite rows.
 * setData replaces the list and addItems appends to it, and both rebind every row. Each holder
 * reads the shared list at bind time and hides its divider on the final row.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4.MyCompanyBean
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.ImageLoader

/**
 * type must stay fixed once holders exist. onCreateViewHolder and onBindViewHolder both branch on
 * it, and a mismatch makes the holder cast in onBindViewHolder fail.
 */
class MyCompanyAdapter(
        var context: Context,
        var type: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: MutableList<MyCompanyBean>? = ArrayList()

    override fun getItemCount(): Int {
        return this.items!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if ("profit" == type) {
            (holder as MyCompanyAdapter.LeftViewHolder).bind(context, items, position)
        } else {
            (holder as MyCompanyAdapter.RightViewHolder).bind(context, items, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if ("profit" == type) {
            holder = LeftViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_company_profit, parent, false))
        } else {
            holder = RightViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_company_invite, parent, false))
        }
        return holder
    }

    /**
     * Keeps the caller's list itself rather than a copy, so addItems later appends into that same
     * list.
     */
    fun setData(list: MutableList<MyCompanyBean>) {
        this.items = list
        notifyDataSetChanged()
    }

    class LeftViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(context: Context, list: List<MyCompanyBean>?, i: Int) {
            val bean = list!![i]
            itemView.findViewById<TextView>(R.id.title).text = bean.title
            itemView.findViewById<TextView>(R.id.content).text =
                "${bean.username} | ${bean.showword}"
            // The plus sign is put in front of whatever money holds, so a value of 12.5 shows as
            // +12.5.
            itemView.findViewById<TextView>(R.id.money).text = "+${bean.money}"
            itemView.findViewById<TextView>(R.id.time).text = bean.createtime
            // Hides the divider only under the last row; with 5 items, position 4 hides it and
            // positions 0 to 3 show it. The else branch is needed because recycled holders keep
            // their previous visibility.
            if (i == list.size - 1) {
                itemView.findViewById<TextView>(R.id.profit_line).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.profit_line).visibility = View.VISIBLE
            }
        }
    }

    class RightViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(context: Context, list: List<MyCompanyBean>?, i: Int) {
            val bean = list!![i]
            ImageLoader.loadImage(context, bean.headurl, R.drawable.user_card_head,
                itemView.findViewById<CircleImageView>(R.id.userHead))
            itemView.findViewById<TextView>(R.id.username).text = bean.username
            itemView.findViewById<TextView>(R.id.wx_username).text = "微信昵称：${bean.weiusername}"
            itemView.findViewById<TextView>(R.id.usertime).text = bean.createtime
            itemView.findViewById<TextView>(R.id.usermobile).text = bean.mobile

            if (i == list.size - 1) {
                itemView.findViewById<TextView>(R.id.invte_line).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.invte_line).visibility = View.VISIBLE
            }

        }
    }

    /**
     * A full rebind also refreshes the row that used to be last, so its divider shows again. If
     * items is null, nothing is appended.
     */
    fun addItems(list: List<MyCompanyBean>) {
        this.items?.addAll(list)
        this.notifyDataSetChanged()
    }
}
