/*
 * Shows a paged list of activity from followed users. Page 0 loads on the first lazy display and
 * on pull-to-refresh, and later pages load when the list end is reached. loadTrends copies pageNum
 * into page at send time, so the callbacks branch on the page that was asked for even if pageNum
 * moves later. Each successful page 0 response posts RefreshEvent2 "showMessageAll" or
 * "hideMessageAll", depending on whether any entries came back. markAllRead asks the server to
 * mark everything read and, on success, flags the loaded rows and posts "markall".
 */
package com.dalronia.carrytreasure.fragment.version4;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.adapter.version4.DynamicLeftAdapter;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.version4.Qar43Bean;
import com.dalronia.carrytreasure.bean.version4.Qar43Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCacheStore;
import org.greenrobot.eventbus.EventBus;
import unnamed.JsonParser;
import unnamed.RefreshEvent2;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ViewUtils;

/**
 * 关注动态列表
 */
public class DynamicLeftFragment extends LazyFragment {

    public XRecyclerView recyclerView;
    public MySwipeRefreshLayout refreshLayout;
    public MultiStateView stateView;
    /**
     * Zero-based page index; loadMore advances it, refresh resets it, and a failed later page
     * steps it back.
     */
    public int pageNum = 0;
    public DynamicLeftAdapter adapter;
    /**
     * Only page-0 loads set this flag, so two first-page requests cannot run at once; a load-more
     * asked for while it is set is dropped, so pageNum does not move under a page-0 request.
     */
    public Boolean loading = false;
    /**
     * Holds the most recently parsed response.
     */
    public Qar43Info info;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_newsrecommend_inner;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Shows the loading state before the first request.
        stateView.setViewState(3);
        loadTrends();
    }

    @Override
    public void initView3(View rootView) {
        super.initView3(rootView);
        recyclerView = rootView.findViewById(R.id.xrecycler_view);
        stateView = rootView.findViewById(R.id.multi_state_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.textColor);
        refreshLayout.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        // Pull-down belongs to the swipe layout, so the list's own pull refresh stays off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshLayout.setOnRefreshListener(this::refresh);
        recyclerView.setLoadingListener(this::loadMore);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    View firstItemView = recyclerView.getChildAt(0);
                    int firstItemTop = layoutManager.getDecoratedTop(firstItemView);
                    // Pull-to-refresh is allowed only while the first child's decorated top is at
                    // 0.
                    if (firstItemTop==0){
                        refreshLayout.setEnabled(true);
                    }else{
                        refreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter = new DynamicLeftAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    private void refresh() {
        // If a page 0 request is still running, loadTrends returns at once; that earlier response
        // then stops the spinner and supplies the rows.
        pageNum = 0;
        recyclerView.reset();
        loadTrends();
    }

    private void loadMore() {
        if (loading) {
            // Ends the footer even though no request is made, so the list can ask again later.
            recyclerView.loadMoreComplete();
            return;
        }
        pageNum++;
        loadTrends();
    }

    public final void loadTrends() {
        if (loading)
            return;

        // Only page 0 sets the flag; a later page clears it, but loadMore never reaches here while
        // it is set.
        if (pageNum == 0)
            loading = true;
        else loading = false;

        // The captured page, not pageNum, decides the branches below.
        final int page = pageNum;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", AppCacheStore.getUserId());
            jsonObject.put("pagenum", page);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-43", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String strReq) {
                stateView.setViewState(0);
                if (page == 0) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                if (StringUtils.isEmptyOrNull(strReq)) {
                    // The retry handler calls lazyLoad, which shows the loading state and requests
                    // the current pageNum.
                    ViewUtils.showErrorRetry(stateView, view -> lazyLoad());
                } else {
                    info = JsonParser.fromJson(strReq, Qar43Info.class);
                    // Status "0" marks success; any other status shows the server message and the
                    // retry view.
                    if ("0".equals(info.getStatus())) {
                        List<Qar43Bean> beanList = info.getAttentionTrendsList();
                        if (page == 0) {
                            if (beanList == null || beanList.size() == 0) {
                                // An empty first page hides the message controls and shows state
                                // 2; a non-empty one shows them and replaces the rows.
                                RefreshEvent2 eventBus = new RefreshEvent2(true, "hideMessageAll");
                                EventBus.getDefault().post(eventBus);
                                stateView.setViewState(2);
                            } else {
                                RefreshEvent2 eventBus = new RefreshEvent2(true, "showMessageAll");
                                EventBus.getDefault().post(eventBus);
                                adapter.setData(beanList);
                            }
                        } else {
                            if (beanList == null || beanList.size() == 0) {
                                // An empty later page ends paging; a non-empty one is appended.
                                recyclerView.noMoreLoading();
                            } else {
                                adapter.addItems(beanList);
                            }
                        }
                    } else {
                        ToastUtils.show(info.getMsg());
                        ViewUtils.showErrorRetry(stateView, view -> lazyLoad());
                    }
                }
            }

            @Override
            public void onFailure(String strError) {
                // On failure the loading spinners are stopped. A failed page 0 clears its flag and
                // shows the retry view (pageNum is already 0, so the old rows cannot stay); a failed
                // later page keeps the loaded list and steps pageNum back so the next load-more
                // asks for the same page again.
                if (page == 0) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    ViewUtils.showErrorRetry(stateView, view -> lazyLoad());
                } else {
                    recyclerView.loadMoreComplete();
                    // Steps back only if pageNum has not moved since: page 2 failing while pageNum
                    // is still 2 sets it to 1, but after a refresh reset it to 0 it stays 0.
                    if (pageNum == page) {
                        pageNum = page - 1;
                    }
                }
            }
        });
    }

    //标记所有为已读
    public void markAllRead() {
        // ifAll "Y" with an empty id asks for every entry to be marked.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", AppCacheStore.getUserId());
            jsonObject.put("ifAll", "Y");
            jsonObject.put("id", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-45", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String strReq) {
                if (!StringUtils.isEmptyOrNull(strReq)) {
                    BaseInfo baseInfo = JsonParser.fromJson(strReq, BaseInfo.class);
                    // On success, shows a toast, posts "markall", sets ifread to "1" on each
                    // loaded row and passes the same list back to setData so the rows redraw.
                    if ("0".equals(baseInfo.getStatus())) {
                        ToastUtils.show("标记成功");
                        RefreshEvent2 eventBus = new RefreshEvent2(true, "markall");
                        EventBus.getDefault().post(eventBus);
                        List<Qar43Bean> list = adapter.getData();
                        // With no loaded rows there is nothing to update locally.
                        if (list != null && list.size() > 0) {
                            for (Qar43Bean bean : list) {
                                bean.setIfread("1");
                            }
                            adapter.setData(list);
                        }
                    } else {
                        ToastUtils.show(baseInfo.getMsg());
                    }
                }
            }

            // Failures are ignored, and nothing is shown.
            @Override
            public void onFailure(String strError) {

            }
        });
    }
}
