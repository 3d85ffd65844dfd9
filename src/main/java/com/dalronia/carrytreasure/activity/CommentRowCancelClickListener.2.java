package com.dalronia.carrytreasure.activity;

import android.view.View;

public class CommentRowCancelClickListener implements View.OnClickListener {

    final CommentMenuClickListener menu;

    CommentRowCancelClickListener(CommentMenuClickListener menu) {

        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // Cancels whichever dialog the activity holds now, which is the one this menu opened.
        menu.adapter.activity.dialog.cancel();
    }
}
