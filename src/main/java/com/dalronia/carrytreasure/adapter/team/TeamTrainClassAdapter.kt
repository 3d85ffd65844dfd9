/*
 * Shows a list of training records, each with a name, a send time and a vertical stack of lesson
 * rows. Each lesson row is built by inflating a view per lesson into a container inside the
 * record's item. setData and appendData both change the backing list and then redraw every row.
 * Binding clears the container and rebuilds it each time, since holders are reused across records.
 * A lesson row shows official and test badges, the author with a lesson count, and prices, and
 * narrows the author text to leave room for the prices. Tapping a lesson row shows a course detail
 * fragment, which requires the adapter's context to be a TeamTrainLessonActivity.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.TeamTrainLessonActivity
import com.dalronia.carrytreasure.bean.team.LessonInfo
import com.dalronia.carrytreasure.bean.team.Team42Info
import com.dalronia.carrytreasure.fragment.team.CourseDetailFragment
import com.dalronia.saleshelper.R

import unnamed.DensityUtil
import unnamed.StringUtils

class TeamTrainClassAdapter(mContext: Context) : RecyclerView.Adapter<TeamTrainClassAdapter.TeamViewHolder>() {

    var context: Context = mContext
    /**
     * Holds the records shown, one per row; it is set in init, so it is ready before any other
     * call.
     */
    private lateinit var details:MutableList<Team42Info.DetailBean>

    init {
        details = ArrayList()
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later appendData adds into the
     * caller's list.
     */
    fun setData(mData:MutableList<Team42Info.DetailBean>){
        details = mData
        this.notifyDataSetChanged()
    }

    /**
     * Uses notifyDataSetChanged rather than a range insert, so every visible row rebinds and
     * rebuilds its lesson views.
     */
    fun appendData(mData:List<Team42Info.DetailBean>){
        details.addAll(mData)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_train_class_detail,parent,false)
        // Replaces the params from inflation so each record fills the list's width and grows to
        // fit its lessons.
        val lp =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT)
        view?.layoutParams = lp
        return TeamViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.details.size
    }

    override fun onBindViewHolder(holder: TeamViewHolder, i: Int) {
        holder.bindItem(context,i,details[i])
    }

    class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(context: Context, pos: Int, info: Team42Info.DetailBean) {
            // Hides the separator on the first record, so a line appears only between records.
            if (pos == 0) {
                itemView.findViewById<TextView>(R.id.line).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.line).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tv_train_name).text = info.lessonname
            itemView.findViewById<TextView>(R.id.tv_train_time).text = "发布时间：" + info.sendtime
            val lesson = info.lessonlist
            // Empties the container first, because a recycled holder still holds the lesson views
            // of the record it showed before.
            itemView.findViewById<LinearLayout>(R.id.rl_class_item)?.removeAllViews()
            if (lesson != null && lesson.size > 0) {
                itemView.findViewById<LinearLayout>(R.id.rl_class_item).visibility = View.VISIBLE
                lesson.let {
                    for (i in it.indices) {
                        val listinfo = it[i]
                        // The lesson view is inflated without a parent, so layout_ attributes on
                        // its root are not applied; addView later gives it the container's default
                        // params.
                        val itemViewT = LayoutInflater.from(context).inflate(
                            R.layout.layout_item_traindetail,
                            null
                        )
                        if ("Y" == listinfo.isofficial) {
                            itemViewT?.findViewById<ImageView>(R.id.course_typeicon)?.visibility =
                                View.VISIBLE
                        } else {
                            itemViewT?.findViewById<ImageView>(R.id.course_typeicon)?.visibility =
                                View.GONE
                        }
                        // The test flag matches "Y" in either case, while the official flag above
                        // needs exactly "Y".
                        val htig = "Y".equals(listinfo.istest, true)
                        if (htig) {
                            itemViewT?.findViewById<ImageView>(R.id.hastest)?.visibility =
                                View.VISIBLE
                        } else {
                            itemViewT?.findViewById<ImageView>(R.id.hastest)?.visibility =
                                View.GONE
                        }
                        itemViewT?.findViewById<TextView>(R.id.title)?.text = listinfo.title
                        var name = listinfo.username
                        val count = listinfo.lessonnum
                        // Appends the count only when it is present and not "0"; for example,
                        // author "A" with lessonnum "12" shows "A | 12", and lessonnum "0" shows
                        // just "A".
                        if (!StringUtils.isEmptyOrNull(count) && ("0"
                                    != count)
                        ) {
                            name = name + " | " + count
                        }
                        itemViewT?.findViewById<TextView>(R.id.tv_class_author)?.text = name

                        itemViewT?.setOnClickListener { view ->
                            showCourseDetail(listinfo, context, view)
                        }
                        // An empty string means nothing to show. A price is kept only when it
                        // parses to a nonzero number; text that isn't a number makes toFloat throw
                        // NumberFormatException.
                        var mprice: String? = ""
                        var sprice: String? = ""
                        if (!StringUtils.isEmptyOrNull(listinfo.price) && listinfo.price!!.toFloat() != 0.0f) {
                            mprice = StringUtils.formatPriceText(listinfo.price)
                        }
                        if (!StringUtils.isEmptyOrNull(listinfo.specialprice) && listinfo.specialprice!!.toFloat() != 0.0f) {
                            sprice = StringUtils.formatPriceText(listinfo.specialprice)
                        }
                        // Measured pixel widths of the two price views; they stay 0 for a hidden
                        // view, so the author text gets that space.
                        var lpw = 0
                        var spw = 0
                        if (StringUtils.isEmptyOrNull(mprice) && StringUtils.isEmptyOrNull(sprice)) {
                            itemViewT?.findViewById<TextView>(R.id.tv_published_price)?.visibility =
                                View.GONE
                            itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)?.visibility =
                                View.GONE
                        } else {
                            // With a special price, the regular price is shown struck through
                            // beside it, and the special price goes in the revoke view.
                            if (!StringUtils.isEmptyOrNull(sprice)) {
                                itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)?.visibility =
                                    View.VISIBLE
                                itemViewT?.findViewById<TextView>(R.id.tv_published_price)?.visibility =
                                    View.VISIBLE
                                itemViewT?.findViewById<TextView>(R.id.tv_published_price)?.text =
                                    mprice
                                // Assigning flags replaces all paint flags at once, keeping only
                                // strike-through and anti-aliasing.
                                itemViewT?.findViewById<TextView>(R.id.tv_published_price)
                                    ?.paint?.flags =
                                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                                itemViewT?.findViewById<TextView>(R.id.tv_published_price)
                                    ?.paint?.isAntiAlias = true
                                itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)?.text =
                                    sprice
                                // measure(0, 0) passes UNSPECIFIED specs, giving the text's
                                // natural width before the view has been laid out.
                                itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)
                                    ?.measure(0, 0)
                                spw =
                                    itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)?.getMeasuredWidth()!!
                                itemViewT?.findViewById<TextView>(R.id.tv_published_price)
                                    ?.measure(0, 0)
                                lpw =
                                    itemViewT?.findViewById<TextView>(R.id.tv_published_price)?.getMeasuredWidth()!!
                            } else {
                                // On this path only the regular price can be set. It is shown
                                // unstruck in the revoke view, and the price view is hidden.
                                itemViewT?.findViewById<TextView>(R.id.tv_published_price)?.visibility =
                                    View.GONE

                                itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)?.visibility =
                                    View.VISIBLE


                                if (mprice!!.toFloat() > 0) {
                                    itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)?.text =
                                        mprice
                                } else {
                                    itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)?.text =
                                        ""
                                }
                                itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)
                                    ?.measure(0, 0)
                                spw =
                                    itemViewT?.findViewById<TextView>(R.id.tv_published_revoke)?.getMeasuredWidth()!!
                            }

                        }

                        // The author's max width is the screen width minus 58dp minus both price
                        // widths. For example, a 1080px screen at density 3 loses 174px; with
                        // prices of 150px and 120px, the author is capped at 636px.
                        val width: Int = DensityUtil.getScreenWidth(context)
                        itemViewT?.findViewById<TextView>(R.id.tv_class_author)?.maxWidth =
                            width - DensityUtil.dip2px(
                                context,
                                58f
                            ) - spw - lpw

                        // Lessons are added in list order, so the stack matches lessonlist.
                        itemView.findViewById<LinearLayout>(R.id.rl_class_item).addView(itemViewT)
                    }
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.rl_class_item).visibility = View.GONE
            }
        }

        /**
         * Shows CourseDetailFragment with the lesson's id and type under the tag "TRAINDETAIL".
         * The context is cast to TeamTrainLessonActivity to reach its fragment manager, and any
         * other context makes the cast throw ClassCastException.
         */
        private fun showCourseDetail(
            listinfo: LessonInfo,
            context: Context,
            view: View?
        ) {
            val courseDetailFragment = CourseDetailFragment()
            val bundle = Bundle()
            bundle.putString("id", listinfo.lessonid)
            bundle.putString("type", listinfo.type)
            courseDetailFragment.arguments = bundle
            courseDetailFragment.show(
                (context as TeamTrainLessonActivity).supportFragmentManager,
                "TRAINDETAIL"
            )
        }
    }

}
