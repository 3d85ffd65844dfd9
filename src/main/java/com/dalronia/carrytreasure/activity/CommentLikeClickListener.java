/*
 * Handles a tap on the like option of a comment row menu. With no logged-in user it opens
 * TransitionActivity and leaves the dialog open. Otherwise it marks the row liked once, tells the
 * activity through dianzan, raises the shown count and closes the shared dialog.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.saleshelper.R;

// 点赞按钮点击监听
public class CommentLikeClickListener implements View.OnClickListener {
    public final CommentMenuClickListener menuListener;
    public final TextView zanTextView;

    public CommentLikeClickListener(CommentMenuClickListener menuListener, TextView zanTextView) {
        this.menuListener = menuListener;
        this.zanTextView = zanTextView;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(menuListener.adapter.activity.userId)) {
            // This flag is set to false before the activity starts the login transition page.
            menuListener.adapter.activity.shouldRefreshOnResume = false;
            Intent intent = new Intent();
            intent.setClass(menuListener.adapter.activity, TransitionActivity.class);
            menuListener.adapter.activity.startActivity(intent);
        } else {
            // A row that is already liked goes straight to closing the dialog, so a second tap
            // neither calls dianzan again nor changes the count.
            if (!menuListener.holder.isLiked) {
                zanTextView.setText("已赞");
                menuListener.holder.isLiked = true;
                // The comment id comes from the items entry whose index is stored as the tag on
                // zanCountText, so that tag must parse as an int.
                menuListener.adapter.activity.dianzan(true, menuListener.adapter.items.get(Integer.parseInt(String.valueOf(menuListener.holder.zanCountText.getTag()))).commentid, menuListener.position);
                // Counts under 999 go up by one, so 998 is shown as 999, and a count of 999 is
                // shown as 999+.
                if (Integer.parseInt(menuListener.holder.zanCountText.getText().toString()) < 999) {
                    menuListener.holder.zanCountText.setText(String.valueOf(Integer.parseInt(menuListener.holder.zanCountText.getText().toString()) + 1));
                } else {
                    menuListener.holder.zanCountText.setText("999+");
                }
                menuListener.holder.zanButton.setBackgroundResource(R.drawable.news_yizan);
            }
            // This runs for liked and not-yet-liked rows alike, but only on the logged-in path.
            menuListener.adapter.activity.dialog.cancel();
        }
    }
}
