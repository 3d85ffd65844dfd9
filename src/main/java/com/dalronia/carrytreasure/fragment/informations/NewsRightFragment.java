/*
 * Shows a paged news list under a header that holds a looping carousel of hot authors, with a
 * follow button for the author in the centre. initView3 binds the views, reads the user id and
 * registers for EventBus. The lazy initData then checks the login and fires the news request
 * ("reads-18") and the hot-author request ("reads-17") side by side. Both requests, the refresh
 * and load-more listeners and the event handlers share pageNum, isLoading, userId and the pager
 * adapter. Following or unfollowing posts "reads-23", then redraws the header and reloads the
 * list.
 */
package com.dalronia.carrytreasure.fragment.informations;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.informations.AuthorListActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.adapter.informations.NewAuthorPagerAdapter;
import com.dalronia.carrytreasure.adapter.informations.NewsListAdapter;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.informations.AuthorModel;
import com.dalronia.carrytreasure.bean.informations.InforModel;
import com.dalronia.carrytreasure.bean.informations.Reads17Info;
import com.dalronia.carrytreasure.bean.informations.Reads18Info;
import com.dalronia.carrytreasure.bean.informations.Reads25Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.BorderTextView;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.view.bannerpager.GalleryPager;
import com.dalronia.carrytreasure.view.gallery.ScalePageTransformer;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DensityUtils;
import unnamed.HttpRequest;
import unnamed.ParamKeys;
import unnamed.RefreshEvent;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

/**
 * Fragment that owns all list, header and carousel state; lazy-loaded through its base class,
 * which calls initView3 and initData.
 */
