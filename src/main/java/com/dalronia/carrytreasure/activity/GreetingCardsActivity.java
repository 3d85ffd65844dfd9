/*
 * Shows three greeting-card tabs (festival, birthday, solar term) above a ViewPager whose pages
 * are fragments that share one argument Bundle built from the launching Intent's extras. onCreate
 * reads the extras, then initParam finds the views and sizes each tab to a third of the screen
 * width. initUI maps the "type" extra to a starting index before it builds the tab strip and the
 * pager. Strip and pager stay in step both ways: tapping a tab sets the pager's current item, and
 * the page-change listener calls selectTab to highlight that tab and scroll it into view. Tab
 * titles and fragments must stay in the same order, because the index of one is used as the index
 * of the other.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.fragment.greetingcards.BirthdayWishesFragment;
import com.dalronia.carrytreasure.fragment.greetingcards.FestivalWishesFragment;
import com.dalronia.carrytreasure.fragment.greetingcards.SolartermWishesFragment;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import unnamed.DensityUtils;

public class GreetingCardsActivity extends BaseActivity implements View.OnClickListener {

    public Context context;
    public RelativeLayout backLayout; //返回按钮

    public int screenWidth = 0;
    public int tabItemWidth = 0;
    /**
     * Index of the highlighted tab; initUI sets it from type before the tabs are built, and
     * selectTab updates it on every page change.
     */
    public int selectedIndex = 0;
    public ColumnHorizontalScrollView indicateLayout;//栏目滚动布局

    public LinearLayout tabLayout; //标签容器
    public ArrayList<String> tabTitles; //标签列表
    public LayoutInflater inflater; //标签布局填充器

    public FragmentManager fragmentManager;
    public ViewPager viewPager;


    public Fragment birthdayFragment; //生日祝福
    public Fragment festivalFragment; //节日祝福
    public Fragment solarTermFragment; //节气祝福
    /**
     * Pages in adapter order; initFragment fills this list once, so calling it again would append
     * a second set of three.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    public String custid = "";
    public String custname = "";
    public String from = "";
    public String name;
    public String toNext="";
    /**
     * Raw "type" extra: "2" opens the second tab, "3" or "节气" opens the third, and anything else,
     * including null, opens the first.
     */
    public String type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greetingcard);
        // Missing extras leave these fields null, replacing their empty-string defaults, and they
        // go into the fragments' Bundle as they are.
        custid = getIntent().getStringExtra("custid");
        custname = getIntent().getStringExtra("custname");
        from = getIntent().getStringExtra("from");
        toNext = getIntent().getStringExtra("toNext");
        // initParam must run first, because initUI reads type and uses the views and the screen
        // width that initParam sets.
        initParam();
        initUI();
    }

    public void initParam() {
        context = this;
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        screenWidth = DensityUtils.getScreenWidth(context);
        // Three tabs share the screen evenly, e.g. a screen 1080 px wide gives 360 px per tab.
        tabItemWidth = screenWidth / 3;

        viewPager = findViewById(R.id.viewpager);
        indicateLayout = findViewById(R.id.indicate_layout);
        tabLayout = findViewById(R.id.indicate_tab);
        backLayout = findViewById(R.id.greet_back);
        fragmentManager = getSupportFragmentManager();
        backLayout.setOnClickListener(this);
    }

    public void initUI() {
        // Chooses the tab that buildTabs highlights; initFragment repeats the same mapping to pick
        // the pager's page.
        if(type!=null&&type.length()>0){
            if("2".equals(type)){
                selectedIndex=1;
            }else if("3".equals(type)||"节气".equals(type)){
                selectedIndex=2;
            }
        }
        // Titles must exist before buildTabs reads them, and selectedIndex is already set here, so
        // the right tab starts out highlighted.
        initTabTitles();
        buildTabs();
        initFragment();
    }

    public void initFragment() {
        // One Bundle instance is given to all three fragments, so each one receives the same
        // customer, name and source values.
        Bundle args = new Bundle();
        args.putString("custid", custid);
        args.putString("custname", custname);
        args.putString("name",name);
        args.putString("from", from);

        festivalFragment = new FestivalWishesFragment();
        festivalFragment.setArguments(args);

        birthdayFragment = new BirthdayWishesFragment();
        birthdayFragment.setArguments(args);

        solarTermFragment = new SolartermWishesFragment();
        solarTermFragment.setArguments(args);


        // This order must match initTabTitles (festival, birthday, solar term), since tab index
        // and page index are used interchangeably.
        fragments.add(festivalFragment);
        fragments.add(birthdayFragment);
        fragments.add(solarTermFragment);

        MyPageAdapter pageAdapter = new MyPageAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
        // A limit above the three pages keeps every fragment alive once it is created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pageAdapter);

        if(type!=null&&type.length()>0){
            if("2".equals(type)){
                viewPager.setCurrentItem(1);
            }else if("3".equals(type)||"节气".equals(type)){
                viewPager.setCurrentItem(2);
            }
        }

        // The listener is attached after the initial setCurrentItem, so selectTab does not run for
        // the starting page; buildTabs already highlighted that tab from selectedIndex.
        viewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Serves fragments straight from the given list; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
     * only the visible page reaches the resumed state.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {
        public ArrayList<Fragment> fragmentList;  //存放的fragment实例
        public FragmentManager fragmentManager;

        public MyPageAdapter(FragmentManager fm, int behavior, ArrayList<Fragment> fragmentList) {
            super(fm, behavior);
            this.fragmentManager = fm;
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

    /**
     * 选择标签，标签列表重新颜色初始化
     */
    private void selectTab(int position) {
        selectedIndex = position;
        // tabLayout holds a zero-width divider before each tab, so tab k is child 2k+1 and its
        // divider is child 2k. The scroll target is that divider's left edge minus half the
        // screen, e.g. position 1 with 360 px tabs gives 360 - 540 = -180.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            //将选中标签滚动到屏幕中间
            indicateLayout.smoothScrollTo(tabLayout.getChildAt(position * 2).getLeft() + tabLayout.getChildAt(position * 2).getMeasuredWidth() / 2 - screenWidth / 2, 0);
        }
        // Divider TextViews fail the LinearLayout check, and i / 2 turns a child index back into a
        // tab index, e.g. child 3 gives tab 1.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View checkView = tabLayout.getChildAt(i);
            if (checkView instanceof LinearLayout) {
                TextView tv = (TextView) checkView.findViewById(R.id.product_detail_item_text);
                ImageView iv = (ImageView) checkView.findViewById(R.id.product_detail_item_iv);
                int k = i / 2;
                if (k == position) {
                    tv.setSelected(true);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    tv.setSelected(false);
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void buildTabs() {
        // Clears earlier children so that a rebuild does not leave duplicate tabs.
        tabLayout.removeAllViews();
        int labelCounts = tabTitles.size();

        indicateLayout.setParam((Activity) context, screenWidth, tabLayout, null, null);
        for (int i = 0; i < labelCounts; i++) {
            TextView tabSplit;

            // Each tab is a fixed third of the screen wide, and the dividers take no width, so the
            // three tabs span the screen.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            inflater = LayoutInflater.from(context);
            final View tabView = inflater.inflate(R.layout.product_detail_item2, null);

            final TextView tv = (TextView) tabView.findViewById(R.id.product_detail_item_text);
            ImageView iv = (ImageView) tabView.findViewById(R.id.product_detail_item_iv);
            tv.setText(tabTitles.get(i));
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColorStateList(R.color.news_indicator_selector));
            tv.setTextAppearance(context,R.style.top_category_scroll_view_item_text);

            // Only the starting tab is marked here; every later change goes through the click
            // listener or selectTab.
            if (selectedIndex == i) {
                tv.setSelected(true);
                iv.setVisibility(View.VISIBLE);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the tapped text among all tabs, unmarks the others and moves the pager
                    // to i / 2. When the page actually changes, onPageSelected then runs
                    // selectTab, which also scrolls the strip.
                    for (int i = 0; i < tabLayout.getChildCount(); i++) {
                        View checkView = tabLayout.getChildAt(i);
                        if (checkView instanceof LinearLayout) {
                            TextView textView = (TextView) checkView.findViewById(R.id.product_detail_item_text);
                            ImageView iv = (ImageView) checkView.findViewById(R.id.product_detail_item_iv);
                            if (textView != v) {
                                textView.setSelected(false);
                                iv.setVisibility(View.INVISIBLE);
                            } else {
                                textView.setSelected(true);
                                iv.setVisibility(View.VISIBLE);
                                viewPager.setCurrentItem(i / 2);
                            }
                        }
                    }

                }
            });
            // A zero-width divider is added before each tab to keep tabs at odd child indexes; the
            // first one is hidden because nothing comes before it.
            tabSplit = new TextView(context);
            tabSplit.setWidth(0);
            if (i == 0) {
                tabSplit.setVisibility(View.INVISIBLE);
            }
            tabSplit.setBackgroundColor(Color.parseColor("#C8C7CC"));
            tabLayout.addView(tabSplit);
            tabLayout.addView(tabView, params);
        }
    }

    private void initTabTitles() {
        // Rebuilt on each call; this order defines tab indexes 0 to 2.
        tabTitles = new ArrayList<String>();
        tabTitles.add("节日祝福");
        tabTitles.add("生日祝福");
        tabTitles.add("节气祝福");
    }


    /**
     * 监听ViewPager页面切换，同步选中对应标签
     **/
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Setting the item that is already selected leaves the page unchanged; selectTab then
            // brings the highlight and the scroll in line with the new page.
            viewPager.setCurrentItem(position);
            selectTab(position);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener, and tapping it closes the screen.
        switch (v.getId()){
            case R.id.greet_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
