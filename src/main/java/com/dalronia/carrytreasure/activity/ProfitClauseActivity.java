/*
 * Shows either a product's insurance benefits or its clauses as an expandable list, chosen by the
 * "flag" extra. A flag of 0 selects the PRDS_02 request and also sends "pageid"; a flag of 1
 * selects PRD_03. onCreate injects the annotated views and reads the extras, initUI sets the title
 * and request type, and getData then posts the request. The response fills two parallel lists,
 * nameList for group headers and itemList for each group's single child text, which are matched by
 * index and read by the nested adapter. Only one group stays open at a time, and groups whose
 * child value is empty do not expand when clicked.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品保险利益
 */

public class ProfitClauseActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.btn_back)
    RelativeLayout btn_back;
    @ViewInject(R.id.profitView)
    ExpandableListView profitView;

    @ViewInject(R.id.loading_page)
    RelativeLayout loading_page;
    @ViewInject(R.id.profit_kong)
    ImageView profit_kong;

    /**
     * Read from the intent with a default of -1; any value other than 0 or 1 leaves both type and
     * the title unset.
     */
    private int flag;//0=保险利益  1=产品条款;
    private Intent intent;
    private String prodkey;
    private TextView title_text;
    List<Group> nameList;
    List<Item> itemList;
    MyAdapter adapter;
    String type; //请求接口判断
    String pageid;
    int pos;
    boolean isout = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //浸入式处理
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_profit_clause);
        // Fills the @ViewInject fields; this must run first because initParams and initUI use
        // btn_back and profitView.
        ViewUtils.inject(this);
        initParams();
        initUI();
        getData();

    }

    private void initParams() {
        intent = getIntent();
        prodkey = intent.getStringExtra("prodkey");
        flag = intent.getIntExtra("flag",-1);
        title_text = (TextView)findViewById(R.id.title_text);
        btn_back.setOnClickListener(this);//返回按钮事件
        nameList = new ArrayList<>();
        itemList = new ArrayList<>();
        // Created here so that initUI can attach it to profitView before any data arrives.
        adapter = new MyAdapter();
    }

    private void initUI() {
        if(1 == flag){//1=产品条款
            title_text.setText("产品条款");
            type = Constant.PRD_03;//产品条款
        }else if(flag == 0){//保险利益
            title_text.setText("保险利益");
            // pageid is read only for the benefit case, which matches getData adding it to the
            // request only when flag is 0.
            pageid = intent.getStringExtra("pageid");
            type = Constant.PRDS_02;//保险利益
        }
        profitView.setAdapter(adapter);
        //同时只能展开一个group
        profitView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Walks every group index and collapses all but the one just expanded. With 5
                // groups, expanding group 2 calls collapseGroup for 0, 1, 3 and 4.
                int count = profitView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        profitView.collapseGroup(i);
                    }
                }
            }
        });
        profitView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the group neither expands nor collapses;
                // this happens only when the Item at the same index holds an empty value. It
                // relies on itemList being filled in step with nameList.
                if(itemList.size() > 0){
                    if(itemList.get(groupPosition).getValue().isEmpty()){
                        return true;
                    }else {
                        return false;
                    }
                }else {
                    return false;
                }

            }
        });
      }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    private void getData() {
        JSONObject object = new JSONObject();
        try {
            object.put("prodkey",prodkey);
            // pageid is sent only for benefits, the only case in which initUI reads it.
            if(flag == 0){
                object.put("pageid",pageid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list stays hidden behind the loading page until one of the callbacks runs.
        profitView.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        // The start time is kept so that requestFaile can tell a timeout from any other failure.
        final long requeststarttime = System.currentTimeMillis();
        XutilsRequest.request(type, getApplicationContext(), object.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    // Any response, whatever its status, hides the loading page and reveals the
                    // list before parsing begins.
                    loading_page.setVisibility(View.GONE);
                    profitView.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(data);
                    if(object.has("status")){
                        if("0".equals(object.getString("status"))){
                            JSONArray jsonArray;
                            // Benefits come from "prodadv" and clauses from "prodlaw";
                            // getJSONArray throws when the key is absent, which lands in the catch
                            // below.
                            if(flag == 0){//保险利益
                                jsonArray = object.getJSONArray("prodadv");
                            }else{//产品条款
                                jsonArray = object.getJSONArray("prodlaw");
                            }
                            if(jsonArray != null){
                                // Each array entry adds one Group and one Item, so both lists keep
                                // equal length and matching indexes. A missing "detail" becomes
                                // "", and a missing "value" becomes an Item holding "", which
                                // later blocks expansion in onGroupClick.
                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String detail = "";
                                    if(jsonObject.has("detail")){
                                        detail = jsonObject.getString("detail");
                                    }
                                    // "name" is required: an entry without it throws before either
                                    // list grows, which keeps the two lists aligned and keeps the
                                    // entries added before it.
                                    nameList.add(new Group(jsonObject.getString("name"),detail));
                                    String value;
                                    if(jsonObject.has("value")){
                                        value = jsonObject.getString("value");
                                        itemList.add(new Item(value));
                                    }else {
                                        itemList.add(new Item(""));
                                    }
                                }
                            }else {
                                profit_kong.setVisibility(View.VISIBLE);
                                profitView.setVisibility(View.GONE);
                            }
                            // Rows are appended to the existing lists, which are not cleared here,
                            // and the adapter redraws once after the whole array.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {
                long requestendtime = System.currentTimeMillis();
                loading_page.setVisibility(View.GONE);
                // More than 15*1000 ms after the start is reported as a timeout, and anything
                // shorter as a generic failure. For example, a failure after 16000 ms shows the
                // timeout toast, and one after 3000 ms shows the failure toast.
                if(requestendtime-requeststarttime>15*1000){
                    Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Header data for one group: the entry's name and its optional detail line.
     */
    public class Group{
        //保险利益名称,产品条款名称
        String name;
        //保险利益detail,产品条款:detail
        String detail;
        public Group(){

        }
        public Group(String name, String detail) {
            this.name = name;
            this.detail = detail;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getDetail() {
            return detail;
        }
        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
    /**
     * Child text for one group, taken from the entry's "value", or "" when that key is absent.
     */
    public class Item{
        String value;

        public Item(){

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
    class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return nameList.size();//保险利益或产品条款名称
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has exactly one child, the Item at the same index in itemList.
            return 1;
        }
        @Override
        public Object getGroup(int groupPosition) {
            return nameList.get(groupPosition);//保险利益或产品条款名称
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return itemList.get(groupPosition);//保险利益或产品条款内容
        }
        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are group positions, and child ids are child positions, which are always 0
            // because each group has one child.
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
            Group user = nameList.get(groupPosition);//获取group组件
            ViewHolderGroup holderGroup ;
            if (convertView == null) {
                holderGroup = new ViewHolderGroup();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_profit, null);
                holderGroup.name = (TextView) convertView.findViewById(R.id.profitName);
                holderGroup.more = (ImageView) convertView.findViewById(R.id.profitMore);
                holderGroup.detail = (TextView) convertView.findViewById(R.id.profitDetail);
                convertView.setTag(holderGroup);
            } else {
                holderGroup = (ViewHolderGroup) convertView.getTag();
            }
            holderGroup.name.setText(user.getName());
            // The detail line is shown only when it is non-null and non-empty. It is hidden
            // explicitly otherwise, so a recycled header does not keep an earlier group's detail.
            if (user.getDetail() != null && !"".equals(user.getDetail())) {
                holderGroup.detail.setText(user.getDetail());
                holderGroup.detail.setVisibility(View.VISIBLE);
            }else {
                holderGroup.detail.setVisibility(View.GONE);
            }
            // The collapsed icon is set first and replaced only when the group is expanded, so a
            // recycled view always shows the icon for its current state.
            holderGroup.more.setImageResource(R.drawable.all_more);
            if (isExpanded){//ture:下拉
                holderGroup.more.setImageResource(R.drawable.all_open);
            }
            return convertView;
        }
        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // Scrolls to one position above the expanded group, or to 0 for the first group; for
            // example, expanding group 4 scrolls to position 3.
            profitView.smoothScrollToPosition(groupPosition==0?0:groupPosition-1);//展开分组时设置向上滑动
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
            ViewHolderItem holderItem ;
            if (convertView == null) {
                holderItem = new ViewHolderItem();
                // Inflating with the parent and false gives the row the parent's layout params
                // without attaching it, since the list attaches returned views itself.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_profit_child, parent, false);
                holderItem.value = (TextView) convertView.findViewById(R.id.profitContent);
                convertView.setTag(holderItem);
            } else {
                holderItem = (ViewHolderItem) convertView.getTag();
            }
            // The Java literal "\\n" is two characters, a backslash and n. When the value does not
            // end with that pair, its last character is dropped, so "abc;" shows as "abc"; values
            // ending with the pair are shown unchanged, pair included.
            if(!itemList.get(groupPosition).getValue().endsWith("\\n")){
                String v = itemList.get(groupPosition).getValue().substring(0,itemList.get(groupPosition).getValue().length()-1);
                holderItem.value.setText(v);
            }else {
                holderItem.value.setText(itemList.get(groupPosition).getValue());
            }

            return convertView;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        /**
         * Caches the name, detail and icon views of one group header.
         */
        public class ViewHolderGroup {
            TextView name;
            ImageView more;
            TextView detail;
        }
        public class ViewHolderItem {
            TextView value;
        }
    }
}
