/*
 * Shows a circle's members in a five-column grid. The members come from the "circle-08" request,
 * 75 per page. The "circle-09" request supplies the member count for the title and the caller's
 * role, and the role decides whether the delete entry is shown. onCreate reads the circleId extra,
 * builds the list, registers with EventBus and then fires both requests; onDestroy unregisters.
 * The last parsed KnowledgeInfo is kept so its user list can be passed to
 * CircleMemberDeleteActivity, and a "deletecirclemember" refresh event reloads the members.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version5.knowledge.CircleMemberAdapter
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeInfo
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_circlemember.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil

/**
 * Info      : 圈子成员界面
 */
class CircleMemberActivity : BaseActivity(), View.OnClickListener {
    /**
     * Zero-based page index, raised only in onLoadMore. Page 0 replaces the adapter data, while
     * any later page is appended to it.
     */
    private var pageNum = 0
    private var mAdapter: CircleMemberAdapter? = null
    /**
     * Replaced on every non-empty circle-08 response, even one with a non-zero status. It is the
     * source of the list handed to the delete screen.
     */
    private var knowledgeInfo: KnowledgeInfo? = null
    private var circleId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circlemember)
        circleId = intent?.getStringExtra("circleId")
        title_tv.text = "圈成员"
        EventBus.getDefault().register(this)
        btn_back.setOnClickListener(this)
        tv_delete_member.setOnClickListener(this)

        recyclerView.setLoadingMoreEnabled(false)
        recyclerView.layoutManager = GridLayoutManager(this, 5)
        recyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                pageNum++
                requestData()
            }

        })
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setRefreshing(false)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each item gets a 15dp bottom gap, converted to pixels for the screen
                    // density.
                    outRect.bottom = DensityUtils.dip2px(this@CircleMemberActivity, 15f)
                }
            })
        mAdapter = CircleMemberAdapter(this)
        recyclerView.adapter = mAdapter
        // 3: loading state
        multiStateView.viewState = 3
        init()
        requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteMembers(event: RefreshEvent) {
        // Any other event type, or a refresh flag that is false, is ignored.
        if (event.isRefresh() && "deletecirclemember" == event.getType()) {
            requestData()
        }
    }

    //加载数据
    fun init() {
        // 圈子信息
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("circleid", circleId)
        // On failure nothing changes: the title stays "圈成员" and the delete entry keeps the
        // visibility it has in the layout.
        HttpRequest.post("circle-09", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                if (!StringUtils.isEmpty(result)) {
                    val info = JSON.parseObject(result, CircleCommonInfo::class.java)
                    if ("0" == info.status) {
                        title_tv.text = "圈成员(" + info.usernum + ")"
                        // Only roles "1" and "2" see the delete entry. Any other role, including a
                        // null one, hides it.
                        if ("1" != info.role && "2" != info.role) {
                            tv_delete_member.visibility = View.GONE
                        } else {
                            tv_delete_member.visibility = View.VISIBLE
                        }
                    }
                }
            }

            override fun onFailure(result: String?) {

            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.tv_delete_member -> {
                // Passes the user list from the latest response. It is null if no circle-08
                // response has been parsed yet.
                startActivity<CircleMemberDeleteActivity>("list" to knowledgeInfo?.userlist,"circleId" to circleId)
            }
        }
    }

    fun requestData() {
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("circleid", circleId)
        json.put("pagenum", pageNum)
        // The count is sent as the string "75", while pagenum is sent as a number.
        json.put("count", "75")
        HttpRequest.post("circle-08", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                // loadMoreComplete is called only for pages after the first, because page 0 is
                // loaded directly rather than through load-more.
                if (pageNum != 0) {
                    recyclerView.loadMoreComplete()
                }
                // 0: content state
                multiStateView.viewState = 0
                // An empty body leaves the content state showing with the adapter unchanged.
                if (!StringUtils.isEmpty(result)){
                    knowledgeInfo = JSON.parseObject(result, KnowledgeInfo::class.java)
                    if ("0" == knowledgeInfo?.status) {
                        val itemList = knowledgeInfo?.userlist

                        // For example, page 0 with an empty or null list switches to the empty
                        // state, but page 2 with an empty list calls noMoreLoading and keeps the
                        // items already shown.
                        if (pageNum == 0) {
                            if (itemList == null || itemList?.size == 0) {
                                // 2: empty state
                                multiStateView.viewState = 2
                            } else {
                                mAdapter?.setData(itemList)
                            }
                        } else {
                            if (itemList == null || itemList?.size == 0) {
                                recyclerView.noMoreLoading()
                            } else {
                                mAdapter?.appendData(itemList)
                            }
                        }
                    } else {
                        // A non-zero status shows the server message if one is present and leaves
                        // the list untouched.
                        knowledgeInfo?.msg?.let { ToastUtil.show(it) }
                    }
                }

            }

            // A failure only clears the loading indicators. No message is shown and any loaded
            // items stay as they are.
            override fun onFailure(result: String?) {
                if (pageNum != 0) {
                    recyclerView.loadMoreComplete()
                }
                // 0: content state
                multiStateView.viewState = 0
            }

        })
    }
}
