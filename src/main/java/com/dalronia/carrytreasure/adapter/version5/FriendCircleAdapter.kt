/*
 * Shows a list of MaterialBean posts in a RecyclerView. Each row has an avatar, a nickname, text
 * with the search keyword highlighted, a forward count, and one media block chosen by type: an
 * image grid, an information card or a video. Video display sizes and thumbnail names are cached
 * in the SQLite table "videoinfo", keyed by the md5 of the video URL; a row is read at bind time
 * and written back by an async metadata callback when it is missing. The forward button copies the
 * text, then shares, downloads images or downloads a video, and finally offers to open WeChat,
 * which calls forwardMoments. Callers fill the list through replaceMaterials or appendMaterials,
 * bump counts with updateForwardCount, and call release to close the cursor and the database.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.version5.FriendAssistantActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.version5.FriendPic
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import com.dalronia.carrytreasure.utils.MySQLiteUtils
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.ExpandableTextView
import com.dalronia.carrytreasure.view.JZMediaExo
import com.dalronia.carrytreasure.view.MyJzvd
import com.dalronia.saleshelper.R
import java.io.File
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.BitmapCallback
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.EmptyStateEvent
import unnamed.HighlightUtils
import unnamed.ImageLoader
import unnamed.ImageSaver
import unnamed.MmkvHelper
import unnamed.OnItemClickListener
import unnamed.PermissionHelper
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialogHelper
import unnamed.StringUtils
import unnamed.TextCopier
import unnamed.ToastUtils
import unnamed.VideoInfoCallback
import unnamed.WeChatUtils
import unnamed.Logger
import unnamed.store

/**
 * The context is used for inflation, dialogs, toasts and starting activities; the listener is told
 * about each forward click on a non-null item.
 */
