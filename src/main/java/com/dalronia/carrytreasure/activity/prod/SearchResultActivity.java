/*
 * Shows the product list returned by a search request and lets the user open a product, narrow
 * results by company or category, or go to the community screen. Intent extras are read into a
 * SearchFactor and into strings that are passed on to the filter panels. doSearch turns the factor
 * and the JSON filter string into an SCH-01 request, and its callback fills the list or shows the
 * empty or error layout. The two filter panels are fragments hosted in one frame and toggled from
 * the top bar. EventBus carries panel picks (FirstEvent) and close requests (CloseEvent) back into
 * this screen; registration happens in onCreate and is undone in onDestroy, and onNewIntent
 * repeats setup and search for a new set of extras.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.bean.FirstEvent;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.SearchBean;
import com.dalronia.carrytreasure.bean.SearchFactor;
import com.dalronia.carrytreasure.bean.SearchResultParams;
import com.dalronia.carrytreasure.bean.team.Team02Bean;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtil;
import unnamed.CloseEvent;
import unnamed.HttpRequest;
import unnamed.IntentFactory;
import unnamed.KvStore;
import unnamed.MedicalClickEvent;
import unnamed.ProductAdapter;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.UserUtil;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values of the "flag" extra that say which kind of key came in; getParser reuses them as its
	 * type argument to choose which array it reads.
	 */
	public static final int FROM_COMPANY = 0;
	public static final int FROM_CATEGORY = 1;

	public String commonValue;
	/**
	 * Filter state sent with each search; its lists are filled from the intent in initParams and
	 * read by doSearch, and the error layout retries with this same object.
	 */
	public SearchFactor searchFactor;
	/**
	 * Arrays from the last built request; doSearch keeps the old prodcomp and prodtypes arrays
	 * when the factor's entries produce nothing to add, so an earlier filter can carry into a
	 * later search.
	 */
	public JSONArray prodTypeArray, prodCompArray, typeListArray;
	public ListView resultList;
	public ProductAdapter resultAdapter;
	public RelativeLayout backLayout, loadingLayout, errorLayout, emptyLayout, dialogLayout;
	public RelativeLayout categoryLayout, companyLayout;
	public ImageView categoryArrowImg, companyArrowImg;
	public TextView titleTv, categoryTv, companyTv, communityTv;
	public SearchResultParams searchResult;

	/**
	 * Track whether each filter panel is open; each toggle flips its own flag and resets the other
	 * one to false.
	 */
	public boolean categoryExpanded = false;
	public boolean companyExpanded = false;

	public FragmentManager fragmentManager;
	public CompanySearchActivity companyFragment;
	public NewCategorySearchActivity categoryFragment;

	/**
	 * Static, so it is shared by every instance and holds the value from the most recent
	 * initParams call; it is -1 when the extra is missing, which matches neither branch below.
	 */
	public static int flag;
	public String typeListStr, keyType;
	public String rightTitle, leftTitle, rightTopName;
	public String userId, jsonArrayStr;

	public Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		fragmentManager = getSupportFragmentManager();
		// Registered before the first search so CloseEvent and FirstEvent posts reach this screen;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		searchFactor = new SearchFactor();
		searchFactor.classtype = "M";
		initParams();
		userId = getUserid();
		initUI();
	}

	private void initParams() {
		commonValue = KvStore.open("Commonality").decodeString("Common", "");
		resultAdapter = new ProductAdapter(SearchResultActivity.this, userId);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		categoryArrowImg = findViewById(R.id.sxleImg);
		companyArrowImg = findViewById(R.id.sxgsImg);
		resultList = findViewById(R.id.search_result_list);
		titleTv = findViewById(R.id.titleTv);
		categoryTv = findViewById(R.id.sxlbTv);
		companyTv = findViewById(R.id.sxgsTv);
		categoryLayout = findViewById(R.id.sxlbLayout);
		companyLayout = findViewById(R.id.sxgsLayout);
		loadingLayout = findViewById(R.id.loading_fl);
		errorLayout = findViewById(R.id.error_fl);
		emptyLayout = findViewById(R.id.layout_empty);
		dialogLayout = findViewById(R.id.search_dialog);
		communityTv = findViewById(R.id.goToCommunity);

		// 获得intent的值
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", -1);
		leftTitle = intent.getStringExtra("lefttitle");
		rightTitle = intent.getStringExtra("righttitle");
		keyType = intent.getStringExtra("key_type");
		rightTopName = intent.getStringExtra("rightTopName");
		typeListStr = intent.getStringExtra("typelistStr");
		jsonArrayStr = intent.getStringExtra("jsonarray");

		// The company list is emptied first so a call from onNewIntent replaces the key rather
		// than appending; a blank key leaves the list empty, and doSearch then sends an empty
		// prodcomp array.
		if (flag == FROM_COMPANY) {
			if (searchFactor.prodcomp.size() > 0) {
				searchFactor.prodcomp.clear();
			}
			if (!StringUtils.isEmptyOrNull(keyType)) {
				searchFactor.prodcomp.add(keyType);
			}
		} else if (flag == FROM_CATEGORY) {
			if (searchFactor.prodtypes.size() > 0) {
				searchFactor.prodtypes.clear();
			}
			// Unlike the company branch, the key is added even when blank. typeListStr must be
			// non-null here; it is split on commas, so "a,b" adds "a" and "b" after whatever
			// typelist already holds.
			searchFactor.prodtypes.add(keyType);
			String[] s = typeListStr.split(",");
			Collections.addAll(searchFactor.typelist, s);
		}
		// The top-bar label shows rightTitle for a company key and rightTopName for a category
		// key.
		if (flag == FROM_COMPANY) {
			companyTv.setText(rightTitle);
		} else if (flag == FROM_CATEGORY) {
			categoryTv.setText(rightTopName);
		}
	}

	private void initUI() {
		searchFactor.classtype = "M";
		// Starts the first search; when onNewIntent calls this again, it searches with the updated
		// factor.
		doSearch(searchFactor);
		backLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		companyLayout.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		communityTv.setOnClickListener(this);
	}

	/**
	 * Shows the panel fragment for the tapped top-bar layout in R.id.frameLayout and hides the
	 * other one; any id other than the category layout is treated as the company panel. A fragment
	 * is created and added with its arguments only on first use, and later calls hand fresh
	 * arguments to the existing instance through applyArguments or loadArguments before showing
	 * it, so each panel keeps one instance per activity.
	 */
	private void switchFragment(int layoutId) {
		if (R.id.sxlbLayout == layoutId) {
			if (companyFragment != null) {
				// Hidden in its own committed transaction before the category panel is shown.
				FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
				hideTransaction.hide(companyFragment);
				hideTransaction.commit();
			}
			Bundle args = new Bundle();
			args.putString("from", "searchresult");
			args.putString("left", leftTitle);
			args.putString("rightTopName", rightTopName);
			args.putString("righttop", keyType);
			args.putString("typelistStr", typeListStr);
			args.putString("jsonarray", jsonArrayStr);
			args.putString("show", "N");
			if (categoryFragment == null) {
				categoryFragment = new NewCategorySearchActivity();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				categoryFragment.setArguments(args);
				if (!categoryFragment.isAdded()) {
					transaction.add(R.id.frameLayout, categoryFragment);
					transaction.commit();
				}
			} else {
				FragmentTransaction showTransaction = fragmentManager.beginTransaction();
				categoryFragment.applyArguments(args);
				showTransaction.show(categoryFragment);
				showTransaction.commit();
			}
		} else {
			if (categoryFragment != null) {
				FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
				hideTransaction.hide(categoryFragment);
				hideTransaction.commit();
			}
			Bundle args = new Bundle();
			args.putString("from", "searchresult");
			args.putString("data", jsonArrayStr);
			args.putString("rightTopName", rightTopName);
			args.putString("typelistStr", typeListStr);
			args.putString("show", "N");
			if (companyFragment == null) {
				companyFragment = new CompanySearchActivity();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				companyFragment.setArguments(args);
				if (!companyFragment.isAdded()) {
					transaction.add(R.id.frameLayout, companyFragment);
					transaction.commit();
				}
			} else {
				FragmentTransaction showTransaction = fragmentManager.beginTransaction();
				companyFragment.loadArguments(args);
				showTransaction.show(companyFragment);
				showTransaction.commit();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backLayout:
				finish();
				break;
			case R.id.sxlbLayout:
				// 判断目录是否被展开了，如未展开则展开
				toggleCategoryPanel();
				break;
			case R.id.sxgsLayout:
				// 判断目录是否被展开了，如未展开则展开
				toggleCompanyPanel();
				break;
			case R.id.error_fl:// 点击重新加载
				// Retries with the same searchFactor; doSearch hides this error layout again
				// before requesting.
				doSearch(searchFactor);
				break;
			case R.id.goToCommunity:
				Intent intent = new Intent();
				//判断是否登录
				if (StringUtils.isEmptyOrNull(userId)) {
					intent.setClass(SearchResultActivity.this, ELoginActivity.class);
					LoginData loginData = new LoginData();
					loginData.setToNext("communityhome2");
					intent.putExtra("loginData", loginData);
					startActivity(intent);
				} else {
					intent.setClass(SearchResultActivity.this, CommunityHomeActivity.class);
					startActivity(intent);
					// The CloseEvent("OK") also reaches this activity's own CloseEvent subscriber,
					// as well as any other registered screen.
					EventBus.getDefault().post(new CloseEvent("OK"));
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 切换公司面板的展开状态
	 */
	private void toggleCompanyPanel() {
		// Runs on both open and close, so when closing, the company fragment is still shown while
		// its container dialogLayout is hidden below.
		switchFragment(R.id.sxgsLayout);
		// The flag is read before it flips, so true means the panel was open and is now closing;
		// setVisibility(4) is View.INVISIBLE, so the dialog keeps its layout space.
		if (companyExpanded) {
			// 展开状态 -> 收起
			dialogLayout.setVisibility(4);
			companyTv.setTextColor(getResources().getColor(R.color.font_gray));
			companyArrowImg.setImageResource(R.mipmap.other_topbar_more_nor);
		} else {
			// 收起状态 -> 展开
			dialogLayout.setVisibility(View.VISIBLE);
			companyTv.setTextColor(getResources().getColor(R.color.textColor));
			companyArrowImg.setImageResource(R.mipmap.search_topbar_more_sel);
		}
		companyExpanded = !companyExpanded;
		// 收起类别面板
		categoryExpanded = false;
		categoryArrowImg.setImageResource(R.mipmap.other_topbar_more_nor);
		categoryTv.setTextColor(getResources().getColor(R.color.font_light));
	}

	/**
	 * 切换类别面板的展开状态
	 */
	private void toggleCategoryPanel() {
		// Mirrors toggleCompanyPanel with the roles swapped; the collapsed text color is
		// font_light for category and font_gray for company, the same colors the FirstEvent
		// handler restores.
		switchFragment(R.id.sxlbLayout);
		if (categoryExpanded) {
			// 展开状态 -> 收起
			dialogLayout.setVisibility(4);
			categoryArrowImg.setImageResource(R.mipmap.other_topbar_more_nor);
			categoryTv.setTextColor(getResources().getColor(R.color.font_light));
		} else {
			// 收起状态 -> 展开
			dialogLayout.setVisibility(View.VISIBLE);
			categoryTv.setTextColor(getResources().getColor(R.color.textColor));
			categoryArrowImg.setImageResource(R.mipmap.search_topbar_more_sel);
		}
		categoryExpanded = !categoryExpanded;
		// 收起公司面板
		companyExpanded = false;
		companyTv.setTextColor(getResources().getColor(R.color.font_gray));
		companyArrowImg.setImageResource(R.mipmap.other_topbar_more_nor);
	}

	/**
	 * Builds the SCH-01 request from the factor plus the JSON filter string and updates the screen
	 * through the callback; loading is shown first, and only the callback clears it.
	 */
	public void doSearch(SearchFactor searchFactor) {
		// 隐藏掉空布局
		emptyLayout.setVisibility(View.GONE);
		// 隐藏掉错误布局
		errorLayout.setVisibility(View.GONE);
		// 显示加载数据的布局
		loadingLayout.setVisibility(View.VISIBLE);

		try {
			JSONArray _prodCompArray = new JSONArray();
			JSONArray _prodTypeArray = new JSONArray();
			JSONArray typelistArray = new JSONArray();
			// Blank company keys are skipped, so ["c1",""] sends [{"compkey":"c1"}]. If every key
			// is blank, prodCompArray keeps its previous value (null before any search), while a
			// null or empty list resets it to an empty array.
			if (searchFactor.prodcomp != null && searchFactor.prodcomp.size() > 0) {
				for (String prodComp : searchFactor.prodcomp) {
					JSONObject jsonObjectComp = new JSONObject();
					if (!StringUtils.isEmptyOrNull(prodComp)) {
						jsonObjectComp.put("compkey", prodComp);
						_prodCompArray.put(jsonObjectComp);
					}
				}
				if (_prodCompArray.length() != 0) {
					prodCompArray = _prodCompArray;
				}
			} else {
				prodCompArray = new JSONArray();
			}
			// Every type key is wrapped, blank or not; an empty list leaves prodTypeArray at its
			// previous value, which is null until a type search has run.
			for (String prodTypes : searchFactor.prodtypes) {
				JSONObject jsonObjectTypes = new JSONObject();
				jsonObjectTypes.put("prodtype", prodTypes);
				_prodTypeArray.put(jsonObjectTypes);
			}
			if (_prodTypeArray.length() != 0) {
				prodTypeArray = _prodTypeArray;
			}

			// 获取所有的分类筛选条件，重新封装数据更新到现在的json格式中
			String str = jsonArrayStr;
			com.alibaba.fastjson.JSONArray jsonarray = JSON.parseArray(str);
			if (!(jsonarray == null || jsonarray.size() == 0)) {
				for (int j = 0; j < jsonarray.size(); j++) {
					JSONObject jsonObject = new JSONObject();
					Object object = jsonarray.get(j);
					com.alibaba.fastjson.JSONObject jb = (com.alibaba.fastjson.JSONObject) object;
					jsonObject.put("typename", jb.get("typename"));
					JSONArray optionArray = new JSONArray();
					com.alibaba.fastjson.JSONArray options = (com.alibaba.fastjson.JSONArray) jb.get("options");
					for (int h = 0; h < options.size(); h++) {
						optionArray.put(options.get(h));
					}
					jsonObject.put("options", optionArray);
					typelistArray.put(jsonObject);
				}
			}
			typeListArray = typelistArray;

			// 组装搜索请求参数
			JSONObject sendObject = new JSONObject();
			// The user id is read again on every search rather than taken from the userId field
			// set in onCreate.
			searchFactor.userid = getUserid();
			sendObject.put("userid", searchFactor.userid);
			sendObject.put("keyword", searchFactor.keyword);
			sendObject.put("classtype", searchFactor.classtype);
			// putOpt skips a null value, so a type array that is still null is left out of the
			// request instead of being sent as null.
			sendObject.putOpt("prodcomp", prodCompArray);
			sendObject.putOpt("prodtypes", prodTypeArray);
			sendObject.putOpt("typelist", typeListArray);
			sendObject.putOpt("version", AppUtil.getVersionName(this));
			HttpRequest.request("SCH-01", SearchResultActivity.this, sendObject.toString(), new ResponseCallback() {
				@Override
				public void onResponse(String response) {
					// 隐藏掉加载数据的布局
					loadingLayout.setVisibility(View.GONE);
					// 隐藏掉错误布局
					errorLayout.setVisibility(View.GONE);
					// An empty response, or one without a prods list, leaves the previous list as
					// it was, with loading and error hidden.
					if (!StringUtils.isEmptyOrNull(response)) {
						searchResult = JSON.parseObject(response, SearchResultParams.class);
						if (searchResult.prods != null) {
							if (searchResult.prods.size() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								emptyLayout.setVisibility(View.GONE);
								// The adapter and click listener are set again on every non-empty
								// result; the listener reads searchResult at click time, so it
								// matches the data just given to the adapter.
								resultAdapter.setData(searchResult.prods);
								resultList.setAdapter(resultAdapter);
								resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
										if (!(searchResult.prods == null || searchResult.prods.size() <= 0)) {
											SearchResultParams.ProdParms parms = searchResult.prods.get(pos);
											Qprod qprod = new Qprod();
											qprod.setProdpic(parms.picurl);
											qprod.setProdkey(parms.prodkey);
											qprod.setProdtitle(parms.prodname);
											qprod.setProdsubtitle(parms.prodtags);
											qprod.setProdisnew(parms.isnew);
											qprod.setProdishot(parms.ishot);
											qprod.setIstingshou(parms.istingshou);
											qprod.setProdtype("0");
											// For the community source, the screen hands the
											// product to listeners as a MedicalClickEvent instead
											// of opening a detail screen; the CloseEvent also
											// closes this activity through its own subscriber.
											if (UserUtil.getSource(SearchResultActivity.this).equals("community")) {
												EventBus.getDefault().post(new CloseEvent("OK"));
												EventBus.getDefault().post(new MedicalClickEvent(qprod, 6));
												finish();
											} else {
												// A product without a web url opens the native
												// detail screen; otherwise the url is opened through
												// IntentFactory with needlogin set to "Y".
												if (StringUtils.isEmptyOrNull(parms.weburl)) {
													Intent intent = new Intent(SearchResultActivity.this, PrdsDetailNewActivity.class);
													intent.putExtra("prodkey", parms.prodkey);
													intent.putExtra("prodname", parms.prodname);
													intent.putExtra("prodtype", parms.prodtype);
													startActivity(intent);
												} else {
													Team02Bean team02Bean = new Team02Bean();
													team02Bean.setType("1");
													team02Bean.setDesurl(parms.weburl);
													team02Bean.setNeedlogin("Y");
													IntentFactory.open(context, userId, team02Bean, "", "", "", "");
												}
											}
										}
									}
								});
							}
						}
					}
				}

				// Only the error layout is shown; tapping it calls doSearch again with the same
				// factor.
				@Override
				public void onError(String response) {
					// 隐藏掉加载数据的布局
					loadingLayout.setVisibility(View.GONE);
					// 显示错误布局
					errorLayout.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			// Any exception while building the request, such as a malformed filter string, is only
			// printed; no request is sent, and the loading layout stays visible.
			e.printStackTrace();
		}
	}

	/**
	 * 请求服务端参数解析
	 *
	 * @param str
	 * @return
	 */
	public static List<SearchBean> getParser(String str, int type) {
		// The list always starts with an entry named "全部" with an empty key_code, even when
		// parsing fails.
		List<SearchBean> searchBeans = new ArrayList<SearchBean>();
		SearchBean searchBean0 = new SearchBean();
		searchBean0.name = "全部";
		searchBean0.key_code = "";
		searchBeans.add(searchBean0);
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray jsonArray = null;
			// The type chooses both the array and its field names: FROM_COMPANY reads prodtype
			// entries with typecode and typename, and any other value reads prodcomp entries with
			// compkey and compname. Only FROM_CATEGORY adds those prodcomp entries, so any other
			// type yields just the first entry.
			if (type == FROM_COMPANY) {
				jsonArray = jsonObject.getJSONArray("prodtype");
			} else {
				jsonArray = jsonObject.getJSONArray("prodcomp");
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject innerJsonObject = jsonArray.getJSONObject(i);
				SearchBean searchBean = new SearchBean();
				if (type == FROM_COMPANY) {
					// Missing fields become empty strings rather than dropping the entry.
					if (innerJsonObject.has("typecode")) {
						searchBean.key_code = innerJsonObject.getString("typecode");
					} else {
						searchBean.key_code = "";
					}
					if (innerJsonObject.has("typename")) {
						searchBean.name = innerJsonObject.getString("typename");
					} else {
						searchBean.name = "";
					}
					searchBeans.add(searchBean);
				} else if (FROM_CATEGORY == type) {
					if (innerJsonObject.has("compkey")) {
						searchBean.key_code = innerJsonObject.getString("compkey");
					} else {
						searchBean.key_code = "";
					}
					if (innerJsonObject.has("compname")) {
						searchBean.name = innerJsonObject.getString("compname");
					} else {
						searchBean.name = "";
					}
					searchBeans.add(searchBean);
				}
			}
		} catch (JSONException e) {
			// A bad string or a missing array ends parsing here; entries added before the failure
			// are still returned.
			e.printStackTrace();
		}
		return searchBeans;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void CloseEvent(CloseEvent event) {
		// Only the "OK" payload closes the screen; event.getMessage() must not be null.
		if (event.getMessage().equals("OK")) {
			finish();
		}
	}

	//接收事件
	@Subscribe
	public void onEventMainThread(FirstEvent event) {
		//处理公司或类别的点击事件
		String msg = event.getMsg();
		// With a plain @Subscribe this runs on EventBus's default posting thread rather than being
		// moved to the main thread, and the method name has no effect on that. Messages other than
		// "gsbeclick" and "lbbeclick" are ignored.
		String biaoti = event.getBiaoTi();
		if (msg.equals("gsbeclick")) {
			// A company pick flips companyExpanded, hides the dialog, resets both indicators and
			// shows the picked title; no new search is started here.
			companyExpanded = !companyExpanded;
			dialogLayout.setVisibility(View.INVISIBLE);
			companyTv.setTextColor(getResources().getColor(R.color.font_gray));
			companyTv.setText(biaoti);
			companyArrowImg.setImageResource(R.mipmap.other_topbar_more_nor);
			categoryArrowImg.setImageResource(R.mipmap.other_topbar_more_nor);
			categoryTv.setTextColor(getResources().getColor(R.color.font_light));
			rightTitle = biaoti;
		} else if (msg.equals("lbbeclick")) {
			// A category pick does the same and stores the title as leftTitle, which
			// switchFragment passes to the category panel as "left".
			categoryExpanded = !categoryExpanded;
			dialogLayout.setVisibility(View.INVISIBLE);
			companyTv.setTextColor(getResources().getColor(R.color.font_gray));
			companyArrowImg.setImageResource(R.mipmap.other_topbar_more_nor);
			categoryArrowImg.setImageResource(R.mipmap.other_topbar_more_nor);
			categoryTv.setTextColor(getResources().getColor(R.color.font_light));
			categoryTv.setText(biaoti);
			leftTitle = biaoti;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new extras that initParams reads; views, adapter
		// and factor lists are then refreshed, and a new search runs.
		setIntent(intent);
		initParams();
		initUI();
	}

	//解除注册
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate so the bus keeps no reference to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}
}
