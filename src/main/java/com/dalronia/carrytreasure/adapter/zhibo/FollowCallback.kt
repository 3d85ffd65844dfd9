/*
 * Handles the reply to a follow toggle. On status "0" it writes flag into the item at position,
 * shows a follow or unfollow toast and refreshes the adapter; otherwise it shows the server's msg
 * if present.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import org.json.JSONException
import org.json.JSONObject
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

class FollowCallback(val flag:String, val items: MutableList<AttentionInfo>?, val position: Int, val adapter: AttentionAndFansAdapter) : ResponseCallback {
    override fun onSuccess(success: String?) {
        try {
            if (!StringUtils.isEmptyOrNull(success)) {
                val jsonObject = JSONObject(success)
                if (jsonObject.has("status")) {
                    // status is expected as a JSON string; a reply without status changes nothing.
                    val status = jsonObject.get("status") as String
                    if ("0" == status) {
                        if ("Y" == flag) {
                            items?.get(position)?.isattention = "Y"
                            ToastUtils.show("关注成功")
                        }else{
                            items?.get(position)?.isattention = "N"
                            ToastUtils.show("取消关注")
                        }
                        adapter.notifyDataSetChanged()
                    }else if (jsonObject.has("msg")) {
                        val msg = jsonObject.getString("msg")
                        ToastUtils.show(msg)
                    }
                }
            }
        } catch (e: JSONException) {
            // Malformed JSON is only logged, leaving the item unchanged.
            e.printStackTrace()
        }
    }

    override fun onFailure(failure: String?) {

    }

}
