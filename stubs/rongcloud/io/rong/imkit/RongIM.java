// Stand-in for RongCloud IM kit's io.rong.imkit.RongIM. Never connected here (no network, no IM
// service): a send first passes the interceptor's interceptOnSendMessage (true stops it), then
// fails with ErrorCode.NOT_CONNECTED; history queries answer onError the same way.
package io.rong.imkit;

import java.util.List;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private MessageInterceptor messageInterceptor;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public synchronized void setMessageInterceptor(MessageInterceptor interceptor) {
        this.messageInterceptor = interceptor;
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        send(message, callback);
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        send(message, callback);
    }

    private void send(Message message, IRongCallback.ISendMessageCallback callback) {
        MessageInterceptor interceptor;
        synchronized (this) {
            interceptor = messageInterceptor;
        }
        if (interceptor != null && interceptor.interceptOnSendMessage(message)) {
            return;
        }
        if (callback != null) {
            callback.onError(message, RongIMClient.ErrorCode.NOT_CONNECTED);
        }
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, RongIMClient.ResultCallback<List<Message>> callback) {
        if (callback != null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        }
    }

    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime,
                                         int count, RongIMClient.ResultCallback<List<Message>> callback) {
        if (callback != null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        }
    }
}
