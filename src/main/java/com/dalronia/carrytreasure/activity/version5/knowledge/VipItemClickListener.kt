/*
 * Item click listener whose handler ignores both position and data.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import unnamed.OnItemClickListener

/**
 * 列表 item 点击回调
 */
class VipItemClickListener : OnItemClickListener {
	override fun onItemClick(position: Int, data: Any) {}
}
