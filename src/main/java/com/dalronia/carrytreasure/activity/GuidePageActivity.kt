/*
 * Runs the splash screen. It first checks the stored privacy consent, showing a policy dialog if
 * needed, then asks the server (sys-01) whether a launch image should be shown. No network, an
 * empty or non-"0" reply, an error, a failed image load and a disabled image all end in
 * toNextActivity, which opens HomePageActivity. Once the image loads, AdLoadListener starts the
 * four-second timer. Its finish or the skip label moves on, and so does a click on the image when
 * a bannertype is set. Fields filled from the reply are read later by that click handler.
 */
package com.dalronia.carrytreasure.activity

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Sys01Info
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.saleshelper.R
import com.umeng.commonsdk.UMConfigure

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import unnamed.AppLinkNavigator
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ImageSaver
import unnamed.JsonParser
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringExt
import unnamed.StringUtils

/**
 * 闪屏页面及跳转
 */
class GuidePageActivity : BaseActivity(), View.OnClickListener {


    @JvmField
    var timer: CountDownTimer? = null
    /**
     * "SSBD" preferences hold privatestatus, the consent flag read in onCreate and written by the
     * dialog buttons.
     */
    var sp: SharedPreferences? = null
    /**
     * Holds only the countInstall flag, so the install event is logged once per install.
     */
    private var newInstallSp: SharedPreferences? = null
    var isshow: String = ""//是否显示开屏
    var desurl: String? = ""//点击跳转链接
    var picurl: String = ""//开屏图片
    var isShare: String = "N"//是否允许分享
    var sharevalue: String? = ""//分享数据
    var needlogin: String? = ""//是否要登录
    var extra: String? = ""
    var bannertype: String? = ""//类型
    var value: String? = ""//值
    var dialog: Dialog? = null
    /**
     * Dismisses the dialog on any click. Both buttons then call loadSysInfo, so the splash
     * continues either way, but only agreeing reports the grant to UMConfigure and initialises the
     * app.
     */
    var listener = View.OnClickListener { v ->
        dialog?.dismiss()
        when (v.id) {


            R.id.not_agree_btn //不同意
            -> {
                // This local shadows the field, and commit writes synchronously before loadSysInfo
                // runs.
                val sp = sp?.edit()
                sp?.putString("privatestatus", "N")
                sp?.commit()
                loadSysInfo()
            }
            R.id.agree_btn -> {
                UMConfigure.submitPolicyGrantResult(this@GuidePageActivity, true)
                val sp = sp?.edit()
                sp?.putString("privatestatus", "Y")
                sp?.commit()
                AppApplication.getApp().initApp()
                loadSysInfo()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guidepage)
        setHeaderViewGone(true)
        Logger.log("HomePageLog", "HomePage to this")
        sp = getSharedPreferences("SSBD", MODE_PRIVATE)
        newInstallSp = getSharedPreferences("new_install", MODE_PRIVATE)
        findViewById<TextView>(R.id.jumpNext).setOnClickListener(this)
        // Drawable alpha runs 0–255, so 100 leaves the label background partly transparent.
        findViewById<TextView>(R.id.jumpNext).background.alpha = 100
        val layoutparams: FrameLayout.LayoutParams = findViewById<TextView>(R.id.jumpNext).layoutParams as FrameLayout.LayoutParams
        // Places the skip label 5dp below the status bar.
        layoutparams.topMargin = getStatusBarHeight() + DensityUtil.dpToPx(this, 5f)
        findViewById<TextView>(R.id.jumpNext).layoutParams = layoutparams
        // Counts 4000 ms in 1000 ms steps. The label uses integer division, so 2500 ms left reads
        // "2s跳过".
        timer = object : CountDownTimer(4000, 1000) {
            override fun onTick(millis: Long) {
                findViewById<TextView>(R.id.jumpNext).text =
                        "${millis / 1000}s跳过"
            }

            override fun onFinish() {
                if (!isFinishing || !isDestroyed) {
                    toNextActivity()
                }
            }
        }
        // A missing value defaults to "N", so the dialog appears on first launch and only an exact
        // "Y" skips it.
        if ("Y" != sp?.getString("privatestatus", "N")) {
            dialog = ImageSaver.createPolicyDialog(this, listener)
            dialog?.show()
        } else {
            loadSysInfo()
        }
        // Runs whether or not the dialog was shown.
        ServerApi.updateCommonData(this)
    }


    fun loadSysInfo() {
        // Offline, no request is made and the page moves straight on.
        if (!NetworkUtils.isConnected(this)) {
            toNextActivity()
            return
        }

        Logger.log("HomePageLog", "==start==")
        //加载启动页
        val `object` = JSONObject()
        `object`.put("userid", getUserid())
        `object`.put("platform", "android")
        `object`.put("device", "iPhoneX")
        ServerApi.postSignedData("sys-01", this, `object`.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                Logger.log("HomePageLog", "==end==")
                if (!StringUtils.isEmptyOrNull(data)) {
                    val sys01Info: Sys01Info? = JsonParser.parse(data, Sys01Info::class.java)
                    // The fields are copied only when the reply parses and its status is "0".
                    if (sys01Info != null && "0" == sys01Info.status) {
                        desurl = sys01Info.desurl
                        // A missing isshow or picurl reads as empty and a missing isShare as "N".
                        isshow = sys01Info.isshow ?: ""
                        picurl = sys01Info.picurl ?: ""
                        needlogin = sys01Info.needlogin
                        bannertype = sys01Info.bannertype
                        value = sys01Info.value
                        isShare = sys01Info.isShare ?: "N"
                        sharevalue = sys01Info.sharevalue
                        // The image shows only when picurl is non-empty and isshow matches "Y" as
                        // StringExt.equalsIgnoreCase judges it.
                        if (StringUtils.isEmptyOrNull(picurl) || !StringExt.equalsIgnoreCase("Y", isshow, true)) {
                            toNextActivity()
                        } else {
                            // The height is the screen minus 110dp. AdLoadListener then either
                            // starts the timer or moves on.
                            ImageLoader.loadWithCallback(picurl, R.color.color_f5f5f5, DensityUtil.getScreenWidth(this@GuidePageActivity), DensityUtil.getScreenHeight(this@GuidePageActivity) - DensityUtil.dpToPx(this@GuidePageActivity, 110f), findViewById(R.id.ad_pic), AdLoadListener(this@GuidePageActivity))

                            findViewById<ImageView>(R.id.ad_pic).setOnClickListener {
                                // With no bannertype, the click does nothing and the countdown
                                // keeps running.
                                if (!StringUtils.isEmptyOrNull(bannertype)) {
                                    // Cancelled first so onFinish cannot open the home page after
                                    // the banner navigation.
                                    timer?.cancel()
                                    val team02Bean = Team02Bean()
                                    // Logs desurl, or value when desurl is empty.
                                    ServerApi.logEvent(this@GuidePageActivity, "8-6-3", "", if (StringUtils.isEmptyOrNull(desurl)) value else desurl)
                                    team02Bean.type = bannertype
                                    team02Bean.sharevalue = sharevalue
                                    team02Bean.desurl = desurl
                                    team02Bean.isshare = isShare
                                    //如果包含*，切分，取第一个值
                                    if (value?.contains("*") == true) {
                                        team02Bean.inforid = value?.split("*")?.get(0)
                                    } else {
                                        team02Bean.inforid = value
                                    }
                                    team02Bean.needlogin = needlogin
                                    team02Bean.value = value
                                    AppLinkNavigator.handleBannerClick(this@GuidePageActivity, getUserid(), team02Bean, "", "", "", "")
                                    // This path finishes without toNextActivity, so no install
                                    // count or RefreshEvent2 is sent.
                                    finish()
                                }
                            }
                        }
                    } else {
                        toNextActivity()
                    }
                } else {
                    toNextActivity()
                }
            }

            override fun onError(data: String) {
                toNextActivity()
            }
        })
    }


    /**
     * 首次进入时记录一次新用户安装量，然后进入首页并关闭闪屏页
     */
    fun toNextActivity() {
        // The first call finds countInstall false, sets it, and logs the install. Later calls skip
        // this block.
        if (newInstallSp != null && !newInstallSp!!.getBoolean("countInstall", false)) {
            newInstallSp!!.edit()!!.putBoolean("countInstall", true)!!.commit()
            ServerApi.logSimpleEvent(this@GuidePageActivity, "7-5-128")
        }
        EventBus.getDefault().post(RefreshEvent2(true, "pushClick"))
        startActivity(android.content.Intent(this, HomePageActivity::class.java).putExtra("upStep", "guidePage"))
        finish()
        // Called after finish so the fade applies to this page's exit.
        overridePendingTransition(R.anim.fade_guidepage, R.anim.hold_guidepage)
    }

    override fun onClick(v: View) {

        // Repeated taps within ClickUtils' interval are ignored.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v.id) {
            R.id.jumpNext -> {
                // Cancelled so onFinish does not call toNextActivity a second time.
                timer?.cancel()
                toNextActivity()
            }
        }
    }

}
