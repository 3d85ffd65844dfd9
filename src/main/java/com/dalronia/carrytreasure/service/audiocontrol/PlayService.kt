/*
 * Runs course audio and video playback as a started foreground service. Screens send commands as
 * intent actions through sendAction, and onStartCommand turns each one into either a server
 * request or a direct call on the shared AudioControl. Server replies become playlists, titles and
 * durations saved in AppCacheStore under keys such as "courseid:<id>" or "qualify:<id>", and then
 * the player is prepared and started with the same key. Player callbacks reach this service as
 * AudioControl.PlaybackListener methods and are passed on to the one registered screen listener.
 * EventBus RefreshEvent2 posts tell open screens to pause or refresh. The companion object holds
 * the player and the listener statically, so screens can query and control playback without
 * binding.
 */
package com.dalronia.carrytreasure.service.audiocontrol

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.media3.exoplayer.ExoPlayer
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.bean.version7.QualifyPlayInfo
import com.dalronia.carrytreasure.bean.version7.QualifyPlayModel
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AccountUtils
import unnamed.ActivityCacheHelper
import unnamed.AppCacheStore
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Logger
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Implements AudioControl.PlaybackListener so the player reports to the service, which then relays
 * each event to the static listener.
 */
class PlayService : Service(), AudioControl.PlaybackListener {
    /**
     * Set from the "memberid" extra of ACTION_NEW and ACTION_INIT and later passed to
     * AudioControl.prepare by requestCoursePlay and requestCourseInfo; it becomes null when the
     * extra or bundle is missing.
     */
    private var memberId: String? = ""
    /**
     * Set from the "trainid" extra of ACTION_NEW and ACTION_INIT; like memberId, it keeps the
     * value from the last such intent until another one arrives.
     */
    private var trainId: String? = ""
    private var channelId = CHANNEL_ID

    /**
     * Callback type for screens; every method has an empty default body, so a screen overrides
     * only the events it shows.
     */
    interface PlaybackListener {

        fun setDurationTime(id: String, index: Int, duration: Long) {}

        fun setBufferedPositionTime(id: String, index: Int, secondBuffered: Long) {}

        fun setCurPositionTime(id: String, index: Int, second: Long, secondIndex: Int) {}

        fun setCurTimeString(id: String, index: Int, curTimeString: String) {}

        fun setDurationTimeString(id: String, index: Int, durationTimeString: String) {}

        fun isLoading(id: String, index: Int, isLoading: Boolean) {}

        fun setVideoSizeChanged(v: Int, h: Int) {}

        fun setOldPosition(id: String, index: Int) {}

        fun isPlay(id: String, index: Int, isPlaying: Boolean, playWhenReady: Boolean) {}

        fun getPlayer(player: ExoPlayer) {}
    }

    /**
     * Hands the player instance on to the registered screen; it is dropped when none is
     * registered.
     */
    override fun getPlayer(player: ExoPlayer) {
        super.getPlayer(player)
        listeners?.let {
            it.getPlayer(player)
        }
    }

