/*
 * Handles the reward-claim response for MeFragment: a BaseInfo status of "0" dismisses the dialog,
 * toasts success and opens VipActivity. Any other status toasts the server msg when one is
 * present. An empty body or a failed request toasts claim failure.
 */
package com.dalronia.carrytreasure.fragment

import android.app.Dialog

import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.bean.BaseInfo

import org.jetbrains.anko.startActivity

import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.ResponseCallback
import unnamed.StringUtils

/**
 * 领取奖励回调
 */
class VipCheckCallback(private val dialog: Dialog?,private val fragment: MeFragment)
    : ResponseCallback {
    override fun onSuccess(data: String?) {
        if (!StringUtils.isEmptyOrNull(data)) {
            val info = JsonParser.fromJson(data, BaseInfo::class.java)
            if ("0" == info?.status) {
                dialog?.dismiss()
                LogUtil.showToast("领取成功")
                fragment.requireActivity().startActivity<VipActivity>()
            } else {
                if (info?.msg != null) {
                    // msg was checked for null just above, so the assertions hold on this path.
                    LogUtil.showToast(info!!.msg!!)
                }
            }
        } else {
            LogUtil.showToast("领取失败")
        }
    }

    override fun onFailure(data: String?) {
        LogUtil.showToast("领取失败")
    }
}
