/*
 * Lists the articles of one author, whose id comes from the "personid" argument, fetched page by
 * page with the "reads-22" request. That request also sends the user id cached in AppCacheStore. A
 * header row shows like and read counts from the "info" argument, formatted by showInfo. initView3
 * loads page 0, load-more fetches later pages, and reload or a tap on the error view retries; each
 * of these shows the error view instead of the list when the network is down. loadData and its
 * callback share pageNum and loading, and report loading state and the list reaching its top
 * through EventBus events.
 */
package com.dalronia.carrytreasure.fragment.Community;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.adapter.informations.NewsListAdapter;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.QA11Info;
import com.dalronia.carrytreasure.bean.informations.InforModel;
import com.dalronia.carrytreasure.bean.informations.Reads18Info;
import com.dalronia.carrytreasure.bean.informations.Reads25Info;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.ListTopEvent;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.LoadingStateEvent;
import unnamed.AppCacheStore;
import unnamed.ResponseCallback;
import unnamed.OffsetListener;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 文章
 */
public class WenzhangFragment extends LazyFragment implements View.OnClickListener, OffsetListener {
    public XRecyclerView recyclerView;
    public NewsListAdapter newsAdapter;
    public String personId;
    public QA11Info info;
    public Reads18Info readsInfo;
    public View headerView;
    public TextView headerText;
    public LinearLayout emptyLayout;
    public RelativeLayout errorLayout;

    /**
     * Read from AppCacheStore and sent as "userid", separate from the author id.
     */
    public String userId;
    public int pageNum = 0;
    /**
     * True only while a page-0 request is running, and loadData ignores calls while it is set.
     */
    public boolean loading = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wenzhang;
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        userId = AppCacheStore.getUserId();
        recyclerView = view.findViewById(R.id.new_inter_recylerview);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        errorLayout.setOnClickListener(this);
        //头View
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_zhibo_header, null);
        headerText = headerView.findViewById(R.id.title);
        // This header layout has a time view that this screen does not use.
        headerView.findViewById(R.id.time).setVisibility(View.GONE);

        personId = getArguments().getString("personid");
        // Must be non-null, since showInfo at the end of this method reads it directly.
        info = (QA11Info) getArguments().getSerializable("info");

        newsAdapter = new NewsListAdapter(getActivity(),"1");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(newsAdapter);
        recyclerView.addHeaderView(headerView);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Offline load-more does not advance pageNum, so the same page is requested once
                // the network is back.
                if (NetworkUtils.isConnected(getActivity())) {
                    errorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    pageNum++;
                    loadData(personId, pageNum);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        //第一次加载
        if (NetworkUtils.isConnected(getActivity())) {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            // The list stays hidden until the first page responds, and the success callback then
            // makes it visible.
            recyclerView.setVisibility(View.GONE);
            loadData(personId, pageNum);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    View topView = recyclerView.getChildAt(0);//获取可视范围内的第一个view
                    // An empty list with no child also counts as being at the top. Only true is
                    // ever posted here.
                    if (topView == null || linearLayoutManager.getDecoratedTop(topView) == 0){
                        EventBus.getDefault().post(new ListTopEvent(true));
                    }
                }
            }
        });

        showInfo(info);
    }


    //加载数据
    public void loadData(String authorid, int pageNumber) {
        if (loading){
            return;
        }
        // The loading flag and LoadingStateEvent("true") are raised only for page 0. Later pages
        // post "false".
        if (pageNumber == 0) {
            loading = true;
            EventBus.getDefault().post(new LoadingStateEvent("true"));
        } else {
            loading = false;
            EventBus.getDefault().post(new LoadingStateEvent("false"));
        }
        recyclerView.resetLoadMore();
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("userid", userId);
            paramsObj.put("authorid", authorid);
            paramsObj.put("pagenum", pageNumber);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Both callbacks capture pageNumber, so each response is treated as the page that was
        // requested.
        ServerApi.postRequest("reads-22", this.getActivity(), paramsObj.toString(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (pageNumber == 0) {
                            loading = false;
                            EventBus.getDefault().post(new LoadingStateEvent("false"));
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Posted after every successful response, whatever the page.
                        EventBus.getDefault().post(new LocalRefreshEvent("fragment", "16", -1, ""));
                        recyclerView.loadMoreComplete();
                        if (!StringUtils.isEmptyOrNull(response)) {
                            readsInfo = JsonParser.parse(response, Reads18Info.class);
                            // Status "0" means success. Any other status leaves the list unchanged
                            // and shows no message.
                            if ("0".equals(readsInfo.getStatus())) {
                                List<InforModel> inforlist = readsInfo.getInforlist();
                                if (inforlist == null || inforlist.size() == 0) {
                                    // An empty later page ends load-more. An empty first page
                                    // leaves the adapter's existing rows, and the check below
                                    // decides whether the empty view shows.
                                    if (pageNumber != 0) {
                                        recyclerView.noMoreLoading();
                                    }
                                } else {
                                    //变成新列表，然后给adapter
                                    List<Reads25Info.ListBean> listBeans = new ArrayList<>();
                                    for (InforModel model:inforlist) {
                                        Reads25Info.ListBean bean = new Reads25Info.ListBean();
                                        bean.setType("infor");
                                        bean.setInformodel(model);
                                        listBeans.add(bean);
                                    }
                                    if (pageNumber == 0) {
                                        newsAdapter.setData(listBeans);
                                    } else {
                                        newsAdapter.addItems(listBeans);
                                    }
                                }
                                // Checked after every successful page, so the empty view follows
                                // the adapter's actual row count.
                                if(newsAdapter.getItemCount() == 0){
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }else{
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (pageNumber == 0) {
                            loading = false;
                            EventBus.getDefault().post(new LoadingStateEvent("false"));
                            // A failed first page swaps the list for the error view, and tapping
                            // that view retries.
                            errorLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            // Steps pageNum back so the next load-more asks for the same page
                            // again. For example, if page 3 fails, pageNum is left at 2 and the
                            // next scroll asks for 3 again.
                            pageNum = pageNumber - 1;
                            recyclerView.loadMoreComplete();
                        }
                        if (!StringUtils.isEmptyOrNull(error)) {
                            try {
                                // The error text is read as JSON and its "msg" field, if present,
                                // is shown. Text that is not JSON is caught and ignored.
                                JSONObject object = new JSONObject(error);
                                if (object.has("msg")) {
                                    ToastUtils.show(object.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the header text. For example, 12 likes and 340 reads give "12点赞·340次阅读", no like
     * count gives "340次阅读", and no read count gives "0次阅读".
     */
    public void showInfo(QA11Info info) {
        //点赞
        String zan = "";
        if (!StringUtils.isEmptyOrNull(info.getArticleZanNum())){
            zan = info.getArticleZanNum() + "点赞·";
        }
        //阅读
        String read = "0次阅读";
        if (!StringUtils.isEmptyOrNull(info.getArticleReadNum())){
            read = info.getArticleReadNum() + "次阅读";
        }
        // Guards against calls made before initView3 has created the header.
        if (headerText != null){
            headerText.setText(zan + read);
        }
    }

    /**
     * Restarts from page 0 when the network is up. When it is down, only the error view is shown.
     */
    public void reload() {
        if (NetworkUtils.isConnected(getActivity())) {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            pageNum = 0;
            loadData(personId, pageNum);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()){
            return;
        }
        switch (view.getId()){
            case R.id.error_layout:
                if (NetworkUtils.isConnected(getActivity())) {
                    errorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Retries the page in pageNum as it stands rather than restarting at 0.
                    loadData(personId, pageNum);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
