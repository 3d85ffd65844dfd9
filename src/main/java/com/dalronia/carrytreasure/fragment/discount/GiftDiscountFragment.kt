/*
 * Shows a group-buy course order dialog where the user can offset the price with coins, gift
 * vouchers and points, then places the order and hands payment to WeChat. onViewCreated reads the
 * arguments and then either fetches the user's gifts or prices the order at once. The gift
 * response auto-selects gifts and calls refreshPriceView, which rebuilds payable from
 * originalPrice on each call by subtracting coins, then gifts, then points, and clamps the result
 * at zero. Requests go out through postRequest or getRequest, and their callbacks reach
 * requestGetData or requestFaile with the request code that picks the branch. One view switches
 * between a pay page and a gift-picking page, and the centre title text tells onClick which page
 * is showing.
 */
package com.dalronia.carrytreasure.fragment.discount

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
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
import unnamed.ClickUtils
import unnamed.ColorSizeSpan
import unnamed.ConfigUrl
import unnamed.DataCallback
import unnamed.DensityUtil
import unnamed.FieldUtil
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.InputDialog
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.MathUtil
import unnamed.MmkvProvider
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.RequestListener
import unnamed.StringUtil
import unnamed.WeChatUtils
import kotlin.math.min

/**
 * 团购课程确认订单弹窗，支持礼金、金币和积分抵扣
 */
