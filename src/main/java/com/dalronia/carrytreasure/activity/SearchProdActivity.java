/*
 * Shows a two-tab product search screen: a scrolling tab strip above a ViewPager that holds a
 * company-search fragment and a category-search fragment, in that order. onCreate looks up the
 * views in initParam, then initUI measures the screen, fills the tab labels, builds the strip and
 * attaches the pager adapter. The strip and the pager stay in step both ways: a tab click moves
 * the pager, and the page-change listener calls selectTab to restyle and scroll the strip. Both
 * depend on the strip's children alternating separator and tab, so tab k sits at child index 2k+1.
 */
package com.dalronia.carrytreasure.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.adapter.NewsFragmentPagerAdapter;
import com.dalronia.carrytreasure.utils.BaseTools;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

/**
 * 这个页面是查询产品的页面
 */
public class SearchProdActivity extends BaseActivity implements View.OnClickListener {
    //initParam
    ViewPager mViewPager;
    RelativeLayout search_back;
    LinearLayout indicator_button;
    ColumnHorizontalScrollView indicator_layout;


    ArrayList<String> indicatorList;
    private LayoutInflater mInflater;
    private int mScreenWidth = 0;
    /**
     * Set in initUI to half the screen width, so the two tabs fill the strip.
     */
    private int mItemWidth = 0;
    /**
     * Index of the tab shown as selected; initTabColumn reads it while building the strip, and
     * selectTab updates it.
     */
    private int columnSelectIndex = 0;

    /**
     * The order must match indicatorList: page 0 is company search, page 1 is category search.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true);
        setContentView(R.layout.activity_searchprod);
        // 初始化布局参数
        initParam();
        // 初始化数据
        initUI();
    }

    public void initParam() {
        // The back button uses the id collect_back, which is the id onClick matches.
        search_back = (RelativeLayout) findViewById(R.id.collect_back);
        indicator_layout = (ColumnHorizontalScrollView) findViewById(R.id.indicator_layout);
        indicator_button = (LinearLayout) findViewById(R.id.indicator_button);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        // 设置点击监听
        search_back.setOnClickListener(this);
    }

    public void initUI() {
        mScreenWidth = BaseTools.getWindowsWidth(this);
        // Integer division; for example, a 1080-pixel screen gives 540-pixel tabs.
        mItemWidth = mScreenWidth / 2;
        // 初始化频道列表数据
        initColumnData();
        initTabColumn();
        initFragment();
    }

    /**
     * 初始化topbar标题
     */
    private void initColumnData() {
        indicatorList = new ArrayList<String>();
        indicatorList.add("按公司查");
        indicatorList.add("按分类查");
    }

    /**
     * 描述：初始化indication_layout
     */
    private void initTabColumn() {
        //清空布局中的元素
        indicator_button.removeAllViews();
        int count = indicatorList.size();
        indicator_layout.setParam(this, mScreenWidth, indicator_button, null, null);
        // 指针布局的params
        for (int i = 0; i < count; i++) {
            // Fixed width per tab and no margins, so the two tabs exactly span the screen width
            // measured in initUI.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            // 新建并添加布局
            mInflater = LayoutInflater.from(this);
            View item_view = mInflater.inflate(R.layout.product_detail_item, null);
            // 初始化参数
            TextView button = (TextView) item_view.findViewById(R.id.rg_nav_content);
            ImageView line_bg = (ImageView) item_view.findViewById(R.id.iv_nav_indicator);
            // 设置布局参数
            button.setText(indicatorList.get(i));// 设置标题栏
            button.setTextSize(16);
            button.setTextColor(getResources().getColorStateList(R.color.news_indicator_selector));
            // setTextAppearance runs after setTextSize and setTextColor, so any size or colour the
            // style defines replaces the values set just above.
            button.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            // 默认选中0
            if (columnSelectIndex == i) {
                button.setSelected(true);
                line_bg.setVisibility(View.VISIBLE);
            }
            // 添加监听
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks every child, treats only LinearLayout children as tabs, and selects
                    // the one whose label is the clicked view while clearing the rest.
                    for (int i = 0; i < indicator_button.getChildCount(); i++) {
                        View localView = indicator_button.getChildAt(i);
                        if (localView instanceof LinearLayout) {
                            TextView tv1 = (TextView) localView.findViewById(R.id.rg_nav_content);
                            ImageView line = (ImageView) localView.findViewById(R.id.iv_nav_indicator);
                            if (tv1 != v) {
                                tv1.setSelected(false);
                                line.setVisibility(View.INVISIBLE);
                            } else {
                                tv1.setSelected(true);
                                line.setVisibility(View.VISIBLE);
                                // Tabs sit at odd child indices, so i/2 maps child 1 to page 0 and
                                // child 3 to page 1.
                                mViewPager.setCurrentItem(i/2);
                            }
                        }
                    }
                }
            });
            //添加指针布局
            View line = LayoutInflater.from(this).inflate(R.layout.view_line, null);
            // A separator is added before every tab, and the first one is hidden so no line shows
            // at the left edge, giving the order line0, tab0, line1, tab1.
            if (i == 0) {
                line.setVisibility(View.INVISIBLE);
            }
            indicator_button.addView(line);
            indicator_button.addView(item_view, params);
        }
    }

    /**
     * 描述：选择tab
     *
     * @param tab_postion 索引
     */
    private void selectTab(int tab_postion) {
        // Storing the index keeps a later rebuild of the strip in line with the current page.
        columnSelectIndex = tab_postion;
        for (int i = 0; i < indicator_button.getChildCount(); i++) {
            // 每隔2个children是一个tab
            View checkView = indicator_button.getChildAt(tab_postion*2);
            int checkWidth = checkView.getMeasuredWidth();
            int checkLeft = checkView.getLeft();
            // 每个tab页面居中
            int l = checkLeft + checkWidth / 2 - mScreenWidth / 2;
            indicator_layout.smoothScrollTo(l, 0);
        }
        for (int j = 0; j < indicator_button.getChildCount(); j++) {
            View localView = indicator_button.getChildAt(j);
            if (localView instanceof LinearLayout) {
                TextView tv1 = (TextView) localView.findViewById(R.id.rg_nav_content);
                ImageView line = (ImageView) localView.findViewById(R.id.iv_nav_indicator);
                // For a tab at child index 2k+1, j/2 gives k; for example, 3/2 = 1.
                if (j/2 == tab_postion) {
                    tv1.setSelected(true);
                    line.setVisibility(View.VISIBLE);
                } else {
                    tv1.setSelected(false);
                    line.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 描述：初始化Fragment并设置监听
     */
    private void initFragment() {
        fragments.add(new CompanySearchActivity());
        fragments.add(new CategorySearchActivity());
        // getSupportFragmentManager is the androidx manager, matching the androidx Fragment type
        // of the list.
        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapetr);
        // pageListener is a field created with the instance, so it already exists when this runs.
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * 方法描述：onResume
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 设置监听事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.collect_back:
                finish();
                break;
        }

    }

    /**
     * ViewPager 页面切换监听
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes reach the strip here: selectTab restyles the tabs and centres the chosen one.
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }
    };
}
