/*
 * Drives one shared ExoPlayer for message-list audio, courses and qualification courses, tracks
 * listen progress and chooses what plays next. Callers resolve a source with prepare and then
 * start it with stop or playAt, while pause, resume, seekBy and setSpeed act on the same player.
 * Two main-thread tickers share the same state. progressTask is posted when loading starts; it
 * saves position and listen time and feeds the PlaybackListener. playCheckTask counts one listened
 * second per tick. When progressTask sees the ended state it calls onPlayEnded, which branches on
 * the currentId prefix to advance through prepare, PlayService actions or EventBus events.
 */
package com.dalronia.carrytreasure.service.audiocontrol

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import com.dalronia.carrytreasure.activity.version7.QualifyPlayActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version7.QualifyCListInnerModel
import com.dalronia.carrytreasure.bean.version7.QualifyPlayInfo
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.service.AudioDownLoadService
import java.io.File
import java.util.Arrays
import java.util.Formatter
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityCacheHelper
import unnamed.AppCacheStore
import unnamed.JsonUtil
import unnamed.Logger
import unnamed.MessagePlayEvent
import unnamed.MessageTimeUtil
import unnamed.PlayReporter
import unnamed.PlayerUtil
import unnamed.QualifyHelper
import unnamed.QualifyPlayEvent
import unnamed.StorageUtil
import unnamed.TextUtil

/**
 * The constructor is private, so getInstance is the only way to obtain a control, and the init
 * block builds the player straight away.
 */
class AudioControl private constructor() {
    /**
     * Every callback has an empty default body, so an implementer overrides only what it needs;
     * the progress callbacks carry currentId and the index so a receiver can ignore updates meant
     * for other items.
     */
    interface PlaybackListener {
        fun setCurTimeString(id: String, index: Int, curTimeString: String) {}
        fun setDurationTimeString(id: String, index: Int, durationTimeString: String) {}
        fun setBufferedPositionTime(id: String, index: Int, bufferedPosition: Long) {}
        fun setCurPositionTime(id: String, index: Int, position: Long, listenTime: Int) {}
        fun setDurationTime(id: String, index: Int, position: Long) {}
        fun isPlay(id: String, index: Int, isplay: Boolean, isPlayEnd: Boolean) {}
        fun setOldPosition(id: String, oldIndex: Int) {}
        fun isLoading(id: String, index: Int, loading: Boolean) {}
        fun setVideoSizeChanged(width: Int, height: Int) {}
        /**
         * prepare calls this before each new source is applied and passes the live player.
         */
        fun getPlayer(player: ExoPlayer) {}
    }

    private var appContext: Context? = null
    private var player: ExoPlayer? = null
    /**
     * Scratch Window and Period objects are reused by progressTask on every tick instead of being
     * allocated again; getDuration reads this window's duration as the last tick left it.
     */
    private var window: Timeline.Window? = null
    private var period: Timeline.Period? = null
    /**
     * initialize binds all three handlers to the main looper, so the tickers run on the same
     * thread as the player listener callbacks.
     */
    private var progressHandler: Handler? = null
    private var playCheckHandler: Handler? = null
    private var releaseHandler: Handler? = null
    private var listener: PlaybackListener? = null

    /**
     * The prefix of currentId selects behaviour throughout: "courseid:", "livecourseid:" and
     * "qualify:" each have their own paths, and any other id is handled as a message-list item.
     */
    private var currentId: String = ""
    private var trainId: String? = ""
    private var currentExtra: String? = ""
    private var memberId: String? = ""
    /**
     * This is the position in the current message list or slide list; a value of -1 keeps prepare
     * from starting a background download.
     */
    private var index: Int = 0
    private var mediaUrl: String? = null
    /**
     * When true, stop seeks to the saved position after starting. stop then sets it back to true,
     * so a false value skips only one resume.
     */
    private var resumeOnStart: Boolean = true
    /**
     * prepare sets this to false for rtmp sources, which turns setSpeed into a no-op.
     */
    private var speedEnabled: Boolean = true
    /**
     * Set true when progressTask sees the ended state; while it is true, isPlayingOn and
     * isPausedOn both return false. pause, stop and resume clear it.
     */
    private var suspended: Boolean = false
    /**
     * When true, the next onPlayWhenReadyChanged callback skips its play or pause report and
     * clears the flag, so a change started by pause, stop or resume is not reported again by the
     * callback.
     */
    private var suppressEvents: Boolean = true

    /**
     * Shared buffer and formatter for Util.getStringForTime, used for both time strings on each
     * progress tick.
     */
    private var stringBuilder: StringBuilder? = null
    private var formatter: Formatter? = null
    /**
     * progressTask fills these marker arrays. Both grow together by doubling (0, 1, 2, 4 ...)
     * whenever the next marker index reaches their length, so they always stay the same size.
     */
    private var positionsMs: LongArray? = null
    private var playedFlags: BooleanArray? = null
    private var cachedPositionsMs: LongArray? = null
    private var cachedPlayedFlags: BooleanArray? = null

    companion object {
        @Volatile
        private var instance: AudioControl? = null

        @JvmStatic
        fun getInstance(): AudioControl {
            val current = instance
            if (current != null) return current
            // The second read inside the lock covers a thread that built the instance between the
            // first read and taking the lock.
            return synchronized(this) {
                val again = instance
                if (again != null) again else AudioControl().also { instance = it }
            }
        }
    }

