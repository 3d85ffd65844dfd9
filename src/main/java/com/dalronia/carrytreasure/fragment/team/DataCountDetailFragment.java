/*
 * Shows a paged list of team members for one training, fetched from a server endpoint that the
 * "uptype" argument selects. It has pull-to-refresh and load-more, and in "left" mode a header
 * with the member total and a listening-time sort menu. initView3 reads the arguments and wires
 * the views. After that, lazyLoad and every refresh, load-more, sort change or retry call
 * loadData, which builds the JSON request from the shared fields pageNum and orderBy and the ids.
 * Its callback either replaces or appends adapter rows, or switches the state view and offers a
 * retry.
 */
package com.dalronia.carrytreasure.fragment.team;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.adapter.team.TeamDataCountDetailAdapter;
import com.dalronia.carrytreasure.bean.team.Team15Info;
import com.dalronia.carrytreasure.bean.team.UserList;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.DensityUtil;
import unnamed.IntentKeys;
import unnamed.JsonParser;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ViewUtils;

public class DataCountDetailFragment extends LazyFragment {
    public MySwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView recyclerView;
    public MultiStateView stateView;
    /**
     * Zero-based page index sent as "pagenum"; refresh and sort changes reset it to 0, and each
     * load-more raises it by one.
     */
    public int pageNum = 0;
    /**
     * Guard read by loadData and onLoadMore; only a page-zero request sets it, and that request's
     * callback clears it.
     */
    public boolean loading = false;
    /**
     * Only "left" is tested: it selects "team-15" and the header, and any other value, null
     * included, selects "team-16".
     */
    public String upType;
    /**
     * Sent as "option"; the values "1" and "2" show the sort control, and "1" to "4" each pick an
     * empty-list message.
     */
    public String type;
    /**
     * Sent as "orderby"; the sort popup switches it between "desc" and "asc".
     */
    public String orderBy = "desc";
    public String apiUrl;
    public TextView memberCountView;
    public LinearLayout sortLayout;
    public TextView sortText;
    public TeamDataCountDetailAdapter adapter;
    /**
     * Stays true until the first pull-to-refresh; while it is true, page-zero loads switch the
     * state view to state 3.
     */
    public boolean firstLoad = true;
    public String userId;
    public String trainId;
    public String teamId;
    public Team15Info teamInfo;

    /**
     * Created together with headerView only in "left" mode, so both stay null for other uptype
     * values.
     */
    public SortPopup sortPopup;
    public View headerView;

