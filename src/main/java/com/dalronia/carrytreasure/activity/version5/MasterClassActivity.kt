/*
 * Shows a tabbed pager of MasterClassFragment pages under a collapsing header image, sending users
 * without a user id to TransitionActivity first. init wires the toolbar, the tab indicator with
 * its adapter, a clickable protocol link and an app-bar offset listener; loadLiveInfo then fetches
 * the page data, and its response decides whether the membership bar and share icon show and feeds
 * handleData, which builds the tabs. The parsed response stays in liveInfo so later share clicks
 * can read it. A PaySuccessEvent for anything other than "goods" reruns the same fetch.
 */
package com.dalronia.carrytreasure.activity.version5

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveNew92Info
import com.dalronia.carrytreasure.fragment.version5.MasterClassFragment
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorController
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ClickableColorSpan
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.OffsetListener
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils

class MasterClassActivity : MyBaseActivity(){
    private var indicatorHelper: IndicatorController? = null
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Last parsed loadLiveInfo response, stored even when its status isn't "0"; null until the
     * first reply arrives.
     */
    private var liveInfo: LiveNew92Info?=null
    var shareHelper: ShareDialog? = null
    /**
     * Kept so the same listener instance registered on the AppBarLayout stays referenced by the
     * activity.
     */
    private var offsetListener: ToolbarOffsetListener? = null
    /**
     * Tab id from the launching intent; handleData selects the tab whose id matches it, and the
     * login redirect copies it into LoginData.
     */
    private var tagId: String? = ""

