/*
 * Handles page-change callbacks from the tab indicator, but every method body is empty, so
 * selecting or scrolling a tab triggers nothing here.
 */
package com.dalronia.carrytreasure.fragment.version8.pyq

import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager

class FriendAssistTabListener : IndicatorViewPager.OnIndicatorPageChangeListener {
    override fun onIndicatorPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onIndicatorPageSelected(position: Int, index: Int) {
    }
}
