/*
 * Shows the details of one coupon batch: a header filled from the DiscountBean passed in the
 * intent, and a list of people fetched from the server. initData reads the search filters and the
 * coupon from the intent, builds the header and the list, then calls requestDiscountDetail.
 * requestDiscountDetail builds a JSON body and hands it to request, which posts it and passes the
 * reply to requestGetData. requestGetData stores the parsed detailBean, updates the mass-send
 * button and refreshes the adapter. The send button calls sendDiscount(null), which fills the
 * share dialog from detailBean.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.adapter.zhibo.DiscountDetailAdapter
import com.dalronia.carrytreasure.bean.zhibo.DiscountBean
import com.dalronia.carrytreasure.bean.zhibo.DiscountDetailBean
import com.dalronia.carrytreasure.bean.zhibo.PersonBean
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ShareDialog
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ServerApi
import unnamed.FieldUtil
import unnamed.NetworkUtils
import unnamed.ResponseCallback
import unnamed.ToastUtils

/**
 * 优惠券详情列表
 */
class DiscountDetailActivity : MyBaseActivity() {
    /**
     * Passed through request and matched in requestGetData to pick the handler; any other code is
     * ignored there.
     */
    private val detailRequestCode = 3000

    /**
     * Read from the intent. searchType "1" adds searchPersonId to the request body, "2" adds
     * searchGroupId, and any other value adds neither.
     */
    private var searchType: String? = null
    private var searchPersonId: String? = null
    private var searchGroupId: String? = null

    /**
     * Checked at the start of request and reset to false in both server callbacks.
     */
    private var isRequesting = false//请求加载中... 防重复提交
    // 优惠券数据
    private var discount: DiscountBean? = null

    // 优惠券列表
    private var adapter: DiscountDetailAdapter? = null

    // 分享dialog
    private var shareHelper: ShareDialog? = null

    // 优惠券明细数据
    private var detailBean: DiscountDetailBean? = null

