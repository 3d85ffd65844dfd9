package com.dalronia.carrytreasure.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.view.courselive.jzvd.JzvdStd
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.DownloadCallback
import unnamed.ImageStore
import unnamed.PermissionHelper
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import java.io.File

class MyJzvd : JzvdStd {
    private var videoContext: Context? = null

    // 添加View缓存
    private val viewCache = mutableMapOf<Int, View>()

    fun findCachedViewById(id: Int): View? {
        return viewCache[id] ?: (findViewById<View>(id)?.also { viewCache[id] = it })
    }

    // 清除View缓存方法
    fun clearViewCache() {
        viewCache.clear()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)
    override fun getLayoutId(): Int {
        return R.layout.layout_std_with_share_button
    }

    /**
     * The share button is looked up after super.init. The context kept here is what the share and
     * download flow uses later. JzvdStd's constructor calls this before this class's fields are
     * set, so the view cache cannot be used here yet.
     */
    override fun init(context: Context?) {
        super.init(context)
        videoContext = context
        val share = findViewById<View>(R.id.share) as ImageView?
        share?.setOnClickListener(this)
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        if (view != null && view.id == R.id.seek_to_full_rl && motionEvent?.action == MotionEvent.ACTION_DOWN) {
            // On ACTION_DOWN on seek_to_full_rl, gotoFullscreen() runs only when screen is 0. The
            // event is still passed on to super.onTouch either way.
            if (screen == 0) gotoFullscreen()
        }
        return super.onTouch(view, motionEvent)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null) return
        when (v.id) {
            R.id.share -> {
                // Without a user id, tapping share opens TransitionActivity instead of
                // downloading. If videoContext is null, nothing happens.
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    videoContext?.let { context -> context.startActivity<TransitionActivity>() }
                } else {
                    // videoContext!! throws if init has not yet stored a non-null context.
                    PermissionHelper.requester.requestStorageIfNeeded(videoContext!!, object : PermissionHelper.PermissionCallback2 {
                        override fun onResult(granted: Boolean) {
                            if (granted) {
                                downloadVideo()
                            } else {
                                ToastUtils.showToast("请允许相关存储权限")
                            }
                        }
                    })
                }
            }
        }
    }

    fun downloadVideo() {
        var url = Jzvd.CURRENT_JZVD.jzDataSource.currentUrl.toString()
        // The file name is built from the URL. Any existing file with that name counts as already
        // downloaded, and no request is sent.
        val name = StringUtils.buildFileName(url, "video")
        val targetFile = File(ImageStore.getDownloadDirectory(videoContext), name)
        if (targetFile.exists()) {
            ToastUtils.showToast("视频已下载")
        } else {
            ServerApi.downloadVideo(videoContext, url, VideoDownloadCallback())
        }
    }

    /**
     * Both outcomes only show a toast after the super defaults run. The bitmap and error text are
     * otherwise unused.
     */
    class VideoDownloadCallback : DownloadCallback {
        override fun onVideoDownloaded(bitmap: Bitmap?) {
            super.onVideoDownloaded(bitmap)
            ToastUtils.showToast("视频已下载")
        }

        override fun onFailure(error: String?) {
            super.onFailure(error)
            ToastUtils.showToast("视频下载失败")
        }
    }

    /**
     * INVISIBLE rather than GONE, so the share button keeps its layout space after setScreenNormal
     * and setScreenTiny.
     */
    override fun setScreenNormal() {
        super.setScreenNormal()
        // JzvdStd's constructor calls this before this class's fields are set: no view cache yet.
        val share = findViewById<View>(R.id.share) as ImageView?
        share?.visibility = View.INVISIBLE
    }

    override fun setScreenTiny() {
        super.setScreenTiny()
        val share = findViewById<View>(R.id.share) as ImageView?
        share?.visibility = View.INVISIBLE
    }
}
