/*
 * Shows the signed-in user's collected news items as a paged list fetched from the server, with
 * pull-to-refresh, load-more on scroll, and a selection mode for deleting several items in one
 * request. getNews sends the userid and a page number through XutilsRequest, parses the reply with
 * Gson and merges it into showList, which the adapter reads directly by position. Many fields are
 * static, so the static shoucang and hasInforid share showList, the selected-inforid list, userid,
 * context and the ischange, changeStyle and isload flags with the adapter and this fragment.
 * initParam must run before initUI, because it creates the views, lists and adapter that initUI
 * uses. onAttach requires the host activity to implement onTextChangeListeners, which shoucang
 * notifies after a delete attempt.
 */
package com.dalronia.carrytreasure.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.NewsDetailActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.News_list_detail;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.MyListUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for delete_layout, whose tap sends the selected items to the server for
 * deletion.
 */
public class NewsCollectionFragment extends Fragment implements View.OnClickListener {
    private SwipeRefreshLayout swiper_news_list;
    private RelativeLayout loading_page;
    /**
     * Static so that the static shoucang can hide the list once a delete leaves no rows.
     */
    private static RecyclerView lv_list;
    private View view;
    private static Context context;
    private SharedPreferences sharedPreferences;
    private static String userid;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True once a later page comes back empty; it stops load-more on scroll. setBottomTitle sets
     * it, and pull-to-refresh and onResume clear it.
     */
    private boolean isEnd = false;
    LinearLayout delete_layout;
    /**
     * When true, onBindViewHolder binds rows in selection mode: rows slide aside, a tick icon
     * shows and row taps no longer open the detail page.
     */
    public static boolean ischange = false;
    /**
     * Gates setTransAnimation. onBindViewHolder leaves it false after binding the last row and
     * true after any other, while the delete tap and a successful delete set it true.
     */
    public static boolean changeStyle = false;
    /**
     * Zero-based page number sent to the server. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int currentPage = 0;
    private static Gson bean_list_responds;
    private static News_list_detail beanDetail;//新闻列表请求实体类
    public static MyAdapter newAdapter;
    /**
     * Rows on screen. The adapter reads this static list by position, and getNews may replace it
     * with the parsed response list.
     */
    private static List<News_list_detail.DetailList> showList;
    static LinearLayout null_collect_layout;
    static ImageView null_collect;
    /**
     * Host activity, cast in onAttach. shoucang passes true after a successful delete or when
     * there are no rows, and false when rows exist but none is selected.
     */
    private static onTextChangeListeners textListener;
    public static boolean isAvail;
    /**
     * Inforids of the rows ticked for deletion. addOrdelete fills it, shoucang sends it, and
     * setList or a successful delete clears it.
     */
    static ArrayList<String> list;
    /**
     * False while selection mode is on, set by setTransAnimation; it blocks both load-more on
     * scroll and pull-to-refresh.
     */
    public static boolean isload = true;
    /**
     * Last visible adapter position, updated on every scroll and compared against the end of
     * showList when scrolling stops.
     */
    private int lastvisibleitem;
    /**
     * Implemented by the host activity to learn, after a delete attempt, whether there is nothing
     * more to delete (true) or rows remain unselected (false).
     */
    public interface onTextChangeListeners {
        void onTextChanged(boolean isEmpty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initUI uses the views, layout manager and lists that initParam creates.
        initParam(inflater, container);
        initUI();
        return view;
    }

