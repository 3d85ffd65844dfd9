/*
 * Runs the product detail and comparison screen: it loads a product or saved plan (prds-01new or
 * PLNS-03), collects age, sex and other premium parameters, recalculates premiums with PRDS-06new
 * and submits a plan with PLNS-01 or plns-01-compare. Replies are parsed into prodsDetials,
 * ordered by appendProdsDetials, and initActivityUI derives the cache lists, age hint and total
 * before refreshing PrdsDetailAdapter. The edit paths clear requestList, add one entry per product
 * (blank for unchanged ones) and call calculatePremium, whose reply is merged back by prodkey.
 * isParamsReady blocks the input handlers while that request runs. initParam needs planId and the
 * deep-link key, which onCreate reads first.
 */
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
import unnamed.RelatedTitleAdapter
import unnamed.PopupView
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.TextFormatUtils
import unnamed.ToastUtil
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.loadingView.LoadingView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import org.jetbrains.anko.startActivity
import unnamed.ParamKeys
import unnamed.PrdsJsonParser
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.CloseEvent
import unnamed.DateUtil
import unnamed.UserUtil
import android.content.Intent
import java.util.ArrayList
import java.util.Calendar
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ActivityUtil
import com.dalronia.carrytreasure.parserjson.GetParamsParser
import unnamed.NetworkUtil
import android.widget.EditText
import com.dalronia.carrytreasure.activity.community.ProductCircleActivity
import com.dalronia.carrytreasure.activity.customer.ChooseCustActivity
import com.dalronia.carrytreasure.activity.version7.NewsActivity
import com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeWebViewActivity
import com.dalronia.carrytreasure.bean.Community.Qprod
import com.dalronia.carrytreasure.bean.Tool
import unnamed.DialogHelper
import unnamed.KeyboardUtils
import unnamed.LoadStateEvent
import unnamed.MessageEvent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_prdsdetailnew.*
import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import com.dalronia.carrytreasure.utils.JudgeRangeUtil
import com.dalronia.carrytreasure.activity.OpenFileActivity
import com.dalronia.carrytreasure.activity.YulanActivity
import unnamed.CustomerUpdateEvent
import unnamed.StringUtil
import unnamed.ParamListAdapter as ParamAdapter
import android.animation.ObjectAnimator
import android.view.Gravity
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import unnamed.UrlConfig
import unnamed.ProdListUtil
import unnamed.ParamRangeUtil

/**
 * Product detail screen with a header and footer around a recycler view, premium calculation
 * requests and related community, article and master class lists.
 *
 * 新的产品详情页面
 */
