package unnamed

import android.content.Context
import android.os.Environment
import com.dalronia.carrytreasure.app.AppApplication
import java.io.File

/**
 * The app's storage folders, as paths that end with "/" so that a file name can be appended.
 * They live in the app-specific external storage (internal storage when there is none), which
 * needs no permission. Java callers use the static members; Kotlin callers go through
 * [store] (also reachable as `ImageStoreKt.store`).
 */
object ImageStoreKt {

    @JvmField
    val store: unnamed.store = unnamed.store

    private fun app(context: Context?): Context = context ?: AppApplication.getApp()

    private fun base(context: Context?): File =
        app(context).getExternalFilesDir(null) ?: app(context).filesDir

    private fun dir(parent: File?, name: String?): String {
        val d = if (name.isNullOrEmpty()) parent else File(parent, name)
        val f = d ?: File(".")
        if (!f.exists()) f.mkdirs()
        return f.absolutePath + File.separator
    }

    private fun external(context: Context?, type: String): File =
        app(context).getExternalFilesDir(type) ?: File(app(context).filesDir, type)

    /** Pictures: camera shots, saved posters and watermarked copies. */
    @JvmStatic
    fun getPicturesDirectory(context: Context?): String = dir(external(context, Environment.DIRECTORY_PICTURES), null)

    @JvmStatic
    fun getDocumentsDirectory(context: Context?): String = dir(external(context, Environment.DIRECTORY_DOCUMENTS), null)

    @JvmStatic
    fun getDownloadDirectory(context: Context?): String = dir(external(context, Environment.DIRECTORY_DOWNLOADS), null)

    /** Downloads of the signed-in user (courses and audio), one folder per user id. */
    @JvmStatic
    fun getUserDownloadDirectory(context: Context?): String {
        val user = AppCacheStore.getUserId()
        return dir(File(getDownloadDirectory(context)), if (user.isNullOrEmpty()) "guest" else user)
    }

    @JvmStatic
    fun getCacheDirectory(context: Context?): String = dir(app(context).externalCacheDir ?: app(context).cacheDir, null)

    @JvmStatic
    fun getRecordDirectory(context: Context?): String = dir(base(context), "record")

    /** Video thumbnails and picture previews. */
    @JvmStatic
    fun getThumbDirectory(context: Context?): String = dir(base(context), "thumb")

    @JvmStatic
    fun getFileDir(context: Context?): String = dir(base(context), "file")

    @JvmStatic
    fun getImageDir(context: Context?): String = dir(base(context), "image")

    @JvmStatic
    fun getEmojiDir(context: Context?): String = dir(base(context), "emoji")

    @JvmStatic
    fun getDownloadDir(context: Context?): String = getDownloadDirectory(context)

    @JvmStatic
    fun getDocumentDir(context: Context?): String = getDocumentsDirectory(context)

    @JvmStatic
    fun getUserDownloadDir(context: Context?): String = getUserDownloadDirectory(context)

    @JvmStatic
    fun getNamedDir(context: Context?, name: String?): String = dir(base(context), name)

    /** Makes the folder [name] inside [parent] (a path); true when it exists afterwards. */
    @JvmStatic
    fun createDir(name: String?, parent: String?): Boolean {
        if (parent.isNullOrEmpty()) return false
        val d = if (name.isNullOrEmpty()) File(parent) else File(parent, name)
        return d.exists() || d.mkdirs()
    }
}

/** Kotlin face of [ImageStoreKt]: `store.getPicturesDirectory(context)` and the like. */
object store {
    @JvmStatic
    fun getPicturesDirectory(context: Context?): String = ImageStoreKt.getPicturesDirectory(context)

    @JvmStatic
    fun getDocumentsDirectory(context: Context?): String = ImageStoreKt.getDocumentsDirectory(context)

    @JvmStatic
    fun getDownloadDirectory(context: Context?): String = ImageStoreKt.getDownloadDirectory(context)

    @JvmStatic
    fun getUserDownloadDirectory(context: Context?): String = ImageStoreKt.getUserDownloadDirectory(context)

    @JvmStatic
    fun getThumbDirectory(context: Context?): String = ImageStoreKt.getThumbDirectory(context)
}
