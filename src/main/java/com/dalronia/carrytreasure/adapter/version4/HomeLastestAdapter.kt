/*
 * Shows LiveBean entries as rows with a rounded cover picture, a tag, a title, an official badge
 * and a footer, and opens a detail screen when a row is tapped. addItems appends to the list and
 * replaceItems swaps it; both store the list mode and call notifyDataSetChanged, so every row is
 * rebound under that one mode. Each holder reads the adapter's listMode to pick the footer. Clicks
 * are routed by the bean's type. Users without a stored user id go to TransitionActivity with a
 * LoginData naming the destination.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_home_lastest.view.*

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils
import unnamed.StringUtils
import unnamed.ServerApi
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.AppCacheStore
import unnamed.ImageLoader

class HomeLastestAdapter(context: Context) : RecyclerView.Adapter<HomeLastestAdapter.MyViewHolder>() {
    var context = context
    /**
     * When this is "Y" the footer shows the username and the popularity count. Any other value,
     * including null and "", shows the price footer instead.
     */
    var listMode: String? = ""
    /**
     * getItemCount dereferences this with !!, so it must stay non-null while the adapter is
     * attached.
     */
    var items: MutableList<LiveBean>? = mutableListOf()

    /**
     * listMode is a single field, so the mode passed here also applies to rows that were added
     * earlier.
     */
    fun addItems(list:List<LiveBean>,mode:String?){
        items?.addAll(list)
        listMode = mode
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.item_home_lastest, parent, false)
        return MyViewHolder(v)
    }

    /**
     * Keeps the caller's list reference, so a later addItems appends into that same list.
     */
    fun replaceItems(list:MutableList<LiveBean>,mode: String?){
        this.items = list
        this.listMode = mode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItem(context, items, position)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItem(context: Context, mutableList: MutableList<LiveBean>?, position: Int) {
            itemView.run {
                // get throws for a position outside the list, so the list and the item count must
                // stay in step.
                val bean = mutableList?.get(position)
                //图片
                val img = if (!StringUtils.isEmptyOrNull(bean?.roompic)) {
                    bean?.roompic
                } else {
                    bean?.picurl
                }
                // The three dip2px calls convert 5, 76 and 102 dp to pixels for the current screen
                // density.
                ImageLoader.loadRoundImage(
                    img, R.drawable.gift_comp_default_img,
                    DensityUtil.dip2px(context, 5.0f),
                    DensityUtil.dip2px(
                        context,76.0f
                    ),
                    DensityUtil.dip2px(
                        context,102.0f
                    ),
                    item_zhibo_pic)
                //标签
                setTextOrHide(live_tag,bean?.tag,bean?.tag)
                //标题
                setTextOrHide(item_zhibo_title,bean?.title,bean?.title)
                //精品
                val isJing = ("Y" == bean?.isofficial)
                if(isJing){
                    // Both branches set visibility because a recycled row may still carry the
                    // state of the previous bean.
                    official_tag?.visibility = View.VISIBLE
                }else{
                    official_tag?.visibility = View.GONE
                }
                if("Y"==listMode){
                    //底部消息正常显示
                    item_newprice.setTextColor(Color.parseColor("#888888"))
                    item_newprice.text = bean?.username

                    author.setTextColor(Color.parseColor("#ff662f"))
                    author.text = StringUtils.formatStudyCount(bean?.renqi)

                    //共几讲
                    sub_right.text = if(bean?.classnum?.toInt()==0) "" else "共"+bean?.classnum+"讲"
                }else{
                    //价格显示
                    val sublab = if(bean?.classnum?.toInt()==0) "" else "共"+bean?.classnum+"讲 / "
                    // Priority order: subscribed, then limited-time free, then group price, then
                    // current price, otherwise free.
                    if ("Y".equals(bean?.ifbuy, ignoreCase = true)) {
                        item_newprice.text = "${sublab}已订阅"
                        item_newprice.setTextColor(Color.parseColor("#F93B00"))
                    } else if ("Y".equals(bean?.vipchoice, ignoreCase = true)) {
                        item_newprice.text = "${sublab}限时免费"
                        item_newprice.setTextColor(Color.parseColor("#F1A33A"))
                    } else {
                        // A group price is used only when it is non-empty and above zero. "0"
                        // falls through to the nowprice check.
                        if (!StringUtils.isEmptyOrNull(bean?.groupprice) && bean?.groupprice?.toFloat()!! > 0) {
                            item_newprice.text = sublab +"团购价：¥" + StringUtils.formatPriceText(bean.groupprice)
                            item_newprice.setTextColor(Color.parseColor("#F93B00"))
                        } else if (!StringUtils.isEmptyOrNull(bean?.nowprice) && bean?.nowprice?.toFloat()!! > 0) {
                            item_newprice.text = sublab + "¥" + StringUtils.formatPriceText(bean.nowprice)
                            item_newprice.setTextColor(Color.parseColor("#F93B00"))
                        } else {
                            item_newprice.text = sublab +"免费"
                            item_newprice.setTextColor(Color.parseColor("#F1A33A"))
                        }
                    }
                    //作者，人气
                    val author1 = if (StringUtils.isEmptyOrNull(bean?.renqi)) {
                        bean?.username
                    } else {
                        bean?.username + " | " + StringUtils.formatStudyCount(bean?.renqi)
                    }
                    setTextOrHide(author,author1,author1)
                }

                // The listener captures this row's bean, and rebinding the row installs a new
                // listener.
                setOnClickListener {
                    onItemClick(context,bean,it)
                }
            }
        }

        /**
         * When isFastClick reports a rapid repeat tap, the method returns before the event is
         * logged.
         */
        private fun onItemClick(context: Context,bean: LiveBean?,view: View){if(ClickUtils.isFastClick()){
            return
        }
            // An empty or null user id sends the user to TransitionActivity instead of the detail
            // screen.
            val userId = AppCacheStore.getUserId()
            ServerApi.logSimpleEvent(context, "7-0-8-3")
            // Type "1" is a live room, "2" a series and "3" a course room. Any other type only
            // logs the event.
            when(bean?.type){
                "1"->{
                    if(StringUtils.isEmptyOrNull(userId)){
                        // The destination key and id travel to TransitionActivity under the
                        // "loginData" extra.
                        val loginData = LoginData()
                        loginData.run {
                            toNext = "introdetail"
                            liveuid = bean?.id
                        }
                        context.startActivity<TransitionActivity>("loginData" to loginData)
                    }else{
                        //进入直播间
                        context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to bean.id)
                    }
                }
                "2"->{
                    if(StringUtils.isEmptyOrNull(userId)){
                        val loginData = LoginData()
                        loginData.run {
                            toNext = "seriesintrodetail"
                            seriesid = bean?.id
                        }
                        context.startActivity<TransitionActivity>("loginData" to loginData)
                    }else{
                        //进入系列课
                        context.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to bean.id)
                    }
                }
                "3"->{
                    if(StringUtils.isEmptyOrNull(userId)){
                        val loginData = LoginData()
                        loginData.run {
                            toNext = "courseroomdetail"
                            courseroomid = bean?.id
                        }
                        context.startActivity<TransitionActivity>("loginData" to loginData)
                    }else{
                        //进入课程大纲
                        context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to bean.id)
                    }
                }
            }
        }

        /**
         * txtInfo decides visibility and txtSpan is the text shown. VISIBLE is set again
         * explicitly because a recycled view may have been hidden for an earlier row.
         */
        fun setTextOrHide(textView: TextView, txtInfo:String?, txtSpan:String?){
            if(StringUtils.isEmptyOrNull(txtInfo)){
                textView.visibility = View.GONE
            }else{
                textView.visibility = View.VISIBLE
                textView.text = txtSpan
            }
        }
    }
}
