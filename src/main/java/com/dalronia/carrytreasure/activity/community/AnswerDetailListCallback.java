/*
 * Handles one page of comments fetched for an answer and writes the result into the owning
 * AnswerDetailActivity. The first page clears the loading flag, stops the swipe refresh and shows
 * the list. Every successful response closes the load-more footer, stores the parsed QAR08Info and
 * passes a non-empty comment list to setCommentList. It then shows or hides the sort bar by
 * adapter size and installs a load-more listener bound to this callback. Failures reset the same
 * loading states for that page and toast the server's "msg".
 */
package com.dalronia.carrytreasure.activity.community;

import android.view.View;

import com.dalronia.carrytreasure.bean.Community.QAR08Info;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonParser;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class AnswerDetailListCallback implements ResponseCallback {
    public final AnswerDetailActivity owner;
    public final int page;
    public final String answerId;

    public AnswerDetailListCallback(AnswerDetailActivity owner, int page, String answerId) {
        this.owner = owner;
        this.page = page;
        this.answerId = answerId;
    }

    @Override
    public void onSuccess(String result) {
        try {
            // Only the first-page response clears the loading flag and stops the swipe spinner;
            // later pages only close the footer.
            if (page == 0) {
                owner.loadingComments = false;
                owner.swipeRefresh.setRefreshing(false);
                owner.recyclerView.setVisibility(View.VISIBLE);
            }
            owner.recyclerView.loadMoreComplete();
            if (!StringUtils.isEmptyOrNull(result)) {
                owner.setQar08Info(JsonParser.parseObject(result, QAR08Info.class));
                if (owner.getQar08Info() != null) {
                    if ("0".equalsIgnoreCase(owner.getQar08Info().getStatus())) {
                        // A null or empty clist leaves the current comments untouched.
                        if (owner.getQar08Info().getClist() != null) {
                            if (owner.getQar08Info().getClist().size() != 0) {
                                owner.setCommentList(owner.getQar08Info().getClist());
                            }
                        }
                    } else {
                        // A non-"0" status toasts the server message instead of touching the list.
                        ToastUtils.show(owner.getQar08Info().getMsg());
                    }
                }
            }

            if (owner.adapter.getItemCount() == 0) {
                owner.sortLayout.setVisibility(View.GONE);
                owner.recyclerView.setLoadingListener(new AnswerDetailListLoadMoreListener(this));
            } else {
                owner.sortLayout.setVisibility(View.VISIBLE);
                owner.recyclerView.setLoadingListener(new AnswerDetailListLoadMoreListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String error) {
        // Failure mirrors success: page 0 ends the refresh, other pages close the footer.
        if (page == 0) {
            owner.loadingComments = false;
            owner.swipeRefresh.setRefreshing(false);
        } else {
            owner.recyclerView.loadMoreComplete();
        }
        try {
            if (!StringUtils.isEmptyOrNull(error)) {
                JSONObject object = new JSONObject(error);
                if (object.has("msg")) {
                    ToastUtils.show((object.getString("msg")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
