/*
 * Shows a paged list of live-session items for one source, picked by the "from" fragment argument,
 * under a header with a status-filter popup, a course count and a renqi line. initView3 reads the
 * arguments, picks an adapter, sets up the list and starts the first load. loadData builds a JSON
 * body, maps "from" to a server action name and posts it. The callback parses Live52Info into
 * flattened LiveBean rows for DirectHomeAdapter when from is "otherperson", and otherwise parses
 * QAR41Info into ZhiBoInfo rows for ZhiboAdapter. The fields pageNum, statusFilter, loading,
 * loadingFilter and loadGen are shared by the popup, load-more, retry and the response callbacks,
 * and they decide which responses are applied. EventBus carries loading state and list-top state
 * out of the fragment, and LocalRefreshEvent posts back in to remove single rows.
 */
package com.dalronia.carrytreasure.fragment.Community;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.adapter.community.ZhiboAdapter;
import com.dalronia.carrytreasure.adapter.version4.DirectHomeAdapter;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.QA11Info;
import com.dalronia.carrytreasure.bean.Community.QAR41Info;
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;
import com.dalronia.carrytreasure.bean.version4.DirectHomeBean;
import com.dalronia.carrytreasure.bean.version4.Live52Info;
import com.dalronia.carrytreasure.bean.version4.LiveBean;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.ListTopEvent;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.LoadingStateEvent;
import unnamed.DensityUtil;
import unnamed.AppCacheStore;
import unnamed.ResponseCallback;
import unnamed.OffsetListener;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * Acts as the click listener for the sort button and the error layout. Every view field below is
 * assigned in initView3, so that method must run before loadData, the popup handlers or onClick
 * can touch them.
 */
public class ZhiboFragment extends LazyFragment implements View.OnClickListener, OffsetListener {

    /**
     * Built at the end of view setup, after sortText and recyclerView exist, because its item
     * handlers write to both when clicked.
     */
    public SortPopup sortPopup;

    public XRecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public RelativeLayout errorLayout;

    public View headerView;
    public RelativeLayout sortAnchor;
    public LinearLayout sortButton;
    public TextView sortText;
    public TextView courseCountText;
    public TextView renqiText;

    public RelativeLayout enterZhiboLayout;

    /**
     * Sent as "type" only when from is "moredirect" without a sid, or when from is "free". For
     * "free" it is replaced by the "type" argument, which may be null.
     */
    public String statusFilter = "0"; // 0 全部 1 报名中 2 直播中 3 已结束
    /**
     * Zero-based. Page 0 takes the first-page path in loadData and replaces the list, and any
     * higher page appends.
     */
    public int pageNum = 0;
    /**
     * True only while a first-page request is in flight. It is cleared by that request's callback
     * or by a later load-more call.
     */
    public boolean loading  = false;
    /**
     * Incremented once per first-page request. Each callback captures the value at send time and
     * drops its response if a newer first-page load started. Example: filter "0" is sent with gen
     * 1, the user picks "2" and gen becomes 2, so the late response for "0" is ignored. Load-more
     * does not bump it.
     */
    private int loadGen = 0;
    /**
     * Filter of the pending first-page load. Because the guard compares against it, switching
     * filters goes through while a load for another filter is still pending.
     */
    private String loadingFilter;
    public ZhiboAdapter adapter;
    /**
     * Used when from is "otherperson" or "myspeek", and it holds LiveBean rows. ZhiboAdapter is
     * still created for every source because the QAR41Info path and handleEventBus read its items.
     */
    public DirectHomeAdapter directAdapter;
    public QA11Info qaInfo;
    public QAR41Info listInfo;
    /**
     * personId is sent as "personid". sourceId is read only when from is "moredirect". A non-empty
     * sourceId switches to the "livenew-39" action and to the weeklist rows, and it also hides the
     * sort button.
     */
    public String personId,from,sourceId,userId;
    /**
     * Latest parsed "otherperson" response, replaced on each successful load.
     */
    public Live52Info liveInfo;

    /**
     * Wrap-content dropdown with four entries, each tied to one status filter. Every entry resets
     * paging and reloads from page 0 with the new filter.
     */
    public class SortPopup extends PopupWindow {
        public View popupView;

