/*
 * Shows the signed-in user's articles as an endless list. onCreate sets up the list and asks for
 * page 0. Each load-more asks loadPage for the page after pageNum. loadPage guards against
 * overlapping requests with loading and turns each reply into adapter rows. The first page
 * replaces the list and later pages append to it. The empty view is shown or hidden after every
 * reply.
 */
package com.dalronia.carrytreasure.activity.community

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.informations.NewsListAdapter
import com.dalronia.carrytreasure.bean.informations.Reads18Info
import com.dalronia.carrytreasure.bean.informations.Reads25Info
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * The user's own articles ("我的文章" on CommunityUserCenterActivity when the article count is not
 * empty or "0"; extra "num", the count shown in the title). The articles come from "reads-22" with
 * the user as authorid, page by page (Reads18Info.inforlist), and are drawn by NewsListAdapter as
 * news rows, the same way the articles tab of a user page (WenzhangFragment) shows an author's
 * articles; a row opens the article.
 */
class MyArticleActivity : BaseActivity(), View.OnClickListener {

    /**
     * Last page that returned rows. Load-more asks for pageNum + 1, so a page that failed is asked
     * for again on the next load-more.
     */
    private var pageNum = 0
    /**
     * True while a request is out. loadPage ignores calls meanwhile, so a load-more fired twice
     * sends one request.
     */
    private var loading = false
    private lateinit var adapter: NewsListAdapter
    private lateinit var recyclerView: XRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_article_activity)
        val num = intent?.getStringExtra("num")
        findViewById<TextView>(R.id.title_tv)?.text =
            if (StringUtils.isEmptyOrNull(num)) "我的文章" else "我的文章($num)"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        adapter = NewsListAdapter(this, "1")
        recyclerView = findViewById(R.id.my_article_list)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Only paging down is offered. Page 0 is loaded once, from onCreate.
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
        // The blocking dialog is used only for the first page. Later pages show only the list's
        // load-more state.
        if (page == 0) showLoadingDialog()
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("authorid", getUserid())
        params.put("pagenum", page)
        ServerApi.postSignedOption("reads-22", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                loading = false
                if (page == 0) cancelLoadingDialog()
                // Called on every reply, including page 0, so the list's load-more state is always
                // reset.
                recyclerView.loadMoreComplete()
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, Reads18Info::class.java)
                // An empty or unparseable reply ends here and leaves the list unchanged. The
                // loading flag is already cleared.
                if (info == null) return
                if ("0" != info.status) {
                    if (!StringUtils.isEmptyOrNull(info.msg)) ToastUtils.show(info.msg)
                    return
                }
                // NewsListAdapter draws Reads25Info rows; each article becomes an "infor" row.
                val rows = ArrayList<Reads25Info.ListBean>()
                info.inforlist?.forEach { model ->
                    val bean = Reads25Info.ListBean()
                    bean.type = "infor"
                    bean.informodel = model
                    rows.add(bean)
                }
                // Page 0 replaces the adapter data, even with no rows. A later empty page stops
                // paging. Otherwise the rows are appended. Example: pages 0 and 1 bring 10 rows
                // each and page 2 brings none, so noMoreLoading runs and pageNum stays 1.
                if (page == 0) {
                    adapter.setData(rows)
                } else if (rows.isEmpty()) {
                    recyclerView.noMoreLoading()
                } else {
                    adapter.addItems(rows)
                }
                if (rows.isNotEmpty()) pageNum = page
                // Checked against the adapter's total after the update, so rows from earlier pages
                // keep the empty view hidden.
                findViewById<View>(R.id.my_article_empty)?.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }

            override fun onFailure(error: String?) {
                loading = false
                if (page == 0) cancelLoadingDialog()
                recyclerView.loadMoreComplete()
                // Only a failed first page shows the empty view. A failed later page keeps the
                // rows already shown, and pageNum is unchanged.
                if (page == 0) findViewById<View>(R.id.my_article_empty)?.visibility = View.VISIBLE
            }
        })
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) finish()
    }
}
