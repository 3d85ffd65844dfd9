/*
 * Shows the team data library's root level as a paged list and lets members add folders and upload
 * files into it. Each list load sends a team-84 request through BaseListActivity; page 0 replaces
 * the adapter rows and also mixes in uploads still cached in AppCacheStore under "root", while
 * later pages are appended. New files come from the file manager screen, the gallery picker or a
 * FileChooseEvent, and every path places them after the leading folder rows and hands them to
 * checkUploadedFiles. checkUploadedFiles either saves a file straight away with saveFile or starts
 * FileUploadService through uploadFile. EventBus messages from the transfer service update row
 * status and progress; a finished upload leads to saveFile, and a successful save reloads page 0.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.DataLibAdapter
import com.dalronia.carrytreasure.bean.team.FileBean
import com.dalronia.carrytreasure.bean.team.Team84Info
import com.dalronia.carrytreasure.service.downloadservice.FileUploadService
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

import unnamed.ActivityLauncher
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.DownloadData
import unnamed.FileChooseEvent
import unnamed.JsonParser
import unnamed.MenuPopupWindow
import unnamed.MessageEvent
import unnamed.PermissionHelper
import unnamed.PictureSelectorHelper
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ToastUtils
import unnamed.isEmptyOrNull

/**
 * 资料库
 */
class DataLibActivity : BaseListActivity() {
    /**
     * Read from the intent in initView, then sent with every list and save request and passed on
     * to the adapter and child activities.
     */
    var teamid: String? = ""
    var memberid: String? = ""
    var role: String? = ""
    /**
     * Stays "" unless assigned elsewhere; it is sent as personid in both the list request and the
     * save request.
     */
    var personid: String? = ""
    var menuWindow: MenuPopupWindow? = null

    //上传的文件
    var uploadMap: HashMap<String, FileBean>? = HashMap()
    /**
     * The insertion paths below change the adapter's files list in place before they call
     * setFilesAndRefresh.
     */
    var adpater: DataLibAdapter? = null
    var layoutManager: LinearLayoutManager? = null

