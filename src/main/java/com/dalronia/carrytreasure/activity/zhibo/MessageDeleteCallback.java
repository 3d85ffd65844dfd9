/*
 * Acts on the answer to the recall confirmation that MessageMenuListener opens for one message,
 * reading the activity, position and bean from that listener.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import unnamed.ConfirmPopup;

public class MessageDeleteCallback implements ConfirmPopup.CancelCallback {

    public final MessageMenuListener parent;

    public MessageDeleteCallback(MessageMenuListener messageMenuListener) {
        parent = messageMenuListener;
    }

    @Override
    public void onConfirm() {
        // Keeps the activity's playing-audio index aligned with the list after removal. For
        // example, deleting index 2 while audioPosition is 5 moves it to 4, and deleting the
        // playing item itself sets it to -1.
        int index = parent.position;
        int positon = parent.activity.audioPosition;
        if (index < positon) {
            parent.activity.audioPosition--;
        } else if (index == positon) {
            parent.activity.audioPosition = -1;
        }
        parent.activity.addAudioTotalTime(parent.bean, false);
        parent.activity.setDeletePosition(parent.position);
        parent.activity.sendMessageToRongCloud("del", parent.bean.getMsguid(), 0, 0, "N", "N", "", "", "", "M");
    }

    @Override
    public void onCancel() {

    }
}
