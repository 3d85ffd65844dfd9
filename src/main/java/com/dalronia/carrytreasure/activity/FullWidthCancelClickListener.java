/*
 * Closes the full-width comment sheet by cancelling the dialog that FullWidthCommentMenuListener
 * stored on the activity.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

public class FullWidthCancelClickListener implements View.OnClickListener {
    public final FullWidthCommentMenuListener menuListener;

    public FullWidthCancelClickListener(FullWidthCommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        menuListener.adapter.activity.dialog.cancel();
    }
}
