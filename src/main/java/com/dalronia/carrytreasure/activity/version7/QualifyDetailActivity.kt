/*
 * Shows one qualification's detail screen: a header with title, first tag, certified badge, study
 * hours and credits, company and a progress ring, above a two-column grid of course rooms.
 * onCreate builds the views, header and listeners, then calls initData, which posts "train-04" for
 * levelId and fills the header, the price or progress area (through setPrice) and the adapter.
 * detailModel is the shared state that item clicks, onClick and setPrice all read, so they reflect
 * the last successful load. Reloads come from the swipe gesture, the retry handler, RefreshEvent2,
 * and onResume once a test page has been opened. Buying runs from the price button through
 * checkQualifyAuth to handleBuy, and a PaySuccessEvent tagged "qualifybuy" switches the screen to
 * the purchased layout.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.H5BridgeHandlers
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version7.QualifyDetailAdapter
import com.dalronia.carrytreasure.bean.BBH5Info
import com.dalronia.carrytreasure.bean.version7.QualifyCourseModel
import com.dalronia.carrytreasure.bean.version7.QualifyDetailModel
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.CircularProgressView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.ColorSizeSpan
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * Registers itself on EventBus and handles clicks on the back button, price button, evaluation row
 * and certified badge.
 */
class QualifyDetailActivity: BaseActivity(), View.OnClickListener {
    private var titleView: TextView? = null
    private var adapter: QualifyDetailAdapter? = null
    /**
     * Inflated in onCreate and added as the XRecyclerView header; all the header fields below are
     * looked up inside it.
     */
    private var headerView: View? = null
    /**
     * Null until the first successful load. A failed reload does not clear it, so clicks keep
     * using the previous data.
     */
    private var detailModel: QualifyDetailModel? = null
    private var companyView: TextView? = null
    private var courseView: TextView? = null
    private var progressView: CircularProgressView? = null
    private var progressTextView: TextView? = null
    private var userNameView: TextView? = null
    /**
     * Set to true only when a test page is opened, and set back to false only on the next grid
     * item click. Until then, every onResume reloads.
     */
    private var needRefresh = false
    /**
     * Nullable because of the safe call on intent in onCreate. It defaults to 0 when the extra is
     * absent.
     */
    private var levelId: Int? = 0
    private var goingImageView: ImageView? = null
    private var certifiedImageView: ImageView? = null

    /**
     * Called with the four values from checkQualifyAuth. When ifCertified is true, the three
     * identity values are forwarded to QualifyAuthActivity; otherwise the common pay flow starts.
     */
    private fun handleBuy(ifCertified: Boolean, name: String?, idCard: String?, company: String?) {
        if (ifCertified) {
            startActivity<QualifyAuthActivity>(
                "name" to name,
                "idcard" to idCard,
                "company" to company
            )
        } else {
            // The pay option JSON uses the lowercase key "levelid", while levelId is also set
            // directly on BBH5Info.
            val handAppBuy = JsonParser.parser.newJson()
            handAppBuy.put("levelid", levelId)
            val h5BridgeHandlers = H5BridgeHandlers()
            val bBH5Info = BBH5Info()
            bBH5Info.option = handAppBuy.toString()
            bBH5Info.levelId = levelId
            bBH5Info.interfaces = ApiConfig.PAY_INTERFACE
            bBH5Info.checkinterfaces = ApiConfig.PAY_CHECK_INTERFACE
            // "qualifybuy" is the same action tag that buyQualify checks on PaySuccessEvent.
            h5BridgeHandlers.createCommonPay(this, "qualifybuy", bBH5Info)
        }
    }

