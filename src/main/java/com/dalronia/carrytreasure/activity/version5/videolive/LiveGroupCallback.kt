/*
 * IM callback whose success and error handlers both do nothing with their results.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import com.tencent.imsdk.v2.V2TIMCallback

/**
 * IM 操作回调
 */
class LiveGroupCallback : V2TIMCallback{
	override fun onSuccess() {}
	override fun onError(code: Int, desc: String?) {}
}
