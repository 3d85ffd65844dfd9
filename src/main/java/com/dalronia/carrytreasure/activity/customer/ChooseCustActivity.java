/*
 * Loads the user's customers and VIP customers from the server, merges them into one list grouped
 * by the first letter of each name, and lets the user jump by letter and pick one. onCreate runs
 * initParam, which must wire the views, adapter and side bar before getData sends the request. On
 * success, setData builds SortModel entries, sorts them with PinyinComparator and hands them to
 * ChooseCusAdapter. backToUp packs the chosen customer's fields into the result intent and closes
 * the screen.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.adapter.customer.ChooseCusAdapter;
import com.dalronia.carrytreasure.bean.CustomListInfo;
import com.dalronia.carrytreasure.bean.CustomManageInfo;
import com.dalronia.carrytreasure.bean.VipListInfo;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.contactview.TouchableRecyclerView3;
import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersDecoration;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CustomerParams;
import unnamed.HttpRequest;
import unnamed.PinyinComparator;
import unnamed.PinyinHelper;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

/**
 *選擇顧客
 */
public class ChooseCustActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * userId comes from stored preferences and is sent with the request; custId is read from the
	 * incoming intent.
	 */
	public String custId,userId;
	//返回、列表
	public RelativeLayout backLayout,listLayout;
	//侧边栏
	public SideBar sideBar;
	//侧边栏提示信息
	public TextView dialogText;
	//顾客列表排序的类
	public PinyinComparator pinyinComparator;
	//加载布局
	public RelativeLayout loadingLayout;
	//顾客列表
	public TouchableRecyclerView3 recyclerView;
	//适配器
	public ChooseCusAdapter adapter;
	/**
	 * Draws the letter group headers; its headers are invalidated whenever the adapter reports
	 * changed data.
	 */
	public StickyRecyclerHeadersDecoration headersDecoration;
	public LinearLayout nullCustLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecust);
		initParam();
		getData();
	}
	
	/**
	 * 获取顾客信息
	 */
	public void getData() {
		//加框LayoutShow加载时显示
		LoadingShow();
		// The request is asynchronous; the loading layout shown just before stays up until a
		// callback hides it.
		HttpRequest.request("CST-01-1", ChooseCustActivity.this, CustomerParams.build(userId, ""), new ResponseCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					// An empty response body is ignored, leaving the loading layout visible.
					if(!StringUtils.isEmpty(result)) {
						loadingLayout.setVisibility(View.GONE);
						JSONObject json = new JSONObject(result);
						// Status "0" marks success; any other status shows the server's msg text
						// and leaves the list hidden.
						if ("0".equals(json.getString("status"))) {
							CustomManageInfo customManageInfo = JSON.parseObject(result, CustomManageInfo.class);
							List<CustomListInfo> list = customManageInfo.getCustlist();
							List<VipListInfo> vipList = customManageInfo.getViplist();
							// If either list has entries, both go to setData; only when both are
							// empty is the empty-customer layout shown.
							if(list.size() != 0 || vipList.size() != 0) {
								listLayout.setVisibility(View.VISIBLE);
								nullCustLayout.setVisibility(View.GONE);
								setData(list,vipList);
							}else {
								if(list.size() == 0 && vipList.size() == 0) {
									listLayout.setVisibility(View.GONE);
									nullCustLayout.setVisibility(View.VISIBLE);
								}
							}

						}else {
							ToastUtil.Toast2.show(json.getString("msg"));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				// On network failure the list area is shown again, holding whatever the adapter
				// already had.
				loadingLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				ToastUtil.Toast2.show("请检查网络");
			}
		});
	}

	
	/**
	 * 初始化和控件
	 */
	public void initParam(){
		//获取用户id
		userId = getSharedPreferences().decodeString("userid", "");
		custId = getIntent().getStringExtra("custid");
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		recyclerView = (TouchableRecyclerView3) findViewById(R.id.recycler);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		sideBar.setTextView(dialogText);
		adapter = new ChooseCusAdapter(ChooseCustActivity.this);
		recyclerView.setAdapter(adapter);
		headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
		recyclerView.addItemDecoration(headersDecoration);
		nullCustLayout = (LinearLayout) findViewById(R.id.null_cust);
		backLayout = (RelativeLayout) findViewById(R.id.chooseCustBack);
		listLayout = (RelativeLayout) findViewById(R.id.list_layout);
		pinyinComparator = new PinyinComparator();
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		backLayout.setOnClickListener(this);
		// Touching a letter scrolls to the position the adapter reports for that letter;
		// findPositionForLetter returns -1 when it finds none, and the scroll is then skipped.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.findPositionForLetter(s.charAt(0));
				if (position != -1) {
					recyclerView.scrollToPosition(position);
				}
			}
		});

	}

	//加框Load加载时显示
	public void LoadingShow() {
		loadingLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chooseCustBack:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 为列表填充数据
	 */
	public void setData(List<CustomListInfo> clientslist,List<VipListInfo> vipList){
		//依次将数据中姓名录入到字符串字符数组中
		List<SortModel> nullCustomerObj = new ArrayList<SortModel>();
		// nullCustomerObj collects every converted entry; CustomerObj keeps only those with a name
		// and receives the sort letter.
		List<SortModel> CustomerObj = new ArrayList<SortModel>();
		if(clientslist.size() > 0) {
			for(int i = 0 ; i < clientslist.size() ; i++){
				SortModel para_04_10Info = new SortModel();
				para_04_10Info.setIsvip(clientslist.get(i).getIsvip());
				para_04_10Info.setFirstname(clientslist.get(i).getFirstname());
				para_04_10Info.setName(clientslist.get(i).getCustname());
				para_04_10Info.setCustid(clientslist.get(i).getCustid());
				// Both the full mobile list and a one-element list wrapping the single mobile
				// field are stored on the model.
				para_04_10Info.setPhoneList(clientslist.get(i).getMobilelist());
				List<MobilelistInfo> phoneList = new ArrayList<>();
				MobilelistInfo mobilelistInfo = new MobilelistInfo();
				mobilelistInfo.setMobile(clientslist.get(i).getMobile());
				phoneList.add(mobilelistInfo);
				para_04_10Info.setMobilelist(phoneList);
				para_04_10Info.setEmail(clientslist.get(i).getEmail());
				para_04_10Info.setIdcardnum(clientslist.get(i).getIdcardnum());
				nullCustomerObj.add(para_04_10Info);
			}

		}
		// VIP entries are appended after ordinary customers; the later sort decides the final
		// order.
		if(vipList.size() > 0) {
			for(int i = 0 ; i < vipList.size() ; i++){
				SortModel para_04_10Info = new SortModel();
				para_04_10Info.setIsvip(vipList.get(i).getIsvip());
				para_04_10Info.setFirstname(vipList.get(i).getFirstname());
				para_04_10Info.setName(vipList.get(i).getCustname());
				para_04_10Info.setCustid(vipList.get(i).getCustid());
				para_04_10Info.setPhoneList(vipList.get(i).getMobilelist());
				List<MobilelistInfo> phoneList = new ArrayList<>();
				MobilelistInfo mobilelistInfo = new MobilelistInfo();
				mobilelistInfo.setMobile(vipList.get(i).getMobile());
				phoneList.add(mobilelistInfo);
				para_04_10Info.setMobilelist(phoneList);
				para_04_10Info.setEmail(vipList.get(i).getEmail());
				para_04_10Info.setIdcardnum(vipList.get(i).getIdcardnum());
				nullCustomerObj.add(para_04_10Info);
			}

		}

		//按字母排序
		if(nullCustomerObj.size() > 0) {
			for (int j = 0; j < nullCustomerObj.size(); j++) {
				// Entries whose getCustname is an empty string, or whose getName is empty, are
				// dropped and never reach the adapter.
				if(!"".equals(nullCustomerObj.get(j).getCustname())) {
					SortModel sortModel = nullCustomerObj.get(j);
					if(!StringUtils.isEmpty(sortModel.getName())){
						String pinyin = PinyinHelper.getPinyin(sortModel.getName().charAt(0));
						String sortString;
						// The first character 翟 is forced into group Z whatever PinyinHelper
						// returns for it.
						if((sortModel.getName().substring(0, 1)).equals("翟")){
							sortString = "Z";
						}else {
							sortString = pinyin.substring(0, 1).toUpperCase();
						}
						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							sortModel.setSortLetters(sortString.toUpperCase());
						} else {
							sortModel.setSortLetters("#");
						}
						CustomerObj.add(sortModel);
					}
				}
			}
			// 根据a-z进行排序源数据
			Collections.sort(CustomerObj, pinyinComparator);
		}
		//更新列表数据
		adapter.updateSortModels(CustomerObj);
		// The saved count is the number of rows after filtering, not the number received from the
		// server.
		UserUtil.saveCustomerCount(ChooseCustActivity.this, adapter.getSortModels().size());
		//注册监听器
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				headersDecoration.invalidateHeaders();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//选择顾客后返回结果
	public void backToUp(String custid,String custname,ArrayList<String> phoneNumber,String idcardnum,String email) {
		// Returns the chosen customer's data under the keys custid, custname, phoneNumber,
		// idcardnum and email, then closes with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("custid", custid);
		intent.putExtra("custname", custname);
		intent.putExtra("phoneNumber", phoneNumber);
		intent.putExtra("idcardnum", idcardnum);
		intent.putExtra("email", email);
		setResult(RESULT_OK,intent);
		finish();
	}
}
