/*
 * Listens for broadcasts but branches only on ACTION_POWER_CONNECTED, whose branch is empty.
 */
package com.dalronia.carrytreasure.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SystemEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_POWER_CONNECTED == intent?.action) {
            //暂无处理
        }
    }

}
