/*
 * Shows one person's answered questions: a header with avatar, badges, a growth-level bar chart
 * and a tag strip, above a paged answer list. onCreate picks whose answers to show from the intent
 * and starts initData, which posts "qa-13" for header, tags and levels; its success path calls
 * initMoreData, which posts "qa-13-1" per page and tag. Both replies meet in answerInfo, which the
 * header, the bars, the tag lookup and the adapter all read. Bar widths depend on measured icon
 * widths reported through sizeChanged, so initLevelItem runs after measuring, from the handler and
 * on expand. isLoading, pageNum and currentTag coordinate paging, refresh and tag switches.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.iwgang.countdownview.CountdownView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Community.QA13Info;
import com.dalronia.carrytreasure.bean.Community.Qa13_1Info;
import com.dalronia.carrytreasure.bean.Community.QaTagListInfo;
import com.dalronia.carrytreasure.view.CircleTextView;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.carrytreasure.view.MyImageView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.view.MyTextView;
import com.dalronia.carrytreasure.view.myprogressbar.MyProgressBar;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.HttpRequest;
import unnamed.SizeChangeListener;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.DataCallback;
import unnamed.IconSpan;

/**
 * 我的回答
 */
public class MyAnswerActivity extends BaseActivity implements View.OnClickListener, SizeChangeListener {
    public LinearLayout backButton;
    public TextView titleView;
    public MySwipeRefreshLayout swipeRefresh;
    public XRecyclerView recyclerView;
    public TextView expandButton;

    public RelativeLayout loadingPage;
    /**
     * Launch mode from the "upStep" extra; only "achive", compared ignoring case, changes
     * behavior, selecting the growth-system title with the level panel expanded.
     */
    public String step = "";
    /**
     * Id sent as "personid" in both requests; onCreate sets it to the signed-in user's id or to
     * the viewed user's id, and it is not changed after that.
     */
    public String personId = "";
    public String userName;
    /**
     * True while the level panel is expanded; read by the delayed step after each header load and
     * flipped by the expand button.
     */
    public boolean isshow = false;
    /**
     * Filled in onCreate from DensityUtil and read through getScreenWidth for the tag width split
     * and the tag strip setup.
     */
    public int screenWidth = 0;

    public int tagItemWidth = 0;
    //显示头部问题列表项的宽度

    public int selectedTagIndex = 0;
    //当前选中的标签索引

    public AnswerAdapter answerAdapter;
    //在查看他人问题时  展示头部的问题
    public QA13Info answerInfo;
    //用来展示指定tag的问题
    public List<Qa13_1Info> answerList;

    public RelativeLayout errorLayout;
    /**
     * Raw "userid" extra; null or empty means the page is the signed-in user's own, which also
     * picks the wording of the empty-list message.
     */
    public String pageUserId;
    /**
     * Zero-based page index sent as "pagenum"; reset to 0 on refresh, on tag switch and after each
     * header load, and raised by one per load-more.
     */
    public int pageNum = 0;

