/*
 * On click, asks for storage permission and passes the result, with the same activity and target,
 * to PermissionGrantCallback.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.view.View
import unnamed.PermissionHelper

/**
 * 权限请求点击回调
 */
class VipPermissionClickListener(
	private val activity: VipActivity,
	private val target: String
) : View.OnClickListener {
	override fun onClick(view: View?) {
		PermissionHelper.requestStorage(activity, PermissionGrantCallback(activity, target))
	}
}
