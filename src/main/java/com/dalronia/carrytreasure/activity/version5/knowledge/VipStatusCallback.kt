/*
 * Reads a server reply and, only when its status is "0", hides one section of VipActivity: type
 * "1" hides the upgrade layout and type "2" hides the book layout.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.saleshelper.R
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils

/**
 * VIP 按钮状态回调
 */
class VipStatusCallback(
	private val type: String,
	private val activity: VipActivity
) : ResponseCallback {
	override fun onSuccess(json: String?) {
		if (!StringUtils.isEmptyOrNull(json)) {
			val bean = JsonParser.fromJson(json, BaseInfo::class.java)
			if ("0" == bean?.status) {
				// Any other type, a non-"0" status, an empty reply or an error leaves the layout
				// as it is.
				if ("1" == type) {
					activity.findViewById<ConstraintLayout>(R.id.cl_upgrade)?.visibility = View.GONE
				} else if ("2" == type) {
					activity.findViewById<ConstraintLayout>(R.id.cl_book).visibility = View.GONE
				}
			}
		}
	}

	override fun onError(errorMsg: String?) {}
}
