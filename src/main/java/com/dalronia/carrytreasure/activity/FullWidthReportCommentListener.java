/*
 * Reports the comment selected in the full-width sheet and then closes the sheet.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

import com.dalronia.carrytreasure.bean.News_detail_param;

public class FullWidthReportCommentListener implements View.OnClickListener {
    public final FullWidthCommentMenuListener menuListener;

    public FullWidthReportCommentListener(FullWidthCommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        // This passes the entry's comreid, an empty string and its comment text, all read from the
        // entry at position.
        menuListener.adapter.activity.reportComment(
                ((News_detail_param.CurrentCommentsList) menuListener.comments.get(menuListener.position)).comreid,
                "",
                ((News_detail_param.CurrentCommentsList) menuListener.comments.get(menuListener.position)).comment);
        // The dialog is cancelled only after reportComment returns.
        menuListener.adapter.activity.dialog.cancel();
    }
}
