package com.dalronia.carrytreasure.activity.prod

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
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
import com.dalronia.carrytreasure.bean.ParamChange
import com.dalronia.carrytreasure.bean.ParamConditionBean
import com.dalronia.carrytreasure.bean.Params
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest
import com.dalronia.carrytreasure.bean.PrdsDetailsRequest
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.saleshelper.R
import org.feezu.liuli.timeselector.TimeSelector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ListAdapter2
import unnamed.PopupView
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.TextFormatUtils
import unnamed.ToastUtil

class PrdsDetailNewActivity: BaseActivity(), View.OnClickListener, PlayService.PlayListener {
    /**
     * Checks an entered parameter value against the product's range, then rebuilds requestList and
     * recalculates the premium. An out-of-range value shows a toast and returns before requestList
     * is touched, so the previous requests and the shown age stay as they were.
     */
    private fun setParamSelection(key: String, bean: Params?, optionValue: String) {
        var optionValue = optionValue
        if (bean != null) {
            val str = TextFormatUtils.format(bean.paramrange)
            if (!TextUtils.isEmpty(str)) {
                // The range is given as "min-max"
                val split = Regex("-").split(str, 0).dropLastWhile { it.isEmpty() }
                if (split.size > 1) {
                    // These parse calls throw NumberFormatException if either range bound or the
                    // entered value is not a whole number; nothing here catches it.
                    val min = java.lang.Long.parseLong(split[0])
                    val max = java.lang.Long.parseLong(split[1])
                    val value = java.lang.Long.parseLong(optionValue)
                    // Both bounds are inclusive: with a range of "18-60", the values 18 and 60
                    // pass and 61 is rejected.
                    if (value < min || value > max) {
                        val tip = "请填写正确的" + bean.paramname + str
                        ToastUtil.show(tip)
                        return
                    }
                }
            }
        }
        val l: Long
        if (bean != null) {
            l = 1
            // Strips one leading zero when the value has more than one character. "05" becomes
            // "5", but "007" only becomes "07", and a lone "0" is kept.
            if (optionValue.length > l && optionValue.startsWith("0")) {
                optionValue = optionValue.substring(optionValue.indexOf("0") + l.toInt())
            }
            // The list is cleared before it is rebuilt, so every call replaces the previous set of
            // requests instead of adding to it.
            requestList?.clear()
            // An age change is sent to every product. Products whose name contains "豁免" get empty
            // paramcode and paramvalue, and all others get the age under their own "a" parameter.
            if (key == "年龄") {
                // The age is stored and marked as entered before the requests are built, so
                // ageView below shows the new value even if no request is added.
                ageIndex = 0
                ageEntered = true
                agevalue = optionValue
                ageLabelView?.setTextColor(ContextCompat.getColor(this, R.color.defaultText))
                for (sprdsDetail in prodsDetials!!) {
                    if (sprdsDetail.prodname.contains("豁免")) {
                        val prdsDetailsRequest = PrdsDetailsRequest()
                        prdsDetailsRequest.pageid = sprdsDetail.pageid
                        prdsDetailsRequest.prodkey = sprdsDetail.prodkey
                        prdsDetailsRequest.paramcode = ""
                        prdsDetailsRequest.paramvalue = ""
                        prdsDetailsRequest.parentprodkey = sprdsDetail.parentprodkey
                        requestList?.add(prdsDetailsRequest)
                    } else {
                        val prdsDetailsRequest2 = PrdsDetailsRequest()
                        prdsDetailsRequest2.pageid = sprdsDetail.pageid
                        prdsDetailsRequest2.prodkey = sprdsDetail.prodkey
                        // This throws if a product that is not "豁免" has no "a" parameter.
                        prdsDetailsRequest2.paramcode = sprdsDetail.getParam("a")!!.paramcode
                        prdsDetailsRequest2.paramvalue = optionValue
                        prdsDetailsRequest2.parentprodkey = sprdsDetail.parentprodkey
                        requestList?.add(prdsDetailsRequest2)
                    }
                }
            } else {
                // For any other key, only the product matching prodKey carries the new value.
                // Every other product is still added with empty paramcode and paramvalue, so the
                // request covers all products.
                for (sprdsDetail2 in prodsDetials!!) {
                    if (prodKey == sprdsDetail2.prodkey) {
                        val prdsDetailsRequest3 = PrdsDetailsRequest()
                        prdsDetailsRequest3.pageid = sprdsDetail2.pageid
                        prdsDetailsRequest3.prodkey = sprdsDetail2.prodkey
                        prdsDetailsRequest3.paramcode = bean.paramcode
                        prdsDetailsRequest3.paramvalue = optionValue
                        prdsDetailsRequest3.parentprodkey = sprdsDetail2.parentprodkey
                        requestList?.add(prdsDetailsRequest3)
                    } else {
                        val prdsDetailsRequest4 = PrdsDetailsRequest()
                        prdsDetailsRequest4.pageid = sprdsDetail2.pageid
                        prdsDetailsRequest4.prodkey = sprdsDetail2.prodkey
                        prdsDetailsRequest4.paramcode = ""
                        prdsDetailsRequest4.paramvalue = ""
                        prdsDetailsRequest4.parentprodkey = sprdsDetail2.parentprodkey
                        requestList?.add(prdsDetailsRequest4)
                    }
                }
            }
        } else {
            // With no Params bean there is no range check, and only the age key builds requests.
            // For any other key the list is left empty, so no premium calculation runs.
            l = 1
            if (optionValue.length > l && optionValue.startsWith("0")) {
                optionValue = optionValue.substring(optionValue.indexOf("0") + l.toInt())
            }
            requestList?.clear()
            if (key == "年龄") {
                ageIndex = 0
                ageEntered = true
                agevalue = optionValue
                ageLabelView?.setTextColor(ContextCompat.getColor(this, R.color.defaultText))
                for (sprdsDetail3 in prodsDetials!!) {
                    if (sprdsDetail3.prodname.contains("豁免")) {
                        val prdsDetailsRequest5 = PrdsDetailsRequest()
                        prdsDetailsRequest5.pageid = sprdsDetail3.pageid
                        prdsDetailsRequest5.prodkey = sprdsDetail3.prodkey
                        prdsDetailsRequest5.paramcode = ""
                        prdsDetailsRequest5.paramvalue = ""
                        prdsDetailsRequest5.parentprodkey = sprdsDetail3.parentprodkey
                        requestList?.add(prdsDetailsRequest5)
                    } else {
                        val prdsDetailsRequest6 = PrdsDetailsRequest()
                        prdsDetailsRequest6.pageid = sprdsDetail3.pageid
                        prdsDetailsRequest6.prodkey = sprdsDetail3.prodkey
                        // The literal "a" is used here because there is no bean to take a
                        // paramcode from.
                        prdsDetailsRequest6.paramcode = "a"
                        prdsDetailsRequest6.paramvalue = optionValue
                        prdsDetailsRequest6.parentprodkey = sprdsDetail3.parentprodkey
                        requestList?.add(prdsDetailsRequest6)
                    }
                }
            }
        }
        // The age is shown on every path that gets this far, including when a non-age key was
        // changed.
        ageView?.text = agevalue
        // A calculation runs only when at least one request was built. If prodsDetials is empty,
        // nothing is recalculated.
        if (requestList!!.size > 0) {
            calculatePremium()
        }
    }

