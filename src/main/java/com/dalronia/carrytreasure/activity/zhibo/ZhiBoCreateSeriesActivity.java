/*
 * Runs one screen in three modes picked by pageType: creating a series course, editing a series,
 * or editing a live room's introduction page. init shows the layout for the mode and copies the
 * passed bean into shared fields, and initData then fills the item views from those fields. Clicks
 * either open an input dialog that writes straight into an ItemView, or launch a sub-screen
 * through startResultActivity, whose request code picks the callback that copies the returned
 * extras into the shared price, special-price, distribution and intro-list fields. submitCreate,
 * submitSeriesEdit or submitZhiboEdit read those fields and item contents into a JSON body and
 * send it through request, and requestGetData handles the reply by request code. Back presses go
 * through handleBack, which compares current values with the loaded bean and either finishes or
 * asks whether to discard.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.dalronia.carrytreasure.activity.MyBaseActivity;
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;
import com.dalronia.carrytreasure.bean.zhibo.IntroduceBean;
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW63;
import com.dalronia.carrytreasure.bean.zhibo.SeriesIntroBean;
import com.dalronia.carrytreasure.bean.zhibo.ZhiBoIntroBean;
import com.dalronia.carrytreasure.view.ItemView;
import com.dalronia.carrytreasure.view.ProtocolView;
import com.dalronia.saleshelper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.DateUtil;
import unnamed.DialogManager;
import unnamed.HintPopupWindow;
import unnamed.IntentKeys;
import unnamed.JsonParser;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.SpecialPriceSpan;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ActivityLauncher;

/**
 * init finds the views and reads the Intent, and initData fills the views from fields that init
 * set (pageType, seriesIntro, zhiboIntro), so initData only makes sense after init has run.
 * requestGetData and requestFaile are the reply handlers that request() forwards server results
 * to.
 */
public class ZhiBoCreateSeriesActivity extends MyBaseActivity{

    /**
     * Request codes passed to request() and switched on in requestGetData to tell which server
     * call answered. GET_GRADE goes with the livenew-63 query, CREATE_SERIES with live-10,
     * EDIT_SERIES with live-12 and EDIT_ZHIBO with live-22.
     */
    public static final int GET_GRADE=103;
    public static final int CREATE_SERIES=100;
    public static final int EDIT_SERIES=101;
    public static final int EDIT_ZHIBO=102;

    /**
     * Codes for startResultActivity, where each code picks one result callback. RESULT_SET_PRICE
     * and RESULT_SET_DISTRIBUTION are used from every mode, so their callbacks branch on pageType.
     * RESULT_SERIES_PEOPLE_INTRO serves both the create and the edit-series share-person items.
     */
    public static final int RESULT_BACKGROUD=1005;
    public static final int RESULT_CLASS_INTRO=1000;
    public static final int RESULT_SERIES_INTRO=1001;
    public static final int RESULT_SERIES_PEOPLE_INTRO=1002;
    public static final int RESULT_ZHIBO_PEOPLE_INTRO=1003;
    public static final int RESULT_LIVEOUTLINE=1004;
    public static final int RESULT_SORT=1006;
    public static final int RESULT_SET_PRICE=2000;
    public static final int RESULT_SET_DISTRIBUTION=2001;
    public RelativeLayout backLayout;
    public TextView submitText;
    public TextView tipText;
    public TextView titleText;
    public ProtocolView protocolView;

    /**
     * =============================创建系列课=========================
     */
    public ItemView backgroundItem;
    public TextView createSeriesText;
    public ItemView seriesNameItem;
    public ItemView planItem;
    public ItemView createIntroItem;
    public ItemView createShareIntroItem;
    public ItemView seriesPriceItem;
    public ItemView seriesDistributionItem;
    public ItemView createSuitableItem;
    public TextView seriesLinkText;
    public TextView seriesTipText;
    public TextView priceHintText;
    public LinearLayout createLayout;

    //================获取创建系列课状态==========================
    public LIVENEW63 liveInfo;

    //背景图
    public String backgroundUrl="";
    //直播封面
    public String listPicUrl = "";
    //金额
    public String price = "0";
    //是否开启特价(Y是，N否，默认N)
    public String isSpecial = "N";
    //是否全部为特价(Y是，N否，默认N)
    public String allSpecial = "N";
    //特价金额
    public String specialPrice = "";
    //订阅特价结束时间
    public String specialTime = "";
    //是否开启分销(Y是，N否，默认N)
    public String isDistribution = "N";
    //分销提成
    public String distributionProportion = "";
    //是否上线(1是;0否;默认1)
    public String onlineFlag = "1";
    //1公开,2加密,3收费，4测试
    public int liveType = 1;
    //直播介绍内容
    public List<IntroduceBean> liveOutlineList = new ArrayList<>();
    //分享人介绍
    public List<IntroduceBean> peopleList = new ArrayList<>();
    //本系列直播列表（课次列表）
    public List<ZhiBoInfo> liveList = new ArrayList<>();
    //订阅密码
    public String seriesPassword;
    //=========================创建系列课-end==========================

    /**
     * ============================编辑系列课=============================
     */
    public int pageType;//1、创建系列课，2、编辑系列课，3、编辑直播间介绍页
    /**
     * Bean passed in under "series_intro_data" in mode 2. checkSeriesChanged compares the edited
     * values against it. The price, distribution and sort callbacks also write their results back
     * into it through its setters, so in mode 2 it must be non-null before those screens return.
     */
    public SeriesIntroBean seriesIntro;
    public LinearLayout editSeriesLayout;
    /**
     * Bean passed in under "zhibo_intro_data" in mode 3. It seeds the fields in init and initData,
     * is compared in checkZhiboChanged, and receives the price and distribution results through
     * its setters.
     */
    public ZhiBoIntroBean zhiboIntro;
    public LinearLayout editIntroLayout;
    /**
     * Read from the Intent, but in mode 3 init overwrites it with the bean's seriesid. An empty
     * value there marks a room that belongs to no series. Only such a room shows its own price,
     * distribution or password items, and only for such a room does submitZhiboEdit add price
     * keys.
     */
    public String seriesId;
    public String zhiboId;

    /**
     * Used in mode 3 only. It is shown when the room is offline (onlineFlag "0"), its start time
     * is still in the future and the bean does not mark it as over.
     */
    public ItemView beginTimeItem;
    public ItemView seriesEditPriceItem;
    public ItemView seriesEditDistributionItem;
    public ItemView seriesSortItem;
    //课程计划
    public ItemView classPlanItem;
    public ItemView seriesEditSuitableItem;
    public ItemView seriesPasswordItem;
    //系列课介绍
    public ItemView seriesIntroItem;
    //系列课分享人介绍
    public ItemView introItem;
    public ItemView editShareNameItem;
    public ItemView editZhiboIntroItem;
    public ItemView editShareIntroItem;
    public ItemView editPasswordItem;
    public ItemView editPriceItem;
    public ItemView editCouponItem;
    public ItemView editDistributionItem;
    /**
     * Hidden until the online switch is turned so that onlineFlag becomes "0". While it is
     * visible, the submit button refuses to save with an empty time.
     */
    public ItemView editZhiboTimeItem;
    /**
     * Acts as the online switch. Each click flips onlineFlag between "1" and "0" and shows or
     * hides editZhiboTimeItem to match.
     */
    public ItemView editZhiboOnlineItem;
    public ItemView editZhiboSuitableItem;
    //=====================编辑系列课-end===============================

    /**
     * ============================创建直播间=============================
     */

    //弹窗
    public HintPopupWindow hintPopup;
    //输入对话框
    public Dialog inputDialog;
    //日期选择框
    public TimeSelector timeSelector;

    //====================创建直播间-end==============================


    //==================直播类型图标===========================
    public ImageView publicTypeImage;
    public ImageView encryptTypeImage;
    public ImageView paidTypeImage;
    public ImageView testTypeImage;
    //=================直播类型图标-end=====================

    @Override
    public void onCreate(Bundle bundle) {
        // The layout must be set here, before init looks up any view ids in it.
        super.onCreate(bundle);
        setupLayout(R.layout.activity_zhibo_edit);
    }

    /**
     * Sends the system back key through the same discard check as the title-bar back button. An
     * open input dialog closes first, and otherwise a changed form prompts before the screen
     * leaves.
     */
    @Override
    public void onBackPressed(){
        handleBack();
    }

