/*
 * Receives push SDK callbacks, turns transmitted JSON payloads into local notifications, and sends
 * notification clicks to in-app screens. A transmitted message is parsed into NotificationInfo,
 * stamped with its task and message IDs and counted. It then goes to showNotificationWithPic,
 * which picks a large icon (a downloaded rounded picture or the bundled app icon) before
 * showNotification posts it. Two fields are shared state. receivedCount supplies each
 * notification's ID and PendingIntent request code. notificationArrived links two callbacks: the
 * arrival of a notification message makes the next transmitted message be skipped once.
 */
package com.dalronia.carrytreasure.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.dalronia.carrytreasure.activity.version8.GtActivity
import com.dalronia.carrytreasure.bean.NotificationInfo
import com.dalronia.saleshelper.R

import unnamed.BitmapUtils
import unnamed.AppLinkNavigator
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ServerApi
import unnamed.AppCacheStore
import unnamed.TextCharsets
import unnamed.Logger

class GtIntentService : GTIntentService() {
    /**
     * Incremented once per displayed transmitted message, and its value becomes the notification
     * ID. For example, the third message is shown with ID 3, so notifications stack instead of
     * replacing each other.
     */
    private var receivedCount = 0
    /**
     * Set by onNotificationMessageArrived and consumed by onReceiveMessageData, which drops
     * exactly one transmitted message while it is true and then clears it.
     */
    private var notificationArrived = false
    private val logTag = "GtIntentService"

    override fun onReceiveServicePid(context: Context?, pid: Int) {
        Logger.debug(logTag, "pid = $pid")
    }

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        Logger.debug(logTag, "cid = $clientId")
        // The client ID is cached locally first and then reported to the server.
        AppCacheStore.saveUserGtCid(clientId)
        ServerApi.reportUserLogin(context, clientId)
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        val taskId = msg?.taskId
        val messageId = msg?.messageId
        val payload = msg?.payload
        Logger.debug(logTag, "onReceiveMessageData = " + msg?.payload?.let { String(it, TextCharsets.DEFAULT) })
        // When a notification message has just arrived, this transmitted message is dropped
        // without feedback or display. The flag resets, so the following message is handled
        // normally.
        if (notificationArrived) {
            notificationArrived = false
        } else {
            // Feedback code 60001 is sent before the payload is checked, so it goes out even when
            // the payload is null.
            PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 60001)
            if (payload != null) {
                val data = String(payload, TextCharsets.DEFAULT)
                Logger.debug(logTag, "receiver payload = $data")
                //解析文本
                val f: NotificationInfo? =
                    JsonParser.fromJson<NotificationInfo>(data, NotificationInfo::class.java)
                // If parsing yields null, these assignments are skipped and the null is still
                // passed on for display.
                f?.taskid = taskId
                f?.messageid = messageId
                // The counter rises before display, so showNotificationWithPic reads the new value
                // as this message's ID.
                receivedCount++
                showNotificationWithPic(context, f)
            }
        }
    }

    fun showNotificationWithPic(context: Context?, f: NotificationInfo?) {
        // The ID is captured before any asynchronous download, so a later message that increments
        // receivedCount cannot change the ID used when the callback fires.
        val notifyId = receivedCount
        // An empty or null picUrl (including a null f) goes straight to the bundled icon.
        // Otherwise the picture is fetched, and every outcome (bitmap, null bitmap or error) ends
        // in showNotification, falling back to the bundled icon.
        if (StringUtils.isEmptyOrNull(f?.picUrl)) {
            showNotification(context, BitmapFactory.decodeResource(context?.resources, R.mipmap.official_icon), f, notifyId)
        } else {
            BitmapUtils.downloadRoundedBitmapAsync(context, f?.picUrl, object : BitmapUtils.BitmapCallback {
                override fun onBitmapReady(roundedBitmap: Bitmap?) {
                    if (roundedBitmap != null) {
                        showNotification(context, roundedBitmap, f, notifyId)
                    }else{
                        showNotification(context, BitmapFactory.decodeResource(context?.resources, R.mipmap.official_icon), f, notifyId)
                    }
                }

                override fun onError(errorMessage: String) {
                   showNotification(context, BitmapFactory.decodeResource(context?.resources, R.mipmap.official_icon), f, notifyId)
                }
            })
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        Logger.debug(logTag, "online = " + online)
    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
        // Makes the next onReceiveMessageData call skip its message.
        notificationArrived = true

        PushManager.getInstance().sendFeedbackMessage(context, msg?.taskId, msg?.messageId, 60001)
        Logger.debug(logTag, "notifi message arrive=" + msg?.payload)
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
        Logger.debug(logTag, "message click")
        val taskId = msg?.taskId
        val messageId = msg?.messageId
        val payload = msg?.payload
        // A click reports feedback code 60002, unlike the 60001 sent on arrival and receipt.
        PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 60002)
        // 重置角标
        PushManager.getInstance().setBadgeNum(this, 0)

        if (payload != null) {
            Logger.debug(logTag, "Notifi payload = $payload")
            //解析文本
            val f: NotificationInfo? =
                JsonParser.fromJson<NotificationInfo>(payload, NotificationInfo::class.java)
            val gotoIntent = AppLinkNavigator.buildIntent(context, f?.toType, f?.idOrUrl, f?.extendParam)
            startActivity(gotoIntent)
        }
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
        Logger.debug(logTag, "command result = " + cmdMessage?.action)
    }

    /**
     * notifyId defaults to the current receivedCount when omitted; both callers here pass the
     * value they captured.
     */
    private fun showNotification(context: Context?, roundedBitmap: Bitmap, f: NotificationInfo?, notifyId: Int = receivedCount){
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "channel_002"
        // Channels exist only from Android O. Registering an existing channel ID again keeps that
        // channel's importance, so running this on every post does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                channelId,
                "常用通知",
                NotificationManager.IMPORTANCE_LOW
            )
            mChannel.lightColor = Color.BLACK
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            mChannel.setShowBadge(true)
            mNotificationManager.createNotificationChannel(mChannel)
        }

        val mBuilder = NotificationCompat.Builder(context!!, channelId)
        val intent = Intent(context, GtActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The whole NotificationInfo travels in the tapped intent under the key "info".
        intent.putExtra("info", f)
        // Using notifyId as the request code keeps each PendingIntent distinct. With one shared
        // code, FLAG_UPDATE_CURRENT would overwrite the "info" extra of earlier notifications.
        // FLAG_IMMUTABLE is required when targeting Android 12 and above.
        val pi =
            PendingIntent.getActivity(
                context,
                notifyId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        mBuilder.setContentTitle(f?.title).setContentText(f?.text)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.official_icon).setDefaults(Notification.DEFAULT_ALL)
            .setLargeIcon(roundedBitmap).setAutoCancel(true).setContentIntent(pi)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)    //设置锁屏显示内容
        //获取build
        val notification = mBuilder.build()
        notification.contentIntent = pi
        notification.flags = Notification.FLAG_AUTO_CANCEL
        if (Build.VERSION.SDK_INT > 21) {
            notification.visibility = Notification.VISIBILITY_PUBLIC
        }
        // Posting with an ID that is already showing replaces that notification.
        mNotificationManager.notify(notifyId, notification)
    }
}
