/*
 * Shows a company picker whose data comes from a JSON string saved in shared preferences, sorted
 * by pinyin initial, with up to five recently chosen companies from a local database listed above
 * it. onCreateView calls initParams and then initUI. initUI parses the data, builds the side bar
 * letters from the first entry of each letter group, fills the adapter's list with recent entries
 * followed by the sorted ones, and sets the click and letter-touch listeners. A click records the
 * name in the recent-company table and opens SearchResultActivity with the company code. onStart
 * rebuilds the same combined list so the recent section shows new picks after returning.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dalronia.carrytreasure.bean.CommonComps;
import com.dalronia.carrytreasure.parserjson.GetSortModelParser;
import com.dalronia.carrytreasure.sortlistview.CharacterParser;
import com.dalronia.carrytreasure.sortlistview.PinyinComparator;
import com.dalronia.carrytreasure.sortlistview.SideBar;
import com.dalronia.carrytreasure.sortlistview.SortAdapter;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompanySearchActivity extends Fragment implements View.OnClickListener {
    private CharacterParser characterParser;
    /**
     * Parsed companies in their original order, used by the click handler to mark the chosen entry
     * as selected.
     */
    private List<SortModel> SourceDateList;
    /**
     * Backing list of the adapter: recent entries first, then every entry of list, so list
     * positions are shifted by the recent count.
     */
    private List<SortModel> SourceDateListtotal;
    /**
     * Companies sorted by sort letter; stays null when no preference data exists.
     */
    private List<SortModel> list;
    /**
     * Holds only the first company of each letter group, used to build the side bar labels.
     */
    private List<SortModel> pinyinList;
    private SortAdapter adapter;
    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;
    private PinyinComparator pinyinComparator;
    private String compcode;
    Context context;
    View view;
    private DbUtils dbUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_search_company, null);
        context = getActivity();
        initParams(view);
        initUI();
        return view;
    }

    /**
     * 初始化参数
     */
    private void initParams(View v) {
        // The same database file holds the CommonComps rows read here, in onStart and in the click
        // handler.
        dbUtils = DbUtils.create(context, "CarryTreasure.db");
        pinyinList = new ArrayList<SortModel>();
        SourceDateListtotal = new ArrayList<SortModel>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sortListView = (ListView) v.findViewById(R.id.country_lvcountry);
        sideBar = (SideBar) v.findViewById(R.id.sidrbar);
        dialog = (TextView) v.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
    }

    /**
     * 初始化视图
     */
    private void initUI() {
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(true);
        SharedPreferences personalInfo = context.getSharedPreferences("Commonality", Context.MODE_PRIVATE);
        String data =
                personalInfo.getString("Common", "");
        // When data is empty, initUI returns before list, SourceDateList and adapter are set and
        // before any listener is attached; onStart checks list and adapter for null because of
        // this.
        if ("".equals(data) || data == null) {
            return;
        }

        SourceDateList = GetSortModelParser.getParser(data);
        // Both arrays come from the same list, so index i of the names matches index i of the
        // codes in filledData.
        String[] compnames = getArray(SourceDateList, true);
        String[] compcodes = getArray(SourceDateList, false);

        list = filledData(compnames, compcodes);

        // 根据a-z进行排序源数据
        Collections.sort(list, pinyinComparator);

        //得到拼音列表用来显示
        for (int i = 0; i < list.size(); i++) {
            // Example: with sorted letters A, A, B, index 0 and index 2 are each the first
            // position of their section and are kept, while index 1 maps back to position 0 and is
            // skipped.
            int section = getSectionForPosition(i);
            if (i == getPositionForSection(section)) {
                pinyinList.add(list.get(i));
            }
        }
        // One extra slot puts the recent label at the top of the side bar, e.g. groups A and B
        // give {"常用", "A", "B"}.
        String[] b = new String[pinyinList.size() + 1];
        b[0] = "常用";
        for (int i = 0; i < pinyinList.size(); i++) {
            b[i + 1] = pinyinList.get(i).getSortLetters();
        }
        sideBar.setB(b);
        try {
            List<CommonComps> ComList = dbUtils.findAll(CommonComps.class);
            if (ComList != null) {
                if (ComList.size() >= 5) {
                    // Walks back from the end of the stored rows and takes five of them, e.g. size
                    // 7 gives i = 6, 5, 4, 3, 2.
                    for (int i = ComList.size() - 1; i > ComList.size() - 6; i--) {
                        // Recent entries use "常用公司" as their sort letters and an empty code; the
                        // click handler later finds the real code by name.
                        SourceDateListtotal.add(new SortModel(ComList.get(i).getCompName(), "常用公司", ""));
                    }
                } else {
                    for (int j = ComList.size() - 1; j >= 0; j--) {
                        SourceDateListtotal.add(new SortModel(ComList.get(j).getCompName(), "常用公司", ""));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        SourceDateListtotal.addAll(list);

        adapter = new SortAdapter(context, SourceDateListtotal);
        adapter.setHideView(true);
        sortListView.setAdapter(adapter);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String compName = ((SortModel) adapter.getItem(position)).getName();
                String compkey = ((SortModel) adapter.getItem(position)).getCompcode();
                String sortLetters = ((SortModel) adapter.getItem(position)).getSortLetters();
                try {
                    // Deleting by name first keeps each company name stored in the recent table at
                    // most once.
                    dbUtils.delete(CommonComps.class, WhereBuilder.b("compName", "=", compName));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                CommonComps commonComps = new CommonComps(1L, compName);
                try {
                    dbUtils.save(commonComps);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                List<SortModel> sendComps = new ArrayList<>();
                // Only the first entry with a matching name is marked selected, because the loop
                // breaks there.
                for (int i = 0; i < SourceDateList.size(); i++) {
                    if (compName.equals(SourceDateList.get(i).getName())) {
                        SourceDateList.get(i).setSelect(true);
                        sendComps.add(SourceDateList.get(i));
                        break;
                    }
                }

                Intent intent = new Intent();
                intent.setClass(context, SearchResultActivity.class);
                intent.putExtra("flag", 0);
                intent.putExtra("title", compName);
                // Recent entries carry no code, so the code is looked up by name in list; the loop
                // has no break, so with duplicate names the last match wins.
                if ("常用公司".equals(sortLetters.trim())) {
                    for (int i = 0; i < list.size(); i++) {
                        if (compName.equals(list.get(i).getName())) {
                            compkey = list.get(i).getCompcode();
                        }
                    }
                }
                intent.putExtra("key_type", compkey);
                startActivity(intent);
            }
        });
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row has that section, so the list keeps its current scroll position.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
    }

    /**
     * Builds both arrays on every call but returns only one, so initUI calls it twice, once for
     * names and once for codes.
     */
    public String[] getArray(List<SortModel> citys, boolean isName) {
        String[] names = new String[citys.size()];
        String[] codes = new String[citys.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = citys.get(i).getName();
            codes[i] = citys.get(i).getCompcode();
        }
        if (isName) {
            return names;
        } else {
            return codes;
        }
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, e.g. "B" gives 66, so the result
        // can be compared with a char in getPositionForSection.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan of the sorted list; returns -1 when no entry's uppercased first letter
        // equals section.
        for (int i = 0; i < list.size(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // In the fragment lifecycle onStart runs after onCreateView, so the list initUI just
        // filled is cleared here first; otherwise the recent entries and list would appear twice.
        if (SourceDateListtotal != null) {
            SourceDateListtotal.clear();
        }
        try {
            List<CommonComps> ComList = dbUtils.findAll(CommonComps.class);
            if (ComList != null) {
                if (ComList.size() >= 5) {
                    for (int i = ComList.size() - 1; i > ComList.size() - 6; i--) {
                        SourceDateListtotal.add(new SortModel(ComList.get(i).getCompName(), "常用公司", ""));
                    }
                } else {
                    for (int j = ComList.size() - 1; j >= 0; j--) {
                        SourceDateListtotal.add(new SortModel(ComList.get(j).getCompName(), "常用公司", ""));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // list is null when the preference data was empty, and then only the recent entries
        // remain.
        if (SourceDateListtotal != null && list != null) {
            SourceDateListtotal.addAll(list);
        }
        // 没有公司数据时列表未初始化
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(String[] name, String[] comcode) {
        // Requires the selling string of each name to be non-empty, because substring(0, 1) needs
        // at least one character. A name whose string starts with "b" gets "B", and one starting
        // with a digit gets "#".
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < name.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(name[i]);
            sortModel.setCompcode(comcode[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(name[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        }
    }
}
