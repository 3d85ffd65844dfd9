/*
 * Shows one flat RecyclerView list that mixes group header rows and course rows; a row counts as a
 * course row when its titleParent is empty or null. Tapping a header copies that group's
 * trainCourseList from groupList into new course rows inserted right after it, and records them in
 * expandedChildren under the header title. Tapping the header again removes those rows by
 * courseId. Course rows reflect hasRights, the course set by setPlayingCourse and the listened and
 * tested flags, and taps on them go to the listener. dataList starts null, so nothing is shown
 * until updateData supplies it, and every change redraws the whole list with notifyDataSetChanged.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.version7.QualifyCListModel
import com.dalronia.carrytreasure.bean.version7.QualifyDataBean
import com.dalronia.saleshelper.R

import java.util.concurrent.ConcurrentHashMap

import unnamed.OnItemClickListener
import unnamed.StringUtils

/**
 * Uses one view type and one layout for every row; onBindViewHolder switches between the
 * item_group and item_child sections inside that layout instead of using separate view types.
 */
class QualifyCourseListAdapter(context: Context, listener: OnItemClickListener): RecyclerView.Adapter<QualifyCourseListAdapter.MyGroupHolder>() {
    /**
     * Rows currently shown, headers and expanded course rows, in display order. While it is null
     * the list is empty and insertChildren does nothing.
     */
    private var dataList: MutableList<QualifyDataBean>? = null
    /**
     * Maps a header's titleParent to the course rows inserted for it. An entry exists only while
     * that header is expanded, and collapsing reads it with !!, so it must stay in step with each
     * header's ifExpand flag. updateData replaces the whole map.
     */
    var expandedChildren = ConcurrentHashMap<String, MutableList<QualifyDataBean>>()
        private set
    var context: Context
    var listener: OnItemClickListener
    /**
     * Source groups whose trainCourseList is copied on expand; a header matches a group when its
     * titleParent equals the group title.
     */
    private var groupList: MutableList<QualifyCListModel>? = ArrayList()
    /**
     * Setting it redraws every row. Only true unlocks the play and test icons; false or null shows
     * the lock instead.
     */
    var hasRights:Boolean? = false
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    /**
     * With these defaults no row is highlighted until setPlayingCourse sets playing to true.
     */
    private var playing: Boolean = false
    private var playingCourseId: Int = 0


    init {
        this.context = context
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return if (dataList == null) 0 else dataList!!.size
    }

    class MyGroupHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    //插入数据
    fun insertChildren(position: Int, lists: List<QualifyDataBean>) {
        // Inserts just after the header at position, so rows [H1, H2] with two children for H1 at
        // position 0 become [H1, c1, c2, H2]. A position past the end makes addAll throw
        // IndexOutOfBoundsException.
        dataList?.addAll(position + 1, lists)
        notifyDataSetChanged()
    }

