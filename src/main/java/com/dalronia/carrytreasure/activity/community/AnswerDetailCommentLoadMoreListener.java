/*
 * Pages the answer's comment list: when the owner activity is not already loading comments, it
 * advances the activity's pageNum and requests that page with the current orderBy and the answer
 * id kept in the comment callback.
 */
package com.dalronia.carrytreasure.activity.community;

import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;

public class AnswerDetailCommentLoadMoreListener implements XRecyclerView.LoadingListener {
    public final AnswerDetailCommentCallback callback;

    public AnswerDetailCommentLoadMoreListener(AnswerDetailCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadMore() {
        AnswerDetailActivity answerDetailActivity = callback.owner;
        // While a load is running, the footer is closed and pageNum is left as it is.
        if (answerDetailActivity.loadingComments) {
            answerDetailActivity.recyclerView.loadMoreComplete();
            return;
        }
        answerDetailActivity.pageNum = answerDetailActivity.pageNum + 1;
        answerDetailActivity.getComment(answerDetailActivity.pageNum, answerDetailActivity.orderBy, callback.answerId);
    }
}
