/*
 * Backs a ViewPager with a mutable list of fragments that can be replaced, appended to or shrunk,
 * each change followed by notifyDataSetChanged. Returning POSITION_NONE for every page makes the
 * pager drop and re-add all pages on each refresh, and identity-based item IDs give a different
 * fragment at the same position a new tag. No pager state is saved.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class CouponPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    var fragmentManager: FragmentManager = fm
    var fragments = mutableListOf<Fragment>()
    /**
     * The old list is cleared before the reference switches to the caller's list, which is then
     * mutated directly by later calls.
     */
    fun replaceFragments(mFragments: List<Fragment>) {
        fragments.clear()
        this.fragments = mFragments as MutableList<Fragment>
        notifyDataSetChanged()
    }

    fun addFragments(mFragments: List<Fragment>){
        fragments.addAll(mFragments)
        notifyDataSetChanged()
    }

    fun removeFragment(index:Int){
        // Removal only happens when exactly three fragments are present, leaving two; with any
        // other count the call does nothing.
        if(fragments.size != 3){
            return
        }
        fragments.removeAt(index)
        notifyDataSetChanged()
    }
    override fun getCount(): Int {
        return if (fragments.size == 0) 0 else fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemId(position: Int): Long {
        // FragmentPagerAdapter tags its fragments by item ID, so an ID based on object identity
        // stops a replaced fragment from being matched to the old one.
        return System.identityHashCode(fragments[position]).toLong()
    }

    override fun getItemPosition(`object`: Any): Int {
        // 解决调用 notifyDataSetChanged()这个方法没有更新ui
        return PagerAdapter.POSITION_NONE
    }

    override fun saveState(): Parcelable? {
        return null
    }
}
