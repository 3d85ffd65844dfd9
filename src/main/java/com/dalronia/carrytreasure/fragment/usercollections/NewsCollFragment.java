/*
 * Shows the cached user's collected news items in a paged list with pull-to-refresh and load-more,
 * and lets the user tick items in an edit mode and remove them from the collection through a
 * signed server call. The first load, refresh, load-more and retry all go through loadData, whose
 * callback replaces or appends adapter items depending on pageNum, or switches stateView to an
 * empty or retry view. Edit mode is driven from outside by CollectEvent messages whose actions
 * flip the per-item isshowdelete and isitemclick flags that onBindViewHolder reads. The adapter's
 * click handlers write ticked ids into selectedIds, which deleteSelected sends. Plain "Y" and "N"
 * strings are posted on EventBus to report whether the list has items.
 */
package com.dalronia.carrytreasure.fragment.usercollections;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity;
import com.dalronia.carrytreasure.bean.informations.InforModel;
import com.dalronia.carrytreasure.bean.informations.Reads18Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.MmkvHelper;
import unnamed.ViewUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.AppCacheStore;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;
import unnamed.CollectEvent;

public class NewsCollFragment extends LazyFragment {
    public MySwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    public NewsCollAdapter adapter;
    /**
     * Zero-based page index sent as pagenum. 0 means a first-page load that replaces the list;
     * onLoadMore increments it before the request, and failed load-more callbacks roll it back.
     */
    public int pageNum = 0;
    public boolean loading = false;
    /**
     * While true, pull-to-refresh only stops its spinner, load-more is turned off, and the scroll
     * listener keeps swipe refresh disabled.
     */
    public boolean editMode = false;
    /**
     * Holds the inforid of each ticked row in edit mode. It is created in initViews, filled by the
     * adapter's click handlers, and cleared on "complete", "backpress" and after a successful
     * delete.
     */
    public List<String> selectedIds;
    public Reads18Info reads;
    public String userId;
    /**
     * Set on the first response with status "0". Until then onStart posts nothing, so no "Y"/"N"
     * is reported before real data arrives.
     */
    public boolean hasLoaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDataStatus(CollectEvent event) {
        if (1 == event.type && adapter != null) {
            if ("edit".equalsIgnoreCase(event.action)) {
                editMode = true;
                // Every row's tick is reset to false here, but selectedIds is not cleared. It is
                // emptied only on leaving edit mode or after a delete.
                List<InforModel> items = adapter.getItems();
                for (InforModel item : items) {
                    item.setIsshowdelete(true);
                    item.setIsitemclick(false);
                }
                adapter.notifyDataSetChanged();
            } else if ("delete".equalsIgnoreCase(event.action)) {
                deleteSelected();
            } else if ("complete".equalsIgnoreCase(event.action) || "backpress".equalsIgnoreCase(event.action)) {
                // Only "Y" is posted when rows remain; an empty list posts nothing on this path.
                if (adapter.getItems().size() > 0) {
                    EventBus.getDefault().post("Y");
                }
                selectedIds.clear();
                editMode = false;
                // Undoes the setLoadingMoreEnabled(false) that onLoadMore applies while editing.
                recyclerView.setLoadingMoreEnabled(true);
                List<InforModel> items2 = adapter.getItems();
                for (InforModel item : items2) {
                    item.setIsshowdelete(false);
                    item.setIsitemclick(false);
                }
                adapter.notifyDataSetChanged();
            } else if ("showbtn".equalsIgnoreCase(event.action)) {
                if (adapter.getItems().size() > 0) {
                    EventBus.getDefault().post("Y");
                } else {
                    EventBus.getDefault().post("N");
                }
            }
        }
    }

    @Override
    public void initView3(View view) {
        // Registration here pairs with unregister in onDestroy. It runs before initViews, which is
        // why changeDataStatus checks for a null adapter.
        super.initView3(view);
        EventBus.getDefault().register(this);
        initViews(view);
    }

    private void initViews(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.layout_swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.xrv_recyclerView);
        stateView = rootView.findViewById(R.id.recyclerLayout);

        userId = AppCacheStore.getUserId();
        selectedIds = new ArrayList<>();

