/*
 * Lets a user report a problem with a product: the form takes details and a phone number, checks
 * them, and posts them as JSON through HttpRequest under "Adv-02", closing on a "0" status. A link
 * opens the login screen for users without a user id, or the question publishing screen with the
 * product otherwise. userId is read from storage in initView and refreshed from UserUtil in
 * onRestart, so returning from login changes where the link goes. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, closing itself when a CloseEvent with message
 * "OK" arrives.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.community.PublishQAndAnswerActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.saleshelper.R;
import com.tencent.mmkv.MMKV;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CloseEvent;
import unnamed.HttpRequest;
import unnamed.KvStore;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;
import unnamed.WebViewConfig;

public class ErrorActivity extends BaseActivity {
	public LinearLayout backLayout;
	public ErrorClickListener clickListener;
	public RelativeLayout awardLayout;

	public TextView questionTypeView;
	public TextView detailsView;
	public TextView submitView;
	public EditText phoneEdit;
	public LinearLayout askLayout;

	public String prodKey;
	public String prodName;
	public String userId;
	public TextView askTextView;

	public MMKV kv;
	public Qprod prod;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle orderSave) {
		super.onCreate(orderSave);
		setContentView(R.layout.activity_error);
		backLayout = (LinearLayout) findViewById(R.id.Error_back);
		submitView = (TextView) findViewById(R.id.Error_submit);
		questionTypeView = (TextView) findViewById(R.id.Error_text1);
		phoneEdit = (EditText)findViewById(R.id.Error_phone);
		detailsView = (TextView) findViewById(R.id.Error_detials);
		awardLayout = (RelativeLayout)findViewById(R.id.Error_relativelayout1);
		askLayout = (LinearLayout)findViewById(R.id.ask_layout);
		askTextView = (TextView)findViewById(R.id.ask_txt_view);
        // Registering here and unregistering in onDestroy keeps the CloseEvent subscription alive
        // for exactly this activity's lifetime.
        EventBus.getDefault().register(this);
		clickListener=new ErrorClickListener();
		// Draws the ask link underlined and anti-aliased.
		askTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		askTextView.getPaint().setAntiAlias(true);
		// The listener object is created above, before registerMonitor attaches it to the three
		// views.
		registerMonitor();
		initView();
	}

	private void initView(){
        kv = getSharedPreferences();
		MMKV kvset = KvStore.Companion.getMmkv("Commonality");
		final String signBackPhone = kv.decodeString("usernumber", "");
        userId = kv.decodeString("userid","");
		prodKey = getIntent().getStringExtra("prodkey");
		prodName = getIntent().getStringExtra("prodname");
		prod = (Qprod)getIntent().getSerializableExtra("prod");
		// The problem type text comes from the shared "awardtext" value; when it is empty the
		// whole row is hidden.
		String award = kvset.decodeString("awardtext","");
		if(!StringUtils.isEmpty(award)){
			questionTypeView.setText(award);
		}else {
			awardLayout.setVisibility(View.GONE);
		}
		// A user with an id gets the stored number filled in and locked; otherwise the field stays
		// editable; onRestart refreshes only userId, so this state is not redone after login.
		if(!StringUtils.isEmpty(userId)){
			phoneEdit.setText(signBackPhone);
			WebViewConfig.setEditable(phoneEdit, Boolean.valueOf(false));
		}else {
			WebViewConfig.setEditable(phoneEdit, Boolean.valueOf(true));
		}

	}

	private void registerMonitor() {
		backLayout.setOnClickListener(clickListener);
		submitView.setOnClickListener(clickListener);
		askLayout.setOnClickListener(clickListener);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void CloseEvent(CloseEvent event) {
		String eventName = event.getMessage();
		// Any other message is ignored.
		if (eventName.equals("OK")) {
			finish();
		}
	}

	public class ErrorClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Error_back:
				finish();
				break;
			case R.id.ask_layout:
				Intent ht = new Intent();
                // An empty userId sends the user to login first; after login, onRestart reloads
                // userId so the next tap opens the publishing screen.
                if(StringUtils.isEmpty(userId)){
                    ht.setClass(ErrorActivity.this, ELoginActivity.class);
                } else {
                    ht.setClass(ErrorActivity.this, PublishQAndAnswerActivity.class);
                    ht.putExtra("upstep","q");
                    ht.putExtra("prod",prod);
                    ht.putExtra("upSteps","error");
                }
                startActivity(ht);
				break;
			case R.id.Error_submit:
				String details =detailsView.getText().toString();
				String phone = phoneEdit.getText().toString();
				// Checks run in order, phone, then problem type, then details, and only the first
				// failure is shown.
				if(!isMobileNum(phone))
					ToastUtil.Companion.show("请输入正确的手机号码");
				else if("请选择问题类型".equals(questionTypeView.getText().toString()))
					ToastUtil.Companion.show("请选择问题类型");
				else if("".equals(details))
					ToastUtil.Companion.show("请填写详细信息");
				else {
					// The title is always sent empty; with org.json, a null prodkey or prodname
					// removes that key instead of sending it.
					JSONObject o = new JSONObject();
					try {
						o.put("userid", userId);
						o.put("mobile", phoneEdit.getText().toString());
						o.put("title", "");
						o.put("content",detailsView.getText().toString());
						o.put("prodkey",prodKey);
						o.put("prodname",prodName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HttpRequest.request("Adv-02", ErrorActivity.this, o.toString(),new ResponseCallback() {

						@Override
						public void onSuccess(String data) {
							try {
								// An empty response shows nothing and keeps the screen open.
								if (!StringUtils.isEmpty(data)) {
									JSONObject object = new JSONObject(data);
									// Only status "0" counts as success; a reply without "status"
									// throws JSONException, which is only printed, so no toast
									// appears.
									if ("0".equals(object.getString("status"))) {
										ToastUtil.Companion.show("提交成功");
										finish();
									} else {
										// The server's msg is shown when present, else a generic
										// failure text.
										if (object.has("msg"))
											ToastUtil.Companion.show(object.getString("msg"));
										else
											ToastUtil.Companion.show( "提交失败");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String data) {
							// Any failed request shows the same network error string.
							ToastUtil.Companion.show(R.string.network_error);
						}
					});
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
		// Clearing the listener after unregistering releases its reference to the activity.
		clickListener = null;
	}

	/**
	 * 判断是否是手机号
	 */
	public boolean isMobileNum(String phoneNum){
		boolean isValid = false;
		// Accepts 11 digits starting with 1, then one of 3 to 9, then any 9 digits,
		// e.g. 13812345678.
		String expression = "^(1[3-9][0-9])\\d{8}$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(phoneNum);
		if(matcher.matches()){
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reloads userId on return, e.g. from the login screen, so the ask link and the submitted
		// userid use the current user.
		userId = UserUtil.getUserId(this);
	}

}
