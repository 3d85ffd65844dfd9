/*
 * Loads a paged list of live broadcasts for the type given in the fragment arguments and shows it
 * inside a multi-state container of content, loading, empty and error views. initView3 binds the
 * views, reads the user id and type, fixes the request key, and wires swipe refresh, load-more and
 * scroll handling; initData then calls loadData. loadData posts userid, type and pagenum. Its
 * callback checks the status, replaces or appends items, and picks the empty or content view from
 * the adapter's total item count. pageNum, loading and firstLoad are shared by refresh, load-more
 * and the callbacks, and loadData needs the views and adapter from initView3 first.
 */
package com.dalronia.carrytreasure.fragment.livefragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.zhibo.NewZhiboAdapter;
import com.dalronia.carrytreasure.bean.Community.QAR41Info;
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.UserUtil;
import unnamed.StringUtils;

/**
 * 最新的直播智库主页
 */
public class NewZhiboFragment2 extends LazyFragment {
    private NewZhiboAdapter adapter;
    private MySwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private int pageNum = 0;
    private MultiStateView stateView;
    private String userId;
    private boolean loading = false;
    private String type;
    private QAR41Info liveInfo;
    private String requestKey = "";
    /**
     * True until the first pull to refresh. While it is true, a page-0 load shows the full loading
     * view; after that, only the swipe spinner marks a refresh.
     */
    private boolean firstLoad=true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    private void loadData() {
        if (loading) {
            return;
        }
        if (pageNum == 0) {
            // Refreshes keep the current content visible under the spinner instead of switching to
            // the loading view.
            if(firstLoad) {
                // 3: 加载中
                stateView.setViewState(3);
            }
            // Only page 0 sets the guard; load-more waits for it and does not block refreshes.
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
        // The page is captured so that each response is handled as the page it asked for, even if
        // pageNum changes before it returns, for example when a refresh resets pageNum to 0 while
        // a page 2 request is pending.
        final int page = pageNum;
        HttpRequest.request(requestKey, getActivity(), obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (page == 0) {//加载成功
                    // 0: 显示内容
                    stateView.setViewState(0);
                    refreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // status must be present and be the string "0"; get returns the stored
                        // object, so a numeric 0 would not match. Otherwise a msg field, if
                        // present, is shown as a toast and the views stay as they are.
                        if(jsonObject.has("status")&&"0".equals(jsonObject.get("status"))) {
                            if (!StringUtils.isEmpty(response)) {
                                liveInfo = JSON.parseObject(response, QAR41Info.class);
                                if (liveInfo != null) {
                                    List<ZhiBoInfo> courselist = liveInfo.getLivelist();
                                    // A null or empty list on a later page ends paging; on page 0
                                    // it clears the items so the count check below sees zero.
                                    if (courselist != null && courselist.size() != 0) {
                                        if (page == 0) {
                                            adapter.replaceItems(courselist);
                                        } else {
                                            adapter.appendItems(courselist);
                                        }
                                    } else {
                                        if (page != 0) {
                                            recyclerView.setNoMore(true);
                                        } else {
                                            adapter.getItems().clear();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                // The view follows the adapter's total count, not the last page:
                                // an empty page 3 after 30 items keeps the content view, while an
                                // empty page 0 shows the empty view.
                                if(adapter.getItemCount()==0){
                                    // 2: 空数据
                                    stateView.setViewState(2);
                                    View emView = stateView.getViewForState(2);
                                    if (emView == null) {
                                        return;
                                    }
                                    ImageView emptyImage = emView.findViewById(R.id.empty_image);
                                    TextView emptyText = emView.findViewById(R.id.empty_text);
                                    TextView emptyGuanzhu = emView.findViewById(R.id.empty_guanzhu);
                                    // The empty view's text and image are set each time it is
                                    // shown, and its follow button is hidden.
                                    emptyText.setText("暂无内容");
                                    emptyImage.setImageResource(R.drawable.user_shouru_kong);
                                    emptyGuanzhu.setVisibility(View.GONE);
                                }else {
                                    stateView.setViewState(0);
                                }
                            }
                        }else if(jsonObject.has("msg")){
                            ToastUtil.Toast2.show(jsonObject.getString("msg"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String response) {
                // As with a successful response, a failure on page 0 stops the refresh
                // spinner.
                if (page == 0) {
                    refreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                // 1: 网络错误
                stateView.setViewState(1);
                View erView = stateView.getViewForState(1);
                if (erView == null) {
                    return;
                }
                ImageView erRe = erView.findViewById(R.id.net_error_image);
                erRe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry reloads the current pageNum and switches to the loading view only
                        // if pageNum is 0 and firstLoad is still true.
                        loadData();
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        loadData();
    }

    @Override
    public void initView3(View rootView) {
        super.initView3(rootView);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.content_view);
        stateView = rootView.findViewById(R.id.stealthier_multi_state_view);
        userId = UserUtil.getUserId(getActivity());
        // The fragment must be created with arguments; type comes only from their "type" key and
        // has no fallback.
        type = getArguments().getString("type");
        requestKey = "livenew-64";
        refreshLayout.setColorSchemeResources(R.color.textColor);
        // Sets where the refresh spinner ends, at the offheight dimension from the top.
        refreshLayout.setProgressViewOffset(false, 0, (int) (getResources().getDimension(R.dimen.offheight)));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 0;
                // From now on, page-0 loads keep the current view instead of switching to loading.
                firstLoad=false;
                recyclerView.reset();
                loadData();
            }
        });
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Swipe refresh is enabled only while the first attached row's decorated top
                    // is 0, so it does not compete with scrolling up through the list.
                    int topRowVerticalPosition = recyclerView.getLayoutManager().getDecoratedTop(recyclerView.getChildAt(0));
                    if (topRowVerticalPosition == 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // While a page-0 request is pending, the footer is closed at once and pageNum does
                // not advance.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                // For example, after page 0 the first scroll to the end requests page 1.
                pageNum++;
                loadData();
            }

        });
        // The adapter gets the same type that is sent in every request.
        adapter = new NewZhiboAdapter(getActivity(),type);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }
}
