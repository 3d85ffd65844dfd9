/*
 * Same paging as the comment-callback listener but bound to AnswerDetailListCallback: it skips
 * while the activity is loading comments, otherwise bumps pageNum and fetches that page with the
 * current orderBy and the callback's answer id.
 */
package com.dalronia.carrytreasure.activity.community;

import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;

public class AnswerDetailListLoadMoreListener implements XRecyclerView.LoadingListener {
    public final AnswerDetailListCallback callback;

    public AnswerDetailListLoadMoreListener(AnswerDetailListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadMore() {
        AnswerDetailActivity answerDetailActivity = callback.owner;
        if (answerDetailActivity.loadingComments) {
            answerDetailActivity.recyclerView.loadMoreComplete();
            return;
        }
        answerDetailActivity.pageNum = answerDetailActivity.pageNum + 1;
        answerDetailActivity.getComment(answerDetailActivity.pageNum, answerDetailActivity.orderBy, callback.answerId);
    }
}
