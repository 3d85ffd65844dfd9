/*
 * Shows two rule texts for the product whose "prodkey" arrives in the launching intent. getData
 * posts that key as JSON through the "PRD-04" request and, on a "0" status, reads "prodrule" and
 * "comprule" from the response. It then picks one of three layouts: a single rule fragment, an
 * empty-state image, or a two-tab strip that swaps ProdRuleFragment and CompRuleFragment into
 * replace_layout. While loadingLayout is visible, back navigation is blocked. Tapping failLayout
 * restarts the whole load.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.dalronia.carrytreasure.fragment.CompRuleFragment;
import unnamed.DensityUtils;
import unnamed.HttpRequest;
import com.dalronia.carrytreasure.fragment.ProdRuleFragment;
import unnamed.ResponseCallback;
import unnamed.StringUtils;

public class RuleDetailActivity extends BaseActivity implements View.OnClickListener{
	
	public RelativeLayout backLayout;
	public LinearLayout typeLayout;
	public TextView prodRuleText;
	public TextView compRuleText;
	/**
	 * Static, so every instance shares it. Each initParams call overwrites it from the current
	 * intent.
	 */
	public static String prodkey;
	public RelativeLayout loadingLayout;
	public ImageView emptyImage;
	public RelativeLayout failLayout;

	public LinearLayout replaceLayout;
	public FragmentManager fragmentManager;

	public ColumnHorizontalScrollView columnScrollView;
	public LinearLayout indicatorContainer;
	public ArrayList<String> tabTitles;
	/**
	 * Set by setView to half the screen width, so the two tabs together span the screen.
	 */
	public int tabWidth = 0;
	public int screenWidth = 0;
	/**
	 * Nothing here changes it from 0, so the first tab always starts out selected.
	 */
	public int selectedIndex = 0;
	public Intent intent;
	public LinearLayout contentLayout;
	public LayoutInflater inflater;

	/**
	 * Filled from the response and handed to the fragments as the "prodrule" argument. compRule is
	 * passed as "comprule".
	 */
	public String prodRule;
	public String compRule;

	/**
	 * 初始化控件
	 */
	private void initUI(){
		backLayout.setOnClickListener(this);
		prodRuleText.setOnClickListener(this);
		compRuleText.setOnClickListener(this);
		failLayout.setOnClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_detail);
		
		backLayout=(RelativeLayout) findViewById(R.id.rule_back);
		typeLayout=(LinearLayout) findViewById(R.id.rule_type);
		prodRuleText=(TextView) findViewById(R.id.prod_rule);
		compRuleText=(TextView) findViewById(R.id.comp_rule);
		loadingLayout=(RelativeLayout) findViewById(R.id.prod_loading_layout);
		failLayout=(RelativeLayout) findViewById(R.id.rule_loading_fail);
		emptyImage=(ImageView) findViewById(R.id.rule_kong);
		replaceLayout=(LinearLayout) findViewById(R.id.replace_layout);

		// getData, reached through initParams, touches replaceLayout, loadingLayout and
		// failLayout, so the findViewById calls above must run first.
		initParams();
		initUI();

	}

	/**
	 * Adds a separator view and then a tab view for each title, so the children alternate line,
	 * tab. With two titles the order is hidden line, tab 0, line, tab 1.
	 */
	private void buildIndicatorTabs() {
		indicatorContainer.removeAllViews();
		int count = tabTitles.size();
		columnScrollView.setParams(this, screenWidth, indicatorContainer, null, null);

		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 0;
			params.rightMargin = 0;

			// Each tab's view is inflated without a parent. Its width comes only from params,
			// which is tabWidth wide.
			inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.product_detail_item, null);
			final TextView columnTextView = (TextView) view.findViewById(R.id.tv_item_tab_name);
			ImageView listIndicator=(ImageView) view.findViewById(R.id.iv_tab_list_indicator);
			columnTextView.setText(tabTitles.get(i));
			columnTextView.setTextSize(16);
			columnTextView.setTextColor(getResources().getColorStateList(R.color.news_indicator_selector));
			columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);

			if (selectedIndex == i ) {
				columnTextView.setSelected(true);
				listIndicator.setVisibility(View.VISIBLE);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Treats every child whose root is a LinearLayout as a tab, looks up its text
					// and indicator, and marks only the clicked text as selected.
					for(int i=0;i<indicatorContainer.getChildCount();i++){
						View localView = indicatorContainer.getChildAt(i);
						if(localView instanceof LinearLayout){
							TextView txtChild=(TextView) localView.findViewById(R.id.tv_item_tab_name);
							ImageView ivChild=(ImageView) localView.findViewById(R.id.iv_tab_list_indicator);
							if (txtChild != v) {
								txtChild.setSelected(false);
								ivChild.setVisibility(View.INVISIBLE);
							} else {
								txtChild.setSelected(true);
								ivChild.setVisibility(View.VISIBLE);
							}
							// Sits inside the loop, so the fragment replacement runs once for each
							// matching child. Of the two titles, only the first contains "产品", so
							// that tab loads the product rule and any other tab loads the company
							// rule.
							if(columnTextView.getText().toString().contains("产品")){
								setProdFragment();
							}else {
								setCompFragment();
							}
						}
					}
				}
			});

			View lineView=LayoutInflater.from(this).inflate(R.layout.view_line,null);
			// Hides the first separator so no line appears before the leftmost tab.
			if(i==0){
				lineView.setVisibility(View.INVISIBLE);
			}
			indicatorContainer.addView(lineView);
			indicatorContainer.addView(view, params);

		}
	}

	/**
	 * Also the retry path from failLayout. It re-reads the intent and sends the request again.
	 */
	private void initParams() {
		intent=getIntent();
		prodkey=intent.getStringExtra("prodkey");
		columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.indicate_layout);
		indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
		contentLayout=(LinearLayout) findViewById(R.id.layout);
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rule_loading_fail:
			initParams();
			break;
		case R.id.rule_back:
			// Back is ignored while loadingLayout is visible, matching onBackPressed.
			if(loadingLayout.getVisibility()==View.GONE)finish();
			break;
		case R.id.prod_rule:
				// fragmentManager is assigned only in getData's success path and in setView, so
				// these button paths expect a successful load first.
				Fragment prodFragment=new ProdRuleFragment();
				Bundle prodBundle=new Bundle();
				prodBundle.putString("prodrule",prodRule);
				prodFragment.setArguments(prodBundle);
				// Skips the transaction when the activity is finishing.
				if(!RuleDetailActivity.this.isFinishing()) {
					fragmentManager.beginTransaction().replace(R.id.replace_layout, prodFragment).commit();
				}
				prodRuleText.setBackgroundResource(R.drawable.rule_left_select);
				prodRuleText.setTextColor(getResources().getColor(R.color.white));
				compRuleText.setBackgroundResource(R.drawable.rule_right_unselect);
				compRuleText.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case R.id.comp_rule:
				Fragment compFragment=new CompRuleFragment();
				Bundle compBundle=new Bundle();
				compBundle.putString("comprule",compRule);
				compFragment.setArguments(compBundle);
				if(!RuleDetailActivity.this.isFinishing()) {
					fragmentManager.beginTransaction().replace(R.id.replace_layout, compFragment).commit();
				}
				prodRuleText.setBackgroundResource(R.drawable.rule_left_unselect);
				prodRuleText.setTextColor(getResources().getColor(R.color.light_gray));
				compRuleText.setBackgroundResource(R.drawable.rule_right_select);
				compRuleText.setTextColor(getResources().getColor(R.color.white));
			break;

		}
	}
	@Override
	public void onBackPressed() {
		if(loadingLayout.getVisibility()==View.GONE) {
			super.onBackPressed();
		}
	}
	/**
	 * Hides content and failure views and shows loading before the asynchronous request.
	 */
	public void getData(){
		replaceLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		failLayout.setVisibility(View.GONE);
		JSONObject object=new JSONObject();
		try {
			object.put("prodkey",prodkey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequest.request("PRD-04",this,object.toString(),new ResponseCallback() {
			@Override
			public void onSuccess(String bodyString) {
				try {
					// An empty body counts as a load failure, so loadingLayout is hidden and
					// back and rule_back work again.
					if(!StringUtils.isEmpty(bodyString)) {
						final JSONObject bodyJson = new JSONObject(bodyString);
						// Only the string status "0" counts as success. Any other status, or no
						// status, shows failLayout.
						if(bodyJson.has("status")&&"0".equals(bodyJson.getString("status"))){
							failLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							replaceLayout.setVisibility(View.VISIBLE);
							// getString throws JSONException when a key is absent, so a missing
							// rule lands in the catch block and shows failLayout.
							prodRule=bodyJson.getString("prodrule");
							compRule=bodyJson.getString("comprule");
							// True when exactly one rule is empty. For example, prodRule "" and
							// compRule "abc" hides the tab strip and shows only CompRuleFragment.
							if(("".equals(prodRule)&&!"".equals(compRule))||("".equals(compRule)&&!"".equals(prodRule))){
								fragmentManager = getFragmentManager();
								contentLayout.setVisibility(View.GONE);
								emptyImage.setVisibility(View.GONE);
								Fragment prodFragment=new ProdRuleFragment();
								Fragment compFragment=new CompRuleFragment();
								Bundle prodBundle=new Bundle();
								if(!"".equals(prodRule)){
									prodBundle.putString("prodrule",prodRule);
									prodFragment.setArguments(prodBundle);
									if(!RuleDetailActivity.this.isFinishing()){
										// commitAllowingStateLoss lets the commit go through even
										// if the response arrives after the activity saved its
										// state, where commit would throw.
										fragmentManager.beginTransaction().replace(R.id.replace_layout,prodFragment).commitAllowingStateLoss();
									}
								}else if(!"".equals(compRule)){
									// The same Bundle is reused for the company fragment, under
									// the "comprule" key.
									prodBundle.putString("comprule",compRule);
									compFragment.setArguments(prodBundle);
									if(!RuleDetailActivity.this.isFinishing()){
										fragmentManager.beginTransaction().replace(R.id.replace_layout,compFragment).commitAllowingStateLoss();
									}
								}
							}else if("".equals(prodRule)&&"".equals(compRule)){
								contentLayout.setVisibility(View.GONE);
								failLayout.setVisibility(View.GONE);
								emptyImage.setVisibility(View.VISIBLE);
								findViewById(R.id.replace_layout).setVisibility(View.GONE);
							}else {
								contentLayout.setVisibility(View.VISIBLE);
								Fragment prodFragment=new ProdRuleFragment();
								Bundle prodBundle=new Bundle();
								prodBundle.putString("prodrule",prodRule);
								prodFragment.setArguments(prodBundle);
								prodRuleText.setBackgroundResource(R.drawable.rule_left_select);
								prodRuleText.setTextColor(getResources().getColor(R.color.white));
								compRuleText.setBackgroundResource(R.drawable.rule_right_unselect);
								compRuleText.setTextColor(getResources().getColor(R.color.light_gray));
								setView();
							}

					}else {
							failLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
						}
					}else {
						failLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					failLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String error) {

				// Clearing loadingLayout re-enables back navigation. failLayout then offers a
				// retry.
				loadingLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Builds the two tabs, each half the screen width, so a 1080-pixel screen gives 540 each. It
	 * then shows the product rule first, matching selectedIndex 0.
	 */
	public void setView(){
		screenWidth = DensityUtils.getScreenWidth(this);
		tabWidth=screenWidth/2;
		tabTitles=new ArrayList<String>();
		tabTitles.add("本产品投保规则");
		tabTitles.add("公司一般投保规则");
		buildIndicatorTabs();
		// This is where the tab handlers get the fragmentManager they use through setProdFragment
		// and setCompFragment.
		fragmentManager = getFragmentManager();
		Fragment prodFragment=new ProdRuleFragment();
		Bundle prodBundle=new Bundle();
		prodBundle.putString("prodrule",prodRule);
		prodFragment.setArguments(prodBundle);
		if(!RuleDetailActivity.this.isFinishing()) {
			fragmentManager.beginTransaction().replace(R.id.replace_layout, prodFragment).commitAllowingStateLoss();
		}
	}
	/**
	 * Called from the tab click handler. It uses plain commit because the click happens while the
	 * activity is in the foreground.
	 */
	public void setCompFragment(){
		Fragment compFragment=new CompRuleFragment();
		Bundle compBundle=new Bundle();
		compBundle.putString("comprule",compRule);
		compFragment.setArguments(compBundle);
		if(!RuleDetailActivity.this.isFinishing()) {
			fragmentManager.beginTransaction().replace(R.id.replace_layout, compFragment).commit();
		}
	}
	/**
	 * Counterpart of setCompFragment for the product rule, with the same finishing guard.
	 */
	public void setProdFragment(){
		Fragment prodFragment=new ProdRuleFragment();
		Bundle prodBundle=new Bundle();
		prodBundle.putString("prodrule",prodRule);
		prodFragment.setArguments(prodBundle);
		if(!RuleDetailActivity.this.isFinishing()) {
			fragmentManager.beginTransaction().replace(R.id.replace_layout, prodFragment).commit();
		}
	}
}