class GiftDiscountFragment : DialogFragment(), View.OnClickListener, RequestListener,
    OnItemClickListener {
    /**
     * Yuan taken off by points in the last refreshPriceView. It is capped at what was still
     * payable, and set to 0 when points are off.
     */
    private var pointsDeduction = 0f
    /**
     * Set to true in onViewCreated when myStatus is "0" and the balance is positive; the points
     * icon toggles it.
     */
    private var usePoints = false //false不使用，true使用
    /**
     * Course read from the "info" argument. Its coin balance, group price, person type and
     * per-kind point amounts feed every discount.
     */
    private var course: Course01? = null

    /**
     * Yuan taken off by coins; it takes the calcGoldDiscount result only while useGold is on.
     */
    private var goldDeduction = 0f
    /**
     * Coin count sent with the order; refreshPriceView resets it to 0 when coins are off.
     */
    var goldUsed = 0
    var useGold = false
    /**
     * The user's coin balance as text, copied from course.points; calcGoldDiscount parses it with
     * toFloat.
     */
    private var goldTotal: String? = ""
    /**
     * Group-buy price text from the course, which calcGoldLevel maps to a coin tier.
     */
    private var groupBuyMoney: String? = "0"

    /**
     * Order kind from the "type" argument. "V" gives "livecourse" in the success event and in the
     * stored pay type; any other value gives "course".
     */
    var payType: String? = "C"
    var userId: String? = null
    private var courseId: String? = null
    var pageNumber = 0
    var pageSize = 0
    var totalCount = 0
    private var waiting //是否在请求
            = false
    /**
     * Formatted original price text, "0" when the detail carries none; refreshPriceView always
     * starts from it.
     */
    private var originalPrice: String = ""//原价
    /**
     * Amount still to pay, rebuilt on each refreshPriceView. The pay button sends it as
     * applyMoney.
     */
    private var payable = 0f//应付
    private val requestWait = 9000
    /**
     * Request codes passed into postRequest and getRequest and handed back to requestGetData and
     * requestFaile to choose the branch.
     */
    private val requestPay = 9001
    private val requestGiftList = 9002
    /**
     * Created in onViewCreated; submitOrder dereferences it with !!, so orders can only be
     * submitted after the view is set up.
     */
    private var wxApi: IWXAPI? = null
    var couponList: MutableList<CouponInfo>? = ArrayList()

    /**
     * Vouchers shown in the picker, built from giftBeans in the gift-list response; the adapter
     * receives this list with type "1".
     */
    var giftCouponList: MutableList<CouponInfo>? = ArrayList()
    private var giftBeans: MutableList<GiftBean>? = ArrayList()
    /**
     * Ids of the gifts applied to the order, sent as giftidlist. The auto-selection fills it, the
     * confirm button rebuilds it, and it is emptied when coins cover the price or the gift
     * response fails to parse.
     */
    private var selectedGiftIds: MutableList<String>? = ArrayList()

    /**
     * Summed unused value of the selected gifts in yuan. It may exceed payable; refreshPriceView
     * then shows only payable but still subtracts the full value before the zero clamp.
     */
    private var giftValue = 0f
    /**
     * Count of available gifts from the detail, shown as "N张可用" while no gift value applies.
     */
    private var giftNum: String? = ""
    /**
     * Empty means the user opens a new group (button "立即开团"); otherwise the user joins one (button
     * "立即参团"). It is sent as groupid.
     */
    private var groupId: String? = ""
    private var groupButtonText: String? = ""

    /**
     * Points are offered only when this is "0".
     */
    private var myStatus: String? = ""
    /**
     * Point balance as text, parsed with toInt, so it must be a whole number whenever myStatus is
     * "0".
     */
    private var myPoints: String? = ""
    private var personCode: String? = ""

    /**
     * Per-kind split filled by allocatePoints for person types other than "Y"; refreshPriceView
     * lists the nonzero ones.
     */
    private var trainPoints: String? = "0"
    private var rewardPoints: String? = "0"
    private var transPoints: String? = "0"
    /**
     * Points sent as myjifen; "0" or empty also forces usemyjifen to "N" in submitOrder.
     */
    private var pointsUsed: String? = ""

    private var discountAdapter: DiscountSelectAdapter? = null


    private var resultListener: ResultListener? = null

    /**
     * Callbacks a host can register for a confirm or cancel result.
     */
    interface ResultListener {
        fun onConfirm(dialog: DialogFragment, info: String)
        fun onCancel(dialog: DialogFragment)
    }

    fun setResultListener(listener: ResultListener) {
        resultListener = listener
    }

    /**
     * 计算积分抵扣金额（1积分抵扣1元，应付金额取整，不足1元按1计），并记录使用的积分数
     */
    fun calcPointsDiscount(): Float {
        // When gifts and coins already cover the price, no points are needed.
        if (payable <= 0) {
            pointsUsed = "0"
            return 0f
        }
        // One point offsets one yuan. The points needed are MathUtil.roundToInt of payable, and a
        // positive amount under 1 yuan still needs one point.
        var jifen = MathUtil.roundToInt(payable)
        if (payable < 1f) {
            jifen = 1
        }
        // If the balance covers the need, the whole payable is offset; otherwise the offset is
        // only as many yuan as points are used. Example: payable 0.4 with 5 points needs 1 point
        // and offsets 0.4. Payable 37.5 with 20 points offsets 20.
        val myJifenInt = myPoints!!.toInt()
        val deductionMoney: Float
        if (myJifenInt >= jifen) {
            // Person type "Y" draws on the single balance. Other types split the points across
            // trainPoint, rewardPoint and transPoint through allocatePoints.
            if ("Y" == course?.personType) {
                pointsUsed = jifen.toString()
            } else {
                allocatePoints(jifen)
            }
            deductionMoney = payable
        } else {
            if ("Y" == course?.personType) {
                pointsUsed = myPoints
            } else {
                allocatePoints(myPoints!!.toInt())
            }
            // For types other than "Y", this is what allocatePoints could take, which is less than
            // myPoints when the three course amounts add up to less.
            deductionMoney = pointsUsed!!.toFloat()
        }
        return deductionMoney
    }

    /**
     * 分配积分：按培训→奖励→转化的顺序扣除
     */
    fun allocatePoints(jifen: Int) {
        // 积分分配优先级
        var trainPoint = course?.trainPoint
        // Takes points from trainPoint first, then rewardPoint, then transPoint. Example: needing
        // 12 with 5, 4 and 10 gives 5, 4 and 3. Needing 30 with the same amounts takes all three,
        // 19 in total. Each course field must be non-null numeric text when its branch is reached,
        // because of the !! and toInt.
        var rewardPoint = course?.rewardPoint
        var transPoint = course?.transPoint
        if (jifen <= trainPoint!!.toInt()) {
            trainPoints = "$jifen"
            rewardPoints = "0"
            transPoints = "0"
        } else if (jifen <= trainPoint.toInt() + rewardPoint!!.toInt()) {
            trainPoints = trainPoint
            rewardPoints = "" + (jifen - trainPoint.toInt())
            transPoints = "0"
        } else if (jifen <= trainPoint.toInt() + rewardPoint.toInt() + transPoint!!.toInt()) {
            trainPoints = trainPoint
            rewardPoints = rewardPoint
            transPoints = "" + (jifen - trainPoint.toInt() - rewardPoint.toInt())
        } else {
            trainPoints = trainPoint
            rewardPoints = rewardPoint
            transPoints = transPoint
        }
        // pointsUsed is the sum actually taken, so it falls below jifen when the three amounts run
        // out.
        pointsUsed = "" + (trainPoints!!.toInt() + rewardPoints!!.toInt() + transPoints!!.toInt())
    }


    /**
     * Switches the shared view between the gift picker ("gift") and the order page ("pay"). The
     * title set here is what the back button in onClick reads to know which page is showing.
     */
    fun showPage(showPage: String?) {
        if ("gift" == showPage) {
            val ggCoupon = requireView().findViewById<LinearLayout>(R.id.ll_coupon_detail)
            // Sizes the picker panel to the measured natural height of the coupon detail; the
            // panel's parent must be a RelativeLayout for this cast.
            ggCoupon.measure(0, 0)
            val rlCouponLayout =
                requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).layoutParams as RelativeLayout.LayoutParams
            rlCouponLayout.height = ggCoupon.measuredHeight
            requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout)
                .visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.discount_recyclerView).visibility = View.VISIBLE

            // Re-marks the list from the confirmed ids, so taps that were never confirmed are
            // dropped. When no ids are confirmed, the flags stay as they are.
            if (selectedGiftIds != null) {
                if (selectedGiftIds!!.size > 0) {
                    for (info in giftCouponList!!) {
                        info.seleted = selectedGiftIds != null && selectedGiftIds!!.contains(info.giftid)
                    }
                }
            }
            discountAdapter?.replaceCoupons(giftCouponList, "1")
            requireView().findViewById<TextView>(R.id.tv_title_center).text = "购课礼金"
        } else if ("pay" == showPage) {
            requireView().findViewById<ConstraintLayout>(R.id.rl_coupon_layout).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_points_rule).visibility = View.GONE
            val ivTitleBack = requireView().findViewById<ImageView>(R.id.iv_title_back)
            // On the order page the back icon becomes a close icon, and tapping it there dismisses
            // the dialog.
            ivTitleBack?.setImageResource(R.mipmap.zhibo_pop_close)
            requireView().findViewById<TextView>(R.id.tv_title_center)?.text = "确认订单"
        }
    }

    fun requestGiftList() {
        // Fetches the user's gifts for this course; the reply returns through requestGetData under
        // requestGiftList. The failed-load view also uses this as its retry.
        val obj = JSONObject()
        obj.put(FieldUtil.USER_ID, userId)
        obj.put(FieldUtil.COURSE_ID, courseId)
        postRequest("livenew-135", requestGiftList, obj.toString())
    }

    // 根据团购价确定金币档位：0-20为0，20-100为10，100-500为30，500以上为50
    fun calcGoldLevel(): Int {
        // Example: a group price of 150 gives 30, which calcGoldDiscount turns into a cap of 15000
        // coins, i.e. 30 yuan. A missing price, or one up to 20, gives 0, so coins cannot be used.
        if (!StringUtil.isEmptyOrNull(groupBuyMoney)) {
            val price = groupBuyMoney!!.toFloat()
            if (price == 0f) {
                return 0
            } else if (price > 0 && price <= 20) {
                return 0
            } else if (price > 20 && price <= 100) {
                return 10
            } else if (price > 100 && price <= 500) {
                return 30
            }
            return 50
        }
        return 0
    }

    fun submitOrder(applyMoney: String?) {
        // Both WeChat checks dismiss the dialog before any request is sent. The version check
        // compares the SDK's reported support level against the minimum written here.
        if (!WeChatUtils.isWeChatInstalled(activity)) {
            LogUtil.showToast("未安装微信")
            dismiss()
            return
        }
        if (wxApi!!.wxAppSupportAPI < 0x22000001) {
            LogUtil.showToast("请更新微信客户端")
            dismiss()
            return
        }
        // Every outcome of the pay request cancels this loading dialog again, in requestGetData or
        // in requestFaile.
        if (activity is BaseActivity) {
            (activity as BaseActivity).showLoadingDialog()
        }
        val obj = JSONObject()
        try {
            obj.put(FieldUtil.USER_ID, userId)
            obj.put(FieldUtil.PAY_COURSE_ID, courseId)
            obj.put(FieldUtil.PAY_WAY, "3")
            obj.put(FieldUtil.APPLY_MONEY, applyMoney)
            // 将礼金编号list转为json数组，则每个编号都是字符串
            val giftIdsArray = JSONArray()
            if (selectedGiftIds != null && selectedGiftIds!!.size > 0) {
                for (id in selectedGiftIds!!) {
                    giftIdsArray.put(id)
                }
            }
            // An empty array is sent when no gift is selected.
            obj.put("giftidlist", giftIdsArray)
            obj.put("groupid", groupId)
            obj.put("groupbuy", "Y")
            // usemyjifen follows the toggle, but the check below overrides it to "N" when no
            // points are actually used, e.g. points on while payable is already 0.
            obj.put("usemyjifen", if (usePoints) "Y" else "N")
            obj.put("myjifen", pointsUsed) // 积分数
            obj.put("personCode", personCode) //人员信息
            obj.put("points", goldUsed) //使用的金币数
            if ("0" == pointsUsed || "" == pointsUsed) {
                obj.put("usemyjifen", "N")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The order goes through getRequest (postToPath), unlike the signed gift-list call; the
        // reply lands in requestGetData under requestPay.
        getRequest(ConfigUrl.ORDERPAY_LIVE_APP, requestPay, obj.toString())
    }

    //刷新页面价格
    fun refreshPriceView() {
        // Starts over from originalPrice on every call, so repeated toggles do not stack
        // deductions. Coins come off first and are computed on the full price; then gifts, then
        // points on what remains.
        payable = originalPrice.toFloat()
        // 金克拉抵扣
        if (StringUtil.isEmptyOrNull(course?.points)) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_gold).visibility = View.GONE
        } else {
            // With no coin balance text, or "0", the coin row is hidden and nothing is taken off
            // for coins.
            if ("0" == course?.points) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_gold).visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cl_gold).visibility =
                    View.VISIBLE
                // calcGoldDiscount runs here even when coins are off, so the row text stays
                // current; its result counts only while useGold is on.
                val gDis = calcGoldDiscount()
                if (useGold) {
                    goldDeduction = gDis
                } else {
                    goldUsed = 0
                    goldDeduction = 0f
                }
                payable -= goldDeduction
            }
        }
        // 优惠礼金抵扣
        if (giftValue == 0f) {
            requireView().findViewById<TextView>(R.id.tv_pay_gift_price).text =
                "$giftNum" + "张可用"
        } else {
            if (payable <= 0) {
                requireView().findViewById<TextView>(R.id.tv_pay_gift_price).text = "-¥0.00"
                // When coins already cover the whole price, the selected gifts and their value
                // are dropped from the order.
                selectedGiftIds?.clear()
                giftValue = 0f
            } else {
                // The row shows at most what is still payable. Example: 50 yuan of gifts against
                // 30 payable shows -¥30.
                if (giftValue > payable) {
                    requireView().findViewById<TextView>(R.id.tv_pay_gift_price).text =
                        "-¥" + StringUtil.getFormatPrice(payable.toString())
                } else {
                    requireView().findViewById<TextView>(R.id.tv_pay_gift_price).text =
                        "-¥" + StringUtil.getFormatPrice(giftValue.toString())
                }
            }
        }
        // giftValue is subtracted in full, so payable may go negative here (-20 in that example);
        // it is clamped only at the end.
        payable -= giftValue
        // 积分抵扣
        if ("0" == myStatus) {
            val ivPointsSelect = requireView().findViewById<ImageView>(R.id.iv_points_select)
            ivPointsSelect?.visibility = View.VISIBLE
            val tvPayMyPoints = requireView().findViewById<TextView>(R.id.tv_pay_mypoints)
            tvPayMyPoints?.setTextColor(Color.parseColor("#ff662f"))
            if (myPoints!!.toInt() > 0) {
                // 积分的情况
                val pDis = calcPointsDiscount()
                // calcPointsDiscount has already returned 0 in this case; the text states that no
                // points are used.
                if (payable <= 0) {
                    pointsUsed = "0"
                    pointsDeduction = 0f
                    tvPayMyPoints?.text = "使用0星河积分抵扣0元"
                } else {
                    // For types other than "Y", the text lists only the nonzero kinds and prefixes
                    // a kind with "、" once an earlier one is shown. Example: train 0, reward 4,
                    // trans 3 gives "使用：奖励积分4、转化积分3，抵扣…元".
                    val desci =
                        if ("Y" == course?.personType) {
                            "使用" + pointsUsed + "星河积分抵扣" + StringUtil.getFormatPrice(pDis.toString()) + "元"
                        } else {
                            val tr = if (StringUtil.isEmptyOrNull(trainPoints) || "0" == trainPoints
                            ) "" else "培训积分$trainPoints"
                            val re =
                                if (StringUtil.isEmptyOrNull(rewardPoints) || "0" == rewardPoints
                                ) "" else if (StringUtil.isEmptyOrNull(tr)) "奖励积分$rewardPoints" else "、奖励积分$rewardPoints"
                            val tf =
                                if (StringUtil.isEmptyOrNull(transPoints) || "0" == transPoints
                                ) "" else if (StringUtil.isEmptyOrNull(tr) && StringUtil.isEmptyOrNull(re)) "转化积分$transPoints" else "、转化积分$transPoints"
                            "使用：$tr$re$tf" + "，抵扣" + StringUtil.getFormatPrice(pDis.toString()) + "元"
                        }
                    tvPayMyPoints?.text = desci
                    // The description is shown whether or not points are on; only the deduction
                    // depends on usePoints, and it is capped at payable.
                    if (usePoints) {
                        pointsDeduction = if (pDis > payable){
                            payable
                        } else{
                            pDis
                        }
                    } else {
                        pointsUsed = "0"
                        pointsDeduction = 0f
                    }
                }
            } else {
                pointsUsed = "0"
                pointsDeduction = 0f
                tvPayMyPoints?.text = "暂无星河积分可抵扣"
                tvPayMyPoints?.setTextColor(Color.parseColor("#888888"))
                ivPointsSelect?.visibility = View.GONE
            }
            payable -= pointsDeduction
        }
        // Final clamp, because gifts or points can push payable below zero.
        if (payable < 0) {
            payable = 0f
        }
        val priceText = "实付：" + StringUtil.getFormatPrice(payable.toString())
        val strPay = SpannableString(priceText)
        // Recolours only the "实付：" label, up to and including the full-width colon; the amount
        // keeps the view's own colour.
        strPay.setSpan(ForegroundColorSpan(Color.parseColor("#454545")), 0, priceText.indexOf("：") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_pay_paid_price)?.text = strPay
    }

    /**
     * Routes all these views to onClick. onViewCreated calls this last, after the views are
     * filled.
     */
    fun bindClickListeners() {
        requireView().findViewById<BorderTextView>(R.id.tv_select_confirm)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.layout_loading_page_fail)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.rl_pay_coupon_price)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_title_back)?.setOnClickListener(this)
        requireView().findViewById<BorderTextView>(R.id.tv_pay_action)?.setOnClickListener(this)
        requireView().findViewById<View>(R.id.view_null)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.rl_pay_gift_price)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_points_select)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_points_rule)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_gold)?.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // Drops rapid repeat taps for every view, including the toggles.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_title_back -> {
                // The title text decides whether back returns from the gift picker or closes the
                // dialog.
                if ("购课礼金" == requireView().findViewById<TextView>(R.id.tv_title_center).text.toString()) {
                    showPage("pay")
                } else {
                    dismiss()
                }
            }

            R.id.view_null -> {
                dismiss()
            }

            R.id.ll_gold -> {

                // Toggles coins and reprices; the tick icon mirrors the flag.
                useGold = !useGold
                if (useGold) {
                    requireView().findViewById<ImageView>(R.id.iv_select_gold)
                        .setImageResource(R.drawable.customer_edit_sel)
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_select_gold)
                        .setImageResource(R.drawable.customer_edit_nor)
                }
                refreshPriceView()

            }
            R.id.iv_points_select -> {

                // Same toggle as for coins. When points are off, refreshPriceView sets pointsUsed
                // back to "0".
                usePoints = !usePoints
                if (usePoints) {
                    requireView().findViewById<ImageView>(R.id.iv_points_select)
                        .setImageResource(R.drawable.customer_edit_sel)
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_points_select)
                        .setImageResource(R.drawable.customer_edit_nor)
                }
                refreshPriceView()
            }

            R.id.tv_points_rule -> {
                val inputDialog = InputDialog.getInstance()
                // Person type "Y" gets the plain points rule dialog; other types get the per-kind
                // one.
                if ("Y" == course?.personType) {
                    inputDialog.showPointsDialog(activity)
                } else {
                    inputDialog.showNewPointsDialog(activity, true)
                }
            }

            R.id.tv_select_confirm -> {
                // Confirms the picker by rebuilding the ids and giftValue from the adapter's
                // flags. Each unusedmoney goes through StringUtil.getFormatPrice and then toFloat,
                // and a gift without an id still adds its value. list!! throws if the adapter is
                // null.
                val list = discountAdapter?.getData()
                selectedGiftIds?.clear()
                giftValue = 0f
                for (i in list!!.indices) {
                    if (list[i].seleted) {
                        val giftid = list[i].giftid
                        if (giftid != null) {
                            selectedGiftIds?.add(giftid)
                        }
                        giftValue += StringUtil.getFormatPrice(list[i].unusedmoney).toFloat()
                    }
                }
                refreshPriceView()
                showPage("pay")
            }

            R.id.tv_pay_action -> {
                // Submits the payable from the last refreshPriceView as the apply amount.
                submitOrder(payable.toString())
            }

            R.id.layout_loading_page_fail-> requestGiftList()

            R.id.rl_pay_gift_price -> {
                showPage("gift")
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a full-screen theme without a title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without a parent. The window is laid out edge to edge, with a transparent
        // status bar and background.
        val view = inflater.inflate(R.layout.select_discount_dialog, null)
        val window = dialog?.window
        if (window != null) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.setWindowAnimations(R.style.dialogAlphaAnim) //添加动画
            window.setBackgroundDrawable(ColorDrawable(0))
        }
        return view
    }

    override fun onStop() {
        super.onStop()
        // Shows the dialog again each time the fragment stops.
        dialog?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must include a DiscountEvent under "detail", because the plain cast throws
        // otherwise. "info" may be absent, which leaves course null.
        val arguments = this.arguments
        userId = arguments?.getString(FieldUtil.USER_ID)
        courseId = arguments?.getString(unnamed.IntentKeys.COURSE_ROOM_ID)
        groupId = arguments?.getString("groupid")
        payType = arguments?.getString("type")
        // The groupId argument picks the pay button text.
        groupButtonText = if (StringUtil.isEmptyOrNull(groupId)) {
            "立即开团"
        } else {
            "立即参团"
        }
        requireView().findViewById<BorderTextView>(R.id.tv_pay_action)?.text = groupButtonText
        wxApi = WXAPIFactory.createWXAPI(activity, ConfigUrl.WX_APP_ID)
        val detail = arguments?.getSerializable("detail") as DiscountEvent
        course = arguments?.getSerializable("info") as? Course01
        goldTotal = course?.points
        // imageview图片显示
        ImageLoader.loadRoundImage(course?.shareimg, R.drawable.team_image_default, DensityUtil.dip2px(activity, 5f),DensityUtil.dip2px(activity, 80f), DensityUtil.dip2px(activity, 80f), requireView().findViewById(R.id.iv_course_pic))
        // 购课标题
        requireView().findViewById<TextView>(R.id.tv_course_titles).text = course?.title
        requireView().findViewById<TextView>(R.id.tv_course_titles).isSingleLine = true
        requireView().findViewById<TextView>(R.id.tv_course_titles).ellipsize = TextUtils.TruncateAt.END

        val pricedefault = "团购价 ¥" + StringUtil.getFormatPrice(course?.groupbuymoney) + " "
        // The header shows the group price followed by the list price, styled with ColorSizeSpan
        // (light gray, 13f). price is used when positive, nowprice when positive, and otherwise
        // nothing.
        val courseSellPie: String =
            if (!StringUtil.isEmptyOrNull(course?.price) && course!!.price!!.toFloat() > 0f) {
                "¥" + StringUtil.getFormatPrice(course?.price)
            } else if (!StringUtil.isEmptyOrNull(course?.nowprice) && course!!.nowprice!!.toFloat() > 0f) {
                "¥" + StringUtil.getFormatPrice(course?.nowprice)
            } else  ""
        groupBuyMoney = course?.groupbuymoney
        val report = pricedefault + courseSellPie
        val formatReport = SpannableString(report)
        formatReport.setSpan(ColorSizeSpan(activity, R.color.light_gray, 13f), pricedefault.length, formatReport.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_course_price)?.text = formatReport
        // 购课信息
        // 原价
        originalPrice = if (StringUtil.isEmptyOrNull(detail.originalPrice)) {
            "0"
        } else {
            StringUtil.getFormatPrice(detail.originalPrice)
        }
        // 礼券
        giftNum = detail.giftnum
        myStatus = detail.mystatus
        myPoints = detail.jifenSum
        personCode = detail.personCode

        // 修改宽度，实现左右边距为15dp
        val params =
            requireView().findViewById<ConstraintLayout>(R.id.rl_course).layoutParams as LinearLayout.LayoutParams
        // Stretches the course card to the screen width minus 30 dp, with 15 dp on each side; the
        // card's parent must be a LinearLayout.
        params.width = DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, 30f)
        params.leftMargin = DensityUtil.dip2px(activity, 15f)
        params.rightMargin = DensityUtil.dip2px(activity, 15f)
        if ("0" == myStatus) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_pay_mypoints).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_mypoints)?.text = "星河积分：$myPoints"
            // Points default to on whenever there is a balance.
            usePoints = myPoints!!.toInt() > 0
            if ("Y" == course?.personType) {
                requireView().findViewById<TextView>(R.id.tv_jifen_desc).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_jifen_desc).visibility = View.VISIBLE
                val trainPoint = course?.trainPoint
                val rewardPoint = course?.rewardPoint
                requireView().findViewById<TextView>(R.id.tv_jifen_desc).text =
                    """
* 可用积分：培训$trainPoint、奖励$rewardPoint、转化${course?.transPoint}
* 扣除顺序：培训＞奖励＞转化
                """.trimIndent()
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_pay_mypoints).visibility = View.GONE
        }
        // 特殊礼金模块隐藏

        // 下半部分
        requireView().findViewById<ConstraintLayout>(R.id.rl_pay_already_price).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.rl_pay_special_coupon).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.rl_pay_coupon_price).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_pay_type).text = "课程团购价"
        // 原金额
        requireView().findViewById<TextView>(R.id.tv_pay_price)?.text = "¥" + StringUtil.getFormatPrice(originalPrice)
        // 计算实际支付金额
        payable = originalPrice.toFloat()

        // 礼金模块显示
        if (!StringUtil.isEmptyOrNull(giftNum) && "0" != giftNum) {
            requestGiftList()
            requireView().findViewById<View>(R.id.line_coupon).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.rl_pay_gift_price).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_pay_gift_price).text = "$giftNum" + "张可用"
        } else {
            requireView().findViewById<View>(R.id.line_coupon).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.rl_pay_gift_price).visibility = View.GONE
            refreshPriceView()
        }
        // 初始化dialog_discount
        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(activity)
        // The adapter is created after requestGiftList is issued; requestGetData reaches it
        // through ?. calls.
        discountAdapter = DiscountSelectAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount).addItemDecoration(
            SpaceItemDecoration(
                DensityUtil.dip2px(
                    activity,
                    14f
                )
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_select_discount)
            .setAdapter(discountAdapter)
        bindClickListeners()
    }

    /**
     * Network failure callback. Only the wait and pay codes do more than cancel the loading
     * dialog.
     */
    override fun requestFaile(result: Int, tag: String?) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).cancelLoadingDialog()
        }
        if (result == requestWait) {
            requireView().findViewById<RelativeLayout>(R.id.rl_wait_layout)?.setVisibility(View.GONE)
            waiting = false
        } else if (result == requestPay) {
            LogUtil.showToast("支付失败！")
        }
    }

    /**
     * A status of "0" means success; any other status shows the server's msg if there is one. A
     * parse failure falls into the catch, which for the gift list clears every gift selection and
     * reprices.
     */
    override fun requestGetData(result: Int, tag: String?) {
        try {
            val obj = JSONObject(tag)
            var r = ""
            if (obj.has(FieldUtil.STATUS)) {
                r = obj.getString(FieldUtil.STATUS)
            }
            if ("0" == r) {
                if (result == requestGiftList) {
                    val livenew52 = JsonParser.fromJson(tag, LIVENEW52::class.java)
                    val giftlist = livenew52?.giftlist
                    if (giftlist != null && giftlist.size > 0) {
                        // Appends new gifts to giftBeans, then adds every bean to giftCouponList
                        // as an unselected CouponInfo with ifgift "Y".
                        giftBeans?.addAll(giftlist)
                    }
                    for (wGiftbean in giftBeans!!) {
                        val couponInfo = CouponInfo()
                        couponInfo.ifgift = "Y"
                        couponInfo.giftid = wGiftbean.giftid
                        couponInfo.unusedmoney = wGiftbean.unusedmoney
                        couponInfo.failtime = wGiftbean.failtime
                        couponInfo.title = wGiftbean.title
                        couponInfo.seleted = false
                        giftCouponList?.add(couponInfo)
                    }
                    discountAdapter?.replaceCoupons(giftCouponList, "1")
                    // Auto-selects gifts in list order until their sum reaches payable, which
                    // still holds originalPrice on this path unless a toggle already repriced.
                    // Example: payable 100 with gifts of 30, 50, 40 and 20 selects the first three
                    // (120) and skips 20. giftid and unusedmoney use !!, and unusedmoney must
                    // parse as a double; a failure lands in the catch.
                    if (payable != 0f) {
                        var s = 0.0
                        for (info in giftCouponList!!) {
                            if (s < payable) {
                                info.seleted = true
                                selectedGiftIds?.add(info.giftid!!)
                                s += info.unusedmoney!!.toDouble()
                            }
                        }
                        giftValue = s.toFloat()
                    }
                    refreshPriceView()
                } else if (result == requestPay) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).cancelLoadingDialog()
                    }
                    // isfree "Y" means nothing is left to pay through WeChat, so success is posted
                    // at once.
                    var isfree = "N"
                    if (obj.has("isfree")) {
                        isfree = obj.getString("isfree")
                    }
                    val isCheckOut = "Y" == isfree
                    if (isCheckOut) {
                        val paySuccessEvent = PaySuccessEvent()
                        paySuccessEvent.setCourseId(courseId)
                        paySuccessEvent.setType(if (payType != "V") "course" else "livecourse")
                        EventBus.getDefault().post(paySuccessEvent)
                        LogUtil.showToast("支付成功！")
                    } else {
                        // Missing reply fields become empty strings, and the request is sent as it
                        // is.
                        val req = PayReq()
                        req.appId = if (obj.has("appid")) obj.getString("appid") else ""
                        req.partnerId =if (obj.has("partnerid")) obj.getString("partnerid") else ""
                        req.prepayId = if (obj.has("prepayid")) obj.getString("prepayid") else ""
                        req.packageValue =if (obj.has("package")) obj.getString("package") else ""
                        req.nonceStr =if (obj.has("noncestr")) obj.getString("noncestr") else ""
                        req.timeStamp =if (obj.has("timestamp")) obj.getString("timestamp") else ""
                        req.sign = if (obj.has("sign")) obj.getString("sign") else ""
                        val orderId =if (obj.has("orderid")) obj.getString("orderid") else ""
                        wxApi?.sendReq(req)
                        // After sending, stores the pay type, order id and course id in the
                        // "GetDevice" MMKV store.
                        val mmkv = MmkvProvider.getMmkv("GetDevice")
                        mmkv?.encode("wxpaytype", if (payType == "V") "livecourse" else "course")
                        mmkv?.encode("orderid", orderId)
                        mmkv?.encode("wxpaycourseid", courseId)
                    }
                    // The dialog closes after either outcome.
                    dismiss()
                }
            } else {
                if (activity is BaseActivity) {
                    (activity as BaseActivity).cancelLoadingDialog()
                }
                if (obj.has(FieldUtil.MSG)) {
                    LogUtil.showToast(obj.getString(FieldUtil.MSG))
                }
                if (result == requestWait) {
                    requireView().findViewById<RelativeLayout>(R.id.rl_wait_layout)?.visibility = View.GONE
                    waiting = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (activity is BaseActivity) {
                (activity as BaseActivity).cancelLoadingDialog()
            }
            // Resets only while the view still exists, because refreshPriceView calls requireView.
            if (result == requestGiftList && view != null) {
                selectedGiftIds?.clear()
                giftValue = 0f
                giftCouponList?.forEach { it.seleted = false }
                discountAdapter?.replaceCoupons(giftCouponList, "1")
                refreshPriceView()
            } else if (result == requestPay) {
                LogUtil.showToast("支付失败！")
            }
        }
    }

    override fun onItemClick(pos: Int, info: Any) {}
    /**
     * Signed POST of the action type. Both callbacks pass the code through, so each reply is
     * matched to its request.
     */
    fun postRequest(type: String, code: Int, option: String) {
        HttpRequest.postSignedAction(type, activity, option, object : DataCallback {
            override fun onSuccess(s: String?) {
                requestGetData(code, s)
            }

            override fun onFailure(s: String?) {
                requestFaile(code, s)
            }
        })
    }

    /**
     * Posts the body to the given path through HttpRequest.postToPath and routes the results the
     * same way as postRequest.
     */
    fun getRequest(type: String, code: Int, option: String) {
        HttpRequest.postToPath(type, activity, option, object: DataCallback {
            override fun onSuccess(s: String?) {
                requestGetData(code, s)
            }
            override fun onFailure(s: String?) {
                requestFaile(code, s)
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 计算金币抵扣金额（元）：500金币抵扣1元，用户金币按5取整，
     * 本单最多可用金币取实付金额对应金币与档位上限（档位*500）中的较小值
     */
    fun calcGoldDiscount(): Float {
        // 生成可抵扣文案
        if (!StringUtil.isEmptyOrNull(goldTotal) && goldTotal!!.toFloat() <= 0) {
            // 无金币拥有
            goldUsed = 0
            // The checks run in order: no coins, fewer than 5 coins, tier 0, nothing payable. Each
            // hides the tick and returns 0, and all but the payable check reset goldUsed.
            requireView().findViewById<TextView>(R.id.tv_gold)?.text = "金币抵扣"
            requireView().findViewById<TextView>(R.id.tv_select_gold)?.text = "暂无金币可抵扣"
            requireView().findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.GONE
            return 0f
        }
        if (!StringUtil.isEmptyOrNull(goldTotal) && 5f > goldTotal!!.toFloat()) {
            // 金币不足5
            goldUsed = 0
            requireView().findViewById<TextView>(R.id.tv_gold)?.text = "金币抵扣"
            requireView().findViewById<TextView>(R.id.tv_select_gold)?.text = "共"+ goldTotal +"金币 满5金币可用"
            requireView().findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.GONE
            return 0f
        }

        val level = calcGoldLevel()
        if(level==0){
            // 无法使用
            goldUsed = 0
            requireView().findViewById<TextView>(R.id.tv_gold)?.text = "共"+ goldTotal +"金币"
            requireView().findViewById<TextView>(R.id.tv_select_gold)?.text = "本单小于 ¥20.00不可用"
            requireView().findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.GONE
            return 0f
        }

        // refreshPriceView calls this before gifts and points are taken off, so payable here is
        // the full original price.
        if (payable <= 0f) {
            requireView().findViewById<TextView>(R.id.tv_gold)?.text = "使用0金币抵扣 ¥0.00"
            requireView().findViewById<TextView>(R.id.tv_select_gold)?.text = ""
            requireView().findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.GONE
            return 0f
        } else {
            requireView().findViewById<ImageView>(R.id.iv_select_gold)?.visibility = View.VISIBLE
        }

        //代表本单最大能抵扣的金币
        val canUseGoldMax = if (StringUtil.isEmptyOrNull(goldTotal)) return 0f else {
            // 实付金额对应的金币数（500金币/元）
            val pay = (payable * 100).toInt() * 5
            min( pay, 500 * level)
        }

        // Rounds the balance down to a multiple of 5. Example: payable 60 with a group price of 60
        // (tier 10) caps at 5000 coins. A balance of 1234 then gives 1230 coins, i.e. 2.46 yuan.
        val myMaxGold = (goldTotal!!.toFloat()/5).toInt()*5
        requireView().findViewById<TextView>(R.id.tv_select_gold)?.text = ""
        var gldD = 0f
        if(myMaxGold >= canUseGoldMax ){
            goldUsed = canUseGoldMax
            requireView().findViewById<TextView>(R.id.tv_gold)?.text = "使用"+ canUseGoldMax +"金币抵扣 ¥" +  StringUtil.getFormatPrice((canUseGoldMax / 500f).toString())
            gldD = canUseGoldMax.toFloat()
        } else{
            goldUsed = myMaxGold
            requireView().findViewById<TextView>(R.id.tv_gold)?.text = "使用"+ myMaxGold +"金币抵扣 ¥" + StringUtil.getFormatPrice((myMaxGold / 500f).toString())
            gldD = myMaxGold.toFloat()
        }
        // Returns yuan, not coins.
        return gldD / 500f
    }


}
