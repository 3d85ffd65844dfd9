/*
 * Offers two ways to add a customer: manual entry in CustomerDataNewEditActivity, or import from
 * the phone's contacts through ContactsActivity. The user id is read in onCreate before the click
 * listeners are set. Choosing either option, or tapping back, closes this screen, so returning
 * from the next screen does not land here again.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.saleshelper.R;

import unnamed.UserUtil;

/**
 * 添加客户
 */

public class CusAddActivity extends BaseActivity implements View.OnClickListener {

    public String userId;
    public Context context;
    public LinearLayout transmissionAddLayout;
    public LinearLayout contactsBookLayout;
    public LinearLayout backLayout;

    public static void actionStart(Context activity) {
        Intent intent = new Intent(activity, CusAddActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        transmissionAddLayout = (LinearLayout) findViewById(R.id.transmisssion_add_layout);
        contactsBookLayout = (LinearLayout) findViewById(R.id.contacts_book_add_layout);
        backLayout = (LinearLayout) findViewById(R.id.fastlogin_back);
        contactsBookLayout.setOnClickListener(this);
        transmissionAddLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transmisssion_add_layout:
                // 跳转客户新建界面
                Intent intent = new Intent();
                // Opens the editor in create mode, with an empty custid and data and the user id
                // read in onCreate.
                intent.setClass(context, CustomerDataNewEditActivity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("custid", "");
                intent.putExtra("data", "");
                intent.putExtra("create", true);
                startActivity(intent);
                // This screen closes right after starting the next one.
                finish();
                break;
            case R.id.contacts_book_add_layout:
                // 跳转通讯录导入页面
                ContactsActivity.actionStart(context);
                finish();
                break;
            case R.id.fastlogin_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_custom_nor);
        this.context = this;
        // Read before initView so the user id is set before any click can use it.
        userId = UserUtil.getUserId(this);

        initView();
    }

}
