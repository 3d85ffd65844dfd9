/*
 * Lazily loads the current user's collected short videos, page by page, into a two-column
 * staggered grid. Pull-to-refresh restarts at page 0, and reaching the end of the list asks for
 * the next page. Every request goes through loadData, and the response handler reads the shared
 * pageNum field to decide whether to replace or append rows and which spinner to stop. An EventBus
 * event of type "shortvideozan" reloads from page 0. The fragment registers with EventBus in
 * initView3 and unregisters in onDestroy.
 */
package com.dalronia.carrytreasure.fragment.usercollections;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalronia.carrytreasure.adapter.version7.ShortVideoListAdapter;
import com.dalronia.carrytreasure.bean.version7.ShortVideo;
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.DensityUtil;
import unnamed.JsonParser;
import unnamed.RefreshEvent2;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class SvCollFragment extends LazyFragment {
    public MySwipeRefreshLayout refreshLayout;
    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    public RelativeLayout contentLayout;
    public String userId;
    /**
     * Zero-based page index sent with each request. The callbacks read this field when the
     * response arrives, not the value it had when the request was sent.
     */
    public int pageNum = 0;
    public ShortVideoListAdapter adapter;
    public ShortVideo shortVideo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    @Override
    public void initView3(View rootView) {
        super.initView3(rootView);
        // Registering is what lets changeDataStatus receive events; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        stateView = rootView.findViewById(R.id.multi_state_view);
        contentLayout = rootView.findViewById(R.id.contents);
        contentLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // The user id is read once here, and every later request sends this cached value.
        userId = AppCacheStore.getUserId();
        refreshLayout.setColorSchemeResources(R.color.textColor);
        refreshLayout.setProgressViewOffset(false, 0,
                (int) getResources().getDimension(R.dimen.offheight));
        // Pull-down is handled by the swipe layout; the list's own pull refresh is turned off
        // below, so only one refresh gesture exists.
        refreshLayout.setOnRefreshListener(this::refresh);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Inset the grid by 13dp on the left and 4dp on the right; the item decoration adds the
        // vertical gaps.
        params.leftMargin = DensityUtil.dip2px(getActivity(), (float) 13);
        params.rightMargin = DensityUtil.dip2px(getActivity(), (float) 4);
        recyclerView.initDefaults();
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The swipe layout is enabled only when the first child's decorated top is at 0,
                // so pull-to-refresh can start only at the top of the list.
                if (layoutManager instanceof LinearLayoutManager) {
                    View firstItemView = recyclerView.getChildAt(0);
                    int firstItemTop = layoutManager.getDecoratedTop(firstItemView);
                    refreshLayout.setEnabled(firstItemTop == 0);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The list calls loadMore when the user scrolls to its end.
        recyclerView.setLoadingListener(this::loadMore);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Every item gets a 15dp top offset, whatever its position, which spaces the rows
                // in both columns.
                outRect.top = DensityUtil.dip2px(getActivity(), 15);
            }
        });
        // The adapter starts with null data; the first page 0 response fills it through
        // updateData.
        adapter = new ShortVideoListAdapter(getActivity(), null);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Shows the state with code 3 until the first response arrives; onSuccess switches to 0,
        // and onFailure does so on page 0.
        stateView.setViewState(3);
    }

    private void refresh() {
        pageNum = 0;
        recyclerView.reset();
        loadData();
    }

    private void loadMore() {
        // Incremented before the request so pageNum names the page being asked for; after page 0,
        // the first load-more asks for page 1.
        pageNum++;
        loadData();
    }

    /**
     * Retry keeps pageNum as it is, so it asks again for the page that failed.
     */
    private void retry(View v) {
        stateView.setViewState(3);
        loadData();
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // The first load runs when LazyFragment calls lazyLoad, while pageNum is still 0.
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDataStatus(RefreshEvent2 model) {
        // Reloads from page 0, which replaces the whole list.
        if ("shortvideozan".equals(model.getType()))
            refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void loadData() {
        JSONObject jsonObject = new JSONObject();
        // A failed put is only printed, and the request is still sent with whatever fields were
        // added.
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("collection", "Y");
            jsonObject.put("pageNum", pageNum);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ServerApi.postSignedData("guest-01", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String strReq) {
                // The content state is shown before the body is parsed; the empty and retry
                // branches below can still replace it.
                stateView.setViewState(0);
                // A page 0 response stops the swipe spinner, while a later page ends the load-more
                // footer instead.
                if (pageNum == 0) {
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                // An empty body, or a body whose success flag is false, shows the retry view.
                if (!StringUtils.isEmptyOrNull(strReq)) {
                    shortVideo = JsonParser.fromJson(strReq, ShortVideo.class);
                    if (shortVideo.isSuccess()) {
                        List<ShortVideoInfo> shortVideoInfoList = shortVideo.getShortvideolist();
                        if (shortVideoInfoList != null && shortVideoInfoList.size() > 0) {
                            // Page 0 replaces the rows through updateData, and later pages are
                            // appended with addItems.
                            if (pageNum == 0)
                                adapter.updateData(shortVideoInfoList, "");
                            else
                                adapter.addItems(shortVideoInfoList);
                        } else {
                            // An empty page 0 shows state 2 with its own message, while an empty
                            // later page calls noMoreLoading to end paging.
                            if (pageNum == 0) {
                                stateView.setViewState(2);
                                View view = stateView.getView(2);
                                // getView(2) can return null, so the empty text is set only when
                                // that view exists.
                                if (view != null) {
                                    TextView textView = view.findViewById(R.id.empty_text);
                                    textView.setText("您还没有收藏短视频哦~");
                                }
                            } else {
                                recyclerView.noMoreLoading();
                            }
                        }
                    } else {
                        setupRetry();
                    }
                } else {
                    setupRetry();
                }
            }

            @Override
            public void onFailure(String strError) {
                // A failed page 0 clears the loading state and stops the spinner; a failed later
                // page only stops the footer. Both then show the retry view.
                if (pageNum == 0) {
                    stateView.setViewState(0);
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                setupRetry();
            }
        });
    }

    public final void setupRetry() {
        // Posts the plain String "N" to EventBus subscribers, then shows the error view with retry
        // as its click handler.
        EventBus.getDefault().post("N");
        ViewUtils.showErrorRetry(stateView, this::retry);
    }
}
