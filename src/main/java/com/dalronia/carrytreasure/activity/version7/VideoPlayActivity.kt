/*
 * Plays a course video in landscape with ExoPlayer, using a downloaded local copy when one exists
 * and streaming the URL otherwise. It draws its own play button, seek bar, time label and speed
 * picker in place of the PlayerView controller. onCreate reads the intent extras, builds
 * courseKey, wires the listeners, creates the player and calls playVideo, which sets the media and
 * seeks to the saved position. The timeUpdater runnable, posted on mHandler when loading starts or
 * after a seek, refreshes the progress views, saves the position, reports progress and reposts
 * itself until playback ends or goes idle. Player callbacks switch the play icon, show the finish
 * and retry layouts and start or stop PlayStatsReporter recording; onDestroy stops recording and
 * releases the player.
 */
package com.dalronia.carrytreasure.activity.version7

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.saleshelper.R
import java.io.File
import java.util.Arrays
import java.util.Formatter
import java.util.Locale
import unnamed.ClickUtils
import unnamed.ViewUtils
import unnamed.PlayStatsReporter
import unnamed.MathUtils
import unnamed.NetworkUtils
import unnamed.IntentKeys
import unnamed.AppSettings
import unnamed.ReplayService
import unnamed.StringUtils
import unnamed.RecyclerViewBinder
import unnamed.Logger
import unnamed.FileDirs

class VideoPlayActivity : BaseActivity(), View.OnClickListener {
     /**
      * Index into speedlist of the chosen option, not the speed value itself; onSpeedSelected
      * stores it and the speed button passes it to the adapter to mark that row.
      */
     var currSpeed:Int = 0
    var simplePlayer: ExoPlayer? = null
    /**
     * Reusable scratch objects that timeUpdater fills through getWindow and getPeriod on every
     * tick; they must be created before the first tick.
     */
    private var window: Timeline.Window? = null
    private var period: Timeline.Period? = null
    private var formatBuilder: StringBuilder? = null
    private var formatter: Formatter? = null
    /**
     * These arrays start empty and timeUpdater grows them by doubling whenever they are full.
     */
    private var adGroupTimesMs: LongArray? = null
    private var playedAdGroups: BooleanArray? = null
    private var trackTimesMs: LongArray? = null
    private var trackPlayed: BooleanArray? = null
    private var speedAdapter: SpeedAdapter? = null
    var totalTime: Int? = 0
    private var courseKey: String? = ""
    private var courseType: String? = ""
    private var courseTime: String? = ""
    var url: String? = ""
    /**
     * The speed picker lists these values; picking one sends its index and its value to
     * onSpeedSelected.
     */
    var speedlist: List<Float> = listOf(0.7f, 1f, 1.2f, 1.5f, 2.0f)
    var mCourseId: String? = ""

