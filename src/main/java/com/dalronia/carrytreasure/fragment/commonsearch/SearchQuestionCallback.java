/*
 * Applies one page of a question search to SearchQuestionFragment, reading and writing its fields
 * directly. Either outcome first stops the indicator that started the request: the pull-to-refresh
 * spinner and loading flag for page 0, or the load-more footer for later pages. A parsed reply
 * with status "0" replaces the list on page 0 or appends to it on later pages. Any other status
 * shows the retry state and the server's message.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info;
import com.dalronia.saleshelper.R;

import unnamed.EmptyStateEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;

public class SearchQuestionCallback implements ResponseCallback {
    public final SearchQuestionFragment fragment;
    public final String keyword;

    public SearchQuestionCallback(SearchQuestionFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(String response) {
        // pageNum 0 means a fresh search, so the loading flag is cleared only here; later pages
        // end through loadMoreComplete.
        if (fragment.pageNum == 0) {
            fragment.loading = false;
            fragment.swipeRefreshLayout.setRefreshing(false);
        } else {
            fragment.recyclerView.loadMoreComplete();
        }

        try {
            if (!StringUtils.isEmpty(response)) {
                // The parsed reply is stored before the emptyKeyword check, so it is kept even
                // when the page is then dropped.
                SearchQuestionFragment.setLiveInfo(fragment, JSON.parseObject(response, LiveNew09Info.class));
                // the keyword was cleared while the request was running
                if (fragment.emptyKeyword) {
                    return;
                }

                if ("0".equals(SearchQuestionFragment.getLiveInfo(fragment).getStatus())) {
                    fragment.swipeRefreshLayout.setVisibility(View.VISIBLE);
                    SearchQuestionFragment.setQuestionList(fragment, SearchQuestionFragment.getLiveInfo(fragment).getQuestionlist());
                    fragment.stateView.setViewState(0);

                    if (SearchQuestionFragment.getQuestionList(fragment) != null && SearchQuestionFragment.getQuestionList(fragment).size() > 0) {
                        if (fragment.pageNum == 0) {
                            fragment.adapter.setQuestions(SearchQuestionFragment.getQuestionList(fragment));
                        } else {
                            fragment.adapter.addQuestions(SearchQuestionFragment.getQuestionList(fragment));
                        }
                    } else {
                        // An empty page 0 means the search found nothing, while an empty later
                        // page only means the list has ended.
                        if (fragment.pageNum == 0) {
                            EmptyStateEvent event = new EmptyStateEvent("empty");
                            EventBus.getDefault().post(event);
                            fragment.emptyLayout.setVisibility(View.VISIBLE);
                            fragment.swipeRefreshLayout.setVisibility(View.GONE);
                        } else {
                            fragment.recyclerView.showNoMore();
                        }
                    }
                } else {
                    fragment.stateView.setViewState(1);
                    // The retry button is bound again on each error, to a listener that holds this
                    // callback.
                    fragment.stateView.getView(1).findViewById(R.id.retryButton).setOnClickListener(new QuestionRetryClickListener(this));
                    ToastUtil.Companion.show(SearchQuestionFragment.getLiveInfo(fragment).getMsg());
                }
            }
        } catch (Exception e) {
            // Parse and view errors are only printed; the indicators were already stopped above,
            // so the screen does not stay loading.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String e) {
        // A failure changes only the indicators, so the list keeps what earlier pages showed.
        if (fragment.pageNum == 0) {
            fragment.loading = false;
            fragment.swipeRefreshLayout.setRefreshing(false);
        } else {
            fragment.recyclerView.loadMoreComplete();
        }
    }
}
