/*
 * Lets the user turn two poster options on or off, the QR code and personal information, for the
 * class given by the "classid" extra. Each option is stored as "Y" or "N". onCreate shows a
 * loading overlay and calls loadSettings, which posts "tool-09" and copies the server values into
 * the switches and their icons. Tapping a switcher only flips the local field and icon; nothing is
 * sent until confirm calls saveSettings. That method posts "tool-10" with both values and, on
 * status "0", posts a RefreshEvent2 on EventBus and closes.
 */
package com.dalronia.carrytreasure.activity.version5

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class PosterSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Sent as "classid" with both requests; becomes null if the intent has no such extra.
     */
    private var classId: String? = ""
    /**
     * QR flag sent as "qrcode"; it starts as "Y" until loadSettings replaces it with the server
     * value.
     */
    private var qrCodeSwitch: String? = "Y"
    /**
     * Personal-information flag sent as "personinform", with the same default and loading rules as
     * qrCodeSwitch.
     */
    private var personInformSwitch: String? = "Y"
    private var classType: String? = ""
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            // 防止过快点击
            return
        }
        val id = v?.id
        if (id == R.id.btn_back) {
            finish()
        } else if (id == R.id.btn_confirm) {
            saveSettings()
        } else if (id == R.id.qr_switcher) {
            // Toggle rule: "Y" becomes "N", and any other value, including a null from the server,
            // becomes "Y" with the open icon.
            if ("Y" == qrCodeSwitch) {
                qrCodeSwitch = "N"
                findViewById<ImageView>(R.id.qr_switcher).setImageResource(R.drawable.user_set_close)
            } else {
                qrCodeSwitch = "Y"
                findViewById<ImageView>(R.id.qr_switcher).setImageResource(R.drawable.user_set_open)
            }
        } else if (id == R.id.user_switcher) {
            if ("Y" == personInformSwitch) {
                personInformSwitch = "N"
                findViewById<ImageView>(R.id.user_switcher).setImageResource(R.drawable.user_set_close)
            } else {
                personInformSwitch = "Y"
                findViewById<ImageView>(R.id.user_switcher).setImageResource(R.drawable.user_set_open)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_postersetting)
        findViewById<TextView>(R.id.title_tv).text = "设置"
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.qr_switcher).setOnClickListener(this)
        findViewById<ImageView>(R.id.user_switcher).setOnClickListener(this)

        //获取传入的参数
        classType = intent?.getStringExtra("classtype")
        classId = intent?.getStringExtra("classid")

        // With classtype "2" the QR row is hidden, but saveSettings still sends qrCodeSwitch with
        // whatever value it holds.
        if("2" == classType){
            findViewById<LinearLayout>(R.id.qr_layout).visibility=View.GONE
        }
        // The overlay covers the form until a loadSettings callback hides it.
        findViewById<View>(R.id.loading_page).visibility = View.VISIBLE
        //获取后台默认值
        loadSettings()
    }

    /**
     * Asks the server for this user's saved switches for classId, then updates both the fields and
     * the icons inside the response callback.
     */
    fun loadSettings() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("classid", classId)
        ServerApi.postSignedCommand("tool-09", this, jsonObject.toString(), object : ResponseCallback{
            override fun onSuccess(response: String?) {
                if (StringUtils.isEmptyOrNull(response)) {
                    return
                }
                val tool03Info = JsonParser.fromJson(response, Tool03Info::class.java)
                // Only status "0" applies server values; any other status leaves the "Y" defaults
                // and the icons from the layout.
                if (tool03Info != null && "0" == tool03Info.status) {
                    qrCodeSwitch = tool03Info.qrcode
                    personInformSwitch = tool03Info.personinform
                    // Any value other than "Y", null included, shows the closed icon.
                    if ("Y" == qrCodeSwitch) {
                        findViewById<ImageView>(R.id.qr_switcher).setImageResource(R.drawable.user_set_open)
                    } else {
                        findViewById<ImageView>(R.id.qr_switcher).setImageResource(R.drawable.user_set_close)
                    }

                    if ("Y" == personInformSwitch) {
                        findViewById<ImageView>(R.id.user_switcher).setImageResource(R.drawable.user_set_open)
                    } else {
                        findViewById<ImageView>(R.id.user_switcher).setImageResource(R.drawable.user_set_close)
                    }

                }
                // Hides the overlay whether or not the status was "0".
                findViewById<View>(R.id.loading_page).visibility = View.GONE
            }

            override fun onFailure(response: String?) {
                findViewById<View>(R.id.loading_page).visibility = View.GONE
            }


        })
    }

    /**
     * Sends the current local flags. The screen closes only after the server confirms, so on an
     * error the user's choices stay on screen.
     */
    fun saveSettings() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("classid", classId)
        jsonObject.put("qrcode", qrCodeSwitch)
        jsonObject.put("personinform", personInformSwitch)
        ServerApi.postSignedCommand("tool-10", this, jsonObject.toString(), object : ResponseCallback{
            override fun onSuccess(response: String?) {
                if (StringUtils.isEmptyOrNull(response)) {
                    return
                }
                val baseInfo = JsonParser.fromJson(response, BaseInfo::class.java)
                if ("0" == baseInfo?.status) {
                    // The event carries both saved flags, so listeners receive the new values
                    // along with the "refreshPosterSetting" tag.
                    val event = RefreshEvent2(true, "refreshPosterSetting")
                    event.setQrCode(qrCodeSwitch)
                    event.setPersonInform(personInformSwitch)
                    EventBus.getDefault().post(event)
                    finish()
                } else {
                    // Any status but "0" shows the server msg; a null body or msg shows nothing.
                    baseInfo?.msg?.let { ToastUtils.showToast(it) }
                }
            }

            // On a transport failure nothing is shown and the screen stays open, so confirm can be
            // tapped again.
            override fun onFailure(response: String?) {}

        })
    }
}
