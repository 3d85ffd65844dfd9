package com.dalronia.carrytreasure.activity.aboutusmvp

import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_aboutus.*
import org.jetbrains.anko.startActivity
import unnamed.ApiConfig
import unnamed.AboutUsPresenter
import unnamed.AboutUsView
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.ClickableColorSpan
import unnamed.ToastUtils
import java.util.Calendar

class AboutUsActivity : BaseActivity(), AboutUsView,View.OnClickListener {

    var aboutUsPresenter: AboutUsPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aboutus)
        // The presenter is created before any listener is set, so the `?.` calls in onClick find
        // it.
        aboutUsPresenter = AboutUsPresenter(this)
        aboutus_close.setOnClickListener(this)
        web_add.setOnClickListener(this)
        socialAccount.setOnClickListener(this)
        kefuQQ.setOnClickListener(this)
        kefuWx.setOnClickListener(this)
        version.text = "V " + AppUtils.getVersionName(this)
        // Assigning flags replaces all earlier paint flags, leaving only underline and anti-alias.
        web_add.paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //下划线
        web_add.paint.isAntiAlias = true //抗锯齿
        copyright.text = "Copyright © 2015-" + Calendar.getInstance().get(Calendar.YEAR)
        // The spans are placed on the trimmed text, so their indexes refer to that string and not
        // to the layout text.
        val text = user_protocol.text.toString().trim()
        val spannableString2 = SpannableString(text)
        // Index1 is the first 《 and Index2 is the last. Each span covers six characters starting
        // at its marker. For example, a marker at index 7 gives a span from 7 to 13, with the end
        // excluded.
        val Index1 = text.indexOf("《")
        val Index2 = text.lastIndexOf("《")
        spannableString2.setSpan(
            ClickableColorSpan(View.OnClickListener { openUserAgreement(it) }, "#7a71d5", false),
            Index1, Index1 + 5 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString2.setSpan(
            ClickableColorSpan(View.OnClickListener { openPrivacyPolicy(it) }, "#7a71d5", false),
            Index2, Index2+ 5 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        user_protocol.text = spannableString2
        // Without LinkMovementMethod, taps on the clickable spans are not dispatched to their
        // listeners.
        user_protocol.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun showToast() {
        ToastUtils.show("已复制到剪切板")
    }

    private fun openUserAgreement(view: View) {
        val H5URL=  ApiConfig.getH5BaseUrl()+"/agreement/agreement.html"
        startActivity<BBWebActivity>("url" to H5URL,"title" to "h5page", "needLogin" to false)
    }

    private fun openPrivacyPolicy(view: View) {
        val H5URL=  ApiConfig.getH5BaseUrl()+"/agreement/privacypolicy.html"
        startActivity<BBWebActivity>("url" to H5URL,"title" to "h5page", "needLogin" to false)
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.aboutus_close->finish()
            // Each contact label copies its own trimmed text.
            R.id.socialAccount->aboutUsPresenter?.copyToClipboard(this,socialAccount.text.toString().trim())
            R.id.web_add->aboutUsPresenter?.openWebsite(this,"https://www.sample-site.example")
            R.id.kefuQQ->aboutUsPresenter?.copyToClipboard(this,kefuQQ.text.toString().trim())
            R.id.kefuWx->aboutUsPresenter?.copyToClipboard(this,kefuWx.text.toString().trim())
        }
    }
}
