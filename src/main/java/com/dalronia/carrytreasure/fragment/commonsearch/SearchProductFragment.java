/*
 * Shows paged product search results for a keyword delivered over EventBus, in a list with
 * pull-to-refresh and load-more. A type "1" SearchEvent with a new keyword resets paging and calls
 * loadProducts. loadProducts posts the keyword and page number to "livenew-09", and its callbacks
 * either replace or append adapter rows, show the empty layout, or switch to an error state with a
 * retry. The event handler, list listeners and callbacks all share searchKeyword, pageNum, loading
 * and keywordEmpty. onCreateView must run before any event or load, since those paths use the
 * views it binds.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.content.Intent;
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
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.adapter.commonsearch.SearchProductAdapter;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo;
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

public class SearchProductFragment extends Fragment implements View.OnClickListener {
    public MySwipeRefreshLayout swipeRefresh;
    public MultiStateView multiStateView;
    public XRecyclerView recyclerView;
    public RelativeLayout emptyLayout;
    public SearchProductAdapter adapter;

    /**
     * Starts empty, so the first event with a real keyword counts as a change, and loadProducts
     * ignores calls until a keyword is set.
     */
    public String searchKeyword = "";
    /**
     * Zero-based page index. Page 0 replaces the list and uses the swipe spinner, while higher
     * pages append rows and use the list's load-more footer.
     */
    public int pageNum = 0;
    /**
     * Set only for page-0 loads and cleared by their response. While it is set, loadProducts
     * returns early and onLoadMore just closes its footer.
     */
    public boolean loading;
    public TextView goToCommunityView;

    public LiveNew09Info liveInfo;
    public List<LiveNew09Info.Prodlist> prodList;

    /**
     * Posted to swipeRefresh so the spinner starts after the view is ready. It re-checks loading
     * because a fast response may already have finished the load.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading && swipeRefresh!=null) {
                swipeRefresh.setRefreshing(true);
            }
        }
    };

    /**
     * True after an event carried an empty keyword. Callbacks then skip their stale-keyword check,
     * and onSuccess discards the parsed result.
     */
    public boolean keywordEmpty = false;

    /**
     * Runs on the main thread. A type "1" refresh event with the same keyword returns early, so
     * repeated events do not reload. For example, if the current keyword is "tea", an event with
     * "tea" does nothing, while "coffee" resets paging and loads page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(SearchEvent event) {
        if (event.isRefresh()) {
            if ("1".equals(event.getType())){
                if (searchKeyword.equals(event.getKeyword())) {
                    return;
                } else {
                    searchKeyword = event.getKeyword();
                    if (!searchKeyword.isEmpty()){
                        keywordEmpty = false;
                        pageNum = 0;
                        emptyLayout.setVisibility(View.GONE);
                        pageNum = 0;
                        recyclerView.reset();
                        // Cleared so the guard in loadProducts does not drop the new keyword's
                        // first request while an older load is still marked as running.
                        loading = false;
                        loadProducts(searchKeyword);
                    } else {
                        // An empty keyword sends no request. It only marks the state so responses
                        // still on their way are thrown away.
                        keywordEmpty =true;
                        emptyLayout.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.goToCommunity) {
            KeyboardUtils.hideKeyboard(getActivity());
            String userid = UserUtil.getUserId(getActivity());
            if (StringUtils.isEmpty(userid)) {
                intent.setClass(getActivity(), ELoginActivity.class);
                LoginData loginData = new LoginData();
                loginData.setToNext("communityhome2");
                intent.putExtra("loginData", loginData);
                startActivity(intent);
            } else {
                intent.setClass(getActivity(), CommunityHomeActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_searchproduct, container, false);
        // Registration is guarded because the view can be recreated on the same instance, while
        // onDestroy unregisters only once.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        emptyLayout = rootView.findViewById(R.id.tabEmptyLayout);
        goToCommunityView = rootView.findViewById(R.id.goToCommunity);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        multiStateView = rootView.findViewById(R.id.multiStateView);
        recyclerView = rootView.findViewById(R.id.rv_list);
        goToCommunityView.setOnClickListener(this);
        swipeRefresh.setColorSchemeResources(R.color.textColor);
        swipeRefresh.setRefreshing(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchProductAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreProgressStyle(0);
        // The list's own pull refresh is off because the surrounding SwipeRefreshLayout handles
        // pulling down. The list is used only for load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // A page-0 load is still running, so no next page is requested and the footer is
                // closed at once.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                pageNum = pageNum + 1;
                loadProducts(searchKeyword);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { //刷新
            @Override
            public void onRefresh() {
                // A swipe always restarts from page 0 with the current keyword.
                recyclerView.reset();
                pageNum = 0;
                loadProducts(searchKeyword);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Swipe refresh is enabled only when the first visible row's top is at 0.
                    // Pulling down mid-list therefore scrolls the list instead of reloading it.
                    int topRowVerticalPosition = layoutManager.getDecoratedTop(recyclerView.getChildAt(0));
                    if (topRowVerticalPosition == 0)
                        swipeRefresh.setEnabled(true);
                    else {
                        swipeRefresh.setEnabled(false);
                    }
                }
                // Any change in scroll state also hides the soft keyboard.
                KeyboardUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns silently when the keyword is empty or a page-0 load is running. The keyword passed
     * in is captured by the callbacks, which compare it with the field to spot responses for a
     * keyword that has since been replaced.
     */
    public void loadProducts(String searchKeyword) {
        if (searchKeyword.isEmpty()) {
            return;
        }
        if (loading) {
            return;
        }
        // Only the first page sets loading and shows the spinner. Later pages rely on the list
        // footer instead.
        if (pageNum == 0) {
            loading = true;
            swipeRefresh.post(refreshRunnable);
        } else {
            loading = false;
            swipeRefresh.setRefreshing(false);
        }
        // The request body carries search, userid, a fixed type "1" and pagenum.
        recyclerView.prepareLoading();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search", searchKeyword);
            jsonObject.put("userid", UserUtil.getUserId(getActivity()));
            jsonObject.put("type", "1");
            jsonObject.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("livenew-09", getActivity(), jsonObject.toString(),new ResponseCallback(){
            @Override
            public void onSuccess(String result) {
                // Drops responses for a replaced keyword. For example, if a request for "tea"
                // returns after the user switched to "coffee", it is ignored. When keywordEmpty is
                // set the check is skipped, so the indicators still reset below.
                if (!keywordEmpty && !searchKeyword.equals(SearchProductFragment.this.searchKeyword)) {
                    return;
                }
                // Page 0 clears loading and stops the spinner, while later pages only close the
                // footer. This runs before parsing, so a bad body cannot leave an indicator stuck.
                if (pageNum == 0) {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                try {
                    if (!StringUtils.isEmpty(result)) {
                        liveInfo = JSON.parseObject(result, LiveNew09Info.class);
                        // 关键词已清空时忽略返回结果
                        if (keywordEmpty) {
                            return;
                        }
                        // Status "0" is the success case, and anything else goes to the error
                        // state below.
                        if ("0".equals(liveInfo.getStatus())) {
                            swipeRefresh.setVisibility(View.VISIBLE);
                            prodList = liveInfo.getNewProdList();
                            multiStateView.setViewState(0);
                            // Rows for page 0 replace the adapter contents, and later pages
                            // append. The adapter also receives the keyword.
                            if (prodList != null && prodList.size() > 0) {
                                swipeRefresh.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                if (pageNum == 0) {
                                    adapter.replaceProducts(prodList,searchKeyword);
                                } else {
                                    adapter.appendProducts(prodList, searchKeyword);
                                }
                            } else {
                                // An empty first page posts EmptyStateEvent("empty") and swaps the
                                // list for the empty layout. An empty later page marks the end of
                                // the list.
                                if (pageNum == 0) {
                                    EmptyStateEvent emptyStateEvent = new EmptyStateEvent("empty");
                                    EventBus.getDefault().post(emptyStateEvent);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    swipeRefresh.setVisibility(View.GONE);

                                } else {
                                    recyclerView.setNoMore(true);
                                }
                            }

                        } else {
                            // Switches to state 1 and hooks up its noInternetRefreshTextView as a
                            // retry for page 0 with this request's keyword. The server message is
                            // then shown as a toast.
                            multiStateView.setViewState(1);
                            View view = multiStateView.getViewForState(1);
                            View noInternetRefreshTextView = view.findViewById(R.id.noInternetRefreshTextView);
                            noInternetRefreshTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The reload is posted, so it runs after the click has been
                                    // handled.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            multiStateView.setViewState(0);
                                            pageNum = 0;
                                            loadProducts(searchKeyword);
                                        }
                                    });
                                }
                            });
                            ToastUtil.Toast2.show(liveInfo.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Uses the same stale-keyword check as onSuccess. It only resets the spinner or
                // footer and shows no error view.
                if (!keywordEmpty && !searchKeyword.equals(SearchProductFragment.this.searchKeyword)) {
                    return;
                }
                if (pageNum == 0) {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 查询商品详情
     */
    private void requestProductUrl(String userid, String productId, String familyFlag) {
        // Shows a loading dialog when the host is a BaseActivity. It then posts userid, productId
        // and familyFlag to "livenew-161".
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("productId", productId);
            jsonObject.put("familyFlag", familyFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("livenew-161", getActivity(), jsonObject.toString(),new ResponseCallback(){
            @Override
            public void onSuccess(String result) {
                // On a response the dialog is cancelled. If the status is "0", BBWebActivity opens
                // with the returned product URL; otherwise the server message is shown.
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).cancelLoadingDialog();
                }
                if (!StringUtils.isEmpty(result)) {
                    CircleCommonInfo circleCommonInfo = JSON.parseObject(result, CircleCommonInfo.class);
                    if ("0".equals(circleCommonInfo.getStatus())) {
                        Intent intent = new Intent(getActivity(), BBWebActivity.class);
                        intent.putExtra("title", "acmebroker");
                        intent.putExtra("url", circleCommonInfo.getProdurl());
                        startActivity(intent);
                    } else {
                        ToastUtil.Toast2.show(circleCommonInfo.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
