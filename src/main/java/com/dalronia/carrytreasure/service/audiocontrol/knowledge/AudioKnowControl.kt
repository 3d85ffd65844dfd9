/*
 * Plays audio messages, keyed by an id and a list index, through one ExoPlayer held by a lazily
 * created singleton. Callers set a source with playSource, start it with startPlaying, and then
 * drive it with pausePlayback, resume, seekTo and seekRelative, each of which reports play state
 * to the single Listener. The progressRunnable reschedules itself on the handler and reads
 * position, duration and buffered position. It stores them per id through AppCacheStore and pushes
 * formatted times to the listener. When the player is idle or ended, the runnable marks the item
 * completed, and playNextMessage may post a PlayIndexEvent for the next message. The paused,
 * completed and closed flags decide whether seeks, resumes and auto-advance act.
 */
package com.dalronia.carrytreasure.service.audiocontrol.knowledge

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import java.util.Formatter
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.greenrobot.eventbus.EventBus
import unnamed.AppCacheStore
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.PlayIndexEvent
import unnamed.StringUtils
import unnamed.ViewUtils

class AudioKnowControl private constructor() {
    private var handler: Handler? = null
    private var formatBuilder: StringBuilder? = null
    private var formatter: Formatter? = null
    /**
     * These start at length 0 from init() and are doubled by progressRunnable whenever a new ad
     * group finds no free slot; entries past the count found in one run keep older values.
     */
    private var adGroupTimes: LongArray? = null
    private var playedAdGroups: BooleanArray? = null
    private var adGroupTimesBuffer: LongArray? = null
    private var playedAdGroupsBuffer: BooleanArray? = null
    /**
     * Scratch objects refilled by timeline.getWindow/getPeriod in progressRunnable; getDurationMs
     * reads window, so it reflects the last window the runnable loaded.
     */
    private var window: Timeline.Window? = null
    private var period: Timeline.Period? = null
    private var player: ExoPlayer? = null
    private var listener: Listener? = null

    private var context: Context? = null
    private var url: String? = null
    // 播放的下标
    private var index: Int = 0

    private var currentId: String? = ""

    // 当前音频是否需要继续播放
    private var paused = false
    /**
     * Set true only by progressRunnable's idle/ended branch and cleared by startPlaying,
     * pausePlayback and resume; while true, isPlayingTarget and shouldResume both return false.
     */
    private var completed = false
    //界面是否要关闭了
    private var closed = false

    /**
     * Because the constructor runs init(), the player, handler and scratch arrays exist as soon as
     * getInstance first returns.
     */
    init {
        init()
    }

    companion object {
        @Volatile
        private var instance: AudioKnowControl? = null

        // 双重校验锁获取单例
        @JvmStatic
        fun getInstance(): AudioKnowControl {
            return instance ?: synchronized(this) {
                instance ?: AudioKnowControl().also { instance = it }
            }
        }
    }

    //提供外部调用播放
    fun playSource(id: String?, url: String?) {
        // Switching to a different id pauses whatever is audible first, so the listener receives
        // an isPlay(false) for the old id before the new source is prepared. Another message of
        // the same id (a new url) clears the position saved under the id, which is the previous
        // message's, so startPlaying starts the new one from its beginning.
        if (currentId != id) {
            if (isPlayingTarget(currentId)) pausePlayback()
        } else if (this.url != url) {
            AppCacheStore.saveListenPosition(id, 0L, "")
        }

        // The url and id are stored even when the player is null, so isCurrentId and the listener
        // callbacks already use the new id.
        this.url = url
        this.currentId = id
        player?.let {
            ViewUtils.prepareSource(context, it, Uri.parse(url))
            setPlaybackSpeed(AppCacheStore.getPlaySpeed())
        }
    }

