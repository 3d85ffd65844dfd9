/*
 * Handles the server response to a reply posted through the course action in
 * LivePlayerAdapter.MyHolder.postReply. On success it tells the comment list to refresh over
 * EventBus; otherwise it shows a toast.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo

import org.greenrobot.eventbus.EventBus
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

class CourseReplyCallback: ResponseCallback {
    override fun onSuccess(response: String?) {
        if (StringUtils.isEmptyOrNull(response)) {
            ToastUtils.show("回复失败")
            return
        }
        // A status of "0" means success. On any other status only the server's msg is shown, and
        // nothing is shown if msg is null.
        val baseInfo = JsonParser.fromJson(response, BaseInfo::class.java)
        if ("0" == baseInfo?.status) {
            //刷新列表
            EventBus.getDefault().post(RefreshEvent2(true, "sendReply"))
            ToastUtils.show("回复成功")
        } else {
            baseInfo?.msg?.let { ToastUtils.show(it) }
        }
    }

    override fun onFailure(error: String?) {
    }
}
