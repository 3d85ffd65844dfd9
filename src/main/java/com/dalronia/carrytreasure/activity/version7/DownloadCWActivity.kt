/*
 * Hosts two download tabs in a pager driven by a SlidingTabLayout: downloaded courses first and
 * saved coursewares second. Both fragments get one Bundle that carries the type and course-room id
 * from the launching intent. The page listener switches between the entry to
 * DownloadManageActivity on the course page and a tip on the courseware page. The intent's
 * "position" picks the starting page for both the pager and the tab strip.
 */
package com.dalronia.carrytreasure.activity.version7

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.fragment.version7.DownloadCourseFragment
import com.dalronia.carrytreasure.fragment.version7.DownloadWareFragment
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.Logger
import com.flyco.tablayout.listener.OnTabSelectListener

class DownloadCWActivity : BaseActivity(), View.OnClickListener {
    var fragments: MutableList<Fragment>? = null //tab页面
    var courseFragment : DownloadCourseFragment? = null
    var wareFragment : DownloadWareFragment? = null
    // 类型
    var fromType :String? = ""
    // 开始位置
    var startPosition :Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloadcw)
        fromType = intent?.getStringExtra(IntentKeys.KEY_TYPE)
        // getIntExtra falls back to 0, so without "position" the course tab is shown first.
        startPosition = intent?.getIntExtra("position",0)
        fragments = arrayListOf()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_enter).setOnClickListener(this)
        // The same Bundle object is assigned to both fragments, so each one reads the same type
        // and course-room id.
        val bundle = Bundle()
        bundle.putString(IntentKeys.KEY_TYPE,fromType)
        bundle.putString(IntentKeys.COURSE_ROOM_ID, intent?.getStringExtra(IntentKeys.COURSE_ROOM_ID))
        courseFragment = DownloadCourseFragment()
        courseFragment?.arguments = bundle
        wareFragment = DownloadWareFragment()
        wareFragment?.arguments = bundle
        fragments?.add(courseFragment!!)
        fragments?.add(wareFragment!!)
        findViewById<SlidingTabLayout>(R.id.tv_select).setTextBold(1)
        // The titles pair with fragments by index: 0 is DownloadCourseFragment and 1 is
        // DownloadWareFragment. Reordering one list without the other mislabels the tabs.
        findViewById<SlidingTabLayout>(R.id.tv_select).setViewPager(
            findViewById<PointerViewPager>(R.id.viewpager),
            arrayOf("下载课程", "保存课件"),
            this,
            fragments as ArrayList<Fragment>
        )
        // Tab selection and reselection are only logged here; page-dependent behavior lives in the
        // pager listener below.
        findViewById<SlidingTabLayout>(R.id.tv_select).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect( position: Int) {
                Logger.log("11111onTabReselect",findViewById<SlidingTabLayout>(R.id.tv_select).getTitleView( position).text.toString())
            }
            override fun onTabSelect(position: Int) {
                Logger.log("11111onTabSelect",findViewById<SlidingTabLayout>(R.id.tv_select).getTitleView( position).text.toString())
            }
        })
        findViewById<PointerViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Page 0 shows the entry to the download manager and hides the tip; every other page
            // does the reverse.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    showEnterTip()
                } else {
                    showWareTip()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // The pager and the tab strip are both moved to startPosition, so the highlighted tab
        // matches the page shown.
        findViewById<PointerViewPager>(R.id.viewpager).setCurrentItem(startPosition!!)
        findViewById<SlidingTabLayout>(R.id.tv_select).setCurrentTab(startPosition!!)
    }

    fun showEnterTip() {
        findViewById<TextView>(R.id.tv_enter).setVisibility( View.VISIBLE)
        findViewById<TextView>(R.id.tv_ware_tip).setVisibility( View.GONE)
    }

    fun showWareTip() {
        findViewById<TextView>(R.id.tv_enter).setVisibility( View.GONE)
        findViewById<TextView>(R.id.tv_ware_tip).setVisibility( View.VISIBLE)
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()){
            return
        }
        when(v?.id){
            R.id.iv_back ->{
                finish()
            }
            // tv_enter is only visible on the course page and opens DownloadManageActivity.
            R.id.tv_enter ->{
                startActivity<DownloadManageActivity>()
            }
        }
    }
}
