/*
 * Collects a coupon's amount, quantity and validity for a series course, a single live course or a
 * live room, and submits it to the server. initData reads the type, course id, name and price from
 * the intent. Clicks on the setting rows open dialogs whose confirm callbacks write into the
 * String fields and the row contents. The create button checks the amount against courseMoney and
 * the count row, then addDiscount builds the JSON and request posts it. requestGetData posts a
 * refresh event and finishes the screen when the response flag is "0", and picking a course
 * through DirectMoveActivity replaces the course fields via onDirectMoveResult.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult

import com.qiniu.android.utils.StringUtils
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import unnamed.ActivityLauncher
import unnamed.ClickUtils
import unnamed.DialogManager
import unnamed.FieldUtil
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ToastUtils

class DiscountSettingActivity:MyBaseActivity() {

    /**
     * "1" means a series course and "2" a single live course; "3" hides the course row, and any
     * value other than "1" or "2" gets the live-room title.
     */
    var type: String?=null
    var courseName:String?=null
    var courseId:String?=null
    /**
     * Upper bound for the discount amount, compared as a float on create; it stays a String so it
     * can be taken straight from intent extras.
     */
    var courseMoney:String?=null
    /**
     * An empty string means not set yet, which the create button rejects.
     */
    var discountPrice:String?=""
    var validTime:String?=""
    var discountCount:String?=""
    /**
     * Tag carried through request into requestGetData, so only a response to this submission posts
     * the refresh event and finishes the screen.
     */
    var requestCode: Int = 1000
    /**
     * The course id goes under the series key for type "1", the live-course key for "2", and is
     * left out otherwise; amount, validity and count are sent as the entered strings.
     */
    fun addDiscount(){
        val jsonObject = JSONObject()
        jsonObject.put(FieldUtil.UserId,getUserid())
        jsonObject.put(FieldUtil.LIVEType, type)
        if("1" == type){
            jsonObject.put(FieldUtil.SERIECOURSEID, courseId)
        }else if("2" == type){
            jsonObject.put(FieldUtil.ZHIBOCOURSEID, courseId)
        }
        jsonObject.put(FieldUtil.COURSEDISCOUNTPRICE, discountPrice)
        jsonObject.put(FieldUtil.COURSEDISCOUNTVALIDTIME, validTime)
        jsonObject.put(FieldUtil.COURSEDISCOUNTCOUNT, discountCount)
        // "livenew-02" is the action name handed to ServerApi.postSignedAction by request.
        request("livenew-02", requestCode, jsonObject.toString())
    }
    /**
     * Makes this activity the click listener for the back button, the course row, the three
     * setting rows and the create button, all handled in onClick.
     */
    override fun init() {
        val tvTitle: TextView? = findViewById(R.id.tv_title_center)
        tvTitle?.text="设置优惠券"
        val rlback:RelativeLayout?= findViewById(R.id.rl_title_back)
        rlback?.setOnClickListener(this)
        val itemZhibo: ItemView = findViewById(R.id.itemview_discount_zhibo_title)
        itemZhibo.setOnClickListener(this)
        val itemPrice: ItemView = findViewById(R.id.itemview_discount_price)
        itemPrice.setOnClickListener(this)
        val itemNumber: ItemView = findViewById(R.id.itemview_discount_number)
        itemNumber.setOnClickListener(this)
        val itemTime: ItemView = findViewById(R.id.itemview_discount_time)
        itemTime.setOnClickListener(this)
        val tvNext: TextView = findViewById(R.id.tv_discount_create)
        tvNext.setOnClickListener(this)
    }

    override fun initData() {
        type = intent.getStringExtra(FieldUtil.type)
        if("1" == type){
            val itemZhibo: ItemView? = findViewById(R.id.itemview_discount_zhibo_title)
            itemZhibo?.setTitle("选择系列课")
            val tvTitle: TextView? = findViewById(R.id.tv_title_center)
            tvTitle?.text="系列课优惠券设置"
        }else if("2" == type){
            val itemZhibo: ItemView? = findViewById(R.id.itemview_discount_zhibo_title)
            itemZhibo?.setTitle("选择直播课程")
            val tvTitle: TextView? = findViewById(R.id.tv_title_center)
            tvTitle?.text="单节课优惠券设置"
        }else{
            val tvTitle: TextView? = findViewById(R.id.tv_title_center)
            tvTitle?.text="直播间优惠券设置"
        }
        courseId= intent.getStringExtra("id")
        courseName= intent.getStringExtra("name")
        // The course row is hidden when a course was passed in or the type is "3", so the course
        // cannot be changed from here in those cases.
        if(!StringUtils.isNullOrEmpty(courseId) || "3" == type){
            val itemZhibo: ItemView = findViewById(R.id.itemview_discount_zhibo_title)
            itemZhibo.visibility=View.GONE
        }
        courseMoney= intent.getStringExtra("money")
        // With no price extra the cap becomes 3000; for example an amount of "3500" then fails the
        // create check, which is why the type "3" error text names 3000.
        if(StringUtils.isNullOrEmpty(courseMoney)){
            courseMoney="3000"
        }
        if(!StringUtils.isNullOrEmpty(courseId)&&!StringUtils.isNullOrEmpty(courseName)){
            val itemZhibo: ItemView = findViewById(R.id.itemview_discount_zhibo_title)
            itemZhibo.setContent(courseName)
        }
        // Validity starts as a fixed permanent label and changes only when the time dialog
        // confirms another value.
        validTime="永久有效"
        val itemTime: ItemView = findViewById(R.id.itemview_discount_time)
        itemTime.setContent(validTime)
    }

    override fun onClick(v: View?) {
        // Repeated taps within the fast-click window are dropped so dialogs and screens are not
        // opened twice.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.rl_title_back ->{
                finish()
            }
            R.id.itemview_discount_zhibo_title ->{
                val intent = Intent(this, DirectMoveActivity::class.java)
                intent.putExtra("type",type)
                intent.putExtra("id",courseId)
                intent.putExtra("name",courseName)
                // The picked course comes back through onDirectMoveResult; no launch options are
                // passed.
                ActivityLauncher.launchForResult(this,intent,null) { result: ActivityResult -> onDirectMoveResult(result) }
            }
            R.id.itemview_discount_price ->{
                dialogHelper.showZhiboInputDialog(this,
                    "设置优惠券金额",
                    discountPrice, "", 0,2
                )
                // The listener is attached after the dialog is shown; confirming an empty input
                // resets discountPrice to empty, so create will reject it.
                dialogHelper.setEditDialogListener(object :DialogManager.OnEditDialogListener{
                    override fun onConfirm(dialog: Dialog?, input: EditText?) {
                        val value=input?.getText().toString().trim()
                        if(StringUtils.isNullOrEmpty(value)){
                            val itemView: ItemView = findViewById(R.id.itemview_discount_price)
                            itemView.setContent("")
                            discountPrice=""
                        }else{
                            val itemView: ItemView = findViewById(R.id.itemview_discount_price)
                            itemView.setContent(value)
                            discountPrice=value
                        }
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })
            }
            R.id.itemview_discount_number ->{
                dialogHelper.showZhiboInputDialog(this,
                    "优惠券数量",
                    findViewById<ItemView>(R.id.itemview_discount_number).getContent(), "1-500个", 0,3
                )
                dialogHelper.setEditDialogListener(object :DialogManager.OnEditDialogListener{
                    override fun onConfirm(dialog: Dialog?, input: EditText?) {
                        val value=input?.getText().toString().trim()
                        // Clearing the input only empties the row, but the create check reads this
                        // row, so an empty row still blocks submission.
                        if(StringUtils.isNullOrEmpty(value)){
                            val itemView: ItemView = findViewById(R.id.itemview_discount_number)
                            itemView.setContent("")
                            dialog?.dismiss()
                        }else{
                            val number=Integer.parseInt(value)
                            // Rejects 0 and anything above 500 and keeps the dialog open, so "600"
                            // shows the message while "20" is stored and the dialog closes.
                            if(number==0||number>500){
                                showMessage("优惠券数量在1-500个之内")
                            }else{
                                val itemView: ItemView = findViewById(R.id.itemview_discount_number)
                                itemView.setContent(value)
                                discountCount=value
                                dialog?.dismiss()
                            }
                        }

                    }

                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })
            }
            R.id.itemview_discount_time ->{
                dialogHelper.showTimeSelectDialog(this,"设置有效时间",validTime)
                dialogHelper.setDialogListener(object :DialogManager.OnDialogResultListener{
                    override fun onConfirm(dialog: Dialog?, input: String?) {
                        // validTime takes whatever string the time dialog returns and shows it in
                        // the row.
                        validTime=input
                        val itemView: ItemView = findViewById(R.id.itemview_discount_time)
                        itemView.setContent(validTime)
                        dialog?.dismiss()
                    }
                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })
            }
            R.id.tv_discount_create ->{
                // The checks run in this order: empty amount, zero amount, amount above
                // courseMoney, then empty count; for example "50" against a courseMoney of "30"
                // stops at the third check, while "50" against "3000" goes on to the count check.
                if(StringUtils.isNullOrEmpty(discountPrice)){
                    showError("优惠金额不能为空")
                }else{
                    if(discountPrice!!.toFloat() == 0f){
                        showError("优惠金额不能为0")
                    }else if(discountPrice!!.toFloat() > courseMoney!!.toFloat()){
                        // Type "3" has no course price and uses the default 3000 cap, so its
                        // message names that figure.
                        if("3" == type){
                            showError("优惠金额不能大于3000")
                        }else{
                            showError("优惠金额不能大于课程金额")
                        }
                    }else{
                        val itemView: ItemView = findViewById(R.id.itemview_discount_number)
                        if(StringUtils.isNullOrEmpty(itemView.getContent())){
                            showError("生成数量不能为空")
                        }else{
                            addDiscount()
                        }
                    }
                }
            }
        }
    }

    private fun onDirectMoveResult(result: ActivityResult) {
        // -1 is Activity.RESULT_OK, so cancelling the picker leaves the current course untouched.
        if (-1 == result.resultCode) {
            val data = result.data
            if(data!=null){
                courseId = data.getStringExtra("id")
                courseName = result.data?.getStringExtra("name")
                courseMoney = result.data?.getStringExtra("money")
                // A picked course without a price gets "0", so any positive amount then fails the
                // greater-than check on create.
                if(StringUtils.isNullOrEmpty(courseMoney)){
                    courseMoney = "0"
                }
                val itemZhibo: ItemView? = findViewById(R.id.itemview_discount_zhibo_title)
                itemZhibo?.setContent(courseName)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_discount_setting)
    }
    /**
     * Shows the wait dialog and posts the signed action; success and failure both go to
     * requestGetData, so a failure body holding JSON still has its message shown.
     */
    fun request(type: String, requestCode: Int, option: String) {
        waitDlgShow()
        ServerApi.postSignedAction(type, this, option, object : ResponseCallback {
            override fun onSuccess(responseInfo: String?) {
                waitDlgDismiss()
                requestGetData(requestCode, responseInfo)
            }

            override fun onFailure(responseInfo: String?) {
                waitDlgDismiss()
                requestGetData(requestCode, responseInfo)
            }

        })
    }
    override fun requestGetData(requestCode: Int, responseInfo: String?) {
        try {
            // An empty response is ignored and a flag of "0" counts as success; otherwise the
            // server's MSG is shown, and any parse exception is caught, leaving the screen as it
            // is.
            if (!unnamed.StringUtils.isEmptyOrNull(responseInfo)) {
                val jsonObject = JSONObject(responseInfo)
                if (jsonObject.has(FieldUtil.RESPFLAG) && "0" == jsonObject.getString(
                        FieldUtil.RESPFLAG)) {
                    // 成功
                    if (requestCode == this.requestCode) {
                        // Posts RefreshEvent2 tagged "adddiscount" on the default EventBus so
                        // subscribers can reload before this screen closes.
                        EventBus.getDefault().post(RefreshEvent2(true,"adddiscount"))
                        finish()
                    }
                } else {
                    ToastUtils.show(jsonObject.getString(FieldUtil.MSG))
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Shows the failure message as a toast.
     */
    override fun requestFaile(requestCode: Int, responseMsg: String?) {
        ToastUtils.show(responseMsg.toString())
    }
}