    public void initParam(LayoutInflater inflater, ViewGroup container) {
        currentPage = 0;
        context = NewsCollectionFragment.this.getActivity();
        view = inflater.inflate(R.layout.fragment_prods_collection, container, false);
        // userid falls back to an empty string when none has been stored under "GetDevice".
        sharedPreferences = context.getSharedPreferences("GetDevice", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        // The adapter is built before showList is assigned; this is harmless because it reads the
        // static showList only when rows are bound.
        newAdapter = new MyAdapter(context);
        loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
        null_collect_layout = (LinearLayout) view.findViewById(R.id.no_collect_layut);
        delete_layout = (LinearLayout) view.findViewById(R.id.delete_layout);
        null_collect = (ImageView) view.findViewById(R.id.null_collect);
        lv_list = (RecyclerView) view.findViewById(R.id.recycler_news_list);
        swiper_news_list = (SwipeRefreshLayout) view.findViewById(R.id.swiper_news_list);
        mLinearLayoutManager = new LinearLayoutManager(context);
        delete_layout.setOnClickListener(this);
        // Fresh lists on every view creation; since they are static they replace those of any
        // earlier instance.
        showList = new ArrayList<News_list_detail.DetailList>();
        list = new ArrayList<String>();
        lv_list.setAdapter(newAdapter);
    }

    public void initUI() {
        // Checked once per view creation; it only decides whether the "all loaded" toast is shown.
        isAvail = IsNetConnet.isNetworkAvailable(context);
        swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());
        swiper_news_list.setColorSchemeResources(R.color.textColor);
        lv_list.setLayoutManager(mLinearLayoutManager);
        // The list stays hidden behind the loading page until the first response or failure
        // arrives.
        lv_list.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling comes to rest while the last row is
                // visible, unless everything is loaded or edit mode has disabled loading (isload
                // false).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastvisibleitem == (showList.size() - 1) && !isEnd && isload) {
                    getNews(true);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept for onScrollStateChanged, which cannot ask for the position itself once
                // scrolling has stopped.
                lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // First load of page 0; onStart also requests page 0 each time the fragment starts.
        getNews(false);
    }

