/*
 * Lets the user choose add-on coverage entries for a set of products and submit the changes.
 * onCreate runs initParam to bind views and read the prodlist, mprodlist, size, age and sex
 * extras, then initUI posts the product keys to one endpoint. It shows the returned entries as a
 * flat list when they carry one group name, or as an expandable list for several. The public
 * setNewData fills templist; the save button or the exit prompt runs confirmOperate, which posts
 * templist with age and sex and, on status "0", hands the response and any deletions back to the
 * caller.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.ChooseAdditionAdapter;
import com.dalronia.carrytreasure.adapter.ChooseInsAdapter2;
import com.dalronia.carrytreasure.bean.AdditionIns;
import com.dalronia.carrytreasure.bean.CachePrdsList;
import com.dalronia.carrytreasure.bean.NewAddIns;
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

public class NewChooseAddActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout chooseappend_back;
    Intent intent;
    /**
     * Pending changes in the order setNewData recorded them; confirmOperate sends them all, and
     * saving while it is empty just closes the screen.
     */
    List<PrdsAdditionRequest> templist;
    TextView operate_done;
    ExpandableListView add_view;
    LoadingView loading_view;
    LinearLayout null_add;
    /**
     * Both lists come from the launching intent and initUI loops over them with size(), so the
     * launcher has to supply both; prodlists sends prodkey and pageid, mprodlists only prodkey.
     */
    ArrayList<CachePrdsList> prodlists;
    ArrayList<CachePrdsList> mprodlists;
    /**
     * nameList holds each group name once, in order of first arrival, and map keys its entry lists
     * by the same names, so nameList fixes both the group order and the order of listdata.
     */
    ArrayList<String> nameList;
    HashMap<String, ArrayList<AdditionIns>> map;
    List<AdditionIns> listdata;     //存放所有数据
    String age;
    String sex;
    ChooseAdditionAdapter adapter;
    public HintPop hintPop;
    ListView listview;
    ChooseInsAdapter2 adapter2;
    int datasize;
    /**
     * Copies of deletions that carry a pageid, rebuilt on each confirmOperate and returned to the
     * caller as deletelist.
     */
    ArrayList<PrdsAdditionRequest> templist2 = new ArrayList<PrdsAdditionRequest>();
    /**
     * Read from the launching intent, 0 when absent, and added to the net pending count when
     * checking the save limit.
     */
    int size;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true);
        setContentView(R.layout.activity_chooseaddition);
        // initParam has to run first, because it finds the views and creates the lists and map
        // that initUI fills.
        initParam();
        initUI();
    }

    public void initUI() {
        // Only the loading view shows until the response arrives; the list views, the empty state
        // and the done button stay hidden.
        loading_view.setVisibility(View.VISIBLE);
        null_add.setVisibility(View.GONE);
        operate_done.setVisibility(View.INVISIBLE);
        add_view.setVisibility(View.GONE);
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        JSONArray arrc = new JSONArray();

        try {
            // Builds a body of the form
            // {"prodlist":[{"prodkey","pageid"}...],"mprodlist":[{"prodkey"}...]}, keeping the
            // order of each intent list.
            for (int i = 0; i < prodlists.size(); i++) {
                CachePrdsList cp = prodlists.get(i);
                JSONObject object = new JSONObject();
                object.put("prodkey", cp.getProdkey());
                object.put("pageid", cp.getPageid());
                arr.put(object);
            }
            for (int i = 0; i < mprodlists.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("prodkey", mprodlists.get(i).getProdkey());
                arrc.put(object);
            }
            obj.put("prodlist", arr);
            obj.put("mprodlist", arrc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Taken before the request so the failure callback can measure elapsed time; it is final
        // so the anonymous callback may read it.
        final long start = System.currentTimeMillis();
        XutilsRequest.request(Constant.PRDS_01_4, this, obj.toString(), new IRequestable() {

            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Only status "0" changes the screen; any other status, or an exception while
                    // parsing, leaves it as initUI set it.
                    if ("0".equals(obj.getString("status"))) {
                        JSONArray arr = obj.getJSONArray("prodlist");
                        List<NewAddIns> list  = JSON.parseArray(arr.toString(),NewAddIns.class);
                        if(list != null && list.size() >0) {
                            for (int i = 0; i < list.size(); i++) {
                                // Each entry gets its own list for the map, and a repeated
                                // prodname appends its sprodlist to the list stored first.
                                // Example: entries X[a], Y[b], X[c] give nameList [X, Y], map
                                // X→[a, c], Y→[b] and listdata [a, c, b].
                                ArrayList<AdditionIns> datas = new ArrayList<AdditionIns>();
                                if(!nameList.contains(list.get(i).getProdname())){
                                    nameList.add(list.get(i).getProdname());
                                }
                                datas.addAll(list.get(i).getSprodlist());
                                if (!map.containsKey(list.get(i).getProdname())) {
                                    map.put(list.get(i).getProdname(), datas);
                                } else {
                                    map.get(list.get(i).getProdname()).addAll(list.get(i).getSprodlist());
                                }
                            }
                            for(String s : nameList){
                                listdata.addAll(map.get(s));
                            }
                            // A single group name needs no headers, so the flattened listdata goes
                            // into the plain list view; more names use the expandable view with
                            // one group per name.
                            if(nameList.size() == 1){
                                adapter2 = new ChooseInsAdapter2(NewChooseAddActivity.this);
                                adapter2.setList(listdata);
                                listview.setAdapter(adapter2);
                                add_view.setVisibility(View.GONE);
                                listview.setVisibility(View.VISIBLE);
                                operate_done.setVisibility(View.VISIBLE);
                                loading_view.setVisibility(View.GONE);
                            }else{
                                adapter = new ChooseAdditionAdapter(add_view,NewChooseAddActivity.this, nameList, map);
                                add_view.setAdapter(adapter);
                                add_view.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                                operate_done.setVisibility(View.VISIBLE);
                                loading_view.setVisibility(View.GONE);
                            }

                        }else{
                            // An empty or absent prodlist shows the empty-state layout and keeps
                            // the done button hidden.
                            operate_done.setVisibility(View.INVISIBLE);
                            loading_view.setVisibility(View.GONE);
                            add_view.setVisibility(View.GONE);
                            null_add.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void requestFaile(String data) {
                long end = System.currentTimeMillis();
                // The timeout toast only shows when the failure came more than 15 seconds after
                // the request started; other failures show a general message.
                loading_view.setVisibility(View.GONE);
                if ((end - start) > 15 * 1000) {

                    Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void initParam() {
        chooseappend_back = (LinearLayout) findViewById(R.id.chooseappend_back);
        operate_done = (TextView) findViewById(R.id.operate_done);
        add_view = (ExpandableListView) findViewById(R.id.add_view);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        null_add = (LinearLayout) findViewById(R.id.null_add);
        listview = (ListView) findViewById(R.id.listview);
        chooseappend_back.setOnClickListener(this);
        operate_done.setOnClickListener(this);
        templist = new ArrayList<PrdsAdditionRequest>();
        // The extras are cast to ArrayList; size defaults to 0, while age and sex stay null when
        // absent.
        prodlists = (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("prodlist");
        mprodlists = (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("mprodlist");
        size = getIntent().getIntExtra("size",0);
        age = getIntent().getStringExtra("age");
        sex = getIntent().getStringExtra("sex");
        nameList = new ArrayList<String>();
        listdata = new ArrayList<AdditionIns>();
        map = new HashMap<String, ArrayList<AdditionIns>>();
        // Expanding a group collapses every other one, so at most one group is open at a time.
        add_view.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = add_view.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++)
                {
                    if (groupPosition != i)
                    {
                        add_view.collapseGroup(i);
                    }
                }
            }
        });
        // Returning false keeps the default expand and collapse on a group click.
        add_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return false;
            }
        });
    }

    /**
     * Records one change in templist, or removes changes. The option is compared ignoring case,
     * and an empty pageid with a non-"A" option means removal.
     */
    public void setNewData(String prodkey, String pageid, String option) {
        // An "A" option is always recorded, whatever its pageid.
        if("A".equalsIgnoreCase(option)){
            PrdsAdditionRequest pr = new PrdsAdditionRequest();
            pr.setPageid(pageid);
            pr.setProdkey(prodkey);
            pr.setOption(option);
            templist.add(pr);
        }else{
            // Any other option with a pageid is recorded as given; a null pageid also lands here,
            // since "".equalsIgnoreCase(null) is false.
            if(!"".equalsIgnoreCase(pageid)){
                PrdsAdditionRequest pr = new PrdsAdditionRequest();
                pr.setPageid(pageid);
                pr.setProdkey(prodkey);
                pr.setOption(option);
                templist.add(pr);
            }else{
                // no pageid: drop every pending entry for this product
                int size = templist.size();
                // After a removal, i and size both step back so the element that slid into slot i
                // is checked too. Example: [k1, k2, k1] and prodkey "K1": i=0 removes and stays at
                // 0, i=0 keeps k2, i=1 removes; k2 alone is left.
                for(int i = 0;i < size; i ++){
                    if(prodkey.equalsIgnoreCase(templist.get(i).getProdkey())){
                        templist.remove(templist.indexOf(templist.get(i)));
                        i --;
                        size --;
                    }
                }
            }

        }

    }

    public List<PrdsAdditionRequest> getNewData() {
        return templist;
    }

    /**
     * Sends every pending change with age and sex to the save endpoint and, on status "0", returns
     * the raw response to the caller and closes.
     */
    public void confirmOperate() {
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        // Cleared first, so a retry after a failed save does not report a deletion twice.
        templist2.clear();
        try {
            for (int i = 0; i < templist.size(); i++) {
                PrdsAdditionRequest ai = templist.get(i);
                JSONObject object = new JSONObject();
                object.put("prodkey", ai.getProdkey());
                object.put("pageid", ai.getPageid());
                object.put("option", ai.getOption());
                arr.put(object);
                // Every entry goes to the server whatever its option, but only deletions with a
                // non-empty pageid are reported back.
                if("D".equalsIgnoreCase(ai.getOption()) && !"".equalsIgnoreCase(ai.getPageid())){
                    PrdsAdditionRequest pr = new PrdsAdditionRequest();
                    pr.setPageid(ai.getPageid());
                    pr.setProdkey(ai.getProdkey());
                    pr.setOption(ai.getOption());
                    templist2.add(pr);
                }

            }
            obj.put("prodlist", arr);
            obj.put("age", age);
            obj.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loading_view.setVisibility(View.VISIBLE);
        XutilsRequest.request(Constant.PRDS_01_2, getApplicationContext(), obj.toString(), new IRequestable() {

            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    if ("0".equals(obj.getString("status"))) {
                        intent = new Intent();
                        // deletelist is attached only when there is at least one such deletion, so
                        // a caller must read a missing extra as none; data carries the response
                        // string unchanged.
                        if(templist2.size() != 0) {
                            intent.putExtra("deletelist", templist2);
                        }
                        intent.putExtra("data", data);
                        setResult(RESULT_OK, intent);
                        finish();
                        // The loading view is hidden only after finish() has been called.
                        loading_view.setVisibility(View.GONE);
                    } else {
                        // A non-"0" status keeps the screen and templist as they are, so the user
                        // can try saving again.
                        loading_view.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {
                loading_view.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts each "D" entry as -1 and every other entry as +1. Example: three "A" and one "D" give
     * 2; with a size extra of 8 the total is 10, above 9, so saving is refused.
     */
    private int netPendingCount() {
        int count = 0;
        for (PrdsAdditionRequest pr : templist) {
            count += "D".equalsIgnoreCase(pr.getOption()) ? -1 : 1;
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseappend_back:     //返回
                // Unsaved choices are judged by the adapters' sendData lists, not by templist;
                // with none, the screen closes without setting a result.
                if((adapter != null && adapter.sendData().size() > 0) || (adapter2 != null && adapter2.sendData().size() > 0)) {
                    if (hintPop == null) {
                        popupWindowHint();
                    } else {
                        // A prompt already on screen is kept and made focusable again rather than
                        // opened a second time.
                        if (hintPop.isShowing()) {
                            hintPop.setFocusable(true);
                            ColorDrawable dw = new ColorDrawable();
                            hintPop.setBackgroundDrawable(dw);
                        } else {
                            popupWindowHint();
                        }
                    }
                }else{
                    finish();
                }
                break;
            case R.id.operate_done:    //保存
                // Saving is refused when the pending additions less the pending deletions plus the
                // size extra from the launching intent add up to more than 9. Nothing is sent then.
                if(netPendingCount()+size > 9){
                    Toast.makeText(getApplicationContext(),"最多只能添加8款附加险哦",Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no pending changes nothing is sent, and the screen closes without setting a
                // result.
                if(templist.size() > 0){
                    confirmOperate();
                }else{
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void popupWindowHint(){
        // A new prompt is built on every call, replacing any earlier one, so the isShowing check
        // below sees the fresh instance.
        hintPop = new HintPop(R.layout.pop_hint_message,NewChooseAddActivity.this,"是否保存此次操作?");
        if(hintPop != null)
        {
            //hintPop.isShowing()是否显示
            if(hintPop.isShowing()){
                hintPop.dismiss();
            }
            else{

                View v1 = getLayoutInflater().inflate(R.layout.pop_hint_message,null);
                // The freshly inflated view serves only as the anchor argument for showing the
                // prompt across the full window.
                hintPop.showAtLocation(v1, Gravity.FILL, 0, 0);
                View popView = hintPop.getContentView();
                // Confirm saves through confirmOperate; cancel closes the screen without sending
                // templist.
                popView.findViewById(R.id.pop_hint_btn_confirm).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        hintPop.dismiss();
                        confirmOperate();
                    }
                });
                popView.findViewById(R.id.pop_hint_btn_cancel).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Follows the same rule as the back button in onClick; without choices in either adapter, the
     * default back handling closes the screen.
     */
    public void onBackPressed() {
        if((adapter != null && adapter.sendData().size() > 0) || (adapter2 != null && adapter2.sendData().size() > 0)) {
            if (hintPop == null) {
                popupWindowHint();
            } else {
                if (hintPop.isShowing()) {
                    hintPop.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    hintPop.setBackgroundDrawable(dw);
                } else {
                    popupWindowHint();
                }
            }
        }else{
            super.onBackPressed();
        }
    }
}
