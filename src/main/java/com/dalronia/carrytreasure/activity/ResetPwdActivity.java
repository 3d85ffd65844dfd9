/*
 * Password reset screen with a phone field, a field read as codeEdit and a password field, each
 * with its own clear icon. registerEditText shows a field's icon only while the field has focus
 * and text. registerMonitor wires the clear icons, the back area and the submit button. On submit,
 * the codeEdit and pwdEdit texts must both be non-empty, 6 to 16 characters long and equal. The
 * activity then posts the stored user id and the new password under "uc-041" through ServerApi. A
 * status of "0" finishes the activity, and "1" shows the server's "msg".
 */
package com.dalronia.carrytreasure.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.ClickUtils;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 修改密码
 */
public class ResetPwdActivity extends BaseActivity {

    /**
     * The submit handler reads codeEdit and pwdEdit as the two password entries; the phone text is
     * read but not sent.
     */
    public EditText phoneEdit, codeEdit, pwdEdit;

    /**
     * codeClear is bound to R.id.again_btn_getCode, and ClearClickListener maps that id to
     * codeEdit.
     */
    public ImageView phoneClear, pwdClear, codeClear;//三个输入框的清除按钮

    /**
     * One listener instance is shared by all three clear icons, which it tells apart by view id.
     */
    public Button submitButton;public ClearClickListener clearListener = new ClearClickListener();

    public LinearLayout backLayout;

    /**
     * Only hides icons for fields that start empty; it never shows one. It must run after
     * findViewById, before the listeners take over visibility.
     */
    public void initView(){
        //判断是否展示清除按钮
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            phoneClear.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(pwdEdit.getText())) {
            pwdClear.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(codeEdit.getText())) {
            codeClear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        //实例化EditText
        phoneEdit = findViewById(R.id.again_phoneNumber);
        codeEdit = findViewById(R.id.again_code);
        pwdEdit = findViewById(R.id.again_pwd1);
        submitButton = findViewById(R.id.btn_again_setPwd);
        backLayout = findViewById(R.id.back_layout);

        //实例化清除按钮
        phoneClear = findViewById(R.id.again_number_clears);
        pwdClear = findViewById(R.id.again_pwd1_clears);
        codeClear = findViewById(R.id.again_btn_getCode);

        initView();
        registerMonitor();
        registerEditText();
    }

    /**
     * 各输入框当前的文字
     */
    public CharSequence phoneText,pwdText,codeText;
    /**
     * Two rules control each icon: text changes toggle it on length, and focus changes hide it on
     * blur or restore it on focus when the field holds text.
     */
    public void registerEditText(){
        //监听输入框手机号的输入信息
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //记录当前输入，用于判断是否展示清除图标
                phoneText = charSequence;
            }

            @Override
            public void afterTextChanged(Editable e) {
                // afterTextChanged always follows onTextChanged, so the stored text is already set
                // here; clearing a field to "" passes through here and hides its icon.
                if (phoneText.length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                }else {
                    phoneClear.setVisibility(View.GONE);
                }
            }
        });
        //是有焦点
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                // Losing focus always hides the icon, so at most the focused field shows one.
                if (!b) {
                    phoneClear.setVisibility(View.GONE);
                }else {
                    if (TextUtils.isEmpty(phoneEdit.getText())) {
                        phoneClear.setVisibility(View.GONE);
                    }else {
                        phoneClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //监听输入框密码1的输入信息
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //记录当前输入，用于判断是否展示清除图标
                pwdText = charSequence;
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (pwdText.length() > 0) {
                    pwdClear.setVisibility(View.VISIBLE);
                }else {
                    pwdClear.setVisibility(View.GONE);
                }
            }
        });
        //是否有焦点
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (!b) {
                    pwdClear.setVisibility(View.GONE);
                }else {
                    if (TextUtils.isEmpty(pwdEdit.getText())) {
                        pwdClear.setVisibility(View.GONE);
                    }else {
                        pwdClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //监听另一个密码输入框的输入信息
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //记录当前输入，用于判断是否展示清除图标
                codeText = charSequence;
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (codeText.length() > 0) {
                    codeClear.setVisibility(View.VISIBLE);
                }else {
                    codeClear.setVisibility(View.GONE);
                }
            }
        });
        //是有焦点
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (!b) {
                    codeClear.setVisibility(View.GONE);
                }else {
                    if (TextUtils.isEmpty(codeEdit.getText())) {
                        codeClear.setVisibility(View.GONE);
                    }else {
                        codeClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void registerMonitor(){
        //给清除按钮添加监听器
        phoneClear.setOnClickListener(clearListener);
        pwdClear.setOnClickListener(clearListener);
        codeClear.setOnClickListener(clearListener);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString();
                String pwd1 = codeEdit.getText().toString();
                String pwd2 = pwdEdit.getText().toString();
                // Either field empty goes straight to the empty-password toast; otherwise both
                // lengths are checked first, then equality.
                if(!"".equals(pwd2)&&!"".equals(pwd1)){
                    // "abc12" (5 characters) fails this check; "abcdef" and "abcdeg" both pass the
                    // length checks but fail the equality check.
                    if(pwd1.length()<6||pwd1.length()>16) {
                        ToastUtils.showToast("密码长度为6-16位");
                        return;
                    }
                    if(pwd2.length()<6||pwd2.length()>16) {
                        ToastUtils.showToast("密码长度为6-16位");
                        return;
                    }
                    if(!pwd2.equals(pwd1)){
                        ToastUtils.showToast("两次输入的密码不同");
                        return;
                    }
                    // The request body carries only the cached user id and the new password, for
                    // example {"userid":"…","newpassword":"abcdef"}.
                    String userId =  AppCacheStore.getUserId();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("userid",userId);
                        jsonObject.put("newpassword",pwd2);
                        ServerApi.postSignedData("uc-041", ResetPwdActivity.this, jsonObject.toString(), new ResponseCallback() {
                            @Override
                            public void onSuccess(String responseContent) {
                                try {
                                    // An empty response is ignored; a status other than "0" or "1"
                                    // leaves the screen open with no message.
                                    if (!StringUtils.isEmptyOrNull(responseContent)) {
                                        JSONObject message = new JSONObject(responseContent);
                                        // getString throws when "status" is missing; the catch
                                        // below only logs the error, so the user sees nothing.
                                        String status = message.getString("status");
                                        if ("0".equals(status)) {
                                            ToastUtils.showToast("修改成功");
                                            ResetPwdActivity.this.finish();
                                        }else if("1".equals(status)) {
                                            ToastUtils.showToast(message.getString("msg"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String exception) {
                                // Transport failures show the network_error string resource rather
                                // than the exception text.
                                ToastUtils.showToastRes(R.string.network_error);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtils.showToast("密码不能为空");
                }
            }
        });
    }

    /**
     * EditText的清除按钮监听器
     */
    public class ClearClickListener implements View.OnClickListener{
        /**
         * Ignores the tap when ClickUtils.isFastClick reports true; otherwise it empties the
         * matching field, and that field's text watcher then hides the icon.
         */
        @Override
        public void onClick(View view) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (view.getId() == R.id.again_number_clears) {
                phoneEdit.setText("");
            } else if (view.getId() == R.id.again_pwd1_clears) {
                pwdEdit.setText("");
            } else if (view.getId() == R.id.again_btn_getCode) {
                codeEdit.setText("");
            }
        }
    }
}
