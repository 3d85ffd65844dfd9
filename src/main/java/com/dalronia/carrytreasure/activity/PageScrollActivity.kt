/*
 * Hosts a top tab strip (ScrollIndicatorView) above a paging view (PointerViewPager) that shows
 * one fragment per title, with a back arrow in the header. Callers pick one of the setData
 * variants, which store titles, fragments and optional colour, text-size and scroll-bar settings
 * in fields and then call initView. initView reads those fields to build the scroll bar and the
 * tab text transition, joins strip and pager in an IndicatorViewPager with a TabFragmentAdapter,
 * and opens the requested page. The listener setters act on indicatorViewPager, so they only work
 * after a setData call has created it.
 */
package com.dalronia.carrytreasure.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.TabItemProvider
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import unnamed.ColorTransition
import unnamed.DensityUtil
import unnamed.TabFragmentAdapter

//顶部滑动栏
open class PageScrollActivity : BaseActivity() {
    /**
     * Read with !! in initView, so a setData call must fill this before the view is built.
     */
    var pageTitles : List<String>? = null
    var fragments : List<Fragment>? = null
    /**
     * Only used while hasBackHandler is true; backSpecalCallBack sets both together.
     */
    var backHandler: BaseListActivity.BackHandle? = null
    var hasBackHandler: Boolean = false
    /**
     * Only onBackPressed reads this; the header back arrow calls the handler whatever its value.
     */
    var isSpecialHandle: Boolean = true
    var indicatorViewPager: IndicatorViewPager? = null
    /**
     * Passed to Color.parseColor in initView, so it must be a form that accepts, such as
     * "#RRGGBB", or initView throws IllegalArgumentException.
     */
    var selectColor : String?  = "#5B52B5"
    var unSelectColor : String?  = "#333333"
    /**
     * The ratio of the two sizes always reaches the adapter, but ColorTransition only gets the
     * sizes when hasColorConfig is true.
     */
    var selectTextSize : Float = 16f
    var unSelectTextSize  : Float= 14f
    var scrollBarColor : String?  = "#5B52B5"
    var scrollBarDrawable : Int = R.drawable.page_scroll_bar
    var scrollBarFixed = false
    /**
     * In dp; initView converts it to pixels with DensityUtil.dp2px.
     */
    var scrollBarHeight = 2f
    var hasColorConfig = false
    /**
     * Only inflates the layout; listeners, scroll bar and pager are wired later by initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_scroll)
    }

    /**
     * Uses a safe call, so if the layout has no title_tv the call does nothing.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.title_tv)?.run {
            text = title
        }
    }

    /**
     * Builds the strip and pager from the current fields; splitAuto also picks the scroll bar
     * width, 40dp when true and 30dp when false.
     */
    fun initView(splitAuto: Boolean, page: Int){
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { v ->
            onBackClick(v)
        }

        findViewById<ScrollIndicatorView>(R.id.indicator_layout).run {
            setBackgroundColor(Color.WHITE)
            setSplitAuto(splitAuto)
        }

        if (scrollBarFixed){
            findViewById<ScrollIndicatorView>(R.id.indicator_layout).run {
                // The run block returns this so the configured DrawableScrollBar itself is what
                // setScrollBar receives.
                setScrollBar(DrawableScrollBar(this@PageScrollActivity,scrollBarDrawable).run {
                    setHeight(DensityUtil.dp2px(this@PageScrollActivity, scrollBarHeight))
                    if (splitAuto){
                        setWidth(DensityUtil.dp2px(this@PageScrollActivity, 40f))
                    }else{
                        setWidth(DensityUtil.dp2px(this@PageScrollActivity, 30f))
                    }
                    this
                })
            }
        }else{
            findViewById<ScrollIndicatorView>(R.id.indicator_layout).run {
                setScrollBar(DrawableScrollBar(this@PageScrollActivity,scrollBarDrawable).run {
                    setHeight(DensityUtil.dp2px(this@PageScrollActivity, scrollBarHeight))
                    if (splitAuto){
                        setWidth(DensityUtil.dp2px(this@PageScrollActivity, 40f))
                    }else{
                        setWidth(DensityUtil.dp2px(this@PageScrollActivity, 30f))
                    }
                    this
                })
            }
        }

        // With a colour config the transition also scales text between the two sizes; without it
        // only the default colours are applied.
        if (hasColorConfig){
            findViewById<ScrollIndicatorView>(R.id.indicator_layout).run {
                setOnTransitionListener(ColorTransition().run {
                    setColor(Color.parseColor(selectColor),Color.parseColor(unSelectColor))
                    setSize(selectTextSize, unSelectTextSize)
                    this
                })
            }
        }else{
            findViewById<ScrollIndicatorView>(R.id.indicator_layout).run {
                setOnTransitionListener(ColorTransition().run {
                    setColor(Color.parseColor(selectColor),Color.parseColor(unSelectColor))
                    this
                })
            }
        }

        // 设置viewpage的缓存页面数
        findViewById<PointerViewPager>(R.id.viewPager).run {
            // Keeps every page alive by setting the limit to the title count, for example 4 titles
            // give a limit of 4.
            offscreenPageLimit = pageTitles!!.size
        }
        // 设置indicatorViewPager
        indicatorViewPager = IndicatorViewPager(
            findViewById(R.id.indicator_layout),
            findViewById(R.id.viewPager), fragments, 1, supportFragmentManager
        )
        // Float ratio of selected to unselected size, 16/14 ≈ 1.143 by default; an unselected size
        // of 0 gives Infinity or NaN, not an exception.
        val d = selectTextSize/unSelectTextSize
        indicatorViewPager?.setAdapter(
            TabFragmentAdapter(
                supportFragmentManager,
                pageTitles!!,
                fragments!!,this,d
            ))
        // Jumps to the start page with no scroll animation.
        indicatorViewPager?.setCurrentItem(page, false)
    }

