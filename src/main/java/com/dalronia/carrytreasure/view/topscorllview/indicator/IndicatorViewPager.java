package com.dalronia.carrytreasure.view.topscorllview.indicator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * The IndicatorController the tab pages build with their fragment list (which the adapter set
 * next holds): it starts on defaultItem once the adapter is set.
 */
public class IndicatorViewPager extends IndicatorController {

    public interface OnIndicatorPageChangeListener extends Indicator.OnIndicatorPageChangeListener {
    }

    public interface OnTransitionListener extends Indicator.OnTransitionListener {
    }

    public abstract static class IndicatorAdapter extends IndicatorController.IndicatorFragmentPagerAdapter {
        public IndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager, List<? extends Fragment> fragments,
                              int defaultItem, FragmentManager fragmentManager) {
        super(indicator, viewPager);
        setCurrentItem(defaultItem, false);
    }
}
