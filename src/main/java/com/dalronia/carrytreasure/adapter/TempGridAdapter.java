/*
 * Shows template thumbnails in a grid, backed by a list of TempBean that the caller keeps. getView
 * reuses recycled cells, keeping their image views in a ViewHolder stored as the cell's tag. It
 * loads each bean's picture with Picasso and shows a check mark when the bean's isuse flag is "Y".
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.bean.TempBean;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.saleshelper.R;

import java.util.List;

public class TempGridAdapter extends BaseAdapter {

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
		// The template id doubles as the item id
		return Long.parseLong(list.get(position).getTempid());
	}

	private RelativeLayout.LayoutParams layoutParams;

	public List<TempBean> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	public TempGridAdapter(List<TempBean> list, Context context, RelativeLayout.LayoutParams layoutParams) {
		this.list = list;
		this.context = context;
		this.layoutParams = layoutParams;
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The layout is inflated and its holder tagged only for a fresh cell; a recycled cell
		// returns its holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_temp_item, null);
			viewHolder.tempImg = (ImageView) convertView.findViewById(R.id.bg);
			viewHolder.ischeck = (ImageView) convertView.findViewById(R.id.bg_check);
			viewHolder.loading = (ImageView) convertView.findViewById(R.id.bg_load);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TempBean bean = list.get(position);
		// The base from Constant.getBANNERURL() is joined to stempurl directly, with no separator
		// added.
		String url = Constant.getBANNERURL() + bean.getStempurl();
		Picasso.with(context).load(url).placeholder(R.drawable.home_default_bg).into(viewHolder.tempImg);
		// Both branches set visibility because a recycled cell may still show the previous item's
		// check. A null isuse counts as unchecked, and INVISIBLE keeps the check's space in the
		// layout.
		if ("Y".equalsIgnoreCase(bean.getIsuse())){
			viewHolder.ischeck.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ischeck.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView tempImg;
		public ImageView ischeck;
		public ImageView loading;
	}

}
