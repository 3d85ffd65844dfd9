/*
 * Shows course sections as a list of collapsible groups, each hosting its own nested list of
 * courses and marking which course is playing. updateData replaces the sections and resets the set
 * of open groups, and updatePlayState copies the current course id and play flag onto every
 * section before a full redraw. Each bind builds a fresh child adapter from that section's data.
 * The open or closed state lives in the adapter's expandedGroups list, which header clicks edit
 * directly. After layout, a bind reports the nested list's measured height on the EventBus.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.CourseItemGroup
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import unnamed.ItemClickListener
import unnamed.RecyclerViewBinder
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import unnamed.StringUtils
import unnamed.RefreshEvent2

/**
 * 课程列表+播放状态适配器
 */
class CourseListAdapter(context: Context) : RecyclerView.Adapter<CourseListAdapter.MyHolder>() {
    /**
     * Sections shown by the list; null gives zero rows, but updatePlayState and updateData
     * dereference it with !!.
     */
    var groups :MutableList<CourseItemGroup>? = null
    private var itemClickListener : ItemClickListener? = null
    /**
     * Last play state applied, kept so that repeated identical updates can be skipped.
     */
    private var playStatus = false
    private var playCourseId: String? = null
    private var expanded = false


    override fun getItemCount(): Int {
        return groups?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_courselist, parent, false)
        return MyHolder(view)
    }

    var mContext: Context = context
    /**
     * Sections whose nested list is open; a row is drawn open when its section is contained here.
     */
    private var expandedGroups :MutableList<CourseItemGroup>? = mutableListOf<CourseItemGroup>()
    private var groupIndex = -1
    private var childIndex = -1
    /**
     * Every section in the new list starts open, because expandedGroups is refilled with all of
     * them; courseGroups must not be null.
     */
    fun updateData(courseGroups: MutableList<CourseItemGroup>?, expand:Boolean, groupIndexParam:Int, childIndexParam:Int){
        groups = courseGroups
        expanded = expand
        groupIndex = groupIndexParam
        childIndex = childIndexParam
        expandedGroups?.clear()
        expandedGroups?.addAll(groups!!)

        notifyDataSetChanged()
    }

    fun setOnItemClickListener(mItemClickListener: ItemClickListener) {
        itemClickListener = mItemClickListener
    }

    fun updatePlayState(courseId : String?, status:Boolean) {
        // The "livecourseid:" prefix must be stripped first: "livecourseid:12" becomes "12",
        // whereas stripping "courseid:" first would leave "live12".
        val ids = courseId?.replace("livecourseid:", "")?.replace("courseid:", "")
        // This returns early when neither the status nor the course id has changed.
        if((playStatus && status || (!playStatus && !status)) && ids == playCourseId)return
        playStatus = status
        playCourseId = ids
        // The id and flag are stored on each section, so bind reads them from the section rather
        // than from the adapter.
        groups!!.forEach {element->
            element.mPlayCourseId = ids;element.mPlayStatus = status
        }
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(mContext, groups, position)
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Returns the result of setting the header listener, which is null when the row has no
         * ll_head view.
         */
        fun bind(
            context: Context,
            datas: MutableList<CourseItemGroup>?,
            position: Int
        ): Unit? {
            val adapter = this@CourseListAdapter
            val mData = datas?.get(position)
            if(StringUtils.isEmptyOrNull(mData?.mName)){
                itemView.findViewById<LinearLayout>(R.id.ll_head)?.visibility = GONE
            }else{
                itemView.findViewById<LinearLayout>(R.id.ll_head)?.visibility = VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tv_course_section_title)?.text = mData?.mName
            val mCourseList = mData?.mList
            // A new child adapter is made on every bind, so nested rows always reflect the
            // section's current list and play state.
            val mCourseChildListAdapter = CourseChildListAdapter(context)
            RecyclerViewBinder.setUpRecyclerView(context, itemView.findViewById<RecyclerView>(R.id.childRecycler), mCourseChildListAdapter)
            // setOnItemClickListener must be called before any row is bound, or this !! throws.
            mCourseChildListAdapter.setItemClickListener(this@CourseListAdapter.itemClickListener!!)
            val courseId = mData?.mPlayCourseId
            val playStatus = mData?.mPlayStatus
            // mPlayStatus must be non-null for the cast, and mData must be non-null for
            // courseroomid.
            mCourseChildListAdapter.bindData(mCourseList as MutableList<CourseItemInfo>?, courseId, playStatus as Boolean, mData!!.courseroomid)

            if( expandedGroups?.contains(mData) == true){
                //显示
                itemView.findViewById<RecyclerView>(R.id.childRecycler)?.visibility = VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_item_shangla)?.setImageResource(R.mipmap.iv_course_item_shangla)
            }else{
                itemView.findViewById<RecyclerView>(R.id.childRecycler)?.visibility = GONE
                itemView.findViewById<ImageView>(R.id.iv_item_shangla)?.setImageResource(R.mipmap.iv_course_item_xiala)
            }
            // The listener removes itself on its first callback, so each bind sends one height
            // event once the nested list has been measured.
            itemView.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val height = itemView.findViewById<RecyclerView>(R.id.childRecycler).measuredHeight
                    val event = RefreshEvent2(true, "refreshItemHeight")
                    event.setIntValue(height)
                    EventBus.getDefault().post(event)
                }
            })
            // A header click toggles membership in expandedGroups and updates only this row's
            // views, without notifying the adapter.
            return itemView.findViewById<LinearLayout>(R.id.ll_head)?.setOnClickListener {
                if(adapter.expandedGroups?.contains(mData) == true){
                    adapter.expandedGroups?.remove(mData)
                    itemView.findViewById<RecyclerView>(R.id.childRecycler)?.visibility = GONE
                    itemView.findViewById<ImageView>(R.id.iv_item_shangla)?.setImageResource(R.mipmap.iv_course_item_xiala)
                }else{
                    adapter.expandedGroups?.add(mData!!)
                    itemView.findViewById<RecyclerView>(R.id.childRecycler)?.visibility = VISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_item_shangla)?.setImageResource(R.mipmap.iv_course_item_shangla)
                }
            }
        }
    }
}
