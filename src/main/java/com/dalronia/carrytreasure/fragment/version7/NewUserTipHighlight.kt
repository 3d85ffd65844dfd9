package com.dalronia.carrytreasure.fragment.version7

import com.dalronia.saleshelper.R
import unnamed.j15
import unnamed.l10
import unnamed.lk1
import unnamed.sr1
import unnamed.xm3
import unnamed.zg2

object NewUserTipHighlight : lk1<sr1> {
    /**
     * Highlights R.id.iv_notice with the tip layout; sizes in 4f and 5f go through j15.b, the 6f
     * value does not.
     */
    override fun invoke(): sr1 =
        sr1.a()
            .g(R.id.iv_notice)
            .k(R.layout.layout_tips_highlight)
            .d(xm3(j15.b(4f), j15.b(4f), 6f))
            .e(j15.b(5f))
            .c(j15.b(5f))
            .b(l10.b.a.a(l10.f.a))
            .h(zg2(j15.c(5)))
            .a()
}
