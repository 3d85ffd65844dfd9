/*
 * Supplies ViewPager pages built from a list of LiveBean: each page inflates one layout, fills in
 * the picture, title and subtitle, picks the button text and count text from the bean's state, and
 * sends taps on the item layout to the listener with the position and bean. setData replaces the
 * list and notifies the pager. Because getItemPosition returns POSITION_NONE, every notify makes
 * the pager destroy and recreate all pages, so instantiateItem always builds fresh views. Pages
 * are 0.9 of the pager width except the last, which is full width.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.OnItemClickListener
import unnamed.StringUtils

class PublicViewPager(var context: Context, var listener: OnItemClickListener) : PagerAdapter() {
    var beans: List<LiveBean>? = null
    override fun getCount(): Int {
        return beans?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val mInflater = LayoutInflater.from(context)
        // With a null root, the layout_ attributes on the inflated root are ignored; the view gets
        // its layout params when the container adds it.
        val view: View = mInflater.inflate(R.layout.include_publiccourse, null)
        val holder = CourseViewHolder()
        holder.picture = view.findViewById(R.id.list_public_headpic)
        holder.title = view.findViewById(R.id.public_title)
        holder.introduce = view.findViewById(R.id.public_introduce)
        holder.reservation = view.findViewById(R.id.public_yuyue)
        holder.button = view.findViewById(R.id.public_button)
        holder.itemLayout = view.findViewById(R.id.item_count_ll)
        // The pager only asks for positions below getCount, which is 0 while beans is null.
        val bean = beans!![position]
        // A state other than "1", "2" or "3" leaves the button and reservation texts as set in the
        // layout.
        when (bean.state) {
            "1" -> {
                // The button label depends on both flags: ifappointment "Y" with isapplive "Y"
                // gives one label, ifappointment "Y" alone gives another, and anything else gives
                // a third.
                if (bean.ifappointment == "Y") {
                    if (bean.isapplive == "Y") {
                        holder.button?.text = "已预约"
                    } else {
                        holder.button?.text = "立即预约"
                    }
                } else {
                    holder.button?.text = "敬请期待"
                }
                holder.reservation?.text = "${bean.appnum}人已预约"
            }
            "2" -> {
                holder.button?.text = "进入直播"
                holder.reservation?.text = StringUtils.formatStudyCount(bean.renqi)
            }
            "3" -> {
                holder.button?.text = "直播结束"
                holder.reservation?.text = StringUtils.formatStudyCount(bean.renqi)
            }
            else -> {
            }
        }
        // sharepic is used unless it is empty or null, in which case listimgurl is used. The image
        // has a 5dp corner, is 75x75dp, and uses a colour placeholder.
        ImageLoader.loadRoundedImage(
                if (StringUtils.isEmptyOrNull(bean.sharepic)) bean.listimgurl else bean.sharepic,
                R.color.color_f7f7f7,
                DensityUtil.dip2px(context, 5.0f),
                DensityUtil.dip2px(context, 75.0f),
                DensityUtil.dip2px(context, 75.0f),
                holder.picture
        )
        holder.title?.text = bean.title
        holder.introduce?.text = bean.subtitle

        // A one-line title leaves room for the introduction to run under the button
        holder.title?.post {
            // post defers this until after layout, when lineCount is known. Before layout it would
            // read 0 and take the else branch.
            val l: Int = holder.title?.lineCount ?: 0
            val introduceParams: ConstraintLayout.LayoutParams = holder.introduce?.layoutParams as ConstraintLayout.LayoutParams
            if (l == 1) {
                holder.button?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                if (null != holder.button) {
                    // A negative margin equal to the button's width lets the introduction extend
                    // across the button's column. For example, a measured width of 60px gives a
                    // right margin of -60.
                    introduceParams.rightMargin = -holder.button!!.measuredWidth
                } else {
                    introduceParams.rightMargin = DensityUtil.dip2px(context, -65f)
                }
            } else {
                // Two or more lines, or 0 lines, restores a small positive gap.
                introduceParams.rightMargin = DensityUtil.dip2px(context, 5f)
            }
            // Reassigning layoutParams requests a new layout, so the margin change takes effect.
            holder.introduce!!.layoutParams = introduceParams
        }
        // The position and bean are captured when the page is created. This stays correct because
        // every notify recreates the pages.
        holder.itemLayout?.setOnClickListener { v -> listener.onItemClick(position, bean) }
        container.addView(view)
        return view
    }

    override fun getPageWidth(position: Int): Float {
        // With 3 beans, positions 0 and 1 get 0.9 and position 2 gets 1.0, so the next page peeks
        // in except at the end.
        return if (beans != null && position == beans!!.size - 1) 1.0f else 0.9f
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the view returned by instantiateItem, matching the identity check in
        // isViewFromObject.
        container.removeView(`object` as View)
    }

    /**
     * 属性，保存View中得控件对象，方便快速使用
     */
    internal class CourseViewHolder {
        var picture: ImageView? = null
        var title: TextView? = null
        var introduce: TextView? = null
        var reservation: TextView? = null
        var button: BorderTextView? = null
        var itemLayout: ConstraintLayout? = null
    }

    fun setData(beans: List<LiveBean>?) {
        this.beans = beans
        notifyDataSetChanged()
    }
}
