package com.dalronia.carrytreasure.activity.prod

import android.view.View
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.OpenFileActivity
import com.dalronia.carrytreasure.activity.YulanActivity
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.Community.QA
import com.dalronia.carrytreasure.bean.PrdsDetailsRequest
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.loadingView.LoadingView
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.yc3
import unnamed.CustomerUpdateEvent
import unnamed.HttpRequest
import unnamed.ResponseCallback
import unnamed.StringUtil
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.ParamListAdapter as ParamAdapter

@Suppress("LABEL", "UNCHECKED_CAST")
class PrdsDetailNewActivity : BaseActivity(), View.OnClickListener, PlayService.b {




    internal var ageView: TextView? = null
    var cust_name: TextView? = null
    internal var ageIndex: Int = 0
    internal var custid: String? = null



    internal var productMode: String? = null//产品模式
    internal var cachePrdsList2: MutableList<CachePrdsList>? = null

    internal var complogo2: String? = null
    private var prodsDetials: MutableList<SprdsDetail>? = null
    private var prodMsg: String? = null
    var isload: Boolean = false//是否有请求在执行中
    internal var sex: String? = null




    lateinit var infoList: MutableList<QA>



    /**
     * 点击参数项：弹出输入框或选择列表
     */
    fun viewOnItemClick(adpater: ParamAdapter, prodkeys: String, pageid: String, prds: MyListView, view: View, position: Int) {
        var position = position
        if (prds.headerViewsCount == 1) {
            if (position == 0) {
                return
            }
            // The list has one header row, so list positions are one ahead of adapter positions; a
            // click on the header itself (position 0) is ignored.
            position--
        }
        // The loop does not break, so if several cached entries share the prodkey, ageIndex ends
        // up as the index of the last one.
        for (list1 in this.cachePrdsList2!!) {
            if (prodkeys == list1.prodkey) {
                this.ageIndex = this.cachePrdsList2?.indexOf(list1)!!

            }
        }
        val list = adpater.b()
        // Type "0" takes free input through a dialog and type "1" picks from paramrange; any other
        // type is ignored.
        if ("0" == list[position].paramtype) {
            showAlertDialog(list[position].paramname, list[position], list[position].paramvalue, prodkeys)
        } else if (("1" == list[position].paramtype)) {
            // Only ranges with a comma after the first character open the choice popup; a range
            // with no comma, or one starting with a comma, does nothing.
            if (list[position].paramrange.indexOf(",") > 0) {
                showParamPopup(list[position].paramname, -1, list[position].paramrange, list[position].paramcode, null, view, "", prodkeys, pageid, list[position].paramvalue)
            }
        }
    }



    fun setParam(prodkey: String, paramcode: String, value: String) {
        // The request list is rebuilt from scratch on every change, one entry per product in
        // prodsDetials.
        this.requestList?.clear()
        var s=""
        // Every entry reuses the pageid of the first product matching prodkey; with no match it
        // stays "".
        for(prd in prodsDetials!!){
            if (prd!!.prodkey==prodkey){
                s=prd.pageid
                break
            }
        }

        // The order of requestList follows prodsDetials, so entries line up with the product list.
        for (a in this.prodsDetials!!) {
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
                r.pageid = s
                r.prodkey = prodkey
                r.paramcode = ""
                r.paramvalue = ""
                r.parentprodkey = a.parentprodkey
                this.requestList?.add(r)
            }
        }
        calculatePremium()
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun CloseEvent(event: String) {
        if (event == "OK") {
            finish()
        }
    }



