package unnamed

import android.content.Context

/**
 * The app's folders under the name some screens use; the folders themselves are
 * [ImageStoreKt]'s ([store] and [ImageStore] are the same helper under its other names).
 */
object FileDirs {

    @JvmField
    val store: unnamed.store = unnamed.store

    @JvmField
    val ImageStore: ImageStoreKt = ImageStoreKt

    /** Download folder of the signed-in user. */
    @JvmStatic
    fun getUserDownloadDirectory(context: Context?): String = ImageStoreKt.getUserDownloadDirectory(context)
}
