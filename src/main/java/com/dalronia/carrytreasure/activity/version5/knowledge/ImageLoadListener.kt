/*
 * Glide listener that takes no action of its own on load results.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 图片加载监听类
 */
class ImageLoadListener: RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean{
        // Returning false leaves Glide to apply its usual error or fallback drawable.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean{
        // Returning false lets Glide set the loaded drawable on the target itself.
        return false
    }
}
