/*
 * A settings screen for one department that shows the name passed in through Intent extras and
 * lets the user rename or delete the department. A rename starts in a bottom dialog, whose input
 * is capped by DepartmentNameWatcher, and goes through updateDepartmentName to the signed
 * "team-58" action. A delete starts in a confirmation popup and goes through deleteDepartment to
 * "team-59". Both requests carry the groupid and memberid read in onCreate. Both use the
 * SwipeRefreshLayout only as a busy spinner, switching it on before sending and off in either
 * callback.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.EventBusInfo
import com.dalronia.carrytreasure.bean.team.TEAM26Info
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class TeamDepartmentSettingActivity : BaseActivity() {
    /**
     * These fields are filled from Intent extras in onCreate, and they become null if an extra is
     * absent, despite the empty-string defaults.
     */
    var groupname: String? = ""
    var groupid: String? = ""
    var memberid: String? = ""
    /**
     * Holds the rename dialog. Each call to myDialog replaces it with a new one, and the click
     * listeners cancel whichever instance the field holds when they run.
     */
    internal var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_department_setting)

        groupname = intent?.getStringExtra("groupname")
        groupid = intent?.getStringExtra("groupid")
        memberid = intent?.getStringExtra("memberid")

        initView()

    }


    fun initView() {
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this::onBackClick)

        val titleTv = findViewById<TextView>(R.id.title_tv)
        titleTv.text = "设置"

        var mainleaderNameTv = findViewById<TextView>(R.id.department_name)
        mainleaderNameTv?.text = groupname

        // Before the first draw, this right-aligns the name if it fits on one line and left-aligns
        // it if it wraps. The listener removes itself, so this runs only once.
        findViewById<TextView>(R.id.department_name)?.apply {
            viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener{
                override fun onPreDraw(): Boolean {
                    this@TeamDepartmentSettingActivity.findViewById<TextView>(R.id.department_name).viewTreeObserver.removeOnPreDrawListener(this)
                    if(this@TeamDepartmentSettingActivity.findViewById<TextView>(R.id.department_name)?.lineCount == 1) {
                        this@TeamDepartmentSettingActivity.findViewById<TextView>(R.id.department_name)?.gravity = Gravity.RIGHT
                    } else {
                        this@TeamDepartmentSettingActivity.findViewById<TextView>(R.id.department_name)?.gravity = Gravity.LEFT
                    }
                    return false
                }
            })
        }

        // The refresh layout serves only as a progress spinner. Pulling is disabled here, and it
        // is switched on only while a request is in flight.
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(false, 0, 200)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false

        findViewById<RelativeLayout>(R.id.department_layout).setOnClickListener {
            onDepartmentNameClick(it)
        }

        findViewById<RelativeLayout>(R.id.department_delete_layout).setOnClickListener {
            onDeleteDepartmentClick(it)
        }
    }

    private fun onBackClick(view: View) {
        this.finish()
    }

    /**
     * Opens the rename dialog prefilled with the name currently shown, which after a successful
     * rename is the new name rather than the launch extra.
     */
    private fun onDepartmentNameClick(view: View) {
        val groupname = findViewById<TextView>(R.id.department_name)?.text?.toString()
        myDialog(groupname)
    }
    /**
     * Builds and shows a full-width, bottom-anchored rename dialog and raises the keyboard for its
     * input field.
     */
    fun myDialog(currentName: String?) {
        dialog = Dialog(this, R.style.mimaDialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(this, R.layout.dialog_department_name, null)
        dialog!!.setContentView(view)
        val no = view.findViewById(R.id.closeGa) as ImageView
        val yes = view.findViewById(R.id.nicknameEdt) as EditText
        val confirm = view.findViewById(R.id.confirm) as TextView
        yes.hint = "请输入部门名称"
        yes.addTextChangedListener(DepartmentNameWatcher(yes))

        yes.setText(currentName)
        if (!StringUtils.isEmptyOrNull(currentName)) {
            yes.setSelection(currentName!!.length)
        }
        val window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        // Zero decor padding combined with MATCH_PARENT width lets the dialog span the screen edge
        // to edge at the bottom.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val ll = window?.attributes
        ll?.width = ViewGroup.LayoutParams.MATCH_PARENT
        ll?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = ll
        KeyboardUtils.showKeyboard(yes, this)
        if (dialog != null) {
            dialog!!.show()
        }
        // Closing hides the keyboard before cancelling and sends nothing.
        no.setOnClickListener { view ->
            if (dialog != null) {
                KeyboardUtils.hideKeyboard(yes, this)
                dialog?.cancel()
            }
        }
        // The text is trimmed first, so a name made only of spaces counts as empty and keeps the
        // dialog open with a notice. Otherwise the dialog closes before the request is sent.
        confirm.setOnClickListener { view ->
            val newDepartmentName = yes.text.toString().trim()
            if (StringUtils.isEmptyOrNull(newDepartmentName)) {
                ToastUtils.show("部门名称不能为空")
            } else {
                KeyboardUtils.hideKeyboard(yes, this)
                if (dialog != null) {
                    dialog!!.cancel()
                }
                updateDepartmentName(newDepartmentName)
            }
        }

    }

    /**
     * 修改部门名称
     */
    fun updateDepartmentName(departname: String?) {
        // Sends the rename for this department and, on success, updates the screen and notifies
        // subscribers. The spinner runs from the send until either callback.
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val peritionJson = JSONObject()
        peritionJson.put("teamid", AppCacheStore.getUserTeamId())
        peritionJson.put("groupid", groupid)
        peritionJson.put("groupname", departname)
        peritionJson.put("memberid", memberid)
        peritionJson.put("userid", userid)
        ServerApi.postSignedAction("team-58", this, peritionJson.toString(),
            object : ResponseCallback {
                // A failed request only stops the spinner and leaves the shown name unchanged.
                override fun onFailure(response: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                }

                override fun onSuccess(response: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    // An empty response body only stops the spinner, and no message is shown.
                    if (!StringUtils.isEmptyOrNull(response)) {
                        // The reply is parsed as TEAM26Info, but only the BaseInfo status and msg
                        // are read. Status "0" means success, and anything else shows the server's
                        // msg.
                        val baseInfo: BaseInfo? =
                            JsonParser.fromJson(response, TEAM26Info::class.java)
                        if (baseInfo?.status == "0") {
                            ToastUtils.show("修改完成")
                            // Posts EventBusInfo with the groupid and the new name to the default
                            // EventBus, so subscribers elsewhere can update the department name.
                            EventBus.getDefault().post(EventBusInfo(groupid, departname))
                            findViewById<TextView>(R.id.department_name)?.text = departname
                            // The new text may wrap differently, so the alignment is recomputed
                            // before the next draw.
                            findViewById<TextView>(R.id.department_name)?.viewTreeObserver?.addOnPreDrawListener(
                                DepartmentPreDrawListener(this@TeamDepartmentSettingActivity))
                        } else {
                            ToastUtils.show("" + baseInfo?.msg)
                        }
                    }
                }

            })
    }

    /**
     * Asks for confirmation, and only the popup's onConfirm callback calls deleteDepartment.
     */
    private fun onDeleteDepartmentClick(view: View) {
        ConfirmPopup().show(this, "确定要删除该部门吗", "", true, "确定", true, "取消", object :
            ConfirmPopup.ConfirmCallback {
            override fun onConfirm() {
                deleteDepartment()
            }

        })

    }
    /**
     * Sends "team-59" to delete this department, using the same spinner handling as the rename.
     */
    fun deleteDepartment() {
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val departmentJson = JSONObject()
        departmentJson.put("teamid", AppCacheStore.getUserTeamId())
        departmentJson.put("userid", userid)
        departmentJson.put("groupid", groupid)
        departmentJson.put("memberid", memberid)
        ServerApi.postSignedAction("team-59", this, departmentJson.toString(),
            object : ResponseCallback {
                override fun onFailure(response: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                }

                override fun onSuccess(response: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    if (!StringUtils.isEmptyOrNull(response)) {
                        val baseInfo: BaseInfo? = JsonParser.fromJson(response, TEAM26Info::class.java)
                        // On success the screen closes with RESULT_OK and the deleted groupid in
                        // the result Intent, so the launching screen can tell which department was
                        // removed. On any other status it stays open and shows msg.
                        if (baseInfo?.status == "0") {
                            val intent = Intent()
                            intent.putExtra("groupid", groupid)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            ToastUtils.show("" + baseInfo?.msg)
                        }
                    }
                }

            })
    }
}
