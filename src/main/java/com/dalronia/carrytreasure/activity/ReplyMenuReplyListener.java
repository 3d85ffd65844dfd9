/*
 * Closes the reply sheet and opens comment input addressed to the chosen reply's author, taken
 * from comment.currentcomments at position.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

public class ReplyMenuReplyListener implements View.OnClickListener{
    public final ReplyMenuClickListener menu;

    public ReplyMenuReplyListener(ReplyMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.adapter.activity.dialog.cancel();
        menu.adapter.activity.isTopLevelComment = false;
        // For username X, the prompt becomes "回复X:", followed by that reply's userid, username,
        // commentid and parentPosition.
        menu.adapter.activity.pinglun("回复"+menu.comment.currentcomments.get(menu.position).username+":",
                menu.comment.currentcomments.get(menu.position).userid,
                menu.comment.currentcomments.get(menu.position).username
                ,menu.comment.currentcomments.get(menu.position).commentid,menu.parentPosition, false);
    }
}
