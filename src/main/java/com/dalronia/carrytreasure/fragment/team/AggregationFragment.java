/*
 * Shows team packages fetched from the signed "team-90" action for the current user, inside a
 * multi-state container. initView3 wires the recycler and adapter and puts the container in state
 * 3; the first resume calls lazyLoad, which posts the user id. The callback then picks content,
 * state 2 for an empty first page, or a retry view for empty, failed or non-"0" responses. pageNum
 * decides whether results replace or extend the list, and loading blocks overlapping first-page
 * requests.
 */
package com.dalronia.carrytreasure.fragment.team;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalronia.carrytreasure.adapter.team.TeamAggregationAdapter;
import com.dalronia.carrytreasure.bean.team.Team90Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONObject;

import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ViewUtils;
import unnamed.HttpRequest;
import unnamed.AppSettings;
import unnamed.DataCallback;
import unnamed.LogUtil;

public class AggregationFragment extends LazyFragment {

    public MultiStateView multiStateView;
    public XRecyclerView recyclerView;
    public TeamAggregationAdapter adapter;
    public String userId;
    public int pageNum = 0;
    public boolean loading = false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_train_copy;
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        multiStateView = view.findViewById(R.id.multi_state_view);
        recyclerView = view.findViewById(R.id.recyclerview_copy);
        userId = AppSettings.getUserId();
        // Pull-to-refresh is switched off and the recycler reset, so loads only come from lazyLoad
        // or retry.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.reset();
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TeamAggregationAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        multiStateView.setViewState(3);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    public void loadData(){
        if (loading) {
            return;
        }
        // Only a first-page request sets the guard. While a page-0 call is in flight, further
        // calls return at once, but a request for a later page is never blocked.
        loading = pageNum == 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body carries only userid; pageNum changes how the reply is applied, not what is
        // asked for.
        HttpRequest.postSignedAction("team-90", getActivity(), jsonObject.toString(), new DataCallback() {
            @Override
            public void onSuccess(String data) {
                // The first page switches to state 0 and releases the guard before the body is
                // checked, so a later empty or error result still lays the retry view over it.
                if (pageNum == 0){
                    multiStateView.setViewState(0);
                    loading = false;
                }else {
                    recyclerView.loadMoreComplete();
                }
                if (StringUtils.isEmptyOrNull(data)){
                    setRetryListener();
                    LogUtil.i("返回数据为空");
                    return;
                }
                Team90Info team90Info = JsonParser.parse(data,Team90Info.class);
                // Status "0" is the success path; any other status logs the message and offers
                // retry.
                if ("0".equals(team90Info.getStatus())){
                    List<Team90Info.Package> packageList = team90Info.getPackagelist();
                    // A null or empty list shows state 2 on the first page and the no-more footer
                    // on later pages.
                    if (packageList == null || packageList.size() == 0){
                        if (pageNum == 0 ){
                            multiStateView.setViewState(2);
                        }else {
                            recyclerView.showNoMore();
                        }
                    }else {
                        if (pageNum == 0){
                            adapter.replacePackages(packageList);
                        }else {
                            adapter.addPackages(packageList);
                        }
                    }

                }else {
                    LogUtil.i(team90Info.getMsg());
                    setRetryListener();
                }
            }

            @Override
            public void onFailure(String error) {
                // Failure releases the guard whatever the page, so retry can start a new request.
                loading = false;
                setRetryListener();
            }
        });
    }

    public final void setRetryListener(){
        ViewUtils.showErrorWithRetry(multiStateView, this::onRetryClick);
    }

    /**
     * Retry restarts from the first page so the reply replaces the list and re-arms the guard.
     */
    private void onRetryClick(View view) {
        pageNum = 0;
        loadData();
    }
}
