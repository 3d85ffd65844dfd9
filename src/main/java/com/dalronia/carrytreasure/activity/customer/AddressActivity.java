/*
 * Collects one address of at most 30 characters and returns it to the calling screen. onCreate
 * inflates the layout before initView looks up the views, prefills the field from the incoming
 * "address" extra and attaches LengthLimitWatcher. onClick then either returns the typed text
 * under the same "address" key with RESULT_OK, or finishes without setting a result.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.saleshelper.R;

import unnamed.KeyboardUtils;
import unnamed.StringUtils;
import unnamed.ToastUtil;

/**
 * 地址输入类
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener{
    //保存、取消
    public LinearLayout saveLayout,cancelLayout;
    //输入框
    public EditText addressInput;
    //当前页面的Context
    public Context activityContext;

    private void initView() {
        //上一个页面的地址
        String addressInfo = getIntent().getStringExtra("address");
        saveLayout = (LinearLayout) findViewById(R.id.save);
        cancelLayout = (LinearLayout) findViewById(R.id.revocation);
        addressInput = (EditText) findViewById(R.id.et_record);
        saveLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        if(addressInfo != null) {
            addressInput.setText(addressInfo);
            // Puts the cursor after the prefilled text so typing continues at the end.
            addressInput.setSelection(addressInfo.length());
        }
        // The watcher is attached after the prefill, so an incoming address longer than 30
        // characters stays in full until the next edit runs the watcher.
        addressInput.addTextChangedListener(new LengthLimitWatcher(addressInput));
        KeyboardUtils.showKeyboard(addressInput);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                //保存地址
                String address = addressInput.getText().toString();
                KeyboardUtils.hideKeyboard(this);
                // An empty entry keeps the screen open with a prompt; only non-empty text is
                // returned.
                if(StringUtils.isEmpty(address)) {
                    ToastUtil.Toast2.show("请输入地点");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.revocation:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no
                // address.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // The layout must be set before initView, otherwise its findViewById calls would return
        // null.
        setContentView(R.layout.activity_address);
        initView();
    }
    //控制EditText输入的字数
    public class LengthLimitWatcher implements TextWatcher {

        public EditText editText;

        public LengthLimitWatcher(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = editText.getText().toString();
            // 判断是否超出指定长度
            if (editable.length() > 30){
                String str = editable.substring(0, 30);
                // setText fires afterTextChanged again, but the text is then exactly 30 long, so
                // the check fails and the recursion stops.
                editText.setText(str);
                editText.setSelection(str.length());
                ToastUtil.Toast2.show("最多输入30字");
            }
        }

    }
}
