/*
 * Implements the IM group-message callback with empty handlers, so received group texts and errors
 * are ignored.
 */
package com.dalronia.carrytreasure.activity.version5

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo

import unnamed.ImFacade

class EmptyMemberCallback : ImFacade.GroupMsgCallback {
    override fun onRecvGroupText(msgId: String?, content: String?, from: String?, groupMemberInfo: V2TIMGroupMemberInfo?) {

    }

    override fun onError(errorMsg: String?) {

    }
}
