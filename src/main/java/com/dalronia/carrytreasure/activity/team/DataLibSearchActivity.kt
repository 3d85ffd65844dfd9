/*
 * Runs a keyword search over a team's files and shows the matches in a paging list. Each non-empty
 * change in et_search resets the page to 0 and calls doSearch. doSearch posts the keyword, team
 * id, user id and page number as JSON under "team-85", then routes the parsed Team84Info either
 * into DataLibAdapter or into a multiStateView state. Scrolling to the end calls loadNextPage, so
 * currentpage and keyword are the state shared by typing, paging, retry and refresh. Three
 * category views skip the search and open DataLibSearchResultActivity with a fixed fileType and
 * title, and move or delete events on EventBus rerun page 0.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.team.DataLibAdapter
import com.dalronia.carrytreasure.bean.team.Team84Info
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_datalibsearch.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.DataCallback
import unnamed.HttpRequest
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.LogUtil
import unnamed.MessageEvent
import unnamed.StringUtils
import unnamed.ViewUtils

class DataLibSearchActivity : BaseActivity(), View.OnClickListener {
    var adapter: DataLibAdapter? = null
    /**
     * Zero-based page index sent as "pagenum". onTextChanged and refreshData reset it to 0 and
     * loadNextPage raises it, and doSearch reads it to choose between replacing and appending
     * rows.
     */
    var currentpage: Int = 0
    /**
     * Holds the last parsed response; each non-empty success overwrites it.
     */
    var team84Info: Team84Info? = null

    var teamid: String? = ""
    var memberid: String? = ""
    var role: String? = ""
    /**
     * The last non-empty query, kept so loadNextPage, refreshData and retrySearch can repeat it
     * without rereading the search field.
     */
    var keyword: String? = ""

    fun loadNextPage() {
        // Raised before the request, so the first load-more after page 0 asks for page 1.
        currentpage++
        doSearch(keyword, "")
    }

    /**
     * The result is handled by page. On page 0, a non-empty list replaces the adapter contents and
     * an empty list switches multiStateView to state 2, the view onCreate fills with "未搜到相关文件". On
     * later pages, rows are appended and an empty list calls setNoMore(true) on recyclerView.
     */
    fun doSearch(keyword: String?, fileType: String?) {
        // Android's JSONObject.put drops the key when the value is null, so a missing team id or
        // keyword is left out of the body rather than sent as null.
        val json = JSONObject()
        json.put("keyword", keyword)
        json.put("filetype", fileType)
        json.put("teamid", teamid)
        json.put("userid", userid)
        json.put("pagenum", currentpage)
        // A transport failure shows the error view, whose click repeats the stored keyword at the
        // current page.
        HttpRequest.request("team-85", this, json.toString(), object : DataCallback {
            override fun onFailure(errorMsg: String?) {
                setErrorPage()
            }

            override fun onSuccess(result: String?) {
                if (!StringUtils.isEmptyOrNull(result)) {
                    // Setting state 0 before parsing clears any earlier empty or error view
                    // whenever a non-empty body arrives.
                    multiStateView?.viewState = 0
                    team84Info = JsonParser.instance.fromJson(result, Team84Info::class.java)
                    // Only status "0" counts as success; any other status, a missing one included,
                    // logs msg and shows the error view on any page.
                    if ("0" == team84Info?.status) {
                        val filesList = team84Info?.filelist
                        // A null filelist is handled the same as an empty one.
                        if (filesList != null && filesList.isNotEmpty()) {
                            if (currentpage == 0) {
                                adapter?.setFilesAndRefresh(filesList)
                            } else {
                                adapter?.addFiles(filesList)
                            }
                        } else {
                            if (currentpage == 0) {
                                //页面显示为null存在
                                multiStateView?.viewState = 2
                            } else {
                                //页面显示相当于“没有数据了”
                                recyclerView?.setNoMore(true)
                            }
                        }
                    } else {
                        //大错误
                        val errorMsg = team84Info?.msg
                        LogUtil.i(errorMsg ?: "")
                        setErrorPage()
                    }
                } else {
                    // An empty or null body shows state 2 whatever the page, unlike the empty-list
                    // path, which checks the page.
                    multiStateView?.viewState = 2
                }
            }
        })
    }

    /**
     * The keyboard is hidden before the fast-click check, so even a dropped tap closes it.
     */
    override fun onClick(v: View?) {
        KeyboardUtils.hideKeyboard(this@DataLibSearchActivity)
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            // onCreate registers this listener on btn_append_complete and the three category
            // views, not on btn_back.
            R.id.btn_back, R.id.btn_append_complete -> {
                finish()
            }
            R.id.team_doc -> {
                // Each category passes the same team extras plus its own fixed fileType ("1", "2"
                // or "3") and a title, under the keys that DataLibSearchResultActivity.initView
                // reads.
                startActivity<DataLibSearchResultActivity>(
                    "teamid" to teamid, "memberid" to memberid, "role" to role, "fileType" to "1", "title" to "文档")
            }
            R.id.team_jpeg -> {
                startActivity<DataLibSearchResultActivity>(
                    "teamid" to teamid, "memberid" to memberid, "role" to role, "fileType" to "2", "title" to "图片")
            }
            R.id.team_other -> {
                startActivity<DataLibSearchResultActivity>(
                    "teamid" to teamid, "memberid" to memberid, "role" to role, "fileType" to "3", "title" to "其他")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_datalibsearch)
        // A missing extra leaves the field null, and that null is passed on to the adapter and to
        // the requests.
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        role = intent?.getStringExtra("role")
        btn_append_complete.visibility = View.VISIBLE
        btn_append_complete.setOnClickListener(this)
        team_doc.setOnClickListener(this)
        team_jpeg.setOnClickListener(this)
        team_other.setOnClickListener(this)
        // Pairs with the unregister in onDestroy; refreshData only receives events between the
        // two.
        EventBus.getDefault().register(this)
        recyclerView.run {
            layoutManager = LinearLayoutManager(this@DataLibSearchActivity)
            // Pull-to-refresh is off, so the load-more listener, through loadNextPage, is the only
            // paging path.
            setPullRefreshEnabled(false)
            setRefreshing(false)
            setLoadingMoreProgressStyle(0)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Every scroll state change hides the keyboard.
                    KeyboardUtils.hideKeyboard(this@DataLibSearchActivity)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
            setLoadingListener {
                loadNextPage()
            }
        }
        // If getViewForState returns null, the empty text and image are left as the layout defines
        // them.
        multiStateView.getViewForState(2)?.run {
            val tvEmpty = findViewById<TextView>(R.id.tv_empty)
            val ivEmpty = findViewById<ImageView>(R.id.iv_empty)
            tvEmpty.text = "未搜到相关文件"
            ivEmpty.setImageResource(R.mipmap.team_file_empty)
        }
        // Uses the same "searchfile" mode as the result screen; later, each query is handed to the
        // adapter through setKeywordAndRefresh.
        adapter = DataLibAdapter(this@DataLibSearchActivity, teamid, memberid, role, "searchfile", "")
        adapter.run {
            recyclerView.adapter = this
        }
        et_search.run {
            // Focus and keyboard come up at once so typing can start without a tap.
            requestFocus()
            KeyboardUtils.showKeyboard(this, this@DataLibSearchActivity)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Clearing the text hides the results but keeps keyword and currentpage, so a
                    // later refresh event still searches the previous query.
                    if (StringUtils.isEmptyOrNull(s?.toString())) {
                        init_layout.visibility = View.VISIBLE
                        multiStateView?.visibility = View.GONE
                    } else {
                        // Each keystroke starts over. Typing "ab" sends one request for "a" and
                        // one for "ab", both at page 0, and whichever response arrives last fills
                        // the list.
                        currentpage = 0
                        recyclerView?.reset()
                        keyword = s?.toString()
                        adapter?.setKeywordAndRefresh(s?.toString())
                        init_layout.visibility = View.GONE
                        multiStateView?.visibility = View.VISIBLE
                        doSearch(s?.toString(), "")
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun refreshData(messageEvent: MessageEvent) {
        // Only refresh events of type "movefile" or "deletefile" rerun the stored keyword from
        // page 0; "deleteFolder" is ignored here, unlike on the result screen.
        if (messageEvent.isRefresh) {
            if ("movefile" == messageEvent.type ||
                "deletefile" == messageEvent.type) {
                currentpage = 0
                doSearch(keyword, "")
            }
        }
    }

    fun retrySearch(view: View?) {
        // Repeats the stored keyword at the current page without resetting it, so a failed
        // load-more asks for that same page again.
        doSearch(keyword, "")
    }

    fun setErrorPage() {
        ViewUtils.showErrorView(multiStateView, View.OnClickListener {
            retrySearch(it)
        })
    }
}
