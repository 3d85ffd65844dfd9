/*
 * Shows the feedback screen, and copies the WeChat or email text shown there to the system
 * clipboard when either is tapped. onCreate fetches the ClipboardManager once and hands it to both
 * copy handlers through their click listeners, while the back button closes the screen.
 */
package com.dalronia.carrytreasure.activity.version4

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_feedback.*
import unnamed.LogUtil

class FeedBackActivity : BaseActivity() {

    //点击复制微信客服
    fun copyWechatText(cmb: ClipboardManager, view: View) {
        // Every " 客服" in the shown text is removed before copying, so "abc 客服" is copied as "abc".
        val strWechat = wx_text.text.toString().replace(" 客服", "")
        // 将文本内容放到系统剪贴板里。
        cmb.setPrimaryClip(ClipData.newPlainText(null, strWechat))
        LogUtil.i("已复制到剪切板")
    }

    //点击复制邮箱
    fun copyEmailText(cmb: ClipboardManager, view: View) {
        // 将文本内容放到系统剪贴板里。
        cmb.setPrimaryClip(ClipData.newPlainText(null, email_text.text.toString()))
        LogUtil.i("已复制到剪切板")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        title_tv?.text = "意见反馈"
        // 得到剪贴板管理器
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        head_layout?.setBackgroundColor(ContextCompat.getColor(this@FeedBackActivity,R.color.white))
        btn_back?.setOnClickListener {
            onBackClick(it)
        }
        topline?.visibility = View.GONE
        wx_text?.setOnClickListener {
            copyWechatText(cmb,it)
        }
        email_text.setOnClickListener {
            copyEmailText(cmb,it)
        }
    }

    //返回按钮
    fun onBackClick(view: View) {
        this@FeedBackActivity.finish()
    }

}
