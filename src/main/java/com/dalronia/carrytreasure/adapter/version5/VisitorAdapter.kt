/*
 * Shows VisitorInfo records as cards. Each card has a picture, a title, a count sentence with the
 * number colored, a time, a row of visitor avatars, and a link that opens MyVisitorDetailActivity
 * for that record. setData replaces the list reference, addVisitors appends to it, and both redraw
 * every row.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.MyVisitorDetailActivity
import com.dalronia.carrytreasure.bean.version5.VisitorInfo
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.item_myvisitor.view.*
import org.jetbrains.anko.startActivity
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader

class VisitorAdapter(var context: Context) : RecyclerView.Adapter<VisitorAdapter.MyHolder>() {
    /**
     * The list is held by reference. The list passed to setData is the same one addVisitors later
     * appends to, so the caller sees those additions.
     */
    var visitors:MutableList<VisitorInfo>? = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(visitors: MutableList<VisitorInfo>?) {
        this.visitors = visitors
        notifyDataSetChanged()
    }

    fun addVisitors(list: List<VisitorInfo>?){
        // When visitors is null, the safe call skips the append, but the rows are still redrawn.
        visitors?.addAll(list!!)
        notifyDataSetChanged()
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(context : Context,list: List<VisitorInfo>?, pos : Int) {
            val info  = list!![pos]
            ImageLoader.loadImage(info.picture, R.color.background, itemView.picture)
            itemView.name.text = info.title
            val subTitle = "共"+info.personnum+"人互动"
            val personNum = info.personnum!!
            // Example: a personnum of "12" gives "共12人互动". indexOf finds "12" right after the
            // one-character prefix at index 1, so end is 3 and only the two digits are recolored.
            val start  = subTitle.indexOf(personNum)
            val end = start+personNum.length
            val styledText = SpannableStringBuilder(subTitle)
            styledText.setSpan(
                ForegroundColorSpan(Color.parseColor("#ed5514")), // 设置字体颜色
                start, end, // 设置要改变颜色的范围
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            itemView.subname.text = styledText
            itemView.time.text = info.time
            val userlist = info.userlist
            // userlist has to be non-null here, or the !! throws.
            if (userlist!!.size>0){
                itemView.userlayout.visibility = View.VISIBLE
                // The holder is recycled, so the avatars added by an earlier bind are removed
                // first. Without this step they would pile up.
                itemView.userlayout.removeAllViews()
                for (user in userlist) {
                    // Each user gets a 30 by 30 circular avatar with a right margin of 5 and a
                    // border of 1.5. All three sizes pass through DensityUtil.dip2px.
                    val userView = CircleImageView(context)
                    userView.alpha = 1f
                    val layoutParams = LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 30f),
                        DensityUtil.dip2px(context, 30f)
                    )
                    layoutParams.rightMargin = DensityUtil.dip2px(context, 5f)
                    userView.layoutParams = layoutParams
                    userView.setBorderColor(Color.parseColor("#dcdcdc"))
                    userView.setBorderWidth(DensityUtil.dip2px(context, 1.5f))
                    ImageLoader.loadImage(user.headurl, R.color.background, userView)
                    itemView.userlayout.addView(userView)
                }
                // Every avatar is still added. With 5 or more users, a "more" icon is appended
                // after them, so 7 users give 7 avatars plus the icon.
                if (userlist.size >= 5) {
                    val moreView = ImageView(context)
                    moreView.setImageResource(R.mipmap.visitor_user_more)
                    val moreLayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    moreLayoutParams.leftMargin = DensityUtil.dip2px(context, 5f)
                    moreView.layoutParams = moreLayoutParams
                    itemView.userlayout.addView(moreView)
                }
            }else{
                // INVISIBLE keeps the row's space, so the card height stays the same. The avatar
                // views from an earlier bind are not removed here, only hidden.
                itemView.userlayout.visibility = View.INVISIBLE
            }

            itemView.check_more.setOnClickListener {
                if (ClickUtils.isFastClick()) return@setOnClickListener
                // Anko's startActivity puts the record and its type into the intent as extras
                // named "info" and "type".
                context.startActivity<MyVisitorDetailActivity>("info" to info,"type" to info.type)
            }
        }
    }

    /**
     * visitors has to be non-null whenever the count is read. After setData(null), this !! throws.
     */
    override fun getItemCount(): Int = visitors!!.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context,visitors, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_myvisitor, parent, false)
        return MyHolder(view)
    }


}
