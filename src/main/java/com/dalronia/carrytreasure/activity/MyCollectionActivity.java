/*
 * Shows the user's collections in two swipeable pages, products first and news second, under a
 * two-tab indicator bar drawn in code. onCreate reads the optional "from" extra and binds views in
 * initParam, then initUI builds the tab labels, the indicator row and the ViewPager in that order,
 * because initTabColumn needs indicatorList and the fragments need mViewPager. Tab taps, page
 * swipes and selectTab keep the highlighted label and currentPage in step with the visible page.
 * Edit mode runs through static flags and static adapters on the two fragment classes, which this
 * activity sets, resets on exit and refreshes, and the fragments report back through the two
 * text-change callbacks.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.Context;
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
import com.dalronia.carrytreasure.fragment.NewsCollectionFragment;
import com.dalronia.carrytreasure.fragment.ProdsCollectionFragment;
import com.dalronia.carrytreasure.utils.BaseTools;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, ProdsCollectionFragment.onTextChangeListener
        , NewsCollectionFragment.onTextChangeListeners{
    private RelativeLayout collect_back;
    private LinearLayout collect_blank;
    private TextView edit_collect,delete_collection;
    private Context context;
    /**
     * Only tested against null, so any value of the "from" extra opens the news page first.
     */
    String from;
    //顶部指示栏
    private ColumnHorizontalScrollView indicator_layout;
    private LinearLayout indicator_button;
    /**
     * Index of the visible page, 0 for products and 1 for news; the edit button uses it to pick
     * which fragment class to drive.
     */
    private int currentPage = 0;
    private ViewPager mViewPager;

    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    /**
     * Tab highlighted when the bar is first drawn; selectTab updates it.
     */
    private int columnSelectIndex = 0;
    private ArrayList<String> indicatorList;
    private LayoutInflater mInflater;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_collection);
        from = getIntent().getStringExtra("from");
        initParam();
        initUI();
    }

    /**
     * 初始化参数
     */
    private void initParam(){
        try {
            context = this;
            mScreenWidth = BaseTools.getWindowsWidth((Activity)context);
            // The two tabs split the screen width, so a 1080-pixel screen gives each label 540
            // pixels.
            mItemWidth = mScreenWidth / 2;
            mViewPager = (ViewPager) findViewById(R.id.mViewPager);
            indicator_layout = (ColumnHorizontalScrollView) findViewById(R.id.indicator_layout);
            indicator_button = (LinearLayout) findViewById(R.id.indicator_button);

            collect_back = (RelativeLayout) findViewById(R.id.collect_back);
            collect_blank = (LinearLayout) findViewById(R.id.no_collect_layut);
            edit_collect = (TextView) findViewById(R.id.edit_collect);
            delete_collection = (TextView) findViewById(R.id.delete_collection);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        collect_back.setOnClickListener(this);
        edit_collect.setOnClickListener(this);
        delete_collection.setOnClickListener(this);
        collect_blank.setOnClickListener(this);
        //显示指示栏的内容
        initColumnData();
        initTabColumn();
        initFragment();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化指示栏的数据
     */
    private void initColumnData() {
        indicatorList = new ArrayList<String>();
        indicatorList.add("产品");
        indicatorList.add("资讯");
    }

    /**
     * 绘制顶部指示栏
     */
    private void initTabColumn() {
        // Clearing first keeps a second call from appending duplicate tabs.
        indicator_button.removeAllViews();
        int count = indicatorList.size();
        indicator_layout.setParam((Activity) context, mScreenWidth, indicator_button, null, null);
        // Each pass adds a divider and then a label, so children run divider0, label0, divider1,
        // label1; label k sits at index 2k+1, and integer division by 2 maps it back to k.
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            mInflater = LayoutInflater.from(context);
            View item_view = mInflater.inflate(R.layout.product_detail_item, null);
            TextView button = (TextView) item_view.findViewById(R.id.rg_nav_content);
            ImageView line_bg = (ImageView) item_view.findViewById(R.id.iv_nav_indicator);
            button.setText(indicatorList.get(i));
            button.setTextSize(16);
            button.setTextColor(getResources().getColorStateList(
                    R.color.news_indicator_selector));
            button.setTextAppearance(context,
                    R.style.top_category_scroll_view_item_text);
            // Only the starting tab gets its underline made visible here; the other labels are
            // left as inflated.
            if (columnSelectIndex == i) {
                button.setSelected(true);
                line_bg.setVisibility(View.VISIBLE);
            }
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 子视图依次为分隔线和标签，故标签下标除以2即为页码
                    for (int i = 0; i < indicator_button.getChildCount(); i++) {
                        View localView = indicator_button.getChildAt(i);
                        if (localView instanceof LinearLayout) {
                            TextView tv = (TextView) localView
                                    .findViewById(R.id.rg_nav_content);
                            ImageView line = (ImageView) localView.findViewById(R.id.iv_nav_indicator);
                            // The comparison is by reference against the clicked TextView, so only
                            // that label is selected, and its index maps to a page, for example
                            // 3/2 = 1.
                            if (tv!=v) {
                                tv.setSelected(false);
                                line.setVisibility(View.INVISIBLE);
                            } else {
                                tv.setSelected(true);
                                line.setVisibility(View.VISIBLE);
                                mViewPager.setCurrentItem(i/2);
                            }
                        }
                    }
                }
            });
            View line = LayoutInflater.from(context).inflate(R.layout.view_line,null);
            // The first divider is hidden so no line appears before the leftmost tab.
            if(i == 0){
                line.setVisibility(View.INVISIBLE);
            }
            indicator_button.addView(line);
            indicator_button.addView(item_view, params);
        }
    }

    /**
     * Highlights tab tab_postion and scrolls the bar toward it; it is called from initFragment and
     * on every page change, so swipes and code-driven moves both keep the bar in step.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion ;
        for (int i = 0; i < indicator_button.getChildCount(); i++) {
            View checkView = indicator_button.getChildAt(tab_postion*2);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Centres the child at index tab_postion*2 on screen: with left 540, width 2 and a
            // 1080-pixel screen, scrollX is 540 + 1 - 540 = 1.
            int scrollX = left + width / 2 - mScreenWidth / 2;
            indicator_layout.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < indicator_button.getChildCount(); j++) {
            View localView = indicator_button.getChildAt(j);
            if (localView instanceof LinearLayout) {
                TextView tv = (TextView) localView
                        .findViewById(R.id.rg_nav_content);
                ImageView line = (ImageView) localView.findViewById(R.id.iv_nav_indicator);
                // For a label at j = 2k+1, j/2 is k, so only the label of page tab_postion is
                // selected and underlined.
                if (j/2 == tab_postion) {
                    tv.setSelected(true);
                    line.setVisibility(View.VISIBLE);
                } else {
                    tv.setSelected(false);
                    line.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment(){
        fragments.add(new ProdsCollectionFragment());
        fragments.add(new NewsCollectionFragment());
        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(),fragments);
        // ViewPager raises limits below 1 to 1, so the neighbouring page is still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mAdapetr);
        // Opening on page 1 here also sets currentPage, so the edit button targets the news
        // fragment before any page-change callback has run.
        if(from != null){
            selectTab(1);
            currentPage = 1;
            mViewPager.setCurrentItem(1);
        }
        // The listener is attached after the initial move, so that move does not reach
        // pageListener; selectTab and currentPage are updated by hand instead.
        mViewPager.setOnPageChangeListener(pageListener);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_back:
                // These flags are static on the fragment classes and outlive this activity, so
                // they are reset to the non-edit, reload state before finishing.
                ProdsCollectionFragment.ischange = false;
                ProdsCollectionFragment.changeStyle = true;
                NewsCollectionFragment.ischange = false;
                NewsCollectionFragment.changeStyle = true;
                ProdsCollectionFragment.isload = true;
                NewsCollectionFragment.isload = true;
                finish();
                break;
            case R.id.edit_collect:
                // The button text also holds the mode: 编辑 switches to 完成 and puts the current
                // page's fragment into its edit flags, while 完成 calls that fragment class's
                // shoucang().
                if("编辑".equals(edit_collect.getText().toString())){
                    edit_collect.setText("完成");
                    if(currentPage==0){
                        ProdsCollectionFragment.ischange = true;
                        ProdsCollectionFragment.changeStyle = true;
                        ProdsCollectionFragment.isload = false;
                        // The static adapter is refreshed so the list redraws with the flags just
                        // set.
                        ProdsCollectionFragment.newAdapter.notifyDataSetChanged();
                    }else{
                        NewsCollectionFragment.ischange = true;
                        NewsCollectionFragment.changeStyle = true;
                        NewsCollectionFragment.isload = false;
                        NewsCollectionFragment.newAdapter.notifyDataSetChanged();
                    }
                }else{
                        if(currentPage==0){
                            ProdsCollectionFragment.shoucang();
                        }else{
                            NewsCollectionFragment.shoucang();
                        }
                    }
                break;
            case R.id.delete_collection:
                // This always acts on the products fragment, whatever currentPage is, then returns
                // the button to 编辑 and hides this view.
                ProdsCollectionFragment.shoucang();
                edit_collect.setText("编辑");
                delete_collection.setVisibility(View.GONE);
                ProdsCollectionFragment.ischange = false;
                ProdsCollectionFragment.changeStyle = true;
                ProdsCollectionFragment.newAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }
    /**
     * ViewPager切换监听方法
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // Any page change leaves the 完成 state, so the button text and the delete view are
            // reset.
            currentPage = position;
            if("完成".equals(edit_collect.getText().toString())){
            edit_collect.setText("编辑");
            delete_collection.setVisibility(View.GONE);
            }
            // If the products flag is set, the products fragment is taken out of that state;
            // otherwise the news fragment's flags are cleared and its list is redrawn.
            if(ProdsCollectionFragment.ischange){
                ProdsCollectionFragment.ischange = false;
                ProdsCollectionFragment.changeStyle = true;
                ProdsCollectionFragment.newAdapter.notifyDataSetChanged();
            }else{
                NewsCollectionFragment.ischange = true;
                NewsCollectionFragment.ischange = false;
                NewsCollectionFragment.changeStyle = true;
                NewsCollectionFragment.newAdapter.notifyDataSetChanged();
            }
            mViewPager.setCurrentItem(position);
            // Moves the bar highlight to match the page reached by a swipe.
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };



    @Override
    public void onBackPressed() {
        // These are the same resets as the back button, so leaving by system back also clears the
        // static edit state.
        ProdsCollectionFragment.ischange = false;
        ProdsCollectionFragment.changeStyle = true;
        NewsCollectionFragment.ischange = false;
        NewsCollectionFragment.changeStyle = true;
        ProdsCollectionFragment.isload = true;
        NewsCollectionFragment.isload = true;
        super.onBackPressed();
    }


    @Override
    public void onTextChange(boolean ischange) {
        if(ischange){
            edit_collect.setText("编辑");
            ProdsCollectionFragment.ischange = false;
            ProdsCollectionFragment.changeStyle = true;
            ProdsCollectionFragment.isload = true;
        }
    }

    @Override
    public void onTextChanged(boolean change) {
        if(change){
            edit_collect.setText("编辑");
            NewsCollectionFragment.ischange = false;
            NewsCollectionFragment.changeStyle = true;
            NewsCollectionFragment.isload = true;
        }
    }


}
