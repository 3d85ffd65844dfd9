/*
 * Shows the items of one store order as a RecyclerView list, where each row has a picture, a name,
 * a price, a spec, a count and one action button. The constructor values paystate, refund,
 * ifdelivery and exchangeorderid describe the whole order, so every row shares them. setData
 * replaces the list and redraws it. onBindViewHolder fills a row and picks the button label from
 * the item type. The click handlers then branch on that label, so a label and its branch must
 * change together. Without a token, each target first goes to the login screen with a LoginData
 * for the next step.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version7.StoreOrder
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_storebuy_inner.view.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.ConcurrentHashMap
import unnamed.CipherUtil
import unnamed.Constants
import unnamed.DensityUtils
import unnamed.EncryptUtil
import unnamed.ImageLoader
import unnamed.ParamKeys
import unnamed.StringUtils
import unnamed.UrlConfig
import unnamed.UserUtil

/**
 * paystate, refund, ifdelivery and exchangeorderid are per-order values. Every row reads the same
 * ones, so all rows agree on whether the button shows and on which order-detail URL they open.
 */
class StoreBuyInnerAdapter(var context:Context,var paystate:String?,var ifdelivery:String?,var refund:Int?,var exchangeorderid:String?) : RecyclerView.Adapter<StoreBuyInnerAdapter.MyHolder>(){
    class MyHolder(view: View):RecyclerView.ViewHolder(view)
    var orders:List<StoreOrder>? = ArrayList()
    var cacheMap: ConcurrentHashMap<Int?, String>? = ConcurrentHashMap()
    override fun getItemCount(): Int {
        /**
         * orders is dereferenced with !!, so setData must never receive null or this throws.
         */
        return orders!!.size
    }

