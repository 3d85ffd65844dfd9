/*
 * Loads news items from a server request and merges each reply into one shared list that a
 * RecyclerView adapter renders, with one extra row at the end for a loading or end-of-list marker.
 * initParam opens the database, binds views and creates the adapter, list and request object;
 * initUI then wires the refresh, scroll and retry listeners and starts the first load with page 0.
 * getNews sends the user id and page, and its callback decides whether the reply replaces the
 * list, goes on top of it or is appended. Read state is kept per item id in the infor table,
 * written when an item is opened and checked each time a row is bound.
 */
package com.dalronia.carrytreasure.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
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
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.NewsDetailActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.News_list_detail;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.MyListUtils;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * News list with pull-to-refresh, paging when the bottom is reached, and a local database of read
 * items. Many fields are static, so every instance shares the same list, page number and end
 * flag.
 */
public class NewsListFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences sharedPreferences; // 存储在本地数据中的键值对
    private RelativeLayout loading_page;
    private  RelativeLayout loading_page_fail;
    private SwipeRefreshLayout swiper_news_list;
    private Context context;
    /**
     * The adapter reads this list directly and reports one row more than its size; one merge
     * branch swaps in a new list object instead of changing this one.
     */
    private static List<News_list_detail.DetailList> showList;
    private MySQLiteUtils.MyDataHelper dh;
    private SQLiteDatabase db;
    private static boolean flag;
    /**
     * Captured once in initUI and only consulted when deciding that paging has reached the end.
     */
    public static boolean isAvail;//判断网络
    private Cursor cursor;
    private static Gson bean_list_responds;
    private static News_list_detail beanDetail;
    private View view;
    private RecyclerView lv_list;
    private MyAdapter newAdapter;
    private static int currentPage=0;//当前页(由于是滚动，初始页数就是0)
    /**
     * When true the trailing row shows the end layout and scrolling to the bottom no longer
     * requests pages; onResume clears it.
     */
    private static boolean isEnd = false;//是否到最底部啦
    private JSONObject objectlist_request;//列表数据
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Updated on every scroll and compared with showList.size(), which is the position of the
     * trailing row.
     */
    private int lastvisibleitem;//最后一个可见项
    private String userid;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        initParam(inflater, container);
        initUI();
        return view;
    }

    /**
     * 初始化传入的数据或者是本地数据。
     *
     * @param inflater  view
     * @param container view
     */
    private void initParam(LayoutInflater inflater, final ViewGroup container) {
        try {
            // The page counter is static, so it is reset here so a new view starts paging from
            // page 0.
            currentPage = 0;
            //全局变量 初始化
            context = getActivity();
            flag = false;
            //打开本地数据库
            dh = new MySQLiteUtils.MyDataHelper(context);
            // Opened writable because setReadList inserts into it; the same handle serves every
            // read check while binding rows.
            db = dh.getWritableDatabase();
            //ui布局匹配
            view = inflater.inflate(R.layout.fragment_newslist,container,false);
            lv_list = (RecyclerView) view.findViewById(R.id.recycler_news_list);//相关新闻列表
            loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
            loading_page_fail = (RelativeLayout) view.findViewById(R.id.loading_page_fail);
            swiper_news_list = (SwipeRefreshLayout) view.findViewById(R.id.swiper_news_list);
            // 操作sharedPreferences储存本地状态知道是否推送点击 初始化数据
            sharedPreferences = context.getSharedPreferences("GetDevice",
                    context.MODE_PRIVATE);
            userid = sharedPreferences.getString("userid", "");
            newAdapter = new MyAdapter(context);
            // A fresh list for each view creation replaces the shared static list, so earlier
            // items are dropped.
            showList = new ArrayList<>();
            objectlist_request = new JSONObject();
            mLinearLayoutManager = new LinearLayoutManager(context);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initUI(){
        swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());//设置下滑刷新监听
        swiper_news_list.setColorSchemeResources(R.color.textColor);
        // 判断网络是否可用
        isAvail = IsNetConnet.isNetworkAvailable(context);
        loading_page_fail.setOnClickListener(this);//加载错误再次加载
        lv_list.setLayoutManager(mLinearLayoutManager);
        lv_list.setAdapter(newAdapter);

        //监听到滚动到最底部
        lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //判断“最后一个可见view的位置+1 == 所有item个数”
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastvisibleitem == showList.size() && !isEnd) {
                    getNews(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //记录最后一个可见项
                lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });

        // The full-screen loading page and the swipe spinner are both shown for the first request;
        // the reply or failure hides both.
        startLoading();//显示正在加载
        //第一次先加载json数据
        swiper_news_list.setRefreshing(true);
        getNews(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        isEnd = false;
    }

    /**
     *获取新闻列表
     * @param isUP 下滑和上滑标志
     */
    public void getNews(boolean isUP){
        // A refresh (isUP false) always asks for page 0 and resets currentPage when its reply
        // replaces the list. Paging first increments the counter: three load-more calls request
        // pages 1, 2 and 3.
        try{
            int page = 0;
            if(isUP){
                currentPage++;
                page = currentPage;
            }

            // The same request object is reused, and put overwrites both keys on each call.
            objectlist_request.put("userid",userid);
            objectlist_request.put("page",page);
            //网络请求
            XutilsRequest.request(Constant.STYLE_78, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String resultString) {
                    try {
                        // Hides the loading and retry pages as soon as any reply arrives, before
                        // it is parsed.
                        cancelLoading();
                        newAdapter.notifyDataSetChanged();
                        bean_list_responds = new Gson();
                        beanDetail=bean_list_responds.fromJson(resultString,News_list_detail.class);//新闻基本信息实体类
                        // A status other than 1 carries a list to merge; status 1 can only mark
                        // the end of paging.
                        int i = Integer.valueOf(beanDetail.status).intValue();
                        if (i != 1) {
                            //获取咨资讯id列表
                            if(beanDetail.inforlists.size()!=0) {
                                List<News_list_detail.DetailList> netList = beanDetail.inforlists;
                                //首条相同时替换整个显示列表
                                if(!showList.isEmpty()&&netList.get(0).inforid.equals(showList.get(0).inforid)){
                                    showList= netList;
                                    currentPage = 0;
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }else if(!showList.isEmpty()&&(Long.valueOf(netList.get(0).createtime)-Long.valueOf(showList.get(0).createtime))>0){
                                    //找到比现有还新的,加在头部
                                    List<News_list_detail.DetailList> newer = new ArrayList<>();
                                    for (News_list_detail.DetailList d : netList) {
                                        if (d.inforid.equals(showList.get(0).inforid)) {
                                            break;
                                        }
                                        newer.add(d);
                                    }
                                    showList.addAll(0,newer);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }else if(!showList.isEmpty()&&!netList.get(0).inforid.equals(showList.get(0).inforid)&&!netList.get(0).inforid.equals(showList.get(0).inforid)){
                                    //追加在尾部
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }else {
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (currentPage != 0 && i == 1 && showList.size() != 0 && isAvail) {
                            //没有更多数据
                            setBottomTitle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stops the spinner whether the reply was merged or parsing threw.
                    swiper_news_list.setRefreshing(false);
                }

                @Override
                public void requestFaile(String resultString) {
                    cancelLoading();
                    // Shows the retry page, whose click is handled in onClick.
                    loading_page_fail.setVisibility(View.VISIBLE);
                    swiper_news_list.setRefreshing(false);
                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //判断咨资讯是否已读
    public boolean getReadList(String inforid){
        // The id is bound as a query argument; any matching row counts as read.
        cursor = db.rawQuery("select * from " +
                "infor where inforid=?", new String[]{inforid.toString()});
        if(cursor.moveToNext() != false){
            cursor.close();
            return true;
        }else {
            cursor.close();
        }
        return false;
    }
    //存入咨资讯已读
    public void setReadList(String inforid){
        // Checks first, so each id gets at most one row however often it is opened.
        if(!getReadList(inforid)) {
            String sql = "insert into infor(inforid,isread) values (?,'Y')";
            db.execSQL(sql, new Object[]{inforid});
        }
    }
    /**
     * 开始加载,显示正在加载
     */
    public void startLoading(){
        loading_page_fail.setVisibility(View.GONE);
        //正在加载
        loading_page.setVisibility(View.VISIBLE);
    }
    /**
     * 取消显示加载
     */
    public void cancelLoading() {
        loading_page.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
    }
    /**
     * 下拉刷新监听
     */
    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Refresh always asks for page 0; the merge then either replaces the list or puts
            // newer items on top.
            swiper_news_list.setRefreshing(true);
            getNews(false);
        }
    }
    /**
     * 没有未读啦
     */
    public static void setBottomTitle() {
        // Static, so it sets the end flag shared by every instance.
        isEnd = true;
    }
    /**
     * item适配器
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        /**
         * The first list position after the last item uses TYPE_FOOTER while more pages may come
         * and TYPE_END once isEnd is set; all other positions use TYPE_ITEM.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_END = 2;
        private OnItemClickLitener mOnItemClickLitener;
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_news, null);
                holder = new MyViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_footer, null);
                holder = new FooterViewHolder(view);
            } else if (viewType == TYPE_END){
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_bottom, null);
                holder = new EndViewHolder(view);
            }

            return holder;

        }

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Guards the trailing row, whose position equals showList.size() and which has no item
            // to bind.
            if(position < showList.size()){
                News_list_detail.DetailList dl = showList.get(position);
                //设置标题
                MyListUtils.getInforid(dl);

                //判断是否给该条目设置已读
                if(getReadList(dl.inforid)){
                    ((MyViewHolder)holder).tv_msg_line.setTextColor(getResources().getColor(R.color.light_gray));
                }else {
                    ((MyViewHolder)holder).tv_msg_line.setTextColor(getResources().getColor(R.color.default_text));
                }

                ((MyViewHolder)holder).tv_msg_line.setText(dl.title);
                //设置列表简介图片
                ((MyViewHolder)holder).iv_news_list.setAdjustViewBounds(true);
                ((MyViewHolder)holder).iv_news_list.setMaxHeight(100);//资讯摘要图标
                ((MyViewHolder)holder).iv_news_list.setMaxWidth(100);
                ((MyViewHolder)holder).tv_time_line.setText(MyListUtils.getCreatetime(dl));
                // A new loader is made for each bound row, with two threads and no memory cache;
                // the image address is the banner base URL plus the item's titlepic.
                BitmapUtils bu = new BitmapUtils(context);
                bu.configThreadPoolSize(2);
                bu.configMemoryCacheEnabled(false);
                bu.display(((MyViewHolder)holder).iv_news_list,Constant.getBANNERURL()+dl.titlepic);

                // Rows bound before the first reply has installed the listener get no click
                // handlers.
                if (mOnItemClickLitener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the holder's position at click time, not the bound position,
                            // so items later inserted above the row do not open the wrong entry.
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

        @Override
        public int getItemCount() {
            // The extra row is the footer or end marker; an empty list still shows that one row.
            return showList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == showList.size() && isEnd) {
                return TYPE_END;
            } else if (position == showList.size() && !isEnd) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            TextView tv_msg_line,tv_time_line;
            ImageView iv_news_list;

            public MyViewHolder(View view) {
                super(view);
                tv_msg_line = (TextView) view.findViewById(R.id.tv_msg_line);
                tv_time_line = (TextView) view.findViewById(R.id.tv_time_line);
                iv_news_list = (ImageView) view.findViewById(R.id.iv_news_list);
            }
        }

        class FooterViewHolder extends  RecyclerView.ViewHolder{
            RelativeLayout footer_view;

            public FooterViewHolder(View view) {
                super(view);
                footer_view = (RelativeLayout) view.findViewById(R.id.footer_view);
            }
        }

        class EndViewHolder extends  RecyclerView.ViewHolder{
            RelativeLayout end_view;
            public EndViewHolder(View view) {
                super(view);
                end_view = (RelativeLayout) view.findViewById(R.id.end_view);
            }
        }
    }
    /**
     * 咨资讯详情
     */
    public class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickLitener {

        @Override
        public void onItemClick(final View view, int position) {
            try {
                // Clicks on the trailing row fall outside the list and are ignored.
                if(position<showList.size()) {
                    ((TextView) view.findViewById(R.id.tv_msg_line)).setTextColor(getResources().getColor(R.color.light_gray));
                    Intent intent = new Intent();
                    intent.setClass(context, NewsDetailActivity.class);
                    String inforid = showList.get(position).inforid;
                    intent.putExtra("inforid", inforid);//用inforid进行查询
                    // Records the item as read before the detail screen starts, so the grey state
                    // survives a rebind.
                    setReadList(inforid);
                    intent.putExtra("titlepic",showList.get(position).titlepic);
                    intent.putExtra("title",showList.get(position).title);
                    //初始化已推送
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ispush", "N");
                    editor.commit();

                    startActivityForResult(intent, 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_page_fail:
                try {
                    startLoading();
                    // Checks the network again at click time rather than relying on isAvail from
                    // start-up.
                    if (IsNetConnet.isNetworkAvailable(context)) {
                        swiper_news_list.setRefreshing(true);
                        getNews(false);
                    } else {
                        // When offline, the loading page stays up for two seconds before the
                        // toast; the context check skips the toast if the context is gone.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
