/*
 * Shows the live class list for one type id, fetched in full through ServerApi.requestLive with
 * "livenew-203"; load-more is turned off. lazyLoad, swipe-to-refresh, retry and a "vip"/"vipgroup"
 * PaySuccessEvent each re-run requestData. Every success either replaces the adapter's list or
 * clears it. Swipe refresh is enabled only while the list's first child sits at the top when a
 * scroll state changes.
 */
package com.dalronia.carrytreasure.fragment.version5;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.adapter.version4.HomeHotClassAdapter;
import com.dalronia.carrytreasure.bean.version4.LiveBean;
import com.dalronia.carrytreasure.bean.version4.LiveNew92Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.DensityUtil;
import unnamed.JsonParser;
import unnamed.PaySuccessEvent;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class MasterClassFragment extends LazyFragment {

    public MySwipeRefreshLayout refreshLayout;
    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    public HomeHotClassAdapter adapter;
    public String userId;
    public String typeId = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Relies on stateView having been assigned in initView3 before lazyLoad runs.
        stateView.setViewState(3);
        requestData();
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);

        Bundle arguments = getArguments();
        if(arguments!=null)
        {
            typeId = arguments.getString("id");
        }
        userId = AppCacheStore.getUserId();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerview);
        stateView = view.findViewById(R.id.multiStateView);

        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        // Paging is off, so each request returns the whole list.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.initDefaults();
        refreshLayout.setColorSchemeResources(R.color.textColor);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), com.dalronia.saleshelper.R.color.white));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The top check runs only on scroll-state changes, not on every scrolled pixel,
                // and only for a LinearLayoutManager.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    if(layoutManager.getDecoratedTop(recyclerView.getChildAt(0))==0) {//到达顶部，打开下来刷新
                        refreshLayout.setEnabled(true);
                    }else{
                        refreshLayout.setEnabled(false);
                    }
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets a 10dp bottom gap, converted to pixels on each call.
                outRect.bottom = DensityUtil.dp2px(getActivity(),10f);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the recycler view before the list is requested again.
                recyclerView.reset();
                requestData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeHotClassAdapter(getActivity(),"4");
        recyclerView.setAdapter(adapter);



    }

    public final void requestData()
    {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userid",userId);
            jsonObject.put("typeid",typeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.requestLive("livenew-203",getActivity(),jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String str) {
                // The spinner is stopped and the state set to 0 before parsing, so every success
                // branch leaves refresh finished.
                stateView.setViewState(0);
                refreshLayout.setRefreshing(false);
                if(StringUtils.isEmptyOrNull(str))
                {
                    showFailure();
                }else{
                    LiveNew92Info liveNew92Info = JsonParser.fromJson(str,LiveNew92Info.class);
                    // A status of "0" is the only value handled as success; any other status shows
                    // the failure view.
                    if("0".equals(liveNew92Info.getStatus()))
                    {
                        List<LiveBean> categorylist = liveNew92Info.getClassList();
                        if(categorylist==null||categorylist.size()==0)
                        {
                            // An empty result clears the old items and switches the state view to
                            // 2, instead of leaving stale classes.
                            adapter.clearList();
                            stateView.setViewState(2);
                        }else{
                            // The whole list is replaced, together with the response's VIP grade
                            // and top-VIP flag.
                            adapter.updateList(categorylist,liveNew92Info.getVipGrade(),liveNew92Info.getIfTopVip());
                        }
                    }else{
                        showFailure();
                    }
                }
            }

            @Override
            public void onFailure(String str) {
                showFailure();
            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Main-thread handler that reloads the list after a "vip" or "vipgroup" payment event, which
     * can change the VIP values passed to the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipPay(PaySuccessEvent event)
    {
        if("vip".equals(event.getType())||"vipgroup".equals(event.getType()))
        {
            requestData();
        }
    }

    public void showFailure() {
        ViewUtils.showError(stateView, this::retry);
    }
    /**
     * Unlike lazyLoad, this does not set view state 3 before requesting.
     */
    private void retry(View v)
    {
        requestData();
    }
}
