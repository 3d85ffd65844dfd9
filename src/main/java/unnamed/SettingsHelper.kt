package unnamed

import android.content.Context

/**
 * The signed-in user and the playing item, for screens that pass their context along.
 */
object SettingsHelper {

    /** Id of the signed-in user, "" when signed out. */
    @JvmStatic
    fun getUserId(context: Context?): String = AppCacheStore.getUserId() ?: ""

    /** Id of the item the background player holds. */
    @JvmStatic
    fun getPlayingId(context: Context?): String? = AppCacheStore.getPlayingId()
}
