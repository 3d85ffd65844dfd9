/*
 * Hosts two reminder pages, birthday and policy, in a ViewPager under a hand-built tab strip
 * inside a horizontal scroll view. Both fragments get the customer model from the launching intent
 * as their "cusmodel" argument. Tab taps move the pager, and page changes call selectTab, so the
 * strip and the pager stay in step in both directions. The intent's "type" extra picks the start
 * page: "policy" opens the second page, and anything else, or no extra, keeps the first.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.adapter.NewsFragmentPagerAdapter;
import com.dalronia.carrytreasure.bean.customer.MeituanTopHeaderBean;
import com.dalronia.carrytreasure.fragment.customer.BirthdayFragment;
import com.dalronia.carrytreasure.fragment.customer.PolicyFragment;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import unnamed.DensityUtils;

public
class RemindActivity extends BaseActivity {
    public LinearLayout backButton;
    public ViewPager viewPager;

    /**
     * Filled in initView; selectTab uses it to center the chosen tab in the strip.
     */
    public int screenWidth = 0;
    public ColumnHorizontalScrollView tabScrollView;
    public LinearLayout tabContainer;
    public MeituanTopHeaderBean customerModel;
    public ArrayList<String> tabTitles = new ArrayList<>();
    public String type;
    /**
     * Index of the highlighted tab. It is also read while the tabs are built, to mark the starting
     * one.
     */
    public int selectedIndex = 0;

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_remind );
        type = getIntent().getStringExtra("type");
        backButton = (LinearLayout) findViewById( R.id.back );
        tabScrollView = findViewById(R.id.mColumnHorizontalScrollView);
        tabContainer = findViewById(R.id.mRadioGroup_content);
        viewPager = (ViewPager) findViewById( R.id.viewpager );
        // May be null when the extra is absent; either way it is put into both fragments'
        // arguments.
        customerModel = (MeituanTopHeaderBean)getIntent().getSerializableExtra("cusmodel");
        initView();
    }

    private
    void initView() {
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                finish();
            }
        } );
        screenWidth = DensityUtils.getScreenWidth(this);
        // Each tab takes half the screen, so the two titles fill the width: a 1080-pixel screen
        // gives 540 pixels per tab.
        int cellWidth = screenWidth / 2;
        tabTitles.add("生日提醒");
        tabTitles.add("保单提醒");
        tabContainer.removeAllViews();
        int count = tabTitles.size();
        tabScrollView.setup(this, screenWidth, tabContainer, null, null);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            View itemLayout = LayoutInflater.from(this).inflate(R.layout.product_detail_item_news, null);
            TextView textView = (TextView) itemLayout.findViewById(R.id.product_detail_news_title);
            ImageView imageView = (ImageView) itemLayout.findViewById(R.id.product_detail_news_indicator);
            textView.setText(tabTitles.get(i));
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColorStateList(R.color.news_indicator_selector));
            textView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            if (selectedIndex == i) {
                textView.setSelected(true);
                imageView.setVisibility(View.VISIBLE);
            }
            // Highlights the tapped title, dims the others and moves the pager to the matching
            // page.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < tabContainer.getChildCount(); j++) {
                        View checkView = tabContainer.getChildAt(j);
                        if (checkView instanceof LinearLayout) {
                            TextView txt = (TextView) checkView.findViewById(R.id.product_detail_news_title);
                            ImageView line = (ImageView) checkView.findViewById(R.id.product_detail_news_indicator);
                            if (txt == v) {
                                txt.setSelected(true);
                                line.setVisibility(View.VISIBLE);
                                // Children alternate between a divider and a tab, so tab i sits at
                                // index 2i+1 and j / 2 recovers i. For example, j = 3 gives page
                                // 1.
                                viewPager.setCurrentItem(j / 2);
                            } else {
                                txt.setSelected(false);
                                line.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
            // A zero-width divider is added before each tab. The one before the first tab is
            // invisible, so no line shows at the left edge.
            TextView view = new TextView(this);
            view.setWidth(0);
            if (i == 0) {
                view.setVisibility(View.INVISIBLE);
            }
            view.setBackgroundColor(Color.parseColor("#C8C7CC"));
            tabContainer.addView(view);
            tabContainer.addView(itemLayout, params);
        }
        final ArrayList<Fragment> fragments = new ArrayList();
        Fragment birthdayFragment =new BirthdayFragment();
        Bundle birthbundle = new Bundle();
        birthbundle.putSerializable("cusmodel",customerModel);
        birthdayFragment.setArguments(birthbundle);
        Fragment policyFragment =new PolicyFragment();
        Bundle policybundle = new Bundle();
        policybundle.putSerializable("cusmodel",customerModel);
        policyFragment.setArguments(policybundle);
        fragments.add(birthdayFragment);
        fragments.add(policyFragment);
        NewsFragmentPagerAdapter pagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageListener);
        // Only "policy" changes the start page; both the pager and the tab strip are moved to
        // index 1.
        if(type != null) {
            if (type.equals("policy")) {
                selectedIndex = 1;
                viewPager.setCurrentItem(selectedIndex);
                selectTab(selectedIndex);
            }
        }
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            viewPager.setCurrentItem(position);
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Stores the index, scrolls the strip and restyles the titles. The scroll target is child
     * selectedIndex * 2, the divider just before the tab, placed so that its center lines up with
     * the screen center: newScrollX = left + width / 2 - screenWidth / 2.
     */
    private void selectTab(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View checkView = tabContainer.getChildAt(selectedIndex * 2);
            int newScrollX = checkView.getMeasuredWidth();
            newScrollX = checkView.getLeft() + newScrollX / 2 - screenWidth / 2;
            tabScrollView.smoothScrollTo(newScrollX, 0);
        }
        for (int j = 0; j < tabContainer.getChildCount(); j++) {
            View checkView = tabContainer.getChildAt(j);
            // Only LinearLayout children are treated as tabs, so the TextView dividers are
            // skipped. Here j / 2 maps tab child 1 to index 0 and child 3 to index 1.
            if (checkView instanceof LinearLayout) {
                TextView txt = (TextView) checkView.findViewById(R.id.product_detail_news_title);
                ImageView line = (ImageView) checkView.findViewById(R.id.product_detail_news_indicator);
                int index = j / 2;
                if (index == selectedIndex) {
                    txt.setSelected(true);
                    line.setVisibility(View.VISIBLE);
                } else {
                    txt.setSelected(false);
                    line.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
