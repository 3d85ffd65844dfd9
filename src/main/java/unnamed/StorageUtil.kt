package unnamed

import android.content.Context

/**
 * The app's storage directories (the same ones ImageStoreKt hands out), each with a trailing
 * separator so that callers append file names.
 */
object StorageUtil {
    @JvmStatic
    fun getDownloadDirectory(context: Context?): String = ImageStoreKt.getDownloadDirectory(context)

    @JvmStatic
    fun getCacheDirectory(context: Context?): String = ImageStoreKt.getCacheDirectory(context)

    /** Downloads of the signed-in user. */
    @JvmStatic
    fun getUserDownloadDirectory(context: Context?): String = ImageStoreKt.getUserDownloadDirectory(context)

    @JvmStatic
    fun getPicturesDirectory(context: Context?): String = ImageStoreKt.getPicturesDirectory(context)
}
