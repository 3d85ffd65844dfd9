/*
 * Takes the downloaded bitmap, draws the QR code from qrurl onto it and saves it under the name
 * built from picurl and qrurl. It then recycles the composed bitmap and reports the download with
 * a toast.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.content.Context
import android.graphics.Bitmap

import unnamed.BitmapCallback
import unnamed.BitmapUtils
import unnamed.StringUtils
import unnamed.ToastUtil

class SaveBitmapCallback(val context: Context, val qrurl:String?, val picurl:String?) : BitmapCallback {
    override fun onLoaded(bitmap: Bitmap?) {
        val result = BitmapUtils.composeQrCode(context, bitmap, qrurl)
        val extension = StringUtils.getExtension(picurl, "image")
        val path = StringUtils.buildFileName(picurl, qrurl)
        BitmapUtils.saveBitmap(context, result, path + extension)
        result?.recycle()
        ToastUtil.show("图片已下载")
    }

    override fun onFailure(errmsg: String?) {

    }
}