    /**
     * Marks only the first bean with this courseId in the expanded-children map, then the first
     * matching row in dataList, then the first matching course in the group models. These are
     * separate objects, because children are copied on expand, so all are updated to keep a later
     * re-expand and the visible row in step.
     */
    fun markListened(targetCourseId: Int) {
        var found = false
        for ((key, list) in expandedChildren) {
            for (bean in list) {
                if (bean.courseId != null && targetCourseId == bean.courseId) {
                    bean.ifListened = "Y"
                    found = true
                    break
                }
            }
            if (found) break
        }
        // Unlike the map pass above, this pass force-unwraps dataList, so it requires updateData
        // to have set a list first.
        for (bean in dataList!!) {
            if (bean.courseId != null && targetCourseId == bean.courseId) {
                bean.ifListened = "Y"
                break
            }
        }
        groupList?.flatMap { it.trainCourseList.orEmpty() }?.firstOrNull { it?.courseId == targetCourseId }?.ifListened = "Y"
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: MyGroupHolder, position: Int) {
        val bean = dataList?.get(position)
        // An empty or null titleParent marks a course row and a non-empty one marks a group
        // header, which is why copied children get an empty titleParent.
        if (StringUtils.isEmptyOrNull(bean?.titleParent)) {
            holder.itemView.findViewById<LinearLayout>(R.id.item_group)?.visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.item_child)?.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.iv_qcd_section_title)?.text = bean?.title
            // Views are recycled, so each branch sets every icon's visibility and image
            // explicitly; otherwise state left by an earlier row would show on this one.
            if (hasRights == true) {
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_play).visibility = View.VISIBLE
                if ("Y" == bean?.ifHasTest) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_test).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_test).visibility = View.GONE
                }
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_lock).visibility = View.GONE
                // The playing highlight takes precedence over the listened icon. It applies only
                // when playing is true and the row's courseId equals playingCourseId, so a null
                // courseId never matches.
                if (playing && bean?.courseId == playingCourseId) {
                    holder.itemView.findViewById<TextView>(R.id.iv_qcd_section_title).setTextColor(Color.parseColor("#ff662f"))
                    holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_play).setImageResource(R.mipmap.iv_qualify_playing)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.iv_qcd_section_title).setTextColor(Color.parseColor("#666666"))
                    if ("Y" == bean?.ifListened) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_play).setImageResource(R.mipmap.iv_qualify_play_ing)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_play).setImageResource(R.mipmap.iv_qualify_play_nor)
                    }
                }
                if ("Y" == bean?.ifTested) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_test).setImageResource(R.mipmap.iv_qualify_test_done)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_test).setImageResource(R.mipmap.iv_qualify_test_nor)
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_play).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_test).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_lock).visibility = View.VISIBLE
            }
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.item_group)?.visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.item_child)?.visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_qcd_section_title)?.text = bean?.titleParent
            val learnedNum = bean?.learnedNum
            val sumNum = bean?.sumNum
            // Builds the progress text from the fixed prefix and the two counts: learnedNum 3 and
            // sumNum 10 give the prefix followed by 3/10, and a null count prints as null.
            val progess ="已学$learnedNum/$sumNum"
            holder.itemView.findViewById<TextView>(R.id.tv_qcd_section_progress)?.text = progess
            if ("Y" == bean?.ifLearned) {
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_finish)?.visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_finish)?.visibility = View.GONE
            }
            // The arrow image follows ifExpand, which the click handler below flips before it
            // inserts or removes children.
            if (bean != null && bean.ifExpand) {
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_more)?.setImageResource(R.mipmap.iv_course_item_shangla)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_qcd_section_more)?.setImageResource(R.mipmap.iv_course_item_xiala)
            }
        }
        // A lone row is drawn as a standalone card, whichever kind it is. Otherwise the background
        // depends on the row kind and on whether the next row is a header. With rows [H1, c1, c2,
        // H2], H1 gets the head background and the line, and c1 gets plain white with the line. c2
        // gets the bottom background and the divider, and H2, being last, gets the content
        // background and the divider.
        if (dataList?.size == 1) {
            holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_content)
            holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.line)?.visibility = View.GONE
        } else {
            if (!StringUtils.isEmptyOrNull(bean?.titleParent)) {
                holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_head)
                holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                // Reading position + 1 is in range here because the single-row case was handled
                // above, so the list has at least two rows.
                if (position == 0) {//是第一条数据
                    val fistBean = dataList?.get(position + 1)//判断后一条数据
                    // A header followed directly by another header has no children below it, so it
                    // gets the same content background and divider as a lone row.
                    if (!StringUtils.isEmptyOrNull(fistBean?.titleParent)) {//如果有一条的名字不为空
                        holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_content)
                        holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.VISIBLE
                        holder.itemView.findViewById<View>(R.id.line)?.visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_head)
                        holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.GONE
                        holder.itemView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                    }
                } else if (position < dataList!!.size - 1) {//不是第一条数据
                    val fistBean = dataList?.get(position + 1)//判断后一条数据
                    if (!StringUtils.isEmptyOrNull(fistBean?.titleParent)) {//如果有一条的名字不为空
                        holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_content)
                        holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.VISIBLE
                        holder.itemView.findViewById<View>(R.id.line)?.visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_head)
                        holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.GONE
                        holder.itemView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                    }
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_content)
                    holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.line)?.visibility = View.GONE
                }
            } else {
                // Course rows differ from headers only in the later branches. A child before a
                // header, or at the end, gets the bottom background, and a child inside a group
                // gets a plain white fill.
                if (position == 0) {//是第一条数据
                    val fistBean = dataList?.get(position + 1)//判断后一条数据
                    if (!StringUtils.isEmptyOrNull(fistBean?.titleParent)) {//如果有一条的名字不为空
                        holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_content)
                        holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.VISIBLE
                        holder.itemView.findViewById<View>(R.id.line)?.visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_head)
                        holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.GONE
                        holder.itemView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                    }
                } else if (position < dataList!!.size - 1) {//不是第一条数据
                    val fistBean = dataList?.get(position + 1)//判断后一条数据
                    if (!StringUtils.isEmptyOrNull(fistBean?.titleParent)) {//如果有一条的名字不为空
                        holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_bottom)
                        holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.VISIBLE
                        holder.itemView.findViewById<View>(R.id.line)?.visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundColor(Color.parseColor("#ffffff"))
                        holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.GONE
                        holder.itemView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                    }
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_bottom)
                    holder.itemView.findViewById<TextView>(R.id.tv_divider).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.line)?.visibility = View.GONE
                }
            }
        }

        // The listener captures this bind's position and bean. That stays consistent because every
        // insert or remove calls notifyDataSetChanged, which rebinds the visible rows with their
        // new positions.
        holder.itemView.findViewById<LinearLayout>(R.id.item_group)?.setOnClickListener {
            if (bean == null || !bean.ifExpand) {
                bean?.ifExpand = true
                // Expanding builds new QualifyDataBean copies instead of reusing the group's
                // course objects, so flags on displayed children and in groupList are separate, as
                // markListened accounts for.
                val childrenList = mutableListOf<QualifyDataBean>()

                // Only the first group whose title equals the header's titleParent is used. If
                // none matches, an empty list is inserted and stored.
                for (groupModel in groupList!!){
                    if (groupModel.title != bean?.titleParent){
                        continue
                    }
                    val innerList = groupModel.trainCourseList
                    for (i in innerList!!.indices) {// 创建子数据
                        val childBean = QualifyDataBean()
                        // The empty titleParent is what makes onBindViewHolder draw this bean as a
                        // course row.
                        childBean.titleParent =""
                        childBean.courseId =innerList[i]?.courseId
                        childBean.courseRoomId = innerList[i]?.courseRoomId
                        childBean.title = innerList[i]?.title
                        childBean.type = innerList[i]?.type
                        childBean.videourl = innerList[i]?.videourl
                        childBean.ifListened = innerList[i]?.ifListened
                        childBean.ifTested = innerList[i]?.ifTested
                        childBean.ifHasTest = innerList[i]?.ifHasTest
                        childrenList.add(childBean)
                    }
                    break
                }

                // Both the insertion and the map entry are needed, because a later collapse finds
                // the rows to remove only through the map.
                insertChildren(position, childrenList)// 添加到 UI 中
                expandedChildren[bean?.titleParent!!] = childrenList// 保存展开者信息
            } else {
                // Collapsing needs the map entry written at expand time, and the rows are removed
                // by courseId, not by position.
                bean.ifExpand = false // 收起
                removeChildren(position, expandedChildren[bean.titleParent!!]!!)
                expandedChildren.remove(bean.titleParent!!)
            }
        }
        holder.itemView.findViewById<LinearLayout>(R.id.item_child)?.setOnClickListener {
            // Passes the course row's bean and its position in the flat list, a position that also
            // counts header rows.
            listener.onItemClick(position, bean!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyGroupHolder {
        // Every row inflates the same layout, whatever kind of row it shows.
        return MyGroupHolder(LayoutInflater.from(context).inflate(R.layout.item_qualify_course,parent,false))
    }

    /**
     * For each child, removes the first row in dataList with an equal courseId and then stops
     * scanning for that child, so duplicates go one per child. The cost is the number of children
     * times the number of rows.
     */
    fun removeChildren(position: Int, lists: MutableList<QualifyDataBean>) {
        for (bean in lists) {
            for (i in dataList!!.indices) {
                if (bean.courseId == dataList!![i].courseId) {
                    dataList!!.removeAt(i)
                    break
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Stores the given list and map references directly, so later expand, collapse and
     * markListened calls change the caller's objects too. The map must match the headers in
     * newDataList that already have ifExpand set.
     */
    fun updateData(newDataList: MutableList<QualifyDataBean>?, newGroupList:MutableList<QualifyCListModel>?,listMap:ConcurrentHashMap<String, MutableList<QualifyDataBean>>) {
        dataList = newDataList
        groupList =newGroupList
        expandedChildren = listMap
        notifyDataSetChanged()
    }

    fun setPlayingCourse(courseid: String, isPlaying: Boolean) {
        // Strips the "qualify:" prefix before parsing, so "qualify:42" gives 42; any other text
        // left after the strip makes toInt throw NumberFormatException. A redraw happens when the
        // playing flag or the course id changes.
        val newCourseId = courseid.replace("qualify:", "").toInt()
        if (this.playing == isPlaying && this.playingCourseId == newCourseId) return
        this.playingCourseId = newCourseId
        this.playing = isPlaying
        notifyDataSetChanged()
    }
}
