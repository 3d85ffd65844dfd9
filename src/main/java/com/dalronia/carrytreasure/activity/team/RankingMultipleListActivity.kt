/*
 * Shows a ranking page whose week, month and year lists are fetched by rank id and shown as pages
 * of a ViewPager2. onCreate reads "rankid", wires listeners in initView, then calls dorequest.
 * dorequest posts a signed "livenew-72" request and passes the parsed LIVENEW72 to
 * showRankingData, which builds the pages and tab labels from famouslist. Tab taps and page swipes
 * both go through setButtonColor, so the highlighted tab follows the current page. An AppBarLayout
 * offset listener feeds updateTitleBar to fade the title bar in as the header collapses.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.TargetApi
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.team.LIVENEW72
import com.dalronia.carrytreasure.fragment.team.RankingListFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

//排行榜
class RankingMultipleListActivity: BaseActivity(), View.OnClickListener {
    //页面数据
    var livenew72: LIVENEW72? = null
    /**
     * Replaced in onCreate by the intent extra, which may be null; it is sent in the request body
     * as is.
     */
    var rankid: String? = ""
    //周榜单
    var weekRanking: RankingListFragment? = null
    //月榜单
    var monthRanking: RankingListFragment? = null
    //年榜单
    var yearRanking: RankingListFragment? = null
    //viewpage的数据
    var listFragment: MutableList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_multiple_list)
        val intent= intent
        rankid = intent?.getStringExtra("rankid")
        // Listeners, including the state view retry click, are registered before the first request
        // goes out.
        initView()
        dorequest()
    }

    //请求接口
    fun dorequest() {
        val stateView = findViewById<MultiStateView>(R.id.multiStateView)
        // The state view is set to 3 before the call, 0 when any response arrives and 1 on
        // failure.
        stateView?.setViewState(3)
        val map = JSONObject()
        map.put("userid", userid)
        map.put("rankid", rankid)
        ServerApi.postSignedAction("livenew-72",  this,map.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                val stateView = findViewById<MultiStateView>(R.id.multiStateView)
                // Switches to state 0 on every successful response, even an empty body or a
                // non-"0" status, so those cases only show a toast or nothing.
                stateView?.setViewState(0)
                if (!StringUtils.isEmptyOrNull(data)) {
                    val mm = JSONObject(data!!)
                    // Status is checked on the raw JSON before parsing. A non-"0" status shows
                    // "msg" if present; otherwise it is silently ignored.
                    if (mm.has("status") && "0" == mm.getString("status")) {
                        livenew72 = JsonParser.fromJson(data, LIVENEW72::class.java)
                        if (livenew72 != null) {
                            if ("0" == livenew72?.status) {
                                showRankingData(livenew72)
                            } else {
                                livenew72?.msg?.let { ToastUtils.show(it) }
                            }

                        }
                    } else {
                        if (mm.has("msg")) {
                            val msg = mm.getString("msg")
                            ToastUtils.show(msg)
                        }
                    }
                }
            }

            override fun onFailure(response: String?) {
                val stateView = findViewById<MultiStateView>(R.id.multiStateView)
                stateView?.setViewState(1)
            }
        })
    }

    //监听topview，实现渐变
    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        /**
         * The offset is 0 when fully expanded and grows negative as the bar collapses; abs turns
         * it into a scroll distance, e.g. -180 becomes 180.
         */
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            val abs = Math.abs(verticalOffset)
            updateTitleBar(abs)
        }
    }

    /**
     * Registered on the AppBarLayout in initView.
     */
    var offsetListener: AppBarOffsetListener? = null
    /**
     * 根据滚动距离改变标题栏的颜色和图标
     *
     * @param scrollY 滚动距离
     */
    @TargetApi(19)
    fun updateTitleBar(scrollY: Int) {
        val topTitle = findViewById<TextView>(R.id.top_title)
        val top_line = findViewById<View>(R.id.top_line)
        val head_layout = findViewById<RelativeLayout>(R.id.head_layout)
        val btn_back = findViewById<ImageView>(R.id.btn_back)
        val direct_home_top_right = findViewById<ImageView>(R.id.direct_home_top_right)
        // There are three bands. Below 125, the background alpha is scrollY*2, so 60 gives 120,
        // and the title is fully transparent. From 125 to 249, the background is opaque and the
        // title alpha is (scrollY-125)*2, so 200 gives 150. From 250 up, both are opaque. Both
        // formulas stay below 256.
        if (scrollY >= 250) {
            topTitle.setTextColor(Color.argb(255, 69, 69, 69))
            head_layout.setBackgroundColor(Color.argb(255, 255, 255, 255))
        } else if (scrollY >= 125) {
            head_layout.setBackgroundColor(Color.argb(255, 255, 255, 255))
            topTitle.setTextColor(Color.argb((scrollY - 125) * 2, 69, 69, 69))
            top_line.visibility = View.VISIBLE
        } else {
            head_layout.setBackgroundColor(Color.argb(scrollY * 2, 255, 255, 255))
            topTitle.setTextColor(Color.argb(0, 69, 69, 69))
            top_line.visibility = View.GONE
        }
        // Icons switch from the white set to the dark set at the same 125 point where the
        // background becomes opaque.
        if (scrollY >= 125) {
            direct_home_top_right.setImageResource(R.mipmap.xinxi2_zhibo)
            btn_back.setImageResource(R.mipmap.all_back)
        } else {
            direct_home_top_right.setImageResource(R.mipmap.xinxi_zhibo)
            btn_back.setImageResource(R.mipmap.all_back_white)
        }
    }

    //处理数据
    fun showRankingData(info: LIVENEW72?) {
        if (info != null) {
            val topTitle = findViewById<TextView>(R.id.top_title)
            topTitle?.text = info.rankname
            val previewImg = findViewById<ImageView>(R.id.preview_img)
            ImageLoader.load(info.ranktopimg, R.color.color_f7f7f7, previewImg)

            val itemTime = findViewById<TextView>(R.id.item_time)
            itemTime?.text = "最近更新：" + info.updatetime

            // Each fragment gets its own Bundle with a "type" key and the whole info object, so
            // all three can read the shared page data.
            val bundle = Bundle()
            bundle.putString("type", "week")
            bundle.putSerializable("info", info)
            weekRanking = RankingListFragment()
            weekRanking?.arguments = bundle

            val monthArgs = Bundle()
            monthArgs.putString("type", "month")
            monthArgs.putSerializable("info", info)
            monthRanking = RankingListFragment()
            monthRanking?.arguments = monthArgs

            val yearArgs = Bundle()
            yearArgs.putString("type", "year")
            yearArgs.putSerializable("info", info)
            yearRanking = RankingListFragment()
            yearRanking?.arguments = yearArgs

            // One list hides the whole tab menu and adds only the matching page. Two lists hide
            // the year tab and label the week and month slots in list order. Three lists label all
            // slots in list order, but the pages are always added as week, month, year. Any other
            // size, including null, adds no page, and a name other than the three listed adds no
            // page for that slot.
            when (info.famouslist?.size){
                1 -> {
                    val menu_layout = findViewById<LinearLayout>(R.id.menu_layout)
                    menu_layout.visibility = View.GONE
                    when (info.famouslist?.get(0)?.listname) {
                        "周榜" -> {
                            listFragment.add(weekRanking!!)
                        }
                        "月榜" -> {
                            listFragment.add(monthRanking!!)
                        }
                        "年榜" -> {
                            listFragment.add(yearRanking!!)
                        }
                    }
                }
                2 -> {
                    //只有两个榜单的情况下，展示为2个按钮
                    val year_layout = findViewById<RelativeLayout>(R.id.year_layout)
                    year_layout.visibility = View.GONE
                    val week_tv = findViewById<TextView>(R.id.week_tv)
                    val listname1 = info.famouslist?.get(0)?.listname
                    when (listname1) {
                        "周榜" -> {
                            listFragment.add(weekRanking!!)
                        }
                        "月榜" -> {
                            listFragment.add(monthRanking!!)
                        }
                        "年榜" -> {
                            listFragment.add(yearRanking!!)
                        }
                    }
                    week_tv.text = listname1
                    val month_tv = findViewById<TextView>(R.id.month_tv)
                    val listname2 = info.famouslist?.get(1)?.listname
                    when (listname2) {
                        "周榜" -> {
                            listFragment.add(weekRanking!!)
                        }
                        "月榜" -> {
                            listFragment.add(monthRanking!!)
                        }
                        "年榜" -> {
                            listFragment.add(yearRanking!!)
                        }
                    }
                    month_tv.text = listname2
                }
                // Tab positions 0 to 2 map straight to pager positions 0 to 2.
                3 -> {
                    //全部都返回的时候，依次显示
                    val week_tv = findViewById<TextView>(R.id.week_tv)
                    week_tv.text = info.famouslist?.get(0)?.listname
                    val month_tv = findViewById<TextView>(R.id.month_tv)
                    month_tv.text = info.famouslist?.get(1)?.listname
                    val year_tv = findViewById<TextView>(R.id.year_tv)
                    year_tv.text = info.famouslist?.get(2)?.listname
                    listFragment.add(weekRanking!!)
                    listFragment.add(monthRanking!!)
                    listFragment.add(yearRanking!!)
                }
            }

            // A new adapter is created each time data arrives and is given the full listFragment.
            val mAdapter = BasePager2Adapter(this)
            val viewpage= findViewById<ViewPager2>(R.id.viewpage)
            viewpage.adapter = mAdapter
            mAdapter.setData(listFragment)
        }
    }
    //实现点击
    fun initView() {
        // A limit of 3 keeps all of the at most three pages alive, so switching tabs does not
        // recreate a fragment.
        findViewById<ViewPager2>(R.id.viewpage).offscreenPageLimit = 3
        findViewById<ViewPager2>(R.id.viewpage).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Swiping pages updates the tab highlight through the same path as a tap.
            override fun onPageSelected(position: Int) {
                setButtonColor(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        offsetListener= AppBarOffsetListener()
        findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(offsetListener)
        val stateView = findViewById<MultiStateView>(R.id.multiStateView)
        // Clicks on the state view reach onClick, where the multiStateView id triggers a new
        // request.
        ViewUtils.bindStateClick(stateView, this)
        findViewById<RelativeLayout>(R.id.week_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.month_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.year_layout).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.direct_home_top_right).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        //设置点击事件
        if (ClickUtils.isFastClick()) {
            return
        }
        when(view?.id){
            R.id.week_layout -> {
                setButtonSelect(0)
            }
            R.id.month_layout -> {
                setButtonSelect(1)
            }
            R.id.year_layout -> {
                setButtonSelect(2)
            }
            R.id.multiStateView -> {
                dorequest()
            }
            R.id.direct_home_top_right -> {
                // livenew72 is null until a response succeeds, so before then this tap does
                // nothing; an empty rule link is skipped as well.
                if (!TextUtils.isEmpty(livenew72?.ruleh5)) {
                        startActivity<BBWebActivity>("url" to livenew72?.ruleh5)
                }
            }
            R.id.btn_back -> {
                finish()
            }
            else -> {}
        }
    }

    //切换的时候，颜色也跟着切换
    fun setButtonColor(position: Int) {
        // All three tabs are first reset to grey with their underline hidden, then only the one at
        // position is highlighted. A position outside 0..2 leaves all three grey.
        findViewById<TextView>(R.id.week_tv).setTextColor(Color.parseColor("#666666"));
        findViewById<TextView>(R.id.month_tv).setTextColor(Color.parseColor("#666666"));
        findViewById<TextView>(R.id.year_tv).setTextColor(Color.parseColor("#666666"));
        findViewById<TextView>(R.id.week_line).visibility = View.GONE
        findViewById<TextView>(R.id.month_line).visibility = View.GONE
        findViewById<TextView>(R.id.year_line).visibility = View.GONE
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.week_tv).setTextColor(Color.parseColor("#FF5A52AF"))
                findViewById<TextView>(R.id.week_line).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.month_tv).setTextColor(Color.parseColor("#FF5A52AF"))
                findViewById<TextView>(R.id.month_line).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.year_tv).setTextColor(Color.parseColor("#FF5A52AF"))
                findViewById<TextView>(R.id.year_line).visibility = View.VISIBLE
            }
        }
    }

    //这部分会被点击所调用
    fun setButtonSelect(position: Int) {
        // The colour is set directly as well as through the page change callback. This keeps the
        // tab in step even when the selected page is already current and no callback fires.
        when (position) {
            0 -> {
                setButtonColor(0)
                findViewById<ViewPager2>(R.id.viewpage).currentItem = 0
            }
            1 -> {
                setButtonColor(1)
                findViewById<ViewPager2>(R.id.viewpage).currentItem = 1
            }
            2 -> {
                setButtonColor(2)
                findViewById<ViewPager2>(R.id.viewpage).currentItem = 2
            }
        }
    }


}
