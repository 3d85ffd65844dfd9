/*
 * Shows a list of discount-code batches, one card per DiscountBean. The caller creates the adapter
 * with an empty list and fills it through refreshData, which replaces the contents and redraws
 * every card. Each bound card fills its views from the bean at its position. When tapped, the card
 * reports that position and bean to the listener. Cards are recycled, so binding rewrites every
 * background, text and the whole avatar row instead of relying on what an earlier bind left
 * behind.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.zhibo.DiscountBean
import com.dalronia.carrytreasure.bean.zhibo.PersonBean
import com.dalronia.saleshelper.R
import unnamed.ApiConfig
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.OnItemClickListener
import unnamed.StringUtils

class DiscountAdapter(context: Context, listener: OnItemClickListener) :
    RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder>() {
    /**
     * Assigned only from the non-null constructor argument; bind dereferences it with !!, so it
     * must not be set to null later.
     */
    var context: Context? = null
    /**
     * Owned by the adapter: refreshData copies items into it, so later changes to the caller's
     * list do not appear until the next refresh.
     */
    var discounts: ArrayList<DiscountBean>
    var itemClickListener: OnItemClickListener? = null

    init {
        this.context = context
        discounts = ArrayList()
        itemClickListener = listener
    }

    /**
     * Clears, refills and redraws everything with no per-item animation; passing an empty list
     * leaves no cards.
     */
    fun refreshData(data: ArrayList<DiscountBean>) {
        this.discounts.clear()
        this.discounts.addAll(data)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountViewHolder {
        val view: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.zhibo_discount_item_layout, null)
        return DiscountViewHolder(view)
    }

    override fun getItemCount(): Int {
        return discounts.size
    }

    override fun onBindViewHolder(holder: DiscountViewHolder, i: Int) {
        holder.bind(i)
    }

    inner class DiscountViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val d: DiscountBean = discounts[position]
            // Only the exact string "Y" counts as valid; null or any other value gets the expired
            // styling and the visible invalid badge. Both branches set the same five views so a
            // recycled card never keeps the other state's look.
            if ("Y" == d.couponstatus) {
                (itemView.findViewById<View>(R.id.layout_discount_price) as LinearLayout).setBackgroundResource(
                    R.mipmap.zhibo_code_youxiao_01
                )
                (itemView.findViewById<View>(R.id.layout_discount_detail) as RelativeLayout).setBackgroundResource(
                    R.mipmap.zhibo_code_youxiao_02
                )
                (itemView.findViewById<View>(R.id.rl_discount_detail) as RelativeLayout).setBackgroundResource(
                    R.mipmap.zhibo_code_youxiao_03
                )
                (itemView.findViewById<View>(R.id.tv_discount_tag) as TextView).setBackgroundResource(
                    R.color.color_e09a9a
                )
                (itemView.findViewById<View>(R.id.iv_disocunt_invalid) as ImageView).visibility = View.GONE
            } else {
                (itemView.findViewById<View>(R.id.layout_discount_price) as LinearLayout).setBackgroundResource(
                    R.mipmap.zhibo_code_guoqi_01
                )
                (itemView.findViewById<View>(R.id.layout_discount_detail) as RelativeLayout).setBackgroundResource(
                    R.mipmap.zhibo_code_guoqi_02
                )
                (itemView.findViewById<View>(R.id.rl_discount_detail) as RelativeLayout).setBackgroundResource(
                    R.mipmap.zhibo_code_guoqi_03
                )
                (itemView.findViewById<View>(R.id.tv_discount_tag) as TextView).setBackgroundResource(
                    R.color.color_c8c8c8
                )
                (itemView.findViewById<View>(R.id.iv_disocunt_invalid) as ImageView).visibility = View.VISIBLE
            }
            (itemView.findViewById<View>(R.id.tv_discount_price) as TextView).setText(d.price)
            (itemView.findViewById<View>(R.id.tv_discount_create_time) as TextView).setText(
                "生成时间：" + DateUtil.formatTime(
                    d.createtime
                )
            )
            val effectiveTimeTV: TextView =
                itemView.findViewById<View>(R.id.tv_discount_effective_time) as TextView
            // Default label: effectivetime "2" becomes 24 hours, "3" becomes 30 minutes, and any
            // other value, null included, stays permanent.
            var effectiveTime: String = "永久有效"
            when (d.effectivetime) {
                "2" -> effectiveTime = "24小时有效"
                "3" -> effectiveTime = "30分钟有效"
            }
            effectiveTimeTV.setText("有效时间：$effectiveTime")
            (itemView.findViewById<View>(R.id.tv_discount_codenum) as TextView).setText("生成个数：" + d.codenum + "个")
            val llUseAvatar: LinearLayout = itemView.findViewById(R.id.ll_discount_use) as LinearLayout
            llUseAvatar.visibility = View.VISIBLE
            // Avatars are added in code on every bind, so the row is emptied first; without this a
            // recycled card would pile up the previous batch's avatars after its own.
            llUseAvatar.removeAllViews()
            val useTV = TextView(context)
            useTV.setText("已使用用户：")
            useTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            useTV.setTextColor(ContextCompat.getColor(context!!, R.color.default_text))
            llUseAvatar.addView(useTV)
            val persons: ArrayList<PersonBean> = d.userlist as ArrayList<PersonBean>
            val size = persons.size
            for (i in 0 until size) {
                var headPath = persons[i].personpic
                // relative avatar paths get the server prefix
                if (StringUtils.isEmptyOrNull(headPath) || !headPath.startsWith("http")) {
                    // For example a stored path "/upload/a.jpg" becomes getBaseUrl() followed by
                    // "/upload/a.jpg", while a path already starting with "http" is left
                    // unchanged.
                    headPath = ApiConfig.getBaseUrl() + headPath
                }
                // Each avatar is a fixed 20dp square followed by a 6dp gap; the padding below is
                // in raw pixels, not dp.
                val headParams = LinearLayout.LayoutParams(
                    DensityUtil.dp2px(context, 20f), DensityUtil.dp2px(context, 20f)
                )
                val headIV = ImageView(context)
                headIV.setBackgroundResource(R.drawable.heardbg2)
                headParams.rightMargin = DensityUtil.dp2px(context, 6f)
                headIV.setPadding(2, 2, 2, 2)
                headIV.setLayoutParams(headParams)
                ImageLoader.loadImage(
                    headPath,
                    R.drawable.user_card_head,
                    DensityUtil.dp2px(context, 20f),
                    DensityUtil.dp2px(context, 20f),
                    headIV
                )
                llUseAvatar.addView(headIV)
            }
            val moreTV = TextView(context)
            // Count label: 0 users gives "0人", 1 or 2 give e.g. "2人", and 3 or more get the "等"
            // prefix, e.g. 5 users gives "等5人". Every avatar is drawn whatever the count.
            if (persons.size == 0) {
                moreTV.setText("0人")
            } else if (persons.size < 3) {
                moreTV.setText(persons.size.toString() + "人")
            } else {
                moreTV.setText("等" + persons.size + "人")
            }
            moreTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            moreTV.setTextColor(ContextCompat.getColor(context!!, R.color.default_text))
            llUseAvatar.addView(moreTV)
            // Position and bean are captured at bind time, so the listener receives exactly the
            // pair this card was bound with.
            itemView.setOnClickListener(View.OnClickListener {
                itemClickListener?.onItemClick(position, d)
            })
        }
    }
}
