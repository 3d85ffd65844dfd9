/*
 * Lets the user pick products to add alongside the current one (prodkey), then sends the additions
 * and removals in one request and returns the reply to the caller. init reads the cached product
 * list and request context from the intent. initView builds the header list of selected products
 * and the result list. initData fills the results from a recommendation request, marking cached or
 * carried-over products as selected. A keyword search through doSearch replaces the results, and
 * clearing the box reloads the recommendations. Selection changes from updateUpListView,
 * setLeftList and getSize flow into choosedAdapter, resultRequest and resultRequestDelete, which
 * confirmOperate turns into one request before finishing with RESULT_OK.
 */
package com.dalronia.carrytreasure.activity.prod

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.prod.AddMainProdResultAdapter
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest
import com.dalronia.carrytreasure.bean.Recommand_list_params
import com.dalronia.carrytreasure.bean.SearchFactor
import com.dalronia.carrytreasure.bean.SearchResultParams
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.CloseEvent
import unnamed.HttpRequest
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.SelectedProdAdapter
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.WebViewConfig

/**
 * Implements View.OnClickListener, so every view registered in onCreate and initView is routed to
 * onClick; while alive it also receives CloseEvent from the EventBus.
 */
class AddMainProdActivity : BaseActivity(),View.OnClickListener{
    /**
     * Holds the last parsed search reply; doSearch edits its prods list in place before showing
     * it.
     */
    var mSearchResultParams: SearchResultParams?=null
    /**
     * Products the caller passes in as already added. confirmOperate drops add requests for these
     * keys, and removing one of them queues a delete request.
     */
    var prodlists:MutableList<CachePrdsList>?=null
    var prod_num: TextView?=null
    var choosed_more: ImageView?=null
    var prdnum_layout: LinearLayout?=null
    //选择的产品列表
    var choosed_listview: MyListView?=null

    //是否是追加主险
    var isAppend: Boolean?=false

    /**
     * Adapter for the header list of selected products. Its items decide what confirmOperate
     * submits and the count shown in prod_num.
     */
    var choosedAdapter: SelectedProdAdapter? = null

    /**
     * Adapter for the result list. updateUpListView and getSize copy a product's fields from its
     * products list when that product is selected.
     */
    var resultAdapter:AddMainProdResultAdapter?=null
    var age: String? = ""
    var sex: String? = ""
    /**
     * Key of the current product. It is removed from both the recommended and the searched
     * results, and skipped when cached products are merged into the selection.
     */
    var prodkey: String? = ""
    /**
     * Starts from the "size" extra, but initData overwrites it with the size of the selected list.
     */
    var listSize: Int? = 0
    //结果列表中展示的产品信息
    var prodparamlist: MutableList<SearchResultParams.ProdParms>? = ArrayList()
    //获取的已选的产品信息
    var prodParmsesList: MutableList<SearchResultParams.ProdParms>? = ArrayList()

    //是否向上展开已选中的附加险内容
    var isout = false
    //是否正在提交
    var isloading = false
    //是否点击了展开发按钮
    var isClick = false
    //本次操作的请求
    var resultRequest: MutableList<PrdsAdditionRequest>? = ArrayList()
    //本次删除的请求
    var resultRequestDelete: MutableList<PrdsAdditionRequest>? = ArrayList()
    /**
     * Sent with every search request in doSearch.
     */
    var compkey: String? = ""
    /**
     * Stays "normal" unless the intent carries an "entry" extra.
     */
    var entry: String? = "normal"

