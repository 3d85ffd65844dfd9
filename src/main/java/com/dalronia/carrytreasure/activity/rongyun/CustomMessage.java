package com.dalronia.carrytreasure.activity.rongyun;

import io.rong.imlib.model.MessageContent;

/**
 * The circle chat's own message type: its content is the message JSON the circle screens build
 * (text, picture, audio, course card or question).
 */
public class CustomMessage extends MessageContent {
    private final String content;

    private CustomMessage(String content) {
        this.content = content == null ? "" : content;
    }

    public static CustomMessage obtain(String content) {
        return new CustomMessage(content);
    }

    public String getContent() {
        return content;
    }
}
