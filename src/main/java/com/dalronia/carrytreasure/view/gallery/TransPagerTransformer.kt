/*
 * Shifts each carousel page down in proportion to its distance from the current page. The shift is
 * 50 dp per unit of position for type "greeting" and 40 dp otherwise, so a centred page at 0 stays
 * in place and a page at ±1 moves the full amount.
 */
package com.dalronia.carrytreasure.view.gallery

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import unnamed.DensityUtil
import kotlin.math.abs

/**
 * 轮播页切换的简单动画。
 */
class TransPagerTransformer(var context: Context, var type: String?) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val absoluteValue = abs(position)

        // 如果是招呼语，下移50，否则下移40。
        page.translationY = if ("greeting" == type) DensityUtil.dpToPx(context, 50f) * absoluteValue else DensityUtil.dpToPx(context, 40f) * absoluteValue
    }

}
