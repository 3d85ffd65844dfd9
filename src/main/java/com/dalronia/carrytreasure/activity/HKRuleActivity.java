/*
 * Shows the rule list for one insurance product and lets the user open a rule's full text or ask
 * for product details. onCreate injects the views and reads the stored user fields, then
 * initParams reads the intent extras, binds MyAdapter and starts getData. getData posts prodkey
 * and lang to the HKP_05 endpoint and, on success, swaps in the parsed rule list. Tapping the
 * failure view reruns initParams. The details button sends the stored user fields to HKP_10 when a
 * user id is stored, and opens the login screen otherwise.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.app.AppManager;
import com.dalronia.carrytreasure.bean.HKRules;
import com.dalronia.carrytreasure.parserjson.GetHKRuleParser;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.HKRequestPB;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 险种规则 Activity
 */
public class HKRuleActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    /**
     * Rows shown by MyAdapter. getData replaces this reference instead of filling it; the adapter
     * still sees the new list because it reads this field on every call.
     */
    List<HKRules> list;
    MyAdapter adapter;
    /**
     * Product key from the intent. It is sent with every rule request and decides whether the
     * details button is shown.
     */
    private String prodkey;

    @ViewInject(R.id.loading_page)
    RelativeLayout loading_page;//加载loading页
    @ViewInject(R.id.rule_back)
    RelativeLayout btn_back;//返回按钮
    @ViewInject(R.id.rule_loading_fail)
    RelativeLayout rule_loading_fail;
    @ViewInject(R.id.listview)
    ListView listview;
    @ViewInject(R.id.rule_title)
    TextView rule_title;
    @ViewInject(R.id.hk_txt)
    TextView hk_txt;
    @ViewInject(R.id.rule_kong)
    ImageView rule_kong;

    String lang;
    String title;
    String prodname;
    SharedPreferences sharedPreferences;
    /**
     * User fields read from the "GetDevice" preferences. An empty userid means no login is stored.
     */
    String userid;
    String username;
    String mobile;
    String prodrule;
    String comprule;
    @ViewInject(R.id.know_detail)
    LinearLayout know_detail;
    /**
     * Popup created after each successful details request.
     */
    HKRequestPB menu;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_hk_rule_detail);
        //加入activity堆栈
        AppManager.getAppManager().addActivity(this);
        // Must run before initParams and initUI, which use the injected views straight away.
        ViewUtils.inject(this);
        //得到SharedPreferences存储器
        sharedPreferences = getSharedPreferences("GetDevice", 0);
        // Absent keys give empty strings, so "not logged in" is tested as an empty userid rather
        // than null.
        userid =sharedPreferences.getString("userid","");
        username=sharedPreferences.getString("username","");
        mobile=sharedPreferences.getString("usernumber", "");
        initParams();
        initUI();
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        intent = getIntent();
        prodkey = intent.getStringExtra("prodkey");
        lang = intent.getStringExtra("lang");
        title=intent.getStringExtra("title");
        prodname=intent.getStringExtra("prodname");
        rule_title.setText(title);
        // A retry calls this method again, so the intent extras are reread and a new list and
        // adapter replace the old ones before getData runs.
        list=new ArrayList<HKRules>();
        adapter=new MyAdapter();
        listview.setAdapter(adapter);
        getData();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        btn_back.setOnClickListener(this);
        rule_loading_fail.setOnClickListener(this);
        know_detail.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rules with empty content have no detail page; getView hides the arrow under the
                // same condition.
                if(!"".equals(list.get(position).getContent())){
                    Intent ii=new Intent();
                    ii.setClass(getApplicationContext(),HKRuleDetailActivity.class);
                    ii.putExtra("title",list.get(position).getTitle());
                    ii.putExtra("content",list.get(position).getContent());
                    startActivity(ii);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rule_back:
                // 结束Activity
                finish();
                break;
            case R.id.know_detail:
                // With no stored user the tap opens the login screen. onStart rereads the
                // preferences, so a tap after returning from a login submits the request.
                if("".equals(userid)){
                    intent.setClass(getApplicationContext(), LoginFastActivity.class);
                    startActivity(intent);
                }else {
                    knowDetail();
                }
                break;
            case R.id.rule_loading_fail://加载失败
                // Reruns the full setup, which ends in a new getData call.
                initParams();//重新加载
                break;
            default:
                break;
        }
    }

    /**
     * 得到险种数据
     */
   public void getData(){
       // Hides the list and failure view and shows the loading page before the request. On a
       // failed status the list stays hidden.
       listview.setVisibility(View.GONE);
       loading_page.setVisibility(View.VISIBLE);
       rule_loading_fail.setVisibility(View.GONE);
       JSONObject obj = new JSONObject();
       try {
           obj.put("prodkey", prodkey);
           obj.put("lang",lang);
       } catch (JSONException e) {
           e.printStackTrace();
       }
       XutilsRequest.request(Constant.HKP_05, getApplicationContext(), obj.toString(), new IRequestable() {
           @Override
           public void requestGetData(String result) {
               // The details button appears only for this one hard-coded product key, whatever the
               // response status is. Its label depends on lang: "chs" picks the first text, and
               // any other value, null included, picks the second.
               if ("HK151105000000000001".equals(prodkey)) {
                   know_detail.setVisibility(View.VISIBLE);
                   if ("chs".equals(lang)) {
                       hk_txt.setText("了解产品详情");
                   } else {
                       hk_txt.setText("瞭解產品詳情");
                   }
               } else {
                   know_detail.setVisibility(View.GONE);
               }
               try {
                   JSONObject object=new JSONObject(result);
                   // Success needs a "status" key whose value is "0". For example,
                   // {"status":"0",...} shows the list, while {"status":"1"} or a reply without
                   // status shows the clickable failure view.
                   if(object.has("status")&&"0".equals(object.getString("status"))){//得到数据
                       rule_loading_fail.setVisibility(View.GONE);
                       loading_page.setVisibility(View.GONE);
                       listview.setVisibility(View.VISIBLE);
                       // Replaces the list reference; notifyDataSetChanged then redraws from the
                       // outer field.
                       list=GetHKRuleParser.getHKRuleParse(result);
                       adapter.notifyDataSetChanged();
                   }else {
                       rule_loading_fail.setVisibility(View.VISIBLE);
                       loading_page.setVisibility(View.GONE);
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }

           @Override
           public void requestFaile(String result) {
               // A transport failure shows the retry view in place of the loading page.
               loading_page.setVisibility(View.GONE);
               rule_loading_fail.setVisibility(View.VISIBLE);
           }
       });
   }

    /**
     * 了解产品详情提交数据
     */
    public void knowDetail() {
        // Sends the stored user fields and the intent's prodname. This method runs only after
        // onClick has checked that userid is not empty.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("prodname", prodname);
            obj.put("username", username);
            obj.put("tel", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.HKP_10, getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // On status "0" a new popup is built from pop_hk_requestpb. A freshly inflated
                    // copy of the same layout is the parent view passed to showAtLocation at the
                    // bottom.
                    if ("0".equals(obj.getString("status"))) {
                        menu = new HKRequestPB(R.layout.pop_hk_requestpb, HKRuleActivity.this);
                        if (menu != null) {
                            if (menu.isShowing()) {
                                menu.dismiss();
                            } else {
                                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_hk_requestpb, null);
                                menu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String result) {

            }
        });
    }

    /**
     * 系统返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so a login made in LoginFastActivity is
        // picked up without recreating the activity.
        userid =sharedPreferences.getString("userid","");
        username=sharedPreferences.getString("username","");
        mobile=sharedPreferences.getString("usernumber", "");
    }

    /**
     * Reads the outer list field in every method, so it always reflects the latest list that
     * getData assigned.
     */
    public class MyAdapter extends BaseAdapter{

        //条目总数
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, which are unstable across list swaps.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Only new rows inflate and look up their views. Recycled rows reuse the ViewHolder
            // stored in the tag.
            if (convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_hkrule, null);
                holder.name=(TextView) convertView.findViewById(R.id.hk_rule_title);
                holder.detail=(TextView) convertView.findViewById(R.id.hk_rule_detail);
                holder.more=(ImageView) convertView.findViewById(R.id.hk_rule_more);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            HKRules r=list.get(position);
            // setWidth takes pixels. A title gets 230 when detail text sits beside it, and 550
            // when the detail is empty so the title fills the row.
            if(!"".equals(r.getDetail())){
                holder.name.setText(r.getTitle());
                holder.name.setWidth(230);
            }else {
                holder.name.setWidth(550);
                holder.name.setText(r.getTitle());
            }
            holder.detail.setText(r.getDetail());
            // The arrow is shown only for rules the item click can open, that is, rules with
            // non-empty content.
            if("".equals(r.getContent())){
                holder.more.setVisibility(View.GONE);
            }else {
                holder.more.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the three child views of a row so getView avoids repeated findViewById calls.
         */
        class ViewHolder{
                TextView name;
                TextView detail;
                ImageView more;
        }

    }

}
