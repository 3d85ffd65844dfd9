/*
 * Shows a news screen made of a visitor summary card, a banner carousel, a row of channel tags and
 * a paged news list. Loading starts in initData. Online, it fires the visitor request and the
 * banner-and-tag request; offline, it shows the cached first page. The banner-and-tag response
 * selects the first tag and renders the tags, and that rendering requests the first news page. Tag
 * clicks, pull-to-refresh, load-more, the retry button and one EventBus event all reset or advance
 * the shared pageNum, loading and typeId fields before requesting again.
 */
package com.dalronia.carrytreasure.fragment.informations;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.dalronia.carrytreasure.activity.version5.MyVisitorDetailActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.adapter.informations.NewsListAdapter;
import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.bean.Community.Live07Info;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.informations.NewsTag;
import com.dalronia.carrytreasure.bean.informations.Reads25Info;
import com.dalronia.carrytreasure.bean.team.Team02Bean;
import com.dalronia.carrytreasure.bean.version5.Tool03Info;
import com.dalronia.carrytreasure.bean.version5.VisitorInfo;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.BorderLinearLayout;
import com.dalronia.carrytreasure.view.BorderTextView;
import com.dalronia.carrytreasure.view.FlowLayout;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.view.bannerpager.BannerPager;
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DensityUtils;
import unnamed.HttpRequest;
import unnamed.ImageLoader;
import unnamed.IntentFactory;
import unnamed.NetworkUtil;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

/**
 * The loaders call methods on stateView, bannerPager and the other view fields, so initView3 must
 * bind them before initData runs. The EventBus registration made in initView3 is undone in
 * onDestroyView.
 */
public class NewsLeftFragment extends LazyFragment {

    public XRecyclerView recyclerView;
    public MySwipeRefreshLayout swipeRefreshLayout;
    public MultiStateView stateView;
    public BorderLinearLayout visitorsLayout;
    public ConstraintLayout newVisitorLayout;
    public TextView visitorNumText;
    public FlowLayout tagsFlow;
    public BannerPager bannerPager;
    public RelativeLayout visitorLayout;//有访客的数量的情况
    public ImageView noVisitorImage;//无访客的数量图片


    /**
     * Re-read from UserUtil before each request and on each banner click, so requests follow login
     * changes without rebuilding the fragment.
     */
    public String userId;
    // 顶部banner部分
    public List<Advlist> bannerList;//轮播的数据
    // 频道相关
    public AppBarLayout appBarLayout;//折叠区域
    /**
     * Sent as "type" in reads-25. loadNewsList keeps the banner visible only when this is "0". It
     * stays null until the first tag list arrives.
     */
    public String typeId;//当前选中的频道ID
    /**
     * Holds the first entry of visitorlist from the last successful tool-11 response and is
     * assigned nowhere else.
     */
    public VisitorInfo visitorInfo;//我的访客

    //分页加载数据实体
    public NewsListAdapter adapter;
    /**
     * Zero-based page index, sent as "pagenum" to reads-25 and tool-11. Page 0 replaces the list
     * and refreshes the cache; higher pages append.
     */
    public int pageNum = 0;
    /**
     * Set true only while a first-page request is pending, because loadNewsList assigns pageNum ==
     * 0 to it. Later pages leave it false, so onLoadMore is blocked only during a page-0 load.
     */
    public Boolean loading = false;