    // 列表数据
    private var personList = ArrayList<PersonBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_discount_detail)
    }


    override fun init() {
        findViewById<TextView>(R.id.tv_title_center)?.text = "优惠券明细"
        findViewById<RelativeLayout>(R.id.rl_title_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_discount_send)?.setOnClickListener(this)
        // Starts hidden. requestGetData shows it only when coupons remain unclaimed, and a failed
        // request also shows it.
        findViewById<TextView>(R.id.tv_discount_send)?.visibility = View.GONE
    }

    override fun initData() {
        searchType = intent.getStringExtra(FieldUtil.SEARCH_TYPE)
        searchPersonId = intent.getStringExtra(FieldUtil.SEARCH_PERSON_ID)
        searchGroupId = intent.getStringExtra(FieldUtil.SEARCH_GROUP_ID)

        // 得到数据
        discount = intent.getSerializableExtra("discount_data") as DiscountBean?

        // 分享dialog
        shareHelper = ShareDialog(this, -1, this)

        // 头部数据
        val headView = View.inflate(this, R.layout.discount_header_layout, null)
        headView?.findViewById<TextView>(R.id.tv_discount_price)?.text = discount?.price
        headView?.findViewById<TextView>(R.id.tv_discount_create_time)?.text =
            "生成时间：${discount?.createtime}"
        headView?.findViewById<TextView>(R.id.tv_discount_effective_time)?.text =
            "有效时间：${discount?.effectivetime}"
        headView?.findViewById<TextView>(R.id.tv_discount_codenum)?.text =
            "生成个数：${discount?.codenum}个"

        //设置加在动画的样式
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isEnabled = true
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)
            .setColorSchemeResources(R.color.textColor)
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setProgressViewOffset(
            false, 0,
            resources.getDimension(R.dimen.offheight).toInt()
        )

        // 列表
        adapter = DiscountDetailAdapter(this, personList, discount?.couponstatus)
        // The list's own pull-to-refresh is off, so refreshing goes through the swipe layout
        // listener set at the end of this method.
        findViewById<XRecyclerView>(R.id.recyclerView)?.setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.recyclerView)?.addHeaderView(headView)
        findViewById<XRecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        findViewById<XRecyclerView>(R.id.recyclerView)?.adapter = adapter
        // The first load starts before the scroll and refresh listeners are attached.
        requestDiscountDetail()
        findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Swipe refresh is allowed only when the first child's decorated top is exactly 0. For
            // example, with the header scrolled up 40px, firstTop is -40 and swiping is disabled.
            // This is checked only when the scroll state changes.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    val firstView =
                        (recyclerView.layoutManager as LinearLayoutManager).getChildAt(0)
                    val firstTop = (recyclerView.layoutManager as LinearLayoutManager)
                        .getDecoratedTop(firstView!!)
                    findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isEnabled =
                        firstTop == 0
                }
            }
        })

        // A pull-down sends the same request again with the same filters.
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)
            .setOnRefreshListener { requestDiscountDetail() }
    }

    /**
     * 获取优惠券明细信息
     */
    fun requestDiscountDetail() {
        val jsonObjext = JSONObject()
        // Android's JSONObject.put removes the key when the value is null, so a missing groupid or
        // search id is left out of the body.
        jsonObjext.put(FieldUtil.USER_ID, userid)
        jsonObjext.put(FieldUtil.GROUP_ID, discount?.groupid)
        jsonObjext.put(FieldUtil.SEARCH_TYPE, searchType)
        if ("1" == searchType) {
            jsonObjext.put(FieldUtil.SEARCH_PERSON_ID, searchPersonId)
        } else if ("2" == searchType) {
            jsonObjext.put(FieldUtil.SEARCH_GROUP_ID, searchGroupId)
        }
        // The reply is routed to the detail handler through detailRequestCode.
        request("livenew-03", detailRequestCode, jsonObjext.toString())
    }

    /**
     * 网络请求
     */
    fun request(type: String, requestCode: Int, option: String) {
        // When offline, the failure page is shown and the method returns before the spinner or
        // isRequesting is touched.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.VISIBLE
            return
        }

        if (isRequesting) {
            return
        }
        isRequesting = false

        // The spinner is shown before posting, and both callbacks hide it again.
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = true
        ServerApi.postSignedAction(type, this, option, object : ResponseCallback {
            override fun onFailure(result: String?) {
                isRequesting = false

                findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
                // The failure body is still parsed. The send button is shown whatever that body
                // holds.
                requestGetData(requestCode, result)
                findViewById<TextView>(R.id.tv_discount_send)?.visibility = View.VISIBLE
            }

            override fun onSuccess(result: String?) {
                isRequesting = false
                // Clears a failure page left by an earlier offline attempt.
                findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.GONE

                findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
                requestGetData(requestCode, result)
            }
        })
    }

    override fun requestGetData(requestCode: Int, result: String?) {
        try {
            // Null or empty replies are ignored. A reply counts as a success only when STATUS is
            // "0"; otherwise its MSG is shown as a toast. Exceptions from parsing are caught, so
            // bad JSON leaves the screen as it was.
            if (StringUtils.isEmptyOrNull(result)) {
                return
            }
            val jso = JSONObject(result!!)
            if (jso.has(FieldUtil.STATUS) && ("0" == jso.getString(FieldUtil.STATUS))) {
                when (requestCode) {
                    detailRequestCode -> {
                        // 得到数据
                        detailBean = JsonParser.fromJson(result, DiscountDetailBean::class.java)
                        val unclaimed = detailBean?.unclaimed
                        // The button is hidden when unclaimed is "0" or couponstatus is anything
                        // but "Y", null included. For example, unclaimed "5" with status "Y" shows
                        // "群发优惠券(还有5个未领取)".
                        if ("0" == unclaimed || "Y" != detailBean?.couponstatus) {
                            findViewById<TextView>(R.id.tv_discount_send).text = "群发优惠券"
                            findViewById<TextView>(R.id.tv_discount_send).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_discount_send).text =
                                "群发优惠券(还有${unclaimed}个未领取)"
                            findViewById<TextView>(R.id.tv_discount_send).visibility = View.VISIBLE
                        }

                        // 刷新列表
                        val codelist = detailBean?.codelist
                        // A null codelist keeps the current rows. A list that is not an ArrayList
                        // makes the cast throw, and the catch below absorbs it.
                        if (codelist != null) {
                            adapter?.refreshData(codelist as ArrayList<PersonBean>)
                        }
                    }
                    else -> {

                    }
                }
            } else {
                // getString throws when MSG is absent; the catch below absorbs it.
                val msg = jso.getString(FieldUtil.MSG)
                ToastUtils.show(msg)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only shows the failure page; no method here calls it.
     */
    override fun requestFaile(requestCode: Int, result: String?) {
        findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.VISIBLE
    }

    override fun onClick(view: View?) {
        // Taps that come too close together are dropped before dispatch.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.rl_title_back -> {
                finish()
            }
            R.id.tv_discount_send -> {
                sendDiscount(null)
            }
            else -> {

            }
        }
    }

    /**
     * 发送优惠券
     */
    fun sendDiscount(person: PersonBean?) {
        // With a null person, the whole batch is shared using detailBean's share fields. Nothing
        // happens until a detail reply has arrived. With a person, that person's share fields are
        // used instead.
        if (person == null) {
            if (detailBean == null) {
                return
            }
            shareHelper?.setShareData(
                detailBean?.sharetitle, detailBean?.sharedesc, detailBean?.shareurl,
                detailBean?.sharepic
            )

        } else {
            shareHelper?.setShareData(
                person.sharetitle, person.sharedesc, person.shareurl,
                person.sharepic
            )
        }
        // The channel is fixed to "weixin" before the dialog opens.
        shareHelper?.setShareChannel("weixin")
        shareHelper?.showShareDialog()
    }

}
