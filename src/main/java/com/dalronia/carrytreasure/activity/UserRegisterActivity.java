/*
 * Registration screen that collects a phone number, SMS code, password, display name, sex and
 * company, then registers and logs the user in. Company choices come from JSON cached under
 * "Commonality" and split into two lists by type code; tapping the company name opens a popup over
 * the list matching the selected type. Requesting a code starts a 60-second countdown: a
 * background thread posts messages to a main-thread handler. A successful registration stores the
 * user id in the "GetDevice" preferences and calls userLogin, which signs in with the same
 * credentials, stores the authentication token and opens the home page.
 */
package com.dalronia.carrytreasure.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.bean.Comp;
import com.dalronia.carrytreasure.bean.Comptype;
import com.dalronia.carrytreasure.parserjson.GetCompParser;
import com.dalronia.carrytreasure.parserjson.GetComptypeParser;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.ViewUtil;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CompPopView;
import com.dalronia.saleshelper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity {
	private final String mPageName = "UserRegisterActivity";
	/**
	 * One listener instance serves every view registered in registerMonitor and dispatches on the
	 * view id.
	 */
	private MyOnClickListener listener = new MyOnClickListener();
	@ViewInject(R.id.register_back)
	private LinearLayout register_back;
	@ViewInject(R.id.number_clears)
	private ImageView number_clears;
	@ViewInject(R.id.pwd1_clears)
	private ImageView pwd1_clears;
	@ViewInject(R.id.register_phoneNumber)
	private EditText register_phoneNumber;
	@ViewInject(R.id.register_code)
	private EditText register_code;
	@ViewInject(R.id.register_pwd1)
	private EditText register_pwd1;
	@ViewInject(R.id.btn_getCode)
	private TextView btn_getCode;
	@ViewInject(R.id.btn_register)
	private Button btn_register;
	@ViewInject(R.id.user_protocol)
	TextView user_protocol;

	private SharedPreferences sharedPreferences;
	/**
	 * Holds the layout inflated by the latest myBuilder call; the failure dialog looks up its
	 * cancel and send buttons in it, so myBuilder must run before those lookups.
	 */
	private View CustomView;
	/**
	 * charse1 and charse2 hold the latest text of the phone and password fields, written in
	 * onTextChanged and read in afterTextChanged to toggle the clear icons.
	 */
	private CharSequence charse1;
	private CharSequence charse2;
	AppApplication app = AppApplication.getApp();
	@ViewInject(R.id.compName)
	TextView compName;
	@ViewInject(R.id.compBX)
	ImageView compBX;
	@ViewInject(R.id.compZJ)
	ImageView compZJ;
	private SharedPreferences preferences;
	/**
	 * complist keeps every cached company; comp1 gets type code "0001" and comp2 gets "0002". All
	 * stay null when nothing is cached.
	 */
	List<Comp> complist;
	List<Comptype> typelist;
	List<Comp> comp1;
	List<Comp> comp2;

	@ViewInject(R.id.female)
	ImageView female;
	@ViewInject(R.id.male)
	ImageView male;
	@ViewInject(R.id.inputComp)
	LinearLayout inputComp;  //自定义输入的公司
	@ViewInject(R.id.inputcomp)
	EditText inputcomp;  //自定义输入的公司
	@ViewInject(R.id.inputUserName)
	EditText inputUserName;
	/**
	 * "" means no company type is chosen yet, "0" selects comp1 and "1" selects comp2 for the
	 * popup.
	 */
	String tag = ""; //用来选择需要加载的数据
	List<Comp> temp=new ArrayList<>();
	CompPopView popview;
	/**
	 * compcode and compdes are written only by the popup callback, so they stay null until the
	 * user picks a company there. Android's JSONObject.put with a null value removes the key, so
	 * the register request then omits them.
	 */
	String compcode;
	String compdes;
	/**
	 * Defaults to male until the female icon is tapped; sent as-is in the register request.
	 */
	String sex="男";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(this, true, R.color.systemcolor);
		setContentView(R.layout.activity_userregister);
		ViewUtils.inject(this);
		sharedPreferences = getSharedPreferences( "GetDevice",
				Context.MODE_PRIVATE);
		preferences = getSharedPreferences(
				"Commonality", Context.MODE_PRIVATE);
		// An empty default means no cached company data, so the split below is skipped.
		String data = preferences.getString("Common", "");
		if(!"".equals(data)){
			complist = GetCompParser.getParser(data);
			typelist  = GetComptypeParser.getJson(data);
			comp1 = new ArrayList<>();
			comp2 = new ArrayList<>();
			// Companies whose type code is neither "0001" nor "0002" go into neither list.
			for(int i=0;i<complist.size();i++){
				if("0001".equals(complist.get(i).getTypecode())){
					comp1.add(complist.get(i));
				}else if("0002".equals(complist.get(i).getTypecode())){
					comp2.add(complist.get(i));
				}
			}
		}
		// Prefills the company from the app state. A code starting with "BX" selects the first
		// type, and any other code selects the second. A code ending in "QT" shows "其他" and puts
		// the stored name into the free-text field.
		// The old application class is not the app's Application here (app/AppApplication is), so
		// getApp() is null and there is no company to prefill.
		if(app != null && app.getCompcode()!=null) {
			if (app.getCompcode().startsWith("BX")) {
				tag = "0";
				compBX.setImageResource(R.drawable.login_company_sel);
				compZJ.setImageResource(R.drawable.login_medium_nor);
				if(!app.getCompcode().endsWith("QT")) {
					compName.setText(app.getCompName());
				}else{
					compName.setText("其他");
					inputComp.setVisibility(View.VISIBLE);
					inputcomp.setText(app.getCompName());
				}
			} else {
				tag = "1";
				compBX.setImageResource(R.drawable.login_company_nor);
				compZJ.setImageResource(R.drawable.login_medium_sel);
				if(!app.getCompcode().endsWith("QT")) {
					compName.setText(app.getCompName());
				}else{
					compName.setText("其他");
					inputComp.setVisibility(View.VISIBLE);
					inputcomp.setText(app.getCompName());
				}
			}
		}
		// Runs after ViewUtils.inject, because every step below uses the injected views.
		initView();
		registerMonitor();
		registerEditText();
	}

	public void initView() {
		// Without a network this only shows a warning; the screen stays usable.
		Boolean bool = IsNetConnet.isNetworkAvailable(getApplicationContext());
		if (!bool) {
			Toast.makeText(getApplicationContext(), "请开启WIFI或数据流量", Toast.LENGTH_SHORT)
					.show();
		}
		// Hides the clear icons while the fields start out empty; the text watchers take over
		// after that.
		if (TextUtils.isEmpty(register_phoneNumber.getText())) {
			number_clears.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(register_pwd1.getText())) {
			pwd1_clears.setVisibility(View.GONE);
		}
	}

	public void registerMonitor() {
		number_clears.setOnClickListener(listener);
		pwd1_clears.setOnClickListener(listener);
		inputComp.setOnClickListener(listener);
		male.setOnClickListener(listener);
		female.setOnClickListener(listener);
		compBX.setOnClickListener(listener);
		compZJ.setOnClickListener(listener);
		user_protocol.setOnClickListener(listener);
		compName.setOnClickListener(listener);
		register_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_getCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				final String number = register_phoneNumber.getText().toString();
				// Checks run in order and only the first failure is shown. The length check gives
				// the same message as the regex, which would also reject a number that is not 11
				// digits long.
				if ("".equals(number)) {
					Toast.makeText(getApplicationContext(), "手机号不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (number.length() != 11) {
					Toast.makeText(getApplicationContext(), "请填写正确的手机号！",
							Toast.LENGTH_SHORT).show();
				} else if (!isMobileNum(number)) {
					Toast.makeText(getApplicationContext(), "请填写正确的手机号！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The button is disabled at once so it can't be tapped again before the first
					// countdown message arrives.
					btn_getCode.setText("重发(60s)");
					btn_getCode.setTextColor(Color.parseColor("#7c7c7c"));
					btn_getCode.setClickable(false);
					// Posts 61 messages carrying 60 down to 0, one per second; the handler on the
					// main thread updates the button, because views can't be touched from this
					// thread.
					new Thread() {
						public void run() {
							for (int i = 60; i >= 0; i--) {
								Message msg = Message.obtain();
								msg.arg1 = i;
								handler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
					// The body holds only the mobile number. A successful reply is ignored and a
					// failure only shows the network error toast.
					JSONObject object = new JSONObject();
					try {
						object.put("mobile", number);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					XutilsRequest.request(
							Constant.STYLE_06,
							UserRegisterActivity.this,
							object.toString(),
							new IRequestable() {
								@Override
								public void requestGetData(String data) {
								}

								@Override
								public void requestFaile(String data) {
									Toast.makeText(getApplicationContext(),
											R.string.network_error,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		});
		btn_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Validation order: phone empty, phone length, phone pattern, code empty, password
				// empty, password length. The first failure shows a toast and sends nothing.
				final String number = register_phoneNumber.getText().toString();
				String code = register_code.getText().toString();
				String pwd1 = register_pwd1.getText().toString();
				if ("".equals(number)) {
					Toast.makeText(getApplicationContext(), "手机号不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (number.length() != 11) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码！",
							Toast.LENGTH_SHORT).show();
				} else if (!isMobileNum(number)) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码！",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(code)) {
					Toast.makeText(getApplicationContext(), "验证码不能为空！",
							Toast.LENGTH_SHORT).show();
				}else if ("".equals(pwd1)) {
					Toast.makeText(getApplicationContext(), "密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (pwd1.length() < 6 || pwd1.length() > 16) {
					Toast.makeText(getApplicationContext(), "密码长度为6-16位！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The device identifier is read from the same "GetDevice" preferences and is
					// "" if it was never stored.
					String android_id = sharedPreferences.getString(
									"deviceName", "");
				// All spaces are removed, so " Li Ming " becomes "LiMing"; trim then strips only
				// other leading or trailing whitespace.
				final	String username =inputUserName.getText().toString().replaceAll(" ", "").trim();
						JSONObject object = new JSONObject();
						try {
							object.put("mobile", number);
							object.put("checkcode", code);
							object.put("password", pwd1);
							object.put("equipcode", android_id);
							object.put("invitedcode", "");
							object.put("sourcecode", Constant.CHANNEL_NAME);
							object.put("userid", sharedPreferences.getString("userid",""));
							object.put("username", username);
							object.put("sex", sex);
							object.put("compcode", compcode);
							// When the free-text company row is visible (the "其他" choice), its
							// typed text is sent as the company name; otherwise the name shown in
							// compName is sent.
							object.put("compname", inputComp.getVisibility() == View.VISIBLE ? inputcomp.getText().toString() : compName.getText().toString());
							object.put("compdes", compdes);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				// The loading dialog is shown before the request, and both callbacks cancel it.
				ViewUtil.createLoadingDialog(UserRegisterActivity.this, "");
						XutilsRequest.request(
								Constant.PSN_05,
								UserRegisterActivity.this,
								object.toString(),
								new IRequestable() {
									@SuppressWarnings("WrongConstant")
									@SuppressLint("CommitPrefEdits")
									@Override
									public void requestGetData(String data) {
										try {
											ViewUtil.cancelLoadingDialog();
											JSONObject object = new JSONObject(data);
											// A missing "status" or "msg" key throws
											// JSONException, which only prints a trace, so the
											// user sees neither a toast nor a dialog.
											String status = object.getString("status");
											String msg = object.getString("msg");
											if ("0".equals(status)) {
												Toast.makeText(getApplicationContext(), "注册成功", 0).show();
												String userid = object.getString("userid");
												SharedPreferences.Editor editor = sharedPreferences
														.edit();
												editor.putString("userid", userid);
												editor.putString("usernumber",
														register_phoneNumber.getText().toString());
												editor.putString("username", inputUserName.getText().toString());
												// commit writes synchronously, so the stored user id
												// is in place before userLogin sends its login
												// request.
												editor.commit();
												userLogin();
											}else if("验证码输入不正确".equals(msg)){
												Toast.makeText(getApplicationContext(), msg, 0).show();
											} else {
												// myBuilder inflates a fresh layout into CustomView,
												// so the findViewById calls below find this dialog's
												// buttons.
												AlertDialog.Builder builder = myBuilder(UserRegisterActivity.this);
												final AlertDialog dialog = builder.show();
												dialog.setCanceledOnTouchOutside(false);
												TextView cancel = (TextView) CustomView.findViewById(R.id.cancel);
												cancel.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
												TextView send = (TextView) CustomView.findViewById(R.id.send);
												send.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														// The send button closes registration and opens the
														// fast-login screen.
														finish();
														Intent intent = new Intent();
														intent.setClass(getApplicationContext(), LoginFastActivity.class);
														startActivity(intent);
														dialog.dismiss();

													}
												});
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void requestFaile(String data) {
										ViewUtil.cancelLoadingDialog();
										Toast.makeText(getApplicationContext(),
												R.string.network_error,
												Toast.LENGTH_SHORT).show();
									}
								});
					}
			}
		});
	}

	/**
	 * Re-reads phone and password from the fields, so it logs in with what was just registered. On
	 * status "0" it stores userid and authentication in "GetDevice" and starts the home page;
	 * other statuses and request failures do nothing visible, and this screen is not finished.
	 */
	public void userLogin() {
		JSONObject object = new JSONObject();
		try {
			String android_id = sharedPreferences.getString(
					"deviceName", "");
			object.put("mobile", register_phoneNumber.getText().toString());
			object.put("password", register_pwd1.getText().toString());
			object.put("equipcode", android_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request(Constant.STYLE_05, UserRegisterActivity.this,
				object.toString(), new IRequestable() {
					@Override
					public void requestGetData(String data) {
						try {
							JSONObject object = new JSONObject(data);
							String status = object.getString("status");
							if ("0".equals(status)) {
								String userid = object.getString("userid");
								String authentication = object
										.getString("authentication");
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("userid", userid);
								editor.putString("authentication", authentication);
								editor.commit();
								Intent intent = new Intent(UserRegisterActivity.this, HomePageActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestFaile(String data) {

					}
				});
	}

	/**
	 * Each message shows the remaining seconds: arg1 = 45 gives "重发(45s)". The final message (0)
	 * restores "重新获取", the active color and clickability.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int count = msg.arg1;
			btn_getCode.setText("重发(" + count + "s)");
			btn_getCode.setTextColor(Color.parseColor("#7c7c7c"));
			btn_getCode.setClickable(false);
			if (count == 0) {
				btn_getCode.setText("重新获取");
				btn_getCode.setTextColor(Color.parseColor("#5b52b5"));
				btn_getCode.setClickable(true);
			}
		}
	};

	class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.number_clears:
				register_phoneNumber.setText("");
				break;
			case R.id.pwd1_clears:
				register_pwd1.setText("");
				break;
                case R.id.user_protocol://注册协议
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), UserProtocolActivity.class);
                    intent.putExtra("protocol","/mingya/agreement.html");
                    startActivity(intent);
                    break;
				case R.id.male:
					sex = "男";
						male.setImageResource(R.drawable.login_male_sel);
						female.setImageResource(R.drawable.login_female_nor);
					break;
				case R.id.female:
					sex = "女";
						male.setImageResource(R.drawable.login_male_nor);
						female.setImageResource(R.drawable.login_female_sel);
					break;
				// Switching type clears the shown name and hides the free-text row, but compcode
				// and compdes keep any earlier popup choice.
				case R.id.compBX:
					compName.setText("");
					inputComp.setVisibility(View.GONE);
					tag = "0";
					compBX.setImageResource(R.drawable.login_company_sel);
					compZJ.setImageResource(R.drawable.login_medium_nor);
					break;
				case R.id.compZJ:
					compName.setText("");
					inputComp.setVisibility(View.GONE);
					tag = "1";
					compBX.setImageResource(R.drawable.login_company_nor);
					compZJ.setImageResource(R.drawable.login_medium_sel);
					break;
				case R.id.compName:
					// The popup needs a type first, because tag decides which list it shows.
					if("".equals(tag)){
						Toast.makeText(getApplicationContext(),"请先选择公司类型",Toast.LENGTH_SHORT).show();
					}else{
						if("0".equals(tag)){
							temp = comp1;
						}else{
							temp = comp2;
						}
						// A new popup is built on every tap, using the list for the current tag.
						popview = new CompPopView(temp,
								R.layout.pop_choicecomp,
								getApplicationContext(), new CompPopView.BackResults() {
							@Override
							public void sendResult(String result,String code,String des) {
								compName.setText(result);
								compcode = code;
								compdes = des;
								if("其他".equals(result)){
									inputComp.setVisibility(View.VISIBLE);
								}else{
									inputComp.setVisibility(View.GONE);
								}
							}
						});
						if (popview != null) {
							if (popview.isShowing()) {
								popview.dismiss();
							} else {
								popview.showAtLocation(view, Gravity.BOTTOM, 0, 0);
							}
						}
					}
					break;
			}
		}
	}

	// 判断手机格式是否正确
	public boolean isMobileNum(String num) {
		// Accepts 11 digits starting with 1, then one of 3 to 9, for example 13812345678.
		String telRegex = "^(1[3-9][0-9])\\d{8}$";
		// The pattern is compiled again on every call; matches() requires the whole string to fit.
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**
	 * Inflates a new dialog_register view on every call and replaces CustomView with it, so only
	 * the latest dialog's view can be reached through the field.
	 */
	protected AlertDialog.Builder myBuilder(UserRegisterActivity monitor) {
		LayoutInflater Inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(monitor);
		CustomView = Inflater.inflate(R.layout.dialog_register, null);
		builder.setView(CustomView);// 进入自定义View

		return builder;
	}

	public void registerEditText() {
		register_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				charse1 = s;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The TextWatcher calls onTextChanged before afterTextChanged, so charse1 is
				// already set here.
				if (charse1.length() > 0) {
					number_clears.setVisibility(View.VISIBLE);
				} else {
					number_clears.setVisibility(View.GONE);
				}
			}
		});

		register_phoneNumber.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// hasFocus:当前如果没有获得焦点则为false
				if (!hasFocus) {
					// Losing focus always hides the icon; gaining focus shows it only when the
					// field has text.
					number_clears.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(register_phoneNumber.getText())) {
						number_clears.setVisibility(View.GONE);
					} else {
						number_clears.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		register_pwd1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				charse2 = s;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Same rule as the phone field: the clear icon is visible only while the password
				// field holds text.
				if (charse2.length() > 0) {
					pwd1_clears.setVisibility(View.VISIBLE);
				} else {
					pwd1_clears.setVisibility(View.GONE);
				}
			}
		});
		register_pwd1.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (!hasFocus) {
					// Password field rule: losing focus hides the clear icon, and gaining focus
					// shows it only when the field has text.
					pwd1_clears.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(register_pwd1.getText())) {
						pwd1_clears.setVisibility(View.GONE);
					} else {
						pwd1_clears.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same mPageName, so each resume and pause forms
		// one page visit in the analytics.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
