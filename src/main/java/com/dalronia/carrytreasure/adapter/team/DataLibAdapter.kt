/*
 * Shows a team's files and folders in a RecyclerView row by row, with download and upload state, a
 * selection mode, search highlighting, and local and server deletion. Lists come in through
 * setFilesAndRefresh or addFiles, which in "datalib" and "folderdetail" modes first swap in newer
 * beans cached in AppCacheStore. Download and upload progress arrives from outside through the
 * update methods. These change the matching bean in place and redraw. bind draws each row from the
 * adapter's page mode (type) and the bean's own type ("0" file, "1" folder), then routes clicks to
 * companion functions. Those functions change the bean, AppCacheStore, DownloadHelper,
 * FileUploadService or the host activity. Server deletes end in callbacks that drop the item at
 * its bound position from the shared files list.
 */
package com.dalronia.carrytreasure.adapter.team

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.DataLibActivity
import com.dalronia.carrytreasure.activity.team.DataLibChooseFileActivity
import com.dalronia.carrytreasure.activity.team.DataLibFileDetailActivity
import com.dalronia.carrytreasure.activity.team.DataLibFileManageActivity
import com.dalronia.carrytreasure.activity.team.DataLibFolderDetailActivity
import com.dalronia.carrytreasure.activity.team.DataLibMemberActivity
import com.dalronia.carrytreasure.bean.team.FileBean
import com.dalronia.carrytreasure.service.downloadservice.FileUploadService
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.saleshelper.R

import java.io.File
import java.util.ArrayList
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.DownloadHelper
import unnamed.HighlightUtils
import unnamed.ImageLoader
import unnamed.ImageStore
import unnamed.KeyboardUtils
import unnamed.Logger
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ToastUtils
import unnamed.isEmptyOrNull

/**
 * type is the page mode, compared in this file with "datalib", "folderdetail", "choosefile" and
 * "searchfile". Bind also passes it on as the pageType of every click handler. folderId is sent to
 * the file detail page only when the page is not a search.
 */
class DataLibAdapter(var context: Context?, var teamId: String?, var memberId: String?, var role: String?, var type: String?, var folderId: String?): RecyclerView.Adapter<DataLibAdapter.MyViewHolder>() {
    /**
     * Stays null until the first set or add call, and getItemCount returns 0 until then. The
     * update methods dereference it with !!, so a list must be set before any download or upload
     * update arrives.
     */
    var files: MutableList<FileBean>? = null
    /**
     * Wall-clock milliseconds of the last accepted progress redraw. updateProgress uses it to
     * throttle redraws. updateDownloadStatus resets it to 0 when the status is empty, so the next
     * progress call passes at once.
     */
    var lastUpdateTime = 0L // 记录上次更新时间
    /**
     * The same list instance is handed to every bind and returned by getSelectedFiles. Toggles in
     * the row handlers add or remove beans here directly, so callers see the live selection, not a
     * copy.
     */
    var chosenFiles: MutableList<FileBean>? = ArrayList()
    /**
     * Only read by bind in "searchfile" mode, for case-insensitive highlighting. It must be
     * non-null there, because bind lowercases it with !!.
     */
    var keyword: String? = ""

