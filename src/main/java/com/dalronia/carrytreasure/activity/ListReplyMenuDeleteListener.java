/*
 * Deletes the reply chosen in a reply-list sheet, identified by its comreid, then closes that
 * sheet.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

import com.dalronia.carrytreasure.bean.News_detail_param;

public class ListReplyMenuDeleteListener implements View.OnClickListener{
    public final ListReplyMenuClickListener menu;

    public ListReplyMenuDeleteListener(ListReplyMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // Both positions come from the opening menu; the string and the two boolean arguments are
        // fixed here.
        menu.adapter.activity.deleteComment(
                ((News_detail_param.CurrentCommentsList)menu.list.get(menu.position)).comreid, "", true,menu.parentPosition,menu.position,false);
        menu.adapter.activity.dialog.cancel();
    }
}
