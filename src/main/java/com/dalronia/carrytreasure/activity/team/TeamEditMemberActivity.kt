/*
 * Shows a team member's details and lets the user edit their position or remove them from a
 * department. onCreate reads the member record and ids from the launching intent, then initView
 * fills the labels and wires the buttons. Position edits go through a bottom dialog into
 * updatePosition, which posts the value to the server, updates the label in place and publishes it
 * on EventBus. Removal goes through a confirm popup into removeMember, which on success returns
 * ids as the activity result and closes the screen. The swipe layout is never used for refreshing,
 * only as a busy spinner during either request.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.EventBusInfo
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class TeamEditMemberActivity : BaseActivity() {
    /**
     * Member record from the intent; if the extra is missing it stays null and every value read
     * from it is null.
     */
    var info: NodeInfo? = null
    /**
     * Holds the latest position dialog; each myDialog call replaces it.
     */
    internal var dialog: Dialog? = null
    /**
     * These default to empty, but onCreate overwrites each one with getStringExtra, which gives
     * null when that extra is absent.
     */
    var memberid: String? = ""
    var role: String? = ""
    var department: String? = ""
    var groupid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_edit_member)
        info = intent?.getSerializableExtra("info") as NodeInfo?
        memberid = intent?.getStringExtra("memberid")
        role = intent?.getStringExtra("role")
        department = intent?.getStringExtra("department")
        groupid = intent?.getStringExtra("groupid")
        initView()
    }

    fun initView(){
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
            finish()
        }

        (findViewById(R.id.title_tv) as TextView).text = "编辑员工名片"
        val mSwipeLayout: SwipeRefreshLayout? = findViewById(R.id.swipelayout)
        mSwipeLayout?.setColorSchemeResources(R.color.textColor)
        mSwipeLayout?.setProgressViewOffset(false, 0, 200)
        // Pull-to-refresh stays off; the layout only shows a spinner, switched on by the two
        // requests and off again in both callbacks.
        mSwipeLayout?.isEnabled = false
        mSwipeLayout?.isRefreshing = false

        val nameValue = findViewById<TextView>(R.id.name_value)
        nameValue?.text = info?.username

        val phoneValue = findViewById<TextView>(R.id.phone_value)
        phoneValue?.text = info?.mobile

        findViewById<TextView>(R.id.department_value)?.text = department

        val jobName = findViewById<TextView>(R.id.job_name)
        jobName?.text = info?.position
        // 职位单行时右对齐，多行时左对齐
        jobName?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                findViewById<TextView>(R.id.job_name).viewTreeObserver.removeOnPreDrawListener(this)
                findViewById<TextView>(R.id.job_name)?.let {
                    if (it.lineCount == 1) {
                        it.gravity = Gravity.RIGHT
                    } else {
                        it.gravity = Gravity.LEFT
                    }
                }
                return false
            }
        })

        // 职位名称
        findViewById<RelativeLayout>(R.id.department_delete_layout)?.setOnClickListener {
            // The editor is seeded from the label, not from info, so a position saved earlier on
            // this screen is the starting text.
            myDialog(findViewById<TextView>(R.id.job_name).text.toString())
        }

        // 移出部门
        if(StringUtils.isEmptyOrNull(groupid)){
            findViewById<TextView>(R.id.remove_department)?.visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.remove_department)?.visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.remove_department)?.setOnClickListener {
            ConfirmPopup().show(this,"确定要将该成员移出部门吗", "", true,"确定", true,"取消",
                object : ConfirmPopup.OnConfirmListener {
                    override fun onConfirm() {
                        removeMember()
                    }
                })
        }
    }

    /**
     * Builds a new full-width dialog anchored at the bottom on each call; confirm checks the
     * trimmed text before passing it to updatePosition.
     */
    fun myDialog(content: String) {
        dialog = Dialog(this, R.style.mimaDialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(this, R.layout.dialog_job_name, null)
        dialog!!.setContentView(view)
        val cancel = view.findViewById<View>(R.id.btn_dialog_cancel) as ImageView
        val name = view.findViewById<View>(R.id.et_department_name) as EditText
        val confirm = view.findViewById<View>(R.id.tv_dialog_confirm) as TextView

        // The text is set before the length watcher is attached, so a seed longer than 20
        // characters is not cut until the user edits it.
        name.setText(content)
        name.setSelection(content.length)
        name.addTextChangedListener(PositionLengthWatcher(name))

        val dialogWindow = dialog?.window
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.decorView?.setPadding(0, 0, 0, 0)
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = lp

        KeyboardUtils.showKeyboard(name,this)

        dialog?.show()
        cancel.setOnClickListener {
            if (dialog != null) {
                KeyboardUtils.hideKeyboard(name,this)
                dialog?.cancel()
            }
        }

        confirm.setOnClickListener {
            val position = name.text.toString().trim()
            // Input that trims to empty, such as all spaces, shows a toast and leaves the dialog
            // open.
            if (StringUtils.isEmptyOrNull(position)) {
                ToastUtils.show("职位名称不能为空")
            }else{
                KeyboardUtils.hideKeyboard(name,this)
                // 更新职位
                dialog?.cancel()
                updatePosition(position)
            }
        }
    }

    /**
     * Only status "0" counts as success; it sends groupid and pmemberid back to the caller and
     * closes the screen.
     */
    fun removeMember(){
        val mSwipeLayout: SwipeRefreshLayout? = findViewById(R.id.swipelayout)
        mSwipeLayout?.isEnabled = true
        mSwipeLayout?.isRefreshing = true

        val parms = JSONObject()
        parms.put("teamid", AppCacheStore.getUserTeamId())
        parms.put("userid", userid)
        parms.put("memberid", memberid)
        parms.put("groupid", groupid)
        parms.put("pmemberid", info?.memberid)
        ServerApi.postSignedAction("team-60", this, parms.toString(), object :
            ResponseCallback {
            override fun onSuccess(response: String?) {
                mSwipeLayout?.isEnabled = false
                mSwipeLayout?.isRefreshing = false
                // An empty response only stops the spinner; a non-zero status shows the server's
                // msg if present, otherwise nothing is shown.
                if (!StringUtils.isEmptyOrNull(response)) {
                    val json = JSONObject(response)
                    if (json.has("status") && "0" == json.getString("status")) {
                        ToastUtils.show("移出成功")
                        val intent = Intent()
                        intent.putExtra("groupid",groupid)
                        intent.putExtra("pmemberid",info?.memberid)
                        setResult(RESULT_OK,intent)
                        finish()
                    } else if (json.has("msg")) {
                        ToastUtils.show(json.getString("msg"))
                    }
                }
            }

            // A failure only resets the spinner and shows no message.
            override fun onFailure(error: String?) {
                mSwipeLayout?.isEnabled = false
                mSwipeLayout?.isRefreshing = false
            }
        })
    }

    // 更新职位
    fun updatePosition(position: String){
        // Sends the same ids as removeMember plus the new position; unlike removal, success keeps
        // the screen open.
        val mSwipeLayout: SwipeRefreshLayout? = findViewById(R.id.swipelayout)
        mSwipeLayout?.isEnabled = true
        mSwipeLayout?.isRefreshing = true

        val parms = JSONObject()
        parms.put("teamid", AppCacheStore.getUserTeamId())
        parms.put("memberid", memberid)
        parms.put("userid", userid)
        parms.put("groupid", groupid)
        parms.put("pmemberid", info?.memberid)
        parms.put("position", position)
        ServerApi.postSignedAction("team-61", this, parms.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                mSwipeLayout?.isEnabled = false
                mSwipeLayout?.isRefreshing = false
                if (!StringUtils.isEmptyOrNull(response)) {
                    val json = JSONObject(response!!)
                    if (json.has("status") && "0" == json.getString("status")) {
                        // The new text may wrap differently, so gravity is recomputed on the next
                        // pre-draw.
                        findViewById<TextView>(R.id.job_name)?.text = position
                        findViewById<TextView>(R.id.job_name)?.viewTreeObserver?.addOnPreDrawListener(PreDrawJobNameGravity(this@TeamEditMemberActivity))

                        // Publishes groupid, the record's memberid and the new position on the
                        // default EventBus for any subscriber that shows this member.
                        val eventInfo = EventBusInfo()
                        eventInfo.groupid = groupid
                        eventInfo.memberid = info?.memberid
                        eventInfo.position = position
                        EventBus.getDefault().post(eventInfo)

                        ToastUtils.show("保存成功")
                    } else if (json.has("msg")) {
                        ToastUtils.show(json.getString("msg"))
                    }
                }
            }

            override fun onFailure(error: String?) {
                mSwipeLayout?.isEnabled = false
                mSwipeLayout?.isRefreshing = false
            }
        })
    }
}
