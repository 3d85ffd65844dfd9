/*
 * Hosts the course home screen: a tab strip bound to a pager of child fragments, a search icon and
 * a floating now-playing button. onCreateView inflates the layout and calls initView, which builds
 * the single LiveHomeNewFragment page, wires the indicator and adapter together, and applies the
 * stored tab key through selectInitialTab. The now-playing button's visibility and animation come
 * from AppCacheStore. They are refreshed on creation, when the fragment is unhidden, and on
 * ItemStatusEvent posts from EventBus. Tapping the button reopens the screen that matches the
 * prefix of the cached audio id.
 */
package com.dalronia.carrytreasure.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.LivePlayerActivity
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.fragment.version8.GJSJFragment
import com.dalronia.carrytreasure.view.MediaView
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TabFragmentAdapter
import unnamed.ItemStatusEvent

class CourseHomeFragment : Fragment(), View.OnClickListener {

    /**
     * Tab titles handed to TabFragmentAdapter; the one title lines up with the one page that
     * initView adds to fragmentList.
     */
    private var tabTitles = listOf("官方课" )
    private var fragmentList: MutableList<Fragment>? = null
    private var liveHomeFragment: LiveHomeNewFragment? = null
    private var gjsjFragment: GJSJFragment? = null
    private var rootView: View? = null
    private var indicatorPager: IndicatorViewPager? = null
    private var tabAdapter: TabFragmentAdapter? = null
    /**
     * Key stored by setSelectedTab and kept so that a key set before the view exists is applied
     * once initView runs.
     */
    private var selectedTab: String? = ""

    /**
     * Called from onCreateView, so rootView is already inflated here. The bus registration is
     * undone only in onDestroy, so a second onCreateView on the same instance keeps the first one.
     */
    fun initView() {
        // Sizes the header view to the status bar height so the content below starts under the
        // bar.
        val result = ImmersionBar.getStatusBarHeight(requireActivity())
        rootView?.findViewById<TextView>(R.id.background_header)?.layoutParams?.height = result
        // The isRegistered check matters because EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val scrollBar = DrawableScrollBar(requireActivity(), R.drawable.page_scroll_bar2)
        scrollBar.setWidth(DensityUtil.dip2px(requireActivity(), 20f))
        scrollBar.setHeight(DensityUtil.dip2px(requireActivity(), 0f))
        this.rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setSplitAuto(false)
        // Restyles tab labels on each transition: the item equal to the indicator's currentItem
        // gets bold #222222 at 19.08, every other one regular #454545 at 18, and non-TextView tabs
        // are skipped by the safe cast.
        this.rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setOnTransitionListener { view, position, _ ->
            val textView = view as? TextView
            val isCurrent = position == rootView?.findViewById<ScrollIndicatorView>(
                R.id.indicator_layout
            )?.currentItem
            if (isCurrent) {
                textView?.typeface = Typeface.DEFAULT_BOLD
                textView?.setTextColor(Color.parseColor("#222222"))
                textView?.textSize = 19.079998f
            } else {
                textView?.typeface = Typeface.DEFAULT
                textView?.setTextColor(Color.parseColor("#454545"))
                textView?.textSize = 18f
            }
        }
        // A fresh list and LiveHomeNewFragment are built on every initView call, so
        // liveHomeFragment refers to the page added to this list.
        fragmentList = mutableListOf()
        liveHomeFragment = LiveHomeNewFragment()
        fragmentList?.add(liveHomeFragment!!)
        val indicator = rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)
        val viewPager = rootView?.findViewById<PointerViewPager>(R.id.viewPager)
        indicatorPager = IndicatorViewPager(
            indicator,
            viewPager,
            fragmentList,
            1,
            childFragmentManager
        )
        // Built on childFragmentManager, so the pages are nested under this fragment rather than
        // the activity.
        tabAdapter = TabFragmentAdapter(childFragmentManager, tabTitles, fragmentList, requireActivity(), 1.3f)
        indicatorPager?.setAdapter(tabAdapter)
        // The offscreen limit is set to the page count, which is 1 with the single page added
        // above.
        fragmentList?.let { indicatorPager?.setPageOffscreenLimit(it.size) }

        // 搜索
        rootView?.findViewById<ImageView>(R.id.search_bar_icon)?.setOnClickListener(this)

        // 播放
        rootView?.findViewById<MediaView>(R.id.over_all_play)?.setOnClickListener(this)
        // Sets the button's initial state from the cached playback status of the current audio id.
        showOverallPlay(AppCacheStore.isAudioPlaying(AppCacheStore.getCurrentAudioId()))

