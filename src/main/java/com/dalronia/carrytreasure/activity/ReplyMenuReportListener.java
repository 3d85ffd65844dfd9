/*
 * Reports the reply at position in comment.currentcomments, passing its comreid and text to the
 * activity, then closes the sheet.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

public class ReplyMenuReportListener implements View.OnClickListener{
    public final ReplyMenuClickListener menu;

    public ReplyMenuReportListener(ReplyMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.adapter.activity.reportComment(menu.comment.currentcomments.get(menu.position).comreid,"",menu.comment.currentcomments.get(menu.position).comment);
        menu.adapter.activity.dialog.cancel();
    }
}
