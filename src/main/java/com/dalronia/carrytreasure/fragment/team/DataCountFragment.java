/*
 * Lists a training's courses for the team data screen, one server page at a time, with
 * pull-to-refresh, load-more and a retry action on failure. initView3 reads the user and training
 * ids and wires the views and listeners. After that, lazyLoad and every refresh, load-more or
 * retry call loadData, which posts userid, pagenum and trainid. The callback then replaces or
 * appends the adapter's courses, or switches the state view. pageNum, loading and firstLoad are
 * shared between the listeners and the request callback.
 */
package com.dalronia.carrytreasure.fragment.team;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.adapter.team.TeamDataCountFragmentAdapter;
import com.dalronia.carrytreasure.bean.team.CourseInfo;
import com.dalronia.carrytreasure.bean.team.Team14Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.JsonParser;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ViewUtils;

public class DataCountFragment extends LazyFragment {
    public MySwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    /**
     * Zero-based page index sent as "pagenum"; a refresh resets it to 0 and each load-more raises
     * it by one.
     */
    public int pageNum = 0;
    /**
     * Set only while a page-zero request runs; loadData and onLoadMore both stop early while it is
     * true.
     */
    public boolean loading = false;
    public String apiUrl;
    public TeamDataCountFragmentAdapter adapter;
    public String userId;
    public String trainId;
    /**
     * Starts as "0" and is not changed in this class, so initView3 takes the "team-14" branch and
     * creates the adapter.
     */
    public String type = "0";
    public Team14Info teamInfo;
    /**
     * Cleared by the first pull-to-refresh; until then each page-zero load switches the state view
     * to state 3.
     */
    public boolean firstLoad = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        stateView = view.findViewById(R.id.multiStateView);
        userId = AppCacheStore.getUserId();
        trainId = getArguments().getString("trainid","");
        // 刷新控件颜色设置
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads page zero, and clearing firstLoad keeps the state view from
                // switching to state 3 again.
                pageNum = 0;
                firstLoad = false;
                recyclerView.reset();
                loadData();
            }
        });
        //这里用线性显示 类似于listview
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Refresh is enabled only when the first child sits exactly at the top, so a
                    // swipe in mid-list scrolls instead.
                    int firstItemTop = layoutManager.getDecoratedTop(recyclerView.getChildAt(0));
                    if (firstItemTop == 0)
                        swipeRefreshLayout.setEnabled(true);
                    else
                        swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int i, int i1) {
                super.onScrolled(recyclerView, i, i1);
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // A running page-zero request ends load-more at once and leaves pageNum unchanged.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                pageNum++;
                loadData();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if ("0".equals(type)) {
            apiUrl = "team-14";
            adapter = new TeamDataCountFragmentAdapter(getActivity(),trainId);
            recyclerView.setAdapter(adapter);
        } else {
            apiUrl = "";
        }
    }

    //=======================接口请求==============================================
    public void loadData(){
        //====== 请求频率判断 ========
        if (loading){
            return;
        }
        // Later pages clear the guard instead of setting it, so only page-zero requests block new
        // calls.
        if (pageNum == 0){
            if (firstLoad) {
                stateView.setViewState(3);
            }
            loading = true;
        }else{
            loading = false;
        }
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("userid",userId);
            jsonObject.put("pagenum",pageNum);
            jsonObject.put("trainid",trainId);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Copy of the page at send time; the callback uses it because pageNum may change before
        // the response arrives.
        final int requestPage = pageNum;
        ServerApi.request(apiUrl, getActivity(), jsonObject.toString(), new ResponseCallback(){
            @Override
            public void onSuccess(String response) {
                // 刷新数据
                if (requestPage == 0) {
                    // Each response restores state 0 and stops the matching spinner before the
                    // body is checked.
                    stateView.setViewState(0);
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                }else{
                    stateView.setViewState(0);
                    recyclerView.loadMoreComplete();
                }
                if (StringUtils.isEmpty(response)){
                    setupRetry();
                    ToastUtils.show("数据为空");
                    return;
                }
                teamInfo = JsonParser.fromJson(response,Team14Info.class);
                // Status "0" means success; any other status shows the server's msg and offers a
                // retry.
                if ("0".equals(teamInfo.getStatus())){
                    List<CourseInfo> lists = teamInfo.getCourselist();
                    if (lists != null && lists.size() != 0){
                        // Page zero replaces the courses, so a refresh drops old rows; a response
                        // for page 2 is appended after pages 0 and 1.
                        if (requestPage == 0){
                            adapter.replaceCourseInfos(lists);
                        }else{
                            adapter.addCourseInfos(lists);
                        }
                    }else{
                        // No courses on page zero shows state 2, and none on a later page marks
                        // the list as having no more pages.
                        if (requestPage == 0){
                            stateView.setViewState(2);
                        }else{
                            recyclerView.setNoMore();
                        }
                    }
                }else{
                    ToastUtils.show(teamInfo.getMsg());
                    setupRetry();
                }
            }

            @Override
            public void onFailure(String err) {
                // 刷新数据
                if (requestPage == 0) {
                    // The guard is cleared so that retry or refresh can run, and the spinner is
                    // stopped.
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                }else{
                    recyclerView.loadMoreComplete();
                }
                setupRetry();
            }
        });
    }


    private void onRetryClicked(View v) {
        loadData();
    }

    public final void setupRetry() {
        // The retry action reruns loadData with the current pageNum, so a failed later page is
        // requested again.
        ViewUtils.showRetry(stateView, this::onRetryClicked);
    }
}
