/*
 * Shows coupons as image tiles in a two-column list, sizing each image from the screen width and
 * loading it through ImageLoader at that size. refreshCoupons swaps in a new list and redraws
 * every row. A tap on a row hands its position and coupon to the listener given at construction.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_master_novip.view.*
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.OnItemClickListener

class CouponVipAdapter(context:Context?, listener: OnItemClickListener) :
    RecyclerView.Adapter<CouponVipAdapter.MyHolder>() {
    /**
     * Starts as an empty list so the adapter reports zero rows before the first refreshCoupons
     * call, which replaces this reference wholesale.
     */
    var coupons: List<LiveNew97Info.CouponList>? =  ArrayList()
    var context:Context?=context
    var listener: OnItemClickListener = listener

    override fun getItemCount(): Int {
        return coupons!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_master_novip, parent, false)
        return MyHolder(view)
    }

    fun refreshCoupons(couponList:List<LiveNew97Info.CouponList>?){
        coupons = couponList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = coupons!![position]
        // two columns, minus 45dp of margins
        val width = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context,45f))/2
        holder.itemView.imageView.layoutParams.width = width
        // Height is 0.6 of width (472 gives 283), and the same size is passed to the loader so the
        // decoded image matches the view.
        holder.itemView.imageView.layoutParams.height = (width * 0.6).toInt()
        ImageLoader.loadImage(item.couponpic, R.color.color_f5f5f5,width,(width*0.6).toInt(),holder.itemView.imageView)
        holder.itemView.setOnClickListener {
            listener.onItemClick(position, item)
        }
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
