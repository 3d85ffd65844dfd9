/*
 * Shows a product's profit entries. The product key and page id from the launching intent are
 * posted to PRDS-02, and a loading layout with an animated image stays up until a reply arrives.
 * Status "0" fills the profits list, which the inner adapter reads directly, and swaps the loading
 * layout for the list; any other status shows the failure layout. Without a network the screen
 * finishes at once and shows a toast.
 */
package com.dalronia.carrytreasure.activity.prod;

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

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.PrdsProfit;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;
import unnamed.NetworkUtil;
import com.dalronia.carrytreasure.parserjson.GetPrdsProfitParser;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.StringUtils;

public class PrdsProfitActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout backLayout, loadingLayout, loadFailLayout;
    public ListView listView;
    public String prodKey, pageId;
    public ProfitAdapter adapter;
    public List<PrdsProfit> profits;
    public ImageView loadingImage;
    public Animation loadingAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prdsprofit);

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        initParam();
        // initParam must run first, because initUI reads its views and the intent extras.
        if (NetworkUtil.isNetworkAvailable(this)) initUI();
        else {
            // finish does not end onCreate, so the toast still shows after finishing has been
            // requested.
            finish();
            ToastUtil.toast2.show("当前无网络");
        }
    }

    public void initParam() {
        backLayout = (RelativeLayout) findViewById(R.id.profit_back);
        loadingLayout = (RelativeLayout) findViewById(R.id.prds_profit_loading);
        loadFailLayout = (RelativeLayout) findViewById(R.id.profit_loading_fail);
        listView = (ListView) findViewById(R.id.profit_listview);
        loadingImage = (ImageView) findViewById(R.id.loading_img);
        backLayout.setOnClickListener(this);
        loadFailLayout.setOnClickListener(this);

        // Either extra is null if the intent lacks it, and putting a null value leaves that key
        // out of the request.
        prodKey = getIntent().getStringExtra("prodkey");
        pageId = getIntent().getStringExtra("pageid");
        // The adapter is attached at once with no data, and getCount returns 0 until profits is
        // set.
        adapter = new ProfitAdapter();
        listView.setAdapter(adapter);
    }

    public void initUI() {
        // Start state: only the loading layout is visible.
        listView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.setAnimation(loadingAnimation);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("prodkey", prodKey);
            jsonObject.put("pageid", pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.request("PRDS-02", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String value) {
                try {
                    // An empty reply or a JSON error changes nothing, so the loading layout stays
                    // on screen.
                    if (!StringUtils.isEmpty(value)) {
                        JSONObject jsObj = new JSONObject(value);
                        if ("0".equals(jsObj.getString("status"))) {
                            // profits is replaced before the adapter is notified, so the next
                            // getCount reads the new list.
                            profits = GetPrdsProfitParser.getPrdsProfitParse(value);
                            adapter.notifyDataSetChanged();
                            loadingLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request does nothing, so the loading layout stays visible.
            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back layout has a case; any other id, including the failure layout's, matches
        // nothing and is ignored.
        switch (v.getId()) {
            case R.id.profit_back:
                finish();
                break;

        }
    }

    public class ProfitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check is needed because the adapter is attached before profits is loaded.
            return profits == null ? 0 : profits.size();
        }

        @Override
        public Object getItem(int position) {
            return profits.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfitViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ProfitViewHolder();
                view = LayoutInflater.from(PrdsProfitActivity.this).inflate(R.layout.list_item_hkrule, null);
                holder.titleView = (TextView)view.findViewById(R.id.hk_rule_title);
                holder.detailView = (TextView)view.findViewById(R.id.hk_rule_detail);
                holder.moreIcon = (ImageView)view.findViewById(R.id.hk_rule_more);
                view.setTag(holder);
            } else {
                holder = (ProfitViewHolder)convertView.getTag();
                view = convertView;
            }

            PrdsProfit profit = profits.get(position);
            // A non-empty detail narrows the title to 230 pixels to leave room for the detail; an
            // empty one widens it to 550. A null detail counts as non-empty and gives 230.
            if (!"".equals(profit.getDetail())) {
                holder.titleView.setText(profit.getName());
                holder.titleView.setWidth(230);
            } else {
                holder.titleView.setWidth(550);
                holder.titleView.setText(profit.getName());
            }

            holder.detailView.setText(profit.getDetail());
            // The more icon shows only when value is non-empty; a null value also shows it.
            if ("".equals(profit.getValue())) {
                holder.moreIcon.setVisibility(View.GONE);
            } else {
                holder.moreIcon.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Caches a row's child views as the row's tag, so recycled rows skip findViewById.
         */
        public class ProfitViewHolder {
            public TextView titleView;
            public TextView detailView;
            public ImageView moreIcon;
        }
    }
}
