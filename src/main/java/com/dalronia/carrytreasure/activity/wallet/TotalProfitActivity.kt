/*
 * Builds a four-page earnings pager from the tabs list. Each entry gets a WalletFragment with that
 * tab key and a matching equal-width text tab. A tab tap moves the pager, and the pager's page
 * callback recolors the tabs through selectTab.
 */
package com.dalronia.carrytreasure.activity.wallet

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.fragment.version4.WalletFragment
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R

/**
 * All earnings (from the wallet, the "totalprofit" login route and banner type 74), one
 * WalletFragment page per kind: all, course, extension (推广) and activity. WalletFragment with page
 * "totalProfit" shows the total ("livenew-122") and lists the entries ("livenew-123") of its tab.
 * The "position" extra (Int) picks the page shown first.
 */
class TotalProfitActivity : BaseActivity() {

    /**
     * Order matters: index i is both the pager page and the tab view, and the "position" extra
     * counts from it.
     */
    private val tabs = listOf("all" to "全部", "course" to "课程", "extension" to "推广", "activity" to "活动")
    private val tabViews = mutableListOf<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.total_profit_activity)
        findViewById<TextView>(R.id.title_tv)?.text = "全部收益"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener { finish() }

        val pager = findViewById<ViewPager2>(R.id.profit_pager)!!
        val tabLayout = findViewById<LinearLayout>(R.id.profit_tabs)!!
        val fragments = mutableListOf<Fragment>()
        tabs.forEachIndexed { index, (tab, title) ->
            val fragment = WalletFragment()
            val args = Bundle()
            args.putString("page", "totalProfit")
            args.putString("tab", tab)
            fragment.arguments = args
            fragments.add(fragment)

            val tabView = TextView(this)
            tabView.text = title
            tabView.gravity = Gravity.CENTER
            tabView.textSize = 15f
            tabView.setOnClickListener { pager.currentItem = index }
            // Width 0 with weight 1 splits the row evenly, a quarter for each of the four tabs.
            tabLayout.addView(tabView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabViews.add(tabView)
        }
        val adapter = BasePager2Adapter(this)
        adapter.setData(fragments)
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        val position = intent?.getIntExtra("position", 0) ?: 0
        // An out-of-range extra such as 4 or -1 falls back to page 0.
        val start = if (position in tabs.indices) position else 0
        pager.setCurrentItem(start, false)
        // Also called directly, so the tab colors are set without relying on the pager's callback
        // for the first page.
        selectTab(start)
    }

    private fun selectTab(position: Int) {
        tabViews.forEachIndexed { i, view ->
            view.setTextColor(if (i == position) Color.parseColor("#ed5514") else Color.parseColor("#454545"))
            view.paint.isFakeBoldText = i == position
            // The fake-bold flag lives on the paint, so the view is invalidated to redraw with it.
            view.invalidate()
        }
    }
}
