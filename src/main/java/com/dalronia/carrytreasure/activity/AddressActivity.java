/*
 * Edits a single place name and hands it back to the screen that opened this one. An optional
 * "address" extra prefills the box with the cursor at its end. A watcher caps the text at 30
 * characters. Save hides the keyboard and either rejects an empty box or returns the text as the
 * "address" extra with RESULT_OK. Back finishes without setting a result, so the caller receives
 * the default cancelled result.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.saleshelper.R;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
    Context mContext;
    EditText et_record;
    LinearLayout save;
    LinearLayout btn_back;

    InputMethodManager imm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);
        mContext = this;
        setContentView(R.layout.activity_address);
        initView();
    }

    private void initView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // May be null when the caller passed no extra; the box then starts empty.
        String address = getIntent().getStringExtra("address");
        save = (LinearLayout) findViewById(R.id.save);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        et_record = (EditText) findViewById(R.id.et_record);
        save.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        if(address!=null){
            et_record.setText(address);
            // Puts the cursor after the prefilled text, so typing adds to its end.
            et_record.setSelection(address.length());
        }
        // The watcher is attached after prefilling, so a longer prefilled address is not cut until
        // the first edit.
        et_record.addTextChangedListener(new SearchWather(et_record));
        imm.showSoftInput(et_record,2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();//返回
                break;
            case R.id.save://保存
                String address = et_record.getText().toString();
                // Hides the keyboard before either branch, so it does not stay open over the toast
                // or the returning screen.
                mustHideSoft();
                // Only an exactly empty string is rejected; text of spaces alone is returned.
                if(address.equals("")){
                    Toast.makeText(mContext,"请输入地点",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("address",address);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }
    /**
     * 隐藏软键盘
     */
    protected void mustHideSoft(){
        // Uses the text box's window token, so hiding works only while that view is attached to a
        // window.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_record.getWindowToken(), 0);
    }
    /**限制输入字数30*/
    class SearchWather implements TextWatcher {
        private EditText editText;
        public SearchWather(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = editText.getText().toString();
            // For example, pasting 35 characters gives substring(0, 30). The setText call fires
            // this method again, but at 30 characters the check fails, so the truncation does not
            // repeat.
            if (editable.length() > 30) {
                String str = editable.substring(0, 30);
                editText.setText(str);
                // setText moves the cursor, so it is put back at the end of the cut text.
                editText.setSelection(str.length());
                Toast.makeText(mContext,"最多输入30字",Toast.LENGTH_SHORT).show();
            }
        }

    }
}