    /**
     * This runs before playCheckTask and progressTask are initialized, because it comes first in
     * declaration order. That works because the listener attached here reads progressTask only
     * when a callback fires.
     */
    init {
        initialize()
    }

    /**
     * Reposts itself every 1000 ms until it is removed, and adds one second to the stored listen
     * duration on each tick while the current item plays and is not suspended. It is removed by
     * prepare on an id change, by pause, by release, and by the pause, ended and error callbacks;
     * stop removes it before posting it again.
     */
    private val playCheckTask = object : Runnable {
        override fun run() {
            if (isPlayingOn(currentId)) {
                AppCacheStore.incrementListenDuration()
            }
            getPlayCheckHandler()?.postDelayed(this, 1000)
        }
    }

    private val progressTask: Runnable = object : Runnable {
        // Read only once, when the task object is built, not on each run; the report check below
        // measures elapsed seconds from this value.
        val listenTimeAtStart: Int = AppCacheStore.getListenTime(currentId, trainId)
        override fun run() {
            var position = 0L
            val timeline = player?.currentTimeline
            if (timeline != null && !timeline.isEmpty) {
                val windowIndex = player?.currentWindowIndex!!
                var durationUs = 0L
                var windowCount = 0
                // The range holds only the current window. When j equals it, durationUs is still
                // 0, so position becomes 0, and the loop goes on to fill the ad-group marker
                // arrays for that window.
                for (j in windowIndex..windowIndex) {
                    if (j == windowIndex) {
                        position = C.usToMs(durationUs)
                    }
                    timeline.getWindow(j, window!!)
                    if (window!!.durationUs == C.TIME_UNSET) {
                        break
                    }
                    for (i in window!!.firstPeriodIndex..window!!.lastPeriodIndex) {
                        timeline.getPeriod(i, period!!)
                        val groupCount = period!!.adGroupCount
                        for (adGroupIndex in 0 until groupCount) {
                            var estimatedDuration = period!!.getAdGroupTimeUs(adGroupIndex)
                            var markerIndex = windowCount
                            // A group time of Long.MIN_VALUE places the group at the end of the
                            // period. If the period's duration is unknown, that group is skipped.
                            if (estimatedDuration == Long.MIN_VALUE) {
                                if (period!!.durationUs == C.TIME_UNSET) {
                                    continue
                                }
                                estimatedDuration = period!!.durationUs
                            }
                            val estimatedRemovedDuration = estimatedDuration + period!!.positionInWindowUs
                            // Only markers inside the window's duration are recorded; windowCount
                            // carries markerIndex forward so that later groups append after them.
                            if (estimatedRemovedDuration >= 0L && estimatedRemovedDuration <= window!!.durationUs) {
                                if (markerIndex == positionsMs!!.size) {
                                    val newLength = if (positionsMs!!.size == 0) 1 else positionsMs!!.size * 2
                                    positionsMs = Arrays.copyOf(positionsMs, newLength)
                                    playedFlags = Arrays.copyOf(playedFlags, newLength)
                                }
                                positionsMs!![markerIndex] = C.usToMs(durationUs + estimatedRemovedDuration)
                                playedFlags!![markerIndex] = period!!.hasPlayedAdGroup(adGroupIndex)
                                markerIndex++
                            }
                            windowCount = markerIndex
                        }
                    }
                    durationUs += window!!.durationUs
                }
            } else {
                position = 0L
            }
            // The duration comes from the scratch window; on an empty timeline it keeps whatever
            // an earlier tick left there.
            val durationMs = C.usToMs(window!!.durationUs)
            val contentPosition = player?.contentPosition!! + position
            val bufferedPosition = position + player?.contentBufferedPosition!!
            // Long division truncates to whole seconds, so 12,900 ms gives 12.
            val timeStampSecond = (contentPosition / 1000).toDouble().roundToInt()
            val listenSeconds: Int
            // For message-list ids, the listen time adds all earlier messages to this one: 120 s
            // of earlier messages plus 15 s into this message gives 135. This message's own second
            // is also stored under its msguid when the cached list reaches index.
            if (!currentId.startsWith("courseid:") && !currentId.startsWith("livecourseid:") && !currentId.startsWith("qualify:")) {
                listenSeconds = MessageTimeUtil.getPreviousMessagesDuration(appContext, currentId, index) + timeStampSecond
                val audioJson = AppCacheStore.getMessageListJson(currentId)
                if (!TextUtil.isEmpty(audioJson)) {
                    val listLiveMessages = JsonUtil.parseList(audioJson, ZhiboMessageBean::class.java)
                    if (listLiveMessages!!.size > 0 && index < listLiveMessages.size) {
                        AppCacheStore.saveMessageListenTime(currentId, listLiveMessages[index].msguid, timeStampSecond)
                    }
                }
            } else {
                // course and qualify data keep the second-based timestamp
                listenSeconds = timeStampSecond
            }
            // Progress is saved only while the player is actually playing, so a paused tick does
            // not overwrite the stored values.
            if (player?.isPlaying as Boolean) {
                val listenThreshold = AppCacheStore.getListenReportInterval()
                AppCacheStore.saveListenTime(currentId, listenSeconds, trainId)
                AppCacheStore.savePlayPosition(currentId, contentPosition, trainId)
                AppCacheStore.saveDuration(currentId, durationMs)
                // Reports when the seconds since listenTimeAtStart are a multiple of the stored
                // interval. With an interval of 30 and a start of 0, it reports at 30, 60 and 90
                // s. An interval of 0, or second 0, skips reporting. Qualify reports add
                // audioHasPlayTime, the total for earlier slides, to this slide's seconds.
                if (listenThreshold != 0 && timeStampSecond != 0 && (timeStampSecond - listenTimeAtStart) % listenThreshold == 0) {
                    if (currentId.startsWith("qualify:")) {
                        PlayReporter.reportQualifyPlayTime(
                            appContext,
                            currentId.replace("qualify:", ""),
                            (AppCacheStore.getValue("audioHasPlayTime", 0) as Int) + (contentPosition / 1000L).toInt()
                        )
                    } else {
                        PlayReporter.reportListenTime(appContext, currentId, "N", false, trainId, memberId, index)
                    }
                }
            }
            PlayReporter.reportPlayingState(appContext, player?.isPlaying as Boolean, true)
            listener?.let { audioListener ->
                audioListener.setCurTimeString(currentId, index, Util.getStringForTime(stringBuilder!!, formatter!!, contentPosition))
                audioListener.setDurationTimeString(currentId, index, Util.getStringForTime(stringBuilder!!, formatter!!, durationMs))
                audioListener.setBufferedPositionTime(currentId, index, bufferedPosition)
                audioListener.setCurPositionTime(currentId, index, contentPosition, listenSeconds)
                audioListener.setDurationTime(currentId, index, durationMs)
                audioListener.isPlay(currentId, index, player?.isPlaying as Boolean, false)
            }
            // Removing this task before reposting keeps a single chain alive, because
            // onIsLoadingChanged can post the task again while a copy is already queued.
            val handler = getProgressHandler()
            handler?.removeCallbacks(this)
            val currentPlaybackState = if (player == null) Player.STATE_IDLE else player?.playbackState
            if (currentPlaybackState != Player.STATE_IDLE && currentPlaybackState != Player.STATE_ENDED) {
                // The delay is 1000 ms when not playing, not ready, or at a speed of 0.1 or less,
                // and 200 ms at 1x or above 5x. Otherwise it aims just past the next media-time
                // step. At 2x, i = 200 / 1 = 200; a position of 1234 gives 166 ms of media, which
                // is 83 ms of real time. At 0.5x, i = 100, which gives 66 ms of media and 132 ms
                // real. A gap shorter than a fifth of i is extended by one whole step.
                var delaySpeedMs = 200L
                if (player?.isPlaying as Boolean && currentPlaybackState == Player.STATE_READY) {
                    val developerLevelSpeed = player?.playbackParameters?.speed ?: 1.0f
                    if (!(developerLevelSpeed <= 0.1f)) {
                        if (developerLevelSpeed <= 5.0f) {
                            val i = 200 / Math.max(1L, (1 / developerLevelSpeed).roundToLong())
                            var delay5Percent = i - contentPosition % i
                            delay5Percent += if (delay5Percent < i / 5) i else 0L
                            delaySpeedMs = if (developerLevelSpeed == 1.0f) 200L else (delay5Percent / developerLevelSpeed).toLong()
                        }
                    } else {
                        delaySpeedMs = 1000L
                    }
                } else {
                    delaySpeedMs = 1000L
                }
                val delayMs = delaySpeedMs
                getProgressHandler()?.postDelayed(this, delayMs)
            } else {
                Logger.debug("onPlayerStateChanged", "在thread中走了完成方法")
                if (currentPlaybackState == Player.STATE_IDLE) return
                suspended = true
                listener?.isPlay(currentId, index, player?.isPlaying as Boolean, true)
                onPlayEnded()
            }
        }
    }

