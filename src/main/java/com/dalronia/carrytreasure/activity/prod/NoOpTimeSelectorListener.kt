package com.dalronia.carrytreasure.activity.prod

import org.feezu.liuli.timeselector.TimeSelector

/**
 * Listener whose onCancel() does nothing; pass the shared EMPTY_LISTENER instead of new instances.
 */
class NoOpTimeSelectorListener : TimeSelector.CancelHandler {
    override fun onCancel() {
    }

    companion object {
        val EMPTY_LISTENER = NoOpTimeSelectorListener()
    }
}
