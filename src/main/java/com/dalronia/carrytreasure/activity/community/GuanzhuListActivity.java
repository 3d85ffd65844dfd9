/*
 * Shows a paged list of users for the "attention" or "fans" value of the "from" intent extra,
 * either for the current user or, when a "txt" extra is present, for the user in the "userid"
 * extra. onCreate picks the command code and the title and empty-list texts. initView wires the
 * adapter, load-more, swipe-refresh and scroll listeners. initData either shows the offline layout
 * or requests page pageNum through getData, whose callback feeds showAttentionList. The pageNum
 * field is shared: load-more increments it, refresh resets it to 0, and a failed later page can
 * step it back.
 */
package com.dalronia.carrytreasure.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.adapter.community.GuanzhuListAdapter;
import com.dalronia.carrytreasure.bean.Community.AttentionInfo;
import com.dalronia.carrytreasure.bean.Community.QAR20Info;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 关注列表
 */

public class GuanzhuListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
View.OnClickListener {
    public MySwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView recyclerView;
    public GuanzhuListAdapter adapter;
    public LinearLayoutManager layoutManager;
    public LinearLayout emptyLayout;
    public RelativeLayout noNetworkLayout,backLayout;
    public TextView titleText,emptyText;
    /**
     * Index of the last requested page, starting at 0; load-more raises it, refresh resets it, and
     * getData's failure path may lower it.
     */
    public int pageNum = 0;
    /**
     * 加载第一页时显示刷新圈
     */
    public Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLoading) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    };
    /**
     * Set only when a page-0 request starts and cleared when it finishes; while true, getData and
     * load-more return without sending anything.
     */
    public boolean isLoading;
    public QAR20Info attentionInfo;
    public String headerText,targetUserId;
    public String countText = "";
    /**
     * Set in onCreate from the "from" extra: "attention" gives "qar-20" and "fans" gives "qar-21".
     */
    public String apiCode;//接口

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanzhu_list);
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.mRefreshLayout);
        recyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);
        emptyLayout = (LinearLayout) findViewById(R.id.nodatalayout);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
        titleText = (TextView)findViewById(R.id.shang_text);
        emptyText = (TextView) findViewById(R.id.nodatatxt);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.mRefreshLayout);
        String type = getIntent().getStringExtra("from");
        countText = getIntent().getStringExtra("num");
        headerText = getIntent().getStringExtra("txt");//xx关注的人的
        // No header text means the current user's own lists; the count from "num" is appended in
        // parentheses unless it is empty or "0", so "12" adds "(12)" to the title.
        if (StringUtils.isEmptyOrNull(headerText)){
            if ("attention".equalsIgnoreCase(type)){
                apiCode = "qar-20";
                if (StringUtils.isEmptyOrNull(countText) || "0".equals(countText)) {
                    titleText.setText("我关注的人");
                } else {
                    titleText.setText("我关注的人" + "(" + countText + ")");
                }
                emptyText.setText("您还没有关注的人哦~");
            } else if ("fans".equalsIgnoreCase(type)){
                apiCode = "qar-21";
                if (StringUtils.isEmptyOrNull(countText) || "0".equals(countText)) {
                    titleText.setText("我的粉丝");
                } else {
                    titleText.setText("我的粉丝" + "(" + countText + ")");
                }
                emptyText.setText("您还没有粉丝哦~");
            }
        } else {
            if ("attention".equalsIgnoreCase(type)){
                apiCode = "qar-20";
                titleText.setText(headerText+"关注的人");
                emptyText.setText(headerText+"还没有关注的人哦~");
            } else if ("fans".equalsIgnoreCase(type)){
                apiCode = "qar-21";
                titleText.setText(headerText+"的粉丝");
                emptyText.setText(headerText+"还没有粉丝哦~");
            }
            // Only in this branch is targetUserId set, and getData then sends it instead of the
            // current user's id.
            targetUserId = getIntent().getStringExtra("userid");
        }
        // initView must run before initData because the request callback writes into the adapter
        // that initView creates.
        initView();
        initData();
    }

    /**
     * Also reached from a tap on the no-network layout, which makes it the retry path after going
     * offline.
     */
    public final void initData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // 没有网络
            noNetworkLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // 有网络
            noNetworkLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            getData(pageNum);
        }
    }

    /**
     * A page-0 call marks loading and shows the spinner, while a later page clears the flag and
     * spinner instead; both reset the load-more footer before the signed request is sent with the
     * user id and page number.
     */
    public void getData(final int page) {
        if (isLoading) {
            return;
        }
        if (page == 0) {
            isLoading = true;
            swipeRefreshLayout.post(showRefreshRunnable);
        } else {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
        }
        recyclerView.resetLoadMore();
        JSONObject jj = new JSONObject();
        try {
            if (!StringUtils.isEmptyOrNull(targetUserId)){
                jj.put("userid",targetUserId);
            } else {
                jj.put("userid", getUserid());
            }
            jj.put("pagenum", page);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // This sets the spinner at once; the posted runnable sets it again only if loading is
        // still in progress when it runs.
        if (page == 0) {
            swipeRefreshLayout.setRefreshing(true);
        }

        ServerApi.postSignedCommand(apiCode, this, jj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Only the first page owns isLoading and the spinner; every success ends the
                // load-more footer.
                if (page == 0) {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
                recyclerView.loadMoreComplete();
                // An empty response or a null parse result leaves the list as it is.
                if (!StringUtils.isEmptyOrNull(response)) {
                    attentionInfo = JsonParser.parseObject(response, QAR20Info.class);
                    if (attentionInfo != null) {
                        showAttentionList(attentionInfo,page);
                    }
                }
            }

            @Override
            public void onFailure(String response) {
                if (page == 0) {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                    // Steps back only if no newer page was requested meanwhile; for example, if
                    // page 3 fails while pageNum is still 3, it becomes 2, so the next load-more
                    // asks for page 3 again.
                    if (pageNum == page) pageNum = page - 1;
                }
                // Any "msg" field in the failure body is shown as a toast; a body that is not JSON
                // is only logged.
                if (!StringUtils.isEmptyOrNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //展示请求到的数据
    public final void showAttentionList(QAR20Info result, int pageNum) {
        // The parameter pageNum shadows the field. Page 0 replaces the list, an empty later page
        // shows the no-more footer, and a non-empty one is appended; a null list changes nothing.
        // The empty layout then follows the adapter's total count, so a first page with no entries
        // shows it.
        if (result != null) {
            List<AttentionInfo> thirdCommentBeen = result.getAttentionlist();
            if (thirdCommentBeen != null) {
                if (pageNum == 0) {
                    adapter.setAttentionList(thirdCommentBeen);
                } else {
                    if (thirdCommentBeen.size() == 0) {
                        recyclerView.showNoMore();
                    } else {
                        adapter.addAttentions(thirdCommentBeen);
                    }
                }
            }
        }
        if (adapter.getItemCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void initView() {
        //点击网络恢复，刷新网络
        noNetworkLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.systemcolor);
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int)getResources().getDimension(R.dimen.offheight));
        adapter = new GuanzhuListAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (StringUtils.isEmptyOrNull(headerText)) {
            // The follow button is shown only on the current user's own lists.
            adapter.setShowFollowButton(true);
        } else {
            adapter.setShowFollowButton(false);
        }
        recyclerView.setLoadingMoreProgressStyle(0);
        //下拉的话会操作swiptrefreshlayout 所以去掉
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // A load-more during a first-page load only ends the footer, without advancing
                // pageNum.
                if (isLoading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                pageNum++;
                getData(pageNum);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh only clears the spinner started by the gesture.
                if (NetworkUtils.isNetworkAvailable(GuanzhuListActivity.this)) {
                    // 重置列表状态后重新加载第一页
                    recyclerView.reset();
                    pageNum = 0;
                    getData(pageNum);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //可以看到第一个item表明下拉刷新
                    if (layoutManager.getDecoratedTop(recyclerView.getChildAt(0)) == 0) {
                        // Swipe refresh is allowed only when the first attached child's decorated
                        // top is exactly 0, so a drag in the middle of the list scrolls it instead
                        // of refreshing.
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Unlike the listener set in initView, this resets only pageNum, without
        // recyclerView.reset or a network check.
        pageNum = 0;
        getData(pageNum);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a still-pending spinner runnable so it cannot run after the activity is destroyed.
        swipeRefreshLayout.removeCallbacks(showRefreshRunnable);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as fast repeats are ignored.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.no_network_layout:
                //没有网的时候
                initData();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
