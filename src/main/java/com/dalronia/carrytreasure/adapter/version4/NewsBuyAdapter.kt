/*
 * Shows a list of purchased news items in a RecyclerView, each row giving a title, the purchase
 * time, the amount paid and a rounded thumbnail. The adapter holds the current list: setData
 * replaces it and appendData extends it, and both redraw every row through notifyDataSetChanged.
 * onBindViewHolder passes the whole list and the position to the holder. The holder reads the
 * informodel of that entry and, on a tap, opens the details screen with its inforid.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.bean.informations.Reads25Info
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_news_buy.view.*
import org.jetbrains.anko.startActivity
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.TagIconSpan

class NewsBuyAdapter(var context: Context) : RecyclerView.Adapter<NewsBuyAdapter.MyViewHolder>() {

    /**
     * Null until the first setData or appendData, and getItemCount reports 0 while it is.
     */
    var items: MutableList<Reads25Info.ListBean>? = null

    fun setData(items: MutableList<Reads25Info.ListBean>?) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Adds the new entries after the existing ones, creating an empty list first if none was set;
     * list must not be null because of the !! on it.
     */
    fun appendData(list: List<Reads25Info.ListBean>?) {
        if (items == null) {
            items = ArrayList()
        }
        items?.addAll(list!!)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_news_buy, parent, false))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItem(context, position, items)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(context: Context, position: Int, list: List<Reads25Info.ListBean>?) {
            val item = list?.get(position)
            val model = item?.informodel
            // istop is compared ignoring case, so "y" also marks a pinned entry; a null model or
            // istop falls into the plain-title branch.
            if ("Y".equals(model?.istop, true)) {
                // The "icon" placeholder text is replaced by the pinned-tag image
                val span = TagIconSpan(context, R.mipmap.zixun_zhiding)
                span.setMargin(DensityUtil.dip2px(context, 0.0f))
                val spannableString =
                        SpannableString("icon")
                // Indices 0 to 4 cover exactly the four characters of "icon", so the whole
                // placeholder is drawn as the tag image.
                spannableString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.list_title.text = spannableString
                // Appended only after the span is set, so the title follows the icon as ordinary
                // text, separated from it by one space.
                itemView.list_title.append(" ${model?.title}")
            } else {
                itemView.list_title.text = model?.title
            }
            itemView.pay_time.text = "${model?.paytime}购买"
            itemView.actual_pay.text = "实付${model?.paymoney}"
            ImageLoader.loadRoundImage(model?.titlepic, R.color.background,
                    DensityUtil.dip2px(context, 5.0f),
                    DensityUtil.dip2px(context, 98.0f),
                    DensityUtil.dip2px(context, 72.0f), itemView.list_image)
            // The listener is set again on every bind, so a recycled row opens the entry it
            // currently shows; isFastClick drops repeated quick taps.
            itemView.setOnClickListener {
                if (!ClickUtils.isFastClick()) {
                    context.startActivity<NewInforDetailsActivity>("inforid" to model?.inforid)
                }
            }
        }
    }
}
