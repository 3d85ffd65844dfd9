package com.dalronia.carrytreasure.fragment.version7

import cn.jzvd.Jzvd

import unnamed.ScrollIndicatorPager

class VideoPageScrollListener : ScrollIndicatorPager.PageScrollListener {

    override fun onPageChanged(position: Int, state: Int) {

    }

    override fun onPageScrolled(i: Int, v: Float, vi: Int) {
        // Any nonzero scroll offset between tabs calls Jzvd.P() as soon as a swipe starts.
        if (Math.abs(v) > 0){
            Jzvd.releaseAllVideos()
        }
    }
}
