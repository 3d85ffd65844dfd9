/*
 * Result callback handed to getRemote's server history request. Neither onSuccess nor onError acts
 * on what it receives.
 */
package com.dalronia.carrytreasure.activity.rongyun

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class HistoryResultCallback : RongIMClient.ResultCallback<List<Message>>() {
    override fun onSuccess(messages: List<Message>?) {}

    override fun onError(errorCode: RongIMClient.ErrorCode?) {}

}
