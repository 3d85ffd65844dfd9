/*
 * Shows the signed-in user's customers in a letter-grouped list, with a pinned filter bar and a
 * side letter index. A reload first requests the merge info, which supplies a count, and only then
 * requests the customer list. The customer response assigns sort letters, sorts customers into
 * category lists and fills the adapter according to the filter flags. The filter state in
 * FilterHelper (the in-list filter row) and HeaderView (the floating copy shown while scrolling)
 * is copied across on every click, so either one can start a new filter. Deleting a customer or
 * toggling VIP sends a request and, on status "0", reloads everything.
 */
package com.dalronia.carrytreasure.fragment.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.customer.CusSearchActivity;
import com.dalronia.carrytreasure.bean.cusentity.MergeInfo;
import com.dalronia.carrytreasure.bean.customer.MeiTuanBean;
import com.dalronia.carrytreasure.bean.customer.MeituanTopHeaderBean;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.topsmoothlistview.HeaderView;
import com.dalronia.carrytreasure.view.topsmoothlistview.SmoothListView.SmoothListView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.CharacterParser;
import unnamed.CustomerParams;
import unnamed.DensityUtils;
import unnamed.FilterHelper;
import unnamed.HeaderHelper;
import unnamed.HttpRequest;
import unnamed.ListAdapter;
import unnamed.LoadStateEvent;
import unnamed.PinyinComparator;
import unnamed.PinyinHelper;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

/**
 * Receives refresh callbacks from SmoothListView. onRefresh recomputes the filter-row index and
 * reloads. onLoadMore does nothing, since loading more is turned off after each bind.
 */
public class HomeCusFragment extends Fragment implements SmoothListView.OnRefreshListener {
    /**
     * Inflated view and child views, filled in onCreateView before initView runs; every later
     * method reads them.
     */
    public View rootView;
    public MultiStateView multiStateView;
    public SideBar sideBar;
    public TextView letterTextView;
    public SmoothListView smoothListView;
    public LinearLayout searchLayout;
    public LinearLayout backLayout;
    /**
     * Screen width from DensityUtils, used only as the starting size for empty-placeholder
     * heights.
     */
    public int screenWidth;

    public CharacterParser sharedHelper;

    public PinyinComparator pinyinComparator;

    /**
     * headerHelper drives the summary header rows inside the list, and filterHelper drives the
     * filter row inside the list; both are attached to smoothListView in initView.
     */
    public HeaderHelper headerHelper;
    public FilterHelper filterHelper;
    //dp
    public int headerHeightDp = 232;
    /**
     * True only while the list is idle (scroll state 0); onScroll reads it before hiding the
     * floating header.
     */
    public boolean headerVisible = true;
    /**
     * Set by onScroll. It is true once the filter row in the list reaches filterOffset or scrolls
     * past it, and the floating header ignores clicks while it is false.
     */
    public boolean filterEnabled = false;
    /**
     * Top of the list child at index 1 minus firstVisibleItem, in dp, as measured in onScroll.
     */
    public int headerTop;
    //过滤器的偏移量，其实就是这个大顶部的偏移量
    public int filterOffset = 0;
    /**
     * Child views cached by onScroll the first time getChildAt returns non-null for them; their
     * tops give headerTop and secondHeaderTop.
     */
    public View firstItemView;
    public View secondItemView;
    /**
     * Index of the last header view in the list, i.e. header count minus one, used as the filter
     * row's position for scrolling. Recomputed wherever the header views may have changed.
     */
    public int lastHeaderIndex;
    /**
     * Top of the filter row in dp. At or above filterOffset the floating header shows; below it
     * the floating header hides.
     */
    public int secondHeaderTop;

    public ListAdapter listAdapter;
    public HeaderView headerView;

