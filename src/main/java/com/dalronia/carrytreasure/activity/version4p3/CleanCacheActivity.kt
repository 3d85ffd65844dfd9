/*
 * Shows three cache-size readouts (total, picture/other and audio) and clears them when their
 * buttons are tapped. onCreate registers this activity as the listener for the four buttons and
 * fills the readouts through refreshCacheSizes, and onClick dispatches by view id. Each clear
 * button first compares its own readout text with "0K". When they match it only shows a toast and
 * does not clear, so the displayed text also serves as the "already empty" state.
 */
package com.dalronia.carrytreasure.activity.version4p3

import android.os.Bundle
import android.view.View

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.utils.CacheUtils
import com.dalronia.saleshelper.R
import com.tencent.smtt.sdk.QbSdk

import kotlinx.android.synthetic.main.activity_cleancache.*

import unnamed.ClickUtils
import unnamed.ToastUtils

class CleanCacheActivity : BaseActivity(), View.OnClickListener {

    /**
     * Re-reads all three sizes from CacheUtils, so clearing a single category also lowers the
     * total readout.
     */
    fun refreshCacheSizes() {
        total_cache.text = CacheUtils.getTotalCacheSize(this)
        pic_other_cache.text = CacheUtils.getOtherCacheSizeText(this)
        audio_cache.text = CacheUtils.getAudioCacheSizeText(this)
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtils reports as too fast are ignored, so a double tap cannot run a clear
        // twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.clean_allcache -> {
                QbSdk.clearAllWebViewCache(this, true)
                if ("0K" == total_cache.text.toString()) {
                    ToastUtils.showToast("已清理干净")
                } else {
                    CacheUtils.clearAllCache(this)
                    // The readouts are set to "0K" directly instead of being re-read, so the next
                    // tap on any clear button takes the toast branch.
                    total_cache.text = "0K"
                    pic_other_cache.text = "0K"
                    audio_cache.text = "0K"
                }
            }
            R.id.clean_othercache -> {
                QbSdk.clearAllWebViewCache(this, true)
                if ("0K" == pic_other_cache.text.toString()) {
                    ToastUtils.showToast("已清理干净")
                } else {
                    CacheUtils.clearOtherCache(this)
                    refreshCacheSizes()
                }
            }
            // Unlike the other two clear buttons, this branch does not clear the WebView cache.
            R.id.clean_audiocache -> {
                if ("0K" == audio_cache.text.toString()) {
                    ToastUtils.showToast("已清理干净")
                } else {
                    CacheUtils.clearAudioCache(this)
                    refreshCacheSizes()
                }
            }
            R.id.btn_back -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleancache)
        btn_back.setOnClickListener(this)
        clean_allcache.setOnClickListener(this)
        clean_othercache.setOnClickListener(this)
        clean_audiocache.setOnClickListener(this)
        title_tv.text = "清理占用空间"
        refreshCacheSizes()
    }

}
