/*
 * Feeds a ViewPager from a mutable list of Fragment instances that callers can add to, insert
 * into, trim from the end or replace wholesale. Each change calls notifyDataSetChanged. Because
 * getItemPosition answers POSITION_NONE, the pager then drops every page and asks for each one
 * again. getItemId ties each page to its Fragment instance rather than to its index.
 */
package com.dalronia.carrytreasure.adapter.community

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class OtherPersonPageAdapter(
    private var fragmentManager: FragmentManager,
    fragments: MutableList<Fragment>
) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Readable from outside, but only setData can swap in another list object.
     */
    var fragments: MutableList<Fragment> = fragments
        private set

    /**
     * 添加fragment
     * @param fragment 添加的fragment
     */
    fun addFragment(fragment: Fragment) {
        // Adding an instance already in the list does nothing, so one Fragment never backs two
        // pages.
        if (this.fragments.contains(fragment))
            return
        this.fragments.add(fragment)
        this.notifyDataSetChanged()
    }

    /**
     * 插入数据
     * @param fragment 插入的fragment
     */
    fun insertFragment(fragment: Fragment, index: Int) {
        this.fragments.add(index, fragment)
        this.notifyDataSetChanged()
    }

    fun removeLastFragment (item : Fragment){
        // Removes the entry at index count minus one; on an empty list that index is -1 and
        // removeAt throws.
        this.fragments.removeAt(this.count-1)
        this.notifyDataSetChanged()
    }

    /**
     * POSITION_NONE marks every page as changed, so after any mutation the pager rebuilds all
     * pages from getItem.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemId(position: Int): Long {
        // The id follows the Fragment instance, not its position, so a new Fragment at a
        // position gets its own tag.
        return System.identityHashCode(fragments[position]).toLong()
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * 替换全部数据
     * @param fs 数据
     */
    fun setData(fs: MutableList<Fragment>){
        this.fragments.clear()
        this.fragments = fs
        this.notifyDataSetChanged()
    }

}
