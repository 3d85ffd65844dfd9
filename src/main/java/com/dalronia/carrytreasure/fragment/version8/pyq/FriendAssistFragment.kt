/*
 * Builds a lazily loaded screen that first posts a "tool-03" request for the current user, then
 * fills an information list and a category tab strip with one FriendCircleFragment per category.
 * After that it posts a "tool-07" request for a horizontal card row. Both requests go through
 * requestData, whose callback routes each response by request code into requestGetData. The
 * tool-03 branch calls bindContent, which stores firstClassId and classType and only then issues
 * tool-07, so cards load only after a tool-03 response with status "0". The fragment also receives
 * a layout manager over EventBus and a bundle through setSharedBundle, and uses both to pick the
 * shared element during the activity's exit transition.
 */
package com.dalronia.carrytreasure.fragment.version8.pyq

import android.app.SharedElementCallback
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.version5.FriendAssistantActivity
import com.dalronia.carrytreasure.adapter.version5.CardAdapter
import com.dalronia.carrytreasure.adapter.version7.GuestHomeInfoAdapter
import com.dalronia.carrytreasure.adapter.version8.SpecialObjAdapter
import com.dalronia.carrytreasure.bean.version5.PosterDetail
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.fragment.version5.FriendCircleFragment
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.OffsetListener
import unnamed.RecyclerViewBinder
import unnamed.RequestListener
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.AppCacheStore
import unnamed.SharedElementEvent
import unnamed.StringUtils
import unnamed.TabFragmentAdapter
import unnamed.ToastUtils

/**
 * Implements RequestListener so network results arrive in requestGetData and requestFaile, and
 * View.OnClickListener for the two "see more" entries wired in initViews.
 */
class FriendAssistFragment : LazyFragment() ,View.OnClickListener,RequestListener{
    private var rootView: View? = null
    private var postCardAdapter: CardAdapter?=null
    private var pagerAdapter: TabFragmentAdapter?=null
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Holds the most recently parsed tool-03 response; bindContent reads every section from it.
     */
    private var tool03Info: Tool03Info? =null

    /**
     * Replaced on each bindContent call and null until the first tool-03 response, so
     * onPageSelected sends a null label before then.
     */
    private var indicatorController: IndicatorViewPager? = null

    private var specialObjAdapter: SpecialObjAdapter?=null

    /**
     * The two request codes only tell tool-03 and tool-07 responses apart in requestGetData, so
     * they must stay different.
     */
    private val tool03RequestCode = 0x0c8
    private var tool07RequestCode = 0x0c9
    /**
     * Copied from the tool-03 response in bindContent, then sent as classid by requestTool07Data
     * and passed to the card adapter together with classType.
     */
    private var firstClassId: String? = ""
    private var classType: String? = ""

    /**
     * Starts the data chain with tool-03 only; tool-07 follows from bindContent.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        requestTool03Data()
    }
    /**
     * Stores the inflated view before initViews, because every lookup there goes through
     * rootView?.findViewById and would silently do nothing if rootView were null.
     */
    override fun initView3(v: View?) {
        super.initView3(v)
        rootView = v
        initViews()
    }

