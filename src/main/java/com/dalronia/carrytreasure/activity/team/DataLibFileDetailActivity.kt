/*
 * Shows one team library file, downloads it into the documents directory through DownloadHelper,
 * and opens, shares or moves it. onCreate reads the file fields from the intent, checks whether a
 * copy already exists locally, and may start downloading automatically. Download progress comes
 * back as EventBus MessageEvent posts, and getEventMessage switches the button, progress text and
 * bar to match. Clicks on the bottom button start, pause or open the file depending on isexist and
 * whether DownloadService holds a task for fileid. The popup menu routes share and move actions
 * through handleMenuClick.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.OpenFileActivity
import com.dalronia.carrytreasure.service.breakpointsdownload.services.DownloadService
import unnamed.DownloadData
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.saleshelper.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.io.File

import kotlinx.android.synthetic.main.activity_datalibfiledetail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.DownloadHelper
import unnamed.ImageLoader
import unnamed.LogUtil
import unnamed.MessageEvent
import unnamed.NetworkUtils
import unnamed.PermissionHelper
import unnamed.PhoneUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamMenuPopup
import unnamed.store

class DataLibFileDetailActivity : BaseActivity(),View.OnClickListener{
    var menuWindow: TeamMenuPopup? = null
    /**
     * The JvmName rename keeps this property's getter from clashing with Activity.getTitle(),
     * which has the same JVM signature but returns CharSequence.
     */
    @get:JvmName("getTitle_2")
    var title: String? = ""
    var fileurl: String? = ""
    var filesize: String? = ""
    var downloadPath: String? = ""
    var fileimage: String? = ""

    /**
     * Human-readable total size, filled once in onCreate and shown in the initial progress text.
     */
    var size: String? = ""
    var isStart = false //正在下载
    var isexist = false //已经下载
    var teamid: String? = ""
    var memberid: String? = ""
    var role: String? = ""
    var folderid: String? = ""
    var fileid: String? = ""
    var personid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_datalibfiledetail)
        EventBus.getDefault().register(this)
        title = intent?.getStringExtra("title")
        fileurl = intent?.getStringExtra("fileurl")
        filesize = intent?.getStringExtra("filesize")
        fileimage = intent?.getStringExtra("fileimage")
        role = intent?.getStringExtra("role")
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        folderid = intent?.getStringExtra("folderid")
        fileid = intent?.getStringExtra("fileid")
        personid = intent?.getStringExtra("personid")
        ttile.text = title
        filename.text = title
        collect_back.setOnClickListener(this)
        more_btn.setOnClickListener(this)
        team_download.setOnClickListener(this)
        team_cancel.setOnClickListener(this)

        // filesize arrives as a byte count in string form and must parse as a Long.
        size = FileUtil.formatFileSize(filesize!!.toLong(),true)
        team_downloading.text = "下载中...(0B/${size})"
        // The unknown-type marker is hidden for every type listed in isDocumentFile, images
        // included.
        if(isDocumentFile()){
            unknowntype.visibility = View.GONE
        }else{
            unknowntype.visibility = View.VISIBLE
        }
        downloadPath = store.getDocumentsDirectory(this)
        // showImage builds the same path by plain concatenation, so both the existence check and
        // the image view refer to one file.
        isexist = File(downloadPath + localFileName()).exists()
        ImageLoader.displayImage(
            fileimage,
            R.drawable.team_image_default,
            DensityUtil.dp2px(this,3f),
            DensityUtil.dp2px(this,70f),
            DensityUtil.dp2px(this,70f),
            fileimg
        )
        if (isexist){
            //本地已有文件
            if(FileUtil.isImageFile(title)){
                showImage()
            }else{
                team_download.text = "打开"
            }
        }else{
            // An automatic download starts only on Wi-Fi or for files that FileUtil counts as
            // under 1 MB. Otherwise the user has to tap the download button, which asks for
            // confirmation on mobile data.
            if(NetworkUtils.isWifiConnected(this)||(FileUtil.isUnder1MB(filesize!!.toLong()))){
                //下载
                DownloadHelper.startDownload(this, downloadPath, "teamlib", fileurl, localFileName(), 3, fileid, filesize!!.toLong())
            }
        }
    }

    /**
     * 本地保存时使用的文件名（不含目录部分）
     */
    private fun localFileName(): String? = title?.let { File(it).name }

    /**
     * 判断当前文件是否为已知类型
     */
    fun isDocumentFile(): Boolean {
        return FileUtil.isTextFile(title)
                || FileUtil.isDocFile(title)
                || FileUtil.isSheetFile(title)
                || FileUtil.isSlideFile(title)
                || FileUtil.isPdfFile(title)
                || FileUtil.isImageFile(title)
    }

    /**
     * Download events are delivered on the main thread, so the views can be changed directly. Each
     * branch first drops events whose fileId is not this page's fileid, because every download
     * posts to the same bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(eventMessage: MessageEvent) {
        when (eventMessage.code) {
            // Code 4 switches the screen from the download button to the progress text and bar.
            4 ->{
                val tmpData = eventMessage.data as DownloadData
                if(fileid != tmpData.fileId) return
                isStart = true
                team_download.visibility = View.GONE
                team_downloading.visibility = View.VISIBLE
                team_progress.visibility = View.VISIBLE
                progressbar.max = 100
            }
            // Code 5 carries a percentage. If this page missed the code 4 event, for example
            // because it opened after the download began, the first progress event also switches
            // the views over.
            5 -> {
                val tmpData = eventMessage.data as DownloadData
                if(fileid != tmpData.fileId) return
                if(!isStart){
                    isStart = true
                    team_download.visibility = View.GONE
                    team_downloading.visibility = View.VISIBLE
                    team_progress.visibility = View.VISIBLE
                    progressbar.max = 100
                }
                //缓存下载进度
                AppCacheStore.saveTeamFileProgress(tmpData.fileId,tmpData.progress)
                // Bytes done equal the percentage times the cached maximum, divided by 100. For
                // example, 40 × 2,000,000 / 100 = 800,000, which is then formatted for display.
                val p = FileUtil.formatFileSize(tmpData.progress*(AppCacheStore.getTeamFileProgressMax(fileid))/100,false)
                val s = FileUtil.formatFileSize(filesize!!.toLong(),true)
                team_downloading.text = "下载中...(${p}/${s})"
                progressbar.progress = tmpData.progress
            }
            // Code 6 marks the file as present, clears both cached progress entries for it and
            // opens it right away.
            6 -> {
                val tmpData = eventMessage.data as DownloadData
                if(fileid != tmpData.fileId) return
                team_download.visibility = View.VISIBLE
                team_download.text = "打开"
                team_downloading.visibility = View.GONE
                team_progress.visibility = View.GONE
                isexist = true
                AppCacheStore.removeTeamFileProgressMax(tmpData.fileId)
                AppCacheStore.removeTeamFileProgress(tmpData.fileId)
                openFile()
            }
            // Code 7 resets isexist and offers a fresh download. The failure text is set on
            // team_downloading, but that view is hidden immediately afterwards.
            7 -> {
                val tmpData = eventMessage.data as DownloadData
                if(fileid != tmpData.fileId) return
                val errorMsg = tmpData.errorMessage!!
                LogUtil.i(errorMsg)
                isexist = false
                team_download.visibility = View.VISIBLE
                team_download.text = "重新下载"
                team_downloading.text = "下载失败...(0B/${FileUtil.formatFileSize(filesize!!.toLong(),true)})"
                team_downloading.visibility = View.GONE
                team_progress.visibility = View.GONE
            }
            // Code 8 restores the button with a continue-download label showing the total size,
            // but leaves isStart unchanged.
            8 -> {
                val tmpData = eventMessage.data as DownloadData
                if(fileid != tmpData.fileId) return
                team_download.text = "继续下载(${FileUtil.formatFileSize(filesize!!.toLong(),true)})"
                team_download.visibility = View.VISIBLE
                team_downloading.visibility = View.GONE
                team_progress.visibility = View.GONE
            }
        }
    }

    /**
     * 打开文件
     */
    fun openFile(){
        // Text, doc, sheet, slide and PDF files open in OpenFileActivity with the remote fileurl,
        // and only after the storage permission is granted. Images are shown in place from the
        // local copy. Every other type is passed to PhoneUtils with fileurl.
        if( FileUtil.isTextFile(title)
            || FileUtil.isDocFile(title)
            || FileUtil.isSheetFile(title)
            || FileUtil.isSlideFile(title)
            || FileUtil.isPdfFile(title)){
            //打开文档文件，这里需要先赋予权限
            PermissionHelper.requestStorageIfNeeded(this@DataLibFileDetailActivity, object : PermissionHelper.ResultCallback {
                override fun onResult(granted: Boolean) {
                    if(granted){
                        startActivity<OpenFileActivity>("url" to fileurl,"title" to title)
                    }else{
                        LogUtil.i("需允许存储权限")
                    }
                }
            })
        }else{
            if(FileUtil.isImageFile(title)){
                showImage()
            }else{
                PhoneUtils.openFile(this@DataLibFileDetailActivity,fileurl!!,false)
            }
        }
    }

    /**
     * Hides the detail layout and fills the photo view with the downloaded file, scaled to the
     * screen width.
     */
    fun showImage(){
        detail_layout.visibility = View.GONE
        photo_collect.visibility = View.VISIBLE
        ImageLoader.displayFile(File(downloadPath + localFileName()), R.mipmap.zhibo_bg, DensityUtil.getScreenWidth(this), photo_collect)

    }

    /**
     * 移动文件
     */
    fun moveFile(){
        // The request sends an empty folderid and a one-element filelist holding this file's id.
        val jo = JSONObject()
        jo.put("userid",getUserid())
        jo.put("folderid","")
        jo.put("teamid",teamid)
        jo.put("memberid",memberid)
        val ja = JSONArray()
        ja.put(fileid)
        jo.put("filelist",ja)
        ServerApi.postSignedAction("team-86",this,jo.toString(),object : ResponseCallback {
            override fun onSuccess(response: String?) {
                if(StringUtils.isEmptyOrNull(response)){
                    LogUtil.i("移出失败")
                }else {
                    val tmpJo = JSONObject(response!!)
                    // The page closes only when status is "0". It first posts a RefreshEvent2
                    // tagged "movefile" so that listeners can refresh. Any other status, like an
                    // empty reply or a network error, only logs.
                    if (tmpJo.has("status") && ("0" == tmpJo.getString("status"))){
                        LogUtil.i("移出成功")
                        val ln = RefreshEvent2(true)
                        ln.setTag("movefile")
                        EventBus.getDefault().post(ln)
                        finish()
                    }
                }            }
            override fun onError(error: String?) {
                LogUtil.i("移出失败")
            }
        })
    }

    /**
     * 弹窗菜单点击处理
     */
    private fun handleMenuClick(activity: DataLibFileDetailActivity, view: View?) {
        // The popup is dismissed before any action, including the early return for an empty URL.
        activity.menuWindow?.dismiss() // 弹出后自动隐藏分享菜单
        when (view?.id) {
            R.id.btn_share ->{
                if (StringUtils.isEmptyOrNull(activity.fileurl)) {
                    LogUtil.i("文件地址为空")
                    return
                }
                // A URL starting with "http" is shared as remote media to WeChat: an image as a
                // UMImage that is its own thumbnail, and any other file as a web link with the
                // formatted size as its description. Any other value is treated as a local path
                // and shared as a file.
                if(activity.fileurl!!.startsWith("http")){
                    if(FileUtil.isImageFile(activity.title)){
                        //图片
                        val image = UMImage(activity, activity.fileurl)
                        image.setThumb(image)
                        ShareAction(activity).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN).share()
                    }else{
                        val web = UMWeb(activity.fileurl)
                        web.setTitle(activity.title)//标题
                        web.setDescription("文件大小："+FileUtil.formatFileSize(activity.filesize!!.toLong(),true))//描述
                        val thumb = UMImage(activity, activity.fileimage)
                        web.setThumb(thumb)
                        ShareAction(activity).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN).share()
                    }
                }else{
                    val shareAction = ShareAction(activity).withText(activity.title)
                    shareAction.withFile(File(activity.fileurl!!))
                        .setPlatform(SHARE_MEDIA.WEIXIN).share()
                }
        }
            R.id.btn_move ->{
                activity.moveFile()
            }
        }
    }

    /**
     * 弹窗部分点击事件
     */
    val itemsOnClick  = View.OnClickListener { v -> handleMenuClick(this, v)}

    /**
     * ClickUtils.isFastClick drops rapid repeat taps before any branch runs, which guards against
     * starting or pausing a download twice.
     */
    override fun onClick(v: View?) {
        if(ClickUtils.isFastClick()){
            return
        }
        when(v?.id){
            R.id.collect_back -> finish()
            R.id.more_btn ->{
                // Each tap on the more button builds a new popup from the role, folder and person
                // ids, with itemsOnClick as its item listener.
                menuWindow = TeamMenuPopup(R.layout.pop_upload_teamdatalibdetail, this, role, folderid, personid,itemsOnClick)
                if (menuWindow!!.isShowing()) {
                    menuWindow?.dismiss()
                } else {
                    val view = getLayoutInflater().inflate(R.layout.pop_upload_teamdatalibdetail, null)
                    menuWindow?.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.team_cancel ->{
                // Cancelling only asks DownloadHelper to stop. The UI then updates when the
                // matching event arrives.
                DownloadHelper.cancelDownload(this, "teamlib", fileurl, fileid)
            }
            R.id.team_download ->{
                // There are three cases. A local copy is opened. A task that
                // DownloadService.downloadTasks already holds under fileid is paused. Otherwise
                // the download starts under the same Wi-Fi or small-file rule as in onCreate.
                if(isexist){
                    //已经下载，直接打开
                    openFile()
                }else if(DownloadService.downloadTasks.containsKey(fileid)){
                    //当前正在下载
                    DownloadHelper.pauseDownload(this, downloadPath, "teamlib", fileurl, localFileName(), 3, fileid)
                }else{
                    //当前没有下载
                    if(NetworkUtils.isWifiConnected(this)||(FileUtil.isUnder1MB(filesize!!.toLong()))){
                        //下载
                        DownloadHelper.startDownload(this, downloadPath, "teamlib", fileurl, localFileName(), 3, fileid, filesize!!.toLong())
                    }else{
                        // On mobile data with a larger file, the download starts only after the
                        // user confirms, and cancelling the dialog does nothing.
                        ConfirmPopup().show(this,"当前为非WI-FI网络，确定下载？","",true,"确定",true,"取消", object: ConfirmPopup.ConfirmCallback{
                            override fun onConfirm() {
                                DownloadHelper.startDownload(this@DataLibFileDetailActivity, downloadPath, "teamlib", fileurl, localFileName(), 3, fileid, filesize!!.toLong())
                            }
                        })}
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This balances the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
