package unnamed;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * A live-chat IM message: the message, where it came from (source/type, read as sendType:
 * "server", "userself", "userSelfFromInner", "revoked") and, for a revoke, the message id (also
 * read as rongId).
 */
public class IMMessageEvent {
    private V2TIMMessage message;
    private String sendType;
    private String msgId;

    public V2TIMMessage getMessage() {
        return message;
    }

    public void setMessage(V2TIMMessage message) {
        this.message = message;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSource(String source) {
        this.sendType = source;
    }

    public void setType(String type) {
        this.sendType = type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRongId() {
        return msgId;
    }
}