    //搜索接口中所需要传递的参数信息
    var mSearchFactor : SearchFactor?=null
    //推荐产品接口返回的参数
    var mRecommandParams: Recommand_list_params? = null
    /**
     * The order matters. init fills isAppend and prodlists before initView decides whether to
     * attach the header and creates both adapters, and the reply handled in initData needs
     * choosedAdapter to exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addmainprod)
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_do_search).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_append_complet).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_wiper).setOnClickListener(this)
        // Paired with unregister in onDestroy; closeEvent is delivered on the main thread.
        EventBus.getDefault().register(this)
        init()
        initView()
        // The state is 3 while the recommendation request is pending; initData's callback sets it
        // to 0 for a non-empty reply or 1 for an empty one.
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        this.initData()
    }

    /**
     * Dismissing here also closes the loading dialog when confirmOperate finishes without sending
     * a request, or when the screen closes while a request is running.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        WebViewConfig.dismissLoading()
    }

    /**
     * Loads the recommended products and rebuilds both lists from them. Runs from onCreate and
     * again each time the search box is emptied. In that second case prodParmsesList holds the
     * selection copied in onTextChanged; it is merged back in and then emptied.
     */
    fun initData() {
        // mSearchFactor is created in init, which runs first, so later searches carry classtype
        // "M".
        mSearchFactor?.classtype = "M"
        val jsonObject = JSONObject()
        jsonObject.put("pk_comp", "")
        // An empty pk_comp is sent. onError does nothing, so a failed request changes neither the
        // lists nor the view state.
        HttpRequest.request("HP-02", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if(!StringUtils.isEmpty(data)){
                    mRecommandParams = JSON.parseObject(data, Recommand_list_params::class.java)
                    val prodparams: MutableList<SearchResultParams.ProdParms> = ArrayList()
                    // With no recommended products nothing is rebuilt, but prodParmsesList is
                    // still cleared and the view state is still set to 0.
                    if (mRecommandParams?.prodlist != null && mRecommandParams?.prodlist!!.size > 0) {
                        // Drops only the first entry whose key equals prodkey; the break stops the
                        // loop before it indexes past the shortened list.
                        for (i in mRecommandParams!!.prodlist.indices) {
                            if (mRecommandParams!!.prodlist[i].prodkey == prodkey) {
                                mRecommandParams!!.prodlist.removeAt(i)
                                break
                            }
                        }
                        // Each remaining recommendation is copied into a fresh ProdParms marked
                        // "N", so the selection flags set below do not change mRecommandParams.
                        for (i in mRecommandParams!!.prodlist.indices) {
                            val prodParms: SearchResultParams.ProdParms = SearchResultParams.ProdParms()
                            prodParms.prodkey = mRecommandParams!!.prodlist[i].prodkey
                            prodParms.prodname = mRecommandParams!!.prodlist[i].prodname
                            prodParms.prodtags = mRecommandParams!!.prodlist[i].prodtags
                            prodParms.isselect = "N"
                            prodparams.add(prodParms)
                        }
                        //已有缓存产品时，标记选中状态并合并已选产品
                        if (prodlists != null && prodlists!!.size > 0) {
                            // A recommendation is marked "Y" if its key appears in the cache or in
                            // the carried-over selection. Both passes run only when the cache is
                            // non-empty.
                            for (prodParm in prodparams) {
                                for (cachePrdsList in prodlists!!) {
                                    if (prodParm.prodkey == cachePrdsList.prodkey) {
                                        prodParm.isselect = "Y"
                                        break
                                    }
                                }
                            }
                            for (prodParm in prodparams) {
                                for (parms in prodParmsesList!!) {
                                    if (prodParm.prodkey == parms.prodkey) {
                                        prodParm.isselect = "Y"
                                        break
                                    }
                                }
                            }
                            //合并缓存中的产品和已选产品，作为已选产品列表
                            val list: MutableList<SearchResultParams.ProdParms> = ArrayList()
                            // The selection is rebuilt with cached products first, minus the
                            // current product (compared ignoring case), followed by carried-over
                            // items not already present. Example: cache [A, B] and carried [B, C]
                            // give [A, B, C].
                            for (cachePrdsList in prodlists!!) {
                                if (prodkey.equals(cachePrdsList.prodkey, ignoreCase = true)) {
                                    continue
                                }
                                val prodParms: SearchResultParams.ProdParms = SearchResultParams.ProdParms()
                                prodParms.prodkey = cachePrdsList.prodkey
                                prodParms.prodname = cachePrdsList.prodname
                                prodParms.prodtags = cachePrdsList.prodtags
                                prodParms.isselect = "Y"
                                // isExit compares keys exactly, so cache entries that repeat a key
                                // are added only once.
                                if (!isExit(list, prodParms)) {
                                    list.add(prodParms)
                                }
                            }
                            // Carried-over items are checked only against the entries built from
                            // the cache, because the list grows only after this loop has finished.
                            val appendnewprd: MutableList<SearchResultParams.ProdParms> = ArrayList()
                            for (prodParms in prodParmsesList!!) {
                                if (!isExit(list, prodParms)) {
                                    appendnewprd.add(prodParms)
                                }
                            }
                            for (prodParms in appendnewprd) {
                                list.add(prodParms)
                            }
                            // The selection is replaced only when the cache is non-empty;
                            // otherwise the header keeps its current items.
                            choosedAdapter?.updateItems(list)
                        }
                        prodparamlist?.clear()
                        prodparamlist?.addAll(prodparams)
                        resultAdapter?.updateProducts(prodparamlist)
                        // The count is read back from the adapter after any replacement, then sets
                        // the label and decides which of the two buttons is shown.
                        listSize = choosedAdapter?.items?.size!!
                        prod_num?.text = "已选择产品" + listSize + "个"
                        // With at least one selected product the complete button replaces the
                        // search button. setLeftList, updateUpListView, getSize and onTextChanged
                        // repeat the same toggle.
                        if (listSize!! > 0) {
                            findViewById<TextView>(R.id.btn_append_complet).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_do_search).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.btn_append_complet).visibility = View.GONE
                            findViewById<TextView>(R.id.btn_do_search).visibility = View.VISIBLE
                        }
                    }
                    // Clearing here means a selection carried over by onTextChanged is merged at
                    // most once.
                    prodParmsesList?.clear()
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                }else{
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 1
                }
            }

            override fun onError(data: String?) {}
        })


    }


    /**
     * The header holding the selected count and its collapsible list is inflated in both modes,
     * but attached to the result list only when isAppend is true. Its views are assigned and
     * updated either way.
     */
    fun initView() {
        val view = LayoutInflater.from(this).inflate(R.layout.header_addmainprod_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        prod_num = view.findViewById(R.id.prod_num)
        choosed_more = view.findViewById(R.id.choosed_more)
        prdnum_layout = view.findViewById(R.id.prdnum_layout)
        choosed_listview = view.findViewById(R.id.choosed_listview)
        if(isAppend!!){
            findViewById<XRecyclerView>(R.id.recyclerView).addHeaderView(view)
        }
        // Tapping the count row opens or closes the selected list through onClick.
        prdnum_layout?.setOnClickListener(this)
        //已选产品的列表
        choosedAdapter = SelectedProdAdapter(this, userid)
        choosed_listview?.adapter = choosedAdapter

        // Pull-to-refresh and load-more are switched off, so only initData and doSearch fill this
        // list.
        findViewById<XRecyclerView>(R.id.recyclerView).setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.recyclerView).setRefreshing(false)
        findViewById<XRecyclerView>(R.id.recyclerView).setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.recyclerView).refresh()
        findViewById<XRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        //网络获取的结果部分的列表
        resultAdapter= AddMainProdResultAdapter(this,userid)
        findViewById<XRecyclerView>(R.id.recyclerView).adapter = resultAdapter
        // Runs on every text change. An emptied box restores the recommendation view; any other
        // text prepares the search button.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence falls through to the else branch. When the box is emptied, the
                // current selection is copied into prodParmsesList before initData runs, so the
                // reload can merge it back when the cache is non-empty.
                if(s!=null && s.isEmpty()){
                    findViewById<TextView>(R.id.btn_do_search).setTextColor(ContextCompat.getColor(this@AddMainProdActivity,R.color.light_gray))
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.GONE
                    if (choosedAdapter?.items!!.size > 0) {
                        findViewById<TextView>(R.id.btn_append_complet).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btn_do_search).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.btn_append_complet).visibility = View.GONE
                        findViewById<TextView>(R.id.btn_do_search).visibility = View.VISIBLE
                    }
                    if (prod_num != null) {
                        prod_num?.text = "已选择产品" + choosedAdapter?.items!!.size + "个"
                    }
                    if (prodParmsesList != null) {
                        prodParmsesList?.addAll(choosedAdapter?.items!!)
                    }
                    initData()
                }else{
                    // While there is text, the complete button stays hidden; the search branch in
                    // onClick shows it again.
                    findViewById<TextView>(R.id.btn_append_complet).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_do_search).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.btn_do_search).setTextColor(ContextCompat.getColor(this@AddMainProdActivity,R.color.search_title))
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Must run before initView and initData. It fills isAppend, prodlists and the request context
     * (age, sex, prodkey, compkey) and creates mSearchFactor.
     */
    fun init() {
        findViewById<EditText>(R.id.et_search).hint = "点此搜索更多产品"
        isAppend = intent?.getBooleanExtra("isAppend",false)
        // The cached list replaces the field's null default; later code reads it with !!.
        prodlists = intent?.getSerializableExtra("prodlist") as MutableList<CachePrdsList>
        age = intent?.getStringExtra("age")
        sex = intent?.getStringExtra("sex")
        prodkey = intent?.getStringExtra("prodkey")
        listSize = intent?.getIntExtra("size", 0)
        compkey = intent?.getStringExtra("compkey")
        // The hasExtra check keeps the "normal" default when no entry extra is passed.
        if (intent?.hasExtra("entry")!!) {
            entry = intent?.getStringExtra("entry")
        }
        mSearchFactor = SearchFactor()
    }


    /**
     * 设置已选项目列表
     *
     * @param prodkey
     */
    fun setLeftList(prodkey: String) {
        // Removes prodkey from a copy of the selection and drops any pending request for it.
        // Unlike the remove branch of updateUpListView, it queues no delete request, even for a
        // cached product. Working on a copy lets updateItems replace the list in one call.
        val items: MutableList<SearchResultParams.ProdParms> = ArrayList()
        items.addAll(choosedAdapter?.items!!)
        val itemsize = items.size
        if (items.size > 0) {
            //该数据源中是否含有该条数据，
            for (i in 0 until itemsize) {
                // Only the first match is removed; the break keeps the loop from reading past the
                // shortened copy.
                if (prodkey == items[i].prodkey) {
                    items.removeAt(items.indexOf(items[i]))

                    //从添加列表中实时移除该条选择
                    removeResultRequest(prodkey)
                    break
                }
            }
            //更新已选择产品信息
            choosedAdapter?.updateItems(items)
        }
        // The buttons and the count are refreshed even when nothing was removed.
        if (choosedAdapter?.items?.size!! > 0) {
            findViewById<TextView>(R.id.btn_append_complet).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_do_search).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.btn_append_complet).visibility = View.GONE
            findViewById<TextView>(R.id.btn_do_search).visibility = View.VISIBLE
        }
        if (prod_num != null) {
            prod_num?.text = "已选择产品" + choosedAdapter?.items?.size!! + "个"
        }
    }
    /**
     * Posts a keyword search and, on success, replaces the result list; an empty keyword sends
     * nothing. Each filter list becomes an array of single-key objects, e.g. prodcomp ["c1", "c2"]
     * is sent as [{"compkey":"c1"},{"compkey":"c2"}].
     */
    fun doSearch(searchFactor: SearchFactor) {
        KeyboardUtils.hideKeyboard(this)
        if (!StringUtils.isEmpty(searchFactor.keyword)) {
            val jsonArray = JSONArray()
            val jsonArray2 = JSONArray()
            for (i in searchFactor.prodcomp.indices) {
                val jsonObject = JSONObject()
                jsonObject.put("compkey", searchFactor.prodcomp[i])
                jsonArray.put(jsonObject)
            }
            for (j in searchFactor.prodtypes.indices) {
                val jsonObject2 = JSONObject()
                jsonObject2.put("prodtype", searchFactor.prodtypes[j])
                jsonArray2.put(jsonObject2)
            }
            val jsonObject3 = JSONObject()
            jsonObject3.put("userid", userid)
            jsonObject3.put("keyword", searchFactor.keyword)
            jsonObject3.put("classtype", searchFactor.classtype)
            jsonObject3.put("prodcomp", jsonArray)
            jsonObject3.put("prodtypes", jsonArray2)
            jsonObject3.put("compkey", compkey)
            HttpRequest.request("SCH-01", this, jsonObject3.toString(), object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    if (!StringUtils.isEmpty(data)) {
                        mSearchResultParams = JSON.parseObject(data, SearchResultParams::class.java)
                        // Any status other than "0" shows the reply's msg, if present, and keeps
                        // the previous results.
                        if (mSearchResultParams?.status == "0") {
                            // An empty or missing prods list shows the not-found panel and leaves
                            // the earlier results in place.
                            if (mSearchResultParams?.prods != null && mSearchResultParams?.prods!!.size != 0) {
                                //从结果中去掉当前主险产品，并选中已缓存的产品
                                if (prodlists != null && prodlists!!.size > 0) {
                                    // For each cached product, the loop walks the results: it
                                    // removes the current product and marks "Y" any result
                                    // matching that cached key. After a removal both j and l drop
                                    // by one, so the element that shifted into slot j is still
                                    // checked. Example: results [X, P, Y] with P equal to prodkey;
                                    // at j=1 P is removed, j returns to 1 after j++, l becomes 2,
                                    // and Y is checked. This pass runs only when the cache is
                                    // non-empty.
                                    for (cachePrdsList in prodlists!!) {
                                        var j = 0
                                        var l: Int = mSearchResultParams?.prods?.size!!
                                        while (j < l) {
                                            val prodParms: SearchResultParams.ProdParms? = mSearchResultParams?.prods?.get(j)
                                            if (prodParms?.prodkey == prodkey) {
                                                mSearchResultParams?.prods?.indexOf(prodParms)
                                                    ?.let { mSearchResultParams?.prods?.removeAt(it) }
                                                j--
                                                l--
                                            } else if (prodParms?.prodkey == cachePrdsList.prodkey && prodParms != null) {
                                                prodParms.isselect = "Y"
                                            }
                                            j++
                                        }
                                    }
                                }
                                //需要将左侧选择的附加险结果选中
                                if (choosedAdapter?.items != null && choosedAdapter?.items!!.size > 0) {
                                    // Marks results that are already selected so they show as
                                    // chosen. Each selected key marks at most its first match.
                                    for (parms in choosedAdapter?.items!!) {
                                        // This local prodkey shadows the field inside this loop.
                                        val prodkey = parms.prodkey
                                        var j = 0
                                        val l: Int = mSearchResultParams?.prods?.size!!
                                        while (j < l) {
                                            val prodParms: SearchResultParams.ProdParms? = mSearchResultParams?.prods?.get(j)
                                            if (prodParms?.prodkey == prodkey) {
                                                mSearchResultParams?.prods?.get(j)?.isselect = "Y"
                                                break
                                            }
                                            j++
                                        }
                                    }
                                }
                                // prodparamlist holds the same ProdParms objects the adapter
                                // receives. getProdkey and getUnChoosedProdKey later unmark these
                                // objects and resend the list.
                                prodparamlist?.clear()
                                prodparamlist?.addAll(mSearchResultParams?.prods!!)
                                resultAdapter?.updateProducts(mSearchResultParams?.prods!!)
                                findViewById<RelativeLayout>(R.id.prod_not_fond).visibility = View.GONE
                            } else {
                                findViewById<RelativeLayout>(R.id.prod_not_fond).visibility = View.VISIBLE
                            }
                        } else {
                            mSearchResultParams?.msg?.let { ToastUtil.show(it) }
                        }
                    }
                }

                override fun onError(data: String?) {}
            })
        }
    }

    /**
     * Handles clicks from the views registered in onCreate and initView.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.btn_do_search -> {
                if (mSearchFactor != null) {
                    // Trimming removes leading and trailing characters at or below a space, so a
                    // box holding only spaces starts no search.
                    mSearchFactor?.keyword = findViewById<EditText>(R.id.et_search).text.toString().trim { it <= ' ' }
                }
                // mSearchFactor is created in init, so this !! holds once onCreate has run.
                if (mSearchFactor!!.keyword.isNotEmpty()) {
                    if (resultAdapter != null) {
                        // The adapter gets the keyword before the search reply arrives.
                        resultAdapter!!.keyword = mSearchFactor!!.keyword
                    }
                    doSearch(mSearchFactor!!)
                    KeyboardUtils.hideKeyboard(this)
                    // The buttons switch right away, before the reply comes back.
                    findViewById<TextView>(R.id.btn_do_search).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_append_complet).visibility = View.VISIBLE
                }
            }
            R.id.prdnum_layout -> {
                // isClick only flips here.
                isClick = !isClick
                // isout records whether the selected list is open. Closing rotates the arrow from
                // 180 to 360 degrees; opening rotates it from 360 back to 180.
                if (isout) {
                    ObjectAnimator.ofFloat(choosed_more, "rotation", 180f, 360f).start()
                    isout = false
                    choosed_listview?.visibility = View.GONE
                } else {
                    ObjectAnimator.ofFloat(choosed_more, "rotation", 360f, 180f).start()
                    isout = true
                    choosed_listview?.visibility = View.VISIBLE
                }
            }
            // Setting empty text fires the watcher with an empty sequence, which reloads the
            // recommendations.
            R.id.btn_wiper -> findViewById<EditText>(R.id.et_search).text = Editable.Factory.getInstance().newEditable("")
            R.id.btn_append_complet -> {
                // The limit is eight: with nine or more selected products a toast blocks the
                // submit, while exactly eight goes ahead.
                if(choosedAdapter?.items!!.size>8){
                    ToastUtil.show("最多只能添加8款附加险哦")
                    return
                }
                //没有已选产品也没有删除的产品时直接关闭
                if(choosedAdapter?.items?.size == 0 && resultRequestDelete?.size == 0 ){
                    // With no selected products and no queued deletes, the screen closes without a
                    // request and without setting a result.
                    finish()
                    return
                }
                confirmOperate()
            }
        }
    }

    //取消结果列表中该产品的选中状态
    fun getProdkey(prodkey: String) {
        // Clears the selected flag on the first result whose key matches ignoring case, then
        // resends the whole list so the row redraws.
        if (prodparamlist != null) {
            for (i in prodparamlist!!.indices) {
                if (prodkey.equals(prodparamlist!![i].prodkey, ignoreCase = true)) {
                    prodparamlist!![i].isselect = "N"
                    break
                }
            }
            resultAdapter?.updateProducts(prodparamlist)
        }
    }

    //取消结果列表中该产品的选中状态
    fun getUnChoosedProdKey(prodkey: String) {
        // Uses the same lookup and refresh as getProdkey.
        if (prodparamlist != null) {
            for (i in prodparamlist!!.indices) {
                if (prodkey.equals(prodparamlist!![i].prodkey, ignoreCase = true)) {
                    prodparamlist!![i].isselect = "N"
                    break
                }
            }
            resultAdapter?.updateProducts(prodparamlist)
        }
    }

    //已选中的左侧的数据列表中根据prodkey获取相关的pageid
    fun getPageid(prodkey: String): String {
        // Returns the pageid of the first cached product whose key matches ignoring case. It
        // returns an empty string when the cache is empty or has no match, so products not in the
        // cache are submitted with that empty pageid.
        var pageid = ""
        if (prodlists != null && prodlists!!.size > 0) {
            val lists = prodlists!!.filter {
                prodkey.equals(it.prodkey, ignoreCase = true)
            }
            if(lists.isNotEmpty()){
                pageid =lists.first().pageid
            }
        }
        return pageid
    }

    /**
     * 点击了添加选扭后，需要实时更新添加列表
     *
     * @param option
     * @param prodkey
     */
    fun updateUpListView(option: String, prodkey: String) {
        // Works on a copy of the selection. Option "A" (compared ignoring case) adds a fresh copy
        // of the matching result product; any other option removes the product.
        val items: MutableList<SearchResultParams.ProdParms> = ArrayList()
        items.addAll(choosedAdapter?.items!!)
        if ("A".equals(option,true)) {
            // Only products currently in the result adapter can be added; a key not found there
            // changes nothing.
            val resultParmsList: List<SearchResultParams.ProdParms> = resultAdapter?.products!!
            for (prodParms in resultParmsList) {
                if (prodkey.equals(prodParms.prodkey,ignoreCase = true)) {
                    val parms: SearchResultParams.ProdParms = SearchResultParams.ProdParms()
                    parms.prodkey = prodParms.prodkey
                    parms.prodname = prodParms.prodname
                    parms.prodtags = prodParms.prodtags
                    parms.compkey = prodParms.compkey
                    parms.isselect = "Y"
                    choosedAdapter?.addItem(parms)
                    break
                }
            }
        } else {
            // Removal drops the first exact key match and any pending request for it. If the
            // product was in the cache, it also queues a delete request with the cached pageid for
            // confirmOperate to send.
            val size = items.size
            for (i in 0 until size) {
                if (prodkey == items[i].prodkey) {
                    items.removeAt(items.indexOf(items[i]))
                    removeResultRequest(prodkey)
                    // Example: with cache [A, B], removing B queues D(B), while removing a product
                    // that was only selected on this screen queues nothing.
                    for (cachePrdsList in prodlists!!) {
                        if (prodkey == cachePrdsList.prodkey) {
                            addDeletePrd(prodkey, getPageid(prodkey))
                            break
                        }
                    }
                    break
                }
            }
            // Runs even when nothing matched, writing back an unchanged selection.
            choosedAdapter?.updateItems(items)
        }
        if (choosedAdapter?.items?.size!! > 0) {
            findViewById<TextView>(R.id.btn_append_complet).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_do_search).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.btn_append_complet).visibility = View.GONE
            findViewById<TextView>(R.id.btn_do_search).visibility = View.VISIBLE
        }
        if (prod_num != null) {
            prod_num?.text = "已选择产品" + choosedAdapter?.items?.size!! + "个"
        }
    }

    /**
     * 加载列表
     *
     * @param size
     * @param keys
     */
    fun getSize(size: Int, keys: MutableList<PrdsAdditionRequest>?) {
        // Adds each product named in keys to the selection, copying it from the result adapter's
        // products. Keys not found in the results are skipped, and a null keys does nothing.
        if (keys != null) {
            val param: MutableList<SearchResultParams.ProdParms> = ArrayList()
            for (i in keys.indices) {
                for (prodparams in resultAdapter?.products!!) {
                    if (keys[i].prodkey.equals(prodparams.prodkey, ignoreCase = true)) {
                        val parms: SearchResultParams.ProdParms = SearchResultParams.ProdParms()
                        parms.prodkey = prodparams.prodkey
                        parms.prodname = prodparams.prodname
                        parms.prodtags = prodparams.prodtags
                        parms.compkey = prodparams.compkey
                        parms.isselect = "Y"
                        param.add(parms)
                        break
                    }
                }
            }
            //确定左侧的已选rlist的数据源是否需要添加数据
            if (choosedAdapter?.items != null && choosedAdapter?.items!!.size > 0) {
                // Products already in a non-empty selection are not added again; with an empty
                // selection every copied product is added directly.
                for (parms in param) {
                    var existkey = false
                    for (prodParms in choosedAdapter?.items!!) {
                        if (parms.prodkey == prodParms.prodkey) {
                            existkey = true
                            break
                        }
                    }
                    if (!existkey) {
                        choosedAdapter?.addItem(parms)
                    }
                }
            } else {
                for (parms in param) {
                    choosedAdapter?.addItem(parms)
                }
            }
            if (choosedAdapter?.items?.size!! > 0) {
                findViewById<TextView>(R.id.btn_append_complet).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_do_search).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.btn_append_complet).visibility = View.GONE
                findViewById<TextView>(R.id.btn_do_search).visibility = View.VISIBLE
            }
            if (prod_num != null) {
                prod_num?.text = "已选择产品" + choosedAdapter?.items?.size!! + "个"
            }
        }
    }



    /**
     * Builds one update request from the selection and the queued deletes. isloading blocks a
     * second submit until a reply or an error arrives. The steps are: drop old "D" entries, add an
     * "A" request for each selected product, cancel the delete of any product selected again,
     * append the remaining deletes, then strip "A" requests for products already in the cache.
     */
    private fun confirmOperate() {
        if (isloading) return
        WebViewConfig.showLoading(this, "请稍候...")
        isloading = true
        val jsonObject = JSONObject()
        val updflist = JSONArray()
        // Old "D" entries are cleared first because resultRequestDelete is appended again below;
        // without this a second run would send each delete twice.
        try {
            //将新添加的产品拼接到提交列表上
            resultRequest?.removeAll { "D" == it.option }
            val items: MutableList<SearchResultParams.ProdParms>? = choosedAdapter?.items
            if (items != null && items.size > 0) {
                for (parms in items) {
                    //过滤重复的数量，有数据了就不能在添加了
                    val prdsAdditionRequest = PrdsAdditionRequest()
                    prdsAdditionRequest.prodkey = parms.prodkey
                    prdsAdditionRequest.pageid = getPageid(parms.prodkey)
                    prdsAdditionRequest.option = "A"
                    // isExist compares exact keys against resultRequest, so a product that is
                    // already queued keeps its first request.
                    if (!isExist(parms.prodkey)) {
                        resultRequest?.add(prdsAdditionRequest)
                    }
                    // The break right after removing from resultRequestDelete stops the iteration
                    // as soon as the list has changed.
                    for (request in resultRequestDelete!!) {
                        if (request.prodkey == parms.prodkey) {
                            resultRequestDelete?.remove(request)
                            break
                        }
                    }
                }
            }
            //如果存在本次删除的序列，就将其更新或者添加到本次操作中
            if (resultRequestDelete?.size!! > 0) {
                resultRequest?.addAll(resultRequestDelete!!)
            }
            //去掉缓存中已存在的添加请求
            var size: Int = resultRequest?.size!!
            // Example: cache [A, B], selection [B, C] and deletes [D(A)] give A(B), A(C), D(A)
            // before this loop and A(C), D(A) after it, because B is cached. After each removal
            // both i and size drop by one, so the shifted element is still checked.
            var i = 0
            while (i < size) {
                val prodkey = resultRequest!![i].prodkey
                for (cachePrdsList in prodlists!!) {
                    if ("A".equals(resultRequest!![i].option, true) &&
                        prodkey.equals(cachePrdsList.prodkey,true)) {
                        if (resultRequest != null) {
                            resultRequest!!.removeAt(resultRequest!!.indexOf(resultRequest!![i]))
                        }
                        i--
                        size--
                        break
                    }
                }
                i++
            }
            //开始上送请求
            if (resultRequest?.size!! > 0) {
                // Each remaining request becomes one prodkey/pageid/option object in prodlist.
                for (request in resultRequest!!) {
                    val prd = JSONObject()
                    prd.put("prodkey", request.prodkey)
                    prd.put("pageid", request.pageid)
                    prd.put("option", request.option)
                    updflist.put(prd)
                }
            }
            // The body carries the user context, the changes as prodlist, and every cached product
            // with its pageid and parentprodkey as allprodlist.
            jsonObject.put("age", age)
            jsonObject.put("sex", sex)
            jsonObject.put("userid", userid)
            jsonObject.put("prodlist", updflist)
            val pageids = JSONArray()
            if (prodlists != null && prodlists!!.size > 0) {
                for (i in prodlists!!.indices) {
                    val req = JSONObject()
                    req.put("prodkey", prodlists!![i].prodkey)
                    req.put("pageid", prodlists!![i].pageid)
                    req.put("parentprodkey", prodlists!![i].parentprodkey)
                    pageids.put(req)
                }
            }
            jsonObject.put("allprodlist", pageids)
        } catch (e: JSONException) {
            // A JSONException is only printed; the steps below still use whatever had been built.
            e.printStackTrace()
        }

        //如果updlist没有数据
        if (updflist.length() == 0) {
            // With no changes left after filtering, the screen closes without a request or a
            // result; onDestroy then dismisses the loading dialog.
            finish()
            return
        }
        // On status "0", the raw reply goes back as "data", along with the delete requests as
        // "deletelist" when there are any, under RESULT_OK. Other statuses show the reply's msg
        // and keep the screen open for another try.
        HttpRequest.request("PRDS-01-2new", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                WebViewConfig.dismissLoading()
                try {
                    if (!StringUtils.isEmpty(data)) {
                        val obj_data = JSONObject(data)

                        // isloading is reset here only when the reply is non-empty; onError resets
                        // it as well.
                        isloading = false
                        when (obj_data.getString("status")) {
                            "0" -> {
                                val intent = Intent()
                                if(resultRequestDelete?.size!! != 0){
                                    intent.putExtra("deletelist",resultRequestDelete!! as ArrayList<PrdsAdditionRequest>)
                                }
                                intent.putExtra("data",data)
                                setResult(RESULT_OK,intent)
                                finish()
                            }
                            else -> ToastUtil.show(
                                    if (obj_data.has("msg")) obj_data.getString("msg") else ""
                            )
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // A failed request closes the dialog, allows another submit and shows a generic toast.
            override fun onError(data: String) {
                WebViewConfig.dismissLoading()
                isloading = false
                ToastUtil.show("服务器开小差了")
            }
        })
    }
    /**
     * Returns true when any pending request has exactly this key; an empty list gives false.
     */
    fun isExist(pk:String):Boolean{
        var isAppearKey = false
        if(resultRequest!!.isNotEmpty()){
            for(temp in resultRequest!!){
                if(temp.prodkey == pk){
                    isAppearKey = true
                    break
                }
            }
        }
        return isAppearKey
    }
    /**
     * Removes only the first pending request with this key; the break ends the loop right after
     * the list changes.
     */
    private fun removeResultRequest(key:String){
        for(temp in resultRequest!!){
            if(temp.prodkey == key){
                resultRequest?.remove(temp)
                break
            }
        }
    }
    //添加到删除列表中，如果已存在不再插入
    fun addDeletePrd(prodkey: String, pageid: String) {
        // contains compares a newly built object, so whether an existing delete is recognized
        // depends on PrdsAdditionRequest's equality.
        val prdsAdditionRequest = PrdsAdditionRequest()
        prdsAdditionRequest.prodkey = prodkey
        prdsAdditionRequest.option = "D"
        prdsAdditionRequest.pageid = pageid
        val exist = resultRequestDelete?.contains(prdsAdditionRequest)!!
        if (!exist) {
            resultRequestDelete?.add(prdsAdditionRequest)
        }
    }
    /**
     * Finishes this screen when a CloseEvent with result "OK" is posted; any other result is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeEvent(event: CloseEvent) {
        if ("OK" == event.result) {
            finish()
        }
    }
    //判断该条数据是否已经存在，存在返回true，否则返回false
    fun isExit(list: MutableList<SearchResultParams.ProdParms>?, prodParam: SearchResultParams.ProdParms): Boolean {
        // Compares keys exactly. The list must not be null, and an empty list returns false.
        var exist = false
        if (list!!.isNotEmpty()) {
            for (param in list) {
                if (param.prodkey == prodParam.prodkey) {
                    exist = true
                    break
                }
            }
        }
        return exist
    }

}