    override fun init() {
        setHeaderViewGone(true)
        val intent = intent
        tagId = intent?.getStringExtra("tagid")
        // Without a user id the screen redirects and finishes before registering on EventBus or
        // building any views, so nothing below runs.
        if (StringUtils.isEmptyOrNull(userid)){
            val loginData = LoginData()
            loginData.toNext = "mastercourse"
            loginData.tagid = tagId
            // LoginData carries "mastercourse" and the tag id so TransitionActivity receives where
            // to go next.
            AnkoInternals.internalStartActivity(this, TransitionActivity::class.java, arrayOf("loginData" to loginData))
            finish()
            return
        }
        // Registration must precede the payment event; onDestroy unregisters.
        EventBus.getDefault().register(this@MasterClassActivity)
        shareHelper = ShareDialog(this, -1,this)
        findViewById<Toolbar>(R.id.toolBar)?.setNavigationOnClickListener { v -> finish() }
        findViewById<TextView>(R.id.tv_title).text = "名师开讲"
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.bottom_layout_open).setOnClickListener(this)
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).setBackgroundColor(Color.WHITE)
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).setSplitAuto(false)


        // The tab underline is a 20dp by 3dp drawable converted to pixels for this screen.
        val scrollBar = DrawableScrollBar(this, R.drawable.page_scroll_bar3)
        scrollBar.scrollBarWidth = DensityUtil.dip2px(this, 20f)
        scrollBar.scrollBarHeight = DensityUtil.dip2px(this, 3f)
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).scrollBar = scrollBar



        indicatorHelper = IndicatorController(findViewById<ScrollIndicatorView>(R.id.indicator_layout), findViewById<PointerViewPager>(R.id.viewPager))
        // Tab 0 is selected before any tabs exist; handleData later moves to the intent's tag.
        indicatorHelper?.setCurrentItem(0, false)

        pagerAdapter = TabPagerAdapter(supportFragmentManager, this)
        indicatorHelper?.adapter = pagerAdapter

        // Restyles each tab as the selection moves: the current item gets bold text in the accent
        // color, all others plain grey, both at 15sp so the width doesn't change.
        findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setOnTransitionListener { view, position, _ ->
            val textView = view as TextView
            val layoutParams = textView.layoutParams as LinearLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER
            if (findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.currentItem == position) {
                textView.typeface = Typeface.DEFAULT_BOLD
                textView.setTextColor(Color.parseColor("#ca925d"))
                textView.textSize = 15F
            } else {
                textView.typeface = Typeface.DEFAULT//普通
                textView.setTextColor(Color.parseColor("#454545"))
                textView.textSize = 15F
            }
        }

        // Opens the VIP user web page built from the configured base URL when the protocol link is
        // tapped.
        val onClickListener =
                View.OnClickListener {
                    val url = ApiConfig.getBaseUrl()
                    AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf("url" to url + "/iweb/cxVipUser", "title" to "h5page"))
                }

        val fenXiang = findViewById<TextView>(R.id.protocol_text).text.toString().trim()
        val spannableString = SpannableString(fenXiang)
        // The clickable colored span runs from just after the first "意" to the end of the text; if
        // the character is absent, indexOf gives -1, so start becomes 0 and the whole text is
        // clickable.
        val start = fenXiang.indexOf("意", 0, false) + 1
        val end = fenXiang.length
        val colorSpan = ClickableColorSpan(onClickListener, "#BF4442", false)
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.protocol_text).text = spannableString
        // LinkMovementMethod is required for the ClickableColorSpan to receive taps.
        findViewById<TextView>(R.id.protocol_text).movementMethod = LinkMovementMethod.getInstance()

        // Top padding equal to the status-bar height keeps the toolbar content below the status
        // bar.
        findViewById<Toolbar>(R.id.toolBar)?.setPadding(0, getStatusBarHeight(),0,0)

        val marginParams = CollapsingToolbarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Despite its name this holds the screen height; the header image is 48% of it, e.g.
        // 2000px gives a 960px header.
        val widthPixels = DensityUtil.getScreenHeight(this)
        marginParams.height = (widthPixels * 0.48).toInt()
        marginParams.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
        // Parallax mode with a multiplier of 0 makes the image scroll with the content without any
        // parallax offset.
        marginParams.parallaxMultiplier = 0f
        findViewById<ImageView>(R.id.iv_room_top_img)?.layoutParams = marginParams

        offsetListener = ToolbarOffsetListener()
        findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(offsetListener)
    }

    override fun requestGetData(type: Int, dataStr: String?) {

    }

    override fun requestFaile(type: Int, failemessage: String?) {

    }

    override fun onClick(v: View?) {
        // Repeated taps that ClickUtils judges too fast are ignored.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_share -> {
                // Sharing works only after loadLiveInfo has stored a response with a non-empty
                // shareurl; the image URL is derived from shareurl and sharepic is passed as the
                // fourth argument.
                if (liveInfo != null && !StringUtils.isEmptyOrNull(liveInfo?.shareurl)) {
                    val shareImgUrl = ImageLoader.getImageUrl(liveInfo?.shareurl)
                    shareHelper?.setShareData(
                        liveInfo?.sharetitle,
                        liveInfo?.sharedesc,
                        shareImgUrl,
                        liveInfo?.sharepic
                    )
                    shareHelper?.showShareDialog()
                } else {
                    ToastUtils.show("暂不可分享")
                }
            }
            R.id.bottom_layout_open ->{
                ServerApi.logEvent(this, "4-10-2", "", "")
                val userId = AppCacheStore.getUserId()
                val baseUrl = ApiConfig.getBaseUrl()
                // The web page receives the cached user id as a query parameter and an empty crid.
                AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf("url" to baseUrl + "/iweb/topVip?userid=" + userId + "&crid=", "title" to "h5page"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_masterclass)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(data : PaySuccessEvent?){
        // Any non-null payment event whose goodsType isn't "goods" reloads the data, so the
        // membership bar and tabs reflect the new state.
        if (data != null && "goods" != data.goodsType){
            //支付结果
            initData()
        }
    }

    override fun initData() {
        loadLiveInfo()
    }

    fun loadLiveInfo() {
        // Request body: type "createtime", groupId "7" and the current user id, sent as a signed
        // "livenew-94" action.
        val json = JSONObject()
        json.put("type", "createtime")
        json.put("groupId", "7")
        json.put(IntentKeys.USER_ID, userid)
        ServerApi.postSignedAction("livenew-94", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // The result is stored in the field before the status check, so a failed status
                // still replaces the previous liveInfo.
                liveInfo = JsonParser.parse(s, LiveNew92Info::class.java)
                if ("0" == liveInfo?.status) {
                    val vipGrade = liveInfo?.vipGrade
                    val ifCanTestTopVip = "Y" == liveInfo?.ifCanTestTopVip
                    val ifTopVip = liveInfo?.ifTopVip
                    // The membership and protocol bars show only when ifTopVip isn't "Y" and
                    // vipGrade is "00"; any other combination hides both. ifCanTestTopVip is read
                    // but not used.
                    if ("Y" != ifTopVip && "00" == vipGrade) {
                        findViewById<LinearLayout>(R.id.protocol_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.protocol_layout).visibility = View.GONE
                    }
                    if ("Y" == liveInfo?.isshare) {
                        findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
                    }
                    // Tabs are built only on status "0"; other statuses and onError leave the
                    // screen as it was.
                    handleData(liveInfo)
                }
            }

            override fun onError(e: String?) {
            }
        })
    }

    /**
     * Turns courseRoomBestTypeList into parallel id and title lists, hands them to the adapter,
     * sets the tab count and picks the starting tab.
     */
    fun handleData(liveInfo: LiveNew92Info?) {
        val courseRoomBestTypeList = liveInfo?.courseRoomBestTypeList
        val ids = ArrayList<String>()
        val titles = ArrayList<String>()
        // The list and each entry's id and name are force-unwrapped, so the response must carry
        // all of them.
        for (tagList in courseRoomBestTypeList!!) {
            ids.add(tagList.id!!)
            titles.add(tagList.name!!)
        }
        pagerAdapter?.updateTags(ids, titles)
        indicatorHelper?.setTabCount(titles.size)
        var index = 0
        if (StringUtils.isEmptyOrNull(tagId)){
            index = 0
        }else{
            // The first tab whose id equals tagId wins; with ids ["a","b","c"] and tagId "b" the
            // index is 1, and with no match it stays 0.
            for (i in ids.indices) {
                if (tagId == ids[i]){
                    index = i
                    break
                }
            }
        }

        indicatorHelper?.setCurrentItem(index, false)
    }

    /**
     * Holds tagIds and tagTitles as parallel lists indexed by tab position; the tab count comes
     * from the titles.
     */
    inner class TabPagerAdapter(
        var fragmentManager: FragmentManager,
        var context: Context
    ) : IndicatorController.IndicatorAdapter(fragmentManager) {
        var tagIds: List<String>? = ArrayList()
        var tagTitles: List<String>? = ArrayList()

        override fun getCount(): Int {
            return tagTitles?.size!!
        }

        /**
         * Reuses convertView when given, otherwise inflates tab_top, whose root is treated as a
         * TextView, and sets 11dp horizontal padding on both sides.
         */
        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.tab_top, container, false)
            }
            val textView = convertView as TextView?
            textView?.text = tagTitles?.get(position)
            val dp3 = DensityUtil.dip2px(context, 11f)
            textView?.setPadding(dp3, 0, dp3, 0)
            return convertView!!
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Returning POSITION_NONE tells a PagerAdapter's pager that every existing page is stale,
         * so after updateTags calls notifyDataSetChanged the pages are rebuilt through getItem.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Each page is a new MasterClassFragment whose arguments hold the tab's "id" and "title"
         * from the same position in both lists.
         */
        override fun getItem(i: Int): Fragment {
            val masterClassFragment = MasterClassFragment()
            val bundle = Bundle()
            bundle.putString("id", tagIds?.get(i))
            bundle.putString("title", tagTitles?.get(i))
            masterClassFragment.arguments = bundle
            return masterClassFragment
        }

        /**
         * Replaces both lists together so ids and titles stay aligned, then notifies the pager.
         */
        fun updateTags(tagIds: List<String>?, tagTitles: List<String>?) {
            this.tagIds = tagIds
            this.tagTitles = tagTitles
            notifyDataSetChanged()
        }
    }

    /**
     * Switches the toolbar between two looks based on how far the app bar has collapsed.
     */
    inner class ToolbarOffsetListener : AppBarLayout.OnOffsetChangedListener {

        private var listener: OffsetListener? = null

        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // Past 100px of collapse in either direction the toolbar turns opaque white with dark
            // icons and a visible title, e.g. an offset of -150; at 100px or less it stays
            // transparent with white icons and a transparent title.
            if (Math.abs(verticalOffset) > 100) {
                findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.share)
                findViewById<Toolbar>(R.id.toolBar).setNavigationIcon(R.mipmap.all_back)
                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(this@MasterClassActivity,R.color.color_2A2A2A))
                findViewById<Toolbar>(R.id.toolBar).setBackgroundColor(Color.parseColor("#ffffff"))
            } else {
                findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.sharebai)
                findViewById<Toolbar>(R.id.toolBar).setNavigationIcon(R.mipmap.all_back_white)
                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(this@MasterClassActivity,R.color.transparen))
                findViewById<Toolbar>(R.id.toolBar).setBackgroundColor(Color.parseColor("#00000000"))
            }

        }

        fun setOffsetListener(listener: OffsetListener) {
            this.listener = listener
        }

    }
}
