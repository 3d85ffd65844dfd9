/*
 * Closes the comment action sheet that CommentMenuListener opened, by cancelling the dialog that
 * listener stored on the activity.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final CommentMenuListener menuListener;

    public CancelClickListener(CommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        menuListener.adapter.activity.dialog.cancel();
    }
}
