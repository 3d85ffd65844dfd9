// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTNotificationMessage (a shown
// notification: task id, message id and its payload text).
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String taskId;
    private final String messageId;
    private final String payload;

    public GTNotificationMessage(String taskId, String messageId, String payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPayload() {
        return payload;
    }
}
