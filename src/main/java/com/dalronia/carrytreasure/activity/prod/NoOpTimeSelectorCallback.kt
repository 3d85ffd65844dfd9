package com.dalronia.carrytreasure.activity.prod

import org.feezu.liuli.timeselector.TimeSelector

/**
 * Same empty onCancel() as the listener above, with one shared instance.
 */
class NoOpTimeSelectorCallback : TimeSelector.CancelHandler {
    override fun onCancel() {}

    companion object {
        /**
         * 空实现的共享实例
         */
        val EMPTY_LISTENER = NoOpTimeSelectorCallback()
    }
}
