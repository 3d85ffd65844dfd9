/*
 * Drives a product detail and premium calculation screen: the product whose key equals prodkey
 * sits in slot 1, and up to nine other products fill slots 2–10, each slot showing a parameter
 * list, premium and coverage. getData loads the products either by product key or by saved plan
 * id, changeDataOrder groups them by company, and initActivityUI clears and rebuilds every slot
 * from prodsDetials, ending in showResult, which totals the slot premiums. Each edit (age dialog,
 * parameter dialog or popup, sex buttons) fills requestlist and calls requesData, whose response
 * merges new params, fee and cover into prodsDetials and triggers another full rebuild. Products
 * added or removed on child screens come back through onActivityResult, and saving posts the whole
 * page state through createPlanBook before the preview screen opens. The slot widgets, adapters,
 * positionMap and map are shared fields that every rebuild rewrites, so a single view changed
 * outside initActivityUI is overwritten on the next pass.
 */
package com.dalronia.carrytreasure.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dalronia.carrytreasure.adapter.PrdsListViewAdapter;
import com.dalronia.carrytreasure.bean.AddLists;
import com.dalronia.carrytreasure.bean.CachePrdsList;
import com.dalronia.carrytreasure.bean.ParamChange;
import com.dalronia.carrytreasure.bean.ParamIndex;
import com.dalronia.carrytreasure.bean.Params;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.bean.PrdsDetailsRequest;
import com.dalronia.carrytreasure.bean.SprdsDetail;
import com.dalronia.carrytreasure.fragment.CustFragment;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.parserjson.GetParamsParser;
import com.dalronia.carrytreasure.utils.ChangeOrderUtils;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.JudgeRangeUtil;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.MenuPopPayMethod;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.saleshelper.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情页
 */
public class PrdsDetailActivity extends BaseActivity implements View.OnClickListener {

	/**0：保险利益  1：条款全文*/
	public static  final  int  PROFIT=0;
	public static  final  int  CLAUSE=1;
	
	/**
	 * Each numbered group of views from 1 to 10 forms one product slot. Slot 1 shows the main
	 * product whose key equals prodkey, and slots 2–10 take the remaining products in list order.
	 * zhu_fu_N marks a slot as main or attached, and prds_N_select is the remove button, which has
	 * a click listener only for slots 2–10.
	 */
	ImageView btn_more,collect_prod,zhu_fu_1,zhu_fu_10,zhu_fu_2,zhu_fu_3,
			  zhu_fu_4,zhu_fu_5,zhu_fu_6,zhu_fu_7,zhu_fu_8,zhu_fu_9,
			  float_zhidao,btn_man,btn_woman,prds_2_select,prds_3_select,
			  prds_4_select,prds_5_select,prds_6_select,prds_7_select,prds_8_select,prds_9_select,prds_10_select,prds_1_select;
	/**
	 * loading_page covers the screen while getData runs, and loading_page_fail replaces it when
	 * the server answers with status 1; tapping it retries. prds_N_empty are spacers whose
	 * visibility showParamValue decides for each slot.
	 */
	RelativeLayout prod_back,btn_error_recovery,btn_back_home,loading_page,mask_pop,loading_page_fail,prds_1_empty,prds_2_empty,prds_3_empty,prds_4_empty
	               ,prds_5_empty,prds_6_empty,prds_7_empty,prds_8_empty,prds_9_empty,prds_10_empty,btn_profit,btn_clause,btn_rule,float_prod;
	/**
	 * Working list of the product details shown on the page. changeDataOrder reorders it,
	 * refreshUI and onActivityResult shrink it, requesData updates its entries in place, and every
	 * initActivityUI pass reads it from the start.
	 */
	List<SprdsDetail>  prodsDetials;
	/**
	 * One adapter per slot, recreated on every rebuild. setLocations calls setTextColor on the
	 * adapter of the slot it scrolls to, so that slot must have been filled in the last pass.
	 */
	PrdsListViewAdapter adpater1,adpater2,adpater3,adpater4,adpater5,adpater6,adpater7,adpater8,adpater9,adpater10;
	MyListView  prds_1,prds_2,prds_3,prds_4,prds_5,prds_6,prds_7,prds_8,prds_9,prds_10;
	private SharedPreferences    sharedPreferences;
	LinearLayout   add_layout,comp_prod,other_prod;
	/**
	 * Summary lists rebuilt in initActivityUI. cachelist holds products whose classtype is neither
	 * M nor A, and mcachelist holds the M/A products. totallist holds all products in prodsDetials
	 * order, which is why its indexes can be compared with prodsDetials indexes.
	 */
	ArrayList<CachePrdsList>   cachelist,mcachelist;
	ArrayList<CachePrdsList>   totallist;
	/**
	 * Products that the add or search screens report as removed, read from the deletelist extra in
	 * onActivityResult.
	 */
	ArrayList<PrdsAdditionRequest>   addition;
	Context  context;
	SharedPreferences   preferences;
	TextView agename,calculate_age,calculate_premium,calculate_save,everypremium,
	cust_name,
					fee1_name,fee2_name,fee3_name,fee4_name,fee5_name,
	 		fee6_name,fee7_name,fee8_name,fee9_name,fee10_name,
	 	    sprod_1_name,sprod_2_name,sprod_3_name,sprod_4_name,sprod_5_name,
	 		sprod_6_name,sprod_7_name,sprod_8_name,sprod_9_name,sprod_10_name,
	 		fee1,fee2,fee3,fee4,fee5,fee6,fee7,fee8,fee9,fee10,
	 		cover1,cover2,cover3,cover4,cover5,cover6,cover7,cover8,cover9,cover10,
	 		prds_1_vertical,prds_2_vertical,prds_3_vertical,prds_4_vertical,
	 		prds_5_vertical,prds_6_vertical,prds_7_vertical,prds_8_vertical,
	 		prds_9_vertical,prds_10_vertical,prds_1_line,prds_2_line,prds_3_line,
	 		prds_4_line,prds_5_line,prds_6_line,prds_7_line,prds_8_line,
	 		prds_9_line,prds_10_line,prds_tip,prds_tip_no;
	LinearLayout  prds_4_tip,prds_5_tip,prds_6_tip,prds_7_tip,prds_8_tip,
				  prds_9_tip,prds_10_tip,prds_3_tip,prds_2_tip,
	   			  prds_1_tip,prds_1_result,prds_2_result,prds_3_result,prds_4_result,
	 		 	  prds_5_result,prds_6_result,prds_7_result,prds_8_result,
	  		      prds_9_result,prds_10_result,manlayout,choose_cust;
	ScrollView detail_head;
	TextView btn_man_txt,btn_woman_txt;//男 女
	LinearLayout   prds_1_fee,prds_2_fee,prds_3_fee,prds_4_fee,prds_5_fee,
    prds_6_fee,prds_7_fee,prds_8_fee,prds_9_fee,prds_10_fee,
	prds_1_cover,prds_2_cover,prds_3_cover,prds_4_cover,prds_5_cover,
	prds_6_cover,prds_7_cover,prds_8_cover,prds_9_cover,prds_10_cover,
	prds_1_layout,prds_2_layout,prds_3_layout,prds_4_layout,prds_5_layout,
	prds_6_layout,prds_7_layout,prds_8_layout,prds_9_layout,prds_10_layout;
	LoadingView   loading_view;
	/**
	 * Request type chosen in getData: PRDS_01 when the screen is opened for a product, PLNS_03
	 * when it is opened with a plan id.
	 */
	String TYPE;
	/**
	 * Distinct company keys in the order they are first seen. changeDataOrder passes this list to
	 * ChangeOrderUtils.changeOrder to order the products by company, and initActivityUI clears and
	 * refills it on every pass.
	 */
	List<String> complist;
	/**
	 * Template id from the detail response, passed on to the preview screen after a plan is
	 * created.
	 */
	String tempid;

	String firstToXq;
	SharedPreferences.Editor  edit;
	/**
	 * isclick mirrors the collected state. isChanged is set once the product list or its values
	 * change, so that initActivityUI reconciles the collect icon. changeAge becomes true once an
	 * age is known and controls whether fee and cover are shown. sizeChange records whether the
	 * product count now differs from dataSize.
	 */
	boolean isclick=false,isChanged=false,changeAge=false,sizeChange=false;
	

	Intent   intent;
	/**
	 * prodkey is the key of the slot-1 product; in plan mode it is replaced by the first product's
	 * key. prodkey2 to prodkey10 hold the keys shown in slots 2–10 for the remove buttons. option
	 * is 0 to collect and 1 to uncollect.
	 */
	String prodkey,prodname,fvskey="",userid,custid,option,compkey,prodkey2,prodkey3,prodkey4,prodkey5,prodkey6,
		   prodkey7,prodkey8,prodkey9,prodkey10,hasoption="",planid,custname,pageid;
	/**
	 * Set when the customer came from the chooser screen; saving then skips the existence check.
	 */
	boolean isFromChoose=false;
	/**
	 * Index of the product whose parameter list was last tapped, or 0 after an age edit; -1 means
	 * none. On the next rebuild, showParamValue gives focus to that product's list.
	 */
	int getPosition=-1;
	/**
	 * Pending parameter changes for the next requesData call. Each edit clears the list first, so
	 * only the latest change set is sent.
	 */
	ArrayList<PrdsDetailsRequest> requestlist;
	MySQLiteUtils.MyDataHelper  mdh;
	SQLiteDatabase   db;
	Cursor  cursorRecent;
	ArrayList<ParamChange> changelist;
	ArrayList<AddLists>  colprds,prdslist; 
	List<String>  str;
	/**
	 * agevalue stays empty until an age is entered or taken from a plan. sexvalue is 1 for the man
	 * button and 2 for the woman button. ageRange is the slot-1 product's age range, or 0-99 when
	 * that product has no age parameter.
	 */
	String agevalue="",sexvalue="1",ageRange="0-99",  //sexvalue 性别  ageRange 年龄范围
    		complogo,prod_name;
	
	
	/**
	 * Maps each product key to whether its fee or cover could be shown after the last calculation.
	 * isShowFee reads it to decide whether the total premium is displayed.
	 */
	HashMap<String, Boolean>  map=new HashMap<String, Boolean>();
	ArrayList<Params>        param;
	/**
	 * Maps each product key to the selected option index of each choice parameter, stored as
	 * code/index pairs. viewOnItemClick reads it to preselect the popup entry, and setPopWindow
	 * and clearParam keep it current.
	 */
	HashMap<String ,ArrayList<ParamIndex> >  positionMap;
	/**
	 * isFirstCal is true until showResult has computed a total once; after that, requesData shows
	 * a calculating text while it waits.
	 */
	boolean                             isFirstCal,isCollect=false;
	EditText   cust_name_1;
	InputMethodManager   imm;
	
	MenuPopPayMethod   popview;
	Dialog dialog;
	/**
	 * 1-based position and name of the first empty edit-box value found by hasEmptyValue.
	 * setLocations uses them to pick the slot to highlight and scroll to.
	 */
	public int location=0;
	public String paramname="";
	/**
	 * Customer id returned by the existence check in judgeCustIsExit.
	 */
	String results="";

