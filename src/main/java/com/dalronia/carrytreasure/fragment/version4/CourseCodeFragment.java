/*
 * Takes a course activation code typed by the user, sends it with the user id to the server, and
 * on success flips the ViewFlipper to a page whose button opens the course detail. A text watcher
 * keeps code trimmed and lights up the activate button once the input reaches 10 characters.
 * onClick checks the same 10-character threshold before calling activeCode. The course button
 * needs the courseId that a successful activation stores, and shows a toast while it is empty.
 */
package com.dalronia.carrytreasure.fragment.version4;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.ChangeBankEvent;
import unnamed.ClickUtils;
import unnamed.ConfirmPopup;
import org.greenrobot.eventbus.EventBus;
import unnamed.IntentKeys;
import unnamed.KeyboardUtils;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 使用专栏激活码
 */
public class CourseCodeFragment extends LazyFragment implements View.OnClickListener {

    public ViewFlipper flipper;
    public EditText codeInput;
    public TextView activeButton, courseButton;
    /**
     * Starts as an empty string so the length check in onClick works before anything is typed.
     */
    public String code = "";
    /**
     * courseId stays null until an activation succeeds.
     */
    public String courseId, userId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coursecode;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void initView3(View rootView) {
        super.initView3(rootView);
        flipper = rootView.findViewById(R.id.course_home_tab_help);
        codeInput = rootView.findViewById(R.id.edit_code);
        activeButton = rootView.findViewById(R.id.active_code);
        courseButton = rootView.findViewById(R.id.course_button);
        userId = AppCacheStore.getUserId();
        bind();
        // Focuses the input and opens the keyboard as soon as the view is built.
        codeInput.requestFocus();
        KeyboardUtils.showSoftInput(codeInput, getActivity());
    }

    public final void bind() {
        activeButton.setOnClickListener(this);
        courseButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The highlight tests the untrimmed length, while the click check tests the
                // trimmed code: nine characters plus a trailing space light the button but are
                // still refused.
                code = s.toString().trim();
                if (s.toString().length() >= 10) {
                    activeButton.setBackgroundResource(R.drawable.btn_course_code_light);
                } else {
                    activeButton.setBackgroundResource(R.drawable.btn_course_code);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, so the code is not sent
        // twice.
        if (ClickUtils.isFastClick())
            return;

        switch (v.getId()) {
            case R.id.active_code:
                KeyboardUtils.hideSoftInput(getActivity());
                if (code.length() >= 10) {
                    activeCode();
                } else {
                    ToastUtils.show("请输入正确位数的激活码");
                }
                break;
            case R.id.course_button:
                // Before any successful activation, courseId is null and this shows a toast
                // instead of opening the course.
                if (StringUtils.isEmptyOrNull(courseId)) {
                    ToastUtils.show("专栏ID为空");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CourseRoomDetailActivity.class);
                    intent.putExtra(IntentKeys.COURSE_ID, courseId);
                    startActivity(intent);
                    // After opening the course detail, posts a ChangeBankEvent of type
                    // "coursecode".
                    EventBus.getDefault().post(new ChangeBankEvent("coursecode"));
                }
                break;
        }
    }

    public final void activeCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedAction("course-31", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String strReq) {
                if (StringUtils.isEmptyOrNull(strReq)) {
                    ToastUtils.show("激活失败");
                    return;
                }
                try {
                    JSONObject jsonTemp = new JSONObject(strReq);
                    // Success means a "status" field holding the string "0"; a missing status
                    // counts as failure.
                    boolean isSuccess = jsonTemp.has("status") &&
                            "0".equals(jsonTemp.getString("status"));
                    if (isSuccess) {
                        // A missing course id key stores an empty string, so the course button
                        // will later show the toast.
                        String courseid = jsonTemp.has(IntentKeys.COURSE_ID) ? jsonTemp.getString(IntentKeys.COURSE_ID) : "";
                        courseId = courseid;
                        flipper.showNext();
                    } else {
                        ConfirmPopup confirmDialog = new ConfirmPopup();
                        // The server's "msg" is shown in a one-button popup, with "激活失败" used when
                        // it is absent.
                        String msg = jsonTemp.has("msg") ? jsonTemp.getString("msg") : "激活失败";
                        confirmDialog.show(getActivity(), msg, "", true, "确定", false, "", new ConfirmPopup.ConfirmCallback() {
                            @Override
                            public void onConfirm() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures show nothing to the user.
            @Override
            public void onFailure(String strError) {

            }
        });
    }
}