    /**
     * A changed index pauses the current id first, so the listener gets isPlay(false) for the old
     * index before it gets isPlay(true) for the new one.
     */
    fun startPlaying(index: Int) {
        if (this.index != index) {
            if (isPlayingTarget(currentId)) pausePlayback()
        }
        this.index = index

        player?.let {
            // In STATE_IDLE only a log line is written, and play() is still called below; after
            // STATE_ENDED the player is moved to 0 so play() restarts from the beginning.
            if (it.playbackState == Player.STATE_IDLE) {
                LogUtil.e("audioKnowledgeControl", "onStart do nothing")
            } else if (player?.playbackState == Player.STATE_ENDED) {
                player?.seekTo(0)
            }
            player?.play()
            // The saved position is applied after play() is called. A stored value of 0, which
            // playNextMessage writes on completion and playSource for another message of the same
            // id, means the item starts from the beginning.
            val pro = AppCacheStore.getListenPosition(currentId, "")
            if (pro > 0L){
                LogUtil.d("knowledgeProgress",pro.toString())
                seekTo(pro)
            }
            completed = false
            paused = false
            listener?.isPlay(currentId!!, index, true,false)
        }

    }


    /**
     * Reached from progressRunnable once the player has ended. It scans the stored message list
     * from index+1 and posts a PlayIndexEvent for the first entry with a non-empty msg. Example:
     * index 2, five messages, msg of entry 3 empty and entry 4 non-empty, so PlayIndexEvent(4,
     * true) is posted. Nothing is posted when index is the last entry.
     */
    fun playNextMessage() {
        LogUtil.d("knowledgeProgress1","complete，界面是否关闭："+closed)
        if (closed) return
        // The zero position is saved before any early return below, so the finished item starts
        // from its beginning the next time startPlaying runs.
        AppCacheStore.saveListenPosition(currentId,0L,"")
        val msgStr = AppCacheStore.getMessageJson(currentId)
        if (StringUtils.isEmpty(msgStr)) return
        val podcastMsg = JsonParser.parseList(msgStr,ZhiboMessageBean::class.java)
        //根据这个下标播放下一个
        podcastMsg?.let {
            if (podcastMsg.size > 0) {
                if (index == podcastMsg.size - 1) return
                //从当前下标继续往下遍历
                for (i in index+1 until podcastMsg.size) {
                    if (!StringUtils.isEmpty(podcastMsg[i].msg)) {
                        //找到之后，就去抛送给界面播放
                        EventBus.getDefault().post(
                            PlayIndexEvent(i,true)
                        )
                        return
                    }
                }
            }
        }

    }

    //释放播放内存
    fun releasePlayer() {
        player?.release()
        instance = null
    }

    /**
     * Setting closed makes playNextMessage on this object return early; a controller built later
     * starts with closed false.
     */
    fun setClosedAndRelease(closed:Boolean){
        this.closed = closed
        player?.release()
        instance = null
    }
    /**
     * Does nothing when the player is null. Setting paused lets shouldResume, and therefore
     * seekRelative, resume this id later.
     */
    fun pausePlayback() {
        player?.let {
            it.pause()
            paused = true
            completed = false
            listener?.isPlay(currentId!!, index, false,false)
        }

    }

    /**
     * Posting progressRunnable updates the stored position and the listener's times at once rather
     * than at the next tick.
     */
    fun seekTo(position: Long) {
        player?.seekTo(position)
        handler?.post(progressRunnable)
    }

    // 设置倍速播放
    fun setPlaybackSpeed(speed: Float) {
        player?.setPlaybackParameters(PlaybackParameters(speed))
    }

    fun isCompleted(): Boolean {
        return completed
    }
    fun isClosed(): Boolean {
        return closed
    }

    fun isPaused(): Boolean {
        return paused
    }


    fun isCurrentId(id: String): Boolean {
        return id == currentId
    }

    /**
     * Unlike startPlaying, this does not seek to the saved position; playback continues from where
     * the player stopped.
     */
    fun resume() {
        player?.let {
            it.play()
            setPlaybackSpeed(AppCacheStore.getPlaySpeed())
            paused = false
            completed = false
            listener?.isPlay(currentId!!, index, true,false)
        }
    }

