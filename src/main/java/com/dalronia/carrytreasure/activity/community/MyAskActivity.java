/*
 * Shows a paged list of community questions for one person, either those they follow (when the
 * "upStep" extra is "concert") or those they asked, and opens a question's detail screen on tap.
 * onCreate reads the intent extras to pick the title, the person id and the request code. It then
 * wires swipe refresh, the recycler view's load-more and an EventBus refresh event, and all three
 * go through initData. initData posts a signed JSON request, and its callback hands each parsed
 * page to handleData, which replaces or appends the adapter's rows. The fields pageNum and loading
 * are shared by these paths and keep two page-0 loads from running at once.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.dalronia.carrytreasure.bean.Community.QA12And14Info;
import com.dalronia.carrytreasure.chooseLocalImg.SquareImageView;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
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
import unnamed.ImageDisplayHelper;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.RefreshEvent2;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.IconSpan;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * Acts as the back button's click listener through initMonitor, and is an EventBus subscriber from
 * onCreate until onDestroy.
 */
public class MyAskActivity extends BaseActivity implements View.OnClickListener{

    // View
    public LinearLayout backButton; // 标题栏返回键
    public TextView titleView; // 标题
    public MySwipeRefreshLayout refreshLayout;
    public XRecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public TextView emptyText; // 提示信息
    // 数据
    public int pageNum = 0;
    public int startPage = 1;
    /**
     * Holds only the most recently parsed page; the adapter keeps the accumulated rows.
     */
    public List<QA12And14Info> qaList;
    public MyAdapter adapter;
    /**
     * "qa-12" for followed questions and "qa-14" for asked ones; set once in onCreate and reused
     * for every page.
     */
    public String requestCode; // 请求标识
    public String listType = ""; // concert=关注的问题；其他=提出的问题
    public String userId = ""; // 查看谁的提出或者关注,值为关注人的userid
    public String userName; // 查看谁的关注,值得关注人的名称
    public String questionCount = ""; // 关注或者提出的问题的数量
    /**
     * Sent as "personid". It is the current user's id when the userid extra is null, empty or
     * equal to that id, otherwise the userid extra.
     */
    public String personId = ""; // 查看谁的提出或者关注,值等于userId
    public ImageLoader imageLoader;
    /**
     * True only while a page-0 request is in flight. While it is set, initData and onLoadMore
     * return at once; the page-0 success or error callback clears it.
     */
    public boolean loading;
    /**
     * Posted instead of calling setRefreshing directly, and it rechecks loading when it runs, so a
     * response that already cleared the flag keeps the spinner from appearing.
     */
    public Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // 如果正处于加载状态，则显示刷新状态
            if (loading) {
                refreshLayout.setRefreshing(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_myask);
        backButton = findViewById(R.id.btnBack);
        titleView = findViewById(R.id.title);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.ask_recycleview);
        emptyLayout = findViewById(R.id.emptylayout);
        emptyText = findViewById(R.id.empty_content);
        EventBus.getDefault().register(this);

