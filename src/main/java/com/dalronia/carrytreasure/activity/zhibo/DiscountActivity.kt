/*
 * Lists the discount coupons for one scope taken from the intent: all, one teacher or one course.
 * It lets the user add a coupon or open one's details. init registers with EventBus and wires the
 * title clicks, and initData reads the scope, sets up the list and loads it. The list is reloaded
 * by the swipe gesture, by an "adddiscount" RefreshEvent2, and on the first setup. Every load goes
 * through request, which allows one call at a time and sends both success and failure text to
 * requestGetData.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.adapter.zhibo.DiscountAdapter
import com.dalronia.carrytreasure.bean.zhibo.DiscountBean
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.FieldUtil
import unnamed.JsonParser
import unnamed.NetworkUtils
import unnamed.OnItemClickListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class DiscountActivity :  MyBaseActivity(), OnItemClickListener {

    /**
     * Passed through request to requestGetData, whose when branch uses it to pick how to handle
     * the response.
     */
    val GET_DISCOUNT_LIST = 2000

    private var discountType: String? = null    //优惠券使用范围的限制类型，  0：全场通用（默认），1：老师，2：课程
    private var typeOneValue: String? = null   //当discounttype=1时，再加此项，表示老师id
    private var typeTwoValue: String? = null //当discounttype=2时，再加此项，表示课程pid
    private var extraSource: String? = null
    private var adapter: DiscountAdapter? = null
    /**
     * Set while a call is in flight; both callbacks reset it, so a later refresh can run again.
     */
    private var requesting = false


    /**
     * 添加优惠券后刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addDiscount(event: RefreshEvent2) {
        if ("adddiscount" == event.type()) {
            getDisocuntList()
        }
    }


    override fun initData() {
        discountType = intent.getStringExtra(FieldUtil.DISCOUNT_TYPE)
        typeOneValue = intent.getStringExtra(FieldUtil.TEACHER_ID)
        typeTwoValue = intent.getStringExtra(FieldUtil.LIVE_UID)
        extraSource = intent.getStringExtra(FieldUtil.EXTRA_SOURCE)
        adapter = DiscountAdapter(this@DiscountActivity!!, this@DiscountActivity!!)
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<XRecyclerView>(R.id.recyclerView)?.setLayoutManager(linearLayoutManager)
        findViewById<XRecyclerView>(R.id.recyclerView)?.setAdapter(adapter)
        // The recycler's own pull-to-refresh is turned off, so the surrounding
        // MySwipeRefreshLayout is the only refresh gesture.
        findViewById<XRecyclerView>(R.id.recyclerView)?.setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.recyclerView)?.setRefreshing(false)
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setColorSchemeResources(R.color.textColor)
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setProgressViewOffset(false, 0,
            resources.getDimension(R.dimen.offheight).toInt())
        getDisocuntList()
        findViewById<XRecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.getLayoutManager()
                if (layoutManager is LinearLayoutManager) {
                    // The swipe layout is enabled only while the first visible child's top is at
                    // 0, i.e. the list is scrolled to its top, so dragging down mid-list scrolls
                    // instead of refreshing.
                    val firstVisibleItemTop = layoutManager
                            .getDecoratedTop(recyclerView.getChildAt(0))

                    findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setEnabled(firstVisibleItemTop == 0)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setOnRefreshListener { getDisocuntList() }
    }

    fun getDisocuntList() {
        val obj = JSONObject()
        obj.put(FieldUtil.USER_ID, userid)
        obj.put(FieldUtil.DISCOUNT_TYPE, discountType)
        // The teacher id is sent only for type "1" and the course pid only for "2"; any other
        // type, including "0", sends just the user id and type. With org.json, a null type removes
        // that key instead of sending it.
        if ("1".equals(discountType)) {
            obj.put(FieldUtil.TEACHER_ID, typeOneValue)
        } else if ("2".equals(discountType)) {
            obj.put(FieldUtil.LIVE_UID, typeTwoValue)
        }
        request("livenew-01", GET_DISCOUNT_LIST, obj.toString())
    }

    override fun init() {
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_title_center)?.setText("优惠券")
        findViewById<RelativeLayout>(R.id.rl_title_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_discount_add).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        //防止快速点击
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.rl_title_back ->
                finish()//关闭当前页面
            R.id.tv_discount_add ->
                //添加优惠券
                startActivity<DiscountSettingActivity>(
                    FieldUtil.DISCOUNT_TYPE to discountType,
                    FieldUtil.TEACHER_ID to typeOneValue,
                    FieldUtil.LIVE_UID to typeTwoValue,
                    FieldUtil.EXTRA_SOURCE to extraSource
                )

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * data must be a DiscountBean, because it is cast directly when building the detail intent.
     */
    override fun onItemClick(position: Int, data: Any) {
        //跳转优惠券详情
        startActivity<DiscountDetailActivity>(
            FieldUtil.DISCOUNT_TYPE to discountType,
            FieldUtil.TEACHER_ID to typeOneValue,
            FieldUtil.LIVE_UID to typeTwoValue,
            "discount_data" to data as DiscountBean
        )

    }

    fun request(type: String, requestCode: Int, option: String) {
        // When offline, the failure layout is shown and the call returns without setting
        // requesting or the spinner.
        if (!NetworkUtils.isNetworkAvailable(this@DiscountActivity!!)) {
            findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.VISIBLE
            return
        }
        // A call made while another is in flight is dropped, not queued, so rapid refreshes
        // produce one request.
        if (requesting) return
        requesting = true
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = true
        ServerApi.request(type, this@DiscountActivity!!, option, object : ResponseCallback {

            override fun onSuccess(datas: String?) {
                requesting = false
                findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.GONE
                findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
                requestGetData(requestCode, datas)
            }

            override fun onFailure(errorMsg: String?) {
                requesting = false
                findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
                // Error text goes to the same parser as data; unless it is JSON with a status
                // field, parsing fails and is swallowed, leaving the list unchanged.
                requestGetData(requestCode, errorMsg)
            }
        })
    }


    override fun requestFaile(requestCode: Int, datas: String?) {
        findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.VISIBLE
    }

    /**
     * Any exception here, such as malformed JSON or a missing DATA or MSG key, is caught silently.
     * getString turns a numeric status into text, so both 0 and "0" count as success.
     */
    override fun requestGetData(requestCode: Int, datas: String?) {
        try {
            if (!StringUtils.isEmpty(datas)) {
                val obj = JSONObject(datas!!)
                if (obj.has(FieldUtil.STATUS) && "0" == obj.getString(FieldUtil.STATUS)) {
                    when (requestCode) {
                        GET_DISCOUNT_LIST -> {
                            val lstResults = JsonParser.parseList(obj.getString(FieldUtil.DATA), DiscountBean::class.java)
                            // Only a non-empty result reaches refreshData; a null or empty list
                            // just shows the empty layout.
                            if (lstResults != null && lstResults.size > 0) {
                                findViewById<LinearLayout>(R.id.emptylayout).visibility = View.GONE
                                adapter?.refreshData(lstResults as java.util.ArrayList<DiscountBean>)
                            } else {
                                findViewById<LinearLayout>(R.id.emptylayout).visibility = View.VISIBLE
                            }
                        }
                    }

                } else {
                    ToastUtils.show(obj.getString(FieldUtil.MSG))
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_discount)
    }

}
