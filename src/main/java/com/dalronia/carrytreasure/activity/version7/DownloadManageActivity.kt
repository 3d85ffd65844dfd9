/*
 * Shows a download manager with two tabs, completed and in progress, once storage permission is
 * granted and a user id exists. onCreate reads the starting tab from the intent and asks for
 * storage permission. Only a grant calls init; a denial shows a toast and closes the screen. init
 * either sends a user with no id to the login transition screen, tagged "downloadmanage", or
 * builds the two fragments, the indicator with its scroll bar and the tab adapter, then selects
 * the starting tab and styles tab titles through the transition listener.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.version7.DownloadedFragment
import com.dalronia.carrytreasure.fragment.version7.DownloadingFragment
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_downloadmanage.*
import org.jetbrains.anko.startActivity
import unnamed.DensityUtil
import unnamed.PermissionHelper
import unnamed.StringUtils
import unnamed.TabFragmentAdapter
import unnamed.ToastUtils

class DownloadManageActivity : BaseActivity() {
    /**
     * Starting tab from the "page" extra; 0 is the completed tab and 1 the downloading tab,
     * matching the order of fragments and titles.
     */
    private var pageIndex = 0
    private var fragments: MutableList<androidx.fragment.app.Fragment>? = null
    private val titles = listOf("已完成", "下载中")
    private var indicatorHelper:IndicatorViewPager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloadmanage)
        // A missing "page" extra yields the default 0, so the completed tab is shown.
        pageIndex = intent?.getIntExtra("page", 0)!!
        PermissionHelper.requester.requestStorageIfNeeded(this, object : PermissionHelper.ResultCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    init()
                } else {
                    ToastUtils.show("请允许相关权限")
                    finish()
                }
            }
        })

    }

    /**
     * Reached only from the permission callback after a grant.
     */
    fun init() {
        if (StringUtils.isEmptyOrNull(getUserid())){
            val data = LoginData()
            data.toNext = "downloadmanage"
            startActivity<TransitionActivity>(
                    "loginData" to data
            )
            // The screen finishes right after launching the login transition, so it is not left
            // beneath the login flow.
            finish()
            return
        }
        val downloadedFragment = DownloadedFragment()
        val downloadingFragment = DownloadingFragment()
        // Order matters: index 0 pairs DownloadedFragment with "已完成", index 1 pairs
        // DownloadingFragment with "下载中", and pageIndex indexes this list.
        fragments = mutableListOf()
        fragments?.add(downloadedFragment)
        fragments?.add(downloadingFragment)
        indicator_layout.setBackgroundColor(Color.WHITE)
        indicator_layout.setSplitAuto(false)
        val scrollBar = DrawableScrollBar(this, R.drawable.page_scroll_bar2)
        scrollBar.setScrollBarHeight(DensityUtil.dp(this, 15f))
        scrollBar.setScrollBarWidth(DensityUtil.dp(this, 4f))

        indicator_layout.setScrollBar(scrollBar)
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewpager.setOffscreenPageLimit(2)
        indicatorHelper = IndicatorViewPager(indicator_layout, viewpager, fragments, 1,supportFragmentManager)
        val uv = TabFragmentAdapter(supportFragmentManager, titles, fragments!!, this, 1.14f)
        indicatorHelper?.setAdapter(uv)
        // Selected after setAdapter, since the pages exist only once the adapter is attached.
        indicatorHelper?.setCurrentItem(pageIndex, false)
        indicatorHelper?.setOnTransitionListener { view, position, ratio -> updateTabStyle(view, position, ratio) }
        indicatorHelper?.setOnIndicatorPageChangeListener(PageChangeListener())
        iv_back.setOnClickListener { closeOnBack(it) }
    }
    /**
     * Tab styling keeps this rule: the tab equal to the helper's current item gets bold 15.96sp
     * dark text, and every other tab gets regular 14sp grey text. ratio is ignored, so the style
     * switches at once rather than blending. The cast requires every tab view to be a TextView.
     */
    private fun updateTabStyle(view: View, position: Int, ratio: Float) {
        val textView: TextView = view as TextView
        if (indicatorHelper != null && position == indicatorHelper!!.currentItem) {
            textView.textSize = 15.96f
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.setTextColor(Color.parseColor("#030303"))
        } else {
            textView.typeface = Typeface.DEFAULT
            textView.textSize = 14f
            textView.setTextColor(Color.parseColor("#777777"))
        }
    }

    /**
     * Both callbacks are empty, so page changes do nothing beyond the tab styling.
     */
    private class PageChangeListener() : IndicatorViewPager.OnIndicatorPageChangeListener {
        override fun onIndicatorPageChange(preItem: Int, currentItem: Int) {}
        override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {}
    }

    private fun closeOnBack(view: View){
        finish()
    }
}
