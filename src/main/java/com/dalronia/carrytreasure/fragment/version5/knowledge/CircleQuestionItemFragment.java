/*
 * Shows one paged list of circle questions under a header with the question count, and keeps both
 * in step with ask and answer events. initView3 reads the arguments, builds the header, adapter
 * and list, and registers on EventBus. initData then shows view state 3 and starts the first page
 * and count requests, so it relies on the views set in initView3. Scrolling to the end raises
 * pageNum and appends the next page, while page 0 replaces the adapter data, and an ask or answer
 * refresh event resets paging and reloads the list and the count.
 */
package com.dalronia.carrytreasure.fragment.version5.knowledge;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgeMyQuestionAdapter;
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleQNumInfo;
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeInfo;
import com.dalronia.carrytreasure.bean.version5.knowledge.QuestionBean;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequest;
import unnamed.RefreshEvent;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;
import unnamed.DensityUtils;

public class CircleQuestionItemFragment extends LazyFragment{

    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    public String userId;
    public KnowledgeMyQuestionAdapter adapter;
    public String type;
    public String circleId;
    public String qaNum;
    public TextView countText;
    public boolean ifEnd;
    /**
     * Zero-based page index sent as pagenum; 0 means the adapter data is replaced rather than
     * appended, and only askDone sets it back to 0.
     */
    public int pageNum = 0;
    public QuestionBean tips;
    /**
     * Set once the tips item has been put in front of page 0 and never cleared, so after askDone
     * resets paging the reloaded first page has no tips item.
     */
    public boolean tipsAdded = false;
    public String role;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_courselist;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void askDone(RefreshEvent refreshEvent){
        // Only ask and answer refresh events reset paging to the first page.
        if (!refreshEvent.isRefresh() || !("knowledgeAskDone".equals(refreshEvent.getType())
                || "knowledgeAnswerDone".equals(refreshEvent.getType()))) {
            return;
        }
        pageNum = 0;
        recyclerView.reset();
        // Both branches make the same list and count requests for page 0.
        if (refreshEvent.isRefresh() && "knowledgeAskDone".equals(refreshEvent.getType())) {
            loadQuestions();
            loadQuestionCount();
        }else if (refreshEvent.isRefresh() && "knowledgeAnswerDone".equals(refreshEvent.getType())) {
            loadQuestions();
            loadQuestionCount();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // View state 3 stays until the first list response sets state 0 or the retry state.
        stateView.setViewState(3);
        loadQuestions();
        loadQuestionCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void initView3(View view) {
        super.initView3(view);
        // Guarded because EventBus rejects a second registration of the same subscriber; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        userId = UserUtil.getUserId(getActivity());
        recyclerView = (XRecyclerView) view.findViewById(R.id.course_list);
        stateView = (MultiStateView) view.findViewById(R.id.frag_course_state);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setBackgroundColor(Color.parseColor("#f1f1f1"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // pageNum is raised before the request, so the first scroll to the end asks for page 1.
        recyclerView.setLoadingListener(() -> {
            pageNum++;
            loadQuestions();
        });

        // The header starts at zero, is replaced from the qanum argument and then from the
        // circle-10 response; with a bundle but no qanum the text contains null, since string
        // concatenation renders a null reference that way.
        countText = new TextView(getActivity());
        countText.setText("0个问题");
        countText.setTextSize(13);
        countText.setTextColor(Color.parseColor("#888888"));
        countText.setPadding(DensityUtils.dp2px(getActivity(), 15),0,0,0);
        recyclerView.addHeaderView(countText);
        String from = "circleQuestion";
        Bundle bundle = getArguments();
        if(null != bundle){
            type = bundle.getString("id");
            ifEnd = bundle.getBoolean("ifend",false);
            circleId = bundle.getString("circleId");
            qaNum = bundle.getString("qanum");
            tips = (QuestionBean) bundle.getSerializable("tips");
            role = bundle.getString("role");
            // Types 03 and 04 switch the adapter's source tag to circleQBeAnswer; any other type,
            // or no bundle, keeps circleQuestion.
            if("03".equals(type) || "04".equals(type)){
                from = "circleQBeAnswer";
            }
            countText.setText("共"+qaNum+"个问题");
        }
        adapter = new KnowledgeMyQuestionAdapter(getActivity(),from);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The child at adapter position 0 gets 10dp above it and every child gets 10dp
                // below it.
                if(parent.getChildAdapterPosition(view) == 0){
                    outRect.top = DensityUtils.dp2px(getActivity(),10);
                }
                outRect.bottom  = DensityUtils.dp2px(getActivity(),10);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts userid, pagenum, type and circleid to circle-05 and handles the answer for the current
     * pageNum; a JSONException is only logged, so any field not yet put is left out of the body.
     */
    private void loadQuestions() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userId);
            jsonObject.put("pagenum",pageNum);
            jsonObject.put("type",type);
            jsonObject.put("circleid",circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("circle-05", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                // The load-more listener always raises pageNum first, so page 0 requests never
                // come from it and skip loadMoreComplete.
                if(pageNum != 0){
                    recyclerView.loadMoreComplete();
                }
                // State 0 is set first so that the branches below can override it with state 2 or
                // the retry state.
                stateView.setViewState(0);
                if(StringUtils.isEmpty(responseInfo)){
                    showRetryView();
                }else{
                    KnowledgeInfo knowledgeInfo = JSON.parseObject(responseInfo,KnowledgeInfo.class);
                    if("0".equals(knowledgeInfo.getStatus())){
                        List<QuestionBean> dataList = knowledgeInfo.getAsklist();
                        if(pageNum == 0){
                            // Example: with tips set and a null or empty asklist on page 0, the
                            // list becomes just the tips item, so state 2 is not shown.
                            if(null != tips && !tipsAdded){
                                tipsAdded = true;
                                if(null == dataList){
                                    dataList = new ArrayList<>();
                                }
                                dataList.add(0,tips);
                            }
                            if(dataList == null || dataList.size() == 0){
                                stateView.setViewState(2);
                            }else{
                              adapter.resetAllData(dataList,role,circleId,ifEnd);
                            }
                        }else{
                            // An empty later page stops further loading and keeps the items
                            // already shown.
                            if(dataList == null || dataList.size() == 0){
                                recyclerView.noMoreLoading();
                            }else{
                               adapter.appendQuestions(dataList);
                            }
                        }
                    }else{
                        showRetryView();
                        ToastUtil.Toast2.show(knowledgeInfo.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                showRetryView();
            }
        });
    }

    /**
     * Posts userid and circleid to circle-10 and takes the count field that matches type; types
     * other than 01 to 04 leave qaNum as it was but still rewrite the header, and a failure keeps
     * the previous header text.
     */
    private void loadQuestionCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userId);
            jsonObject.put("circleid",circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("circle-10", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                if(!StringUtils.isEmpty(responseInfo)){
                    CircleQNumInfo circleQNumInfo = JSON.parseObject(responseInfo,CircleQNumInfo.class);
                    if("01".equals(type)){
                        qaNum = circleQNumInfo.getMyasknum();
                    }else if("02".equals(type)){
                        qaNum = circleQNumInfo.getJingnum();
                    }else if("03".equals(type)){
                        qaNum = circleQNumInfo.getAsknum();
                    }else if("04".equals(type)){
                        qaNum = circleQNumInfo.getNoansnum();
                        // Type 04 also sends its count out as a refreshUnAnswerNum event; this
                        // fragment's own askDone returns early for that type.
                        RefreshEvent refreshEvent = new RefreshEvent(true,"refreshUnAnswerNum");
                        refreshEvent.setNum(circleQNumInfo.getNoansnum());
                        EventBus.getDefault().post(refreshEvent);
                    }
                    countText.setText("共"+qaNum+"个问题");
                }
            }

            @Override
            public void onFailure(String errorInfo) {

            }
        });
    }

    /**
     * 显示加载失败的View
     */
    private void showRetryView() {
        // The retry listener is set again each time the error view is shown; a tap shows state 3
        // and reloads the current pageNum without resetting it.
        stateView.setViewState(1);
        View errorView = stateView.getView(1);
        if (errorView == null) {
            return;
        }
        ImageView retryImg = (ImageView) errorView.findViewById(R.id.frag_error_refresh);
        retryImg.setOnClickListener(view -> {
            stateView.setViewState(3);
            loadQuestions();
        });
    }

}
