/*
 * Shows a team member's data-library entries in a RecyclerView: files have type "0" and folders
 * type "1". Each row offers download controls, selection for batch actions, navigation to a detail
 * screen and deletion. The adapter owns fileList and selectedFileList. MyViewHolder.bindView
 * copies one FileBean's downloadstatus, length and progress into the row, then saves the bean to
 * AppCacheStore or removes it, depending on that status. Download callbacks elsewhere call
 * updateDownloadStatus, updateLength and updateProgress, which change the matching bean and rebind
 * every row. A deletion either goes to ServerApi, whose callback removes the bean only on status
 * "0", or works on FileUploadService and the documents directory directly.
 */
package com.dalronia.carrytreasure.adapter.team

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.DataLibFileDetailActivity
import com.dalronia.carrytreasure.activity.team.DataLibFolderDetailActivity
import com.dalronia.carrytreasure.bean.team.FileBean
import com.dalronia.carrytreasure.service.downloadservice.FileUploadService
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.saleshelper.R
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.DownloadHelper
import unnamed.ImageLoader
import unnamed.ImageStore
import unnamed.Logger
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * role, teamId and memberId are passed unchanged to every bindView call as folderRole, teamid and
 * memberId. There they decide which delete options appear and which extras the detail screens
 * receive.
 */
class DataLibMemberAdapter(var context: Context, var role:String?, var teamId:String?, var memberId:String?): RecyclerView.Adapter<DataLibMemberAdapter.MyViewHolder>() {
    /**
     * getItemCount applies !! to this list's size, so setting it to null would throw on the next
     * layout pass.
     */
    var fileList: MutableList<FileBean>? = mutableListOf()
    /**
     * Holds the beans toggled while a row's showdelete is true. Removal uses List.remove, which
     * compares with FileBean's equals.
     */
    var selectedFileList: MutableList<FileBean>? = mutableListOf()
    /**
     * 获取当前以选择的文件列表
     */
    fun getSelectedFiles():MutableList<FileBean>? {
        // Returns the live list, not a copy, so a caller that mutates it changes the adapter's
        // selection.
        return selectedFileList
    }

    /**
     * 获取当前所有的文件列表
     */
    fun getFiles():MutableList<FileBean>? {
        return fileList
    }

