/*
 * Lets the user edit a list of year/award entries loaded from the "CardDatas" preference and post
 * them to the server. initUI splits each stored honour at its first "年" into rows for
 * AwardsAdapter. The add button appends blank rows, and the save button checks every row before
 * saveAward builds and sends the request. The flags isSave and isTouch decide whether leaving
 * shows the HintPop discard prompt. initUI must run before any click, because the listener uses
 * imm and adapter.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.adapter.AwardsAdapter;
import com.dalronia.carrytreasure.bean.AwardsBean;
import com.dalronia.carrytreasure.bean.Honours;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.HintPop;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑奖项Activity
 */
public class AwardsActivity extends BaseActivity {
    @ViewInject(R.id.activity_awards)
    RelativeLayout activity_awards;
    //返回
    @ViewInject(R.id.awards_back)
    LinearLayout awards_back;
    //保存
    @ViewInject(R.id.saveAwards)
    TextView saveAwards;
    //列表
    @ViewInject(R.id.awardsListView)
    ListView awardsListView;

    /**
     * Backing list shared with AwardsAdapter; addAward and showDialog append to it and hand it
     * back through setListData.
     */
    List<AwardsBean> awards = new ArrayList<>();
    public AwardsAdapter adapter;

    public HintPop hintPop;

    /**
     * Reused for every save, so each call overwrites its "userid" and "honour" keys.
     */
    private JSONObject object;

    List<Honours> honours;

    @ViewInject(R.id.addAwards)
    LinearLayout addAwards;

    //软键盘
    InputMethodManager imm;
    //存储
    SharedPreferences sharedPreferences;
    String userid;
    int position = -1;

    /**
     * isSave marks a save request that was sent and not reported failed; isTouch marks that the
     * list was changed, either by the add button or as reported by adapter.setIsTouch().
     */
    boolean isEmpty, isSave, isTouch;

