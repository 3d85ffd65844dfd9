/*
 * Shows a paged list of collected products for the user id read through UserUtil, with
 * pull-to-refresh, load-more, and an edit mode in which rows are ticked and deleted in one
 * request. initView3 wires the views, registers on EventBus and creates the adapter, and initData
 * then calls loadPage. loadPage sends the user id and page number and fills the adapter with
 * setItems for page 0 or addItems for later pages. Edit, delete, complete and back actions arrive
 * as EditStatusEvent posts; ticking a row stores a PrdsCollectRequest in selectedRequests, which
 * deleteSelected sends and then uses to prune the adapter's list.
 */
package com.dalronia.carrytreasure.fragment.usercollections;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.activity.prod.PrdsDetailNewActivity;
import com.dalronia.carrytreasure.bean.AddLists;
import com.dalronia.carrytreasure.bean.MainLists;
import com.dalronia.carrytreasure.bean.PrdsCollect;
import com.dalronia.carrytreasure.bean.PrdsCollectRequest;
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

import com.dalronia.carrytreasure.parserjson.GetCollectData;
import unnamed.EditStatusEvent;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.UserUtil;
import unnamed.DensityUtils;
import unnamed.StringUtils;
import unnamed.ToastUtil;

/**
 * loadPage needs the views, userId and adapter that initView3 creates, so initData must run after
 * initView3; whether the list has rows is reported on the bus as the String events "Y" and "N".
 */
public class ProdCollFragment extends LazyFragment {
    //刷新布局
    public MySwipeRefreshLayout swipeRefreshLayout;
    //列表
    public XRecyclerView recyclerView;
    /**
     * Also serves as the readiness flag: it is assigned last in initView3, so handlers that return
     * early while it is null never touch views or selectedRequests before they exist.
     */
    public ProdCollAdapter adapter;
    /**
     * Zero-based page number sent to the server; 0 means a fresh load that replaces the rows,
     * higher values append. onLoadMore increments it and a swipe refresh sets it back to 0.
     */
    public int page = 0;
    public MultiStateView multiStateView;
    public boolean loading = false;
    /**
     * True from an "edit" action until "complete", "backpress" or a successful delete; while it is
     * set, swipe refresh and load-more are refused so the ticked rows stay put.
     */
    public boolean editMode = false;
    /**
     * Set once any non-empty list response arrives; onStart re-reports "Y"/"N" only after that, so
     * an unloaded list does not report itself as empty.
     */
    public boolean dataLoaded = false;
    /**
     * When true, a page-0 load covers the list with the full-screen loading state; a swipe refresh
     * clears it because the refresh spinner already shows progress, and later page-0 loads keep it
     * cleared.
     */
    public boolean showLoading = true;
    //删除的集合
    public List<PrdsCollectRequest> selectedRequests;
    /**
     * Read once in initView3 and sent with every list and delete request.
     */
    public String userId;

