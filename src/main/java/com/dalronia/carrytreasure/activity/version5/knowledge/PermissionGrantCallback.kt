/*
 * Receives the storage permission outcome and, when granted, shows a loading dialog and starts
 * saving the image at target; VipRequestCallback later closes that dialog.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import unnamed.ImageSaver
import unnamed.PermissionHelper
import unnamed.ToastUtils

/**
 * 权限请求回调
 */
class PermissionGrantCallback(
	private val activity: VipActivity,
	private val target: String
) : PermissionHelper.ResultCallback {
	override fun onResult(granted: Boolean) {
		if (granted) {
			activity.showLoadingDialog()
			ImageSaver.saveImage(activity, target, VipRequestCallback(activity))
		} else {
			ToastUtils.showToast("请在手机设置中开启相应权限")
		}
	}
}