    /**
     * This replaces the list by reference without copying it, and notifyDataSetChanged redraws
     * every row.
     */
    fun setData(list: List<StoreOrder>?){
        orders = list
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_storebuy_inner, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val order = orders!![position]
        val pic = order.itempic
        ImageLoader.display(context,pic,R.drawable.team_image_default,DensityUtils.dip2px(context,5f),DensityUtils.dip2px(context,85f),DensityUtils.dip2px(context,85f),holder.itemView.buy_item_pic)
        holder.itemView.buy_item_title.text = order.itemname
        // Any price that parses to zero shows no price. For example, "0.00" becomes 0f and gives a
        // blank field. A non-numeric price makes toFloat throw.
        if (StringUtils.isEmpty(order.price) || order.price?.toFloat() == 0f){
            holder.itemView.buy_item_price.text = ""
        }else{
            holder.itemView.buy_item_price.text = "¥"+StringUtils.formatPrice(order.price)
        }
        holder.itemView.buy_item_specification.text = order.specification
        if (!StringUtils.isEmpty(order.giftnum)){
            // With giftnum "3", the row shows "x3". An empty count leaves the field blank.
            holder.itemView.buy_item_num.text = "x"+order.giftnum
        }else{
            holder.itemView.buy_item_num.text = ""
        }
        //底部按钮
        val type = order.type
        // The button shows only when paystate is exactly "Y" and refund is 0. A null refund is not
        // equal to 0, so it also hides the button. Because these are order-level values, every row
        // gets the same visibility.
        if ("Y" != paystate || refund != 0){
            holder.itemView.buy_tv_topay.visibility = View.GONE
        }else{
            holder.itemView.buy_tv_topay.setTextColor(Color.parseColor("#ff662f"))
            holder.itemView.buy_tv_topay.setContentColorResource("#ffffff")
            holder.itemView.buy_tv_topay.setStrokeColor("#ff662f")
            // The item type picks the label. Mail items switch on the order-wide ifdelivery flag,
            // where "0" gives the waiting-to-ship label. Unknown types get the generic details
            // label.
            when (type) {
                "COURSEROOM", "RFP" -> {
                    holder.itemView.buy_tv_topay.text = "去听课"
                }
                "MONEY", "COUPON" -> {
                    holder.itemView.buy_tv_topay.text = "去查看"
                }
                "后台联系邮寄" -> {
                    if ("0" == ifdelivery) {
                        holder.itemView.buy_tv_topay.text = "待发货"
                    } else {
                        holder.itemView.buy_tv_topay.text = "查看物流"
                    }
                }
                "卡密" -> {
                    holder.itemView.buy_tv_topay.text = "查看卡密"
                }
                else -> {
                    holder.itemView.buy_tv_topay.text = "查看详情"
                }
            }
        }
        // The handler reads the token at click time, not at bind time. It then dispatches on the
        // label set above, so renaming a label without changing its branch here sends the click to
        // the else branch.
        holder.itemView.buy_tv_topay.setOnClickListener {
            val token =UserUtil.getToken(context)
            when (holder.itemView.buy_tv_topay.text.toString()) {
                "去听课" -> {
                    // RFP items open a points web page for this itemid. Other course items open
                    // the course room by courseroomid.
                    if ("RFP" == order.type) {
                        if (StringUtils.isEmpty(token)) {
                            val loginData = LoginData()
                            loginData.toNext = "banner_points"
                            // Without a token, the URL ends with an empty userid. The login screen
                            // receives it in LoginData together with the toNext key.
                            loginData.desurl = UrlConfig.getBaseUrl() + "/web/points/rfpinform.do?itemid=" + order.itemid + "&userid="
                            context.startActivity<ELoginActivity>("loginData" to loginData)
                        } else {
                            // The token is encrypted with Constants.KEY and then encoded by
                            // CipherUtil before it is appended as the userid parameter.
                            val desurl = (UrlConfig.getBaseUrl() + "/web/points/rfpinform.do?itemid=" + order.itemid + "&userid="
                                    + CipherUtil.encode(EncryptUtil.encrypt(token, Constants.KEY)))
                            context.startActivity<PointsActivity>("desurl" to desurl)
                        }
                    } else {
                        context.startActivity<CourseRoomDetailActivity>(ParamKeys.COURSE_ROOM_ID to order.courseroomid)
                    }
                }
                "去查看" -> {
                    // This opens MyCouponActivity with flag 1. When the user is logged out, the
                    // same flag is set on LoginData.
                    if (StringUtils.isEmpty(token)) {
                        val loginData = LoginData()
                        loginData.toNext = "mycoupon"
                        loginData.flag = 1
                        context.startActivity<ELoginActivity>("loginData" to loginData)
                    } else {
                        context.startActivity<MyCouponActivity>("flag" to 1)
                    }
                }
                else -> {
                    // The delivery, card-key and generic labels all land here. They open the
                    // order-details page for the order-wide exchangeorderid, not for this item.
                    if (StringUtils.isEmpty(token)){
                        val loginData = LoginData()
                        loginData.toNext = "banner_points"
                        loginData.desurl = UrlConfig.getBaseUrl() + "/web/points/orderdetails.do?isapp=Y&exchangeorderid=" + exchangeorderid + "&userId="
                        context.startActivity<ELoginActivity>("loginData" to loginData)
                    }else{
                        val desurl =UrlConfig.getBaseUrl() + "/web/points/orderdetails.do?isapp=Y&exchangeorderid=" + exchangeorderid + "&userId=" + CipherUtil.encode(EncryptUtil.encrypt(token, Constants.KEY))
                        context.startActivity<PointsActivity>("desurl" to desurl)
                    }
                }
            }
        }
        // A tap on the row itself always opens the order-details page, whatever the item type and
        // whether or not the button is shown.
        holder.itemView.setOnClickListener {
            val token =UserUtil.getToken(context)
            if (StringUtils.isEmpty(token)){
                val loginData = LoginData()
                loginData.toNext = "banner_points"
                loginData.desurl = UrlConfig.getBaseUrl() + "/web/points/orderdetails.do?isapp=Y&exchangeorderid=" + exchangeorderid + "&userId="
                context.startActivity<ELoginActivity>("loginData" to loginData)
            }else{
                val desurl =UrlConfig.getBaseUrl() + "/web/points/orderdetails.do?isapp=Y&exchangeorderid=" + exchangeorderid + "&userId=" + CipherUtil.encode(EncryptUtil.encrypt(token, Constants.KEY))
                context.startActivity<PointsActivity>("desurl" to desurl)
            }
        }

    }}
