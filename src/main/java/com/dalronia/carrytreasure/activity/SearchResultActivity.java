/*
 * Shows the products for one company or one category named in the launching intent. It also lets
 * the user narrow them with a pop-up grid of the other kind: categories on a company screen,
 * companies on a category screen. onCreate runs initParams, which reads the intent and the stored
 * filter JSON and seeds mSearchFactor, then initUI, which starts the first doSearch and fills the
 * grid through getParser and settingDialog. doSearch posts mSearchFactor as JSON, and its reply
 * decides whether the loading, failure, not-found or list view is shown. Opening and closing the
 * filter panel always updates isOut, the btn_more rotation and search_dialog visibility together.
 */
package com.dalronia.carrytreasure.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalronia.carrytreasure.adapter.SearchFilterAdapter;
import com.dalronia.carrytreasure.adapter.SearchResultAdapter;
import com.dalronia.carrytreasure.bean.SearchFactor;
import com.dalronia.carrytreasure.bean.SearchResultParams;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.SearchBean;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

	private Gson mSearchResultData;
	private SearchFactor mSearchFactor;
	private SearchResultParams mSearchResultParams;
	private SearchResultAdapter mListAdapter;
	private SearchFilterAdapter mGridAdapter;
	private ListView search_result_list;
	private GridView mGridView;
	public static TextView title_more;
	private boolean isOut = false;//搜索选项窗口是否打开
	private String key_type;
	private TextView title_text;
	private ImageView btn_more;
	private RelativeLayout btn_back;
	private RelativeLayout search_dialog;
	private RelativeLayout loading_page;
	private RelativeLayout loading_page_fail;
	private RelativeLayout prod_not_fond;
	/**
	 * Filter entries for the grid; initUI replaces this with getParser's result, and settingDialog
	 * must run after that replacement.
	 */
	private List<SearchBean> list;
	private String title;
	/**
	 * Static, so it holds the flag of whichever instance last ran initParams. setSearchFactor reads
	 * this instance's flag from its own intent instead.
	 */
	public static int flag;//1为品类，0为公司
	public static final int FROM_CATEGORY=1 ;
	public static final int FROM_COMPANY=0 ;
	/**
	 * Kept as the activity itself so setGridViewHeightBasedOnChildren can cast it to Activity and
	 * reach the window's decor view.
	 */
	Context context=this;
	private String common;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true);
		setContentView(R.layout.activity_search_result);
        initParams();
        initUI();
    }

    private void initParams() {
    	// The stored JSON holds the prodtype and prodcomp arrays that getParser turns into grid
    	// entries; a missing value yields an empty string, which getParser reduces to the single
    	// 全部 entry.
    	SharedPreferences sp=getSharedPreferences("Commonality",0);
    	common=sp.getString("Common", "");
		list = new ArrayList<SearchBean>();
		mGridAdapter = new SearchFilterAdapter(this);
		mListAdapter = new SearchResultAdapter(this, "");
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_more = (ImageView) findViewById(R.id.btn_more);
		search_result_list = (ListView) findViewById(R.id.search_result_list);
		mGridView = (GridView) findViewById(R.id.block_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_more = (TextView) findViewById(R.id.title_more);
		loading_page= (RelativeLayout) findViewById(R.id.loading_page);
		loading_page_fail= (RelativeLayout) findViewById(R.id.loading_page_fail);
		prod_not_fond= (RelativeLayout) findViewById(R.id.prod_not_fond);
		search_dialog = (RelativeLayout) findViewById(R.id.search_dialog);
		Intent intent = getIntent();
		// A missing extra gives -1, and then neither filter list below is seeded.
		flag = intent.getIntExtra("flag", -1);
		title = intent.getStringExtra("title");
		key_type = intent.getStringExtra("key_type");
		mSearchFactor = new SearchFactor();
		mSearchFactor.classtype = "M";
		// A company screen searches inside that company and a category screen inside that
		// category; the opposite list stays empty until setSearchFactor fills it from a grid
		// choice.
		if (flag == FROM_COMPANY) {
			mSearchFactor.prodcomp.add(key_type);
		} else if (flag == FROM_CATEGORY) {
			mSearchFactor.prodtypes.add(key_type);
		}
    }

    private void initUI() {
		mSearchFactor.classtype = "M";
		doSearch(mSearchFactor);
		search_dialog.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        title_more.setOnClickListener(this);
        loading_page_fail.setOnClickListener(this);
		// The title label below names what the panel filters by: 分类 (category) on a company
		// screen, 公司 (company) on a category screen.
		list = getParser(common, flag);
		if (flag == FROM_COMPANY) {
			title_text.setText(title);
			title_more.setText("分类");
			settingDialog(FROM_COMPANY);
		} else if (flag == FROM_CATEGORY) {
			title_text.setText(title);
			title_more.setText("公司");
			settingDialog(FROM_CATEGORY);
		}
    }

	/**
	 * 解析json数据
	 */
	public static List<SearchBean> getParser(String json, int flag) {
		// Index 0 is always 全部 with an empty key_code. Flag 0 reads the prodtype array
		// (typecode/typename); any other flag reads prodcomp (compkey/compname), but only flag 1
		// adds those entries, so flag -1 returns just 全部. Missing fields become empty strings, and
		// a JSON error stops parsing but returns the entries added so far. Example: flag 0 with
		// {"prodtype":[{"typecode":"A","typename":"X"}]} gives [全部/"", X/"A"].
		List<SearchBean> list = new ArrayList<SearchBean>();
		SearchBean sb = new SearchBean();
		sb.name = "全部";
		sb.key_code = "";
		list.add(sb);
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = null;
			if (flag == FROM_COMPANY) {
				array = object.getJSONArray("prodtype");
			} else {
				array = object.getJSONArray("prodcomp");
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SearchBean sb1 = new SearchBean();
				if (flag == FROM_COMPANY) {
					if (o.has("typecode")) {
						sb1.key_code = o.getString("typecode");
					} else {
						sb1.key_code = "";
					}
					if (o.has("typename")) {
						sb1.name = o.getString("typename");
					} else {
						sb1.name = "";
					}
					list.add(sb1);
				} else if (FROM_CATEGORY == flag) {
					if (o.has("compkey")) {
						sb1.key_code = o.getString("compkey");
					} else {
						sb1.key_code = "";
					}
					if (o.has("compname")) {
						sb1.name = o.getString("compname");
					} else {
						sb1.name = "";
					}
					list.add(sb1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Both branches hand the adapter the same list, and an unknown fromWhere leaves it unset. The
	 * adapter must be attached before the height pass, because that pass reads it back from the
	 * grid and returns early on null.
	 */
	private void settingDialog(int fromWhere) {
		if (fromWhere == FROM_COMPANY) {
			mGridAdapter.setList(list);
		} else if (fromWhere == FROM_CATEGORY) {
			mGridAdapter.setList(list);
		}
		mGridView.setAdapter(mGridAdapter);
		setGridViewHeightBasedOnChildren(mGridView);
	}

	/**
	 * Applies a grid choice using the flag from this instance's own intent. It replaces the
	 * opposite list with the single chosen key and keeps the intent's own key, then searches again
	 * and closes the panel. Example: on a company screen, choosing category T leaves prodcomp
	 * [company] and prodtypes [T].
	 */
	public void setSearchFactor(String key_type) {
		int flag = getIntent().getIntExtra("flag", -1);
		if (flag == FROM_COMPANY) {
			mSearchFactor.prodtypes.clear();
			mSearchFactor.prodtypes.add(key_type);
		} else if (flag == FROM_CATEGORY) {
			mSearchFactor.prodcomp.clear();
			mSearchFactor.prodcomp.add(key_type);
		}
		doSearch(mSearchFactor);
		// Rotating 180→360 returns the arrow to the closed position used by onClick's closing
		// branches.
		ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation",
				180f, 360f);
		oa.start();
		isOut = false;
		search_dialog.setVisibility(View.INVISIBLE);
	}

	/**
	 * Closes the panel without changing the filter or searching.
	 */
	public void setSearchFactor() {
		ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation",
				180f, 360f);
		oa.start();
		isOut = false;
		search_dialog.setVisibility(View.INVISIBLE);
	}

	public void doSearch(SearchFactor searchFactor) {
		// Clearing the not-found and failure overlays first lets a retry start cleanly from the
		// loading state.
		prod_not_fond.setVisibility(View.GONE);
		loading_page_fail.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);
		try {
			JSONArray prodcomp = new JSONArray();
			JSONArray prodtypes = new JSONArray();
			for (String s : searchFactor.prodcomp) {
				JSONObject object = new JSONObject();
				object.put("compkey", s);
				prodcomp.put(object);
			}
			for (String s : searchFactor.prodtypes) {
				JSONObject object = new JSONObject();
				object.put("prodtype", s);
				prodtypes.put(object);
			}
			JSONObject object = new JSONObject();
			SharedPreferences sp = getSharedPreferences("GetDevice", 0);
			// userid is re-read from the GetDevice preferences on every call and written back into
			// the factor. The body has the shape {userid, keyword, classtype,
			// prodcomp:[{compkey}], prodtypes:[{prodtype}]}.
			searchFactor.userid = sp.getString("userid", "");
            object.put("userid", searchFactor.userid);
			object.put("keyword", searchFactor.keyword);
			object.put("classtype", searchFactor.classtype);
			object.putOpt("prodcomp", prodcomp);
			object.putOpt("prodtypes", prodtypes);
			XutilsRequest.request(Constant.SCH_01, this, object.toString(), new IRequestable() {
				@Override
				public void requestGetData(String json) {
					// Both loading and failure views are hidden first; a JsonParseException or a
					// null parse result then shows the failure view, and tapping it reruns the
					// same search.
					loading_page.setVisibility(View.GONE);
					loading_page_fail.setVisibility(View.GONE);
					mSearchResultData = new Gson();
					SearchResultParams parsed = null;
					try {
						parsed = mSearchResultData.fromJson(json, SearchResultParams.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					if (parsed == null) {
						loading_page_fail.setVisibility(View.VISIBLE);
						return;
					}
					mSearchResultParams = parsed;
					// A null prods list leaves every overlay hidden and the list as it was; an
					// empty list shows the not-found view.
					if (mSearchResultParams.prods != null) {
						if (mSearchResultParams.prods.size() == 0) {
							prod_not_fond.setVisibility(View.VISIBLE);
						} else {
							mListAdapter.setList(mSearchResultParams.prods);
							search_result_list.setAdapter(mListAdapter);
							mListAdapter.notifyDataSetChanged();
							// The listener reads mSearchResultParams when clicked, so it follows
							// whichever reply was stored last.
							search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if (mSearchResultParams.prods != null && mSearchResultParams.prods.size() > 0) {
										SearchResultParams.ProdParms pp = mSearchResultParams.prods.get(position);
										Intent intent = new Intent(SearchResultActivity.this, PrdsDetailActivity.class);
										intent.putExtra("prodkey", pp.prodkey);
										intent.putExtra("prodname", pp.prodname);
										intent.putExtra("prodtype", pp.prodtype);
										startActivity(intent);
									}
								}
							});
						}
					}
				}

				@Override
				public void requestFaile(String json) {
					loading_page.setVisibility(View.GONE);
					loading_page_fail.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			// Any exception while building or sending the request is only logged, and the loading
			// view stays visible.
			e.printStackTrace();
		}
	}

	/**
	 * Sets the grid's height to the sum of one measured item per row, using 3 columns. Each item
	 * gets fill-parent layout params and is measured with the decor view's width and height
	 * values. The cast to MarginLayoutParams requires the grid's layout params to be of that type;
	 * the two size branches run identical steps.
	 */
	public void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if(listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int col = 3;
		if(listAdapter.getCount()<22) {
			// Stepping by col measures only the first item of each row; for example, 7 entries
			// measure items 0, 3 and 6, giving three rows of height.
			for (int i = 0; i < listAdapter.getCount(); i+=col) {
				View listItem = listAdapter.getView(i, null, gridView);
				int width = ((Activity) context).getWindow().getDecorView().getWidth();// 手机屏幕宽度像素值
				int height = ((Activity) context).getWindow().getDecorView().getHeight();// 手机屏幕高度像素值
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				listItem.setLayoutParams(layoutParams);
				listItem.measure(width, height);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			gridView.setLayoutParams(params);
		}else{
			for (int i = 0; i < listAdapter.getCount(); i+=col) {
				View listItem = listAdapter.getView(i, null, gridView);
				int width = ((Activity) context).getWindow().getDecorView().getWidth();// 手机屏幕宽度像素值
				int height = ((Activity) context).getWindow().getDecorView().getHeight();// 手机屏幕高度像素值
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				listItem.setLayoutParams(layoutParams);
				listItem.measure(width, height);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			gridView.setLayoutParams(params);
		}

	}

	@Override
	public void onClick(View v) {
		// btn_more and title_more toggle the panel the same way. Opening rotates the arrow 360→180
		// and closing rotates it 180→360, with isOut deciding which one the next tap does. A tap
		// on the search_dialog backdrop only closes the panel. A tap on the failure view reruns
		// doSearch with the current factor, grid choice included.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.loading_page_fail:
			doSearch(mSearchFactor);
			break;
		case R.id.btn_more:
			if (isOut) {
				ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation",
						180f, 360f);
				oa.start();
				search_dialog.setVisibility(View.INVISIBLE);
				isOut = false;
			} else {
				ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation",
						360f, 180f);
				oa.start();
				search_dialog.setVisibility(View.VISIBLE);
				isOut = true;
			}
			break;
		case R.id.title_more:
			if (isOut) {
				ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation",
						180f, 360f);
				oa.start();
				search_dialog.setVisibility(View.INVISIBLE);
				isOut = false;
			} else {
				ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation",
						360f, 180f);
				oa.start();
				search_dialog.setVisibility(View.VISIBLE);
				isOut = true;
			}
			break;
		case R.id.search_dialog:
			ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation",
					180f, 360f);
			oa.start();
			search_dialog.setVisibility(View.INVISIBLE);
			isOut = false;
			break;
		}
	}
}
