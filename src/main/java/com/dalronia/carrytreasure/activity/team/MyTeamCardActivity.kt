/*
 * Lets the user edit the name shown on their team card. It reads the current name and member id
 * from the launching intent and fills an edit box capped at 20 characters. On confirm it posts the
 * new name with the team, user and member ids to the "team-10" action. A status of "0" posts an
 * EventInfo with the new name and member id over EventBus and closes the screen, while backing out
 * after an edit asks for confirmation first. The swipe layout only serves as a busy spinner, on
 * during the request and off in either callback.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.EventInfo
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_my_team_card.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AppSettings
import unnamed.ConfirmPopup
import unnamed.DataCallback
import unnamed.HttpRequest
import unnamed.KeyboardUtils
import unnamed.LogUtil
import unnamed.StringUtils

class MyTeamCardActivity : BaseActivity() {
    var lastname: String? = ""
    var memberid: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team_card)
        // Both extras must be read before initView, which uses lastname to prefill the box and
        // later to detect unsaved edits.
        lastname = intent?.getStringExtra("lastname")
        memberid = intent?.getStringExtra("memberid")
        initView()
    }

    fun initView() {
        swipelayout?.setColorSchemeResources(R.color.textColor)
        swipelayout?.setProgressViewOffset(false, 0, 200)
        // Kept disabled so pull gestures do nothing; updateUsername switches it on only to show
        // the spinner during the request.
        swipelayout?.isEnabled = false
        swipelayout?.isRefreshing = false
        btn_back.setOnClickListener {
            handleBackClick(it)
        }
        title_tv.text = "我的团队名片"
        val name = if(StringUtils.isEmptyOrNull(lastname)){"" }else{ lastname}
        team_card_name?.setText(name)
        if(!StringUtils.isEmptyOrNull(name)){
            team_card_name?.setSelection(name?.length!!)
        }

        team_card_name?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               // The test counts trimmed length but the cut keeps the first 20 raw characters, so
               // pasting 25 characters leaves the first 20 with the cursor at the end. The setText
               // call re-enters this watcher, which then sees 20 or fewer and stops.
               if(s.toString().trim().length>20){
                   LogUtil.i("最多20个字")
                   team_card_name?.setText(team_card_name?.text?.subSequence(0,20)?.toString())
                   team_card_name?.setSelection(20)
               }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        confirm.setOnClickListener { handleConfirmClick(it) }
        KeyboardUtils.setupAutoHide(team_card_name,this)
    }

    /**
     * 保存按钮点击
     */
    fun handleConfirmClick(v:View){
       val tname =  team_card_name?.text?.toString()
        // Empty or null names are rejected; the length check repeats the watcher's limit on the
        // untrimmed text.
        if(StringUtils.isEmptyOrNull(tname)){
            LogUtil.i("请输入名称")
        }else if(tname?.length!!>20){
            LogUtil.i("名称最多20个字")
        }else{
            KeyboardUtils.hideKeyboard(this)
            updateUsername(tname)
        }
    }

    /**
     * 更改团队名片展现名
     */
    fun updateUsername(b:String?){
        swipelayout?.isEnabled = true
        swipelayout?.isRefreshing = true
        val postData = JSONObject()
        postData.put("teamid",AppSettings.getUserTeamId())
        // userid comes from BaseActivity.
        postData.put("userid",userid)
        postData.put("memberid",memberid)
        postData.put("username",b)
        HttpRequest.postSignedAction("team-10",this,postData.toString(),object : DataCallback{
            override fun onSuccess(jsonStr: String?) {
                swipelayout?.isEnabled = false
                swipelayout?.isRefreshing = false
                if (!StringUtils.isEmptyOrNull(jsonStr)) {
                    val data = JSONObject(jsonStr!!)
                    // Only status "0" counts as success; any other status logs "msg" if present
                    // and leaves the screen open, and an empty response only stops the spinner.
                    if (data.has("status") && "0" == data.getString("status")) {
                        LogUtil.i("修改成功")
                        // Posted before finish so subscribers get the new name paired with the
                        // member id it belongs to.
                        EventBus.getDefault().post(EventInfo(b, memberid))
                        finish()
                    } else if (data.has("msg")) {
                        val msg: String = data.getString("msg")
                        LogUtil.i(msg)
                    }
                }
            }

            override fun onFailure(img: String?) {
                // Failure only stops the spinner; the typed name stays so the user can retry.
                swipelayout?.isEnabled = false
                swipelayout?.isRefreshing = false
            }
        })
    }

    /**
     * 后退按钮
     */
    fun handleBackClick(v:View){
        KeyboardUtils.hideKeyboard(this)
       val useName = team_card_name?.text?.toString()
        // Compares the edited text with the name from the intent; if the intent had no lastname
        // (null), even an empty box differs and the confirmation is shown.
        if(lastname!=useName){
            ConfirmPopup().show(this,"是否放弃本次操作","",true,"确定",true,"取消",object :
                ConfirmPopup.ConfirmCallback {
                override fun onConfirm() {
                    finish()
                }

            })
        }else {
            finish()
        }
    }

    override fun onBackPressed() {
       val useName =  team_card_name?.text.toString()
        // Same unsaved-change check as handleBackClick but without hiding the keyboard; when
        // nothing changed the default back handling runs.
        if(lastname!=useName){
            ConfirmPopup().show(this,"是否放弃本次操作","",true,"确定",true,"取消",object :
                ConfirmPopup.ConfirmCallback {
                override fun onConfirm() {
                    finish()
                }

            })
        } else {
            super.onBackPressed()
        }
    }
}
