package unnamed

/**
 * Playback state of the knowledge audio, under the names the question screen uses. Every value
 * lives in AppCacheStore, where the knowledge player (AudioKnowControl) reads and writes it, so
 * a position saved here is where that player resumes.
 */
object PreferenceUtils {

    /** Id of the item the background player holds. */
    @JvmStatic
    fun getCurrentPlayId(): String? = AppCacheStore.getCurrentPlay()

    @JvmStatic
    fun getPlaySpeed(): Float = AppCacheStore.getPlaySpeed().toFloat()

    @JvmStatic
    fun setPlaySpeed(speed: Float) = AppCacheStore.setPlaySpeed(speed)

    /** Stores the audio list (JSON) of an item for the player to walk through. */
    @JvmStatic
    fun saveAudioList(key: String, json: String?) = AppCacheStore.saveMessageList(key, json)

    /** Saved position in ms, 0 when none. */
    @JvmStatic
    fun getPlayPosition(key: String, trainId: String?): Long =
        AppCacheStore.getListenPosition(key, trainId ?: "").toLong()

    @JvmStatic
    fun savePlayPosition(key: String, positionMs: Long, trainId: String?) =
        AppCacheStore.saveListenPosition(key, positionMs, trainId ?: "")

    /** Length in ms the player last reported for the item, 0 when unknown. */
    @JvmStatic
    fun getAudioDuration(key: String): Long = AppCacheStore.getMaxDuration(key).toLong()

    /** Seconds listened to the item. */
    @JvmStatic
    fun getPlaySeconds(key: String, trainId: String?): Int =
        AppCacheStore.getListenTime(key, trainId ?: "").toInt()

    /** Index of the slide (PPT page) the item was last on, -1 when none was saved. */
    @JvmStatic
    fun getPptIndex(key: String): Int = AppCacheStore.getAudioIndex(key, "").toInt()

    /** Saves the slide (PPT page) the item is on, read back by [getPptIndex]. */
    @JvmStatic
    fun savePptIndex(key: String, index: Int) = AppCacheStore.setAudioIndex(key, index, "")
}
