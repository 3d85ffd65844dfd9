/*
 * Supplies an item click listener whose callback ignores every click.
 */
package com.dalronia.carrytreasure.activity.version7

import unnamed.OnItemClickListener

class NoOpItemClickListener : OnItemClickListener {
    override fun onItemClick(position: Int, data: Any) {
    }
}
