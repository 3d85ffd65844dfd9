/*
 * Searches question-and-answer content as the user types and lists the results, highlighting the
 * typed keyword. Past keywords of search type "6" are read from the local SQLite table
 * "commsearchrecord" and shown as chips above the results. Every non-empty text change resets
 * pageNum to 0 and calls requestSearch. Load-more raises pageNum, and a swipe refresh resets it to
 * 0. The response callback replaces the adapter's list on page 0 and appends to it on later pages.
 * Tapping a result saves the current keyword to the same table and opens QuestionDetailActivity,
 * so database must be opened in onCreate before any of these paths run.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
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
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleSearchModel
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeInfo
import com.dalronia.carrytreasure.utils.MySQLiteUtils
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.FlowLayout
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.EmptyStateEvent
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.StringHighlighter
import unnamed.StringUtils

class CircleSearchActivity : BaseActivity() ,View.OnClickListener{
    /**
     * Created in onCreate, which takes the writable database from it.
     */
    var dbHelper: MySQLiteUtils.MyDataHelper? = null
    /**
     * Shared by the history load, the history delete, the keyword lookup and the insert; it is
     * null until onCreate assigns it.
     */
    private var database: SQLiteDatabase? = null
    /**
     * Holds the history rows in reverse cursor order, because each row is inserted at index 0.
     */
    private val searchHistory: MutableList<EmptyStateEvent> = ArrayList()
    private var adapter: MyAdapter? = null
    /**
     * Zero-based page index sent as "pagenum"; 0 means the response replaces the list instead of
     * extending it.
     */
    private var pageNum = 0
    /**
     * Read from the "circleId" intent extra; whether it is empty decides the request "type".
     */
    var circleId: String? = ""
    /**
     * Last non-empty text of the search box; the adapter uses it for highlighting and saves it as
     * the record keyword.
     */
    var searchKeyword: String? = ""

    /**
     * Rebuilds the history chips from every stored row whose searchtype is "6", and hides the
     * section when there are none.
     */
    private fun loadSearchHistory() {
        searchHistory.clear()
        val cursor = database?.query(
            "commsearchrecord",
            null,
            "searchtype=?",
            arrayOf("6"),
            null,
            null,
            null,
            null
        )
        // The !! throws if database is still null. Because each row goes to the front, cursor rows
        // A, B, C end up as C, B, A.
        while (cursor!!.moveToNext()) {
            val nyll = EmptyStateEvent()
            nyll.setSearchType(cursor.getString(cursor.getColumnIndex("searchtype")))
            nyll.setStr(cursor.getString(cursor.getColumnIndex("keyword")))
            nyll.setProdKey(cursor.getString(cursor.getColumnIndex("prodkey")))
            nyll.setUserId(cursor.getString(cursor.getColumnIndex("userid")))
            nyll.setLiveUid(cursor.getString(cursor.getColumnIndex("liveuid")))
            nyll.setPersonId(cursor.getString(cursor.getColumnIndex("personid")))
            nyll.setQpk(cursor.getString(cursor.getColumnIndex("qpk")))
            nyll.setInforId(cursor.getString(cursor.getColumnIndex("inforid")))
            nyll.setSeriesId(cursor.getString(cursor.getColumnIndex("seriesid")))
            nyll.setPackageId(cursor.getString(cursor.getColumnIndex("packageid")))
            searchHistory.add(0, nyll)
        }
        cursor.close()

        // Old chips are removed before new ones are added, so calling this again does not
        // duplicate them.
        if (searchHistory.size > 0) {
            (findViewById(R.id.layout_search_history) as LinearLayout).visibility =
                View.VISIBLE
            (findViewById(R.id.search_history_item) as FlowLayout).removeAllViews()
            for (i in searchHistory.indices) {
                val flowTv = BorderTextView(this)
                // Sizes are given in dp and converted to pixels so the chip looks the same at any
                // screen density.
                flowTv.setCornerRadus(DensityUtils.dp2px(this@CircleSearchActivity, 15f))
                flowTv.strokeWidth = DensityUtils.dp2px(this@CircleSearchActivity, 1f)
                flowTv.strokeColor = R.color.color_dbdbdb
                flowTv.setContentColorResource(R.color.white)
                // One line with a middle ellipsis keeps a long keyword to a single chip row.
                flowTv.ellipsize = TextUtils.TruncateAt.MIDDLE
                flowTv.maxLines = 1
                flowTv.text = searchHistory[i].str
                flowTv.setPadding(
                    DensityUtils.dp2px(
                        this@CircleSearchActivity,
                        20f
                    ), DensityUtils.dp2px(this@CircleSearchActivity, 5f), DensityUtils.dp2px(
                        this@CircleSearchActivity,
                        20f
                    ), DensityUtils.dp2px(this@CircleSearchActivity, 5f)
                )
                flowTv.gravity = Gravity.CENTER

                flowTv.setTextColor(ContextCompat.getColor(this, R.color.defaultText))
                flowTv.textSize = 14f
                // Setting the text fires the search box's onTextChanged, so tapping a chip also
                // starts a search for that keyword; the cursor is then placed at its end.
                flowTv.setOnClickListener {
                    (findViewById(R.id.et_search) as EditText).text =
                        Editable.Factory.getInstance().newEditable(searchHistory[i].str)
                    (findViewById(R.id.et_search) as EditText).setSelection((searchHistory[i].str)!!.length)
                }
                (findViewById(R.id.search_history_item) as FlowLayout).addView(flowTv)
            }

            (findViewById(R.id.search_history_item) as FlowLayout).paddingLeft = 0
            (findViewById(R.id.search_history_item) as FlowLayout).paddingTop = 0
            (findViewById(R.id.search_history_item) as FlowLayout).maxLines = 3
            (findViewById(R.id.search_history_item) as FlowLayout).setNeedBottomPadding(false)
            (findViewById(R.id.search_history_item) as FlowLayout).horizontalSpacing = 28
            (findViewById(R.id.search_history_item) as FlowLayout).verticalSpacing = 30
        } else {
            (findViewById(R.id.layout_search_history) as LinearLayout).visibility =
                View.GONE
        }
    }

    /**
     * Sends the trimmed search-box text under request code "circle-06", together with the user id,
     * the circle id and the current page. The adapter highlights with the untrimmed searchKeyword
     * instead.
     */
    private fun requestSearch(){
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("searchword", (findViewById(R.id.et_search) as EditText).text.toString().trim())
        jsonObject.put("circleid", circleId)
        jsonObject.put("pagenum", pageNum)
        // Sends "01" when circleId is null or empty, and "02" otherwise.
        jsonObject.put("type", if(StringUtils.isEmpty(circleId)) "01" else "02")
        HttpRequest.request(
            "circle-06",
            this@CircleSearchActivity,
            jsonObject.toString(),
            object :ResponseCallback{
                // Stops the swipe spinner before any checks, so it also stops when the response is
                // empty or its status is not "0".
                override fun onSuccess(responseInfo: String?) {
                    (findViewById(R.id.swipelayout) as MySwipeRefreshLayout).isRefreshing=false
                    if(StringUtils.isEmpty(responseInfo)) return
                    val info= JSON.parseObject(responseInfo, KnowledgeInfo::class.java)
                    // Only status "0" changes the list; any other status leaves the current
                    // results on screen.
                    if("0"==info.getStatus()){
                        val searchlist=info.qalist
                        // A non-empty page either replaces the list (pageNum 0) or is appended to
                        // it.
                        if(searchlist!=null&& searchlist.size!=0){
                            if(pageNum==0){
                                adapter?.replaceModels(searchlist)
                            }else{
                                adapter?.appendModels(searchlist)
                            }
                        }else{
                            // An empty first page swaps the list for the not-found view. An empty
                            // later page only marks the list as having no more data.
                            if (pageNum == 0) {
                                //没有数据
                                (findViewById(R.id.swipelayout) as MySwipeRefreshLayout).visibility =
                                    View.GONE
                                (findViewById(R.id.result_not_fond) as RelativeLayout).visibility =
                                    View.VISIBLE
                            } else {
                                (findViewById(R.id.recycleView) as XRecyclerView).onNoMoreData()
                            }
                        }
                    }
                }

                // Only a failed load-more is rolled back. For example, pageNum 2 fails and drops
                // to 1, so the next onLoadMore asks for page 2 again.
                override fun onFailure(requestCode: String?) {
                    (findViewById(R.id.swipelayout) as MySwipeRefreshLayout).isRefreshing=false
                    if (pageNum > 0) {
                        (findViewById(R.id.recycleView) as XRecyclerView).loadMoreComplete()
                        pageNum--
                    }
                }

            }
        )
    }
    /**
     * Handles the back button, the clear-history button and the clear-text button, which onCreate
     * registers.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back-> {
                KeyboardUtils.hideKeyboard(this@CircleSearchActivity)
                finish()
            }
            // Removes every type "6" row from the table. searchHistory in memory keeps its entries
            // until loadSearchHistory runs again.
            R.id.recent_search_wiper->{ //删除搜索记录
                database?.delete("commsearchrecord","searchtype=?", arrayOf("6"))
                findViewById<LinearLayout>(R.id.layout_search_history).visibility = View.GONE
            }
            // setText("") also triggers onTextChanged's empty branch, which repeats these
            // visibility changes and shows the initial view.
            R.id.btn_wiper-> {
                (findViewById(R.id.et_search) as EditText).setText("")
                (findViewById(R.id.btn_wiper) as ImageView).visibility = View.GONE
                (findViewById(R.id.swipelayout) as MySwipeRefreshLayout).visibility =
                    View.GONE
                findViewById<View>(R.id.search_init).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns true as soon as the first row matching the keyword is found, whatever its
     * searchtype.
     */
    private fun getSearcRec(keyword: String):Boolean {
        val cursor = database?.query(
            "commsearchrecord",
            null,
            "keyword=?",
            arrayOf(keyword),
            null,
            null,
            null
        )
        while (cursor!!.moveToNext()) {
            return true
        }
        cursor!!.close()
        return false
    }

    /**
     * Deletes any existing rows with the same keyword and inserts a fresh one, so each keyword is
     * stored once. Only searchtype, keyword, cid and type are written; the other columns read by
     * loadSearchHistory are not set by this insert.
     */
    private fun saveSearchRecord(nyll: EmptyStateEvent) {
        val keyword = nyll.getStr()
        // This delete matches on keyword alone, so it removes rows of every searchtype.
        if (getSearcRec(keyword)) {
            database?.delete("commsearchrecord", "keyword=?", arrayOf(nyll.getStr()))
        }
        val cv = ContentValues()
        cv.put("searchtype", nyll.getSearchType())
        cv.put("keyword", nyll.getStr())
        cv.put("cid", nyll.getCid())
        cv.put("type", nyll.getType())
        database?.insert("commsearchrecord", null, cv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circlesearch)
        (findViewById(R.id.btn_back) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.recent_search_wiper) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.btn_wiper) as ImageView).setOnClickListener(this)
        // The hot-search section is always hidden on this screen.
        findViewById<LinearLayout>(R.id.search_hot).visibility = View.GONE
        val intent=intent
        circleId=intent?.getStringExtra("circleId")
        //dbHelper
        dbHelper = MySQLiteUtils.MyDataHelper(this)
        // Must happen before loadSearchHistory, which dereferences the cursor from this database.
        database = dbHelper!!.writableDatabase

        loadSearchHistory()
        val swipeRefreshLayout = findViewById(R.id.swipelayout) as MySwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor)
        (findViewById(R.id.swipelayout) as MySwipeRefreshLayout).isRefreshing = false

        (findViewById(R.id.recycleView) as XRecyclerView).setPullRefreshEnabled(false)
        (findViewById(R.id.recycleView) as XRecyclerView).isRefreshing = false
        (findViewById(R.id.recycleView) as XRecyclerView).setLoadingMoreProgressStyle(0)

        (findViewById(R.id.recycleView) as XRecyclerView).setLoadingListener(object : XRecyclerView.LoadingListener {

            // pageNum is raised before the request is sent; onFailure lowers it again if the
            // request fails.
            override fun onLoadMore() {
                pageNum++
                requestSearch()

            }
        })
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener {
            // Resets to page 0 and clears the no-more-data state, so the response replaces the
            // list.
            pageNum = 0
            (findViewById(R.id.recycleView) as XRecyclerView).resetLoadMore()
            requestSearch()
        }
        // 滚动时收起键盘
        (findViewById(R.id.recycleView) as XRecyclerView).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {

                // Any change in scroll state, including the start of a drag, hides the keyboard.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    KeyboardUtils.hideKeyboard(this@CircleSearchActivity)
                }
            })

        (findViewById(R.id.et_search) as EditText).addTextChangedListener(object :
            TextWatcher {

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // Every change to non-empty text sends a new page-0 request; empty text returns the
            // screen to its initial state.
            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (StringUtils.isEmpty(charSequence?.toString())) {
                    (findViewById(R.id.btn_wiper) as ImageView).visibility = View.GONE
                    (findViewById(R.id.swipelayout) as MySwipeRefreshLayout).visibility =
                        View.GONE
                    findViewById<View>(R.id.search_init).visibility = View.VISIBLE
                    (findViewById(R.id.result_not_fond) as RelativeLayout).visibility = View.GONE
                } else {
                    (findViewById(R.id.result_not_fond) as RelativeLayout).visibility = View.GONE
                    (findViewById(R.id.swipelayout) as MySwipeRefreshLayout).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.search_init).visibility = View.GONE
                    // Stored before requestSearch so the adapter highlights with the same text
                    // that was searched.
                    searchKeyword=charSequence?.toString()
                    pageNum = 0
                    (findViewById(R.id.recycleView) as XRecyclerView).resetLoadMore()
                    (findViewById(R.id.btn_wiper) as ImageView).visibility = View.VISIBLE
                    requestSearch()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Created after the listeners are set up; the ?. calls in onSuccess skip the update while
        // it is still null.
        adapter=MyAdapter(this@CircleSearchActivity)
        (findViewById(R.id.recycleView) as XRecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.recycleView) as XRecyclerView).adapter = adapter
        (findViewById(R.id.et_search) as EditText).requestFocus()
        // Focus and the keyboard are given to the search box so the user can type right away.
        KeyboardUtils.showKeyboard((findViewById(R.id.et_search)) as EditText)
    }

    /**
     * Binds search results to rows, highlighting the current searchKeyword in question and answer
     * text. Tapping a row records the search and opens the question.
     */
    inner class MyAdapter(private var context: Context) :
            RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        /**
         * getItemCount reads this with !!, so it must be non-null whenever the list is laid out.
         */
        private var models: MutableList<CircleSearchModel>? = ArrayList()

        /**
         * Takes the caller's list itself rather than a copy, so later appendModels calls add to
         * the list from the first page's response.
         */
        fun replaceModels(models: MutableList<CircleSearchModel>?) {
            this.models = models
            this.notifyDataSetChanged()
        }

        /**
         * Appends only while a list exists, but still notifies so the view redraws.
         */
        fun appendModels(models: List<CircleSearchModel>?) {
            if (this.models != null) {
                this.models?.addAll(models!!)
            }
            this.notifyDataSetChanged()
        }

        fun setContext(context: Context) {
            this.context = context
        }

        fun getContext(): Context {
            return context
        }

        fun setModels(models: MutableList<CircleSearchModel>?) {
            this.models = models
        }

        fun getModels(): List<CircleSearchModel>? {
            return models
        }

        override fun getItemCount(): Int {
            return models!!.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {

            return MyViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_search_community_layout,
                    viewGroup,
                    false
                )
            )
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Recycled rows are reset each time: badges are hidden, layout params are forced, and
         * drawables are cleared.
         */
        override fun onBindViewHolder(myViewHolder: MyViewHolder, i: Int) {
            val communityModel = models!![i]
            myViewHolder.itemView.findViewById<ImageView>(R.id.item_jing).visibility = View.GONE
            myViewHolder.itemView.findViewById<View>(R.id.item_noanswer).visibility = View.GONE
            //问题标题
            if (communityModel.qcontent!!.contains(searchKeyword!!)) {
                // contains is case-sensitive, so the keyword "abc" does not match "ABC"; that
                // title falls through to plain toSpannable.
                val titleText = StringHighlighter.highlightKeyword(
                    communityModel.qcontent,
                    searchKeyword
                )
                myViewHolder.itemView.findViewById<TextView>(R.id.item_title_tv).text = titleText
            } else {
                val titleText = StringHighlighter.toSpannable(
                    communityModel.qcontent
                )
                myViewHolder.itemView.findViewById<TextView>(R.id.item_title_tv).text = titleText
            }
            val item_nomalhuida =
                myViewHolder.itemView.findViewById<TextView>(R.id.item_nomalhuida)
            /**
             * The params are reset on every bind so that a recycled row keeps wrap-content height
             * and full width.
             */
            val layoutParams =
                item_nomalhuida.layoutParams as (LinearLayout.LayoutParams)
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            /**
             * An empty answer hides its view. Otherwise the answer is shown with the keyword
             * highlighted, or all in gray when the keyword is absent.
             */
            if (StringUtils.isEmpty(communityModel.acontent)) {
               myViewHolder.itemView.findViewById<TextView>(R.id.item_nomalhuida).visibility = View.GONE
            }else{
                myViewHolder.itemView.findViewById<TextView>(R.id.item_nomalhuida).visibility = View.VISIBLE
                if( communityModel.acontent!!.contains(searchKeyword!!)){
                    val answerText = StringHighlighter.highlightKeyword(
                        communityModel.acontent,
                        searchKeyword
                    )
                    myViewHolder.itemView.findViewById<TextView>(R.id.item_nomalhuida).text =
                        answerText
                }else{
                    val answerText = StringHighlighter.applyColor(
                        communityModel.acontent,
                        Color.parseColor("#777777")
                    )
                    myViewHolder.itemView.findViewById<TextView>(R.id.item_nomalhuida).text =
                        answerText
                }
            }
            /**
             * Removes any compound drawables from the answer view each time a row is bound.
             */
            myViewHolder.itemView.findViewById<TextView>(R.id.item_nomalhuida)
                .setCompoundDrawables(null, null, null, null)
            myViewHolder.itemView.findViewById<TextView>(R.id.item_huida).visibility = View.GONE
            /**
             * Saves the keyword as a type "6" record whose cid is the question id, then opens the
             * detail screen with questiontype "2". The new chip appears only after
             * loadSearchHistory runs again, which the shown code does only in onCreate.
             */
            myViewHolder.itemView.setOnClickListener {
                val nyll = EmptyStateEvent()
                nyll.setSearchType("6")
                nyll.setStr(searchKeyword)
                nyll.setCid(communityModel.qaid)
                nyll.setType("2")
                saveSearchRecord(nyll)
                context.startActivity<QuestionDetailActivity>(
                    "questionid" to communityModel.qaid,
                "questiontype" to "2")
            }
        }

    }

}