    /**
     * Runs for every intent that has an action. On API 26+ sendAction uses startForegroundService,
     * which requires the service to call startForeground soon after it starts, so the notification
     * must go up before any branch runs.
     */
    private fun startForegroundNotification() {
        // Channels exist only from API 26 on; before that the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                channelId,
                "普通通知",
                NotificationManager.IMPORTANCE_LOW
            )
            val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.createNotificationChannel(mChannel)
        }
        val mBuilder = NotificationCompat.Builder(this, channelId)
        mBuilder.setSmallIcon(R.drawable.app_icons)
        mBuilder.setAutoCancel(true)//设置点击一次后自动取消
        mBuilder.setSound(null)
        mBuilder.setOngoing(false)
        val notification = mBuilder.build()
        // This assignment replaces all flags the builder set, leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
        // Uses NOTIFICATION_ID, the same id that stopForegroundNotification cancels and
        // showNotification posts to, so all three act on one notification.
        this.startForeground(NOTIFICATION_ID, notification)
    }

    /**
     * Relays the loading state for the given id and index to the screen listener.
     */
    override fun isLoading(id: String, index: Int, isLoading: Boolean) {
        super.isLoading(id, index, isLoading)
        listeners?.let {
            it.isLoading(id, index, isLoading)
        }
    }

    /**
     * Relays both the actual playing state and playWhenReady, so a screen can tell a paused player
     * from one that is buffering.
     */
    override fun isPlay(id: String, index: Int, isPlaying: Boolean, playWhenReady: Boolean) {
        super.isPlay(id, index, isPlaying, playWhenReady)
        listeners?.let {
            it.isPlay(id, index, isPlaying, playWhenReady)
        }
    }

    /**
     * When the course detail screen is in front, that screen is only told to refresh and does its
     * own loading; otherwise course-02 is fetched here and played directly if it is a "newvideo"
     * course.
     */
    private fun requestCoursePlay(liveuid: String?) {
        // Both course request methods apply the cached status of the current live uid before
        // sending their request.
        AccountUtils.applyLiveStatus(this, AppCacheStore.getLiveStatus(AppCacheStore.getLiveuid()))
        if (ActivityCacheHelper.getInstance().currentActivity() != null) {
            val mContext = ActivityCacheHelper.getInstance().currentActivity()
            // This is an exact class match, so a subclass of CourseDetailActivity takes the server
            // path instead.
            if (mContext?.javaClass == CourseDetailActivity::class.java) {
                val refreshEvent = RefreshEvent2(true, "refreshPlayer")
                refreshEvent.setLiveId(liveuid)
                EventBus.getDefault().post(refreshEvent)
                return
            }
        }
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        jsonObject.put(IntentKeys.COURSE_ID, liveuid)
        // Failures are ignored in onFailure, so a failed request leaves the player and the caches
        // unchanged.
        ServerApi.postSignedAction("course-02", this, jsonObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(s: String?) {
                if (StringUtils.isEmptyOrNull(s)) {
                    return
                }
                val classBean = s?.let { JsonParser.fromJson(it,Course02::class.java) }
                // If parsing yields null, this comparison is false and the else branch runs, so an
                // unreadable reply is handled like an audio or ppt course.
                if ("newvideo"==classBean?.coursetype){
                    val liveMessageList: MutableList<ZhiboMessageBean> = java.util.ArrayList()
                    val liveMessageData = ZhiboMessageBean()
                    liveMessageData.msg = classBean!!.videourl
                    liveMessageData.audiotime = classBean!!.audiotime
                    // Example: liveuid "12" and videourl "a.mp4" give msguid "courseid-12a.mp4".
                    liveMessageData.msguid = "courseid-" + liveuid + classBean!!.videourl
                    liveMessageData.msgtype = "audio"
                    liveMessageList.add(liveMessageData)
                    AppCacheStore.saveUserLiveData("courseid:" + liveuid)
                    val currVideoUrl = AppCacheStore.getAudioType("courseid:" + liveuid)
                    // A type already starting with "roomvideo:" is kept, because requestCourseInfo
                    // stores it that way when the next course is in the same room; any other type
                    // is overwritten with "video".
                    if (!currVideoUrl.startsWith("roomvideo:"))  AppCacheStore.saveLiveData("courseid:" + liveuid, "video")
                    AppCacheStore.saveLastLive(classBean!!.courseroomid, liveuid)
                    AppCacheStore.saveLiveDataContent("courseid:" + liveuid, JsonParser.toJson(liveMessageList))
                    // The last argument is always 0 here and in the other two saveLiveBean calls.
                    AppCacheStore.saveLiveBean("courseid:" + liveuid, classBean!!.shareimg, classBean!!.coursetitle, classBean!!.courseroomname, StringUtils.formatSecondsColon(classBean!!.audiotime), 0)
                    AppCacheStore.saveCurrAudioName("courseid:" + liveuid, "")
                    // The same "courseid:"+liveuid key used for every cache write above, so the
                    // player and the cached playlist match.
                    val id = "courseid:" + liveuid
                    val audioControl = audioControl
                    audioControl?.prepare(id,trainId, memberId,classBean!!.videourl, classBean!!.coursetitle)
                    // Index -1 is also what playFromBundle passes when no "position" extra is
                    // given.
                    audioControl?.playAt( -1)
                }else {//音频或者ppt
                    AppCacheStore.saveLiveData("courseid:" + liveuid, "audio")
                    // refreshPlayer may call requestCourseInfo, which reads the "audio" type saved
                    // on the line above.
                    refreshPlayer(liveuid)
                }
            }

            override fun onFailure(s: String?) {

            }

        })
    }

    /**
     * Returns null, so clients cannot bind and must use the intents and static helpers instead.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Takes the AudioControl singleton and registers this service as its listener. This restores
     * the static player after a previous onDestroy set it to null.
     */
    override fun onCreate() {
        super.onCreate()
        Logger.d("PlayService", "onCreate")
        audioControl = AudioControl.getInstance()
        audioControl?.setListener(this)
    }

    /**
     * stopPlayback releases the player and clears the static reference, so companion helpers do
     * nothing until the service is created again.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("PlayService", "onDestroy")
        stopPlayback(AppCacheStore.getLiveuid())
        stopForegroundNotification()
    }

    /**
     * An intent with a null or empty action is ignored, and no foreground notification is raised
     * for it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && !StringUtils.isEmptyOrNull(intent.action)) {
            startForegroundNotification()
            val bundle = intent.extras
            when (intent.action) {
                ACTION_NEW -> {
                    // Defaults to false; with no extras it is null, and requestCourseInfo treats
                    // null the same as false.
                    val ifInit = bundle?.getBoolean("ifInit",false)
                    val courseid = bundle?.getString("courseid")
                    memberId = bundle?.getString("memberid")
                    trainId = bundle?.getString("trainid")
                    // The liveuids argument is always "" at every call shown.
                    requestCourseInfo(courseid,"",ifInit)
                }
                ACTION_INIT -> {
                    val courseid = bundle?.getString("courseid")
                    memberId = bundle?.getString("memberid")
                    trainId = bundle?.getString("trainid")
                    requestCoursePlay(courseid)
                }

                ACTION_QUALIFY->{
                    // Both ids default to 0 when the extra is missing, and are null when there are
                    // no extras at all.
                    val courseId = bundle?.getInt("courseId",0)
                    val levelId = bundle?.getInt("levelId",0)
                    requestQualifyPlay(courseId,levelId)
                }

                // Plays exactly what the extras describe, without a server request.
                ACTION_START -> playFromBundle(bundle)

                // Seeks 15000 ms forward and then moves the cached progress by the same amount,
                // capped at the duration. Example: cached 50000, duration 60000 gives 65000, so
                // 60000 is saved.
                ACTION_FORWARD -> {
                    val liveId = bundle?.getString("liveuid")
                    val trainid = bundle?.getString("trainid")
                    val seekToNext = audioControl?.seekBy(true, 15000)
                    // Only a reported success moves the cache, so a failed seek, or a missing
                    // player (null), changes nothing.
                    if (seekToNext == true) {
                        val currentPositionTime: Long = AppCacheStore.getAudioProgress(
                            liveId,
                            trainid
                        ) + 15000
                        val duration = audioControl?.getDuration()
                        if (currentPositionTime >= duration!!) {
                            AppCacheStore.saveAudioProgress(
                                liveId,
                                audioControl?.getDuration()!!,
                                trainid
                            )
                        } else {
                            AppCacheStore.saveAudioProgress(
                                liveId,
                                currentPositionTime,
                                trainid
                            )
                        }
                        // Re-prepares from the same extras so playback continues for this liveuid
                        // with the updated cached progress.
                        playFromBundle(bundle)
                    }
                }

                // Seeks back 15000 ms and lowers the cached progress to no less than zero.
                // Example: cached 10000 gives -5000, so 0 is saved.
                ACTION_BACKWARD -> {
                    val liveId = bundle?.getString("liveuid")
                    val trainid = bundle?.getString("trainid")
                    val seekToPrevious = audioControl?.seekBy(false, 15000)
                    if (seekToPrevious == true) {
                        val currentPositionTime: Long  = AppCacheStore.getAudioProgress(liveId, trainid) - 15000
                        if (currentPositionTime <= 0) {
                            AppCacheStore.saveAudioProgress(
                                liveId,
                                0,
                                trainid
                            )
                        } else {
                            AppCacheStore.saveAudioProgress(
                                liveId,
                                currentPositionTime,
                                trainid
                            )
                        }
                        playFromBundle(bundle)
                    }
                }

                // Does nothing if this id is already playing. A paused player on this id is
                // resumed, and anything else starts from the extras. With no player, isPlaying is
                // null and nothing happens.
                ACTION_SEEK_START -> {
                    val liveId = bundle?.getString("liveuid")
                    val isPlaying = audioControl?.isPlayingOn(liveId)
                    if (isPlaying == false) {
                        val isPausing = audioControl?.isPausedOn(liveId)
                        if (isPausing == true) {
                            // Other screens are told to pause before the resume so they do not
                            // play at the same time as this one.
                            pauseCurrentPlayer(liveId)
                            audioControl?.resume()
                        } else {
                            playFromBundle(bundle)
                        }
                    }
                }

                ACTION_SEEK_DONE -> {
                    val liveId = bundle?.getString("liveuid")
                    pauseCurrentPlayer(liveId)
                    // Bundle.getLong returns 0 for a missing "seekprogress", so a seek without a
                    // value goes to the start.
                    val seekProgress: Long = bundle?.getLong("seekprogress") as Long
                    audioControl?.let {
                        it.seekTo(seekProgress)
                    }
                }

                //暂停视频
                ACTION_PAUSE -> {
                    // Pauses only when this liveuid is the one playing; playback of a different id
                    // is left running.
                    val liveId = bundle?.getString("liveuid")
                    val isPlaying = audioControl?.isPlayingOn(liveId)
                    if (isPlaying == true) {
                        audioControl?.pause()
                    }
                }

                //播放暂停音乐
                ACTION_PAUSE_OR_CONTINUE -> {
                    // With no player, both checks are null and the final branch calls
                    // playFromBundle, whose safe calls then do nothing.
                    val liveId = bundle?.getString("liveuid")
                    val isPlaying = audioControl?.isPlayingOn(liveId)
                    if (isPlaying == true) {
                        //1.音乐在播放时，暂停
                        audioControl?.pause()
                    } else {
                        //2.音乐停止/结束
                        val isPausing = audioControl?.isPausedOn(liveId)
                        if (isPausing == true) {
                            //2.1音乐暂停在当前音乐，点击继续
                            pauseCurrentPlayer(liveId)
                            audioControl?.resume()
                        } else {
                            //2.2音乐停止或者播放新的音乐
                            playFromBundle(bundle)
                        }
                    }
                }

                ACTION_SPEED->{
                    val liveId = bundle?.getString("liveuid")
                    // A missing "speed" extra reads as 0f.
                    val speed = bundle!!.getFloat("speed")
                    val isPlaying = audioControl?.isPlayingOn(liveId)
                    // The branch structure matches ACTION_PAUSE_OR_CONTINUE, except that playing
                    // or resumed media also gets the new speed.
                    if (isPlaying == true) {
                        //1.音乐在播放时，设置倍速
                        audioControl?.setSpeed(speed)
                    } else {
                        //2.音乐停止/结束
                        val isPausing = audioControl?.isPausedOn(liveId)
                        if (isPausing == true) {
                            //2.1音乐暂停在当前音乐，点击继续
                            pauseCurrentPlayer(liveId)
                            audioControl?.resume()
                            audioControl?.setSpeed(speed)
                        } else {
                            //2.2音乐停止或者播放新的音乐
                            playFromBundle(bundle)
                        }
                    }
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // playback has to be restarted by a new intent.
        return START_NOT_STICKY
    }
    /**
     * Only posts an event; the player itself is not touched here, and subscribers decide what to
     * pause.
     */
    private fun pauseCurrentPlayer(liveId: String?) {
        val refreshEvent = RefreshEvent2(true, "pauseCurrentPlayer")
        refreshEvent.setLiveId(liveId)
        EventBus.getDefault().post(refreshEvent)
    }

    /**
     * Reads "liveuid", "trainid", "memberid", "url", "coursename" and "position" (default -1).
     * Other screens are paused before the player is re-prepared, so two sources never play
     * together.
     */
    fun playFromBundle(bundle: Bundle?) {
        val id = bundle?.getString("liveuid")
        val trainid = bundle?.getString("trainid")
        val liveMemberId = bundle?.getString("memberid")
        val liveUrl = bundle?.getString("url")
        val liveName = bundle?.getString("coursename")
        val position = bundle?.getInt("position",-1)
        pauseCurrentPlayer(id)
        audioControl?.prepare(id,trainid, liveMemberId,liveUrl,liveName)
        audioControl?.playAt(position!!)
    }

    /**
     * Passing true removes the foreground notification. The cancel also clears one posted under
     * the same id by showNotification.
     */
    private fun stopForegroundNotification() {
        stopForeground(true)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(NOTIFICATION_ID)
    }

    /**
     * Relays how much of the current item is buffered.
     */
    override fun setBufferedPositionTime(id: String, index: Int, secondBuffered: Long) {
        super.setBufferedPositionTime(id, index, secondBuffered)
        listeners?.let {
            it.setBufferedPositionTime(id, index, secondBuffered)
        }
    }

    /**
     * Relays the current position along with secondIndex, both as reported by AudioControl.
     */
    override fun setCurPositionTime(id: String, index: Int, second: Long, secondIndex: Int) {
        super.setCurPositionTime(id, index, second, secondIndex)
        listeners?.let {
            it.setCurPositionTime(id, index, second, secondIndex)
        }
    }

    /**
     * Relays the formatted current time as AudioControl formatted it.
     */
    override fun setCurTimeString(id: String, index: Int, curTimeString: String) {
        super.setCurTimeString(id, index, curTimeString)
        listeners?.let {
            it.setCurTimeString(id, index, curTimeString)
        }
    }

    /**
     * Relays the item duration reported by the player.
     */
    override fun setDurationTime(id: String, index: Int, duration: Long) {
        super.setDurationTime(id, index, duration)
        listeners?.let {
            it.setDurationTime(id, index, duration)
        }
    }

    /**
     * Relays the formatted duration.
     */
    override fun setDurationTimeString(id: String, index: Int, durationTimeString: String) {
        super.setDurationTimeString(id, index, durationTimeString)
        listeners?.let {
            it.setDurationTimeString(id, index, durationTimeString)
        }
    }

    /**
     * Relays the previous id and index reported by the player.
     */
    override fun setOldPosition(id: String, index: Int) {
        super.setOldPosition(id, index)
        listeners?.let {
            it.setOldPosition(id, index)
        }
    }

    /**
     * Relays video width and height so a screen can size its surface.
     */
    override fun setVideoSizeChanged(v: Int, h: Int) {
        super.setVideoSizeChanged(v, h)
        listeners?.let {
            it.setVideoSizeChanged(v, h)
        }
    }

    /**
     * The course type comes from the cached current live uid, not from courseid. With isInitList
     * true, the course list is fetched and the item after courseid is played. Otherwise the
     * course's own audio or ppt playlist is fetched and played.
     */
    private fun requestCourseInfo(courseid: String?, liveuids: String, isInitList: Boolean?) {
        AccountUtils.applyLiveStatus(this, AppCacheStore.getLiveStatus(AppCacheStore.getLiveuid()))
        var action: String? = null
        // Example: a cached live uid "courseid:12" gives type "2" and action "course-06"; with
        // isInitList true the action is "course-08" for either type.
        val livetype = if (AppCacheStore.getLiveuid()!!.startsWith("courseid:")) "2" else "1"
        if ("2" == livetype) {
            action = "course-06" // 课程回放
            if (isInitList == true) {
                action = "course-08"
            }
        } else {
            action = "course-07" // 直播回放
            if (isInitList == true) {
                action = "course-08"
            }
        }
        val jsonObject = JSONObject()
        // If a put throws, the trace is printed and the request is still sent with whatever fields
        // were added.
        try {
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("type", livetype)
            jsonObject.put(IntentKeys.COURSE_ID, courseid)
            jsonObject.put("liveuid", liveuids)
            jsonObject.put("trainid", "")
            jsonObject.put("memberid", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ServerApi.postSignedAction(action, this, jsonObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(s: String) {
                if (StringUtils.isEmptyOrNull(s)) return
                // The list branch acts only on type "2" and always returns, so a type "1" list
                // reply is ignored.
                if (isInitList == true) {
                    if ("2" == livetype) {
                        val classBean = JsonParser.fromJson(s, LIVENEW56::class.java)
                        if (classBean != null && "0" == classBean.status) {
                            val listenlist = classBean.listenlist
                            if (listenlist != null && listenlist.size > 0) {
                                val nowIndex =
                                    listenlist.indexOfFirst { courseid == it.liveuid }.coerceAtLeast(0)
                                val currVideoUrl =
                                    AppCacheStore.getAudioType("courseid:" + courseid)
                                val roomVideoId = currVideoUrl.startsWith("roomvideo:") //房间地址还是课程id
                                // On the last item there is no next course, so nothing plays.
                                if (nowIndex < listenlist.size - 1) {
                                    val nextClassBean = listenlist[nowIndex + 1]
                                    if ("audio" == nextClassBean.filetype) {
                                        AppCacheStore.saveLiveData(
                                            "courseid:" + courseid,
                                            "audio"
                                        )
                                        refreshPlayer(nextClassBean.liveuid)
                                    } else if ("newvideo" == nextClassBean.filetype) {
                                        // Example: a cached type "roomvideo:88" and a next room id
                                        // "88" keep "roomvideo:88". Note that the write goes under
                                        // the current courseid key, not the next one. A next item
                                        // whose filetype is neither "audio" nor "newvideo" is
                                        // skipped.
                                        if (roomVideoId && currVideoUrl.replace("roomvideo:","") == nextClassBean.courseroomid){
                                            //相同room，就不刷新
                                            AppCacheStore.saveLiveData("courseid:" + courseid,currVideoUrl)
                                        }else{
                                            AppCacheStore.saveLiveData("courseid:" + courseid,"video")
                                        }
                                        requestCoursePlay(nextClassBean.liveuid)
                                    }
                                }
                            } else {
                                // An empty or missing list clears the saved list with "".
                                AppCacheStore.saveZhuanquLists("")
                            }
                        }
                    }
                    return
                }
                val classBean = JsonParser.fromJson(s, LivePlayerInfo::class.java)
                var duration = 0
                var audioUrl = ""
                // A null parse result or any status other than "0" leaves everything unchanged.
                if (classBean != null && "0" == classBean.status) {
                    val liveMessageList: MutableList<ZhiboMessageBean> = ArrayList()
                    // -1 means no saved position, which the ppt branch replaces with a start
                    // slide.
                    var index = AppCacheStore.getLivePosition("courseid:" + courseid)
                    if ("ppt" == classBean.showtype) {
                        val pptlist = classBean.pptlist
                        if (pptlist != null && pptlist.size > 0) {
                            // With alllisten anything but "N" (case-insensitive) the start is
                            // slide 0. Otherwise it is the first slide marked free ("Y"), or 0 if
                            // none is. Example: alllisten "N" and isfree [N,N,Y] give index 2.
                            if (index == -1) {
                                for (i in pptlist.indices) {
                                    if (!"N".equals(
                                            classBean.alllisten,
                                            true
                                        )
                                    ) {
                                        index = 0
                                        break
                                    }
                                    if ("Y".equals(pptlist[i].isfree, true)) {
                                        index = i
                                        break
                                    }
                                }
                                if (index == -1) {
                                    index = 0
                                }
                            }
                            // The playlist holds every slide, and the total duration is the sum of
                            // their audiotime values. audioUrl is set only from the slide at
                            // index, so an index past the end leaves it "".
                            for (i in pptlist.indices) {
                                if (index == i) {
                                    audioUrl = pptlist[i].audiourl!!
                                }
                                duration += pptlist[i].audiotime!!.toInt()
                                val liveMessageData = ZhiboMessageBean()
                                liveMessageData.msg = pptlist[i].audiourl
                                liveMessageData.audiotime = pptlist[i].audiotime
                                // The id uses the file name between the last "/" and the last ".";
                                // example: ".../a1.mp3" for course 12 gives "courseid-12a1".
                                liveMessageData.msguid = "courseid-" + courseid + pptlist[i].audiourl?.substring(pptlist[i].audiourl!!.lastIndexOf("/") + 1 , pptlist[i].audiourl!!.lastIndexOf("."))
                                liveMessageData.msgtype = "audio"
                                liveMessageData.audioid = pptlist[i].audioid
                                liveMessageData.alllisten = classBean.alllisten
                                liveMessageData.listentime = pptlist[i].listentime
                                liveMessageData.isfree = pptlist[i].isfree
                                liveMessageList.add(liveMessageData)
                            }
                        }
                    } else {
                        // A non-ppt course is a one-item playlist built from audiourl and
                        // voicelength.
                        val liveMessageData = ZhiboMessageBean()
                        duration = classBean.voicelength!!.toInt()
                        audioUrl = classBean.audiourl!!
                        liveMessageData.msg = audioUrl
                        liveMessageData.audiotime = classBean.voicelength
                        liveMessageData.msguid = "courseid-" + courseid + audioUrl.substring(audioUrl!!.lastIndexOf("/") + 1 , audioUrl!!.lastIndexOf("."))
                        liveMessageData.msgtype = "audio"
                        liveMessageList.add(liveMessageData)
                    }
                    AppCacheStore.saveCurrAudioName("courseid:" + courseid, audioUrl)
                    // Marks the course as "audio", the type requestCoursePlay checks for its
                    // "roomvideo:" case.
                    AppCacheStore.saveLiveData("courseid:" + courseid, "audio")
                    AppCacheStore.saveUserLiveData("courseid:" + courseid)
                    AppCacheStore.saveLiveDataContent(
                        "courseid:" + courseid,
                        JsonParser.toJson(liveMessageList)
                    )
                    AppCacheStore.saveLiveBean(
                        "courseid:" + courseid,
                        classBean.roompic,
                        classBean.title,
                        classBean.courseroomname,
                        StringUtils.formatSecondsColon(duration.toString()),
                        0
                    )
                    val id = "courseid:" + courseid
                    val audioControl = audioControl
                    audioControl?.prepare(id,trainId,memberId, audioUrl, classBean.title)
                    // Plays from the slide chosen above, or the cached index for a one-item list.
                    audioControl?.playAt(index)
                }
            }

            override fun onFailure(s: String) {

            }
        })
    }

    /**
     * Fetches train-06 for the course and level, caches the parsed data under "qualifyData",
     * builds a video or audio playlist, and plays it.
     */
    private fun requestQualifyPlay(courseId: Int?, levelId: Int?){
        val jsonObject = JsonParser.createParams()
        jsonObject.put("courseId",courseId)
        jsonObject.put("levelId",levelId)
        ServerApi.postSignedData("train-06", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                if (StringUtils.isEmptyOrNull(s)) {
                    return
                }
                val b = JsonParser.parseResult(s,QualifyPlayInfo::class.java)
                if (b?.isSuccess() == true){
                    //处理数据
                    val classBean = QualifyPlayInfo()
                    val mData = b.data
                    val trainCourseModel: QualifyPlayModel? = mData?.trainCourseModel
                    val trainCoursePptList: List<QualifyPlayPptModel>? = mData?.trainCoursePptList
                    if (trainCourseModel!=null){
                        // levelId is copied onto the model before caching, so readers of
                        // "qualifyData" see the level that was requested.
                        trainCourseModel.levelId = levelId!!
                    }
                    classBean.trainCoursePptList = trainCoursePptList
                    classBean.trainCourseModel = trainCourseModel
                    AppCacheStore.saveShareData("qualifyData", JsonParser.toJson(classBean))
                    var time = 0
                    var index = -1
                    var audioUrl: String? = ""
                    val liveMessageList: MutableList<ZhiboMessageBean> = java.util.ArrayList()
                    // A "video" type needs a non-null model, which is why the model can be read
                    // without ?. in this branch. index stays -1 for video.
                    if ("video" == trainCourseModel?.type) {
                        val liveMessageData = ZhiboMessageBean()
                        liveMessageData.msg = trainCourseModel?.videoUrl
                        liveMessageData.msgtype = "video"
                        liveMessageData.msguid = "qualify-$courseId"
                        liveMessageData.audiotime = trainCourseModel?.duration.toString()
                        liveMessageList.add(liveMessageData)

                        time = trainCourseModel.duration
                        audioUrl = trainCourseModel?.videoUrl
                    }else{
                        // The cached item index picks the track to play and how much of the course
                        // counts as already heard.
                        index = AppCacheStore.getAudioPosition("qualify:" + courseId, "")
                        var audioHasPlayTime = 0
                        if (trainCoursePptList != null && trainCoursePptList.size > 0) {
                            for (i in trainCoursePptList.indices) {
                                time += trainCoursePptList[i]!!.audioTime
                                // Example: audio times [60,90,120] and index 2 give a total time
                                // of 270, a heard time of 150, and the third track's URL.
                                if (index > i) {
                                    audioHasPlayTime += trainCoursePptList[i]!!.audioTime
                                }
                                if (index == i) {
                                    audioUrl = trainCoursePptList[i]!!.audioUrl
                                }
                                val liveMessageData = ZhiboMessageBean()
                                liveMessageData.msg = trainCoursePptList[i]!!.audioUrl
                                liveMessageData.msgtype = "audio"
                                liveMessageData.msguid = "qualify-" + trainCoursePptList[i]!!.audioId
                                liveMessageData.audiotime = trainCoursePptList[i]!!.audioTime.toString()
                                liveMessageList.add(liveMessageData)
                            }
                        }
                        // Saved even when nothing plays below.
                        AppCacheStore.saveShareData("audioHasPlayTime", audioHasPlayTime)
                    }


                    // If the cached index matches no item, or the video URL is empty, audioUrl
                    // stays empty and nothing is cached or played, although "qualifyData" was
                    // already saved.
                    if (!StringUtils.isEmptyOrNull(audioUrl)) {
                        AppCacheStore.saveLiveDataContent(
                            "qualify:" + courseId,
                            JsonParser.toJson(liveMessageList)
                        )
                        AppCacheStore.saveAudioPosition("qualify:" + courseId, index, "")
                        AppCacheStore.saveLiveBean(
                            "qualify:" + courseId,
                            trainCourseModel?.courseRoomShareImg,
                            trainCourseModel?.title,
                            "执业培训",
                            StringUtils.formatSecondsColon(time.toString()),
                            0
                        )
                        val id = "qualify:" + courseId
                        val audioControl = audioControl
                        audioControl?.prepare(id,"", "", audioUrl, trainCourseModel?.title)
                        audioControl?.playAt(index)
                    }
                }
                else{
                    // On a non-success result the server's msg, if any, is shown as a toast.
                    b.msg?.let { ToastUtils.show(it) }
                }
            }
            override fun onFailure(s: String?) {

            }
        })
    }

    /**
     * Tells screens to refresh this id. Unless the course detail screen is in front, it also
     * fetches and plays the course itself; with no current activity, only the event is sent.
     */
    private fun  refreshPlayer(liveId: String?) {
        val refreshEvent = RefreshEvent2(true)
        refreshEvent.setLiveId(liveId)
        refreshEvent.setType("refreshPlayer")
        EventBus.getDefault().post(refreshEvent)
        if (ActivityCacheHelper.getInstance().currentActivity() != null) {
            val mContext = ActivityCacheHelper.getInstance().currentActivity()
            if (mContext?.javaClass != CourseDetailActivity::class.java) {
                // Passes false, so requestCourseInfo takes the playlist path and cannot come back
                // here through the list branch.
                requestCourseInfo(liveId, "",false)
            }
        }
    }

    companion object {
        /**
         * Shared by the service and all static helpers. It is null before onCreate and after
         * stopPlayback, and every helper checks it first.
         */
        var audioControl: AudioControl? = null
        /**
         * Only one listener is held. setListeners replaces the previous one, removePlayListener
         * clears it when it is the one held, and callbacks are dropped while it is null.
         */
        private var listeners: PlaybackListener? = null
        /**
         * One id shared by the foreground notification, showNotification and the cancel in
         * stopForegroundNotification.
         */
        const val NOTIFICATION_ID = 15
        const val CHANNEL_ID: String = "ssbd_play_notify"

        /**
         * Values matched in onStartCommand. An action with no branch there only raises the
         * foreground notification.
         */
        const val ACTION_VIDEO: String = "action_video"
        const val ACTION_INIT: String = "action_init"
        const val ACTION_NEW: String = "action_new"
        const val ACTION_INFO: String = "action_info"
        const val ACTION_QUALIFY: String = "action_qualify"
        const val ACTION_START: String = "action_start"
        const val ACTION_PAUSE_OR_CONTINUE: String = "action_pauseorcontinue"
        const val ACTION_FORWARD: String = "action_forward"
        const val ACTION_BACKWARD: String = "action_backward"
        const val ACTION_SPEED : String = "action_speed"
        const val ACTION_SEEK_START: String = "action_seek_start"
        const val ACTION_SEEK_DONE: String = "action_seek_done"
        const val ACTION_PAUSE: String = "action_pause"
        const val ACTION_END: String = "action_end"

        const val ACTION_CREATE_CHANNEL: String = "action_create_channel"

        @JvmStatic
        fun resumePlayback() {
            if (audioControl == null) {
                return
            }
            audioControl?.resume()
        }

        /**
         * Posts the same notification without the service. If the channel already exists, Android
         * keeps its first importance, so whichever of this and startForegroundNotification creates
         * it first decides it.
         */
        @JvmStatic
        fun showNotification(context: Context) {
            val mNotificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel = NotificationChannel(
                    CHANNEL_ID,
                    "普通通知",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                mNotificationManager.createNotificationChannel(mChannel)
            }
            val mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            mBuilder.setSmallIcon(R.drawable.app_icons)
            mBuilder.setAutoCancel(true)//设置点击一次后自动取消
            mBuilder.setSound(null)
            val notification = mBuilder.build()
            notification.flags = Notification.FLAG_AUTO_CANCEL
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
            mNotificationManager.notify(NOTIFICATION_ID, notification)
        }

        /**
         * Returns the player's item index, or 0 when there is no player.
         */
        @JvmStatic
        fun getCurrentPosition(): Int {
            return audioControl?.getIndex() ?: 0
        }

        /**
         * Returns whether the player is paused on liveId, or false without a player.
         */
        @JvmStatic
        fun isCurrentPlaying(liveId: String?): Boolean {
            return audioControl?.isPausedOn(liveId) ?: false
        }

        @JvmStatic
        fun isPlaying(liveId: String?): Boolean {
            return audioControl?.isPlayingOn(liveId) ?: false
        }

        @JvmStatic
        fun pausePlayback() {
            if (audioControl == null) {
                return
            }
            audioControl?.pause()
        }

        /**
         * The pause depends on liveId, but the release and the clearing of the reference always
         * happen once a player exists.
         */
        @JvmStatic
        fun stopPlayback(liveId: String?) {
            if (audioControl == null) {
                return
            }
            if (isPlaying(liveId)) {
                audioControl?.pause()
            }
            audioControl?.release()
            audioControl = null
        }

        @JvmStatic
        fun seekTo(seekProgress: Long) {
            if (audioControl == null) {
                return
            }
            audioControl?.seekTo(seekProgress)
        }

        @JvmStatic
        fun setListeners(listeners: PlaybackListener) {
            this.listeners = listeners
        }

        /**
         * On API 26+ this starts a foreground service, which obliges onStartCommand to call
         * startForeground; it does so for every non-empty action.
         */
        @JvmStatic
        fun sendAction(context: Context, action: String, bundle: Bundle) {
            val intent = Intent(context, PlayService::class.java)
            intent.action = action
            intent.putExtras(bundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Stops the player before the service. The stopPlayback in onDestroy then finds no player
         * and returns at once.
         */
        @JvmStatic
        fun stopService(context: Context) {
            stopPlayback(AppCacheStore.getLiveuid())
            context.stopService(Intent(context, PlayService::class.java))
        }

        // Names the screens use for the helpers above.
        @JvmStatic fun pause() = pausePlayback()
        @JvmStatic fun resume() = resumePlayback()
        /**
         * play() only resumes the current player; it does not start a new item.
         */
        @JvmStatic fun play() = resumePlayback()
        @JvmStatic fun isPaused(liveId: String?): Boolean = audioControl?.isPausedOn(liveId) ?: false
        @JvmStatic fun isCurrent(liveId: String?): Boolean = audioControl?.isCurrent(liveId) ?: false
        /** Stops and releases whatever is playing (the current play id). */
        @JvmStatic fun stop() = stopPlayback(AppCacheStore.getLiveuid())
        @JvmStatic fun stop(context: Context) = stopService(context)
        @JvmStatic fun startPlay(context: Context, action: String, bundle: Bundle) = sendAction(context, action, bundle)
        @JvmStatic fun addPlayListener(listener: PlaybackListener) = setListeners(listener)
        @JvmStatic fun register(listener: PlaybackListener) = setListeners(listener)
        /**
         * Compares by identity, so a listener removes itself only while it is still the registered
         * one, and a newer listener is kept.
         */
        @JvmStatic fun removePlayListener(listener: PlaybackListener) { if (listeners === listener) listeners = null }
    }
}
