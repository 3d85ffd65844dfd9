/*
 * Handles the server response to an unbind request for userId on behalf of a MeFragment. Status
 * "0" means success: for the cached current user it marks the WeChat bind as "N" and shows an
 * unbind-success toast, while for another user id it clears bindUserId and logs in again. Other
 * statuses toast the server's msg if one is present, and a failed request toasts a network
 * timeout.
 */
package com.dalronia.carrytreasure.fragment

import org.json.JSONException
import org.json.JSONObject

import com.dalronia.carrytreasure.adapter.MyServiceAdapter

import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.LogUtil
import unnamed.LoginHelper
import unnamed.ResponseCallback
import unnamed.StringUtils

/**
 * 解绑回调
 */
class UnbindCallback(private val userId:String,private val fragment: MeFragment)
    : ResponseCallback {
    override fun onSuccess(result: String) {
        try {
            // An empty or null body is ignored with no toast.
            if (!StringUtils.isEmptyOrNull(result)) {
                val obj = JSONObject(result)
                if (("0" == obj.getString("status"))
                ) {
                    if (userId == AppCacheStore.getUserId()) {
                        val myServiceAdapter: MyServiceAdapter? = fragment.myServiceAdapter
                        myServiceAdapter?.updateWeChatBind("N", fragment.nickname)
                        LogUtil.showToast("解绑成功")
                    } else {
                        fragment.bindUserId = ""
                        val loginHelper: LoginHelper? = fragment.loginHelper
                        loginHelper?.login(ApiConfig.LOGIN_TYPE)
                    }
                } else {
                    if (obj.has("msg")) {
                        LogUtil.showToast(obj.getString("msg"))
                    }
                }
            }
        } catch (e: JSONException) {
            // Malformed JSON, or a body without a status key, is only logged.
            e.printStackTrace()
        }
    }

    override fun onFailure(result: String) {
        LogUtil.showToast("网络连接超时")
    }
}
