/*
 * Shows a full-screen dialog for buying a membership, either the one-year plan or, for any other
 * payType, the seven-day plan, and submits the order for WeChat Pay. onViewCreated reads the goods
 * and a DiscountEvent from the arguments and fills the price, coupon and points rows; for the year
 * plan it also requests the usable coupons. Every later change (a coupon confirmed, points
 * toggled, coupons loaded) goes through refreshPriceDisplay, which rebuilds payAmount from the
 * original price each time. One layout switches between a pay page and a coupon-picking page
 * through switchPayMode, and the back button reads the centre title to tell which page is showing.
 * Both network calls report back through requestGetData or requestFaile, and the request code
 * tells the two replies apart.
 */
package com.dalronia.carrytreasure.fragment.discount

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.zhibo.DiscountSelectAdapter
import com.dalronia.carrytreasure.bean.version5.courselive.VipGoods
import com.dalronia.carrytreasure.bean.zhibo.CouponInfo
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.utils.view.SpaceItemDecoration
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.ApiConfig
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import org.greenrobot.eventbus.EventBus
import unnamed.FieldUtil
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.NumberUtils
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.RequestListener
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtil
import unnamed.ToastUtils
import unnamed.WeChatUtils

/**
 * The fragment is its own listener for clicks, network results and coupon-list items. The adapter
 * created in onViewCreated receives it as its item listener, and both send*Request methods route
 * their callbacks into requestGetData and requestFaile.
 */