    /**
     * Handlers are created only when missing. The player, the buffers and the scratch objects are
     * built fresh on every call, and the listener is attached to the new player.
     */
    fun initialize() {
        this.appContext = AppApplication.getApp().applicationContext
        if (progressHandler == null) {
            progressHandler = Handler(Looper.getMainLooper())
        }
        if (playCheckHandler == null) {
            playCheckHandler = Handler(Looper.getMainLooper())
        }
        if (releaseHandler == null) {
            releaseHandler = Handler(Looper.getMainLooper())
        }
        stringBuilder = StringBuilder()
        formatter = Formatter(stringBuilder, Locale.getDefault())
        positionsMs = LongArray(0)
        playedFlags = BooleanArray(0)
        cachedPositionsMs = LongArray(0)
        cachedPlayedFlags = BooleanArray(0)
        period = Timeline.Period()
        window = Timeline.Window()
        // The listener has to be attached after the player exists, because addPlayerListener does
        // nothing while player is null.
        player = PlayerUtil.createPlayer(appContext)
        addPlayerListener()
    }

    fun setListener(listener: PlaybackListener) {
        this.listener = listener
    }

    /**
     * Finds the current course in the cached purchase list by liveuid, with "livecourseid:" and
     * "courseid:" stripped, and asks PlayService to initialise the following entry. If no entry
     * matches, position stays 0, so entry 1 is chosen. Nothing is sent for the last entry or when
     * the next entry's filetype is "courseroom". With no cached list, it sends "action_new" for
     * the current course instead.
     */
    fun playNextCourse() {
        var position = 0
        val buyInfoJson = AppCacheStore.getBuyInfoJson()
        if (!TextUtil.isEmpty(buyInfoJson)) {
            val listLiveBuyInfo = JsonUtil.parseList(buyInfoJson, BuyInfo::class.java)
            if (listLiveBuyInfo != null) {
                for (i in listLiveBuyInfo.indices) {
                    if (currentId.replace("livecourseid:", "").replace("courseid:", "") == listLiveBuyInfo[i].liveuid) {
                        position = i
                        break
                    }
                }
            }
            if (position < listLiveBuyInfo!!.size - 1) {
                val type = AppCacheStore.getPlayType(currentId)
                // A room play type is carried over to the next course only when that course has
                // the same room id.
                val isRoom = type.startsWith("roomvideo:")
                if ("courseroom" != listLiveBuyInfo[position + 1].filetype) {
                    val inputPlay = Bundle()
                    inputPlay.putString("memberid", memberId)
                    inputPlay.putString("trainid", trainId)
                    inputPlay.putString("courseid", listLiveBuyInfo[position + 1].liveuid)
                    if (isRoom) {
                        val roomId = type.replace("roomvideo:", "")
                        if (roomId == listLiveBuyInfo[position + 1].courseroomid) {
                            AppCacheStore.savePlayType("courseid:" + listLiveBuyInfo[position + 1].liveuid, type)
                        }
                    }
                    PlayService.sendAction(appContext!!, "action_init", inputPlay)
                }
            }
        } else {
            val reopenArgs = Bundle()
            reopenArgs.putString("courseid", currentId.replace("livecourseid:", "").replace("courseid:", ""))
            reopenArgs.putBoolean("ifInit", true)
            reopenArgs.putString("memberid", memberId)
            reopenArgs.putString("trainid", trainId)
            PlayService.sendAction(appContext!!, "action_new", reopenArgs)
        }
    }

