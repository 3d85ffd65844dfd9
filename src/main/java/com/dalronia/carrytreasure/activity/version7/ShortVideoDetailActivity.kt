/*
 * Shows a full-screen, vertically paged list of short videos in which one item snaps into view at
 * a time and only that item's player runs. The starting data comes from one of two places: a list
 * passed in the intent, after which the owner's profile is fetched and copied onto every item, or
 * a single video fetched by id. After either, more pages are appended by category and sort
 * whenever a fling snaps to the second-to-last item. The player field follows the snapped item:
 * play() resets the previous player before switching, onPause pauses it and onDestroy releases it.
 * A QR panel shows the owner's name, phone, avatar and QR image, and choosing a new QR image runs
 * pick, crop, upload and save in that order.
 */
package com.dalronia.carrytreasure.activity.version7

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version7.ShortVideoDetailAdapter
import com.dalronia.carrytreasure.bean.version7.ShortVideo
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MySvPlayer
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ActivityCacheHelper
import unnamed.ActivityLauncher
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoadHelper
import unnamed.JsonUtil
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.PermissionHelper
import unnamed.PictureSelectorHelper
import unnamed.QiniuUploader
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UploadResult
import unnamed.ActivityStack

/**
 * Implements OnClickListener itself, so every header and QR-panel button is routed through onClick
 * below.
 */
class ShortVideoDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Must be the same layout manager the RecyclerView uses, because play() asks snapHelper for
     * the snapped view inside it.
     */
    var manager: LinearLayoutManager? = null
    /**
     * Videos passed in by the caller. When it is null or empty, the screen falls back to
     * loadShortVideo instead.
     */
    var list: MutableList<ShortVideoInfo>? = null
    var snapHelper: PagerSnapHelper? = null
    var adapter: ShortVideoDetailAdapter? = null
    /**
     * Single video returned by loadShortVideo. It becomes the only item until loadMoreVideos
     * appends more.
     */
    var svModel: ShortVideoInfo? = null
    var shareUtils: ShareDialog? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Guard that keeps the mobile-data tip to at most one showing per activity instance.
     */
    private var trafficTipShown = false
    private val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Player of the currently snapped item. It is replaced in play() and setSv and cleared in
     * releasePlayer.
     */
    private var player: MySvPlayer? = null
    /**
     * Index in list to start at. It marks the autoplay item, is the initial scroll target and is
     * the fallback for currPosition in share().
     */
    var position: Int? = 0
    /**
     * Video id used by loadShortVideo when no list was passed.
     */
    var svid: String? = ""

    /**
     * Local path of the QR image being cropped. It is set in getZoom and read again when the crop
     * result arrives.
     */
    var protraitPath: String? = ""

    /**
     * Adapter index of the last item handled by play(). The value -1 means none yet, so the first
     * snapped view always counts as a switch.
     */
    var currPosition = -1

    /**
     * Page sent by loadMoreVideos. It starts from the intent extra or 0 and is incremented before
     * each load-more triggered by a fling.
     */
    private var pageNum: Int? = 0

    //分类id
    private var classId: String? = ""

    //排序方式
    private var sort: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shortvideo)
        val cl_head = findViewById<ConstraintLayout>(R.id.cl_head) as ConstraintLayout
        // Pads the header down by the status bar height so it stays below the status bar in the
        // full-screen layout.
        cl_head.setPadding(0, statusBarHeight, 0, 0)
        (findViewById<View>(R.id.iv_back) as ImageView).setOnClickListener(this)
        (findViewById<View>(R.id.iv_share) as ImageView).setOnClickListener(this)
        (findViewById<View>(R.id.iv_close) as ImageView).setOnClickListener(this)
        (findViewById<View>(R.id.ll_no_qr) as LinearLayout).setOnClickListener(this)
        (findViewById<View>(R.id.tv_modifyqr) as TextView).setOnClickListener(this)
        // A null listener still makes the QR overlay clickable, so taps on it are consumed instead
        // of reaching the video underneath.
        findViewById<View>(R.id.include_qr).setOnClickListener(null)
        shareUtils = ShareDialog(this, -1, this@ShortVideoDetailActivity)
        // Pauses any audio the app is playing so it does not overlap the video sound.
        if (PlayService.isPlaying(AppCacheStore.getCurrentAudio())) {
            PlayService.pause()
        }
        Handler(Looper.getMainLooper()).postDelayed({ ActivityStack.push(this@ShortVideoDetailActivity) }, 500)
        // The safe cast yields null for a missing or wrongly typed extra, which leads to the
        // loadShortVideo path below.
        list = intent?.getSerializableExtra("svlist") as? MutableList<ShortVideoInfo>
        position = intent?.getIntExtra("position", 0)
        svid = intent?.getStringExtra("svid")
        classId = intent?.getStringExtra("classid")
        sort = intent?.getStringExtra("sort")
        pageNum = intent?.getIntExtra("pagenum", 0)
        // Without a class id, load-more uses category "1" sorted "new"; any sort from the intent
        // is overridden in that case.
        if (StringUtils.isEmptyOrNull(classId)) {
            classId = "1"
            sort = "new"
        }
        // Wraps PagerSnapHelper so each fling target can also trigger paging.
        snapHelper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager?,
                velocityX: Int,
                velocityY: Int
            ): Int {
                val targetPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                // 发现滑到了倒数第二项，触发加载更多
                if (adapter != null && targetPosition == (adapter?.getItemCount() ?: 0) - 2) {
                    pageNum = pageNum?.plus(1)
                    loadMoreVideos()
                }
                return targetPosition
            }
        }
        // Attaching the snap helper makes one fling move exactly one item.
        snapHelper?.attachToRecyclerView((findViewById<View>(R.id.rcView) as RecyclerView?)!!)
        adapter = ShortVideoDetailAdapter(this@ShortVideoDetailActivity)
        manager = LinearLayoutManager(this@ShortVideoDetailActivity)
        (findViewById<View>(R.id.rcView) as RecyclerView?)!!.setLayoutManager(manager)
        (findViewById<View>(R.id.rcView) as RecyclerView?)!!.setAdapter(adapter)
        // A non-empty passed list is shown as is, with owner data filled in; otherwise the single
        // video is fetched by svid.
        if (null != list) {
            if (list!!.size > 0) {
                loadUserList()
            } else {
                loadShortVideo()
            }
        } else {
            loadShortVideo()
        }

        (findViewById<View>(R.id.rcView) as RecyclerView?)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Plays only once scrolling has settled, so items passed mid-fling are never started.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    play(recyclerView)
                }
            }
        })
        // Re-applies the immersive flags whenever system UI visibility changes, hiding bars again
        // after the user reveals them.
        this@ShortVideoDetailActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener { visibility ->
            this@ShortVideoDetailActivity.getWindow().getDecorView()
                .setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or  // hide nav bar
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                            or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                )
        }
        // The tip appears only when a connection exists and it is not Wi-Fi.
        if (NetworkUtils.isConnected(this@ShortVideoDetailActivity) && !NetworkUtils.isWifi(this@ShortVideoDetailActivity)) {
            showTrafficTip()
        }
        (findViewById<View>(R.id.tv_modifyqr) as TextView).paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        (findViewById<View>(R.id.tv_modifyqr) as TextView).paint.isAntiAlias = true //抗锯齿
        // Forces the QR card to a 130dp square, the same size setQrUrls loads the image at.
        val lp =
            (findViewById<View>(R.id.cv_qr) as CardView).layoutParams as RelativeLayout.LayoutParams
        lp.width = DensityUtil.dip2px(this@ShortVideoDetailActivity, 130f)
        lp.height = DensityUtil.dip2px(this@ShortVideoDetailActivity, 130f)
        // The data is still being fetched at this point, so this call can find no snapped view and
        // do nothing.
        play((findViewById<View>(R.id.rcView) as RecyclerView?)!!)
        connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // The callback must exist before registerNetwork, which dereferences it.
        networkCallback = NetworkChangeListener()
        registerNetwork()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the network callback registered in onCreate, then resets the current player.
        unregister()
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Keeps the player reference and currPosition; onResume does not restart playback itself.
        if (player != null) player?.pause()
    }

    override fun onResume() {
        super.onResume()
        setHeaderViewBlackGone()
        //隐藏底部虚拟键盘
        ImmersionBar.with(this@ShortVideoDetailActivity).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
    }

    override fun onBackPressed() {
        // Leaves through the same ActivityCacheHelper exit call as the back button in onClick.
        ActivityCacheHelper.onPageExit(this, "")
        super.onBackPressed()
    }

    @SuppressLint("MissingPermission")
    fun registerNetwork() {
        // A request with no extra criteria, so the callback hears about any network the builder's
        // defaults match.
        val request = NetworkRequest.Builder()
            .build()

        connectivityManager?.registerNetworkCallback(request, networkCallback!!)
    }

    /**
     * Switches playback to whichever item is snapped. For example, moving from index 2 to 3 resets
     * player 2, takes item 3's player, requests Bluetooth permission (whose grant starts playback)
     * and sets currPosition to 3. The same index again does nothing.
     */
    fun play(recyclerView: RecyclerView) {
        //使用SnapHelper 找出当前屏幕显示的view
        val view = snapHelper?.findSnapView(manager)
        if (view != null) {
            //用RecyclerView的getChildAdapterPosition方法显示View的position
            val index = recyclerView.getChildAdapterPosition(view)
            //index和上次播放的item下标不同，说明需要切换
            if (index != currPosition) {
                //1.先释放上一个播放器
                if (player != null) {
                    player?.resetPlayer()
                }
                //取得当前item的播放器
                val holder = recyclerView.getChildViewHolder(view)
                // Only MyHolder items carry a player. For other holders the old player has already
                // been reset but stays referenced.
                if (holder is ShortVideoDetailAdapter.MyHolder) {
                    player = holder.itemView.findViewById(R.id.svVd)
                    // Playback of the new item begins only through BluetoothPermissionCallback.
                    requestPermission(holder.itemView.findViewById<MySvPlayer>(R.id.svVd))
                }
            }
            //再完场当前index值更新
            currPosition = index
        }
    }

    fun releasePlayer() {
        if (player != null) {
            // Resets the player and then drops the reference, so later pause or switch calls do
            // not touch a released player.
            player?.resetPlayer()
            player = null
        }
    }

    /**
     * Fetches one video by user and svid. On success it shows that video alone, marked autoplay,
     * fills the QR panel with its owner, and then starts paging. An empty body, a status other
     * than "0", or a request failure shows a toast and closes the screen.
     */
    fun loadShortVideo() {
        val `object` = JSONObject()
        `object`.put("userid", userid)
        `object`.put("svid", svid)
        ServerApi.postSignedData("guest-06", this, `object`.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    val svlist = JsonUtil.fromJson(data, ShortVideo::class.java)
                    if ("0" == svlist?.status) {
                        svModel = svlist.shortvideomodel
                        val filterList = java.util.ArrayList<ShortVideoInfo>()
                        svModel?.ifAutoPlay = true
                        // The single fetched video is wrapped in a new list because
                        // adapter.setData takes a list.
                        filterList.add(svModel!!)
                        setCurrUser(
                            svModel?.username,
                            svModel?.mobile,
                            svModel?.qrcode,
                            if (svModel?.headurl == null) null else svModel!!.headurl
                        )
                        adapter?.setData(filterList)
                        // The first extra page uses the pageNum from the intent, unchanged.
                        loadMoreVideos()
                    } else {
                        svlist?.msg?.let { ToastUtils.show(it) }
                        finish()
                    }
                } else {
                    ToastUtils.show("出错了~")
                    finish()
                }
            }

            override fun onFailure(data: String?) {
                ToastUtils.show("出错了~")
                finish()
            }
        })
    }

    /**
     * Requests a page of videos for classId, pageNum and sort and appends any non-empty result.
     * Failures, empty pages and bad statuses are ignored, and pageNum stays incremented.
     */
    fun loadMoreVideos() {
        val `object` = JsonUtil.createBaseJson()
        `object`.put("classid", classId)
        `object`.put("pageNum", pageNum) // 当前页码
        `object`.put("sort", sort)
        ServerApi.postSignedData("guest-01", this, `object`.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // 处理加载更多短视频数据
                if (!StringUtils.isEmptyOrNull(data)) {
                    val svlist = JsonUtil.fromJson(data, ShortVideo::class.java)
                    if (null != svlist && "0" == svlist!!.status) {
                        val svlists: List<ShortVideoInfo>? = svlist.shortvideolist
                        if (svlists != null && !svlists.isEmpty()) {
                            adapter?.addVideos(svlists)
                        }
                    }
                }
            }

            override fun onFailure(data: String?) {}
        })
    }

    /**
     * Fetches the owner's profile and copies it onto every passed item. The passed list is shown
     * and scrolled to position on success and on failure alike.
     */
    fun loadUserList() {
        val `object` = JSONObject()
        `object`.put("userid", userid)
        ServerApi.postSignedData("guest-02", this, `object`.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    val userlistmodel = JsonUtil.fromJson(data, ShortVideo::class.java)
                    if (null != userlistmodel && "0" == userlistmodel!!.status) {
                        // For example, with 5 items and position 3, all five get the same avatar,
                        // name, QR code and phone, and only item 3 gets ifAutoPlay.
                        for (i in list?.indices!!) {
                            list?.get(i)?.headurl = userlistmodel!!.headurl
                            list?.get(i)?.username = userlistmodel!!.username
                            list?.get(i)?.qrcode = userlistmodel!!.qrcode
                            list?.get(i)?.mobile = userlistmodel!!.mobile
                            if (position != null && i == position) {
                                list?.get(i)?.ifAutoPlay = true
                            }
                        }
                        setCurrUser(
                            userlistmodel!!.username,
                            userlistmodel!!.mobile,
                            userlistmodel!!.qrcode,
                            if (userlistmodel!!.headurl == null) null else userlistmodel!!.headurl
                        )
                    }
                    // The list is shown even when the status is not "0", with the items' own owner
                    // fields left as they were.
                    adapter?.setData(list)
                    (findViewById<View>(R.id.rcView) as RecyclerView?)?.scrollToPosition(position!!)
                }
            }

            override fun onFailure(data: String?) {
                adapter?.setData(list)
                (findViewById<View>(R.id.rcView) as RecyclerView?)?.scrollToPosition(position!!)
            }
        })
    }

    override fun onClick(v: View?) {
        // Ignores rapid repeated clicks so actions such as share or image picking do not run
        // twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.getId()) {
            R.id.iv_back -> {
                ActivityCacheHelper.onPageExit(this, "")
                finish()
            }

            R.id.iv_share -> share()

            R.id.iv_close -> {
                findViewById<View>(R.id.include_qr).visibility = View.GONE
            }

            // Both the "no QR" prompt and the "modify" link start the same single-image pick.
            R.id.ll_no_qr, R.id.tv_modifyqr ->                 //重新上传二维码
                PictureSelectorHelper.selectImage(this, 1, false, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        if (result != null && !result.isEmpty()) {
                            val realPath = result[0].realPath
                            val path = Regex("file://").replace(realPath, "")
                            val file = File(path)
                            // From API 24 file Uris cannot be handed to other apps, so a
                            // FileProvider content Uri is passed to the crop step instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                val dataUri = FileProvider.getUriForFile(
                                    this@ShortVideoDetailActivity,
                                    "com.dalronia.saleshelper.FileProvider",
                                    file
                                )
                                getZoom(dataUri)
                            } else {
                                getZoom(Uri.fromFile(file))
                            }
                        }
                    }

                    override fun onCancel() {}
                })

            else -> {}
        }
    }

    /**
     * Fills the QR panel for the video owner. The phone number is shown after a fixed label, and a
     * null head url falls back to the default avatar drawable.
     */
    fun setCurrUser(name: String?, mobile: String?, qrcode: String?, headurl: String?) {
        (findViewById<View>(R.id.tv_name) as TextView).setText(name)
        (findViewById<View>(R.id.tv_mobile) as TextView).setText("手机号：" + mobile)
        ImageLoadHelper.loadAvatar(
            headurl,
            R.drawable.user_card_head,
            findViewById<View>(R.id.ci_head) as CircleImageView
        )
        //设置二维码图片
        setQrUrls(qrcode)
    }

    /**
     * With no QR code, the image and modify link are hidden and the upload prompt is shown.
     * Otherwise the image is loaded at 130dp square with 10dp rounded corners.
     */
    fun setQrUrls(qrcode: String?) {
        if (StringUtils.isEmptyOrNull(qrcode)) {
            (findViewById<View>(R.id.iv_qr) as ImageView).setVisibility(View.GONE)
            (findViewById<View>(R.id.tv_modifyqr) as TextView).setVisibility(View.GONE)
            (findViewById<View>(R.id.ll_no_qr) as LinearLayout).setVisibility(View.VISIBLE)
        } else {
            (findViewById<View>(R.id.iv_qr) as ImageView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.tv_modifyqr) as TextView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.ll_no_qr) as LinearLayout).setVisibility(View.GONE)
            ImageLoadHelper.loadRoundImage(
                qrcode,
                R.color.color_f5f5f5,
                DensityUtil.dip2px(this@ShortVideoDetailActivity, 10f),
                DensityUtil.dip2px(this@ShortVideoDetailActivity, 130f),
                DensityUtil.dip2px(this@ShortVideoDetailActivity, 130f),
                findViewById<View>(R.id.iv_qr) as ImageView
            )
        }
    }

    /**
     * Lets other code set the current player directly; play() still replaces it on the next
     * switch.
     */
    fun setSv(sv: MySvPlayer) {
        player = sv
    }

    /**
     * Shares the current video. If nothing has been played yet, it uses the starting position. It
     * reports the share, fills and shows the dialog, then posts a RefreshEvent2 carrying the video
     * id.
     */
    fun share() {
        // 获取当前显示的视频索引
        if (currPosition == -1) currPosition = position!!
        val currentVideo = adapter?.getVideo(currPosition)
        shareSv(currentVideo?.svid)
        shareUtils?.setShareChannel("shortvideo", currentVideo?.sharecontent)
        shareUtils?.setShareData(
            currentVideo?.sharetitle,
            currentVideo?.sharedesc,
            currentVideo?.shareurl,
            currentVideo?.shareimg
        )
        shareUtils?.showShareDialog()
        val ev = RefreshEvent2(true, "shortvideoshare")
        ev.setData(currentVideo?.svid)
        EventBus.getDefault().post(ev)
    }

    /**
     * Reports a share for the given video with type "2" and an empty ifzan; the response is
     * ignored.
     */
    fun shareSv(svid: String?) {
        val `object` = JSONObject()
        try {
            `object`.put("userid", AppCacheStore.getUserId())
            `object`.put("svid", svid)
            `object`.put("type", "2")
            `object`.put("ifzan", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ServerApi.postSignedData("guest-04", this, `object`.toString(), ShareReportCallback())
    }

    /**
     * Sends nothing unless a non-empty list was passed in; the response is ignored.
     */
    fun watchSv(svid: String?) {
        if (list == null || list?.size == 0) {
            return
        }
        val `object` = JSONObject()
        `object`.put("userid", userid)
        `object`.put("svid", svid)
        ServerApi.postSignedData("guest-03", this, `object`.toString(), WatchReportCallback())
    }

    // 使用 Android 内置的网络状态检测 API
    private class NetworkChangeListener : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    LogUtil.debug("SVDETAIL", "onCapabilitiesChanged: 网络类型为wifi")
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    LogUtil.debug("SVDETAIL", "onCapabilitiesChanged: 网络类型为蜂窝网络")
                } else {
                    LogUtil.debug("SVDETAIL", "onCapabilitiesChanged: 网络类型为其他网络")
                }
            }
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
        }
    }

    /**
     * Shows the mobile-data tip at most once and hides it again after 3 seconds through
     * mainHandler.
     */
    fun showTrafficTip() {
        if (trafficTipShown) {
            return
        }
        trafficTipShown = true
        findViewById<BorderTextView>(R.id.tv_datatrafic_tip).visibility = View.VISIBLE
        mainHandler.postDelayed({ findViewById<BorderTextView>(R.id.tv_datatrafic_tip).visibility = View.GONE }, 3000)
    }

    fun unregister() {
        // Must run after registerNetwork, since it unregisters the same callback instance.
        connectivityManager?.unregisterNetworkCallback(networkCallback!!)
    }

    /**
     * Receives the share report response and discards it.
     */
    class ShareReportCallback : ResponseCallback {
        override fun onSuccess(data: String) {
        }

        override fun onFailure(data: String) {
        }
    }

    /**
     * Receives the watch report response and discards it.
     */
    class WatchReportCallback : ResponseCallback {
        override fun onSuccess(data: String?) {
        }

        override fun onFailure(data: String?) {
        }
    }


    /**
     * Holds the specific player the permission was requested for, so a late result starts that
     * player rather than whatever is current.
     */
    class BluetoothPermissionCallback(private val player: MySvPlayer) : PermissionHelper.ResultCallback {
        override fun onResult(granted: Boolean) {
            if (granted) {
                player.startPlayback()
            } else {
                ToastUtils.show("请允许蓝牙权限或关闭蓝牙")
            }
        }
    }

    fun requestPermission(sv: MySvPlayer) {
        PermissionHelper.requestBluetooth(this, BluetoothPermissionCallback(sv))
    }


    /**
     * Shows the QR panel; iv_close hides it again in onClick.
     */
    fun showUserDialog() {
        findViewById<View>(R.id.include_qr).visibility = View.VISIBLE
    }

    //裁剪选中的二维码图片，裁剪成功后上传并保存
    fun getZoom(uri: Uri?) {
        // Resolves the picked image's path once. The same path is kept in protraitPath and
        // uploaded after the crop returns RESULT_OK.
        protraitPath = QiniuUploader.getPath(this, uri)
        ActivityLauncher.launch(this, QiniuUploader.createCropIntent(this, protraitPath!!, uri), null) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK && !StringUtils.isEmptyOrNull(protraitPath)) {
                showLoadingDialog()
                // The object key is "v2/wxqr/", then the yyyyMMdd day, then a random UUID followed
                // by the current millis and ".png", so repeated uploads get distinct names.
                QiniuUploader.upload(this, "4", false, 512, "image", protraitPath!!, "v2/wxqr/" + SimpleDateFormat("yyyyMMdd").format(
                    Date(System.currentTimeMillis())) + "/" + UUID.randomUUID() + System.currentTimeMillis() + ".png", 0, 0, object : ResponseCallback {
                    override fun onSuccess(data: String?) {
                        cancelLoadingDialog()
                        // On success the returned url is shown in the panel at once and then saved
                        // to the server through saveQr.
                        val wu: UploadResult? = JsonUtil.fromJson(data, UploadResult::class.java)
                        setQrUrls(wu?.url)
                        saveQr(wu?.url)
                    }

                    override fun onFailure(data: String?) {
                        cancelLoadingDialog()
                        ToastUtils.show(data!!)
                    }
                })
            }
        }
    }

    /**
     * Receives the QR save response and discards it.
     */
    class QrSaveCallback : ResponseCallback {
        override fun onSuccess(data: String?) {}
        override fun onFailure(data: String?) {}
    }

    /**
     * Saves the uploaded QR url for the current user; the response is ignored.
     */
    fun saveQr(qrcode: String?) {
        val obj = JSONObject()
        obj.put("userid", userid)
        obj.put("qrcode", qrcode)
        ServerApi.postSignedData("guest-05", this, obj.toString(), QrSaveCallback())
    }
}
