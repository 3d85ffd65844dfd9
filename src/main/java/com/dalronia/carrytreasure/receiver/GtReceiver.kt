/*
 * Turns a broadcast into a screen change. The toType, idOrUrl and extendParam string extras go to
 * IntentFactory, the resulting intent is started, and then the notification shade is collapsed
 * through reflection.
 */
package com.dalronia.carrytreasure.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import java.lang.reflect.Method
import unnamed.IntentFactory
import unnamed.LogUtil

class GtReceiver : BroadcastReceiver() {

	override fun onReceive(context: Context?, intent: Intent?) {
		// Any extra missing from the intent reaches IntentFactory as null.
		var target= IntentFactory.createIntent(context,intent?.getStringExtra("toType"),intent?.getStringExtra("idOrUrl"),intent?.getStringExtra("extendParam"))
		context?.startActivity(target)
		collapseStatusBar(context)
	}

	private fun collapseStatusBar(context: Context?) {
		try {
			// 使用反射收起状态栏
			val statusBarService = context!!.getSystemService("statusbar") ?: return

			// Up to API 16 the status bar service exposes collapse(), and later releases name it
			// collapsePanels(), so the SDK level picks the method.
			val method: Method = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
				statusBarService.javaClass.getMethod("collapse")
			else
				statusBarService.javaClass.getMethod("collapsePanels")
			method.invoke(statusBarService)
		} catch (e: Exception) {
			// Any reflection failure is only logged, including the one the null-context !! above
			// raises.
			LogUtil.error("GtReceiver", "collapseError")
		}
	}
}