    /**
     * Category lists filled by classifyCustomers and cleared at the start of each loadMergeInfo.
     * One customer can be in several of them. allList is replaced by the response list itself
     * rather than filled.
     */
    public List<MeiTuanBean> recordList = new ArrayList<>();
    public List<MeiTuanBean> giftList = new ArrayList<>();
    public List<MeiTuanBean> carList = new ArrayList<>();
    public List<MeiTuanBean> planList = new ArrayList<>();
    public List<MeiTuanBean> otherList = new ArrayList<>();
    public List<MeiTuanBean> allList = new ArrayList<>();
    /**
     * True until a non-blank customer response arrives. While true, the loading view is shown and
     * a blank or failed merge response switches to the error view. onResume sets it back to true
     * when the refresh flag is set.
     */
    public boolean firstLoad=true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(LoadStateEvent loadStateEvent) {
        // Reloads only for a finished (not loading) event whose code is 100; all other events are
        // ignored.
        if (!loadStateEvent.isLoading()) {
            if (loadStateEvent.getCode() == 100) {
                loadMergeInfo();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreateView, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the views must exist before initView, initView creates listAdapter
        // and filterHelper before setupListeners uses them, and loadMergeInfo needs multiStateView
        // for its loading state.
        rootView = inflater.inflate(R.layout.fragment_home_custome_test, container, false);
        multiStateView = (MultiStateView) rootView.findViewById(R.id.mult_statueview);
        sideBar = (SideBar) rootView.findViewById(R.id.sidebar);
        smoothListView = (SmoothListView) rootView.findViewById(R.id.smoothListView);
        headerView = (HeaderView) rootView.findViewById(R.id.fv_top_filter);
        letterTextView = (TextView) rootView.findViewById(R.id.dialog);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.img_search);
        backLayout = (LinearLayout) rootView.findViewById(R.id.layout_head_back);
        EventBus.getDefault().register(this);
        initView();
        loadMergeInfo();
        setupListeners();
        return rootView;
    }

    private void initView() {
        // Builds the helpers and header rows once per view. lastHeaderIndex is read after both
        // helpers have been attached, so it counts whatever header views they added to the list.
        screenWidth= DensityUtils.getScreenWidth(getActivity());
        sharedHelper = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        smoothListView.setRefreshEnable(true);
        // The floating filter header and the letter side bar start hidden; onScroll shows the
        // header later. The side bar is not made visible anywhere else in this class.
        headerView.setVisibility(View.GONE);
        sideBar.setTextView(letterTextView);
        sideBar.setVisibility(View.GONE);
        headerHelper = new HeaderHelper(getActivity());
        headerHelper.attach( "", smoothListView);
        filterHelper = new FilterHelper(getActivity());
        filterHelper.attach("", smoothListView);
        listAdapter = new ListAdapter(getActivity());
        lastHeaderIndex = smoothListView.getHeaderViewsCount() - 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when UserUtil's refresh flag is set and a user id exists. The flag
        // is cleared after the request starts, so returning to the screen a second time does not
        // reload again.
        if (getActivity() == null) {
            return;
        }
        String userId = UserUtil.getUserId(getActivity());
        boolean isRefresh = UserUtil.isRefresh(getActivity());
        if (isRefresh && !StringUtils.isEmpty(userId)) {
            firstLoad=true;
            loadMergeInfo();
            UserUtil.setRefresh(getActivity(), false);
        }
    }
    private void loadMergeInfo(){
        // The category lists are cleared before the request, so a failed request leaves them empty
        // while the adapter still holds the last list it was given.
        allList.clear();
        carList.clear();
        recordList.clear();
        giftList.clear();
        planList.clear();
        otherList.clear();
        if(firstLoad==true){
            // 3: loading state
            multiStateView.setViewState(3);
        }
        if (getActivity() == null) {
            return;
        }
        String userId = UserUtil.getUserId(getActivity());
        String params = CustomerParams.build(userId);
        // First of two chained requests. On a non-blank response with status "0", the count is
        // parsed (0 if blank) and passed to loadCustomers, which later hands it to
        // headerHelper.setPosition. For example, combinenum "3" becomes combine 3.
        HttpRequest.request("CST-01-8", getActivity(), params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // After the first load, a blank response or a non-zero status is ignored, so the
                // current list stays on screen.
                if (StringUtils.isBlank(response)) {
                    if (firstLoad) {
                        onFailure("");
                    }
                    return;
                }
                MergeInfo mergeInfo=JSON.parseObject(response.toString(),MergeInfo.class);
                if ("0".equals(mergeInfo.getStatus())) {
                    int combine=0;
                    if(!StringUtils.isBlank(mergeInfo.getCombinenum())&&!StringUtils.isBlank(mergeInfo.getCombinenum())){
                        // parseInt throws on a non-numeric combinenum, and nothing here catches
                        // it.
                        combine=Integer.parseInt(mergeInfo.getCombinenum());
                    }
                    // The customer list is requested only after the merge info succeeds with
                    // status "0". Other statuses leave the screen as it was, except on the first
                    // load, which shows the error view.
                    loadCustomers(combine);
                } else if (firstLoad) {
                    onFailure("");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // 1: error state
                multiStateView.setViewState(1);
                View view = multiStateView.getViewForState(1);
                View refreshTv = view.findViewById(R.id.tv_cus_serror);
                refreshTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadMergeInfo();
                    }
                });
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ToastUtil.Toast2.show( "请检查网络");
            }
        });

    }

    /**
     * Second request of a reload. combine is only passed on to applyHeaderInfo through
     * bindListData.
     */
    private void loadCustomers(final int combine) {
        if (getActivity() == null) {
            return;
        }
      String userId = UserUtil.getUserId(getActivity());
        String params = CustomerParams.build(userId, "");
        HttpRequest.request("CST-01", getActivity(), params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A blank response counts as a failure only on the first load; otherwise it is
                // ignored.
                if (StringUtils.isBlank(response)) {
                    if (firstLoad) {
                        onFailure("");
                    }
                    return;
                }
                // Any non-blank response ends the first-load phase and shows the content view,
                // even when the status is not "0" and only the server message is toasted.
                firstLoad=false;
                // 0: content state
                multiStateView.setViewState(0);
                MeituanTopHeaderBean meituanTopHeaderBean = JSON.parseObject(response, MeituanTopHeaderBean.class);
                if("0".equals(meituanTopHeaderBean.getStatus())){
                    List<MeiTuanBean> meiTuanBeans=meituanTopHeaderBean.getCustlist();
                    bindListData(meiTuanBeans, meituanTopHeaderBean, combine);
                    // Stores the customer count after binding. parseInt throws if custnum is not
                    // numeric.
                    UserUtil.setCustNum(getActivity(), Integer.parseInt(meituanTopHeaderBean.getCustnum()));
                }else {
                    ToastUtil.Toast2.show(meituanTopHeaderBean.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Same error view and retry as the merge failure, but this toast is shown without
                // checking the activity.
                multiStateView.setViewState(1);
                View view = multiStateView.getViewForState(1);
                View refreshTv = view.findViewById(R.id.tv_cus_serror);
                refreshTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadMergeInfo();
                    }
                });
                ToastUtil.Toast2.show( "请检查网络");
            }
        });

    }

    /**
     * Binds one customer response. Header data and the scroll listener go first, then each
     * customer gets its sort letter, the customers are split into categories, and the adapter is
     * filled from the current filter flags.
     */
    private void bindListData(List<MeiTuanBean> mTSourceList, MeituanTopHeaderBean meituanTopHeaderBean,int combine) {
        applyHeaderInfo(meituanTopHeaderBean, combine);
        setupScrollListener();
        // Customers with a blank name keep whatever sort letter the response gave them.
        for (int i = 0, length = mTSourceList.size(); i < length; i++) {
            MeiTuanBean sortModel = mTSourceList.get(i);
            if (!StringUtils.isBlank(sortModel.getCustname())) {
                // 汉字转换成拼音
                String pinyin = PinyinHelper.toPinyin(sortModel.getCustname().charAt(0));
                String sortString;
                // A name of two or more characters starting with 翟 always sorts under "Z",
                // whatever PinyinHelper returns. A one-character name 翟 goes through the normal
                // path.
                if (sortModel.getCustname().length() > 1 && sortModel.getCustname().substring(0, 1).equals("翟")) {
                    sortString = "Z";
                } else {
                    if (!StringUtils.isBlank(pinyin)) {
                        sortString = pinyin.substring(0, 1).toUpperCase();
                    } else {
                        sortString = "";
                    }
                }
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
            }
        }
        classifyCustomers(mTSourceList);
        //展示全部数据
        boolean[] types = filterHelper.getFlags();
        // Flag 0 means "all": the whole list is shown. Otherwise the union of the selected
        // categories is shown.
        if (types[0]) {
            showAllList(types);
        } else {
            applyFilterFlags(types);
        }
        // The adapter is set again on every bind, and load-more is turned off because onLoadMore
        // does nothing.
        listAdapter.setKefuMobile(meituanTopHeaderBean.getKefumobile());
        listAdapter.setOrderNum(meituanTopHeaderBean.getOrdernum());
        smoothListView.setLoadMoreEnable(false);
        smoothListView.setAdapter(listAdapter);
        smoothListView.notifyDataSetChanged();
    }

    private void setupListeners() {
        // Swipe actions on a row: delete asks for confirmation first, and the VIP action sends its
        // request at once. Both pass the adapter position, which indexes listAdapter.getData().
        listAdapter.setCallback(new ListAdapter.Callback() {
            @Override
            public void onDelete(int position) {
                confirmDelete(position);
            }

            @Override
            public void onVipToggle(int position) {
                toggleVip(position);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String str) {
                // Any open swiped rows are closed before jumping. getPositionForSection returns -1
                // when no customer has that letter, and then the list does not move.
                if (listAdapter != null) {
                    listAdapter.closeAllItems();
                }
                //该字母首次出现的位置
                int position = listAdapter.getPositionForSection(str.charAt(0));
                if (position != -1) {
                    smoothListView.setSelection(position);
                }
            }
        });
        //过滤器状态监听
        filterHelper.setOnSelectListener(new FilterHelper.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // Clicking the in-list filter row toggles that filter, copies the new indexes to
                // the floating header so both show the same state, then shows the list for that
                // position.
                filterHelper.toggle(position);
                int[] indexs = filterHelper.getIndexes();
                headerView.setIndexs( indexs);
                boolean[] types = filterHelper.getFlags();
                dispatchFilter(position, types);
            }
        });
        headerView.setOnFilterClickListener(new HeaderView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                // Clicks are ignored while the floating header is meant to be hidden.
                if (!filterEnabled) {
                    return;
                }
                // The floating header updates its own state, copies its indexes back to
                // filterHelper, hides its title, filters, and then scrolls the list so the filter
                // row sits filterOffset dp from the top.
                headerView.updateFilter( position);
                int[] indexs = headerView.getIndexs( );
                filterHelper.setIndexes( indexs);
                boolean[] types = headerView.getIsSelectCheck();
                headerView.setVisiable(false);
                dispatchFilter(position, types);
                smoothListView.smoothScrollToPositionFromTop(lastHeaderIndex, DensityUtils.dp2px(getActivity(), filterOffset));
            }
        });
        //搜索
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CusSearchActivity.class);
                startActivity(intent);
            }
        });
        // Any touch with a positive x or y closes open swiped rows. Returning false lets the list
        // still handle the touch and scroll.
        smoothListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int count = listAdapter.getDisplayList().size();
                if (motionEvent.getX() > 0 || motionEvent.getY() > 0) {
                    listAdapter.closeAllItems();
                }
                return false;
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity.
                getActivity().finish();
            }
        });
    }

    private void setupScrollListener() {
        // Called on every bind, so the refresh listener and scroll listener are set again each
        // time.
        smoothListView.setRefreshEnable(true);
        smoothListView.setSmoothListViewListener(this);
        smoothListView.setOnScrollListener(new SmoothListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state 0 is AbsListView's idle state.
                headerVisible = scrollState == 0;
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While idle, a first child whose top is above the list top hides the floating
                // header. The checks below can show it again in the same call.
                if (headerVisible && headerTop < 0 && filterEnabled) {
                    headerView.setVisibility(View.GONE);
                }
                if (firstItemView == null) {
                    // Child indexes are relative to the first visible row, so subtracting
                    // firstVisibleItem finds a list position's child while it is on screen. The
                    // lookup stops once a view has been found.
                    firstItemView = smoothListView.getChildAt(1 - firstVisibleItem);
                }
                if (firstItemView != null) {
                    headerTop = DensityUtils.px2dp(getActivity(), firstItemView.getTop());
                }
                if (secondItemView == null) {
                    secondItemView = smoothListView.getChildAt(lastHeaderIndex - firstVisibleItem);
                }
                if (secondItemView != null) {
                    secondHeaderTop = DensityUtils.px2dp(getActivity(), secondItemView.getTop());
                }
                // filterOffset is 0, so the floating header shows once the filter row's top is at
                // or above the list top. For example, secondHeaderTop -5 shows it and 12 hides it.
                if (secondHeaderTop > filterOffset) {
                    filterEnabled = false;
                    headerView.setVisibility(View.GONE);
                } else {
                    filterEnabled = true;
                    headerView.setVisibility(View.VISIBLE);
                }
                // Once the list has scrolled past the filter row, the floating header stays
                // visible even if the cached view's top says otherwise.
                if (firstVisibleItem > lastHeaderIndex) {
                    filterEnabled = true;
                    headerView.setVisibility(View.VISIBLE);
                }
                List<MeiTuanBean> myList = listAdapter.getData();
                LinearLayout llTitle = (LinearLayout) headerView.findViewById(R.id.layout_title);
                // A single item is either the empty placeholder, which shows the header's title,
                // or one real customer, which hides it.
                if (myList.size() == 1) {
                    if (myList.get(0).isNoData()) {
                        headerView.setVisiable(true);
                    } else {
                        headerView.setVisiable(false);
                    }
                }
                if (listAdapter != null && myList.size() > 1) {
                    // Sticky group title: it updates only when the top row changes, and it is
                    // pushed up as the next group's first row arrives.
                    int section = listAdapter.getSectionForPosition(firstVisibleItem);   //当前最顶部可见item所在的组
                    int nextSecPosition = listAdapter.getPositionForSection(section);     //当前最顶部可见item所在组的全部item里出现的位置
                    if (nextSecPosition != -1) {
                        // The title margin is reset and the title text is rebuilt only when the
                        // top row changed since the last call.
                        if (firstVisibleItem != lastTopPosition) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llTitle.getLayoutParams();
                            params.topMargin = 0;
                            llTitle.setLayoutParams(params);
                            // myList.get(firstVisibleItem) throws if firstVisibleItem is past the
                            // end of the adapter data.
                            if (myList.get(firstVisibleItem).isNoData()) {
                                headerView.setVisiable(true);
                            } else {
                                headerView.setVisiable(false);
                            }
                            // Past the first two list positions, the data index is
                            // firstVisibleItem minus 2. Position 5 reads data item 3, while
                            // positions 0 and 1 read item 0 or 1 directly.
                            int endItemCurrentList = firstVisibleItem;
                            if (firstVisibleItem > 1) {
                                endItemCurrentList = firstVisibleItem - 2;
                            }
                            String myTitle = myList.get(endItemCurrentList).getSortLetters();//获取所在位置item的组
                            headerView.setTopTitle( myTitle);
                        }
                        // When the row after the top one starts a new group, the title is moved up
                        // by the amount it overlaps. For example, titleHeight 60 and child bottom
                        // 40 give topMargin -20, and the title goes back to 0 once the bottom is
                        // 60 or more.
                        if (nextSecPosition == firstVisibleItem + 1) {
                            View childView = view.getChildAt(0);
                            if (childView != null) {
                                int titleHeight = llTitle.getMeasuredHeight();        //分组title的高度
                                int bottom = childView.getBottom();
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llTitle.getLayoutParams();
                                if (bottom < titleHeight) {
                                    float pushedDistance = bottom - titleHeight;
                                    layoutParams.topMargin = (int) pushedDistance;
                                    llTitle.setLayoutParams(layoutParams);
                                } else if (layoutParams.topMargin != 0) {
                                    layoutParams.topMargin = 0;
                                    llTitle.setLayoutParams(layoutParams);
                                }
                            }
                        }
                        lastTopPosition = firstVisibleItem;
                    }
                }
            }

            @Override
            public void onTopView(View topView) {
            }
        });
    }

    /**
     * Top row position from the previous onScroll call that reached the title block; -1 means none
     * yet, so the first such call always sets the title.
     */
    public int lastTopPosition = -1;

    @Override
    public void onRefresh() {
        // Recomputed before reloading so the header row count after a refresh is used for
        // scrolling to the filter row.
        lastHeaderIndex = smoothListView.getHeaderViewsCount() - 1;
        loadMergeInfo();
    }

    @Override
    public void onLoadMore() {

    }


    /**
     * Flag 0 set: shows every customer sorted by pinyin, or one placeholder of type 0 if there are
     * none. Flag 0 cleared: shows the type 0 placeholder. Neither branch applies the other flags.
     */
    private void showAllList(boolean types[]) {
        if (types[0]) {
            if (allList.size() == 0) {
                headerView.setVisiable(true);
                // Placeholder height is screenWidth minus headerHeightDp in pixels. For example,
                // with a width of 1080 px and a density of 3, 1080 - 696 gives 384.
                int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
                listAdapter.setData(createPlaceholder(cellHeight, 0));
                return;
            } else {
                Collections.sort(allList, pinyinComparator);
                listAdapter.setData(allList);
            }
        } else {
            headerView.setVisiable(true);
            smoothListView.setLoadMoreEnable(false);
            int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
            listAdapter.setData(createPlaceholder(cellHeight, 0));
        }
    }

    //type 0自定义顾客显示全部，1任务记录
    private void showRecordList(boolean types[]) {
        // Sets the record list, or a type 1 placeholder when it is empty. applyFilterFlags then
        // runs and replaces the adapter data with the union of all selected categories. The same
        // pattern applies to the gift, car, plan and other methods below.
        if (types[1]) {
            if (recordList.size() == 0) {
                smoothListView.setLoadMoreEnable(false);
                int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
                listAdapter.setData(createPlaceholder(cellHeight, 1));
            } else {
                Collections.sort(recordList, pinyinComparator);
                listAdapter.setData(recordList);
            }
        } else {
            int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
            listAdapter.setData(createPlaceholder(cellHeight, 0));
        }
        applyFilterFlags(types);
    }

    //type 0自定义顾客显示全部，2赠送记录
    private void showGiftList(boolean types[]) {
        // Flag 2 selects the gift list. When it is empty, the placeholder type set here is 1,
        // before applyFilterFlags replaces it.
        if (types[2]) {
            if (giftList.size() == 0) {
                smoothListView.setLoadMoreEnable(false);
                int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
                listAdapter.setData(createPlaceholder(cellHeight, 1));
            } else {
                Collections.sort(giftList, pinyinComparator);
                listAdapter.setData(giftList);
            }
        } else {
            int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
            listAdapter.setData(createPlaceholder(cellHeight, 0));
        }
        applyFilterFlags(types);
    }

    //type 0自定义顾客显示全部, 3有车
    private void showCarList(boolean types[]) {
        // Flag 3 selects the car list, with the same type 1 placeholder when it is empty.
        if (types[3]) {
            if (carList.size() == 0) {
                smoothListView.setLoadMoreEnable(false);
                int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
                listAdapter.setData(createPlaceholder(cellHeight, 1));
            } else {
                Collections.sort(carList, pinyinComparator);
                listAdapter.setData(carList);
            }
        } else {
            int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
            listAdapter.setData(createPlaceholder(cellHeight, 0));
        }
        applyFilterFlags(types);
    }

    //type 0自定义顾客显示全部，4方案
    private void showPlanList(boolean types[]) {
        // Flag 4 selects the plan list, with the same type 1 placeholder when it is empty.
        if (types[4]) {
            if (planList.size() == 0) {
                smoothListView.setLoadMoreEnable(false);
                int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
                listAdapter.setData(createPlaceholder(cellHeight, 1));
            } else {
                Collections.sort(planList, pinyinComparator);
                listAdapter.setData(planList);
            }
        } else {
            int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
            listAdapter.setData(createPlaceholder(cellHeight, 0));
        }
        applyFilterFlags(types);
    }

    private void showOtherList(boolean types[]) {
        // Flag 5 selects the other list. Its empty placeholder uses type 5.
        if (types[5]) {
            if (otherList.size() == 0) {
                smoothListView.setLoadMoreEnable(false);
                int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
                listAdapter.setData(createPlaceholder(cellHeight, 5));
            } else {
                Collections.sort(otherList, pinyinComparator);
                listAdapter.setData(otherList);
            }
        } else {
            int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
            listAdapter.setData(createPlaceholder(cellHeight, 0));
        }
        applyFilterFlags(types);
    }

    /**
     * Builds a one-item list that stands for "no data". The parameter becomes the item height and
     * pageType goes to the adapter. The empty custid makes subtractByCustId skip this item, and
     * "%" is neither a letter nor "#", so it forms no letter group.
     */
    public static List<MeiTuanBean> createPlaceholder(int headerHeightDp, int pageType) {
        List<MeiTuanBean> _common = new ArrayList<MeiTuanBean>();
        MeiTuanBean contact1 = new MeiTuanBean();
        contact1.setCustid("");
        contact1.setNoData(true);
        contact1.setHeight(headerHeightDp);
        contact1.setType(pageType);
        contact1.setSortLetters("%");
        contact1.setIsNullData(true);
        _common.add(contact1);
        return _common;
    }
    //返回集合B中客户ID不在集合A中的数据
    public List<MeiTuanBean> subtractByCustId(List<MeiTuanBean> listA, List<MeiTuanBean> listB) {
        List<MeiTuanBean> _contact = new ArrayList<MeiTuanBean>();
        for (int i = 0; i < listB.size(); i++) {
            String recodeID = listB.get(i).getCustid();
            if (StringUtils.isBlank(recodeID)) {
                continue;
            }
            boolean hasRecode = false;
            for (int j = 0; j < listA.size(); j++) {
                String itemId = listA.get(j).getCustid();
                if (StringUtils.isBlank(itemId)) {
                    continue;
                }
                if (recodeID.equals(itemId)) {
                    hasRecode = true;
                    break;
                }
            }
            if (!hasRecode) {
                _contact.add(listB.get(i));
            }
        }
        return _contact;
    }
    /**
     * Cancel closes open swiped rows. Confirm closes the dialog and then sends the delete for the
     * same adapter position.
     */
    public void confirmDelete( final int position) {
        AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(getActivity());
        dialog.setTitle("");
        dialog.setMessage("确定删除该用户？");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listAdapter.closeAllItems();
                dialog.cancel();
            }
        }).setPositiveButton("狠心删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                removeCustomer( position);
            }
        });
        dialog.create().show();
    }
    private void removeCustomer(final int position) {
        List<String> ids = new ArrayList<>();
        // The customer id is read before the activity check and throws if position is outside the
        // adapter data.
        ids.add(listAdapter.getData().get(position).getCustid());
        if (getActivity() == null) {
            return;
        }
        String userId = UserUtil.getUserId(getActivity());
        // Request body: userid plus a custlist array holding one object with that custid. A
        // JSONException is only printed, which would leave the body partly built.
        JSONObject jsonRoot = new JSONObject();
        try {
            JSONArray jsonArrayList = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("custid", ids.get(0));
            jsonArrayList.put(jsonItem);
            jsonRoot.put("userid", userId);
            jsonRoot.put("custlist", jsonArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("CST-01-4", getActivity(), jsonRoot.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (StringUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // On status "0" the header index is recomputed, the header rows are notified
                    // and the full reload runs. Any other status, or a response that fails to
                    // parse, leaves the screen unchanged.
                    if ("0".equals(status)) {
                        lastHeaderIndex = smoothListView.getHeaderViewsCount() - 1;
                        headerHelper.notifyChanged();
                        loadMergeInfo();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            @Override
            public void onFailure(String errorMsg) {
                // On failure, only the swiped row closes and a network toast is shown; the list is
                // not reloaded.
                listAdapter.closeAllItems();
                ToastUtil.Toast2.show( "请检查网络");
            }
        });
    }
    //编辑会员客户
    private void toggleVip(final int position) {
        if (getActivity() == null) {
            return;
        }

        String userId = UserUtil.getUserId(getActivity());
        JSONObject jsonRoot = new JSONObject();
        try {
            // The request flips isvip: "N" sends "Y" and "Y" sends "N". Any other value, including
            // null, sends no isvip key.
            jsonRoot.put("custid", listAdapter.getData().get(position).getCustid());
            jsonRoot.put("userid", userId);
            if ("N".equals(listAdapter.getData().get(position).getIsvip())) {
                jsonRoot.put("isvip", "Y");
            } else if ("Y".equals(listAdapter.getData().get(position).getIsvip())) {
                jsonRoot.put("isvip", "N");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("CST-02-4", getActivity(), jsonRoot.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (StringUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Same success handling as delete: recompute the header index, notify the
                    // header, reload.
                    if ("0".equals(status)) {
                        lastHeaderIndex = smoothListView.getHeaderViewsCount() - 1;
                        headerHelper.notifyChanged();
                        loadMergeInfo();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            }

            @Override
            public void onFailure(String errorMsg) {
                listAdapter.closeAllItems();
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    /**
     * Fills the in-list header rows and filter row from the response and gives headerHelper the
     * merge count. The floating header gets the same counts through setCount.
     */
    private void applyHeaderInfo(MeituanTopHeaderBean meituanTopHeaderBean, int combine) {
        headerHelper.bindStatus(meituanTopHeaderBean);
        headerHelper.bindTitle(meituanTopHeaderBean);
        headerHelper.setPosition(combine);
        //过滤器
        filterHelper.bindData(meituanTopHeaderBean);
        headerView.setCount(meituanTopHeaderBean);
    }

    //不同类型的顾客数据来做第一步筛选
    private void classifyCustomers(List<MeiTuanBean> allCustomers){
        // allList becomes the response list itself. The other lists get the customers whose flag
        // is exactly "Y"; blank or other values leave a customer out.
        allList=allCustomers;
        for (int j = 0; j < allCustomers.size(); j++) {
            MeiTuanBean itemCustomer = allCustomers.get(j);
            //第一步筛选,车单
            if (!StringUtils.isBlank(itemCustomer.getHascarorder())) {
                if ("Y".equals(itemCustomer.getHascarorder())) {
                    carList.add(itemCustomer);
                }
            }
            //有赠送商品记录
            if (!StringUtils.isBlank(itemCustomer.getHasgiftorder())) {
                if ("Y".equals(itemCustomer.getHasgiftorder())) {
                    giftList.add(itemCustomer);
                }
            }

            //第一步筛选:其他
            if (!StringUtils.isBlank(itemCustomer.getHasother())) {
                if ("Y".equals(itemCustomer.getHasother())) {
                    otherList.add(itemCustomer);
                }
            }
            //方案
            if (!StringUtils.isBlank(itemCustomer.getHasplan())) {
                if ("Y".equals(itemCustomer.getHasplan())) {
                    planList.add(itemCustomer);
                }
            }
            //任务
            if (!StringUtils.isBlank(itemCustomer.getHasrecord())) {
                if ("Y".equals(itemCustomer.getHasrecord())) {
                    recordList.add(itemCustomer);
                }
            }
        }
    }

    /**
     * Shows the union of the categories whose flags 1 to 5 are set, in the order record, gift,
     * car, plan, other. A customer already added from an earlier list is skipped. Flag 0 and any
     * index past 5 are ignored.
     */
    private void applyFilterFlags(boolean[] types) {
        // chooseSum counts the selected categories starting from 100. One choice gives 101 and two
        // give 102, so a value above 101 means several were chosen.
        int chooseSum=100;
        boolean isRecord=false;
        boolean isGift=false;
        boolean isCar=false;
        boolean isPlan=false;
        boolean isOther=false;
        List<MeiTuanBean> realShowList=new ArrayList<>();
        for (int i = 1; i < types.length; i++) {
            if (i == 1) {
                if (types[i]) {
                    chooseSum++;
                    isRecord=true;
                    // Customers already in realShowList are subtracted first, so a customer with
                    // both records and gifts appears once. Customers with a blank custid never
                    // appear here.
                    List<MeiTuanBean> subtractList = subtractByCustId(realShowList, recordList);
                    realShowList.addAll(subtractList);
                }
            } else if (i == 2) {
                if (types[i]) {
                    chooseSum++;
                    isGift=true;
                    List<MeiTuanBean> subtractList = subtractByCustId(realShowList, giftList);
                    realShowList.addAll(subtractList);
                }
            } else if (i == 3) {
                if (types[i]) {
                    chooseSum++;
                    isCar=true;
                    List<MeiTuanBean> subtractList = subtractByCustId(realShowList, carList);
                    realShowList.addAll(subtractList);
                }
            } else if (i == 4) {
                if (types[i]) {
                    chooseSum++;
                    isPlan=true;
                    List<MeiTuanBean> subtractList = subtractByCustId(realShowList, planList);
                    realShowList.addAll(subtractList);
                }
            }else if (i == 5) {
                if (types[i]) {
                    chooseSum++;
                    isOther=true;
                    List<MeiTuanBean> subtractList = subtractByCustId(realShowList, otherList);
                    realShowList.addAll(subtractList);
                }
            }
        }

        // When nothing matched, a placeholder is shown. Its type is 0 for several choices or no
        // choice, or else the index of the single chosen category, so choosing only gift gives
        // type 2.
        if(realShowList.size()==0){
            //筛选后没有
            int cellHeight = screenWidth - DensityUtils.dp2px(getActivity(), headerHeightDp);
            headerView.setVisiable(true);
            if(chooseSum>101){
                //选择了多个类型时的空白占位符
                listAdapter.setData(createPlaceholder(cellHeight, 0));
            }else{
                if(isRecord){
                    listAdapter.setData(createPlaceholder(cellHeight, 1));
                }else if(isGift){
                    listAdapter.setData(createPlaceholder(cellHeight, 2));
                }else if(isCar){
                    listAdapter.setData(createPlaceholder(cellHeight, 3));
                }else if(isPlan){
                    listAdapter.setData(createPlaceholder(cellHeight, 4));
                }else if(isOther){
                    listAdapter.setData(createPlaceholder(cellHeight, 5));
                }else {
                    //正常不会走这里
                    listAdapter.setData(createPlaceholder(cellHeight, 0));
                }
            }
        }else{
            //筛选后有数据，添加进去
            Collections.sort(realShowList, pinyinComparator);
            listAdapter.setData(realShowList);
        }
    }

    /**
     * Maps a filter position to the method for that category, 0 for all through 5 for other.
     * Positions outside 0 to 5 change nothing.
     */
    private void dispatchFilter(int position, boolean[] types) {
        switch (position) {
            case 0:
                showAllList(types);
                break;
            case 1:
                showRecordList(types);
                break;
            case 2:
                showGiftList(types);
                break;
            case 3:
                showCarList(types);
                break;
            case 4:
                showPlanList(types);
                break;
            case 5:
                showOtherList(types);
                break;
        }

    }
}
