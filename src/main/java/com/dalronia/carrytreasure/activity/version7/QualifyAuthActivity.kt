/*
 * Collects a real name, an ID number and a company for identity verification, then submits them to
 * the server. The fields are prefilled from the launching intent's "company", "name" and "idcard"
 * extras. Tapping the company field opens ChooseCompanyActivity, and the chosen Comp's name is
 * written back into that field. The commit button checks the three fields in order and shows a
 * toast for the first empty one. Only when all three are filled does it call commit, which posts
 * the values and closes the screen on success.
 */
package com.dalronia.carrytreasure.activity.version7

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Comp
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import unnamed.ActivityLauncher
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class QualifyAuthActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qualifyauth)
        findViewById<TextView>(R.id.title_tv).text = "身份认证"
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_auth_commit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_auth_company).setOnClickListener(this)

        // A missing extra yields null, and setText with null leaves the field empty.
        val companyName = intent?.getStringExtra("company")
        val name = intent?.getStringExtra("name")
        val idcard = intent?.getStringExtra("idcard")

        findViewById<EditText>(R.id.et_auth_realname).setText(name)
        findViewById<EditText>(R.id.et_auth_idcardnum).setText(idcard)
        findViewById<TextView>(R.id.tv_auth_company).text = companyName


    }

    override fun onClick(v: View?) {
        // A click arriving too soon after the previous one is ignored.
        if (ClickUtils.isFastClick())
            return
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.tv_auth_company -> {
                val intent = Intent()
                intent.setClass(this, ChooseCompanyActivity::class.java)
                // The picked company comes back through onCompanyResult.
                ActivityLauncher.launch(this, intent, null) { result ->
                    onCompanyResult(result)
                }
            }
            R.id.tv_auth_commit -> {
                // Checks run in order: name, then ID number, then company. Only the first empty
                // field is reported, so filling just the name still stops at the ID number prompt.
                if (StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.et_auth_realname).text.toString())) {
                    ToastUtils.show("请输入真实姓名")
                } else if (StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.et_auth_idcardnum).text.toString())) {
                    ToastUtils.show("请输入证件号码")
                } else if (StringUtils.isEmptyOrNull(findViewById<TextView>(R.id.tv_auth_company).text.toString())) {
                    ToastUtils.show("请选择所属公司")
                } else {
                    commit()
                }
            }
        }
    }

    private fun onCompanyResult(result: ActivityResult) {
        // The company field changes only on RESULT_OK with data that carries a Comp under "comp".
        // A cancel, or an extra of another type, keeps the current company.
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val data = result.data
            val comp = data?.getSerializableExtra("comp") as? Comp
            if (comp != null) {
                findViewById<TextView>(R.id.tv_auth_company).text = comp.compname
            }
        }
    }

    fun commit() {
        // Sends the three field values untrimmed, under the keys "company", "idCard" and
        // "realName".
        val jsonParams = JsonParser.createParams()
        jsonParams.put("company", findViewById<TextView>(R.id.tv_auth_company).text.toString())
        jsonParams.put("idCard", findViewById<EditText>(R.id.et_auth_idcardnum).text.toString())
        jsonParams.put("realName", findViewById<EditText>(R.id.et_auth_realname).text.toString())
        ServerApi.request("train-08",
                this,
                jsonParams.toString(),
                object : ResponseCallback {
                    override fun onSuccess(result: String?) {
                        // An empty success body shows nothing and leaves the screen open.
                        if (!StringUtils.isEmptyOrNull(result)) {
                            val baseInfo: BaseInfo? = JsonParser.parse(result, BaseInfo::class.java)
                            // The screen finishes only when isSuccess is true.
                            if (baseInfo?.isSuccess == true) {
                                ToastUtils.show("身份认证成功")
                                finish()
                            } else {
                                // A response that does not parse reaches here with a null baseInfo
                                // and shows the generic failure message.
                                ToastUtils.show(baseInfo?.msg ?: "身份认证失败")
                            }
                        }
                    }

                    // A failed request shows the generic failure message and keeps the screen open
                    // with the entered values.
                    override fun onFailure(error: String?) {
                        ToastUtils.show("身份认证失败")
                    }
                })
    }
}
