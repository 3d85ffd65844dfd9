/*
 * Shows a study-time leaderboard. It fetches the full ranked list for the selected period ("week"
 * or "all") from the server and fills a header with the current user's own rank, time and avatar.
 * The list is then shown 15 entries at a time as the user scrolls to the bottom. request() refills
 * dataList and totalPage, and scheduleLoadMore() slices further pages out of that same list using
 * pagenum. Tab clicks reset pagenum to 1 before requesting again, and a missing userid sends the
 * user to the login transition screen instead.
 */
package com.dalronia.carrytreasure.activity.version6

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.version6.StudyAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version6.StudyRankInfo
import com.dalronia.carrytreasure.bean.version6.UserRankModel
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_studyrank.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class StudyRankActivity: BaseActivity() {
    /**
     * Created in onCreate only when a userid exists; shows the pages sliced so far.
     */
    var adapter: StudyAdapter? = null
    /**
     * Ceiling of dataList size over pageSize, recomputed on each successful response.
     */
    var totalPage = 0
    /**
     * Main-looper handler used only to delay load-more; its callbacks are cleared in onDestroy.
     */
    var handler: Handler? = null
    /**
     * 1-based count of pages already handed to the adapter; it grows on every bottom-of-scroll
     * event.
     */
    var pagenum  = 1
    /**
     * Holds the entire ranking from the last response; paging never goes back to the server.
     */
    var dataList: List<UserRankModel>? = ArrayList()
    private var pageSize = 15
    /**
     * Sent as the "type" field; showWeekRank and showAllRank switch it between "week" and "all".
     */
    private var type = "week"
    fun request() {
        multiStateView?.setViewState(3)
        val jsonObject = JSONObject()
        jsonObject.put("userid",userid)
        jsonObject.put("type",type)
        // Posts userid and type as a JSON body; every outcome ends by setting a multiStateView
        // state.
        ServerApi.post("livenew-162", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                multiStateView?.setViewState(0)
                if (StringUtils.isEmptyOrNull(response))
                    multiStateView?.setViewState(1)
                else {
                    val bean = JsonParser.fromJson(response, StudyRankInfo::class.java)
                    if ("0" == bean?.status) {
                        val rankmodel = bean.rankmodel
                        bindUserRank(rankmodel)
                        dataList = bean.ranklist
                        // Ceiling division, e.g. 32 entries: 32 / 15 = 2, remainder 2, so
                        // totalPage becomes 3.
                        totalPage = dataList?.size!! / pageSize
                        if (dataList?.size!! % pageSize != 0) {
                            totalPage++
                        }
                        if (totalPage > 1) {
                            val resList = mutableListOf<UserRankModel>()
                            // pagenum is 1 after onCreate or a tab switch, so this takes indices 0
                            // to 14.
                            val indexEnd = pagenum * pageSize
                            for (i in 0 until indexEnd) {
                                resList.add(dataList?.get(i)!!)
                            }
                            adapter?.setData(resList)
                        } else {
                            // A list that fits in one page, or is empty, is shown whole.
                            adapter?.setData(dataList?.toMutableList())
                        }
                        // State 2 is the empty view customised in onCreate; a null adapter falls
                        // through to state 0.
                        if (adapter != null && adapter!!.itemCount == 0)
                            multiStateView?.setViewState(2)
                        else
                            multiStateView?.setViewState(0)
                    } else {
                        // A non-"0" status shows the server message, if any, and switches to state
                        // 1.
                        bean?.msg?.let { ToastUtils.show(it) }
                        multiStateView?.setViewState(1)
                    }
                }
            }

            override fun onError(error: String?) {
                multiStateView?.setViewState(1)
            }
        })
    }

    /**
     * Fills the header from the user's own entry; a null rankmodel makes every field fall back to
     * its placeholder.
     */
    fun bindUserRank(rankmodel: UserRankModel?) {
        if (StringUtils.isEmptyOrNull(rankmodel?.sort)) {
            tv_rank_num.text = "暂未上榜"
        } else {
            tv_rank_num.text = rankmodel?.sort
        }
        if (StringUtils.isEmptyOrNull(rankmodel?.time)) {
            tv_study_time.text = "暂无"
        } else {
            val time = "${StringUtils.formatWanWithUnit(rankmodel?.time,"w")}小时"
            val span2 = SpannableString(time)
            // The span starts at the 小 of the appended unit, e.g. "12小时" gives index 2, so only
            // the unit text is resized to 15dp.
            val index = time.indexOf("小")
            span2.setSpan(AbsoluteSizeSpan(DensityUtil.dp2px(this, 15F)), index, span2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tv_study_time.text = span2
        }
        // Passes headurl as-is with user_card_head as the placeholder drawable.
        ImageLoader.loadImage(rankmodel?.headurl, R.drawable.user_card_head,cv_userhead)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_studyrank)
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginData = LoginData()
            // Tags the login request with "studyrank" before leaving; this activity finishes right
            // after.
            loginData.toNext = "studyrank"
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
        } else {
            title_tv.text = "学习排行榜"
            btn_back.setOnClickListener { finish() }
            handler = Handler(Looper.getMainLooper())
            //设置刷新进度条样式
            loadingMore.setProgressStyle(7)
            loadingMore.setFooterContentColor("#c75c18")
            adapter = StudyAdapter(this, userid)
            RecyclerViewBinder.bind(this, xrecycleview, adapter)
            // Adds a 10dp top gap above the item at layout position 0 only.
            xrecycleview?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.top = DensityUtil.dp2px(this@StudyRankActivity, 10F)
                    }
                }
            })
            // Customises the view for state 2, the state request() sets when the adapter ends up
            // empty.
            multiStateView?.getView(2)?.run {
                findViewById<ImageView>(R.id.img_hint).setImageResource(R.mipmap.growth_detail_kong)
                val tvHint = findViewById<TextView>(R.id.tv_hint)
                tvHint.text = "本周暂无上榜用户"
                tvHint.setTextColor(Color.parseColor("#666666"))
            }
            // Retry shows state 3 and repeats the same request with the current type.
            ViewUtils.setOnRetryClick(multiStateView) {
                multiStateView?.setViewState(3)
                request()
            }
            nestedScrollView?.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
                // scrolled to the very bottom of the content
                val isBottom = scrollY == nestedScrollView?.getChildAt(0)?.measuredHeight!! - nestedScrollView?.measuredHeight!!
                nestedScrollView.stopNestedScroll()
                if (isBottom) {
                    loadingMore.visibility = View.VISIBLE
                    loadingMore.setState(0)
                    // Incremented before scheduling, so scheduleLoadMore sees the page number to
                    // append.
                    pagenum++
                    scheduleLoadMore()
                }
            }
            tv_week.setOnClickListener { showWeekRank() }
            tv_month.setOnClickListener { showAllRank() }
            request()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending load-more callbacks so none runs after destroy.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Highlights tv_month and dims tv_week, then reloads from page 1 at the top of the scroll
     * view.
     */
    fun showAllRank() {
        pagenum = 1
        nestedScrollView.scrollTo(0, 0)
        tv_week.setContentColorResource("#00000000")
        tv_week.setTextColor(Color.parseColor("#ff3a14"))
        tv_month.setContentColorResource("#ff6637")
        tv_month.setTextColor(Color.parseColor("#ffffff"))
        type = "all"
        request()
    }
    /**
     * Mirror of showAllRank: highlights tv_week and requests the "week" ranking.
     */
    fun showWeekRank() {
        pagenum = 1
        nestedScrollView.scrollTo(0, 0)
        tv_week.setContentColorResource("#ff6637")
        tv_week.setTextColor(Color.parseColor("#ffffff"))
        tv_month.setContentColorResource("#00000000")
        tv_month.setTextColor(Color.parseColor("#ff3a14"))
        type = "week"
        request()
    }
    /**
     * After 200ms, appends page pagenum from dataList. With 32 entries (totalPage 3), pagenum 2
     * appends indices 15 to 29. pagenum 3 appends the remainder, 30 to 31. pagenum 4 or later only
     * sets the footer state to 2.
     */
    fun scheduleLoadMore() {
        handler?.postDelayed({
            loadingMore.visibility = View.INVISIBLE
            if (pagenum<totalPage){
                val indexEnd = pagenum * pageSize
                val resList = mutableListOf<UserRankModel>()
                for (i in (pagenum-1)*pageSize until indexEnd) {
                    dataList?.get(i)?.let { resList.add(it) }
                }
                adapter?.addData(resList)
            }else if (pagenum==totalPage){
                val indexStart = (pagenum-1)*pageSize
                val resList = mutableListOf<UserRankModel>()
                for (i in indexStart until dataList?.size!!) {
                    dataList?.get(i)?.let { resList.add(it) }
                }
                adapter?.addData(resList)
            }else{
                loadingMore.setState(2)
            }
        }, 200)
    }
}
