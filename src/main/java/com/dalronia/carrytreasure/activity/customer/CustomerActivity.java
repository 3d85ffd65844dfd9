/*
 * Shows one customer's detail screen. It reads the user and customer ids from the launching Intent
 * and fetches the customer record with request CST-02-1. Only after that request succeeds or fails
 * does it build the four record tabs, so the tabs receive whatever name and raw data have arrived
 * by then. Header buttons close the screen, dial the first stored number, or open a pop-up menu
 * that opens greeting cards, toggles the VIP flag (CST-02-4) or deletes the customer after
 * confirmation (CST-01-4). EventBus subscriptions, registered in onCreate and removed in
 * onDestroy, update the cached raw data, open a picture viewer or close the screen.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.GreetingCardsActivity;
import com.dalronia.carrytreasure.bean.Customer_data_param;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic;
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer;
import com.dalronia.carrytreasure.fragment.customerrecords.CustomerRecordFragment;
import com.dalronia.carrytreasure.fragment.customerrecords.FollowRecordFragment;
import com.dalronia.carrytreasure.fragment.customerrecords.PlanbookRecordFragment;
import com.dalronia.carrytreasure.fragment.customerrecords.PolicyRecordFragment;
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView;
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.ScrollBar;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.CloseEvent;
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.ColorBar;
import unnamed.ColorTransition;
import unnamed.DensityUtils;
import unnamed.HttpRequest;
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager;
import unnamed.MorePopupWindow;
import unnamed.PhotoEvent;
import unnamed.ResponseCallback;
import unnamed.TabFragmentAdapter;
import unnamed.ToastUtil;
import unnamed.UrlConfig;
import unnamed.UserDataEvent;
import unnamed.UserUtil;

/**
 * 客户界面
 */

public class CustomerActivity extends BaseActivity implements View.OnClickListener {
    //用户id
    public String userid;
    //客户id
    public String custid;
    /**
     * First mobile number from the fetched record; it stays null when the record has no numbers or
     * the fetch fails, and the call button then shows a toast instead of dialing.
     */
    public String phoneNumber;
    //客户名字
    public String custname;
    /**
     * Raw JSON text of the customer record, handed to the customer-data tab through its arguments;
     * a later UserDataEvent replaces this field, but a Bundle already built keeps the string it
     * was given.
     */
    public String userData;
    /**
     * Parsed form of userData; it stays null when the fetch fails.
     */
    public Customer_data_param customerData;

    //客户名称
    public TextView custNameView;
    public PopupWindow popupWindow;
    /**
     * Created on the first press of the VIP button and reused for every later press.
     */
    public MorePopupWindow morePopup;
    //tab标题
    public ArrayList<String> tabTitles;
    public ScrollIndicatorView indicatorView;
    public ViewPager viewPager;
    /**
     * Colour of unselected tab text, also used as one end of the tab colour transition.
     */
    public int textColor;
    //fragment
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The four tab fragments are kept in fields and in fragments; their order in fragments must
     * match tabTitles.
     */
    public Fragment followRecordFragment;
    public Fragment planbookRecordFragment;
    public Fragment policyRecordFragment;
    public Fragment customerRecordFragment;
    public RelativeLayout topLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        // Pairs with the unregister in onDestroy; without it none of the @Subscribe methods below
        // would be called.
        EventBus.getDefault().register(this);
        initParam();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        popupWindow = null;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    private void initParam() {
        userid = getIntent().getStringExtra("userid");
        custid = getIntent().getStringExtra("custid");

        viewPager = (ViewPager) findViewById(R.id.tabmoudle_viewPager);
        indicatorView = (ScrollIndicatorView) findViewById(R.id.load_indicator);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        custNameView = (TextView) findViewById(R.id.cust_name);
        RelativeLayout vip_btn = (RelativeLayout) findViewById(R.id.btn_vip);
        RelativeLayout call_btn = (RelativeLayout) findViewById(R.id.btn_call);
        // Titles are created before the fetch starts, because the fetch callback builds the tabs
        // from them.
        initTabTitles();
        backLayout.setOnClickListener(this);
        vip_btn.setOnClickListener(this);
        call_btn.setOnClickListener(this);
        initData();
    }

