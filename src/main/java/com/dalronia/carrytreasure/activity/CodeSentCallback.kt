/*
 * Handles the reply to a verification-code request: a non-empty response whose parsed status is
 * "0" shows a success toast, and every other outcome, including a failure, shows nothing.
 */
package com.dalronia.carrytreasure.activity

import com.dalronia.carrytreasure.bean.BaseInfo
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

// 获取验证码接口的回调
class CodeSentCallback : ResponseCallback{
    override fun onSuccess(response: String?) {
        if (StringUtils.isEmptyOrNull(response)) {
            return
        }
        val info = JsonParser.fromJson(response, BaseInfo::class.java)
        if ("0" == info?.status) {
            // 成功
            ToastUtils.show("验证码发送成功")
        }
    }

    override fun onFailure(error: String?) {

    }
}
