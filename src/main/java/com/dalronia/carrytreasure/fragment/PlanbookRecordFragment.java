/*
 * Lists a customer's saved plan records in a swipe-refreshable RecyclerView, loaded from the
 * server using the user and customer ids read from CustomerActivity's static fields. onCreateView
 * runs initParam to inflate and find views, then initUI, which wires the list and starts the first
 * load through initData. Swipe refresh, a tap on the failure page, and a return from the
 * plan-making screen (signalled by isFroMaking and checked in onResume) each call initData again.
 * The static showList is shared by the fragment, MyAdapter and MyOnItemClickListener: initData
 * replaces it, deleteItem removes one entry after the server confirms, and the adapter reads rows
 * from it by position. Tapping a row opens the plan preview, and each row's delete button asks for
 * confirmation before calling deleteItem.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalronia.carrytreasure.activity.CustomerActivity;
import com.dalronia.carrytreasure.activity.ExactSearchActivity;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.YulanActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.News_list_detail;
import com.dalronia.carrytreasure.bean.Planbook_Record_Params;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CustomDialog2;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 方案记录
 */

public class PlanbookRecordFragment extends Fragment implements View.OnClickListener {
    /**
     * Network availability sampled once in initUI; being public static, it holds the value from
     * whichever instance ran initUI last.
     */
    public static boolean isAvail;
    private View view;
    /**
     * Set by each onCreateView to the hosting activity.
     */
    private Context context;
    private RecyclerView lv_list;
    private MyAdapter newAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout swiper_news_list;//刷新控件
    /**
     * Overlays over the list: loading_page while a request runs, loading_page_fail as a
     * tap-to-retry page, planbook_empty when there are no plans; planbook_empty and
     * btn_make_planbook both open plan creation.
     */
    private RelativeLayout loading_page,loading_page_fail,planbook_empty,btn_make_planbook;

    private JSONObject objectlist_request;
    private String userid,custid;
    private String planurl;
    /**
     * Set to true just before ExactSearchActivity starts; onResume clears it and reloads, so the
     * list refreshes once when the user comes back.
     */
    private boolean isFroMaking=false;

