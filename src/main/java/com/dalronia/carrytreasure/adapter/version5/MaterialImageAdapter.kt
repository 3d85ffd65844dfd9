/*
 * Shows a list of FriendPic pictures as RecyclerView cells and sizes and loads each cell
 * differently when the list holds one picture or several. Callers pass the pictures, cell size,
 * scale type and a shared thumb ImageView through update, and every bind reads this adapter-level
 * state. A single picture with no qrurl loads straight from its URL. A single picture with a qrurl
 * reuses a saved watermarked file, or else downloads the bitmap, watermarks it, saves it under a
 * hash-plus-name key and loads that file. The shared thumb view is shown while a single full image
 * loads, and Glide listeners hide it once a resource is ready; tapping a cell opens either a
 * transition screen or a drag image viewer.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.version5.FriendPic
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.saleshelper.R

import java.io.File

import kotlinx.android.synthetic.main.item_friend_image.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

import unnamed.AppCacheStore
import unnamed.BitmapCallback
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ImageSaver
import unnamed.ImageStore
import unnamed.ServerApi
import unnamed.SharedElementEvent
import unnamed.StringUtils

class MaterialImageAdapter(var context: Context) :
    RecyclerView.Adapter<MaterialImageAdapter.MyHolder>() {
    /**
     * Stays null until update is first called, so getItemCount reports 0 and no bind runs before
     * then.
     */
    private var pics: List<FriendPic>? = null
    private var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    private var width = 0
    private var height = 0
    /**
     * A single view outside the item layout that all cells share; bind and the listeners toggle
     * its visibility to show whether a single full-size image is still loading.
     */
    private var thumbImageView: ImageView? = null
    /**
     * Captured on attach so openPreview can hand it to subscribers in a SharedElementEvent.
     */
    private var layoutManager : RecyclerView.LayoutManager? = null

    override fun getItemCount(): Int {
        return pics?.size ?: 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_friend_image, viewGroup, false)
        return MyHolder(view)
    }

    fun update(
        pic: List<FriendPic>?,
        width: Int,
        height: Int,
        scaleType: ImageView.ScaleType,
        thumbImageView: ImageView
    ) {
        this.pics = pic
        this.height = height
        this.width = width
        this.scaleType = scaleType
        this.thumbImageView = thumbImageView
        // Replaces the whole list and all layout settings, then rebinds every row, because width,
        // height and scaleType affect every cell.
        this.notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        layoutManager = recyclerView.layoutManager
    }

    override fun onBindViewHolder(myHolder: MyHolder, i: Int) {
        myHolder.bind(context, pics, i, width, height, scaleType)
    }

    /**
     * Both callbacks return false, so Glide still sets the drawable on the target itself; only a
     * successful load hides the thumb view.
     */
    class GlideImageListener(private val adapter: MaterialImageAdapter) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            adapter.thumbImageView?.visibility = View.GONE
            return false
        }
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            context: Context,
            list: List<FriendPic>?,
            position: Int,
            width: Int,
            height: Int,
            scaleType: ImageView.ScaleType
        ) {
            val adapter = this@MaterialImageAdapter
            // The non-null assertion holds because bind receives pics, and rows exist only after
            // update has set it.
            val picInfo = list!![position]
            val originUrl = picInfo.picurl
            val thumbUrl: String? = ImageLoader.toThumbUrl(originUrl)
            itemView.imageView.scaleType = scaleType
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // One picture is capped at width by height and keeps its aspect ratio through
            // adjustViewBounds. Several pictures are each forced to exactly width by height.
            if (list.size == 1) {
                itemView.imageView.maxWidth = width
                itemView.imageView.maxHeight = height
                itemView.imageView.adjustViewBounds = true
                params.rightMargin = 0
                params.bottomMargin = 0
            } else {
                params.width = width
                params.height = height
                // Positions 2, 5 and 8 get no margins, so every third cell ends a row without a
                // gap; positions 0, 1, 3 and 4 get 10dp right and bottom.
                if (position % 3 != 2) {
                    params.rightMargin = DensityUtil.dpToPx(context, 10f)
                    params.bottomMargin = DensityUtil.dpToPx(context, 10f)
                } else {
                    params.rightMargin = 0
                    params.bottomMargin = 0
                }
            }
            itemView.imageView.layoutParams = params
            // Hidden on every bind so a multi-picture bind or a cached file never leaves it
            // showing; it becomes visible again only when a network load starts.
            thumbImageView?.visibility = View.GONE
            if (list.size == 1) {
                if (StringUtils.isEmptyOrNull(picInfo.qrurl)) {
                    thumbImageView?.visibility = View.VISIBLE
                    ImageLoader.loadWithPlaceholder(
                        originUrl,
                        R.color.color_dcdcdc,
                        width,
                        height,
                        itemView.imageView,
                        GlideImageListener(adapter)
                    )
                } else {
                    // 获取文件
                    val qrUrlInfo = StringUtils.buildQrUrlHash(originUrl, picInfo.qrurl)
                    // This key must match the one ImageSaveCallback.onBitmapReady saves under
                    // (hash then file name), or the cached watermarked file would never be found.
                    val defaultName = StringUtils.buildFileName(originUrl, "image")
                    val localFile = File(
                        ImageStore.getPicturesDirectory(context),
                        qrUrlInfo + defaultName
                    )
                    if (localFile.exists()) {
                        ImageLoader.loadFile(localFile, R.color.color_dcdcdc, itemView.imageView)
                    } else {
                        thumbImageView?.visibility = View.VISIBLE
                        adapter.loadImage(context, originUrl, picInfo.qrurl, itemView.imageView)
                    }
                }
            } else {
                // Grid cells load the thumbnail URL with 3dp rounded corners, and the thumb view
                // stays hidden for them.
                ImageLoader.loadRounded(
                    thumbUrl,
                    R.drawable.item_friend_image_bg,
                    DensityUtil.dpToPx(context, 3f),
                    width,
                    height,
                    itemView.imageView
                )
            }
            // The listener captures the position from bind time, and the viewer opens at that
            // index.
            itemView.imageView.setOnClickListener { v ->
                openPreview(context, list, adapter, position, v)
            }
        }

        private fun openPreview(
            context: Context,
            list: List<FriendPic>,
            adapter: MaterialImageAdapter,
            position: Int,
            v: View
        ) {
            // A null or empty user id sends the user to TransitionActivity instead of the viewer.
            if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                AnkoInternals.internalStartActivity(context, TransitionActivity::class.java, emptyArray())
            } else {
                // Only picurl and disclaimer are copied, so the viewer shows the unwatermarked
                // original URLs.
                val listGroupPic: MutableList<GroupPic> = mutableListOf()
                list.forEach {
                    val groupPic = GroupPic()
                    groupPic.picurl = it.picurl
                    groupPic.disclaimer = it.disclaimer
                    listGroupPic.add(groupPic)
                }
                val sharedElementEvent = SharedElementEvent()
                sharedElementEvent.layoutManager = adapter.layoutManager
                // The event is posted before the viewer starts, so subscribers receive the layout
                // manager ahead of the viewer launch.
                EventBus.getDefault().post(sharedElementEvent)
                // The cast requires the adapter to have been built with an Activity context; any
                // other Context throws ClassCastException here.
                DragImageViewer.startWithElement(context as Activity, listGroupPic, position, v)
            }
        }
    }

    fun loadImage(
        context: Context,
        originUrl: String?,
        qrUrl: String?,
        imageView: ImageView
    ) {
        // The callback keeps this adapter so it can hide the shared thumb view after the saved
        // file loads.
        val callback = ImageSaveCallback(context, qrUrl, originUrl, imageView, this)
        ServerApi.downloadBitmap(context, originUrl, callback)
    }

    class ImageSaveCallback(
        private val context: Context,
        private val qrUrl: String?,
        private val picUrl: String?,
        private val imageView: ImageView?,
        private val adapter: MaterialImageAdapter
    ) : BitmapCallback {
        /**
         * Behaves like GlideImageListener but is attached to the load of the newly saved file.
         */
        class ThumbImageListener(private val adapter: MaterialImageAdapter) : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                adapter.thumbImageView?.visibility = View.GONE
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }

        override fun onBitmapReady(bitmap: Bitmap?) {
            // The QR URL is drawn onto the downloaded bitmap before saving, so the saved file and
            // the displayed image both carry it.
            val watermarked = ImageSaver.addWatermark(context, bitmap, qrUrl)
            //文件名
            val defaultName = StringUtils.buildFileName(picUrl, "image")
            val qrUrlInfo = StringUtils.buildQrUrlHash(picUrl, qrUrl)
            //将水印Bitmap对象保存到本地文件
            val savedFile = ImageSaver.saveBitmap(
                context,
                watermarked,
                qrUrlInfo + defaultName
            )
            // The bitmap can be recycled here because the view is then loaded from savedFile
            // rather than from the bitmap.
            watermarked?.recycle()
            ImageLoader.loadFileInto(
                savedFile,
                R.color.color_dcdcdc,
                imageView,
                ThumbImageListener(adapter)
            )
        }

        /**
         * Nothing happens on failure, so the thumb view stays in whatever state bind left it.
         */
        override fun onFailure(message: String?) {
        }
    }
}
