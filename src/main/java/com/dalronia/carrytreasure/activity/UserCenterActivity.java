/*
 * Lets the signed-in user view and edit a profile: onCreate reads cached verification data and
 * area/company lists from MMKV, starts warming the word filter, wires listeners and, when online,
 * initUI loads the profile through request "uc-06". initUI fills the form and snapshots each
 * editable value into the original* fields, which hasChanges compares against to decide whether
 * leaving needs a confirm popup. The pickers (city popup, company activity, engage-year popup,
 * date selector) write into the fields that saveInfo sends with "uc-07". A separate head-image
 * path runs from the permission check through the picker, crop and upload, and ends with
 * HeadImageUpdater.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.dalronia.carrytreasure.activity.version7.ChooseCompanyActivity;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.City;
import com.dalronia.carrytreasure.bean.Comp;
import com.dalronia.carrytreasure.bean.Company;
import com.dalronia.carrytreasure.bean.PSN02Info;
import com.dalronia.carrytreasure.bean.Province;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.feezu.liuli.timeselector.TimeSelector;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HeadImageUpdater;
import unnamed.SensitiveWordFilter;
import unnamed.ClickUtils;
import unnamed.ApiConfig;
import unnamed.JsonParser;
import unnamed.BankChoicePopup;
import unnamed.StringUtils;
import unnamed.PictureSelectorHelper;
import unnamed.MmkvHelper;
import unnamed.ServerApi;
import unnamed.ImFacade;
import unnamed.RefreshEvent2;
import unnamed.ImageLoader;
import unnamed.ConfirmPopup;
import unnamed.DateUtil;
import unnamed.CityPickerPopup;
import unnamed.ResponseCallback;
import unnamed.ActivityLauncher;
import unnamed.PermissionHelper;
import unnamed.AppUtils;
import unnamed.UploadResult;
import unnamed.KeyboardUtils;
import unnamed.Logger;
import unnamed.QiniuUploader;
import unnamed.ToastUtils;
import unnamed.AreaDataUtils;
import unnamed.NetworkUtils;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener{
    public LinearLayout backLayout,areaLayout,compLayout,saveLayout,areaLayout2;
    public EditText nameEdit,compEdit,summaryEdit,jobEdit;
    public TextView mobileText,addressText,compText,auditStatusText,realNameTag,auditTitle;
    public ScrollView contentScroll;
    public PSN02Info userInfo;
    public CityPickerPopup areaView;
    public RelativeLayout loadingLayout,errorLayout;
    public CircleImageView headImage;
    /**
     * Each original* field holds the value loaded by initUI, and hasChanges compares the current
     * form against it. headUrl holds the current head image path, which may be relative, and
     * saveInfo prefixes the base URL when it pushes the path to the IM profile. provinceCode and
     * cityCode are what saveInfo sends, and the save click requires a non-empty provinceCode.
     */
    public String headUrl="",provinceCode="",cityCode="",provinceName="",cityName="",originalName="",originalCompName="",
            originalCompCode="",originalJob="",originalEngageYear="",originalProvinceCode="",
            originalCityCode="",birthday="",originalDescribe="",realName="";
    /**
     * These hold the current company selection. They start from the server profile and are
     * replaced by the result from ChooseCompanyActivity; both are sent on save, and compCode is
     * also compared in hasChanges.
     */
    public String compCode,compDes;

    public ImageView verifiedIcon,auditArrow,birthdayArrow;
    public LinearLayout auditStatusLayout,jobLayout,birthdayLayout;
    public RelativeLayout headLayout;
    public TextView engageYearText,birthdayText,descCountText;
    /**
     * auditStatus is "Y" (compared without regard to case) when the user is verified.
     * pendingImagePath is the crop output path that getZoom sets and onCropResult uploads.
     */
    public String auditStatus,pendingImagePath;
    /**
     * These are parsed from the cached "Common" string in onCreate and stay null when that string
     * is empty. The city popup only opens when provinceList is non-empty.
     */
    public List<Company> companyListFirst,companyListSecond;
    public List<Province> provinceList;
    public List<Comp>compList;
    /**
     * engageYearOptions feeds the engage-year popup. yearOptions gets one entry per year from 1970
     * to the current year.
     */
    public ArrayList<String> engageYearOptions;
    public ArrayList<String> yearOptions;
    public BankChoicePopup yearPicker;

    // 过滤内容信息
    public SensitiveWordFilter wordFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);
        backLayout = (LinearLayout) findViewById(R.id.back_lin);
        areaLayout = (LinearLayout)findViewById(R.id.areaLayout);
        compLayout = (LinearLayout)findViewById(R.id.compLayout);
        saveLayout = (LinearLayout) findViewById(R.id.title_right_btn);
        nameEdit = (EditText)findViewById(R.id.inputName1);
        mobileText = (TextView)findViewById(R.id.inputMobile);
        addressText = (TextView)findViewById(R.id.inputAddress);
        compText = (TextView)findViewById(R.id.inputComp);
        areaLayout2 = (LinearLayout)findViewById(R.id.areaLayout2);
        compEdit = (EditText)findViewById(R.id.inputAddress2);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
        errorLayout = (RelativeLayout)findViewById(R.id.error_layout);
        contentScroll = (ScrollView)findViewById(R.id.usercenter_scroll);
        summaryEdit = (EditText) findViewById(R.id.edit_summary);
        auditStatusLayout = (LinearLayout)findViewById(R.id.auditstatus_layout);
        auditStatusText = (TextView)findViewById(R.id.auditstatus);
        verifiedIcon = (ImageView)findViewById(R.id.verified_icon);
        auditArrow = (ImageView)findViewById(R.id.auditstatus_more);
        realNameTag = (TextView)findViewById(R.id.empty_view);
        auditTitle = (TextView)findViewById(R.id.txt);
        jobLayout = (LinearLayout)findViewById(R.id.jobLayout);
        jobEdit = (EditText)findViewById(R.id.inputJob);
        birthdayLayout = (LinearLayout)findViewById(R.id.yearLayout);
        birthdayText = (TextView)findViewById(R.id.inputYear);
        birthdayArrow = (ImageView)findViewById(R.id.iv_birthday);
        headImage = (CircleImageView)findViewById(R.id.user_head_img);
        headLayout = (RelativeLayout) findViewById(R.id.rl_userhead);
        engageYearText = (TextView)findViewById(R.id.inputEngageYear);
        descCountText = (TextView)findViewById(R.id.desc_count_text);

        // The cached realname and auditstatus let the verification row render before the network
        // profile arrives; initUI later overwrites both from the server.
        realName = getSharedPreferences().decodeString("realname","");
        String commonString = MmkvHelper.getMmkv("Commonality").decodeString("Common", "");
        auditStatus = getSharedPreferences().decodeString("auditstatus", "");

        engageYearOptions = new ArrayList<>();
        yearOptions = new ArrayList<>();
        wordFilter = new SensitiveWordFilter();

        // 使用单线程的线程池
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            service.execute(this::initWordFilter);
        } catch (Exception e) {
            Logger.error("filter_jk_info2 error", e.getMessage());
        } finally {
            service.shutdown();
        }

        if(!StringUtils.isEmptyOrNull(commonString)){
            provinceList = AreaDataUtils.parseProvinces(commonString);
            companyListFirst = AreaDataUtils.parseFirstCompanies(commonString);
            companyListSecond = AreaDataUtils.parseSecondCompanies(commonString);
            compList = AreaDataUtils.parseComps(commonString);


        }

        // These are the five fixed labels offered by the engage-year popup. The chosen label is
        // shown in engageYearText and is sent as-is under "engagedyear".
        engageYearOptions.add("1~3\u5e74");
        engageYearOptions.add("3~5\u5e74");
        engageYearOptions.add("5~10\u5e74");
        engageYearOptions.add("10~15\u5e74");
        engageYearOptions.add("15\u5e74\u4ee5\u4e0a");

        // The loop includes the current year, so running in year Y gives Y-1970+1 entries, each a
        // year number followed by a fixed suffix.
        int yearNow = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 1970; i <= yearNow; i++) {
            yearOptions.add(i + "\u5e74");
        }

        // 初始化监听器
        initMonitor();

        // For a verified user the real name is shown with its first character replaced by "*", for
        // example "ABC" becomes "*BC". A one-character or empty name is shown unchanged, and the
        // arrow is hidden. Otherwise the row shows a fixed not-verified label and keeps the arrow
        // that leads to the verification screen.
        if(!StringUtils.isEmptyOrNull(auditStatus) && "Y".equalsIgnoreCase(auditStatus)){
            if(!StringUtils.isEmptyOrNull(realName) && realName.length()>1){
                auditStatusText.setText("*"+realName.substring(1));
            }else{
                auditStatusText.setText(realName);
            }
            verifiedIcon.setVisibility(View.VISIBLE);
            realNameTag.setVisibility(View.VISIBLE);
            auditTitle.setText("\u771f\u5b9e\u59d3\u540d");
            auditStatusText.setTextColor(getResources().getColor(R.color.light_gray));
            auditArrow.setVisibility(View.INVISIBLE);
        }else{
            auditStatusText.setText("\u672a\u8ba4\u8bc1");
            verifiedIcon.setVisibility(View.GONE);
            realNameTag.setVisibility(View.GONE);
            auditTitle.setText("\u8ba4\u8bc1\u72b6\u6001");
            auditArrow.setVisibility(View.VISIBLE);
            auditStatusText.setTextColor(getResources().getColor(R.color.textColor));
        }
        // Save stays hidden until initUI gets a status "0" profile, so saving cannot send a form
        // whose original values were never loaded.
        saveLayout.setVisibility(View.INVISIBLE);
        if(NetworkUtils.isConnected(this)){
            initUI();
        }else{
            ToastUtils.show("\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }

    }

    /**
     * Returning from the verification screen can change auditstatus and realname in storage. The
     * row is rebuilt here with the same masking rule as onCreate.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        auditStatus = getSharedPreferences().decodeString("auditstatus","");
        realName = getSharedPreferences().decodeString("realname","");

        if(!"".equals(auditStatus) && "Y".equalsIgnoreCase(auditStatus)){
            if(!StringUtils.isEmptyOrNull(realName) && realName.length()>1){
                auditStatusText.setText("*"+realName.substring(1));
            }else{
                auditStatusText.setText(realName);
            }
            verifiedIcon.setVisibility(View.VISIBLE);
            realNameTag.setVisibility(View.VISIBLE);
            auditTitle.setText("\u771f\u5b9e\u59d3\u540d");
            auditArrow.setVisibility(View.INVISIBLE);
            auditStatusText.setTextColor(getResources().getColor(R.color.light_gray));
        }else{
            auditStatusText.setText("\u672a\u8ba4\u8bc1");
            verifiedIcon.setVisibility(View.GONE);
            auditTitle.setText("\u8ba4\u8bc1\u72b6\u6001");
            realNameTag.setVisibility(View.GONE);
            auditArrow.setVisibility(View.VISIBLE);
            auditStatusText.setTextColor(getResources().getColor(R.color.textColor));
        }
    }

    /**
     * The content is hidden and the loading view shown while "uc-06" runs. On success the loading
     * view is always replaced by the content, even when the status is not "0" or parsing throws;
     * on failure the error view is shown, and a tap on it calls this again.
     */
    public void initUI(){
        // userinfo
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",getUserid());
            jsonObject.put("version",AppUtils.getVersionName(this));
        }catch (Exception e){
            e.printStackTrace();
        }
        contentScroll.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        ServerApi.request("uc-06",this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try{
                    if(!StringUtils.isEmptyOrNull(s)){
                        //解析json数据
                        userInfo = JsonParser.fromJson(s,PSN02Info.class);
                        if("0".equals(userInfo.getStatus())) {
                            saveLayout.setVisibility(View.VISIBLE);
                            originalName = userInfo.getUsername();
                            if(!StringUtils.isEmptyOrNull(userInfo.getUsername())) {
                                // A filtered nickname containing an <mgc> or </mgc> marker is
                                // treated as a sensitive-word hit, and a fixed placeholder is
                                // shown instead. originalName still keeps the server value, so the
                                // placeholder counts as a change in hasChanges.
                                String nickName =getWordFilter().filter(userInfo.getUsername());
                                if(nickName.contains("<mgc>") || nickName.contains("</mgc>")){
                                    nameEdit.setText("\u8fdd\u89c4\u6635\u79f0");
                                }else {
                                    nameEdit.setText(userInfo.getUsername());
                                }
                                nameEdit.setSelection(nameEdit.getText().length());
                            }
                            getSharedPreferences().decodeString("sex",userInfo.getSex());
                            auditStatus = userInfo.getAuditstatus();
                            realName = userInfo.getRealname();
                            getSharedPreferences().decodeString("auditstatus",userInfo.getAuditstatus());
                            getSharedPreferences().decodeString("realname",userInfo.getRealname());

                            // This uses the same verification rendering as onCreate, now driven by
                            // the server's auditstatus and realname.
                            if(!StringUtils.isEmptyOrNull(auditStatus) && "Y".equalsIgnoreCase(auditStatus)){
                                if(!StringUtils.isEmptyOrNull(realName) && realName.length()>1){
                                    auditStatusText.setText("*"+realName.substring(1));
                                }else{
                                    auditStatusText.setText(realName);
                                }
                                verifiedIcon.setVisibility(View.VISIBLE);
                                realNameTag.setVisibility(View.VISIBLE);
                                auditTitle.setText("\u771f\u5b9e\u59d3\u540d");
                                auditArrow.setVisibility(View.INVISIBLE);
                                auditStatusText.setTextColor(getResources().getColor(R.color.light_gray));
                            }else{
                                auditStatusText.setText("\u672a\u8ba4\u8bc1");
                                verifiedIcon.setVisibility(View.GONE);
                                auditTitle.setText("\u8ba4\u8bc1\u72b6\u6001");
                                realNameTag.setVisibility(View.GONE);
                                auditArrow.setVisibility(View.VISIBLE);
                                auditStatusText.setTextColor(getResources().getColor(R.color.textColor));
                            }
                            String mobileOri = userInfo.getMobile();
                            if(!StringUtils.isEmptyOrNull(mobileOri)){
                                // The mobile number is masked by keeping the first four
                                // characters, inserting "****", then appending from index 7 on.
                                // For example "13812345678" becomes "1381" + "****" + "5678".
                                String mobileNow = mobileOri.substring(0,4)+"****"+mobileOri.substring(7);
                                mobileText.setText(mobileNow);
                            }

                            if(!StringUtils.isEmptyOrNull(userInfo.getDescribe())){
                                summaryEdit.setText(userInfo.getDescribe());
                            }else{
                                summaryEdit.setText("");
                            }
                            originalDescribe = userInfo.getDescribe();

                            compText.setText(userInfo.getCompname());
                            originalCompName = userInfo.getCompname();
                            compCode = userInfo.getCompcode();
                            originalCompCode = userInfo.getCompcode();
                            String provinceCodeServer = userInfo.getProvince();
                            String cityCodeServer = userInfo.getCity();
                            provinceCode = provinceCodeServer;
                            cityCode = cityCodeServer;
                            originalProvinceCode = provinceCodeServer;
                            originalCityCode = cityCodeServer;
                            // The province is matched by code without regard to case, and then the
                            // city by exact code within that province only. The outer loop ends at
                            // the first matching province whether or not a city matched, in which
                            // case cityName keeps its earlier value. The address is shown only
                            // when both codes are present.
                            if (!StringUtils.isEmptyOrNull(provinceCodeServer) && !StringUtils.isEmptyOrNull(cityCodeServer)) {
                                outerLoop:
                                for (Province province : provinceList) {
                                    if (provinceCodeServer.equalsIgnoreCase(province.getCitycode())) {
                                        provinceName = province.getCityname();

                                        List<City> cities = province.getList();
                                        for (City city : cities) {
                                            if (cityCodeServer.equals(city.getCitycode())) {
                                                cityName = city.getCityname();
                                                break outerLoop;
                                            }
                                        }
                                        break;
                                    }
                                }
                                addressText.setText(provinceName + "-" + cityName);
                            }

                            compDes = userInfo.getCompdes();
                            birthday = userInfo.getBirthday();

                            // The date row gets a click listener only while no birthday is set.
                            // Once the server returns a birthday, the row shows it without the
                            // arrow and cannot be tapped.
                            if(StringUtils.isEmptyOrNull(birthday)){
                                birthdayArrow.setVisibility(View.VISIBLE);
                                birthdayLayout.setOnClickListener(UserCenterActivity.this);
                            }else{
                                birthdayArrow.setVisibility(View.INVISIBLE);
                            }
                            birthdayText.setText(birthday);

                            jobEdit.setText(userInfo.getJob());
                            originalJob = userInfo.getJob();
                            if(!StringUtils.isEmptyOrNull(userInfo.getJob())){
                                jobEdit.setSelection(userInfo.getJob().length());
                            }

                            engageYearText.setText(userInfo.getEngagedyear());
                            originalEngageYear = userInfo.getEngagedyear();

                            // The raw headUrl from the server is kept in the field for saveInfo,
                            // and the default head drawable is used while the image loads or if it
                            // fails.
                            String headUrlTemp = userInfo.getHeadurl();
                            headUrl = headUrlTemp;
                            ImageLoader.load(headUrlTemp, R.drawable.user_card_head, headImage);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                loadingLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Click handling for every row goes through onClick. The birthday row is not wired here,
     * because initUI attaches it only when no birthday exists.
     */
    public void initMonitor(){
        backLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        compLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        auditStatusLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nameEdit.addTextChangedListener(nickWatcher);
        jobEdit.addTextChangedListener(jobWatcher);
        engageYearText.setOnClickListener(this);
        summaryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int inserted) {
                // The remaining count is 100 minus the current length, clamped at zero. For
                // example 30 characters shows 70 and 120 characters shows 0. The limit toast
                // appears whenever the length reaches 100 or more.
                int count = 100 - s.toString().length();
                if(count < 0){
                    count = 0;
                }
                descCountText.setText("\u8fd8\u5269"+(count)+"\u5b57");
                if(s.toString().length() >= 100){
                    ToastUtils.show("\u4e2a\u4eba\u7b80\u4ecb\u6700\u591a100\u5b57");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * This toasts the 15-character nickname limit only when the length is exactly 15. It shows
     * nothing for other lengths and does not block longer input.
     */
    public TextWatcher nickWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.toString().length()>0) {
                if (s.toString().length() == 15)
                    ToastUtils.show("\u6635\u79f0\u6700\u591a15\u4e2a\u5b57");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the fast-click guard, so even a click the guard drops
        // still dismisses the keyboard.
        KeyboardUtils.hideKeyboard(UserCenterActivity.this);
        if(ClickUtils.isFastClick()){
            return;
        }
        if(R.id.back_lin == v.getId()){
            // Leaving with unsaved edits asks for confirmation first, and only the confirm
            // callback finishes the screen. onBackPressed uses the same rule.
            if (hasChanges()) {
                new ConfirmPopup().show(this,
                        "\u662f\u5426\u653e\u5f03\u672c\u6b21\u4fee\u6539\uff1f",
                        "",
                        true,
                        "\u786e\u5b9a",
                        true,
                        "\u53d6\u6d88",
                        new ConfirmPopup.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
            } else {
                finish();
            }
        }else if(R.id.title_right_btn == v.getId()){
            String compNameWrite;
            // When the company label equals a fixed value, the typed name in compEdit is used
            // instead; saveInfo and hasChanges choose the name the same way.
            if("\u5176\u4ed6".equals(compText.getText().toString())){
                compNameWrite = compEdit.getText().toString();
            }else {
                compNameWrite = compText.getText().toString();
            }
            // The checks run in this order, and each stops at its toast: non-empty trimmed
            // nickname, no sensitive-word marker, non-empty company name, company name of at most
            // 20 characters, province chosen. The filter runs before the empty check, but an empty
            // name is still reported first.
            String nickName =getWordFilter().filter(nameEdit.getText().toString().trim());
            if(StringUtils.isEmptyOrNull(nameEdit.getText().toString().trim())){
                ToastUtils.show("\u8bf7\u8f93\u5165\u6635\u79f0");
                return;
            }
            if(nickName.contains("<mgc>") || nickName.contains("</mgc>")){
                ToastUtils.show("\u6635\u79f0\u5305\u542b\u654f\u611f\u8bcd");
                return;
            }
            if(StringUtils.isEmptyOrNull(compNameWrite)){
                // Turning the hint red points the user at compEdit, the field that is blank when
                // the fixed label is chosen.
                compEdit.setHintTextColor(ContextCompat.getColor(this,R.color.color_EF4545));
                ToastUtils.show("\u8bf7\u586b\u5199\u516c\u53f8\u540d\u79f0");
                return;
            }
            if(!StringUtils.isEmptyOrNull(compNameWrite) && compNameWrite.length()>20){
                ToastUtils.show("\u516c\u53f8\u540d\u6700\u591a20\u5b57");
                return;
            }
            if(StringUtils.isEmptyOrNull(provinceCode)){
                ToastUtils.show("\u8bf7\u9009\u62e9\u6240\u5728\u57ce\u5e02");
                return;
            }
            saveInfo();
        }else if(R.id.areaLayout == v.getId()) {
            // The popup opens on the current province and city names. The callback updates both
            // the display text and the codes and names that saveInfo and hasChanges read.
            if(provinceList != null && provinceList.size()>0) {
                areaView = new CityPickerPopup(provinceName, cityName, provinceList, R.layout.pop_choicearea, this, new CityPickerPopup.OnAreaSelectedListener() {
                    @Override
                    public void onAreaSelected(String provinceN, String cityN, String provinceC, String cityC, String area) {
                        addressText.setText(provinceN + "-" + cityN);
                        provinceCode = provinceC;
                        cityCode = cityC;
                        provinceName = provinceN;
                        cityName = cityN;
                    }
                });
                if (areaView.isShowing()) {
                    areaView.dismiss();
                } else {
                    areaView.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        }else if(R.id.compLayout == v.getId()){
            // The current compcode is passed so the chooser can preselect it. Only a RESULT_OK
            // result that carries a non-null "comp" extra replaces the name, code and description.
            Intent companyIntent = new Intent();
            companyIntent.setClass(UserCenterActivity.this, ChooseCompanyActivity.class);
            companyIntent.putExtra("compcode",compCode);
            ActivityLauncher.launch(this, companyIntent, new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(Activity.RESULT_OK == result.getResultCode() && result.getData() != null) {
                        Comp comp = (Comp) result.getData().getSerializableExtra("comp");
                        if (comp != null) {
                            compText.setText(comp.getCompname());
                            compCode = comp.getCompcode();
                            compDes = comp.getCompdes();
                        }
                    }
                }
            });
        }else if(R.id.inputEngageYear == v.getId()){
            // The popup opens on the currently shown label. The callback only changes the
            // displayed text, which saveInfo reads back when it builds the request.
            yearPicker = new BankChoicePopup("\u4ece\u4e1a\u5e74\u9650", engageYearText.getText().toString().trim(), engageYearOptions,
                    R.layout.pop_choicearea, this,
                    new BankChoicePopup.ChoiceCallback() {
                        @Override
                        public void onChoice(String yearText, String provinceName, String provinceCode, String areaCode) {
                            // 用户选择后回调
                            engageYearText.setText(yearText);
                        }
                    });
            if (yearPicker.isShowing()) {
                yearPicker.dismiss();
            } else {
                yearPicker.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        }else if(R.id.error_layout == v.getId()){
            if(NetworkUtils.isConnected(this)){
                initUI();
            }else{
                ToastUtils.show("\u5f53\u524d\u65e0\u7f51\u7edc");
            }

        }else if(R.id.auditstatus_layout == v.getId()){
            // The current auditStatus is passed to the verification screen. onRestart refreshes
            // the row from storage when the user comes back.
            Intent attestIntent = new Intent();
            attestIntent.setClass(UserCenterActivity.this, AttesteActivity.class);
            attestIntent.putExtra("auditstatus",auditStatus);
            startActivity(attestIntent);
        }else if(R.id.yearLayout == v.getId()){
            // The selector range is fixed from 1920-01-01 00:00 to now. It starts on the current
            // birthday, or on 1920-01-01 when none is set, with " 00:00" appended because the
            // selector works with "yyyy-MM-dd HH:mm" strings.
            String date= birthdayText.getText().toString();
            String originalDate;
            if(StringUtils.isEmptyOrNull(date)){
                originalDate = DateUtil.format("1920-01-01 00:00", "yyyy-MM-dd HH:mm");
            }else{
                originalDate =DateUtil.format(date+" 00:00", "yyyy-MM-dd HH:mm");
            }
            // 时间选择器
            TimeSelector timeSelector = new TimeSelector(UserCenterActivity.this,
                    (time) ->{
                        setBirthday(time);
                    },  DateUtil.format("1920-01-01 00:00", "yyyy-MM-dd HH:mm"), DateUtil.now( "yyyy-MM-dd HH:mm"),()->{});
            timeSelector.setTitle("\u51fa\u751f\u65e5\u671f");
            timeSelector.setCanceledOnTouchOutside(true);
            // YMD mode hides the time part. setSelectedTime is called after show, and setBirthday
            // later stores only the "yyyy-MM-dd" part.
            timeSelector.setMode(TimeSelector.MODE.YMD);
            timeSelector.setIsLoop(false);
            timeSelector.show();
            timeSelector.setSelectedTime(originalDate);
        }else if(R.id.rl_userhead == v.getId()){
            // The head image flow only starts after the storage permission result; pickHeadImage
            // handles a denial.
            PermissionHelper.requestStorage(this, allGranted -> pickHeadImage(allGranted));
        }
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            new ConfirmPopup().show(this,
                    "\u662f\u5426\u653e\u5f03\u672c\u6b21\u4fee\u6539\uff1f",
                    "",
                    true,
                    "\u786e\u5b9a",
                    true,
                    "\u53d6\u6d88",
                    new ConfirmPopup.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The request carries the selected codes, the resolved company name and the trimmed text
     * fields. The birthday text is sent under both "bornyear" and "birthday".
     */
    public void saveInfo(){
        showLoadingDialog();
        String compNameWrite;
        if("\u5176\u4ed6".equals(compText.getText().toString())){
            compNameWrite = compEdit.getText().toString();
        }else {
            compNameWrite = compText.getText().toString();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",getUserid());
            jsonObject.put("province",provinceCode);
            jsonObject.put("city",cityCode);
            jsonObject.put("compname",compNameWrite);
            jsonObject.put("compcode",compCode);
            jsonObject.put("username",nameEdit.getText().toString().trim());
            jsonObject.put("compdes",compDes);
            jsonObject.put("engagedyear",engageYearText.getText().toString().trim());
            jsonObject.put("job",jobEdit.getText().toString().trim());
            jsonObject.put("bornyear",birthdayText.getText().toString().trim());
            jsonObject.put("describe",summaryEdit.getText().toString().trim());
            jsonObject.put("birthday",birthdayText.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty response only closes the dialog. Status "0" posts a RefreshEvent2 tagged
        // "usercentersave", re-submits the username, updates the IM profile and finishes. Any
        // other status toasts the server message and stays on the screen.
        ServerApi.request("uc-07",this,jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                cancelLoadingDialog();
                if(StringUtils.isEmptyOrNull(s)){
                    return;
                }
                BaseInfo info = JsonParser.fromJson(s,BaseInfo.class);
                if("0".equals(info.getStatus())) {
                    ToastUtils.show("\u4fdd\u5b58\u6210\u529f");
                    EventBus.getDefault().post(new RefreshEvent2(true, "usercentersave"));
                    String headUrl2 = headUrl;
                    saveUserName(nameEdit.getText().toString().trim());
                    // The IM profile needs an absolute URL, so a path that does not start with
                    // "http" gets ApiConfig.getBaseUrl() prepended. With no head URL the IM update
                    // is skipped.
                    if(!StringUtils.isEmptyOrNull(headUrl2)){
                        if(!headUrl2.startsWith("http")){
                            headUrl2 = ApiConfig.getBaseUrl()+headUrl2;
                        }
                        ImFacade.updateSelfInfo(nameEdit.getText().toString().trim(),headUrl2);
                    }
                    finish();
                }else{
                    ToastUtils.show(info.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                cancelLoadingDialog();
                ToastUtils.show("\u4fdd\u5b58\u5931\u8d25");
            }
        });
    }

    // 修改姓名之后，需要重新注册
    public void saveUserName(String username){
        // The userId and new userName are sent through submitUserName. Only a response whose
        // "status" is "0" triggers IM re-registration, and failures are ignored.
        JSONObject obj = new JSONObject();
        try{
            obj.put("userId",getUserid());
            obj.put("userName",username);
        }catch (JSONException e){
            e.printStackTrace();
        }
        ServerApi.submitUserName(this,"", obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try{
                    if(!StringUtils.isEmptyOrNull(s)){
                        JSONObject sObj = new JSONObject(s);
                        String status = sObj.getString("status");
                        if("0".equals(status)){
                            //重新注册服务端
                            ImFacade.registerUser(UserCenterActivity.this, getUserid());
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });

    }

    /**
     * This toasts when the job text is over 20 characters, on every edit past that length, but
     * does not trim the input.
     */
    public TextWatcher jobWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!StringUtils.isEmptyOrNull(s.toString()) && s.toString().length()>20 ){
                ToastUtils.show("\u804c\u4f4d\u6700\u591a20\u4e2a\u5b57");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The loading dialog is closed and the new URL stored in headUrl for later IM updates from
     * saveInfo. A non-empty URL is loaded into the view and pushed to the IM profile; an empty one
     * shows the default icon.
     */
    public void setUserHeadimg(String headUrl2){
        cancelLoadingDialog();
        this.headUrl = headUrl2;
        if(!StringUtils.isEmptyOrNull(headUrl2)){
            ImageLoader.load(headUrl2, R.drawable.user_card_head, headImage);
            ImFacade.updateSelfInfo(nameEdit.getText().toString().trim(),headUrl2);
        }else{
            headImage.setImageResource(R.drawable.user_head_icon_default);
        }
    }

    private void pickHeadImage(boolean allGranted) {
        if (!allGranted) {
            ToastUtils.show("\u8bf7\u5141\u8bb8\u76f8\u5173\u6743\u9650");
            return;
        }
        PictureSelectorHelper.pickImages(this, 1, false, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result != null && !result.isEmpty()) {
                    LocalMedia localMedia = result.get(0);
                    String realPath = localMedia.getRealPath().replaceAll("file://", "");
                    File cameraFile = new File(realPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(
                                UserCenterActivity.this,
                                "com.dalronia.saleshelper.FileProvider",
                                cameraFile
                        );
                        startCrop(UserCenterActivity.this, contentUri);
                    } else {
                        startCrop(UserCenterActivity.this, Uri.fromFile(cameraFile));
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 开启图片裁剪
     *
     */
    private static void startCrop(UserCenterActivity activity, Uri uri) {
        // This only forwards to the activity's getZoom.
        activity.getZoom(uri);
    }

    /**
     * 图片裁剪
     *
     */
    public final void getZoom(Uri uri) {
        // 裁剪结果的保存路径，上传时使用
        pendingImagePath = QiniuUploader.createCropPath(this, uri);
        // The crop output path is saved in pendingImagePath before launch, because onCropResult
        // reads it to find the file to upload.
        Intent cropIntent = QiniuUploader.buildCropIntent(this, pendingImagePath, uri);
        ActivityLauncher.launch(this, cropIntent, this::onCropResult);
    }

    /**
     * Upload starts only when the crop returned RESULT_OK and an output path exists; a cancelled
     * crop returns without showing the dialog.
     */
    private void onCropResult(ActivityResult result) {
        if (Activity.RESULT_OK != result.getResultCode()) {
            return;
        }
        if (StringUtils.isEmptyOrNull(pendingImagePath)) {
            return;
        }
        showLoadingDialog();
        // The extension is taken from the last "." of the crop path, for example ".../crop.jpg"
        // gives ".jpg". The storage key follows the pattern
        // headimg/<yyyyMMdd>/<currentTimeMillis><ext>, so each upload gets a fresh key.
        int extIndex = pendingImagePath.lastIndexOf(".");
        String ext = pendingImagePath.substring(extIndex);
        String key = "headimg/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())
                + "/" + System.currentTimeMillis() + ext;

        QiniuUploader.upload(this,
                "4",
                false,
                0,
                "image",
                pendingImagePath, key,
                0, 0, new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        cancelLoadingDialog();
                        // The dialog is closed before parsing. A null parse result gets the retry
                        // toast; an empty key silently does nothing; otherwise the key is sent as
                        // "qnheadUrl" with the userId to HeadImageUpdater.
                        UploadResult uploadResult = JsonParser.fromJson(result, UploadResult.class);
                        if (uploadResult == null) {
                            ToastUtils.show("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
                            return;
                        }
                        String uploadKey = uploadResult.getKey();
                        if (!StringUtils.isEmptyOrNull(uploadKey)) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("userId", getUserid());
                                jsonObject.put("qnheadUrl", uploadKey);
                                HeadImageUpdater.update(UserCenterActivity.this, jsonObject.toString());
                            } catch (Exception e) {
                                Logger.error("UserCenter", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        cancelLoadingDialog();
                        ToastUtils.show("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
                    }
                });
    }

    /**
     * Every editable field is compared with its loaded original, and the first difference returns
     * true. The company name is resolved the same way as on save, and the birthday is compared
     * with the server value stored in birthday.
     */
    public final boolean hasChanges() {
        String compNameWrite = "\u5176\u4ed6".equals(compText.getText().toString())
                ? compEdit.getText().toString()
                : compText.getText().toString();
        return !isSameValue(originalName, nameEdit.getText().toString().trim())
                || !isSameValue(originalCompCode, compCode)
                || !isSameValue(originalCompName, compNameWrite)
                || !isSameValue(originalEngageYear, engageYearText.getText().toString().trim())
                || !isSameValue(originalJob, jobEdit.getText().toString().trim())
                || !isSameValue(originalProvinceCode, provinceCode)
                || !isSameValue(originalCityCode, cityCode)
                || !isSameValue(birthday, birthdayText.getText().toString().trim())
                || !isSameValue(originalDescribe, summaryEdit.getText().toString().trim());
    }

    /**
     * An empty or null original matches only an empty current string, so null compared with ""
     * counts as unchanged, while null compared with a null current counts as changed. A non-empty
     * original must be exactly equal.
     */
    public final boolean isSameValue(String original, String current) {
        if (StringUtils.isEmptyOrNull(original)) {
            return "".equals(current);
        }
        return original.equals(current);
    }

    private void setBirthday(String time){
        // The selector returns "yyyy-MM-dd HH:mm", and only the date part is shown and later sent
        // on save.
        birthdayText.setText(DateUtil.format(time, "yyyy-MM-dd"));
    }

    private SensitiveWordFilter getWordFilter() {
        return wordFilter;
    }

    private void initWordFilter() {
        // One throwaway filter call is made so the filter's setup runs on the executor thread
        // instead of during the first nickname check.
        getWordFilter().filter("\u521d\u59cb\u5316");
    }
}
