/*
 * Shows a paged list of question entries fetched through a signed server command, with
 * swipe-to-refresh for page 0 and load-more for later pages. onCreateView reads the launch
 * arguments ("from", then a type with a product or company key, or a tag key), and onViewCreated
 * builds the adapter and listeners and starts the first load when online. loadData picks the
 * command from those arguments, and its callback hands parsed results to renderInfo, which sets
 * each entry's end time, replaces or appends adapter data and updates the empty state.
 * Detail-screen events from EventBus mark entries as replied or trigger a full reload.
 */
package com.dalronia.carrytreasure.fragment.Community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.adapter.community.ProductCircleLeftAdapter;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.QAR15_16Info;
import com.dalronia.carrytreasure.bean.Community.Qa04Info;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.HttpRequest;
import unnamed.JsonParser;
import unnamed.NetworkUtils;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class ProductCircleLeftFragment extends Fragment {
    public SwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView emptyText;
    public RelativeLayout errorLayout;//错误界面
    public ProductCircleLeftAdapter adapter;
    public QAR15_16Info info;
    /**
     * Holds the last page number whose response arrived; onLoadMore requests page + 1 and a
     * refresh resets it to 0.
     */
    public int page = 0;//初始化时候的加载页面为第0页，后面每页加一
    //判断当前是否正在刷新中
    public boolean loading; //刷新状态位
    public String userId;
    public String from;//来自于什么地方
    /**
     * Random value in [0, 1000) drawn once per view creation and passed to the adapter.
     */
    public double randomSeed;//随机数种子
    public String type;
    public String prodKey;
    public String compKey;
    public String tagPk;
    /**
     * Indexed by tagPk minus one in renderInfo, so tagPk "1" to "3" select these three hints.
     */
    public String[] emptyHints = {"暂时没有相关推荐~","暂时没有相关产品~","暂时没有邀请~"};
    public ProductCircleLeftFragment() {
    }

    /**
     * Posted for page 0 so the spinner appears on a later frame, and only if the request is still
     * pending by then.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    };
    /**
     * Sends one page request and routes the reply: page 0 drives the swipe spinner and replaces
     * the list, while any other page drives the load-more footer and appends to it.
     */
    public void loadData(final int pageNum){
        if(loading) return;
        if(pageNum==0) {
            loading = true;
            swipeRefreshLayout.post(refreshRunnable);
        }else {
            // A later page never sets loading, so a pending load-more does not block a refresh.
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
        }
        recyclerView.refreshComplete();
        String command = "";
        JSONObject object = new JSONObject();
        try {
            object.put("userid",userId);
            // Command and key depend on the arguments: productcircle with type "1" sends qar-15
            // with prodkey, productcircle with any other non-empty type sends qar-16 with compkey,
            // and answerqusetion sends qa-21 with tagpk; any other combination leaves command
            // empty.
            if("productcircle".equalsIgnoreCase(from)){
                if(!StringUtils.isEmptyOrNull(type)){
                    if("1".equalsIgnoreCase(type)){
                        command = "qar-15";
                        object.put("prodkey",prodKey);
                    }else{
                        command = "qar-16";
                        object.put("compkey",compKey);
                    }
                }
            }else if("answerqusetion".equalsIgnoreCase(from)){
                command = "qa-21";
                object.put("tagpk",tagPk);
            }
            object.put("pagenum",pageNum);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Shown at once as well as through the posted runnable.
        if(pageNum==0){
            swipeRefreshLayout.setRefreshing(true);
        }
        HttpRequest.postSignedCommand (command, getActivity(), object.toString(), new ResponseCallback () {
            @Override
            public void onSuccess(String result) {
                // page advances only here, so a failed load-more leaves it unchanged and the next
                // load-more asks for the same page number again.
                page = pageNum;
                if(pageNum==0){
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Called on success for every page, page 0 included.
                recyclerView.loadMoreComplete();
                if (!StringUtils.isEmptyOrNull(result)) {
                    info = JsonParser.fromJson(result, QAR15_16Info.class);
                    if (info != null) {
                        renderInfo(info,pageNum);
                    }
                }

            }

            @Override
            public void onFailure(String error) {
                // Page 0 ends with the swipe spinner and later pages end with the load-more
                // footer. On failure, page 0 also clears loading.
                if(pageNum==0){
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }else{
                    recyclerView.loadMoreComplete();
                }
                // The error text is expected to be JSON; its msg field is shown as a toast, and
                // text that does not parse is only logged.
                if(!StringUtils.isEmptyOrNull(error)){
                    try {
                        JSONObject object = new JSONObject(error);
                        if(object.has("msg")){
                            ToastUtils.show(object.getString("msg"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stamps each entry with an end time, merges the list into the adapter, then shows the empty
     * layout, with a hint chosen from the arguments, when the adapter ends up empty. A null info
     * or list leaves the data unchanged but still runs the empty check.
     */
    public final void renderInfo(QAR15_16Info info, int pageNum) {
        if (info != null) {
            List<Qa04Info> list = info.getQaList();
            if (list != null) {
                // One timestamp serves the whole batch; e.g. ct 1,000,000 and qlefttime "60000"
                // give an end time of 1,060,000, while an empty or unparsable qlefttime gives ct
                // itself.
                long ct = System.currentTimeMillis();
                for (Qa04Info qa : list) {
                    if(!StringUtils.isEmptyOrNull(qa.getQlefttime())){
                        try {
                            qa.setEndTime(ct+Long.parseLong(qa.getQlefttime()));
                        }catch (Exception e){
                            qa.setEndTime(ct);
                        }
                    }else{
                        qa.setEndTime(ct);
                    }
                }
                // Page 0 replaces the data; a later page with no entries marks the footer as
                // having nothing more to load instead of appending.
                if (pageNum == 0) {
                    adapter.setData(list);
                } else {
                    if (list.size() == 0) {
                        recyclerView.noMoreLoading();
                    } else {
                        adapter.addData(list);
                    }
                }
            }
        }
        emptyLayout.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        if(adapter.getItemCount()==0){
            if("answerqusetion".equalsIgnoreCase(from)){
                if(!StringUtils.isEmptyOrNull(tagPk)){
                    // tagPk "2" selects the second hint; a tagPk that is not a number from 1 to 3
                    // would throw here.
                    emptyText.setText(emptyHints[Integer.parseInt(tagPk)-1]);
                }
            }else if("productcircle".equalsIgnoreCase(from)){
                if(!StringUtils.isEmptyOrNull(type)){
                    // Both type branches set the same text.
                    if("1".equalsIgnoreCase(type)){
                        emptyText.setText("暂无相关内容~");
                    }else{
                        emptyText.setText("暂无相关内容~");
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleeventbus(LocalRefreshEvent localRefreshEvent) {
        String which = localRefreshEvent.getWhich();
        if (!StringUtils.isEmptyOrNull(which) && "communitydetail".equalsIgnoreCase(which)) {
            String type = localRefreshEvent.getType();
            int position = localRefreshEvent.getPosition();
            String addorreduce = localRefreshEvent.getAddorreduce();
            List<Qa04Info> list = adapter.getData();
            if (!StringUtils.isEmptyOrNull(type)) {
                switch (type) {
                    case "10":
                        if(addorreduce.startsWith("finish")){
                            // Splits on a literal asterisk: "finish*Q7" gives ["finish", "Q7"],
                            // and every entry whose qpk equals Q7 ignoring case is marked; plain
                            // "finish" marks only the entry at the event's position.
                            String[] moreboolen = addorreduce.split("\\*");
                            if(moreboolen.length > 1){
                                String qpk = moreboolen[1];
                                if(!StringUtils.isEmptyOrNull(qpk)){
                                    for (int i = 0; i < list.size(); i++) {
                                        Qa04Info qa04Info = list.get(i);
                                        if(qa04Info != null && qpk.equalsIgnoreCase(qa04Info.getQpk())){
                                            list.get(i).setIsreply("Y");
                                        }
                                    }
                                }
                            }else{
                                list.get(position).setIsreply("Y");
                            }
                        }
                        break;
                    case "13":
                        if (NetworkUtils.isConnected(getActivity())) {
                            // Follows the same reset-then-reload steps as the swipe-refresh path;
                            // if a page-0 request is already pending, loadData drops this call.
                            recyclerView.reset();
                            page=0;
                            loadData(page);
                        }
                        break;
                }
                // Runs for every non-empty type, including types no case handles.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_product_circleleft, container, false);
        swipeRefreshLayout = view.findViewById (R.id.swipelayout);
        recyclerView = view.findViewById (R.id.productcircle_recyleview);
        emptyLayout = view.findViewById (R.id.rcEmptyView);
        emptyImage = view.findViewById (R.id.rcEmptyImg);
        emptyText = view.findViewById (R.id.rcEmptyText);
        errorLayout = view.findViewById (R.id.ll_error);
        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        // Arguments must be set before the view is created; they choose the source and keys that
        // loadData sends.
        Bundle bundle = getArguments();
        from = bundle.getString("from");
        // Drawn again on each view creation, so a recreated view passes a new seed to its new
        // adapter.
        randomSeed = Math.random()*1000;
        if("productcircle".equalsIgnoreCase(from)){
            type = bundle.getString("type");
            if(!StringUtils.isEmptyOrNull(type)){
                if("1".equalsIgnoreCase(type)){
                    prodKey = bundle.getString("prodkey");
                }else{
                    compKey = bundle.getString("compkey");
                }
            }
        }else if("answerqusetion".equalsIgnoreCase(from)){
            tagPk = bundle.getString("tagpk");
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView ();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userId = AppCacheStore.getUserId();
        adapter = new ProductCircleLeftAdapter(getActivity(),randomSeed);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // tagPk "3" switches the adapter into invite mode, matching the third empty hint.
        if(!StringUtils.isEmptyOrNull(tagPk)){
            if("3".equalsIgnoreCase(tagPk)){
                adapter.setInviteMode(true);
            }
        }
        // XRecyclerView's own pull refresh is turned off; refreshing goes through the
        // SwipeRefreshLayout listener below.
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(false);//刷新去掉
        recyclerView.setRefreshing(false);//刷新去掉

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested; page advances when it arrives.
                loadData(page + 1);
            }
        });
        //设置recyclerView滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    if (layoutManager.getDecoratedTop(recyclerView.getChildAt(0)) == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        swipeRefreshLayout.setColorSchemeResources (R.color.systemcolor);
        //改变加载显示的位置
        swipeRefreshLayout.setProgressViewOffset (false, 0, (int) (getResources ().getDimension (R.dimen.offheight)));
        swipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh() {
                // Offline, a pull neither resets the page nor sends a request.
                if (NetworkUtils.isConnected (getActivity ())) {
                    recyclerView.reset();
                    page = 0;
                    loadData(page);
                }
            }
        });
        // The first load runs only when online; otherwise the error layout replaces both the list
        // and the empty layout.
        if (NetworkUtils.isConnected (getActivity ())) {
            errorLayout.setVisibility (View.GONE);
            emptyLayout.setVisibility (View.GONE);
            recyclerView.setVisibility (View.VISIBLE);
            loadData(page);
        } else {
            errorLayout.setVisibility (View.VISIBLE);
            emptyLayout.setVisibility (View.GONE);
            recyclerView.setVisibility (View.GONE);
        }
    }
}
