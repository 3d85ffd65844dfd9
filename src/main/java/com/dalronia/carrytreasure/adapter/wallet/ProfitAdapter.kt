/*
 * Lists earnings entries as item_all_profit rows. The layout of each row depends on the adapter's
 * pageType and pageTab and on the entry's listtype. setData replaces the list, while appendProfits
 * adds to it and first creates a list if none exists; both refresh everything. MyViewHolder.bind
 * first hides the optional text lines, then fills them one way for a "totalProfit" page and
 * another way for any other page, for "extension", "course" and "activity" entries. Tapping the
 * detail label opens MoneyDetailActivity, and tapping the title opens a series, course room or
 * live page chosen by the entry's type.
 */
package com.dalronia.carrytreasure.adapter.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.wallet.MoneyDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.wallet.ProfitBean
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_all_profit.view.*

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.StringUtils

/**
 * A pageType of "totalProfit" selects the total-earnings layout, and any other value selects the
 * pending layout. A pageTab equal to "all" turns on the category tag for extension and activity
 * rows.
 */
class ProfitAdapter(var context: Context, var pageType: String, var pageTab: String): RecyclerView.Adapter<ProfitAdapter.MyViewHolder>(){
    var profits: MutableList<ProfitBean>? = null
    /**
     * Keeps the given list object itself, so appendProfits later adds into the caller's list.
     */
    fun setData(list: MutableList<ProfitBean>){
        profits = list
        notifyDataSetChanged()
    }

    fun appendProfits(list: List<ProfitBean>){
        if(profits == null) profits = ArrayList()
        if(profits != null) profits!!.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_all_profit,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return if(profits == null) return 0 else profits!!.size
    }

