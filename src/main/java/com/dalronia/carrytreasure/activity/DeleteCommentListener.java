/*
 * Handles the delete action of the CommentMenuListener sheet, which is attached only when the
 * comment's userid matched the current user.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

import com.dalronia.carrytreasure.bean.News_detail_param;

public class DeleteCommentListener implements View.OnClickListener {
    public final CommentMenuListener menuListener;

    public DeleteCommentListener(CommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        // This sends the entry's comreid with Boolean true, then parentPosition and position in
        // that order, so the activity receives both indexes the menu listener holds.
        menuListener.adapter.activity.deleteComment(
                ((News_detail_param.CurrentCommentsList) menuListener.comments.get(menuListener.position)).comreid,
                "",
                Boolean.valueOf(true),
                menuListener.parentPosition,
                menuListener.position,
                false);
        // The dialog is cancelled after deleteComment returns.
        menuListener.adapter.activity.dialog.cancel();
    }
}
