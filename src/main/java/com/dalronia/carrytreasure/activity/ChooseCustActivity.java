/*
 * Shows the user's customers as a list grouped by initial letter, with important customers on top,
 * for picking one to return to the caller. getData posts the user id to Constant.CST_01_1, and
 * setData turns the customer and VIP entries into SortModel rows. ConstactAsyncTask copies the
 * regular customers into Record objects off the main thread. Its onPostExecute derives each row's
 * pinyin initial, sorts the rows, puts the VIPs first and binds SortAdapter2. The SideBar jumps to
 * a letter's section, and the scroll listener keeps the floating letter header in step with the
 * list.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.CustomListInfo;
import com.dalronia.carrytreasure.bean.CustomManageInfo;
import com.dalronia.carrytreasure.bean.VipListInfo;
import com.dalronia.carrytreasure.sortlistview.CharacterParser;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.PinyinComparator;
import com.dalronia.carrytreasure.sortlistview.Record;
import com.dalronia.carrytreasure.sortlistview.SideBar;
import com.dalronia.carrytreasure.sortlistview.SortAdapter2;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.NetworkPackageUtils;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.StringUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCustActivity extends BaseActivity implements View.OnClickListener{
	RelativeLayout chooseCustBack;
	LinearLayout null_cust;
	RelativeLayout list_layout;
	
	ListView mListView;
	SortAdapter2 adapter;
	/** 首字母栏 */
	SideBar sideBar;
	/** 首字母展示 */
	TextView title;
	/** 首字母弹出层 */
	LinearLayout titleLayout;
	/** 上次第一个可见元素，用于滚动时记录标识。 */
	int lastFirstVisibleItem = -1;
	/** 汉字转换成拼音的类 */
	CharacterParser characterParser;
	List<Record> callRec;
	/** 联系人列表 */
	List<SortModel> SourceDate;
	/**
	 * Regular customers after conversion and pinyin sorting, without VIPs.
	 */
	List<SortModel> SourceDateList;
	/**
	 * Regular customers handed from setData to the background task, which reads it to build
	 * callRec.
	 */
	List<SortModel> SourceDateListtotal;

	/**
	 * Latest regular customers from setData, before sorting.
	 */
	List<SortModel> cusList = new ArrayList<SortModel>();
	/**
	 * Latest VIP rows; onPostExecute puts these ahead of the sorted customers.
	 */
	List<SortModel> vipList = new ArrayList<SortModel>();
	
	/** 根据拼音来排列ListView里面的数据类 */
	PinyinComparator pinyinComparator;
	String custid;
	String userid;
	RelativeLayout loading_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(this,true);
		setContentView(R.layout.activity_choosecust);
		initParam();
		initUI();
	}
	public  void	initParam(){
		custid = getIntent().getStringExtra("custid");
		null_cust = (LinearLayout) findViewById(R.id.null_cust);
		chooseCustBack = (RelativeLayout) findViewById(R.id.chooseCustBack);
		list_layout = (RelativeLayout) findViewById(R.id.list_layout);
		mListView = (ListView) findViewById(R.id.sortlist);
		 characterParser = CharacterParser.getInstance();
		 pinyinComparator = new PinyinComparator();
		title = (TextView) findViewById(R.id.title);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		loading_page = (RelativeLayout) findViewById(R.id.loading_page);
		chooseCustBack.setOnClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
            	// Letters can be touched before the data arrives, when no adapter exists yet.
            	if(adapter == null)
            		return;
                if(s != null){
                    // Only the first character of the touched label is used; -1 means the list has
                    // no section for it, and the list then stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if(position != -1){
                        mListView.setSelection(position);
                    }
                }

            }
    	});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {

		    }

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    		if(adapter == null)
		    			return;
		            // Finds the section of the top row and that section's first position, so the
		            // next check can spot a section start directly below the top row.
		            int section = adapter.getSectionForPosition(firstVisibleItem);
		            int nextSecPosition = adapter.getPositionForSection(section);
		            if (firstVisibleItem != lastFirstVisibleItem) {
		                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
		                params.topMargin = 0;
		                titleLayout.setLayoutParams(params);
		                if(SourceDate != null && SourceDate.size() != 0) {
		                	// SourceDate is the same list the adapter shows, so a visible index
		                	// maps straight to its row's group letter.
		                	title.setText(SourceDate.get(firstVisibleItem).getSortLetters());
		                }
		            }
		            // When the next section starts at the following row, the header is pushed up
		            // by the overlap. For example, header height 40 and child bottom 25 give
		            // topMargin -15. Once the child bottom reaches the header height, the margin
		            // returns to 0.
		            if (nextSecPosition == firstVisibleItem + 1) {
		                View childView = view.getChildAt(0);
		                if (childView != null) {
		                    int titleHeight = titleLayout.getHeight();
		                    int bottom = childView.getBottom();
		                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
		                    if (bottom < titleHeight) {
		                        float pushedDistance = bottom - titleHeight;
		                        params.topMargin = (int) pushedDistance;
		                        titleLayout.setLayoutParams(params);
		                    } else {
		                        if (params.topMargin != 0) {
		                            params.topMargin = 0;
		                            titleLayout.setLayoutParams(params);
		                        }
		                    }
		                }
		            }
		            lastFirstVisibleItem = firstVisibleItem;
		    }

		});
	}
	public void initUI(){
		 // Reads the user id from the "GetDevice" store, defaulting to "".
		 userid = unnamed.MmkvHelper.getMmkv("GetDevice").getString("userid","");
		 callRec = new ArrayList<Record>();
		 SourceDateListtotal = new ArrayList<SortModel>();
		 getData();
	}
	
	public void getData(){
		LoadingShow();
		String data = NetworkPackageUtils.generateCST_01_1(userid);
		XutilsRequest.request(Constant.CST_01_1, this, data, new IRequestable() {
			@Override
			public void requestGetData(String data) {
				// An empty response is ignored, so the loading page stays up.
				if(!StringUtils.isNullOrEmpty(data)){
					try {
						loading_page.setVisibility(View.GONE);
						JSONObject obj = new JSONObject(data);
						if("0".equals(obj.getString("status"))){
							CustomManageInfo info = JSON.parseObject(data,CustomManageInfo.class);
							final List<CustomListInfo> custlist = info.getCustlist();
							final List<VipListInfo> viplist = info
									.getViplist();
							// Both lists empty shows the empty state in place of the list.
							if(custlist.size()==0 && viplist.size()==0){
								if(custlist.size()==0 && viplist.size()==0){
									list_layout.setVisibility(View.GONE);
									null_cust.setVisibility(View.VISIBLE);
								}
							}else{
								list_layout.setVisibility(View.VISIBLE);
								null_cust.setVisibility(View.GONE);
								setData(custlist,viplist);
							}
						}else{
							// A non-"0" status shows the server's msg text and leaves the list
							// hidden.
							Toast.makeText(ChooseCustActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void requestFaile(String data) {
				loading_page.setVisibility(View.GONE);
				// On failure the list area is shown again, even though it holds no rows.
				list_layout.setVisibility(View.VISIBLE);
				Toast.makeText(ChooseCustActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//添加数据
	public void setData(final List<CustomListInfo> custlist, final List<VipListInfo> viplist){
		List<SortModel> cus = new ArrayList<SortModel>();
		List<SortModel> vip = new ArrayList<SortModel>();
		if(custlist.size() > 0){
			for(int i = 0; i < custlist.size(); i++){
				SortModel model = new SortModel();
				model.setName(custlist.get(i).getCustname());
				model.setCustid(custlist.get(i).getCustid());
				List<MobilelistInfo> mobileList = new ArrayList<MobilelistInfo>();
				MobilelistInfo m = new MobilelistInfo();
				m.setMobile(custlist.get(i).getMobile());
				mobileList.add(m);
				model.setMobilelist(mobileList);
				cus.add(model);
			}
		}
		if(viplist.size() > 0){
			for(int i = 0; i < viplist.size(); i++){
				SortModel model = new SortModel();
				model.setName(viplist.get(i).getCustname());
				model.setCustid(viplist.get(i).getCustid());
				// VIP rows get a fixed group label in place of a pinyin letter and skip
				// filledData, so they keep server order.
				model.setSortLetters("重要客户");
				List<MobilelistInfo> mobileList = new ArrayList<MobilelistInfo>();
				MobilelistInfo m = new MobilelistInfo();
				m.setMobile(viplist.get(i).getMobile());
				mobileList.add(m);
				model.setMobilelist(mobileList);
				vip.add(model);
			}
		}
		
		cusList = cus;
		vipList = vip;
		// Only regular customers go into SourceDateListtotal; clearing it first keeps a repeated
		// load from doubling rows.
		SourceDateListtotal.clear();
		SourceDateListtotal.addAll(cus);
		new ConstactAsyncTask().execute(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseCustBack:
			finish();
			break;
		}
	}

	// -----------------------------------------------------通讯录数据start--------------------------------------
	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(Record[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i].getCustname());
			sortModel.setMobilelist(date[i].getMobilelist());
			sortModel.setCustid(date[i].getCustid());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i].getCustname());
			
			// Names whose pinyin comes back empty are dropped from the list entirely.
			if(StringUtils.isNullOrEmpty(pinyin))
				continue;
			if(pinyin.length() < 1)
				continue;
			
			// Group letter is the uppercased first pinyin character; for example, "zhang" gives
			// "Z", and a name starting with a digit falls into "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString);
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	// --------------------------------------------------------------异步加载联系人列表------------------------------
	private class ConstactAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... arg0) {

			// Runs off the main thread and only copies name, mobiles and id into Records; it
			// always returns 1, the value onPostExecute checks for.
			if (SourceDateListtotal != null) {
				callRec = new ArrayList<Record>();
				for (int i = 0; i < SourceDateListtotal.size(); i++) {
					Record record = new Record();
					record.setCustname(SourceDateListtotal.get(i).getName());
					record.setMobilelist(SourceDateListtotal.get(i)
							.getMobilelist());
					record.setCustid(SourceDateListtotal.get(i).getCustid());
					callRec.add(record);
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 1) {
				// The zero-length array lets toArray allocate a correctly sized Record[].
				Record[] names = new Record[] {};
						
				names = callRec.toArray(names);
				SourceDateList = filledData(names);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				SourceDate = new ArrayList<SortModel>();
				//添加vip客户
				if(vipList != null && vipList.size() > 0){
					for(int i = 0; i < vipList.size(); i++){
						SortModel model = vipList.get(i);
						SourceDate.add(model);
					}
				}
				// VIPs come first, followed by the sorted regular customers, in the single list
				// bound to the adapter.
				SourceDate.addAll(SourceDateList);
				// A new adapter is built each time the task finishes, replacing any earlier one.
				adapter = new SortAdapter2(ChooseCustActivity.this,SourceDate);
				adapter.setShowPhone(1);
				adapter.setFromType(1);
				mListView.setAdapter(adapter);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns the chosen customer's id and name to the caller with RESULT_OK, then closes.
	 */
	public void backToUp(String custid,String custname){
		Intent intent = new Intent();
		intent.putExtra("custid", custid);
		intent.putExtra("custname", custname);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Shows the loading page and hides the list until the request callback swaps them back.
	 */
	public void LoadingShow(){
		loading_page.setVisibility(View.VISIBLE);
		list_layout.setVisibility(View.GONE);
	}
}
