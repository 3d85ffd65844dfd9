package com.dalronia.carrytreasure.service.breakpointsdownload.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.dalronia.carrytreasure.service.breakpointsdownload.bean.FileBean
import com.dalronia.carrytreasure.service.breakpointsdownload.bean.ThreadBean
import unnamed.DownloadData
import org.greenrobot.eventbus.EventBus
import unnamed.DownloadThread
import unnamed.DownloadThreadListener
import unnamed.MessageEvent
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Resumable file downloads of the team data library. A command carries the file as the
 * serializable extra [EXTRA_FILE] and one of the actions [ACTION_START], [ACTION_PAUSE] or
 * [ACTION_CANCEL]. Each running file has one DownloadThread in [downloadTasks] (keyed by file id,
 * which the file screen checks to tell "downloading"); the thread writes "<name>.tmp" in the save
 * folder from the byte it reached before and renames it when done. Progress goes out as
 * MessageEvent codes 4 started, 5 progress (percent), 6 finished and 8 paused, each with a
 * DownloadData naming the file; DownloadThread itself reports failures (code 7) and then drops
 * the task and the file through [removeFile].
 */
class DownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val file = intent?.getSerializableExtra(EXTRA_FILE) as? FileBean
        val fileId = file?.fileid
        if (file != null && fileId != null) {
            when (intent.action) {
                ACTION_START -> start(file)
                ACTION_PAUSE -> {
                    starting.remove(fileId)
                    downloadTasks[fileId]?.setPaused(true)
                }
                ACTION_CANCEL -> cancel(file)
            }
        }
        return START_NOT_STICKY
    }

    private fun start(request: FileBean) {
        val fileId = request.fileid
        if (starting.putIfAbsent(fileId, true) != null) return
        if (downloadTasks.containsKey(fileId)) {
            starting.remove(fileId)
            return
        }
        // A paused file resumes from the bytes it already has.
        val file = files[fileId] ?: request
        files[fileId] = file
        Thread {
            try {
                if (file.length <= 0) file.length = remoteLength(file.url)
                if (file.length <= 0) {
                    failed(file, "文件下载失败，请重新下载")
                    return@Thread
                }
                val threadBean = ThreadBean(0, file.url, 0, file.length - 1, file.finished, fileId)
                val thread = DownloadThread(file, threadBean, Listener(file))
                downloadTasks[fileId] = thread
                if (starting.remove(fileId) == null) {
                    downloadTasks.remove(fileId, thread)
                    return@Thread
                }
                post(4, file, percent(file))
                thread.start()
            } catch (e: Exception) {
                failed(file, "文件下载失败，请重新下载")
            }
        }.start()
    }

    private fun remoteLength(url: String?): Long {
        val connection = URL(url).openConnection() as HttpURLConnection
        return try {
            connection.connectTimeout = 10_000
            connection.requestMethod = "GET"
            if (connection.responseCode == 200 || connection.responseCode == 206) connection.contentLengthLong else -1
        } finally {
            connection.disconnect()
        }
    }

    private fun cancel(file: FileBean) {
        val fileId = file.fileid
        starting.remove(fileId)
        downloadTasks.remove(fileId)?.setPaused(true)
        val known = files.remove(fileId) ?: file
        if (known.savePath != null && known.fileName != null) File(known.savePath, known.fileName + ".tmp").delete()
    }

    private fun failed(file: FileBean, message: String) {
        starting.remove(file.fileid)
        downloadTasks.remove(file.fileid)
        removeFile(file)
        val data = DownloadData()
        data.fileId = file.fileid
        data.errorMessage = message
        EventBus.getDefault().post(MessageEvent(7, data))
    }

    private inner class Listener(private val file: FileBean) : DownloadThreadListener {
        private var lastPercent = -1

        override fun onProgress(length: Int) {
            file.finished = file.finished + length
            val p = percent(file)
            if (p != lastPercent) {
                lastPercent = p
                post(5, file, p)
            }
        }

        override fun onPaused(threadBean: ThreadBean) {
            file.finished = threadBean.finished
            downloadTasks.remove(file.fileid)
            post(8, file, percent(file))
        }

        override fun onFinished(threadBean: ThreadBean) {
            downloadTasks.remove(file.fileid)
            removeFile(file)
            post(6, file, 100)
        }
    }

    private fun percent(file: FileBean): Int =
        if (file.length <= 0) 0 else (file.finished * 100 / file.length).toInt().coerceIn(0, 100)

    private fun post(code: Int, file: FileBean, progress: Int) {
        val data = DownloadData()
        data.fileId = file.fileid
        data.progress = progress
        EventBus.getDefault().post(MessageEvent(code, data))
    }

    companion object {
        const val ACTION_START = "ACTION_START"
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_CANCEL = "ACTION_CANCEL"
        const val EXTRA_FILE = "fileBean"

        /** Running downloads by file id. */
        @JvmField
        val downloadTasks = ConcurrentHashMap<String, DownloadThread>()

        /** Files whose start is still asking the server for the length, by file id. */
        private val starting = ConcurrentHashMap<String, Boolean>()

        /** Files started in this process, kept so a paused download resumes where it stopped. */
        private val files = ConcurrentHashMap<String, FileBean>()

        /** Forgets a file (finished or failed), so a later start begins from the first byte. */
        @JvmStatic
        fun removeFile(fileBean: FileBean) {
            fileBean.fileid?.let { files.remove(it) }
        }
    }
}
