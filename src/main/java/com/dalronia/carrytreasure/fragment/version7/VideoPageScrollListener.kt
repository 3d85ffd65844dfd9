package com.dalronia.carrytreasure.fragment.version7

import cn.jzvd.Jzvd

import unnamed.ScrollIndicatorPager

class VideoPageScrollListener : ScrollIndicatorPager.PageScrollListener {

    override fun onPageChanged(position: Int, state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Any nonzero scroll offset between tabs calls Jzvd.releaseAllVideos() as soon as a swipe starts.
        if (Math.abs(positionOffset) > 0){
            Jzvd.releaseAllVideos()
        }
    }
}
