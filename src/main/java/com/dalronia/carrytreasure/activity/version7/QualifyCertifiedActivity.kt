/*
 * Shows the certification details for one level. onCreate reads the levelId extra, then request
 * posts it under "train-19" and fills six text views from the parsed QualifyCertify reply. An
 * empty result, a reply whose isSuccess is false, and a transport failure all end in setErrorPage.
 * Its retry action puts the state view back and calls request again, so the screen can cycle
 * between error and reload until a call succeeds.
 */
package com.dalronia.carrytreasure.activity.version7

import android.os.Bundle
import android.view.View
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.version7.QualifyCertify
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_qualifycertified.*
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class QualifyCertifiedActivity : BaseActivity(), View.OnClickListener{
    /**
     * Holds 0 when the extra is absent, because getIntExtra falls back to its default. The value
     * is sent to the server unchanged.
     */
    var levelId : Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qualifycertified)
        btn_back.setOnClickListener(this)
        title_tv.text = "认证信息"
        levelId = intent?.getIntExtra("levelId",0)
        request()
    }

    fun request() {
        // The state set here is changed back to 0 in both callbacks, so it is reset whichever way
        // the call ends.
        multiStateView.viewState = 3
        val params = JsonParser.createParams()
        params.put("levelId",levelId)
        ServerApi.postSignedData("train-19",this,params.toString(),object : ResponseCallback{
            override fun onSuccess(result: String?) {
                multiStateView.viewState = 0
                when {
                    StringUtils.isEmptyOrNull(result) -> {
                        ToastUtils.showToast("出错了~")
                        setErrorPage()
                    }
                    else -> {
                        JsonParser.parseResult(result, QualifyCertify::class.java).let {
                            when (it.isSuccess()) {
                                true -> {
                                    // Each view shows a fixed placeholder when
                                    // StringUtils.isEmptyOrNull reports its field empty, and
                                    // otherwise shows the field itself. The same rule applies to
                                    // all six fields.
                                    tv_certified_name.text  = if (StringUtils.isEmptyOrNull(it.data?.userName)) "未上传" else it.data?.userName
                                    tv_certified_careernum.text   = if (StringUtils.isEmptyOrNull(it.data?.licenseNum)) "未上传" else it.data?.licenseNum
                                    tv_certified_cardtype.text   = if (StringUtils.isEmptyOrNull(it.data?.idType)) "未上传" else it.data?.idType
                                    tv_certified_cardnum.text  = if (StringUtils.isEmptyOrNull(it.data?.idCard)) "未上传" else it.data?.idCard
                                    tv_certified_area.text = if (StringUtils.isEmptyOrNull(it.data?.area)) "未上传" else it.data?.area
                                    tv_certified_company.text = if (StringUtils.isEmptyOrNull(it.data?.company)) "未上传" else it.data?.company
                                }
                                else -> {
                                    // The server's message is toasted only when one was sent, but
                                    // the error page is shown in either case.
                                    it.msg?.let { ToastUtils.showToast(it) }
                                    setErrorPage()
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(result: String?) {
                multiStateView.viewState = 0
                ToastUtils.showToast("出错了~")
                setErrorPage()
            }
        })
    }

    fun setErrorPage(){
        // The retry lambda repeats the state change and the request, so every retry resends the
        // levelId read in onCreate.
        ViewUtils.showError(multiStateView) {
            multiStateView.viewState = 3
            request()
        }
    }

    override fun onClick(v: View?) {
        // Clicks that ClickUtils.isFastClick reports as too quick are dropped before any action is
        // taken.
        if (ClickUtils.isFastClick()) return
        when(v?.id){
            R.id.btn_back->{
                finish()
            }
        }
    }
}
