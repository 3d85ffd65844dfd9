/*
 * Shows a paged list of the answers a user has collected: the signed-in user's own, or another
 * user's when a different user id comes in the launching intent. Pages are fetched through
 * ServerApi with the "qa-15" request. Page 0 comes from the first load, a swipe refresh or a
 * RefreshEvent2 posted on EventBus, and later pages come from the XRecyclerView load-more
 * callback. The shared pageNum field is advanced before a load-more request and rolled back if it
 * fails, and handleData reads it to decide whether the adapter replaces or appends its rows. The
 * loading flag is set only for a page-0 request and blocks new requests until that response
 * arrives, while the inner adapter binds each row and opens the answer detail screen on a tap.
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
import android.widget.GridView;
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
import com.dalronia.carrytreasure.bean.Community.Answer;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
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

import unnamed.TimeFormatUtils;
import unnamed.ClickUtils;
import unnamed.ApiConfig;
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

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout backButton;
    public TextView titleText;
    public ImageDisplayHelper loadingDialog;
    public MyAdapter adapter;
    public MySwipeRefreshLayout refreshLayout;
    public XRecyclerView recyclerView;

    /**
     * Id from the "userid" extra; when it is non-empty and differs from the signed-in user, the
     * list shows that user's collection and the empty text names them.
     */
    public String userId;
    public String userName;
    /**
     * Count from the "num" extra, shown in the title only on the signed-in user's own list, and
     * only when it is non-empty and not "0".
     */
    public String answerCount = "";
    public LinearLayout emptyLayout;
    public TextView emptyText;

    /**
     * True only while a page-0 request is outstanding; initData and onLoadMore return early while
     * it is set, and refreshRunnable shows the spinner only if it is still true.
     */
    public boolean loading;
    /**
     * Holds the most recently parsed page; the adapter is always handed a copy of it, never this
     * list itself.
     */
    public List<Answer> answerList;
    /**
     * Index of the last requested page, starting at 0; handleData reads it to choose between
     * replace and append, so it must match the page being delivered.
     */
    public int pageNum = 0;
    /**
     * Sent to the server as "personid": either the other user's id or the signed-in user's id,
     * chosen in onCreate.
     */
    public String personId = "";
    public int initialPage = 1;

    /**
     * Posted rather than run directly, so the spinner appears only if the page-0 request is still
     * loading when the view runs it; a response that arrives first clears loading and the spinner
     * never shows.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                refreshLayout.setRefreshing(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_myask);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back);
        titleText = (TextView) findViewById(R.id.title);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.question_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.ask_recycleview);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyText = (TextView) findViewById(R.id.empty_content);

        // Registered here and unregistered in onDestroy, so refreshEvent is delivered only while
        // the screen exists.
        EventBus.getDefault().register(this);
        userId = getIntent().getStringExtra("userid");       //用户在别人中心
        userName = getIntent().getStringExtra("txt");
        answerCount = getIntent().getStringExtra("num");
        // A non-empty id that differs from the signed-in user means another user's collection,
        // titled with the "txt" extra; a missing, empty or own id falls back to the own list. For
        // example "num" = "12" gives the title 收藏的回答(12), while "0" or an empty value gives the
        // bare title.
        if (userId != null && !"".equals(userId) && !(getUserid().equals(userId))) {
            personId = userId;
            titleText.setText(userName + "的收藏");
        } else {
            if (!StringUtils.isEmptyOrNull(answerCount) && !"0".equals(answerCount)) {
                titleText.setText("收藏的回答(" + answerCount + ")");
            } else {
                titleText.setText("收藏的回答");
            }
            personId = getUserid();
        }

        backButton.setOnClickListener(this);
        loadingDialog = new ImageDisplayHelper(this);

        adapter = new MyAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        //设置适配器
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.textColor);
        recyclerView.setLoadingMoreProgressStyle(0);
        // Pull-to-refresh on the list itself is turned off; refreshing is left to the surrounding
        // swipe layout, and the list keeps only load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page index is advanced before the request. A failure rolls it back, so the
                // next load-more asks for the failed page again.
                if (loading) {
                    return;
                }
                initData(++pageNum);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // The swipe layout is enabled only when the first attached child's decorated
                    // top is exactly 0, i.e. the list is scrolled fully up, so a downward drag
                    // anywhere else scrolls the list instead of refreshing it.
                    View firstVisibleView = recyclerView.getChildAt(0);
                    int firstVisiblePosition = layoutManager.getDecoratedTop(firstVisibleView); // 获取第一个View的顶部坐标
                    if (firstVisiblePosition == 0) {
                        // 启用 SwipeRefreshLayout
                        refreshLayout.setEnabled(true);
                    } else {
                        // 禁用 SwipeRefreshLayout
                        refreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh runs only with a connection; it resets the list's load-more state, sets
                // pageNum back to 0 and reloads the first page.
                if (NetworkUtils.isConnected(MyCollectActivity.this)) {
                    recyclerView.reset();
                    pageNum = 0;
                    initData(0);
                }
            }
        });


        // The first page is requested only when a connection exists; otherwise the screen starts
        // with no rows.
        if (NetworkUtils.isConnected(this)) {
            pageNum = 0;
            initData(0);
        }
    }

    /**
     * Requests one page and routes the result: page 0 drives the swipe spinner and the loading
     * flag, later pages drive the list's load-more footer. It returns at once while a page-0
     * request is outstanding, so a refresh or event arriving then is dropped rather than queued.
     */
    public void initData(int page) {
        if (loading) {
            return;
        }
        if (page == 0) {
            loading = true;
            refreshLayout.post(refreshRunnable);
        } else {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
        recyclerView.prepareLoading();
        JSONObject jo = new JSONObject();
        try {
            // userid is always the signed-in user, while personid names whose collection is being
            // fetched.
            jo.put("userid", getUserid());
            jo.put("pagenum", page);
            jo.put("personid", personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerApi.request("qa-15", this, jo.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {

                try {
                    // The page-0 flag and spinner are cleared before parsing, so even a malformed
                    // body lets the next request through.
                    if (page == 0) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                    // Ends the load-more footer for either kind of page.
                    recyclerView.loadMoreComplete();
                    if (!StringUtils.isEmptyOrNull(s)) {
                        JSONObject jo = new JSONObject(s);
                        // Status "0" means success; any other status shows an error toast and
                        // closes the screen.
                        if ("0".equals(jo.getString("status"))) {
                            answerList = JsonParser.parseList(jo.getJSONArray("answerlist")
                                    .toString(), Answer.class);
                            if (answerList != null && answerList.size() > 0) {     //有动态
                                refreshLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                // Passes a fresh copy, so the adapter owns its list independently
                                // of answerList.
                                handleData(new ArrayList<>(answerList));
                            } else {
                                // An empty first page clears the rows and shows the empty message,
                                // naming the viewed user when the userid extra was non-empty; an
                                // empty later page only marks the end of the list.
                                if (page == 0) {
                                    adapter.replaceData(new ArrayList<>());
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    if (userId != null && !"".equals(userId)) {
                                        emptyText.setText(userName + "还没有收藏过回答");
                                    } else {
                                        emptyText.setText("您还没有收藏过回答");
                                    }
                                } else {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        } else {
                            ToastUtils.show("出错了");
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                // On failure only the matching indicator is reset, and a later page's advance of
                // pageNum is undone unless a refresh has reset it meanwhile.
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

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick() reports as too quick are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops a refreshRunnable still queued on the view, so it cannot run after the screen is
        // gone.
        refreshLayout.removeCallbacks(refreshRunnable);
        loadingDialog = null;
    }

    /**
     * Holds the list rows; the activity calls replaceData for page 0 and appendData for later
     * pages, and each call redraws the whole list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        public Context context;
        /**
         * Replaced wholesale by replaceData, so the list passed in there becomes the adapter's
         * own.
         */
        public ArrayList<Answer> answers = new ArrayList<>();

        public MyAdapter(Context context) {
            this.context = context;
        }

        public void appendData(ArrayList<Answer> messages) {
            answers.addAll(messages);
            notifyDataSetChanged();
        }

        /**
         * Clears the previous list before swapping in the new one; the caller must not keep
         * changing the list it passed in, since the adapter now holds that same object.
         */
        public void replaceData(ArrayList<Answer> messages) {
            if (answers != null && answers.size() > 0) {
                answers.clear();
            }
            answers = messages;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout params set on the item's root in XML are not
            // applied.
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_mycollect, null);
            return new MyViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final Answer answer = answers.get(position);
            // Only the last row hides bottomLayout and every other row shows it; both branches are
            // needed because holders are reused between positions.
            if (position == answers.size() - 1) {
                holder.bottomLayout.setVisibility(View.GONE);
            } else {
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }
            // A head picture path not starting with "http" is made absolute with the base URL,
            // while level pictures below use the image URL instead; an empty value shows the
            // default head drawable.
            String headPic = answer.getAuserheadpic();
            if (!StringUtils.isEmptyOrNull(headPic)) {
                if (!headPic.startsWith("http")) {
                    headPic = ApiConfig.getBaseUrl() + headPic;
                }
                ImageLoader.loadWithDefault(headPic, R.drawable.user_card_head, holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.user_card_head);
            }
            int maxWidth = DensityUtil.getScreenWidth(context);
            {
                if (answer.getIsauthentication() != null && "Y".equalsIgnoreCase(answer.getIsauthentication())) {        //已认证用户
                    holder.authIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.authIcon.setVisibility(View.GONE);
                }
            }
            // Stays 0 when no level picture is shown, so the level picture then takes no width
            // from the name.
            int levelPicWidth = 0;
            int iconWidth = DensityUtil.dp2px(context, 40);
            String level;
            int timeMaxWidth;
            if ((answer.getAuserlevelpic() != null) && (!("".equals(answer.getAuserlevelpic())))) {
                level = answer.getAuserlevelpic();
                holder.levelIcon.setVisibility(View.VISIBLE);
                if (!level.startsWith("http") && !level.startsWith("https")) {
                    level = ApiConfig.getImageUrl() + level;
                }
                ImageLoader.load(level, holder.levelIcon);
                // measure(0, 0) measures with unspecified size to read the view's natural width
                // before layout.
                holder.levelIcon.measure(0, 0);
                levelPicWidth = holder.levelIcon.getMeasuredWidth();
            } else {
                holder.levelIcon.setVisibility(View.GONE);
            }
            holder.contentText.setText(answer.getAcontent());

            String timeCh;

            try {
                // Likes are appended only when the count is not "0", e.g. "3" gives the formatted
                // time followed by "   ·   3赞"; any exception while formatting leaves the time
                // line empty.
                if ("0".equals(answer.getAzannum())) {
                    timeCh = TimeFormatUtils.format(answer.getAcreatetime());
                } else {
                    timeCh = TimeFormatUtils.format(answer.getAcreatetime()) + "   ·   " + answer.getAzannum() + "赞";
                }
            } catch (Exception e) {
                timeCh = "";
            }
            holder.timeText.setText(timeCh);

            holder.timeText.measure(0, 0);
            timeMaxWidth = holder.timeText.getMeasuredWidth();
            String nickname = answer.getAusername();
            holder.nameText.setText(nickname);
            // The name gets the screen width left after 40dp, 50dp, the time text and the level
            // picture. For example, with dp2px at density 3 on a 1080px screen, a 200px time text
            // and a 60px level picture: 1080 - (120 + 150 + 200 + 60) = 550px.
            maxWidth -= (iconWidth + DensityUtil.dp2px(context, 50)
                    + timeMaxWidth + levelPicWidth);
            holder.nameText.setMaxWidth(maxWidth);      //限制宽度

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The title's left margin depends on what precedes it: 2dp after the jing picture, 7dp
            // when usershang is set and not "N", otherwise 12dp; the right margin is always 12dp.
            if (StringUtils.isEmptyOrNull(answer.getQpic())) {
                holder.jingIcon.setVisibility(View.GONE);
                if (StringUtils.isEmptyOrNull(answer.getUsershang())
                        || "N".equalsIgnoreCase(answer.getUsershang())) {
                    layoutParams.setMargins(DensityUtil.dp2px(context, 12), 0,
                            DensityUtil.dp2px(context, 12), 0);
                } else {
                    layoutParams.setMargins(DensityUtil.dp2px(context, 7), 0,
                            DensityUtil.dp2px(context, 12), 0);
                }
            } else {
                holder.jingIcon.setVisibility(View.VISIBLE);
                ImageLoader.load(answer.getQpic(), holder.jingIcon);
                layoutParams.setMargins(DensityUtil.dp2px(context, 2), 0, DensityUtil
                        .dp2px(context, 12), 0);
            }
            holder.titleText.setLayoutParams(layoutParams);

            // A "Y" usershang title starts with the IconSpan drawn over the four placeholder
            // characters, then appends 赏, the points and the question title. Colour and 16dp size
            // cover the first qpoint.length() + 1 characters: for qpoint "50" that is 赏50.
            if (!StringUtils.isEmptyOrNull(answer.getUsershang()) && "Y".equalsIgnoreCase(answer.getUsershang())) {
                holder.countdownLayout.setVisibility(View.GONE);
                IconSpan iconSpan = new IconSpan(context, R.mipmap.home_qa_ic_marginon);
                SpannableString spannableString = new SpannableString("icon");
                spannableString.setSpan(iconSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleText.setText(spannableString);

                String shangStr = "赏" + answer.getQpoint() + answer
                        .getQtitle();
                SpannableStringBuilder style = new SpannableStringBuilder(shangStr); //富文本
                //设置部分文字颜色
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color
                        .RED);
                style.setSpan(foregroundColorSpan, 0, answer.getQpoint().length() + 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                AbsoluteSizeSpan reward = new AbsoluteSizeSpan(DensityUtil.dp2px(context, 16));
                style.setSpan(reward, 0, answer.getQpoint().length() + 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.titleText.append(style);

                holder.titleText.setMaxLines(2);
            } else {
                holder.titleText.setText(answer.getQtitle());
                String qpoint = answer.getQpoint();
                // Other rows show the countdown only when qpoint is set and not "0" and qlefttime
                // parses to a positive number, which goes straight to CountdownView.start together
                // with the points label.
                if (!"0".equals(qpoint) && !StringUtils.isEmptyOrNull(qpoint)) { //有悬赏
                    String endTime = answer.getQlefttime();
                    if (!StringUtils.isEmptyOrNull(endTime)) {
                        long mEndTime = Long.parseLong(endTime);
                        if (StringUtils.isEmptyOrNull(endTime) || mEndTime <= 0) {
                            holder.countdownLayout.setVisibility(View.GONE);
                        } else {
                            holder.countdownLayout.setVisibility(View.VISIBLE);
                            holder.pointText.setText("悬赏" + qpoint + "金币");
                            holder.countdownView.start(mEndTime);
                        }
                    } else {
                        holder.countdownLayout.setVisibility(View.GONE);
                    }
                } else { //无悬赏
                    holder.countdownLayout.setVisibility(View.GONE);
                }
            }

            // Title, avatar, name and the whole row all open AnswerDetailActivity with the row's
            // apk as the "apk" extra.
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyCollectActivity.this, AnswerDetailActivity.class);
                    intent.putExtra("apk", answer.getApk());
                    startActivity(intent);
                }
            });

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyCollectActivity.this, AnswerDetailActivity.class);
                    intent.putExtra("apk", answer.getApk());
                    startActivity(intent);
                }
            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyCollectActivity.this, AnswerDetailActivity.class);
                    intent.putExtra("apk", answer.getApk());
                    startActivity(intent);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, AnswerDetailActivity.class);
                    intent.putExtra("apk", answer.getApk());
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return answers.size();

        }

        /**
         * Looks up the item views once when a row is inflated, so binding does not repeat
         * findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rootLayout;
            public CircleImageView avatar;
            public TextView nameText, contentText, timeText, cancelText;
            public ImageView levelIcon;
            public ImageView authIcon;
            public GridView gridView;
            public LinearLayout prodList;

            public ImageView picImage;
            public LinearLayout countdownLayout;
            public CountdownView countdownView;
            public TextView pointText;
            public ImageView jingIcon;
            public TextView titleText;
            public LinearLayout bottomLayout;

            public MyViewHolder(View rootView) {
                super(rootView);

                avatar = rootView.findViewById(R.id.user_header);
                nameText = rootView.findViewById(R.id.username);
                levelIcon = rootView.findViewById(R.id.status);
                authIcon = rootView.findViewById(R.id.is_renzheng);
                timeText = rootView.findViewById(R.id.time_zan);
                cancelText = rootView.findViewById(R.id.cancel_collect);
                contentText = rootView.findViewById(R.id.answer_txt);
                picImage = rootView.findViewById(R.id.picimage);
                gridView = rootView.findViewById(R.id.grid_view);
                prodList = rootView.findViewById(R.id.prod_listview);
                titleText = rootView.findViewById(R.id.titletxt);
                jingIcon = rootView.findViewById(R.id.detail_jing);
                countdownLayout = rootView.findViewById(R.id.item_daojishi_layout);
                countdownView = rootView.findViewById(R.id.askitem_countdownView);
                pointText = rootView.findViewById(R.id.item_jifen);
                rootLayout = rootView.findViewById(R.id.list_item_root);
                bottomLayout = rootView.findViewById(R.id.bottomLayout);
            }
        }
    }

    /**
     * 处理数据
     */
    public void handleData(ArrayList<Answer> qalistInfos) {
        // Decides by the pageNum field rather than the response's page, so it relies on pageNum
        // still matching the request that delivered these rows.
        if (pageNum == 0) {
            adapter.replaceData(qalistInfos);
        } else {
            adapter.appendData(qalistInfos);
        }
    }

    /**
     * Runs on the main thread and restarts from page 0; unlike onRefresh it does not check the
     * connection, and initData drops it while a page-0 request is still outstanding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void refreshEvent(RefreshEvent2 event) {
        if (event.isRefresh()) {
            //刷新数据
            pageNum = 0;
            initData(0);
        }
    }
}
