/*
 * Displays one customer's detail screen: a title bar with the customer name, a dial button and a
 * "more" menu, plus three swipeable pages (follow-up records, plan books, customer profile) under
 * a custom tab strip. The customer is identified by the "userid" and "custid" intent extras, which
 * initData sends to the server to fill the name, the first phone number and the VIP flag. Tab
 * strip and ViewPager are kept in step both ways: a tab click moves the pager, and a page change
 * re-highlights the tab through selectTab. The more-menu toggles VIP status or deletes the
 * customer; both call the server and record flags in SettingsHelper. Ids, the customer name and
 * the last raw response are kept in public static fields, so any class can read them without
 * holding this activity.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalronia.carrytreasure.adapter.NewsFragmentPagerAdapter;
import com.dalronia.carrytreasure.app.AppManager;
import com.dalronia.carrytreasure.bean.Customer_data_param;
import com.dalronia.carrytreasure.fragment.CustFragment;
import com.dalronia.carrytreasure.fragment.CustomerRecordFragment;
import com.dalronia.carrytreasure.fragment.FollowRecordFragment;
import com.dalronia.carrytreasure.fragment.PlanbookRecordFragment;
import com.dalronia.carrytreasure.morePopwindow.MoreWindow;
import com.dalronia.carrytreasure.utils.BaseTools;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.carrytreasure.view.CustomDialog;
import com.dalronia.carrytreasure.viewpager.AutoScrollViewPager;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerActivity extends BaseActivity implements
		View.OnClickListener {
	private ViewPager mViewPager;// 页面容器
	private LayoutInflater mInflater;
	/**
	 * Static view references, assigned in initParam each time an activity instance is created, so
	 * they point at the views of the most recently created instance.
	 */
	public static AutoScrollViewPager photo_collect;
	public static RelativeLayout photo;
	public static TextView current_pic, total_pic;
	public static LinearLayout linear_dot;
    private boolean isVip = false;
	private ColumnHorizontalScrollView indicator_layout;// 自定义的头部滚动栏对象
	private LinearLayout indicator_button;// 根部View对象
	private RelativeLayout btn_back,btn_vip,btn_call;//返回、更多、拨号按钮
	private TextView cust_name;//客户名称
	private String phoneNumber;
	private int mScreenWidth = 0;// 屏幕大小
	private int mItemWidth = 0;//
	private int columnSelectIndex = 0;// 当前选中的栏目
	/**
	 * Shared static state: userid and custid come from the launching intent, custname and userData
	 * are set only after initData's response arrives.
	 */
	public static String userid, custid,custname,userData;
	Customer_data_param beanDetail;
	private Context context;
	/**
	 * Page order here must match indicatorList order, because tab index i maps directly to pager
	 * item i.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();// Fragment对象
	private ArrayList<String> indicatorList;// 存储栏目内容
	//  编辑
	View viewPop;
	PopupWindow pop;
	ImageView more_img, cancel;
	TextView more_text;
	RelativeLayout layout;
	Context mContext;
	MoreWindow mMoreWindow;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, ContactsActivity.class);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(this);
		setContentView(R.layout.activity_customer);
		mContext = this;
        // Registered with AppManager before initParam and initUI run, so the activity is tracked
        // even if the initial setup throws.
        AppManager.getAppManager().addActivity(this);
		initParam();
		initUI();
	}

	private void initParam() {
		context = this;
		Intent intent = getIntent();
		// Either extra may be null; both are sent as they are in the JSON requests below.
		userid = intent.getStringExtra("userid");
		custid = intent.getStringExtra("custid");
		if(Constant.DEBUG&&!TextUtils.isEmpty(userid)&&TextUtils.isEmpty(custid)){
		}
		mScreenWidth = BaseTools.getWindowsWidth((Activity) context);
		// Each tab gets a third of the screen, e.g. 1080 px wide gives 360 px tabs, so the three
		// tabs exactly fill the strip.
		mItemWidth = mScreenWidth / 3;// 一个Item宽度为屏幕的1/3
		// 初始化page容器
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		indicator_layout = (ColumnHorizontalScrollView) findViewById(R.id.indicator_layout);
		indicator_button = (LinearLayout) findViewById((R.id.indicator_button));
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		cust_name = (TextView) findViewById(R.id.cust_name);
		btn_vip = (RelativeLayout) findViewById(R.id.btn_vip);
		btn_call = (RelativeLayout) findViewById(R.id.btn_call);
		
		photo_collect = (AutoScrollViewPager) findViewById(R.id.photo_collect);
		photo = (RelativeLayout) findViewById(R.id.photo);
		current_pic = (TextView) findViewById(R.id.current_pic);
		total_pic = (TextView) findViewById(R.id.total_pic);
		linear_dot = (LinearLayout) findViewById(R.id.linear_dot);
	}

	private void initUI() {
		// Order matters: the column list must exist before the tab strip is built, and the
		// fragments must exist before initData's callback can update anything on screen.
		initColumnData();
		initTabColumn();
		initFragment();
		btn_back.setOnClickListener(this);
		btn_vip.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		initData();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs right after onCreate, so at launch the customer request is sent twice;
		// later it is sent again every time the screen returns to the foreground.
		initData();
	}
	public void initData() {
		try {
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid",userid);
			objectlist_request.put("custid", custid);
			// Asynchronous request; the anonymous callback runs later and writes into this
			// activity's fields.
			XutilsRequest.request(Constant.CST_02_1, this, objectlist_request.toString(), new IRequestable() {
				@Override
				public void requestGetData(String data) {
					// The raw response text is kept in the static userData field, alongside the
					// parsed bean.
					userData =data;
					Gson bean_list_responds = new Gson();
					beanDetail = bean_list_responds.fromJson(data,Customer_data_param.class);
                    // Only the first mobile entry is used for dialing; with an empty or missing
                    // list phoneNumber keeps its previous value.
                    if(beanDetail.mobilelist!=null&&beanDetail.mobilelist.size()!=0){
                        phoneNumber = beanDetail.mobilelist.get(0).mobile;
                    }
					// The VIP flag is stored in SettingsHelper rather than in a field; the
					// more-menu reads it back from there to decide which way to toggle.
					SettingsHelper.setTvIsVip(mContext,beanDetail.vip);
					// An empty name leaves the title and the static custname unchanged.
					if(!TextUtils.isEmpty(beanDetail.custname)){
						cust_name.setText(beanDetail.custname);
						custname = beanDetail.custname;
					}
				}

				@Override
				public void requestFaile(String data) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open photo overlay, checking CustomerRecordFragment before
		// FollowRecordFragment; only one overlay closes per press, and the activity finishes only
		// when neither is visible.
		if(CustomerRecordFragment.photo != null && CustomerRecordFragment.photo.getVisibility() == View.VISIBLE){
			CustomerRecordFragment.photo.setVisibility(View.GONE);
		}else if(FollowRecordFragment.photo != null && FollowRecordFragment.photo.getVisibility() == View.VISIBLE){
				FollowRecordFragment.photo.setVisibility(View.GONE);
		}else{
			((Activity) context).finish();
		}
	}

	/**
	 * isvip is sent as given; the callback treats a case-insensitive "N" as a downgrade and any
	 * other value as an upgrade.
	 */
	public void addToVip(final String isvip){
		try {
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid",userid);
			objectlist_request.put("custid", custid);
			objectlist_request.put("isvip", isvip);
			XutilsRequest.request(Constant.CST_02_4, this, objectlist_request.toString(), new IRequestable() {
				@Override
				public void requestGetData(String data) {
					Gson bean_list_responds = new Gson();
					Customer_data_param beanDetail = bean_list_responds.fromJson(data,Customer_data_param.class);
					// An empty msg in the response counts as success; a non-empty msg is shown to
					// the user as the error.
					if(TextUtils.isEmpty(beanDetail.msg)){
						if("N".equalsIgnoreCase(isvip))
							Toast.makeText(context,"已标记为普通客户",Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(context,"已标记为重要客户",Toast.LENGTH_SHORT).show();
						// Sets SettingsHelper's request flag after a successful change, the same
						// flag deleteCus sets after a delete.
						SettingsHelper.setIsResquest(CustomerActivity.this,true);
					}else{
						Toast.makeText(context,beanDetail.msg,Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void requestFaile(String data) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化栏目数据
	 */
	private void initColumnData() {
		indicatorList = new ArrayList<String>();
		indicatorList.add("跟踪记录");
		indicatorList.add("计划书");
		indicatorList.add("客户资料");
	}

	/**
	 * 初始化栏目
	 */
	private void initTabColumn() {
		// Clears the strip first so calling this again does not duplicate the tabs.
		indicator_button.removeAllViews();
		int count = indicatorList.size();

		indicator_layout.setParam(((Activity) context), mScreenWidth,
				indicator_button, null, null);
		// Each tab adds two children, a divider and then the tab view, so the strip holds 2 ×
		// count children: dividers at even indices and tabs at odd ones.
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 0;
			params.rightMargin = 0;
			mInflater = LayoutInflater.from(context);
			View item_view = mInflater.inflate(R.layout.product_detail_item2,
					null);
			TextView button = (TextView) item_view
					.findViewById(R.id.rg_nav_content);
			ImageView line_bg = (ImageView) item_view
					.findViewById(R.id.iv_nav_indicator);

			button.setText(indicatorList.get(i));
			button.setTextSize(16);
			button.setTextColor(getResources().getColorStateList(
					R.color.news_indicator_selector));
			button.setTextAppearance(context, R.style.top_category_scroll_view_item_text);

			// Only the initially selected column (index 0 at startup) is highlighted here; the
			// other tabs keep their default state from the layout.
			if (columnSelectIndex == i) {
				button.setSelected(true);
				line_bg.setVisibility(View.VISIBLE);
			}
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					// The loop index i is a child index, not a tab index, so tab k sits at child
					// 2k+1.
					for (int i = 0; i < indicator_button.getChildCount(); i++) {
						final View localView = indicator_button
								.getChildAt(i);
						// Filters out the divider TextViews and keeps only the inflated tab views,
						// which are matched here as LinearLayout.
						if (localView instanceof LinearLayout) {
							TextView tv1 = (TextView) localView
									.findViewById(R.id.rg_nav_content);
							ImageView line = (ImageView) localView
									.findViewById(R.id.iv_nav_indicator);
							// The clicked TextView is found by identity, so every other tab is
							// cleared in the same pass.
							if (tv1 != paramView) {
								tv1.setSelected(false);
								line.setVisibility(View.INVISIBLE);

							} else {
								tv1.setSelected(true);
								line.setVisibility(View.VISIBLE);
								// Integer division turns child index 2k+1 into tab k, e.g. child 3
								// gives page 1.
								mViewPager.setCurrentItem(i/2);
							}
						}
					}
				}
			});

			// Zero-width divider placed before each tab; the one before the first tab is hidden.
			TextView line = new TextView(context);
			line.setWidth(0);
			if(i == 0) {
				line.setVisibility(View.INVISIBLE);
			}
			line.setBackgroundColor(Color.parseColor("#C8C7CC"));

			indicator_button.addView(line);
			indicator_button.addView(item_view, params);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		// Storing the index makes a later initTabColumn rebuild highlight the same tab.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < indicator_button.getChildCount(); i++) {
			// Child tab×2 is the divider in front of the tab, so its left edge is where that tab
			// begins.
			View checkView = indicator_button.getChildAt(tab_postion*2);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Example: screen 1080 and tab 2 give a divider left of 720 and a width of 0, so
			// scrollX = 720 − 540 = 180; the scroll view limits this to its scroll range.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			indicator_layout.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < indicator_button.getChildCount(); j++) {
			final View localView = indicator_button.getChildAt(j);
			if (localView instanceof LinearLayout) {
				TextView tv1 = (TextView) localView
						.findViewById(R.id.rg_nav_content);
				ImageView line = (ImageView) localView
						.findViewById(R.id.iv_nav_indicator);

				// j/2 maps tab child 2k+1 back to k, matching the same mapping used in the click
				// handler.
				if (j / 2 == tab_postion) {
					tv1.setSelected(true);
					line.setVisibility(View.VISIBLE);
				} else {
					tv1.setSelected(false);
					line.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 初始化Fragment
	 * */
	private void initFragment() {
		// This index order (follow-up, plan book, profile) is the same as the tab labels in
		// initColumnData.
		fragments.add(new FollowRecordFragment());
		fragments.add(new PlanbookRecordFragment());
		fragments.add(new CustomerRecordFragment());

		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);

		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mAdapetr);
		// The listener is attached after the adapter is set, and it keeps the tab strip in step
		// with page changes.
		mViewPager.setOnPageChangeListener(pageListener);

	}

	/**
	 * ViewPager切换监听方法
	 * */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Asks the pager to go to the page it is already on, then re-highlights the matching
			// tab.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
			case R.id.btn_back:
				((Activity) context).finish();
				break;
			case R.id.btn_vip:
				showMoreWindow(arg0);
				break;
			case R.id.btn_call:
				// Both null and an empty number show the toast instead of opening the dialer.
				if(phoneNumber!=null&&!"".equals(phoneNumber)){
					// ACTION_DIAL opens the dialer with the number filled in; the user still has
					// to place the call.
					Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
					startActivity(intent1);
				}else{
					Toast.makeText(context, "该客户还没有维护电话号码", Toast.LENGTH_SHORT).show();
				}

				break;
			// pop_layout is only wired to this listener by initPop; pop is the window that method
			// creates.
			case R.id.pop_layout:
				pop.dismiss();
				break;
		}
	}
	private View.OnClickListener itemClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.more_card:
					mMoreWindow.closePop();
					intent.setClass(CustomerActivity.this, GreetingCardsActivity.class);
					intent.putExtra("custid", CustomerActivity.custid);
					intent.putExtra("custname", CustomerActivity.custname);
					startActivity(intent);
					break;
				case R.id.more_vip_cus:
					mMoreWindow.closePop();
					// A missing, empty or "N" stored flag all count as non-VIP and lead to an
					// upgrade; any other value leads to a downgrade.
					if("N".equals(SettingsHelper.getTvIsVip(mContext))||SettingsHelper.getTvIsVip(mContext)==null||
							"".equals(SettingsHelper.getTvIsVip(mContext))) {
						addToVip("Y");
						// The local flag is updated right away, before addToVip's response
						// arrives, and it is not rolled back if the server call fails.
						SettingsHelper.setTvIsVip(mContext,"Y");
					}else{
						addToVip("N");
						SettingsHelper.setTvIsVip(mContext,"N");
					}
					break;
				case R.id.more_detele:
					mMoreWindow.closePop();
					showAlertDialog();
					break;
				case R.id.cancel:
					mMoreWindow.closePop();
					break;
			}
		}
	};
	public void showAlertDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除该用户？")
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton("狠心删除",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				deleteCus();
			}
		});
		builder.create().show();
	}
	public void deleteCus(){
		SharedPreferences perGet = getSharedPreferences(
				"GetDevice", 0);
		// This local userid comes from the "GetDevice" preferences, defaulting to an empty string,
		// and hides the static userid from the intent.
		String userid = perGet.getString("userid", "");
		JSONObject obj = new JSONObject();
		JSONArray arr;
		try {
			// Request body shape: {"userid": …, "custlist": [{"custid": …}]}, a list holding just
			// this one customer.
			arr = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("custid",custid);
			arr.put(jsonObject);

			obj.put("userid", userid);
			obj.put("custlist",arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		XutilsRequest.request(Constant.CST_01_4, this, obj.toString(), new IRequestable() {
			@Override
			public void requestGetData(String data) {
				try {
					JSONObject jsb = new JSONObject(data);
					// Only status "0" counts as success; any other status does nothing, and a
					// missing status throws the JSONException caught below.
					if ("0".equals(jsb.getString("status"))) {
						Toast.makeText(CustomerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						SettingsHelper.setIsResquest(mContext,true);
						SettingsHelper.setFreshEventList(mContext,true);
						Intent intent = new Intent();
						// Broadcasts CHANGE_FRAGMENT with CustFragment.CHANGE_YES so a listening
						// receiver can react before this screen closes.
						intent.setAction(Constant.CHANGE_FRAGMENT);
						intent.putExtra("type", CustFragment.CHANGE_YES);
						sendBroadcast(intent);
						finish();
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

	public void showMoreWindow(View view){
		// The menu window is built once and then reused, so its layout and listener are set only
		// on the first call.
		if (mMoreWindow==null) {
			mMoreWindow = new MoreWindow(this, R.layout.pop_customer_detail,itemClickListener);
			mMoreWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
			mMoreWindow.init();
		}
		mMoreWindow.showMoreWindow(view,100);
	}
	private void initPop() {
		viewPop = LayoutInflater.from(this).inflate(R.layout.pop_customer_detail, null);
		// Full-screen, focusable popup with a translucent black background, whose buttons are
		// wired to this activity's onClick rather than to itemClickListener.
		pop = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		viewPop.findViewById(R.id.more_card).setOnClickListener(this);
		viewPop.findViewById(R.id.more_vip_cus).setOnClickListener(this);
		viewPop.findViewById(R.id.pop_layout).setOnClickListener(this);
		pop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
		viewPop.findViewById(R.id.more_detele).setOnClickListener(this);
		cancel = (ImageView) viewPop.findViewById(R.id.cancel);
		more_img = (ImageView) viewPop.findViewById(R.id.more_img);
		more_text = (TextView) viewPop.findViewById(R.id.more_text);
		layout = (RelativeLayout) viewPop.findViewById(R.id.layout);
		cancel.setOnClickListener(this);
		pop.showAtLocation(btn_call, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		layout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
		Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip_hide);
		cancel.startAnimation(operatingAnim);
		pop.update();
		// The label offers the opposite of the current state: a customer stored as "Y" is offered
		// "ordinary", anyone else "important".
		if("Y".equalsIgnoreCase(SettingsHelper.getTvIsVip(mContext))){
			more_text.setText("普通客户");
			more_img.setImageResource(R.drawable.customer_more_putong);
		}else {
			more_text.setText("重要客户");
			more_img.setImageResource(R.drawable.customer_more_zhongyao);
		}
	}
}