    // 前进或者后退
    fun seekRelative(isForward: Boolean, time: Int) : Boolean {
        var error = false
        var pro: Long = 0
        if (isPlayingTarget(currentId)) {
            // 如果是前进时间，那么要判断前进后的时间是否大于音频总时长
            if (isForward) {
                pro = getPositionMs() + time
            } else {
                // 如果是后退时间，那么要判断后退后的时间是否小于0
                pro = getPositionMs() - time
            }
            if (pro <= 0) {
                pro = 0
            } else {
                if (pro >= getDurationMs()) {
                    pro = getDurationMs()
                }
            }
            seekTo(pro)
        } else {
            // Paused, same id and not completed: playback resumes first, so the seek below applies
            // to a playing item.
            if (shouldResume(currentId)) {
                error = false
                resume()
                // 如果是前进时间，那么要判断前进后的时间是否大于音频总时长
                if (isForward) {
                    pro = getPositionMs() + time
                } else {
                    // 如果是后退时间，那么要判断后退后的时间是否小于0
                    pro = getPositionMs() - time
                }
                if (pro <= 0) {
                    pro = 0
                } else {
                    if (pro >= getDurationMs()) {
                        pro = getDurationMs()
                    }
                }
                seekTo(pro)
            } else {
                error = true
            }
        }
        try {
            // The stored seconds use the same half-up rounding as the progress loop. Nothing is
            // stored on the error path.
            val settime = ((pro + 500) / 1000)
            if (!error) AppCacheStore.saveListenSeconds(currentId,settime.toDouble().roundToInt(),"")
        } catch (e:Exception) {
            LogUtil.d("AudioControl","记录听课时长出错")
        }
        return error
    }
    fun init() {
        context = AppApplication.getApp().applicationContext
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        formatBuilder = StringBuilder()
        formatter = Formatter(formatBuilder!!, Locale.getDefault())
        adGroupTimes = LongArray(0)
        playedAdGroups = BooleanArray(0)
        adGroupTimesBuffer = LongArray(0)
        playedAdGroupsBuffer = BooleanArray(0)
        period = Timeline.Period()
        window = Timeline.Window()
        player = ViewUtils.createPlayer(context)
        // With CLOSEST_SYNC, seeks land on the nearest sync point, so the position after seekTo
        // can differ from the one requested.
        player?.pause()
        player?.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        addPlayerListener()
    }

    // 检查所有币控制是否在播放中
    fun isPlayingTarget(id: String?): Boolean {
        return if (completed) {
            false
        } else (player?.let {
            it.isPlaying && isCurrentId(id!!)
        } == true)
    }