        // getStringExtra gives null for a missing extra, so userId, userName and questionCount may
        // be null here; the checks below allow for that.
        userId = getIntent().getStringExtra("userid");
        userName = getIntent().getStringExtra("txt");
        questionCount = getIntent().getStringExtra("num");
        imageLoader = new ImageLoader(this);
        listType = getIntent().getStringExtra("upStep");
        // The constant is on the left, so a missing "upStep" extra (null) falls through to the
        // asked-questions branch.
        if("concert".equals(listType)){
            // Null, empty or the current user's own id all count as viewing yourself. The count is
            // shown only when it is non-empty and not "0"; for example "5" gives "关注的问题(5)".
            if(userId == null || "".equals(userId) || getUserid().equals(userId)){ // 说明点击自己头像
                if(!StringUtils.isEmptyOrNull(questionCount) && !"0".equals(questionCount)){
                    titleView.setText("关注的问题(" + questionCount + ")");
                }else{
                    titleView.setText("关注的问题");
                }
                personId = getUserid();
            }else{
                // Viewing someone else: their id is queried and the title uses the "txt" extra as
                // their name.
                personId = userId;
                titleView.setText(userName + "的关注");
            }
            requestCode = "qa-12";
        }else{
            // Same self-or-other decision as the followed branch, with the asked-question titles.
            if(userId == null || "".equals(userId) || getUserid().equals(userId)){ // 说明点击自己头像
                if(!StringUtils.isEmptyOrNull(questionCount) && !"0".equals(questionCount)){
                    titleView.setText("提出的问题(" + questionCount + ")");
                }else{
                    titleView.setText("提出的问题");
                }
                personId = getUserid();
            }else{
                personId = userId;
                titleView.setText(userName + "的提问");
            }
            requestCode = "qa-14";
        }
        adapter = new MyAdapter(MyAskActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MyAskActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Hooks up the back button before any data arrives.
        initMonitor();
        refreshLayout.setColorSchemeResources(R.color.textColor);
        recyclerView.setLoadingMoreProgressStyle(0);
        // The recycler's own pull-to-refresh is switched off, so pull-down is handled only by
        // refreshLayout; the recycler keeps only load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Load-more is ignored while a page-0 reload runs. Otherwise pageNum advances
                // before the request; for example, after pages 0 and 1 the next scroll asks for
                // page 2.
                if (loading) {
                    return;
                }
                pageNum ++;
                initData(pageNum);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, nothing is requested.
                if (NetworkUtils.isNetworkAvailable(MyAskActivity.this)) { // 网络正常
                    // Resets the recycler's load-more state before reloading from page 0.
                    recyclerView.reset();
                    pageNum = 0;
                    initData(pageNum);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Top edge of the first visible child. Swipe refresh is enabled only when it
                    // sits at 0, so pulling down in the middle of the list scrolls instead of
                    // refreshing.
                    int position = layoutManager.getDecoratedTop(recyclerView.getChildAt(0));
                    if (position == 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The first page is requested only when the network is available; otherwise the list stays
        // empty until a refresh.
        if (NetworkUtils.isNetworkAvailable(MyAskActivity.this)) { // 网络正常
            pageNum = 0;
            initData(pageNum);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops a still-pending spinner runnable so it cannot run after the screen is gone.
        refreshLayout.removeCallbacks(showRefreshRunnable);
        imageLoader = null;
    }

    /**
     * Delivered on the main thread, so it may touch views. It reloads page 0 only when the event
     * asks for it, and initData's loading guard still applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(RefreshEvent2 event) {
        if (event.shouldRefresh()) {
            pageNum = 0;
            initData(pageNum);
        }
    }

    public void initMonitor() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Swallows rapid repeated taps.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.btnBack) {
            finish();
        }
    }

    /**
     * Requests one page for personId. Page 0 sets the loading guard and posts the spinner
     * runnable; any other page clears the flag and hides the spinner. The body carries the
     * viewer's userid, the page number and personid.
     */
    public void initData(final int page){
        if(loading){
            return;
        }
        if (page == 0) {
            loading = true;
            refreshLayout.post(showRefreshRunnable);
        } else {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
        recyclerView.prepareLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("pagenum", page);
            jsonObject.put("personid", personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand(requestCode, this, jsonObject.toString(),  new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    // A page-0 response releases the guard and hides the spinner. Every response
                    // ends the load-more footer state.
                    if (page == 0) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                    recyclerView.loadMoreComplete();
                    // An empty response changes neither the rows nor the empty state.
                    if(!StringUtils.isEmptyOrNull(response)){
                        JSONObject json = new JSONObject(response);
                        // "qalist" is read before "status". A missing key throws JSONException,
                        // which the catch below logs, leaving the screen unchanged.
                        qaList = JsonParser.parseList(json.getJSONArray("qalist").toString(), QA12And14Info.class);
                        if("concert".equals(listType)){// 关注的问题
                            // Status "0" is treated as success. Any other status shows a toast and
                            // closes the screen.
                            if("0".equals(json.getString("status"))){
                                // A non-empty page shows the list and hides the empty view;
                                // handleData decides between replace and append.
                                if(qaList.size() > 0){
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    handleData((ArrayList<QA12And14Info>)qaList);
                                }else{
                                    // An empty first page clears the adapter and shows the empty
                                    // view with a message.
                                    if(page == 0){ // 第一页显示无数据
                                        adapter.setItems(new ArrayList<QA12And14Info>());
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        // Only a null or empty userId counts as self here. The
                                        // title check in onCreate also matches the user's own id,
                                        // so in that case this message uses userName.
                                        if(userId == null || "".equals(userId)){
                                            emptyText.setText("您还没有关注过问题");
                                        }else{
                                            emptyText.setText(userName + "还没有关注过问题");
                                        }
                                    }else{ // 显示不到数据
                                        // An empty later page marks the footer as having no more
                                        // pages.
                                        recyclerView.setNoMore(true);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }else{
                                ToastUtils.show("出错了~");
                                finish();
                            }
                        }else{ // 提出的问题
                            // Same handling as the followed branch; only the empty-state text
                            // differs.
                            if("0".equals(json.getString("status"))){
                                if(qaList.size() > 0){
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    handleData((ArrayList<QA12And14Info>)qaList);
                                }else{
                                    if(page == 0){ // 第一页显示无数据
                                        adapter.setItems(new ArrayList<QA12And14Info>());
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        if(userId == null || "".equals(userId)){
                                            emptyText.setText("您还没有提问过问题");
                                        }else{
                                            emptyText.setText(userName + "还没有提问过问题");
                                        }
                                    }else{ // 显示不到数据
                                        recyclerView.setNoMore(true);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }else{
                                ToastUtils.show("出错了~");
                                finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                // On failure, page 0 releases the loading guard so a later refresh can run. A
                // failed load-more undoes its advance of pageNum (unless a refresh has reset it
                // meanwhile), so the next scroll asks for the failed page again.
                if (page == 0) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    if (pageNum == page) pageNum--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }
    /**
     * Chooses by the field pageNum, not by the request's page. At 0 the rows are replaced;
     * otherwise they are appended. For example, a successful load-more while pageNum is 2 appends.
     */
    public void handleData(ArrayList<QA12And14Info> qas){
        if (pageNum == 0) {
            adapter.setItems(qas);
        } else {
            adapter.appendItems(qas);
        }
    }

    /**
     * Binds each question to an item row. Its layout choices depend on the outer listType, and a
     * tap starts the detail screen with the outer personId and userId.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
        /**
         * The adapter's own list; setItems swaps in a copy and appendItems grows it.
         */
        public ArrayList<QA12And14Info> items = new ArrayList<>();
        public Context context;
        public MyAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_myask, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            final QA12And14Info itemsData = items.get(i);

            // Counts are compared as strings, so only an exact "0" means none. For example,
            // answers "3" and follows "0" give "3回答"; answers "0" and follows "5" give "暂无回答   ·
            // 5关注".
            String answerStr = "";
            if("0".equals(itemsData.getQanswernum())){ // 暂无回答数量
                if("0".equals(itemsData.getQattentionnum())){ // 暂无关注数量
                    answerStr = "暂无回答";
                }else{
                    answerStr = "暂无回答" + "   ·   " + itemsData.getQattentionnum() + "关注";
                }
            }else{
                if("0".equals(itemsData.getQattentionnum())){ // 暂无关注数量
                    answerStr = itemsData.getQanswernum() + "回答";
                }else{
                    answerStr = itemsData.getQanswernum()+"回答" +"   ·   "+itemsData.getQattentionnum()+"关注";
                }
            }
            // The right margin is always 12dp. The left margin is 2dp when a qpic icon is shown,
            // 7dp when there is no icon but usershang is set and not "N", and 12dp otherwise.
            LinearLayout.LayoutParams paramsTiltle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(StringUtils.isEmptyOrNull(itemsData.getQpic())){ // 当前问题没有精美图示
                myViewHolder.jingIcon.setVisibility(View.GONE);
                if(StringUtils.isEmptyOrNull(itemsData.getUsershang()) || "N".equalsIgnoreCase(itemsData.getUsershang())){
                    paramsTiltle.setMargins(DensityUtil.dpToPx(context, 12), 0, DensityUtil.dpToPx(context, 12), 0);
                }else{
                    paramsTiltle.setMargins(DensityUtil.dpToPx(context, 7), 0, DensityUtil.dpToPx(context, 12), 0);
                }

            }else{
                myViewHolder.jingIcon.setVisibility(View.VISIBLE);
                ImageDisplayHelper.load(itemsData.getQpic(), myViewHolder.jingIcon);
                paramsTiltle.setMargins(DensityUtil.dpToPx(context, 2), 0, DensityUtil.dpToPx(context, 12), 0);
            }
            myViewHolder.titleText.setLayoutParams(paramsTiltle);
            // The plain-title branch is taken when usershang is empty or anything other than "Y".
            if(StringUtils.isEmptyOrNull(itemsData.getUsershang()) || !"Y".equalsIgnoreCase(itemsData.getUsershang())){ // 不悬赏
                myViewHolder.titleText.setText(itemsData.getQtitle());
                // 判断是否悬赏问题
                String ispoint = itemsData.getQpoint();
                // The countdown row appears only when qpoint is non-empty and not "0", and
                // qlefttime is a positive integer.
                if("0".equals(ispoint) || StringUtils.isEmptyOrNull(ispoint)){ // 不是悬赏
                    myViewHolder.countdownLayout.setVisibility(View.GONE);
                }else{
                    String lefttime = itemsData.getQlefttime();
                    if(StringUtils.isEmptyOrNull(lefttime)){
                        myViewHolder.countdownLayout.setVisibility(View.GONE);
                    }else{
                        // qlefttime must be a decimal integer string, because Long.parseLong
                        // throws NumberFormatException otherwise and nothing here catches it.
                        long toMinutes = Long.parseLong(lefttime);
                        if(StringUtils.isEmptyOrNull(lefttime) || toMinutes <= 0){ // 倒计时过期
                            myViewHolder.countdownLayout.setVisibility(View.GONE);
                        }else{
                            myViewHolder.countdownLayout.setVisibility(View.VISIBLE);
                            myViewHolder.jifenText.setText("悬赏" + ispoint + "金币");
                            myViewHolder.countdownView.start(toMinutes);
                        }
                    }
                }
            }else{ // 悬赏问题
                myViewHolder.countdownLayout.setVisibility(View.GONE);
                // The title starts as the placeholder text "icon" covered by the icon span. The
                // red "赏" prefix with the points, followed by the title, is then appended to it.
                IconSpan imgSpan = new IconSpan(context, R.mipmap.home_qa_ic_marginon) ;
                SpannableString spannable = new SpannableString("icon"); // 占位文本，由图标替换显示
                spannable.setSpan(imgSpan, 0, "icon".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                myViewHolder.titleText.setText(spannable);

                String shangfen = "赏"+itemsData.getQpoint();
                String topTitle = shangfen + itemsData.getQtitle();
                SpannableStringBuilder builder1 = new SpannableStringBuilder(topTitle);
                ForegroundColorSpan blackSpan1 = new ForegroundColorSpan(Color.RED);
                // Point length plus one covers "赏" and the digits. For example, qpoint "20" with
                // title "Q" builds "赏20Q", and its first 3 characters are red and 16dp.
                builder1.setSpan(blackSpan1,0, itemsData.getQpoint().length()+1,SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                builder1.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(context, 16)),0, itemsData.getQpoint().length()+1,SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                myViewHolder.titleText.append(builder1);
                // Limits reward titles to two lines.
                myViewHolder.titleText.setMaxLines(2);
            }
            myViewHolder.answerConcertText.setText(answerStr);
            // The followed list hides the picture and product views and shows the formatted
            // creation time in answerNewText.
            if("concert".equals(listType)) { // 关注的问题
                myViewHolder.picImage.setVisibility(View.GONE);
                myViewHolder.prodListLayout.setVisibility(View.GONE);
                myViewHolder.prodGrid.setVisibility(View.GONE);
                if(itemsData.getQcreatetime() != null && !"".equals(itemsData.getQcreatetime())){
                    myViewHolder.answerNewText.setVisibility(View.VISIBLE);
                    myViewHolder.answerNewText.setText(StringUtils.formatTimestamp(itemsData.getQcreatetime()));
                }else{
                    // INVISIBLE rather than GONE keeps the row's space, so rows with and without a
                    // time line up.
                    myViewHolder.answerNewText.setVisibility(View.INVISIBLE);
                }
            }else{
                // 判断是否有悬赏
                if(!StringUtils.isEmptyOrNull(itemsData.getUsershang()) && "Y".equalsIgnoreCase(itemsData.getUsershang())){ // 是悬赏问题
                    // In the asked list, reward questions show their solved state; other questions
                    // hide it.
                    myViewHolder.issolvedText.setVisibility(View.VISIBLE);
                    if(!StringUtils.isEmptyOrNull(itemsData.getIssolved()) && "Y".equalsIgnoreCase(itemsData.getIssolved())){ // 已解决
                        myViewHolder.issolvedText.setText("已解决");
                        myViewHolder.issolvedText.setTextColor(getResources().getColor(R.color.light_gray));
                    }else{ // 未解决
                        myViewHolder.issolvedText.setText("未采纳回答");
                        myViewHolder.issolvedText.setTextColor(getResources().getColor(R.color.planbook_default));
                    }
                }else{ // 不是悬赏问题
                    myViewHolder.issolvedText.setVisibility(View.GONE);
                }
                myViewHolder.picImage.setVisibility(View.GONE);
                myViewHolder.prodListLayout.setVisibility(View.GONE);
                myViewHolder.prodGrid.setVisibility(View.GONE);
                // 提出的问题
                if(itemsData.getQnewansernum() != null && !"0".equals(itemsData.getQnewansernum())){
                    // Shows the new-answer count in red; for example, "2" reads "您收到了 2 条新回答".
                    myViewHolder.answerNewText.setVisibility(View.VISIBLE);
                    myViewHolder.answerNewText.setTextColor(Color.parseColor("#fe4e4e"));
                    myViewHolder.answerNewText.setText("您收到了 "+itemsData.getQnewansernum()+" 条新回答");
                }else{
                    myViewHolder.answerNewText.setVisibility(View.INVISIBLE);
                }
            }
            // Opens the detail screen with qpk and an empty apk; the asked list also passes flag
            // "1" and personid.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent();
                    intent1.setClass(context, CommunityDetailActivity.class);
                    intent1.putExtra("qpk", itemsData.getQpk());
                    if(!"concert".equals(listType)){ // 非关注的提问
                        intent1.putExtra("flag", "1");
                        // The personid extra is empty when the userid extra was null; otherwise it
                        // is personId, which can be the user's own id when userid was empty or
                        // their own.
                        intent1.putExtra("personid", userId == null ? "" : personId);
                    }
                    intent1.putExtra("apk", "");
                    startActivity(intent1);
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Stores a shallow clone of the given list, so later changes to the caller's list do not
         * reach the adapter. An empty input leaves zero rows.
         */
        public void setItems(ArrayList<QA12And14Info> items) {
            if(this.items != null && this.items.size() > 0){
                this.items.clear();
            }
            this.items = (ArrayList<QA12And14Info>)items.clone();
            notifyDataSetChanged();
        }
        /**
         * Adds after the existing rows without removing duplicates.
         */
        public void appendItems(ArrayList<QA12And14Info> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Looks up every row view once, when the row is created.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{
            public TextView titleText;
            public TextView answerConcertText;
            public TextView questionDateText;
            public ImageView picImage;
            public LinearLayout prodListLayout;
            public MyGridView prodGrid;
            public TextView answerNewText; // 新回答
            public TextView issolvedText; // 是否解决
            public ImageView jingIcon;
            public LinearLayout countdownLayout;
            public TextView jifenText; // 积分
            public CountdownView countdownView; // 倒计时
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.titletxt);
                answerConcertText = itemView.findViewById(R.id.answer_concert);
                questionDateText = itemView.findViewById(R.id.questiontime);
                picImage = itemView.findViewById(R.id.picimage);
                prodListLayout = itemView.findViewById(R.id.prod_listview);
                prodGrid = itemView.findViewById(R.id.prod_grid);
                answerNewText = itemView.findViewById(R.id.answer_new);
                issolvedText = itemView.findViewById(R.id.issolved);
                jingIcon = itemView.findViewById(R.id.detail_jing);
                countdownLayout = itemView.findViewById(R.id.item_daojishi_layout);
                jifenText = itemView.findViewById(R.id.item_jifen);
                countdownView = itemView.findViewById(R.id.countdownView);
            }
        }
    }


    /**
     * Grid adapter for image URLs. Each cell is an 80dp square with its delete icon hidden, and
     * images load through the activity's imageLoader, which onDestroy sets to null.
     */
    public class PicAdapter extends BaseAdapter {
        public ArrayList<String> pics;
        public Context context;
        public PicAdapter(Context context) {
            pics = new ArrayList<>();
            this.context = context;
        }

        /**
         * Copies the given URLs into its own list, replacing any earlier ones.
         */
        public void setPics(ArrayList<String> pics) {
            if (this.pics.size()>0)
                this.pics.clear();
            this.pics.addAll(pics);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PicHolder holder = null;
            // New cells store a PicHolder as their tag, so recycled views skip the findViewById
            // lookups.
            if (convertView == null) {
                holder = new PicHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.customer_pic_delete, null);
                holder.image = convertView.findViewById(R.id.item_pic);
                holder.deleteIcon = convertView.findViewById(R.id.icon_delete);
                convertView.setTag(holder);
            } else {
                holder = (PicHolder) convertView.getTag();
            }
            holder.deleteIcon.setVisibility(View.GONE);
            // The size is set on every bind, so recycled cells stay 80dp square.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 80),DensityUtil.dpToPx(context, 80));
            holder.image.setLayoutParams(params);
            imageLoader.display(pics.get(position), holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        public class PicHolder {
            public SquareImageView image;
            public ImageView deleteIcon;
        }
    }
}
