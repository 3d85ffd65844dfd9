/*
 * Shows a product list fetched from the server. initData resets the list, shows the loading page
 * and posts the user id, app version and platform. A status "0" reply is parsed from hkplist into
 * HKList items and shown; otherwise the fail page appears, and tapping it retries. Tapping a row
 * opens HKProdDetailActivity with that product's key, name and type. The adapter reads the shared
 * list field, and each row loads its logo and picture through Picasso from paths joined to the
 * banner base URL.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.bean.HKList;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.DeviceUtil;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HKListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.hklist_view)
    ListView hklist_view;

    @ViewInject(R.id.hklistback)
    RelativeLayout hklistback;

    @ViewInject(R.id.loading_page)
    RelativeLayout loading_page;//数据加载

    @ViewInject(R.id.loading_page_fail)
    RelativeLayout loading_page_fail;//网络加载失败提示页

    /**
     * The adapter and list are both replaced on each initData call, so a retry starts from an
     * empty list rather than adding to the old rows.
     */
    MyAdapter adapter;

    ArrayList<HKList> list;
    /**
     * First visible row, kept up to date by onScroll.
     */
    int start_index;
    /**
     * One past the last visible row, clamped to the last valid index when the view reaches the end
     * of the list.
     */
    int end_index;


    String userid;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(HKListActivity.this, true, R.color.titlecolor);
        setContentView(R.layout.activity_hklist);
        ViewUtils.inject(this);
        // Without a network the screen closes with a toast. finish only schedules the close, so
        // initMonitor below still runs.
        if (IsNetConnet.isNetworkAvailable(getApplicationContext())) {
            initData();
        } else {
            finish();
            Toast.makeText(getApplicationContext(), "当前无网络,请开启网络后重试", Toast.LENGTH_SHORT).show();
        }
        initMonitor();
    }

    public void initData() {

        sharedPreferences = getSharedPreferences("GetDevice", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        list = new ArrayList<>();
        adapter = new MyAdapter();
        // The adapter is attached to an empty list now and notified once the reply arrives.
        hklist_view.setAdapter(adapter);

        JSONObject obj = new JSONObject();
        try {
            // An empty userid is sent when no user is stored under "GetDevice".
            obj.put("userid", userid);
            obj.put("version", DeviceUtil.getVersionName(HKListActivity.this));
            obj.put("platform", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the loading page is visible while the request is in flight.
        hklist_view.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);

        final long start = System.currentTimeMillis();
        XutilsRequest.request(Constant.HKP_01, getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // A non-"0" status shows the fail page so the user can retry.
                    if ("0".equals(obj.getString("status"))) {

                        // A success reply without hkplist still reveals the list view, which is
                        // then empty.
                        if (obj.has("hkplist")) {
                            JSONArray arr = obj.getJSONArray("hkplist");
                            // fastjson maps each array element onto an HKList by field name. The
                            // items are added to the list the adapter reads, and then the adapter
                            // is notified.
                            List<HKList> datas = JSON.parseArray(arr.toString(), HKList.class);

                            for (HKList l : datas) {
                                list.add(l);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        hklist_view.setVisibility(View.VISIBLE);
                        loading_page.setVisibility(View.GONE);
                        loading_page_fail.setVisibility(View.GONE);
                    } else {
                        loading_page.setVisibility(View.GONE);
                        loading_page_fail.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {
                // The fail page appears whenever the request fails, however soon that happens.
                loading_page.setVisibility(View.GONE);
                loading_page_fail.setVisibility(View.VISIBLE);
            }
        });

        hklist_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    pageImageLoad(start_index, end_index);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 as the first visible row, 5 rows visible and 15 in total, the
                // end is 15. That equals the total, so it is clamped to 14, the last valid index.
                start_index = firstVisibleItem;
                end_index = firstVisibleItem + visibleItemCount;

                if (end_index == totalItemCount) {
                    end_index = totalItemCount - 1;
                }
            }
        });

    }


    public void pageImageLoad(int start, int end) {
        for (; start_index < end_index; start_index++) {
        }
    }


    public void initMonitor() {
        hklistback.setOnClickListener(this);
        loading_page_fail.setOnClickListener(this);
        hklist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the product's key, name and type to the detail screen as intent extras.
                if (list.get(position) != null) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), HKProdDetailActivity.class);
                    intent.putExtra("prodkey", list.get(position).getProdkey());
                    intent.putExtra("prodname", list.get(position).getProdname());
                    intent.putExtra("prodtype", list.get(position).getProdtype());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the fail page rebuilds the list and adapter and repeats the request, or
            // closes the screen when the network is still off.
            case R.id.loading_page_fail:
                if (IsNetConnet.isNetworkAvailable(getApplicationContext())) {
                    initData();
                } else {
                    finish();
                    Toast.makeText(getApplicationContext(), "当前无网络,请开启网络后重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.hklistback:
                finish();
                break;
            default:
                break;
        }
    }


    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // list is set before this adapter is attached in initData, so it is non-null whenever
            // the view asks for the count.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_hklist, null);
                holder.name = (TextView) convertView.findViewById(R.id.hk_name);
                holder.logo = (ImageView) convertView.findViewById(R.id.hk_logo);
                holder.summary = (ImageView) convertView.findViewById(R.id.hk_summary);
                holder.bottom = (TextView) convertView.findViewById(R.id.bottom_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HKList data = list.get(position);
            // Shows the bottom text on the last row of the list.
            if (position==list.size()-1){
                holder.bottom.setVisibility(View.VISIBLE);
            }
            holder.name.setText(data.getProdname());
            // Both images come from the banner base URL joined to the item's relative path.
            // Picasso loads them off the main thread and fills the views when done, and it cancels
            // an earlier load into a recycled view, so a row does not show a stale image.
            Picasso.with(HKListActivity.this).load(Constant.getBANNERURL() + data.getLogourl()).into(holder.logo);

            String url = Constant.getBANNERURL() + data.getImgurl();
            // The summary shows gang_list_default until its image arrives.
            Picasso.with(HKListActivity.this).load(url).placeholder(R.drawable.gang_list_default).into(holder.summary);
            return convertView;
        }

        public class ViewHolder{
            ImageView logo;
            TextView name;
            ImageView summary;
            TextView bottom;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
