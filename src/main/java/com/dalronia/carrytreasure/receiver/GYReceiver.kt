/*
 * Receives callbacks from the one-click login SDK by extending GyMessageReceiver. A delivered
 * gyuid is logged and then saved through UserUtil, while init results and errors are only logged,
 * with the error response serialized to JSON by fastjson.
 */
package com.dalronia.carrytreasure.receiver

import android.content.Context
import com.alibaba.fastjson.JSON
import com.g.gysdk.GYResponse
import com.g.gysdk.GyMessageReceiver
import unnamed.LogUtil
import unnamed.UserUtil

/**
 * 一键登录接收广播
 */
class GYReceiver : GyMessageReceiver() {
    /**
     * Log tag shared by all three callbacks.
     */
    var tag = "GYReceiver"

    /**
     * gyuid接收成功
     * @param gyuid gyuid
     */
    override fun onGyUidReceived(context: Context?, gyuid: String?) {
        super.onGyUidReceived(context, gyuid)
        LogUtil.debug(tag, "gyuid：$gyuid")
        // The context and gyuid are passed on unchecked, so null values reach UserUtil as they
        // are.
        UserUtil.saveGyUid(context,gyuid)
    }

    /**
     * 初始化结果回调
     * @param context context
     * @param success 初始化是否成功
     */
    override fun onInit(context: Context?, success: Boolean) {
        super.onInit(context, success)
        LogUtil.debug(tag, "初始化结果：$success")
    }

    /**
     * 初始化失败回调
     * @param context context
     * @param gyReponse 失败信息
     */
    override fun onError(context: Context?, gyReponse: GYResponse?) {
        super.onError(context, gyReponse)
        LogUtil.debug(tag, "初始化失败：" + JSON.toJSONString(gyReponse))
    }

}
