/*
 * Lets the user pick add-on insurance for the products passed in the Intent and returns the result
 * to the caller. initUI posts each product's prodkey, pageid and compkey to PRDS_01_1 and groups
 * the returned add-ons by company name into nameList and map, which the ChooseAdditionAdapter
 * reads for its groups and children. "Done" checks the count limit and sends the adapter's
 * selections, with age and sex, to PRDS_01_2; a "0" status returns the reply through setResult.
 * Leaving with selections pending opens a HintPop asking whether to save, whose confirm button
 * runs the same request and whose cancel button closes without saving.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.ChooseAdditionAdapter;
import com.dalronia.carrytreasure.bean.AdditionIns;
import com.dalronia.carrytreasure.bean.CachePrdsList;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.HintPop;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAdditionActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout chooseappend_back;
    TextView operate_done;
    ExpandableListView add_view;
    LoadingView loading_view;
    Intent intent;
    ChooseAdditionAdapter adapter;
    /**
     * Products passed by the caller under "prodlist"; they supply the keys sent in the first
     * request.
     */
    ArrayList<CachePrdsList> prodlists;
    ArrayList<String> nameList;
    /**
     * Maps each company name to its add-ons; nameList keeps the names in the order first seen, and
     * the adapter reads both by reference.
     */
    HashMap<String, ArrayList<AdditionIns>> map;
    /**
     * Every add-on laid out in one list, group by group in nameList order.
     */
    List<AdditionIns> listdata;
    int size; //已经选中的附加险的数量
    String sex; //性别
    String age; //年龄
    int datasize; //附加险的总数量
    public HintPop hintPop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_chooseaddition);

        // initParam must run first: it finds the views and creates the lists, map and adapter that
        // initUI's callback fills.
        initParam();
        initUI();
    }
    public void initUI(){
        loading_view.setVisibility(View.VISIBLE);
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        JSONArray arrc = new JSONArray();
        try{
            // A null or empty product list sends empty "prodlist" and "complist" arrays.
            if(prodlists!=null&&prodlists.size()>0){
                for (CachePrdsList cp:prodlists
                     ) {
                    JSONObject object = new JSONObject();
                    object.put("prodkey",cp.getProdkey());
                    object.put("pageid",cp.getPageid());
                    arr.put(object);
                    JSONObject object1 = new JSONObject();
                    object1.put("compkey",cp.getCompkey());
                    arrc.put(object1);
                }
            }
            // Product keys and company keys go in two parallel arrays, one entry each per product.
            obj.put("prodlist",arr);
            obj.put("complist",arrc);
        }catch (JSONException e){
            e.printStackTrace();
        }
        final long start = System.currentTimeMillis();
        XutilsRequest.request(Constant.PRDS_01_1, getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    if("0".equals(obj.getString("status"))){
                        JSONArray arr = obj.getJSONArray("prodlist");
                        datasize = obj.getInt("size");
                        List<AdditionIns> list = JSON.parseArray(arr.toString(),AdditionIns.class);
                        // Groups by company name; for names A, B, A the result is nameList [A, B],
                        // map A to [a1, a3] and B to [b2]. The new one-item list is stored only
                        // the first time a name appears; later items are added to the stored list.
                        for(int i = 0;i<list.size();i++){
                            ArrayList<AdditionIns> datas = new ArrayList<AdditionIns>();
                            if(!nameList.contains(list.get(i).getCompname())){
                                nameList.add(list.get(i).getCompname());
                            }
                            datas.add(list.get(i));
                            //数据放在map中
                            if(!map.containsKey(list.get(i).getCompname())){
                                map.put(list.get(i).getCompname(),datas);
                            }else{
                                map.get(list.get(i).getCompname()).add(list.get(i));
                            }
                        }
                        // With the example above, listdata becomes [a1, a3, b2].
                        for(String s : nameList){
                            listdata.addAll(map.get(s));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Hidden for any reply that parses, whatever its status; a JSONException skips
                    // this line and the loading view stays visible.
                    loading_view.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestFaile(String data) {
                long end = System.currentTimeMillis();
                // The timeout toast only shows when the failure comes more than 15000 ms after the
                // request; other failures show a general message.
                loading_view.setVisibility(View.GONE);
                if(end-start>15000){
                    Toast.makeText(getApplicationContext(),"网络连接超时",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(),"网络连接失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void initParam(){
        chooseappend_back = (LinearLayout)findViewById(R.id.chooseappend_back);
        operate_done = (TextView)findViewById(R.id.operate_done);
        add_view = (ExpandableListView)findViewById(R.id.add_view);
        loading_view = (LoadingView)findViewById(R.id.loading_view);
        chooseappend_back.setOnClickListener(this);
        operate_done.setOnClickListener(this);
        // Unchecked cast of the serialized extra; prodlists is null when the caller passed no
        // "prodlist".
        prodlists = (ArrayList)getIntent().getSerializableExtra("prodlist");
        // Count of add-ons the caller already has, 0 if not passed; the Done check adds it to the
        // new selections.
        size = getIntent().getIntExtra("size",0);
        age = getIntent().getStringExtra("age");
        sex = getIntent().getStringExtra("sex");

        nameList = new ArrayList<String>();
        listdata = new ArrayList<AdditionIns>();
        map = new HashMap<String,ArrayList<AdditionIns>>();
        adapter = new ChooseAdditionAdapter(add_view,ChooseAdditionActivity.this,nameList,map);
        add_view.setAdapter(adapter);
        // Expanding one group collapses all the others, so at most one stays open.
        add_view.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = add_view.getExpandableListAdapter().getGroupCount();
                for(int i = 0; i < count; i++){
                    if(groupPosition != i){
                        add_view.collapseGroup(i);
                    }
                }
            }
        });
        add_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list handle the tap itself, expanding or collapsing the
                // group.
                return false;
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseappend_back:
                // With nothing selected the screen closes; otherwise the user is asked whether to
                // save.
                if(adapter.sendData()==null||adapter.sendData().size()<=0){
                    finish();
                }else{
                    // hintPop is null until the first prompt, so the first prompt always builds
                    // one.
                    if(hintPop==null){
                        popupWindowHint();
                    }else if(hintPop.isShowing()){
                        hintPop.setFocusable(true);
                        //空白区域可以点击消失 设置外部背景
                        ColorDrawable dw = new ColorDrawable();
                        hintPop.setBackgroundDrawable(dw);
                    }else{
                        popupWindowHint();
                    }
                }

                break;
            case R.id.operate_done:
                if(adapter!=null){
                    // The total of new selections plus size must stay at most 9: size 5 with 5 new
                    // gives 10 and shows the toast, while 4 new gives 9 and continues.
                    if(adapter.sendData().size()+size>9){
                        Toast.makeText(getApplicationContext(),"最多只能添加8款附加险哦",Toast.LENGTH_SHORT).show();
                    }else{
                        // With nothing new selected, the screen closes without any request.
                        if(adapter.sendData().size()>0){
                            confirmOperate();
                        }else{
                            finish();
                        }
                    }
                }

                break;
        }
    }
    /**
     * Sends every selected add-on's prodkey, pageid and option together with the age and sex from
     * the Intent to PRDS_01_2.
     */
    public void confirmOperate(){
        final JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            if(adapter.sendData().size()>0){
                for (PrdsAdditionRequest ai:adapter.sendData()
                     ) {
                    JSONObject object = new JSONObject();
                    object.put("prodkey",ai.getProdkey());
                    object.put("pageid",ai.getPageid());
                    object.put("option",ai.getOption());
                    arr.put(object);
                }
            }
            obj.put("prodlist",arr);
            obj.put("age",age);
            obj.put("sex",sex);
        }catch (JSONException e){
            e.printStackTrace();
        }
        loading_view.setVisibility(View.VISIBLE);
        XutilsRequest.request(Constant.PRDS_01_2, getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    if("0".equals(obj.getString("status"))){
                        intent = new Intent();
                        // When the reply's prodlist is empty, the adapter's selections also go
                        // back under "deletelist".
                        if(obj.getJSONArray("prodlist").length()==0){
                            intent.putExtra("deletelist",adapter.sendData());
                        }
                        intent.putExtra("data",data);
                        // The caller receives the raw reply under "data" with RESULT_OK.
                        setResult(RESULT_OK,intent);
                        finish();
                        loading_view.setVisibility(View.GONE);
                    }else{
                        loading_view.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),"操作失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Failures hide the loading view and show a message.
            @Override
            public void requestFaile(String data) {
                loading_view.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"网络连接失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds a new HintPop on each call and shows it full-screen.
     */
    private void popupWindowHint() {


        hintPop = new HintPop(R.layout.pop_hint_message,ChooseAdditionActivity.this,"是否保存此次操作?");
        if(hintPop!=null){

            if(hintPop.isShowing()){
                hintPop.dismiss();
            }else{
                View v1 = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
                hintPop.showAtLocation(v1, Gravity.FILL, 0, 0);
                View popView = hintPop.getContentView();
                // Confirm closes the prompt and saves through confirmOperate; the screen closes
                // only if that request succeeds.
                popView.findViewById(R.id.pop_hint_btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintPop.dismiss();
                        confirmOperate();
                    }
                });
                // Cancel closes the screen without sending the selections.
                popView.findViewById(R.id.pop_hint_btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Same rule as the on-screen back button: leave only when nothing is selected.
        if(adapter.sendData()==null||adapter.sendData().size()<=0){
         super.onBackPressed();
        }else{
            if(hintPop==null){
                popupWindowHint();
            }else if(hintPop.isShowing()){
                hintPop.setFocusable(true);
                //空白区域可以点击消失 设置外部背景
                ColorDrawable dw = new ColorDrawable();
                hintPop.setBackgroundDrawable(dw);
            }else{
                popupWindowHint();
            }
        }

    }

}
