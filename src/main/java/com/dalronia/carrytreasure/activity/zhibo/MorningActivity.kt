/*
 * Shows a list screen in one of three modes, chosen from the launching intent. With no upTitle
 * extra, it loads a paged course-room list and a banner through course-25. With upTitle and a
 * package id, it loads a class list, a banner and a share flag through livenew-94. With upTitle
 * and no package id, it loads a paged package list through livenew-93. onCreate picks the mode,
 * builds the adapter and the optional banner header, and sends the first request; the login event
 * handler and the error page's retry set currentpage to 0 and send the same mode's request again.
 * Responses arrive through handleRequest's callback with a page number, and mAdvlist is shared
 * between the response handlers that fill it and the banner click listener that reads it by
 * position.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version4.HomeHotClassAdapter
import com.dalronia.carrytreasure.adapter.zhibo.MorningAdapter
import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.ShareModel
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew92Info
import com.dalronia.carrytreasure.bean.zhibo.CourseRoomInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.AppLinkNavigator
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ServerApi
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.ImageLoader
import unnamed.ShareDialog
import unnamed.showError

/**
 * Extends BaseListActivity, whose handleRequest, currentpage and userid are used by every request
 * made here.
 */
class MorningActivity : BaseListActivity() {
    /**
     * Used only when both upTitle and a package id are present; onCreate picks its constructor
     * argument from packageId.
     */
    var adapter: HomeHotClassAdapter? = null
    /**
     * Built in onCreate and filled from liveNew92Info each time the share layout is clicked.
     */
    var shareUtils: ShareDialog? = null
    /**
     * Read from the publicclass intent extra only in the mode with upTitle and no package id;
     * toLive does nothing while it is null.
     */
    var publicclass: LiveBean? = null
    /**
     * Holds the last parsed livenew-94 response; the share click reads its share fields, so
     * sharing has data only after initOtherData has succeeded.
     */
    var liveNew92Info: LiveNew92Info? = null

    /**
     * 专区包Id
     */
    var packageId: String? = null

    /**
     * 头部视图
     */
    var headerView: View? = null
    /**
     * MorningAdapter for the course-room and package-list modes; it stays null in the livenew-94
     * mode.
     */
    var mAdapter: MorningAdapter? = null

    /**
     * banner
     */
    var mAdvlist: List<Advlist>? = ArrayList()

    /**
     * 各个子标题
     */
    var upTitle: String? = ""
    /**
     * Sent as the type field of every livenew-94 request, and passed to the adapter together with
     * the result list.
     */
    var classification = "renqi"

    /**
     * Runs on the main thread because it touches views. On the loginorout refresh event it resets
     * the list and the page counter, then reissues the current mode's first request; other events
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        if ("loginorout" == localRefreshEvent.which) {
            val recycleview = findViewById<XRecyclerView>(R.id.recycleview)
            recycleview?.reset()
            currentpage = 0
            when {
                // Same mode order as onCreate: no upTitle means course-25, then no package id
                // means livenew-93, otherwise livenew-94.
                StringUtils.isEmptyOrNull(upTitle) -> {
                    initData()
                }
                StringUtils.isEmptyOrNull(packageId) -> {
                    loadPackageList()
                }
                else -> {
                    // 请求网络数据
                    initOtherData(classification)
                }
            }
        }

    }

    /**
     * 处理banner数据
     *
     * @param bannerlist
     */
    fun initBanner(bannerlist: List<BannerViewData>?) {
        // Called after each response rebuilds bannerlist from mAdvlist, so the click listener
        // below is attached again every time.
        headerView?.findViewById<BannerPager>(R.id.banner_pager)?.setBannerData(bannerlist, 1)

        // The click position indexes mAdvlist, so bannerlist must hold one item per mAdvlist entry
        // in the same order, which is how both response handlers build it.
        headerView?.findViewById<BannerPager>(R.id.banner_pager)?.setOnBannerListener { position, _ ->
            if (StringUtils.isEmptyOrNull(upTitle)) {
                // The event is logged only in the course-room mode, where upTitle is empty.
                ServerApi.logSimpleEvent(this@MorningActivity, "2-1-6")
            }
            val advlist = mAdvlist?.get(position)
            // Copies the clicked advert's link fields into a Team02Bean, the type
            // handleBannerClick takes; the four trailing empty strings are passed unchanged.
            val team02Bean = Team02Bean()
            team02Bean.type = advlist?.bannertype
            team02Bean.sharevalue = advlist?.sharevalue
            team02Bean.desurl = advlist?.desurl
            team02Bean.isshare = advlist?.isShare
            team02Bean.inforid = advlist?.inforid
            team02Bean.needlogin = advlist?.needlogin
            team02Bean.value = advlist?.value
            team02Bean.advname = advlist?.advname
            AppLinkNavigator.handleBannerClick(
                this@MorningActivity,
                userid,
                team02Bean,
                "",
                "",
                "",
                ""
            )
        }
    }

