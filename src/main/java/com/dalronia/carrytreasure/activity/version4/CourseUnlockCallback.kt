/*
 * Handles the reply to the course unlock request sent from TeamHomeActivity's password dialog. A
 * parsed status of "0" dismisses the dialog, posts the "refreshheader" string on EventBus and
 * opens MorningActivity with the package id. An empty body, any other status or a transport
 * failure only shows a toast, so the dialog stays open for another try.
 */
package com.dalronia.carrytreasure.activity.version4

import android.app.Dialog
import com.dalronia.carrytreasure.activity.zhibo.MorningActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

class CourseUnlockCallback(
    private val dialog: Dialog,
    private val activity: TeamHomeActivity,
    private val packageid: String?
) :ResponseCallback {

    override fun onSuccess(data: String) {
        if (!StringUtils.isEmptyOrNull(data)) {
            val baseInfo = JsonParser.fromJson<BaseInfo?>(data, BaseInfo::class.java)
            if ("0" == baseInfo?.status) {
                dialog.dismiss()
                // TeamHomeActivity.refreshHeaderData listens for this exact string and reloads the
                // header only when a teamid is set.
                EventBus.getDefault().post("refreshheader")
                activity.startActivity<MorningActivity>(IntentKeys.PACKAGE_ID to packageid)
            } else {
                // A failure status with no msg shows the generic error text.
                ToastUtils.show(baseInfo?.msg ?: "出错了")
            }
        } else {
            ToastUtils.show("出错了")
        }
    }

    override fun onFailure(data: String) {
        ToastUtils.show("出错了")
    }
}