    /**
     * This is true only when the item is paused, the id matches and the item has not completed.
     */
    fun shouldResume(id: String?): Boolean {
        if (paused) {
            if (isCurrentId(id!!) && !completed) {
                return true
            }
        }
        return false
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setCompleted(completed: Boolean) {
        this.completed = completed
    }
    fun setClosed(closed: Boolean) {
        this.closed = closed
    }

    /**
     * The runnable and seekTo post to whatever handler is set here; with null, no progress updates
     * run.
     */
    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs.
     */
    interface Listener {
        //此为旧——position
        fun setOldPosition(id: String, index: Int) {}

        //设置当前播放时间
        fun setCurTimeString(id: String, index: Int, curTimeString: String) {}

        //设置总时间
        fun setDurationTimeString(id: String, index: Int, durationTimeString: String) {}

        //设置缓冲时长
        fun setBufferedPositionTime(id: String, index: Int, bufferedPositionTime: Long) {}

        fun setCurPositionTime(id: String, index: Int, curPositionTime: Long, realSeconds: Int) {}

        fun setDurationTime(id: String, index: Int, durationTime: Long) {}

        fun isLoading(id: String, index: Int, isLoading: Boolean) {}

        //是否播放中
        fun isPlay(id: String, index: Int, isPlay: Boolean, canPlayForward: Boolean) {}
    }


    /**
     * C.usToMs keeps C.TIME_UNSET as it is, so an unknown duration is returned as TIME_UNSET
     * rather than as a millisecond count.
     */
    fun getDurationMs(): Long {
        return C.usToMs(window!!.durationUs)
    }

    fun getHandler(): Handler? {
        return handler
    }

    fun getIndex(): Int {
        return index
    }

    fun getPositionMs(): Long {
        // contentPosition is the position in the content, not in any ad being played.
        return player!!.contentPosition
    }

    /**
     * Each run reads the playback position, stores it per id, updates the listener and reschedules
     * itself, or stops once the player is idle or ended.
     */
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            val timeline = player!!.currentTimeline
            var adGroupCount = 0
            var windowTimeUs: Long = 0
            var windowPositionMs: Long = 0
            if (!timeline.isEmpty) {
                val windowIndex = player!!.currentWindowIndex
                val firstWindowIndex = windowIndex
                val lastWindowIndex = windowIndex
                // First and last window index are both the current window, so the loop runs at
                // most once and windowPositionMs stays 0; curtime below therefore equals
                // contentPosition.
                for (i in firstWindowIndex..lastWindowIndex) {
                    if (i == windowIndex) {
                        windowPositionMs = C.usToMs(windowTimeUs)
                    }
                    timeline.getWindow(i, window!!)
                    // A window of unknown length ends the scan, so its ad groups are not
                    // collected.
                    if (window?.durationUs == C.TIME_UNSET) {
                        break
                    }
                    for (j in window!!.firstPeriodIndex..window!!.lastPeriodIndex) {
                        timeline.getPeriod(j, period!!)
                        val periodAdGroupCount = period!!.adGroupCount
                        for (adGroupIndex in 0 until periodAdGroupCount) {
                            var adGroupTimeInPeriodUs: Long = period!!.getAdGroupTimeUs(adGroupIndex)
                            // An ad group at the end of the source is placed at the period's
                            // duration, and it is skipped when that duration is unknown.
                            if (adGroupTimeInPeriodUs == C.TIME_END_OF_SOURCE) {
                                if (period!!.durationUs == C.TIME_UNSET) {
                                    continue
                                }
                                adGroupTimeInPeriodUs = period!!.durationUs
                            }
                            val adGroupTimeInWindowUs: Long =
                                period!!.positionInWindowUs + adGroupTimeInPeriodUs
                            // Only ad groups inside the window are kept, at window-relative
                            // milliseconds.
                            if (adGroupTimeInWindowUs >= 0 && adGroupTimeInWindowUs <= window!!.durationUs) {
                                if (adGroupTimes!!.size == adGroupCount) {
                                    val newLength =
                                        if (adGroupTimes!!.size == 0) 1 else adGroupTimes!!.size * 2
                                    adGroupTimes = adGroupTimes!!.copyOf(newLength)
                                    playedAdGroups =
                                        playedAdGroups!!.copyOf(newLength)
                                }
                                adGroupTimes!![adGroupCount] = C.usToMs(windowTimeUs + adGroupTimeInWindowUs)
                                playedAdGroups!![adGroupCount] = period!!.hasPlayedAdGroup(adGroupIndex)
                                adGroupCount++
                            }
                        }
                    }
                    windowTimeUs += window!!.durationUs
                }
            }
            // Holds milliseconds despite its name. When the timeline is empty, window keeps the
            // values from the previous run.
            val durationUs = C.usToMs(window!!.durationUs)
            val curtime = player!!.contentPosition + windowPositionMs
            val bufferedPositionMs = windowPositionMs + player!!.contentBufferedPosition
            val durationBugfixMs = 1000
            // Half-up rounding to seconds: 12499 ms gives 12, 12500 ms gives 13.
            val realSeconds = ((curtime + durationBugfixMs/2) / durationBugfixMs).toDouble().roundToInt()
            AppCacheStore.saveListenSeconds(currentId,realSeconds,"")

            LogUtil.d("knowledgeProgress0", curtime.toString())
            // The position saved on each tick is what startPlaying later seeks to.
            AppCacheStore.saveListenPosition(currentId, curtime, "")
            AppCacheStore.saveDuration(currentId,durationUs)
            if (listener != null) {
                listener?.setCurTimeString(currentId!!, index,
                    Util.getStringForTime(formatBuilder!!, formatter!!, curtime)
                )
                listener?.setDurationTimeString(currentId!!, index,
                    Util.getStringForTime(formatBuilder!!, formatter!!, durationUs)
                )
                listener?.setBufferedPositionTime(currentId!!, index, bufferedPositionMs)
                listener?.setCurPositionTime(currentId!!, index,curtime,realSeconds)
                listener?.setDurationTime(currentId!!, index, durationUs)
                listener?.isPlay(currentId!!, index, player!!.isPlaying,false)
            }

            // Removing pending copies first means posts from seekTo and onIsLoadingChanged
            // collapse into one scheduled loop.
            handler?.removeCallbacks(this)
            val playbackState = if (player == null) Player.STATE_IDLE else player!!.playbackState
            if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
                var delayMs: Long
                if (player!!.isPlaying && playbackState == Player.STATE_READY) {
                    val playbackSpeed: Float = player!!.playbackParameters.speed
                    if (playbackSpeed > 0.1f) {
                        if (playbackSpeed <= 5.0f) {
                            val mediaTimeDelayMs: Long = 1000L
                            // The update period in media time is 1000 ms divided by the rounded
                            // inverse of the speed, at least 1. At speed 0.5 that is 1000/2 = 500;
                            // at speed 0.4, 1/0.4 = 2.5 rounds to 3, giving 333; at speed 2, 0.5
                            // rounds to 1, giving 1000.
                            val mediaTimeUpdatePeriodMs = mediaTimeDelayMs / max(1L,
                                (1 / playbackSpeed).roundToLong()
                            )
                            val mediaTimeUntilNextFullSecondMs =
                                mediaTimeUpdatePeriodMs - curtime % mediaTimeUpdatePeriodMs
                            // The next tick is aimed at the next period boundary, skipping one
                            // that is under a fifth of a period away. At speed 1, curtime 12300
                            // gives 700 ms, and curtime 12900 gives 100 + 1000 = 1100 ms. The
                            // delay is then divided by the speed to get wall-clock time.
                            delayMs =
                                if (mediaTimeUntilNextFullSecondMs < mediaTimeUpdatePeriodMs / 5) {
                                    mediaTimeUntilNextFullSecondMs + mediaTimeUpdatePeriodMs
                                } else {
                                    mediaTimeUntilNextFullSecondMs
                                }
                            if (playbackSpeed != 1f) {
                                delayMs = (delayMs / playbackSpeed).toLong()
                            }
                        } else {
                            // Above 5x the delay is a fixed 200 ms, at or below 0.1x it is 1000
                            // ms, and it is also 1000 ms while paused or buffering.
                            delayMs = 200
                        }
                    } else{
                        delayMs = 1000L
                    }
                } else {
                    delayMs = 1000L
                }
                handler?.postDelayed(this, delayMs)
            } else {
                LogUtil.i("onPlayerStateChanged","在thread中走了完成方法")
                listener?.isPlay(currentId!!, index, player!!.isPlaying,true)
                completed = true
                paused = false
                if(playbackState != Player.STATE_IDLE){
                    playNextMessage()
                }
            }
        }
    }

    /**
     * Of these overrides, only onIsLoadingChanged does anything. The start of loading posts
     * progressRunnable, which restarts the loop after play or prepare, and the listener is told of
     * every change in loading state.
     */
    private fun addPlayerListener() {
        player?.addListener(object : Player.Listener {
            override fun onIsLoadingChanged(isLoading: Boolean) {
                if (isLoading) handler?.post(progressRunnable)
                if (listener != null) {
                    listener?.isLoading(currentId!!, index, isLoading)
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {

            }

            override fun onPlaybackStateChanged(playbackState: Int) {

            }

            override fun onPlayerError(error: PlaybackException) {

            }
        })
    }
}
