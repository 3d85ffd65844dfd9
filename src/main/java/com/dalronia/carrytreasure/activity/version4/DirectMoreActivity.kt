/*
 * Shows one person's course or live list, chosen by the intent's "type" extra, and keeps it
 * current through EventBus events. onCreate reads the extras, sets the title and paging for the
 * type, and builds a DirectHomeAdapter. It then loads data once: type "4" goes through
 * loadLiveList ("livenew-47"), and every other type goes through initData ("live-53"). Both
 * callbacks copy the server items into LiveBean objects tagged with a typeparent string, then pass
 * them to the adapter and set the MultiStateView state. handleEventBus and payResult reload or
 * trim the list later, and the registration made in onCreate is undone in onDestroy.
 */
package com.dalronia.carrytreasure.activity.version4

import android.os.Bundle
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.version4.DirectHomeAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.Community.QAR41Info
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version4.Live52Info
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.PaySuccessEvent
import unnamed.StringUtils

class DirectMoreActivity: BaseListActivity() {

    /**
     * Last parsed "livenew-47" response; only loadLiveList writes it.
     */
    var qar41Info: QAR41Info? = null

    /**
     * Optional parcelable taken from the intent and passed unchanged to the adapter.
     */
    var trainBean: TeamTrainBean? = null

    /**
     * Last parsed "live-53" response; initData overwrites it on every reload.
     */
    var live52Info: Live52Info? = null

    /**
     * Created once in onCreate; every load and event updates this instance rather than replacing
     * it.
     */
    var adapter: DirectHomeAdapter? = null

    /**
     * Drives the title, which request runs, which response list initData reads and whether events
     * are ignored ("4").
     */
    var typeStr: String? = ""

    /**
     * Person whose courses are requested; when the intent gives none it becomes the current user's
     * id.
     */
    var personid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager()
        EventBus.getDefault().register(this)
        // typeStr may end up null if the extra is absent; then no branch of the when below matches
        // and initData sends a null type.
        typeStr = intent?.getStringExtra("type")
        personid = intent?.getStringExtra(IntentKeys.PERSON_ID)
        if(StringUtils.isEmptyOrNull(personid)){
            personid= getUserid()
        }
        trainBean = intent?.getParcelableExtra("trainbean")
        // A var because type "4" overrides it with "myspeak" below.
        var frompage: String? = intent?.getStringExtra("frompage")
        when(typeStr) {
            "1" -> {
                // Types "1" to "3" turn off load-more because initData replaces the whole list
                // with setData and never appends.
                findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                findViewById<XRecyclerView>(R.id.recycleview)?.resetLoadMore()
                setItTitle("单节课")
            }
            "2" -> {
                findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                findViewById<XRecyclerView>(R.id.recycleview)?.resetLoadMore()
                setItTitle("系列课")
            }
            "3" -> {
                findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                findViewById<XRecyclerView>(R.id.recycleview)?.resetLoadMore()
                setItTitle("专栏课")
            }
            "4" -> {
                setItTitle("我讲的课")
                frompage = "myspeak"
            }
        }

