/*
 * Reports the comment held by a CommentMenuClickListener and then closes the sheet.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

// 举报的Listener
public class CommentRowReportListener implements View.OnClickListener {
    public final CommentMenuClickListener menuListener;

    public CommentRowReportListener(CommentMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        // This passes commentid, an empty string and the comment text, and the dialog closes after
        // reportComment returns.
        menuListener.adapter.activity.reportComment(menuListener.commentlist.commentid, "", menuListener.commentlist.comment);
        menuListener.adapter.activity.dialog.cancel();
    }
}
