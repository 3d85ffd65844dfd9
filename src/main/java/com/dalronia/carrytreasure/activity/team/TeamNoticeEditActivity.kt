/*
 * Lets a user write a team notice and either publish it as new or update an existing one,
 * depending on the "options" extra. init fills the fields from a NoticeInfo in edit mode and
 * installs watchers that cap both fields. initData reads the team and member ids. The save label
 * validates the text, then submitNotice builds a JSON body and hands it to request. request clears
 * isLoading on every outcome and routes success to requestGetData, which on status "0" posts a
 * RefreshEvent2 and closes the screen. Both back paths go through exitWithConfirm.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.team.NoticeInfo
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.IntentKeys
import unnamed.KeyboardUtils
import unnamed.NetworkUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ToastUtils
import unnamed.isEmptyOrNull
import unnamed.isWhitespace

class TeamNoticeEditActivity : MyBaseActivity(), View.OnClickListener {
    private var teamId: String? = null
    private var title: String? = null
    private var content: String? = null
    /**
     * Guards submitNotice against a second send while one is pending; request resets it on
     * success, failure and the no-network early return.
     */
    var isLoading: Boolean = false
    var info: NoticeInfo? = null
    /**
     * Caps are counted with String.length, so they count UTF-16 chars; the watchers in init
     * enforce them.
     */
    private var titleMaxLength: Int = 30
    private var contentMaxLength: Int = 2000
    private var memberId: String? = ""
    var options: String? = ""
    /**
     * Create and edit both use this code, and requestGetData only acts on a success when the code
     * matches it.
     */
    private val requestCode: Int = 7000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_team_notice_edit)
    }

    /**
     * Blank replies are ignored with no feedback. The catch also swallows parse errors and a
     * failure reply lacking a msg key, so those show no toast either.
     */
    override fun requestGetData(code: Int, result: String?) {
        try {
            if (!result.isWhitespace()) {
                val jsonObject = JSONObject(result!!)
                if (jsonObject.has(IntentKeys.STATUS) && "0" == jsonObject.getString(IntentKeys.STATUS)) {
                    if (code == requestCode) {
                        ToastUtils.show("发布成功")
                        EventBus.getDefault().post(RefreshEvent2(true))
                        finish()
                    }
                } else {
                    ToastUtils.show(if (!jsonObject.getString(IntentKeys.MSG).isEmptyOrNull()) jsonObject.getString(IntentKeys.MSG) else "请求数据失败")
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun requestFaile(code: Int, msg: String?) {

    }

    override fun init() {
        options = intent?.getStringExtra("options")
        // Edit mode requires options to be exactly "edit"; null or any other value gives
        // new-notice mode.
        if (!options.isEmptyOrNull() && "edit" == options){
            // Edit mode expects a NoticeInfo under "info", and the non-null cast throws if it is
            // absent.
            info = intent?.getSerializableExtra("info") as NoticeInfo
            findViewById<TextView>(R.id.tv_title_center)?.text = "通知详情"
            findViewById<EditText>(R.id.edit_team_notice_title)
                ?.text = Editable.Factory.getInstance().newEditable(info?.title)
            // Puts the caret after the prefilled title, for example at 5 for a five-character
            // title.
            findViewById<EditText>(R.id.edit_team_notice_title)
                ?.setSelection(info?.title?.length!!)
            findViewById<EditText>(R.id.edit_team_notice_content)
                ?.text = Editable.Factory.getInstance().newEditable(info?.content)
        }else{
            findViewById<TextView>(R.id.tv_title_center)?.text = "发布新通知"
        }

        findViewById<TextView>(R.id.tv_title_save)?.text = "发布"
        findViewById<TextView>(R.id.tv_title_save)?.setTextColor(ContextCompat.getColor(this, R.color.font_black))
        findViewById<TextView>(R.id.tv_title_save)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_save)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_title_back)?.setOnClickListener(this)
        // 对标题长度进行限制
        findViewById<EditText>(R.id.edit_team_notice_title)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Pasting 35 characters keeps the first 30, moves the caret to 30 and shows a toast.
            // The setText call re-fires this watcher, but the text is then at the limit, so the
            // check fails and the recursion stops.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val strNew = s.toString()
                if (strNew.length > titleMaxLength) {
                    val cutStr = strNew.substring(0, titleMaxLength)
                    findViewById<EditText>(R.id.edit_team_notice_title)?.setText(cutStr)
                    findViewById<EditText>(R.id.edit_team_notice_title)?.setSelection(titleMaxLength)
                    ToastUtils.show("通知标题最多${titleMaxLength}字")
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // 对内容长度进行限制
        findViewById<EditText>(R.id.edit_team_notice_content)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Same truncation as the title, at 2000: a 2010-character paste keeps the first 2000
            // characters.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val strNew = s.toString()
                if (strNew.length > contentMaxLength) {
                    val cutStr = strNew.substring(0, contentMaxLength)
                    findViewById<EditText>(R.id.edit_team_notice_content)?.setText(cutStr)
                    findViewById<EditText>(R.id.edit_team_notice_content)?.setSelection(contentMaxLength)
                    ToastUtils.show("通知内容最多${contentMaxLength}字")
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun initData() {
        teamId = intent?.getStringExtra(IntentKeys.TEAM_ID)
        memberId = intent?.getStringExtra("memberid")
        KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.edit_team_notice_title), this)
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtils.isFastClick reports as too quick are dropped before any branch
        // runs.
        if (ClickUtils.isFastClick())
            return
        when (v?.id) {
            R.id.rl_title_back -> {
                exitWithConfirm()
            }
            R.id.tv_title_save -> {
                KeyboardUtils.hideKeyboard(this)
                // Trimming before the check makes whitespace-only input count as empty; the
                // trimmed values are kept in fields that submitNotice reads.
                title = findViewById<EditText>(R.id.edit_team_notice_title)?.text.toString().trim()
                content = findViewById<EditText>(R.id.edit_team_notice_content)?.text.toString().trim()
                if (title.isEmptyOrNull() || content.isEmptyOrNull()) {
                    ToastUtils.show("通知标题和内容不能为空~")
                } else {
                    submitNotice()
                }
            }
        }
    }

    /**
     * Closes at once when both fields are blank after trimming; otherwise shows the exit
     * confirmation popup, so typed text is not lost by accident.
     */
    fun exitWithConfirm() {
        KeyboardUtils.hideKeyboard(this@TeamNoticeEditActivity)
        if (findViewById<EditText>(R.id.edit_team_notice_title)?.text.toString().trim().isEmptyOrNull()
            && findViewById<EditText>(R.id.edit_team_notice_content)?.text.toString().trim().isEmptyOrNull()
        ) {
            finish()
        } else {
            ConfirmPopup().showExitDialog(this)
        }
    }

    fun submitNotice() {
        if (isLoading) {
            return
        }
        isLoading = true
        val json = JSONObject()
        json.put(IntentKeys.TEAM_ID, teamId)
        json.put(IntentKeys.USER_ID, getUserid())
        json.put(IntentKeys.TITLE, title)
        json.put(IntentKeys.CONTENT, content)
        json.put("memberid", memberId)
        // An edit adds noticeid and type "3" and posts "team-56"; a new notice posts "team-50"
        // without them.
        if (!options.isEmptyOrNull() && "edit" == options){
            json.put("noticeid",info?.noticeid)
            json.put("type","3")
            request("team-56",requestCode,json.toString())
        }else{
            request("team-50", requestCode,json.toString())
        }
    }

    override fun onBackPressed() {
        exitWithConfirm()
    }

    fun request(type: String, code: Int, option: String) {
        // Clearing isLoading here lets the user tap publish again once the network is back.
        if (!NetworkUtils.isConnected(this)) {
            isLoading = false
            ToastUtils.show("当前无网络")
            return
        }
        ServerApi.postSignedAction(type, this, option, object : ResponseCallback {
            override fun onSuccess(result: String?) {
                isLoading = false
                requestGetData(code, result)
            }

            // requestFaile is empty, so a transport failure shows nothing and only re-enables
            // submitting.
            override fun onFailure(err: String?) {
                isLoading = false
                requestFaile(code, err)
            }
        })
    }
}
