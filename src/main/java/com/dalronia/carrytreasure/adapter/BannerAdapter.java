/*
 * Feeds banner pages for a carousel from a list of Advlist items set with setList. Image URLs are
 * used as-is when they start with "http" and otherwise get the configured banner base URL in
 * front. With an empty list, it reports two placeholder pages whose head blocks alternate through
 * the isHead counter.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.saleshelper.R;

import java.util.List;

/**
 * 轮播图的适配器
 */

public class BannerAdapter extends BaseAdapter {

	private List<Advlist> list;
	private Context context;
	/**
	 * Cycles 1, 2, 1, 2 on every getView call, whatever the position.
	 */
	private int isHead = 1;

	public BannerAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Advlist> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// An empty list still yields two pages, so the carousel shows placeholders; getItem must
		// not be called in that state.
		return list.size() == 0 ? 2 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_banner, null);
			vh.banner_image = (ImageView) convertView
					.findViewById(R.id.banner_image);
			vh.banner_block_end = (TextView) convertView
					.findViewById(R.id.banner_block_end);
			vh.banner_block_head = (TextView) convertView
					.findViewById(R.id.banner_block_head);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (list.size() != 0) {

			// Only the last real page shows the end block.
			if (position == list.size() - 1) {
				vh.banner_block_end.setVisibility(View.VISIBLE);
			}

			// A new loader is built for each bind, with two threads and memory caching off.
			BitmapUtils bu = new BitmapUtils(context);
			bu.configThreadPoolSize(2);
			bu.configMemoryCacheEnabled(false);

			if (list.get(position).getPicurl().startsWith("http")) {
				bu.display(vh.banner_image, list.get(position).getPicurl());
			} else {
				bu.display(vh.banner_image,
						Constant.getBANNERURL()
								+ list.get(position).getPicurl());
			}
		} else {
			// In placeholder mode, a call made while isHead is 2 hides the head block. When the
			// two placeholders are drawn in turn, the first keeps the head and the second drops
			// it.
			if (isHead != 1) {
				vh.banner_block_head.setVisibility(View.GONE);
			}
			vh.banner_block_end.setVisibility(View.VISIBLE);
		}

		if (isHead < 2) {
			isHead++;
		} else {
			isHead = 1;
		}

		return convertView;
	}

	static class ViewHolder {
		private ImageView banner_image;
		private TextView banner_block_end;
		private TextView banner_block_head;
	}
}
