/*
 * Handles the reply to the background save request. An empty body toasts a save failure, and
 * status "1" toasts the server message. Any other status, a null parse result or a network failure
 * shows nothing.
 */
package com.dalronia.carrytreasure.activity

import com.dalronia.carrytreasure.bean.BaseInfo
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * 保存背景照片回调
 */
class SaveBgCallback : ResponseCallback {
    override fun onSuccess(data: String?) {
        if (StringUtils.isEmptyOrNull(data)) {
            ToastUtils.show("保存背景图片失败")
            return
        }
        val baseInfo =
            JsonParser.fromJson(data, BaseInfo::class.java)
        if (baseInfo != null) {
            if ("1" == baseInfo.status) {
                ToastUtils.show(baseInfo.msg)
            }
        }
    }

    override fun onFailure(error: String?) {
    }

}