    /**
     * Course-room mode request: sends the package id and user id to course-25. On a non-empty
     * response it sets the title, merges the page of rooms into mAdapter, sets the view state and
     * rebuilds the banner.
     */
    fun initData() {
        val objmethod = JSONObject()
        objmethod.put(IntentKeys.PACKAGE_ID, packageId)
        objmethod.put(IntentKeys.USER_ID, userid)
        handleRequest("course-25", objmethod, object : BaseListActivity.DataCallBack {
            override fun onSuccess(response: String?, page: Int) {
                if (!TextUtils.isEmpty(response)) {
                    val jsonObj = JSONObject(response!!)
                    // Falls back to a fixed title when the response has no packagetitle.
                    val packagetitle = if (jsonObj.has("packagetitle")) jsonObj.getString("packagetitle") else "示例早会专区"
                    setItTitle(packagetitle)
                    if (jsonObj.has(IntentKeys.COURSE_ROOM_LIST)) {
                        val courseRoomInfos =
                            JsonParser.parseList(jsonObj.getString(IntentKeys.COURSE_ROOM_LIST), CourseRoomInfo::class.java)
                        // Load-more is switched back on for every response that has a room list,
                        // and switched off again only when the first page is empty, so a refresh
                        // after an empty list can page again.
                        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(true)
                        // Page 0 replaces the adapter's rooms; later pages append, and an empty
                        // later page marks the end with setNoMore.
                        if (page == 0) {
                            if (courseRoomInfos == null || courseRoomInfos.size == 0) {
                                findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                            } else {
                                mAdapter?.replaceRooms(courseRoomInfos)
                            }
                        } else {
                            if (courseRoomInfos == null || courseRoomInfos.size == 0) {
                                findViewById<XRecyclerView>(R.id.recycleview).setNoMore(true)
                            } else {
                                mAdapter?.addRooms(courseRoomInfos)
                            }
                        }
                    }
                    // Decided from the adapter after the merge, so appending to a non-empty list
                    // keeps state 0; with mAdapter null the comparison is false, and state 0 is
                    // set.
                    if (mAdapter?.itemCount == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                    } else {
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                    }
                    val bannerList = ArrayList<BannerViewData>()
                    // Without an advert key, both the banner and mAdvlist stay as the previous
                    // response left them.
                    if (jsonObj.has(IntentKeys.ADV_LIST)) {
                        mAdvlist = JsonParser.parseList(jsonObj.getString(IntentKeys.ADV_LIST), Advlist::class.java)
                        if (mAdvlist?.size!! > 0) {
                            headerView?.findViewById<BannerPager>(R.id.banner_pager)?.visibility = View.VISIBLE
                            // Each advert becomes one BannerViewData, in the same order, which the
                            // click listener relies on.
                            for (advlist in mAdvlist!!) {
                                val bf = BannerViewData()
                                bf.bannername = advlist.advname
                                bf.bannerpic = advlist.picurl
                                bf.desurl = advlist.desurl
                                bf.bannercode = advlist.advcode
                                bf.bannertype = advlist.bannertype
                                bf.inforid = advlist.inforid
                                bf.title = advlist.title
                                bf.titlepic = advlist.titlepic
                                bannerList.add(bf)
                            }
                            initBanner(bannerList)
                        } else {
                            headerView?.findViewById<BannerPager>(R.id.banner_pager)?.visibility = View.GONE
                        }
                    }
                }
            }
        })
    }

