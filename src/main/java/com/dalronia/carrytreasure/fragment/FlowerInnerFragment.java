/*
 * Shows a scrolling list with a banner image in the header row (position 0), one row per item in
 * the static showList (positions 1 to size), and a last row that is a loading footer or, once
 * isEnd is set, an end marker. If a network is available at creation it requests page 0 through
 * initNews; otherwise it fills the lists from the SettingsHelper cache. Both request callbacks
 * parse the reply with Gson into News_list_detail and merge it into showList by comparing the
 * first item's inforid and createtime. Scrolling to the last row calls getNews(true) for the next
 * page, and pull-to-refresh calls getNews(false) for page 0. Titles of items already opened are
 * greyed, using an SQLite table named infor that getReadList reads and setReadList writes.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Many fields are static, so a new instance shares them with earlier ones until initParam replaces
 * them.
 */
public class FlowerInnerFragment extends Fragment implements View.OnClickListener {
    private View view;
    private static News_list_detail beanDetail;
    private static Gson bean_list_responds;
    private static RecyclerView lv_list;
    private static Context context;
    private static MyAdapter newAdapter;
    /**
     * Page number of the last scroll-load. It is reset to 0 in initParam, and again in getNews
     * when a reply replaces the whole list.
     */
    private static int currentPage = 0;
    private JSONObject objectlist_request;
    private BitmapUtils bitmapUtils;
    private MySQLiteUtils.MyDataHelper dh;
    private SQLiteDatabase db;
    private Cursor cursor;
    private SwipeRefreshLayout swiper_news_list;
    private RelativeLayout loading_page;
    private RelativeLayout loading_page_fail;
    private String userid;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Adapter position of the last visible row, updated in onScrolled and read in
     * onScrollStateChanged to detect that the footer row is on screen.
     */
    private int lastvisibleitem;
    /**
     * Set by setBottomTitle when the server has nothing more to give. It turns the last row into
     * the end row, stops scroll paging, and is cleared again in onResume.
     */
    private static boolean isEnd = false;
    /**
     * Backs adapter positions 1 to size (item i is at position i + 1). It is replaced, prepended
     * to or appended to by the request callbacks.
     */
    private static List<News_list_detail.DetailList> showList;
    private static List<News_list_detail.BannerList> bannerList;
    /**
     * The banner whose picurl is drawn in the header. initNews leaves it set to the last element
     * of bannerList.
     */
    private News_list_detail.BannerList bannerBean;
    private SharedPreferences sharedPreferences;
    /**
     * Network state taken once in initUI. It gates setBottomTitle in both request callbacks.
     */
    public static boolean isAvail;
    /**
     * True when the fragment started offline. Refresh then only stops the spinner, and scroll
     * paging shows a toast instead of requesting.
     */
    private boolean isLoadMore = false;
    /**
     * Keeps a second scroll-load from starting while one is still waiting. Only getNews(true) sets
     * and clears it.
     */
    private boolean isRequesting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initParam must run first, because initUI uses the views, adapter and layout manager it
        // creates.
        initParam(inflater, container);
        initUI();
        if (IsNetConnet.isNetworkAvailable(getContext())) {
            isLoadMore = false;
            initNews();
        } else {
            isLoadMore = true;
            // The adapter reads the static lists each time it counts or binds rows, so replacing
            // them here, before the first layout, is enough for the cached rows to appear.
            initCanchData();
        }
        return view;
    }

    /**
     * Everything runs inside one try, so an exception partway leaves the later fields null, and
     * initUI will then fail on them.
     */
    private void initParam(LayoutInflater inflater, ViewGroup container) {
        try {
            bannerBean = new News_list_detail.BannerList();
            context = getActivity();
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configThreadPoolSize(2);
            bitmapUtils.configMemoryCacheEnabled(false);
            // currentPage is static and may hold the page count of an earlier instance, so it is
            // reset here.
            currentPage = 0;
            dh = new MySQLiteUtils.MyDataHelper(context);
            // The writable database stays open for the life of the fragment and serves every
            // getReadList and setReadList call.
            db = dh.getWritableDatabase();
            view = inflater.inflate(R.layout.fragment_flower_inner, container, false);
            lv_list = (RecyclerView) view.findViewById(R.id.recycler_news_list);
            loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
            loading_page_fail = (RelativeLayout) view.findViewById(R.id.loading_page_fail);
            swiper_news_list = (SwipeRefreshLayout) view.findViewById(R.id.swiper_news_list);
            // userid is sent with every request. It falls back to an empty string when nothing is
            // stored under that key.
            sharedPreferences = context.getSharedPreferences("GetDevice",
                    context.MODE_PRIVATE);
            userid = sharedPreferences.getString("userid", "");
            newAdapter = new MyAdapter(context);
            // Fresh lists replace any static lists left over from a previous instance before the
            // first request or cache load.
            showList = new ArrayList<>();
            bannerList = new ArrayList<>();
            objectlist_request = new JSONObject();
            mLinearLayoutManager = new LinearLayoutManager(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());
        swiper_news_list.setColorSchemeResources(R.color.textColor);
        isAvail = IsNetConnet.isNetworkAvailable(context);
        loading_page_fail.setOnClickListener(this);
        lv_list.setLayoutManager(mLinearLayoutManager);
        lv_list.setAdapter(newAdapter);
        lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // Example with 10 items: header at 0, items at 1 to 10, footer at 11. The next
                // page is requested only when row 11 was last visible, the end has not been
                // reached, and no load is running.
                if (lastvisibleitem == showList.size() + 1 && !isEnd && !isRequesting) {
                    // An offline-started fragment never pages. It shows a short toast telling the
                    // user to check the network instead.
                    if (isLoadMore) {
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    } else {
                        getNews(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing isEnd each time the fragment resumes lets scroll paging try again after
        // returning.
        isEnd = false;
    }

    /**
     * 无网络时加载缓存数据
     */
    private void initCanchData() {
        // Stops the spinner, since no request is made on an offline start.
        swiper_news_list.setRefreshing(false);
        bannerList = SettingsHelper.getFlowerInnerBannerData(getContext());
        showList = SettingsHelper.getFlowerInnerData(getContext());
    }

    /**
     * Requests page 0 with type 4 from the READS_01 endpoint. It shows the loading page and the
     * spinner until one of the callbacks hides them.
     */
    public void initNews() {
        startLoading();
        swiper_news_list.setRefreshing(true);
        try {
            objectlist_request.put("userid", userid);
            objectlist_request.put("page", 0);
            objectlist_request.put("type", 4);
            XutilsRequest.request(Constant.READS_01, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    try {
                        cancelLoading();
                        newAdapter.notifyDataSetChanged();
                        bean_list_responds = new Gson();
                        beanDetail = bean_list_responds.fromJson(data, News_list_detail.class);
                        // A status other than 1 means the reply carries data. Status 1 goes to the
                        // end-of-list branch below. A null or non-numeric status throws here and
                        // is caught, leaving the lists unchanged.
                        if (Integer.valueOf(beanDetail.status) != 1) {
                            if ((beanDetail.bannerlist != null) && (beanDetail.bannerlist.size() != 0)) {
                                bannerList = beanDetail.bannerlist;
                                // Only the last banner survives this loop in bannerBean, so it is
                                // the one drawn in the header.
                                for (int i = 0; i < bannerList.size(); i++) {
                                    bannerBean = bannerList.get(i);
                                }
                            }
                            if (beanDetail.inforlists.size() != 0) {
                                List<News_list_detail.DetailList> netList = beanDetail.inforlists;
                                // Same first inforid as the cached list means the cached data is
                                // current, so the reply replaces it outright.
                                if (!showList.isEmpty() && (netList.get(0).inforid.equals(showList.get(0).inforid))) {
                                    showList = netList;
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else if (!showList.isEmpty() && (Long.valueOf(netList.get(0).createtime) - Long.valueOf(showList.get(0).createtime) > 0)) {
                                    showList.addAll(0, netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else if (!showList.isEmpty() && (!netList.get(0).inforid.equals(showList.get(0).inforid)) && (!netList.get(0).inforid.equals(showList.get(0).inforid))) {
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else if ((currentPage == 0 || showList.size() == 0)) {
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                                // Each non-empty first-page reply is written to the cache that
                                // initCanchData reads on an offline start.
                                SettingsHelper.setFlowerInnerData(getContext(), showList);
                                SettingsHelper.setFlowerInnerBannerData(getContext(), bannerList);
                            }
                        } else if (currentPage != 0 && beanDetail.inforlists.size() == 0 && showList.size() != 0) {
                            if (isAvail) {
                                setBottomTitle();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The spinner stops whether parsing succeeded or threw.
                    swiper_news_list.setRefreshing(false);
                }

                @Override
                public void requestFaile(String data) {
                    // Any request failure hides the loading page and shows the retry page, whose
                    // click handler is onClick.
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
     * 获取网络信息
     */
    public void getNews(final boolean isUP) {
        // For a refresh (isUP false), page 0 is requested, and currentPage goes back to 0 only
        // when that page replaces the list. For paging, currentPage goes up before the request
        // (and back down if it fails), so the first scroll-load asks for page 1.
        int i = 0;
        // put or request throwing is caught at the bottom, which also releases the paging guard.
        try {
            if (isUP) {
                isRequesting = true;
                currentPage = currentPage + 1;
                i = currentPage;
            }
            objectlist_request.put("userid", userid);
            objectlist_request.put("page", i);
            objectlist_request.put("type", 4);
            // Uses the READS_01_1 endpoint, unlike initNews. The request JSON object is shared
            // with initNews and overwritten key by key.
            XutilsRequest.request(Constant.READS_01_1, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    try {
                        cancelLoading();
                        newAdapter.notifyDataSetChanged();
                        bean_list_responds = new Gson();
                        beanDetail = bean_list_responds.fromJson(data, News_list_detail.class);
                        // A null status is checked first here and falls to the else branch below,
                        // which marks the end of the list.
                        if ((beanDetail.status != null) && (Integer.valueOf(beanDetail.status) != 1)) {
                            if (beanDetail.inforlists.size() != 0) {
                                List<News_list_detail.DetailList> netList = beanDetail.inforlists;
                                // Same first item means the reply is a fresh page 0 that
                                // supersedes the list. Resetting currentPage makes the next
                                // scroll-load ask for page 1 again.
                                if (!showList.isEmpty() && (netList.get(0).inforid.equals(showList.get(0).inforid))) {
                                    showList = netList;
                                    currentPage = 0;
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else if (!showList.isEmpty() && (Long.valueOf(netList.get(0).createtime) - Long.valueOf(showList.get(0).createtime) > 0)) {
                                    List<News_list_detail.DetailList> newItems = new ArrayList<>();
                                    for (News_list_detail.DetailList item : netList) {
                                        if (item.inforid.equals(showList.get(0).inforid)) {
                                            break;
                                        }
                                        newItems.add(item);
                                    }
                                    showList.addAll(0, newItems);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else if (!showList.isEmpty() && (!netList.get(0).inforid.equals(showList.get(0).inforid)) && (!netList.get(0).inforid.equals(showList.get(0).inforid))) {
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                } else {
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                            } else if (currentPage != 0 && beanDetail.inforlists.size() == 0 && showList.size() != 0) {
                                if (isAvail) {
                                    setBottomTitle();
                                }
                            }

                        } else {
                            // A status of 1 or a missing status is treated as no more data.
                            if (isAvail) {
                                setBottomTitle();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only paging requests set the guard, so only they clear it.
                    if (isUP) {
                        isRequesting = false;
                    }
                    swiper_news_list.setRefreshing(false);
                }
                @Override
                public void requestFaile(String data) {
                    if (isUP) {
                        // Rolling the counter back makes the next scroll-load ask for the same
                        // page again.
                        currentPage = currentPage - 1;
                        isRequesting = false;
                    }
                    cancelLoading();
                    loading_page_fail.setVisibility(View.VISIBLE);
                    swiper_news_list.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            if (isUP) {
                isRequesting = false;
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the infor table has any row for this inforid. The id is bound as a query
     * argument, and the cursor is closed before returning.
     */
    public boolean getReadList(String inforid) {
        boolean result = true;
        cursor = db.rawQuery("select * from infor where inforid=?",
                new String[]{inforid.toString()});
        if (!cursor.moveToNext()) {
            result = false;
        }
        cursor.close();

        return result;
    }

    /**
     * Checks first so repeated opens of the same item do not add duplicate rows. Each row is
     * stored with isread 'Y'.
     */
    public void setReadList(String inforid) {
        if (!getReadList(inforid)) {
            String sql =
                    "insert into infor(inforid,isread) values (?,'Y')";
            db.execSQL(sql, new Object[]{inforid});
        }
    }

    /**
     * Shows the loading page and hides the retry page, so only one of the two is visible.
     */
    public void startLoading() {
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both pages. Used on every request outcome and after the offline retry delay.
     */
    public void cancelLoading() {
        loading_page.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh. It requests page 0 only when the fragment started online and the network is
     * up now; otherwise it just stops the spinner.
     */
    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            swiper_news_list.setRefreshing(true);
            if (isLoadMore) {
                swiper_news_list.setRefreshing(false);
            } else if (IsNetConnet.isNetworkAvailable(getActivity())) {
                getNews(false);
            } else {
                swiper_news_list.setRefreshing(false);
            }
        }

    }

    /**
     * Only sets the flag. The adapter shows the end row the next time the last row's view type is
     * read.
     */
    public static void setBottomTitle() {
        isEnd = true;
    }


    /**
     * Retry page handler. With a network it refreshes page 0; without one it keeps the loading
     * page for 2 seconds, then hides it and shows a toast if a context is still set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_page_fail:
                try {
                    startLoading();
                    if (IsNetConnet.isNetworkAvailable(context)) {
                        swiper_news_list.setRefreshing(true);
                        getNews(false);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelLoading();
                                if (context != null) {
                                    Toast.makeText(context, R.string.news_network_error,
                                            Toast.LENGTH_SHORT).show();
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

    /**
     * Row layout: a header at 0, items at 1 to size, and a footer or end row at size + 1.
     * getItemViewType picks the type and onBindViewHolder fills it.
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_END = 2;
        private static final int TYPE_START = 3;
        /**
         * Shadows the fragment's static context. Picasso uses this one.
         */
        private Context context;
        private BaseRecyclerAdapter.OnItemClickLitener mOnItemClickLitener;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for an unknown type, but getItemViewType returns only the four types
            // handled here.
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                // Inflating with a null parent drops the layout's root parameters, so full-width
                // parameters are set explicitly.
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_flower, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new MyViewHolder(view);
            } else if (viewType == TYPE_START) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.flower_head, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new StartViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_footer, null);
                // The footer view keeps whatever layout parameters the RecyclerView assigns, since
                // none are set here.
                holder = new FooterViewHolder(view);
            } else if (viewType == TYPE_END) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_bottom, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new EndViewHolder(view);
            }
            return holder;
        }

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Maps position p to showList index p - 1. Position 0 and the last row fall outside
            // this branch, so only item holders are cast to MyViewHolder.
            if (((position - 1) < showList.size()) && (position != 0)) {
                MyListUtils.getInforid(showList.get(position - 1));
                // Items that have a row in the infor table are shown in light grey; the rest use
                // the default text colour.
                if (getReadList(showList.get(position - 1).inforid)) {
                    ((MyViewHolder) holder).tv_title.setTextColor(getResources().getColor(R.color.light_gray));
                } else {
                    ((MyViewHolder) holder).tv_title.
                            setTextColor(getResources().getColor(R.color.default_text));
                }
                ((MyViewHolder) holder).tv_title.setText(showList.get(position - 1).title);
                // Counts arrive as strings and are parsed only for the cap. Example: readnum
                // "12000" shows "9999+", while "42" is shown as is.
                if (Integer.valueOf(showList.get(position - 1).readnum) > 9999) {
                    ((MyViewHolder) holder).tv_read_line.setText("9999+");
                } else {
                    ((MyViewHolder) holder).tv_read_line.setText(showList.get(position - 1).readnum);
                }

                // Comment counts cap at 999, so "1500" shows "999+".
                if (Integer.valueOf(showList.get(position - 1).commentnum) > 999) {
                    ((MyViewHolder) holder).tv_comment_line.setText("999+");
                } else {
                    ((MyViewHolder) holder).tv_comment_line.setText(showList.get(position - 1).commentnum);
                }
                // zannum uses the same 999 cap.
                if (Integer.valueOf(showList.get(position - 1).zannum) > 999) {
                    ((MyViewHolder) holder).tv_zan_line.setText("999+");
                } else {
                    ((MyViewHolder) holder).tv_zan_line.setText(showList.get(position - 1).zannum);
                }
                /**
                 * 使用Picasso加载图片
                 */
                String url = Constant.getBANNERURL() + showList.get(position - 1).titlepic;
                // Loads the item picture from the banner base URL plus titlepic, showing a
                // placeholder until it arrives.
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.news_default_img)
                        .into(((MyViewHolder) holder).iv_report);

                // Click handlers are attached only once a listener has been registered, and both
                // request callbacks register one before notifying.
                if (mOnItemClickLitener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position includes the header row, so the listener subtracts 1 to
                            // reach showList.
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
            } else if (position == 0) {
                // The header picture loads only when there is at least one banner, and it always
                // uses bannerBean.
                if (bannerList.size() != 0) {
                    String url = Constant.getBANNERURL() + bannerBean.picurl;
                    Picasso.with(context).load(url).placeholder(R.drawable.news_default_img).into(((StartViewHolder) holder).flower_head);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Two extra rows: the header and the footer or end row. An empty list still has two
            // rows.
            return showList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 3 items: 0 is the header, 1 to 3 are items, and 4 is the end row if
            // isEnd is set, otherwise the footer.
            if (position == showList.size() + 1 && isEnd) {
                return TYPE_END;
            } else if (position == 0) {
                return TYPE_START;
            } else {
                if (position == showList.size() + 1 && !isEnd) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            }
        }

        /**
         * Holds the views of one item row, looked up once when the row is created.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_des;
            TextView tv_title;
            TextView tv_read_line;
            TextView tv_comment_line;
            TextView tv_zan_line;
            ImageView iv_report;

            public MyViewHolder(View view) {
                super(view);
                tv_des = (TextView) view.findViewById(R.id.tv_des);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_read_line = (TextView) view.findViewById(R.id.tv_read_line);
                tv_comment_line = (TextView) view.findViewById(R.id.tv_comment_line);
                tv_zan_line = (TextView) view.findViewById(R.id.tv_zan_line);
                iv_report = (ImageView) view.findViewById(R.id.iv_report);
            }
        }

        /**
         * Holder for the end row shown once isEnd is set.
         */
        class EndViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout end_view;

            public EndViewHolder(View view) {
                super(view);
                end_view = (RelativeLayout) view.findViewById(R.id.end_view);
            }
        }

        /**
         * Holder for the header row that shows the banner picture.
         */
        class StartViewHolder extends RecyclerView.ViewHolder {

            ImageView flower_head;

            public StartViewHolder(View view) {
                super(view);
                flower_head = (ImageView) view.findViewById(R.id.flower_head);
            }
        }

        /**
         * Holder for the loading row shown while more pages may follow.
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
     * Opens the detail screen for a clicked item. It is registered by the request callbacks and
     * attached only to item rows.
     */
    public class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickLitener {

        @Override
        public void onItemClick(View view, int position) {
            Intent intent;
            try {
                // Only item rows carry this listener, so position is in the range 1 to size here,
                // and index position - 1 is valid.
                if (position < showList.size() + 2 && (position != 0)) {
                    intent = new Intent();
                    intent.setClass(context, NewsDetailActivity.class);
                    String inforid = showList.get(position - 1).inforid;
                    intent.putExtra("inforid", inforid);
                    // Marks the item as read before opening it, so its title is grey when the list
                    // is next bound.
                    setReadList(inforid);
                    intent.putExtra("titlepic", showList.get(position - 1).titlepic);
                    intent.putExtra("title", showList.get(position - 1).title);
                    // Stores "ispush" as "N" in the same preferences file as userid before
                    // starting the detail screen.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ispush", "N");
                    editor.commit();
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Long presses have no action.
         */
        @Override
        public void onItemLongClick(View view, int position) {

        }
    }
}