        // frompage must be non-null here: for type "4" it was set above, and for any other type
        // the intent must supply "frompage", or the !! throws. The adapter gets userid, not
        // personid.
        adapter = DirectHomeAdapter(this, userid, frompage!! , trainBean)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        if("4"==typeStr){
            loadLiveList()
        }else{
            initData()
        }
    }

    fun loadLiveList(){
        val hashMap = JSONObject()
        hashMap.put("userid", userid)
        hashMap.put("personid",personid)
        // The callback receives the total count as well as the JSON, and the code below uses it to
        // choose between replacing and appending.
        handleRequest("livenew-47", hashMap, object : DataCallBack {
            override fun onSuccess(resultStr: String?, total: Int) {
                qar41Info = JsonParser.fromJson(resultStr, QAR41Info::class.java)
                val liveList: List<ZhiBoInfo>? = qar41Info?.livelist
                // A missing livelist sets viewState 2 and returns without touching the adapter, so
                // any rows already shown stay.
                if (liveList == null) {
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                    return
                }
                val tempArray= ArrayList<LiveBean>()
                for (i in liveList.indices) {
                    val bean = LiveBean()
                    bean.typeparent = "zhiboke"
                    bean.listimg = liveList[i].listimg
                    bean.title = liveList[i].title
                    bean.price = liveList[i].price
                    bean.nowprice = liveList[i].nowprice
                    bean.renqi = liveList[i].renqi
                    bean.ifbuy = liveList[i].ifbuy
                    bean.vipchoice = liveList[i].vipchoice
                    // The id comes from liveuid; the "directmove" event later matches this id
                    // against addorreduce to remove a row.
                    bean.id = liveList[i].liveuid
                    bean.itemtype = liveList[i].type
                    bean.online = liveList[i].online
                    bean.begintime = liveList[i].begintime
                    // The owner is taken from each item here, while initData stamps the activity's
                    // personid on every bean.
                    bean.personid = liveList[i].personid
                    bean.livestatus = liveList[i].livestatus
                    bean.singlefree = liveList[i].singlefree
                    tempArray.add(bean)
                }

                //加载数据
                if(total == 0){
                    if(tempArray.size == 0){
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                        return
                    }else{
                        adapter?.setData(tempArray)
                    }
                } else {
                    if (tempArray.size == 0) {
                        findViewById<XRecyclerView>(R.id.recycleview)?.showNoMore()
                    } else {
                        adapter?.addList(tempArray)
                    }
                }
            }
        })
    }

    /**
     * 接受Eventbus发送的通知
     * @param localRefreshEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBus(localRefreshEvent: LocalRefreshEvent) {
        // Type "4" lists ignore these events entirely; only initData-backed lists react.
        if ("4"==typeStr){
            return
        }
        val which = localRefreshEvent.which
        val type = localRefreshEvent.type
        if (!StringUtils.isEmptyOrNull(which)) {
            // "createdirect" reloads only when the event type is "13" or "14"; other types and an
            // empty type do nothing.
            if (which.equals("createdirect", ignoreCase = true)) {
                if (!StringUtils.isEmptyOrNull(type)) {
                    if (type == "13" || type == "14") {
                        initData()
                    }
                }
            } else if (which.equals("directmove", ignoreCase = true)) {
                val addorreduce = localRefreshEvent.addorreduce
                // Edits the adapter's own list, or an empty list if it has none; the !! throws if
                // an event arrives before the adapter exists.
                val tempList: MutableList<LiveBean> = adapter!!.liveList ?: mutableListOf()
                run {
                    for (bean: LiveBean in tempList) {
                        if (addorreduce == bean.id) {
                            // Removing inside the for-each is only valid because of the break
                            // right after it; continuing the loop would fail on the next
                            // iteration. Only the first bean with a matching id is removed.
                            tempList.remove(bean)
                            break
                        }
                    }
                }
                adapter?.setData(tempList)
                // itemCount decides the state: 0 rows give viewState 2, and otherwise viewState 0.
                if(adapter?.itemCount ==0) {
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                }else{
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                }
            }
        }
    }

    /**
     * Fetches all rows for typeStr and replaces the adapter contents. It is called from onCreate
     * and again from both event handlers.
     */
    fun initData() {
        val hashMap = JSONObject()
        hashMap.put("userid", userid)
        hashMap.put("personid",personid)
        hashMap.put("type", typeStr)
        handleRequest("live-53", hashMap, object : DataCallBack {
            override fun onSuccess(resultStr: String?, total: Int) {
                live52Info = JsonParser.fromJson(resultStr, Live52Info::class.java)
                val tempArray= ArrayList<LiveBean>()
                // Each type reads a different list from the response and maps different source
                // fields. For example, series rows use listpic and seriesid, while column rows use
                // roomheadpic and courseroomid and set no personid. Types other than "1" to "3"
                // leave the adapter unchanged.
                when(typeStr) {
                    "1" -> {
                        val singleList = live52Info?.liveList
                        if(singleList != null && singleList.size>0){
                            for (i in singleList.indices) {
                                val bean = LiveBean()
                                bean.typeparent = "zhiboke"
                                bean.listimg = singleList[i].listimg
                                bean.title = singleList[i].title
                                bean.price = singleList[i].price
                                bean.nowprice = singleList[i].nowprice
                                bean.renqi = singleList[i].renqi
                                bean.ifbuy = singleList[i].ifbuy
                                bean.vipchoice = singleList[i].vipchoice
                                bean.id = singleList[i].liveuid
                                bean.itemtype = singleList[i].livetype
                                bean.online = singleList[i].online
                                bean.begintime = singleList[i].begintime
                                bean.personid = personid
                                bean.livestatus = singleList[i].livestatus
                                bean.singlefree = singleList[i].singlefree
                                tempArray.add(bean)
                            }
                        }
                        // setData runs even when the list is empty or null, so a reload that
                        // returns nothing clears the old rows.
                        adapter?.setData(tempArray)
                    }
                    "2" -> {
                        val seriesList = live52Info?.seriesList
                        if(seriesList != null && seriesList.size>0){
                            for (i in seriesList.indices) {
                                val bean = LiveBean()
                                bean.typeparent = "xilieke"
                                bean.listimg = seriesList[i].listpic
                                bean.title = seriesList[i].title
                                bean.price = seriesList[i].price
                                bean.nowprice = seriesList[i].nowprice
                                bean.totalnum = seriesList[i].seriesnum
                                bean.renqi = seriesList[i].renqi
                                bean.ifbuy = seriesList[i].ifbuy
                                bean.vipchoice = seriesList[i].vipchoice
                                bean.currnum = seriesList[i].num
                                bean.id = seriesList[i].seriesid
                                bean.itemtype = seriesList[i].seriestype
                                bean.personid = personid
                                bean.livestatus = seriesList[i].livestatus
                                bean.singlefree = seriesList[i].singlefree
                                tempArray.add(bean)
                            }
                        }
                        adapter?.setData(tempArray)
                    }
                    "3" -> {
                        val zhuanlanList = live52Info?.courseroomList
                        if(zhuanlanList != null && zhuanlanList.size>0){
                            for (i in zhuanlanList.indices) {
                                val bean = LiveBean()
                                bean.typeparent = "zhuanlan"
                                bean.listimg = zhuanlanList[i].roomheadpic
                                bean.title = zhuanlanList[i].title
                                bean.subtitle = zhuanlanList[i].subtitle
                                bean.price = zhuanlanList[i].price
                                bean.nowprice = zhuanlanList[i].nowprice
                                bean.totalnum = zhuanlanList[i].coursenum
                                bean.renqi = zhuanlanList[i].renqi
                                bean.ifbuy = zhuanlanList[i].ifbuy
                                bean.vipchoice = zhuanlanList[i].vipchoice
                                bean.currnum = zhuanlanList[i].num
                                bean.id = zhuanlanList[i].courseroomid
                                bean.onlyForTopVip = zhuanlanList[i].onlyForTopVip
                                tempArray.add(bean)
                            }
                        }
                        adapter?.setData(tempArray)
                    }
                }
                // Same rule as in handleEventBus: 0 items give viewState 2, and 5 items give
                // viewState 0.
                if(adapter?.itemCount ==0) {
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                }else{
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                }
            }
        })
    }

    /**
     * Pairs with the register call in onCreate so the bus stops delivering events to this finished
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent?) {
        if (event == null) {
            return
        }
        // Reloads for every payment event type except "shang" and "news", and never for type "4"
        // lists.
        if ("shang" != event.getType() && "news" != event.getType() && "4"!=typeStr) {
            initData()
        }
    }
}