    /**
     * Sends "action_qualify" with the course after courseid and the given level. courseid must
     * parse as an integer, or Integer.parseInt throws. An unmatched id leaves position at 0, which
     * picks list[1]. A null or empty list, or a match on the last entry, sends nothing.
     */
    fun playNextQualify(courseid: String, levelsid: Int, list: List<QualifyCListInnerModel>?) {
        var position = 0
        var nextClassId = -1
        var playFinished = false
        if (list != null && list.isNotEmpty()) {
            var i = 0
            while (true) {
                if (i >= list.size) {
                    break
                }
                if (Integer.parseInt(courseid) == list[i].courseId) {
                    position = i
                    break
                }
                i++
            }
            if (position < list.size - 1) {
                nextClassId = list[position + 1].courseId
            } else {
                playFinished = true
            }
        } else {
            playFinished = true
        }
        if (!playFinished) {
            val inputPlay = Bundle()
            inputPlay.putInt("courseId", nextClassId)
            inputPlay.putInt("levelId", levelsid)
            appContext?.let { PlayService.sendAction(it, "action_qualify", inputPlay) }
        }
    }

    /**
     * Stops the play-check ticker, pauses and reports the pause directly; suppressEvents keeps the
     * resulting onPlayWhenReadyChanged(false) from reporting it again. For live items the play
     * state is "1" for rtmp urls and "2" otherwise. Qualify items also report their seconds,
     * adding this slide's position to audioHasPlayTime.
     */
    fun pause() {
        suspended = false
        suppressEvents = true
        if (player != null) {
            playCheckHandler?.removeCallbacks(playCheckTask)
            player?.pause()
            val type = AppCacheStore.getPlayType(currentId)
            var playState = ""
            if ("live" == type) {
                playState = if (mediaUrl?.startsWith("rtmp") == true) "1" else "2"
            }
            PlayReporter.reportPause(appContext, index, playState, trainId, memberId)
            listener?.isPlay(currentId, index, false, false)
            if (currentId.startsWith("qualify:")) {
                PlayReporter.reportQualifyPlayTime(
                    appContext,
                    currentId.replace("qualify:", ""),
                    (AppCacheStore.getValue("audioHasPlayTime", 0) as Int) + player?.contentPosition?.div(1000)?.toInt()!!
                )
            }
        }
    }