    /**
     * 清空当前选中的列表
     */
    fun clearSelectedFiles(){
        // Only empties the list and does not notify. Each bean's isclick flag is left as it was,
        // so rows keep the selected image until those flags change.
        selectedFileList?.clear()
    }
    /**
     * 增加数据
     */
    fun addFiles(list: MutableList<FileBean>) {
        // Each incoming bean is swapped for the cached copy in AppCacheStore that matches its
        // fileid, type and folderid. Download state saved during earlier binds therefore survives
        // a reload. The caller's list is changed in place.
        for (index in list.indices) {
            val bean = AppCacheStore.findTeamFile(list[index].fileid,list[index].type,list[index].folderid)
            if (bean != null){
                list[index] = bean
            }
        }
        // Appends without de-duplication, so a file added twice appears twice.
        fileList?.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A task matches only when both fileid and qnurl are equal, and only the first match is
     * updated. The list is rebound even when nothing matched, and fileList!! throws if the list is
     * null.
     */
    fun updateDownloadStatus(fileId: String?, fileUrl: String?, newStatus: String?) {
        for (task in fileList!!) {
            if (fileId == task.fileid && fileUrl == task.qnurl) {
                task.downloadstatus = newStatus
                break // 找到对应的任务后可以跳出循环
            }
        }
        notifyDataSetChanged() // 通知适配器数据已更新，刷新整个列表
    }

    /**
     * length becomes the ProgressBar maximum in bindView for "downloading" and "pause". For
     * example, length 2048 with progress 512 draws a bar one quarter full.
     */
    fun updateLength(fileId: String?, fileUrl: String?, newLength: Int?) {
        for (task in fileList!!) {
            if (fileId == task.fileid && fileUrl == task.qnurl) {
                task.length = newLength
                break // 找到对应的任务后可以跳出循环
            }
        }
        notifyDataSetChanged() // 通知适配器数据已更新，刷新整个列表
    }

    /**
     * Every progress event triggers notifyDataSetChanged, which rebinds all visible rows rather
     * than just the changed one.
     */
    fun updateProgress(fileId: String?, fileUrl: String?, newProgress: Int?) {
        for (task in fileList!!) {
            if (fileId == task.fileid && fileUrl == task.qnurl) {
                task.progress = newProgress
                break // 找到对应的任务后可以跳出循环
            }
        }
        notifyDataSetChanged() // 通知适配器数据已更新，刷新整个列表
    }
    /**
     * 新文件
     */
    fun replaceFiles(list: MutableList<FileBean>) {
        for (index in list.indices) {
            val bean = AppCacheStore.findTeamFile(list[index].fileid,list[index].type,list[index].folderid)
            if (bean != null){
                list[index] = bean
            }
        }
        // Unlike addFiles, this adopts the caller's list object itself, and it leaves
        // selectedFileList untouched.
        fileList = list
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        //为ViewHolder加载布局文件
        val view= LayoutInflater.from(context).inflate(R.layout.item_teamdatalibmember, parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        // The index i is not passed on. The delete handlers instead read the holder's position
        // property when their click fires.
        holder.bindView(context,fileList?.get(i),fileList,this,selectedFileList, role,teamId,memberId)
    }

    override fun getItemCount(): Int {
        // Throws if fileList has been set to null.
        return fileList?.size!!
    }

    /**
     * bindView looks up every child view again and replaces every listener on each bind, so the
     * listeners a row ends up with come from the bean bound last.
     */
    class MyViewHolder(v: View): RecyclerView.ViewHolder(v) {
         /**
          * Canonicalizes both paths, which resolves ".." and symlinks, then tests for a prefix
          * that ends in a separator. With base /data/docs, "/data/docs/a.pdf" passes,
          * "/data/docs/../x.pdf" resolves outside and fails, and "/data/docs2/a.pdf" fails because
          * of the trailing separator.
          */
         private fun isInDocuments(with: Context?, path: String): Boolean {
            val base = File("${ImageStore.getDocumentsDirectory(with)}").canonicalFile.path
            val prefix = if (base.endsWith(File.separator)) base else base + File.separator
            return File(path).canonicalFile.path.startsWith(prefix)
        }

         /**
          * Targets both the finished file and its ".tmp" partial, and counts the deletion as
          * successful if either delete succeeded.
          */
         private fun deleteLocalFile(dialog: Dialog, with: Context?, fileBean: FileBean?, fileList: MutableList<FileBean>?, i: Int, adapter: DataLibMemberAdapter?) {
            dialog.cancel()
            // The filename is appended directly to the directory string. The isInDocuments check
            // therefore gates both deletes, and && skips FileUtil.deleteFile entirely when the
            // canonical path lies outside the documents directory.
            val localPath = ImageStore.getDocumentsDirectory(with)+ fileBean?.filename
            val inDocuments = isInDocuments(with, localPath)
            val isSuccess=inDocuments && FileUtil.deleteFile(localPath)
            val isTmpFileSuccess=inDocuments && FileUtil.deleteFile(localPath+".tmp")
            if(isSuccess||isTmpFileSuccess){
                // Only beans with a non-null downloadstatus have their status reset to "", their
                // cache entry dropped and their DownloadHelper record removed. The empty status
                // makes bindView show the plain time layout.
                if(fileBean?.downloadstatus != null){
                    fileList?.get(i)?.downloadstatus=""
                    AppCacheStore.removeTeamFile(fileList?.get(i))
                    DownloadHelper.deleteDownload(with,"teamlib",fileList?.get(i)?.fileid,fileList?.get(i)?.qnurl)
                }
                adapter?.notifyDataSetChanged()
                ToastUtils.show("文件删除成功")
            }else{
                ToastUtils.show("文件删除失败")
            }
        }

        /**
         * 删除网上的文件
         */
        private fun deleteNetFile(dialog: Dialog, with: Context?, teamid: String?, fileBean: FileBean?, fileList: MutableList<FileBean>?, i: Int, adapter: DataLibMemberAdapter?) {
            // The request is sent before the dialog closes. For an entry without a fileid, the
            // list is updated at once; otherwise FileDeleteCallback updates it later.
            deleteFile(with,teamid,fileBean?.fileid,fileList, i, adapter)
            dialog.cancel()
        }

        /**
         * 关闭对话框
         */
        private fun dismissDialog(dialog: Dialog) {
            dialog.cancel()
        }

        /**
         * 删除网上的文件
         */
        private fun deleteFile(with: Context?, teamid: String?, fileId: String?, fileList: MutableList<FileBean>?, position:Int, adapter:DataLibMemberAdapter?) {
            // The path depends on fileId. An empty or null fileId drops the entry locally and
            // sends ACTION_DELETE to FileUploadService with its filekey and qnurl. Otherwise a
            // signed "team-87" request goes out with userid, teamid and a one-element filelist
            // array.
            val userId=AppCacheStore.getUserId()
            val jsonObject= JSONObject().apply {
                put("userid",userId)
                put("teamid",teamid)
                val fileIdARR= JSONArray().apply {
                    put(fileId)
                }
                put("filelist",fileIdARR)
            }
            if(StringUtils.isEmptyOrNull(fileId)){
                // 从LIB中删除文件
                AppCacheStore.removeTeamFile(fileList?.get(position))
                val intent= Intent(with, FileUploadService::class.java)
                intent.action="ACTION_DELETE"
                intent.putExtra("status", true)
                intent.putExtra("type", "6")
                intent.putExtra("head", fileList?.get(position)?.filekey)
                intent.putExtra("fileurl", fileList?.get(position)?.qnurl)
                with?.startService(intent)

                // Removes by index after the service has been started. The full refresh then
                // shifts every later row up by one.
                fileList?.removeAt(position)
                adapter?.notifyDataSetChanged()

            }else{
                ServerApi.postSignedAction("team-87", with, jsonObject.toString(), FileDeleteCallback(fileList, position,  adapter))
            }
        }

        // 显示底部删除弹窗
        fun showDeleteDialog(with: Context?, teamid: String?, folderRole: String?, fileBean: FileBean?, fileList: MutableList<FileBean>?, position:Int, adapter:DataLibMemberAdapter?){
            // folderRole "01" or "02", or being the uploader, always shows the network option; the
            // local option appears only when the file or its .tmp exists. Any other user sees only
            // the local option, and only when a local copy exists; with no copy, both keep the
            // layout's default visibility. Cancel is always available.
            val userId=AppCacheStore.getUserId()
            // with must be non-null here because of the !!.
            val dialog = Dialog(with!!, R.style.time_dialog)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val inflate = View.inflate(with, R.layout.data_delete_file_dialog, null)
            dialog.setContentView(inflate)
            val tv1: TextView = inflate.findViewById(R.id.item_delete_net)
            val tv2: TextView = inflate.findViewById(R.id.item_delete_sdcard)
            val tv3: TextView = inflate.findViewById(R.id.item_delete_cancel)
            val sdcardFile= File(ImageStore.getDocumentsDirectory(with)+ fileBean?.filename)
            val sdcardTmpFile= File(ImageStore.getDocumentsDirectory(with)+ fileBean?.filename+".tmp")
            if("01" == folderRole || "02" == folderRole){
                if(sdcardFile.exists() || sdcardTmpFile.exists()){
                    tv1.visibility=View.VISIBLE
                    tv2.visibility=View.VISIBLE
                }else{
                    tv1.visibility=View.VISIBLE
                    tv2.visibility=View.GONE
                }
                //需要对本地文件进行判断
            }else{
                //需要判断这个文件是谁上传的
                if(userId == fileBean?.userid){
                    //需要对本地文件进行判断
                    if(sdcardFile.exists() || sdcardTmpFile.exists()){
                        tv1.visibility=View.VISIBLE
                        tv2.visibility=View.VISIBLE
                    }else{
                        tv1.visibility=View.VISIBLE
                        tv2.visibility=View.GONE
                    }
                }else{
                    //需要对本地文件进行判断
                    if(sdcardFile.exists() || sdcardTmpFile.exists()){
                        tv1.visibility=View.GONE
                        tv2.visibility=View.VISIBLE
                    }
                }
            }
            val window: Window? = dialog.getWindow()
            // Anchors the dialog to the bottom of the screen, removes the decor padding and
            // stretches it to full width with wrap-content height.
            if (window != null) {
                //设置显示模式
                window.setGravity(Gravity.BOTTOM) //在底部
                window.decorView.setPadding(0, 0, 0, 0)//填满屏幕
                val lp: WindowManager.LayoutParams = window.getAttributes()
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setAttributes(lp)
            }
            dialog.show()
            // The listeners are attached after show(). Each action cancels the dialog itself.
            tv1.setOnClickListener {
                deleteNetFile(dialog,with,teamid,fileBean,  fileList, position, adapter)
            }
            tv2.setOnClickListener {
                deleteLocalFile(dialog,with,fileBean,  fileList, position, adapter)
            }
            tv3.setOnClickListener {
                dismissDialog(dialog)
            }
        }

        /**
         * Steps run in order: image, finished mark, download status block, right_layout click
         * handler, text fields, then slide and selection mode. Later steps overwrite visibility
         * set by earlier ones; for example, folders hide the progress bar whatever their status.
         * Reordering them changes what the row shows.
         */
        fun bindView(
            with: Context?,
            fileBean: FileBean?,
            fileList: MutableList<FileBean>?,
            adapter: DataLibMemberAdapter?,
            selectList: MutableList<FileBean>?,
            folderRole: String?,
            teamid: String?,
            memberId:String?
        ){
            ImageLoader.loadRoundImage(fileBean?.fileimg, R.drawable.team_image_default, DensityUtil.dp2px(with, 5f),DensityUtil.dp2px(with, 50f), DensityUtil.dp2px(with, 50f), itemView.findViewById<ImageView>(R.id.fileimg))
            itemView.findViewById<TextView>(R.id.line).visibility=View.VISIBLE
            val sdcardFile= File(ImageStore.getDocumentsDirectory(with)+ fileBean?.filename)
            // A completed local file shows the finished tick and drops any cached download state
            // for this bean. The status block below hides the tick again whenever downloadstatus
            // is non-empty.
            if(sdcardFile.exists()){
                itemView.findViewById<ImageView>(R.id.team_finish).visibility=View.VISIBLE
                AppCacheStore.removeTeamFile(fileBean)
            }else{
                itemView.findViewById<ImageView>(R.id.team_finish).visibility=View.GONE
            }
            val downloadStatus = fileBean?.downloadstatus
            // An empty or null status means no active download. Length and progress are reset to 0
            // and the cache entry is dropped, so a later download starts its bar from zero.
            if (StringUtils.isEmptyOrNull(downloadStatus)){
                itemView.findViewById<RelativeLayout>(R.id.right_layout).visibility=View.GONE
                itemView.findViewById<TextView>(R.id.file_time).visibility=View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.progressbar).setVisibility(View.GONE)
                fileBean?.length = 0
                fileBean?.progress = 0
                AppCacheStore.removeTeamFile(fileBean)
            }else{
                itemView.findViewById<ImageView>(R.id.team_finish).visibility=View.GONE
                itemView.findViewById<RelativeLayout>(R.id.right_layout).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.file_time).visibility=View.GONE
                itemView.findViewById<ProgressBar>(R.id.progressbar).setVisibility(View.VISIBLE)
                val drawable: Drawable? = with?.getResources()?.getDrawable(R.drawable.progressbar_bg)
                itemView.findViewById<ProgressBar>(R.id.progressbar).setProgressDrawable(drawable)
                // A status outside these four cases keeps the generic layout set above:
                // right_layout and the progress bar visible with the default drawable.
                when(downloadStatus){
                    "downloading"->{
                        itemView.findViewById<TextView>(R.id.line).visibility=View.GONE
                        itemView.findViewById<ImageView>(R.id.team_download_status).setImageResource(R.mipmap.team_stop)
                        // length and progress must be non-null while downloading, because of the
                        // !!. With length 1000 and progress 250, the bar shows 25%. The bean is
                        // cached on each bind so addFiles and replaceFiles can restore its state.
                        itemView.findViewById<ProgressBar>(R.id.progressbar).setMax(fileBean!!.length!!.toInt())
                        itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(fileBean.progress!!.toInt())
                        AppCacheStore.saveTeamFile(fileBean)
                    }
                    "pause"->{
                        // A paused download keeps the same max and progress as a running one but
                        // uses the pause drawable, so the bar looks different.
                        AppCacheStore.saveTeamFile(fileBean)
                        itemView.findViewById<TextView>(R.id.line).visibility=View.GONE
                        itemView.findViewById<ImageView>(R.id.team_download_status).setImageResource(R.mipmap.team_download)
                        itemView.findViewById<ProgressBar>(R.id.progressbar).setMax(fileBean!!.length!!.toInt())
                        itemView.findViewById<ProgressBar>(R.id.progressbar).setProgress(fileBean.progress!!.toInt())
                        val drawable: Drawable? = with?.getResources()?.getDrawable(R.drawable.progressbar_pausebg)
                        itemView.findViewById<ProgressBar>(R.id.progressbar).setProgressDrawable(drawable)
                    }
                    "cancel"->{
                        // Falls back to the plain time layout and forgets the cached state, the
                        // same as an empty status.
                        itemView.findViewById<ImageView>(R.id.team_finish).visibility=View.GONE
                        itemView.findViewById<RelativeLayout>(R.id.right_layout).visibility=View.GONE
                        itemView.findViewById<TextView>(R.id.file_time).visibility=View.VISIBLE
                        AppCacheStore.removeTeamFile(fileBean)
                    }
                    "downloadfail"->{
                        // Failed downloads stay in the cache so the retry icon survives a reload.
                        itemView.findViewById<ProgressBar>(R.id.progressbar).visibility=View.GONE
                        itemView.findViewById<TextView>(R.id.line).visibility=View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.team_download_status).setImageResource(R.mipmap.team_fail)
                        AppCacheStore.saveTeamFile(fileBean)
                        if(sdcardFile.exists()){
                            itemView.findViewById<ImageView>(R.id.team_finish).visibility=View.GONE
                        }
                    }
                }
            }
            // The handler acts on the status captured at bind time. Each click changes the bean
            // and refreshes the list, which rebinds the row and installs a new handler with the
            // new status.
            val status = downloadStatus
            itemView.findViewById<RelativeLayout>(R.id.right_layout).setOnClickListener {
                if(ClickUtils.isFastClick()){
                    return@setOnClickListener
                }
                // Resume and retry both write into the documents directory. The click is ignored
                // when the target path canonicalizes outside it.
                if(("pause" == status || "downloadfail" == status) && !isInDocuments(with, ImageStore.getDocumentsDirectory(with) + fileBean?.filename)){
                    return@setOnClickListener
                }
                when(status){
                    "pause"->{
                        // The status flips and the list refreshes before DownloadHelper is called,
                        // so the icon changes at once. "teamlib" and 3 are passed unchanged.
                        fileBean!!.downloadstatus = "downloading"
                        adapter?.notifyDataSetChanged()
                        AppCacheStore.saveTeamFile(fileBean)

                        DownloadHelper.resumeDownload(with, ImageStore.getDocumentsDirectory(with), "teamlib", fileBean.qnurl, fileBean.filename, 3, fileBean.fileid)
                    }
                    "downloading"->{
                        // The pause path mirrors the resume path: the status and cache are updated
                        // first, then DownloadHelper is called.
                        fileBean!!.downloadstatus = "pause"
                        adapter?.notifyDataSetChanged()
                        AppCacheStore.saveTeamFile(fileBean)
                        DownloadHelper.pauseDownload(with, "teamlib",fileBean.qnurl,fileBean.fileid)
                    }
                    "downloadfail"->{
                        // Retry needs a non-null file size that parses as a Long, or this line
                        // throws.
                        DownloadHelper.restartDownload(with,ImageStore.getDocumentsDirectory(with),"teamlib",fileBean!!.qnurl,fileBean.filename,3,fileBean.fileid,fileBean.filesize!!.toLong())
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.filename).setText(fileBean?.filename)
            val fileType = fileBean?.type
            val isFile = "0" == fileType
            // formatSize is blank when filesize is empty. Otherwise filesize is parsed with
            // toLong(), which throws NumberFormatException for non-numeric text.
            val formatSize = if(StringUtils.isEmptyOrNull(fileBean?.filesize)) "" else FileUtil.formatFileSize(fileBean?.filesize!!.toLong(), true)
            // A file shows its size followed by "来自 " in filesize, with the uploader's name in
            // fileuser. A folder shows its file count and size. For any other type, neither view
            // is set, so both keep text from an earlier bind.
            if(isFile){
                itemView.findViewById<TextView>(R.id.fileuser).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.fileuser).setText(fileBean!!.username)
                itemView.findViewById<TextView>(R.id.filesize).setText(if(StringUtils.isEmptyOrNull(formatSize))"" else "$formatSize 来自 ")
            }else if("1" == fileType){
                itemView.findViewById<ProgressBar>(R.id.progressbar).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.fileuser).visibility=View.GONE
                itemView.findViewById<TextView>(R.id.filesize).setText(if(StringUtils.isEmptyOrNull(formatSize))"" else "共${fileBean!!.filenum}个文件 $formatSize")
            }
            itemView.findViewById<TextView>(R.id.file_time).setText(fileBean?.uploadtime)

            // 显示 / 隐藏
            val showDelete = fileBean?.showdelete
            // Runs on every bind, so a recycled row always lands at the offset its bean calls for.
            // with is non-null after this line, which lets the later startActivity calls compile
            // without ?.
            animateSlide(with!!,itemView.findViewById<RelativeLayout>(R.id.itemLayout),showDelete)
            if (showDelete == true) {

                itemView.findViewById<RelativeLayout>(R.id.collect_delete).visibility = View.VISIBLE
                // isclick must be non-null whenever showdelete is true.
                val isSelected: Boolean = fileBean!!.isclick!!
                if (isSelected) {
                    itemView.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_sel)
                } else {
                    itemView.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_nor)
                }

