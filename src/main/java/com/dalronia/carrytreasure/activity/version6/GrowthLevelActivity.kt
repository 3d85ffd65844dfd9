/*
 * Shows the signed-in user's growth rank screen: a pager with five fixed rank pages, a progress
 * bar, a marker under the rank labels and a three-column grid of rank rights. Five local rank
 * entries are built first. The "usergrow-01" request then fills them with the user's rank and
 * points, positions the pager, progress bar and marker, and triggers the first "usergrow-02"
 * request for rights. After that, each page switch reloads rights for that page's rank. A click in
 * the rights grid schedules one more reload on the next resume.
 */
package com.dalronia.carrytreasure.activity.version6

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version6.GrowthPagerAdapter
import com.dalronia.carrytreasure.adapter.version6.GrowthRightAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version6.GrowthInfo
import com.dalronia.carrytreasure.bean.version6.GrowthUserInfo
import com.dalronia.carrytreasure.bean.version6.GrowthRights
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_growthlevel.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ItemClickListener
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * Acts as the rights adapter's click listener, so grid clicks reach onItemClick.
 */
class GrowthLevelActivity : BaseActivity(), ItemClickListener {
    private var pagerAdapter: GrowthPagerAdapter? = null
    private var rightAdapter: GrowthRightAdapter? = null
    /**
     * Set by onItemClick and cleared by onResume after a single rights reload.
     */
    private var refreshOnResume = false
    /**
     * Progress value for the user's own rank, set after the first request returns; onPageSelected
     * shows it again when the pager returns to that rank's page.
     */
    private var currentPoints = 0f
    private var userRankList: MutableList<GrowthUserInfo>? = mutableListOf()
    /**
     * Rank string "1".."5" from the server; it is compared with the pager tag (position + 1) and
     * is sent as userRank in rights requests.
     */
    private var currentRank: String? = "1"
    /**
     * Filled from growintroduction; while it is empty, the description button shows a toast
     * instead of opening a page.
     */
    private var introUrl: String? = ""
    /**
     * Stays true until the first successful info load, so page changes caused by that load's
     * setCurrentItem don't start a second rights request.
     */
    private var initialLoad = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_growthlevel)
        // Without a user id, opens the login transition with a return marker and finishes,
        // returning before any view or request is set up.
        if (StringUtils.isEmptyOrNull(userid)){
            val data= LoginData()
            data.toNext="growthlevel"
           startActivity<TransitionActivity>("loginData" to data)
            finish()
            return
        }
        // Fills userRankList before anything else; the pager receives that list only after the
        // server response.
        initRankLevels()
        // 初始化 ViewPager 适配器
        viewpager.offscreenPageLimit = 5
        pagerAdapter = GrowthPagerAdapter(this,supportFragmentManager)
        viewpager.adapter = pagerAdapter
        viewpager.setPadding(DensityUtil.dpToPx(this,32.5f),0,DensityUtil.dpToPx(this,32.5f),0)
        viewpager.pageMargin = 40

        rightAdapter = GrowthRightAdapter(this,this)
        // Makes the pager container as wide as the screen, with height 0.68 of the width; for
        // example 1080 px wide gives 734 px tall.
        val layParmas = rl_viewpager?.layoutParams as RelativeLayout.LayoutParams
        layParmas.width = DensityUtil.screenWidth(this)
        layParmas.height = (layParmas.width * 0.68).toInt()
        RecyclerViewBinder.bind(this,
            rv_rights,
            rightAdapter,
            columnCount = 3)
        rv_rights.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = DensityUtil.dpToPx(this@GrowthLevelActivity,12f)
            }
        })

        // **核心联动逻辑**
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The page position maps to a rank tag, so position 2 gives tag "3".
            override fun onPageSelected(position: Int) {
                // 当页面切换时，更新进度条并加载该等级的权益
                val tag = (position + 1).toString()
                // These values match the currentpoints thresholds set in initRankLevels.
                val defaultValue = when (position) {
                    0 -> 0f
                    1 -> 199f
                    2 -> 1000f
                    3 -> 2000f
                    4 -> 5000f
                    else -> 0f
                }
                // 当前等级页显示实际积分，其余页显示该等级的起始积分
                val resultValue = if(tag == currentRank) currentPoints else  defaultValue
                progressBar.setStaticProgress(resultValue)
                if (!initialLoad) {
                   // The rank comes from the pager adapter, not from the computed tag.
                   loadRightsByRank(pagerAdapter?.getCurrentRank(position))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        tv_growth_back.setOnClickListener { finish() }
        tv_growth_descripe.setOnClickListener {
            if (StringUtils.isEmptyOrNull(introUrl)){
                ToastUtils.showToast("暂无等级说明")
            }else{
                startActivity<BBWebActivity>("url" to introUrl,"title" to "h5page")
            }
        }

        cv_progress.clipToOutline = false
        // On retry the state view is set to 3 and the whole info load runs again.
        ViewUtils.setRetryListener(multiStateView) {
            multiStateView?.viewState = 3
            loadGrowthInfo()
        }
        // The first load runs only after all listeners are attached, so its page selection goes
        // through onPageSelected.
        loadGrowthInfo()
    }

    // 加载用户数据
    private fun loadGrowthInfo(

    ) {
        val jsonObject= JSONObject()
        jsonObject.put("userid",userid)
        ServerApi.postSignedCommand(
            "usergrow-01",
            this@GrowthLevelActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    // The state view is reset first and then set to 1 again when the body is empty
                    // or the status isn't "0".
                    multiStateView?.viewState = 0
                    if (StringUtils.isEmptyOrNull(response)) {
                        multiStateView?.viewState = 1
                        return
                    }
                    val json = JsonParser.parser.fromJson(response, GrowthInfo::class.java)
                    if (json != null && "0" == json.status) {
                        val des= json.userGrowRank
                        // 处理成功逻辑
                        currentRank= des?.rank
                        introUrl= json.growintroduction

                        var currentIndex = 0
                        // Copies the user's rank and basispoints into every entry and marks only
                        // the entry whose currentrank equals the server rank as current, with its
                        // endtime; currentIndex ends on that entry.
                        for (index in userRankList?.indices!!) {
                            val growthUserInfo = userRankList?.get(index)
                            growthUserInfo?.rank= des?.rank
                            growthUserInfo?.basispoints= des?.basispoints
                            if (des?.rank == growthUserInfo?.currentrank){
                                growthUserInfo?.isCurrent = true
                                growthUserInfo?.endtime = des?.endtime
                                currentIndex = index
                            }else{
                                growthUserInfo?.isCurrent = false
                            }
                        }

                        // Starts from the server's basispoints; the rank branches below turn it
                        // into a position on the bar's shared point scale.
                        var enventvalue= des?.basispoints
                        var marginStart= 0
                        val lin= IntArray(2)
                        // Each branch reads the screen x of that rank's label for the marker. For
                        // ranks 2–4, a value of "0" becomes the rank threshold, and a value below
                        // the threshold has the threshold added. For example, rank "2" with "150"
                        // gives 349, while "300" stays "300".
                        when(currentRank){
                            "1"->{
                                tv_xinrui.getLocationOnScreen(lin);
                                marginStart= lin[0]
                            }
                            "2"->{
                                tv_zishen.getLocationOnScreen(lin);
                                marginStart= lin[0]
                                if ("0" == des?.basispoints){
                                    enventvalue= "199"
                                }else if(des?.basispoints?.toInt()!! < 199){
                                    enventvalue= des?.basispoints?.toInt()?.plus(199)?.toString()
                                }
                            }
                            "3"->{
                                tv_jingying.getLocationOnScreen(lin);
                                marginStart= lin[0]
                                if ("0" == des?.basispoints){
                                    enventvalue= "1000"
                                }else if(des?.basispoints?.toInt()!! < 1000){
                                    enventvalue= des?.basispoints?.toInt()?.plus(1000)?.toString()
                                }
                            }
                            "4"->{
                                tv_daka.getLocationOnScreen(lin);
                                marginStart= lin[0]
                                if ("0" == des?.basispoints){
                                    enventvalue= "2000"
                                }else if(des?.basispoints?.toInt()!! < 2000){
                                    enventvalue= des?.basispoints?.toInt()?.plus(2000)?.toString()
                                }
                            }
                            else->{
                                tv_wangpai.getLocationOnScreen(lin);
                                marginStart= lin[0]
                                enventvalue= "5000"
                            }
                        }
                        // Places the marker 30 px left of the chosen label's screen x.
                        iv_growth_curr.x= marginStart.toFloat() - 30f

                        progressBar.setProgress(enventvalue?.toFloat()!!)
                        // Stored so onPageSelected can restore this value when the user's own page
                        // is selected.
                        currentPoints= enventvalue!!.toFloat()

                        pagerAdapter?.setData(userRankList)
                        // Runs while initialLoad is still true, so the page change it fires
                        // updates only the progress bar.
                        viewpager.setCurrentItem(currentIndex,false)
                        // The first rights load uses the server rank directly; later loads come
                        // from page changes.
                        if (initialLoad) {
                            initialLoad = false
                            loadRightsByRank(des?.rank)
                        }
                    } else {
                        // A bad status shows the error state and toasts the server message when
                        // one is present.
                        multiStateView?.viewState = 1
                        json?.msg?.let { ToastUtils.showToast(it) }
                    }
                }

                override fun onFailure(response: String?) {
                    multiStateView?.viewState = 1
                }
            }
        )
    }

    /**
     * Requests the rights for the given rank, sending the user's own rank along. On success it
     * replaces the grid's data with userGrowPrerogative. An empty response, a non-"0" status or a
     * failure leaves the grid unchanged.
     */
    private fun loadRightsByRank(rank: String?) {
        val jsonObject= JSONObject()
        jsonObject.put("userid",userid)
        jsonObject.put("rank",rank)
        jsonObject.put("userRank",currentRank)
        ServerApi.postSignedCommand(
            "usergrow-02",
            this@GrowthLevelActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    if (StringUtils.isEmptyOrNull(response)) {
                        return
                    }
                    val json = JsonParser.parser.fromJson(response, GrowthInfo::class.java)
                    if (json != null && "0" == json.status) {

                        val des= json.userGrowPrerogative
                        rightAdapter?.setData(des?.toMutableList<GrowthRights?>())
                    }
                }

                override fun onFailure(response: String?) {
                }
            }
        )
    }

    /**
     * Builds the five fixed ranks in order. Each entry's currentpoints is its starting threshold
     * and nextpoints is the next threshold, so the thresholds are 0, 199, 1000, 2000 and 5000. The
     * last entry uses 5000 for both.
     */
    private fun initRankLevels() {
        val xinrui = GrowthUserInfo()
        xinrui.rankname = "新锐"
        xinrui.nextpoints ="199"
        xinrui.currentpoints = "0"
        xinrui.currentrank = "1"
        userRankList?.add(xinrui)

        val zishen = GrowthUserInfo()
        zishen.rankname = "资深"
        zishen.nextpoints = "1000"
        zishen.currentrank = "2"
        zishen.currentpoints =  "199"
        userRankList?.add(zishen)

        val jingying = GrowthUserInfo()
        jingying.rankname = "精英"
        jingying.nextpoints = "2000"
        jingying.currentrank =  "3"
        jingying.currentpoints = "1000"
        userRankList?.add(jingying)

        val daka = GrowthUserInfo()
        daka.rankname = "大咖"
        daka.nextpoints = "5000"
        daka.currentrank = "4"
        daka.currentpoints = "2000"
        userRankList?.add(daka)

        val wangpai = GrowthUserInfo()
        wangpai.rankname = "王牌"
        wangpai.nextpoints = "5000"
        wangpai.currentrank = "5"
        wangpai.currentpoints = "5000"
        userRankList?.add(wangpai)
    }
    override fun onResume() {
        super.onResume()
        if (refreshOnResume){
            // Reloads rights for whichever page is showing, then clears the flag so this happens
            // only once per click.
            loadRightsByRank(pagerAdapter?.getCurrentRank(viewpager?.currentItem!!))
            refreshOnResume=  false
        }
    }
    /**
     * Any click in the rights grid, whatever its position or data, only sets the refresh flag.
     */
    override fun onItemClick(position: Int, data: Any, v: View) {
        refreshOnResume= true
    }
}
