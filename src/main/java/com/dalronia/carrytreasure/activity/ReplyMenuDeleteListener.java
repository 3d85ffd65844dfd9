/*
 * Deletes the reply picked in a comment's reply sheet by its comreid, read from the sheet's list,
 * then closes the sheet.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

import com.dalronia.carrytreasure.bean.News_detail_param;

public class ReplyMenuDeleteListener implements View.OnClickListener {
    public final ReplyMenuClickListener menu;

    public ReplyMenuDeleteListener(ReplyMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {

        // Positions come from the opening menu; the string and the two boolean arguments are fixed
        // here.
        menu.adapter.activity.deleteComment(
                ((News_detail_param.CurrentCommentsList)menu.list.get(menu.position)).comreid, "", true,menu.parentPosition,menu.position,false);
        menu.adapter.activity.dialog.cancel();
    }
}
