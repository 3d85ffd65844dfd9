/*
 * Shows a list of strings in a full-width popup, marking the entry at currentIndex with a check
 * icon and a highlight color. Tapping a row hands the string and its index to the caller's
 * BackResults, then closes the popup. The constructor stores its arguments and then calls
 * initPayMethod, which inflates the caller's layout and wires the adapter and listeners. That
 * layout must contain pay_methodView, paymethod_empty, paymethodName and cancel. Tapping cancel or
 * paymethod_empty, or pressing Menu while the popup is showing, closes it without calling
 * BackResults.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.AppApplication;
import com.dalronia.saleshelper.R;

import java.util.List;

/**
 * 显示选项列表的pop弹出框，选中后回传结果
 *
 */
public class CustomerPopMethod extends PopupWindow{
	private View popView;
	private Context mContext;
	private LayoutInflater inflater;
	ListView listview;
	TextView paymethodName;
	String name;
	LinearLayout cancel,paymethod_empty;
	/**
	 * Read when the popup is built; only its getCompIndex is used, for the list's starting scroll
	 * position.
	 */
	final AppApplication app = AppApplication.getApp();
	List<String> datas;
	/**
	 * Row that gets the check mark; a value outside 0 to size-1 marks no row.
	 */
	int currentIndex;
	private int resId;
	private BackResults result;
	
	public CustomerPopMethod(String name, int currentIndex, List<String> datas,int resId,Context mcontext,BackResults result){
		super(mcontext);
		this.name = name;
		this.currentIndex = currentIndex;
		this.datas = datas;
		this.resId = resId;
		mContext = mcontext;
		this.result = result;
		inflater = (LayoutInflater)mContext.getSystemService( mContext.LAYOUT_INFLATER_SERVICE );
		// Must come after the field assignments, since initPayMethod reads name, datas and resId.
		initPayMethod();
	}
	
	public void initPayMethod(){
		popView = inflater.inflate(resId, null);
		popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(popView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Color 0 is fully transparent, so only the inflated layout's own drawing is visible.
		setBackgroundDrawable(new ColorDrawable(0));
		// Focus lets the popup take key events, which the Menu-key handler below relies on.
		setFocusable(true);
		listview = ((ListView) popView.findViewById(R.id.pay_methodView));
		paymethod_empty = ((LinearLayout) popView.findViewById(R.id.paymethod_empty));
		paymethodName = ((TextView) popView.findViewById(R.id.paymethodName));
		cancel = ((LinearLayout) popView.findViewById(R.id.cancel));
		paymethodName.setText(name);
		listview.setAdapter(new MyAdapter());
		// The starting scroll comes from the application-wide index, while the check mark comes
		// from currentIndex; the two are set independently.
		listview.setSelection(app.getCompIndex());
		listview.setOnItemClickListener(itemListener);
		paymethod_empty.setOnClickListener(payItemClick);
		cancel.setOnClickListener(payItemClick);
		popView.setFocusableInTouchMode(true);
		popView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Menu closes the popup and consumes the key; every other key, and Menu when not
				// showing, is passed on.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (isShowing()) {
						dismiss();
						return true;
					}else{
						return false;
					}
				}
				return false;
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return datas.size();
		}

		@Override
		public Object getItem(int position) {

			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates list_item_proddetail_popview and caches its
			// views in a ViewHolder tag, and a reused row reads the holder back, so every bind
			// must set both text color and icon visibility.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_proddetail_popview, null);
				holder.img = ((ImageView) convertView.findViewById(R.id.ischeck));
				holder.name = ((TextView) convertView.findViewById(R.id.nameTxt));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(datas.get(position));
			if (currentIndex == position) {
				holder.img.setVisibility(View.VISIBLE);
				holder.name.setTextColor(mContext.getResources().getColor(R.color.textColor));
				// Each time the current row is bound the list scrolls toward it, which keeps the
				// selection in view as rows are rebuilt.
				listview.smoothScrollToPosition(position);
			} else {
				holder.name.setTextColor(mContext.getResources().getColor(R.color.defaultText));
				// INVISIBLE instead of GONE keeps the icon's space, so names stay aligned with the
				// checked row.
				holder.img.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView img;
			TextView name;
		}
	}
	
	public interface BackResults{
		public void sendResult(String name,int index);
	}
	
	private View.OnClickListener payItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.cancel:
					dismiss();
					break;
				case R.id.paymethod_empty:
					dismiss();
					break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The index comes from indexOf, so when the list holds equal strings it reports the
			// first match, not the tapped position.
			result.sendResult(datas.get(position), datas.indexOf(datas.get(position)));
			dismiss();
		}
	};
}
