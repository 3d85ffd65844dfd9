package com.dalronia.carrytreasure.activity.prod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.PrdsDetailsRequest
import com.dalronia.carrytreasure.loadingView.LoadingView
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.HttpRequest
import unnamed.ListAdapter2
import unnamed.ParamKeys
import unnamed.PrdsJsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils

/**
 * Product detail screen with a header and footer around a recycler view, premium calculation
 * requests and related community, article and master class lists.
 */
class PrdsDetailNewActivity : BaseActivity(), View.OnClickListener, PlayService.PlayCallback {
    private var flag: Int = 0
    private var flowType: String? = null
    private var isParamsReady = false
    private var requestList: MutableList<PrdsDetailsRequest>? = null // 保费试算请求参数
    private var otherProd: LinearLayout? = null //其他产品布局
    private var compLayout: LinearLayout? = null
    private var custLayout: LinearLayout? = null // 客户小布局
    private var custNameView: TextView? = null // 客户姓名
    private var chooseCust: LinearLayout? = null // 选择客户按钮
    private var tlqLayout: RelativeLayout? = null//社区问答布局
    private var tlqTopLayout: RelativeLayout? = null//社区问答顶部布局
    private var tlqListView: MyListView? = null//社区问答列表
    private var tlqAdapter: ListAdapter2? = null//社区问答适配器
    private var xgwzLayout: RelativeLayout? = null//相关文章布局
    private var xgwzTopLayout: RelativeLayout? = null//相关文章顶部布局
    private var xgwzListView: MyListView? = null//相关文章列表
    private var xgwzAdapter: ListAdapter2? = null//相关文章适配器
    private var dskjLayout: RelativeLayout? = null//大师课堂布局
    private var dskjTopLayout: RelativeLayout? = null//大师课堂顶部布局
    private var dskjListView: MyListView? = null//大师课堂列表
    private var dskjAdapter: ListAdapter2? = null//大师课堂适配器
    private var headerView: View? = null
    private var btnMoney: RelativeLayout? = null
    private var ageView: TextView? = null
    private var birthdayImg: ImageView? = null
    private var btnMoneyLine: TextView? = null
    private var yongjinTv: TextView? = null
    private var btnManTxt: TextView? = null
    private var btnWomanTxt: TextView? = null
    private var arrowIcon: ImageView? = null
    private var clauseImg: ImageView? = null
    private var closeIcon: ImageView? = null
    private var ageLabelView: TextView? = null
    private var footerView: View? = null
    private var cachePrdsList2: MutableList<CachePrdsList>? = null
    private var prdsTip: TextView? = null
    private var prdsTipNo: TextView? = null
    private var lineDivide: TextView? = null
    private var firstCal: Boolean = true

