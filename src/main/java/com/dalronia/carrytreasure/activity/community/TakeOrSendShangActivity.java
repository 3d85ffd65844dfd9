/*
 * Shows two ShangFragment pages in a ViewPager2, type 0 under the take button and type 1 under the
 * send button, with the two header buttons acting as tab indicators. Both fragments get the same
 * user id and display text. These come from the intent or, when no user id is given, from the
 * current user with "您". Tapping a button jumps to its page without animation and restyles the
 * buttons, and a swipe reaches the same styling through pageListener and switchFragment.
 */
package com.dalronia.carrytreasure.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.fragment.Community.ShangFragment;
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import unnamed.ClickUtils;
import unnamed.StringUtils;

public class TakeOrSendShangActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout backLayout;
    public TextView takeShangBtn, sendShangBtn;
    public ViewPager2 viewPager;
    public BasePager2Adapter adapter;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * txt is label text handed to both fragments. It starts empty, but initParam overwrites it
     * from the intent.
     */
    public String userId, txt="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeorsendshang);
        backLayout = (LinearLayout) findViewById(R.id.titlebar_backlayout);
        takeShangBtn = (TextView) findViewById(R.id.takeshangbtn);
        sendShangBtn = (TextView) findViewById(R.id.sendshangbtn);
        viewPager = (ViewPager2) findViewById(R.id.view_pager);
        initParam();
    }

    /**
     * Must run after onCreate finds the views, because it sets listeners on them and attaches the
     * adapter.
     */
    public void initParam() {
        userId = getIntent().getStringExtra("userid");
        txt = getIntent().getStringExtra("txt");
        if (StringUtils.isEmpty(userId)) {
            userId = getUserid();
            txt="您";
        }
        takeShangBtn.setOnClickListener(this);
        sendShangBtn.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        //使用适配器
        for (int i = 0; i < 2; i++) {
            // The loop index becomes the fragment's "type" argument, so list order decides that
            // page 0 is take and page 1 is send.
            Fragment fragment = new ShangFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            bundle.putString("userid", userId);
            bundle.putString("txt", txt);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        adapter = new BasePager2Adapter(this);
        viewPager.setAdapter(adapter);
        // Data is set after the adapter is attached, and the callback is registered last, so page
        // changes from then on restyle the buttons.
        adapter.setData(fragments);
        viewPager.registerOnPageChangeCallback(pageListener);
    }

    //配合ViewPager 切换指示器
    public ViewPager2.OnPageChangeCallback pageListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Covers swipes, which never pass through onClick.
            switchFragment(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onClick(View v) {
        // 防止重复点击
        if (ClickUtils.isFastClick()) {
            return;
        }
        //对点击事件进行判断
        if (R.id.titlebar_backlayout == v.getId()) {
            finish();
        } else if (R.id.takeshangbtn == v.getId()) {
            // Passing false skips the scroll animation.
            viewPager.setCurrentItem(0, false);
            selectTakeShang();
        } else if (R.id.sendshangbtn == v.getId()) {
            viewPager.setCurrentItem(1, false);
            selectSendShang();
        }
    }

    public void selectTakeShang() {
        takeShangBtn.setBackgroundResource(R.drawable.search_left_select);
        takeShangBtn.setTextColor(getResources().getColor(com.dalronia.saleshelper.R.color.white));
        sendShangBtn.setBackgroundResource(R.drawable.search_right_unselect);
        sendShangBtn.setTextColor(getResources().getColor(R.color.textColor));
    }

    public void selectSendShang() {
        takeShangBtn.setBackgroundResource(R.drawable.search_left_unselect);
        takeShangBtn.setTextColor(getResources().getColor(R.color.textColor));
        sendShangBtn.setBackgroundResource(R.drawable.search_right_select);
        sendShangBtn.setTextColor(getResources().getColor(com.dalronia.saleshelper.R.color.white));
    }

    /**
     * Any position other than 0 counts as the send tab, and with two pages that means 1.
     */
    public void switchFragment(int position) {
        if (position == 0) {
            selectTakeShang();
        } else {
            selectSendShang();
        }
    }
}
