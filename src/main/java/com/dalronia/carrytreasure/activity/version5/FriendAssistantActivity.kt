/*
 * Hosts four tabbed fragments under a scrolling indicator, with a search button and video playback
 * handled through Jzvd. init runs initViews, which pauses playing audio, builds the fragments in
 * tab order and passes them to an IndicatorViewPager with a TabFragmentAdapter. Other methods rely
 * on fixed tab indexes: tab 0 receives the reentry bundle, tab 1 hides search, tab 3 can collapse
 * its app bar, and the search type is derived from the current index. Leaving through the back
 * button or a back press releases all videos and clears the activity cache before finishing.
 */
package com.dalronia.carrytreasure.activity.version5

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalronia.carrytreasure.activity.KotlinCommonSearchActivity
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.fragment.version8.pyq.FriendAssistFragment
import com.dalronia.carrytreasure.fragment.version8.pyq.FriendAssistNewsFragment
import com.dalronia.carrytreasure.fragment.version8.pyq.FriendAssistPostFragment
import com.dalronia.carrytreasure.fragment.version8.pyq.FriendAssistSVFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_friendassistant.*

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.ActivityCacheHelper
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.TabFragmentAdapter
import unnamed.ClickUtils
import unnamed.ToastUtils

class FriendAssistantActivity : MyBaseActivity() {
    /**
     * Listed in the same order as the fragments that initViews adds, which is the order both are
     * handed to the adapter.
     */
    private var tabTitles: List<String> = mutableListOf("朋友圈","海报","资讯","短视频")
    private var pagerHelper: IndicatorViewPager? = null
    private var friendAssistFragment: FriendAssistFragment? = null
    private var friendAssistPostFragment: FriendAssistPostFragment? = null
    private var friendAssistNewsFragment: FriendAssistNewsFragment? = null
    private var friendAssistSVFragment: FriendAssistSVFragment? = null
    private var fragments: MutableList<Fragment>? = null
    private var fragmentAdapter: TabFragmentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_friendassistant)
    }


    /**
     * Acts only while tab index 3 is current. On any other tab, or before initViews has created
     * pagerHelper, it does nothing.
     */
    fun collaspan() {
        if (pagerHelper?.getCurrentItem() == 3) {
            friendAssistSVFragment?.collapseAppBar()
        }
    }

    fun initViews() {
        // If PlayService reports that the stored audio id is playing, that audio is paused before
        // the tabs are built.
        if (PlayService.isPlaying(AppCacheStore.getPlayingAudioId())) {
            PlayService.pause()
        }
        btn_back.setOnClickListener(this)
        iv_search.setOnClickListener(this)
        val scrollBar = DrawableScrollBar(this,R.drawable.page_scroll_bar2)
        scrollBar.setWidth(DensityUtil.dp2px(this, 20f))
        scrollBar.setHeight(DensityUtil.dp2px(this, 4f))
        indicator_layout?.setScrollBar(scrollBar)
        indicator_layout?.setSplitAuto(false)
        // Restyles the tab labels on each transition. The label at the current index becomes bold,
        // color #222222 and 18.02 sp. Every other label becomes plain, #454545 and 17 sp. Tab
        // views that are not TextViews are left unchanged.
        indicator_layout?.setOnTransitionListener { view, index, selectState ->
            (view as? TextView)?.let {
                if (index == indicator_layout?.currentItem) {
                    it.typeface = Typeface.DEFAULT_BOLD
                    it.setTextColor(Color.parseColor("#222222"))
                    it.textSize = 18.02f

                } else {
                    it.typeface = Typeface.DEFAULT
                    it.setTextColor(Color.parseColor("#454545"))
                    it.textSize = 17f
                }
            }
        }
        fragments = mutableListOf()
        friendAssistFragment = FriendAssistFragment()
        // This !! cannot fail, because each field is assigned on the line just before it is added.
        fragments?.add(friendAssistFragment!!)
        friendAssistPostFragment = FriendAssistPostFragment()
        fragments?.add(friendAssistPostFragment!!)
        friendAssistNewsFragment = FriendAssistNewsFragment()
        fragments?.add(friendAssistNewsFragment!!)
        friendAssistSVFragment = FriendAssistSVFragment()
        fragments?.add(friendAssistSVFragment!!)
        pagerHelper = IndicatorViewPager(indicator_layout,viewPager, fragments, 1,supportFragmentManager)
        fragmentAdapter = TabFragmentAdapter(supportFragmentManager,tabTitles,fragments,this, 1.06f)
        pagerHelper?.setAdapter(fragmentAdapter!!)
        // Passes the fragment count, 4, as the page limit, so that it matches the number of tabs.
        fragments?.let { pagerHelper?.setPageLimit(it.size) }
        pagerHelper?.setOnIndicatorPageChangeListener(object : IndicatorViewPager.OnIndicatorPageChangeListener {
            override fun onIndicatorPageChange(previousItem: Int, currentItem: Int) {
                // Search is hidden only on tab 1. That is also the only index that onClick does
                // not map to a search type of its own.
                if (currentItem == 1) {
                    iv_search?.visibility = View.GONE
                } else {
                    iv_search?.visibility = View.VISIBLE
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // A missing result intent or missing extras produce an empty bundle, so the bundle is
        // never null. It is handed only to the first tab, which owns the shared-element
        // transition.
        val bundle = data?.extras?.let { Bundle(it) } ?: Bundle()
        // Only tab 0 receives the bundle. On any other tab the reentry data is dropped.
        if (pagerHelper?.getCurrentItem()==0)
            friendAssistFragment?.setSharedBundle(bundle)
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                Jzvd.releaseAllVideos()
                // Releases videos and clears the cache in the same order onBackPressed does, so
                // both exit paths clean up alike.
                ActivityCacheHelper.clearCache(this, "")
                finish()
            }
            R.id.iv_search -> {
                // Maps the current tab to a search type: tab 0 gives 2, tab 2 gives 1 and tab 3
                // gives 3. Any other value, including a null pagerHelper, gives 0.
                val searchType = if (pagerHelper?.getCurrentItem() == 0) {
                    2
                } else if (pagerHelper?.getCurrentItem() == 2) {
                    1
                } else if (pagerHelper?.getCurrentItem() == 3) {
                    3
                } else {
                    0
                }
                AnkoInternals.internalStartActivity(this, KotlinCommonSearchActivity::class.java, arrayOf("searchtype" to "secondary","secondPosition" to searchType))
            }
        }
    }

    override fun onBackPressed() {
        // When Jzvd reports that it handled the back press, the activity stays open. Otherwise
        // videos are released and the cache is cleared before the default back behaviour runs.
        if (Jzvd.backPress()) return
        Jzvd.releaseAllVideos()
        ActivityCacheHelper.clearCache(this, "")
        super.onBackPressed()
    }

    override fun initData() {

    }

    override fun requestFaile(url: Int, error: String?) {
        ToastUtils.showToast(error!!)
    }

    override fun requestGetData(url: Int, response: String?) {

    }

    override fun init() {
        initViews()
    }

    /**
     * Pauses video along with the activity and sets the image display type to 0. onResume sets
     * both orientation fields to 1 before playback resumes.
     */
    override fun onPause() {
        super.onPause()
        cancelLoadingDialog()
        Jzvd.goOnPlayOnPause()
        Jzvd.setVideoImageDisplayType(0)
    }

    override fun onResume() {
        super.onResume()
        Jzvd.NORMAL_ORIENTATION = 1
        Jzvd.FULLSCREEN_ORIENTATION = 1
        Jzvd.goOnPlayOnResume()
    }

    fun changeTab(item: Int) {
        // Switches without animation. The index should be 0 to 3 and follows the fragment order
        // set in initViews.
        pagerHelper?.setCurrentItem(item, false)//切换tab标签页
    }

}
