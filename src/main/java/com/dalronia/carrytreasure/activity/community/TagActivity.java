/*
 * Shows the questions filed under one topic tag, whose id and name arrive as intent extras, in a
 * list that loads page by page from a signed server command. `onCreate` builds the views and asks
 * for page 0. `initData` sends each request, and its callback hands any non-empty page to
 * `handleList`, which replaces the adapter's rows for page 0 and appends them otherwise. The
 * `loading` flag is set only for page-0 loads and keeps them from overlapping. Pull-to-refresh
 * reloads page 0, while the list's load-more asks for `pageNum + 1`. `MyAdapter` lays out each
 * question row and sends its own follow/unfollow command per row.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.iwgang.countdownview.CountdownView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Community.AListInfo;
import com.dalronia.carrytreasure.bean.Community.QalistInfo;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AttentionParamsBuilder;
import unnamed.ClickUtils;
import unnamed.ClickableColorSpan;
import unnamed.ImageGridAdapter;
import unnamed.IconSpan;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ViewUtils;

/**
 * 话题详情
 */
public class TagActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The back area: `onClick` finishes the screen when this view is tapped.
     */
    public RelativeLayout backLayout;
    public TextView titleView;
    /**
     * Spinner for first-page loads. The scroll listener enables it only while the list sits at its
     * top.
     */
    public MySwipeRefreshLayout swipeRefresh;
    /**
     * List that also shows the load-more footer for pages after the first.
     */
    public XRecyclerView recyclerView;

    public MultiStateView stateView;
    /**
     * Both values are read from the intent in `onCreate`, and both are sent with every page
     * request.
     */
    public String tagId, tagName;
    public MyAdapter adapter;
    /**
     * Page last shown; 0 means the first page, and the list is replaced rather than appended.
     */
    public int pageNum = 0;
    /**
     * Holds the most recently parsed page only, and each response overwrites it. The adapter keeps
     * its own row list.
     */
    public List<QalistInfo> qaList;
    /**
     * True only from the start of a page-0 request until its callback runs. Load-more requests
     * clear it instead of setting it.
     */
    public boolean loading;

    // 刷新动画处理
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The spinner turns on only if the first-page request is still open when this runs. If
            // the response was handled first, the spinner stays off.
            if (loading) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras and views must be ready before `initView` and `initData` run, because both
        // use these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_tag);
        backLayout = findViewById(R.id.title_layout);
        titleView = findViewById(R.id.title);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.question_list_view);
        stateView = findViewById(R.id.multistateview);
        tagId = getIntent().getStringExtra("tagid");
        tagName = getIntent().getStringExtra("tagname");
        // A missing "tagname" extra leaves `tagName` null, and that null is also what gets sent as
        // "tagname" in the request.
        titleView.setText(tagName);
        initView();
        pageNum = 0;
        initData(0);
    }

    /**
     * 初始化ui
     */
    public void initView() {
        // The adapter starts with an empty list, so the screen shows no rows until the first
        // response arrives.
        adapter = new MyAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Taps on the back area go to the activity's `onClick`, which applies the fast-click guard
        // before finishing.
        backLayout.setOnClickListener(this);

        recyclerView.setLoadingMoreProgressStyle(0);
        swipeRefresh.setColorSchemeResources(R.color.textColor);
        recyclerView.setPullRefreshEnabled(false);//是否允许下拉刷新
        recyclerView.setRefreshing(false);//是否立即刷新
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Advanced only when the page arrives, and handleList reads this field to decide
                // between append and replace, so it must match the page answered.
                initData(pageNum + 1);
            }
        });
        // A pull-to-refresh resets the footer's load-more state and restarts from page 0. The
        // page-0 request then replaces the rows.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting here lets load-more work again after an earlier empty page had marked
                // the end of the data.
                recyclerView.resetLoading();
                pageNum = 0;
                initData(pageNum);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when scrolling settles into a new state. If the list is
                // never scrolled, refresh keeps whatever enabled state the layout gave it.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // 获取第一个可见的 View
                    View firstView = recyclerView.getChildAt(0);

                    // 获取第一个可见的 Item 顶部相对于 RecyclerView 顶部的位置
                    int topOffset = layoutManager.getDecoratedTop(firstView);

                    // 如果 topOffset == 0，说明已经滚动到顶部
                    if (topOffset == 0) {
                        // Example: the first row's decorated top is 0 at rest at the top, so
                        // refresh is enabled. After a scroll it is negative, so refresh is
                        // disabled.
                        swipeRefresh.setEnabled(true);// 滚动到顶部时允许刷新
                    } else {
                        swipeRefresh.setEnabled(false);// 未滚动到顶部时禁止刷新
                    }
                }
             }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * 获取话题下的问题列表
     * @param page 页码
     */
    public void initData(int page) {
        // Only page-0 loads set `loading`, so this guard turns away any request made while a
        // first-page request is still open. That includes a second refresh and a load-more.
        if(loading){
            // A load-more dropped here ends at once, so the footer does not keep loading.
            if (page != 0) {
                recyclerView.finishLoading();
            }
            return;
        }
        // Page 0 posts the runnable instead of showing the spinner at once. The runnable then
        // checks `loading` on the next pass of the view's queue.
        if (page == 0){
            loading = true;
            //延迟显示loading
            swipeRefresh.post(refreshRunnable);
        }else {
            // Load-more leaves `loading` false, so a pull-to-refresh can still start while a later
            // page is in flight. It also hides any refresh spinner and shows the footer instead.
            loading = false;
            swipeRefresh.setRefreshing(false);
            recyclerView.startLoading();
        }
        // Each `put` here takes a non-null key, so the catch is not expected to run.
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("userid", getUserid());
            postParam.put("tagpk", tagId);
            // The server receives the page number as asked. `pageNum` itself changes only when a
            // non-empty page comes back.
            postParam.put("pagenum", page);
            postParam.put("tagname", tagName);
        } catch (JSONException e){
            e.printStackTrace();
        }
        // The callback captures `page`, so each response is handled as the kind of load that asked
        // for it, even if `pageNum` has changed since.
        ServerApi.postSignedCommand("qar-31", this, postParam.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The indicator is stopped before any parsing. A malformed body that throws
                    // below still leaves the spinner or footer finished.
                    if (page == 0){
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                    }else {
                        recyclerView.finishLoading();
                    }
                    // The state view is reset to state 0 for every response, before the status is
                    // read.
                    stateView.setViewState(0);
                    // An empty or null body stops here, with the indicators already finished and
                    // the rows left unchanged.
                    if (!StringUtils.isEmptyOrNull(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A body without "status", or without "qalist" below, throws
                        // `JSONException`. The catch logs it and the rows stay as they were.
                        String status = jsonObject.getString("status");
                        if ("0".equals(status)) {
                            qaList = JsonParser.parseArray(jsonObject.getJSONArray("qalist").toString(), QalistInfo.class);
                            if (qaList != null) {
                                if (qaList.size() > 0) {
                                    // `pageNum` moves only for a non-empty page. Example: pages 0
                                    // and 1 are loaded, so `pageNum` is 1. An empty page 2 calls
                                    // `noMoreData` and `pageNum` stays 1, so a later load-more
                                    // asks for page 2 again.
                                    pageNum = page;
                                    handleList(qaList);
                                } else if (qaList.size() == 0) {
                                    // An empty first page switches to state 2. An empty later page
                                    // only marks the footer as finished and leaves the shown rows
                                    // in place.
                                    if (page == 0) {
                                        stateView.setViewState(2);
                                    } else {
                                        recyclerView.noMoreData();
                                    }
                                }
                            } else {
                                stateView.setViewState(2);
                            }
                        }else {
                            stateView.setViewState(2);
                            // The toast shows the server's "msg" when present, or a fixed fallback
                            // text when it is absent.
                            ToastUtils.show(jsonObject.has("msg")?jsonObject.getString("msg"):"接口异常");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String e) {
                // The same indicator cleanup runs on failure, so a failed refresh does not leave
                // `loading` stuck at true and block all later page-0 requests.
                if (page == 0){
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                }else {
                    recyclerView.finishLoading();
                }
                // A tap on the state view restarts from page 0, whichever page failed.
                ViewUtils.bindClick(stateView, this::onRetryClick);
            }

            private void onRetryClick(View view) {
                stateView.setViewState(0);
                // Retry sets `pageNum` to 0 first, so a successful result replaces the rows rather
                // than appending them.
                pageNum = 0;
                initData(pageNum);
            }
        });
    }

    /**
     * 获取到问题列表之后的数据处理
     * @param qaList 问题列表
     */
    public void handleList(List<QalistInfo> qaList) {
        // This relies on `onSuccess` having just set `pageNum` to the page answered. Page 0
        // replaces the rows; any later page appends to them.
        if (pageNum == 0){
            adapter.replaceItems(qaList);
        }else {
            adapter.appendItems(qaList);
        }
    }

    /**
     * 问题列表适配器
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
        /**
         * Row data shown by the list. `replaceItems` swaps in the caller's list object, so this
         * may be the parsed page itself rather than a separate list.
         */
        public List<QalistInfo> items = new ArrayList<>();
        /**
         * 追加数据
         * @param items
         */
        public void appendItems(List<QalistInfo> items){
            // Appends the new rows after the current ones, in the order they arrive, then redraws
            // every row.
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        /**
         * 覆盖现有数据
         * @param items
         */
        public void replaceItems(List<QalistInfo> items){
            // Keeps the passed list itself, not a copy. Later appends add into that same list
            // object.
            this.items = items;
            notifyDataSetChanged();
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(TagActivity.this).inflate(R.layout.item_community_tag_question, parent, false);
            return new ViewHolder(v);
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
           // Each row is rebuilt in full on every bind, because holders are reused between
           // positions. Every view that one branch shows is hidden again by another branch.
           QalistInfo qalistInfo = items.get(position);
            // Only the final row hides its bottom layout. Rows above it show theirs, including a
            // holder reused from the old last position.
            if (position == items.size() - 1) {
                holder.bottomLayout.setVisibility(View.GONE);
            }else {
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }
            holder.yqLayout.setVisibility(View.GONE);
            // A fresh params object on each bind carries only the margins chosen below.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            String qPicUrl = qalistInfo.getQpic();
            // Left title margin: 2dp beside a question picture, 7dp when there is no picture and
            // `usershang` is set and not "N", and 12dp otherwise. The right margin is always 12dp.
            if (!StringUtils.isEmptyOrNull(qPicUrl)) {
                holder.jingIcon.setVisibility(View.VISIBLE);
                ImageLoader.display(qPicUrl, holder.jingIcon);
                titleParams.setMargins(DensityUtil.dp(TagActivity.this, 2), 0, DensityUtil.dp(TagActivity.this, 12), 0);
            } else {
                holder.jingIcon.setVisibility(View.GONE);
                if (!StringUtils.isEmptyOrNull(qalistInfo.getUsershang()) && !"N".equalsIgnoreCase(qalistInfo.getUsershang())) {
                    titleParams.setMargins(DensityUtil.dp(TagActivity.this, 7), 0, DensityUtil.dp(TagActivity.this, 12), 0);
                }else {
                    titleParams.setMargins(DensityUtil.dp(TagActivity.this, 12), 0, DensityUtil.dp(TagActivity.this, 12), 0);
                }
            }
            holder.titleView.setLayoutParams(titleParams);
            //悬赏和问题标题
            if (!StringUtils.isEmptyOrNull(qalistInfo.getUsershang()) && "Y".equalsIgnoreCase(qalistInfo.getUsershang())) {
                //悬赏问
                holder.countdownLayout.setVisibility(View.GONE);
                // A reward question starts with an icon drawn over the placeholder text "icon".
                // The reward line is then appended after it.
                IconSpan iconSpan = new IconSpan(TagActivity.this, R.mipmap.home_qa_ic_marginon);
                SpannableString spannableString = new SpannableString("icon");
                spannableString.setSpan(iconSpan, 0, "icon".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // `setText` starts the title with only the icon span. The `append` below adds the
                // reward text after it.
                holder.titleView.setText(spannableString);
                //设置金币数据
                String shangStr = "赏" + qalistInfo.getQpoint() + qalistInfo.getQtitle();
                // 使用 SpannableStringBuilder 构建富文本内容
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(shangStr);
                //给"赏"和金币数设置颜色，大小
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, qalistInfo.getQpoint().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // Both spans cover "赏" plus the point text. Example: points "50" and title "Q"
                // give "赏50Q", and the first 3 characters are drawn red at 16dp. `getQpoint` must
                // be non-null here, because its length is read.
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp(TagActivity.this, 16)), 0, qalistInfo.getQpoint().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.titleView.append(spannableStringBuilder);
                // Reward titles are capped at two lines.
                holder.titleView.setMaxLines(2);
            }else {
                //普通问
                holder.titleView.setText(qalistInfo.getQtitle());
                //判断如果有分数显示倒计时,没分数则不显示
                String point = qalistInfo.getQpoint();
                // A countdown appears only when the points are neither empty nor "0" and the
                // remaining time is above 0. Otherwise the countdown block is hidden.
                if ("0".equals(point) || StringUtils.isEmptyOrNull(point)) {
                    holder.countdownLayout.setVisibility(View.GONE);
                } else {
                    String lefttime = qalistInfo.getQlefttime();
                    if (!StringUtils.isEmptyOrNull(lefttime)) {
                        // `qlefttime` must be decimal integer text here. `parseLong` throws on
                        // anything else, and this method does not catch it.
                        long l = Long.parseLong(lefttime);
                        if (StringUtils.isEmptyOrNull(lefttime) || l <= 0) {
                            holder.countdownLayout.setVisibility(View.GONE);
                        } else {
                            holder.countdownLayout.setVisibility(View.VISIBLE);
                            holder.jifenView.setText("悬赏" + point + "金币");
                            // The parsed value goes to `CountdownView.start` unchanged.
                            holder.countdownView.start(l);
                        }
                    } else {
                        holder.countdownLayout.setVisibility(View.GONE);
                    }
                }
            }
            holder.titleView.setLayoutParams(titleParams);
            //答案数
            String answerNum = qalistInfo.getQanswernum();
            // The answer count is hidden when `StringUtils.isWhitespace` holds. Otherwise an empty
            // or "0" count shows the no-answers text, and any other value shows the number
            // followed by the answers label.
            if (!StringUtils.isWhitespace(answerNum)){
                holder.answerCountView.setVisibility(View.VISIBLE);
                holder.answerCountView.setText((StringUtils.isEmptyOrNull(answerNum)||"0".equals(answerNum))?"暂无回答  ·  ":(answerNum+"回答  ·  "));
            }else {
                holder.answerCountView.setVisibility(View.GONE);
            }
            //关注状态
            String isAttention = qalistInfo.getQisattention();
            // The follow label reads "关注问题" for an empty or "N" state and "已关注" for any other
            // value.
            if (!StringUtils.isWhitespace(isAttention)){
                holder.attentionView.setVisibility(View.VISIBLE);
                holder.attentionView.setText((StringUtils.isEmptyOrNull(isAttention)||"N".equals(isAttention))?"关注问题":"已关注");
            }else {
                holder.attentionView.setVisibility(View.GONE);
            }
            //控制关注功能
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String flag;
                    // Any state other than exactly "Y", including null, sends "Y" to follow. "Y"
                    // sends "N" to unfollow.
                    if ("Y".equals(isAttention)){
                        flag = "N";
                    }else {
                        flag = "Y";
                    }
                    String qpk = qalistInfo.getQpk();
                    // The request body comes from the user id, the new flag and the question key.
                    String postParam = AttentionParamsBuilder.build(getUserid(), flag, qpk);
                    String finalFlag = flag;
                    ServerApi.postSignedCommand("qa-05", TagActivity.this, postParam, new ResponseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            if (!StringUtils.isWhitespace(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The model is updated only when status is "0". A different
                                    // status shows the server's "msg". If "status" or "msg" is
                                    // missing, the exception is caught and only logged.
                                    if (jsonObject.getString("status").equals("0")) {
                                       if (finalFlag.equals("Y")){
                                           qalistInfo.setQisattention("Y");
                                           holder.attentionView.setText("已关注");
                                       }else {
                                           qalistInfo.setQisattention("N");
                                           holder.attentionView.setText("关注问题");
                                       }
                                        // Rebinding is needed because this click listener captured
                                        // the old state. After the rebind, the next tap reads the
                                        // updated `qisattention` and toggles the right way.
                                        MyAdapter.this.notifyDataSetChanged();
                                    }else {
                                        ToastUtils.show(jsonObject.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String e) {
                            // A network failure changes nothing in the row. The label and the
                            // model keep their old state.
                            ToastUtils.show("请检查网络");
                        }
                    });
                }
            });
            //判断是否需要显示图片
            List<String> imgList = qalistInfo.getQpiclist();
            // No images, or a null list, hides both image views.
            if (imgList == null || imgList.size() == 0) {
                //没图片
                holder.oneImgLayout.setVisibility(View.GONE);
                holder.gridView.setVisibility(View.GONE);
            } else {
                if (imgList.size() == 1) {
                    //一张图片
                    holder.oneImgLayout.setVisibility(View.VISIBLE);
                    // The single image is loaded at the screen width less 40dp by 155dp, while its
                    // view fills the row width at that same 155dp height.
                    int screenWidth = DensityUtil.screenWidth(TagActivity.this) - DensityUtil.dp(TagActivity.this, 40);
                    int height = DensityUtil.dp(TagActivity.this, 155);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, height);
                    holder.oneImgView.setLayoutParams(imgParams);
                    holder.gridView.setVisibility(View.GONE);
                    ImageLoader.displayWithSize(imgList.get(0), R.drawable.news_default_img, screenWidth, height, holder.oneImgView);
                    // Tapping the single image opens the question detail with only the question
                    // key.
                    holder.oneImgLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(TagActivity.this, CommunityDetailActivity.class);
                            intent.putExtra("qpk", qalistInfo.getQpk());
                            startActivity(intent);
                        }
                    });
                } else {
                    holder.oneImgLayout.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams girdParams;
                    // Exactly four images form a 2×2 grid 168dp wide. Any other count of two or
                    // more uses 3 columns at 256dp. Example: five images give two rows of 3 and 2.
                    if (imgList.size() == 4) {
                        //两行两列
                        holder.gridView.setNumColumns(2);
                        girdParams = new LinearLayout.LayoutParams(
                                DensityUtil.dp(TagActivity.this, 168),
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        holder.gridView.setNumColumns(3);
                        girdParams = new LinearLayout.LayoutParams(
                                DensityUtil.dp(TagActivity.this, 256),
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    girdParams.setMargins(DensityUtil.dp(TagActivity.this, 15), DensityUtil.dp(TagActivity.this, 10), 0, DensityUtil.dp(TagActivity.this, 10));
                    holder.gridView.setLayoutParams(girdParams);
                    // 使用自定义的适配器填充GridView
                    ImageGridAdapter adapter = new ImageGridAdapter(TagActivity.this, imgList);
                    holder.gridView.setAdapter(adapter);
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(TagActivity.this, CommunityDetailActivity.class);
                            intent.putExtra("qpk", qalistInfo.getQpk());
                            intent.putExtra("apk", "");
                            startActivity(intent);
                        }
                    });
                }
            }
            //产品
            List<Qprod> productList = qalistInfo.getQprodlist();
            // Only the first product of the list is shown. A null first entry leaves the product
            // block visible but unfilled.
            if (productList == null || productList.size() == 0) {
                holder.productLayout.setVisibility(View.GONE);
            } else {
                holder.productLayout.setVisibility(View.VISIBLE);
                Qprod qprod = productList.get(0);
                if (qprod != null) {
                    // Rounded image with a 3dp corner, requested at 200×160, with a color
                    // placeholder.
                    ImageLoader.displayRounded(qprod.getProdpic(), R.color.bg1_color, DensityUtil.dp(TagActivity.this, 3), 200, 160, holder.productImgView);
                    // `jiesuan` collects the pixel width taken by the visible marks, and the
                    // title's maximum width is reduced by it.
                    int jiesuan = 0;
                    boolean isShowRexiao = false;
                    boolean isShowXinpin = false;
                    // A product that is not flagged "Y" for `istingshou` may show the hot and new
                    // marks. A "Y" product shows only its own mark.
                    if (StringUtils.isEmptyOrNull(qprod.getIstingshou()) || !"Y".equalsIgnoreCase(qprod.getIstingshou())) {
                        holder.tingshouMark.setVisibility(View.GONE);
                        if ("Y".equals(qprod.getProdishot()) && "Y".equals(qprod.getProdisnew())) {
                            isShowXinpin = true;
                            isShowRexiao = true;
                            holder.xinpinMark.setVisibility(View.VISIBLE);
                            holder.rexiaoMark.setVisibility(View.VISIBLE);
                            // `measure(0, 0)` passes UNSPECIFIED specs, because a `MeasureSpec` of
                            // 0 is UNSPECIFIED, so the mark reports its natural width before
                            // layout.
                            holder.rexiaoMark.measure(0, 0);
                            // With both marks shown, the hot mark's width is counted twice, which
                            // treats both marks as equal in width.
                            jiesuan = holder.rexiaoMark.getMeasuredWidth() * 2;
                        } else if ("Y".equals(qprod.getProdishot())) {
                            isShowRexiao = true;
                            holder.rexiaoMark.setVisibility(View.VISIBLE);
                            holder.xinpinMark.setVisibility(View.GONE);
                            holder.rexiaoMark.measure(0, 0);
                            jiesuan = holder.rexiaoMark.getMeasuredWidth();
                        } else if ("Y".equals(qprod.getProdisnew())) {
                            isShowXinpin = true;
                            holder.rexiaoMark.setVisibility(View.GONE);
                            holder.xinpinMark.setVisibility(View.VISIBLE);
                            holder.xinpinMark.measure(0, 0);
                            jiesuan = holder.xinpinMark.getMeasuredWidth();
                        } else {
                            holder.rexiaoMark.setVisibility(View.GONE);
                            holder.xinpinMark.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tingshouMark.setVisibility(View.VISIBLE);
                        holder.xinpinMark.setVisibility(View.GONE);
                        holder.rexiaoMark.setVisibility(View.GONE);
                        holder.tingshouMark.measure(0, 0);
                        jiesuan = holder.tingshouMark.getMeasuredWidth();
                    }
                    if (!StringUtils.isEmptyOrNull(qprod.getProdtitle())) {
                        holder.productTitleView.setVisibility(View.VISIBLE);
                        String title = qprod.getProdtitle();
                        // Example: a 1080px screen, two 60px marks and a density of 3 give 1080 −
                        // 120 − 360 = 600px. Both arms of the conditional yield `jiesuan`.
                        int maxTitleWidth = DensityUtil.screenWidth(TagActivity.this) - ((isShowRexiao && isShowXinpin) ? (jiesuan) : jiesuan) - DensityUtil.dp(TagActivity.this, 120);
                        holder.productTitleView.setMaxWidth(maxTitleWidth);
                        holder.productTitleView.setText(title);
                    } else {
                        holder.productTitleView.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmptyOrNull(qprod.getProdsubtitle())) {
                        holder.productContentView.setVisibility(View.VISIBLE);
                        holder.productContentView.setText(qprod.getProdsubtitle());
                    } else {
                        holder.productContentView.setVisibility(View.GONE);
                    }
                }
            }
            // The answer preview appears only when the row carries an answer key.
            if (StringUtils.isEmptyOrNull(qalistInfo.getApk())) {
                holder.shangLayout.setVisibility(View.GONE);
            } else {
                holder.shangLayout.setVisibility(View.VISIBLE);
                // An empty answer type gives a white row with no icon and no padding. Type "1"
                // shows one icon, and any other non-empty type shows another.
                if (StringUtils.isEmptyOrNull(qalistInfo.getAtype())){
                    holder.shangLayout.setBackgroundColor(getResources().getColor(com.dalronia.saleshelper.R.color.white));
                    holder.shangIcon.setVisibility(View.GONE);
                    holder.shangView.setPadding(0,0,0,0);
                }else {
                    holder.shangLayout.setBackgroundResource(R.drawable.bg_comm_background);
                    holder.shangIcon.setVisibility(View.VISIBLE);
                    if ("1".equals(qalistInfo.getAtype())){
                        holder.shangIcon.setImageResource(R.mipmap.community_list_shang_new);
                    }else {
                        holder.shangIcon.setImageResource(R.mipmap.community_list_caina_icon);
                    }
                }
                String userName = qalistInfo.getAusername();
                // A null user name or content becomes the text "null" here, because Java string
                // concatenation turns null into "null".
                String answerContent = userName + "：" + qalistInfo.getAcontent();
                SpannableString spannableString = new SpannableString(answerContent);
                String substring = (userName+"：");
                // The name ends with the appended full-width colon, so this index is the name's
                // length plus one, even if the name has its own colon. Example: "Ann" gives
                // "Ann：", so the index is 4 and the clickable span covers the name and its colon.
                int firstSubstringIndex = substring.lastIndexOf("：") + 1;
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile opens only when `aisopenuser` is "Y" in any case. Otherwise
                        // tapping the name does nothing.
                        if (!StringUtils.isEmptyOrNull(qalistInfo.getAisopenuser()) && "Y".equalsIgnoreCase(qalistInfo.getAisopenuser())) {
                            Intent intent = new Intent(TagActivity.this, NewOtherPersonCenterActivity.class);
                            intent.putExtra("userid", qalistInfo.getAuserid());
                            startActivity(intent);
                        }
                    }
                };

                spannableString.setSpan(new ClickableColorSpan(clickListener), 0, firstSubstringIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.shangView.setText(spannableString);
                // `LinkMovementMethod` is what routes taps on the clickable span to its listener.
                holder.shangView.setMovementMethod(LinkMovementMethod.getInstance());
                // Taps on the text send the question and answer keys to the answer detail screen.
                holder.shangView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TagActivity.this, AnswerDetailActivity.class);
                        intent.putExtra("qpk", qalistInfo.getQpk());
                        intent.putExtra("apk", qalistInfo.getApk());
                        startActivity(intent);
                    }
                });
            }
            // A row tap sends the key of the first answer in `alist`, or an empty answer key when
            // there is none. This key can differ from the row's own `apk` used in the preview.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TagActivity.this, CommunityDetailActivity.class);
                    intent.putExtra("qpk",qalistInfo.getQpk());
                    if (qalistInfo.getAlist() == null||qalistInfo.getAlist().size() == 0){
                        intent.putExtra("apk","");
                    }else {
                        intent.putExtra("apk",qalistInfo.getAlist().get(0).getApk());
                    }
                    startActivity(intent);
                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts every row in `items`, because the adapter adds no headers or footers of its
            // own.
            return items.size();
        }
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            super.onViewRecycled(holder);
        }
        /**
         * Looks up each row view once per holder, so binds reuse the references instead of
         * searching the row again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public CountdownView countdownView;
            public LinearLayout countdownLayout;
            public TextView jifenView;
            public TextView answerCountView;
            public TextView attentionView;
            public MyGridView gridView;
            public RelativeLayout productLayout;
            public ImageView productImgView, jingIcon;
            public TextView productTitleView;
            public ImageView rexiaoMark;
            public ImageView xinpinMark;
            public TextView productContentView;
            public RelativeLayout shangLayout;
            public TextView shangView;
            public ImageView shangIcon;
            public ImageView oneImgView;
            public LinearLayout oneImgLayout;
            public RelativeLayout yqLayout;
            public LinearLayout bottomLayout;
            public ImageView tingshouMark;
            public ViewHolder(View itemView) {
                super(itemView);
                jingIcon = itemView.findViewById(R.id.detail_jing);
                titleView = itemView.findViewById(R.id.detail_title);
                countdownLayout = itemView.findViewById(R.id.item_daojishi_layout);
                jifenView = itemView.findViewById(R.id.item_jifen);
                countdownView = itemView.findViewById(R.id.daojishi_tv);
                answerCountView = itemView.findViewById(R.id.detail_answer);
                attentionView = itemView.findViewById(R.id.detail_attention);
                oneImgLayout = itemView.findViewById(R.id.oneimglayout);
                oneImgView = itemView.findViewById(R.id.item_oneImg);
                gridView = itemView.findViewById(R.id.gridview);
                productLayout = itemView.findViewById(R.id.item_product_layout);
                productImgView = itemView.findViewById(R.id.item_productImg);
                productTitleView = itemView.findViewById(R.id.item_product_title);
                rexiaoMark = itemView.findViewById(R.id.mark_rexiao);
                xinpinMark = itemView.findViewById(R.id.mark_xinpin);
                productContentView = itemView.findViewById(R.id.item_product_content);
                shangLayout = itemView.findViewById(R.id.is_shang_layout);
                shangView = itemView.findViewById(R.id.shang_tv);
                shangIcon = itemView.findViewById(R.id.shang_icon);
                yqLayout = itemView.findViewById(R.id.yq_layout);
                tingshouMark = itemView.findViewById(R.id.mark_tingshou);
                bottomLayout = itemView.findViewById(R.id.bottomLayout);
             }
        }
    }


    @Override
    public void onClick(View v) {
        // Taps that `ClickUtils.isFastClick` reports as too quick are dropped before the id check.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.title_layout) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the posted runnable keeps a pending spinner call from reaching the view after
        // the screen is gone.
        super.onDestroy();
        // 移除所有回调
        swipeRefresh.removeCallbacks(refreshRunnable);
    }
}
