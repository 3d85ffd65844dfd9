/*
 * Shows the user's collected knowledge questions in a paged list, loading pages from the
 * "knowledge-06" endpoint and deleting chosen ones through "knowledge-05". initView3 binds the
 * views, registers on the default EventBus and wires swipe refresh, load-more and scroll
 * listeners, and initData starts the first request. requestKnowledge is the single loader: at
 * pageNum 0 it replaces the adapter's list and at higher pages it appends, with the shared pageNum
 * and loading fields deciding which path a response takes. CollectEvent messages drive edit mode
 * from outside, and while editMode is set, refresh and load-more are refused. Whether items exist
 * is reported by posting the strings "Y" or "N" on the bus.
 */
package com.dalronia.carrytreasure.fragment.usercollections;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgeCollAdapter;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CollectEvent;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

public class KnowledgeCollFragment extends LazyFragment {
    /**
     * Read from UserUtil in initView3 and sent as "userId" in both the list and delete request
     * bodies.
     */
    public String userId;
    /**
     * The three views are looked up in initView3, so any handler that runs before it would find
     * them null.
     */
    public MySwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    // 编辑模式
    public boolean editMode = false;
    // 显示按钮状态
    public boolean showButtonState = false;
    // 是否显示加载页面
    public boolean showLoadingView = true;
    // 接收到的数据
    public LiveNew09Info liveInfo;
    // 页数
    public int pageNum = 0;
    /**
     * Created at the end of initView3; several handlers check it for null because events or
     * onStart can arrive before then.
     */
    public KnowledgeCollAdapter adapter;
    // 防止多次加载的状态位
    public boolean loading = false;


