/*
 * Fetches a list of entries with a "MD-01" HTTP POST and shows them in a list. Tapping an entry
 * opens its address in MedicalDetailActivity, or first opens ELoginActivity when no user id is
 * present. onCreate calls initParam to create the list, adapter and views. It then calls initUI
 * only when a network is available, and otherwise shows a toast and finishes. initUI switches
 * between the loading, list and error layouts, and tapping the error layout repeats the same
 * request. medicalList is filled by the request callback and indexed by the item click listener.
 */
package com.dalronia.carrytreasure.activity.mdprod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.MedicalBean;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequest;
import unnamed.MedicalAdapter;
import unnamed.NetworkUtil;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;
import unnamed.AppUtil;

public class MedicalListActivity extends BaseActivity implements View.OnClickListener {
    public MyListView listView;
    public MedicalAdapter adapter;
    public RelativeLayout backLayout, loadingLayout, errorLayout;
    /**
     * The click listener reads this list by row position, so it must stay in the same order as the
     * data handed to the adapter.
     */
    public List<MedicalBean> medicalList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicallist);
        initParam();
        if (NetworkUtil.isNetworkAvailable(MedicalListActivity.this)) {
            initUI();
        } else {
            ToastUtil.Toast2.show("请检查网络");
            finish();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // Row position maps straight to the list index: the third row reads
                // medicalList.get(2).
                MedicalBean hkList = medicalList.get(position);
                // Entries whose desurl is exactly "" ignore taps.
                if (!"".equals(hkList.getDesurl())) {
                    // Without a user id, the login screen receives a LoginData that records the
                    // "medical" target and this entry's desurl.
                    if (StringUtils.isEmpty(getUserid())) {
                        Intent intentELoginActivity = new Intent();
                        intentELoginActivity.setClass(MedicalListActivity.this, ELoginActivity.class);
                        LoginData loginData = new LoginData();
                        loginData.setToNext("medical");
                        loginData.setMddesurl(hkList.getDesurl());
                        intentELoginActivity.putExtra("loginData", loginData);
                        startActivity(intentELoginActivity);
                    } else {
                        Intent intentWebHHK = new Intent();
                        intentWebHHK.setClass(MedicalListActivity.this, MedicalDetailActivity.class);
                        // The address travels under "desurl", the extra MedicalDetailActivity
                        // reads.
                        intentWebHHK.putExtra("desurl", hkList.getDesurl());
                        startActivity(intentWebHHK);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The inherited userId is refreshed each time the activity becomes visible again,
        // including on return from another screen.
        userId = UserUtil.getUserId(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Must run before initUI and before the click listener is set, since it creates medicalList,
     * the adapter and every view they touch.
     */
    public void initParam() {
        medicalList = new ArrayList<>();
        adapter = new MedicalAdapter(MedicalListActivity.this);
        backLayout = findViewById(R.id.hklistback);
        loadingLayout = findViewById(R.id.loading_layout);
        errorLayout = findViewById(R.id.error_layout);
        listView = findViewById(R.id.hklist_view);
        backLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        listView.setAdapter(adapter);
    }

    public void initUI() {
        // While the request is pending only the loading layout is visible.
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        JSONObject postJson = new JSONObject();//json
        try {
            // A JSONException here is only printed; the request is still sent with whatever fields
            // were set.
            postJson.put("userid", getUserid());
            postJson.put("version",AppUtil.getVersion(MedicalListActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.post("MD-01", MedicalListActivity.this, postJson.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                String prodNmae, prodPicurl, desurl;
                try {
                    // An empty response body changes no layout.
                    if (!StringUtils.isEmpty(msg)) {//data
                        JSONObject object = new JSONObject(msg);
                        // Only status "0" counts as success; any other value reveals the error
                        // layout.
                        if ("0".equals(object.getString("status"))) {
                            JSONArray array = object.getJSONArray("mdlists");
                            // Each item must carry prodname, picurl and desurl. A missing key
                            // throws a JSONException that is caught below, which stops the loop
                            // before setData and the visibility changes.
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    MedicalBean bean = new MedicalBean();
                                    prodNmae = jsonObject.getString("prodname");
                                    bean.setProdname(prodNmae);
                                    prodPicurl = jsonObject.getString("picurl");
                                    bean.setPicurl(prodPicurl);
                                    desurl = jsonObject.getString("desurl");
                                    bean.setDesurl(desurl);
                                    medicalList.add(bean);
                                }
                                // The adapter receives the same list instance after all rows are
                                // appended, with display mode 2.
                                adapter.setData(medicalList);
                                adapter.setMode(2);
                            }
                            // An empty "mdlists" array still reveals the list, which is then
                            // empty, and hides the loading layout.
                            listView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // The error layout shown here is clickable and runs initUI again through onClick.
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    /**
     * Handles the back and error layouts, the two views registered in initParam.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hklistback:
                finish();
                break;
            case R.id.error_layout:
                // A retry rechecks the network first; without one the activity closes, as in
                // onCreate.
                if (NetworkUtil.isNetworkAvailable(MedicalListActivity.this)) {
                    initUI();
                } else {
                    ToastUtil.Toast2.show("请检查网络");
                    finish();
                }
                break;
            default:
                break;
        }

    }
}
