/*
 * Decides which login screen to open while a loading dialog is shown. When the SDK's cached
 * pre-login result is not valid, ePreLogin runs with a 10000 timeout: success stores the gyuid and
 * opens ELoginActivity, and failure opens LoginActivity. A valid cached result opens
 * ELoginActivity at once. Each path hides the dialog, passes loginData on, finishes and applies
 * the fade/hold animation.
 */
package com.dalronia.carrytreasure.activity.version5.elogin

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.LoginActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore

class TransitionActivity :BaseActivity() {
    private var loginData:LoginData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jump)
        loginData = if (intent.hasExtra("loginData"))
            // A missing extra becomes a new LoginData, so the next screen always receives one.
            intent.getSerializableExtra("loginData") as LoginData
        else LoginData()
        // The header is hidden; the only control left is btn_back, which closes the screen.
        findViewById<RelativeLayout>(R.id.head_layout).visibility = View.GONE
        //返回退出
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackClick(it)
        }
        showLoadingDialog()
        if (!GYManager.getInstance().isPreLoginResultValid) {
            //预登录
            GYManager.getInstance().ePreLogin(10000,
                object : GyCallBack {
                    override fun onSuccess(gyResponse: GYResponse) {
                        // Saved to AppCacheStore for later use.
                        AppCacheStore.saveEloginGyUid(gyResponse.gyuid)
                        cancelLoadingDialog()
                        startActivity<ELoginActivity>("loginData" to loginData)
                        finish()
                        // Called right after finish so the fade/hold animation applies to this
                        // switch.
                        overridePendingTransition(R.anim.fade, R.anim.hold)
                    }

                    override fun onFailed(
                        gyResponse: GYResponse
                    ) {
                        cancelLoadingDialog()
                        startActivity<LoginActivity>(
                            "loginData" to loginData
                        )
                        finish()
                        overridePendingTransition(R.anim.fade, R.anim.hold)
                    }
                })
        } else {
            cancelLoadingDialog()
            startActivity<ELoginActivity>("loginData" to loginData)
            finish()
            overridePendingTransition(R.anim.fade, R.anim.hold)
        }
    }

    private fun onBackClick(view:View){
        finish()
    }
}