@Suppress("LABEL", "UNCHECKED_CAST")
class PrdsDetailNewActivity: BaseActivity(), View.OnClickListener, PlayService.PlaybackListener {
    /**
     * Applies an age worked out from a birthday picker, or another parameter value, and then
     * recalculates. When a bean with a range is given, TextFormatUtils.format(paramrange) is split
     * on "-" into min and max. A value outside them shows a toast and returns before requestList
     * is touched: range "18-60" with value "70" fails because 70 > 60. Otherwise one leading zero
     * is stripped and requestList is rebuilt with one entry per product. With a null bean and a
     * key other than "年龄", the list stays empty and no calculation runs.
     */
    private fun setParamSelection(key: String, bean: Params?, optionValue: String) {
        var optionValue = optionValue
        if (bean != null) {
            val str = TextFormatUtils.format(bean.paramrange)
            if (!TextUtils.isEmpty(str)) {
                // The range is given as "min-max"
                val split = Regex("-").split(str, 0).dropLastWhile { it.isEmpty() }
                if (split.size > 1) {
                    val min = java.lang.Long.parseLong(split[0])
                    val max = java.lang.Long.parseLong(split[1])
                    val value = java.lang.Long.parseLong(optionValue)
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
            // Only one leading zero is removed, because l is 1: "07" becomes "7" and "007" becomes
            // "07". A lone "0" is kept because its length is not above 1.
            if (optionValue.length > l && optionValue.startsWith("0")) {
                optionValue = optionValue.substring(optionValue.indexOf("0") + l.toInt())
            }
            // requestList is cleared before it is refilled, so it holds only this edit's entries
            // when calculatePremium sends it.
            requestList?.clear()
            if (key == "年龄") {
                // ageIndex goes back to 0. ageEntered records that an age exists, and the
                // calculate_save check accepts it in place of changeAge.
                ageIndex = 0
                ageEntered = true
                agevalue = optionValue
                ageLabelView?.setTextColor(ContextCompat.getColor(this, R.color.defaultText))
                for (sprdsDetail in prodsDetials!!) {
                    // Products whose name contains "豁免" are listed with an empty code and value.
                    // Every other product gets its own "a" param code with the new age, and
                    // getParam("a")!! throws if such a product has no "a" parameter.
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
                        prdsDetailsRequest2.paramcode = sprdsDetail.getParam("a")!!.paramcode
                        prdsDetailsRequest2.paramvalue = optionValue
                        prdsDetailsRequest2.parentprodkey = sprdsDetail.parentprodkey
                        requestList?.add(prdsDetailsRequest2)
                    }
                }
            } else {
                // For any key other than age, only the current product (the prodkey field) carries
                // bean.paramcode and the value. The others are listed with blanks, so the request
                // still names every product.
                for (sprdsDetail2 in prodsDetials!!) {
                    if (prodkey == sprdsDetail2.prodkey) {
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
            // Without a bean there is no range check and no product-specific code. The age branch
            // uses the literal "a" code, and any other key leaves requestList empty.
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
                        prdsDetailsRequest6.paramcode = "a"
                        prdsDetailsRequest6.paramvalue = optionValue
                        prdsDetailsRequest6.parentprodkey = sprdsDetail3.parentprodkey
                        requestList?.add(prdsDetailsRequest6)
                    }
                }
            }
        }
        // ageView is refreshed from agevalue in every case, so for a non-age key it simply shows
        // the previous age again.
        ageView?.text = agevalue
        // Nothing is sent when requestList is empty, for example for a non-age key with a null
        // bean, or when prodsDetials is empty.
        if (requestList!!.size > 0) {
            calculatePremium()
        }
    }

    /**
     * Creates a customer record (CST-02-2) from the name typed in the footer, with empty mobile
     * and tag lists, before a plan is made. Only a "0" status stores the returned custid.
     * createPlan runs from both callbacks, so a rejected or failed customer creation still
     * produces a plan with whatever custid held before. A JSONException while building the body is
     * only printed, and the request is still sent.
     */
    private fun addCustomer() {
        val param = JSONObject()
        try {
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
                            custid = jsonObject.getString("custid")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // LoadStateEvent(false, 100) is posted only when a customer id is known.
                // calculate_save uses the same condition before its direct createPlan call.
                if (custid != null && "" != custid) {
                    EventBus.getDefault().post(LoadStateEvent(false, 100))
                }
                createPlan()
            }

            override fun onFailure(error: String) {
                createPlan()
            }
        })
    }

    // Rebuilds the requests with the chosen sex and recalculates
    private fun updateGender(newSex: String) {
        // sex is stored first, because createPlan and the comp_prod and other_prod extras read it.
        this.sex = newSex
        this.updateGenderIcons(newSex)
        // The requests come from cachePrdsList2, not prodsDetials, and use the "s" code; "豁免"
        // products get blanks, as in the age paths. With an empty cachePrdsList2 the sex and icons
        // still change and requestList is left empty, but no calculation starts.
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
     * Gives one of maleView and femaleView the selected drawable and the other the normal one: "1"
     * selects male, and any other value selects female. Each drawable gets explicit bounds from
     * its minimum size, because setCompoundDrawables draws a drawable at the bounds it already has
     * and a freshly loaded drawable has empty bounds. The 7 dp padding is converted to pixels with
     * DensityUtils.dip2px.
     */
    private fun updateGenderIcons(newSex: String) {
        var tempDrawable: Drawable?
        if ("1" == newSex) {
            tempDrawable = ContextCompat.getDrawable(this, R.drawable.product_sex_sel)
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

    /**
     * The pk_prod query value from an ACTION_VIEW deep link. When set, it wins over the prodkey
     * extra in initParam and is handed to ActivityUtil on the exit paths.
     */
    private var h5pkProd: String? = null
    /**
     * pageid of the product last passed to setAgeAndSexvalue, or of the single product in noprod
     * mode. tab_growth sends it to ProfitClauseActivity.
     */
    private var pageid: String? = ""
    private var toNext: String? = ""
    private var compKeyParam = ""
    private var accountName = ""
    private var isNew = ""
    /**
     * Either "normal" or "noprod". In "noprod", appendProdsDetials keeps only M/A class products,
     * createPlan posts to plns-01-compare, and comp_prod clears prodkey before opening the add
     * screen.
     */
    private var productMode = "normal"
    private var prodtags = ""

    /**
     * Reset in initParam and set to true after onActivityResult or refreshUI changes the product
     * list.
     */
    private var changed = false
    /**
     * Replaced by each PRDS-06new reply. Every entry is merged into the first product with the
     * same prodkey.
     */
    private var paramChanges: MutableList<ParamChange>? = null

    /**
     * Rebuilt by initActivityUI on each pass from products whose classtype is neither M nor A. It
     * is passed as prodlist to NewChooseAddActivity.
     */
    private var cachePrdsList: MutableList<CachePrdsList>? = null
    private var cachePrdsListCopy: MutableList<CachePrdsList>? = null
    /**
     * Every product seen so far, one entry per prodkey, because initActivityUI appends only
     * products for which containsProdkey is false. The tabs, updateGender, requestPageInfo and
     * submitPageSelection all read from it.
     */
    private var cachePrdsList2: MutableList<CachePrdsList>? = null

    /**
     * param and paramConditions back the option popup. showParamPopup rebuilds paramConditions
     * from the comma-separated range, and an entry's isselect is "Y" only for the current value.
     */
    private var param: MutableList<Params>? = null
    private var paramConditions: MutableList<ParamConditionBean>? = null

    private var addLists: MutableList<AddLists>? = null

    private var addListsSelected: MutableList<AddLists>? = null

    private var istingshou = ""
    private var dialog: Dialog? = null

    private var lastpkprod = ""
    private var currentYear: Int? = 0

    /**
     * Main product list behind the adapter. appendProdsDetials sets its order through
     * ProdListUtil.arrange, and calculatePremium writes fees and params back into it.
     */
    private var prodsDetials: MutableList<SprdsDetail>? = null
    /**
     * Cleared and refilled before each calculatePremium call, with one PrdsDetailsRequest per
     * product. Only the changed product or products carry a paramcode and value.
     */
    private var requestList: MutableList<PrdsDetailsRequest>? = null // 保费试算请求参数
    /**
     * Product count after the last successful getData. It starts from currentYear, which is 0 at
     * construction. sizeChange compares the list size against it after additions and removals.
     */
    private var dataSize = currentYear
    private var hasoption = ""
    private var firstToPro: String? = ""
    /**
     * Read from preferences in initParam; getData writes "Y" after a successful load.
     */
    private var firstToXq: String? = ""
    private var prodkey: String? = ""
    private var prodName = ""
    private var prodMsg = ""
    private var ageRange = ""
    private var option = ""
    private var paramName = ""
    private var agevalue = ""
    /**
     * Taken from the fvskey extra and replaced by the value FVRS-02 returns when option is "0". It
     * is sent with prds-01new and FVRS-02.
     */
    private var fvskey: String? = ""
    //头部footer处理
    private var headerView: View? = null
    private var footerView: View? = null
    /**
     * True from initParam until the first total with usable fees. While it is true,
     * calculatePremium does not show the "计算中..." text.
     */
    private var firstCal = false
    /**
     * Current collected state. It is set from the "collected" flag in getData and flipped by the
     * collect_prod tap before FVRS-02 is sent.
     */
    private var isclick = false
    /**
     * Set when a customer comes back from ChooseCustActivity (request 103). calculate_save then
     * skips addCustomer.
     */
    private var fromChoose = false
    /**
     * True when prodsDetials' size differs from dataSize after the last add or remove.
     */
    private var sizeChange = false
    private var option2 = ""
    private var pageId_pre = ""
    private var isEditable = false
    /**
     * Holds the distinct compkey values in first-seen order. appendProdsDetials fills it and
     * passes it to ProdListUtil.arrange, and the 102 delete path clears it.
     */
    private var ageOptions: MutableList<String>? = null
    /**
     * Option strings of the last popup built by showParamPopup.
     */
    private var heightOptions: MutableList<String>? = null
    private val stepSize = 1
    private var complogo = ""
    /**
     * proddetailvalue split on '*'. onClick reads index 0 as the share picture, 1 as the title, 2
     * as the content and 3 as the share URL.
     */
    private var baodianShare: List<String>? = null
    /**
     * Customer id, which comes from the custid extra, from ChooseCustActivity (request 103) or
     * from the CST-02-2 reply. createPlan sends it as is, including "".
     */
    private var custid: String? = ""
    private var custname: String? = ""
    private var flag = 0
    private var tempid = ""
    /**
     * Sex code sent to the server. "1" marks the male button; "2", or any other value, marks the
     * female one.
     */
    private var sex = "1"
    private var birthday = ""
    private var address = ""
    private var compKey = ""
    private var compName = ""
    private var idCard = ""
    private var bankCard = ""
    private var insuranceType = ""
    private var isNew2 = false
    /**
     * getData fills qlist, inforlist and masterlist and hands the same lists to the adapters. A
     * tapped row's position therefore indexes them directly in the footer click listeners.
     */
    private var qlist: MutableList<QA> = ArrayList()
    private var inforlist: MutableList<QA> = ArrayList()
    private var masterlist: MutableList<QA> = ArrayList()
    private var ageLabelView: TextView? = null
    /**
     * Age text in the header. Its tag holds the product's "a" Params, which the age_tv click
     * passes to showAlertDialog for the hint and range check.
     */
    private var ageView: TextView? = null
    private var custNameView: TextView? = null // 客户姓名
    /**
     * The option popup created by showParamPopup.
     */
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
    //选择器
    private var timeSelector: TimeSelector? = null
    private var yongjinTv: TextView? = null
    private var lineDivide: TextView? = null
    private var dskjListView: MyListView? = null //大师课堂列表
    private var tlqListView: MyListView? = null //社区问答列表
    private var xgwzListView: MyListView? = null //相关文章列表
    private var dskjTopLayout: RelativeLayout? = null //大师课堂顶部布局
    private var tlqTopLayout: RelativeLayout? = null //社区问答顶部布局
    private var xgwzTopLayout: RelativeLayout? = null //相关文章顶部布局
    private var dskjLayout: RelativeLayout? = null //大师课堂布局
    private var tlqLayout: RelativeLayout? = null //社区问答布局
    private var xgwzLayout: RelativeLayout? = null //相关文章布局
    private var dskjAdapter: RelatedTitleAdapter? = null //大师课堂适配器
    private var tlqAdapter: RelatedTitleAdapter? = null //社区问答适配器
    private var xgwzAdapter: RelatedTitleAdapter? = null //相关文章适配器
    private var compLayout: LinearLayout? = null
    private var custLayout: LinearLayout? = null // 客户小布局
    private var otherProd: LinearLayout? = null //其他产品布局
    private var chooseCust: LinearLayout? = null // 选择客户按钮
    private var closeIcon: ImageView? = null
    /**
     * hasEmptyParam writes firstErrorPosition, locationPk and paramName for the first empty
     * required parameter, and the calculate_save handler reads them.
     */
    private var firstErrorPosition = 0
    private var adapter: PrdsDetailAdapter? = null
    private var addition: MutableList<PrdsAdditionRequest>? = null
    /**
     * ageEntered is set by the birthday path (setParamSelection). changeAge is set by the age
     * dialog or a preset product. calculate_save accepts either one.
     */
    private var ageEntered = false
    /**
     * Index in cachePrdsList2 of the product whose parameter row was tapped. It is reset to 0 when
     * an age is applied.
     */
    private var ageIndex = 0
    private var locationPk = ""
    private var hasPendingChange = false
    private var flowType: String? = null
    /**
     * True from the start of calculatePremium until its reply arrives. The sex, age, birthday,
     * customer and collect handlers return early while it is set.
     */
    private var isParamsReady = false
    private var birthdayImg: ImageView? = null
    private var btnManTxt: TextView? = null
    private var btnWomanTxt: TextView? = null
    private var prdsTipNo: TextView? = null

    /**
     * Builds the footer once, from initParam. It finds the comparison, other-product, customer and
     * three related-content blocks, and attaches a RelatedTitleAdapter of kind 1, 2 or 3 to each
     * list. The click listeners read qlist, inforlist and masterlist by position, which works
     * because getData hands those same lists to the adapters. The view is added to the recycler
     * last, once every field it sets is ready.
     */
    private fun initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_prdsdetail_footer, null)
        footerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        compLayout = footerView?.findViewById(R.id.comp_prod)
        compLayout?.setOnClickListener(this)
        otherProd = footerView?.findViewById(R.id.other_prod)
        otherProd?.setOnClickListener(this)
        prdsTip = footerView?.findViewById(R.id.prds_tip)
        prdsTipNo = footerView?.findViewById(R.id.prds_tip_no)
        custLayout = footerView?.findViewById(R.id.cust_layout)
        custNameView = footerView?.findViewById(R.id.cust_name)
        custNameView?.setOnClickListener(this)
        chooseCust = footerView?.findViewById(R.id.choose_cust)
        chooseCust?.setOnClickListener(this)
        lineDivide = footerView?.findViewById(R.id.line_divide)
        tlqLayout = footerView?.findViewById(R.id.tlq_layout)
        tlqTopLayout = footerView?.findViewById(R.id.tlq_top_layout)
        tlqTopLayout?.setOnClickListener(this)
        tlqListView = footerView?.findViewById(R.id.tlq_listview)
        xgwzLayout = footerView?.findViewById(R.id.xgwz_layout)
        xgwzTopLayout = footerView?.findViewById(R.id.xgwz_top_layout)
        xgwzTopLayout?.setOnClickListener(this)
        xgwzListView = footerView?.findViewById(R.id.xgwz_listview)
        dskjLayout = footerView?.findViewById(R.id.dskj_layout)
        dskjTopLayout = footerView?.findViewById(R.id.dskj_top_layout)
        dskjTopLayout?.setOnClickListener(this)
        dskjListView = footerView?.findViewById(R.id.dskj_listview)
        tlqAdapter = RelatedTitleAdapter(this,1)
        tlqListView?.adapter = tlqAdapter
        tlqListView?.onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                startActivity<CommunityDetailActivity>(Pair("qpk", qlist[position].qpk))
            }
        }
        xgwzAdapter = RelatedTitleAdapter(this,2)
        xgwzListView?.adapter = xgwzAdapter
        xgwzListView?.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // ispush is set to "N" each time an article opens.
                sharedPreferences?.encode("ispush", "N")
                startActivity<NewInforDetailsActivity>(Pair("inforid", inforlist[position].inforid), Pair("title", inforlist[position].infortitle), Pair("titlepic", inforlist[position].sharepic))
            }
        })
        dskjAdapter = RelatedTitleAdapter(this,3)
        dskjListView?.adapter = dskjAdapter
        dskjListView?.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Without a userid, the master class opens through ELoginActivity, with LoginData
                // carrying "introdetail", personid and liveuid.
                if (StringUtils.isEmpty(userid)){
                    val data = LoginData()
                    data.toNext = "introdetail"
                    data.personid = masterlist[position].personid
                    data.liveuid = masterlist[position].liveuid
                    startActivity<ELoginActivity>(Pair("loginData", data))
                }else {
                    startActivity<LiveDetailActivity>(Pair("toNext", "introdetail"), Pair(ParamKeys.LIVE_UID, masterlist[position].liveuid), Pair("personid", masterlist[position].personid))
                }
            }
        })
        findViewById<XRecyclerView>(R.id.recyclerView).addFootView(footerView)
    }

    /* 初始化头部 */
    private fun initHeaderView() {
        // Inflates the header with the three tabs, the btn_money link, the sex buttons, the age
        // text and the birthday icon, and routes their clicks to onClick. It must run before
        // getData and setAgeAndSexvalue, which change these views through the nullable fields;
        // before that, those calls do nothing to the views.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_prdsdetail_header, null)
        headerView?.findViewById<RelativeLayout>(R.id.tab_growth)?.setOnClickListener(this)
        headerView?.findViewById<RelativeLayout>(R.id.tab_patient)?.setOnClickListener(this)
        headerView?.findViewById<RelativeLayout>(R.id.tab_longevity)?.setOnClickListener(this)

        btnMoney=headerView?.findViewById(R.id.btn_money)
        btnMoneyLine=headerView?.findViewById(R.id.btn_money_line)
        btnMoney?.setOnClickListener(this)
        yongjinTv=headerView?.findViewById(R.id.yongjin_tv)

        btnManTxt=headerView?.findViewById(R.id.btn_man_txt)
        btnWomanTxt=headerView?.findViewById(R.id.btn_woman_txt)
        btnManTxt?.setOnClickListener(this)
        btnWomanTxt?.setOnClickListener(this)

        ageView=headerView?.findViewById(R.id.age_tv)
        ageView?.setOnClickListener(this)

        birthdayImg=headerView?.findViewById(R.id.birthday_img)
        birthdayImg?.setOnClickListener(this)

        arrowIcon=headerView?.findViewById(R.id.img_profit)
        clauseImg=headerView?.findViewById(R.id.img_clause)
        closeIcon=headerView?.findViewById(R.id.img_rule)

        ageLabelView=headerView?.findViewById(R.id.age_label_view)
        findViewById<XRecyclerView>(R.id.recyclerView).addHeaderView(headerView)
    }

    /**
     * Sends PRDS-07 with a "pageid" array holding the pageid of every cachePrdsList2 entry. An
     * empty list returns before any request is sent, and both callbacks ignore the reply. It runs
     * from prod_back before the screen finishes, and from onBackPressed after
     * super.onBackPressed().
     */
    private fun requestPageInfo() {
        val jsonObject = JSONObject()
        val jsonArr = JSONArray()
        try {
            for (info in cachePrdsList2!!) {
                val jsonObj = JSONObject()
                jsonObj.put("pageid", info.pageid)
                jsonArr.put(jsonObj)
            }
            jsonObject.put("pageid", jsonArr)
            if (jsonArr.length() == 0) {
                return
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpRequest.request("PRDS-07", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
            }

            override fun onFailure(data: String) {
            }
        })
    }

    /**
     * 计算保费
     */
    private fun calculatePremium() {
        // isParamsReady turns true before the request, so the input handlers ignore taps until
        // either callback resets it.
        isParamsReady = true
        val loadingView: LoadingView  = findViewById<LoadingView>(R.id.loading_view)
        loadingView.visibility = View.VISIBLE
        // On the very first calculation the premium label keeps its text. Afterwards it shows
        // "计算中..." until the reply replaces it.
        if (!firstCal) {
            val calculatePremium: TextView = findViewById(R.id.calculate_premium)
            calculatePremium.text = "计算中..."
        }
        val jsonObject = JSONObject()
        val jsonArr = JSONArray()
        // Each PrdsDetailsRequest becomes one changelist entry. A JSONException skips only that
        // entry.
        for (request in requestList!!) {
            try {
                val jsonObj = JSONObject()
                jsonObj.put("prodkey", request.prodkey)
                jsonObj.put("pageid", request.pageid)
                jsonObj.put("paramcode", request.paramcode)
                jsonObj.put("paramvalue", request.paramvalue)
                jsonObj.put("parentprodkey", request.parentprodkey)
                jsonArr.put(jsonObj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        try {
            jsonObject.put("userid", userid)
            jsonObject.put("changelist", jsonArr)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpRequest.request("PRDS-06new", this, jsonObject.toString(), object : ResponseCallback {

            override fun onSuccess(data: String) {
                // The label is reset to "— —" first. initActivityUI, through
                // calculateTotalPremium, writes the new total over it when every fee is usable.
                val calculatePremium: TextView = findViewById(R.id.calculate_premium)
                calculatePremium.text = "— —"
                sharedPreferences?.encode("isCalculate", false)
                try {
                    if (!StringUtils.isEmpty(data)) {
                        val jsonObject = JSONObject(data)
                        // prodMsg is overwritten only when the reply has msg. A non-empty prodMsg
                        // makes createPlan show it and stop.
                        if (jsonObject.has("msg")) {
                            prodMsg = jsonObject.getString("msg")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                paramChanges?.clear()
                paramChanges = (PrdsJsonParser.parseChangelist(data))
                if(paramChanges?.size!! > 0){
                    for (change in paramChanges!!) {
                        for (detail in prodsDetials!!) {
                            // Because of the break, only the first detail with the same prodkey
                            // takes the change. Its param, fee, cover, ffmsg and audio fields are
                            // replaced, not merged.
                            if (detail.prodkey == change.prodkey) {
                                detail.param = change.params
                                detail.fee = change.fee
                                detail.cover = change.cover
                                detail.ffmsg = change.ffmsg
                                detail.audiotime = change.audiotime
                                detail.audiotitle = change.audiotitle
                                detail.audiourl = change.audiourl
                                break
                            }
                        }
                    }
                }
                // initActivityUI rebuilds the caches and refreshes the adapter with the merged
                // values before the loading view is hidden.
                initActivityUI()
                val loadingView: LoadingView  = findViewById<LoadingView>(R.id.loading_view)
                loadingView.visibility = View.GONE
                isParamsReady = false
            }

            override fun onFailure(data: String) {
                // A failed request leaves prodsDetials and the label unchanged; it only hides the
                // loading view and releases the input lock.
                val loadingView: LoadingView  = findViewById<LoadingView>(R.id.loading_view)
                loadingView.visibility = View.GONE
                isParamsReady = false
            }

        })
    }
    /**
     * Plan id from the planid extra, or "" when absent. A non-empty value makes getData load the
     * plan with PLNS-03 instead of the product.
     */
    @JvmField
    var planId: String? = ""
    @JvmField
    var groupid: String? = ""
    /**
     * Request code chosen by getData: "prds-01new" or "PLNS-03".
     */
    @JvmField
    var type: String? = ""

    // Loads the product (or plan) detail and fills the page from the response.
    private fun getData() {
        // Loading starts with the full-page loader visible and the spinner, failure page and error
        // button hidden. The success path hides the loader 100 ms later; the failure paths swap it
        // for loading_page_fail.
        loading_view.visibility = View.GONE
        loading_page.visibility = View.VISIBLE
        loading_page_fail.visibility = View.GONE
        btn_error_recovery.visibility = View.GONE
        val `object` = JSONObject()
        // An empty planId loads by prodkey and fvskey; otherwise the plan id alone selects the
        // data.
        if (StringUtils.isEmpty(planId)) {
            type = "prds-01new"
            `object`.put("prodkey", prodkey)
            `object`.put("userid", userid)
            `object`.put("fvskey", fvskey)
        } else {
            type = "PLNS-03"
            `object`.put("userid", userid)
            `object`.put("planid", planId)
        }
        HttpRequest.request(type, this, `object`.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (!StringUtils.isEmpty(data)) {
                    try {
                        val object4 = JSONObject(data)
                        if (object4.has("status") && "0" == object4.getString("status")) {
                            // complogo and tempid are required. getString throws JSONException
                            // when either is missing, the catch only prints it, and the loading
                            // page stays up.
                            complogo = object4.getString("complogo")
                            tempid = object4.getString("tempid")
                            // parseProds replaces prodsDetials. appendProdsDetials is then called
                            // with isSearch true, which reorders the list without adding the same
                            // products a second time.
                            prodsDetials = PrdsJsonParser.parseProds(data)
                            appendProdsDetials(prodsDetials!!, true)
                            dataSize = prodsDetials?.size
                            newcompname = if (object4.has("compname")) object4.getString("compname") else ""
                            newcompkey = if (object4.has("compkey")) object4.getString("compkey") else ""
                            qtitle = if (object4.has("qtitle")) object4.getString("qtitle") else ""
                            // A non-empty mingyaurl shows the btn_money link and hides the profit,
                            // clause and rule icons. An empty or missing value does the reverse.
                            if (object4.has("mingyaurl")){
                                mingyaurlStr = object4.get("mingyaurl") as String
                                if (!StringUtils.isEmpty(mingyaurlStr)){
                                    btnMoneyLine?.visibility=View.VISIBLE
                                    btnMoney?.visibility= View.VISIBLE
                                    arrowIcon?.visibility=View.GONE
                                    clauseImg?.visibility=View.GONE
                                    closeIcon?.visibility=View.GONE
                                }else{
                                    btnMoneyLine?.visibility=View.GONE
                                    btnMoney?.visibility= View.GONE
                                    arrowIcon?.visibility=View.VISIBLE
                                    clauseImg?.visibility=View.VISIBLE
                                    closeIcon?.visibility=View.VISIBLE
                                }
                            }else{
                                btnMoneyLine?.visibility=View.GONE
                                btnMoney?.visibility= View.GONE
                                arrowIcon?.visibility=View.VISIBLE
                                clauseImg?.visibility=View.VISIBLE
                                closeIcon?.visibility=View.VISIBLE
                            }
                            // The feature button shows only when proddetailurl is present and
                            // non-empty. proddetailvalue, when present, supplies the share fields.
                            if (object4.has("proddetailurl")){
                                baodianStr = object4.get("proddetailurl") as String
                                if (object4.has("proddetailvalue")){
                                    proddetailvalue = object4.get("proddetailvalue") as String
                                    if (!StringUtils.isEmpty(proddetailvalue)){
                                        // share entries are separated by '*'
                                        baodianShare = proddetailvalue?.split(Regex("\\*"))!!
                                    }
                                }
                                if (!StringUtils.isEmpty(baodianStr)){
                                    baodian_btn.visibility= View.VISIBLE
                                }else{
                                    baodian_btn.visibility= View.GONE
                                }
                            }else{
                                baodian_btn.visibility= View.GONE
                            }
                            // qalist, inforlist and livelist are each JSON arrays in the reply. A
                            // missing, empty or zero-length array hides its list or block.
                            // Otherwise each entry's fields are copied into a QA and appended to
                            // the matching list before the adapter receives it.
                            if (object4.has("qalist")) {
                                val array1 = object4.get("qalist").toString()
                                if (!StringUtils.isEmpty(array1)) {
                                    val array = JSONArray(array1)
                                    if (array.length() == 0) {
                                        tlqListView?.visibility = View.GONE
                                    } else {
                                        tlqListView?.setVelocityScale(0f)
                                        val length = array.length()
                                        for (i in 0 until length) {
                                            val e = QA()
                                            val object5 = JSONObject(array[i].toString())
                                            if (object5.has("qpk")) {
                                                e.qpk = object5.get("qpk") as String
                                            }
                                            if (object5.has("qtitle")) {
                                                e.qtitle = object5.get("qtitle") as String
                                            }
                                            qlist.add(e)
                                        }
                                        tlqAdapter?.setData(qlist)
                                    }
                                } else {
                                    tlqListView?.visibility = View.GONE
                                }
                            } else {
                                tlqListView?.visibility = View.GONE
                            }
                            if (object4.has("inforlist")) {
                                val array1 = object4.get("inforlist").toString()
                                if (!StringUtils.isEmpty(array1)) {
                                    val array = JSONArray(array1)
                                    if (array.length() == 0) {
                                        xgwzLayout?.visibility = View.GONE
                                    } else {
                                        val length = array.length()
                                        for (i in 0 until length) {
                                            val e = QA()
                                            val object5 = JSONObject(array[i].toString())
                                            if (object5.has("inforid")) {
                                                e.inforid = object5.get("inforid") as String
                                            }
                                            if (object5.has("infortitle")) {
                                                e.infortitle = object5.get("infortitle") as String
                                            }
                                            if (object5.has("sharepic")) {
                                                e.sharepic = object5.get("sharepic") as String
                                            }

                                            inforlist.add(e)
                                        }
                                        xgwzAdapter?.setData(inforlist)
                                    }
                                } else {
                                    xgwzLayout?.visibility = View.GONE
                                }
                            } else {
                                xgwzLayout?.visibility = View.GONE
                            }
                            if (object4.has("livelist")) {
                                val array1 = object4.get("livelist").toString()
                                if (!StringUtils.isEmpty(array1)) {
                                    val array = JSONArray(array1)
                                    if (array.length() == 0) {
                                        dskjLayout?.visibility = View.GONE
                                    } else {
                                        val length = array.length()
                                        for (i in 0 until length) {
                                            val e = QA()
                                            val object5 = JSONObject(array[i].toString())
                                            if (object5.has(ParamKeys.liveUid)) {
                                                e.liveuid = object5.get(ParamKeys.liveUid) as String
                                            }
                                            if (object5.has("livetitle")) {
                                                e.livetitle = object5.get("livetitle") as String
                                            }
                                            if (object5.has("personid")) {
                                                e.personid = object5.get("personid") as String
                                            }
                                            masterlist.add(e)
                                        }
                                        dskjAdapter?.setData(masterlist)
                                    }
                                } else {
                                    dskjLayout?.visibility = View.GONE
                                }
                            } else {
                                dskjLayout?.visibility = View.GONE
                            }
                            // A collected value of "N", ignoring case, shows the product as not
                            // collected; any other value counts as collected.
                            if ("N".equals(object4.getString("collected"), true)) {
                                isclick = false
                                collect_prod.setImageResource(R.drawable.product_collect_nor)
                            } else {
                                isclick = true
                                collect_prod.setImageResource(R.drawable.product_collect_sel)
                            }

                            // hasoption is also required; picurl and prodName fall back to "" when
                            // absent.
                            hasoption = object4.getString("hasoption")
                            picurl = if (object4.has("prodpic")) object4.getString("prodpic") else ""
                            prodName = if (object4.has("fullname")) object4.getString("fullname") else ""
                            // initActivityUI runs with the new list before the loader is hidden,
                            // so the adapter is filled when the page appears.
                            initActivityUI()
                            handler.postDelayed({
                                loading_page.visibility = View.GONE
                                btn_error_recovery.visibility = View.VISIBLE
                            }, 100)
                            sharedPreferences?.encode("firstToXq","Y")
                        } else if (object4.has("status") && "1" == object4.getString("status")) {
                            loading_page.visibility = View.GONE
                            loading_page_fail.visibility = View.VISIBLE
                            if (object4.has("msg")) {
                                ToastUtil.show(object4.getString("msg"))
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
            // A request failure hides the loading page and shows the failure page.
            override fun onFailure(data: String) {
                loading_page.visibility = View.GONE
                loading_page_fail.visibility = View.VISIBLE
            }
        })
    }
    var colprds: MutableList<AddLists>? = null
    var isload: Boolean = false
    var mcachelist: MutableList<CachePrdsList>? = null
    var location: Int = 0
    /**
     * Only when this is true does initActivityUI re-sync the collect icon with isclick and
     * cancelCollect.
     */
    var showCollect: Boolean = false
    var complist: MutableList<String>? = null
    var newCacheList: MutableList<CachePrdsList>? = null
    var cancelCollect: Boolean = false
    var getPosition: Int = 0
    var changeAge: Boolean = false
    /**
     * Flag value passed to ProfitClauseActivity when clauses are opened without a PDF.
     */
    val CLAUSE: Int = 1
    /**
     * When non-empty, initActivityUI takes prodkey, age and sex from the first product and sets
     * changeAge, so totals show without asking for an age.
     */
    var presetKey: String? = null
    var ishot: String? = null
    /**
     * Set to "noprod" by initCompareViews, which makes initActivityUI adopt the first product's
     * key as prodkey.
     */
    var entry: String? = null
    /**
     * URL from proddetailurl, opened by baodian_btn.
     */
    var baodianStr: String? = null

    /**
     * Without a product and a plan the screen is the product comparison: it opens empty in
     * "noprod" mode and products are added through comp_prod.
     */
    private fun loadWithoutProduct() {
        productMode = "noprod"
        initCompareViews()
    }

    private fun initCompareViews() {
        // From here on, entry and productMode are both "noprod". The related blocks, customer
        // area, collect icon and error button are hidden, and result_layout becomes INVISIBLE so
        // it keeps its space.
        entry = "noprod"
        findViewById<TextView>(R.id.title_text).text = "产品对比"
        findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
        btnMoney?.visibility = View.GONE
        findViewById<TextView>(R.id.baodian_btn).visibility = View.GONE
        tlqLayout?.visibility = View.GONE
        xgwzLayout?.visibility = View.GONE
        dskjLayout?.visibility = View.GONE
        otherProd?.visibility = View.GONE
        custLayout?.visibility = View.GONE
        findViewById<ImageView>(R.id.collect_prod).visibility = View.GONE
        findViewById<TextView>(R.id.btn_error_recovery).visibility = View.GONE
        lineDivide?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.result_layout).visibility = View.INVISIBLE
        // This picker turns the chosen date into an age with DateUtil and applies it through
        // setParamSelection with no bean, so no range check runs. Parse errors are printed and
        // ignored. Its last selectable year is currentYear, which initParam sets before this runs.
        timeSelector = TimeSelector(this, TimeSelector.ResultHandler { time ->
            try {
                val age = DateUtil.getAge(DateUtil.parseDate(time))
                setParamSelection("年龄", null, "" + age)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, "1900-1-1 00:00", "$currentYear-12-31 59:59", { })
        timeSelector?.setMode(TimeSelector.MODE.YMD)
        timeSelector?.setIsLoop(true)
        findViewById<TextView>(R.id.calculate_save).text = "产品对比"
    }

    // Sums the fees of all products; stops at the first fee that cannot be calculated
    private fun calculateTotalPremium() {
        val list = prodsDetials!!
        // Example: fees "¥1,200.50" and "300" parse to 1200.5 and 300, and the sum 1500.5 becomes
        // "¥ 1,500.5". An empty fee is turned into "— —", which isBlankText treats as blank. The
        // loop then stops and the label keeps the text calculatePremium gave it.
        var feeResultValue = 0.0
        var cannotCal = false
        for (detail in list) {
            var fee = detail.fee
            if (StringUtils.isEmpty(fee)) {
                fee = "— —"
            }
            cannotCal = isBlankText(fee)
            feeResultValue += parsePrice(fee)
            if (cannotCal) {
                break
            }
        }
        if (!cannotCal) {
            // The format groups digits by three and keeps at most two fraction digits, dropping
            // trailing zeros, so 1200.0 shows as "1,200".
            val fmt = DecimalFormat("##,###,###,###,###.##")
            val feeResult = fmt.format(feeResultValue)
            val calculatePremium = findViewById<TextView>(R.id.calculate_premium)
            // The amount is shown only once changeAge is set and hasEmptyParam finds nothing;
            // otherwise the label shows "— —". The firstCal branch differs only in clearing
            // firstCal.
            if (firstCal) {
                firstCal = false
                if (changeAge && !hasEmptyParam()) {
                    calculatePremium.text = "¥ $feeResult"
                    calculatePremium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    calculatePremium.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                } else {
                    calculatePremium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    calculatePremium.text = "— —"
                }
            } else if (changeAge && !hasEmptyParam()) {
                calculatePremium.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                calculatePremium.text = "¥ $feeResult"
                calculatePremium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            } else {
                calculatePremium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                calculatePremium.text = "— —"
            }
        }
    }

    /**
     * Derives what the screen shows from prodsDetials. cachePrdsList takes products whose
     * classtype is neither M nor A, and mcachelist takes those that are, both ignoring case.
     * Products not yet in cachePrdsList2 pass through newCacheList into it, and complist gets each
     * compkey once. It also sets ageRange for the current prodkey, reads each product's stored
     * progress and sets the age hint, then refreshes the adapter and the total. It runs after
     * loads, calculations and list changes, and rebuilds these lists rather than patching them.
     */
    private fun initActivityUI() {
        cachePrdsList?.clear()
        mcachelist?.clear()
        newCacheList?.clear()
        complist?.clear()
        if (showCollect) {
            if (cancelCollect) {
                isclick = false
                findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_nor)
            } else if (isclick) {
                isclick = true
                findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_sel)
            } else {
                isclick = false
                findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_nor)
            }
        }
        // prodsDetials must be non-null here; initParam creates it before any caller can run.
        for (index in prodsDetials?.indices!!) {
            val sd = prodsDetials?.get(index)!!
            // With a presetKey only index 0 counts. Its key becomes prodkey, and its "a" and "s"
            // values, when present, replace agevalue and sex.
            if (!StringUtils.isEmpty(presetKey) && index == 0) {
                prodkey = sd.prodkey
                changeAge = true
                agevalue = if (sd.getParam("a") == null) agevalue else sd.getParam("a")!!.paramvalue
                sex = if (sd.getParam("s") == null) sex else sd.getParam("s")!!.paramvalue
                ageView?.text = agevalue
                updateGenderIcons(sex)
            }
            if ("noprod" == entry && index == 0) {
                prodkey = sd.prodkey
            }
            if (!"M".equals(sd.classtype, true) && !"A".equals(sd.classtype, true)) {
                val cache = CachePrdsList()
                cache.pageid = sd.pageid
                cache.prodkey = sd.prodkey
                cache.prodname = sd.prodname
                cache.compkey = sd.compkey
                cache.prodtags = sd.prodtags
                cache.parentprodkey = sd.parentprodkey
                cachePrdsList?.add(cache)
            } else {
                val cache = CachePrdsList()
                cache.pageid = sd.pageid
                cache.prodkey = sd.prodkey
                cache.prodname = sd.prodname
                cache.compkey = sd.compkey
                cache.prodtags = sd.prodtags
                cache.parentprodkey = sd.parentprodkey
                mcachelist?.add(cache)
            }
            if (!containsProdkey(sd.prodkey)) {
                val cache = CachePrdsList()
                cache.pageid = sd.pageid
                cache.prodkey = sd.prodkey
                cache.prodname = sd.prodname
                cache.compkey = sd.compkey
                cache.prodtags = sd.prodtags
                cache.parentprodkey = sd.parentprodkey
                newCacheList?.add(cache)
            }
            val containsComp = complist?.contains(sd.compkey)!!
            if (!containsComp) {
                complist?.add(sd.compkey)
            }
            if (prodkey == sd.prodkey) {
                // ageRange falls back to "0-100" when the current product has no "a" parameter;
                // getFilteredProdkey later checks ages against it.
                ageRange = if (sd.hasParam("a") == null) "0-100" else sd.getParam("a")?.paramrange.orEmpty()
            }
            // The value stored under "prodkey:" plus the key is copied into progress for the
            // adapter.
            sd.progress = UserUtil.getString(this, "prodkey:" + sd.prodkey, "")
        }
        // The plan's product cache (benefits/clauses/rules tabs, sex change, page info) takes the new ones.
        cachePrdsList2?.addAll(newCacheList!!)
        val details = prodsDetials
        // With no products, the hint asks for an age and the tag is cleared, so the age dialog
        // opens without a range. Otherwise the hint is the first product's "a" range, or "0-100"
        // when it has none.
        if (details != null && details.size == 0) {
            ageView?.hint = "请输入年龄"
            ageView?.tag = null
        } else {
            val param = prodsDetials!![0].getParam("a")
            if (param == null) {
                ageView?.hint = "0-100"
            } else {
                ageView?.hint = param.paramrange
            }
        }
        // The adapter receives the list with ageRange and agevalue, and then the total is
        // recalculated from the merged fees.
        adapter?.refreshData(prodsDetials, ageRange, agevalue)
        calculateTotalPremium()
    }

    /**
     * EventBus subscriber on the main thread: a CloseEvent with msg "OK" finishes this screen. The
     * xgwz_top_layout and dskj_top_layout handlers post that event themselves before calling
     * finish, so other subscribers receive it too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun CloseEvent(event: CloseEvent) {
        if (event.msg == "OK") {
            finish()
        }
    }

    /**
     * Sets a row's coverage text. The value appears in 18sp dark grey only after changeAge is set
     * and when canCalfee is true; otherwise the text is "— —" at 12sp.
     */
    fun changeAge(cover: TextView, canCalfee: Boolean, sd: SprdsDetail, value: String, position: Int) {
        if (changeAge) {
            if (canCalfee) {
                cover.textSize = 18f
                cover.setTextColor(Color.parseColor("#454545"))
                cover.text = value
            } else {
                cover.textSize = 12f
                cover.text = "— —"
            }
        } else {
            cover.textSize = 12f
            cover.text = "— —"
        }
    }

    /**
     * Chooses the fee label for one product. A non-empty parameter value containing "趸" sets "总保费"
     * and stops; otherwise each loop pass sets "首期保费". For the current prodkey, the label goes to
     * the page's everypremium view instead of tv2. Example: values "10" then "趸交" first write
     * "首期保费" and then "总保费". An empty param list leaves both views unchanged.
     */
    fun changeFeename(param: List<Params>, tv: TextView, tv2: TextView?, pk: String) {
        var feeNameView = tv2
        if (pk == prodkey) {
            feeNameView = findViewById(R.id.everypremium)
        }
        for (i in 0 until param.size) {
            val params = param[i]
            if ("" != params.paramvalue) {
                val paramvalue = params.paramvalue
                // a single-premium product shows the total premium
                if (paramvalue.contains("趸")) {
                    tv.text = "总保费¥ "
                    feeNameView?.text = "总保费"
                    return
                }
            }
            tv.text = "首期保费¥ "
            feeNameView?.text = "首期保费"
        }
    }
    /**
     * Collected products passed in the collect extra, or an empty list when it is absent.
     */
    private var addListsAll: MutableList<AddLists>? = null
    @JvmField
    var isRequst: Boolean = false
    var prdslist: MutableList<AddLists>? = null
    var totallist: MutableList<CachePrdsList>? = null
    var loging: Boolean = false
    var PROFIT: Int = 0
    var str: MutableList<String>? = null
    var TYPE: String? = null
    var qtitle: String? = null
    var qpk: String? = null
    var newcompkey: String? = null
    var newcompname: String? = null
    var mingyaurlStr: String? = null
    var proddetailvalue: String? = null
    var picurl: String? = null


    /**
     * Sets up state in a fixed order: first currentYear and the preference flags, then prodkey
     * (deep link first, then the extra, else ""), fvskey and the collect list. Next come the click
     * listeners and every list that later code dereferences with !!, and only then the header and
     * footer, the play listener and the customer area. Without a userid, it opens ELoginActivity
     * with toNext "caculate" and finishes without loading anything. With a userid, it creates the
     * adapter and loads comparison mode or the product or plan, or exits when offline.
     */
    fun initParam() {
        currentYear = Calendar.getInstance().get(Calendar.YEAR)
        firstToPro= sharedPreferences?.decodeString("firstToPro", "")
        firstToXq= sharedPreferences?.decodeString("firstToXq", "")
        if (!StringUtils.isEmpty(h5pkProd)){
            prodkey = h5pkProd
        }else if (intent.hasExtra("prodkey")) {
            prodkey = intent.getStringExtra("prodkey")
        } else prodkey=""
        if (intent.hasExtra("fvskey")) fvskey=intent.getStringExtra("fvskey") else fvskey=""
        addListsAll = if (intent.hasExtra("collect")){
            // A value that is not a list makes the cast throw ClassCastException; the element
            // types are not checked.
            intent.getSerializableExtra("collect") as MutableList<AddLists>
        }else{
            mutableListOf()
        }

        findViewById<TextView>(R.id.btn_error_recovery).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.prod_back).setOnClickListener(this)
        findViewById<TextView>(R.id.baodian_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.collect_prod).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.loading_page_fail).setOnClickListener(this)
        findViewById<TextView>(R.id.calculate_save).setOnClickListener(this)

        requestList= mutableListOf()
        cachePrdsList = mutableListOf()
        cachePrdsList2 = mutableListOf()
        newCacheList = mutableListOf()
        complist = mutableListOf()
        mcachelist= mutableListOf()
        prodsDetials = mutableListOf()
        paramChanges = mutableListOf()
        prdslist = mutableListOf()
        param= mutableListOf()
        initHeaderView()
        initFooterView()
        PlayService.Companion.addPlayListener(this)
        // A non-empty custid extra fixes the customer: the choose button is hidden and the name no
        // longer opens the edit dialog.
        if (intent.hasExtra("custid")&&!StringUtils.isEmpty(intent.getStringExtra("custid"))){
            chooseCust?.visibility=View.GONE
            custNameView?.setOnClickListener(null)
            chooseCust?.setOnClickListener(null)
            custid = intent.getStringExtra("custid")
            custname = intent.getStringExtra("custname")
            custNameView?.text=custname
        }
        else{
            custNameView?.setOnClickListener(this)
            chooseCust?.visibility=View.VISIBLE
            chooseCust?.setOnClickListener(this)
        }

        // firstCal starts true so the first calculation does not show the "计算中..." text.
        firstCal = true
        changed = false
        ageOptions = mutableListOf()
        totallist = mutableListOf()

        if (StringUtils.isEmpty(userid)) {
            loging = true
            val loginData = LoginData().apply {
                toNext = "caculate"
                prodkey = this@PrdsDetailNewActivity.prodkey
            }
            AnkoInternals.internalStartActivity(
                this, ELoginActivity::class.java, arrayOf(
                    "loginData" to loginData))
            finish()
        } else {

            // prodkey and planId must be non-null here; both default to "" above and in onCreate.
            adapter= PrdsDetailAdapter(this, prodkey!!, planId!!)
            val ll: XRecyclerView = findViewById(R.id.recyclerView)
            ll.adapter = adapter
            if (NetworkUtil.isNetworkAvailable(this)) {
                // 没有产品和计划时走单独的加载流程
                if ((StringUtils.isEmpty(prodkey))&&(StringUtils.isEmpty(planId))){
                    loadWithoutProduct()
                }else{
                    getData()
                }


            } else {
                ToastUtil.Toast2.show("当前无网络")
                // Starting offline shows a toast, runs the same exit handling as back, and closes
                // the screen.
                ActivityUtil.handleExit(this,h5pkProd)
                finish()
            }
        }
    }

    /**
     * PlayService reports ids as "prodkey:" plus the key, the form playAudio registers. The prefix
     * is removed before the adapter looks up the row. Calls that arrive before the adapter exists
     * are ignored.
     */
    override fun isPlay(id: String, position: Int, isPlay: Boolean, isEnd: Boolean) {
        if (adapter==null)return
        val newId = if (!StringUtils.isEmpty(id)){
            id.replace("prodkey:", "")
        }else ""
        adapter?.updatePlayingState(newId,isPlay,isEnd)
    }

    /**
     * Only RESULT_OK results are handled. Request 103 brings a chosen customer, 102 comes from
     * AddMainProdActivity (comp_prod) and 101 from NewChooseAddActivity (other_prod). Requests 102
     * and 101 remove the products in deletelist and append the products parsed from the data
     * extra. Every handled result marks changed and rebuilds the view with initActivityUI; no
     * premium calculation starts here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            //客户选择
            103 -> {
                custid = data?.getStringExtra("custid")
                custname = data?.getStringExtra("custname")
                // fromChoose makes calculate_save skip creating a customer, even if the returned
                // custid is empty.
                fromChoose = true
                custNameView?.text=custname
                custNameView?.visibility = View.VISIBLE
                custNameView?.setOnClickListener(this)
            }
            102 -> {
                val aNewData: String? = data?.getStringExtra("data")
                var deleteFlag = false
                // With a deletelist, the data extra is parsed only when at least one key matched
                // (deleteFlag). Without one, the data extra is parsed straight away.
                if (data?.getSerializableExtra("deletelist") != null) {
                    addition = data.getSerializableExtra("deletelist") as MutableList<PrdsAdditionRequest>
                    var j: Int? = prodsDetials?.size
                    // 每个要删除的产品只移除第一个匹配项
                    for (requestMode in addition!!) {
                        val prodkey2 = requestMode.prodkey
                        var i: Int = 0;
                        while (i < j!!) {
                            if (prodkey2 == prodsDetials?.get(i)?.prodkey) {
                                val index = prodsDetials?.indexOf(prodsDetials?.get(i))
                                prodsDetials?.removeAt(index!!)
                                // j follows the shrinking list so the loop bound stays valid after
                                // removeAt.
                                j = j - 1
                                deleteFlag = true
                                break
                            }
                            i++
                        }
                    }
                } else {
                    val aNewData: String? = data?.getStringExtra("data")
                    try {
                        // A msg in the returned data becomes prodMsg, which createPlan shows
                        // instead of submitting.
                        val json= JSONObject(aNewData)
                        if (json.has("msg")) {
                            prodMsg=json.getString("msg")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val list = GetParamsParser.getPrdsJsonAdd(aNewData)
                    appendProdsDetials(list, false)
                }

                if (deleteFlag) {
                    // ageOptions is cleared so appendProdsDetials rebuilds the company order from
                    // the remaining and new products only.
                    ageOptions?.clear()
                    try {
                        val json= JSONObject(aNewData)
                        if (json.has("msg")) {
                            prodMsg=json.getString("msg")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val jsonar = GetParamsParser.getPrdsJsonAdd(aNewData)
                    val tmpList = ArrayList<SprdsDetail>()
                    tmpList.addAll(jsonar)
                    appendProdsDetials(tmpList, false)
                }
                // sizeChange is true whenever the count now differs from the count getData loaded:
                // 3 loaded plus one added gives 4, which is not 3.
                sizeChange = prodsDetials?.size != dataSize
            }
            //返回刷新 刷新数据
            101 -> {
                val aNewData: String? = data?.getStringExtra("data")
                try {
                    val jsonObj = JSONObject(aNewData)
                    if (jsonObj.has("msg")) {
                        prodMsg=jsonObj.getString("msg")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (data?.getSerializableExtra("deletelist") != null) {
                    addition = data.getSerializableExtra("deletelist") as MutableList<PrdsAdditionRequest>
                    var j: Int? = prodsDetials?.size
                    // 移除与要删除产品匹配的所有项
                    for (requestMode in addition!!) {
                        val prodkey2 = requestMode.prodkey
                        var i: Int = 0;
                        while (i < j!!) {
                            if (prodkey2 == prodsDetials?.get(i)?.prodkey) {
                                val index = prodsDetials?.indexOf(prodsDetials?.get(i))
                                prodsDetials?.removeAt(index!!)
                                // i-- makes the next pass look at the element that slid into index
                                // i. Example: [A, B, B, C] with B removed checks index 1 twice and
                                // ends as [A, C].
                                i--
                                j = j - 1
                            }
                            i++
                        }
                    }
                }
                val list = GetParamsParser.getPrdsJsonAdd(aNewData)
                appendProdsDetials(list, false)

                sizeChange = prodsDetials?.size != dataSize
            }
        }
        changed = true
        initActivityUI()
    }


    /**
     * Runs the shared exit handling and lets the system finish the activity, and only then sends
     * PRDS-07 with the current pages. prod_back uses the reverse order.
     */
    override fun onBackPressed() {
        ActivityUtil.handleExit(this,h5pkProd)
        super.onBackPressed()
        requestPageInfo()
    }
    private var complogo2: String? = null

    // Routes each tapped control to its page, dialog or action.
    override fun onClick(view: View?) {
        // A Qprod snapshot of the current product is built on every click; only btn_error_recovery
        // and tlq_top_layout pass it on.
        val qprod = Qprod()
        qprod.prodkey = prodkey
        qprod.prodishot = accountName
        qprod.prodisnew = isNew
        qprod.prodtype = "0"
        qprod.prodpic = complogo2
        qprod.prodtitle = prodName
        qprod.prodsubtitle = prodtags
        qprod.istingshou = istingshou
        val tool = Tool()
        when (view?.id) {
            R.id.prod_back -> {
                // requestPageInfo (PRDS-07, the pages seen) runs before goBack and finish, while the page
                // is still alive.
                requestPageInfo()
                ActivityUtil.goBack(this, h5pkProd)
                finish()
            }

            R.id.btn_error_recovery -> {
                AnkoInternals.internalStartActivity(this, ErrorActivity::class.java, arrayOf(
                    "prodkey" to prodkey,
                    "prodname" to prodName,
                    "prod" to qprod
                ))
            }

            R.id.tab_growth -> {
                // The three tabs share one rule. No products gives a toast. Exactly one product
                // opens its page directly. Several products open MiddlePageActivity with
                // cachePrdsList2 and the tab's title.
                if (cachePrdsList2 == null || cachePrdsList2!!.size == 0) {
                    ToastUtil.show("请先添加产品")
                } else {
                    if (cachePrdsList2 != null && cachePrdsList2!!.size == 1) {
                        // Without a preset product, the single added product becomes the current one
                        if ("noprod" == productMode) {
                            prodkey = cachePrdsList2?.get(0)?.getProdkey()
                            pageid = cachePrdsList2?.get(0)?.getPageid()
                        }
                        AnkoInternals.internalStartActivity(this, ProfitClauseActivity::class.java, arrayOf(
                            "prodkey" to prodkey,
                            "pageid" to pageid,
                            "flag" to flag
                        ))
                    } else {
                        AnkoInternals.internalStartActivity(
                            this, MiddlePageActivity::class.java, arrayOf(
                                "title" to "保险利益",
                                "prodlist" to cachePrdsList2
                            )
                        )
                    }
                }

            }

            R.id.tab_patient -> {
                if (cachePrdsList2 == null || cachePrdsList2!!.size == 0) {
                    ToastUtil.show("请先添加产品")
                } else {
                    if (cachePrdsList2 != null && cachePrdsList2!!.size == 1) {
                        if ("noprod" == productMode) {
                            prodkey = cachePrdsList2?.get(0)?.getProdkey()
                        }
                        // openClauseOrPdf and openPdfOrRule each set isload, so a second tap is
                        // ignored while their request runs.
                        openClauseOrPdf(prodkey!!)
                    } else {
                        AnkoInternals.internalStartActivity(
                            this, MiddlePageActivity::class.java, arrayOf(
                                "title" to "条款全文",
                                "prodlist" to cachePrdsList2
                            )
                        )
                    }
                }
            }

            R.id.tab_longevity -> {
                if (cachePrdsList2 == null || cachePrdsList2!!.size == 0) {
                    ToastUtil.show("请先添加产品")
                } else {
                    if (cachePrdsList2 != null && cachePrdsList2!!.size == 1) {
                        if ("noprod" == productMode) {
                            prodkey = cachePrdsList2?.get(0)?.getProdkey()
                        }
                        openPdfOrRule(prodkey!!)
                    } else {
                        AnkoInternals.internalStartActivity(
                            this, MiddlePageActivity::class.java, arrayOf(
                                "title" to "投保规则",
                                "prodlist" to cachePrdsList2
                            )
                        )
                    }
                }
            }

            R.id.btn_money ->{
                // The web page opens with show "no" and a toolurl taken from idCard.
                tool.toolurl = idCard
                AnkoInternals.internalStartActivity(this, ZhanyeWebViewActivity::class.java, arrayOf(
                    "show" to "no",
                    "tool" to tool)
                )
            }

            R.id.btn_man_txt -> {
                if (isParamsReady) {
                    return
                }
                updateGender("1")
            }

            R.id.btn_woman_txt -> {
                if (isParamsReady) {
                    return
                }
                updateGender("2")
            }

            R.id.age_tv -> {
                if (isParamsReady) {
                    return
                }
                // The age dialog gets the tag's Params, when set, for its hint and range check,
                // and the current age text as its starting value.
                val textView = view as TextView
                var param: Params? = null
                if (textView.tag != null) {
                    param = textView.tag as Params
                }
                showAlertDialog("年龄", param, textView.text.toString(), "")
            }

            R.id.birthday_img -> if (!isParamsReady) {
                // Nothing opens until initCompareViews or setAgeAndSexvalue has created
                // timeSelector.
                if (timeSelector != null) {
                    timeSelector?.setTitle("选择时间")
                    timeSelector?.setCanceledOnTouchOutside(true)
                    timeSelector?.show()
                    timeSelector?.let {
                        // The picker starts at the time last stored for this product under
                        // "prodkey:" plus the key, or at a fixed default when nothing is stored.
                        val time = UserUtil.getValue("prodkey:" + prodkey, "1987-06-15 00:00") as String
                        it.setSelectedTime(time)
                    }
                }
            }

            R.id.choose_cust -> if (!isParamsReady) {
                // The result returns as request 103 in onActivityResult.
                AnkoInternals.internalStartActivityForResult(this, ChooseCustActivity::class.java, 103, arrayOf(
                    "custid" to custid)
                )
            }

            R.id.tlq_top_layout -> {
                AnkoInternals.internalStartActivity(this, ProductCircleActivity::class.java, arrayOf(
                    "flag" to 1,
                    "prodkey" to prodkey,
                    "compname" to compName,
                    "compkey" to compKey,
                    "prod" to qprod)
                )
            }

            R.id.xgwz_top_layout -> {
                AnkoInternals.internalStartActivity(this, NewsActivity::class.java, arrayOf())
                // The CloseEvent also reaches this activity's own subscriber before finish runs.
                EventBus.getDefault().post(CloseEvent("OK"))
                finish()
            }

            R.id.dskj_top_layout -> {
                EventBus.getDefault().post(CloseEvent("OK"))
                val event=MessageEvent()
                event.flag="4"
                event.msg="OK"
                // A MessageEvent with flag "4" and msg "OK" is posted right after the CloseEvent.
                EventBus.getDefault().post(event)
                finish()
            }

            R.id.collect_prod -> {
                if (isParamsReady) {
                    return
                }
                // option "0" asks FVRS-02 to collect the product and "1" to remove it. isclick
                // flips before the reply, while the icon changes only on a "0" status.
                if (!isclick) {
                    isclick = true
                    option = "0"
                } else {
                    isclick = false
                    option = "1"
                }

                collectProd()
            }

            R.id.comp_prod -> {
                // In "noprod" the add screen opens without a current product; the result returns
                // as request 102.
                if ("noprod" == productMode) {
                    prodkey = ""
                }
                AnkoInternals.internalStartActivityForResult(this, AddMainProdActivity::class.java, 102, arrayOf(
                    "isAppend" to true,
                    "prodlist" to cachePrdsList2,
                    "age" to ageView?.text?.toString(),
                    "sex" to sex,
                    "prodkey" to prodkey,
                    "size" to cachePrdsList2?.size,
                    "compkey" to compKeyParam,
                    "entry" to productMode
                ))

            }

            R.id.other_prod -> {
                // The key of the first M/A class product, or "" when there is none, is sent with
                // both product lists; the result returns as request 101.
                val firstProdkey = if (mcachelist!!.size > 0) mcachelist?.get(0)?.getProdkey() else ""
                AnkoInternals.internalStartActivityForResult(this, NewChooseAddActivity::class.java, 101, arrayOf(
                    "prodkey" to firstProdkey,
                    "prodlist" to cachePrdsList,
                    "mprodlist" to mcachelist,
                    "allprodlist" to cachePrdsList2,
                    "size" to cachePrdsList2?.size,
                    "age" to ageView?.text?.toString(),
                    "sex" to sex)
                )
            }

            R.id.cust_name -> {
                val al = DialogHelper.getInstance()
                al.showInputDialog(this@PrdsDetailNewActivity, "客户姓名", custNameView?.text?.toString(), "", 0, 0)
                al.setOnInputListener(object : DialogHelper.OnInputListener {
                    override fun onConfirm(dialog: Dialog?, editText: EditText?) {
                        val custname = editText?.text.toString()
                        val custnamestr = custname.trim()
                        // A trimmed name longer than 8 characters is refused and the dialog stays
                        // open. A valid name, including an empty one, replaces the footer text.
                        if (!StringUtils.isEmpty(custnamestr)
                            && custnamestr.length > 8
                        ) {
                            ToastUtil.show("客户姓名最多8个字")
                        } else {
                            custNameView?.text = custnamestr
                            dialog?.dismiss()
                        }

                    }

                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })

            }

            R.id.btn_zhwx, R.id.baodian_btn -> {
                tool.toolurl = baodianStr
                tool.tooltitle = "产品特色"
                try {
                    // Share fields come from baodianShare by position. Index 3 is read without a
                    // size check, so a value split into fewer than four parts throws; the catch
                    // then shows "数据出错" and the page does not open. Example: "pic*title*text*link"
                    // with userid u1 gives the shareurl "link&userid=u1".
                    if (baodianShare != null && baodianShare!!.size != 0) {
                        tool.sharepic = if (baodianShare!!.size > 0)
                            baodianShare!![0]
                        else
                            ""

                        tool.sharetitle = if (baodianShare!!.size > 1)
                            baodianShare!![1]
                        else
                            ""

                        tool.sharecontent = if (baodianShare!!.size > 2)
                            baodianShare!![2]
                        else
                            ""

                        tool.shareurl = (
                            if (StringUtils.isEmpty(userid))
                                baodianShare!![3]
                            else
                                baodianShare!![3] + "&userid=" + userid
                        )
                    }
                }catch (e:Exception){
                    ToastUtil.show("数据出错")
                    return
                }

                AnkoInternals.internalStartActivity(this, ZhanyeWebViewActivity::class.java, arrayOf(
                    "show" to "yes",
                    "tool" to tool)
                )
            }

            R.id.btn_custom_yyf, R.id.loading_page_fail -> {
                // Tapping the failure page retries getData when the network is up.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    getData()
                } else {
                    ToastUtil.show("当前无网络")
                }
            }

            R.id.calculate_save -> {
                // Checks run in order: some product exists, an age was given (ageEntered or
                // changeAge), hasEmptyParam finds nothing, and the trimmed customer name has at
                // most 8 characters. Each failure shows a toast and stops; the age and parameter
                // checks also scroll to the offending row.
                if (prodsDetials != null && prodsDetials!!.size == 0) {
                    ToastUtil.show("请先添加产品")
                } else {
                    //判断是否填好年龄
                    if (!ageEntered && !changeAge) {
                        ageLabelView?.setTextColor(ContextCompat.getColor(this,R.color.red))
                        findViewById<XRecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
                        ToastUtil.show("请填写年龄")

                    } else if(hasEmptyParam()){
                        adapter?.updateChangeState(locationPk,true)
                        ToastUtil.show("请填写"+paramName)
                        findViewById<XRecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(firstErrorPosition)
                    }
                    else {
                        // The length is checked here too, because the footer text can also come
                        // from the custname extra or a chosen customer.
                        if ("" != custNameView?.text.toString()&&custNameView?.text.toString().trim { it <= ' ' }.length>8){
                            ToastUtil.show("客户姓名最多8个字")
                            return
                        }
                        // A typed name with no custid and no chosen customer first creates the
                        // customer. addCustomer then calls createPlan itself, so this branch
                        // returns.
                        if (StringUtils.isEmpty(custid) && !fromChoose) {
                            val custName = custNameView?.text.toString().trim { it <= ' ' }
                            if ("" != custName) {
                                KeyboardUtils.hideSoftInput(this@PrdsDetailNewActivity)
                                addCustomer()
                                return
                            }
                        }
                        KeyboardUtils.hideSoftInput(this@PrdsDetailNewActivity)
                        if (custid != null && "" != custid) {
                            EventBus.getDefault().post(LoadStateEvent(false, 100))
                        }
                        createPlan()
                    }


                }
            }
            else ->{

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_prdsdetailnew)
        // An ACTION_VIEW intent with a non-blank data string supplies pk_prod, which initParam
        // prefers to the prodkey extra.
        if (intent != null && Intent.ACTION_VIEW == intent.action && !StringUtils.isBlank(intent.dataString)) {
            val uri: Uri? = Uri.parse(intent.dataString)
            if (uri != null) {
                h5pkProd = uri.getQueryParameter("pk_prod")
            }
        }
        // planId and toNext are read before initParam, which passes planId!! to the adapter and
        // uses it to choose the load path.
        planId = if (intent.hasExtra("planid")) intent.getStringExtra("planid") else ""
        toNext = if (intent.hasExtra("toNext")) intent.getStringExtra("toNext") else ""
        //注册订阅者
        EventBus.getDefault().register(this)
        // Pull-to-refresh and load-more are off, and scrollForbidden(true) installs a layout
        // manager that scrolls normally. The EventBus registration above pairs with the unregister
        // in onDestroy.
        recyclerView.setRefreshing(false)
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(false)
        scrollForbidden(true)
        recyclerView.refreshComplete()
        // initParam runs last, after the layout is set and the recycler is configured.
        initParam()
    }

    override fun onDestroy() {
        // Removes both registrations made at start: the EventBus subscriber from onCreate and the
        // playback listener from initParam.
        super.onDestroy()
        //反注册
        EventBus.getDefault().unregister(this)
        PlayService.Companion.removePlayListener(this)
    }

    override fun onRestart() {
        super.onRestart()
        // Only when isEditable is set does returning to this screen refresh userId and reload with
        // getData; when offline, the screen closes instead.
        if (isEditable) {
            userId = UserUtil.getUserId(this)
            isEditable = false
            if (NetworkUtil.isNetworkConnected(this)) {
                getData()
            } else {
                ToastUtil.Toast2.show("当前无网络")
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // userId is read again on every start.
        userId = UserUtil.getUserId(this)
    }

     /**
     *
     *刷新重要信息
     */
    fun refreshUI(prodkey: String, parentprodkey: String) {
        // Removes one product and, for an M or A class product, its children. An M/A product
        // matches on prodkey alone; any other product needs both prodkey and parentprodkey to
        // match, ignoring case. Each removed product's pageid goes to submitPageSelection first.
        // After the scan, products whose parentprodkey equals the removed M/A key are dropped with
        // the same index-back pattern. Then sizeChange, changed and initActivityUI refresh the
        // screen; no calculation is sent.
        var 是否有子部件已添加 = false
        var 已添加的子部件key: String = ""
        for (sd in prodsDetials!!) {
            if ("A".equals(sd.classtype, true) || "M".equals(sd.classtype, true)) {
                // 已添加的子部件key is overwritten for every M/A product met. 是否有子部件已添加 is true only when
                // a match broke the loop, so whenever the key is used below it belongs to the
                // removed product.
                已添加的子部件key = sd.prodkey
                if (prodkey == 已添加的子部件key) {
                    //选中了当前的双整部件，需要将当前部件删除
                    submitPageSelection(sd.pageid)
                    val index = prodsDetials?.indexOf(sd)
                    prodsDetials?.removeAt(index!!)
                    是否有子部件已添加 = true
                    break
                }
            } else if (prodkey.equals(sd.prodkey, true)
                && parentprodkey.equals(sd.parentprodkey, true)) {
                submitPageSelection(sd.pageid)
                val index = prodsDetials?.indexOf(sd)
                prodsDetials?.removeAt(index!!)
                break
            }
        }
        if (是否有子部件已添加) {
            //如何去除选择的双子部件选项的子部件
            var size = prodsDetials?.size
            var index = 0
            while (index < size!!) {
                val sd = prodsDetials?.get(index)
                if (!StringUtils.isBlank(已添加的子部件key)
                    && 已添加的子部件key == sd?.parentprodkey) {
                    submitPageSelection(sd!!.pageid)
                    val removeIndex = prodsDetials?.indexOf(sd)
                    prodsDetials?.removeAt(removeIndex!!)
                    // index-- re-examines the slot the next product slid into, so consecutive
                    // children are all removed.
                    index--
                    size = size!! - 1
                }
                index++
            }
        }
        sizeChange = prodsDetials?.size != dataSize
        changed = true
        initActivityUI()
    }

    /**
     *
     *播放产品音频
     */
    fun playProdAudio(position: Int, sd: SprdsDetail) {
        // The id form "prodkey:" plus the key is the one playAudio gives PlayService as liveuid,
        // and the listener callbacks strip it again.
        val id = "prodkey:${sd.prodkey}"
        when {
            PlayService.Companion.isPlaying(id) -> PlayService.Companion.pause()   //暂停
            PlayService.Companion.isPaused(id) -> PlayService.Companion.play()  //播放
            else -> playAudio(position, sd)   //解析设置播放
        }
    }

    fun scrollForbidden(type: Boolean) {
        // Installs a new LinearLayoutManager that allows vertical scrolling only when type is
        // true; false locks the list in place.
        recyclerView.setLayoutManager(object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return type && super.canScrollVertically()
            }
        })
    }

    fun setAgeAndSexvalue(ageRanges: String, sd: SprdsDetail) {
        //设置年龄范围
        ageView?.hint = ageRanges
        // Copies one product's age and sex settings into the header. A new picker is built on each
        // call. Its result is stored under "prodkey:" plus the prodkey field at pick time, which
        // birthday_img reads back, and the age goes to setParamSelection with no bean. The "a"
        // Params becomes the age view's tag for the dialog's range. When the "s" range has no
        // comma, only one sex button stays usable: "1" keeps male and makes female INVISIBLE, and
        // anything else hides male with GONE.
        timeSelector =
            TimeSelector(this, TimeSelector.ResultHandler {
                try {
                    UserUtil.putString("prodkey:$prodkey", it)
                    val age = DateUtil.getAge(DateUtil.parseDate(it))
                    setParamSelection("年龄", null, "" + age)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, "1900-1-1 00:00", "$currentYear-12-31 59:59", {})
        timeSelector?.setMode(TimeSelector.MODE.YMD)

        timeSelector?.setIsLoop(true)
        //设置选择框默认值
        if (sd.getParam("a") != null) {
            ageView?.tag = sd.getParam("a")
            if (changeAge) {
                // The age text is filled only after changeAge is set; before that the range hint
                // shows instead.
                ageView?.text = agevalue
            }
        } else {
            if (changeAge) {
                ageView?.text = agevalue
            }
        }
        //设置性别
        pageid = sd.pageid
        if (sd.hasParam("s") != null) {
            // sex takes the product's current "s" value, so the icons below reflect that value
            // rather than the last tap.
            sex = sd.getParam("s")!!.paramvalue
            val s: String = sd.getParam("s")!!.paramrange
            if (!s.contains(",")) {
                if ("1" == sd.getParam("s")!!.paramrange) {
                    btnManTxt?.visibility = View.VISIBLE
                    btnWomanTxt?.visibility = View.INVISIBLE
                } else {
                    btnManTxt?.visibility = View.GONE
                    btnWomanTxt?.visibility = View.VISIBLE
                }
            }
        }
        //性别状态图片的切换(1为男)
        if ("1" == sex) {
            // The same selection rule as updateGenderIcons, applied to btnManTxt and btnWomanTxt:
            // "1" marks the man button, and any other value marks the woman button.
            var drawable = ContextCompat.getDrawable(this, R.drawable.product_sex_sel)
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            btnManTxt?.setCompoundDrawables(drawable, null, null, null)//只放左边
            btnManTxt?.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f))
            drawable = ContextCompat.getDrawable(this, R.drawable.product_sex_nor)
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            btnWomanTxt?.setCompoundDrawables(drawable, null, null, null)//只放左边

            btnWomanTxt?.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f))
        } else {
            var drawable = ContextCompat.getDrawable(this, R.drawable.product_sex_sel)
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            btnWomanTxt?.setCompoundDrawables(drawable, null, null, null)//只放左边

            btnWomanTxt?.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f))
            drawable = ContextCompat.getDrawable(this, R.drawable.product_sex_nor)
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            btnManTxt?.setCompoundDrawables(drawable, null, null, null)//只放左边
            btnManTxt?.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f))
        }


        // compKey, prodtags, ishot, isNew and istingshou are kept for the Qprod built in onClick.
        // isnew and istingshou fall back to "" when null.
        compKey = sd.compkey
        prodtags = sd.prodtags

        ishot = sd.ishot
        isNew = sd.isnew ?: ""
        //是否可听
        istingshou = sd.istingshou ?: ""

    }


    override fun setCurTimeString(id: String, position: Int, curTimeString: String) {
        // Elapsed-time text for the playing product's row, matched by the id without its
        // "prodkey:" prefix.
        if (adapter == null) {
            return
        }
        val idnew = if (!StringUtils.isBlank(id)) {
            id.replace("prodkey:", "")
        } else {
            ""
        }
        adapter?.updateCurrTime(idnew, curTimeString)
    }

    override fun setDurationTime(id: String, position: Int, durationTime: Long) {
        if (adapter == null) {
            return
        }
        // Only positive durations reach the adapter, narrowed from Long to Int for updateMax.
        if (durationTime > 0) {
            val idnew = if (!StringUtils.isBlank(id)) {
                id.replace("prodkey:", "")
            } else {
                ""
            }
            adapter?.updateMax(idnew, durationTime.toInt())
        }
    }

    override fun setCurPositionTime(id: String, position: Int, curPositionTime: Long, curTime: Int) {
        if (adapter == null) {
            return
        }
        // The play position is narrowed to Int the same way before it reaches the adapter; the
        // buffered position below is handled identically.
        val idnew = if (!StringUtils.isBlank(id)) {
            id.replace("prodkey:", "")
        } else {
            ""
        }
        adapter?.updatePlayProgress(idnew, (curPositionTime).toInt())
    }

    override fun setBufferedPositionTime(id: String, position: Int, bufferedPosition: Long) {
        if (adapter == null) {
            return
        }
        val idnew = if (!StringUtils.isBlank(id)) {
            id.replace("prodkey:", "")
        } else {
            ""
        }
        adapter?.updateSecondProgress(idnew, bufferedPosition.toInt())
    }
    var requst = false


    /**
     * Opens a numeric input dialog for the age or a typed parameter. The keyboard is numeric
     * unless the name contains "份数". The hint is the range or "请输入", and the current value is
     * prefilled with the cursor at the end and the clear icon shown. The keyboard is requested 300
     * ms later through the handler. On OK, the value is range-checked when param is set, stripped
     * of one leading zero and turned into requestList entries; if any exist, they go to
     * calculatePremium before the dialog closes.
     */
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
            if (!name.contains("份数")) {
                editText?.inputType = InputType.TYPE_CLASS_NUMBER
            }
        } else {
            textView?.text = "提示"
        }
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
            editText.setSelection(editText.text.length)
        }
        editText?.addTextChangedListener(ClearButtonTextWatcher(delete))
        handler.postDelayed(ShowKeyboardRunnable(editText!!), 300)
        val ok = view.findViewById<View>(R.id.dialog_ok) as TextView
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(param != null) {
                    // When param is set, an empty field keeps the dialog open and nothing is
                    // built.
                    if (TextUtils.isEmpty(editText?.text)) {
                        ToastUtil.show("当前无网络")
                        val tip = "请填写正确的${param.paramname}${paramRange}"
                        return
                    }
                    var paramRange = param.paramrange
                    // The check uses JudgeRangeUtil.judgeRange of the raw range, while the hint
                    // above shows the raw paramrange. A result that splits into fewer than two
                    // parts is not checked.
                    paramRange = JudgeRangeUtil.judgeRange(paramRange)
                    if(!TextUtils.isEmpty(paramRange)) {
                        //这里去做判断
                        var ranges = paramRange.split(Regex("-"))
                        if(ranges.size > 1) {
                            var start = ranges.get(0).toLong()
                            var end = ranges.get(1).toLong()
                            if(editText?.text.toString().contains(".")) {
                                ToastUtil.show("${param.paramname}不应包含特殊字符")
                            }else {
                                var editvalue = editText?.text.toString().toLong()
                                // Example: range "18-60" with input "61" shows "请填写正确的" plus the
                                // name and range, and keeps the dialog open.
                                if(editvalue < start || editvalue > end) {
                                    ToastUtil.show("请填写正确的${param.paramname}${paramRange}")
                                    return
                                }
                            }
                        }
                    }
                    var edit: String = editText?.text.toString()
                    // One leading zero is dropped: "08" becomes "8".
                    if(edit.length > 1 && edit.startsWith("0")) {
                        var position = edit.indexOf("0")
                        position +=1
                        var last = edit.substring(position)
                        edit = last
                    }
                    requestList?.clear()
                    // The age name sets changeAge, so calculateTotalPremium will show totals.
                    // Every product gets the "a" code with the value, except "豁免" products, which
                    // get blanks.
                    if("年龄" == name) {
                        getPosition = 0
                        changeAge = true
                        agevalue = edit
                        ageLabelView?.setTextColor(ContextCompat.getColor(this@PrdsDetailNewActivity,R.color.defaultText))
                        for(p in prodsDetials!!) {
                            var prodName = p.prodname
                            if(prodName.contains("豁免")) {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  ""
                                requestBean.paramvalue = ""
                                requestBean.parentprodkey = p.parentprodkey
                                requestList?.add(requestBean)
                            }else {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  "a"
                                requestBean.paramvalue = edit
                                requestBean.parentprodkey = p.parentprodkey
                                requestList?.add(requestBean)
                            }
                        }
                    }else {
                        // Other parameters go only to products whose key equals the prodkey
                        // argument; the rest get blanks.
                        for(p in prodsDetials!!) {
                            if(prodkey == p.prodkey) {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  param.paramcode
                                requestBean.paramvalue = edit
                                requestBean.parentprodkey = p.parentprodkey
                                requestList?.add(requestBean)
                            }else {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  ""
                                requestBean.paramvalue = ""
                                requestBean.parentprodkey = p.parentprodkey
                                requestList?.add(requestBean)
                            }
                        }
                    }
                }else {
                    // Without a param there is no range check, and only the age name builds
                    // requests. Other names leave requestList empty, so the dialog closes without
                    // a calculation.
                    var edit: String = editText?.text.toString()
                    if(edit.length > 1 && edit.startsWith("0")) {
                        var position = edit.indexOf("0")
                        position +=1
                        var last = edit.substring(position)
                        edit = last
                    }
                    requestList?.clear()
                    if("年龄" == name) {
                        getPosition = 0
                        changeAge = true
                        agevalue = edit
                        ageLabelView?.setTextColor(ContextCompat.getColor(this@PrdsDetailNewActivity,R.color.defaultText))
                        for(p in prodsDetials!!) {
                            var prodName = p.prodname
                            if(prodName.contains("豁免")) {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  ""
                                requestBean.paramvalue = ""
                                requestBean.parentprodkey = p.parentprodkey
                                requestList?.add(requestBean)
                            }else {
                                var requestBean = PrdsDetailsRequest()
                                requestBean.pageid = p.pageid
                                requestBean.prodkey = p.prodkey
                                requestBean.paramcode =  "a"
                                requestBean.paramvalue = edit
                                requestBean.parentprodkey = p.parentprodkey
                                requestList?.add(requestBean)
                            }
                        }
                    }
                }
                ageView?.text = agevalue
                //有实质参数
                if(requestList?.size!! > 0) {
                    calculatePremium()
                }
                dialog?.dismiss()
            }
        })
        val cancel = view.findViewById<TextView>(R.id.dialog_cancel)
        cancel.setOnClickListener {
            dialog?.dismiss()
        }
        delete.setOnClickListener(ClearTextClickListener(editText))
    }



    /**
     * 点击参数项：弹出输入框或选择列表
     */
    fun viewOnItemClick(adpater: ParamAdapter, prodkeys: String, pageid: String, prds: MyListView, view: View, position: Int) {
        // Routes a tap on a parameter row. When the list has exactly one header, position 0 is
        // that header and is ignored, and later positions shift down by one, so tapping 3 opens
        // item 2. ageIndex becomes the index of the last cachePrdsList2 entry with this key.
        // paramtype "0" opens the text dialog. Type "1" opens the option popup only when a comma
        // appears after the first character of the range. Any other type does nothing.
        var position = position
        if (prds.headerViewsCount == 1) {
            if (position == 0) {
                return
            }
            position--
        }
        for (list1 in this.cachePrdsList2!!) {
            if (prodkeys == list1.prodkey) {
                this.ageIndex = this.cachePrdsList2?.indexOf(list1)!!

            }
        }
        val list = adpater.getParams()
        if ("0" == list[position].paramtype) {
            showAlertDialog(list[position].paramname, list[position], list[position].paramvalue, prodkeys)
        } else if (("1" == list[position].paramtype)) {
            if (list[position].paramrange.indexOf(",") > 0) {
                showParamPopup(list[position].paramname, -1, list[position].paramrange, list[position].paramcode, null, view, "", prodkeys, pageid, list[position].paramvalue)
            }
        }
    }



    fun setParam(prodkey: String, paramcode: String, value: String) {
        // requestList is cleared and refilled for every product, and calculatePremium runs even
        // when prodsDetials is empty.
        this.requestList?.clear()
        var s=""
        // The changed product's entry uses the pageid of the first product matching prodkey; with
        // no match it stays "".
        for(prd in prodsDetials!!){
            if (prd!!.prodkey==prodkey){
                s=prd.pageid
                break
            }
        }

        for (a in this.prodsDetials!!) {
            // Every product with this key gets the change, all with the pageid found above; other
            // products get a blank code and value.
            if (a!!.prodkey == prodkey) {

                val r = PrdsDetailsRequest()
                r.pageid =s
                r.prodkey = prodkey
                r.paramcode = paramcode
                r.paramvalue = value
                r.parentprodkey = a.parentprodkey
                this.requestList?.add(r)
            } else {
                val r = PrdsDetailsRequest()
                r.pageid = a.pageid
                r.prodkey = a.prodkey
                r.paramcode = ""
                r.paramvalue = ""
                r.parentprodkey = a.parentprodkey
                this.requestList?.add(r)
            }
        }
        calculatePremium()
    }



    /**
     * 打开规则或者PDF
     */
    private fun openPdfOrRule(prodkey: String) {
        //正在执行网络请求 return
        if (isload) return
        // Opens the rule page for prodkey through PRD-04. It is guarded by isload, which it shares
        // with openClauseOrPdf, so only one such request runs at a time. A "0" status with a
        // non-empty pdfurl opens OpenFileActivity titled with prodname. A "0" status without
        // pdfurl, any other status, or a request error opens RuleDetailActivity. Every path hides
        // the loading view and clears isload.
        val lv = findViewById<LoadingView>(R.id.loading_view)
        lv.visibility = View.VISIBLE
        isload = true

        val request = JSONObject()
        try {
            request.put("prodkey", prodkey)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpRequest.request("PRD-04", this, request.toString(), object : ResponseCallback {
            override fun onResponse(data: String) {
                val lv = findViewById<LoadingView>(R.id.loading_view)
                lv.visibility = View.GONE
                try {
                    // An empty response opens nothing and clears isload, so later taps work.
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val json = JSONObject(data)
                        if (json.has("status") && "0" == json.getString("status")) {
                            var pdfurl = ""
                            var prodName = ""
                            if (json.has("pdfurl")) {
                                pdfurl = json.getString("pdfurl")
                                if (json.has("prodname")) {
                                    prodName = json.getString("prodname")
                                }
                            }

                            if(StringUtils.isEmptyOrNull(pdfurl)){
                                startActivity<RuleDetailActivity>("prodkey" to prodkey)
                            }else{
                                startActivity<OpenFileActivity>("url" to pdfurl, "title" to prodName)
                            }
                            isload = false
                        }else{
                            startActivity<RuleDetailActivity>("prodkey" to prodkey)
                            isload = false
                        }
                    } else {
                        isload = false
                    }
                } catch (e: Exception) {
                    isload = false
                }
            }

            override fun onError(data: String) {
                val lv = findViewById<LoadingView>(R.id.loading_view)
                lv.visibility = View.GONE
                startActivity<RuleDetailActivity>("prodkey" to prodkey)
                isload = false
            }
        })
    }


    /**
     * 判断数据是否可以提交(数据空判断)
     * 返回true为有空
     * 返回false为未空
     */
    private fun hasEmptyParam(): Boolean {
        // Scans products in list order and, within each, the params of type "0", skipping the a, s
        // and qp2 codes. The first value equal to "0.0", "0" or "" counts as empty: its product
        // index, prodkey and paramname are stored for calculate_save, and true is returned.
        // Example: a type "0" row valued "0" in the second product gives firstErrorPosition 1.
        // Every product's param list must be non-null.
        for(p in 0..(prodsDetials!!.size-1)){
            val prod=prodsDetials!![p]
            for (a in prod!!.param!!) {
                if ("0" == a!!.paramtype) {
                    if ("a" == a.paramcode || "s" == a.paramcode || "qp2" == a.paramcode) {
                        continue
                    }
                    if ("0.0" == a.paramvalue || "0" == a.paramvalue || "" == a.paramvalue) {
                        firstErrorPosition=p
                        locationPk=prod.prodkey
                        paramName=a.paramname
                        return true
                    }
                }
            }
        }
        return false
    }















    /**
     * 判断缓存列表中是否已有该prodkey
     */
    private fun containsProdkey(s: String): Boolean {
        // True when any cachePrdsList2 entry has exactly this key; the loop returns on the first
        // filtered match. An empty list gives false.
        if (cachePrdsList2!!.size > 0) {
            for (c in cachePrdsList2!!.filter { c -> c.prodkey == s }) {
                return true
            }
        }
        return false
    }

    /**
     * After trimming, spaces, "¥", commas and the dash used in "— —" are removed, and the text is
     * blank when nothing is left. "— —" and "¥ " are blank; "¥ 1,200" is not. Each pattern is
     * compiled as a regex, but none of these characters is special in one.
     */
    private fun isBlankText(s: String): Boolean {
        return "" == s.trim().replace(" ".toRegex(), "").replace("¥".toRegex(), "").replace(",".toRegex(), "").replace("—".toRegex(), "")
    }


    /**
     * 打开条款或者PDF
     */
    private fun openClauseOrPdf(s: String) {

        //正在执行网络请求 return
        if (isload) return
        // Same flow as openPdfOrRule, but with PRD-03: a "0" status with pdfurl opens
        // OpenFileActivity, and everything else opens ProfitClauseActivity with flag CLAUSE. The
        // fallback pages receive the prodkey field, and the onClick caller passes that same value
        // as s. Only JSONException is caught here.
        val lv = findViewById<LoadingView>(R.id.loading_view)
        lv.visibility = View.VISIBLE
        isload = true

        //开启网络请求
        val request = JSONObject()
        try {
            request.put("prodkey", s)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpRequest.request("PRD-03", this, request.toString(), object : ResponseCallback {
            override fun onResponse(data: String) {

                val lv = findViewById<LoadingView>(R.id.loading_view)
                lv.visibility = View.GONE
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val json = JSONObject(data)
                        if (json.has("status") && "0" == json.getString("status")) {
                            var pdfurl = ""
                            var prodName = ""
                            if (json.has("pdfurl")) {
                                pdfurl = json.getString("pdfurl")
                                if (json.has("prodname")) {
                                    prodName = json.getString("prodname")
                                }
                            }

                            if(StringUtils.isEmptyOrNull(pdfurl)){
                                startActivity<ProfitClauseActivity>("prodkey" to prodkey,"flag" to CLAUSE)
                            }else{
                                startActivity<OpenFileActivity>("url" to pdfurl, "title" to prodName)
                            }
                            isload = false
                        }else{
                            startActivity<ProfitClauseActivity>("prodkey" to prodkey,"flag" to CLAUSE)
                            isload = false
                        }
                    } else {
                        isload = false
                    }
                } catch (e: JSONException) {
                    isload = false
                }
            }

            override fun onError(data: String) {
                val lv = findViewById<LoadingView>(R.id.loading_view)
                lv.visibility = View.GONE
                startActivity<ProfitClauseActivity>("prodkey" to prodkey,"flag" to CLAUSE)
                isload = false
            }
        })
    }







    /**
     * 制作计划书
     */
    private fun createPlan() {


        // Makes the plan from the current list. A pending prodMsg is shown instead and nothing is
        // sent. Each product not filtered out by getFilteredProdkey is sent with its fee, cover,
        // parent key and all params, alongside age, sex, prodkey and the customer. The request
        // goes to PLNS-01, or to plns-01-compare in "noprod" mode. A "0" status opens
        // YulanActivity with the returned planid and planurl; otherwise the reply's msg or a
        // default message is shown. Request errors show nothing.
        if(!StringUtils.isEmptyOrNull(prodMsg)){
            ToastUtil.INSTANCE.show(prodMsg!!)
            return
        }

        // 数据获取&转化&提交
        val request = JSONObject()
        val arg = JSONArray()
        for (j in this.prodsDetials!!.indices) {
            val p = this.prodsDetials!![j]
            val prod = JSONObject()
            // getFilteredProdkey returns this product's key only when its age range rejects
            // agevalue, so a match means the product is left out of the plan.
            if (StringUtil.isEqual(getFilteredProdkey(j), p!!.prodkey, true)) {
                continue
            }
            prod.put("prodkey", p.prodkey)
            prod.put("fee", p.fee)
            prod.put("parentprodkey", p.parentprodkey)
            prod.put("cover", p.cover)
            val params = JSONArray()
            for (z in 0 until p.param!!.size) {
                val param = JSONObject()
                param.put("paramcode", p.param!![z].paramcode)
                param.put("paramname", p.param!![z].paramname)
                param.put("paramrange", p.param!![z].paramrange)
                param.put("paramtype", p.param!![z].paramtype)
                param.put("paramvalue", p.param!![z].paramvalue)
                params.put(param)
            }
            prod.put("param", params)
            arg.put(prod)
        }

        request.put("userid", this.userid)
        request.put("age", ageView?.text.toString())
        request.put("sex", this.sex)
        request.put("prodlist", arg)
        request.put("prodkey", this.prodkey)
        request.put("custname", custNameView?.text.toString())
        request.put("custid", custid)


        // 数据提交
        var url = "PLNS-01"
        var output = "制作计划书失败"
        if (productMode == "noprod") {
            url = "plns-01-compare"
            output = "产品对比出错"
        }

        HttpRequest.request(url, this, request.toString(), object : ResponseCallback {
            override fun onResponse(data: String) {
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val json = JSONObject(data)
                        if (json.has("status") && "0" == json.getString("status")) {
                            //生成制作计划
                            startActivity<YulanActivity>("from" to "plan", "planid" to json.getString("planid"),
                                    "planurl" to json.getString("planurl"), "liyou" to "", "tempid" to tempid,
                                    "custname" to custNameView?.text?.toString(), "prodlogo" to complogo, "prodname" to prodName)
                            // planId is "" rather than null when no plan was passed in, so the
                            // CustomerUpdateEvent follows every successful plan.
                            if(planId!=null){
                                EventBus.getDefault().post(CustomerUpdateEvent("create"))
                            }

                        } else {
                            ToastUtil.INSTANCE.show(
                                if (json.has("msg")) (if (!StringUtils.isEmptyOrNull(json.getString("msg"))) json.getString("msg") else output) else output
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            override fun onError(data: String) {
            }
        })
    }

	private fun parsePrice(s1: String?): Double {
		val resultPrice: Double = if (s1 == null || isBlankText(s1)) {
			0.0
		} else {
			s1!!.trim().replace(" ".toRegex(), "").replace("¥", "")
				.replace(",", "").replace("—", "").toDouble()
		}
		return resultPrice
	}

	/**
	 * Shows a bottom popup listing the comma-separated options in defaultValues, with the one
	 * equal to paramValue (ignoring case) marked as selected. Picking an option rebuilds
	 * requestList: the product with this prodkey gets the chosen value and paramCode with the
	 * pageid argument, the rest get blanks, and then the premium is calculated. A null
	 * defaultValues shows nothing.
	 */
	private fun showParamPopup(
		title: String,
		paramType: Int,
		defaultValues: String?,
		paramCode: String?,
		itemView: TextView?,
		itemParent: View?,
		name: String?,
		prodkey: String?,
		pageid: String?,
		paramValue: String?
	) {
		if (defaultValues != null) {
			heightOptions = ArrayList<String>()
			paramConditions = ArrayList<ParamConditionBean>()
			val split = defaultValues
				.split(",".toRegex())
			for (aSplit in split) {
				val paramConditionBean = ParamConditionBean()
				if (paramValue != null && paramValue.equals(aSplit, true)) {
					paramConditionBean.isselect = "Y"
				} else {
					paramConditionBean.isselect = "N"
				}
				paramConditionBean.name = aSplit
				paramConditions?.add(paramConditionBean)
				heightOptions?.add(aSplit)
			}
			loadingHelper = PopupView(
				title, paramType, paramConditions,
				R.layout.pop_paymethod, this,
				object : PopupView.OnItemSelectedListener {
					override fun onItemSelected(paramValue: String?, position: Int) {
						requestList?.clear()
						for (prdsDetail in prodsDetials!!) {
							if (prdsDetail.prodkey == prodkey) {
								val prdsRequest = PrdsDetailsRequest()
								prdsRequest.pageid = pageid
								prdsRequest.prodkey = prodkey
								prdsRequest.paramcode = paramCode
								prdsRequest.paramvalue = paramValue
								prdsRequest.parentprodkey = prdsDetail.parentprodkey
								requestList?.add(prdsRequest)
							} else {
								val prdsRequest1 = PrdsDetailsRequest()
								prdsRequest1.pageid = prdsDetail.pageid
								prdsRequest1.prodkey = prdsDetail.prodkey
								prdsRequest1.paramcode = ""
								prdsRequest1.paramvalue = ""
								prdsRequest1.parentprodkey = prdsDetail.parentprodkey
								requestList?.add(prdsRequest1)
							}
						}
						calculatePremium()
					}
				},
				null
			)
			// The popup just created is dismissed if it is already showing; otherwise it is
			// anchored at the bottom of itemParent.
			if (loadingHelper != null) {
				if (loadingHelper!!.isShowing()) {
					loadingHelper!!.dismiss()
				} else {
					loadingHelper!!.showAtLocation(itemParent, Gravity.BOTTOM, 0, 0)
				}
			}
		}
	}

	/**
	 * Adds prds to prodsDetials unless isSearch is true, in which case the caller has already put
	 * them there. It then records each compkey once in ageOptions, keeping the earlier order, and
	 * replaces the list with ProdListUtil.arrange of a copy, passing that order and prodkey. In
	 * "noprod" mode only products of class M or A, ignoring case, are kept.
	 */
	private fun appendProdsDetials(prds: List<SprdsDetail>, isSearch: Boolean) {
		if (!isSearch) {
			prodsDetials?.addAll(prds)
		}
		// A copy is taken because prodsDetials is cleared before arrange reads the products.
		val sprdsDetails = ArrayList<SprdsDetail>()
		sprdsDetails.addAll(prodsDetials!!)
		for (sprdsDetail in sprdsDetails) {
			val isExist = ageOptions!!.contains(sprdsDetail.compkey)
			if (!isExist) {
				ageOptions!!.add(sprdsDetail.compkey)
			}
		}

		prodsDetials?.clear()
		val prdss = ProdListUtil.arrange(sprdsDetails, ageOptions, prodkey)
		if ("noprod" == productMode) {
			val supprdDetails = ArrayList<SprdsDetail>()
			for (i in prdss.indices) {
				val prd = prdss[i]
				if ("M".equals(prd.classtype, true) || "A".equals(prd.classtype, true)) {
					supprdDetails.add(prd)
				}
			}
			prodsDetials?.addAll(supprdDetails)
		} else {
			prodsDetials?.addAll(prdss)
		}
	}

	/**
	 * Reports a removal to PRDS-01-2new. allprodlist lists every cachePrdsList2 entry, and
	 * prodlist holds those whose pageid equals the argument, marked with option "D". The reply is
	 * ignored.
	 */
	private fun submitPageSelection(pageid: String?) {
		val jobj = JSONObject()
		try {
			val newplanA = JSONArray()
			val parentlistA = JSONArray()
			if (null != cachePrdsList2 && cachePrdsList2!!.size > 0) {
				for (i in cachePrdsList2!!.indices) {
					val itemLj = JSONObject()
					val cacheParams = cachePrdsList2!![i]
					itemLj.put("prodkey", cacheParams.prodkey)
					itemLj.put("pageid", cacheParams.pageid)
					itemLj.put("parentprodkey", cacheParams.parentprodkey)
					newplanA.put(itemLj)
					if (pageid == cacheParams.pageid) {
						// itemLj is already in newplanA, so the option added here also appears in
						// that allprodlist entry.
						itemLj.put("option", "D")
						parentlistA.put(itemLj)
					}
				}
			}
			jobj.put("allprodlist", newplanA)
			jobj.put("prodlist", parentlistA)
		} catch (e: JSONException) {
			e.printStackTrace()
		}
		HttpRequest.send("PRDS-01-2new", this, jobj.toString(), object : ResponseCallback {
			override fun onSuccess(data: String) {}

			override fun onFailure(data: String) {}
		})
	}

	/**
	 * Returns the key of product i only when its name contains neither "豁免" nor "投保人", it has an
	 * "a" parameter, and ParamRangeUtil.check(ageRange, its range, agevalue) is false; createPlan
	 * leaves such products out. Every other case, including an index out of range, gives "".
	 */
	private fun getFilteredProdkey(i: Int): String {
		var prodkey = ""
		try {
			val sprdsDetails = prodsDetials!!
			if (!sprdsDetails[i].prodname.contains("豁免", false) && !sprdsDetails[i].prodname.contains("投保人", false)) {
				// 判断当前选择的算费
				if (null != sprdsDetails[i].getParam("a")) {
					val aRange = ageRange
					if (!ParamRangeUtil.check(aRange,
								sprdsDetails[i].getParam("a")?.paramrange, agevalue) ){
						prodkey = sprdsDetails[i].prodkey
					}
				}
			}
		} catch (e: Exception) {
			// any failure leaves the key empty
		}
		return prodkey
	}

	/**
	 * Sends FVRS-02 with option, fvskey, the current prodkey and an addlist of every other product
	 * with its isrequired flag. On a "0" status, option "0" stores the returned fvskey and shows
	 * the selected icon, and option "1" shows the normal one; both first run a 350 ms scaleX pulse
	 * through 0.1 and 1 twice. Any other status gives "收藏失败", and a request failure gives a
	 * network hint.
	 */
	private fun collectProd() {
		val jobj = JSONObject()
		val addJson = JSONArray()
		for (k in prodsDetials!!.indices) {
			if (prodsDetials!![k].prodkey != prodkey) {
				val detialJ = JSONObject()
				detialJ.put("prodkey", prodsDetials!![k].prodkey)
				detialJ.put("isrequired", prodsDetials!![k].isrequired)
				addJson.put(detialJ)
			}
		}
		jobj.put("userid", userid)
		jobj.put("option", option)
		jobj.put("addlist", addJson)
		jobj.put("fvskey", fvskey)
		jobj.put("prodkey", prodkey)
		HttpRequest.send("FVRS-02", this, jobj.toString(), object :
			ResponseCallback {
			override fun onSuccess(data: String) {
				try {
					if (!StringUtils.isEmpty(data)) {
						val json = JSONObject(data)
						if ("0" == json.getString("status")) {
							if ("0" == option) {
								ToastUtil.Toast2.show("已添加至收藏列表")
								fvskey = json.getString("fvskey")
								val animator = ObjectAnimator.ofFloat(
									findViewById<ImageView>(R.id.collect_prod),
									"scaleX", 0.1f, 1f, 0.1f, 1f
								)
								animator.duration = 350
								animator.start()
								findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_sel)
							} else {
								val animator = ObjectAnimator.ofFloat(
									findViewById<ImageView>(R.id.collect_prod),
									"scaleX", 0.1f, 1f, 0.1f, 1f
								)
								animator.duration = 350
								animator.start()
								findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_nor)
								ToastUtil.Toast2.show("已取消收藏")
							}
						} else {
							ToastUtil.Toast2.show("收藏失败")
						}
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
			}

			override fun onFailure(data: String) {
				ToastUtil.Toast2.show("请检查网络")
			}
		})
	}
	private fun playAudio(
		position: Int,
		data: SprdsDetail
	) {
		// Starts this product's audio through PlayService. When nothing is stored under "prodkey:"
		// plus the key, the audio URL is made absolute, an audioid is cut from between its first
		// '/' and its first '.', and a one-message list, progress 0 and a course entry are saved
		// for the key. Otherwise the stored list is parsed and its first message's msg becomes the
		// URL, or "" when the list is empty. The Bundle's liveuid, "prodkey:" plus the key, is the
		// id later returned to the listener callbacks.
		var urlStr = UserUtil.getString(this, "prodkey:" + data.prodkey)
		if (StringUtils.isEmpty(urlStr)) {
			var url = data.audiourl
			// Only URLs that do not start with "http" get the UrlConfig.getBaseUrl() prefix.
			if (!url.startsWith("http")) {
				url = UrlConfig.getBaseUrl() + url
			}
			val startI = url.indexOf("/", 0, false)
			val endI = url.indexOf(".", 0, false)
			var audioid = url.substring(startI + 1, endI)
			UserUtil.saveProdAudio(this, data.prodkey, audioid)
			UserUtil.setCurrentPlay(this, "")
			val zhiboMessageBeans: MutableList<ZhiboMessageBean> = ArrayList()
			val zhiboAudioMessageBean = ZhiboMessageBean()
			zhiboAudioMessageBean.msg = url
			zhiboAudioMessageBean.audiotime = data.audiotime
			zhiboAudioMessageBean.msguid = "prodkey-" + data.prodkey+audioid
			zhiboAudioMessageBean.msgtype = "audio"
			zhiboAudioMessageBean.audioisreadover = "N"
			zhiboMessageBeans.add(zhiboAudioMessageBean)
			UserUtil.saveProgress(this, "prodkey:" + data.prodkey, 0, "");
			UserUtil.saveMessages(this, "prodkey:" + data.prodkey, JSON.toJSONString(zhiboMessageBeans))
			UserUtil.saveCourse(this,"prodkey:" + data.prodkey,"",data.prodname,"", StringUtils.parseTime(data.audiotime),0)
			urlStr = url
		} else {
			val zhiboMessageBeans = JSON.parseArray(urlStr, ZhiboMessageBean::class.java)
			if (zhiboMessageBeans.size > 0) {
				val zhiboMessageBean = zhiboMessageBeans[0]
				urlStr = zhiboMessageBean.msg
			} else {
				urlStr = ""
			}
		}
		val intent = Bundle()
		intent.putString("liveuid", "prodkey:" + data.prodkey)
		intent.putString("trainid", "")
		intent.putString("memberid", "")
		intent.putString("url", urlStr)
		intent.putString("coursename", data.prodname)
		intent.putInt("position", position)
		val mPlayControl = PlayService.Companion
		mPlayControl.sendAction(this, PlayService.ACTION_START, intent)
	}

	/**
	 * These playback callbacks do nothing on this screen.
	 */
	override fun setOldPosition(id: String, position: Int) {}

	override fun setDurationTimeString(id: String, position: Int, durationTimeString: String) {}

	override fun isLoading(id: String, position: Int, isLoading: Boolean) {}

}
