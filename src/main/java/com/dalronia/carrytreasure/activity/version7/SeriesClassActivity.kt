/*
 * Shows a series course screen: it loads the course data, fills a collapsing header, and builds a
 * pager with one page per second-level class. init reads courseRoomId from the intent and wires
 * the views and listeners. initData then sends the signed "livenew-100" request. A successful
 * response is stored in seriesInfo, and bindData uses it to set the header, the share data, the
 * price bar and the pager. Because request and every page's arguments use courseRoomId, init must
 * run before initData. The EventBus registration made in init is released in onDestroy, and a pay
 * success event hides the price bar.
 */
package com.dalronia.carrytreasure.activity.version7

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version4.LiveNew100Info
import com.dalronia.carrytreasure.fragment.version7.SeriesFragment
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager.IndicatorAdapter
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_seriesclass.*

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.TabFragmentAdapter
import unnamed.ToastUtils
import unnamed.ViewUtils

class SeriesClassActivity : MyBaseActivity() {
    /**
     * Null until a response parses; bindData and TabPagerAdapter.getItem both read it.
     */
    var seriesInfo: LiveNew100Info? = null
    var shareUtils: ShareDialog? = null
    private var indicatorController: IndicatorViewPager? = null
    var adapter: TabFragmentAdapter? = null
    private var offsetListener: AppBarOffsetListener? = null
    /**
     * Replaced in init by the intent extra, so it becomes null when that extra is absent.
     */
    var courseRoomId: String? = ""
    /**
     * Cleared at the start of each bindData run, so a reload rebuilds the pages instead of
     * appending to them.
     */
    var fragments = mutableListOf<Fragment>()

