/*
 * Shows coupons as selectable cards in a RecyclerView and reports taps to the supplied
 * OnItemClickListener. Callers load data with replaceCoupons. Its type string picks the card
 * layout for every row: "1" shows the gift card with unused money, and any other value shows the
 * regular coupon card. Selection is kept in each CouponInfo's seleted flag. selectCoupon and
 * applySelectedId rewrite those flags across the list and rebind every row, and bind reads them to
 * choose the check icon.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.zhibo.CouponInfo
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_discount_public_layout.view.*

import unnamed.DensityUtil
import unnamed.OnItemClickListener
import unnamed.StringUtils
import unnamed.TagIconSpan
import unnamed.ToastUtils

class DiscountSelectAdapter(var context: Context, var mItemClickListener: OnItemClickListener) : RecyclerView.Adapter<DiscountSelectAdapter.DiscountViewHolder>() {
    var coupons: MutableList<CouponInfo>? = mutableListOf()
    var type: String? = "0"

    // 记录当前选中的优惠券ID
    var selectedId: String? = ""

    /**
     * Keeps at most one coupon selected: the item whose codeid equals couponId gets isSelect, and
     * every other item is cleared. Passing false for the current coupon therefore leaves nothing
     * selected. coupons must be non-null here.
     */
    fun selectCoupon(couponId: String?, isSelect: Boolean) {
        for (item in coupons!!) {
            if (couponId == item.codeid) {
                item.seleted = isSelect
            } else {
                item.seleted = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list appear on
     * the next rebind.
     */
    fun replaceCoupons(coupons: MutableList<CouponInfo>?, type: String) {
        this.coupons = coupons
        this.type = type
        notifyDataSetChanged()
    }

    /**
     * Unlike selectCoupon, this always selects the match and also records the id in selectedId. A
     * null couponId matches only items whose codeid is null.
     */
    fun applySelectedId(couponId: String?) {
        selectedId = couponId
        for (item in coupons!!) {
            item.seleted = (couponId == item.codeid)
        }
        notifyDataSetChanged()
    }

    fun getData(): MutableList<CouponInfo>? {
        return coupons
    }

    override fun getItemCount(): Int {
        // coupons must be non-null; an empty list gives zero rows.
        return coupons?.size!!
    }

    override fun onBindViewHolder(holder: DiscountViewHolder, position: Int) {
        holder.bind(context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_discount_public_layout, parent, false)
        return DiscountViewHolder(itemView)
    }

    inner class DiscountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context, position: Int) {
            val item = coupons?.get(position)
            val usable = item?.couponUsable
            itemView.iv_discount_select?.visibility = View.VISIBLE
            if (item != null && item.seleted) {
                itemView.iv_discount_select?.setImageResource(R.drawable.customer_edit_sel)
            } else {
                itemView.iv_discount_select?.setImageResource(R.drawable.customer_edit_nor)
            }
            if ("1" == type) {
                itemView.cl_coupon.visibility = View.GONE
                itemView.coupon_gift.visibility = View.VISIBLE
                val layoutParams = itemView.coupon_gift.layoutParams as RelativeLayout.LayoutParams
                // The gift card height is 40% of the screen width minus 30dp. For example, on a
                // 1080 px screen where 30dp is 90 px, the height is (1080 - 90) * 0.4 = 396 px.
                layoutParams.height = ((DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30f)) * 0.4).toInt()

                val unusableText = "¥" + StringUtils.formatPriceText(item?.unusedmoney)
                val unusableSpan = SpannableString(unusableText)
                // Enlarges the currency sign, and the next span enlarges everything from the first
                // "." to the end. For "¥12.50" that is "¥" and ".50", which leaves "12" at the
                // layout's size.
                unusableSpan.setSpan(AbsoluteSizeSpan(DensityUtil.sp2px(context, 18f)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                unusableSpan.setSpan(AbsoluteSizeSpan(DensityUtil.sp2px(context, 18f)), unusableText.indexOf(".", 0, false), unusableText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                itemView.unused_money.text = unusableSpan
                itemView.gift_subtitle.text = item?.title
                itemView.gift_detail_over.text = item?.failtime
            } else {
                itemView.cl_coupon.visibility = View.VISIBLE
                itemView.coupon_gift.visibility = View.GONE

                // Types 20 through 29 inclusive get the VIP background and a leading icon; for
                // example, "25" matches and "6" does not. The local type below shadows the
                // adapter's type field only inside this else block.
                val condition1: IntRange = IntRange(20, 29)
                val type: Int? = item?.type?.toInt()
                if (type != null && condition1.contains(type)) {
                    itemView.coupon_left.setBackgroundResource(R.mipmap.iv_coupon_vip)
                    val icon_title = "icon"
                    // The image span covers the whole placeholder word, so only the icon shows,
                    // followed by a space and the title.
                    val imageSpan = TagIconSpan(context, R.mipmap.wode_topvip_headimg)
                    val spannableString = SpannableString(icon_title)
                    spannableString.setSpan(imageSpan, 0, icon_title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    itemView.tv_coupon_title.text = spannableString
                    itemView.tv_coupon_title.append(" " + item?.title)
                } else {
                    itemView.coupon_left.setBackgroundResource(R.mipmap.iv_coupon_course)
                    itemView.tv_coupon_title.text = item?.title
                }
                itemView.tv_coupon_type.text = item?.coupontype
                itemView.tv_coupon_expire.text = item?.expiredate
                // Types "6" and "11" show a discount rate such as "8.5折" with only 折 enlarged.
                // Every other type shows a price with only the ¥ sign enlarged.
                if (item?.type == "6" || item?.type == "11") {
                    val discountText = StringUtils.formatDecimalFromString(item?.discount) + "折"
                    val discountSpan = SpannableString(discountText)
                    discountSpan.setSpan(AbsoluteSizeSpan(DensityUtil.sp2px(context, 18f)), discountText.indexOf("折", 0, false), discountText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    itemView.tv_coupon_money?.text = discountSpan
                } else {
                    val priceText = "¥" + StringUtils.formatDecimalFromString(item?.price)
                    val priceSpan = SpannableString(priceText)
                    priceSpan.setSpan(AbsoluteSizeSpan(DensityUtil.sp2px(context, 18f)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    itemView.tv_coupon_money?.text = priceSpan
                }
            }
            // The listener captures item, usable and position from this bind. type here is the
            // adapter's String field, not the local Int above.
            itemView.setOnClickListener { view ->
                // type 为 "1" 时直接切换选中状态
                if ("1" == type) {
                    // Toggles only this coupon and leaves the others unchanged, so with type "1"
                    // several gift cards can be selected at once.
                    item?.seleted = !item?.seleted!!
                    mItemClickListener.onItemClick(position, item)
                    notifyDataSetChanged()
                } else {
                    // 只有可用的券才能被选中
                    if ("usable" == usable) {
                        // Passes the inverse of the current flag, so tapping the selected coupon
                        // deselects it and tapping another one moves the single selection there.
                        // selectCoupon performs the rebind.
                        selectCoupon(item?.codeid, !(item?.seleted ?: false))
                        mItemClickListener.onItemClick(position, item)
                    } else {
                        ToastUtils.show("此优惠券不满足使用条件")
                    }
                }
            }
        }
    }
}
