/*
 * Lets the user pick up to 20 courses for a team from three tabs (free, paid, collections) and
 * from a keyword search, then sends the picks on to TeamTrainLessonCreateActivity. The picks live
 * in the static selectedCourses list, which initView seeds from the intent and the EventBus
 * handlers change or redraw. After each change the handlers refresh the count label and both
 * adapters, then post a "TeamCourse" update. Search goes through requestSearchData, which pages
 * with currentpage on the "team-08" request. Registering with EventBus in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.dalronia.carrytreasure.activity.team

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.team.TeamCourseAdapter
import com.dalronia.carrytreasure.bean.team.Team08Info
import com.dalronia.carrytreasure.bean.team.TeamCourse
import com.dalronia.carrytreasure.fragment.team.AggregationFragment
import com.dalronia.carrytreasure.fragment.team.ChoiceTrainFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.ColorBar
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.ScrollBar
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_choice_course_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ColorTransition
import unnamed.RecyclerViewBinder
import unnamed.PageActionEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TabFragmentAdapter
import unnamed.TeamCourseSelectEvent
import unnamed.ToastUtils
import unnamed.ViewUtils
import java.io.Serializable

/**
 *@Description 添加课程页面：从免费、付费、合辑及搜索结果中选择课程
 */
class TeamChoiceCourseActivity : BaseActivity(), View.OnClickListener {
    /**
     * Zero-based page of search results: 0 means a fresh search (loading state, results replaced),
     * and higher values append to the results.
     */
    var currentpage: Int = 0
    /**
     * Read from the intent in initView and handed on unchanged, with mActionType, when the
     * complete button is pressed.
     */
    var mTeamId: String? = null
    var mActionType: String? = null
    var freeFragment: Fragment? = null
    var payFragment: Fragment? = null
    var aggregationFragment: Fragment? = null
    var indicatorViewPager: IndicatorViewPager? = null

    /**
     * Backs the picked-course strip choose_list_view, while mSearchAdapter backs the search
     * results.
     */
    var mChoiceAdapter: TeamCourseAdapter? = null
    var mSearchAdapter: TeamCourseAdapter? = null