    /**
     * All binding happens in the holder; the adapter passes its current list and both page
     * settings.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
       holder.bind(context,profits,position,pageType,pageTab)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
        fun bind(context: Context,
            data: List<ProfitBean>?,
            position: Int,
            pageType: String,
            pageTab: String){
            itemView.apply {
                // getItemCount is zero while profits is null, so bind only runs for an index
                // inside the list.
                val bean = data?.get(position)
                // A guest entry (isguest "Y") gets the guest-lecturer suffix after its title. This
                // same text is what the money detail page later receives as its title.
                val title = if("Y" == bean?.isguest) "${bean?.title}(嘉宾讲师)" else bean?.title
                title_textView.text = title
                // Because rows are recycled, the three optional lines start hidden, and each
                // branch below shows only the ones it fills.
                textView1.visibility = View.GONE
                textView2.visibility = View.GONE
                textView3.visibility = View.GONE
                // 总收益列表
                if ("totalProfit"== pageType){
                    divide_line.visibility = View.GONE
                    when(bean?.listtype){
                        "extension"->{
                            jiantou.visibility = View.VISIBLE
                            if("all" == pageTab){
                                tag_textView.visibility = View.VISIBLE
                                tag_textView.text = "推广"
                            }else{
                                tag_textView.visibility = View.GONE
                            }
                            detail_textView.visibility = View.VISIBLE
                            textView1.visibility = View.VISIBLE
                            textView2.visibility = View.VISIBLE
                            textView1.text = "推广单数：${bean?.allnum}单"
                            textView2.text = "总奖励金：${StringUtils.formatMoney(bean?.allmoney)}"
                        }
                        //课程收益
                        "course"->{
                            jiantou.visibility = View.VISIBLE
                            tag_textView.visibility = View.GONE
                            detail_textView.visibility = View.VISIBLE
                            textView1.visibility = View.VISIBLE
                            textView2.visibility = View.VISIBLE
                            // Guests see reward count and reward income. Everyone else sees
                            // accumulated income, plus buyer and reward counts when these are
                            // present.
                            if ("Y" == bean?.isguest){//嘉宾—— 赞赏人数 赞赏收益
                                textView1.text = "赞赏人数：${bean?.shangnum}"
                                textView2.text = "赞赏收益：${StringUtils.formatMoney(bean?.shangmoney)}"

                            }else{
                                textView1.text = "累计收益：${StringUtils.formatMoney(bean?.allmoney)}"
                                // An empty or "0" buynum hides the second line. For example,
                                // buynum "0" with shangnum "5" shows the income and then "赞赏人数：5"
                                // on the third line.
                                if(StringUtils.isEmpty(bean?.buynum) || "0" == bean?.buynum){
                                    textView2.visibility = View.GONE
                                }else{
                                    textView2.text = "购买人数：${bean?.buynum}"
                                }
                                if(!StringUtils.isEmpty(bean?.shangnum) && "0" != bean?.shangnum){
                                    textView3.visibility = View.VISIBLE
                                    textView3.text = "赞赏人数：${bean?.shangnum}"
                                }
                            }
                        }
                        //活动奖励金
                        "activity"->{
                            jiantou.visibility = View.GONE
                            // Activity rows hide both the arrow and the detail label, so users
                            // cannot reach MoneyDetailActivity from them.
                            if("all" == pageTab){
                                tag_textView.visibility = View.VISIBLE
                                tag_textView.text = "活动"
                            }else{
                                tag_textView.visibility = View.GONE
                            }
                            detail_textView.visibility = View.GONE
                            textView1.visibility = View.VISIBLE
                            textView2.visibility = View.VISIBLE
                            textView1.text = "发放时间：${bean?.paytime}"
                            textView2.text = "收　　益：${StringUtils.formatMoney(bean?.allmoney)}"
                        }
                    }
                }else{
                    // Outside the total page, only the row at position 0 shows divide_line.
                    if(0 == position){
                        divide_line.visibility = View.VISIBLE
                    }else{
                        divide_line.visibility = View.GONE
                    }
                    when(bean?.listtype){
                        "extension"->{//推广收益
                            if("all" == pageTab){
                                tag_textView.visibility = View.VISIBLE
                                tag_textView.text = "推广"
                            }else{
                                tag_textView.visibility = View.GONE
                            }
                            detail_textView.visibility = View.VISIBLE
                            textView1.visibility = View.VISIBLE
                            textView2.visibility = View.VISIBLE
                            textView1.text = "推广单数：${bean?.allnum}单"
                            textView2.text = "待结算金额奖励金：${StringUtils.formatMoney(bean?.allmoney)}"
                        }
                        "course"->{//课程收益
                            tag_textView.visibility = View.GONE
                            detail_textView.visibility = View.VISIBLE
                            textView1.visibility = View.VISIBLE
                            textView2.visibility = View.VISIBLE
                            textView1.text ="待结算金额：${StringUtils.formatMoney(bean?.allmoney)}"
                            // Pending course rows take the buyer count from allnum rather than
                            // buynum, and hide the line when that value is empty or "0".
                            if(StringUtils.isEmpty(bean?.allnum) || "0" == bean?.allnum){
                                textView2.visibility = View.GONE
                            }else{
                                textView2.text = "购买人数：${bean?.allnum}"
                            }
                        }
                    }
                }
                // Listeners are set on every bind so that they capture this row's bean instead of
                // the one the recycled view held before.
                detail_textView.setOnClickListener {
                    startMoneyDetail(pageType,context,itemView,bean,it)
                }
                title_textView.setOnClickListener {
                    startProfitDetail(bean,context,it)
                }
            }
        }
        companion object{
            /**
             * Fast repeat taps are ignored. The title passed on is read from the row's title view
             * at click time, so it includes any guest suffix.
             */
            private fun startMoneyDetail(pageType: String, context: Context, itemView: View, bean: ProfitBean?, view: View){
                if(ClickUtils.isFastClick()){
                    return
                }
                // iswaittype is "N" on the total page and "Y" on every other page; pagetype
                // forwards the entry's listtype.
                val newpageType = "totalProfit" == pageType
                context.startActivity<MoneyDetailActivity>(
                    "title" to itemView.title_textView.text.toString(),
                    "courseid" to bean?.courseid,
                    "requesttype" to bean?.type,
                    "iswaittype" to if(newpageType) "N" else "Y",
                    "pagetype" to bean?.listtype
                )
            }
            private fun startProfitDetail(bean: ProfitBean?, context: Context, view: View){
                if(ClickUtils.isFastClick()){
                    return
                }
                // A type of "2" opens the series page, "3" the course room and "1" the live page,
                // each keyed by courseid. Any other type, or a null bean, opens nothing.
                when(bean?.type){
                    "2"->{//系列课
                        context.startActivity<SeriesDetailActivity>(
                            IntentKeys.SERIES_ID to bean?.courseid
                        )
                    }
                    "3"->{
                        context.startActivity<CourseRoomDetailActivity>(
                            IntentKeys.COURSE_ROOM_ID to bean?.courseid
                        )
                    }
                    "1"->{
                        context.startActivity<LiveDetailActivity>(
                            IntentKeys.LIVE_ID to bean?.courseid
                        )
                    }
                }
            }
        }
    }
}
