/*
 * Shows the signed-in user's visitors in tabs, one tab for each visitor type the server returns.
 * Without a user id, onCreate opens TransitionActivity with a LoginData carrying the target name
 * and the requested tab, then finishes. Otherwise it styles the tab indicator, logs an event when
 * a page is selected, and calls requestData. The server reply builds one VisitorFragment for each
 * type and binds the pager. Only after that binding is the tab from the "position" extra selected.
 */
package com.dalronia.carrytreasure.activity.version5

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version8.VisitorTypeModel
import com.dalronia.carrytreasure.fragment.version8.VisitorFragment
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_myvisitor.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TabFragmentAdapter

/**
 * Tab titles and pages exist only after requestData succeeds, so indicatorHelper stays null until
 * then.
 */
class MyVisitorActivity : BaseActivity(), View.OnClickListener {
    var indicatorHelper: IndicatorViewPager? = null
    private var position: Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myvisitor)
        // A missing "position" extra falls back to the first tab, index 0.
        position = if (this.intent?.hasExtra("position")!!) {
            this.intent?.getIntExtra("position", 0)
        } else {
            0
        }
        // userid comes from BaseActivity; the early return stops a finishing activity from
        // inflating tabs or sending a request.
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginData = LoginData()
            loginData.toNext = "myvisitor"
            // The requested tab index travels with the login data so it is not lost on the
            // redirect.
            loginData.flag = position
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
            return
        }
        title_tv.text = "我的访客"
        btn_back.setOnClickListener(this)
        indicator_layout.setSplitAuto(false)
        val drawableScrollBar = DrawableScrollBar(this, R.drawable.page_scroll_bar2)
        drawableScrollBar.setBarWidth(DensityUtil.dip2px(this, 20f))
        drawableScrollBar.setBarHeight(DensityUtil.dip2px(this, 3f))
        indicator_layout.setScrollBar(drawableScrollBar)
        // The indicator calls this for each tab view during transitions, so tab styling follows
        // selection changes.
        indicator_layout.setOnTransitionListener { textView, i, v ->
            updateTabStyle(textView, i, v)
        }
        viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Only tab indices 0 to 3 log an event; any later tab logs nothing.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> ServerApi.logSimpleEvent(this@MyVisitorActivity, "8-0-8-3")
                    1 -> ServerApi.logSimpleEvent(this@MyVisitorActivity, "8-0-8-0")
                    2 -> ServerApi.logSimpleEvent(this@MyVisitorActivity, "8-0-8-1")
                    3 -> ServerApi.logSimpleEvent(this@MyVisitorActivity, "8-0-8-2")
                }
            }
        })
        requestData()
    }

    /**
     * Posts the user id as the signed "tool-14" command. An empty or null response, a failed
     * parse, a false success flag or an empty type list leaves the pager without an adapter.
     * Failures are ignored, so the screen stays without tabs.
     */
    fun requestData() {
        val js = JSONObject()
        js.put("userid", userid)
        ServerApi.postSignedCommand("tool-14", this, js.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                if (StringUtils.isEmptyOrNull(response))
                    return
                val mode = JsonParser.fromJson(
                    response,
                    VisitorTypeModel::class.java
                )
                val success = mode?.isSuccess
                // A parsed model with no success flag, or a failed parse, is treated as failure.
                if (success == true){
                    val visitortypelist = mode.visitortypelist
                    val ITitles = ArrayList<String>()
                    val ifragments =
                        ArrayList<Fragment>()
                    // Titles and fragments are appended in the same loop, so index i in ITitles
                    // labels index i in ifragments.
                    visitortypelist?.takeIf { it.isNotEmpty() }?.let {
                        for (i in it.indices){
                            val visitorType = it[i]
                            val name = visitorType?.name
                            ITitles.add(name!!)
                            val fragment = VisitorFragment()
                            val bundle = Bundle()
                            // Each tab's fragment receives its type through the "type" argument.
                            bundle.putString("type",visitorType.type)
                            fragment.arguments = bundle
                            ifragments.add(fragment)
                        }
                        indicatorHelper = IndicatorViewPager(indicator_layout,viewPager,ifragments,1,supportFragmentManager)
                        val adapter = TabFragmentAdapter(supportFragmentManager,ITitles,ifragments,this@MyVisitorActivity,1.06f)
                        indicatorHelper?.setAdapter(adapter)
                        // The offscreen limit is the tab count, so no type page falls outside the
                        // retained range. With three types it is 3.
                        indicatorHelper?.setPageOffscreenLimit(ifragments.size)
                        // Selection waits until the adapter is set, because before that there are
                        // no pages to select; false skips the scroll animation.
                        indicatorHelper?.setCurrentItem(position!!,false)
                        indicatorHelper?.setOnIndicatorPageChangeListener(object : IndicatorViewPager.OnIndicatorPageChangeListener{
                            override fun onPageSelected(position: Int, prePosition: Int) {

                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }
                        })
                    }
                }
            }
            override fun onFailure(error: String?) {

            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    /**
     * Styling depends only on whether position equals the indicator's current item, so a tab
     * switches fully between the two looks. The current tab is bold, in the highlight colour and
     * at 15.9; every other tab is regular, grey and at 15.
     */
    private fun updateTabStyle(view: View, position: Int, selectPercent: Float) {
        val textView = view as TextView
        val indicatorView: ScrollIndicatorView? = indicator_layout
        if (indicatorView != null && position == indicatorView.currentItem) {
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.setTextColor(Color.parseColor("#ed5514"))
            textView.textSize = 15.9f
        } else {
            textView.typeface = Typeface.DEFAULT
            textView.setTextColor(Color.parseColor("#454545"))
            textView.textSize = 15f
        }
    }
}
