/*
 * Starts a reply from the full-width sheet. It closes the sheet, clears the activity's top-level
 * flag, and then hands pinglun a prompt and the selected comment's user and ids.
 */
package com.dalronia.carrytreasure.activity;

import android.view.View;

import com.dalronia.carrytreasure.bean.News_detail_param;

public class FullWidthReplyClickListener implements View.OnClickListener {
    public final FullWidthCommentMenuListener menuListener;

    public FullWidthReplyClickListener(FullWidthCommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        // 取消菜单
        menuListener.adapter.activity.dialog.cancel();
        // 标记为非一级评论
        menuListener.adapter.activity.isTopLevelComment = false;
        // 构造回复内容
        String replyContent = "回复" + ((News_detail_param.CurrentCommentsList) menuListener.comments.get(menuListener.position)).username + ":";
        // Each field is read from the same entry at position, so the user id, name and comment id
        // all belong to one comment.
        String userId = ((News_detail_param.CurrentCommentsList) menuListener.comments.get(menuListener.position)).userid;
        String username = ((News_detail_param.CurrentCommentsList) menuListener.comments.get(menuListener.position)).username;
        // The reply targets commentid, not comreid, and parentPosition rather than position is the
        // index passed to pinglun. For username abc the prompt is 回复abc:.
        String commentId = ((News_detail_param.CurrentCommentsList) menuListener.comments.get(menuListener.position)).commentid;
        // 回复该评论
        menuListener.adapter.activity.pinglun(replyContent, userId, username, commentId, menuListener.parentPosition, false);
    }
}
