/*
 * Group message callback whose text and error handlers are both empty, so received messages and
 * errors have no effect.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import unnamed.ImFacade

/**
 * 群消息回调
 */
class LiveGroupMemberListener : ImFacade.GroupMsgCallback {
	override fun onRecvGroupText(
		groupID: String?,
		sender: String?,
		text: String?,
		m: V2TIMGroupMemberInfo?
	){}
	override fun onError(err: String?) {}
}
