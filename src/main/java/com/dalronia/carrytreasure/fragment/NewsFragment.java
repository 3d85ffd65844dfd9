/*
 * Shows four column tabs above a ViewPager of four child fragments and keeps the highlighted tab
 * and the visible page in step in both directions. onCreateView runs initParam, which inflates the
 * layout, measures the screen, binds views and reads the stored user id, and then initUI, which
 * builds the titles, the tab row and the pager in that order. Tapping a tab moves the pager, and a
 * page change calls selectTab, which scrolls the tab row and marks the selection again. Children
 * of the tab row alternate divider and item, so column k's item sits at child index 2k+1.
 */
package com.dalronia.carrytreasure.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.LoginFastActivity;
import com.dalronia.carrytreasure.activity.MyCollectionActivity;
import com.dalronia.carrytreasure.activity.NewsSearchActivity;
import com.dalronia.carrytreasure.adapter.NewsFragmentPagerAdapter;
import com.dalronia.carrytreasure.utils.BaseTools;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

/**
 * Holds no arguments; every view reference is filled in during onCreateView, so the fields stay
 * null until the view has been created.
 */
public class NewsFragment extends Fragment {

    private View view;//缓存Fragment view
    // 对应的Activity
    private Context context;
    private ViewPager mViewPager;// 用来放置界面切换
    private LayoutInflater mInflater; // 获取LayoutInflater
    private ArrayList<String> indicatorList; //指示器游标list
    private ColumnHorizontalScrollView indicator_layout;
    private LinearLayout indicator_button;
    /**
     * Read from the window in initParam and used both to size the tabs and to centre the selected
     * tab when scrolling.
     */
    private int mScreenWidth = 0;
    /**
     * A quarter of the screen, so four tabs fill the width exactly; on a 1080 px screen each tab
     * is 270 px wide.
     */
    private int mItemWidth = 0;
    /**
     * Column index into indicatorList; initTabColumn marks this tab as selected when it builds the
     * row, and selectTab updates it after a swipe.
     */
    private int columnSelectIndex = 0;//游标指示器当前选中
    SharedPreferences sharedPreferences; // 存储在本地数据中的键值对
    ImageView news_search;//搜索和我的收藏
    ImageView news_collect;
    /**
     * An empty string means no stored user; onResume reads it again so the collect button sees a
     * login made in another screen.
     */
    String userid;//用户id
    /**
     * Page order must match the title order in indicatorList, because a tab's column index is used
     * directly as the pager position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();//存放新闻类型vp

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        initParam(inflater, container);
        initUI();
        return view;
    }

    /**
     * 初始化传入的数据或者是本地数据。
     *
     * @param inflater  view布局
     * @param container view布局
     */
    private void initParam(LayoutInflater inflater, final ViewGroup container) {
        // Any exception here is printed and swallowed, so onCreateView still returns whatever view
        // was inflated before the failure.
        try {
            view = inflater.inflate(R.layout.fragment_news, container, false);
            //全局变量赋值
            this.context = getActivity();
            // The cast requires the host to be an Activity; the width is later handed to the
            // scroll view and used for centring.
            mScreenWidth = BaseTools.getWindowsWidth((Activity) context);
            mItemWidth = mScreenWidth / 4;
            //mapping ui
            mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
            indicator_layout = (ColumnHorizontalScrollView) view.findViewById(R.id.indicator_layout);
            indicator_button = (LinearLayout) view.findViewById(R.id.indicator_button);
            //新闻搜索和 我的收藏
            news_search = (ImageView) view.findViewById(R.id.news_search);
            news_collect = (ImageView) view.findViewById(R.id.news_collect);
            //全局存储数据
            sharedPreferences = context.getSharedPreferences("GetDevice",
                    context.MODE_PRIVATE);
            // Falls back to an empty string when no user id has been saved, which the collect
            // click treats as logged out.
            userid = sharedPreferences.getString("userid", "");
            //设置点击事件
            news_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsSearchActivity.class);
                    startActivity(intent);
                }
            });
            news_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Decided at click time from the current userid, so a login that onResume has
                    // picked up opens the collection screen instead.
                    if ("".equals(userid)) {
                        intent.setClass(getActivity(), LoginFastActivity.class);
                    } else {
                        intent.setClass(getActivity(), MyCollectionActivity.class);
                        // Passes the key "from" with the value "news" for the collection screen to
                        // read.
                        intent.putExtra("from", "news");
                    }
                    startActivity(intent);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化UI以及操作
     */
    private void initUI() {
        // initTabColumn reads indicatorList, so the column data must be filled before the tab row
        // is built.
        initColumnData();//初始化栏目
        initTabColumn();//初始化指示器游标的添加
        initFragment();//初始化该对应的Fragment
    }

    /**
     * 初始化栏目数据
     */
    private void initColumnData() {
        // Four titles; their order fixes the tab order and must match the order of the fragments
        // added in initFragment.
        indicatorList = new ArrayList<>();
        indicatorList.add("\u5c55\u4e1a\u8d44\u8baf");
        indicatorList.add("\u4ea7\u54c1\u8bc4\u6d4b");
        indicatorList.add("\u968f\u8eab\u8bfe\u5802");
        indicatorList.add("\u5927\u5472\u82b1");
    }

    /**
     * 初始化Tab栏目列
     */
    private void initTabColumn() {
        // Clears the row first so that calling this again rebuilds the tabs instead of appending a
        // second set.
        indicator_button.removeAllViews();
        int count = indicatorList.size();
        // 对HorizontalScrollView进行设置
        indicator_layout.setParam((Activity) context, mScreenWidth, indicator_button, null, null);
        for (int i = 0; i < count; i++) {
            // Each tab gets the fixed quarter-screen width, so the row is exactly as wide as four
            // tabs plus the zero-width dividers.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            mInflater = LayoutInflater.from(context);
            View item_view = mInflater.inflate(R.layout.product_detail_item2, null);
            TextView button = (TextView) item_view.findViewById(R.id.rg_nav_content);
            ImageView line_bg = (ImageView) item_view.findViewById(R.id.iv_nav_indicator);
            //设置标题
            button.setText(indicatorList.get(i));
            button.setTextSize(16);//字体大小16sp
            button.setTextColor(getResources().getColorStateList(R.color.news_indicator_selector));
            button.setTextAppearance(context, R.style.top_category_scroll_view_item_text);
            // Only the tab matching columnSelectIndex starts selected with its underline shown;
            // the others keep the layout's default visibility.
            if (columnSelectIndex == i) {
                button.setSelected(true);
                line_bg.setVisibility(View.VISIBLE);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks every child of the row; the divider TextViews fail the LinearLayout
                    // check, so only tab items are selected or cleared.
                    for (int i = 0; i < indicator_button.getChildCount(); i++) {
                        View localView = indicator_button.getChildAt(i);
                        if(localView instanceof LinearLayout) {
                            TextView tv = null;
                            ImageView line = null;
                            TextView tv1 = null;
                            ImageView line1 = null;
                            tv = (TextView) localView.findViewById(R.id.rg_nav_content);
                            line = (ImageView) localView.findViewById(R.id.iv_nav_indicator);
                            tv1 = tv;
                            line1 = line;
                            if (tv1 != v) {
                                tv1.setSelected(false);
                                line1.setVisibility(View.INVISIBLE);
                            } else {
                                tv1.setSelected(true);
                                line1.setVisibility(View.VISIBLE);
                                // Item children sit at odd indices, so halving gives the column:
                                // the third tab is child 5 and 5/2 selects page 2.
                                mViewPager.setCurrentItem(i/2);
                            }
                        }
                    }
                }
            });

            // 每个栏目前添加一条分隔线，因此栏目位于子View的奇数位置
            TextView line = new TextView(context);
            line.setWidth(0);
            if (i == 0) {
                // The first divider is hidden rather than removed, so there is no line before the
                // first tab but the divider-then-item pairing of indices stays intact.
                line.setVisibility(View.INVISIBLE);
            }
            line.setBackgroundColor(Color.parseColor("#C8C7CC"));
            indicator_button.addView(line);
            indicator_button.addView(item_view, params);
        }
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // Recorded so that a rebuild of the tab row marks the same column.
        columnSelectIndex = tab_postion;
        for (int i = 0; i < indicator_button.getChildCount(); i++) {
            View checkView = indicator_button.getChildAt(tab_postion * 2);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Scrolls so the view's centre lands at the screen centre: a view at left 810 and 270
            // wide on a 1080 px screen gives 810 + 135 - 540 = 405.
            int scrollX = left + width / 2 - mScreenWidth / 2;
            indicator_layout.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < indicator_button.getChildCount(); j++) {
            View localView = indicator_button.getChildAt(j);
            if(localView instanceof LinearLayout) {
                TextView tv = null;
                ImageView line = null;
                TextView tv1 = null;
                ImageView line1 = null;
                tv = (TextView) localView.findViewById(R.id.rg_nav_content);
                line = (ImageView) localView.findViewById(R.id.iv_nav_indicator);
                tv1 = tv;
                line1 = line;
                // Integer halving maps the odd child index of each item to its column, so the item
                // at child 2k+1 is selected only when k equals the new position.
                if (j / 2 == tab_postion) {
                    tv1.setSelected(true);
                    line1.setVisibility(View.VISIBLE);
                } else {
                    tv1.setSelected(false);
                    line1.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        int count = indicatorList.size();
        fragments.clear();
        NewsInnerFragment newsInnerFragment = new NewsInnerFragment();
        ReportInnerFragment reportInnerFragment = new ReportInnerFragment();
        StudyInnerFragment studyInnerFragment = new StudyInnerFragment();
        FlowerInnerFragment flowerInnerFragment = new FlowerInnerFragment();
        fragments.add(newsInnerFragment);
        fragments.add(reportInnerFragment);
        fragments.add(studyInnerFragment);
        fragments.add(flowerInnerFragment);
        // The adapter gets the list in title order, so pager position k shows fragments.get(k).
        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mAdapetr);
        // pageListener is assigned at declaration, so it already exists when the pager is set up
        // here.
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * ViewPager切换监听方法
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int postion) {
        }

        // 滑动中，当前页，偏移量(0-1)，偏移量像素
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int postion) {
            mViewPager.setCurrentItem(postion);
            // Brings the tab row into line after a swipe, so a page change made by dragging also
            // moves the highlight and scrolls the row.
            selectTab(postion);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // sharedPreferences was set in initParam during onCreateView, which runs before onResume,
        // so it is available here.
        userid = sharedPreferences.getString("userid", "");
    }

}