    /**
     * Resolves url to a Uri and loads it without starting playback, so stop or playAt must follow.
     * id must not be null. The method also stores the url and id in AppCacheStore and writes the
     * id into any cached team-train data.
     */
    fun prepare(
        id: String?,
        trainid: String?,
        memberid: String?,
        url: String?,
        extra: String?,
    ) {
        // The ticker is cleared only when switching to another id, so reloading the same item
        // keeps counting.
        if (currentId != id) { playCheckHandler?.removeCallbacks(playCheckTask) }
        val teamTrainInfo = AppCacheStore.getTeamTrainJson()
        if (!TextUtil.isEmpty(teamTrainInfo)) {
            val info = JsonUtil.parseObject(teamTrainInfo, TeamTrainBean::class.java)
            info?.setSingleliveid(id)
            AppCacheStore.saveTeamTrain(info)
        }
        AppCacheStore.saveMediaUrl(url)
        this.mediaUrl = url
        currentId = id!!
        AppCacheStore.saveCurrentId(id)
        this.trainId = trainid
        this.memberId = memberid
        this.currentExtra = extra
        // Resolution order: rtmp urls are used as they are, with speed disabled. Other non-http
        // strings are local paths, wrapped by FileProvider on API 24+ and by Uri.fromFile below
        // that. http urls for qualify ids stream directly. Other http urls prefer the user
        // download folder, then the download folder, then the cache folder. Failing those, the url
        // streams and a background download starts unless index is -1. Any exception or null
        // result falls back to Uri.parse(url).
        var uri2play: Uri?
        if (url?.startsWith("rtmp") == true) {
            uri2play = Uri.parse(url)
            speedEnabled = false
        } else {
            speedEnabled = true
            try {
                uri2play = if (url != null && !url.startsWith("http")) {
                    val file = File(url)
                    if (file.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(appContext!!, "com.dalronia.saleshelper.FileProvider", file)
                        } else {
                            Uri.fromFile(file)
                        }
                    } else {
                        null
                    }
                } else {
                    val subUrl = TextUtil.getFileName(url, "audio")
                    if (currentId.startsWith("qualify:")) {
                        Uri.parse(url)
                    } else {
                        val downloadFile =
                            File(StorageUtil.getDownloadDirectory(appContext).toString() + subUrl)
                        val cacheFile =
                            File(StorageUtil.getCacheDirectory(appContext).toString() + subUrl)
                        val userDownloadFile =
                            File(StorageUtil.getUserDownloadDirectory(appContext).toString() + subUrl)
                        when {
                            // Unlike the two folders below, this file is wrapped with Uri.fromFile
                            // on every API level.
                            userDownloadFile.exists() -> Uri.fromFile(userDownloadFile)
                            downloadFile.exists() -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(appContext!!,
                                    "com.dalronia.saleshelper.FileProvider",
                                    downloadFile)
                            } else {
                                Uri.fromFile(downloadFile)
                            }
                            cacheFile.exists() -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(appContext!!,
                                    "com.dalronia.saleshelper.FileProvider",
                                    cacheFile)
                            } else {
                                Uri.fromFile(cacheFile)
                            }
                            else -> {
                                if (index != -1) {
                                    val remoteUri = Uri.parse(url)
                                    AudioDownLoadService.startAudioDownload(appContext!!,
                                        currentId,
                                        url)
                                    remoteUri
                                } else {
                                    Uri.parse(url)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                uri2play = Uri.parse(url)
            }
            if (uri2play == null) {
                uri2play = Uri.parse(url)
            }
        }
        // Nothing is loaded while player is null, for example after release.
        player?.let { exoPlayer ->
            listener?.getPlayer(exoPlayer)
            applySource(uri2play)
        }
    }

    /**
     * Despite its name this starts playback, and playAt forwards here. An ended player is first
     * rewound to 0, while an idle one is played as it is. After play begins, the saved position
     * for currentId and trainId is restored when resumeOnStart allows it and the position is above
     * 0.
     */
    fun stop(playindex: Int) {
        playCheckHandler?.removeCallbacks(playCheckTask)
        AppCacheStore.saveCurrentId(currentId)
        this.index = playindex
        suspended = false
        // 实际播放
        suppressEvents = true
        if (player == null) return
        if (player!!.playbackState == Player.STATE_IDLE) {
            Logger.info("audioControl", "do nothing")
        } else {
            if (player!!.playbackState == Player.STATE_ENDED) {
                player!!.seekTo(0)
            }
        }
        player!!.play()
        // Any queued ticker is removed before posting, so there is never a double count.
        playCheckHandler?.removeCallbacks(playCheckTask)
        playCheckHandler?.post(playCheckTask)
        val lastPosition = AppCacheStore.getPlayPosition(currentId, trainId)
        if (resumeOnStart && lastPosition > 0L) seekTo(lastPosition)
        // Setting it back here means a false value set by onPlayEnded affects only this one start.
        resumeOnStart = true
        PlayReporter.reportPlay(appContext, trainId, memberId, playindex, true)
        listener?.isPlay(currentId, playindex, true, false)
    }

    /** Starts playback at [playindex] (the name PlayService uses for [stop]). */
    fun playAt(playindex: Int) = stop(playindex)

    /**
     * progressTask calls this when an item ends, and it picks what follows by id prefix. Live
     * courses do nothing. Qualify items reset their progress and then either move to the next
     * slide or finish the course. Any other id reports the end and moves through the cached
     * message list.
     */
    fun onPlayEnded() {
        if (currentId.startsWith("livecourseid:")) {
            return
        } else if (currentId.startsWith("qualify:")) {
            val qualifyId = currentId.replace("qualify:", "")
            AppCacheStore.saveListenTime(currentId, 0, "")
            AppCacheStore.savePlayPosition(currentId, 0, "")
            PlayReporter.reportQualifyFinish(appContext, qualifyId, "")
            val teamTraining = AppCacheStore.getValue("qualifyData", "") as String
            if (TextUtil.isEmpty(teamTraining)) return
            var cList: List<QualifyCListInnerModel>? = null
            val cListJson = AppCacheStore.getValue("qualifyMenu", "") as String
            if (!TextUtil.isEmpty(cListJson)) {
                cList = JsonUtil.parseList(cListJson, QualifyCListInnerModel::class.java)
            }
            val qualifyInfo = JsonUtil.parseObject(teamTraining, QualifyPlayInfo::class.java)
            val info = qualifyInfo?.trainCourseModel
            val listPpt = qualifyInfo?.trainCoursePptList
            // For video courses, this reports the seconds reached and posts a play-end event if
            // the course is not yet marked as listened. It advances only when the current activity
            // is not QualifyPlayActivity. With a test, advancing needs a score. Without a test,
            // the course is finished first if no score was recorded, and then it advances.
            if ("video" == info?.type) {
                PlayReporter.reportQualifyPlayTime(appContext, qualifyId, player?.contentPosition?.div(1000)?.toInt()!!)
                if ("Y" != info?.ifListened) {
                    val qualifyPlayOrPauseEvent = QualifyPlayEvent(true, "qualifyplayend")
                    qualifyPlayOrPauseEvent.setCourseId(Integer.parseInt(qualifyId))
                    EventBus.getDefault().post(qualifyPlayOrPauseEvent)
                }
                PlayReporter.reportPlayEnd(appContext, index, "", "", "")
                if (ActivityCacheHelper.getInstance().currentActivity() != null) {
                    val nowActivity = ActivityCacheHelper.getInstance().currentActivity()!!
                    if (nowActivity.javaClass != QualifyPlayActivity::class.java) {
                        if ("Y" == info?.ifHasTest) {
                            if ("Y" == info?.ifGotScore) {
                                playNextQualify(qualifyId, info!!.levelId, cList)
                            }
                        } else {
                            if ("Y" != info?.ifGotScore) {
                                QualifyHelper.finishCourse(appContext,
                                    Integer.parseInt(qualifyId),
                                    info!!.levelId)
                            }
                            playNextQualify(qualifyId, info!!.levelId, cList)
                        }
                    }
                }
            } else {
                // For slide audio, audioTimeTotal adds up audioTime for slides 0 through index:
                // 30, 45 and 60 s with an index of 1 gives 75. While slides remain, the total is
                // kept as audioHasPlayTime for later reports, and the next slide is prepared and
                // started at position 0.
                val audioTimeTotal =
                    if (index >= 0) (0..index).sumOf { listPpt?.get(it)?.audioTime!! } else 0
                PlayReporter.reportQualifyPlayTime(appContext, qualifyId, audioTimeTotal)
                if (index < listPpt?.size!! - 1) {
                    AppCacheStore.putValue("audioHasPlayTime", audioTimeTotal)
                    AppCacheStore.savePlayIndex(currentId, index + 1, "")
                    AppCacheStore.savePlayPosition(currentId, 0, "")
                    prepare(currentId, "", "", listPpt!![index + 1].audioUrl, currentExtra)
                    stop(index + 1)
                } else {
                    // On the last slide, position, index and audioHasPlayTime are reset to 0, and
                    // then the same end-of-course rules as the video branch run.
                    AppCacheStore.savePlayPosition(currentId, 0L, "")
                    AppCacheStore.savePlayIndex(currentId, 0, "")
                    AppCacheStore.putValue("audioHasPlayTime", 0)
                    if ("Y" != info?.ifListened) {
                        val qualifyPlayOrPauseEvent = QualifyPlayEvent(true, "qualifyplayend")
                        qualifyPlayOrPauseEvent.setCourseId(Integer.parseInt(qualifyId))
                        EventBus.getDefault().post(qualifyPlayOrPauseEvent)
                    }
                    PlayReporter.reportPlayEnd(appContext, 0, "", "", "")
                    if (ActivityCacheHelper.getInstance().currentActivity() != null) {
                        val nowActivity = ActivityCacheHelper.getInstance().currentActivity()!!
                        if (nowActivity.javaClass != QualifyPlayActivity::class.java) {
                            if ("Y" == info?.ifHasTest) {
                                if ("Y" == info?.ifGotScore) {
                                    playNextQualify(qualifyId, info!!.levelId, cList)
                                }
                            } else {
                                if ("Y" != info?.ifGotScore) {
                                    QualifyHelper.finishCourse(appContext,
                                        Integer.parseInt(qualifyId),
                                        info?.levelId!!)
                                }
                                playNextQualify(qualifyId, info!!.levelId, cList)
                            }
                        }
                    }
                }
            }
        } else {
            PlayReporter.reportPlayEnd(appContext, index, "", trainId, memberId)
            // "2" marks course ids and "1" marks every other message-list id; the two follow
            // different rules for moving on.
            val playtype = if (currentId.startsWith("courseid:")) "2" else "1"
            val audioJson = AppCacheStore.getMessageListJson(currentId)
            if (TextUtil.isEmpty(audioJson)) return
            val listLiveMessages = JsonUtil.parseList(audioJson, ZhiboMessageBean::class.java)
            if (listLiveMessages == null || listLiveMessages.size == 0) return
            this.resumeOnStart = true
            if ("2" == playtype) {
                // For course lists, index is clamped into the list, with -1 becoming 0 and a
                // too-large value becoming the last index. At the last message, the message index
                // resets to 0 and the next course is requested.
                if (listLiveMessages.size > 1) {
                    if (this.index == -1) this.index = 0
                    if (this.index > listLiveMessages.size - 1) this.index = listLiveMessages.size - 1
                    if (this.index == listLiveMessages.size - 1) {
                        AppCacheStore.saveMessageIndex(currentId, 0)
                        playNextCourse()
                    } else {
                        // The next message starts from its beginning, so stop must not restore a
                        // saved position. The scan stops at the first message with a non-empty
                        // url. If alllisten is "N", that message plays only when isfree is "Y";
                        // otherwise it always plays. A MessagePlayEvent reports the message and
                        // whether it played.
                        this.resumeOnStart = false
                        for (p in (this.index + 1) until listLiveMessages.size) {
                            val url = listLiveMessages[p].msg
                            if (!TextUtil.isEmpty(url)) {
                                val alllisten = listLiveMessages[p].alllisten
                                val isfree = listLiveMessages[p].isfree
                                if ("N".equals(alllisten, true)) {
                                    val isPlayIt = if ("Y".equals(isfree, true)) {
                                        playMessageAt(p, url)
                                        true
                                    } else {
                                        false
                                    }
                                    EventBus.getDefault().post(MessagePlayEvent(p, isPlayIt))
                                    break
                                } else {
                                    playMessageAt(p, url)
                                    EventBus.getDefault().post(MessagePlayEvent(p, true))
                                    break
                                }
                            }
                        }
                    }
                } else {
                    playNextCourse()
                }
            } else if ("1" == playtype) {
                // For other lists, the next message whose msgtype is "audio" has its listen time,
                // position and index reset. The listener is told the old index, and that message
                // is prepared and started. If no audio message remains, nothing happens.
                for (k in index + 1 until listLiveMessages.size) {
                    if ("audio" == listLiveMessages[k].msgtype) {
                        AppCacheStore.saveMessageListenTime(currentId, listLiveMessages[k].msguid, 0)
                        AppCacheStore.savePlayPosition(currentId, 0, trainId)
                        AppCacheStore.savePlayIndex(currentId, k, trainId)
                        listener?.setOldPosition(currentId, index)
                        prepare(currentId, trainId, memberId, listLiveMessages[k].msg, currentExtra)
                        stop(k)
                        break
                    }
                }
            }
        }
    }

    /**
     * Removes both tickers, releases the player, drops pending release-handler messages and clears
     * the singleton. The handler fields themselves are kept.
     */
    fun release() {
        this.progressHandler?.removeCallbacks(this.progressTask)
        if (this.player != null) {
            this.player?.release()
            this.player = null
        }
        this.playCheckHandler?.removeCallbacks(this.playCheckTask)
        this.releaseHandler?.removeCallbacksAndMessages(null)
        instance = null
    }

    /**
     * Ignored while speedEnabled is false, which prepare sets for rtmp sources.
     */
    fun setSpeed(speed: Float) {
        if (speedEnabled) {
            player?.playbackParameters = PlaybackParameters(speed)
        }
    }

    /**
     * Sets and prepares the source, then applies the saved speed, except for qualify items, which
     * keep the player's current speed.
     */
    fun applySource(uri2play: Uri?) {
        val exoPlayer = player ?: return
        PlayerUtil.setMediaUri(appContext, exoPlayer, uri2play)
        PlayerUtil.preparePlayer(appContext, player)
        val speedLevel = AppCacheStore.getPlaySpeed()
        if (!currentId.startsWith("qualify:")) {
            setSpeed(speedLevel)
        }
    }

    /**
     * Stores the message index every time, but prepares and starts the message only when an
     * activity is current and it is not CourseDetailActivity.
     */
    fun playMessageAt(oldIndex: Int, msgurl: String) {
        AppCacheStore.saveMessageIndex(currentId, oldIndex)
        if (ActivityCacheHelper.getInstance().currentActivity() != null && ActivityCacheHelper.getInstance().currentActivity()!!.javaClass != CourseDetailActivity::class.java) {
            AppCacheStore.saveMessageUrl(currentId, msgurl)
            prepare(currentId, trainId, memberId, msgurl, currentExtra)
            stop(oldIndex)
        }
    }

    /**
     * Restarts the ticker and playback and reapplies the saved speed, except for qualify ids.
     * suppressEvents keeps the resulting play callback from being reported.
     */
    fun resume() {
        suspended = false
        suppressEvents = true
        if (player == null) return

        playCheckHandler?.removeCallbacks(playCheckTask)

        playCheckHandler?.post(playCheckTask)
        player!!.play()
        val speedLevel = AppCacheStore.getPlaySpeed()
        if (!currentId.startsWith("qualify:")) {
            setSpeed(speedLevel)
        }
        listener?.isPlay(currentId, index, true, false)
    }

    /**
     * Both checks return false while suspended, that is, after an item ends and until pause, stop
     * or resume; isPausedOn is also false when there is no player.
     */
    fun isPlayingOn(id: String?): Boolean {
        if (suspended) return false
        return player?.isPlaying == true && isCurrent(id)
    }

    fun isPausedOn(id: String?): Boolean {
        if (suspended) return false
        return player != null && !player!!.isPlaying && isCurrent(id)
    }

    /**
     * Moves by time milliseconds, kept within 0 and the duration. From 10,000 ms, forward 15,000
     * with a 20,000 duration seeks to 20,000, and back 15,000 seeks to 0. A paused item is resumed
     * first. The method returns true, without seeking, only when the current item is neither
     * playing nor paused.
     */
    fun seekBy(isForward: Boolean, time: Int): Boolean {
        var isplay = false
        var seekPosition = 0L
        if (isPlayingOn(currentId)) {
            var playerPosition = getCurrentPosition()
            playerPosition = if (isForward) playerPosition + time else playerPosition - time
            seekPosition = if (playerPosition > 0) {
                if (playerPosition >= getDuration()) getDuration() else playerPosition
            } else {
                0
            }
            seekTo(seekPosition)
        } else if (isPausedOn(currentId)) {
            resume()
            var playerPosition = getCurrentPosition()
            playerPosition = if (isForward) playerPosition + time else playerPosition - time
            seekPosition = if (playerPosition > 0) {
                if (playerPosition >= getDuration()) getDuration() else playerPosition
            } else {
                0
            }
            seekTo(seekPosition)
        } else {
            isplay = true
            return isplay
        }
        try {
            // Adding 500 before the whole-second division rounds to the nearest second: 12,600 ms
            // gives 13,100 / 1000 = 13.
            val se = ((seekPosition + 500) / 1000).toDouble().roundToInt()
            AppCacheStore.saveListenTime(currentId, se, trainId)
            PlayReporter.reportListenTime(appContext, currentId, "N", false, trainId, memberId, index)
        } catch (e: Exception) {
            Logger.error("AudioControl", "记录听课时长出错")
        }
        return isplay
    }

    /**
     * This is plain equality, and currentId is never null, so a null id never matches.
     */
    fun isCurrent(id: String?): Boolean {
        return id == currentId
    }

    fun isResumeOnStart() = resumeOnStart
    fun isSpeedEnabled() = speedEnabled
    fun setSpeedEnabled(canUseSpeed: Boolean) { this.speedEnabled = canUseSpeed }

    fun getProgressHandler(): Handler? {
        return this.progressHandler
    }

    fun getPlayCheckHandler(): Handler? {
        return this.playCheckHandler
    }

    fun getReleaseHandler(): Handler? {
        return this.releaseHandler
    }

    fun getPlayer2(): ExoPlayer? {
        return player
    }

    fun isSuspended(): Boolean {
        return this.suspended
    }

    fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }

    fun getIndex() = index

    /**
     * Tasks already queued on the previous handler stay there, and later removeCallbacks calls go
     * to the new handler.
     */
    fun setProgressHandler(progressHandler: Handler?) {
        this.progressHandler = progressHandler
    }

    fun setPlayCheckHandler(playCheckHandler: Handler?) {
        this.playCheckHandler = playCheckHandler
    }

    fun setReleaseHandler(releaseHandler: Handler?) {
        this.releaseHandler = releaseHandler
    }

    /**
     * The listener attached by addPlayerListener is not added to a player set here.
     */
    fun setPlayer(player: ExoPlayer?) {
        this.player = player
    }

    fun setResumeOnStart(resumeOnStart: Boolean) { this.resumeOnStart = resumeOnStart }

    /**
     * Forwards to the player and does nothing when player is null.
     */
    fun seekTo(time: Long) {
        player?.seekTo(time)
    }

    /**
     * This is the only place progressTask is posted. Each time loading starts, the task is posted
     * again, and progressTask removes any queued copy when it reschedules itself.
     */
    fun addPlayerListener() {
        player?.let { exoPlayer ->
            exoPlayer.addListener(object : Player.Listener {
                override fun onIsLoadingChanged(isLoading: Boolean) {
                    if (isLoading) { getProgressHandler()?.post(progressTask) }
                    listener?.isLoading(currentId, index, isLoading)
                }

                // When play-when-ready turns true, the play-check ticker restarts and a play is
                // reported unless suppressEvents is set. When it turns false, the ticker stops and
                // a pause is reported under the same rule. A suppressed report only clears the
                // flag, and the pause state is always reported.
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    Logger.debug("onPlayerStateChanged","onPlayWhenReadyChanged playWhenReady=$playWhenReady,reason=$reason")
                    if (playWhenReady) {
                        getPlayCheckHandler()?.removeCallbacks(playCheckTask)
                        getPlayCheckHandler()?.post(playCheckTask)
                        if (!suppressEvents) {
                            PlayReporter.reportPlay(appContext, trainId, memberId, index, false)
                        } else {
                            suppressEvents = false
                        }
                    } else {
                        getPlayCheckHandler()?.removeCallbacks(playCheckTask)
                        var playState = ""
                        if ("live" == AppCacheStore.getPlayType(currentId)) {
                            playState = if (mediaUrl?.startsWith("rtmp") == true) "1" else "2"
                        }
                        if (!suppressEvents) { PlayReporter.reportPause(appContext, index, playState, trainId, memberId) } else { suppressEvents = false }
                        PlayReporter.reportPauseState(appContext, playState)
                    }
                }

                // Ended and error states stop the play-check ticker; the end-of-item logic runs
                // from progressTask instead.
                override fun onPlaybackStateChanged(playbackState: Int) {
                    Logger.debug("onPlayerStateChanged","onPlaybackStateChanged state=$playbackState")
                    if (playbackState == Player.STATE_ENDED) { getPlayCheckHandler()?.removeCallbacks(playCheckTask) }
                }

                override fun onPlayerError(error: PlaybackException) {
                    Logger.debug("onPlayerStateChanged","error code = ${error.errorCode}")
                    getPlayCheckHandler()?.removeCallbacks(playCheckTask)
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    super.onVideoSizeChanged(videoSize)
                    listener?.setVideoSizeChanged(videoSize.width, videoSize.height)
                }
            })
        }
    }

    /**
     * Reads the scratch window, so the result reflects the window the last progressTask tick
     * loaded.
     */
    fun getDuration(): Long {
        return C.usToMs(window?.durationUs!!)
    }

    /**
     * Throws if player is null, for example after release.
     */
    fun getCurrentPosition(): Long {
        return player?.contentPosition!!
    }
}
