/*
 * Deletes the comment held by a CommentMenuClickListener and then closes its sheet.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

// 删除的Listener
public class CommentRowDeleteListener implements View.OnClickListener {
    public final CommentMenuClickListener menuListener;

    public CommentRowDeleteListener(CommentMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        // This passes commentlist.commentid with Boolean false and position, where
        // DeleteCommentListener passes comreid and true. The dialog is cancelled only after the
        // call returns.
        menuListener.adapter.activity.deleteComment(menuListener.commentlist.commentid, "", Boolean.valueOf(false), menuListener.position, 0, false);
        menuListener.adapter.activity.dialog.cancel();
    }
}