    /**
     * Posts levelId to "train-04" and fills the page from the response. It is used for the first
     * load, swipe refresh, retry, refresh events and onResume.
     */
    fun initData() {
        val params = JsonParser.parser.newJson()
        params.put("levelId", levelId)
        ServerApi.postSignedData("train-04", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // Both callbacks first stop the swipe spinner and set state 0, so error handling
                // below starts from that state.
                findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                if (StringUtils.isEmptyOrNull(s)) {
                    setErrorPage()
                    return
                }
                // A status of "0" counts as success. Any other status shows the server message,
                // when there is one, and sets up the retry page.
                val result = JsonParser.parseResult(s, QualifyDetailModel::class.java)
                if ("0" == result.status) {
                    detailModel = result.data
                    titleView?.text = detailModel?.levelTitle
                    // Only the first tag is shown. A missing or empty tag list clears the text.
                    if (detailModel?.tag?.isNotEmpty() == true) {
                        userNameView?.text = detailModel?.tag!![0]
                    } else {
                        userNameView?.text = ""
                    }
                    // This must run after detailModel is assigned above, because setPrice reads
                    // price, schedule and eval fields from it.
                    setPrice(result.trainRights)
                    if ("Y" == detailModel?.ifCertified) {
                        certifiedImageView?.visibility = View.VISIBLE
                    } else {
                        certifiedImageView?.visibility = View.GONE
                    }
                    val hour = detailModel?.learnTime
                    val credit = StringUtils.formatDecimalFromString(detailModel?.score?.toString())
                    courseView?.text = "培训课程：${hour}学时  ${credit}学分"
                    companyView?.text = detailModel?.company
                    // The adapter gets a mutable copy of the course list, or null when the
                    // response has none.
                    adapter?.setData(detailModel?.courseRoomList?.toMutableList())
                    return
                } else {
                    result.msg?.let { ToastUtils.show(it) }
                    setErrorPage()
                }
            }

            override fun onFailure(s: String?) {
                findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                setErrorPage()
            }

        })
    }

    private fun onLoadMore() {

    }

    /**
     * Pull-to-refresh belongs to the swipe layout, so the XRecyclerView's own refresh state is
     * closed before reloading.
     */
    private fun refreshFromSwipe() {
        val recyclerView = findViewById<XRecyclerView>(R.id.xrecycleview)
        recyclerView?.refreshComplete()
        initData()
    }

    /**
     * Called through the listener set in setErrorPage. It puts the state view into state 3, the
     * same state onCreate uses before the first load, and then reloads.
     */
    fun retryLoad(view: View?) {
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qualifylist)
        // Read before anything else uses levelId.
        levelId = intent?.getIntExtra("levelId", 0)
        findViewById<TextView>(R.id.title_tv).text = "课程详情"
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.btv_price).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_eval).setOnClickListener(this)
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        //设置刷新
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        findViewById<RelativeLayout>(R.id.rl_content)?.setBackgroundColor(Color.parseColor("#f5f5f5"))
        adapter = QualifyDetailAdapter(this, object : OnItemClickListener {
            override fun onItemClick(position: Int, data: Any) {
                // Cleared on every item click, so only the test branch below arms the reload in
                // onResume.
                needRefresh = false
                val bean = data as QualifyCourseModel
                // Type 1 opens the course room, type 2 opens the test. Other types do nothing.
                if (1 == bean.type) {
                    startActivity<QualifyCourseActivity>(
                        IntentKeys.COURSE_ROOM_ID to bean.courseRoomId,
                        "levelId" to levelId
                    )
                } else if (2 == bean.type) {
                    val schedule = detailModel?.schedule
                    // Tests unlock at a schedule of 99 or more, while setPrice shows "completed"
                    // only at 100. For example, 99.5 allows the test but the ring still shows
                    // 99.5%.
                    if (schedule!! >= 99) {
                        needRefresh = true
                        startActivity<BBWebActivity>("title" to "h5page", "url" to bean.testUrl)
                    } else {
                        // The confirm callback is empty, so the popup is informational only.
                        ConfirmPopup().show(
                            this@QualifyDetailActivity,
                            "只有完成所有培训课程，才可进行考试",
                            "",
                            true,
                            "确定",
                            false,
                            "",
                            object : ConfirmPopup.ConfirmCallback {
                                override fun onConfirm() {
                                }
                            })
                    }
                }
            }
        })
        // Two columns; the decoration below adds the gutters between them.
        RecyclerViewBinder.bind(
            GridLayoutManager(this, 2),
            findViewById(R.id.xrecycleview),
            adapter
        )
        findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
        // Inflated with no parent, so the root's layout params are lost. They are set explicitly
        // on the next statement.
        headerView =
            LayoutInflater.from(this)
                .inflate(R.layout.layout_qualifydetail_header, null)
        headerView?.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleView = headerView?.findViewById(R.id.tv_qualify_title)
        goingImageView = headerView?.findViewById(R.id.iv_qualify_going)
        userNameView = headerView?.findViewById(R.id.tv_userName)
        certifiedImageView = headerView?.findViewById(R.id.iv_qualify_rz)
        courseView = headerView?.findViewById(R.id.tv_qualify_course)
        companyView = headerView?.findViewById(R.id.tv_qualify_company)
        progressView = headerView?.findViewById(R.id.circularView)
        progressTextView = headerView?.findViewById(R.id.tv_qualify_progress)
        findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(headerView)
        certifiedImageView?.setOnClickListener(this)
        findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // The value is the adapter position, not a count. Positions 0 and 1 get no
                    // side insets.
                    val itemCount = parent.getChildAdapterPosition(view)
                    if (itemCount > 1) {
                        // For example, position 4 gets 10dp left and 6.5dp right, and position 5
                        // the mirror. The outer edges are 10dp and the middle gap is 13dp.
                        if (itemCount % 2 == 0) {
                            outRect.left = DensityUtil.dpToPx(this@QualifyDetailActivity, 10f)
                            outRect.right = DensityUtil.dpToPx(this@QualifyDetailActivity, 6.5f)
                        } else {
                            outRect.left = DensityUtil.dpToPx(this@QualifyDetailActivity, 6.5f)
                            outRect.right = DensityUtil.dpToPx(this@QualifyDetailActivity, 10f)
                        }
                    }
                    // Every position, including the first two, gets a 10dp bottom gap.
                    outRect.bottom = DensityUtil.dpToPx(this@QualifyDetailActivity, 10f)
                }
            })
        findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.setLoadingListener { onLoadMore() }
        findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager
                    // GridLayoutManager extends LinearLayoutManager, so this check passes for the
                    // grid set above.
                    if (layoutManager is LinearLayoutManager) {
                        val firstView = recyclerView.getChildAt(0)
                        // Swipe refresh is enabled only while the first child sits at the very
                        // top. This is re-evaluated only when the scroll state changes.
                        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isEnabled =
                            layoutManager.getDecoratedTop(firstView) == 0
                    }
                }
            })
        //下拉刷新
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshFromSwipe()
            }
        })
        //设置状态页
        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        initData()
    }

    /**
     * The three actions "addschedule", "backtodetail" and "addscore" trigger a full reload; any
     * other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addSchedule(event: RefreshEvent2) {
        if ("addschedule" == event.action || "backtodetail" == event.action || "addscore" == event.action) {
            initData()
        }
    }

    /**
     * This does not refetch. The purchased layout is drawn from the detailModel already loaded,
     * including its schedule and eval fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun buyQualify(event: PaySuccessEvent) {
        if ("qualifybuy" == event.action) {
            setPrice(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads after returning from a test page, and on every later resume until needRefresh is
     * cleared by an item click.
     */
    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            initData()
        }
    }

    override fun onClick(v: View?) {
        // The fast-click guard applies to every clickable view handled here.
        if (ClickUtils.isFastClick()) {
            return
        }
        // Each arrayOf holds one id, so each branch is a plain id match.
        when (v?.id) {
            in arrayOf(R.id.btn_back) -> finish()
            in arrayOf(R.id.ll_eval) -> {
                val evalSystemUrl = detailModel?.evalSystemUrl
                if (StringUtils.isEmptyOrNull(evalSystemUrl)) {
                    ToastUtils.show("暂无测评地址")
                } else {
                    startActivity<BBWebActivity>("title" to "h5page", "url" to evalSystemUrl)
                }
            }
            in arrayOf(R.id.iv_qualify_rz) -> {
                startActivity<QualifyCertifiedActivity>("levelId" to levelId)
            }
            in arrayOf(R.id.btv_price) -> {
                // Buying always goes through this auth check first; its four callback values go
                // straight to handleBuy.
                ServerApi.checkQualifyAuth(this) { confirmCertified, name, idCard, company ->
                    handleBuy(confirmCertified, name, idCard, company)
                }
            }
        }
    }

    /**
     * true selects the purchased layout (progress ring, optional evaluation row); false selects
     * the price button. Either way, detailModel must already be set.
     */
    fun setPrice(trainRights: Boolean) {
        //如果是购买过之后，返回是否展示测评系统
        if (trainRights) {
            findViewById<BorderTextView>(R.id.btv_price).visibility = View.GONE
            if ("Y" == detailModel?.ifShowEvalSystem) {
                findViewById<LinearLayout>(R.id.ll_eval).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_eval_tip).text = detailModel?.tips
            } else {
                findViewById<LinearLayout>(R.id.ll_eval).visibility = View.GONE
            }
            goingImageView?.visibility = View.VISIBLE
            progressView?.visibility = View.VISIBLE
            progressTextView?.visibility = View.VISIBLE
            val schedule = detailModel?.schedule
            // A schedule of 100 or more shows fixed text with a top drawable and a full ring.
            if (100 <= schedule!!) {
                progressTextView?.text = "已完成"
                progressTextView?.textSize = 15f
                progressTextView?.typeface = Typeface.DEFAULT
                val iv_complete_drawable =
                    ContextCompat.getDrawable(this, R.mipmap.iv_qualify_detailfinish_top)
                if (iv_complete_drawable != null) {
                    // setCompoundDrawables does not draw a drawable without bounds, so its
                    // intrinsic minimum size is applied here.
                    iv_complete_drawable.setBounds(
                        0,
                        0,
                        iv_complete_drawable.minimumWidth,
                        iv_complete_drawable.minimumHeight
                    )
                }
                progressTextView?.setCompoundDrawables(null, iv_complete_drawable, null, null)
                progressTextView?.compoundDrawablePadding = DensityUtil.dpToPx(this, 3f)
                goingImageView?.setImageResource(R.mipmap.iv_qualify_done)
                progressView?.progress = 100
            } else {
                // For example, 0.0 shows the "none" icon, while 42.5 shows the "going" icon, the
                // text "42.5%" and ring progress 42, because toInt truncates.
                if (0.0 == schedule) {
                    goingImageView?.setImageResource(R.mipmap.iv_qualify_none)
                } else {
                    goingImageView?.setImageResource(R.mipmap.iv_qualify_going)
                }
                progressTextView?.text = "$schedule%"
                progressTextView?.typeface = Typeface.DEFAULT_BOLD
                // Removes the completion drawable in case an earlier load had reached 100.
                progressTextView?.setCompoundDrawables(null, null, null, null)
                progressView?.progress = schedule!!.toInt()
            }
            return
        } else {
            // Not purchased: the evaluation row and all progress views are hidden.
            findViewById<LinearLayout>(R.id.ll_eval).visibility = View.GONE
            goingImageView?.visibility = View.GONE
            progressView?.visibility = View.GONE
            progressTextView?.visibility = View.GONE
            val price = detailModel?.price
            val oldPrice = detailModel?.oldprice
            // A missing or zero price hides the buy button entirely.
            if (price == null || 0.0 == price) {
                findViewById<BorderTextView>(R.id.btv_price).visibility = View.GONE
            } else {
                findViewById<BorderTextView>(R.id.btv_price).visibility = View.VISIBLE
                // With a nonzero old price, the text runs from the subscription price to the
                // original price. The span from the first "原" to the end restyles the
                // original-price part with white at size 14.
                if (oldPrice != null && 0.0 != oldPrice) {
                    val priceString = StringUtils.formatPriceText(price.toString())
                    val oldpriceString = StringUtils.formatPriceText(oldPrice.toString())
                    val formatPrice =
                        "订阅:¥" + priceString + "  原价 ¥" + oldpriceString
                    val index = formatPrice.indexOf("原")
                    val spannableString2 = SpannableString(formatPrice)
                    spannableString2.setSpan(
                        ColorSizeSpan(this, com.dalronia.saleshelper.R.color.white, 14f),
                        index,
                        formatPrice.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    findViewById<BorderTextView>(R.id.btv_price).text = spannableString2
                } else {
                    val priceString = StringUtils.formatPriceText(price.toString())
                    val formatPrice =
                        "¥" + priceString + "  " + detailModel?.buttonText
                    // With no button text, the price string is shown plain. Otherwise, the span
                    // from the first occurrence of buttonText to the end sets 14dp, converted to
                    // pixels.
                    if (StringUtils.isEmptyOrNull(detailModel?.buttonText)) {
                        findViewById<BorderTextView>(R.id.btv_price).text = formatPrice
                    } else {
                        val buttonText = detailModel?.buttonText
                        val index = formatPrice.indexOf(buttonText!!)
                        val spannableString2 = SpannableString(formatPrice)
                        spannableString2.setSpan(
                            AbsoluteSizeSpan(DensityUtil.dpToPx(this, 14f)),
                            index,
                            formatPrice.length,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                        findViewById<BorderTextView>(R.id.btv_price).text = spannableString2
                    }
                }
            }
        }
    }

    /**
     * Attaches retryLoad as the retry handler on the state view. It is called on empty, failed and
     * non-"0" responses.
     */
    fun setErrorPage() {
        ViewUtils.setRetryListener(
            findViewById(R.id.multiStateView)
        ) { v -> retryLoad(v) }
    }

}
