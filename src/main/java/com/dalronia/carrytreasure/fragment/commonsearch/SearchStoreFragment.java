/*
 * Shows paged search results from the "livenew-09" endpoint (request type "7") in a list with
 * pull-to-refresh and load-more. A SearchEvent with a new keyword resets paging and calls
 * loadData. Pull-to-refresh reloads page 0, and the load-more listener advances pageNum before
 * calling loadData. loadData posts a JSON body, and its callback either replaces or appends
 * adapter items, shows the empty view or the no-more footer, or shows an error state with a retry
 * button. The event handler, the listeners and the callbacks all share keyword, pageNum, loading
 * and requestSeq.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.commonsearch.SearchStoreAdapter;
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.EmptyStateEvent;
import unnamed.KeyboardUtil;
import unnamed.ResponseCallback;
import unnamed.SearchEvent;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.UserUtil;

public class SearchStoreFragment extends Fragment {
    public XRecyclerView recyclerView;
    public SearchStoreAdapter adapter;
    public MySwipeRefreshLayout refreshLayout;
    public String keyword = "";
    public int pageNum = 0;
    /**
     * True only while a first-page request is in flight. loadData returns early while it is set,
     * so a repeated first-page load or a load-more cannot start until the first-page callback
     * clears it. A new keyword clears it first so its search is sent.
     */
    public boolean loading;
    /**
     * Incremented only by first-page loads. Each callback compares the value it captured with this
     * field. Example: a page-0 request is sent as 1, then a new keyword sends another as 2; the
     * late response from request 1 is dropped.
     */
    private int requestSeq;
    /**
     * Posted rather than run directly, so the spinner turns on only if the first-page request is
     * still loading when the post runs. If the response already cleared loading, nothing is shown.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
            }
        }
    };
    //有无数据
    public RelativeLayout emptyContainer;
    public TextView communityButton;
    /**
     * Set when the search text is cleared, so responses that arrive afterwards are parsed but not
     * shown.
     */
    public boolean keywordEmpty = false;
    public MultiStateView stateView;
    //数据
    public List<LiveNew09Info.PointsItem> pointsItems;
    /**
     * Holds the last parsed response, shared with the callback through the fragment.
     */
    public LiveNew09Info liveInfo;

    /**
     * Handles only refresh events of type "7". An unchanged keyword is ignored, so repeated events
     * do not reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(SearchEvent event) {
        if (event.isRefresh()) {
            if ("7".equals(event.getType())) {
                if (keyword.equals(event.getKeyword())) {
                    return;
                }
                keyword = event.getKeyword();
                if (!keyword.isEmpty()) {
                    keywordEmpty = false;
                    pageNum = 0;
                    // Cleared so that a first-page request still in flight for the old keyword
                    // does not make loadData return early. Its response is later dropped by the
                    // requestSeq check.
                    loading = false;
                    emptyContainer.setVisibility(View.GONE);
                    recyclerView.reset();
                    loadData(keyword);
                } else {
                    // Empty search text hides both the list and the empty view instead of sending
                    // a request.
                    keywordEmpty = true;
                    emptyContainer.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_userlivenews, container, false);
        // The isRegistered check keeps a recreated view from registering the same subscriber
        // twice. The matching unregister happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.refreshlayout);
        recyclerView = (XRecyclerView) view.findViewById(R.id.list_view);
        stateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        emptyContainer = (RelativeLayout) view.findViewById(R.id.emptyContainer);
        communityButton = view.findViewById(R.id.goToCommunity);
        // 设置下拉刷新框颜色
        refreshLayout.setColorSchemeResources(R.color.textColor);
        refreshLayout.setRefreshing(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 设置recyclerview布局
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchStoreAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreProgressStyle(0);
        // Pull-down is handled by the outer refreshLayout, so the list's own pull refresh is off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        // 加载更多监听
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // While a first-page request is running, the footer is closed at once and pageNum
                // is not advanced, so no page number is skipped.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                // Example: after page 0 is shown, reaching the bottom requests page 1.
                pageNum++;
                loadData(keyword);
            }
        });

        // 下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.reset();
                pageNum = 0;
                loadData(keyword);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //为SwipeRefreshLayout添加滚动事件
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //判断recyclerView是否滚动到顶部
                    if (layoutManager.getDecoratedTop(recyclerView.getChildAt(0)) == 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
                // Any change of scroll state hides the soft keyboard.
                KeyboardUtil.hideKeyboard(getActivity());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 加载数据
    public void loadData(String keyword) {
        // No request is sent for an empty keyword.
        if (keyword.isEmpty()) return;
        if (loading) {
            return;
        }
        // Only page 0 marks the fragment busy and starts a new request number. Later pages leave
        // loading false and stop the spinner, and rely on the list footer instead.
        if (pageNum == 0) {
            loading = true;
            requestSeq++;
            refreshLayout.post(refreshRunnable);
        } else {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
        recyclerView.prepareLoading();
        JSONObject object = new JSONObject();
        try {
            object.put("search", keyword);
            object.put("userid", UserUtil.getUserId(getActivity()));
            object.put("type", "7");
            // Page numbers start at 0, matching pageNum.
            object.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback uses the page and request number taken when the request is sent. A response
        // from a request superseded by a newer first-page load is ignored.
        final int requestPage = pageNum;
        final int requestId = requestSeq;
        ApiRequest.request("livenew-09", getActivity(), object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Drops a response whose request was overtaken by a newer first-page load.
                if (requestId != requestSeq) return;
                // The busy state is cleared before parsing, so an exception in parsing still stops
                // the spinner or the footer.
                if (requestPage == 0) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                try {
                    if (!StringUtil.isEmpty(response)) {
                        liveInfo = JSON.parseObject(response, LiveNew09Info.class);
                        // 搜索词已清空时忽略结果
                        if (keywordEmpty) return;
                        // Status "0" means success. Any other status goes to the error branch.
                        if ("0".equals(liveInfo.getStatus())) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            pointsItems = liveInfo.getPointsItemList();
                            stateView.setViewState(0);
                            if (pointsItems != null && pointsItems.size() > 0) {
                                // The first page replaces the adapter's items and later pages
                                // append to them, each with the keyword passed along.
                                if (requestPage == 0) {
                                    adapter.replaceItems(pointsItems, keyword);
                                } else {
                                    adapter.appendItems(pointsItems, keyword);
                                }
                            } else {
                                // An empty first page posts an EmptyStateEvent and shows the empty
                                // container with its community button hidden. An empty later page
                                // only shows the no-more footer.
                                if (requestPage == 0) {// 无数据
                                    EmptyStateEvent emptyEvent = new EmptyStateEvent("empty");
                                    EventBus.getDefault().post(emptyEvent);
                                    emptyContainer.setVisibility(View.VISIBLE);
                                    communityButton.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.GONE);
                                } else {// 无更多数据
                                    recyclerView.showNoMore();
                                }
                            }
                        } else {//其他状态
                            // The error state's retry button resets to page 0 and reloads the
                            // current keyword. For a first-page response, loading was already
                            // cleared above, so the retry is not blocked.
                            stateView.setViewState(1);
                            View errorView = stateView.getView(1);
                            View btnRetry = errorView.findViewById(R.id.retryButton);
                            btnRetry.setOnClickListener(view -> {
                                // The reload is posted to run after the click has been handled.
                                new Handler().post(() -> {
                                    stateView.setViewState(0);
                                    pageNum = 0;
                                    loadData(keyword);
                                });
                            });
                            ToastUtil.Toast2.show(liveInfo.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String response) {
                // A failure only clears the busy state or closes the footer. No message is shown.
                if (requestId != requestSeq) return;
                if (requestPage == 0) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }
}
