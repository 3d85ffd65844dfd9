/*
 * Shows a user's earnings as a paged list. On the totalProfit page it adds a header with the
 * total, plus a newest/sales sort switch on the course tab. initView3 reads page and tab from the
 * arguments, picks the list action code and builds the views, and lazyLoad then fetches page 0.
 * Pull-to-refresh, load-more, sort changes and retry all go through loadList, which shares
 * pageNum, loading and listGeneration with its callbacks so that stale replies are dropped. The
 * total is fetched separately by loadTotalProfit.
 */
package com.dalronia.carrytreasure.fragment.version4;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.adapter.wallet.ProfitAdapter;
import com.dalronia.carrytreasure.bean.wallet.MoneyDetailInfo;
import com.dalronia.carrytreasure.bean.wallet.ProfitBean;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ViewUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.AppCacheStore;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;

/**
 * 钱包
 */
public class WalletFragment extends LazyFragment {

    public MySwipeRefreshLayout swipeRefresh;
    public XRecyclerView recyclerView;
    public ProfitAdapter adapter;
    public MultiStateView stateView;

    /**
     * Zero-based page index sent as pagenum; page 0 replaces the adapter's data, any higher page
     * is appended.
     */
    public int pageNum = 0;
    public String userId;
    /**
     * True only while a first-page request is in flight; load-more requests never set it, so it
     * blocks overlapping first-page loads and any load-more started during one.
     */
    public boolean loading = false;
    /**
     * Bumped on each first-page request; callbacks compare it with the value captured at send time
     * and ignore replies from an older generation.
     */
    private int listGeneration = 0;
    /**
     * 页面类型，totalProfit 为全部收益页
     */
    public String page = "totalProfit";
    /**
     * 收益类型，course 为课程收益
     */
    public String tab = "all";
    /**
     * 排序方式，只有课程收益可选最新（new）、销量（buynum）
     */
    public String orderBy = "new";

    /**
     * 接口地址
     */
    public String requestCode = "";

    /**
     * 总收益
     */
    public TextView totalMoneyView;

    /**
     * 最新 销量
     */
    public TextView sortView;

    /**
     * 最新 销量 弹框
     */
    public SortPopup sortPopup;

    /**
     * Pull-to-refresh path: starts the list over at page 0 and, only on the totalProfit page,
     * fetches the header total again using the current tab as type.
     */
    private void reload() {
        pageNum = 0;
        recyclerView.reset();
        loadList();
        if ("totalProfit".equals(page)) {
            loadTotalProfit(tab);
        }
    }

    private void loadMore() {
        // The page is advanced before the request; a failed load-more rolls it back, so the next
        // attempt asks for the same page again.
        if (loading) {
            // While a first-page load is running, the load-more spinner is ended at once and no
            // further page is requested.
            recyclerView.loadMoreComplete();
            return;
        }
        pageNum = pageNum + 1;
        loadList();
    }