    /**
     * Runs on the main thread because every branch touches the adapter or views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDataStatus(EditStatusEvent myEvent) {
        // Only events whose type is 2 are handled; any other type is ignored here.
        if (2 != myEvent.type) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // Entering edit mode flags every row so the next bind shows its checkbox and slides its
        // content aside.
        if ("edit".equalsIgnoreCase(myEvent.action)) {
            editMode = true;
            List<PrdsCollect> lists = adapter.getItems();
            for (PrdsCollect wrapIntoDelete : lists) {
                wrapIntoDelete.setShowDelete(true);
            }
            adapter.notifyDataSetChanged();
        } else if ("delete".equalsIgnoreCase(myEvent.action)) {
            //删除选中列表项
            deleteSelected();
        } else if ("complete".equalsIgnoreCase(myEvent.action) || "backpress".equalsIgnoreCase(myEvent.action)) {
            //取消删除逻辑
            editMode = false;
            // Load-more is re-enabled because onLoadMore switches it off when the user reaches the
            // bottom while editing; ticks are dropped both in selectedRequests and on each row, so
            // nothing stays selected after leaving edit mode.
            recyclerView.setLoadingMoreEnabled(true);
            selectedRequests.clear();
            List<PrdsCollect> lists = adapter.getItems();
            for (PrdsCollect collect : lists) {
                collect.setShowDelete(false);
                collect.setDeleteClick(false);
            }
            adapter.notifyDataSetChanged();
        } else if ("showbtn".equalsIgnoreCase(myEvent.action)) {
            // Answers a query for the current state with "Y" when the adapter has rows and "N"
            // when it is empty.
            if (adapter.getItemCount() > 0) {
                EventBus.getDefault().post("Y");
            } else {
                EventBus.getDefault().post("N");
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Starts with the first page, since page is still 0 here.
        loadPage();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView3; without it the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter == null) {
            return;
        }
        // Re-announces the row state each time the fragment becomes visible, but only once a
        // response has been received.
        if (dataLoaded) {
            if (adapter.getItemCount() > 0) {
                EventBus.getDefault().post("Y");
            } else {
                EventBus.getDefault().post("N");
            }
        }
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        //注册事件
        EventBus.getDefault().register(this);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.list);
        multiStateView = view.findViewById(R.id.multiStateView);
        // Read before any request is built; both the list and delete bodies send this value.
        userId = UserUtil.getUserId(getActivity());
        // Created before the adapter, so every handler gated on adapter != null can use it.
        selectedRequests = new ArrayList<>();
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        // The refresh spinner stops at the offset given by the offheight dimension.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) getResources().getDimension(R.dimen.offheight));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In edit mode a pull just stops the spinner at once, leaving the rows and ticks
                // untouched.
                if (!editMode) {
                    // Back to page 0 so the response replaces the list; the list's reset call runs
                    // before the reload.
                    page = 0;
                    showLoading = false;
                    recyclerView.reset();
                    loadPage();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The list's own pull-to-refresh is off because the surrounding swipe layout handles
        // pulls.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        //scrollview滑动冲突解决
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 判断滑到顶部还是底部
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The swipe layout is enabled only when the first laid-out child sits flush with
                // the list's top, so a downward drag elsewhere scrolls the list instead of
                // refreshing; in edit mode it stays disabled even at the top.
                if (layoutManager instanceof LinearLayoutManager) {
                    View firstChild = recyclerView.getChildAt(0);
                    if (layoutManager.getDecoratedTop(firstChild) == 0) {
                        //如果在删除模式使SwipeRefreshLayout失效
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
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Load-more is switched off in edit mode so no new rows appear while items are
                // being selected. It is switched back on when edit mode ends.
                if (!editMode) {
                    // While loading is set a page-0 request is still out, so the footer is closed
                    // without incrementing page; otherwise the next page number would be skipped.
                    recyclerView.setLoadingMoreEnabled(true);
                    if (loading) {
                        recyclerView.loadMoreComplete();
                        return;
                    }
                    // Incremented before the request, so after page 0 the first load-more asks for
                    // page 1.
                    page++;
                    loadPage();
                } else {
                    //删除模式，将加载更多置为false
                    recyclerView.setLoadingMoreEnabled(false);
                }
            }
        });

        // Assigned last, which marks the view as ready for the event handlers and onStart.
        adapter = new ProdCollAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds each row from a PrdsCollect: one inflated block per main product, each listing its
     * add-on product names, plus a checkbox and shifted content while the row is in delete mode.
     */
    public class ProdCollAdapter extends RecyclerView.Adapter<ProdCollAdapter.ProdCollViewHolder> {
        /**
         * Backing list shared by reference: getItems hands it out, and changeDataStatus and
         * deleteSelected change its rows directly before notifying.
         */
        public List<PrdsCollect> items = new ArrayList<>();
        /**
         * Scratch list reused for every main product during a bind; it is cleared before each
         * product fills it with add-on names.
         */
        public List<AddLists> childItems = new ArrayList<>();
        public Context context;

        public void addItems(List<PrdsCollect> lists) {
            items.addAll(lists);
            notifyDataSetChanged();
        }

        public void setItems(List<PrdsCollect> lists) {
            // Keeps the given list itself as the backing list, so later addItems calls append to
            // that same list.
            items = lists;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ProdCollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_prodcoll, parent, false);
            return new ProdCollViewHolder(view);
        }

        public ProdCollAdapter(Context context) {
            this.context = context;
        }