        /**
         * getActivity() must be non-null here, so this popup can only be built while the fragment
         * is attached.
         */
        public SortPopup() {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.item_zhibo_pop, null);
            int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Focusable plus outside-touchable, together with the non-null background set below,
            // makes a tap outside the popup dismiss it.
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            ColorDrawable dw = new ColorDrawable(0x00000000);
            setBackgroundDrawable(dw);
            setAnimationStyle(R.style.AnimationPreview);

            // Order matters. The filter and pageNum are set before loadData so the request takes
            // the first-page path with the new type. When offline the filter still changes, so
            // tapping the error layout later loads the new filter from page 0.
            popupView.findViewById(R.id.item_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sortText.setText("全部");
                    statusFilter = "0";
                    recyclerView.reset();
                    pageNum = 0;
                    if (NetworkUtils.isConnected(getActivity())) {
                        errorLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        loadData(personId,pageNum);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
            // Same steps as the first entry, with filter "1".
            popupView.findViewById(R.id.item_signup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sortText.setText("报名中");
                    statusFilter = "1";
                    recyclerView.reset();
                    pageNum = 0;
                    if (NetworkUtils.isConnected(getActivity())) {
                        errorLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        loadData(personId,pageNum);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
            // Same steps, with filter "2".
            popupView.findViewById(R.id.item_playing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sortText.setText("直播中");
                    statusFilter = "2";
                    recyclerView.reset();
                    pageNum = 0;
                    if (NetworkUtils.isConnected(getActivity())) {
                        errorLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        loadData(personId,pageNum);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
            // Same steps, with filter "3".
            popupView.findViewById(R.id.item_end).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sortText.setText("已结束");
                    statusFilter = "3";
                    recyclerView.reset();
                    pageNum = 0;
                    if (NetworkUtils.isConnected(getActivity())) {
                        errorLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        loadData(personId,pageNum);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zhibo;
    }

    /**
     * Reads the fragment arguments "personid", "from", "info", "type" and "sid", wires the views,
     * and makes the first request if a network is present.
     */
    @Override
    public void initView3(View view) {
        super.initView3(view);
        // Registers for events; onDestroy unregisters with EventBus.getDefault().unregister(this), and
        // the two calls must stay paired.
        EventBus.getDefault().register(this);
        // Read before the adapters are built, because DirectHomeAdapter takes it and loadData
        // sends it as "userid".
        userId = AppCacheStore.getUserId();
        recyclerView = view.findViewById(R.id.xrecyclerview);
        emptyLayout = view.findViewById(R.id.empty_layout);

        // Inflated with no parent and then added as a list header below, so the sort row, course
        // count and renqi text scroll with the items.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_zhibo_header,null);
        sortAnchor =headerView.findViewById(R.id.item_paixu_contain);
        sortButton = headerView.findViewById(R.id.item_paixu_button);
        sortButton.setOnClickListener(this);
        sortText = headerView.findViewById(R.id.mozhibo_tv);

        enterZhiboLayout = headerView.findViewById(R.id.enter_other_zhibo);
        courseCountText = headerView.findViewById(R.id.tv_content);
        renqiText = headerView.findViewById(R.id.tv_count);
        errorLayout = view.findViewById(R.id.error_layout);
        errorLayout.setOnClickListener(this);
        sortPopup = new SortPopup();

        // getArguments() must be non-null here, since its result is dereferenced directly.
        personId = getArguments().getString("personid");
        from = getArguments().getString("from");

        qaInfo = (QA11Info) getArguments().getSerializable("info");

        if("free".equalsIgnoreCase(from)){
            statusFilter = getArguments().getString("type");
        }
        // setFilterCode receives null unless from is "moredirect" with a "sid" argument.
        adapter = new ZhiboAdapter(getActivity(),from,personId);
        if ("moredirect".equalsIgnoreCase(from)) {
            sourceId = getArguments().getString("sid");
        }
        adapter.setFilterCode(sourceId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        directAdapter = new DirectHomeAdapter(getActivity(),userId,"direct_other",null);
        // With "otherperson" one response carries every section, so load-more is off. "myspeek"
        // uses the same adapter but keeps load-more on, and every other source uses ZhiboAdapter
        // with load-more.
        if("otherperson".equals(from) ){
            recyclerView.setAdapter(directAdapter);
            recyclerView.setLoadingMoreEnabled(false);
        } else if("myspeek".equals(from)){
            recyclerView.setAdapter(directAdapter);
            recyclerView.setLoadingMoreEnabled(true);
        }else{
            recyclerView.setAdapter(adapter);
            recyclerView.setLoadingMoreEnabled(true);
        }
        recyclerView.addHeaderView(headerView);

        // Pull-to-refresh is off, so new data comes only from load-more, a filter choice, the
        // error-layout retry or reloadPage.
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page is bumped before the connectivity check and stepped back if the device
                // is offline or the request fails, so the same page is tried on the next attempt.
                pageNum ++;
                if (NetworkUtils.isConnected(getActivity())) {
                    errorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    loadData(personId,pageNum);
                } else {
                    pageNum --;
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        // On each scroll-state change, posts ListTopEvent(true) when there is no child or the
        // first attached child's decorated top is exactly 0, and false otherwise. Example: the
        // header scrolled up 20px has a top of -20, so false is posted. Only the pixel offset is
        // checked, not the adapter position.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    View firstVisibleItemView = recyclerView.getChildAt(0);
                    if(firstVisibleItemView!=null && layoutManager.getDecoratedTop(firstVisibleItemView) != 0){
                        EventBus.getDefault().post(new ListTopEvent(false));
                    }else{
                        EventBus.getDefault().post(new ListTopEvent(true));
                    }
                }
            }
        });

        // One shared params object. Most sources get a 100dp top margin so the empty view sits
        // below the header. "zhibo" and "xilieke" use zero margin with 100dp top padding instead.
        RelativeLayout.LayoutParams olp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both header controls start hidden. The sort button shows only for "moredirect" without a
        // sid, and the enter layout shows only for "otherperson".
        sortButton.setVisibility(View.GONE);
        enterZhiboLayout.setVisibility(View.GONE);
        if ("moredirect".equalsIgnoreCase(from)) {
            sourceId = getArguments().getString("sid");
            if(!StringUtils.isEmptyOrNull(sourceId)){
                sortButton.setVisibility(View.GONE);
                olp.topMargin = DensityUtil.dip2px(getActivity(), 100.0f);
                emptyLayout.setLayoutParams(olp);
            }else{
                sortButton.setVisibility(View.VISIBLE);
                olp.topMargin = DensityUtil.dip2px(getActivity(), 100.0f);
                emptyLayout.setLayoutParams(olp);
            }
        }else if ("otherperson".equalsIgnoreCase(from)) {
            enterZhiboLayout.setVisibility(View.VISIBLE);
            olp.topMargin = DensityUtil.dip2px(getActivity(),  100.0f);
            emptyLayout.setLayoutParams(olp);
        }else if ("zhibo".equalsIgnoreCase(from) || "xilieke".equalsIgnoreCase(from) ) {
            olp.topMargin = DensityUtil.dip2px(getActivity(), 0.0f);
            emptyLayout.setPadding(0, DensityUtil.dip2px(getActivity(),100.0f), 0, 0);
            emptyLayout.setLayoutParams(olp);
        }else{
            olp.topMargin = DensityUtil.dip2px(getActivity(), 100.0f);
            emptyLayout.setLayoutParams(olp);
        }

        // First load always starts at pageNum 0. Offline, only the error layout is shown until it
        // is tapped.
        if (NetworkUtils.isConnected(getActivity())) {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadData(personId,pageNum);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }


    /**
     * A fast repeat click is dropped before any branch runs. The sort button toggles the popup
     * under sortAnchor at the computed horizontal offset. The error layout retries with the
     * current pageNum, and when that is 0 it is a first-page load.
     */
    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick())
            return;
        int i = v.getId();
        if (i == R.id.item_paixu_button) {
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            } else {
                int start = DensityUtil.getHorizontalOffset(getActivity());
                sortPopup.showAsDropDown(sortAnchor, start, 0);
            }

        } else if (i == R.id.error_layout) {
            if (NetworkUtils.isConnected(getActivity())) {
                errorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadData(personId,pageNum);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sends one page request for the current source. Page 0 resets the list, marks loading, bumps
     * loadGen and posts LoadingStateEvent("true"). Later pages post "false" instead. The callback
     * applies the result only if no newer first-page request started.
     */
    public void loadData(String personid , final int pagenum) {
        // Guard against overlapping first-page loads for the same status filter. Only the
        // pagenum == 0 path sets loading to true, and it is cleared again in onSuccess or
        // onFailure, so load-more requests are never blocked by it.
        if(loading && TextUtils.equals(statusFilter, loadingFilter)){
            return;
        }
        // Default action name. The branch table below overwrites it for each known source.
        String url = "live-09";
        if(pagenum == 0){
            recyclerView.reset();
            loading = true;
            loadingFilter = statusFilter;
            loadGen ++;
            EventBus.getDefault().post(new LoadingStateEvent("true"));
        }else {
            loading = false;
            EventBus.getDefault().post(new LoadingStateEvent("false"));
        }
        // Puts the list into its loading state before the request body is built.
        recyclerView.prepareLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // The body always carries these three keys. A JSONException here returns before any
            // request is sent.
            jsonObject.put("userid",userId);
            jsonObject.put("personid",personid);
            jsonObject.put("pagenum",pagenum);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Maps "from" to an action name and adds source-specific keys. Example: from "notes" at
        // page 3 sends "live-28" with userid, personid and pagenum 3. "zhibo" and "xilieke" end
        // the refresh state at once because pull-refresh is off.
        try {
            if ("moredirect".equalsIgnoreCase(from)) {
                if(StringUtils.isEmptyOrNull(sourceId)){
                    jsonObject.put("type", statusFilter);
                    url = "live-09";
                }else {
                    url = "livenew-39";
                    jsonObject.put("sid",sourceId);
                }
            } else if("otherperson".equalsIgnoreCase(from)){
                url = "live-52";
            }else if ("zhibo".equalsIgnoreCase(from)) {
                url = "live-01";
                recyclerView.refreshComplete();
            }else if("xilieke".equalsIgnoreCase(from)){
                url = "live-17";
                recyclerView.refreshComplete();
            }else if ("notes".equalsIgnoreCase(from)) {
                url = "live-28";
            }else if ("attention".equalsIgnoreCase(from)) {
                url = "live-50";
            }else if ("collection".equalsIgnoreCase(from)) {
                url = "live-51";
            }else if ("myspeak".equalsIgnoreCase(from)) {
                url = "livenew-47";
            }else if ("free".equalsIgnoreCase(from)) {
                jsonObject.put("type",statusFilter);
                url = "live-09";
            }else{
                url = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // unknown source: no request
        if (url == null) {
            return;
        }
        // Captured after the first-page branch may have incremented loadGen, so this request
        // carries its own generation.
        final int gen = loadGen;
        ServerApi.postSignedAction(url, getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                // Stale response: a later first-page request was started, so nothing is applied
                // and no loading flag is touched.
                if (gen != loadGen) return;
                // Only the first page owns loading and the loading event, so only it clears them
                // here.
                if(pagenum == 0){
                    loading = false;
                    EventBus.getDefault().post(new LoadingStateEvent("false"));
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Posts a "fragment" refresh event. This fragment's own handleEventBus receives it
                // too, but none of its branches match that value.
                EventBus.getDefault().post(new LocalRefreshEvent("fragment","16",-1,""));
                recyclerView.loadMoreComplete();
                // An empty body leaves the list, empty view and error view as they were, apart
                // from ending load-more.
                if(!StringUtils.isEmptyOrNull(body)){
                    if("otherperson".equals(from)){
                        liveInfo = JsonParser.fromJson(body, Live52Info.class);
                        // A null parse result is checked before getStatus is read.
                        if (liveInfo != null && "0".equals(liveInfo.getStatus())) {
                            if(liveInfo != null){
                                //更新热气信息
                                updateRenqi(liveInfo.getAllRenqi());
                                // Flattens three sections into one list in this order: courseroom,
                                // series, then live. Only the first row of each section carries
                                // the section title, its total and the show-more flag. Example: a
                                // total of "5" with 3 rows gives showmore true, and "3" gives
                                // false. The totals must be integer strings, or parseInt throws.
                                List<LiveBean> liveBeanList = new ArrayList<>();
                                List<DirectHomeBean> courseroom = liveInfo.getCourseroomList();
                                if(courseroom!= null && courseroom.size()>0){
                                    for (int i = 0;i<courseroom.size();i++){
                                        LiveBean liveBean = new LiveBean();
                                        if(i == 0){
                                            liveBean.setTitleparent("专栏课");
                                            liveBean.setItemnum(liveInfo.getCourseroomNum());
                                            liveBean.setShowmore(Integer.parseInt(liveInfo.getCourseroomNum())>courseroom.size());
                                        }
                                        // Every row carries its section tag, not just the first
                                        // row.
                                        liveBean.setTypeparent("zhuanlan");

                                        liveBean.setListimg(courseroom.get(i).getRoomheadpic());
                                        liveBean.setTitle(courseroom.get(i).getTitle());
                                        liveBean.setSubtitle(courseroom.get(i).getSubtitle());
                                        liveBean.setPrice(courseroom.get(i).getPrice());
                                        liveBean.setNowprice(courseroom.get(i).getNowprice());
                                        liveBean.setTotalnum(courseroom.get(i).getCoursenum());
                                        liveBean.setRenqi(courseroom.get(i).getRenqi());
                                        liveBean.setIfbuy(courseroom.get(i).getIfbuy());
                                        liveBean.setVipchoice(courseroom.get(i).getVipchoice());
                                        liveBean.setCurrnum(courseroom.get(i).getNum());
                                        liveBean.setId(courseroom.get(i).getCourseroomid());
                                        liveBean.setTag(courseroom.get(i).getTag());
                                        liveBean.setOnlyForTopVip(courseroom.get(i).getOnlyForTopVip());
                                        liveBean.setPersonid(personid);
                                        liveBeanList.add(liveBean);
                                    }
                                }
                                // Series section. It takes the list picture and adds a series item
                                // type, and unlike courseroom it sets no subtitle.
                                List<DirectHomeBean> seriesroom = liveInfo.getSeriesList();
                                if(seriesroom!= null && seriesroom.size()>0){
                                    for (int i = 0;i<seriesroom.size();i++){
                                        LiveBean liveBean = new LiveBean();
                                        if(i == 0){
                                            liveBean.setTitleparent("系列课");
                                            liveBean.setItemnum(liveInfo.getSeriesNum());
                                            liveBean.setShowmore(Integer.parseInt(liveInfo.getSeriesNum())>seriesroom.size());
                                        }
                                        liveBean.setTypeparent("xilieke");
                                        liveBean.setListimg(seriesroom.get(i).getListpic());
                                        liveBean.setTitle(seriesroom.get(i).getTitle());
                                        liveBean.setPrice(seriesroom.get(i).getPrice());
                                        liveBean.setNowprice(seriesroom.get(i).getNowprice());
                                        liveBean.setTotalnum(seriesroom.get(i).getSeriesnum());
                                        liveBean.setRenqi(seriesroom.get(i).getRenqi());
                                        liveBean.setIfbuy(seriesroom.get(i).getIfbuy());
                                        liveBean.setVipchoice(seriesroom.get(i).getVipchoice());
                                        liveBean.setCurrnum(seriesroom.get(i).getNum());
                                        liveBean.setId(seriesroom.get(i).getSeriesid());
                                        liveBean.setItemtype(seriesroom.get(i).getSeriestype());
                                        liveBean.setTag(seriesroom.get(i).getTag());
                                        liveBean.setPersonid(personid);
                                        liveBeanList.add(liveBean);
                                    }
                                }
                                // Live section. It also copies begintime, online and livestatus.
                                List<DirectHomeBean> liveroom = liveInfo.getLiveList();
                                if(liveroom!= null && liveroom.size()>0){
                                    for (int i = 0;i<liveroom.size();i++){
                                        LiveBean liveBean = new LiveBean();
                                        if(i == 0){
                                            liveBean.setTitleparent("单节课");
                                            liveBean.setItemnum(liveInfo.getLiveNum());
                                            liveBean.setShowmore(Integer.parseInt(liveInfo.getLiveNum())>liveroom.size());
                                        }
                                        liveBean.setTypeparent("zhiboke");
                                        liveBean.setListimg(liveroom.get(i).getListimg());
                                        liveBean.setTitle(liveroom.get(i).getTitle());
                                        liveBean.setPrice(liveroom.get(i).getPrice());
                                        liveBean.setNowprice(liveroom.get(i).getNowprice());
                                        liveBean.setRenqi(liveroom.get(i).getRenqi());
                                        liveBean.setIfbuy(liveroom.get(i).getIfbuy());
                                        liveBean.setVipchoice(liveroom.get(i).getVipchoice());
                                        liveBean.setBegintime(liveroom.get(i).getBegintime());
                                        liveBean.setId(liveroom.get(i).getLiveuid());
                                        liveBean.setOnline(liveroom.get(i).getOnline());
                                        liveBean.setItemtype(liveroom.get(i).getLivetype());
                                        liveBean.setLivestatus(liveroom.get(i).getLivestatus());
                                        liveBean.setTag(liveroom.get(i).getTag());
                                        liveBean.setPersonid(personid);
                                        liveBeanList.add(liveBean);
                                    }
                                }
                                // Sum of the three section totals, not of the rows received.
                                // Example: "5", "2" and "4" show 课程（11）.
                                if (courseCountText!= null){
                                    courseCountText.setText("课程（"+(Integer.parseInt(liveInfo.getCourseroomNum())+Integer.parseInt(liveInfo.getSeriesNum())+Integer.parseInt(liveInfo.getLiveNum()))+"）");
                                }
                                // Replaces all rows, since this source has no paging.
                                directAdapter.setData(liveBeanList);
                            }

                            // With no rows, the entry to other sessions is hidden along with
                            // showing the empty view.
                            if(directAdapter.getItemCount() == 0){
                                emptyLayout.setVisibility(View.VISIBLE);
                                enterZhiboLayout.setVisibility(View.GONE);
                            }else{
                                emptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // A null parse or a non-"0" status shows the message if any, then the
                            // error layout. The existing rows stay as they were.
                            if (liveInfo != null) ToastUtils.show(liveInfo.getMsg());
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Every source other than "otherperson" parses the QAR41Info shape.
                        listInfo = JsonParser.fromJson(body, QAR41Info.class);
                        // Same order as above: the null check comes before status is read.
                        if (listInfo != null && "0".equals(listInfo.getStatus())) {
                            if (listInfo != null) {
                                List<ZhiBoInfo> zhibo = new ArrayList<>();
                                // A non-empty sid means the "livenew-39" response, whose rows come
                                // from weeklist. Otherwise they come from livelist. addAll needs a
                                // non-null list.
                                if(!StringUtils.isEmptyOrNull(sourceId)){
                                    zhibo.addAll(listInfo.getWeeklist());
                                }else{
                                    zhibo.addAll(listInfo.getLivelist());
                                }
                                // An empty later page only ends paging. An empty first page clears
                                // the adapter and shows the empty view. Non-empty results replace
                                // the rows on page 0 and append on later pages.
                                if (zhibo.size() == 0) {
                                    if (pagenum != 0) {
                                        recyclerView.setNoMore(true);
                                    } else {
                                        adapter.getItems().clear();
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (pagenum == 0) {
                                        adapter.setItems(zhibo);
                                    } else {
                                        adapter.addItems(zhibo);
                                    }
                                }

                            }
                            // Checked against the adapter's total after merging, so an empty later
                            // page keeps earlier rows visible.
                            if(adapter.getItemCount() == 0){
                                emptyLayout.setVisibility(View.VISIBLE);
                                if("otherperson".equalsIgnoreCase(from)){
                                    enterZhiboLayout.setVisibility(View.GONE);
                                }
                            }else{
                                emptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (listInfo != null) ToastUtils.show(listInfo.getMsg());
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String body) {
                // Same staleness rule as onSuccess.
                if (gen != loadGen) return;
                // A failed later page ends load-more and steps pageNum back only if nothing moved
                // it since. Example: page 3 fails while pageNum is still 3, so it becomes 2.
                if(pagenum == 0){
                    loading = false;
                    EventBus.getDefault().post(new LoadingStateEvent("false"));
                }else {
                    recyclerView.loadMoreComplete();
                    if (pageNum == pagenum) pageNum --;
                }
                errorLayout.setVisibility(View.VISIBLE);
                // If the body is JSON with a "msg" key, that message is shown. Non-JSON bodies are
                // only logged.
                if(!StringUtils.isEmptyOrNull(body)){
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread. The "which" value picks the case and "addorreduce" carries the id.
     * Each case removes at most the first case-insensitive match from ZhiboAdapter and then
     * updates the empty view. directAdapter rows are never touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventBus(LocalRefreshEvent localRefreshEvent){
        String typeparent = localRefreshEvent.getWhich();
        if(!StringUtils.isEmptyOrNull(typeparent) && "directmove".equalsIgnoreCase(typeparent)){
            // "directmove" applies to every source and matches on liveuid.
            String liveuid = localRefreshEvent.getAddorreduce();
            if(!StringUtils.isEmptyOrNull(liveuid)){
                List<ZhiBoInfo> baby = adapter.getItems();
                for (int i = 0;i<baby.size();i++){
                    String targetid = baby.get(i).getLiveuid();
                    if(liveuid.equalsIgnoreCase(targetid)){
                        // The row is removed from the list returned by getItems, and then the
                        // whole list is redrawn.
                        baby.remove(i);
                        adapter.notifyDataSetChanged();
                        //如果列表没有数据了显示emptyview
                        if (adapter.getItemCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        }else if(!StringUtils.isEmptyOrNull(typeparent) && "directhome".equalsIgnoreCase(typeparent) &&"attention".equalsIgnoreCase(from)){
            String cuid = localRefreshEvent.getAddorreduce();
            if(!StringUtils.isEmptyOrNull(cuid) && cuid.contains("~")){
                String [] params = cuid.split("~");
                if(params.length == 2 && "N".equalsIgnoreCase(params[0])){
                    String targetid = params[1];
                    List<ZhiBoInfo> baby = adapter.getItems();
                    for (int i = 0;i<baby.size();i++){
                        String targetUid = baby.get(i).getPersonid();
                        if(targetid.equalsIgnoreCase(targetUid)){
                            baby.remove(i);
                            adapter.notifyDataSetChanged();
                            //如果列表没有数据了显示emptyview
                            if (adapter.getItemCount() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }
            }
        }else if(!StringUtils.isEmptyOrNull(typeparent) && "introdetail".equalsIgnoreCase(typeparent) && "collection".equalsIgnoreCase(from)){
            String cuid = localRefreshEvent.getAddorreduce();
            if(!StringUtils.isEmptyOrNull(cuid) ){
                List<ZhiBoInfo> baby = adapter.getItems();
                for (int i = 0;i<baby.size();i++){
                    String targetUid = baby.get(i).getLiveuid();
                    String targetUid2 = baby.get(i).getSeriesid();
                    if(cuid.equalsIgnoreCase(targetUid) || cuid.equalsIgnoreCase(targetUid2)){
                        baby.remove(i);
                        adapter.notifyDataSetChanged();
                        //如果列表没有数据了显示emptyview
                        if (adapter.getItemCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //更新热气信息
    public void updateRenqi(String renqi) {
        // A null or empty value shows "0人气". Anything else goes through StringUtils.formatWan
        // before the suffix is added. Nothing is written if the header view was never bound.
        String reStr = "0人气";
        if (!StringUtils.isEmptyOrNull(renqi)) {
            reStr = StringUtils.formatWan(renqi) + "人气";
        }
        if(renqiText != null)
            renqiText.setText(reStr);
    }


    /**
     * Loads a given page with the same visibility handling as the other entry points. pageNum is
     * changed only when online. Passing 0 takes the first-page path, and any other value appends
     * its rows.
     */
    public void reloadPage(int pagenum) {
        if (NetworkUtils.isConnected(getActivity())) {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            pageNum = pagenum;
            loadData(personId,pageNum);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
