/*
 * Runs a feedback screen where the user enters a phone number, picks a complaint reason from a
 * popup list and types details, then submits them as JSON through XutilsRequest. initView fills
 * the reason list from the "Common" preference, seeding it from the common.txt asset when empty.
 * The popup adapter and the activity share the list and the selected index. The chosen reason
 * reaches the activity through the BackResults callback, which sets both the title and the label.
 * Submission runs only after all four input checks pass.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TsukkomiActivity extends BaseActivity {
	@ViewInject(R.id.Tsukkomi_back)
	private LinearLayout Tsukkomi_back;
	@ViewInject(R.id.Tsukkomi_submit)
	private TextView Tsukkomi_submit;
	@ViewInject(R.id.Tsukkomi_phone)
	private EditText  Tsukkomi_phone;
	@ViewInject(R.id.tocao_detial)
	private EditText  tocao_detial;
	@ViewInject(R.id.Tsukkomi_relativelayout1)
	private RelativeLayout  Tsukkomi_relativelayout1;
	@ViewInject(R.id.Tsukkomi_text1)
	private TextView  Tsukkomi_text1;
	/**
	 * Holds the "GetDevice" preferences, from which initView reads the user number and user id.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Holds the "Commonality" preferences, whose "Common" key caches the reason JSON.
	 */
	private SharedPreferences Preferences;
	private String usernumber;
	private String userid;
	/**
	 * Set nowhere in this class; the reasons come from list instead.
	 */
	private String[] reasons;
	private MyOnClickListener listener = new MyOnClickListener();
	 TsukkomiMenu menu;
	 /**
	  * Reason text sent as "title"; it stays null until the user picks a reason in the popup.
	  */
	 private String title;

	private Editor edit;
	/**
	 * Holds only the type "A" reasons; it stays null if no JSON could be loaded, which
	 * MyAdapter.getCount treats as zero rows.
	 */
	private  	List<Adviselist> list;
	/**
	 * Position of the last chosen reason, or -1 for none; it lives on the activity, so it survives
	 * each rebuilt popup.
	 */
	int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(this, true, R.color.titlecolor);
		setContentView(R.layout.activity_tsukkomi);
		// Injection must run before registerMonitor and initView, which use the @ViewInject
		// fields.
		ViewUtils.inject(this);

		registerMonitor();
		initView();
	}
	/**
	 * 解析本地Json数据
	 */
	private void initView() {
		sharedPreferences = getSharedPreferences("GetDevice", MODE_PRIVATE);
		usernumber = sharedPreferences.getString("usernumber", "");
		userid = sharedPreferences.getString("userid", "");
		Preferences =  getSharedPreferences("Commonality", MODE_PRIVATE);
		String data =  Preferences.getString("Common","");
		 edit = Preferences.edit();
		// On the first run the asset is copied into preferences, and the reason list is then
		// built from that data.
		if ("".equals(data) || "null".equals(data) || data == null){
			// Sizes the buffer from available() and decodes the bytes as UTF-8 before caching them
			// under "Common".
			try {
				InputStream in = getResources().getAssets().open("common.txt");
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				in.close();
				String jsondata = EncodingUtils.getString(buffer,"utf-8");
				edit.putString("Common", jsondata);
				edit.commit();
				data = jsondata;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Repeats the emptiness test because the asset read may have failed, leaving data empty.
		if (!"".equals(data) && !"null".equals(data) && data != null){
			list = new ArrayList<Adviselist>();
			try {
				JSONObject jsonobj = new JSONObject(data);
				JSONArray array = jsonobj.getJSONArray("adviselist");
				for (int i = 0; i<array.length();i++){
					JSONObject obj = array.getJSONObject(i);
					Adviselist ad = new Adviselist();
					// Keeps only entries whose advtype is "A". With types A, B, A, the list gets
					// two items, and popup positions 0 and 1 map to the first and third entries.
					if ("A".equals(obj.getString("advtype"))){
						ad.setAdvtype(obj.getString("advtype"));
						ad.setTitle(obj.getString("title"));
						list.add(ad);
					}
				}
			} catch (JSONException e) {
				// Entries added before a parse error stay in the list.
				e.printStackTrace();
			}

		}

		// Fills in the phone field only for a known user, meaning a non-empty stored userid.
		if(!"".equals(userid)){
			Tsukkomi_phone.setText(usernumber);
		}
	}
	// 注册监听事件
	private void registerMonitor() {
		Tsukkomi_back.setOnClickListener(listener);
		Tsukkomi_submit.setOnClickListener(listener);
		Tsukkomi_relativelayout1.setOnClickListener(listener);

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	public  boolean isMobileNum(String text){  
	      // Accepts exactly 11 digits starting with 1, then one of 3 to 9, for example 13812345678.
	      String   num = "^(1[3-9][0-9])\\d{8}$";          
	        Pattern p = Pattern.compile(num);  
	        Matcher m = p.matcher(text);  
	        return m.matches();  
	}  
	 class MyOnClickListener implements OnClickListener {
         @Override
         public void onClick(View v) {
             switch (v.getId()) {
             case R.id.Tsukkomi_back:// 点击关闭页面
            	TsukkomiActivity.this.finish();

                 break;
             case R.id.Tsukkomi_submit:// 点击提交按钮
            	
            	 // Checks run in a fixed order: empty phone, placeholder reason label, empty
            	 // details, then phone format. For example, "1381234567" (10 digits) passes the
            	 // first check but fails the last one.
            	 String tucao_detialstext = tocao_detial.getText().toString();
            	 String Tsukkomi_phonetext = Tsukkomi_phone.getText().toString();
            	 if("".equals(Tsukkomi_phone.getText().toString())){
            		 Toast.makeText(TsukkomiActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            	 }else if("吐槽不爽的原因".equals(Tsukkomi_text1.getText().toString())){
            		 Toast.makeText(TsukkomiActivity.this, "请选择不爽的原因", Toast.LENGTH_SHORT).show();
            	 }else if("".equals(tucao_detialstext)){
            		 Toast.makeText(TsukkomiActivity.this, "请填写详细信息", Toast.LENGTH_SHORT).show();
            	 }else if(!isMobileNum(Tsukkomi_phonetext)){
            		 Toast.makeText(TsukkomiActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            	 }else{
            		 // Builds the request body from the stored userid, the typed phone, the chosen
            		 // reason title and the details.
            		 JSONObject object = new JSONObject();
            		try {
            			object.put("userid", userid);
                		object.put("mobile", Tsukkomi_phonetext);
            			object.put("title", title);
            			object.put("content", tucao_detialstext);
            		} catch (JSONException e1) {
            			e1.printStackTrace();
            		}
            		// Sends the body under the Constant.STYLE_40 request style; the response
            		// arrives in one of the two callbacks below.
            		XutilsRequest.request(Constant.STYLE_40, TsukkomiActivity.this, object.toString(), new IRequestable() {

            			@Override
            			public void requestGetData(String data) {
            				try {
            					JSONObject object = new JSONObject(data);
            					String status = object.getString("status");
            					// Only status "0" gives feedback and closes the screen; any other
            					// status leaves the form open with no message.
            					if ("0".equals(status)){
            						Toast.makeText(TsukkomiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            						TsukkomiActivity.this.finish();
            					}
            				} catch (JSONException e) {

            					e.printStackTrace();
            				}

            			}

            			@Override
            			public void requestFaile(String data) {
            				// Uses the application context for the network-error toast.
            				Toast.makeText(TsukkomiActivity.this.getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();

            			}
            		});


            	 }
                 break;
            case R.id.Tsukkomi_relativelayout1:
				// Each tap builds a fresh popup. Its adapter reads the activity's list and index,
				// so the reason chosen before is still marked.
				menu = new TsukkomiMenu(getApplicationContext(), new BackResults() {
					@Override
					public void sendResult(String result, String orderCode, String odName) {
						// Stores the reason for the request and replaces the placeholder text,
						// which lets the reason check in the submit branch pass.
						title = result;
						Tsukkomi_text1.setText(result);
						Tsukkomi_text1.setTextColor(Color.parseColor("#333333"));
					}
				});
            	if(menu != null){
            		if(menu.isShowing()){
            			menu.dismiss();
            		}else{
            			menu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            		}
            	}
				break;
             default:
                 break;
             }
         }
     }
	/**
	 * Callback the popup uses to hand a chosen reason back. Only the first argument is filled; the
	 * popup passes empty strings for the other two.
	 */
	public interface BackResults {
		public void sendResult(String result, String orderCode, String odName);

	}
	 // 举报原因
    public class TsukkomiMenu extends PopupWindow{
    	private LinearLayout  comp_empty;
    	private TextView poptitle;
    	private ListView compView;
        BackResults result;
    	View popView;
    	/**
    	 * Calls initData from the constructor, so the content view, size and list are ready before
    	 * showAtLocation.
    	 */
    	public TsukkomiMenu(Context context, BackResults result) {
    		super(context);
    		this.result = result;
    		initData();

    	}
    	public void initData(){
    		// Inflates with the activity itself instead of the context passed in.
    		popView = LayoutInflater.from(TsukkomiActivity.this).inflate(R.layout.pop_choicecomp, null);
    		popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		this.setContentView(popView);
    		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    		// Sets a transparent background drawable; with setFocusable(true) the popup takes
    		// input focus while it is shown.
    		this.setBackgroundDrawable(new ColorDrawable(0));
    		this.setFocusable(true);
    		comp_empty = (LinearLayout) popView.findViewById(R.id.comp_empty);
    		poptitle = (TextView) popView.findViewById(R.id.poptitle);
    		compView = (ListView) popView.findViewById(R.id.compView);
    		poptitle.setText("请选择不爽的原因");
    		compView.setAdapter(new MyAdapter());
    		compView.setOnItemClickListener(new OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// Records the position before the callback, so the next popup that opens marks
    				// this row.
    				index = position;
    				result.sendResult(list.get(position).getTitle(), "", "");
    				dismiss();
    			}
    		});
            // Tapping the comp_empty area closes the popup without choosing a reason.
            comp_empty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
    	}

    	/**
         * 适配器
         *
         */
        class MyAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                // Returns zero rows when no reason JSON loaded, so the popup shows an empty list
                // instead of failing.
                return list == null ? 0 : list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Uses the position as the id, since the reasons carry no id of their own.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 复用convertView
                ViewHolder viewHolder;
                // Inflates a row and caches its views in a ViewHolder tag only when there is no
                // recycled view; recycled rows reuse that holder.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_choicecomp, null);
                    viewHolder.ischeck = (ImageView) convertView.findViewById(R.id.ischeck);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.compNameTxt);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                Adviselist ad = list.get(position);
                viewHolder.name.setText(ad.getTitle());
                // Sets visibility on every bind, so a recycled row never keeps the check mark of
                // another position. With index 2, only row 2 shows it.
                if(index == position){
                    viewHolder.ischeck.setVisibility(View.VISIBLE);
                }else{
                	viewHolder.ischeck.setVisibility(View.INVISIBLE);
                }

                return convertView;
            }

            class ViewHolder {
                ImageView ischeck;
                TextView name;
            }

        }
    }
}
