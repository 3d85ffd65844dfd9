/*
 * Shows a dialog where the user reviews an order, picks a coupon or gift credits, turns point and
 * gold deductions on or off, and starts payment. onViewCreated reads the order details from the
 * arguments, fills the course card and price rows, then requests the usable coupons. For course
 * products with gifts, the coupon response triggers the gift request, and both paths end in
 * refreshPayTotal. refreshPayTotal rebuilds payAmount from the base price each time, then
 * subtracts the gold, gift and points deductions in that order, so every change must go through
 * it. A successful order response either posts a success event for a free order or sends a payment
 * request through the WeChat SDK, and the dialog then closes.
 */
package com.dalronia.carrytreasure.fragment.discount

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.zhibo.DiscountSelectAdapter
import com.dalronia.carrytreasure.bean.zhibo.CouponInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.GiftBean
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW52
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.utils.view.SpaceItemDecoration
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.ColorSizeSpan
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.MathUtils
import unnamed.MmkvHelper
import unnamed.NetworkUtils
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.RequestListener
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * The class is its own view click, adapter item click and request listener. Every click, item tap
 * and network callback therefore lands in methods here, and responses are told apart by the
 * integer request codes below.
 */
class DiscountFragment : DialogFragment(), View.OnClickListener, RequestListener, OnItemClickListener {
    /**
     * True when the order uses the VIP price. updatePriceView then takes vipPrice as its base, and
     * onViewCreated swaps the plain price row for the VIP rows.
     */
    private var vipPay: Boolean = false
    private var adapter: DiscountSelectAdapter? = null
    /**
     * Money deducted for the selected gift credits. It is kept between refreshes and is rebuilt
     * only when gifts are loaded or confirmed in the gift panel.
     */
    private var giftDeduction = 0f
    /**
     * Money deducted for points in the latest refresh. It is 0 when the points toggle is off or
     * nothing is left to pay.
     */
    private var pointsDeduction = 0f
    var productType: String? = null
    private var usePoints: Boolean = false
    private var course: Course01? = null
    /**
     * Money deducted for gold in the latest refresh. It is 0 unless the gold toggle is on.
     */
    private var goldDeduction = 0f
    /**
     * Number of gold coins to spend, sent as "points" with the order. calcGoldDeduction sets it,
     * and it is reset to 0 whenever gold is not used.
     */
    private var pointsUsed = 0
    private var useGold: Boolean = false
    var mode = 0
    /**
     * Stops requestCouponList from starting a second request while one is pending. The success and
     * failure handlers both clear it for the coupon list code.
     */
    private var loading: Boolean = false
    /**
     * The running amount to pay. updatePriceView resets it from the base price, each deduction
     * step subtracts from it, and refreshPayTotal clamps it at 0. submitOrder sends its string
     * form as the pay amount.
     */
    private var payAmount = 0f
    private var couponDiscount = 0f
    private var wxApi: IWXAPI? = null
    private var usableCoupons: List<CouponInfo>? = null
    private var listener: SelectionListener? = null
    var userId: String? = null
    /**
     * Request codes passed through postLiveRequest and postPayRequest, so the shared success and
     * failure handlers know which response arrived.
     */
    private val couponListCode: Int = 9000
    private val payCode: Int = 9001
    private val giftListCode: Int = 9002
    private var vipPrice: String? = ""
    private var vipSave: String? = ""
    private var giftNum: String? = ""
    private var myStatus: String? = ""
    private var pointsSum: String? = ""
    private var personCode: String? = ""
    /**
     * Number of points to spend, as a string. calcPointsDeduction or distributePoints writes it,
     * and it is reset to "0" when points are not used. A value of "0" or empty makes submitOrder
     * send usemyjifen as N.
     */
    private var pointsAmount: String? = ""
    /**
     * Point counts per kind, filled by distributePoints in the order training, reward, conversion.
     * They are used only to build the points text.
     */
    private var trainPoint: String? = "0"
    private var rewardPoint: String? = "0"
    private var transPoint: String? = "0"
    /**
     * Gold coins the user holds, copied from the course. An empty value or "0" hides the gold row.
     */
    private var points: String? = "0"
    /**
     * The course price before order discounts, set in onViewCreated. getPointTier reads it to
     * choose the gold cap, and an empty value disables gold.
     */
    private var nowPrice: String? = ""
    /**
     * The coupon id the caller recommended. showSelectedCoupon uses different wording when the
     * chosen id equals this one.
     */
    private var recommendCodeId: String? = ""
    /**
     * The panel now showing: "coupon", "gift" or "pay". The confirm button reads it to decide
     * which selection to apply.
     */
    var currentPanel: String? = ""
    private var liveId: String? = null
    var seriesId: String? = null
    private var productId: String? = null
    /**
     * Id of the coupon now applied, where empty means none. It seeds the adapter's selection and
     * is sent as CODE_ID with the order.
     */
    var selectedCouponId: String? = ""
    private var originalPrice = ""
    private var specialPrice = ""
    private var payMonth = ""
    private var couponPrice: String? = ""
    /**
     * Kind of the applied coupon. updatePriceView treats the listed kinds as a fixed amount off
     * and "6" and "11" as a rate. "-1" or any other value means no coupon.
     */
    private var couponType: String? = ""
    /**
     * Rate for rate coupons, read in tenths: "8" means paying 80 percent.
     */
    private var couponRate: String? = ""
    /**
     * Coupons from the coupon list response, each marked usable. They are shown in the coupon
     * panel and counted in the coupon row.
     */
    var coupons: MutableList<CouponInfo>? = ArrayList()
    /**
     * Gift credits wrapped as CouponInfo with ifgift set to "Y", so the same adapter can list them
     * in the gift panel.
     */
    var giftCoupons: MutableList<CouponInfo>? = ArrayList()
    private var gifts: MutableList<GiftBean>? = ArrayList()
    /**
     * Gift ids sent as giftidlist. They are filled by the auto-selection after loading and rebuilt
     * when the gift panel is confirmed.
     */
    private var selectedGiftIds: MutableList<String>? = ArrayList()
    /**
     * Uses a full-screen theme with no title, so the dialog covers the whole window.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // The layout is inflated without a parent, so layout params on the layout's root tag are
        // not applied.
        val inflate: View? = layoutInflater.inflate(R.layout.select_discount_dialog, null)
        val window: Window? = dialog?.getWindow()
        if (window != null) {
            //透明状态栏，内容延伸到状态栏下
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
            // A fade animation and a transparent background leave only the parts the layout draws
            // itself visible.
            window.setWindowAnimations(R.style.dialogAlphaAnim)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return inflate
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        var nowprice1: String? = ""
        var price1: String? = ""
        // Which of liveId, seriesId and productId is used later depends on productType.
        userId = arguments?.getString(IntentKeys.USER_ID)
        productType = arguments?.getString(IntentKeys.TYPE)
        liveId = arguments?.getString(IntentKeys.LIVE_ID)
        seriesId = arguments?.getString(IntentKeys.SERIES_ID)
        productId = arguments?.getString(IntentKeys.COURSE_ROOM_ID)
        wxApi = WXAPIFactory.createWXAPI(activity, ApiConfig.WX_APP_ID)
        // The "detail" argument must be a DiscountEvent; without it this cast fails. It carries
        // the prices, the recommended coupon, the user status and the gift count.
        val discountEvent: DiscountEvent = arguments?.getSerializable("detail") as DiscountEvent
        selectedCouponId = discountEvent.codeid
        recommendCodeId = selectedCouponId
        // Empty price fields become "0", so the later toFloat calls in updatePriceView always have
        // a number to parse.
        originalPrice = if (StringUtils.isEmptyOrNull(discountEvent.originalPrice)) {
            "0"
        } else {
            StringUtils.formatPriceText(discountEvent.originalPrice)
        }
        specialPrice = if (StringUtils.isEmptyOrNull(discountEvent.specialPrice)) {
            "0"
        } else {
            StringUtils.formatPriceText(discountEvent.specialPrice)
        }
        payMonth = if (StringUtils.isEmptyOrNull(discountEvent.payMonth)) {
            "0"
        } else {
            StringUtils.formatPriceText(discountEvent.payMonth)
        }
        couponPrice = if (StringUtils.isEmptyOrNull(discountEvent.price)) {
            "0"
        } else {
            StringUtils.formatPriceText(discountEvent.price)
        }
        // A myStatus of "0" turns the points row on. pointsSum is the points balance, parsed later
        // as an integer.
        myStatus = discountEvent.mystatus
        pointsSum = discountEvent.jifenSum
        personCode = discountEvent.personCode
        couponType = discountEvent.type
        couponRate = discountEvent.discount
        vipPrice = StringUtils.formatPriceText(discountEvent.vipprice)
        vipSave = StringUtils.formatPriceText(discountEvent.vipsave)
        vipPay = discountEvent.isVippay
        giftNum = discountEvent.giftnum
        // Only course products, "C" and "V", get the course card, the gold row and the gift
        // request. Other types hide the card and the gold row.
        if ("C" == productType || "V" == productType) {
            course = arguments?.getSerializable("info") as? Course01
            requireView().findViewById<ConstraintLayout>(R.id.rl_course).visibility = View.VISIBLE
            points = course?.points
            // The gold row shows only when the course has a non-empty points value other than "0".
            if (!StringUtils.isEmptyOrNull(course?.points)) {
                if ("0" != course?.points) {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_gold).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_gold).visibility =
                        View.GONE
                }
            }else{
                requireView().findViewById<ConstraintLayout>(R.id.cl_gold).visibility =
                    View.GONE
            }
            ImageLoader.loadRoundImage(
                course?.shareimg,
                R.drawable.team_image_default,
                DensityUtil.dip2px(activity, 5f),
                DensityUtil.dip2px(activity, 80f),
                DensityUtil.dip2px(activity, 80f),
                requireView().findViewById<ImageView?>(R.id.iv_course_pic)
            )
            val textView = requireView().findViewById<TextView>(R.id.tv_course_titles)
            textView.text = course?.title
            requireView().findViewById<TextView>(R.id.tv_course_titles).setSingleLine(true)
            requireView().findViewById<TextView>(R.id.tv_course_titles).ellipsize =
                TextUtils.TruncateAt.END
            // For "V", the live state picks the prices. States "1" and "2" use liveprice with no
            // struck price, "3" uses nowprice and price, and any other state leaves both empty.
            if ("V" == productType) {
                if (course?.livestate == "1" || course?.livestate == "2") {
                    price1 = "0"
                    nowprice1 = course?.liveprice
                } else if (course?.livestate == "3") {
                    nowprice1 = course?.nowprice
                    price1 = course?.price
                } else {
                    nowprice1 = ""
                    price1 = nowprice1
                }
            } else {
                nowprice1 = course?.nowprice
                price1 = course?.price
            }
            // Three cases follow on vipPrice: empty, zero or a positive value. Each one writes the
            // card's price text and sets nowPrice, which later decides the gold tier.
            if (StringUtils.isEmptyOrNull(course?.vipPrice)) {
                // With no VIP price, a non-zero current price is shown alone when there is no list
                // price. Otherwise it is shown as a special price followed by the list price.
                // Example: nowprice "99" and price "199" show the special label with 99, then 199
                // in smaller gray text.
                if (!StringUtils.isEmptyOrNull(nowprice1) && 0f != nowprice1?.toFloat()) {
                    if (StringUtils.isEmptyOrNull(price1) || 0f == price1?.toFloat()) {
                        val price = requireView().findViewById<TextView>(R.id.tv_course_price)
                        price?.text = "¥" + StringUtils.formatPriceText(nowprice1)
                    } else {
                        val str: String =
                            "特价 ¥" + StringUtils.formatPriceText(nowprice1) + " "
                        val priceText = SpannableString(
                            str + ("¥" + StringUtils.formatPriceText(
                                price1
                            ))
                        )
                        // The gray, smaller style runs from the end of the head to the end of the
                        // text, so it covers only the list price.
                        priceText.setSpan(
                            ColorSizeSpan(activity, R.color.light_gray, 13.0f),
                            str.length,
                            priceText.length,
                            18
                        )
                        val price = requireView().findViewById<TextView>(R.id.tv_course_price)
                        price?.text = priceText
                    }
                    nowPrice = nowprice1
                } else {
                    val price = requireView().findViewById<TextView>(R.id.tv_course_price)
                    price?.text = ""
                    nowPrice = ""
                }
            } else if (0f == course?.vipPrice?.toFloat()) {
                if (vipPay) {
                    val price = requireView().findViewById<TextView>(R.id.tv_course_price)
                    price?.text = "VIP免费"
                    nowPrice = ""
                } else {
                    val str: String = "¥" + StringUtils.formatPriceText(nowprice1) + " "
                    val priceTail: String = if (!StringUtils.isEmptyOrNull(price1) && price1!!.toFloat() > 0f) {
                        "¥" + StringUtils.formatPriceText(price1)
                    } else {
                        ""
                    }
                    val priceText = SpannableString(
                        str + priceTail
                    )
                    priceText.setSpan(
                        ColorSizeSpan(activity, R.color.light_gray, 13.0f),
                        str.length,
                        priceText.length,
                        18
                    )
                    val price = requireView().findViewById<TextView>(R.id.tv_course_price)
                    price?.text = priceText
                    nowPrice = nowprice1
                }
            } else {
                // With a positive VIP price, VIP buyers see that price as the head, and nowPrice
                // becomes the VIP price. Their grayed tail shows price, or nowprice when price is
                // empty or zero.
                val priceHead: String
                val priceTail: String
                if (vipPay) {
                    priceHead = "VIP价 ¥" + StringUtils.formatPriceText(course?.vipPrice) + " "
                    if (!StringUtils.isEmptyOrNull(price1) && price1!!.toFloat() > 0f) {
                        priceTail = "¥" + StringUtils.formatPriceText(price1)
                    } else if (!StringUtils.isEmptyOrNull(nowprice1) && nowprice1!!.toFloat() > 0f) {
                        priceTail = "¥" + StringUtils.formatPriceText(nowprice1)
                    } else {
                        priceTail = ""
                    }
                    nowPrice = course?.vipPrice
                } else {
                    priceHead = "¥" + StringUtils.formatPriceText(nowprice1) + " "
                    if (!StringUtils.isEmptyOrNull(price1) && price1!!.toFloat() > 0f) {
                        priceTail = "¥" + StringUtils.formatPriceText(price1)
                    } else {
                        priceTail = ""
                    }
                    nowPrice = nowprice1
                }
                val priceText = SpannableString(
                    priceHead + priceTail
                )
                priceText.setSpan(
                    ColorSizeSpan(activity, R.color.light_gray, 13.0f),
                    priceHead.length,
                    priceText.length,
                    18
                )
                val price = requireView().findViewById<TextView>(R.id.tv_course_price)
                price?.text = priceText
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.rl_course).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_gold).visibility = View.GONE
        }
        // The card's parent must use LinearLayout params for this cast. The card's width is the
        // screen width minus 30 dp, with a 15 dp margin on each side.
        val llp = requireView().findViewById<ConstraintLayout>(R.id.rl_course).layoutParams as LinearLayout.LayoutParams
        llp.width = DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, 30f)
        llp.leftMargin = DensityUtil.dip2px(activity, 15f)
        llp.rightMargin = DensityUtil.dip2px(activity, 15f)
        // VIP orders hide the plain price row and show the VIP price and savings rows instead.
        if (vipPay) {
            requireView().findViewById<ConstraintLayout>(R.id.rl_pay_course_price).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.vip_price_layout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.vip_price_savelayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.vip_pay_price).text = "¥" + StringUtils.formatPriceText(originalPrice)
            requireView().findViewById<TextView>(R.id.vip_pay_save).text = "-¥" + vipSave
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.rl_pay_course_price).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.vip_price_layout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.vip_price_savelayout).visibility = View.GONE
        }
       // Points apply only when myStatus is "0". The toggle starts on whenever the balance is
       // above 0.
       if ("0" == myStatus) {
            usePoints = pointsSum?.toInt()!! > 0
            requireView().findViewById<ConstraintLayout>(R.id.cl_pay_mypoints).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_mypoints)
                ?.setText("星河积分：" + pointsSum as CharSequence?)
            // Courses with personType "Y" use a single pool of points. Other courses show the
            // three point kinds and the order in which they are deducted.
            if ("Y" == course?.personType) {
                requireView().findViewById<TextView>(R.id.tv_jifen_desc).visibility = View.GONE
            } else {
                val pointsDesc = requireView().findViewById<TextView>(R.id.tv_jifen_desc)
                pointsDesc.visibility = View.VISIBLE
                pointsDesc.text = "* 可用积分：培训" + course?.trainPoint + "、奖励" + course?.rewardPoint + "、转化" + course?.transPoint + "\n* 扣除顺序：培训＞奖励＞转化"
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_pay_mypoints).visibility =
                View.GONE
        }
        // The gift row is hidden when giftNum is empty or "0". This also keeps the coupon response
        // from calling requestGiftList later.
        if (StringUtils.isEmptyOrNull(giftNum) || "0" == giftNum) {
            requireView().findViewById<ConstraintLayout>(R.id.rl_pay_gift_price).visibility =
                View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.rl_pay_gift_price).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_pay_gift_price)
                ?.setText(giftNum + "张可用")
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount)
            .setLayoutManager(LinearLayoutManager(activity))
        adapter = DiscountSelectAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount).addItemDecoration(
            SpaceItemDecoration(DensityUtil.dip2px(activity, 14f))
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount).setAdapter(adapter)
        // The recommended coupon is preselected in the adapter before the coupon list arrives.
        if (!StringUtils.isEmptyOrNull(selectedCouponId)) {
            adapter?.applySelectedId(selectedCouponId)
        }
        // Listeners are bound before the request, so the fail page can already retry. The pay
        // price shows the original price until the coupon response runs refreshPayTotal.
        bindClickListeners()
        requestCouponList()
        requireView().findViewById<TextView>(R.id.tv_pay_price)
            ?.setText("¥" + StringUtils.formatPriceText(originalPrice))
    }

    /**
     * Writes the selection message in the coupon panel, using the recommended wording when the id
     * equals recommendCodeId. The color span runs from the first ¥ sign to the end, so only the
     * amount is red.
     */
    fun showSelectedCoupon(coupontId: String?, coupontPrice: String?) {
        val pickedRecommended: Boolean = recommendCodeId == coupontId
        val result: String
        result = if (pickedRecommended) {
            "已选中推荐优惠，共抵扣¥" + StringUtils.formatDecimalFromString(
                coupontPrice
            )
        } else {
            "您已选中当前优惠券，共抵扣¥" + StringUtils.formatDecimalFromString(
                coupontPrice
            )
        }
        val spannableString = SpannableString(result)
        val priceColorSpan: ForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#ff4444"))
        spannableString.setSpan(
            priceColorSpan,
            result.indexOf("¥"),
            result.length,
            33
        )
        requireView().findViewById<TextView>(R.id.tv_discount_select).setText(spannableString)
    }

