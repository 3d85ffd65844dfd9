/*
 * Shows paged knowledge-question search results that are driven by search events from the event
 * bus. A type "3" SearchEvent with a new keyword resets paging and calls loadSearchResults, which
 * sends a "livenew-09" request. SearchCallback drops replies for outdated keywords. It then
 * replaces the list (page 0) or appends to it (later pages), shows the empty view, or switches to
 * an error state with a retry. The adapter highlights the keyword and picks each answer label from
 * the response's VIP flag and the item's answer type. Tapping an item posts an EmptyStateEvent and
 * opens the question, but only after a "knowledge-08" quota check when the user is not VIP. The
 * fragment registers on the bus in onCreateView and unregisters in onDestroy.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.version5.knowledge.QuestionDetailActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity;
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo;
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

import unnamed.DensityUtils;
import unnamed.DialogBuilder;
import unnamed.EmptyStateEvent;
import unnamed.HttpRequest;
import unnamed.KeyboardUtils;
import unnamed.ResponseCallback;
import unnamed.SearchEvent;
import unnamed.StringHighlighter;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

public class SearchKnowledgeFragment extends Fragment {

    public MySwipeRefreshLayout refreshLayout;
    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    public RelativeLayout emptyView;
    public TextView goToCommunityView;
    /**
     * Current search text. It starts empty, so loadSearchResults does nothing until an event sets
     * it, and each reply is compared with it so that stale results are ignored.
     */
    public String keyword = "";
    public MyAdapter adapter;
    /**
     * Zero-based page sent as pagenum. New searches, pull refresh and retry set it to 0, and
     * load-more increments it before requesting.
     */
    public int pageIndex = 0;
    /**
     * Last parsed response. The adapter reads its VIP flag on every bind and click, so rows depend
     * on a successful parse having set it.
     */
    public LiveNew09Info liveInfo;
    /**
     * Items from the latest successful reply. On page 0 this same list object becomes the
     * adapter's backing list through setItems.
     */
    public List<LiveNew09Info.Knowledgelist> knowledgeList;
    /**
     * Only set for page-0 loads, so it blocks duplicate first-page requests, and load-more while a
     * first page is loading.
     */
    public boolean loading;
    /**
     * Posted rather than run directly, so the spinner starts on a later main-thread pass. It
     * checks loading again, so a reply that arrives first keeps the spinner off.
     */
    public Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(loading && refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
    };
    /**
     * Set by an empty-keyword event, so that a request already in flight can still parse its reply
     * but will not show it.
     */
    public boolean emptyInput = false;
    /**
     * Main-thread handler that ignores invalid events, other types and a repeat of the current
     * keyword. It clears loading before reloading so that a pending old first page cannot block
     * the new one; that old reply is later dropped by the keyword check in SearchCallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(SearchEvent event) {
        if(event.isValid() && "3".equals(event.getType())) {
            if(keyword.equals(event.getKeyword())) {
                return;
            }
            keyword = event.getKeyword();
            if(!keyword.isEmpty()) {
                emptyInput = false;
                pageIndex = 0;
                recyclerView.reset();
                emptyView.setVisibility(View.GONE);
                loading = false;
                loadSearchResults(keyword);
            } else {
                // An empty keyword hides both the list and the empty view, and sends no request.
                emptyInput = true;
                refreshLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_userlivenews, container, false);
        // The guard prevents double registration, because the view can be recreated while the
        // instance stays registered until onDestroy.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.myswiperefreshlayout);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerviewShow);
        stateView = (MultiStateView) rootView.findViewById(R.id.stateview_layout);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty);
        goToCommunityView = (TextView) rootView.findViewById(R.id.goToCommunity);
        // The link to the community is never shown in this search tab.
        goToCommunityView.setVisibility(View.GONE);
        refreshLayout.setColorSchemeResources(R.color.textColor);
        refreshLayout.setRefreshing(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreProgressStyle(0);
        // XRecyclerView only handles load-more; pull-to-refresh comes from the surrounding swipe
        // layout.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Load-more is refused while a first page is loading; loadMoreComplete closes the
                // footer so it can trigger again later.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                // The page is advanced before the request, so pagenum carries the next page, for
                // example 0 becomes 1.
                pageIndex++;
                loadSearchResults(keyword);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.reset(); //下拉刷新
                pageIndex = 0;
                loadSearchResults(keyword);
            }
        });
        // Enables swipe refresh only while the first visible child's top edge is at 0, so a pull
        // in mid-list scrolls instead of refreshing. Every scroll-state change also hides the
        // keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                //判断是当前layoutManager是否为LinearLayoutManager

                if (layoutManager instanceof LinearLayoutManager) {

                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;

                    //获取第一个可见view的Top
                    int top = linearManager.getDecoratedTop(recyclerView.getChildAt(0));

                    // 只有列表在顶部时才允许下拉刷新
                    if (top == 0) {
                        refreshLayout.setEnabled(true);
                    }else {

                        refreshLayout.setEnabled(false);

                    }

                }

                KeyboardUtils.hideKeyboard(getActivity());

            }



            @Override

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

            }

        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreateView; events after this no longer reach the fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns at once for an empty keyword or while a first page is loading. For page 0 it sets
     * loading and posts the spinner runnable. For later pages it clears loading and stops the
     * spinner, because the list footer shows progress instead. For example, keyword "tax" on page
     * 2 sends {"search":"tax","userid":…,"type":"6","pagenum":2}.
     */
    public void loadSearchResults(String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        if(loading) {
            return;
        }
        if(pageIndex == 0) {
            loading = true;
            refreshLayout.post(showRefreshRunnable);
        } else {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
        recyclerView.prepareLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search", keyword);
            jsonObject.put("userid", UserUtil.getUserId(getActivity()));
            jsonObject.put("type", "6");
            jsonObject.put("pagenum",pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback captures this keyword so that its reply can be matched with the search
        // still on screen.
        HttpRequest.request("livenew-09", getActivity(), jsonObject.toString(), new SearchCallback(this, keyword));
    }

    /**
     * Handles one search reply. It uses the fragment's pageIndex as it is when the reply arrives
     * to choose between first-page and load-more handling.
     */
    private class SearchCallback implements ResponseCallback {

        private final SearchKnowledgeFragment fragment;
        private final String keyword;

        public SearchCallback(SearchKnowledgeFragment fragment, String keyword) {
            this.fragment = fragment;
            this.keyword = keyword;
        }

        @Override
        public void onSuccess(String msg) {
            // A reply for a keyword the user has since replaced is dropped without touching any
            // view.
            if(!keyword.equals(fragment.keyword)) {
                return;
            }
            // Indicators are stopped before parsing, so they end even if parsing throws below.
            if(pageIndex == 0) {
                loading = false;
                refreshLayout.setRefreshing(false);
            } else {
                recyclerView.loadMoreComplete();
            }
            try {
                if(!StringUtils.isEmpty(msg)) {
                    liveInfo = JSON.parseObject(msg, LiveNew09Info.class);
                    // liveInfo is still updated, but an emptied search box suppresses the display.
                    if(emptyInput) {
                        return;
                    }
                    // Status "0" is the only branch that shows content; any other status takes the
                    // error path.
                    if("0".equals(liveInfo.getStatus())) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        knowledgeList = liveInfo.getKnowledgelist();
                        stateView.setViewState(0);
                        if(knowledgeList != null && knowledgeList.size() >0) {
                            // Page 0 replaces the list, while later pages append; for example, 10
                            // items plus 10 more give 20 rows.
                            if(pageIndex == 0) {
                                adapter.setItems(knowledgeList);
                            } else {
                                adapter.addItems(knowledgeList);
                            }
                        } else {
                            // An empty first page posts an "empty" EmptyStateEvent for other
                            // subscribers and swaps the list for the empty view. An empty later
                            // page only marks the end of loading.
                            if(pageIndex == 0) {
                                EmptyStateEvent emptyStateEvent = new EmptyStateEvent("empty");
                                EventBus.getDefault().post(emptyStateEvent);
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                recyclerView.noMoreLoading();
                            }
                        }
                    } else {
                        // Switches to state 1 and wires its retry button to this callback.
                        // setOnClickListener replaces any earlier listener, so repeated errors do
                        // not stack.
                        stateView.setViewState(1);
                        View retryBtn = stateView.getView(1).findViewById(R.id.retry);
                        retryBtn.setOnClickListener(new RetryClickListener(this));
                        ToastUtil.instance.show(liveInfo.getMsg());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Only stops the spinner or footer; the list, the state view and loading for later pages
         * are left unchanged.
         */
        @Override
        public void onFailure(String msg) {
            if(!keyword.equals(fragment.keyword)) {
                return;
            }
            if(pageIndex == 0) {
                loading = false;
                refreshLayout.setRefreshing(false);
            } else {
                recyclerView.loadMoreComplete();
            }
        }

        /**
         * Retry for an error state. The click posts the work to a Handler on the clicking (main)
         * thread, so it runs after the click dispatch ends. It then shows content state and
         * reloads page 0 with the callback's keyword.
         */
        private class RetryClickListener implements View.OnClickListener {

            private final SearchCallback callback;

            public RetryClickListener(SearchCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(View v) {
                new Handler().post(new RetryRunnable(this));
            }

            private class RetryRunnable implements Runnable {

                private final RetryClickListener listener;

                public RetryRunnable(RetryClickListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    this.listener.callback.fragment.stateView.setViewState(0);
                    SearchCallback callback = this.listener.callback;
                    callback.fragment.pageIndex = 0;
                    callback.fragment.loadSearchResults(callback.keyword);
                }
            }
        }

    }

    /**
     * The backing list starts as an empty ArrayList. setItems keeps the given list rather than
     * copying it, so later addItems calls append into that same object. Each change rebinds every
     * row.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        public List<LiveNew09Info.Knowledgelist> items;

        public MyAdapter() {
            items = new ArrayList<>();
        }

        public void addItems(List<LiveNew09Info.Knowledgelist> newItems) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void setItems(List<LiveNew09Info.Knowledgelist> newItems) {
            items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_community_layout, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The arrow and content views are hidden. The question is highlighted only if it
            // contains the keyword, and that contains test is case-sensitive.
            LiveNew09Info.Knowledgelist item = items.get(position);
            holder.arrowIcon.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            SpannableStringBuilder qSsb;
            if(item.getQuestion().contains(keyword)) {
                qSsb = StringHighlighter.highlight(item.getQuestion(), keyword);
                holder.questionText.setText(qSsb);
            } else {
                qSsb = StringHighlighter.toSpannable(item.getQuestion());
                holder.questionText.setText(qSsb);
            }
            // Layout params are changed in place on a reused holder, so every branch below sets
            // width, text, colour and the trailing icon again. This keeps a previous row's state
            // from leaking into the next one.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.answerText.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.answerText.setMaxLines(1);
            // With the VIP flag set: an empty answer gets the no-answer label with an icon, answer
            // type "3" shows the answer text in grey across the full width, and any other type
            // gets the listen label with an icon. Without the flag, the label depends only on
            // whether an answer exists.
            if(getLiveInfo().isIfKnowledgeVip()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                String answer = item.getAnswer();
                if(StringUtils.isEmpty(answer)) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.answerText.setText("暂无回答");
                    Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.knowledge_gengduocheng);
                    if(drawable != null) {
                        // Bounds start 1dp below the top and end at the drawable's minimum height,
                        // so the icon sits 1dp lower and shorter; the padding leaves 3dp between
                        // text and icon.
                        drawable.setBounds(0, DensityUtils.dp2px(getActivity(), 1.0F), drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        holder.answerText.setCompoundDrawablePadding(DensityUtils.dp2px(getActivity(),3.0F));
                        holder.answerText.setCompoundDrawables(null, null, drawable, null);
                    }
                    holder.answerText.setTextColor(Color.parseColor("#ed5514"));
                } else {
                    // Only answer type "3" shows the answer text itself, highlighted when it
                    // contains the keyword.
                    if("3".equals(item.getAnswertype())) {
                        holder.answerText.setTextColor(Color.parseColor("#777777"));
                        if(answer.contains(keyword)) {
                            SpannableStringBuilder ansSsb = StringHighlighter.highlight(answer, keyword);
                            holder.answerText.setText(ansSsb);
                        } else {
                            SpannableStringBuilder ansSsb = StringHighlighter.withColor(answer, Color.parseColor("#777777"));
                            holder.answerText.setText(ansSsb);
                        }
                        // Clears any icon left on this reused holder from an earlier row.
                        holder.answerText.setCompoundDrawables(null, null, null, null);
                    } else {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.answerText.setText("收听回答");
                        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.knowledge_gengduocheng);
                        if(drawable != null) {
                            drawable.setBounds(0, DensityUtils.dp2px(getActivity(), 1.0F), drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            holder.answerText.setCompoundDrawablePadding(DensityUtils.dp2px(getActivity(),3.0F));
                            holder.answerText.setCompoundDrawables(null, null, drawable, null);
                        }
                        holder.answerText.setTextColor(Color.parseColor("#ed5514"));
                    }
                }
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                if(StringUtils.isEmpty(item.getAnswer())) {
                    holder.answerText.setText("暂无回答");
                } else {
                    holder.answerText.setText("查看答案");
                }
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.knowledge_gengduocheng);
                if(drawable != null) {
                    drawable.setBounds(0, DensityUtils.dp2px(getActivity(), 1.0F), drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    holder.answerText.setCompoundDrawablePadding(DensityUtils.dp2px(getActivity(),3.0F));
                    holder.answerText.setCompoundDrawables(null, null, drawable, null);
                }
                holder.answerText.setTextColor(Color.parseColor("#ed5514"));
            }
            holder.statusText.setVisibility(View.GONE);

            // Each bind makes a new listener that captures this row's item. The click first posts
            // an "ok" EmptyStateEvent with title, category "6", id and type. VIP users then go
            // straight to the detail screen; others go through openQuestion.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmptyStateEvent emptyStateEvent = new EmptyStateEvent("ok");
                    emptyStateEvent.setTitle(item.getQuestion());
                    emptyStateEvent.setCategory("6");
                    emptyStateEvent.setItemId(item.getQuestionid());
                    emptyStateEvent.setItemType(item.getType());
                    EventBus.getDefault().post(emptyStateEvent);
                    if (getLiveInfo().isIfKnowledgeVip()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), QuestionDetailActivity.class);
                        intent.putExtra("questionid", item.getQuestionid());
                        intent.putExtra("questiontype", item.getType());
                        startActivity(intent);
                    } else {
                        openQuestion(item.getQuestionid(), item.getType());
                    }
                }
            });
        }

        /**
         * Caches the row's views once per holder so binding needs no lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public View contentView;

            public ImageView arrowIcon;
            public TextView questionText;
            public TextView answerText;
            public TextView statusText;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.contentView = itemView.findViewById(R.id.content);
                this.arrowIcon = (ImageView) itemView.findViewById(R.id.arrow);
                this.questionText = (TextView) itemView.findViewById(R.id.question);
                this.answerText = (TextView) itemView.findViewById(R.id.answer);
                this.statusText = (TextView) itemView.findViewById(R.id.status);
            }
        }

    }

    /**
     * Returns the last parsed response, which is null until a successful search has been parsed.
     */
    private LiveNew09Info getLiveInfo(){
        return liveInfo;
    }

    /**
     * Sends userId and questionId to "knowledge-08". An empty usenum or any value other than "0"
     * opens the detail screen. usenum "0" shows a dialog whose confirm button opens VipActivity.
     * An empty reply or a failure does nothing.
     */
    private void openQuestion(final String questionid, final String questiontype){
        JSONObject jsonObject = new JSONObject();
        final String userid =  UserUtil.getUserId(getActivity());
        try {
            jsonObject.put("userId",userid);
            jsonObject.put("questionId",questionid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.requestKnowledge("knowledge-08", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                if(!StringUtils.isEmpty(msg)){
                    CircleCommonInfo circleCommonInfo = JSON.parseObject(msg, CircleCommonInfo.class);
                    if(StringUtils.isEmpty(circleCommonInfo.getUsenum())){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), QuestionDetailActivity.class);
                        intent.putExtra("questionid", questionid);
                        intent.putExtra("questiontype", questiontype);
                        startActivity(intent);
                    } else {
                        if("0".equals(circleCommonInfo.getUsenum())) {
                            final String num = circleCommonInfo.getNum();
                            // num is inserted twice, once in each clause of the message.
                            String msgInfo = "每人每月可免费学习"+num+"条，你已学习"+num+"条，加入VIP会员，畅学所有";
                            new DialogBuilder().show(getActivity(), msgInfo, "", true, "加入会员", true, "取消", new DialogBuilder.DialogListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), VipActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), QuestionDetailActivity.class);
                            intent.putExtra("questionid", questionid);
                            intent.putExtra("questiontype", questiontype);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
}
