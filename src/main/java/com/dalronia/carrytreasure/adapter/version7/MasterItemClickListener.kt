/*
 * Routes clicks on master tiles. Without a stored user id, every tile opens the login screen.
 * Otherwise the target depends on the tile's courseroomid.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.View
import com.dalronia.carrytreasure.activity.version5.MasterClassActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity
import com.dalronia.carrytreasure.bean.version7.VipClass
import org.jetbrains.anko.startActivity
import unnamed.HttpRequest
import unnamed.ParamKeys
import unnamed.StringUtils
import unnamed.UserUtil

class MasterItemClickListener(private val vipClass: VipClass, private val holder: HomeMasterAdapter.MyHolder, private val list: List<VipClass>?, private val position: Int, private val context: Context) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The login check comes first, so the more tile also opens login until a user id is
        // stored.
        if (StringUtils.isEmpty(UserUtil.getUserId(context))) {
            context.startActivity<ELoginActivity>()
        } else {
            // An empty courseroomid opens MasterClassActivity and sends no statistics. "-100"
            // opens the listening history. Any other value, such as "123", opens
            // CourseRoomDetailActivity with that id under ParamKeys.COURSE_ROOM_ID.
            if (StringUtils.isEmpty(vipClass.courseroomid))
                context.startActivity<MasterClassActivity>()
            else if ("-100" == vipClass.courseroomid) {//听课历史
                //统计
                HttpRequest.sendStatistics(context, "7-6-1-3")
                context.startActivity<ListenerHistoryActivity>()
            } else {
                //统计
                HttpRequest.sendStatistics(context, "7-6-1-4")
                context.startActivity<CourseRoomDetailActivity>(*arrayOf(ParamKeys.COURSE_ROOM_ID to vipClass.courseroomid))
            }
        }
    }

}
