/*
 * Offers two ways to add a customer: importing from the phone's contacts, which opens
 * ContactsActivity, or entering one by hand in CustomerDataEditActivity. onCreate reads the user
 * id from the "GetDevice" preferences before initView, so it is ready for the manual-entry intent.
 * Each option finishes this screen after starting the next one, so leaving that screen does not
 * return here.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalronia.saleshelper.R;

/**
 * 添加客户activity
 * 传送门，通信录
 */
public class CusAddActivity extends BaseActivity implements View.OnClickListener{

    Context mContext;
    LinearLayout transmisssion_layout,contacts_layout,fastlogin_back;
    SharedPreferences sharedPreferences;
    String userid;


    public static void actionStart(Context context) {
        Intent i = new Intent(context, CusAddActivity.class);
        context.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_custom_nor);
        mContext = this;
        sharedPreferences = getSharedPreferences("GetDevice", mContext.getApplicationContext().MODE_PRIVATE);
        // An empty string is used when no user id has been stored.
        userid = sharedPreferences.getString("userid", "");
        initView();
    }

    private void initView() {
        transmisssion_layout  = (LinearLayout) findViewById(R.id.transmisssion_add_layout);
        contacts_layout = (LinearLayout) findViewById(R.id.contacts_book_add_layout);
        fastlogin_back = (LinearLayout) findViewById(R.id.fastlogin_back);
        contacts_layout.setOnClickListener(this);
        transmisssion_layout.setOnClickListener(this);
        fastlogin_back.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.fastlogin_back:
                finish();
                break;
            case R.id.contacts_book_add_layout:
                ContactsActivity.actionStart(mContext);
                finish();
                break;
            // Opens the editor in create mode: "create" is true, custid and data are empty
            // strings, and the stored user id is passed along.
            case R.id.transmisssion_add_layout:
                Intent intent=new Intent();
                intent.setClass(mContext, CustomerDataEditActivity.class);
                intent.putExtra("userid",userid);
                intent.putExtra("custid", "");
                intent.putExtra("data", "");
                intent.putExtra("create", true);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }

    }
}
