/*
 * Builds a company picker list: companies stored as a string in MMKV are parsed, given a sort
 * letter from the pinyin of their names, sorted, and shown after up to five recently used
 * companies read from the SQLite table CommonComps. A side bar lists "常用" plus one letter per
 * section and scrolls the list to that section. Tapping a company moves it to the recent table and
 * opens SearchResultActivity with its code. The database and cursor are opened in initViews, read
 * by initData, reopened in onStart and closed in onDestroy, so onCreateView must run initViews
 * before initData.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalronia.carrytreasure.bean.CommonComps;
import com.dalronia.carrytreasure.bean.FirstEvent;
import com.dalronia.carrytreasure.sortlistview.SideBar;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.utils.MySQLiteUtilsOfComSearch;
import com.dalronia.saleshelper.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.CharacterParser;
import unnamed.KvStore;
import unnamed.PinyinComparator;
import unnamed.SortAdapter;
import com.dalronia.carrytreasure.parserjson.GetSortModelParser;

public class CompanySearchActivity extends Fragment {
	public ListView listView;
	public SortAdapter adapter;
	public SideBar sideBar;

	public CharacterParser characterParser;
	/**
	 * Companies parsed from the MMKV string, used only to extract names and codes.
	 */
	public List<SortModel> sourceList;
	/**
	 * All companies with sort letters, sorted by PinyinComparator; null when no stored data
	 * exists.
	 */
	public List<SortModel> sortedList;
	/**
	 * The first company of each sort letter in sortedList, used to build the side bar labels.
	 */
	public List<SortModel> selectedList;
	/**
	 * Backing list of the adapter: recent companies first, then every entry of sortedList.
	 */
	public List<SortModel> commonList;
	public PinyinComparator pinyinComparator;
	/**
	 * When this is "searchresult", the list gets a header row for "全部", clicks post a FirstEvent,
	 * and data, show, rightTopName and typeListStr are forwarded to SearchResultActivity.
	 */
	public String from = "";
	public String data;
	public String show;
	public String rightTopName;//搜索模板 第一个TAB名称key
	public String typeListStr;//TAB数据模板

	public SQLiteDatabase database;
	public Cursor cursor;
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_search_company, null);
		Bundle arguments = getArguments();
		if (arguments != null){
			from = (String) arguments.get("from");
			data = arguments.getString("data");
			show = arguments.getString("show");
			rightTopName = arguments.getString("rightTopName");
			// The argument key is "typelistStr" with a lowercase l, and the same key is used when
			// forwarding.
			typeListStr = arguments.getString("typelistStr");
		}
		// initViews opens the database and cursor and creates the lists that initData fills, so
		// the order matters.
		initViews(rootView);
		initData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		if(database!=null&&database.isOpen())
			database.close();
		super.onDestroy();
		pinyinComparator=null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// commonList is the adapter's own list, so clearing and refilling it here changes the
		// shown rows once notifyDataSetChanged runs; since onStart follows onCreateView, this also
		// replaces what initData built on first show.
		if(commonList != null)
			commonList.clear();
		try {
			//读取最近使用的公司
			List<CommonComps> records = new ArrayList<CommonComps>();
			cursor = database.query("CommonComps", null, null, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				CommonComps comps = new CommonComps();
				comps.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));
				comps.setCompName(cursor.getString(cursor
						.getColumnIndex("compName")));
				records.add(comps);
			}
			// Takes the last five rows returned in reverse order; with 7 rows, i runs 6, 5, 4, 3,
			// 2 and stops when i reaches 1.
			if (records.size() >= 5) {
				for (int i = records.size() - 1; i > records.size() - 6; i--) {
					commonList.add(new SortModel(records.get(i).getCompName(),
							"常用公司", ""));
				}
			} else {
				// Fewer than five rows: all of them, last row first.
				for (int i = records.size() - 1; i >= 0; i--) {
					commonList.add(new SortModel(records.get(i).getCompName(),
							"常用公司", ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no stored company data, sortedList and adapter stay null, so the recents gathered
		// here are never shown.
		if(commonList != null && sortedList != null)
			commonList.addAll(sortedList);
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	private void initViews(View view) {
		MySQLiteUtilsOfComSearch.MyDataHelper dataHelper = new MySQLiteUtilsOfComSearch.MyDataHelper(getActivity());
		database = dataHelper.getWritableDatabase();
		cursor = database.query("CommonComps", null, null, null,null, null, null);
		selectedList = new ArrayList<>();
		commonList = new ArrayList<>();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		listView = (ListView)view.findViewById(R.id.country_lvcountry);
		sideBar = (SideBar)view.findViewById(R.id.sidrbar);
	}

	/**
	 * Takes the item at the given adapter position, moves its name to the recent-companies table
	 * and opens SearchResultActivity for that company.
	 */
	private void openSearchResult(int position) {
		// 响应点击事件
		String compname = ((SortModel) adapter.getItem(position)).getName();
		String compcode = ((SortModel) adapter.getItem(position)).getCompcode();
		String sidebarname = ((SortModel) adapter.getItem(position)).getSortLetters();
		// Deleting any row with this name before inserting keeps the name from appearing twice in
		// the recent list.
		try {//删除以前使用的记录
			database.delete("CommonComps", "compName=?",
					new String[]{compname});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {//插入点击的公司名称
			database.execSQL("insert into CommonComps(_id, compName) " +
					"values ('1',?)", new Object[]{compname});
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(from.equals("searchresult"))
			EventBus.getDefault().post(new FirstEvent("gsbeclick", compname));
		Intent intent = new Intent();
		intent.setClass(getActivity(), SearchResultActivity.class);
		intent.putExtra("flag", 0);
		intent.putExtra("righttitle", compname);
		// Recent entries carry the sort letters "常用公司", so their code is looked up by name in
		// sortedList; if several names match the last one wins, and if none match the item's own
		// code is kept.
		if("常用公司".equals(sidebarname.trim())){
			for(int j=0;j<sortedList.size();j++){
				if(compname.equals(sortedList.get(j).getName())){
					compcode = sortedList.get(j).getCompcode();
				}
			}
		}
		intent.putExtra("key_type", compcode);
		// Only in search-result mode are the original search data and tab templates passed on.
		if (from != null && from.equals("searchresult")) {
			intent.putExtra("jsonarray", data);
			intent.putExtra("show", show);
			intent.putExtra("rightTopName", rightTopName);
			intent.putExtra("typelistStr", typeListStr);
		}
		startActivity(intent);
	}

	private void initData() {
		MMKV kv = KvStore.Companion.getMmkv("Commonality");
		String data = kv.decodeString("Common","");
		// An empty stored string skips all setup, leaving the list without an adapter, click
		// handling or side bar labels.
		if(!"".equals(data) && data != null) {
			sourceList = GetSortModelParser.getParser(data);
			String[] nameArray = extractField(sourceList, true);
			String[] pinyinArray = extractField(sourceList, false);
			sortedList = buildSortModels(nameArray, pinyinArray);
			Collections.sort(sortedList, pinyinComparator);
			// An index is kept only when it is the first one carrying its sort letter; with sorted
			// letters A, A, B, # the indices 0, 2 and 3 go into selectedList.
			for (int i = 0; i < sortedList.size(); i++) {
				if (i == getPositionForSection2(getSectionChar(i))) {
					selectedList.add(sortedList.get(i));
				}
			}
			// The side bar gets "常用" followed by one letter per section, e.g. "常用", "A", "B", "#".
			String[] letterArray = new String[selectedList.size() + 1];
			letterArray[0] = "常用";
			for (int i = 0; i < selectedList.size(); i++) {
				letterArray[i + 1] = selectedList.get(i).getSortLetters();
			}
			sideBar.setB(letterArray);
			try {
				//读取最近使用的公司
				List<CommonComps> records = new ArrayList<CommonComps>();
				// Reads the cursor opened in initViews; once read it sits past its last row.
				while (cursor != null && cursor.moveToNext()) {
					CommonComps comps = new CommonComps();
					comps.setId(cursor.getLong(cursor
							.getColumnIndex("_id")));
					comps.setCompName(cursor.getString(cursor
							.getColumnIndex("compName")));
					records.add(comps);
				}
				if (records.size() >= 5) {
					for (int i = records.size() - 1; i > records.size() - 6; i--) {
						commonList.add(new SortModel(records.get(i).getCompName(),
								"常用公司", ""));
					}
				} else {
					for (int i = records.size() - 1; (i > records.size() - 6); i--) {
						for (int j = records.size() - 1; j >= 0; j--) {
							commonList.add(new SortModel(records.get(j).getCompName(),
									"常用公司", ""));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Recent companies come first, then the full sorted list, so a company can appear in
			// both sections.
			commonList.addAll(sortedList);
			adapter = new SortAdapter(getActivity(), commonList);
			adapter.setCompanyMode(true);

			View header = View.inflate(getActivity(),R.layout.item_companyheader_layout , null);
			// The header is added before setAdapter and removed right after, which leaves the
			// adapter wrapped for header support; it is added back only in search-result mode,
			// where it becomes row 0.
			listView.addHeaderView(header);
			listView.setAdapter(adapter);
			listView.removeHeaderView(header);
			if ("searchresult".equals(from))
				listView.addHeaderView(header);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if ("searchresult".equals(from)) {
						// In search-result mode row 0 is the header and opens the result screen
						// for all companies with an empty key_type.
						if (position == 0) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), SearchResultActivity.class);
							intent.putExtra("flag", 0);
							intent.putExtra("righttitle", "全部");
							intent.putExtra("key_type", "");
							if (from != null && from.equals("searchresult")) {
								intent.putExtra("jsonarray", CompanySearchActivity.this.data);
								intent.putExtra("show", show);
								intent.putExtra("rightTopName", rightTopName);
								intent.putExtra("typelistStr", typeListStr);
							}
							startActivity(intent);
							if ("searchresult".equals(from))
								EventBus.getDefault().post(new FirstEvent("gsbeclick", "全部"));
						} else {
							// The row id is used instead of the position because the position
							// counts the header; this relies on SortAdapter giving item ids equal
							// to item positions.
							openSearchResult((int) id);
						}
					} else
						openSearchResult(position);
				}
			});

			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					//该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			});
		}
	}
	/**
	 * Reads the same keys as onCreateView, including "typelistStr".
	 */
	public void loadArguments(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			from = (String) savedInstanceState.get("from");
			data = savedInstanceState.getString("data");
			show = savedInstanceState.getString("show");
			rightTopName = savedInstanceState.getString("rightTopName");
			typeListStr = savedInstanceState.getString("typelistStr");
		}
	}
	/**
	 * Returns the company names when type is true, and the company codes otherwise.
	 */
	public String[] extractField(List<SortModel> data, boolean type){
		String[]name = new String[data.size()];
		String[]code = new String[data.size()];
		for(int i  = 0; i < name.length; i++){
			name[i] = data.get(i).getName();
			code[i] = data.get(i).getCompcode();
		}
		if(type)
			return name;
		else
			return code;
	}

	/**
	 * Returns the first character of the sort letters as an int code, for comparison in
	 * getPositionForSection2.
	 */
	public int getSectionChar(int position) {
		return sortedList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Returns the first index whose uppercased sort letters start with the given character code,
	 * or -1 if none does.
	 */
	public int getPositionForSection2(int section) {
		for (int i = 0; i < sortedList.size(); i++) {
			String sortStr = sortedList.get(i).getSortLetters().toUpperCase();
			char name = sortStr.charAt(0);
			if (name == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The second array is stored as each model's company code; each sort letter is the first
	 * pinyin character of the name uppercased, or "#" when that is not A to Z.
	 */
	private List<SortModel> buildSortModels(String[] nameArray, String[] pinyinArray){
		List<SortModel> cities = new ArrayList<>();
		for (int i = 0; i < nameArray.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(nameArray[i]);
			sortModel.setCompcode(pinyinArray[i]);
			//汉字转拼音  ,小写转大写
			String py = characterParser.getPinyin(nameArray[i]).substring(0, 1).toUpperCase();
			if(py.matches("[A-Z]")){
				sortModel.setSortLetters(py.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			cities.add(sortModel);
		}
		return cities;
	}

}
