/*
 * Header bar for a detail screen, inflated by every constructor into this frame. Callers wire the
 * back, favourite and share buttons through the getters or setOnClick, then feed scroll offsets to
 * applyScrollState. That method clamps each offset and picks one of three looks, from a
 * see-through bar with alternate icons and no divider to an opaque white bar with a title and
 * divider. Every look also redraws the favourite icon via setCollection.
 */
package com.dalronia.carrytreasure.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.saleshelper.R

class DetailTopView : FrameLayout {

    /**
     * Offset from the last applyScrollState call, capped at 255.
     */
    var mScrollY: Int = 0
    var mCollection: String? = "N"

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.public_detail_top_layout, this)
    }
    /**
     * Pads the inner rl_top_layout bar, not this frame itself.
     */
    fun setTopPadding(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<RelativeLayout>(R.id.rl_top_layout).setPadding(left, top, right, bottom)
    }

    fun setShareVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.iv_top_share)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    val backView: View?
        get() = findViewById<ImageView>(R.id.iv_top_back)
    val collectionView: View?
        get() = findViewById<ImageView>(R.id.iv_top_favourite)
    val shareView: View?
        get() = findViewById<ImageView>(R.id.iv_top_share)

    /**
     * Only "Y", in any letter case, shows the favourite icon; null or any other value shows the
     * unfavourite one.
     */
    fun setCollection(collection: String?) {
        if ("Y".equals(collection, true)) {
            findViewById<ImageView>(R.id.iv_top_favourite).setImageResource(R.mipmap.zhibo_favourite)
        } else {
            findViewById<ImageView>(R.id.iv_top_favourite).setImageResource(R.mipmap.zhibo_unfavourite)
        }
    }
    /**
     * All three buttons share one listener, which has to tell them apart by the view it receives.
     */
    fun setOnClick(listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.iv_top_back).setOnClickListener(listener)
        findViewById<ImageView>(R.id.iv_top_favourite).setOnClickListener(listener)
        findViewById<ImageView>(R.id.iv_top_share).setOnClickListener(listener)
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tv_top_title)?.text = title
    }

    fun applyScrollState(scroll: Int, collection: String?) {
        // Example: scroll 300 is stored as 255 and takes the first branch; 60 stays 60.
        mScrollY = if (scroll > 255) 255 else scroll
        mCollection = collection
        if (mScrollY >= 250) {
            findViewById<TextView>(R.id.tv_top_title).setTextColor(Color.argb(255, 69, 69, 69))
            findViewById<RelativeLayout>(R.id.rl_top_layout)
                .setBackgroundColor(Color.argb(255, 255, 255, 255))
            findViewById<ImageView>(R.id.iv_top_back).setImageResource(R.mipmap.all_back)
            findViewById<ImageView>(R.id.iv_top_share).setImageResource(R.mipmap.share)
            findViewById<View>(R.id.view_line_top).visibility = View.VISIBLE
            setCollection(collection)
        } else if (mScrollY >= 125) {
            findViewById<RelativeLayout>(R.id.rl_top_layout)
                .setBackgroundColor(Color.argb(255, 255, 255, 255))
            findViewById<TextView>(R.id.tv_top_title).setTextColor(
                Color.argb(
                    (mScrollY - 125) * 2,
                    32,
                    32,
                    32
                )
            )
            findViewById<ImageView>(R.id.iv_top_back).setImageResource(R.mipmap.all_back)
            findViewById<ImageView>(R.id.iv_top_share).setImageResource(R.mipmap.share)
            findViewById<View>(R.id.view_line_top).visibility = View.VISIBLE
            setCollection(collection)
        } else {
            // Below 125 the bar's alpha is scroll * 2, so 60 gives 120 and 124 gives 248, while
            // the title alpha is 0 and the divider is hidden.
            findViewById<RelativeLayout>(R.id.rl_top_layout)
                .setBackgroundColor(Color.argb(mScrollY * 2, 255, 255, 255))
            findViewById<TextView>(R.id.tv_top_title).setTextColor(Color.argb(0, 69, 69, 69))
            findViewById<ImageView>(R.id.iv_top_back).setImageResource(R.mipmap.all_back_white)
            findViewById<ImageView>(R.id.iv_top_share).setImageResource(R.mipmap.sharebai)
            findViewById<View>(R.id.view_line_top).visibility = View.GONE
            setCollection(collection)
        }
    }

    fun setCollectionVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.iv_top_favourite)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }


}
