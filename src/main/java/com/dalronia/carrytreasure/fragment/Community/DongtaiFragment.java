/*
 * Shows another user's paged activity feed under a header of four counters that open that user's
 * questions, answers, followed questions and collections. initView3 builds the list and header and
 * requests page 0. Scrolling to the end increments pageNum and requests the next page through
 * loadDongtaiPage, which posts qar-22 and fills the adapter from the reply. The loading flag,
 * pageNum and the visibility of the list, empty view and error view are shared across these paths.
 * LoadingEvent and ListTopEvent are posted on EventBus so the host can follow progress and list
 * position.
 */
package com.dalronia.carrytreasure.fragment.Community;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.community.MyAnswerActivity;
import com.dalronia.carrytreasure.activity.community.MyAskActivity;
import com.dalronia.carrytreasure.activity.community.MyCollectActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.adapter.community.OtherPersonAdapter;
import com.dalronia.carrytreasure.bean.Community.DongTaiInfo;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.QA11Info;
import com.dalronia.carrytreasure.bean.Community.QAR22Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.HttpUtils;
import unnamed.JsonUtils;
import unnamed.ListTopEvent;
import unnamed.LoadingEvent;
import unnamed.LoginUtils;
import unnamed.NetworkUtils;
import unnamed.OffsetListener;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;
import unnamed.AppCacheStore;

public class DongtaiFragment extends LazyFragment implements View.OnClickListener, OffsetListener {
    public XRecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public RelativeLayout networkErrorLayout;//无网络页面

    /**
     * Id of the signed-in user, read from AppCacheStore and sent as userid; personId is the user
     * whose feed is shown.
     */
    public String myUserId;
    public String personId;// 此页面userid

    public OtherPersonAdapter adapter;
    /**
     * Last parsed qar-22 reply, overwritten on each success.
     */
    public QAR22Info response;

    public View headerView;
    public RelativeLayout askLayout;// 提问
    public RelativeLayout answerLayout;// 回答
    public RelativeLayout attentionLayout;// 关注的问题
    public RelativeLayout collectLayout;// 收藏

    public TextView collectNumber;//收藏数目
    public TextView attentionNumber;//关注数目
    public TextView answerNumber;//回答数目
    public TextView askNumber;// 提问数目

    /**
     * Counters passed in the arguments under "info"; when this is null, the header numbers keep
     * their layout text.
     */
    public QA11Info info;

