/*
 * Shows the contents of one team folder and drives uploads into it, along with deleting and
 * renaming the folder. onCreate reads the team, member, folder and role ids from the Intent, sets
 * up the list adapter and search header, then loads the folder through the "team-84" request,
 * merging in cached entries for files still being uploaded. New files arrive from the file-manager
 * screen, a FileChooseEvent or the media picker. Each path marks the files for upload and asks the
 * server through "team-80" which MD5s it already holds, then either saves a known file at once
 * through "team-81" or hands it to FileUploadService. The service reports progress as EventBus
 * MessageEvents, which update the adapter rows and, on completion, lead to the same save and a
 * full reload; uploadMap, AppCacheStore and the adapter's list are the state these steps share.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.DialogManager
import unnamed.DownloadData
import unnamed.FileChooseEvent
import unnamed.JsonParser
import unnamed.MenuPopupWindow
import unnamed.MessageEvent
import unnamed.PermissionHelper
import unnamed.PictureSelectorHelper
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ToastUtils
import unnamed.isEmptyStr
import unnamed.startsWithNormalChar

class DataLibFolderDetailActivity : BaseListActivity() {
    /**
     * These ids are read from the launching Intent in initView, and each becomes null when its
     * extra is absent, replacing the empty-string default.
     */
    var teamid: String? = ""
    var memberid: String? = ""
    var folderid: String? = ""
    var personid: String? = ""
    /**
     * Compared with "01" and "02" to decide who may delete the folder, and passed on to the
     * adapter, the upload menu and the child screens.
     */
    var role: String? = ""
    /**
     * A new popup is built on every click of the add button, and handleMenuClick dismisses it
     * before running the chosen action.
     */
    var menuWindow: MenuPopupWindow? = null
    private var dialog: Dialog? = null
    /**
     * Stays null until the rename menu item fetches the DialogManager instance; showRenameDialog
     * reaches it only through safe calls.
     */
    private var dialogHelper: DialogManager? = null
    /**
     * Holds the list shown on screen; the upload callbacks and event handlers change the same
     * FileBean objects that this list stores.
     */
    var adpater: DataLibAdapter? = null
    /**
     * Holds files waiting for upload or being uploaded, keyed by the local path in qnurl at the
     * time they are queued. Upload events look rows up by the service's localPath, so both keys
     * have to be the same path string.
     */
    var uploadMap: HashMap<String, FileBean>? = hashMapOf()

    /**
     * Bound to the search header's click; it opens the search screen with the team, member and
     * role but not the folder id.
     */
    fun openSearch(view:View?){
        startActivity<DataLibSearchActivity>(
            "teamid" to teamid,
            "memberid" to memberid,
            "role" to role
        )
    }

    /**
     * This one listener is handed to every MenuPopupWindow, so item clicks in any popup reach
     * handleMenuClick.
     */
    var itemsOnClick: View.OnClickListener = View.OnClickListener { view -> handleMenuClick(view) }

    /**
     * Runs one menu action after closing the popup. Both upload items first ask for storage
     * permission and continue only when it is granted. Delete is allowed for roles "01" and "02",
     * or when the current user id equals personid, and it still needs the user to confirm.
     */
    private fun handleMenuClick(view: View?) {
        menuWindow?.dismiss()
        when (view?.id) {
            R.id.dialog_mycard_takePhoto -> {
                PermissionHelper.requestStorage(this,object : PermissionHelper.ResultCallback {
                    override fun onResult(granted: Boolean) {
                        if(granted){
                            openFileManage()
                        }else{
                            ToastUtils.show("请允许读取手机文件")
                        }
                    }
                })
            }

            R.id.dialog_mycard_pickPhoto -> {
                PermissionHelper.requestStorage(this,object : PermissionHelper.ResultCallback {
                    override fun onResult(granted: Boolean) {
                        if(granted){
                            pickMediaFiles()
                        }else{
                            ToastUtils.show("请允许读取手机文件")
                        }
                    }
                })
            }
            // Opens the chooser screen with the folder id, together with the team, role and
            // member.
            R.id.dialog_mycard_createfolder -> {
                startActivity<DataLibChooseFileActivity>(
                    "teamid" to teamid,
                    "folderid" to folderid,
                    "role" to role,
                    "memberid" to memberid
                )
            }
            R.id.dialog_mycard_deletefolder -> {
                if((role != "01" && role !="02") && getUserid() !=personid){
                    ToastUtils.show("您不能删除此文件夹")
                }else{
                    ConfirmPopup().showConfirm(
                        this,
                        "删除文件夹后，文件夹中的文件将会一并删除，是否删除？",
                        "删除文件夹",
                        true,
                        "确定",
                        true,
                        "取消",
                        object :ConfirmPopup.ConfirmCallback{
                            override fun onConfirm() {
                                deleteFolder()
                            }
                        }
                    )
                }
            }
            R.id.dialog_mycard_renamefolder -> {
                // dialogHelper has to be set here before showRenameDialog runs; otherwise its safe
                // calls do nothing and no dialog appears.
                dialogHelper = DialogManager.getInstance()
                val titletv = findViewById<TextView>(R.id.title_tv)
                // Pre-fills the dialog with the current title; type 1 and input type 0 are passed
                // to DialogManager unchanged.
                showRenameDialog(titletv,"文件夹名称", "请输入(最多15个字)",1,0)
            }
        }

    }

    /**
     * Handles the file-manager result. It uses only a RESULT_OK reply whose "list" extra casts to
     * a list of FileBean, and a missing or empty list leaves the screen unchanged.
     */
    private fun onFilePickResult(result: ActivityResult){
        if (RESULT_OK == result.resultCode) {
            val data: Intent? = result.data
            if (data != null) {
                var pickedExtra = data?.getSerializableExtra("list")
                var pickedFiles = pickedExtra as? MutableList<FileBean>
                val oldfilelist = adpater?.files

                if (pickedFiles!=null && pickedFiles.size > 0) {
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                    // createIndex counts the leading type "1" entries and stops at the first type
                    // "0", while entries of any other type are skipped without stopping. For types
                    // [1, 1, 0, 1] it ends at 2, so the new files go right after the first two
                    // rows.
                    var createIndex = 0
                    for (k in oldfilelist!!.indices) {
                        if ("1" == oldfilelist[k]?.type) {
                            createIndex++
                        } else if ("0" == oldfilelist[k]?.type) {
                            break
                        }
                    }
                    // Each file is marked for upload, and qnurl holds its local path until the
                    // upload finishes; uploadMap and the status updates use that path as the key.
                    for (bean in pickedFiles) {
                        bean.folderid = folderid
                        bean.downloadstatus = "upload"
                        bean.qnurl = bean.filepath
                        bean.pageType = "folder"
                    }
                    // 上传之前判断此文件是否已存在
                    checkUploadFiles(pickedFiles)
                    //新上传的视频放在文件夹的下面
                    oldfilelist.addAll(createIndex, pickedFiles)
                    // checkUploadFiles only sends its request and returns, so the rows appear here
                    // before any server reply changes their beans.
                    adpater?.setFilesAndRefresh(oldfilelist)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(messageEvent: MessageEvent) {
        // Download events are matched to rows by fileId and url, while upload events use an empty
        // fileId and the local path.
        when (messageEvent.type) {
            // 下载开始
            4 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                adpater?.updateDownloadStatus(
                    downloadData.fileId,
                    downloadData.url,
                    "downloading"
                )

                // Sets the row's length to 100, so the progress values that follow count as
                // percentages.
                adpater?.updateLength(downloadData.fileId, downloadData.url, 100)
            }

            // 下载进度
            5 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                adpater?.updateDownloadStatus(
                    downloadData.fileId,
                    downloadData.url,
                    "downloading"
                )
                adpater?.updateLength(downloadData.fileId, downloadData.url, 100)
                // AppCacheStore also keeps the progress for each file id; the cancel case below
                // clears it together with the stored maximum.
                AppCacheStore.saveTeamFileProgress(
                    downloadData.fileId,
                    downloadData.progress
                )

                adpater?.updateProgress(
                    downloadData.fileId,
                    downloadData.url,
                    downloadData.progress
                )
            }
            // 下载取消
            6 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                adpater?.updateDownloadStatus(
                    downloadData.fileId,
                    downloadData.url,
                    ""
                )
                AppCacheStore.removeTeamFileProgressMax(downloadData.fileId)
                AppCacheStore.removeTeamFileProgress(downloadData.fileId)
            }

            // 下载失败
            7 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                ToastUtils.show(downloadData.message!!)
                adpater?.updateDownloadStatus(
                    downloadData.fileId,
                    downloadData.url,
                    "downloadfail"
                )
            }
            // 下载暂停
            8 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                adpater?.updateDownloadStatus(
                    downloadData.fileId,
                    downloadData.url,
                    "pause"
                )
            }
            // 上传暂停
            10 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                // Events with no pageType, or from the "datalib" page, are ignored; this screen
                // starts its own uploads with pageType "folder".
                if (downloadData.pageType.isEmptyStr() || "datalib" == downloadData.pageType) {
                    return
                }
                // For a path missing from this instance's uploadMap, the handler falls back to the
                // folder's cached file list in AppCacheStore, which uploadFile fills. If neither
                // knows the path, the event is dropped.
                var fileBean = uploadMap?.get(downloadData.localPath)
                if (fileBean == null) {
                    fileBean = AppCacheStore.findTeamFile(folderid, downloadData.localPath)
                }
                if (fileBean == null) return
                adpater?.updateStatusByUrlOrMd5(downloadData.localPath, fileBean.filemd5, "uploadpause")
            }
            // 上传进度
            11 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                if (downloadData.pageType.isEmptyStr() || "datalib" == downloadData.pageType) {
                    return
                }
                var fileBean = uploadMap?.get(downloadData.localPath)
                if (fileBean == null) {
                    fileBean = AppCacheStore.findTeamFile(folderid, downloadData.localPath)
                }
                if (fileBean == null) return
                // A progress within 0..100 keeps the row uploading. Any other value clears the
                // row's status, sets its progress to 0 and drops the cached entry; for example, a
                // progress of -1 resets the row.
                if (downloadData.progress <= 100 && downloadData.progress >= 0) {
                    adpater?.updateStatusByUrlOrMd5(downloadData.localPath, fileBean.filemd5, "upload")
                    adpater?.updateLength("", downloadData.localPath, 100)
                    adpater?.updateProgress("", downloadData.localPath, downloadData.progress)
                } else {
                    adpater?.updateStatusByUrlOrMd5(downloadData.localPath, fileBean.filemd5, "")
                    adpater?.updateProgress("", downloadData.localPath, 0)
                    AppCacheStore.removeTeamFile(fileBean)
                }
            }
            // 上传失败
            12 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                if (downloadData.pageType.isEmptyStr() || "datalib" == downloadData.pageType) {
                    return
                }
                // Marks the row as failed by local path only; the file stays in uploadMap and in
                // the cache, where uploadFail can later remove it.
                adpater?.updateDownloadStatus("", downloadData.localPath, "uploadfail")
            }
            // 上传完成
            13 -> {
                val downloadData =
                    messageEvent.data as DownloadData
                if (downloadData.pageType.isEmptyStr() || "datalib" == downloadData.pageType) {
                    return
                }
                var fileBean = uploadMap?.get(downloadData.localPath)
                if (fileBean == null) {
                    fileBean = AppCacheStore.findTeamFile(folderid, downloadData.localPath)
                }
                if (fileBean == null) return
                // The finished file is taken out of both the map and the cache before it is saved.
                uploadMap?.remove(downloadData.localPath)
                AppCacheStore.removeTeamFile(fileBean)
                // qnurl changes from the local path to the uploaded url, which saveFile sends to
                // the server as the file's location.
                fileBean.qnurl = downloadData.url
                saveFile(fileBean, fileBean.filemd5)
            }
        }
    }

    /**
     * Loads one page of the folder through "team-84"; handleRequest supplies the page index, and 0
     * marks a fresh load that replaces the list.
     */
    fun initRequest() {
        val mJsonObject = JSONObject()
        mJsonObject.put("userid", getUserid())
        mJsonObject.put("folderid", folderid)
        mJsonObject.put("teamid", teamid)
        mJsonObject.put("memberid", memberid)
        mJsonObject.put("personid", "")

        handleRequest(
            "team-84",
            mJsonObject, object :DataCallBack{
                override fun onSuccess(dataStr: String?, pageIndex: Int) {
                    val team84Info = JsonParser.fromJson(dataStr,
                        Team84Info::class.java)
                    var filelist = team84Info?.filelist
                    // When the server returns no files, the first page is rebuilt only from cached
                    // entries of this folder that have a filekey. On later pages, loading just
                    // stops.
                    if(filelist?.size == 0 || filelist==null){
                        //服务器无数据时根据上传缓存展示
                        if(pageIndex ==0){
                            val filelist = ArrayList<FileBean>()
                            val teamFileStr = AppCacheStore.getTeamFileList(folderid)
                            if(!teamFileStr.isEmptyStr()){
                                val filelistbean = JsonParser.fromJsonList(teamFileStr, FileBean::class.java)
                                if(filelistbean!!.size >0) {
                                    var addIndex = 0
                                    for (bean in filelistbean){
                                        if(folderid == bean.folderid && !bean.filekey.isEmptyStr()){
                                            filelist.add(addIndex,bean)
                                            addIndex++
                                        }
                                    }
                                }
                            }
                            adpater?.setFilesAndRefresh(filelist)
                        }else{
                            findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                        }
                    }else{
                        // Each server row is stamped with this folder's id before it is shown.
                        for (bean in filelist){
                            bean.folderid = folderid
                        }
                        if(pageIndex ==0){
                            //把缓存中未上传完成的文件插入文件夹之后
                            var createIndexnet = 0
                            val filelistlength = filelist.size
                            for (k in 0 until filelistlength) {
                                if ("1" == filelist[k]?.type) {
                                    createIndexnet++
                                } else if ("0" == filelist[k]?.type) {
                                    break
                                }
                            }
                            val teamFileStr = AppCacheStore.getTeamFileList(this@DataLibFolderDetailActivity.folderid)
                            if(!teamFileStr.isEmptyStr()) {
                                val filelistbean =
                                    JsonParser.fromJsonList(teamFileStr, FileBean::class.java)
                                if (filelistbean!!.size > 0) {
                                    for (bean in filelistbean) {
                                        if (folderid == bean.folderid && bean.fileid.isEmptyStr()) {
                                            filelist?.add(createIndexnet, bean)
                                            createIndexnet++
                                        }
                                    }
                                }
                            }
                            adpater?.setFilesAndRefresh(filelist)
                        }else{
                            adpater?.addFiles(filelist)
                        }
                    }
                    // After every page, and whether or not the server returned files, view state 2
                    // is used when the adapter holds no rows and 0 otherwise.
                    val filelistall = adpater?.getFilesOrEmpty()
                    if(null != filelistall && filelistall?.size == 0 ){
                        findViewById<MultiStateView>(R.id.multiStateView)
                            ?.viewState = 2
                    }else{
                        findViewById<MultiStateView>(R.id.multiStateView)
                            ?.viewState = 0
                    }
                }
            }
        )
    }
    /**
     * Has to run before initSearchHeader and initRequest, because it reads the ids that the
     * adapter and the request need, registers with EventBus and attaches the adapter.
     */
    fun initView() {

        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        folderid = intent?.getStringExtra("folderid")
        personid  = intent?.getStringExtra("personid")
        role = intent?.getStringExtra("role")
        // Registered here and unregistered in onDestroy; upload and refresh events posted before
        // this call are not received.
        EventBus.getDefault().register(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                com.dalronia.saleshelper.R.color.white
            )
        )
        setNullImage(R.mipmap.team_file_empty)
        setNullText("点击右上角“+”\n可以上传或选择文件至此文件夹~")

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        val titletv = findViewById<TextView>(R.id.title_tv)
        val foldername = intent?.getStringExtra("foldername")
        titletv.text = foldername
        findViewById<LinearLayout>(R.id.share_layout).run {
            visibility = View.VISIBLE
        }

        // The share button serves as the add button: it shows the add icon, and a tap on its
        // layout opens the upload menu in onClick.
        findViewById<ImageView>(R.id.share_btn).run {
            setImageResource(R.mipmap.team_add)
        }

        findViewById<LinearLayout>(R.id.share_layout).run {
            setOnClickListener(this@DataLibFolderDetailActivity)
        }
        // The adapter receives "folderdetail" as its page tag; the same string is sent to the file
        // manager as upStep and checked on a FileChooseEvent.
        adpater = DataLibAdapter(this,teamid,memberid,role,"folderdetail",folderid)
        findViewById<XRecyclerView>(R.id.recycleview)?.run {
            setAdapter(adpater)
        }

    }

    /**
     * Adds a read-only search header: the text label is shown, the edit field is hidden, and a tap
     * on the layout opens the search screen.
     */
    fun initSearchHeader() {
        val searchHeader: View = View.inflate(this, R.layout.search_file_layout, null)
        searchHeader.findViewById<TextView>(R.id.et_textview).run {
            visibility = View.VISIBLE
        }
        searchHeader.findViewById<EditText>(R.id.et_search).run {
            visibility = View.GONE
        }
        searchHeader.findViewById<LinearLayout>(R.id.ll_search_layout).run {
            setOnClickListener(this@DataLibFolderDetailActivity::openSearch)
        }
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(searchHeader)
    }

    /**
     * Back finishes the screen. The add button builds a fresh MenuPopupWindow for this role and
     * "folder", then shows it at the bottom of the window.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.share_layout -> {
                menuWindow = MenuPopupWindow(
                    R.layout.pop_upload_teamdatalib,
                    this@DataLibFolderDetailActivity, role,"folder",
                    itemsOnClick
                )
                if (menuWindow!!.isShowing) {
                    menuWindow?.dismiss()
                } else {
                    val rootview = layoutInflater.inflate(R.layout.pop_upload_teamdatalib, null)
                    menuWindow?.showAtLocation(
                        rootview,
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                }
            }
        }

    }

    /**
     * Handles the "team-80" reply for one batch of new files. Status "0" decides, by MD5, whether
     * each file is queued for upload or saved from the server's copy. Afterwards, every file of
     * the batch that was queued in uploadMap and whose qnurl is still not an "http" url goes to
     * uploadFile.
     */
    class FileCheckCallback(private val files:List<FileBean>,private val activity: DataLibFolderDetailActivity) : ResponseCallback {
        override fun onSuccess(dataStr: String?) {
            // An empty reply or a non-"0" status leaves the new files marked
            // "upload" but never starts their upload.
            if (dataStr.isEmptyStr()) {
                return
            }
            val team84Info = JsonParser
                .fromJson(
                    dataStr,
                    Team84Info::class.java
                )
            if("0" == team84Info?.status) {
                val fileArrayNet = team84Info?.filelist
                // An empty server list queues every file of the batch, including any whose MD5
                // could not be computed.
                if (fileArrayNet == null || fileArrayNet.size == 0) {
                    // 全部上传
                    for (bean in files) {
                        activity.uploadMap?.put(bean.qnurl!!, bean)
                    }
                } else {
                    // Matching is by MD5. A file with no entry in the reply is neither queued nor
                    // saved, so its row keeps the "upload" status.
                    for (bean in files) {
                        val filemd5 = bean.filemd5
                        for (ben in fileArrayNet) {
                            if (filemd5 == ben.filemd5) {
                                val isexist = ben.isexist
                                if ("0" == isexist) {
                                    //文件不存在：0
                                    activity.uploadMap?.put(bean.qnurl!!,bean)
                                    break
                                } else {
                                    //文件存在：1
                                    bean.qnurl = ben.qnurl
                                    // 服务器已存在文件，直接保存在云端
                                    activity.saveFile(bean, filemd5)
                                    break
                                }
                            }
                        }
                    }
                }
            }
            // Only this batch's files that were queued in the map are started, so an earlier file
            // that has not finished is not sent to the service again.
            for (fileBean in files) {
                if (activity.uploadMap?.containsValue(fileBean) != true) continue
                val qnurl = fileBean.qnurl
                if (!qnurl?.startsWith("http")!!) {
                    activity.uploadFile(fileBean)
                }
            }
        }

        /**
         * A failed check marks every file of the batch as failed by its local path, and none of
         * them is uploaded.
         */
        override fun onFailure(dataStr: String?) {
            for (bean in files) {
                activity.adpater?.updateDownloadStatus("", bean.qnurl, "uploadfail")
            }
            ToastUtils.show("上传失败")
        }

    }

    /**
     * Computes each file's MD5 on the calling thread and stores it on the bean, together with the
     * user, the folder and a key of the form "v2/teamfile/<md5>/". It then posts the list of MD5s
     * to "team-80", and FileCheckCallback handles the reply later.
     */
    fun checkUploadFiles(files: List<FileBean>) {
        // 上传之前判断此文件是否已存在
        val mJsonObject = JSONObject()

        //文件列表
        val filelist: JSONArray = JSONArray()
        try {
            for (bean in files) {
                val md5 = FileUtil.getFileMd5(bean.filepath)
                // A file whose MD5 is empty is left out of the request, and its bean fields are
                // not filled here.
                if (md5.isEmptyStr()) {
                    continue
                }
                bean.userid = getUserid()
                bean.folderid = folderid
                bean.filemd5 = md5
                bean.filekey = "v2/teamfile/$md5/"
                filelist.put(md5)
            }
            mJsonObject.put("filelist", filelist)
        } catch (e: Exception) {
            // Any exception drops the whole batch: no request is sent, and the rows the caller
            // marked for upload stay as they are.
            return
        }
        ServerApi.postSignedAction(
            "team-80", this@DataLibFolderDetailActivity,
            mJsonObject.toString(), FileCheckCallback(files, this@DataLibFolderDetailActivity)
        )
    }

    /**
     * Order matters here: initView gives the adapter its ids before setLayoutManager and
     * initSearchHeader prepare the list, and initRequest loads the list last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        setLayoutManager()
        initSearchHeader()
        initRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 删除文件夹
     */
    fun deleteFolder() {
        // Sends "team-83" with the team, user and folder ids. Only a reply with status "0" closes
        // the screen, after posting RefreshEvent "deleteFolder", which this screen's own
        // refreshData ignores; an empty reply, another status or a failure only shows a toast.
        val mJsonObject = JSONObject()
        mJsonObject.put("teamid", teamid)
        mJsonObject.put(
            "userid",
            getUserid()
        )
        mJsonObject.put("folderid", folderid)

        ServerApi.postSignedAction(
            "team-83",
            this,
            mJsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(dataStr: String?) {
                    if (dataStr.isEmptyStr()) {
                        ToastUtils.show("删除失败")
                        return
                    }
                    val jsonObject = JSONObject(dataStr!!)
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        val refreshEvent = RefreshEvent(true)
                        refreshEvent.action = "deleteFolder"
                        EventBus.getDefault().post(refreshEvent)
                        finish()
                    } else {
                        ToastUtils.show("删除失败")
                    }
                }

                override fun onFailure(dataStr: String?) {
                    ToastUtils.show("删除失败")
                }

            })
    }

    /**
     * Sends "team-89" with type "1" and the folder id as fileid. On status "0" the title changes
     * and RefreshEvent "renamefolder" is posted, which refreshData here ignores.
     */
    fun renameFolder(rename: String) {
        val mJsonObject = JSONObject()
        mJsonObject.put("teamid", teamid)
        mJsonObject.put(
            "userid",
            getUserid()
        )
        mJsonObject.put("type", "1")
        mJsonObject.put("fileid", folderid)
        mJsonObject.put("rename", rename)
        ServerApi.postSignedAction(
            "team-89",
            this,
            mJsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(dataStr: String?) {
                    if (dataStr.isEmptyStr()) {
                        ToastUtils.show("重命名失败")
                        return
                    }
                    val jsonObject = JSONObject(dataStr)
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        findViewById<TextView>(R.id.title_tv).setText(rename)
                        val refreshEvent = RefreshEvent(true)
                        refreshEvent.action = "renamefolder"
                        EventBus.getDefault().post(refreshEvent)
                        ToastUtils.show("重命名成功")
                    } else {
                        ToastUtils.show("重命名失败")
                    }
                }

                override fun onFailure(dataStr: String?) {
                    ToastUtils.show("重命名失败")
                }

            })
    }

    /**
     * Opens an input dialog limited to 15 characters and validates the name on confirm. A name
     * that is empty, longer than 15 or failing startsWithNormalChar shows a toast and keeps the
     * dialog open. A valid name closes the dialog at once and calls renameFolder, so the title
     * changes only after the server agrees.
     */
    fun showRenameDialog(tv: TextView, title: String, hint: String, type: Int,inputtype:Int) {
        dialog = dialogHelper?.showZhiboLimitInputDialog(
            this,
            title, tv.text.toString(),
            hint,
            type,
            inputtype, 15
        )
        dialogHelper?.setEditDialogListener(
            object : DialogManager.OnEditDialogListener {
                override fun onConfirm(dialog: Dialog, ed: EditText) {
                    // The input is trimmed first, so "  ab " is checked and sent as "ab".
                    val reTitle = ed.text.toString().trim()
                    if (reTitle.isEmptyStr()) {
                        ToastUtils.show("文件夹名称不能为空")
                    } else if (!reTitle.isEmptyStr() && reTitle.length > 15) {
                        ToastUtils.show("文件夹名称不能超过15个字")
                    } else if (!reTitle.startsWithNormalChar()) {
                        ToastUtils.show("文件夹名称不能以特殊字符开头")
                    } else {
                        if (!reTitle.isEmptyStr()) {
                            renameFolder(reTitle)
                        } else {
                            tv.text = ""
                        }
                        dialog.dismiss()
                    }
                }

                override fun onCancel(dialog: Dialog) {
                    dialog.dismiss()
                }
            }
        )

    }

    /**
     * Opens the file-manager screen with upStep "folderdetail" and passes its result to
     * onFilePickResult.
     */
    fun openFileManage() {

        val intent = Intent()

        intent.setClass(this, DataLibFileManageActivity::class.java)
        intent.putExtra("teamid",teamid)
        intent.putExtra("memberid",memberid)
        intent.putExtra("upStep","folderdetail")
       ActivityLauncher.launch(this, intent,null){
            onFilePickResult(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(firstEvent: RefreshEvent) {
        // Reloads from the first page only for "movefile" and "deletefile". The "folderupload",
        // "deleteFolder" and "renamefolder" events this screen posts don't match, so posting them
        // causes no second reload here.
        if(firstEvent.isRefresh && ("movefile" == firstEvent.action || "deletefile" == firstEvent.action)) {
            findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
            // The page counter and the recycler are reset before initRequest, in the same way
            // saveFile does after a successful save.
            currentpage = 0
            findViewById<XRecyclerView>(R.id.recycleview).reset()
            initRequest()
        }
    }
    /**
     * 保存文件
     *
     * @param fileBean
     */
    fun saveFile(fileBean: FileBean?,fileKey:String?) {
        // 确定并保存
        val mJsonObject = JSONObject()
        // Registers one file in this folder through "team-81", sending fileKey as filemd5 and the
        // bean's qnurl as its location; a null bean sends nothing. On status "0" it posts
        // RefreshEvent "folderupload", drops the folder id from AppCacheStore and reloads from the
        // first page. A failed call marks the row "uploadfail" by path or MD5.
        mJsonObject.put("userid", getUserid())
        mJsonObject.put("folderid", folderid)
        mJsonObject.put("teamid", teamid)
        mJsonObject.put("memberid", memberid)
        mJsonObject.put("personid", personid)
        val filelist = JSONArray()
        if (null != fileBean) {
            val fileInfo = JSONObject()
            fileInfo.put("filename", fileBean.filename)
            fileInfo.put("filemd5", fileKey)
            fileInfo.put("folderid", folderid)
            fileInfo.put("filesize", fileBean.filesize)
            fileInfo.put("qnurl", fileBean.qnurl)
            fileInfo.put("filetype", fileBean.type)
            fileInfo.put("userid", getUserid())
            fileInfo.put("teamid", teamid)
            filelist.put(fileInfo)
            mJsonObject.put("filelist", filelist)
            ServerApi.postSignedAction("team-81", this@DataLibFolderDetailActivity,
                mJsonObject.toString(), object : ResponseCallback {
                    override fun onSuccess(dataStr: String?) {
                        // An empty reply or a status other than "0" leaves the row as it is and
                        // shows no toast.
                        if (dataStr.isEmptyStr()) {
                            return
                        }
                        val jsonObject =
                            JSONObject(dataStr)
                        if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                            val refreshEvent =
                                RefreshEvent(true)
                            refreshEvent.action = "folderupload"
                            EventBus.getDefault().post(refreshEvent)
                            AppCacheStore.removeTeamFolderId(folderid)
                            currentpage = 0
                            findViewById<XRecyclerView>(R.id.recycleview).reset()
                            initRequest()
                        }
                    }

                    override fun onFailure(dataStr: String?) {
                        adpater?.updateStatusByUrlOrMd5(fileBean.filepath, fileBean.filemd5, "uploadfail")
                        ToastUtils.show("保存失败")
                    }

                })
        }

    }

    /**
     * 上传文件
     *
     * @param showBean
     */
    fun uploadFile(showBean: FileBean) {
        // The folder and the file are recorded in AppCacheStore before the service starts.
        // uploadFail removes them again, and the upload events look the file up there when
        // uploadMap lacks it.
        AppCacheStore.addTeamFolderId(folderid)
        AppCacheStore.addTeamFile(showBean)
        val uploadIntent =
            Intent(this, FileUploadService::class.java)
        uploadIntent.action = "ACTION_START"
        uploadIntent.putExtra("fileurl", showBean.filepath)
        uploadIntent.putExtra("type", "6")
        // The upload head is "v2/teamfile/" plus the current date as eight digits (yyyyMMdd) and a
        // slash, using the device's default locale and time zone.
        uploadIntent.putExtra(
            "head",
            "v2/teamfile/" + SimpleDateFormat("yyyyMMdd").format(Date()) + "/"
        )
        uploadIntent.putExtra("status", false)
        // pageType "folder" is the value the upload event handlers accept; they ignore events with
        // an empty pageType or "datalib".
        uploadIntent.putExtra("pageType", "folder")
        startService(uploadIntent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(secondEvent: FileChooseEvent) {
        // Accepts files only from events whose source is "folderdetail". They are marked, checked
        // against the server and inserted after the leading type "1" rows, just as in
        // onFilePickResult.
        if (!secondEvent.source.isEmptyStr() && "folderdetail" == secondEvent.source) {
            val chosenFiles = secondEvent.files
            if (chosenFiles != null && chosenFiles.size > 0) {
                val oldfilelist = adpater?.files
                if (chosenFiles.size > 0) {
                    findViewById<MultiStateView>(R.id.multiStateView)
                        ?.viewState = 0
                    //新上传的视频放在文件夹的下面
                    var createIndex = 0
                    for (k in oldfilelist!!.indices) {
                        if ("1" == oldfilelist[k]?.type) {
                            createIndex++
                        } else if ("0" == oldfilelist[k]?.type) {
                            break
                        }
                    }
                    for (bean in chosenFiles) {
                        bean.folderid = folderid
                        bean.downloadstatus = "upload"
                        bean.qnurl = bean.filepath
                        bean.pageType = "folder"
                    }
                    // 上传之前判断此文件是否已存在
                    checkUploadFiles(chosenFiles)
                    oldfilelist.addAll(createIndex, chosenFiles)
                    adpater?.setFilesAndRefresh(oldfilelist)
                }
            }
        }
    }

    /**
     * Builds one FileBean per picked media item, with type "0", its size as text and an upload
     * time taken from the file's last-modified time. The beans are then checked and inserted like
     * those from the other entry paths, while an empty result or a cancelled pick changes nothing.
     */
    fun pickMediaFiles(){
        PictureSelectorHelper.selectFiles(
            this,
            9,
            true,
            false,
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    if (result == null || result.isEmpty()) {
                        return
                    }

                    val pickedFiles = ArrayList<FileBean>()
                    for (j in result.indices) {
                        val fileBean = FileBean()
                        val file = File(result[j].realPath)
                        fileBean.filepath = result[j].realPath
                        fileBean.filesize = "" + result[j].size
                        fileBean.filename = result[j].fileName
                        fileBean.type = "0"

                        fileBean.filelastmodifytime =
                            file.lastModified()
                        // DateUtil receives the last-modified time in milliseconds, passed as a
                        // string.
                        fileBean.uploadtime = DateUtil.formatDate("" + file.lastModified())
                        fileBean.folderid = folderid
                        fileBean.downloadstatus = "upload"
                        fileBean.qnurl = result[j].realPath
                        fileBean.pageType = "folder"
                        pickedFiles.add(fileBean)
                    }

                    val oldfilelist = adpater?.files

                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                    var createIndex = 0
                    for (k in oldfilelist!!.indices) {
                        if ("1" == oldfilelist[k]?.type) {
                            createIndex++
                        } else if ("0" == oldfilelist[k]?.type) {
                            break
                        }
                    }
                    // 上传之前判断此文件是否已存在
                    checkUploadFiles(pickedFiles)
                    //新上传的视频放在文件夹的下面
                    oldfilelist.addAll(createIndex, pickedFiles)
                    adpater?.setFilesAndRefresh(oldfilelist)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Offers to retry a failed upload. Both choices first remove the folder id and the file from
     * AppCacheStore. Retry then calls uploadFile, which adds both back; cancel removes the first
     * row whose qnurl equals the file's and refreshes, or sets the empty state when the list was
     * already empty.
     */
    fun uploadFail(fileBean: FileBean?) {
        ConfirmPopup().showChoice(
            this,
            "是否重新上传？",
            "",
            true,
            "确定",
            true,
            "取消",
            object : ConfirmPopup.ChoiceCallback {
                // 不再上传，从列表中移除
                override fun onCancel() {
                    AppCacheStore.removeTeamFolderId(folderid)
                    AppCacheStore.removeTeamFile(fileBean)
                    val filelist = adpater?.files
                    if (filelist != null && filelist.size > 0) {
                        for (bean in filelist) {
                            if (bean.qnurl == fileBean?.qnurl) {
                                // Leaving the loop right after remove keeps the iterator away from
                                // the changed list, and at most one matching row is removed.
                                filelist.remove(bean)
                                break
                            }
                        }
                        adpater?.setFilesAndRefresh(filelist)
                        return
                    }
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                }

                // 重新上传
                override fun onConfirm() {
                    AppCacheStore.removeTeamFolderId(folderid)
                    AppCacheStore.removeTeamFile(fileBean)
                    // Needs a non-null fileBean, because uploadFile reads its path and stores it
                    // in the cache.
                    uploadFile(fileBean!!)
                }
            }
        )
    }
}
