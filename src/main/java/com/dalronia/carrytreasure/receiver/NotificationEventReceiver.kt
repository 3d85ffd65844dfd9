/*
 * Handles notification broadcasts. Only the notify_click action turns the toType, idOrUrl and
 * extra string extras into an IntentFactory intent and starts it, but the status bar is collapsed
 * by reflection for every broadcast, whatever its action.
 */
package com.dalronia.carrytreasure.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import java.lang.reflect.Method
import unnamed.IntentFactory
import unnamed.LogUtil

class NotificationEventReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        val toType = intent?.getStringExtra("toType")
        val idOrUrl = intent?.getStringExtra("idOrUrl")
        // This reads the key named extra, not extendParam as GtReceiver does.
        val extra = intent?.getStringExtra("extra")
        // This runs before the action check, so non-click broadcasts are logged too.
        LogUtil.info("GtIntentService", "Click Type = $toType")
        if ("notify_click" == action) {
            var target= IntentFactory.createIntent(context,toType,idOrUrl,extra)
            context?.startActivity(target)
        }
        collapseStatusBar(context)
    }

    private fun collapseStatusBar(context: Context?) {
        try {
            // 使用反射收起状态栏
            val statusBarService = context!!.getSystemService("statusbar") ?: return

            // Same switch as in GtReceiver: collapse() up to API 16, collapsePanels() after.
            val method: Method = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                statusBarService.javaClass.getMethod("collapse")
            else
                statusBarService.javaClass.getMethod("collapsePanels")
            method.invoke(statusBarService)
        } catch (e: Exception) {
            // Failures, such as a null context hitting the !! above, only print a stack trace.
            e.printStackTrace()
        }
    }

}