        public List<PrdsCollect> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(final ProdCollViewHolder holder, int position) {
            final PrdsCollect collect = items.get(position);
            final boolean showDelete = collect.isShowDelete();
            // Holders are recycled, so blocks from the previously bound row are removed before
            // this row's blocks are added.
            holder.childContainer.removeAllViews();
            LinearLayout childContain = null;
            for (int i = 0; i < collect.getMainlists().size(); i++) {
                childContain = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_prds_collect_two, null);
                ((TextView) childContain.findViewById(R.id.mprod_name)).setText(collect.getMainlists().get(i).getProdname());
                //主商品品牌
                MainLists mainLists = collect.getMainlists().get(i);
                ((TextView) childContain.findViewById(R.id.cpname)).setText(collect.getMainlists().get(i).getCompname());
                // A non-empty colour string is parsed as the brand text colour; four fixed hex
                // values also pick a matching background drawable, and any other value changes
                // only the text colour. An empty string leaves both at the layout defaults.
                if (!"".equals(mainLists.getCompcolor())) {
                    ((TextView) childContain.findViewById(R.id.cpname)).setTextColor(Color.parseColor(mainLists.getCompcolor()));
                    if ("#e84848".equalsIgnoreCase(mainLists.getCompcolor())) {
                        childContain.findViewById(R.id.cpname).setBackgroundResource(R.drawable.comp_red);
                    } else if ("#169e1c".equalsIgnoreCase(mainLists.getCompcolor())) {
                        childContain.findViewById(R.id.cpname).setBackgroundResource(R.drawable.comp_green);
                    } else if ("#f6821f".equalsIgnoreCase(mainLists.getCompcolor())) {
                        childContain.findViewById(R.id.cpname).setBackgroundResource(R.drawable.comp_orange);
                    } else if ("#0c72e6".equalsIgnoreCase(mainLists.getCompcolor())) {
                        childContain.findViewById(R.id.cpname).setBackgroundResource(R.drawable.comp_blue);
                    }
                }
                // With add-ons, the separator line is hidden and the add-on container is cleared
                // and rebuilt; without them both are hidden.
                if (mainLists.getAddlists().size() > 0) {
                    childContain.findViewById(R.id.child_line).setVisibility(View.GONE);
                    childContain.findViewById(R.id.child_listview).setVisibility(View.VISIBLE);
                    ((LinearLayout) childContain.findViewById(R.id.child_listview)).removeAllViews();
                    childItems.clear();
                    for (int m = 0; m < mainLists.getAddlists().size(); m++) {
                        AddLists lists = new AddLists();
                        lists.setProdname(mainLists.getAddlists().get(m).getProdname());
                        childItems.add(lists);
                    }
                    LinearLayout childItem;
                    for (int m = 0; m < childItems.size(); m++) {
                        childItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_prds_collect_three, null);
                        ((TextView) childItem.findViewById(R.id.prod_name)).setText(childItems.get(m).getProdname());
                        // The ad_line marker shows only on the first add-on row; later rows keep
                        // its space as INVISIBLE.
                        if (m == 0) {
                            childItem.findViewById(R.id.ad_line).setVisibility(View.VISIBLE);
                        } else {
                            childItem.findViewById(R.id.ad_line).setVisibility(View.INVISIBLE);
                        }
                        // Frames the group once: with three add-ons the first gets only a top
                        // line, the middle none and the last only a bottom line, while a single
                        // add-on gets both.
                        if (childItems.size() == 1) {
                            childItem.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                            childItem.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                        } else {
                            if (m == 0) {
                                childItem.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                                childItem.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                            } else if (m == childItems.size() - 1) {
                                childItem.findViewById(R.id.top_line).setVisibility(View.GONE);
                                childItem.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                            } else {
                                childItem.findViewById(R.id.top_line).setVisibility(View.GONE);
                                childItem.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                            }
                        }
                        ((LinearLayout) childContain.findViewById(R.id.child_listview)).addView(childItem);
                    }
                    //禁用child_listview监听事件
                    childContain.findViewById(R.id.child_listview).setEnabled(false);
                    ((LinearLayout) childContain.findViewById(R.id.child_listview)).requestDisallowInterceptTouchEvent(true);
                } else {
                    childContain.findViewById(R.id.child_line).setVisibility(View.GONE);
                    childContain.findViewById(R.id.child_listview).setVisibility(View.GONE);
                }
                //将childContain加入container
                holder.childContainer.addView(childContain);
            }
            //禁用删除列表childContainer监听事件
            holder.childContainer.setEnabled(false);
            holder.childContainer.requestDisallowInterceptTouchEvent(true);
            // Runs on every bind because recycled holders keep their translation; delete mode
            // shifts the content right, normal mode returns it to 0.
            slideButton(holder.childContainer, showDelete);
            /**
             * 当前列表是否已选中
             */
            final boolean deleteClick = collect.isDeleteClick();

            // deleteClick is captured at bind time; both click handlers read that copy, which
            // stays correct only because each tap ends in a full rebind.
            if (showDelete) {
                holder.checkLayout.setVisibility(View.VISIBLE);
                if (deleteClick) {
                    //已选中，显示deleteclick=true状态图片
                    holder.checkIcon.setImageResource(R.drawable.product_sex_sel);
                } else {
                    //未选中，显示deleteclick=false状态图片
                    holder.checkIcon.setImageResource(R.drawable.product_sex_nor);
                }
                //为checkLayout/text设置点击事件：点击change delete click状态
                holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteClick) {
                            //点击的时候已选中
                            collect.setDeleteClick(false);
                            //取消选择，改变imageview背景
                            holder.checkIcon.setImageResource(R.drawable.product_sex_nor);
                            //将更新的值保存进临时list
                            updateSelection(false, collect);
                        } else {
                            //点击的时候未选中
                            collect.setDeleteClick(true);
                            //选择，改变imageview背景
                            holder.checkIcon.setImageResource(R.drawable.product_sex_sel);
                            //将更新的值保存进临时list
                            updateSelection(true, collect);
                        }
                        // The rebind refreshes the captured deleteClick; without it a second tap
                        // would take the same branch again and add the row to selectedRequests
                        // twice.
                        notifyDataSetChanged();
                    }
                });
                // Same toggle as the checkbox, so a tap anywhere in the row's content area ticks
                // or unticks it.
                holder.selectArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteClick) {
                            //点击的时候已选中
                            collect.setDeleteClick(false);
                            //取消选择，改变imageview背景
                            holder.checkIcon.setImageResource(R.drawable.product_sex_nor);
                            //将更新的值保存进临时list
                            updateSelection(false, collect);
                        } else {
                            //点击的时候未选中
                            collect.setDeleteClick(true);
                            //选择，改变imageview背景
                            holder.checkIcon.setImageResource(R.drawable.product_sex_sel);
                            //将更新的值保存进临时list
                            updateSelection(true, collect);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                // In normal mode the content area loses its listener and clickability, so taps
                // fall through to the item view's detail listener.
                holder.checkLayout.setVisibility(View.GONE);
                holder.selectArea.setOnClickListener(null);
                holder.selectArea.setClickable(false);
                //为item设置点击事件：打开详情
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fvskey = collect.getFvskey();
                        // A missing fvskey becomes an empty string, so the extra is always
                        // present.
                        if (StringUtils.isEmpty(fvskey)) {
                            fvskey = "";
                        }
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PrdsDetailNewActivity.class);
                        // The detail screen is opened for the first main product's prodkey.
                        intent.putExtra("prodkey", collect.getMainlists().get(0).getProdkey());
                        intent.putExtra("fvskey", fvskey);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Looks up the checkbox, its icon, the tap area and the block container once per inflated
         * row.
         */
        public class ProdCollViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout checkLayout;
            public ImageView checkIcon;
            public LinearLayout selectArea;
            public LinearLayout childContainer;

            public ProdCollViewHolder(View itemView) {
                super(itemView);
                checkLayout = itemView.findViewById(R.id.check_btn);
                checkIcon = itemView.findViewById(R.id.check_icon);
                selectArea = itemView.findViewById(R.id.ll_container);
                childContainer = itemView.findViewById(R.id.parent_list);
            }
        }
    }

    /**
     * 数据加载失败显示errorview，点击错误图片重新加载
     */
    private void showErrorView() {
        // "N" is posted first so the bus reports no rows while the error view shows.
        EventBus.getDefault().post("N");
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        View mErrorView = multiStateView.getView(MultiStateView.VIEW_STATE_ERROR);
        // No error view means no retry image to wire, so only the state change is applied.
        if (mErrorView == null) {
            return;
        }
        ImageView loadImageView = mErrorView.findViewById(R.id.errorImage);
        loadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current page value, so a failed load-more retries that same
                // page.
                loadPage();
            }
        });
    }

    /**
     * Builds a body with userid, option "1" and an fvrlist of {fvskey, prodkey} pairs from
     * selectedRequests and posts it as FVRS-02; an exception while building the body ends in an
     * error toast.
     */
    public void deleteSelected() {
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            //判断是否有选中产品
            if (selectedRequests.size() <= 0) {
                // Nothing ticked: a toast is shown and edit mode stays on.
                ToastUtil.Companion.show("请选择要删除的产品");
                return;
            }
            for (int i = 0; i < selectedRequests.size(); i++) {
                JSONObject object1 = new JSONObject();
                object1.put("fvskey", selectedRequests.get(i).getFvskey());
                object1.put("prodkey", selectedRequests.get(i).getProdkey());
                array.put(object1);
            }
            object.put("userid", userId);
            object.put("option", "1");
            object.put("fvrlist", array);
            //如果array.length>0,发送请求
            if (array.length() > 0) {
                HttpRequest.post("FVRS-02", getActivity(), object.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (!StringUtils.isEmpty(response)) {
                                JSONObject jb = new JSONObject(response);
                                String status = jb.getString("status");
                                // Status "0" counts as success; any other status shows a failure
                                // toast and keeps the ticks and edit mode.
                                if ("0".equals(status)) {
                                    ToastUtil.Companion.show("删除成功");
                                    //请求删除成功后将选中的item移除
                                    List<PrdsCollect> lists = adapter.getItems();
                                    int size = lists.size();
                                    // Items are matched through isSelected by the prodkey of the
                                    // first main product, the key that updateSelection stored
                                    // when the item was ticked.
                                    for (int i = 0; i < size; i++) {
                                        PrdsCollect wrapIntoDelete = lists.get(i);
                                        if (isSelected(wrapIntoDelete.getFvskey(), wrapIntoDelete.getMainlists().get(0).getProdkey())) {
                                            lists.remove(lists.indexOf(wrapIntoDelete));
                                            i--;
                                            size--;
                                        }
                                    }
                                    //退出编辑模式
                                    editMode = false;
                                    // A successful delete leaves edit mode and re-enables
                                    // load-more, as "complete" does.
                                    recyclerView.setLoadingMoreEnabled(true);
                                    //判断是否已全部删除，是的话隐藏确定按钮
                                    if (lists.size() > 0) {
                                        for (PrdsCollect collect : lists) {
                                            collect.setShowDelete(false);
                                            collect.setDeleteClick(false);
                                        }
                                        adapter.setItems(lists);
                                        EditStatusEvent myEvent = new EditStatusEvent();
                                        myEvent.action = "complete";
                                        EventBus.getDefault().post(myEvent);
                                    } else {
                                        // All rows deleted: "N" is posted and the empty state with
                                        // its message replaces the list.
                                        EventBus.getDefault().post("N");
                                        //显示无图文内容
                                        multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                                        View mEmptyView = multiStateView.getView(MultiStateView.VIEW_STATE_EMPTY);
                                        if (mEmptyView != null) {
                                            TextView emptyTextView = mEmptyView.findViewById(R.id.empty_text);
                                            emptyTextView.setText("您还没有收藏产品哦~");
                                        }
                                    }
                                    //清除selectedRequests
                                    selectedRequests.clear();
                                } else {
                                    ToastUtil.Companion.show("删除失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            } else {
                //没有要删除的项，退出编辑模式
                editMode = false;
                List<PrdsCollect> lists = adapter.getItems();
                for (PrdsCollect collect : lists) {
                    collect.setShowDelete(false);
                    collect.setDeleteClick(false);
                }
                adapter.notifyDataSetChanged();
                //清除selectedRequests
                selectedRequests.clear();
                EditStatusEvent myEvent = new EditStatusEvent();
                myEvent.action = "complete";
                EventBus.getDefault().post(myEvent);
            }

        } catch (Exception e) {
            ToastUtil.Companion.show("删除收藏出错");
        }
    }

    /**
     * 按页加载收藏列表
     */
    public void loadPage() {
        // Returns while a page-0 request is still out, so repeated refreshes or retries do not
        // stack requests.
        if (loading) {
            return;
        }
        // Only the first page sets the loading guard, so a refresh or retry is ignored while page
        // 0 is still loading. Load-more calls clear the flag, and onLoadMore refuses them while it
        // is set.
        if (page == 0) {
            //如果为手动刷新，不显示全屏loadingview
            if (showLoading) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
            }
            loading = true;
        } else {
            loading = false;
        }
        // Body is {userid, page}; a failure to put a value is only printed and the request is
        // still sent.
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("userid", userId);
            paramsObject.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String params = paramsObject.toString();

        // The callbacks read page when the response arrives, not when it was sent.
        HttpRequest.post("FVRSS-01", getActivity(), params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Page 0 hides the full-screen loading state, stops the refresh spinner and
                // releases the loading guard; later pages only close the load-more footer.
                if (page == 0) {
                    //全屏消失
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    swipeRefreshLayout.setRefreshing(false);
                    //设置为已完成加载
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                // An empty response body is handled as an error, even for page 0.
                if (!StringUtils.isEmpty(response)) {
                    //解析请求到的list
                    List<PrdsCollect> items = GetCollectData.getCollectParser(response);
                    // Set for any non-empty body, including one that parses to no rows.
                    dataLoaded = true;
                    if ((null != items) && items.size() > 0) {
                        //底部刷新按钮显示
                        EventBus.getDefault().post("Y");
                        // Page 0 replaces the rows so a refresh drops the old ones; later pages
                        // append.
                        if (page == 0) {
                            adapter.setItems(items);
                        } else {
                            adapter.addItems(items);
                        }
                    } else {
                        if (page == 0) {
                            EventBus.getDefault().post("N");
                            //显示无图文内容
                            multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                            View mEmptyView = multiStateView.getView(MultiStateView.VIEW_STATE_EMPTY);
                            if (mEmptyView != null) {
                                TextView emptyTextView = mEmptyView.findViewById(R.id.empty_text);
                                emptyTextView.setText("您还没有收藏产品哦~");
                            }
                        } else {
                            // An empty later page marks the footer as having no more data.
                            recyclerView.noMoreLoading();
                        }
                    }
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onFailure(String error) {
                // Same cleanup as a successful response, followed by the error view.
                if (page == 0) {
                    //全屏消失
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    swipeRefreshLayout.setRefreshing(false);
                    //设置为已完成加载
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                showErrorView();
            }
        });
    }

    /**
     * 更新删除请求体
     */
    public void updateSelection(boolean state, PrdsCollect prdcolls) {
        // Ticking adds one request holding the row's fvskey and its first main product's prodkey;
        // the rebind after each tap keeps add and remove calls alternating per row.
        if (state) {
            PrdsCollectRequest request = new PrdsCollectRequest();
            request.setFvskey(prdcolls.getFvskey());
            request.setProdkey(prdcolls.getMainlists().get(0).getProdkey());
            selectedRequests.add(request);
        } else {
            // Unticking removes every request with the row's fvskey. Example [x, y, x] unticking
            // x: i=0 removes x, i goes to 0 and size to 2, leaving [y, x]; i=0 keeps y; i=1
            // removes x, leaving [y].
            int size = selectedRequests.size();
            for (int i = 0; i < size; i++) {
                if (selectedRequests.get(i).getFvskey().equals(prdcolls.getFvskey())) {
                    selectedRequests.remove(selectedRequests.indexOf(selectedRequests.get(i)));
                    i--;
                    size--;
                }
            }
        }
    }

    /**
     * Duration 0 makes each move take effect immediately: delete mode moves the view from 0 to 77
     * dp, converted to pixels, and normal mode moves it back to 0.
     */
    public void slideButton(View eventLayout, boolean showDelete) {
        if (showDelete) {
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(eventLayout, "TranslationX", 0, DensityUtils.dp2px(getActivity(), 77));
            slideAnimator.setDuration(0);
            slideAnimator.start();
        } else {
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(eventLayout, "TranslationX", DensityUtils.dp2px(getActivity(), 77), 0);
            slideAnimator.setDuration(0);
            slideAnimator.start();
        }
    }

    /**
     * Returns true if any stored request has this prodkey, with or without an fvskey: FVRS-02
     * takes away every favourite of a listed prodkey.
     */
    public boolean isSelected(String fvskey, String prodkey) {
        for (PrdsCollectRequest newrequest : selectedRequests) {
            if (newrequest.getProdkey().equals(prodkey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False until initView3 has created the adapter, then true only while it holds rows.
     */
    public boolean hasItems() {
        if (adapter == null) {
            return false;
        }
        return adapter.getItemCount() > 0;
    }
}
