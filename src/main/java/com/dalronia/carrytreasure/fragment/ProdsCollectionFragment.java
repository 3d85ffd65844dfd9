/*
 * Shows the signed-in user's favourited products in a paged RecyclerView and lets the user select
 * rows and delete them on the server. getNews posts the user id from SharedPreferences and a page
 * counter through XutilsRequest. Page 0 replaces the shared static list, and later pages are
 * appended when a swipe-refresh or a scroll to the last row asks for them. While the static
 * ischange flag is true, rows are shifted and show a selection image. Each toggle adds or removes
 * a fvskey/prodkey pair in requestlist, and tapping delete_layout runs the static shoucang, which
 * sends those pairs and drops the matching rows. Because shoucang is static, it relies on the
 * static views, lists, context and textListener that initParam and onAttach fill in.
 */
package com.dalronia.carrytreasure.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.PrdsDetailActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.AddLists;
import com.dalronia.carrytreasure.bean.MainLists;
import com.dalronia.carrytreasure.bean.PrdsCollect;
import com.dalronia.carrytreasure.bean.PrdsCollectRequest;
import com.dalronia.carrytreasure.parserjson.GetCollectData;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.SubListView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 产品收藏界面
 */

public class ProdsCollectionFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Static so that the static shoucang can show toasts and start requests; it holds the hosting
     * activity set in initParam.
     */
    private static Context context;
    static LinearLayout null_collect_layout;
    static ImageView null_collect;
    static LinearLayout delete_layout;
    private static RecyclerView lv_list;
    private SwipeRefreshLayout swiper_news_list;
    private RelativeLayout loading_page;
    public static MyAdapter newAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True while rows are in selection mode; read on every bind to choose the row shift, the
     * selection image and the row click handler.
     */
    public static boolean ischange = false;
    /**
     * Written by onBindViewHolder after each animation call and read by the next
     * setTransAnimation; set back to true by a successful delete.
     */
    public static boolean changeStyle = false;
    /**
     * Cleared while rows are shifted for selection, which blocks both paging and swipe-refresh
     * until they shift back.
     */
    public static boolean isload = true;
    private SharedPreferences sharedPreferences;
    static String userid;

    /**
     * Zero-based page sent to the server; reset to 0 by every full reload.
     */
    private int page = 0;
    private int lastvisibleitem;
    boolean isEnd = false;
    private ArrayList<String> sprodlist;

    /**
     * Single backing list for the adapter and the deletion pass; static so shoucang can edit it.
     */
    static ArrayList<PrdsCollect> list;
    /**
     * Pending deletions as fvskey/prodkey pairs, filled by addOrdelete and emptied after a
     * successful delete.
     */
    static ArrayList<PrdsCollectRequest> requestlist;
    private ArrayList<AddLists> addlist;
    private ArrayList<PrdsCollectRequest.AddList> requestaddlist;
    public static onTextChangeListener textListener;
    /**
     * Parallel to list: check[i] records whether row i is selected, and setList rebuilds it
     * whenever list changes size.
     */
    public boolean[] check;
    //建立接口，来向Activity传送相应的值
    public interface onTextChangeListener{
        /**
         * Called with false when a delete is attempted with nothing to send, and with true after
         * the server confirms a deletion.
         */
        public void onTextChange(boolean ischange);
    }

    /**
     * Receives the messages from setTransAnimation: what 1 shows the delete bar and any other
     * value hides it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                delete_layout.setVisibility(View.VISIBLE);
            }else {
                delete_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Inflation and view lookup in initParam must come before initUI, which wires those views and
     * starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initParam(inflater, container);
        initUI();
        return view;
    }

    boolean[] checks;

    /**
     * Stores the activity in the static context and reads the stored user id, with "" when none is
     * saved. It creates fresh lists and a new adapter, so each new view starts with no selections
     * and no pending deletions.
     */
    public void initParam(LayoutInflater inflater, ViewGroup container) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_prods_collection, container, false);
        sharedPreferences = context.getSharedPreferences("GetDevice",
                Context.MODE_PRIVATE);
        //拿到要查询的userid
        userid = sharedPreferences.getString("userid", "");

        newAdapter = new MyAdapter();
        sprodlist = new ArrayList<String>();
        list = new ArrayList<PrdsCollect>();
        addlist = new ArrayList<AddLists>();
        requestlist = new ArrayList<PrdsCollectRequest>();
        requestaddlist = new ArrayList<PrdsCollectRequest.AddList>();
        loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
        lv_list = (RecyclerView) view.findViewById(R.id.recycler_news_list);
        swiper_news_list = (SwipeRefreshLayout) view.findViewById(R.id.swiper_news_list);
        null_collect_layout = (LinearLayout) view.findViewById(R.id.no_collect_layut);
        delete_layout = (LinearLayout) view.findViewById(R.id.delete_layout);
        null_collect= (ImageView) view.findViewById(R.id.null_collect);

        mLinearLayoutManager = new LinearLayoutManager(context);
        delete_layout.setOnClickListener(this);
    }

    /**
     * Wires refresh and scrolling, shows the refresh spinner and loads page 0.
     */
    public void initUI() {
        swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());
        //设置刷新条的颜色
        swiper_news_list.setColorSchemeResources(R.color.textColor);
        lv_list.setLayoutManager(mLinearLayoutManager);
        lv_list.setVisibility(View.GONE);
        null_collect_layout.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);

        lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only once scrolling stops with the last row visible; with 10
                // rows that means lastvisibleitem is 9.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastvisibleitem == list.size() - 1) {
                    // isEnd stops requests after an empty page, and isload stops them during
                    // selection mode.
                    if (!isEnd && isload) {
                        getNews(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //记录最后一个可见项的位置
                lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
        loading_page.setVisibility(View.GONE);
        null_collect_layout.setVisibility(View.GONE);
        swiper_news_list.setRefreshing(true);
        getNews(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets paging resume on return, after a previous visit reached the last page.
        isEnd = false;
    }

    /**
     * isUP true requests page+1 and keeps the rows already shown; false resets to page 0 and
     * empties list right away, before the response arrives.
     */
    public void getNews(boolean isUP) {
        if (isUP) {
            page++;
        } else {
            page = 0;
            list.clear();
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long start = System.currentTimeMillis();
        XutilsRequest.request(Constant.FVRSS_01, context.getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject news = new JSONObject(data);
                    String status = news.getString("status");
                    // Only status "0" is parsed; any other status hides the list and leaves list
                    // as it is.
                    if ("0".equals(status)) {
                        newAdapter.notifyDataSetChanged();
                        ArrayList<PrdsCollect> lists = GetCollectData.getCollectParser(data);
                        if (lists.size() > 0) {
                            // Clears again on page 0 so a reload replaces the rows instead of
                            // adding a second copy.
                            if (page == 0) {
                                list.clear();
                            }
                            lv_list.setVisibility(View.VISIBLE);
                            list.addAll(lists);
                            // Rebuilds the all-false selection array for the new size, then
                            // reattaches the adapter so every row is bound again.
                            newAdapter.setList(list);
                            lv_list.setAdapter(newAdapter);
                        } else if ((lists == null || lists.size() == 0) && page != 0 && list.size() != 0) {
                            isEnd = true;
                            Toast.makeText(context, "已加载全部", Toast.LENGTH_SHORT).show();
                        } else {
                            // An empty first page shows the empty-collection placeholder in place
                            // of the list.
                            if ((lists == null || lists.size() == 0) && page == 0) {
                                null_collect_layout.setVisibility(View.VISIBLE);
                                null_collect.setImageResource(R.drawable.null_collect);
                                lv_list.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        lv_list.setVisibility(View.GONE);
                    }
                    loading_page.setVisibility(View.GONE);
                    swiper_news_list.setRefreshing(false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {

                long end = System.currentTimeMillis();
                // Hides the list only when the failure arrives more than 15 s after the request
                // started; for example, a failure at 16000 ms hides it, while one at 3000 ms
                // leaves the current rows visible.
                if (end - start > 15 * 1000) {
                    lv_list.setVisibility(View.GONE);
                }
            }
        });
        // Runs as soon as the request has been issued inside getNews itself, separately from the
        // success callback, which also stops the spinner.
        swiper_news_list.setRefreshing(false);
    }

    /**
     * Normal-mode row tap: opens the detail screen for the first MainLists entry of the tapped
     * favourite.
     */
    public class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickLitener {
        @Override
        public void onItemClick(View view, int position) {
            try {
                PrdsCollect prod = list.get(position);
                String fvskey=prod.getFvskey();
                // A missing fvskey is passed on as "" so the detail screen always gets a string
                // extra.
                if (fvskey==null||"".equals(fvskey)){
                    fvskey="";
                }
                // An entry with no MainLists throws inside the try, and the exception is printed,
                // so no screen opens.
                toProdDetail(prod.getMainlists().get(0).getProdkey(),fvskey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    }

    /**
     * Reads the fragment's static list directly; setList only resizes the selection array and does
     * not store the list it is given.
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        private Context context;
        private OnItemClickLitener mOnItemClickLitener;

        private final static int TYPE_ITEM = 0;
        private final static int TYPE_FOOTER = 1;
        private final static int TYPE_END = 2;

        /**
         * Sized from the list it is given; callers pass the static list so that check matches the
         * indexes used in binding.
         */
        public void setList(ArrayList<PrdsCollect> list) {
            check = new boolean[list.size()];
            for (int i = 0; i < list.size(); i++) {
                check[i] = false;
            }
        }

        /**
         * Chooses one of three layouts by view type; an unknown type returns a null holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_collect, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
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

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        //绑定视图holder与数据
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every holder is treated as a MyViewHolder. Its parent_list children are removed
            // first, so a recycled row does not keep the sub-rows of the favourite it showed
            // before.
            final PrdsCollect prod = list.get(position);
            ((MyViewHolder) holder).parent_list.removeAllViews();
            // Adds one sub-row per MainLists entry with its product name and company name.
            for (int i = 0; i <prod.getMainlists().size(); i++) {
                LinearLayout layout= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_prds_collect_two,null);
                TextView prodname= (TextView) layout.findViewById(R.id.mprod_name);
                prodname.setText(prod.getMainlists().get(i).getProdname());

                // A non-empty compcolor is parsed with Color.parseColor for the company text, so
                // it must be a colour string that method accepts.
                final MainLists mainLists = prod.getMainlists().get(i);
                TextView cpname= (TextView) layout.findViewById(R.id.cpname);
                cpname.setText(prod.getMainlists().get(i).getCompname());
                //设置厂商背景颜色
                if(!"".equals(mainLists.getCompcolor())){
                    ((TextView) layout.findViewById(R.id.cpname)).setTextColor(Color.parseColor(mainLists.getCompcolor()));
                    // These four exact colours, compared without regard to case, also pick a
                    // matching background drawable; any other colour keeps the layout's default
                    // background.
                    if("#e84848".equalsIgnoreCase(mainLists.getCompcolor())){
                        layout.findViewById(R.id.cpname).setBackgroundResource(R.drawable.comp_red);
                    }else if("#169e1c".equalsIgnoreCase(mainLists.getCompcolor())){
                        layout.findViewById(R.id.cpname).setBackgroundResource(R.drawable.comp_green);
                    }else if("#f6821f".equalsIgnoreCase(mainLists.getCompcolor())){
                        layout.findViewById(R.id.cpname).setBackgroundResource(R.drawable.comp_orange);
                    }else if("#0c72e6".equalsIgnoreCase(mainLists.getCompcolor())){
                        layout.findViewById(R.id.cpname).setBackgroundResource(R.drawable.comp_blue);
                    }
                }


                // Entries with additional products hide the separator line and list each added
                // product name beneath; entries without them show the line and hide the child
                // list.
                if (mainLists.getAddlists().size() > 0) {
                    layout.findViewById(R.id.line).setVisibility(View.GONE);
                    layout.findViewById(R.id.child_listview).setVisibility(View.VISIBLE);
                    ((LinearLayout) layout.findViewById(R.id.child_listview)).removeAllViews();

                    // addlist is one field shared by every entry and every bind, so it is cleared
                    // and refilled with only this entry's names.
                    addlist.clear();
                    for (int m=0;m<mainLists.getAddlists().size();m++){
                        AddLists l=new AddLists();
                        l.setProdname(mainLists.getAddlists().get(m).getProdname());
                        addlist.add(l);
                    }
                    //其他产品
                    for (int j = 0; j <addlist.size(); j++) {
                        // Only the first added product shows the tag. Its lines depend on
                        // position: a single item shows both lines, the first shows only the top
                        // line, the last only the bottom line and middle items neither. For three
                        // items: top on 0, none on 1, bottom on 2.
                        LinearLayout child_pro= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_prds_collect_three,null);
                        TextView name= (TextView) child_pro.findViewById(R.id.prod_name);
                        name.setText(addlist.get(j).getProdname());
                        if (j==0){
                            child_pro.findViewById(R.id.prd_tag).setVisibility(View.VISIBLE);
                        }else {
                            child_pro.findViewById(R.id.prd_tag).setVisibility(View.INVISIBLE);
                        }
                        if (addlist.size()==1){
                            child_pro.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                            child_pro.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                        }else {
                            if(j==0){
                                child_pro.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                                child_pro.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                            }else if(j==addlist.size()-1){
                                child_pro.findViewById(R.id.top_line).setVisibility(View.GONE);
                                child_pro.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                            }else {
                                child_pro.findViewById(R.id.top_line).setVisibility(View.GONE);
                                child_pro.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                            }
                        }
                        ((LinearLayout) layout.findViewById(R.id.child_listview)).addView(child_pro);
                    }
                    // The child list is disabled and asks its parents not to intercept its
                    // touches.
                    layout.findViewById(R.id.child_listview).setEnabled(false);
                    ((LinearLayout) layout.findViewById(R.id.child_listview)).requestDisallowInterceptTouchEvent(true);
                }else {
                    layout.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.child_listview).setVisibility(View.GONE);
                }
                ((MyViewHolder) holder).parent_list.addView(layout);
            }

            ((MyViewHolder) holder).parent_list.setEnabled(false);
            ((MyViewHolder) holder).parent_list.requestDisallowInterceptTouchEvent(true);

            //开始执行动画
            setTransAnimation(((MyViewHolder) holder).parent_list, ischange);
            // The shift above used the changeStyle value left by the previous bind; binding the
            // last row sets it to false, so the next bind skips the shift unless a non-last row is
            // bound in between.
            if (position == list.size() - 1) {
                changeStyle = false;
            } else {
                changeStyle = true;
            }

            if (ischange) {
                // In selection mode the image reflects check[position], so a rebound row keeps its
                // selected state.
                if (check[position]) {
                    ((MyViewHolder) holder).choose_img.setImageResource(R.drawable.mine_collection_delete_sel);

                } else {
                    ((MyViewHolder) holder).choose_img.setImageResource(R.drawable.product_sex_nor);
                }
                ((MyViewHolder) holder).collect_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time indexes both check and list, and the
                        // toggle keeps requestlist in step with the image.
                        if (list.size() == 0) {
                            lv_list.setVisibility(View.GONE);
                            null_collect_layout.setVisibility(View.VISIBLE);
                            null_collect.setImageResource(R.drawable.null_collect_02);
                        }
                        // Deselecting removes every pending pair with this row's first prodkey;
                        // selecting appends one pair.
                        if (check[position]) {
                            check[position] = false;
                            ((MyViewHolder) holder).choose_img.setImageResource(R.drawable.product_sex_nor);
                            addOrdelete(false, list.get(position).getFvskey(), list.get(position).getMainlists().get(0).getProdkey());
                        } else {
                            check[position] = true;
                            ((MyViewHolder) holder).choose_img.setImageResource(R.drawable.mine_collection_delete_sel);
                            addOrdelete(true, list.get(position).getFvskey(), list.get(position).getMainlists().get(0).getProdkey());
                        }

                    }
                });
                // The click handler is set on the whole adapter, so the one chosen by the latest
                // bind applies to all rows; in selection mode that is the empty
                // MyOnItemClickListener2.
                newAdapter.setOnItemClickLitener(new MyOnItemClickListener2((MyViewHolder) holder));
            } else {
                newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
            }

            // The listener was just set above, so this branch always runs; the click handlers read
            // mOnItemClickLitener at click time rather than at bind time.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's position at click time, which can differ from the
                        // position captured when it was bound.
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

        /**
         * Counts only the favourites, with no extra footer row.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Types are chosen for the index just past the data: the end layout once isEnd is set, the
         * loading footer while more pages may come, and only while isload allows loading.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == list.size() && isEnd && isload) {
                return TYPE_END;
            } else if (position == list.size() && !isEnd && isload) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout footer_view;

            public FooterViewHolder(View view) {
                super(view);
                footer_view = (RelativeLayout) view.findViewById(R.id.footer_view);
            }
        }

        class EndViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout end_view;

            public EndViewHolder(View view) {
                super(view);
                end_view = (RelativeLayout) view.findViewById(R.id.end_view);
            }
        }

        /**
         * Looks up every view once; bind uses parent_list, collect_delete and choose_img.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView prodname;
            TextView cpname;
            TextView sprod;
            LinearLayout childview;
            LinearLayout cp_layout;
            LinearLayout item_layout;
            RelativeLayout collect_delete;
            ImageView choose_img;
            SubListView listview;
            LinearLayout parent_list;

            public MyViewHolder(View view) {
                super(view);
                prodname = (TextView) view.findViewById(R.id.mprod_name);
                cpname = (TextView) view.findViewById(R.id.cpname);
                sprod = (TextView) view.findViewById(R.id.sprod);
                childview = (LinearLayout) view.findViewById(R.id.child_listview);
                cp_layout = (LinearLayout) view.findViewById(R.id.cp_layout);
                item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
                collect_delete = (RelativeLayout) view.findViewById(R.id.collect_delete);
                choose_img = (ImageView) view.findViewById(R.id.choose_img);
                listview = (SubListView) view.findViewById(R.id.listview);
                parent_list= (LinearLayout) view.findViewById(R.id.parent_list);
            }
        }
    }

    /**
     * Pull-to-refresh reloads page 0 and allows paging again; during selection mode it only stops
     * the spinner.
     */
    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (isload) {
                swiper_news_list.setRefreshing(true);
                getNews(false);
                isEnd = false;
            } else {
                swiper_news_list.setRefreshing(false);
            }
        }
    }

    /**
     * Keeps the holder it was given, and both handlers are empty, so row taps do nothing while
     * selection mode is on.
     */
    public class MyOnItemClickListener2 implements BaseRecyclerAdapter.OnItemClickLitener {
        MyAdapter.MyViewHolder holder;

        public MyOnItemClickListener2(MyAdapter.MyViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    }

    /**
     * delete_layout is the only view given this listener, in initParam.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_layout:
                shoucang();
                break;
        }
    }

    /**
     * Does nothing unless changeStyle is set. Entering selection turns off loading, shows the
     * delete bar through the handler and shifts the view 166 pixels to the right at once (zero
     * duration). Leaving selection turns loading back on, hides the bar and moves the view back to
     * 0.
     */
    public void setTransAnimation(View view, boolean isChange) {
        if (changeStyle) {
            if (isChange) {
                isload = false;
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "TranslationX", 0, 166);
                oa.setDuration(0);
                oa.start();
            } else {
                isload = true;
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "TranslationX", 166, 0);
                oa.setDuration(0);
                oa.start();
            }
        }
    }

    /**
     * Opens PrdsDetailActivity with prodkey and fvskey as string extras, started from this
     * fragment.
     */
    public void toProdDetail(String prodkey,String fvskey){
        Intent intent=new Intent();
        intent.setClass(context.getApplicationContext(), PrdsDetailActivity.class);
        intent.putExtra("prodkey", prodkey);
        intent.putExtra("fvskey", fvskey);
        startActivity(intent);
    }

    /***
     * 添加或删除
     * @param is
     * @param prodkey
     */
    public void addOrdelete(boolean is,String fvskey,String prodkey) {
        // true appends one pair, and false removes every pair whose prodkey matches. The prodkey
        // must be non-null, since equals is called on it.
        if (is) {//添加
            PrdsCollectRequest pc = new PrdsCollectRequest();
            pc.setFvskey(fvskey);
            pc.setProdkey(prodkey);

            requestlist.add(pc);
        } else {
            int size = requestlist.size();
            for (int i = 0; i < size; i++) {
                if (prodkey.equals(requestlist.get(i).getProdkey())) {
                    requestlist.remove(requestlist.indexOf(requestlist.get(i)));
                    // Stepping size and i back after a removal rechecks the element that slid into
                    // slot i. With [A, A, B] and A removed, both A pairs go and B stays.
                    size--;
                    i--;
                }
            }
        }
    }

    /**
     * 删除选中的收藏产品
     */

    public static void shoucang() {
        // Sends {userid, option "1", fvrlist:[{fvskey, prodkey}...]} built from requestlist; with
        // no rows or nothing selected it tells the host false and shows a prompt instead.
        try {
            JSONArray arr = new JSONArray();
            JSONObject object = new JSONObject();
            if (requestlist.size() > 0) {
                for (int i = 0; i < requestlist.size(); i++) {
                    JSONObject object1 = new JSONObject();
                    object1.put("fvskey", requestlist.get(i).getFvskey());
                    object1.put("prodkey", requestlist.get(i).getProdkey());
                    arr.put(object1);
                }
            }
            object.put("userid", userid);
            object.put("option", "1");
            object.put("fvrlist", arr);
            if (list.size() == 0 || arr.length() <= 0) {
                textListener.onTextChange(false);
                Toast.makeText(context, "请选择删除内容", Toast.LENGTH_SHORT).show();
            } else {
                XutilsRequest.request(Constant.FVRS_02, context, object.toString(), new IRequestable() {
                    @Override
                    public void requestGetData(String data) {
                        try {
                            JSONObject object = new JSONObject(data);
                            // On status "0" the host is told true, selection mode ends and rows
                            // whose prodkey is pending are removed; an empty result shows the
                            // placeholder, otherwise the selection array is rebuilt and the
                            // adapter reattached. requestlist is cleared only here.
                            if ("0".equals(object.getString("status"))) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();

                                int size = list.size();
                                textListener.onTextChange(true);
                                isload = true;
                                ischange = false;
                                changeStyle = true;
                                newAdapter.notifyDataSetChanged();
                                for (int i = 0; i < size; i++) {
                                    PrdsCollect pc = list.get(i);
                                    if (hasProd(pc.getFvskey(), list.get(i).getMainlists().get(0).getProdkey())) {
                                        list.remove(list.indexOf(pc));
                                        // Same index step-back as in addOrdelete, so adjacent
                                        // matching rows are all removed.
                                        size--;
                                        i--;
                                    }
                                }

                                if (list.size() > 0) {
                                    newAdapter.setList(list);
                                    lv_list.setAdapter(newAdapter);
                                } else {
                                    null_collect_layout.setVisibility(View.VISIBLE);
                                    null_collect.setImageResource(R.drawable.null_collect);
                                    lv_list.setVisibility(View.GONE);
                                }
                                requestlist.clear();
                            } else {
                                // On a failure status, requestlist and the rows stay unchanged, so
                                // the same selection can be sent again.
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the static requestlist and returns at the first match.
     */
    public static boolean hasProd(String fvskey, String prodkey) {
        // Matches a shown row against the pending deletions by prodkey, with or without an
        // fvskey: FVRS-02 takes away every favourite of a listed prodkey.
        for (PrdsCollectRequest pcr : requestlist) {
            // A null prodkey never matches, so a row without one is never removed.
            if (prodkey != null && prodkey.equals(pcr.getProdkey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host activity must implement onTextChangeListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textListener=(onTextChangeListener)activity;
        } catch (ClassCastException e) {
            //如果activity没有实现该接口

            throw new ClassCastException(activity.toString()
                    + " must implement onTextChangeListener");
        }
    }

    /**
     * Reloads page 0 each time the fragment starts, on top of the load in initUI, so changes made
     * on other screens show up after returning.
     */
    @Override
    public void onStart() {
        super.onStart();
        getNews(false);
    }
}
