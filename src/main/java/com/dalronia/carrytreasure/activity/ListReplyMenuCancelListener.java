/*
 * Closes whichever sheet the activity's dialog field holds when the cancel button of a reply-list
 * sheet is pressed.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

public class ListReplyMenuCancelListener implements View.OnClickListener {
    public final ListReplyMenuClickListener menu;

    public ListReplyMenuCancelListener(ListReplyMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.adapter.activity.dialog.cancel();
    }
}
