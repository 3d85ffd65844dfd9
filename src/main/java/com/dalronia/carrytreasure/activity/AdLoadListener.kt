/*
 * Glide listener for the splash image. A failed load sends the guide page straight on. A
 * successful load shows the skip label and starts the countdown. Both callbacks return false, so
 * Glide still applies the result to the target itself.
 */
package com.dalronia.carrytreasure.activity

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.dalronia.saleshelper.R

import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class AdLoadListener(private val activity: GuidePageActivity) : RequestListener<Drawable?> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean):Boolean {
        activity.toNextActivity()
        return false
    }

    override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
    ):Boolean {
        activity.findViewById<TextView>(R.id.jumpNext).visibility = View.VISIBLE
        // timer stays null until GuidePageActivity.onCreate assigns it, and the safe call then
        // starts nothing.
        activity.timer?.start()
        return false
    }
}