public class NewsRightFragment
        extends LazyFragment implements View.OnClickListener {

    public XRecyclerView recyclerView;
    public MultiStateView multiStateView;
    public MySwipeRefreshLayout swipeRefreshLayout;
    public NewsListAdapter newsListAdapter;
    public NewAuthorPagerAdapter authorPagerAdapter;
    /**
     * Set only for first-page news requests and cleared when that request answers, so a pending
     * first page blocks overlapping calls to loadNewsList.
     */
    public Boolean isLoading = false;
    /**
     * Zero-based page sent as "pagenum"; 0 replaces the list, any higher value appends to it.
     */
    public int pageNum = 0;
    public Reads17Info hotAuthorInfo;
    public Reads18Info newsInfo;
    public String userId;
    public TextView authorAll, authorName, authorStats, introduceTV, authorMain,newsHeadTitle;
    public RelativeLayout authorListLayout, hotauthorLayout;

    public BorderTextView concernButton;
    public GalleryPager galleryPager;
    /**
     * Whether the author now shown in the header is followed; fillAuthorHeader writes it and
     * toggleConcern reads it to pick "Y" or "N".
     */
    public Boolean isAttention = false;

    /**
     * Runs on the main thread and reacts only to which "atteste" (case-insensitive) with type
     * "13"; any other type is ignored. isLoading is cleared before reloading so a stuck first-page
     * flag cannot swallow the new request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleeventbus(LocalRefreshEvent event) {
        String which = event.getWhich();
        if (!StringUtils.isEmpty(which) && "atteste".equalsIgnoreCase(which)) {
            String type = event.getType();
            if (!StringUtils.isEmpty(type)) {
                switch (type) {
                    case "13":
                        multiStateView.setViewState(0);
                        userId = UserUtil.getUserId(getActivity());
                        if (StringUtils.isEmpty(userId)) {
                            showLoginPrompt();
                        } else {
                            isLoading = false;
                            pageNum = 0;
                            loadHotAuthors();
                            initData();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Uses the cached userId field without rereading it; when it is empty it shows the retry
     * prompt, opens the login screen and requests nothing. Otherwise it sets state 3, which the
     * news callback later replaces.
     */
    @Override
    public void initData() {
        super.initData();
        if (StringUtils.isEmpty(userId)) {
            showLoginPrompt();
            startActivity(new Intent(getActivity(), ELoginActivity.class));
            return;
        }
        multiStateView.setViewState(3);
        loadNewsList();
        loadHotAuthors();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_newsrecommend_inner;
    }

    /**
     * Registering with EventBus here pairs with the unregister in onDestroyView. userId must be
     * read before the base class calls initData, which checks it.
     */
    @Override
    public void initView3(View view) {
        super.initView3(view);
        recyclerView = view.findViewById(R.id.recyclerView);
        multiStateView = view.findViewById(R.id.multiStateView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        userId = UserUtil.getUserId(getActivity());
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Carousel clicks index getNonNullPageModels by the pager's current item, because pager
     * positions include the filler pages around the real authors.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.author_all:
                HttpRequest.recordEvent(getActivity(), "2-4-9");
                Intent navigatetoauthorlist = new Intent(getActivity(), AuthorListActivity.class);
                startActivity(navigatetoauthorlist);
                break;
            case R.id.author_main:
                HttpRequest.recordEvent(getActivity(), "2-4-10");
                int position = galleryPager.getCurrentItem();
                if (authorPagerAdapter != null && authorPagerAdapter.getNonNullPageModels().size() > 0) {
                    AuthorModel authorModel = authorPagerAdapter.getNonNullPageModels().get(position);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewOtherPersonCenterActivity.class);
                    intent.putExtra(ParamKeys.USER_ID, authorModel.getUserid());
                    intent.putExtra("position", 1);
                    startActivity(intent);
                }
                break;
            case R.id.author_concern:
                // Guards against a click before any hot-author list has loaded, since the adapter
                // is only created in loadHotAuthors.
                if (authorPagerAdapter == null) break;
                int position2 = galleryPager.getCurrentItem();
                AuthorModel authorModel2 = authorPagerAdapter.getNonNullPageModels().get(position2);
                toggleConcern(authorModel2);
                break;

        }
    }

    /**
     * Makes the carousel loop by jumping between the filler pages at each end and their real
     * counterparts; it assumes authorPagerAdapter is already set.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            List<AuthorModel> cardModels = authorPagerAdapter.getNonNullCardModels();
            // The adapter's cards are never null here, since the listener is only attached and
            // scrolled after setAdapter.
            if (cardModels.size() < 4) { // <4不自动循环
                return;
            }
            // 滑到首尾的填充页时跳到对应的真实页
            int index;
            // With 6 cards the real pages sit at 4..9: position 3 jumps to 9, position 2 to 8,
            // position 10 or 11 to 4, and position 5 stays. The jump uses smoothScroll false, so
            // it happens without animation.
            if (position <= 3) {
                index = cardModels.size() + position;
            } else if (position >= cardModels.size() + 4) {
                index = 4;
            } else {
                index = position;
            }
            if (position != index) {
                galleryPager.setCurrentItem(index, false);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Reads the pager's current item rather than the position argument, so a loop jump
            // that lands elsewhere still shows the author who is actually centred.
            AuthorModel authorModel2 = authorPagerAdapter.getNonNullPageModels().get(galleryPager.getCurrentItem());
            fillAuthorHeader(authorModel2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a successful "authorConcern" event reloads the authors and the list; null, failed or
     * other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConcern(RefreshEvent event) {
        if (event == null) return;
        boolean success = event.isSuccess();
        if (success) {
            String action = event.getAction();
            if ("authorConcern".equals(action)) {
                loadHotAuthors();
                initData();
            }
        }
    }

    /**
     * Always rereads the user id before posting. An empty response, a status other than "0", an
     * empty or null list, or a failure hides the whole hot-author block.
     */
    private void loadHotAuthors() {
        JSONObject obj = new JSONObject();
        try {
            userId = UserUtil.getUserId(getActivity());
            obj.put("userid", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post("reads-17", getActivity(), obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (StringUtils.isEmpty(response)) {
                    hotauthorLayout.setVisibility(View.GONE);
                    return;
                }
                hotAuthorInfo = JSON.parseObject(response, Reads17Info.class);
                if ("0".equals(hotAuthorInfo.getStatus())) {
                    List<AuthorModel> authorModelList = hotAuthorInfo.getHotlist();
                    if (authorModelList != null && authorModelList.size() > 0) {
                        // Starts on index 4, the first real page after the leading filler. With
                        // fewer than 4 authors there is no filler, so it starts near the middle: 3
                        // authors give 1 and 1 author gives 0.
                        int position = 4;
                        if (authorModelList.size() < 4) {
                            position = authorModelList.size() / 2;
                        }
                        // A fresh adapter is built on every load, so each refresh resets the
                        // carousel to its start page.
                        authorPagerAdapter = new NewAuthorPagerAdapter(getActivity());
                        galleryPager.setAdapter(authorPagerAdapter);
                        authorPagerAdapter.setData(authorModelList);
                        galleryPager.setCurrentItem(position);
                        // Keeps every page of the adapter instantiated, filler included, because
                        // ViewPager retains that many pages on each side.
                        galleryPager.setOffscreenPageLimit(authorPagerAdapter.getNonNullPageModels().size());

                        AuthorModel authorModel = authorPagerAdapter.getNonNullPageModels().get(position);
                        fillAuthorHeader(authorModel);
                        hotauthorLayout.setVisibility(View.VISIBLE);
                    } else {
                        hotauthorLayout.setVisibility(View.GONE);
                    }
                } else {
                    hotauthorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String failureReason) {
                hotauthorLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both callbacks check pageNum when they run, so they act on the page number current at
     * response time.
     */
    private void loadNewsList() {
        if (isLoading) {
            return;
        }
        // Example: a swipe refresh sets pageNum to 0, so isLoading stays true until the response.
        // onLoadMore raises it to 1, which leaves isLoading false, so load-more requests never
        // block each other.
        isLoading = pageNum == 0;
        JSONObject obj = new JSONObject();
        try {
            userId = UserUtil.getUserId(getActivity());
            obj.put("userid", userId);
            obj.put("pagenum", pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post("reads-18", getActivity(), obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Stops the right indicator first, so it stops even when the body below is empty
                // or invalid.
                multiStateView.setViewState(0);
                if (pageNum == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                if (StringUtils.isEmpty(response)) {
                    showLoginPrompt();
                    return;
                }
                newsInfo = JSON.parseObject(response, Reads18Info.class);
                if ("0".equals(newsInfo.getStatus())) {
                    newsHeadTitle.setText(newsInfo.getShowtitle());
                    List<InforModel> datas = newsInfo.getInforlist();
                    // Each InforModel is wrapped as a ListBean of type "infor" because the adapter
                    // takes ListBean items.
                    List<Reads25Info.ListBean> newslist = new ArrayList<>();
                    if (datas == null) {
                        showLoginPrompt();
                        return;
                    } else {
                        for (int i = 0; i < datas.size(); i++) {
                            Reads25Info.ListBean listBean = new Reads25Info.ListBean();
                            listBean.setType("infor");
                            listBean.setInformodel(datas.get(i));
                            newslist.add(listBean);
                        }
                    }
                    // An empty first page switches to state 2, while an empty later page marks the
                    // end of the list with noMore.
                    if (pageNum == 0) {
                        if (newslist.size() == 0) {
                            multiStateView.setViewState(2);
                        } else {
                            newsListAdapter.setData(newslist);
                        }
                    } else {
                        if (newslist.size() == 0) {
                            recyclerView.noMore();
                        } else {
                            newsListAdapter.addItems(newslist);
                        }
                    }
                } else {
                    // A non-"0" status shows the retry prompt and the server message as a toast.
                    showLoginPrompt();
                    ToastUtil.Toast2.show(newsInfo.getMsg());
                }
            }

            @Override
            public void onFailure(String failureReason) {
                // Failure clears the same indicator as success, so the list is never left
                // spinning.
                if (pageNum == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                showLoginPrompt();
            }
        });
    }

    /**
     * Builds the header holding the carousel and author details and adds it as the recycler's
     * first row, so it scrolls with the news.
     */
    private void initViews() {
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        View inflate = View.inflate(getActivity(), R.layout.header_newsrightfragment, null);
        hotauthorLayout = inflate.findViewById(R.id.refresh_head_container);
        authorAll = inflate.findViewById(R.id.author_all);
        authorListLayout = inflate.findViewById(R.id.author_list_layout);
        authorName = inflate.findViewById(R.id.author_name);
        authorStats = inflate.findViewById(R.id.author_honor);
        concernButton = inflate.findViewById(R.id.author_concern);
        introduceTV = inflate.findViewById(R.id.author_introduce);
        authorMain = inflate.findViewById(R.id.author_main);
        newsHeadTitle = inflate.findViewById(R.id.news_head_title);
        galleryPager = inflate.findViewById(R.id.galleryPager);
        recyclerView.addHeaderView(inflate);
        authorAll.setOnClickListener(this);
        authorMain.setOnClickListener(this);
        concernButton.setOnClickListener(this);

        // The pager spans the screen and is one seventh of it tall, with three sevenths of padding
        // on each side. On a 1080 px screen that gives 462 px of padding per side, a 156 px centre
        // page, a height of 154 px, and visible neighbours.
        int screenWidth = DensityUtils.getScreenWidth(getActivity());
        RelativeLayout.LayoutParams newsImgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newsImgParams.width = DensityUtils.getScreenWidth(getActivity());
        newsImgParams.height = screenWidth / 7;
        newsImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        newsImgParams.topMargin = DensityUtils.dp2px(getActivity(), 15.0F);
        galleryPager.setPadding(screenWidth * 3 / 7, 0, screenWidth * 3 / 7, 0);
        galleryPager.setLayoutParams(newsImgParams);
        galleryPager.setPageTransformer(true, new ScalePageTransformer());
        galleryPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // Resets paging and the recycler's footer state before reloading both lists. If a
        // first-page request is still pending, loadNewsList returns without posting.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 0;
                recyclerView.reset();
                loadNewsList();
                loadHotAuthors();
            }
        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before the request, so the callback sees the page it
                // asked for.
                pageNum++;
                loadNewsList();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            // Swipe refresh is enabled only while the first attached child's decorated top is at
            // 0, so a downward drag mid-list scrolls the list instead of refreshing.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    View viewByPosition = recyclerView.getChildAt(0);
                    if (layoutManager.getDecoratedTop(viewByPosition) == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });

        newsListAdapter = new NewsListAdapter(getActivity(), "1");
        recyclerView.setAdapter(newsListAdapter);
    }

    /**
     * Switches to state 1 and wires its "refresh" button; if that state has no view, no listener
     * is set. Each call replaces the previous listener.
     */
    private void showLoginPrompt() {
        multiStateView.setViewState(1);
        View view = multiStateView.getView(1);
        if (view == null) return;
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry rereads the user id so that a login made meanwhile is picked up;
                // without one it only reopens the login screen.
                userId = UserUtil.getUserId(getActivity());
                if (StringUtils.isEmpty(userId)) {
                    startActivity(new Intent(getActivity(), ELoginActivity.class));
                    return;
                }
                multiStateView.setViewState(3);
                pageNum = 0;
                initData();
                loadHotAuthors();
            }
        });
    }

    /**
     * Sends the opposite of the current follow state: "Y" to follow when isAttention is false, "N"
     * to unfollow when it is true. A null author sends nothing, and a failed request is ignored
     * with no message.
     */
    private void toggleConcern(final AuthorModel authorModel) {
        if (authorModel == null) return;
        String isatt = isAttention ? "N" : "Y";
        JSONObject object = new JSONObject();
        try {
            userId = UserUtil.getUserId(getActivity());
            object.put("userid", userId);
            object.put("authorid", authorModel.getUserid());
            object.put("isatt", isatt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured so the callback acts on the action it sent, even if isAttention changes before
        // the response.
        final String finalIsatt = isatt;
        HttpRequest.post("reads-23", getActivity(), object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (StringUtils.isEmpty(response)) {
                    ToastUtil.Toast2.show("操作失败");
                    return;
                }
                BaseInfo r = JSON.parseObject(response, BaseInfo.class);
                if ("0".equals(r.getStatus())) {
                    // The follower count arrives as a string and is adjusted locally. For example,
                    // "12" becomes "13" after a follow or "11" after an unfollow.
                    int attnum = Integer.parseInt(authorModel.getAttnum());
                    // 更新关注状态
                    if ("Y".equals(finalIsatt)) {
                        ToastUtil.Toast2.show("关注成功");
                        authorModel.setIsattention("Y");
                        attnum += 1;
                    } else {
                        ToastUtil.Toast2.show("已取消关注");
                        authorModel.setIsattention("N");
                        attnum -= 1;
                    }
                    authorModel.setAttnum(attnum + "");
                    fillAuthorHeader(authorModel);
                    // Updates the adapter's copy as well as the header, then reloads the first
                    // page of news.
                    authorPagerAdapter.updateAttention(authorModel.getUserid(), finalIsatt);
                    pageNum = 0;
                    initData();
                } else {
                    ToastUtil.Toast2.show(r.getMsg());
                }
            }

            @Override
            public void onFailure(String failureReason) {
            }
        });

    }

    /**
     * Fills the header from one author and sets isAttention, which the next follow toggle relies
     * on.
     */
    private void fillAuthorHeader(AuthorModel authorModel) {
        authorName.setText(authorModel.getUsername());
        // Joins the article, follower, read and like counts into one line, each followed by its
        // label and separated by " | ".
        String stats = authorModel.getInfornum() + "篇文章 | " + authorModel.getAttnum() + "粉丝 | " + authorModel.getReadnum() + "次阅读 | " + authorModel.getZannum() + "赞";
        authorStats.setText(stats);
        introduceTV.setText(authorModel.getIntroduce());
        userId = UserUtil.getUserId(getActivity());
        // The follow button is hidden when the author is the logged-in user.
        if (userId.equals(authorModel.getUserid())) {
            concernButton.setVisibility(View.GONE);
        } else {
            concernButton.setVisibility(View.VISIBLE);
        }
        // Only an exact "Y" counts as followed; an empty value or any other text shows the follow
        // prompt.
        if (StringUtils.isEmpty(authorModel.getIsattention()) || !"Y".equals(authorModel.getIsattention())) {
            concernButton.setText("+关注");
            concernButton.setTextColor(Color.parseColor("#5d53b6"));
            isAttention = false;
        } else {
            concernButton.setText("已关注");
            concernButton.setTextColor(Color.parseColor("#c8c8c8"));
            isAttention = true;
        }

    }
}
