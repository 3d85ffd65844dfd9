/*
 * Handles replies to the "uc-02" code request: success is ignored, and failure shows the network
 * error toast.
 */
package com.dalronia.carrytreasure.activity

import com.dalronia.saleshelper.R
import unnamed.ResponseCallback
import unnamed.ToastUtil

/**
 * 验证码响应
 */
class SmsCodeCallback : ResponseCallback {

    override fun onSuccess(data: String) {

    }

    override fun onFailure(data: String) {
        ToastUtil.showToastRes(R.string.network_error)
    }

}
