/*
 * Cancels the shared dialog on adapter.activity when the cancel option of a
 * CommentMenuClickListener sheet is tapped, and does nothing else.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

// 取消的Listener
public class CommentRowCancelClickListener implements View.OnClickListener {
    public final CommentMenuClickListener menuListener;

    public CommentRowCancelClickListener(CommentMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        menuListener.adapter.activity.dialog.cancel();
    }
}
