/*
 * Callback for a chat message the user sends through the IM SDK. On success it echoes text
 * messages into the local barrage list and announces them on EventBus. On failure it logs the
 * error description and calls ImFacade's clearLocal for the activity's user.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import android.view.View

import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

import org.greenrobot.eventbus.EventBus
import unnamed.ImFacade
import unnamed.IMMessageEvent
import unnamed.Logger

class SendMessageCallback(
    private val info: ChatInfo,
    private val activity: VideoLiveActivity
) : V2TIMValueCallback<V2TIMMessage> {
    override fun onSuccess(message: V2TIMMessage?) {
        // Only text messages whose msg does not start with "tjke" are echoed. Other sends succeed
        // with no local effect.
        if ("txt" == info?.msgtype && !info.msg?.startsWith("tjke")!!) {
            activity.barrageAdapter?.addItemAndScroll(info, activity.findViewById<XRecyclerView>(R.id.recyclerView_barrage))
            activity.findViewById<BorderTextView>(R.id.tv_new_message).visibility = View.GONE
            var event = IMMessageEvent()
            event.setMessage(message)
            // Subscribers receive the sent message tagged with source "userself".
            event.setSource("userself")
            EventBus.getDefault().post(event)
            //新增特权课时把自己发送的信息手动添加到列表当中
            if ("Y" == activity.course?.ifSpecialClass){
                // The timestamp is multiplied by 1000 before it is stored, so 1234 becomes
                // "1234000". A null message leaves createtime null.
                info.createtime = message?.timestamp?.times(1000)?.toString()
                activity.chatMessages?.add(info)
            }
        }
    }

    override fun onError(code: Int, desc: String?) {
        // 打印发送失败的错误信息
        Logger.d("send error", desc)
        ImFacade.core.clearLocal(activity, activity.userid)
    }
}
