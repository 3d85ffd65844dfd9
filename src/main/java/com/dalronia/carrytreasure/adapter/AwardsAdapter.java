/*
 * Edits a list of AwardsBean items, each with a name and a year field, writing keystrokes straight
 * back into the bean of that row. Row views are cached per position instead of recycled, so each
 * position keeps its own EditText instances. The touch listener records which row and field was
 * last touched, so a later rebind can put focus and the cursor back there. isTouch records whether
 * anything was edited or deleted; the host reads it through setIsTouch. Rows are removed either
 * directly by the delete button or through the confirming dialog in showDialog.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalronia.carrytreasure.activity.AwardsActivity;
import com.dalronia.carrytreasure.bean.AwardsBean;
import com.dalronia.carrytreasure.view.CustomDialog;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AwardsAdapter extends BaseAdapter {
	public List<AwardsBean> list;
	String tag;
	public AwardsActivity context;
	public List<AwardsBean> beanlist = new ArrayList<AwardsBean>();
	/**
	 * Row views keyed by position, so the cache only grows as new positions are shown; the
	 * framework's convertView is ignored.
	 */
	HashMap<Integer,View> lmap = new HashMap<>();

	public AwardsAdapter(List<AwardsBean> list, AwardsActivity context) {
		this.list = list;

		this.context = context;
		isTouch = false;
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

	public class ViewHolder {
		public EditText name;
		public EditText year;
		public TextView delete;
		public TextWatcher nameWatcher;
		public TextWatcher yearWatcher;
	}
	/**
	 * Position of the row last released by a touch, or -1 before any touch; tag holds "y" or "n"
	 * for the year or name field.
	 */
	int mCurrentTouchedIndex = -1;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		 final View convertView1;
		if(lmap.get(position) == null) {
			vholder = new ViewHolder();
			convertView1 = LayoutInflater.from(context).inflate(R.layout.list_item_award, null);
			vholder.name = (EditText) convertView1.findViewById(R.id.awards_name);
			vholder.year = (EditText) convertView1.findViewById(R.id.awards_year);
			vholder.delete = (TextView) convertView1.findViewById(R.id.awards_delete);
			convertView1.setTag(vholder);
			lmap.put(position, convertView1);
		}else {
			convertView1= lmap.get(position);
			vholder = (ViewHolder) convertView1.getTag();
		}
		final AwardsBean bean = list.get(position);

		String name = bean.getName();
		String year = bean.getYear();
		// The old watchers must be removed before setText. Otherwise the programmatic text would
		// fire them, set isTouch and write into the bean each one captured.
		if (vholder.nameWatcher != null) {
			vholder.name.removeTextChangedListener(vholder.nameWatcher);
		}
		if (vholder.yearWatcher != null) {
			vholder.year.removeTextChangedListener(vholder.yearWatcher);
		}
		vholder.name.setText(name);
		vholder.year.setText(year);

		// New touch listeners replace the old ones on each bind, and text watchers below are swapped
		// for new ones each time the cached view is rebound.
		vholder.year.setOnTouchListener(new OnEditTextTouched(position));
		vholder.name.setOnTouchListener(new OnEditTextTouched(position));
		// Restores focus to the field last touched in this row, with the cursor at the end, after
		// a rebind such as notifyDataSetChanged.
		if(position == mCurrentTouchedIndex) {
			if("y".equals(tag)) {
				vholder.year.requestFocus();
				vholder.year.setSelection(vholder.year.length());
				vholder.year.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else {
				vholder.name.requestFocus();
				vholder.name.setSelection(vholder.name.length());
				vholder.name.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}

		final ViewHolder holder = vholder;
		vholder.yearWatcher = new TextWatcher() {

			// Per-watcher counter, so the invalid-year toast appears at most once per bind.
			int count = 0;

			@Override

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,

									  int arg3) {
				// Any keystroke marks the list as edited.
				isTouch = true;
				// Only a first digit other than 1 or 2 triggers the warning; for example, typing
				// "3" warns, while "19" never does.
				if (arg0.toString().length() == 1
						&& !"1".equals(arg0.toString())
						&& !"2".equals(arg0.toString())) {
					if (count == 0) {

						Toast.makeText(context, "请输入正确的年份", Toast.LENGTH_SHORT)
								.show();

						count++;
					}
				}

			}

			@Override

			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

				holder.year.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			@Override

			public void afterTextChanged(Editable arg0) {
				// Every change is copied into the bean captured at bind time, so the list always
				// holds the typed values.
				bean.setYear(arg0.toString());
			}
		};
		vholder.year.addTextChangedListener(vholder.yearWatcher);

vholder.nameWatcher = new TextWatcher() {

	@Override

	public void onTextChanged(CharSequence arg0, int arg1, int arg2,

							  int arg3) {
		isTouch = true;

	}

	@Override

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
								  int arg3) {

		holder.name.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	@Override

	public void afterTextChanged(Editable arg0) {
		bean.setName(arg0.toString());
	}
};
vholder.name.addTextChangedListener(vholder.nameWatcher);
// Removes the row at once without confirmation. Because the position comes from the last bind, the
// next notifyDataSetChanged rebinds the listeners with new positions.
vholder.delete.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		isTouch = true;
		list.remove(position);
		if(list.size() == 0) {}
		notifyDataSetChanged();
	}
});
		return convertView1;
	}

	public class OnEditTextTouched implements View.OnTouchListener {
		private int pos;
		public OnEditTextTouched(int position) {
			pos = position;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a finger lift records the row, but the field tag is updated on every touch
			// event.
			if(event.getAction() == MotionEvent.ACTION_UP){
				mCurrentTouchedIndex = pos;
			}
			switch(v.getId()){
				case R.id.awards_year:
					tag = "y";
					break;
				case R.id.awards_name:
					tag = "n";
					break;
			}
			return false;
		}
	}

	public List<AwardsBean> getListData() {
		return list;
	}

	public void setListData(List<AwardsBean> data) {

		this.list = data;

		notifyDataSetChanged();
	}

	boolean isTouch ;
	/**
	 * 判断是否进行过编辑
	 * 
	 * @return
	 */
	public boolean setIsTouch() {
		return isTouch;
	}

	/**
	 * 弹出提示框
	 */
	public void showDialog(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确认删除？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {

						list.remove(position);
						if (list.size() == 0) {
							context.setEmpty();// 展示空的奖项界面
						}
						notifyDataSetChanged();
						dialog.cancel();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.cancel();
						}
				});

		builder.create().show();

	}
}
