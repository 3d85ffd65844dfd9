/*
 * Builds the highlight settings for a new-user tip on R.id.iv_notice: a rounded-rectangle
 * highlight with padding, and the tip placed below the view and aligned to its end, with a margin
 * offset.
 */
package com.dalronia.carrytreasure.fragment.version7

import com.dalronia.saleshelper.R
import unnamed.HighlightParameter
import unnamed.MarginOffset
import unnamed.RoundedRectShape
import unnamed.SystemDensity
import unnamed.TipConstraint

/**
 * As a () -> HighlightParameter object, it can be passed wherever such a factory is expected, and
 * each invoke builds a fresh instance.
 */
object NewUserTipHighlight : () -> HighlightParameter {
    /**
     * Highlights R.id.iv_notice with the tip layout; sizes in 4f and 5f go through
     * SystemDensity.dpToPx, the 6f value does not.
     */
    override fun invoke(): HighlightParameter =
        HighlightParameter.Builder()
            .setHighlightViewId(R.id.iv_notice)
            .setTipsLayoutId(R.layout.layout_tips_highlight)
            .setShape(RoundedRectShape(SystemDensity.dpToPx(4f), SystemDensity.dpToPx(4f), 6f))
            .setHorizontalPadding(SystemDensity.dpToPx(5f))
            .setVerticalPadding(SystemDensity.dpToPx(5f))
            .setConstraints(TipConstraint.TopToBottomOfHighlight.INSTANCE.plus(TipConstraint.EndToEndOfHighlight.INSTANCE))
            .setMarginOffset(MarginOffset(SystemDensity.dpToPxRounded(5)))
            .build()
}
