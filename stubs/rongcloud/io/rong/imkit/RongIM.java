// Stand-in for RongCloud IM kit's io.rong.imkit.RongIM. There is no IM service here: a send is
// delivered within the app's process. It first passes the interceptor's interceptOnSendMessage
// (true stops it), is then kept for its conversation (type and target id) with a message id, a
// send time and a message uId, and is answered onAttached and onSuccess with the message. History
// queries answer the kept messages of a conversation, newest first.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private MessageInterceptor messageInterceptor;
    /** Kept messages by conversation ("type/targetId"), oldest first. */
    private final Map<String, List<Message>> conversations = new HashMap<>();
    private int lastMessageId;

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
        synchronized (this) {
            message.setMessageId(++lastMessageId);
            message.setSentTime(System.currentTimeMillis());
            message.setUId(UUID.randomUUID().toString().toUpperCase());
            conversations.computeIfAbsent(key(message.getConversationType(), message.getTargetId()),
                    k -> new ArrayList<>()).add(message);
        }
        if (callback != null) {
            callback.onAttached(message);
            callback.onSuccess(message);
        }
    }

    /** Up to count kept messages older than the message oldestMessageId (-1: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, RongIMClient.ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            List<Message> kept = conversations.getOrDefault(key(type, targetId), new ArrayList<>());
            for (int i = kept.size() - 1; i >= 0 && result.size() < count; i--) {
                if (oldestMessageId < 0 || kept.get(i).getMessageId() < oldestMessageId) {
                    result.add(kept.get(i));
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** Up to count kept messages sent before dateTime (0: the newest), newest first. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime,
                                         int count, RongIMClient.ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            List<Message> kept = conversations.getOrDefault(key(type, targetId), new ArrayList<>());
            for (int i = kept.size() - 1; i >= 0 && result.size() < count; i--) {
                if (dateTime <= 0 || kept.get(i).getSentTime() < dateTime) {
                    result.add(kept.get(i));
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }
}