    /**
     * Must run after the fetch callback has set custNameView and userData. It appends to
     * fragments, so it relies on being called exactly once.
     */
    private void initFragment() {
        followRecordFragment = new FollowRecordFragment();
        // The first three tabs share this Bundle, which holds the ids and the displayed name;
        // after a failed fetch the name is whatever text the layout shows.
        Bundle fragmentData = new Bundle();
        fragmentData.putString("userid", userid);
        fragmentData.putString("custid", custid);
        fragmentData.putString("custname", custNameView.getText().toString());
        followRecordFragment.setArguments(fragmentData);
        fragments.add(followRecordFragment);

        planbookRecordFragment = new PlanbookRecordFragment();
        planbookRecordFragment.setArguments(fragmentData);
        fragments.add(planbookRecordFragment);

        policyRecordFragment = new PolicyRecordFragment();
        policyRecordFragment.setArguments(fragmentData);
        fragments.add(policyRecordFragment);

        customerRecordFragment = new CustomerRecordFragment();
        // The customer-data tab gets its own Bundle with the raw JSON, which is null when the
        // fetch failed.
        Bundle fragmentData2 = new Bundle();
        fragmentData2.putString("data", userData);
        fragmentData2.putString("userid", userid);
        fragmentData2.putString("custid", custid);
        customerRecordFragment.setArguments(fragmentData2);
        fragments.add(customerRecordFragment);

        indicatorView.setBackgroundColor(Color.WHITE);
        indicatorView.setSplitAuto(true);

        // Draws an underline 2 dp high and 60 dp wide in the accent colour at the bottom of the
        // selected tab; tab text shifts between the accent colour and textColor.
        ColorBar colorBar = new ColorBar(this, Color.parseColor("#5B52B5"), DensityUtils.dp2px(CustomerActivity.this, 2f)
                , ScrollBar.Gravity.BOTTOM);
        colorBar.setWidth(DensityUtils.dp2px(CustomerActivity.this, 60f));
        indicatorView.setScrollBar(colorBar);
        textColor = Color.parseColor("#333333");
        indicatorView.setOnTransitionListener(new ColorTransition().setColor(Color.parseColor("#5B52B5"), textColor));

        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager, fragments, 1, getSupportFragmentManager());
        // With four pages and a limit of four, every page stays created, so switching tabs does
        // not rebuild a page.
        viewPager.setOffscreenPageLimit(fragments.size());

        indicatorViewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), tabTitles, fragments, this, 1.0f));
    }

    private void initTabTitles() {
        tabTitles = new ArrayList<>();
        // The order is follow records, plan books, policy records, customer data, matching the
        // order in initFragment.
        tabTitles.add("跟踪记录");
        tabTitles.add("计划书");
        tabTitles.add("保单记录");
        tabTitles.add("客户资料");
    }

    /**
     * 初始化View相关数据
     */
    public void initData() {
        // Request body is {userid, custid}; a failing put only prints a trace, and the request is
        // still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userid);
            json.put("custid", custid);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks end in initFragment, so the tabs appear even when the fetch fails.
        HttpRequest.send("CST-02-1", this, json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                userData = result;
                customerData = JSON.parseObject(result, Customer_data_param.class);
                List<Customer_data_param.Moblelist> mobilelist = customerData.mobilelist;
                // Only the first mobile entry is used; a missing or empty list leaves phoneNumber
                // unchanged.
                if (mobilelist != null && mobilelist.size() != 0) {
                    phoneNumber = customerData.mobilelist.get(0).mobile;
                }
                // The VIP flag is stored through UserUtil, and the menu toggle reads it back from
                // there.
                UserUtil.setVip(CustomerActivity.this, customerData.vip);
                // An empty name keeps the layout's default text, and custname stays null.
                if (!TextUtils.isEmpty(customerData.custname)) {
                    custNameView.setText(customerData.custname);
                    custname = customerData.custname;
                }
                initFragment();
            }

            @Override
            public void onFailure(String result) {
                initFragment();
            }
        });
    }

    public void showMoreWindow(View v) {
        if (morePopup == null) {
            // Built once with moreMenuClickListener as its click handler and a translucent black
            // background.
            morePopup = new MorePopupWindow(this, R.layout.pop_customer_detail, moreMenuClickListener);
            morePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
            morePopup.initWindow();
        }
        morePopup.showAtView(v, 100);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 更多菜单的点击监听
    public View.OnClickListener moreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            switch (v.getId()) {
                case R.id.more_card:
                    morePopup.dismissWindow();
                    i.setClass(CustomerActivity.this, GreetingCardsActivity.class);
                    i.putExtra("custid", custid);
                    i.putExtra("custname", custNameView.getText().toString());
                    startActivity(i);
                    break;
                case R.id.more_vip_cus:
                    morePopup.dismissWindow();
                    // Any stored value other than null, empty or "N" counts as VIP, so the press
                    // clears it. For example, stored "Y" sends "N", while stored null sends "Y".
                    // The local flag is changed as soon as the request is sent, without waiting
                    // for the reply.
                    if (!"N".equals(UserUtil.getVip(CustomerActivity.this)) && UserUtil.getVip(CustomerActivity.this) != null && !"".equals(UserUtil.getVip(CustomerActivity.this))) {
                        addToVip("N");
                        UserUtil.setVip(CustomerActivity.this, "N");

                    } else {
                        addToVip("Y");
                        UserUtil.setVip(CustomerActivity.this, "Y");
                    }
                    break;
                case R.id.more_detele:
                    morePopup.dismissWindow();
                    // Deletion happens only from the dialog's positive button.
                    showAlertDialog();
                    break;
                case R.id.cancel:
                    morePopup.dismissWindow();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Handles the header buttons registered in initParam.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case 2131299504:
                popupWindow.dismiss();
                break;
            case R.id.btn_vip:
                showMoreWindow(v);
                break;
            case R.id.btn_call:
                // A null or empty number shows a toast. Otherwise the dialer opens with the number
                // filled in but does not place the call, so no call permission is needed.
                if (phoneNumber == null || "".equals(phoneNumber)) {
                    ToastUtil.Toast2.showToast("该客户还没有维护电话号码");
                } else {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
                    startActivity(phoneIntent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 标记或取消重要客户
     *
     * @param vip "N" 标记为普通客户，其他标记为重要客户
     */
    public void addToVip(final String vip) {
        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("custid", custid);
            json.put("isvip", vip);
            // Sends {userid, custid, isvip}. An empty msg in the reply counts as success, and the
            // toast wording follows the requested value; a non-empty msg is shown as it is.
            HttpRequest.send("CST-02-4", CustomerActivity.this, json.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    final Customer_data_param mCustomer = JSON.parseObject(result, Customer_data_param.class);
                    if (TextUtils.isEmpty(mCustomer.msg)) {
                        if ("N".equalsIgnoreCase(vip)) {
                            ToastUtil.Toast2.showToast("已标记为普通客户");
                        } else {
                            ToastUtil.Toast2.showToast("已标记为重要客户");
                        }
                    } else {
                        ToastUtil.Toast2.showToast(mCustomer.msg);
                    }
                }

                // Nothing is shown on failure.
                @Override
                public void onFailure(String errorCode) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示提示对话框
     */
    public void showAlertDialog() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(CustomerActivity.this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该用户？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton("狠心删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the delete request starts.
                dialog.cancel();
                deleteCus();
            }
        });
        AlertDialogBuilder deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * 删除客户
     */
    public void deleteCus() {
        // The user id here comes from UserUtil rather than the Intent extra. The body wraps the
        // single customer in a list, giving {userid, custlist:[{custid}]}.
        String userID = UserUtil.getUserId(this);
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("custid", custid);
            jsonArray.put(jo);
            json.put("userid", userID);
            json.put("custlist", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.send("CST-01-4", this, json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status "0" means the customer was deleted: the code shows a toast,
                    // broadcasts CUSTOMER_REFRESH_ACTION with type 0, then closes the screen. Any
                    // other status, a parse error or a failure leaves the screen open without a
                    // message.
                    if ("0".equals(jsonObject.getString("status"))) {
                        ToastUtil.Toast2.showToast("删除成功");
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction(UrlConfig.CUSTOMER_REFRESH_ACTION);
                        refreshIntent.putExtra("type", 0);
                        sendBroadcast(refreshIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {

            }
        });
    }

    /**
     * Runs on the main thread and replaces only the cached raw text; the Bundle already given to
     * the customer-data tab is not updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserDatas(UserDataEvent dataEvent) {
        if (dataEvent == null) {
            return;
        }
        userData = dataEvent.getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPhotoLayout(PhotoEvent photoEvent) {
        if (photoEvent == null) {
            return;
        }
        // Each picture entry's URL is copied into a GroupPic, and DragImageViewer opens at the
        // event's position; hidden events and empty lists do nothing.
        if (photoEvent.isShow()) {
            List<GroupPic> mPicList = new ArrayList<GroupPic>();
            List<Follow_Record_Params.Piclist> piclists = photoEvent.getPicList();
            if (piclists.size() > 0) {
                for (int i = 0; i < piclists.size(); i++) {
                    GroupPic tempP = new GroupPic();
                    tempP.setPicurl(piclists.get(i).picurl);
                    mPicList.add(tempP);
                }
                DragImageViewer.startWithoutElement(this, mPicList, photoEvent.getPosition());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CloseEvent(CloseEvent mCloseEvent) {
        // Closes the screen only when the message is exactly "OK".
        if (mCloseEvent.getMessage().equals("OK")) {
            finish();
        }
    }
}
