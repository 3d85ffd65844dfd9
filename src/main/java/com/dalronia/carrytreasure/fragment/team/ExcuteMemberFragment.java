/*
 * Shows a three-tab switcher whose tabs each show one list of a shared detail screen. initView3
 * builds one DataCountDetailFragment per tab, giving each a type of 1, 2 or 3 plus the team id
 * from this fragment's arguments. It then builds the tab row and shows the first list. Tapping a
 * tab restyles the row and calls selectTab, which maps the tab position to a fragment.
 * switchFragment then hides the visible child and adds or shows the chosen one inside the
 * container.
 */
package com.dalronia.carrytreasure.fragment.team;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.ColumnHorizontalScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import unnamed.DensityUtil;

/**
 * Description：纯执行任务页面
 */
public class ExcuteMemberFragment extends LazyFragment {

    /**
     * Children alternate spacer, tab, spacer, tab and so on, so tab k sits at child index 2k+1;
     * the click handler relies on this layout.
     */
    private LinearLayout indicatorLayout;
    private ColumnHorizontalScrollView columnScrollView;

    /**
     * Worked value: on a 1080 px wide screen itemWidth is 1080 / 3 = 360 px, so the three tabs
     * together fill the screen width.
     */
    private int screenWidth = 0;
    private int itemWidth = 0;
    private ArrayList<String> titles;

    /**
     * Holds the child fragment now shown; switchFragment compares against it to skip a repeated
     * switch and to know what to hide.
     */
    private Fragment currentFragment;
    /**
     * Created once and reused; switching only hides them and never removes them, so each keeps its
     * state across tab changes.
     */
    private DataCountDetailFragment allFragment,receivedFragment,unreceivedFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_newslanclass_inner;
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        screenWidth = DensityUtil.getScreenWidth(getActivity());
        itemWidth = screenWidth / 3;
        columnScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.colum_scroll);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator_button);

        // getArguments() must be non-null here; a missing "trainid" falls back to the default and
        // is still passed on to every child.
        String teamId = getArguments().getString("trainid","");

        // The type values 1, 2 and 3 follow the order of the titles and of the cases in selectTab,
        // so the three must be kept in step.
        Bundle all = new Bundle();
        all.putString("type", "1");
        all.putString("uptype", "right");
        all.putString("trainid", teamId);
        allFragment = new DataCountDetailFragment();
        allFragment.setArguments(all);

        Bundle all1 = new Bundle();
        all1.putString("type", "2");
        all1.putString("uptype", "right");
        all1.putString("trainid", teamId);
        receivedFragment = new DataCountDetailFragment();
        receivedFragment.setArguments(all1);

        Bundle all2 = new Bundle();
        all2.putString("type", "3");
        all2.putString("uptype", "right");
        all2.putString("trainid", teamId);
        unreceivedFragment = new DataCountDetailFragment();
        unreceivedFragment.setArguments(all2);

        // Must run after the fragments exist, because buildIndicator already calls selectTab(0);
        // the selectTab(0) below then finds allFragment current and does nothing.
        initTitles();
        selectTab(0);
    }

    private void initTitles() {
        titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("已收听");
        titles.add("未收听");
        buildIndicator();
    }

    private void buildIndicator() {
        // Clearing first keeps a rebuild from adding a second set of tabs and spacers.
        indicatorLayout.removeAllViews();
        int count = titles.size();

        columnScrollView.setParam(getActivity(), screenWidth, indicatorLayout, null, null);

        for (int i = 0; i < count; i++) {
            // Each tab gets the fixed width itemWidth with no margins, so the tabs sit edge to
            // edge.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.product_detail_item3, null);
            LinearLayout linearLayout = view.findViewById(R.id.parentlayout);
            linearLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
            TextView titleView = (TextView) view.findViewById(R.id.rg_nav_content);
            titleView.setText(titles.get(i));
            // The first tab starts styled as selected, matching the fragment that is shown first.
            if (i == 0) {
                titleView.setSelected(true);
                titleView.setTextColor(Color.parseColor("#6D5BBB"));
                titleView.setBackgroundResource(R.drawable.team_item_select);
                selectTab(0);
            } else {
                titleView.setSelected(false);
                titleView.setTextColor(getResources().getColor(R.color.color_888888));
                titleView.setBackgroundColor(getResources().getColor(R.color.transparen));
            }
            titleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    // Only children that are LinearLayout instances are restyled; the spacers are
                    // plain TextViews and fail the check.
                    for (int i = 0; i < indicatorLayout.getChildCount(); i++) {

                        if (indicatorLayout.getChildAt(i) instanceof LinearLayout) {
                            TextView childTitleView = (TextView) ((LinearLayout) indicatorLayout.getChildAt(i)).findViewById(R.id.rg_nav_content);
                            if (childTitleView != clickedView) {
                                childTitleView.setSelected(false);
                                childTitleView.setTextColor(getResources().getColor(R.color.color_888888));
                                childTitleView.setBackgroundColor(getResources().getColor(R.color.transparen));
                            } else {
                                // Worked value: tapping the third tab finds it at child index 5,
                                // and 5 / 2 = 2 selects unreceivedFragment; the first tab at index
                                // 1 gives 0.
                                childTitleView.setSelected(true);
                                childTitleView.setTextColor(Color.parseColor("#6D5BBB"));
                                childTitleView.setBackgroundResource(R.drawable.team_item_select);
                                //每个标签前都有一个分隔view，所以下标除以2
                                selectTab(i / 2);
                            }
                        }
                    }
                }
            });

            //标签前的分隔view，第一个不可见
            TextView textView = new TextView(getActivity());
            // A zero-width spacer takes no horizontal room in the row.
            textView.setWidth(0);
            if (i == 0) {
                textView.setVisibility(View.INVISIBLE);
            }
            textView.setBackgroundColor(Color.parseColor("#f7f7f7"));
            // Adding the spacer before its tab is what places tab k at child index 2k+1.
            indicatorLayout.addView(textView);
            indicatorLayout.addView(view, params);
        }
    }

    /**
     * Target equal to the current fragment does nothing; on the first call nothing is hidden.
     * commitAllowingStateLoss lets the commit go ahead even after state was saved, but the change
     * may be lost if the state is restored.
     */
    public void switchFragment(Fragment targetFragment){
        if(currentFragment!=targetFragment){
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if(currentFragment!=null){
                transaction.hide(currentFragment);
            }
            currentFragment = targetFragment;
            // The first switch to a fragment adds it to the container; later switches only show
            // it, since adding a fragment that is already added throws.
            if(!targetFragment.isAdded()){
                transaction.add(R.id.fl_type,targetFragment).commitAllowingStateLoss();
            }else {
                transaction.show(targetFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Any index outside 0 to 2 falls through the switch and leaves the visible fragment unchanged.
     */
    public void selectTab(int index){
        switch (index){
            case 0:
                switchFragment(allFragment);
                break;
            case 1:
                switchFragment(receivedFragment);
                break;
            case 2:
                switchFragment(unreceivedFragment);
                break;
        }
    }

    /**
     * Adds nothing to the base behaviour; each child fragment handles its own data.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }
}
