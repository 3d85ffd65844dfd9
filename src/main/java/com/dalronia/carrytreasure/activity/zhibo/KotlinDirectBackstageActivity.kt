/*
 * Shows a menu screen whose buttons open other activities, gating two of them on a verification
 * flag and filling one with data from a server response. On creation it reads the cached
 * "auditstatus" value and always posts "livenew-45". It posts "live-46" only when that cached
 * value is empty. The "livenew-45" response sets the test tile's visibility and stores the JSON
 * that the settings button passes on. The "live-46" response sets the flag that the create buttons
 * check. Each request calls refresh(true) before it is sent and refresh(false) when it succeeds or
 * fails, so the buttons are locked only while a request is pending.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version4.DirectMoreActivity
import com.dalronia.carrytreasure.activity.wallet.MyWalletActivity
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW45
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_direct_backstage.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class KotlinDirectBackstageActivity : BaseActivity(), View.OnClickListener {

    var that: Context? = null
    var livenew45: LIVENEW45? = null
    /**
     * Holds the whole "livenew-45" response object and stays null until that request succeeds with
     * status "0".
     */
    var live: JSONObject? = null // the live whose room settings 直播间设置 opens

    /**
     * Compared case-insensitively with "Y" in onClick, so "Y" or "y" unlocks the create buttons,
     * and an empty or any other value shows a toast.
     */
    var isauthentication: String = ""
    var from: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_backstage)
        that = this
        from = intent.getStringExtra("from")
        initViews()
        // A cached non-empty value skips the "live-46" request below, so the stored flag is reused
        // on later launches until something overwrites it.
        isauthentication = sharedPreferences?.decodeString("auditstatus", "") as String
        fetchLiveNew45()
        if (TextUtils.isEmpty(isauthentication)) {
            // 根据这个获取这个用户的实名验证信息
            fetchAuditStatus()
        }

    }
    /**
     *  获取该用户的实名认证信息
     * */
    fun fetchAuditStatus() {
        val json = JSONObject()
        json.put("userid", userid)
        refresh(true)
        ServerApi.postSignedAction("live-46", this, json.toString(), object : ResponseCallback {

            override fun onSuccess(callback: String?) {
                // The spinner is cleared before parsing, so a malformed body, which is caught and
                // ignored below, still unlocks the buttons and leaves the previous flag in place.
                refresh(false)
                try {
                    if (!StringUtils.isEmptyOrNull(callback)) {
                        val jb = JSONObject(callback!!)
                        if (jb.has("status") && "0" == jb.getString("status")) {
                            isauthentication = jb.getString("isauthentication")
                            // Caches the flag under the same key that onCreate reads, so the next
                            // visit does not need this request.
                            sharedPreferences?.encode("auditstatus", isauthentication)
                        } else if (jb.has("msg")) {
                            val msg = jb.getString("msg")
                            ToastUtils.show(msg)
                        }
                    }
                } catch (e: Exception) {

                }
            }

            override fun onFailure(callback: String?) {
                refresh(false)
            }
        })

    }

    /**
     *  调取后台请求数据
     * */
    fun fetchLiveNew45() {
        val json = JSONObject()
        json.put("userid", userid)
        refresh(true)
        ServerApi.postSignedAction("livenew-45", this, json.toString(), object : ResponseCallback {

            override fun onSuccess(callback: String?) {
                refresh(false)
                try {
                    if (!StringUtils.isEmptyOrNull(callback)) {
                        val jb = JSONObject(callback!!)
                        if (jb.has("status") && "0" == jb.get("status")) {
                            livenew45 = JsonParser.fromJson(callback, LIVENEW45::class.java)
                            live = jb
                            // Only an exact uppercase "Y" in showtest shows the test tile, and any
                            // other value, including null, hides it.
                            if ("Y" == livenew45?.showtest) {
                                suitangceshi?.visibility = View.VISIBLE
                            } else {
                                suitangceshi?.visibility = View.GONE
                            }
                        } else if (jb.has("msg")) {
                            val msg = jb.getString("msg")
                            ToastUtils.show(msg)
                        }
                    }
                } catch (e: Exception) {

                }
            }

            override fun onFailure(callback: String?) {
                refresh(false)
            }
        })

    }

    fun initViews() {
        // The layout is used only as a loading indicator. It stays disabled here so a pull gesture
        // cannot start a refresh, and refresh() turns it on just while showing the spinner.
        swipeRereshLayout.setColorSchemeResources(R.color.systemcolor)
        swipeRereshLayout.setProgressViewOffset(false, 0, resources.getDimension(R.dimen.offheight).toInt())
        swipeRereshLayout.isEnabled = false
        btn_back.setOnClickListener(this)
        createzhibo.setOnClickListener(this)
        createxilieke.setOnClickListener(this)
        zhibojian_setting.setOnClickListener(this)
        wojiangdeke.setOnClickListener(this)
        shiyongshouyi.setOnClickListener(this)
        youhuiquan.setOnClickListener(this)
        suitangceshi.setOnClickListener(this)
        shujutongji.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Drops a tap that follows another too quickly, so one press cannot open the same screen
        // twice.
        if (ClickUtils.isFastDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.zhibojian_setting -> {
                // optString returns an empty string for a missing key, so the "1" default for
                // ifshowtime applies only while live is still null. For example, before
                // "livenew-45" succeeds, ifshowtime is "1" and liveid is null. After a response
                // that has no ifshowtime key, it is "".
                startActivity<ZBSettingActivity>(IntentKeys.LIVE_ID to live?.optString("liveid"), "liveuserid" to userid,
                        "livestate" to live?.optString("livestate"), "ifshowtime" to (live?.optString("ifshowtime") ?: "1"))
            }
            R.id.wojiangdeke -> {
                startActivity<DirectMoreActivity>("type" to "4")
            }
            R.id.shiyongshouyi -> {
                startActivity<MyWalletActivity>()
            }
            R.id.youhuiquan -> {
                startActivity<MyCouponActivity>("flag" to 2)
            }
            R.id.createzhibo -> if ("Y".equals(
                    isauthentication,
                    ignoreCase = true
                )
            ) {
                startActivity<CreateDirectActivity>()
            } else {
                ToastUtils.show("创建直播需要实名认证哦~")
            }

            R.id.createxilieke -> if ("Y".equals(
                    isauthentication,
                    ignoreCase = true
                )
            ) {
                startActivity<ZhiBoCreateSeriesActivity>(IntentKeys.EXTRA_TYPE to 1)
            } else {
                ToastUtils.show("创建系列课需要实名认证哦~")
            }

            R.id.shujutongji -> {
                startActivity<HallstestActivity>("flag" to "1")
            }
            R.id.suitangceshi -> {
                startActivity<HallstestActivity>("flag" to 2)
            }
        }
    }

    /**
     * With pd true, the spinner shows and every menu button except btn_back is disabled. With pd
     * false, this is reversed. Both requests call this, so the first one to finish re-enables the
     * buttons even if the other is still pending.
     */
    fun refresh(pd: Boolean) {
        swipeRereshLayout.isEnabled = pd
        swipeRereshLayout.isRefreshing = pd
        createzhibo.isEnabled = !pd
        createxilieke.isEnabled = !pd
        zhibojian_setting.isEnabled = !pd
        shujutongji.isEnabled = !pd
        wojiangdeke.isEnabled = !pd
        shiyongshouyi.isEnabled = !pd
        youhuiquan.isEnabled = !pd
        suitangceshi.isEnabled = !pd
    }
}
