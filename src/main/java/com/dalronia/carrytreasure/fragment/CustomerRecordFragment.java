/*
 * Shows one customer's details: name, sex, birthday, phone numbers, income, remark, tag grid and
 * picture grid. The details come from a JSON string that CustomerActivity already holds in
 * userData, or else from a CST_02_1 request. parseData turns the JSON into a Customer_data_param
 * with Gson, fills the views, and stores the tag and picture lists in static fields read by the
 * two grid adapters. Tapping a thumbnail fills and opens a full-screen pager whose views belong to
 * CustomerActivity. Opening the edit screen sets a flag, so the data is requested again when the
 * fragment resumes.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.CustomerActivity;
import com.dalronia.carrytreasure.activity.CustomerDataEditActivity;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.bean.Customer_data_param;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.viewpager.AutoScrollViewPager;
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class CustomerRecordFragment extends Fragment implements View.OnClickListener {

	private TextView tv_mobile_tag;
	private TextView tv_mobile;
	private LinearLayout more_mobile;

	private View view;
	private TextView tv_income;
	private TextView tv_income_tag;
	private TextView tv_remark;
	/**
	 * The field is static, so it holds the activity of the most recently created instance and is
	 * shared by the adapters and image loading.
	 */
	private static Context context;
	private MyGridView customerTag;
	private TextView customerTagLine;
	private MyGridView customerPic;
	private RelativeLayout btn_edit_customer;
	private String userid;
	private String custid;
	/**
	 * This is the raw JSON last loaded, kept in step with CustomerActivity.userData. The edit
	 * button only works once it is non-empty.
	 */
	public static String data;
	private boolean isFromEdit=false;
	private LinearLayout linear_dot;
	private RelativeLayout loading_page,loading_page_fail;
	private Gson bean_list_responds;
	private Customer_data_param beanDetail;
	private RelativeLayout btn_mobile;
	private TextView bottom_cut;

	public static RelativeLayout photo;
	private AutoScrollViewPager photo_collect;
	/**
	 * picurllist feeds the full-screen pager and spicurllist feeds the thumbnail grid. parseData
	 * replaces both on each parse.
	 */
	public static List<Follow_Record_Params.Piclist> picurllist;
	public static List<Follow_Record_Params.Piclist> spicurllist;
	public static List<Customer_data_param.Taglist> taglist;

	private LinearLayout remarkArea;
	private ViewPagerAdapter pagerAdapter;
	private List<ImageView> imageViews;
	
	/**
	 * These are the four tag backgrounds that TagAdapter picks from at random.
	 */
	int[] res = {R.drawable.mainprod01, R.drawable.mainprod02,
			R.drawable.mainprod03, R.drawable.mainprod04};
	private TextView tv_birthday_tag;
	private TextView tv_birthday;
	private LinearLayout tagArea;
	private TextView tv_sex_tag;
	private TextView tv_sex;
	private TextView tv_name;
	private TextView tv_name_tag;
	private TextView remark_cutline;

	/**
	 * 创建客户记录页面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		initParam(inflater, container);
		initUI();
		return view;
	}


	/**
	 * 初始化参数
	 */
	private void initParam(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_customer_record, container, false);
		context = getActivity();
		// The ids must be copied before initData runs, because the request body is built from
		// them.
		userid = CustomerActivity.userid;
		custid = CustomerActivity.custid;
		// Cached JSON from CustomerActivity skips the network request. Otherwise the views are
		// filled later, from the request callback.
		if (!TextUtils.isEmpty(CustomerActivity.userData)){
			data = CustomerActivity.userData;
		}else {
			initData();
		}
		bean_list_responds = new Gson();
		loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
		loading_page_fail=(RelativeLayout) view.findViewById(R.id.loading_page_fail);
		tv_name_tag=(TextView) view.findViewById(R.id.tv_name_tag);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		tv_sex_tag=(TextView) view.findViewById(R.id.tv_sex_tag);
		tv_sex=(TextView) view.findViewById(R.id.tv_sex);
		tv_birthday_tag=(TextView) view.findViewById(R.id.tv_birthday_tag);
		tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
		btn_mobile = (RelativeLayout) view.findViewById(R.id.btn_mobile);
		tv_mobile_tag=(TextView) view.findViewById(R.id.tv_mobile_tag);
		tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
		more_mobile = (LinearLayout) view.findViewById(R.id.more_mobile);
		tv_income_tag=(TextView) view.findViewById(R.id.tv_income_tag);
		tv_income = (TextView) view.findViewById(R.id.tv_income);

		tagArea=(LinearLayout)view.findViewById(R.id.tagArea) ;
		customerTagLine = (TextView) view.findViewById(R.id.customerTagLine);
		customerTag = (MyGridView) view.findViewById(R.id.customerTag);

		remarkArea=(LinearLayout)view.findViewById(R.id.remarkArea);
		tv_remark = (TextView) view.findViewById(R.id.tv_remark);
		bottom_cut = (TextView) view.findViewById(R.id.bottom_cut);

		customerPic = (MyGridView) view.findViewById(R.id.customerPic);
		btn_edit_customer =(RelativeLayout) view.findViewById(R.id.btn_edit_customer);
		// The pager, dot row and overlay belong to CustomerActivity and are shared here through
		// its static fields.
		photo_collect = CustomerActivity.photo_collect;
		linear_dot = CustomerActivity.linear_dot;
		photo = CustomerActivity.photo;

		remark_cutline = (TextView) view.findViewById(R.id.remark_cutline);
	}

	/**
	 * 初始化ui界面
	 */
	private void initUI() {
		if (!TextUtils.isEmpty(data)){
			parseData(data);
		}
		// 设置监听
		btn_edit_customer.setOnClickListener(this);
		btn_mobile.setOnClickListener(this);
		photo.setOnClickListener(this);
		
		customerPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The guard checks the thumbnail list, but the pager pages are built from
				// picurllist and opened at the same index. For example, tapping the third
				// thumbnail (position 2) with five thumbnails shows "3" and "/5".
				if(spicurllist != null && spicurllist.size() != 0){
					
					photo.setVisibility(View.VISIBLE);
					getImgeViews();
					photo_collect.setCurrentItem(position);
					CustomerActivity.total_pic.setText("/" + spicurllist.size());
					CustomerActivity.current_pic.setText("" + (position + 1));
					pagerAdapter = new ViewPagerAdapter(imageViews);
					photo_collect.setAdapter(pagerAdapter);
					photo_collect.setCycle(false);
					// The position is set again after the new adapter is attached, because the
					// call made before belonged to the old adapter.
					photo_collect.setCurrentItem(position);
				}
			}
		});
	}
	public void getImgeViews(){
		// This builds one ImageView per full-size picture. It loads from the banner base URL plus
		// picurl, and tapping any page hides the overlay again.
		if(picurllist != null && picurllist.size() > 0){
			int imageCount = picurllist.size();
			imageViews = new ArrayList<ImageView>();
			for (int i = 0; i < imageCount; i++) {
				if (context != null) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
					String url = Constant.getBANNERURL() + picurllist.get(i).picurl;
					Picasso.with(context).load(url).into(imageView);
					imageView.setTag(i);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							photo.setVisibility(View.GONE);
						}
					});
					imageViews.add(imageView);
				}
			}
			photo_collect.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// Page indexes start at 0, so the counter shows index + 1.
					photo_collect.setCurrentItem(arg0);
					CustomerActivity.current_pic.setText("" + (arg0 + 1));
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

		}
	}
	/**
	 * 获取客户详细资料数据
	 */
	private void initData() {
		try {
			// 获取详细数据
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid", userid);
			objectlist_request.put("custid", custid);

			// On success, the JSON is saved in both static caches so other screens can reuse it,
			// then the views are filled. On failure, only the error page is shown. JSON building
			// errors are caught and printed.
			XutilsRequest.request(Constant.CST_02_1, context,
					objectlist_request.toString(), new IRequestable() {

						@Override
						public void requestGetData(String data) {
							CustomerActivity.userData = data;
							CustomerRecordFragment.data = data;
							parseData(data);
							initUI();
						}

						@Override
						public void requestFaile(String data) {
							loading_page_fail.setVisibility(View.VISIBLE);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 解析数据
	 */
	public void parseData(String data) {
		// Gson maps the JSON fields onto the bean's public fields, and a field missing from the
		// JSON stays null.
		beanDetail = bean_list_responds.fromJson(data,Customer_data_param.class);
		tv_name.setText(beanDetail.custname);
		tv_sex.setText(beanDetail.sex);
		tv_birthday.setText(beanDetail.birthday);

		if(beanDetail.mobilelist != null && beanDetail.mobilelist.size() > 0){
			// The extra rows are cleared first, because parseData can run more than once and would
			// otherwise add duplicate numbers.
			more_mobile.removeAllViews();
			tv_mobile.setText(beanDetail.mobilelist.get(0).mobile);
			if(beanDetail.mobilelist.size() > 1){
				for (int i=1; i < beanDetail.mobilelist.size(); i++) {
					// The row index is copied into a final local so that the click listener can
					// capture it.
					final int j = i;
					View other_mobile = LayoutInflater.from(context).inflate(R.layout.item_customer_more_mobile, null);
					TextView tv = (TextView) other_mobile.findViewById(R.id.tv_mobile);
					tv.setText(beanDetail.mobilelist.get(i).mobile);
					other_mobile.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(beanDetail.mobilelist.get(j).mobile)) {
								// ACTION_DIAL only opens the dialer with the number filled in. It
								// does not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + beanDetail.mobilelist.get(j).mobile));
								startActivity(intent);
							}	
						}
					});
					more_mobile.addView(other_mobile);
				}
			}
		}else{
			tv_mobile.setText("");
			more_mobile.removeAllViews();
		}
		tv_income.setText(beanDetail.salary);
		if (TextUtils.isEmpty(beanDetail.memo))
			tv_remark.setVisibility(View.GONE);
		else {
			tv_remark.setVisibility(View.VISIBLE);
			tv_remark.setText(beanDetail.memo);
		}

		taglist = beanDetail.taglist;
		if(taglist != null && taglist.size() > 0){
			customerTagLine.setVisibility(View.VISIBLE);
			customerTag.setVisibility(View.VISIBLE);
		}else {
			customerTagLine.setVisibility(View.GONE);
			customerTag.setVisibility(View.GONE);
		}
		picurllist = beanDetail.picurllist;
		spicurllist = beanDetail.spicurllist;
		if(spicurllist != null && spicurllist.size() > 0){
			customerPic.setVisibility(View.VISIBLE);
		}else {
			// The two separators end up in the state set by the block below, which applies
			// whatever this branch did.
			if (!TextUtils.isEmpty(beanDetail.memo)){
				bottom_cut.setVisibility(View.VISIBLE);
			}
		}

		// Both separators are hidden only when there is no remark and no thumbnails. For example,
		// a remark with zero pictures still shows both.
		if (TextUtils.isEmpty(beanDetail.memo)&&(spicurllist == null || spicurllist.size() == 0)){
			remark_cutline.setVisibility(View.GONE);
			bottom_cut.setVisibility(View.GONE);
		} else {
			remark_cutline.setVisibility(View.VISIBLE);
			bottom_cut.setVisibility(View.VISIBLE);
		}

		customerTag.setAdapter(new TagAdapter());
		customerPic.setAdapter(new PicAdapter());

	}

	/**
	 * 恢复页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		// isFromEdit is set when the edit screen is opened. It is cleared here so that returning
		// from that screen triggers exactly one reload.
		if(isFromEdit){
			isFromEdit=false;
			initData();
		}
	}

	/**
	 * 开启加载页面
	 */
	public void startLoading() {
		loading_page_fail.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭加载页面
	 */
	public void cancelLoading() {
		loading_page.setVisibility(View.GONE);
		loading_page_fail.setVisibility(View.GONE);
	}
	/**
	 * 监听方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.photo:
				photo.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_mobile:
				// An empty or whitespace-only number does nothing.
				if (!TextUtils.isEmpty(tv_mobile.getText().toString().trim())) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_mobile.getText().toString().trim()));
					startActivity(intent);
				}
				break;

			case R.id.btn_edit_customer:
				// This needs data, and beanDetail by then, which is set once that data has been
				// parsed, because the edit screen receives the current JSON and name.
				if (!TextUtils.isEmpty(data)){
					Intent intent = new Intent();
					intent.setClass(context, CustomerDataEditActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("custid", custid);
					intent.putExtra("data", data);
					intent.putExtra("custname",beanDetail.custname);
					startActivity(intent);
					isFromEdit=true;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 其他图片显示 适配器
	 */
	public class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero items, so the grid stays empty before data arrives.
			return (spicurllist == null) ? 0 : spicurllist.size();
		}

		@Override
		public Object getItem(int position) {

			return spicurllist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.customer_pic_other, null);
			ImageView tv = (ImageView) view.findViewById(R.id.pic_item);
			// Each picture URL is the banner base URL followed by the item's picurl. The row is
			// inflated fresh for each position.
			Picasso.with(context).load(Constant.getBANNERURL() + spicurllist.get(position).picurl).into(tv);

			return view;
		}

	}
	
	
	/**
	 * 标签 化 适配器
	 */
	public class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (taglist == null) ? 0 : taglist.size();
		}

		@Override
		public Object getItem(int position) {

			return taglist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.channel_item_other, null);
			TextView tv = (TextView) view.findViewById(R.id.text_item);

			
			// nextInt(4) returns 0 to 3, matching the four entries of res. Each redraw can give a
			// tag a different background.
			int num = new Random().nextInt(4);
			tv.setBackgroundResource(res[num]);

			tv.setText(taglist.get(position).tag);

			return view;
		}

	}
	
	
	
}
