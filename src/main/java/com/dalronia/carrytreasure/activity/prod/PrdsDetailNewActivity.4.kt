package com.dalronia.carrytreasure.activity.prod

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.prod.PrdsDetailAdapter
import com.dalronia.carrytreasure.bean.AddLists
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.Community.QA
import com.dalronia.carrytreasure.bean.ParamChange
import com.dalronia.carrytreasure.bean.ParamConditionBean
import com.dalronia.carrytreasure.bean.Params
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.loadingView.LoadingView
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.saleshelper.R
import java.text.DecimalFormat
import org.feezu.liuli.timeselector.TimeSelector
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.CloseEvent
import unnamed.DateUtil
import unnamed.ListAdapter2
import unnamed.StringUtils
import unnamed.UserUtil

class PrdsDetailNewActivity : BaseActivity(), View.OnClickListener, PlayService.OnPlayListener {
    var colprds: MutableList<AddLists>? = null
    var cust_layout: LinearLayout? = null
    var conditionBeanList: MutableList<ParamConditionBean>? = null
    var cust_name: TextView? = null
    var cachelist: MutableList<CachePrdsList>? = null
    var choose_cust: LinearLayout? = null
    var isload: Boolean = false
    var mainPrdsList: MutableList<CachePrdsList>? = null
    var line_divide: TextView? = null
    var prodsDetails: MutableList<SprdsDetail>? = null
    var tlqLayout: RelativeLayout? = null
    var changelist: MutableList<ParamChange>? = null
    var addition: List<PrdsAdditionRequest>? = null
    var xgwzLayout: RelativeLayout? = null
    var headerView: View? = null
    var location: Int = 0
    var btn_money_line: TextView? = null
    var btn_money: RelativeLayout? = null
    var dskj_layout: RelativeLayout? = null
    var dskj_top_layout: RelativeLayout? = null
    var btn_man_txt: TextView? = null
    var dskj_listview: MyListView? = null
    var btn_woman_txt: TextView? = null
    var calculate_age: TextView? = null
    var birthday_img: ImageView? = null
    var dskjAdapter: ListAdapter2? = null
    var img_profit: ImageView? = null
    var img_clause: ImageView? = null
    var img_rule: ImageView? = null
    var firstCal: Boolean = false
    var agename: TextView? = null
    var showCollect: Boolean = false
    var footerView: View? = null
    var complist: MutableList<String>? = null
    var comp_prod: LinearLayout? = null
    var newCacheList: MutableList<CachePrdsList>? = null
    var otherProd: LinearLayout? = null
    var timeSelector: TimeSelector? = null
    var baodianShare: List<String>? = null
    var itemAdapter: PrdsDetailAdapter? = null
    var isclick: Boolean = false
    var cancelCollect: Boolean = false
    var getPosition: Int = 0
    var changeAge: Boolean = false
    var dialog: Dialog? = null
    val CLAUSE: Int = 0
    var h5pk_prod: String? = null
    var presetKey: String? = null
    var pageid: String? = null
    var compkey: String? = null
    var ishot: String? = null
    var isnew: String? = null
    var istingshou: String? = null
    var currentYear: Int? = null
    var firstToPro: String? = null
    var firstToXq: String? = null
    var prodkey: String? = null
    var fvskey: String? = null
    var custid: String? = null
    var custname: String? = null
    var entry: String? = null
    var complogo: String? = null
    var dataSize: Int? = null
    var sexvalue: String? = null
    var baodianStr: String? = null
    var inforlist: List<QA> = ArrayList()
    var hasoption: String? = null
    var agevalue: String? = null
    var ageRange: String? = null

