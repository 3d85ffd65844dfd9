/*
 * Shows three titled tabs over a ViewPager2 whose pages are each a FindFragment. The tabTitles
 * list sets both the page count and the tab labels. TabLayoutMediator links the TabLayout to the
 * pager and gives each tab a custom TextView. A page-change callback then restyles those TextViews
 * so the selected tab stands out.
 */
package com.dalronia.carrytreasure.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalronia.carrytreasure.fragment.version7.FindFragment
import com.dalronia.saleshelper.R

class ATestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_atest)

        val tabTitles = listOf("推荐", "关注", "最新")
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
        // With three pages and a limit of three, every page stays alive while swiping instead of
        // being recreated.
        viewPager2.offscreenPageLimit = tabTitles.size

        // 使用 FragmentStateAdapter
        val adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return tabTitles.size
            }

            override fun createFragment(position: Int): Fragment {
                // Each position gets a new FindFragment with no arguments, so the pages differ
                // only by their tab title.
                return FindFragment()
            }
        }
        viewPager2.adapter = adapter

        // 使用 TabLayoutMediator 连接 TabLayout 和 ViewPager2
        val tabLayoutMediator = TabLayoutMediator(findViewById<TabLayout>(R.id.tablayout), viewPager2, true, false, object : TabLayoutMediator.TabConfigurationStrategy {
            // The custom TextView set here is what onPageSelected later casts and restyles.
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                // 设置每个 Tab 的文本
                val textView = TextView(this@ATestActivity)
                textView.text = tabTitles[position]
                textView.gravity = Gravity.CENTER
                textView.setTextColor(ContextCompat.getColor(this@ATestActivity, R.color.color_333333))
                tab.customView = textView
            }
        })
        // attach needs the adapter to be set already, so it must come after the adapter
        // assignment; the true and false arguments turn on auto-refresh and turn off smooth
        // scrolling on tab clicks.
        tabLayoutMediator.attach()

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Restyles every tab, not just the last one. For example, when position is 1, tab 1
            // becomes 16sp bold, and tabs 0 and 2 go back to 14sp normal.
            override fun onPageSelected(position: Int) {
                //恢复上一个tab样式
                for (i in 0 until findViewById<TabLayout>(R.id.tablayout).tabCount){
                    val tab = findViewById<TabLayout>(R.id.tablayout).getTabAt(i)
                    // Safe calls skip any tab or custom view that is null.
                    val view = tab?.customView as TextView?
                    if (i == position){
                        tab?.select()
                        //设置当前字号和粗体
                        view?.textSize = 16f; view?.typeface = Typeface.DEFAULT_BOLD
                    }else{
                        view?.textSize = 14f; view?.typeface = Typeface.DEFAULT
                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

    }
}
