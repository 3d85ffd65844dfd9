/*
 * Shows a scrolling list of report items fetched page by page from a server, with a cached copy
 * used when the device starts offline. onCreateView runs initParam, then initUI, then either loads
 * the cached list or calls initNews for page 0; pull-to-refresh and the retry page go through
 * getNews(false), and reaching the footer row calls getNews(true) for the next page. Each response
 * is parsed with Gson and merged into the static showList, which MyAdapter reads directly for
 * every row, and the adapter is then notified. The fields currentPage, isEnd, isLoading and
 * isLoadMore decide whether paging may start and whether the last row is a loading footer or an
 * end marker. Opened items are recorded in the SQLite table infor, and their titles are drawn
 * gray.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.NewsDetailActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.News_list_detail;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.MyListUtils;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.RoundedRectangle;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Most list state is held in static fields, so it is shared by every instance of this fragment and
 * outlives a single view; initParam resets the page counter and replaces the lists each time a
 * view is created.
 */
public class ReportInnerFragment extends Fragment implements View.OnClickListener{
    private BitmapUtils bitmapUtils;
    /**
     * Holds the most recently parsed server response; each successful callback overwrites it.
     */
    private static News_list_detail beanDetail;
    private static Gson bean_list_responds;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Backing list for MyAdapter, which reads it by size and position on every call. Responses
     * either replace it with the server list or insert into it, so a reassignment takes effect on
     * the next bind without rebuilding the adapter.
     */
    private static List<News_list_detail.DetailList> showList;
    private static List<News_list_detail.BannerList> bannerList;
    private static MyAdapter newAdapter;
    private View view;
    private static RecyclerView lv_list;
    /**
     * Number of the last page requested while paging. getNews(true) increments it before sending,
     * a failed paging request steps it back, and a replacing response sets it to the page that was
     * asked for.
     */
    private static int currentPage = 0;//当前页码
    /**
     * Once true, the extra last row is drawn as the end marker and the scroll listener stops
     * requesting pages. setBottomTitle sets it and onResume clears it.
     */
    private static boolean isEnd=false;//是否已经到最后
    private JSONObject objectlist_request;
    private SharedPreferences sharedPreferences;
    private String userid;
    private RelativeLayout loading_page;
    private RelativeLayout loading_page_fail;
    private static Context context;
    private SQLiteDatabase db;
    private MySQLiteUtils.MyDataHelper dh;
    private Cursor cursor;
    private SwipeRefreshLayout swiper_news_list;
    /**
     * True only after the offline cache was shown in onCreateView. While it is true,
     * pull-to-refresh stops its spinner at once and reaching the bottom shows a network toast
     * instead of loading.
     */
    private boolean isLoadMore = false;
    /**
     * Set while a paging request is in flight, so repeated scroll events at the bottom do not send
     * the same page twice. A page-0 refresh never sets it.
     */
    private boolean isLoading = false;
    /**
     * Network state sampled once in initUI; setBottomTitle is called only when it was true, so the
     * end marker is not set for sessions that started offline.
     */
    public static boolean isAvail;
    /**
     * Adapter position of the last visible row, refreshed on every scroll. It equals
     * showList.size() exactly when the footer row is on screen.
     */
    private int lastvisibleitem;//底部自动加载更多
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化
        initParam(inflater,container);
        //初始化UI
        initUI();
        // The choice is made once per view: offline shows the cached list with loading disabled,
        // and online requests the first page and allows paging.
        if(!IsNetConnet.isNetworkAvailable(getContext())){
            initCanchData();
        }else{
            isLoadMore = false;
            initNews();
        }
        return view;
    }

    private void initParam(LayoutInflater inflater, ViewGroup container) {
        try{
            context = getActivity();
            //基本参数的初始化
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configThreadPoolSize(2);
            bitmapUtils.configMemoryCacheEnabled(false);
            // currentPage is static, so it is reset here; otherwise a new view would continue from
            // the page count of an earlier one.
            currentPage=0;
            //数据库的初始化
            dh = new MySQLiteUtils.MyDataHelper(context);
            // The writable handle is kept open for the fragment's lifetime and is used by
            // getReadList and setReadList on every bind and click.
            db = dh.getWritableDatabase();
            //布局的初始化
            view = inflater.inflate(R.layout.fragment_news_inner, container, false);
            lv_list = (RecyclerView) view.findViewById(R.id.recycler_news_list);
            loading_page=(RelativeLayout)view.findViewById(R.id.loading_page);
            loading_page_fail=(RelativeLayout)view.findViewById(R.id.loading_page_fail);
            swiper_news_list = (SwipeRefreshLayout)view.findViewById(R.id.swiper_news_list);
            sharedPreferences = context.getSharedPreferences("GetDevice", context.MODE_PRIVATE);
            // The stored user id is sent with every list request; an empty string is used when
            // none has been saved.
            userid = sharedPreferences.getString("userid", "");
            //列表适配器
            newAdapter = new MyAdapter(context);
            showList = new ArrayList<>();
            bannerList = new ArrayList<>();
            objectlist_request = new JSONObject();
            mLinearLayoutManager = new LinearLayoutManager(context);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initUI() {
        //下拉刷新
        swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());
        swiper_news_list.setColorSchemeResources(R.color.textColor);
        isAvail = IsNetConnet.isNetworkAvailable(context);
        //重新加载的侦听器
        loading_page_fail.setOnClickListener(this);
        lv_list.setLayoutManager(mLinearLayoutManager);
        lv_list.setAdapter(newAdapter);
        lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging starts only when the footer row, at position showList.size(), is visible,
                // the end has not been reached and no page is already loading. For example, with
                // 10 items the footer is position 10, and lastvisibleitem must be 10.
                if ((lastvisibleitem == showList.size()) && (!isEnd) && (!isLoading) ){
                    if (isLoadMore){
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }else{
                        getNews(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, paging is allowed again, even if an earlier response
        // marked the end.
        isEnd = false;
    }

    /**
     * 初始化缓存数拿取
     */
    private void initCanchData() {
        // Marks cache mode, which blocks refresh and paging for this view.
        isLoadMore = true;
        swiper_news_list.setRefreshing(false);
        // The adapter already points at the old list. Reassigning the static field makes it bind
        // the cached items instead when it next reads showList.
        showList = SettingsHelper.getReportInnerData(getContext());
    }

    /**
     * 初始化InfoList数据加载
     */
    public void initNews(){
        startLoading();
        swiper_news_list.setRefreshing(true);
        try {
            // The same JSON object is reused for every request. Its three keys are overwritten
            // each time, so no stale page number remains.
            objectlist_request.put("userid", userid);
            objectlist_request.put("page", 0);
            objectlist_request.put("type", 2);
            XutilsRequest.request(Constant.READS_01, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String str) {
                    try {
                        cancelLoading();
                        // Hiding the loading page and redrawing happen before parsing, so the
                        // current list stays visible even if parsing throws.
                        newAdapter.notifyDataSetChanged();
                        bean_list_responds = new Gson();
                        beanDetail = bean_list_responds.fromJson(str, News_list_detail.class);
                        // Any status other than 1 is treated as a response that carries list data.
                        // Status 1 falls to the end-of-list branch below.
                        if (Integer.valueOf(beanDetail.status) != 1) {
                            // Banners are replaced only by a non-empty list, so an empty banner
                            // field keeps the previous banners.
                            if (beanDetail.bannerlist != null && beanDetail.bannerlist.size() != 0) {
                                bannerList = beanDetail.bannerlist;
                            }
                            if (beanDetail.inforlists.size() != 0) {
                                List<News_list_detail.DetailList> netList = beanDetail.inforlists;
                                // If the first server item has the same id as the first shown
                                // item, the server list replaces the shown list completely.
                                if (!showList.isEmpty() && netList.get(0).inforid.equals(showList.get(0).inforid)) {
                                    showList = netList;
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else if (!showList.isEmpty() && (Long.valueOf(netList.get(0).createtime) - Long.valueOf(showList.get(0).createtime)) > 0) {
                                    showList.addAll(0, netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else if (!showList.isEmpty() && (!netList.get(0).inforid.equals(showList.get(0).inforid)) && (!netList.get(0).inforid.equals(showList.get(0).inforid))) {
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else if (currentPage == 0 || showList.size() == 0) {
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                                // The cache is rewritten after the merge, so the next offline
                                // start shows exactly what is on screen now.
                                SettingsHelper.setReportInnerData(getContext(), showList);
                            }
                        } else if (currentPage != 0 && beanDetail.inforlists.size() == 0 && showList.size() != 0) {
                            if (isAvail) {
                                setBottomTitle();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Runs after success and after a caught parse exception alike, so the spinner
                    // always stops once a response arrives.
                    swiper_news_list.setRefreshing(false);
                }

                @Override
                public void requestFaile(String str) {
                    cancelLoading();
                    // A failed first load shows the retry page, whose click runs onClick.
                    loading_page_fail.setVisibility(View.VISIBLE);
                    swiper_news_list.setRefreshing(false);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载新闻
     * @param isUP 是否加载下一页
     */
    public void getNews(boolean isUP){
        int i = 0;
        try{
            if(isUP){
                // Paging forward advances the shared page counter before the request; a failed
                // request steps it back. A refresh (isUP false) sends page 0 and resets
                // currentPage when its result replaces the list.
                currentPage = currentPage + 1;
                i = currentPage;
                isLoading = true;
            }
            // Captured as a final local so each callback knows the page it asked for, even if
            // currentPage changes before the response returns. A value of 0 marks a refresh.
            final int page = i;
            objectlist_request.put("userid", userid);
            objectlist_request.put("page",i);
            objectlist_request.put("type",2);
            // Uses a different endpoint constant from initNews but sends the same request fields.
            XutilsRequest.request(Constant.READS_01_1,context,objectlist_request.toString(),new IRequestable() {
                @Override
                public void requestGetData(String str) {
                    try {
                        cancelLoading();
                        newAdapter.notifyDataSetChanged();
                        // Only a paging request set isLoading, so only a paging response clears
                        // it.
                        if (page != 0) {
                            isLoading = false;
                        }
                        bean_list_responds = new Gson();
                        beanDetail = bean_list_responds.fromJson(str,News_list_detail.class);
                        // A null status skips this branch and goes to the final else, which marks
                        // the end of the list.
                        if(beanDetail.status!=null&&Integer.valueOf(beanDetail.status) != 1){
                            if(beanDetail.inforlists.size()!=0){
                                List<News_list_detail.DetailList> netList = beanDetail.inforlists;
                                //如果当前显示list不为空，且网络加载数据的第一条数据与当前显示的第一条数据相同，则网络加载数据覆盖本地显示数据
                                if(!showList.isEmpty()&&netList.get(0).inforid.equals(showList.get(0).inforid)){
                                    showList = netList;
                                    currentPage = page;
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                                //如果当前显示list不为空，且网络加载数据的第一条数据的创建时间晚于当前显示的第一条数据，则网络加载数据加在显示数据的上部
                                else if(!showList.isEmpty()&&(Long.valueOf(netList.get(0).createtime) - Long.valueOf(showList.get(0).createtime))>0){
                                    // Only the server items that come before the current head are
                                    // prepended. For example, with C shown first and a server list
                                    // A, B, C, D, only A and B are added, so C is not duplicated.
                                    showList.addAll(0,newerThanShown(netList));
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                                //如果当前显示list不为空，且网络加载数据的第一条数据的创建时间早于或者等于当前显示的第一条数据，且网络加载数据的第一条数据（最新消息）在当前页面中不存在，则网络加载数据加在显示数据的下部
                                else if(!showList.isEmpty()&&(!netList.get(0).inforid.equals(showList.get(0).inforid))&&(!netList.get(0).inforid.equals(showList.get(0).inforid))){
                                    // As in initNews, the repeated clause only means that the
                                    // first ids differ. A normal next page, whose head is older
                                    // and different, is appended here.
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                                //其余情况（当前显示list为空），网络加载数据加入显示数据
                                else{
                                    // Reached only when showList is empty, for example on a
                                    // refresh when the list started empty.
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                            }
                            else{
                                // An empty page after paging has begun, with items already shown,
                                // means there is no more data. The footer then becomes the end row
                                // the next time it is bound.
                                if(currentPage != 0 && beanDetail.inforlists.size()==0&&showList.size() != 0){
                                    if(isAvail) {
                                        setBottomTitle();
                                    }
                                }
                            }
                        }else{
                            // A response with status 1 or with no status also ends paging,
                            // whatever page was requested.
                            if(isAvail) {
                                setBottomTitle();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    swiper_news_list.setRefreshing(false);
                }

                @Override
                public void requestFaile(String str) {
                    // Rolls back the increment made in getNews. For example, if page 4 fails,
                    // currentPage returns to 3, so the next scroll to the bottom asks for page 4
                    // again. A refresh leaves the counter unchanged.
                    if (page != 0) {
                        currentPage = page - 1;
                        isLoading = false;
                    }
                    cancelLoading();
                    loading_page_fail.setVisibility(View.VISIBLE);
                    swiper_news_list.setRefreshing(false);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            swiper_news_list.setRefreshing(true);
            // In cache mode, and when offline, the gesture only shows the spinner briefly. A
            // refresh request is sent only when online and not in cache mode.
            if (isLoadMore){
                swiper_news_list.setRefreshing(false);
            }else{
                if(IsNetConnet.isNetworkAvailable(getActivity())){
                    getNews(false);
                } else {
                    swiper_news_list.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Always binds one more row than there are items. The extra last row is either a loading
     * footer or an end marker.
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER=1;
        private static final int TYPE_END=2;
        private Context context;
        private OnItemClickLitener mOnItemClickLitener;

        public MyAdapter(Context context){
            this.context=context;
        }
        //创建新View，被LayoutManager所调用
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder=null;
            // The row layouts are inflated without a parent, so item rows get explicit full-width
            // layout parameters.
            if(viewType==TYPE_ITEM){
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_report, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder=new MyViewHolder(view);
            }
            else if(viewType==TYPE_FOOTER){
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_footer, null);
                holder=new FooterViewHolder(view);
            }
            else if(viewType==TYPE_END){
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_bottom, null);
                holder=new EndViewHolder(view);
            }
            return holder;
        }
        //点击事件的侦听器
        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
        {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }
        //绑定View，这里是根据返回的这个position的类型，从而进行绑定的，holder就是onCreateViewHolder返回的ViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The extra last row has position showList.size() and is left unbound, keeping
            // whatever its layout shows.
            if(position<showList.size()) {
                //获取reads列表中的reads,inforid
                MyListUtils.getInforid(showList.get(position));
                // Titles of items found in the infor table are drawn gray, and all others in the
                // default color.
                if (getReadList(showList.get(position).inforid)){
                    ((MyViewHolder) holder).tv_title.setTextColor(getResources().getColor(R.color.light_gray));
                }else{
                    ((MyViewHolder) holder).tv_title.setTextColor(getResources().getColor(R.color.default_text));
                }
                //标签的背景颜色设置
                String titlecolor = showList.get(position).tagcolor;
                // Only these four tag colors choose a background drawable. The text color below is
                // parsed from the same string for every tag.
                if ("#ff6969".equalsIgnoreCase(titlecolor)){
                    ((MyViewHolder) holder).tv_des.setBackgroundResource(R.drawable.newstag_hot);
                }else if ("#4eb853".equalsIgnoreCase(titlecolor)){
                    ((MyViewHolder) holder).tv_des.setBackgroundResource(R.drawable.newstag_green);
                }else if ("#5297e7".equalsIgnoreCase(titlecolor)){
                    ((MyViewHolder) holder).tv_des.setBackgroundResource(R.drawable.newstag_blue);
                }else if ("#ffa613".equalsIgnoreCase(titlecolor)){
                    ((MyViewHolder) holder).tv_des.setBackgroundResource(R.drawable.newstag_yellow);
                }
                ((MyViewHolder) holder).tv_title.setText(showList.get(position).title);
                ((MyViewHolder) holder).tv_des.setTextColor(Color.parseColor(titlecolor));
                ((MyViewHolder) holder).tv_des.setText(showList.get(position).tag);
                // Counts arrive as strings and are parsed to compare against the cap. For example,
                // a readnum of 12000 shows as "9999+", and comments and likes are capped at
                // "999+".
                if (Integer.valueOf(showList.get(position).readnum) > 9999){
                    ((MyViewHolder) holder).tv_read_line.setText("9999+");
                }else{
                    ((MyViewHolder) holder).tv_read_line.setText(showList.get(position).readnum);
                }
                if (Integer.valueOf(showList.get(position).commentnum) > 999){
                    ((MyViewHolder) holder).tv_comment_line.setText("999+");
                }else{
                    ((MyViewHolder) holder).tv_comment_line.setText(showList.get(position).commentnum);
                }
                if (Integer.valueOf(showList.get(position).zannum) > 999){
                    ((MyViewHolder) holder).tv_zan_line.setText("999+");
                }else{
                    ((MyViewHolder) holder).tv_zan_line.setText(showList.get(position).zannum);
                }
                //进行图片加载显示
                String url = Constant.getBANNERURL() + showList.get(position).titlepic;
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.news_default_img)
                        .into(((MyViewHolder) holder).iv_report);
                //单击事件的侦听器
                if (mOnItemClickLitener != null) {
                    // The listener reads the holder's position at click time rather than the bound
                    // position, so it follows the holder after items are inserted above it.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = holder.getPosition();
                            mOnItemClickLitener.onItemClick(holder.itemView, pos);
                        }
                    });
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int pos = holder.getPosition();
                            mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                }
            }
        }
        //可以看成ListView的布局里面的getCount(),为该adapter绑定的数据数量
        @Override
        public int getItemCount() {
            int count;
            // Item count plus one for the footer or end row. An empty list still has that one row.
            count = showList.size() + 1;
            return count;
        }
        //设置不同类型的view的标记
        @Override
        public int getItemViewType(int position) {
            int type=TYPE_ITEM;
            // The last row is the end marker when paging has ended or when at most one item is
            // shown. For example, an empty list shows only an end row, and 5 items with paging
            // still open show a loading footer at position 5.
            if(position==showList.size() && (isEnd || showList.size() <= 1)){
                type=TYPE_END;
            }
            else if(position==showList.size() && !isEnd && showList.size() > 1){
                type=TYPE_FOOTER;
            }
            return type;
        }
        // 重写的自定义ViewHolder，这里是list_item的布局文件中控件
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_des;
            TextView tv_title;
            TextView tv_read_line;
            TextView tv_comment_line;
            TextView tv_zan_line;
            ImageView iv_report;
            RoundedRectangle rr_bg;
            public MyViewHolder(View view){
                super(view);
                tv_des = (TextView)view.findViewById(R.id.tv_des);
                tv_title = (TextView)view.findViewById(R.id.tv_title);
                tv_read_line = (TextView)view.findViewById(R.id.tv_read_line);
                tv_comment_line = (TextView)view.findViewById(R.id.tv_comment_line);
                tv_zan_line = (TextView)view.findViewById(R.id.tv_zan_line);
                iv_report = (ImageView)view.findViewById(R.id.iv_report);
                rr_bg = (RoundedRectangle)view.findViewById(R.id.rr_bg);
            }
        }
        //底部加载文字
        class FooterViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout footer_view;
            public  FooterViewHolder(View view){
                super(view);
                footer_view=(RelativeLayout)view.findViewById(R.id.footer_view);
            }
        }
        class EndViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout end_view;
            public EndViewHolder(View view){
                super(view);
                end_view=(RelativeLayout)view.findViewById(R.id.end_view);
            }
        }
    }

    /**
     * 查看Infor中当前inforid状态
     * @param inforid
     */
    public boolean getReadList(String inforid){
        // Returns true as soon as any row with this id exists; the first moveToNext decides the
        // result.
        boolean isContain = true;
        // The cursor is closed on both the match and the no-match path.
        cursor=db.rawQuery("select * from infor where inforid=?",new String[]{inforid.toString()});
        while(cursor.moveToNext()) {
            cursor.close();
            return isContain;
        }
        cursor.close();
        isContain= false;
        return isContain;
    }

    /**
     * Collects server items up to, but not including, the first one whose id matches the shown
     * head. If none matches, the whole list is returned. Callers must make sure showList is
     * non-empty.
     */
    private List<News_list_detail.DetailList> newerThanShown(List<News_list_detail.DetailList> netList){
        List<News_list_detail.DetailList> newer = new ArrayList<>();
        for (News_list_detail.DetailList item : netList) {
            if (item.inforid.equals(showList.get(0).inforid)) {
                break;
            }
            newer.add(item);
        }
        return newer;
    }

    /**
     * 设置Infor中当前inforid状态
     * @param inforid
     */
    public void setReadList(String inforid){
        // The insert happens only when no row exists, so repeated opens of the same item add no
        // duplicate rows.
        if (!getReadList(inforid)){
            String sql="insert into infor(inforid,isread) values (?,'Y')";
            db.execSQL(sql, new Object[]{inforid});
        }
    }

    /**
     * list列表的点击侦听器
     */
    public class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickLitener{
        @Override
        public void onItemClick(View view, int position) {
            try {
                // Guards against taps on the footer or end row, whose position equals the list
                // size.
                if(position<showList.size()) {
                    Intent intent = new Intent();
                    intent.setClass(context,NewsDetailActivity.class);
                    String inforid = showList.get(position).inforid;
                    intent.putExtra("inforid", inforid);
                    // The item is marked read before the detail screen opens, so its title turns
                    // gray the next time that row is bound.
                    setReadList(inforid);
                    intent.putExtra("titlepic", showList.get(position).titlepic);
                    intent.putExtra("title", showList.get(position).title);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ispush", "N");
                    // commit writes synchronously, so the flag is stored before the detail
                    // activity starts.
                    editor.commit();
                    startActivity(intent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    }

    /**
     * 页面打开的加载动画
     */
    public void startLoading(){
        // Shows the loading page and hides the retry page; cancelLoading hides both.
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
    }

    /**
     * 页面加载的动画取消
     */
    public void cancelLoading(){
        loading_page.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
    }
    /**
     * 设置底部显示图片和文字
     */
    public static void setBottomTitle(){
        // Only sets the flag and does not notify the adapter. The footer turns into the end row
        // when RecyclerView next asks for that row's type.
        isEnd = true;
    }

    /**
     * 重新加载按钮的侦听器
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_page_fail:
                try {
                    startLoading();
                    // Online, a retry sends a page-0 request through getNews, which replaces or
                    // merges the list as a refresh would.
                    if (IsNetConnet.isNetworkAvailable(context)) {
                        swiper_news_list.setRefreshing(true);
                        getNews(false);
                    } else {
                        // Offline, the loading page stays up for two seconds and is then hidden
                        // with an error toast. The null check skips the toast when no context is
                        // stored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelLoading();
                                if (context != null) {
                                    Toast.makeText(context, R.string.news_network_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 2000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