    /**
     * Runs on the main thread because it touches views. Only an event with which "atteste" (any
     * case) and type "13" triggers a reload; every other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleeventbus(LocalRefreshEvent localRefreshEvent){
        String which = localRefreshEvent.getWhich();
        if(!StringUtils.isEmpty(which)) {
            if ("atteste".equalsIgnoreCase(which)){
                String weMedia = localRefreshEvent.getType();
                if(!StringUtils.isEmpty(weMedia)) {
                    switch (weMedia){
                        case "13":{
                            //重新加载数据
                            userId = UserUtil.getUserId(getActivity());
                            // Cleared first because loadNewsList returns early while it is true,
                            // so a pending page-0 request would otherwise swallow this reload.
                            loading = false;
                            pageNum=0;
                            initData();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        //初始化动作
        stateView.setViewState(3);
        // 判断是否有网络
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // Both requests run in parallel. The news list is requested later, when
            // loadBannersAndTags passes the tag list to renderTags.
            loadVisitors();
            loadBannersAndTags();
        } else {
            // No request will follow offline, so the spinner is stopped here.
            swipeRefreshLayout.setRefreshing(false);
            // The cache holds only first-page reads-25 responses, written in loadNewsList.
            String result = UserUtil.getNewsListCache(getActivity());
            if (StringUtils.isEmpty(result)) {
                ToastUtil.Companion.show("请检查网络");
                showErrorState();
            } else {
                // Banner data is not cached, so the carousel is hidden in offline mode.
                bannerPager.setVisibility(View.GONE);
                // Parsed with the current pageNum. Refresh, retry and the event handler all set it
                // to 0 first, so the cached page replaces the list rather than appending to it.
                parseNewsList(result);
                stateView.setViewState(0);
            }
        }
    }

    @Override
    public void initView3(View rootView) {
        super.initView3(rootView);
        // Needed for handleeventbus to receive LocalRefreshEvent.
        EventBus.getDefault().register(this);
        //初始化控件
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.listview);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        stateView = (MultiStateView) rootView.findViewById(R.id.multiStateView);
        swipeRefreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        bannerPager = (BannerPager) rootView.findViewById(R.id.mBannerPager);
        visitorsLayout = (BorderLinearLayout) rootView.findViewById(R.id.bl_visitors);
        newVisitorLayout = (ConstraintLayout) rootView.findViewById(R.id.cl_newvisitor);
        visitorNumText = (TextView) rootView.findViewById(R.id.tv_visitor_num);
        tagsFlow = (FlowLayout) rootView.findViewById(R.id.tags_flow);
        visitorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_visitor);
        noVisitorImage = (ImageView) rootView.findViewById(R.id.iv_no_visitor);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);//设置刷新显示的颜色
        swipeRefreshLayout.setRefreshing(false);//初始不显示刷新状态
        // The XRecyclerView is used only for load-more; pull-to-refresh is left to the outer swipe
        // layout.
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //初始化轮播的相关数据
        int pagerWidth = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(getActivity(), 20);
        // The banner is 42% as tall as it is wide. For example, on a 1080px screen where 20dp is
        // 60px, width is 1020 and height is (int) 428.4 = 428.
        int pagerHeight = (int) (pagerWidth * 0.42);
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                pagerHeight);
        pagerParams.topMargin = DensityUtils.dip2px(getActivity(), 15);
        bannerPager.setLayoutParams(pagerParams);
        // The pager receives the same size as the layout params so its pages match the visible
        // area.
        bannerPager.setPagerSize(pagerWidth, pagerHeight);
        bannerPager.setOnBannerListener(new BannerPager.OnBannerListener() {
            @Override
            public void onBannerClick(int position, BannerViewData bean) {
                //点击轮播
                HttpRequest.onEvent(getActivity(), "2-4-17");
                userId = UserUtil.getUserId(getActivity());
                // position indexes bannerList directly because the banner data was built from that
                // list in the same order. bannerList is replaced only when reads-24 returns status
                // "0".
                Advlist advlist = bannerList.get(position);
                Team02Bean team02Bean = new Team02Bean();
                team02Bean.setType(advlist.getBannertype());
                team02Bean.setSharevalue(advlist.getSharevalue());
                team02Bean.setDesurl(advlist.getDesurl());
                team02Bean.setIsshare(advlist.getIsshare());
                team02Bean.setInforid(advlist.getInforid());
                team02Bean.setNeedlogin(advlist.getNeedlogin());
                team02Bean.setValue(advlist.getValue());
                team02Bean.setAdvname(advlist.getAdvname());
                team02Bean.setSharevalue(advlist.getSharevalue());
                // Banner fields are copied into a Team02Bean so IntentFactory can open the target
                // the same way as other entries.
                IntentFactory.open(getActivity(), userId, team02Bean, "", "", "", "");
            }
        });
        //初始化tag的相关数据
        tagsFlow.setPaddingLeft(0);
        tagsFlow.setPaddingTop(0);
        tagsFlow.setNeedBottomPadding(false);
        tagsFlow.setHorizontalSpacing(28);
        tagsFlow.setVerticalSpacing(25);
        //设置下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                pageNum = 0;
                // Resets the list's load-more state, then re-runs the whole load; page 0 arrives
                // later through renderTags.
                recyclerView.reset();
                initData();
            }
        });
        //设置加载更多监听
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // While a first-page load is pending, the footer is stopped without advancing the
                // page.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                // The page is advanced before the request so loadNewsList sends the next index.
                // For example, after page 0 the first load-more sends pagenum 1.
                pageNum++;
                loadNewsList();
            }
        });
        adapter = new NewsListAdapter(getActivity(),"1");
        //把自定义的adapter传进去
        recyclerView.setAdapter(adapter);
        //访客
        visitorsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored user id, the login screen opens instead of the visitor list.
                String useId = UserUtil.getUserId(getActivity());
                if (StringUtils.isEmpty(useId)) {
                    Intent intent2 = new Intent(getActivity(), ELoginActivity.class);
                    startActivity(intent2);
                } else {
                    //跳转
                    newVisitorLayout.setVisibility(View.GONE);
                    visitorLayout.setVisibility(View.INVISIBLE);
                    noVisitorImage.setVisibility(View.VISIBLE);
                    UserUtil.setHasNewVisitor(getActivity(), false);
                    Intent intent = new Intent(getActivity(), MyVisitorDetailActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
            }
        });
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) params.getBehavior();
        // getBehavior can return null when no behavior is attached, so the drag callback is set
        // only when one exists.
        if (appBarLayoutBehavior != null) {
            //设置拖拽监听
            appBarLayoutBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    // Lets the app bar itself be dragged, not only scrolled through the list.
                    return true;
                }
            });
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int offset = Math.abs(verticalOffset);
                // Pull-to-refresh is enabled only when the app bar is fully expanded (offset 0),
                // so a downward pull collapses or expands the bar first instead of refreshing.
                swipeRefreshLayout.setEnabled(offset == 0);
            }
        });
    }

    /**
     * 加载banner轮播和tags
     */
    private void loadBannersAndTags() {
        JSONObject jsonObject1 = new JSONObject();
        try {
            userId = UserUtil.getUserId(getActivity());
            jsonObject1.put("userid", userId);
            jsonObject1.put("type", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //获取轮播和频道列表
        HttpRequest.request("reads-24", getActivity(), jsonObject1.toString(), new ResponseCallback() {

            @Override
            public void onSuccess(String t) {
                // Any success, including an empty body or a non-zero status, ends the initial
                // state set in initData.
                stateView.setViewState(0);
                if (StringUtils.isEmpty(t)) {
                    //没有数据
                    bannerPager.setVisibility(View.GONE);
                    return;
                }
                bannerPager.setVisibility(View.VISIBLE);
                // The response is parsed with fastjson; the banner and tag lists are read only
                // when status is "0".
                final Live07Info live07Info = com.alibaba.fastjson.JSON.parseObject(t, Live07Info.class);
                if ("0".equals(live07Info.getStatus())) {
                    bannerList = live07Info.getBannerlist();
                    if (bannerList != null && bannerList.size() != 0) {
                        List<BannerViewData> datas = new ArrayList<>();
                        // Each Advlist is mapped field by field into a BannerViewData in list
                        // order, which is what the click handler relies on.
                        for (int i = 0; i < bannerList.size(); i++) {
                            BannerViewData bannerViewData = new BannerViewData();
                            bannerViewData.setBannername(bannerList.get(i).getTitle());
                            bannerViewData.setBannerpic(bannerList.get(i).getPicurl());
                            bannerViewData.setDesurl(bannerList.get(i).getDesurl());
                            bannerViewData.setBannercode(bannerList.get(i).getBannercode());
                            bannerViewData.setBannertype(bannerList.get(i).getBannertype());
                            bannerViewData.setInforid(bannerList.get(i).getInforid());
                            bannerViewData.setTitle(bannerList.get(i).getTitle());
                            bannerViewData.setSharevalue(bannerList.get(i).getSharevalue());
                            bannerViewData.setIsshare(bannerList.get(i).getIsshare());
                            datas.add(bannerViewData);
                        }
                        bannerPager.setBannerData(datas, 3);
                    }else {
                        bannerPager.setVisibility(View.GONE);
                    }
                    //加载tag列表
                    List<NewsTag> typelist = live07Info.getTypelist();
                    // Called with true, so the first tag is selected and its news page is
                    // requested. This happens even when the banner list is empty, but not when
                    // status differs from "0".
                    renderTags(typelist, true);
                } else {
                    bannerPager.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String t) {
                //服务器异常
                stateView.setViewState(0);
                // On failure no tag list arrives and so no news request follows, so the spinner is
                // stopped here.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 加载资讯列表
     */
    private void loadNewsList() {
        //正在加载时
        if (loading) return;
        //设置是否显示轮播
        if ("0".equals(typeId)) {
            // The carousel shows only on channel "0" and only when banners were loaded.
            if (bannerList != null && bannerList.size() > 0) {
                bannerPager.setVisibility(View.VISIBLE);
            } else {
                bannerPager.setVisibility(View.GONE);
            }
        } else {
            bannerPager.setVisibility(View.GONE);
        }
        //首页请求期间不重复请求
        loading = pageNum == 0;
        //请求数据
        JSONObject jsonObject1 = new JSONObject();
        // At this point loading is true only for page 0. For example, a tag click sends pagenum 0
        // and blocks load-more until its response; a pagenum 2 request leaves loading false.
        try {
            userId = UserUtil.getUserId(getActivity());
            jsonObject1.put("userid", userId);
            jsonObject1.put("type", typeId);
            jsonObject1.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks branch on pageNum as it stands when the response arrives.
        HttpRequest.request("reads-25", getActivity(), jsonObject1.toString(), new ResponseCallback() {

            @Override
            public void onSuccess(String t) {
                // Page 0 came from a refresh, tag switch or reload, so the spinner is stopped and
                // the guard released; otherwise the load-more footer is completed.
                if (pageNum == 0) {
                    //下拉刷新
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                } else {
                    //上拉加载
                    recyclerView.loadMoreComplete();
                }
                // An empty body leaves the list as it was, after the spinner or footer has been
                // stopped.
                if (StringUtils.isEmpty(t)) {
                    //没有数据
                    return;
                }
                if (pageNum == 0) {
                    // Only first-page responses are cached, feeding the offline branch of
                    // initData.
                    UserUtil.saveNewsListCache(getActivity(), t);
                }
                parseNewsList(t);
            }

            @Override
            public void onFailure(String t) {
                if (pageNum == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Releasing the guard on failure too lets the next refresh or load-more
                    // proceed.
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 设置tag列表的数据
     */
    private void renderTags(final List<NewsTag> tags, boolean isNewAdd) {
        if (tags == null || tags.size() == 0) {
            // With no tags, the flow is hidden and no news page is requested from this path.
            tagsFlow.setVisibility(View.GONE);
        } else {
            if (isNewAdd) {
                // On a fresh tag list, the first tag becomes the current channel and is marked
                // selected.
                typeId = tags.get(0).getTypeid();
                tags.get(0).setIsselected(true);
            }
            //顺势加载Tag里面的数据
            loadNewsList();
            tagsFlow.setVisibility(View.VISIBLE);
            // renderTags runs again on every tag click, so old chips are removed before the
            // current list is redrawn.
            tagsFlow.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                final NewsTag tag = tags.get(i);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.apphome_livetag, null);
                BorderTextView textView = (BorderTextView) view.findViewById(R.id.liveText);
                textView.setTextSize((float) 12);
                textView.setCornerRadus(DensityUtils.dip2px(getActivity(), 12));
                // The chip's colours reflect its isselected flag, which the click handler updates
                // before redrawing.
                if (tag.getIsselected()) {
                    textView.setContentColorResource(R.color.color_ED5514);
                    textView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    textView.setContentColorResource(R.color.color_f5f5f5);
                    textView.setTextColor(Color.parseColor("#777777"));
                }
                textView.setPadding(DensityUtils.dip2px(getActivity(), 13), DensityUtils.dip2px(getActivity(), 4), DensityUtils.dip2px(getActivity(), 13), DensityUtils.dip2px(getActivity(), 4));
                textView.setText(tag.getTypename());
                // The index is copied into a final local so the click listener can read it.
                final int finalI1 = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typeId = tag.getTypeid();
                        //表明已经被选中
                        for (int j = 0; j < tags.size(); j++) {
                            // Selection is matched by typeid, so every tag sharing the clicked id
                            // is marked selected.
                            if (tags.get(j).getTypeid().equals(tags.get(finalI1).getTypeid())) {
                                tags.get(j).setIsselected(true);
                            } else {
                                tags.get(j).setIsselected(false);
                            }
                        }
                        pageNum = 0;
                        // Paging and the guard are reset so the loadNewsList call in renderTags is
                        // not skipped. Passing false keeps the clicked selection; page 0 of the
                        // new channel is requested and the chips are redrawn.
                        loading = false;
                        recyclerView.reset();
                        renderTags(tags, false);
                    }
                });
                tagsFlow.addView(view);
            }
        }
    }

    /**
     * 解析新闻列表数据
     *
     * @param t
     */
    private void parseNewsList(String t) {
        Reads25Info reads25Info = com.alibaba.fastjson.JSON.parseObject(t, Reads25Info.class);
        // Only status "0" updates the list; any other status shows the server's msg as a toast.
        if ("0".equals(reads25Info.getStatus())) {
            //刷新或加载更多数据
            List<Reads25Info.ListBean> newsList = reads25Info.getDetaillist();
            // A null list leaves the adapter untouched. An empty list on a later page signals the
            // end via setNoMore(true) instead of appending nothing.
            if (newsList == null) return;
            if (pageNum == 0) {
                // Page 0 replaces the adapter contents; later pages append.
                adapter.setData(newsList);
            } else {
                if (newsList.size() == 0) {
                    recyclerView.setNoMore(true);
                } else {
                    adapter.addItems(newsList);
                }
            }
        } else {
            ToastUtil.Companion.show(reads25Info.getMsg());
        }
    }

    /**
     * 显示页面的错误状态
     */
    private void showErrorState() {
        stateView.setViewState(1);
        // The error view is fetched after switching to state 1; if none exists, the retry button
        // is not wired.
        final View errorView = stateView.getViewForState(1);
        if (errorView == null) return;
        RelativeLayout refreshBtn = (RelativeLayout) errorView.findViewById(R.id.errorRefreshLayout);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restarts from the first page through the full initData flow.
                pageNum = 0;
                initData();
            }
        });
    }

    /**
     * 加载我的访客
     */
    private void loadVisitors() {
        JSONObject jsonObject1 = new JSONObject();
        try {
            userId = UserUtil.getUserId(getActivity());
            jsonObject1.put("userid", userId);
            jsonObject1.put("type", "1");
            jsonObject1.put("time", UserUtil.getVisitorTime(getActivity()));
            // Sends the list's current pageNum, which is 0 on the refresh, retry and event paths
            // that reach this method.
            jsonObject1.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //获取访客列表
        HttpRequest.requestTool("tool-11", getActivity(), jsonObject1.toString(), new ResponseCallback() {

            @Override
            public void onSuccess(String t) {
                if (StringUtils.isEmpty(t)) {
                    //没有数据
                    newVisitorLayout.setVisibility(View.GONE);
                    noVisitorImage.setVisibility(View.VISIBLE);
                    return;
                }

                // Every branch that lacks a usable user list falls back to the no-visitor image.
                final Tool03Info tool03Bean = com.alibaba.fastjson.JSON.parseObject(t, Tool03Info.class);
                if ("0".equals(tool03Bean.getStatus())) {
                    List<VisitorInfo> visitorlist = tool03Bean.getVisitorlist();
                    if (visitorlist != null && visitorlist.size() > 0) {
                        // Only the first VisitorInfo in visitorlist is used.
                        visitorInfo = visitorlist.get(0);
                        final List<VisitorInfo.Userlist> userlists = visitorInfo.getUserlist();
                        if (userlists != null && userlists.size() != 0) {
                            newVisitorLayout.setVisibility(View.VISIBLE);
                            noVisitorImage.setVisibility(View.GONE);
                            // The count shows the full userlist size, even though at most three
                            // avatars are drawn.
                            visitorNumText.setText("新增" + userlists.size()  + "访客");
                            visitorLayout.removeAllViews();
                            // num is min(size, 3). For example, 5 visitors give 3 avatars and 2
                            // visitors give 2.
                            int num = 3;
                            if (userlists.size() <= 3) {
                                num = userlists.size();
                            }
                            for (int i = 0; i < num; i++) {
                                CircleImageView imageView = new CircleImageView(getActivity());
                                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(getActivity(), 30), DensityUtils.dip2px(getActivity(), 30));
                                imageParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                // Each 30dp avatar is aligned to the right edge and shifted left
                                // by 27dp per index, so neighbours overlap by 3dp: index 0 sits at
                                // 0, index 1 at 27dp and index 2 at 54dp.
                                imageParams.rightMargin = DensityUtils.dip2px(getActivity(), 27) * i;
                                imageView.setLayoutParams(imageParams);
                                imageView.setImageAlpha(255);
                                imageView.setBorderColor(Color.parseColor("#E6E6E6"));
                                imageView.setBorderWidth(1);
                                // The background colour is shown until the avatar image loads.
                                ImageLoader.loadImage(getActivity(), userlists.get(i).getHeadurl(), R.color.background, imageView);
                                visitorLayout.addView(imageView);
                            }
                        } else {
                            newVisitorLayout.setVisibility(View.GONE);
                            noVisitorImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        newVisitorLayout.setVisibility(View.GONE);
                        noVisitorImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    newVisitorLayout.setVisibility(View.GONE);
                    noVisitorImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String t) {
                //服务器异常
                newVisitorLayout.setVisibility(View.GONE);
                // A failed request shows the same no-visitor state as an empty result.
                noVisitorImage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Inflated layout must contain every id looked up in initView3.
        return R.layout.fragment_newsinfo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView3 so no events reach views after they are
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