        // 设置SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) getResources().getDimension(R.dimen.offheight));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing during edit mode would replace the rows and lose their ticks, so the
                // spinner is just stopped.
                if (!editMode) {
                    // Resetting to 0 makes the callback take the first-page branch and call
                    // setItems instead of addItems.
                    pageNum = 0;
                    recyclerView.reset();
                    loadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // 设置RecyclerView
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 仅处理LinearLayoutManager
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // 第一个子View的顶部位置
                    int firstCompletelyVisiblePosition = ((LinearLayoutManager) layoutManager).getDecoratedTop(recyclerView.getChildAt(0));
                    if (firstCompletelyVisiblePosition == 0) {
                        // 已滑动到顶部无法上滑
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
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                if (!editMode) {
                    recyclerView.setLoadingMoreEnabled(true);
                    // A first-page request is in flight, so the spinner is closed without
                    // advancing pageNum.
                    if (loading) {
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    // The page is advanced before the request. If the request fails, the callback
                    // steps it back, so the same page is asked for next time.
                    pageNum++;
                    loadData();
                } else {
                    recyclerView.loadMoreComplete();
                    recyclerView.setLoadingMoreEnabled(false);
                }
            }
        });

        adapter = new NewsCollAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The callback sets state 0 for first-page responses, and state 2 is the view whose
        // txtTips shows the empty-collection text. retry sets 3 again before reloading.
        stateView.setViewState(3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter == null) return;
        if (hasLoaded) {
            if (adapter.getItems().size() > 0) {
                EventBus.getDefault().post("Y");
            } else {
                EventBus.getDefault().post("N");
            }
        }
    }

    /**
     * Wraps each selected id as {inforid} in inforlists, adds userid and option "1" with empty
     * inforid, title, titlepic and tag, and posts it as "READS-05". An empty selection shows a
     * toast and sends nothing. If the server's status is not "0", or onFailure runs, the fragment
     * stays in edit mode with the ticks intact. Any exception while building the request shows an
     * error toast.
     */
    public void deleteSelected() {
        try {
            JSONArray list = new JSONArray();
            // Only a non-empty selection gets past this point, so list always has at least one
            // entry below.
            if (selectedIds != null && selectedIds.size() > 0) {
                for (String selectedId : selectedIds) {
                    JSONObject object = new JSONObject();
                    object.put("inforid", selectedId);
                    list.put(object);
                }
            } else {
                ToastUtils.show("请选择要删除的资讯");
                return;
            }
            JSONObject object = new JSONObject();
            object.put("inforid", "");
            object.put("userid", userId);
            object.put("title", "");
            object.put("titlepic", "");
            object.put("tag", "");
            object.put("option", "1");
            object.put("inforlists", list);
            if (list.length() > 0) {
                ServerApi.postSignedOption("READS-05", getActivity(), object.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String callbackString) {
                        try {
                            if (!StringUtils.isEmptyOrNull(callbackString)) {
                                JSONObject object2 = new JSONObject(callbackString);
                                if (object2.getString("status").equals("0")) {
                                    ToastUtils.show("删除成功");
                                    List<InforModel> contents = adapter.getItems();
                                    // Example: rows [a, b, c] with a and b selected. At i=0, a is
                                    // removed, giving [b, c]; i-- returns i to 0, so b, now at
                                    // index 0, is checked and removed, leaving [c]. Without the
                                    // decrement, b would be skipped.
                                    for (int i = 0; i < contents.size(); i++) {
                                        if (isSelected(contents.get(i).getInforid())) {
                                            contents.remove(contents.indexOf(contents.get(i)));
                                            i--;
                                        }
                                    }
                                    // Leaves edit mode locally without waiting for the posted
                                    // event below.
                                    editMode = false;
                                    recyclerView.setLoadingMoreEnabled(true);
                                    if (0 == contents.size()) {
                                        EventBus.getDefault().post("N");
                                        stateView.setViewState(2);
                                        View emptyView = stateView.getView(2);
                                        if (emptyView != null) {
                                            TextView txtTips = emptyView.findViewById(R.id.txtTips);
                                            txtTips.setText("您还没有收藏资讯哦~");
                                        }
                                    } else {
                                        for (InforModel model : contents) {
                                            model.setIsshowdelete(false);
                                            model.setIsitemclick(false);
                                        }
                                        // contents is the adapter's own list, already trimmed in
                                        // place; this call mainly triggers notifyDataSetChanged
                                        // after the flags were reset.
                                        adapter.setItems(contents);
                                    }
                                    selectedIds.clear();
                                    // Posted for other subscribers. Its type is left at
                                    // CollectEvent's default, so whether changeDataStatus also
                                    // handles it depends on that default.
                                    CollectEvent event = new CollectEvent();
                                    event.action = "complete";
                                    EventBus.getDefault().post(event);
                                } else {
                                    ToastUtils.show("删除失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            } else {
                editMode = false;
                List<InforModel> items2 = adapter.getItems();
                for (InforModel item : items2) {
                    item.setIsshowdelete(false);
                    item.setIsitemclick(false);
                }
                adapter.notifyDataSetChanged();
                selectedIds.clear();
                CollectEvent event = new CollectEvent();
                event.action = "complete";
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            ToastUtils.show("删除收藏出错");
        }
    }

    /**
     * Linear scan with equals called on each stored id, so a null infoid gives false. The delete
     * loop calls this once per row, giving rows × selected comparisons.
     */
    public boolean isSelected(String infoid) {
        boolean flag = false;
        for (String selectid : selectedIds) {
            if (selectid.equals(infoid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Sends {userid, pagenum} as "reads-34". The callback reads the pageNum field as it is when
     * the response arrives. First-page responses reset the state view, stop the refresh spinner
     * and clear loading. Later pages only close the load-more footer.
     */
    public void loadData() {
        if (loading) return;

        // Only a first-page request sets this flag, so it blocks overlapping refreshes, and
        // onLoadMore refuses load-more while it is set. It is cleared only in the pageNum == 0
        // branches of the callback.
        loading = pageNum == 0;

        JSONObject object = new JSONObject();
        try {
            object.put("userid", userId);
            object.put("pagenum", pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerApi.postSignedOption("reads-34", getActivity(), object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                if (pageNum == 0) {
                    stateView.setViewState(0);
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }

                if (!StringUtils.isEmptyOrNull(responseString)) {
                    // Page 0 with items calls setItems, keeping a reference to this parsed list.
                    // Later pages addAll into that same list. An empty page 0 shows the empty view
                    // and posts "N", while an empty later page marks the end with noMoreLoading.
                    reads = JsonParser.parse(responseString, Reads18Info.class);
                    if ("0".equals(reads.getStatus())) {
                        List<InforModel> data = reads.getInforlist();
                        hasLoaded = true;
                        if (data != null && data.size() > 0) {
                            EventBus.getDefault().post("Y");
                            if (pageNum == 0) {
                                adapter.setItems(data);
                            } else {
                                adapter.addItems(data);
                            }
                        } else {
                            if (pageNum == 0) {
                                EventBus.getDefault().post("N");
                                stateView.setViewState(2);
                                View emptyView = stateView.getView(2);
                                if (emptyView != null) {
                                    TextView txtTips = emptyView.findViewById(R.id.txtTips);
                                    txtTips.setText("您还没有收藏资讯哦~");
                                }
                            } else {
                                recyclerView.noMoreLoading();
                            }
                        }
                    } else {
                        // A non-"0" status or an empty body counts as a failure. Example: a failed
                        // request for page 3 drops pageNum to 2, so the next load-more asks for
                        // page 3 again. Page 0 stays 0.
                        if (pageNum > 0) pageNum--;
                        bindRetry();
                    }
                } else {
                    if (pageNum > 0) pageNum--;
                    bindRetry();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (pageNum == 0) {
                    stateView.setViewState(0);
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                    // Only reached with pageNum above 0, so no lower-bound check is needed. Page 0
                    // keeps its value, and retry reloads it.
                    pageNum--;
                }
                bindRetry();
            }
        });
    }

    public final void bindRetry() {
        // "N" is posted on every failure, including a failed later page, even while earlier rows
        // are still shown.
        EventBus.getDefault().post("N");
        // Binds the retry click on stateView. Clicking runs retry, which reloads the same pageNum
        // that the failure branch left behind.
        ViewUtils.setOnClickRetry(stateView, v -> retry(v));
    }

    private void retry(View view) {
        stateView.setViewState(3);
        loadData();
    }

    public void slideView(View view, boolean isEditable) {
        // A zero-duration animator sets translationX at once: 77dp when editable, 0 otherwise. It
        // is called on every bind, so recycled rows never keep another row's offset.
        if (isEditable) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "TranslationX", 0, DensityUtil.dp2px(getActivity(), 77));
            anim.setDuration(0);
            anim.start();
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "TranslationX", DensityUtil.dp2px(getActivity(), 77), 0);
            anim.setDuration(0);
            anim.start();
        }
    }

    /**
     * Inner, non-static class, so its handlers can reach selectedIds, slideView, getActivity and
     * startActivity on the fragment.
     */
    public class NewsCollAdapter extends RecyclerView.Adapter<NewsCollAdapter.NewsItemHolder> {
        public List<InforModel> items = new ArrayList<>();
        public Context context;

        public NewsCollAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<InforModel> data) {
            // Stores the caller's list itself. Later changes made through getItems, such as the
            // removals in deleteSelected, act on the adapter's data directly.
            items = data;
            notifyDataSetChanged();
        }

        public void addItems(List<InforModel> data) {
            items.addAll(data);
            notifyDataSetChanged();
        }

        public List<InforModel> getItems() {
            return items;
        }

        @Override
        public NewsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_collect_news, parent, false);
            return new NewsItemHolder(view);
        }

        @Override
        public void onBindViewHolder(NewsItemHolder holder, int position) {
            // Builds the info line from readnum and commentnum. Each part is left out when it is
            // empty or "0". For example, "12" and "3" give "12阅读 | 3评论", while "0" and "3" give "
            // | 3评论" with a leading separator.
            InforModel model = items.get(position);
            holder.titleText.setText(model.getTitle());
            String readText = "";
            if (!StringUtils.isEmptyOrNull(model.getReadnum()) && !model.getReadnum().equals("0")) {
                readText = model.getReadnum() + "阅读";
            }
            String commentText = "";
            if (!StringUtils.isEmptyOrNull(model.getCommentnum()) && !model.getCommentnum().equals("0")) {
                commentText = " | " + model.getCommentnum() + "评论";
            }
            holder.infoText.setText(readText + commentText);
            holder.authorText.setText(model.getUsername());

            String imageUrl = model.getTitlepic();
            if (!StringUtils.isEmptyOrNull(imageUrl)) {
                // Loads the cover into a 98dp by 72dp target with a 5dp argument and
                // home_default_bg as the fallback drawable.
                ImageLoader.load(imageUrl, R.drawable.home_default_bg, DensityUtil.dp2px(context, 5), DensityUtil.dp2px(context, 98), DensityUtil.dp2px(context, 72), holder.coverImage);
            }

            final boolean isEditMode = model.getIsshowdelete();

            slideView(holder.itemLayout, isEditMode);

            if (isEditMode) {
                //设置图片文件及勾选框显示
                holder.checkLayout.setVisibility(View.VISIBLE);
                // The tick state is captured at bind time. Each handler flips relative to this
                // value, and notifyDataSetChanged then rebinds, so the next tap sees the new
                // state.
                final boolean checked = model.getIsitemclick();
                if (checked) {
                    holder.checkIcon.setImageResource(R.drawable.product_sex_sel);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.product_sex_nor);
                }
                //设置item点击事件
                holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps that ClickUtils.isFastClick flags are dropped, so a double tap does
                        // not tick and untick in one go.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        if (checked) {
                            model.setIsitemclick(false);
                            holder.checkIcon.setImageResource(R.drawable.product_sex_nor);
                            // List.remove(Object) drops only the first matching id. The add branch
                            // pairs with it, so each tick adds one entry and each untick removes
                            // one.
                            selectedIds.remove(model.getInforid());
                        } else {
                            model.setIsitemclick(true);
                            holder.checkIcon.setImageResource(R.drawable.product_sex_sel);
                            selectedIds.add(model.getInforid());
                        }
                        NewsCollAdapter.this.notifyDataSetChanged();
                    }
                });
                // Tapping anywhere on the row in edit mode toggles the tick exactly like tapping
                // the checkbox area.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        if (checked) {
                            model.setIsitemclick(false);
                            holder.checkIcon.setImageResource(R.drawable.product_sex_nor);
                            selectedIds.remove(model.getInforid());
                        } else {
                            model.setIsitemclick(true);
                            holder.checkIcon.setImageResource(R.drawable.product_sex_sel);
                            selectedIds.add(model.getInforid());
                        }
                        NewsCollAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                holder.checkLayout.setVisibility(View.GONE);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        Intent intent = new Intent();
                        // Writes "ispush" = "N" into the "GetDevice" MMKV store before opening the
                        // detail screen. inforid, title and titlepic are passed as extras.
                        MmkvHelper.get("GetDevice").encode("ispush", "N");
                        intent.setClass(getActivity(), NewInforDetailsActivity.class);
                        intent.putExtra("inforid", model.getInforid());
                        intent.putExtra("title", model.getTitle());
                        intent.putExtra("titlepic", model.getTitlepic());
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the row views once per holder. authorText is bound to txtNewsSummary and shows
         * the item's username.
         */
        public class NewsItemHolder extends RecyclerView.ViewHolder {
            public RelativeLayout checkLayout;
            public ImageView checkIcon;
            public ImageView coverImage;
            public TextView titleText;
            public TextView infoText;
            public RelativeLayout itemLayout;
            public TextView authorText;

            public NewsItemHolder(View itemView) {
                super(itemView);
                checkLayout = itemView.findViewById(R.id.checkLayout);
                checkIcon = itemView.findViewById(R.id.checkIcon);
                coverImage = itemView.findViewById(R.id.imgNewsIcon);
                titleText = itemView.findViewById(R.id.txtNewsTitle);
                infoText = itemView.findViewById(R.id.list_readnum_commentnum);
                itemLayout = itemView.findViewById(R.id.list_item_relativelayout);
                authorText = itemView.findViewById(R.id.txtNewsSummary);
            }
        }
    }

    public boolean hasItems() {
        // Returns false before initViews has created the adapter, as well as when the list is
        // empty.
        return adapter != null && adapter.getItemCount() > 0;
    }
}