    /**
     * Does not filter the list. It only redraws, so bind picks up the new keyword for
     * highlighting.
     */
    fun setKeywordAndRefresh(keyword: String?){
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * The passed list itself becomes the adapter's list, and its elements may be replaced in
     * place. The caller and the adapter therefore share one list afterwards.
     */
    fun setFilesAndRefresh(files: MutableList<FileBean>?){
        // 列表赋值之前：从全局状态获取最新数据，覆盖到当前列表
        if ("datalib" == type || "folderdetail" == type) {
            // 遍历当前列表，用全局最新数据替换旧数据
            for (index in files!!.indices) {
                // Lookup key is fileid, type and folderid together. For example, a bean still
                // marked "pause" in the cache replaces the fresh server bean, so the row keeps its
                // paused progress after a reload.
                val newestBean = AppCacheStore.findTeamFileById(files[index].fileid, files[index].type, files[index].folderid)
                newestBean?.let { files[index] = it } // 有最新数据就替换，没有则保留原数据
            }
        }
        // In modes other than "datalib" and "folderdetail" no merge runs, and a null list is
        // accepted, giving an empty adapter.
        this.files = files
        notifyDataSetChanged()
    }

    /**
     * Appends rather than replaces. The first call creates the backing list if nothing was set
     * yet.
     */
    fun addFiles(list: MutableList<FileBean>?){
        if (files == null){
            files = ArrayList()
        }
        // 列表赋值之前：从全局状态获取最新数据，覆盖到当前列表
        if ("datalib" == type || "folderdetail" == type) {
            // 遍历当前列表，用全局最新数据替换旧数据
            for (i in list!!.indices){
                // Same cache merge as setFilesAndRefresh. It is applied to the incoming page only,
                // not to rows already shown.
                val newestBean = AppCacheStore.findTeamFileById(list[i].fileid, list[i].type, list[i].folderid)
                newestBean?.let { list[i] = it } // 有最新数据就替换，没有则保留原数据
            }
        }
        // list must be non-null here whatever the mode, because of the !!.
        files?.addAll(list!!)
        notifyDataSetChanged()
    }

    /**
     * Sets status, length and progress in one pass. -1 is the marker for "leave this field
     * unchanged". For example, length = -1 and progress = 40 updates only status and progress. The
     * row is matched on both fileid and qnurl, and only the first match is changed.
     */
    fun updateDownloadState(
        fileid: String?,
        url: String?,
        status: String?,
        length: Int?,
        progress: Int?
    ) {
        for (bean in files!!) {
            if (fileid == bean.fileid && url == bean.qnurl) {
                bean.downloadstatus = status
                // null passes this test, so a null length is written to the bean. Only the exact
                // value -1 skips the write.
                if (length == null || length != -1) {
                    bean.length = length
                }
                if (progress == null || progress != -1) {
                    bean.progress = progress
                }
                break
            }
        }
        // Redraws even when no bean matched.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return files?.size?:0
    }

    /**
     * Matched on fileid and qnurl like the other updates. An empty or null status also clears the
     * progress throttle.
     */
    fun updateDownloadStatus(fileid: String?, url: String?, status: String?){
        if (isEmptyOrNull(status)){
            lastUpdateTime = 0
        }
        for (bean in files!!) {
            if (fileid == bean.fileid && url == bean.qnurl) {
                bean.downloadstatus = status
                break
            }
        }
        notifyDataSetChanged()
    }
    /**
     * Stores the total that bind later uses as the progress bar maximum for in-progress rows.
     */
    fun updateLength(fileid: String?, url: String?, length: Int?){
        for (bean in files!!) {
            if (fileid == bean.fileid && url == bean.qnurl){
                bean.length = length
                break
            }
        }
        notifyDataSetChanged()
    }
    /**
     * 下载中支持更新进度显示
     */
    fun updateProgress(fileid: String?, url: String?, progress: Int?) {
        // 限制更新频率：只有当当前时间与上次更新时间超过1000ms时才更新
        if (System.currentTimeMillis() - lastUpdateTime > 1000) {
            // Calls that arrive within 1000 ms of the last accepted one are ignored entirely, and
            // their progress value is not stored. For example, with the last accept at t = 5000, a
            // call at 5800 is dropped and one at 6001 is applied.
            for (bean in files!!) {
                if (fileid == bean.fileid && url == bean.qnurl) {
                    bean.progress = progress
                    break
                }
            }
            // 更新上次更新时间
            lastUpdateTime = System.currentTimeMillis()
            // The timestamp is taken after the loop, and only accepted calls redraw.
            notifyDataSetChanged()
        }
    }

    /**
     * Unlike the other updates, either an equal qnurl or an equal filemd5 is enough to match. The
     * first matching bean wins.
     */
    fun updateStatusByUrlOrMd5(url: String?, md5: String?, status: String?){
        for (bean in files!!) {
            if (url == bean.qnurl || md5 == bean.filemd5) {
                bean.downloadstatus = status
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live selection list shared with the row handlers.
     */
    fun getSelectedFiles(): MutableList<FileBean>?{
        return chosenFiles
    }

    /**
     * When a list is set, the adapter's own list is returned, so changes made by the caller show
     * up in the adapter. When none is set, a fresh empty list is returned and not kept.
     */
    fun getFilesOrEmpty(): MutableList<FileBean>{
        return files?:ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_team_datalib, parent, false)
        return MyViewHolder(view)
    }

    /**
     * All adapter state is passed in at every bind, so keyword, chosenFiles and files are read as
     * they are at that moment.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, files, position, teamId, memberId, role, type, chosenFiles, this, folderId, keyword)
    }

    /**
     * The companion holds the click handlers as functions that take everything they need as
     * arguments. The instance methods draw a row and start deletes.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            /**
             * Entry point used from the long-click folder confirmation. It forwards to the
             * holder's own request method.
             */
            fun deleteFolder(
                myHolder: MyViewHolder,
                teamid: String?,
                folderid: String?,
                context: Context?,
                files: MutableList<FileBean>?,
                position: Int,
                adapter: DataLibAdapter?
            ) {
                myHolder.requestDeleteFolder(teamid, folderid, context, files, position, adapter)
            }

            /**
             * Builds the path by plain string concatenation of the documents directory and the
             * name, resolves it to its canonical form, and accepts it only if it still lies under
             * the directory. For example, with base "/a/docs", the name "../x" resolves to "/a/x"
             * and is rejected. A null name is concatenated as the text "null".
             */
            private fun isInDocumentsDirectory(context: Context?, name: String?): Boolean {
                val dir = "${ImageStore.getDocumentsDirectory(context)}"
                val base = File(dir).canonicalFile.path
                val target = File(dir + name).canonicalFile.path
                // Adding the separator stops a sibling such as "/a/docs2/x" from passing the
                // prefix test for "/a/docs".
                val prefix = if (base.endsWith(File.separator)) base else base + File.separator
                return target.startsWith(prefix)
            }


            /**
             * downloadstatus is the value captured when the row was bound, not read fresh from the
             * bean. Each branch moves the row to its next state, and the handlers that call
             * notifyDataSetChanged rebind so the captured value is refreshed.
             */
            fun onActionClick(
                downloadstatus: String?,
                bean: FileBean,
                adapter: DataLibAdapter?,
                context: Context?,
                it: View
            ) {
                when (downloadstatus) {
                    "downloadfail" -> {
                        // The file name is checked against the documents directory before any
                        // download writes under it. A name that escapes it does nothing.
                        if (!isInDocumentsDirectory(context, bean.filename)) {
                            return
                        }
                        DownloadHelper.retryDownload(
                            context,
                            ImageStore.getDocumentsDirectory(context),
                            "teamlib",
                            bean.qnurl,
                            bean.filename,
                            3,
                            bean.fileid,
                            bean.filesize?.toLong()!!
                        )
                    }
                    "downloading" -> {
                        // The status is switched and saved to AppCacheStore before the pause
                        // request, so the row shows paused at once. A later setFilesAndRefresh
                        // then restores it from the cache.
                        bean.downloadstatus = "pause"
                        adapter?.notifyDataSetChanged()
                        AppCacheStore.addTeamFile(bean)
                        DownloadHelper.pauseDownload(
                            context,
                            "teamlib",
                            bean.qnurl,
                            bean.fileid
                        )
                    }
                    "pause" -> {
                        // Same directory check as for a retry, done before resuming writes to the
                        // file.
                        if (!isInDocumentsDirectory(context, bean.filename)) {
                            return
                        }
                        bean.downloadstatus = "downloading"
                        adapter?.notifyDataSetChanged()
                        AppCacheStore.addTeamFile(bean)
                        DownloadHelper.resumeDownload(
                            context,
                            ImageStore.getDocumentsDirectory(context),
                            "teamlib",
                            bean.qnurl,
                            bean.filename,
                            3,
                            bean.fileid
                        )
                    }
                    "upload" -> {
                        // Pausing an upload is a service command, not a DownloadHelper call.
                        // filekey and qnurl identify the upload, and "isbyuser" is true because
                        // the user tapped.
                        val intent = Intent(context, FileUploadService::class.java)
                        intent.action = "ACTION_PAUSE"
                        intent.putExtra("status", true)
                        intent.putExtra("type", "6")
                        intent.putExtra("head", bean.filekey)
                        intent.putExtra("fileurl", bean.qnurl)
                        intent.putExtra("isbyuser", true)
                        intent.putExtra("pageType", bean.pageType)
                        context?.startService(intent)
                        // The status and cache entry are updated locally right after the service
                        // is asked. No reply is awaited.
                        bean.downloadstatus = "uploadpause"
                        adapter?.notifyDataSetChanged()
                        AppCacheStore.addTeamFile(bean)
                    }
                    "uploadfail" -> {
                        // A failed upload is handed to whichever of the two host activities owns
                        // the list. In any other host the tap does nothing.
                        if (context is DataLibActivity){
                            context.uploadFail(bean)
                        }else if (context is DataLibFolderDetailActivity){
                            context.uploadFail(bean)
                        }
                    }
                    "uploadpause" -> {
                        // Resume sends "status" false where pause sends true. Otherwise the extras
                        // are the same.
                        val intent = Intent(context, FileUploadService::class.java)
                        intent.action = "ACTION_RESUME"
                        intent.putExtra("status", false)
                        intent.putExtra("fileurl", bean.qnurl)
                        intent.putExtra("type", "6")
                        intent.putExtra("head", bean.filekey)
                        intent.putExtra("isbyuser", true)
                        intent.putExtra("pageType", bean.pageType)
                        context?.startService(intent)
                        // The status goes back to "upload", but this branch does not write to
                        // AppCacheStore, and bind's "upload" branch does not either.
                        bean.downloadstatus = "upload"
                        adapter?.notifyDataSetChanged()
                    }
                }
            }


            /**
             * ischoosed is the state captured at bind. The bean flag, the shared chosenFiles list
             * and the host activity are all updated to the opposite value. The redraw then rebinds
             * with the new state.
             */
            fun onChooseToggle(
                ischoosed: Boolean,
                bean: FileBean,
                chosenFiles: MutableList<FileBean>?,
                context: Context?,
                adapter: DataLibAdapter?,
                it: View
            ) {
                if (ischoosed) {
                    bean.ischoosed = false
                    chosenFiles?.remove(bean)
                    // Only DataLibFileManageActivity and DataLibChooseFileActivity are told about
                    // the change. Other hosts only see the shared list.
                    if (context is DataLibFileManageActivity) {
                        context.callback(bean, false)
                    } else if (context is DataLibChooseFileActivity) {
                        context.setLists(bean, false)
                    }
                } else {
                    bean.ischoosed = true
                    chosenFiles?.add(bean)
                    if (context is DataLibFileManageActivity) {
                        context.callback(bean, true)
                    } else if (context is DataLibChooseFileActivity) {
                        context.setLists(bean, true)
                    }
                }
                adapter?.notifyDataSetChanged()
            }


            /**
             * pageType is the adapter's page mode. Opens the uploader's member page, passing the
             * bean's userid as personid.
             */
            fun onOpenMember(
                pageType: String?,
                context: Context?,
                bean: FileBean,
                teamid: String?,
                memberid: String?,
                role: String?,
                it: View
            ) {
                // In search mode the soft keyboard is closed before leaving, as in every
                // search-mode tap handler here.
                if ("searchfile" == pageType) {
                    KeyboardUtils.hideSoftInput(context)
                }
                // 跳转到个人详情列表
                context?.startActivity<DataLibMemberActivity>(
                    "title" to bean.username,
                    "personid" to bean.userid,
                    "teamid" to teamid,
                    "memberid" to memberid,
                    "role" to role
                )
            }


            /**
             * pageType is the adapter's page mode and type is the bean's own type. thisWith is the
             * row's itemView, so the checkbox image can be changed at once before the full redraw.
             */
            fun onItemClick(
                pageType: String?,
                bean: FileBean,
                thisWith: View,
                chosenFiles: MutableList<FileBean>?,
                context: Context?,
                adapter: DataLibAdapter?,
                type: String?,
                folderid1: String?,
                role: String?,
                teamid: String?,
                memberid: String?,
                it: View
            ) {
                // In choose mode a tap on the whole row toggles selection, with the same effect as
                // onChooseToggle but reading the bean's current flag.
                if ("choosefile" == pageType) {
                    if (bean.ischoosed) {
                        bean.ischoosed = false
                        thisWith.findViewById<ImageView>(R.id.choose_img).setImageResource(R.mipmap.team_choose)
                        chosenFiles?.remove(bean)
                        if (context is DataLibFileManageActivity) {
                            context.callback(bean, false)
                        } else if (context is DataLibChooseFileActivity) {
                            context.setLists(bean, false)
                        }
                    } else {
                        bean.ischoosed = true
                        thisWith.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_sel)
                        chosenFiles?.add(bean)
                        if (context is DataLibFileManageActivity) {
                            context.callback(bean, true)
                        } else if (context is DataLibChooseFileActivity) {
                            context.setLists(bean, true)
                        }
                    }
                    adapter?.notifyDataSetChanged()
                } else {
                    if ("searchfile" == pageType) {
                        KeyboardUtils.hideSoftInput(context)
                    }
                    if ("0" == type) {
                        // A file opens its detail page only when qnurl starts with "http" and
                        // fileid is non-empty. Any other file row ignores the tap.
                        if (!bean.qnurl?.startsWith("http")!! || isEmptyOrNull(bean.fileid)) {
                            return
                        }
                        
                        // Search rows pass their own folderid, while other pages pass the folder
                        // the adapter was built for.
                        val folder =
                            if ("searchfile" == pageType) bean.folderid else folderid1
                        context?.startActivity<DataLibFileDetailActivity>(
                            "title" to bean.filename,
                            "fileurl" to bean.qnurl,
                            "filesize" to bean.filesize,
                            "fileimage" to bean.fileimg,
                            "role" to role,
                            "folderid" to folder,
                            "teamid" to teamid,
                            "memberid" to memberid,
                            "fileid" to bean.fileid,
                            "personid" to bean.userid
                        )
                    } else {
                        // Any bean type other than "0" is treated as a folder.
                        context?.startActivity<DataLibFolderDetailActivity>(
                            "folderid" to bean.folderid,
                            "teamid" to teamid,
                            "memberid" to memberid,
                            "role" to role,
                            "foldername" to bean.filename,
                            "personid" to bean.userid
                        )
                    }
                }
            }


            /**
             * Always returns true, so the long press is consumed and never also fires a click.
             * pageType is the page mode and type is the bean's type.
             */
            fun onItemLongClick(
                pageType: String?,
                context: Context?,
                type: String?,
                bean: FileBean,
                role: String?,
                file: File,
                myHolder: MyViewHolder,
                teamid: String?,
                files: MutableList<FileBean>?,
                position: Int,
                adapter: DataLibAdapter?,
                it: View
            ): Boolean {
                // Current user id, compared with the bean's uploader to decide who may delete.
                val userid = AppCacheStore.getUserId()
                if ("choosefile" == pageType) {
                    // 选择文件列表不允许长按
                    return true
                }
                if ("searchfile" == pageType) {
                    KeyboardUtils.hideSoftInput(context)
                }
                // For files, role "03" gets the delete dialog only for its own uploads or when a
                // local copy or its .tmp sibling exists. Every other role always gets the dialog,
                // which then chooses its buttons.
                if ("0" == type) {
                    // Same ".tmp" name that onDeleteLocalClick and showDeleteDialog check, built
                    // by concatenation onto the documents directory.
                    val tmpFileName = ImageStore.getDocumentsDirectory(context) + bean.filename + ".tmp"
                    val tmpFile = File(tmpFileName)
                    if ("03" == role) {
                        if (userid == bean.userid || file.exists() || tmpFile.exists()) {
                            // 自己上传的，可以删除;文件在本地存在，也可以删除
                            myHolder.showDeleteDialog(
                                context,
                                teamid,
                                role,
                                bean,
                                files,
                                position,
                                adapter
                            )
                        } else {
                            Logger.e("dataLibAdapter", "do nothing")
                        }
                    } else {
                        // 其他角色
                        myHolder.showDeleteDialog(context, teamid, role, bean, files, position, adapter)
                    }
                } else if ("1" == type) {
                    // Folders can be deleted by roles "01" and "02" or by their creator, and only
                    // after confirmation. Otherwise a long press does nothing.
                    if ("01" == role || "02" == role || userid == bean.userid) {
                        val dialog = ConfirmPopup()
                        dialog.show(
                            context,
                            "删除文件夹后，文件夹中的文件将会一并删除，是否删除？",
                            "删除文件夹",
                            true,
                            "确定",
                            true,
                            "取消",
                            object : ConfirmPopup.ConfirmCallback {
                                override fun onConfirm() {
                                    // Runs only on confirm. The list and position captured at bind
                                    // are used to remove the row after the server reply.
                                    deleteFolder(
                                        myHolder,
                                        teamid,
                                        bean.folderid,
                                        context,
                                        files,
                                        position,
                                        adapter
                                    )
                                }
                            })
                    }
                }
                return true
            }


            /**
             * The dialog is closed right after the request is sent, whatever the server later
             * replies. The callback does the list removal.
             */
            fun onDeleteNetClick(
                myHolder: MyViewHolder,
                context: Context?,
                teamid: String?,
                bean: FileBean?,
                files: MutableList<FileBean>?,
                position: Int,
                adapter: DataLibAdapter?,
                dialog: Dialog,
                it: View
            ) {
                myHolder.requestDeleteFile(
                    context,
                    teamid,
                    bean?.fileid,
                    files,
                    position,
                    adapter
                )
                if (null != context) {
                    dialog.cancel()
                }
            }


            /**
             * The dialog is closed first, so a failed path check or deletion is reported only by
             * toast.
             */
            fun onDeleteLocalClick(
                context: Context?,
                dialog: Dialog,
                bean: FileBean?,
                files: MutableList<FileBean>?,
                position: Int,
                adapter: DataLibAdapter?,
                it: View
            ) {
                if (null != context) {
                    dialog.cancel()
                }
                if (!isInDocumentsDirectory(context, bean?.filename)) {
                    ToastUtils.show("文件删除失败")
                    return
                }
                // 删除本地文件
                val success = FileUtil.deleteFile(ImageStore.getDocumentsDirectory(context) + bean?.filename)
                val tmpFileName = ImageStore.getDocumentsDirectory(context) + bean?.filename + ".tmp"
                val tmpSuccess = FileUtil.deleteFile(tmpFileName)
                if (success || tmpSuccess) {
                    // Any non-null status, even "", clears the row's status and drops it from
                    // AppCacheStore and DownloadHelper's records. The next bind then shows it as
                    // idle. The row is reached through files at the bound position.
                    if (bean?.downloadstatus != null) {
                        files?.get(position)?.downloadstatus = ""
                        AppCacheStore.removeTeamFile(files?.get(position))
                        DownloadHelper.removeDownload(
                            context,
                            "teamlib",
                            files?.get(position)?.fileid,
                            files?.get(position)?.qnurl
                        )
                    }
                    adapter?.notifyDataSetChanged()
                    ToastUtils.show("文件删除成功")
                } else {
                    ToastUtils.show("文件删除失败")
                }
            }


            /**
             * Cancel only closes the dialog. Nothing else changes.
             */
            fun onDialogCancel(context: Context?, dialog: Dialog, it: View) {
                if (null != context) {
                    dialog.cancel()
                }
            }
        }

        /**
         * Draws one row in this order: icon, finish mark, status area, name, size and uploader,
         * selection or member link, listeners, time. Holders are reused, so each branch sets
         * visibility explicitly instead of relying on a previous bind.
         */
        fun bind(
            context: Context?,
            files: MutableList<FileBean>?,
            position: Int,
            teamid: String?,
            memberid: String?,
            role: String?,
            type: String?,
            chosenFiles: MutableList<FileBean>?,
            adapter: DataLibAdapter?,
            folderid: String?,
            keyword: String?
        ) {
            val bean = files?.get(position)
            val fileImage = bean!!.fileimg
            // A thumbnail URL wins. Without one, the icon is chosen by the file-name category
            // checks, in the order shown, with team_other as the fallback. All icons use 5 dp
            // corners at 50×50 dp.
            if (isEmptyOrNull(fileImage)) {
                if (FileUtil.isDocFile(bean.filename)) {
                    ImageLoader.loadRoundRes(
                        R.mipmap.team_word,
                        R.drawable.team_image_default,
                        DensityUtil.dip2px(context, 5f),
                        DensityUtil.dip2px(context, 50f),
                        DensityUtil.dip2px(context, 50f),
                        itemView.findViewById(R.id.fileimg) as ImageView
                    )
                } else if (FileUtil.isSheetFile(bean.filename)) {
                    ImageLoader.loadRoundRes(
                        R.mipmap.team_excel,
                        R.drawable.team_image_default,
                        DensityUtil.dip2px(context, 5f),
                        DensityUtil.dip2px(context, 50f),
                        DensityUtil.dip2px(context, 50f),
                        itemView.findViewById(R.id.fileimg) as ImageView
                    )
                } else if (FileUtil.isSlideFile(bean.filename)) {
                    ImageLoader.loadRoundRes(
                        R.mipmap.team_ppt,
                        R.drawable.team_image_default,
                        DensityUtil.dip2px(context, 5f),
                        DensityUtil.dip2px(context, 50f),
                        DensityUtil.dip2px(context, 50f),
                        itemView.findViewById(R.id.fileimg) as ImageView
                    )
                } else if (FileUtil.isTextFile(bean.filename)) {
                    ImageLoader.loadRoundRes(
                        R.mipmap.team_txt,
                        R.drawable.team_image_default,
                        DensityUtil.dip2px(context, 5f),
                        DensityUtil.dip2px(context, 50f),
                        DensityUtil.dip2px(context, 50f),
                        itemView.findViewById(R.id.fileimg) as ImageView
                    )
                } else if (FileUtil.isImageFile(bean.filename)) {
                    ImageLoader.loadRoundRes(
                        R.mipmap.team_pic,
                        R.drawable.team_image_default,
                        DensityUtil.dip2px(context, 5f),
                        DensityUtil.dip2px(context, 50f),
                        DensityUtil.dip2px(context, 50f),
                        itemView.findViewById(R.id.fileimg) as ImageView
                    )
                } else if (FileUtil.isPdfFile(bean.filename)) {
                    ImageLoader.loadRoundRes(
                        R.mipmap.team_pdf,
                        R.drawable.team_image_default,
                        DensityUtil.dip2px(context, 5f),
                        DensityUtil.dip2px(context, 50f),
                        DensityUtil.dip2px(context, 50f),
                        itemView.findViewById(R.id.fileimg) as ImageView
                    )
                } else {
                    ImageLoader.loadRoundRes(
                        R.mipmap.team_other,
                        R.drawable.team_image_default,
                        DensityUtil.dip2px(context, 5f),
                        DensityUtil.dip2px(context, 50f),
                        DensityUtil.dip2px(context, 50f),
                        itemView.findViewById(R.id.fileimg) as ImageView
                    )
                }
            } else {
                ImageLoader.loadRoundUrl(
                    fileImage,
                    R.drawable.team_image_default,
                    DensityUtil.dip2px(context, 5f),
                    DensityUtil.dip2px(context, 50f),
                    DensityUtil.dip2px(context, 50f),
                    itemView.findViewById(R.id.fileimg) as ImageView
                )
            }

            // The divider is shown by default, and the in-progress branches below hide it again.
            itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE

            // Same local path that the delete and directory-check code build, so "downloaded" here
            // and "local copy" there mean the same file.
            val filePath = ImageStore.getDocumentsDirectory(context) + bean.filename
            val file = File(filePath)

            // 优先判断本地文件是否存在
            if (file.exists()) {
                // The finish mark needs an existing file, a page other than "choosefile", and a
                // status other than "upload". Showing it also drops the bean from AppCacheStore,
                // so cached state no longer overrides a finished file on reload.
                if ("choosefile" == type || bean.downloadstatus == "upload") {
                    // 上传/选择文件模式 或 未上传完成 → 隐藏完成图标
                    itemView.findViewById<ImageView>(R.id.team_finish).visibility = View.GONE
                } else {
                    // 非上传模式且文件主体存在 → 显示完成图标（不管有无tmp文件）
                    itemView.findViewById<ImageView>(R.id.team_finish).visibility = View.VISIBLE
                    AppCacheStore.removeTeamFile(files?.get(position))
                }
            } else {
                // 文件主体不存在 → 隐藏完成图标（不管有无tmp文件）
                itemView.findViewById<ImageView>(R.id.team_finish).visibility = View.GONE
            }

            // 如果是选择文件进来的，那么下载和上传按钮不显示
            if ("choosefile" == type) {
                // In choose mode, the status icon and progress bar are hidden and no action
                // listener is set.
                itemView.findViewById<ImageView>(R.id.team_download_status).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
            } else {
                // 非选择文件进入，判断当前文件的下载/上传状态
                val dStatus = bean.downloadstatus
                // An empty status means idle. Progress and length are zeroed and the cache entry
                // is removed, so a later "downloading" bind starts from 0.
                if (isEmptyOrNull(dStatus)) {
                    itemView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.right_layout).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.file_time).visibility = View.VISIBLE
                    bean.progress = 0
                    bean.length = 0
                    AppCacheStore.removeTeamFile(bean)
                } else {
                    // Defaults for every non-empty status: action area shown, time and finish mark
                    // hidden, progress bar visible with the normal drawable. Statuses not listed
                    // below keep these defaults.
                    itemView.findViewById<LinearLayout>(R.id.right_layout).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.file_time).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.team_finish).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable =
                        context?.resources?.getDrawable(R.drawable.progressbar_bg)
                    when (dStatus) {
                        "cancel" -> {
                            // A cancelled row goes back to showing its time, and its cache entry
                            // is removed.
                            itemView.findViewById<LinearLayout>(R.id.right_layout).visibility = View.GONE
                            itemView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.file_time).visibility = View.VISIBLE
                            AppCacheStore.removeTeamFile(bean)
                        }

