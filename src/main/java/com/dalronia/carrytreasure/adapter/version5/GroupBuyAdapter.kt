/*
 * Lists open group-buy offers, one row each. Each row shows overlapping avatars of the users who
 * already joined, their names joined by "、", a sentence giving the number still needed with that
 * number in red, and a countdown to the offer's expiry. The join button calls a different method
 * depending on which of four activity types the adapter's Context is. Rows depend on groupBuys
 * being replaced through setData, which rebinds all of them.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version4.UnderWritingBuyActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version5.GroupBuyInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.DensityUtil
import unnamed.ImageLoader

class GroupBuyAdapter(context: Context) : RecyclerView.Adapter<GroupBuyAdapter.MyHolder>() {
    var context:Context = context
    var groupBuys : List<GroupBuyInfo>? = null
    /**
     * A null list gives zero rows.
     */
    override fun getItemCount() = groupBuys?.size ?: 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_groupbuy,parent,false)
        return MyHolder(itemView)
    }

    fun setData(b : List<GroupBuyInfo>?){
         this.groupBuys = b
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindData(context,groupBuys,position)
    }

    class MyHolder(view: View):RecyclerView.ViewHolder(view){
        fun bindData(mContext: Context,list: List<GroupBuyInfo>?,i:Int){
            // A null list makes groupBuyInfo null here, and the later diffnum!! then throws.
            val groupBuyInfo = list?.get(i)
            val userInfoList = groupBuyInfo?.userinfo
            val username = StringBuilder()
            if (userInfoList != null&& userInfoList.size>0) {
                itemView.findViewById<RelativeLayout>(R.id.user_header_layout).visibility = View.VISIBLE
                // Holders are reused, so old avatars are cleared before new ones are added.
                itemView.findViewById<RelativeLayout>(R.id.user_header_layout).removeAllViews()
                for (j in userInfoList.indices) {
                    val circleImageView = CircleImageView(mContext)
                    val userHeadUrl = userInfoList[j].qnheadurl
                    ImageLoader.displayImage(userHeadUrl,R.drawable.user_card_head,circleImageView)
                    val layoutParamss = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT)
                    layoutParamss.width = DensityUtil.dip2px(mContext,35f)
                    layoutParamss.height = DensityUtil.dip2px(mContext,35f)
                    // Each avatar starts 15 dp further right: j=0 at 0, j=1 at 15 dp, j=2 at 30
                    // dp. Since each is 35 dp wide, neighbours overlap by 20 dp.
                    layoutParamss.leftMargin = DensityUtil.dip2px(mContext,j*15f)
                    circleImageView.layoutParams = layoutParamss
                    itemView.findViewById<RelativeLayout>(R.id.user_header_layout).addView(circleImageView)
                    circleImageView.setBorderColor(Color.parseColor("#dcdcdc"))
                    circleImageView.setBorderWidth(DensityUtil.dip2px(mContext,1f))
                    // Sets opacity to 100/255, about 0.39.
                    circleImageView.alpha = 100 / 255f
                    username.append(userInfoList[j].username)
                    // The separator goes only between names, so three users give "A、B、C".
                    if (j != userInfoList.size - 1) {
                        username.append("、")
                    }
                }
            } else {
                itemView. findViewById<RelativeLayout>(R.id.user_header_layout).visibility = View.GONE
            }
            val restP = "还差"+groupBuyInfo?.diffnum+"人成团"
            // For diffnum "3", the text is "还差3人成团"; indexOf returns 2, and endIndex is 2+1+1 = 4,
            // so the red span covers "3人".
            val startIndex = restP.indexOf(groupBuyInfo?.diffnum!!)
            val endIndex = startIndex +groupBuyInfo.diffnum!!.length+1
            val str = SpannableStringBuilder(restP)
            str.setSpan(ForegroundColorSpan(Color.parseColor("#ff4a37")),startIndex,endIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            itemView.findViewById<TextView>(R.id.restPerson).text = str
            itemView.findViewById<TextView>(R.id.username).text = username.toString()
            // An empty listener: nothing happens when the countdown ends.
            itemView. findViewById<MyCountDownView>(R.id.groupCountDown).setOverTimeListener {
            }
            // The !! on invalidtime throws if it is null; the value is passed as a Long together
            // with the "剩余" label.
            itemView. findViewById<MyCountDownView>(R.id.groupCountDown).startCountDown(groupBuyInfo.invalidtime?.toLong()!!,"剩余",true)

            // Three activity types open their gift dialog with the group id and price,
            // UnderWritingBuyActivity starts an order payment with "Y" and the group id, and any
            // other Context ignores the tap.
            itemView.findViewById<BorderTextView>(R.id.toGroupBuy).setOnClickListener {
                if (mContext is CourseRoomDetailActivity){
                    mContext.showGiftDialog(groupBuyInfo.groupid,groupBuyInfo.price)
                }else if(mContext is UnderWritingBuyActivity){
                    mContext.getOrderPay("Y", groupBuyInfo.groupid)
                }else if(mContext is LiveCourseActivity){
                    mContext.showGiftDialog(groupBuyInfo.groupid,groupBuyInfo.price)
                }else if(mContext is CourseRoomNewActivity){
                    mContext.showGiftDialog(groupBuyInfo.groupid,groupBuyInfo.price)
                }
            }
        }
    }
}
