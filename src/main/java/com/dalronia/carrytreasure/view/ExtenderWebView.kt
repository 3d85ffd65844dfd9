/*
 * Bridge web view that posts RefreshEvents tagged "ViewPagerScroll" over EventBus: every
 * touch-down posts canScroll false, and each over-scroll clamped horizontally posts canScroll
 * true. Subscribers thus learn when a gesture starts and when the page's horizontal scroll hits
 * its edge.
 */
package com.dalronia.carrytreasure.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.greenrobot.eventbus.EventBus
import unnamed.LogUtil
import unnamed.RefreshEvent

class ExtenderWebView : BridgeWebView {
    private var scrollListener: ScrollListener? = null
    private var overScrolledX = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface ScrollListener{
        fun onEdgeReached(isTop: Boolean)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // Logs every over-scroll call, clamped or not.
        LogUtil.log("sssssss", "sx=$scrollX,cx=$clampedX");
        // 记录横向是否已滑到边界
        overScrolledX = clampedX;
        // clampedX is true only when the requested horizontal scroll passed the content's range,
        // so scrolling within the page posts nothing; while the edge is pushed, each call posts
        // again.
        if (clampedX){
            val refreshEvent = RefreshEvent(true, "ViewPagerScroll")
            refreshEvent.setCanScroll(true)
            EventBus.getDefault().post(refreshEvent)
        }
    }
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
    }
    /**
     * ACTION_DOWN posts canScroll false. Every action is then passed to super.onTouchEvent,
     * whose result is returned.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val refreshEvent = RefreshEvent(true, "ViewPagerScroll")
                refreshEvent.setCanScroll(false)
                EventBus.getDefault().post(refreshEvent)
            }
        }
        return super.onTouchEvent(event)
    }
    fun setViewScrollChangeListener(a: ScrollListener?) {
        scrollListener = a
    }

}