    private fun initCompareViews() {
        // "noprod" marks compare mode, which initActivityUI checks to choose the main product.
        entry = "noprod"
        findViewById<TextView>(R.id.title_text).text = "产品对比"
        findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
        btn_money?.visibility = View.GONE
        findViewById<TextView>(R.id.baodian_btn).visibility = View.GONE
        tlqLayout?.visibility = View.GONE
        xgwzLayout?.visibility = View.GONE
        dskj_layout?.visibility = View.GONE
        otherProd?.visibility = View.GONE
        cust_layout?.visibility = View.GONE
        findViewById<ImageView>(R.id.collect_prod).visibility = View.GONE
        findViewById<TextView>(R.id.btn_error_recovery).visibility = View.GONE
        line_divide?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.result_layout).visibility = View.INVISIBLE
        // A picked date is turned into an age and applied as the "年龄" parameter. Parse failures
        // are printed and the pick is ignored.
        timeSelector = TimeSelector(this, TimeSelector.n { time ->
            try {
                val age = DateUtil.getAge(DateUtil.parseDate(time))
                changeParam("年龄", null, "" + age)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, "1900-1-1 00:00", "$currentYear-12-31 59:59", { })
        timeSelector?.a(TimeSelector.MODE.YMD)
        timeSelector?.c(true)
        findViewById<TextView>(R.id.calculate_save).text = "产品对比"
    }

    // Sums the fees of all products; stops at the first fee that cannot be calculated
    private fun calculateTotalPremium() {
        val list = prodsDetails!!
        var feeResultValue = 0.0
        var cannotCal = false
        for (detail in list) {
            var fee = detail.fee
            // An empty fee is swapped for the dash placeholder so it is treated as uncomputable,
            // like any other invalid fee.
            if (StringUtils.isEmpty(fee)) {
                fee = "— —"
            }
            // The flag reflects only the fee just checked. A break leaves it true, so an
            // uncomputable fee anywhere skips the whole display update and the earlier text stays.
            cannotCal = isInvalidFee(fee)
            feeResultValue += parseFee(fee)
            if (cannotCal) {
                break
            }
        }
        if (!cannotCal) {
            // For example, a total of 1234567.891 shows as "1,234,567.89". An empty product list
            // gives 0.0, which shows as "0".
            val fmt = DecimalFormat("##,###,###,###,###.##")
            val feeResult = fmt.format(feeResultValue)
            val calculatePremium = findViewById<TextView>(R.id.calculate_premium)
            // Both branches give the same output; the first pass differs only in clearing
            // firstCal. A total is shown only after an age is set and no parameter is empty.
            if (firstCal) {
                firstCal = false
                if (changeAge && !hasEmptyParam()) {
                    calculatePremium.text = "¥ $feeResult"
                    calculatePremium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    calculatePremium.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                } else {
                    calculatePremium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    calculatePremium.text = "— —"
                }
            } else if (changeAge && !hasEmptyParam()) {
                calculatePremium.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                calculatePremium.text = "¥ $feeResult"
                calculatePremium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            } else {
                calculatePremium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                calculatePremium.text = "— —"
            }
        }
    }

    private fun initActivityUI() {
        // The lists are cleared first so that calling this again rebuilds them instead of adding
        // duplicates.
        cachelist?.clear()
        mainPrdsList?.clear()
        newCacheList?.clear()
        complist?.clear()
        if (showCollect) {
            if (cancelCollect) {
                isclick = false
                findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_nor)
            } else if (isclick) {
                isclick = true
                findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_sel)
            } else {
                isclick = false
                findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_nor)
            }
        }
        // prodsDetails must be non-null here, or the !! throws before any view is touched.
        for (index in prodsDetails?.indices!!) {
            val sd = prodsDetails?.get(index)!!
            // With a preset key, the first product becomes the main one and seeds age and sex. If
            // it lacks an "a" or "s" parameter, the previous value is kept.
            if (!StringUtils.isEmpty(presetKey) && index == 0) {
                prodkey = sd.prodkey
                changeAge = true
                agevalue = if (sd.getParam("a") == null) agevalue else sd.getParam("a")!!.paramvalue
                sexvalue = if (sd.getParam("s") == null) sexvalue else sd.getParam("s")!!.paramvalue
                calculate_age?.text = agevalue
                setSexView(sexvalue)
            }
            // In compare mode, set by initCompareViews, the first product is the main one.
            if ("noprod" == entry && index == 0) {
                prodkey = sd.prodkey
            }
            // Products of class type M or A, in any case, go to mainPrdsList; all others go to
            // cachelist.
            if (!"M".equals(sd.classtype, true) && !"A".equals(sd.classtype, true)) {
                val cache = CachePrdsList()
                cache.pageid = sd.pageid
                cache.prodkey = sd.prodkey
                cache.prodname = sd.prodname
                cache.compkey = sd.compkey
                cache.prodtags = sd.prodtags
                cache.parentprodkey = sd.parentprodkey
                cachelist?.add(cache)
            } else {
                val cache = CachePrdsList()
                cache.pageid = sd.pageid
                cache.prodkey = sd.prodkey
                cache.prodname = sd.prodname
                cache.compkey = sd.compkey
                cache.prodtags = sd.prodtags
                cache.parentprodkey = sd.parentprodkey
                mainPrdsList?.add(cache)
            }
            // newCacheList gets only products whose key is not already cached.
            if (!isCached(sd.prodkey)) {
                val cache = CachePrdsList()
                cache.pageid = sd.pageid
                cache.prodkey = sd.prodkey
                cache.prodname = sd.prodname
                cache.compkey = sd.compkey
                cache.prodtags = sd.prodtags
                cache.parentprodkey = sd.parentprodkey
                newCacheList?.add(cache)
            }
            // complist keeps each company key once, in order of first appearance.
            val containsComp = complist?.contains(sd.compkey)!!
            if (!containsComp) {
                complist?.add(sd.compkey)
            }
            if (prodkey == sd.prodkey) {
                // When the main product has no age parameter, the range falls back to "0-100".
                ageRange = if (sd.hasParam("a") == null) "0-100" else sd.getParam("a")?.paramrange
            }
            // Progress is read from user storage under "prodkey:" plus the key, defaulting to
            // empty.
            sd.progress = UserUtil.getString(this, "prodkey:" + sd.prodkey, "")
        }
        val details = prodsDetails
        // An empty list shows the input prompt and clears the tag. Otherwise the hint comes from
        // the first product's age range.
        if (details != null && details.size == 0) {
            calculate_age?.hint = "请输入年龄"
            calculate_age?.tag = null
        } else {
            val param = prodsDetails!![0].getParam("a")
            if (param == null) {
                calculate_age?.hint = "0-100"
            } else {
                calculate_age?.hint = param.paramrange
            }
        }
        // The adapter gets the final ageRange and agevalue, so this must follow the loop, and the
        // premium total is computed after that.
        itemAdapter?.updateData(prodsDetails, ageRange, agevalue)
        calculateTotalPremium()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun CloseEvent(event: CloseEvent) {
        // Only an "OK" message closes the screen. The handler runs on the main thread, as finish()
        // requires.
        if (event.msg == "OK") {
            finish()
        }
    }

    fun changeAge(cover: TextView, canCalfee: Boolean, sd: SprdsDetail, value: String, position: Int) {
        // The fee value is shown only when an age has been set and the fee can be calculated.
        // Otherwise a small dash placeholder is shown.
        if (changeAge) {
            if (canCalfee) {
                cover.textSize = 18f
                cover.setTextColor(Color.parseColor("#454545"))
                cover.text = value
            } else {
                cover.textSize = 12f
                cover.text = "— —"
            }
        } else {
            cover.textSize = 12f
            cover.text = "— —"
        }
    }

    fun changeFeename(param: List<Params>, tv: TextView, tv2: TextView?, pk: String) {
        var feeNameView = tv2
        // For the main product, the label goes to the shared everypremium view instead of tv2.
        if (pk == prodkey) {
            feeNameView = findViewById(R.id.everypremium)
        }
        // The first non-empty value containing "趸" sets the total-premium labels and stops.
        // Otherwise each pass resets them to first-premium, and an empty list leaves both labels
        // unchanged.
        for (i in 0 until param.size) {
            val params = param[i]
            if ("" != params.paramvalue) {
                val paramvalue = params.paramvalue
                // a single-premium product shows the total premium
                if (paramvalue.contains("趸")) {
                    tv.text = "总保费¥ "
                    feeNameView?.text = "总保费"
                    return
                }
            }
            tv.text = "首期保费¥ "
            feeNameView?.text = "首期保费"
        }
    }
}
