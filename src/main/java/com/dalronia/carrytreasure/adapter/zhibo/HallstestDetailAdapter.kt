/*
 * Binds a list of CoursePersonInfo items into RecyclerView rows showing an avatar, a verified
 * badge, a name, an answer, an answer result and listening progress. The adapter owns the list:
 * replacePersons swaps its contents and appendPersons adds to the end, and both then redraw every
 * row with notifyDataSetChanged. Each bind looks up the row's views by id and sets their
 * visibility, text and colour from the item's string fields.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.zhibo.CoursePersonInfo
import com.dalronia.saleshelper.R
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils

class HallstestDetailAdapter(context: Context) : RecyclerView.Adapter<HallstestDetailAdapter.MyHolder>() {
    /**
     * Filled with an empty list in init, so the null-safe calls in replacePersons and
     * appendPersons act on a real list.
     */
    var persons: MutableList<CoursePersonInfo>? = null
    var context = context
    init {
        persons = mutableListOf()
    }

    fun replacePersons(list: List<CoursePersonInfo>) {
        persons?.clear()
        persons?.addAll(list)
        notifyDataSetChanged()
    }

    fun appendPersons(list: List<CoursePersonInfo>) {
        persons?.addAll(list)
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        // Returns 0 for a null or empty list and the list size otherwise.
        return if (persons != null && persons!!.size != 0) persons!!.size else 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyHolder {
        val view: View = View.inflate(context, R.layout.item_hallstest_detail, null)
        return MyHolder(view)
    }

    override fun onBindViewHolder(myHolder: MyHolder, position: Int) {
        // position is below getItemCount, so get stays in range of the current list.
        myHolder.bindData(context, persons?.get(position))
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(context: Context,data: CoursePersonInfo?) {
            ImageLoader.loadImage(data?.headurl, R.drawable.user_card_head, DensityUtil.dip2px(context,45f), DensityUtil.dip2px(context,45f), itemView.findViewById(R.id.item_pic))
            // Only the exact value "Y" shows the badge; a null item or a null isrz compares as
            // false, so the badge is hidden.
            if(data?.isrz.equals("Y")){
                itemView.findViewById<ImageView>(R.id.item_renzheng)?.visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.item_renzheng)?.visibility = View.GONE
            }
            // The same field is both the check and the text, so the view shows only when that
            // field is non-empty.
            setTextOrHide(itemView.findViewById(R.id.item_title), data?.username,data?.username)
            setTextOrHide(itemView.findViewById(R.id.item_desc),data?.answered,data?.answered)
            //回答结果
            if(StringUtils.isEmptyOrNull(data?.right)){
                itemView.findViewById<TextView>(R.id.item_sucess)?.visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.item_sucess)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_sucess)?.text = data?.right
                // Red only when the result is exactly "全部正确"; any other non-empty result is grey.
                if("全部正确".equals(data?.right)){
                    itemView.findViewById<TextView>(R.id.item_sucess)?.setTextColor(Color.parseColor("#ff3b3b"))
                }else{
                    itemView.findViewById<TextView>(R.id.item_sucess)?.setTextColor(Color.parseColor("#999999"))
                }
            }

            if(StringUtils.isEmptyOrNull(data?.listentime)){
                itemView.findViewById<TextView>(R.id.item_right_time)?.visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.item_right_time)?.visibility = View.VISIBLE
                if("已听完".equals(data?.listentime)){
                    itemView.findViewById<TextView>(R.id.item_right_time)?.text = "已听完"
                    itemView.findViewById<TextView>(R.id.item_right_time)?.setTextColor(Color.parseColor("#ff3b3b"))
                }else{
                    // Joins the pieces from DateUtil.splitTime with no separator, then shows them
                    // after the "已听" prefix.
                    var time = ""
                    val timeList = DateUtil.splitTime(data?.listentime)
                    for (i in timeList.indices) {
                        time += timeList[i]
                    }
                    itemView.findViewById<TextView>(R.id.item_right_time)?.setTextColor(Color.parseColor("#999999"))
                    itemView.findViewById<TextView>(R.id.item_right_time)?.text = "已听$time"
                }
            }
        }
        /**
         * isGone decides visibility and content is the text shown; callers here pass the same
         * value for both.
         */
        fun setTextOrHide(t: TextView?, isGone: String?, content: String?){
            if(StringUtils.isEmptyOrNull(isGone)){
                t?.visibility = View.GONE
            }else{
                t?.visibility = View.VISIBLE
                t?.text = content
            }
        }
    }

}
