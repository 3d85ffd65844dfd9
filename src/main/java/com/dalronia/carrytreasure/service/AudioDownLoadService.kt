/*
 * Pre-downloads the audio clips of a PPT-type course into the image cache directory. A start
 * intent with action "0" carries "liveuid"; a "courseid:" prefix yields a course id. fetchCourse
 * asks the server for the course type, and non-video courses go on to loadPptAudios, which lists
 * the slides and downloads each missing clip with retries. Each clip that is already cached or
 * successfully renamed posts the course id to a main-looper handler that counts completions in
 * totalCounts and finishedCounts. The service stops itself once no course is pending, or when a
 * request fails.
 */
package com.dalronia.carrytreasure.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import androidx.core.app.NotificationCompat
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.saleshelper.R
import org.json.JSONObject
import java.io.File
import unnamed.AppCacheStore
import unnamed.ImageStore
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Logger
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

/**
 * 用于预下载PPT课程所需的音频
 */
class AudioDownLoadService : Service() {
    private var notification: Notification? = null

    /**
     * Set in onDestroy; the slide loop in loadPptAudios checks it so that no new downloads are
     * queued once the service is gone.
     */
    private var destroyed = false

    private var handler: Handler? = null

    //key:课程id，value:音频数量
    private var totalCounts: HashMap<String, Int>? = null
    /**
     * Clips finished per course id, incremented by the handler; when the count equals the total in
     * totalCounts, both entries are removed.
     */
    private var finishedCounts: HashMap<String, Int>? = null
    /**
     * 唯一的通知id
     */
    private val NOTIFY_ID = 16

    /**
     * 开发者可用通知的唯一通道id
     */
    private var channelId = "ssbd_cache_notify"