    /**
     * isUP true fetches the next page for load-more; false resets to page 0 and empties showList
     * first. Example: after pages 0 and 1 are shown, load-more sends page 2, and if that fails
     * currentPage returns to 1.
     */
    public void getNews(boolean isUP) {

        if (isUP) {
            currentPage++;
        } else {
            currentPage = 0;
            showList.clear();
            newAdapter.notifyDataSetChanged();
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("page", currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Used by requestFaile to measure how long the request took before it failed.
        final long start = System.currentTimeMillis();
        XutilsRequest.request(Constant.READS_06, context.getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    newAdapter.notifyDataSetChanged();
                    bean_list_responds = new Gson();
                    beanDetail = bean_list_responds.fromJson(data, News_list_detail.class);
                    // Any status other than 1 is treated as data. A non-numeric status throws
                    // NumberFormatException, which the catch below prints, leaving showList
                    // unchanged.
                    if (Integer.valueOf(beanDetail.status) != 1) {
                        if (beanDetail.inforlists != null && beanDetail.inforlists.size() != 0) {
                            null_collect_layout.setVisibility(View.GONE);
                            List<News_list_detail.DetailList> netList = beanDetail.inforlists;
                            // Same first inforid as the current head means the reply is the
                            // current first page again, so the response list replaces showList
                            // outright.
                            if (!showList.isEmpty() && netList.get(0).inforid.equals(showList.get(0).inforid)) {
                                showList = netList;
                                newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                newAdapter.notifyDataSetChanged();
                            } else if (!showList.isEmpty() && Long.valueOf(netList.get(0).createtime) - Long.valueOf(showList.get(0).createtime) > 0) {
                                showList.addAll(0, netList);
                                newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                newAdapter.notifyDataSetChanged();
                            } else if (showList.isEmpty() || (netList.get(0).inforid.equals(showList.get(0).inforid))) {
                                if (showList.isEmpty() || (netList.get(0).inforid.equals(showList.get(0).inforid))) {
                                    showList.addAll(netList);
                                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                    newAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Any other page, typically a load-more whose head is neither the
                                // same nor newer, is appended.
                                showList.addAll(netList);
                                newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                newAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // No items with a data status means no collections, so the empty-state
                            // image is shown.
                            null_collect_layout.setVisibility(View.VISIBLE);
                            null_collect.setImageResource(R.drawable.null_collect_02);
                            loading_page.setVisibility(View.GONE);
                        }
                    } else {
                        // Status 1 counts as the end only for a later page that came back empty
                        // while rows are already shown.
                        if (currentPage != 0 && (beanDetail.inforlists.size() == 0) && (showList.size() != 0)) {
                            if (isAvail) {
                                setBottomTitle();
                                Toast.makeText(context, "已加载全部", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Reached after every parsed reply: show the list, hide the loading page, and
                    // size fresh selection flags to showList.
                    lv_list.setVisibility(View.VISIBLE);
                    loading_page.setVisibility(View.GONE);
                    newAdapter.setList(showList);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {

                long end = System.currentTimeMillis();
                loading_page.setVisibility(View.GONE);
                // Undo the page increment so the next load-more asks for the same page again.
                if (isUP && currentPage > 0) {
                    currentPage--;
                }
                // A failure that took more than 15000 ms also hides the list.
                if (end - start > 15000) {
                    lv_list.setVisibility(View.GONE);
                }
            }
        });
        // Runs as soon as XutilsRequest.request returns, not when the reply arrives.
        swiper_news_list.setRefreshing(false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_layout:
                // Leave selection mode before sending the delete; changeStyle true lets the next
                // bind slide rows back.
                ischange = false;
                changeStyle = true;
                shoucang();
                break;
        }
    }

    /**
     * Only acts while changeStyle is true. isChange true shifts the row 166 px right at once
     * (duration 0), stops loading and shows the delete bar; false reverses all three.
     */
    public void setTransAnimation(View view, boolean isChange) {
        if (changeStyle) {
            if (isChange) {
                isload = false;
                // Visibility of the delete bar is changed through the handler message rather than
                // directly.
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "TranslationX", 0.0f, 166.0f);
                oa.setDuration(0);
                oa.start();
            } else {
                isload = true;
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "TranslationX", 166.0f, 0.0f);
                oa.setDuration(0);
                oa.start();
            }
        }
    }

    /**
     * Created on the thread that builds the fragment; what 1 shows the delete bar, any other value
     * hides it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                delete_layout.setVisibility(View.VISIBLE);
            } else {
                delete_layout.setVisibility(View.GONE);
            }
        }

        ;
    };


    /**
     * Binds showList rows straight from the fragment's static list; per-row selection state lives
     * in check.
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_END = 2;
        private Context context;
        /**
         * One selection flag per showList position; setList replaces it whenever the list is
         * reset.
         */
        boolean[] check;

        public MyAdapter(Context context) {
            super();
            this.context = context;
        }


        /**
         * Only the size of the given list is used; rows keep reading showList directly.
         */
        public void setList(List<News_list_detail.DetailList> list) {
            // One flag per row, all false; a delete or reload clears every selection in the UI.
            // The inforid list used for deleting is cleared as well.
            NewsCollectionFragment.list.clear();
            check = new boolean[list.size()];
            for (int i = 0; i < list.size(); i++) {
                check[i] = false;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for a view type not matched below.
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                // Inflated without a parent, so layout params are set afterwards to make the row
                // fill the width.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_collect_news, null);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                holder = new MyViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, null);
                holder = new FooterViewHolder(view);
            } else if (viewType == TYPE_END) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bottom, null);
                holder = new EndViewHolder(view);
            }

            return holder;
        }

        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        /**
         * Only positions inside showList are bound; the holder is cast to MyViewHolder on that
         * basis.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (position < showList.size()) {
                MyListUtils.getInforid(showList.get(position));
                ((MyViewHolder) holder).tv_msg_line.setText(showList.get(position).title);
                ((MyViewHolder) holder).iv_news_list.setAdjustViewBounds(true);
                ((MyViewHolder) holder).iv_news_list.setMaxHeight(100);
                ((MyViewHolder) holder).iv_news_list.setMaxWidth(100);
                ((MyViewHolder) holder).tv_time_line.setText(MyListUtils.getCreatetime(showList.get(position)));
                ((MyViewHolder) holder).tv_read_line.setText(showList.get(position).readnum);
                ((MyViewHolder) holder).tv_comment_line.setText(showList.get(position).commentnum);
                // Image URL is the banner base plus titlepic; Picasso shows the default background
                // until it loads.
                String url = Constant.getBANNERURL() + showList.get(position).titlepic;
                Picasso.with(context).load(url).placeholder(R.drawable.home_default_bg).into(((MyViewHolder) holder).iv_news_list);
                // Slides the row according to ischange, subject to the changeStyle gate.
                setTransAnimation(((MyViewHolder) holder).item_layout, ischange);
                // The value set here is what setTransAnimation sees on the next bind.
                if (position == showList.size() - 1) {
                    changeStyle = false;
                } else {
                    changeStyle = true;
                }
                // In selection mode row taps get the no-op listener, and the tick icon mirrors
                // check for this position.
                if (ischange) {
                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener2());


                    if (check[position] == true) {
                        ((MyViewHolder) holder).choose_img.setImageResource(R.drawable.mine_collection_delete_sel);


                    } else {
                        ((MyViewHolder) holder).choose_img.setImageResource(R.drawable.product_sex_nor);
                    }

                    ((MyViewHolder) holder).collect_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The inforid is taken from the position captured at bind time.
                            final String inforid = showList.get(position).inforid;

                            if (showList.size() == 0) {
                                lv_list.setVisibility(View.GONE);
                                null_collect_layout.setVisibility(View.VISIBLE);
                                null_collect.setImageResource(R.drawable.null_collect_02);

                            }
                            // Tapping toggles the flag, the icon and the inforid's presence in the
                            // selected list together.
                            if (check[position] == true) {
                                check[position] = false;
                                ((MyViewHolder) holder).choose_img.setImageResource(R.drawable.product_sex_nor);
                                addOrdelete(false, inforid);

                            } else {
                                check[position] = true;
                                ((MyViewHolder) holder).choose_img.setImageResource(R.drawable.mine_collection_delete_sel);
                                addOrdelete(true, inforid);


                            }

                        }
                    });

                } else {
                    // Outside selection mode, row taps open the detail page.
                    newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                }
                // Click handlers read the holder's position at click time rather than the bound
                // position.
                if (mOnItemClickLitener != null) {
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


        @Override
        public int getItemCount() {
            // Exactly one row per showList entry.
            return showList.size();
        }

        /**
         * A footer or end row is chosen only for the position just past showList, and only while
         * isload is true; isEnd picks which.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == showList.size() && isEnd && isload) {
                return TYPE_END;
            } else if (position == showList.size() && !isEnd && isload) {
                return TYPE_FOOTER;
            } else
                return TYPE_ITEM;
        }


        /**
         * item_layout is the part slid in selection mode; collect_delete is the tap target for
         * ticking, and choose_img shows its state.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_msg_line;
            TextView tv_time_line;
            TextView tv_read_line;
            TextView tv_comment_line;
            ImageView iv_tag;
            ImageView iv_news_list;
            RelativeLayout item_layout;
            RelativeLayout collect_delete;
            ImageView choose_img;

            public MyViewHolder(View view) {
                super(view);
                tv_msg_line = (TextView) view.findViewById(R.id.tv_msg_line);
                tv_time_line = (TextView) view.findViewById(R.id.tv_time_line);
                tv_read_line = (TextView) view.findViewById(R.id.tv_read_line);
                tv_comment_line = (TextView) view.findViewById(R.id.tv_comment_line);
                iv_tag = (ImageView) view.findViewById(R.id.iv_tag);
                iv_news_list = (ImageView) view.findViewById(R.id.iv_news_list);
                item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
                collect_delete = (RelativeLayout) view.findViewById(R.id.collect_delete);
                choose_img = (ImageView) view.findViewById(R.id.choose_img);

            }
        }

        /**
         * Holder for the load-more footer row.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout footer_view;

            public FooterViewHolder(View view) {
                super(view);
                footer_view = (RelativeLayout) view.findViewById(R.id.footer_view);
            }
        }

        /**
         * Holder for the row shown once everything is loaded.
         */
        class EndViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout end_view;

            public EndViewHolder(View view) {
                super(view);
                end_view = (RelativeLayout) view.findViewById(R.id.end_view);
            }
        }
    }

    /**
     * Installed during selection mode so row taps do nothing.
     */
    public class MyOnItemClickListener2 implements BaseRecyclerAdapter.OnItemClickLitener {

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

    }

    /**
     * Opens the detail page for the tapped showList row; an out-of-range position throws, and the
     * exception is printed.
     */
    public class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickLitener {

        @Override
        public void onItemClick(View view, int position) {
            try {

                News_list_detail.DetailList detail = showList.get(position);

                toNewsDetail(detail.inforid, detail.title, detail.titlepic, detail.tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    }

    /**
     * Refreshing is refused while selection mode has isload false; otherwise page 0 is reloaded
     * and isEnd is cleared.
     */
    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (isload) {
                swiper_news_list.setRefreshing(true);
                //下拉刷新时,获取第一页数据
                getNews(false);
                isEnd = false;

            } else {
                swiper_news_list.setRefreshing(false);

            }
        }


    }

    /**
     * Writes ispush "N" with a synchronous commit before starting NewsDetailActivity with the
     * row's inforid, title, titlepic and tag.
     */
    public void toNewsDetail(String inforid, String title, String titlepic, String tag) {
        Intent intent = new Intent();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ispush", "N");
        editor.commit();
        intent.setClass(context.getApplicationContext(), NewsDetailActivity.class);
        intent.putExtra("inforid", inforid);
        intent.putExtra("title", title);
        intent.putExtra("titlepic", titlepic);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing isEnd lets load-more work again after returning to this screen.
        isEnd = false;
    }

    /**
     * is true appends the inforid; false removes every matching entry, stepping i and size back
     * after each removal. Example: [a, b, a] without a gives [b].
     */
    public void addOrdelete(boolean is, String inforid) {
        if (is) {

            list.add(inforid);


        } else {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if ((inforid.equals(list.get(i)))) {

                    // indexOf finds index i here, because earlier matches have already been
                    // removed.
                    list.remove(list.indexOf(list.get(i)));
                    i = i - 1;
                    size = size - 1;
                }
            }
        }
    }

    // Marks that all pages have been loaded
    public void setBottomTitle() {
        isEnd = true;

    }

    /**
     * Linear scan of the selected inforids; true on the first equal entry.
     */
    public static boolean hasInforid(String inforid) {
        boolean in = false;
        for (String d : list) {
            if (d.equals(inforid)) {
                in = true;
                break;
            }
        }
        return in;
    }

    //收藏删除编辑
    public static void shoucang() {
        try {
            JSONArray inforlists = new JSONArray();
            JSONObject object = null;
            if (list != null) {
                // Each selected inforid becomes its own object inside the inforlists array.
                for (String inforid : list) {
                    object = new JSONObject();
                    object.put("inforid", inforid);
                    inforlists.put(object);
                }
            }

            JSONObject objectlist_request = new JSONObject();
            objectlist_request.put("inforid", "");
            objectlist_request.put("userid", userid);
            objectlist_request.put("title", "");
            objectlist_request.put("titlepic", "");
            objectlist_request.put("tag", "");
            objectlist_request.put("option", "1");
            objectlist_request.put("inforlists", inforlists);
            if (showList.size() != 0 && inforlists.length() > 0) {
                //servers request:READS_05
                XutilsRequest.request(Constant.READS_05, context, objectlist_request.toString(), new IRequestable() {
                    @Override
                    public void requestGetData(String data) {
                        try {
                            JSONObject getJson = new JSONObject(data);
                            String status = getJson.getString("status");
                            // Status "0" means success: leave selection mode, then drop the
                            // deleted rows locally.
                            if (status.equals("0")) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                // The size is taken before removal, and i and size are stepped
                                // back after each removal. Example: [x, y, z] with y selected
                                // removes y at i 1, then checks z at i 1 again.
                                int size = showList.size();
                                textListener.onTextChanged(true);
                                isload = true;
                                ischange = false;
                                changeStyle = true;
                                newAdapter.notifyDataSetChanged();
                                for (int i = 0; i < size; i++) {
                                    News_list_detail.DetailList d = showList.get(i);
                                    if (hasInforid(d.inforid)) {
                                        showList.remove(showList.indexOf(d));
                                        i--;
                                        size--;
                                    }
                                }
                                // Cleared only after the loop, because hasInforid reads this list.
                                list.clear();
                                // An emptied list shows the empty-state image; otherwise setList
                                // resizes the flags to the remaining rows.
                                if (showList.size() == 0) {
                                    lv_list.setVisibility(View.GONE);
                                    null_collect_layout.setVisibility(View.VISIBLE);
                                    null_collect.setImageResource(R.drawable.null_collect_02);
                                } else {
                                    newAdapter.setList(showList);
                                    newAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void requestFaile(String data) {

                    }
                });


            } else {
                // Rows exist but none is ticked: prompt the user and report false; no rows at all:
                // report true.
                if (showList.size() != 0) {
                    Toast.makeText(context, "请选择删除内容", Toast.LENGTH_SHORT).show();
                    textListener.onTextChanged(false);
                } else {
                    textListener.onTextChanged(true);
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * The host activity must implement onTextChangeListeners; otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textListener = (onTextChangeListeners) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onTextChangeListener");
        }
    }

    /**
     * Each start reloads page 0 from scratch, so returning from the detail page refreshes the
     * list.
     */
    @Override
    public void onStart() {
        super.onStart();
        getNews(false);
    }
}
