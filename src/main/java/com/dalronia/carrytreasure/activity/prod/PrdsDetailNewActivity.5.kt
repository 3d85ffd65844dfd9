package com.dalronia.carrytreasure.activity.prod

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.adapter.prod.PrdsDetailAdapter
import com.dalronia.carrytreasure.bean.AddLists
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.Community.QA
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.ParamChange
import com.dalronia.carrytreasure.bean.Params
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest
import com.dalronia.carrytreasure.bean.PrdsDetailsRequest
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import java.util.ArrayList
import java.util.Calendar
import org.feezu.liuli.timeselector.TimeSelector
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActivityUtil
import unnamed.GetParamsParser
import unnamed.NetworkUtil
import unnamed.PopupView as PopView
import unnamed.RelatedListAdapter
import unnamed.StringUtils
import unnamed.ToastUtil

class PrdsDetailNewActivity : BaseActivity(), View.OnClickListener, PlayService.OnPlayStateListener {
    var prds_tip_no: TextView? = null
    var popview: PopView? = null
    private var addListsAll: MutableList<AddLists>? = null
    var requestlist: MutableList<PrdsDetailsRequest>? = null
    private var custNameView: TextView? = null
    private var cachePrdsList: MutableList<CachePrdsList>? = null
    private var chooseCust: LinearLayout? = null
    var mcachelist: MutableList<CachePrdsList>? = null
    var prodsDetials: MutableList<SprdsDetail>? = null
    var tlq_layout: RelativeLayout? = null
    private var paramChanges: MutableList<ParamChange>? = null
    var tlq_top_layout: RelativeLayout? = null
    var isRequst: Boolean = false
    var prdslist: MutableList<AddLists>? = null
    var tlq_listview: MyListView? = null
    private var addition: MutableList<PrdsAdditionRequest>? = null
    var param: MutableList<Params>? = null
    var xgwz_layout: RelativeLayout? = null
    var xgwz_top_layout: RelativeLayout? = null
    var xgwz_listview: MyListView? = null
    var yongjin_tv: TextView? = null
    var tlqAdapter: RelatedListAdapter? = null
    var xgwzAdapter: RelatedListAdapter? = null
    var isFirstCal: Boolean = false
    var isChanged: Boolean = false
    private var ageOptions: MutableList<String>? = null
    var totallist: MutableList<CachePrdsList>? = null
    var other_prod: LinearLayout? = null
    var loging: Boolean = false
    var prds_tip: TextView? = null
    var timeSelector: TimeSelector? = null
    var PROFIT: Int = 0
    private var adapter: PrdsDetailAdapter? = null
    var sizeChange: Boolean = false
    var isFromChoose: Boolean = false
    var str: MutableList<String>? = null
    private var h5pkProd: String? = null
    var planid: String? = null
    var pageid: String? = null
    var toNext: String? = null
    var prodtags: String? = null
    private var currentYear: Int? = null
    private var firstToPro: String? = null
    private var firstToXq: String? = null
    var prodkey: String? = null
    private var fvskey: String? = null
    private var custid: String? = null
    private var custname: String? = null
    var TYPE: String? = null
    var tempid: String? = null
    private var dataSize: Int? = null
    var sexvalue: String? = null
    var qtitle: String? = null
    var qpk: String? = null
    var newcompkey: String? = null
    var newcompname: String? = null
    var mingyaurlStr: String? = null
    var proddetailvalue: String? = null
    var qlist: MutableList<QA> = ArrayList()
    var masterlist: MutableList<QA> = ArrayList()
    var picurl: String? = null
    var prodname: String? = null
    var prodMsg: String? = null
    var option: String? = null
    var paramname: String? = null
    var locationPk: String? = null


    fun initParam() {
        // The current year is captured once when the screen initialises, not each time it is used.
        currentYear = Calendar.getInstance().get(Calendar.YEAR)
        firstToPro= sharedPreferences?.decodeString("firstToPro", "")
        firstToXq= sharedPreferences?.decodeString("firstToXq", "")
        // A non-empty h5pkProd takes precedence over the "prodkey" extra. When neither is present,
        // prodkey becomes "" rather than null.
        if (!StringUtils.isEmpty(h5pkProd)){
            prodkey = h5pkProd
        }else if (intent.hasExtra("prodkey")) {
            prodkey = intent.getStringExtra("prodkey")
        } else prodkey=""
        if (intent.hasExtra("fvskey")) fvskey=intent.getStringExtra("fvskey") else fvskey=""
        addListsAll = if (intent.hasExtra("collect")){
            // An unchecked cast: the "collect" extra must hold a serialized list of AddLists.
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

        requestlist= mutableListOf()
        cachePrdsList = mutableListOf()
        mcachelist= mutableListOf()
        prodsDetials = mutableListOf()
        paramChanges = mutableListOf()
        prdslist = mutableListOf()
        param= mutableListOf()
        initHeaderView()
        initFooterView()
        // The listener is registered here so that isPlay can update the adapter's playing state.
        PlayService.Companion.addPlayListener(this)
        // The customer counts as fixed only when the "custid" extra is present and non-empty. In
        // that case the picker is hidden and its click handlers are removed.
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

        isFirstCal = true
        isChanged = false
        ageOptions = mutableListOf()
        totallist = mutableListOf()

        // Without a userid, the login screen is started with prodkey carried in LoginData, and
        // this screen finishes without loading data.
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

            // Reached only with a non-empty userid; the !! throws if prodkey or planid is still
            // null here. prodkey is always set above, but planid is never assigned in initParam.
            adapter= PrdsDetailAdapter(this, prodkey!!, planid!!)
            val ll: XRecyclerView = findViewById(R.id.recyclerView)
            ll.adapter = adapter
            if (NetworkUtil.isNetworkAvailable(this)) {
                // 没有产品和计划时走单独的加载流程
                if ((StringUtils.isEmpty(prodkey))&&(StringUtils.isEmpty(planid))){
                    loadWithoutProduct()
                }else{
                    getData()
                }


            } else {
                ToastUtil.Toast2.show("当前无网络")
                // Exit handling runs before finish, so h5pkProd is passed on even when the network
                // is unavailable.
                ActivityUtil.handleExit(this,h5pkProd)
                finish()
            }
        }
    }

