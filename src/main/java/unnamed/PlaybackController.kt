package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.Locale

/**
 * One MediaPlayer for the knowledge audio: plays one item (id + url) at a time, remembers its
 * position through UserUtil, and reports progress once a second to its listeners.
 *
 * Terms: an id is "loaded" when it is the item in the player (playing or paused); isCurrent(id)
 * means it is loaded and sounding, isPlaying(id) that it is loaded.
 */
class PlaybackController private constructor(context: Context) {

    /** Every method has an empty default, so a listener overrides only what it needs. */
    interface PlaybackListener {
        fun setOldPosition(id: String, position: Int) {}
        fun setCurPositionTime(id: String, position: Int, curPositionTime: Long, curTime: Int) {}
        fun setCurTimeString(id: String, position: Int, curTimeString: String) {}
        fun setDurationTime(id: String, position: Int, durationTime: Long) {}
        fun setDurationTimeString(id: String, position: Int, durationTimeString: String) {}
        fun setBufferedPositionTime(id: String, position: Int, bufferedPosition: Long) {}
        fun isPlay(id: String, position: Int, isPlay: Boolean, isEnd: Boolean) {}
        fun isLoading(id: String, position: Int, isLoading: Boolean) {}
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: PlaybackController? = null

        @JvmStatic
        fun getInstance(context: Context): PlaybackController =
            instance ?: synchronized(this) {
                instance ?: PlaybackController(context.applicationContext).also { instance = it }
            }

        private fun formatTime(ms: Long): String {
            val s = ms / 1000
            return String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
        }
    }

    private val appContext: Context = context
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<PlaybackListener>()
    private var player: MediaPlayer? = null
    private var prepared = false
    private var currentId: String = ""
    private var index = 0
    private var bufferedPercent = 0
    private var speed = 1.0f
    private var playWhenReady = true

    private val ticker = object : Runnable {
        override fun run() {
            val mp = player ?: return
            if (prepared && mp.isPlaying) {
                val pos = mp.currentPosition.toLong()
                UserUtil.savePosition(appContext, currentId, pos, "")
                val dur = duration
                for (l in listeners) {
                    l.setCurPositionTime(currentId, index, pos, (pos / 1000).toInt())
                    l.setCurTimeString(currentId, index, formatTime(pos))
                    l.setBufferedPositionTime(currentId, index, dur * bufferedPercent / 100)
                }
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun addListener(listener: PlaybackListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun isCurrent(id: String?): Boolean = id != null && id == currentId && prepared && player?.isPlaying == true

    fun isPlaying(id: String?): Boolean = id != null && id == currentId && player != null

    /** Whether any item is sounding now. */
    fun isPlaying(): Boolean = prepared && player?.isPlaying == true

    /** Position in ms of the loaded item. */
    val currentPosition: Int
        get() = if (prepared) player?.currentPosition ?: 0 else 0

    /** Length in ms of the loaded item, 0 before it is prepared. */
    val duration: Long
        get() = if (prepared) (player?.duration ?: 0).toLong() else 0L

    /** Whether a jump of ms forward (or back) stays inside the item. */
    fun canSeek(forward: Boolean, ms: Int): Boolean {
        if (!prepared) return false
        return if (forward) currentPosition + ms < duration else currentPosition > 0
    }

    /** Loads url as item id and plays it from its saved position. */
    fun play(id: String?, url: String?) {
        if (id == null || url.isNullOrEmpty()) return
        val oldIndex = index
        val oldId = currentId
        releasePlayer()
        if (oldId.isNotEmpty()) for (l in listeners) l.setOldPosition(oldId, oldIndex)
        currentId = id
        val startAt = UserUtil.getPosition(appContext, id, "")
        val mp = MediaPlayer()
        player = mp
        playWhenReady = true
        for (l in listeners) l.isLoading(id, index, true)
        mp.setOnBufferingUpdateListener { _, percent -> bufferedPercent = percent }
        mp.setOnPreparedListener {
            prepared = true
            for (l in listeners) {
                l.isLoading(id, index, false)
                l.setDurationTime(id, index, duration)
                l.setDurationTimeString(id, index, formatTime(duration))
            }
            if (startAt > 0 && startAt < duration) it.seekTo(startAt.toInt())
            applySpeed()
            if (playWhenReady) resume()
        }
        mp.setOnCompletionListener {
            handler.removeCallbacks(ticker)
            UserUtil.savePosition(appContext, id, 0L, "")
            for (l in listeners) l.isPlay(id, index, false, true)
        }
        mp.setOnErrorListener { _, _, _ ->
            for (l in listeners) {
                l.isLoading(id, index, false)
                l.isPlay(id, index, false, false)
            }
            releasePlayer()
            true
        }
        try {
            mp.setDataSource(url)
            mp.prepareAsync()
        } catch (e: Exception) {
            for (l in listeners) l.isLoading(id, index, false)
            releasePlayer()
        }
    }

    /** Index of the loaded item within its list, reported back in every callback. */
    fun setPosition(position: Int) {
        if (position >= 0) index = position
    }

    fun resume() {
        val mp = player ?: return
        playWhenReady = true
        if (!prepared) return
        mp.start()
        handler.removeCallbacks(ticker)
        handler.post(ticker)
        for (l in listeners) l.isPlay(currentId, index, true, false)
    }

    fun pause() {
        val mp = player ?: return
        playWhenReady = false
        if (prepared && mp.isPlaying) {
            mp.pause()
            UserUtil.savePosition(appContext, currentId, mp.currentPosition.toLong(), "")
        }
        handler.removeCallbacks(ticker)
        for (l in listeners) l.isPlay(currentId, index, false, false)
    }

    fun seekTo(positionMs: Long) {
        if (prepared) player?.seekTo(positionMs.toInt())
        UserUtil.savePosition(appContext, currentId, positionMs, "")
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
        applySpeed()
    }

    private fun applySpeed() {
        val mp = player ?: return
        if (!prepared || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val wasPlaying = mp.isPlaying
        mp.playbackParams = PlaybackParams().setSpeed(speed)
        // Setting params starts a paused player; keep it paused.
        if (!wasPlaying) mp.pause()
    }

    fun release() {
        releasePlayer()
        currentId = ""
    }

    private fun releasePlayer() {
        handler.removeCallbacks(ticker)
        player?.release()
        player = null
        prepared = false
        bufferedPercent = 0
    }
}
