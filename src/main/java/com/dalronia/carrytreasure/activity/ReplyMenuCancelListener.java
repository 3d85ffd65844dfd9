/*
 * Closes whichever sheet the activity's dialog field holds when the cancel button of a comment's
 * reply sheet is pressed.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

public class ReplyMenuCancelListener implements View.OnClickListener{
    public final ReplyMenuClickListener menu;

    public ReplyMenuCancelListener(ReplyMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.adapter.activity.dialog.cancel();
    }
}
