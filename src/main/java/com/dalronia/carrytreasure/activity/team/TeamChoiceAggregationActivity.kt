/*
 * Lets the user pick courses from one aggregation package while working on a copy of
 * TeamChoiceCourseActivity's selection. init reads the package id, name and top image from the
 * intent and sizes the banner. initData copies the caller's selected courses into the companion
 * list, binds the adapter and requests page 0 of "team-08". Each TeamCourseSelectEvent of type
 * "aggregation" toggles a course in that copy, up to 20. The add button writes the copy back,
 * posts a PageActionEvent and finishes; leaving any other way drops the changes, because onDestroy
 * clears the copy.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.adapter.team.TeamCourseAdapter
import com.dalronia.carrytreasure.bean.team.Team08Info
import com.dalronia.carrytreasure.bean.team.TeamCourse
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.RecyclerViewBinder
import unnamed.PageActionEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamCourseSelectEvent
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * 从聚合包中选择课程页面
 */
class TeamChoiceAggregationActivity : MyBaseActivity() {
    var mPackageId: String?=null
    var mPackageName: String?=null
    var mTopImg: String?=null
    var currentpage = 0
    /**
     * Set only while a page-0 request is pending. requestData and onLoadMore check it to drop
     * overlapping calls.
     */
    var loading = false
    var mAdapter: TeamCourseAdapter?=null
    companion object {
        /**
         * Kept in the companion object, so it outlives each instance. initData refills it and
         * onDestroy clears it.
         */
        var selectedCourses: MutableList<TeamCourse> = mutableListOf<TeamCourse>()
    }
    override fun init() {
        EventBus.getDefault().register(this)
        // 获取资源包id
        mPackageId = intent?.getStringExtra(IntentKeys.PACKAGE_ID)
        // 获取资源包名字
        mPackageName = intent?.getStringExtra(IntentKeys.PACKAGE_NAME)
        // 获取资源包图片
        mTopImg = intent?.getStringExtra("topimg")

        findViewById<RelativeLayout>(R.id.rl_title_back)?.setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_add_aggregation)?.setOnClickListener(this)
        // 按屏幕宽度设置顶部图片尺寸
        val deviceWidth = DensityUtil.getScreenWidth(this)
        val lp: ViewGroup.LayoutParams = findViewById<ImageView>(R.id.iv_top_img).layoutParams
        // Banner height follows screen width by a fixed ratio. For example, a 1080 px wide screen
        // gives 1080 × 0.3466 = 374.328, truncated to 374 px.
        lp.height = (deviceWidth * 0.3466f).toInt()
        lp.width = deviceWidth
        findViewById<ImageView>(R.id.iv_top_img).layoutParams = lp
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title_center)?.text = mPackageName
        // 设置顶部图片
        ImageLoader.loadImage(mTopImg, R.mipmap.zhibo_bg, findViewById<ImageView>(R.id.iv_top_img))

        // 初始化当前UI状态（根据列表初始状态更新计数和按钮状态）
        selectedCourses.clear()
        // Starts from the caller's current selection, so the count and the 20-course limit include
        // courses picked elsewhere.
        selectedCourses.addAll(TeamChoiceCourseActivity.selectedCourses!!)
        findViewById<TextView>(R.id.choosedNum).text = "已选" + selectedCourses.size + "节"
        // The add button is enabled only while at least one course is chosen.
        findViewById<BorderTextView>(R.id.tv_add_aggregation)?.isEnabled =
            selectedCourses.size != 0

        mAdapter = TeamCourseAdapter(this, this.supportFragmentManager, "aggregation")
        val recyclerView = findViewById<XRecyclerView>(R.id.recycler_aggregation)
        RecyclerViewBinder.bind(this, recyclerView, mAdapter)
        recyclerView?.let {
            // 关闭下拉刷新
            it.setPullRefreshEnabled(false)
            it.setRefreshing(false)
            it.setLoadingMoreProgressStyle(0)
            // Reaching the end of the list calls onLoadMore, which moves on to the next page.
            it.setLoadingListener { onLoadMore() }
        }

        requestData()
    }

    override fun requestFaile(which: Int, message: String?) {
    }

    override fun requestGetData(which: Int, message: String?) {
    }

    fun setErrorPage() {
        // The retry action restarts loading from page 0.
        ViewUtils.showErrorView(
            findViewById<MultiStateView>(R.id.multiStateView)
        ) { onRetryClick() }
    }

    override fun onClick(v: View?) {
        // Taps flagged by ClickUtils.isFastClick() are dropped before either branch runs.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            // Back finishes without copying the selection back, so changes made here are
            // discarded.
            R.id.rl_title_back -> finish()

            R.id.tv_add_aggregation -> {
                // Replaces the caller's selection with this page's copy, then posts a
                // PageActionEvent so the aggregation list updates.
                TeamChoiceCourseActivity.selectedCourses?.clear()
                TeamChoiceCourseActivity.selectedCourses?.addAll(selectedCourses)
                EventBus.getDefault().post(PageActionEvent("TeamCourseAggregation", "update"))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_choice_from_aggregation)
    }

    /**
     * 查询聚合包中的课程列表
     */
    fun requestData() {
        // 防止重复请求
        if (loading) return
        // Only a page-0 request sets loading and shows MultiStateView state 3. Later pages clear
        // the flag, so the guard above blocks repeats of the first load only.
        if (currentpage == 0) {
            findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
            loading = true
        } else {
            loading = false
        }

        // 组装请求参数
        val obj = JSONObject()
        try {
            obj.put("userid", userid)
            obj.put("type", "0")
            obj.put("packageid", mPackageId)
            // pagenum is the zero-based currentpage.
            obj.put("pagenum", currentpage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ServerApi.postSignedAction("team-08",this,obj.toString(),object : ResponseCallback{
            override fun onFailure(content: String) {
                // Clears the flag so onRetryClick can send the request again.
                loading = false
                setErrorPage()
            }
            override fun onSuccess(content: String) {
                // Page 0 resets the view state and the flag; later pages stop the load-more
                // spinner.
                if (currentpage == 0) {
                    findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
                    loading = false
                } else {
                    findViewById<XRecyclerView>(R.id.recycler_aggregation).loadMoreComplete()
                }
                if (StringUtils.isEmptyOrNull(content)) {
                    setErrorPage()
                    ToastUtils.show("返回数据为空")
                    return
                }

                // 解析服务器返回内容为 Team08Info（课程列表信息）
                val info = JsonParser.fromJson(content, Team08Info::class.java)
                // A null parse result also fails this check. It falls to the else branch, shows no
                // toast because msg is null, and shows the error page.
                if ("0" == info?.status) {
                    val list = info.courselist
                    if (list == null || list.size == 0) {
                        // 如果列表为空
                        if (currentpage == 0) {
                            // 第一页为空，显示空视图
                            findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                        } else {
                            // 分页末尾
                            findViewById<XRecyclerView>(R.id.recycler_aggregation).noMoreLoading()
                        }
                    } else {
                        // Page 0 replaces the adapter's courses; later pages are appended.
                        if (currentpage == 0) mAdapter?.updateCourses(list)
                        else mAdapter?.addCourses(list)
                    }
                } else {
                    info?.msg?.let { ToastUtils.show(it) }
                    setErrorPage()
                }
            }
        })
    }

    private fun onLoadMore() {
        // While a first-page request is pending, the spinner is stopped and the page number is
        // left unchanged.
        if (loading) {
            findViewById<XRecyclerView>(R.id.recycler_aggregation).loadMoreComplete()
            return
        }
        // The page number advances before requestData sends it, for example from 0 to 1 for the
        // second page.
        currentpage++
        requestData()
    }

    private fun onRetryClick() {
        // Retry always goes back to the first page, so the error page is replaced by a full
        // reload.
        currentpage = 0
        requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the shared copy. Only the add button path writes it back to
        // TeamChoiceCourseActivity.
        selectedCourses.clear()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 更新课程选中状态的函数
     * @param event 课程选择事件对象，包含事件类型及课程信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateChoice(event: TeamCourseSelectEvent) {
        // 仅处理类型为"aggregation"的事件
        if ("aggregation" == event.type) {
            // Membership uses contains and remove, so matching follows TeamCourse's equals.
            val course = event.course
            // 判断当前课程是否已在选中列表中
            if (selectedCourses.contains(course)) {
                // 已存在则移除
                selectedCourses.remove(course)
            } else {
                // 不存在则尝试添加，但限制最多选20节
                if (selectedCourses.size >= 20) {
                    ToastUtils.show("最多选择20节课")
                    return
                }
                // course must be non-null when adding, since the !! throws otherwise.
                selectedCourses.add(course!!)
            }
            // 更新已选课程数量显示
            findViewById<TextView>(R.id.choosedNum).text = "已选" + selectedCourses.size + "节"
            // 根据是否有选中课程，设置添加按钮是否可用
            findViewById<BorderTextView>(R.id.tv_add_aggregation)?.isEnabled =
                selectedCourses.size != 0
            // Redraws all rows after the selection changes.
            mAdapter?.notifyDataSetChanged()
        }
    }
}
