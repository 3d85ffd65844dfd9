/*
 * Collects a folder name through an input dialog and asks the server, via the team-82 action, to
 * create a folder in the team given by the teamid extra. The name is held in the folder_name
 * TextView: showNameDialog writes only validated names there, and createFolder reads it back for
 * both the request and the result. On status 0 the activity returns RESULT_OK to its caller with
 * the new folderid and the name, then finishes. The submitting flag blocks a second request while
 * one is in flight.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.InputDialog
import unnamed.LogUtil
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

class DataLibCreateFolderActivity : BaseActivity() {
    var teamid: String? = ""
    private var dialogHelper: InputDialog? = null
    private var dialog: Dialog? = null
    /**
     * True from the moment a request is sent until either callback runs; createFolder ignores taps
     * while it is set.
     */
    private var submitting = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_createfolder)
        // 接收传参
        val intent = this.intent
        teamid = intent?.getStringExtra("teamid")
        dialogHelper = InputDialog.getInstance()
        findViewById<RelativeLayout>(R.id.zhuti_layout).setOnClickListener {
            this.showNameDialog(findViewById(R.id.folder_name),"文件夹名称","请输入(最多15个字)", InputType.TYPE_CLASS_TEXT,0)
        }
        findViewById<TextView>(R.id.confirmbtn).setOnClickListener {
            this.createFolder()
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener{ this.finish() }
    }

    /**
     * Prefills the dialog with the current text of timeTv and caps input at 15 characters; minu is
     * passed through unchanged.
     */
    fun showNameDialog(timeTv: TextView, title: String?, content: String?, inputType: Int, minu: Int) {
        dialog = dialogHelper?.showZhiboInputAdvDialog(this@DataLibCreateFolderActivity,
                title, timeTv.text.toString(), content, inputType, minu, 15)
        dialogHelper?.setEditDialogListener(object : InputDialog.OnEditDialogListener {
            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: Dialog, ed: EditText) {
                // Trims every character at or below a space from both ends, so "  Q1 plans "
                // becomes "Q1 plans". Each failed check below logs and returns without dismissing,
                // so the dialog stays open for correction; a 16-character name is rejected.
                val name = ed.text.toString().trim { it <= ' ' }
                if(StringUtils.isEmptyOrNull(name)){
                    LogUtil.i("文件夹名称不能为空")
                    return
                }
                if(!StringUtils.isEmptyOrNull(name) && name.length > 15){
                    LogUtil.i("文件夹名称不能超过15个字")
                    return
                }
                if (!StringUtils.startsWithAlnumChinese(name)) {
                    LogUtil.i( "文件夹名称不能以特殊字符开头")
                    return
                }
                if(!StringUtils.isEmptyOrNull(name)){
                    timeTv.text = name
                }else{
                    timeTv.text = ""
                }
                dialog.dismiss()
            }
        })
    }
    fun createFolder() {
        if(submitting){
            return
        }else{
            // Stops a confirm before any name is set. In this class the dialog is the only thing
            // that fills folder_name.
            if(StringUtils.isEmptyOrNull(findViewById<TextView>(R.id.folder_name).text.toString())){
                LogUtil.i("请填写文件夹名称~")
                return
            }
            findViewById<TextView>(R.id.confirmbtn).text = "创建中..."
            // Set only after validation passes, so an empty name never locks the button.
            submitting = true
            val param = JSONObject()
            param.put("teamid", teamid)
            param.put("userid", getUserid())
            param.put("foldername",findViewById<TextView>(R.id.folder_name).text.toString())
            param.put("parentfolderid","")
            ServerApi.postSignedAction("team-82", this@DataLibCreateFolderActivity, param.toString(), object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    // Both callbacks first clear the flag and restore the button label, so a
                    // failed or rejected attempt can be retried.
                    submitting = false
                    findViewById<TextView>(R.id.confirmbtn).text = "创建"
                    if (StringUtils.isEmptyOrNull(response)) {
                        LogUtil.i("创建失败")
                        return
                    }
                    val jb = JSONObject(response)
                    if (jb.has("status") && "0" == jb.getString("status")) {
                        val data = Intent()
                        // A success reply without folderid still returns RESULT_OK, with an empty
                        // folderid extra.
                        val folderid = if(jb.has("folderid")) jb.getString("folderid") else ""
                        data.putExtra("folderid",folderid)
                        data.putExtra("foldername",findViewById<TextView>(R.id.folder_name).text.toString())
                        setResult(Activity.RESULT_OK,data)
                        finish()
                    }else{
                        LogUtil.i("创建失败")
                    }
                }

                override fun onFailure(errorMessage: String?) {
                    submitting = false
                    findViewById<TextView>(R.id.confirmbtn).text = "创建"
                    LogUtil.i("创建失败")
                }
            })
        }

    }
}
