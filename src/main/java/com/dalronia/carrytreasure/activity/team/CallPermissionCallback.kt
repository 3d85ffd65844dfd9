/*
 * Reacts to the call-permission result: if granted, dials the mobile in the activity's info, which
 * must be non-null; otherwise shows a toast.
 */
package com.dalronia.carrytreasure.activity.team

import unnamed.PhoneUtils
import unnamed.PermissionHelper
import unnamed.ToastUtils

class CallPermissionCallback(private val activity: TeamMemberDetailsActivity) : PermissionHelper.ResultCallback {
    override fun onResult(granted: Boolean) {
        if (granted) {
            PhoneUtils.callPhone(activity, activity.info?.mobile!!)
        } else {
            ToastUtils.show("请允许拨打电话")
        }
    }
}
