/*
 * A ViewFlipper that reports the displayed child's index to one registered listener each time
 * showNext advances; setOnViewCountListeners replaces any earlier listener.
 */
package com.dalronia.carrytreasure.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ViewFlipper

class MyViewFlipper : ViewFlipper {
    private var viewCountListener: OnViewCountListener? = null

    // 添加View缓存
    private val viewCache = mutableMapOf<Int, View>()

    fun findCachedViewById(id: Int): View? {
        return viewCache[id] ?: (findViewById<View>(id)?.also { viewCache[id] = it })
    }

    // 清除View缓存方法
    fun clearViewCache() {
        viewCache.clear()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * The listener runs after super.showNext, so it gets the new index, e.g. 0 after wrapping past
     * the last child.
     */
    override fun showNext() {
        super.showNext()
        if (null != viewCountListener) {
            viewCountListener!!.onViewCountChanged(getDisplayedChild())
        }
    }

    interface OnViewCountListener {
        fun onViewCountChanged(view_count: Int)
    }

    fun setOnViewCountListeners(onViewCountListener: OnViewCountListener) {
        viewCountListener = onViewCountListener
    }
}
