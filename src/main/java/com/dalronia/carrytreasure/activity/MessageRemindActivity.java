package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.adapter.MsgListAdapter;
import com.dalronia.carrytreasure.bean.MessageAllBean.MsgList;
import com.dalronia.carrytreasure.parserjson.GetMsgListParser;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 消息提醒页面，点击进入详情
 */
public class MessageRemindActivity extends BaseActivity {
    @ViewInject(R.id.message_remind_back)
    private LinearLayout message_remind_back;//后退键和关闭键
    @ViewInject(R.id.msg_listview)
    private ListView msg_listview;//消息列表
    @ViewInject(R.id.no_mag_layut)
    private LinearLayout no_mag_layut;//无消息情况下页面的显示
    @ViewInject(R.id.msg_title)
    private TextView msg_title;//我的消息，后面带括号，括号里显示未读消息条数
    private SharedPreferences sharedPreferences;
    private String userid;//用户id
    private MsgListAdapter adapter;//适配器
    private List<MsgList> list;//数据接受及适配
    @ViewInject(R.id.loading_page)
    RelativeLayout loading_page;
    @ViewInject(R.id.loading_page_fail)
    RelativeLayout loading_page_fail;
    private List<MsgList> RemindNumber;//未读消息
    private MyOnClickListener listener=new MyOnClickListener();//关闭和点击事件监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true,R.color.titlecolor);
        setContentView(R.layout.activity_message_remind);
        ViewUtils.inject(this);
        registerMonitor();
        if(IsNetConnet.isNetworkAvailable(getApplicationContext())){
            initView();
        }else{
            Toast.makeText(getApplicationContext(), "当前无网络", Toast.LENGTH_SHORT).show();
        }
    }

    public void initView(){
        sharedPreferences = getSharedPreferences("GetDevice",
                Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        msg_listview.setVisibility(View.GONE);
        no_mag_layut.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        final JSONObject object=new JSONObject();
        try {
            object.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final long start = System.currentTimeMillis();
        XutilsRequest.request(Constant.STYLE_44, this, object.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                RemindNumber=new ArrayList<MsgList>();
                list = GetMsgListParser.getJson(data);
                if(list!=null){
                    Collections.reverse(list);
                }
                if(list!=null&&list.size()>0){
                    msg_listview.setVisibility(View.VISIBLE);
                    adapter = new MsgListAdapter(MessageRemindActivity.this);
                    adapter.setList(list);
                    msg_listview.setAdapter(adapter);
                    msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            Intent intent=new Intent(MessageRemindActivity.this, MsgDetialsActivity.class);
                            intent.putExtra("msgtitle", list.get(arg2).getMsgtitle());
                            intent.putExtra("desurl",list.get(arg2).getDesurl());
                            intent.putExtra("msgid", list.get(arg2).getMsgid());
                            startActivity(intent);
                            list.get(arg2).setIsread("Y");
                            adapter.notifyDataSetChanged();
                        }
                    });
                    for(int i=0;i<list.size();i++){
                        if("N".equals(list.get(i).getIsread()))
                        {
                            RemindNumber.add(list.get(i));
                        }
                    }
                    if(RemindNumber.size()==0){
                        msg_title.setText("我的消息");
                    }else{
                        msg_title.setText("我的消息("+RemindNumber.size()+")");
                    }
                    no_mag_layut.setVisibility(View.GONE);
                }else{
                    msg_listview.setVisibility(View.GONE);
                    no_mag_layut.setVisibility(View.VISIBLE);
                }
                loading_page_fail.setVisibility(View.GONE);
                loading_page.setVisibility(View.GONE);
            }

            @Override
            public void requestFaile(String data) {
                loading_page.setVisibility(View.GONE);
                loading_page_fail.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     *注册关闭和重新加载点击事件监听
     */
    private void registerMonitor(){
        message_remind_back.setOnClickListener(listener);
        loading_page_fail.setOnClickListener(listener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RemindNumber=new ArrayList<MsgList>();
        for(int i=0;list!=null&&i<list.size();i++){
            if("N".equals(list.get(i).getIsread()))
            {
                RemindNumber.add(list.get(i));
            }
        }
        if(RemindNumber.size()==0){
            msg_title.setText("我的消息");
        }else{
            msg_title.setText("我的消息("+RemindNumber.size()+")");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.loading_page_fail:
                    initView();
                    break;
                case R.id.message_remind_back:
                    finish();
                    break;
            }
        }
    }
}