    /**
     * Must run before initRequest, because the adapter is created here. It also registers for
     * EventBus, and onDestroy unregisters. Intent extras may be absent, which leaves the ids null.
     */
    fun initView() {
        EventBus.getDefault().register(this)
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        role = intent?.getStringExtra("role")
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
        setNullImage(R.mipmap.team_file_empty)
        setNullText("点击右上角“+”\n可以上传文件至资料库~")
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.title_tv).text = "资料库"
        //右上角1——添加文件
        findViewById<LinearLayout>(R.id.share_layout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.share_btn).setImageResource(R.mipmap.team_add)
        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener(this)
        // The adapter receives the team identity and role, together with the "datalib" page type
        // that the upload beans also carry.
        adpater = DataLibAdapter(this,teamid,memberid, role,"datalib","")
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adpater
    }

    /**
     * Asks for the root level, with folderid "". handleRequest supplies the page number, so
     * currentpage must be reset to 0 before this call whenever the list should be replaced rather
     * than extended.
     */
    fun initRequest() {
        val jsonobject = JSONObject()
        jsonobject.put("userid", userid)
        jsonobject.put("folderid", "")
        jsonobject.put("teamid", teamid)
        jsonobject.put("memberid", memberid)
        jsonobject.put("personid", personid)
        handleRequest("team-84", jsonobject, object : BaseListActivity.DataCallBack {
            override fun onSuccess(data: String?, page: Int) {
                val team84info = JsonParser.fromJson(data, Team84Info::class.java)
                val fileList = team84info?.filelist
                // An empty result on page 0 still shows any uploads in progress. An empty result
                // on a later page only ends load-more.
                if ((fileList == null) || (fileList.size == 0)) {
                    //返回为空
                    if (page == 0) {
                        //正在上传下载的
                        val localFiles = ArrayList<FileBean>()
                        // Uploads in progress were cached under "root" by uploadFile and are read
                        // back as a JSON list.
                        val renewFiles = AppCacheStore.getTeamFileList("root")
                        if (!isEmptyOrNull(renewFiles)) {
                            val userFiles = JsonParser.fromJsonList(renewFiles, FileBean::class.java)
                            if (userFiles!!.size > 0) {
                                var index = 0
                                for (fileBean in userFiles) {
                                    // Only root-level beans with a filekey are kept.
                                    // checkUploadedFiles sets filekey once an md5 is known.
                                    // index++ keeps the cached order.
                                    if (("" == fileBean.folderid) && (!isEmptyOrNull(fileBean.filekey))) {
                                        localFiles.add(index++, fileBean)
                                    }
                                }
                            }
                        }
                        adpater?.setFilesAndRefresh(localFiles)
                    } else {
                        // A later page with no rows means the list has no more data, so load-more
                        // is closed.
                        findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreEnd()
                    }
                } else {//请求返回的文件列表不为空
                    // Rows of type "0" get their folder id cleared, so they count as root-level
                    // entries in later comparisons.
                    fileList.filter { "0" == it.type }.forEach { it.folderid = "" }
                    if (page == 0) {
                        // Counts the folder rows (type "1") before the first type "0" row. Rows of
                        // any other type are skipped without being counted. For types [1, 1, 0, 1]
                        // the loop stops at index 2, so folderSize is 2.
                        var folderSize = 0
                        for (i in fileList.indices) {
                            if ("1" == (fileList[i].type)) {
                                folderSize++
                            } else if ("0" == (fileList[i].type)) {
                                break
                            }
                        }
                        //正在上传下载的
                        val renewFiles = AppCacheStore.getTeamFileList("root")
                        if (!isEmptyOrNull(renewFiles)) {
                            val userFiles = JsonParser.fromJsonList(renewFiles, FileBean::class.java)
                            if (userFiles!!.size > 0) {
                                for (fileBean in userFiles) {
                                    // In this branch cached beans are chosen by an empty fileid
                                    // rather than by filekey. Each one is inserted at folderSize,
                                    // and folderSize++ keeps them in cache order after the
                                    // folders. For example, with 2 folders, two cached beans go to
                                    // indices 2 and 3.
                                    if (("" == fileBean.folderid) && (isEmptyOrNull(fileBean.fileid))) {
                                        fileList.add(folderSize++, fileBean)
                                    }
                                }
                            }
                        }
                        adpater?.setFilesAndRefresh(fileList)
                    } else {
                        // Later pages are appended as returned; cached uploads are merged only
                        // into page 0.
                        adpater?.addFiles(fileList)
                    }
                }
                //页面数据检测,根据返回数据显示UI
                if (adpater?.files?.size == 0) {
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                } else {
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                }
            }
        })
    }

    /**
     * initView builds the adapter and the search header is added before initRequest, so the first
     * response has an adapter to fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        setLayoutManager()
        addSearchHeader()
        initRequest()
    }

    //监听下载、上传状态并更新adapter
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(messageEvent: MessageEvent) {
        when (messageEvent.type) {
            4 -> {
                val downloadData = messageEvent.data as DownloadData
                adpater?.updateDownloadStatus(downloadData.id, downloadData.url, "downloading")
                // The length is set to 100 so that the progress values, checked as 0..100 in the
                // upload branch, fill the bar as a fraction of that length.
                adpater?.updateLength(downloadData.id,downloadData.url,100)
            }
            5 -> {
                val downloadData = messageEvent.data as DownloadData
                adpater?.updateDownloadStatus(downloadData.id, downloadData.url, "downloading")
                adpater?.updateLength(downloadData.id,downloadData.url,100)
                // Progress is saved by id. Branch 6 removes both saved values when the transfer
                // ends.
                AppCacheStore.saveTeamFileProgress(downloadData.id,downloadData.progress)
                adpater?.updateProgress(downloadData.id, downloadData.url, downloadData.progress)
            }
            8 -> {
                val downloadData = messageEvent.data as DownloadData
                adpater?.updateDownloadStatus(downloadData.id, downloadData.url, "pause")
            }
            6 -> {
                val downloadData = messageEvent.data as DownloadData
                // Clearing the status to "" returns the row to its plain state.
                adpater?.updateDownloadStatus(downloadData.id, downloadData.url, "")
                AppCacheStore.removeTeamFileProgressMax(downloadData.id)
                AppCacheStore.removeTeamFileProgress(downloadData.id)
            }
            7 -> {
                val downloadData = messageEvent.data as DownloadData
                // errorMsg is asserted non-null, so an event without a message throws here.
                ToastUtils.show(downloadData.errorMsg!!)
                adpater?.updateDownloadStatus(downloadData.id, downloadData.url, "downloadfail")
            }
            11 -> {
                val downloadData = messageEvent.data as DownloadData
                // Events with an empty uploadType or the "folder" uploadType are ignored by this
                // screen.
                if (isEmptyOrNull(downloadData.uploadType) || ("folder" == downloadData.uploadType)) {
                    return
                }
                // Looks in this session's uploadMap first, then in the cached list at root level.
                // If neither holds the bean, the event is dropped.
                var mTeamFile = uploadMap?.get(downloadData.localPath)
                if (mTeamFile == null) {
                    mTeamFile = AppCacheStore.findTeamFile("", downloadData.localPath)
                    if (mTeamFile == null) {
                        return
                    }
                }
                // A progress value from 0 to 100 shows upload progress. Any other value, for
                // example 101 or -1, clears the row status, sets progress to 0 and drops the
                // cached bean.
                if ((downloadData.progress <= 100) && (downloadData.progress >= 0)) {
                    adpater?.updateStatusByUrlOrMd5(downloadData.localPath, mTeamFile.filemd5, "upload")
                    adpater?.updateLength("",downloadData.localPath,100)
                    adpater?.updateProgress("",downloadData.localPath,downloadData.progress)
                } else {
                    adpater?.updateStatusByUrlOrMd5(downloadData.localPath, mTeamFile.filemd5, "")
                    adpater?.updateProgress("",downloadData.localPath,0)
                    AppCacheStore.removeTeamFile(mTeamFile)
                }
            }
            10 -> {
                val downloadData = messageEvent.data as DownloadData
                if (isEmptyOrNull(downloadData.uploadType) || ("folder" == downloadData.uploadType)) {
                    return
                }
                var mTeamFile = uploadMap?.get(downloadData.localPath)
                if (mTeamFile == null) {
                    mTeamFile = AppCacheStore.findTeamFile("", downloadData.localPath)
                    if (mTeamFile == null) {
                        return
                    }
                }
                // Only the row status changes to paused; progress is left as it was.
                adpater?.updateStatusByUrlOrMd5(downloadData.localPath, mTeamFile.filemd5, "uploadpause")
            }
            12 -> {
                val downloadData = messageEvent.data as DownloadData
                if (isEmptyOrNull(downloadData.uploadType) || ("folder" == downloadData.uploadType)){
                    return
                }
                // Marks the row failed by local path alone, without looking up a bean.
                adpater?.updateDownloadStatus("",downloadData.localPath, "uploadfail")
            }
            13 -> {
                val downloadData = messageEvent.data as DownloadData
                if (isEmptyOrNull(downloadData.uploadType) || ("folder" == downloadData.uploadType)) {
                    return
                }
                var mTeamFile = uploadMap?.get(downloadData.localPath)
                if (mTeamFile == null) {
                    mTeamFile = AppCacheStore.findTeamFile("", downloadData.localPath)
                    if (mTeamFile == null) {
                        return
                    }
                }
                // The finished upload leaves both the map and the cache. Its qnurl changes from
                // the local path to the url in the event, for example /sdcard/a.pdf to the
                // returned url, and saveFile then registers the file on the server.
                uploadMap?.remove(downloadData.localPath)
                AppCacheStore.removeTeamFile(mTeamFile)
                mTeamFile.qnurl = downloadData.url
                saveFile(mTeamFile, mTeamFile.filemd5)
            }
        }
    }

    /**
     * Each tap on the add button builds a new MenuPopupWindow wired to itemsOnClick. The inflated
     * view serves only as the anchor for showAtLocation at the bottom of the screen.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.share_layout -> {
                menuWindow = MenuPopupWindow(R.layout.pop_upload_teamdatalib,this, role,"parent",itemsOnClick)
                if (menuWindow!!.isShowing) {
                    menuWindow?.dismiss()
                } else {
                    val view = layoutInflater.inflate(R.layout.pop_upload_teamdatalib, null)
                    menuWindow?.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                }
            }
        }
    }

    /**
     * Unregisters from EventBus to match the registration in initView, then drops the popup
     * reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        menuWindow = null
    }

    /**
     * The popup is dismissed before any action runs. The first two items both ask for storage
     * permission; the first then opens the file manager screen and the second opens the gallery. A
     * refusal shows a toast and goes no further.
     */
    var itemsOnClick: View.OnClickListener = View.OnClickListener { v ->
        menuWindow?.dismiss()
        when (v?.id) {
            R.id.dialog_mycard_takePhoto -> PermissionHelper.requestStorage(this, object: PermissionHelper.ResultCallback {
                override fun onResult(isGranted: Boolean) {
                    if (isGranted) {
                        openFileManage()
                    } else {
                        ToastUtils.show("请允许读取手机文件")
                    }
                }
            })
            R.id.dialog_mycard_pickPhoto -> PermissionHelper.requestStorage(this, object: PermissionHelper.ResultCallback {
                override fun onResult(isGranted: Boolean) {
                    if (isGranted) {
                        pickLocalMedia()
                    } else {
                        ToastUtils.show("请允许读取手机文件")
                    }
                }
            })
            R.id.dialog_mycard_createfolder -> {
                val intent = Intent()
                intent.setClass(this, DataLibCreateFolderActivity::class.java)
                intent.putExtra("teamid", teamid)
                // When the folder screen returns OK with data, a type "1" row with filenum "0" and
                // today's date as MM-dd is added locally, without reloading from the server.
                ActivityLauncher.startForResult(this, intent, null) { result ->
                    if (Activity.RESULT_OK == result.resultCode && result.data != null) {
                        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                        val fileBean = FileBean()
                        fileBean.type = "1"
                        fileBean.filenum = "0"
                        fileBean.filename = result.data?.getStringExtra("foldername")
                        fileBean.folderid = result.data?.getStringExtra("folderid")
                        fileBean.fileimg = "https://cdn.example/static/team/images/doc/team_folder.png"
                        fileBean.uploadtime = SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date())
                        val userFiles = adpater?.files
                        // The new folder goes to index 0, ahead of the existing folders.
                        userFiles?.add(0, fileBean)
                        adpater?.setFilesAndRefresh(userFiles)
                    }
                }
            }
        }
    }

    /**
     * 资料库,又分为文件夹和文件，这是去打开文件夹选择文件的操作，返回一个文件列表
     */
    fun openFileManage() {
        val intent = Intent()
        intent.setClass(this, DataLibFileManageActivity::class.java)
        intent.putExtra("teamid", teamid)
        intent.putExtra("memberid", memberid)
        intent.putExtra("upStep","datalib")
        ActivityLauncher.startForResult(this, intent, null) { result ->
            if (Activity.RESULT_OK == result.resultCode && result.data != null) {
                val fileList = result.data?.getSerializableExtra("list")
                val listDatas = fileList as? MutableList<FileBean>
                val userFiles = adpater?.files
                if (listDatas != null) {
                    if (listDatas.isNotEmpty()) {
                        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                        var folderSize = 0
                        for (i in userFiles!!.indices) {
                            if ("1" == (userFiles[i].type)) {
                                folderSize++
                            } else if ("0" == (userFiles[i].type)) {
                                break
                            }
                        }
                        for (fileBean in listDatas) {
                            fileBean.folderid = ""
                            fileBean.downloadstatus = "upload"
                            // qnurl starts out as the local path. It is the key in uploadMap and
                            // the lookup key in onFailure, and it is replaced by a remote url once
                            // one is known.
                            fileBean.qnurl = fileBean.filepath
                            fileBean.pageType = "datalib"
                        }
                        // checkUploadedFiles starts its request before the rows are added below,
                        // but the response arrives later on the callback, so the rows are already
                        // visible by then.
                        checkUploadedFiles(listDatas)
                        //将文件列表插入到用户文件列表的最后一个文件夹的后面
                        userFiles.addAll(folderSize, listDatas)
                        adpater?.setFilesAndRefresh(userFiles)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(request: RefreshEvent2) {
        if ((request.isSuccess && (("deleteFolder" == request.action) || ("movefile" == request.action) || ("deletefile" == request.action) || ("folderupload" == request.action))) || ("renamefolder" == request.action)) {
            //刷新列表
            findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
            currentpage = 0
            findViewById<XRecyclerView>(R.id.recycleview).reset()
            initRequest()
        }
    }

    /**
     * 监听事件,文件选择结束后将数据保存到文件列表中并显示
     * 保存文件
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(request: FileChooseEvent) {
        if (!isEmptyOrNull(request.pageType) && ("datalib" == request.pageType)){
            val fileList = request.fileList
            if (!fileList.isNullOrEmpty()) {
                val userFiles = adpater?.files
                if (fileList.isNotEmpty()) {
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                    var folderSize = 0
                    for (i in userFiles!!.indices) {
                        if ("1" == (userFiles[i].type)) {
                            folderSize++
                        } else if ("0" == (userFiles[i].type)) {
                            break
                        }
                    }
                    for (fileBean in fileList) {
                        fileBean.folderid = ""
                        fileBean.downloadstatus = "upload"
                        fileBean.qnurl = fileBean.filepath
                        fileBean.pageType = "datalib"
                    }
                    checkUploadedFiles(fileList)
                    //将文件列表插入到用户文件列表的最后一个文件夹的后面
                    userFiles.addAll(folderSize, fileList)
                    adpater?.setFilesAndRefresh(userFiles)
                }
            }
        }
    }

    /**
     * 首先计算文件的md5值，然后用md5值请求接口，返回
     */
    fun checkUploadedFiles(fileList: List<FileBean>?) {
        val jsonObject2: JSONObject = try {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            var fileMd5: String?
            for (fileBean in fileList!!) {
                fileMd5 = FileUtil.getFileMd5(fileBean.filepath)
                if (isEmptyOrNull(fileMd5)) {
                    continue
                }
                fileBean.userid = userid
                fileBean.filemd5 = fileMd5
                fileBean.filekey = "v2/teamfile/$fileMd5/"
                jsonArray.put(fileMd5)
            }
            jsonObject.put("filelist", jsonArray)
            jsonObject
        } catch (e: Exception) {
            return
        }
        val mResponseCallback = object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (isEmptyOrNull(data)) {
                    return
                }
                val team84info = JsonParser.fromJson(data, Team84Info::class.java)
                // Nothing further happens unless the status is "0".
                if ("0" == team84info?.status) {
                    val team84filesList = team84info?.filelist
                    if ((team84filesList == null) || (team84filesList.size == 0)) {
                        //遍历服务器返回的文件列表，每个文件判断是否已经上传过了，若已经上传过，直接调用接口保存文件。否则上传文件。
                        //所有都没有
                        if (fileList != null) {
                            // When the server returns no matches, every picked file is queued for
                            // upload under its qnurl.
                            for (fileBean in fileList) {
                                uploadMap?.put(fileBean.qnurl!!, fileBean)
                            }
                        }
                    } else {
                        if (fileList != null) {
                            for (fileBean in fileList) {
                                for (team84file in team84filesList) {
                                    // Matching is by md5. isexist "0" queues the file for upload.
                                    // Any other value takes the server qnurl and saves at once
                                    // without uploading. A picked file whose md5 is not in the
                                    // server list is neither queued nor saved.
                                    if (fileBean.filemd5 == (team84file.filemd5)) {
                                        if ("0" == (team84file.isexist)) {
                                            uploadMap?.put(fileBean.qnurl!!, fileBean)
                                        } else {
                                            fileBean.qnurl = team84file.qnurl
                                            saveFile(fileBean, fileBean.filemd5)
                                        }
                                        break
                                    }
                                }
                            }
                        }
                    }
                    // The map can still hold entries from earlier picks, so only entries from this
                    // pick are handled. Any entry whose qnurl is already a url is saved, and local
                    // paths are uploaded.
                    for (localFile in uploadMap!!.values.filter { v -> fileList?.any { it === v } == true }) {
                        when {
                            (localFile.qnurl?.startsWith("http")!!) -> {
                                saveFile(localFile,localFile.filemd5)
                            }
                            else -> {
                                uploadFile(localFile)
                            }
                        }
                    }
                }
            }

            override fun onFailure(data: String?) {
                // Every picked file is marked failed by its qnurl, which at this point is still
                // the local path.
                fileList?.forEach { adpater?.updateDownloadStatus("", it.qnurl, "uploadfail") }
            }
        }
        ServerApi.postSignedAction("team-80", this, jsonObject2.toString(), mResponseCallback)
    }

    /**
     * 保存文件
     * 文件上传完毕后，调用接口保存文件
     * */
    fun saveFile(fileBean: FileBean?, md5: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("folderid", "")
        jsonObject.put("teamid", teamid)
        jsonObject.put("memberid", memberid)
        jsonObject.put("personid", personid)
        val fileList = JSONArray()
        if (fileBean != null) {
            val jsonObject1 = JSONObject()
            jsonObject1.put("filename", fileBean.filename)
            jsonObject1.put("filemd5", md5)
            jsonObject1.put("folderid", "")
            jsonObject1.put("filesize", fileBean.filesize)
            jsonObject1.put("qnurl", fileBean.qnurl)
            jsonObject1.put("filetype", fileBean.type)
            jsonObject1.put("userid", userid)
            jsonObject1.put("teamid", teamid)
            fileList.put(jsonObject1)
            jsonObject.put("filelist", fileList)
            val mResponseCallback = object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    try {
                        if (isEmptyOrNull(data)) {
                            return
                        }
                        val json = JSONObject(data)
                        if (json.has("status")) {
                            val status = json.getString("status")
                            if ("0" == status) {
                                AppCacheStore.removeTeamFolderId("root")
                                currentpage = 0
                                findViewById<XRecyclerView>(R.id.recycleview).reset()
                                initRequest()
                            }
                        }
                    } catch (e: Exception) {
                        throw e
                    }
                }

                override fun onFailure(data: String?) {
                    adpater?.updateStatusByUrlOrMd5(fileBean.filepath, fileBean.filemd5, "uploadfail")
                    ToastUtils.show("保存失败")
                }
            }
            ServerApi.postSignedAction("team-81",  this, jsonObject.toString(), mResponseCallback)
        }
    }

    /**
     * The header shows a static text in place of the edit field. Tapping it opens the search
     * screen with the team extras, and ClickUtils.isFastClick drops repeated taps.
     */
    fun addSearchHeader() {
        val headView = View.inflate(this, R.layout.search_file_layout, null)
        headView.findViewById<TextView>(R.id.et_textview).visibility = View.VISIBLE
        headView.findViewById<EditText>(R.id.et_editext).visibility = View.GONE
        headView.findViewById<LinearLayout>(R.id.btn_search_getfocus).setOnClickListener {
            if (ClickUtils.isFastClick()){
                return@setOnClickListener
            }
            startActivity<DataLibSearchActivity>("teamid" to teamid, "memberid" to memberid, "role" to role)
        }
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headView)
    }

    /**
     * The bean is cached before the service starts, so the upload events can find it through
     * findTeamFile and a page 0 reload can show it as in progress. The remote prefix uses today's
     * date as yyyyMMdd.
     */
    fun uploadFile(bean: FileBean) {
        AppCacheStore.addTeamFolderId("root")
        AppCacheStore.addTeamFile(bean)
        val mIntent = Intent(this, FileUploadService::class.java)
        mIntent.action = "ACTION_START"
        mIntent.putExtra("fileurl", bean.filepath)
        mIntent.putExtra("type", "6")
        mIntent.putExtra("head", "v2/teamfile/" + SimpleDateFormat("yyyyMMdd").format(Date()) + "/")
        mIntent.putExtra("status", false)
        mIntent.putExtra("isbyuser", false)
        mIntent.putExtra("pageType","datalib")
        startService(mIntent)
    }

    /**
     * Every picked media item becomes a type "0" bean, with its real path used as both filepath
     * and qnurl. The gallery is opened with 9, true and false as passed. An empty or cancelled
     * result changes nothing.
     */
    fun pickLocalMedia() {
        PictureSelectorHelper.openGallery(
            this,
            9,
            true,
            false,
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(fileList: ArrayList<LocalMedia>?) {
                    if (fileList.isNullOrEmpty()) {
                        return
                    }
                    val listDatas = ArrayList<FileBean>()
                    for (i in fileList.indices) {
                        val localFile = File(fileList[i].realPath)
                        val fileBean = FileBean()
                        fileBean.filepath = fileList[i].realPath
                        // The size is stored as a string.
                        fileBean.filesize = fileList[i].size.toString() + ""
                        fileBean.filename = fileList[i].fileName
                        fileBean.type = "0"
                        fileBean.filelastmodifytime = localFile.lastModified()
                        // uploadtime is formatted by DateUtil from the file's last-modified
                        // milliseconds, passed as a string.
                        fileBean.uploadtime = DateUtil.formatTime(localFile.lastModified().toString() + "")
                        fileBean.folderid = ""
                        fileBean.downloadstatus = "upload"
                        fileBean.qnurl = fileList[i].realPath
                        fileBean.pageType = "datalib"
                        listDatas.add(fileBean)
                    }
                    val userFiles = adpater?.files
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                    var folderSize = 0
                    for (i in userFiles!!.indices) {
                        if ("1" == (userFiles[i].type)) {
                            folderSize++
                        } else if ("0" == (userFiles[i].type)) {
                            break
                        }
                    }
                    // As in the other pick paths, the rows are inserted after the leading folders.
                    checkUploadedFiles(listDatas)
                    userFiles.addAll(folderSize, listDatas)
                    adpater?.setFilesAndRefresh(userFiles)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 文件上传失败的时候弹框提示是否重新上传
     * */
    fun uploadFail(bean: FileBean?) {
        val confirmDialog2 = ConfirmPopup()
        confirmDialog2.show(this, "是否重新上传？", "", true, "确定", true, "取消", object :
            ConfirmPopup.DialogCallback {
            override fun onCancel() {
                AppCacheStore.removeTeamFolderId("root")
                AppCacheStore.removeTeamFile(bean)
                val userFiles = adpater?.files
                if (!userFiles.isNullOrEmpty()) {
                    for (fileBean in userFiles) {
                        if (fileBean.qnurl == bean?.qnurl) {
                            userFiles.remove(fileBean)
                            break
                        }
                    }
                    adpater?.setFilesAndRefresh(userFiles)
                } else {
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                }
            }

            override fun onConfirm() {
                AppCacheStore.removeTeamFolderId("root")
                AppCacheStore.removeTeamFile(bean)
                uploadFile(bean!!)
            }
        })
    }
}
