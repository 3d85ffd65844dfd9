/*
 * Binds course cards for a RecyclerView from a nullable list that setData replaces, and each
 * replacement rebinds every row. Each bind loads a rounded image and sets the title, then posts a
 * step that trims the title to two lines within a width derived from the screen. The progress text
 * and finish badge depend on the course type, and a tap goes to the supplied listener with the
 * bound position and course.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.version7.QualifyCourseModel
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_qualifydetail.view.*

import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.OnItemClickListener
import unnamed.ViewUtils

class QualifyDetailAdapter(context: Context, listener:OnItemClickListener): RecyclerView.Adapter<QualifyDetailAdapter.MyHolder>() {
    class MyHolder(view: View): RecyclerView.ViewHolder(view){}

    var context:Context = context
    var listener: OnItemClickListener = listener
    /**
     * Null until setData runs, and getItemCount reports 0 while it is null.
     */
    var courses: MutableList<QualifyCourseModel>? = null
    override fun getItemCount(): Int {
        return courses?.size ?:0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val courseModel = courses?.get(position)
        ImageLoader.loadCornersImage(courseModel?.listImg,R.color.white,26f,26f,0f,0f,holder.itemView.iv_detail)

        holder.itemView.tv_course.text = courseModel?.title
        holder.itemView.tv_course.textSize = 15f
        // 标题文本可用宽度
        val viewWith = (DensityUtil.getScreenWidth(context)-DensityUtil.dp2px(context,33f))/2 -
                DensityUtil.dp2px(context,20f)
        // Width example: on a 1080 px screen where dp2px gives 99 for 33f and 60 for 20f, the
        // width is (1080 - 99) / 2 - 60 = 430 px. The trimming is posted, so it runs after this
        // bind returns.
        holder.itemView.tv_course.post {
            animateTitle(holder,courseModel,viewWith)
        }
        // Every branch sets iv_finish visibility, so a recycled row never keeps a stale badge.
        if (courseModel?.type==2){
            holder.itemView.tv_progress.setText(courseModel.testType)
            // For type 2 the badge appears only when testType equals one exact status string.
            if ("已通过" == courseModel.testType){
                holder.itemView.iv_finish.visibility = View.VISIBLE
            }else{
                holder.itemView.iv_finish.visibility = View.GONE
            }
        }else{
            holder.itemView.tv_progress.setText("已学"+courseModel?.finishNum+"/"+courseModel?.allNum)
            // A zero finishNum hides the badge even when allNum is also 0, so 0/0 does not count
            // as finished; 5/5 shows the badge and 3/5 hides it.
            if (courseModel?.finishNum != 0){
                if (courseModel?.finishNum == courseModel?.allNum){
                    holder.itemView.iv_finish.visibility = View.VISIBLE
                }else{
                    holder.itemView.iv_finish.visibility = View.GONE
                }
            }else {
                holder.itemView.iv_finish.visibility = View.GONE
            }
        }

        // The position is captured at bind time, so the listener gets the index from this bind.
        holder.itemView.setOnClickListener { listener.onItemClick(position,courseModel!!) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(com.dalronia.saleshelper.R.layout.item_qualifydetail,parent,false)
        return MyHolder(view)
    }

    fun setData(data: MutableList<QualifyCourseModel>?){
        this.courses = data
        notifyDataSetChanged()
    }

    companion object {
        private fun animateTitle(
            holder: MyHolder,
            course: QualifyCourseModel?,
            viewWith: Int
        ) {
            ViewUtils.setEllipsisText(holder.itemView.tv_course,15f,2,course?.title, viewWith)
        }
    }
}
