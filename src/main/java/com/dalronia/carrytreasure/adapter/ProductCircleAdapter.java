/*
 * Serves a fixed list of fragments as ViewPager pages, each by its index. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed, and the others stop at
 * STARTED.
 */
package com.dalronia.carrytreasure.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ProductCircleAdapter extends FragmentPagerAdapter {
    /**
     * 保存到适配器
     */
    public List<Fragment> fragments;

    public ProductCircleAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
