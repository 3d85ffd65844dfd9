/*
 * Finishes the save started by PermissionGrantCallback: closes the loading dialog and toasts the
 * saved path or an error text.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import unnamed.ImageSaver
import unnamed.ToastUtils

/**
 * 图片保存回调
 */
class VipRequestCallback(
	private val activity: VipActivity
) : ImageSaver.ResultListener {
	override fun onSuccess(path: String?) {
		ToastUtils.showToast(path!!)
		activity.cancelLoadingDialog()
	}

	override fun onError(error: String?) {
		activity.cancelLoadingDialog()
		ToastUtils.showToast("出错了")
	}
}
