/*
 * A form for asking to delete a live room. The room id comes from the LIVE_ID extra, the submit
 * button is enabled only while the reason field has text, and submit sends "live-31" with the user
 * id, room id and trimmed reason, then closes the screen when the status is "0".
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.IntentKeys;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class DirectDeleteActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 申请删除的直播间id
     */

    public String roomId;


    public ImageView backImg;
    public EditText reasonEt;
    public TextView submitTv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_delete);
        // The id arrives under the LIVE_ID extra but is sent under the ROOM_ID key in dorequest31.
        roomId = getIntent().getStringExtra(IntentKeys.LIVE_ID);
        initView();
    }

    public final void initView() {
        backImg = findViewById(R.id.back_btn);
        reasonEt = findViewById(R.id.reason_tv);
        submitTv = findViewById(R.id.submit_btn);
        backImg.setOnClickListener(this);
        submitTv.setOnClickListener(this);

        reasonEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text made only of spaces still enables the button, and onClick trims it, so such
                // a reason is sent as an empty string.
                if (!StringUtils.isEmptyOrNull(s.toString())) {
                    submitTv.setEnabled(true);
                } else {
                    submitTv.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * On status "0" it shows a success toast and closes; any other status shows the server's msg.
     * A body that is empty or not JSON changes nothing on screen.
     */
    public void dorequest31(String roomid, String reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put(IntentKeys.ROOM_ID, roomid);
            jsonObject.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedAction("live-31", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (StringUtils.isEmptyOrNull(response))
                        return;
                    JSONObject object = new JSONObject(response);
                    if (object.has("status")) {
                        if ("0".equalsIgnoreCase((String) object.get("status"))) {
                            ToastUtils.show("申请成功");
                            finish();
                        } else if (object.has("msg"))
                            ToastUtils.show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("msg"))
                        ToastUtils.show(object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()){
            return;
        }
        if(R.id.back_btn == v.getId()){
            finish();
        }else if(R.id.submit_btn == v.getId()){
            String reason = reasonEt.getText().toString().trim();
            // With no room id, the submit tap does nothing.
            if (!StringUtils.isEmptyOrNull(roomId)) {
                dorequest31(roomId, reason);
            }
        }
    }
}
