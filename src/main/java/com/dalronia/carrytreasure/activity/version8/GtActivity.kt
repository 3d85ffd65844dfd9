/*
 * Opens from a push notification: reads a NotificationInfo from the "info" extra and sends its
 * task and message ids to the push SDK as feedback. It then clears the badge count, starts the
 * intent that AppLinkNavigator builds from the notification's target fields, and finishes with a
 * fade transition.
 */
package com.dalronia.carrytreasure.activity.version8

import android.os.Bundle

import com.igexin.sdk.PushManager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.NotificationInfo
import com.dalronia.saleshelper.R

import unnamed.AppLinkNavigator
import unnamed.Logger

class GtActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jump)
        val info= intent?.getSerializableExtra("info")
        // A missing extra or one of another type becomes null, so every id and route field below
        // is passed as null.
        val notificationInfo= if(info is NotificationInfo){
            info
        }else{
            null
        }
        val feed = PushManager.getInstance().sendFeedbackMessage(this, notificationInfo?.taskid, notificationInfo?.messageid, 60002);
        Logger.log("GtIntentService","feedBackResult="+feed)
        PushManager.getInstance().setBadgeNum(this,0)
        startActivity(
            AppLinkNavigator.buildRouteIntent(
                this,
                notificationInfo?.toType,
                notificationInfo?.idOrUrl,
                notificationInfo?.extendParam
            )
        )
        finish()
        overridePendingTransition(R.anim.fade, R.anim.hold)
    }
}