    /**
     * Casts to LinearLayout.LayoutParams, so this throws ClassCastException if the strip's parent
     * is another layout type; the new height is used on the next layout pass.
     */
    fun setIndicatorHeight(height: Int){
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).run {
            (layoutParams as LinearLayout.LayoutParams).height = height
        }
    }

    /**
     * Bound to the header back arrow in initView; a registered handler replaces finish entirely.
     */
    private fun onBackClick(v: View) {
        if (hasBackHandler) {
            backHandler?.onBack()
        } else {
            finish()
        }
    }

    /**
     * Once called, both the back arrow and the system back key go to this handler.
     */
    fun backSpecalCallBack(backSeacalHandle: BaseListActivity.BackHandle) {
        hasBackHandler = true
        backHandler = backSeacalHandle
    }

    /**
     * Does nothing if called before a setData call has created indicatorViewPager.
     */
    fun setIndicatorOnTransitionListener(onTransitionTextListener: TabItemProvider.OnTransitionTextListener){
        indicatorViewPager?.setIndicatorOnTransitionListener(onTransitionTextListener)
    }

    /**
     * Likewise a no-op until indicatorViewPager exists.
     */
    fun setOnPageChangeListener(onPageChangeListener: IndicatorViewPager.OnIndicatorPageChangeListener){
        indicatorViewPager?.setOnIndicatorPageChangeListener(onPageChangeListener)
    }

    /**
     * Null lists throw NullPointerException; an empty list returns early, leaving fields unchanged
     * and the view unbuilt.
     */
    fun setData(pages : List<String>?, frags: List<Fragment>?, splitAuto: Boolean, page : Int){
        if (pages!!.isEmpty()) return
        if (frags!!.isEmpty()) return
        pageTitles = pages
        fragments = frags
        initView(splitAuto,page)
    }

    /**
     * Setting hasColorConfig also makes initView apply the current text sizes, 16 and 14 unless
     * changed earlier.
     */
    fun setDataWithColor(pages : List<String>?, frags: List<Fragment>?, splitAuto: Boolean, page : Int,
                         selectColor : String,
                         unSelectColor : String){
        if (pages!!.isEmpty()) return
        if (frags!!.isEmpty()) return
        pageTitles = pages
        fragments = frags
        this.selectColor = selectColor
        this.unSelectColor = unSelectColor
        hasColorConfig = true
        initView(splitAuto,page)
    }

    /**
     * Same checks as setData; adds text sizes and scroll bar height in dp on top of the colours.
     */
    fun setDataWithColorSize(pages : List<String>?, frags: List<Fragment>?, splitAuto: Boolean, page : Int,
                             selectColor : String,
                             unSelectColor : String,
                             selectS: Float, unSelectS: Float,
                             scrollBarColor : String, scrollBarH : Float){
        if (pages!!.isEmpty()) return
        if (frags!!.isEmpty()) return
        pageTitles = pages
        fragments = frags
        this.selectColor = selectColor
        this.unSelectColor = unSelectColor
        selectTextSize = selectS
        unSelectTextSize = unSelectS
        this.scrollBarColor = scrollBarColor
        scrollBarHeight = scrollBarH
        hasColorConfig = true
        initView(splitAuto,page)
    }

    /**
     * Adds the scrollBarFixed flag to the previous variant.
     */
    fun setDataWithColorSize(pages : List<String>?, frags: List<Fragment>?, splitAuto: Boolean, page : Int,
                             selectColor : String,
                             unSelectColor : String,
                             selectS: Float, unSelectS: Float,
                             scrollBarColor : String, scrollBarH : Float,
                             scrollBarF : Boolean){
        if (pages!!.isEmpty()) return
        if (frags!!.isEmpty()) return
        pageTitles = pages
        fragments = frags
        this.selectColor = selectColor
        this.unSelectColor = unSelectColor
        selectTextSize = selectS
        unSelectTextSize = unSelectS
        this.scrollBarColor = scrollBarColor
        scrollBarHeight = scrollBarH
        scrollBarFixed = scrollBarF
        hasColorConfig = true
        initView(splitAuto,page)
    }

    /**
     * Adds a drawable resource for the scroll bar, replacing R.drawable.page_scroll_bar.
     */
    fun setDataWithColorSize(pages : List<String>?, frags: List<Fragment>?, splitAuto: Boolean, page : Int,
                             selectColor : String,
                             unSelectColor : String,
                             selectS: Float, unSelectS: Float,
                             scrollBarColor : String, scrollBarH : Float,
                             scrollBarF : Boolean, scrollBarD : Int){
        if (pages!!.isEmpty()) return
        if (frags!!.isEmpty()) return
        pageTitles = pages
        fragments = frags
        this.selectColor = selectColor
        this.unSelectColor = unSelectColor
        selectTextSize = selectS
        unSelectTextSize = unSelectS
        this.scrollBarColor = scrollBarColor
        scrollBarHeight = scrollBarH
        scrollBarFixed = scrollBarF
        scrollBarDrawable = scrollBarD
        hasColorConfig = true
        initView(splitAuto,page)
    }

    /**
     * With a handler registered and isSpecialHandle true (the default) the handler replaces the
     * default back behaviour; otherwise the activity handles back as usual.
     */
    override fun onBackPressed() {
        if (hasBackHandler) {
            if (isSpecialHandle) {
                backHandler?.onBack()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
