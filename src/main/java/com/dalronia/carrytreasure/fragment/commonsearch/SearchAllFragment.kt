/*
 * Shows one combined search result page with a card per content kind: products, lives, stores,
 * people, talks, news authors, data bank, moments and short videos. A keyword arrives through an
 * EventBus SearchEvent, goes to the signed "livenew-09" action, and the parsed reply fills each
 * card's adapter and sets which cards, loading pages and empty pages are visible. The "searchtype"
 * argument picks the mode. In "secondary" mode only the news-author, short-video and moments cards
 * are filled, and the "more" buttons switch tabs in the host activity instead of opening a result
 * list. initView3 must run before any event or reply arrives, because it stores rootView, builds
 * every adapter and registers the fragment with EventBus.
 */
package com.dalronia.carrytreasure.fragment.commonsearch

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dalronia.carrytreasure.activity.CommonSearchResultActivity
import com.dalronia.carrytreasure.activity.KotlinCommonSearchActivity
import com.dalronia.carrytreasure.adapter.commonsearch.SearchDbAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchInforAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchLiveAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchProductAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchSpeechAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchStoreAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchUsersAdapter
import com.dalronia.carrytreasure.adapter.version5.FriendCircleAdapter
import com.dalronia.carrytreasure.adapter.version7.ShortVideoListAdapter
import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.ObservableScrollView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.EmptyStateEvent
import unnamed.JsonHelper
import unnamed.KeyboardUtils
import unnamed.OnItemClickListener
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.SearchEvent
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Also handles clicks for every "more" button and for the retry page. Events are delivered on the
 * main thread, so all view changes here happen on that thread.
 */
class SearchAllFragment : LazyFragment(),View.OnClickListener {
    /**
     * One adapter per result card. Each is created in initView3 and refilled on every successful
     * reply that has rows for its card.
     */
    private var productAdapter: SearchProductAdapter? = null
    private var liveAdapter: SearchLiveAdapter? = null
    private var storeAdapter: SearchStoreAdapter? = null
    private var friendCircleAdapter: FriendCircleAdapter? = null
    private var inforAdapter: SearchInforAdapter? = null
    private var speechAdapter: SearchSpeechAdapter? = null
    private var usersAdapter: SearchUsersAdapter? = null
    private var shortVideoAdapter: ShortVideoListAdapter? = null
    private var dbAdapter: SearchDbAdapter? = null
    /**
     * Holds the last parsed reply. It is replaced on each non-empty reply for the current keyword
     * and read only while that reply is applied.
     */
    private var liveNew09Info: LiveNew09Info? = null
    /**
     * Created at the end of initView3 and used only to delay opening result lists. onDestroy
     * clears whatever is still queued on it.
     */
    private var handler: Handler? = null
    private var rootView: View? = null
    /**
     * The row last clicked in the moments list. refreshForwardData updates the forward count of
     * that row only, so a forward event applies to whichever row was clicked most recently.
     */
    private var selectedPosition = 0

