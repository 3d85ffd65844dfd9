/*
 * Shows paged live-stream search results for a keyword that arrives by EventBus. A SearchEvent of
 * type "2" stores the keyword and resets paging, then loadData sends a "livenew-09" request with
 * the keyword, user id, type "3" and page number. The callback parses the reply into LiveNew09Info
 * and then replaces or appends the adapter rows, shows the empty layout, or shows the error state
 * with a retry button. Pull-to-refresh restarts from page 0, and the list's load-more listener
 * asks for the next page. The keyword, pageNum and loading fields are shared by all these paths,
 * and the callbacks drop replies whose keyword no longer matches the current one.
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

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.commonsearch.SearchLiveAdapter;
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

import unnamed.EmptyStateEvent;
import unnamed.HttpRequest;
import unnamed.KeyboardUtils;
import unnamed.ResponseCallback;
import unnamed.SearchEvent;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

public class SearchLiveFragment extends Fragment {
    public MySwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    public RelativeLayout emptyLayout;
    public TextView goToCommunityText;
    /**
     * Set true only for page-0 loads; later pages run with it false, so it blocks new requests
     * only while a first page is loading.
     */
    public boolean loading;//是否正在刷新中
    public String keyword = "";
    public int pageNum = 0;
    public LiveNew09Info liveInfo;
    public List<LiveNew09Info.Livelist> liveList;
    /**
     * Posted rather than run directly; if loading was already cleared by the time it runs, the
     * spinner stays hidden.
     */
    public Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);

            }
        }
    };
    public SearchLiveAdapter adapter;
    /**
     * True after an empty keyword arrives; a reply that lands afterwards is parsed but not shown.
     */
    public boolean keywordEmpty = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_userlivenews, container, false);
        //事件处理
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        swipeRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.newsRefresh);
        recyclerView = (XRecyclerView) view.findViewById(R.id.dylist);
        stateView = (MultiStateView) view.findViewById(R.id.stateView);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        goToCommunityText = (TextView) view.findViewById(R.id.goToCommunity);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        swipeRefreshLayout.setRefreshing(false);
        //列表设置
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchLiveAdapter(getActivity());
        // 设置Adapter
        recyclerView.setAdapter(adapter);
        //刷新样式
        recyclerView.setLoadingMoreProgressStyle(0);
        //不允许下拉刷新
        recyclerView.setPullRefreshEnabled(false);
        // 不是进来就刷新
        recyclerView.setRefreshing(false);
        // 设置加载更多监听
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // While a page-0 load is running, the footer is closed so XRecyclerView can fire
                // load-more again later, and no request is sent.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                // For example, after page 0 is shown the first load-more sends pagenum 1.
                pageNum += 1;
                loadData(keyword);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Clears the list's load-more and no-more state so paging can run again from page 0.
            recyclerView.reset();
            pageNum = 0;
            loadData(keyword);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                    // The first child's decorated top is 0 only when the list sits at its top
                    // edge; swipe refresh is enabled only then so the pull gesture does not fight
                    // normal scrolling.
                    int firstVis = linearLayoutManager.getDecoratedTop(recyclerView.getChildAt(0));
                    if (firstVis==0){
                        swipeRefreshLayout.setEnabled(true);
                    }else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
                // Any change of scroll state hides the soft keyboard.
                KeyboardUtils.hideKeyboard(SearchLiveFragment.this.getActivity());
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
        // 取消注册eventbus
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(SearchEvent event) {
        // Only events with type "2" are handled by this list.
        if (event.isValid() && "2".equals(event.getType())) {
            //防治多次搜索
            if (keyword.equals(event.getKeyword())){
                return;
            }
            keyword = event.getKeyword();
            if (!keyword.isEmpty()) {
                keywordEmpty = false;
                pageNum = 0;
                emptyLayout.setVisibility(View.GONE);
                recyclerView.reset();
                // Cleared so an unfinished page-0 load for the old keyword cannot block this one;
                // that older reply is dropped by the keyword check in the callback.
                loading = false;
                loadData(keyword);
            } else {
                // An empty keyword hides both the list and the empty layout, and no request is
                // made.
                keywordEmpty = true;
                emptyLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    public void loadData(final String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        if (loading) {
            return;
        }
        // Page 0 uses the swipe spinner and marks loading; later pages rely on the list footer and
        // leave loading false.
        if (pageNum == 0) {
            loading = true;
            swipeRefreshLayout.post(showRefreshRunnable);
        } else {
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
        }
        recyclerView.prepareLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search", keyword);
            jsonObject.put("userid", UserUtil.getUserId(getActivity()));
            jsonObject.put("type", "3");
            jsonObject.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace(); }
        HttpRequest.request("livenew-09", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // The captured keyword parameter is compared with the current field, so a reply
                // for an earlier search does nothing.
                if (!keyword.equals(SearchLiveFragment.this.keyword)) {
                    return;
                }
                // pageNum is read when the reply arrives, not when the request was sent.
                if (pageNum == 0) {
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                try {
                    if (!StringUtils.isEmpty(json)) {
                        liveInfo = JSON.parseObject(json, LiveNew09Info.class);
                        // The reply is still parsed into liveInfo, but nothing is displayed after
                        // an empty keyword.
                        if (keywordEmpty){
                            return;
                        }
                        // Any status other than "0" goes to the error state with the server's
                        // message.
                        if ("0".equals(liveInfo.getStatus())) {
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            liveList = liveInfo.getLivelist();
                            stateView.setViewState(0);
                            // A non-empty page replaces the rows when it is page 0 and is appended
                            // otherwise; the keyword goes to the adapter along with the rows.
                            if (liveList != null && liveList.size() > 0) {
                                if (pageNum == 0){
                                    adapter.replaceData(liveList,keyword);
                                }else {
                                    adapter.appendData(liveList,keyword);
                                }
                            } else {
                                // An empty first page broadcasts an "empty" EmptyStateEvent and
                                // shows the empty layout, while an empty later page only marks the
                                // list as having no more data.
                                if (pageNum == 0) {
                                    EmptyStateEvent emptyStateEvent = new EmptyStateEvent("empty");
                                    EventBus.getDefault().post(emptyStateEvent);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    goToCommunityText.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                } else {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        } else {
                            stateView.setViewState(1);
                            // Retry returns to the content state and reloads from page 0 on a
                            // later main-thread pass.
                            stateView.getViewForState(1).findViewById(R.id.error_view_retry_button).setOnClickListener(view -> new Handler().post(() -> {
                                stateView.setViewState(0);
                                pageNum = 0;
                                loadData(keyword);
                            }));
                            ToastUtil.Toast2.show(liveInfo.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (!keyword.equals(SearchLiveFragment.this.keyword)) {
                    return;
                }
                // A failure only stops the spinner or closes the footer; no error view is shown
                // and pageNum keeps its advanced value.
                if (pageNum == 0) {
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }
}
