/*
 * Shows one customer's data in two tabs, a "major" fragment and an "all" fragment, hosted in one
 * frame and switched by hiding and showing rather than replacing. onCreate reads the customer id
 * and VIP flag from the launching intent, wires the views, and finds or creates both fragments
 * with the id as their argument. It then opens the major tab for VIP "Y" and the all tab
 * otherwise. A CustomerCountEvent received through EventBus is relayed via uiHandler to enable or
 * grey out the assign text. Tapping that text while it is enabled opens PerCusInfoActivity with
 * the customer id.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.fragment.customer.CusAllFragment;
import com.dalronia.carrytreasure.fragment.customer.CusMajorFragment;
import com.dalronia.saleshelper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CustomerCountEvent;
import unnamed.UserUtil;

public class TabCusActivity extends BaseActivity implements View.OnClickListener {

    //支持Fragment的新版本包
    public FragmentManager fragmentManager;

    //我的客户
    public TextView majorButton;

    //全部客户
    public TextView allButton;

    public TextView assignText;

    public LinearLayout backLayout;

    //主要Fragment
    public CusMajorFragment majorFragment;
    //全部Fragment
    public CusAllFragment allFragment;

    /**
     * Fragment now on screen, which switchContent hides on the next switch; it is null until the
     * first switch unless a restored visible fragment was found.
     */
    public Fragment currentFragment;

    public int tabIndex;

    /**
     * Starts the screen without extras, so custid and isvip read in onCreate are null, and a null
     * isvip selects the all tab.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context, TabCusActivity.class);
        context.startActivity(intent);
    }

    public Context context;
    public String custid;
    public String vipFlag = "N";
    /**
     * Holds just the customer id added in onCreate, packaged as a serializable list for
     * PerCusInfoActivity.
     */
    public List<String> newList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_cus);
        // Registered here and unregistered in onDestroy, so CloseEvent only arrives while the
        // activity exists.
        EventBus.getDefault().register(this);
        context = this;
        custid = getIntent().getStringExtra("custid");
        vipFlag = getIntent().getStringExtra("isvip");
        newList = new ArrayList<>();
        newList.add(custid);
        // initView must run first because it assigns fragmentManager, which initFragment reads.
        initView();
        initFragment();
        // The comparison ignores case, so "y" also selects the major tab; null or any other value
        // shows all customers.
        if(vipFlag == null || !"Y".equalsIgnoreCase(vipFlag)){
            showAllTab();
        }else{
            showMajorTab();
        }

        UserUtil.update(context,true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending messages so handleMessage cannot touch assignText after destruction.
        uiHandler.removeCallbacksAndMessages(null);
    }


    private void initFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("custid", custid);
        // After a recreation the fragment manager still holds the fragments it restored; reusing
        // them and taking the unhidden one as current avoids adding a second copy into the frame.
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof CusMajorFragment) {
                majorFragment = (CusMajorFragment) f;
            } else if (f instanceof CusAllFragment) {
                allFragment = (CusAllFragment) f;
            } else {
                continue;
            }
            if (!f.isHidden()) {
                currentFragment = f;
            }
        }
        if(null == majorFragment){
            majorFragment = new CusMajorFragment();
        }
        if(null == allFragment){
            allFragment = new CusAllFragment();
        }
        // Arguments are set on reused fragments too, so both carry the current custid.
        allFragment.setArguments(bundle);
        majorFragment.setArguments(bundle);
    }

    private void initView(){
        fragmentManager = getSupportFragmentManager();
        majorButton = (TextView)findViewById(R.id.btn_major_custom);
        allButton = (TextView)findViewById(R.id.btn_all_custom);
        assignText = (TextView)findViewById(R.id.assign_text);
        backLayout = (LinearLayout)findViewById(R.id.all_back_white_layout);
        majorButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Starts greyed out with no click listener until an event reports a positive count.
        assignText.setTextColor(getResources().getColor(R.color.light_gray));
    }

    /**
     * 使用Fragment
     */
    public void switchContent(Fragment to) {
        // Selecting the tab already shown does nothing, so repeated taps commit no transaction.
        if (this.currentFragment != to){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (this.currentFragment != null){
                transaction.hide(this.currentFragment);
            }
            this.currentFragment = to;
            // The first visit adds the fragment to the frame and later visits only show it,
            // keeping its state; commitAllowingStateLoss lets the switch commit even after state
            // has been saved.
            if (!this.currentFragment.isAdded()){
                transaction.add(R.id.framelayout, this.currentFragment).commitAllowingStateLoss();
            }else{
                transaction.show(this.currentFragment).commitAllowingStateLoss();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CloseEvent(CustomerCountEvent event) {
        // The message object is true for a count above zero, for example a count of 3 enables the
        // assign text and 0 disables it.
        Message message = Message.obtain();
        if(event.getCount() > 0)
            message.obj = true;
        else
            message.obj = false;
        uiHandler.sendMessage(message);
    }

    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // True makes assignText clickable in the default colour; false greys it and removes
            // the listener so taps do nothing.
            if((Boolean) msg.obj){
                assignText.setTextColor(getResources().getColor(R.color.defaultText));
                assignText.setOnClickListener(TabCusActivity.this);
            }else{
                assignText.setTextColor(getResources().getColor(R.color.light_gray));
                assignText.setOnClickListener(null);
            }
            return false;
        }
    });

    private void showMajorTab(){
        allButton.setBackgroundResource(R.drawable.round_right_unselect);
        allButton.setTextColor(getResources().getColor(R.color.textColor));
        majorButton.setBackgroundResource(R.drawable.round_left_select);
        majorButton.setTextColor(getResources().getColor(R.color.white));
        switchContent(majorFragment);
    }

    private void showAllTab(){
        allButton.setBackgroundResource(R.drawable.round_right_select);
        allButton.setTextColor(getResources().getColor(R.color.white));
        majorButton.setBackgroundResource(R.drawable.round_left_unselect);
        majorButton.setTextColor(getResources().getColor(R.color.textColor));
        switchContent(allFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_all_custom:
                showAllTab();
                break;
            case R.id.btn_major_custom:
                showMajorTab();
                break;
            case R.id.assign_text:
                if(newList.size()>0){
                    Intent intent = new Intent(context, PerCusInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The id list goes under "results" with the tab marker "tabcus" for the target
                    // activity.
                    bundle.putSerializable("results", (Serializable) newList);
                    intent.putExtras(bundle);
                    intent.putExtra("tab","tabcus");
                    startActivity(intent);
                }
                break;
            case R.id.all_back_white_layout:
                finish();
                break;
        }
    }
}
