package com.dalronia.carrytreasure.view.topscorllview.indicator;

import androidx.viewpager.widget.ViewPager;

/** An IndicatorController under the name the course-room screen uses. */
public class IndicatorPager extends IndicatorController {

    public interface OnIndicatorPageChangeListener extends Indicator.OnIndicatorPageChangeListener {
    }

    public IndicatorPager(Indicator indicator, ViewPager viewPager) {
        super(indicator, viewPager);
    }
}
