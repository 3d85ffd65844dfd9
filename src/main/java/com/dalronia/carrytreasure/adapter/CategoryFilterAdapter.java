/*
 * Shows insurance categories as grid buttons, and a tap opens SearchResultActivity for the tapped
 * category. The list comes from setList. Four "全部…保险" names are shown under the shorter labels
 * "意外(全部)", "健康(全部)", "人寿(全部)" and "年金(全部)". On a click, the shown label is matched back against
 * the list to choose the title and type code. Each of those four labels sends a fixed key_type, T1
 * to T4. Other categories send their own type code.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.activity.SearchResultActivity;
import com.dalronia.carrytreasure.bean.SmallType;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险分类的适配器
 */

public class CategoryFilterAdapter extends BaseAdapter {

	private List<SmallType> list;

	private Context context;
	/**
	 * Holds only the item bound by the most recent getView call, so it is not a per-row value.
	 */
	private SmallType content;
	private boolean isDelete;

	public CategoryFilterAdapter(Context context) {
		this.context = context;
	}

	static class ViewHolder {
		@ViewInject(R.id.grid_item_text)
		private TextView grid_item_text;
	}

	public void setList(List<SmallType> list) {
		this.list = list;
	}

	public void isDeleteMode(boolean isDelete) {
		this.isDelete = isDelete;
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

	private List<TextView> buttonList = new ArrayList<TextView>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_category_item_filter, null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		content = list.get(position);

		// The names are compared after trimming, while the fallback branch shows the untrimmed
		// name.
		if ("全部意外保险".equals(content.getTypename().trim())) {
			vh.grid_item_text.setText("意外(全部)");
		} else if ("全部健康保险".equals(content.getTypename().trim())) {
			vh.grid_item_text.setText("健康(全部)");
		} else if ("全部人寿保险".equals(content.getTypename().trim())) {
			vh.grid_item_text.setText("人寿(全部)");
		} else if ("全部年金保险".equals(content.getTypename().trim())) {
			vh.grid_item_text.setText("年金(全部)");
		} else {
			vh.grid_item_text.setText(content.getTypename());
		}

		// 设置背景
		vh.grid_item_text.setBackgroundResource(R.drawable.btn_category_search_selector);
		// The background and text colour come from selector resources that follow the button's
		// pressed or selected state.
		vh.grid_item_text.setTextColor(context.getResources().getColorStateList(R.color.btn_category_search_text_selector));

		/**
		 * 跳转到搜索结果界面
		 * 判断点击的分类是否属于某一个泛分类
		 */
		vh.grid_item_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// The loop scans the whole list with no break, and each matching entry starts an
				// activity. For example, a tap on "健康(全部)" fails the first test against every
				// name, then matches the entry named "全部健康保险" and sends that title with key_type
				// T2.
				for (int i = 0; i < list.size(); i++) {
					//	判断点击的分类是自己设置的泛分类还是接口返回的
					if (tv.getText().toString().trim().equals(list.get(i).getTypename())) {
						Intent intent = new Intent(context, SearchResultActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("title", list.get(i).getTypename());
						intent.putExtra("key_type", list.get(i).getTypecode());
						context.startActivity(intent);
					} else if (tv.getText().toString().trim().equals("意外(全部)") && list.get(i).getTypename().equals("全部意外保险")) {
						Intent intent = new Intent(context, SearchResultActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("title", "全部意外保险");
						intent.putExtra("key_type", "T1");
						context.startActivity(intent);
					} else if (tv.getText().toString().trim().equals("健康(全部)") && list.get(i).getTypename().equals("全部健康保险")) {
						Intent intent = new Intent(context, SearchResultActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("title", "全部健康保险");
						intent.putExtra("key_type", "T2");
						context.startActivity(intent);
					} else if (tv.getText().toString().trim().equals("人寿(全部)") && list.get(i).getTypename().equals("全部人寿保险")) {
						Intent intent = new Intent(context, SearchResultActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("title", "全部人寿保险");
						intent.putExtra("key_type", "T3");
						context.startActivity(intent);
					} else if (tv.getText().toString().trim().equals("年金(全部)") && list.get(i).getTypename().equals("全部年金保险")) {
						Intent intent = new Intent(context, SearchResultActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("title", "全部年金保险");
						intent.putExtra("key_type", "T4");
						context.startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}
}