class VipDiscountFragment : androidx.fragment.app.DialogFragment(), View.OnClickListener, RequestListener,
    OnItemClickListener {

    /**
     * Read from the "goods" argument. Its specialprice and specialtitle drive the special-offer
     * row, and for the year plan its goodsid is the one ordered.
     */
    private var goods: VipGoods? = null
    /**
     * Comes from the "detail" argument and carries the prices, the preselected coupon and the
     * points balances. personType "Y" switches points to a single pool instead of the
     * training/reward/transfer split.
     */
    private var discountEvent: DiscountEvent? = null
    private var adapter: DiscountSelectAdapter? = null
    var userId: String? = ""
    /**
     * For payType "year" this comes from goods, otherwise from the "goodsid" argument (0 when
     * absent). It is sent with both the coupon request and the order.
     */
    var goodsId: Int? = 0

    // 原始价格
    private var originalPrice = ""
    // 支付总金额
    private var payAmount: Float = 0f

    // =======================积分=======================
    private var myStatus: String? = ""
    /**
     * Holds the total points as a numeric string. When myStatus is "0", the only value that shows
     * and applies the points section, it is parsed with toInt, so it must then be non-null and
     * numeric.
     */
    private var jifenSum: String? = ""
    /**
     * Sent unchanged as personCode in the order request.
     */
    private var personCode: String? = ""
    // 是否使用积分，有积分时默认使用
    private var usePoints: Boolean = false
    /**
     * Set by calculatePointsDeduction or allocatePointsByAmount, and forced to "0" when points are
     * off or nothing is left to pay.
     */
    private var usedPoints: String? = "" // 总共使用的积分
    // 积分抵扣
    private var pointsDeduction: Float = 0f

    // =======================优惠券===================
    private var ifTopVip: String? = "N"
    private var ifTestTopVip: String? = "N"
    /**
     * "year" selects the annual plan with coupons; any other value hides the coupon row and shows
     * the seven-day texts.
     */
    private var payType: String? = ""
    private var sourceFrom: String? = ""
    // 优惠券列表
    private var couponList: MutableList<CouponInfo>? = mutableListOf()
    /**
     * Formatted amount of the confirmed coupon, or "0" when there is none. refreshPriceDisplay
     * subtracts it through toFloat only when selectedCouponCode is non-empty.
     */
    private var couponAmount: String? = "0"
    // 使用中优惠券
    private var selectedCouponCode: String? = ""
    /**
     * Set to "-1" after the user confirms with nothing selected; otherwise it holds the confirmed
     * item's type.
     */
    private var selectedCouponType  : String? = ""
    /**
     * Last mode passed to switchPayMode. The confirm button copies the adapter's selection back
     * only when this is "coupon".
     */
    private var pageMode : String? = null
    /**
     * The coupon code the caller passed in. showSelectedCouponText compares against it to label a
     * selection as the recommended one.
     */
    private var recommendedCouponCode : String? = ""


    // =========================各类请求的请求码============================
    val payRequestCode = 9001
    /**
     * These codes tag responses so that requestGetData and requestFaile know whether a reply
     * belongs to the order or to the coupon list.
     */
    val couponRequestCode = 100
    /**
     * Created in onViewCreated. startWechatPay reads its supported API level with !!, so it must
     * be set before the pay button is used.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Set through setOnPayDialogListener. Here only onClosed is called, after dismiss from the
     * back button or from a tap on the blank area.
     */
    private var listener: PayDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog window exists, so the no-title
        // full-screen theme applies to it.
        setStyle(
            androidx.fragment.app.DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Black_NoTitleBar
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without a parent; the dialog's window owns the root.
        val view = inflater.inflate(R.layout.select_vipdiscount_dialog, null)
        val window = dialog?.window
        // The content is laid out behind the status bar, and both the status bar and the window
        // background are made transparent, so only the layout's own views are drawn.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = Color.TRANSPARENT
        window?.setWindowAnimations(R.style.dialogAlphaAnim)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read here. "goods" and "detail" are cast with a plain as to non-null
        // types, so both must be present or the cast throws.
        userId = arguments?.getString(FieldUtil.USER_ID)
        ifTestTopVip = arguments?.getString("ifTestTopVip","N")
        ifTopVip = arguments?.getString("ifTopVip", "N")
        payType = arguments?.getString("payType", "year")
        sourceFrom = arguments?.getString(FieldUtil.SOURCE)
        goods = arguments?.getSerializable("goods") as VipGoods
        // Only the year plan orders the goodsid carried by goods; other plans rely on the separate
        // "goodsid" argument.
        goodsId = if("year" == payType){
            goods?.goodsid
        }else{
            arguments?.getInt("goodsid",0)
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount).layoutManager =
            LinearLayoutManager(activity)
        adapter = DiscountSelectAdapter(requireActivity(), this)
        val dividerHeightPx = DensityUtil.dip2px(activity, 14f)
        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount).addItemDecoration(SpaceItemDecoration(dividerHeightPx))
        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount).adapter = adapter
        wxApi = WXAPIFactory.createWXAPI(activity, ApiConfig.WX_APP_ID)

        discountEvent = arguments?.getSerializable("detail") as DiscountEvent
        // The caller's coupon code becomes both the current selection and the recommended one.
        selectedCouponCode = discountEvent?.codeid
        recommendedCouponCode = discountEvent?.codeid
        selectedCouponType = discountEvent?.type
        // Empty or null prices become "0", otherwise they are formatted. Later toFloat calls rely
        // on these strings being numeric.
        originalPrice = if(StringUtil.isEmptyOrNull(discountEvent?.originalPrice)){
            "0"
        }else{
            StringUtil.formatPriceText(discountEvent?.originalPrice)
        }
        couponAmount = if(StringUtil.isEmptyOrNull(discountEvent?.price)){
            "0"
        }else{
            StringUtil.formatPriceText(discountEvent?.price)
        }
        myStatus = discountEvent?.mystatus
        jifenSum = discountEvent?.jifenSum
        personCode = discountEvent?.personCode

        // The points row is shown only for myStatus "0"; every other status hides it and skips
        // points entirely.
        if("0" == myStatus){
            // Points default to on whenever the balance is positive. For example, jifenSum "120"
            // gives usePoints true and "0" gives false.
            usePoints = jifenSum!!.toInt() > 0
            requireView().findViewById<ConstraintLayout>(R.id.cl_pay_mypoints).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_mypoints)?.text = "星禾积分：$jifenSum"
            // personType "Y" uses one pool, so the per-category balance breakdown is hidden.
            if("Y" == discountEvent?.personType){
                requireView().findViewById<TextView>(R.id.tv_jifen_desc).visibility = View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.tv_jifen_desc).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_jifen_desc).text =
                    "* 可用积分：培训${discountEvent?.trainPoint}、奖励${discountEvent?.rewardPoint}、转化${discountEvent?.transPoint}\n" +
                            "* 扣除顺序：培训＞奖励＞转化"
            }
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.cl_pay_mypoints).visibility = View.GONE
        }


        // This coupon-row text is provisional, because refreshPriceDisplay below rewrites the row.
        if(StringUtil.isEmptyOrNull(selectedCouponCode)){
            requireView().findViewById<TextView>(R.id.tv_pay_coupon_price).text = "暂无优惠券可用"
        }else{
            requireView().findViewById<TextView>(R.id.tv_pay_coupon_price).text = "-¥$couponAmount"
        }

        requireView().findViewById<TextView>(R.id.tv_dif).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.line_dif).visibility = View.VISIBLE
        if("year" == payType){
            requireView().findViewById<TextView>(R.id.tv_dif).text = "开通成功后，尊享一年畅学会员权益"
            requireView().findViewById<TextView>(R.id.tv_topvip_title).text = "1年畅学会员"
        }else{
            requireView().findViewById<TextView>(R.id.tv_dif).text = "开通成功后，尊享7天畅学会员权益"
            requireView().findViewById<TextView>(R.id.tv_topvip_title).text = "7天畅学会员"
        }

        // Marks the caller's coupon in the adapter and in the coupon-page hint, so the coupon page
        // opens with it selected.
        if(!StringUtil.isEmptyOrNull(selectedCouponCode)){
            adapter?.applySelectedId(selectedCouponCode)
            showSelectedCouponText(selectedCouponCode, couponAmount)
        }

        bindClickListeners()

        //处理畅学会员开通相关
        if("year" == payType){
            // 年卡：请求可用优惠券
            refreshPriceDisplay()
            // Prices are drawn once before the request so the dialog is usable at once. When the
            // coupons arrive, requestGetData redraws the row with their count.
            requestVipInfo()
        }else{
            // 非年卡不使用优惠券
            requireView().findViewById<ConstraintLayout>(R.id.rl_pay_coupon_price).visibility = View.GONE
            // Non-year plans never request coupons, so couponList stays empty.
            refreshPriceDisplay()
        }
    }

    /**
     * Uses requireView, so it must run after onCreateView has returned a view.
     */
    fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_title_back)?.setOnClickListener(this)
        requireView().findViewById<BorderTextView>(R.id.tv_pay_action)?.setOnClickListener(this)
        requireView().findViewById<View>(R.id.view_null)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_pay_mypoints)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_points_select)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_points_rule)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_title_upgrade)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.rl_pay_coupon_price)?.setOnClickListener(this)
        requireView().findViewById<BorderTextView>(R.id.tv_select_confirm)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtils reports as too fast are ignored before any branch runs.
        if(ClickUtils.isFastClick()){
            return
        }
        when (v?.id) {
                // 返回
            R.id.iv_title_back -> {
                    // The centre title doubles as page state. It reads "开通畅学会员" only on the pay
                    // page, so back closes the dialog there and otherwise returns from the coupon
                    // page to the pay page.
                    if("开通畅学会员" == requireView().findViewById<TextView>(R.id.tv_title_center).text.toString()){
                        dismiss()
                        listener?.onClosed(this)
                    }else{
                        switchPayMode("pay")
                    }
                }
                // 微信支付
                R.id.tv_pay_action -> {
                    // Pays the amount that refreshPriceDisplay computed last.
                    startWechatPay(payAmount.toString())
                }
                // 选择优惠券
                R.id.rl_pay_coupon_price -> {
                    // couponList stays empty until the coupon request returns, so tapping here
                    // earlier shows the no-coupons toast.
                    if(couponList?.size == 0){
                        ToastUtils.show("暂无优惠券可用")
                    }else{
                        switchPayMode("coupon")
                    }
                }
                // 确认优惠券选择
                R.id.tv_select_confirm -> {
                    var selectedCoupon: CouponInfo? = null
                    // Only in coupon mode is the adapter's selection copied back, and the first
                    // item flagged seleted wins. If no item is flagged, the coupon is cleared
                    // (type "-1", amount "0", empty code), so refreshPriceDisplay then subtracts
                    // nothing.
                    val list = adapter?.getData()
                    // 用户选中了优惠券
                    if("coupon" == pageMode){
                        for (i in list!!.indices) {
                            if (list[i].seleted) {
                                selectedCouponType = list[i].type
                                selectedCoupon = list[i]
                                couponAmount = StringUtil.formatPriceText(selectedCoupon.price)
                                selectedCouponCode = selectedCoupon.codeid
                                break
                            }
                        }
                        // 用户重置未选中优惠券
                        if(selectedCoupon == null){
                            selectedCouponType = "-1"
                            couponAmount = "0"
                            selectedCouponCode = ""
                        }
                    }
                    // Recalculates before returning, so the pay page shows the effect of the new
                    // coupon.
                    refreshPriceDisplay()
                    switchPayMode("pay")
                }

                // 点击取消去掉
                R.id.view_null -> {
                    dismiss()
                    listener?.onClosed(this)
                }

                // 积分抵扣
                R.id.iv_points_select -> {
                    // 使用积分
                    usePoints = !usePoints
                    // Flips the checkbox icon to match, then recalculates. usePoints decides
                    // pointsDeduction and the usemyjifen field, but not the text that describes
                    // the possible points use.
                    if(usePoints){
                        requireView().findViewById<ImageView>(R.id.iv_points_select).setImageResource(R.drawable.customer_edit_sel)
                    }else{
                        requireView().findViewById<ImageView>(R.id.iv_points_select).setImageResource(R.drawable.customer_edit_nor)
                    }
                    refreshPriceDisplay()
                }

                R.id.tv_title_upgrade -> {
                    // 畅学会员升级
                    val url = ApiConfig.getBaseUrl() + "/iweb/cxVipCj"
                    // Opens the upgrade web page only while the fragment is attached to an
                    // activity.
                    if (activity != null) {
                        activity!!.startActivity<BBWebActivity>(
                            "url" to url, "title" to "h5page"
                        )
                    }
                }

                R.id.tv_points_rule ->{
                    // The rule dialog matches the points model: the single-pool version for
                    // personType "Y", and the category version otherwise.
                    if("Y" == discountEvent?.personType){
                        DialogManager.getInstance().showPointsDialog(activity)
                    }else{
                        DialogManager.getInstance().showNewPointsDialog(activity,true)
                    }

                }
            }
    }

    /**
     * Updates only the hint on the coupon page; selectedCouponCode stays as it is until the
     * confirm button is pressed. Items with an empty codeid are ignored. The item's seleted flag
     * is read as it stands when the callback arrives.
     */
    override fun onItemClick(position: Int, data: Any) {
        val info = data as CouponInfo
        if(!StringUtil.isEmptyOrNull(info.codeid)){
            if(info.seleted){
                showSelectedCouponText(info.codeid,info.price)
            }else{
                requireView().findViewById<TextView>(R.id.tv_discount_select).text = "暂未选择优惠券"
            }
        }
    }

    // 切换到优惠券页面，或切换到支付页面
    fun switchPayMode(mode: String) {
        pageMode = mode
        if ("coupon" == mode) {
            // 优惠券列表
            requireView().findViewById<LinearLayout>(R.id.ll_coupon_detail).measure(0, 0)
            // measure(0, 0) passes unspecified specs, which gives the content its natural height,
            // and that height becomes the overlay's height. The overlay's layout params must be
            // RelativeLayout.LayoutParams, or the cast throws.
            val params =
                requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).layoutParams as RelativeLayout.LayoutParams
            params.height =
                requireView().findViewById<LinearLayout>(R.id.ll_coupon_detail).measuredHeight
            requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.discount_recyclerView).visibility = View.VISIBLE

            // The list is reloaded each time the page opens, then the confirmed coupon is marked
            // again, so taps that were never confirmed do not carry over.
            adapter?.replaceCoupons(couponList, "0")

            requireView().findViewById<TextView>(R.id.tv_title_center).text = "选择优惠券"
            requireView().findViewById<TextView>(R.id.tv_discount_select).visibility = View.VISIBLE


            if(!StringUtil.isEmptyOrNull(selectedCouponCode)){
                adapter?.selectCoupon(selectedCouponCode,true)
            }else{
                requireView().findViewById<TextView>(R.id.tv_discount_select).text = "暂未选择优惠券"
            }
        } else if ("pay" == mode) {
            // 支付页面
            requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).visibility = View.GONE
            // Restoring this title is what makes the next back press close the dialog.
            requireView().findViewById<TextView>(R.id.tv_title_center)?.text = "开通畅学会员"
        }
    }


    // =======================显示价格相关数据（优惠券/积分/实际支付）========================
    fun refreshPriceDisplay() {
        // 未使用优惠券/积分时原始金额
        requireView().findViewById<TextView>(R.id.tv_pay_price)?.text = "¥" + StringUtil.formatPriceText(originalPrice)
        // Starts from originalPrice on every call, so repeated calls never stack deductions. The
        // order is special offer, coupon, points, then a clamp to 0. For example, 199 original
        // with a 20 offer and a 30 coupon leaves 149 before points.
        payAmount = originalPrice.toFloat()
        //减去优惠信息
        if(!StringUtil.isEmptyOrNull(goods?.specialprice)){
            // A specialprice of "0" hides the row. Any non-empty specialprice must parse as a
            // float.
            if(goods?.specialprice?.toFloat() != 0f){
                requireView().findViewById<RelativeLayout>(R.id.rl_pay_special_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_special_title).text = goods?.specialtitle
                requireView().findViewById<TextView>(R.id.tv_special_price).text = "-¥" + StringUtil.formatPriceText(goods?.specialprice)
                payAmount -= goods?.specialprice?.toFloat()!!
            }else{
                requireView().findViewById<RelativeLayout>(R.id.rl_pay_special_layout).visibility = View.GONE
            }
        }else{
            requireView().findViewById<RelativeLayout>(R.id.rl_pay_special_layout).visibility = View.GONE
        }

        if(StringUtil.isEmptyOrNull(selectedCouponCode)){
            // With no coupon chosen, the row shows availability instead: "暂无优惠券可用" for an empty
            // list, otherwise the count, such as "3张可用".
            requireView().findViewById<TextView>(R.id.tv_pay_coupon_price)?.text = if(couponList?.size == 0){
                "暂无优惠券可用"
            }else{
                couponList?.size.toString() + "张可用"
            }
        }else{
            val amountBeforeCoupon = payAmount
            // A coupon larger than the amount due drives payAmount negative here. The label then
            // shows only what was absorbed: 20 due with a 30 coupon shows "-¥20", and the final
            // clamp sets payAmount to 0.
            payAmount = payAmount - couponAmount!!.toFloat()
            if (payAmount > 0){
                requireView().findViewById<TextView>(R.id.tv_pay_coupon_price).text = "-¥$couponAmount"
            }else{
                // 优惠券超过应付金额时，只显示实际抵扣的金额
                requireView().findViewById<TextView>(R.id.tv_pay_coupon_price).text = "-¥" + StringUtil.formatPriceText(amountBeforeCoupon.toString())
            }
        }


        // Worked case: with 149 due and 100 points, calculatePointsDeduction returns 100, the
        // deduction is min(100, 149) = 100, and 49 remains to pay.
        if("0" == myStatus){
            requireView().findViewById<ImageView>(R.id.iv_points_select)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_pay_mypoints)?.setTextColor(Color.parseColor("#ff662f"))
            // The balance is re-parsed on each redraw, so jifenSum must stay numeric.
            val jifenSumInt = jifenSum!!.toInt()
            // 用户有积分时
            if(jifenSumInt > 0){
                // This must run before the text below is built, because it also sets usedPoints
                // and the three per-category counts that the description reads.
                val jipfen = calculatePointsDeduction()
                // When the offer and coupon already cover everything, no points are spent and the
                // row reports zero.
                if(payAmount <=  0){
                    usedPoints = "0"
                    pointsDeduction = 0f
                    requireView().findViewById<TextView>(R.id.tv_pay_mypoints)?.text = "使用0星禾积分抵扣0元"
                }else{
                    if("Y" == discountEvent?.personType){
                        requireView().findViewById<TextView>(R.id.tv_pay_mypoints)?.text = "使用$usedPoints" + "星禾积分抵扣" + StringUtil.formatPriceText(jipfen.toString()) + "元"
                    }else{
                        // The description is built from the counts just allocated, and a part is
                        // left out when its count is empty or "0". The reward part gets a leading
                        // "、" only when a training part is present, and the transfer part only
                        // when a reward part is present. For example, 50 training and 20 reward
                        // give "培训积分50、奖励积分20".
                        val description = when {
                            StringUtil.isEmptyOrNull(trainPointsUsed) || "0" == trainPointsUsed -> ""
                            else -> "培训积分$trainPointsUsed"
                        } + when {
                            StringUtil.isEmptyOrNull(rewardPointsUsed) || "0" == rewardPointsUsed -> ""
                            StringUtil.isEmptyOrNull(trainPointsUsed) || "0" == trainPointsUsed -> "奖励积分$rewardPointsUsed"
                            else -> "、奖励积分$rewardPointsUsed"
                        } + when {
                            StringUtil.isEmptyOrNull(transPointsUsed) || "0" == transPointsUsed -> ""
                            StringUtil.isEmptyOrNull(rewardPointsUsed) || "0" == rewardPointsUsed -> "转化积分$transPointsUsed"
                            else -> "、转化积分$transPointsUsed"
                        }
                        requireView().findViewById<TextView>(R.id.tv_pay_mypoints)?.text = "使用：$description，抵扣" + StringUtil.formatPriceText(jipfen.toString()) + "元"
                    }
                    if(usePoints){
                        // The deduction is capped at the amount still due. When usePoints is off,
                        // usedPoints is zeroed so that the order asks for no points.
                        pointsDeduction = if(jipfen <= payAmount){
                            jipfen
                        }else{
                            payAmount
                        }
                    }else{
                        usedPoints = "0"
                        pointsDeduction = 0f
                    }
                }
            }else{
                // With a zero balance there is no deduction, the text is greyed out and the
                // checkbox is hidden.
                usedPoints = "0"
                pointsDeduction = 0f
                requireView().findViewById<TextView>(R.id.tv_pay_mypoints)?.text = "暂无星禾积分可抵扣"
                requireView().findViewById<TextView>(R.id.tv_pay_mypoints)?.setTextColor(Color.parseColor("#888888"))
                requireView().findViewById<ImageView>(R.id.iv_points_select)?.visibility = View.GONE
            }
            // This subtraction happens only inside the myStatus "0" branch; other statuses never
            // deduct points.
            payAmount = payAmount - pointsDeduction
        }

        // Any non-positive result is clamped to 0 before it is displayed and paid. The button text
        // is the same in both branches.
        if(payAmount > 0){
            requireView().findViewById<BorderTextView>(R.id.tv_pay_action)?.text = "去支付"
        }else{
            payAmount = 0f
            requireView().findViewById<BorderTextView>(R.id.tv_pay_action)?.text = "去支付"
        }

        val paidString = "实付：" + StringUtil.formatPriceText(payAmount.toString())
        val paidSpannableString = SpannableString(paidString)
        val paidColor = ForegroundColorSpan(Color.parseColor("#454545"))
        // Only the "实付：" label, up to and including the colon, gets the grey span; the amount
        // keeps the TextView's own colour.
        paidSpannableString.setSpan(paidColor, 0, paidString.indexOf("：") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_pay_paid_price)?.text = paidSpannableString

    }
    // 设置优惠券选中样式
    fun showSelectedCouponText(couponId: String?, couponPrice: String?) {
        // Compares against the code passed in at start, so going back to the recommended coupon
        // after picking another restores the recommended wording.
        val couponDescPrefix = if (recommendedCouponCode == couponId) {
            "已选中推荐优惠，共抵扣¥"
        } else{
            "您已选中当前优惠券，共抵扣¥"
        }
        val fullText = couponDescPrefix + StringUtil.formatDecimalFromString(couponPrice)
        val spannableString = SpannableString(fullText)
        val textColor = ForegroundColorSpan(Color.parseColor("#ff4444"))
        // The red span runs from "¥" to the end, so only the amount is coloured.
        spannableString.setSpan(textColor, fullText.indexOf("¥"), fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<android.widget.TextView>(R.id.tv_discount_select).text = spannableString
    }
    // 计算积分抵扣金额
    fun calculatePointsDeduction(): Float {
        // Returns the money the points can cover, counting one point for each unit of payAmount,
        // and records in usedPoints how many points that takes. For categorised users, the counts
        // go through allocatePointsByAmount. refreshPriceDisplay then displays these side effects.
        var paId = payAmount
        // 支付金额为0，返回0
        if (paId <= 0) {
            // With nothing due, no points are spent and the deduction is 0.
            usedPoints = "0"
            return 0f
        }
        // 按支付金额折算所需积分，不足1元按1积分计
        var convertedPoints = NumberUtils.roundToInt(paId)
        // Amounts below 1 still need one point. For example, 0.5 due with at least one point gives
        // usedPoints "1" and a return of 0.5.
        if (paId < 1) {
            convertedPoints = 1
        }
        val jifenSumInt = jifenSum!!.toInt()
        // When the balance is enough, the whole amount is covered and the return value is paId
        // itself, not the rounded points count.
        if(jifenSumInt >= convertedPoints){
            if("Y" == discountEvent?.personType){
                usedPoints = convertedPoints.toString()
            }else{
                allocatePointsByAmount(convertedPoints)
            }
        }else{
            // 积分不足以抵扣全部金额
            if("Y" == discountEvent?.personType){
                usedPoints = jifenSum
            }else{
                allocatePointsByAmount(jifenSum!!.toInt())
            }
            // When the balance is short, the return value becomes the points actually spent. For
            // example, 100 points against 149 due returns 100.
            paId = usedPoints!!.toFloat()
        }
        return paId
    }

    // 按培训＞奖励＞转化的顺序分配使用的积分
    fun allocatePointsByAmount(convertedPoints : Int){
        // Fills training first, then reward, then transfer, and each balance string must be
        // non-null and numeric. With training 50, reward 30 and transfer 40: a need of 70 gives
        // 50/20/0, and a need of 200 takes all three, 50/30/40.
        val trainPoint = discountEvent?.trainPoint
        val rewardPoint = discountEvent?.rewardPoint
        val transPoint = discountEvent?.transPoint
        if(convertedPoints <= trainPoint!!.toInt()){
            trainPointsUsed = "$convertedPoints"
            rewardPointsUsed = "0"
            transPointsUsed = "0"
        }else if(convertedPoints <= trainPoint.toInt() + rewardPoint!!.toInt()){
            trainPointsUsed = trainPoint
            var rewardUsed = (convertedPoints - trainPoint.toInt())
            rewardPointsUsed = rewardUsed.toString()
            transPointsUsed = "0"
        }else if(convertedPoints <= trainPoint.toInt() + rewardPoint.toInt() + transPoint!!.toInt()){
            trainPointsUsed = trainPoint
            rewardPointsUsed = rewardPoint
            var trinsUseded = convertedPoints - trainPoint.toInt() - rewardPoint.toInt()
            transPointsUsed = trinsUseded.toString()
        }else{
            trainPointsUsed = trainPoint
            rewardPointsUsed = rewardPoint
            transPointsUsed = transPoint
        }
        // usedPoints is the sum actually allocated, so it can be smaller than the request. In the
        // second example above it is 120.
        usedPoints = (trainPointsUsed!!.toInt() + rewardPointsUsed!!.toInt() + transPointsUsed!!.toInt()).toString()
    }

    /**
     * These are the per-category counts from the last allocation. allocatePointsByAmount is the
     * only writer, and refreshPriceDisplay reads them when it builds the category description.
     */
    var trainPointsUsed : String? = "0"
    private var rewardPointsUsed : String? = "0"
    private var transPointsUsed : String? = "0"
    // 请求可用优惠券
    fun requestVipInfo() {
        // Sends userId and goodsId with type "vip-07". The reply is handled in requestGetData
        // under couponRequestCode.
        val json = JSONObject()
        json.put(FieldUtil.USER_ID,userId)
        json.put("goodsid",goodsId)
        sendVipPayRequest("vip-07",couponRequestCode,json.toString())
    }

        // 微信支付请求
    fun startWechatPay(amount: String) {
        // 判断是否安装微信
        if (!WeChatUtils.isWeChatInstalled(activity)) {
            // If WeChat is missing, or its version cannot pay, the dialog closes without sending
            // an order.
            ToastUtils.show("未安装微信")
            dismiss()
            return
        }

        // 判断当前微信的版本是否支持微信支付
        val wxSdkVersion = wxApi?.wxAppSupportAPI!!
        if (wxSdkVersion < Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtils.show("请更新微信客户端")
            dismiss()
            return
        }

        // 提交支付前展示loadingView
        if(activity is BaseActivity) {
            (activity as BaseActivity?)?.showLoadingDialog()
        }

        // The order carries the amount as passed, which is payAmount.toString(), such as "49.0",
        // together with the points and coupon choices.
        val json = JSONObject()

        // 向服务器提交订单
        try {
            json.put(FieldUtil.USER_ID, userId)
            json.put("version", AppUtils.getVersionName(activity))
            json.put("goodsid", goodsId)
            json.put(FieldUtil.AMOUNT, amount)
            json.put("groupbuy","N")
            // usemyjifen follows usePoints but is overwritten with "N" below when no points are
            // actually used, for example usePoints true with usedPoints "0".
            json.put("usemyjifen",if(usePoints) "Y" else "N")
            json.put("myjifen",usedPoints)
            json.put("personCode",personCode)
            json.put(FieldUtil.SOURCE,sourceFrom)

            // The coupon id is sent only when a coupon is confirmed.
            if(!StringUtil.isEmptyOrNull(selectedCouponCode)){
                json.put(FieldUtil.COUPON_ID, selectedCouponCode)
            }
            if(usedPoints == "0" || usedPoints == ""){
                json.put("usemyjifen","N")
            }
        } catch (e: JSONException) {
            // A JSON error is only printed; the request still goes out with the fields that were
            // added before the error.
            e.printStackTrace()
        }

        // The order goes out by URL through sendOrderPayRequest, not by type like the coupon
        // request.
        val url = ApiConfig.ORDERPAY_Vip_APP
        sendOrderPayRequest(url, payRequestCode, json.toString())
    }

    override fun requestFaile(requestCode: Int, `object`: String?) {
        // Any failure hides the loading dialog. Only order failures show a toast; a failed coupon
        // request leaves the coupon row as it was already drawn.
        if (activity is BaseActivity) {
            (activity as BaseActivity?)?.cancelLoadingDialog()
        }
        if (requestCode == payRequestCode) {
            ToastUtils.show("支付失败！")
        }
    }

    override fun requestGetData(requestCode: Int, `object`: String?) {
        try {
            // A null body throws here, and the outer catch drops it like any malformed JSON, with
            // no UI change.
            val jsonObject = JSONObject(`object`!!)
            // 返回code码为0说明数据正常
            if (jsonObject.has(FieldUtil.CODE) && "0" == jsonObject.getString(FieldUtil.CODE)) {
                // A CODE of "0" means success. Any other code hides the loading dialog and shows
                // the server's MSG if there is one.
                if (requestCode == payRequestCode) {   // 支付
                    if (activity is BaseActivity) {
                        (activity as BaseActivity?)?.cancelLoadingDialog()
                    }
                    val isfree = if (jsonObject.has("isfree"))
                        jsonObject.getString("isfree")
                    else
                        "N"
                    // isfree "Y" means the order needs no payment, so success is posted on
                    // EventBus as a "vip" PaySuccessEvent directly, without opening WeChat.
                    if ("Y" == isfree) {
                        val paySuccessEvent = PaySuccessEvent()
                        paySuccessEvent.setType("vip")
                        EventBus.getDefault().post(paySuccessEvent)
                        ToastUtils.show("支付成功！")
                    } else {
                        val req = PayReq()
                        // Missing fields become empty strings, and the request is handed to WeChat
                        // as it is.
                        req.appId = if (jsonObject.has("appid")) jsonObject.getString("appid") else ""
                        req.partnerId = if (jsonObject.has("partnerid")) jsonObject.getString("partnerid") else ""
                        req.prepayId = if (jsonObject.has("prepayid")) jsonObject.getString("prepayid") else ""
                        req.packageValue =
                            if (jsonObject.has("package")) jsonObject.getString("package") else ""
                        req.nonceStr = if (jsonObject.has("noncestr")) jsonObject.getString("noncestr") else ""
                        req.timeStamp =
                            if (jsonObject.has("timestamp")) jsonObject.getString("timestamp") else ""
                        req.sign = if (jsonObject.has("sign")) jsonObject.getString("sign") else ""
                        val orderId = if (jsonObject.has("orderid")) jsonObject.getString("orderid") else ""
                        wxApi?.sendReq(req)
                        // The dialog closes right after both branches, so the payment type and
                        // order id saved in the MMKV store "GetDevice" are what remain of this
                        // order on the device.
                        val mmkv = MmkvHelper.getMmkv("GetDevice")
                        mmkv?.encode("wxpaytype", "vip")
                        mmkv?.encode("orderid", orderId)
                    }
                    dismiss()
                } else if (requestCode == couponRequestCode) { // 优惠券
                    // With no list or an empty list the dialog is only redrawn, and couponList
                    // stays as it is.
                    if (!jsonObject.has("usablelist")) {
                        refreshPriceDisplay()
                        return
                    }
                    val data = JsonParser.parseList(jsonObject.getString("usablelist"), CouponInfo::class.java)
                    if(data?.isEmpty() == true){
                        refreshPriceDisplay()
                        return
                    }
                    // Each coupon is marked usable and flagged seleted only when it matches
                    // selectedCouponCode, so the adapter starts with the current coupon
                    // highlighted.
                    for(i in data!!.indices){
                        data[i].couponUsable = "usable"
                        if(!StringUtil.isEmptyOrNull(selectedCouponCode)){
                            data[i].seleted = data[i].codeid == selectedCouponCode
                        }else{
                            data[i].seleted = false
                        }
                    }
                    // New coupons are appended rather than replacing the list. The redraw then
                    // shows the new count in the coupon row.
                    couponList?.addAll(data)
                    adapter?.replaceCoupons(couponList,"0")
                    refreshPriceDisplay()
                }
            } else {
                if (activity is BaseActivity) {
                    (activity as BaseActivity?)?.cancelLoadingDialog()
                }
                if (jsonObject.has(FieldUtil.MSG)) {
                    val msg = jsonObject.getString(FieldUtil.MSG)
                    ToastUtils.show(msg)
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * A request by type. Success and failure both feed back with the given request code.
     */
    fun sendVipPayRequest(type: String,requestCode: Int,option: String){
        ServerApi.requestByType(type,activity,option,object : ResponseCallback {
            override fun onSuccess(result: String?) {
                requestGetData(requestCode, result)
            }

            override fun onFailure(result: String?) {
                requestFaile(requestCode, result)
            }

        })
    }
    /**
     * The URL-based variant, used for the order.
     */
    fun sendOrderPayRequest(type: String,requestCode: Int,option: String){
        ServerApi.requestByUrl(type,activity,option,object : ResponseCallback {
            override fun onSuccess(result: String?) {
                requestGetData(requestCode, result)
            }

            override fun onFailure(result: String?) {
                requestFaile(requestCode, result)
            }

        })
    }

    fun setOnPayDialogListener(listener: PayDialogListener) {
        this.listener = listener
    }

    /**
     * The host's callback. onClosed fires after the dialog is dismissed from the back button or
     * from the blank area.
     */
    interface PayDialogListener {
        fun onSelected(dialog: DialogFragment, selectedData: String)

        fun onClosed(dialog: DialogFragment)
    }

    override fun onStop() {
        super.onStop()
        // When the fragment stops while its dialog is not showing, the dialog is shown again.
        if (dialog != null) {
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
