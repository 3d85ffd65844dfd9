/*
 * Pages through the users who rewarded one answer. onCreate reads the answer and author extras,
 * sets up the list and asks for page 0. Each load-more asks loadPage for the page after pageNum.
 * loadPage blocks overlapping requests with loading and fills the adapter. The first page replaces
 * the rows and sets the reward count line through showCount. Later pages append or end paging. The
 * empty view follows the adapter's total after each reply.
 */
package com.dalronia.carrytreasure.activity.community

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.community.ShangListAdapter
import com.dalronia.carrytreasure.bean.Community.Qar25Info
import com.dalronia.carrytreasure.bean.Community.ShangInfo
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Everyone who rewarded (赞赏) one answer, opened from "N人赞赏过 >" on AnswerDetailActivity with
 * "from" ("shang"), "id" (the answer author's userid) and "apk" (the answer). The rewards come from
 * "qar-25" (Qar25Info: the userlist of ShangInfo plus the totals), page by page. ShangListAdapter
 * draws the rows: the avatar or name opens that user's page, and with from "shang" a tap on the
 * rest of a row closes this screen.
 */
class ShangListActivity : BaseActivity(), View.OnClickListener {

    private var from: String? = null
    /**
     * Taken from the "id" extra and sent as "personid".
     */
    private var authorId: String? = null
    private var apk: String? = null
    /**
     * Last page that returned users. The next load-more asks for the page after it.
     */
    private var pageNum = 0
    /**
     * True while a request is out. loadPage drops calls meanwhile, so one page is never asked for
     * twice at once.
     */
    private var loading = false
    private lateinit var adapter: ShangListAdapter
    private lateinit var recyclerView: XRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shang_list_activity)
        from = intent?.getStringExtra("from")
        authorId = intent?.getStringExtra("id")
        apk = intent?.getStringExtra("apk")
        findViewById<TextView>(R.id.title_tv)?.text = "赞赏列表"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        adapter = ShangListAdapter(this, from)
        recyclerView = findViewById(R.id.shang_list)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.adapter = adapter
        recyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                loadPage(pageNum + 1)
            }
        })
        loadPage(0)
    }

    private fun loadPage(page: Int) {
        if (loading) return
        loading = true
        // Only the first page shows the blocking dialog.
        if (page == 0) showLoadingDialog()
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("apk", apk)
        params.put("personid", authorId)
        params.put("pagenum", page)
        ServerApi.postSignedCommand("qar-25", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                loading = false
                if (page == 0) cancelLoadingDialog()
                // Reset on every reply, so the list can ask for more again.
                recyclerView.loadMoreComplete()
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, Qar25Info::class.java)
                // An empty or unparseable reply leaves the list as it was.
                if (info == null) return
                if ("0" != info.status) {
                    if (!StringUtils.isEmptyOrNull(info.msg)) ToastUtils.show(info.msg)
                    return
                }
                // A missing userlist is handled as an empty page.
                val list = info.userlist ?: emptyList<ShangInfo>()
                if (page == 0) {
                    // The adapter keeps the list it is given and appends to it, so it gets its own copy.
                    adapter.setItems(ArrayList(list))
                    // The count is set only from the first page's reply. Later pages do not change
                    // it.
                    showCount(info.shangnum)
                } else if (list.isEmpty()) {
                    recyclerView.noMoreLoading()
                } else {
                    adapter.addItems(list)
                }
                if (list.isNotEmpty()) pageNum = page
                // Uses the adapter's total, so users from earlier pages keep the empty view
                // hidden.
                findViewById<View>(R.id.shang_list_empty)?.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }

            override fun onFailure(error: String?) {
                loading = false
                if (page == 0) cancelLoadingDialog()
                recyclerView.loadMoreComplete()
                // A failed later page keeps the shown rows and pageNum, so the next load-more
                // retries it.
                if (page == 0) findViewById<View>(R.id.shang_list_empty)?.visibility = View.VISIBLE
            }
        })
    }

    private fun showCount(num: String?) {
        val countView = findViewById<TextView>(R.id.shang_list_count) ?: return
        // Null, empty or "0" hides the line. Example: "12" shows "12人赞赏过".
        if (StringUtils.isEmptyOrNull(num) || "0" == num) {
            countView.visibility = View.GONE
        } else {
            countView.visibility = View.VISIBLE
            countView.text = "${num}人赞赏过"
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) finish()
    }
}
