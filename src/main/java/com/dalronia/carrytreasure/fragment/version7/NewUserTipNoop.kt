package com.dalronia.carrytreasure.fragment.version7

import unnamed.lk1

/**
 * Used where a tip hook is required but nothing should happen; invoke returns Unit.
 */
object NewUserTipNoop : lk1<Unit> {
    override fun invoke() = Unit
}
