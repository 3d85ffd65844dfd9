/*
 * Shows a list of LiveBean entries as cards with a rounded cover, an optional tag and title, an
 * official badge, a price or status label, a popularity line and a subtitle. setData replaces the
 * whole list and redraws every row. Each bound row reads its bean by position from the adapter's
 * list, so that list must not be null when rows are laid out. Tapping a card reports an event with
 * the bean id, then opens a detail screen chosen by the bean's type, or opens the login screen
 * first when no user id is stored.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.ParamKeys
import unnamed.StringUtils
import unnamed.UserUtil

class HomeQualityAdapter(var context: Context) : RecyclerView.Adapter<HomeQualityAdapter.MyViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until setData runs; getItemCount and bindData both
     * use !! on it, so a null here would throw on the next layout pass.
     */
    var liveList: List<LiveBean>? = ArrayList()

    override fun getItemCount(): Int {
        return liveList!!.size
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list:List<LiveBean>){
        this.liveList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view:View = LayoutInflater.from(context).inflate(R.layout.item_home_quality,parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(context,liveList,position)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every branch below sets both the content and the visibility of its views, because a
         * recycled holder still shows whatever the previous row left behind.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(context: Context,list: List<LiveBean>?,position: Int){
            val bean = list!![position]
            ImageLoader.loadRoundImage(
                context, bean.picurl, R.drawable.gift_comp_default_img, DensityUtils.dp2px(context,5f),
                DensityUtils.dp2px(context,72f),DensityUtils.dp2px(context,96f),itemView.findViewById(R.id.item_headpic)
            )
            setTextOrHide(itemView.findViewById<BorderTextView>(R.id.live_tag),bean.tag,bean.tag)
            setTextOrHide(itemView.findViewById(R.id.item_title),bean.title,bean.title)
            // Compared case-sensitively, so only an exact "Y" shows the badge, while the ifbuy and
            // vipchoice checks below ignore case.
            if("Y" == bean.isofficial){
                itemView.findViewById<ImageView>(R.id.official_tag)?.visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.official_tag)?.visibility = View.GONE
            }
            // The label is chosen in order: bought, then vipchoice, then a positive group price,
            // then a positive nowprice, then free. For example, ifbuy "n", vipchoice "",
            // groupprice "0" and nowprice "19.9" fall through to the "订阅：" label with
            // formatPrice("19.9").
            if("Y".equals(bean.ifbuy,true)){
                setTextOrHide(itemView.findViewById(R.id.new_price),"已订阅","已订阅")
                itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
            }else if("Y".equals(bean.vipchoice,true)){
                itemView.findViewById<TextView>(R.id.new_price).text = "限时免费"
                itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
            }else{
                // The group price takes precedence only when it is non-empty and parses to more
                // than zero; "0" is skipped and falls through to the nowprice check.
                if(!StringUtils.isEmpty(bean.groupprice) && bean.groupprice!!.toFloat() > 0){
                    itemView.findViewById<TextView>(R.id.new_price).text = "团购价："+ StringUtils.formatPrice(bean.groupprice)
                    itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                    if(!StringUtils.isEmpty(bean.price) && bean.price!!.toFloat() > 0) {
                        bean.price
                    } else if(!StringUtils.isEmpty(bean.nowprice) && bean.nowprice!!.toFloat() > 0){
                        bean.nowprice
                    }
                }else if(!StringUtils.isEmpty(bean.nowprice) && bean.nowprice!!.toFloat() > 0) {
                    setTextOrHide(itemView.findViewById(R.id.new_price),"订阅："+ StringUtils.formatPrice(bean.nowprice),"订阅："+ StringUtils.formatPrice(bean.nowprice))
                    itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                }else{
                    itemView.findViewById<TextView>(R.id.new_price).text = "免费"
                    itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                }
            }
            // With an empty username the line is only the formatted renqi count; otherwise the
            // username follows the count after " | ".
            val strres = if (StringUtils.isEmpty(bean.username)) {
                StringUtils.formatCount(bean.renqi)
            } else {
                StringUtils.formatCount(bean.renqi) + " | " + bean.username
            }
            itemView.findViewById<TextView>(R.id.item_desc).text = strres
            itemView.findViewById<TextView>(R.id.sub).text = bean.subtitle
            // The listener captures this row's bean, and each rebind replaces it, so a recycled
            // view always opens the row it currently shows.
            itemView.setOnClickListener {
                HttpRequest.reportEventWithId(context, "5-0-1-5", bean.id, "")
                val userId = UserUtil.getUserId(context)
                // Types other than "1", "2" and "3" only send the report and open nothing.
                when (bean.type) {
                    "1" -> {
                        //无需进入的，跳转登录后返回
                        if (StringUtils.isEmpty(userId)) {
                            // The id goes into the LoginData field that matches the destination,
                            // together with a toNext key, so the pending target travels with the
                            // login request.
                            val logindata = LoginData()
                            logindata.toNext = "introdetail"
                            logindata.liveuid = bean.id
                            context.startActivity<ELoginActivity>("loginData" to logindata)
                        }else{
                            context.startActivity<LiveDetailActivity>(ParamKeys.LIVE_ID to bean.id)
                        }
                    }
                    "2" -> {
                        if (StringUtils.isEmpty(userId)) {
                            val logindata = LoginData()
                            logindata.toNext = "seriesintrodetail"
                            logindata.seriesid = bean.id
                            context.startActivity<ELoginActivity>("loginData" to logindata)
                        }else{
                            context.startActivity<SeriesDetailActivity>(ParamKeys.SERIES_ID to bean.id)
                        }
                    }
                    "3" -> {
                        if (StringUtils.isEmpty(userId)) {
                            val logindata = LoginData()
                            logindata.toNext = "courseroomdetail"
                            logindata.courseroomid = bean.id
                            context.startActivity<ELoginActivity>("loginData" to logindata)
                        }else{
                            context.startActivity<CourseRoomDetailActivity>(ParamKeys.COURSE_ROOM_ID to bean.id)
                        }
                    }
                }
            }
        }

        /**
         * Visibility depends on state, and the shown text comes from value. Every call in this
         * file passes the same string for both, so an empty or null text hides the view.
         */
        fun setTextOrHide(textView: TextView, state: String?, value: String?) {
            if (StringUtils.isEmpty(state))
                textView.visibility = View.GONE
            else {
                textView.visibility = View.VISIBLE
                textView.text = value
            }
        }
    }
}