    override fun init() {
        setHeaderViewBlackVisible()
        courseRoomId = intent?.getStringExtra(IntentKeys.ROOM_ID)
        EventBus.getDefault().register(this)
        toolBar.setNavigationOnClickListener { onBackClick(it) }
        // Leaves 120dp beside the title for the toolbar icons; on a 1080px screen where 120dp is
        // 360px, the title gets at most 720px.
        var maxMarquee = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 120f)
        //设置跑马灯最大宽度
        tv_title?.maxWidth = maxMarquee
        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, and the height is replaced on
        // the next line with a ratio of the screen width, for example 1080 * 0.346 = 373.68,
        // truncated to 373px.
        var para = CollapsingToolbarLayout.LayoutParams(-1, -2)
        para.height = (DensityUtil.getScreenWidth(this) * 0.346).toInt()
        para.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
        // A multiplier of 0 removes the parallax offset, so the header image scrolls at the same
        // rate as the layout.
        para.parallaxMultiplier = 0.0f
        iv_room_top_img?.layoutParams = para
        shareUtils = ShareDialog(this@SeriesClassActivity, -1, this@SeriesClassActivity).apply {
            setShareChannel("weixin")
        }
        // A retry from the state view goes through reloadData and initData, which starts the
        // request again.
        ViewUtils.setOnRetryListener(multiStateView) { reloadData(it) }
        back_to_top.setOnClickListener(this)
        btv_price.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        indicator_layout.setSplitAuto(false)
        // 设置Indicator的滚动条
        indicator_layout.scrollBar = DrawableScrollBar(this, R.drawable.page_scroll_bar2).apply {
            barHeight = DensityUtil.dp2px(this@SeriesClassActivity, 3f)
            barWidth = DensityUtil.dp2px(this@SeriesClassActivity, 15f)
        }
        // Kept in a field so the same listener instance is the one registered on the app bar.
        offsetListener = AppBarOffsetListener()
        appbarlayout.addOnOffsetChangedListener(offsetListener)
        // Posted because CoordinatorLayout resolves the AppBarLayout behavior during layout; an
        // earlier call could find no behavior and fail the cast in allowAppBarDrag.
        appbarlayout.post { allowAppBarDrag() }

    }


    override fun initData() {
        multiStateView?.viewState = 3
        request()
    }

    override fun onClick(v: View?) {
        // Taps that isFastClick reports as too close together are dropped, so the web page or
        // share dialog does not open twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btv_price -> {
                // Opens the subscription web page, with the current user id placed in the query
                // string.
                startActivity<BBWebActivity>(
                    "title" to "h5page",
                    "url" to "${ApiConfig.getBaseUrl()}/iweb/topVip?userid=${getUserid()}&crid="
                )
            }
            R.id.iv_share -> shareUtils?.showShareDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_seriesclass)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init so the destroyed activity no longer receives
        // PaySuccessEvent.
        EventBus.getDefault().unregister(this)
    }

    fun bindData() {
        // Shadows the field with a non-null local; when no data is present it shows a toast and
        // returns.
        val seriesInfo = seriesInfo ?:return ToastUtils.show("数据错误")
        // Only the first classonelist entry drives the header, sharing and pages; an empty or null
        // list shows the error page.
        if (seriesInfo.classonelist?.isNotEmpty() == true) {
            val data = seriesInfo.classonelist?.get(0)
            // 头图
            ImageLoader.load(data?.toppic, R.mipmap.zhibo_bg, iv_room_top_img)
            tv_title?.text = data?.title
            // Without a share URL the share icon is hidden, so showShareDialog is only reachable
            // with data set.
            if (StringUtils.isEmptyOrNull(data?.shareurl)) {
                iv_share.visibility = View.GONE
            } else {
                shareUtils?.setShareData(
                    data?.title,
                    data?.sharedesc,
                    data?.shareurl,
                    data?.sharepic
                )
                iv_share.visibility = View.VISIBLE
            }
            // 会员订阅状态
            if ("Y" == seriesInfo.ifTopVip) {
                brl_bottom.visibility = View.GONE
            } else {
                brl_bottom.visibility = View.VISIBLE
                btv_price.text = "¥ " + StringUtils.formatDecimalFromString(seriesInfo.vipPrice.toString()) + "/年"
            }
            //配合第二栏课程
            fragments.clear()
            val classtwolist = data?.classtwolist
            val titles = arrayListOf<String>()
            val mTagPks = arrayListOf<String>()
            // The reading-guide page always comes first, marked with the tag "-100" both in
            // mTagPks and in its fragment arguments.
            titles.add("课程导读")
            mTagPks.add("-100")
            val fragment1 = SeriesFragment()
            val bundle = Bundle()
            bundle.putString("classtwoid", "-100")
            bundle.putString("classoneid", courseRoomId!!)
            bundle.putString("introduce", seriesInfo.classonelist?.get(0)?.introduceurl)
            bundle.putString("classtype", seriesInfo.classonelist?.get(0)?.classtype)
            fragment1.arguments = bundle
            fragments.add(fragment1)
            // Each second-level class adds one page; a null title or id is left out of its own
            // list, but the fragment is still added.
            classtwolist?.forEach {
                it.title?.let { title -> titles.add(title) }
                it.classtwoid?.let { tagPk -> mTagPks.add(tagPk) }
                val fragment = SeriesFragment()
                val fragmentArgs = Bundle()
                fragmentArgs.putString("classtwoid", it.classtwoid)
                fragmentArgs.putString("classoneid", courseRoomId)
                fragmentArgs.putString("introduce", seriesInfo.classonelist?.get(0)?.introduceurl)
                fragmentArgs.putString("classtype", seriesInfo.classonelist?.get(0)?.classtype)
                fragment.arguments = fragmentArgs
                fragments.add(fragment)
            }
            // Setting the limit to the page count keeps every fragment alive; for example, a guide
            // page plus three classes gives 4.
            viewpager.offscreenPageLimit = titles.size
            indicatorController =
                IndicatorViewPager(indicator_layout, viewpager, fragments, 1, supportFragmentManager)
            adapter =
                TabFragmentAdapter(supportFragmentManager, titles, fragments, this, 1f)
            indicatorController?.adapter = adapter
            // Opens on index 1, the first class after the guide page, without a scroll animation.
            indicatorController?.setCurrentItem(1, false)
            indicatorController?.setOnTransitionListener { view, position, percent ->
                updateTabStyle(view, position, percent)
            }
        } else {
            ToastUtils.show("数据错误")
            setErrorPage()
        }
    }

    fun request() {
        // The body carries the user id, the room id and the fixed position "classdetails".
        val info = JSONObject()
        info.put("userid", getUserid())
        info.put("classoneid", courseRoomId)
        info.put("position", "classdetails")
        ServerApi.postSignedAction(
            "livenew-100",
            this@SeriesClassActivity,
            info.toString(),
            object :
                ResponseCallback {
                override fun onSuccess(response: String?) {
                    multiStateView.viewState = 0
                    if (!StringUtils.isEmptyOrNull(response)) {
                        // The parsed result is stored before it is checked, so a failed response
                        // still replaces the previous seriesInfo.
                        seriesInfo = JsonParser.parse(response, LiveNew100Info::class.java)
                        if (seriesInfo != null && seriesInfo!!.isSuccess) {
                            bindData()
                        } else {
                            // The server message is shown only when the parse produced an object
                            // with a msg.
                            seriesInfo?.msg?.let { ToastUtils.show(it) }
                            setErrorPage()
                        }
                    } else {
                        setErrorPage()
                    }
                }

                override fun onFailure(msg: String?) {
                    setErrorPage()
                }
            })
    }

    private fun updateTabStyle(view: View, currentItem: Int, percent: Float) {
        //更改tabitem样式为选中样式
        val tvTab = view.findViewById<TextView>(R.id.tv_tab)
        // A tab is styled as selected when its position matches the indicator's current item;
        // every other tab gets the normal weight and a lighter gray.
        if (currentItem == indicator_layout.currentItem) {
            tvTab.setTypeface(Typeface.DEFAULT_BOLD)
            tvTab.setTextColor(Color.parseColor("#222222"))
        } else {
            tvTab.setTypeface(Typeface.DEFAULT)
            tvTab.setTextColor(Color.parseColor("#454545"))
        }
    }

    /**
     * Delivered on the main thread, so the view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxEvent(paySuccessEvent: PaySuccessEvent) {
        // Both the "vip" and "vipgroup" payment types count as a subscription and hide the price
        // bar.
        if ("vip" == paySuccessEvent.type || "vipgroup" == paySuccessEvent.type) {
            brl_bottom.visibility = View.GONE
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    override fun requestGetData(code: Int, response: String?) {
    }

    override fun requestFaile(code: Int, response: String?) {
    }

    fun setErrorPage() {
        // The error view's retry goes to retryRequest, which calls request directly and skips
        // initData.
        ViewUtils.showErrorState(multiStateView) { view -> retryRequest(view) }
    }

    private fun reloadData(v: View) {
        multiStateView?.viewState = 3
        initData()
    }

    private fun retryRequest(v: View) {
        multiStateView.viewState = 3
        request()
    }

    /**
     * Supplies one tab view and one fresh SeriesFragment per position from titles and tagPks.
     * updateTabs swaps both lists, and because getItemPosition returns POSITION_NONE,
     * notifyDataSetChanged then recreates every page.
     */
    inner class TabPagerAdapter(var context: Context, fm: FragmentManager) :
        IndicatorAdapter(fm) {
        var tagPks: List<String> = arrayListOf()
        var titles: List<String> = arrayListOf()

        override fun getCount(): Int {
            return titles.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getViewForTab(
            position: Int,
            convertView: View?,
            container: ViewGroup
        ): View {
            var mConvertView = convertView
            // A recycled tab view is reused; a new one is inflated only when none is passed in.
            if (mConvertView == null) {
                mConvertView =
                    LayoutInflater.from(context).inflate(R.layout.tab_top, container, false)
            }
            val textView = mConvertView as TextView
            textView.text = titles[position]
            var textWidth = ViewUtils.measureWidth(textView)
            val padding = DensityUtil.dp2px(context, 11f)
            // Shifting left by one doubles the padding, adding 11dp on each side; a 100px text
            // with 33px padding gives a 166px wide tab.
            textWidth += padding shl 1
            textView.width = (1.0f * textWidth).toInt()
            return textView
        }


        /**
         * Builds new arguments from tagPks at the same position plus the first classonelist entry
         * of seriesInfo.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = SeriesFragment()
            val bundle = Bundle()
            bundle.putString("classtwoid", tagPks[position])
            bundle.putString("classoneid", courseRoomId!!)
            bundle.putString("introduce", seriesInfo?.classonelist?.get(0)?.introduceurl)
            bundle.putString("classtype", seriesInfo?.classonelist?.get(0)?.classtype)
            fragment.arguments = bundle
            return fragment
        }

        fun updateTabs(titles: List<String>, tagPks: List<String>) {
            this.tagPks = tagPks
            this.titles = titles
            notifyDataSetChanged()
        }
    }

    fun allowAppBarDrag() { //允许拖动AppBarLayout
        val params = appbarlayout.layoutParams
        val behavior = (params as CoordinatorLayout.LayoutParams).behavior
        (behavior as AppBarLayout.Behavior).setDragCallback(object :
            AppBarLayout.Behavior.DragCallback() {
            // Returning true lets a drag that starts on the app bar always move it, whatever the
            // scroll state.
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true
            }
        })
    }

    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // The style switches once the bar has moved more than 130px; an offset of -200 gives
            // the dark icons, a white toolbar and a visible title, and an offset of -100 restores
            // the light icons, a transparent title color and the image background.
            if (abs(verticalOffset) > 130) {
                iv_share.setImageResource(R.mipmap.iv_course_share2)
                toolBar.setNavigationIcon(R.mipmap.iv_course_back2)
                tv_title.setTextColor(ContextCompat.getColor(this@SeriesClassActivity, R.color.color_2A2A2A))
                toolBar.setBackgroundColor(Color.parseColor("#ffffff"))
            } else {
                iv_share.setImageResource(R.mipmap.iv_course_share)
                toolBar.setNavigationIcon(R.mipmap.iv_course_back)
                tv_title.setTextColor(ContextCompat.getColor(this@SeriesClassActivity, R.color.transparen))
                toolBar.setBackgroundResource(R.mipmap.livecourse_normal_bg)
            }
        }
    }

}
