/*
 * Static helpers for images and app-specific storage: they let an activity pick an image, download
 * an image with OkHttp and write it as a PNG under the app's external Pictures directory,
 * optionally gate that behind a storage permission, build paths to app-specific external
 * directories, and move files between folders. Downloads run downloadWithPermission, then
 * downloadImage, then OkHttp's background callback, which decodes, writes and optionally copies to
 * the album before posting the listener result to the main looper. The path getters join a
 * nullable absolute path with a separator, so a null context or an unavailable directory gives a
 * string starting with "null", because Kotlin's nullable String plus renders null as text.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.dalronia.carrytreasure.utils.file.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ImageStore {
    companion object {
        @JvmStatic
        fun pickImage(activity: Activity?, requestCode: Int) {
            // On API 30 and above the picker targets the MediaStore images collection directly;
            // below that a generic content chooser filtered to images is shown. The chosen image
            // comes back to the activity's onActivityResult under requestCode. A null activity
            // makes this a no-op.
            if (Build.VERSION.SDK_INT >= 30) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                activity?.startActivityForResult(intent, requestCode)
            } else {
                val intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "image/*"
                activity?.startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode)
            }
        }

        /**
         * Storage permission is requested only when saving to the gallery; on denial a toast is
         * shown and the listener is not called, so callers get no result on that path.
         */
        @JvmStatic
        fun downloadWithPermission(
            context: Context,
            url: String?,
            saveToGallery: Boolean,
            listener: ImageSaver.ResultListener,
        ) {
            if (saveToGallery) {
                PermissionHelper.requestStoragePermission(context, object : PermissionHelper.ResultCallback {
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            downloadImage(context, url, saveToGallery, listener)
                        } else {
                            ToastUtils.show("请打开存储权限")
                        }
                    }
                })
            } else {
                downloadImage(context, url, saveToGallery, listener)
            }
        }

        @JvmStatic
        fun prepareStorage(
            context: Context,
            type: String,
            path: String?,
            back: ImageSaver.ResultListener,
        ) {
        }

        @JvmStatic
        fun requestStorageAccess(
            context: Context,
            type: String,
            path: String?,
            back: ImageSaver.ResultListener,
        ) {
            // Only below API 23 does this method act: it reports failure when external storage is
            // not mounted, otherwise it asks for permission and reports only a denial, so a grant
            // calls nothing on back.
            if (Build.VERSION.SDK_INT < 23) {
                if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                    back.onFailure("外部存储不可用")
                    return
                }
                PermissionHelper.requestStoragePermission(context, object : PermissionHelper.ResultCallback {
                    override fun onResult(granted: Boolean) {
                        if (!granted) {
                            back.onFailure("需允许存储权限")
                        }
                    }
                })
            }
        }

        @JvmStatic
        fun downloadImage(
            context: Context,
            url: String?,
            saveToGallery: Boolean,
            listener: ImageSaver.ResultListener,
        ) {
            // Connect, read and write timeouts are each 20 minutes, and a new client is built on
            // every call.
            val unit = TimeUnit.MINUTES
            val client = OkHttpClient.Builder()
                .connectTimeout(20L, unit)
                .readTimeout(20L, unit)
                .writeTimeout(20L, unit)
                .build()
            // A null url throws here, synchronously and before any request is queued, so the
            // caller sees the exception and the listener is not called.
            val request = Request.Builder().url(url!!).build()
            // enqueue delivers both callbacks on an OkHttp worker thread, which is why every
            // listener call below is posted to the main looper.
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        try {
                            val body = response.body()
                            // When the body is null, neither listener method is called.
                            if (body != null) {
                                // If the bytes do not decode, bitmap is null, so compress is
                                // skipped and the file created below stays empty, yet the flow
                                // still reaches the album step and onSuccess.
                                val bitmap = BitmapFactory.decodeStream(body.byteStream(), null, null)
                                val dir = File(getPicturesDirectory(context))
                                if (!dir.exists()) {
                                    dir.mkdirs()
                                }
                                // The extension comes from FileNameUtil, but the content is always
                                // written as PNG, and the quality value of 100 is ignored for
                                // lossless PNG.
                                val fileName = FileNameUtil.nameFromUrl(url) + FileNameUtil.extensionFromUrl(url, "image")
                                val file = File(getPicturesDirectory(context), fileName)
                                // FileOutputStream truncates an existing file of the same name, so
                                // downloading the same url again overwrites the earlier copy.
                                val stream = FileOutputStream(file)
                                bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                stream.flush()
                                stream.close()
                                if (saveToGallery) {
                                    // The album copy is made from the file already written in the
                                    // app-specific Pictures directory, and only when saveToGallery
                                    // is true.
                                    FileUtil.saveToAlbum(context, file)
                                }
                                Handler(Looper.getMainLooper()).post { listener.onSuccess("图片已保存到手机") }
                            }
                        } catch (e: Exception) {
                            // Any exception from decoding, writing or the album copy reaches the
                            // listener as a generic failure on the main thread.
                            Handler(Looper.getMainLooper()).post { listener.onFailure("保存失败") }
                        }
                    } else {
                        // For a non-2xx response the listener receives the HTTP reason phrase from
                        // the response.
                        Handler(Looper.getMainLooper()).post { listener.onFailure(response.message()) }
                    }
                }

                // Network failures are reported to the listener, like the failures above, and no
                // toast is shown here: the listener tells the user.
                override fun onFailure(call: Call, e: IOException) {
                    Handler(Looper.getMainLooper()).post { listener.onFailure("保存失败") }
                }
            })
        }

        @JvmStatic
        fun getCacheDirectory(context: Context?): String {
            val separator = File.separator
            // The ".FileCache" subfolder is only named here and not created, so callers must
            // create it before writing.
            return context?.externalCacheDir?.absolutePath + separator + ".FileCache" + separator
        }

        /**
         * Each string getter ends its path with a separator so callers can append a file name
         * directly; getExternalFilesDir returns null when shared storage is unavailable.
         */
        @JvmStatic
        fun getDownloadDirectory(context: Context?): String {
            return context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath + File.separator
        }

        @JvmStatic
        fun getRecordDirectory(context: Context?): String {
            return context?.getExternalFilesDir("record")?.absolutePath + File.separator
        }

        @JvmStatic
        fun getPicturesDirectory(context: Context?): String {
            return context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + File.separator
        }

        @JvmStatic
        fun getThumbDirectory(context: Context?): String {
            return context?.getExternalFilesDir("imagethumb")?.absolutePath + File.separator
        }

        @JvmStatic
        fun getDocumentsDirectory(context: Context?): String {
            return context?.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath + File.separator
        }

        @JvmStatic
        fun getFilesDirectory(context: Context?, path: String): File? {
            // Unlike the string getters, this returns the File itself, so a null context or an
            // unavailable directory stays null.
            return context?.getExternalFilesDir(path)
        }

        @JvmStatic
        fun getUserDownloadDirectory(context: Context?): String {
            return context?.getExternalFilesDir("userDownload")?.absolutePath + File.separator
        }

        @JvmStatic
        fun getFilesDirectoryPath(context: Context?, path: String): String {
            return context?.getExternalFilesDir(path)?.absolutePath + File.separator
        }

        /**
         * 将文件从一个路径移动到另一个路径
         */
        @JvmStatic
        fun moveFiles(oldPath: String, newPath: String) {
            // A missing source returns before anything is created; a source that is a plain file
            // moves nothing, but newPath is still created.
            val source = File(oldPath)
            if (!source.exists()) {
                return
            }
            val targetDir = File(newPath)
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }
            // The move flattens the tree: files from nested folders all land directly in newPath,
            // and the emptied source folders are left in place.
            if (source.exists() && source.isDirectory) {
                val files = source.listFiles()
                if (files != null && files.isNotEmpty()) {
                    for (i in files.indices) {
                        val file = files[i]
                        if (file.isDirectory) {
                            // 子目录中的文件也直接移动到 newPath 下
                            moveFiles(file.path, newPath)
                        } else {
                            val newName: String = file.name
                            val newFile = File(newPath, newName)
                            // On a name clash the file already in newPath is kept and the source
                            // file is deleted; for old/a.jpg and old/sub/a.jpg, whichever
                            // listFiles yields first is moved and the other is deleted.
                            if (!newFile.exists()) {
                                newFile.createNewFile()
                                files[i].renameTo(newFile)
                            } else {
                                files[i].delete()
                            }
                        }
                    }
                }
            }
        }
    }
}