    /**
     * Class-list mode request: sends packageId as groupId, the user id and cls as type to
     * livenew-94. It stores the parsed result in liveNew92Info, then fills the adapter, the banner
     * and the share button.
     */
    fun initOtherData(cls: String) {
        val o = JSONObject()
        o.put("groupId", packageId)
        o.put(IntentKeys.USER_ID, userid)
        o.put("type", cls)
        handleRequest("livenew-94", o, object : BaseListActivity.DataCallBack {
            override fun onSuccess(response: String?, page: Int) {
                liveNew92Info = JsonParser.parseObject(response, LiveNew92Info::class.java)
                val liveBeanlist = liveNew92Info?.classList
                // A missing class list shows the error page and returns before the banner and
                // share button are touched.
                if (liveBeanlist == null) {
                    setErrorPage()
                    return
                }
                // An empty list sets view state 2 without calling the adapter.
                if (liveBeanlist.isEmpty()) {
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                } else {
                    // This mode does not page: load-more is turned off in onCreate, and the whole
                    // list goes to the adapter with cls and the ifTopVip flag.
                    adapter?.updateListWithClassification(liveBeanlist.toMutableList(), "", cls, liveNew92Info?.ifTopVip)
                }
                val bannerList = ArrayList<BannerViewData>()
                // Unlike course-25, the banner list is taken directly from the parsed object, so
                // mAdvlist is replaced on every response.
                mAdvlist = liveNew92Info?.bannerList
                if (mAdvlist?.size!! > 0) {
                    headerView?.findViewById<BannerPager>(R.id.banner_pager)?.visibility = View.VISIBLE
                    for (advlist in mAdvlist!!) {
                        val bf = BannerViewData()
                        bf.bannername = advlist.advname
                        bf.bannerpic = advlist.picurl
                        bf.desurl = advlist.desurl
                        bf.bannercode = advlist.advcode
                        bf.bannertype = advlist.bannertype
                        bf.inforid = advlist.inforid
                        bf.title = advlist.title
                        bf.titlepic = advlist.titlepic
                        bannerList.add(bf)
                    }
                    initBanner(bannerList)
                } else {
                    headerView?.findViewById<BannerPager>(R.id.banner_pager)?.visibility = View.GONE
                }
                // The share button shows only when isshare is Y in either case, for example "y" or
                // "Y"; any other value, or null, hides it.
                if ("Y".equals(liveNew92Info?.isshare, ignoreCase = true)) {
                    findViewById<LinearLayout>(R.id.share_layout).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.share_layout).visibility = View.GONE
                }
            }
        })
    }

    /**
     * 获取专区列表
     */
    fun loadPackageList() {
        // Package-list mode request: sends only the user id to livenew-93. It converts each
        // LiveBean package into a CourseRoomInfo so that MorningAdapter can show packages as
        // rooms.
        val obj = JSONObject()
        obj.put(IntentKeys.USER_ID, userid)
        handleRequest("livenew-93", obj, object : BaseListActivity.DataCallBack {
            override fun onSuccess(response: String?, page: Int) {
                val jsonystr = JSONObject(response!!)
                // A response without packageList, or one whose parsed list is null, shows the
                // error page.
                if (jsonystr.has("packageList")) {
                    val list = JsonParser.parseList(jsonystr.getString("packageList"), LiveBean::class.java)
                    if (list == null) {
                        setErrorPage()
                        return
                    }
                    // Page 0 with no packages sets view state 2; a later empty page only stops
                    // load-more with setNoMore.
                    if (page == 0) {
                        if (list.size == 0) {
                            findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                        } else {
                            val beans: MutableList<CourseRoomInfo> = ArrayList()
                            for (bean in list) {
                                val courseRoomInfo = CourseRoomInfo()
                                // groupid becomes the room id and packagename becomes the title;
                                // num is turned into a string, giving null when num is null.
                                courseRoomInfo.courseroomid = bean.groupid
                                courseRoomInfo.title = bean.packagename
                                courseRoomInfo.coursenum = bean.num?.toString()
                                courseRoomInfo.subtitle = bean.subtitle
                                courseRoomInfo.renqi = bean.renqi
                                courseRoomInfo.isnew = bean.isnew
                                courseRoomInfo.roomheadpic = bean.packagepic
                                courseRoomInfo.needpassword = bean.needpassword
                                courseRoomInfo.ispassword = bean.ispassword
                                courseRoomInfo.tag = bean.tag
                                beans.add(courseRoomInfo)
                            }
                            mAdapter?.replaceRooms(beans)
                        }
                    } else {
                        if (list.size == 0) {
                            findViewById<XRecyclerView>(R.id.recycleview).setNoMore(true)
                        } else {
                            // Later pages are converted field by field in the same way, then added
                            // after the existing rooms.
                            val beans: MutableList<CourseRoomInfo> = ArrayList()
                            for (bean in list) {
                                val courseRoomInfo = CourseRoomInfo()
                                courseRoomInfo.courseroomid = bean.groupid
                                courseRoomInfo.title = bean.packagename
                                courseRoomInfo.coursenum = bean.num?.toString()
                                courseRoomInfo.subtitle = bean.subtitle
                                courseRoomInfo.renqi = bean.renqi
                                courseRoomInfo.isnew = bean.isnew
                                courseRoomInfo.roomheadpic = bean.packagepic
                                courseRoomInfo.needpassword = bean.needpassword
                                courseRoomInfo.ispassword = bean.ispassword
                                beans.add(courseRoomInfo)
                            }
                            mAdapter?.addRooms(beans)
                        }
                    }
                } else {
                    setErrorPage()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init and setLayoutManager come from BaseListActivity and run before any view setup here.
        init()
        setLayoutManager()
        // Registered here and unregistered in onDestroy, so login events reach the activity only
        // while it exists.
        EventBus.getDefault().register(this)
        upTitle = intent?.getStringExtra("upTitle")
        shareUtils = ShareDialog(this, -1, this)
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(
            ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white)
        )
        // Takes the first of the three extras that is not null. An empty string is not null, so it
        // stops the chain and then counts as no package id in the mode checks.
        packageId = intent?.getStringExtra(IntentKeys.EXTRA_PACKAGE_ID) ?: intent?.getStringExtra(IntentKeys.COURSE_ROOM_ID) ?: intent?.getStringExtra(IntentKeys.ROOM_ID)
        // Mode choice: no upTitle gives the course-room list with a banner header. upTitle plus a
        // package id gives the class list with a banner header. upTitle alone gives the package
        // list with no header.
        if (StringUtils.isEmptyOrNull(upTitle)) {
            setItTitle("")
            mAdapter = MorningAdapter(this, upTitle)
            headerView = View.inflate(this, R.layout.header_morning_view, null)
            // banner height follows the screen width
            val bitwidth = DensityUtil.screenWidth(this)
            // The height is 0.3495 of the width, truncated; for example, a screen 1080 pixels wide
            // gives a banner 377 pixels high.
            val bitheight = (bitwidth * 0.3495f).toInt()
            headerView?.findViewById<BannerPager?>(R.id.banner_pager)?.layoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bitheight)
            headerView?.findViewById<BannerPager>(R.id.banner_pager)?.setBannerSize(bitwidth, bitheight)
            findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerView)
            findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(mAdapter)
            initData()
        } else {
            setItTitle(upTitle!!)
            if (!StringUtils.isEmptyOrNull(packageId)) {
                // Picks the HomeHotClassAdapter argument from the package id: 6 gives 5, 10 gives
                // 7, and any other id gives 3.
                if ("6" == packageId) {
                    adapter = HomeHotClassAdapter(this, "5")
                } else {
                    adapter = if ("10" == packageId) {
                        HomeHotClassAdapter(this, "7")
                    } else
                        HomeHotClassAdapter(this, "3")
                }
                headerView = View.inflate(this, R.layout.header_morning_view, null)
                val bitwidth = DensityUtil.screenWidth(this)
                val bitheight = (bitwidth * 0.3495f).toInt()
                headerView?.findViewById<BannerPager?>(R.id.banner_pager)?.layoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bitheight)
                headerView?.findViewById<BannerPager>(R.id.banner_pager)?.setBannerSize(bitwidth, bitheight)
                findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerView)
                // Load-more stays off in this mode because initOtherData does not page.
                findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(adapter)
                initOtherData(classification)
            } else {
                mAdapter = MorningAdapter(this, upTitle)
                // The publicclass extra must be present in this mode, because casting a null extra
                // to LiveBean throws.
                publicclass = intent?.getSerializableExtra(
                    "publicclass"
                ) as LiveBean
                findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(mAdapter)
                findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                loadPackageList()
            }
        }
        /**
         * 分享
         */
        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener {
            // Clicks do nothing while the last livenew-94 response gave no share URL; otherwise
            // the URL is passed through ImageLoader.normalizeUrl before it reaches the dialog.
            if (StringUtils.isEmptyOrNull(liveNew92Info?.shareurl)) {
                return@setOnClickListener
            }
            val shareurl = ImageLoader.normalizeUrl(liveNew92Info?.shareurl)
            shareUtils?.setShareData(
                liveNew92Info?.sharetitle,
                liveNew92Info?.sharedesc, shareurl, liveNew92Info?.sharepic
            )
            shareUtils?.showShareDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Opens the live page for publicclass in BBWebActivity and adds the user id to both the page
     * URL and the share URL; without publicclass it does nothing.
     */
    fun toLive() {
        if (publicclass != null) {
            val urlStr: String = ImageLoader.normalizeUrl(publicclass?.toAllUrl)
            // Appends with & when the URL already has a query, otherwise with ?. For example,
            // "a/b" becomes "a/b?userid=7", and "a/b?x=1" becomes "a/b?x=1&userid=7".
            val toliveurl = if (urlStr.contains("?")) {
                "$urlStr&userid=$userid"
            } else {
                "$urlStr?userid=$userid"
            }

            val shareStr: String = ImageLoader.normalizeUrl(publicclass?.shareurl)
            // The share link gets the user id as suid, following the same rule.
            val shareurl = if (shareStr.contains("?")) {
                "$shareStr&suid=$userid"
            } else {
                "$shareStr?suid=$userid"
            }
            val liveShare = ShareModel()
            liveShare.pic = publicclass?.sharepic
            liveShare.summary = publicclass?.sharedesc
            liveShare.title = publicclass?.sharetitle
            liveShare.url = shareurl
            // Passes the page URL, a fixed title and the ShareModel as extras.
            startActivity<BBWebActivity>(
                "url" to toliveurl, "title" to "h5page", "sharemodel" to liveShare
            )
        }
    }

    /**
     * Shows the error state with a retry action that sets currentpage to 0 and reissues the
     * current mode's request, in the same mode order as onCreate.
     */
    fun setErrorPage() {
        findViewById<MultiStateView>(R.id.multiStateView).showError {
            currentpage = 0
            when {
                StringUtils.isEmptyOrNull(upTitle) -> {
                    initData()
                }
                !StringUtils.isEmptyOrNull(packageId) -> {
                    // 请求网络数据
                    initOtherData(classification)
                }
                else -> {
                    loadPackageList()
                }
            }
        }
    }
}
