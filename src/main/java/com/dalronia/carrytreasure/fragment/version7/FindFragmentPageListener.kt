package com.dalronia.carrytreasure.fragment.version7

import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorPageScrollListener

class FindFragmentPageListener: IndicatorPageScrollListener {
    /**
     * Any offset other than zero, in either direction, means the page is moving, so Jzvd.releaseAllVideos() is
     * called on every such callback.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        //页面发生滑动偏移时调用 Jzvd.releaseAllVideos()
        if (Math.abs(positionOffset) > 0) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun onPageChanged(position: Int, page: Int) {

    }
}
