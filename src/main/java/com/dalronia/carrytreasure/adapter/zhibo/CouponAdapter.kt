/*
 * Binds a list of CouponInfo records to RecyclerView rows inflated from item_coupon and routes
 * taps on a row to other screens. Each row has three sections, and MyHolder.bind shows exactly one
 * of them: a gift card, a user coupon card, or a summary of a generated coupon batch. Which one
 * depends on whether qtype is empty and on the item's ifgift flag. qtype "L1" gives the cards
 * their active colours and any other non-empty qtype greys them out. The companion functions in
 * MyHolder turn a tap into navigation chosen by the coupon's numeric type, and
 * DescribeLayoutListener folds long descriptions once their line count is known after layout.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.DiscountDetailActivity
import com.dalronia.carrytreasure.bean.zhibo.CouponInfo
import com.dalronia.carrytreasure.bean.zhibo.DiscountBean
import com.dalronia.saleshelper.R

import kotlin.Pair

import kotlinx.android.synthetic.main.item_coupon.view.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.IntentKeys
import unnamed.OnItemClickListener
import unnamed.TagIconSpan
import unnamed.formatDecimalFromString
import unnamed.formatPriceText
import unnamed.isEmptyText

/**
 * context, qtype and listener are handed unchanged to every bind call. An empty or null qtype
 * switches every row to the batch summary section.
 */