    /**
     * Creates a customer from the name field with empty phone and tag lists. On a response with
     * status "0", the returned custid is stored. Failures and malformed responses are ignored, so
     * custid keeps its previous value.
     */
    private fun addCustomer() {
        val param = JSONObject()
        try {
            // If custNameView is null, this sends the string "null" as the name, because toString
            // on a null receiver returns "null".
            param.put("custname", custNameView?.text.toString())
            param.put("userid", userid)
            param.put("mobilelist", JSONArray())
            param.put("taglist", JSONArray())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpRequest.request("CST-02-2", this, param.toString(), object : ResponseCallback {
            override fun onSuccess(response: String) {
                try {
                    if (!StringUtils.isEmpty(response)) {
                        val jsonObject = JSONObject(response)
                        if ("0" == jsonObject.getString("status")) {
                            setCustid(jsonObject.getString("custid"))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(error: String) {}
        })
    }

    // Rebuilds the requests with the chosen sex and recalculates
    private fun updateGender(newSex: String) {
        this.sex = newSex
        this.updateGenderIcons(newSex)
        requestList?.clear()
        if (this.cachePrdsList2 != null && (this.cachePrdsList2?.size ?: 0) > 0) {
            for (cachePrdsList in this.cachePrdsList2!!) {
                if (cachePrdsList.prodname.contains("豁免")) {
                    val prdsDetailsRequest = PrdsDetailsRequest()
                    prdsDetailsRequest.pageid = cachePrdsList.pageid
                    prdsDetailsRequest.prodkey = cachePrdsList.prodkey
                    prdsDetailsRequest.paramcode = ""
                    prdsDetailsRequest.paramvalue = ""
                    prdsDetailsRequest.parentprodkey = cachePrdsList.parentprodkey
                    requestList?.add(prdsDetailsRequest)
                } else {
                    val prdsDetailsRequest2 = PrdsDetailsRequest()
                    prdsDetailsRequest2.pageid = cachePrdsList.pageid
                    prdsDetailsRequest2.prodkey = cachePrdsList.prodkey
                    // Sex is sent under the fixed code "s" to every product not named "豁免". Those
                    // named "豁免" get empty paramcode and paramvalue, as in the age handling.
                    prdsDetailsRequest2.paramcode = "s"
                    prdsDetailsRequest2.paramvalue = newSex
                    prdsDetailsRequest2.parentprodkey = cachePrdsList.parentprodkey
                    requestList?.add(prdsDetailsRequest2)
                }
            }
            calculatePremium()
        }
    }

    /**
     * Shows the selected icon on the view for the chosen sex and the normal icon on the other. "1"
     * selects maleView, and any other value selects femaleView.
     */
    private fun updateGenderIcons(newSex: String) {
        var tempDrawable: Drawable?
        if ("1" == newSex) {
            tempDrawable = ContextCompat.getDrawable(this, R.drawable.product_sex_sel)
            // setCompoundDrawables needs explicit bounds, otherwise the drawable is not drawn. The
            // bounds use the drawable's own minimum size.
            if (tempDrawable != null) tempDrawable.setBounds(0, 0, tempDrawable.minimumWidth, tempDrawable.minimumHeight)
            maleView?.setCompoundDrawables(tempDrawable, null, null, null)
            maleView?.compoundDrawablePadding = DensityUtils.dip2px(this,7f)

            tempDrawable = ContextCompat.getDrawable(this,R.drawable.product_sex_nor)
            if (tempDrawable != null) tempDrawable.setBounds(0, 0, tempDrawable.minimumWidth, tempDrawable.minimumHeight)
            femaleView?.setCompoundDrawables(tempDrawable, null, null, null)
            femaleView?.compoundDrawablePadding = DensityUtils.dip2px(this,7f)
        } else {
            tempDrawable = ContextCompat.getDrawable(this,R.drawable.product_sex_sel)
            if (tempDrawable != null) tempDrawable.setBounds(0, 0, tempDrawable.minimumWidth, tempDrawable.minimumHeight)
            femaleView?.setCompoundDrawables(tempDrawable, null, null, null)
            femaleView?.compoundDrawablePadding = DensityUtils.dip2px(this,7f)

            tempDrawable = ContextCompat.getDrawable(this,R.drawable.product_sex_nor)
            if (tempDrawable != null) tempDrawable.setBounds(0, 0, tempDrawable.minimumWidth, tempDrawable.minimumHeight)
            maleView?.setCompoundDrawables(tempDrawable, null, null, null)
            maleView?.compoundDrawablePadding = DensityUtils.dip2px(this,7f)
        }
    }

    private var h5pkProd = ""
    private var pageId = ""
    private var toNext = ""
    private var compKeyParam = ""
    private var accountName = ""
    private var isNew = ""
    private var productMode = "normal"
    private var prodtags = ""

    private var changed = false
    private var paramChanges: MutableList<ParamChange>? = null

    private var cachePrdsList: MutableList<CachePrdsList>? = null
    private var cachePrdsListCopy: MutableList<CachePrdsList>? = null
    private var cachePrdsList2: MutableList<CachePrdsList>? = null

    private var paramList: MutableList<Params>? = null
    private var paramConditions: MutableList<ParamConditionBean>? = null

    private var addLists: MutableList<AddLists>? = null

    private var addListsSelected: MutableList<AddLists>? = null

    private var isTingshou = ""
    private var dialog: Dialog? = null

    private var lastpkprod = ""
    private var currentYear: Int? = 0

    private var prodsDetials: MutableList<SprdsDetail>? = null
    private var requestList: MutableList<PrdsDetailsRequest>? = null
    /**
     * This is initialised from currentYear, so it starts at 0, the value currentYear has when this
     * line runs.
     */
    private var dataSize = currentYear
    private var hasoption = ""
    private var firstToPro = ""
    private var firstToXq = ""
    private var prodKey = ""
    private var prodName = ""
    private var prodMsg = ""
    private var ageRange = ""
    private var option = ""
    private var paramName = ""
    private var agevalue = ""
    private var fvskey = ""
    private var headerView: View? = null
    private var footerView: View? = null
    private var firstCal = false
    private var isClick = false
    private var fromChoose = false
    private var sizeChange = false
    private var option2 = ""
    private var pageId_pre = ""
    private var isEditable = false
    private var ageOptions: MutableList<String>? = null
    private var heightOptions: MutableList<String>? = null
    /**
     * Fixed step of 1 for the option lists.
     */
    private val stepSize = 1
    private var complogo = ""
    private var baodianShare: MutableList<String>? = null
    private var custid = ""
    private var custname = ""
    private var flag = 0
    private var tempId = ""
    private var sex = "1"
    private var birthday = ""
    private var address = ""
    private var compKey = ""
    private var compName = ""
    private var idCard = ""
    private var bankCard = ""
    private var insuranceType = ""
    private var isNew2 = false
    private var qList: List<QA> = ArrayList()
    private var infoList: List<QA> = ArrayList()
    private var masterList: List<QA> = ArrayList()
    private var ageLabelView: TextView? = null
    private var ageView: TextView? = null
    private var custNameView: TextView? = null
    private var loadingHelper: PopupView? = null
    private var prdsTip: TextView? = null
    private var sexLabelView: TextView? = null
    private var maleView: TextView? = null
    private var femaleView: TextView? = null
    private var clauseImg: ImageView? = null
    private var arrowIcon: ImageView? = null
    private var extraIcon: ImageView? = null
    private var btnMoneyLine: TextView? = null
    private var btnMoney: RelativeLayout? = null
    private var timeSelector: TimeSelector? = null
    private var yongjinTv: TextView? = null
    private var lineDivide: TextView? = null
    private var dskjListView: MyListView? = null
    private var tlqListView: MyListView? = null
    private var xgwzListView: MyListView? = null
    private var dskjTopLayout: RelativeLayout? = null
    private var tlqTopLayout: RelativeLayout? = null
    private var xgwzTopLayout: RelativeLayout? = null
    private var dskjLayout: RelativeLayout? = null
    private var tlqLayout: RelativeLayout? = null
    private var xgwzLayout: RelativeLayout? = null
    private var dskjAdapter: ListAdapter2? = null
    private var tlqAdapter: ListAdapter2? = null
    private var xgwzAdapter: ListAdapter2? = null
    private var compLayout: LinearLayout? = null
    private var custLayout: LinearLayout? = null
    private var otherProd: LinearLayout? = null
    private var chooseCust: LinearLayout? = null
    private var closeIcon: ImageView? = null
    private var firstErrorPosition = 0
    private var adapter: PrdsDetailAdapter? = null
    private var addition: MutableList<PrdsAdditionRequest>? = null
    private var ageEntered = false
    private var ageIndex = 0
    private var locationPk = ""
    private var hasPendingChange = false

}
