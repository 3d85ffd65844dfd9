/*
 * Reacts to a VIP dialog's buttons: cancel dismisses it and shows the top-VIP dialog with "300",
 * and confirm posts a reward claim that VipCheckCallback handles, leaving the dialog open unless
 * that claim succeeds.
 */
package com.dalronia.carrytreasure.fragment

import android.app.Dialog

import unnamed.DialogManager
import unnamed.ServerApi

/**
 * 大Vip弹窗回调
 */
class VipDialogCallback(private val dialogManager: DialogManager,private val fragment: MeFragment)
    : DialogManager.OnDialogResultListener {
    override fun onCancel(dialog: Dialog?) {
        dialog?.dismiss()
        dialogManager.showTopVipFitDialog(
            fragment.requireActivity(),
            "300"
        )
    }

    override fun onConfirm(dialog: Dialog?, inputContent: String?) {
        ServerApi.postRewardType(fragment.requireActivity(), "test_top_vip_remian_7_days", VipCheckCallback(dialog,fragment))
    }
}
