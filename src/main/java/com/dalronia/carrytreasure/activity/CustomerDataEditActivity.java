/*
 * Lets a user create or edit one customer record: name, sex, birthday, income band, a list of
 * mobile numbers, tags, a memo and pictures. onCreate calls initParam, which reads the intent
 * extras and binds the views, and then parseData, which fills the views, builds one editable row
 * per mobile and wires the listeners. initUI then asks the server for a new custid when none is
 * known. Edits are kept in the instance fields and in the entry objects of mobilelist, and save()
 * posts them all under CST_02_2. Pictures are uploaded on a background thread and the grid is
 * reloaded through CST_02_1. Tags and pictures live in public static lists read by the static
 * adapters.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.app.AppManager;
import com.dalronia.carrytreasure.bean.Customer_data_param;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.activity.customer.CustomerTagActivity;
import com.dalronia.carrytreasure.fragment.CustFragment;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.StringUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CustomerPopMethod;
import com.dalronia.carrytreasure.view.DateTimePickDialogUtil;
import com.dalronia.carrytreasure.view.HintPop;
import com.dalronia.carrytreasure.view.MenuPop;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.saleshelper.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDataEditActivity extends BaseActivity implements View.OnClickListener{
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ssbd/CustomerPic/";
    /**
     * Tags of the customer being edited. The field is static, so it is reachable beyond this
     * instance, and parseData replaces it on every load. parseData also makes sure it is non-null,
     * because TagAdapter and save() read it without checks.
     */
    public static List<Customer_data_param.Taglist> taglist;
    public static TagAdapter newTagAdapter;
    public static PicAdapter newPicAdapter;
    /**
     * picurllist and spicurllist are treated as index-aligned. deletePic reads the picurl at a
     * position from picurllist and, on success, removes that same position from both lists.
     * PicAdapter draws only spicurllist.
     */
    public static List<Follow_Record_Params.Piclist> picurllist;
    public static List<Follow_Record_Params.Piclist> spicurllist;
    /**
     * Mobile entries. Each editable row keeps a reference to its own entry and writes its trimmed
     * text into it, so save() reads the current numbers from here rather than from the views. A
     * row that is deleted, or left blank when it loses focus, removes its entry.
     */
    public List<Customer_data_param.Moblelist> mobilelist;
    private Context context;
    private InputMethodManager imm;
    private RelativeLayout btn_name;
    private TextView tv_name_tag;
    private EditText tv_name;
    private RelativeLayout btn_sex;
    private TextView tv_sex_tag;
    private TextView tv_sex;
    private RelativeLayout btn_birthday;
    private TextView tv_birthday_tag;
    private EditText tv_birthday;
    private LinearLayout more_mobile;
    private RelativeLayout btn_add_mobile;
    private RelativeLayout btn_income;
    private TextView tv_income_tag;
    private TextView tv_income;
    private LinearLayout tagArea;
    public static TextView customerTagLine;
    public static MyGridView customerTag;
    private LinearLayout remarkArea;
    private EditText tv_remark;
    private MyGridView customerPic;
    private LinearLayout btn_back;
    private TextView customer_save;
    private String data;
    private Intent intent;
    private String userid;
    private String custid;
    private String custname;
    /**
     * Name as loaded, or empty when no data was passed. It is put back into the name field when
     * that field loses focus while empty.
     */
    private String originalName;
    private String sex;
    /**
     * Birthday as received, or an empty string when absent. The picker code splits it on "-" to
     * build the picker's starting date.
     */
    public static String birthday;
    private String salary;
    private String memo;
    private ImageView name_wiper;
    /**
     * Four background drawables for the tag chips. TagAdapter picks one with nextInt(4), whose
     * range 0..3 matches this array's length, so that bound has to change if entries are added or
     * removed.
     */
    int[] res = new int[]{
            R.drawable.mainprod01,
            R.drawable.mainprod02,
            R.drawable.mainprod03,
            R.drawable.mainprod04,
    };
    /**
     * The same activity as context. It is used for the SettingsHelper flags and the broadcast sent
     * after a successful save.
     */
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initParam, because initParam looks up every view.
        // initParam must run before initUI, because initUI depends on custid, which parseData may
        // reset to an empty string.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);
        mContext = this;
        setContentView(R.layout.activity_customer_record_edit);
        AppManager.getAppManager().addActivity(this);
        initParam();
        initUI();
    }

    /**
     * Reads the intent extras, binds the views, and creates the adapters and the handler. It calls
     * parseData last, because parseData needs all of these in place.
     */
    public void initParam(){
        context = this;
        intent = getIntent();
        userid = intent.getStringExtra("userid");
        custid = intent.getStringExtra("custid");
        data = intent.getStringExtra("data");
        isCreate = intent.getBooleanExtra("create",false);
        tv_name_tag = findViewById(R.id.tv_name_tag);
        tv_name = findViewById(R.id.tv_name);
        tv_sex_tag = findViewById(R.id.tv_sex_tag);
        tv_sex = findViewById(R.id.tv_sex);
        tv_birthday_tag = findViewById(R.id.tv_birthday_tag);
        tv_birthday = findViewById(R.id.tv_birthday);
        // The birthday field is made non-focusable, so a tap reaches onClick, which opens the date
        // picker, instead of raising the keyboard.
        tv_birthday.setFocusable(false);
        more_mobile = findViewById(R.id.more_mobile);
        btn_add_mobile = findViewById(R.id.btn_add_mobile);
        tv_income_tag = findViewById(R.id.tv_income_tag);
        tv_income = findViewById(R.id.tv_income);
        tagArea = findViewById(R.id.tagArea);
        customerTagLine = findViewById(R.id.customerTagLine);
        customerTag = findViewById(R.id.customerTag);
        remarkArea = findViewById(R.id.remarkArea);
        tv_remark = findViewById(R.id.tv_remark);
        customerPic = findViewById(R.id.customerPic);
        btn_name = findViewById(R.id.btn_name);
        btn_sex = findViewById(R.id.btn_sex);
        btn_birthday = findViewById(R.id.btn_birthday);
        btn_income = findViewById(R.id.btn_income);
        btn_back = findViewById(R.id.btn_back);
        customer_save = findViewById(R.id.customer_save);
        name_wiper = findViewById(R.id.name_wiper);
        // The adapters are static and rebuilt on every initParam, so the static fields always
        // point to the adapters of the most recently created screen.
        newTagAdapter = new TagAdapter();
        newPicAdapter = new PicAdapter();
        // The handler is created on the main thread, so it is bound to the main looper.
        // uploadNewPhoto posts to it from the upload thread.
        myHandler = new MyHandler();
        parseData(data);
    }

    public void initUI(){
        // Without a custid, a record holding only userid and empty mobile and tag lists is created
        // under CST_02_2, and the returned custid is kept. Picture uploads and save() then refer
        // to that record. Until the reply arrives custid stays empty. A failure only shows a
        // toast; the add-picture tile then repeats this request on its next tap.
        if(TextUtils.isEmpty(custid)){
            try{
                JSONObject objectlist_request = new JSONObject();
                objectlist_request.put("userid",userid);
                objectlist_request.put("mobilelist",new JSONArray());
                objectlist_request.put("taglist",new JSONArray());
                XutilsRequest.request(Constant.CST_02_2, context, objectlist_request.toString(), new IRequestable() {
                    @Override
                    public void requestGetData(String data) {
                        bean_list_responds = new Gson();
                        beanDetail = bean_list_responds.fromJson(data, Customer_data_param.class);
                        custid = beanDetail.custid;
                    }

                    @Override
                    public void requestFaile(String data) {
                        Toast.makeText(context, "当前网络状况不佳，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces both picture lists with those from a fresh customer response and redraws the grid.
     * A missing or empty spicurllist becomes an empty list, so PicAdapter.getCount stays valid.
     * This method can only make the grid visible; it never hides it.
     */
    public void updatePic(String data){
        bean_list_responds = new Gson();
        beanDetail = bean_list_responds.fromJson(data, Customer_data_param.class);
        picurllist = beanDetail.picurllist;
        spicurllist = beanDetail.spicurllist;
        if(spicurllist != null && spicurllist.size() >0){
            customerPic.setVisibility(View.VISIBLE);
        }else{
            spicurllist = new ArrayList<Follow_Record_Params.Piclist>();
        }
        newPicAdapter.notifyDataSetChanged();
    }

    /**
     * The parser and the last parsed response. Both are reassigned by every parse, including the
     * custid replies.
     */
    private Gson bean_list_responds;
    private Customer_data_param beanDetail;

    /**
     * Copies a customer JSON into the fields and views. When no data was passed it resets every
     * field to empty instead, and that branch also blanks custid, so initUI creates a new record.
     * Every text view gets its text before its TextWatcher is attached further down, so loading
     * never sets isTouch. mobilelist, taglist and spicurllist are made non-null, because save(),
     * the adapters and the row listeners use them unchecked.
     */
    public void parseData(String data){
        if(!TextUtils.isEmpty(data)){
            bean_list_responds = new Gson();
            beanDetail = bean_list_responds.fromJson(data, Customer_data_param.class);
            custname = beanDetail.custname;
            originalName = beanDetail.custname;
            sex = beanDetail.sex;
            if(!TextUtils.isEmpty(beanDetail.birthday)){
                birthday = beanDetail.birthday;
            }else{
                birthday = "";
            }
            salary = beanDetail.salary;
            mobilelist = beanDetail.mobilelist;
            taglist = beanDetail.taglist;
            memo = beanDetail.memo;
            picurllist = beanDetail.picurllist;
            spicurllist = beanDetail.spicurllist;
            if(mobilelist == null){
                mobilelist = new ArrayList<Customer_data_param.Moblelist>();
            }
            if(taglist == null){
                taglist = new ArrayList<Customer_data_param.Taglist>();
            }
            if(spicurllist == null){
                spicurllist = new ArrayList<Follow_Record_Params.Piclist>();
            }
        }else{
            custid = "";
            originalName = "";
            sex = "";
            birthday = "";
            salary = "";
            memo = "";
            mobilelist = new ArrayList<Customer_data_param.Moblelist>();
            taglist = new ArrayList<Customer_data_param.Taglist>();
            picurllist = new ArrayList<Follow_Record_Params.Piclist>();
            spicurllist = new ArrayList<Follow_Record_Params.Piclist>();
        }
        // A field only gets the default_text colour and a value when the value is non-empty.
        // Otherwise the text and colour from the layout stay.
        if(!TextUtils.isEmpty(custname)){
            tv_name.setTextColor(getResources().getColor(R.color.default_text));
            tv_name.setText(custname);
        }
        if(!TextUtils.isEmpty(sex)){
            tv_sex.setTextColor(getResources().getColor(R.color.default_text));
            tv_sex.setText(sex);
        }
        if(!TextUtils.isEmpty(birthday)){
            tv_birthday.setTextColor(getResources().getColor(R.color.default_text));
            tv_birthday.setText(birthday);
        }
        // One inflated row per stored mobile. Each row captures its entry ct, so edits, deletion
        // and blank-on-blur all act on that same object inside mobilelist. Stored numbers start
        // non-focusable and become editable only after a tap on the row or the field.
        if(mobilelist != null && mobilelist.size()>0){
            more_mobile.removeAllViews();
            for(int i =0;i<mobilelist.size();i++){
                final Customer_data_param.Moblelist ct = mobilelist.get(i);
                final View other_mobile = LayoutInflater.from(context).inflate(R.layout.item_customer_edit_more_mobile,null);
                final EditText tv_mobile = other_mobile.findViewById(R.id.tv_mobile);
                final ImageView mobile_delete_more = other_mobile.findViewById(R.id.mobile_delete_more);
                tv_mobile.setText(mobilelist.get(i).mobile);
                tv_mobile.setFocusable(false);
                final ImageView mobile_wiper = (ImageView) other_mobile.findViewById(R.id.mobile_wiper);
                mobile_wiper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_mobile.setText("");
                    }
                });
                mobile_delete_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting hides the row rather than detaching the view, and drops ct from
                        // mobilelist so save() no longer sends that number.
                        other_mobile.setVisibility(View.GONE);
                        more_mobile.invalidate();
                        if(ct != null){
                            mobilelist.remove(ct);
                        }
                    }
                });
                other_mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Focus is enabled only on a tap, so the keyboard opens for this row
                        // alone, not when the screen appears.
                        tv_mobile.setFocusable(true);
                        tv_mobile.setFocusableInTouchMode(true);
                        tv_mobile.requestFocus();
                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(tv_mobile, InputMethodManager.SHOW_FORCED);
                    }
                });
                tv_mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_mobile.setFocusable(true);
                        tv_mobile.setFocusableInTouchMode(true);
                        tv_mobile.requestFocus();
                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(tv_mobile, InputMethodManager.SHOW_FORCED);
                    }
                });
                tv_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On blur the field is locked again and the keyboard hidden. A row whose
                        // text trims to empty is hidden and its entry removed. For example,
                        // clearing a stored number and then tapping elsewhere drops that number
                        // from the next save.
                        if (!hasFocus) {
                            tv_mobile.setFocusable(false);
                            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(tv_mobile.getApplicationWindowToken(), 0);
                            }
                            mobile_wiper.setVisibility(View.GONE);
                            if(TextUtils.isEmpty(tv_mobile.getText().toString().trim())){
                                other_mobile.setVisibility(View.GONE);
                                more_mobile.invalidate();
                                if(ct != null){
                                    mobilelist.remove(ct);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(tv_mobile.getText().toString().trim())) {
                                mobile_wiper.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                tv_mobile.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // ct is updated on every keystroke, so mobilelist is always current and
                        // save() needs no pass over the views.
                        ct.mobile = s.toString().trim();
                        if (!TextUtils.isEmpty(s.toString().trim())) {
                            mobile_wiper.setVisibility(View.VISIBLE);
                        }else{
                            mobile_wiper.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                more_mobile.addView(other_mobile);
            }
        }else{
            // With no stored numbers, one blank row is shown and its empty entry is appended to
            // mobilelist. save() skips the entry while it is blank, and leaving the row blank
            // after focusing it hides the row and removes the entry.
            more_mobile.removeAllViews();
            final Customer_data_param.Moblelist ct = new Customer_data_param.Moblelist();
            final View other_mobile = LayoutInflater.from(context).inflate(R.layout.item_customer_edit_more_mobile,null);
            final EditText tv_mobile = other_mobile.findViewById(R.id.tv_mobile);
            final ImageView mobile_delete_more = other_mobile.findViewById(R.id.mobile_delete_more);
            tv_mobile.setText("");
            tv_mobile.setFocusable(false);
            final ImageView mobile_wiper = (ImageView) other_mobile.findViewById(R.id.mobile_wiper);
            mobile_wiper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_mobile.setText("");
                }
            });
            mobile_delete_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    other_mobile.setVisibility(View.GONE);
                    more_mobile.invalidate();
                    if(ct != null){
                        mobilelist.remove(ct);
                    }
                }
            });
            other_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_mobile.setFocusable(true);
                    tv_mobile.setFocusableInTouchMode(true);
                    tv_mobile.requestFocus();
                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tv_mobile, InputMethodManager.SHOW_FORCED);
                }
            });
            tv_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_mobile.setFocusable(true);
                    tv_mobile.setFocusableInTouchMode(true);
                    tv_mobile.requestFocus();
                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tv_mobile, InputMethodManager.SHOW_FORCED);
                }
            });
            tv_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        tv_mobile.setFocusable(false);
                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(tv_mobile.getApplicationWindowToken(), 0);
                        }
                        mobile_wiper.setVisibility(View.GONE);
                        if(TextUtils.isEmpty(tv_mobile.getText().toString().trim())){
                            other_mobile.setVisibility(View.GONE);
                            more_mobile.invalidate();
                            if(ct != null){
                                mobilelist.remove(ct);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(tv_mobile.getText().toString().trim())) {
                            mobile_wiper.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            tv_mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ct.mobile = s.toString().trim();
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        mobile_wiper.setVisibility(View.VISIBLE);
                    }else{
                        mobile_wiper.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mobilelist.add(ct);
            more_mobile.addView(other_mobile);
        }
        if(!TextUtils.isEmpty(salary)){
            tv_income.setTextColor(getResources().getColor(R.color.default_text));
            tv_income.setText(salary);
        }
        if(!TextUtils.isEmpty(memo)){
            tv_remark.setTextColor(getResources().getColor(R.color.default_text));
            tv_remark.setText(memo);
        }
        // The tag line and grid are only switched on when tags exist. An empty list keeps the
        // visibility set by the layout.
        if(taglist != null && taglist.size() >0){
            customerTagLine.setVisibility(View.VISIBLE);
            customerTag.setVisibility(View.VISIBLE);
        }
        if(spicurllist != null && spicurllist.size() >0){
            customerPic.setVisibility(View.VISIBLE);
        }

        // The adapters are attached only after the lists are non-null, since the grids call
        // getCount right away.
        customerTag.setAdapter(newTagAdapter);
        customerPic.setAdapter(newPicAdapter);

        btn_name.setOnClickListener(this);
        btn_sex.setOnClickListener(this);
        btn_birthday.setOnClickListener(this);
        btn_income.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        customer_save.setOnClickListener(this);
        tagArea.setOnClickListener(this);
        tv_remark.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        name_wiper.setOnClickListener(this);
        btn_add_mobile.setOnClickListener(this);

        // Name and memo start locked, so no keyboard appears on entry. onClick unlocks each one
        // when it is tapped.
        tv_name.setFocusable(false);
        tv_remark.setFocusable(false);

        tv_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the name empty puts originalName back. For example, clearing a loaded
                // name and tapping elsewhere restores it; for a new customer originalName is
                // empty, so the field stays empty.
                if(!hasFocus){
                    name_wiper.setVisibility(View.GONE);
                    if(tv_name.getText().toString().trim().length() ==0){
                        tv_name.setText(originalName);
                    }
                }else{
                    name_wiper.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change counts as an edit for the back-button prompt. When the text becomes
                // empty a toast is shown, but custname keeps its previous value, so custname
                // always holds the last non-empty trimmed text.
                isTouch = true;
                if(s.length() == 0){
                    Toast.makeText(context, "客户姓名为必填项", Toast.LENGTH_SHORT).show();
                }else{
                    custname = s.toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The memo is stored trimmed, and it may be empty.
                isTouch = true;
                memo = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * isSave becomes true once the server accepts save(). isTouch becomes true once the user edits
     * text or opens a picker. btn_back finishes directly when isSave is true or isTouch is false;
     * otherwise it asks before discarding.
     */
    private boolean isSave = false;
    private boolean isTouch = false;
    /**
     * Sends the whole record under CST_02_2, the same operation initUI uses to create an empty
     * record, with custid naming the record to fill. Nothing is sent while custname is empty.
     * Errors while building the JSON are only printed.
     */
    public void save(){
        try {
            if(TextUtils.isEmpty(custname)){
                Toast.makeText(context,"请填写客户姓名",Toast.LENGTH_SHORT).show();
            }else {
                JSONArray mobilelistArr = new JSONArray();
                // Only non-empty mobiles are sent. The taglist loop assumes taglist is non-null,
                // which parseData guarantees.
                if (mobilelist.size() > 0) {
                    for (int i = 0; i < mobilelist.size(); i++) {
                        JSONObject object = new JSONObject();
                        if (!TextUtils.isEmpty(mobilelist.get(i).mobile)) {
                            object.put("mobile", mobilelist.get(i).mobile);
                            mobilelistArr.put(object);
                        }
                    }
                }
                JSONArray tagArr = new JSONArray();
                if (taglist.size() > 0) {
                    for (int i = 0; i < taglist.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("tag", taglist.get(i).tag);
                        tagArr.put(object);
                    }
                }
                JSONObject objectlist_request = new JSONObject();
                objectlist_request.put("userid", userid);
                objectlist_request.put("custid", custid);
                objectlist_request.put("custname", custname);
                objectlist_request.put("sex", sex);
                objectlist_request.put("birthday", birthday);
                objectlist_request.put("salary", salary);
                objectlist_request.put("mobilelist", mobilelistArr);
                objectlist_request.put("taglist", tagArr);
                objectlist_request.put("memo", memo);
                XutilsRequest.request(Constant.CST_02_2, context, objectlist_request.toString(), new IRequestable() {
                    @Override
                    public void requestGetData(String data) {
                        // isCreate only chooses the success toast text. The code after finish()
                        // still runs, because finish() only schedules the close. It sets the two
                        // SettingsHelper flags and sends the CHANGE_FRAGMENT broadcast through
                        // mContext.
                        if(isCreate){
                            Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        }
                        ((Activity) context).finish();
                        isSave = true;
                        SettingsHelper.setIsResquest(mContext, true);
                        Intent intent = new Intent();
                        intent.setAction(Constant.CHANGE_FRAGMENT);
                        intent.putExtra("type", CustFragment.CHANGE_YES);
                        mContext.sendBroadcast(intent);
                        SettingsHelper.setFreshEventList(mContext, true);
                    }

                    @Override
                    public void requestFaile(String data) {
                        Toast.makeText(context, "当前网络状况不佳，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the server, under CST_02_3, to delete the picture whose picurl sits at this position in
     * picurllist. The same index is removed from both lists only after the server replies, so a
     * failed request leaves the grid unchanged. position is the one bound when the tile was drawn;
     * the redraw after removal rebinds every tile.
     */
    public void deletePic(final int position){
        try{
            JSONArray picurllistdel = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("picurl",picurllist.get(position).picurl);
            picurllistdel.put(object);
            JSONObject objectlist_request = new JSONObject();
            objectlist_request.put("userid",userid);
            objectlist_request.put("custid",custid);
            objectlist_request.put("picurllistdel", picurllistdel);
            XutilsRequest.request(Constant.CST_02_3, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    spicurllist.remove(position);
                    picurllist.remove(position);
                    newPicAdapter.notifyDataSetChanged();
                }

                @Override
                public void requestFaile(String data) {
                    Toast.makeText(context, "当前网络状况不佳，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private MenuPop menuWindow; // 上传图片弹出框
    /**
     * Kept because the camera app writes to this file URI, which is passed as EXTRA_OUTPUT.
     * onActivityResult reads it back for request code 1.
     */
    private Uri origUri; // 原图保存Uri
    private Uri picUri;  // 待上传图片Uri
    /**
     * 上传图片方式弹出框的监听器
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_mycard_takePhoto:
                    // 打开拍照程序
                    startTakePhoto();
                    break;
                case R.id.dialog_mycard_pickPhoto:
                    // 打开图库选择图片
                    startImagePick();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 拍照获取图片
     */
    private void startTakePhoto() {
        // savePath stays empty when external storage is not mounted. The check below turns that
        // into a toast and an early return, so the camera is never launched without a target
        // folder.
        String savePath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/ssbd/Camera/";
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        // 没有挂载SD卡，无法保存文件
        if (StringUtils.isEmpty(savePath)) {
            Toast.makeText(context, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name is osc_ plus a yyyyMMddHHmmss timestamp plus .jpg, so two shots in the
        // same second map to the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String fileName = "osc_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        origUri = uri;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * 从图库选择图片
     */
    private void startImagePick() {
        // Below API 19 the generic content picker is used; from API 19 on, ACTION_PICK runs on the
        // MediaStore external images table. Both return the picked URI in the result data under
        // request code 3.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);//选择图片
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent, "选择图片"),
                    3);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent, "选择图片"),
                    3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent imageReturnIntent) {
        // Results other than RESULT_OK are ignored. The upload runs on a new thread because
        // Android throws NetworkOnMainThreadException for network I/O on the main thread. Camera
        // results use origUri, because that file URI was chosen before the camera was launched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 1:
                    setUri(origUri);
                    Thread t = new Thread(new MyThread());
                    t.start();
                    break;
                case 3:
                    setUri(imageReturnIntent.getData());
                    Thread t2 = new Thread(new MyThread());
                    t2.start();
                    break;
                default:
                    break;
            }
        }
    }

    public void setUri(Uri uri) {
        picUri = uri;
    }

    /**
     * Turns a URI into a file-system path. No scheme, or the file scheme, gives the URI path. The
     * content scheme queries MediaStore's DATA column and reads the first row. Any other scheme, a
     * null URI, an empty cursor or a missing column gives null. The cursor is closed whenever the
     * query returned one.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA },
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private MyHandler myHandler;// 图片上传过程中接收消息的handler
    /**
     * 上传图片到服务器
     */
    private void uploadNewPhoto() {
        // Nothing happens until a picture URI has been set.
        if (picUri != null) {
            String uploadUrl = Constant.getBANNERURL() + "/mingya/uploadcstimages.shtml";

            // The file is sent as a raw POST body, not a multipart form. optioncode, userid,
            // custid and extension travel as request headers, so custid must already be known
            // here.
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(uploadUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                Message msg = new Message();
                myHandler.sendMessage(msg);

                // 设置是否从HttpURLConnection读入
                httpURLConnection.setDoInput(true);
                // 设置是否向HttpURLConnection输出
                httpURLConnection.setDoOutput(true);
                // 设置是否使用缓存
                httpURLConnection.setUseCaches(false);
                // 设置以POST方式
                httpURLConnection.setRequestMethod("POST");
                // 设置Header
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                // 设置HttpURLConnection的字符编码
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                // 设置httpURLConnection的头部
                httpURLConnection.setRequestProperty("optioncode","CST-02-3");
                httpURLConnection.setRequestProperty("userid",userid);
                httpURLConnection.setRequestProperty("custid", custid);
                // The extension is the text after the last dot in the resolved path; for example,
                // /sdcard/ssbd/Camera/osc_x.jpg gives jpg. It falls back to png when the path is
                // null or has no dot past its first character. Every getRealFilePath call runs the
                // content query again.
                String extName = "png";
                if (getRealFilePath(context, picUri) != null && getRealFilePath(context, picUri).indexOf(".") > 0) {
                    extName = getRealFilePath(context, picUri).substring(getRealFilePath(context, picUri).lastIndexOf(".") + 1);
                }
                httpURLConnection.setRequestProperty("extension", extName);
                httpURLConnection.setRequestProperty("Content-Type", "binary/octet-stream");
                OutputStream outStream = httpURLConnection.getOutputStream();
                // 取得文件的FileInputStream

                FileInputStream fis = new FileInputStream(new File(getRealFilePath(context, picUri)));
                byte[] buffer = new byte[8192];
                int count = 0;
                // 读取文件
                while ((count = fis.read(buffer)) != -1) {
                    outStream.write(buffer, 0, count);
                }
                fis.close();
                outStream.flush();
                outStream.close();

                // 获取返回的数据
                InputStream is = httpURLConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, "utf-8");
                BufferedReader bReader = new BufferedReader(isr);
                // Only the first line of the response is read and URL-decoded before it is parsed
                // as JSON.
                String result = bReader.readLine();
                result = URLDecoder.decode(result, "utf-8");

                // The picture list is reloaded before the status is checked, so the grid refreshes
                // from the server whatever status comes back.
                initData();

                is.close();
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object2 = new JSONObject(result);
                    String status = object2.getString("status");
                    if ("0".equals(status)) {
                        Message msg2 = new Message();
                        myHandler.sendMessage(msg2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 上传图片的线程
     */
    class MyThread implements Runnable {
        public void run() {
            uploadNewPhoto();
        }
    }

    /**
     * Bound to the looper of the thread that creates it, which is the main thread in initParam.
     * handleMessage only defers to Handler.
     */
    class MyHandler extends Handler{
        public MyHandler(){

        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Fetches the customer under CST_02_1 and hands the reply to updatePic. A failed request is
     * ignored, so the grid stays as it was.
     */
    private void initData(){
        try {
            JSONObject objectlist_request = new JSONObject();
            objectlist_request.put("userid",userid);
            objectlist_request.put("custid", custid);
            XutilsRequest.request(Constant.CST_02_1, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    updatePic(data);
                }

                @Override
                public void requestFaile(String data) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private HintPop hintPop;
    /**
     * Builds a new HintPop on every call, so the pop is not yet showing and the else branch
     * displays it full-screen. Confirming closes the screen without saving.
     */
    private void popupWindowHint(){
        hintPop = new HintPop(R.layout.pop_hint_message,CustomerDataEditActivity.this,"是否放弃本次修改？");
        if(hintPop != null){
            if(hintPop.isShowing()){
                hintPop.dismiss();
            }else{
                View v = getLayoutInflater().inflate(R.layout.pop_hint_message,null);
                hintPop.showAtLocation(v, Gravity.FILL,0,0);
                //确认
                hintPop.getContentView().findViewById(R.id.pop_hint_btn_confirm).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Activity) context).finish();
                            }
                        }
                );
            }
        }
    }
    /**
     * Date text handed to the picker. It is rebuilt from birthday on every tap.
     */
    private String defaultDate;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_name:
                tv_name.setFocusable(true);
                tv_name.setFocusableInTouchMode(true);
                tv_name.requestFocus();
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(tv_name, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.btn_back:
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(tv_name.getApplicationWindowToken(), 0);
                }
                // The keyboard is hidden first, so it does not linger over the prompt or the
                // previous screen.
                if(isSave || !isTouch){
                    finish();
                }else{
                    if(hintPop == null){
                        popupWindowHint();
                    }else if(hintPop.isShowing()){
                        hintPop.setFocusable(true);
                        ColorDrawable dw = new ColorDrawable();
                        hintPop.setBackgroundDrawable(dw);
                    }else{
                        popupWindowHint();
                    }
                }
                break;
            case R.id.customer_save:
                //数据保存服务器
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(tv_name.getApplicationWindowToken(), 0);
                }
                save();
                break;
            case R.id.tv_name:
                tv_name.setFocusable(true);
                tv_name.setFocusableInTouchMode(true);
                tv_name.requestFocus();
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(tv_name, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.name_wiper:
                tv_name.setText("");
                break;
            case R.id.btn_sex:
                // Opening a picker counts as an edit, even if nothing is chosen. Name and memo are
                // locked and the keyboard hidden, so it does not stay over the pop.
                isTouch = true;
                tv_name.setFocusable(false);
                tv_remark.setFocusable(false);
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(tv_name.getApplicationWindowToken(), 0);
                }
                ArrayList<String> arr = new ArrayList<String>() ;
                arr.add("男");
                arr.add("女");
                // index1 marks the current choice for the pop. For example, tv_sex showing 女 gives
                // 1, and any text not in the list leaves -1. The chosen text is stored as sex
                // exactly as shown.
                int index1 = -1;
                for(int i=0;i<arr.size();i++){
                    if(arr.get(i).equals(tv_sex.getText().toString().trim())){
                        index1 = i;
                    }
                }
                CustomerPopMethod popview= new CustomerPopMethod("性别",index1,arr,R.layout.pop_paymethod,context,new CustomerPopMethod.BackResults() {
                    @Override
                    public void sendResult(String result,int position) {
                        tv_sex.setTextColor(getResources().getColor(R.color.default_text));
                        tv_sex.setText(result);
                        sex = result;
                    }
                });
                if (popview != null) {
                    if (popview.isShowing()) {
                        popview.dismiss();
                    } else {
                        popview.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.btn_birthday:
            case R.id.tv_birthday:
                isTouch = true;
                tv_name.setFocusable(false);
                tv_remark.setFocusable(false);
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(tv_name.getApplicationWindowToken(), 0);
                }
                // The birthday parts are joined with 年, 月 and 日 after the first, second and third
                // pieces; for example, 1990-5-12 becomes 1990年5月12日. A fourth piece would be
                // appended with no suffix. With no birthday, the picker starts at 1985年1月1日.
                // tv_birthday is passed to the picker.
                defaultDate = birthday;
                if(TextUtils.isEmpty(defaultDate)){
                    defaultDate = "1985年1月1日";
                }else{
                    String []dateArr = defaultDate.split("-");
                    defaultDate = "";
                    for(int i=0;i<dateArr.length;i++){
                        defaultDate = defaultDate.concat(dateArr[i]);
                        if(i==0){
                            defaultDate = defaultDate.concat("年");
                        }else if(i ==1){
                            defaultDate = defaultDate.concat("月");
                        }else if(i ==2){
                            defaultDate = defaultDate.concat("日");
                        }
                    }
                }
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        (Activity) context, defaultDate);
                dateTimePicKDialog.dateTimePicKDialog(context,tv_birthday);
                break;
            case R.id.btn_income:
                isTouch = true;
                tv_name.setFocusable(false);
                tv_remark.setFocusable(false);
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(tv_name.getApplicationWindowToken(), 0);
                }

                ArrayList<String> incomeOptions = new ArrayList<String>() ;
                incomeOptions.add("10w以下");
                incomeOptions.add("10w-30w");
                incomeOptions.add("30w以上");
                // Works like the sex picker. tv_income showing 10w-30w gives index 1, and the
                // choice is stored in salary as shown.
                int incomeIndex = -1;
                for(int i=0;i<incomeOptions.size();i++){
                    if(incomeOptions.get(i).equals(tv_income.getText().toString().trim())){
                        incomeIndex = i;
                    }
                }
                CustomerPopMethod incomePop= new CustomerPopMethod("收入",incomeIndex,incomeOptions,R.layout.pop_paymethod,context,new CustomerPopMethod.BackResults() {
                    @Override
                    public void sendResult(String result,int position) {
                        tv_income.setTextColor(getResources().getColor(R.color.default_text));
                        tv_income.setText(result);
                        salary = result;
                    }
                });
                if (incomePop != null) {
                    if (incomePop.isShowing()) {
                        incomePop.dismiss();
                    } else {
                        incomePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.btn_add_mobile:
                // Unlike the stored rows, a new row is focusable at once and the keyboard is
                // requested. Its entry joins mobilelist immediately, and if the row loses focus
                // while blank it is hidden and the entry removed again.
                final Customer_data_param.Moblelist ct = new Customer_data_param.Moblelist();
                final View other_mobile = LayoutInflater.from(context).inflate(R.layout.item_customer_edit_more_mobile,null);
                final EditText tv_mobile = other_mobile.findViewById(R.id.tv_mobile);
                final ImageView mobile_delete_more = other_mobile.findViewById(R.id.mobile_delete_more);
                //初始值为焦点
                tv_mobile.setFocusable(true);
                tv_mobile.setFocusableInTouchMode(true);
                tv_mobile.requestFocus();
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(tv_mobile, InputMethodManager.SHOW_FORCED);
                final ImageView mobile_wiper = (ImageView) other_mobile.findViewById(R.id.mobile_wiper);
                mobile_wiper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_mobile.setText("");
                    }
                });
                mobile_delete_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        other_mobile.setVisibility(View.GONE);
                        more_mobile.invalidate();
                        if(ct != null){
                            mobilelist.remove(ct);
                        }
                    }
                });
                other_mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_mobile.setFocusable(true);
                        tv_mobile.setFocusableInTouchMode(true);
                        tv_mobile.requestFocus();
                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(tv_mobile, InputMethodManager.SHOW_FORCED);
                    }
                });
                tv_mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_mobile.setFocusable(true);
                        tv_mobile.setFocusableInTouchMode(true);
                        tv_mobile.requestFocus();
                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(tv_mobile, InputMethodManager.SHOW_FORCED);
                    }
                });
                tv_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            tv_mobile.setFocusable(false);
                            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(tv_mobile.getApplicationWindowToken(), 0);
                            }
                            mobile_wiper.setVisibility(View.GONE);
                            if(TextUtils.isEmpty(tv_mobile.getText().toString().trim())){
                                other_mobile.setVisibility(View.GONE);
                                more_mobile.invalidate();
                                if(ct != null){
                                    mobilelist.remove(ct);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(tv_mobile.getText().toString().trim())) {
                                mobile_wiper.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                tv_mobile.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clearing an added row empties its entry, which save() skips. Typing
                        // again updates the same entry, so that number is saved.
                        if(s.length() == 0){
                            ct.mobile = "";
                            mobile_wiper.setVisibility(View.GONE);
                        }else {
                            mobile_wiper.setVisibility(View.VISIBLE);
                            ct.mobile = s.toString().trim();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                mobilelist.add(ct);
                more_mobile.addView(other_mobile);
                break;
            case R.id.tagArea:
                // Tags are edited in CustomerTagActivity, which receives the original data string
                // from the intent, not the edits made on this screen.
                isTouch = true;
                Intent intent = new Intent();
                intent.putExtra("data",data);
                intent.setClass(context,CustomerTagActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_remark:
                tv_remark.setFocusable(true);
                tv_remark.setFocusableInTouchMode(true);
                tv_remark.requestFocus();
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(tv_remark, InputMethodManager.SHOW_FORCED);
                break;
        }
    }

    //这里是标签
    public class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taglist.size();
        }

        @Override
        public Object getItem(int position) {
            return taglist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh view on every call and ignores convertView. It picks a random
         * background from res each time, so a chip may change colour whenever the grid redraws.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            view = LayoutInflater.from(context).inflate(R.layout.channel_item_other, null);
            TextView tv = (TextView)view.findViewById(R.id.text_item);
            int num = new Random().nextInt(4);
            tv.setBackgroundResource(res[num]);
            tv.setText(taglist.get(position).tag);
            return view;
        }
    }
    /**
     * Comes from the create intent extra and only selects the success toast.
     */
    private boolean isCreate = false;
    //这里是图片
    public class PicAdapter extends BaseAdapter {

        /**
         * An add tile follows the pictures while fewer than five are shown. For example, 3
         * pictures give a count of 4, with the tile at position 3; 5 or more pictures give no
         * tile.
         */
        @Override
        public int getCount() {
            return spicurllist.size()<5?spicurllist.size() + 1:spicurllist.size();
        }

        @Override
        public Object getItem(int position) {
            return spicurllist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // The add-tile case is tested first, because at that position, equal to
            // spicurllist.size(), there is no picture to read.
            if(spicurllist.size()<5&&position == spicurllist.size()){
                view = LayoutInflater.from(context).inflate(R.layout.customer_pic_other, null);
                ImageView tv = (ImageView)view.findViewById(R.id.pic_item);
                Picasso.with(context).load(R.drawable.customer_data_add_photo).into(tv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuWindow = new MenuPop(R.layout.pop_upload_pic, context, itemsOnClick);
                        if (menuWindow != null) {
                            if (menuWindow.isShowing()) {
                                menuWindow.dismiss();
                            } else {
                                View v1 = ((Activity) context).getLayoutInflater().inflate(R.layout.pop_upload_pic, null);
                                menuWindow.showAtLocation(v1, Gravity.BOTTOM, 0, 0);
                            }
                        }
                        // An upload needs a custid in its headers, so a record is created here if
                        // none is known yet. The reply is asynchronous and may arrive after the
                        // user has already picked a picture.
                        if(TextUtils.isEmpty(custid)){
                            try{
                                JSONObject objectlist_request = new JSONObject();
                                objectlist_request.put("userid",userid);
                                objectlist_request.put("mobilelist",new JSONArray());
                                objectlist_request.put("taglist",new JSONArray());
                                XutilsRequest.request(Constant.CST_02_2, context, objectlist_request.toString(), new IRequestable() {
                                    @Override
                                    public void requestGetData(String data) {
                                        bean_list_responds = new Gson();
                                        beanDetail = bean_list_responds.fromJson(data, Customer_data_param.class);
                                        custid = beanDetail.custid;
                                    }

                                    @Override
                                    public void requestFaile(String data) {
                                        Toast.makeText(context, "当前网络状况不佳，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.customer_pic_delete, null);
                ImageView tv = (ImageView)view.findViewById(R.id.pic_item);
                ImageView icon_delete = view.findViewById(R.id.icon_delete);
                icon_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePic(position);
                    }
                });
                // Each tile loads BANNERURL plus its stored relative picurl. Its delete icon
                // passes this tile's position to deletePic.
                Picasso.with(context).load(Constant.getBANNERURL()+spicurllist.get(position).picurl).into(tv);
            }
            return view;
        }
    }
}
