/*
 * Uploads files in a started service, driven by intent actions. START strips the file name, asks
 * the server for an upload URL keyed by that name, and hands path, name and URL to UploadUtil.
 * PAUSE, RESUME and DELETE forward the file path to the same UploadUtil instance, which onCreate
 * creates and every later call depends on. On destruction, cached team folder listings are walked
 * and uploads of entries that have no fileid are stopped. Commands are ignored while offline, and
 * the service is not restarted after being killed.
 */
package com.dalronia.carrytreasure.service.downloadservice

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.dalronia.carrytreasure.bean.team.FileBean

import org.json.JSONObject

import java.io.File

import unnamed.AppCacheStore
import unnamed.JsonParser
import unnamed.NetworkUtils
import unnamed.Logger
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class FileUploadService : Service() {
    /**
     * These values are compared against the intent's action in onStartCommand.
     */
    object UploadActions {
        const val START = "ACTION_START"
        const val PAUSE = "ACTION_PAUSE"
        const val RESUME = "ACTION_RESUME"
        const val DELETE = "ACTION_DELETE"
    }

    var uploadUtil: UploadUtil? = null

    override fun onCreate() {
        super.onCreate()
        uploadUtil = UploadUtil()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cached value is a JSON list of folder IDs; an empty or missing value skips the whole
        // cleanup.
        val teamIds = AppCacheStore.getTeamFolderIds()
        val ids = if (StringUtils.isEmptyOrNull(teamIds)) {
            null
        } else {
            JsonParser.fromJsonList(teamIds, String::class.java)
        }
        if (ids != null) {
            for (i in ids.indices) {
                var fileId = ids[i]
                // The folder "root" is cached under the empty-string key, so its ID is mapped
                // before the lookup.
                if ("root".equals(fileId, ignoreCase = true)) {
                    fileId = ""
                }
                val teamFile = AppCacheStore.getTeamFileList(fileId)
                if (!StringUtils.isEmptyOrNull(teamFile)) {
                    val fileBeans =
                        JsonParser.fromJsonList(teamFile, FileBean::class.java)
                    if (fileBeans != null && fileBeans.size > 0) {
                        val teamList =
                            fileBeans.filter { f -> StringUtils.isEmptyOrNull(f.fileid) }
                        for (teamBean in teamList) {
                            teamBean.downloadstatus = "uploadpause"
                            // UploadUtil keys these uploads by qnurl, unlike the path used by the
                            // command actions.
                            uploadUtil?.stopUpload(teamBean.qnurl)
                        }
                    }
                }
            }
        }
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    fun startUpload(type: String?, name: String?, path: String?, pageType: String?) {
        // Spaces and percent signs are removed; for example, "a b%.pdf" becomes "ab.pdf". The same
        // cleaned name is later used as the JSON key.
        val fileName = name?.replace(" ", "")?.replace("%", "")
        ServerApi.requestUrlByType(this, type, fileName, object : ResponseCallback {
            override fun onSuccess(response: String?) {
                if (!StringUtils.isEmptyOrNull(response)) {
                    val res = JSONObject(response)
                    // The response must contain a field named exactly like the cleaned file name;
                    // getString throws JSONException when it is absent.
                    val url = res.getString(fileName)
                    uploadUtil?.startUpload(this@FileUploadService, path, fileName, url, pageType)
                }
            }

            // A failed URL request is dropped silently, so no upload starts.
            override fun onFailure(response: String?) {}
        })
    }

    // 多种服务启动方式
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.print("ServiceStart", "FileUploadService onStartCommand=")
        // While offline, the user sees a toast and the default start result is returned without
        // handling any action.
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show("请开启网络数据链接")
            return super.onStartCommand(intent, flags, startId)
        }
        val path = intent?.getStringExtra("fileurl")
        val status = intent?.getBooleanExtra("status", false) ?: false
        val isByUser = intent?.getBooleanExtra("isbyuser", false) ?: false
        val pageType = intent?.getStringExtra("pageType")
        val action = intent?.action
        if (action != null) {
            when (action) {
                UploadActions.START -> startUpload(
                    intent?.getStringExtra("type"),
                    intent?.getStringExtra("head") + File(path).name,
                    path,
                    pageType
                )

                // Pause, resume and delete all address an upload by the same "fileurl" path that
                // START used.
                UploadActions.PAUSE -> uploadUtil?.pause(path)
                UploadActions.RESUME -> uploadUtil?.resume(path)
                UploadActions.DELETE -> uploadUtil?.stopUpload(path)
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // pending commands are lost.
        return START_NOT_STICKY
    }
}
