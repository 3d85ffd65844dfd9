/*
 * Lets a user send a problem report: it reads the stored user number and id, plus a shared JSON of
 * advice entries, from preferences. It lists the entries typed "C" in a bottom popup as problem
 * types, then posts the chosen type, the details, the phone and the product key and name from the
 * launching intent through XutilsRequest. onCreate must inject views before it registers
 * listeners, and initView fills list before any popup can be opened. The popup returns its pick
 * through a BackResults callback that rewrites the type label. The shared index field marks the
 * picked row when the popup is opened again.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.bean.Adviselist;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误反馈
 */
public class ErrorActivity extends BaseActivity {
    @ViewInject(R.id.Error_back)//返回键
    private LinearLayout Error_back;
    @ViewInject(R.id.Error_text1)//问题类型
    private TextView Error_text1;
    @ViewInject(R.id.Error_detials)//详细信息
    private TextView Error_detials;
    @ViewInject(R.id.Error_phone)//联系电话
    private EditText Error_phone;
    @ViewInject(R.id.Error_submit)//提交
    private TextView Error_submit;
    @ViewInject(R.id.Error_relativelayout1)//问题类型View
    private RelativeLayout Error_relativelayout1;

    /**
     * One listener instance handles the back, submit and problem-type taps, choosing its branch by
     * view id.
     */
    private MyOnClickListener listener = new MyOnClickListener();
    /**
     * Rebuilt on every tap of the problem-type row.
     */
    ErrorMenu menu;
    /**
     * Position in list of the last picked problem type. -1 means none, so no row shows the check
     * mark. It lives on the activity, so a newly built popup still marks the earlier pick.
     */
    int index = -1;

    private String[] reasons;
    /**
     * Problem types with advtype "C". It stays null when the Common preference is empty or holds
     * the text "null".
     */
    private List<Adviselist> list;

    private String usernumber;
    private String userid;

    private String common;

    private SharedPreferences sp;

    private SharedPreferences sharedPreferences;