    /**
     * Switches the panel and its title. The coupon and gift panels size the overlay to the detail
     * list's height and load their list into the shared adapter, with mode "0" for coupons and "1"
     * for gifts. The pay panel only hides the overlay.
     */
    fun showPanel(panel: String?) {
        currentPanel = panel
        if ("coupon" == panel) {
            // Measuring with both specs set to 0 is an unspecified measure, so the list reports
            // its full content height, which then becomes the overlay height.
            requireView().findViewById<LinearLayout>(R.id.ll_coupon_detail).measure(0, 0)
            val params = requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).layoutParams as RelativeLayout.LayoutParams
            params.height =
                requireView().findViewById<LinearLayout>(R.id.ll_coupon_detail).getMeasuredHeight()
            requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.discount_recyclerView).visibility = View.VISIBLE
            adapter?.replaceCoupons(coupons, "0")
            requireView().findViewById<TextView>(R.id.tv_title_center).setText("选择优惠券")
            requireView().findViewById<TextView>(R.id.tv_discount_select).visibility =
                View.VISIBLE
            // The applied coupon is marked again, so the panel always opens from the last
            // confirmed choice.
            if (!StringUtils.isEmptyOrNull(selectedCouponId)) {
                adapter?.selectCoupon(selectedCouponId, true)
                showSelectedCoupon(selectedCouponId, couponPrice)
            } else {
                requireView().findViewById<TextView>(R.id.tv_discount_select)
                    .setText("暂未选择优惠券")
            }
        } else if ("pay" == panel) {
            requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).visibility =
                View.GONE
            requireView().findViewById<TextView?>(R.id.tv_title_center)?.setText("确认订单")
        } else if ("gift" == panel) {
            requireView().findViewById<LinearLayout>(R.id.ll_coupon_detail).measure(0, 0)
            val params = requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).layoutParams as RelativeLayout.LayoutParams
            params.height =
                requireView().findViewById<LinearLayout>(R.id.ll_coupon_detail).getMeasuredHeight()
            requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.discount_recyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_discount_select).visibility = View.GONE
            // Gift flags are reset from the confirmed ids only when at least one id is kept. With
            // none, the flags from the last visit stay as they were.
            if (selectedGiftIds != null) {
                if (selectedGiftIds!!.size > 0) {
                    for (next in giftCoupons!!) {
                        next.seleted = selectedGiftIds?.contains(next.giftid) == true
                    }
                }
            }
            adapter?.replaceCoupons(giftCoupons, "1")
            requireView().findViewById<TextView>(R.id.tv_title_center).setText("购课礼金")
        }
    }

    /**
     * Loads the usable coupons. With no network it shows the fail page, and tapping that page
     * calls this method again. A pending request is not repeated. "V" products ask with qtype "C"
     * and the course id; an unknown type sends an empty qtype and no product id.
     */
    fun requestCouponList() {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            requireView().findViewById<RelativeLayout>(R.id.layout_loading_page_fail)
                .visibility = View.VISIBLE
            return
        }
        if (loading) return
        loading = true
        view?.findViewById<RelativeLayout>(R.id.rl_wait_layout)?.visibility = View.VISIBLE
        val jSONObject = JSONObject()
        jSONObject.put(IntentKeys.USER_ID, userId)
        var qtype = ""
        if (productType != null) {
            when (productType) {
                "X" -> {
                    qtype = "X"
                    jSONObject.put(IntentKeys.SERIES_ID, seriesId)
                }
                "L" -> {
                    qtype = "L"
                    jSONObject.put(IntentKeys.LIVE_ID, liveId)
                }
                "C" -> {
                    qtype = "C"
                    jSONObject.put(IntentKeys.COURSE_ID, productId)
                }
                "V" -> {
                    qtype = "C"
                    jSONObject.put(IntentKeys.COURSE_ID, productId)
                }
            }
        }
        jSONObject.put("qtype", qtype)
        postLiveRequest("livenew-53", couponListCode, jSONObject.toString())
    }

    /**
     * Maps nowPrice to a gold cap in yuan. Empty, 0 or up to 20 gives 0; above 20 up to 100 gives
     * 10; above 100 up to 500 gives 30; any other value gives 50. Example: nowPrice "150" gives
     * 30, so at most 15000 gold can be used.
     */
    fun getPointTier(): Int {
        val nowPriceValue: String? = nowPrice
        var tier = 0
        if (!StringUtils.isEmptyOrNull(nowPriceValue)) {
            val price = nowPriceValue?.toFloat()!!
            if (price != 0f && !(price > 0f && price <= 20f)) {
                tier = if (price > 20f && price <= 100f) 10 else if (price > 100f && price <= 500f) 30 else 50
            }
        }
        return tier
    }

    /**
     * Loads the gift credits for the course. The coupon response calls it only for "C" and "V"
     * products that have gifts available.
     */
    @Throws(JSONException::class)
    fun requestGiftList() {
        val json = JSONObject()
        json.put(IntentKeys.USER_ID, userId)
        json.put(IntentKeys.COURSE_ID, productId)
        postLiveRequest("livenew-135", giftListCode, json.toString())
    }

    /**
     * Routes every listed click to onClick. Views the layout lacks are skipped by the ?. calls.
     */
    fun bindClickListeners() {
        requireView().findViewById<BorderTextView?>(R.id.tv_select_confirm)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout?>(R.id.layout_loading_page_fail)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout?>(R.id.rl_pay_coupon_price)?.setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.iv_title_back)?.setOnClickListener(this)
        requireView().findViewById<BorderTextView?>(R.id.tv_pay_action)?.setOnClickListener(this)
        requireView().findViewById<View?>(R.id.view_null)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout?>(R.id.rl_pay_gift_price)?.setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.iv_points_select)?.setOnClickListener(this)
        requireView().findViewById<TextView?>(R.id.tv_points_rule)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout?>(R.id.ll_gold)?.setOnClickListener(this)
    }

    interface SelectionListener {
        fun onConfirm(dialog: DialogFragment, value: String)
        fun onCancel(dialog: DialogFragment)
    }

    fun setSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    /**
     * ClickUtils.isFastClick drops clicks that come too close together before any branch runs.
     */
    override fun onClick(view: View?) {
        if (ClickUtils.isFastClick()) {
            return
        } else {
            when(view?.id) {
                R.id.tv_select_confirm -> {
                    // Confirm applies the current panel's selection from the adapter's items, then
                    // recalculates the totals and returns to the pay panel.
                    val orderItems = adapter?.getData()

                    when (currentPanel) {
                        "coupon" -> {
                            // The first selected item becomes the applied coupon. With none
                            // selected, the kind becomes "-1" and the price "0", so
                            // updatePriceView applies no coupon and submitOrder sends no CODE_ID.
                            val selectedCoupon = orderItems!!.find { it.seleted }

                            if (selectedCoupon != null) {
                                couponType = selectedCoupon.type
                                couponPrice = selectedCoupon.price
                                couponRate = selectedCoupon.discount
                                selectedCouponId = selectedCoupon.codeid
                            } else {
                                couponType = "-1"
                                couponPrice = "0"
                                selectedCouponId = ""
                            }
                        }
                        "gift" -> {
                            // Gift ids and their total are rebuilt from the selected flags, so
                            // deselected gifts drop out. Each amount is read from unusedmoney
                            // through formatPriceText.
                            selectedGiftIds?.clear()
                            giftDeduction = 0f

                            orderItems!!.forEach {
                                if (it.seleted) {
                                    it.giftid?.let { giftid ->
                                        selectedGiftIds?.add(giftid)
                                    }
                                    giftDeduction += StringUtils.formatPriceText(it.unusedmoney).toFloat()
                                }
                            }
                        }
                    }

                    refreshPayTotal()
                    showPanel("pay")
                }
                R.id.iv_title_back -> {
                    // The title doubles as the panel state. On the title that showPanel("pay")
                    // sets, back closes the dialog; on any other title it returns to the pay
                    // panel.
                    if ("确认订单" == requireView().findViewById<TextView>(R.id.tv_title_center).text.toString()) {
                        dismiss()
                    } else {
                        showPanel("pay")
                    }
                }
                R.id.view_null -> {
                    dismiss()
                }
                R.id.rl_pay_coupon_price -> {
                    // An empty list shows a toast instead of opening the panel.
                    if (coupons?.size == 0) {
                        ToastUtils.show("暂无优惠券可用")
                        return
                    }
                    showPanel("coupon")
                }
                R.id.rl_pay_gift_price -> {
                    if (giftCoupons?.size == 0) {
                        ToastUtils.show("暂无购课金可用")
                        return
                    }
                    showPanel("gift")
                }
                R.id.tv_pay_action -> {
                    // Submits the payAmount already computed. It stays current because every
                    // selection or toggle runs refreshPayTotal.
                    this.submitOrder(payAmount.toString())
                }
                R.id.layout_loading_page_fail -> {
                    requestCouponList()
                }
                R.id.iv_points_select -> {
                    // Each toggle flips its flag, swaps the check icon and recalculates the total,
                    // which adds or removes the deduction.
                    usePoints = !usePoints
                    if (usePoints) {
                        requireView().findViewById<ImageView>(R.id.iv_points_select).setImageResource(R.drawable.customer_edit_sel)
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_points_select).setImageResource(R.drawable.customer_edit_nor)
                    }
                    this.refreshPayTotal()
                }
                R.id.tv_points_rule -> {
                    val dialogManager: DialogManager = DialogManager.getInstance()
                    // Courses with personType "Y" get a different rules dialog.
                    if ("Y" == this.course?.personType) {
                        dialogManager.showPointsRuleDialog(activity)
                    } else {
                        dialogManager.showNewPointsRuleDialog(activity, true)
                    }
                }
                R.id.ll_gold -> {
                    //点击金币
                    useGold = !useGold
                    if (useGold) {
                        requireView().findViewById<ImageView>(R.id.iv_select_gold).setImageResource(R.drawable.customer_edit_sel)
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_select_gold).setImageResource(R.drawable.customer_edit_nor)
                    }
                    this.refreshPayTotal()
                }
            }
        }

    }

    /**
     * DialogFragment hides its dialog when it stops. This shows the dialog again at once if it is
     * not showing.
     */
    override fun onStop() {
        super.onStop()
        if (dialog != null && dialog?.isShowing == false) {
            dialog?.show()
        }
    }

    /**
     * Updates the selection message as coupons are tapped. Items without a codeid leave the
     * message unchanged.
     */
    override fun onItemClick(position: Int, data: Any) {
        val couponInfo: CouponInfo = data as CouponInfo
        if (!StringUtils.isEmptyOrNull(couponInfo.codeid)) {
            if (couponInfo.seleted) {
                showSelectedCoupon(couponInfo.codeid, couponInfo.price)
            } else {
                requireView().findViewById<TextView>(R.id.tv_discount_select).setText("暂未选择优惠券")
            }
        }
    }

    /**
     * Returns the money covered by points and sets pointsAmount. One point covers one unit of the
     * whole amount, and amounts below 1 still need 1 point. Example: payAmount 40 with a balance
     * of 100 uses 40 points and returns 40; with a balance of 25 it uses 25 and returns 25.
     */
    fun calcPointsDeduction(): Float {
        var payTotal = payAmount
        if (payTotal <= 0f) {
            pointsAmount = "0"
            return 0f
        }
        val requiredPoints = MathUtils.toInt(payTotal)
        val finalRequired = if (payTotal < 1f) 1 else requiredPoints
        val available = pointsSum?.toInt()!!
        val actualUsed: Int
        // When the balance is enough, personType "Y" courses spend the required count directly.
        // Other courses spread it over the three point kinds.
        if (available >= finalRequired) {
            actualUsed = finalRequired
            if ("Y" == course?.personType) {
                pointsAmount = actualUsed.toString()
            } else {
                distributePoints(actualUsed)
            }
        } else {
            if ("Y" == course?.personType) {
                pointsAmount = pointsSum
            } else {
                distributePoints(available)
            }
            // When the balance is short, the number of points actually spent becomes the amount
            // covered.
            val used = pointsAmount?.toFloat()!!
            payTotal = used
        }
        return payTotal
    }

    /**
     * Spends points in the order training, reward, conversion, filling each kind up to the
     * course's amount before moving on. Example: amounts 10, 20 and 30 with 25 points give 10, 15
     * and 0. With 100 points it gives all three amounts, so pointsAmount is 60.
     */
    fun distributePoints(available: Int) {
        val trainCapacity = course?.trainPoint
        val rewardCapacity = course?.rewardPoint
        val transCapacity = course?.transPoint

        when {
            available <= trainCapacity!!.toInt() -> {
                trainPoint = available.toString()
                rewardPoint = "0"
                transPoint = "0"
            }
            available <= trainCapacity.toInt() + rewardCapacity!!.toInt() -> {
                trainPoint = trainCapacity
                rewardPoint = (available - trainCapacity.toInt()).toString()
                transPoint = "0"
            }
            available <= trainCapacity.toInt() + rewardCapacity.toInt() + transCapacity!!.toInt() -> {
                trainPoint = trainCapacity
                rewardPoint = rewardCapacity
                transPoint = (available - trainCapacity.toInt() - rewardCapacity.toInt()).toString()
            }
            else -> {
                trainPoint = trainCapacity
                rewardPoint = rewardCapacity
                transPoint = transCapacity
            }
        }

        // pointsAmount is the sum actually placed, which can be below the request when the kinds
        // run out.
        val totalUsed = trainPoint?.toInt()!! + rewardPoint?.toInt()!! + transPoint?.toInt()!!
        pointsAmount = totalUsed.toString()
    }

    /**
     * Works out the gold deduction in money, updates the gold row text and sets pointsUsed. It
     * gives 0 when the user has under 5 gold, the tier is 0 or nothing is left to pay. Otherwise
     * 500 gold equal one yuan, and the gold used is the smallest of three: the full amount, tier
     * times 500, and the balance rounded down to a multiple of 5.
     */
    fun calcGoldDeduction(): Float {
        if (!StringUtils.isEmptyOrNull(points) && 0f >= points?.toFloat() !!) {
            this.pointsUsed = 0
            view?.findViewById<TextView>(R.id.tv_gold)?.text = "金币抵扣"
            view?.findViewById<TextView>(R.id.tv_select_gold)?.text = "暂无金币可抵扣"
            view?.findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.GONE
            return 0f
        } else if (!StringUtils.isEmptyOrNull(points) && 5f > points?.toFloat() !!) {
            this.pointsUsed = 0
            view?.findViewById<TextView>(R.id.tv_gold)?.text = "金币抵扣"
            view?.findViewById<TextView>(R.id.tv_select_gold)?.text = points + "金币 满5金币可用"
            view?.findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.GONE
            return 0f
        } else {
            val tier: Int = this.getPointTier()
            if (tier == 0) {
                this.pointsUsed = 0
                view?.findViewById<TextView>(R.id.tv_gold)?.text = "共" + points + "金币"
                view?.findViewById<TextView>(R.id.tv_select_gold)?.text = ("本单小于 ¥" + "20.00不可用")
                view?.findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.GONE
                return 0f
            } else if (payAmount <= 0f) {
                this.pointsUsed = 0
                view?.findViewById<TextView>(R.id.tv_gold)?.text = "使用0金币抵扣 ¥0.00"
                view?.findViewById<TextView>(R.id.tv_select_gold)?.text = ""
                view?.findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.GONE
                return 0f
            } else {
                view?.findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.VISIBLE
                if (StringUtils.isEmptyOrNull(points)) {
                    return 0f
                } else {
                    // Example: payAmount 30 with tier 10 gives 15000 by price, capped at 5000. A
                    // balance of 1234 rounds to 1230, which is lower, so 1230 gold are used for a
                    // deduction of 2.46.
                    var goldByPrice: Int = (payAmount * 100).toInt() * 5
                    val goldLimit: Int = tier * 500
                    if (goldByPrice >= goldLimit) {
                        goldByPrice = goldLimit
                    }

                    val goldAvailable: Int = (points!!.toFloat() / 5).toInt() * 5
                    view?.findViewById<TextView>(R.id.tv_select_gold)?.text = ""
                    return if (goldAvailable >= goldByPrice) {
                        this.pointsUsed = goldByPrice
                        view?.findViewById<TextView>(R.id.tv_gold)?.text = ("使用" + goldByPrice + "金币抵扣 ¥" + StringUtils.formatPriceText(
                            (goldByPrice / 500f).toString()
                        ))
                        goldByPrice.toFloat() / 500f
                    } else {
                        this.pointsUsed = goldAvailable
                        view?.findViewById<TextView>(R.id.tv_gold)?.text = ("使用" + goldAvailable + "金币抵扣 ¥" + StringUtils.formatPriceText(
                            (goldAvailable / 500f).toString()
                        ))
                        goldAvailable.toFloat() / 500f
                    }
                }
            }
        }
    }

    /**
     * Handles a transport failure. It closes the activity's loading dialog and re-enables coupon
     * loading so a retry can run. For the pay code it shows a payment failure toast.
     */
    private fun requestFailMsg(code: Int, message: String?) {
        if (getActivity() is BaseActivity) {
            (getActivity() as BaseActivity).cancelLoadingDialog()
        }
        if (code == couponListCode) {
            view?.findViewById<RelativeLayout>(R.id.rl_wait_layout)?.visibility = View.GONE
            loading = false
        } else if (code == payCode) {
            ToastUtils.show("支付失败！")
        }
    }

    /**
     * Handles a response body. A missing status or any status other than "0" is an error, and the
     * server message is shown; otherwise the request code picks the branch. The body is parsed at
     * once, so a null or non-JSON message throws here.
     */
    private fun requestSuccessMsg(code: Int, message: String?) {
        val data: JSONObject = JSONObject(message!!)
        if (!data.has(IntentKeys.STATUS) || "0" != data.getString(IntentKeys.STATUS)) {
            if (getActivity() is BaseActivity) {
                (getActivity() as BaseActivity).cancelLoadingDialog()
            }
            if (data.has(IntentKeys.MSG)) {
                ToastUtils.show(data.getString(IntentKeys.MSG))
            }
            if (code == couponListCode) {
                view?.findViewById<RelativeLayout>(R.id.rl_wait_layout)?.visibility = View.GONE
                loading = false
            }
        } else {
            if (code == couponListCode) {
                view?.findViewById<RelativeLayout>(R.id.rl_wait_layout)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.layout_loading_page_fail)?.visibility = View.GONE
                loading = false
                // Coupons from "usablelist" are marked usable and preselected when their codeid
                // equals the applied id, then appended to the coupon list.
                this.usableCoupons = JsonParser.parseList(
                    data.getString("usablelist"),
                    CouponInfo::class.java
                )
                if (usableCoupons != null) {
                    for (couponInfo in usableCoupons!!) {
                        couponInfo.couponUsable = "usable"
                        if (!StringUtils.isEmptyOrNull(selectedCouponId)) {
                            couponInfo.seleted = couponInfo.codeid == selectedCouponId
                        } else {
                            couponInfo.seleted = false
                        }
                    }
                    coupons?.addAll(usableCoupons!!)
                    adapter?.replaceCoupons(coupons, "0")
                }
                // Prices are set before gifts load, so the gift auto-selection below sees
                // payAmount after the special price, paid months and coupon.
                updatePriceView()

                // Course products with gifts wait for the gift list, whose handler then calls
                // refreshPayTotal. Every other case refreshes now.
                if (!StringUtils.isEmptyOrNull(giftNum) && "0" != giftNum) {
                    if ("C" != productType && "V" != productType) {
                        refreshPayTotal()
                    } else {
                        requestGiftList()
                    }
                } else {
                    refreshPayTotal()
                }
                return
            } else if (code == giftListCode) {
                val livenew = JsonParser.parseObject(message, LIVENEW52::class.java)
                val giftlist = livenew?.giftlist
                if (giftlist != null && giftlist.size > 0) {
                    gifts?.addAll(giftlist)
                }
                // Each gift is wrapped as an unselected CouponInfo so the shared adapter can show
                // it.
                for (giftBean in gifts!!) {
                    val couponBean = CouponInfo()
                    couponBean.ifgift = "Y"
                    couponBean.giftid = giftBean.giftid
                    couponBean.unusedmoney = giftBean.unusedmoney
                    couponBean.failtime = giftBean.failtime
                    couponBean.title = giftBean.title
                    couponBean.seleted = false
                    giftCoupons?.add(couponBean)
                }

                adapter?.replaceCoupons(giftCoupons, "1")
                // 默认依次勾选礼金，直到覆盖应付金额
                if (payAmount != 0f) {
                    // Example: payAmount 50 with gifts of 30, 30 and 30 selects the first two,
                    // because the total is below 50 before each, for a deduction of 60. With gold
                    // off, updateGiftDeduction then shows -¥50, and the total clamps at 0.
                    var giftTotal = 0.0
                    for (coupon in giftCoupons!!) {
                        if (giftTotal < payAmount) {
                            coupon.seleted = true
                            coupon.giftid?.let { selectedGiftIds?.add(it) }
                            giftTotal += coupon.unusedmoney?.toDouble()!!
                        }
                    }
                    giftDeduction = giftTotal.toFloat()
                }

                refreshPayTotal()
                return
            } else {
                // Pay response. The loading dialog opened by submitOrder is closed first.
                if (code == payCode) {
                    if (getActivity() is BaseActivity) {
                        (getActivity() as BaseActivity).cancelLoadingDialog()
                    }
                    val isFree = if (data.has("isfree")) {
                        data.getString("isfree")
                    } else {
                        "N"
                    }
                    // A free order needs no payment. A PaySuccessEvent is posted with a type and
                    // id that follow productType, and a subscription toast is shown.
                    if ("Y" == isFree) {
                        val event: PaySuccessEvent = PaySuccessEvent()
                        when(productType) {
                            "V" -> {
                                event.setType("livecourse")
                                event.setId(productId)
                            }
                            "X" -> {
                                event.setType("series")
                                event.setId(seriesId)
                            }
                            "L" -> {
                                event.setType("live")
                                event.setId(liveId)
                            }
                            "C" -> {
                                event.setType("course")
                                event.setId(productId)
                            }
                        }
                        EventBus.getDefault().post(event)
                        ToastUtils.show("订阅成功！")
                    } else {
                        // Otherwise each payment field from the response, empty when absent, is
                        // copied into a PayReq and sent to the WeChat client.
                        val payReq = PayReq()
                        val appId = if (data.has("appid")) {
                            data.getString("appid")
                        } else {
                            ""
                        }
                        val partnerId = if (data.has("partnerid")) {
                            data.getString("partnerid")
                        } else {
                            ""
                        }
                        val prepayId = if (data.has("prepayid")) {
                            data.getString("prepayid")
                        } else {
                            ""
                        }
                        val packageValue = if (data.has("package")) {
                            data.getString("package")
                        } else {
                            ""
                        }
                        val nonceStr = if (data.has("noncestr")) {
                            data.getString("noncestr")
                        } else {
                            ""
                        }
                        val timeStamp = if (data.has("timestamp")) {
                            data.getString("timestamp")
                        } else {
                            ""
                        }
                        val sign = if (data.has("sign")) {
                            data.getString("sign")
                        } else {
                            ""
                        }
                        val orderId = if (data.has("orderid")) {
                            data.getString("orderid")
                        } else {
                            ""
                        }

                        payReq.appId = appId
                        payReq.partnerId = partnerId
                        payReq.prepayId = prepayId
                        payReq.packageValue = packageValue
                        payReq.nonceStr = nonceStr
                        payReq.timeStamp = timeStamp
                        payReq.sign = sign
                        wxApi?.sendReq(payReq)
                        // After the request is sent, the product type, its id and the order id are
                        // stored in the "GetDevice" MMKV store.
                        val mmkv = MmkvHelper.getMmkv("GetDevice")
                        if (productType != null) {
                            when (productType) {
                                "C" -> {
                                    mmkv?.encode("wxpaytype", "course")
                                    mmkv?.encode("wxpaycourseid", productId)
                                }
                                "X" -> {
                                    mmkv?.encode("wxpaytype", "series")
                                    mmkv?.encode("wxpaycourseid", seriesId)
                                }
                                "L" -> {
                                    mmkv?.encode("wxpaytype", "live")
                                    mmkv?.encode("wxpaycourseid", liveId)
                                }
                                "V" -> {
                                    mmkv?.encode("wxpaytype", "livecourse")
                                    mmkv?.encode("wxpaycourseid", productId)
                                }
                            }
                        }
                        mmkv?.encode("orderid", orderId)
                    }
                    // The dialog closes after a successful pay response, whether the order was
                    // free or paid.
                    this.dismiss()
                    return
                }
            }
        }
    }

    /**
     * Starts an order. It refuses and closes when the WeChat app is missing or too old. Otherwise
     * it shows the loading dialog and posts the order, with order type "1" for live, "2" for
     * series and "3" for both course types.
     */
    fun submitOrder(amount: String) {
        if (!wxApi?.isWXAppInstalled!!) {
            ToastUtils.show("未安装微信")
            dismiss()
        } else if (wxApi?.wxAppSupportAPI!! < 570425345) {
            // 低于该版本的微信客户端不支持支付
            ToastUtils.show("请更新微信客户端")
            dismiss()
        } else {
            if (getActivity() is BaseActivity) {
                (getActivity() as BaseActivity).showLoadingDialog()
            }
            val json = JSONObject()
            try {
                json.put(IntentKeys.USER_ID, userId)
                if (productType != null) {
                    when (productType) {
                        "L" -> {
                            json.put(IntentKeys.PRODUCT_ID, liveId)
                            json.put(IntentKeys.ORDER_TYPE, "1")
                        }
                        "X" -> {
                            json.put(IntentKeys.PRODUCT_ID, seriesId)
                            json.put(IntentKeys.ORDER_TYPE, "2")
                        }
                        "V" -> {
                            json.put(IntentKeys.PRODUCT_ID, productId)
                            json.put(IntentKeys.ORDER_TYPE, "3")
                        }
                        "C" -> {
                            json.put(IntentKeys.PRODUCT_ID, productId)
                            json.put(IntentKeys.ORDER_TYPE, "3")
                        }
                    }
                }
                json.put(IntentKeys.PAY_MONEY, amount)
                // The coupon id is sent only for an applied coupon, not after the user cleared the
                // selection (kind "-1").
                if (!StringUtils.isEmptyOrNull(selectedCouponId) && "-1" != couponType) {
                    json.put(IntentKeys.CODE_ID, selectedCouponId)
                }
                val giftIds = JSONArray()
                if (selectedGiftIds != null && selectedGiftIds!!.size > 0) {
                    for (giftId in selectedGiftIds!!) {
                        giftIds.put(giftId)
                    }
                }
                json.put("giftidlist", giftIds)
                json.put("groupbuy", "N")
                // usemyjifen follows the toggle but is forced to N when no points are counted, so
                // turning the toggle on with nothing spent claims no points.
                json.put("usemyjifen", if (usePoints) "Y" else "N")
                json.put("myjifen", pointsAmount)
                json.put("personCode", personCode)
                json.put("points", pointsUsed)
                if (pointsAmount == "0" || pointsAmount == "") {
                    json.put("usemyjifen", "N")
                }
            } catch (e: JSONException) {
                // A JSON error is only logged, and the request is still posted with the fields
                // already filled.
                e.printStackTrace()
            }
            postPayRequest(ApiConfig.ORDERPAY_LIVE_APP, payCode, json.toString())
        }
    }

    /**
     * Posts through ServerApi.postSignedAction with an action name and passes the result to the
     * shared handlers with the given request code.
     */
    fun postLiveRequest(type: String, requestCode: Int, option: String) {
        ServerApi.postSignedAction(type, activity, option, object : ResponseCallback {
            override fun onSuccess(message: String?) {
                requestSuccessMsg(requestCode, message)
            }

            override fun onFailure(error: String?) {
                requestFailMsg(requestCode, error)
            }
        })
    }

    /**
     * Works like postLiveRequest but goes through ServerApi.postToPath; it is used for the order
     * endpoint.
     */
    fun postPayRequest(type: String, requestCode: Int, option: String) {
        ServerApi.postToPath(type, activity, option, object : ResponseCallback {
            override fun onSuccess(message: String?) {
                requestSuccessMsg(requestCode, message)
            }

            override fun onFailure(error: String?) {
                requestFailMsg(requestCode, error)
            }
        })
    }

    /**
     * Resets payAmount from the base price, then applies the special price, paid months and
     * coupon. The base is vipPrice for VIP orders and originalPrice otherwise; a positive special
     * price replaces it for non-VIP orders. Example: original 200, special 150, payMonth 30 and a
     * fixed coupon of 20 give 100. A rate coupon of "8" instead gives 96 and shows -¥24.
     */
    fun updatePriceView() {
        var comparePrice = if (vipPay) {
            vipPrice
        } else {
            originalPrice
        }
        if (specialPrice.toFloat() > 0 && !vipPay) {
            view?.findViewById<ConstraintLayout>(R.id.rl_pay_special_coupon)?.visibility =
                View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_pay_special_coupon)?.text =
                "-¥" + StringUtils.formatPriceText((originalPrice.toFloat() - specialPrice.toFloat()).toString())
            comparePrice = StringUtils.formatPriceText(specialPrice)
        } else {
            view?.findViewById<ConstraintLayout>(R.id.rl_pay_special_coupon)?.visibility =
                View.GONE
        }
        // Without an applied coupon, the coupon row shows how many coupons are available.
        if (StringUtils.isEmptyOrNull(selectedCouponId)) {
            view?.findViewById<TextView>(R.id.tv_pay_coupon_price)?.text =
                if (coupons?.size == 0) {
                    "暂无优惠券可用"
                } else {
                    "${coupons?.size}张可用"
                }
        }
        if (!StringUtils.isEmptyOrNull(payMonth) && payMonth.toFloat() > 0) {
            view?.findViewById<ConstraintLayout>(R.id.rl_pay_already_price)?.visibility =
                View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_pay_already_price)?.text =
                "-¥" + StringUtils.formatPriceText(payMonth)
            // Months already paid come off the base, clamped at 0.
            payAmount = comparePrice?.toFloat()!! - payMonth.toFloat()
            if (payAmount <= 0) {
                payAmount = 0f
            }
        } else {
            view?.findViewById<ConstraintLayout>(R.id.rl_pay_already_price)?.visibility =
                View.GONE
            payAmount = comparePrice?.toFloat()!!
        }
        when (couponType) {
            "1", "2", "3", "4", "5", "7", "8", "9", "10" -> {
                val payBeforeCoupon = payAmount
                // A fixed coupon can push payAmount below 0. The row then shows only the amount
                // left before the coupon, and refreshPayTotal clamps the total later.
                payAmount -= couponPrice!!.toFloat()
                if (payAmount > 0) {
                    view?.findViewById<TextView>(R.id.tv_pay_coupon_price)?.text = "-¥" + StringUtils.formatPriceText(couponPrice)
                } else {
                    view?.findViewById<TextView>(R.id.tv_pay_coupon_price)?.text = "-¥" + StringUtils.formatPriceText(payBeforeCoupon.toString())
                }
            }
            "11", "6" -> {
                couponDiscount = payAmount * (1 - couponRate!!.toFloat() / 10)
                payAmount = payAmount * couponRate!!.toFloat() / 10
                view?.findViewById<TextView>(R.id.tv_pay_coupon_price)?.text = "-¥" + StringUtils.formatPriceText(couponDiscount.toString())
            }
            else -> {
                view?.findViewById<TextView>(R.id.tv_pay_coupon_price)?.text = if (coupons?.size == 0) {
                    "暂无优惠券可用"
                } else {
                    "${coupons?.size}张可用"
                }
            }
        }
    }

    /**
     * Recomputes everything in a fixed order. updatePriceView resets payAmount, then gold, gifts
     * and points each subtract from what is left, so points see the amount after gold and gifts. A
     * result at or below 0 is shown as 0, and the button switches to the free wording.
     */
    fun refreshPayTotal() {
        updatePriceView()
        applyGoldDeduction()
        updateGiftDeduction()
        applyPointsDeduction()
        val payButton = view?.findViewById<BorderTextView>(R.id.tv_pay_action)
        if (payAmount > 0) {
            payButton?.text = "去支付"
        } else {
            payAmount = 0f
            payButton?.text = "免费进入"
        }
        val totalText = "实付：" + StringUtils.formatPriceText(payAmount.toString())
        val totalSpan = SpannableString(totalText)
        // Only the label up to and including the colon is gray; the amount keeps the view's own
        // color.
        totalSpan.setSpan(ForegroundColorSpan(Color.parseColor("#454545")), 0, totalText.indexOf("：") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view?.findViewById<TextView>(R.id.tv_pay_paid_price)?.text = totalSpan
    }

    /**
     * Gold applies only to course products that have gold. calcGoldDeduction runs even when gold
     * is off so its text stays current; turning gold off also clears pointsUsed, so no gold is
     * sent.
     */
    fun applyGoldDeduction() {
        if ("C" == productType || "V" == productType) {
            if (!StringUtils.isEmptyOrNull(course?.points) && "0" != course?.points) {
                val goldDeductionValue = calcGoldDeduction()
                if (useGold) {
                    goldDeduction = goldDeductionValue
                } else {
                    goldDeduction = 0f
                    pointsUsed = 0
                }
                payAmount -= goldDeduction
            }
        }
    }

    /**
     * Shows and subtracts the gift deduction. The row shows the deduction capped at what is left,
     * but payAmount drops by the full deduction, and refreshPayTotal clamps the result.
     */
    fun updateGiftDeduction() {
        if (giftDeduction == 0f) {
            view?.findViewById<TextView>(R.id.tv_pay_gift_price)?.text = "${giftNum}张可用"
        } else if (payAmount <= 0) {
            view?.findViewById<TextView>(R.id.tv_pay_gift_price)?.text = "-¥" + StringUtils.formatPriceText("0")
            // When nothing is left to pay before gifts, the chosen gift ids and their deduction
            // are dropped, so the order is submitted without them.
            selectedGiftIds?.clear()
            giftDeduction = 0f
        } else if (giftDeduction > payAmount) {
            view?.findViewById<TextView>(R.id.tv_pay_gift_price)?.text = "-¥" + StringUtils.formatPriceText(payAmount.toString())
        } else {
            view?.findViewById<TextView>(R.id.tv_pay_gift_price)?.text = "-¥" + StringUtils.formatPriceText(giftDeduction.toString())
        }
        payAmount -= giftDeduction
    }

    /**
     * Runs only when myStatus is "0". With a positive balance it computes the points deduction
     * from what is left and writes the text. The deduction is taken only when the toggle is on,
     * capped at payAmount. When nothing is left to pay or the balance is 0, pointsAmount becomes
     * "0".
     */
    fun applyPointsDeduction() {
        if ("0" == myStatus) {
            view?.findViewById<ImageView>(R.id.iv_points_select)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_pay_mypoints)?.setTextColor(Color.parseColor("#ff662f"))
            if (0 < pointsSum?.toInt()!!) {
                val pointsDeductionValue = calcPointsDeduction()

                if (payAmount <= 0) {
                    pointsAmount = "0"
                    pointsDeduction = 0f
                    view?.findViewById<TextView>(R.id.tv_pay_mypoints)?.text =
                        "使用0星河积分抵扣0元"
                } else {
                    if ("Y" == course?.personType) {
                        view?.findViewById<TextView>(R.id.tv_pay_mypoints)?.text =
                            "使用" + pointsAmount + "星河积分抵扣" + StringUtils.formatPriceText(pointsDeductionValue.toString()) + "元"
                    } else {
                        // The text lists only kinds with a non-zero count. Reward gets a separator
                        // when a training part is present, and conversion gets one when a reward
                        // part is present.
                        val trainText = if (!StringUtils.isEmptyOrNull(trainPoint) && "0" != trainPoint) {
                            "培训积分${trainPoint}"
                        } else ""

                        val rewardText = if (!StringUtils.isEmptyOrNull(rewardPoint) && "0" != rewardPoint) {
                            if (StringUtils.isEmptyOrNull(trainText)) "奖励积分${rewardPoint}" else "、奖励积分${rewardPoint}"
                        } else ""

                        val transText = if (!StringUtils.isEmptyOrNull(transPoint) && "0" != transPoint) {
                            if (StringUtils.isEmptyOrNull(rewardText)) "转化积分${transPoint}" else "、转化积分${transPoint}"
                        } else ""

                        view?.findViewById<TextView>(R.id.tv_pay_mypoints)?.text =
                            "使用：" + trainText + rewardText + transText + "，抵扣" + StringUtils.formatPriceText(pointsDeductionValue.toString()) + "元"
                    }

                    pointsDeduction = if (usePoints) {
                        if (pointsDeductionValue > payAmount) payAmount else pointsDeductionValue
                    } else {
                        pointsAmount = "0"
                        0f
                    }
                }
            } else {
                pointsAmount = "0"
                pointsDeduction = 0f
                view?.findViewById<TextView>(R.id.tv_pay_mypoints)?.text = "暂无星河积分可抵扣"
                view?.findViewById<TextView>(R.id.tv_pay_mypoints)?.setTextColor(Color.parseColor("#888888"))
                view?.findViewById<ImageView>(R.id.iv_points_select)?.visibility = View.GONE
            }
            payAmount -= pointsDeduction
        }
    }

    /**
     * RequestListener callbacks feed the same handlers as the ServerApi callbacks.
     */
    override fun requestFaile(code: Int, message: String?) {
        requestFailMsg(code, message)
    }

    override fun requestGetData(code: Int, message: String?) {
        requestSuccessMsg(code, message)
    }
}
