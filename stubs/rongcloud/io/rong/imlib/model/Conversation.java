// Stand-in for RongCloud IM's io.rong.imlib.model.Conversation; the app only uses its
// ConversationType values.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE,
        GROUP,
        CHATROOM
    }
}
