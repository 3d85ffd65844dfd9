/*
 * Shows an engagement screen built from one server payload: an info list, a read count, a visitor
 * counter, a post subtitle, a horizontal short-video strip and a tabbed pager of
 * FriendCircleFragment pages. onCreate sets up the views, adapters and listeners, registers with
 * EventBus, then calls loadHeadData. On success, loadHeadData stores the parsed head, fills each
 * section and calls setupViewPager, which builds the tabs from head's class list. A
 * LocalRefreshEvent with which "loginorout" runs the load again. On return from another activity,
 * onActivityReenter fills sharedBundle, and the exit SharedElementCallback uses it with the
 * layoutManager from SharedElementEvent to map the video cover, then clears it.
 */
package com.dalronia.carrytreasure.activity.version8

import android.app.Dialog
import android.app.SharedElementCallback
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity
import com.dalronia.carrytreasure.activity.version5.PostListActivity
import com.dalronia.carrytreasure.activity.version7.GetCustomerActivity
import com.dalronia.carrytreasure.activity.version7.NewsActivity
import com.dalronia.carrytreasure.adapter.version7.GuestHomeInfoAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeSvAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.carrytreasure.bean.version8.PyqEngageHead
import com.dalronia.carrytreasure.fragment.version5.FriendCircleFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.JsonParser
import unnamed.OffsetListener
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.SharedElementEvent
import unnamed.StringUtils
import unnamed.TabFragmentAdapter

/**
 * Acts as the click listener for its own header buttons; onClick dispatches on the clicked view's
 * id.
 */
class PyqEngageActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the AppBarOffsetListener created in onCreate and added to the app bar there.
     */
    var offsetListener: AppBarLayout.OnOffsetChangedListener? = null
    /**
     * Replaced by a new instance on every setupViewPager call; the page-selected listener reads
     * tab titles through it, so it is null until the first successful load.
     */
    var indicatorHelper: IndicatorViewPager?=null
    /**
     * DialogManager instance taken in onCreate and used only to build the customer-service dialog.
     */
    var kfService: DialogManager?=null
    /**
     * Last parsed response; it is overwritten on every non-empty reply, even one whose isSuccess
     * is not true.
     */
    var head: PyqEngageHead? = null
    var infoAdapter: GuestHomeInfoAdapter? = null
    /**
     * Also read by the item decoration to find the last position in the short-video strip.
     */
    var svAdapter: HomeSvAdapter? = null
    var kfDialog: Dialog?=null
    /**
     * Set in onActivityReenter and consumed once by the exit shared-element callback, which resets
     * it to null.
     */
    var sharedBundle: Bundle?=null
    /**
     * Arrives through SharedElementEvent; the shared-element mapping can use it only when it is a
     * GridLayoutManager.
     */
    var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * 加载头部数据
     */
    fun loadHeadData() {
        // Request body carries only the current userid.
        val postParams = JSONObject()
        postParams.put("userid", userid)
        // Sends command "tool-17"; all view updates happen in onSuccess, and onFailure leaves the
        // screen as it was.
        ServerApi.postSignedCommand("tool-17", this, postParams.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                // An empty or null reply returns before head is touched, so the previous head and
                // views stay in place.
                if (StringUtils.isEmptyOrNull(response)) {
                    return
                }
                
                // head is assigned before the success check, so a failed reply still replaces the
                // previous head.
                head = JsonParser.fromJson(response, PyqEngageHead::class.java)
                // A response that fails to parse is treated as a failure.
                if (head?.isSuccess == true) {
                    // 加载资讯数据
                    val inforlist = head?.inforlist
                    // A null or empty list hides the whole info section instead of showing an
                    // empty list.
                    if (inforlist != null && inforlist.size != 0) {
                        findViewById<ConstraintLayout?>(R.id.infors_layout)?.setVisibility(View.VISIBLE)
                        infoAdapter?.setData(inforlist)
                    } else {
                        findViewById<ConstraintLayout?>(R.id.infors_layout)?.setVisibility(View.GONE)
                    }
                    
                    // 更新阅读人数
                    findViewById<TextView>(R.id.infor_readnum)
                        .setText(StringUtils.formatWan(head?.readnum?.toString()) + "阅读")

                    // 更新访客数量
                    updateVisitorCount(head?.invitenum?.toString()!!)

                    // 更新发帖副标题
                    findViewById<TextView>(R.id.tv_post_sub).setText(head?.postersubtitle)

                    // 更新短视频数据
                    val shortvideolist = head?.shortvideolist
                    // A non-empty list gets an extra ShortVideoInfo with svid "-1" appended at its
                    // end, so 3 videos give the adapter 4 items.
                    if (shortvideolist != null && !shortvideolist.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.cl_sv).setVisibility(View.VISIBLE)
                        val shortInfo = ShortVideoInfo()
                        shortInfo.svid = "-1"
                        // The list is head's own list, so head holds the extra item too; each
                        // reload parses a new head, so these items do not pile up.
                        shortvideolist.add(shortInfo)
                        svAdapter?.setData(shortvideolist)
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_sv).setVisibility(View.GONE)
                    }

                    // 设置ViewPager
                    setupViewPager()
                }
            }

            // Errors are ignored: no message is shown and the current views are kept.
            override fun onFailure(message: String?) {
            }
        })
    }

    /**
     * Turns head's class list into parallel lists of titles and fragments, one
     * FriendCircleFragment per entry, and binds them to the indicator and pager.
     */
    fun setupViewPager() {
        // 准备ViewPager数据
        val mclasslist = head?.mclasslist
        val titles: MutableList<String> = ArrayList<String>()
        val ids: MutableList<String> = ArrayList<String>()
        val fragmentList: MutableList<Fragment> = ArrayList<Fragment>()

        // A null or empty class list still creates the helper, with zero pages and zero tabs.
        if (mclasslist != null && mclasslist.size > 0) {
            for (bean in mclasslist) {
                // Each entry must have a non-null classid and name; a null one throws
                // NullPointerException from the !! operator.
                ids.add(bean.classid!!)
                titles.add(bean.name!!)

                val fragment: FriendCircleFragment = FriendCircleFragment()
                val bundle = Bundle()
                // Each fragment receives its class id under "id" and its name under "title".
                bundle.putString("id", bean.classid!!)
                bundle.putString("title", bean.name!!)
                fragment.setArguments(bundle)
                fragmentList.add(fragment)
            }
        }
        // A new helper is built on each call, so a reload after login replaces all the tab
        // fragments.
        indicatorHelper = IndicatorViewPager(
            findViewById<ScrollIndicatorView>(R.id.indicator_layout),
            findViewById<PointerViewPager>(R.id.viewpager), fragmentList, 1, getSupportFragmentManager()
        )
        indicatorHelper?.setAdapter(TabFragmentAdapter(getSupportFragmentManager(), titles, fragmentList, this, 1.06f))
        // The offscreen limit is set to the page count, so with 5 tabs the limit passed is 5.
        indicatorHelper?.setPageOffscreenLimit(fragmentList.size)
        // Resets the selection to the first tab; the false flag is passed on each rebuild.
        indicatorHelper?.setCurrentItem(0, false)

        // 添加监听器，在滑动时暂停视频
        indicatorHelper?.setOnIndicatorPageChangeListener(TabScrollPauseListener())
    }

    /**
     * 更新访客数量显示
     */
    fun updateVisitorCount(invitenum: String) {
        // Compares the text exactly, so only "0" counts as zero; "00" or "" would show the update
        // icon.
        if ("0" == invitenum) {
            findViewById<ImageView>(R.id.iv_visitor_update).setVisibility(View.GONE)
        } else {
            findViewById<ImageView>(R.id.iv_visitor_update).setVisibility(View.VISIBLE)
        }
        // For invitenum "12" the text is "新增访问记录12人": 录 is at index 5 and 人 at index 8, so each
        // span covers indices 6 to 8, which is just "12".
        val str = "新增访问记录" + invitenum + "人"
        // Zero is shown as plain text with no highlight.
        if ("0" == invitenum) {
            findViewById<TextView>(R.id.tv_visitor_num).setText(str)
        } else {
            val builder = SpannableString(str)
            // Colours the number orange.
            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#ED5514")),
                str.indexOf("录") + 1,
                str.indexOf("人"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Sets the number's size to 20dp, converted to pixels.
            builder.setSpan(
                AbsoluteSizeSpan(DensityUtil.dp2px(this, 20f)),
                str.indexOf("录") + 1,
                str.indexOf("人"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                str.indexOf("录") + 1,
                str.indexOf("人"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_visitor_num).setText(builder)
        }
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the activity; its only effect
     * is on video playback.
     */
    class TabScrollPauseListener : IndicatorViewPager.OnIndicatorPageChangeListener {
        override fun onIndicatorPageChange(previousPosition: Int, currentPosition: Int) {
            // 不需要实现
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, offsetPixels: Int) {
            // 当用户正在滑动屏幕时，暂停视频播放
            if (Math.abs(positionOffset) > 0) {
                Jzvd.releaseAllVideos()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pyqengage)
        // Registered here and unregistered in onDestroy; this must happen for sharedElementEvent
        // and loginOperation to receive events.
        EventBus.getDefault().register(this)

        // 暂停播放音乐
        val play = PlayService
        // Pauses audio only when PlayService reports the cached audio id as playing.
        if (play.isPlaying(AppCacheStore.getPlayingAudioId())) {
            play.pause()
        }
        kfService = DialogManager.getInstance()

        // 初始化组件
        offsetListener = AppBarOffsetListener()

        // 设置顶部指示器
        
        findViewById<ScrollIndicatorView?>(R.id.indicator_layout)!!.setBackgroundColor(Color.WHITE)
        findViewById<ScrollIndicatorView?>(R.id.indicator_layout)!!.setSplitAuto(false)
        // The tab underline is drawn from page_scroll_bar2 at 20dp wide and 3dp high.
        val scrollBar = DrawableScrollBar(this, R.drawable.page_scroll_bar2)
        scrollBar.setWidth(DensityUtil.dp2px(this,20f))
        scrollBar.setHeight(DensityUtil.dp2px(this, 3f))
        findViewById<ScrollIndicatorView?>(R.id.indicator_layout)!!.setScrollBar(scrollBar)
        // Called as tabs move: the tab at the current position becomes bold orange at 15.9, and
        // every other tab is reset to plain grey at 15.
        findViewById<ScrollIndicatorView>(R.id.indicator_layout)
            .setOnTransitionListener { view, position, selectePercent ->
                val colorTextView = view as TextView
                val textindicator =
                    findViewById<ScrollIndicatorView?>(R.id.indicator_layout)
                if (textindicator != null && position == textindicator.getCurrentItem()) {
                    colorTextView.setTypeface(Typeface.DEFAULT_BOLD)
                    colorTextView.setTextColor(Color.parseColor("#ed5514"))
                    colorTextView.setTextSize(15.9f)
                } else {
                    colorTextView.setTypeface(Typeface.DEFAULT)
                    colorTextView.setTextColor(Color.parseColor("#454545"))
                    colorTextView.setTextSize(15f)
                }
            }

        // 设置AppBarLayout监听器
        findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(offsetListener)

        // 初始化资讯部分
        infoAdapter = GuestHomeInfoAdapter(this)
        // Binds the info list to its adapter; data arrives later through setData in loadHeadData.
        RecyclerViewBinder.setupList(this, findViewById<RecyclerView>(R.id.infor_recyclerView), infoAdapter)

        // 初始化短视频部分
        svAdapter = HomeSvAdapter(this)
        // Spaces the strip: the first item gets 12dp on the left and later items 6dp; the last
        // item gets 12dp on the right and earlier items 6dp. With 4 items, item 0 is 12/6, item 3
        // is 6/12, and neighbours sit 12dp apart.
        val horizontalDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    outRect.left = DensityUtil.dp2px(this@PyqEngageActivity, 12f)
                } else {
                    outRect.left = DensityUtil.dp2px(this@PyqEngageActivity, 6f)
                }

                // While svAdapter is null, no position counts as last, so every item gets the 6dp
                // right margin.
                if (svAdapter != null && position == svAdapter!!.getItemCount() - 1) {
                    outRect.right = DensityUtil.dp2px(this@PyqEngageActivity, 12f)
                } else {
                    outRect.right = DensityUtil.dp2px(this@PyqEngageActivity, 6f)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerSv).addItemDecoration(horizontalDecoration)
        RecyclerViewBinder.setupHorizontalList(this, findViewById<RecyclerView>(R.id.recyclerSv), svAdapter)

        // 允许AppBar滑动
        findViewById<AppBarLayout>(R.id.appbarlayout).post(Runnable { allowAppBarDrag() })

        // The exit callback is installed only on API 22 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setExitSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(
                    names: MutableList<String?>?,
                    sharedElements: MutableMap<String?, View?>?
                ) {
                    super.onMapSharedElements(names, sharedElements)
                    // Does nothing unless onActivityReenter has just stored a bundle.
                    if (sharedBundle != null) {
                        // A missing "index" extra falls back to position 0.
                        val index = sharedBundle!!.getInt("index", 0)
                        var currentItemView: View? = null
                        if (index != null) {
                            // findViewByPosition returns null for a position that is not laid out,
                            // and the safe cast returns null for any other manager type; in both
                            // cases the default mapping is kept.
                            currentItemView = (layoutManager as? GridLayoutManager)
                                ?.findViewByPosition(index)
                        }

                        var videoCover: ImageView? = null
                        if (currentItemView != null) {
                            videoCover = currentItemView.findViewById<ImageView?>(R.id.item_sv_cover)
                        }

                        // Replaces the default mapping with only the item's cover, under the name
                        // "share_view".
                        if (currentItemView != null && videoCover != null) {
                            sharedElements?.clear()
                            names?.clear()
                            sharedElements?.put("share_view", videoCover)
                        }

                        // Cleared after use so a later exit does not reuse an old index.
                        sharedBundle = null
                    }
                }
            })
        }

        // 加载数据
        loadHeadData()


        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.friend_kf).setOnClickListener(this)
        findViewById<TextView>(R.id.infor_checkmore).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_visitor).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_post).setOnClickListener(this)
        findViewById<TextView>(R.id.sv_all).setOnClickListener(this)
        // 添加ViewPager页面变化监听，用于统计埋点
        findViewById<PointerViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // 获取当前标签名称作为统计参数
                val tabText = indicatorHelper?.getIndicatorView()?.getItemView(position)
                    ?.findViewById<TextView?>(R.id.tv_tab)?.text?.toString()
                ServerApi.logEvent(this@PyqEngageActivity, "8-0-4-5", "", tabText)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        /**
         * JvmField makes listener a plain public field for Java callers.
         */
        @JvmField
        var listener: OffsetListener? = null

        fun setListener(listener: OffsetListener) {
            this.listener = listener
        }

        /**
         * Empty body: app-bar offset changes trigger nothing and the stored listener is not
         * called.
         */
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        }
    }

    /**
     * A null view, or an id not listed, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                // Videos are released before finishing so playback does not go on after the screen
                // closes.
                Jzvd.releaseAllVideos()
                finish()
            }
            // Opens the search results screen with type "8".
            R.id.iv_search -> startActivity<CommonSearchResultActivity>("type" to "8")
            // A logged-in user gets the customer-service page in a dialog; otherwise
            // AppLinkNavigator opens customer service instead.
            R.id.friend_kf -> if (AppCacheStore.isLoggedIn()) {
                if (kfDialog != null) {
                    kfDialog = null
                }
                val url = ApiConfig.getBaseUrl() + "/iweb/kfPageNew?kf=9"
                // If kfService is null, kfDialog stays null and no dialog is shown.
                kfDialog = if (kfService != null) kfService!!.showUploadAudioDialog(this, url) else null
                kfDialog?.show()
            } else {
                AppLinkNavigator.openCustomerService(this)
            }
            R.id.infor_checkmore -> {
                // Each navigation branch logs its own event code before starting the target
                // activity.
                ServerApi.logSimpleEvent(this@PyqEngageActivity, "8-0-4-3")
                startActivity<NewsActivity>()
            }
            R.id.rl_visitor -> {
                ServerApi.logSimpleEvent(this@PyqEngageActivity, "8-0-4-1")
                startActivity<MyVisitorActivity>()
            }
            R.id.ll_post -> {
                ServerApi.logSimpleEvent(this@PyqEngageActivity, "8-0-4-2")
                startActivity<PostListActivity>()
            }
            R.id.sv_all -> {
                ServerApi.logSimpleEvent(this@PyqEngageActivity, "8-0-4-4")
                startActivity<GetCustomerActivity>()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 记录共享元素所在列表的 LayoutManager
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sharedElementEvent(event: SharedElementEvent) {
        // Keeps the latest list's manager so the exit callback can find the returning item's view.
        layoutManager = event.layoutManager
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Always leaves sharedBundle non-null: a copy of the returned extras, or an empty bundle
        // that makes the callback use index 0.
        sharedBundle = data?.extras?.let { Bundle(it) } ?: Bundle()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginOperation(event: LocalRefreshEvent) {
        // Only the "loginorout" event reloads; the reload rebuilds every section and the tab
        // pages.
        if ("loginorout" == event.which) {
            // 重新加载数据
            loadHeadData()
        }
    }

    fun allowAppBarDrag() {
        val appBarLayout =
            findViewById<AppBarLayout>(R.id.appbarlayout)
        val params = appBarLayout.getLayoutParams() as CoordinatorLayout.LayoutParams
        // The app bar's behavior must be an AppBarLayout.Behavior, or this cast throws.
        val behavior: AppBarLayout.Behavior = params.getBehavior() as AppBarLayout.Behavior
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            // Returns true for every drag, so touches on the app bar can always drag it.
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true
            }
        })
    }
}
