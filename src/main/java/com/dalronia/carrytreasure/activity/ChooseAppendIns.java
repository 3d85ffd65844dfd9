/*
 * Lets the user pick extra add-on items for a product and save the picks. On start it reads the
 * product lists, key, count, age and sex from the launching intent and posts a lookup built from
 * them to Constant.PRDS_01_4. It then flattens the returned groups into the list adapter. Leaving
 * with picks opens a save prompt. Saving posts the picks with age and sex to Constant.PRDS_01_2
 * and hands the server response back to the caller as the activity result.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.ChooseInsAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAppendIns extends BaseActivity implements View.OnClickListener {
    LinearLayout back,null_add;
    ListView listview;
    TextView renew;
    Intent intent;
    /**
     * Products passed in under "prodlist"; each is sent to the lookup with both its prodkey and
     * pageid.
     */
    ArrayList<CachePrdsList> prodlists;
    /**
     * Products passed in under "mprodlist"; only their prodkey goes into the lookup request.
     */
    ArrayList<CachePrdsList> mprodlists;
    static ArrayList<AdditionIns> listdatas;
    /**
     * Flattened candidate rows from the lookup response; it is the list the adapter shows.
     */
    static ArrayList<AdditionIns> listdata;
    String userid,prodkey;
    private LoadingView loading_view;
    static ChooseInsAdapter adapter;
    SharedPreferences sharedPreferences;
    static int datasize = 0;
    /**
     * Count passed by the caller under "size" (0 if absent); it is added to the number of current
     * picks when the limit is checked.
     */
    int size;
    /**
     * Forwarded unchanged into the save request; neither value is used for the lookup.
     */
    String age,sex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_chooseappendins);
        initParam();
        initUI();
    }

    public void initParam(){
        back = (LinearLayout) findViewById(R.id.chooseappend_back);
        null_add = (LinearLayout) findViewById(R.id.null_add);
        listview = (ListView) findViewById(R.id.listview);
        renew = (TextView) findViewById(R.id.renew);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        sharedPreferences = getSharedPreferences("GetDevice",MODE_PRIVATE);
        // Falls back to "" when no user id was stored, and that empty id is still sent in both
        // requests.
        userid = sharedPreferences.getString("userid","");
        // getSerializableExtra returns null when the caller omits the extra, which is why initUI
        // checks both lists for null before looping.
        prodlists = (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("prodlist");
        mprodlists = (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("mprodlist");
        prodkey = getIntent().getStringExtra("prodkey");
        size = getIntent().getIntExtra("size",0);
        age = getIntent().getStringExtra("age");
        sex = getIntent().getStringExtra("sex");
        back.setOnClickListener(this);
        renew.setOnClickListener(this);
        // The list and adapter must exist before initUI runs, because the lookup callback appends
        // to listdata and binds the adapter.
        listdata = new ArrayList<>();
        listdatas = new ArrayList<>();
        adapter = new ChooseInsAdapter(ChooseAppendIns.this);
    }

    public void initUI(){
        // Loading state: only the spinner is visible until the lookup answers; the save button
        // stays INVISIBLE so it keeps its layout space.
        loading_view.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        renew.setVisibility(View.INVISIBLE);
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        JSONArray arrc = new JSONArray();
        // If a put throws, the exception is only printed and the partly filled object is still
        // sent below.
        try {
            if(prodlists!=null && prodlists.size()>0){
                for (CachePrdsList cp : prodlists){
                    JSONObject object = new JSONObject();
                    object.put("prodkey",cp.getProdkey());
                    object.put("pageid",cp.getPageid());
                    arr.put(object);
                }
            }
            if(mprodlists!=null && mprodlists.size()>0){
                for(int i = 0 ; i < mprodlists.size() ; i++){
                    JSONObject object1= new JSONObject();
                    object1.put("prodkey",mprodlists.get(i).getProdkey());
                    arrc.put(object1);
                }
            }
            obj.put("prodkey",prodkey);
            obj.put("userid",userid);
            obj.put("prodlist",arr);
            obj.put("mprodlist",arrc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Start time of the lookup; the failure callback compares against it to choose the toast
        // text.
        final long start = System.currentTimeMillis();
        XutilsRequest.request(Constant.PRDS_01_4, getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Only status "0" changes the screen; any other status leaves the loading view
                    // showing and the list hidden.
                    if("0".equals(obj.getString("status"))){
                        JSONArray arr = obj.getJSONArray("prodlist");
                        // Each NewAddIns group carries its own sprodlist, and the loop
                        // concatenates them in order; for example, groups with 3 and 1 entries
                        // give 4 rows.
                        List<NewAddIns> list = JSON.parseArray(arr.toString(),NewAddIns.class);
                        if(list.size()>0){
                            renew.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.VISIBLE);
                            for(int i = 0;i < list.size();i++){
                                listdata.addAll(list.get(i).getSprodlist());
                            }
                            loading_view.setVisibility(View.GONE);
                            adapter.setList(listdata);
                            listview.setAdapter(adapter);
                        }else{
                            // An empty response shows the empty-state layout in place of the list
                            // and hides the save button.
                            null_add.setVisibility(View.VISIBLE);
                            loading_view.setVisibility(View.GONE);
                            renew.setVisibility(View.INVISIBLE);
                            listview.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {
                long end = System.currentTimeMillis();
                // A failure hides the loading view. It shows a timeout toast once more than
                // 15000 ms have passed since the request started, and a general message otherwise.
                loading_view.setVisibility(View.GONE);
                if(end - start>15000){
                    Toast.makeText(getApplicationContext(),"网络连接超时",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(),"网络连接失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setListData(){
    }

    @Override
    public void onClick(View v) {
        // Both buttons call adapter.sendData() to get the current picks, so the adapter is the
        // only holder of selection state.
        switch (v.getId()){
            case R.id.chooseappend_back:
                // With picks present, leaving asks whether to save. If the prompt is already open
                // it only gets focus and a background again, so a second tap never stacks another
                // popup.
                if(adapter.sendData().size()>0){
                    if(hintPop==null){
                        popupWindowHint();
                    }else{
                        if (hintPop.isShowing()) {
                            hintPop.setFocusable(true);
                            ColorDrawable dw = new ColorDrawable();
                            hintPop.setBackgroundDrawable(dw);
                        }else{
                            popupWindowHint();
                        }
                    }
                }else {
                    finish();
                }
                break;
            case R.id.renew:
                // The limit counts existing items plus new picks. For example, size 7 with 3 picks
                // gives 10 and is refused, while 2 picks give 9 and go on to save.
                if((adapter.sendData().size() + size)>9){
                    Toast.makeText(getApplicationContext(),"最多只能添加8款附加险哦",Toast.LENGTH_SHORT).show();
                }else{
                    // Pressing save with nothing picked has nothing to send, so it simply closes.
                    if(adapter.sendData().size()>0){
                        confirmOperate();
                    }else{
                        finish();
                    }
                }
                break;
        }
    }

    //弹出框
    private void popupWindowHint() {
        // A fresh HintPop replaces the field on every call, so its isShowing check below runs on
        // the new instance.
        hintPop = new HintPop(R.layout.pop_hint_message, ChooseAppendIns.this, "是否保存此次操作?");
        if (hintPop != null) {
            if (hintPop.isShowing()) {
                hintPop.dismiss();
            } else {
                View v1 = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
                // The freshly inflated view serves only as the anchor argument; Gravity.FILL at
                // offset 0,0 spreads the popup over the window.
                hintPop.showAtLocation(v1, Gravity.FILL, 0, 0);
                View popView = hintPop.getContentView();
                popView.findViewById(R.id.pop_hint_btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm closes the prompt first and then saves, so the prompt is gone
                        // while the save request runs.
                        hintPop.dismiss();
                        confirmOperate();
                    }
                });
                popView.findViewById(R.id.pop_hint_btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the screen without saving and without setting a result.
                        finish();
                    }
                });
            }
        }
    }

    public HintPop hintPop;

    /**
     * Sends the adapter's picks, each as prodkey, pageid and option, together with the user id,
     * age and sex, and returns the response to the caller on success.
     */
    public void confirmOperate(){
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            if(adapter.sendData().size()>0){
                for(PrdsAdditionRequest ai : adapter.sendData()){
                    JSONObject object = new JSONObject();
                    object.put("prodkey", ai.getProdkey());
                    object.put("pageid",ai.getPageid());
                    object.put("option",ai.getOption());
                    arr.put(object);
                }
            }
            obj.put("userid",userid);
            obj.put("prodlist",arr);
            obj.put("age",age);
            obj.put("sex",sex);
        } catch (JSONException e) {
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
                        // When the response's prodlist is empty, the picks themselves are also
                        // returned under "deletelist". The raw response JSON is always returned
                        // under "data".
                        if(obj.getJSONArray("prodlist").length()==0){
                            intent.putExtra("deletelist",adapter.sendData());
                        }
                        intent.putExtra("data",data);
                        // The result must be set before finish() so the launching activity
                        // receives RESULT_OK and the intent.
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

            // A failed save hides the loading view and shows a message, leaving the picks in place.
            @Override
            public void requestFaile(String data) {
                loading_view.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"保存失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the back button: prompt when picks exist,
        // otherwise close normally.
        if(adapter.sendData().size()>0){
            if(hintPop==null){
                popupWindowHint();
            }else{
                if (hintPop.isShowing()) {
                    hintPop.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    hintPop.setBackgroundDrawable(dw);
                }else{
                    popupWindowHint();
                }
            }
        }else {
            super.onBackPressed();
        }
    }
}
