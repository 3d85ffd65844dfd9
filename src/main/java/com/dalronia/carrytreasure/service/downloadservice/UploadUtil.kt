/*
 * Runs file uploads to Qiniu cloud storage on background threads and reports each upload's
 * progress and outcome as EventBus MessageEvents carrying a DownloadData. startUpload registers a
 * path in the shared threads and flags maps and hands an UploadThread to the executor. That thread
 * builds an UploadTask whose upload sets up a resumable UploadManager and starts the put. The
 * flags map is the control channel: pause, resume and stopUpload write to it, and the cancellation
 * signal reads it. The completion handler then clears both entries so the path can be started
 * again.
 */
package com.dalronia.carrytreasure.service.downloadservice

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.qiniu.android.common.AutoZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.KeyGenerator
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.storage.persistent.FileRecorder
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.ApiConfig
import unnamed.DownloadData
import unnamed.ImageStore
import unnamed.MessageEvent
import unnamed.ToastUtils
import unnamed.UploadCallback

class UploadUtil:UploadCallback {
    companion object {
        /**
         * Keyed by file path. An entry marks a path that was started and has not finished, and
         * startUpload skips any path already present. Living in the companion, it is shared by
         * every UploadUtil instance.
         */
        private val threads: HashMap<String, Thread>? = HashMap()
        /**
         * Keyed by file path: false lets the upload run, while true makes the cancellation signal
         * stop it.
         */
        private val flags: HashMap<String, Boolean>? = HashMap()

        fun getThreads(): HashMap<String, Thread>? {
            return threads
        }

        fun getFlags(): HashMap<String, Boolean>? {
            return flags
        }
    }
    enum class Upload_State{
        Uploading
        ,Pause
        ,Ready
        ,Compeleted
        ,Exception
    }
    /**
     * Each instance has its own cached pool, which makes a new thread whenever none is idle, so
     * uploads of different paths can run at the same time.
     */
    var executor: ExecutorService?=Executors.newCachedThreadPool()

    class UploadTask(var context: Context?, var protraitPath:String?, var mName:String?, var mToken:String?, var pageType: String?){
        // Builds the record key for resumable uploads by appending the file name to the key the
        // library passes in: for "k" and a.jpg the record key is "ka.jpg".
        private fun generateKey(s: String, file: File): String {
            return s+ file.name
        }

