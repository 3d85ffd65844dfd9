/*
 * Shows a live room's pictures in a two-column grid and lets the user add, reorder and delete
 * them. initData loads the list with "live-04". Pictures come from the camera, which are uploaded
 * with QiniuUploader and then saved with "live-02", or from the album picker, which are added to
 * the adapter directly. The text of the editdata label is the edit-mode state: "编辑" means
 * browsing, and "完成" means editing is under way. Leaving edit mode saves the adapter's current
 * order. When isppt is set, changes are also broadcast over EventBus, and a reorder is announced
 * to the IM group as a "sortchanged" message.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version5.DataManageAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.QAR44Info
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.chooseLocalImg.ChooseAblumPicActivity
import com.dalronia.carrytreasure.listener.ItemTouchHelperCallback
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.ClickUtils
import unnamed.HintPopupWindow
import unnamed.ImFacade
import unnamed.ImageDisplayHelper
import unnamed.ImageStoreKt
import unnamed.DragListener
import unnamed.JsonParser
import unnamed.MenuPopupWindow
import unnamed.PermissionHelper
import unnamed.PptListEvent
import unnamed.PptRefreshEvent
import unnamed.QiniuUploader
import unnamed.PlayerEventListener as RecyclerItemClickListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UploadResult
import unnamed.ConfirmPopup

/**
 * The adapter reports item taps, delete requests and drag starts back through the listener
 * interfaces this class implements.
 */
class DataManageActivity : BaseActivity(), View.OnClickListener, RecyclerItemClickListener, DragListener {

    // 上传图片菜单弹窗
    var menuWindow:MenuPopupWindow? = null
    /**
     * Holds the last parsed "live-04" response; each successful initData call replaces it.
     */
    var qar44Info: QAR44Info? =null
    /**
     * Read from the "roomid" extra and sent as "liveid"; addPic and SortCallback read the same
     * extra again instead of this field.
     */
    var roomid: String? = ""
    var tagetId: String? = ""//直播目标id
    var tagetName: String? = ""//名字
    var tagetPic: String? = "" //头像
    /**
     * When true, new pictures are marked used ("Y"), already used pictures cannot be picked again,
     * and add, delete and reorder changes post EventBus events.
     */
    var isppt:Boolean=false
    var liveuserid: String? = ""//直播创建者id
    /**
     * True only when the current userid equals the live creator's id; the adapter gets it on every
     * setModes call.
     */
    var isAdministrator = false
    /**
     * Created in onCreate; onStartDrags dereferences it with !!, so it must be set before any drag
     * starts.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Shared with DeleteCallback, which edits the adapter's list directly.
     */
    internal var manageAdapter: DataManageAdapter? = null

