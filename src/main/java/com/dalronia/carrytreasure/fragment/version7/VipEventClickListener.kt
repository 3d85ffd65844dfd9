/*
 * Item click listener that ignores position and data and posts a TypeEvent with code "05" on
 * EventBus.
 */
package com.dalronia.carrytreasure.fragment.version7

import org.greenrobot.eventbus.EventBus
import unnamed.ItemClickListener
import unnamed.TypeEvent

class VipEventClickListener: ItemClickListener {
    override fun onItemClick(position: Int, data: Any) {
        val typeevent = TypeEvent("OK")
        typeevent.setCode("05")
        EventBus.getDefault().post(typeevent)
    }
}
