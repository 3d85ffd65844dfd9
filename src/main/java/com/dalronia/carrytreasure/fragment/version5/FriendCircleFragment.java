/*
 * Shows a paged list of material posts for one class, loaded through the "tool-04" request when
 * the fragment is lazily loaded. Page 0 replaces the adapter's list, and each load-more from the
 * recycler view appends the next page. pageNum and pageFailed are shared between loadMore and the
 * request callbacks, so a failed later page is asked for again. Scroll listeners drive video
 * autoplay through VideoAutoPlayHelper, and the shared player is released when its item view
 * detaches. The fragment registers with EventBus in initView3 and unregisters in onDestroyView; a
 * "friendForward" event updates the item that was clicked last.
 */
package com.dalronia.carrytreasure.fragment.version5;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.adapter.version5.FriendCircleAdapter;
import com.dalronia.carrytreasure.bean.version5.MaterialBean;
import com.dalronia.carrytreasure.bean.version5.Tool03Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonParser;
import unnamed.OnItemClickListener;
import unnamed.RefreshEvent2;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.AppCacheStore;
import unnamed.StringUtils;
import unnamed.VideoAutoPlayHelper;

public class FriendCircleFragment extends LazyFragment implements OnItemClickListener {

    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    public FriendCircleAdapter adapter;
    public NestedScrollView scrollView;
    public ImageView failedImage;
    public TextView failedText;
    public RelativeLayout retryLayout;
    public String classId = "";
    /**
     * Zero-based page index sent as "pagenum"; loadMore bumps it before each request unless the
     * last page request failed, and nothing in this class resets it.
     */
    public int pageNum=0;
    /**
     * Set only when a later page fails, so the next loadMore repeats that pageNum instead of
     * skipping it; cleared by loadMore and by every success callback.
     */
    private boolean pageFailed = false;
    public String userId;
    public LinearLayoutManager layoutManager;

    /**
     * Holds the most recently parsed response and is replaced on each non-empty success.
     */
    public Tool03Info info;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_courselist;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        requestData();
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);

        Bundle arguments = getArguments();
        if(arguments!=null)
        {
            // If the key is absent, Bundle returns null here, replacing the empty-string default.
            classId = arguments.getString("id");
        }

        // The check keeps a second initView3 on a recreated view from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        userId = AppCacheStore.getUserId();
        recyclerView = view.findViewById(R.id.video_course_layout_recyclerview);
        stateView = view.findViewById(R.id.multiStateView);
        scrollView = view.findViewById(R.id.mScrollView);
        retryLayout = view.findViewById(R.id.retryLayout);
        failedImage = view.findViewById(R.id.failedImage);
        failedText = view.findViewById(R.id.failedText);

        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.initDefaults();
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), com.dalronia.saleshelper.R.color.white));
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Jzvd jzvd = v.findViewById(R.id.videoplayer);
                //移出窗口的播放器若正在播放当前视频则释放
                cn.jzvd.Jzvd currentJzvd = Jzvd.CURRENT_JZVD;
                if (jzvd != null && currentJzvd != null) {
                    // Besides matching the playing URL, this releases only when the current
                    // player's screen value is not 1.
                    if (jzvd.jzDataSource != null && jzvd.jzDataSource.containsTheUrl(currentJzvd.jzDataSource.getCurrentUrl()) && Jzvd.CURRENT_JZVD.screen != 1) {
                        Jzvd.releaseAllVideos();
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The null check is needed because this listener is attached before layoutManager
                // is assigned further down in initView3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
                    VideoAutoPlayHelper.onScrollIdle(requireActivity(), recyclerView, R.id.videoplayer,
                            layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls with vertical movement pass the visible range and the 0.2f value to
                // the helper.
                if (dy != 0) {
                    VideoAutoPlayHelper.onScroll(layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition(), 0.2f);
                }

            }
        });

        // Each load-more request asks for the next page; after a failed page it asks for that
        // page again.
        recyclerView.setLoadingListener(this::loadMore);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FriendCircleAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // The list starts in view state 3 until lazyLoad's first request returns.
        stateView.setViewState(3);
    }

    /**
     * Example: pageNum 1 fails, so pageFailed becomes true; the next call keeps pageNum at 1,
     * clears the flag and asks for page 1 again; after it succeeds, the following call moves to 2.
     */
    private void loadMore()
    {
        if (!pageFailed) {
            pageNum++;
        }
        pageFailed = false;
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null)
            adapter.release();
    }

    public final void requestData()
    {
        // Every request starts by hiding the empty/failure overlay, which the callbacks show again
        // if needed.
        scrollView.setVisibility(View.GONE);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userid",userId);
            jsonObject.put("pagenum",pageNum);
            jsonObject.put("classid",classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.request("tool-04",getActivity(),jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String str) {
                pageFailed = false;
                stateView.setViewState(0);
                // Only later pages were started by load-more, so only they need the recycler's
                // loading footer finished.
                if(pageNum!=0)
                {
                    recyclerView.loadMoreComplete();
                }
                // An empty or null body is handled the same as a failed request.
                if(StringUtils.isEmptyOrNull(str))
                {
                    showFailure();
                }else{
                    info = JsonParser.fromJson(str,Tool03Info.class);
                    if(info.isSuccess())
                    {
                        List<MaterialBean> materialBeans = info.getMomentslist();
                        if(pageNum==0)
                        {
                            // An empty first page shows the empty-content image and text, but no
                            // retry click is attached in this branch.
                            if(materialBeans==null||materialBeans.size()==0)
                            {
                                scrollView.setVisibility(View.VISIBLE);
                                failedImage.setImageResource(R.drawable.user_shouru_kong);
                                failedText.setText("暂无内容");
                            }else{
                                adapter.replaceMaterials(materialBeans,"");
                            }

                        }else{
                            // An empty later page ends load-more through setNoMoreData; otherwise
                            // the items are appended to those already shown.
                            if(materialBeans==null||materialBeans.size()==0)
                            {
                                recyclerView.setNoMoreData();
                            }else{
                                adapter.appendMaterials(materialBeans,"");
                            }
                        }
                    }else{
                        showFailure();
                    }
                }
            }

            @Override
            public void onFailure(String str) {
                // pageFailed is set only for later pages; a failed page 0 is repeated through the
                // retry overlay, which keeps pageNum unchanged.
                if(pageNum!=0)
                {
                    recyclerView.loadMoreComplete();
                    pageFailed = true;
                }
                showFailure();
            }
        });

    }

    /**
     * Shows the overlay with the failure image and empty text, and makes a tap on retryLayout call
     * retry.
     */
    public void showFailure() {
        scrollView.setVisibility(View.VISIBLE);
        failedImage.setImageResource(R.drawable.search_product_failed);
        failedText.setText("");
        retryLayout.setOnClickListener(this::retry);
    }
    /**
     * Restores view state 3 and repeats the request for the current pageNum.
     */
    private void retry(View v)
    {
        stateView.setViewState(3);
        requestData();
    }

    /**
     * Runs on the main thread and acts only on valid "friendForward" events. It applies the new
     * count at position, which is the index from the last onItemClick, or 0 if nothing was
     * clicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshForwardData(RefreshEvent2 event) {
        if (event.isValid()) {
            if ("friendForward".equals(event.getType())) {
                adapter.updateForwardCount(position, event.getData());
            }
        }
    }

    public int position = 0;
    @Override
    public void onItemClick(int position, @NonNull @NotNull Object data) {
        this.position = position;
    }
}
