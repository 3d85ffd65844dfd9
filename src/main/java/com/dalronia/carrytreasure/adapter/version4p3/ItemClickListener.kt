/*
 * Opens the detail screen for a tapped course row, choosing the activity by bean.type: "1" opens
 * the live page, "2" the series page, and "3" the course room with a vipChoose flag set to true.
 * Any other type opens nothing.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.view.View
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version4.LiveBean
import org.jetbrains.anko.startActivity
import unnamed.ParamKeys

class ItemClickListener(val bean: LiveBean, val list: List<LiveBean>, val index: Int, val context: Context, val adapter: VipChooseAdapter,val listener: VipChooseAdapter.ItemListener?) : View.OnClickListener {
    override fun onClick(view: View) {
        // Clearing isnew before navigating lets the row redraw without its new-course label,
        // unless a non-empty tag takes priority in bind. notifyDataSetChanged rebinds every row.
        if ("Y" == bean.isnew) {
            bean.isnew = "N"
            adapter.notifyDataSetChanged()
        }
        when (bean.type) {
            "1" ->
                context.startActivity<LiveDetailActivity>(ParamKeys.liveId to bean.id)
            "2" ->
                context.startActivity<SeriesDetailActivity>(ParamKeys.seriesId to bean.id)
            "3" ->
                context.startActivity<CourseRoomDetailActivity>(ParamKeys.courseId to bean.id, "vipChoose" to true)
        }
    }
}
