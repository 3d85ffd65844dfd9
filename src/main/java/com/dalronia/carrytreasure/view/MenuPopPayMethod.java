/*
 * Shows a full-width list popup for picking one string from datas, marking the row at currentIndex
 * with a check image and highlight colour. Tapping a row reports the chosen string and an index to
 * the caller's BackResults, then dismisses; tapping the empty area or the cancel view just
 * dismisses. The constructor stores every argument, then initPayMethod inflates resId, binds
 * MyAdapter to the list and wires the listeners.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.AppApplication;
import com.dalronia.saleshelper.R;

import java.util.List;

public class MenuPopPayMethod extends android.widget.PopupWindow {
	private View popView;
	private Context mContext;
	private LayoutInflater inflater;
    final AppApplication app=AppApplication.getApp();
	TextView paymethodName;
	LinearLayout cancel,paymethod_empty;
	ListView listview;
	/**
	 * Default title, replaced by the constructor's name argument before it is shown.
	 */
	String name="选择支付方式";
	private BackResults result;
	private int resId=0;
	int currentIndex=0;
	List<String> datas;

	public MenuPopPayMethod(String name,int index,List<String> datas,int resId,Context context,BackResults result) {
		super(context);
		this.name=name;
		this.currentIndex=index;
		this.datas=datas;
		this.resId=resId;
		this.mContext=context;
		this.result= result;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initPayMethod();
	}
	public void initPayMethod(){
		popView = inflater.inflate(resId, null);
		popView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		setContentView(popView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		listview=(ListView)popView.findViewById(R.id.pay_methodView);
		paymethod_empty=(LinearLayout) popView.findViewById(R.id.paymethod_empty);
		paymethodName=(TextView) popView.findViewById(R.id.paymethodName);
		cancel=(LinearLayout)popView.findViewById(R.id.cancel);
		paymethodName.setText(name);

		listview.setAdapter(new MyAdapter());
		// The initial list position comes from the application-wide getCompIndex, while
		// currentIndex only drives the check mark.
		listview.setSelection(app.getCompIndex());
		listview.setOnItemClickListener(itemListener);
		paymethod_empty.setOnClickListener(payItemClick);
		cancel.setOnClickListener(payItemClick);

		popView.setFocusableInTouchMode(true);
		// The menu key closes the popup
		popView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)&&isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Both the empty area and the cancel view close without calling result, so the caller gets no
	 * callback when the user backs out.
	 */
	private android.view.View.OnClickListener payItemClick=new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.paymethod_empty:
					dismiss();
					break;
				case R.id.cancel:
					dismiss();
					break;
				default:
					break;
			}
		}
	};


	private OnItemClickListener itemListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// The index sent is the first occurrence of the tapped string, not the row itself:
			// with datas [A, B, A], tapping row 2 sends A and 0.
			result.sendResult(datas.get(position), datas.indexOf(datas.get(position)));
			dismiss();
		}
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int index) {
			return datas.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View converView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled row views keep their holder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (converView == null) {
				holder = new ViewHolder();
				converView = LayoutInflater.from(mContext).inflate(R.layout.list_item_proddetail_popview, null);
				holder.img = (ImageView) converView.findViewById(R.id.ischeck);
				holder.name = (TextView) converView.findViewById(R.id.nameTxt);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			holder.name.setText(datas.get(index));
			// Both branches set colour and visibility because a recycled row may still carry the
			// previous row's check mark.
			if(currentIndex==index){
				holder.img.setVisibility(View.VISIBLE);
				holder.name.setTextColor(mContext.getResources().getColor(R.color.textColor));
				// Each time the selected row is bound, the list scrolls smoothly to it so the
				// current choice stays in view.
				listview.smoothScrollToPosition(index);
			}else{
				holder.name.setTextColor(mContext.getResources().getColor(R.color.defaultText));
				holder.img.setVisibility(View.INVISIBLE);
			}
			return converView;
		}
		public class ViewHolder {
			ImageView img;
			TextView  name;
		}
	}

	/**
	 * Implemented by the caller to receive the chosen string and its index.
	 */
	public interface BackResults{
		void sendResult(String result,int index);
	}

}
