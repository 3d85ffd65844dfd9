/*
 * Handles the server response after a comment is posted on an answer, working directly on the
 * owning AnswerDetailActivity's views and adapter. On status "0" it clears the reply box, posts a
 * local refresh event and appends the returned comment to the adapter. It then raises the shown
 * comment count, scrolls the list and installs a load-more listener bound to this callback. Any
 * other status, or a failure body, is read for a "msg" to toast. The answer id kept here is what
 * the load-more listener later uses to request further comment pages.
 */
package com.dalronia.carrytreasure.activity.community;

import android.view.View;

import com.dalronia.carrytreasure.bean.Community.CommentInfo;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.QAR13Info;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonParser;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class AnswerDetailCommentCallback implements ResponseCallback {
    public final AnswerDetailActivity owner;
    public final String answerId;

    public AnswerDetailCommentCallback(AnswerDetailActivity owner, String answerId) {
        this.owner = owner;
        this.answerId = answerId;
    }

    @Override
    public void onSuccess(String result) {
        try {
            if (!StringUtils.isEmptyOrNull(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("status")) {
                    String status = (String) jsonObject.get("status");
                    // Only status "0" counts as success; any other status falls to the msg toast
                    // below, and a response without "status" does nothing.
                    if ("0".equalsIgnoreCase(status)) {
                        owner.noCommentImg.setVisibility(View.GONE);

                        ToastUtils.show("评论成功");
                        owner.replyEdit.setText("");
                        // 发本地刷新事件
                        EventBus.getDefault().post(new LocalRefreshEvent("answertocommunity", "4", owner.getLastPosition(), "add"));
                        // The same response is parsed a second time into QAR13Info; when it
                        // carries no comment object the list is left as it was, but the count text
                        // still updates.
                        QAR13Info qar13Info = JsonParser.parseObject(result, QAR13Info.class);
                        CommentInfo serverComment = qar13Info.getComment();
                        if (serverComment != null) {
                            owner.adapter.addComment(serverComment);
                        }
                        owner.recyclerView.postInvalidate();
                        if (owner.getAnswer() != null) {
                            String commentnum = owner.getAnswer().getCommentnum();
                            if (!StringUtils.isEmptyOrNull(commentnum)) {
                                // Shows the answer's stored count plus one, e.g. "5" becomes
                                // "6个评论"; the stored value itself is not changed here.
                                owner.answerNumText.setText((Integer.parseInt(commentnum) + 1) + "个评论");
                            }
                        }
                        owner.recyclerView.scrollToPosition(2);

                        // Load-more stays enabled whether or not the adapter holds items.
                        if (owner.adapter.getItemCount() == 0) {
                            // An empty adapter shows the placeholder and hides the sort bar,
                            // otherwise the reverse; each branch installs a fresh listener bound
                            // to this callback so later pages use its answer id.
                            owner.noCommentImg.setVisibility(View.VISIBLE);
                            owner.sortLayout.setVisibility(View.GONE);
                            owner.recyclerView.setLoadingListener(new AnswerDetailCommentLoadMoreListener(this));
                        } else {
                            owner.sortLayout.setVisibility(View.VISIBLE);
                            owner.noCommentImg.setVisibility(View.GONE);
                            owner.recyclerView.setLoadingListener(new AnswerDetailCommentLoadMoreListener(this));
                        }
                    } else {
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error is only printed; UI steps already applied before it stay in place.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String error) {
        try {
            if (!StringUtils.isEmptyOrNull(error)) {
                // The error string is read as JSON; one that is not JSON is printed and shows no
                // toast.
                JSONObject object = new JSONObject(error);
                if (object.has("msg")) {
                    ToastUtils.show(object.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