    private String title;
    private String prodkey;
    private String prodname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(ErrorActivity.this,true,R.color.titlecolor);
        setContentView(R.layout.activity_error);
        // Injection must run before registerMonitor, since the listeners are set on the injected
        // fields, which stay null until this call.
        ViewUtils.inject(this);
        registerMonitor();
        initView();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    private void initView() {

        // 1，get data
        sharedPreferences = getSharedPreferences("GetDevice", MODE_PRIVATE);
        sp = getSharedPreferences("Commonality", Context.MODE_PRIVATE);// 文件共用常量

        // Both values default to an empty string when nothing is stored under these keys.
        usernumber = sharedPreferences.getString("usernumber", "");
        userid = sharedPreferences.getString("userid", "");
        // Either extra is null when the launching intent did not set it, and it is passed on as is
        // in the submit body.
        prodkey = this.getIntent().getStringExtra("prodkey");
        prodname = this.getIntent().getStringExtra("prodname");
        common = sp.getString("Common", "");

        // Parsing is skipped for a missing, empty or literal "null" value, which leaves list null,
        // so the popup shows no rows.
        if (common!=null&&!"".equals(common)&&!"null".equals(common)){
            // 解析 adviselist 数组，把 advtype 为 C 的项存放在 Adviselist 的 list集合里面
            list=new ArrayList<>();
            try {
                JSONObject json_data = new JSONObject(common);
                JSONArray s_list = json_data.getJSONArray("adviselist");

                // Example: adviselist [{advtype:"A",title:"x"},{advtype:"C",title:"Wrong price"}]
                // yields one entry, "Wrong price". An item without advtype, or a C item without
                // title, throws, and the entries gathered before it stay in list.
                for (int i = 0; i < s_list.length(); i++) {
                    JSONObject info = s_list.getJSONObject(i);
                    Adviselist ble = new Adviselist();
                    if ("C".equals(info.getString("advtype"))) {
                        ble.setAdvtype(info.getString("advtype"));
                        ble.setTitle(info.getString("title"));
                        list.add(ble);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The phone box is prefilled with the stored number only when a user id is stored, and it
        // stays editable.
        if (!"".equals(userid)) {
            Error_phone.setText(usernumber);
        }
    }

    private void registerMonitor() {
        Error_back.setOnClickListener(listener);
        Error_submit.setOnClickListener(listener);
        Error_relativelayout1.setOnClickListener(listener);
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Error_back: {
                    finish();
                    break;
                }
                case R.id.Error_submit: {
                    // Checks run in this order: phone, type, details. The first failure shows its
                    // toast and returns without sending.
                    String Error_detialstext = Error_detials.getText().toString();
                    String Error_phonetext = Error_phone.getText().toString();
                    if (!isMobileNum(Error_phonetext)){
                        Toast.makeText(ErrorActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The label keeps this placeholder text until the popup callback replaces it,
                    // so matching text means no type was chosen yet.
                    if ("请选择问题类型".equals(Error_text1.getText().toString())){
                        Toast.makeText(ErrorActivity.this, "请选择问题类型", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only an exactly empty string is rejected, so details made only of whitespace
                    // pass.
                    if ("".equals(Error_detialstext)){
                        Toast.makeText(ErrorActivity.this, "请填写详细信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("userid", userid);
                        object.put("mobile", Error_phone.getText().toString());
                        object.put("title", Error_text1.getText().toString());
                        object.put("content", Error_detials.getText().toString());
                        // With org.json, putting a null value removes the key, so a missing intent
                        // extra is simply absent from the body.
                        object.put("prodkey", prodkey
                        );
                        object.put("prodname", prodname
                        );

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The body is sent even if a put above threw, and it then carries the keys set
                    // before the exception.
                    XutilsRequest.request(Constant.STYLE_41, ErrorActivity.this, object.toString(), new IRequestable() {
                        @Override
                        public void requestGetData(String data) {
                            try {
                                JSONObject jsonObject=new JSONObject(data);
                                String status= jsonObject.getString("status");
                                // Only status "0" confirms and closes the screen. Any other status
                                // leaves the form as it is and shows no message.
                                if ("0".equals(status)){
                                    Toast.makeText(ErrorActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void requestFaile(String data) {
                            // Any request failure shows the generic network error string, and the
                            // form keeps its input for another try.
                            Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        }

                    });
                    break;
                }
                case R.id.Error_relativelayout1: {
                    // The callback stores the picked title in the title field and on the label.
                    // The code and des arguments are not used here.
                    menu=new ErrorMenu(getApplicationContext(), new TsukkomiActivity.BackResults() {
                        @Override
                        public void sendResult(String result, String code, String des) {
                            title = result;
                            Error_text1.setText(result);
                            Error_text1.setTextColor(Color.parseColor("#333333"));
                        }
                    });
                    // A fresh menu is built just above, so it is not yet showing, and this branch
                    // shows it at the bottom of the window that holds v.
                    if (menu!=null){
                        if (menu.isShowing()){
                            menu.dismiss();
                        }else {
                            menu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * 判断是否是正确的手机号码
     */
   public boolean isMobileNum(String str){
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For
        // example, "13912345678" passes, "12912345678" fails at the second digit, and any 10-digit
        // input fails on length.
        Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * Bottom popup that lists the "C" problem types from list. A pick sends the title back through
     * result and closes the popup.
     */
    public class ErrorMenu extends PopupWindow {
        private LinearLayout comp_empty;
        private TextView poptitle ;
        private ListView compView;

        View popView;
        TsukkomiActivity.BackResults result;
        public ErrorMenu(Context context, TsukkomiActivity.BackResults result) {
            super(context);
            this.result = result;
            initData();
        }

        public void initData(){
            popView = LayoutInflater.from(ErrorActivity.this).inflate(R.layout.pop_choicecomp, null);
            popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(popView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A zero colour value is fully transparent, so only the inflated layout is visible.
            ColorDrawable dw = new ColorDrawable(00000000);
            setBackgroundDrawable(dw);
            // The popup is focusable so it takes key input, which lets the back key dismiss it.
            setFocusable(true);
            comp_empty = (LinearLayout) popView.findViewById(R.id.comp_empty);
            poptitle = (TextView) popView.findViewById(R.id.poptitle);
            compView = (ListView) popView.findViewById(R.id.compView);

            poptitle.setText("请选择问题类型");
            compView.setAdapter(new MyAdapter());
            compView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The pick is recorded before the callback, so the adapter of the next popup
                    // marks this row.
                    index = position;
                    // Empty code and description strings are sent, and the caller uses only the
                    // title.
                    result.sendResult(list.get(position).getTitle(), "", "");
                    dismiss();
                }

            });

            // comp_empty serves as the tap target that closes the popup without a pick.
            comp_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        class MyAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                // list 只在有 Common 数据时创建
                return list == null ? 0 : list.size();
            }

            @Override
            public Object getItem(int position) {
                // Called only when getCount is above zero, so list is non-null here.
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder vh;
                // Rows are recycled: a new row is inflated only when no old view is offered, and
                // its holder is kept in the view tag.
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_choicecomp, null);
                    vh.ischeck = (ImageView) convertView.findViewById(R.id.ischeck);
                    vh.name = (TextView) convertView.findViewById(R.id.compNameTxt);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                Adviselist ad=list.get(position);
                vh.name.setText(ad.getTitle());
                // INVISIBLE rather than GONE keeps the check mark's space, so titles stay aligned
                // whether or not a row is checked.
                if (index == position) {
                    vh.ischeck.setVisibility(View.VISIBLE);
                } else {
                    vh.ischeck.setVisibility(View.INVISIBLE);
                }

                return convertView;
            }

             class ViewHolder {
                TextView name;
                ImageView ischeck;
            }
        }
    }



}