    private void toggleSortPopup(View v) {
        // The highlight is taken from the header label every time the popup is toggled, so it
        // always matches the sort currently in use.
        sortPopup.updateSelection(sortView.getText().toString());
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
        } else {
            // The popup drops down under the header's sort label, shifted sideways by an offset
            // computed from the activity.
            int xoff = DensityUtil.getPopupOffsetX(getActivity());
            sortPopup.showAsDropDown(sortView, xoff, 0);
        }
    }

    /**
     * Dropdown with the two sort choices, 最新 (orderBy new) and 销量 (orderBy buynum); picking one
     * rewrites the header label and restarts the list.
     */
    public class SortPopup extends PopupWindow {

        public TextView newestView, salesView; //最新  销量

        public SortPopup(Context context) {
            super(context);
            initPopup();
        }

        public final void initPopup() {
            View popView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_answerdetail_pop, null);
            setContentView(popView);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable together with the background set below, so a tap
            // outside the popup closes it.
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // A fully transparent background, so only the inflated layout is visible.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            setBackgroundDrawable(dw);
            setAnimationStyle(R.style.AnimationPreview);
            LinearLayout contentLayout = (LinearLayout) popView.findViewById(com.dalronia.saleshelper.R.id.content_layout);

            newestView = (TextView) popView.findViewById(R.id.redupaixu);
            newestView.setText("最新");
            LinearLayout.LayoutParams newestParams = (LinearLayout.LayoutParams) newestView
                    .getLayoutParams();
            // Both options and the name layout are forced to the same 70dp width so the column
            // lines up.
            newestParams.width = DensityUtil.dp2px(getActivity(), 70);
            newestView.setTextColor(ContextCompat.getColor(getActivity(), R.color.news_number));

            salesView = (TextView) popView.findViewById(R.id.shijianpaixu);
            salesView.setText("销量");
            LinearLayout.LayoutParams salesParams = (LinearLayout.LayoutParams) salesView
                    .getLayoutParams();
            salesParams.width = DensityUtil.dp2px(getActivity(), 70);
            salesView.setTextColor(ContextCompat.getColor(getActivity(), R.color.news_number));

            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) popView
                    .findViewById(R.id.name_layout).getLayoutParams();
            contentLayoutParams.width = DensityUtil.dp2px(getActivity(), 70);

            newestView.setOnClickListener(v -> onNewestClick(v));
            salesView.setOnClickListener(v -> onSalesClick(v));
        }

        /**
         * Dismisses first, then returns if 最新 is already the label; otherwise sets orderBy to new
         * and reloads from page 0. The total is not fetched again because the sort only changes
         * the list.
         */
        private void onNewestClick(View v) {
            dismiss();
            String sortName = sortView.getText().toString();
            if ("最新".equals(sortName)) {
                return;
            }

            sortView.setText("最新");
            orderBy = "new";

            pageNum = 0;
            recyclerView.reset();
            loadList();
        }

        /**
         * Same flow as onNewestClick, switching to orderBy buynum when the label is not already
         * 销量.
         */
        private void onSalesClick(View v) {
            dismiss();
            String sortName = sortView.getText().toString();
            if ("销量".equals(sortName)) {
                return;
            }

            sortView.setText("销量");
            orderBy = "buynum";

            pageNum = 0;
            recyclerView.reset();
            loadList();
        }

        /**
         * Any name other than 最新, an empty label included, highlights 销量.
         */
        public void updateSelection(String name) {
            if ("最新".equals(name)) {
                newestView.setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.color_5952AF));
                salesView.setTextColor(
                        ContextCompat.getColor(getActivity(), R.color.news_number));
            } else {
                newestView.setTextColor(ContextCompat.getColor(getActivity(), R.color.news_number));
                salesView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_5952AF));
            }
        }
    }

    /**
     * Single request path for every list load. It sends userid, type (the tab), pagenum and
     * orderby to the action held in requestCode, then either replaces or appends the adapter's
     * data depending on the page captured at send time.
     */
    public final void loadList() {
        if (loading) {
            return;
        }
        // Example: a load-more with pageNum 2 leaves loading false, so a pull-to-refresh can still
        // start; a refresh sets it true, and every loadList call returns early until its reply
        // arrives.
        loading = pageNum == 0;
        if (pageNum == 0) {
            listGeneration++;
        }
        // Captured because pageNum can change before the reply arrives, either from the next
        // loadMore or from a reload.
        final int requestPage = pageNum;
        final int generation = listGeneration;
        JSONObject params = new JSONObject();
        try {
            params.put("userid", userId);
            params.put("type", tab);
            params.put("pagenum", pageNum);
            params.put("orderby", orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerApi.postSignedAction(requestCode, getActivity(), params.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                // The callback uses the page captured when the request was sent, and drops replies
                // superseded by a newer first-page load.
                if (generation != listGeneration) {
                    return;
                }
                if (requestPage == 0) {
                    // 0：显示内容
                    stateView.setViewState(0);
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                } else {
                    recyclerView.loadMoreComplete();
                }
                // An empty body just returns; nothing is parsed and the list stays as it is.
                if (StringUtils.isEmptyOrNull(msg)) {
                    return;
                }
                MoneyDetailInfo moneyDetailInfo = JsonParser.fromJson(msg, MoneyDetailInfo.class);
                // A status of "0" marks success; any other status shows the server's msg and arms
                // the retry listener.
                if ("0".equals(moneyDetailInfo.getStatus())) {
                    List<ProfitBean> showList = moneyDetailInfo.getShowlist();
                    if (requestPage == 0) {
                        // An empty or missing first page switches the state view to its empty
                        // state, while a non-empty one replaces the adapter's data.
                        if (showList == null || showList.size() == 0) {
                            // 2：空数据
                            stateView.setViewState(2);
                        } else {
                            adapter.setData(showList);
                        }
                    } else {
                        // An empty later page tells the list there is nothing more to load.
                        if (showList == null || showList.size() == 0) {
                            recyclerView.showNoMore();
                        } else {
                            adapter.appendProfits(showList);
                        }
                    }
                } else {
                    ToastUtils.show(moneyDetailInfo.getMsg());
                    setRetryListener();
                }
            }

            @Override
            public void onFailure(String errorinfo) {
                if (generation != listGeneration) {
                    return;
                }
                if (requestPage == 0) {
                    stateView.setViewState(0);
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                } else {
                    // Example: a failed request for page 3 sets pageNum back to 2, so the next
                    // loadMore asks for page 3 again.
                    pageNum = requestPage - 1;
                    recyclerView.loadMoreComplete();
                }
                // Any failure, on the first page or a later one, arms the retry click on the state
                // view.
                setRetryListener();
            }
        });
    }

    /**
     * 获取总收益
     */
    public void loadTotalProfit(String type) {
        // Fetches the header total through action livenew-122 with userid and the given type,
        // independently of the list request and its paging state.
        JSONObject params = new JSONObject();
        try {
            params.put("userid", userId);
            params.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerApi.postSignedAction("livenew-122", getActivity(), params.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                // Empty bodies and failures both fall back to the 总收益 label with "--".
                if (StringUtils.isEmptyOrNull(msg)) {
                    totalMoneyView.setText("总收益：--");
                    return;
                }
                try {
                    JSONObject resultData = new JSONObject(msg);
                    if (resultData.has("status") && "0".equals(resultData.getString("status"))) {
                        String moneyName = "总收益：";
                        // The label follows the fragment's tab field, not the type argument: the
                        // course tab shows 累计收益, every other tab shows 总收益.
                        if ("course".equals(tab)) {
                            moneyName = "累计收益：";
                        }
                        String showMoney = moneyName + "--";
                        // Example: with tab course and an allmoney field present, the header shows
                        // 累计收益： followed by the price-formatted allmoney; without that field it
                        // shows 累计收益：--.
                        if (resultData.has("allmoney")) {
                            showMoney = moneyName + StringUtils.formatPriceText(resultData.getString("allmoney"));
                        }
                        // A non-"0" status leaves the header text unchanged; malformed JSON is
                        // only printed.
                        totalMoneyView.setText(showMoney);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorinfo) {
                totalMoneyView.setText("总收益：--");
            }
        });
    }

    /**
     * The first list fetch happens here, when the fragment is lazily loaded, rather than in
     * initView3.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    /**
     * Wires the views and picks the request action. The totalProfit page uses livenew-123 with the
     * header, and any other page uses livenew-124 without it. The state view starts in its loading
     * state until the first reply arrives.
     */
    @Override
    public void initView3(View v) {
        super.initView3(v);
        swipeRefresh = (MySwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        recyclerView = (XRecyclerView) v.findViewById(R.id.recyclerView);
        stateView = (MultiStateView) v.findViewById(R.id.stateView);
        sortPopup = new SortPopup(getActivity());
        // Taken from the app cache here and sent as userid by both loadList and loadTotalProfit.
        userId = AppCacheStore.getUserId();
        // page and tab come from the arguments when present; without arguments page falls back to
        // totalProfit and tab keeps "all".
        if (getArguments() != null) {
            page = getArguments().getString("page");
            tab = getArguments().getString("tab");
        } else {
            page = "totalProfit";
        }

        //设置下拉刷新的按钮的颜色
        swipeRefresh.setColorSchemeResources(R.color.textColor);
        //设置下拉刷新监听器
        swipeRefresh.setOnRefreshListener(() -> reload());
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_f5f5f5));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //获取第一个子view的顶部位置
                    int decoratedTop = layoutManager.getDecoratedTop(recyclerView.getChildAt(0));
                    if (decoratedTop == 0) {//说明已经滚动到顶部了
                        swipeRefresh.setEnabled(true);//设置刷新控件为可用状态
                    } else {
                        swipeRefresh.setEnabled(false);//设置刷新控件为不可用
                    }
                }
            }
        });
        // Load-more goes through loadMore, which advances pageNum before calling loadList.
        recyclerView.setLoadingListener(() -> loadMore());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_allprofit, null);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        sortView = (TextView) headView.findViewById(R.id.sort_view);
        totalMoneyView = (TextView) headView.findViewById(R.id.total_money);
        // The header, the sort click handler and the first total request exist only on the
        // totalProfit page; the sort label is shown only for the course tab.
        if ("totalProfit".equals(page)) {
            requestCode = "livenew-123";
            recyclerView.addHeaderView(headView);
            if ("course".equals(tab)) {
                sortView.setVisibility(View.VISIBLE);
            } else {
                sortView.setVisibility(View.GONE);
            }
            sortView.setOnClickListener(view -> toggleSortPopup(view));
            loadTotalProfit(tab);
        } else {
            requestCode = "livenew-124";
        }
        // The adapter receives page and tab so it can lay out rows for the current page and tab.
        adapter = new ProfitAdapter(getActivity(), page, tab);
        recyclerView.setAdapter(adapter);
        // 3：加载中
        stateView.setViewState(3);
    }


    /**
     * Closes the sort popup if it is open, so it does not stay on screen after the fragment's view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    /**
     * 失败的点击监听
     *
     * @param v
     */
    private void onRetryClick(View v) {
        // Shows the loading state again, then calls loadList with whatever pageNum currently
        // holds.
        stateView.setViewState(3);
        loadList();
    }

    /**
     * Registers the retry click on the state view through ViewUtils; it is called after any failed
     * or non-"0" list reply.
     */
    public final void setRetryListener() {
        ViewUtils.setErrorRetryListener(stateView, v -> onRetryClick(v));
    }
}