    /**
     * Adapter position of the last visible row, updated on every scroll.
     */
    private int lastvisibleitem;
    private static Gson bean_list_responds;
    private static News_list_detail beanDetail;
    private static int currentPage = 0;
    /**
     * Static, so one list is shared across instances; the adapter, deleteItem and the item click
     * listener all index it by adapter position.
     */
    private static List<Planbook_Record_Params.PlanbookList> showList;//展示实体集合!
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initParam must run first, because initUI uses the views, adapter and layout manager it
        // creates.
        initParam(inflater,container);
        initUI();
        return view;
    }
    /**
     * Reads the ids from CustomerActivity each time the view is created and resets currentPage to
     * 0; clicks on both the empty view and the make button go to this fragment's onClick.
     */
    private void initParam(LayoutInflater inflater, ViewGroup container) {
        try {
            context = getActivity();
            userid= CustomerActivity.userid;
            custid= CustomerActivity.custid;
            currentPage=0;
            view = inflater.inflate(R.layout.fragment_planbook_record, container, false);
            lv_list = (RecyclerView) view.findViewById(R.id.recycler_news_list);
            loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
            loading_page_fail = (RelativeLayout) view.findViewById(R.id.loading_page_fail);
            swiper_news_list = (SwipeRefreshLayout) view.findViewById(R.id.swiper_news_list);
            planbook_empty = (RelativeLayout) view.findViewById(R.id.planbook_empty);
            btn_make_planbook = (RelativeLayout) view.findViewById(R.id.btn_make_planbook);
            btn_make_planbook.setOnClickListener(this);
            planbook_empty.setOnClickListener(this);

            // MyAdapter keeps no copy of the data; it reads the static showList on every count and
            // bind, so a later reassignment of showList shows up after notifyDataSetChanged.
            newAdapter = new MyAdapter(context);
            showList = new ArrayList<Planbook_Record_Params.PlanbookList>();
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(lastvisibleitem==showList.size())
                {
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded here so onScrollStateChanged can compare it with the list size.
                lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The loading page and the swipe spinner are both shown before the first request. Both
        // are hidden again when it ends.
        startLoading();
        swiper_news_list.setRefreshing(true);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        //返回刷新
        if(isFroMaking)
        {
            // The flag is cleared before reloading so that later resumes, such as returning from
            // the plan preview, do not reload again.
            isFroMaking=false;
            initData();
        }
    }

    /**
     * Posts userid and custid to CST_03_1 and parses the reply into Planbook_Record_Params. A
     * non-empty list replaces showList, so three plans returned means three rows; a null or empty
     * list shows the empty view and leaves showList and the rows as they were. On failure the
     * retry page is shown and the spinner stops, while loading_page is left as it was.
     */
    public void initData() {
        try {
            JSONObject objectlist_request = new JSONObject();
            objectlist_request.put("userid", userid);
            objectlist_request.put("custid", custid);
            XutilsRequest.request(Constant.CST_03_1, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    Gson bean_list_responds = new Gson();
                    Planbook_Record_Params beanDetail=bean_list_responds.fromJson(data,Planbook_Record_Params.class);
                    if(beanDetail.planbooklist!=null&&beanDetail.planbooklist.size()!=0){
                        planbook_empty.setVisibility(View.GONE);
                        showList=beanDetail.planbooklist;
                        // The row click listener is installed only here, so rows become clickable
                        // after the first non-empty load.
                        newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                        newAdapter.notifyDataSetChanged();
                    }else {
                        planbook_empty.setVisibility(View.VISIBLE);
                    }
                    cancelLoading();
                    swiper_news_list.setRefreshing(false);
                }

                @Override
                public void requestFaile(String data) {
                    loading_page_fail.setVisibility(View.VISIBLE);
                    swiper_news_list.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 开始加载框
     */
    public void startLoading(){
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
    }
    /**
     * 取消加载框
     */
    public void cancelLoading(){
        loading_page.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
    }

    /**
     * 删除方案
     */
    public void deleteItem(String planid, final int location) {
        try {
            JSONObject objectlist_request = new JSONObject();
            objectlist_request.put("userid", userid);
            objectlist_request.put("custid", custid);
            objectlist_request.put("planid", planid);
            XutilsRequest.request(Constant.CST_03_2, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (!"0".equals(object.getString("status"))) {
                            Toast.makeText(context,object.optString("msg"),Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // location is the position captured when the row was bound; deleting row 1 of
                    // 3 leaves two rows, and the former row 2 becomes row 1.
                    showList.remove(location);
                    // Removing the last plan switches to the empty view, which offers plan
                    // creation.
                    if(showList.size()==0){
                        planbook_empty.setVisibility(View.VISIBLE);
                    }
                    newAdapter.notifyDataSetChanged();
                }

                @Override
                public void requestFaile(String data) {
                    Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()) {
            // Retry: shows the loading page, then reloads if the network is up; otherwise it waits
            // 2000 ms, hides the loading page again and toasts a network error, but only when
            // context is non-null.
            case R.id.loading_page_fail:
                try {
                    startLoading();
                    if (IsNetConnet.isNetworkAvailable(context)) {
                        swiper_news_list.setRefreshing(true);
                        initData();
                    } else {
                        new Handler().postDelayed(new Runnable() {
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
            // Passes the current customer's id and name from CustomerActivity; setting isFroMaking
            // before starting makes onResume reload the list on return.
            case R.id.btn_make_planbook:
                intent.setClass(getActivity(), ExactSearchActivity.class);
                intent.putExtra("custid", CustomerActivity.custid);
                intent.putExtra("custname", CustomerActivity.custname);
                isFroMaking=true;
                startActivity(intent);
                break;
            // Same as the make button, so tapping the empty view also starts plan creation.
            case R.id.planbook_empty:
                intent.setClass(getActivity(), ExactSearchActivity.class);
                intent.putExtra("custid", CustomerActivity.custid);
                intent.putExtra("custname", CustomerActivity.custname);
                isFroMaking=true;
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Uses a single view type, TYPE_ITEM; row count and contents come from the fragment's
     * showList.
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        private Context context;
        public MyAdapter(Context context) {
            this.context = context;
        }

        private static final int TYPE_ITEM = 0;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                // Inflated with no parent, so the XML root's layout params are not applied; the
                // explicit MATCH_PARENT width makes the row fill the list.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_planbook_record, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new MyViewHolder(view);
            }
            return holder;
        }

        /**
         * 条目点击事件
         */
        public void setOnItemClickLitener(PlanbookRecordFragment.MyOnItemClickListener mOnItemClickLitener)
        {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }
        /**
         * Null until initData's first non-empty load; while it is null, onBindViewHolder skips the
         * row click wiring.
         */
        private MyOnItemClickListener mOnItemClickLitener;
        /**
         * 绑定数据
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
            {
                ((MyViewHolder) holder).prodname.setText(showList.get(position).prodname);
                ((MyViewHolder) holder).description.setText(showList.get(position).description);
                ((MyViewHolder) holder).date.setText(showList.get(position).date);
                // The read marker is made visible when the item's isread field is non-empty.
                if(!TextUtils.isEmpty(showList.get(position).isread)){
                    ((MyViewHolder) holder).isread.setVisibility(View.VISIBLE);
                }
                ((MyViewHolder) holder).btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog2.Builder builder = new CustomDialog2.Builder(context);
                        builder.setMessage("确定要删除吗？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        final int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    final int id) {
                                                // Uses the position captured at bind time, both to
                                                // look up planid and to tell deleteItem which entry
                                                // to remove.
                                                deleteItem(showList.get(position).planid,position);
                                                dialog.cancel();
                                            }
                                        });
                        builder.create().show();
                    }
                });
                if (mOnItemClickLitener != null) {
                    //为ItemView设置监听器
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the holder's position at click time rather than the bind-time
                            // position.
                            int pos = holder.getPosition();
                            mOnItemClickLitener.onItemClick(holder.itemView, pos);
                        }
                    });
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int pos = holder.getPosition();
                            mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                            // Returning false reports the long press as not handled.
                            return false;
                        }
                    });
                }
            }

        }
        //展示的item数量
        @Override
        public int getItemCount() {
            // Tracks showList, so notifyDataSetChanged after a replace or a remove updates the row
            // count.
            return showList.size();
        }
        //返回一个Item的Type值
        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }
        /**
         * Holds the row's text views; btn_delete is a TextView used as the delete button.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView prodname,description,isread,date,btn_delete;
            public MyViewHolder(View view) {
                super(view);
                prodname = (TextView) view.findViewById(R.id.prodname);
                description = (TextView) view.findViewById(R.id.description);
                isread = (TextView) view.findViewById(R.id.isread);
                date = (TextView) view.findViewById(R.id.date);
                btn_delete = (TextView) view.findViewById(R.id.btn_delete);
            }
        }

    }

    /**
     * 刷新操作
     */
    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            swiper_news_list.setRefreshing(true);
            initData();
        }
    }
    /*
   * ITEM点击
   * */
    public class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickLitener
    {
        @Override
        public void onItemClick(View view, int position)
        {
            try{
                planurl=showList.get(position).planurl;
                Intent intent=new Intent();
                intent.setClass(context, YulanActivity.class);
                intent.putExtra("from", "custplan");
                intent.putExtra("planurl", planurl);
                intent.putExtra("planid", showList.get(position).planid);
                intent.putExtra("tempid","");
                intent.putExtra("liyou","");
                intent.putExtra("prodname",showList.get(position).prodname);
                intent.putExtra("prodlogo", "");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onItemLongClick(View view, int position)
        {

        }
    }
}
