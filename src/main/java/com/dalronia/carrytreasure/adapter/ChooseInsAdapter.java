/*
 * Binds a list of AdditionIns items to rows with a selection icon and keeps three kinds of
 * selection state. The check array holds one flag per position. data holds a request for each item
 * found marked "Y" while binding. requestData holds the add ("A") and delete ("D") changes that
 * sendData returns. Tapping a row flips its flag, swaps the icon, writes "Y" or "N" back to the
 * item and reports the change to the hosting NewChooseAddActivity. setList must run before the
 * adapter is attached, because every list method reads list and check.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.NewChooseAddActivity;
import com.dalronia.carrytreasure.bean.AdditionIns;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseInsAdapter extends BaseAdapter {
	Context context;
	List<AdditionIns> list;
	List<AdditionIns> templist;
    /**
     * Requests for items seen as "Y" during binding; nothing checks for an existing entry, so each
     * bind of such an item appends another one.
     */
    ArrayList<PrdsAdditionRequest> data;
	/**
	 * Pending add ("A") and delete ("D") changes that sendData hands out.
	 */
	ArrayList<PrdsAdditionRequest> requestData;
	/**
	 * Selection flag for each position; setList sizes it to the list.
	 */
	boolean[] check;
	public ChooseInsAdapter(Context context) {
		this.context = context;
		data = new ArrayList<PrdsAdditionRequest>();
		requestData = new ArrayList<PrdsAdditionRequest>();
		templist = new ArrayList<AdditionIns>();
	}

	public void setList(List<AdditionIns> list) {
		this.list = list;
		// Each flag starts false; the loop repeats the default value of a new boolean array.
		check = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			check[i] = false;
		}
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
		AdditionIns ai = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_chooseappend, null);
			holder.tv = (TextView) convertView.findViewById(R.id.select_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.select_img);
			holder.select_layout = (LinearLayout) convertView
					.findViewById(R.id.select_layout);
			holder.selectlayout = (LinearLayout) convertView
					.findViewById(R.id.selectlayout);
			holder.more = (LinearLayout) convertView
					.findViewById(R.id.choose_more);
			holder.select_left = (LinearLayout) convertView
					.findViewById(R.id.select_left);
			holder.tag = (TextView) convertView
					.findViewById(R.id.select_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(ai.getProdname());
		holder.tag.setText(ai.getProdtag());
		if ("Y".equalsIgnoreCase(ai.getIsselect()))
		{
			PrdsAdditionRequest request = new PrdsAdditionRequest();
			request.setProdkey(ai.getProdkey());
			request.setPageid(ai.getPageid());
			request.setOption("");
			data.add(request);
			holder.iv.setImageResource(R.drawable.product_add_sel);
			check[position] = true;
		}
		else
		{
			holder.iv.setImageResource(R.drawable.product_sex_nor);
		}
		// The context must be a NewChooseAddActivity, or this cast throws ClassCastException.
		if(((NewChooseAddActivity)context).getNewData()!=null)
		{
			if(((NewChooseAddActivity)context).getNewData().size()>0)
			{
				List<PrdsAdditionRequest> newdata = ((NewChooseAddActivity)context).getNewData();
				// The position is checked when any pending entry's key matches ignoring case; the
				// icons set inside this loop are replaced by the check-based step below.
				for(int i =0;i<newdata.size();i++)
				{
					if(ai.getProdkey().equalsIgnoreCase(newdata.get(i).getProdkey()))
					{
						holder.iv.setImageResource(R.drawable.product_add_sel);
						check[position] = true;
					}
					else
					{
						holder.iv.setImageResource(R.drawable.product_sex_nor);
					}
				}
			}
		}

		// The check flag decides the final icon, whatever the branches above chose.
		if (check[position]) {
			holder.iv.setImageResource(R.drawable.product_add_sel);
		} else {
			holder.iv.setImageResource(R.drawable.product_sex_nor);
		}
		// A new listener on every bind ties a recycled row to its current position and icon.
		holder.select_layout.setOnClickListener(new MyListener(list, position,
				holder.iv));
		
		return convertView;
	}

	

	
    public boolean[] sendSelected()
    {
    	return check;
    }
	/**
	 * Toggles one position: it flips check, swaps the icon, writes "Y" or "N" back to the item and
	 * reports "A" or "D" with the item's key and page id to the activity.
	 */
	public class MyListener implements View.OnClickListener {
		int position;
		List<AdditionIns> data;
		ImageView imageView;

		public MyListener(List<AdditionIns> ins, int pos, ImageView iv) {
			position = pos;
			data = ins;
			imageView = iv;
		}

		@Override
		public void onClick(View v) {
			
			String prodkey = data.get(position).getProdkey();
			String pageid = data.get(position).getPageid();
			if (check[position]) {
				check[position] = false;
				imageView.setImageResource(R.drawable.product_sex_nor);
				((NewChooseAddActivity) context).setNewData(prodkey, pageid, "D");
				data.get(position).setIsselect("N");
			} else {
				check[position] = true;
				((NewChooseAddActivity) context).setNewData(prodkey, pageid, "A");
				imageView.setImageResource(R.drawable.product_add_sel);
				data.get(position).setIsselect("Y");
			}
		}
	}
	public class ViewHolder {
		TextView tv;
		ImageView iv;
		LinearLayout select_layout;
		LinearLayout selectlayout;
		LinearLayout more;
		LinearLayout select_left;
		TextView tag;
	}
	
	/**
	 * For "A" in any case, a key found in both data and requestData has its pending entries
	 * removed; any other key gets a new "A" entry. For any other option, a key in data gets one
	 * "D" entry per matching data entry, and a key not in data has its pending entries removed.
	 * Example: K is in data and nothing is pending, so "D" queues [K:D], and a later "A" finds K
	 * in both lists and empties requestData.
	 */
	public void changeData(String prodkey, String option,String pageid) {
		if ("A".equalsIgnoreCase(option)) {
			if (dataHasProd(prodkey) && requestHasProd(prodkey)) {
				for (int i = 0, k = requestData.size(); i < k; i++) {
					PrdsAdditionRequest par = requestData.get(i);
					if (par.getProdkey().equals(prodkey)) {
						requestData.remove(requestData.indexOf(par));
						// Moving i and k back after a removal keeps the element that shifted into
						// slot i from being skipped.
						i--;
						k--;
					}
				}
			} else {
				PrdsAdditionRequest cache = new PrdsAdditionRequest();
				cache.setOption(option);
				cache.setPageid(pageid);
				cache.setProdkey(prodkey);
				requestData.add(cache);
			}
		}
		else
		{
			if (dataHasProd(prodkey))
			{
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).getProdkey().equals(prodkey))
					{
						PrdsAdditionRequest cache = new PrdsAdditionRequest();
						cache.setOption("D");
						cache.setPageid(pageid);
						cache.setProdkey(prodkey);
						requestData.add(cache);
					}
				}
			} 
			else
			{
				for (int i = 0, k = requestData.size(); i < k; i++) 
				{
					PrdsAdditionRequest par = requestData.get(i);
					if (par.getProdkey().equals(prodkey)) {
						requestData.remove(requestData.indexOf(par));
						i--;
						k--;
					}
				}
			}
		}

	}

	/**
	 * Searches data ignoring case; empty data returns false.
	 */
	public boolean dataHasProd(String prodkey)
	{
		if (data.size() > 0) {
			for (PrdsAdditionRequest par : data) {
				if (par.getProdkey().equalsIgnoreCase(prodkey)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Searches requestData ignoring case; an empty list returns false.
	 */
	public boolean requestHasProd(String prodkey) {
		if (requestData.size() > 0) {
			for (PrdsAdditionRequest par : requestData) {
				if (par.getProdkey().equalsIgnoreCase(prodkey)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns the live list rather than a copy, so later changeData calls show up to the caller.
	 */
	public ArrayList<PrdsAdditionRequest> sendData() {
		return requestData;
	}
}
