/*
 * Fetches either a product's advantages or its clauses, chosen by the "flag" extra, and shows them
 * as a single scrolling text or as an expandable list with one child per group. onCreate reads the
 * user's id, name and number from the "GetDevice" preferences. initParams then reads the Intent
 * extras and creates the empty lists and adapter, and initUI picks the request type from flag and
 * wires the list listeners. getData must run last because it sends the type set in initUI and
 * fills the lists the adapter reads. The "know detail" button appears for one product key only; it
 * sends the user's contact details to the server, or opens login when no user id is stored.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.HKRequestPB;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HKProfitClauseActivity extends BaseActivity implements View.OnClickListener {

    //父级名字
    List<Group> nameList;
    //子级内容
    List<Item> itemList;
    /**
     * Reads nameList and itemList as parallel lists: index i of each describes group i.
     */
    MyAdapter adapter;

    int pos;
    /**
     * 0 selects advantages (HKP_03, "prodadv"), and getData reads "prodlaw" for any other value;
     * the extra defaults to -1 when absent.
     */
    private int flag;
    @ViewInject(R.id.profitView)
    ExpandableListView profitView;
    @ViewInject(R.id.btn_back)
    RelativeLayout btn_back;
    private Intent intent;
    private String prodkey;
    private TextView title_text,profit_title,cutline_title;
    /**
     * Set only from "prodadvtag" in flag-0 responses. It decides whether the header title and
     * divider are shown.
     */
    private String profit_title_content;
    @ViewInject(R.id.know_detail)
    LinearLayout know_detail;//了解详情
    @ViewInject(R.id.hk_text)
    TextView hk_text;//了解详情
    String langtype;
    @ViewInject(R.id.loading_page)
    RelativeLayout loading_page;//加载进度条
    /**
     * Popup created after each successful knowDetail response.
     */
    HKRequestPB menu ;
    String mobile,userid,username,type,prodname;
    SharedPreferences sharedPreferences;
    String name;
    @ViewInject(R.id.profit_kong)
    ImageView profit_kong;
    ScrollView profit_scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(HKProfitClauseActivity.this,true);
        setContentView(R.layout.activity_profit_clause_hk);
        ViewUtils.inject(this);
        // Missing keys default to "". onClick treats an empty userid as no logged-in user.
        sharedPreferences= getSharedPreferences("GetDevice",Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        username = sharedPreferences.getString("username", "");
        mobile = sharedPreferences.getString("usernumber", "");
        // Order matters: initUI needs the flag from initParams, and getData needs the type set by
        // initUI.
        initParams();
        initUI();
        getData();
    }

    private void initParams() {
        intent = getIntent();
        prodkey = intent.getStringExtra("prodkey");
        flag = intent.getIntExtra("flag", -1);
        langtype = intent.getStringExtra("lang");
	    prodname = intent.getStringExtra("prodname");
        name = intent.getStringExtra("title");
        title_text = (TextView) findViewById(R.id.title_text);
        profit_title=(TextView) findViewById(R.id.profit_title);
        cutline_title=(TextView) findViewById(R.id.cutline_title);
        profit_scroll=(ScrollView) findViewById(R.id.profit_scroll);
        btn_back.setOnClickListener(this);
        know_detail.setOnClickListener(this);
        nameList = new ArrayList<Group>();
        itemList = new ArrayList<Item>();
        adapter = new MyAdapter();

    }

    private void initUI() {
        if (1==flag) {
            title_text.setText(name);
             // Both branches show the "title" extra; only the request type differs.
             type=Constant.HKP_04;
        }else if(flag==0){
            title_text.setText(name);
            type = Constant.HKP_03;
        }

        profitView.setAdapter(adapter);
        //设置分组监听事件
        profitView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one group is open at a time.
                int count = profitView.getExpandableListAdapter().getGroupCount();
                for(int i=0;i<count;i++){
                    if(groupPosition!=i){
                        profitView.collapseGroup(i);
                    }
                }
            }
        });
        profitView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //子级内容为空的分组不展开
                if(itemList.size()>0){
                    // Returning true consumes the click, so a group whose child value is empty
                    // never expands. This relies on itemList index matching the group position.
                    // With no items, false lets the default handling proceed.
                    return itemList.get(groupPosition).getValue().isEmpty();
                }else
                    return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 统一title的返回
                finish();
                break;
            case R.id.know_detail:
                if("".equals(userid))
                {
                    // Reuses the Intent that launched this screen, extras included, and retargets
                    // it to LoginFastActivity.
                    intent.setClass(getApplicationContext(),LoginFastActivity.class);
                    startActivity(intent);
                }
                else
                    knowDetail();
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void knowDetail(){
        // Request body with the user id, product name, user name and phone number, posted to
        // HKP_10.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid",userid);
	        obj.put("prodname",prodname);
            obj.put("username",username);
            obj.put("tel",mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.HKP_10,getApplicationContext(), obj.toString(),new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject jobj = new JSONObject(data);
                    if ("0".equals(jobj.getString("status"))) {
                        // Builds a new popup for each "0" status and shows it at the bottom with
                        // zero offset, anchored to a freshly inflated copy of its own layout.
                        // Other statuses and request failures show nothing.
                        menu = new HKRequestPB(R.layout.pop_hk_requestpb,HKProfitClauseActivity.this);
                        if(menu!=null){
                            if(menu.isShowing()){
                                menu.dismiss();
                            }else{
                                View v= LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_hk_requestpb, null);
                                menu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            }
                        }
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

    private void getData() {
        // Request body is the product key and the language code from the Intent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("prodkey",prodkey);
            obj.put("lang",langtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list stays hidden and the loader shows until a response arrives. A failure also
        // hides the loader.
        profitView.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        // Start time used by requestFaile to tell timeouts from other failures.
        final long start = System.currentTimeMillis();
        XutilsRequest.request(type, getApplicationContext(), obj.toString(),new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    // Done before parsing, so a body that throws JSONException still leaves the
                    // loader hidden and the list shown, empty.
                    loading_page.setVisibility(View.GONE);
                    profitView.setVisibility(View.VISIBLE);
                    JSONObject object=new JSONObject(data);
                    // A response without "status", or with a status other than "0", leaves both
                    // lists empty and shows no empty-state image.
                    if(object.has("status")){
                        if("0".equals(object.getString("status"))){
                            JSONArray arr;
                            if(flag==0){
                                // getJSONArray throws when the key is missing; the catch below
                                // ends parsing.
                                arr=object.getJSONArray("prodadv");
                                if(object.has("prodadvtag")){
                                    profit_title_content = object.getString("prodadvtag");
                                }
	                            // Only this product key shows the "know detail" button. The label
	                            // is simplified Chinese when langtype is "chs" and traditional
	                            // otherwise.
	                            if("HK151105000000000001".equals(prodkey)){
		                            know_detail.setVisibility(View.VISIBLE);
                                    if("chs".equals(langtype)){
                                        hk_text.setText("了解产品详情");
                                    }else{
                                        hk_text.setText("瞭解產品詳情");
                                    }
	                            }else{
		                            know_detail.setVisibility(View.GONE);
	                            }
                            }else{
                                arr=object.getJSONArray("prodlaw");
                            }

	                    // isEmpty also covers null. For flag other than 0 the content is never
	                    // assigned, so the header is hidden unless the single-entry case below
	                    // shows it.
	                    if (!TextUtils.isEmpty(profit_title_content)) {
		                    profit_title.setVisibility(View.VISIBLE);
		                    cutline_title.setVisibility(View.VISIBLE);
		                    profit_title.setText(profit_title_content);
	                    }else{
		                    profit_title.setVisibility(View.GONE);
		                    cutline_title.setVisibility(View.GONE);
		                    profit_scroll.setVisibility(View.GONE);
	                    }
	                    if(arr!=null){//有数据时
		                // With exactly one entry, its "value" replaces the header text inside the
		                // scroll view and the list is hidden. Any other count fills the lists:
		                // three entries give three groups, each with one child, and zero entries
		                // leave the list visible but empty.
		                if(arr.length()==1){//只有一项时直接显示文本
			                //显示textview滚动条
			                profit_title.setVisibility(View.VISIBLE);
			                profitView.setVisibility(View.GONE);
			                profit_scroll.setVisibility(View.VISIBLE);
			                cutline_title.setVisibility(View.VISIBLE);
			                profit_title.setText(arr.getJSONObject(0).getString("value"));
                        }else{
			                profit_scroll.setVisibility(View.GONE);
			                cutline_title.setVisibility(View.VISIBLE);
			                   for(int i=0;i<arr.length();i++){
                                JSONObject obj=arr.getJSONObject(i);
                                // "detail" is optional and defaults to "". "name" is required: a
                                // missing name throws, which stops the loop and skips
                                // notifyDataSetChanged, though groups already added stay.
                                String detail = "";
                                if(obj.has("detail"))
                                    detail = obj.getString("detail");
                                nameList.add(new Group(obj.getString("name"),detail));
                                // A missing "value" becomes an empty Item, so the group stays in
                                // step with nameList and the click handler keeps it closed.
                                if(obj.has("value"))
                                    itemList.add(new Item(obj.getString("value")));
                                else
                                    itemList.add(new Item(""));
                            }
                            }
                        }else{ //显示空图状态
			                profit_kong.setVisibility(View.VISIBLE);
			                profitView.setVisibility(View.GONE);
		                }

                            // Runs only after both lists grow together inside the status "0"
                            // branch, so the adapter sees equal lengths.
                            adapter.notifyDataSetChanged();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {
                long end = System.currentTimeMillis();
                // Every failure hides the loader. Failures after 15 s (15000 ms) show the timeout
                // toast, and earlier ones show the empty state.
                loading_page.setVisibility(View.GONE);
                if((end-start)>15000){
                    Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
                }else{
                    profit_kong.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Serves groups from nameList and exactly one child per group from itemList at the same index.
     * Ids are the positions themselves.
     */
    class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {

            return nameList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Always one child, even for an empty value; the group click listener stops such
            // groups from expanding.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return nameList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return itemList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup holder = null;
            // Inflates and caches the row's views on first use; recycled rows get their holder
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolderGroup();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_profit, null);

                holder.name = (TextView) convertView.findViewById(R.id.profitName);
                holder.more = (ImageView) convertView.findViewById(R.id.profitMore);
                holder.detail = (TextView) convertView.findViewById(R.id.profitDetail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderGroup) convertView.getTag();
            }

            holder.name.setText(nameList.get(groupPosition).getName());
            // The detail line shows only for a non-null, non-empty detail and is hidden otherwise,
            // so recycled rows do not keep old text.
            if(nameList.get(groupPosition).getDetail()!=null&&(!"".equals(nameList.get(groupPosition).getDetail()))){
                holder.detail.setVisibility(View.VISIBLE);
                holder.detail.setText(nameList.get(groupPosition).getDetail());
            }
            else
                holder.detail.setVisibility(View.GONE);
            // Resets to the closed icon first because a recycled row may still show the open one.
            holder.more.setImageResource(R.drawable.all_more);
            if (isExpanded) {
                holder.more.setImageResource(R.drawable.all_open);
            }

            return convertView;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // When a group is expanded, scrolls so the row above it stays in view. Group 0 stays
            // at 0 so the position never goes negative.
            profitView.smoothScrollToPosition(groupPosition==0?0:groupPosition-1);
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderItem holder = null;
            if (convertView == null) {
                holder = new ViewHolderItem();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_profit_child, parent,false);
                holder.value = (TextView) convertView.findViewById(R.id.profitContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderItem) convertView.getTag();
            }

            // The regex "\n" removes newline characters, so "a\nb" is shown as "ab".
            holder.value.setText(itemList.get(groupPosition).getValue().replaceAll("\\n",""));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        // 组
        public class ViewHolderGroup {
            TextView name,detail;
            ImageView more;
        }

        // 子级
        public class ViewHolderItem {
            TextView value;
        }
    }

    /**
     * Holds a group's heading and optional sub-line from one response entry.
     */
    public class Group {
        String name;
        String detail;

        public Group() {
            super();

        }

        public Group(String name, String detail) {
            this.name = name;
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Holds the text of a group's single child.
     */
    public class Item {
        String value;

        public Item() {
            super();

        }

        public Item(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