                        "downloading" -> {
                            itemView.findViewById<TextView>(R.id.line).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.team_download_status)
                                .setImageResource(R.mipmap.team_stop)
                            // length and progress must be non-null for in-progress rows because of
                            // the !!. For example, length 2000 and progress 500 draw a
                            // quarter-full bar.
                            itemView.findViewById<ProgressBar>(R.id.progressbar).max = bean.length!!
                            itemView.findViewById<ProgressBar>(R.id.progressbar).progress =
                                bean.progress!!
                            // Re-saved on every bind, so the cache keeps the latest progress that
                            // was drawn.
                            AppCacheStore.addTeamFile(bean)
                        }

                        "pause" -> {
                            AppCacheStore.addTeamFile(bean)
                            itemView.findViewById<TextView>(R.id.line).visibility = View.GONE
                            itemView.findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(R.id.team_download_status)
                                .setImageResource(R.mipmap.team_download)
                            itemView.findViewById<ProgressBar>(R.id.progressbar).max = bean.length!!
                            itemView.findViewById<ProgressBar>(R.id.progressbar).progress =
                                bean.progress!!
                            // Only the paused state swaps in a different bar drawable. It also
                            // shows the download icon as the tap action.
                            itemView.findViewById<ProgressBar>(R.id.progressbar).progressDrawable =
                                context?.resources?.getDrawable(R.drawable.progressbar_pausebg)
                        }

                        "downloadfail", "uploadfail" -> {
                            // Both failure kinds hide the bar, show the fail icon and stay cached,
                            // so the failed state survives a reload.
                            itemView.findViewById<ProgressBar>(R.id.progressbar).visibility =
                                View.GONE
                            itemView.findViewById<TextView>(R.id.line).visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(R.id.team_download_status)
                                .setImageResource(R.mipmap.team_fail)
                            AppCacheStore.addTeamFile(bean)
                            // 失败状态下即使本地有文件也不显示完成图标
                            if (file.exists()) {
                                itemView.findViewById<ImageView>(R.id.team_finish).visibility = View.GONE
                            }
                        }

                        "upload" -> {
                            // Shows the stop icon like "downloading" but is not written to
                            // AppCacheStore in this branch.
                            itemView.findViewById<TextView>(R.id.line).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.team_download_status)
                                .setImageResource(R.mipmap.team_stop)
                            itemView.findViewById<ProgressBar>(R.id.progressbar).max = bean.length!!
                            itemView.findViewById<ProgressBar>(R.id.progressbar).progress =
                                bean.progress!!
                        }

                        "uploadpause" -> {
                            itemView.findViewById<ProgressBar>(R.id.progressbar).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.line).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.team_download_status)
                                .setImageResource(R.mipmap.team_upload)
                            // Paused uploads draw their bar like paused downloads but show the
                            // upload icon and keep the normal drawable.
                            itemView.findViewById<ProgressBar>(R.id.progressbar).max = bean.length!!
                            itemView.findViewById<ProgressBar>(R.id.progressbar).progress =
                                bean.progress!!
                            AppCacheStore.addTeamFile(bean)
                        }
                    }
                }
                // The listener captures dStatus from this bind. onActionClick acts on that value
                // even if the bean changed since, until the next rebind.
                itemView.findViewById<LinearLayout>(R.id.right_layout).setOnClickListener {
                    onActionClick(dStatus, bean, adapter, context, it)
                }
            }

            if ("searchfile" == type) {
                val fileName = bean.filename
                // Case-insensitive containment test using Locale.ROOT. For example, the name
                // "Report.PDF" with keyword "pdf" is highlighted, and a non-matching name is shown
                // plain. filename and keyword must be non-null here.
                val highlightText = if (fileName?.lowercase(Locale.ROOT)?.contains(keyword?.lowercase(Locale.ROOT)!!)!!) {
                    HighlightUtils.highlight(fileName, keyword)
                } else {
                    fileName
                }
                itemView.findViewById<TextView>(R.id.filename).text = highlightText
            }else{
                // 文件名
                itemView.findViewById<TextView>(R.id.filename).text = bean.filename
            }

            val dType = bean.type

            var sizeStr = ""
            // The second formatFileSize argument is true on every page except "choosefile".
            if (isEmptyOrNull(bean.filesize)) {
                sizeStr = ""
            } else {
                sizeStr =
                    FileUtil.formatFileSize(bean.filesize?.toLong()!!, "choosefile" != type)
            }

            // For files, the size text ends in " 来自 " only when an uploader name exists, so the
            // size view and the user view read together, e.g. "1.2MB 来自 " beside the name.
            if (dType == "0") {
                // 文件
                itemView.findViewById<TextView>(R.id.fileuser).visibility = View.VISIBLE
                if ("searchfile" == type) {
                    // Search mode recolours the uploader and highlights it with the same keyword
                    // rule as the file name.
                    itemView.findViewById<TextView>(R.id.fileuser).setTextColor(Color.parseColor("#777777"))
                    val highlightText = if (bean.username?.lowercase(Locale.ROOT)?.contains(keyword?.lowercase(Locale.ROOT)!!)!!) {
                        HighlightUtils.highlight(bean.username, keyword)
                    } else {
                        bean.username
                    }

                    itemView.findViewById<TextView>(R.id.fileuser).text = highlightText
                } else {
                    itemView.findViewById<TextView>(R.id.fileuser).text = bean.username
                }
                val fileSize = if (isEmptyOrNull(sizeStr)) {
                    ""
                } else {
                    if (isEmptyOrNull(bean.username)) {
                        sizeStr
                    } else {
                        "$sizeStr 来自 "
                    }
                }
                itemView.findViewById<TextView>(R.id.filesize).text = fileSize
            } else if (dType == "1") {
                // 文件夹
                itemView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.fileuser).visibility = View.GONE
                val fileSize = if (isEmptyOrNull(sizeStr)) {
                    ""
                } else {
                    "共" + bean.filenum + "个文件 $sizeStr"
                }
                itemView.findViewById<TextView>(R.id.filesize).text = fileSize
            }

            if ("choosefile" == type) {
                itemView.findViewById<ImageView>(R.id.choose_img).visibility = View.VISIBLE
                // The tap handler gets the state read here, and the redraw after the tap rebinds
                // with the new one.
                val ischoosed = bean.ischoosed
                if (ischoosed) {
                    itemView.findViewById<ImageView>(R.id.choose_img)
                        .setImageResource(R.drawable.product_sex_sel)
                } else {
                    itemView.findViewById<ImageView>(R.id.choose_img)
                        .setImageResource(R.mipmap.team_choose)
                }
                itemView.findViewById<ImageView>(R.id.choose_img).setOnClickListener {
                    onChooseToggle(ischoosed, bean, chosenFiles, context, adapter, it)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.choose_img).visibility = View.GONE
                // Outside choose mode, tapping the uploader name opens that member's page.
                itemView.findViewById<TextView>(R.id.fileuser).setOnClickListener {
                    onOpenMember(type, context, bean, teamid, memberid, role, it)
                }
            }

            // Row click and long click capture this bind's position, page mode, bean type and
            // folder. Actions that remove items rely on the list not shifting before they run.
            itemView.apply {
                setOnClickListener {
                    onItemClick(type, bean, itemView, chosenFiles, context, adapter, dType, folderid, role, teamid, memberid, it)
                }

                setOnLongClickListener {
                    onItemLongClick(type, context, dType, bean, role, file, this@MyViewHolder, teamid, files, position, adapter, it)
                }
            }
            // The upload time is shown in file_time, which the status branches above show or hide.
            itemView.findViewById<TextView>(R.id.file_time).text = bean.uploadtime
        }

        /**
         * Sends a server delete for a single fileid. When fileid is empty, the server is skipped:
         * the upload service is told to delete, the cache entry goes, and the row is removed at
         * once.
         */
        fun requestDeleteFile(
            context: Context?,
            teamid: String?,
            fileid: String?,
            files: MutableList<FileBean>?,
            position: Int,
            adapter: DataLibAdapter?
        ) {
            val userid = AppCacheStore.getUserId()
            val jsonObject = JSONObject()
            jsonObject.put("userid", userid)
            jsonObject.put("teamid", teamid)
            val jsonArray = JSONArray()
            jsonArray.put(fileid)
            jsonObject.put("filelist", jsonArray)
            // fileid为空：不请求接口，通知上传服务删除并从列表移除
            if (isEmptyOrNull(fileid)) {
                // The cache entry and the service extras are read from the list before removeAt,
                // while the position still points at this bean.
                AppCacheStore.removeTeamFile(files?.get(position))
                val intent = Intent(context, FileUploadService::class.java)
                intent.action = "ACTION_DELETE"
                intent.putExtra("status", true)
                intent.putExtra("type", "6")
                intent.putExtra("head", files?.get(position)?.filekey)
                intent.putExtra("fileurl", files?.get(position)?.qnurl)
                // "isbyuser" is false here, unlike the pause and resume commands sent from a tap.
                intent.putExtra("isbyuser", false)
                intent.putExtra("pageType", files?.get(position)?.pageType)
                context?.startService(intent)
                files?.removeAt(position)
                adapter?.notifyDataSetChanged()
            } else {
                // Removal waits for the callback, which drops the row only when the reply status
                // is "0".
                ServerApi.post("team-87", context, jsonObject.toString(), DeleteFileCallback(files, position, adapter))
            }
        }

        /**
         * Bottom-sheet dialog with delete-from-server, delete-local and cancel buttons, shown on
         * the holder's context. context must be non-null because of the !!.
         */
        fun showDeleteDialog(
            context: Context?,
            teamid: String?,
            role: String?,
            bean: FileBean?,
            files: MutableList<FileBean>?,
            position: Int,
            adapter: DataLibAdapter?
        ) {
            val userId = AppCacheStore.getUserId()
            val dialog = Dialog(context!!, R.style.time_dialog)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val inflate = View.inflate(context, R.layout.data_delete_file_dialog, null)
            dialog.setContentView(inflate)
            val itemDeleteNet = inflate.findViewById<TextView>(R.id.item_delete_net)
            val itemDeleteSdcard = inflate.findViewById<TextView>(R.id.item_delete_sdcard)
            val itemDeleteCancel = inflate.findViewById<TextView>(R.id.item_delete_cancel)
            // 检查本地是否存在文件和临时文件
            val filePath = ImageStore.getDocumentsDirectory(context) + bean?.filename
            val file = File(filePath)
            val tmpFileName = ImageStore.getDocumentsDirectory(context) + bean?.filename + ".tmp"
            val tmpFile = File(tmpFileName)
            // 角色01、02可以删除云端，本地有文件时也可以删除本地
            if ("01" == role || "02" == role) {
                // 如果本地和临时文件都不存在，则显示"删除云端"按钮，隐藏"删除本地"按钮
                if (!file.exists() && !tmpFile.exists()) {
                    itemDeleteNet.visibility = View.VISIBLE
                    itemDeleteSdcard.visibility = View.GONE
                } else {
                    itemDeleteNet.visibility = View.VISIBLE
                    itemDeleteSdcard.visibility = View.VISIBLE
                }
            } else if (userId == bean?.userid) {
                //自己上传的，可以删除云端
                // 如果本地和临时文件都不存在，则显示"删除云端"按钮，隐藏"删除本地"按钮
                if (!file.exists() && !tmpFile.exists()) {
                    itemDeleteNet.visibility = View.VISIBLE
                    itemDeleteSdcard.visibility = View.GONE
                } else {
                    itemDeleteNet.visibility = View.VISIBLE
                    itemDeleteSdcard.visibility = View.VISIBLE
                }
            } else {
                // 如果本地或tmp文件存在，则显示"删除本地"按钮，隐藏"删除云端"按钮
                if (file.exists() || tmpFile.exists()) {
                    itemDeleteNet.visibility = View.GONE
                    itemDeleteSdcard.visibility = View.VISIBLE
                }
            }
            // Pins the dialog to the bottom at full width with no decor padding.
            val window = dialog.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.decorView.setPadding(0, 0, 0, 0)
                val attributes = window.attributes
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = attributes
            }
            dialog.show()
            // Every button handler receives the same files list and position that bind captured.
            itemDeleteNet.setOnClickListener {
                onDeleteNetClick(this@MyViewHolder, context, teamid, bean, files, position, adapter, dialog, it)
            }
            itemDeleteSdcard.setOnClickListener {
                onDeleteLocalClick(context, dialog, bean, files, position, adapter, it)
            }
            itemDeleteCancel.setOnClickListener {
                onDialogCancel(context, dialog, it)
            }
        }

        /**
         * Sends a folder delete. The row is removed only through DeleteFolderCallback.
         */
        fun requestDeleteFolder(
            teamid: String?,
            folderid: String?,
            context: Context?,
            files: MutableList<FileBean>?,
            position: Int,
            adapter: DataLibAdapter?
        ) {
            val userid = AppCacheStore.getUserId()
            val jsonObject = JSONObject()
            jsonObject.put("teamid", teamid)
            jsonObject.put("userid", userid)
            jsonObject.put("folderid", folderid)
            ServerApi.post("team-83", context, jsonObject.toString(), DeleteFolderCallback(files, position, adapter))
        }

        /**
         * Keeps the list reference and position from the moment of the request. On a reply with
         * status "0", it clears the cache, posts a "deletefile" refresh event and removes that
         * position.
         */
        private class DeleteFileCallback(
            private val files: MutableList<FileBean>?,
            private val position: Int,
            private val adapter: DataLibAdapter?
        ) :
            ResponseCallback {
            override fun onSuccess(s: String?) {
                // An empty reply counts as a failure, and the row stays.
                if (isEmptyOrNull(s)) {
                    ToastUtils.show("文件删除失败")
                    return
                }

                val jsonObject = if (s != null) JSONObject(s) else null
                // 删除成功
                if (jsonObject != null && jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                    // The cache entry is removed before removeAt, while the position still refers
                    // to the deleted bean.
                    AppCacheStore.removeTeamFile(files?.get(position))
                    val refreshEvent = RefreshEvent2(true)
                    refreshEvent.setEventType("deletefile")
                    // Posted through EventBus so subscribers elsewhere can reload. This adapter
                    // only removes its own row.
                    EventBus.getDefault().post(refreshEvent)
                    files?.removeAt(position)
                    adapter?.notifyDataSetChanged()
                    ToastUtils.show("文件删除成功")
                } else {
                    ToastUtils.show("文件删除失败")
                }
            }

            override fun onFailure(s: String?) {
                ToastUtils.show("文件删除失败")
            }
        }

        /**
         * Unlike file deletion, a successful folder delete touches neither AppCacheStore nor
         * EventBus. It only removes the row.
         */
        private class DeleteFolderCallback(
            private val files: MutableList<FileBean>?,
            private val position: Int,
            private val adapter: DataLibAdapter?
        ) :
            ResponseCallback {
            override fun onSuccess(s: String?) {
                if (isEmptyOrNull(s)) {
                    ToastUtils.show("文件夹删除失败")
                    return
                }
                // The reply is parsed without a null-object guard, so JSONObject throws on text
                // that is not JSON.
                val jsonObject = JSONObject(s)
                // 删除成功
                if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                    files?.removeAt(position)
                    adapter?.notifyDataSetChanged()
                    ToastUtils.show("文件夹删除成功")
                } else {
                    ToastUtils.show("文件夹删除失败")
                }
            }

            override fun onFailure(s: String?) {
                ToastUtils.show("文件夹删除失败")
            }
        }
    }
}