    public String courseType;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        stateView = view.findViewById(R.id.multiStateView);
        userId = AppCacheStore.getUserId();
        // getArguments() is dereferenced directly, so the fragment must be created with a Bundle
        // before this runs.
        upType = getArguments().getString("uptype");
        type = getArguments().getString("type","");
        trainId = getArguments().getString("trainid","");
        teamId = getArguments().getString(IntentKeys.TEAM_ID,"");
        courseType = getArguments().getString("coursetype","");
        // 刷新控件颜色设置
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page zero and clears firstLoad, so later page-zero loads
                // do not switch the state view to state 3.
                pageNum = 0;
                firstLoad = false;
                recyclerView.reset();
                loadData();
            }
        });
        //这里用线性显示 类似于listview
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Pull-to-refresh is enabled only when the first child's top is exactly 0, so
                    // a downward swipe in mid-list scrolls the list instead of refreshing it.
                    int firstItemTop = layoutManager.getDecoratedTop(recyclerView.getChildAt(0));
                    if (firstItemTop == 0)
                        swipeRefreshLayout.setEnabled(true);
                    else
                        swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int i, int i1) {
                super.onScrolled(recyclerView, i, i1);
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // While a page-zero request is running, load-more ends at once without advancing
                // pageNum, so no page number is skipped.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                pageNum++;
                loadData();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // In "left" mode the list gets a 40dp header holding the member total and the sort
        // trigger, and the header is added before the adapter is set.
        if ("left".equals(upType)){
            apiUrl = "team-15";
            sortPopup = new SortPopup();
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_team_datacountdetail_header,null);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getActivity(),40.0f)));
            memberCountView = headerView.findViewById(R.id.summember);
            sortLayout = headerView.findViewById(R.id.paixulayout);
            sortText = headerView.findViewById(R.id.paixu_text);
            // INVISIBLE rather than GONE hides the sort control while keeping its space in the
            // header for other types.
            if ("1".equals(type) || "2".equals(type)){
                sortLayout.setVisibility(View.VISIBLE);
            }else {
                sortLayout.setVisibility(View.INVISIBLE);
            }
            sortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sortPopup.isShowing()){
                        sortPopup.dismiss();
                    }else{
                        // The popup is shifted right by the full screen width, measured from the
                        // sort control.
                        int offx = DensityUtil.getScreenWidth(getActivity());
                        sortPopup.showAsDropDown(sortLayout,offx,0);
                    }
                }
            });
            recyclerView.addHeaderView(headerView);
        }else {
            apiUrl = "team-16";
        }

        adapter = new TeamDataCountDetailAdapter(getActivity(),upType,trainId);
        recyclerView.setAdapter(adapter);
    }

    //=======================接口请求==============================================
    public void loadData(){
        //====== 请求频率判断 ========
        if (loading){
            return;
        }
        // Only the page-zero path sets the guard; a later page clears it, so load-more requests do
        // not block each other.
        if (pageNum == 0){
            if (firstLoad) {
                stateView.setViewState(3);
            }
            loading = true;
        }else{
            loading = false;
        }
        // A JSON error is only printed, and the request still goes out with whatever fields were
        // already added.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("userid",userId);
            jsonObject.put("trainid",trainId);
            jsonObject.put("type",courseType);
            jsonObject.put(IntentKeys.TEAM_ID,teamId);
            jsonObject.put("option",type);
            jsonObject.put("orderby",orderBy);
            jsonObject.put("pagenum",pageNum);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Copies the page at send time because pageNum may change before the callback runs; the
        // callback decides between replace and append from this copy.
        final int requestPage = pageNum;
        ServerApi.request(apiUrl, getActivity(), jsonObject.toString(), new ResponseCallback(){
            @Override
            public void onSuccess(String response) {
                // 刷新数据
                if (requestPage == 0) {
                    // Every response, even an empty or failed one, first returns the view to state
                    // 0 and stops the matching spinner; for page zero it also clears the guard.
                    stateView.setViewState(0);
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                }else{
                    stateView.setViewState(0);
                    recyclerView.loadMoreComplete();
                }
                // An empty body is handled as a failure: a toast and a retry action are shown, and
                // nothing is parsed.
                if (StringUtils.isEmpty(response)){
                    setupRetry();
                    ToastUtils.show("数据返回为空");
                    return;
                }
                teamInfo = JsonParser.fromJson(response,Team15Info.class);
                // Status "0" marks success; any other status shows the server's msg and offers a
                // retry.
                if ("0".equals(teamInfo.getStatus())){
                    List<UserList> lists = teamInfo.getMemberlist();
                    if ("left".equals(upType)) {
                        // memberCountView exists only in "left" mode, hence the check; an
                        // allmembernum of 12 shows 共12人.
                        memberCountView.setText("共" + teamInfo.getAllmembernum() + "人");
                    }
                    if (lists != null && lists.size() != 0){
                        // Page zero replaces the rows, so a refresh or sort change drops the old
                        // list; later pages are appended.
                        if (requestPage == 0){
                            adapter.replaceUserLists(lists);
                        }else{
                            adapter.addUserLists(lists);
                        }
                    }else{
                        if (requestPage == 0){
                            // An empty first page shows state 2, whose view is widened to the
                            // screen and given a message chosen by type; types other than "1" to
                            // "4" keep the layout's own text.
                            stateView.setViewState(2);
                            View v = stateView.getView(2);
                            if (v != null) {
                                v.getLayoutParams().width = DensityUtil.getScreenWidth(getActivity());
                                TextView itme_null_tv = v.findViewById(R.id.itme_null_tv);
                                if ("1".equals(type)){
                                    itme_null_tv.setText("暂无执行成员");
                                } else if ("2".equals(type)){
                                    itme_null_tv.setText("暂无已收听成员");
                                }else if ("3".equals(type)){
                                    itme_null_tv.setText("暂无未收听成员");
                                }else if ("4".equals(type)){
                                    itme_null_tv.setText("暂无答题成员");
                                }
                            }
                        }else{
                            // An empty later page marks the list as having no more pages.
                            recyclerView.setNoMore();
                        }

                    }
                }else{
                    ToastUtils.show(teamInfo.getMsg());
                    setupRetry();
                }
            }

            @Override
            public void onFailure(String err) {
                // 刷新数据
                if (requestPage == 0) {
                    // The loading flag is cleared so that retry and refresh can run again, and the
                    // swipe spinner is stopped.
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                }else{
                    recyclerView.loadMoreComplete();
                }
                setupRetry();
            }
        });
    }


    private void onRetryClicked(View v) {
        loadData();
    }

    public final void setupRetry() {
        // The retry action calls loadData again with the current pageNum, so a failed later page
        // is requested again rather than skipped.
        ViewUtils.showRetry(stateView, this::onRetryClicked);
    }


    /**
     * Inner class, so its click handlers can change orderBy, pageNum and the list of the enclosing
     * fragment; its constructor calls getActivity(), so it must be built while the fragment is
     * attached.
     */
    public class SortPopup extends PopupWindow {
        public View contentView;
        public SortPopup() {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.item_answerdetail_pop, null);
            getActivity().getWindowManager().getDefaultDisplay().getHeight();
            getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // 设置弹出窗体的View
            this.setContentView(contentView);
            // 设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // Being focusable and outside-touchable with a transparent background lets a tap
            // outside the popup dismiss it.
            this.setOutsideTouchable(true);
            this.update();
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimationPreview);

            // The first option selects descending order and the second selects ascending; the
            // header text is set to the matching label.
            TextView redu = contentView.findViewById(R.id.redupaixu);
            redu.setText("按收听时长倒序");
            TextView shijian = contentView.findViewById(R.id.shijianpaixu);
            shijian.setText("按收听时长正序");

            redu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    sortText.setText("按收听时长倒序");
                    // A new order restarts paging: the list is reset and page zero is requested
                    // with the new orderby, and its rows replace all existing ones.
                    orderBy = "desc";
                    recyclerView.reset();
                    pageNum = 0;
                    loadData();
                }
            });
            shijian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    sortText.setText("按收听时长正序");
                    orderBy = "asc";
                    recyclerView.reset();
                    pageNum = 0;
                    loadData();
                }
            });
        }
    }
}
