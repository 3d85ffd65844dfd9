/*
 * Message value callback with empty bodies; neither the returned message nor an error code and
 * description is used.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * 消息回调
 */
class LiveMessageSendCallback : V2TIMValueCallback<V2TIMMessage> {
	override fun onSuccess(message: V2TIMMessage?) {}
	override fun onError(code: Int, desc: String?) {}
}
