/*
 * Handles the server reply to the product request sent from SearchProductAdapter. Both outcomes
 * first close the loading dialog when the host is a BaseActivity. A non-empty success body is then
 * parsed into CircleCommonInfo, and the result either opens BBWebActivity with the product URL or
 * shows the server message.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.content.Context
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import org.jetbrains.anko.startActivity
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

class ProductRequestCallback(private val context: Context?) : ResponseCallback {

    override fun onSuccess(s: String) {
        if (context is BaseActivity) context.cancelLoadingDialog()
        if (!StringUtils.isEmptyOrNull(s)) {
            val circleCommonInfo = JsonParser.fromJson(s, CircleCommonInfo::class.java)
            // A body that parses to null fails this test, and the else branch then has no message
            // to show, so nothing happens. Reaching the true branch means the parse result is
            // non-null.
            if ("0" == circleCommonInfo?.status) {
                context?.startActivity<BBWebActivity>(
                    "title" to "mingya",
                    "url" to circleCommonInfo.produrl
                )
            } else {
                // On any other status the server message is shown.
                circleCommonInfo?.msg?.let { ToastUtils.show(it) }
            }
        }
    }

    /**
     * The loading dialog is closed on failure and the failure message is shown.
     */
    override fun onFailure(s: String) {
        if (context is BaseActivity) context.cancelLoadingDialog()
        ToastUtils.show(s)
    }
}