    fun initViews(){
        // Guarded so that a second call to initViews does not register twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        rootView?.findViewById<TextView>(R.id.postcard_all)?.setOnClickListener(this)
        rootView?.findViewById<BorderRelativeLayout>(R.id.infor_checkmore)?.setOnClickListener(this)

        //禁用SwipeRefreshLayout下拉刷新功能
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.setEnabled(false)

        // The adapter is created empty here and only receives data in bindContent once tool-03
        // answers.
        inforAdapter = GuestHomeInfoAdapter(requireActivity())
        RecyclerViewBinder.setupVertical(requireActivity(),rootView?.findViewById<RecyclerView>(R.id.infor_recyclerView),inforAdapter)

        postCardAdapter = CardAdapter(requireActivity(), "post")
        rootView?.findViewById<RecyclerView>(R.id.postcard_recyclerView)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            // The first card gets a 15dp left inset, later cards 5dp, and every card 5dp on the
            // right, so neighbours sit 10dp apart and the row starts 15dp from the edge.
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtil.dip2px(requireActivity(), 15f)
                }else{
                    outRect.left = DensityUtil.dip2px(requireActivity(), 5f)
                }
                outRect.right = DensityUtil.dip2px(requireActivity(), 5f)
            }
        })
        RecyclerViewBinder.setupHorizontal(requireActivity(),rootView?.findViewById<RecyclerView>(R.id.postcard_recyclerView),postCardAdapter)

        specialObjAdapter = SpecialObjAdapter(requireActivity())
        rootView?.findViewById<RecyclerView>(R.id.specialObjRecycler)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            // The first item gets 15dp on the left and the others 0. The last item gets 15dp on
            // the right and the others 8dp, so items sit 8dp apart with 15dp at both ends. A
            // single item gets 15dp on both sides. itemCount is read at layout time, so the rule
            // follows the adapter's current size.
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtil.dip2px(requireActivity(), 15f)
                }else{
                    outRect.left = 0
                }
                if (specialObjAdapter != null && parent.getChildAdapterPosition(view) == specialObjAdapter!!.itemCount - 1) {
                    outRect.right = DensityUtil.dip2px(requireActivity(), 15f)
                }else{
                    outRect.right = DensityUtil.dip2px(requireActivity(), 8f)
                }
            }
        })
        RecyclerViewBinder.setupHorizontal(requireActivity(),rootView?.findViewById<RecyclerView>(R.id.specialObjRecycler),specialObjAdapter)

        offsetListener = OffsetChangedHandler()
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setBackgroundColor(
            Color.WHITE
        )
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setSplitAuto(false)
        // The indicator bar is 20dp wide and 3dp high, drawn from the page_scroll_bar2 drawable.
        val drawableScrollBar = DrawableScrollBar(requireActivity(), R.drawable.page_scroll_bar2)
        drawableScrollBar.setWidth(DensityUtil.dip2px(requireActivity(), 20f))
        drawableScrollBar.setHeight(DensityUtil.dip2px(requireActivity(), 3f))
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setScrollBar(drawableScrollBar)
        // Each transition callback restyles a tab through applyTabStyle. That method decides the
        // style from the indicator's currentItem, not from the progress value.
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setOnTransitionListener { view, position, progress ->
            this.applyTabStyle(view, position, progress)
        }
        rootView?.findViewById<AppBarLayout>(R.id.appbarlayout)?.addOnOffsetChangedListener(offsetListener)
        rootView?.findViewById<PointerViewPager>(R.id.viewpager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Reads the label of the selected tab from the indicator adapter's item view and sends
            // it as the last tracking argument. If the view or its tv_tab is missing, null is
            // sent.
            override fun onPageSelected(position: Int) {
                val bar = indicatorController?.indicatorAdapter?.getItemView(position)?.findViewById<TextView>(R.id.tv_tab)
                ServerApi.trackEvent(requireActivity(),"8-0-6-1","",bar?.text?.toString())
            }

        })
        // The exit callback is installed only on API 22 and above; on lower levels the activity
        // keeps its default shared element mapping.
        if (Build.VERSION.SDK_INT >= 22) {
            requireActivity().setExitSharedElementCallback(object : SharedElementCallback() {
                // When a bundle was set through setSharedBundle, this looks up the item at the
                // bundle's "index" (default 0) in the layout manager from sharedElementEvent. If
                // that item has a pic_detail image, it replaces the whole default mapping with
                // that image under "share_view". The bundle is then cleared, so later transitions
                // fall back to the default mapping.
                override fun onMapSharedElements(
                    names: MutableList<String>?,
                    sharedElements: MutableMap<String, View>?
                ) {
                    super.onMapSharedElements(names, sharedElements)
                    if (sharedBundle != null) {
                        //找到已經不是 null 的 targetView 就把它當共享元素
                        var tab = sharedBundle?.getInt("index",0)
                        // A layout manager that is not a GridLayoutManager, or an item scrolled
                        // off screen, yields null here and leaves the default mapping untouched.
                        var targetView = if (tab!=null) (layoutManager as? GridLayoutManager)?.findViewByPosition(tab) else null
                        var targetImage = targetView?.findViewById<ImageView>(R.id.pic_detail)
                        if (targetView != null && targetImage != null) {
                            sharedElements?.clear()
                            names?.clear()
                            sharedElements?.put("share_view", targetImage)
                        }
                        //清除要做換場動畫的畫面
                        sharedBundle = null
                    }
                }
            })
        }
    }

    /**
     * Rapid repeat taps are dropped before dispatch. Each branch switches tabs only when the host
     * is FriendAssistantActivity (tab 1 for information, tab 2 for cards); otherwise only the
     * tracking call runs.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastDoubleClick())
            return
        when(v?.id){
            R.id.infor_checkmore ->{
                //资讯查看更多
                ServerApi.trackEvent(requireActivity(),"5-0-3-3","","")
                if(requireActivity() is FriendAssistantActivity) {
                    (requireActivity() as FriendAssistantActivity).changeTab(1)
                }
            }
            //卡片查看全部
            R.id.postcard_all ->{
                ServerApi.trackClick(requireActivity(),"8-7-8")
                if(requireActivity() is FriendAssistantActivity) {
                    (requireActivity() as FriendAssistantActivity).changeTab(2)
                }
            }
        }
    }

    /**
     * Delivered on the main thread, the same thread that reads layoutManager in the exit callback.
     * Only the latest event's layout manager is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sharedElementEvent(sharedElementEvent: SharedElementEvent) {
        layoutManager = sharedElementEvent.layoutManager
    }

    /**
     * Pairs with the registration in initViews. Because it happens in onDestroy rather than
     * onDestroyView, the subscriber stays registered while the view is torn down and the fragment
     * is kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private var sharedBundle: Bundle? = null
    /**
     * Expects a bundle with an "index" entry, which the exit transition callback uses once and
     * then discards.
     */
    fun setSharedBundle(bundle: Bundle) {
        sharedBundle = bundle
    }

    /**
     * Set only by sharedElementEvent and read only by the exit shared element callback.
     */
    private var layoutManager : RecyclerView.LayoutManager? = null

    /**
     * @description:请求Tool-03数据
     *
     *
     */
    fun requestTool03Data() {
        // The body carries just the user id from AppCacheStore.
        val requestJson = JSONObject()
        requestJson.put("userid", AppCacheStore.getUserId())
        requestData("tool-03", tool03RequestCode, requestJson.toString())
    }

    /**
     * @description:请求Tool-07获取卡片数据
     */
    fun requestTool07Data() {
        // The body sends the stored first class id and always an empty classtwoid.
        val requestJson = JSONObject()
        requestJson.put("userid", AppCacheStore.getUserId())
        requestJson.put("classid", firstClassId)
        requestJson.put("classtwoid", "")
        requestData("tool-07", tool07RequestCode, requestJson.toString())
    }

    /**
     * Shared by both requests, with requestCode carried through the callback so that one
     * requestGetData can route the result. A success is dropped once the fragment is no longer
     * added, because handling it calls requireActivity and touches views. A failure goes to
     * requestFaile regardless.
     */
    fun requestData(type: String, requestCode: Int, option: String) {
        ServerApi.postRequest(type, requireActivity(), option, object : ResponseCallback {
            override fun onSuccess(response: String?) {
                if (!isAdded) return
                this@FriendAssistFragment.requestGetData(requestCode, response)
            }

            override fun onFailure(response: String?) {
                this@FriendAssistFragment.requestFaile(requestCode, response)
            }
        })
    }


    /**
     * For tool-03, an empty response shows a toast and leaves the screen unchanged; otherwise it
     * is parsed and bound. For tool-07, an empty response, a status other than "0" or an empty
     * poster list all hide the card section.
     */
    override fun requestGetData(requestCode: Int, response: String?) {
        if (requestCode == tool03RequestCode) {
            if (StringUtils.isEmpty(response)) {
                ToastUtils.showToast("暂无数据")
                return
            }
            tool03Info = JsonParser.fromJson(response, Tool03Info::class.java)
            bindContent()
        }else if(requestCode == tool07RequestCode){
            if (StringUtils.isEmpty(response)) {
                rootView?.findViewById<RelativeLayout>(R.id.postcard_layout)?.setVisibility(View.GONE)
                return
            }

            // tool-07 is parsed into the same Tool03Info type; only its status and posterlist are
            // read.
            val tool0703Info = JsonParser.fromJson(response, Tool03Info::class.java)
            if("0" == tool0703Info?.status){
                val list = tool0703Info?.posterlist
                if (list == null || list.size == 0){
                    rootView?.findViewById<RelativeLayout>(R.id.postcard_layout)?.setVisibility(View.GONE)
                }else{
                    rootView?.findViewById<RelativeLayout>(R.id.postcard_layout)?.setVisibility(View.VISIBLE)
                    val orgList: MutableList<PosterDetail> = ArrayList()
                    // Keeps at most five posters and then adds one trailing "more" card. For
                    // example, 8 posters give 6 cards, and 3 posters give 4 cards.
                    if (list!!.size <= 5) {
                        orgList.addAll(list)
                    } else {
                        //只截取前5条卡片
                        orgList.addAll(list.subList(0, 5))
                    }
                    //增加一张更多卡片，放在卡片的末尾
                    val morePosterDetail = PosterDetail()
                    // The trailing card sets only posterid "-1" and carries no other fields set
                    // here.
                    morePosterDetail.posterid = "-1"
                    orgList.add(morePosterDetail)
                    postCardAdapter?.updateData(orgList, firstClassId,classType)
                }
            }else{
                rootView?.findViewById<RelativeLayout>(R.id.postcard_layout)?.setVisibility(View.GONE)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_friendassist
    }

    private var inforAdapter : GuestHomeInfoAdapter?=null
    fun bindContent(){
        // Returns when nothing was parsed. A status other than "0" leaves every section as it
        // already was.
        tool03Info?:return
        if ("0" == tool03Info?.status) {
            val list = tool03Info?.inforlist
            if (list == null || list.size == 0){
                rootView?.findViewById<ConstraintLayout>(R.id.infors_layout)?.setVisibility(View.GONE)
            }else{
                rootView?.findViewById<ConstraintLayout>(R.id.infors_layout)?.setVisibility(View.VISIBLE)
                // The read count goes through StringUtils.toDisplayText before the label text is
                // appended.
                rootView?.findViewById<TextView>(R.id.infor_readnum)?.setText(StringUtils.toDisplayText(tool03Info?.readnum?.toString()) + "阅读")
                inforAdapter?.setData(list)
            }
            firstClassId = tool03Info?.firstclassid
            classType=tool03Info?.classtype
            // tool-07 is issued only here, after firstClassId and classType were updated, so the
            // card request always uses this response's ids.
            requestTool07Data()
            val mclassbeans = tool03Info?.mclasslist
            val classNames: MutableList<String> = ArrayList()
            val classTitles: MutableList<String> = ArrayList()
            val mFragments: MutableList<Fragment> = ArrayList()
            // Each category entry becomes one tab, with classid as the fragment's "id" and name as
            // its "title". Both are force-unwrapped, so every entry is expected to carry both
            // fields.
            if (mclassbeans != null && mclassbeans.size > 0) {
                for (i in mclassbeans) {
                    classNames.add(i.classid!!)
                    classTitles.add(i.name!!)
                    val fragment = FriendCircleFragment()
                    val bundle = Bundle()
                    bundle.putString("id", i.classid!!)
                    bundle.putString("title", i.name!!)
                    fragment.arguments = bundle
                    mFragments.add(fragment)
                }
            }
            // A new controller and adapter are built on every bindContent call, replacing the
            // earlier ones. Both use childFragmentManager, so the category pages are nested under
            // this fragment.
            indicatorController = IndicatorViewPager(
                rootView?.findViewById(R.id.indicator_layout),
                rootView?.findViewById(R.id.viewpager),
                mFragments,
                1,
                childFragmentManager
            )

            pagerAdapter = TabFragmentAdapter(
                childFragmentManager, classTitles, mFragments,
                requireActivity(), 1.06f
            )
            indicatorController?.setAdapter(pagerAdapter)

            // The offscreen limit equals the page count, so every category page stays alive once
            // created; with 4 categories the limit is 4.
            indicatorController?.setPageOffscreenLimit(mFragments.size)
            indicatorController?.setCurrentItem(0, false)

            //视频Activity页面切换，释放资源
            indicatorController?.setOnIndicatorPageChangeListener(PageScrollListener())
        }
    }


    /**
     * The tab that equals the indicator's currentItem is drawn bold at size 15.9 in the accent
     * colour. Every other tab is drawn plain at size 15 in grey.
     */
    private fun applyTabStyle(view: View, index: Int, select: Float) {
        val textView = view as TextView
        if(rootView!=null && index == rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.currentItem) {
            textView.setTypeface(Typeface.DEFAULT_BOLD)
            textView.setTextColor(Color.parseColor("#ed5514"))
            textView.setTextSize(15.9f)
        }else{
            textView.setTypeface(Typeface.DEFAULT)
            textView.setTextColor(Color.parseColor("#454545"))
            textView.setTextSize(15f)
        }
    }

    /**
     * Shows the failure text as a toast for either request code.
     */
    override fun requestFaile(requestCode: Int, response: String?) {
        ToastUtils.showToast(response!!)
    }


    /**
     * Any nonzero offset during a swipe releases all Jzvd videos, so playback on a category page
     * stops as soon as the user starts moving to another page. A settled page reports offset 0 and
     * releases nothing.
     */
    class PageScrollListener : IndicatorViewPager.OnIndicatorPageChangeListener {
        override fun onIndicatorPageChange(previousPosition: Int, currentPosition: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (Math.abs(positionOffset) > 0.0f) {
                Jzvd.releaseAllVideos()
            }
        }

    }

    inner class OffsetChangedHandler : AppBarLayout.OnOffsetChangedListener {
        private var listener : OffsetListener? = null



        fun setListener(listener: OffsetListener) {
            this.listener = listener
        }

        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
