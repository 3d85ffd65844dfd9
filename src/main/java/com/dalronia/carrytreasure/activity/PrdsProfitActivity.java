/*
 * Shows a product's insurance-benefit rows in a plain list. onCreate binds views and reads the
 * "prodkey" and "pageid" extras through initParam, and then, only when a network is available,
 * initUI posts those two values as JSON to the PRDS_02 request. The response callback fills the
 * shared listdata field through GetPrdsProfitParser and notifies the adapter, which reads listdata
 * for every row. Three overlapping panels (loading, failure and list) are switched so that one of
 * them is shown at each stage. Without a network the activity closes itself and shows a toast.
 */
package com.dalronia.carrytreasure.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalronia.carrytreasure.bean.PrdsProfit;
import com.dalronia.carrytreasure.parserjson.GetPrdsProfitParser;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品保险利益列表
 */
public class PrdsProfitActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout profit_back; //返回按钮
    RelativeLayout prds_profit_loading; //加载页
    RelativeLayout profit_loading_fail; //加载失败
    ImageView loading_img; //加载图标
    Animation animation; //加载动画


    ListView profit_listview; //保险利益列表


    MyAdapter adapter; //数据适配器
    String prodkey; //产品key
    String pageid; //界面的ID
    /**
     * Stays null until the first successful response; getCount treats null as zero rows, so the
     * adapter can be attached before any data arrives.
     */
    List<PrdsProfit> listdata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_prdsprofit);
        animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        // Views and the adapter must be bound before initUI, which switches those views and later
        // notifies the adapter.
        initParam();
        if (IsNetConnet.isNetworkAvailable(getApplicationContext())) {
            initUI();
        } else {
            // With no network no request is sent: the activity finishes and the toast uses the
            // application context, because the activity itself is closing.
            finish();
            Toast.makeText(getApplicationContext(), "当前无网络", Toast.LENGTH_SHORT).show();
        }

    }

    public  void initParam() {
        profit_back = (RelativeLayout) findViewById(R.id.profit_back);
        prds_profit_loading = (RelativeLayout) findViewById(R.id.prds_profit_loading);
        profit_loading_fail = (RelativeLayout) findViewById(R.id.profit_loading_fail);
        profit_listview = (ListView) findViewById(R.id.profit_listview);
        loading_img = (ImageView) findViewById(R.id.loading_img);
        profit_back.setOnClickListener(this);
        profit_loading_fail.setOnClickListener(this);
        prodkey = getIntent().getStringExtra("prodkey");
        pageid = getIntent().getStringExtra("pageid");
        adapter = new MyAdapter();
        profit_listview.setAdapter(adapter);
    }

    public void initUI() {
        // Starts in the loading state: the list and the failure panel are hidden, and the loading
        // panel is shown with the animation attached to its icon.
        profit_listview.setVisibility(View.GONE);
        profit_loading_fail.setVisibility(View.GONE);
        prds_profit_loading.setVisibility(View.VISIBLE);
        loading_img.setAnimation(animation);
        // The request body is a JSON object holding prodkey and pageid exactly as read from the
        // intent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("prodkey", prodkey);
            obj.put("pageid", pageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       XutilsRequest.request(Constant.PRDS_02,getApplicationContext(),obj.toString(),new IRequestable() {
           @Override
           public void requestGetData(String data) {
               try {
                   JSONObject jsonObject = new JSONObject(data);
                   String status = jsonObject.getString("status");
                   // Status "0" means success: the parsed rows replace listdata, the adapter
                   // redraws, and the loading panel gives way to the list. Any other status swaps
                   // the loading panel for the failure panel.
                   if ("0".equals(status)) {
                       listdata = GetPrdsProfitParser.getPrdsProfitParse(data);
                       adapter.notifyDataSetChanged();
                       prds_profit_loading.setVisibility(View.GONE);
                       profit_listview.setVisibility(View.VISIBLE);
                   } else {
                       prds_profit_loading.setVisibility(View.GONE);
                       profit_loading_fail.setVisibility(View.VISIBLE);
                   }
               } catch (JSONException e) {
                   // A body that is not JSON, or that lacks "status" (getString throws), ends here
                   // and leaves the loading panel on screen.
                   e.printStackTrace();
               }
           }

           @Override
           public void requestFaile(String data) {

           }
       });
    }



    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profit_back:
                    finish();
                    break;
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 数据未加载前列表为空
            return listdata == null ? 0 : listdata.size();
        }

        @Override
        public Object getItem(int position) {
            return listdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            //内存优化
            if (convertView == null) {
                // A fresh row inflates list_item_hkrule and keeps its three views in a ViewHolder
                // tag, so recycled rows skip the findViewById lookups.
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_hkrule, null);
                holder.name = (TextView) convertView.findViewById(R.id.hk_rule_title);
                holder.detail = (TextView) convertView.findViewById(R.id.hk_rule_detail);
                holder.more = (ImageView) convertView.findViewById(R.id.hk_rule_more);
                //布局缓存
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PrdsProfit prdsProfit = listdata.get(position);
            // A non-empty detail gives the name a 230 px width; an empty detail widens it to 550
            // px. A null detail takes the 230 px branch, since "".equals(null) is false.
            if (!"".equals(prdsProfit.getDetail())) {
                holder.name.setText(prdsProfit.getName());
                holder.name.setWidth(230);
            } else {
                holder.name.setWidth(550);
                holder.name.setText(prdsProfit.getName());
            }
            holder.detail.setText(prdsProfit.getDetail());
            // The more icon is hidden only when value is exactly "". The explicit VISIBLE branch
            // is needed so that a recycled row does not keep an icon hidden for an earlier item.
            if ("".equals(prdsProfit.getValue())) {
                holder.more.setVisibility(View.GONE);
            } else {
                holder.more.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
            /**
             * Caches the title, detail and more views of one row layout.
             */
            class ViewHolder {
                TextView name;
                TextView detail;
                ImageView more;

        }
    }
}
