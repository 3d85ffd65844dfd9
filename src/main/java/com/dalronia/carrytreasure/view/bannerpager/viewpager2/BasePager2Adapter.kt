/*
 * Fragment pager adapter that serves a list of fragments replaced wholesale through setData.
 * createFragment returns the stored instances by position.
 */
package com.dalronia.carrytreasure.view.bannerpager.viewpager2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class BasePager2Adapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    var activity = activity
    var fragments:MutableList<Fragment> = mutableListOf()
    fun setData(list:List<Fragment>) {
        fragments.clear()
        fragments.addAll(list)
        // This rebinds every page after the list is swapped.
        notifyDataSetChanged()
    }
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }


}
