/*
 * Shows the lecture list for the type passed in the id argument and reloads it when a circle is
 * joined or left. onViewCreated reads the id and ifVip arguments, builds the list with pull
 * refresh and load more turned off, and registers on EventBus. It then shows view state 3 and
 * requests page 0 from circle-16. Each successful non-empty response hands its whole list to the
 * adapter through setData rather than appending it.
 */
package com.dalronia.carrytreasure.fragment.version5.knowledge;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgeLectureAdapter;
import com.dalronia.carrytreasure.bean.version5.knowledge.LiveNew202Info;
import com.dalronia.carrytreasure.bean.version5.knowledge.SpecialModel;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DensityUtils;
import unnamed.HttpRequest;
import unnamed.RefreshEvent;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.UserUtil;
import unnamed.ViewUtils;

public class LectureFragment extends Fragment {

    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    public LiveNew202Info lectureInfo;
    public String type;
    public String vipFlag;
    /**
     * Sent as pagenum; only the load-more listener raises it and nothing sets it back to 0.
     */
    public int pageNum = 0;
    public String userId;
    public KnowledgeLectureAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_courselist,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guarded because EventBus rejects a second registration of the same subscriber; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle args = getArguments();
        if(args != null){
            // vipFlag has to be read before the adapter is constructed with it below; with no
            // bundle both type and vipFlag stay null.
            type = args.getString("id");
            vipFlag = args.getString("ifVip");
        }
        userId = UserUtil.getUserId(getActivity());
        recyclerView = (XRecyclerView) view.findViewById(R.id.course_list);
        stateView = (MultiStateView) view.findViewById(R.id.frag_course_state);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        // With load more disabled and the footer hidden, pageNum stays 0 unless the loading
        // listener below is triggered.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.hideFooter();
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setBackgroundColor(Color.parseColor("#f1f1f1"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(() -> {
            pageNum++;
            loadLectures();
        });

        adapter = new KnowledgeLectureAdapter(getActivity(),vipFlag);
        recyclerView.setAdapter(adapter);
        // Adapter position 0 gets 15dp on top and every item gets 13dp below.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if(parent.getChildAdapterPosition(view) == 0){
                    outRect.top = DensityUtils.dp2px(getActivity(),15);
                }
                outRect.bottom  = DensityUtils.dp2px(getActivity(),13);
            }
        });

        // The adapter is emptied and state 3 shown before the first request.
        adapter.clear();
        stateView.setViewState(3);
        loadLectures();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void joinCircleFun(RefreshEvent refreshEvent){
        // Join and exit both reload with the current pageNum, without resetting it or clearing the
        // adapter first.
        if(refreshEvent.isRefresh() && "joinCircle".equals(refreshEvent.getType())){
            loadLectures();
        }else if(refreshEvent.isRefresh() && "exitCircle".equals(refreshEvent.getType())){
            loadLectures();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts userid, type and pagenum to circle-16; a JSONException is only logged.
     */
    public void loadLectures(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userId);
            jsonObject.put("type",type);
            jsonObject.put("pagenum",pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("circle-16", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                // State 0 is set before parsing, so a blank response or a non-zero status ends in
                // state 0 with no error view, and an empty circlelist switches to state 2.
                stateView.setViewState(0);
                if(pageNum != 0){
                    recyclerView.loadMoreComplete();
                }
                if(!StringUtils.isEmpty(responseInfo)){
                    // lectureInfo holds the last parsed response in a public field.
                    lectureInfo = JSON.parseObject(responseInfo,LiveNew202Info.class);
                    if("0".equals(lectureInfo.getStatus())){
                        List<SpecialModel> lectureList = lectureInfo.getCirclelist();
                        if(null == lectureList || lectureList.size() == 0){
                            stateView.setViewState(2);
                        }else{
                            adapter.setData(lectureList);
                        }
                    }
                }
            }

            // On failure the loading state gives way to the error view, whose tap loads the same
            // page again.
            @Override
            public void onFailure(String errorInfo) {
                if(pageNum != 0){
                    recyclerView.loadMoreComplete();
                }
                ViewUtils.showErrorRetry(stateView, v -> {
                    stateView.setViewState(3);
                    loadLectures();
                });
            }
        });
    }
}
