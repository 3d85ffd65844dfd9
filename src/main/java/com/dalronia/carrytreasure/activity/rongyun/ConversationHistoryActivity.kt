/*
 * Loads the history of one private RongIM conversation when the screen is created. onCreate sets
 * the layout and then calls initView, which asks RongIM for up to 20 stored messages, passing -1
 * as the starting message id. Depending on that result, getRemote then asks the server for more of
 * the same conversation. The server's answer is delivered to HistoryResultCallback rather than to
 * this activity.
 */
package com.dalronia.carrytreasure.activity.rongyun

import android.os.Bundle

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import unnamed.HistoryMessageAdapter

class ConversationHistoryActivity : BaseActivity() {
    var adapter: HistoryMessageAdapter? = null

    /**
     * Requests up to 20 server-side messages for the same conversation id, with sendTime as the
     * time bound. Each call hands the result to a new HistoryResultCallback, so nothing comes back
     * here.
     */
    fun getRemote(sendTime: Long) {
        RongIM.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.PRIVATE
                , "US000000000000000001"
                , sendTime
                , 20, HistoryResultCallback())
    }

    fun initView() {
        RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE
                , "US000000000000000001"
                , -1
                , 20, object : RongIMClient.ResultCallback<List<Message>>() {

            override fun onSuccess(messages: List<Message>?) {
                // A null or empty local result falls back to a server request with time 0.
                if (messages == null) {
                    getRemote(0)
                } else {
                    if (messages.isEmpty()) {
                        getRemote(0)
                    } else {
                        val entryList = messages
                        // Only the final index does anything, so getRemote runs exactly once, with
                        // the sentTime of the last message in the list. For example, with three
                        // messages it fires at i = 2.
                        for (i in messages.indices) {
                            if (i == messages.size - 1) {
                                getRemote(entryList[i].sentTime)
                            }
                        }
                    }
                }
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {}

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_history)
        initView()
    }
}
