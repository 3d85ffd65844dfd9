/*
 * Shows a paged list of notices. initView3 binds the views and listeners, and lazyLoad then puts
 * the state view into loading and fetches the first page, so it depends on initView3 having run.
 * Pull-to-refresh sets pageNum to 0 and load-more increments it. Both paths go through
 * fetchMessages, whose callback replaces the adapter data for page 0 and appends for later pages.
 * pageNum and the loading flag are shared by these paths and by the asynchronous callbacks.
 * markAllRead sends a separate request and, on success, flags every notice held by the adapter as
 * read and posts an event.
 */
package com.dalronia.carrytreasure.fragment.version4;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.adapter.version4.DynamicRightAdapter;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.MessageAllBean;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonParser;
import unnamed.RefreshEvent2;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import unnamed.AppCacheStore;

/**
 * 动态右侧碎片
 */
public class DynamicRightFragment extends LazyFragment {
    /**
     * Zero-based page number sent as pagenum; 0 means a reload whose reply replaces the list
     * instead of appending to it.
     */
    public int pageNum = 0;
    public DynamicRightAdapter adapter;
    /**
     * Holds the last parsed reply; each successful fetch overwrites it.
     */
    public MessageAllBean messageAllBean;
    public Boolean loading = false;
    public XRecyclerView recyclerView;
    public MultiStateView multiStateView;
    public MySwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_newsrecommend_inner;
    }
    /**
     * Shows state 3 before the request so the user sees progress until the callback switches to
     * content, empty or error.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // 3：加载中状态
        multiStateView.setViewState(3);
        fetchMessages();
    }

    /**
     * The swipe layout provides pull-to-refresh, while the XRecyclerView's own pull refresh is
     * turned off and only its load-more callback is used.
     */
    @Override
    public void initView3(View fragView) {
        super.initView3(fragView);
        recyclerView = fragView.findViewById(R.id.recyclerview);
        multiStateView = fragView.findViewById(R.id.multi_view);
        swipeRefreshLayout = fragView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout.setOnRefreshListener(this::refreshList);
        recyclerView.setLoadingListener(this::loadNextPage);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Swipe refresh is allowed only when the first attached child's top edge is
                // exactly 0, so a downward pull in the middle of the list scrolls the list instead
                // of starting a refresh.
                if (layoutManager instanceof LinearLayoutManager) {
                    // 当RecyclerView滑动到第一项时，启用SwipeRefreshLayout的下拉刷新
                    if (layoutManager.getDecoratedTop(recyclerView.getChildAt(0)) == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        // 当RecyclerView没有滑动到第一项时，禁用SwipeRefreshLayout的下拉刷新
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });
        adapter = new DynamicRightAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns to page 0 and calls recyclerView.reset() before fetching, so the reply goes through
     * the replace branch rather than the append branch.
     */
    private void refreshList(){
        pageNum = 0;
        recyclerView.reset();
        fetchMessages();
    }

    private void loadNextPage(){
        // While a first-page load is running, a load-more is ended at once without touching
        // pageNum, so the footer stops and no page number is skipped.
        if(loading){
            recyclerView.loadMoreComplete();
            return;
        }
        pageNum++;
        fetchMessages();
    }

    /**
     * Returns at once while loading is set; otherwise it builds the request from the current
     * pageNum.
     */
    public final void fetchMessages(){
        if(loading) return;
        // Only a first-page request sets the guard. Later pages leave it false; a load-more asked
        // for while it is set is dropped. The guard is cleared in onSuccess or onFailure for page 0.
        loading = pageNum == 0 ? true: false;
        final int requestPage = pageNum;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", AppCacheStore.getUserId());
            jsonObject.put("pagenum", pageNum);        //页码数
            jsonObject.put("msgtype", "");    //消息类型
            jsonObject.put("memotype", "attenn");       //消息分类
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-27", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resdata) {
                // 0：内容状态
                multiStateView.setViewState(0);
                // The page number is the one captured when the request was sent, so a refresh or
                // page change in between does not alter how this reply is handled.
                if(requestPage == 0){
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }else{
                    recyclerView.loadMoreComplete();
                }
                if(!StringUtils.isEmptyOrNull(resdata)){
                    messageAllBean = JsonParser.fromJson(resdata, MessageAllBean.class);
                    // Only status "0" counts as success; any other status shows the server's msg
                    // as a toast and leaves the list unchanged.
                    if("0".equals(messageAllBean.getStatus())){
                        if(messageAllBean.getNoticeList()!=null && messageAllBean.getNoticeList().size() > 0){
                            //加载的数据不为空
                            if(requestPage == 0){
                                // A first page with notices posts showMessageAll to subscribers
                                // and then replaces the adapter data.
                                RefreshEvent2 refreshEvent = new RefreshEvent2(true, "showMessageAll");
                                EventBus.getDefault().post(refreshEvent);
                                adapter.setData(messageAllBean.getNoticeList());
                            }else{
                                adapter.appendNotices(messageAllBean.getNoticeList());
                            }
                        }else{
                            //加载的数据为空
                            if(requestPage == 0){
                                RefreshEvent2 refreshEvent = new RefreshEvent2(true, "hideMessageAll");
                                EventBus.getDefault().post(refreshEvent);
                                // 2：空数据状态
                                multiStateView.setViewState(2);
                            }else{
                                // A later page with no notices marks the end of the list; pageNum
                                // keeps the number of that empty page.
                                recyclerView.noMoreData();
                            }
                        }
                    }else{
                        ToastUtils.show(messageAllBean.getMsg());
                    }
                }else{
                    // An empty reply body shows the error state for any page, and its retry
                    // handler reruns lazyLoad.
                    ViewUtils.showError(multiStateView, view -> retry(view));
                }
            }

            @Override
            public void onFailure(String exception) {
                if(requestPage == 0){
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    ViewUtils.showError(multiStateView, view -> retry(view));
                }else{
                    recyclerView.loadMoreComplete();
                    // A failed later page moves pageNum back so the next load-more asks for the
                    // same page again: if page 3 fails, pageNum becomes 2 and the next scroll
                    // requests 3. The check skips this when pageNum has already moved, for example
                    // when a refresh has reset it to 0.
                    if(pageNum == requestPage){
                        pageNum = requestPage - 1;
                    }
                }
            }

            // Retry goes through lazyLoad, which shows the loading state again and fetches with
            // whatever pageNum holds at that moment.
            private void retry(View view){
                lazyLoad();
            }
        });
    }

    //全部标记为已读
    public void markAllRead(){
        // Asks the server to mark every notice read (isall Y, empty id); nothing changes locally
        // until the reply arrives with status 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", AppCacheStore.getUserId());
            jsonObject.put("isall", "Y");        //是否全部标记已读
            jsonObject.put("id", "");
            jsonObject.put("type", "4");       //消息分类
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-30", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resdata) {
                if(!StringUtils.isEmptyOrNull(resdata)){
                    BaseInfo baseInfo = JsonParser.fromJson(resdata, BaseInfo.class);
                    if("0".equals(baseInfo.getStatus())){
                        ToastUtils.show("标记成功");
                        // 创建事件
                        RefreshEvent2 refreshEvent = new RefreshEvent2(true,"markall");
                        // 发送事件
                        EventBus.getDefault().post(refreshEvent);
                        // After success, each notice already in the adapter is flagged read in
                        // place, and the same list is passed back to setData so the rows redraw; a
                        // null or empty list is left as it is.
                        List<MessageAllBean.NoticeList> list= adapter.getData();
                        if(list!=null && list.size()>0){
                            for (MessageAllBean.NoticeList noticeList : list ) {
                                noticeList.setIsread("Y");
                            }
                            adapter.setData(list);

                        }
                    }else{
                        ToastUtils.show(baseInfo.getMsg());
                    }
                }
            }

            // A network failure is ignored: no message is shown and nothing changes locally.
            @Override
            public void onFailure(String exception) {

            }
        });
    }
}