    /**
     * Re-runs initLayout for message 0; returning false lets the Handler's own handleMessage run
     * as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                initLayout();
            }
            return false;
        }
    });

    MyListener listener = new MyListener();

    /**
     * Outcome of the row checks in the save click, kept apart from isSave, which tracks the
     * request.
     */
    public boolean issave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awards);
        ViewUtils.inject(AwardsActivity.this);
        isEmpty = false;
        isSave = false;
        isTouch = false;
        object = new JSONObject();
        sharedPreferences = getSharedPreferences("GetDevice",
                MODE_PRIVATE);
        // Empty when no user id is stored; it is then sent as an empty string.
        userid = sharedPreferences.getString("userid", "");
        initUI();
        initMonitor();
        initLayout();

    }

    public void initLayout() {

        addAwards.setBackgroundColor(Color.parseColor("#606ae1"));

        addAwards.setOnClickListener(listener);
    }

    public void initUI() {
        //软键盘管理类
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        honours = new ArrayList<>();

        // JSON holding an "honours" array; when the preference is absent, no rows are loaded and
        // the list starts empty.
        String datas=sharedPreferences.getString("CardDatas","");
        adapter=new AwardsAdapter(awards,this);

        if(!"".equals(datas)){
            try {
                JSONObject object=new JSONObject(datas);
                JSONArray array=object.getJSONArray("honours");
                List<Honours> honour = JSON.parseArray(array.toString(), Honours.class);


                for (Honours h:honour){
                    if(h.getHonourname().contains("年")){
                        // 只按第一个"年"拆分出年份，奖项名称中的"年"保留
                        String[] strHonours= h.getHonourname().split("年", 2);

                        awards.add(new AwardsBean(strHonours[0],strHonours[1].replaceAll("　","")));


                    }else{
                        // Without "年" the whole text becomes the name and the year stays empty.
                        awards.add(new AwardsBean("",h.getHonourname()));

                    }
                }

                // A stored but empty array still shows one blank row to fill in.
                if(awards.size()==0){
                    awards.add(new AwardsBean("",""));
                }

                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        awardsListView.setAdapter(adapter);
    }

    public void initMonitor() {
        awards_back.setOnClickListener(listener);
        saveAwards.setOnClickListener(listener);
    }

    /**
     * 保存奖项详情
     *
     * @param list
     */
    public void saveAward( List<AwardsBean> list) {

        try {
            object.put("userid", userid);

            JSONArray array=new JSONArray();

            if(list != null && list.size()>0){

                for (AwardsBean ab:list){
                    if(!"".equals(ab.getName()) && !"".equals(ab.getYear())) {
                        JSONObject obj=new JSONObject();
                        obj.put("honourcode","");
                        obj.put("honourname",ab.getYear() + "年　" + ab.getName());
                        array.put(obj);
                    }
                }
            }

            // An empty array is still sent when no row qualifies.
            object.put("honour", array);

            XutilsRequest.request(Constant.CRD_03, getApplicationContext(), object.toString(), new IRequestable() {
                @Override
                public void requestGetData(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String resultStatus = object.getString("status");
                        // Status "0" closes the screen. Any other status clears isSave with no
                        // message, so back asks again.
                        if ("0".equals(resultStatus)) {
                            AwardsActivity.this.finish();
                            Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                        } else {
                            isSave = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestFaile(String result) {
                    /**
                     * 当网络请求失败时（访问url失败）
                     */
                    isSave = false;
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * // 增加奖项
     */
    public void addAward() {
        AwardsBean bean = new AwardsBean();
        bean.setName("");
        bean.setYear("");

        awards.add(awards.size(), bean);
        adapter.setListData(awards);

        // getCount() - 1 is the index of the row just appended.
        awardsListView.smoothScrollToPosition(awardsListView.getCount() - 1);
    }

    /**
     * @param str 传进来的年份
     * @return
     */
    public boolean isNum(String str) {

        // "[0-9]*" also matches the empty string, so an empty year passes here; callers test for
        // emptiness separately. "2O15" fails.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    @Override
    public void onBackPressed() {
        if (imm.isActive() && getCurrentFocus() != null) {
            // getCurrentFocus() can be null when no view has focus, so it is checked before
            // getWindowToken() is called.
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }

        // Once either source reports a change, isTouch stays true for the life of the screen.
        if(adapter.setIsTouch()){
            isTouch=true;
        }


        // Prompts only for unsaved changes; otherwise back behaves as usual.
        if (!isSave&&isTouch) {

            if (hintPop == null) {
                popupWindowHint();
            } else {
                // When the prompt is already up, no second one is opened; it is only made
                // focusable with an empty background.
                if (hintPop.isShowing()) {
                    //设置PopWindow中区域之外的区域也是可以调用PopWindow中的按钮的监听器
                    hintPop.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    hintPop.setBackgroundDrawable(dw);
                } else {
                    popupWindowHint();
                }
            }

        } else {
            super.onBackPressed();
        }

    }

    public void setEmpty() {
        isEmpty = false;
    }

    /**
     * 弹出是否放弃本次修改
     */
    private void popupWindowHint() {
        // A fresh HintPop is built on each call; its confirm button closes the screen without
        // saving.
        hintPop = new HintPop(R.layout.pop_hint_message,
                AwardsActivity.this, "是否放弃本次修改？");
        if (hintPop != null) {
            if (hintPop.isShowing()) {
                hintPop.dismiss();
            } else {
                View popupView = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
                // The freshly inflated view serves only as the anchor; Gravity.FILL spreads the
                // prompt over the window.
                hintPop.showAtLocation(popupView, Gravity.FILL, 0, 0);
                hintPop.getContentView().findViewById(R.id.pop_hint_btn_confirm)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AwardsActivity.this.finish();
                            }
                        });
            }
        }
    }

    /**
     * Opens a dialog prefilled with year and name, showing each clear icon only when its value is
     * non-empty.
     */
    public void showDialog(String year,String name) {
        // 加载自定义对话框样式
        View layout = (LayoutInflater.from(this)).inflate(R.layout.awards_edittext_dialog, null);
        //自定义Dialog对象
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Not cancelable, so only the OK and cancel buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();

        final EditText awards_year = (EditText) layout.findViewById(R.id.awards_year);
        final EditText awards_name = (EditText) layout.findViewById(R.id.awards_name);
        final ImageView delete_year= (ImageView) layout.findViewById(R.id.delete_year);
        final ImageView delete_name= (ImageView) layout.findViewById(R.id.delete_name);

        if(!"".equals(year)){
            awards_year.setText(year);
            delete_year.setVisibility(View.VISIBLE);
        }else{
            delete_year.setVisibility(View.GONE);
        }
        if(!"".equals(name)){
            awards_name.setText(name);
            delete_name.setVisibility(View.VISIBLE);
        }else{
            delete_name.setVisibility(View.GONE);
        }

        TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AwardsBean bean = new AwardsBean();
                bean.setYear(awards_year.getText().toString());
                bean.setName(awards_name.getText().toString());

                // OK appends a new row rather than editing one, and does no checks; the checks run
                // when saving.
                awards.add(awards.size(), bean);
                adapter.setListData(awards);

                dialog.dismiss();

            }

        });

        TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        delete_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awards_year.setText("");
            }
        });

        delete_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awards_name.setText("");
            }
        });
    }

    /**
     * 点击事件集合
     */
    public class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //返回按钮
                case R.id.awards_back:

                    // Same steps as onBackPressed, except this path calls finish directly instead
                    // of the default back handling.
                    if (imm.isActive() && getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(), 0);
                    }


                    if(adapter.setIsTouch()){
                        isTouch=true;
                    }


                    if (!isSave&&isTouch) {

                        if (hintPop == null) {
                            popupWindowHint();
                        } else {
                            if (hintPop.isShowing()) {
                                //设置PopWindow中区域之外的区域也是可以调用PopWindow中的按钮的监听器
                                hintPop.setFocusable(true);
                                ColorDrawable dw = new ColorDrawable();
                                hintPop.setBackgroundDrawable(dw);
                            } else {
                                popupWindowHint();
                            }
                        }

                    } else {
                        AwardsActivity.this.finish();
                    }

                    break;
                //保存
                case R.id.saveAwards:

                    // Checks the adapter's current rows, not the awards field.
                    List<AwardsBean> list = adapter.getListData();
                    if(list.size()>0){

                        for (int i=0;i<list.size();i++) {
                            // Reset to true for each row, so it ends true only if no row hit a
                            // break; the first failing row shows its message and stops the loop.
                            issave = true;
                            AwardsBean b = list.get(i);

                            // && binds tighter than ||, so this rejects rows where exactly one of
                            // name and year is filled.
                            if ("".equals(b.getName()) && !"".equals(b.getYear()) || "".equals(b.getYear()) && !"".equals(b.getName())) {
                                issave = false;
                                Toast.makeText(AwardsActivity.this.getApplicationContext(), "请填写年份/奖项", Toast.LENGTH_SHORT).show();
                                break;
                            } else if (b.getName().length() > 30) {
                                issave = false;
                                Toast.makeText(AwardsActivity.this.getApplicationContext(), "奖项内容最多30个字", Toast.LENGTH_SHORT).show();
                                break;
                            } else if (!"".equals(b.getYear())&&!isNum(b.getYear())) {
                                issave = false;
                                Toast.makeText(AwardsActivity.this.getApplicationContext(), "请输入正确的年份", Toast.LENGTH_SHORT).show();
                                break;
                            } else if (!"".equals(b.getYear())&&!(b.getYear().startsWith("1") || b.getYear().startsWith("2"))) {
                                issave = false;
                                Toast.makeText(AwardsActivity.this.getApplicationContext(), "请输入正确的年份", Toast.LENGTH_SHORT).show();
                                break;
                            } else if (!"".equals(b.getYear())&&b.getYear().length() != 4) {
                                issave = false;
                                Toast.makeText(AwardsActivity.this.getApplicationContext(), "请输入正确的年份", Toast.LENGTH_SHORT).show();
                                break;
                            }

                        }


                        // isSave is set before the request finishes and cleared again if the save
                        // fails, so back asks once more.
                        if(issave) {
                            isSave = true;
                            saveAward(list);
                        }

                    }else{
                        // An empty list is saved directly, sending an empty "honour" array.
                        isSave = true;
                        saveAward(list);
                    }

                    break;
                case R.id.addAwards:

                    // Adding a row counts as a change, so leaving afterwards prompts.
                    isTouch=true;

                    // 添加奖项
                    addAward();
                    break;

            }
        }
    }


}
