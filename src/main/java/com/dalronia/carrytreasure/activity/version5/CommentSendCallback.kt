/*
 * Handles the server's reply to posting a live comment: an empty reply does nothing, status "0"
 * refreshes the activity's comment list for text comments, and any other status shows the server
 * message or a fallback toast.
 */
package com.dalronia.carrytreasure.activity.version5

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean

import org.greenrobot.eventbus.EventBus
import org.json.JSONException

import unnamed.JsonParser
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

class CommentSendCallback(
    private val comment: String,
    private val activity: LiveDetailActivity
) : ResponseCallback {
    override fun onSuccess(s: String?) {
        try {
            if (!StringUtils.isEmptyOrNull(s)) {
                val info = JsonParser.parse(s, BaseInfo::class.java)
                when (info?.status) {
                    "0" -> {
                        // The sent comment is itself JSON, so it is parsed separately from the
                        // reply to read its msgtype, and only "txt" comments get the refresh and
                        // success toast.
                        val bean = JsonParser.parse(comment, ZhiboMessageBean::class.java)
                        if ("txt" == bean?.msgtype) {
                            activity.seriesCommentFragment?.refreshLive(activity.introBean, 0)
                            // The RefreshEvent goes out only when the activity has a non-empty
                            // series id.
                            if (!StringUtils.isEmptyOrNull(activity.seriesId)){
                                EventBus.getDefault().post(RefreshEvent("refresh"))
                            }
                            ToastUtils.show("评论成功")
                        }
                    }
                    else -> ToastUtils.show(info?.msg ?: "评论失败")
                }
            }
        } catch (e: JSONException) {
            // A JSONException from parsing either the reply or the comment is shown as a toast.
            ToastUtils.show(e.message.toString())
        }
    }

    override fun onError(msg: String?) {
    }
}