    private fun initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_prdsdetail_footer, null)
        // Layout params are set by hand because the view is inflated without a parent; full width
        // and content height.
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
        tlqAdapter = ListAdapter2(this,1)
        tlqListView?.adapter = tlqAdapter
        tlqListView?.onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The clicked position indexes qlist directly, so qlist must stay in the same
                // order and size as the rows shown by tlqAdapter.
                startActivity<CommunityDetailActivity>(Pair("qpk", qlist[position].qpk))
            }
        }
        xgwzAdapter = ListAdapter2(this,2)
        xgwzListView?.adapter = xgwzAdapter
        xgwzListView?.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // ispush is set to "N" before the article opens.
                sharedPreferences?.encode("ispush", "N")
                // The article id, title and share picture all come from the same inforlist entry
                // at the clicked position.
                startActivity<NewInforDetailsActivity>(Pair("inforid", inforlist[position].inforid), Pair("title", inforlist[position].infortitle), Pair("titlepic", inforlist[position].sharepic))
            }
        })
        dskjAdapter = ListAdapter2(this,3)
        dskjListView?.adapter = dskjAdapter
        dskjListView?.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A user without an id is sent to login. The LoginData carries toNext, personid
                // and liveuid so the flow can continue to the same master class after login.
                if (StringUtils.isEmpty(userid)){
                    val data = LoginData()
                    data.toNext = "introdetail"
                    data.personid = masterlist[position].personid
                    data.liveuid = masterlist[position].liveuid
                    startActivity<ELoginActivity>(Pair("loginData", data))
                }else {
                    // A logged-in user opens the live detail directly with the same three values
                    // that the login path passes through LoginData.
                    startActivity<LiveDetailActivity>(Pair("toNext", "introdetail"), Pair(ParamKeys.LIVE_UID, masterlist[position].liveuid), Pair("personid", masterlist[position].personid))
                }
            }
        })
        findViewById<XRecyclerView>(R.id.recyclerView).a(footerView)
    }

    /* 初始化头部 */
    private fun initHeaderView() {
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
        findViewById<XRecyclerView>(R.id.recyclerView).b(headerView)
    }

    private fun requestPageInfo() {
        val jsonObject = JSONObject()
        val jsonArr = JSONArray()
        try {
            // Each cached entry adds one object that holds only its pageid; other fields of
            // CachePrdsList are not sent.
            for (info in cachePrdsList2!!) {
                val jsonObj = JSONObject()
                jsonObj.put("pageid", info.pageid)
                jsonArr.put(jsonObj)
            }
            jsonObject.put("pageid", jsonArr)
            // When the cache list is empty no PRDS-07 request is sent, although the empty array
            // has already been put into the body. cachePrdsList2 must be non-null here or the loop
            // throws before this check.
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
        // Set as soon as the calculation starts, before any response arrives, and it is set
        // whatever the outcome.
        isParamsReady = true
        val loadingView: LoadingView  = findViewById<LoadingView>(R.id.loading_view)
        loadingView.visibility = View.VISIBLE
        // The "计算中..." label is shown only on recalculations; the first calculation keeps the
        // label the layout starts with.
        if (!firstCal) {
            val calculatePremium: TextView = findViewById(R.id.calculate_premium)
            calculatePremium.text = "计算中..."
        }
        val jsonObject = JSONObject()
        val jsonArr = JSONArray()
        // requestList must be non-null when this runs. A JSONException on one entry is caught
        // inside the loop, so only that entry is left out of changelist and the rest are still
        // sent.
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
                // On success the calculating label is replaced by the "— —" placeholder before the
                // new results are merged.
                val calculatePremium: TextView = findViewById(R.id.calculate_premium)
                calculatePremium.text = "— —"
                // Cleared on every successful response, even when the parsed changelist is empty.
                sharedPreferences?.encode("isCalculate", false)
                try {
                    if (!StringUtils.isEmpty(data)) {
                        val jsonObject = JSONObject(data)
                        // prodMsg is overwritten only when the response carries "msg"; otherwise
                        // the previous message stays.
                        if (jsonObject.has("msg")) {
                            prodMsg = jsonObject.getString("msg")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The old list is cleared and then replaced by the freshly parsed one, so no stale
                // changes survive into the merge.
                changelist?.clear()
                changelist = (PrdsJsonParser.parseChangelist(data))
                // The !! means a null result from the parser throws here; an empty list skips the
                // merge but still refreshes the UI.
                if(changelist?.size!! > 0){
                    for (change in changelist!!) {
                        // prodsDetials must be non-null whenever changes are present. The break
                        // means only the first detail with a matching prodkey is updated; later
                        // details with the same key keep their old values.
                        for (detail in prodsDetials!!) {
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
                // The UI is rebuilt only after the merge, so it shows the new fee, cover and audio
                // fields. The loading view is hidden after this, and requst is reset last.
                initActivityUI()
                val loadingView: LoadingView  = findViewById<LoadingView>(R.id.loading_view)
                loadingView.visibility = View.GONE
                requst = false
            }

            override fun onFailure(data: String) {
            }

        })
    }

}