    override fun onClick(v: View?) {
        // Taps that ClickUtils reports as fast double clicks are dropped, so a double tap on play
        // does not pause and then resume at once.
        if (ClickUtils.isFastDoubleClick())
            return

        when (v?.id) {
            R.id.iv_coursedetail_back, R.id.iv_coursedetail_portrait -> {
                finish()
            }
            R.id.retry_btn -> {
                findViewById<LinearLayout>(R.id.retry_layout).visibility = View.GONE
                playVideo()
            }
            R.id.replay_text -> {
                findViewById<LinearLayout>(R.id.finish_layout).visibility = View.GONE
                playVideo()
            }
            R.id.iv_coursedetail_play -> {
                // After playback has ended, the button restarts through playVideo, which seeks to
                // the saved position; once the time updater has seen the ended state it stores 0
                // there, so the replay starts from the beginning.
                if (simplePlayer?.playbackState == ExoPlayer.STATE_ENDED) {
                    playVideo()
                } else {
                    // The icon is set here right away, and onPlayWhenReadyChanged sets the same
                    // icons again for any play or pause change, including ones that do not come
                    // from this button.
                    if (simplePlayer?.isPlaying!!) {
                        simplePlayer?.pause()
                        findViewById<ImageView>(R.id.iv_coursedetail_play).setImageResource(R.mipmap.iv_coursedetail_bofang)
                    } else {
                        simplePlayer?.play()
                        findViewById<ImageView>(R.id.iv_coursedetail_play).setImageResource(R.mipmap.iv_coursedetail_zanting)
                    }
                }
            }
            // Opening the picker hides the back button and the bottom bar; the first touch on the
            // player view closes the picker and brings both back.
            R.id.iv_coursedetail_speed -> {
                findViewById<ImageView>(R.id.iv_coursedetail_back).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.GONE
                findViewById<LinearLayout>(R.id.speedLayout).visibility = View.VISIBLE
                speedAdapter?.setData("speed", speedlist, currSpeed)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videoplay)

        mCourseId = intent?.getStringExtra(IntentKeys.KEY_ID)
        courseType = intent?.getStringExtra("type")
        courseTime = intent?.getStringExtra("coursetime")
        url = intent?.getStringExtra("fileurl")
        // The key is used by AppSettings and PlayStatsReporter for saved progress, position and
        // file name; for example type "courseroom" with id "42" gives "livecourseid:42", and
        // onDestroy checks for that prefix.
        courseKey = if ("courseroom" == courseType) {
            "livecourseid:" + mCourseId
        } else {
            "courseid:" + mCourseId
        }

        //修改状态栏高度
        findViewById<ImageView>(R.id.iv_coursedetail_back).layoutParams.apply {
            (this as RelativeLayout.LayoutParams).leftMargin = getStatusBarHeight()
        }
        // The bottom bar gets the same status-bar-height inset on its left side as the back
        // button's left margin.
        findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).setPadding(getStatusBarHeight(), 0, 0, 0)

        setHeaderViewGone(false)
        NetworkUtils.init(this)
        NetworkUtils.register(this)
        findViewById<ImageView>(R.id.iv_coursedetail_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_play).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_portrait).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_coursedetail_speed).setOnClickListener(this)
        findViewById<TextView>(R.id.retry_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.replay_text).setOnClickListener(this)
        findViewById<PlayerView>(R.id.playerView).hideController()
        // The built-in controller is switched off; every control on screen is one of this
        // activity's own views, driven by onClick and timeUpdater.
        findViewById<PlayerView>(R.id.playerView).setUseController(false)
        // Until the player reports a duration, the label shows the course time from the intent;
        // timeUpdater later overwrites it with the player's position and duration.
        findViewById<TextView>(R.id.iv_coursedetail_time).text = "00:00/" + StringUtils.formatSecondsColon(courseTime)

        /**停止播放服务*/
        if (PlayService.isPlaying(AppSettings.getPlayingId()))
            PlayService.stop()

        // ReplayService is started 500 ms later on the main looper, after the check above has
        // stopped any audio playing through PlayService.
        Handler(Looper.getMainLooper()).postDelayed({
            ReplayService.start(this)
        }, 500,)

        formatBuilder = StringBuilder()
        // The formatter writes into formatBuilder, and Util.getStringForTime reuses both for every
        // label update.
        formatter = Formatter(formatBuilder, Locale.getDefault())
        adGroupTimesMs = LongArray(0)
        playedAdGroups = BooleanArray(0)
        trackTimesMs = LongArray(0)
        trackPlayed = BooleanArray(0)
        period = Timeline.Period()
        window = Timeline.Window()
        simplePlayer = ViewUtils.createPlayer(this)
        // The PlayerView only renders video here; the controls work on simplePlayer directly.
        findViewById<PlayerView>(R.id.playerView).player = simplePlayer
        simplePlayer?.addListener(object :Player.Listener{
            override fun onIsLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    // Each post runs timeUpdater at once, and the updater removes its pending
                    // copies before reposting, so repeated posts leave a single running loop.
                    mHandler?.post(timeUpdater)
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    ExoPlayer.STATE_ENDED -> {
                        findViewById<ImageView>(R.id.iv_coursedetail_play)
                            .setImageResource(R.mipmap.iv_coursedetail_bofang)
                        // The finish layout holds the replay text, whose click hides the layout
                        // again and calls playVideo.
                        findViewById<LinearLayout>(R.id.finish_layout).visibility =
                            View.VISIBLE
                    }

                    ExoPlayer.STATE_READY -> {
                        findViewById<LinearLayout>(R.id.finish_layout).visibility =
                            View.GONE
                    }

                }
            }

            override fun onPlayerError(error: PlaybackException) {
                findViewById<ImageView>(R.id.iv_coursedetail_play).setImageResource(R.mipmap.iv_coursedetail_bofang)
                // The retry layout stays visible until the retry button hides it and calls
                // playVideo again.
                findViewById<LinearLayout>(R.id.retry_layout).visibility =
                    View.VISIBLE
                PlayStatsReporter.stopRecord(
                    this@VideoPlayActivity,
                    ""
                )
            }

            override fun onPlayWhenReadyChanged(
                playWhenReady: Boolean,
                reason: Int
            ) {
                // Play and pause changes decide when PlayStatsReporter starts and stops recording,
                // and the play icon is set to match here.
                if (playWhenReady) {
                    PlayStatsReporter.startRecord(
                        this@VideoPlayActivity,
                        "",
                        "",
                        -1,
                        false
                    )
                    findViewById<ImageView>(R.id.iv_coursedetail_play)
                        .setImageResource(R.mipmap.iv_coursedetail_zanting)
                } else {
                    PlayStatsReporter.stopRecord(
                        this@VideoPlayActivity,
                        ""
                    )
                    PlayStatsReporter.pauseRecord(
                        this@VideoPlayActivity,
                        -1,
                        "",
                        "",
                        ""
                    )
                    findViewById<ImageView>(R.id.iv_coursedetail_play)
                        .setImageResource(R.mipmap.iv_coursedetail_bofang)
                }

            }
        })
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // On ACTION_DOWN an open speed picker is closed and the bars come back; otherwise the back
        // button and the bottom bar each flip their own visibility.
        findViewById<PlayerView>(R.id.playerView).setOnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (findViewById<LinearLayout>(R.id.speedLayout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.speedLayout).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_coursedetail_back).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility =
                        View.VISIBLE
                } else {
                    if (findViewById<ImageView>(R.id.iv_coursedetail_back).visibility == View.VISIBLE)
                        findViewById<ImageView>(R.id.iv_coursedetail_back).visibility = View.GONE
                    else
                        findViewById<ImageView>(R.id.iv_coursedetail_back).visibility =
                            View.VISIBLE
                    if (findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility == View.VISIBLE) {
                        findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility =
                            View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility =
                            View.VISIBLE
                    }

                }
            }
            // Returning false leaves the touch unconsumed.
            false
        }

        findViewById<SeekBar>(R.id.seekbar_coursedetail_progress).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
            }

            // Seeking happens only when the thumb is released; the bar's progress is in
            // milliseconds because timeUpdater sets its max to the duration in ms.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val position: Long = seekBar?.progress?.toLong()!!
                seekToTimeBarPosition(position)
            }

        })

        speedAdapter = SpeedAdapter(this, object : SpeedAdapter.OnSpeedClickListener{
            override fun onSpeedSelected(position: Int, currentSpeed: Float) {
                currSpeed = position
                speedAdapter?.setSelected(position)
                AppSettings.setPlaySpeed(currentSpeed)
                // The chosen speed is saved in AppSettings and applied to the player at once, and
                // the next tick of timeUpdater spaces its refreshes by this speed.
                simplePlayer?.playbackParameters = PlaybackParameters(currentSpeed)
            }

            override fun onItemClick(id: String, url: String, title: String) {
            }

        })
        RecyclerViewBinder.bind(
            this,
            findViewById<RecyclerView>(R.id.speedRecyclerView),
            speedAdapter
        )
        // True when AppSettings holds a video file name for courseKey, which playVideo stores on
        // every play.
        val isVideoHasSpeed = StringUtils.hasValue(
            AppSettings.getVideoFileName(
                courseKey,
                "",
                url
            )
        )
        PlayStatsReporter.reportProgress(
            this,
            courseKey,
            "N",
            isVideoHasSpeed,
            "",
            "",
            -1
        )
        // the lesson plays as the screen opens (the play button only pauses and resumes it)
        playVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Live course keys stop recording with "2" and other keys with ""; courseKey is always set
        // in onCreate, so the prefix check has a value here.
        if (courseKey?.startsWith("livecourseid")!!) {
            PlayStatsReporter.stopRecord(
                this,
                "2"
            )
        } else {
            PlayStatsReporter.stopRecord(
                this,
                ""
            )
        }
        // A last progress report is sent with 0 as its final argument, where the reports made
        // during playback pass -1.
        PlayStatsReporter.reportProgress(this, courseKey, "N", false, "", "", 0)
        simplePlayer?.pause()
        // After release the player cannot be used again.
        simplePlayer?.release()
    }

    fun seekToTimeBarPosition(positionMs: Long) {
        simplePlayer?.seekTo(positionMs)
        // Posting the updater refreshes the time label and seek bar at once and restarts the loop
        // if it had stopped.
        mHandler?.post(timeUpdater)
    }

    // 刷新进度条和时间，保存播放进度，并按播放速度计算下次刷新的时间
    private val timeUpdater: Runnable = object : Runnable {
        // Read once when the runnable is built; progress reports during playback are counted in
        // steps from this value.
        val initialProgress = AppSettings.getProgressSeconds(courseKey, "")
        override fun run() {
            val timeline = simplePlayer?.currentTimeline
            val powerPointEnd = timeline?.isEmpty
            var durationUs: Long = 0
            var currentWindowOffsetMs: Long = 0
            var adGroupCount = 0
            val currentWindowIndex = simplePlayer?.currentWindowIndex
            if (!powerPointEnd!!) {
                // The range holds only the current window index, so durationUs is still 0 when the
                // offset is read and currentWindowOffsetMs stays 0.
                for (i in currentWindowIndex!!..currentWindowIndex!!) {
                    if (i == currentWindowIndex) {
                        currentWindowOffsetMs = C.usToMs(durationUs)
                    }
                    timeline?.getWindow(i, window!!)
                    // A window of unknown length ends the scan before its ad groups are read.
                    if (window!!.durationUs == C.TIME_UNSET) {
                        break
                    }
                    for (j in window!!.firstPeriodIndex..window!!.lastPeriodIndex) {
                        timeline?.getPeriod(j, period!!)
                        val periodAdGroupCount: Int = period!!.adGroupCount
                        for (adGroupIndex in 0 until periodAdGroupCount) {
                            var adGroupTimeUs: Long = period!!.getAdGroupTimeUs(adGroupIndex)
                            // An ad group at the end of the source is placed at the period's end,
                            // or skipped when that length is unknown.
                            if (adGroupTimeUs == C.TIME_END_OF_SOURCE) {
                                if (period!!.durationUs == C.TIME_UNSET) {
                                    continue
                                }
                                adGroupTimeUs = period!!.durationUs
                            }
                            val adGroupTimeInWindowUs: Long =
                                adGroupTimeUs + period!!.positionInWindowUs
                            // Only ad groups that fall inside the window are kept.
                            if (adGroupTimeInWindowUs >= 0 && adGroupTimeInWindowUs <= window!!.durationUs) {
                                if (adGroupCount == adGroupTimesMs?.size) {
                                    // When the arrays are full they grow from 0 to 1, then to 2, 4
                                    // and so on.
                                    val newLength: Int = if (adGroupCount == 0) 1 else adGroupCount * 2
                                    adGroupTimesMs = Arrays.copyOf(adGroupTimesMs!!, newLength)
                                    playedAdGroups = Arrays.copyOf(
                                        playedAdGroups!!,
                                        newLength
                                    )
                                }
                                adGroupTimesMs!![adGroupCount] =
                                    C.usToMs(adGroupTimeInWindowUs + durationUs)
                                playedAdGroups!![adGroupCount] = period!!.hasPlayedAdGroup(adGroupIndex)
                                adGroupCount++
                            }
                        }
                    }
                    durationUs += window!!.durationUs
                }
            }
            val windowDurationUs: Long = window!!.durationUs
            val durationMs = C.usToMs(windowDurationUs)
            val positionMs = currentWindowOffsetMs + simplePlayer?.contentPosition!!
            val bufferedPositionMs = simplePlayer?.contentBufferedPosition!!
            // Integer division rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
            val mapProgress = MathUtils.roundToInt(((500 + positionMs) / 1000).toDouble())
            val isPlay = simplePlayer?.isPlaying!!
            if (isPlay) {
                // The value used here is the report interval from AppSettings, not the playback
                // speed.
                val currentSpeed = AppSettings.getReportInterval()
                AppSettings.setProgressSeconds(courseKey, mapProgress, "")
                AppSettings.setPlayPosition(courseKey, positionMs, "")
                if (currentSpeed != 0 && mapProgress != 0) {
                    // Progress is reported once every interval seconds counted from
                    // initialProgress; with interval 10 and initialProgress 3 it fires at 13, 23,
                    // 33 and so on.
                    if ((mapProgress - initialProgress) % currentSpeed == 0) {
                        PlayStatsReporter.reportProgress(this@VideoPlayActivity, courseKey, "N", false, "", "", -1)
                    }
                }
            }
            PlayStatsReporter.updatePlayState(
                this@VideoPlayActivity, simplePlayer?.isPlaying!!,
                true
            )
            findViewById<TextView>(R.id.iv_coursedetail_time).text =
                Util.getStringForTime(formatBuilder!!, formatter!!, positionMs) + "/" + Util.getStringForTime(
                    formatBuilder!!, formatter!!, durationMs
                )
            findViewById<SeekBar>(R.id.seekbar_coursedetail_progress).progress = positionMs.toInt()
            findViewById<SeekBar>(R.id.seekbar_coursedetail_progress).max = durationMs.toInt()
            // Clearing pending copies of this runnable keeps only one tick scheduled at a time.
            mHandler?.removeCallbacks(this)

            // A missing player counts as 1, which is Player.STATE_IDLE, so the loop stops.
            val playingState = simplePlayer?.playbackState ?: 1
            var delayMs: Long
            // At the end or when idle, the saved progress and position go back to 0 and no new
            // tick is scheduled; a later loading change or seek starts the loop again.
            if (playingState == Player.STATE_ENDED || playingState == Player.STATE_IDLE) {
                Logger.debug("onPlayerStateChanged", "在thread中走了完成方法")
                AppSettings.setProgressSeconds(courseKey, 0, "")
                AppSettings.setPlayPosition(courseKey, 0, "")
            } else {
                if (!(simplePlayer?.isPlaying!!) || playingState != Player.STATE_READY) {
                    // While paused or buffering, the views are polled once a second.
                    delayMs = 1000
                } else {
                    delayMs = 1000
                    val playbackSpeed = simplePlayer?.playbackParameters?.speed
                    // Speeds of 0.1 or below keep the 1000 ms delay.
                    if (playbackSpeed!! > 0.1f) {
                        delayMs = if (playbackSpeed <= 5f) {
                            val mediaTimeUpdatePeriodMs =
                                1000 / Math.max(1L, MathUtils.roundToLong(1 / playbackSpeed))
                            // At speed 1 the period is 1000 ms; at position 12300 the delay is 700
                            // ms, which is kept because it is not under 200. At speed 0.7 and
                            // position 12950 the delay is 50, it is raised to 1050 and divided by
                            // 0.7 to give 1500.
                            var mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (positionMs % mediaTimeUpdatePeriodMs)
                            if (mediaTimeDelayMs < mediaTimeUpdatePeriodMs / 5) {
                                mediaTimeDelayMs += mediaTimeUpdatePeriodMs
                            }
                            if (playbackSpeed == 1f) mediaTimeDelayMs else (mediaTimeDelayMs / playbackSpeed).toLong()
                        } else {
                            // Above 5x the views refresh every 200 ms.
                            200L
                        }
                    }
                }

                mHandler?.postDelayed(this, delayMs)
            }
        }
    }

    fun playVideo() {
        val fileName = StringUtils.buildFileName(url,"video")
        // The local copy is looked for in the user download directory under a name built from the
        // URL.
        val file = File(FileDirs.store.getUserDownloadDirectory(this) + fileName)
        val uri: Uri
        if (file.exists()){
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FileProvider only gives a content URI when this authority matches a provider
                // declared in the manifest; below Android N a plain file URI is used.
                FileProvider.getUriForFile(
                    this,
                    "com.dalronia.saleshelper.FileProvider",
                    file
                )
            } else {
                Uri.fromFile(file)
            }
        }else{
            // With no local copy, the player streams from the intent's URL.
            uri = Uri.parse(url)
        }
        // The stored name is what onCreate later reads back through getVideoFileName.
        AppSettings.saveVideoFileName(courseKey,fileName)

        ViewUtils.setMediaUri(this,simplePlayer,uri)
        simplePlayer?.play()
        val position = AppSettings.getPlayPosition(courseKey, "")
        // The seek goes to the position timeUpdater saved while playing, or 0 after playback last
        // ended.
        simplePlayer?.seekTo(position)
    }
}
