/*
 * Loads a circle with "circle-07" and, on the first good response, builds one tab and one
 * CircleQuestionItemFragment per question type in a ViewPager2. Later responses only refresh the
 * title and notice, because the pager is built only while it has no adapter. The stored circle
 * supplies the user role that the ask and course entries pass on.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleInfo
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.fragment.version5.knowledge.CircleQuestionItemFragment
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.HttpRequest
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * A knowledge circle as its member sees it (opened with "circleId" after joining, from the VIP
 * circles, the lecturer list and a question's circle name): the circle's questions in pages of
 * CircleQuestionItemFragment (types "03" latest, "01" mine, "02" featured, "04" not yet answered, as
 * the fragment reads their counts from "circle-10"), its notice, and entries to ask, search, the circle's courses and
 * the circle info. The circle comes from "circle-07" (CircleInfo), as on CircleInfoActivity.
 */
class CircleMyQuestionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null if the extra is missing; it is still passed to every child screen and fragment.
     */
    private var circleId: String? = ""
    private var circle: CircleInfo? = null
    private val tabViews = mutableListOf<TextView>()
    private var pager: ViewPager2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_my_question_activity)
        circleId = intent?.getStringExtra("circleId")
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<View>(R.id.circle_ask)?.setOnClickListener(this)
        findViewById<View>(R.id.circle_search)?.setOnClickListener(this)
        findViewById<View>(R.id.circle_course)?.setOnClickListener(this)
        findViewById<View>(R.id.circle_info)?.setOnClickListener(this)
        pager = findViewById(R.id.circle_pager)
        loadCircle()
    }

    private fun loadCircle() {
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("circleid", circleId)
        showLoadingDialog()
        HttpRequest.post("circle-07", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, CircleInfo::class.java)
                // Only status "0" replaces circle, so a failed reload keeps the earlier one.
                if (info != null && "0" == info.status) {
                    circle = info
                    bindCircle(info)
                } else {
                    ToastUtils.show(info?.msg.takeUnless { it.isNullOrEmpty() } ?: "圈子加载失败")
                }
            }

            override fun onFailure(error: String?) {
                cancelLoadingDialog()
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    private fun bindCircle(info: CircleInfo) {
        findViewById<TextView>(R.id.title_tv)?.text = info.name
        val notice = info.noticemodel?.notice
        findViewById<TextView>(R.id.circle_notice)?.apply {
            // Hidden when the circle has no notice model or its notice is empty.
            visibility = if (StringUtils.isEmptyOrNull(notice)) View.GONE else View.VISIBLE
            text = notice
        }
        // Tabs and pages are built once; without this return, a second bind would add a duplicate
        // set of tabs to the row.
        if (pager?.adapter != null) return
        // The list order sets both the tab order and the page index: 0 latest, 1 mine, 2 featured,
        // 3 not yet answered. The last has no count here.
        val pages = listOf(
            Triple("03", "最新", info.asknum), Triple("01", "我的", info.myasknum),
            Triple("02", "精选", info.jingnum), Triple("04", "待答", null)
        )
        val fragments = mutableListOf<Fragment>()
        val tabs = findViewById<LinearLayout>(R.id.circle_tabs)
        pages.forEachIndexed { index, (type, title, count) ->
            val fragment = CircleQuestionItemFragment()
            val args = Bundle()
            args.putString("id", type)
            args.putString("circleId", circleId)
            // A null or empty count is passed as "0", as for the "04" page.
            args.putString("qanum", if (StringUtils.isEmptyOrNull(count)) "0" else count)
            args.putString("role", info.userrole)
            // Every page learns whether the circle has ended ("Y").
            args.putBoolean("ifend", "Y" == info.isend)
            fragment.arguments = args
            fragments.add(fragment)
            val tab = TextView(this)
            tab.text = title
            tab.gravity = Gravity.CENTER
            tab.textSize = 15f
            // The captured index ties each tab to its page.
            tab.setOnClickListener { pager?.currentItem = index }
            // Zero width with weight 1 splits the row equally among the four tabs.
            tabs?.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabViews.add(tab)
        }
        val adapter = BasePager2Adapter(this)
        adapter.setData(fragments)
        pager?.adapter = adapter
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Selecting a page, by swipe or by tab tap, recolors every tab so that only the
                // selected one is highlighted.
                tabViews.forEachIndexed { i, v ->
                    v.setTextColor(if (i == position) Color.parseColor("#ed5514") else Color.parseColor("#454545"))
                }
            }
        })
        // An ended circle takes no new questions.
        findViewById<View>(R.id.circle_ask)?.visibility = if ("Y" == info.isend) View.GONE else View.VISIBLE
    }

    override fun onClick(v: View?) {
        if (v == null || ClickUtils.isFastClick()) return
        // Empty when no circle has loaded yet, so ask and course then open with an empty role.
        val role = circle?.userrole ?: ""
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.circle_ask -> startActivity(
                Intent(this, KnowledgeAskActivity::class.java).putExtra("circleId", circleId).putExtra("userRole", role)
            )
            R.id.circle_search -> startActivity(Intent(this, CircleSearchActivity::class.java).putExtra("circleId", circleId))
            R.id.circle_course -> startActivity(
                Intent(this, CircleCourseActivity::class.java).putExtra("circleId", circleId).putExtra("userRole", role)
            )
            R.id.circle_info -> startActivity(Intent(this, CircleInfoActivity::class.java).putExtra("circleId", circleId))
        }
    }
}
