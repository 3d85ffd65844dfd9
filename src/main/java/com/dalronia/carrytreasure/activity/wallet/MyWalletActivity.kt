/*
 * Shows the wallet header and the pending-earnings list for a logged-in user. onCreate sends a
 * user without an id to the login transition with a route name and then closes. Otherwise it wires
 * the buttons and mounts WalletFragment once, while onResume reloads the header through loadWallet
 * on every return. Taps only open other screens; no amount is changed here.
 */
package com.dalronia.carrytreasure.activity.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW12
import com.dalronia.carrytreasure.fragment.version4.WalletFragment
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * My wallet (me tab services, lecturer backstage "收益", the "mywallet" login route, banner type 59).
 * The header comes from "livenew-12" (LIVENEW12: total income, withdrawable and withdrawn amounts);
 * below it WalletFragment lists the pending earnings ("livenew-124"). From here the user withdraws
 * (WithdrawApplyActivity), sees past withdrawals (WithdrawaledActivity) and the earnings by kind
 * (TotalProfitActivity).
 */
class MyWalletActivity : BaseActivity(), View.OnClickListener {

    private var info: LIVENEW12? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning right after finish keeps the layout and the fragment from being set up for a
        // user without an id.
        if (StringUtils.isEmptyOrNull(getUserid())) {
            val loginData = LoginData()
            loginData.toNext = "mywallet"
            startActivity(Intent(this, TransitionActivity::class.java).putExtra("loginData", loginData))
            finish()
            return
        }
        setContentView(R.layout.my_wallet_activity)
        findViewById<TextView>(R.id.title_tv)?.text = "我的钱包"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.wallet_withdraw)?.setOnClickListener(this)
        findViewById<TextView>(R.id.wallet_withdraw_records)?.setOnClickListener(this)
        findViewById<View>(R.id.wallet_total_income_layout)?.setOnClickListener(this)

        // The pending-earnings list: any page other than "totalProfit" lists "livenew-124".
        val fragment = WalletFragment()
        val args = Bundle()
        args.putString("page", "wallet")
        args.putString("tab", "all")
        fragment.arguments = args
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, at the cost of that fragment not being restored.
        supportFragmentManager.beginTransaction().replace(R.id.wallet_list_container, fragment)
            .commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // Coming back from a withdrawal changes the amounts, so the header is reloaded each time.
        if (!StringUtils.isEmptyOrNull(getUserid())) loadWallet()
    }

    private fun loadWallet() {
        val params = JSONObject()
        params.put("userid", getUserid())
        ServerApi.postSignedAction("livenew-12", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // An empty reply, or one the parser cannot read, leaves the previous amounts on
                // screen without any message.
                if (StringUtils.isEmptyOrNull(data)) return
                val result = JsonParser.fromJson(data, LIVENEW12::class.java) ?: return
                // Only status "0" updates info and the three amounts. Any other status shows the
                // server message if there is one.
                if ("0" == result.status) {
                    info = result
                    findViewById<TextView>(R.id.wallet_total_income)?.text = StringUtils.formatPriceText(result.allincome)
                    findViewById<TextView>(R.id.wallet_settle_amount)?.text = StringUtils.formatPriceText(result.settleamount)
                    findViewById<TextView>(R.id.wallet_withdrawn)?.text = StringUtils.formatPriceText(result.withdrawal)
                } else if (!StringUtils.isEmptyOrNull(result.msg)) {
                    ToastUtils.show(result.msg)
                }
            }

            override fun onFailure(error: String?) {
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view is ignored, and so are taps that ClickUtils.isFastClick flags, so a fast
        // double tap cannot open two withdraw screens.
        if (v == null || ClickUtils.isFastClick()) return
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.wallet_withdraw -> startActivity(Intent(this, WithdrawApplyActivity::class.java))
            R.id.wallet_withdraw_records -> startActivity(Intent(this, WithdrawaledActivity::class.java))
            // Position 0 opens the first tab of TotalProfitActivity, the "all" kind.
            R.id.wallet_total_income_layout ->
                startActivity(Intent(this, TotalProfitActivity::class.java).putExtra("position", 0))
        }
    }
}
