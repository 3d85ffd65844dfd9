/*
 * Loads one course's detail from the server and shows it in a two-tab pager whose fragments share
 * a single arguments bundle. onCreate sets up the indicator and an empty adapter, subscribes to
 * EventBus and starts the first load. Each load shows a loading dialog, which both callbacks
 * dismiss. The subscription stays in place from onCreate to onDestroy so that refresh events can
 * trigger a new load at any time.
 */
package com.dalronia.carrytreasure.activity.version7

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.version7.QualifyCourseDetailInfo
import com.dalronia.carrytreasure.fragment.version7.QualifyCourseDetailFragment
import com.dalronia.carrytreasure.fragment.version7.QualifyCourseListFragment
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TabPagerAdapter
import unnamed.ToastUtils

/**
 * One course of a qualification level, opened from QualifyDetailActivity with
 * IntentKeys.COURSE_ROOM_ID (Int) and "levelId" (Int). The course detail ("train-05") feeds two
 * tabs: the introduction (QualifyCourseDetailFragment) and the lesson list
 * (QualifyCourseListFragment, which opens QualifyPlayActivity when the level is owned). The
 * fragments are built on the first successful load; a reported lesson ("addscore") reloads and
 * rebinds them in place.
 */
class QualifyCourseActivity : BaseActivity() {

    /**
     * Both ids default to 0 when the extra is missing and are sent as they are with every detail
     * request.
     */
    private var courseRoomId = 0
    private var levelId = 0
    private var detailFragment: QualifyCourseDetailFragment? = null
    private var listFragment: QualifyCourseListFragment? = null
    private var pagerAdapter: TabPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qualifycourse)
        courseRoomId = intent?.getIntExtra(IntentKeys.COURSE_ROOM_ID, 0) ?: 0
        levelId = intent?.getIntExtra("levelId", 0) ?: 0
        findViewById<TextView>(R.id.title_tv)?.text = "课程详情"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener { finish() }
        // The tab underline drawable is sized 15 by 3 dp, converted to pixels for this screen.
        val bar = DrawableScrollBar(this, R.drawable.page_scroll_bar2)
        bar.setWidth(DensityUtil.dip2px(this, 15f))
        bar.setHeight(DensityUtil.dip2px(this, 3f))
        findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setScrollBar(bar)
        val indicatorPager = IndicatorPager(
            findViewById<ScrollIndicatorView>(R.id.indicator_layout),
            findViewById<ViewPager>(R.id.viewpager)
        )
        pagerAdapter = TabPagerAdapter(supportFragmentManager, this, 1.0f)
        // The pager starts empty; tabs appear only after the first successful load fills the
        // adapter.
        indicatorPager.setAdapter(pagerAdapter)
        EventBus.getDefault().register(this)
        loadDetail()
    }

    private fun loadDetail() {
        val params = JsonParser.parser.newJson()
        params.put("userid", getUserid())
        params.put("courseRoomId", courseRoomId)
        params.put("levelId", levelId)
        // Both onSuccess and onFailure dismiss this dialog, so each answered request closes it.
        showLoadingDialog()
        ServerApi.postSignedData("train-05", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                cancelLoadingDialog()
                // An empty reply closes the dialog silently, with no message.
                if (StringUtils.isEmptyOrNull(s)) {
                    return
                }
                val result = JsonParser.parseResult(s, QualifyCourseDetailInfo::class.java) ?: return
                // Status "0" binds the data; any other status shows the server message only when
                // one is given.
                if ("0" == result.status) {
                    bindDetail(result.data, result.trainRights)
                } else if (!StringUtils.isEmptyOrNull(result.msg)) {
                    ToastUtils.show(result.msg!!)
                }
            }

            override fun onFailure(s: String?) {
                cancelLoadingDialog()
                // Every failure shows the same timeout text, whatever the cause.
                ToastUtils.show("网络连接超时")
            }
        })
    }

    private fun bindDetail(info: QualifyCourseDetailInfo?, trainRights: Boolean) {
        val title = info?.trainCourseroomModel?.title
        // An empty title keeps the fixed heading set in onCreate.
        if (!StringUtils.isEmptyOrNull(title)) {
            findViewById<TextView>(R.id.title_tv)?.text = title
        }
        // If either fragment is missing, both are created anew and the adapter's tabs are
        // replaced; otherwise the existing pair is updated.
        if (detailFragment == null || listFragment == null) {
            val bundle = Bundle()
            // One bundle serves both fragments, and the rights flag goes under the key
            // "trainRight", singular.
            bundle.putSerializable("info", info)
            bundle.putBoolean("trainRight", trainRights)
            bundle.putString("hasPermission", info?.hasPermission)
            bundle.putString("permissionMsg", info?.permissionMsg)
            bundle.putInt("levelId", levelId)
            val detail = QualifyCourseDetailFragment()
            detail.arguments = bundle
            val list = QualifyCourseListFragment()
            list.arguments = bundle
            detailFragment = detail
            listFragment = list
            // Tab titles pair with fragments by position: introduction first, then the lesson
            // list.
            pagerAdapter?.setData(mutableListOf("简介", "目录"), mutableListOf<Fragment>(detail, list))
        } else {
            // Later loads push fresh data into the existing fragments instead of setting new pages
            // on the adapter.
            detailFragment?.bindInfo(info)
            listFragment?.bindData(info, trainRights)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: RefreshEvent2) {
        // A lesson reported as finished (ServerApi.reportTrainProgress) changes the counts shown.
        if ("addscore" == event.action) {
            loadDetail()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops refresh events from reaching, and reloading, a destroyed
        // screen.
        EventBus.getDefault().unregister(this)
    }
}
