/*
 * Shows three CourseBuyChildFragment pages in a ViewPager and keeps three tab labels coloured to
 * match the current page. onViewCreated builds each child with a "type" argument taken from
 * typeIds by index and hands the list to MyPagerAdapter. It then links tab clicks to page jumps
 * and page selection to tab colouring. Position 0, 1 or 2 links a typeIds entry, a page and a tab,
 * so these lists must keep the same order.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.fragment.carInsurancefrag.MyPagerAdapter
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.fragment_coursebuy.*

class CourseBuyFragment : Fragment() {
    private var buyFragment: CourseBuyChildFragment? = null
    private var freeFragment: CourseBuyChildFragment? = null
    private var giveFragment: CourseBuyChildFragment? = null
    private var titles: MutableList<String> = mutableListOf("已购课程", "免费订阅", "赠送课程")
    // Each entry becomes the "type" argument of the page at the same index, so the free page gets
    // "3".
    private var typeIds: MutableList<String> = mutableListOf("2","3","4")
    // List order sets page positions. It is refilled in onViewCreated.
    private var fragments: MutableList<Fragment> = mutableListOf()

    // Paints the give tab orange with white text and the other two grey with dark text, the same
    // scheme as the other two highlight methods.
    private fun highlightGiveTab(view: View?) {
        tv_buy?.setContentColorResource("#f5f5f5")
        tv_buy?.setTextColor(Color.parseColor("#666666"))
        tv_free?.setContentColorResource("#f5f5f5")
        tv_free?.setTextColor(Color.parseColor("#666666"))
        tv_give?.setContentColorResource("#ff6633")
        tv_give?.setTextColor(Color.parseColor("#ffffff"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coursebuy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buyFragment = CourseBuyChildFragment()
        val buyBundle = Bundle()
        buyBundle.putString("type",typeIds[0])
        buyFragment?.arguments = buyBundle

        freeFragment = CourseBuyChildFragment()
        val freeBundle = Bundle()
        freeBundle.putString("type",typeIds[1])
        freeFragment?.arguments = freeBundle

        giveFragment = CourseBuyChildFragment()
        val giveBundle = Bundle()
        giveBundle.putString("type",typeIds[2])
        giveFragment?.arguments = giveBundle

        // The fragment instance can outlive its view, so onViewCreated may run again on this list.
        // Without clearing it, the list would grow to six pages.
        fragments.clear()
        fragments.add(buyFragment!!)
        fragments.add(freeFragment!!)
        fragments.add(giveFragment!!)

        // With only three pages, a limit of 3 keeps every page loaded, so switching tabs never
        // recreates a child.
        viewpager_item?.setOffscreenPageLimit(3)
        // childFragmentManager nests the pages in this fragment's lifecycle.
        val adapter = MyPagerAdapter(childFragmentManager, 1, fragments)
        viewpager_item?.setAdapter(adapter)

        tv_buy?.setOnClickListener(View.OnClickListener {
            highlightBuyTab(view)
            // Passing false jumps straight to the page without a scroll animation. onPageSelected
            // then repaints the same tab again.
            viewpager_item?.setCurrentItem(0, false)
        })
        tv_free?.setOnClickListener(View.OnClickListener {
            highlightFreeTab(view)
            viewpager_item?.setCurrentItem(1, false)
        })
        tv_give?.setOnClickListener(View.OnClickListener {
            highlightGiveTab(view)
            viewpager_item?.setCurrentItem(2, false)
        })
        // Only onPageSelected does work. It covers swipes, which change the page without a tab
        // click.
        viewpager_item?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Maps page 0, 1 or 2 to its tab highlight. Any other position leaves the colours as
            // they were.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    highlightBuyTab(view)
                } else if (1 == position) {
                    highlightFreeTab(view)
                } else if (2 == position) {
                    highlightGiveTab(view)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    // Highlights the buy tab and resets the free and give tabs to grey.
    private fun highlightBuyTab(view: View?) {
        tv_buy?.setContentColorResource("#ff6633")
        tv_buy?.setTextColor(Color.parseColor("#ffffff"))
        tv_free?.setContentColorResource("#f5f5f5")
        tv_free?.setTextColor(Color.parseColor("#666666"))
        tv_give?.setContentColorResource("#f5f5f5")
        tv_give?.setTextColor(Color.parseColor("#666666"))
    }

    private fun highlightFreeTab(view: View?) {
        tv_buy?.setContentColorResource("#f5f5f5")
        tv_buy?.setTextColor(Color.parseColor("#666666"))
        tv_free?.setContentColorResource("#ff6633")
        tv_free?.setTextColor(Color.parseColor("#ffffff"))
        tv_give?.setContentColorResource("#f5f5f5")
        tv_give?.setTextColor(Color.parseColor("#666666"))
    }

    fun doNothing() {}
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
