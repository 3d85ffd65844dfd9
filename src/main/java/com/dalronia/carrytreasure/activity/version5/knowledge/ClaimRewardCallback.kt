package com.dalronia.carrytreasure.activity.version5.knowledge

import android.app.Dialog
import com.dalronia.carrytreasure.bean.BaseInfo
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * 领取结果回调
 */
class ClaimRewardCallback(
	private val dialog: Dialog?
) : ResponseCallback {
	/**
	 * A status of "0" means success. The dialog is dismissed only then, so it stays open for a
	 * retry.
	 */
	override fun onSuccess(json: String?) {
		if (!StringUtils.isEmptyOrNull(json)) {
			val bean = JsonParser.fromJson(json, BaseInfo::class.java)
			if ("0" == bean?.status) {
				dialog?.dismiss()
				ToastUtils.showToast("领取成功")
			} else {
				// For any other status, the server's message, if any, is shown as the toast text.
				ToastUtils.showToast(bean?.msg ?: "领取失败")
			}
		} else {
			ToastUtils.showToast("领取失败")
		}
	}

	override fun onError(errorMsg: String?) {
		ToastUtils.showToast("领取失败")
	}
}
