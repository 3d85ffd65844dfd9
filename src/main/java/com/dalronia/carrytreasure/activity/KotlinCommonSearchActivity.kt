/*
 * Runs a search screen that combines a text field, a keyword history kept in the SQLite table
 * "commsearchrecord", a row of hot words fetched from the server and a tabbed pager of result
 * fragments. onCreate reads the intent, builds the pages, opens the database, requests the hot
 * words while input stays disabled, wires the text field and then draws the history. Typing posts
 * a SearchEvent on EventBus, and a search from the keyboard saves a history row and then calls
 * search(). The activity also reacts to EmptyStateEvent, KeywordEvent and SharedElementEvent
 * through EventBus. The database must be open before loadHistory or saveRecord runs, and onDestroy
 * unregisters from EventBus and closes it.
 */
package com.dalronia.carrytreasure.activity

import android.app.SharedElementCallback
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW49
import com.dalronia.carrytreasure.fragment.commonsearch.SearchAllFragment
import com.dalronia.carrytreasure.fragment.commonsearch.SearchCommonFragment
import com.dalronia.carrytreasure.utils.MySQLiteUtils
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.FlowLayout
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MyGridView
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ActivityCacheHelper
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.CommonDialog
import unnamed.DensityUtil
import unnamed.EmptyStateEvent
import unnamed.HotWordsAdapter
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.KeywordEvent
import unnamed.ResponseCallback
import unnamed.SearchEvent
import unnamed.SensitiveWordFilter
import unnamed.ServerApi
import unnamed.SharedElementEvent
import unnamed.StringUtils
import unnamed.TabFragmentAdapter
import unnamed.ToastUtils

