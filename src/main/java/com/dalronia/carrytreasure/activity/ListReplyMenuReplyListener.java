/*
 * Closes the reply-list sheet and opens the comment input aimed at the chosen reply's author, with
 * isTopLevelComment set to false first.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

import com.dalronia.carrytreasure.bean.News_detail_param;

import java.util.List;

public class ListReplyMenuReplyListener implements View.OnClickListener {
    public final ListReplyMenuClickListener menu;

    public ListReplyMenuReplyListener(ListReplyMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.adapter.activity.dialog.cancel();
        menu.adapter.activity.isTopLevelComment = false;
        // Unchecked cast of the raw list. For username X, the prompt becomes "回复X:", followed by
        // that reply's userid, username, commentid and the parent position.
        List<News_detail_param.CurrentCommentsList> list=(List<News_detail_param.CurrentCommentsList>)menu.list;
        menu.adapter.activity.pinglun("回复" + list.get(menu.position).username + ":",
                list.get(menu.position).userid,
                list.get(menu.position).username,
                list.get(menu.position).commentid,menu.parentPosition, false);
    }
}
