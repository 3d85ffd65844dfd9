/*
 * Shows a three-page ViewPager, each page a ProductCircleLeftFragment given "from" =
 * "answerqusetion" and a "tagpk" of "1" to "3", under a horizontally scrolling tab strip built in
 * code. The strip holds pairs of children, a 1-pixel separator TextView then the inflated tab
 * view, so tab k is child 2k+1 and its separator is child 2k. Tapping a tab text highlights it and
 * moves the pager to childIndex / 2. Swiping the pager goes through pageListener and
 * selectTabFromPage to selectTab, which scrolls the strip and updates the highlight.
 */
package com.dalronia.carrytreasure.activity.community;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.adapter.NewsFragmentPagerAdapter;
import com.dalronia.carrytreasure.fragment.Community.ProductCircleLeftFragment;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import unnamed.DensityUtils;

public class AnswerQuestionActivity extends BaseActivity implements View.OnClickListener{
    public LinearLayout backLayout;
    public ArrayList<String> tabTitles;
    public ArrayList<String> tabSubtitles;
    public ViewPager viewPager;
    public ColumnHorizontalScrollView tabScrollView;
    public LinearLayout tabContainer;
    /**
     * Screen width from DensityUtils, set in onCreate and used to centre the strip when scrolling.
     */
    public int tabWidth = 0;
    /**
     * Page index whose tab is highlighted; starts at 0 so the first tab is selected when the strip
     * is built.
     */
    public int selectedIndex = 0;
    public int startFlag = 0;


    /**
     * Static entry point used by pageListener to reach the private selectTab.
     */
    public static void selectTabFromPage(AnswerQuestionActivity activity,
                                         int position) {
        activity.selectTab(position);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void selectTab(int tab_postion) {
        selectedIndex = tab_postion;

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // Uses child 2 * position, the separator in front of the chosen tab, and scrolls so
            // its midpoint lands at the centre of a tabWidth-wide view.
            View localView = tabContainer.getChildAt(tab_postion * 2);
            int width = localView.getMeasuredWidth();
            int left = localView.getLeft();
            int scrollX = left + width / 2 - tabWidth / 2;
            tabScrollView.smoothScrollTo(scrollX, 0);

        }
        for (int j = 0; j < tabContainer.getChildCount(); j++) {
            View checkSelView = tabContainer.getChildAt(j);
            // Only LinearLayout children are checked as tabs; the separators are plain TextViews
            // and are skipped.
            if (checkSelView instanceof LinearLayout) {
                TextView textView = checkSelView
                        .findViewById(R.id.tabtext);
                ImageView imageView = checkSelView
                        .findViewById(R.id.divider);
                // Integer division maps tab child 2k+1 back to page k, e.g. child 3 / 2 = 1.
                if (j / 2 == tab_postion) {
                    textView.setSelected(true);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    textView.setSelected(false);
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answerquestion);
        backLayout  = findViewById(R.id.back);
        viewPager = findViewById(R.id.viewpager);
        tabScrollView = findViewById(R.id.hsv_top_category);
        tabContainer = findViewById(R.id.ll_container_category);
        startFlag = getIntent().getIntExtra("flag",0);



        backLayout.setOnClickListener(this);
        tabTitles = new ArrayList<>();
        tabSubtitles = new ArrayList<>();
        tabTitles.add("推荐");
        tabTitles.add("产品");
        tabTitles.add("邀请");
        // The tab count drives the fragments, tab widths and offscreen limit, so adding a title
        // here adds a page.
        final int tabSize = tabTitles.size();
        final ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        for (int i = 0; i < tabSize; i++) {
            ProductCircleLeftFragment productCircleLeftFragment = new ProductCircleLeftFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from","answerqusetion");
            // Tag keys are 1-based, so the first tab gets "1".
            String tagpkstr = (i+1)+"";
            bundle.putString("tagpk",tagpkstr);
            productCircleLeftFragment.setArguments(bundle);
            fragmentArrayList.add(productCircleLeftFragment);
        }
        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentArrayList);
        viewPager.setAdapter(mAdapetr);
        viewPager.addOnPageChangeListener(pageListener);
        // Cleared so the loop below starts the child indexing at 0.
        tabContainer.removeAllViews();
        tabWidth = DensityUtils.getScreenWidth(this);
        // Each tab gets an equal share of the screen, e.g. 1080 / 3 = 360 pixels.
        int width = tabWidth / tabSize;
        tabScrollView.setup(this, tabWidth, tabContainer, null,
                null);

        for (int k = 0; k < tabSize; k++) {
            LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.WRAP_CONTENT);
            localLayoutParams2.leftMargin = 0;
            localLayoutParams2.rightMargin = 0;
            View localView = LayoutInflater.from(this).inflate(R.layout.product_detail_item_news,null);
            TextView localTextView = localView
                    .findViewById(R.id.tabtext);
            ImageView mimageview = localView.findViewById(R.id.divider);
            // The underline is 2 dp tall, inset 22 dp on each side.
            LinearLayout.LayoutParams imageViewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtils.dpToPx(this,2));
            imageViewparams.setMargins(DensityUtils.dpToPx(this,22),0,DensityUtils.dpToPx(this,22),0);
            mimageview.setLayoutParams(imageViewparams);
            localTextView.setText(tabTitles.get(k));

            localTextView.setTextSize(16);
            localTextView.setTextColor(getResources()
                    .getColorStateList(R.color.news_indicator_selector));
            localTextView.setTextAppearance(this,
                    R.style.top_category_scroll_view_item_text);
            if (selectedIndex == k) {
                localTextView.setSelected(true);
                mimageview.setVisibility(View.VISIBLE);
            }

            localTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    for (int childIndex = 0; childIndex < tabContainer.getChildCount(); childIndex++) {
                        View checkSelView = tabContainer.getChildAt(childIndex);
                        if (checkSelView instanceof LinearLayout) {
                            TextView textView = checkSelView
                                    .findViewById(R.id.tabtext);
                            ImageView image = checkSelView
                                    .findViewById(R.id.divider);
                            // Compares the view itself, so the clicked text view is the one
                            // highlighted, and its child index gives the page, e.g. child 5
                            // selects page 2.
                            if (textView != v) {
                                textView.setSelected(false);
                                image.setVisibility(View.INVISIBLE);
                            } else {
                                textView.setSelected(true);
                                image.setVisibility(View.VISIBLE);
                                viewPager.setCurrentItem(childIndex/2);
                            }
                        }

                    }
                }
            });
            // Thin separator drawn in front of every tab; the first is made invisible but still
            // added so the 2k / 2k+1 index pattern holds.
            TextView localTextView2 = new TextView(this);
            localTextView2.setWidth(1);
            if (k == 0){
                localTextView2.setVisibility(View.INVISIBLE);

            }
            localTextView2.setBackgroundColor(Color.parseColor("#C8C7CC"));
            tabContainer.addView(localTextView2);
            tabContainer.addView(localView, localLayoutParams2);
        }
        // Keeps every page alive when it is off screen, so switching tabs does not rebuild
        // fragments.
        viewPager.setOffscreenPageLimit(tabSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {
            // Sets the page the pager has just reported; selectTabFromPage then brings the tab
            // strip in line.
            viewPager.setCurrentItem(position);
            selectTabFromPage(AnswerQuestionActivity.this, position);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

}
