/*
 * Handles the two entries of a per-message popup menu in MasterLectureActivity, using the
 * activity, list position and message bean captured when the menu was built. Any tap first
 * dismisses the popup window. The recall entry asks for confirmation through ConfirmPopup before
 * MessageDeleteCallback acts, and the other entry passes the message's send time and position to
 * showContentType.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.view.View;

import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean;
import com.dalronia.saleshelper.R;

import unnamed.ConfirmPopup;

public class MessageMenuListener implements View.OnClickListener{

    public final MasterLectureActivity activity;
    public final int position;
    public final ZhiboMessageBean bean;

    public MessageMenuListener(MasterLectureActivity activity,int pos,ZhiboMessageBean msg) {
        this.activity = activity;
        this.position = pos;
        this.bean = msg;
    }

    @Override
    public void onClick(View v) {
        activity.inviteWindow.dismiss();
        switch (v.getId()) {
            case R.id.dialog_mycard_takePhoto://撤回
                new ConfirmPopup().show(activity, "是否撤回该消息？", "", true, "是", true, "否", new MessageDeleteCallback(this));
                break;
            case R.id.dialog_mycard_pickPhoto:
                activity.showContentType(bean.getSendtime(), position);
                break;
            default:
                break;
        }
    }
}
