/*
 * Shows paged user search results from the "livenew-09" endpoint (request type "2"), triggered by
 * SearchEvent refreshes of type "3". The list stays hidden until a response with status "0"
 * arrives. Pull-to-refresh, each onResume with a non-empty keyword, and retry all reload page 0,
 * while load-more advances pageNum. Callbacks drop responses whose keyword no longer matches the
 * field. AttentionInfo events update follow state in the adapter without a reload.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.commonsearch.SearchUsersAdapter;
import com.dalronia.carrytreasure.bean.Community.AttentionInfo;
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

public class SearchUsersFragment extends Fragment {
    public XRecyclerView recyclerView;
    public SearchUsersAdapter adapter;
    public MySwipeRefreshLayout refreshLayout;
    public String keyword = "";
    public int pageNum = 0;
    /**
     * True only while a first-page request is in flight. It blocks a new first-page load or
     * load-more until the first-page callback or a new keyword clears it.
     */
    public boolean loading;
    /**
     * Posted rather than run directly, so the spinner appears only if the first-page request is
     * still loading when the post runs.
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
    public MultiStateView stateView;
    //有无数据
    public RelativeLayout emptyContainer;
    public TextView communityButton;
    //数据
    public List<LiveNew09Info.Personlist> userList;
    public LiveNew09Info userInfo;
    /**
     * Set when the search text is cleared, so responses that arrive afterwards are not shown.
     */
    public boolean keywordEmpty = false;

    /**
     * 关注广播处理函数
     *
     * @param attentionInfo 关注数据和行为
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HandleAttention(AttentionInfo attentionInfo) {
        // Events missing either the user id or the follow value are ignored. Otherwise both go to
        // the adapter, so rows match follow changes made elsewhere.
        if (attentionInfo != null) {
            String careuserid = attentionInfo.getCareuserid();
            if (StringUtil.isEmpty(careuserid)) return;
            String isattention = attentionInfo.getIsattention();
            if (StringUtil.isEmpty(isattention)) return;
            adapter.updateAttention(careuserid, isattention);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(SearchEvent event) {
        if (event.isRefresh()) {
            // Only events of type "3" with a changed keyword are handled. Identical repeats are
            // ignored.
            if ("3".equals(event.getType())) {
                if (keyword.equals(event.getKeyword())) {
                    return;
                }
                keyword = event.getKeyword();
                if (!keyword.isEmpty()) {
                    keywordEmpty = false;
                    pageNum = 0;
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);
                    pageNum = 0;
                    // Cleared so that a first-page request still in flight for the old keyword
                    // does not block this one. Its response is dropped by the keyword check in the
                    // callback.
                    loading = false;
                    recyclerView.reset();
                    loadData(keyword);
                } else {
                    // Empty search text hides both the list and the empty view and sends no
                    // request.
                    keywordEmpty = true;
                    refreshLayout.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_user, container, false);
        // The isRegistered check avoids registering twice when the view is recreated. The matching
        // unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.refreshlayout);
        recyclerView = (XRecyclerView) view.findViewById(R.id.list_view);
        stateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        emptyContainer = (RelativeLayout) view.findViewById(R.id.emptyContainer);
        communityButton = view.findViewById(R.id.goToCommunity);
        // This screen never shows the community button.
        communityButton.setVisibility(View.GONE);
        // 设置下拉刷新框颜色
        refreshLayout.setColorSchemeResources(R.color.textColor);
        refreshLayout.setRefreshing(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 设置recyclerview布局
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchUsersAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        // The list starts hidden and becomes visible on a status "0" response or when a new
        // keyword is searched.
        refreshLayout.setVisibility(View.GONE);
        // 加载更多监听
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // During a first-page load, the footer is closed at once and pageNum is left
                // unchanged, so no page is skipped.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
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
                // Any scroll state change hides the soft keyboard.
                KeyboardUtil.hideKeyboard(getActivity());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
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

    /**
     * Each resume reloads from page 0 and replaces the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        // If a first-page request is still running, loadData returns without sending, but the list
        // reset has already happened.
        if (!StringUtil.isEmpty(keyword)) {
            pageNum = 0;
            recyclerView.reset();
            loadData(keyword);
        }
    }

    // 加载数据
    public void loadData(String keyword) {
        // An empty keyword sends nothing, and loading blocks any request until a first-page
        // callback clears it.
        if (keyword.isEmpty()) return;
        if (loading) {
            return;
        }
        // Only page 0 sets loading. Later pages stop the spinner and use the list footer instead.
        if (pageNum == 0) {
            loading = true;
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
            object.put("type", "2");
            object.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The keyword parameter, captured by the callback, is the one the request was sent with.
        // It is compared with the field to detect a changed search.
        ApiRequest.request("livenew-09", getActivity(), object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Responses for a keyword that is no longer current are dropped. Otherwise the busy
                // state is cleared before parsing, so exceptions still stop the spinner or footer.
                if (!keyword.equals(SearchUsersFragment.this.keyword)) return;
                // pageNum is read from the field when the response arrives, not captured when the
                // request was sent.
                if (pageNum == 0) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                try {
                    if (!StringUtil.isEmpty(response)) {
                        // The parsed response is kept in userInfo, and its person list becomes
                        // userList.
                        userInfo = JSON.parseObject(response, LiveNew09Info.class);
                        // 搜索词已清空时忽略结果
                        if (keywordEmpty) return;
                        // Status "0" means success. Any other status shows the error state with a
                        // retry button and a toast with the server message.
                        if ("0".equals(userInfo.getStatus())) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            userList = userInfo.getPersonlist();
                            stateView.setViewState(0);
                            if (userList != null && userList.size() > 0) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                emptyContainer.setVisibility(View.GONE);
                                // Page 0 replaces the adapter's users and later pages append, both
                                // with the keyword passed along.
                                if (pageNum == 0) {
                                    adapter.replaceUsers(userList, keyword);
                                } else {
                                    adapter.appendUsers(userList, keyword);
                                }
                            } else {
                                // An empty first page posts an EmptyStateEvent, shows the empty
                                // container and hides the list. An empty later page only shows the
                                // no-more footer.
                                if (pageNum == 0) {// 无数据
                                    EmptyStateEvent emptyEvent = new EmptyStateEvent("empty");
                                    EventBus.getDefault().post(emptyEvent);
                                    emptyContainer.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                } else {// 无更多数据
                                    recyclerView.showNoMore();
                                }
                            }
                        } else {//其他状态
                            stateView.setViewState(1);
                            View errorView = stateView.getView(1);
                            View btnRetry = errorView.findViewById(R.id.retryButton);
                            btnRetry.setOnClickListener(view -> {
                                // The retry reload is posted to run after the click has been
                                // handled. It resets to page 0 for the current keyword.
                                new Handler().post(() -> {
                                    stateView.setViewState(0);
                                    pageNum = 0;
                                    loadData(keyword);
                                });
                            });
                            ToastUtil.Toast2.show(userInfo.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String response) {
                // A failure for the current keyword only clears the busy state or closes the
                // footer. No message is shown.
                if (!keyword.equals(SearchUsersFragment.this.keyword)) return;
                if (pageNum == 0) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }
}
