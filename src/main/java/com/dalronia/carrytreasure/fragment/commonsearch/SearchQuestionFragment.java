/*
 * Shows search results for question posts in a list with swipe-to-refresh and load-more paging. An
 * EventBus search event supplies the keyword, which resets paging and starts a request.
 * loadQuestions sends the keyword, user id and page number to the "livenew-09" endpoint and hands
 * the reply to SearchQuestionCallback. The loading flag, pageNum and keyword are shared by the
 * event handler, the refresh and load-more listeners and the adapter, which highlights the keyword
 * in titles. Tapping a result or the community button opens the matching screen, or the login
 * screen when no user id is stored.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW49;
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info;
import com.dalronia.carrytreasure.view.MultiStateView;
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

import unnamed.EmptyStateEvent;
import unnamed.HttpRequest;
import unnamed.KeyboardUtils;
import unnamed.SearchEvent;
import unnamed.StringHighlighter;
import unnamed.StringUtils;
import unnamed.UserUtil;

/**
 * 搜索 问答贴
 */
public class SearchQuestionFragment extends Fragment {

    public MySwipeRefreshLayout swipeRefreshLayout;
    public MyAdapter adapter;
    public MultiStateView stateView;
    public RelativeLayout emptyLayout;
    public TextView communityButton;
    public XRecyclerView recyclerView;
    /**
     * Starts empty so the first non-empty search event always differs from it; the adapter also
     * reads it when highlighting titles.
     */
    public String keyword = "";
    /**
     * Zero-based page index: 0 is a fresh search or pull-to-refresh, and each load-more adds one.
     */
    public int pageNum = 0;
    /**
     * Blocks overlapping requests; only the page-0 branch of loadQuestions sets it to true.
     */
    public boolean loading;
    public LiveNew09Info liveInfo;
    public List<LiveNew09Info.Questionlist> questionList;
    public LIVENEW49 liveBean;
    /**
     * Posted rather than run directly, and re-checks loading when it runs, so the spinner is not
     * shown if loading was cleared in the meantime.
     */
    public Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    };
    /**
     * Records whether the last accepted search event carried an empty keyword.
     */
    public boolean emptyKeyword = false;

    /**
     * Static accessors take the fragment as an argument, so code holding an instance can read or
     * replace its liveInfo and questionList.
     */
    public static LiveNew09Info getLiveInfo(SearchQuestionFragment fragment) {
        return fragment.liveInfo;
    }

    public static List<LiveNew09Info.Questionlist> getQuestionList(SearchQuestionFragment fragment) {
        return fragment.questionList;
    }

    /**
     * Receives search events on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(SearchEvent liveFollowBean) {
        if (liveFollowBean.isValid()) {
            // Only type "6" events belong to this list; any other type is dropped.
            if (!"6".equals(liveFollowBean.getType())) {
                return;
            }
            String keyword = liveFollowBean.getKeyword();
            // Re-sending the current keyword does nothing, so an unchanged search never reloads or
            // resets the list.
            if (this.keyword.equals(keyword)) {
                return;
            }
            this.keyword = keyword;
            // A new non-empty keyword restarts at page 0 and clears the recycler's paging state
            // before loading.
            if (!keyword.isEmpty()) {
                emptyKeyword = false;
                pageNum = 0;
                recyclerView.reset();
                emptyLayout.setVisibility(View.GONE);
                loadQuestions(this.keyword);
            } else {
                // An empty keyword hides both the result list and the empty layout instead of
                // sending a request.
                emptyKeyword = true;
                swipeRefreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the list, wires the refresh, load-more, scroll and button listeners, and registers
     * for search events.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_search_userlivenews, container, false);
        // The view can be created more than once during one fragment's life, while onDestroy
        // unregisters only once, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        swipeRefreshLayout = viewRoot.findViewById(R.id.swipeRefreshLayout);
        recyclerView = viewRoot.findViewById(R.id.lv_callRecord);
        stateView = viewRoot.findViewById(R.id.stateview);
        emptyLayout = viewRoot.findViewById(R.id.emptyLayout);
        communityButton = viewRoot.findViewById(R.id.goToCommunity);


        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        swipeRefreshLayout.setRefreshing(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreProgressStyle(0);
        // Pull-to-refresh is handled by the outer swipe layout, so the recycler's own refresh is
        // switched off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // While a request is in flight, the load-more indicator is closed at once without
                // advancing pageNum.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                // The page is advanced before loading, so loadQuestions sends the next page, for
                // example 1 after the first page 0.
                pageNum++;
                loadQuestions(keyword);
            }
        });

        // A refresh goes back to page 0, so loadQuestions takes its first-page branch and shows
        // the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.reset();
                pageNum = 0;
                loadQuestions(keyword);
            }
        });

        // Keeps pull-to-refresh from fighting the list scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // 获取可视的第一个view
                    View topView = recyclerView.getChildAt(0);
                    // Refresh is enabled only when the first visible child's top sits exactly at
                    // 0, meaning the list is scrolled to the top.
                    if (manager.getDecoratedTop(topView) == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
                // Runs on every scroll-state change, so any drag of the list closes the keyboard.
                KeyboardUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Sends a user with no stored id to login, with toNext "communityhome2" to mark the
        // destination; otherwise opens the community home directly.
        communityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity());
                Intent intent = new Intent();
                if (StringUtils.isEmpty(UserUtil.getUserId(getActivity()))) {
                    intent.setClass(getActivity(), ELoginActivity.class);
                    LoginData loginData = new LoginData();
                    loginData.setToNext("communityhome2");
                    intent.putExtra("loginData", loginData);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), CommunityHomeActivity.class);
                    startActivity(intent);
                }
            }
        });
        return viewRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    public static LiveNew09Info setLiveInfo(SearchQuestionFragment fragment, LiveNew09Info liveInfo) {
        fragment.liveInfo = liveInfo;
        return liveInfo;
    }

    /**
     * Sends one page request for the keyword; the reply goes to SearchQuestionCallback, which is
     * built with this fragment and the keyword.
     */
    public void loadQuestions(String keyword) {

        // Empty keywords never reach the server.
        if (keyword.isEmpty()) {
            return;
        }

        // A second call while loading is true is dropped, whichever listener made it.
        if (this.loading) {
            return;
        }
        // Page 0 marks the request as loading and shows the refresh spinner; later pages use the
        // recycler's load-more footer instead, so the spinner is turned off.
        if (this.pageNum == 0) {
            this.loading = true;
            swipeRefreshLayout.post(showRefreshRunnable);
        } else {
            this.loading = false;
            swipeRefreshLayout.setRefreshing(false);
        }
        // Resets the recycler's load-more state before the request goes out.
        recyclerView.prepareLoading();

        // The request body is JSON with the search text, user id, type "4" and page number; a put
        // failure is only logged, and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search", keyword);
            jsonObject.put("userid", UserUtil.getUserId(getActivity()));
            jsonObject.put("type", "4");
            jsonObject.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.request("livenew-09", getActivity(), jsonObject.toString(), new SearchQuestionCallback(this, keyword));

    }

    public static List<LiveNew09Info.Questionlist> setQuestionList(SearchQuestionFragment fragment, List<LiveNew09Info.Questionlist> questionList) {
        fragment.questionList = questionList;
        return questionList;
    }

    /**
     * Holds the result rows; rows are added only through addQuestions and setQuestions.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        public List<LiveNew09Info.Questionlist> questions = new ArrayList<>();

        @SuppressLint("NotifyDataSetChanged")
        public void addQuestions(List<LiveNew09Info.Questionlist> questions) {
            this.questions.addAll(questions);
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setQuestions(List<LiveNew09Info.Questionlist> questions) {
            this.questions = questions;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_search_community_layout, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Fills one row: a highlighted title, an optional answer preview, an answer-count line and
         * a click handler.
         */
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            final LiveNew09Info.Questionlist question = questions.get(position);
            // Icon and container are hidden on every bind, because recycled holders would
            // otherwise keep whatever state they had.
            holder.iconView.setVisibility(View.GONE);
            holder.itemContainer.setVisibility(View.GONE);

            // String.contains returns true for an empty keyword, so the highlight branch is also
            // taken when keyword is "".
            if (question.getQtitle().contains(keyword)) {
                SpannableStringBuilder stringBuilder = StringHighlighter.highlight(question.getQtitle(), keyword);
                holder.titleView.setText(stringBuilder);
            } else {
                SpannableStringBuilder stringBuilder = StringHighlighter.format(question.getQtitle());
                holder.titleView.setText(stringBuilder);
            }

            String previewText = question.getAcontent();
            if (StringUtils.isEmpty(previewText)) {
                holder.answerPreviewView.setVisibility(View.GONE);
            } else {
                holder.answerPreviewView.setVisibility(View.VISIBLE);
                holder.answerPreviewView.setText(previewText);
            }

            // For "5" the text reads "等5个回答"; a null, empty or "0" count replaces it with "暂无回答".
            String pindan = question.getQanswernum();
            String huida = "等" + pindan + "个回答";
            if (StringUtils.isEmpty(pindan) || "0".equals(pindan)) {
                huida = "暂无回答";
            }

            holder.answerCountView.setText(huida);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Posts an event carrying the title, type "4" and the question key before
                    // navigating, so subscribers are told which post was opened.
                    EmptyStateEvent event = new EmptyStateEvent("ok");
                    event.setTitle(question.getQtitle());
                    event.setType("4");
                    event.setQpk(question.getQpk());
                    EventBus.getDefault().post(event);
                    // The class set here is replaced in both branches below; only the extras
                    // differ.
                    Intent intent = new Intent(getActivity(), CommunityDetailActivity.class);
                    // A user with no id goes to login with toNext "comdetail" and the question
                    // key, so the login flow has what it needs to reach the same post.
                    if (StringUtils.isEmpty(UserUtil.getUserId(getActivity()))) {//未登录，需要到登录界面
                        intent.setClass(getActivity(), ELoginActivity.class);
                        LoginData loginData = new LoginData();
                        loginData.setToNext("comdetail");
                        loginData.setQpk(question.getQpk());
                        loginData.setApk("");
                        intent.putExtra("loginData", loginData);
                    } else {
                        intent.setClass(getActivity(), CommunityDetailActivity.class);
                        intent.putExtra("qpk", question.getQpk());
                        intent.putExtra("apk", "");//否则跳到社区的问答贴详情
                    }
                    startActivity(intent);
                }
            });
        }

        /**
         * Looks up the row views once per holder so binding does not search the layout again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View itemContainer;
            public ImageView iconView;
            public TextView titleView;
            public TextView answerPreviewView;
            public TextView answerCountView;

            public MyViewHolder(View itemView) {
                super(itemView);
                itemContainer = itemView.findViewById(R.id.itemview);
                iconView = itemView.findViewById(R.id.colIcon);
                titleView = itemView.findViewById(R.id.title_view);
                answerPreviewView = itemView.findViewById(R.id.answer_preview_view);
                answerCountView = itemView.findViewById(R.id.answer_count_view);

            }
        }
    }
}
