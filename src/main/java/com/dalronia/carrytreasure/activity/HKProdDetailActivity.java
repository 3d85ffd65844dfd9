/*
 * Shows one insurance product's detail page and premium form, built from the parameter list the
 * server returns for that product. onCreate calls getData, which fetches the product from HKP_02
 * and lets initActivityUI bind each parameter to a row. The codes sex, age, custname, smoke,
 * safeperiod, payperiod, currency, cover and aditlcover have fixed rows; the rest fill numbered
 * slots by paramtype. Each edit goes through requesData, which posts the whole list with the
 * changed entry flagged and redraws the form from the reply, which can include the fee. The shared
 * pdparam list feeds every later request: language switching (HKP_09), fee calculation (HKP_06)
 * and plan-book creation or request (HKP_07, HKP_08).
 */
package com.dalronia.carrytreasure.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.app.AppManager;
import com.dalronia.carrytreasure.bean.HKPDparam;
import com.dalronia.carrytreasure.bean.HKParams;
import com.dalronia.carrytreasure.bean.HKProdsDetial;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.parserjson.GetParamsParser;
import com.dalronia.carrytreasure.parserjson.GetProdsParser;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.GetAgeUtil;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.JudgeRangeUtil;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.HKRequestPB;
import com.dalronia.carrytreasure.view.MenuPopPayMethod;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one switch in onClick serves most buttons; the editable text
 * fields get their own anonymous listeners in initUI.
 */
