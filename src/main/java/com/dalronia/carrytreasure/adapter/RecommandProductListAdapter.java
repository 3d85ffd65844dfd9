/*
 * Fills a list of recommended products, one row per entry of the list given to setList, which must
 * be set before the list view asks for getCount. If the last entry's prodkey is "END", that entry
 * becomes a footer row whose button opens SearchResultActivity. Every other row is inflated fresh,
 * gets its name and tags cut to a length that depends on the hot and new flags, loads its picture
 * through Picasso and shows the hot and new marks. Which dividers the last product rows show
 * depends on whether that footer entry is present.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.SearchResultActivity;
import com.dalronia.carrytreasure.bean.Recommand_list_params;
import com.dalronia.carrytreasure.fragment.ProductFragment;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.saleshelper.R;

import java.util.List;

public class RecommandProductListAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 推荐产品列表
	 */
	private List<Recommand_list_params.RecommandList> list;

	/**
	 * Only the context is kept; it is used for layout inflation, Picasso, starting the activity
	 * and reading shared preferences.
	 */
	public RecommandProductListAdapter(Context context, String userid) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list object itself, so changes made to it show up on the next bind.
	 */
	public void setList(List<Recommand_list_params.RecommandList> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		View view = null;
		// The footer is chosen only when this is the last position and its prodkey is "END"; an
		// "END" entry anywhere else is bound as an ordinary product row.
		if((list.size()-1)==position&&"END".equals(list.get(position).prodkey)){
			view = View.inflate(context, R.layout.list_item_recommand_bottom, null);
			RelativeLayout btn_more = (RelativeLayout) view.findViewById(R.id.btn_more);
			btn_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent planTIntent =new Intent();
					planTIntent.setClass(context, SearchResultActivity.class);
					planTIntent.putExtra("flag",0);
					// The title is read from ProductFragment's static title_more when the button
					// is clicked, not when the row is built.
					planTIntent.putExtra("title", ProductFragment.title_more.getText().toString().trim());
					// key_type falls back to an empty string when the GetDevice preferences hold
					// no recommand_code.
					planTIntent.putExtra("key_type", context.getSharedPreferences("GetDevice", 0).getString("recommand_code", ""));
					context.startActivity(planTIntent);
				}
			});
		}else if(1==1) {
			// 每次都新建条目视图，不复用 convertView
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.list_item_recommand, null);
			vh.iv_recommand_list=(ImageView) view.findViewById(R.id.iv_recommand_list);
			//注入
			ViewUtils.inject(vh, view);
			view.setTag(vh);

			// With a footer, the row just above it shows bottom_cutline instead of item_cutline;
			// without one, the last row hides both; other rows keep the visibility set in the
			// layout.
			if (position == (list.size() - 2)&& "END".equals(list.get(list.size()-1).prodkey)) {
				vh.bottom_cutline.setVisibility(View.VISIBLE);
				vh.item_cutline.setVisibility(View.GONE);
			}else if((list.size()-1)==position&&!"END".equals(list.get(position).prodkey)){
				vh.bottom_cutline.setVisibility(View.GONE);
				vh.item_cutline.setVisibility(View.GONE);
			}

			// Bounds are adjusted to keep the picture's aspect ratio while capping it at 100
			// pixels each way.
			vh.iv_recommand_list.setAdjustViewBounds(true);
			vh.iv_recommand_list.setMaxHeight(100);
			vh.iv_recommand_list.setMaxWidth(100);

			// The name limit is 15 characters when the product is both hot and new, 10 when it is
			// neither and 12 otherwise, and tags are cut at 20. For example, an 18-character name
			// on a hot and new row shows its first 15 characters plus "...", while the != checks
			// let a name of exactly 16 characters there pass uncut.
			if ("Y".equals(list.get(position).ishot)
					&& "Y".equals(list.get(position).isnew)) {
				if (list.get(position).prodname.length() > 15 && list.get(position).prodname.length() != 16) {
					vh.product_name.setText(list.get(position).prodname.substring(0, 15)+"...");
				} else {
					vh.product_name.setText(list.get(position).prodname);
				}
				if (list.get(position).prodtags.length() > 20 && list.get(position).prodtags.length() != 21) {
					vh.product_descibe.setText(list.get(position).prodtags.substring(0, 20)+"...");
				} else {
					vh.product_descibe.setText(list.get(position).prodtags);
				}
			} else if (!"Y".equals(list.get(position).ishot)
					&& !"Y".equals(list.get(position).isnew)) {
				if (list.get(position).prodname.length() > 10 && list.get(position).prodname.length() != 15) {
					vh.product_name.setText(list.get(position).prodname.substring(0, 10)+"...");
				} else {
					vh.product_name.setText(list.get(position).prodname);
				}
				if (list.get(position).prodtags.length() > 20 && list.get(position).prodtags.length() != 21) {
					vh.product_descibe.setText(list.get(position).prodtags.substring(0, 20)+"...");
				} else {
					vh.product_descibe.setText(list.get(position).prodtags);
				}
			} else {
				if (list.get(position).prodname.length() > 12 && list.get(position).prodname.length() != 13) {
					vh.product_name.setText(list.get(position).prodname.substring(0, 12)+"...");
				} else {
					vh.product_name.setText(list.get(position).prodname);
				}
				if (list.get(position).prodtags.length() > 20 && list.get(position).prodtags.length() != 21) {
					vh.product_descibe.setText(list.get(position).prodtags.substring(0, 20)+"...");
				} else {
					vh.product_descibe.setText(list.get(position).prodtags);
				}
			}
			// 此处是产品的图片
			String url = Constant.getBANNERURL()+ list.get(position).picurl;
			Picasso.with(context).load(url).placeholder(R.drawable.gang_list_default).into(vh.iv_recommand_list);
			// Unlike the checks above, these call trim on ishot and isnew, so both must be
			// non-null here.
			if ("Y".equals(list.get(position).ishot.trim().toString())) {
				vh.mark_rexiao.setVisibility(View.VISIBLE);
			} else
				vh.mark_rexiao.setVisibility(View.GONE);
			if ("Y".equals(list.get(position).isnew.trim().toString())) {
				vh.mark_xinpin.setVisibility(View.VISIBLE);
			} else
				vh.mark_xinpin.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 存放控件
	 */
	class ViewHolder {
		/**
		 * 产品名称
		 */
		@ViewInject(R.id.product_name)
		public TextView product_name;
		/**
		 * 新品标志
		 */
		@ViewInject(R.id.mark_xinpin)
		public ImageView mark_xinpin;

		/**
		 * 热销标志
		 */
		@ViewInject(R.id.mark_rexiao)
		public ImageView mark_rexiao;

		/**
		 * 产品特点描述
		 */
		@ViewInject(R.id.product_descibe)
		public TextView product_descibe;
		/**
		 * 列表下面的刻度尺
		 */
		@ViewInject(R.id.item_cutline)
		public TextView item_cutline;
		/**
		 * item条目最下面的那个刻度尺
		 */
		@ViewInject(R.id.bottom_cutline)
		public TextView bottom_cutline;
		/**
		 * 推荐产品列表的图片
		 */
		public ImageView iv_recommand_list;
	}
}