class FriendCircleAdapter(context: Context, listener: OnItemClickListener) :
    RecyclerView.Adapter<FriendCircleAdapter.MyHolder>() {
    /**
     * One cursor is shared by every holder. Each video bind closes the previous cursor before
     * running a new query. The async video callback later reads this field to choose between
     * insert and update.
     */
    var cursor: Cursor? = null
    /**
     * Backing list; null counts as zero items. It is kept by reference, so appends and clears also
     * change the list the caller passed in.
     */
    var materials: MutableList<MaterialBean>? = null
    var context: Context
    var listener: OnItemClickListener
    /**
     * Search keyword. It is highlighted in each post's text and decides whether a forward click
     * posts an EmptyStateEvent.
     */
    var keyword: String? = ""
    var dataHelper: MySQLiteUtils.MyDataHelper? = null
    var database: SQLiteDatabase? = null

    init {
        this.context = context
        this.listener = listener
        this.dataHelper = MySQLiteUtils.MyDataHelper(context)
        // Opens the writable database once per adapter. It stays open until release is called.
        this.database = dataHelper?.writableDatabase
    }

    /**
     * Swaps in a new list and keyword, then rebinds every visible row.
     */
    fun replaceMaterials(list: MutableList<MaterialBean>?, keyword: String?) {
        materials = list
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Adds to the existing list. When materials is still null the new items are dropped, but the
     * keyword is still replaced and all rows rebind.
     */
    fun appendMaterials(list: MutableList<MaterialBean>?, keyword: String?) {
        list?.let {
            materials?.addAll(it)
        }
        this.keyword = keyword
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return materials?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_circleoffriends_layout, parent, false)
        return MyHolder(view)
    }

    /**
     * Any payload triggers a partial bind, such as the "change" sent by updateForwardCount. It
     * only rewrites the forward-count text, so the images and the video player are not reloaded.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()){
            onBindViewHolder(holder,position)
        }else{
            val model = materials?.get(position)
            holder.itemView.findViewById<TextView>(R.id.tv_num).text = "已转发" + model?.forwardnum + "次"
        }
    }
    /**
     * Full bind with no payload; all view state is rebuilt from the item at this position.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context,materials,position,keyword,listener)
    }

    /**
     * Inner class, so it can reach the adapter's shared cursor, database, downloadPics,
     * downloadVideo and forwardMoments.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item this holder last bound. Async video callbacks compare it by identity with the
         * item they started for, so a recycled holder now showing another post is left alone.
         */
        private var boundItem: MaterialBean? = null
        // 绑定item
        fun bindItem(
            context: Context, list: MutableList<MaterialBean>?,
            position: Int, keyword: String?, listener: OnItemClickListener
        ): Unit? {
            // bindItem fills every view from this model and then returns the result of setting the
            // forward click listener.
            val model = list?.get(position)
            boundItem = model

            // Loads the avatar as a 35dp square with 5dp rounded corners; the default team image
            // is the placeholder.
            itemView.findViewById<ImageView>(R.id.iv_head_img).run {
                ImageLoader.loadRoundImage(
                    model?.headurl,
                    R.drawable.team_image_default,
                    DensityUtil.dp2px(context, 5f),
                    DensityUtil.dp2px(context, 35f),
                    DensityUtil.dp2px(context, 35f),
                    this
                )
            }

            itemView.findViewById<TextView>(R.id.tv_name).text = model?.nickname
            if (StringUtils.isEmptyOrNull(model?.writing)) {
                itemView.findViewById<ExpandableTextView>(R.id.tv_content).text = ""
            } else {
                // The match ignores case using the default locale. For example, writing "Hello"
                // with keyword "he" matches, and highlight paints the match in #FF2020. Otherwise
                // the whole text is colored #222222. An empty keyword is contained in any text, so
                // it takes the highlight branch.
                if (model?.writing?.lowercase(Locale.getDefault())
                        ?.contains(keyword!!.lowercase(Locale.getDefault()))!!
                ) {
                    val writing = HighlightUtils.highlight(
                        model?.writing,
                        keyword,
                        Color.parseColor("#FF2020"),
                        true
                    )
                    itemView.findViewById<ExpandableTextView>(R.id.tv_content).text = writing
                } else {
                    val writing1 =
                        HighlightUtils.colorize(model?.writing, Color.parseColor("#222222"))
                    itemView.findViewById<ExpandableTextView>(R.id.tv_content).text = writing1
                }
            }
            // Builds the count label by string concatenation, for example forwardnum "12" gives
            // 已转发12次. The payload bind writes the same text.
            itemView.findViewById<TextView>(R.id.tv_num).text =
                "已转发" + model?.forwardnum + "次"

            // Holders are recycled, so all three media blocks are hidden first. Only the branch
            // for the model's type shows one again. Types other than "1", "2" and "3" show no
            // media.
            itemView.findViewById<RelativeLayout>(R.id.pic_layout).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.video_layout).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.infor_layout).visibility = View.GONE
            when (model?.type) {
                "1" -> {
                    val imgUrls = model?.piclist
                    if (!imgUrls.isNullOrEmpty()) {
                        itemView.findViewById<RelativeLayout>(R.id.pic_layout)?.visibility =
                            View.VISIBLE
                        // A new image adapter is built and attached on each bind.
                        val adapter: MaterialImageAdapter = MaterialImageAdapter(context)
                        var imageWidth = 0
                        var imageHeight = 0
                        var scalyType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
                        // A single image is shown at 200x130dp with FIT_START in one column.
                        // Several images use square cells in three columns, each (screen width −
                        // 125dp)/3 inside HomePageActivity and (screen width − 105dp)/3 elsewhere.
                        // For example, at density 3 on a 1080px screen outside HomePageActivity:
                        // 105dp = 315px, so (1080 − 315)/3 = 255px.
                        if (imgUrls.size == 1) {
                            imageWidth = DensityUtil.dp2px(context, 200f)
                            imageHeight = DensityUtil.dp2px(context, 130f)
                            scalyType = ImageView.ScaleType.FIT_START
                        } else {
                            imageWidth = if (context is HomePageActivity) {
                                (DensityUtil.screenWidth(context) - DensityUtil.dp2px(
                                    context,
                                    125f
                                )) / 3
                            } else {
                                (DensityUtil.screenWidth(context) - DensityUtil.dp2px(
                                    context,
                                    105f
                                )) / 3
                            }
                            imageHeight = imageWidth
                        }
                        val imgSpanCount = if (imgUrls.size == 1) 1 else 3
                        adapter.update(
                            imgUrls,
                            imageWidth,
                            imageHeight,
                            scalyType,
                            itemView.findViewById<ImageView>(R.id.imageThumb)
                        )
                        RecyclerViewBinder.setup(
                            context,
                            itemView.findViewById<RecyclerView>(R.id.pic_recyclerView),
                            adapter,
                            imgSpanCount
                        )
                    }
                }

                "2" -> {
                    val information = model?.informodel
                    itemView.findViewById<LinearLayout>(R.id.infor_layout)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.inforTitle)?.text =
                        information?.infortitle
                    ImageLoader.loadRoundImage(
                        information?.titlepic,
                        R.color.color_d8d8d8,
                        DensityUtil.dp2px(context, 3f), DensityUtil.dp2px(context, 40f),
                        DensityUtil.dp2px(context, 40f), itemView.findViewById<ImageView>(R.id.inforImage)
                    )
                    // Clicking the card encodes "N" under "ispush" in the "GetDevice" MMKV store,
                    // then opens the detail page with the information id.
                    itemView.findViewById<LinearLayout>(R.id.infor_layout)?.setOnClickListener(View.OnClickListener {
                        val inforMmkv = MmkvHelper.getMmkv("GetDevice")
                        inforMmkv?.encode("ispush", "N")
                        context.startActivity<NewInforDetailsActivity>(
                            "inforid" to information?.inforid
                        )
                    })
                }

                "3" -> {
                    var width = 0
                    var height = 0
                    var thumbImage: String? = ""

                    // The md5 of the video URL is the lookup key in "videoinfo", both here and in
                    // the later insert or update.
                    val md5 = StringUtils.md5(model?.videourl)
                    // Closes the cursor opened by the previous bind before the field is replaced.
                    cursor?.close()
                    cursor = database?.query(
                        "videoinfo",  // table to query
                        null,  // all columns
                        "url_md5=?",  // selection criteria
                        arrayOf(md5),  // selection arguments
                        null,  // don't group the rows
                        null,  // don't filter by row groups
                        null
                    ) // don't sort the results

                    // A missing row leaves width and height at 0 and thumbImage empty. A read
                    // exception is only printed, and any values already read are kept.
                    try {
                        // 检查查询结果
                        if (cursor != null && cursor!!.moveToNext()) {
                            // 记录存在
                            width =
                                cursor!!.getInt(cursor!!.getColumnIndex("width"))
                            height =
                                cursor!!.getInt(cursor!!.getColumnIndex("height"))
                            thumbImage =
                                cursor!!.getString(cursor!!.getColumnIndex("thumbname"))
                        } else {
                            // 记录不存在
                            thumbImage = ""
                        }
                        Logger.log("videoInfoSql", "thumbImage=" + thumbImage.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // A cached thumbnail file from the thumb directory becomes the poster even
                    // when no sizes were stored.
                    if (!StringUtils.isEmptyOrNull(thumbImage)) {
                        val imagePath = File(store.getThumbDirectory(context), thumbImage)
                        ImageLoader.loadFile(imagePath , itemView.findViewById<MyJzvd>(R.id.playView).posterImageView)
                    }

                    // Fast path: both stored pixel sizes are non-zero and a thumbnail name exists.
                    // The block is shown at once and the player is sized directly from the cache.
                    if (!StringUtils.isEmptyOrNull(thumbImage) && width != 0 && height != 0) {
                        itemView.findViewById<RelativeLayout>(R.id.video_layout)?.visibility =
                            View.VISIBLE
                        val playlayoutParams = itemView.findViewById<MyJzvd>(R.id.playView)?.layoutParams as RelativeLayout.LayoutParams
                        playlayoutParams.width = width
                        playlayoutParams.height = height
                    } else {
                        // 没有可用的视频信息，异步获取
                        Logger.log("videoInfoNet", "开始异步处理视频信息：" + model?.videourl)
                        // Slow path: the block stays hidden until the callback posts its
                        // visibility change.
                        StringUtils.extractVideoMetadataAsync(
                            context,
                            model?.videourl,
                            object : VideoInfoCallback {
                                override fun onVideoInfo(strings: Array<String>?, bitmap: Bitmap) {
                                    if (strings?.isEmpty() != true) {
                                        var videoWidth: Int
                                        var videoHeight: Int
                                        // The first two strings are compared as numbers, and the
                                        // larger side is scaled to 200dp. For example, 1920 and
                                        // 1080 at density 3 give width 600px and height 600 ×
                                        // 0.5625 = 337px. With 720 and 1280, height becomes 600px
                                        // and width 337px.
                                        if (strings!![0].toInt() >= strings[1].toInt()) {
                                            videoWidth = DensityUtil.dp2px(context, 200f)
                                            val percent =
                                                strings[1].toFloat() / strings[0].toFloat()
                                            videoHeight = (videoWidth * percent).toInt()
                                        } else {
                                            videoHeight = DensityUtil.dp2px(context, 200f).toInt()
                                            val percent =
                                                strings[0].toFloat() / strings[1].toFloat()
                                            videoWidth = (videoHeight * percent).toInt()
                                        }
                                        // The player is resized only if this holder still shows
                                        // the same item. The change is made on whatever thread
                                        // delivers the callback.
                                        if (boundItem === model) {
                                            val playlayoutParams =
                                                itemView.findViewById<MyJzvd>(R.id.playView)?.layoutParams as RelativeLayout.LayoutParams
                                            playlayoutParams.width = videoWidth
                                            playlayoutParams.height = videoHeight
                                        }

                                        // 显示视频封面
                                        Handler(Looper.getMainLooper()).post {
                                            if (boundItem !== model) return@post
                                            if (!StringUtils.isEmptyOrNull(strings[2])) {
                                                val imagePath = File(store.getThumbDirectory(context), strings[2])
                                                ImageLoader.loadFile(imagePath, itemView.findViewById<MyJzvd>(R.id.playView)?.posterImageView)
                                            } else {
                                                itemView.findViewById<MyJzvd>(R.id.playView)?.posterImageView?.setImageBitmap(bitmap)
                                            }
                                        }

                                        // Stores the computed display sizes in pixels, not the
                                        // source dimensions, so later binds can use them directly
                                        // on the fast path.
                                        val values = ContentValues().apply {
                                            put("width", videoWidth) //宽
                                            put("height",videoHeight)//高
                                            put("url_md5",md5)// 视频地址md5
                                            put("thumbname",strings[2])// 视频封面
                                        }
                                         // Inserts when the shared cursor has zero rows and
                                         // updates by md5 otherwise. The cursor read here is
                                         // whichever one the latest bind left in the field.
                                         if (cursor != null && cursor!!.count == 0) {
                                             database?.insert("videoinfo",null,values)
                                         }else{
                                             database?.update(
                                                 "videoinfo",
                                                 values,
                                                 "url_md5=?",
                                                 arrayOf(md5))
                                         }

                                        // 显示视频布局
                                        Handler(Looper.getMainLooper()).post {
                                            // Shows the video block only if the holder still
                                            // belongs to this item.
                                            if (boundItem === model) itemView.findViewById<RelativeLayout>(R.id.video_layout)?.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            })
                    }
                    // The player is set up with the URL and the JZMediaExo engine on every video
                    // bind, whether or not metadata is known.
                    itemView.findViewById<MyJzvd>(R.id.playView).setUp(model?.videourl, "", 0,JZMediaExo::class.java)
                }
            }

            // The returned Unit? is the result of setOnClickListener, or null if the button is
            // absent.
            return itemView.findViewById<BorderTextView>(R.id.btn_zhuanfa)?.setOnClickListener(View.OnClickListener {
                // The logged event code depends on the host activity.
                if(context is FriendAssistantActivity){
                    ServerApi.logSimpleEvent(context, "8-0-6-2")
                }else{
                    ServerApi.logSimpleEvent(context, "8-0-2-0")
                }
                // 检查是否登录 未登录点击跳转登录页
                if(StringUtils.isEmptyOrNull(AppCacheStore.getUserId())){
                    context.startActivity<TransitionActivity>()
                    return@OnClickListener
                }
                // While a keyword is set, each forward posts an EmptyStateEvent with state "8".
                if (!StringUtils.isEmptyOrNull(keyword)) {
                    val emptyStateEvent = EmptyStateEvent("ok")
                    emptyStateEvent.state = "8"
                    EventBus.getDefault().post(emptyStateEvent)
                }
                if (model != null) {
                    listener.onItemClick(position, model)
                }
                // The text is copied before any dialog appears, which is why the later toasts and
                // dialogs report that the text was copied.
                if (!StringUtils.isEmptyOrNull(model?.writing)) {
                    TextCopier(context).copy(model?.writing)
                }
                val mShareDialog = ShareDialogHelper(context)
                mShareDialog.momentsId = model?.momentsid
                when (model?.type) {
                    "1" -> {
                        var imgUrls = model?.piclist
                        if (!imgUrls.isNullOrEmpty()) {
                            // A single image is shared through the dialog. Several images need
                            // storage permission and are then saved with downloadPics, with the
                            // loading dialog shown.
                            if (imgUrls.size == 1) {
                                mShareDialog.setSingleImage(imgUrls[0]?.picurl,"")
                                mShareDialog.show()
                                ToastUtils.show("文字已复制")
                            }else{
                                PermissionHelper.requestStorage(context,object:PermissionHelper.ResultCallback{
                                    override fun onResult(granted: Boolean) {
                                        if (granted){
                                            downloadPics(model?.piclist,model?.momentsid,true)
                                        }else{ // 权限被拒绝
                                            ToastUtils.show("请允许相应权限")
                                        }
                                    }
                                })
                            }
                        }else{
                            // Text-only post: this dialog only offers to open WeChat, and
                            // confirming reports the forward.
                            val confirmDialog = ConfirmPopup()
                            confirmDialog.showConfirm(context, "打开微信-朋友圈，可直接粘贴文字", "文字已复制！", true, "打开微信", true, "取消", object : ConfirmPopup.ConfirmListener{
                                override fun onConfirm() {
                                    // 启动微信
                                    forwardMoments(model?.momentsid)
                                    if (WeChatUtils.isWeChatInstalled(context)) {
                                        val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                                        context.startActivity(intent)
                                    } else {
                                        ToastUtils.show("未安装微信")
                                    }
                                }
                                override fun onCancel() {

                                }
                            })
                        }
                    }
                    "2" -> {
                        var information = model?.informodel
                        // Shares the title, description, a share URL built from the information
                        // URL, and the title picture.
                        mShareDialog.setSingleInfo(information?.infortitle, information?.infordesc,ImageLoader.buildShareUrl(information?.inforurl),information?.titlepic)
                        mShareDialog.show()
                        ToastUtils.show("文字已复制")
                    }
                    "3" -> {
                        PermissionHelper.requestStorage(context,object:PermissionHelper.ResultCallback{
                            override fun onResult(granted: Boolean) {
                                if (granted){
                                    var videourl = model?.videourl
                                    val  showName = StringUtils.buildFileName(
                                        videourl,
                                        "video"
                                    )
                                    // The file name is derived from the video URL. If it already
                                    // exists in the download directory, the download is skipped
                                    // and the WeChat dialog is shown directly.
                                    if(File(store.getDownloadDirectory(context), showName).exists()){
                                        val confirmDialog = ConfirmPopup()
                                        confirmDialog.showConfirm(context, "打开微信-朋友圈，可直接粘贴文字并从手机相册选取视频", "视频已下载、文字已复制成功！", true, "打开微信", true, "取消", object : ConfirmPopup.ConfirmListener{
                                            override fun onConfirm() {
                                                // 启动微信
                                                forwardMoments(model?.momentsid)
                                                if (WeChatUtils.isWeChatInstalled(context)) {
                                                    val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                                                    context.startActivity(intent)
                                                } else {
                                                    ToastUtils.show("未安装微信")
                                                }
                                            }
                                            override fun onCancel() {

                                            }
                                        })
                                    }else{
                                        downloadVideo(videourl,model?.momentsid)
                                    }
                                }else{ // 权限被拒绝
                                    ToastUtils.show("请允许相应权限")
                                }
                            }
                        })
                    }
                }
            })
        }
    }
    /**
     * Posts RefreshEvent2 tagged "friendForward" with the moment id so listeners can update
     * counts. It then sends the signed "tool-05" command with userid and momentsid, and both
     * responses are ignored. It runs only when the user confirms opening WeChat.
     */
    fun forwardMoments(momentsid: String?){
        // 1、发送eventbus改变朋友圈列表的数量
        val emptyStateEvent = RefreshEvent2(true, "friendForward")
        emptyStateEvent.momentsId = momentsid
        EventBus.getDefault().post(emptyStateEvent)
        // 2、发送转发量请求
        val params = JSONObject()
        val userId = AppCacheStore.getUserId()
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // added.
        try {
            params.put("userid", userId)
            params.put("momentsid",momentsid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postSignedCommand("tool-05", context, params.toString(), object : ResponseCallback {

            override fun onSuccess(data: String) {

            }

            override fun onError(data: String) {

            }
        })

    }
    /**
     * 刷新跟新某个位置处的数量
     * @param index
     * @param id
     */
    fun updateForwardCount(index: Int, id: String) {
        // The bounds check and the id comparison skip the update if the list changed after the
        // index was captured. The count string is parsed, incremented and stored back, so "7"
        // becomes "8".
        if (!materials.isNullOrEmpty()) {
            if (index < materials?.size!!){
                var materialBean = materials?.get(index)
                if (id == materialBean?.momentsid){
                    val num = materialBean.forwardnum
                    materialBean.forwardnum = (num?.toInt()?.plus(1)).toString()
                    // The "change" payload routes to the partial bind, which redraws only the
                    // count text.
                    notifyItemChanged(index,"change")
                }
            }
        }
    }
    //清空数据
    fun clearMaterials() {
        // Empties the list in place, including the caller's list when it was passed to
        // replaceMaterials.
        materials?.clear()
        notifyDataSetChanged()
    }
    /**
     * Closes the shared cursor if it is still open, then the database opened in init.
     */
    fun release(){
        cursor?.let {
            if (!it.isClosed){
                it.close()
            }
        }
        database?.close()
    }

    /**
     * Called once for each picture that finishes. It acts only when index equals size, so with
     * three pictures the dialog appears on the third completion, in whatever order they finish.
     */
    fun showSaveResult(index: Int, size: Int,momentsId: String?) {
        if (index == size) {
            if (context is FriendAssistantActivity)
            {
                (context as FriendAssistantActivity).cancelLoadingDialog()
            }
            val confirmDialog = ConfirmPopup()
            confirmDialog.showConfirm(context, "打开微信-朋友圈，可直接粘贴文字并从手机相册选取图片", "文字已复制、图片已保存成功！", true, "打开微信", true, "取消", object : ConfirmPopup.ConfirmListener{
                override fun onConfirm() {
                    // 启动微信
                    forwardMoments(momentsId)
                    if (WeChatUtils.isWeChatInstalled(context)) {
                        val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                        context.startActivity(intent)
                    } else {
                        ToastUtils.show("未安装微信")
                    }
                }
                override fun onCancel() {

                }
            })
        }
    }
    /**
     * When isShow is true, a loading dialog appears in FriendAssistantActivity and showSaveResult
     * counts each picture toward the final dialog.
     */
    fun downloadPics(listOf: List<FriendPic>?, momentsId: String?, isShow: Boolean) {
        if (listOf.isNullOrEmpty()) return
        // The callbacks share this counter. A success, a failure and an already-saved file each
        // add one, so the final dialog still appears when some downloads fail.
        var picCount = 0
        if (isShow)
        {
            if (context is FriendAssistantActivity)
            {
                (context as FriendAssistantActivity).showLoadingDialog()
            }
        }
        for (index in listOf.indices) {
            // The saved name joins a hash of the picture and QR URLs with a file name built from
            // the picture URL. The same name is checked on disk and used by saveImage.
            val  picQrUrlHash = StringUtils.buildQrUrlHash(
                listOf[index].picurl,
                listOf[index].qrurl
            )
            val  showName = StringUtils.buildFileName(
                listOf[index].picurl,
                "image"
            )
            // Entries whose joined name is empty are skipped and never counted toward the total.
            if (!StringUtils.isEmptyOrNull(picQrUrlHash + showName)) {
                if (!File(store.getPicturesDirectory(context), picQrUrlHash + showName).exists()) {
                    ServerApi.downloadBitmap(context, listOf[index].picurl, object : BitmapCallback {
                        override fun onSuccess(bitmap: Bitmap?) {

                            // The count and the possible final dialog happen before the bitmap is
                            // saved.
                            if (isShow){
                                picCount += 1
                                showSaveResult(picCount,listOf.size,momentsId)
                            }
                            ImageSaver.saveImage(context, bitmap, picQrUrlHash + showName)

                        }

                        override fun onFailure(error: String?) {

                            if (isShow){
                                picCount += 1
                                showSaveResult(picCount,listOf.size,momentsId)
                            }

                        }

                    })
                }else{
                    if (isShow){
                        picCount += 1
                        showSaveResult(picCount,listOf.size,momentsId)
                    }
                }
            }
        }
    }
    /**
     * Shows the loading dialog in FriendAssistantActivity and hides it on either result. Success
     * offers to open WeChat; failure shows the error text when it is non-null.
     */
    fun downloadVideo(url: String?, momentsId: String?) {
        if (context is FriendAssistantActivity) {
            (context as FriendAssistantActivity).showLoadingDialog()
        }
        // 下载视频
        ServerApi.downloadVideo(context, url, object : BitmapCallback {
            override fun onSuccess(bitmap: Bitmap?) {
                super.onSuccess(bitmap)
                if (context is FriendAssistantActivity) {
                    (context as FriendAssistantActivity).cancelLoadingDialog()
                }
                val confirmDialog = ConfirmPopup()
                confirmDialog.showConfirm(context, "打开微信-朋友圈，可直接粘贴文字并从手机相册选取视频", "视频已下载、图片已保存成功！", true, "打开微信", true, "取消", object : ConfirmPopup.ConfirmListener{
                    override fun onConfirm() {
                        // 启动微信
                        forwardMoments(momentsId)
                        if (WeChatUtils.isWeChatInstalled(context)) {
                            val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                            context.startActivity(intent)
                        } else {
                            ToastUtils.show("未安装微信")
                        }
                    }
                    override fun onCancel() {

                    }
                })
            }

            override fun onFailure(error: String?) {
                super.onFailure(error)
                if (context is FriendAssistantActivity) {
                    (context as FriendAssistantActivity).cancelLoadingDialog()
                }
                if (error != null) {
                    ToastUtils.show(error)
                }
            }

        })
    }
}
