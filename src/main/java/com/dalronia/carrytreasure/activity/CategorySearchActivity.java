/*
 * Fragment that lists categories read from the "Common" entry of the "Commonality" preferences.
 * GetBigType and GetSmallType parse that JSON string into two lists, which CategoryAdapter
 * combines. onResume and onPause report the page start and end to MobclickAgent.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalronia.carrytreasure.adapter.CategoryAdapter;
import com.dalronia.carrytreasure.bean.BigType;
import com.dalronia.carrytreasure.bean.SmallType;
import com.dalronia.carrytreasure.parserjson.GetBigType;
import com.dalronia.carrytreasure.parserjson.GetSmallType;
import com.dalronia.saleshelper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CategorySearchActivity extends Fragment implements View.OnClickListener {
	Context context;
	private List<BigType> bigTypeList;
	View  view;
	private CategoryAdapter adapter;
	private List<SmallType> smallType;
	private SharedPreferences sharedPreferences;
	private ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_search_category,
				null);

		listview= (ListView) view.findViewById(R.id.category_listview);
		// Must be set before initUI, which reads the preferences through it.
		context=getActivity();
		initUI();

		return view;
	}



	public void initUI(){
		sharedPreferences =context.getSharedPreferences("Commonality",
				context.MODE_PRIVATE);
		String data=sharedPreferences.getString("Common", "");


		// With no stored data the list gets no adapter and stays empty.
		if(!"".equals(data)){

			bigTypeList=GetBigType.getJson(data);
			smallType=GetSmallType.getJson(data);

			// The adapter is attached only when both parsers return a list; if either returns
			// null, the view shows nothing.
			if(bigTypeList!=null&&smallType!=null){
				adapter=new CategoryAdapter(context);
				adapter.setList1(bigTypeList);
				adapter.setList2(smallType);
				listview.setAdapter(adapter);
			}
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		// onPageEnd in onPause must use the same page name so the two calls pair up.
		MobclickAgent.onPageStart("FindCategoryFragment"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindCategoryFragment");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			default:
				break;
		}
	}
}
