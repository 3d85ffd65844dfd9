/*
 * Shows group names as an expandable list in which every group has one child row, and that row
 * holds a nested list of the AdditionIns items stored in map under the group's name. Each time a
 * child row is built, a new ChooseInsAdapter is created and kept in the adapter field. sendData
 * and sendSelected therefore pass through to the child that was built most recently, and they
 * return null until a child row has been shown. Group rows show the name and swap the arrow icon
 * to match the expansion state.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.AdditionIns;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.view.SubListView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseAdditionAdapter extends BaseExpandableListAdapter {
	ArrayList<String> nameList;
	HashMap<String, ArrayList<AdditionIns>> map;
	Context context;
	/**
	 * The list this adapter fills; it is used only to scroll when a group expands.
	 */
	ExpandableListView view;
	/**
	 * Child adapter of the most recently built child row; each getChildView call replaces it.
	 */
	ChooseInsAdapter adapter;

	public ChooseAdditionAdapter(ExpandableListView view, Context context, ArrayList<String> nameList,
			HashMap<String, ArrayList<AdditionIns>> map) {
		super();
		this.view = view;
		this.context = context;
		this.nameList = nameList;
		this.map = map;
	}

	/**
	 * Passes on the last-built child adapter's pending add/delete requests, or null if no child
	 * row has been shown yet.
	 */
	public ArrayList<PrdsAdditionRequest> sendData() {
		if (adapter != null)
			return adapter.sendData();
		else
			return null;
	}

	/**
	 * Passes on the last-built child adapter's per-row selection flags, or null if no child row
	 * has been built.
	 */
	public boolean[] sendSelected() {
		if (adapter != null)
			return adapter.sendSelected();
		else
			return null;
	}

	@Override
	public int getGroupCount() {
		return nameList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return nameList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holder = null;
		if (convertView == null) {
			holder = new ViewHolderGroup();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_group, null);
			holder.name = (TextView)convertView.findViewById(R.id.group_name);
			holder.more = (ImageView)convertView.findViewById(R.id.group_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGroup) convertView.getTag();
		}
		
		holder.name.setText(nameList.get(groupPosition));
		// The collapsed icon is set first, so a row recycled from an expanded group is reset
		// before the expanded icon may replace it.
		holder.more.setImageResource(R.drawable.product_add_more);
		if (isExpanded) {
			holder.more.setImageResource(R.drawable.product_add_more_down);
		}
		return convertView;
	}

	/**
	 * Position 0 is used for the first group, so the scroll target is never -1.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// when a group is expanded, scroll so it sits just below the previous one
		view.smoothScrollToPosition(groupPosition==0?0:groupPosition-1);
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderItem holder = null;
		if (convertView == null) {
			holder = new ViewHolderItem();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_child, null);
			holder.listView = (SubListView)convertView.findViewById(R.id.listview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}
		// A new child adapter is made on every bind, so its check flags start cleared and are
		// rebuilt from each item's isselect value.
		adapter = new ChooseInsAdapter(context);
		// Every name in nameList needs an entry in map, because setList reads the size of the list
		// it is given.
		adapter.setList(map.get(nameList.get(groupPosition)));
		holder.listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// A child row is not selectable as a whole; taps go to the row listeners of the nested
		// list.
		return false;
	}
	/**
	 * Caches the nested list of a child row, so a recycled row skips findViewById.
	 */
	public class ViewHolderItem
	{
		SubListView listView;
	}
	/**
	 * Caches the title and arrow views of a group row for reuse.
	 */
	public class ViewHolderGroup
	{
		TextView name;
		ImageView more;
	}
}