    /**
     * Page index of the latest request: 0 is the first page, and each load-more adds one before
     * requesting. For example, after two load-mores the request sends pagenum 2.
     */
    public int pageNum = 0;
    /**
     * Set only while a page-0 request is pending; loadDongtaiPage returns at once while it is
     * true.
     */
    public boolean loading = false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_dongtai;
    }

    @Override
    public void initView3(View rootLayout) {
        super.initView3(rootLayout);
        myUserId = AppCacheStore.getUserId();
        recyclerView = rootLayout.findViewById(R.id.recyclerview);
        networkErrorLayout = rootLayout.findViewById(R.id.networkErrorLayout);
        networkErrorLayout.setOnClickListener(this);

        // emptyLayout lives in this header rather than in the root view, so it sits above the list
        // rows and can only be looked up after this inflation.
        headerView = View.inflate(getActivity(), R.layout.item_dongtai_header, null);
        askLayout = headerView.findViewById(R.id.tiwen_layout);
        answerLayout = headerView.findViewById(R.id.huida_layout);
        attentionLayout = headerView.findViewById(R.id.guanzhuwenti_layout);
        collectLayout = headerView.findViewById(R.id.shoucang_layout);

        collectNumber = headerView.findViewById(R.id.shoucang_number);
        attentionNumber = headerView.findViewById(R.id.guanzhuwenti_number);
        answerNumber = headerView.findViewById(R.id.huida_number);
        askNumber = headerView.findViewById(R.id.tiwen_number);
        emptyLayout = headerView.findViewById(R.id.emptynodata_layout);

        askLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);

        // The arguments must be set and carry "personid" and "info"; a fragment created without
        // arguments fails here.
        personId = getArguments().getString("personid");
        info = (QA11Info) getArguments().getSerializable("info");
        adapter = new OtherPersonAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addHeaderView(headerView);
        // Pull-to-refresh is off, so the load-more callback below is the only way to fetch pages
        // after the first.
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    networkErrorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    pageNum++;
                    loadDongtaiPage(personId, pageNum);
                } else {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        // The first load keeps the list hidden. A page-0 success makes it visible, and a page-0
        // error shows the network error view instead.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            networkErrorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadDongtaiPage(personId, pageNum);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {//线性布局当第一个条目位于顶部时发送 TOP 事件
                    // getChildAt(0) is the first attached child view. With no children the list
                    // also counts as at the top, and the event is posted on every scroll-state
                    // change that passes this test.
                    View firstView = recyclerView.getChildAt(0);
                    if (firstView == null || layoutManager.getDecoratedTop(firstView) == 0) {
                        EventBus.getDefault().post(new ListTopEvent(true));
                    }
                }
            }
        });
        // The four counters are set once from the arguments; the feed requests never refresh them.
        if (info != null) {
            if (askNumber != null) {
                askNumber.setText(info.getMyquestionnum());
            }
            if (answerNumber != null) {
                answerNumber.setText(info.getMyanswernum());
            }
            if (attentionNumber != null) {
                attentionNumber.setText(info.getMyattentionnum());
            }
            if (collectNumber != null) {
                collectNumber.setText(info.getMycollectionnum());
            }
        }
    }

    /**
     * Requests one page of pid's feed, sending userid, personid and pagenum. For example, page 0
     * sets loading, posts LoadingEvent("true"), and its reply replaces the adapter's list. A later
     * page posts LoadingEvent("false"), clears loading, and its entries are appended.
     */
    public void loadDongtaiPage(String pid, final int pageNum) {
        if (loading) {
            return;
        } else if (pageNum == 0) {
            loading = true;
            EventBus.getDefault().post(new LoadingEvent("true"));
        } else {
            // Only a first-page request guards against overlapping calls; load-more requests leave
            // the flag cleared.
            loading = false;
            EventBus.getDefault().post(new LoadingEvent("false"));
        }
        recyclerView.showLoading();
        JSONObject object = new JSONObject();
        try {
            object.put("userid", myUserId);
            object.put("personid", pid);
            object.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post("qar-22", getActivity(), object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // Page 0 ends the busy state and reveals the list; later pages only call
                // loadMoreComplete.
                if (pageNum == 0) {
                    loading = false;
                    EventBus.getDefault().post(new LoadingEvent("false"));
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.loadMoreComplete();
                }
                // Posted on every successful reply, whatever its status or content.
                EventBus.getDefault().post(new LocalRefreshEvent("fragment", "16", -1, ""));
                if (!LoginUtils.isEmpty(result)) {
                    // A reply that parses to null has no status and is ignored.
                    response = JsonUtils.parse(result, QAR22Info.class);
                    String status = response != null ? response.getStatus() : null;
                    if ("0".equals(status)) {
                        if (response != null) {
                            List<DongTaiInfo> dlist = response.getDlist();
                            if (dlist != null && dlist.size() != 0) {
                                // Page 0 replaces the adapter's list and any later page appends to
                                // it.
                                if (pageNum == 0) {
                                    adapter.setDongTaiList(dlist);//动态列表
                                } else {
                                    adapter.addDongTaiList(dlist);
                                }
                            } else {
                                // A later page with no entries marks the end with setNoMore; an
                                // empty page 0 leaves the adapter's earlier items in place.
                                if (pageNum != 0) {
                                    recyclerView.setNoMore();
                                }
                            }
                        }
                        // The empty view follows the adapter's item count after the update, so it
                        // appears when page 0 returns no entries and nothing was shown before.
                        if (adapter.getItemCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else if (response != null) {
                        ToastUtils.show(response.getMsg());
                    }

                }

            }

            @Override
            public void onError(String er) {
                // A failed page 0 shows the network error view; a failed later page only closes
                // the footer and keeps the rows already shown.
                if (pageNum == 0) {
                    loading = false;
                    EventBus.getDefault().post(new LoadingEvent("false"));
                    networkErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.loadMoreComplete();
                }
                // The error text is read as JSON and its msg is toasted; text that is not JSON is
                // only logged.
                if (!LoginUtils.isEmpty(er)) {
                    try {
                        JSONObject jsonObject = new JSONObject(er);
                        if (jsonObject.has("msg"))
                            ToastUtils.show(jsonObject.getString("msg"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // 双击屏蔽
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.networkErrorLayout:
                // Retry requests the current pageNum, which is 0 after a failed first load.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    networkErrorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    loadDongtaiPage(personId, pageNum);
                } else {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            case R.id.tiwen_layout://他人提问
                // Each header cell opens a screen for personId and passes the host's getSexTxt
                // text. The cast requires the fragment to be hosted by
                // NewOtherPersonCenterActivity, or these clicks throw ClassCastException.
                Intent askIntent = new Intent(getActivity(), MyAskActivity.class);
                askIntent.putExtra("upStep", "ask");
                askIntent.putExtra("userid", personId);
                askIntent.putExtra("txt", ((NewOtherPersonCenterActivity) getActivity()).getSexTxt());
                startActivity(askIntent);
                break;
            case R.id.huida_layout://他人回答
                Intent answerIntent = new Intent(getActivity(), MyAnswerActivity.class);
                answerIntent.putExtra("upStep", "myanswer");
                answerIntent.putExtra("userid", personId);
                answerIntent.putExtra("txt", ((NewOtherPersonCenterActivity) getActivity()).getSexTxt());
                startActivity(answerIntent);
                break;
            case R.id.guanzhuwenti_layout://他人关注
                // Followed questions reuse MyAskActivity; only the upStep value "concert" instead
                // of "ask" tells the two apart.
                Intent followedIntent = new Intent(getActivity(), MyAskActivity.class);
                followedIntent.putExtra("upStep", "concert");
                followedIntent.putExtra("userid", personId);
                followedIntent.putExtra("txt", ((NewOtherPersonCenterActivity) getActivity()).getSexTxt());
                startActivity(followedIntent);
                break;
            case R.id.shoucang_layout://他人收藏
                // The collection screen gets no upStep extra.
                Intent collectIntent = new Intent(getActivity(), MyCollectActivity.class);
                collectIntent.putExtra("userid", personId);
                collectIntent.putExtra("txt", ((NewOtherPersonCenterActivity) getActivity()).getSexTxt());
                startActivity(collectIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from EventBus when it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }
}