class KotlinCommonSearchActivity:BaseActivity(),View.OnClickListener {
    /**
     * Parsed hot-word response; it is assigned only when the server reply has status "0".
     */
    private var liveNew49: LIVENEW49? = null
    /**
     * Opened in onCreate and closed in onDestroy; every history read and write goes through it,
     * and the null-safe calls make them do nothing while it is null.
     */
    private var database: SQLiteDatabase? = null
    private var dataHelper: MySQLiteUtils.MyDataHelper? = null
    private var hotAdapter: HotWordsAdapter? = null
    /**
     * Extras from the last onActivityReenter; the exit shared-element callback reads it once and
     * then clears it.
     */
    private var reenterBundle: Bundle? = null
    /**
     * Layout manager handed over by a SharedElementEvent; the return transition looks up the
     * returning grid item in it.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var indicatorPager: IndicatorViewPager? = null

    /**
     * Tab titles for the default mode: nine titles for the all page plus the eight commonTypeIds
     * pages.
     */
    private var mainTabs: List<String> = listOf("发现","产品","课程","商品","朋友圈","资讯","资料库","话术","用户")
    /**
     * Tab titles for the "secondary" mode: four titles for the all page plus the three
     * secondaryTypeIds pages.
     */
    private var secondaryTabs: List<String> = listOf("全部","资讯","朋友圈","短视频")
    /**
     * Only the value "secondary" selects the secondary tabs; any other value, null included, uses
     * the main set.
     */
    private var searchType: String? = ""
    private var commonTypeIds: List<String> = listOf("1","3","7","8","5","12","9","2")
    private var secondaryTypeIds: List<String> = listOf("5","8","10")
    private var fragments: MutableList<Fragment> = mutableListOf()
    private var currentKeyword = ""
    /**
     * Page that is opened first in secondary mode; it is read from the intent and defaults to 0.
     */
    private var secondPosition: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kotlincommonsearch)
        // Input stays disabled until the hot-word request in dolivenew49 answers, because both of
        // its callbacks call showLoading(false).
        showLoading(true)
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.recent_search_wiper).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_wiper).setOnClickListener(this)
        // Registered before any page is created, so events posted by the pages are not missed.
        EventBus.getDefault().register(this)
        searchType = intent?.getStringExtra("searchtype")
        secondPosition = intent?.getIntExtra("secondPosition",0)
        // Must run after searchType and secondPosition are read, because it picks the tab set and
        // the start page from them.
        setupFragments()
        hotAdapter = HotWordsAdapter(this)
        findViewById<MyGridView>(R.id.search_hot_view).setAdapter(hotAdapter)
        dataHelper = MySQLiteUtils.MyDataHelper(this)
        // The database is assigned here, before loadHistory and before any search can call
        // saveRecord.
        database = dataHelper?.writableDatabase
        dolivenew49()
        init()
        loadHistory()

        // The keyboard is shown 300 ms after onCreate rather than while the activity is still
        // being created.
        handler.postDelayed(Runnable {
            KeyboardUtils.showKeyboard(findViewById(R.id.et_search))
        }, 300)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Closes the connection only if it is still open, so a database that was never opened or
        // is already closed is left alone.
        if (database?.isOpen == true)
            database?.close()
    }

    private var pendingRequest:SensitiveWordFilter? = null
    /**
     * Sends the request only when this activity is the top one, so events that arrive while
     * another screen covers it start no search.
     */
    private fun search(key: String, searchType: String) {
        val top = ActivityCacheHelper.instance.topActivity
        if (top !is KotlinCommonSearchActivity) return
        ServerApi.searchLive(this,key,searchType)
    }

    /**
     * Returns false only when a cursor exists and holds no rows; a null cursor, as happens when
     * database is null, is reported as true.
     */
    private fun hasRecord(keyword: String): Boolean {
        var hasRecord = false
        val cursor = database?.query("commsearchrecord", null, "keyword=?", arrayOf(keyword), null, null, null)
        if (cursor != null && cursor.count == 0) {
            hasRecord = false
            cursor.close()
        } else {
            hasRecord = true
            cursor?.close()
        }
        return hasRecord
    }


    override fun onClick(v: View?) {
        // Clicks that come too soon after the last one are dropped for every button handled here.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                KeyboardUtils.hideKeyboard(this)
                // Closes the keyboard first and finishes 300 ms later instead of right away.
                handler.postDelayed(Runnable {
                    finish()
                },300)
            }
            R.id.recent_search_wiper -> {
                KeyboardUtils.hideKeyboard(this)
                val builder = CommonDialog.Builder(this)
                builder.setTitle("")
                builder.setMessage("确定清空搜索历史？")
                builder.setPositiveButton("确定", DialogInterface.OnClickListener {
                    dialog, which ->
                    database?.delete("commsearchrecord",null,null) //将符合条件的数据删除
                    dialog.cancel()
                    // The panel is hidden directly, without calling loadHistory again.
                    findViewById<LinearLayout>(R.id.layout_search_history).visibility = View.GONE
                })
                builder.setNegativeButton("取消", DialogInterface.OnClickListener {
                    dialog, which ->
                    dialog.cancel()
                })
                builder.create().show()
            }
            R.id.btn_wiper -> {
                // Setting the text also runs the TextWatcher in init, which shows search_init
                // again, reloads the history and posts a SearchEvent with empty text.
                findViewById<EditText>(R.id.et_search).text = Editable.Factory.getInstance().newEditable("")
                findViewById<ImageView>(R.id.btn_wiper).visibility = View.GONE
            }
        }
    }

    private var historyItems: MutableList<EmptyStateEvent> = mutableListOf()
    /**
     * Rebuilds the history chips from every row of the table; each row is put at index 0, so the
     * chips appear in the reverse of the cursor's order.
     */
    private fun loadHistory() {
        historyItems.clear()
        val cursor = database?.query("commsearchrecord",
                null,
                null,
                null, null, null, null, null)
        while (cursor != null && cursor.moveToNext()) {
            val item = EmptyStateEvent()
            // Only these fields are read back; cid, type and isfree are written by saveRecord but
            // are not restored here.
            item.searchtype = cursor.getString(cursor.getColumnIndex("searchtype"))
            item.str = cursor.getString(cursor.getColumnIndex("keyword"))
            item.prodKey = cursor.getString(cursor.getColumnIndex("prodkey"))
            item.userId = cursor.getString(cursor.getColumnIndex("userid"))
            item.liveUid = cursor.getString(cursor.getColumnIndex("liveuid"))
            item.personId = cursor.getString(cursor.getColumnIndex("personid"))
            item.qpk = cursor.getString(cursor.getColumnIndex("qpk"))
            item.inforId = cursor.getString(cursor.getColumnIndex("inforid"))
            item.seriesId = cursor.getString(cursor.getColumnIndex("seriesid"))
            item.packageId = cursor.getString(cursor.getColumnIndex("packageid"))
            historyItems.add(0,item)
        }
        cursor?.close()

        // An empty table hides the whole history panel instead of showing an empty chip area.
        if (historyItems.size > 0) {
            findViewById<LinearLayout>(R.id.layout_search_history).visibility = View.VISIBLE
            findViewById<FlowLayout>(R.id.search_history_item).removeAllViews()
            historyItems?.forEach {
                val view = BorderTextView(this)
                view.cornerRadus = DensityUtil.dp2px(this,15.0.toFloat())
                view.strokeWidth = DensityUtil.dp2px(this,1.0.toFloat())
                view.strokeColor = R.color.color_dbdbdb
                view.contentColorResource = com.dalronia.saleshelper.R.color.white
                view.ellipsize = TextUtils.TruncateAt.MIDDLE
                view.maxLines = 1

                view.text = it.str

                view.setPadding(DensityUtil.dp2px(this,20.0.toFloat()),DensityUtil.dp2px(this,5.0.toFloat()),
                        DensityUtil.dp2px(this,20.0.toFloat()),DensityUtil.dp2px(this,5.0.toFloat()))
                view.gravity = Gravity.CENTER
                view.setTextColor(ContextCompat.getColor(this, R.color.defaultText))
                view.textSize = 14f

                // Tapping a chip fills the field, puts the cursor at the end and searches with
                // type "0"; unlike the keyboard search it saves no new record.
                view.setOnClickListener { _ ->
                    if (ClickUtils.isFastClick()){
                        return@setOnClickListener
                    }
                    findViewById<EditText>(R.id.et_search).text = Editable.Factory.getInstance().newEditable(it.str)
                    findViewById<EditText>(R.id.et_search).setSelection(it.str.length)
                    search(it.str,"0")
                }
                findViewById<FlowLayout>(R.id.search_history_item).addView(view)
            }
            findViewById<FlowLayout>(R.id.search_history_item).paddingLeft = 0
            findViewById<FlowLayout>(R.id.search_history_item).paddingTop = 0
            // The chips are limited to three lines of the flow layout.
            findViewById<FlowLayout>(R.id.search_history_item).setMaxLines(3)
            findViewById<FlowLayout>(R.id.search_history_item).setNeedBottomPadding(false)
            findViewById<FlowLayout>(R.id.search_history_item).setHorizontalSpacing(
                    28)
            findViewById<FlowLayout>(R.id.search_history_item).setVerticalSpacing(
                    30)
        } else {
            findViewById<LinearLayout>(R.id.layout_search_history).visibility = View.GONE
        }
    }

    /**
     * Draws one chip per hot word; for a null or empty list only divide_line is hidden, and
     * search_hot keeps whatever visibility it had.
     */
    private fun showHotWords(allWord: List<String>?) {
        if (allWord != null && allWord.size > 0) {
            findViewById<LinearLayout>(R.id.search_hot).visibility = View.VISIBLE
            findViewById<FlowLayout>(R.id.search_hot_item).removeAllViews()
            allWord.forEachIndexed { index, it ->
               val view = BorderTextView(this)
                view.cornerRadus = DensityUtil.dp2px(this,15.0.toFloat())
                view.strokeWidth = DensityUtil.dp2px(this,1.0.toFloat())
                view.strokeColor = R.color.color_dbdbdb
                view.contentColorResource = com.dalronia.saleshelper.R.color.white
                view.ellipsize = TextUtils.TruncateAt.MIDDLE
                view.maxLines = 1

                view.text = it
                // This one word is drawn in red, and its click opens a web page instead of
                // starting a search.
                if ("畅学会员" == it){
                    view.setTextColor(Color.parseColor("#FC3C40"))
                }else {
                    view.setTextColor(ContextCompat.getColor(this, R.color.defaultText))
                }
                // Only the first three words (index 0, 1 and 2) get the hot icon; for example, the
                // fourth word at index 3 gets none.
                if (index <=2) {
                    val drawable = ContextCompat.getDrawable(this, R.mipmap.search_hot)
                    // setCompoundDrawables draws using the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    view.setCompoundDrawables(drawable, null, null, null)
                    view.compoundDrawablePadding = DensityUtil.dp2px(this, 5.0.toFloat())
                }else {
                    view.setCompoundDrawables(null, null, null, null)
                }
                view.setPadding(DensityUtil.dp2px(this,20.0.toFloat()),DensityUtil.dp2px(this,5.0.toFloat()),
                        DensityUtil.dp2px(this,20.0.toFloat()),DensityUtil.dp2px(this,5.0.toFloat()))
                view.gravity = Gravity.CENTER
                view.textSize = 14f
                view.setOnClickListener { _ ->
                    if (ClickUtils.isFastClick()){
                        return@setOnClickListener
                    }
                    if ("畅学会员" == it){
                        // Without a stored user id the page goes through TransitionActivity
                        // carrying a LoginData; with one, the id is put into the URL and
                        // BBWebActivity opens it directly.
                        val userId = AppCacheStore.getUserId()
                        if (StringUtils.isEmptyOrNull(userId)){
                            val data = LoginData()
                            data.toNext = "bbweb"
                            data.title = "h5page"
                            data.url = ApiConfig.baseUrl+"/iweb/topVip?crid="
                            startActivity<TransitionActivity>("loginData" to data)
                        }else {
                            val userId = ApiConfig.baseUrl+"/iweb/topVip?userid=${userId}&crid="
                            startActivity<BBWebActivity>("url" to userId,"title" to "h5page")
                        }
                    }else {
                        // Other hot words behave like history chips: they fill the field, move the
                        // cursor to the end and search with type "0", without saving a record.
                        findViewById<EditText>(R.id.et_search).text = Editable.Factory.getInstance().newEditable(it)
                        findViewById<EditText>(R.id.et_search).setSelection(it.length)
                        search(it, "0")
                    }
                }
                findViewById<FlowLayout>(R.id.search_hot_item).addView(view)
            }
            findViewById<FlowLayout>(R.id.search_hot_item).paddingLeft = 0
            findViewById<FlowLayout>(R.id.search_hot_item).paddingTop = 0
            findViewById<FlowLayout>(R.id.search_hot_item).setNeedBottomPadding(false)
            findViewById<FlowLayout>(R.id.search_hot_item).setHorizontalSpacing(
                    28)
            findViewById<FlowLayout>(R.id.search_hot_item).setVerticalSpacing(
                    30)
        } else {
            findViewById<View>(R.id.divide_line).visibility = View.GONE
        }
    }

    fun init() {
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // On the keyboard search action the trimmed text is saved with the current tab
                // index as its searchtype, and then searched with type "0"; empty text saves and
                // searches nothing, but the action still counts as handled.
                EditorInfo.IME_ACTION_SEARCH -> {
                    KeyboardUtils.hideKeyboard(this)
                    val keyword = findViewById<EditText>(R.id.et_search).text.toString().trim()
                    if (!StringUtils.isEmptyOrNull(keyword)) {
                        val emptyStateEvent: EmptyStateEvent = EmptyStateEvent()
                        emptyStateEvent.searchtype = findViewById<ScrollIndicatorView>(R.id.indicator_layout).currentItem.toString()
                        emptyStateEvent.str = keyword
                        saveRecord(emptyStateEvent)
                        search(keyword, "0")
                    }
                    true
                }
                else -> false
            }
        }

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Non-empty text hides the initial panel and shows the clear button; empty or blank
            // text brings the panel back and reloads the history.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isEmpty = s?.trim()?.length == 0
                if (!isEmpty) {
                    findViewById<View>(R.id.search_init).visibility = View.GONE
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.search_init).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.GONE
                    loadHistory()
                }
                // A SearchEvent carrying the current tab index and the trimmed text is posted on
                // every change, empty text included.
                EventBus.getDefault().post(
                        SearchEvent(true,
                                findViewById<ScrollIndicatorView>(R.id.indicator_layout).currentItem.toString(),
                                "",
                                s.toString().trim()))
            }
        })

        // A grid item click only copies the word into the field and does not search; the text
        // watcher still posts a SearchEvent.
        findViewById<MyGridView>(R.id.search_hot_view).setOnItemClickListener { parent, view, position, id ->
            run {
                val data = hotAdapter?.dataList
                findViewById<EditText>(R.id.et_search).text = Editable.Factory.getInstance().newEditable(data?.get(position))
                data?.get(position)?.let { findViewById<EditText>(R.id.et_search).setSelection(it.length) }
            }

        }

        if (Build.VERSION.SDK_INT >= 22) {
            setExitSharedElementCallback(object: SharedElementCallback(){
                // When a reentry bundle is waiting, the mapped shared elements are replaced by the
                // item_img view of the grid item at the saved index. For example, index 4 maps
                // "share_view" to the image of the item at position 4. If that item view or its
                // image is not found, the default mapping stays. The bundle is then cleared, so
                // this runs once per reentry.
                override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
                    super.onMapSharedElements(names, sharedElements)
                    if (reenterBundle != null) {
                        val index = reenterBundle?.getInt("index",0)
                        var itemView: View? = null
                        if (index != null){
                            itemView = (layoutManager as? GridLayoutManager)?.findViewByPosition(index)
                        }
                        var shareview: ImageView? = null
                        if (itemView != null)
                            shareview = itemView.findViewById(R.id.item_img)
                        if (itemView != null && shareview != null) {
                            sharedElements?.clear()
                            names?.clear()
                            sharedElements?.put("share_view", shareview)
                        }
                        reenterBundle = null
                    }
                }
            })
        }
    }

    /**
     * Deletes any row with the same keyword before inserting, so each keyword is stored once and
     * the new row replaces the old one.
     */
    private fun saveRecord(emptyStateEvent: EmptyStateEvent): Unit {
        val searchKey = emptyStateEvent.str
        if (hasRecord(searchKey)) {
            database?.delete("commsearchrecord", "keyword=?", arrayOf(searchKey))
        }
        val values = ContentValues()
        values.put("searchtype", emptyStateEvent.searchtype)
        values.put("keyword", emptyStateEvent.str)
        values.put("prodkey", emptyStateEvent.prodKey)
        values.put("userid", emptyStateEvent.userId)
        values.put("liveuid", emptyStateEvent.liveUid)
        values.put("personid", emptyStateEvent.personId)
        values.put("cid", emptyStateEvent.cid)
        values.put("type", emptyStateEvent.type)
        values.put("qpk", emptyStateEvent.qpk)
        values.put("isfree", emptyStateEvent.isFree)
        values.put("inforid", emptyStateEvent.inforId)
        values.put("seriesid", emptyStateEvent.seriesId)
        values.put("packageid", emptyStateEvent.packageId)
        database?.insert("commsearchrecord", null, values)
    }


    /**
     * Asks the server for the hot words, sending the user id. Both callbacks turn loading off. A
     * reply shows hot words only when "status" is the string "0"; otherwise its "msg", if there is
     * one, is shown as a toast.
     */
    fun dolivenew49(): Unit {
        val obj = JSONObject()
        obj.put("userid",userid)
        ServerApi.postSignedAction("livenew-49", this, obj.toString(),object :  ResponseCallback {
            override fun onSuccess(data: String?) {
                showLoading(false)
                if (!StringUtils.isEmptyOrNull(data)) {
                    val dataObj = data?.let { JSONObject(it) }
                    // The status is compared as the string "0", so the hot words are shown only
                    // when the parsed value equals that string.
                    if (dataObj != null && dataObj.has("status") && "0" == dataObj.get("status")) {
                        liveNew49 = JsonParser.fromJson(data, LIVENEW49::class.java)
                        showHotWords(liveNew49?.allwordlist)
                    }else if (dataObj != null){
                        if (dataObj.has("msg")){
                            ToastUtils.show(dataObj.get("msg").toString())
                        }
                    }
                }
            }

            override fun onError(error: String?) {
                showLoading(false)
                error?.let { ToastUtils.show(it) }
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sharedElementEvent(sharedEvent: SharedElementEvent) {
        // Keeps the sender's layout manager so that a later return transition can find the item
        // view in it.
        layoutManager = sharedEvent.layoutManager
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Copies the extras into a new bundle, or stores an empty one, so reenterBundle is always
        // non-null after a reentry; with no extras the callback falls back to index 0.
        reenterBundle = data?.extras?.let { Bundle(it) } ?: Bundle()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addRecentEvent(event: EmptyStateEvent): Unit {
        // Status "ok" saves the field text with searchtype "0", whatever the event's own type, and
        // then searches with the event's searchtype. Status "empty" searches with "0" and saves
        // nothing. Any other status is ignored.
        if ("ok" == event.status) {
            KeyboardUtils.hideKeyboard(this)
            val emptyStateEvent1: EmptyStateEvent = EmptyStateEvent()
            emptyStateEvent1.searchtype = "0"
            emptyStateEvent1.str = findViewById<EditText>(R.id.et_search).text.toString().trim()
            saveRecord(emptyStateEvent1)
            search(findViewById<EditText>(R.id.et_search).text.toString().trim(), event.searchtype)
        } else if ("empty" == event.status) {
            search(findViewById<EditText>(R.id.et_search).text.toString().trim(), "0")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getKeywordEvent(event: KeywordEvent): Unit {
        // Setting the text runs the TextWatcher before the page switch below, so its SearchEvent
        // carries the tab that was current before the switch.
        val tt = Editable.Factory.getInstance().newEditable(event.keyword)
        findViewById<EditText>(R.id.et_search).text = tt
        findViewById<EditText>(R.id.et_search).setSelection(event.keyword.length)
        // Switches to the event's page without animation.
        findViewById<PointerViewPager>(R.id.mViewPager).setCurrentItem(event.position, false)
    }

    /**
     * Page 0 is always a SearchAllFragment that receives searchType. It is followed by one
     * SearchCommonFragment per type id: 3 in secondary mode and 8 otherwise, which gives 4 or 9
     * pages.
     */
    private fun setupFragments(): Unit {
        val allFragment:SearchAllFragment = SearchAllFragment()
        allFragment.arguments = bundleOf("searchtype" to searchType)
        fragments.add(allFragment)
        if ("secondary" == searchType){
            for (i in 0 until secondaryTypeIds.size){
                val commonFragment:SearchCommonFragment = SearchCommonFragment()
                commonFragment.arguments = bundleOf("type" to secondaryTypeIds[i])
                fragments.add(commonFragment)
            }
        }else {
            for (i in 0 until commonTypeIds.size){
                val commonFragment:SearchCommonFragment = SearchCommonFragment()
                commonFragment.arguments = bundleOf("type" to commonTypeIds[i])
                fragments.add(commonFragment)
            }
        }
        // 设置滚动条的样式
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).setSplitAuto(false)
        val drawableScrollBar = DrawableScrollBar(this, R.drawable.page_scroll_bar)
        drawableScrollBar.setBarWidth(DensityUtil.dp2px(this,15.0.toFloat()))
        drawableScrollBar.setBarHeight(DensityUtil.dp2px(this,3.0.toFloat()))
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).setScrollBar(drawableScrollBar)

        indicatorPager = IndicatorViewPager(findViewById<ScrollIndicatorView>(R.id.indicator_layout),
                findViewById<PointerViewPager>(R.id.mViewPager),fragments,1,supportFragmentManager)

        // The selected tab is drawn bold at 15.96 sp in #222222, and every other tab is drawn in
        // the normal style at 14 sp in #454545.
        indicatorPager?.setOnTransitionListener { tabItemView, position, selectPosition ->
            val tv = tabItemView as TextView
            if (position == indicatorPager?.currentItem){
                tv.textSize = 15.96.toFloat()
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextColor(Color.parseColor("#222222"))
            }else {
                tv.setTypeface(Typeface.DEFAULT);
                tv.textSize = 14.toFloat()
                tv.setTextColor(Color.parseColor("#454545"))
            }
        }
        // The title list must have the same length as fragments: 9 in the default mode and 4 in
        // secondary mode.
        var titles:List<String> = mainTabs
        if ("secondary" == searchType){
            titles = secondaryTabs
        }
        indicatorPager?.adapter = TabFragmentAdapter(supportFragmentManager,
                titles,fragments,this,1.14f)

        // The page limit equals the page count, so every result page is kept alive instead of
        // being rebuilt when the user swipes.
        indicatorPager?.offscreenPageLimit = fragments.size

        findViewById<PointerViewPager>(R.id.mViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every page change hides the keyboard. Outside secondary mode, pages from 1 upward
            // log the string "7-8-3-" followed by the position; for example, page 2 logs
            // "7-8-3-2".
            override fun onPageSelected(position: Int) {
                KeyboardUtils.hideKeyboard(this@KotlinCommonSearchActivity)
                if ("secondary" != searchType && position >= 1){
                    val model:MutableList<String> = mutableListOf("7","8","3")
                    ServerApi.logSimpleEvent(this@KotlinCommonSearchActivity,model[0]+"-"+model[1]+"-"+model[2]+"-"+position)
                }
            }
        })

        // Only secondary mode jumps, without animation, to the page given in the intent; the
        // default mode opens on page 0.
        if ("secondary" == searchType){
            if (indicatorPager != null) {
                indicatorPager?.setCurrentItem(secondPosition!!, false)
            }
        }
    }

    fun setCurrent(index: Int): Unit {
        // Unlike the event-driven switch in getKeywordEvent, this page change is animated.
        indicatorPager?.setCurrentItem(index, true)
    }

    fun showLoading(loading: Boolean): Unit {
        // While loading, the state view is set to 3 and the search field is disabled; afterwards
        // the state goes back to 0 and typing is allowed again.
        if (loading) {
            findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
            findViewById<EditText>(R.id.et_search).isEnabled = false
        } else {
            findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
            findViewById<EditText>(R.id.et_search).isEnabled = true
        }

    }
}
