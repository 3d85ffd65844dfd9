/*
 * Starts a reply to the comment held by a CommentMenuClickListener. It closes the sheet, clears
 * the top-level flag and gives pinglun a prompt along with the target's ids.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

// 回复的Listener
public class CommentRowReplyClickListener implements View.OnClickListener {
    public final CommentMenuClickListener menuListener;

    public CommentRowReplyClickListener(CommentMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        menuListener.adapter.activity.dialog.cancel();
        menuListener.adapter.activity.isTopLevelComment = false;
        // The prompt is 回复 plus the target's username and a colon, so username abc gives 回复abc:.
        String replyText = "回复" + menuListener.commentlist.username + ":";
        menuListener.adapter.activity.pinglun(replyText, menuListener.commentlist.userid, menuListener.commentlist.username, menuListener.commentlist.commentid, menuListener.position, false);
    }
}
