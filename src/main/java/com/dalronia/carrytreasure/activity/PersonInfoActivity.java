/*
 * Shows the signed-in user's personal profile for editing and sends the changes to the server.
 * initUI fills the fields from JSON stored in the "GetDevice" preferences and resolves stored
 * province and city codes to names using a list parsed from the "Commonality" preferences. The
 * isTouch flag records any edit, and isSave records a save that is in progress or done. Together
 * they decide whether leaving the screen asks first and whether saving is allowed. saveData posts
 * the form as JSON and closes the activity once the server reports success.
 */
package com.dalronia.carrytreasure.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.bean.City;
import com.dalronia.carrytreasure.bean.Province;
import com.dalronia.carrytreasure.parserjson.GetCityParser;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.AreaPopView;
import com.dalronia.carrytreasure.view.HintPop;
import com.dalronia.saleshelper.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.perinfo_back)
    LinearLayout perinfo_back;
    /**
     * Root layout of the screen; touches on it hide the soft keyboard (see initMonitor).
     */
    @ViewInject(R.id.activity_personinfo)
    LinearLayout activity_personinfo;

    //姓名
    @ViewInject(R.id.perName)
    EditText name;
    //微信号
    @ViewInject(R.id.perQQ)
    EditText wchat;
    //邮箱
    @ViewInject(R.id.perMail)
    EditText mail;
    //生效省市
    @ViewInject(R.id.perAddress)
    TextView address;

    //保存
    @ViewInject(R.id.saveinfo)
    LinearLayout saveinfo;

    //输入框管理器
    InputMethodManager imm;
    // 应用程序类
    final AppApplication app = AppApplication.getApp();
    //个人信息,行业证书，从业年限
    @ViewInject(R.id.perCertCode)
    EditText certcode;
    @ViewInject(R.id.perEngagedyear)
    EditText engagedyear;
    /**
     * Province code, first read from the stored card JSON and replaced when the area picker
     * returns a choice; sent as "province" by saveData.
     */
    String  procode;//自己填写的省
    /**
     * City code paired with procode; sent as "city" by saveData.
     */
    String citycode;//自己选的市
    /**
     * Real-name audit status; when it is PASSED or REVIEW, the name field is locked in initUI.
     */
    String auditstatus;
    AreaPopView view;
    HintPop hintPop;
    /**
     * True once any of the five text fields changes or the address picker is tapped; saving needs
     * it, and it is one of the two conditions for the discard prompt.
     */
    boolean isTouch=  false;
    /**
     * Set when a save request is sent and cleared when that request fails, so the discard prompt
     * stays away while a save is pending or has succeeded.
     */
    boolean isSave = false;
    String userid;//个人id
    /**
     * JSON profile read from the "CardDatas" preference; an empty string means there is nothing to
     * pre-fill.
     */
    String datas="";
    /*基础信息*/
    SharedPreferences sharedPreferences,sharedPreference;
    /**
     * Provinces with their cities, parsed from the "Common" preference; stays null when that
     * string is empty, which skips code-to-name resolution and keeps the area picker from opening.
     */
    List<Province> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true, R.color.titlecolor);
        setContentView(R.layout.activity_personinfo);
        // Views must be injected before initUI and initMonitor touch them. initMonitor runs after
        // initUI, so the text set while pre-filling does not fire the watchers or set isTouch.
        ViewUtils.inject(this);
        initUI();
        initMonitor();
    }

    /**
     * Loads stored state and fills the form. It only reads preferences and sets views; nothing
     * here marks the form as edited.
     */
    public void initUI(){
        sharedPreferences = getSharedPreferences("GetDevice",0);
        userid = sharedPreferences.getString("userid","");
        datas = sharedPreferences.getString("CardDatas","");
        auditstatus = sharedPreferences.getString("auditstatus","");//实名认证状态
        imm  = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        //基础信息
        sharedPreference = getSharedPreferences("Commonality",0);
        String data = sharedPreference.getString("Common","");
        if (!"".equals(data)){
            list = GetCityParser.getParser(data);
        }
        //实名认证已通过或审核中
        if ("PASSED".equalsIgnoreCase(auditstatus)||"REVIEW".equalsIgnoreCase(auditstatus)){
            // Status is compared without regard to case; a locked name field cannot take focus and
            // is shown in grey.
            name.setFocusable(false);
            name.setTextColor(Color.parseColor("#999999"));
        }

        if (!"".equals(datas)){
            try {
                JSONObject obj = new JSONObject(datas);
                if (obj!=null){
                    // org.json getString throws JSONException when a key is absent, so one missing
                    // key skips every field after it; the catch only logs.
                    String username = obj.getString("username");
                    if (!"".equals(username)){
                        name.setText(username);
                        // Puts the cursor at the end of the restored text; the same pattern
                        // repeats for each field below.
                        name.setSelection(username.length());
                    }
                    if (!"".equals(obj.getString("wchat"))){
                        wchat.setText(obj.getString("wchat"));
                        wchat.setSelection(obj.getString("wchat").length());
                    }
                    if (!"".equals(obj.getString("mail"))){
                        mail.setText(obj.getString("mail"));
                        mail.setSelection(obj.getString("mail").length());
                    }

                    //生效省市
                    procode = obj.getString("province");
                    citycode = obj.getString("city");
                    String proname="",cityname="";
                    // Both codes must be non-empty and the list loaded. Provinces match by code
                    // ignoring case and cities match exactly, and each match also updates the
                    // application's province or city. A matched province with no matching city
                    // shows "Province-"; no match at all shows "-".
                    if (!"".equals(procode)&&!"".equals(citycode)&&list!=null) {
                        for (Province p : list) {
                            if (procode.equalsIgnoreCase(p.getCitycode())) {
                                proname = p.getCityname();
                                app.setProvince(proname) ;
                                for (City c : p.getList()) {
                                    if (citycode.equals(c.getCitycode())) {
                                        cityname = c.getCityname();
                                        app.setCity(cityname);
                                    }
                                }
                            }
                        }
                        address.setText(proname+"-"+cityname);
                    }
                    //行业证书，从业年限
                    if (!"".equals(obj.getString("certcode"))){
                        certcode.setText(obj.getString("certcode"));
                        certcode.setSelection(obj.getString("certcode").length());}
                    if (!"".equals(obj.getString("engagedyear"))) {
                        engagedyear.setText(obj.getString("engagedyear"));
                        engagedyear.setSelection(obj.getString("engagedyear").length());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wires the click handlers, tap-outside keyboard hiding, and the text watchers that set
     * isTouch.
     */
    public void initMonitor(){
        perinfo_back.setOnClickListener(this);
        saveinfo.setOnClickListener(this);
        address.setOnClickListener(this);

        //点击空白处回收键盘
        activity_personinfo.setOnTouchListener(new View.OnTouchListener() {
            // Returns the result of hiding the keyboard, so the touch counts as consumed only when
            // a keyboard was actually hidden.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏软键盘
                return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });

        // Only onTextChanged does anything. Any change, even typing the original text back, sets
        // isTouch, and nothing here clears it again.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTouch = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        wchat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTouch = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTouch = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        certcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTouch = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        engagedyear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTouch = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 判断邮箱是否合法
     */
    public boolean checkMailFormat(String mailText) {
        // Local part of letters, digits, '_', '-' and '.'. After '@' comes either a bracket with
        // three dotted numeric groups or one or more dot-terminated labels. It ends with 2 to 4
        // letters or 1 to 3 digits and an optional ']'. A final label of one letter or five
        // letters fails.
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mailText);
        return matcher.matches();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back button, save button and address field by view id.
        switch (v.getId()){
            case R.id . perinfo_back:
                // A prompt appears only when something was edited and no save is pending or done;
                // otherwise the activity closes at once.
                if (!isSave && isTouch){
                    if (hintPop == null){
                        popupWindowHint();
                    }else if (hintPop.isShowing()) {
                        hintPop.setFocusable(true);
                        ColorDrawable dw = new ColorDrawable();
                        hintPop.setBackgroundDrawable(dw);
                    }else {
                        popupWindowHint();
                    }
                }else {
                    finish();
                }
                break;
            case R.id.saveinfo:
                //保存数据
                if (!isTouch){
                    Toast.makeText(getApplicationContext(),"\u4fdd\u5b58\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Name is required. Mail is optional but must pass checkMailFormat when it is
                // filled in.
                if ("".equals(name.getText().toString())){
                    Toast.makeText(getApplicationContext(),"\u8bf7\u586b\u5199\u59d3\u540d",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!"".equals(mail.getText().toString())){
                    boolean b = checkMailFormat(mail.getText().toString());
                    if (!b) {//邮箱格式不正确
                        Toast.makeText(getApplicationContext(),"\u90ae\u7bb1\u683c\u5f0f\u4e0d\u6b63\u786e",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                saveData();
                break;
            case R.id.perAddress:
                // Opening the picker counts as an edit even if the user picks nothing.
                isTouch = true;
                if (imm.isActive()) {    //一直是活动状态
                    // 隐藏输入法
                    imm.hideSoftInputFromWindow(saveinfo.getApplicationWindowToken(), 0);
                }
                // Without a loaded province list the picker is never built, and the tap only hides
                // the keyboard.
                if (list != null&&list.size()>0) {
                    // A new picker is built on each tap; its callback writes the chosen text to
                    // the address field and stores both codes for saveData.
                    view = new AreaPopView("0", list, R.layout.pop_choicearea, getApplicationContext(), new AreaPopView.BackResults() {
                        @Override
                        public void sendResult(String result, String proCode,String cityCode) {
                            address.setText(result);
                            procode = proCode;
                            citycode = cityCode;
                        }
                    });
                    //已显示则关闭，否则从底部弹出
                    if (view!=null) {
                        if (view.isShowing()) {
                            view.dismiss();
                        }else{
                            view.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 修改保存信息
     */
    public void saveData(){
        //收起软键盘
        if (imm.isActive()) {    //一直是活动状态
            // 隐藏输入法
            imm.hideSoftInputFromWindow(saveinfo.getApplicationWindowToken(), 0);
        }
        // The body takes the current text of each field plus the procode and citycode held in
        // memory, which may still be the stored values if the picker was never used.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid",userid);
            obj.put("mail",mail.getText().toString());
            obj.put("wchat",wchat.getText().toString());
            obj.put("username",name.getText().toString());
            obj.put("certcode",certcode.getText().toString());
            obj.put("engagedyear",engagedyear.getText().toString());
            obj.put("address",address.getText().toString());
            obj.put("province",procode);
            obj.put("city",citycode);
            // isSave is set before the request returns and cleared again if the save fails, so
            // back and the title back button ask once more.
            isSave = true;
            // Posts the JSON to the CRD_02 endpoint. A response whose "status" is the string "0"
            // counts as success; any other status or unparsable body clears isSave.
            XutilsRequest.request(Constant.CRD_02, getApplicationContext(), obj.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("status")&&"0".equals(obj.getString("status"))){
                            // The activity finishes before the toast; the toast uses the
                            // application context, so it still shows after the screen closes.
                            finish();
                            Toast.makeText(getApplicationContext(),"\u4fdd\u5b58\u6210\u529f",Toast.LENGTH_SHORT).show();
                        } else {
                            isSave = false;
                        }
                    } catch (JSONException e) {
                        isSave = false;
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestFaile(String data) {
                    // On transport failure, isSave is reset and a network error toast is shown;
                    // the entered data stays in the fields.
                    isSave = false;
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否放弃修改警告
     */
    private void popupWindowHint() {
        // Builds a new full-screen confirmation popup each time it is called and replaces any
        // earlier hintPop reference.
        hintPop = new HintPop(R.layout.pop_hint_message, PersonInfoActivity.this, "\u662f\u5426\u653e\u5f03\u672c\u6b21\u4fee\u6539\uff1f");
        if (hintPop != null) {
            if (hintPop.isShowing()) {
                hintPop.dismiss();
            } else {
                View popView = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
                hintPop.showAtLocation(popView, Gravity.FILL, 0, 0);

                // Only the confirm button is wired here; it closes the activity and drops the
                // unsaved edits.
                hintPop.getContentView().findViewById(R.id.pop_hint_btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title back button: with unsaved edits the discard prompt is shown or
        // refocused; otherwise the default back handling closes the activity.
        if (!isSave&&isTouch){
            if (hintPop==null){
                popupWindowHint();}
            else {
                if (hintPop.isShowing()) {
                    hintPop.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    hintPop.setBackgroundDrawable(dw);
                }else {
                    popupWindowHint();}
            }
        }else {
            super.onBackPressed();
        }
    }
}
