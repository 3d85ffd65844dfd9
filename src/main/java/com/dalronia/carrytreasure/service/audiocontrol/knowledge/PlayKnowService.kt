/*
 * Runs audio playback as an Android service that is driven by intents. Callers use start() to send
 * an action string and a Bundle. onStartCommand reads the action and, for each one, checks the
 * shared PlaybackController: it then pauses, resumes, changes speed, seeks, or restarts playback
 * through playFromBundle. The controller sits in a companion field that onCreate sets, so the
 * static helpers fall back to defaults until the service exists. Playback callbacks arrive through
 * the PlaybackListener overrides and go on to the single registered PlayListener.
 */
package com.dalronia.carrytreasure.service.audiocontrol.knowledge

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import unnamed.LogUtil
import unnamed.PlaybackController
import unnamed.StringUtils
import unnamed.UserUtil

// 播放知识服务
class PlayKnowService : Service(), PlaybackController.PlaybackListener {
    /**
     * The companion holds state shared between the running service and static callers. Each helper
     * checks for a null controller first, so before onCreate runs it returns false or 0, or does
     * nothing.
     */
    companion object{
        var playbackController:PlaybackController? = null
        fun isCurrent(id:String?):Boolean{
            if (playbackController == null)
                return false
            return playbackController?.isCurrent(id)!!
        }

        fun isPlaying(id:String?):Boolean{
            if (playbackController == null)
                return false
            return playbackController?.isPlaying(id)!!
        }

        fun resume(){
            if (playbackController == null)
                return
            playbackController?.resume()
        }

        fun pausePlayer(){
            if (playbackController == null)
                return
            playbackController?.pause()
        }

        /**
         * Pauses before releasing. onDestroy also goes through this helper.
         */
        fun releasePlayer(){
            if (playbackController == null)
                return
            playbackController?.pause()
            playbackController?.release()
        }

        fun seekTo(pos:Long){
            if (playbackController == null)
                return
            playbackController?.seekTo(pos)
        }

        /**
         * Returns 0 when no controller exists yet, which a caller cannot tell apart from a real
         * position of 0.
         */
        fun getCurrentPosition():Int{
            if (playbackController == null)
                return 0
            return playbackController!!.currentPosition
        }

        /**
         * These values go into Intent.action through start(), and onStartCommand's when block
         * matches on them. Any other action string is ignored.
         */
        val actionStart = "action_start"
        val actionPauseOrContinue = "action_pauseorcontinue"
        val actionPause = "action_pause"
        val actionForward = "action_forward"
        val actionBackward = "action_backward"
        val actionSpeed = "action_speed"
        val actionSeekStart = "action_seek_start"
        val actionSeekDone = "action_seek_done"

        /**
         * The bundle's extras are copied into the intent. On API 26 and above,
         * startForegroundService is used, and onCreate answers it with startForeground on those
         * same versions.
         */
        fun start(context: Context, action:String, bundle: Bundle){
            val intent = Intent(context, PlayKnowService::class.java)
            intent.action = action
            intent.putExtras(bundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Only one listener is kept, so registering a new one replaces the old one. Forwarded
         * callbacks are skipped while it is null.
         */
        var playListener:PlayListener? = null

        fun registerListener(listener:PlayListener){
            this.playListener = listener
        }
    }

    /**
     * Each override below calls the interface default and then passes the same arguments unchanged
     * to playListener.
     */
    override fun setOldPosition(id: String, position: Int) {
        super.setOldPosition(id, position)
        playListener?.setOldPosition(id, position)
    }

    override fun setCurPositionTime(id: String, position: Int, curPositionTime: Long, curTime: Int) {
        super.setCurPositionTime(id, position, curPositionTime, curTime)
        playListener?.setCurPositionTime(id, position, curPositionTime, curTime)
    }

    override fun setCurTimeString(id: String, position: Int, curTimeString: String) {
        super.setCurTimeString(id, position, curTimeString)
        playListener?.setCurTimeString(id, position, curTimeString)
    }

    override fun setDurationTime(id: String, position: Int, durationTime: Long) {
        super.setDurationTime(id, position, durationTime)
        playListener?.setDurationTime(id, position, durationTime)
    }

    override fun setDurationTimeString(
        id: String,
        position: Int,
        durationTimeString: String
    ) {
        super.setDurationTimeString(id, position, durationTimeString)
        playListener?.setDurationTimeString(id, position, durationTimeString)
    }

    override fun setBufferedPositionTime(id: String, position: Int, bufferedPosition: Long) {
        super.setBufferedPositionTime(id, position, bufferedPosition)
        playListener?.setBufferedPositionTime(id, position, bufferedPosition)
    }

    override fun isPlay(id: String, position: Int, isPlay: Boolean, isEnd: Boolean) {
        super.isPlay(id, position, isPlay, isEnd)
        playListener?.isPlay(id, position, isPlay, isEnd)
    }

    override fun isLoading(id: String, position: Int, isLoading: Boolean) {
        super.isLoading(id, position, isLoading)
        playListener?.isLoading(id, position, isLoading)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * This ID is used both for creating the channel and for building the notification, so the two
     * must match.
     */
    private var channelId = "ssbd_play_notify"
    @SuppressLint("InvalidWakeLockTag")
    override fun onCreate() {
        super.onCreate()
        // Creates a low-importance channel and a notification with no sound. Then it calls
        // startForeground with ID 500 to put the service in the foreground after a
        // startForegroundService call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                channelId,
                "听学通",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(notificationChannel)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
            notificationBuilder.setAutoCancel(true)
            notificationBuilder.setSound(null)
            val notification = notificationBuilder.build()
            notification.flags = Notification.FLAG_AUTO_CANCEL
            startForeground(500, notification)
        }

        // Gets the controller from getInstance and registers this service as its listener. This is
        // how playback callbacks reach the overrides above and from there reach playListener.
        playbackController = PlaybackController.getInstance(this)
        playbackController?.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.i("ServiceStart", "PlayKnowService onStartCommand=")
        // An intent that is null or has an empty action is ignored, and nothing else happens for
        // that start.
        if (intent != null && !StringUtils.isEmpty(intent.action)) {
            val bundle = intent.extras!!
            when (intent.action) {
                actionStart -> {
                    playFromBundle(bundle!!)
                }
                // Forward reads the saved position from UserUtil, adds 15000 and clamps the result
                // to the duration. It saves that, then plays again so the saved position is used.
                // For example, a position of 50000 with a duration of 60000 gives 65000, so 60000
                // is saved. This happens only when canSeek(true, 15000) returns true.
                actionForward -> {
                    val liveuid = bundle!!.getString("liveuid")
                    val trainid = bundle.getString("trainid")
                    if (playbackController?.canSeek(true, 15000)!!){
                        var curProcess = UserUtil.getPosition(this, liveuid, trainid)
                        val newProcess = curProcess + 15000
                        if (newProcess>=playbackController?.duration!!){
                            UserUtil.savePosition(this, liveuid, playbackController?.duration!!, trainid)
                        }else{
                            curProcess = newProcess
                            UserUtil.savePosition(this, liveuid, curProcess, trainid)
                        }

                        playFromBundle(bundle!!)
                    }
                }
                // Backward subtracts 15000 and clamps at 0. For example, 10000 becomes -5000, so 0
                // is saved. After saving, it replays from the bundle. Nothing happens unless
                // canSeek(false, 15000) returns true.
                actionBackward -> {
                    val liveuid = bundle!!.getString("liveuid")
                    val trainid = bundle.getString("trainid")
                    if (playbackController?.canSeek(false, 15000)!!){
                        var curProcess = UserUtil.getPosition(this, liveuid, trainid)
                        curProcess -= 15000
                        if (curProcess<=0){
                            UserUtil.savePosition(this, liveuid, 0, trainid)
                        }else
                            UserUtil.savePosition(this, liveuid, curProcess, trainid)

                        playFromBundle(bundle!!)
                    }
                }
                // If isCurrent(liveuid) is true, only the speed changes. Otherwise, when isPlaying
                // is true the controller resumes and then sets the speed. When both are false, it
                // replays from the bundle, and the speed value is not applied in that branch.
                actionSpeed ->{
                    val liveuid = bundle!!.getString("liveuid")
                    val speed = bundle!!.getFloat("speed")
                    if (playbackController?.isCurrent(liveuid)!!){
                        playbackController?.setSpeed(speed)
                    }else{
                        if (playbackController?.isPlaying(liveuid)!!){
                            playbackController?.resume()
                            playbackController?.setSpeed(speed)
                        }else
                            playFromBundle(bundle!!)
                    }
                }
                // If isCurrent is true, it pauses. Otherwise it resumes when isPlaying is true, or
                // replays from the bundle when both are false.
                actionPauseOrContinue ->{
                    val liveuid = bundle!!.getString("liveuid")
                    if (playbackController?.isCurrent(liveuid)!!){
                        playbackController?.pause()
                    }else{
                        if (playbackController?.isPlaying(liveuid)!!)
                            playbackController?.resume()
                        else
                            playFromBundle(bundle!!)
                    }
                }
                // Pauses only when isCurrent(liveuid) is true. In every other case the intent has
                // no effect.
                actionPause ->{
                    val liveuid = bundle!!.getString("liveuid")
                    if (playbackController?.isCurrent(liveuid)!!){
                        playbackController?.pause()
                    }
                }
                // When isCurrent is true, nothing happens. Otherwise the same resume-or-replay
                // choice as the pause/continue action is made, so that a later seekTo applies to
                // this item.
                actionSeekStart ->{
                    val liveuid = bundle!!.getString("liveuid")
                    if (!playbackController?.isCurrent(liveuid)!!){
                        // 如果liveuid不是当前live，而是其他的，需要play更改一下url
                        if (playbackController?.isPlaying(liveuid)!!)
                            playbackController?.resume()
                        else
                            playFromBundle(bundle!!)
                    }
                }
                // Seeks directly to the value under "seekprogress", and Bundle.getLong gives 0 if
                // that key is absent. No liveuid check is made here.
                actionSeekDone ->{
                    val progress = bundle!!.getLong("seekprogress")
                    playbackController?.seekTo(progress)
                }
            }
        }
        // START_NOT_STICKY tells the system not to recreate this service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY
    }

    /**
     * Calls play with the liveuid and url, then setPosition. The position defaults to -1 when the
     * bundle has no "position" key. Forward and backward rely on this to restart playback after
     * saving a new position.
     */
    fun playFromBundle(bundle: Bundle){
        val liveuid = bundle.getString("liveuid")
        val trainid = bundle.getString("trainid")
        val memberid = bundle.getString("memberid")
        val url = bundle.getString("url")
        val coursename = bundle.getString("coursename")
        val position = bundle.getInt("position", -1)
        playbackController?.play(liveuid, url)
        playbackController?.setPosition(position)
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs. The signatures match the PlaybackListener callbacks forwarded above.
     */
    interface PlayListener{
        fun setOldPosition(id: String, position: Int){}

        fun setCurPositionTime(id: String, position: Int, curPositionTime: Long, curTime: Int){}

        fun setCurTimeString(id: String, position: Int, curTimeString: String){}

        fun setDurationTime(id: String, position: Int, durationTime: Long){}

        fun setDurationTimeString(id: String, position: Int, durationTimeString: String){}

        fun setBufferedPositionTime(id: String, position: Int, bufferedPosition: Long){}

        fun isPlay(id: String, position: Int, isPlay: Boolean, isEnd: Boolean){}

        fun isLoading(id: String, position: Int, isLoading: Boolean){}
    }
}
