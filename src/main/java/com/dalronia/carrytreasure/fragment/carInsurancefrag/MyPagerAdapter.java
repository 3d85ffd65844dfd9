/*
 * Pager adapter over a list of fragments that can be replaced. setData swaps the list and bumps
 * generation, getItemId folds that generation into each id, and POSITION_NONE makes the pager
 * treat every page as gone on each notifyDataSetChanged, so pages are re-fetched from the current
 * list.
 */
package com.dalronia.carrytreasure.fragment.carInsurancefrag;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    private long generation = 0;

    public MyPagerAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public void setData(List<Fragment> fragments){
        this.fragments = fragments;
        generation++;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return fragments==null?0:fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // generation occupies the high 32 bits, so ids differ across lists; for example generation
        // 1 and position 2 give 4294967298.
        return (generation << 32) + position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