        // Each outcome posts a MessageEvent with its own code: 13 for success with the file URL,
        // 12 when the response has no key or the upload fails otherwise, 10 when the upload is
        // cancelled or the network is broken. Every branch removes the path from threads and
        // flags so the same file can be started again.
        private  fun handleComplete(s :String, info: ResponseInfo, obj: JSONObject){
            if (info.isOK()){
                try {
                    val realFileName = obj.getString("key")
                    val realUrl= ApiConfig.FILE_URL_PREFIX+ realFileName
                    val dp= DownloadData()
                    dp.url = realUrl
                    dp.name = ""
                    dp.filePath = protraitPath
                    dp.token = ""
                    dp.pageType = pageType
                    val dataev=MessageEvent(13, dp);
                    EventBus.getDefault().post(dataev)
                    threads?.remove(protraitPath!!)
                    flags?.remove(protraitPath!!)
                }catch (e: JSONException){
                    val dp= DownloadData()
                    dp.url = ""
                    dp.name = ""
                    dp.filePath = protraitPath
                    dp.token = ""
                    dp.pageType = pageType
                    dp.progress = 0
                    EventBus.getDefault().post(MessageEvent(12, dp))
                    // The toast is posted to the main looper, so the removals after it run straight away.
                    Handler(Looper.getMainLooper()).post { ToastUtils.show("上传文件出错，请重新上传") }
                    threads?.remove(protraitPath!!)
                    flags?.remove(protraitPath!!)
                    return
                }
            }else if(info.isCancelled){
                val dp= DownloadData()
                dp.url = ""
                dp.name = ""
                dp.filePath = protraitPath
                dp.token = ""
                dp.pageType = pageType
                dp.progress = 0
                val dataev=MessageEvent(10, dp);
                EventBus.getDefault().post(dataev)
                threads?.remove(protraitPath!!)
                flags?.remove(protraitPath!!)
            }else {
                // The flag is set to true before it is removed, so a cancellation check made in
                // between sees a stop request.
                flags?.put(protraitPath!!, true)
                val dp= DownloadData()
                dp.url = ""
                dp.name = ""
                dp.filePath = protraitPath
                dp.token = ""
                dp.pageType = pageType
                dp.progress = 0
                val dataev=MessageEvent(if (info.isNetworkBroken) 10 else 12, dp);
                EventBus.getDefault().post(dataev)
                threads?.remove(protraitPath!!)
                flags?.remove(protraitPath!!)
            }
        }
        private fun handleProgress(s :String, percent: Double){
            val dp= DownloadData()
            dp.url = ""
            dp.name = ""
            dp.filePath = protraitPath
            dp.token = ""
            dp.pageType = pageType
            // The library's fraction is scaled to a whole percentage, so 0.456 gives 45, because
            // toInt truncates instead of rounding.
            dp.progress = (percent * 100).toInt()
            val dataev=MessageEvent(11, dp);
            EventBus.getDefault().post(dataev)

        }
        //暂停或停止上传时返回true，取消上传
        private fun shouldCancel(): Boolean{
            // Returns true when no flag is stored for this path, which is the case once the completion
            // or stop handlers have removed the entry; true cancels the upload, false lets it
            // continue.
            return flags?.get(protraitPath!!) ?: true
        }
        fun upload(){
            // Locks on the UploadTask class object, so across all instances only one task at a
            // time checks its file and sets up its upload manager.
            synchronized(UploadTask::class.java) {
                // This directory holds the FileRecorder records that let an interrupted upload
                // resume.
                val path: String = ImageStore.getFilesDirectoryPath(context, "Upload")
                val realFile=File(protraitPath!!)
                // A missing file is reported with code 12, and its map entries are cleared before
                // any network work starts.
                if (!realFile.exists()){
                    // The toast is posted to the main looper, so this thread returns and releases the lock.
                    val dp= DownloadData()
                    dp.url = ""
                    dp.name = ""
                    dp.filePath = protraitPath
                    dp.token = ""
                    dp.pageType = pageType
                    dp.progress = 0
                    EventBus.getDefault().post(MessageEvent(12, dp))
                    Handler(Looper.getMainLooper()).post { ToastUtils.show("文件不存在") }
                    threads?.remove(protraitPath!!)
                    flags?.remove(protraitPath!!)
                    return
                }
                val recorder = FileRecorder(path)
                val generator = KeyGenerator { s, file -> generateKey(s, file) }
                val zone = AutoZone()
                // AutoZone lets the library pick the upload region, and the recorder with its key
                // generator makes the upload resumable.
                val config = Configuration.Builder().zone(zone).recorder(recorder, generator).build()

                //创建上传对象
                val uploadManager = UploadManager(config)
                val file = File(protraitPath!!)
                val completionHandler = UpCompletionHandler { s, info, obj -> handleComplete(s, info, obj)}
                val progressHandler =UpProgressHandler { s, percent -> handleProgress(s, percent)}
                // The library polls this during the upload, and shouldCancel maps the stored flag
                // to a cancel decision.
                val cancellationSignal = UpCancellationSignal {
                    return@UpCancellationSignal shouldCancel()
                }
                val options =  UploadOptions(null,null, false,progressHandler, cancellationSignal)
                // Uploads under the key mName with mToken, and the handlers above receive progress
                // and the result.
                uploadManager.put(file, this.mName, mToken, completionHandler, options)
            }
        }
    }
    class UploadThread(var context: Context?, var protraitPath: String?, var mName: String?, var mToken : String?, var pageType : String?): Thread(){
        override fun run() {
            super.run()
            // The whole upload runs on this executor thread. The Thread object stored in threads
            // is never started itself and only marks the path as busy.
            val uploadTask= UploadTask(context,protraitPath,mName,mToken, pageType)
            uploadTask.upload()
        }
    }
    /**
     * Synchronized on this instance, so two calls on the same UploadUtil cannot both pass the
     * containsKey check for one path.
     */
    @Synchronized fun startUpload(context: Context?, filePath: String?, name: String?, token: String?, pageType: String?){
        if (!threads?.containsKey(filePath!!)!!){
            // Storing false before the thread runs lets the first cancellation check continue the
            // upload.
            flags?.put(filePath!!,false)
            val UpLoadThread=UploadThread(context,filePath,name,token, pageType)
            threads!![filePath!!] = UpLoadThread
            executor?.execute(UpLoadThread)
        }
    }

    /**
     * The flag is set to true and then removed straight away, so its entry no longer exists; a
     * running task that asks shouldCancel after this finds no entry and cancels.
     */
    fun stopUpload(filePath: String?){
        // Dropping the thread entry lets startUpload start the same path again at once.
        threads?.remove(filePath!!)
        flags?.put(filePath!!, true)
        flags?.remove(filePath!!)
    }

    override fun onPause() {

    }

    override fun onResume() {
    }
    //暂停上传
    fun pause(filePath: String?){
        // A true flag makes the next cancellation check stop the upload, and the completion
        // handler then posts code 10 and clears the path's entries.
        flags?.put(filePath!!, true)
    }
    fun resume(filePath: String?){
        // Storing false makes a running task's next cancellation check let the upload continue.
        flags?.put(filePath!!, false)
    }

    /**
     * Clears both map entries for the given key, which the maps treat as a file path.
     */
    override fun remove(pageType: String?) {
        threads?.remove(pageType!!)
        flags?.remove(pageType!!)
    }

}