    /**
     * Trimmed text of the search box, captured per request so that replies for an older keyword
     * can be told apart.
     */
    var mKeyWord: String = ""
    /**
     * Tab titles, in the same order as fragmentList. Their count also sets the offscreen page
     * limit.
     */
    var list: List<String> = listOf("免费", "付费", "合辑")
    var fragmentList: MutableList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_course_layout)
        EventBus.getDefault().register(this)
        // Runs before the adapter below reads selectedCourses, because it replaces that list with
        // the intent's LIST extra when one is present.
        initView()
        val bundleFree = Bundle()
        // The "ispay" value, "0" here and "1" below, is what tells the two ChoiceTrainFragment
        // tabs apart.
        bundleFree.putString("ispay", "0")
        freeFragment = ChoiceTrainFragment().apply {
            arguments = bundleFree
        }

        val bundlePay = Bundle()
        bundlePay.putString("ispay", "1")
        payFragment = ChoiceTrainFragment().apply {
            arguments = bundlePay
        }

        val aggregateBundle = Bundle()
        aggregationFragment = AggregationFragment().apply {
            arguments = aggregateBundle
        }
        // The order of adds must match the titles in list, or tabs get the wrong labels.
        fragmentList.add(freeFragment!!)
        fragmentList.add(payFragment!!)
        fragmentList.add(aggregationFragment!!)

        mChoiceAdapter = TeamCourseAdapter(this, supportFragmentManager)
        // The count label is set only when picks already exist, for example when a caller passed a
        // non-empty LIST.
        selectedCourses?.let {
            if (it.size > 0) {
                if (tv_select_num != null) tv_select_num.text = "已选课程" + selectedCourses?.size + "节"
                //课程更新
                mChoiceAdapter?.updateCourses(selectedCourses as MutableList<TeamCourse>)
            }
        }
        RecyclerViewBinder.initRecyclerView(this, choose_list_view, mChoiceAdapter)

        mSearchAdapter = TeamCourseAdapter(this@TeamChoiceCourseActivity, supportFragmentManager)
        RecyclerViewBinder.initXRecyclerView(this, recycler_search, mSearchAdapter)
        // The search list pages only through load-more, so pull-to-refresh is turned off.
        recycler_search.setPullRefreshEnabled(false)
        recycler_search.setRefreshing(false)
        recycler_search.loadingMoreProgressStyle = 0
        indicator_layout.setBackgroundColor(Color.WHITE)
        indicator_layout.splitAuto = true
        // The tab underline is a 2dp bar, 40dp wide, at the bottom, in the same color as the
        // selected tab text.
        val slideBar = ColorBar(this, Color.parseColor("#5B52B5"), DensityUtil.dp2px(this, 2F), ScrollBar.Gravity.BOTTOM)
        slideBar.setWidth(DensityUtil.dp2px(this, 40F))
        indicator_layout.scrollBar = slideBar
        val selectColor = Color.parseColor("#5B52B5")
        val unSelectColor = Color.parseColor("#333333")
        indicator_layout.onTransitionListener = ColorTransition().setColor(selectColor, unSelectColor)

        // With a limit of 3 and only three pages, every tab fragment stays alive while switching.
        viewPager.setOffscreenPageLimit(list.size)
        indicatorViewPager = IndicatorViewPager(
            indicator_layout, viewPager,
            fragmentList, 1, supportFragmentManager
        )
        indicatorViewPager?.setAdapter(
            TabFragmentAdapter(
                supportFragmentManager,
                list, fragmentList, this, 1.0f
            )
        )
        indicatorViewPager?.setCurrentItem(0, false)
    }

    fun initView() {
        mTeamId = intent?.getStringExtra(IntentKeys.TEAM_ID)
        mActionType = intent?.getStringExtra(IntentKeys.ACTION_TYPE)
        // A LIST extra that is not a MutableList becomes null through as?, and the event handlers
        // then return early.
        if (intent?.hasExtra(IntentKeys.LIST)!!) {
            val courseList = intent?.getSerializableExtra(IntentKeys.LIST)
            selectedCourses = courseList as? MutableList<TeamCourse>
        }
        btn_append_complete?.setOnClickListener(this)
        ll_select_num?.setOnClickListener(this)
        // Load-more asks for the next page with the keyword still in mKeyWord.
        recycler_search?.setLoadingListener {
            currentpage++
            requestSearchData()
        }
        et_search?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mKeyWord = s.toString().trim()
                // Clearing the box hides the search overlay and sends no request, so the tabs show
                // again.
                if (StringUtils.isEmpty(mKeyWord)) {
                    if (multiStateView != null) multiStateView.visibility = View.GONE
                } else {
                    if (multiStateView != null) multiStateView.visibility = View.VISIBLE
                    // Every non-empty keystroke restarts from page 0 and sends a request; a late
                    // reply for an older keyword is dropped in requestSearchData.
                    currentpage = 0
                    requestSearchData()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Delivered on the main thread, so the view updates below can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateChoice(event: TeamCourseSelectEvent) {
        // Only events with an empty type are handled. A tap toggles the course: with 20 picked, a
        // new course shows the toast and changes nothing, while tapping one of the 20 removes it
        // and leaves 19.
        if (StringUtils.isEmpty(event.type)) {
            if (selectedCourses == null) return
            if (selectedCourses!!.contains(event.course))
                selectedCourses?.remove(event.course)
            else {
                if (selectedCourses != null && selectedCourses!!.size >= 20) {
                    ToastUtils.show("最多选择20节课~")
                    return
                }
                selectedCourses?.add(event.course!!)
            }
            if (tv_select_num != null) tv_select_num.text = "已选课程" + selectedCourses?.size +"节"
            //课程更新
            mChoiceAdapter?.updateCourses(selectedCourses as MutableList<TeamCourse>)
            // The search list is redrawn with no new data, so its rows reflect the new selection.
            mSearchAdapter?.notifyDataSetChanged()
            // updateAggregationChoice in this class ignores this post, since it only reacts to
            // type "TeamCourseAggregation".
            EventBus.getDefault().post(PageActionEvent("TeamCourse", "update"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAggregationChoice(event: PageActionEvent) {
        // Unlike updateChoice, this handler does not change the list. It only redraws from what
        // selectedCourses holds now.
        if ("TeamCourseAggregation" == event.type && "update" == event.action) {
            if (selectedCourses == null) return
            if (tv_select_num != null) tv_select_num.text = "已选课程" + selectedCourses?.size + "节"
            //课程更新
            mChoiceAdapter?.updateCourses(selectedCourses as MutableList<TeamCourse>)
            mSearchAdapter?.notifyDataSetChanged()
            EventBus.getDefault().post(PageActionEvent("TeamCourse", "update"))
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeated taps are dropped.
        if (ClickUtils.isFastClick()) {
            return
        }
        val intent: Intent
        when (v?.id) {
            R.id.btn_append_complete -> {//完成
                intent = Intent(this@TeamChoiceCourseActivity, TeamTrainLessonCreateActivity::class.java)
                intent.putExtra(IntentKeys.LIST, selectedCourses as Serializable)
                intent.putExtra(IntentKeys.TEAM_ID, mTeamId)
                intent.putExtra(IntentKeys.ACTION_TYPE, mActionType)
                // CLEAR_TOP with SINGLE_TOP reuses an existing TeamTrainLessonCreateActivity in
                // the task, clears screens above it and hands it this intent through onNewIntent.
                // This screen then finishes.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
                this@TeamChoiceCourseActivity.finish()
            }
            R.id.ll_select_num -> {//点击显示/隐藏选择的课程
                // Hiding turns the arrow from 180 to 360 degrees, and showing turns it back from
                // 360 to 180.
                if (choose_list_view != null && choose_list_view.visibility == View.VISIBLE) {
                    ObjectAnimator.ofFloat(iv_choosed_more, "rotation", 180f, 360f).start()
                    choose_list_view?.visibility = View.GONE
                    view_choice_line?.visibility = View.GONE
                } else {
                    ObjectAnimator.ofFloat(iv_choosed_more, "rotation", 360f, 180f).start()
                    choose_list_view?.visibility = View.VISIBLE
                    view_choice_line?.visibility = View.VISIBLE
                }
            }
        }
    }

    fun requestSearchData() {
        // A fresh search shows the loading state and resets no-more, so load-more works again
        // after an earlier keyword ran out of pages.
        if (currentpage == 0) {
            multiStateView.viewState = MultiStateView.VIEW_STATE_LOADING
            recycler_search?.setNoMore(false)
        }
        val jsonObject = JSONObject()
        // If a put throws, the error is only printed, and the request still goes out with whatever
        // fields were already set.
        try {
            jsonObject.put("userid", getUserid())
            jsonObject.put("type", "0")
            jsonObject.put("pagenum", currentpage)
            jsonObject.put(IntentKeys.KEYWORD, mKeyWord)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // A reply for a keyword typed over is dropped: the keyword now in the box has its own
        // request on its way.
        val keyWord = mKeyWord
        ServerApi.request("team-08", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (keyWord != mKeyWord) return
                // Page 0 swaps loading for content, and later pages only stop the load-more
                // spinner.
                if (currentpage == 0)
                    multiStateView.viewState = MultiStateView.VIEW_STATE_CONTENT
                else
                    recycler_search?.loadMoreComplete()
                // An empty body shows a toast but leaves the current results as they are.
                if (StringUtils.isEmpty(data)) {
                    ToastUtils.show("没有数据了~")
                } else {
                    val teamlessonbodybaen = JsonParser.fromJson(data, Team08Info::class.java)
                    // With status "0", an empty courselist on page 0 shows the empty view. On a
                    // later page it marks no more, so load-more stops asking.
                    if ("0" == teamlessonbodybaen?.status) {
                        if (teamlessonbodybaen.courselist == null || teamlessonbodybaen.courselist?.size == 0) {
                            if (currentpage == 0)
                                multiStateView.viewState = MultiStateView.VIEW_STATE_EMPTY
                            else {
                                recycler_search?.loadMoreComplete()
                                recycler_search?.setNoMore(true)
                            }
                        } else {
                            // Page 0 replaces the results, and later pages append to them.
                            if (currentpage == 0)
                                mSearchAdapter?.updateCourses(teamlessonbodybaen.courselist)
                            else
                                mSearchAdapter?.addCourses(teamlessonbodybaen.courselist)
                        }
                    } else {
                        // A status other than "0", or a body that parses to null, shows the server
                        // message if there is one and then the error page.
                        teamlessonbodybaen?.msg?.let { ToastUtils.show(it) }
                        setErrorPage()
                    }
                }
            }

            override fun onFailure(data: String) {
                // Failures for a keyword that has since been replaced are ignored, like stale
                // successes.
                if (keyWord == mKeyWord) setErrorPage()
            }
        })
    }

    fun setErrorPage() {
        // Retry starts again from page 0 with whatever keyword is in the box then.
        ViewUtils.showErrorView(multiStateView) {
            currentpage = 0
            requestSearchData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the handlers from running after the screen is gone.
        EventBus.getDefault().unregister(this)
        // Clearing empties the shared list in place, so any holder of the same reference, such as
        // the Intent extra passed on by the complete button, sees it empty too unless it was
        // copied. A screen recreated on a configuration change reads the same list again, so it is
        // kept then.
        if (!isChangingConfigurations) selectedCourses?.clear()
    }

    /**
     * selectedCourses is static, so it is shared by this screen and its fragments and outlives the
     * activity; onDestroy clears it (unless the screen is only recreated), and the list handed to
     * the next screen is this same object, so its contents depend on when that clear runs.
     */
    companion object {
        var selectedCourses: MutableList<TeamCourse>? = ArrayList()
    }
}
