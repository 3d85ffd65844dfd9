/*
 * Handles the server response to a reply sent as a chat message through the live action in
 * LivePlayerAdapter.MyHolder.postReply. On success it asks the comment list to refresh over
 * EventBus and shows a toast.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo

import org.greenrobot.eventbus.EventBus
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

class LiveReplyCallback: ResponseCallback {
    override fun onSuccess(response: String?) {
        // Unlike CourseReplyCallback, an empty response is ignored without any toast.
        if (StringUtils.isEmptyOrNull(response)) {
            return
        }
        val baseInfo = JsonParser.fromJson(response, BaseInfo::class.java)
        // A status of "0" means success. On any other status only the server's msg is shown, and
        // only if it is not null.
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