    /**
     * The extras must be read before the adapter is configured, because setModes needs
     * isAdministrator. The adapter is attached before initData so the response has somewhere to
     * go.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_datamanage)
        imageWork = ImageDisplayHelper(this)
        roomid = intent.getStringExtra("roomid")
        tagetId = intent.getStringExtra("tagetId")
        tagetName = intent.getStringExtra("tagetName")
        tagetPic = intent.getStringExtra("tagetPic")
        isppt=intent.getBooleanExtra("isppt",false)
        liveuserid = intent.getStringExtra("liveuserid")
        isAdministrator = userid == liveuserid

        findViewById<LinearLayout>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.add_pic).setOnClickListener(this)
        findViewById<TextView>(R.id.editdata).setOnClickListener(this)
        findViewById<View>(R.id.failView).setOnClickListener(this)
        //初始化适配器
        manageAdapter = DataManageAdapter(this, this, this)
        // Starts in non-edit mode; the editdata handler switches the mode to true and back.
        manageAdapter?.setModes(false,isAdministrator)
        findViewById<RecyclerView>(R.id.recycler_data).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_data).adapter = manageAdapter
        val callback = ItemTouchHelperCallback(manageAdapter!!, false, true)
        itemTouchHelper = ItemTouchHelper(callback)
        // Attaching the helper lets onStartDrags begin a drag on a held view.
        itemTouchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_data))
        initData()
    }

    /**
     * 初始化数据信息
     */
    fun initData() {
        // Resets to the loading state: only contentView is visible until the request answers.
        findViewById<View>(R.id.contentView).visibility=View.VISIBLE
        findViewById<View>(R.id.failView).visibility=View.GONE
        findViewById<View>(R.id.emptyView).visibility=View.GONE
        findViewById<RelativeLayout>(R.id.bottom_layout).visibility=View.GONE
        //请求网络
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("liveid", roomid)
        // Sends userid and liveid to "live-04"; the callback decides which of the content, empty
        // and fail views ends up visible.
        ServerApi.postSignedAction(
            "live-04",
            this,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String) {
                    // An empty response changes nothing, so contentView stays visible.
                    if (!StringUtils.isEmptyOrNull(response)) {
                        qar44Info= JsonParser.fromJson(response, QAR44Info::class.java)
                        findViewById<View>(R.id.contentView).visibility=View.GONE
                        // Only status "0" counts as success; any other status shows the server
                        // message and the fail view, which calls initData again when tapped.
                        if ("0"==qar44Info?.status){
                            findViewById<RelativeLayout>(R.id.bottom_layout).visibility=View.VISIBLE
                            // A missing piclist is treated as an empty list.
                            if (qar44Info!=null && (qar44Info?.piclist?.size ?: 0) >0){
                                manageAdapter?.setData(qar44Info?.piclist!!)
                            }else{
                                findViewById<View>(R.id.emptyView).visibility=View.VISIBLE
                            }
                        }else{
                            qar44Info?.msg?.let { ToastUtils.show(it) }
                            findViewById<View>(R.id.failView).visibility=View.VISIBLE
                        }
                    }
                }

                // Network failure shows failView on top; contentView is not hidden here.
                override fun onFailure(response: String) {
                    findViewById<View>(R.id.failView).visibility=View.VISIBLE
                }

            })
    }

    /**
     * 显示提示吧框
     */
    var hintPop: HintPopupWindow? = null
    /**
     * Builds a fresh popup on each call. Its cancel button closes the whole activity, so the edits
     * made in edit mode are dropped without being sent.
     */
    private fun showHintPop() {
        hintPop = HintPopupWindow(R.layout.pop_hint_message, this, "您当前的操作还未完成，是否继续？")
        if (hintPop!!.isShowing) {
            hintPop!!.dismiss()
        } else {
            // The inflated view only anchors showAtLocation; it is not shown itself.
            val parent = layoutInflater.inflate(R.layout.pop_hint_message, null)
            hintPop!!.showAtLocation(
                parent,
                Gravity.FILL,
                0,
                0
            )
            if(hintPop!!.contentView!=null){
                hintPop!!.contentView.findViewById<View>(R.id.cancel)?.setOnClickListener {
                    finish()
                    hintPop!!.dismiss()
                }
            }
        }
    }

    /**
     * 前往相册
     */
    private fun openAlbum() {
        // The picker receives the room id and the isppt flag, and its selection comes back through
        // onPickPhotoResult.
        val intent = Intent()
        intent.setClass(this, ChooseAblumPicActivity::class.java)
        intent.putExtra("size",0)
        intent.putExtra("upStep","zbj_datamanage")
        intent.putExtra("roomid",roomid)
        intent.putExtra("isppt",isppt)
        ActivityLauncher.launch(
            this,
            intent,
            null,
        ) { result: ActivityResult -> this.onPickPhotoResult(result) }
    }

    /**
     * 点击
     */
    override fun onClick(view: View) {
        if (ClickUtils.isFastClick()) {
            // 快速点击：忽略本次点击，避免重复触发
            return
        }
        // The label text doubles as the mode flag, so every branch below compares it with "编辑" or
        // "完成".
        when (view.id) {
            R.id.back -> {
                // In edit mode, leaving asks for confirmation through the hint popup instead of
                // closing straight away.
                if ("完成"==findViewById<TextView>(R.id.editdata).text.toString()){
                    if (hintPop==null){
                        showHintPop()
                    }else{
                        // If the popup is already up, it is made focusable again and given an
                        // empty background instead of being rebuilt.
                        if (hintPop!!.isShowing) {
                            hintPop!!.setFocusable(true)
                            val colorDrawable = ColorDrawable()
                            hintPop!!.setBackgroundDrawable(colorDrawable)
                        } else {
                            showHintPop()
                        }
                    }
                }else{
                    finish()
                }
            }
            R.id.add_pic -> {
                //添加图片
                if ("编辑"==findViewById<TextView>(R.id.editdata).text.toString()){
                    // A new menu is created on each tap; popClickListener handles its camera and
                    // album buttons.
                    menuWindow = MenuPopupWindow(R.layout.pop_upload_pic, this, popClickListener)
                    // 如果窗口已经打开，则关闭或者不执行
                    if (menuWindow!!.isShowing) {
                        menuWindow!!.dismiss()
                    } else {
                        val parent = layoutInflater.inflate(R.layout.pop_upload_pic, null)
                    menuWindow!!.showAtLocation(
                        parent,
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                    }
                }else{
                    ToastUtils.show("请完成当前操作")
                }
            }
            R.id.editdata -> {
                // Entering edit mode: the adapter switches to edit views and the label becomes
                // "完成".
                if ("编辑"==findViewById<TextView>(R.id.editdata).text.toString()){
                    manageAdapter?.setModes(true,isAdministrator)
                    findViewById<TextView>(R.id.editdata).text="完成"
                }else{
                    // Leaving edit mode saves the whole current list through addPic with isAdd
                    // false, so the server receives the new order. For example, three items
                    // produce a piclist of three objects. addPic's callbacks close the loading
                    // dialog, except when the list is empty, where it is closed here.
                    showLoadingDialog()
                    manageAdapter?.setModes(false,isAdministrator)
                    val hasNoData=manageAdapter?.getData()!=null && manageAdapter?.getData()?.size == 0
                    if (hasNoData){
                        findViewById<View>(R.id.emptyView).visibility=View.VISIBLE
                        cancelLoadingDialog()
                    }else{
                        addPic(manageAdapter?.getData(),false)
                    }
                    findViewById<TextView>(R.id.editdata).text="编辑"
                }
            }
            // Tapping the fail view retries the load.
            R.id.failView -> {
                initData()
            }
            else -> {

            }
        }
    }

    /**
     * 列表拖动事件
     */
    override fun onMoveData(viewHolder: RecyclerView.ViewHolder, targetPosition: Int) {

    }

    /**
     * 选中图片并返回结果
     */
    override fun onItemClick(viewholder: RecyclerView.ViewHolder, data: Any) {
        // Taps count only in non-edit mode. A picture is returned to the caller when not in ppt
        // mode, or when it is not yet used; it is then marked "Y" in place in the adapter's item.
        // A used ppt picture just closes the screen without setting a result.
        val pptList = data as PPTList
        if ("编辑"==findViewById<TextView>(R.id.editdata).text.toString()){
            if (!isppt || "Y"!=pptList.isused){
                pptList.isused="Y"
                val intent=Intent()
                intent.putExtra("data",pptList.picurl)
                intent.putExtra("isppt",isppt)
                setResult(RESULT_OK,intent)
                finish()
            }else{
                finish()
            }
        }
    }

    /**
     * 删除事件
     */
    override fun onRemoveData(viewholder: RecyclerView.ViewHolder) {
        // Deletion runs only after the user confirms; DeleteCallback removes the item and calls
        // the server.
        ConfirmPopup().show(this, "确定删除图片？", "", true, "确定", true, "取消",
            DeleteCallback(viewholder,this)
        )
    }

    /**
     * 拖动事件
     */
    override fun onStartDrags(viewholder: RecyclerView.ViewHolder) {
        // Started by the adapter, for example when a drag handle is held.
        itemTouchHelper!!.startDrag(viewholder)
    }

    //处理后退按钮
    override fun onBackPressed() {
        // Same confirmation logic as the back button in onClick, so both exits behave alike in
        // edit mode.
        if ("完成"==findViewById<TextView>(R.id.editdata).text.toString()){
            if (hintPop==null){
                showHintPop()
            }else{
                if (hintPop!!.isShowing) {
                    hintPop!!.setFocusable(true)
                    val colorDrawable = ColorDrawable()
                    hintPop!!.setBackgroundDrawable(colorDrawable)
                } else {
                    showHintPop()
                }
            }
        }else{
            super.onBackPressed()
        }
    }

    /**
     * 点击拍照获取路径
     */
    fun startTakePhoto() {
        // Ensures the pictures directory exists, then names the shot "osc_" plus a 14-digit
        // yyyyMMddHHmmss timestamp and ".jpg".
        val path = ImageStoreKt.getPicturesDirectory(this)
        val file = File(path)
        //若该文件夹不存在，则进行创建
        if (!file.exists()) {//注意这里用到File类
            file.mkdirs()
        }
        val theLarge = "osc_" + SimpleDateFormat(
            "yyyyMMddHHmmss"
        ).format(
            Date()
        ) + ".jpg"
        val f = File(path, theLarge)
        origUri = Uri.fromFile(f)
        // The directory string is joined to the file name with no separator, so it matches f only
        // when getPicturesDirectory returns a path ending in one; getToken uploads from this
        // string.
        val theimageuuri = path + theLarge
        this.theLarge = theimageuuri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //如果在Android7.0以上,使用FileProvider获取Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this,
                    "com.dalronia.saleshelper.FileProvider",
                    f
                )
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            // Older versions accept the plain file URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri)
        }
        // The camera writes straight into the given file, so the result callback only needs the
        // result code.
        ActivityLauncher.launch(
            this,
            intent,
            null,
        ) { result: ActivityResult -> this.onTakePhotoResult(result) }
    }

    var origUri: Uri? = null
    /**
     * Local path of the last photo taken; read by getToken.
     */
    var theLarge: String? = ""
    var imageWork: ImageDisplayHelper? = null

    /**
     * A cancelled or failed capture is ignored; otherwise the file at theLarge is uploaded.
     */
    private fun onTakePhotoResult(result: ActivityResult) {
        if (Activity.RESULT_OK != result.resultCode) {
            return
        }
        // 上传拍摄的图片
        getToken()
    }

    /**
     * The picker returns picture URLs in the "data" list extra. Each URL becomes a PPTList with an
     * empty picid and the current user as owner, and is appended to the adapter; this method
     * itself sends no save request.
     */
    private fun onPickPhotoResult(result: ActivityResult) {
        if (Activity.RESULT_OK != result.resultCode) {
            return
        }
        val urlStringArrayList = result.data?.getStringArrayListExtra("data")
        if (urlStringArrayList != null && urlStringArrayList.size > 0) {
            findViewById<View>(R.id.emptyView).visibility=View.GONE
            findViewById<View>(R.id.contentView).visibility=View.GONE
            findViewById<View>(R.id.failView).visibility=View.GONE
            val pptLists:MutableList<PPTList> = mutableListOf()
            for (i in urlStringArrayList.indices){
                val pptList=PPTList()
                pptList.picid=""
                pptList.picurl=urlStringArrayList[i]
                // In ppt mode each new picture counts as used at once, and one PptRefreshEvent is
                // posted per URL.
                pptList.isused=if(isppt) "Y" else "N"
                pptList.userid=userid
                pptLists.add(pptList)
                if (isppt){
                    val pptRefreshEvent=PptRefreshEvent()
                    pptRefreshEvent.setIsRefresh(true)
                    pptRefreshEvent.setPicUrl(urlStringArrayList[i])
                    EventBus.getDefault().post(pptRefreshEvent)
                }
            }
            manageAdapter!!.addData(pptLists)

        }
    }

    /**
     * 上传拍摄的图片
     */
    fun getToken() {
        // Without a captured path there is nothing to upload, so the user is told and nothing else
        // happens.
        if (StringUtils.isEmptyOrNull(theLarge)) {
            ToastUtils.show("抱歉，获取图片出错了~")
            return
        }
        showLoadingDialog()
        val imgs = theLarge
        var suffix: String? = null
        if (imgs != null) {
            // The suffix starts at the first dot in the whole path. For "/x/osc_5.jpg" it is
            // ".jpg".
            suffix = imgs.substring(imgs.indexOf("."))
        }
        // The remote key is "android/image/" plus a random UUID, the current millis and the
        // suffix, so repeated uploads of the same file get distinct keys.
        QiniuUploader.upload(
            this,
            "2",
            false,
            0,
            "image",
            imgs!!,
            "android/image/${UUID.randomUUID()}${System.currentTimeMillis()}$suffix",
            0,
            0,
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    // A response that cannot be parsed gives null and takes the failure toast
                    // below.
                    val result = JsonParser.fromJson(response, UploadResult::class.java)
                    cancelLoadingDialog()
                    if (null != result) {
                        findViewById<View>(R.id.emptyView).visibility=View.GONE
                        findViewById<View>(R.id.contentView).visibility=View.GONE
                        findViewById<View>(R.id.failView).visibility=View.GONE
                        // The uploaded URL becomes one new item that is shown right away and then
                        // saved alone through addPic with isAdd true, which skips the reorder
                        // broadcast.
                        val pptList=PPTList()
                        pptList.picurl=result.url
                        pptList.isused=if(isppt) "Y" else "N"
                        pptList.userid=userid
                        val pptLists:MutableList<PPTList> = mutableListOf()
                        pptLists.add(pptList)
                        manageAdapter?.let {
                            it.addData(pptLists)
                        }
                        if (isppt){
                            val pptRefreshEvent=PptRefreshEvent()
                            pptRefreshEvent.setIsRefresh(true)
                            pptRefreshEvent.setPicUrl(result.url)
                            EventBus.getDefault().post(pptRefreshEvent)
                        }
                        if (pptLists.size>0){
                            addPic(pptLists,true)
                        }
                    } else {
                        ToastUtils.show("上传失败，请重新选择")
                    }
                }

                // The captured file stays on disk; the user has to take or choose again.
                override fun onFailure(response: String?) {
                    cancelLoadingDialog()
                    ToastUtils.show("上传失败，请重新选择")
                }
            })
    }

    /**
     * Dismisses the menu first, then asks for the permission each button needs before opening the
     * camera or the album.
     */
    private val popClickListener = View.OnClickListener {
        menuWindow?.dismiss()
        when (it.id) {
            R.id.dialog_mycard_takePhoto -> {
                PermissionHelper.requestCamera(
                    this, object : PermissionHelper.ResultCallback {
                        override fun onResult(granted: Boolean) {
                            if (granted) {
                                startTakePhoto()
                            } else {
                                ToastUtils.show("请允许开启相机")
                            }
                        }
                    }
                )
            }
            R.id.dialog_mycard_pickPhoto -> {
                PermissionHelper.requestStorage(
                    this, object : PermissionHelper.ResultCallback {
                        override fun onResult(granted: Boolean) {
                            if (granted) {
                                openAlbum()
                            } else {
                                ToastUtils.show("请允许读取手机图片")
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * 上传图片到服务器
     */
    fun addPic(pptLists: List<PPTList>?,isAdd: Boolean){
        // Sends each item's picurl, userid and isused to "live-02". In ppt mode isused is forced
        // to "Y" whatever the item holds.
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        // Reads the room id from the launching intent again; it is the same value onCreate stored
        // in roomid.
        jsonObject.put("liveid", intent.getStringExtra("roomid"))
        val picListArray = JSONArray()
        if (pptLists!=null && !pptLists!!.isEmpty()){
            for (item in pptLists){
                val picObject = JSONObject()
                picObject.put("isused", if (isppt) "Y" else item.isused)
                picObject.put("picurl", item.picurl)
                picObject.put("userid", item.userid)
                picListArray.put(picObject)
            }
        }
        jsonObject.put("piclist", picListArray)
        // With nothing to send, no request is made.
        if (picListArray.length() == 0)return
        ServerApi.postSignedAction(
            "live-02",
            this,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String) {
                    if (!StringUtils.isEmptyOrNull(response)) {
                        val baseInfo = JsonParser.fromJson(response, BaseInfo::class.java)
                        if ("0" == baseInfo?.status) {
                            // Only a ppt reorder (isAdd false) is broadcast. The ordered list goes
                            // out on EventBus as a "sort" RefreshEvent2, and the ordered URLs go
                            // to the room's IM group as a "sortchanged" message.
                            if (isppt && !isAdd){
                                val refreshEvent=RefreshEvent2(true,"sort")
                                refreshEvent.setList(JsonParser.toJson(pptLists!!))
                                EventBus.getDefault().post(refreshEvent)
                                val piclist = ArrayList<String?>()
                                if (pptLists.size > 0) {
                                    for (item in pptLists) {
                                        piclist.add(item.picurl)
                                    }
                                }
                                val message =
                                    ImFacade.buildChatMessageJson(userid, "", "", "", "", intent.getStringExtra("roomid"), 0, false, "",
                                        null, "sortchanged", JsonParser.toJson(piclist), 0, 0,
                                        "N", "N", "", "", "", "P", "", "", "")
                                // SortCallback stores the sent message on the server once the IM
                                // send succeeds.
                                ImFacade.sendGroupText(this@DataManageActivity,userid,intent.getStringExtra("roomid"),message,SortCallback(this@DataManageActivity))
                            }
                            // The loading dialog is closed on every status and on failure.
                            cancelLoadingDialog()
                        }else{
                            cancelLoadingDialog()
                            baseInfo?.msg?.let { ToastUtils.show(it) }
                        }
                    }
                }

                // On network failure the user is asked to retry; the local list keeps its current
                // order.
                override fun onFailure(response: String) {
                    cancelLoadingDialog()
                    ToastUtils.show("保存失败，请重试")
                }

            })
    }

    /**
     * 删除图片
     */
    fun deletePic(piclist: List<String>?) {
        // Only the picture URLs and userid are sent; no liveid is included. A null or empty list
        // returns before any request.
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        val picListArray = JSONArray()
        if (piclist!=null && !piclist!!.isEmpty()){
            for (item in piclist){
                picListArray.put(item)
            }
           jsonObject.put("piclist", picListArray)
        }else{
            return
        }
        ServerApi.postSignedAction(
            "live-03",
            this,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String) {
                    if (!StringUtils.isEmptyOrNull(response)) {
                        val baseInfo = JsonParser.fromJson(response, BaseInfo::class.java)
                        // Here status "1" is treated as the error case and shows the server
                        // message; any other status counts as success and, in ppt mode, posts a
                        // "del" PptListEvent with the removed URLs.
                        if ("1" == baseInfo?.status) {
                            baseInfo?.msg?.let { ToastUtils.show(it) }
                        }else{
                            if (isppt && piclist!=null && !piclist.isEmpty()){
                                val picList = ArrayList<String>()
                                picList.addAll(piclist)
                                val pptListEvent=PptListEvent()
                                pptListEvent.setList(picList)
                                pptListEvent.setAction("del")
                                EventBus.getDefault().post(pptListEvent)
                            }
                        }
                    }
                }

                // Failures are ignored; the item was already removed locally by DeleteCallback.
                override fun onFailure(response: String) {

                }

            })
    }

    /**
     * 删除回调
     */
    private class DeleteCallback(val holder:RecyclerView.ViewHolder,val activity: DataManageActivity): ConfirmPopup.Callback {
        /**
         * Reads the URL before removeAt, since the item is gone afterwards, and removes it locally
         * without waiting for "live-03" to answer. The holder must be a
         * DataManageAdapter.MyHolder.
         */
        override fun onConfirm() {
            val position = (holder as DataManageAdapter.MyHolder).adapterPosition
            val pptLists = activity.manageAdapter?.getPptList()!!
            val picList = ArrayList<String>()
            picList.add(pptLists[position].picurl!!)
            activity.deletePic(piclist = picList)
            pptLists.removeAt(position)
            activity.manageAdapter?.notifyItemRemoved(position)
        }

        /**
         * Cancelling leaves the list unchanged.
         */
        override fun onCancel() {

        }

    }

    /**
     * 排序消息发送回调
     */
    private class SortCallback(val activity: DataManageActivity): V2TIMValueCallback<V2TIMMessage> {
        /**
         * Rebuilds the "sortchanged" message around the delivered IM message, with empty content,
         * and saves it through "live-98".
         */
        override fun onSuccess(t: V2TIMMessage?) {
            val message=ImFacade.buildChatMessageJson(activity.userid, "", "", "", "", activity.intent.getStringExtra("roomid"), 0, false, "",
                t, "sortchanged", "", 0, 0,
                "N", "N", "","",
                "","P","","","")
            activity.saveZhiboMessage(message)
        }

        /**
         * A failed IM send is dropped; the reorder was already saved by "live-02".
         */
        override fun onError(code: Int, desc: String?) {

        }

    }

    /**
     * Fire-and-forget: IgnoreResultCallback discards both outcomes.
     */
    fun saveZhiboMessage(message: String?) {
        ServerApi.postSignedAction("live-98", this, message, IgnoreResultCallback())
    }

}