    //播放内容的liveuid
    var liveUid: String? = ""

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        destroyed = false
        totalCounts = hashMapOf()
        finishedCounts = hashMapOf()
        // Each message's obj is a course id. Counting here on the main looper processes completion
        // messages one at a time. Returning false lets the default no-op handleMessage run as
        // well.
        handler = Handler(Looper.getMainLooper()){msg->
            if (msg.obj == null){
                false
            } else{
                val key = msg.obj as? String
                val total = totalCounts?.get(key)
                val count = finishedCounts?.get(key)?.plus(1)
                finishedCounts?.set(key!!, count!!)
                // Once the last clip of a course arrives, for example the third message when the
                // total is 3, the course is dropped, and the service stops if no other course is
                // still pending.
                if (count == total) {
                    totalCounts?.remove(key)
                    finishedCounts?.remove(key)
                    if (totalCounts != null && totalCounts?.size == 0) stopSelf()
                }
                false
            }
        }
    }

    override fun onDestroy() {
        // Set before teardown so an ongoing slide loop in loadPptAudios stops at its next check.
        destroyed = true
        dismissForeground()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        // Only intents built by startDownload, with action "0", do any work; all others get the
        // default return value.
        if (intent == null || "0" != action) return super.onStartCommand(intent, flags, startId)
        // Runs before the early returns below, because a service started with
        // startForegroundService on API 26+ must call startForeground soon after it starts.
        startForegroundNotification()
        //携带信息
        val tempuid = intent.getStringExtra("liveuid")
        // A request with the same liveuid as the last accepted one is ignored, so the same course
        // is not fetched again.
        if (liveUid == tempuid) return super.onStartCommand(intent, flags, startId)
        liveUid = tempuid
        //播放地址
        val currUrl = intent.getStringExtra("currUrl")
        tempuid?.let {
            // Only values of the form "courseid:<id>" start work; for example, "courseid:42" gives
            // "42". Any other liveuid is stored, but nothing is fetched.
            if (it.startsWith("courseid:")) {
                val courseid = it.replace("courseid:", "")
                fetchCourse(courseid, currUrl)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 启动前台服务
     */
    private fun startForegroundNotification() {
        // Below API 26 startDownload uses startService, so no foreground notification is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val nManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification 渠道
        val notificationChannel =
            NotificationChannel(channelId, "一般通知", NotificationManager.IMPORTANCE_LOW)
        nManager.createNotificationChannel(notificationChannel)
        val nb: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
        // 设置小图标
        nb.setSmallIcon(R.drawable.app_icons)
        nb.setAutoCancel(true)
        nb.setSound(null)
        notification = nb.build()
        notification?.flags = Notification.FLAG_AUTO_CANCEL
        // 设置锁屏通知显示
        nb.setVisibility(Notification.VISIBILITY_PUBLIC)
        // 开启前台服务
        startForeground(NOTIFY_ID, notification)
        // Once startForeground has been called, the service leaves the foreground after 100 ms;
        // passing true also removes the notification.
        val service = this
        Handler(Looper.getMainLooper()).postDelayed({
            service.stopForeground(true)
        }, 100)
    }

    //关闭前台服务
    private fun dismissForeground() {
        // Cancels the notification by its id and leaves the foreground on API 26+, the only
        // versions where startForegroundNotification enters it, then stops the service.
        val nManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nManager.cancel(NOTIFY_ID)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
        stopSelf()
    }

    /**
     * Posts the user and course id to "course-02". Empty or failed responses and video courses
     * ("newvideo" or "video") stop the service; any other type goes on to the audio fetch with the
     * course title.
     */
    private fun fetchCourse(courseid:String, currUrl:String?){
        val json = JSONObject()
        json.put(IntentKeys.KEY_USER_ID, AppCacheStore.getUserId())
        json.put(IntentKeys.KEY_COURSE_ID, courseid)
        ServerApi.postSignedAction("course-02", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                if (StringUtils.isEmptyOrNull(result)) {
                    stopSelf()
                    return
                }
                val course2 = JsonParser.fromJson(result, Course02::class.java)
                if ("newvideo" == course2?.coursetype || "video" == course2?.coursetype) {
                    stopSelf()
                } else {
                    loadPptAudios(courseid, currUrl, course2?.coursetitle)
                }
            }

            override fun onError(err: String?) {
                stopSelf()
            }
        })
    }

    private fun loadPptAudios(
        id: String,
        causeKey: String?,
        title: String?
    ){
        val json = JSONObject()
        json.put(IntentKeys.KEY_USER_ID, AppCacheStore.getUserId())
        json.put(IntentKeys.KEY_TYPE, "2")
        json.put(IntentKeys.KEY_COURSE_ID, id)
        // Requests the player info from "course-06" with type "2"; work continues only for status
        // "0", showtype "ppt" and a non-empty pptlist.
        ServerApi.postSignedAction("course-06", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                if (StringUtils.isEmptyOrNull(result)) {
                    stopSelf()
                    return
                }
                val playerInfo = JsonParser.fromJson(result, LivePlayerInfo::class.java)
                if (playerInfo == null || "0" != playerInfo.status || "ppt" != playerInfo.showtype) {
                    stopSelf()
                    return
                }
                val pptlist = playerInfo.pptlist
                if (pptlist == null || pptlist.size <= 0) {
                    stopSelf()
                    return
                }
                // The total is stored before any download starts, so handler messages find the
                // entry; for example, 4 slides complete the course after 4 messages.
                val total = pptlist.size
                totalCounts?.set(id, total)
                finishedCounts?.set(id, 0)
                for (p in pptlist.indices) {
                    if (destroyed) return
                    val audiourl = pptlist[p].audiourl
                    // A slide without an audio URL ends the loop, so later slides are not
                    // downloaded in this pass.
                    if (StringUtils.isEmptyOrNull(audiourl)) return
                    // Downloads go to a ".tmp" sibling and are renamed only on success, so a file
                    // under the final name is a finished clip.
                    val audioname = StringUtils.buildFileName(audiourl, "audio")
                    val parent = ImageStore.getCacheDirectory(this@AudioDownLoadService)
                    val file = File(parent, audioname)
                    val temp = File(parent, "$audioname.tmp")
                    // An already cached clip counts as finished at once, through the same handler
                    // message.
                    if (file.exists()) {
                        val message = Message.obtain()
                        message.obj = id
                        handler?.sendMessage(message)
                    } else {
                        //开始下载文件
                        var currT = 0
                        // A leftover temp file from an earlier attempt is removed before the
                        // download restarts at attempt 0.
                        if (temp.exists()) temp.delete()
                        downloadFile(id, parent, file, temp, "$audioname.tmp", audiourl, currT)
                    }
                }
            }

            override fun onError(err: String?) {
                stopSelf()
            }
        })
    }

    /**
     * Downloads one clip into the temp file path/name and, on success, renames it to the final
     * file and posts lid to the handler. An error or a failed rename deletes the temp file and
     * calls itself again with num increased by one; starting from 0, retries with 1, 2 and 3
     * follow, so there are at most four tries. A result of "N" ends the download without a retry
     * or a message.
     */
    fun downloadFile(
        lid: String?, path: String, file: File,
        temp: File, name: String, audiourl: String?, num: Int
    ) {
        var currT = num
        ServerApi.downloadFile(
            this, path, name, audiourl,
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    if ("N" != result) {
                        if (temp.renameTo(file)) {
                            val message = Message.obtain().also {
                                it.obj = lid!!
                            }
                            handler?.sendMessage(message)
                        } else {
                            if (temp.exists()) temp.delete()
                            currT++
                            if (currT <= 3) downloadFile(lid, path, file, temp, name, audiourl, currT)
                        }
                    }
                }

                override fun onError(err: String?) {
                    if (temp.exists()) temp.delete()
                    currT++
                    if (currT <= 3) downloadFile(lid, path, file, temp, name, audiourl, currT)
                }
            }
        )
    }

    companion object {
        fun startAudioDownload(context: Context, liveUid: String?, currUrl: String?) = startDownload(context, liveUid, currUrl)

        /**
         * 启动音频下载服务
         */
        fun startDownload(context: Context, liveUid: String?, currUrl: String?) {
            try {
                val intent = Intent(context, AudioDownLoadService::class.java)
                // Action "0" is the marker onStartCommand checks before doing any work.
                intent.action = "0"
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("liveuid", liveUid)
                intent.putExtra("currUrl", currUrl)
                // On API 26+ the service is started as a foreground service, which is why
                // onStartCommand calls startForegroundNotification first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (e: Exception) {
                // Any exception raised while starting the service is only logged.
                Logger.debug("service", e.message)
            }
        }
    }
}
