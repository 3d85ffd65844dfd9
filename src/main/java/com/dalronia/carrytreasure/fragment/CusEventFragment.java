/*
 * Lists upcoming customer events, such as solar terms, festivals and birthdays, from CST_05_1 and
 * opens a greeting card screen for a tapped row. onCreateView binds the views and loads once.
 * onResume and onHiddenChanged reload only when SettingsHelper's fresh flag is set and a user id
 * is stored, and they then clear the flag. A successful load hands the list to the adapter and
 * broadcasts CHANGE_NUM with type CHANGE_YES and the list size. The click listener reads its row
 * from the adapter's current list.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.GreetingCardsActivity;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.EventRemindInfo;
import com.dalronia.carrytreasure.bean.EventRemindResult;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.NetworkPackageUtils;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.StringUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户事件提醒
 */

public class CusEventFragment extends Fragment implements View.OnClickListener{
    View view;
    /**
     * Set in onCreateView; onResume and onHiddenChanged use it, so they rely on the view having
     * been created.
     */
    Context mContext;
    /**
     * Last parsed response; it is replaced only when parsing yields a non-null object.
     */
    EventRemindInfo info;

    RecyclerView mRecyclerView;
    RelativeLayout mLayoutEmpty;
    RelativeLayout loading_page; //加载页面
    CusEventAdapter adapter;
    public CusEventFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cusevevt, container, false);
        mContext = getActivity();
       initView();
        String userid = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE).getString("userid", "");
        getCST_05_1();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment is shown; the flag is cleared after the request starts,
        // so the next showing does not reload again unless something sets the flag again.
        if(!hidden){
            String userid = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE).getString("userid", "");
            if(SettingsHelper.getFreshEventList(mContext)&&!userid.equals("")){
                getCST_05_1();
                SettingsHelper.setFreshEventList(mContext,false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isHidden check keeps a fragment hidden in a show/hide container from reloading on
        // resume; onHiddenChanged covers the moment it is shown.
        if(!isHidden()){
            String userid = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE).getString("userid", "");
            if(SettingsHelper.getFreshEventList(mContext)&&!userid.equals("")){
                getCST_05_1();
                SettingsHelper.setFreshEventList(mContext,false);
            }
        }
    }

    //CST_05_1	客户关系维护模块-获取消息提醒

    private void getCST_05_1(){
        String userid = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE).getString("userid", "");
        // Builds the request body from the stored user id, which may be empty; the list is hidden
        // behind the loading page until a reply arrives.
        String params = NetworkPackageUtils.generateCST_05_1(userid);
        loading_page.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        XutilsRequest.request(Constant.CST_05_1, mContext, params, new IRequestable() {
            @Override
            public void requestGetData(String data) {
                if(!StringUtils.isEmail(data)) {
                    EventRemindInfo parsed = JSON.parseObject(data, EventRemindInfo.class);
                    loading_page.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // A null parse leaves info unchanged and returns, after the loading page has
                    // already been hidden.
                    if(parsed == null){
                        return;
                    }
                    info = parsed;
                    // Status "0" fills the list and broadcasts the count, status "1" shows the
                    // server message, and any other status does nothing further.
                    if(info.getStatus().equals("0")){
                        List<EventRemindResult> hintlist = info.getHintlist();
                        handleData(hintlist);
                        Intent intent = new Intent();
                        intent.setAction(Constant.CHANGE_NUM);
                        intent.putExtra("type", CustFragment.CHANGE_YES);
                        // The broadcast count is the list size, so an empty list sends 0.
                        intent.putExtra("num",hintlist.size());
                        mContext.sendBroadcast(intent);
                    }else if(info.getStatus().equals("1")){
                        Toast.makeText(mContext,info.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void requestFaile(String data) {
                // On failure the list view is shown again with whatever the adapter held before.
                loading_page.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    // 处理数据
    private void handleData(List<EventRemindResult> hintlist) {
        // A non-empty list hides the placeholder and refreshes the adapter; an empty one shows the
        // placeholder and hides the recycler view.
        if (hintlist.size() != 0) {
            mLayoutEmpty.setVisibility(View.GONE);
            adapter.setList(hintlist);
            // Set after setList, but rows are rebound on the next layout pass, by which time the
            // listener is in place for onBindViewHolder to attach.
            adapter.setOnItemClickLitener(new MyItemOnClickListener());
        } else {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * Must run after inflation and before getCST_05_1, which touches loading_page and
     * mRecyclerView.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
        mLayoutEmpty = (RelativeLayout) view.findViewById(R.id.layout_empty);
        mLayoutEmpty.setOnClickListener(this);
        adapter = new CusEventAdapter(mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
			/*
			 * 空页面
			 */
            case R.id.layout_empty:

                break;
            default:
                break;
        }
    }

    /**
     * Maps the row type to the card type passed on: "节日" gives "1", "生日" gives "2", and anything
     * else, "节气" included, gives "3". It also passes the customer id, customer name and title as
     * name.
     */
    public class MyItemOnClickListener implements BaseRecyclerAdapter.OnItemClickLitener {

        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent();
            // Reads positions from the list currently shown by the adapter.
            List<EventRemindResult> hintlist = adapter.hintlist;
            intent.setClass(getActivity(), GreetingCardsActivity.class);
            String type="1";
            if("节日".equals(hintlist.get(position).getType())){
                type = "1";
            }else if("生日".equals(hintlist.get(position).getType())){
                type = "2";
            }else{
                type = "3";
            }
            intent.putExtra("type",type);
            intent.putExtra("custid",hintlist.get(position).getCustid());
            intent.putExtra("custname",hintlist.get(position).getCustname());
            intent.putExtra("name",hintlist.get(position).getTitle());
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    }


    /**
     * Starts with an empty list so the count is 0 before the first load; setList swaps in the
     * caller's list reference and notifies.
     */
    class CusEventAdapter extends RecyclerView.Adapter<CusEventViewHolder> {
        LayoutInflater mInflater;
        private MyItemOnClickListener mOnItemClickLitener;
        List<EventRemindResult> hintlist = new ArrayList<EventRemindResult>();

        public CusEventAdapter(Context mContext) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setOnItemClickLitener(MyItemOnClickListener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public CusEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.cusevent_item, null);
            return new CusEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CusEventViewHolder holder, int position) {
            final EventRemindResult result = hintlist.get(position);
            // The badge colour and label depend on the type; the three known types each get their
            // own colour.
            if("节气".equals(result.getType())){
                holder.event_item_left_layout.setBackgroundColor(Color.parseColor("#a4abff"));
                holder.event_item_left_tv.setText("节气");
            }else if("节日".equals(result.getType())){
                holder.event_item_left_layout.setBackgroundColor(Color.parseColor("#FF7070"));
                holder.event_item_left_tv.setText("节日");
            }else if("生日".equals(result.getType())){
                holder.event_item_left_layout.setBackgroundColor(Color.parseColor("#7FC1FF"));
                holder.event_item_left_tv.setText("生日");
            }
            // Rows whose day text is "今天" get the highlight colour for the distance text.
            if("今天".equals(result.getDay())){
                holder.event_item_distance.setTextColor(Color.parseColor("#FF7076"));
            }
            holder.event_item_distance.setText(result.getDay());
            holder.event_item_name.setText(result.getTitle());
            holder.event_item_time.setText(result.getDate());
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than bind time, so a row that
                        // moved after binding reports its current position.
                        int pos = holder.getPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);

                    }
                });

            }
        }
        @Override
        public int getItemCount() {
            return hintlist.size();
        }
        public void setList(List<EventRemindResult> hintlist) {
            this.hintlist = hintlist;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the five views of a cusevent_item row so that binding does no lookups.
     */
    class CusEventViewHolder extends RecyclerView.ViewHolder {
        LinearLayout event_item_left_layout; //节气 节日 生日标识
        TextView event_item_left_tv; //节气 节日 生日标识
        TextView event_item_time; //时间
        TextView event_item_distance; //距离今天时间
        TextView event_item_name; //名称

        public CusEventViewHolder(View itemView) {
            super(itemView);
            event_item_distance = (TextView) itemView.findViewById(R.id.event_item_distance);
            event_item_time = (TextView) itemView.findViewById(R.id.event_item_time);
            event_item_name = (TextView) itemView.findViewById(R.id.event_item_name);
            event_item_left_tv = (TextView) itemView.findViewById(R.id.event_item_left_tv);
            event_item_left_layout = (LinearLayout) itemView.findViewById(R.id.event_item_left_layout);
        }
    }
}
