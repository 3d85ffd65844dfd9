/*
 * Shows the signed-in user's collected live courses as a paged list, fetched with the "livenew-68"
 * action, with pull-to-refresh, load-more and an edit mode that deletes selected entries through
 * "livenew-70". initView3 binds the views and listeners, lazyLoad runs the first fetch, and each
 * later full reload resets pageNum to 0 before calling loadData. EventBus links it to other
 * screens: it listens for refresh, collect-edit and uncollect events, and posts the strings "Y" or
 * "N" to report whether the list has items. isEdit, pageNum and isLoading are shared between the
 * listeners, loadData and its callbacks, and while isEdit is true refresh and load-more are held
 * back.
 */
package com.dalronia.carrytreasure.fragment.usercollections;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.adapter.zhibo.LiveCollAdapter;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiKeys;
import unnamed.AppSettings;
import unnamed.CollectEvent;
import unnamed.DataCallback;
import unnamed.HttpRequest;
import unnamed.JsonParser;
import unnamed.LogUtil;
import unnamed.MessageEvent;
import unnamed.StringUtils;
import unnamed.ViewUtils;

/**
 * 收藏--直播
 */

public class LiveCollFragment extends LazyFragment  {
    public MySwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView xRecyclerView;
    public MultiStateView stateView;
    // 当前页数
    public int pageNum = 0;
    // 是否正在请求
    public boolean isLoading = false;
    // 用户id
    public String userId;
    // 获取收藏信息
    public Live68 collInfos;
    // 是否正在编辑
    public boolean isEdit = false;
    /**
     * Created in initView3, so it is null until then; changeDataStatus and onStart check for that
     * before use.
     */
    public LiveCollAdapter adapter;
    /**
     * Starts false and is only read in onStart, where it gates the Y/N post.
     */
    public boolean isFavorite = false;

