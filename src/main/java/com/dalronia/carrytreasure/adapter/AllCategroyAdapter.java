/*
 * Backs a category list whose SmallType rows are either headings or sub-items. Each bind picks the
 * styling from the row's parent code and its selected flag. The caller supplies the list through
 * setList; this adapter never changes it. The caller must also call notifyDataSetChanged after
 * changing the list.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.bean.SmallType;
import com.dalronia.saleshelper.R;

import java.util.List;

public class AllCategroyAdapter extends BaseAdapter {

	/**
	 * Must be set through setList before the list view queries the adapter, because getCount and
	 * getView dereference it without a null check.
	 */
	private List<SmallType> list;

	private Context context;

	static class ViewHolder {

		@ViewInject(R.id.categroy_text)
		private TextView categroy_text;

		@ViewInject(R.id.image_duigou)
		private ImageView image_duigou;

		@ViewInject(R.id.text_01)
		private TextView text_01;

		@ViewInject(R.id.text_02)
		private TextView text_02;

	}

	public void setList(List<SmallType> list) {
		this.list = list;
	}

	public AllCategroyAdapter(Context context) {
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated and its fields are filled by xUtils annotation injection only
		// once; recycled rows reuse the holder stored in the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_categroy_item, null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		SmallType smallType = list.get(position);

		/**
		 * 设置分类显示的背景颜色
		 * */
		if ("".equals(smallType.getParrentcode())) {// 是标题
			vh.text_01.setVisibility(View.GONE);
			vh.text_02.setVisibility(View.VISIBLE);
			vh.categroy_text.setBackgroundColor(Color.parseColor("#262233"));

			if (smallType.isSelect()) {// 点击选中
				vh.categroy_text.setBackgroundColor(Color.parseColor("#403C4E"));
				vh.image_duigou.setVisibility(View.VISIBLE);
				vh.categroy_text.setTextColor(Color.parseColor("#F4C022"));
			} else {

				vh.categroy_text.setBackgroundColor(Color.parseColor("#262233"));
				vh.image_duigou.setVisibility(View.GONE);
				vh.categroy_text.setTextColor(Color.parseColor("#FFFFFF"));
			}
		} else {
			// Sub-item rows use a different unselected background from headings, but the same
			// selected background and yellow text.
			vh.text_02.setVisibility(View.GONE);
			vh.text_01.setVisibility(View.VISIBLE);
			vh.categroy_text.setBackgroundColor(Color.parseColor("#2F2941"));

			if (smallType.isSelect()) {// 点击选中
				vh.categroy_text.setBackgroundColor(Color.parseColor("#403C4E"));
				vh.image_duigou.setVisibility(View.VISIBLE);
				vh.categroy_text.setTextColor(Color.parseColor("#F4C022"));
			} else {

				vh.categroy_text.setBackgroundColor(Color.parseColor("#2F2941"));
				vh.image_duigou.setVisibility(View.GONE);
				vh.categroy_text.setTextColor(Color.parseColor("#FFFFFF"));
			}

		}

		vh.categroy_text.setText(smallType.getTypename());

		return convertView;
	}

}
