/*
 * Lets the user name a new child department under a parent department and sends it to the server.
 * onCreate reads the parent's name and id and a member id from the Intent extras, then initView
 * sets up the back button, the name field and the parent-name alignment. Tapping the name field
 * opens a bottom dialog; its confirm button passes the trimmed name to submitGroupName, which
 * posts a signed "team-57" action while the SwipeRefreshLayout spinner shows that it is busy. On a
 * status of "0" the screen finishes, and it returns the new group id, the name and the parent id
 * as RESULT_OK when the reply holds a groupid.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

//添加子部门界面
class TeamAddChildDepartmentActivity : BaseActivity() {
    //上级部门名称
    var groupname:String? = ""
    //上级部门ID
    var groupid:String? = ""
    //成员id
    var memberid:String? = ""
    //部门名称填写对话框
    internal var dialog: Dialog? = null

    //点击返回按钮
    fun onBackClick(v: View){
        // An empty name field, or one that cannot be found, closes the screen at once. Any text
        // brings up a confirmation, and only its confirm path calls finish.
        val departmentName = findViewById<TextView>(R.id.department_name)?.text?.toString()
        if (StringUtils.isEmptyOrNull(departmentName)){
            finish()
        }else{
            ConfirmPopup().showDialog(this, "是否放弃本次操作", "", true, "确定", true, "取消", object :
                ConfirmPopup.ConfirmCallback {
                override fun onConfirm() {
                    finish()
                }
            })
        }
    }
    /**
     * Applies the same discard check to the system back key. Cancelling the popup keeps the screen
     * open.
     */
    override fun onBackPressed() {
        val departmentName = findViewById<TextView>(R.id.department_name)?.text?.toString()
        if (StringUtils.isEmptyOrNull(departmentName)){
            super.onBackPressed()
        }else{
            ConfirmPopup().showDialog(this, "是否放弃本次操作", "", true, "确定", true, "取消", object :
                ConfirmPopup.ConfirmCallback {
                override fun onConfirm() {
                    finish()
                }
            })
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_add_child_department)
        // A missing extra leaves its field null. A null value makes JSONObject.put leave that key
        // out of the request body.
        groupname = intent?.getStringExtra("groupname")
        groupid = intent?.getStringExtra("groupid")
        memberid = intent?.getStringExtra("memberid")
        initView()
    }

    fun initView(){
        // 监听返回按钮点击事件
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.title_tv).setText("添加子部门")
        // The refresh layout serves only as a busy indicator. It is disabled so it cannot be
        // pulled, and it stays idle until a submit starts.
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(false, 0, 200)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setEnabled(false)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
        //部门名称点击事件
        findViewById<TextView>(R.id.department_name)?.setOnClickListener {
            //打开部门名称填写对话框
            val department = findViewById<TextView>(R.id.department_name)?.text.toString().trim()
            myDialog(department)
        }
        findViewById<TextView>(R.id.superior_name)?.setText(groupname)
        //绘制前根据行数设置对齐方式
        findViewById<TextView>(R.id.superior_name)?.viewTreeObserver?.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
            // Runs once before the first draw, when lineCount is known. A name on one line is
            // right-aligned and wrapped text is left-aligned. Returning false cancels this draw
            // pass, and since the listener has removed itself, the next pass draws with the new
            // gravity.
            override fun onPreDraw(): Boolean {
                findViewById<TextView>(R.id.superior_name).viewTreeObserver.removeOnPreDrawListener(this)
                val lineCount: Int? = findViewById<TextView>(R.id.superior_name)?.lineCount
                if (lineCount != null && lineCount == 1) {
                    findViewById<TextView>(R.id.superior_name)?.gravity = Gravity.RIGHT
                } else {
                    findViewById<TextView>(R.id.superior_name)?.gravity = Gravity.LEFT
                }
                return false
            }
        })
    }

    //提交添加子部门请求
    fun submitGroupName(name:String){
        // Turns the spinner on while the request is out. The success and failure callbacks both
        // turn it off again.
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setEnabled(true)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(true)
        val jsonObject = JSONObject()
        // The body holds the cached team id, the new name, the parent id sent as parentid, and the
        // member and user ids.
        jsonObject.put("teamid", AppCacheStore.getUserTeamId())
        jsonObject.put("groupname", name)
        jsonObject.put("parentid", groupid)
        jsonObject.put("memberid", memberid)
        jsonObject.put("userid", getUserid())
        ServerApi.postSignedAction("team-57",this, jsonObject.toString(),object : ResponseCallback {
            override fun onSuccess(data: String?) {
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setEnabled(false)
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
                if (!StringUtils.isEmptyOrNull(data)) {
                    // A reply that is not JSON is dropped; the spinner is already off, so the user
                    // can send again.
                    val result = try { JSONObject(data) } catch (e: JSONException) { return }
                    // Only a status of "0" counts as success. Any other reply shows msg if present
                    // and leaves the screen open, so the user can submit again.
                    if (result.has("status") && "0" == result.getString(
                            "status"
                        )
                    ) {
                        // A success reply without a groupid still finishes the screen, but no
                        // result is set, so the caller receives RESULT_CANCELED.
                        if (result.has("groupid")){
                            val intent = Intent()
                            intent.putExtra("groupid",result.getString("groupid"))
                            intent.putExtra("groupname",name)
                            intent.putExtra("lastgroupid",groupid)
                            setResult(RESULT_OK, intent)
                        }
                        finish()
                    } else if (result.has("msg")) {
                        ToastUtils.showToast(result.getString("msg"))
                    }
                }
            }
            // A failure only stops the spinner. No message is shown and the user stays on the
            // screen.
            override fun onFailure(error: String?) {
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setEnabled(false)
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
            }
        })
    }

    //显示填写部门名称的对话框
    fun myDialog(departmentName: String?) {
        // Each tap builds a new Dialog and stores it in dialog, replacing the previous reference.
        dialog = Dialog(this, R.style.mimaDialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflate = View.inflate(this, R.layout.item_edit_member_dialog, null)
        dialog!!.setContentView(inflate)
        val cancelDialog = inflate.findViewById<View>(R.id.cancel_dialog) as ImageView
        val nameText = inflate.findViewById<View>(R.id.name_text) as TextView
        val editText = inflate.findViewById<View>(R.id.edittext) as EditText
        val confirm = inflate.findViewById<View>(R.id.confirm) as TextView
        nameText?.setText("部门名称")
        editText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Caps the name at 20 characters. For example, pasting 25 characters resets the text
            // to the first 20 and puts the cursor at the end. The setText call runs this callback
            // again, but at 20 characters the check fails, so it does not loop.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                if (str.length > 20) {
                    val newStr = str.substring(0,20)
                    editText?.setText(newStr)
                    editText?.setSelection(20)
                    ToastUtils.showToast("部门名称最多20个字")
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        editText?.hint = "请输入部门名称"
        editText?.setText(departmentName)
        // Puts the cursor after the pre-filled name. An empty name skips this step.
        if (!StringUtils.isEmptyOrNull(departmentName)){
            editText?.setSelection(departmentName?.length!!)
        }
        val dialogWindow = dialog?.window
        dialogWindow?.setGravity(Gravity.BOTTOM) //此处可以设置dialog显示的位置
        dialogWindow?.decorView?.setPadding(0, 0, 0, 0) //设置边距为0

        // Gives the dialog a bottom-sheet layout: the full screen width, a height that fits its
        // content, and attributes written back to the window so they take effect.
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        } //获取对话框当前的参数值
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
        } //宽度充满屏幕
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        } //高度自适应内容
        if (dialogWindow != null) {
            dialogWindow.attributes = lp
        }
        // Opens the keyboard on the edit field before the dialog is shown, so the user can type
        // right away.
        KeyboardUtils.showSoftInput(editText, this)
        dialog?.show()

        // Hides the keyboard before cancelling so that it does not stay open over the activity.
        cancelDialog.setOnClickListener { //取消对话框
            if (dialog != null) {
                KeyboardUtils.hideSoftInput(editText, this)
                dialog?.cancel()
            }
        }

        // The name is trimmed first, so a name of only spaces is rejected as empty. Otherwise the
        // keyboard is hidden and the dialog closed before the request is sent.
        confirm.setOnClickListener {
            val name = editText.text.toString().trim()
            if (StringUtils.isEmptyOrNull(name)){
                ToastUtils.showToast("部门名称不能为空")
            }else{
                KeyboardUtils.hideSoftInput(editText, this)
                dialog?.cancel()
                submitGroupName(name)
            }
        }
    }
}
