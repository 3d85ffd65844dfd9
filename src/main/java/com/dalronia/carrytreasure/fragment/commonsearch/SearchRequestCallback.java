/*
 * Receives the answer to one search request made by SearchNewsFragment and writes it back into
 * that fragment's public fields and views. It first clears the progress that loadResults started,
 * then, on status "0", replaces or appends rows or shows the empty state; on any other status it
 * shows the error view whose retry button repeats this search.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info;
import com.dalronia.saleshelper.R;

import org.greenrobot.eventbus.EventBus;
import unnamed.ToastUtil;
import unnamed.ResponseCallback;
import unnamed.SearchStatusEvent;
import unnamed.StringUtils;

public class SearchRequestCallback implements ResponseCallback {

    public final SearchNewsFragment fragment;
    /**
     * The key this request was sent with, which a retry reuses.
     */
    public final String keyword;

    public SearchRequestCallback(SearchNewsFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(String response) {
        // Which indicator is cleared depends on pageNum at response time: page 0 clears loading
        // and the swipe spinner, later pages close the load-more footer.
        if (fragment.pageNum == 0) {
            fragment.loading = false;
            fragment.refreshLayout.setRefreshing(false);
        } else {
            fragment.recyclerView.loadMoreComplete();
        }
        try {
            if (!StringUtils.isEmpty(response)) {
                fragment.searchResult = JSON.parseObject(response, LiveNew09Info.class);
                // The parsed result is still stored, but nothing is shown once the search box has
                // been cleared.
                if (fragment.keywordCleared) {
                    return;
                }

                if ("0".equals(fragment.searchResult.getStatus())) {
                    fragment.refreshLayout.setVisibility(View.VISIBLE);
                    fragment.resultList = fragment.searchResult.getInforauthorlist();
                    fragment.stateView.setViewState(0);
                    if (fragment.resultList != null && fragment.resultList.size() > 0) {
                        // Rows replace the list on page 0 and are appended on later pages.
                        if (fragment.pageNum == 0) {
                            fragment.adapter.replaceItems(fragment.resultList);
                        } else {
                            fragment.adapter.addItems(fragment.resultList);
                        }
                    } else {
                        // An empty first page posts an "empty" status and swaps the list for the
                        // empty view with its community link hidden; an empty later page marks the
                        // end so load-more stops.
                        if (fragment.pageNum == 0) {
                            SearchStatusEvent stateEvent = new SearchStatusEvent("empty");
                            EventBus.getDefault().post(stateEvent);
                            fragment.emptyLayout.setVisibility(View.VISIBLE);
                            fragment.goToCommunityText.setVisibility(View.GONE);
                            fragment.refreshLayout.setVisibility(View.GONE);
                        } else {
                            fragment.recyclerView.setNoMore(true);
                        }
                    }
                } else {
                    // State 1 is the error view; its retry button gets a listener holding this
                    // callback, so the retry uses this request's keyword.
                    fragment.stateView.setViewState(1);
                    fragment.stateView.getViewForState(1).findViewById(R.id.retryButton).setOnClickListener(new RetryClickListener(this));
                    ToastUtil.INSTANCE.toast(fragment.searchResult.getMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String msg) {
        // Errors clear progress the same way as success but leave the list and state view
        // unchanged.
        if (fragment.pageNum == 0) {
            fragment.loading = false;
            fragment.refreshLayout.setRefreshing(false);
        } else {
            fragment.recyclerView.loadMoreComplete();
        }
    }
}
