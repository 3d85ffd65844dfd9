package unnamed

import com.dalronia.carrytreasure.app.AppApplication
import java.io.File

/** Root of the app's own files on external storage (internal storage when there is none). */
object FilePaths {

    /** Absolute path ending with "/"; the live players look for downloads under basePath + "ibd-down/". */
    @JvmStatic
    val basePath: String
        get() {
            val app = AppApplication.getApp()
            val dir = app.getExternalFilesDir(null) ?: app.filesDir
            return dir.absolutePath + File.separator
        }
}