    /**
     * Finds every view, resolves the mode and ids from the Intent, shows the layout for that mode,
     * registers click listeners and builds the date picker. Views are looked up for all three
     * modes even though only one layout becomes visible.
     */
    @Override
    public void init() {
        backLayout=findViewById(R.id.rl_b_left);
        tipText=findViewById(R.id.tv_create_tip);
        titleText=findViewById(R.id.tv_b_title);
        submitText=findViewById(R.id.tv_b_submit);

        //系列课编辑
        createLayout=findViewById(R.id.layout_create_series);
        editSeriesLayout=findViewById(R.id.layout_edit_series);
        editIntroLayout=findViewById(R.id.layout_edit_introduce);
        //直播类型
        typeLayout=findViewById(R.id.layout_zhibo_type);
        beginTimeItem=findViewById(R.id.itemview_begin_name);
        backgroundItem=findViewById(R.id.itemview_set_bg);
        seriesNameItem=findViewById(R.id.itemview_series_name);
        planItem=findViewById(R.id.itemview_create_plan);
        createIntroItem=findViewById(R.id.itemview_create_intro);
        seriesPriceItem=findViewById(R.id.itemview_series_price);
        createSuitableItem=findViewById(R.id.itemview_create_suitable);
        createShareIntroItem=findViewById(R.id.itemview_create_share_intro);
        seriesDistributionItem=findViewById(R.id.itemview_series_distribution);
        seriesTipText=findViewById(R.id.tv_create_series_tip);
        seriesLinkText=findViewById(R.id.tv_create_series_link);
        createSeriesText=findViewById(R.id.tv_create_series);
        priceHintText=findViewById(R.id.tv_create_series_price_tip);

        seriesPasswordItem=findViewById(R.id.itemview_series_edit_password);
        seriesIntroItem=findViewById(R.id.itemview_series_intro);
        introItem=findViewById(R.id.itemview_intro);
        classPlanItem=findViewById(R.id.itemview_class_plan);
        seriesSortItem=findViewById(R.id.itemview_series_sort);
        seriesEditPriceItem=findViewById(R.id.itemview_series_edit_price);
        seriesEditDistributionItem=findViewById(R.id.itemview_series_edit_distribution);
        seriesEditSuitableItem=findViewById(R.id.itemview_series_edit_suitable);
        editPasswordItem=findViewById(R.id.itemview_edit_password);
        editShareNameItem=findViewById(R.id.itemview_edit_share_name);
        editShareIntroItem=findViewById(R.id.itemview_edit_share_intro);
        editZhiboSuitableItem=findViewById(R.id.itemview_edit_zhibo_suitable);
        editZhiboIntroItem=findViewById(R.id.itemview_edit_zhibo_intro);
        editPriceItem=findViewById(R.id.itemview_edit_price);
        editCouponItem=findViewById(R.id.itemview_edit_coupon);
        editDistributionItem=findViewById(R.id.itemview_edit_distribution);
        editZhiboOnlineItem=findViewById(R.id.itemview_edit_zhibo_online);
        editZhiboTimeItem=findViewById(R.id.itemview_edit_zhibo_time);

        //创建直播间
        topStepLayout=findViewById(R.id.ll_top_step);
        publicTypeImage=findViewById(R.id.iv_zhibo_public);
        encryptTypeImage=findViewById(R.id.iv_zhibo_encrypt);
        paidTypeImage=findViewById(R.id.iv_zhibo_paid);
        testTypeImage=findViewById(R.id.iv_zhibo_test);
        protocolView=findViewById(R.id.view_series_protocol);

        Intent intent=getIntent();
        // 0 is used when the extra is missing. It matches no case, so only the back button
        // finishes.
        // The callers name the mode differently: "type" (create), "createmode" (edit a series),
        // "pagetype" (edit a room's intro page).
        pageType=intent.getIntExtra(IntentKeys.MODE,intent.getIntExtra(IntentKeys.CREATE_MODE,
                intent.getIntExtra(IntentKeys.PAGE_TYPE,intent.getIntExtra(IntentKeys.TYPE,0))));
        // In mode 3 the room's series id from the intro bean takes the place of this value.
        seriesId=intent.getStringExtra(IntentKeys.SERIES_ID);
        zhiboId=intent.getStringExtra(IntentKeys.LIVE_ID);

        // All three mode layouts start hidden and the switch reveals one of them. With pageType 0,
        // none is shown and the screen stays empty.
        createLayout.setVisibility(View.GONE);
        editSeriesLayout.setVisibility(View.GONE);
        editIntroLayout.setVisibility(View.GONE);
        switch (pageType){
            case 1:
                // Create mode shows the live-type icons, the protocol agreement and the create
                // button. The public-type hint matches the default liveType of 1.
                tipText.setVisibility(View.VISIBLE);
                titleText.setText("创建系列课");
                createLayout.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.VISIBLE);
                protocolView.setVisibility(View.VISIBLE);
                createSeriesText.setVisibility(View.VISIBLE);
                priceHintText.setText("任何人都可以进入系列课，适合公开分享");
                break;
            case 2:
                tipText.setVisibility(View.GONE);
                titleText.setText("编辑系列课");
                submitText.setVisibility(View.VISIBLE);
                editSeriesLayout.setVisibility(View.VISIBLE);
                // If the extra is absent, the fields keep their defaults and initData skips
                // filling the views. The intro lists are taken from the bean as returned, so they
                // may be whatever the bean holds, including null.
                seriesIntro= (SeriesIntroBean) intent.getSerializableExtra("series_intro_data");
                if(seriesIntro!=null) {
                    backgroundUrl=seriesIntro.getBackgroundpic();
                    listPicUrl=seriesIntro.getListpic();
                    liveOutlineList=seriesIntro.getSummarylist();
                    peopleList=seriesIntro.getPeoplelist();
                    liveList=seriesIntro.getLivelist();
                    // An empty price becomes "0", so later Float.valueOf(price) calls always get a
                    // number to parse.
                    price = StringUtils.isEmptyOrNull(seriesIntro.getPrice())?"0":seriesIntro.getPrice();
                }
                break;
            case 3:
                tipText.setVisibility(View.GONE);
                titleText.setText("编辑介绍页");
                // Mode 3 reuses the series-name item for the room's topic title, so every later
                // read of seriesNameItem means the room title here.
                seriesNameItem.setTitle("主题名称");
                submitText.setVisibility(View.VISIBLE);
                editIntroLayout.setVisibility(View.VISIBLE);
                zhiboIntro= (ZhiBoIntroBean) intent.getSerializableExtra("zhibo_intro_data");
                if(zhiboIntro!=null) {
                    seriesId=zhiboIntro.getSeriesid();
                    backgroundUrl=zhiboIntro.getBackgroundpic();
                    listPicUrl=zhiboIntro.getListpic();
                    peopleList=zhiboIntro.getPeoplelist();
                    liveOutlineList=zhiboIntro.getLiveoutlinelist();
                    onlineFlag=zhiboIntro.getOnline();
                    // A room with no series id gets its own commercial settings: livetype "3"
                    // shows the price and distribution items, and livetype "2" shows the password
                    // item. A room inside a series shows none of them.
                    if(StringUtils.isEmptyOrNull(seriesId)){
                        if("3".equals(zhiboIntro.getLivetype())){
                            editPriceItem.setVisibility(View.VISIBLE);
                            editDistributionItem.setVisibility(View.VISIBLE);
                        }else if("2".equals(zhiboIntro.getLivetype())){
                            editPasswordItem.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
        // Listeners are registered on every item whatever the mode. Items inside the hidden
        // layouts simply never receive clicks.
        backLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);

        //创建系列课
        backgroundItem.setOnClickListener(this);
        seriesNameItem.setOnClickListener(this);
        planItem.setOnClickListener(this);
        createIntroItem.setOnClickListener(this);
        createShareIntroItem.setOnClickListener(this);
        seriesPriceItem.setOnClickListener(this);
        createSuitableItem.setOnClickListener(this);
        seriesDistributionItem.setOnClickListener(this);
        seriesLinkText.setOnClickListener(this);
        createSeriesText.setOnClickListener(this);

        //编辑系列课
        seriesIntroItem.setOnClickListener(this);
        introItem.setOnClickListener(this);
        classPlanItem.setOnClickListener(this);
        seriesSortItem.setOnClickListener(this);
        seriesEditPriceItem.setOnClickListener(this);
        seriesEditDistributionItem.setOnClickListener(this);
        seriesEditSuitableItem.setOnClickListener(this);
        seriesPasswordItem.setOnClickListener(this);
        editPasswordItem.setOnClickListener(this);
        editShareNameItem.setOnClickListener(this);
        editShareIntroItem.setOnClickListener(this);
        editZhiboIntroItem.setOnClickListener(this);
        editPriceItem.setOnClickListener(this);
        editDistributionItem.setOnClickListener(this);
        editZhiboSuitableItem.setOnClickListener(this);
        editZhiboOnlineItem.setOnClickListener(this);
        editZhiboTimeItem.setOnClickListener(this);
        editCouponItem.setOnClickListener(this);
        //开始时间
        beginTimeItem.setOnClickListener(this);

        editZhiboOnlineItem.getBack().setBackgroundResource(com.dalronia.saleshelper.R.color.white);
        //日期时间选择弹窗
        timeSelector=new TimeSelector(this, time -> applyBeginTime(time), DateUtil.getNowString("yyyy-MM-dd HH:mm"), DateUtil.getCurrentYear()+1 + "-12-31 23:59", () -> onTimePickerClosed());
        timeSelector.setTitle("直播开始时间");
        timeSelector.setCanceledOnTouchOutside(true);
        // Year-month-day-hour-minute mode matches the "yyyy-MM-dd HH:mm" format that
        // applyBeginTime writes into the items.
        timeSelector.setMode(TimeSelector.MODE.YMDHM);
        timeSelector.setIsLoop(false);
    }

    /**
     * Fills the visible items from the data init resolved. Create mode has no bean, so it asks the
     * server for its info instead; modes 2 and 3 do nothing if their bean was missing.
     */
    @Override
    public void initData() {
        switch (pageType){
            case 1:
                // The only mode that makes a request when the screen opens. The livenew-63 reply
                // fills liveInfo.
                requestZhiboInfo();
                break;
            case 2:
                if(seriesIntro!=null){
                    backgroundItem.setImage(seriesIntro.getBackgroundpic());
                    seriesNameItem.setContent(seriesIntro.getTitle());
                    if(!StringUtils.isEmptyOrNull(seriesIntro.getPassword())){
                        seriesPasswordItem.setVisibility(View.VISIBLE);
                        seriesPasswordItem.setContent(seriesIntro.getPassword());
                    }
                    // A stored count of "0" is shown blank so the plan reads as unset.
                    // checkSeriesChanged treats a blank or "0" plan as unchanged against such a
                    // bean.
                    classPlanItem.setContent("0".equals(seriesIntro.getSeriesnum())?"":seriesIntro.getSeriesnum());
                    seriesEditSuitableItem.setContent(seriesIntro.getSuitable());
                    setIntroContent(seriesIntroItem,seriesIntro.getSummarylist());
                    setIntroContent(introItem,seriesIntro.getPeoplelist());
                    price = StringUtils.isEmptyOrNull(seriesIntro.getPrice())?"0":seriesIntro.getPrice();
                    isSpecial = seriesIntro.getIsspecial();
                    // An empty special price becomes "0", so the change checks can parse it. It is
                    // only shown when isSpecial is "Y".
                    specialPrice = StringUtils.isEmptyOrNull(seriesIntro.getSpecialprice()) ? "0" : seriesIntro.getSpecialprice();
                    isDistribution = seriesIntro.getIsdistribution();
                    // price is never empty at this point, because the line above maps empty to
                    // "0". A zero price hides both commercial items, since distribution depends on
                    // a positive price.
                    if(Float.valueOf(price)>0){
                        seriesEditPriceItem.setVisibility(View.VISIBLE);
                        seriesEditDistributionItem.setVisibility(View.VISIBLE);
                        if("Y".equalsIgnoreCase(isSpecial)){
                            setSpecialPriceText(seriesEditPriceItem.getContentText());
                        }else{
                            seriesEditPriceItem.setContent(StringUtils.formatPriceText(price)+"元");
                        }
                        if("Y".equals(seriesIntro.getIsdistribution())){
                            // The server stores the share as a fraction and the screen shows a
                            // whole percent. For example, "0.5" becomes 0.5 × 100 = 50.0, cast to
                            // int 50, and is shown as "50%". submitSeriesEdit divides by 100
                            // again.
                            distributionProportion = "" + (int) (Float.valueOf(seriesIntro.getDistributionproportion()) * 100);
                            seriesEditDistributionItem.setContent(distributionProportion+"%");
                        }
                    }else{
                        seriesEditPriceItem.setVisibility(View.GONE);
                        seriesEditDistributionItem.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                if(zhiboIntro!=null){
                    backgroundItem.setImage(zhiboIntro.getBackgroundpic());
                    seriesNameItem.setContent(zhiboIntro.getTitle());
                    editPasswordItem.setContent(zhiboIntro.getPassword());
                    editShareNameItem.setContent(zhiboIntro.getNickname());
                    editZhiboSuitableItem.setContent(zhiboIntro.getSuitable());
                    setIntroContent(editShareIntroItem,zhiboIntro.getPeoplelist());
                    setIntroContent(editZhiboIntroItem,zhiboIntro.getLiveoutlinelist());
                    price = StringUtils.isEmptyOrNull(zhiboIntro.getPrice())?"0":zhiboIntro.getPrice();
                    isSpecial = zhiboIntro.getIsspecial();
                    specialPrice = StringUtils.isEmptyOrNull(zhiboIntro.getSpecialprice()) ? "0" : zhiboIntro.getSpecialprice();
                    specialTime = zhiboIntro.getSpecialtime();
                    allSpecial = zhiboIntro.getAllspecial();
                    isDistribution = zhiboIntro.getIsdistribution();
                    if(Float.valueOf(price)>0){
                        if("Y".equalsIgnoreCase(isSpecial)){
                            //判断是否未过时间
                            if("Y".equalsIgnoreCase(allSpecial)||(!StringUtils.isEmptyOrNull(specialTime)&&Long.parseLong(specialTime)>System.currentTimeMillis())){
                                setSpecialPriceText(editPriceItem.getContentText());
                            }else{
                                editPriceItem.setContent(StringUtils.formatPriceText(price)+"元");
                                isSpecial="N";
                                specialPrice="0";
                                specialTime="";
                                allSpecial="N";
                            }
                        }else{
                            editPriceItem.setContent(StringUtils.formatPriceText(price)+"元");
                        }
                        // From here on specialTime holds a "yyyy-MM-dd HH:mm" string rather than
                        // milliseconds. The coupon click compares it in that form, and
                        // submitZhiboEdit sends it in that form.
                        if(!StringUtils.isEmptyOrNull(specialTime))
                            specialTime= DateUtil.millisToString(Long.parseLong(specialTime),"yyyy-MM-dd HH:mm");
                        if("Y".equals(isDistribution)){
                            distributionProportion = "" + (int) (Float.valueOf(zhiboIntro.getDistributionproportion()) * 100);
                            editDistributionItem.setContent(distributionProportion+"%");
                        }
                        // The coupon item appears only for a room with a positive price.
                        editCouponItem.setVisibility(View.VISIBLE);
                    }
                    // Seeding beginTime from the bean means submitZhiboEdit resends the stored
                    // start time unless the picker changes it.
                    beginTime=zhiboIntro.getBegintime();
                    // An offline room ("0") hides the online switch and may show its start time.
                    // An online room shows the switch and never the start time.
                    if("0".equals(onlineFlag)){
                        editZhiboOnlineItem.setVisibility(View.GONE);
                        try {
                            //未开始
                            Date bd=DateUtil.parseDate(zhiboIntro.getBegintime());
                            Date bdd=new Date(bd.getTime());
                            Date nowd=new Date(System.currentTimeMillis());
                            // "Not before the start" means the start time is now or already past.
                            // Either that or an "over" flag of "Y" hides the item, and a time that
                            // cannot be parsed lands in the catch and hides it as well.
                            if(!nowd.before(bdd)||"Y".equals(zhiboIntro.getIsover())){
                                beginTimeItem.setVisibility(View.GONE);
                            }else{
                                beginTimeItem.setContent(zhiboIntro.getBegintime());
                                beginTimeItem.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            beginTimeItem.setVisibility(View.GONE);
                        }
                    }else{
                        editZhiboOnlineItem.setVisibility(View.VISIBLE);
                        beginTimeItem.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
    //====================编辑介绍==========================

    /**
     * 选择排序
     * @param result
     */
    private void onSortResult(ActivityResult result) {
        // Replaces liveList with the reordered list returned by the sort screen. It is written
        // into seriesIntro only when it holds at least one entry, so an empty result leaves the
        // bean's list as it was.
        if (Activity.RESULT_OK == result.getResultCode() && null != result.getData()) {
            liveList = (List<ZhiBoInfo>) result.getData().getSerializableExtra(IntentKeys.LIST);
            if(liveList!=null&&liveList.size()>0){
                seriesIntro.setLivelist(liveList);
            }
        }
    }

    /**
     * 设置背景
     */
    private void onBackgroundResult(ActivityResult result) {
        // "url" is the full background and "scalurl" is the cover used as listPicUrl. Only the
        // background is previewed in the item, but both are sent when saving.
        if (Activity.RESULT_OK == result.getResultCode() && null != result.getData()) {
            backgroundUrl =result.getData().getStringExtra("url");
            listPicUrl =result.getData().getStringExtra("scalurl");
            backgroundItem.setImage(backgroundUrl);
        }
    }

    /**
     * One picker serves two items, and pickingEndTime, set by the click just before show(),
     * selects which item shows the result. Both items store into beginTime, which submitZhiboEdit
     * sends only while the room is offline.
     */
    private void applyBeginTime(String endTime) {
        beginTime = endTime;
        if (pickingEndTime) {
            editZhiboTimeItem.setContent(DateUtil.reformat(beginTime, "yyyy-MM-dd HH:mm"));
        } else {
            beginTimeItem.setContent(DateUtil.reformat(beginTime, "yyyy-MM-dd HH:mm"));
        }
    }

    public static void onTimePickerClosed() {
    }

    /**
     * All five price extras are copied first, so every mode shares the new values. Each case then
     * mirrors them into its bean and item. Only create mode also reads distribution extras here,
     * because openPriceSetting sends them to the price screen.
     */
    private void onPriceResult(ActivityResult result) {
        if (Activity.RESULT_OK == result.getResultCode() && null != result.getData()) {
            isSpecial = result.getData().getStringExtra("isspecial");
            specialPrice = result.getData().getStringExtra("specialprice");
            allSpecial = result.getData().getStringExtra("allspecial");
            specialTime = result.getData().getStringExtra("specialtime");
            price = result.getData().getStringExtra("price");
            switch (pageType){
                case 1:
                    isDistribution = result.getData().getStringExtra("isdistribution");
                    if("Y".equals(isDistribution)){
                        // The returned share is a fraction and is stored as a percent string. For
                        // example, "0.5" × 100 gives 50.0, which becomes "50.0", and submitCreate
                        // later divides it back to 0.5.
                        distributionProportion = Float.parseFloat(result.getData().getStringExtra("distributionproportion")) * 100+"";
                    }else{
                        distributionProportion = "";
                    }
                    // A special price takes priority in the hint. Otherwise the plain price is
                    // shown, and an empty price leaves the old hint.
                    if("Y".equals(isSpecial)&&!StringUtils.isEmptyOrNull(specialPrice))
                        priceHintText.setText("您已设置特价金额："+specialPrice);
                    else if(!StringUtils.isEmptyOrNull(price))
                        priceHintText.setText("您已设置金额："+price);
                    break;
                case 2:
                    seriesIntro.setIsspecial(isSpecial);
                    seriesIntro.setSpecialprice(specialPrice);
                    seriesIntro.setPrice(price);
                    if("Y".equals(isSpecial)&&!StringUtils.isEmptyOrNull(specialPrice))
                        setSpecialPriceText(seriesEditPriceItem.getContentText());
                    else if(!StringUtils.isEmptyOrNull(price)){
                        // A zero price clears distribution as well. This matches the distribution
                        // click, which refuses to open while the price is not positive.
                        if(Float.valueOf(price)>0f)
                            seriesEditPriceItem.setContent(StringUtils.formatPriceText(price)+"元");
                        else{
                            seriesEditPriceItem.setContent("");
                            isDistribution = "N";
                            distributionProportion = "";
                            seriesEditDistributionItem.setContent("");
                        }
                    }
                    break;
                case 3:
                    zhiboIntro.setIsspecial(isSpecial);
                    zhiboIntro.setSpecialprice(specialPrice);
                    zhiboIntro.setAllspecial(allSpecial);
                    zhiboIntro.setSpecialtime(specialTime);
                    zhiboIntro.setPrice(price);
                    // Unlike the series case, an all-period special ("Y" in allSpecial) also
                    // switches the item to the two-price display.
                    if((!StringUtils.isEmptyOrNull(specialPrice)&&"Y".equals(isSpecial))||"Y".equals(allSpecial))
                        setSpecialPriceText(editPriceItem.getContentText());
                    else if(!StringUtils.isEmptyOrNull(price)){
                        if(Float.valueOf(price)>0f)
                            editPriceItem.setContent(StringUtils.formatPriceText(price)+"元");
                        else{
                            editPriceItem.setContent("");
                            isDistribution = "N";
                            distributionProportion = "";
                            editDistributionItem.setContent("");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Unlike the other callbacks, a cancelled or empty result leaves through an early return. Here
     * the share arrives as a percent string and is shown with "%" directly.
     */
    private void onDistributionResult(ActivityResult result) {
        if (Activity.RESULT_OK != result.getResultCode() || null == result.getData()) {
            return;
        }
        isDistribution = result.getData().getStringExtra("isdistribution");
        distributionProportion = result.getData().getStringExtra("distributionproportion");
        switch (pageType){
            case 1:
                // Turning distribution off also clears the stored share, so a later save sends
                // only "N" without a proportion.
                if("Y".equals(isDistribution)){
                    seriesDistributionItem.setContent(distributionProportion+"%");
                }
                else{
                    distributionProportion = "";
                    seriesDistributionItem.setContent("");
                }
                break;
            case 2:
                seriesIntro.setIsdistribution(isDistribution);
                seriesIntro.setDistributionproportion(distributionProportion);
                if("Y".equals(isDistribution)){
                    seriesEditDistributionItem.setContent(distributionProportion+"%");
                }
                else{
                    distributionProportion = "";
                    seriesEditDistributionItem.setContent("");
                }
                break;
            case 3:
                zhiboIntro.setIsdistribution(isDistribution);
                zhiboIntro.setDistributionproportion(distributionProportion);
                if("Y".equals(isDistribution)){
                    editDistributionItem.setContent(distributionProportion+"%");
                }
                else{
                    distributionProportion = "";
                    editDistributionItem.setContent("");
                }
                break;
        }
    }

    /**
     * Result of the mode 3 share-person editor (RESULT_ZHIBO_PEOPLE_INTRO). It replaces peopleList
     * and shows the list's first text entry in the item.
     */
    private void onEditZhiboIntroResult(ActivityResult result) {
        if (Activity.RESULT_OK == result.getResultCode() && null != result.getData()) {
            peopleList = (List<IntroduceBean>) result.getData().getSerializableExtra(IntentKeys.INTRO_LIST);
            setIntroContent(editShareIntroItem,peopleList);
        }
    }

    /**
     * Result of the mode 3 outline editor (RESULT_LIVEOUTLINE). It replaces liveOutlineList and
     * refreshes the room-intro item.
     */
    private void onEditLiveOutlineResult(ActivityResult result) {
        if (Activity.RESULT_OK == result.getResultCode() && null != result.getData()) {
            liveOutlineList = (List<IntroduceBean>) result.getData().getSerializableExtra(IntentKeys.INTRO_LIST);
            setIntroContent(editZhiboIntroItem,liveOutlineList);
        }
    }

    /**
     * The create and edit-series screens share this request code, so pageType selects which item
     * to refresh. Mode 3 uses its own code and callback, so it has no case here.
     */
    private void onSharePeopleResult(ActivityResult result) {
        if (Activity.RESULT_OK == result.getResultCode() && null != result.getData()) {
            peopleList = (List<IntroduceBean>) result.getData().getSerializableExtra(IntentKeys.INTRO_LIST);
            switch (pageType){
                case 1:
                    setIntroContent(createShareIntroItem,peopleList);
                    break;
                case 2:
                    setIntroContent(introItem,peopleList);
                    break;
            }
        }
    }

    /**
     * Create-mode outline result. The replaced liveOutlineList is what submitCreate sends, and it
     * must be non-empty for the create button to submit.
     */
    private void onZhiboIntroResult(ActivityResult result) {
        if (Activity.RESULT_OK == result.getResultCode() && null != result.getData()) {
            liveOutlineList = (List<IntroduceBean>) result.getData().getSerializableExtra(IntentKeys.INTRO_LIST);
            setIntroContent(createIntroItem,liveOutlineList);
        }
    }

    /**
     * Edit-series outline result. It updates liveOutlineList and the series-intro item.
     */
    private void onSeriesIntroResult(ActivityResult result) {
        if (Activity.RESULT_OK == result.getResultCode() && null != result.getData()) {
            liveOutlineList = (List<IntroduceBean>) result.getData().getSerializableExtra(IntentKeys.INTRO_LIST);
            setIntroContent(seriesIntroItem,liveOutlineList);
        }
    }

    /**
     * 保存系列课编辑
     */
    public final void submitSeriesEdit() {
        // Builds the live-12 body from the item contents and the shared fields. Price keys are
        // added whenever price is non-empty, which initData guarantees by defaulting it to "0", so
        // a free series still sends price "0" with its special and distribution flags set to "N".
        JSONObject obj=new JSONObject();
        try {
            obj.put(IntentKeys.USER_ID,getUserid());
            obj.put(IntentKeys.SERIES_ID,seriesId);//系列课ID
            obj.put(IntentKeys.BACKGROUND_PIC,backgroundUrl);//背景
            obj.put(IntentKeys.LIST_PIC,listPicUrl);//封面
            obj.put(IntentKeys.TITLE,seriesNameItem.getContent());//主题名称
            obj.put(IntentKeys.SERIES_NUM,classPlanItem.getContent());//课程总次数
            obj.put(IntentKeys.SUITABLE,seriesEditSuitableItem.getContent());//适合人群
            obj.put(IntentKeys.PASSWORD,seriesPasswordItem.getContent());

            if(!StringUtils.isEmptyOrNull(price)){
                obj.put(IntentKeys.PRICE,price);
                //价格
                if("Y".equalsIgnoreCase(isSpecial)){
                    obj.put(IntentKeys.IS_SPECIAL,StringUtils.isEmptyOrNull(isSpecial)?"":isSpecial);//是否开启特价(Y是，N否，默认N)
                    obj.put(IntentKeys.SPECIAL_PRICE,StringUtils.isEmptyOrNull(specialPrice)?"":specialPrice);//特价金额
                }else{
                    obj.put(IntentKeys.IS_SPECIAL,"N");
                }
                if("Y".equalsIgnoreCase(isDistribution)){
                    obj.put(IntentKeys.IS_DISTRIBUTION,"Y");
                    // The screen keeps the share as a percent and the server takes a fraction. For
                    // example, "50" gives 50 / 100 = 0.5, and an empty share is sent as "".
                    obj.put(IntentKeys.DISTRIBUTION_PROPORTION,StringUtils.isEmptyOrNull(distributionProportion)?"":Float.valueOf(Float.valueOf(distributionProportion) / 100));
                }else{
                    obj.put(IntentKeys.IS_DISTRIBUTION,"N");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even after a JSONException, with whatever keys were put before the
        // failure.
        request("live-12",EDIT_SERIES,obj.toString());
    }

    /**
     * Builds the live-22 body for a room. The online flag and start time are included only while
     * the room is offline ("0"). The price block is added only for a room outside any series whose
     * price parses above zero; an all-period special omits the end time, and any other special
     * sends specialTime in the "yyyy-MM-dd HH:mm" form that initData or the price screen left.
     */
    public final void submitZhiboEdit(){
        JSONObject obj=new JSONObject();
        try {
            obj.put(IntentKeys.USER_ID,getUserid());
            obj.put(IntentKeys.LIVE_ID,zhiboId);
            obj.put(IntentKeys.BACKGROUND_PIC,backgroundUrl);//背景
            obj.put(IntentKeys.LIST_PIC,listPicUrl);//封面
            obj.put(IntentKeys.TITLE,seriesNameItem.getContent());//主题名称
            obj.put(IntentKeys.NICKNAME,editShareNameItem.getContent());//分享人名称
            obj.put(IntentKeys.PASSWORD,editPasswordItem.getContent());//密码
            obj.put(IntentKeys.SUITABLE,editZhiboSuitableItem.getContent());//适合人群
            if("0".equals(onlineFlag)){
                obj.put(IntentKeys.ONLINE,onlineFlag);
                obj.put(IntentKeys.BEGIN_TIME,beginTime);
            }
            if(StringUtils.isEmptyOrNull(seriesId)&&!StringUtils.isEmptyOrNull(price)&&Float.valueOf(price)>0){
                obj.put(IntentKeys.PRICE,price);
                //价格
                if("Y".equalsIgnoreCase(isSpecial)){
                    obj.put(IntentKeys.IS_SPECIAL,StringUtils.isEmptyOrNull(isSpecial)?"":isSpecial);//是否开启特价(Y是，N否，默认N)
                    obj.put(IntentKeys.SPECIAL_PRICE,StringUtils.isEmptyOrNull(specialPrice)?"":specialPrice);//特价金额
                    if("Y".equalsIgnoreCase(allSpecial)){
                        obj.put(IntentKeys.ALL_SPECIAL,allSpecial);
                    }else{
                        obj.put(IntentKeys.ALL_SPECIAL,"N");
                        obj.put(IntentKeys.SPECIAL_TIME,StringUtils.isEmptyOrNull(specialTime)?"":specialTime);
                    }
                }else{
                    obj.put(IntentKeys.IS_SPECIAL,"N");
                    obj.put(IntentKeys.ALL_SPECIAL,"N");
                }
                if("Y".equalsIgnoreCase(isDistribution)){
                    obj.put(IntentKeys.IS_DISTRIBUTION,"Y");
                    // Same percent-to-fraction step as for a series: "20" becomes 0.2.
                    obj.put(IntentKeys.DISTRIBUTION_PROPORTION,StringUtils.isEmptyOrNull(distributionProportion)?"":Float.valueOf(Float.valueOf(distributionProportion) / 100));
                }else{
                    obj.put(IntentKeys.IS_DISTRIBUTION,"N");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("live-22",EDIT_ZHIBO,obj.toString());
    }
    //====================编辑介绍-end========================

    /**
     * ====================创建直播间=======================
     */
    //步骤栏父布局
    public LinearLayout topStepLayout;
    //类别布局
    public LinearLayout typeLayout;
    /**
     * Start time shared by the picker, initData in mode 3, and submitZhiboEdit.
     */
    public String beginTime = "";
    /**
     * true when the picker was opened from editZhiboTimeItem and false when it was opened from
     * beginTimeItem. Each click sets it just before show(), so applyBeginTime knows which item to
     * update.
     */
    public boolean pickingEndTime=false;



    /**
     * 检测系列课编辑内容是否有变化
     */
    public final void checkSeriesChanged() {
        // Any difference in background, title or suitable audience asks before leaving. With those
        // equal, a bean whose series number is "0" is judged by the plan item alone. Otherwise the
        // prices decide: a price of "0" finishes at once, while a positive special price different
        // from the bean's, or a price different from the bean's, asks. For example, a bean with
        // seriesnum "0" and a blank plan finishes without looking at the price.
        if(seriesIntro.getBackgroundpic().equals(backgroundUrl)&&seriesNameItem.getContent().equals(seriesIntro.getTitle())
                &&seriesEditSuitableItem.getContent().equals(seriesIntro.getSuitable())){
            if("0".equals(seriesIntro.getSeriesnum())){
                if(StringUtils.isEmptyOrNull(classPlanItem.getContent())||"0".equals(classPlanItem.getContent())){
                    finish();
                }else{
                    showDiscardPopup();
                }
            }else{
                if(StringUtils.isEmptyOrNull(price)||Float.valueOf(price)<=0){
                    finish();
                }else{
                    if(!StringUtils.isEmptyOrNull(specialPrice)&&Float.valueOf(specialPrice)>0&&!specialPrice.equals(seriesIntro.getSpecialprice())){
                        showDiscardPopup();
                    }else if(!price.equals(seriesIntro.getPrice())){
                        showDiscardPopup();
                    }else{
                        finish();
                    }
                }
            }
        }else{
            showDiscardPopup();
        }
    }
    /**
     * 检测直播间编辑页是否有更改
     */
    public final void checkZhiboChanged() {
        // Compares five text fields with the bean first, then applies the same price rules as
        // checkSeriesChanged. There is no plan-count step, and the online flag and start time are
        // not compared.
        if(zhiboIntro.getBackgroundpic().equals(backgroundUrl)&&seriesNameItem.getContent().equals(zhiboIntro.getTitle())&&editPasswordItem.getContent().equals(zhiboIntro.getPassword())
                &&editShareNameItem.getContent().equals(zhiboIntro.getNickname())&&editZhiboSuitableItem.getContent().equals(zhiboIntro.getSuitable())){
            if(StringUtils.isEmptyOrNull(price)||Float.valueOf(price)<=0){
                finish();
            }else{
                if(!StringUtils.isEmptyOrNull(specialPrice)&&Float.valueOf(specialPrice)>0&&!specialPrice.equals(zhiboIntro.getSpecialprice())){
                    showDiscardPopup();
                }else if(!price.equals(zhiboIntro.getPrice())){
                    showDiscardPopup();
                }else{
                    finish();
                }
            }
        }else{
            showDiscardPopup();
        }
    }

    /**
     * 获取创建系列课相关信息
     */
    public final void requestZhiboInfo() {
        // Asks livenew-63 with type "1". The reply, under GET_GRADE, fills liveInfo, which the
        // series-link click needs.
        JSONObject obj=new JSONObject();
        try {
            obj.put(IntentKeys.USER_ID,getUserid());
            obj.put(IntentKeys.TYPE,"1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("livenew-63",GET_GRADE,obj.toString());
    }

    /**
     * Handles the live-type icons and the protocol views, with its own fast-click guard. Each type
     * click sets liveType first, and showType then redraws the icons from it.
     */
    public void onMyClickListener(View view) {
        if (ClickUtils.isFastClick()) return;
        switch (view.getId()){
            case R.id.iv_zhibo_public:
                liveType=1;
                priceHintText.setText("任何人都可以进入系列课，适合公开分享");
                showType();
                break;
            case R.id.iv_zhibo_encrypt:
                liveType=2;
                // The hint shows the stored password once one is set. The password dialog opens
                // right after, so the password can be entered or changed.
                if(StringUtils.isEmptyOrNull(seriesPassword))
                    priceHintText.setText("只有输入正确的密码才可以进入系列课");
                else
                    priceHintText.setText("您已设置密码："+seriesPassword);
                showType();
                showPasswordInput();
                break;
            case R.id.iv_zhibo_paid:
                liveType=3;
                showType();
                // price is "0" until a price is set, so the hint is cleared. The price screen then
                // opens every time the paid icon is chosen.
                if(Float.valueOf(price)==0)
                    priceHintText.setText("");
                else if("Y".equals(isSpecial)&&!StringUtils.isEmptyOrNull(specialPrice))
                    priceHintText.setText("您已设置特价金额："+specialPrice);
                else if(!StringUtils.isEmptyOrNull(price))
                    priceHintText.setText("您已设置金额："+price);
                openPriceSetting();
                break;
            case R.id.iv_zhibo_test:
                liveType=4;
                priceHintText.setText("① 课程其他人不可见，只有在自己直播间可见；\n② 分享直播课程链接给其他人后，其他人才可见；\n③ 课程创建7天后，系统会自动删除课程");
                showType();
                break;
            case R.id.tv_mine_security:
                // Toggles the agreement that the create button checks through getAgree() before
                // submitting.
                protocolView.toggleAgree();
                break;
            case R.id.iv_zhibo_protocol:
                Intent intent = new Intent(this, BBWebActivity.class);
                intent.putExtra("title", "h5page");
                intent.putExtra("url", "https://s.course-app.example/live/yhnrgf.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * All four icons are first reset to their normal image and then the one matching liveType is
     * selected. A value outside 1 to 4 leaves none selected.
     */
    public final void showType() {
        publicTypeImage.setImageResource(R.mipmap.zhibo_gongkai_nor);
        encryptTypeImage.setImageResource(R.mipmap.zhibo_jiami_nor);
        paidTypeImage.setImageResource(R.mipmap.zhibo_shoufei_nor);
        testTypeImage.setImageResource(R.mipmap.zhibo_ceshi_nor);
        switch (liveType){
            case 1:
                publicTypeImage.setImageResource(R.mipmap.zhibo_gongkai_sel);
                break;
            case 2:
                encryptTypeImage.setImageResource(R.mipmap.zhibo_jiami_sel);
                break;
            case 3:
                paidTypeImage.setImageResource(R.mipmap.zhibo_shoufei_sel);
                break;
            case 4:
                testTypeImage.setImageResource(R.mipmap.zhibo_ceshi_sel);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        Intent intent=new Intent();
        if(R.id.rl_b_left==v.getId()){
            handleBack();
        }else if(R.id.tv_b_submit==v.getId()){
            // A blank name blocks saving in both edit modes. Create mode validates through its own
            // button further down.
            if(StringUtils.isEmptyOrNull(seriesNameItem.getContent())){
                showError("名称不能为空");
                return;
            }
            switch (pageType){
                case 2:
                    submitSeriesEdit();
                    break;
                case 3:
                    // Once the room is switched offline, the time item is visible and saving waits
                    // until a start time is picked.
                    if(editZhiboTimeItem.getVisibility() == View.VISIBLE && StringUtils.isEmptyOrNull(editZhiboTimeItem.getContent())) {
                        ToastUtils.show("请选择直播开始时间");
                        break;
                    }
                    submitZhiboEdit();
                    break;
            }
        } else if(R.id.itemview_set_bg==v.getId()){
            intent.setClass(activity, DirectBackgroundActivity.class);
            // The background screen is told which kind of object it edits and, when editing, the
            // id of that series or room. The current URL goes along as the preview.
            switch (pageType) {
                case 1:
                    intent.putExtra("from", "series");
                    break;
                case 2:
                    intent.putExtra("from", "series");
                    intent.putExtra(IntentKeys.ROOM_ID, seriesId);
                    break;
                case 3:
                    intent.putExtra("from", "zhibo");
                    intent.putExtra(IntentKeys.ROOM_ID, zhiboId);
                    break;
                default:
                    break;
            }
            intent.putExtra("previewurl",backgroundUrl);
            startResultActivity(intent, RESULT_BACKGROUD);
        }else if(R.id.itemview_series_name==v.getId()){
            showItemInput(seriesNameItem,seriesNameItem.getTitle(),"请输入",1,0);
        } else if (R.id.itemview_series_price == v.getId()) {
            // price is normalized so parseFloat cannot meet an empty string. A zero price is sent
            // as "" so the screen starts blank instead of showing 0.
            price = !StringUtils.isEmptyOrNull(price) ? price :"0";
            intent.setClass(activity, SettingMoneyActivity.class);
            intent.putExtra(IntentKeys.MODE, 1);
            intent.putExtra(IntentKeys.PRICE, Float.parseFloat(price) == 0 ? "" : price);//原价
            intent.putExtra(IntentKeys.IS_SPECIAL, isSpecial);//是否开启特价(Y是，N否)
            intent.putExtra(IntentKeys.SPECIAL_PRICE, specialPrice);//输入的特价
            startResultActivity(intent, RESULT_SET_PRICE);
        } else if (R.id.itemview_series_distribution == v.getId() || R.id.itemview_series_edit_distribution == v.getId()) {
            // Distribution needs a positive price. With price "0" only an error is shown and the
            // screen stays closed.
            if (Float.parseFloat(price) > 0) {
                intent.setClass(activity, SettingDistributionActivity.class);
                intent.putExtra(IntentKeys.MODE, 1);
                intent.putExtra(IntentKeys.IS_DISTRIBUTION, isDistribution);//是否开启分销(Y是，N否)
                intent.putExtra(IntentKeys.DISTRIBUTION_PROPORTION, distributionProportion);//输入的分销提成
                startResultActivity(intent, RESULT_SET_DISTRIBUTION);
            } else {
                showError("请先设置收费~");
            }
        } else if(R.id.tv_create_series_link==v.getId()){
            if (liveInfo == null) return;
            intent.setClass(activity, BBWebActivity.class);
            intent.putExtra("title", "h5page");
            intent.putExtra("url", liveInfo.getGradeurl());
            startActivity(intent);
        } else if(R.id.itemview_series_edit_price==v.getId()){
            price = !StringUtils.isEmptyOrNull(price) ? price : "0";
            // Mode 1 marks a series for the charge screen. The standalone-room variant below uses
            // mode 0 and also sends allSpecial and specialTime.
            intent.setClass(activity, SettingChargeActivity.class);
            intent.putExtra(IntentKeys.MODE, 1);//系列课
            intent.putExtra(IntentKeys.PRICE, Float.parseFloat(price) == 0 ? "" : price);//原价
            intent.putExtra(IntentKeys.IS_SPECIAL, isSpecial); //是否开启特价(Y是，N否，默认N)
            intent.putExtra(IntentKeys.SPECIAL_PRICE, specialPrice);//特价金额
            startResultActivity(intent, RESULT_SET_PRICE);
        } else if (R.id.itemview_edit_coupon == v.getId()) {
            // The coupon screen gets the price buyers actually pay now. The special price counts
            // only if it covers the whole period, or if its "yyyy-MM-dd HH:mm" end is later than
            // now. Both strings are fixed-width in that format, so comparing them as strings
            // orders them by time.
            String cMoney = price;
            //特价显示
            if ("Y".equals(isSpecial)) {
                //判断是否未过时间
                cMoney = "Y".equals(allSpecial) || (!StringUtils.isEmptyOrNull(specialTime) && specialTime.compareTo(DateUtil.getNowString("yyyy-MM-dd HH:mm")) > 0) ? specialPrice : price;
            }
            intent.setClass(activity, CouponSettingActivity.class);
            intent.putExtra("from", 2);
            intent.putExtra("id", zhiboId);
            intent.putExtra("money", cMoney);
            intent.putExtra("name", zhiboIntro.getTitle());
            startActivity(intent);
        } else if(R.id.itemview_edit_price==v.getId()){
            price = !StringUtils.isEmptyOrNull(price) ? price : "0";
            intent.setClass(activity, SettingChargeActivity.class);
            intent.putExtra(IntentKeys.MODE, 0);//单课的直播间
            intent.putExtra(IntentKeys.PRICE, Float.parseFloat(price) == 0 ? "" : price);//原价
            intent.putExtra(IntentKeys.IS_SPECIAL, isSpecial); //是否开启特价(Y是，N否，默认N)
            intent.putExtra(IntentKeys.ALL_SPECIAL, allSpecial);//是否全天为特价时段(Y是，N否，默认N)
            intent.putExtra(IntentKeys.SPECIAL_PRICE, specialPrice);//特价金额
            intent.putExtra(IntentKeys.SPECIAL_TIME, specialTime);//特价结束时间
            startResultActivity(intent, RESULT_SET_PRICE);
        } else if(R.id.itemview_edit_distribution==v.getId()){
            intent.setClass(activity, SettingDistributionActivity.class);
            intent.putExtra(IntentKeys.MODE, 0);//单课直播间
            intent.putExtra(IntentKeys.IS_DISTRIBUTION, isDistribution);//是否开启分销(Y是，N否)
            intent.putExtra(IntentKeys.DISTRIBUTION_PROPORTION, distributionProportion);//输入的分销提成
            startResultActivity(intent, RESULT_SET_DISTRIBUTION);
        } else if(R.id.itemview_series_edit_password==v.getId()){
            // The "series" tag sends the confirmed text to the series password item. The room
            // variant below uses "live".
            showPasswordDialog("设置密码",seriesPasswordItem.getContent(),"密码重置后，听众需要使用新密码才能进入该系列课。","series");
        } else if(R.id.itemview_create_plan==v.getId()){
            showItemInput(planItem,"课程计划","请输入直播课程直播节数",0,1);
        } else if(R.id.itemview_create_intro==v.getId()){
            intent.setClass(activity,ZhiboIntroduceActivity.class);
            // INTRO_TYPE tells the intro editor which list it edits: 0 for the create outline, 1
            // for the series intro, 2 for the share person, 3 for the room's share person and 4
            // for the room outline. The id extras accompany it when editing.
            intent.putExtra(IntentKeys.INTRO_TYPE, 0);//创建系列课
            intent.putExtra(IntentKeys.INTRO_LIST, (Serializable) liveOutlineList);//直播介绍
            startResultActivity(intent, RESULT_CLASS_INTRO);
        } else if(R.id.itemview_create_share_intro==v.getId()){
            intent.setClass(activity,ZhiboIntroduceActivity.class);
            intent.putExtra(IntentKeys.INTRO_TYPE, 2);
            intent.putExtra(IntentKeys.INTRO_LIST, (Serializable) peopleList);//分享人介绍
            startResultActivity(intent, RESULT_SERIES_PEOPLE_INTRO);
        }  else if(R.id.itemview_series_intro==v.getId()){
            intent.setClass(activity,ZhiboIntroduceActivity.class);
            intent.putExtra(IntentKeys.INTRO_TYPE, 1);
            intent.putExtra(IntentKeys.SERIES_ID, seriesId);
            intent.putExtra(IntentKeys.INTRO_LIST, (Serializable) liveOutlineList);//直播介绍
            startResultActivity(intent, RESULT_SERIES_INTRO);
        }  else if(R.id.itemview_intro==v.getId()){
            intent.setClass(activity,ZhiboIntroduceActivity.class);
            intent.putExtra(IntentKeys.INTRO_TYPE, 2);//系列课
            intent.putExtra(IntentKeys.SERIES_ID, seriesId);
            intent.putExtra(IntentKeys.INTRO_LIST, (Serializable) peopleList);//分享人介绍
            startResultActivity(intent, RESULT_SERIES_PEOPLE_INTRO);
        } else if(R.id.itemview_class_plan==v.getId()){
            showItemInput(classPlanItem,"课程计划","请输入直播课程直播节数",0,1);
        } else if(R.id.itemview_series_sort==v.getId()){
            intent.setClass(activity, ZhiBoSeriesSortActivity.class);
            intent.putExtra(IntentKeys.SERIES_ID, seriesId);
            // The bean's current list goes to the sort screen, and onSortResult stores the
            // reordered list back into the bean.
            intent.putExtra(IntentKeys.LIST, (Serializable) seriesIntro.getLivelist());
            startResultActivity(intent, RESULT_SORT);
        } else if(R.id.itemview_edit_password==v.getId()){
            showPasswordDialog("设置密码",editPasswordItem.getContent(),"密码重置后，听众需要使用新密码才能进入该直播。","live");
        } else if(R.id.itemview_edit_share_name==v.getId()){
            showItemInput(editShareNameItem,"分享人名称","请输入",1,0);
        } else if(R.id.itemview_edit_share_intro==v.getId()){
            intent.setClass(activity,ZhiboIntroduceActivity.class);
            intent.putExtra(IntentKeys.INTRO_TYPE, 3);//直播间分享人介绍
            intent.putExtra(IntentKeys.LIVE_ID, zhiboId);
            intent.putExtra(IntentKeys.INTRO_LIST, (Serializable) peopleList);//分享人介绍
            startResultActivity(intent, RESULT_ZHIBO_PEOPLE_INTRO);
        } else if(R.id.itemview_edit_zhibo_intro==v.getId()){
            intent.setClass(activity,ZhiboIntroduceActivity.class);
            intent.putExtra(IntentKeys.INTRO_TYPE, 4);//直播大纲介绍
            intent.putExtra(IntentKeys.LIVE_ID, zhiboId);
            intent.putExtra(IntentKeys.INTRO_LIST, (Serializable) liveOutlineList);//直播介绍
            startResultActivity(intent, RESULT_LIVEOUTLINE);
        } else if(R.id.itemview_edit_zhibo_online==v.getId()){
            // Flipping from "1" to "0" shows the open switch image and the start-time item.
            // Flipping back hides the time item again; beginTime keeps its value, but
            // submitZhiboEdit only sends it while the flag is "0".
            if("1".equalsIgnoreCase(onlineFlag)){
                onlineFlag="0";
                editZhiboOnlineItem.setSwitch(R.drawable.user_set_open);
                editZhiboOnlineItem.setShowLine(true);
                editZhiboTimeItem.setVisibility(View.VISIBLE);
            }else{
                onlineFlag="1";
                editZhiboOnlineItem.setSwitch(R.drawable.user_set_close);
                editZhiboOnlineItem.setShowLine(false);
                editZhiboTimeItem.setVisibility(View.GONE);
            }
        } else if(R.id.itemview_begin_name==v.getId()){
            // The flag must be set before show() so that applyBeginTime writes the picked time
            // into the right item.
            pickingEndTime=false;
            timeSelector.show();
        } else if(R.id.itemview_edit_zhibo_time==v.getId()){
            pickingEndTime=true;
            timeSelector.show();
        }  else if(R.id.itemview_edit_zhibo_suitable==v.getId()){
            showItemInput(editZhiboSuitableItem,editZhiboSuitableItem.getTitle(),"请输入",1,0);
        } else if(R.id.itemview_create_suitable==v.getId()){
            showItemInput(createSuitableItem,createSuitableItem.getTitle(),"请输入",1,0);
        } else if(R.id.itemview_series_edit_suitable==v.getId()){
            showItemInput(seriesEditSuitableItem,seriesEditSuitableItem.getTitle(),"请编辑",1,0);
        } else if(R.id.tv_create_series==v.getId()){
            //请求服务
            if(!protocolView.getAgree()){
                // Create checks run in this order: agreement, name, intro list, then type-specific
                // requirements. The first failing check shows its message and stops.
                showError("同意直播内容规范才能创建系列课~");
                return;
            }
            if(StringUtils.isEmptyOrNull(seriesNameItem.getContent())){
                showError("请输入系列课名称~");
                return;
            }
            if(liveOutlineList==null||liveOutlineList.size()==0){
                showError("系列课介绍不能为空~");
                return;
            }
            if(liveType==2&&StringUtils.isEmptyOrNull(seriesPassword)){

                showError("请设置系列课密码~");
            }else if(liveType==2&&StringUtils.isEmptyOrNull(seriesPassword)){
                showError("请设置系列课密码~");
                showPasswordInput();
            }else if(liveType==3&&Float.parseFloat(price)==0){
                showError("请设置系列课金额~");
                openPriceSetting();
            }else{
                submitCreate();
            }
        }
    }
//====================创建直播间-end========================

    /**
     * 显示单一输入框
     * @param item
     * @param title
     * @param hint
     */
    public final void showItemInput(ItemView item, String title, String hint, int inputType, int lines) {
        // Suitable-audience items use the extended dialog with a 300 limit. Every other item uses
        // the plain input dialog. The confirm listener is set right after the dialog is shown.
        switch (item.getId()){
            case R.id.itemview_create_suitable:
            case R.id.itemview_series_edit_suitable:
            case R.id.itemview_edit_zhibo_suitable:
                inputDialog=dialogHelper.showZhiboInputAdvDialog(this,title,item.getContent(),hint,inputType,lines,300);
                break;
            default:
                inputDialog=dialogHelper.showZhiboInputDialog(this,title,item.getContent(),hint,inputType,lines);
                break;
        }
        dialogHelper.setEditDialogListener(new DialogManager.OnEditDialogListener() {
            @Override
            public void onConfirm(Dialog dialog, EditText editText) {
                String content=editText.getText().toString().trim();
                switch (item.getId()){
                    case R.id.itemview_class_plan:
                    case R.id.itemview_create_plan:
                        // A plan count may be left blank but not zero. For example, "0" or "00"
                        // both parse to 0 and are rejected, which keeps the dialog open, while
                        // "12" is accepted.
                        if (!StringUtils.isEmptyOrNull(content)) {
                            int num=Integer.parseInt(content);
                            if(num==0){
                                ToastUtils.show("课程计划不能为0");
                                return;
                            }
                        }
                        break;
                    case R.id.itemview_edit_zhibo_suitable:
                    case R.id.itemview_create_suitable:
                    case R.id.itemview_series_edit_suitable:
                        // The length is checked again on confirm. For example, 301 characters keep
                        // the dialog open with the toast.
                        if (!StringUtils.isEmptyOrNull(content)) {
                            int num=content.length();
                            if(num>300){
                                ToastUtils.show("长度不能超过300个字");
                                return;
                            }
                        }
                        break;
                }
                // Confirming empty text clears the item, so a field can be emptied this way.
                if(!StringUtils.isEmptyOrNull(content))
                    item.setContent(content);
                else
                    item.setContent("");
                dialog.dismiss();
            }
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 创建直播间时的密码输入
     */
    public final void showPasswordInput(){
        // Sets the password for a new encrypted series. Empty input keeps the dialog open with an
        // error. A non-empty one is stored in seriesPassword, which submitCreate sends only for
        // liveType 2, and is echoed in the hint.
        dialogHelper.showMimaDialog(this,"请输入密码",seriesPassword,"设置密码创建内部系列课，只有输入正确的密码才可以进入");
        dialogHelper.setEditDialogListener(new DialogManager.OnEditDialogListener() {
            @Override
            public void onConfirm(Dialog dialog, EditText editText) {
                String content=editText.getText().toString().trim();
                if(StringUtils.isEmptyOrNull(content)){
                    showError("密码不能为空~");
                }else{
                    seriesPassword=content;
                    priceHintText.setText("您已设置密码："+seriesPassword);
                    dialog.dismiss();
                }

            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示密码输入对话框
     * @param title
     * @param content
     * @param hint
     * @param type
     */
    public final void showPasswordDialog(String title, String content,String hint, String type) {
        // Unlike showPasswordInput, empty input closes the dialog and leaves the item's password
        // unchanged.
        inputDialog = dialogHelper.showMimaDialog(this, title, content,hint);
        dialogHelper.setEditDialogListener(new DialogManager.OnEditDialogListener() {
            @Override
            public void onConfirm(Dialog dialog, EditText editText) {
                String content = editText.getText().toString().trim();
                if(!StringUtils.isEmptyOrNull(content)){
                    if("series".equals(type))
                        seriesPasswordItem.setContent(content);
                    else if("live".equals(type))
                        editPasswordItem.setContent(content);
                }
                dialog.dismiss();
            }
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示第一条文字介绍
     * @param item
     */
    public final void setIntroContent(ItemView item, List<IntroduceBean> list) {
        // Shows the content of the first entry whose type is "1" and ignores the others. For
        // example, a list holding a type "2" entry and then a type "1" entry with text "Hi" shows
        // "Hi"; a null list, an empty list, or one with no type "1" entry shows blank.
        boolean isSetIntro = false;
        if(list==null||list.size()==0){
            item.setContent("");
            return;
        }
        IntroduceBean bf;
        for (int i = 0; i < list.size(); i++) {
            bf = list.get(i);
            if("1".equals(bf.getType())){
                isSetIntro=true;
                item.setContent(bf.getContent());
                break;
            }
        }
        if(!isSetIntro)
            item.setContent("");
    }

    /**
     * 设置原价与特价的金额显示效果
     * @param priceText
     */
    public final void setSpecialPriceText(TextView priceText) {
        // The text is the price part " P元 " followed by " S元", where P and S are the formatted
        // price and special price. The span covers exactly the first part's length, so only the
        // original price takes SpecialPriceSpan's styling.
        String text = " " + StringUtils.formatPriceText(price) + "元 ";
        SpannableString ss = new SpannableString(text + " " + StringUtils.formatPriceText(specialPrice) + "元");
        ss.setSpan(new SpecialPriceSpan(this), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        priceText.setText(ss);
    }

    /**
     * 打开收费设置
     */
    public final void openPriceSetting() {
        // Used when the paid type is chosen or required in create mode. Besides the price it
        // forwards the special time, the all-period flag and the distribution settings, which
        // onPriceResult reads back for mode 1.
        price = StringUtils.isEmptyOrNull(price) ? "0" : price;
        Intent intent = new Intent();
        intent.setClass(activity, SettingMoneyActivity.class);
        intent.putExtra(IntentKeys.MODE, 1);
        intent.putExtra(IntentKeys.PRICE, Float.parseFloat(price) == 0 ? "" : price); //金额
        intent.putExtra(IntentKeys.IS_SPECIAL, isSpecial); //是否特价
        intent.putExtra(IntentKeys.SPECIAL_PRICE, specialPrice); //特价金额
        intent.putExtra("specialtime", TextUtils.isEmpty(specialTime) ? "" : specialTime); //截止时间
        intent.putExtra("allspecial", TextUtils.isEmpty(allSpecial) ? "" : allSpecial); //是否全天为特价（Y是，N否，默认N）
        intent.putExtra("isdistribution", TextUtils.isEmpty(isDistribution) ? "" : isDistribution); //是否设置分销
        intent.putExtra("distributionproportion", !TextUtils.isEmpty(distributionProportion) ? distributionProportion : ""); //分销提成
        startResultActivity(intent, RESULT_SET_PRICE);
    }

    /**
     * 检测是否有编辑过
     */
    public final void checkCreateChanged() {
        // Finishes only when the background and every create item are still blank. Any filled
        // value asks before discarding; liveType and the password are not part of this check.
        if(StringUtils.isEmptyOrNull(backgroundUrl)&&StringUtils.isEmptyOrNull(seriesNameItem.getContent())&&
                StringUtils.isEmptyOrNull(planItem.getContent())&&StringUtils.isEmptyOrNull(createIntroItem.getContent())
                &&StringUtils.isEmptyOrNull(seriesPriceItem.getContent())&&StringUtils.isEmptyOrNull(createShareIntroItem.getContent())
                &&StringUtils.isEmptyOrNull(seriesDistributionItem.getContent())&&StringUtils.isEmptyOrNull(createSuitableItem.getContent())){
            finish();
        }else{
            showDiscardPopup();
        }
    }

    /**
     * 提交创建
     */
    public final void submitCreate() {
        // Builds the live-10 body. Unlike the edit submits, a JSONException here shows the error
        // and returns without sending anything.
        JSONObject obj=new JSONObject();
        try {
            obj.put(IntentKeys.USER_ID,getUserid());
            obj.put(IntentKeys.TITLE,seriesNameItem.getContent());//主题名称
            obj.put(IntentKeys.BACKGROUND_PIC,backgroundUrl);//背景
            obj.put(IntentKeys.LIST_PIC,listPicUrl);//封面
            obj.put(IntentKeys.SERIES_NUM,planItem.getContent());//课程总次数
            obj.put(IntentKeys.SUITABLE,createSuitableItem.getContent());//适合人群
            // Each intro entry becomes an object of content, sort and type, with sort set to its
            // list index, so the list order is the order sent. For example, the third entry gets
            // sort 2.
            JSONArray jlist=new JSONArray();
            IntroduceBean glbs;
            JSONObject jo;
            //直播介绍
            for (int i = 0; i < liveOutlineList.size(); i++) {
                glbs=liveOutlineList.get(i);
                jo=new JSONObject();
                jo.put(IntentKeys.CONTENT,glbs.getContent());
                jo.put(IntentKeys.SORT,i);
                jo.put(IntentKeys.TYPE,glbs.getType());
                jlist.put(jo);
            }
            obj.put(IntentKeys.SUMMARY_LIST,jlist);//直播介绍
            jlist=new JSONArray();
            for (int i = 0; i < peopleList.size(); i++) {
                glbs=peopleList.get(i);
                jo=new JSONObject();
                jo.put(IntentKeys.CONTENT,glbs.getContent());
                jo.put(IntentKeys.SORT,i);
                jo.put(IntentKeys.TYPE,glbs.getType());
                jlist.put(jo);
            }
            obj.put(IntentKeys.PEOPLE_LIST, jlist);//分享人介绍
            // With an empty or zero price only PRICE "0" is sent, with no special or distribution
            // keys. A positive price also sends distribution, turning the percent into a fraction:
            // "50.0" becomes 0.5.
            if(!StringUtils.isEmptyOrNull(price)&&Float.valueOf(price)>0){
                obj.put(IntentKeys.PRICE,price);
                //价格
                if("Y".equalsIgnoreCase(isSpecial)){
                    obj.put(IntentKeys.IS_SPECIAL,StringUtils.isEmptyOrNull(isSpecial)?"":isSpecial);//是否开启特价(Y是，N否，默认N)
                    obj.put(IntentKeys.SPECIAL_PRICE,StringUtils.isEmptyOrNull(specialPrice)?"":specialPrice);//特价金额
                }
                if("Y".equalsIgnoreCase(isDistribution)){
                    obj.put(IntentKeys.IS_DISTRIBUTION,isDistribution);
                    obj.put(IntentKeys.DISTRIBUTION_PROPORTION,StringUtils.isEmptyOrNull(distributionProportion)?"":Float.valueOf(Float.valueOf(distributionProportion) / 100));
                }else{
                    obj.put(IntentKeys.IS_DISTRIBUTION,"N");
                }
            }
            else{
                obj.put(IntentKeys.PRICE,"0");
            }

            // liveType goes as a string from "1" to "4". The password is added only for type 2.
            obj.put(IntentKeys.LIVE_TYPE,""+liveType);
            if (liveType == 2) {
                obj.put(IntentKeys.PASSWORD,seriesPassword);
            }

        } catch (JSONException e) {
            showError(e.toString());
            e.printStackTrace();
            return;
        }
        request("live-10",CREATE_SERIES,obj.toString());
    }

    /**
     * 按返回键检查内容编辑
     */
    public final void handleBack() {
        // An open input dialog is closed first, so one back press never both closes it and leaves
        // the screen. The mode's change check runs only when no dialog is showing.
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        } else {
            switch (pageType){
                case 1:
                    checkCreateChanged();
                    break;
                case 2:
                    checkSeriesChanged();
                    break;
                case 3:
                    checkZhiboChanged();
                    break;
                    default:
                        finish();
            }
        }
    }

    /**
     * 显示放弃编辑
     */
    public final void showDiscardPopup() {
        // A new popup is built on every call and shown over a freshly inflated copy of its layout
        // with Gravity.FILL. Confirm closes it and finishes the activity; cancel only closes it.
        hintPopup = new HintPopupWindow(R.layout.pop_hint_message, this, "是否放弃此次操作?");
        if (hintPopup.isShowing()) {
            hintPopup.dismiss();
        } else {
            View activityRootView = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
            hintPopup.showAtLocation(activityRootView, Gravity.FILL, 0, 0);
            final View popupView = hintPopup.getContentView();
            popupView.findViewById(R.id.iv_zb_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hintPopup.dismiss();
                    finish();
                }
            });
            popupView.findViewById(R.id.iv_zb_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hintPopup.dismiss();
                }
            });
        }
    }

    /**
     * Maps each request code to the callback that handles its result. A code not listed here
     * launches nothing.
     */
    public void startResultActivity(Intent intent, int requestCode) {
        if (RESULT_SET_PRICE == requestCode) {
            ActivityLauncher.launch(this, intent, this::onPriceResult);
        } else if (RESULT_BACKGROUD == requestCode) {
            ActivityLauncher.launch(this, intent, this::onBackgroundResult);
        } else if (RESULT_SET_DISTRIBUTION == requestCode) {
            ActivityLauncher.launch(this, intent, this::onDistributionResult);
        } else if (RESULT_CLASS_INTRO == requestCode) {//介绍
            ActivityLauncher.launch(this, intent, this::onZhiboIntroResult);
        } else if (RESULT_SERIES_PEOPLE_INTRO == requestCode) {
            ActivityLauncher.launch(this, intent, this::onSharePeopleResult);
        } else if (RESULT_SORT == requestCode) {
            ActivityLauncher.launch(this, intent, this::onSortResult);
        } else if (RESULT_ZHIBO_PEOPLE_INTRO == requestCode) {
            ActivityLauncher.launch(this, intent, this::onEditZhiboIntroResult);
        } else if (RESULT_LIVEOUTLINE == requestCode) {
            ActivityLauncher.launch(this, intent, this::onEditLiveOutlineResult);
        } else if (RESULT_SERIES_INTRO == requestCode){
            ActivityLauncher.launch(this, intent, this::onSeriesIntroResult);
        }
    }

    /**
     * 发送请求，结果交给 requestGetData / requestFaile
     */
    public final void request(String command, int code, String body) {
        // The wait dialog stays up until one of the callbacks dismisses it. The request code
        // travels with the callbacks so requestGetData and requestFaile know which call answered.
        waitDlgShow();
        ServerApi.post(command, activity, body, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    waitDlgDismiss();
                    requestGetData(code, data);
                }
            }

            @Override
            public void onFailure(String message) {
                waitDlgDismiss();
                requestFaile(code, message);
            }
        });
    }

    @Override
    public void requestGetData(int code, String data) {
        JSONObject json;
        Intent intent=new Intent();
        try {
            json=new JSONObject(data);
            String status = json.getString("status");
            if ("0".equals(status)) {
                switch (code) {
                    case GET_GRADE:
                        // The whole reply body is mapped to LIVENEW63. Nothing else changes on
                        // screen, but the series link works from now on.
                        liveInfo = JsonParser.fromJson(data,LIVENEW63.class);
                        break;
                    case CREATE_SERIES:
                        // Posts a refresh event, then opens the new series' detail page using the
                        // series id from the reply and closes this screen.
                        EventBus.getDefault().post(new LocalRefreshEvent("createdirect", "14", -1, ""));
                        intent.setClass(activity,SeriesDetailActivity.class);
                        intent.putExtra(IntentKeys.MODE, 0);
                        intent.putExtra(IntentKeys.SERIES_ID,json.getString(IntentKeys.SERIES_ID));//系列课id
                        intent.putExtra(IntentKeys.USER_ID_EXTRA,getUserid());//用户id
                        startActivity(intent);
                        finish();
                        break;
                    case EDIT_SERIES:
                    case EDIT_ZHIBO:
                        ToastUtils.show("保存成功");
                        // Both edit modes post the same two refresh events, show the saved toast
                        // and close.
                        EventBus.getDefault().post(new LocalRefreshEvent("createdirect", "13", -1, ""));
                        EventBus.getDefault().post(new LocalRefreshEvent("createdirect", "14", -1, ""));
                        finish();
                        break;
                    default:
                        break;
                }
            }else {
                if (json.has("msg"))
                    ToastUtils.show(json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFaile(int requestCode, String message) {
        ToastUtils.show(message);
    }

}