    /**
     * Handles edit-mode commands, but only events whose type is 1 and only once the adapter
     * exists; any other action string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDataStatus(CollectEvent coll) {
        if (1 == coll.type && adapter != null) {
            // Entering edit mode flags every loaded item to show its delete control and redraws
            // the whole list.
            if ("edit".equalsIgnoreCase(coll.action)) {//设置为编辑模式
                editMode = true;
                List<LiveNew09Info.Knowledgelist> vins = adapter.getKnowledgeItems();
                for (LiveNew09Info.Knowledgelist vin : vins
                ) {
                    vin.setShowdelete(true);
                }
                adapter.notifyDataSetChanged();
            } else if ("delete".equalsIgnoreCase(coll.action)) {//删除选中的收藏问答
                deleteSelected();
            } else if ("complete".equalsIgnoreCase(coll.action) || "backpress".equalsIgnoreCase(coll.action)) {
                // 编辑完成
                editMode = false;
                // Leaving edit mode turns load-more back on, because onLoadMore switches it off
                // while editing.
                recyclerView.setLoadingMoreEnabled(true);
                if (adapter != null) {
                    if (adapter.getItemCount() > 0) {
                        // "Y" is posted only when items remain; this branch never posts "N".
                        EventBus.getDefault().post("Y");

                    }
                    adapter.clearSelected();
                }
                // Clears both the delete flag and the click flag on every item, then hands the
                // same list back to the adapter to redraw it.
                List<LiveNew09Info.Knowledgelist> vins = adapter.getKnowledgeItems();
                for (LiveNew09Info.Knowledgelist vin : vins
                ) {
                    vin.setShowdelete(false);
                    vin.setIsclick(false);
                }
                //刷新数据
                adapter.replaceKnowledgeList(vins);
            } else if ("showbtn".equalsIgnoreCase(coll.action)) {
                // Answers a query for the button state: "Y" when the adapter holds items,
                // otherwise "N".
                if (adapter.getItemCount() > 0) {
                    EventBus.getDefault().post("Y");
                } else {
                    EventBus.getDefault().post("N");
                }
            }
        }
    }

    /**
     * Reloads from the first page when a LocalRefreshEvent names "introdetail" (compared ignoring
     * case); an empty or other name does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventBus(LocalRefreshEvent localRefreshEvent) {
        String which = localRefreshEvent.getWhich();
        if (!StringUtils.isEmpty(which)) {
            if ("introdetail".equalsIgnoreCase(which)) {
                // Resets the list's load-more state and the page counter before fetching, so the
                // response replaces the list instead of appending to it.
                recyclerView.reset();
                pageNum = 0;
                requestKnowledge();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }


    @Override
    public void initData() {
        super.initData();
        requestKnowledge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView3.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter == null) {
            return;
        }
        // Re-posts the item state each time the fragment starts, but only when showButtonState is
        // set.
        if (showButtonState) {
            if (adapter.getItemCount() > 0) {
                EventBus.getDefault().post("Y");
            } else {
                EventBus.getDefault().post("N");
            }
        }
    }

    /**
     * Subscribes to every Boolean posted on the default bus; a true value reloads page 0 and a
     * false one is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(Boolean refresh) {
        if (refresh) {
            recyclerView.reset();
            pageNum = 0;
            requestKnowledge();
        }
    }


    // 请求网络数据
    private void requestKnowledge() {
        // Only page-0 requests set loading, so this guard blocks a second first-page request while
        // one is in flight but not repeated later-page requests.
        if (loading) {
            return;
        }
        if (pageNum == 0) {
            //首次加载时显示加载页，下拉刷新后不再显示
            if (showLoadingView) {
                // Shown only on page-0 loads while showLoadingView is still true; a swipe refresh
                // clears that flag and nothing here sets it back.
                stateView.setViewState(3);
            }
            loading = true;
        } else {
            loading = false;
        }
        // 请求服务器的数据
        JSONObject kobj = new JSONObject();
        // A failure while building the body is only printed, and the request is still sent with
        // whatever fields were added.
        try {
            kobj.put("userId", userId);
            kobj.put("pagenum", pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks read pageNum when the response arrives, not when the request was sent, so
        // the branch taken follows the counter's current value.
        HttpRequest.post("knowledge-06", getActivity(), kobj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // 刷新状态
                if (pageNum == 0) {
                    // Stops whichever progress indicator started this request: the swipe spinner
                    // for page 0, the footer for later pages.
                    stateView.setViewState(0);
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                    stateView.setViewState(0);
                }
                //设置上拉加载可用
                recyclerView.setLoadingMoreEnabled(true);
                if (!StringUtils.isEmpty(response)) {
                    // The parsed response is kept in the liveInfo field; a status of "0" counts as
                    // success and anything else shows the server's message and the retry view.
                    liveInfo = JSON.parseObject(response, LiveNew09Info.class);
                    if ("0".equals(liveInfo.getStatus())) {
                        List<LiveNew09Info.Knowledgelist> coll = liveInfo.getKnowledgelist();
                        // An empty or missing list means different things by page. On page 0 there
                        // are no collections, so the empty view is shown. On later pages the end
                        // has been reached, so the list gets recyclerView.setNoMore(true).
                        if (coll == null || coll.size() == 0) {
                            if (pageNum == 0) {
                                EventBus.getDefault().post("N");
                                stateView.setViewState(2);
                                View emptyView = stateView.getViewForState(2);
                                // If the layout has no empty view, the method stops here after "N"
                                // has already been posted.
                                if (emptyView == null) {
                                    return;
                                }
                                TextView showtv = (TextView) emptyView.findViewById(R.id.emptystr);
                                showtv.setText("您还没有收藏问答哦~~");
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            EventBus.getDefault().post("Y");
                            if (pageNum == 0) {
                                // Page 0 replaces the adapter's list, for example after a refresh;
                                // page 2 would append to pages 0 and 1 already shown.
                                adapter.replaceKnowledgeList(coll);
                            } else {
                                adapter.appendKnowledge(coll);
                            }
                        }
                    } else {
                        //出错
                        ToastUtil.Companion.show(liveInfo.getMsg());
                        showRetryView();
                    }
                } else {
                    //出错
                    showRetryView();
                }
            }

            @Override
            public void onFailure(String error) {
                // Mirrors the success path's cleanup so the spinner or footer stops and the page-0
                // guard is released before the retry view is shown.
                if (pageNum == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                showRetryView();
            }
        });
    }


    /**
     * 显示重试的view
     */
    private void showRetryView() {
        // Switches to the state whose view holds the retry button, then binds that button if the
        // view exists.
        stateView.setViewState(1);
        View errorview = stateView.getViewForState(1);
        if (errorview == null) {
            return;
        }
        ImageView retry = errorview.findViewById(R.id.retrybtn);
        // The click re-runs requestKnowledge with the current pageNum, so after a failed page 3
        // the retry asks for page 3 again.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestKnowledge();
            }
        });
    }

    /**
     * Sends the question ids of the adapter's selected items to the server and, on a "0" status,
     * removes them locally and leaves edit mode; an empty selection only shows a prompt.
     */
    public void deleteSelected() {
        // 编辑模式下删除选中的收藏问答
        try {
            List<LiveNew09Info.Knowledgelist> selected = adapter.getSelectedList();
            JSONObject sobj = new JSONObject();
            JSONArray slids = new JSONArray();
            // A null or empty selection stops here before any request is built.
            if (selected == null || selected.size() <= 0) {
                ToastUtil.Companion.show("请选择要删除的问答");
                return;
            }
            for (LiveNew09Info.Knowledgelist selectid : selected
            ) {
                // Each selected item adds its question id, so the array has one entry per selected
                // item, in selection order.
                slids.put(selectid.getQuestionid());
            }
            sobj.put("userId", userId);
            sobj.put("questionIdList", slids);
            if (slids.length() > 0) {
                //请求删除收藏的服务器数据
                HttpRequest.post("knowledge-05", getActivity(), sobj.toString()
                        , new ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                if (!StringUtils.isEmpty(response)) {
                                    try {
                                        JSONObject drobj = new JSONObject(response);
                                        String status = drobj.getString("status");
                                        if (status.equals("0")) {
                                            ToastUtil.Companion.show("删除成功");
                                            //从adapter中移除
                                            List<LiveNew09Info.Knowledgelist> aproductItems = adapter.getKnowledgeItems();
                                            // len1 and i both step back after a removal because
                                            // the next item shifts into index i; with [A,B,C] and
                                            // A,B selected, A goes at i=0, B is then checked at
                                            // i=0 and removed, and C is kept.
                                            int len1 = aproductItems.size();
                                            for (int i = 0; i < len1; i++) {
                                                if (containsQuestion(aproductItems.get(i).getQuestionid(), selected)) {
                                                    aproductItems.remove(aproductItems.get(i));
                                                    len1--;
                                                    i--;
                                                }
                                            }
                                            // Leaving edit mode here mirrors the "complete"
                                            // handling, so load-more is enabled again.
                                            editMode = false;
                                            recyclerView.setLoadingMoreEnabled(true);
                                            // When every item was deleted the empty view is shown
                                            // and "N" posted, in place of redrawing an empty list.
                                            if (aproductItems.size() == 0) {
                                                EventBus.getDefault().post("N");
                                                stateView.setViewState(2);
                                                View emptyView = stateView.getViewForState(2);
                                                if (emptyView != null) {
                                                    TextView showtv = (TextView) emptyView.findViewById(R.id.emptystr);
                                                    showtv.setText("您还没有收藏问答哦~");
                                                }
                                            } else {
                                                for (LiveNew09Info.Knowledgelist codata : aproductItems
                                                ) {
                                                    codata.setShowdelete(false);
                                                    codata.setIsclick(false);
                                                }
                                                adapter.replaceKnowledgeList(aproductItems);
                                            }
                                            // Clears the adapter's selection list in place after
                                            // the ids have been used, then posts a "complete"
                                            // CollectEvent so other listeners also leave edit
                                            // mode.
                                            selected.clear();
                                            CollectEvent coll = new CollectEvent();
                                            coll.action = "complete";
                                            EventBus.getDefault().post(coll);
                                        } else {
                                            ToastUtil.Companion.show("删除失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // A failed delete request does nothing: edit mode, the selection and
                            // the list are left as they were.
                            @Override
                            public void onFailure(String error) {
                            }
                        });
            } else {
                // With no ids to send, edit mode is left without a request: flags are cleared, the
                // list is redrawn and "complete" is posted.
                editMode = false;
                List<LiveNew09Info.Knowledgelist> aproductItems = adapter.getKnowledgeItems();
                for (LiveNew09Info.Knowledgelist codata : aproductItems
                ) {
                    codata.setShowdelete(false);
                    codata.setIsclick(false);
                }
                adapter.notifyDataSetChanged();
                // 清空选择的条目
                selected.clear();
                CollectEvent coll = new CollectEvent();
                coll.action = "complete";
                EventBus.getDefault().post(coll);
            }
        } catch (Exception e) {
            ToastUtil.Companion.show("删除收藏出错");
        }
    }

    /**
     * Linear scan comparing by question id with equals, so with n list items and m selected items
     * the removal loop does up to n×m comparisons.
     */
    public boolean containsQuestion(String productid, List<LiveNew09Info.Knowledgelist> selected) {
        for (LiveNew09Info.Knowledgelist productbuyInfo : selected
        ) {
            if (productbuyInfo.getQuestionid().equals(productid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有条目
     */
    public boolean hasItems() {
        // False both when the adapter has not been created yet and when it holds no items.
        if (adapter != null && adapter.getItemCount() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        // Registers this fragment for events; onDestroy makes the matching
        // EventBus.getDefault().unregister(this) call.
        EventBus.getDefault().register(this);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        recyclerView = view.findViewById(R.id.xlist);
        stateView = view.findViewById(R.id.multiStateView);
        // Fetched once here, so every request from this fragment uses the id read at view
        // creation.
        userId = UserUtil.getUserId(getActivity());
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //编辑模式中不能刷新
                if (!editMode) {
                    pageNum = 0;
                    // From now on page-0 loads skip the full loading state and rely on the swipe
                    // spinner.
                    showLoadingView = false;
                    recyclerView.reset();
                    requestKnowledge();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Load-more stays off until a successful response or the end of edit mode turns it on. The
        // list's own pull refresh is off because the surrounding swipe layout does that job.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        // 设置回调
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only on scroll-state changes and only for a LinearLayoutManager, which is
                // the one set below.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    View firstVisibleItemView = recyclerView.getChildAt(0);
                    // Swipe refresh is enabled only when the first visible child sits exactly at
                    // the top and edit mode is off; any offset disables it.
                    if (layoutManager.getDecoratedTop(firstVisibleItemView) == 0) {
                        //列表在顶部且不在编辑模式时才允许下拉刷新
                        if (editMode) {
                            swipeRefreshLayout.setEnabled(false);
                        } else {
                            swipeRefreshLayout.setEnabled(true);
                        }
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // 上拉加载更多
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // 在编辑模式，禁止加载更多
                if (!editMode) {
                    recyclerView.setLoadingMoreEnabled(true);
                    // A first-page load in progress blocks paging; the footer is released at once
                    // so it does not stay in its loading state.
                    if (loading) {
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    //获取数据
                    pageNum++;
                    requestKnowledge();
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }
            }
        });
        adapter = new KnowledgeCollAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }


}
