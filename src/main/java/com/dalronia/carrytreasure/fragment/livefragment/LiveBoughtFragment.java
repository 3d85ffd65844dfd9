/*
 * Shows a paged list of courses for the current user and type inside a multi-state container that
 * switches between content, loading, empty and error views. initView3 binds the views, reads the
 * user id and the "type" argument, picks the request key from type, and wires swipe refresh,
 * load-more and scroll handling. initData then shows the loading view and calls loadData, whose
 * callback replaces the list on page 0 or appends on later pages. pageNum and loading are shared
 * by the refresh, load-more and callback paths, and loadData uses fields set in initView3, so
 * initView3 must run first.
 */
package com.dalronia.carrytreasure.fragment.livefragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.zhibo.LiveCollAdapter;
import com.dalronia.carrytreasure.bean.zhibo.Live68;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.UserUtil;
import unnamed.StringUtils;

/**
 *我买的
 */
public class LiveBoughtFragment extends LazyFragment {
    /**
     * Holds the last parsed response and is only read inside the success callback.
     */
    private Live68 liveData;
    private LiveCollAdapter adapter;
    private MySwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    /**
     * Zero-based page sent as pagenum: 0 is the first page or a refresh, and each load-more adds
     * one.
     */
    private int pageNum = 0;
    private MultiStateView stateView;
    private String userId;
    /**
     * Set while a page-0 request is pending, so load-more does not append during a refresh.
     */
    private boolean loading = false;
    private String type = "1";
    /**
     * Stays empty until initView3 chooses it from type.
     */
    private String requestKey = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    /**
     * 显示错误
     */
    private void showErrorView() {
        // 1: 网络错误
        stateView.setViewState(1);
        View erView = stateView.getViewForState(1);
        // The error view may not be available, and then there is nothing to attach the retry click
        // to.
        if (erView == null) {
            return;
        }
        ImageView erRe = erView.findViewById(R.id.net_error_image);
        // Retry reloads the current pageNum rather than page 0, so a failed load-more asks again
        // for that same page.
        erRe.setOnClickListener(v -> {
            // 3: 加载中
            stateView.setViewState(3);
            loadData();
        });
    }

    public void loadData() {
        // A call made while page 0 is pending is dropped; pulling to refresh twice sends only one
        // request.
        if (loading) {
            return;
        }
        // Only a first-page request blocks later calls; a load-more request clears the flag
        // instead.
        if (pageNum == 0) {
            loading = true;
        } else {
            loading = false;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userId);
            obj.put("type", type);
            obj.put("pagenum", pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is the JSON text with userid, type and pagenum, sent under requestKey.
        HttpRequest.request(requestKey, getActivity(), obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (pageNum == 0) {//加载成功
                    // 0: 显示内容
                    stateView.setViewState(0);
                    refreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    // For a later page the load-more footer is finished and the content view is
                    // shown again.
                    stateView.setViewState(0);
                    recyclerView.loadMoreComplete();
                }
                // An empty response leaves the list unchanged; the spinners were already stopped
                // above.
                if (!StringUtils.isEmpty(response)) {
                    liveData = JSON.parseObject(response, Live68.class);
                    // Status "0" marks success; any other status shows the error view with retry.
                    if ("0".equals(liveData.getStatus())) {
                        List<Live68.InnerInfo> courselist = liveData.getCourselist();
                        // For example, page 2 returning ten items appends them, while page 0
                        // returning items replaces everything shown.
                        if (courselist.size() > 0) {
                            if (pageNum == 0) {
                                adapter.replaceItems(courselist);
                            } else {
                                adapter.addItems(courselist);
                            }
                        } else {
                            // An empty first page shows the empty view with its text; an empty
                            // later page marks the end so the footer stops asking for more.
                            if (pageNum == 0) {
                                // 2: 空数据
                                stateView.setViewState(2);
                                View erView = stateView.getViewForState(2);
                                if (erView == null) {
                                    return;
                                }
                                TextView emptyText = erView.findViewById(R.id.empty_text);
                                emptyText.setText("暂无内容~");
                            } else {
                                recyclerView.setNoMore(true);
                            }

                        }
                    } else {
                        showErrorView();
                    }
                }
            }

            @Override
            public void onFailure(String response) {
                if (pageNum == 0) {
                    stateView.setViewState(0);
                    refreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                // Every failure ends on the error view, after the page-0 spinner or the load-more
                // footer has been released.
                showErrorView();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The loading view stays up until the first callback switches state.
        stateView.setViewState(3);
        loadData();
    }

    @Override
    public void initView3(View rootView) {
        super.initView3(rootView);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.content_view);
        stateView = rootView.findViewById(R.id.stealthier_multi_state_view);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        userId = UserUtil.getUserId(getActivity());
        // Without arguments, type keeps its default "1".
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        // Type "4" gets its own request key; every other type, including the default, uses the
        // other one.
        if ("4".equals(type)) {
            requestKey = "livenew-142";
        } else {
            requestKey = "livenew-149";
        }
        refreshLayout.setColorSchemeResources(R.color.textColor);
        // Pull to refresh resets the list and reloads from page 0.
        refreshLayout.setOnRefreshListener(() -> {
            pageNum = 0;
            recyclerView.reset();
            loadData();
        });
        // The list's own pull refresh is off; the outer swipe layout does refreshing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Swipe refresh is enabled only when the first attached row sits flush with
                    // the top, with a decorated top of 0, so an upward drag in the middle of the
                    // list does not start a refresh.
                    int topRowVerticalPosition = recyclerView.getLayoutManager().getDecoratedTop(recyclerView.getChildAt(0));
                    if (topRowVerticalPosition == 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        recyclerView.setLoadingListener(() -> {
            // While a page-0 request runs, the footer is closed at once and pageNum is left
            // unchanged.
            if (loading) {
                recyclerView.loadMoreComplete();
                return;
            }
            // For example, after page 0 the first scroll to the end requests page 1.
            pageNum++;
            loadData();
        });
        adapter = new LiveCollAdapter(getActivity(), "livebuy", type);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives Boolean events on the main thread; true clears the list and reloads from page 0,
     * and false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGroup(Boolean update) {
        if (update) {
            recyclerView.reset();
            pageNum = 0;
            loadData();
        }
    }
}
