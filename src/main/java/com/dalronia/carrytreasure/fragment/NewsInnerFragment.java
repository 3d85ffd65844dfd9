/*
 * Shows a paged news list in a RecyclerView, with a banner carousel at the top and a footer or
 * end-of-list row at the bottom. onCreateView runs initParam, then initUI, then either initNews
 * when the network is up or initCanchData to load the SettingsHelper cache. Reaching the footer
 * while scrolling calls getNews(true) for the next page, while swipe-to-refresh and the failure
 * page call getNews(false) for page 0. Each response is parsed with Gson into News_list_detail and
 * merged into the static showList, which MyAdapter reads at position minus one because the banner
 * takes position 0. Read state lives in the SQLite table infor: every item bind queries it, and
 * opening an item writes to it.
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
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalronia.carrytreasure.view.SmallRoundedRectangle;
import com.dalronia.carrytreasure.viewpager.AutoScrollViewPager;
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 资讯详情列表展示
 */
public class NewsInnerFragment extends Fragment implements View.OnClickListener {

    /**
     * Static fields like this one are shared by every instance of the fragment and keep their
     * values until reassigned, which is why initParam resets the paging state.
     */
    private static RecyclerView lv_list;
    private static Context context;
    private View view;
    private RelativeLayout loading_page;
    private RelativeLayout loading_page_fail;
    private static MyAdapter newAdapter;
    private static News_list_detail beanDetail;
    private JSONObject objectlist_request;
    private static Gson bean_list_responds;
    //是否到了最后一个列表内容
    private boolean isEnd = false;
    /**
     * Set to true only by initCanchData after the offline cache loads. While it is true, reaching
     * the footer shows a network toast instead of paging, and a refresh does nothing until the
     * network is back.
     */
    private boolean isLoadMore = false;
    /**
     * Items in display order. Adapter position p shows showList index p-1 because position 0 is
     * the banner.
     */
    private static List<News_list_detail.DetailList> showList;
    /**
     * Last page number requested by paging forward. initParam resets it to 0, and so does getNews
     * when a response replaces the whole list.
     */
    private static int currentPage = 0;
    private SharedPreferences sharedPreferences;
    private List<News_list_detail.BannerList> bannerList;
    private static boolean flag;
    /**
     * Network availability is assigned only in initUI. It gates setBottomTitle, so the end marker
     * can appear only if the network was up when the UI was built.
     */
    public static boolean isAvail;
    private String userid;
    private BitmapUtils bitmapUtils;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout swiper_news_list;
    /**
     * The helper and database are opened in initParam, and getReadList and setReadList run their
     * queries through db.
     */
    private MySQLiteUtils.MyDataHelper dh;
    private SQLiteDatabase db;
    private Cursor cursor;
    private ViewPagerAdapter pagerAdapter;
    private List<ImageView> imageViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initParam must run first, because initUI and both loaders use the views and lists it
        // creates. If it throws, those fields stay null.
        initParam(inflater, container);
        initUI();
        if (IsNetConnet.isNetworkAvailable(getContext())) {
            isLoadMore = false;
            initNews();
        } else {
            initCanchData();
        }
        return view;
    }

    private void initCanchData() {
        //没网络加载缓存
        isLoadMore = true;
        // Without network, the refresh spinner is stopped and both lists are replaced by the
        // copies that initNews last saved through SettingsHelper.
        swiper_news_list.setRefreshing(false);
        showList = SettingsHelper.getNewInnerData(getContext());
        bannerList = SettingsHelper.getNewInnerBannerData(getContext());
    }

    private void initParam(LayoutInflater inflater, ViewGroup container) {
        try {

            NewsInnerFragment.context = getActivity();
            //初始化bitmap设置
            bitmapUtils = new BitmapUtils(NewsInnerFragment.context);
            bitmapUtils.configThreadPoolSize(2);
            bitmapUtils.configMemoryCacheEnabled(false);
            // Both static fields are reset because a previous instance of the fragment may have
            // left values in them.
            currentPage = 0;
            flag = false;
            dh = new MySQLiteUtils.MyDataHelper(NewsInnerFragment.context);
            db = dh.getWritableDatabase();

            view = inflater.inflate(R.layout.fragment_news_inner, container, false);
            lv_list = (RecyclerView) view.findViewById(R.id.recycler_news_list);
            loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
            loading_page_fail = (RelativeLayout) view.findViewById(R.id.loading_page_fail);
            swiper_news_list = (SwipeRefreshLayout) view.findViewById(R.id.swiper_news_list);
            // The GetDevice preferences hold the userid sent with every request and the ispush
            // flag that is written before a detail screen opens.
            sharedPreferences = NewsInnerFragment.context.getSharedPreferences("GetDevice", NewsInnerFragment.context.MODE_PRIVATE);
            //用户ID
            userid = sharedPreferences.getString("userid", "");
            // showList and bannerList must exist before the RecyclerView binds, because
            // getItemCount and onBindViewHolder read them directly.
            newAdapter = new MyAdapter(NewsInnerFragment.context);
            showList = new ArrayList<>();
            bannerList = new ArrayList<>();
            objectlist_request = new JSONObject();
            mLinearLayoutManager = new LinearLayoutManager(NewsInnerFragment.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());
        swiper_news_list.setColorSchemeResources(R.color.textColor);
        // Captured once here. Later network changes do not update isAvail in this code.
        isAvail = IsNetConnet.isNetworkAvailable(context);
        loading_page_fail.setOnClickListener(this);
        lv_list.setLayoutManager(mLinearLayoutManager);
        lv_list.setAdapter(newAdapter);
        lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Position showList.size()+1 is the footer slot. With 10 items, 0 is the banner, 1
                // to 10 are items and 11 is the footer, so when the scroll state changes with 11
                // visible and isEnd false, the next page is requested. The check runs on every
                // scroll state change while the footer is visible.
                if (lastvisibleitem == showList.size()+1 && !isEnd) {
                    if(isLoadMore){
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }else {
                        getNews(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the last visible adapter position so that onScrollStateChanged can
                // compare it with the footer slot.
                lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing isEnd on every resume turns the end view back into a footer and allows paging
        // to try again past a previously reached end.
        isEnd = false;
    }

    /**
     * 第一次request网络请求获取资讯详细内容
     */
    public void initNews() {
        // Shows the loading overlay and hides any failure page. The overlay and the spinner are
        // both cleared when the response arrives.
        startLoading();
        swiper_news_list.setRefreshing(true);
        try {
            // objectlist_request is reused between calls, and put overwrites these keys each time.
            // This first load always asks for page 0 with type 1.
            objectlist_request.put("userid", userid);
            objectlist_request.put("page", 0);
            objectlist_request.put("type", 1);
            // The first load uses the READS_01 endpoint, while getNews uses READS_01_1, and this
            // path also writes the cache.
            XutilsRequest.request(Constant.READS_01, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    try {
                        swiper_news_list.setRefreshing(false);
                        cancelLoading();
                        newAdapter.notifyDataSetChanged();
                        bean_list_responds = new Gson();
                        beanDetail = bean_list_responds.fromJson(data, News_list_detail.class);
                        // Here status 1 means no usable list. The list is left alone, and the end
                        // marker is set only when paging has gone past page 0 and returned
                        // nothing. A non-numeric status throws, and the exception is caught below
                        // after the loader has already been hidden.
                        if (Integer.valueOf(beanDetail.status) == 1) {
                            if (currentPage != 0 && beanDetail.inforlists.size() == 0 && showList.size() != 0 && isAvail) {
                                setBottomTitle();
                            }
                        } else {
                            // The banner is replaced only by a non-empty banner list. Otherwise
                            // the cached or empty one from before is kept.
                            if (beanDetail.bannerlist != null && beanDetail.bannerlist.size() != 0) {
                                bannerList = beanDetail.bannerlist;
                            }
                            if (beanDetail.inforlists.size() != 0) {
                                List<News_list_detail.DetailList> netList = beanDetail.inforlists;
                                // If the first id matches the current head, the list is replaced.
                                // Otherwise a newer head (by createtime) prepends the whole page,
                                // an older one is appended, and an empty showList is simply
                                // filled. Example: head createtime 1000 and net head 1200 prepends
                                // all items of the page.
                                if (showList.isEmpty() || !netList.get(0).inforid.equals(showList.get(0).inforid)) {
                                    // createtime is a numeric string parsed as a long. A parse
                                    // failure throws and is caught below with no merge.
                                    if (!showList.isEmpty() && Long.valueOf(netList.get(0).createtime) - Long.valueOf(showList.get(0).createtime) > 0) {
                                        showList.addAll(0, netList);
                                        // The click listener is set again after each merge, and
                                        // the adapter attaches row click handlers only while a
                                        // listener is set.
                                        newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                        newAdapter.notifyDataSetChanged();
                                    } else if (!showList.isEmpty() && !netList.get(0).inforid.equals(showList.get(0).inforid) && !netList.get(0).inforid.equals(showList.get(0).inforid)) {
                                        showList.addAll(netList);
                                        newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                        newAdapter.notifyDataSetChanged();
                                    } else {
                                        showList.addAll(netList);
                                        newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                        newAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // showList now refers to the list Gson created, not the one
                                    // built in initParam.
                                    showList = netList;
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                                // The cache is written only when the response carried items, and
                                // after the merge, so it holds the merged list together with the
                                // current banners.
                                SettingsHelper.setNewInnerBannerData(getContext(), bannerList);
                                SettingsHelper.setNewInnerData(getContext(), showList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestFaile(String data) {
                    // On failure, the loader gives way to the failure page, whose click handler in
                    // onClick retries through getNews(false).
                    cancelLoading();
                    loading_page_fail.setVisibility(View.VISIBLE);
                    swiper_news_list.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取网络请求获取资讯详细内容
     *
     * @param isUP 是否加载下一页
     */
    public void getNews(boolean isUP) {
        // Stays 0 for a refresh, so only paging forward sends a non-zero page.
        int page = 0;
        try {
            if (isUP) {
                // Only paging forward advances currentPage. A refresh (isUP false) always asks for
                // page 0 and resets currentPage only when it replaces the list.
                currentPage++;
                page = currentPage;
            }
            objectlist_request.put("userid", userid);
            objectlist_request.put("page", page);
            objectlist_request.put("type", 1);
            XutilsRequest.request(Constant.READS_01_1, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    try {
                        // Only the overlay is hidden here. The refresh spinner is stopped after
                        // the try block, so it stops even if parsing throws.
                        cancelLoading();
                        newAdapter.notifyDataSetChanged();
                        bean_list_responds = new Gson();
                        beanDetail = bean_list_responds.fromJson(data, News_list_detail.class);
                        // Everything happens only when status is not 1. A status of 1 leaves the
                        // list, the end marker and the cache unchanged, and this path never writes
                        // the cache.
                        if (Integer.valueOf(beanDetail.status) != 1) {
                            if (beanDetail.inforlists.size() != 0) {
                                List<News_list_detail.DetailList> netList = beanDetail.inforlists;
                                if (showList.isEmpty() || !netList.get(0).inforid.equals(showList.get(0).inforid)) {
                                    // Only items strictly newer than the current head are
                                    // prepended. Example: head 1000 and net createtimes 1200,
                                    // 1100, 1000, 900 prepend just 1200 and 1100.
                                    if (!showList.isEmpty() && Long.valueOf(netList.get(0).createtime) - Long.valueOf(showList.get(0).createtime) > 0) {
                                        List<News_list_detail.DetailList> newer = new ArrayList<>();
                                        for (News_list_detail.DetailList item : netList) {
                                            if (Long.valueOf(item.createtime) > Long.valueOf(showList.get(0).createtime)) {
                                                newer.add(item);
                                            }
                                        }
                                        showList.addAll(0, newer);
                                        newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                        newAdapter.notifyDataSetChanged();
                                    } else if (!showList.isEmpty() && !netList.get(0).inforid.equals(showList.get(0).inforid) && !netList.get(0).inforid.equals(showList.get(0).inforid)) {
                                        showList.addAll(netList);
                                        newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                        newAdapter.notifyDataSetChanged();
                                    } else {
                                        showList.addAll(netList);
                                        newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                        newAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // The same head as the current list means the server sent page
                                    // 0 again, so the list is replaced and paging restarts from
                                    // page 0.
                                    showList = netList;
                                    currentPage = 0;
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                            } else if (currentPage != 0 && beanDetail.inforlists.size() == 0 && showList.size() != 0 && isAvail) {
                                setBottomTitle();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stopped here rather than inside the try so that a parse error cannot leave
                    // the spinner running.
                    swiper_news_list.setRefreshing(false);
                }

                @Override
                public void requestFaile(String data) {
                    cancelLoading();
                    loading_page_fail.setVisibility(View.VISIBLE);
                    swiper_news_list.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询该资讯是否已读
     */
    public boolean getReadList(String inforid) {
        // Returns true when at least one row for this inforid exists. A null inforid throws on
        // toString before the query runs.
        boolean type = true;
        // The id is bound as a query parameter. The cursor field is overwritten on every call and
        // closed before this method returns.
        cursor = db.rawQuery("select * from infor where inforid=?", new String[]{inforid.toString()});
        if (!cursor.moveToNext()) {
            type = false;
        }
        cursor.close();
        return type;

    }

    /**
     * 添加已读记录
     */
    public void setReadList(String inforid) {
        // Checking first keeps a single row per inforid, so opening the same item again adds
        // nothing.
        if (!getReadList(inforid)) {
            // inforid is bound as a parameter, and isread is always the literal 'Y'.
            String sql = "insert into infor" + "(inforid,isread)" + " values (?,'" + "Y" + "')";
            db.execSQL(sql, new Object[]{inforid});
        }
    }

    /**
     * Written by onScrolled and read by onScrollStateChanged. It stays 0 until the first scroll
     * callback.
     */
    private int lastvisibleitem;

    public void startLoading() {
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the loader and the failure page. startLoading hides only the failure page and
     * shows the loader.
     */
    public void cancelLoading() {
        loading_page.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
    }

    public void setBottomTitle() {
        // On the next bind the last row becomes the end view, and the scroll listener stops paging
        // until onResume clears the flag.
        isEnd = true;
    }

    /*
    4种布局
     */
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FooterView
    private static final int TYPE_END = 2;    //结底View
    private static final int TYPE_START = 3; //在第一个位置的banner

    /**
     * Layout by position: 0 is the banner, 1 to n are items, and n+1 is the footer or end row.
     * Every position is read live from the fragment's showList, bannerList and isEnd.
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        // RecyclerView的count设置为数据总条数+ 2（banner和footerView）
        @Override
        public int getItemCount() {
            // Example: 10 items give 12 rows. An empty list still gives 2 rows, the banner at 0
            // and the footer or end row at 1.
            return showList.size() + 2;
        }

        // 自行定义一个方法以获取指定位置元素的ViewType
        @Override
        public int getItemViewType(int position) {
            // 最后一个item设置为footView
            if (position == showList.size() + 1 && isEnd) {
                // isEnd is checked before the other cases, so the last slot shows the end view as
                // soon as setBottomTitle has run.
                return TYPE_END;
            } else if (position == 0) {
                return TYPE_START;
            } else if (position == showList.size() + 1 && !isEnd) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null if an unknown view type is requested.
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news, null);
                holder = new MyViewHolder(view);
            } else if (viewType == TYPE_START) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_banner, null);
                holder = new StartViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, null);
                holder = new FooterViewHolder(view);
            } else if (viewType == TYPE_END) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bottom, null);
                holder = new EndViewHolder(view);
            }
            return holder;

        }

        private BaseRecyclerAdapter.OnItemClickLitener mOnItemClickLitener;

        /**
         * Set by initNews and getNews after each merge. Until the first merge it is null, so rows
         * bound earlier get no click handlers.
         */
        public void setOnItemClickLitener(BaseRecyclerAdapter.OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }


        // 对RecyclerView子项数据进行赋值，会在每个子项被滚动到屏幕内的时候执行
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Only item positions 1 to n fill a row. The footer and end rows use their layouts as
            // inflated, and the banner is handled below.
            if (position - 1 < showList.size() && position != 0) {
                //inforid正文查询加参数，获取已读状态
                MyListUtils.getInforid(showList.get(position - 1));
                // A SQLite lookup on every bind grays the title of items already opened, so the
                // color follows setReadList.
                if (getReadList(showList.get(position - 1).inforid)) {
                    ((MyViewHolder) holder).tv_msg_line.setTextColor(getResources().getColor(R.color.light_gray));
                } else {
                    ((MyViewHolder) holder).tv_msg_line.setTextColor(getResources().getColor(R.color.default_text));
                }
                ((MyViewHolder) holder).tv_msg_line.setText(showList.get(position - 1).title);
                ((MyViewHolder) holder).iv_news_list.setAdjustViewBounds(true);
                ((MyViewHolder) holder).iv_news_list.setMaxHeight(100);
                ((MyViewHolder) holder).iv_news_list.setMaxWidth(100);

                ((MyViewHolder) holder).tv_time_line.setText(MyListUtils.getCreatetime(showList.get(position - 1)));
                // readnum must be a numeric string. Values above 9999 are shown capped, so 12000
                // appears as 9999+.
                if (Integer.valueOf(showList.get(position - 1).readnum) > 9999) {
                    ((MyViewHolder) holder).tv_read_line.setText("9999+");
                } else {
                    ((MyViewHolder) holder).tv_read_line.setText(showList.get(position - 1).readnum);
                }
                ((MyViewHolder) holder).tv_comment_line.setText(showList.get(position - 1).commentnum);
                if (showList.get(position - 1).tag != null && !TextUtils.isEmpty(showList.get(position - 1).tag)) {
                    ((MyViewHolder) holder).rl_bg.setVisibility(View.VISIBLE);
                    String tag;
                    // Tags longer than 4 characters keep their first 3 characters plus "...", so
                    // "ABCDE" becomes "ABC...", while a 4-character tag is shown whole.
                    if(showList.get(position - 1).tag.length()>4){
                        tag = showList.get(position - 1).tag.substring(0,3)+"...";
                    }else {
                        tag =showList.get(position - 1).tag;
                    }
                    // Four known colors, matched case-insensitively, choose a background drawable.
                    // Any other color leaves the recycled view's previous background. tagcolor
                    // must be a string that Color.parseColor accepts.
                    String color =showList.get(position-1).tagcolor ;
                    if("#ff6969".equalsIgnoreCase(color)){
                        ((MyViewHolder) holder).iv_tag.setBackgroundResource(R.drawable.newstag_hot);
                    }else if("#4eb853".equalsIgnoreCase(color)){
                        ((MyViewHolder) holder).iv_tag.setBackgroundResource(R.drawable.newstag_green);
                    }else if("#5297e7".equalsIgnoreCase(color)){
                        ((MyViewHolder) holder).iv_tag.setBackgroundResource(R.drawable.newstag_blue);
                    }else if("#ffa613".equalsIgnoreCase(color)){
                        ((MyViewHolder) holder).iv_tag.setBackgroundResource(R.drawable.newstag_yellow);
                    }
                    ((MyViewHolder) holder).iv_tag.setText(tag);
                    ((MyViewHolder) holder).iv_tag.setTextColor(Color.parseColor(showList.get(position-1).tagcolor));
                    ((MyViewHolder) holder).rr_bg.setColor(showList.get(position-1).tagcolor);
                } else {
                    ((MyViewHolder) holder).rl_bg.setVisibility(View.GONE);
                }
                ((MyViewHolder) holder).rr_bg.invalidate();

                // The image URL is the banner base URL followed by titlepic. The placeholder shows
                // until Picasso loads the image.
                String url = Constant.getBANNERURL() + showList.get(position - 1).titlepic;
                Picasso.with(context).load(url).placeholder(R.drawable.home_default_bg).into(((MyViewHolder) holder).iv_news_list);

                if (mOnItemClickLitener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when the click happens, not captured at bind
                            // time, so it stays correct after items are prepended. The listener
                            // then subtracts 1 to reach the showList index.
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
            } else if (position == 0 && bannerList.size() != 0) {
                // The banner row is filled only when there are banners. With an empty bannerList,
                // position 0 binds nothing.
                final ImageView[] icons = new ImageView[bannerList.size()];
                ((StartViewHolder) holder).banner_dot.removeAllViews();
                // Dots are created only while the fragment is attached to an activity. Otherwise
                // the icons entries stay null, which the icons[0] check below allows for.
                for (int i = 0; i < icons.length; i++) {
                    if (getActivity() != null) {
                        icons[i] = new ImageView(getActivity());
                        icons[i].setImageResource(R.drawable.icon_slide);

                        icons[i].setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                        icons[i].setAdjustViewBounds(true);
                        ((StartViewHolder) holder).banner_dot.addView(icons[i]);
                    }
                }
                if (icons[0] != null) {
                    icons[0].setImageResource(R.drawable.icon_slide_p);
                }

                // Each bind of the banner row builds new image views, a new pager adapter and a
                // new page listener.
                imageViews = new ArrayList<ImageView>();
                for (int i = 0; i < bannerList.size(); i++) {
                    // j is a per-iteration copy so that each click listener opens its own banner.
                    int j = i;
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    String url = Constant.getBANNERURL() + bannerList.get(j).picurl;
                    Picasso.with(context).load(url).placeholder(R.drawable.news_default_img).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, NewsDetailActivity.class);
                            intent.putExtra("inforid", bannerList.get(j).inforid);
                            intent.putExtra("title", bannerList.get(j).bannername);
                            // ispush is set to N before opening the detail screen. Unlike list
                            // items, banner clicks record no read state.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("ispush", "N");
                            editor.commit();
                            startActivity(intent);
                        }
                    });
                    imageViews.add(imageView);
                }

                // Auto-scroll starts with a 4000 ms interval, and the dots and name track the
                // selected page.
                pagerAdapter = new ViewPagerAdapter(imageViews);
                ((StartViewHolder) holder).banner_name.setText(bannerList.get(0).bannername);
                ((StartViewHolder) holder).banner.setAdapter(pagerAdapter);//设置适配器
                ((StartViewHolder) holder).banner.startAutoScroll();
                ((StartViewHolder) holder).banner.setInterval(4000);
                ((StartViewHolder) holder).banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // All dots are reset and the selected one highlighted. arg0 indexes icons
                        // and bannerList directly, one page per banner.
                        for (int i = 0; i < icons.length; i++) {
                            icons[i].setImageResource(R.drawable.icon_slide);
                        }
                        icons[arg0].setImageResource(R.drawable.icon_slide_p);
                        if (bannerList.size() > 0) {
                            ((StartViewHolder) holder).banner_name.setText(bannerList.get(arg0).bannername);
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
            }
        }

        /**
         * Views for one news row from list_item_news, found once and reused on every rebind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_msg_line;
            TextView tv_time_line;
            TextView tv_read_line;
            TextView tv_comment_line;
            TextView iv_tag;
            ImageView iv_news_list;
            SmallRoundedRectangle rr_bg;
            RelativeLayout rl_bg;

            public MyViewHolder(View view) {
                super(view);
                tv_msg_line = (TextView) view.findViewById(R.id.tv_msg_line);
                tv_time_line = (TextView) view.findViewById(R.id.tv_time_line);
                tv_read_line = (TextView) view.findViewById(R.id.tv_read_line);
                tv_comment_line = (TextView) view.findViewById(R.id.tv_comment_line);
                iv_tag = (TextView) view.findViewById(R.id.iv_tag);
                iv_news_list = (ImageView) view.findViewById(R.id.iv_news_list);
                rr_bg = (SmallRoundedRectangle) view.findViewById(R.id.rr_bg);
                rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
            }
        }

        /**
         * Views for the banner row, covering the auto-scrolling pager, its dot strip and the
         * current banner's name.
         */
        class StartViewHolder extends RecyclerView.ViewHolder {
            AutoScrollViewPager banner;
            LinearLayout banner_dot;
            TextView banner_name;

            public StartViewHolder(View view) {
                super(view);
                banner = (AutoScrollViewPager) view.findViewById(R.id.banner);
                banner_dot = (LinearLayout) view.findViewById(R.id.banner_dot);
                banner_name = (TextView) view.findViewById(R.id.banner_name);
            }
        }

        /**
         * Holds the end-of-list row, which is shown in the last slot once isEnd is true.
         */
        class EndViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout end_view;

            public EndViewHolder(View view) {
                super(view);
                end_view = (RelativeLayout) view.findViewById(R.id.end_view);
            }
        }

        /**
         * Holds the footer row shown in the last slot while more pages may follow. Its visibility
         * drives paging in the scroll listener.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout footer_view;

            public FooterViewHolder(View view) {
                super(view);
                footer_view = (RelativeLayout) view.findViewById(R.id.footer_view);
            }
        }
    }

    /**
     * Opens the detail screen for a tapped row. position is the adapter position, so item data is
     * at showList index position-1.
     */
    public class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickLitener {
        @Override
        public void onItemClick(View view, int position) {
            try {
                // Position 0, the banner, is excluded. The title is grayed at once so the row
                // looks read before its next bind.
                if (position < showList.size() + 2 && position != 0) {
                    ((TextView) view.findViewById(R.id.tv_msg_line)).setTextColor(getResources().getColor(R.color.light_gray));
                    Intent intent = new Intent();
                    intent.setClass(context, NewsDetailActivity.class);
                    String inforid = showList.get(position - 1).inforid;
                    intent.putExtra("inforid", inforid);
                    // The read row is stored before launching, so the item stays gray when it is
                    // bound again after the user returns.
                    setReadList(inforid);
                    intent.putExtra("titlepic", showList.get(position - 1).titlepic);
                    intent.putExtra("title", showList.get(position - 1).title);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ispush", "N");
                    editor.commit();
                    // Sends the id, picture and title of the item, using request code 1.
                    startActivityForResult(intent, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    }

    @Override
    public void onClick(View v) {
        // Only the failure page is registered with this listener, in initUI.
        switch (v.getId()) {
            case R.id.loading_page_fail:
                try {
                    // The retry shows the loader. With network it refreshes page 0, and without
                    // network it hides the loader after 2000 ms and shows a toast, checking that
                    // context has been set.
                    startLoading();
                    if (IsNetConnet.isNetworkAvailable(context)) {
                        swiper_news_list.setRefreshing(true);
                        getNews(false);
                    } else {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelLoading();
                                if (context != null)
                                    Toast.makeText(context, R.string.news_network_error, Toast.LENGTH_SHORT).show();
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            swiper_news_list.setRefreshing(true);
            // Offline after the cache has loaded, the spinner just stops. Otherwise, with network,
            // isLoadMore is cleared so paging works again and page 0 is reloaded.
            if (isLoadMore && !IsNetConnet.isNetworkAvailable(getActivity())) {
                swiper_news_list.setRefreshing(false);
            } else {
                if (IsNetConnet.isNetworkAvailable(getActivity())) {
                    isLoadMore = false;
                    getNews(false);
                } else {
                    swiper_news_list.setRefreshing(false);
                }
            }
        }
    }

}