class CouponAdapter(var context: Context, var qtype: String?, var listener: OnItemClickListener) :
    RecyclerView.Adapter<CouponAdapter.MyHolder>(){
    /**
     * Starts empty. After replaceItems it is the caller's own list object, so later changes the
     * caller makes to that list show up the next time rows are bound.
     */
    var items: MutableList<CouponInfo> = ArrayList()

    /**
     * Swaps the list reference without copying it and redraws every row, not only the ones that
     * changed.
     */
    fun replaceItems(list: MutableList<CouponInfo>) {
        this.items = list
        notifyDataSetChanged()
    }

    /**
     * Appends in place to the current list, which may be the caller's list if replaceItems was
     * used, then redraws every row.
     */
    fun addItems(list: List<CouponInfo>) {
        this.items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Both branches give the list size, so an empty list yields 0 rows.
     */
    override fun getItemCount(): Int {
        return if (items.size == 0) {
            0
        } else {
            items.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's root parameters are resolved.
        val view = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Passes the whole list plus the position; bind reads the item itself and also uses the
        // position when reporting clicks.
        holder.bind(items, position, context,qtype,listener)
    }

    /**
     * The click handlers live in the companion object, so they keep no holder state and work only
     * from the arguments passed at bind time.
     */
    class MyHolder(view: View): RecyclerView.ViewHolder(view) {
        companion object{
            //点击礼品详情查询礼品
            fun openGift(context: Context, item: CouponInfo, view: View) {
                // Opens the shared gift detail dialog for the item's giftid; the view argument is
                // not used.
                val gift = DialogManager.getInstance()
                gift.showGiftDetailDialog(context, item.giftid)
            }

            //点击优惠券
            fun onCouponClick(item: CouponInfo, listener: OnItemClickListener, position: Int, context: Context, view: View) {
                // A coupon marked canuse "N" does nothing on tap: the listener is not notified and
                // no screen opens. Otherwise the listener hears about the tap before navigation
                // starts.
                if ("N" == item.canuse)
                    return
                listener.onItemClick(position, item)
                // The type string picks the target screen. 1 opens a series, 2 a live session, 3 a
                // user's profile, 7 or 8 a course room, 20–29 the VIP page and 30–39 a web page at
                // pointurl. For example, "25" opens VipActivity. A null type matches no branch and
                // falls to else.
                when (item.type?.toInt()) {
                    1 -> context.startActivity<SeriesDetailActivity>(*arrayOf(
                        Pair(IntentKeys.SERIES_ID, item.seriesid),
                        Pair(IntentKeys.USER_ID, item.userid),
                        Pair(IntentKeys.CODE_ID, item.codeid)
                    ))
                    2 -> context.startActivity<LiveDetailActivity>(*arrayOf(
                        Pair(IntentKeys.LIVE_UID, item.liveuid),
                        Pair(IntentKeys.USER_ID, item.userid),
                        Pair(IntentKeys.CODE_ID, item.codeid)
                    ))
                    3 -> context.startActivity<NewOtherPersonCenterActivity>(
                        *arrayOf(
                            Pair(IntentKeys.OTHER_USER_ID, item.userid)
                        )
                    )
                    7, 8 -> context.startActivity<CourseRoomDetailActivity>(
                        *arrayOf(
                            Pair(IntentKeys.COURSE_ROOM_ID, item.courseroomid)
                        )
                    )
                    in 9..11 -> {
                        // Returns to the home page with upStep "guidePage" and flag 4. CLEAR_TOP
                        // brings an existing HomePageActivity to the front and finishes the
                        // activities above it.
                        val intent = context.intentFor<HomePageActivity>(*arrayOf(Pair("upStep", "guidePage"), Pair("flag", 4)))
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(intent)
                    }
                    in 20..29 -> context.startActivity<VipActivity>(
                        *arrayOf()
                    )
                    in 30..39 -> context.startActivity<BBWebActivity>(*arrayOf(
                        Pair("title", "h5page"), Pair("url", item.pointurl)))
                    else -> {
                        // Any type without its own branch, such as 4, 5 or 6, or a null type, ends
                        // up on the same home page screen as types 9–11.
                        val intent = context.intentFor<HomePageActivity>(*arrayOf(Pair("upStep", "guidePage"), Pair("flag", 4)))
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(intent)
                    }
                }
            }

            /**
             * Copies the batch fields into a DiscountBean and opens DiscountDetailActivity with
             * that bean under "discount_data", plus the coupon's type, series id and live id.
             */
            fun openDiscountDetail(item: CouponInfo, context: Context, view: View){
                val unclaimed = try{
                    // Unclaimed count = generated minus used. For example, codenum "50" and
                    // isnumused "12" give 38. If either value fails to parse, the try falls back
                    // to 0.
                    item.codenum.toInt() - item.isnumused.toInt()
                }catch (e: Exception){
                    0
                }
                val data = DiscountBean().apply {
                    groupid = item.couponid
                    this.unclaimed = unclaimed.toString()
                    couponstatus = item.isover
                    price = item.price
                    createtime = item.createtime
                    effectivetime = item.effectivenotes
                    codenum = item.codenum
                    usernum = item.isnumused
                }
                context.startActivity<DiscountDetailActivity>(
                    IntentKeys.TYPE to item.type,
                    IntentKeys.SERIES_ID to item.seriesid,
                    IntentKeys.LIVE_UID to item.liveuid,
                    "discount_data" to data
                )
            }
        }

        /**
         * Returns the result of the last setOnClickListener call: Unit, or null when
         * coupon_see_layout is absent from the layout.
         */
        fun bind(list: List<CouponInfo>, position: Int, context: Context, qtype: String?, listener: OnItemClickListener): Unit? {
            val item = list[position]
            // Rows are recycled, so all three sections are hidden first. Otherwise a row that last
            // showed a different kind of coupon would keep that section visible.
            itemView.coupon_gift.visibility = View.GONE
            itemView.coupon_item.visibility = View.GONE
            itemView.cl_coupon.visibility = View.GONE
            // A non-empty qtype shows a card (gift or coupon). An empty one shows the batch
            // summary further down.
            if (!qtype.isEmptyText()) {
                if ("Y" == item.ifgift) {
                    // The gift card height is 40% of (screen width − 30dp). For example, on a
                    // 1080px screen at 3x density, 30dp is 90px, so the height is (1080 − 90) ×
                    // 0.4 = 396px.
                    itemView.coupon_gift.visibility = View.VISIBLE
                    (itemView.coupon_gift.layoutParams as LinearLayout.LayoutParams).height =
                        ((DensityUtil.getDeviceWidth(context) - DensityUtil.dip2Px(context, 30.0f)).toDouble()*0.4).toInt()
                    // "L1" gets red amounts and the active background. Every other non-empty qtype
                    // gets grey text and the used-up background.
                    if ("L1" == qtype) {//未使用
                        itemView.leftmoney.setTextColor(Color.parseColor("#ff4444"))
                        itemView.unused_money.setTextColor(Color.parseColor("#ff4444"))
                        itemView.coupon_gift.setBackgroundResource(R.mipmap.coupon_bg)
                    } else {
                        itemView.leftmoney.setTextColor(Color.parseColor("#888888"))
                        itemView.unused_money.setTextColor(Color.parseColor("#888888"))
                        itemView.coupon_gift.setBackgroundResource(R.mipmap.coupon_bg_over)
                    }
                    // Only the "¥" and the part from the decimal point onward get an explicit 18sp
                    // size; the whole-number part keeps the size from the layout. For example,
                    // "¥12.50" has "¥" and ".50" at 18sp.
                    val s = "¥" + item.unusedmoney.formatPriceText()
                    val span = SpannableString(s)
                    //获取第一个字符的长度
                    val firstSize = 1
                    //绝对大小
                    val yuanSignSize = AbsoluteSizeSpan(DensityUtil.sp2Px(context, 18.0f))
                    span.setSpan(
                        yuanSignSize,
                        0,
                        firstSize,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    //绝对大小
                    val decimalSize = AbsoluteSizeSpan(DensityUtil.sp2Px(context, 18.0f))
                    span.setSpan(
                        decimalSize,
                        s.indexOf("."),
                        s.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    itemView.unused_money.text = span
                    itemView.gift_subtitle.text = item.title
                    itemView.gift_detail_over.text = item.failtime
                }
                else {
                    // The user coupon card: its colours, tag, left image and price text all depend
                    // on qtype, type and the flags below.
                    itemView.cl_coupon.visibility = View.VISIBLE
                    // A null or non-numeric type gives a null istype, which takes the store icon.
                    val istype = item.type?.toIntOrNull()
                    // left takes the value of the when expression that closes each branch. Types
                    // below 20 get the course image, 20–29 the VIP image and everything else the
                    // store image, so 35 shows the store image.
                    val left = if ("L1" == qtype) {//未使用
                        itemView.tv_coupon_money.setTextColor(Color.parseColor("#ff4444"))
                        itemView.tv_coupon_type.setTextColor(Color.parseColor("#a45c3b"))
                        itemView.tv_coupon_touse.visibility = View.VISIBLE
                        // When expire and ifnew are both "Y", the expired tag wins because it is
                        // checked first. Either flag compares without regard to case.
                        when {
                            "Y".equals(item.expire, ignoreCase = true) -> {
                                itemView.iv_coupon_tag?.visibility = View.VISIBLE
                                itemView.iv_coupon_tag?.setImageResource(R.mipmap.iv_coupon_over)
                            }
                            "Y".equals(item.ifnew, ignoreCase = true) -> {
                                itemView.iv_coupon_tag?.visibility = View.VISIBLE
                                itemView.iv_coupon_tag?.setImageResource(R.mipmap.iv_coupon_newget)
                            }
                            else -> itemView.iv_coupon_tag?.visibility = View.GONE
                        }
                        when {
                            istype != null && istype < 20 -> R.mipmap.iv_coupon_course
                            istype != null && istype < 30 -> R.mipmap.iv_coupon_vip
                            else -> R.mipmap.iv_coupon_store
                        }
                    } else {
                        itemView.tv_coupon_money.setTextColor(Color.parseColor("#888888"))
                        itemView.tv_coupon_type.setTextColor(Color.parseColor("#787878"))
                        itemView.tv_coupon_touse.visibility = View.GONE
                        // In the non-"L1" state the use button and the tag are both hidden,
                        // whatever the flags say.
                        itemView.iv_coupon_tag?.visibility = View.GONE
                        when {
                            istype != null && istype < 20 -> R.mipmap.iv_coupon_course_over
                            istype != null && istype < 30 -> R.mipmap.iv_coupon_vip_over
                            else -> R.mipmap.iv_coupon_store_over
                        }
                    }
                    itemView.coupon_left.setBackgroundResource(left)
                    // A null istype is not in the range, so it takes the plain title. For VIP
                    // types, the four placeholder characters "icon" are covered by the image span
                    // and the title follows after a space.
                    if(istype in 20..29){
                        val payIcon = TagIconSpan(context, R.mipmap.wode_topvip_headimg)
                        val span = SpannableString("icon")
                        span.setSpan(payIcon, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        itemView.tv_coupon_title.text = span
                        itemView.tv_coupon_title.append(" " + item.title)
                    }else{
                        itemView.tv_coupon_title.text = item.title
                    }
                    itemView.tv_coupon_expire.text = item.expiredate

                    // A canuse value of "N" shows the expiry in red and greys the use button. This
                    // matches onCouponClick ignoring taps on such coupons.
                    if ("N" == item.canuse) {
                        itemView.tv_coupon_expire.setTextColor(Color.parseColor("#ff4444"))
                        itemView.tv_coupon_touse.setContentColorResource("#c8c8c8")
                    }else{
                        itemView.tv_coupon_expire.setTextColor(Color.parseColor("#888888"))
                        itemView.tv_coupon_touse.setContentColorResource("#ff4d44")
                    }
                    // Types "6" and "11" are shown as a discount rate followed by 折, and all other
                    // types as a ¥ price. For example, if the discount formats to "8.5", the text
                    // is "8.5折" with only 折 set to 18sp.
                    if(item.type != "6" && item.type != "11") {
                        val s = "¥" + item.price.formatDecimalFromString()
                        val span = SpannableString(s)
                        //获取第一个字符的长度
                        val firstSize = 1
                        val yuanSignSize = AbsoluteSizeSpan(DensityUtil.sp2Px(context, 18.0f))//绝对大小
                        span.setSpan(yuanSignSize, 0, firstSize, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                        itemView.tv_coupon_money?.text = span
                    }else{
                        val s = "${item.discount.formatDecimalFromString()}折"
                        val span = SpannableString(s)
                        val zheSize = AbsoluteSizeSpan(DensityUtil.sp2Px(context, 18.0f))//绝对大小
                        span.setSpan(zheSize, s.indexOf("折"), s.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                        itemView.tv_coupon_money?.text = span
                    }
                    // The coupon type label is shown only when coupontype has text. It is hidden
                    // otherwise, so a recycled row does not keep an old label.
                    if (!item.coupontype.isEmptyText()) {
                        itemView.tv_coupon_type?.visibility = View.VISIBLE
                        itemView.tv_coupon_type?.text = item.coupontype
                    } else
                        itemView.tv_coupon_type?.visibility = View.GONE

                }
            } else {
                // The batch summary section, used when qtype is empty. It uses the same "6"/"11"
                // rule to choose between 元 and 折.
                itemView.coupon_item.visibility = View.VISIBLE
                if (item.type != "6" && item.type != "11") {
                    itemView.money_discount?.text = "元"
                    itemView.coupon_money?.text = item.price.formatDecimalFromString()
                } else {
                    itemView.money_discount?.text = "折"
                    itemView.coupon_money?.text = item.discount.formatDecimalFromString()
                }

                if (!item.coupontype.isEmptyText()) {
                    itemView.coupon_type?.visibility = View.VISIBLE
                    itemView.coupon_type?.text = item.coupontype
                } else {
                    itemView.coupon_type?.visibility = View.GONE
                }
                // The labels are joined to the raw field values with no formatting, e.g. codenum
                // "50" shows as "生成个数：50个".
                itemView.coupon_make_date?.text = "生成时间：" + item.createtime
                itemView.coupon_active_time?.text = "有效时间：" + item.effectivenotes
                itemView.coupon_make_num?.text = "生成个数：" + item.codenum + "个"
                itemView.coupon_has_make?.text = "已使用：" + item.isnumused + "个"
                // A finished batch ("Y") gets grey backgrounds and the timeout marker. Any other
                // value gets golden styling and hides the marker.
                if ("Y" == item.isover) {
                    itemView.coupon_type?.setBackgroundColor(Color.parseColor("#c8c8c8"))
                    itemView.coupon_time_out?.visibility = View.VISIBLE
                    itemView.coupon_item?.setBackgroundResource(R.drawable.coupon_shape_gray)
                    itemView.coupon_see_btn?.setBackgroundResource(R.drawable.coupon_shape_btn_gray)
                    itemView.coupon_see_btn?.setTextColor(Color.parseColor("#999999"))
                } else {
                    itemView.coupon_type?.setBackgroundColor(Color.parseColor("#ffaf68"))
                    itemView.coupon_item?.setBackgroundResource(R.drawable.coupon_shape_golden)
                    itemView.coupon_time_out?.visibility = View.GONE
                    itemView.coupon_see_btn?.setBackgroundResource(R.drawable.coupon_shape_btn_golden)
                    itemView.coupon_see_btn?.setTextColor(Color.parseColor("#e26a22"))
                }
                itemView.coupon_describe?.text = item.content
                // lineCount is only known after the text has been laid out, so folding is done in
                // a global layout listener. The listener removes itself after its first run, and
                // each bind adds a new one.
                itemView.coupon_describe?.viewTreeObserver?.addOnGlobalLayoutListener(
                    DescribeLayoutListener(itemView,context, item)
                )
            }

            //查看详情
            itemView.gift_detail_over.setOnClickListener { view ->
                openGift(context, item, view)
            }

            //去使用
            itemView.tv_coupon_touse?.setOnClickListener { view ->
                onCouponClick(item, listener, position, context, view)
            }
            //查看已使用
            return itemView.coupon_see_layout?.setOnClickListener { view ->
                openDiscountDetail(item, context, view)
            }
        }

        /**
         * Folds the description to a fixed height when it wraps past one line and adds a tap
         * toggle. The folded state is stored in the item's close field, not in the view.
         */
        class DescribeLayoutListener(private val itemView: View, private val context: Context, private val info: CouponInfo) :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Read inside onGlobalLayout, after layout, so the count reflects the current
                // width of the view.
                val lineCount = itemView.coupon_describe.lineCount
                val layoutParams = itemView.coupon_describe?.layoutParams
                // 多于一行时先折叠，点击展开/收起
                if (lineCount > 1) {
                    // Folds the text to an 18dp height and shows the arrow. The click listener set
                    // next is what lets the user fold and unfold it.
                    layoutParams?.height = DensityUtil.dip2Px(context, 18.0f)
                    itemView.coupon_more_arrow?.visibility = View.VISIBLE
                    itemView.coupon_more_arrow?.setImageResource(R.mipmap.other_topbar_more_nor)
                    itemView.coupon_describe_layout?.setOnClickListener { view ->
                        if (info.close) {
                            // The arrow image is picked from the state before the toggle below
                            // flips it.
                            itemView.coupon_more_arrow?.setImageResource(R.mipmap.other_topbar_more_nor)
                        }else {
                            itemView.coupon_more_arrow?.setImageResource(R.mipmap.other_topbar_more_nor_2)
                        }
                        //状态取反
                        info.close = !info.close
                        // After the flip, close true unfolds to the full wrapped height and false
                        // folds back to 16dp. Reassigning layoutParams makes the view lay out
                        // again.
                        if (info.close) {
                            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            layoutParams?.height = DensityUtil.dip2Px(context, 16.0f)
                        }
                        itemView.coupon_describe?.layoutParams = layoutParams
                    }
                } else {
                    // A single line needs no folding: full height, no arrow, and the click
                    // listener a recycled row may still hold is cleared.
                    layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    itemView.coupon_more_arrow?.visibility = View.GONE
                    itemView.coupon_describe_layout?.setOnClickListener(null)
                }
                itemView.coupon_describe?.layoutParams = layoutParams
                // Unregistering here means the fold check runs once per bind, not on every later
                // layout pass.
                itemView.coupon_describe?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }

        }
    }
}
