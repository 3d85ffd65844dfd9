/*
 * Shows a list of medical products fetched from the server and opens a product's detail page on
 * tap. onCreate reads the stored user id and wires the views through initParam. If a network is
 * available, initUI then shows the loading page and posts the user id and app version to the MD_01
 * endpoint, and its callback fills medicallist, which MyAdapter renders. Tapping the failure page
 * reruns the same network check and request, while the back area closes the screen. The user id is
 * read again in onStart, so a login finished on another screen is seen by later taps.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.bean.MedicalBean;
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

public class MedicalListActivity extends BaseActivity implements  View.OnClickListener  {
    RelativeLayout hklistback;
    ListView hklist_view;
    MyAdapter adapter;
    SharedPreferences sharedPreferences;
    String userid;
    List<MedicalBean> medicallist;
    RelativeLayout loading_page,loading_page_fail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_medicallist);
        initParam();
        // Without a network the screen finishes at once and a toast asks the user to turn the
        // network on. initParam has already run by then, so the list view that the listener below
        // is attached to exists either way.
        if(IsNetConnet.isNetworkAvailable(MedicalListActivity.this))
            initUI();
        else{
            finish();
            Toast.makeText(getApplicationContext(),"当前无网络,请开启网络后重试",Toast.LENGTH_SHORT).show();
        }
        hklist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes medicallist directly because the adapter's rows map one to
                // one onto it. A bean whose desurl is the empty string makes the tap do nothing.
                MedicalBean bean = medicallist.get(position);
                if(!"".equals(bean.getDesurl())){
                    // A stored, non-empty user id counts as logged in and opens
                    // MedicalDetailActivity with desurl. Otherwise LoginFastActivity is opened
                    // with "medical" under "toNext" and the same URL under "mddesurl".
                    if(userid != null && !"".equals(userid)){
                        if(bean != null){
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), MedicalDetailActivity.class);
                            intent.putExtra("desurl", bean.getDesurl());
                            startActivity(intent);
                        }

                    }else{
                        Intent intent = new Intent();
                        intent.setClass(MedicalListActivity.this, LoginFastActivity.class);
                        intent.putExtra("toNext","medical");
                        intent.putExtra("mddesurl", bean.getDesurl());
                        startActivity(intent);
                    }
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tapping the failure page retries exactly as onCreate does: it reloads when online,
            // and otherwise finishes with the same toast.
            case R.id.loading_page_fail:
                if(IsNetConnet.isNetworkAvailable(MedicalListActivity.this))
                    initUI();
                else{
                    finish();
                    Toast.makeText(getApplicationContext(),"当前无网络,请开启网络后重试",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.hklistback:
                finish();
                break;
        }
    }


    /**
     * Must run after setContentView because it looks up views. It reads the user id saved in the
     * "GetDevice" preferences with an empty-string default, creates the empty list the adapter
     * reads, and attaches the adapter before any data arrives.
     */
    public void initParam(){
        sharedPreferences = getSharedPreferences("GetDevice", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        medicallist = new ArrayList<MedicalBean>();
        adapter = new MyAdapter();
        hklistback = (RelativeLayout)findViewById(R.id.hklistback);
        loading_page = (RelativeLayout)findViewById(R.id.loading_page);
        loading_page_fail = (RelativeLayout)findViewById(R.id.loading_page_fail);
        hklist_view = (ListView)findViewById(R.id.hklist_view);
        hklistback.setOnClickListener(this);
        loading_page_fail.setOnClickListener(this);
        hklist_view.setAdapter(adapter);
    }

    public void initUI() {
        // Hides the list and the failure page and shows only the loading page while the request is
        // pending.
        hklist_view.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        loading_page_fail.setVisibility(View.GONE);
        // The request body is a JSON object holding "userid" and "version", e.g.
        // {"userid":"","version":...} when nobody has logged in, since the stored default is the
        // empty string.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid",userid);
            obj.put("version", DeviceUtil.getVersionName(MedicalListActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.MD_01, this, obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    String status = object.getString("status");
                    // Only status "0" counts as success. Rows come from the "mdlists" array, and
                    // each one copies prodname, picurl and desurl into a new MedicalBean. A
                    // missing key throws a JSONException, which is caught and printed, and the
                    // visibility changes after it are skipped.
                    if("0".equals(status)){
                        JSONArray arr  = object.getJSONArray("mdlists");
                        if(arr.length() > 0){
                            for(int i = 0; i < arr.length(); i++){
                                JSONObject obj = arr.getJSONObject(i);
                                MedicalBean bean = new MedicalBean();
                                bean.setProdname(obj.getString("prodname"));
                                bean.setPicurl(obj.getString("picurl"));
                                bean.setDesurl(obj.getString("desurl"));

                                medicallist.add(bean);
                            }
                            // The adapter is notified once, after the whole array has been added,
                            // rather than once per row.
                            adapter.notifyDataSetChanged();
                        }
                        // The list is shown even when "mdlists" is empty, in which case it simply
                        // has no rows.
                        hklist_view.setVisibility(View.VISIBLE);
                        loading_page.setVisibility(View.GONE);
                    }else{
                        loading_page_fail.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void requestFaile(String data) {
                // A failed request swaps the loading page for the failure page, whose click
                // handler retries.
                loading_page.setVisibility(View.GONE);
                loading_page_fail.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reads the user id again each time the screen becomes visible, for example after
        // returning from LoginFastActivity, so the item click listener sees a fresh login.
        userid = sharedPreferences.getString("userid", "");
    }

    /**
     * Reads medicallist directly, so the adapter always reflects the list's current contents.
     * getItemId returns the position itself.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return medicallist.size();
        }

        @Override
        public Object getItem(int i) {
            return medicallist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row only when none is being recycled, and caches its child views in a
            // ViewHolder tag so findViewById runs once per row view.
            if(view == null){
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_hklist, null);
                holder.name = (TextView)view.findViewById(R.id.hk_name);
                holder.summary = (ImageView) view.findViewById(R.id.hk_summary);
                holder.logo = (ImageView)view.findViewById(R.id.hk_logo);
                holder.bottom = (TextView)view.findViewById(R.id.bottom_txt);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            // The logo is hidden on every row. The bottom text shows only on the last row: with
            // three items, only position 2 shows it.
            holder.logo.setVisibility(View.INVISIBLE);
            if(i == medicallist.size() - 1){
                holder.bottom.setVisibility(View.VISIBLE);
            }else{
                holder.bottom.setVisibility(View.GONE);
            }
            MedicalBean data = medicallist.get(i);
            holder.name.setText(data.getProdname());
            // The image URL is the banner base from Constant followed by the item's picurl. A
            // default drawable shows until Picasso finishes loading.
            Picasso.with(MedicalListActivity.this).load(Constant.getBANNERURL() + data.getPicurl()).placeholder(R.drawable.gang_list_default).into(holder.summary);
            return view;
        }
        public class ViewHolder {
            TextView name, bottom;
            ImageView summary,logo;
        }
    }
}
