/*
 * Paged list of team courses from the signed "team-08" action, filtered by the "ispay" argument
 * and requested with type "0". initView3 registers the fragment on the default EventBus once,
 * wires load-more to advance pageNum, and shows state 3 until the first reply. lazyLoad requests
 * page 0; each reply replaces the list on page 0 and appends on later pages, with empty and error
 * results shown through state 2, the no-more footer or a retry view. PageActionEvents for
 * "TeamCourse"/"update" redraw the adapter from its current data.
 */
package com.dalronia.carrytreasure.fragment.team;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalronia.carrytreasure.adapter.team.TeamCourseAdapter;
import com.dalronia.carrytreasure.bean.team.Team08Info;
import com.dalronia.carrytreasure.bean.team.TeamCourse;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ViewUtils;
import unnamed.HttpRequest;
import unnamed.AppSettings;
import unnamed.DataCallback;
import unnamed.PageActionEvent;
import unnamed.LogUtil;

public class ChoiceTrainFragment extends LazyFragment {

    public MultiStateView multiStateView;
    public XRecyclerView recyclerView;
    public TeamCourseAdapter adapter;
    public String isPay;
    public String userId;
    public int pageNum = 0;
    public boolean loading = false;
    private boolean eventBusRegistered = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_train_copy;
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        // Registered here but unregistered only in onDestroy, so it registers only on the first
        // inflated view while the fragment object lives on.
        if (!eventBusRegistered) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
        multiStateView = view.findViewById(R.id.multi_state_view);
        recyclerView = view.findViewById(R.id.recyclerview_copy);
        userId = AppSettings.getUserId();
        // Requires an arguments bundle; a missing "ispay" key is sent as an empty string.
        isPay = getArguments().getString("ispay", "");
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.reset();
        recyclerView.setLoadingMoreProgressStyle(0);
        // Each load-more raises pageNum by one before requesting, so after two load-mores the body
        // carries pagenum 2.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                //pageNum 从0开始
                pageNum++;
                loadData();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TeamCourseAdapter(getActivity(), getFragmentManager());
        recyclerView.setAdapter(adapter);
        multiStateView.setViewState(3);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    public void loadData() {
        if (loading) {
            return;
        }
        // Only a page-0 request sets the guard, so load-more requests are not blocked by it; a
        // second page-0 call during a pending one returns at once.
        loading = pageNum == 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("ispay", isPay);
            jsonObject.put("type", "0");
            jsonObject.put("pagenum", pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.postSignedAction("team-08", getActivity(), jsonObject.toString(), new DataCallback() {
            @Override
            public void onSuccess(String data) {
                //每次回调先判断当前获取的是第几頁，如果是第一页，
                //根据状态机设置内容为加载成功，否则表示加載更多下一页数据，recyclerView加载完成
                if (pageNum == 0) {
                    multiStateView.setViewState(0);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                // An empty body offers retry without touching the adapter.
                if (StringUtils.isEmptyOrNull(data)) {
                    setRetryListener();
                    return;
                }
                Team08Info team08Info = JsonParser.parse(data, Team08Info.class);
                // Any status other than "0" logs the server message and offers retry.
                if ("0".equals(team08Info.getStatus())) {
                    List<TeamCourse> teamCourseList = team08Info.getCourselist();
                    if (teamCourseList == null || teamCourseList.size() == 0) {
                        //如果返回 courseList==null 并且页码为0则设置multiStateView为空
                        if (pageNum == 0) {
                            multiStateView.setViewState(2);
                        } else {
                            // A later page with no courses ends paging with the no-more footer.
                            recyclerView.showNoMore();
                        }
                    } else {
                        // Page 0 replaces the adapter's courses, which also clears results from an
                        // earlier pass before a retry.
                        if (pageNum == 0) {
                            adapter.updateCourses(teamCourseList);
                        } else {
                            adapter.addCourses(teamCourseList);
                        }
                    }
                } else {
                    LogUtil.i(team08Info.getMsg());
                    setRetryListener();
                }
            }

            @Override
            public void onFailure(String error) {
                // Failure releases the guard for every page and ends the load-more spinner for
                // later pages before showing retry.
                loading = false;
                if (pageNum != 0) {
                    recyclerView.loadMoreComplete();
                }
                setRetryListener();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering in onDestroy rather than onDestroyView keeps the subscription alive across
        // view recreation, matching the one-time registration.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter can be refreshed directly; other targets or
     * actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChoice(PageActionEvent event) {
        if ("TeamCourse".equals(event.getTarget()) && "update".equals(event.getAction())) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void setRetryListener() {
        ViewUtils.showErrorWithRetry(multiStateView, this::onRetryClick);
    }

    /**
     * Retry resets to the first page, so the reload replaces the list and goes through the page-0
     * success path.
     */
    private void onRetryClick(View view) {
        pageNum = 0;
        loadData();
    }
}
