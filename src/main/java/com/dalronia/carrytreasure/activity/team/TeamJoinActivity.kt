/*
 * Collects a name and an optional reason for joining a team, then posts them as a signed "team-24"
 * request together with the team id from the intent and the phone number stored in shared
 * preferences. init wires the clicks, and initData loads the team id and phone. onClick opens
 * input dialogs that fill the name and reason fields, and the join button calls submitJoin only
 * when the name item shows text. The reply goes through request's callback into requestGetData. On
 * code "0" it shows a dialog whose cancel refreshes listeners and closes this screen and
 * TeamRecommendDetailActivity.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ActivityCacheHelper
import unnamed.ApiKeys
import unnamed.ClickUtils
import unnamed.DataCallback
import unnamed.HttpRequest
import unnamed.InputDialog
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.PageActionEvent
import unnamed.StringUtils

class TeamJoinActivity : MyBaseActivity() {
    private var teamId: String? = null
    private var phone: String? = null
    private var name: String? = null
    private var reason: String? = null
    private var dialog:Dialog? = null
    /**
     * Tags the join request so requestGetData's when can route its reply; it is the only code
     * handled there.
     */
    private val requestCode = 2000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_tean_join)
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_title_center)?.text = "申请加入"
        findViewById<ItemView>(R.id.itemview_team_phone)?.moreiconImage?.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.rl_title_back)?.setOnClickListener(this)
        findViewById<ItemView>(R.id.itemview_team_name)?.setOnClickListener(this)
        findViewById<ItemView>(R.id.itemview_team_reason)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_team_join)?.setOnClickListener(this)
    }

    override fun initData() {
        teamId = intent.getStringExtra(ApiKeys.TEAM_ID)
        // Falls back to an empty string when "usernumber" is not stored. The phone item has no
        // click listener and its more icon is hidden, so the user cannot edit it.
        phone = sharedPreferences.getString("usernumber", "")
        findViewById<ItemView>(R.id.itemview_team_phone)?.content  = phone
    }

    override fun onClick(view: View?) {
        // Drops rapid repeated taps before any branch runs, so a double tap cannot open two
        // dialogs or send two join requests.
        if (ClickUtils.isFastClick())
            return
        var text: String? = null
        when (view?.id) {
            R.id.rl_title_back -> finish()
            R.id.tv_team_join -> {
                // Checks the displayed name, not the name field. The name dialog's confirm sets
                // both together, so after any confirm they agree.
                text = findViewById<ItemView>(R.id.itemview_team_name)?.content
                if (StringUtils.isEmptyOrNull(text)) LogUtil.i("请填写姓名") else submitJoin()
            }
            R.id.itemview_team_name -> {
                text = findViewById<ItemView>(R.id.itemview_team_name)?.content
                dialog = dialogHelper.showZhiboInputAdvDialog(this, "姓名", text, "请输入", 1, 0, 20)
                // The listener is set after each dialog opens and replaces the helper's previous
                // one, so confirm writes to the field being edited.
                dialogHelper.setEditDialogListener(object : InputDialog.OnEditDialogListener {
                    override fun onConfirm(dialog: Dialog, ed: EditText) {
                        // Trimming every char up to ' ' turns a name of only spaces into an empty
                        // string, which clears the item so the join check rejects it.
                        name = ed.text.toString().trim { it <= ' ' }
                        if (!StringUtils.isEmptyOrNull(name))
                            findViewById<ItemView>(R.id.itemview_team_name)?.content = name
                        else
                            findViewById<ItemView>(R.id.itemview_team_name)?.content = ""
                        dialog.dismiss()
                    }

                    override fun onCancel(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
            }
            R.id.itemview_team_reason -> {
                val tv = findViewById<TextView>(R.id.tv_team_join_reason)
                dialog = dialogHelper.showZhiboInputAdvDialog(this, "申请理由", tv?.text.toString().trim(), "请输入", 1, 0, 100)
                dialogHelper.setEditDialogListener(object : InputDialog.OnEditDialogListener {
                    override fun onConfirm(dialog: Dialog, ed: EditText) {
                        reason = ed.text.toString().trim { it <= ' ' }
                        // A filled reason hides the item's own line and shows the separator with
                        // the text below it. An empty one restores the original layout and the
                        // "选填" hint.
                        if (!StringUtils.isEmptyOrNull(reason)) {
                            findViewById<ItemView>(R.id.itemview_team_reason)?.showLine = false
                            findViewById<ItemView>(R.id.itemview_team_reason)?.setHint("编辑")
                            findViewById<View>(R.id.view_team_line)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_team_join_reason)?.text = reason
                        } else {
                            findViewById<ItemView>(R.id.itemview_team_reason)?.showLine = true
                            findViewById<ItemView>(R.id.itemview_team_reason)?.setHint("选填")
                            findViewById<View>(R.id.view_team_line)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_team_join_reason)?.text = ""
                        }
                        dialog.dismiss()
                    }

                    override fun onCancel(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
            }
        }
    }


    private fun submitJoin(){
        // With org.json, putting a null value leaves the key out, so a reason that was never
        // entered is not sent.
        val json = JSONObject().apply {
            put(ApiKeys.TEAM_ID,teamId)
            put(ApiKeys.USER_ID,userid)
            put(ApiKeys.NAME,name)
            put(ApiKeys.PHONE,phone)
            put(ApiKeys.REASON,reason)
        }
        request("team-24", requestCode, json.toString())
    }

    fun request(type: String, code: Int, option: String) {
        // With no network this only logs and returns, and requestFaile is not called.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LogUtil.i("当前无网络")
            return
        }
        HttpRequest.postSignedAction(type,
            this,
            option,
            object : DataCallback {
                override fun onSuccess(data: String?) {
                   requestGetData(code, data)
                }

                override fun onFailure(errorString: String?) {
                    requestFaile(code,errorString)
                }


            })
    }

    override fun requestGetData(code: Int, data: String?) {
        try {
            // Null or whitespace replies are ignored. Success needs a "code" equal to "0", and
            // getString also turns a numeric 0 into "0". Any JSON error is caught below and
            // dropped silently.
            if (!StringUtils.isWhitespace(data)) {
                val json = JSONObject(data)
                if (json.has(ApiKeys.CODE) && "0" == json.getString(ApiKeys.CODE)) {
                    when (code) {
                        requestCode -> {
                            dialogHelper?.showApplyTeamDialog(this)
                            dialogHelper?.setDialogListener(object:InputDialog.OnDialogResultListener{
                                // Does nothing, so only the cancel path leaves the screen.
                                override fun onConfirm(dialog: Dialog?, data: String?) {
                                }
                                override fun onCancel(dialog: Dialog?) {
                                    // Posts the update event first so other pages refresh. It then
                                    // closes the detail screen and this one.
                                    EventBus.getDefault().post(PageActionEvent("switch","update"))
                                    ActivityCacheHelper.getInstance().finishActivity(TeamRecommendDetailActivity::class.java)
                                    finish()
                                }

                            })
                        }
                    }
                } else{
                    // getString throws when the message key is missing, and the empty catch
                    // swallows it, so nothing is logged in that case.
                    var info_error = if (!StringUtils.isEmptyOrNull(json.getString(ApiKeys.MESSAGE))) {
                        json.getString(ApiKeys.MESSAGE)
                    } else {
                        "请求数据失败"
                    }
                    LogUtil.i(info_error)
                }
            }
        }catch (e: Exception){

        }
    }

    /**
     * Failures are ignored, and the user gets no feedback.
     */
    override fun requestFaile(code: Int, errorString: String?) {

    }

}
