package com.dalronia.carrytreasure.activity.prod

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.prod.PrdsDetailAdapter
import com.dalronia.carrytreasure.bean.AddLists
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.Community.QA
import com.dalronia.carrytreasure.bean.Params
import com.dalronia.carrytreasure.bean.PrdsDetailsRequest
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.saleshelper.R
import org.feezu.liuli.timeselector.TimeSelector
import com.dalronia.carrytreasure.utils.JudgeRangeUtil
import unnamed.ListAdapter2
import unnamed.PopupView
import unnamed.ToastUtil

/**
 * 新的产品详情页面
 */
class PrdsDetailNewActivity : BaseActivity() , View.OnClickListener,
    PlayService.OnPlayStateListener {
    var prds_tip_no: TextView? = null
    var popview: PopupView? = null
    var requestlist: MutableList<PrdsDetailsRequest>? = null
    var isload = false
    var mcachelist: MutableList<CachePrdsList>? = null
    var line_divide: TextView? = null
    var prodsDetials: MutableList<SprdsDetail>? = null
    var tlq_layout: RelativeLayout? = null
    var tlq_top_layout: RelativeLayout? = null
    var requst = false
    var prdslist: MutableList<AddLists>? = null
    var tlq_listview: MyListView? = null
    var param: MutableList<Params>? = null
    var xgwz_layout: RelativeLayout? = null
    var xgwz_top_layout: RelativeLayout? = null
    var location = 0
    var xgwz_listview: MyListView? = null
    var yongjin_tv: TextView? = null
    var tlqAdapter: ListAdapter2? = null
    var xgwzAdapter: ListAdapter2? = null
    var totallist: MutableList<CachePrdsList>? = null
    var other_prod: LinearLayout? = null
    var loging = false
    var prds_tip: TextView? = null
    var timeSelector: TimeSelector? = null
    var itemAdapter: PrdsDetailAdapter? = null
    var isclick = false
    var sizeChange = false
    var dialog: Dialog? = null
    var str: MutableList<String>? = null
    var planid: String? = null
    var pageid: String? = null
    var toNext: String? = null
    var ishot: String? = null
    var isnew: String? = null
    var prodtags: String? = null
    var istingshou: String? = null
    var prodkey: String? = null
    var TYPE: String? = null
    var tempid: String? = null
    var sexvalue: String? = null
    var qtitle: String? = null
    var qpk: String? = null
    var newcompkey: String? = null
    var newcompname: String? = null
    var mingyaurlStr: String? = null
    var proddetailvalue: String? = null
    lateinit var qlist: MutableList<QA>
    lateinit var inforlist: MutableList<QA>
    lateinit var masterlist: MutableList<QA>
    var picurl: String? = null
    var prodname: String? = null
    var prodMsg: String? = null
    var option: String? = null
    var paramname: String? = null
    var locationPk: String? = null


    @SuppressLint("SetTextI18n")
    fun showAlertDialog(name: String, param: Params?,value:String,prodkey:String) {
        val view = LayoutInflater.from(this).inflate(R.layout.custom_edittext_dialog, null)
        dialog = Dialog(this, R.style.Dialog)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(true)
        dialog?.setContentView(view)
        dialog?.show()
        val editText = view?.findViewById<EditText>(R.id.dialog_msg)
        val textView = dialog?.findViewById<TextView>(R.id.dialog_title)
        val delete = view.findViewById<ImageView>(R.id.delete_value)
        if ("" != name) {
            textView?.text = name
            // Only names without "份数" get a numeric-only keyboard; a "份数" field keeps the default
            // input type.
            if (!name.contains("份数")) {
                editText?.inputType = InputType.TYPE_CLASS_NUMBER
            }
        } else {
            textView?.text = "提示"
        }
        // The range text falls back to an empty string so the hint can show "请输入" instead of a
        // blank range.
        var paramRange = ""
        if(param == null) {
            paramRange = ""
        }else {
        paramRange = param.paramrange}
        if("" == paramRange) {
            editText?.hint = "请输入"
        }else {
            editText?.hint = paramRange
        }
        editText?.setText(value)
        if ("" != value) {
            delete?.visibility = View.VISIBLE
        }
        if (editText != null) {
            // Puts the cursor after the prefilled value so typing appends rather than inserts at
            // the start.
            editText.setSelection(editText.text.length)
        }
        editText?.addTextChangedListener(ClearButtonTextWatcher(delete))
        // The keyboard is shown after a 300 ms delay on the handler, giving the dialog time to be
        // on screen and focused.
        handler.postDelayed(ShowKeyboardRunnable(editText), 300)
        val ok = view.findViewById<View>(R.id.dialog_ok) as TextView
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(param != null) {
                    // An empty entry stops here and the dialog stays open; the tip string is built
                    // but not shown.
                    if (TextUtils.isEmpty(editText?.text)) {
                        ToastUtil.show("当前无网络")
                        val tip = "请填写正确的${param.paramname}${paramRange}"
                        return
                    }
                    // This shadows the outer paramRange, which still holds the raw range used for
                    // the hint.
                    var paramRange = param.paramrange
                    paramRange = JudgeRangeUtil.judgeRange(paramRange)
                    if(!TextUtils.isEmpty(paramRange)) {
                        //这里去做判断
                        var ranges = paramRange.split(Regex("-"))
                        // The range is only checked when it splits into at least two parts on "-",
                        // e.g. "0-65" gives start 0 and end 65, and an entry of 70 is rejected
                        // with a toast and the dialog left open.
                        if(ranges.size > 1) {
                            var start = ranges.get(0).toLong()
                            var end = ranges.get(1).toLong()
                            // A value with "." is only reported by a toast; there is no return, so
                            // the flow goes on to build requests with it.
                            if(editText?.text.toString().contains(".")) {
                                ToastUtil.show("${param.paramname}不应包含特殊字符")
                            }else {
                                // toLong() throws on text that is not a whole number, which
                                // includes a negative sign alone or anything the numeric keyboard
                                // lets through beyond digits.
                                var editvalue = editText?.text.toString().toLong()
                                if(editvalue < start || editvalue > end) {
                                    ToastUtil.show("请填写正确的${param.paramname}${paramRange}")
                                    return
                                }
                            }
                        }
                    }
                    var edit = editText?.text.toString()
                    // Drops one leading zero when there is more than one character, e.g. "05"
                    // becomes "5"; "005" becomes "05", since indexOf finds the first zero only.
                    if(edit?.length > 1 && edit?.startsWith("0")) {
                        var position = edit?.indexOf("0")
                        position +=1
                        var last = edit?.substring(position)
                        edit = last
                    }
                    // Each confirm replaces the previous request set rather than adding to it.
                    requestlist?.clear()
                    // An age change applies to every product in prodsDetials under paramcode "a",
                    // except products whose name contains "豁免", which get empty code and value.
                    if("年龄" == name) {
                        // Resets getPosition and flags changeAge so the age value is treated as
                        // updated before re-pricing.
                        getPosition = 0
                        changeAge = true
                        agevalue = edit
                        agename?.setTextColor(ContextCompat.getColor(this@PrdsDetailNewActivity,R.color.defaultText))
                        for(p in prodsDetials!!) {
                            var prodname = p.prodname
                            if(prodname.contains("豁免")) {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  ""
                                requestBean.paramvalue = ""
                                requestBean.parentprodkey = p.parentprodkey
                                requestlist?.add(requestBean)
                            }else {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  "a"
                                requestBean.paramvalue = edit
                                requestBean.parentprodkey = p.parentprodkey
                                requestlist?.add(requestBean)
                            }
                        }
                    }else {
                        // For any other parameter only the product matching prodkey carries the
                        // new value; every other product is still sent, with empty code and value,
                        // so the request always covers the full product list.
                        for(p in prodsDetials!!) {
                            if(prodkey == p.prodkey) {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  param.paramcode
                                requestBean.paramvalue = edit
                                requestBean.parentprodkey = p.parentprodkey
                                requestlist?.add(requestBean)
                            }else {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  ""
                                requestBean.paramvalue = ""
                                requestBean.parentprodkey = p.parentprodkey
                                requestlist?.add(requestBean)
                            }
                        }
                    }
                }else {
                    // Same zero-trim as the checked branch, but with no range or emptiness
                    // validation before the value is used.
                    var edit = editText?.text.toString()
                    if(edit?.length > 1 && edit?.startsWith("0")) {
                        var position = edit?.indexOf("0")
                        position +=1
                        var last = edit?.substring(position)
                        edit = last
                    }
                    requestlist?.clear()
                    if("年龄" == name) {
                        getPosition = 0
                        changeAge = true
                        agevalue = edit
                        agename?.setTextColor(ContextCompat.getColor(this@PrdsDetailNewActivity,R.color.defaultText))
                        for(p in prodsDetials!!) {
                            var prodname = p.prodname
                            if(prodname.contains("豁免")) {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  ""
                                requestBean.paramvalue = ""
                                requestBean.parentprodkey = p.parentprodkey
                                requestlist?.add(requestBean)
                            }else {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  "a"
                                requestBean.paramvalue = edit
                                requestBean.parentprodkey = p.parentprodkey
                                requestlist?.add(requestBean)
                            }
                        }
                    }
                }
                // The age label is set from agevalue even when this dialog edited another
                // parameter, so it shows the last age entered.
                calculate_age?.text = agevalue
                //有实质参数
                if(requestlist?.size!! > 0) {
                    calculatePremium()
                }
                // The dialog closes only after a successful pass; every early return above leaves
                // it open for correction.
                dialog?.dismiss()
            }
        })
        val cancel = view.findViewById<TextView>(R.id.dialog_cancel)
        cancel.setOnClickListener {
            dialog?.dismiss()
        }
        // The clear icon empties the field; the text watcher above decides when the icon is
        // visible.
        delete.setOnClickListener(ClearTextClickListener(editText))
    }

}
