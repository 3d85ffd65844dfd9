/*
 * Shows a visitor summary header above a tab strip and pager of GuestHomeFragment pages, with
 * "hot" and "new" labels that switch the current page's sort order. initView3 stores the root view
 * and wires the views, and lazyLoad then sends two independent requests: tool-11 fills the visitor
 * header and guest-07 builds the tabs. The pageModes map holds the sort mode for each tab
 * position; loadClassList seeds it, the sort clicks update it, and onPageSelected reads it to
 * restore the label colors. The fragment registers on EventBus while its views are set up and
 * unregisters in onDestroy; a login or logout event reloads the visitor header.
 */
package com.dalronia.carrytreasure.fragment.version8.pyq

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.bean.version5.VisitorInfo
import com.dalronia.carrytreasure.bean.version7.GuestHome
import com.dalronia.carrytreasure.bean.zhibo.ClassList
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.fragment.version7.GuestHomeFragment
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.OffsetListener
import unnamed.PairFactory
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.AppCacheStore
import unnamed.ToastUtils

/**
 * Acts as its own click listener, so the visitor row and both sort labels are handled by one
 * onClick that switches on the view id.
 */
class FriendAssistSVFragment : LazyFragment(), View.OnClickListener {
    /**
     * Set in initView3. Every view lookup goes through this field with safe calls, so while it is
     * null all UI updates are skipped without an error.
     */
    private var rootView: View? = null
    /**
     * Holds the last parsed guest-07 response. It is read again only for its msg when a later
     * response body is empty.
     */
    private var guestHome: GuestHome? = null
    /**
     * Built in loadClassList. The sort clicks use its fragments list to reach the page at the
     * current position, so before the tabs exist those clicks only recolor the labels.
     */
    private var pagerAdapter: TabFragmentAdapter? = null
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null
    private var indicatorHelper: IndicatorViewPager? = null
    private var tabConfig: DialogManager? = null
    /**
     * Sort mode per pager position, either "hot" or "new". Example: choose hot on tab 2, swipe to
     * tab 0, then return; onPageSelected reads "hot" for position 2 and highlights tv_hot again.
     */
    private val pageModes = HashMap<Int, String>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_friendassist_sv
    }

    /**
     * rootView must be assigned before initViews runs, because initViews finds every view through
     * it.
     */
    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        initViews()
    }

    /**
     * 让AppBar始终可以拖动
     */
    private fun disableAppBarDrag() {
        // These casts are not null-safe. A missing app bar, or layout params or a behavior of
        // another type, throws here instead of being skipped. initViews calls this through post,
        // which waits until after layout; by then CoordinatorLayout has attached the default
        // behavior that the cast expects.
        val appBarLayout = rootView?.findViewById<AppBarLayout>(R.id.appbarlayout)
        val layoutParams = appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior as AppBarLayout.Behavior

        // canDrag always returns true, so a drag that starts on the app bar itself is accepted in
        // every state.
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true // true表示允许拖动
            }
        })
    }

    /**
     * Both requests start here and neither waits for the other, so the visitor header and the tabs
     * may fill in either order.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        loadVisitors()
        // 异步加载数据
        loadClassList()
    }

    /**
     * Balances the register call in initViews. That call checks isRegistered first, so running
     * initViews again does not register twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it changes views. Only the "loginorout" event is handled; it
     * re-queries visitors so the header matches the new login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        if ("loginorout" == localRefreshEvent.getWhich()) {
            loadVisitors()
        }
    }

    fun initViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        rootView?.findViewById<TextView>(R.id.tv_hot)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.tv_new)?.setOnClickListener(this)
        // Pull-to-refresh is disabled. Data reloads only through lazyLoad and the login event.
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isEnabled = false
        // 初始化
        tabConfig = DialogManager.getInstance()
        offsetListener = OffsetListenerHolder()

        val indicator = rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)
        indicator?.setBackgroundColor(Color.WHITE)
        indicator?.setSplitAuto(false)

        // The scroll bar is drawn from a drawable and sized 20dp wide by 3dp tall, converted to
        // pixels for the screen density.
        val scrollBar = DrawableScrollBar(requireActivity(), R.drawable.page_scroll_bar2)
        scrollBar.setBarWidth(DensityUtil.dpToPx(requireActivity(), 20f))
        scrollBar.setBarHeight(DensityUtil.dpToPx(requireActivity(), 3f))
        indicator?.setScrollBar(scrollBar)
        rootView?.findViewById<AppBarLayout>(R.id.appbarlayout)?.addOnOffsetChangedListener(offsetListener)
        rootView?.findViewById<AppBarLayout>(R.id.appbarlayout)?.post {
            disableAppBarDrag()
        }
        rootView?.findViewById<LinearLayout>(R.id.cl_visitors)?.setOnClickListener(this)

        // 监听页面切换
        val pointerViewPager = rootView?.findViewById<PointerViewPager>(R.id.viewpager)
        // Only onPageSelected does any work. It restores the saved sort-label colors for that page
        // and logs the tab's title.
        pointerViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // A position that was never seeded gives null here, and updateTabColors treats
                // null the same as "new".
                updateTabColors(pageModes.get(position))
                // The title is read back from the tab view. If the indicator helper is not built
                // yet, or the tab has no tv_tab child, tabstr is null and is still passed to
                // logEvent.
                val scrollview = indicatorHelper?.getTabProvider()
                val v = scrollview?.getTabView(position)
                val tab = v?.findViewById<TextView>(R.id.tv_tab)
                val tabstr:String? = tab?.text?.toString()
                ServerApi.logEvent(requireActivity(), "8-0-7-1", "", tabstr)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }


    override fun onClick(v: View?) {
        // Drops rapid repeated taps before any branch runs.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.cl_visitors -> {
                ServerApi.logSimpleEvent(requireActivity(), "8-0-7-0")
                // With no stored user id, the tap opens TransitionActivity instead of the visitor
                // list.
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        TransitionActivity::class.java,
                        emptyArray()
                    )
                } else {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        MyVisitorActivity::class.java,
                        arrayOf(
                            PairFactory.create<String, Any>(
                                "position",
                                2
                            )
                        )
                    )
                    // After the list opens, the header is reset locally to its empty state without
                    // a request. The next loadVisitors fills it again from the server.
                    showVisitorCount("0")
                    rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                    rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                }
            }
            R.id.tv_hot -> {
                val viewPager = rootView?.findViewById<PointerViewPager>(R.id.viewpager)
                // currentItem is force-unwrapped, so a missing pager throws here.
                val position = viewPager?.currentItem!!
                val mCurrentMode = "hot"
                // The mode is stored per position so that onPageSelected can restore these colors
                // when the user returns to this tab.
                pageModes.put(position, mCurrentMode)
                updateTabColors(mCurrentMode)
                // 获取当前页Fragment并更新
                val currentFragment = pagerAdapter?.fragments?.getOrNull(position) as? GuestHomeFragment
                currentFragment?.setSortType(mCurrentMode)
            }
            R.id.tv_new -> {
                val viewPager = rootView?.findViewById<PointerViewPager>(R.id.viewpager)
                val position = viewPager?.currentItem!!
                val mCurrentMode = "new"
                pageModes.put(position, mCurrentMode)
                updateTabColors(mCurrentMode)
                // 获取当前页Fragment并更新
                val currentFragment = pagerAdapter?.fragments?.getOrNull(position) as? GuestHomeFragment
                currentFragment?.setSortType(mCurrentMode)
            }
        }

    }

    fun collapseAppBar() {
        val appBarLayout = rootView?.findViewById<AppBarLayout>(R.id.appbarlayout)
        // The true argument animates the collapse instead of jumping.
        appBarLayout?.setExpanded(false, true)
    }

    inner class OffsetListenerHolder : AppBarLayout.OnOffsetChangedListener {
        private var listener: OffsetListener? = null

        fun setListener(listener: OffsetListener) {
            this.listener = listener
        }

        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        }
    }

    /**
     * A logged-out user gets the empty state at once and no request is sent. Otherwise tool-11 is
     * posted, and every unsuccessful outcome ends in the same empty state: empty body, failed
     * parse, status other than "0", or a network failure.
     */
    fun loadVisitors() {
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            showVisitorCount("0")
            rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
            rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
            return
        }
        // The request always asks for pagenum 0 with type "1" and a fixed time value. Only the
        // user id changes.
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        json.put("type", "1")
        json.put("pagenum", 0)
        json.put("time", "1638256800239")

        ServerApi.postSignedCommand(
            "tool-11",
            requireActivity(),
            json.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    // Ignores a response that arrives after the fragment is detached, because the
                    // code below calls requireActivity, which throws when the fragment is not
                    // attached.
                    if (!isAdded) return
                    if (StringUtils.isEmptyOrNull(data)) {
                        showVisitorCount("0")
                        rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility =
                            View.GONE
                        rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility =
                            View.VISIBLE
                        return
                    }
                    val tool03Info: Tool03Info? = JsonParser.fromJson(
                        data,
                        Tool03Info::class.java
                    )
                    // Only status "0" counts as success. Any other status, or a null parse result,
                    // shows the empty state.
                    if (tool03Info != null && "0" == tool03Info.status) {
                        val visitorinfos: List<VisitorInfo>? = tool03Info.visitorlist
                        val num: String
                        if (visitorinfos != null && visitorinfos.size > 0) {
                            // Only the first visitorlist entry is used. Its userlist size becomes
                            // the count; for example, 5 users show "5" in the text but only 3
                            // avatars.
                            val visitorIds: List<VisitorInfo.Userlist>? = visitorinfos[0].userlist
                            if (visitorIds != null && visitorIds.size != 0) {
                                rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.setVisibility(
                                    View.VISIBLE
                                )
                                rootView?.findViewById<ImageView>(R.id.iv_no_visitor)
                                    ?.setVisibility(View.GONE)
                                num = visitorIds.size.toString()
                                // Removes the avatars from an earlier load before adding new ones,
                                // so repeated loads do not stack them.
                                rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)
                                    ?.removeAllViews()
                                // Shows at most three avatars.
                                val size = if (visitorIds.size > 3) 3 else visitorIds.size
                                for (i in 0 until size) {
                                    val circleImageView = CircleImageView(
                                        requireActivity()
                                    )
                                    val lp = RelativeLayout.LayoutParams(
                                        DensityUtil.dpToPx(
                                            requireActivity(),
                                            30f
                                        ),
                                        DensityUtil.dpToPx(requireActivity(), 30f)
                                    )
                                    // Each 30dp avatar is aligned to the parent's end and pushed
                                    // left by 27dp times its index, so neighbours overlap by 3dp.
                                    // Index 0 sits rightmost, and later avatars are drawn over
                                    // earlier ones because children draw in the order they are
                                    // added.
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_END)
                                    lp.rightMargin = DensityUtil.dpToPx(
                                        requireActivity(),
                                        27f
                                    ) * i
                                    circleImageView.setLayoutParams(lp)
                                    circleImageView.setImageAlpha(255)
                                    circleImageView.setBorderColor(Color.parseColor("#E6E6E6"))
                                    circleImageView.setBorderWidth(1)
                                    ImageLoader.display(
                                        visitorIds.get(i).headurl,
                                        R.color.background,
                                        circleImageView
                                    )
                                    rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)
                                        ?.addView(circleImageView)
                                }
                            } else {
                                num = "0"
                                rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)
                                    ?.setVisibility(View.GONE)
                                rootView?.findViewById<ImageView>(R.id.iv_no_visitor)
                                    ?.setVisibility(View.VISIBLE)
                            }
                        } else {
                            num = "0"
                            rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)
                                ?.setVisibility(View.GONE)
                            rootView?.findViewById<ImageView>(R.id.iv_no_visitor)
                                ?.setVisibility(View.VISIBLE)
                        }
                        showVisitorCount(num)
                    } else {
                        showVisitorCount("0")
                        rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility =
                            View.GONE
                        rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility =
                            View.VISIBLE
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    showVisitorCount("0")
                    rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility =
                        View.GONE
                    rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility =
                        View.VISIBLE
                }
            })
    }

    /**
     * Builds one GuestHomeFragment tab per class entry, each starting in "new" sort, then connects
     * the indicator, pager and adapter. An empty or missing class list still creates an adapter
     * with zero pages. A failed request leaves the tabs unbuilt.
     */
    fun loadClassList() {
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        ServerApi.postSignedData("guest-07", requireActivity(), json.toString(), object :
            ResponseCallback {
            override fun onSuccess(data: String?) {
                if (!isAdded) return
                // On an empty body, guestHome still holds the previous parse, or null on the first
                // load. The toast in the else branch therefore shows that earlier msg, or nothing.
                if (!StringUtils.isEmptyOrNull(data)) {
                    guestHome =
                        JsonParser.fromJson(data, GuestHome::class.java)
                    val classlist: List<ClassList>? =
                        guestHome?.classList
                    val titles =
                        ArrayList<String>()
                    val list_fragment =
                        ArrayList<Fragment>()
                    if (classlist != null && classlist.size > 0) {
                        for (i in classlist.indices) {
                            // The !! on title and on classid throws if any entry lacks them, which
                            // stops the whole tab build.
                            titles.add(classlist[i].title!!)
                            // Seeds the mode to match the "sorttype" argument below, so that
                            // onPageSelected colors the labels correctly before any sort click.
                            pageModes.put(i, "new")
                            val mFragment = GuestHomeFragment()
                            val bundle = Bundle()
                            bundle.putString("id", classlist[i].classid!!)
                            bundle.putString("title", classlist[i].title!!)
                            bundle.putString("from", "getcusthome")
                            bundle.putString("sorttype", "new")
                            mFragment.setArguments(bundle)
                            list_fragment.add(mFragment)
                        }
                    }
                    val indicator = rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)
                    val viewPager = rootView?.findViewById<PointerViewPager>(R.id.viewpager)
                    val fm = childFragmentManager
                    indicatorHelper = IndicatorViewPager(
                        indicator,
                        viewPager,
                        list_fragment,
                        1,
                        fm
                    )
                    // childFragmentManager makes the page fragments children of this fragment. The
                    // same list backs both the helper and the adapter, so the sort clicks index
                    // the fragments that are actually displayed.
                    pagerAdapter = TabFragmentAdapter(fm, requireActivity(), list_fragment, titles)
                    indicatorHelper?.setAdapter(pagerAdapter)
                    indicatorHelper?.setItemCount(titles.size)
                    // Moves to the first tab without animation.
                    indicatorHelper?.setCurrentItem(0, false)
                    indicatorHelper?.setOnIndicatorPageChangeListener(FriendAssistTabListener())
                    // Progress is ignored. Each callback compares the position with the
                    // indicator's current item: the selected tab turns orange and bold, every
                    // other tab gray and regular. The cast assumes each tab view is a TextView.
                    indicatorHelper?.setOnTransitionListener(object : IndicatorViewPager.OnTransitionListener{
                        override fun onTransition(v: View?, position: Int, progress: Float) {
                            val tab = v as TextView
                            if (rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.currentItem == position) {
                                tab.setTextColor(Color.parseColor("#ed5514"))
                                tab.typeface = Typeface.DEFAULT_BOLD
                            } else {
                                tab.setTextColor(Color.parseColor("#454545"))
                                tab.typeface = Typeface.DEFAULT
                            }
                        }
                    })
                } else {
                    guestHome?.msg?.let { ToastUtils.show(it) }
                }
            }

            override fun onFailure(errorMsg: String?) {

            }

        })
    }

    /**
     * Serves tab views from titles and pages from fragments. getCount uses titles while pages
     * index fragments, so the two lists must have the same length.
     */
    class TabFragmentAdapter(
        var fragmentManager: FragmentManager,
        var context: Context,
        var fragments: List<Fragment>?,
        var titles: List<String>?
    ) :
        IndicatorViewPager.IndicatorAdapter(fragmentManager) {
        override fun getViewForTab(
            position: Int,
            convertView: View?,
            container: ViewGroup?
        ): View {
            // Reuses convertView when the indicator supplies one, and inflates tab_top only when
            // it does not.
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                    R.layout.tab_top,
                    container, false
                )
            }
            // This cast throws if the root of tab_top is not a TextView. Padding is 11dp on each
            // side with no vertical padding.
            val textView = view as TextView?
            textView?.text = titles?.get(position)
            val padding: Int = DensityUtil.dpToPx(context, 11f)
            textView?.setPadding(padding, 0, padding, 0)
            return view!!
        }

        override fun getCount(): Int {
            return titles!!.size
        }

        override fun getFragmentForPage(position: Int): Fragment {
            return fragments!!.get(position)
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed whenever
         * notifyDataSetChanged runs, so pages are rebuilt instead of kept.
         */
        override fun getItemPosition(`object`: Any): Int{
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Exactly one label is highlighted. "hot" highlights tv_hot; any other value, including null,
     * highlights tv_new.
     */
    private fun updateTabColors(mode: String?) {
        if ("hot" == mode) {
            rootView?.findViewById<TextView>(R.id.tv_hot)?.setTextColor(Color.parseColor("#ff5b28"))
            rootView?.findViewById<TextView>(R.id.tv_new)?.setTextColor(Color.parseColor("#666666"))
        } else {
            rootView?.findViewById<TextView>(R.id.tv_hot)?.setTextColor(Color.parseColor("#666666"))
            rootView?.findViewById<TextView>(R.id.tv_new)?.setTextColor(Color.parseColor("#ff5b28"))
        }
    }

    /**
     * The count block is always made visible. The update icon appears only when num is not "0".
     */
    fun showVisitorCount(num: String) {
        rootView?.findViewById<ConstraintLayout>(R.id.cl_visitor_num)?.visibility = View.VISIBLE
        if ("0" == num) {
            rootView?.findViewById<ImageView>(R.id.iv_visitor_update)?.visibility = View.GONE
        } else {
            rootView?.findViewById<ImageView>(R.id.iv_visitor_update)?.visibility = View.VISIBLE
        }
        val s = "新增访问记录" + num + "人"
        if ("0" == num) {
            rootView?.findViewById<TextView>(R.id.tv_visitor_num)?.setText(s)
        } else {
            val style = SpannableString(s)
            // The spans cover only the digits between 录 and 人. Example: num "12" gives
            // "新增访问记录12人"; 录 is at index 5, so start is 6, and 人 is at index 8, so "12" is styled.
            val indexStart: Int = s.indexOf("录") + 1
            val indexEnd: Int = s.indexOf("人")
            style.setSpan(
                ForegroundColorSpan(Color.parseColor("#ED5514")),
                indexStart,
                indexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The single-argument AbsoluteSizeSpan constructor takes pixels, which is why 20dp is
            // converted first.
            style.setSpan(
                AbsoluteSizeSpan(DensityUtil.dpToPx(requireActivity(), 20f)),
                indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            style.setSpan(StyleSpan(Typeface.BOLD), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            rootView?.findViewById<TextView>(R.id.tv_visitor_num)?.setText(style)
        }
    }
}