public class HKProdDetailActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.detail_head)
	ScrollView detail_head;
	@ViewInject(R.id.tbgz)
	TextView tbgz;
	@ViewInject(R.id.calcu_money)
	TextView calcu_money;
	@ViewInject(R.id.tkqw)
	TextView tkqw;
	@ViewInject(R.id.bxly)
	TextView bxly;
	@ViewInject(R.id.result)
	LinearLayout result;
	@ViewInject(R.id.rootview)
	LinearLayout rootview;
	@ViewInject(R.id.title_text)
	TextView title_text;
	@ViewInject(R.id.backHome)
	TextView backHome;
	@ViewInject(R.id.currency)
	TextView currency;
	@ViewInject(R.id.tip_age)
	TextView tip_age;
	@ViewInject(R.id.agename)
	TextView agename;
	@ViewInject(R.id.tip_name)
	TextView tip_name;
	@ViewInject(R.id.name_txt)
	TextView name_txt;
	@ViewInject(R.id.edit_name)
	TextView edit_name;
	@ViewInject(R.id.sexname)
	private TextView sexname;
	@ViewInject(R.id.btn_man)
	ImageView btn_man;
	@ViewInject(R.id.btn_woman)
	ImageView btn_woman;
	@ViewInject(R.id.btn_man_txt)
	TextView btn_man_txt;
	@ViewInject(R.id.btn_woman_txt)
	TextView btn_woman_txt;
	@ViewInject(R.id.smoke_name)
	TextView smoke_name;
	@ViewInject(R.id.btn_nosmoke)
	ImageView btn_nosmoke;
	@ViewInject(R.id.btn_smoke)
	ImageView btn_smoke;
	@ViewInject(R.id.btn_nosmoke_txt)
	TextView btn_nosmoke_txt;
	@ViewInject(R.id.btn_smoke_txt)
	TextView btn_smoke_txt;
	@ViewInject(R.id.calculate_text_year)
	private TextView calculate_text_year;
	@ViewInject(R.id.calculate_text_year_more)
	ImageView calculate_text_year_more;
	@ViewInject(R.id.calculate_age)
	private TextView calculate_age;
	@ViewInject(R.id.calculate_text_between)
	private TextView calculate_text_between;
	@ViewInject(R.id.calculate_text_between_more)
	ImageView calculate_text_between_more;
	@ViewInject(R.id.calculate_money)
	private TextView calculate_money;
	@ViewInject(R.id.everypremium)
	private TextView everypremium;
	@ViewInject(R.id.calculate_premium)
	private TextView calculate_premium;
	@ViewInject(R.id.calculate_save)
	private TextView calculate_save;
	@ViewInject(R.id.calculate_between)
	private RelativeLayout calculate_between;
	@ViewInject(R.id.calculate_betweenname)
	TextView calculate_betweenname;
	/**
	 * ext1 to ext5 are the five rows for paramtype 0 (typed values): textN1 holds the label,
	 * textN2 the value and tip_extN the optional message.
	 */
	@ViewInject(R.id.ext1)
	private RelativeLayout ext1;
	@ViewInject(R.id.text11)
	private TextView text11;
	@ViewInject(R.id.text12)
	private TextView text12;
	@ViewInject(R.id.tip_ext1)
	TextView tip_ext1;
	@ViewInject(R.id.ext2)
	private RelativeLayout ext2;
	@ViewInject(R.id.text21)
	private TextView text21;
	@ViewInject(R.id.text22)
	private TextView text22;
	@ViewInject(R.id.tip_ext2)
	TextView tip_ext2;
	@ViewInject(R.id.ext3)
	private RelativeLayout ext3;
	@ViewInject(R.id.text31)
	private TextView text31;
	@ViewInject(R.id.text32)
	private TextView text32;
	@ViewInject(R.id.tip_ext3)
	TextView tip_ext3;
	@ViewInject(R.id.ext4)
	private RelativeLayout ext4;
	@ViewInject(R.id.text41)
	private TextView text41;
	@ViewInject(R.id.text42)
	private TextView text42;
	@ViewInject(R.id.tip_ext4)
	TextView tip_ext4;
	@ViewInject(R.id.ext5)
	private RelativeLayout ext5;
	@ViewInject(R.id.text51)
	private TextView text51;
	@ViewInject(R.id.text52)
	private TextView text52;
	@ViewInject(R.id.tip_ext5)
	TextView tip_ext5;
	/**
	 * ext6 to ext10 are the five rows for paramtype 1 (pick from a comma list); the textN2_more
	 * arrow is hidden when the range offers no choice.
	 */
	@ViewInject(R.id.ext6)
	private RelativeLayout ext6;
	@ViewInject(R.id.text61)
	private TextView text61;
	@ViewInject(R.id.text62)
	private TextView text62;
	@ViewInject(R.id.text62_more)
	ImageView text62_more;
	@ViewInject(R.id.tip_ext6)
	TextView tip_ext6;
	@ViewInject(R.id.ext7)
	private RelativeLayout ext7;
	@ViewInject(R.id.text71)
	private TextView text71;
	@ViewInject(R.id.text72)
	private TextView text72;
	@ViewInject(R.id.text72_more)
	ImageView text72_more;
	@ViewInject(R.id.tip_ext7)
	TextView tip_ext7;
	@ViewInject(R.id.ext8)
	private RelativeLayout ext8;
	@ViewInject(R.id.text81)
	private TextView text81;
	@ViewInject(R.id.text82)
	private TextView text82;
	@ViewInject(R.id.text82_more)
	ImageView text82_more;
	@ViewInject(R.id.tip_ext8)
	TextView tip_ext8;
	@ViewInject(R.id.ext9)
	private RelativeLayout ext9;
	@ViewInject(R.id.text91)
	private TextView text91;
	@ViewInject(R.id.text92)
	private TextView text92;
	@ViewInject(R.id.text92_more)
	ImageView text92_more;
	@ViewInject(R.id.tip_ext9)
	TextView tip_ext9;
	@ViewInject(R.id.ext10)
	private RelativeLayout ext10;
	@ViewInject(R.id.text101)
	private TextView text101;
	@ViewInject(R.id.text102)
	private TextView text102;
	@ViewInject(R.id.text102_more)
	ImageView text102_more;
	@ViewInject(R.id.tip_ext10)
	TextView tip_ext10;
	/**
	 * ext11, ext12 and ext_13 are the three two-choice rows for paramtype 2; the tag sits on the
	 * label (textN1), not on the two image buttons.
	 */
	@ViewInject(R.id.ext11)
	LinearLayout ext11;
	@ViewInject(R.id.text111)
	TextView text111;
	@ViewInject(R.id.text112)
	ImageView text112;
	@ViewInject(R.id.text113)
	ImageView text113;
	@ViewInject(R.id.text112_txt)
	TextView text112_txt;
	@ViewInject(R.id.text113_txt)
	TextView text113_txt;
	@ViewInject(R.id.tip_ext11)
	TextView tip_ext11;
	@ViewInject(R.id.ext12)
	LinearLayout ext12;
	@ViewInject(R.id.text121)
	TextView text121;
	@ViewInject(R.id.text122)
	ImageView text122;
	@ViewInject(R.id.text123)
	ImageView text123;
	@ViewInject(R.id.text122_txt)
	TextView text122_txt;
	@ViewInject(R.id.text123_txt)
	TextView text123_txt;
	@ViewInject(R.id.tip_ext12)
	TextView tip_ext12;
	@ViewInject(R.id.ext_13)
	LinearLayout ext_13;
	@ViewInject(R.id.text131)
	TextView text131;
	@ViewInject(R.id.text132)
	ImageView text132;
	@ViewInject(R.id.text133)
	ImageView text133;
	@ViewInject(R.id.text132_txt)
	TextView text132_txt;
	@ViewInject(R.id.text133_txt)
	TextView text133_txt;
	@ViewInject(R.id.tip_ext13)
	TextView tip_ext13;
	@ViewInject(R.id.prodname)
	TextView prodname;
	@ViewInject(R.id.prod_back)
	RelativeLayout prod_back;
	@ViewInject(R.id.collect_prod)
	ImageView collect_prod;
	@ViewInject(R.id.loading_page)
	RelativeLayout loading_page;
	@ViewInject(R.id.loading_page_fail)
	RelativeLayout loading_page_fail;
	@ViewInject(R.id.prod_recorrect)
	TextView prod_recorrect;
	@ViewInject(R.id.tip_money_1)
	TextView tip_money_1;
	@ViewInject(R.id.tip_money_2)
	TextView tip_money_2;
	@ViewInject(R.id.money_layout)
	LinearLayout money_layout;
	@ViewInject(R.id.tip_payperiod)
	LinearLayout tip_payperiod;
	@ViewInject(R.id.tip_payperiod_1)
	TextView tip_payperiod_1;
	@ViewInject(R.id.tip_payperiod_2)
	TextView tip_payperiod_2;
	@ViewInject(R.id.calculate_yearname)
	TextView calculate_yearname;
	@ViewInject(R.id.toubaobaoename)
	TextView toubaobaoename;
	@ViewInject(R.id.tip_currency)
	TextView tip_currency;
	@ViewInject(R.id.tip_sex)
	TextView tip_sex;
	@ViewInject(R.id.tip_smoke)
	TextView tip_smoke;
	/**
	 * The extN3 images are switched on as later slots fill: extN3 becomes visible when slot N+1 is
	 * used, so their visibility depends on how many parameters of each type arrive.
	 */
	@ViewInject(R.id.ext113)
	ImageView ext113;
	@ViewInject(R.id.ext103)
	private ImageView ext103;
	@ViewInject(R.id.ext123)
	ImageView ext123;
	@ViewInject(R.id.ext83)
	private ImageView ext83;
	@ViewInject(R.id.ext73)
	private ImageView ext73;
	@ViewInject(R.id.ext63)
	private ImageView ext63;
	@ViewInject(R.id.ext53)
	private ImageView ext53;
	@ViewInject(R.id.ext43)
	private ImageView ext43;
	@ViewInject(R.id.ext33)
	private ImageView ext33;
	@ViewInject(R.id.ext23)
	private ImageView ext23;
	@ViewInject(R.id.ext13)
	private ImageView ext13;
	@ViewInject(R.id.ext93)
	private ImageView ext93;
	@ViewInject(R.id.calculate_safe)
	RelativeLayout calculate_safe;
	@ViewInject(R.id.calculate_safe_more)
	ImageView calculate_safe_more;
	@ViewInject(R.id.calculate_safeperiod)
	ImageView calculate_safeperiod;
	@ViewInject(R.id.calculate_text_safe)
	TextView calculate_text_safe;
	@ViewInject(R.id.calculate_safename)
	TextView calculate_safename;
	// 币种的两个按钮
	@ViewInject(R.id.btn_dollars)
	ImageView btn_dollars;
	@ViewInject(R.id.btn_dollars_txt)
	TextView btn_dollars_txt;
	@ViewInject(R.id.btn_hkd)
	ImageView btn_hkd;
	@ViewInject(R.id.btn_hkd_txt)
	TextView btn_hkd_txt;
	@ViewInject(R.id.jiaofeifangshi1)
	ImageView jiaofeifangshi1;
	@ViewInject(R.id.custname)
	RelativeLayout custname;
	@ViewInject(R.id.makeplan)
	TextView makeplan;
	@ViewInject(R.id.make_hk_plan)
	LinearLayout make_hk_plan;

	// 主要参数：
	private String qixian, qixian2, qixianname, mothedname;
	/**
	 * mothed holds the safeperiod range string and mothedname its label; the payperiod range,
	 * value and label are kept in qixian, qixian2 and qixianname declared just above.
	 */
	private String mothed, mothed2;
	int calfeewid;
	/**
	 * Either "cht" or "chs"; it is sent as lang with getData, requesData and changeLange, and
	 * selects which label set and messages are shown.
	 */
	String langType;
	/**
	 * deadline, deadline2 and deadlinename keep the cover parameter's range, value and label,
	 * refreshed by each requesData reply.
	 */
	private String deadline;
	private String deadline2;
	private String deadlinename;
	/**
	 * Last fee string from the server; creatPlanbook sends it as "result".
	 */
	private String fee;
	/**
	 * Age range in "low-high" form, split on "-" and compared by save.
	 */
	private String ageRange;
	String feeRange;
	private boolean isChanged;
	/**
	 * Set when a cover parameter exists; hasage is the same for age and gates the empty-age check
	 * in save.
	 */
	private boolean hasfee;
	boolean hasage;
	/**
	 * Parsed parameters from the latest requesData reply; stays null until one arrives, which
	 * creatPlanbook checks and save relies on.
	 */
	private List<HKParams> paramsList;

	private String prodkey;
	/**
	 * Language toggle state: false while cht is active, true after switching to chs.
	 */
	boolean isclick = false;
	HKProdsDetial prodsDetials;
	/**
	 * Live parameter list that every request serialises; requesData replaces its contents in reply
	 * order.
	 */
	private List<HKPDparam> pdparam;
	private SharedPreferences.Editor editor;

	private int pos;
	/**
	 * Options of the picker opened last; sendResult looks the chosen text up in it to store the
	 * position.
	 */
	List<String> str = null;
	LoadingView loading_view;
	private Intent intent;
	@ViewInject(R.id.pay_year)
	private RelativeLayout calculate_year;
	@ViewInject(R.id.mask_pop)
	private RelativeLayout mask_pop;
	SharedPreferences preferences;
	String userid;
	/**
	 * True until calculateFee gets a reply containing a fee; while true, requests leave
	 * calculate_premium untouched instead of writing the in-progress text.
	 */
	private boolean isFirstCal;

	private RelativeLayout btn_error_recovery;

	private RelativeLayout btn_back_home;
	private RelativeLayout btn_profit;
	private RelativeLayout btn_clause;
	private RelativeLayout btn_rule;
	/**
	 * Values for the "flag" extra telling HKProfitClauseActivity whether to show benefits (0) or
	 * clause text (1).
	 */
	public static final int PROFIT = 0;
	public static final int CLAUSE = 1;
	String complogo;
	// 性别取值
	private String sexvalue = "";
	// 是否吸烟取值
	String smokevalue;
	AppApplication app = AppApplication.getApp();

	/**
	 * Each flag is set when its field's edit dialog opens; of these, requesData reads isAgeChange
	 * and isNameChange to decide whether to write the server's value back into the field, then
	 * clears them.
	 */
	boolean isAgeChange = false;
	boolean isText12Change = false;
	boolean isText22Change = false;
	boolean isText32Change = false;
	boolean isText42Change = false;
	boolean isText52Change = false;
	boolean isMoneyChange = false;
	boolean isNameChange = false;
	int dataSize = 0;
	@ViewInject(R.id.btn_more)
	private ImageView btn_more;
	/**
	 * Track the selected currency: a currency button skips its request when already selected, and
	 * requesData uses isHKDClick to choose the HK$ fee prefix.
	 */
	boolean isUSDClick = false;
	boolean isHKDClick = false;

	/**
	 * Order matters: the layout must be set before ViewUtils.inject binds fields, and initParams
	 * and initUI use those fields before getData starts loading. With no network the activity
	 * shows a toast and closes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(this);
		setContentView(R.layout.activity_hkproddetail);
		// 把当前Activity添加到跳转栈中
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		// Set before initParams, which checks it to choose traditional-script labels.
		langType = "cht";

		initParams();
		initUI();
		if (IsNetConnet.isNetworkAvailable(getApplicationContext())) {
			getData();
		} else {
			Toast.makeText(getApplicationContext(), "当前无网络", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initParams() {
		// 提取缓存的userid
		preferences = getSharedPreferences("GetDevice", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		// 接收Intent对象
		intent = getIntent();
		// 提取prodkey
		prodkey = intent.getStringExtra("prodkey");
		this.prodtype = intent.getStringExtra("prodtype");
		isFirstCal = true;
		// 提取错误按钮
		btn_error_recovery = (RelativeLayout) findViewById(R.id.btn_error_recovery);
		btn_back_home = (RelativeLayout) findViewById(R.id.btn_back_home);
		btn_profit = (RelativeLayout) findViewById(R.id.btn_profit);
		btn_clause = (RelativeLayout) findViewById(R.id.btn_clause);
		btn_rule = (RelativeLayout) findViewById(R.id.btn_rule);

		loading_view = (LoadingView) findViewById(R.id.loading_view);
		if (langType.equalsIgnoreCase("cht")) {
			bxly.setText("保險利益");
			tkqw.setText("條款全文");
			tbgz.setText("投保規則");
			calcu_money.setText("計算保費");
			title_text.setText("產品詳情");
			tip_age.setText("翌年歲：次年年歲（虛歲）");
			backHome.setText("回到首頁");
			prod_recorrect.setText("產品糾錯");
		}
	}

	/**
	 * Builds a horizontal slide from x offset input to add with y fixed at 0.
	 */
	public TranslateAnimation setAnim(float input, float add) {
		TranslateAnimation mytranslateanim = new TranslateAnimation(input, add,
				0, 0);
		mytranslateanim.setDuration(1000);// 设置动画的执行时间
		mytranslateanim.setFillAfter(true);
		// 用TranslateAnimation的setFillAfter(true)来设置view停在动画结束的位置
		return mytranslateanim;
	}

	/**
	 * Routes buttons to this.onClick; the typed fields open showAlertDialog2 with the HKPDparam
	 * stored as their tag. Those tags are only set by initActivityUI, while detail_head stays
	 * hidden until data has loaded.
	 */
	private void initUI() {
		btn_more.setOnClickListener(this);
		mask_pop.setOnClickListener(this);
		btn_error_recovery.setOnClickListener(this);
		btn_back_home.setOnClickListener(this);
		btn_profit.setOnClickListener(this);
		btn_clause.setOnClickListener(this);
		btn_rule.setOnClickListener(this);
		prod_back.setOnClickListener(this);

		collect_prod.setOnClickListener(this);
		btn_man.setOnClickListener(this);
		btn_woman.setOnClickListener(this);
		loading_page_fail.setOnClickListener(this);
		btn_smoke.setOnClickListener(this);
		btn_nosmoke.setOnClickListener(this);
		btn_dollars.setOnClickListener(this);
		btn_hkd.setOnClickListener(this);
		text112.setOnClickListener(this);
		text113.setOnClickListener(this);
		text122.setOnClickListener(this);
		text123.setOnClickListener(this);
		text132.setOnClickListener(this);
		text133.setOnClickListener(this);
		calculate_save.setOnClickListener(this);
		makeplan.setOnClickListener(this);
		make_hk_plan.setOnClickListener(this);
		// After the dialog opens, isAgeChange tells the next requesData reply to overwrite the
		// shown age with the server's value.
		calculate_age.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) v;
				HKPDparam pDparam2 = (HKPDparam) calculate_age.getTag();
				showAlertDialog2(pDparam2.getParamname(), editView, editView
						.getText().toString());
				isAgeChange = true;
			}
		});

		// Same pattern for each type-0 slot: the dialog reads the slot's parameter from its tag
		// and the matching flag records that this slot was edited.
		text12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) v;
				HKPDparam pDparam2 = (HKPDparam) text12.getTag();
				showAlertDialog2(pDparam2.getParamname(), editView, editView
						.getText().toString());
				isText12Change = true;
			}
		});
		text22.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) v;
				HKPDparam pDparam2 = (HKPDparam) text22.getTag();
				showAlertDialog2(pDparam2.getParamname(), editView, editView
						.getText().toString());
				isText22Change = true;
			}
		});
		text32.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) v;
				HKPDparam pDparam2 = (HKPDparam) text32.getTag();
				showAlertDialog2(pDparam2.getParamname(), editView, editView
						.getText().toString());
				isText32Change = true;
			}
		});
		text42.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) v;
				HKPDparam pDparam2 = (HKPDparam) text42.getTag();
				showAlertDialog2(pDparam2.getParamname(), editView, editView
						.getText().toString());
				isText42Change = true;
			}
		});
		text52.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) v;
				HKPDparam pDparam2 = (HKPDparam) text52.getTag();
				showAlertDialog2(pDparam2.getParamname(), editView, editView
						.getText().toString());
				isText52Change = true;
			}
		});
		edit_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) v;
				HKPDparam pDparam2 = (HKPDparam) edit_name.getTag();
				showAlertDialog2(pDparam2.getParamname(), editView, editView
						.getText().toString());
				isNameChange = true;
			}
		});
		// The cover field has no change flag; requesData's reply always rewrites it.
		calculate_text_between.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) v;
				HKPDparam pDparam2 = (HKPDparam) calculate_text_between
						.getTag();
				showAlertDialog2(pDparam2.getParamname(), editView, editView
						.getText().toString());
			}
		});

	}

	/**
	 * Hides the more-menu overlay so it is closed when the user comes back.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mask_pop.setVisibility(View.GONE);
	}

	/**
	 * Opens a modal edit dialog for one parameter, prefilled with value, and on OK validates the
	 * input against the control tag's paramcode and paramrange before sending it through
	 * requesData. control's tag must be an HKPDparam. Nothing is written to control here; it is
	 * redrawn when requesData's reply arrives, and Cancel just closes the dialog.
	 */
	public void showAlertDialog2(final String name,
			final TextView control, String value) {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.custom_edittext_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);

		// A fully transparent background leaves only the inflated layout's own drawing visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Back and outside taps do not close it; only OK after passing validation, or Cancel, do.
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.show();
		final EditText dialog_msg = (EditText) layout
				.findViewById(R.id.dialog_msg);
		TextView dialog_title = (TextView) dialog
				.findViewById(R.id.dialog_title);
		final ImageView delete_value = (ImageView) layout
				.findViewById(R.id.delete_value);
		// Titles containing 姓名 get a text keyboard; every other parameter gets a numeric one. An
		// empty title leaves the default input type.
		if (!"".equals(name)) {
			dialog_title.setText(name);
			if (name.contains("姓名")) {
				dialog_msg.setInputType(InputType.TYPE_CLASS_TEXT); // 字符
			} else {
				dialog_msg.setInputType(InputType.TYPE_CLASS_NUMBER); // 数字
			}
		} else {
			dialog_title.setText("");
		}
		// Drops the first character when the value contains "$", e.g. "$5000" is edited as "5000".
		if (value.contains("$")) {
			dialog_msg.setText(value.substring(1));
		} else {
			dialog_msg.setText(value);
		}

		if (!"".equals(value)) {
			delete_value.setVisibility(View.VISIBLE);
		}
		// Puts the caret after the prefilled text.
		dialog_msg.setSelection(dialog_msg.getText().length());
		final HKPDparam pDparam2 = (HKPDparam) control.getTag();
		// Shows the clear button only while the field holds text; temp is the text captured by
		// onTextChanged.
		dialog_msg.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > 0) {
					delete_value.setVisibility(View.VISIBLE);
				} else {
					delete_value.setVisibility(View.GONE);
				}
			}
		});
		// The hint is the parameter's range, or a language-specific "please enter" prompt when the
		// range is empty.
		String range = pDparam2.getParamrange();
		if ("".equals(range)) {
			if (langType.equalsIgnoreCase("cht")) {
				dialog_msg.setHint("請輸入");
			} else {
				dialog_msg.setHint("请输入");
			}
		} else {
			dialog_msg.setHint(range);
		}
		// Requests the soft keyboard 500 ms after show(); the task runs on the Timer's background
		// thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) dialog_msg
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(dialog_msg, 0);
			}
		}, 500);
		TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
		// Checks run in order and each failure returns with a toast, leaving the dialog open: name
		// format and length, age length, then range rules chosen by paramcode.
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String notice;
				if ("cht".equals(langType)) {
					notice = "請填寫正確的";
				} else {
					notice = "请填写正确的";
				}
				final HKPDparam pDparam2 = (HKPDparam) control.getTag();
				// Empty input reports the parameter's name plus its range and keeps the dialog
				// open.
				if (TextUtils.isEmpty(dialog_msg.getText())) {
					Toast.makeText(
							getApplicationContext(),
							notice + pDparam2.getParamname()
									+ pDparam2.getParamrange(),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!TextUtils.isEmpty(dialog_msg.getText())
							&& name.contains("姓名")) {
						// The whole input must be runs of CJK ideographs, ASCII letters or digits,
						// slashes or asterisks, or single whitespace or asterisk characters. "陈
						// Amy" matches; "Amy-1" fails on the hyphen.
						String check = "^([\u4E00-\u9FA5]+|[a-zA-Z0-9]+|[\\/*]+|[\\s*])+$";
						Pattern regex = Pattern.compile(check);
						Matcher matcher = regex
								.matcher(dialog_msg.getText());
						boolean ismatches = matcher.matches();
						if (!ismatches) {
							String str;
							if ("cht".equals(langType)) {
								str = "不能輸入特殊字符";
							} else {
								str = "不能输入特殊字符";
							}
							Toast.makeText(getApplicationContext(),
									pDparam2.getParamname() + str,
									Toast.LENGTH_SHORT).show();
							return;
						}

						// More than 7 characters is rejected, e.g. an 8-letter name.
						if (dialog_msg.getText().length() > 7) {
							String str;
							if ("cht".equals(langType)) {
								str = "不能超過7個字";
							} else {
								str = "不能超过7个字";
							}
							Toast.makeText(getApplicationContext(),
									pDparam2.getParamname() + str,
									Toast.LENGTH_SHORT).show();
							return;
						}
					} else if (!TextUtils.isEmpty(dialog_msg.getText())
							&& "age".equals(pDparam2.getParamcode())) {
						// Age input must be 1, 2 or 8 characters: 1 to 2 digits are an age, 8
						// characters are turned into an age by GetAgeUtil.getAge further down.
						if (dialog_msg.getText().length() != 2
								&& dialog_msg.getText().length() != 8
								&& dialog_msg.getText().length() != 1) {
							Toast.makeText(getApplicationContext(),
									notice + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						}

					}

					// Only the part before the first 或 is used, then split on "-": "18-60或65"
					// gives begin 18 and end 60. A range without "-" yields one element and skips
					// every numeric check below.
					String range = pDparam2.getParamrange();
					if (!TextUtils.isEmpty(range)) {
						String[] ranges;
						if (range.contains("或")) {
							ranges = range.split("或")[0].split("-");
						} else {
							ranges = range.split("-");
						}
						if (ranges.length > 1) {
							long begin_age = Long
									.parseLong(ranges[0].trim());
							long end_age = Long
									.parseLong(ranges[1].trim());
							// Any decimal point is refused for a ranged parameter; note this
							// branch shows a toast but does not return.
							if (dialog_msg.getText().toString().contains(".")) {
								String str;
								if ("cht".equals(langType)) {
									str = "不應包含特殊字符";
								} else {
									str = "不应包含特殊字符";
								}
								Toast.makeText(
										HKProdDetailActivity.this,
										pDparam2
												.getParamname()
												+ str,
										Toast.LENGTH_SHORT).show();
							} else if ("age".equals(pDparam2
									.getParamcode())) {
								// getAge returns -1 for unusable 8-character input; otherwise the
								// age must lie within begin and end. With range "0-70", an input
								// giving age 35 passes.
								if (dialog_msg.getText().toString().length() == 8) {
									int age = GetAgeUtil
											.getAge(dialog_msg.getText()
													.toString());

									if (age == -1) {
										Toast.makeText(
												getApplicationContext(),
												notice + "8位"
														+ pDparam2.getParamname(),
												Toast.LENGTH_SHORT)
												.show();
										return;
									}
									if (age != -1
											&& (age < begin_age || age > end_age)) {

										Toast.makeText(
												getApplicationContext(),
												notice + pDparam2.getParamname()
														+ range,
												Toast.LENGTH_SHORT).show();
										return;

									}

								} else if (dialog_msg.getText().toString()
										.length() == 1
										|| dialog_msg.getText().toString()
												.length() == 2) {
									// A 1- or 2-digit age is compared directly, e.g. 75 against
									// "0-70" is refused.
									long age = Long.parseLong(dialog_msg
											.getText().toString());
									if (age < begin_age || age > end_age) {
										Toast.makeText(
												getApplicationContext(),
												notice + pDparam2.getParamname()
														+ range,
												Toast.LENGTH_SHORT).show();
										return;
									}

								}

							} else if ("fee".equals(pDparam2
									.getParamcode())) {
								// A fee with more digits than the upper bound is refused first;
								// otherwise it must be a multiple of 100 and in range. With
								// "1000-50000", 12345 fails (remainder 45) and 12300 passes.
								if (dialog_msg.getText().toString()
										.length() > ranges[1].length()) {
									Toast.makeText(
											getApplicationContext(),
											notice + pDparam2.getParamname()
													+ range, Toast.LENGTH_SHORT)
											.show();
									return;
								} else {
									int age = Integer.parseInt(dialog_msg
											.getText().toString());
									if ((age % 100) != 0) {
										String str;
										// The message tests for "chs", so cht shows the
										// traditional-script text.
										if ("chs".equals(langType)) {
											str = "以百元为单位递增或递减";
										} else {
											str = "以百元為單位遞增或遞減";
										}
										Toast.makeText(getApplicationContext(),
												pDparam2.getParamname() + str,
												Toast.LENGTH_SHORT).show();
										return;
									} else if (age < begin_age
											|| age > end_age) {
										Toast.makeText(
												getApplicationContext(),
												notice + pDparam2.getParamname()
														+ range,
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

							} else if ("cover".equals(pDparam2
									.getParamcode()) && !"HK151105000000000003".equals(prodkey)) {
								// Cover works like fee but in steps of 1000: with "10000-1000000",
								// 25500 fails. For prodkey HK151105000000000003 this branch is
								// skipped and cover falls to the plain range check below.
								if (dialog_msg.getText().toString()
										.length() > ranges[1].length()) {
									Toast.makeText(
											getApplicationContext(),
											notice + pDparam2.getParamname()
													+ range, Toast.LENGTH_SHORT)
											.show();
									return;
								} else {
									int age = Integer.parseInt(dialog_msg
											.getText().toString());
									if ((age % 1000) != 0) {
										String str;
										if ("chs".equals(langType)) {
											str = "投保金额以千元为单位递增或递减";
										} else {
											str = "投保金額以千元為單位遞增或遞減";
										}
										Toast.makeText(getApplicationContext(),
												str, Toast.LENGTH_SHORT).show();
										return;
									} else if (age < begin_age
											|| age > end_age) {
										Toast.makeText(
												getApplicationContext(),
												notice + pDparam2.getParamname()
														+ range,
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

							} else {
								// Any other code only needs a whole number within begin and end.
								long age = Long.parseLong(dialog_msg
										.getText().toString());
								if (age < begin_age || age > end_age) {
									Toast.makeText(
											getApplicationContext(),
											notice + pDparam2.getParamname()
													+ range, Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}
						}
					}
					// An 8-character age is sent as the computed age. Other input loses one
					// leading zero ("05" becomes "5", "007" becomes "07") and all spaces ("1 000"
					// becomes "1000").
					if (pDparam2 != null) {
						String str = dialog_msg.getText().toString();
						if ("age".equals(pDparam2.getParamcode())
								&& str.length() == 8) {
							requesData(pDparam2.getParamcode(), ""
									+ GetAgeUtil.getAge(str));
						} else {
							if (str.length() > 1) {
								if (str.startsWith("0")) {
									str = str.substring(str.indexOf("0") + 1);
								}
							}
							requesData(
									pDparam2.getParamcode(),
									str.trim()
											.replaceAll(" ", ""));
						}
					}
					// Reached only after every check passed, so the dialog closes just when a
					// request was sent.
					dialog.dismiss();
				}
			}
		});
		TextView btnCancel = (TextView) layout
				.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		delete_value.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_msg.setText("");
			}
		});
	}

	/**
	 * "Y" or "N" from the latest server reply; a makeplan click calls requestPlanbook on "N" and
	 * creatPlanbook otherwise, including while it is still null.
	 */
	String hasplan;

	// 提取数据
	public void getData() {
		// Shows the loading page and posts prodkey and lang to HKP_02. Status 0 parses the product
		// into prodsDetials and pdparam and builds the form; status 1 or a request failure shows
		// the retry page.
		detail_head.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);
		loading_page_fail.setVisibility(View.GONE);
		btn_more.setVisibility(View.GONE);
		loading_view.setVisibility(View.GONE);
		JSONObject obj = new JSONObject();
		try {
			obj.put("prodkey", prodkey);
			obj.put("lang", langType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 得到当前的时间戳
		long start = System.currentTimeMillis();
		XutilsRequest.request(Constant.HKP_02, getApplicationContext(), obj.toString(),
				new IRequestable() {

					@Override
					public void requestGetData(String data) {
						try {
							JSONObject obj = new JSONObject(data);
							if (obj.has("status")
									&& "0".equals(obj.getString("status"))) {
								prodname.setText(obj.getString("prodname"));
								prodsDetials = GetProdsParser.getHKJson(data);
								pdparam = prodsDetials.getParam();
								initActivityUI();

								// iscal "N" hides the calculator and offers make_hk_plan instead;
								// calculate_save stays hidden in both cases.
								if ("N".equalsIgnoreCase(prodsDetials.getIscal())) {
									result.setVisibility(View.GONE);
									calculate_save.setVisibility(View.GONE);
									make_hk_plan.setVisibility(View.VISIBLE);
								} else {
									result.setVisibility(View.VISIBLE);
									calculate_save.setVisibility(View.GONE);
									make_hk_plan.setVisibility(View.GONE);
								}
								loading_page.setVisibility(View.GONE);
								detail_head.setVisibility(View.VISIBLE);
								rootview.setVisibility(View.VISIBLE);
								btn_more.setVisibility(View.VISIBLE);

							} else if (obj.has("status")
									&& "1".equals(obj.getString("status"))) {
								// The failure page is itself clickable and retries getData in
								// onClick.
								loading_page.setVisibility(View.GONE);
								loading_page_fail.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestFaile(String data) {
						// A failure turns into the error page, which offers a retry.
						loading_page.setVisibility(View.GONE);
						loading_page_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	// 初始化数据:
	public void initActivityUI() {
		// Binds pdparam to the form. Fixed codes get their own rows, hidden when absent; the rest
		// fill slots in list order by paramtype: type 0 to ext1–ext5, type 1 to ext6–ext10, type 2
		// to ext11–ext_13. Parameters beyond a group's slots get no row. changeLange runs this
		// again after each language switch.
		if (pdparam != null) {
			pdparam = prodsDetials.getParam();
			complogo = prodsDetials.getComplogo();
			dataSize = pdparam.size();
			if (pdparam != null) {
				// 设置性别：
				HKPDparam pdparam_s = prodsDetials.hasParam("sex");
				// The range "A,B" gives the two button labels; value "1" selects the first (man)
				// button and anything else the second.
				if (pdparam_s != null) {
					sexname.setText(pdparam_s.getParamname());
					sexvalue = pdparam_s.getParamvalue();
					btn_man.setTag(pdparam_s);
					if (pdparam_s.getParamrange().contains(",")) {
						btn_man_txt.setText(pdparam_s
								.getParamrange().split(",")[0]);
						btn_woman_txt.setText(pdparam_s
								.getParamrange().split(",")[1]);
					}
					if ("1".equals(sexvalue)) {
						btn_man.setImageResource(R.drawable.product_sex_sel);
						btn_woman.setImageResource(R.drawable.product_sex_nor);
					} else {
						btn_man.setImageResource(R.drawable.product_sex_nor);
						btn_woman.setImageResource(R.drawable.product_sex_sel);
					}
					if (!TextUtils.isEmpty(pdparam_s.getParamrange())) {
						String[] sexs = pdparam_s.getParamrange().split(",");
						// A range with one entry locks the other choice: "1" disables the woman
						// button, "2" the man button.
						if (sexs.length == 1) {
							if ("1".equals(sexs[0])) {
								// 男
								btn_woman.setEnabled(false);
							} else if ("2".equals(sexs[0])) {
								// 女
								btn_man.setEnabled(false);
							}
						}
					}

				} else {
					findViewById(R.id.sex).setVisibility(android.view.View.GONE);
				}

				HKPDparam pdparam_cust = prodsDetials.hasParam("custname");
				// Without a custname parameter the name row and the row above age are hidden.
				if (pdparam_cust != null) {

					name_txt.setText(pdparam_cust.getParamname());
					if (langType.equalsIgnoreCase("cht")) {
						edit_name.setHint("請輸入姓名");
					} else {
						edit_name.setHint("请输入姓名");
					}
					edit_name.setText(pdparam_cust.getParamvalue());
					edit_name.setTag(pdparam_cust);
				} else {
					custname.setVisibility(View.GONE);
					findViewById(R.id.age_top).setVisibility(View.GONE);
				}

				// 设置是否吸烟：
				HKPDparam pdparam_smoke = prodsDetials.hasParam("smoke");
				// Value "1" selects the first (non-smoking) button, anything else the second.
				if (pdparam_smoke != null) {

					smoke_name.setText(pdparam_smoke.getParamname());
					smokevalue = pdparam_smoke.getParamvalue();
					if (pdparam_smoke.getParamrange().contains(",")) {
						btn_nosmoke_txt.setText(pdparam_smoke
								.getParamrange().split(",")[0]);
						btn_smoke_txt.setText(pdparam_smoke
								.getParamrange().split(",")[1]);
					}
					if ("1".equals(smokevalue)) {
						btn_nosmoke.setImageResource(R.drawable.product_sex_sel);
						btn_smoke.setImageResource(R.drawable.product_sex_nor);
					} else {
						btn_smoke.setImageResource(R.drawable.product_sex_sel);
						btn_nosmoke.setImageResource(R.drawable.product_sex_nor);
					}
				} else {
					findViewById(R.id.smoke1).setVisibility(View.GONE);
					findViewById(R.id.smoke_layout).setVisibility(View.GONE);
				}
				HKPDparam pdparam_a = prodsDetials.hasParam("age");
				// The age row stores ageRange for save, uses the range as hint and shows parammsg
				// as a tip when non-empty.
				if (pdparam_a != null) {
					String age = pdparam_a.getParamvalue();
					btn_man.setTag(pdparam_a);
					agename.setText(pdparam_a.getParamname());
					calculate_age.setTag(pdparam_a);
					calculate_age.setText(age);
					calculate_age.setHint(pdparam_a.getParamrange());
					ageRange = pdparam_a.getParamrange();
					if (!"".equals(pdparam_a.getParammsg())) {
						tip_age.setVisibility(View.VISIBLE);
						tip_age.setText(pdparam_a.getParammsg());
					} else {
						tip_age.setVisibility(View.GONE);
					}
					hasage = true;
				} else {
					findViewById(R.id.age).setVisibility(View.GONE);
					hasage = false;
				}
				HKPDparam pdparam_safe = prodsDetials.hasParam("safeperiod");
				// The safeperiod row opens a picker only when its range has a comma; otherwise its
				// value is shown without a click handler.
				if (pdparam_safe != null) {
					calculate_safeperiod.setVisibility(View.VISIBLE);
					calculate_safe.setVisibility(View.VISIBLE);
					calculate_safename.setText(pdparam_safe.getParamname());
					calculate_text_safe.setText(pdparam_safe.getParamvalue());
					calculate_text_safe.setTag(pdparam_safe);
					mothed = pdparam_safe.getParamrange();
					mothedname = pdparam_safe.getParamname();
					if (langType.equals("cht")) {
						calculate_text_safe.setHint("請選擇");
					} else {
						calculate_text_safe.setHint("请选择");
					}
					if (mothed.contains(",")) {
						calculate_safe_more.setVisibility(View.VISIBLE);

						calculate_safe.setOnClickListener(this);
					} else {
						calculate_safe_more.setVisibility(View.GONE);
					}
				} else {
					calculate_safeperiod.setVisibility(View.GONE);
					calculate_safe.setVisibility(View.GONE);
				}

				HKPDparam pdparam_ip = prodsDetials.hasParam("payperiod");
				// payperiod has three modes: a "-" range is typed through the dialog, a comma list
				// opens a picker (both via pay_year in onClick), and anything else is a fixed
				// value.
				if (pdparam_ip != null) {
					calculate_text_year.setTag(pdparam_ip);
					calculate_yearname.setText(pdparam_ip.getParamname());
					if (langType.equals("cht")) {
						calculate_text_year.setHint("請選擇");
					} else {
						calculate_text_year.setHint("请选择");
					}
					qixian = pdparam_ip.getParamrange();
					qixian2 = pdparam_ip.getParamvalue();
					qixianname = pdparam_ip.getParamname();
					if (!"".equals(pdparam_ip.getParammsg())) {
						tip_payperiod.setVisibility(View.VISIBLE);

						// "a^b^c" shows "a" in tip_payperiod_1 and "b" (text between first and
						// last caret) in tip_payperiod_2; with a single caret, "a^b" gives "b",
						// the rest of the string.
						if (pdparam_ip.getParammsg().contains("^")) {
							String[] str = pdparam_ip.getParammsg()
									.split("\\^");
							int start = pdparam_ip.getParammsg().indexOf("^");
							int end = pdparam_ip.getParammsg().lastIndexOf("^");
							String text = pdparam_ip.getParammsg().substring(
									start + 1, end > start ? end : pdparam_ip.getParammsg().length());
							tip_payperiod_1.setText(str[0]);
							tip_payperiod_2.setText(text);
						} else {
							tip_payperiod_1.setText(pdparam_ip.getParammsg());
							tip_payperiod_2.setVisibility(View.GONE);
						}
					}
					if (qixian.contains("-")) {
						calculate_text_year.setHint(qixian);
						calculate_text_year_more.setVisibility(View.INVISIBLE);
						calculate_text_year.setText(pdparam_ip.getParamvalue());
						findViewById(R.id.pay_year).setOnClickListener(this);
					} else if (qixian.contains(",")) {
						calculate_text_year_more.setVisibility(View.VISIBLE);
						calculate_text_year.setText(pdparam_ip.getParamvalue());
						findViewById(R.id.pay_year).setOnClickListener(this);
					} else {
						calculate_text_year.setText(pdparam_ip.getParamvalue());
						calculate_text_year_more.setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.pay_year).setVisibility(View.GONE);
					findViewById(R.id.age1).setVisibility(View.GONE);
				}

				// 设置缴费币种：
				HKPDparam pdparam_fs = prodsDetials.hasParam("currency");
				// A comma range labels both buttons, hiding the second when only one entry follows
				// the comma; a single entry shows only the button matching the value.
				if (pdparam_fs != null) {
					currency.setText(pdparam_fs.getParamname());
					String range = pdparam_fs.getParamrange();
					currencyvalue = pdparam_fs.getParamvalue();
					if (range.contains(",")) {
						btn_dollars_txt.setText(range.split(",")[0]);
						if (range.split(",").length > 1) {
							btn_hkd_txt.setText(range.split(",")[1]);
						} else {
							btn_hkd.setVisibility(View.GONE);
						}
					} else {
						if ("1".equals(pdparam_fs.getParamvalue())) {
							btn_hkd.setVisibility(View.GONE);
							btn_dollars_txt.setText(range);
						} else {
							btn_dollars.setVisibility(View.GONE);
							btn_hkd_txt.setText(range);
						}

					}
					// Value "1" selects dollars and sets isUSDClick, so tapping the already
					// selected button sends nothing.
					if ("1".equals(currencyvalue)) {
						isUSDClick = true;
						btn_dollars.setImageResource(R.drawable.product_sex_sel);
						btn_hkd.setImageResource(R.drawable.product_sex_nor);
					} else {
						isHKDClick = true;
						btn_hkd.setImageResource(R.drawable.product_sex_sel);
						btn_dollars.setImageResource(R.drawable.product_sex_nor);
					}
				} else {
					findViewById(R.id.jiaofeifangshi1).setVisibility(
							android.view.View.GONE);
				}

				HKPDparam pdparam_fp = prodsDetials.hasParam("cover");
				// Cover stores its range in feeRange and deadline; the row opens a picker only
				// when the range is a comma list.
				if (pdparam_fp != null) {
					// 设置投保金额
					deadline = pdparam_fp.getParamrange();
					deadline2 = pdparam_fp.getParamvalue();
					deadlinename = pdparam_fp.getParamname();

					jiaofeifangshi1.setVisibility(View.VISIBLE);
					calculate_between.setVisibility(View.VISIBLE);
					feeRange = pdparam_fp.getParamrange();

					calculate_text_between.setText(pdparam_fp.getParamvalue());
					calculate_betweenname.setText(pdparam_fp.getParamname());
					calculate_text_between.setHint(pdparam_fp.getParamrange());

					calculate_text_between.setTag(pdparam_fp);
					if (!deadline.contains(",")) {
						calculate_text_between_more
								.setVisibility(View.INVISIBLE);
						calculate_text_between.setText(pdparam_fp
								.getParamvalue());
					} else {
						calculate_text_between.setText(pdparam_fp
								.getParamvalue());
						calculate_between.setOnClickListener(this);
					}
					if (!"".equals(pdparam_fp.getParammsg())) {
						money_layout.setVisibility(View.VISIBLE);
						// "a^b^c" puts "b" in tip_money_1 and "c" in tip_money_2; "a^b" puts "b"
						// in tip_money_1 and hides tip_money_2. Without a caret the whole message
						// goes to tip_money_2.
						if (pdparam_fp.getParammsg().contains("^")) {
							tip_money_1.setVisibility(View.VISIBLE);
							tip_money_2.setVisibility(View.VISIBLE);
							int start = pdparam_fp.getParammsg()
									.indexOf("^");
							int end = pdparam_fp.getParammsg()
									.lastIndexOf("^");
							String text = pdparam_fp.getParammsg().substring(
									start + 1, end > start ? end : pdparam_fp.getParammsg().length());
							String[] str = pdparam_fp.getParammsg()
									.split("\\^");
							tip_money_1.setText(text);
							if (str.length == 3) {
								tip_money_2.setText(str[2]);
							} else {
								tip_money_2.setVisibility(View.GONE);
							}
						} else {
							tip_money_1.setVisibility(View.GONE);
							tip_money_2.setVisibility(View.VISIBLE);
							tip_money_2.setText(pdparam_fp.getParammsg());
						}
					} else {
						money_layout.setVisibility(View.GONE);
					}
					hasfee = true;
				} else {
					findViewById(R.id.calculate_between).setVisibility(
							android.view.View.GONE);
					findViewById(R.id.jiaofeifangshi1).setVisibility(
							android.view.View.GONE);
					hasfee = false;

				}

				// 添加投保保额
				HKPDparam pdparam_qp = prodsDetials.hasParam("aditlcover");
				// aditlcover has its own row; calculate_money keeps the parameter as tag for save.
				if (pdparam_qp != null) {
					findViewById(R.id.xufeiqijian1).setVisibility(View.VISIBLE);
					findViewById(R.id.toubaobaoe).setVisibility(View.VISIBLE);
					toubaobaoename.setText(pdparam_qp.getParamname());
					calculate_money.setTag(pdparam_qp);
					calculate_money.setText(pdparam_qp.getParamvalue());
				} else {
					findViewById(R.id.toubaobaoe).setVisibility(View.GONE);
					findViewById(R.id.toubaobaoe1).setVisibility(View.GONE);
					findViewById(R.id.xufeiqijian1).setVisibility(View.GONE);
				}

				// m counts type-0 parameters in list order; the hint comes from
				// JudgeRangeUtil.judgeRange, falling back to a prompt built from the name.
				int m = 0;
				for (int i = 0; i < pdparam.size(); i++) {
					HKPDparam pDparam = pdparam.get(i);
					if (!("sex".equalsIgnoreCase(pDparam.getParamcode()))
							&& !("age".equalsIgnoreCase(pDparam.getParamcode()))
							&& !("custname".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("smoke".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("payperiod".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("currency".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("cover".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("safeperiod".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("aditlcover".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& ("0".equals(pDparam.getParamtype()))) {

						if (m == 0) {
							findViewById(R.id.toubaobaoe1).setVisibility(
									View.VISIBLE);
							ext1.setVisibility(View.VISIBLE);

							String range = JudgeRangeUtil.judgeRange(pDparam.getParamrange());
							if (!"".equals(range)) {
								text12.setHint(range);
							} else {
								text12.setHint("请输入" + pDparam.getParamname());
							}

							text11.setText(pDparam.getParamname());
							text12.setTag(pDparam);

							if (!"".equals(pDparam.getParammsg())) {
								tip_ext1.setVisibility(View.VISIBLE);
								tip_ext1.setText(pDparam.getParammsg());
							}

						} else if (m == 1) {
							ext13.setVisibility(View.VISIBLE);
							ext2.setVisibility(View.VISIBLE);

							String range = JudgeRangeUtil.judgeRange(pDparam.getParamrange());
							if (!"".equals(range)) {
								text22.setHint(range);
							} else {
								text22.setHint("请输入" + pDparam.getParamname());
							}

							text21.setText(pDparam.getParamname());
							text22.setTag(pDparam);
							if (!"".equals(pDparam.getParammsg())) {
								tip_ext2.setVisibility(View.VISIBLE);
								tip_ext2.setText(pDparam.getParammsg());
							}
						} else if (m == 2) {
							ext23.setVisibility(View.VISIBLE);
							ext3.setVisibility(View.VISIBLE);

							String range = JudgeRangeUtil.judgeRange(pDparam.getParamrange());
							if (!"".equals(range)) {
								text32.setHint(range);
							} else {
								text32.setHint("请输入" + pDparam.getParamname());
							}

							text31.setText(pDparam.getParamname());
							text32.setTag(pDparam);
							if (!"".equals(pDparam.getParammsg())) {
								tip_ext3.setVisibility(View.VISIBLE);
								tip_ext3.setText(pDparam.getParammsg());
							}

						} else if (m == 3) {
							ext33.setVisibility(View.VISIBLE);
							ext4.setVisibility(View.VISIBLE);

							String range = JudgeRangeUtil.judgeRange(pDparam.getParamrange());
							if (!"".equals(range)) {
								text42.setHint(range);
							} else {
								text42.setHint("请输入" + pDparam.getParamname());
							}

							text41.setText(pDparam.getParamname());
							text42.setTag(pDparam);
							if (!"".equals(pDparam.getParammsg())) {
								tip_ext4.setVisibility(View.VISIBLE);
								tip_ext4.setText(pDparam.getParammsg());
							}
						} else if (m == 4) {
							ext43.setVisibility(View.VISIBLE);
							ext53.setVisibility(View.GONE);
							ext5.setVisibility(View.VISIBLE);

							String range = JudgeRangeUtil.judgeRange(pDparam.getParamrange());
							if (!"".equals(range)) {
								text52.setHint(range);
							} else {
								text52.setHint("请输入" + pDparam.getParamname());
							}

							text51.setText(pDparam.getParamname());
							text52.setTag(pDparam);
							if (!"".equals(pDparam.getParammsg())) {
								tip_ext5.setVisibility(View.VISIBLE);
								tip_ext5.setText(pDparam.getParammsg());
							}
						}
						m++;
					}

				}
				// n counts type-1 parameters; the row only becomes clickable when the range is a
				// comma list. onClick reads the parameter back from the row's child at index 1, so
				// textN2 must stay the second child in the layout.
				int n = 0;
				for (int i = 0; i < pdparam.size(); i++) {
					HKPDparam pDparam = pdparam.get(i);
					if (!("sex".equalsIgnoreCase(pDparam.getParamcode()))
							&& !("age".equalsIgnoreCase(pDparam.getParamcode()))
							&& !("custname".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("smoke".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("payperiod".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("currency".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("cover".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("safeperiod".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("aditlcover".equalsIgnoreCase(pDparam
									.getParamcode()))) {
						if ("1".equals(pDparam.getParamtype())) {
							if (n == 0) {
								ext53.setVisibility(View.VISIBLE);
								ext6.setVisibility(View.VISIBLE);

								text61.setText(pDparam.getParamname());
								text62.setHint("请选择");
								text62.setText(pDparam.getParamvalue());
								text62.setTag(pDparam);
								if (!"".equals(pDparam.getParammsg())) {
									tip_ext6.setVisibility(View.VISIBLE);
									tip_ext6.setText(pDparam.getParammsg());
								}
								if (!pDparam.getParamrange().contains(",")) {
									text62_more.setVisibility(View.INVISIBLE);
									text62.setText(pDparam.getParamvalue());
								} else {
									ext6.setOnClickListener(this);
								}
							} else if (n == 1) {
								ext7.setVisibility(View.VISIBLE);
								ext63.setVisibility(View.VISIBLE);

								text71.setText(pDparam.getParamname());
								text72.setHint("请选择");
								text72.setTag(pDparam);
								text72.setText(pDparam.getParamvalue());
								if (!"".equals(pDparam.getParammsg())) {
									tip_ext7.setVisibility(View.VISIBLE);
									tip_ext7.setText(pDparam.getParammsg());
								}
								if (!pDparam.getParamrange().contains(",")) {
									text72_more.setVisibility(View.INVISIBLE);
									text72.setText(pDparam.getParamvalue());
								} else {
									ext7.setOnClickListener(this);
								}
							} else if (n == 2) {
								ext8.setVisibility(View.VISIBLE);
								ext73.setVisibility(View.VISIBLE);
								text81.setText(pDparam.getParamname());
								text82.setHint("请选择");
								text82.setText(pDparam.getParamvalue());
								text82.setTag(pDparam);
								if (!"".equals(pDparam.getParammsg())) {
									tip_ext8.setVisibility(View.VISIBLE);
									tip_ext8.setText(pDparam.getParammsg());
								}
								if (!pDparam.getParamrange().contains(",")) {
									text82_more.setVisibility(View.INVISIBLE);
									text82.setText(pDparam.getParamvalue());
								} else {
									ext8.setOnClickListener(this);
								}
							} else if (n == 3) {
								ext9.setVisibility(View.VISIBLE);
								ext83.setVisibility(View.VISIBLE);

								text91.setText(pDparam.getParamname());
								text92.setHint("请选择");
								text92.setTag(pDparam);
								text92.setText(pDparam.getParamvalue());

								if (!"".equals(pDparam.getParammsg())) {
									tip_ext9.setVisibility(View.VISIBLE);
									tip_ext9.setText(pDparam.getParammsg());
								}
								if (!pDparam.getParamrange().contains(",")) {
									text92_more.setVisibility(View.INVISIBLE);
									text92.setText(pDparam.getParamvalue());
								} else {
									ext9.setOnClickListener(this);
								}
							} else if (n == 4) {
								ext10.setVisibility(View.VISIBLE);
								ext93.setVisibility(View.VISIBLE);
								ext103.setVisibility(View.GONE);

								text101.setText(pDparam.getParamname());
								text102.setHint("请选择");
								text102.setTag(pDparam);
								text102.setText(pDparam.getParamvalue());
								if (!"".equals(pDparam.getParammsg())) {
									tip_ext10.setVisibility(View.VISIBLE);
									tip_ext10.setText(pDparam.getParammsg());
								}
								if (!pDparam.getParamrange().contains(",")) {
									text102_more.setVisibility(View.INVISIBLE);
									text102.setText(pDparam.getParamvalue());
								} else {
									ext10.setOnClickListener(this);
								}
							}
							n++;
						}
					}
				}

				// k counts type-2 parameters; their range must hold two comma-separated labels,
				// and value "1" selects the left button.
				int k = 0;
				for (int i = 0; i < pdparam.size(); i++) {
					HKPDparam pDparam = pdparam.get(i);
					if (!("sex".equalsIgnoreCase(pDparam.getParamcode()))
							&& !("age".equalsIgnoreCase(pDparam.getParamcode()))
							&& !("custname".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("smoke".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("payperiod".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("currency".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("cover".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("safeperiod".equalsIgnoreCase(pDparam
									.getParamcode()))
							&& !("aditlcover".equalsIgnoreCase(pDparam
									.getParamcode()))) {
						if ("2".equals(pDparam.getParamtype())) {
							if (k == 0) {
								ext11.setVisibility(View.VISIBLE);
								ext103.setVisibility(View.VISIBLE);

								text111.setText(pDparam.getParamname());
								String range = pDparam.getParamrange();
								ext11Value = pDparam.getParamvalue();
								text111.setTag(pDparam);
								text112_txt.setText(range.split(",")[0]);
								text113_txt.setText(range.split(",")[1]);
								if (!"".equals(pDparam.getParammsg())) {
									tip_ext11.setVisibility(View.VISIBLE);
									tip_ext11.setText(pDparam.getParammsg());
								} else {
									tip_ext11.setVisibility(View.GONE);
								}

								if ("1".equals(pDparam.getParamvalue())) {
									text112.setImageResource(R.drawable.product_sex_sel);
									text113.setImageResource(R.drawable.product_sex_nor);
								} else {
									text113.setImageResource(R.drawable.product_sex_sel);
									text112.setImageResource(R.drawable.product_sex_nor);
								}

							} else if (k == 1) {
								ext12.setVisibility(View.VISIBLE);
								ext113.setVisibility(View.VISIBLE);

								text121.setText(pDparam.getParamname());
								String range = pDparam.getParamrange();
								ext12Value = pDparam.getParamvalue();
								text121.setTag(pDparam);
								text122_txt.setText(range.split(",")[0]);
								text123_txt.setText(range.split(",")[1]);

								if (!"".equals(pDparam.getParammsg())) {
									tip_ext12.setVisibility(View.VISIBLE);
									tip_ext12.setText(pDparam.getParammsg());
								} else {
									tip_ext12.setVisibility(View.GONE);
								}

								if ("1".equals(pDparam.getParamvalue())) {
									text122.setImageResource(R.drawable.product_sex_sel);
									text123.setImageResource(R.drawable.product_sex_nor);
								} else {
									text123.setImageResource(R.drawable.product_sex_sel);
									text122.setImageResource(R.drawable.product_sex_nor);
								}
							} else if (k == 2) {
								ext_13.setVisibility(View.VISIBLE);
								ext123.setVisibility(View.VISIBLE);

								text131.setText(pDparam.getParamname());
								String range = pDparam.getParamrange();
								ext13Value = pDparam.getParamvalue();
								text131.setTag(pDparam);
								text132_txt.setText(range.split(",")[0]);
								text133_txt.setText(range.split(",")[1]);
								if (!"".equals(pDparam.getParammsg())) {
									tip_ext13.setVisibility(View.VISIBLE);
									tip_ext13.setText(pDparam.getParammsg());
								} else {
									tip_ext13.setVisibility(View.GONE);
								}

								if ("1".equals(pDparam.getParamvalue())) {
									text132.setImageResource(R.drawable.product_sex_sel);
									text133.setImageResource(R.drawable.product_sex_nor);
								} else {
									text133.setImageResource(R.drawable.product_sex_sel);
									text132.setImageResource(R.drawable.product_sex_nor);
								}
							}
							k++;
						}
					}
				}
			}
		}
	}

	HKRequestPB menu;

	/**
	 * Selection buttons redraw their images at once and then call requesData with the code and "1"
	 * or "2"; the server reply then redraws the whole form.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prod_back:
			finish();
			break;
		// btn_more opens the overlay menu; tapping the overlay or pausing hides it.
		case R.id.btn_more:
			mask_pop.setVisibility(View.VISIBLE);
			break;
		// 跳转到保险利益、条款全文、投保规则界面
		case R.id.btn_profit:
			// Both the benefits and clause pages use HKProfitClauseActivity, told apart by the
			// PROFIT or CLAUSE flag; the title is the current label text.
			intent = new Intent();
			intent.putExtra("prodkey", prodkey);
			intent.putExtra("flag", PROFIT);
			intent.putExtra("lang", langType);
			intent.putExtra("prodname", prodname.getText().toString());
			intent.putExtra("title", bxly.getText().toString());
			intent.setClass(HKProdDetailActivity.this,
					HKProfitClauseActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_clause:
			intent = new Intent();
			intent.putExtra("prodkey", prodkey);
			intent.putExtra("flag", CLAUSE);
			intent.putExtra("lang", langType);
			intent.putExtra("prodname", prodname.getText().toString());
			intent.putExtra("title", tkqw.getText().toString());
			intent.setClass(HKProdDetailActivity.this,
					HKProfitClauseActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_rule:
			intent = new Intent();
			intent.putExtra("prodkey", prodkey);
			intent.putExtra("lang", langType);
			intent.putExtra("title", tbgz.getText().toString());
			intent.putExtra("prodname", prodname.getText().toString());
			intent.setClass(HKProdDetailActivity.this, HKRuleActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_man:
			btn_man.setImageResource(R.drawable.product_sex_sel);
			btn_woman.setImageResource(R.drawable.product_sex_nor);
			// sex 数据请求后台
			requesData("sex", "1");
			break;
		case R.id.btn_woman:
			btn_man.setImageResource(R.drawable.product_sex_nor);
			btn_woman.setImageResource(R.drawable.product_sex_sel);
			// sex 数据请求后台
			requesData("sex", "2");
			break;
		// The picker starts from the position stored in type; setPopWindow replaces it with the
		// current value's position when one is set.
		case R.id.ext6:
			TextView tv = (TextView) ext6.getChildAt(1);
			HKPDparam pDparam = (HKPDparam) tv.getTag();
			if (pDparam.getParamrange() != null) {
				setPopWindow(pDparam.getParamname(), type,pDparam.getParamrange(), pDparam.getParamcode(), text62, v, "type");
			}
			break;
		case R.id.ext7:
			TextView tv7 = (TextView) ext7.getChildAt(1);
			HKPDparam pDparam7 = (HKPDparam) tv7.getTag();
			if (pDparam7.getParamrange() != null) {
				setPopWindow(pDparam7.getParamname(), type1, pDparam7.getParamrange(), pDparam7.getParamcode(), text72, v, "type1");
			}
			break;
		case R.id.ext8:
			TextView tv8 = (TextView) ext8.getChildAt(1);
			HKPDparam pDparam8 = (HKPDparam) tv8.getTag();
			if (pDparam8.getParamrange() != null) {
				setPopWindow(pDparam8.getParamname(), type2, pDparam8.getParamrange(), pDparam8.getParamcode(), text82, v, "type2");
			}
			break;
		case R.id.ext9:
			TextView tv9 = (TextView) ext9.getChildAt(1);
			HKPDparam pDparam9 = (HKPDparam) tv9.getTag();
			if (pDparam9.getParamrange() != null) {
				setPopWindow(pDparam9.getParamname(), type3, pDparam9.getParamrange(), pDparam9.getParamcode(), text92, v, "type3");
			}
			break;
		case R.id.ext10:
			TextView tv10 = (TextView) ext10.getChildAt(1);
			HKPDparam pDparam10 = (HKPDparam) tv10.getTag();
			if (pDparam10.getParamrange() != null) {
				setPopWindow(pDparam10.getParamname(), type4,pDparam10.getParamrange(), pDparam10.getParamcode(), text102, v, "type4");
			}
			break;
		// isEmpty shows its own toast and blocks; a missing userid sends the user to log in first.
		case R.id.makeplan:
			intent = new Intent();
			if (!isEmpty()) {
				if ("".equals(userid)) {
					// 如果当前还没有登录，跳转到登录界面
					intent.setClass(HKProdDetailActivity.this,
							LoginFastActivity.class);
					startActivity(intent);
				} else {
					// 索取或制作计划书
					if ("N".equalsIgnoreCase(hasplan)) {

						requestPlanbook();
					} else {
						creatPlanbook();
					}
				}
			}
			break;
		case R.id.collect_prod:
			// Toggles between chs and cht, switches the static labels and icon immediately, then
			// reloads names and messages through changeLange; without network the activity closes.
			if (!isclick) {
				isclick = true;
				collect_prod.setImageResource(R.drawable.product_fan_btn);
				bxly.setText("保险利益");
				tkqw.setText("条款全文");
				tbgz.setText("投保规则");
				calcu_money.setText("计算保费");
				title_text.setText("产品详情");
				backHome.setText("回到首页");
				prod_recorrect.setText("产品纠错");
				langType = "chs";
				if (IsNetConnet.isNetworkAvailable(getApplicationContext())) {
					changeLange();
				} else {
					Toast.makeText(getApplicationContext(), "当前无网络",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				isclick = false;
				collect_prod.setImageResource(R.drawable.product_jian_btn);
				bxly.setText("保險利益");
				tkqw.setText("條款全文");
				tbgz.setText("投保規則");
				calcu_money.setText("計算保費");
				title_text.setText("產品詳情");
				backHome.setText("回到首頁");
				prod_recorrect.setText("產品糾錯");
				langType = "cht";
				if (IsNetConnet.isNetworkAvailable(getApplicationContext())) {
					changeLange();
				} else {
					Toast.makeText(getApplicationContext(), "当前无网络",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;

		case R.id.mask_pop:
			mask_pop.setVisibility(View.GONE);
			break;
		case R.id.btn_back_home:
			intent = new Intent();
			intent.setClass(HKProdDetailActivity.this, HomePageActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_error_recovery:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ErrorActivity.class);
			intent.putExtra("prodkey",prodkey);
			intent.putExtra("prodname",prodname.getText().toString());
			startActivity(intent);
			break;
		// Retries the initial load, or closes the activity when still offline.
		case R.id.loading_page_fail:
			if (IsNetConnet
					.isNetworkAvailable(getApplicationContext())) {
				getData();
			} else {
				finish();
				Toast.makeText(getApplicationContext(), "当前无网络",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_nosmoke:
			btn_nosmoke.setImageResource(R.drawable.product_sex_sel);
			btn_smoke.setImageResource(R.drawable.product_sex_nor);
			// smoke 数据请求后台
			requesData("smoke", "1");
			break;
		case R.id.btn_smoke:
			btn_smoke.setImageResource(R.drawable.product_sex_sel);
			btn_nosmoke.setImageResource(R.drawable.product_sex_nor);
			// smoke 数据请求后台
			requesData("smoke", "2");
			break;
		// The request is sent only when switching away from the other currency; both flags are
		// updated so the next tap on the same button is ignored.
		case R.id.btn_dollars:
			btn_dollars.setImageResource(R.drawable.product_sex_sel);
			btn_hkd.setImageResource(R.drawable.product_sex_nor);
			// currency 数据请求后台
			if (!isUSDClick) {
				requesData("currency", "1");
				isUSDClick = true;
				isHKDClick = false;
			}
			break;
		case R.id.btn_hkd:
			btn_hkd.setImageResource(R.drawable.product_sex_sel);
			btn_dollars.setImageResource(R.drawable.product_sex_nor);
			// currency 数据请求后台
			if (!isHKDClick) {
				requesData("currency", "2");
				isHKDClick = true;
				isUSDClick = false;
			}
			break;
		// type7 starts at -1 (no preselection); payperiod uses type6 the same way.
		case R.id.calculate_safe:
			if (mothed != null) {

				setPopWindow(mothedname, type7, mothed, "safeperiod",
						calculate_text_safe, v, "type7");
			}
			break;
		case R.id.pay_year:
			// A "-" range means free entry through the dialog prefilled with qixian2; a comma list
			// opens the picker.
			if (qixian != null) {
				if (qixian.contains("-")) {
					showAlertDialog2(qixianname, calculate_text_year, qixian2);

				} else {

					setPopWindow(qixianname, type6, qixian, "payperiod",
							calculate_text_year, v, "type6");
				}

			}
			break;
		case R.id.text112:

			// The parameter code is read from the row label's tag; "1" selects the left button and
			// "2" the right.
			final HKPDparam params112 = (HKPDparam) text111.getTag();
			text112.setImageResource(R.drawable.product_sex_sel);
			text113.setImageResource(R.drawable.product_sex_nor);
			// 数据请求后台
			requesData(params112.getParamcode(), "1");
			break;
		case R.id.text113:
			final HKPDparam params113 = (HKPDparam) text111.getTag();
			text113.setImageResource(R.drawable.product_sex_sel);
			text112.setImageResource(R.drawable.product_sex_nor);
			// 数据请求后台
			requesData(params113.getParamcode(), "2");
			break;
		case R.id.text122:
			final HKPDparam params122 = (HKPDparam) text121.getTag();
			text122.setImageResource(R.drawable.product_sex_sel);
			text123.setImageResource(R.drawable.product_sex_nor);
			// 数据请求后台
			requesData(params122.getParamcode(), "1");
			break;
		case R.id.text123:
			final HKPDparam params123 = (HKPDparam) text121.getTag();
			text123.setImageResource(R.drawable.product_sex_sel);
			text122.setImageResource(R.drawable.product_sex_nor);
			// 数据请求后台
			requesData(params123.getParamcode(), "2");
			break;
		case R.id.text132:
			final HKPDparam params132 = (HKPDparam) text131.getTag();
			text132.setImageResource(R.drawable.product_sex_sel);
			text133.setImageResource(R.drawable.product_sex_nor);
			// 数据请求后台
			requesData(params132.getParamcode(), "1");
			break;
		case R.id.text133:
			final HKPDparam params133 = (HKPDparam) text131.getTag();
			text133.setImageResource(R.drawable.product_sex_sel);
			text132.setImageResource(R.drawable.product_sex_nor);
			// 数据请求后台
			requesData(params133.getParamcode(), "2");
			break;
		// Unlike makeplan this always creates the plan book, still after isEmpty and the login
		// check.
		case R.id.make_hk_plan:
			intent = new Intent();
			if (!isEmpty()) {
				if ("".equals(userid)) {
					// 如果当前还没有登录，跳转到登录界面
					intent.setClass(HKProdDetailActivity.this,
							LoginFastActivity.class);
					startActivity(intent);
				} else {
					// 制作计划书
					creatPlanbook();
				}
			}
			break;
		default:
			break;
		}
	}

	// 选择弹窗及各项的选中位置
	MenuPopPayMethod popview;
	/**
	 * Last picked position per picker; type6 and type7 start at -1 and the rest at 0.
	 */
	int type7 = -1;
	int type6 = -1;
	int type = 0;
	int type1 = 0;
	int type2 = 0;
	int type3 = 0;
	int type4 = 0;
	int type5 = 0;

	/**
	 * Splits data on commas into str and shows a bottom picker titled name. The initial highlight
	 * is the position of the tag's current value: "5,10,20" with value "10" gives 1, and a value
	 * not in the list gives -1. Choosing writes the text into tv, sends it through requesData and
	 * stores its position in the field named by types.
	 */
	public void setPopWindow(String name, int index, String data,
			final String paramCode, final TextView tv, View v,
			final String types) {
		if (data != null) {
			str = new ArrayList<String>();
			String[] string = data.split(",");
			for (String string2 : string) {
				str.add(string2);
			}
			// tv's tag must be the HKPDparam whose value is being picked.
			if (!"".equals(((HKPDparam) tv.getTag()).getParamvalue())) {
				index = str.indexOf(((HKPDparam) tv.getTag()).getParamvalue());
			}
			// A new MenuPopPayMethod is built on every call.
			popview = new MenuPopPayMethod(name, index, str,
					R.layout.pop_paymethod, getApplicationContext(), new MenuPopPayMethod.BackResults() {
				@Override
				public void sendResult(String result, int position) {
					tv.setText(result);
					requesData(paramCode, result);

					if ("type".equals(types)) {
						type = str.indexOf(result);
					} else if ("type1".equals(types)) {
						type1 = str.indexOf(result);
					} else if ("type2".equals(types)) {
						type2 = str.indexOf(result);
					} else if ("type3".equals(types)) {
						type3 = str.indexOf(result);
					} else if ("type4".equals(types)) {
						type4 = str.indexOf(result);
					} else if ("type5".equals(types)) {
						type5 = str.indexOf(result);
					} else if ("type6".equals(types)) {
						type6 = str.indexOf(result);
					} else if ("type7".equals(types)) {
						type7 = str.indexOf(result);
					}

				}
			});

			if (popview != null) {
				if (popview.isShowing()) {
					popview.dismiss();
				} else {
					popview.showAtLocation(v,
							android.view.Gravity.BOTTOM | Gravity.NO_GRAVITY, 0,
							0);
				}

			}
		}
	}

	// 判断数据是否为空
	public boolean isEmpty() {

		// Returns true after a toast at the first parameter that blocks the plan book, otherwise
		// false.
		for (HKPDparam p : pdparam) {
			// Names with 金额, 金額, 保费 or 保費 after their first character need a value within the
			// "low-high" range; with "1000-50000", an empty value or 60000 is refused.
			if (p.getParamname().indexOf("金额") > 0
					|| p.getParamname().indexOf("金額") > 0
					|| p.getParamname().indexOf("保费") > 0
					|| p.getParamname().indexOf("保費") > 0) {
				String[] str = p.getParamrange().split("-");
				if ("".equals(p.getParamvalue())) {
					if ("cht".equals(langType)) {
						Toast.makeText(getApplicationContext(),
								"請填寫" + p.getParamname() + p.getParamrange(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"请填写" + p.getParamname() + p.getParamrange(),
								Toast.LENGTH_SHORT).show();

					}
					return true;
				} else if (Long.parseLong(p.getParamvalue()) > Long
						.parseLong(str[1].trim())
						|| Long.parseLong(p.getParamvalue()) < Long
								.parseLong(str[0].trim())) {
					if ("cht".equals(langType)) {
						Toast.makeText(getApplicationContext(),
								"請填寫正確的" + p.getParamname() + p.getParamrange(), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								"请填写正确的" + p.getParamname() + p.getParamrange(), Toast.LENGTH_SHORT)
								.show();
					}

					return true;
				}
			}
			// Typed (type 0) and picked (type 1) parameters must be non-empty; these prompts use
			// simplified script whatever langType is.
			if ("0".equals(p.getParamtype())) {
				if ("".equals(p.getParamvalue())) {
					Toast.makeText(getApplicationContext(),
							"请填写" + p.getParamname(), Toast.LENGTH_SHORT)
							.show();
					return true;
				}
			} else if ("1".equals(p.getParamtype())) {
				if ("".equals(p.getParamvalue())) {
					// 请选中
					Toast.makeText(getApplicationContext(),
							"请选择" + p.getParamname(), Toast.LENGTH_SHORT)
							.show();
					return true;
				}
			}
		}
		return false;
	}

	// 保存
	public void save() {
		// Requires a name and, when hasage, an age; then picks one of three branches by which of
		// ageRange and feeRange are set. When both are empty nothing further happens.
		if (TextUtils.isEmpty(edit_name.getText().toString())) {
			HKPDparam pram = (HKPDparam) edit_name.getTag();
			Toast.makeText(HKProdDetailActivity.this,
					"请填写" + pram.getParamname(), Toast.LENGTH_SHORT).show();
		} else if ((hasage && TextUtils.isEmpty(calculate_age.getText()
				.toString()))) {
			HKPDparam pram = (HKPDparam) calculate_age.getTag();
			Toast.makeText(HKProdDetailActivity.this,
					"请填写" + pram.getParamname(), Toast.LENGTH_SHORT).show();

		} else if (!(TextUtils.isEmpty(ageRange))
				&& !(TextUtils.isEmpty(feeRange))) {
			// The loop checks the first five type-0 values (text12 to text52) against their
			// "low-high" ranges from paramsList, stopping at the first failure.
			int m = 0;
			for (int i = 0; i < paramsList.size(); i++) {
				HKParams pDparam2 = paramsList.get(i);
				if (!("sex".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("age".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("custname".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("smoke".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("payperiod".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("currency".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("cover".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("aditlcover"
								.equalsIgnoreCase(pDparam2.getParamcode()))
						&& ("0".equals(pDparam2.getParamtype()))) {

					if (m == 0) {
						if (TextUtils.isEmpty(text12.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text12.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 1) {
						if (TextUtils.isEmpty(text22.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text22.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					} else if (m == 2) {
						if (TextUtils.isEmpty(text32.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text32.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 3) {
						if (TextUtils.isEmpty(text42.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text42.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 4) {
						if (TextUtils.isEmpty(text52.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text52.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					}
					m++;
				}
			}
			// Age must be within ageRange, e.g. 17 against "18-60" is refused with the range in
			// the message.
			String[] ages = ageRange.split("-");
			String ageStr = calculate_age.getText().toString();
			int ageInt = Integer.parseInt(ageStr);
			String baoeStr = calculate_money.getText().toString();
			HKPDparam pramage = (HKPDparam) calculate_age.getTag();
			if (ageInt < Integer.parseInt(ages[0])
					|| ageInt > Integer.parseInt(ages[1])) {
				Toast.makeText(getApplicationContext(),
						pramage.getParamname() + "范围为" + ageRange,
						Toast.LENGTH_SHORT).show();

			} else {
				// 计算保费
				calculateFee();
			}

		} else if (TextUtils.isEmpty(ageRange)
				&& !(TextUtils.isEmpty(feeRange))) {

			// Same slot checks as above, followed by a check of the aditlcover amount against
			// feeRange.
			int m = 0;
			for (int i = 0; i < paramsList.size(); i++) {
				HKParams pDparam2 = paramsList.get(i);
				if (!("sex".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("age".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("custname".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("smoke".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("payperiod".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("currency".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("cover".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("aditlcover"
								.equalsIgnoreCase(pDparam2.getParamcode()))
						&& ("0".equals(pDparam2.getParamtype()))) {

					if (m == 0) {
						if (TextUtils.isEmpty(text12.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text12.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 1) {
						if (TextUtils.isEmpty(text22.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text22.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					} else if (m == 2) {
						if (TextUtils.isEmpty(text32.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text32.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 3) {
						if (TextUtils.isEmpty(text42.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text42.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 4) {
						if (TextUtils.isEmpty(text52.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text52.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					}
					m++;
				}
			}
			String[] baoe = feeRange.split("-");
			String baoStr = calculate_money.getText().toString();
			HKPDparam pram = (HKPDparam) calculate_money.getTag();
			// A value containing any non-digit skips the range check and goes straight to
			// calculateFee, e.g. "1,000".
			if (!isNum(baoStr)) {
				// 计算保费
				calculateFee();
			} else {

				int baoeInt = Integer.parseInt(baoStr);
				if (baoeInt < Integer.parseInt(baoe[0])
						|| baoeInt > Integer.parseInt(baoe[1])) {
					Toast.makeText(getApplicationContext(),
							pram.getParamname() + "范围为" + feeRange,
							Toast.LENGTH_SHORT).show();
				} else {
					// 计算保费
					calculateFee();
				}

			}

		} else if (!(TextUtils.isEmpty(ageRange))
				&& (TextUtils.isEmpty(feeRange))) {

			// Same slot checks, followed by the age check against ageRange.
			int m = 0;
			for (int i = 0; i < paramsList.size(); i++) {
				HKParams pDparam2 = paramsList.get(i);
				if (!("sex".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("age".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("custname".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("smoke".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("payperiod".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("currency".equalsIgnoreCase(pDparam2
								.getParamcode()))
						&& !("cover".equalsIgnoreCase(pDparam2.getParamcode()))
						&& !("aditlcover"
								.equalsIgnoreCase(pDparam2.getParamcode()))
						&& ("0".equals(pDparam2.getParamtype()))) {

					if (m == 0) {
						if (TextUtils.isEmpty(text12.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text12.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 1) {
						if (TextUtils.isEmpty(text22.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text22.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					} else if (m == 2) {
						if (TextUtils.isEmpty(text32.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text32.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 3) {
						if (TextUtils.isEmpty(text42.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();

							break;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text42.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else if (m == 4) {
						if (TextUtils.isEmpty(text52.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请填写正确的" + pDparam2.getParamname(),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (!(TextUtils.isEmpty(pDparam2
								.getParamrange()))) {
							String[] feeranges = pDparam2.getParamrange().split(
									"-");
							int begin_fee = Integer.parseInt(feeranges[0]);
							int end_fee = Integer.parseInt(feeranges[1]);
							int age = Integer.parseInt(text52.getText()
									.toString());
							if (age < begin_fee || age > end_fee) {
								Toast.makeText(getApplicationContext(),
										"请填写正确的" + pDparam2.getParamname(),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					}
					m++;
				}
			}

			String[] ages = ageRange.split("-");
			String ageStr = calculate_age.getText().toString();
			int ageInt = Integer.parseInt(ageStr);
			if (ageInt < Integer.parseInt(ages[0])
					|| ageInt > Integer.parseInt(ages[1])) {
				HKPDparam pram = (HKPDparam) calculate_age.getTag();
				Toast.makeText(getApplicationContext(),
						pram.getParamname() + "范围为" + ageRange,
						Toast.LENGTH_SHORT).show();
			} else {
				// 计算保费
				calculateFee();
			}
		}
	}

	// 请求提取数据：
	public void requesData(String paramCode, String paramValue) {
		// Sends all of pdparam to HKP_02_1 with the entry matching paramCode replaced by
		// paramValue and flagged paramchange "Y", then rebuilds pdparam and the form from the
		// reply. The reply can change other values and ranges, and it carries the fee once every
		// value is filled.
		loading_view.setVisibility(View.VISIBLE);
		// Before the first successful calculation the premium field is left as it is.
		if (!isFirstCal) {
			calculate_premium.setText("计算中...");
		}
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();
		// 滚动到最下面
		if ("cover".equals(paramCode) || "fee".equals(paramCode)) {
			detail_head.fullScroll(ScrollView.FOCUS_DOWN);
		}
		try {
			for (HKPDparam p : pdparam) {
				JSONObject object = new JSONObject();
				// Matching is exact and case-sensitive, and any entry with the same code receives
				// the new value.
				if (p.getParamcode().equals(paramCode)) {
					object.put("paramcode", paramCode);
					object.put("paramname", p.getParamname());
					object.put("paramrange", p.getParamrange());
					object.put("paramchange", "Y");
					object.put("parammsg", p.getParammsg());
					object.put("paramvalue", paramValue);
					object.put("paramtype", p.getParamtype());

				} else {
					object.put("paramcode", p.getParamcode());
					object.put("paramname", p.getParamname());
					object.put("paramrange", p.getParamrange());
					object.put("paramchange", p.getParamchange());
					object.put("parammsg", p.getParammsg());
					object.put("paramvalue", p.getParamvalue());
					object.put("paramtype", p.getParamtype());
				}
				arr.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			obj.put("prodkey", prodkey);
			obj.put("lang", langType);
			obj.put("param", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		XutilsRequest.request(Constant.HKP_02_1, getApplicationContext(), obj.toString(),
				new IRequestable() {

					@Override
					public void requestGetData(String data) {
						// The prefix reflects the currency flags as they stand before this reply's
						// currency entry is read below.
						if (isHKDClick) {
							everypremium.setText("首期保费HK$ ");
						} else {
							everypremium.setText("首期保费$ ");
						}
						// isCalculate is cleared here and set true again by calculateFee's reply.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("isCalculate", false);
						editor.commit();
						paramsList = GetParamsParser.getHKJson(data);
						// An empty reply leaves the old list in place; otherwise pdparam is
						// rebuilt in reply order from copies of the parsed entries.
						if (paramsList.size() > 0) {
							pdparam.clear();
						}
						for (int i = 0; i < paramsList.size(); i++) {
							HKParams params = paramsList.get(i);
							HKPDparam pDparam = new HKPDparam();
							pDparam.setParamcode(params.getParamcode());
							pDparam.setParamname(params.getParamname());
							pDparam.setParamrange(params.getParamrange());
							pDparam.setParamtype(params.getParamtype());
							pDparam.setParamvalue(params.getParamvalue());
							pDparam.setParamchange(params.getParamchange());
							pDparam.setParammsg(params.getParammsg());
							pdparam.add(pDparam);

							if ("sex".equals(params.getParamcode())) {
								sexvalue = params.getParamvalue();
								btn_man.setTag(pDparam);
								if ("1".equals(sexvalue)) {
									btn_man.setImageResource(R.drawable.product_sex_sel);
									btn_woman.setImageResource(R.drawable.product_sex_nor);
								} else {
									btn_man.setImageResource(R.drawable.product_sex_nor);
									btn_woman.setImageResource(R.drawable.product_sex_sel);
								}

							}

							else if ("age".equals(params.getParamcode())) {
								// Fields with focus are left alone; the shown age is replaced only
								// after its dialog was opened, while hint, tag and ageRange follow
								// the reply.
								if (!calculate_age.hasFocus()) {
									if (isAgeChange) {
										calculate_age.setText(params
												.getParamvalue());
										isAgeChange = false;
									}
									calculate_age.setHint(params
											.getParamrange());
									calculate_age.setTag(pDparam);
									ageRange = params.getParamrange();
								}
							} else if ("custname".equals(params.getParamcode())) {
								// The name text is replaced only after its dialog was opened, and
								// the tag is refreshed when the field has no focus.
								if (!edit_name.hasFocus()) {
									if (isNameChange) {
										edit_name.setText(params
												.getParamvalue());
										isNameChange = false;
									}
									edit_name.setTag(pDparam);
								}

							} else if ("currency".equals(params.getParamcode())) {
								// Repeats the initActivityUI currency binding and sets the flag
								// for whichever currency the server now reports.
								currency.setText(params.getParamname());
								String range = params.getParamrange();
								currencyvalue = params.getParamvalue();
								if (range.contains(",")) {
									btn_dollars_txt.setText(range.split(",")[0]);
									if (range.split(",").length > 1) {
										btn_hkd_txt.setText(range.split(",")[1]);
									} else {
										btn_hkd.setVisibility(View.GONE);
									}
								}
								currencyvalue = params.getParamvalue();
								if ("1".equals(currencyvalue)) {
									isUSDClick = true;
									btn_dollars.setImageResource(R.drawable.product_sex_sel);
									btn_hkd.setImageResource(R.drawable.product_sex_nor);
								} else {
									isHKDClick = true;
									btn_hkd.setImageResource(R.drawable.product_sex_sel);
									btn_dollars.setImageResource(R.drawable.product_sex_nor);
								}
							} else if ("payperiod".equals(params.getParamcode())) {
								// The click handler is re-attached for comma or "-" ranges and
								// removed when neither appears, so a fixed period stops being
								// editable.
								calculate_text_year.setText(params
										.getParamvalue());
								qixian = params.getParamrange();
								qixian2 = params.getParamvalue();
								calculate_text_year.setTag(pDparam);
								if (qixian.indexOf(",") > 0) {
									calculate_text_year_more
											.setVisibility(View.VISIBLE);
									findViewById(R.id.pay_year)
											.setOnClickListener(
													HKProdDetailActivity.this);
								} else if (qixian.indexOf("-") > 0) {
									calculate_text_year.setHint(qixian);
									calculate_text_year_more
											.setVisibility(View.GONE);
									findViewById(R.id.pay_year)
											.setOnClickListener(
													HKProdDetailActivity.this);
								} else if (qixian.indexOf(",") < 0
										&& qixian.indexOf("-") < 0) {
									findViewById(R.id.pay_year)
											.setOnClickListener(null);
								}
								// Same caret split as in initActivityUI: "a^b^c" shows "a" and
								// "b".
								if (!"".equals(params.getParammsg())) {
									tip_payperiod
											.setVisibility(View.VISIBLE);
									if (params.getParammsg().contains("^")) {
										String[] str = params.getParammsg()
												.split("\\^");
										int start = params.getParammsg()
												.indexOf("^");
										int end = params.getParammsg()
												.lastIndexOf("^");
										String text = params.getParammsg()
												.substring(start + 1, end > start ? end : params.getParammsg().length());
										tip_payperiod_1.setText(str[0]);
										tip_payperiod_2.setText(text);
									} else {
										tip_payperiod_1.setText(params
												.getParammsg());
										tip_payperiod_2
												.setVisibility(View.GONE);
									}
								}
							}

							else if ("safeperiod".equals(params.getParamcode())) {
								// The picker reads mothed, so updating it here keeps the options
								// current.
								calculate_text_safe.setText(params
										.getParamvalue());
								mothed = params.getParamrange();
								calculate_text_safe.setTag(pDparam);
							}

							else if ("cover".equals(params.getParamcode())) {
								// feeRange follows the reply so save checks against the latest
								// range; the tip split matches initActivityUI.
								calculate_text_between.setText(params
										.getParamvalue());
								deadline = params.getParamrange();
								deadline2 = params.getParamvalue();
								calculate_text_between.setTag(pDparam);
								calculate_betweenname.setText(params
										.getParamname());
								calculate_text_between.setHint(params
										.getParamrange());
								feeRange = params.getParamrange();
								if (!"".equals(params.getParammsg())) {
									money_layout
											.setVisibility(View.VISIBLE);
									if (params.getParammsg().contains("^")) {
										tip_money_1.setVisibility(View.VISIBLE);
										tip_money_2.setVisibility(View.VISIBLE);
										int start = params.getParammsg()
												.indexOf("^");
										int end = params.getParammsg()
												.lastIndexOf("^");
										String text = params.getParammsg()
												.substring(start + 1, end > start ? end : params.getParammsg().length());
										String[] str = params.getParammsg()
												.split("\\^");
										tip_money_1.setText(text);
										if (str.length == 3) {
											tip_money_2.setText(str[2]);
										} else {
											tip_money_2.setVisibility(View.GONE);
										}
									} else {
										tip_money_1.setVisibility(View.GONE);
										tip_money_2.setVisibility(View.VISIBLE);
										tip_money_2.setText(params
												.getParammsg());
									}
								} else {
									money_layout.setVisibility(View.GONE);
								}
							}

							else if ("aditlcover".equals(params.getParamcode())) {
								// aditlcover is skipped while its field has focus.
								if (!calculate_money.hasFocus()) {
									calculate_money.setText(params
											.getParamvalue());
									calculate_money.setTag(pDparam);
								}
							}

						}

						try {
							JSONObject obj = new JSONObject(data);
							// The fee is shown large and bold only when canCalFee finds every
							// value filled, otherwise a dash placeholder; "元" is stripped, so
							// "12,345元" shows "12,345".
							if (obj.has("fee")) {
								if (canCalFee()) {
									fee = obj.getString("fee");
									calculate_premium.setTextSize(24);
									calculate_premium.setTypeface(
											Typeface.DEFAULT, Typeface.BOLD);
									calculate_premium.setText(obj.getString(
											"fee").replaceAll("元", ""));
								} else {
									calculate_premium.setTextSize(14);
									calculate_premium.setText("— —");
								}
							}
							// Stores hasplan and sets the makeplan caption and background: "Y" to
							// make, anything else to request.
							if (obj.has("hasplan")) {
								hasplan = obj.getString("hasplan");
								if ("Y".equalsIgnoreCase(obj
										.getString("hasplan"))) {
									// 制作计划书
									makeplan.setText("制作计划书");
									makeplan.setBackgroundResource(R.drawable.planbook_selector);
								} else {
									// 索取计划书
									makeplan.setText("索取计划书");
									makeplan.setBackgroundResource(R.drawable.hk_plan_selector);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Refills the type-1 slots in reply order with fresh tag copies; click
						// handlers and arrow visibility set by initActivityUI are not changed
						// here.
						int n = 0;
						for (int i = 0; i < paramsList.size(); i++) {
							HKParams pDparam = paramsList.get(i);
							if (!("sex".equalsIgnoreCase(pDparam
									.getParamcode()))
									&& !("age".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("custname".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("smoke".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("payperiod".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("currency".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("cover".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("safeperiod".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("aditlcover"
											.equalsIgnoreCase(pDparam
													.getParamcode()))) {
								HKPDparam pDparam2 = new HKPDparam();
								pDparam2.setParamcode(pDparam.getParamcode());
								pDparam2.setParamname(pDparam.getParamname());
								pDparam2
										.setParamrange(pDparam.getParamrange());
								pDparam2.setParamtype(pDparam.getParamtype());
								pDparam2.setParamvalue(pDparam.getParamvalue());
								if ("1".equals(pDparam.getParamtype())) {
									if (n == 0) {
										ext6.setVisibility(View.VISIBLE);
										ext53.setVisibility(View.VISIBLE);

										text61.setText(pDparam.getParamname());
										text62.setText(pDparam.getParamvalue());
										text62.setTag(pDparam2);
										if (!"".equals(pDparam.getParammsg())) {
											tip_ext6.setVisibility(View.VISIBLE);
											tip_ext6
													.setText(pDparam.getParammsg());
										}
									} else if (n == 1) {
										ext7.setVisibility(View.VISIBLE);
										ext63.setVisibility(View.VISIBLE);
										text71.setText(pDparam.getParamname());
										text72.setText(pDparam.getParamvalue());
										text72.setTag(pDparam2);
										if (!"".equals(pDparam.getParammsg())) {
											tip_ext7.setVisibility(View.VISIBLE);
											tip_ext7
													.setText(pDparam.getParammsg());
										}

									} else if (n == 2) {
										ext8.setVisibility(View.VISIBLE);
										ext73.setVisibility(View.VISIBLE);
										text81.setText(pDparam.getParamname());
										text82.setText(pDparam.getParamvalue());
										text82.setTag(pDparam2);
										if (!"".equals(pDparam.getParammsg())) {
											tip_ext8.setVisibility(View.VISIBLE);
											tip_ext8
													.setText(pDparam.getParammsg());
										}

									} else if (n == 3) {
										ext9.setVisibility(View.VISIBLE);
										ext83.setVisibility(View.VISIBLE);
										text91.setText(pDparam.getParamname());
										text92.setText(pDparam.getParamvalue());
										text92.setTag(pDparam2);
										if (!"".equals(pDparam.getParammsg())) {
											tip_ext9.setVisibility(View.VISIBLE);
											tip_ext9
													.setText(pDparam.getParammsg());
										}
									} else if (n == 4) {
										ext10.setVisibility(View.VISIBLE);
										ext93.setVisibility(View.VISIBLE);
										ext103.setVisibility(View.GONE);

										text101.setText(pDparam.getParamname());
										text102.setText(pDparam.getParamvalue());
										text102.setTag(pDparam2);
										if (!"".equals(pDparam.getParammsg())) {
											tip_ext10
													.setVisibility(View.VISIBLE);
											tip_ext10
													.setText(pDparam.getParammsg());
										}
									}
									n++;
								}
							}
						}

						// Refills the type-0 slots; here the hint is the raw range rather than
						// JudgeRangeUtil's version.
						int m = 0;
						for (int i = 0; i < paramsList.size(); i++) {
							HKParams pDparam = paramsList.get(i);
							if (!("sex".equalsIgnoreCase(pDparam
									.getParamcode()))
									&& !("age".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("custname".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("smoke".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("payperiod".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("currency".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("cover".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("safeperiod".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("aditlcover"
											.equalsIgnoreCase(pDparam
													.getParamcode()))) {
								HKPDparam pDparam2 = new HKPDparam();
								pDparam2.setParamcode(pDparam.getParamcode());
								pDparam2.setParamname(pDparam.getParamname());
								pDparam2
										.setParamrange(pDparam.getParamrange());
								pDparam2.setParamtype(pDparam.getParamtype());
								pDparam2.setParamvalue(pDparam.getParamvalue());
								pDparam2.setParammsg(pDparam.getParammsg());

								if ("0".equals(pDparam.getParamtype())) {
									if (m == 0) {
										findViewById(R.id.toubaobaoe1)
												.setVisibility(View.VISIBLE);
										ext1.setVisibility(View.VISIBLE);

										text12.setHint(pDparam.getParamrange());

										if (!"".equals(pDparam.getParammsg())) {
											tip_ext1.setVisibility(View.VISIBLE);
											tip_ext1
													.setText(pDparam.getParammsg());
										}

										// A field with focus keeps what the user is typing.
										if (!text12.hasFocus()) {
											text12.setText(pDparam.getParamvalue());
										}
										text11.setText(pDparam.getParamname());
										text12.setTag(pDparam2);

									} else if (m == 1) {
										ext2.setVisibility(View.VISIBLE);
										ext13.setVisibility(View.VISIBLE);

										text22.setHint(pDparam.getParamrange());

										if (!"".equals(pDparam.getParammsg())) {
											tip_ext2.setVisibility(View.VISIBLE);
											tip_ext2.setText(pDparam
													.getParammsg());
										}
										if (!text22.hasFocus()) {
											text22.setText(pDparam.getParamvalue());
										}
										text21.setText(pDparam.getParamname());
										text22.setTag(pDparam2);

									} else if (m == 2) {
										ext3.setVisibility(View.VISIBLE);
										ext23.setVisibility(View.VISIBLE);

										text32.setHint(pDparam.getParamrange());

										if (!"".equals(pDparam.getParammsg())) {
											tip_ext3.setVisibility(View.VISIBLE);
											tip_ext3.setText(pDparam
													.getParammsg());
										}
										if (!text32.hasFocus()) {
											text32.setText(pDparam.getParamvalue());
										}
										text31.setText(pDparam.getParamname());
										text32.setTag(pDparam2);
									} else if (m == 3) {
										ext4.setVisibility(View.VISIBLE);
										ext33.setVisibility(View.VISIBLE);

										text42.setHint(pDparam.getParamrange());

										if (!"".equals(pDparam.getParammsg())) {
											tip_ext4.setVisibility(View.VISIBLE);
											tip_ext4.setText(pDparam
													.getParammsg());
										}
										if (!text42.hasFocus()) {
											text42.setText(pDparam.getParamvalue());
										}
										text41.setText(pDparam.getParamname());
										text42.setTag(pDparam2);
									} else if (m == 4) {
										ext5.setVisibility(View.VISIBLE);
										ext43.setVisibility(View.VISIBLE);
										ext53.setVisibility(View.GONE);

										text51.setText(pDparam.getParamname());

										text52.setHint(pDparam.getParamrange());

										if (!"".equals(pDparam.getParammsg())) {
											tip_ext5.setVisibility(View.VISIBLE);
											tip_ext5.setText(pDparam
													.getParammsg());
										}
										if (!text52.hasFocus()) {
											text52.setText(pDparam.getParamvalue());
										}
										text52.setTag(pDparam2);

									}
									m++;
								}

							}
						}

						// Type-2 rows are rebuilt from the new pdparam rather than paramsList, so
						// the tags are the list's own entries.
						int k = 0;
						for (int i = 0; i < pdparam.size(); i++) {
							HKPDparam pDparam = pdparam.get(i);
							if (!("sex".equalsIgnoreCase(pDparam.getParamcode()))
									&& !("age".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("custname".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("smoke".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("payperiod".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("currency".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("cover".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("safeperiod".equalsIgnoreCase(pDparam
											.getParamcode()))
									&& !("aditlcover"
											.equalsIgnoreCase(pDparam
													.getParamcode()))) {
								if ("2".equals(pDparam.getParamtype())) {
									if (k == 0) {
										ext11.setVisibility(View.VISIBLE);
										ext103.setVisibility(View.VISIBLE);

										text111.setText(pDparam.getParamname());
										String range = pDparam.getParamrange();
										ext11Value = pDparam.getParamvalue();
										text111.setTag(pDparam);
										text112_txt.setText(range.split(",")[0]);
										text113_txt.setText(range.split(",")[1]);
										if (!"".equals(pDparam.getParammsg())) {
											tip_ext11.setVisibility(View.VISIBLE);
											tip_ext11
													.setText(pDparam.getParammsg());
										} else {
											tip_ext11.setVisibility(View.GONE);
										}

										if ("1".equals(pDparam.getParamvalue())) {
											text112.setImageResource(R.drawable.product_sex_sel);
											text113.setImageResource(R.drawable.product_sex_nor);
										} else {
											text113.setImageResource(R.drawable.product_sex_sel);
											text112.setImageResource(R.drawable.product_sex_nor);
										}
									} else if (k == 1) {
										ext12.setVisibility(View.VISIBLE);
										ext113.setVisibility(View.VISIBLE);
										text121.setText(pDparam.getParamname());
										String range = pDparam.getParamrange();
										ext12Value = pDparam.getParamvalue();
										text121.setTag(pDparam);
										text122_txt.setText(range.split(",")[0]);
										text123_txt.setText(range.split(",")[1]);

										if (!"".equals(pDparam.getParammsg())) {
											tip_ext12.setVisibility(View.VISIBLE);
											tip_ext12
													.setText(pDparam.getParammsg());
										} else {
											tip_ext12.setVisibility(View.GONE);
										}

										if ("1".equals(pDparam.getParamvalue())) {
											text122.setImageResource(R.drawable.product_sex_sel);
											text123.setImageResource(R.drawable.product_sex_nor);
										} else {
											text123.setImageResource(R.drawable.product_sex_sel);
											text122.setImageResource(R.drawable.product_sex_nor);
										}
									} else if (k == 2) {
										ext_13.setVisibility(View.VISIBLE);
										ext123.setVisibility(View.VISIBLE);
										text131.setText(pDparam.getParamname());
										String range = pDparam.getParamrange();
										ext13Value = pDparam.getParamvalue();
										text131.setTag(pDparam);
										text132_txt.setText(range.split(",")[0]);
										text133_txt.setText(range.split(",")[1]);
										if (!"".equals(pDparam.getParammsg())) {
											tip_ext13.setVisibility(View.VISIBLE);
											tip_ext13
													.setText(pDparam.getParammsg());
										} else {
											tip_ext13.setVisibility(View.GONE);
										}
										if ("1".equals(pDparam.getParamvalue())) {
											text132.setImageResource(R.drawable.product_sex_sel);
											text133.setImageResource(R.drawable.product_sex_nor);
										} else {
											text133.setImageResource(R.drawable.product_sex_sel);
											text132.setImageResource(R.drawable.product_sex_nor);
										}
									}
									k++;
								}
							}
						}

						// Hides the spinner only after the whole reply has been applied.
						loading_view.setVisibility(View.GONE);
					}

					@Override
					public void requestFaile(String data) {

					}
				});
	}

	// 判断是否需要计算保费

	public boolean canCalFee() {
		// True when the list is empty or every parameter has a non-empty value; one empty value
		// makes it false.
		if (pdparam.size() > 0) {
			for (HKPDparam param : pdparam) {
				if ("".equals(param.getParamvalue())) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	// 计算保费:
	public void calculateFee() {
		// Posts prodkey and pdparam (code, name, range, value and type only, no lang) to HKP_06. A
		// reply with a fee stores fee and hasplan and updates the makeplan button, and isCalculate
		// is set true after any reply.
		editor = preferences.edit();
		editor.commit();
		// Before the first result the premium field keeps its content.
		if (!isFirstCal) {
			calculate_premium.setText("计算中...");
		}

		JSONObject object = new JSONObject();
		JSONArray arr = new JSONArray();
		try {
			for (HKPDparam p : pdparam) {
				JSONObject obj = new JSONObject();
				obj.put("paramcode", p.getParamcode());
				obj.put("paramname", p.getParamname());
				obj.put("paramrange", p.getParamrange());
				obj.put("paramvalue", p.getParamvalue());
				obj.put("paramtype", p.getParamtype());
				arr.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			object.put("prodkey", prodkey);
			object.put("param", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a reply has fee but no hasplan, getString throws inside the try, so the button update
		// and first-result steps are skipped.
		XutilsRequest.request(Constant.HKP_06, getApplicationContext(),
				object.toString(), new IRequestable() {

					@Override
					public void requestGetData(String data) {
						try {
							JSONObject object = new JSONObject(data);
							if (object.has("fee")) {
								fee = object.getString("fee");
								hasplan = object.getString("hasplan");
								if ("N".equalsIgnoreCase(hasplan)) {
									makeplan.setText("索取计划书");
									makeplan.setBackgroundColor(Color
											.parseColor("#ffab58"));
									makeplan.setBackgroundResource(R.drawable.hk_plan_selector);
								} else {
									makeplan.setText("制作计划书");
									makeplan.setBackgroundResource(R.drawable.planbook_selector);
								}
								// The first fee reveals the plan button and relabels the calculate
								// button; later replies only refresh fee and the button style.
								if (isFirstCal) {
									isFirstCal = false;
									makeplan.setVisibility(View.VISIBLE);
									calculate_save.setText("重新算费 ");
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("isCalculate", true);
						editor.commit();
					}

					@Override
					public void requestFaile(String data) {

					}
				});

	}

	// 制作计划书：
	public void creatPlanbook() {
		// Builds the plan-book request from paramsList, the latest requesData reply, or an empty
		// array if none has arrived.
		JSONArray arr = new JSONArray();
		if (paramsList != null) {
			for (HKParams p : paramsList) {
				JSONObject object = new JSONObject();
				try {
					object.put("paramcode", p.getParamcode());
					object.put("paramname", p.getParamname());
					object.put("paramrange", p.getParamrange());
					object.put("paramtype", p.getParamtype());
					object.put("paramvalue", p.getParamvalue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				arr.put(object);
			}
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", userid);
			obj.put("prodkey", prodkey);
			// fee is sent as "result"; it is null until a fee has been received.
			obj.put("result", fee);
			obj.put("param", arr);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request(Constant.HKP_07, getApplicationContext(), obj.toString(),
				new IRequestable() {

					@Override
					public void requestGetData(String data) {
						try {
							JSONObject obj = new JSONObject(data);
							// Status 0 opens HKPlanActivity with the returned planurl plus the
							// name, language, logo and product name shown here.
							if (obj.has("status")
									&& "0".equals(obj.getString("status"))) {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										HKPlanActivity.class);
								intent.putExtra("custname", edit_name.getText()
										.toString());
								intent.putExtra("planurl",
										obj.getString("planurl"));
								intent.putExtra("lang", langType);
								intent.putExtra("prodlogo", complogo);
								intent.putExtra("prodname", prodname.getText()
										.toString());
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	// 当活动回到前台的时候，获取userid
	@Override
	protected void onStart() {
		// Re-reads userid each time the activity becomes visible, so the makeplan checks see a
		// value saved while another activity was in front.
		super.onStart();
		userid = preferences.getString("userid", "");
	}

	/**
	 * 利用正则表达式判断字符串是否是数字
	 * 
	 */
	public boolean isNum(String num) {
		// Matches strings made only of digits; because of "*" the empty string matches too: "1200"
		// true, "1,200" false.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	String ext11Value, ext12Value, ext13Value;
	/**
	 * Currency value from the latest binding; "1" means the dollars button is selected.
	 */
	String currencyvalue;
	private String prodtype;

	// 当语言切换时，重新加载数据
	public void changeLange() {
		// Sends the current pdparam with the new lang to HKP_09 so entered values are posted along
		// with the switch; status 0 rebinds the form through initActivityUI, and status 1 or a
		// failure shows the retry page.
		detail_head.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);
		loading_page_fail.setVisibility(View.GONE);
		btn_more.setVisibility(View.GONE);
		JSONArray arr = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			// Unlike calculateFee, this also sends paramchange and parammsg for each parameter.
			for (HKPDparam p : pdparam) {
				JSONObject obj = new JSONObject();
				obj.put("paramcode", p.getParamcode());
				obj.put("paramname", p.getParamname());
				obj.put("paramrange", p.getParamrange());
				obj.put("paramtype", p.getParamtype());
				obj.put("paramvalue", p.getParamvalue());
				obj.put("paramchange", p.getParamchange());
				obj.put("parammsg", p.getParammsg());
				arr.put(obj);
			}
			object.put("lang", langType);
			object.put("param", arr);
			object.put("prodkey", prodkey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		long start = System.currentTimeMillis();
		XutilsRequest.request(Constant.HKP_09, getApplicationContext(),
				object.toString(), new IRequestable() {

					@Override
					public void requestGetData(String data) {
						try {
							JSONObject obj = new JSONObject(data);
							// A missing status throws JSONException, which is caught and leaves
							// the loading page showing.
							if ("0".equals(obj.getString("status"))) {

								prodname.setText(obj.getString("prodname"));
								prodsDetials = GetProdsParser.getHKJson(data);
								if (pdparam != null) {
									pdparam.clear();
								}
								pdparam = prodsDetials.getParam();
								initActivityUI();
								loading_page.setVisibility(View.GONE);
								detail_head.setVisibility(View.VISIBLE);
								rootview.setVisibility(View.VISIBLE);
								btn_more.setVisibility(View.VISIBLE);

							} else if (obj.has("status")
									&& "1".equals(obj.getString("status"))) {
								loading_page.setVisibility(View.GONE);
								loading_page_fail.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestFaile(String data) {
						loading_page.setVisibility(View.GONE);
						loading_page_fail.setVisibility(View.VISIBLE);
					}
				});

	}

	public void requestPlanbook() {
		// Posts pdparam with userid and prodkey to HKP_08, adding the stored phone number and user
		// name as tel and custname; status 0 shows the HKRequestPB popup.
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();
		try {
			for (HKPDparam p : pdparam) {
				JSONObject object = new JSONObject();
				object.put("paramcode", p.getParamcode());
				object.put("paramname", p.getParamname());
				object.put("paramrange", p.getParamrange());
				object.put("paramvalue", p.getParamvalue());
				object.put("paramtype", p.getParamtype());
				arr.put(object);
			}

			obj.put("userid", userid);
			obj.put("prodkey", prodkey);
			obj.put("param", arr);
			// Both values come from the GetDevice preferences and default to empty strings.
			obj.put("tel", preferences.getString("usernumber", ""));
			obj.put("custname", preferences.getString("username", ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request(Constant.HKP_08, getApplicationContext(), obj.toString(),
				new IRequestable() {

					@Override
					public void requestGetData(String data) {
						try {
							JSONObject obj = new JSONObject(data);
							// A new popup is created for each successful reply and shown at the
							// bottom, anchored to a freshly inflated view.
							if ("0".equals(obj.getString("status"))) {
								menu = new HKRequestPB(
										R.layout.pop_hk_requestpb,
										HKProdDetailActivity.this);
								if (menu != null) {
									if (menu.isShowing()) {
										menu.dismiss();
									} else {
										View v = LayoutInflater.from(
												getApplicationContext())
												.inflate(
														R.layout.pop_hk_requestpb,
														null);
										menu.showAtLocation(v,
												android.view.Gravity.BOTTOM, 0,
												0);
									}

								}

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
