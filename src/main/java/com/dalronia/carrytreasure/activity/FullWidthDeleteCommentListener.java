/*
 * Handles the delete action of the full-width sheet, which is attached only when the selected
 * comment's userid matched the current user.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

import com.dalronia.carrytreasure.bean.News_detail_param;

public class FullWidthDeleteCommentListener implements View.OnClickListener {
    public final FullWidthCommentMenuListener menuListener;

    public FullWidthDeleteCommentListener(FullWidthCommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        // This sends comreid rather than commentid, with Boolean true, followed by parentPosition
        // and then position.
        menuListener.adapter.activity.deleteComment(
                ((News_detail_param.CurrentCommentsList) menuListener.comments.get(menuListener.position)).comreid,
                "",
                Boolean.valueOf(true),
                menuListener.parentPosition,
                menuListener.position,
                false);
        // The sheet closes after deleteComment returns, so the shared dialog field must still hold
        // it.
        menuListener.adapter.activity.dialog.cancel();
    }
}
