/*
 * A FrameLayout with a black background, set by all three constructors, that consumes every touch
 * its children leave unhandled, so none reaches views behind it; id lookups are memoised in
 * viewCache.
 */
package com.dalronia.carrytreasure.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

class FullscreenHolder : FrameLayout {
    private val viewCache = mutableMapOf<Int, View>()

    constructor(context: Context) : super(context) {
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only hits are stored, so a missing id is searched again each call; a stored view is still
     * returned after leaving the layout, until clearViewCache.
     */
    fun findCachedViewById(id: Int): View? {
        return viewCache[id] ?: (findViewById<View>(id)?.also { viewCache[id] = it })
    }
}
