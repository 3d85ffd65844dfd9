/*
 * Shows and edits a user's zanshang settings: on open it posts the userid as "livenew-10", keeps
 * the parsed LIVENEW10 in livenew10 and copies its fields into the views. The user then flips the
 * on/off switch, picks a divide proportion from a fixed OptionSelector list, edits the introduce
 * text and enters six amounts in a bottom dialog that joins them into money_tv. Saving reads the
 * values back from the views, posts them as "livenew-11" and, once the server confirms, returns
 * isopenshang to the caller. Leaving by back key or back button compares the views with livenew10
 * and shows a ConfirmPopup if anything differs. refresh() brackets both requests and disables the
 * controls while one is pending.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW10
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_shang_setting.*
import org.feezu.liuli.timeselector.OptionSelector
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DataCallback
import unnamed.HttpRequest
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.StringUtils

class ShangSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Written only by refresh(), so it mirrors whether a request is pending.
     */
    var isrefresh = false//正在刷新数据
    var timeselector: OptionSelector? = null
    /**
     * Last successfully loaded settings; the back checks compare against it, and it stays null
     * until a load returns status "0".
     */
    var livenew10: LIVENEW10? = null
    /**
     * Set true once the "set a proportion" hint has been logged, or when loading finds the switch
     * already on, so turning the switch on logs the hint at most once.
     */
    var showtoast = false//是否提示设置分成比例
    /**
     * Current switch state; saveSettings sends it as "Y"/"N" and the back checks compare it the
     * same way.
     */
    var start = true//是否开启赞赏

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shang_setting)
        // init must run first, because loadSettings calls refresh(), which drives the swipe layout
        // and buttons that init configures.
        init()
        loadSettings()
    }

    fun init() {
        btn_back.setOnClickListener(this)
        title_tv.text = "赞赏设置"
        swipeRereshLayout.setColorSchemeResources(R.color.systemcolor)
        //设置向下拉多少出现刷新
        swipeRereshLayout.setProgressViewOffset(false, 0, resources.getDimension(R.dimen.offheight).toInt())
        // Pulling is disabled; refresh() enables the layout only while it shows the spinner, so
        // the spinner is purely a progress indicator.
        swipeRereshLayout.isEnabled = false
        zanshang_btn.setOnClickListener(this)
        bili_layout.setOnClickListener(this)
        money_layout.setOnClickListener(this)
        baocun_btn.setOnClickListener(this)
        // The chosen label is written verbatim into bili_tv, e.g. "30.00%", and saveSettings later
        // parses that text.
        timeselector = OptionSelector(this, { result -> bili_tv.text = result }, { }).also {
            it.setTitle("选择分成比例")
        }
        timeselector?.setIsLoop(false)
        // Every label ends in "%", which saveSettings relies on to send a divideproportion value.
        timeselector?.setItems(listOf("0.00%", "10.00%", "20.00%", "30.00%", "40.00%", "99.40%"))
    }

    /**
     * 通过接口获取赞赏设置
     */
    fun loadSettings() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        refresh(true)
        // The form stays hidden until a response arrives; onFailure only ends the spinner, so
        // after a failed load it stays hidden.
        shang_setting_contain.visibility = View.GONE
        HttpRequest.post("livenew-10", this, jsonObject.toString(), object : DataCallback {
            override fun onSuccess(data: String) {
                refresh(false)
                // The form becomes visible for any successful response, even when status is not
                // "0" and no data is bound.
                shang_setting_contain.visibility = View.VISIBLE
                if (!StringUtils.isEmptyOrNull(data)) {
                    val result = JSONObject(data)
                    // Only status "0" is treated as success; any other status just logs msg.
                    if (result.has("status") && "0" == result.getString("status")) {
                        livenew10 = JsonParser.parse(data, LIVENEW10::class.java)
                        bindLivenew(livenew10)
                    } else if (result.has("msg")) {
                        val msg = result.getString("msg")
                        LogUtil.i(msg)
                    }
                }
            }

            override fun onFailure(data: String) {
                refresh(false)
            }
        })
    }

    fun saveSettings() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("isopenshang", if (start) "Y" else "N")
        val bili = bili_tv.text.toString().trim()
        // The value is derived from the label: "30.00%" becomes "30.00", then 0.3, sent as "0.3".
        // If the text lacks a trailing "%", divideproportion is left out of the request.
        if (!TextUtils.isEmpty(bili) && bili.endsWith("%")){
            val billStr = bili.substring(0,bili.length-1)
            jsonObject.put("divideproportion", (billStr.toDouble()/100).toString())
        }
        jsonObject.put("introduce", activity_setting_jieshao_edt.text.toString().trim())
        // shangtype is the comma-joined list of six amounts built by confirmMoney, or whatever was
        // loaded.
        jsonObject.put("shangtype", money_tv.text.toString().trim())
        refresh(true)
        HttpRequest.post("livenew-11", this, jsonObject.toString(), object : DataCallback {
            override fun onSuccess(data: String) {
                refresh(false)
                if (!StringUtils.isEmptyOrNull(data)) {
                    val result = JSONObject(data)
                    // On success the caller gets the switch state as a boolean extra and this
                    // screen closes; other statuses leave the screen open.
                    if (result.has("status") && "0" == result.getString("status")) {
                        val intent = Intent()
                        intent.putExtra("isopenshang", start)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else if (result.has("msg")) {
                        val msg = result.getString("msg")
                        LogUtil.i(msg)
                    }
                }
            }

            override fun onFailure(data: String) {
                refresh(false)
            }
        })
    }

    fun bindLivenew(livenew: LIVENEW10?) {
        // Matches "Y" ignoring case; anything else, including a null livenew, counts as off.
        if ("Y".equals(livenew?.isopenshang, true)) {
            start = true
            zanshang_btn.setImageResource(R.drawable.user_set_open)
            show_hide_layout.visibility = View.VISIBLE
            showtoast = true
        } else {
            zanshang_btn.setImageResource(R.drawable.user_set_close)
            show_hide_layout.visibility = View.GONE
            start = false
            showtoast = false
        }
        // Expects livenew and its divideproportion to be non-null; after the !! Kotlin treats
        // livenew as non-null, so the lines below use it without "?.".
        bili_tv.text = StringUtils.formatPercent(livenew?.divideproportion?.toDouble()!!)
        // When the server returns the fixed default sentence, the edit field is left unchanged, so
        // it normally stays empty and the back checks treat empty as equal to that default.
        if ("您的鼓励是对我最大的支持！" != livenew.introduce) {
            activity_setting_jieshao_edt.setText(livenew.introduce)
        }
        money_tv.text = livenew.shangtype
    }

    // 设置未改动时直接返回，否则弹出确认框
    override fun onBackPressed() {
        // This local shadows the field; it turns the boolean into "Y"/"N" so it can be compared
        // with the stored isopenshang, here case-sensitively, unlike bindLivenew.
        var start = "N"
        if (this@ShangSettingActivity.start) {
            start = "Y"
        }
        val bili = bili_tv.text.toString().trim()
        val introduce = activity_setting_jieshao_edt.text.toString().trim()
        var introducehas = false
        // The introduce text counts as unchanged if it equals the stored text, or if it is empty
        // while the stored text is the default sentence.
        introducehas = (TextUtils.isEmpty(introduce) && "您的鼓励是对我最大的支持！" == livenew10?.introduce) || introduce == livenew10?.introduce
        // All four values must match before leaving without a prompt; the proportion is formatted
        // the same way as in bindLivenew, so an untouched label compares equal.
        if (start == livenew10?.isopenshang && bili == StringUtils.formatPercent(livenew10?.divideproportion?.toDouble()!!) && introducehas && money_tv.text.toString().trim() == livenew10?.shangtype) {
            super.onBackPressed()
        } else {
            ConfirmPopup().show(this@ShangSettingActivity)
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped for every control handled below.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            // Same unchanged check as onBackPressed, except it calls finish() directly.
            R.id.btn_back -> {
                var start = "N"
                if (this@ShangSettingActivity.start) {
                    start = "Y"
                }
                val bili = bili_tv.text.toString().trim()
                val introduce = activity_setting_jieshao_edt.text.toString().trim()
                var introducehas = false
                introducehas = (TextUtils.isEmpty(introduce) && "您的鼓励是对我最大的支持！" == livenew10?.introduce) || introduce == livenew10?.introduce
                if (start == livenew10?.isopenshang && bili == StringUtils.formatPercent(livenew10?.divideproportion?.toDouble()!!) && introducehas && money_tv.text.toString().trim() == livenew10?.shangtype) {
                    finish()
                } else {
                    ConfirmPopup().show(this@ShangSettingActivity)
                }
            }
            R.id.zanshang_btn -> {
                // Turning the switch off leaves showtoast as it is, so switching back on does not
                // repeat the hint.
                start = !start
                if (start) {
                    zanshang_btn.setImageResource(R.drawable.user_set_open)
                    show_hide_layout.visibility = View.VISIBLE
                    if (!showtoast) {
                        LogUtil.i("请设置分成比例")
                        showtoast = true
                    }
                } else {
                    zanshang_btn.setImageResource(R.drawable.user_set_close)
                    show_hide_layout.visibility = View.GONE
                }
            }
            R.id.bili_layout -> {
                // Preselects the current label so the picker opens on the shown value.
                timeselector?.setSelected(bili_tv.text.toString().trim())
                timeselector?.show()
            }
            R.id.money_layout -> {
                showMyDialog()
            }
            R.id.baocun_btn -> {
                saveSettings()
            }
        }
    }

    /**
     * 设置刷新状态，刷新时禁用各操作控件
     */
    fun refresh(refreshing: Boolean) {
        isrefresh = refreshing
        // The swipe layout is enabled only while refreshing, and the four controls are enabled
        // only while not refreshing.
        swipeRereshLayout.isEnabled = isrefresh
        swipeRereshLayout.isRefreshing = isrefresh
        zanshang_btn.isEnabled = !isrefresh
        bili_layout.isEnabled = !isrefresh
        money_layout.isEnabled = !isrefresh
        baocun_btn.isEnabled = !isrefresh
    }

    fun showMyDialog() {
        val dialog = Dialog(this, R.style.mimaDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val v = View.inflate(this, R.layout.item_shang_money_dialog, null)
        dialog.setContentView(v)
        val w = dialog.window
        // The dialog is anchored to the bottom, with no padding, at full width and wrapped height.
        w?.setGravity(Gravity.BOTTOM)
        w?.decorView?.setPadding(0, 0, 0, 0)
        val lp = w?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        w?.attributes = lp
        val text = money_tv.text.toString().trim()
        val list = text.split(",")
        // Fields are prefilled only when the current text splits into exactly six parts; otherwise
        // they keep the layout's defaults.
        if (list.size == 6) {
            v.findViewById<EditText>(R.id.item_shang_money_btn1).setText(list[0], TextView.BufferType.NORMAL)
            v.findViewById<EditText>(R.id.item_shang_money_btn2).setText(list[1], TextView.BufferType.NORMAL)
            v.findViewById<EditText>(R.id.item_shang_money_btn3).setText(list[2], TextView.BufferType.NORMAL)
            v.findViewById<EditText>(R.id.item_shang_money_btn4).setText(list[3], TextView.BufferType.NORMAL)
            v.findViewById<EditText>(R.id.item_shang_money_btn5).setText(list[4], TextView.BufferType.NORMAL)
            v.findViewById<EditText>(R.id.item_shang_money_btn6).setText(list[5], TextView.BufferType.NORMAL)
        }
        v.findViewById<ImageView>(R.id.cancle).setOnClickListener {
            dialog.dismiss()
        }
        // The array order follows btn1 to btn6, the same order in which confirmMoney joins the
        // values.
        val arrays: Array<EditText> = arrayOf(v.findViewById(R.id.item_shang_money_btn1), v.findViewById(R.id.item_shang_money_btn2), v.findViewById(R.id.item_shang_money_btn3), v.findViewById(R.id.item_shang_money_btn4), v.findViewById(R.id.item_shang_money_btn5), v.findViewById(R.id.item_shang_money_btn6))
        v.findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            confirmMoney(arrays,this@ShangSettingActivity,v,dialog,it)
        }
        dialog.show()
    }

    private fun confirmMoney(arrays:Array<EditText>,activity:ShangSettingActivity,v:View,dialog:Dialog, view: View){
        var showdialog = false
        // Every field is checked without stopping at the first failure, so all invalid fields turn
        // red at once and valid ones are reset.
        arrays.forEach {
            if (!activity.check(it)) {
                showdialog = true
                it.setBackgroundResource(R.drawable.item_shang_money_redbtn)
            } else {
                it.setBackgroundResource(R.drawable.item_shang_money_btn)
            }
        }
        if (!showdialog) {
            // Values are joined in field order, e.g. "2,5,10,20,50,100", the same format
            // showMyDialog splits when reopening.
            activity.money_tv.text =
                v.findViewById<EditText>(R.id.item_shang_money_btn1).text.toString().trim() + "," + v.findViewById<EditText>(R.id.item_shang_money_btn2).text.toString().trim() + "," + v.findViewById<EditText>(R.id.item_shang_money_btn3).text.toString().trim() + "," + v.findViewById<EditText>(R.id.item_shang_money_btn4).text.toString().trim() + "," + v.findViewById<EditText>(R.id.item_shang_money_btn5).text.toString().trim() + "," + v.findViewById<EditText>(R.id.item_shang_money_btn6).text.toString().trim()
            dialog.dismiss()
        } else {
            // The dialog stays open while any field is invalid.
            LogUtil.i("请设置2-1000元")
        }
    }
    fun check(edt:EditText):Boolean{
        val money = edt.text.toString().trim()
        if (!TextUtils.isEmpty(money)){
            try {
                val moneyInt = money.toInt()
                // Accepts only whole numbers from 2 to 1000 inclusive: "1000" passes, while "1",
                // "1.5" or "abc" fail, the last two because toInt throws and the exception is
                // swallowed.
                return moneyInt in 2..1000
            }catch (e:Exception){}
        }
        return false
    }
}
