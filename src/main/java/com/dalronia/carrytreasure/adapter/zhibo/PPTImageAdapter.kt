/*
 * Pages a caller-supplied list of ImageViews in a ViewPager, adding and removing the same view
 * objects as pages come and go. setImages swaps the list, and because getItemPosition always
 * returns POSITION_NONE, each swap makes the pager drop and re-create every page.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

class PPTImageAdapter : PagerAdapter() {
    private var images: List<ImageView>? = null

    fun setImages(images: List<ImageView>?) {
        this.images = images
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (!images.isNullOrEmpty()) {
            // The index is the position modulo the list size, e.g. position 4 with 3 images gives
            // index 1. Because getCount equals the size, positions normally stay in range and are
            // left unchanged.
            val iv = images?.get(position % images?.size!!)
            container.removeView(iv)
        }
    }

    override fun getCount(): Int {
        return if (images != null) {
            images!!.size
        } else 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (!images.isNullOrEmpty()) {
            val iv = images?.get(position % images?.size!!)
            container.addView(iv)
            return iv!!
        }
        // With no images the container itself is returned, and isViewFromObject never matches it
        // to a page view.
        return container
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check, because instantiateItem returns the page view itself as the key object.
        return view === `object`
    }
}
