/*
 * Fills a category list from a string cached in shared preferences rather than from a request. The
 * string is parsed into big and small type lists that feed one adapter. While the fragment is
 * visible, it reports page start and end to MobclickAgent analytics.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.adapter.CategoryAdapter;
import com.dalronia.carrytreasure.bean.BigType;
import com.dalronia.carrytreasure.bean.SmallType;
import com.dalronia.carrytreasure.parserjson.GetBigType;
import com.dalronia.carrytreasure.parserjson.GetSmallType;
import com.dalronia.saleshelper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FindCategoryFragment extends Fragment {
    @ViewInject(R.id.category_listview)
    private ListView listview;

    private CategoryAdapter adapter;
    private List<BigType> bigTypeList;
    private List<SmallType> smallType;

    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_find_category, container, false);
        // Injection must run before initView, because listview is only assigned through its
        // ViewInject annotation.
        ViewUtils.inject(this, mView);
        initView();
        return mView;
    }
    public void initView () {
        sharedPreferences = getActivity().getSharedPreferences("Commonality", getActivity().MODE_PRIVATE);
        // An empty or missing cached string skips setup and leaves the list without an adapter.
        String str = sharedPreferences.getString("Common", "");
        if(!"".equals(str)) {
            bigTypeList = GetBigType.getJson(str);
            smallType = GetSmallType.getJson(str);
            // Both parses must succeed; if either returns null, no adapter is set and the list
            // stays empty.
            if(bigTypeList != null && smallType != null) {
                adapter = new CategoryAdapter(getActivity());
                adapter.setList1(bigTypeList);
                adapter.setList2(smallType);
                listview.setAdapter(adapter);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The same page name is used in onPause so that each start is paired with an end.
        MobclickAgent.onPageStart("FindCategoryFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindCategoryFragment");
    }
}