        // Applies any key that setSelectedTab stored before the view existed.
        selectInitialTab()
    }

    /**
     * If the cached user id or current audio id is empty or null, the button is hidden and its
     * animation stopped; otherwise it is shown and animates only while isplay is true.
     */
    fun showOverallPlay(isplay: Boolean) {
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId()) || StringUtils.isEmptyOrNull(AppCacheStore.getCurrentAudioId())) {
            rootView?.findViewById<MediaView>(R.id.over_all_play)?.settingAnimator(false)
            rootView?.findViewById<MediaView>(R.id.over_all_play)?.setVisibility(View.GONE)
        } else {
            rootView?.findViewById<MediaView>(R.id.over_all_play)?.setVisibility(View.VISIBLE)
            if (isplay) {
                rootView?.findViewById<MediaView>(R.id.over_all_play)?.settingAnimator(true)
            } else {
                rootView?.findViewById<MediaView>(R.id.over_all_play)?.settingAnimator(false)
            }
        }
    }

    override fun onClick(p0: View?) {
        // Drops taps that ClickUtils reports as coming too soon after the previous one.
        if (ClickUtils.isFastClick()) return
        when (p0?.id) {
            // 搜索
            R.id.search_bar_icon -> {
                ServerApi.logEvent(requireActivity(), "4-9-4-2", "", "")
                requireActivity().startActivity<CommonSearchResultActivity>("type" to "3")
            }
            // 正在播放
            R.id.over_all_play ->{
                // The cached audio id's prefix picks the target: "livecourseid:" opens
                // LiveCourseActivity, "courseid:" opens a room or a course detail depending on the
                // cached audio type, and anything else is treated as a live id for
                // LivePlayerActivity.
                val liveuid = AppCacheStore.getCurrentAudioId()
                val dataString = AppCacheStore.getUserTeamTrainInfo()
                var bean:TeamTrainBean? = null
                // Stored team-train info is parsed only when present; each branch below passes it
                // on only if its singleliveid equals the audio id ignoring case, and otherwise
                // clears the stored copy.
                if (!StringUtils.isEmptyOrNull(dataString))
                    bean = JsonParser.fromJson<TeamTrainBean?>(dataString, TeamTrainBean::class.java)
                if (liveuid.startsWith("livecourseid:")) {
                    // Drops the 13-character prefix, e.g. "livecourseid:88" passes "88".
                    requireActivity().startActivity<LiveCourseActivity>(IntentKeys.KEY_ID to liveuid.substring(13))
                } else if(liveuid.startsWith("courseid:")) {
                    val type = AppCacheStore.getAudioType(liveuid)
                    if (type.startsWith("roomvideo:")) {
                        //房间
                        val cid = type.replace("roomvideo:","")
                        val intent = Intent()
                        intent.setClass(requireActivity(), CourseRoomNewActivity::class.java)
                        intent.putExtra(IntentKeys.COURSE_ROOM_ID,cid)
                        if(bean != null && liveuid.equals(bean.singleliveid, ignoreCase = true))
                            intent.putExtra("trainbean",bean)
                        else
                            AppCacheStore.saveUserTeamTrainInfo(null)
                        startActivity(intent)
                    }else {
                        val intent = Intent()
                        intent.setClass(requireActivity(), CourseDetailActivity::class.java)
                        // substring(9) removes the "courseid:" prefix, e.g. "courseid:42" gives
                        // "42".
                        intent.putExtra(IntentKeys.KEY_COURSE_ID,liveuid.substring(9))
                        if(bean != null && liveuid.equals(bean.singleliveid, ignoreCase = true))
                            intent.putExtra("trainbean",bean)
                        else
                            AppCacheStore.saveUserTeamTrainInfo(null)
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent()
                    intent.setClass(requireActivity(), LivePlayerActivity::class.java)
                    intent.putExtra(IntentKeys.KEY_LIVE_ID,liveuid)
                    if(bean != null && liveuid.equals(bean.singleliveid, ignoreCase = true))
                        intent.putExtra("trainbean",bean)
                    else
                        AppCacheStore.saveUserTeamTrainInfo(null)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_coursehome, container, false)
        initView()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only becoming visible triggers a refresh; hiding leaves the button as it is.
        if(!hidden)
            showOverallPlay(AppCacheStore.isAudioPlaying(AppCacheStore.getCurrentAudioId()))
    }

    fun setSelectedTab(key: String?) {
        selectedTab = key
        // Before onCreateView the key is only stored, and initView applies it later.
        if (indicatorPager == null) return
        selectInitialTab()
    }

    fun selectInitialTab() {
        if ("gjsj" == selectedTab) {
            indicatorPager?.setCurrentItem(1, false)
        } else {
            indicatorPager?.setCurrentItem(0, false)
            // A null or empty key also lands here and is forwarded unchanged.
            liveHomeFragment?.updateClassOneId(selectedTab)
        }
    }

    private val viewCache = mutableMapOf<Int, View?>()
    fun clearViewCache() { viewCache.clear() }
    /**
     * Looks up views under the fragment's view and memoizes hits only, so a miss is retried on the
     * next call; before onCreateView or after onDestroyView the lookup yields null.
     */
    fun findCachedViewById(id: Int): View? {
        var t = viewCache[id]
        if (t == null) {
            t = view?.findViewById(id)
            if (t != null) {
                viewCache[id] = t
                return t
            }
        }
        return t
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so a recreated view hierarchy is never served views from the old one.
        clearViewCache()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(ln: RefreshEvent2?) {
        if ("setOfficialTag" == ln?.getEventType()) {

        }
    }

    /**
     * Delivered on the main thread, so the button can be updated directly; a null event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setVoicePlayerStatus(z: ItemStatusEvent?) {
        z?.let {
            showOverallPlay(z.isPlaying())
        }
    }
}