    @Override
    public int getLayoutId() {
        return com.dalronia.saleshelper.R.layout.fragment_new_zhibo;
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        // Registration lets the @Subscribe methods below receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        swipeRefreshLayout = view.findViewById(com.dalronia.saleshelper.R.id.refresh_common);
        xRecyclerView = view.findViewById(com.dalronia.saleshelper.R.id.rv_common);
        stateView = (MultiStateView) view.findViewById(com.dalronia.saleshelper.R.id.multi);
        userId = AppSettings.getUserId();
        xRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        swipeRefreshLayout.setColorSchemeResources(com.dalronia.saleshelper.R.color.textColor);
        // In edit mode a pull only stops the spinner, so the list and the user's selection are not
        // replaced mid-edit.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isEdit) {
                    pageNum = 0;
                    xRecyclerView.reset();
                    loadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The list's own pull refresh is turned off so that only swipeRefreshLayout reacts to
        // pulling down.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setRefreshing(false);
        xRecyclerView.setLoadingMoreProgressStyle(0);
        // When scrolling changes state, swipe refresh is enabled only if the first child's
        // decorated top is 0, meaning the list sits at its top, and edit mode is off. Otherwise a
        // downward drag in mid-list would start a reload.
        xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
                    View childAt = recyclerView.getChildAt(0);
                    int top = linearLayoutManager.getDecoratedTop(childAt);
                    if (top == 0) {
                        if (isEdit) {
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
        // Load-more raises pageNum before loadData reads it. If a first-page load is still running
        // it just ends the footer. In edit mode it turns load-more off, and complete/backpress
        // turns it back on.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                if (!isEdit) {
                    if (isLoading) {
                        xRecyclerView.loadMoreComplete();
                        return;
                    }
                    xRecyclerView.setLoadingMoreEnabled(true);
                    pageNum = pageNum + 1;
                    loadData();
                } else {
                    xRecyclerView.setLoadingMoreEnabled(false);
                }
            }
        });
        adapter = new LiveCollAdapter(getActivity(), "collect", "");
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        xRecyclerView.setAdapter(adapter);
        // 加载中
        stateView.setViewState(3);
    }

    /**
     * The first fetch for page 0 happens here, when the fragment is lazily shown.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    /**
     * Reloads from page 0 only when the event's which equals "introdetail", ignoring case. A null
     * or empty which is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventBus(LocalRefreshEvent localRefreshEvent) {
        String witch = localRefreshEvent.getWhich();
        if (StringUtils.isEmptyOrNull(witch)) return;
        if ("introdetail".equalsIgnoreCase(witch)) {
            xRecyclerView.reset();
            pageNum = 0;
            loadData();
        }
    }

    /**
     * Receives any Boolean posted on the bus. True reloads from page 0 and false does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(Boolean action) {
        if (action) {
            xRecyclerView.reset();
            pageNum = 0;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 更改当前的状态立刻删除和取消
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDataStatus(CollectEvent c) {
        // Only events with code 0 are handled. Events arriving before initView3 has created the
        // adapter are dropped.
        if (c.code != 0) return;
        if (adapter == null) return;
        // Entering edit mode flags every loaded item to show its delete control and redraws the
        // whole list.
        if ("edit".equalsIgnoreCase(c.action)) {
            isEdit = true;
            for (Live68.InnerInfo collInfo : adapter.getItemList()) {
                collInfo.setShowdelete(true);
            }
            adapter.notifyDataSetChanged();
        } else if ("delete".equalsIgnoreCase(c.action)) {
            //execute delete
            deleteCollections();
        } else if ("complete".equalsIgnoreCase(c.action) || "backpress".equalsIgnoreCase(c.action)) {
            // Leaving edit mode re-enables load-more, clears the adapter's selection, and reposts
            // "Y" when items remain.
            isEdit = false;
            xRecyclerView.setLoadingMoreEnabled(true);
            if (adapter != null) {
                if (adapter.getItemCount() > 0) {
                    EventBus.getDefault().post("Y");
                }
                adapter.clearSelected();
            }

            // Clearing both flags on the same list and passing it back to replaceItems rebinds
            // every row without its delete state.
            List<Live68.InnerInfo> f = adapter.getItemList();
            for (Live68.InnerInfo collInfo : f) {
                collInfo.setShowdelete(false);
                collInfo.setIsclick(false);
            }
            adapter.replaceItems(f);
        } else if ("showbtn".equalsIgnoreCase(c.action)) {
            if (adapter.getItemCount() > 0) {
                EventBus.getDefault().post("Y");
            } else {
                EventBus.getDefault().post("N");
            }
        }
    }

    /**
     * An "uncollect" action means the server list changed, so the list restarts from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unColllect(MessageEvent messageEvent) {
        if ("uncollect".equals(messageEvent.getAction())) {
            xRecyclerView.reset();
            pageNum = 0;
            loadData();
        }
    }

    /**
     * On start, with isFavorite set, the current list state is reported again as "Y" or "N".
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter == null) return;
        if (isFavorite) {
            if (adapter.getItemCount() > 0) {
                EventBus.getDefault().post("Y");
            } else {
                EventBus.getDefault().post("N");
            }
        }
    }

    /**
     * 加载数据
     */
    public final void loadData() {
        // A second call is ignored while a first-page request is pending.
        if (isLoading) {
            return;
        }
        // Only a page-0 request sets the flag. For example pageNum 2 leaves isLoading false, and
        // only the page-0 branches of the callbacks clear it.
        isLoading = pageNum == 0;
        JSONObject s = new JSONObject();
        try {
            s.put("userid", userId);
            s.put("pagenum", pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callbacks read pageNum when the response arrives, not the value it had when the
        // request was sent.
        HttpRequest.postSignedAction("livenew-68", getActivity(), s.toString(), new DataCallback() {
            @Override
            public void onSuccess(String data) {
                // A first-page response clears the loading view, stops the swipe spinner and frees
                // isLoading. A later page only closes the load-more footer.
                if (pageNum == 0) {
                    stateView.setViewState(0);
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                } else {
                    xRecyclerView.loadMoreComplete();
                }
                xRecyclerView.setLoadingMoreEnabled(true);

                if (!StringUtils.isEmptyOrNull(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // status must be the JSON string "0". Any other value, including a numeric
                        // 0, goes to the error branch.
                        if (object.has("status") && "0".equals(object.get("status"))) {

                            if (!StringUtils.isEmptyOrNull(data)) {
                                collInfos = JsonParser.fromJson(data, Live68.class);
                                if (collInfos == null) {
                                    return;
                                }
                                List<Live68.InnerInfo> mls = collInfos.getCourselist();
                                // An empty page past the first shows the no-more footer. An empty
                                // first page posts "N" and switches to state 2, whose view holds
                                // the empty-tip text.
                                if (mls.size() == 0) {
                                    if (pageNum != 0) {
                                        xRecyclerView.showNoMore();
                                    } else {
                                        EventBus.getDefault().post("N");
                                        stateView.setViewState(2);
                                        View v = stateView.getView(2);
                                        if (null == v) {
                                            return;
                                        }
                                        TextView emptyTv = v.findViewById(com.dalronia.saleshelper.R.id.empty_tip_tv);
                                        emptyTv.setText("您还没有收藏课程哦~~");
                                    }
                                } else {
                                    EventBus.getDefault().post("Y");
                                    // Page 0 replaces the adapter's items and later pages append
                                    // to them, so a reload never keeps stale rows.
                                    if (pageNum == 0) {
                                        adapter.replaceItems(mls);
                                    } else {
                                        adapter.addItems(mls);
                                    }
                                }
                            }
                        } else {
                            // 提示msg
                            if (object.has("msg")) {
                                LogUtil.showToast(object.getString("msg"));
                            }
                            // After a server error the state view's retry action reruns loadData.
                            bindRetryListener();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    bindRetryListener();
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed load-more steps pageNum back so the next load-more asks for the same
                // page again. For example, page 3 fails, pageNum becomes 2, and the next load-more
                // requests 3.
                if (pageNum == 0) {
                    stateView.setViewState(0);
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                } else {
                    xRecyclerView.loadMoreComplete();
                    pageNum = pageNum - 1;
                }
                bindRetryListener();
            }
        });
    }

    /**
     * Sends the adapter's selected items to "livenew-70". On success it removes them locally
     * rather than reloading, then ends edit mode.
     */
    public void deleteCollections() {
        final List<Live68.InnerInfo> selectLists;
        try {
            selectLists = adapter.getSelectedList();
            JSONObject j = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Each selected item becomes an object holding its course id and course type. An empty
            // or null selection stops here with a prompt.
            if (selectLists != null && selectLists.size() > 0) {
                for (Live68.InnerInfo collInfo : selectLists) {
                    JSONObject o = new JSONObject();
                    o.put(ApiKeys.COURSE_ID, collInfo.getCourseid());
                    o.put("type", collInfo.getCoursetype());
                    jsonArray.put(o);
                }
            } else {
                LogUtil.showToast("请选择要删除的课程");
                return;
            }

            j.put("userid", userId);
            j.put("courseidlist", jsonArray);
            if (jsonArray.length() > 0) {
                HttpRequest.postSignedAction("livenew-70", getActivity(), j.toString(), new DataCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (!StringUtils.isEmptyOrNull(data)) {
                            try {
                                JSONObject object = new JSONObject(data);
                                // getString throws when status is missing, and the catch below
                                // swallows it, so nothing changes on screen.
                                if (object.getString("status").equals("0")) {
                                    // 刷新数据列表
                                    LogUtil.showToast("删除成功");
                                    List<Live68.InnerInfo> newList = adapter.getItemList();
                                    int size = newList.size();
                                    // The index steps back after each removal so the element
                                    // shifted into slot i is also checked. For example, with
                                    // [A,B,C] and B selected: i=0 keeps A; i=1 removes B, so i
                                    // goes back to 0 and size to 2; then i=1 reaches C and keeps
                                    // it.
                                    for (int i = 0; i < size; i++) {
                                        if (containsCourse(newList.get(i).getCourseid(), selectLists)) {
                                            newList.remove(newList.indexOf(newList.get(i)));
                                            i = i - 1;
                                            size = size - 1;
                                        }
                                    }
                                    isEdit = false;
                                    // If every item was deleted, "N" is posted and the empty state
                                    // is shown. Otherwise the survivors have their delete flags
                                    // cleared.
                                    if (newList.size() == 0) {
                                        EventBus.getDefault().post("N");
                                        stateView.setViewState(2);
                                        View v = stateView.getView(2);
                                        if (null != v) {
                                            TextView emptyTv = v.findViewById(com.dalronia.saleshelper.R.id.empty_tip_tv);
                                            emptyTv.setText("您还没有收藏课程哦~");
                                        }
                                    } else {
                                        for (Live68.InnerInfo f : newList) {
                                            f.setShowdelete(false);
                                            f.setIsclick(false);
                                        }
                                        adapter.replaceItems(newList);
                                    }
                                    // Posting a "complete" CollectEvent tells listening screens
                                    // that editing is over. changeDataStatus also handles it when
                                    // the event's code is 0.
                                    selectLists.clear();
                                    CollectEvent collectEvent = new CollectEvent();
                                    collectEvent.action = "complete";
                                    EventBus.getDefault().post(collectEvent);
                                } else {
                                    LogUtil.showToast("删除失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });

            } else {
                isEdit = false;
                List<Live68.InnerInfo> newList = adapter.getItemList();
                for (Live68.InnerInfo collInfo : newList) {
                    collInfo.setShowdelete(false);
                    collInfo.setIsclick(false);
                }
                adapter.notifyDataSetChanged();
                selectLists.clear();
                CollectEvent collectEvent = new CollectEvent();
                collectEvent.action = "complete";
                EventBus.getDefault().post(collectEvent);
            }
        } catch (Exception e) {
            LogUtil.showToast("删除收藏出错");
        }
    }

    /**
     * Linear search comparing course ids with equals. It returns false for an empty list and
     * throws if an item in c has a null id.
     */
    public boolean containsCourse(String id, List<Live68.InnerInfo> c) {
        for (Live68.InnerInfo co : c) {
            if (co.getCourseid().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False before initView3 creates the adapter, and false when the list is empty.
     */
    public boolean hasItems() {
        return adapter != null && adapter.getItemCount() > 0;
    }

    private void onRetryClick(View v) {
        loadData();
    }

    /**
     * The retry action reruns loadData with the current pageNum, so a failed first page is fetched
     * again from page 0.
     */
    public final void bindRetryListener() {
        ViewUtils.setRetryListener(stateView, v -> onRetryClick(v));
    }
}
