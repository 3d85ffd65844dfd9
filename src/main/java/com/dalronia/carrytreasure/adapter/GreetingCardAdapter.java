/*
 * Shows greeting card images, loading each card's picture with Picasso from
 * Constant.getBANNERURL() followed by the card's picurl. Spacer views above the first two cards
 * and below the last card are toggled by position. setListData must be called before the adapter
 * is queried.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.bean.CardBean;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.saleshelper.R;

import java.util.List;

public class GreetingCardAdapter   extends BaseAdapter{


	List<CardBean> data;
	Context context;



	public GreetingCardAdapter(Context context) {
		super();
		this.context = context;

	}
	
	
	

	public void setListData(List<CardBean> data){
		this.data = data;
	}
	
	
	

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	

	@Override
	public long getItemId(int position) {
		return position;
	}

	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder viewholder = null ;
		
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.greetingcard_item, null);
			viewholder.imageView = (ImageView) convertView.findViewById(R.id.carditem);
			viewholder.top = (TextView) convertView.findViewById(R.id.top_empty);
			viewholder.bottom = (TextView) convertView.findViewById(R.id.bottom_empty);
			
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		CardBean bean = data.get(position);
		
		// e.g. with 5 cards, positions 0 and 1 show the top spacer, 4 shows the bottom spacer, and
		// 2 and 3 show neither; with 2 cards, position 1 takes the first branch and shows no
		// bottom spacer.
		if (position == 0|| position == 1) {
			viewholder.top.setVisibility(View.VISIBLE);
			viewholder.bottom.setVisibility(View.GONE);
		}else if (position == (data.size()-1)) {
			viewholder.top.setVisibility(View.GONE);
			viewholder.bottom.setVisibility(View.VISIBLE);
		}else{
			viewholder.top.setVisibility(View.GONE);
			viewholder.bottom.setVisibility(View.GONE);
		}
		String url = Constant.getBANNERURL() + bean.getPicurl();
		// Picasso loads asynchronously; a new request for the same recycled ImageView replaces the
		// one still pending.
		Picasso.with(context).load(url).into(viewholder.imageView);
		
		return convertView;
	}


	/**
	 * Keeps the card image and the two spacer views found once per inflated row.
	 */
	class ViewHolder{
		TextView top,bottom;
		ImageView imageView ;
	}
	
	


}
