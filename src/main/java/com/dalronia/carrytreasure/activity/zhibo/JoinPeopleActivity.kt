/*
 * Lists everyone taking part in a course series or a live class, one page at a time. initData
 * reads the type and ids from the intent, wires the swipe-refresh layout and the XRecyclerView to
 * resetAndLoad and loadNextPage, and sends the first request. Both listeners end in requestPage,
 * which posts a signed "livenew-05" action through request. mPageNum is shared by all of these: it
 * is sent with each request, decides whether a result replaces or extends the adapter's people,
 * and is rolled back by requestFaile. Replies come back through requestGetData or requestFaile,
 * keyed by requestCode.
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
import com.dalronia.carrytreasure.adapter.JoinPeopleAdapter
import com.dalronia.carrytreasure.bean.zhibo.PersonBean
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.NetworkUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class JoinPeopleActivity : MyBaseActivity() {
    var mAdapter: JoinPeopleAdapter? = null

    var mType: String? = ""  ////////1   课程  2  直播课
    var mSeriesId: String? = ""
    var mLiveUid: String? = ""

    var mData: ArrayList<PersonBean> = ArrayList()
    /**
     * Task id passed through request and matched in requestGetData's when; a response with any
     * other id is parsed but not used.
     */
    private val requestCode = 5000
    /**
     * Zero-based page index; 0 means a fresh load that replaces the list, shows the refresh
     * spinner and switches to the empty layout when there are no results.
     */
    var mPageNum: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_join_people)
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_title_center)?.text = "所有参与人"
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
    }

    override fun initData() {
        mType = intent.getStringExtra(IntentKeys.TYPE)
        mSeriesId = intent.getStringExtra(IntentKeys.SERIES_ID)
        mLiveUid = intent.getStringExtra(IntentKeys.LIVE_ID)
        // Pull-to-refresh starts disabled; the scroll listener below turns it on only while the
        // list is at its top.
        this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isEnabled = false
        this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setColorSchemeResources(R.color.textColor)
        this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setProgressViewOffset(false, 0, resources.getDimension(R.dimen.offheight).toInt()) //设置刷新圆圈的起始位置

        this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(this@JoinPeopleActivity))
        this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).setLoadingMoreProgressStyle(0)
        this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).setPullRefreshEnabled(false)
        this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).setRefreshing(false)
        mAdapter = JoinPeopleAdapter(this)
        this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        // The first page is requested before the listeners are attached, with mPageNum still 0.
        requestPage()
        this@JoinPeopleActivity.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                // 判断是否滚动到顶部
                if (layoutManager is LinearLayoutManager) {
                    // Checked only when the scroll state changes. For example, if the first
                    // attached child starts 40 px above the edge, its decorated top is -40 and
                    // pull-to-refresh stays off until the list is back at its start.
                    val firstItemView = recyclerView.getChildAt(0)
                    val firstItemTop = layoutManager.getDecoratedTop(firstItemView)
                    this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isEnabled = firstItemTop == 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }
        })
        this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setOnRefreshListener { resetAndLoad() }
        this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).setLoadingListener { loadNextPage() }
    }

    /**
     * 刷新
     */
    private fun resetAndLoad() {
        // Resetting first makes the response replace the adapter's people instead of appending,
        // and makes request show the spinner.
        mPageNum = 0
        requestPage()
    }

    /**
     * 加载更多
     */
    private fun loadNextPage() {
        // The page is advanced before the request. A failed page is rolled back, so the next
        // load-more asks for the same page again.
        mPageNum++
        requestPage()
    }

    fun requestPage() {
        val mJSONObject = JSONObject()
        mJSONObject.put(IntentKeys.USERID, this.userid)
        mJSONObject.put(IntentKeys.TYPE, mType)
        // Type "1" sends the series id and "2" the live uid; any other type sends only user, type
        // and page.
        if ("1" == this.mType) {
            mJSONObject.put(IntentKeys.SERIES_ID, this.mSeriesId)
        } else if ("2" == this.mType) {
            mJSONObject.put(IntentKeys.LIVE_UID, this.mLiveUid)
        }
        mJSONObject.put(IntentKeys.PAGE_NUM, mPageNum)
        request("livenew-05", requestCode, mJSONObject.toString())
    }

    override fun onClick(v: View?) {
        // A tap that ClickUtils reports as too soon after the previous one is dropped; only the
        // title back button is handled.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.rl_title_back -> {
                finish()
            }
        }
    }
    fun request(type: String, taskId: Int, option: String) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Only a first-page load shows the refresh spinner; later pages rely on the
            // XRecyclerView loading footer.
            if (mPageNum == 0) {
                this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = true
            }
            ServerApi.postSignedAction(type, this, option, object : ResponseCallback {
                override fun onSuccess(responseString: String?) {
                    // A success hides any failure layout left by an earlier failed attempt before
                    // the response is parsed.
                    this@JoinPeopleActivity.findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.GONE
                    this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
                    requestGetData(taskId, responseString)
                }

                override fun onFailure(mExceptionString: String?) {
                    this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
                    requestFaile(taskId, mExceptionString)
                }
            })
        } else {
            // With no network no request is sent. The spinner and footer are stopped and the
            // failure layout is shown.
            this@JoinPeopleActivity.findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.VISIBLE
            this@JoinPeopleActivity.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
            requestFaile(taskId, null)
        }
    }

    override fun requestFaile(taskId: Int, mExceptionString: String?) {
        // The guard keeps the index at zero or above: a failed load of page 3 sets it back to 2,
        // while a failed page 0 stays at 0.
        if (mPageNum > 0) {
            mPageNum--
        }
        this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).loadMoreComplete()
        this@JoinPeopleActivity.findViewById<RelativeLayout>(R.id.layout_loading_page_fail).visibility = View.VISIBLE
    }

    override fun requestGetData(taskId: Int, responseString: String?) {
        try {
            if (!StringUtils.isEmptyOrNull(responseString)) {
                val jsonObjectData = JSONObject(responseString!!)
                // Only a response whose code field is the string "0" is treated as data; any other
                // code shows the server's msg field as a toast and leaves the list and page index
                // as they are.
                if (jsonObjectData.has(IntentKeys.CODE) && "0" == jsonObjectData.getString(IntentKeys.CODE)) {
                    when (taskId) {
                        requestCode -> {
                            val list = JsonParser.parseList(jsonObjectData.getString(IntentKeys.DATA), PersonBean::class.java)
                            // A non-empty page hides the empty layout and ends the footer's
                            // loading state; for example, 10 people on page 1 are appended after
                            // the first page's rows.
                            if (list != null && list.size != 0) {
                                this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).loadMoreComplete()
                                findViewById<LinearLayout>(R.id.emptylayout).visibility = View.GONE
                                if (mPageNum == 0) {
                                    mAdapter?.replacePeople(list)
                                } else {
                                    mAdapter?.appendPeople(list)
                                }
                            } else {
                                // An empty page 0 shows the empty layout, while an empty later
                                // page tells XRecyclerView there is nothing more to load.
                                if (mPageNum == 0) {
                                    findViewById<LinearLayout>(R.id.emptylayout).visibility = View.VISIBLE
                                } else {
                                    this@JoinPeopleActivity.findViewById<XRecyclerView>(R.id.recyclerView).noMoreLoading()
                                }
                            }
                        }

                    }
                } else {
                    val msg = jsonObjectData.getString(IntentKeys.MSG)
                    ToastUtils.show(msg)
                }
            }
        } catch (e: Exception) {
        }
    }
}