    /**
     * 打开规则或者PDF
     */
    private fun openPdfOrRule(b: String) {
        //正在执行网络请求 return
        if (isload) return
        val lv = findViewById<LoadingView>(R.id.loading_view)
        lv.visibility = View.VISIBLE
        isload = true

        val request = JSONObject()
        try {
            request.put("prodkey", b)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpRequest.a("PRD-04", this, request.toString(), object : ResponseCallback {
            override fun a(data: String) {
                val lv = findViewById<LoadingView>(R.id.loading_view)
                lv.visibility = View.GONE
                try {
                    // With an empty response neither branch runs, so isload stays true and the
                    // loading view is hidden but later taps are ignored.
                    if (!StringUtils.r(data)) {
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

                            // Without a pdfurl the in-app rule page is shown instead of the file.
                            if(StringUtils.r(pdfurl)){
                                startActivity<RuleDetailActivity>("prodkey" to b)
                            }else{
                                startActivity<OpenFileActivity>("url" to pdfurl, "title" to prodName)
                            }
                            isload = false
                        }else{
                            startActivity<RuleDetailActivity>("prodkey" to b)
                            isload = false
                        }
                    }
                } catch (e: Exception) {
                    isload = false
                }
            }

            // When the request fails, the in-app rule page is opened as a fallback.
            override fun b(data: String) {
                val lv = findViewById<LoadingView>(R.id.loading_view)
                lv.visibility = View.GONE
                startActivity<RuleDetailActivity>("prodkey" to b)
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
        // An empty prodsDetials gives an empty range, so the result is false.
        for(p in 0..(prodsDetials!!.size-1)){
            val prod=prodsDetials!![p]
            for (a in prod!!.param!!) {
                if ("0" == a!!.paramtype) {
                    // These codes are skipped even when zero or empty, so they never block
                    // submission.
                    if ("a" == a.paramcode || "s" == a.paramcode || "qp2" == a.paramcode) {
                        continue
                    }
                    // "0", "0.0" and "" all count as not filled in; the first hit is stored in
                    // firstErrorPosition, locationPk and paramName for the caller to use.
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
        if (cachePrdsList2!!.size > 0) {
            // Any match returns true right away; the filter is there only to find one.
            for (c in cachePrdsList2!!.filter { c -> c.prodkey == s }) {
                return true
            }
        }
        return false
    }

    var requestList: MutableList<PrdsDetailsRequest>? = null

    private fun isBlankText(s: String): Boolean {
        // Spaces, "¥", "," and "—" are removed before the check, so a placeholder such as "¥ —"
        // counts as blank.
        return "" == s.trim().replace(" ".toRegex(), "").replace("¥".toRegex(), "").replace(",".toRegex(), "").replace("—".toRegex(), "")
    }



    var locationPk:String?=null
    var paramName:String?=null
    var firstErrorPosition=0
    internal var accountName: String?=null
    var prodkey: String? = null


    /**
     * 打开条款或者PDF
     */
    private fun openClauseOrPdf(s: String) {

        //正在执行网络请求 return
        if (isload) return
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

        HttpRequest.a("PRD-03", this, request.toString(), object : ResponseCallback {
            override fun a(data: String) {

                val lv = findViewById<LoadingView>(R.id.loading_view)
                lv.visibility = View.GONE
                try {
                    if (!StringUtils.r(data)) {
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

                            if(StringUtils.r(pdfurl)){
                                // The activity's prodkey field is passed here, not the s argument
                                // sent in the request.
                                startActivity<ProfitClauseActivity>("prodkey" to prodkey,"flag" to CLAUSE)
                            }else{
                                startActivity<OpenFileActivity>("url" to pdfurl, "title" to prodName)
                            }
                            isload = false
                        }else{
                            startActivity<ProfitClauseActivity>("prodkey" to prodkey,"flag" to CLAUSE)
                            isload = false
                        }
                    }
                } catch (e: JSONException) {
                    isload = false
                }
            }

            override fun b(data: String) {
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


        // A non-empty prodMsg blocks plan creation and is shown to the user instead.
        if(!StringUtils.r(prodMsg)){
            ToastUtil.c.a(prodMsg!!)
            return
        }

        // 数据获取&转化&提交
        val request = JSONObject()
        val arg = JSONArray()
        for (j in this.prodsDetials!!.indices) {
            val p = this.prodsDetials!![j]
            val prod = JSONObject()
            // Products whose prodkey matches getFilteredProdkey(j), ignoring case, are left out of
            // the submitted list.
            if (StringUtil.c(getFilteredProdkey(j), p!!.prodkey, true)) {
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
        // With a null view the text is the string "null", because toString is called on the null
        // value.
        request.put("age", ageView?.text.toString())
        request.put("sex", this.sex)
        request.put("prodlist", arg)
        request.put("prodkey", this.prodkey)
        request.put("custname", cust_name?.text.toString())
        request.put("custid", custid)


        // 数据提交
        var url = "PLNS-01"
        var output = "制作计划书失败"
        // The "noprod" mode sends the same payload to the compare endpoint, with its own error
        // text.
        if (productMode == "noprod") {
            url = "plns-01-compare"
            output = "产品对比出错"
        }

        HttpRequest.a(url, this, request.toString(), object : ResponseCallback {
            override fun a(data: String) {
                try {
                    if (!StringUtils.r(data)) {
                        val json = JSONObject(data)
                        if (json.has("status") && "0" == json.getString("status")) {
                            //生成制作计划
                            startActivity<YulanActivity>("from" to "plan", "planid" to json.getString("planid"),
                                    "planurl" to json.getString("planurl"), "liyou" to "", "tempid" to tempid,
                                    "custname" to cust_name?.text?.toString(), "prodlogo" to complogo, "prodname" to prodname)
                            // The customer update event is posted only if planid is already set;
                            // the planid in the response does not count.
                            if(planid!=null){
                                yc3.f().c(CustomerUpdateEvent("create"))
                            }

                        } else {
                            // The server message is used when present and non-empty, otherwise the
                            // fixed failure text.
                            ToastUtil.c.a(
                                if (json.has("msg")) (if (!StringUtils.r(json.getString("msg"))) json.getString("msg") else output) else output
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Network failure is ignored silently here; no message is shown.
            override fun b(data: String) {
            }
        })
    }


}