    /**
     * Set while a first-page request is pending; refreshRunnable reads it as well, so the spinner
     * is started only while that request is still open.
     */
    public boolean isLoading;
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The check runs when the post fires, not when it is queued, so if the first page has
            // already arrived and cleared isLoading, the spinner is not turned back on.
            if (isLoading && swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
        }
    };
    //问题的数量
    public String answerNum;

    /**
     * Name of the tag whose answers the list shows; "" means all tags. Page replies for any other
     * tag are discarded, so a slow reply for a previous tag cannot overwrite the list.
     */
    public String currentTag = "";

    /**
     * Gates the full-screen loading page so it appears only for the first header load;
     * pull-to-refresh reloads behind the spinner instead.
     */
    public boolean isFirstLoad = true;

    public View headerView;
    public CircleImageView userHeader;
    public ImageView authenticateIcon;
    public ImageView levelIcon;
    public TextView achievementView;
    public TextView userNameView;
    public FrameLayout levelLayout;
    public MyImageView levelOneImage;
    public MyImageView levelTwoImage;
    public MyImageView levelThreeImage;
    public LinearLayout levelContainer;
    public LinearLayout emptyLayout;
    public TextView emptyContent;
    public MyTextView emptyText;

    /**
     * Measured pixel widths reported by sizeChanged; they stay 0 until the header views have been
     * laid out and feed the band boundaries in initLevelItem.
     */
    public int emptyTextWidth;
    public int levelOneWidth;
    public int levelTwoWidth;
    public int levelThreeWidth;


    /**
     * Every message, whatever its content, rebuilds the level bars; initData sends one after a
     * header load so the rebuild runs on a later pass of the main loop. The same handler also
     * carries the delayed expand-state step, so clearing it in onDestroy cancels both.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            initLevelItem();
            return false;
        }
    });
    //这个标记是用来在view绘制完成后，获得对应的view的尺寸，用来动态计算柱状图的宽度。
    public boolean needsLevelInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myanswer);
        backButton = findViewById(R.id.leftbutton);
        titleView = findViewById(R.id.title);
        loadingPage = findViewById(R.id.loadingpage);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycler_view);

        answerLayout = findViewById(R.id.activity_answer);

        // Intent extras: "userid" is the page owner, "txt" the name shown in titles, "upStep" the
        // mode and "num" the answer count for the title.
        pageUserId = getIntent().getStringExtra("userid");
        userName = getIntent().getStringExtra("txt");
        step = getIntent().getStringExtra("upStep");

        answerNum = getIntent().getStringExtra("num");




        //如果当前页面展示步骤是成长体系，自动展开
        if ("achive".equalsIgnoreCase(step)) {
            isshow = true;
            titleView.setText("成长体系");
            personId = getUserid();
        } else {


            //如果个人页面userid为空，或者就是当前用户，展示自己的回答
            if (pageUserId == null || "".equals(pageUserId) || getUserid().equals(pageUserId)) {
                // The count is shown in the title only when it is present and not "0", e.g. "5"
                // gives 回答的问题(5).
                if (StringUtils.isEmptyOrNull(answerNum) || "0".equals(answerNum)) {
                    titleView.setText("回答的问题");
                } else {
                    titleView.setText("回答的问题" + "(" + answerNum + ")");
                }
                personId = getUserid();

            } else {
                // Viewing another user: the title uses the passed name and both requests target
                // that user's id.
                titleView.setText(userName + "的回答");
                personId = pageUserId;
            }
        }
        //进入ListView的头部样式
        headerView = LayoutInflater.from(this).inflate(R.layout.a_myanswer_head, null);
        userHeader = headerView.findViewById(R.id.user_header);
        authenticateIcon = headerView.findViewById(R.id.renzheng);
        userNameView = headerView.findViewById(R.id.user_name);
        levelIcon = headerView.findViewById(R.id.status);
        achievementView = headerView.findViewById(R.id.career_type);

        expandButton = headerView.findViewById(R.id.loadup);

        levelLayout = headerView.findViewById(R.id.level_layout);
        levelOneImage = headerView.findViewById(R.id.levelone);
        levelTwoImage = headerView.findViewById(R.id.leveltwo);
        levelThreeImage = headerView.findViewById(R.id.levelthree);
        levelContainer = headerView.findViewById(R.id.level_container);
        emptyLayout = headerView.findViewById(R.id.empty_layout);
        emptyContent = headerView.findViewById(R.id.empty_content);


        //注册监听者，测量的尺寸出来后通知展示。
        levelOneImage.setSizeChangeListener(this);
        levelTwoImage.setSizeChangeListener(this);
        levelThreeImage.setSizeChangeListener(this);
        // The empty text view reports its width too; sizeChanged waits for that width before the
        // first bar build.
        emptyText = headerView.findViewById(R.id.emptytxt);
        emptyText.setSizeChangeListener(this);

        //请求用户的问题列表
        initData("");


        // The tag strip container and its scroll view; initTagView rebuilds their children each
        // time header data arrives.
        tagScrollView = headerView.findViewById(R.id.mColumnHorizontalScrollView);
        indicatorLayout = headerView.findViewById(R.id.indicator_button);


        // The header scrolls as the list's first row, so its measurements and level bars live
        // inside the list.
        recyclerView.addHeaderView(headerView);
        screenWidth = DensityUtil.getScreenWidth(this);
        expandButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        answerAdapter = new AnswerAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(answerAdapter);
        swipeRefresh.setColorSchemeResources(R.color.textColor);
        //设置加载更多的进度样式
        recyclerView.setLoadingMoreProgressStyle(0);
        // Only the swipe layout does pull-to-refresh; the list's own pull refresh is off and it
        // handles load-more at the bottom only.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Load-more advances the page and requests it for the currently selected tag.
                pageNum++;
                initMoreData(pageNum, currentTag);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 判断第一个item是否展示
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Swipe-to-refresh is enabled only when the first visible child sits exactly
                    // at the top, so a downward drag in mid-list scrolls the list instead of
                    // refreshing.
                    if (layoutManager.getDecoratedTop(recyclerView.getChildAt(0)) == 0) {
                        swipeRefresh.setEnabled(true);
                    } else {
                        swipeRefresh.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the list's load-more state, restarts paging and reloads the
                // header; the header load then fetches page 0 for the current tag.
                recyclerView.reset();
                pageNum = 0;
                //重新加载数据
                initData("");
            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending bar rebuild and the delayed expand-state step, both queued on this
        // handler, so neither touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        swipeRefresh.removeCallbacks(refreshRunnable);
    }

    @Override
    public void sizeChanged(int viewId, int width, int height, int oldWidth, int oldHeight) {
        // Stores the reported width for the matching view; widths from any other id are ignored.
        switch (viewId) {
            case R.id.levelone:
                levelOneWidth = width;
                break;
            case R.id.leveltwo:
                levelTwoWidth = width;
                break;
            case R.id.levelthree:
                levelThreeWidth = width;
                break;
            case R.id.emptytxt:
                emptyTextWidth = width;
                break;
        }
        //宽度测量出来后才初始化柱状图，只执行一次
        if (answerInfo != null) {
            if (emptyTextWidth > 0) {
                if (needsLevelInit) {
                    initLevelItem();
                    needsLevelInit = false;
                }
            }

        }
    }

    /**
     * Hands the header's answer list to the adapter by reference, so later appends to that list
     * through answerInfo show up in the adapter. A null or empty list is replaced with a new empty
     * one; null header data leaves the adapter untouched.
     */
    public final void updateAdapter(QA13Info answerInfo) {
        if (answerInfo == null) {
            return;
        }
        List<Qa13_1Info> data = answerInfo.getAnswerlist();
        if (data == null || data.size() == 0) {
            data = new ArrayList<>();
        }

        answerAdapter.setData(data);
    }


    /**
     * 根据当前的标签名，获取对应的标签pk
     */
    public String getTagPk(String tagname) {
        //判断当前tag的名字是否为空，为空说明加载的是全部的tag
        if ("".equals(tagname)) {
            return "";
        }
        List<QaTagListInfo> tagList;
        //当前标签列表
        if (answerInfo != null && answerInfo.getTaglist().size() > 0) {
            tagList = answerInfo.getTaglist();
        } else {

            return "";
        }
        //遍历标签,找到符合要求的标签pk
        for (QaTagListInfo qaTagListInfo : tagList) {
            if (tagname.equals(qaTagListInfo.getTagname())) {
                return qaTagListInfo.getTagpk();
            }
        }
        //找不到，返回为空
        return "";
    }

    /**
     * Header request "qa-13" for the person in personId. The tag id and name come from tagname,
     * which is "" at each call here, meaning all tags.
     */
    public void initData(String tagname) {
        if (isFirstLoad) {
            loadingPage.setVisibility(View.VISIBLE);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("personid", personId);
            jsonObject.put("tagid", getTagPk(tagname));
            jsonObject.put("tagname", tagname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On status "0" the reply replaces answerInfo, then drives the tag layout, header views,
        // bars and first page. A reply with any other status takes neither the success steps nor
        // the failure path, so the loading page and spinner are left as they are.
        HttpRequest.postSignedCommand("qa-13", this, jsonObject.toString(), new DataCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    if (!StringUtils.isEmptyOrNull(response)) {
                        JSONObject jsobj = new JSONObject(response);
                        if ("0".equals(jsobj.getString("status"))) {
                            answerInfo = JsonParser.parseObject(response, QA13Info.class);
                            // Tag buttons share the screen width: with five or more tags each gets
                            // a fifth, e.g. 1080 px / 5 = 216 px, and the rest scroll; with fewer,
                            // they split the width evenly. An empty tag list leaves the width as
                            // it is.
                            if (answerInfo.getTaglist().size() >= 5) {
                                setTagItemWidth(MyAnswerActivity.this,
                                        getScreenWidth(MyAnswerActivity.this) / 5);
                            } else if (answerInfo.getTaglist().size() > 0) {
                                setTagItemWidth(MyAnswerActivity.this,
                                        getScreenWidth(MyAnswerActivity.this) / answerInfo.getTaglist().size());
                            }
                            //设置头部
                            initHeaderView();
                            //刷新等级柱状图
                            if (answerInfo.getLevellist().size() > 0) {
                                //这里的共鸣度柱状图是动态根据化的，所以需要计算各个控件的宽度，请自行查看initlevelitem
                                if (levelLayout.getVisibility() == View.VISIBLE) {
                                    // Rebuilt here only when the panel is visible; the handler
                                    // message sent below rebuilds again in any case.
                                    initLevelItem();
                                }
                            } else {
                                //没有相关的数据，要隐藏用户的成长体系。
                                levelLayout.setVisibility(View.GONE);
                            }
                            // A header load restarts paging, so the list is fetched again from its
                            // first page for whichever tag is selected.
                            pageNum = 0;
                            //获取第一页的数据
                            initMoreData(pageNum, currentTag);

                            // An empty message is enough: the handler ignores its content and
                            // calls initLevelItem.
                            Message message = Message.obtain();
                            handler.sendMessage(message);

                            // After 500 ms the panel and button text are set from isshow, and the
                            // loading page is hidden for the first load only; isFirstLoad is
                            // cleared here, not when the request is sent.
                            getMainHandler(MyAnswerActivity.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isshow) {
                                        expandButton.setText("收起");
                                        levelLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        expandButton.setText("展开");
                                        levelLayout.setVisibility(View.GONE);
                                    }
                                    if(isFirstLoad){
                                        loadingPage.setVisibility(View.GONE);
                                    }
                                    isFirstLoad = false;
                                }
                            },500L);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is handled like a network failure.
                    onHeaderLoadFailed();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                onHeaderLoadFailed();
            }
        });
    }

    /**
     * Shared failure path for the header request: hides the loading page, stops the spinner and
     * shows a toast, leaving any earlier data on screen.
     */
    private void onHeaderLoadFailed() {
        loadingPage.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置头部信息
     */
    public void initHeaderView() {
        //头部显示的图片
        String headPic = answerInfo.getUserheadpic();
        ImageLoader.loadWithPlaceholder(headPic, R.drawable.user_card_head, userHeader);
        //用户名字
        String userName = answerInfo.getUsername();
        // The certified badge shows for any value other than "" or "N", in either case.
        if (!"".equals(answerInfo.getIsauthentication()) && !"N".equalsIgnoreCase(answerInfo.getIsauthentication())) {
            authenticateIcon.setVisibility(View.VISIBLE);
        } else {
            authenticateIcon.setVisibility(View.GONE);
        }


        // The level icon is shown only for a non-empty URL; otherwise it is hidden, so a reload
        // without a URL does not leave an earlier icon in place.
        String levelIconUrl = answerInfo.getUserlevelpic();
        if (levelIconUrl != null && !"".equals(levelIconUrl)) {
            levelIcon.setVisibility(View.VISIBLE);
            ImageLoader.load(levelIconUrl, levelIcon);
        } else {
            levelIcon.setVisibility(View.GONE);
        }

        //用户成就描述
        if (answerInfo.getUserachievement() != null && !"".equals(answerInfo.getUserachievement())) {
            achievementView.setVisibility(View.VISIBLE);
            achievementView.setText(answerInfo.getUserachievement());
        } else {
            achievementView.setVisibility(View.GONE);
        }
        userNameView.setText(userName);

        // Tag names must be rebuilt before the strip, which reads tagNames by index.
        initTagNames();
        initTagView();
    }

    /**
     * 设置用户等级
     */
    public void initLevelItem() {
        // Clears earlier rows first, because this runs many times for the same header data and
        // would otherwise stack duplicate bars.
        levelContainer.removeAllViews();
        //设置用户的等级
        List<QA13Info.LevelNameList> levelnamelist = answerInfo.getLevelnamelist();
        String oneStep = "";
        String twoStep = "";
        String threeStep = "";
        // Indexes 1 to 3 of the level-name list hold the like thresholds for levels one to three,
        // so the list needs at least four entries; entry 0 is not read.
        if (levelnamelist != null && levelnamelist.size() > 0) {

            oneStep = levelnamelist.get(1).getMaxzan();
            twoStep = levelnamelist.get(2).getMaxzan();
            threeStep = levelnamelist.get(3).getMaxzan();
        }
        // Band edges are in pixels along the chart: each edge is the empty-text width plus the
        // icons before it plus half the current icon, with 22 dip per gap. For example, with
        // widths 300, 90, 90, 90 and dip2px(22) = 66, area1 = 345, area2 = 66 + 300 + 90 + 45 =
        // 501 and area3 = 132 + 300 + 90 + 90 + 45 = 657.
        List<Integer> zanList = new ArrayList<>();
        //分成三部分，第一部分为小于1区间，第二部分为1到2区间，第三部分为大于2区间。
        //area1是用来计算第一区间的

        int area1 = emptyTextWidth + levelOneWidth / 2;
        //area2是用来计算第二区间的
        int area2 = DensityUtil.dip2px(this, 22) + emptyTextWidth + levelOneWidth
                + levelTwoWidth / 2;
        //area3是用来计算第三区间的
        int area3 = DensityUtil.dip2px(this, 44) + emptyTextWidth + levelOneWidth + levelTwoWidth
                + levelThreeWidth / 2;
        // One row per level entry, each with a coloured tag chip, a bar and a count line; rows are
        // added in list order.
        for (int i = 0; i < answerInfo.getLevellist().size(); i++) {
            QA13Info.LevelList level = answerInfo.getLevellist().get(i);
            View levelItemView = LayoutInflater.from(this).inflate(R.layout.item_level, null);
            CircleTextView tagView = levelItemView.findViewById(R.id.name);
            MyProgressBar levelPercentView = levelItemView.findViewById(R.id.level_percent);
            TextView countView = levelItemView.findViewById(R.id.answer_zan);
            //tag为标签边的颜色
            tagView.setText(level.getTagname());
            String tagColor = level.getTagcolor();
            // An empty or null colour falls back to light grey for chip, bar and indicator alike;
            // any other value goes to Color.parseColor.
            if (tagColor == null || "".equals(tagColor)) {
                tagView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            } else {
                tagView.setBackgroundColor(Color.parseColor(tagColor));
            }
            //左边预留的宽度
            int leftWidth = DensityUtil.dip2px(this, 18);
            // leftWidth is the 18 dip reserved left of the bar; defaultWidth is the progress
            // view's default width, which each band formula adds or subtracts.
            int defaultWidth = levelPercentView.getDefaultWidth();
            //用赞点获得数量
            int some = Integer.parseInt(level.getZannum());
            zanList.add(some);
            //如果赞数大于0，且小于一的等级
            if (some > 0 && some <= Integer.parseInt(oneStep)) {
                //获得第一等级和area1的分割,预留35dip
                int zanwidth =
                    defaultWidth + some * (area1 - defaultWidth - leftWidth - DensityUtil.dip2px(this, 35))
                        / Integer.parseInt(
                            oneStep);
                // Band one grows linearly from defaultWidth: with defaultWidth 20, leftWidth 54,
                // 35 dip = 105, area1 345 and oneStep 10, a count of 5 gives 20 + 5 * (345 - 20 -
                // 54 - 105) / 10 = 20 + 83 = 103. Multiplying before dividing keeps integer
                // precision.
                levelPercentView.setProgressWidth(zanwidth);
            } else if (some > Integer.parseInt(oneStep) && some <= Integer.parseInt(twoStep)) {
                //zanwidth=some（area2-area1）/(当前区域内的赞数)+area1
                int zanwidth =
                    (some - Integer.parseInt(oneStep)) * (area2 - area1) / (
                        Integer.parseInt(twoStep)
                            - Integer.parseInt(oneStep)) + area1 - defaultWidth - leftWidth
                        - DensityUtil.dip2px(
                    this,
                    20);

                // Band two maps counts above oneStep, up to twoStep, onto the span from area1 to
                // area2, then shifts by fixed offsets: with oneStep 10, twoStep 50, area1 345,
                // area2 501 and 20 dip = 60, a count of 30 gives 20 * 156 / 40 = 78, plus 345 - 20
                // - 54 - 60 = 211, so 289.
                levelPercentView.setProgressWidth(zanwidth);
            } else if (some > Integer.parseInt(twoStep) && some <= Integer.parseInt(threeStep)) {
                //zanwidth=some（area3-area2）/(当前区域内的赞数)+area2
                int zanwidth = (some - Integer.parseInt(twoStep)) * (area3 - area2) / (
                    Integer.parseInt(threeStep)
                        - Integer.parseInt(twoStep)) + area2 - defaultWidth - leftWidth - DensityUtil.dip2px(
                    this,
                    20);
                // Band three has the same shape, between area2 and area3, using the thresholds
                // twoStep and threeStep.
                levelPercentView.setProgressWidth(zanwidth);
            } else if (some > Integer.parseInt(threeStep)) {
                //先获取最大宽度，减去，以免超出屏幕
                int zanwidth = (some - Integer.parseInt(threeStep)) * (
                    DensityUtil.getScreenWidth(
                        this) - DensityUtil.dip2px(this, 14) - area3) / (10000 - Integer.parseInt(
                    threeStep)) + area3 - leftWidth - defaultWidth;
                // Counts above threeStep spread from area3 toward the right edge, treating 10000
                // likes as the far end: a count of 10000 reaches the screen width less 14 dip,
                // leftWidth and defaultWidth.
                levelPercentView.setProgressWidth(zanwidth);
            }
            //同样的背景色跟柱图色。
            if (!"".equals(tagColor) && tagColor != null) {
                levelPercentView.setFore_color(tagColor);
            } else {
                levelPercentView.setFore_color("#f2f2f2");
            }
            if (!"".equals(tagColor) && tagColor != null) {
                levelPercentView.setIndicator_color(tagColor);
            } else {
                levelPercentView.setIndicator_color("#f2f2f2");
            }

            // The count line reads answers, a dot, then likes, e.g. 3个回答   ·   12个点赞.
            countView.setText(
                level.getAnswernum() + "个回答" + "   ·   " + level.getZannum() + "个点赞");
            levelItemView.setVisibility(View.VISIBLE);
            levelContainer.addView(levelItemView);
        }

        //根据赞排序
        Collections.sort(zanList);
        // Only the largest like count matters, and after sorting it is the last entry. It lights
        // each level icon whose threshold it reaches, so with thresholds 10, 50 and 100 a top
        // count of 60 lights one and two and leaves three dim. With no rows, the icons are not
        // changed.
        int index = zanList.size() - 1;
        if (index >= 0) {
            if (zanList.get(index) >= Integer.parseInt(threeStep)) {

                levelThreeImage.setImageResource(R.mipmap.community_three2);
                levelTwoImage.setImageResource(R.mipmap.community_two2);
                levelOneImage.setImageResource(R.mipmap.community_one2);

            } else if (zanList.get(index) >= Integer.parseInt(twoStep)) {
                levelOneImage.setImageResource(R.mipmap.community_one2);
                levelTwoImage.setImageResource(R.mipmap.community_two2);
                levelThreeImage.setImageResource(R.mipmap.community_three);
            } else if (zanList.get(index) >= Integer.parseInt(oneStep)) {
                levelOneImage.setImageResource(R.mipmap.community_one2);
                levelTwoImage.setImageResource(R.mipmap.community_two);
                levelThreeImage.setImageResource(R.mipmap.community_three);
            } else {
                levelOneImage.setImageResource(R.mipmap.community_one);
                levelTwoImage.setImageResource(R.mipmap.community_two);
                levelThreeImage.setImageResource(R.mipmap.community_three);
            }
        }
    }


    /**
     * 加载更多数据
     *
     * @param page page
     */
    public void initMoreData(final int page, final String tag) {
        // Only one request may be in flight; while isLoading is set, every further call, such as
        // a refresh, is dropped rather than queued. A tag click clears the flag first.
        if (isLoading) {
            return;
        }
        // Page 0 marks the loading state and shows the spinner; later pages rely on the list's
        // load-more footer and clear the flag, so a refresh is not dropped.
        if (page == 0) {
            isLoading = true;
            swipeRefresh.post(refreshRunnable);
        } else {
            isLoading = false;
            swipeRefresh.setRefreshing(false);
        }

        recyclerView.prepareLoading();//在调用接口之前调用

        //开启刷新动画
        swipeRefresh.post(refreshRunnable);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("personid", personId);
            jsonObject.put("tagid", getTagPk(tag));
            jsonObject.put("tagname", tag);
            jsonObject.put("pagenum", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postSignedCommand("qa-13-1", this, jsonObject.toString(),
            new DataCallback() {
                @Override
                public void onSuccess(String response) {
                    // A reply for a tag that is no longer selected is dropped before any state or
                    // list change.
                    if (!currentTag.equals(tag)) return;
                    if (page == 0) {
                        isLoading = false;
                        swipeRefresh.setRefreshing(false);
                    }
                    recyclerView.loadMoreComplete();//执行数据加载完成后的操作
                    // A blank reply only ends the loading state and footer; the list is not
                    // touched.
                    if (!StringUtils.isWhitespace(response)) {
                        try {
                            JSONObject jsobj = new JSONObject(response);
                            if ("0".equals(jsobj.getString("status"))) {

                                //解析还是解析到分页返回bean中
                                answerList = JsonParser.parseList(jsobj.getJSONArray("answerlist").toString(),
                                    Qa13_1Info.class);
                                // First page: an empty result shows the empty panel, turns off
                                // load-more, whitens the background and clears the cached list;
                                // otherwise the new page replaces it.
                                if (page == 0) {
                                    if (answerList.size() == 0) {
                                        emptyLayout.setVisibility(View.VISIBLE);

                                        //设置上拉加载为false
                                        recyclerView.setLoadingMoreEnabled(false);
                                        answerLayout.setBackgroundColor(
                                            getResources().getColor(R.color.white));
                                        if (answerInfo.getAnswerlist() != null) {
                                            answerInfo.getAnswerlist().clear();
                                        }
                                        //数据为空的情况，修改emptyText的内容。
                                        if (pageUserId == null || "".equals(pageUserId)) {
                                            emptyContent.setText("您还没有回答过问题");
                                        } else {
                                            emptyContent.setText(userName + "还没有回答过问题");
                                        }
                                    } else {
                                        //设置上拉加载为true，执行ui的背景。
                                        recyclerView.setLoadingMoreEnabled(true);
                                        answerLayout.setBackgroundColor(
                                            getResources().getColor(R.color.background));
                                        emptyLayout.setVisibility(View.GONE);
                                        answerInfo.setAnswerlist(answerList);
                                    }
                                } else {
                                    // Later pages append to answerInfo's list; an empty page tells
                                    // the footer that nothing more remains.
                                    answerLayout.setBackgroundColor(
                                        getResources().getColor(R.color.background));
                                    if (answerList.size() > 0) {
                                        answerInfo.getAnswerlist().addAll(answerList);
                                    } else {
                                        recyclerView.showNoMore();//执行无数据时的加载
                                    }
                                }
                                //刷新答案列表
                                updateAnswerList(MyAnswerActivity.this, answerInfo);

                                // The adapter shares answerInfo's list when that list is
                                // non-empty, so an append above has already changed its data; this
                                // call redraws the rows.
                                answerAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    // Clearing isLoading lets the next request through.
                    isLoading = false;
                    swipeRefresh.setRefreshing(false);
                    //显示空页面



                    if (errorLayout != null) errorLayout.setVisibility(View.VISIBLE);

                }
            });
    }

    /**
     * 问题的标签名列表
     */
    public ArrayList<String> tagNames;

    /**
     * Copies tag names in server order; the strip's index i and selectedTagIndex both refer to
     * this order. A null or empty tag list gives an empty strip.
     */
    public final void initTagNames() {
        tagNames = new ArrayList<>();
        if (answerInfo.getTaglist() != null && answerInfo.getTaglist().size() > 0) {
            for (QaTagListInfo q : answerInfo.getTaglist()) {
                tagNames.add(q.getTagname());
            }
        }
    }

    public LinearLayout indicatorLayout;
    public ColumnHorizontalScrollView tagScrollView;

    public RelativeLayout answerLayout;

    /**
     * Rebuilds the strip from tagNames: each tag adds a zero-width divider, then its button sized
     * to tagItemWidth, so children alternate divider and button. The button at selectedTagIndex
     * starts selected.
     */
    public final void initTagView() {
        indicatorLayout.removeAllViews();
        int count = tagNames.size();
        tagScrollView.setup(this, screenWidth, indicatorLayout, null, null);
        for (int i = 0; i < count; i++) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tagItemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            View indictorButton =
                LayoutInflater.from(this).inflate(R.layout.product_detail_item4, null);
            final TextView localView = indictorButton.findViewById(R.id.rg_nav_content);

            localView.setText(tagNames.get(i));
            localView.setTextColor(getResources().getColorStateList(R.color.news_indicator_selector));
            // Selection is shown by selected state, text colour and background together; the click
            // handler below sets the same three.
            if (selectedTagIndex == i) {
                localView.setSelected(true);
                localView.setTextColor(getResources().getColor(R.color.news_item_inner_selected));
                localView.setBackgroundResource(R.drawable.news_item_select);
            } else {
                localView.setSelected(false);
                localView.setTextColor(Color.parseColor("#454545"));
                localView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // j freezes the loop index for the click handler.
            final int j = i;
            localView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    selectedTagIndex = j;
                    // Walks all strip children; only LinearLayout children are restyled, and the
                    // divider TextViews are not LinearLayout instances, so they are skipped.
                    for (int i = 0; i < indicatorLayout.getChildCount(); i++) {

                        View indictorButton = indicatorLayout.getChildAt(i);

                        if (indictorButton instanceof LinearLayout) {
                            TextView localView1 =
                                indictorButton.findViewById(R.id.rg_nav_content);
                            if (localView1 != paramView) {

                                localView1.setSelected(false);

                                localView1.setTextColor(
                                    getResources().getColor(R.color.light_black));

                                localView1.setBackgroundColor(
                                    getResources().getColor(R.color.white));
                            } else {
                                localView1.setSelected(true);

                                localView1.setTextColor(
                                    getResources().getColor(R.color.news_item_inner_selected));
                                localView1.setBackgroundResource(R.drawable.news_item_select);
                                // currentTag is set from the clicked button's text before the
                                // request, so the tag check in the reply matches only this click.
                                currentTag = localView1.getText().toString();
                            }
                        }
                    }
                    pageNum = 0;
                    // Clearing isLoading lets the new tag's request through even while an earlier
                    // first page is still pending; that earlier reply is then discarded by its tag
                    // check.
                    isLoading = false;

                    initMoreData(pageNum, localView.getText().toString());
                }
            });
            TextView divide = new TextView(this);
            divide.setWidth(0);
            // Each button gets a divider before it; the first divider is invisible, so the strip
            // has no leading line.
            if (i == 0) {
                divide.setVisibility(View.INVISIBLE);
            }
            divide.setBackgroundColor(Color.parseColor("#C8C7CC"));
            indicatorLayout.addView(divide);
            indicatorLayout.addView(indictorButton, params);
        }
    }

    /**
     * Binds answer rows from a list held by reference; setData swaps the list and redraws.
     */
    public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder> {
        public List<Qa13_1Info> data = new ArrayList<>();
        public Context context;

        public AnswerAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public AnswerAdapter.AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_myanswer, null);
            return new AnswerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {
            Qa13_1Info qa13_1Info = data.get(position);


            String url = qa13_1Info.getQpic();
            LinearLayout.LayoutParams lp1 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The title's left margin depends on the row: 2 dip beside a picture, 7 dip with no
            // picture when the reward flag is set and not "N", and 12 dip otherwise; the right
            // margin is always 12 dip.
            if (!StringUtils.isEmptyOrNull(url)) {
                holder.jingIcon.setVisibility(View.VISIBLE);
                ImageLoader.load(url,
                    holder.jingIcon);
                lp1.setMargins(DensityUtil.dip2px(context, 2), 0, DensityUtil.dip2px(context, 12), 0);
            } else {
                holder.jingIcon.setVisibility(View.GONE);
                if (StringUtils.isEmptyOrNull(qa13_1Info.getUsershang())
                    || "N".equalsIgnoreCase(qa13_1Info.getUsershang())) {
                    lp1.setMargins(DensityUtil.dip2px(context, 12), 0, DensityUtil.dip2px(context, 12), 0);
                } else {
                    lp1.setMargins(DensityUtil.dip2px(context, 7), 0, DensityUtil.dip2px(context, 12), 0);
                }
            }

            holder.titleView.setLayoutParams(lp1);
            //在最后一个视图中将分割线隐藏
            if (position == data.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Rewarded questions hide the countdown and show an icon followed by "赏", the points
            // and the title. The red 16 dip span covers the first points length + 1 characters, so
            // for points "20" it colours "赏20" and stops before the title.
            if (!StringUtils.isEmptyOrNull(
                qa13_1Info.getUsershang()) && "Y".equalsIgnoreCase(qa13_1Info.getUsershang())) {
                holder.countdownLayout.setVisibility(View.GONE);
                IconSpan icon = new IconSpan(context, R.mipmap.home_qa_ic_marginon);

                // The four-character text is a placeholder that the IconSpan draws over across its
                // whole range.
                SpannableString str = new SpannableString("icon");

                str.setSpan(icon, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.titleView.setText(str);

                String text = "赏" + qa13_1Info.getQpoint() + qa13_1Info.getQtitle();

                SpannableStringBuilder ss = new SpannableStringBuilder(text);


                ss.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    qa13_1Info.getQpoint().length() + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context, 16)), 0,
                    qa13_1Info.getQpoint().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                // Appending, rather than setting, keeps the icon span already placed at the start.
                holder.titleView.append(ss);


                holder.titleView.setMaxLines(2);
            } else {
                holder.titleView.setText(qa13_1Info.getQtitle());
                String points = qa13_1Info.getQpoint();
                // Other rows show a countdown only when the points are non-empty and not "0" and
                // the remaining time parses to more than 0; that value is passed to the countdown
                // view as given.
                if (!"0".equals(points) && !StringUtils.isEmptyOrNull(points)) {
                    String leftTime = qa13_1Info.getQlefttime();
                    if (StringUtils.isEmptyOrNull(leftTime)) {
                        holder.countdownLayout.setVisibility(View.GONE);
                    } else {
                        long se = Long.parseLong(leftTime);
                        if (!StringUtils.isEmptyOrNull(leftTime) && se > 0) {
                            holder.countdownLayout.setVisibility(View.VISIBLE);
                            holder.pointsView.setText("悬赏" + points + "金币");
                            holder.countdownView.start(Long.parseLong(leftTime));
                        } else {
                            holder.countdownLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.countdownLayout.setVisibility(View.GONE);
                }
            }
            // Reward answers replace the plain content with the reward panel; its icon marks
            // whether the answer was adopted ("Y") or not.
            if (qa13_1Info.getAisshang() != null && "Y".equalsIgnoreCase(
                qa13_1Info.getAisshang())) {
                holder.shangLayout.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
                holder.shangView.setText(qa13_1Info.getAcontent());
                if (StringUtils.isEmptyOrNull(qa13_1Info.getAiscaina()) || !"Y".equalsIgnoreCase(
                    qa13_1Info.getAiscaina())) {
                    holder.statusIcon.setImageResource(R.mipmap.community_list_shang_new);
                } else {
                    holder.statusIcon.setImageResource(R.mipmap.community_list_caina_icon);
                }
            } else {
                holder.shangLayout.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText(qa13_1Info.getAcontent());
            }

            String acreatetime = StringUtils.formatTimestamp(qa13_1Info.getAcreatetime());
            String zannum;
            // The date line shows the formatted time alone for "0" likes, else the time, a dot and
            // the count, e.g. time   ·   5赞.
            if ("0".equals(qa13_1Info.getAzannum())) {
                zannum = acreatetime;
            } else {
                zannum = acreatetime + "   ·   " + qa13_1Info.getAzannum() + "赞";
            }

            holder.dateView.setText(zannum);
            // Opening the detail screen passes both the question and the answer keys.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CommunityDetailActivity.class);
                    intent.putExtra("qpk", qa13_1Info.getQpk());
                    intent.putExtra("apk", qa13_1Info.getApk());
                    startActivity(intent);
                }
            });
        }

        /**
         * Keeps the given list itself rather than a copy, then redraws all rows.
         */
        public void setData(List<Qa13_1Info> datas) {
            this.data = datas;
            notifyDataSetChanged();
        }

        public List<Qa13_1Info> getData() {
            return data;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the row's subviews once per view, so binding avoids repeated lookups.
         */
        public class AnswerViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView contentView;
            public TextView dateView;
            public RelativeLayout shangLayout;
            public TextView shangView;
            public ImageView statusIcon;

            public ImageView jingIcon;
            public TextView extraView;
            public View divider;


            public LinearLayout countdownLayout;
            public TextView pointsView;
            public CountdownView countdownView;

            public AnswerViewHolder(@NonNull View itemView) {
                super(itemView);
                jingIcon = itemView.findViewById(R.id.img_is_jing);
                statusIcon = itemView.findViewById(R.id.statue_icon);
                titleView = itemView.findViewById(R.id.title);
                contentView = itemView.findViewById(R.id.content);
                shangLayout = itemView.findViewById(R.id.is_shang_layout);
                shangView = itemView.findViewById(R.id.shang_tv);
                dateView = itemView.findViewById(R.id.zan_date);

                extraView = itemView.findViewById(R.id.iszannum);
                divider = itemView.findViewById(R.id.view);

                countdownLayout = itemView.findViewById(R.id.item_daojishi_layout);
                pointsView = itemView.findViewById(R.id.item_jifen);
                countdownView = itemView.findViewById(R.id.item_time_countdown);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored before any action.
        if(ClickUtils.isFastClick())return;
        switch (v.getId()) {
            case R.id.loadup:
                // Toggling the panel rebuilds the bars either way, so they reflect the current
                // widths whenever the panel shows.
                if (isshow) {
                    isshow = false;
                    levelLayout.setVisibility(View.GONE);
                    expandButton.setText("展开");
                    //重新计算
                    initLevelItem();
                } else {
                    isshow = true;
                    levelLayout.setVisibility(View.VISIBLE);
                    expandButton.setText("收起");
                    //重新计算
                    initLevelItem();
                }
                break;
            case R.id.leftbutton:
                finish();
                break;
        }
    }

    /**
     * Static accessors let the request callbacks reach this instance; each reads or writes one
     * field or forwards one call.
     */
    public static int getScreenWidth(MyAnswerActivity instance) {
        return instance.screenWidth;
    }

    public static void setSelectedTagIndex(MyAnswerActivity instance, int value) {
        instance.selectedTagIndex = value;
    }

    public static void setTagItemWidth(MyAnswerActivity instance, int value) {
        instance.tagItemWidth = value;
    }

    public static void updateAnswerList(MyAnswerActivity instance, QA13Info answerInfo) {
        instance.updateAdapter(answerInfo);
    }

    /**
     * Returns the same handler that rebuilds the bars, so delayed work posted through it is
     * cleared in onDestroy.
     */
    public static Handler getMainHandler(MyAnswerActivity instance) {
        return instance.handler;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
