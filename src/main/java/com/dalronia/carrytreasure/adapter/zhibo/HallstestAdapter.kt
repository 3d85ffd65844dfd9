/*
 * Lists course listening records in a RecyclerView in one of two modes set by flag. A flag of 1
 * shows listener counts, listening duration and an official tag, and any other value, including
 * null, shows answer counts. Rows are added with addItems or replaceItems, which both copy
 * elements into the adapter's own list. Each tap opens HallstestDetailActivity with extras that
 * depend on the same flag.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.zhibo.HallstestDetailActivity
import com.dalronia.carrytreasure.bean.zhibo.CourseListenInfo
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.DateUtil
import unnamed.IntentKeys
import unnamed.StringUtils

class HallstestAdapter(var context: Context, var flag: Int?) : RecyclerView.Adapter<HallstestAdapter.MyHolder>() {
    var items: MutableList<CourseListenInfo>? = mutableListOf()

    /**
     * Appends after the existing rows. If the incoming list is null, nothing is added, but every
     * row is still rebound.
     */
    fun addItems(items: MutableList<CourseListenInfo>?) {
        items?.let {
            this.items?.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Gives zero rows when items is null or empty.
        return if (items == null || items?.size == 0)
            0
        else
            items?.size!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = View.inflate(context, R.layout.item_hallstest, null)
        return MyHolder(itemView)
    }

    /**
     * Clears first, so replacing with null leaves the list empty.
     */
    fun replaceItems(items: MutableList<CourseListenInfo>?) {
        this.items?.clear()
        items?.let {
            this.items?.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, items?.get(position), flag)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(context: Context, item: CourseListenInfo?, flag: Int?) {
            // The title is both the value tested and the text shown, so an empty title hides the
            // view.
            itemView.findViewById<TextView>(R.id.item_title).setTextOrHide(item?.title, item?.title)
            if (flag != 1) {
                itemView.findViewById<TextView>(R.id.item_text1)?.text = item?.answernum
                itemView.findViewById<TextView>(R.id.item_text2)?.text = item?.allrightnum
                itemView.findViewById<TextView>(R.id.item_text3)?.visibility = View.GONE

            } else {
                itemView.findViewById<TextView>(R.id.item_text1).setTextOrHide(item?.listennum, "听课人数:" + item?.listennum + "人")
                itemView.findViewById<TextView>(R.id.item_text2).setTextOrHide(item?.alllistennum, "全部听完:" + item?.alllistennum + "人")
                var listentime = ""
                var effectivetime = ""
                // The formatted duration is used only when it has exactly four parts, which are
                // joined with no separator. Any other result leaves the text empty.
                DateUtil.formatDurationParts(item?.listentime)?.let {
                    if (it.size == 4) {
                        for (p in it) {
                            listentime += p
                        }
                    }
                }
                DateUtil.formatDurationParts(item?.effectivetime)?.let {
                    if (it.size == 4) {
                        for (p in it) {
                            effectivetime += p
                        }
                    }
                }
                // Visibility depends on the raw listentime, so a listentime that does not format
                // into four parts shows the label with nothing after it.
                itemView.findViewById<TextView>(R.id.item_text3).setTextOrHide(item?.listentime, "听课时长:" + listentime)
                // A null isofficial counts as "" and hides the tag.
                if ("Y" == item?.isofficial ?: "") {
                    itemView.findViewById<ImageView>(R.id.live_tag)?.visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.live_tag)?.visibility = View.GONE
                }
            }
            itemView.setOnClickListener { view ->
                if (flag == 1) {
                    // Mode 1 also passes the course type and liveuid. The other mode sends only
                    // flag, title and course id.
                    context.startActivity<HallstestDetailActivity>(Pair("flag", flag),
                            Pair("title", item?.title),
                            Pair(IntentKeys.COURSE_ID, item?.courseid),
                            Pair("type", item?.type),
                            Pair("liveuid", item?.liveuid))
                } else {
                    context.startActivity<HallstestDetailActivity>(Pair("flag", flag),
                            Pair("title", item?.title),
                            Pair(IntentKeys.COURSE_ID, item?.courseid))
                }
            }

        }

        /**
         * Tests one value but displays another. For example, a listennum of "12" shows "听课人数:12人",
         * while a null or empty listennum hides the view. A null receiver is skipped.
         */
        fun TextView?.setTextOrHide(str: String?, text: String?) {
            if (StringUtils.isEmpty(str)) {
                this@setTextOrHide?.visibility = View.GONE
            } else {
                this@setTextOrHide?.visibility = View.VISIBLE
                this@setTextOrHide?.text = text
            }
        }

    }
}
