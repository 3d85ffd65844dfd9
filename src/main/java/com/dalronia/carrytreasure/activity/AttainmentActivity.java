/*
 * Edits the user's experience text. initData reads userid and a JSON card blob from the
 * "GetDevice" preferences and prefills the editor from its "attainment" field. Any edit sets
 * isChange and clears isSave. Back, from the button or the system, opens a discard prompt while a
 * change is unsaved, and otherwise leaves. Save hides the keyboard and posts userid and text to
 * CRD_06. A "0" status finishes with a success toast, and any other result clears isSave so back
 * prompts again.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.HintPop;
import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心得
 * 
 */
public class AttainmentActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.attain_back)
	LinearLayout attain_back;// 返回上一步
	/**
	 * Back prompts only when isChange is true and isSave is false.
	 */
	boolean isChange = false;// 是否修改
	boolean isSave = false;

	@ViewInject(R.id.saveAttain)
	TextView saveAttain;// 上传心得
	@ViewInject(R.id.editAttain)
	EditText editAttain;// 填写心得

	public HintPop hintPop;

	SharedPreferences sharedPreferences;
	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(this, true, R.color.titlecolor);
		setContentView(R.layout.activity_attainment);
		ViewUtils.inject(this);
		// initData runs before initMonitor, so prefilling the editor does not set isChange.
		initData();
		initMonitor();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		sharedPreferences = getSharedPreferences("GetDevice",
				Context.MODE_PRIVATE);
		// Defaults to "" when missing; the value is sent as it stands.
		userid = sharedPreferences.getString("userid", "");
		String data = sharedPreferences.getString("CardDatas", "");
		JSONObject obj;
		try {
			// If CardDatas is absent, data is "" and the JSONObject constructor throws. A missing
			// "attainment" key also throws. Both are caught below, leaving the editor empty.
			obj = new JSONObject(data);
			if (!"".equals(obj.getString("attainment"))) {
				editAttain.setText(obj.getString("attainment"));
				editAttain.setSelection(obj.getString("attainment").length());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化监听
	 */
	public void initMonitor() {
		attain_back.setOnClickListener(this);
		saveAttain.setOnClickListener(this);
		editAttain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isChange = true;
				isSave = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Toasts only at exactly 1000 characters. Typing the 1000th character shows it,
				// but a paste that jumps from 990 to 1005 does not. The save branch checks for
				// more than 1000.
				if (s.toString().length() > 0
						&& s.toString().length() == 1000) {
					Toast.makeText(getApplicationContext(), "心得字数最多1000字",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attain_back:
			if (!isSave && isChange) {
				if (hintPop == null) {
					popupWindowHint();
				} else {
					// When the prompt is already open, it only refocuses and sets an empty
					// background instead of opening a second one.
					if (hintPop.isShowing()) {
						hintPop.setFocusable(true);
						ColorDrawable dw = new ColorDrawable();
						hintPop.setBackgroundDrawable(dw);
					} else {
						popupWindowHint();
					}

				}
			} else {
				finish();
			}
			break;
		case R.id.saveAttain:
			// length() is the editor's character count, for example 1001 blocks the save.
			if (editAttain.length() > 1000) {
				Toast.makeText(getApplicationContext(), "您输入的心得字数超过1000字",
						Toast.LENGTH_SHORT).show();
			} else {
				// Set before the request finishes; cleared again if the save fails or the text is
				// edited, so back prompts once more.
				isSave = true;
				saveAttainment();
			}
			break;
		}
	}

	/**
	 * 弹窗显示是否放弃当前修改
	 */
	private void popupWindowHint() {
		// Each call builds a new popup and replaces the previous reference.
		hintPop = new HintPop(R.layout.pop_hint_message, this, "是否放弃本次修改？");

		if (hintPop != null) {
			if (hintPop.isShowing()) {
				hintPop.dismiss();
			} else {
				final View v = getLayoutInflater().inflate(
						R.layout.pop_hint_message, null);
				hintPop.showAtLocation(v, Gravity.FILL, 0, 0);
				hintPop.getContentView()
						.findViewById(R.id.pop_hint_btn_confirm)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Confirming discards the edit by finishing without saving.
								finish();
							}
						});
			}
		}
	}

	/**
	 * 保存心得
	 */
	public void saveAttainment() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editAttain.getApplicationWindowToken(),
					0);
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", userid);
			// The attainment key is left out when the editor is empty, so the request then carries
			// only userid.
			if (!"".equals(editAttain.getText().toString())
					&& editAttain.length() > 0) {
				obj.put("attainment", editAttain.getText().toString());
			}
			XutilsRequest.request(Constant.CRD_06, getApplicationContext(),
					obj.toString(), new IRequestable() {
						@Override
						public void requestGetData(String data) {
							try {
								if ("0".equals((new JSONObject(data))
										.getString("status"))) {
									// Finishes before the toast; the toast uses the application
									// context, so it still shows after the screen closes.
									finish();
									Toast.makeText(getApplicationContext(),
											"修改成功", Toast.LENGTH_SHORT).show();
								} else {
									isSave = false;
									Toast.makeText(getApplicationContext(),
											"修改失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								isSave = false;
								e.printStackTrace();
							}
						}

						// Failures show no toast; isSave is cleared so back prompts again.
						@Override
						public void requestFaile(String data) {
							isSave = false;
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back button: prompt only for an unsaved change, otherwise use the
		// default back handling.
		if (!isSave && isChange) {
			if (hintPop == null) {
				popupWindowHint();
			} else {
				if (hintPop.isShowing()) {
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
}
