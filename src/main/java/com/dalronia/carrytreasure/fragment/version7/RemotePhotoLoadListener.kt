/*
 * Glide listener for pictures loaded from their remote URL. Whether the load succeeds or fails, it
 * closes the loading indicator. Returning false leaves normal target handling to Glide.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import unnamed.WebViewConfig

class RemotePhotoLoadListener : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        //关闭进度条
        WebViewConfig.dismissLoading()
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        //关闭进度条
        WebViewConfig.dismissLoading()
        return false
    }
}