    /**
     * Starts empty, so nothing loads until a non-empty SearchEvent arrives. Each reply compares
     * its request keyword with this field to drop stale results.
     */
    private var keyword = ""
    /**
     * Null when the fragment has no arguments. Null behaves like any value other than "secondary",
     * which means the full mode.
     */
    private var searchType: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_searchall
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun HandleAttention(info: AttentionInfo?) {
        if (info != null) {
            val careuserid = info.careuserid
            if (StringUtils.isEmptyOrNull(careuserid)) return
            val isattention = info.isattention
            if (StringUtils.isEmptyOrNull(isattention)) return
            usersAdapter?.updateAttention(careuserid, isattention)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshEventBus(event: SearchEvent) {
        // A keyword equal to the current one is ignored, so submitting "shoes" twice sends one
        // request. Swipe refresh and retry call loadSearchResults directly and skip this check.
        if (keyword == event.keyword) return
        keyword = event.keyword
        // A new non-empty keyword shows only the loading page until the reply arrives. An empty
        // keyword hides the results and the no-result page but does not touch the loading page.
        if (keyword.isNotEmpty()) {
            rootView?.findViewById<RelativeLayout>(R.id.result_not_fond)?.visibility = View.GONE
            rootView?.findViewById<RelativeLayout>(R.id.loading_page)?.visibility = View.VISIBLE
            rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.visibility = View.GONE
            rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.visibility = View.GONE
            loadSearchResults(keyword)
        } else {
            rootView?.findViewById<RelativeLayout>(R.id.result_not_fond)?.visibility = View.GONE
            rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.visibility =  View.GONE
        }
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        // Must be set first, because every view lookup in this fragment goes through rootView.
        rootView = view
        // EventBus rejects a second register call for the same subscriber, so the check keeps a
        // repeated initView3 from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        searchType = arguments?.getString("searchtype")
        if ("secondary" == searchType) {
            rootView?.findViewById<TextView>(R.id.friend_more_btn)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.friend_more_btn)?.text = "查看更多"
        }
        // Adds the arrow icon to all nine "more" buttons, including the moments button whose
        // visibility depends on the mode.
        setMoreButtonIcon(rootView?.findViewById(R.id.product_more_btn))
        setMoreButtonIcon(rootView?.findViewById(R.id.live_more_btn))
        setMoreButtonIcon(rootView?.findViewById(R.id.store_more_btn))
        setMoreButtonIcon(rootView?.findViewById(R.id.infor_more_btn))
        setMoreButtonIcon(rootView?.findViewById(R.id.db_more_btn))
        setMoreButtonIcon(rootView?.findViewById(R.id.speech_more_btn))
        setMoreButtonIcon(rootView?.findViewById(R.id.person_more_btn))
        setMoreButtonIcon(rootView?.findViewById(R.id.sv_more_btn))
        setMoreButtonIcon(rootView?.findViewById(R.id.friend_more_btn))
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        rootView?.findViewById<TextView>(R.id.product_more_btn)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.person_more_btn)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.live_more_btn)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.store_more_btn)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.infor_more_btn)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.db_more_btn)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.infor_more_btn_secondary)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.speech_more_btn)?.setOnClickListener(this)
        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.friend_more_btn)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.sv_more_btn)?.setOnClickListener(this)
        // Pull-to-refresh is enabled only while the scroll view sits at scrollY 0. A downward drag
        // in the middle of the page therefore scrolls the content and does not trigger a reload.
        rootView?.findViewById<ObservableScrollView>(R.id.scroll_view)?.setScrollViewListener { _, _, scrollY, _, _ ->
            //滚动的时候去让键盘消失掉
            KeyboardUtils.hideKeyboard(activity)
            //如果滑动到顶部了就打开下拉刷新
            val swipeLayout = rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
            swipeLayout?.isEnabled = scrollY == 0
        }
        // A refresh reloads the current keyword. loadSearchResults returns at once when the
        // keyword is empty.
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener { loadSearchResults(keyword) }

        productAdapter = SearchProductAdapter(activity)
        RecyclerViewBinder.bind(activity, rootView?.findViewById(R.id.products), productAdapter)
        liveAdapter = SearchLiveAdapter(activity)
        RecyclerViewBinder.bind(activity, rootView?.findViewById(R.id.lives), liveAdapter)
        storeAdapter = SearchStoreAdapter(activity)
        RecyclerViewBinder.bind(activity, rootView?.findViewById(R.id.stores), storeAdapter)

        // The click listener only records the position for later forward-count updates. Any other
        // click handling belongs to the adapter.
        friendCircleAdapter = FriendCircleAdapter(requireActivity(), object : OnItemClickListener{
            override fun onItemClick(position: Int, data: Any) {
                selectedPosition = position
            }
        })
        RecyclerViewBinder.bind(activity, rootView?.findViewById(R.id.friends), friendCircleAdapter)

        inforAdapter = SearchInforAdapter(activity)
        RecyclerViewBinder.bind(activity, rootView?.findViewById(R.id.infors), inforAdapter)
        // The same adapter backs both the full-mode and the secondary news-author lists. Only one
        // of the two cards is filled in each mode, so they never show different data.
        RecyclerViewBinder.bind(activity, rootView?.findViewById(R.id.infors_secondary), inforAdapter)

        speechAdapter = SearchSpeechAdapter(activity)
        RecyclerViewBinder.bind(activity, rootView?.findViewById(R.id.speeches), speechAdapter)
        usersAdapter = SearchUsersAdapter(activity)
        RecyclerViewBinder.bind(activity,rootView?.findViewById(R.id.users), usersAdapter)

        shortVideoAdapter = ShortVideoListAdapter(activity, null)
        // The short-video list is bound with bindSimple, which takes no activity, unlike the other
        // lists.
        RecyclerViewBinder.bindSimple(rootView?.findViewById(R.id.shortvideoes), shortVideoAdapter)
        dbAdapter = SearchDbAdapter(requireActivity())
        RecyclerViewBinder.bind(activity, rootView?.findViewById(R.id.dbs), dbAdapter)
        handler = Handler()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStatus(localRefreshEvent: LocalRefreshEvent?) {
        // A login or logout event reloads the current keyword so that user-dependent fields are
        // fetched again. Secondary mode ignores this event.
        if ("loginorout" == localRefreshEvent?.which && "secondary" != searchType) {
            loadSearchResults(keyword)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued launch from openMoreResults, so no result activity opens after the
        // fragment is destroyed. Then the fragment leaves EventBus.
        handler?.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(view: View) {
        // The keyboard is hidden before the fast-click check, so even a throttled tap closes it.
        KeyboardUtils.hideKeyboard(activity)
        if (ClickUtils.isFastClick()) return
        // Each "more" button opens the result list with the type code for its card: 1 products, 2
        // people, 3 lives, 5 news authors, 7 stores, 8 moments, 9 talks, 12 data bank. The
        // tab-switching branches assume the host activity is KotlinCommonSearchActivity.
        when(view.id) {
            R.id.live_more_btn -> openMoreResults("3")
            R.id.product_more_btn -> openMoreResults("1")
            R.id.store_more_btn -> openMoreResults("7")
            R.id.infor_more_btn -> openMoreResults("5")
            R.id.db_more_btn -> openMoreResults("12")
            R.id.infor_more_btn_secondary -> {
                (activity as KotlinCommonSearchActivity).setCurrent(1)
            }
            R.id.speech_more_btn -> openMoreResults("9")
            // Retry swaps the failure page for the loading page and requests the current keyword
            // again.
            R.id.loading_page_fail -> {
                rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.visibility = View.GONE
                rootView?.findViewById<RelativeLayout>(R.id.loading_page)?.visibility = View.VISIBLE
                loadSearchResults(keyword)
            }
            R.id.person_more_btn -> openMoreResults("2")
            // In secondary mode this button switches to tab 2. In full mode it opens the moments
            // list with type code 8.
            R.id.friend_more_btn -> {
                if ("secondary" == searchType) {
                    (activity as KotlinCommonSearchActivity).setCurrent(2)
                } else {
                    openMoreResults("8")
                }

            }
            R.id.sv_more_btn -> {
                (activity as KotlinCommonSearchActivity).setCurrent(3)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshForwardData(event: RefreshEvent2) {
        event.apply {
            when (type) {
                "shortvideoshare" -> {
                    shortVideoAdapter?.incrementShareCount(id)
                }
                "shortvideozan" -> {
                    shortVideoAdapter?.updateIfZan(id, iszan)
                }
                "friendForward" -> {
                    friendCircleAdapter?.updateForwardCount(selectedPosition, data)
                }
            }
        }
    }

    /**
     * 加载搜索的数据
     */
    fun loadSearchResults(keyword: String) {
        if (keyword.isEmpty()) return
        val requestObj = JsonHelper.newJson()
        requestObj.put("search", keyword)
        if ("secondary" == searchType) {
            requestObj.put("type", "11")
        }else {
            requestObj.put("type", "0")
        }
        requestObj.put("pagenum", 0)
        ServerApi.postSignedAction("livenew-09", activity, requestObj.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                // A reply for a keyword that is no longer current is dropped.
                if (keyword != this@SearchAllFragment.keyword) return
                // The refresh spinner is stopped first on every current reply; on failure the
                // loading page is also replaced by the retry page.
                rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                // A non-empty body hides the loading page before parsing. An empty body shows a
                // toast and the retry page.
                if (!StringUtils.isEmptyOrNull(data)) {
                    rootView?.findViewById<RelativeLayout>(R.id.loading_page)?.visibility = View.GONE
                    liveNew09Info = JsonHelper.parse(data, LiveNew09Info::class.java)
                    // Status "0" means the reply carries results. Any other status shows the retry
                    // page and the server's msg, when there is one.
                    if ("0" == liveNew09Info?.status) {
                        //初始化数据
                        val productList = liveNew09Info?.newProdList
                        val liveList = liveNew09Info?.livelist
                        val storeList = liveNew09Info?.pointsItemList
                        // knowledgeList fills no card. It is only counted in the has-results check
                        // below.
                        val knowledgeList = liveNew09Info?.knowledgelist
                        val userList = liveNew09Info?.personlist
                        val inforList = liveNew09Info?.inforauthorlist
                        val friendList = liveNew09Info?.momentsList
                        val speechList = liveNew09Info?.talkList
                        val shortVideoList = liveNew09Info?.shortvideoList
                        val dbList = liveNew09Info?.dataBankList

                        val isSecondary = "secondary" == searchType
                        // Secondary mode fills only the news-author and short-video cards here.
                        // The moments card after this branch is handled in both modes.
                        if (isSecondary) {
                            //次要的，给资讯采访和视频添加数据
                            if (inforList != null && inforList.size > 0) {
                                rootView?.findViewById<CardView>(R.id.inforLayout_secondary)?.visibility = View.VISIBLE
                                inforAdapter?.setData(inforList, keyword)
                            }else {
                                rootView?.findViewById<CardView>(R.id.inforLayout_secondary)?.visibility = View.GONE
                            }

                            if (shortVideoList != null && shortVideoList.size > 0) {
                                rootView?.findViewById<ConstraintLayout>(R.id.shortvideoLayout)?.visibility = View.VISIBLE
                                shortVideoAdapter?.updateData(shortVideoList, keyword)
                            }else {
                                rootView?.findViewById<ConstraintLayout>(R.id.shortvideoLayout)?.visibility = View.GONE
                            }
                        } else {
                            //商品
                            if (productList == null || productList.isEmpty()) {
                                rootView?.findViewById<CardView>(R.id.productLayout)?.visibility = View.GONE
                            } else {
                                rootView?.findViewById<CardView>(R.id.productLayout)?.visibility = View.VISIBLE
                                // The label must be set before highlightCount, because that method
                                // reads the label back. For example, newProdNum "12" gives "共 12
                                // 款", and the highlight covers indexes 2 to 4.
                                rootView?.findViewById<TextView>(R.id.product_more_btn)?.text = "共 " + liveNew09Info?.newProdNum + " 款"
                                highlightCount(rootView?.findViewById(R.id.product_more_btn), liveNew09Info?.newProdNum)
                                productAdapter?.replaceProducts(productList, keyword)
                            }
                            //直播
                            if (liveList == null || liveList.size <= 0) {
                                rootView?.findViewById<CardView>(R.id.liveLayout)?.visibility = View.GONE
                            } else {
                                rootView?.findViewById<CardView>(R.id.liveLayout)?.visibility = View.VISIBLE
                                rootView?.findViewById<TextView>(R.id.live_more_btn)?.text = "共 " + liveNew09Info?.liveNum + " 节"
                                highlightCount(rootView?.findViewById(R.id.live_more_btn), liveNew09Info?.liveNum)
                                liveAdapter?.replaceData(liveList, keyword)
                            }
                            //云店
                            if (storeList == null || storeList.size == 0) {
                                rootView?.findViewById<CardView>(R.id.storeLayout)?.visibility = View.GONE
                            } else {
                                rootView?.findViewById<CardView>(R.id.storeLayout)?.visibility = View.VISIBLE
                                rootView?.findViewById<TextView>(R.id.store_more_btn)?.text = "共 " + liveNew09Info?.pointsItemNum + " 款"
                                highlightCount(rootView?.findViewById(R.id.store_more_btn), liveNew09Info?.pointsItemNum)
                                storeAdapter?.replaceItems(storeList, keyword)
                            }
                            //达人
                            if (userList == null || userList.size <= 0) {
                                rootView?.findViewById<CardView>(R.id.personLayout)?.visibility = View.GONE
                            } else {
                                rootView?.findViewById<CardView>(R.id.personLayout)?.visibility = View.VISIBLE
                                rootView?.findViewById<TextView>(R.id.person_more_btn)?.text = "共 " + liveNew09Info?.personNum + " 位"
                                highlightCount(rootView?.findViewById(R.id.person_more_btn), liveNew09Info?.personNum)
                                usersAdapter?.replaceUsers(userList, keyword)
                            }
                            //锦囊
                            if (speechList == null || speechList.size <= 0) {
                                rootView?.findViewById<CardView>(R.id.speechLayout)?.visibility = View.GONE
                            } else {
                                rootView?.findViewById<CardView>(R.id.speechLayout)?.visibility = View.VISIBLE
                                rootView?.findViewById<TextView>(R.id.speech_more_btn)?.text = "共 " + liveNew09Info?.talkNum + " 条"
                                highlightCount(rootView?.findViewById(R.id.speech_more_btn), liveNew09Info?.talkNum)
                                speechAdapter?.replaceTalks(speechList, keyword)
                            }
                            //资讯采访
                            if (inforList == null || inforList.size <= 0) {
                                rootView?.findViewById<CardView>(R.id.inforLayout)?.visibility = View.GONE
                            } else {
                                rootView?.findViewById<CardView>(R.id.inforLayout)?.visibility = View.VISIBLE
                                rootView?.findViewById<TextView>(R.id.infor_more_btn)?.text = "共 " + liveNew09Info?.inforauthorNum + " 条"
                                highlightCount(rootView?.findViewById(R.id.infor_more_btn), liveNew09Info?.inforauthorNum)
                                inforAdapter?.setData(inforList, keyword)
                            }
                            //资料库
                            if (dbList == null || dbList.size <= 0) {
                                rootView?.findViewById<CardView>(R.id.dbLayout)?.visibility = View.GONE
                            } else {
                                rootView?.findViewById<CardView>(R.id.dbLayout)?.visibility = View.VISIBLE
                                rootView?.findViewById<TextView>(R.id.db_more_btn)?.text = "共 " + liveNew09Info?.dataBankNum + " 条"
                                highlightCount(rootView?.findViewById(R.id.db_more_btn), liveNew09Info?.dataBankNum)
                                // The data bank adapter also receives the reply's ifTopVip and
                                // ifOldVip fields along with the rows.
                                dbAdapter?.replaceData(dbList, keyword, liveNew09Info?.ifTopVip, liveNew09Info?.ifOldVip)
                            }
                        }
                        //朋友圈
                        if (friendList == null || friendList.size <= 0) {
                            rootView?.findViewById<CardView>(R.id.friendLayout)?.visibility = View.GONE
                        } else {
                            rootView?.findViewById<CardView>(R.id.friendLayout)?.visibility = View.VISIBLE
                            // Only full mode writes a total into the moments button. Secondary
                            // mode keeps the label set in initView3.
                            if ("secondary" != searchType){
                                rootView?.findViewById<TextView>(R.id.friend_more_btn)?.text = "共 " + liveNew09Info?.momentsNum + " 条"
                                highlightCount(rootView?.findViewById(R.id.friend_more_btn), liveNew09Info?.momentsNum)
                            }
                            friendCircleAdapter?.replaceMaterials(friendList, keyword)
                        }
                        // The page counts as having results if any list it checks is non-empty.
                        // Secondary mode checks three lists and full mode checks nine. For
                        // example, a full-mode reply whose only non-empty list is knowledgeList
                        // still shows the results page, even though no card is visible.
                        var flag = false
                        if (isSecondary) {
                            //次要数据里有一个不是空列表就是有结果
                            if ((inforList != null && inforList.size != 0) || (shortVideoList != null && shortVideoList.size != 0) || (friendList != null && friendList.size != 0)) {
                                flag = true
                            }
                        } else {
                            //如果很多数据里面有一个不是空列表就是有结果
                            if ((inforList != null && inforList.size != 0) || (liveList != null && liveList.size != 0) || (userList != null && userList.size != 0) || (knowledgeList != null && knowledgeList.size != 0) || (productList != null && productList.size != 0) || (storeList != null && storeList.size != 0) || (friendList != null && friendList.size != 0) || (speechList != null && speechList.size != 0) || (dbList != null && dbList.size != 0)) {
                                flag = true
                            }
                        }
                        // With no results, an EmptyStateEvent("empty") is posted for other
                        // subscribers and the no-result page replaces the scrolling results.
                        if (!flag) {
                            EventBus.getDefault().post(EmptyStateEvent("empty"))
                            rootView?.findViewById<RelativeLayout>(R.id.result_not_fond)?.visibility = View.VISIBLE
                            rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.visibility =  View.GONE
                        } else {
                            rootView?.findViewById<RelativeLayout>(R.id.result_not_fond)?.visibility = View.GONE
                            rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.visibility =  View.VISIBLE
                        }
                    } else {
                        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.visibility = View.VISIBLE
                        liveNew09Info?.msg?.let {
                            ToastUtils.show(it)
                        }
                    }
                } else {
                    ToastUtils.show("出错了")
                    rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.visibility = View.VISIBLE
                }
            }

            // A failed request stops the spinner and swaps the loading page for the retry page.
            // This callback does not compare keywords.
            override fun onFailure(data: String) {
                rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                rootView?.findViewById<RelativeLayout>(R.id.loading_page)?.visibility = View.GONE
                rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.visibility = View.VISIBLE
            }
        })
    }

    override fun lazyLoad() {
        super.lazyLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * setCompoundDrawables uses the bounds set here as they are. The icon is drawn 14dp wide and
     * 14dp tall (from 1dp to 15dp), so it sits 1dp lower than the text top. If the drawable cannot
     * be loaded, the button is left unchanged.
     */
    private fun setMoreButtonIcon(textView: TextView?) {
        //“更多”的右边的icon
        val drawableTarget = requireActivity().let { ContextCompat.getDrawable(it, R.mipmap.youhuima_more) }
        drawableTarget ?: return
        drawableTarget.setBounds(0, DensityUtil.dp2px(activity, 1f), DensityUtil.dp2px(activity, 14f), DensityUtil.dp2px(activity, 15f))
        textView?.setCompoundDrawables(null, null, drawableTarget, null)
    }

    /**
     * Colours and bolds the count inside a label such as "共 5 条". The count is assumed to start
     * right after the first space. With "共 5 条", the first space is at index 1, so the span covers
     * indexes 2 to 3, which is "5". A null count or null text throws.
     */
    private fun highlightCount(textView: TextView?, count: String?) {
        val text = textView?.text?.toString()
        val ssb = SpannableStringBuilder(text)
        val start = text!!.indexOf(" ") + 1
        val colorSpan = ForegroundColorSpan(Color.parseColor("#ff2020"))
        // SPAN_EXCLUSIVE_INCLUSIVE extends the span to text typed at its end but not at its start.
        ssb.setSpan(colorSpan, start, start + count!!.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val styleSpan = StyleSpan(Typeface.BOLD)
        ssb.setSpan(styleSpan, start, start + count.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        textView!!.text = ssb
    }

    /**
     * The launch runs 250 ms later on the handler, after the keyboard has been hidden. The keyword
     * is read when the runnable runs, not when the button is pressed.
     */
    private fun openMoreResults(type: String) {
        handler?.postDelayed({
            val intent = Intent(activity, CommonSearchResultActivity::class.java)
            intent.putExtra("keyword", keyword)
            intent.putExtra("type", type)
            startActivity(intent)
        }, 250)
    }
}
