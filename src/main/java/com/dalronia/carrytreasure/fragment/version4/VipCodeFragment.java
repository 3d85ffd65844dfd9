/*
 * Lets the user enter a VIP activation code and send it to the server. initView3 reads vipGrade
 * and vipTime from the arguments, turns the tail of the protocol text into a link that opens a web
 * page, binds the listeners, and focuses the input with the keyboard shown. Typing updates
 * inputCode and the button background. Pressing the button checks the code length, asks for
 * confirmation when vipGrade is "01", and then activate sends userId and inputCode. On success a
 * ChangeBankEvent is posted so subscribers can react.
 */
package com.dalronia.carrytreasure.fragment.version4;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.saleshelper.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.AppCacheStore;
import unnamed.ChangeBankEvent;
import unnamed.ClickUtils;
import unnamed.ClickableColorSpan;
import unnamed.ConfirmPopup;
import unnamed.KeyboardUtils;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 激活码
 */
public class VipCodeFragment extends LazyFragment implements View.OnClickListener {
    /**
     * These defaults remain only when there are no arguments; with arguments but a missing key,
     * getString returns null, and onClick treats null as not "01".
     */
    public String vipGrade = "00";  // 传递过来的VIP等级
    public String vipTime = "";     // 传递过来的VIP时间
    public EditText codeEditText;
    public TextView activeCodeView;
    public ImageView protocolImage;

    public String userId;
    /**
     * Trimmed input text, kept current by the TextWatcher and read by onClick and activate.
     */
    public String inputCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coursecode;
    }
    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }
    @Override
    public void initView3(View fragView) {
        super.initView3(fragView);
        if(getArguments() != null){
            vipGrade = getArguments().getString("vipGrade");
            vipTime = getArguments().getString("vipTime");
        }
        codeEditText = fragView.findViewById(R.id.edit_code);
        activeCodeView = fragView.findViewById(R.id.active_code);
        LinearLayout protocolLayout = fragView.findViewById(R.id.protocol);
        protocolImage = fragView.findViewById(R.id.protocol_image);
        TextView protocolTextView = fragView.findViewById(R.id.protocol_text);
        codeEditText.setHint("请输入VIP会员激活码");
        //显示协议布局
        protocolLayout.setVisibility(View.VISIBLE);
        //点击事件监听
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                KeyboardUtils.hideKeyboard(getActivity());
                //跳转到协议网页
                String url = ApiConfig.getBaseUrl() + "/iweb/cxVipUser";
                Intent it = new Intent();
                it.setClass(getActivity(), BBWebActivity.class);
                it.putExtra("url", url);
                it.putExtra("title", "h5page");
                startActivity(it);
            }
        };
        String text = protocolTextView.getText().toString().trim();
        SpannableString spannableString = new SpannableString(text);
        // The link starts just after the first 意 and runs to the end of the text. If 意 is absent,
        // indexOf returns -1, so start becomes 0 and the whole text is the link. For example, with
        // 意 at index 6 of a 10-character text, characters 7 to 9 are clickable.
        int start = text.indexOf("意")+1;
        int end = text.length();
        spannableString.setSpan(new ClickableColorSpan(onClickListener,"#BF4442",false),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTextView.setText(spannableString);
        //开启该方法才会有点击事件
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Read once at view setup; activate sends this value.
        userId = AppCacheStore.getUserId();
        bindListeners();
        //获取焦点并弹出键盘
        codeEditText.requestFocus();
        KeyboardUtils.showKeyboard(codeEditText,getActivity());
    }

    // 绑定所有监听器
    public final void bindListeners() {
        activeCodeView.setOnClickListener(this);
        protocolImage.setOnClickListener(this);
        //为编辑框添加TextWatcher
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button lights at 8 or more characters of the raw text, while onClick checks
                // the trimmed inputCode, so seven characters plus a trailing space light the
                // button but are rejected on click.
                inputCode = s.toString().trim();
                if(s.toString().length() >= 8) {
                    activeCodeView.setBackgroundResource(R.drawable.btn_course_code_light);
                } else {
                    activeCodeView.setBackgroundResource(R.drawable.btn_course_code);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Returns before any id check when ClickUtils.isFastClick reports true.
        if (ClickUtils.isFastClick()) return;
        if(v.getId() == R.id.active_code) {
            KeyboardUtils.hideKeyboard(getActivity());
            if(inputCode.length() >= 8){
                // Grade "01" gets a popup that states the current expiry from vipTime and calls
                // activate only from onConfirm; any other grade, null included, activates
                // directly.
                if ("01".equals(vipGrade)) {
                    ConfirmPopup confirmDialog = new ConfirmPopup();
                    String title = "您已经是VIP会员。您的会员有效期到" + vipTime + "。若您继续开通VIP会员，有效期将延长一年";
                    confirmDialog.show(getActivity(), title,
                            "温馨提示", true, "开通", true, "取消", new ConfirmPopup.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // 触发开通VIP
                                    activate();
                                }
                            });
                } else {
                    // 直接触发开通VIP
                    activate();
                }
            }else{
                ToastUtils.show("请输入正确位数的激活码");
            }
        }
    }

    // 提交激活码
    public final void activate(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("code", inputCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postCommand("course-31", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resdata) {
                // An empty reply body counts as a failed activation.
                if(StringUtils.isEmptyOrNull(resdata)){
                    ToastUtils.show("会员激活失败");
                } else {
                    try {
                        JSONObject result = new JSONObject(resdata);
                        // Success needs a status field equal to "0". Otherwise the server's msg,
                        // or a default text when msg is absent, is shown in a popup whose confirm
                        // does nothing.
                        if(result.has("status") && "0".equals(result.getString("status"))){
                            ToastUtils.show("会员激活成功");
                            // 发送激活成功事件
                            ChangeBankEvent event = new ChangeBankEvent("vipcode");
                            EventBus.getDefault().post(event);
                        } else {
                            ConfirmPopup confirmDialog = new ConfirmPopup();
                            String msg = result.has("msg") ? result.getString("msg") : "会员激活失败";
                            confirmDialog.show(getActivity(), msg, "",
                                    true, "确定", false, "", new ConfirmPopup.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged, and the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }
            }
            // A network failure is silent: no toast or popup is shown.
            @Override
            public void onFailure(String exception) {

            }
        });
    }
}
