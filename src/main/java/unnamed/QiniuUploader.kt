/*
 * Uploads images and other files to cloud object storage, and prepares the camera-capture and crop
 * files that feed those uploads. A public upload call first asks ServerApi for an upload value for
 * a request type. RequestCallback turns that reply into a base URL and a token, and uploadFile
 * passes the work to a one-shot background executor. There, doUpload reads or compresses the bytes
 * and starts the SDK put, whose completion is posted to the main looper, where the caller's
 * DataCallback gets a JSON UploadResult or a fixed failure message. The companion object only
 * forwards to the private UriHelper, and several alias names map to the same helpers.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.qiniu.android.common.AutoZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.dalronia.carrytreasure.utils.file.FileUtil
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no instance state: every member lives in a companion object, so each call is static and
 * each upload carries all of its parameters with it.
 */
class QiniuUploader {
    private class UriHelper {
        /**
         * Carries every upload parameter across the asynchronous server request, so that the same
         * values reach uploadFile once the reply arrives; it wraps the caller's callback and
         * reports all of its own failures through it.
         */
        class RequestCallback(val requestType: String, val context: Context, val filePath:String,val requestPath:String,
                              val fileType: String, val width: Int, val height: Int, val autoCrop: Boolean, val quality: Int,
                              val callback: DataCallback) : DataCallback {
            override fun onSuccess(data: String) {
                try {
                    if (!StringUtil.isEmptyOrNull(data)) {
                        val uploadInfoJson = JSONObject(data)
                        var url = ""
                        // requestType picks the base URL that is later put in front of the stored
                        // key; any type other than "2", "4" or "5" leaves url empty, so the final
                        // result URL is the bare key.
                        if ("2" == requestType) {
                            url = ApiConfig.UPLOAD_URL_2
                        }else if ("4" == requestType) {
                            url = ApiConfig.UPLOAD_URL_4
                        }else if ("5" == requestType) {
                            url = ApiConfig.UPLOAD_URL_5
                        }
                        // The reply must be a JSON object with a string under the requestPath
                        // name; a missing field throws JSONException and ends in the fixed failure
                        // message.
                        val key = uploadInfoJson.getString(requestPath)
                        // Arguments are positional: requestPath lands in uploadFile's key
                        // parameter, the reply value in its token parameter, and autoCrop becomes
                        // the compress flag.
                        uploadFile(context, url, filePath, requestPath,key, fileType, width, height, autoCrop, quality, callback)
                    } else {
                        callback.onFailure("失败了")
                    }
                } catch (e: JSONException) {
                    callback.onFailure("失败了")
                }
            }

            /**
             * The text passed in is dropped, so the caller always sees the same fixed message.
             */
            override fun onFailure(data: String) {
                callback.onFailure("失败了")
            }

        }
        companion object {
            /**
             * Returns a file Uri for a new, empty JPEG in the pictures directory, or null when
             * external storage is not mounted. The name has second precision, so two calls in the
             * same second return the same file, and createNewFile is skipped when that file
             * already exists. The returned Uri is the plain file Uri on every SDK level.
             */
            fun createCaptureUri(context: Context): Uri? {
                val status = Environment.getExternalStorageState()
                // 判断是否有SD卡
                if (status == Environment.MEDIA_MOUNTED) {
                    val mImageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    var photoFileName = "osc_" + SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
                    photoFileName += ".jpg"
                    // 指定照片存储路径
                    var dir = File(StorageUtil.getPicturesDirectory(context))
                    if (!dir.exists())
                        dir.mkdirs()
                    var file = File(StorageUtil.getPicturesDirectory(context), photoFileName)
                    if (!file.exists())
                    {
                        file.createNewFile()
                    }
                    val mTempCameraPhotoUri =  Uri.fromFile(file)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mImageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,"com.dalronia.saleshelper.FileProvider", file))
                        mImageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        mImageCaptureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    } else {
                        mImageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
                    }
                    return mTempCameraPhotoUri
                } else {
                    LogUtil.i("储存卡不可用")
                    return null
                }
            }
            /**
             * Builds a fresh UploadManager on every call; AutoZone lets the SDK choose the storage
             * region.
             */
            fun createUploadManager(): UploadManager {
                val zone = AutoZone()
                // putThreshhold is 512 * 1024 = 524288 bytes, the size above which the SDK uploads
                // in chunks of 256 * 1024 = 262144 bytes; the timeouts are 20 for connect and 60
                // for response.
                val configuration = Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024)
                        .connectTimeout(20).responseTimeout(60).zone(zone).build()
                return UploadManager(configuration)
            }

            /**
             * Returns a path for the cropped image: the pictures directory, then "osc_crop_", a
             * 14-digit timestamp and an extension taken from the source Uri. It returns "" when
             * external storage is not mounted, so callers must check for that. Only the directory
             * is created, not the file.
             */
            fun buildCropPath(context: Context, uri: Uri?): String {
                val status = Environment.getExternalStorageState()
                var targetPath = ""
                // 判断是否有SD卡
                if (status == Environment.MEDIA_MOUNTED) {
                    // 指定照片存储路径
                    val protraitDir = File(StorageUtil.getPicturesDirectory(context))
                    if (!protraitDir.exists()) {
                        protraitDir.mkdirs()
                    }
                    val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                    val protraitFileName = dateFormat.format(Date())

                    val find = "."
                    var protraitPath: String? =""
                    // A Uri ending in "/IMG%201.png" decodes to "IMG 1.png" and keeps "png"; a
                    // last segment "12345" with no dot falls back to "jpg"; a null Uri also gives
                    // ".jpg".
                    val realFileName =  if(uri != null){
                        val s = uri.toString()
                        val str = Uri.decode(s)
                        val lastSegment = str.substring(str.lastIndexOf('/') + 1)
                        val lastfileName = if (lastSegment.contains(find)) lastSegment.substring(lastSegment.lastIndexOf(find) + 1) else "jpg"
                        "osc_crop_" + protraitFileName + "." + run { if (StringUtil.isWhitespace(lastfileName)) {
                            "jpg"
                        } else {
                            lastfileName
                        } }
                    }else{
                        "osc_crop_" + protraitFileName + ".jpg"
                    }
                    // The directory string and the file name are joined with no separator added,
                    // so the path falls inside the directory only when getPicturesDirectory
                    // returns a value ending in one.
                    protraitPath = StorageUtil.getPicturesDirectory(context) + realFileName
                    targetPath = protraitPath
                } else {
                    LogUtil.i("无法保存上传的头像")
                }
                return targetPath
            }

            /**
             * Starts the full flow. The upload itself begins in RequestCallback.onSuccess, after
             * ServerApi answers for requestType and requestPath.
             */
            fun requestUpload(context: Context, requestType: String, autoCrop: Boolean, quality: Int, fileType: String, filePath: String, requestPath: String, width: Int, height: Int, callback: DataCallback){
                ServerApi.requestUrlByType(context,requestType,requestPath,RequestCallback(requestType,context,filePath,requestPath,fileType,width,height,autoCrop,quality,callback))
            }

            /**
             * Each call creates its own single-thread executor and shuts it down right after
             * submitting. shutdown lets the already-submitted doUpload finish but refuses further
             * tasks, so the thread ends after one upload. An exception while submitting is caught
             * with no action, and callback is not called.
             */
            fun uploadFile(
                context: Context,
                requestUrl: String,
                path: String,
                key: String,
                token: String,
                fileType: String,
                width: Int,
                height: Int,
                compress: Boolean,
                quality:Int,
                callback: DataCallback
            ) {
                val executorService: ExecutorService?
                executorService = Executors.newSingleThreadExecutor()
                try {
                    executorService?.execute {
                        doUpload(fileType, path, compress, quality, callback, key, token, requestUrl, width, height)
                    }
                } catch (e: Exception) {
                } finally {
                    executorService?.shutdown()
                }
            }
            /**
             * Runs on the executor thread. The early failures here call callback directly on that
             * thread, while SDK results are posted to the main thread by onImageUploaded or
             * onFileUploaded.
             */
            fun doUpload(
                fileType: String,
                path: String,
                compress: Boolean, quality: Int, callback: DataCallback, key: String,
                token: String,
                requestUrl: String,
                width: Int,
                height: Int
            ) {
                if ("image" == fileType) {
                    var fileBytes: ByteArray?
                    val filePath = FileUtil.stripFilePrefix(path)
                    // Long division by 1000 means any size below 1000 gives 0, which is rejected
                    // when compress is on; 2500 gives 2.
                    val fileSize = FileUtil.getFileSize(filePath) / 1000
                    Logger.d("fileSize", "size = $fileSize")
                    // With compress, the image is re-encoded through BitmapUtils within 1080 by
                    // 1920 at the given quality; without it, the file bytes are sent as read. A
                    // negative size leaves fileBytes null.
                    if (compress) {
                        if (fileSize > 0L)
                            fileBytes = BitmapUtils.compressImageFile(filePath, 1080, 1920, true, quality)
                        else if (fileSize == 0L) {
                            callback.onFailure("图片上传失败")
                            return
                        } else {
                            fileBytes = null
                        }
                    } else {
                        fileBytes = BitmapUtils.readFileBytes(filePath)
                    }
                    // An empty array from either branch ends here with the image failure message,
                    // before any UploadManager is built.
                    if (fileBytes != null && fileBytes.size == 0) {
                        callback.onFailure("图片上传失败")
                        return
                    }
                    val uploadManager = createUploadManager()
                    // The SDK returns the stored key, the ResponseInfo and the JSON body, and
                    // these are forwarded together with requestUrl and the given size so the
                    // result can be assembled.
                    uploadManager.put(fileBytes, key, token, { key1, info, res -> onImageUploaded(requestUrl,width,height,filePath,callback,key1, info, res) }, null)
                } else {
                    val uploadPath: String?
                    uploadPath = if (path.startsWith("file://"))
                        path.replace("file://", "")
                    else
                        path

                    val uploadManager = createUploadManager()
                    uploadManager.put(uploadPath, key, token, { key1, info, res -> onFileUploaded(requestUrl,uploadPath,callback,key1, info, res) }, null)
                }
            }

            /**
             * On success, builds an UploadResult whose URL is requestUrl plus the key in the
             * response body, so requestUrl "B/" and key "k1" give "B/k1". Width and height are the
             * caller's values, not measured from the file. Both outcomes are posted to the main
             * looper. A null body or a missing key throws inside the try, which only prints the
             * exception, and neither callback method runs.
             */
            fun onImageUploaded(requestUrl: String,
                                width: Int,
                                height: Int,
                                filePath: String?, callback: DataCallback, key: String?, info: ResponseInfo, res: JSONObject?) {
                if (info.isOK) {
                    try {
                        val imageKey = res!!.getString("key")
                        val url = requestUrl + imageKey
                        val wu = UploadResult()
                        wu.url = url
                        wu.width = width.toString()
                        wu.height = height.toString()
                        // Image results carry type "01" and kind "02"; onFileUploaded uses kind
                        // "03" for other files.
                        wu.type = "01"
                        wu.kind = "02"
                        wu.path = filePath
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(Runnable { notifyImageSuccess(callback,wu) })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(Runnable { notifyImageFailure(callback) })
                }
            }

            fun notifyImageSuccess(callback: DataCallback, wu: UploadResult) {
                callback.onSuccess(JsonParser.toJson(wu))
            }

            fun notifyImageFailure(callback: DataCallback) {
                callback.onFailure("图片上传失败")
            }
            /**
             * Mirrors onImageUploaded for non-image files: it sets no width or height, and reports
             * through notifyVoiceSuccess and notifyVoiceFailure.
             */
            fun onFileUploaded(requestUrl:String, filePath: String?, callback: DataCallback, key: String?, info: ResponseInfo, res: JSONObject?) {
                if (info.isOK) {
                    try {
                        val fileKey = res!!.getString("key")
                        val url = requestUrl +fileKey
                        val wu = UploadResult()
                        wu.url = url
                        wu.type = "01"
                        wu.kind = "03"
                        wu.path = filePath
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(Runnable { notifyVoiceSuccess(callback,wu) })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(Runnable { notifyVoiceFailure(callback) })
                }
            }

            fun notifyVoiceSuccess(callback: DataCallback, wu: UploadResult) {
                callback.onSuccess(JsonParser.toJson(wu))
            }

            fun notifyVoiceFailure(callback: DataCallback) {
                callback.onFailure("语音上传失败")
            }

            /**
             * Builds, but does not start, a system crop intent that reads from uri and writes the
             * result to protraitPath.
             */
            fun buildCropIntent(context: Context, protraitPath: String, uri: Uri?): Intent {
                var intent = Intent("com.android.camera.action.CROP")
                val file =  File(protraitPath)
                var imageUri =  Uri.fromFile(file)
                // From Android N a file Uri cannot be handed to another app, so the output goes
                // through the FileProvider content Uri along with read and write grant flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri =  FileProvider.getUriForFile(context,"com.dalronia.saleshelper.FileProvider", file)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    intent.putExtra("noFaceDetection", false)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                }
                intent.setDataAndType(uri, "image/*")
                intent.putExtra("crop", true)
                // One manufacturer gets aspect values 9998 and 9999 in place of 1 and 1; every
                // other device asks for a square crop.
                if ("HUAWEI" == Build.MANUFACTURER) {
                    intent.putExtra("aspectX", 9998)
                    intent.putExtra("aspectY", 9999)
                } else {
                    intent.putExtra("aspectX", 1)
                    intent.putExtra("aspectY", 1)
                }
                // The crop output is fixed at 150 by 150 pixels.
                intent.putExtra("outputX", 150)
                intent.putExtra("outputY", 150)
                // With return-data false, the crop activity is asked to write to EXTRA_OUTPUT
                // rather than return the bitmap in the result intent.
                intent.putExtra("return-data", false)
                val resInfoList = context.packageManager
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                // Grants read and write on imageUri to every package whose activity matches the
                // intent, in addition to the flags set on the intent itself.
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                intent.resolveActivity(context.packageManager)
                return intent
            }
        }
    }
    /**
     * Java-callable entry points; each one forwards its arguments unchanged to UriHelper.
     */
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun captureImageUri(context: Context) :Uri? {
            // An IOException from createNewFile passes through to Java callers, as the @Throws
            // annotation declares.
            return UriHelper.createCaptureUri(context)
        }

        @JvmStatic
        fun createUploadManager() :UploadManager {
            return UriHelper.createUploadManager()
        }

        @JvmStatic
        fun getCropOutputPath(context: Context,uri: Uri?) : String {
            return UriHelper.buildCropPath(context,uri)
        }

        @JvmStatic
        fun uploadFileWithCallback(context: Context,requestType: String, autoCrop: Boolean, quality: Int, fileType: String, filePath: String,requestPath: String,width: Int,height: Int, callback: DataCallback) {
            UriHelper.requestUpload(context,requestType,autoCrop,quality,fileType,filePath,requestPath,width,height,callback)
        }

        @JvmStatic
        fun uploadFile(context: Context,
                       requestUrl: String,
                       path: String,
                       key: String,
                       token: String,
                       fileType: String,
                       width: Int,
                       height: Int,
                       compress: Boolean,
                       quality:Int,
                       callback: DataCallback) {
            UriHelper.uploadFile(context,requestUrl,path,key,token,fileType,width,height,compress,quality,callback)
        }

        @JvmStatic
        fun buildCropIntent(context: Context,protraitPath: String,uri: Uri?) : Intent {
            return UriHelper.buildCropIntent(context,protraitPath,uri)
        }

        // Names the screens use for the helpers above.
        @JvmStatic
        fun upload(context: Context, requestType: String, autoCrop: Boolean, quality: Int, fileType: String, filePath: String, requestPath: String, width: Int, height: Int, callback: ResponseCallback) {
            // Reuses the callback when it already implements DataCallback; otherwise wraps it so
            // both result methods forward to it.
            val dataCallback = callback as? DataCallback ?: object : DataCallback {
                override fun onSuccess(result: String) = callback.onSuccess(result)
                override fun onFailure(error: String) = callback.onFailure(error)
            }
            uploadFileWithCallback(context, requestType, autoCrop, quality, fileType, filePath, requestPath, width, height, dataCallback)
        }

        /**
         * These aliases are identical to getCropOutputPath, buildCropIntent and
         * createUploadManager, so changing a target changes every alias that maps to it.
         */
        @JvmStatic fun getPath(context: Context, uri: Uri?): String = getCropOutputPath(context, uri)
        @JvmStatic fun getRealPath(context: Context, uri: Uri?): String = getCropOutputPath(context, uri)
        @JvmStatic fun createCropPath(context: Context, uri: Uri?): String = getCropOutputPath(context, uri)
        @JvmStatic fun createOutputPath(context: Context, uri: Uri?): String = getCropOutputPath(context, uri)
        @JvmStatic fun createCropIntent(context: Context, path: String, uri: Uri?): Intent = buildCropIntent(context, path, uri)
        @JvmStatic fun getCropIntent(context: Context, path: String, uri: Uri?): Intent = buildCropIntent(context, path, uri)
        @JvmStatic fun getInstance(): UploadManager = createUploadManager()
    }
}
