/*
 * Reports the reply chosen in a reply-list sheet, passing its comreid and comment text to the
 * activity, then closes the sheet.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

import com.dalronia.carrytreasure.bean.News_detail_param;

public class ListReplyMenuReportListener implements View.OnClickListener{
    public final ListReplyMenuClickListener menu;

    public ListReplyMenuReportListener(ListReplyMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // Both casts must hold; a ClassCastException would end the click before the sheet is
        // cancelled.
        menu.adapter.activity.reportComment(((News_detail_param.CurrentCommentsList)menu.list.get(menu.position)).comreid, "",  ((News_detail_param.CurrentCommentsList)menu.list.get(menu.position)).comment);
        menu.adapter.activity.dialog.cancel();
    }
}