	/**
	 * The layout must be set before initParam, because initParam looks up every view and may
	 * already start the detail request. imm is fetched only after initParam, and initCustName then
	 * attaches the name-length watcher to the field found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(this,true);
		// Pan mode keeps the layout size fixed when the keyboard opens; tapping the customer name
		// switches the window to resize mode.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.activity_prdsdetail);

		this.context=this;
		// A non-null plan id switches getData to the plan request and makes initActivityUI take
		// prodkey, age and sex from the first product.
		this.planid=this.getIntent().getStringExtra("planid");
		initParam();
		initUI();

		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		initCustName();

	}

	private String firstToPro;//用以识别是否第一次进来产品详情，决定引导语何时出现；

	/**
	 * Editor for the platform preferences, used only to persist the dismissed-guide flag.
	 */
	private SharedPreferences.Editor editFloat;
	/**
	 * Reads the stored flags and the login id, takes the product key and favourite key from the
	 * intent, and allocates the working lists. It then looks up every view, wires the click
	 * listeners, and finally either requests the data or closes the screen when offline.
	 */
	@SuppressLint("NewApi")
	public void initParam(){
		// The platform preferences file GetDevice holds the guide flag, the avatar path and the
		// phone number. preferences, loaded below from MmkvHelper, holds userid, firstToXq and
		// isCalculate.
		sharedPreferences = getSharedPreferences("GetDevice", MODE_PRIVATE); 
		editFloat=sharedPreferences.edit();
		firstToPro=sharedPreferences.getString("firstToPro", "");
		
		mdh=new MySQLiteUtils.MyDataHelper(this);
		// Writable database used by addRecent and getRecent for the recentlist table.
		db=mdh.getWritableDatabase();
		
		positionMap=new HashMap<String, ArrayList<ParamIndex>>();
		preferences = unnamed.MmkvHelper.getMmkv("GetDevice");
		// An empty userid means the user is not logged in; in that case save, collect and
		// choose-customer all redirect to the login screen. onStart reads the value again.
		userid=preferences.getString("userid", "");
		
		firstToXq=preferences.getString("firstToXq", "");
		
		edit=preferences.edit();
		intent=getIntent();
		prodkey=intent.getStringExtra("prodkey");
		// fvskey is sent with the detail and collect requests, and a successful collect replaces
		// it with the value from the response.
		fvskey=intent.getStringExtra("fvskey");
		colprds=(ArrayList<AddLists>) intent.getSerializableExtra("collect");
		requestlist=new ArrayList<PrdsDetailsRequest>();
		cachelist=new ArrayList<CachePrdsList>();
		mcachelist=new ArrayList<CachePrdsList>();
		prodsDetials=new ArrayList<SprdsDetail>();
		changelist=new ArrayList<ParamChange>();
		prdslist=new ArrayList<AddLists>();
		param=new ArrayList<Params>();
		choose_cust=(LinearLayout)this.findViewById(R.id.choose_cust);
		manlayout=(LinearLayout)this.findViewById(R.id.manlayout);
		btn_man_txt=(TextView)this.findViewById(R.id.btn_man_txt);
		btn_woman_txt=(TextView)this.findViewById(R.id.btn_woman_txt);
		float_prod=(RelativeLayout)this.findViewById(R.id.float_prod);
		float_zhidao=(ImageView)this.findViewById(R.id.float_zhidao);
		btn_error_recovery=(RelativeLayout) this.findViewById(R.id.btn_error_recovery);
		btn_back_home=(RelativeLayout)this.findViewById(R.id.btn_back_home);
		btn_profit=(RelativeLayout)this.findViewById(R.id.btn_profit);
		btn_clause=(RelativeLayout)this.findViewById(R.id.btn_clause);
		btn_rule=(RelativeLayout)this.findViewById(R.id.btn_rule);
		detail_head=(ScrollView)this.findViewById(R.id.detail_head);
		prod_back=(RelativeLayout)this.findViewById(R.id.prod_back);
		mask_pop=(RelativeLayout)this.findViewById(R.id.mask_pop);
		loading_page=(RelativeLayout)this.findViewById(R.id.loading_page);
		loading_page_fail=(RelativeLayout)this.findViewById(R.id.loading_page_fail);
		btn_back_home=(RelativeLayout)this.findViewById(R.id.btn_back_home);
		collect_prod=(ImageView) this.findViewById(R.id.collect_prod);
		btn_more=(ImageView)this.findViewById(R.id.btn_more);
		btn_man=(ImageView)this.findViewById(R.id.btn_man);
		btn_woman=(ImageView)this.findViewById(R.id.btn_woman);
		agename=(TextView)this.findViewById(R.id.agename);
		calculate_age=(TextView)this.findViewById(R.id.calculate_age);
		calculate_premium=(TextView)this.findViewById(R.id.calculate_premium);
		prds_tip=(TextView)this.findViewById(R.id.prds_tip);
		prds_tip_no=(TextView)this.findViewById(R.id.prds_tip_no);
		add_layout=(LinearLayout)this.findViewById(R.id.add_layout);
		comp_prod=(LinearLayout)this.findViewById(R.id.comp_prod);
		other_prod=(LinearLayout)this.findViewById(R.id.other_prod);
		calculate_save=(TextView)this.findViewById(R.id.calculate_save);
		cust_name=(TextView)this.findViewById(R.id.cust_name);
		cust_name_1=(EditText)this.findViewById(R.id.cust_name_1);
		everypremium=(TextView)this.findViewById(R.id.everypremium);
		
		prds_1=(MyListView)this.findViewById(R.id.prds_1);
		zhu_fu_1=(ImageView)this.findViewById(R.id.zhu_fu_img_1);
		zhu_fu_2=(ImageView)this.findViewById(R.id.zhu_fu_img_2);
		zhu_fu_3=(ImageView)this.findViewById(R.id.zhu_fu_img_3);
		zhu_fu_4=(ImageView)this.findViewById(R.id.zhu_fu_img_4);
		zhu_fu_5=(ImageView)this.findViewById(R.id.zhu_fu_img_5);
		zhu_fu_6=(ImageView)this.findViewById(R.id.zhu_fu_img_6);
		zhu_fu_7=(ImageView)this.findViewById(R.id.zhu_fu_img_7);
		zhu_fu_8=(ImageView)this.findViewById(R.id.zhu_fu_img_8);
		zhu_fu_9=(ImageView)this.findViewById(R.id.zhu_fu_img_9);
		zhu_fu_10=(ImageView)this.findViewById(R.id.zhu_fu_img_10);
		
		fee1_name=(TextView)this.findViewById(R.id.fee1_name);
		prds_1_empty=(RelativeLayout)this.findViewById(R.id.prds_1_empty);
		prds_2_empty=(RelativeLayout)this.findViewById(R.id.prds_2_empty);
		prds_3_empty=(RelativeLayout)this.findViewById(R.id.prds_3_empty);
		prds_4_empty=(RelativeLayout)this.findViewById(R.id.prds_4_empty);
		prds_5_empty=(RelativeLayout)this.findViewById(R.id.prds_5_empty);
		prds_6_empty=(RelativeLayout)this.findViewById(R.id.prds_6_empty);
		prds_7_empty=(RelativeLayout)this.findViewById(R.id.prds_7_empty);
		prds_8_empty=(RelativeLayout)this.findViewById(R.id.prds_8_empty);
		prds_9_empty=(RelativeLayout)this.findViewById(R.id.prds_9_empty);
		prds_10_empty=(RelativeLayout)this.findViewById(R.id.prds_10_empty);
		prds_1_result=(LinearLayout)this.findViewById(R.id.prds_1_result);
		prds_1_layout=(LinearLayout)this.findViewById(R.id.prds_1_layout);
		prds_1_tip=(LinearLayout)this.findViewById(R.id.prds_1_tip);
		sprod_1_name=(TextView)this.findViewById(R.id.sprod_1_name);
		fee1=(TextView)this.findViewById(R.id.fee1);
		cover1=(TextView)this.findViewById(R.id.cover1);
		prds_1_vertical=(TextView)this.findViewById(R.id.prds_1_vertical);
		prds_1_line=(TextView)this.findViewById(R.id.prds_1_line);
		prds_1_fee=(LinearLayout)this.findViewById(R.id.prds_1_fee);
		prds_1_cover=(LinearLayout)this.findViewById(R.id.prds_1_cover);
		prds_1_select=(ImageView)this.findViewById(R.id.prds_1_select);
		
		
		fee2_name=(TextView)this.findViewById(R.id.fee2_name);
		prds_2_tip=(LinearLayout)this.findViewById(R.id.prds_2_tip);
		prds_2_layout=(LinearLayout)this.findViewById(R.id.prds_2_layout);
		sprod_2_name=(TextView)this.findViewById(R.id.sprod_2_name);
		prds_2_select=(ImageView)this.findViewById(R.id.prds_2_select);
		prds_2=(MyListView)this.findViewById(R.id.prds_2);
		prds_2_line=(TextView)this.findViewById(R.id.prds_2_line);
		prds_2_result=(LinearLayout)this.findViewById(R.id.prds_2_result);
		fee2=(TextView)this.findViewById(R.id.fee2);
		cover2=(TextView)this.findViewById(R.id.cover2);
		prds_2_vertical=(TextView)this.findViewById(R.id.prds_2_vertical);
		prds_2_fee=(LinearLayout)this.findViewById(R.id.prds_2_fee);
		prds_2_cover=(LinearLayout)this.findViewById(R.id.prds_2_cover);
				
		prds_3_tip=(LinearLayout)this.findViewById(R.id.prds_3_tip);
		prds_3_layout=(LinearLayout)this.findViewById(R.id.prds_3_layout);
		sprod_3_name=(TextView)this.findViewById(R.id.sprod_3_name);
		prds_3_select=(ImageView)this.findViewById(R.id.prds_3_select);
		prds_3=(MyListView)this.findViewById(R.id.prds_3);
		prds_3_line=(TextView)this.findViewById(R.id.prds_3_line);
		prds_3_result=(LinearLayout)this.findViewById(R.id.prds_3_result);
		fee3=(TextView)this.findViewById(R.id.fee3);
		cover3=(TextView)this.findViewById(R.id.cover3);
		prds_3_vertical=(TextView)this.findViewById(R.id.prds_3_vertical);
		prds_3_fee=(LinearLayout)this.findViewById(R.id.prds_3_fee);
		prds_3_cover=(LinearLayout)this.findViewById(R.id.prds_3_cover);
		fee3_name=(TextView)this.findViewById(R.id.fee3_name);
		
	
		prds_4_tip=(LinearLayout)this.findViewById(R.id.prds_4_tip);
		prds_4_layout=(LinearLayout)this.findViewById(R.id.prds_4_layout);
		sprod_4_name=(TextView)this.findViewById(R.id.sprod_4_name);
		prds_4_select=(ImageView)this.findViewById(R.id.prds_4_select);
		prds_4=(MyListView)this.findViewById(R.id.prds_4);
		prds_4_line=(TextView)this.findViewById(R.id.prds_4_line);
		prds_4_result=(LinearLayout)this.findViewById(R.id.prds_4_result);
		fee4=(TextView)this.findViewById(R.id.fee4);
		cover4=(TextView)this.findViewById(R.id.cover4);
		prds_4_vertical=(TextView)this.findViewById(R.id.prds_4_vertical);
		prds_4_fee=(LinearLayout)this.findViewById(R.id.prds_4_fee);
		prds_4_cover=(LinearLayout)this.findViewById(R.id.prds_4_cover);
		fee4_name=(TextView)this.findViewById(R.id.fee4_name);
		
		prds_5_tip=(LinearLayout)this.findViewById(R.id.prds_5_tip);
		prds_5_layout=(LinearLayout)this.findViewById(R.id.prds_5_layout);
		sprod_5_name=(TextView)this.findViewById(R.id.sprod_5_name);
		prds_5_select=(ImageView)this.findViewById(R.id.prds_5_select);
		prds_5=(MyListView)this.findViewById(R.id.prds_5);
		prds_5_line=(TextView)this.findViewById(R.id.prds_5_line);
		prds_5_result=(LinearLayout)this.findViewById(R.id.prds_5_result);
		fee5=(TextView)this.findViewById(R.id.fee5);
		cover5=(TextView)this.findViewById(R.id.cover5);
		prds_5_vertical=(TextView)this.findViewById(R.id.prds_5_vertical);
		prds_5_fee=(LinearLayout)this.findViewById(R.id.prds_5_fee);
		prds_5_cover=(LinearLayout)this.findViewById(R.id.prds_5_cover);
		fee5_name=(TextView)this.findViewById(R.id.fee5_name);
		prds_6_tip=(LinearLayout)this.findViewById(R.id.prds_6_tip);
		
		prds_6_layout=(LinearLayout)this.findViewById(R.id.prds_6_layout);
		sprod_6_name=(TextView)this.findViewById(R.id.sprod_6_name);
		prds_6_select=(ImageView)this.findViewById(R.id.prds_6_select);
		prds_6=(MyListView)this.findViewById(R.id.prds_6);
		prds_6_line=(TextView)this.findViewById(R.id.prds_6_line);
		prds_6_result=(LinearLayout)this.findViewById(R.id.prds_6_result);
		fee6=(TextView)this.findViewById(R.id.fee6);
		cover6=(TextView)this.findViewById(R.id.cover6);
		prds_6_vertical=(TextView)this.findViewById(R.id.prds_6_vertical);
		prds_6_fee=(LinearLayout)this.findViewById(R.id.prds_6_fee);
		prds_6_cover=(LinearLayout)this.findViewById(R.id.prds_6_cover);
		fee6_name=(TextView)this.findViewById(R.id.fee6_name);
		
		prds_7_tip=(LinearLayout)this.findViewById(R.id.prds_7_tip);
		prds_7_layout=(LinearLayout)this.findViewById(R.id.prds_7_layout);
		sprod_7_name=(TextView)this.findViewById(R.id.sprod_7_name);
		prds_7_select=(ImageView)this.findViewById(R.id.prds_7_select);
		prds_7=(MyListView)this.findViewById(R.id.prds_7);
		prds_7_line=(TextView)this.findViewById(R.id.prds_7_line);
		prds_7_result=(LinearLayout)this.findViewById(R.id.prds_7_result);
		fee7=(TextView)this.findViewById(R.id.fee7);
		cover7=(TextView)this.findViewById(R.id.cover7);
		prds_7_vertical=(TextView)this.findViewById(R.id.prds_7_vertical);
		prds_7_fee=(LinearLayout)this.findViewById(R.id.prds_7_fee);
		prds_7_cover=(LinearLayout)this.findViewById(R.id.prds_7_cover);
		fee7_name=(TextView)this.findViewById(R.id.fee7_name);
		
		prds_8_tip=(LinearLayout)this.findViewById(R.id.prds_8_tip);
		prds_8_layout=(LinearLayout)this.findViewById(R.id.prds_8_layout);
		sprod_8_name=(TextView)this.findViewById(R.id.sprod_8_name);
		prds_8_select=(ImageView)this.findViewById(R.id.prds_8_select);
		prds_8=(MyListView)this.findViewById(R.id.prds_8);
		prds_8_line=(TextView)this.findViewById(R.id.prds_8_line);
		prds_8_result=(LinearLayout)this.findViewById(R.id.prds_8_result);
		fee8=(TextView)this.findViewById(R.id.fee8);
		cover8=(TextView)this.findViewById(R.id.cover8);
		prds_8_vertical=(TextView)this.findViewById(R.id.prds_8_vertical);
		prds_8_fee=(LinearLayout)this.findViewById(R.id.prds_8_fee);
		prds_8_cover=(LinearLayout)this.findViewById(R.id.prds_8_cover);
		fee8_name=(TextView)this.findViewById(R.id.fee8_name);
		
		prds_9_tip=(LinearLayout)this.findViewById(R.id.prds_9_tip);
		prds_9_layout=(LinearLayout)this.findViewById(R.id.prds_9_layout);
		sprod_9_name=(TextView)this.findViewById(R.id.sprod_9_name);
		prds_9_select=(ImageView)this.findViewById(R.id.prds_9_select);
		prds_9=(MyListView)this.findViewById(R.id.prds_9);
		prds_9_line=(TextView)this.findViewById(R.id.prds_9_line);
		prds_9_result=(LinearLayout)this.findViewById(R.id.prds_9_result);
		fee9=(TextView)this.findViewById(R.id.fee9);
		cover9=(TextView)this.findViewById(R.id.cover9);
		prds_9_vertical=(TextView)this.findViewById(R.id.prds_9_vertical);
		prds_9_fee=(LinearLayout)this.findViewById(R.id.prds_9_fee);
		prds_9_cover=(LinearLayout)this.findViewById(R.id.prds_9_cover);
		fee9_name=(TextView)this.findViewById(R.id.fee9_name);
		
		
		prds_10_tip=(LinearLayout)this.findViewById(R.id.prds_10_tip);
		prds_10_layout=(LinearLayout)this.findViewById(R.id.prds_10_layout);
		sprod_10_name=(TextView)this.findViewById(R.id.sprod_10_name);
		prds_10_select=(ImageView)this.findViewById(R.id.prds_10_select);
		prds_10=(MyListView)this.findViewById(R.id.prds_10);
		prds_10_line=(TextView)this.findViewById(R.id.prds_10_line);
		prds_10_result=(LinearLayout)this.findViewById(R.id.prds_10_result);
		fee10=(TextView)this.findViewById(R.id.fee10);
		cover10=(TextView)this.findViewById(R.id.cover10);
		prds_10_vertical=(TextView)this.findViewById(R.id.prds_10_vertical);
		prds_10_fee=(LinearLayout)this.findViewById(R.id.prds_10_fee);
		prds_10_cover=(LinearLayout)this.findViewById(R.id.prds_10_cover);
		fee10_name=(TextView)this.findViewById(R.id.fee10_name);
		loading_view=(LoadingView)this.findViewById(R.id.loading_view);
		blanklayout=(TextView)this.findViewById(R.id.blanklayout);
		
		// All of these views route to onClick, which switches on the view id.
		prod_back.setOnClickListener(this);
		btn_profit.setOnClickListener(this);
		btn_clause.setOnClickListener(this);
		btn_rule.setOnClickListener(this);
		btn_error_recovery.setOnClickListener(this);
		btn_back_home.setOnClickListener(this);
		btn_man.setOnClickListener(this);
		btn_woman.setOnClickListener(this);
		mask_pop.setOnClickListener(this);
		btn_back_home.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		collect_prod.setOnClickListener(this);
		calculate_age.setOnClickListener(this);
		loading_page_fail.setOnClickListener(this);
		
		// Slot 1 gets no remove listener; slots 2–10 remove their product through refreshUI.
		prds_2_select.setOnClickListener(this);
		prds_3_select.setOnClickListener(this);
		prds_4_select.setOnClickListener(this);
		prds_5_select.setOnClickListener(this);
		prds_6_select.setOnClickListener(this);
		prds_7_select.setOnClickListener(this);
		prds_8_select.setOnClickListener(this);
		prds_9_select.setOnClickListener(this);
		prds_10_select.setOnClickListener(this);
		
		calculate_save.setOnClickListener(this);
		
		comp_prod.setOnClickListener(this);
		other_prod.setOnClickListener(this);
		float_zhidao.setOnClickListener(this);
		cust_name.setOnClickListener(this);
		
		// When a customer is passed in, the name is fixed: the chooser is hidden and the name
		// label loses the tap-to-edit listener set above.
		if(this.getIntent().getStringExtra("custid")!=null){
			choose_cust.setVisibility(View.GONE);
			cust_name.setOnClickListener(null);
			choose_cust.setOnClickListener(null);
			this.custid=this.getIntent().getStringExtra("custid");
			this.custname=this.getIntent().getStringExtra("custname");
			cust_name.setText(custname);
			cust_name_1.setText(custname);
			cust_name_1.setVisibility(View.GONE);
		}else{
			cust_name.setOnClickListener(this);
			choose_cust.setVisibility(View.VISIBLE);
			choose_cust.setOnClickListener(this);
		}
		
		// isChanged starts false, so the first rebuild leaves the collect icon as the detail
		// response set it.
		isFirstCal=true;
		isChanged=false;
		complist=new ArrayList<String>();
		totallist=new ArrayList<CachePrdsList>();
		// Without a network connection, the screen closes before any request is made.
		if(IsNetConnet.isNetworkAvailable(context)){
			getData();	
		}else{
			this.finish();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
		}
		
	}
	TextView blanklayout;
	@SuppressLint("NewApi")
	public void initUI(){
		//如果不是第一次进来
		if(!TextUtils.isEmpty(firstToPro)){
			
		}else{
			
			//如果是4.4以上设备
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				if("smartisan".equals(Build.MANUFACTURER.toString().trim())){
					
				}
			}
		}
	}
	
	/**获取数据*/
	public  void getData(){
		
		
		// Shows the full-screen loading page and hides the more button until the response arrives.
		loading_view.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);
		loading_page_fail.setVisibility(View.GONE);
		btn_more.setVisibility(View.GONE);
		// The body depends on the mode: product mode sends prodkey, userid and fvskey, and plan
		// mode sends userid and planid.
		JSONObject  obj=new JSONObject();
		try {
			if(planid==null){
				TYPE=Constant.PRDS_01;
				obj.put("prodkey", prodkey);
				obj.put("userid", userid);
				obj.put("fvskey", fvskey);
			}else{
				TYPE=Constant.PLNS_03;
				obj.put("userid", userid);
				obj.put("planid", planid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request(TYPE, context,obj.toString(), new IRequestable() {
			
			@Override
			public void requestGetData(String data) {
				
				try {
					JSONObject  obj=new JSONObject(data);
					// Status 0 fills the page and status 1 shows the retry page; any other status
					// leaves the loading page up.
					if(obj.has("status")&&"0".equals(obj.getString("status"))){
						complogo=obj.getString("complogo");
						tempid=obj.getString("tempid");
						// With isclear true, changeDataOrder only reorders. Passing prodsDetials
						// itself works because the method copies the list before clearing it.
						prodsDetials=GetParamsParser.getPrdsJson(data);
						changeDataOrder(prodsDetials,true);
						// The product count right after loading is the baseline; later removals
						// and additions are compared against it to set sizeChange.
						dataSize=prodsDetials.size();
						// A collected value of N means the product is not yet collected; any other
						// value shows the collected icon.
						if("N".equalsIgnoreCase(obj.getString("collected"))){
							//未收藏
							isclick=false;
							collect_prod.setImageResource(R.drawable.product_collect_nor);
						}else{
							//已收藏
							isclick=true;
							collect_prod.setImageResource(R.drawable.product_collect_sel);
						}
						hasoption=obj.getString("hasoption");
						initActivityUI();
						loading_page.setVisibility(View.GONE);
						btn_more.setVisibility(View.VISIBLE);
						// Marks that a detail page has loaded successfully at least once.
						edit.putString("firstToXq", "Y");
						edit.commit();
						
					}else if(obj.has("status")&&"1".equals(obj.getString("status"))){
						 loading_page.setVisibility(View.GONE);
						 loading_page_fail.setVisibility(View.VISIBLE);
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
	 * Rebuilds the whole page from prodsDetials. It hides every slot, clears the summary lists and
	 * corrects the collect icon after a change. It then puts the M/A product whose key equals
	 * prodkey in slot 1, puts the other products in slots 2–10 in order, and totals the premiums
	 * in showResult. Products after the ninth non-slot-1 product get no slot, but they still enter
	 * totallist, cachelist or mcachelist, and complist.
	 */
	public  void  initActivityUI(){

		// hideView also resets every fee text to ￥ 0.0, so unused slots count as zero in
		// showResult.
		hideView();

		cachelist.clear();
		mcachelist.clear();
		totallist.clear();
		complist.clear();
		// After a change, a product count that differs from dataSize resets the icon to not
		// collected and clears isclick; with the same count, the icon follows isclick.
		if(isChanged){
			if(sizeChange){
				isclick=false;
				collect_prod.setImageResource(R.drawable.product_collect_nor);
				
			}else{
				if(isclick){
					isclick=true;
					collect_prod.setImageResource(R.drawable.product_collect_sel);
					
				}else{
					isclick=false;
					collect_prod.setImageResource(R.drawable.product_collect_nor);
				}
			}
			
		}
		
		
		// m counts the products placed outside slot 1: m 0 selects slot 2, m 8 selects slot 10,
		// and larger values select none.
		int   m=0;
		for (int i = 0; i < prodsDetials.size(); i++) {
			final SprdsDetail sd=prodsDetials.get(i);

			// In plan mode, the first product supplies prodkey, age and sex, and changeAge is set
			// so fees show at once. If the a or s parameter is missing, the current value is kept.
			if(planid!=null&&i==0){
				prodkey=sd.getProdkey();
				changeAge=true;
				agevalue=sd.getParam("a")==null?agevalue:sd.getParam("a").getParamvalue();
				sexvalue=sd.getParam("s")==null?sexvalue:sd.getParam("s").getParamvalue();
			}

			// Classtype M or A counts as a main product; anything else counts as attached.
			if("M".equalsIgnoreCase(sd.getClasstype())||"A".equalsIgnoreCase(sd.getClasstype())){
				//是主险
				CachePrdsList   cacherequest=new CachePrdsList();
				cacherequest.setPageid(sd.getPageid());
				cacherequest.setProdkey(sd.getProdkey());
				cacherequest.setProdname(sd.getProdname());
				cacherequest.setCompkey(sd.getCompkey());
				cacherequest.setProdtags(sd.getProdtags());
				mcachelist.add(cacherequest);
			}else{
				CachePrdsList   cacherequest=new CachePrdsList();
				cacherequest.setPageid(sd.getPageid());
				cacherequest.setProdkey(sd.getProdkey());
				cacherequest.setProdname(sd.getProdname());
				cacherequest.setCompkey(sd.getCompkey());
				cacherequest.setProdtags(sd.getProdtags());
				cachelist.add(cacherequest);
			}
			CachePrdsList   cacherequest=new CachePrdsList();
			cacherequest.setPageid(sd.getPageid());
			cacherequest.setProdkey(sd.getProdkey());
			cacherequest.setProdname(sd.getProdname());
			cacherequest.setCompkey(sd.getCompkey());
			cacherequest.setProdtags(sd.getProdtags());
			totallist.add(cacherequest);
			
			// complist also collects company keys here, rebuilt from the current list.
			if(!complist.contains(sd.getCompkey())){
				complist.add(sd.getCompkey());
			}
				
			// Only a main product matching prodkey takes slot 1. A second main product falls
			// through to the next free slot, as an attached one does.
			if(("M".equalsIgnoreCase(sd.getClasstype())||"A".equalsIgnoreCase(sd.getClasstype()))&&prodkey.equals(sd.getProdkey())){
				// Records the product in the recent-views table on every rebuild; addRecent first
				// deletes any older row with the same name.
				addRecent(sd);
				prds_1_layout.setVisibility(View.VISIBLE);
				prds_1.setVisibility(View.VISIBLE);
				prds_1_line.setVisibility(View.VISIBLE);
				prds_1_select.setVisibility(View.INVISIBLE);
				// fee1_name and the top premium label both switch between first-period and total
				// premium wording.
				changeFeename(sd.getParam(), fee1_name,everypremium);
				// The slot-1 age range becomes the hint, and showParamValue uses it as the
				// reference when judging each other product's age range.
				ageRange=sd.hasParam("a")==null?"0-99":sd.getParam("a").getParamrange();
				calculate_age.setHint(ageRange);
				// The age Params is kept as the tag, so a tap on the age field can pass it to
				// showAlertDialog for the range check.
				if(sd.getParam("a")!=null){
					calculate_age.setTag(sd.getParam("a"));
					if(changeAge){
						calculate_age.setText(agevalue);
					}
				}else{
					if(changeAge){
						calculate_age.setText(agevalue);
					}
				}
				pageid=sd.getPageid();
				// A sex range without a comma allows only one sex: 1 leaves only the man button
				// visible, and any other value leaves only the woman button. A range with a comma
				// leaves both buttons as they were.
				if(sd.hasParam("s")!=null){
					sexvalue=sd.getParam("s").getParamvalue();
					if(sd.getParam("s").getParamrange().indexOf(",")<0){
						if(sd.getParam("s").getParamrange().equals("1")){
							btn_man.setVisibility(View.VISIBLE);
							manlayout.setVisibility(View.VISIBLE);
							btn_woman.setVisibility(View.INVISIBLE);
							btn_woman_txt.setVisibility(View.INVISIBLE);
						}else{
							btn_man.setVisibility(View.GONE);
							btn_man_txt.setVisibility(View.GONE);
							manlayout.setVisibility(View.GONE);
							btn_woman.setVisibility(View.VISIBLE);
						}
					}
				}
				if("1".equals(sexvalue)){
					btn_man.setImageResource(R.drawable.product_sex_sel);
					btn_woman.setImageResource(R.drawable.product_sex_nor);
				}else{
					btn_man.setImageResource(R.drawable.product_sex_nor);
					btn_woman.setImageResource(R.drawable.product_sex_sel);
				}
				// Clears a spacer left from the previous build in case slot 2 stays unused; if
				// slot 2 is filled later in this pass, showParamValue sets it again.
				if(prds_2_empty.getVisibility()==View.VISIBLE){
					prds_2_empty.setVisibility(View.GONE);
				}
				compkey=sd.getCompkey();
				prodname=sd.getProdname();
				sexvalue=sd.hasParam("s")==null?sexvalue:sd.getParam("s").getParamvalue();
				
				// Waiver products (name contains 豁免) keep all their parameters. Others drop age a
				// and sex s, which are edited once for the whole page, and clearParam also
				// refreshes positionMap for that product.
				ArrayList<Params> mparam=new ArrayList<Params>();
				if(sd.getProdname().indexOf("豁免")>=0){
					mparam=sd.getParam();
				}else{
					mparam=clearParam(sd.getParam(),sd.getProdkey());
				}
				sprod_1_name.setText(sd.getProdname());
				final String prodkeys=sd.getProdkey();
				final   String  pageid=sd.getPageid();
				// A new adapter is built on each pass from the filtered parameters and the plan
				// id.
				adpater1=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
				//初次展现时
				showParamValue(sd, adpater1, prodkeys,pageid,prds_1_tip,
						prds_1_result,prds_1,prds_1_vertical,cover1,fee1,prds_1_cover,zhu_fu_1,prds_1_empty,prds_1_select,m);
			}else{
				if(m==0){
					prds_2_layout.setVisibility(View.VISIBLE);
					prds_2.setVisibility(View.VISIBLE);
					prds_2_line.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee2_name,null);
					sprod_2_name.setText(sd.getProdname());
					prodkey2=sd.getProdkey();
					// Required products (isrequired Y) hide the remove button. Slots 3–10 below
					// repeat this same pattern with their own views.
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_2_select.setVisibility(View.INVISIBLE);
					}else{
						prds_2_select.setVisibility(View.VISIBLE);
					}
					
					if(prds_3_empty.getVisibility()==View.VISIBLE){
						prds_3_empty.setVisibility(View.GONE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					
					final String  prodkeys=sd.getProdkey();
					final String pageid=sd.getPageid();
					adpater2=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					showParamValue(sd, adpater2, prodkeys,pageid, prds_2_tip,prds_2_result,
							prds_2, prds_2_vertical, cover2, fee2, prds_2_cover, zhu_fu_2, prds_2_empty,prds_2_select,m);
					
				}else if(m==1){
					prds_3_layout.setVisibility(View.VISIBLE);
					prds_3.setVisibility(View.VISIBLE);
					prds_3_line.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee3_name,null);
					sprod_3_name.setText(sd.getProdname());
					prodkey3=sd.getProdkey();
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_3_select.setVisibility(View.INVISIBLE);
					}else{
						prds_3_select.setVisibility(View.VISIBLE);
					}
					
					if(prds_4_empty.getVisibility()==View.VISIBLE){
						prds_4_empty.setVisibility(View.GONE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					final String  prodkeys=sd.getProdkey();
					final String pageid=sd.getPageid();
					adpater3=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					
					showParamValue(sd, adpater3, prodkeys,pageid, prds_3_tip,prds_3_result,
							prds_3, prds_3_vertical, cover3, fee3, prds_3_cover, zhu_fu_3, prds_3_empty, prds_3_select,m);
				}else if(m==2){
					prds_4_layout.setVisibility(View.VISIBLE);
					prds_4.setVisibility(View.VISIBLE);
					prds_4_line.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee4_name,null);
					sprod_4_name.setText(sd.getProdname());
					prodkey4=sd.getProdkey();
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_4_select.setVisibility(View.INVISIBLE);
					}else{
						prds_4_select.setVisibility(View.VISIBLE);
					}
					
					if(prds_5_empty.getVisibility()==View.VISIBLE){
						prds_5_empty.setVisibility(View.GONE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					
					final String  prodkeys=sd.getProdkey();
					
					final String pageid=sd.getPageid();
					
					adpater4=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					showParamValue(sd, adpater4, prodkeys,pageid, prds_4_tip,prds_4_result,
							prds_4, prds_4_vertical,cover4, fee4, prds_4_cover, zhu_fu_4, prds_4_empty, prds_4_select,m);
				}else if(m==3){
					prds_5_layout.setVisibility(View.VISIBLE);
					prds_5.setVisibility(View.VISIBLE);
					prds_5_line.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee5_name,null);
					sprod_5_name.setText(sd.getProdname());
					prodkey5=sd.getProdkey();
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_5_select.setVisibility(View.INVISIBLE);
					}else{
						prds_5_select.setVisibility(View.VISIBLE);
					}
					
					if(prds_6_empty.getVisibility()==View.VISIBLE){
						prds_6_empty.setVisibility(View.GONE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					
					final   String  prodkeys=sd.getProdkey();
					final   String  pageid=sd.getPageid();
					
					adpater5=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					showParamValue(sd, adpater5, prodkeys,pageid, prds_5_tip,prds_5_result,
							prds_5, prds_5_vertical, cover5, fee5, prds_5_cover, zhu_fu_5, prds_5_empty, prds_5_select,m);
				}else if(m==4){
					prds_6_layout.setVisibility(View.VISIBLE);
					prds_6.setVisibility(View.VISIBLE);
					prds_6_line.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee6_name,null);
					sprod_6_name.setText(sd.getProdname());
					prodkey6=sd.getProdkey();
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_6_select.setVisibility(View.INVISIBLE);
					}else{
						prds_6_select.setVisibility(View.VISIBLE);
					}
					
					if(prds_7_empty.getVisibility()==View.VISIBLE){
						prds_7_empty.setVisibility(View.GONE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					
					final   String  prodkeys=sd.getProdkey();
					
					final String pageid=sd.getPageid();
					
					adpater6=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					
					showParamValue(sd, adpater6, prodkeys,pageid, prds_6_tip,prds_6_result,
							prds_6, prds_6_vertical, cover6, fee6, prds_6_cover, zhu_fu_6, prds_6_empty, prds_6_select,m);
				}else if(m==5){
					prds_7_layout.setVisibility(View.VISIBLE);
					prds_7.setVisibility(View.VISIBLE);
					prds_7_line.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee7_name,null);
					sprod_7_name.setText(sd.getProdname());
					prodkey7=sd.getProdkey();
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_7_select.setVisibility(View.INVISIBLE);
					}else{
						prds_7_select.setVisibility(View.VISIBLE);
					}
					
					if(prds_8_empty.getVisibility()==View.VISIBLE){
						prds_8_empty.setVisibility(View.GONE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					
					final   String prodkeys=sd.getProdkey();
					final   String  pageid=sd.getPageid();
					
					adpater7=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					showParamValue(sd, adpater7, prodkeys,pageid, prds_7_tip,prds_7_result,
							prds_7, prds_7_vertical, cover7, fee7, prds_7_cover, zhu_fu_7, prds_7_empty, prds_7_select,m);
				}else if(m==6){
					prds_8_layout.setVisibility(View.VISIBLE);
					prds_8.setVisibility(View.VISIBLE);
					prds_8_line.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee8_name,null);
					sprod_8_name.setText(sd.getProdname());
					prodkey8=sd.getProdkey();
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_8_select.setVisibility(View.INVISIBLE);
					}else{
						prds_8_select.setVisibility(View.VISIBLE);
					}
					
					if(prds_9_empty.getVisibility()==View.VISIBLE){
						prds_9_empty.setVisibility(View.GONE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					
					final   String  prodkeys=sd.getProdkey();
					
					final   String  pageid=sd.getPageid();
					
					adpater8=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					showParamValue(sd, adpater8, prodkeys,pageid, prds_8_tip,prds_8_result,
							prds_8, prds_8_vertical, cover8, fee8, prds_8_cover, zhu_fu_8, prds_8_empty, prds_8_select,m);
					
				}else if(m==7){
					prds_9_layout.setVisibility(View.VISIBLE);
					prds_9.setVisibility(View.VISIBLE);
					prds_9_line.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee9_name,null);
					sprod_9_name.setText(sd.getProdname());
					prodkey9=sd.getProdkey();
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_9_select.setVisibility(View.INVISIBLE);
					}else{
						prds_9_select.setVisibility(View.VISIBLE);
					}
					
					if(prds_10_empty.getVisibility()==View.VISIBLE){
						prds_10_empty.setVisibility(View.GONE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					
					final   String  prodkeys=sd.getProdkey();
					
					final   String  pageid=sd.getPageid();
					
					adpater9=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					showParamValue(sd, adpater9, prodkeys,pageid, prds_9_tip,prds_9_result,
							prds_9, prds_9_vertical, cover9, fee9, prds_9_cover, zhu_fu_9, prds_9_empty, prds_9_select,m);
				}else if(m==8){
					prds_10_layout.setVisibility(View.VISIBLE);
					prds_10.setVisibility(View.VISIBLE);
					prds_10_line.setVisibility(View.VISIBLE);
					prds_10_select.setVisibility(View.VISIBLE);
					changeFeename(sd.getParam(), fee10_name,null);
					sprod_10_name.setText(sd.getProdname());
					prodkey10=sd.getProdkey();
					if("Y".equalsIgnoreCase(sd.getIsrequired())){
						prds_10_select.setVisibility(View.INVISIBLE);
					}else{
						prds_10_select.setVisibility(View.VISIBLE);
					}
					ArrayList<Params> mparam=new ArrayList<Params>();
					if(sd.getProdname().indexOf("豁免")>=0){
						mparam=sd.getParam();
					}else{
						mparam=clearParam(sd.getParam(),sd.getProdkey());
					}
					
					final   String  prodkeys=sd.getProdkey();
					
					final   String  pageid=sd.getPageid();
					
					adpater10=new PrdsListViewAdapter(context, prodkeys,mparam,planid);
					
					showParamValue(sd, adpater10, prodkeys,pageid,prds_10_tip,prds_10_result,
							prds_10, prds_10_vertical, cover10, fee10, prds_10_cover, zhu_fu_10, prds_10_empty, prds_10_select,m);
				}
			
				m++;
				
			}
		}
		// Runs after all slots are filled, so the ten fee texts reflect this pass.
		showResult();
		
	}

	/**
	 * 缓存浏览记录
	 */
	public  void  addRecent(SprdsDetail pp){
		// Keeps one row per product name in recentlist: an existing row with this name is deleted,
		// then a new row is inserted with the name, the page's prodkey, the tags and an empty
		// prodtype. Only the slot-1 product reaches here, so prodkey equals pp's key.
		// String.valueOf stores a null name or null tags as the text null.
		boolean exit=getRecent(pp.getProdname());
		if(exit){
			String sql="delete from recentlist where prodname = ?";  
			db.execSQL(sql, new Object[]{String.valueOf(pp.getProdname())});
		}
		String sql="insert into recentlist(prodname,prodkey,prodtags,prodtype) "+
		           "values (?,?,?,'')";
		 db.execSQL(sql, new Object[]{String.valueOf(pp.getProdname()), String.valueOf(prodkey), String.valueOf(pp.getProdtags())});
	}
	/**
	 * 是否已存在
	 */
	public  boolean  getRecent(String  prodname){
		 // Returns true when recentlist already has a row with this name, and false otherwise.
		 boolean   result=true;
		  cursorRecent=db.rawQuery("select * from recentlist where prodname=?", new String[]{prodname.toString()});
		  if(cursorRecent.moveToNext()){
		  }else{
			  result=false;
			  cursorRecent.close(); 
		  }
		  return  result;
	}
	int dataSize=0;
	/**
	 * 初始化姓名过长的问题
	 */
	public  void   initCustName(){
		// Shows a warning each time the text is longer than 8 characters; the text itself is not
		// shortened.
		cust_name_1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.toString().length()>0){
					if(s.toString().length()>8){
						Toast.makeText(context, "客户姓名最多8个字", Toast.LENGTH_SHORT).show();
					}
				}
				
				
			}
		});
	}
	/**
	 * 计算结果
	 */
	public void showResult(){
		// Totals the ten slot premiums. If any fee text is empty after removing spaces, ￥, commas
		// and dashes (as with — —), the displayed total is left as it is. Otherwise each text is
		// parsed and added: ￥ 0.0 from an unused slot adds 0, and 1,200.00 adds 1200.
		if(returnResult(fee1.getText().toString())||
				returnResult(fee2.getText().toString())||
				returnResult(fee3.getText().toString())||
				returnResult(fee4.getText().toString())||
				returnResult(fee5.getText().toString())||
				returnResult(fee6.getText().toString())||
				returnResult(fee7.getText().toString())||
				returnResult(fee8.getText().toString())||
				returnResult(fee9.getText().toString())||
				returnResult(fee10.getText().toString())){
			//只要有一项为空，则结果为空
		}else{
			// Reached only when every slot text holds a number.
			double  result=feeResult(fee1.getText().toString())+
	        feeResult(fee2.getText().toString())+
	        feeResult(fee3.getText().toString())+
	        feeResult(fee4.getText().toString())+
	        feeResult(fee5.getText().toString())+
	        feeResult(fee6.getText().toString())+
	        feeResult(fee7.getText().toString())+
	        feeResult(fee8.getText().toString())+
	        feeResult(fee9.getText().toString())+
	        feeResult(fee10.getText().toString());
	        
	        // Groups digits by thousands and keeps at most two decimals, so 12345.678 is shown as
	        // 12,345.68.
	        DecimalFormat fmt = new DecimalFormat("##,###,###,###,###.##");
	    	String fee="";
	    	fee=fmt.format(result);
	      
	        // The first total only clears isFirstCal. Both branches then show the total in bold
	        // 24sp when isShowFee allows it, and — — in 14sp otherwise.
	        if(isFirstCal){
	        	isFirstCal=false;

				if(isShowFee()){
					calculate_premium.setText(fee);
					calculate_premium.setTextSize(24);
					calculate_premium.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				}else{
					calculate_premium.setTextSize(14);
					calculate_premium.setText("— —");
				}
	        }else{

				if(isShowFee()){
					calculate_premium.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					calculate_premium.setText(fee);
					calculate_premium.setTextSize(24);
				}else{
					calculate_premium.setTextSize(14);
					calculate_premium.setText("— —");
				}
	        }

		}
	}

	/**
	 * 给listview 设值
	 */
	private  void   showParamValue(SprdsDetail sd,PrdsListViewAdapter adpater,
			String prodkeys,String pageid,LinearLayout tip,LinearLayout result,MyListView prds
			,TextView vertical,TextView cover,TextView fee,LinearLayout coverlayout,ImageView zhu_fu,
			RelativeLayout prds_empty,
			ImageView prds_select,int m){

		// Fills one slot from sd. The list takes focus when this product's index in prodsDetials
		// equals getPosition, which is a totallist index; the two lists share the same order after
		// a rebuild.
		if(prodsDetials.indexOf(sd)==getPosition) {
			prds.setFocusable(true);
			prds.setFocusableInTouchMode(true);
			prds.requestFocus();
		}
		// Clears any missing-value highlight that setLocations may have set.
		adpater.setTextColor(false);
		if("A".equalsIgnoreCase(sd.getClasstype())||"M".equalsIgnoreCase(sd.getClasstype())){
			zhu_fu.setImageResource(R.drawable.mine_collection_zhu);
		}else{
			zhu_fu.setImageResource(R.drawable.mine_collection_fu);
		}
		// The slot-1 product always shows its spacer. Other products show it only when their
		// company key differs from that of the product at index m in prodsDetials.
		if(prodkey.equals(prodkeys)){
			prds_empty.setVisibility(View.VISIBLE);
		}else{
			if(sd.getCompkey().equalsIgnoreCase(prodsDetials.get(m).getCompkey())){
				prds_empty.setVisibility(View.GONE);
			}else{
				prds_empty.setVisibility(View.VISIBLE);
			}
		}
			
			// Products other than waiver and policyholder (投保人) products are checked against the
			// page age. When such a product has an age parameter, judgeAgeRange on the slot-1
			// range, this product's range and agevalue decides whether the items are clickable or
			// a tip is shown instead.
			if(!sd.getProdname().contains("豁免")&&!sd.getProdname().contains("投保人")){
				if(sd.getParam("a")!=null){
					if(JudgeRangeUtil.judgeAgeRange(ageRange, sd.getParam("a").getParamrange(), agevalue)){
						tip.setVisibility(View.GONE);
						viewOnItemClick(adpater, prodkeys, pageid, prds);
					}else{
						tip.setVisibility(View.VISIBLE);
						result.setVisibility(View.GONE);
						prds.setOnItemClickListener(null);
					}
				}else{
					tip.setVisibility(View.GONE);
					viewOnItemClick(adpater, prodkeys, pageid, prds);
				}
			}else{
				tip.setVisibility(View.GONE);
				viewOnItemClick(adpater, prodkeys, pageid, prds);
			}
		prds.setAdapter(adpater);
		result.setVisibility(View.VISIBLE);
		// The cover column is shown only when a parameter name contains 保费 (premium) or 份数
		// (units). Each parameter overwrites the visibility, so the last one in the list decides.
		for (Params pp : sd.getParam()) {
			
				if(pp.getParamname().contains("保费")||pp.getParamname().contains("份数")){
					vertical.setVisibility(View.VISIBLE);
					coverlayout.setVisibility(View.VISIBLE);
					
					if(sd.getCover()==null){
						cover.setTextSize(12);
						cover.setText("— —");
					}else{
						// Values appear only once an age is known and the adapter reports that the
						// fee can be calculated; map records the outcome for each product.
						if(changeAge){
							if(adpater.canCalfee()){
								cover.setTextSize(18);
								cover.setTextColor(Color.parseColor("#454545"));
								cover.setText(sd.getCover());
								map.put(prodkeys, true);
								
							}else{
								map.put(prodkeys, false);
								cover.setTextSize(12);
								cover.setText("— —");
							}
							
						}else{
							cover.setTextSize(12);
							cover.setText("— —");
						}
					}
				}else{
					vertical.setVisibility(View.GONE);
					coverlayout.setVisibility(View.GONE);
				}
		
		}
		
		// The fee follows the same rule as the cover. Its outcome is written to map last, so it
		// replaces the cover result for this product.
		if(sd.getFee()==null){
			fee.setTextSize(12);
			fee.setText("— —");
		}else{
			if(changeAge){
				if(adpater.canCalfee()){
					fee.setTextSize(18);
					fee.setTextColor(Color.parseColor("#454545"));
					fee.setText(sd.getFee());
					map.put(prodkeys, true);
					
				}else{
					map.put(prodkeys, false);
					fee.setTextSize(12);
					fee.setText("— —");
				}
				
			}else{
				fee.setTextSize(12);
				fee.setText("— —");
			}
		}
		
		
	}
	/**
	 * 给listview 项设置点击事件
	 */
	private void viewOnItemClick(final PrdsListViewAdapter adpater,
			final String prodkeys, final String pageid, final MyListView prds) {
		// On a tap, getPosition becomes this product's index in totallist, so the next rebuild
		// refocuses this list. Type 0 parameters open the text dialog. Type 1 parameters open the
		// option popup only when their range has a comma after the first character, for example
		// 10,20,30. The stored option index for the code comes from positionMap, and is -1 when
		// none is stored.
		prds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (CachePrdsList cachePrdsList : totallist) {
					if(prodkeys.equals(cachePrdsList.getProdkey())){
						getPosition = totallist.indexOf(cachePrdsList);
					}
				}

				// The params come from the adapter, so position indexes the filtered list shown in
				// this slot.
				final List<Params> param=adpater.transParam();
				/**分0参数类型 -编辑框  1-选择框*/
				if("0".equals(param.get(position).getParamtype())){
					
					showAlertDialog(param.get(position).getParamname(), param.get(position), param.get(position).getParamvalue(),"",prodkeys,pageid);
					
				}else if("1".equals(param.get(position).getParamtype())){
					if(param.get(position).getParamrange().indexOf(",")>0){
						int index = -1;
						ArrayList<ParamIndex> arraylist = positionMap.get(prodkeys);
						if(arraylist!=null){
							for (int i = 0; i < arraylist.size(); i++) {
								if(param.get(position).getParamcode().equals(arraylist.get(i).getCode())){
									index=arraylist.get(i).getIndex();
								}
							}
						}
						setPopWindow(param.get(position).getParamname(),index,
								param.get(position).getParamrange(), param.get(position).getParamcode(), 
								null, view,"", prodkeys, pageid);
					}
				}
			}

		
		});
	}
	/**保费结果转换*/
	public  double  feeResult(String  feeText){
		// Parses a fee text after removing spaces, ￥, commas and dashes; ￥ 1,200.00 gives 1200.0.
		// Text that strips to empty returns 0, and any other non-numeric remainder makes
		// Double.parseDouble throw.
		double   result=0;		
		if(!returnResult(feeText)){
			String withoutSpaces = feeText.trim().replaceAll(" ", "");
			String withoutYuan = withoutSpaces.replaceAll("￥", "");
			String withoutCommas = withoutYuan.replaceAll(",","");
			String number = withoutCommas.replaceAll("—","");
			result=Double.parseDouble(number);
		}
		return  result;
	}
	
	/**计算结果*/
	public  boolean  returnResult(String  str){
		// Returns true when a fee text holds no number after the same stripping as in feeResult,
		// as with — — or an empty string. showResult uses this to skip the total.
		boolean  result=false;
		String s1 = str.trim().replaceAll(" ", "");
		String s2 = s1.replaceAll("￥", "");
		String s3 = s2.replaceAll(",","");
		String s4 = s3.replaceAll("—","");
		if(("").equals(s4)){
			result=true;
		}
		return  result;
	}
	

	/**
	 * Consults only the first product in prodsDetials, because the loop breaks after one entry;
	 * with an empty list it returns true.
	 */
	public boolean  isShowFee(){
		boolean   boo=true;
		for (SprdsDetail sd:prodsDetials) {
			boo=map.get(sd.getProdkey());
			break;
		}
		return  boo;
	}

	/**
	 * 弹出参数选择框
	 */
	public  void    setPopWindow(String name,int index,String data, final String paramCode,   //展示popwindow
								 final TextView tv, final View v,final String types, final String prodkey, final String pageid){
		// Splits the comma-separated range into options and shows the popup at the bottom of the
		// tapped row, or dismisses it if it is already showing. A choice replaces requestlist with
		// this one change, records the chosen option's position under paramCode and sends the
		// request. For options 10,20,30, choosing 20 stores index 1.
		if(data!=null){
			str = new ArrayList<String>();
			String[] string =data.split(",");
			for (String s : string) {
				str.add(s);
			}
			popview = new MenuPopPayMethod(name,index, str, R.layout.pop_paymethod, context, new MenuPopPayMethod.BackResults() {
				@Override
				public void sendResult(String result, int position) {
					requestlist.clear();
					PrdsDetailsRequest  request=new PrdsDetailsRequest();
					request.setPageid(pageid);
					request.setProdkey(prodkey);
					request.setParamcode(paramCode);
					request.setParamvalue(result);
					requestlist.add(request);
					ArrayList<ParamIndex> map;
					if(positionMap.get(prodkey)!=null){
						map = positionMap.get(prodkey);
					}else {
						map = new ArrayList<ParamIndex>();
					}
					// Earlier entries for the same code are removed; stepping i and size back
					// keeps the loop on the element that moved into the removed position.
					if(map!=null&&map.size()>0){
						int size = map.size();
						for (int i = 0; i < size; i++) {
							if (map.get(i).getCode().equals(paramCode)) {
								map.remove(map.indexOf(map.get(i)));
								i--;size--;
							}
						}
					}
					ParamIndex ind = new ParamIndex();
					ind.setCode(paramCode);
					// str is the option list built for this popup, so the stored index is the
					// option's position in the range string.
					ind.setIndex(str.indexOf(result));
					map.add(ind);
					requesData();
				}
			});
			if(popview != null) {
				if(popview.isShowing()){
					popview.dismiss();
				}else{
					popview.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
		}
	}
	
	

	   /**过滤年龄、性别参数(豁免之外)*/
	   public  ArrayList<Params>  clearParam(ArrayList<Params>   param,String  prodkey) {
	    	// Copies every parameter except age a and sex s into new Params objects and rebuilds
	    	// positionMap for this product. Choice parameters (type 1) start at index 0 when
	    	// nothing is stored; otherwise stored non-zero indexes are kept and other codes get 0.
	    	// For example, a stored [(x,2)] with choice params x and y gives [(x,2),(y,0)]. An
	    	// exception ends the copy early and leaves positionMap unchanged for this call.
	    	ArrayList<Params>  list=new ArrayList<Params>();
	    	Params  params;
	    	ArrayList<ParamIndex> map = new ArrayList<ParamIndex>();
	    	ArrayList<ParamIndex> map2 = new ArrayList<ParamIndex>();
	    	ArrayList<ParamIndex> map3 = new ArrayList<ParamIndex>();
	    	try {
	    		for (int i = 0; i < param.size(); i++) {
	    			params=param.get(i);
	    			if(!"a".equalsIgnoreCase(params.getParamcode())&&!"s".equalsIgnoreCase(params.getParamcode())){
	    				Params  p=new Params();
	    				p.setParamcode(params.getParamcode());
	    				p.setParamname(params.getParamname());
	    				p.setParamrange(params.getParamrange());
	    				p.setParamtype(params.getParamtype());
	    				p.setParamvalue(params.getParamvalue());
	    				list.add(p);
						if("1".equals(params.getParamtype())){
							// Stored indexes are read from the entry built by the previous pass;
							// the new list replaces that entry only after the loop.
							if(positionMap.get(prodkey)!=null&&positionMap.get(prodkey).size()>0){
								ArrayList<ParamIndex> pi = positionMap.get(prodkey);
								for (ParamIndex pa : pi) {
									if(pa.getCode().equals(params.getParamcode())){
										if(pa.getIndex()!=0){
											ParamIndex index = new ParamIndex();
											index.setCode(params.getParamcode());
											index.setIndex(pa.getIndex());
											map2.add(index);
										}
									}else{
										ParamIndex ind = new ParamIndex();
										ind.setCode(params.getParamcode());
										ind.setIndex(0);
										map2.add(ind);
									}
								}
							} else {
								ParamIndex index = new ParamIndex();
								index.setCode(params.getParamcode());
								index.setIndex(0);
								map.add(index);
							}
						}
	    			}
				}
				map3.addAll(map);
				map3.addAll(map2);
				positionMap.put(prodkey,map3);
			} catch (Exception e) {
			}
			return  list;
	}
		 
	   /**首期保费。总保费*/
	   public  void  changeFeename(ArrayList<Params>  param,TextView tv,TextView tv2){
	    	// Scans the parameters in order. The first value starting with 趸 (single payment) sets
	    	// the total premium label and stops the scan; an empty value or any other value sets
	    	// the first-period label. With an empty list the labels keep their text. tv2 is passed
	    	// only for slot 1, to update the top premium label as well.
	    	for (int i = 0; i < param.size(); i++) {
	    		Params  params=param.get(i);
	    		if(params!=null){
	    			if(!"".equals(params.getParamvalue())){
	    				if(params.getParamvalue().startsWith("趸")){
	        				tv.setText("总保费￥ ");
							if(tv2!=null){
								tv2.setText("总保费￥ ");
							}
	        				return;
	        			}else{
	            			tv.setText("首期保费￥ ");
							if(tv2!=null){
								tv2.setText("首期保费￥ ");
							}
	        			}
	    			}else{
	    				tv.setText("首期保费￥ ");
						if(tv2!=null){
							tv2.setText("首期保费￥ ");
						}
	    			}
	    			
	    		}
			}
	    }
    

	@Override
	public void onPause() {
		super.onPause();
		// Hides the more-menu mask so it is not still open when the screen comes back.
		mask_pop.setVisibility(View.GONE);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		// A fresh intent is shared by the cases that start another screen.
		Intent  intent=new Intent();
		switch (v.getId()) {
		case R.id.prod_back:
			// leaveActivity sends the page ids before the screen closes.
			leaveActivity();
			this.finish();
			break;
		case R.id.btn_more:
			//显示遮罩层  并显示按钮	
			mask_pop.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_profit:
			// A single product goes straight to the detail screen with flag 0 (PROFIT) or 1
			// (CLAUSE); several products go through a middle page that lists totallist.
			if (totallist.size()==1){
				intent.setClass(this,ProfitClauseActivity.class);
				intent.putExtra("prodkey",prodkey);
				intent.putExtra("pageid",pageid);
				intent.putExtra("flag",0);
			}else{
				intent.setClass(this,MiddlePageActivity.class);
				intent.putExtra("title","保险利益");
				intent.putExtra("prodlist", totallist);
			}
			startActivity(intent);
			break;
		case R.id.btn_clause:
			if (totallist.size()==1){
				intent.setClass(this,ProfitClauseActivity.class);
				intent.putExtra("prodkey",prodkey);
				intent.putExtra("flag",1);
			}else {
				intent.setClass(this, MiddlePageActivity.class);
				intent.putExtra("title", "条款全文");
				intent.putExtra("prodlist", totallist);
			}
			startActivity(intent);
			break;
		case R.id.btn_rule:
			if (totallist.size()==1) {
				intent.setClass(this, RuleDetailActivity.class);
				intent.putExtra("prodkey",prodkey);
			}else {
				intent.setClass(this, MiddlePageActivity.class);
				intent.putExtra("title", "投保规则");
				intent.putExtra("prodlist", totallist);
			}
			startActivity(intent);
			break;
		case R.id.btn_man:
			// Queues sex 1 for every product whose name lacks 豁免 and sends them in one request;
			// the response rebuilds the page. The woman case does the same with 2.
			sexvalue="1";
			btn_man.setImageResource(R.drawable.product_sex_sel);
			btn_woman.setImageResource(R.drawable.product_sex_nor);
			requestlist.clear();
			for (CachePrdsList list : totallist) {
				if(list.getProdname().indexOf("豁免")<0){
					PrdsDetailsRequest  request=new PrdsDetailsRequest();
					request.setPageid(list.getPageid());
					request.setProdkey(list.getProdkey());
					request.setParamcode("s");
					request.setParamvalue("1");
					requestlist.add(request);
				}
			}
			requesData();	
			break;
		case R.id.btn_woman:
			sexvalue="2";
			btn_man.setImageResource(R.drawable.product_sex_nor);
			btn_woman.setImageResource(R.drawable.product_sex_sel);
			requestlist.clear();
			for (CachePrdsList list : totallist) {
				if(list.getProdname().indexOf("豁免")<0){
					PrdsDetailsRequest  request=new PrdsDetailsRequest();
					request.setPageid(list.getPageid());
					request.setProdkey(list.getProdkey());
					request.setParamcode("s");
					request.setParamvalue("2");
					requestlist.add(request);
				}
			}
			requesData();	
			break;
		case R.id.calculate_age:
			// The tag set in initActivityUI is null when no slot-1 product with an age parameter
			// has been shown; showAlertDialog then skips the range check.
			TextView  textView=(TextView)  v;
			Params param = (Params) textView.getTag();
			showAlertDialog("年龄", param, textView.getText().toString(), "age","","");
			break;
		case R.id.calculate_save:
			// Saving checks, in order: an age has been entered, no edit-box value is empty, the
			// name length is acceptable, and the user is logged in. Customer handling and plan
			// creation follow, and each failed check stops with its own message.
			if(!changeAge){
				agename.setTextColor(getResources().getColor(R.color.red));
				detail_head.fullScroll(ScrollView.FOCUS_UP);
				Toast.makeText(context, "请填写年龄", Toast.LENGTH_SHORT).show();
				break;
			}else{

				if(hasEmptyValue()){
					// Posting defers the measurement-based scroll until the already queued UI work
					// has run. The view then scrolls 30 px past the summed list heights of the
					// slots up to the one with the empty value.
					detail_head.post(new Runnable() {
						@Override
						public void run() {
							int height = setLocations();
							detail_head.smoothScrollTo(0,height +30);
						}
					});
					break;
				}

			if(!"".equals(cust_name_1.getText().toString())){
				if(cust_name_1.getText().toString().length()>9){
					Toast.makeText(context, "客户姓名最多8个字", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Login is checked only after the values pass validation; the login screen is told to
			// return to prds.
			if("".equals(userid)){
				intent.setClass(context, LoginFastActivity.class);
				intent.putExtra("toNext", "prds");
				startActivity(intent);
				break;
			}
			
			
			// A typed name that did not come from the chooser goes through the existence check,
			// which adds a new customer when no id comes back.
			if(!isFromChoose&&!"".equals(cust_name_1.getText().toString().trim())){
				judgeCustomer();
			}
			if(imm.isActive()){
				// The keyboard is hidden before the plan request goes out.
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			
			createPlanBook();

			}
			
			break;
		case R.id.collect_prod:
			if("".equals(userid)){
				intent.setClass(context, LoginFastActivity.class);
				intent.putExtra("toNext", "prds");
				startActivity(intent);
				break;
			}
			
			
			// The state flips before the request is sent: not collected sends option 0 to add, and
			// collected sends 1 to remove.
			if(!isclick){
				isclick=true;
				option="0";
			}else{
				isclick=false;
				option="1";
			}
			collectProd();
			break;
		case R.id.mask_pop:
			//点击遮罩层，隐藏遮罩层
			mask_pop.setVisibility(View.GONE);
			break;
		case R.id.btn_back_home:
			intent.setClass(this, HomePageActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_error_recovery:

			// The feedback screen receives the user's avatar path, or a default when none is
			// stored, plus a fixed service avatar and colours, with the mobile number attached as
			// extra info. Users who are not logged in get no avatar entry.
			Map<String, String> map = new HashMap<String, String>();
			if (!"".equals(userid)){
				if ("".equals(getSharedPreferences("GetDevice", Context.MODE_PRIVATE).getString("headurl", ""))) {
					map.put("avatar", Constant.getBANNERURL()+"/portal/images/default/default_head.png");
				}else {
					map.put("avatar",Constant.getBANNERURL()+getSharedPreferences("GetDevice", Context.MODE_PRIVATE).getString("headurl", ""));
				}
			}
			map.put("toAvatar", Constant.getBANNERURL()+"/portal/images/default/feedback_head.png");
			map.put("bgColor", "#c1ecff");
			map.put("color", "#000000");
			JSONObject obj=new JSONObject();
			try { 
				obj.put("mobile", sharedPreferences.getString("usernumber", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FeedbackAPI.setUICustomInfo(map);
			FeedbackAPI.setAppExtInfo(obj);
			FeedbackAPI.openFeedbackActivity(this);
			break;
		case R.id.loading_page_fail:
			// Retrying from the failure page repeats the same offline check as at start-up.
			if(IsNetConnet.isNetworkAvailable(context)){
				getData();	
			}else{
				this.finish();
				Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.cust_name:
			// Switching to resize mode and swapping the label for the edit field lets the user
			// type a name with the keyboard visible.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			cust_name.setVisibility(View.GONE);
			cust_name_1.setVisibility(View.VISIBLE);
			cust_name_1.requestFocus();
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.choose_cust:
			if("".equals(userid)){
				intent.setClass(context, LoginFastActivity.class);
				startActivity(intent);
				break;
			}
			// The current custid is passed to the chooser, and its result comes back as request
			// 103.
			intent.setClass(context, ChooseCustActivity.class);
			intent.putExtra("custid", custid);
			startActivityForResult(intent,103);
			break;
		case R.id.prds_2_select:
			// Each remove button passes the key stored for its slot in the last rebuild.
			refreshUI(prds_2_select,prodkey2);
			break;
		case R.id.prds_3_select:
			refreshUI(prds_3_select,prodkey3);
			break;
		case R.id.prds_4_select:
			refreshUI(prds_4_select,prodkey4);
			break;
		case R.id.prds_5_select:
			refreshUI(prds_5_select,prodkey5);
			break;
		case R.id.prds_6_select:
			refreshUI(prds_6_select,prodkey6);
			break;
		case R.id.prds_7_select:
			refreshUI(prds_7_select,prodkey7);
			break;
		case R.id.prds_8_select:
			refreshUI(prds_8_select,prodkey8);
			break;

		case R.id.prds_9_select:
			refreshUI(prds_9_select,prodkey9);
			break;
		case R.id.prds_10_select:
			refreshUI(prds_10_select,prodkey10);
			break;
		case R.id.comp_prod:
			// Request 102 adds search results; the current age, sex, product list, count and
			// company key are passed along.
			Intent i=new Intent();
			i.setClass(context, ExactSearchActivity.class);
		    i.putExtra("isAppend",true);
			i.putExtra("prodlist",totallist);
			i.putExtra("age",calculate_age.getText());
			i.putExtra("sex",sexvalue);
			i.putExtra("prodkey", prodkey);
			i.putExtra("size",totallist.size());
			i.putExtra("compkey", compkey);
			startActivityForResult(i, 102);
			break;
		case R.id.other_prod:
			intent.setClass(this, NewChooseAddActivity.class);
			// Request 101 edits the attached products. It reads mcachelist.get(0), so at least one
			// main product must be on the page.
			intent.putExtra("prodkey", mcachelist.get(0).getProdkey());
			intent.putExtra("prodlist", cachelist);
			intent.putExtra("mprodlist", mcachelist);
			intent.putExtra("size",totallist.size());
			intent.putExtra("age",calculate_age.getText());
			intent.putExtra("sex",sexvalue);
			startActivityForResult(intent, 101);
			break;
		case R.id.float_zhidao:
			// Dismissing the guide persists firstToPro so the guide stays hidden.
			firstToPro="Y";
			float_prod.setVisibility(View.GONE);
			editFloat.putString("firstToPro", "Y");
			editFloat.commit();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Finds the first edit-box parameter (type 0), other than a and s, whose value is 0, 0.0 or
	 * empty, scanning products in prodsDetials order. It stores the product's 1-based position in
	 * location and the parameter's name in paramname, and returns at the first match.
	 */
	public  boolean  hasEmptyValue(){
		boolean  bool=false;
		for (int i = 0; i < prodsDetials.size(); i++) {
			SprdsDetail sd = prodsDetials.get(i);
			ArrayList<Params> params = sd.getParam();
			for (Params p : params) {
				if ("0".equals(p.getParamtype())){
					if(!"a".equals(p.getParamcode())&&!"s".equals(p.getParamcode())){
						if("0.0".equals(p.getParamvalue())||"0".equals(p.getParamvalue())||"".equals(p.getParamvalue())){
							bool = true;
							location = i + 1;
							paramname = p.getParamname();
							return bool;
						}
					}

				}

			}
		}
		return  bool;
	}


	/**
	 * For a location n, highlights adapter n, shows a toast naming the parameter, and returns the
	 * summed measured heights of lists 1 to n; for example, location 3 returns the heights of
	 * prds_1, prds_2 and prds_3 added together. Any other location returns 0.
	 */
	public int setLocations(){
		int height = 0;
		if (location == 1) {
			adpater1.setTextColor(true);
			height = prds_1.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==2){
			adpater2.setTextColor(true);
			height = prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==3){
			adpater3.setTextColor(true);
			height = prds_3.getMeasuredHeight() + prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==4){
			adpater4.setTextColor(true);
			height = prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight() + prds_3.getMeasuredHeight() + prds_4.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==5){
			adpater5.setTextColor(true);
			height = prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight() + prds_3.getMeasuredHeight() + prds_4.getMeasuredHeight() + prds_5.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==6){
			adpater6.setTextColor(true);
			height = prds_6.getMeasuredHeight() + prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight() + prds_3.getMeasuredHeight()
					+ prds_4.getMeasuredHeight() + prds_5.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==7){
			adpater7.setTextColor(true);
			height = prds_7.getMeasuredHeight() + prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight() + prds_3.getMeasuredHeight()
					+ prds_4.getMeasuredHeight() + prds_5.getMeasuredHeight() + prds_6.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==8){
			adpater8.setTextColor(true);
			height = prds_8.getMeasuredHeight() + prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight() + prds_3.getMeasuredHeight()
					+ prds_4.getMeasuredHeight() + prds_5.getMeasuredHeight() + prds_6.getMeasuredHeight() + prds_7.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==9){
			adpater9.setTextColor(true);
			height = prds_9.getMeasuredHeight() + prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight() + prds_3.getMeasuredHeight()
					+ prds_4.getMeasuredHeight() + prds_5.getMeasuredHeight() + prds_6.getMeasuredHeight() + prds_7.getMeasuredHeight() + prds_8.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}else if(location==10){
			adpater10.setTextColor(true);
			height = prds_10.getMeasuredHeight() + prds_1.getMeasuredHeight() + prds_2.getMeasuredHeight() + prds_3.getMeasuredHeight()
					+ prds_4.getMeasuredHeight() + prds_5.getMeasuredHeight() + prds_6.getMeasuredHeight() + prds_7.getMeasuredHeight() + prds_8.getMeasuredHeight() + prds_9.getMeasuredHeight();
			Toast.makeText(context, "请填写" + paramname, Toast.LENGTH_SHORT).show();
		}
		return height;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// userid is read again on every start, so a login made from this screen takes effect when
		// the user returns.
		userid=preferences.getString("userid", "");
	}



	/**
	 * Removes every entry with this key from prodsDetials and sends each removed product's page id
	 * through DeletePageid. It then marks the change and rebuilds the page. Decrementing i and k
	 * after a removal keeps the loop on the element that moved down. For example, with dataSize 3,
	 * one removal leaves 2, so sizeChange becomes true and the collect icon resets.
	 */
	private void refreshUI(ImageView prds_2_select,   String  prodkey) {
		int k=prodsDetials.size();
		for (int i = 0; i < k; i++) {
			SprdsDetail sd=prodsDetials.get(i);
			if(prodkey.equals(sd.getProdkey())){
				DeletePageid(sd.getPageid());
				int index=prodsDetials.indexOf(prodsDetials.get(i));
				prodsDetials.remove(index);
				i--;k--;
			}
			
		}
		if(prodsDetials.size()!=dataSize){
			sizeChange=true;
		}else{
			sizeChange=false;
		}
		isChanged=true;
		initActivityUI();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// Request 101 may first remove the products listed in deletelist, then merges the products
		// parsed from the data extra. The shared k shrinks with each removal, so it stays equal to
		// the current list size across all removed keys.
		if(requestCode==101&&resultCode==RESULT_OK){
			if(data.getSerializableExtra("deletelist")!=null){
				addition=(ArrayList<PrdsAdditionRequest>) data.getSerializableExtra("deletelist");
				
				int  k=prodsDetials.size();
				for (PrdsAdditionRequest pa : addition) {
					String  prodkey=pa.getProdkey();
					for (int i = 0; i <k; i++) {
						if(prodkey.equals(prodsDetials.get(i).getProdkey())){
							int  index=prodsDetials.indexOf(prodsDetials.get(i));
							prodsDetials.remove(index);
							i--;k--;
						}
					}
				}
				
				String json=data.getStringExtra("data");//增加了附加险
				List<SprdsDetail> list=GetParamsParser.getPrdsJsonAdd(json);
				changeDataOrder(list,false);
			}else{
				String json=data.getStringExtra("data");
				List<SprdsDetail> list=GetParamsParser.getPrdsJsonAdd(json);
				changeDataOrder(list,false);
				
			}
			
			
			if(prodsDetials.size()!=dataSize){
				sizeChange=true;
			}else{
				sizeChange=false;
			}
			
			
			
		}else if(requestCode==102&&resultCode==RESULT_OK){



			// Request 102 either removes the listed products or adds the new ones, but not both.
			if(data.getSerializableExtra("deletelist")!=null){
				addition=(ArrayList<PrdsAdditionRequest>) data.getSerializableExtra("deletelist");

				int  k=prodsDetials.size();
				for (PrdsAdditionRequest pa : addition) {
					String  prodkey=pa.getProdkey();
					for (int i = 0; i <k; i++) {
						if(prodkey.equals(prodsDetials.get(i).getProdkey())){
							int  index=prodsDetials.indexOf(prodsDetials.get(i));
							prodsDetials.remove(index);
							i--;k--;
						}
					}
				}
			}else {
				String json=data.getStringExtra("data");
				List<SprdsDetail> list=GetParamsParser.getPrdsJsonAdd(json);
				changeDataOrder(list,false);
			}
			if(prodsDetials.size()!=dataSize){
				sizeChange=true;
			}else{
				sizeChange=false;
			}
			
		}else if(requestCode==103&&resultCode==RESULT_OK){
			// Request 103 fixes the chosen customer: the label shows the name, the edit field is
			// hidden, and tap-to-edit is removed.
			custid=data.getStringExtra("custid");
			custname=data.getStringExtra("custname");
			isFromChoose=true;
			cust_name.setText(custname);
			cust_name_1.setText(custname);
			cust_name.setVisibility(View.VISIBLE);
			cust_name_1.setVisibility(View.GONE);
			cust_name.setOnClickListener(null);
		}
		
		// Every return, including a cancelled one, marks the page as changed and rebuilds it.
		isChanged=true;
		initActivityUI();
		
		
		
	}
		
	/**
	 * Registers new company keys in complist, appends list when isclear is false, then replaces
	 * prodsDetials with ChangeOrderUtils.changeOrder applied to a copy. The copy is needed because
	 * list can be prodsDetials itself, which is cleared before it is refilled.
	 */
	public  void  changeDataOrder(List<SprdsDetail> list,boolean isclear){
		for (SprdsDetail sd : list) {
			if(!complist.contains(sd.getCompkey())){
				complist.add(sd.getCompkey());
			}
		}
		if(!isclear){
			prodsDetials.addAll(list);
		}
		
		List<SprdsDetail> detailList=new ArrayList<SprdsDetail>();
		detailList.addAll(prodsDetials);
		prodsDetials.clear();
		prodsDetials.addAll(ChangeOrderUtils.changeOrder(detailList, complist));
		

	}
	/**收藏*/
	public  void  collectProd(){
		// Sends the favourite request. Every product other than the slot-1 product goes into
		// addlist with its isrequired flag, along with option, fvskey and prodkey. On status 0,
		// option 0 stores the returned fvskey and shows the collected icon, while option 1 shows
		// the uncollected icon; both play a 350 ms horizontal scale pulse.
		JSONObject obj=new JSONObject();
		try {
			JSONArray  array=new JSONArray();
			for (SprdsDetail sd : prodsDetials) {
				if(!sd.getProdkey().equals(prodkey)){
					JSONObject  addObj=new JSONObject();
					addObj.put("prodkey", sd.getProdkey());
					addObj.put("isrequired", sd.getIsrequired());
					array.put(addObj);
				}
			}
			obj.put("userid", userid);
			obj.put("option", option);
			obj.put("addlist", array);
			obj.put("fvskey", fvskey);
			obj.put("prodkey", prodkey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request(Constant.FVRS_02, context, obj.toString(), new IRequestable() {
			
			@Override
			public void requestGetData(String data) {
				try {
					JSONObject  obj=new JSONObject(data);
					if("0".equals(obj.getString("status"))){
						if("0".equals(option)){
							Toast.makeText(context, "已添加至收藏列表", Toast.LENGTH_SHORT).show();
							fvskey=obj.getString("fvskey");


							ObjectAnimator oa = ObjectAnimator.ofFloat(collect_prod, "scaleX", 0.1f, 1f, 0.1f, 1f);
							oa.setDuration(350);
							oa.start();

							collect_prod.setImageResource(R.drawable.product_collect_sel);

						}else{
							ObjectAnimator oa = ObjectAnimator.ofFloat(collect_prod, "scaleX", 0.1f, 1f, 0.1f, 1f);
							oa.setDuration(350);
							oa.start();//取消收藏
							collect_prod.setImageResource(R.drawable.product_collect_nor);
							Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void requestFaile(String data) {
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**弹出对话框参数值填写*/
	public  void  showAlertDialog(final String name, final Params param, String value,final String type,
			final String prodkey,final String pageid){
		
		// Builds the value dialog from a custom layout; the dialog is kept in a field so the OK
		// and cancel handlers can dismiss it.
		LayoutInflater inflater=LayoutInflater.from(context);
		View layout  = inflater.inflate(R.layout.custom_edittext_dialog, null);
		dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		dialog.show();
		final EditText  dialog_msg=(EditText)layout.findViewById(R.id.dialog_msg);
		final TextView   dialog_title=(TextView)dialog.findViewById(R.id.dialog_title);
		final ImageView delete_value=(ImageView)layout.findViewById(R.id.delete_value);
		// Decimal input stays available only when the product with this key is a waiver that has a
		// parameter whose name contains 保额 (sum insured); otherwise the field accepts digits only.
		// For the age dialog, prodkey is empty, so no product matches.
		boolean isDecimal = false;//是否包含小数点；
		if(!"".equals(name)){
			dialog_title.setText(name);

			int k=prodsDetials.size();
			for (int i = 0; i < k; i++) {
				SprdsDetail sd=prodsDetials.get(i);
				if(prodkey.equals(sd.getProdkey())){
					if(sd.getProdname().indexOf("豁免")>=0){
						for (Params p : sd.getParam()) {
							if(p.getParamname().indexOf("保额")>=0){
								isDecimal =true;
							}
						}
					}
				}
			}

			if(!isDecimal){
				dialog_msg.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}else{
			dialog_title.setText("提示");
		}
		
		
		// The parameter's range becomes the hint, or 请输入 (please enter) when there is none.
		final String range=param==null?"":param.getParamrange();
		if("".equals(range)){
			dialog_msg.setHint("请输入");
		}else{
			dialog_msg.setHint(range);
		}

		dialog_msg.setText(value);
		if(!"".equals(value)){
			delete_value.setVisibility(View.VISIBLE);
		}
		dialog_msg.setSelection(dialog_msg.getText().length());
		// The clear button is visible only while the field has text.
		dialog_msg.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > 0) {
					delete_value.setVisibility(View.VISIBLE);
				}else {
					delete_value.setVisibility(View.GONE);
				}
			}
		});
		// The keyboard is requested 500 ms after the dialog is shown, from a Timer task.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) dialog_msg.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(dialog_msg, 0);
			}
		}, 500);



		TextView btnOK = (TextView)layout.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a parameter is known, an empty value is rejected with its range in the
				// message.
				if (param != null && TextUtils.isEmpty(dialog_msg.getText())) {
					Toast.makeText(context, "请填写正确的" + param.getParamname() + range, Toast.LENGTH_SHORT).show();
				}else {
					if (param != null) {
						// judgeRange gives a begin-end string. When it has both ends, the value
						// must be a whole number between them; for example, 70 against 18-60 is
						// refused and the dialog stays open.
						String range = JudgeRangeUtil.judgeRange(param.getParamrange());
						if (!TextUtils.isEmpty(range)) {
							String[] ranges = range.split("-");
							if (ranges.length > 1) {
								//存在范围
								long begin_age = Long.parseLong(ranges[0]);
								long end_age = Long.parseLong(ranges[1]);
								if (dialog_msg.getText().toString().contains(".")) {
									Toast.makeText(context, param.getParamname() + "不应包含特殊字符", Toast.LENGTH_SHORT).show();
								}else {
									long age = Long.parseLong(dialog_msg.getText().toString());
									if ((age < begin_age) || (age > end_age)) {
										Toast.makeText(context, "请填写正确的" + param.getParamname() + range, Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}
						}
					}
					if (param != null) {
						String str = dialog_msg.getText().toString();
						// One leading zero is dropped: 05 becomes 5, 005 becomes 05, and a lone 0
						// stays.
						if (str.length() > 1 && str.startsWith("0")) {
							str = str.substring(str.indexOf("0") + 1);
						}
						requestlist.clear();
						// An age edit sets getPosition to 0, marks the age as known, restores the
						// label colour and queues a for every non-waiver product; any other name
						// queues just this parameter for this product.
						if ("年龄".equals(name)) {
							getPosition = 0;
							changeAge = true;
							agevalue = str;
							agename.setTextColor(context.getResources().getColor(R.color.defaultText));
							for (SprdsDetail sd : prodsDetials) {
								if (sd.getProdname().indexOf("豁免") < 0) {
									PrdsDetailsRequest request = new PrdsDetailsRequest();
									request.setPageid(sd.getPageid());
									request.setProdkey(sd.getProdkey());
									request.setParamcode("a");
									request.setParamvalue(str);
									requestlist.add(request);
								}
							}
						} else {
							PrdsDetailsRequest request = new PrdsDetailsRequest();
							request.setPageid(pageid);
							request.setProdkey(prodkey);
							request.setParamcode(param.getParamcode());
							request.setParamvalue(str);
							requestlist.add(request);
						}
					} else {

						// Without a parameter, only the age path queues a change, following the
						// same rules.
						String str = dialog_msg.getText().toString();
						if (str.length() > 1 && str.startsWith("0")) {
							str = str.substring(str.indexOf("0") + 1);
						}
						requestlist.clear();
						if ("年龄".equals(name)) {

							getPosition = 0;
							changeAge = true;

							agevalue = str;
							agename.setTextColor(context.getResources().getColor(R.color.defaultText));
							for (SprdsDetail sd : prodsDetials) {
								if (sd.getProdname().indexOf("豁免") < 0) {
									PrdsDetailsRequest request = new PrdsDetailsRequest();
									request.setPageid(sd.getPageid());
									request.setProdkey(sd.getProdkey());
									request.setParamcode("a");
									request.setParamvalue(str);
									requestlist.add(request);
								}
							}

						}


					}
					// The request goes out before the dialog closes; its response rebuilds the
					// page.
					requesData();
					dialog.dismiss();
				}
			}
		});
		TextView  btnCancel=(TextView)layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		delete_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_msg.setText("");
			}
		});
	}

	
	/**
	 * 请求界面刷新数据
	 */
	public  void  requesData(){
		// Shows the inline spinner and, after the first total, a calculating text in the premium
		// field. The body carries userid and one changelist entry per queued request.
		loading_view.setVisibility(View.VISIBLE);
		if(!isFirstCal){
			calculate_premium.setText("计算中...");
		}
		JSONObject  obj=new JSONObject();
		JSONArray   arr=new JSONArray();
		for (PrdsDetailsRequest  pdr : requestlist) {
			try {
				JSONObject object=new JSONObject();
				object.put("prodkey", pdr.getProdkey());
				object.put("pageid", pdr.getPageid());
				object.put("paramcode", pdr.getParamcode());
				object.put("paramvalue", pdr.getParamvalue());
				arr.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
			
			
		try {	
			obj.put("userid", userid);
			obj.put("changelist", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XutilsRequest.request(Constant.PRDS_06, context, obj.toString(), new IRequestable() {
			
			@Override
			public void requestGetData(String data) {
				if(!isFirstCal){
					
				}
				// The premium field is reset to — — and filled again by showResult during the
				// rebuild below.
				calculate_premium.setText("— —");
				SharedPreferences.Editor  editor=preferences.edit();
				// isCalculate is stored as false in preferences on every response.
				editor.putBoolean("isCalculate", false);
				editor.commit();
				changelist.clear();
				changelist=GetParamsParser.getParamChange(data);
				if(changelist.size()>0){
					// Each returned change replaces the params, fee and cover of every product
					// with the same key; products not in the response keep their values.
					for (ParamChange pc : changelist) {
						for (SprdsDetail  sd: prodsDetials) {
							if(sd.getProdkey().equals(pc.getProdkey())){
								final   ArrayList<Params> params=pc.getParams();
								sd.setParam(params);
								sd.setFee(pc.getFee());
								sd.setCover(pc.getCover());
							}
						}
						
					}
				}
				
				initActivityUI();
				loading_view.setVisibility(View.GONE);
			}
			
			
			@Override
			public void requestFaile(String data) {
			}
		});
		
	}
	
	/**
	 * 生成蓝本
	 */
	public  void   createPlanBook(){
		// Posts the complete page state: each product's key, fee, cover and every parameter, plus
		// the age text, sex, slot-1 key, typed customer name and custid. On status 0 it opens the
		// preview screen with the returned plan id and URL, the template id, the company logo and
		// the product name.
		JSONObject   obj=new JSONObject();
		try {
			JSONArray   arr=new JSONArray();
			for (SprdsDetail sd : prodsDetials) {
				JSONObject	 object=new JSONObject();
				object.put("prodkey", sd.getProdkey());
				object.put("fee", sd.getFee());
				object.put("cover", sd.getCover());
				JSONArray   array=new JSONArray();
				for (Params p : sd.getParam()) {
					JSONObject paramObj=new JSONObject();
					paramObj.put("paramcode", p.getParamcode());
					paramObj.put("paramname", p.getParamname());
					paramObj.put("paramrange", p.getParamrange());
					paramObj.put("paramtype", p.getParamtype());
					paramObj.put("paramvalue", p.getParamvalue());
					array.put(paramObj);
				}
				object.put("param", array);
				arr.put(object);
			}
			
			obj.put("userid", userid);
			obj.put("age", calculate_age.getText().toString());
			if("1".equals(sexvalue)){
				
			}
			obj.put("sex", sexvalue);
			obj.put("prodlist", arr);
			obj.put("prodkey", prodkey);
			obj.put("custname", cust_name_1.getText().toString());
			obj.put("custid", custid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request(Constant.PLNS_01, context, obj.toString(), new IRequestable() {
			
			@Override
			public void requestGetData(String data) {
				
				try {
					JSONObject  obj=new JSONObject(data);
					if(obj.has("status")&&"0".equals(obj.getString("status"))){
						Intent intent=new Intent();
						intent.setClass(context, YulanActivity.class);
						intent.putExtra("from", "plan");
						intent.putExtra("planid", obj.getString("planid"));
						intent.putExtra("planurl", obj.getString("planurl"));
						intent.putExtra("liyou","");
						intent.putExtra("tempid", tempid);
						intent.putExtra("custname",cust_name_1.getText().toString());
						intent.putExtra("prodlogo",complogo);
						intent.putExtra("prodname",prodname);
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
	 * Sends the page ids of all products in totallist in one request; the response is not used.
	 */
	public void  leaveActivity(){
		JSONObject   obj=new JSONObject();
		JSONArray    arr=new JSONArray();
		try {
			for (CachePrdsList  cp : totallist) {
				JSONObject   object=new JSONObject();
				object.put("pageid", cp.getPageid());
				arr.put(object);
			}
			obj.put("pageid", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XutilsRequest.request(Constant.PRDS_07, context, obj.toString(), new IRequestable() {
			
			@Override
			public void requestGetData(String data) {	
			}
			
			@Override
			public void requestFaile(String data) {
			}
		});
		
		
	}
	/**
	 * 删除预加载
	 */
	public   void  DeletePageid(String  pageid){
		// Sends one removed product's page id; refreshUI calls this for each product it removes.
		JSONObject  obj=new JSONObject();
		try {
			obj.put("pageid", pageid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		XutilsRequest.request(Constant.PRDS_01_3, context, obj.toString(), new IRequestable() {
		
			@Override
			public void requestGetData(String data) {
				
			}
			
			@Override
			public void requestFaile(String data) {
			}
		});
		
	}

	
	
	/**
	 * 动态的增长listview的高度
	 * @param MyListView1
	 */
	public  void setMyListViewHeightBasedOnChildren(MyListView MyListView1) {
		  // 获取ListView对应的Adapter
		  ListAdapter listAdapter = MyListView1.getAdapter();
		  // Without an adapter there is nothing to measure, and the height is left as it is.
		  if (listAdapter == null) {
		   return;
		  }

		  int totalHeight = 0;
		  for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
		   View listItem = listAdapter.getView(i, null, MyListView1);
		   AbsListView.LayoutParams  layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		   listItem.setLayoutParams(layoutParams);
		   listItem.measure(0,0); // 计算子项View 的宽高
		   totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		  }

		  ViewGroup.LayoutParams params = MyListView1.getLayoutParams();
		  // The new height is the sum of the rows measured without constraints plus one divider
		  // between each pair of rows; three 40 px rows with 1 px dividers give 122.
		  params.height = totalHeight+ (MyListView1.getDividerHeight() * (listAdapter.getCount()-1));
		  // listView.getDividerHeight()获取子项间分隔符占用的高度
		  // params.height最后得到整个ListView完整显示需要的高度
		  MyListView1.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		// The page-id request is sent after the default back handling has started closing the
		// screen.
		super.onBackPressed();
		leaveActivity();
	}
	/**对不需要展示的组件进行隐藏*/
	public  void   hideView(){
		// Hides the layout, list, divider, result row and tip of all ten slots; spacers, select
		// buttons and cover texts are left for the rebuild to set.
		setViewGone(prds_1_layout, prds_1, prds_1_line, prds_1_result, prds_1_tip,fee1);
		setViewGone(prds_2_layout, prds_2, prds_2_line, prds_2_result, prds_2_tip,fee2);
		setViewGone(prds_3_layout, prds_3, prds_3_line, prds_3_result, prds_3_tip,fee3);
		setViewGone(prds_4_layout, prds_4, prds_4_line, prds_4_result, prds_4_tip,fee4);
		setViewGone(prds_5_layout, prds_5, prds_5_line, prds_5_result, prds_5_tip,fee5);
		setViewGone(prds_6_layout, prds_6, prds_6_line, prds_6_result, prds_6_tip,fee6);
		setViewGone(prds_7_layout, prds_7, prds_7_line, prds_7_result, prds_7_tip,fee7);
		setViewGone(prds_8_layout, prds_8, prds_8_line, prds_8_result, prds_8_tip,fee8);
		setViewGone(prds_9_layout, prds_9, prds_9_line, prds_9_result, prds_9_tip,fee9);
		setViewGone(prds_10_layout, prds_10, prds_10_line, prds_10_result, prds_10_tip,fee10);
	}
	public  void  setViewGone(LinearLayout layout,MyListView prds,TextView line,LinearLayout  result,LinearLayout  tip,TextView fee){
		layout.setVisibility(View.GONE);
		prds.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		result.setVisibility(View.GONE);
		tip.setVisibility(View.GONE);
		// The fee text is reset to ￥ 0.0 rather than emptied, so showResult can still total the
		// page.
		fee.setText("￥ 0.0");
	}
	/**
	 * 设值
	 */
	public  void  setParam(String prodkey,String paramcode,String value){
		// Queues one change for the given product and sends it. It uses the page id of the first
		// product with that key, or an empty id when none matches.
		requestlist.clear();
		String  pageid="";
		for (SprdsDetail sd : prodsDetials) {
			if(sd.getProdkey().equals(prodkey)){
				pageid=sd.getPageid();
				break;
			}
		}
		PrdsDetailsRequest  request=new PrdsDetailsRequest();
		request.setPageid(pageid);
		request.setProdkey(prodkey);
		request.setParamcode(paramcode);
		request.setParamvalue(value);
		requestlist.add(request);
		requesData();
	}
	
	/**判断客户是否已存在*/
	public  void   judgeCustomer(){
		// addCustomer runs only when judgeCustIsExit returns an empty string.
		String  result=judgeCustIsExit();
		if("".equals(result)){
			addCustomer();
		}
	}
	
	/**
	 * 判断客户是否存在
	 */
	public  String   judgeCustIsExit(){
		// Queries the customer by name for this user and returns the value that results holds when
		// the call returns. The callback stores the custid in results on status 0.
		JSONObject  obj=new JSONObject();
		try {
			obj.put("custname", cust_name_1.getText().toString());
			obj.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request(Constant.CST_04_9, PrdsDetailActivity.this, obj.toString(), new IRequestable() {
			
			@Override
			public void requestGetData(String data) {
				
				try {
					JSONObject  object=new JSONObject(data);
					if("0".equals(object.getString("status"))){
						results=object.getString("custid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void requestFaile(String data) {
				
			}
		});
		return  results;
		
	}
	/**
	 * 添加新客户
	 */
	public  void   addCustomer(){
		
		// Creates a customer with the typed name and empty phone and tag lists. On status 0 it
		// stores the new custid, sets the SettingsHelper request flag and broadcasts
		// CHANGE_FRAGMENT with CustFragment.CHANGE_YES.
		JSONObject  obj=new JSONObject();
		try {
			obj.put("custname", cust_name_1.getText().toString());
			obj.put("userid", userid);
			obj.put("mobilelist", new JSONArray());
			obj.put("taglist", new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request(Constant.CST_02_2, PrdsDetailActivity.this, obj.toString(), new IRequestable() {
			
			@Override
			public void requestGetData(String data) {
				
				try {
					JSONObject object=new JSONObject(data);
					if("0".equals(object.getString("status"))){
						custid =object.getString("custid");
						SettingsHelper.setIsResquest(PrdsDetailActivity.this, true);
						Intent intent = new Intent();
						intent.setAction(Constant.CHANGE_FRAGMENT);
						intent.putExtra("type", CustFragment.CHANGE_YES);
						sendBroadcast(intent);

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

}
