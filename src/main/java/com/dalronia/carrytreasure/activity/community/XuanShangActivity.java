/*
 * Shows a paged list of reward questions that can be sorted by newest or by highest reward. It
 * uses a swipe-to-refresh layout for reloading and the list's load-more callback for further
 * pages. onCreate wires the views and asks for page 0. Each request goes through initData, which
 * signs the call with ServerApi and, in its callback, either replaces the adapter's rows (page 0)
 * or appends them (later pages). The shared fields pageNum, isRefreshing, orderBy and popupShown
 * link the refresh, load-more, sort and click handlers, so each handler resets or checks them
 * before it reloads or navigates.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.iwgang.countdownview.CountdownView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Community.QalistInfo;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.ImageGridAdapter;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.AttentionParamsBuilder;
import unnamed.ViewUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.IconSpan;
import unnamed.ToastUtils;

/**
 * 悬赏问题
 */

public class XuanShangActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout backLayout;
    public TextView titleText;//标题
    public MySwipeRefreshLayout refreshLayout;
    public XRecyclerView recyclerView;//数据列表
    public LinearLayout orderbyLayout;//排序布局
    public TextView orderbyText;
    public RelativeLayout maskPop,timeBtn,jifenBtn;// 遮罩层
    public MultiStateView stateView;
    /**
     * Holds the page most recently parsed from the server; it is handed to the adapter, which may
     * keep this same list object as its backing list.
     */
    public List<QalistInfo> qaList;
    public MyAdapter adapter;
    /**
     * Every row, image and grid click checks this first, so while the sort overlay is open a tap
     * only closes it and does not open the detail page.
     */
    public boolean popupShown = false;//标记排序弹层是否显示
    /**
     * Shared by the load-more listener, pull-to-refresh, the sort buttons and the retry action;
     * page 0 means the response replaces the list, any higher page appends to it.
     */
    public int pageNum = 0;
    /**
     * Set when a page-0 request starts and cleared when it returns or fails; while it is true,
     * initData ignores new requests.
     */
    public boolean isRefreshing;//表明是否在刷新
    /**
     * Posted instead of called directly so the spinner is only turned on if the page-0 request is
     * still pending when the post runs; a response that arrives first leaves the spinner off.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(isRefreshing){
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(true);
                }
            }
        }
    };

    /**
     * Taken from the "up" intent extra in onCreate.
     */
    public String up="";//记录上一级页面
    /**
     * Command name sent for every list request; onCreate sets it to "qar-10".
     */
    public String requestCode="";
    /**
     * Read from the "flag" intent extra, defaulting to 0 when absent.
     */
    public int entryFlag=0;//记录进入该页面的方式

    public String orderBy;//排序条件 0最新提问 1最高悬赏
    /**
     * Sent as "tagpk" and "tagname" in the request body; while null, org.json drops the key from
     * the object instead of storing a value.
     */
    public String tagPk;// 标签的pk
    public String tagName;// 标签的name

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_xuanshang);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        titleText = (TextView) findViewById(R.id.title);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        orderbyLayout = (LinearLayout) findViewById(R.id.orderby_layout);
        orderbyText = (TextView) findViewById(R.id.orderbyText);
        maskPop = (RelativeLayout) findViewById(R.id.mask_pop);
        timeBtn =  findViewById(R.id.btn_time);
        jifenBtn =  findViewById(R.id.btn_jifen);
        stateView = (MultiStateView) findViewById(R.id.msv_mine_gold_view);

        // The views must be looked up before this point because initView and initData dereference
        // them right away.
        up = getIntent().getStringExtra("up");
        titleText.setText("悬赏问题");
        orderbyLayout.setVisibility(View.VISIBLE);
        requestCode="qar-10";
        entryFlag=getIntent().getIntExtra("flag",0);
        // The initial sort is "0", which matches the default label; the list is then loaded from
        // page 0.
        orderBy="0";
        initView();
        pageNum=0;
        initData(0,orderBy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a still-pending spinner post so it cannot run against the layout after the
        // activity is gone.
        refreshLayout.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the sort overlay when the screen leaves the foreground so it is not still showing
        // on return.
        maskPop.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Applies the same rule as the request callback: page 0 swaps in the new rows, and any other
     * page adds them after the current ones.
     */
    public void handleList(List<QalistInfo> result) {
        if(pageNum == 0)
        {
            adapter.replaceItems(result);
        }
        else
        {
            adapter.appendItems(result);
        }
    }
    /**
     * 加载数据
     *
     * @param pagenum 页码
     */
    public void initData(int pagenum,String orderBy) {
        // While a page-0 load is in flight, every other request is dropped, including a sort
        // change or a retry for page 0.
        if(isRefreshing){
            if(pagenum != 0){
                // Undoes the increment made by onLoadMore so a later scroll asks for the same page
                // again; for example pageNum 2 goes to 3 in onLoadMore, is rejected here, and goes
                // back to 2.
                pageNum = pagenum - 1;
                recyclerView.loadMoreComplete();
            }
            return;
        }
        // Only page-0 requests show the top spinner; load-more requests hide it and rely on the
        // list's own footer instead.
        if(pagenum == 0)
        {
            isRefreshing = true;
            refreshLayout.post(refreshRunnable);
        }else {
            isRefreshing = false;
            refreshLayout.setRefreshing(false);
        }
        recyclerView.prepareLoad();
        JSONObject jo = new JSONObject();
        try {
            // Request body: user id, sort key, page index and the optional tag filters.
            jo.put("userid",getUserid());
            jo.put("orderby", orderBy);
            jo.put("pagenum", pagenum);
            jo.put( "tagpk", tagPk);
            jo.put( "tagname", tagName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand(requestCode, this, jo.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Clears the loading indicator that matches the request type before parsing,
                    // so a malformed body still ends the spinner or footer.
                    if(pagenum == 0)
                    {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    }else {
                        recyclerView.loadMoreComplete();
                    }
                    // A blank body leaves the list and state view as they are.
                    if(!StringUtils.isBlank(response)){
                        JSONObject jsonObject=new JSONObject(response);

                        String back=jsonObject.getString("status");
                        // Status "0" means success; any other status goes to the retry branch
                        // below.
                        if("0".equals(back)){
                            qaList= JsonParser.parseList(jsonObject.getJSONArray("awardlist").toString(),QalistInfo.class);
                            // A null parse result is shown with the same state view state used for
                            // an empty first page.
                            if(qaList==null){
                                stateView.setViewState(2);
                            }else{
                                if(qaList.size()>0){
                                    if(pagenum == 0){
                                        adapter.replaceItems(qaList);
                                    }else{
                                        adapter.appendItems(qaList);
                                    }
                                }else if(qaList.size()==0){
                                    // An empty first page shows the empty state; an empty later
                                    // page only marks the list as having no more data.
                                    if(pagenum == 0){
                                        stateView.setViewState(2);
                                    }else{//不是第一页，提示没有更多数据
                                        recyclerView.setNoMoreData();
                                    }
                                }
                            }
                        }else {
                            // The retry handler reads the activity's current orderBy field, not
                            // the value captured with this request, so a retry uses whatever sort
                            // is selected at that moment.
                            ViewUtils.showRetry(stateView, v -> {
                                stateView.setViewState(0);
                                pageNum = 0;
                                initData(pageNum, XuanShangActivity.this.orderBy);
                            });

                            // Shows the server's message when one is present, otherwise a generic
                            // interface error text.
                            if(jsonObject.has("msg")){
                                ToastUtils.show(jsonObject.getString("msg"));
                            }else {
                                ToastUtils.show("接口异常");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Network failure: ends the matching indicator the same way as success, then
                // offers a retry that restarts from page 0.
                if(pagenum == 0)
                {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                }else {
                    recyclerView.loadMoreComplete();
                }
                ViewUtils.showRetry(stateView, v -> {
                    stateView.setViewState(0);
                    pageNum = 0;
                    initData(pageNum, XuanShangActivity.this.orderBy);
                });
            }
        });
    }

    public void initView() {
        // The adapter must exist before initData runs, because the response callback writes rows
        // into it.
        adapter=new MyAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        backLayout.setOnClickListener(this);
        orderbyLayout.setOnClickListener(this);
        timeBtn.setOnClickListener(this);
        jifenBtn.setOnClickListener(this);
        //刷新样式
        recyclerView.setLoadingMoreProgressStyle(0);
        //刷新颜色
        refreshLayout.setColorSchemeResources(R.color.textColor);
        //关闭列表自带的下拉刷新
        recyclerView.setPullRefreshEnabled(false);
        //取消刷新状态
        recyclerView.setRefreshing(false);
        //上拉加载的接口实现
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Moves to the next page before requesting it; initData rolls this back if a
                // refresh is in progress.
                pageNum=pageNum+1;
                initData(pageNum,orderBy);
            }
        });
        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //防止刷新的时候存在弹框
                if(popupShown){
                    popupShown=false;
                    maskPop.setVisibility(View.GONE);
                }
                recyclerView.reset();
                // Resetting to page 0 makes the response replace the whole list instead of
                // appending.
                pageNum=0;
                initData(pageNum,orderBy);
            }
        });

        //recyclerview滑动处理
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //防止滑动的时候存在弹框
                if(popupShown){
                    popupShown=false;
                    maskPop.setVisibility(View.GONE);
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Pull-to-refresh is enabled only when the first attached child's decorated top is
                // exactly 0, so the swipe gesture does not take over scrolling in the middle of
                // the list.
                if (layoutManager instanceof LinearLayoutManager) {
                    //表示recycler的头（第一条item）的上边界位置
                    int top = layoutManager.getDecoratedTop(recyclerView.getChildAt(0));
                    if(top==0){
                        refreshLayout.setEnabled(true);
                    }else {
                        refreshLayout.setEnabled(false);
                    }
                }
            }
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored, so a double tap cannot
        // start two reloads or toggle the overlay twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.orderby_layout:
                // Tapping the sort bar toggles the overlay and its flag together.
                if(popupShown){
                    popupShown=false;
                    maskPop.setVisibility(View.GONE);
                }else{
                    popupShown=true;
                    maskPop.setVisibility(View.VISIBLE);
                }
                break;
            // Newest-first sort: updates the label, closes the overlay, resets to page 0, scrolls
            // to the top and reloads with key "0".
            case R.id.btn_time:
                orderbyText.setText("最新提问");
                maskPop.setVisibility(View.GONE);
                pageNum=0;
                popupShown=false;
                orderBy="0";
                recyclerView.smoothScrollToPosition(0);
                initData(pageNum,orderBy);
                break;
            // Highest-reward sort: the same steps as the newest-first button but with key "1".
            case R.id.btn_jifen:
                orderbyText.setText("最高悬赏");
                maskPop.setVisibility(View.GONE);
                pageNum=0;
                popupShown=false;
                orderBy="1";
                recyclerView.smoothScrollToPosition(0);
                initData(pageNum,orderBy);
                break;
            default:
                break;
        }
    }

    /**
     * Binds each question to an item row; its backing list is replaced on page 0 and extended on
     * later pages by the activity's request callbacks.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.QaViewHolder>{
        /**
         * Starts empty so getItemCount returns 0 before the first response arrives.
         */
        public List<QalistInfo> list = new ArrayList<>();
        // 返回列表的条目数
        @Override
        public int getItemCount() {
            return list.size();
        }
        // 创建并返回ViewHolder对象
        @Override
        public QaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(XuanShangActivity.this).inflate(R.layout.item_productcircle, parent, false);
            return new QaViewHolder(view);
        }
        // 将数据绑定到ViewHolder的各个控件上
        @Override
        public void onBindViewHolder(final QaViewHolder holder, int position) {
            final QalistInfo item = list.get(position);

            // The separator below each row is hidden for the last row only.
            if(position==list.size()-1){
                holder.bottomLayout.setVisibility(View.GONE);
            }else{
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }

            // The invite section is always hidden on this screen.
            holder.yqLayout.setVisibility(View.GONE);

            // Fresh layout params are built on each bind so margins from a recycled row never
            // carry over.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams issolvedparams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //0.处理精选
            String qpic=item.getQpic();
            // Left margin of the title depends on what sits before it: 2dp after the featured
            // image, 7dp when usershang is set to anything other than "N", otherwise 12dp; the
            // right margin is always 12dp.
            if(!StringUtils.isBlank(qpic)){
                holder.jingImage.setVisibility(View.VISIBLE);
                ImageLoader.load(qpic,holder.jingImage);
                params.setMargins(DensityUtil.dip2px(XuanShangActivity.this,2), 0, DensityUtil.dip2px(XuanShangActivity.this,12), 0);
            }else{
                holder.jingImage.setVisibility(View.GONE);
                if(!StringUtils.isBlank(item.getUsershang())&&!"N".equalsIgnoreCase(item.getUsershang())){
                    params.setMargins(DensityUtil.dip2px(XuanShangActivity.this,7), 0, DensityUtil.dip2px(XuanShangActivity.this,12), 0);
                }else{
                    params.setMargins(DensityUtil.dip2px(XuanShangActivity.this,12), 0, DensityUtil.dip2px(XuanShangActivity.this,12), 0);
                }
            }
            holder.titleView.setLayoutParams(params);
            // 0.1验证是否是已解决
            if(!StringUtils.isBlank(item.getIssolved())&&"Y".equalsIgnoreCase(item.getIssolved())){
                holder.solvedImage.setVisibility(View.VISIBLE);
            }else{
                holder.solvedImage.setVisibility(View.GONE);
            }


            //1.处理title
            if(!StringUtils.isBlank(item.getUsershang())&&"Y".equalsIgnoreCase(item.getUsershang())){
                //赏上展示赏上icon
                holder.countdownLayout.setVisibility(View.GONE);
                // The four-character placeholder "icon" is fully covered by the image span, so
                // only the icon is drawn.
                IconSpan span = new IconSpan(XuanShangActivity.this, R.mipmap.home_qa_ic_marginon);
                SpannableString text = new SpannableString("icon");
                text.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleView.setText(text);
                String str = "赏"+item.getQpoint()+item.getQtitle();
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                style.setSpan(new ForegroundColorSpan(Color.RED), 0, item.getQpoint().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(XuanShangActivity.this,16)), 0, item.getQpoint().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.titleView.append(style);
                holder.titleView.setMaxLines(2);
            }else{
                //非赏上展示普通文字
                holder.titleView.setText(item.getQtitle());
                //如有悬赏值，展示悬赏值
                String point=item.getQpoint();
                if(!"0".equals(point)&&!StringUtils.isBlank(point)){
                    String lefttime=item.getQlefttime();
                    // The remaining time must parse to a value above 0; for example points "20"
                    // with time "3600000" shows "悬赏20金币" and starts the countdown with 3600000.
                    if(!StringUtils.isBlank(lefttime)){
                        long lefttimeLong = Long.parseLong(lefttime);
                        if(!StringUtils.isBlank(lefttime)&&lefttimeLong>0){
                            holder.countdownLayout.setVisibility(View.VISIBLE);
                            holder.pointView.setText("悬赏"+point+"金币");
                            holder.countdownView.start(lefttimeLong);
                        }else{
                            holder.countdownLayout.setVisibility(View.GONE);
                        }
                    }else{
                        holder.countdownLayout.setVisibility(View.GONE);
                    }
                }else{
                    holder.countdownLayout.setVisibility(View.GONE);
                }
            }

            //2.处理回答条数
            String qanswernum=item.getQanswernum();
            // Count text: an empty value hides the view, a blank value or "0" shows the no-answers
            // text, and anything else shows the number followed by the answers label.
            if(!StringUtils.isEmpty(qanswernum)){
                holder.answerView.setVisibility(View.VISIBLE);
                if(StringUtils.isBlank(qanswernum)||"0".equals(qanswernum)){
                    holder.answerView.setText("暂无回答  ·  ");
                }else{
                    holder.answerView.setText(qanswernum+"回答  ·  ");
                }
            }else{
                holder.answerView.setVisibility(View.GONE);
            }


            //3.处理是否关注
            String attention=item.getQisattention();
            // Follow label: an empty value hides it, a blank value or "N" shows the follow text,
            // and any other value shows the followed text.
            if(!StringUtils.isEmpty(attention)){
                holder.attentionView.setVisibility(View.VISIBLE);
                if(StringUtils.isBlank(attention)||"N".equals(attention)){
                    holder.attentionView.setText("关注问题");
                }else{
                    holder.attentionView.setText("已关注");
                }
            }else{
                holder.attentionView.setVisibility(View.GONE);
            }
            //4.问题关注、不关注
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The requested state is the opposite of the bind-time value: "Y" asks to
                    // unfollow, and any other value asks to follow.
                    String choseAttention="Y";
                    if("Y".equals(attention)){
                        choseAttention="N";
                    }
                    final String qpk=item.getQpk();
                    // The request body is built from the user id, the requested state and the
                    // question's pk, then sent as command "qa-05".
                    String json= AttentionParamsBuilder.build(getUserid(),choseAttention,qpk);
                    final String finalChoseAttention = choseAttention;
                    ServerApi.postSignedCommand("qa-05", XuanShangActivity.this, json, new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            if(!StringUtils.isEmpty(response)){
                                try {
                                    JSONObject jsonObject=new JSONObject(response);

                                    String back=jsonObject.getString("status");
                                    if(back.equals("0")){
                                        // On status "0", the item model and the label are both
                                        // updated. The rebind that follows attaches a new listener
                                        // that reads the updated state, so the next tap toggles
                                        // back.
                                        if(finalChoseAttention.equals("Y")){
                                            item.setQisattention("Y");
                                            holder.attentionView.setText("已关注");
                                        }else{
                                            item.setQisattention("N");
                                            holder.attentionView.setText("关注问题");
                                        }
                                        adapter.notifyDataSetChanged();

                                    }else {
                                        // Any non-zero status shows the server's msg; parse errors
                                        // are caught and printed.
                                        ToastUtils.show(jsonObject.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            ToastUtils.show("请检查网络");
                        }
                    });
                }
            });


            // Marks whether the row has any pictures; it is set to 1 in the picture branch and
            // later decides where the solved badge sits.
            int issolved = 0;
            //6.单张图片或多张图片处理
            List<String> piclist=item.getQpiclist();
            // A null or empty picture list hides both the single-image and grid views.
            if(piclist==null||piclist.size()==0){
                holder.oneImgLayout.setVisibility(View.GONE);
                holder.gridView.setVisibility(View.GONE);
            }else{
                if(piclist.size()==1){
                    holder.oneImgLayout.setVisibility(View.VISIBLE);
                    // A single image is shown at full width and a fixed 155dp height, and loaded
                    // resized to the screen width minus 40dp by 155dp, with the default news image
                    // as placeholder.
                    int m = DensityUtil.getScreenWidth(XuanShangActivity.this)- DensityUtil.dip2px(XuanShangActivity.this,40);
                    int n = DensityUtil.dip2px(XuanShangActivity.this,155);
                    LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(-1, n);
                    holder.oneImageView.setLayoutParams(pm);
                    holder.gridView.setVisibility(View.GONE);
                    ImageLoader.loadResized(piclist.get(0), R.drawable.news_default_img, m, n, holder.oneImageView);
                    holder.oneImgLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // As with the whole row, a tap first closes an open sort overlay;
                            // otherwise it opens the detail page with the question pk and the
                            // first answer's pk, or an empty string when there are no answers.
                            if(popupShown){
                                popupShown=false;
                                maskPop.setVisibility(View.GONE);
                            }else{
                                Intent in=new Intent(XuanShangActivity.this,CommunityDetailActivity.class);
                                in.putExtra("qpk",item.getQpk());
                                if(item.getAlist()!=null&&item.getAlist().size()!=0){
                                    in.putExtra("apk",item.getAlist().get(0).getApk());
                                }else{
                                    in.putExtra("apk","");
                                }
                                startActivity(in);
                            }
                        }
                    });
                }else{
                    holder.oneImgLayout.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params2;
                    // Four pictures form a 2x2 grid 168dp wide; any other count of two or more
                    // uses three columns in 256dp, so five pictures give rows of 3 and 2.
                    if(piclist.size()==4){
                        holder.gridView.setNumColumns(2);
                        params2=new LinearLayout.LayoutParams(DensityUtil.dip2px(XuanShangActivity.this,168), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }else{
                        holder.gridView.setNumColumns(3);
                        params2=new LinearLayout.LayoutParams(DensityUtil.dip2px(XuanShangActivity.this,256), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    params2.setMargins(DensityUtil.dip2px(XuanShangActivity.this,15), DensityUtil.dip2px(XuanShangActivity.this,10), 0, DensityUtil.dip2px(XuanShangActivity.this,10));
                    holder.gridView.setLayoutParams(params2);
                    // A new picture adapter is made for each bind; this local variable hides the
                    // outer list adapter field only inside this block.
                    ImageGridAdapter adapter=new ImageGridAdapter(XuanShangActivity.this, piclist);
                    holder.gridView.setAdapter(adapter);
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if(popupShown){
                                popupShown=false;
                                maskPop.setVisibility(View.GONE);
                            }else{
                                Intent in=new Intent(XuanShangActivity.this,CommunityDetailActivity.class);
                                in.putExtra("qpk",item.getQpk());
                                if(item.getAlist()!=null&&item.getAlist().size()!=0){
                                    in.putExtra("apk",item.getAlist().get(0).getApk());
                                }else{
                                    in.putExtra("apk","");
                                }
                                startActivity(in);
                            }
                        }
                    });
                }
                issolved=1;
            }
            // The array lets the posted runnable set the flag; the post runs only after the title
            // has been laid out, when getLineCount is known.
            final boolean[] istwoline = {false};
            holder.titleView.post(new Runnable() {
                @Override
                public void run() {
                    if(holder.titleView.getLineCount()==2){
                        istwoline[0] =true;
                    }
                }
            });
            //处理采纳
            issolvedparams.rightMargin = DensityUtil.dip2px(XuanShangActivity.this,14);
            issolvedparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // With no pictures and the flag unset, the solved badge gets a 10dp top margin; in
            // every other case it gets 35dp, and it is always aligned right with a 14dp right
            // margin.
            if(issolved==0&&!istwoline[0]){
                if(issolved!=0&&!istwoline[0]){
                    issolvedparams.topMargin = DensityUtil.dip2px(XuanShangActivity.this,25);
                    holder.solvedImage.setLayoutParams(issolvedparams);
                }else if(issolved==0&&istwoline[0]){
                    issolvedparams.topMargin = DensityUtil.dip2px(XuanShangActivity.this,25);
                    holder.solvedImage.setLayoutParams(issolvedparams);
                }else if(issolved==0&&!istwoline[0]){
                    //问题单行且没有图片
                    issolvedparams.topMargin = DensityUtil.dip2px(XuanShangActivity.this,10);
                    holder.solvedImage.setLayoutParams(issolvedparams);
                }
            }else{
                //有图片或问题两行
                issolvedparams.topMargin = DensityUtil.dip2px(XuanShangActivity.this,35);
                holder.solvedImage.setLayoutParams(issolvedparams);
            }

            //7.处理商品信息
            List<Qprod> qprodlist=item.getQprodlist();
            // Only the first product of the list is shown; a null first entry leaves the product
            // area visible but does not fill it.
            if(qprodlist!=null&&qprodlist.size()!=0){
                holder.productLayout.setVisibility(View.VISIBLE);
                Qprod prod=qprodlist.get(0);
                if(prod!=null){
                    //商品图片
                    ImageLoader.loadRounded(prod.getProdpic(), R.color.bg1_color, DensityUtil.dip2px(XuanShangActivity.this,3),200, 160,holder.productImage);
                    //停售、新品、热销标签
                    int icoTagWidth = 0;
                    boolean r = false;
                    boolean x = false;
                    // A stopped-sale product shows only the stopped-sale badge; otherwise the hot
                    // and new badges follow their own flags and may both appear.
                    if(!StringUtils.isBlank(prod.getIstingshou())&&"Y".equalsIgnoreCase(prod.getIstingshou())){
                        // 停售
                        holder.tingshouMark.setVisibility(View.VISIBLE);
                        holder.newMark.setVisibility(View.GONE);
                        holder.hotMark.setVisibility(View.GONE);
                        // measure(0, 0) passes an UNSPECIFIED spec, so the badge reports its
                        // natural width even before layout.
                        holder.tingshouMark.measure(0, 0);
                        icoTagWidth = holder.tingshouMark.getMeasuredWidth();
                    }else{
                        holder.tingshouMark.setVisibility(View.GONE);
                        if("Y".equals(prod.getProdishot())&&"Y".equals(prod.getProdisnew())){
                            //新品 热销
                            holder.newMark.setVisibility(View.VISIBLE);
                            holder.hotMark.setVisibility(View.VISIBLE);
                            holder.hotMark.measure(0, 0);
                            r = true;
                            x = true;
                            icoTagWidth = holder.hotMark.getMeasuredWidth();
                        }else if("Y".equals(prod.getProdishot())){
                            //热销
                            holder.hotMark.setVisibility(View.VISIBLE);
                            holder.newMark.setVisibility(View.GONE);
                            holder.hotMark.measure(0, 0);
                            r = true;
                            icoTagWidth = holder.hotMark.getMeasuredWidth();
                        }else if("Y".equals(prod.getProdisnew())){
                            //新品
                            holder.hotMark.setVisibility(View.GONE);
                            holder.newMark.setVisibility(View.VISIBLE);
                            holder.newMark.measure(0, 0);
                            x = true;
                            icoTagWidth = holder.newMark.getMeasuredWidth();
                        }else{
                            holder.hotMark.setVisibility(View.GONE);
                            holder.newMark.setVisibility(View.GONE);
                        }
                    }
                    //商品标题
                    if(!StringUtils.isBlank(prod.getProdtitle())){
                        holder.productTitleView.setVisibility(View.VISIBLE);
                        String prodtitle =prod.getProdtitle();
                        // When both hot and new badges show, the hot badge width is doubled as an
                        // estimate for the pair.
                        if(r&&x){
                            //设置商品标题最大宽度
                            icoTagWidth = icoTagWidth*2;
                        }
                        // The product title is capped at the screen width minus the badge width
                        // and 120dp; for example, with both badges at 40px, 80px is taken off in
                        // addition to the 120dp.
                        int maxTitleWidth = DensityUtil.getScreenWidth(XuanShangActivity.this)-icoTagWidth- DensityUtil.dip2px(XuanShangActivity.this,120);
                        holder.productTitleView.setMaxWidth(maxTitleWidth);
                        holder.productTitleView.setText(prodtitle);
                    }else{
                        holder.productTitleView.setVisibility(View.GONE);
                    }
                    //商品副标题
                    if(!StringUtils.isBlank(prod.getProdsubtitle())){
                        holder.productContentView.setVisibility(View.VISIBLE);
                        holder.productContentView.setText(prod.getProdsubtitle());
                    }else{
                        holder.productContentView.setVisibility(View.GONE);
                    }
                }
            }else{
                holder.productLayout.setVisibility(View.GONE);
            }

            //10.打赏布局
            holder.shangLayout.setVisibility(View.GONE);

            //9.item添加点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row while the sort overlay is open only closes the overlay; the
                    // detail page opens on the next tap.
                    if(popupShown){
                        popupShown=false;
                        maskPop.setVisibility(View.GONE);
                    }else{
                        Intent in=new Intent(XuanShangActivity.this,CommunityDetailActivity.class);
                        in.putExtra("qpk",item.getQpk());
                        if(item.getAlist()!=null&&item.getAlist().size()!=0){
                            in.putExtra("apk",item.getAlist().get(0).getApk());
                        }else{
                            in.putExtra("apk","");
                        }
                        startActivity(in);
                    }
                }
            });
        }
        /**
         * 替换列表数据
         */
        public void replaceItems(List<QalistInfo> list) {
            // Keeps the given list object itself, so later appends add to the list returned by the
            // parser.
            this.list = list;
            notifyDataSetChanged();
        }
        public void appendItems(List<QalistInfo> list) {
            // Adds the new page after the current rows and redraws the whole list.
            this.list.addAll(list);
            notifyDataSetChanged();
        }
        @Override
        public void onViewRecycled(QaViewHolder holder) {
            super.onViewRecycled(holder);
        }
        // 容器，将item里的各个view容装起来，方便使用
        public class QaViewHolder extends RecyclerView.ViewHolder{
            public ImageView jingImage;
            public TextView titleView;
            public LinearLayout countdownLayout;
            public TextView pointView;
            public CountdownView countdownView;

            public TextView answerView;
            public TextView attentionView;
            public LinearLayout oneImgLayout;
            public ImageView oneImageView;

            public MyGridView gridView;
            public RelativeLayout productLayout;
            public ImageView productImage;
            public TextView productTitleView;
            public ImageView tingshouMark;
            public ImageView hotMark;
            public ImageView newMark;
            public TextView productContentView;
            public RelativeLayout shangLayout;
            public TextView shangTextView;
            public ImageView shangImage,solvedImage;

            public RelativeLayout yqLayout;
            public LinearLayout bottomLayout;

            public QaViewHolder(View itemView) {
                super(itemView);
                //0.精选图片
                jingImage=(ImageView)itemView.findViewById(R.id.detail_jing);
                //1.标题
                titleView=(TextView)itemView.findViewById(R.id.detail_title);
                countdownLayout=(LinearLayout)itemView.findViewById(R.id.item_daojishi_layout);
                pointView=(TextView)itemView.findViewById(R.id.item_jifen);
                countdownView=(CountdownView)itemView.findViewById(R.id.item_daojishi);

                //2.回答条数
                answerView=(TextView)itemView.findViewById(R.id.detail_answer);
                //3.关注
                attentionView=(TextView)itemView.findViewById(R.id.detail_attention);

                //4.长图
                oneImgLayout=(LinearLayout)itemView.findViewById(R.id.oneimglayout);
                oneImageView=(ImageView)itemView.findViewById(R.id.item_oneImg);
                //4.多张图片gridview
                gridView=(MyGridView)itemView.findViewById(R.id.gridview);

                //6.商品信息
                productLayout=(RelativeLayout)itemView.findViewById(R.id.detail_product_layout);
                productImage=(ImageView)itemView.findViewById(R.id.item_productImg);
                productTitleView=(TextView)itemView.findViewById(R.id.item_product_title);
                //商品标签
                hotMark = itemView.findViewById(R.id.mark_rexiao);
                newMark = itemView.findViewById(R.id.mark_xinpin);
                productContentView=(TextView)itemView.findViewById(R.id.item_product_content);
                //7.打赏信息
                shangLayout=(RelativeLayout)itemView.findViewById(R.id.is_shang_layout);
                shangTextView=(TextView)itemView.findViewById(R.id.shang_tv);
                shangImage=(ImageView)itemView.findViewById(R.id.shang_img);

                //8.邀请
                yqLayout=(RelativeLayout)itemView.findViewById(R.id.yq_layout);
                //8.1是否已经解决
                solvedImage=(ImageView)itemView.findViewById(R.id.issolvedimg);

                //停售
                tingshouMark=(ImageView)itemView.findViewById(R.id.mark_tingshou);
                //8.分隔符
                bottomLayout=(LinearLayout)itemView.findViewById(R.id.bottomLayout);
            }
        }
    }

}
