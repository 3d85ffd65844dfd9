/*
 * Lists one visitor type's visits for a course, with paging done on the client. initRequest sends
 * "tool-15" once and keeps the whole visit list in toolInfo. It shows the first 10 items and
 * computes maxPage. loadNextPage is wired to load-more and cuts later pages of 10 from that cached
 * list. Both methods work from currentpage, which is inherited from BaseListActivity.
 */
package com.dalronia.carrytreasure.activity.version5

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.version5.VisitorDetailAdapter
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.bean.version5.VisitorInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.JsonParser
import unnamed.StringUtils

class MyVisitorDetailActivity : BaseListActivity() {
    private var title: String? = ""
    /**
     * Holds the full parsed response; loadNextPage reads all later pages from here instead of
     * requesting them.
     */
    private var toolInfo: Tool03Info? = null
    /**
     * Zero-based index of the last 10-item page of toolInfo's list.
     */
    private var maxPage: Int = 0
    var adapter: VisitorDetailAdapter? = null
    private var type2: String? = ""
    var courseId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.init()
        title = this.intent?.getStringExtra("title")
        courseId = this.intent?.getStringExtra("courseid")

        if (StringUtils.isEmptyOrNull(title)){
            setItTitle("互动详情")
        }else{
            setItTitle("$title")
        }
        this.setLayoutManager(LinearLayoutManager(this@MyVisitorDetailActivity))
        findViewById<XRecyclerView>(R.id.recycleview).setBackgroundColor(ContextCompat.getColor(this, R.color.color_f5f5f5))
        type2 = intent?.getStringExtra("type")
        adapter = VisitorDetailAdapter(this@MyVisitorDetailActivity, type2)
        findViewById<XRecyclerView>(R.id.recycleview).adapter = adapter
        this.loadMore { loadNextPage() }
        initRequest()
    }

    /**
     * With maxPage 2 and currentpage 0, tempPage 1 appends items 10 to 19. The next call appends
     * 20 to the end of the list. After that, tempPage 3 exceeds maxPage and load-more is marked
     * finished.
     */
    private fun loadNextPage() {
        val tempPage = currentpage + 1
        findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
        if (tempPage > maxPage) {
            findViewById<XRecyclerView>(R.id.recycleview).noMoreLoading()
        } else {
            val tempList: List<VisitorInfo>? = toolInfo?.visitlist
            val sumdata = ArrayList<VisitorInfo>()
            // Pages hold 10 items; the last page runs to the end of the list
            for (i in tempPage * 10..(if (tempPage == maxPage) tempList?.size else (tempPage + 1) * 10)!! - 1) {
                tempList?.get(i)?.let { sumdata.add(it) }
            }
            adapter?.appendVisitors(sumdata)
        }
        // The page counter advances even past maxPage, so later calls keep reporting no more data.
        currentpage = tempPage
    }

    fun initRequest() {
        val js = JSONObject()
        js.put("userid", userid)
        js.put("type", type2)
        js.put("courseid", courseId)
        // The response arrives with the current page number; page 0 replaces the adapter data and
        // later pages append to it.
        handleRequest("tool-15", js, object : BaseListActivity.DataCallBack {
            override fun onSuccess(response: String?, currentpage: Int) {
                toolInfo = JsonParser.fromJson(response, Tool03Info::class.java)
                val tempList = toolInfo?.visitlist
                if (tempList == null || tempList.size == 0) {
                    if (currentpage == 0) {
                        // An empty first page switches the multi-state view to state 2; an empty
                        // later page only ends load-more.
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                    } else {
                        findViewById<XRecyclerView>(R.id.recycleview).noMoreLoading()
                    }
                } else {
                    val sumdata = ArrayList<VisitorInfo>()
                    val tPage = tempList.size / 10
                    val tPPPage = tempList.size % 10
                    // Index of the last page of 10 items
                    maxPage = if (tPPPage > 0) tPage else tPage - 1
                    // Only the first page, items 0 to 9, is shown now; a list of 10 or fewer is
                    // shown whole.
                    if (tempList.size > 10) {
                        for (i in 0..9) {
                            tempList[i].let { sumdata.add(it) }
                        }
                    } else {
                        tempList.let { sumdata.addAll(it) }
                    }
                    if (currentpage == 0) {
                        adapter?.setData(sumdata)
                    } else {
                        adapter?.appendVisitors(sumdata)
                    }
                }
            }
        }, "qa")
    }

}
