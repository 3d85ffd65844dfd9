/*
 * Handles the server reply after a comment is sent on a series. messageJson holds the message that
 * was sent, and it is parsed only once the server reports status "0". Only a "txt" message makes
 * the activity's commentFragment refresh with seriesIntro and 0, followed by a toast. A non-"0"
 * status shows the server msg, and a JSONException shows its message.
 */
package com.dalronia.carrytreasure.activity.version5

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean

import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

class SeriesDetailCommentCallback(private val messageJson:String, private val activity: SeriesDetailActivity) : ResponseCallback {
    override fun onSuccess(string: String?) {
        try {
            if (StringUtils.isEmptyOrNull(string)) {return }
            val baseInfo = JsonParser.fromJson(string, BaseInfo::class.java)
            if ("0" == baseInfo?.status) {
                val zhiboMessageBean = JsonParser.fromJson(messageJson, ZhiboMessageBean::class.java)
                // Other msgtype values, or a messageJson that does not parse, give no refresh and
                // no toast.
                if ("txt" == zhiboMessageBean?.msgtype) {
                    if (activity.commentFragment != null) {
                        activity.commentFragment?.refreshSeries(activity.seriesIntro, 0)
                    }
                    ToastUtils.showToast("评论成功")
                }
            }else{
                // On a non-"0" status the server message is shown when one is present.
                baseInfo?.msg?.let { ToastUtils.showToast(it) }
            }
        }catch (e:org.json.JSONException){
            ToastUtils.showToast(e.message.toString())
        }
    }

    /**
     * Transport failures are ignored, with no toast or retry.
     */
    override fun onFailure(bo: String?) {}
}
