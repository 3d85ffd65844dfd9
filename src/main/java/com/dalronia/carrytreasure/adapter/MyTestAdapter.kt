/*
 * Binds the head image of each ZhiBoInfo row in a list built on MyBaseAdapter, which supplies the
 * data list, holders and cached views. setItemList passes new data on to replaceItems.
 */
package com.dalronia.carrytreasure.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.saleshelper.R

import unnamed.DensityUtils
import unnamed.ImageLoader
import unnamed.StringUtils

class MyTestAdapter(context: Context, var layout: Int) : MyBaseAdapter<ZhiBoInfo>(context,layout) {
    override fun bindItem(holder: MyHolder, position: Int) {
        val t = getDataList()[position]
        val img = holder.findCachedView(R.id.head_img) as? ImageView
        // Set visible first so that a recycled row hidden for an earlier item shows again.
        img?.visibility = View.VISIBLE
        val listImg = t.getListimg()
        // A non-empty list image is loaded with the same three dp-converted sizes as the fallback
        // below.
        if (!StringUtils.isEmpty(listImg)) {
            ImageLoader.load(
                context, listImg, R.drawable.gift_comp_default_img,
                DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 72f),
                DensityUtils.dp2px(context, 72f), img
            )
        } else {
            // With no list image, the default drawable is shown only when liveuid is set;
            // otherwise the image is hidden.
            if (StringUtils.isEmpty(t.getLiveuid())) {
                img?.visibility = View.GONE
            } else {
                img?.visibility = View.VISIBLE
                ImageLoader.load(
                    context, R.drawable.gift_comp_default_img, R.drawable.gift_comp_default_img,
                    DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 72f),
                    DensityUtils.dp2px(context, 72f), img
                )
            }
        }
    }

    override fun replaceItems(list: List<ZhiBoInfo>) {
        super.replaceItems(list)
    }

    /**
     * JvmName makes the JVM method setItemList, the name Java callers use.
     */
    @JvmName("setItemList")
    fun setItems(list: List<ZhiBoInfo>) {
        replaceItems(list)
    }
}
