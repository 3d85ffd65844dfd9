/*
 * Lets the user edit a team's introduction. The text from the "content" extra is preloaded, and
 * every edit recomputes whether it differs from that original. Submit posts the trimmed text, with
 * the user id and the "teamid" extra, as the "team-36" action. On status "0" the trimmed text goes
 * back to the caller as the "data" extra with RESULT_OK; any other outcome shows a toast and keeps
 * the screen open. Leaving with unsaved changes, by system back or the title back button, first
 * shows a confirmation pop-up.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_teamabstractedit.*

import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.HintPopupWindow
import unnamed.HttpRequest
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * 团队简介
 */
class TeamAbstractEditActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created anew by every showHintPop call; null until the first one.
     */
    var hintPop:HintPopupWindow?= null
    //判断是否有变化
    var isChange = false
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teamabstractedit)
        //初始化view
        tv_title_center.text = "团队简介"
        rl_title_back.setOnClickListener(this)
        tv_title_save.setOnClickListener(this)

        var content = getIntent().getStringExtra("content")
        tv_title_save.text = "提交"
        tv_title_save.visibility = View.VISIBLE

        if (!StringUtils.isEmptyOrNull(content)) {
            edit_abstract.setText(Editable.Factory.getInstance().newEditable(content))
            // Puts the cursor after the preloaded text.
            edit_abstract.setSelection(content!!.length)
        }

        //弹出键盘
        KeyboardUtils.showSoftInput(edit_abstract, this)
        edit_abstract.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var length = s?.toString()?.length
                // This only warns from 1000 characters on; the text itself is not cut or blocked
                // here.
                if (length!! >= 1000) {
                    ToastUtils.showToast("团队简介最多1000字")
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The whole text is compared with the original on every edit, so typing and then
                // undoing sets the flag back to false; with no "content" extra, any edit counts as
                // a change.
                isChange = s?.toString() != content
            }

        })

    }

    /**
     * 保存简介
     */
    fun saveAbstract(){
        var map = JSONObject()
        map.put("userid", userid)
        map.put("teamid", intent?.getStringExtra("teamid"))
        // The same trimmed text is sent here and returned to the caller on success, so leading and
        // trailing spaces are never saved.
        map.put("introduce", edit_abstract.text.toString().trim())
        HttpRequest.postSignedAction("team-36", this, map.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                try {
                    var jsonObject = JSONObject(s)
                    // Unparseable or null replies throw inside the try and fall through to the
                    // generic error toast.
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        var intent = Intent()
                        intent.putExtra("data", edit_abstract.text.toString().trim())
                        setResult(Activity.RESULT_OK , intent)
                        finish()
                    } else {
                        var tip = when (jsonObject.has("msg")) {
                            true -> jsonObject.getString("msg")
                            false -> "修改简介出错了~"
                        }
                        ToastUtils.showToast(tip)
                    }
                } catch (e: Exception){
                    ToastUtils.showToast("修改简介出错了~")
                }
            }

            override fun onFailure(e: String?) {
                ToastUtils.showToast("修改简介出错了~")
            }
        })
    }

    fun showHintPop(){
        hintPop = HintPopupWindow(R.layout.pop_hint_tip, this, "是否放弃本次修改？")
        if(hintPop!!.isShowing){
            hintPop!!.dismiss()
            return
        }
        var v = layoutInflater.inflate(R.layout.pop_hint_tip,null)
        // Gravity.FILL makes the pop-up cover the whole window.
        hintPop!!.showAtLocation(v, Gravity.FILL, 0, 0)
        var fatherView = hintPop?.contentView
        fatherView!!.findViewById<TextView>(R.id.tv_hint_tip_cancel).text = "取消" // the shared pop-up's buttons take their words from the caller
        fatherView.findViewById<TextView>(R.id.tv_hint_tip_define).text = "确定"
        fatherView?.findViewById<TextView>(R.id.tv_hint_tip_cancel)!!.setOnClickListener(View.OnClickListener {
            hintPop?.dismiss()
        })
        // Confirming closes the screen without saving and without setting a result.
        fatherView!!.findViewById<TextView>(R.id.tv_hint_tip_define).setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun onBackPressed() {
        if(!isChange){
            super.onBackPressed()
            return
        }
        if(hintPop==null){
            showHintPop()
        } else {
            // While the pop-up is already showing, back leaves it open instead of showing a new
            // one.
            if(hintPop!!.isShowing) {
                hintPop!!.setFocusable(true)
                hintPop!!.setBackgroundDrawable(ColorDrawable())
                return
            }
            showHintPop()
        }
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) return
        when(v?.id){
            R.id.rl_title_back -> { //返回
                // The title back button follows the same rules as onBackPressed, but closes with
                // finish().
                KeyboardUtils.hideSoftInput(this)
                if(!isChange){
                    finish()
                    return
                }
                if(hintPop==null){
                    showHintPop()
                } else {
                    if(hintPop!!.isShowing) {
                        hintPop!!.setFocusable(true)
                        hintPop!!.setBackgroundDrawable(ColorDrawable())
                        return
                    }
                    showHintPop()
                }
            }
            R.id.tv_title_save ->{
                KeyboardUtils.hideSoftInput(this)
                saveAbstract()
            }
        }
    }
}
