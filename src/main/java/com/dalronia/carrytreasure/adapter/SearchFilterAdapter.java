/*
 * Shows filter choices as a grid of text chips inside SearchResultActivity and keeps the
 * highlighted chip in step with the activity's static title_more text. A chip is highlighted when
 * its name equals that text, or when it is "全部" while the text is "分类" or "公司". A click rewrites
 * title_more, passes a key to the activity's setSearchFactor and calls notifyDataSetChanged, so
 * every chip is repainted against the new title. The context must be a SearchResultActivity,
 * because the click handler casts it.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.activity.SearchResultActivity;
import com.dalronia.carrytreasure.utils.SearchBean;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterAdapter extends BaseAdapter {

	private List<SearchBean> list;
	private Context context;
	private static Object content;
	private boolean isCompany = false;
	/**
	 * Every TextView bound by getView is added here, recycled ones again, so a new selection can
	 * reset all chips seen so far to the normal background.
	 */
	private List<TextView> tvList = new ArrayList<TextView>();

	public SearchFilterAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<SearchBean> list) {
		this.list = list;
	}

	public void isCompany(boolean isCompany) {
		this.isCompany = isCompany;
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_item_filter, null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.grid_item_text.setText(list.get(position).name);
		tvList.add(vh.grid_item_text);

		if (SearchResultActivity.title_more.getText().toString().trim()
				.equals(list.get(position).name)) {
			vh.grid_item_text.setBackgroundResource(R.drawable.btn_sel);
			vh.grid_item_text.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if ("分类".equals(SearchResultActivity.title_more.getText()
				.toString().trim())
				&& "全部".equals(list.get(position).name)
				|| "公司".equals(SearchResultActivity.title_more.getText()
						.toString().trim())
				&& "全部".equals(list.get(position).name)) {
			// Before "全部" is highlighted, all remembered chips are reset so no other chip stays
			// highlighted.
			for (TextView t : tvList) {
				t.setBackgroundResource(R.drawable.btn_nor);
				t.setTextColor(context.getResources().getColor(
						R.color.default_text));
			}
			vh.grid_item_text.setBackgroundResource(R.drawable.btn_sel);
			vh.grid_item_text.setTextColor(context.getResources().getColor(
					R.color.white));

		} else {
			vh.grid_item_text.setBackgroundResource(R.drawable.btn_nor);
			vh.grid_item_text.setTextColor(context.getResources().getColor(
					R.color.default_text));
		}
		vh.grid_item_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				SearchResultActivity c = (SearchResultActivity) context;

				// When flag is 1 and "全部" is clicked while the title is not yet "公司", the title is
				// reset to "公司" with an empty search factor; the next branch does the same for
				// flag 0 with "分类".
				if (SearchResultActivity.flag == 1
						&& "全部".equals(list.get(position).name.trim())
						&& !SearchResultActivity.title_more.getText().toString()
								.trim().equals("公司")) {
					for (TextView t : tvList) {
						t.setBackgroundResource(R.drawable.btn_nor);
					}
					tv.setBackgroundResource(R.drawable.btn_sel);
					SearchResultActivity.title_more.setText("公司");
					c.setSearchFactor("");
					notifyDataSetChanged();
				} else if (SearchResultActivity.flag == 0
						&& "全部".equals(list.get(position).name.trim())
						&& !SearchResultActivity.title_more.getText().toString()
						.trim().equals("分类")) {
					for (TextView t : tvList) {
						t.setBackgroundResource(R.drawable.btn_nor);
					}
					tv.setBackgroundResource(R.drawable.btn_sel);
					SearchResultActivity.title_more.setText("分类");
					c.setSearchFactor("");
					notifyDataSetChanged();
				}else if (SearchResultActivity.title_more.getText().toString()
						.trim().equals(list.get(position).name.trim())) {
					// Clicking the chip that is already selected, or "全部" while the title already
					// reads "分类" or "公司", calls the no-argument setSearchFactor and leaves the
					// title and highlights as they are.
					c.setSearchFactor();
				} else if (SearchResultActivity.title_more.getText().toString()
						.trim().equals("分类")
						&& list.get(position).name.equals("全部")) {
					c.setSearchFactor();
				} else if (SearchResultActivity.title_more.getText().toString()
						.trim().equals("公司")
						&& list.get(position).name.equals("全部")) {
					c.setSearchFactor();
				} else {
					// Any other chip becomes the new title, and its key_code is sent as the search
					// factor.
					SearchResultActivity.title_more
							.setText(list.get(position).name.trim());
					for (TextView t : tvList) {
						t.setBackgroundResource(R.drawable.btn_nor);
					}
					tv.setBackgroundResource(R.drawable.btn_sel);
					c.setSearchFactor(list.get(position).key_code);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.grid_item_text)
		private TextView grid_item_text;
	}
}