    override fun isPlay(id: String, position: Int, isPlay: Boolean, isEnd: Boolean) {
        // isPlay can arrive before the adapter exists, for example after the login redirect; in
        // that case it is ignored.
        if (adapter==null)return
        val newId = if (!StringUtils.isEmpty(id)){
            // The "prodkey:" prefix is stripped so the id matches the adapter's product keys. An
            // empty id is passed on as "".
            id.replace("prodkey:", "")
        }else ""
        adapter?.updatePlayingState(newId,isPlay,isEnd)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK leaves the state unchanged and skips the UI rebuild at
        // the end.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            //客户选择
            103 -> {
                custid = data?.getStringExtra("custid")
                custname = data?.getStringExtra("custname")
                // isFromChoose marks that the customer came from the picker rather than from the
                // launching intent.
                isFromChoose = true
                custNameView?.text=custname
                custNameView?.visibility = View.VISIBLE
                custNameView?.setOnClickListener(this)
            }
            102 -> {
                val aNewData: String? = data?.getStringExtra("data")
                var deleteFlag = false
                if (data?.getSerializableExtra("deletelist") != null) {
                    // An unchecked cast: "deletelist" must hold PrdsAdditionRequest items.
                    addition = data.getSerializableExtra("deletelist") as MutableList<PrdsAdditionRequest>
                    var j: Int? = prodsDetials?.size
                    // 每个要删除的产品只移除第一个匹配项
                    for (requestMode in addition!!) {
                        val prodkey2 = requestMode.prodkey
                        var i: Int = 0;
                        // j is captured before the loop and lowered on each removal, so it tracks
                        // the shrinking list size across all deletions. With 5 items and two
                        // matching keys, j ends at 3.
                        while (i < j!!) {
                            if (prodkey2 == prodsDetials?.get(i)?.prodkey) {
                                // indexOf returns the first element equal to the one at i. The
                                // loop has already skipped everything before i, so this removes
                                // the same position unless an earlier element compares equal.
                                val index = prodsDetials?.indexOf(prodsDetials?.get(i))
                                prodsDetials?.removeAt(index!!)
                                j = j - 1
                                deleteFlag = true
                                // The break stops after one removal per key, so duplicates of a
                                // deleted prodkey stay in the list.
                                break
                            }
                            i++
                        }
                    }
                } else {
                    val aNewData: String? = data?.getStringExtra("data")
                    try {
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

                // The deletion path also appends the parsed "data" extra, so one result can both
                // remove and add products. ageOptions is cleared only on this path.
                if (deleteFlag) {
                    ageOptions?.clear()
                    try {
                        // A missing or malformed "data" extra is caught here and only logged.
                        // prodMsg keeps its earlier value.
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
                // sizeChange compares the current count with dataSize. It stays true while
                // dataSize is null, because a non-null size never equals null.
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
                        // With an empty prodsDetials, j is 0 and no key is checked. If
                        // prodsDetials were null, j!! would throw.
                        while (i < j!!) {
                            if (prodkey2 == prodsDetials?.get(i)?.prodkey) {
                                val index = prodsDetials?.indexOf(prodsDetials?.get(i))
                                prodsDetials?.removeAt(index!!)
                                // i is stepped back so the element that shifted into slot i after
                                // removal is checked too. Every entry with this prodkey is
                                // removed, unlike the 102 branch.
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
        // Every handled result, including an unknown request code, marks the data as changed and
        // rebuilds the UI.
        isChanged = true
        initActivityUI()
    }


    override fun onBackPressed() {
        // Exit handling runs before the default back behaviour finishes the activity.
        ActivityUtil.handleExit(this,h5pkProd)
        super.onBackPressed()
        requestPageInfo()
    }

}