                // The isSelected value captured at bind decides which way the toggle goes. The
                // refresh rebinds the row, so the next click reads the updated isclick.
                itemView.findViewById<RelativeLayout>(R.id.collect_delete).setOnClickListener {
                    if (isSelected) {
                        fileBean.isclick = false
                        itemView.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_nor)
                        selectList?.remove(fileBean)
                    } else {
                        fileBean.isclick = true
                        itemView.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_sel)
                        selectList?.add(fileBean)
                    }

                    adapter?.notifyDataSetChanged()
                }

                // In selection mode, tapping the row toggles selection exactly like the checkbox
                // area instead of opening a detail screen.
                itemView.setOnClickListener {
                    if (isSelected) {
                        fileBean.isclick = false
                        itemView.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_nor)
                        selectList?.remove(fileBean)
                    } else {
                        fileBean.isclick = true
                        itemView.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_sel)
                        selectList?.add(fileBean)
                    }

                    adapter?.notifyDataSetChanged()
                }


            }else {

                itemView.findViewById<RelativeLayout>(R.id.collect_delete).visibility = View.GONE

                // Type "0" opens the file detail screen. Any other type, including "1", opens the
                // folder detail screen with the folder's id and name.
                itemView.setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    if ("0" == fileType) {
                        with.startActivity<DataLibFileDetailActivity>("title" to fileBean!!.filename, "fileurl" to fileBean.qnurl, "filesize" to fileBean.filesize, "fileimage" to fileBean.fileimg, "role" to folderRole, "folderid" to fileBean.folderid, "teamid" to teamid,"memberid" to memberId, "fileid" to fileBean.fileid,"personid" to fileBean.userid)
                    } else {
                        with.startActivity<DataLibFolderDetailActivity>("folderid" to fileBean?.folderid, "teamid" to teamid, "memberid" to memberId, "role" to folderRole, "foldername" to fileBean?.filename,"personid" to fileBean?.userid)
                    }
                }

                // For files, folderRole "03" shows the dialog only to the uploader or when a local
                // file or .tmp exists; any other role always shows it. Folders need type "1" and
                // either role "01"/"02" or the uploader, and then go through a confirmation. The
                // listener always returns true, which consumes the long press so no click follows
                // it.
                itemView.setOnLongClickListener {

                    val userId = AppCacheStore.getUserId()
                    if ("0" == fileType) {
                        val handlePersonTmpFileExist = File(ImageStore.getDocumentsDirectory(with) + fileBean!!.filename + ".tmp")
                        if("03" == folderRole){
                            //需要对本地文件进行判断
                            if(userId == fileBean.userid || sdcardFile.exists() || handlePersonTmpFileExist.exists()){
                                showDeleteDialog(with, teamid, folderRole, fileBean, fileList, position, adapter)
                            }else{
                                Logger.e("dataLibMemberAdapter", "do nothing")
                            }
                        }else{
                            showDeleteDialog(with, teamid, folderRole, fileBean, fileList, position, adapter)
                        }
                    }else{
                        if("1" == fileType && ("01" == folderRole || "02" == folderRole || userId == fileBean!!.userid)){
                            ConfirmPopup().show(
                                with,
                                "删除文件夹后，文件夹中的文件将会一并删除，是否删除？",
                                "删除文件夹",
                                true,
                                "确定",
                                true,
                                "取消",
                                object : ConfirmPopup.ConfirmCallback {
                                    override fun onConfirm() {
                                        // position is read when the confirmation fires, not when
                                        // the popup opens.
                                        deleteFolder(teamid, fileBean!!.folderid, with, fileList, position, adapter)
                                    }
                                }
                            )
                        }
                    }

                    true

                }
            }
        }

         /**
          * Sends a signed "team-83" request with teamid, userid and folderid. The list changes
          * only in FolderDeleteCallback.
          */
         private fun deleteFolder(
             teamid: String?,
             folderId: String?,
             with: Context?,
             fileList: MutableList<FileBean>?,
             position: Int,
             adapter: DataLibMemberAdapter?
         ) {
            val userId=AppCacheStore.getUserId()
            val jsonObject= JSONObject().apply {
                put("teamid",teamid)
                put("userid",userId)
                put("folderid",folderId)
            }
            ServerApi.postSignedAction("team-83", with, jsonObject.toString(), FolderDeleteCallback(fileList, position, adapter))

        }

        /**
         * 文件夹删除回调
         */
        private class FolderDeleteCallback(private val list: MutableList<FileBean>?, private val position: Int, private val adapter: DataLibMemberAdapter?): ResponseCallback {
            /**
             * The bean is captured when the request is sent and later removed by equality, not by
             * index, so rows that shift in between don't change the target. An out-of-range
             * position yields null, and then nothing is removed.
             */
            private val bean = list?.getOrNull(position)
            override fun onSuccess(response: String?) {
               if(StringUtils.isEmptyOrNull(response)){
                   ToastUtils.show("文件夹删除失败")
               }else{
                   // JSONObject throws JSONException for text that is not JSON. getString turns a
                   // numeric 0 into "0", so either form counts as success.
                   val resultObject=JSONObject(response)
                   if(resultObject.has("status") && "0" == resultObject.getString("status")){
                       //从文件列表中移出去这个文件
                       bean?.let { list?.remove(it) }
                       adapter?.notifyDataSetChanged()
                       ToastUtils.show("文件夹删除成功")
                   }else{
                       ToastUtils.show("文件夹删除失败")
                   }
               }
            }
            /**
             * A failed request only shows a toast and leaves the list unchanged.
             */
            override fun onFailure(response: String?) {
                ToastUtils.show("文件夹删除失败")
            }
        }
        /**
         * 文件删除回调
         */
        private class FileDeleteCallback(private val list: MutableList<FileBean>?, private val position: Int, private val adapter:DataLibMemberAdapter?): ResponseCallback {
            /**
             * Captured the same way as in FolderDeleteCallback, so removal after the response
             * targets this bean even if positions have shifted.
             */
            private val bean = list?.getOrNull(position)
            override fun onSuccess(response: String?) {
                if(StringUtils.isEmptyOrNull(response)){
                    ToastUtils.show("文件删除失败")
                }else{
                    val resultObject= org.json.JSONObject(response!!)
                    if(resultObject.has("status") && "0" == resultObject.getString("status")){
                        //从文件列表中移出去这个文件
                        AppCacheStore.removeTeamFile(bean)
                        bean?.let { list?.remove(it) }
                        adapter?.notifyDataSetChanged()
                        val event = RefreshEvent2(true)
                        event.setAction("deletefile")
                        EventBus.getDefault().post(event)
                        ToastUtils.show("文件删除成功")
                    }else{
                        ToastUtils.show("文件删除失败")
                    }
                }
            }
            /**
             * The list and cache stay unchanged on failure.
             */
            override fun onFailure(response: String?) {
                ToastUtils.show("文件删除失败")
            }
        }

        // 用于控制条目滑动展开/收起动画
        private fun animateSlide(context:Context,view: View, isChange: Boolean? = false) {
            // A duration of 0 makes the view jump at once. A true value moves itemLayout to 67dp
            // to reveal the selection area; null or false moves it back to 0.
            if(isChange == true){
                val animator = ObjectAnimator.ofFloat(view, "TranslationX", 0f , DensityUtil.dp2px(context, 67f).toFloat())
                animator.duration = 0
                animator.start()
            }else{
                val animator = ObjectAnimator.ofFloat(view, "TranslationX", DensityUtil.dp2px(context, 67f).toFloat(), 0f)
                animator.duration = 0
                animator.start()
            }

        }

    }
}
