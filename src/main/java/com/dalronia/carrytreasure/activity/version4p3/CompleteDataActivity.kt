/*
 * Runs a paged profile form inside a view flipper: company, years of work, province and city, then
 * birth date, and finally sends the collected values through ServerApi.postSignedAction. Taps on
 * the company grid and the wheel pickers write straight into the activity's fields. When the
 * flipper reports a view count of 1, 2 or 3, that page's fields are copied into personInfo, which
 * is cached as JSON. onCreate reads the cache back to resume at the furthest saved page. The birth
 * wheels cascade: a year choice rebuilds the months, and the months rebuild the days, all bounded
 * by a fixed start date and today.
 */
package com.dalronia.carrytreasure.activity.version4p3

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jp.wheelview3d.WheelView3D
import com.dalronia.carrytreasure.activity.BaseLoginActivity
import com.dalronia.carrytreasure.adapter.version7.CompanyAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.City
import com.dalronia.carrytreasure.bean.Comp
import com.dalronia.carrytreasure.bean.Company
import com.dalronia.carrytreasure.bean.PSN02Info
import com.dalronia.carrytreasure.bean.Province
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyViewFlipper
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.AreaDataUtils
import unnamed.ClickUtils
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.OnItemClickListener
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.WheelAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

/**
 * Receives clicks for the back, next-step and mall buttons through onClick; all other listeners
 * are inline lambdas or anonymous objects.
 */
class CompleteDataActivity : BaseLoginActivity(), View.OnClickListener {

    /**
     * Draft that only ever receives compcode, compname, engagedyear, province and city here;
     * saveInfo builds its request from the fields below rather than from this object.
     */
    private var personInfo: PSN02Info? = null
    /**
     * Set by a grid tap and cleared by either tab; both compCode and compName must be non-empty
     * before page 0 can be left.
     */
    private var compCode: String? = ""
    private var compName: String? = ""
    /**
     * Holds the chosen option text itself, not its index into cyYearOptions.
     */
    private var engagedYear: String? = ""
    private var provinceCode: String? = ""
    private var cityCode: String? = ""
    /**
     * The three birth fields keep the wheel labels with their unit suffix; saveInfo strips the
     * suffixes when building the birthday string.
     */
    private var bornYear: String? = ""
    private var bornMonth: String? = ""
    private var bornDay: String? = ""
    private var fromSource: String? = ""
    private var spareAdapter: WheelAdapter? = null
    private var unusedAdapter: WheelAdapter? = null
    private var cyYearAdapter: WheelAdapter? = null
    private var provinceAdapter: WheelAdapter? = null
    private var cityAdapter: WheelAdapter? = null
    private var birthYearAdapter: WheelAdapter? = null
    private var birthMonthAdapter: WheelAdapter? = null
    private var birthDayAdapter: WheelAdapter? = null
    private var companyAdapter: CompanyAdapter? = null

    /**
     * birthCalendar is the fixed lower bound, currentCalendar is today parsed from a formatted
     * date, and selectedCalendar tracks what the birth wheels currently show.
     */
    private var birthCalendar: Calendar? = null
    private var currentCalendar: Calendar? = null
    private var selectedCalendar: Calendar? = null

    /**
     * Progress percentages for flipper pages 0 to 3; updateProgress indexes this list directly, so
     * the page index must stay in 0..3.
     */
    private val progressArr = arrayListOf(25, 55, 75, 100)
    private val cyYearOptions = listOf("1~3年", "3~5年", "5~10年", "10~15年", "15年以上")
    private var companies: List<Company>? = mutableListOf()
    private var provinces: List<Province>? = mutableListOf()
    /**
     * Maps a province name to its city names; it is filled in initProvinceWheels and read by
     * getCitiesOf.
     */
    private var cityMap: ConcurrentHashMap<String, List<String>>? = ConcurrentHashMap()

    /**
     * Backing lists for the birth wheels, rebuilt in place; they are cast to ArrayList when handed
     * to the adapters, which works because mutableListOf creates an ArrayList on the JVM.
     */
    private var yearItems: MutableList<String>? = mutableListOf()
    private var monthItems: MutableList<String>? = mutableListOf()
    private var dayItems: MutableList<String>? = mutableListOf()

    /**
     * Refills the city wheel with the picked province's names and resets it to index 0. The city
     * code is then taken from position 0 of that province's own list, so it matches the reset
     * wheel.
     */
    private fun onProvinceSelected(index: Int) {
        provinceCode = provinces?.get(index)?.citycode
        val cities = getCitiesOf(provinces?.get(index)?.cityname!!)
        if (cities.isEmpty()) {
            return
        }
        cityAdapter?.setItems(cities)
        findViewById<WheelView3D>(R.id.city).setCurrentItem(0)
        cityCode = provinces?.get(index)?.list?.get(0)?.citycode
    }

    /**
     * Finds the province whose code equals provinceCode, then takes the city at the same index the
     * wheel reported.
     */
    private fun onCitySelected(index: Int) {
        var cityCodes: List<City>? = arrayListOf()
        for (p in provinces!!) {
            if (provinceCode == p.citycode) {
                cityCodes = p.list
                break
            }
        }
        if (cityCodes != null && cityCodes.isEmpty()) {
            return
        }
        cityCode = cityCodes?.get(index)?.citycode
    }

    /**
     * Wires the views and builds every wheel with its default value, and only after that restores
     * any cached draft.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_completedata)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.next_step).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.toMall).setOnClickListener(this)
        findViewById<TextView>(R.id.title_tv).text = "完善个人资料领金币"
        // The "from" extra only affects the success text below.
        fromSource = intent?.getStringExtra("from");
        personInfo = PSN02Info()
        spareAdapter = WheelAdapter(this)
        unusedAdapter = WheelAdapter(this)
        cyYearAdapter = WheelAdapter(this)
        provinceAdapter = WheelAdapter(this)
        cityAdapter = WheelAdapter(this)

        birthYearAdapter = WheelAdapter(this)
        birthMonthAdapter = WheelAdapter(this)
        birthDayAdapter = WheelAdapter(this)

        //1.所属企业
        companyAdapter = CompanyAdapter(this,
            object : OnItemClickListener {
                override fun onItemClick(position: Int, data: Any) {
                    val comp = data as Comp
                    compCode = comp.compcode
                    compName = comp.compname
                    companyAdapter?.selectCompany(compCode)
                    // For these two codes the grid's name is dropped and the free-text field is
                    // shown, so the user must type a name; page 0 refuses to advance while
                    // compName is empty.
                    if("BX00000QT" == compCode || "ZJ00000QT" == compCode){
                        compName = ""
                        findViewById<BorderLinearLayout>(R.id.input_layout).visibility = View.VISIBLE
                    }else{
                        findViewById<BorderLinearLayout>(R.id.input_layout).visibility = View.GONE
                    }
                }
            }
        )
        // Lays the company list out as a three-column grid; the decoration below relies on that
        // column count.
        RecyclerViewBinder.initGrid(
            this,
            findViewById(R.id.recycler_company),
            companyAdapter,
            3
        )
        findViewById<RecyclerView>(R.id.recycler_company).addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the middle column (positions 1, 4, 7 and so on) gets 7 dp on each side,
                // which opens the two gaps between three columns. Every item gets 7 dp below it.
                if(parent.getChildAdapterPosition(view)%3==1){
                    outRect.left = DensityUtil.dp2px(this@CompleteDataActivity,7f)
                    outRect.right = DensityUtil.dp2px(this@CompleteDataActivity,7f)
                }else{
                    outRect.left = 0
                    outRect.right = 0
                }
                outRect.bottom = DensityUtil.dp2px(this@CompleteDataActivity,7f)
            }
        })
        loadCompanies()
        initYearWheel()

        //3.所在省市
        initProvinceWheels()
        //4.生日信息
        initBirthDate()

        // Starts on page 0: the step text shows "1" and the bar shows 25.
        updateProgress(0)

        // The extra phrase is appended only when fromSource equals "growth".
        var tipsStr = "恭喜你获得500金币"
        if("growth" == fromSource) {
            val salesStr = "和生日大礼包"
            tipsStr = tipsStr + salesStr
        }
        findViewById<TextView>(R.id.success_tips).setText(tipsStr)

        // Each case stores the fields that the page just left has settled, and saves the whole
        // draft again; count 3 also relabels the next button for the last page.
        findViewById<MyViewFlipper>(R.id.step_flipper).setOnViewCountListeners(object : MyViewFlipper.OnViewCountListener {
            override fun onViewCountChanged(viewCount: Int) {
                when (viewCount) {
                    1 -> {
                        personInfo?.compcode = compCode
                        personInfo?.compname = compName
                        val info = JsonParser.toJson(personInfo!!)
                        AppCacheStore.saveCompleteData(info)
                    }
                    2 -> {
                        personInfo?.engagedyear = engagedYear
                        val info = JsonParser.toJson(personInfo!!)
                        AppCacheStore.saveCompleteData(info)
                    }
                    3 -> {
                        findViewById<BorderTextView>(R.id.next_step).text = "完成"
                        personInfo?.province = provinceCode
                        personInfo?.city = cityCode
                        val info = JsonParser.toJson(personInfo!!)
                        AppCacheStore.saveCompleteData(info)
                    }
                }
            }
        })
        // Must run after the init calls above, because they write default values (for example
        // engagedYear = first option) that would otherwise overwrite the restored ones. The three
        // checks run in order, so the flipper ends on the furthest saved page. For example, a
        // cache with compcode and engagedyear but no province lands on page 2 with progress 75.
        val infoCache = AppCacheStore.getCompleteData()
        if (!StringUtils.isEmptyOrNull(infoCache)) {
            val info = JsonParser.fromJson(infoCache, PSN02Info::class.java)
            if (!StringUtils.isEmptyOrNull(info?.compcode)) {
                compName = info?.compname
                compCode = info?.compcode
                findViewById<MyViewFlipper>(R.id.step_flipper)?.displayedChild = 1
                updateProgress(findViewById<MyViewFlipper>(R.id.step_flipper)?.displayedChild!!)
            }
            if (!StringUtils.isEmptyOrNull(info?.engagedyear)) {
                engagedYear = info?.engagedyear
                findViewById<MyViewFlipper>(R.id.step_flipper)?.displayedChild = 2
                updateProgress(findViewById<MyViewFlipper>(R.id.step_flipper)?.displayedChild!!)
            }
            if (!StringUtils.isEmptyOrNull(info?.province)) {
                provinceCode = info?.province
                cityCode = info?.city
                findViewById<MyViewFlipper>(R.id.step_flipper)?.displayedChild = 3
                updateProgress(findViewById<MyViewFlipper>(R.id.step_flipper)?.displayedChild!!)
            }
        }

    }

    /**
     * Fixes the lower bound at 1920-01-01 and fills the year list from that year through the
     * current year inclusive. Because the bound is January 1, the first month list is 01月 to 12月
     * and the first day list runs to January's maximum of 31.
     */
    private fun initBirthDate() {
        birthCalendar = Calendar.getInstance()
        birthCalendar?.setTime(DateUtil.parseDate("1920-01-01", "yyyy-MM-dd"))
        selectedCalendar = Calendar.getInstance()
        selectedCalendar?.time = birthCalendar?.time!!
        val current = DateUtil.formatNow("yyyy-MM-dd");
        currentCalendar = Calendar.getInstance()
        currentCalendar?.setTime(DateUtil.parseDate(current, "yyyy-MM-dd"))
        findViewById<WheelView3D>(R.id.birth_year).setAdapter(birthYearAdapter)
        findViewById<WheelView3D>(R.id.birth_month).setAdapter(birthMonthAdapter)
        findViewById<WheelView3D>(R.id.birth_day).setAdapter(birthDayAdapter)

        val currentYear = currentCalendar!!.get(Calendar.YEAR)
        val startYear = birthCalendar!!.get(Calendar.YEAR)
        yearItems?.clear()
        for (y in startYear..currentYear) {
            yearItems?.add(y.toString() + "年")
        }
        monthItems?.clear()
        val startMonth = birthCalendar!!.get(Calendar.MONTH) + 1
        for (m in startMonth..12) {
            monthItems?.add(twoDigit(m) + "月")
        }
        var startDay = birthCalendar!!.get(Calendar.DAY_OF_MONTH)
        dayItems?.clear()
        for (d in startDay..birthCalendar!!.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            dayItems?.add(twoDigit(d) + "日")
        }

        birthYearAdapter?.setItems(yearItems as ArrayList<String>)
        // The year wheel starts at index 0, so bornYear starts as the earliest year.
        bornYear = yearItems?.get(0)
        findViewById<WheelView3D>(R.id.birth_year).setCurrentItem(0)
        findViewById<WheelView3D>(R.id.birth_year).setOnItemSelectedListener { index -> onBirthYearSelected(index) }
        // Both helpers push the lists into their adapters, reset the wheels to index 0, and
        // register the selection listeners.
        updateBirthMonthWheel()
        updateBirthDayWheel()
    }

    /**
     * Rebuilds the day list for selectedCalendar's year and month. If the month is the bound's own
     * month, days start at the bound's day. If it is today's month, days end at today. Otherwise
     * days run 1 to the month's real length, so February gives 28 or 29 depending on the year held
     * in selectedCalendar.
     */
    private fun updateDays() {
        dayItems?.clear()
        val selectedYear = selectedCalendar?.get(Calendar.YEAR)
        val selectedMonth = selectedCalendar!!.get(Calendar.MONTH) + 1
        val startYear = birthCalendar!!.get(Calendar.YEAR)
        val startMonth = birthCalendar!!.get(Calendar.MONTH) + 1

        if (selectedYear != startYear || selectedMonth != startMonth) {
            if (selectedYear == currentCalendar?.get(Calendar.YEAR) && selectedMonth == currentCalendar!!.get(
                    Calendar.MONTH
                ) + 1
            ) {
                for (d in 1..currentCalendar!!.get(Calendar.DAY_OF_MONTH)) {
                    dayItems?.add(twoDigit(d) + "日")
                }
            } else {
                for (d in 1..selectedCalendar!!.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    dayItems?.add(twoDigit(d) + "日")
                }
            }
        } else {
            val startDay = birthCalendar!!.get(Calendar.DAY_OF_MONTH)
            for (d in startDay..selectedCalendar!!.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                dayItems?.add(twoDigit(d) + "日")
            }
        }
        // The day wheel resets to index 0, so the calendar's day is moved to the first listed day
        // to keep the two in step.
        updateBirthDayWheel()

        selectedCalendar?.set(
            Calendar.DAY_OF_MONTH,
            dayItems?.get(0)?.replace("日", "")!!.toInt()
        )
    }

    /**
     * Maps a page index to the step label and bar value; for example, index 2 shows "3" and
     * progress 75.
     */
    private fun updateProgress(index: Int) {
        val progress = progressArr[index]
        findViewById<TextView>(R.id.tv_step).text = (index + 1).toString()
        findViewById<ProgressBar>(R.id.mystep_myprogress).progress = progress
    }

    /**
     * Rebuilds the month list for the selected year. The bound's year starts at the bound's month.
     * The current year stops at the current month, so months later this year are never offered.
     * Any other year lists all 12.
     */
    private fun updateBirthMonths() {
        monthItems?.clear()
        val selectedYear = selectedCalendar?.get(Calendar.YEAR)
        val startYear = birthCalendar!!.get(Calendar.YEAR)

        if (selectedYear != startYear) {
            if (selectedYear == currentCalendar?.get(Calendar.YEAR)) {
                for (m in 1..currentCalendar!!.get(Calendar.MONTH) + 1) {
                    monthItems?.add(twoDigit(m) + "月")
                }
            } else {
                for (m in 1..12) {
                    monthItems?.add(twoDigit(m) + "月")
                }
            }
        } else {
            val startMonth = birthCalendar!!.get(Calendar.MONTH) + 1
            for (m in startMonth..12) {
                monthItems?.add(twoDigit(m) + "月")
            }
        }
        updateBirthMonthWheel()

        // Calendar months are zero-based, so the label "01月" becomes 0.
        selectedCalendar?.set(
            Calendar.MONTH,
            monthItems?.get(0)?.replace("月", "")!!.toInt() - 1
        )

        // Days are rebuilt 90 ms later, posted on the month wheel, after the month reset above has
        // been applied.
        findViewById<WheelView3D>(R.id.birth_month).postDelayed(
            {
                updateDays()
            } ,90)
    }

    private fun onBirthYearSelected(index: Int) {
        bornYear = yearItems?.get(index)
        // Strips the 年 suffix to get the numeric year; the months and then the days cascade from
        // here.
        selectedCalendar?.set(Calendar.YEAR, bornYear?.replace("年", "")!!.toInt())
        updateBirthMonths()
    }

    fun onBirthMonthSelected(index: Int) {
        bornMonth = monthItems?.get(index)
        // The day is set to 1 before the month changes. Otherwise a lenient Calendar holding day
        // 31 would roll a switch to a shorter month into the next month.
        selectedCalendar?.set(Calendar.DAY_OF_MONTH, 1)
        selectedCalendar?.set(Calendar.MONTH, bornMonth?.replace("月", "")!!.toInt() - 1)
        updateDays()
    }

    /**
     * Resets bornDay to the first listed day and registers the listener again on each rebuild.
     */
    private fun updateBirthDayWheel() {
        birthDayAdapter?.setItems(dayItems as ArrayList<String>)
        bornDay = dayItems?.get(0)
        findViewById<WheelView3D>(R.id.birth_day).setCurrentItem(0)
        findViewById<WheelView3D>(R.id.birth_day).setOnItemSelectedListener { index ->
            onBirthDaySelected(index)
        }
    }

    private fun updateBirthMonthWheel() {
        birthMonthAdapter?.setItems(monthItems as ArrayList<String>)
        findViewById<WheelView3D>(R.id.birth_month).setCurrentItem(0)
        bornMonth = monthItems?.get(0)
        findViewById<WheelView3D>(R.id.birth_month).setOnItemSelectedListener { index ->
            onBirthMonthSelected(index)
        }
    }

    private fun onBirthDaySelected(index: Int) {
        bornDay = dayItems?.get(index)
    }

    /**
     * Zero-pads to two digits, so 7 becomes "07" and 12 stays "12"; month and day labels therefore
     * always have two digits.
     */
    private fun twoDigit(num: Int): String = if (num < 10) "0$num" else num.toString()

    /**
     * Reads the shared JSON under key "Common" in the "Commonality" store. If it is empty, the
     * grid stays empty and the tabs, text field and clear button get no listeners.
     */
    private fun loadCompanies() {
        val mmkv = MmkvHelper.getMmkv("Commonality")
        val json = mmkv?.decodeString("Common", "")
        if (!StringUtils.isEmptyOrNull(json)) {

            // 所属企业数据加载
            companies = AreaDataUtils.parseCompanies(json)
            companyAdapter?.setData(getCompaniesByType("0001").toMutableList())
            // Both tabs clear any current choice, restyle the two tab labels, and reload the grid:
            // this one with type "0001", the other with type "0002".
            findViewById<ConstraintLayout>(R.id.cl_bx).setOnClickListener { v ->
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                compCode = ""
                compName = ""
                findViewById<TextView>(R.id.tv_bx).setTextColor(Color.parseColor("#4a4ed8"));
                findViewById<TextView>(R.id.tv_bx).typeface = (Typeface.DEFAULT_BOLD); // 加粗
                findViewById<TextView>(R.id.tv_bx).textSize = (17f) // 加大

                findViewById<View>(R.id.tv_bx_line).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_zj).setTextColor(Color.parseColor("#999999"));
                findViewById<TextView>(R.id.tv_zj).typeface = (Typeface.DEFAULT); // 取消加粗
                findViewById<TextView>(R.id.tv_zj).textSize = (15f) // 恢复原始字号
                findViewById<View>(R.id.tv_zj_line).visibility = View.GONE
                companyAdapter?.setData(getCompaniesByType("0001").toMutableList())
            }
            findViewById<ConstraintLayout>(R.id.cl_zj).setOnClickListener { v ->
                compCode = ""
                compName = ""
                findViewById<TextView>(R.id.tv_bx).setTextColor(Color.parseColor("#999999"));
                findViewById<TextView>(R.id.tv_bx).typeface = (Typeface.DEFAULT); // 取消加粗
                findViewById<TextView>(R.id.tv_bx).textSize = (15f) // 恢复原始字号
                findViewById<View>(R.id.tv_bx_line).visibility = View.GONE

                findViewById<TextView>(R.id.tv_zj).setTextColor(Color.parseColor("#4a4ed8"));
                findViewById<TextView>(R.id.tv_zj).typeface = (Typeface.DEFAULT_BOLD); // 加粗
                findViewById<TextView>(R.id.tv_zj).textSize = (17f) // 加大

                findViewById<View>(R.id.tv_zj_line).visibility = View.VISIBLE
                companyAdapter?.setData(getCompaniesByType("0002").toMutableList())
            }
            findViewById<EditText>(R.id.input_compname).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                // The clear icon is hidden only when the trimmed text is empty; compName follows
                // the trimmed input on every keystroke.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    var name = s?.toString()?.let { it ->
                        it.trim() }
                    if (name != null && name.isEmpty()) {
                        findViewById<ImageView>(R.id.iv_wiper).visibility = View.GONE
                    } else {
                        findViewById<ImageView>(R.id.iv_wiper).visibility = View.VISIBLE
                    }
                    compName = name
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
            findViewById<ImageView>(R.id.iv_wiper).setOnClickListener { v -> clearCompanyName(v) }
        }
    }

    /**
     * Empties the typed name and hides the clear icon; compName is reset here as well as through
     * the text watcher.
     */
    private fun clearCompanyName(view: View) {
        findViewById<EditText>(R.id.input_compname).setText("");
        compName = ""
        findViewById<ImageView>(R.id.iv_wiper).visibility = View.GONE
    }

    /**
     * Returns a copy of the province's city names so the adapter never holds the map's own list;
     * the name must be a key in cityMap.
     */
    private fun getCitiesOf(province: String): List<String> {
        val cities = cityMap?.get(province)
        val list = mutableListOf<String>()
        list.addAll(cities!!)
        return list
    }

    /**
     * Uses only the first group whose typecode matches and returns an empty list if none does.
     * Each Comp is marked "N" in place, so a selection made earlier in that group is cleared when
     * the list is shown again.
     */
    private fun getCompaniesByType(type: String): List<Comp> {
        val comps = mutableListOf<Comp>()
        for (cp in companies!!) {
            if (cp.typecode == type) {
                for (item in cp.comp) {
                    item.ifselect = "N"
                    comps.add(item)
                }
                break
            }
        }
        return comps
    }

    /**
     * Collects the city names of the province at the given index, in list order, so wheel
     * positions line up with that province's city list.
     */
    private fun getCityNames(index: Int): List<String> {
        val cities = mutableListOf<String>()
        for (j in 0 until provinces?.get(index)?.list?.size!!) {
            cities.add(provinces?.get(index)?.list?.get(j)?.cityname!!)
        }
        return cities
    }

    /**
     * A fast repeat click is ignored before any button is handled.
     */
    override fun onClick(view: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.btn_back -> finish()
            R.id.next_step -> {
                // On the flipper's last child the data is sent; on any earlier page the flipper
                // advances, after the page-0 company checks have passed.
                if (findViewById<MyViewFlipper>(R.id.step_flipper).displayedChild
                    == findViewById<MyViewFlipper>(R.id.step_flipper).childCount - 1) {
                    saveInfo()
                } else {
                    if (findViewById<MyViewFlipper>(R.id.step_flipper).displayedChild == 0) {
                        if (StringUtils.isEmptyOrNull(compCode)) {
                            ToastUtils.showToast("请选择所属公司");
                            return
                        }
                        if (StringUtils.isEmptyOrNull(compName)) {
                            ToastUtils.showToast("请填写公司名称");
                            return
                        }
                    }
                    findViewById<MyViewFlipper>(R.id.step_flipper).showNext()
                    updateProgress(findViewById<MyViewFlipper>(R.id.step_flipper).displayedChild)
                }
            }
            R.id.toMall -> {
                finish()
            }
        }
    }

    /**
     * Shows the loading dialog and builds the request from the activity fields. The birthday is
     * made by stripping the suffixes and joining the parts with hyphens, so the year label plus
     * labels such as "05月" and "07日" give year-05-07.
     */
    private fun saveInfo() {
        showLoadingDialog()
        val obj = JSONObject()
        obj.put("userid", getUserid())
        obj.put("compcode", compCode)
        obj.put("compname", compName)
        obj.put("job", "")
        obj.put("engagedyear", engagedYear)
        obj.put("province", provinceCode)
        obj.put("city", cityCode)
        obj.put("bornyear", bornYear)
        obj.put(
            "birthday",
            bornYear?.replace("年", "") + "-" + bornMonth?.replace(
                "月",
                ""
            ) + "-" + bornDay?.replace("日", "")
        )
        ServerApi.postSignedAction(
            "course-33",
            this,
            obj.toString(),
            object : ResponseCallback {
                // An empty response is ignored. Status "0" clears the cached draft, so the next
                // launch starts at page 0, and shows the success page. Any other status shows the
                // server's message.
                override fun onSuccess(response: String?) {
                    cancelLoadingDialog()
                    if (StringUtils.isEmptyOrNull(response)) {
                        return
                    }
                    val re = JsonParser.fromJson(response, BaseInfo::class.java)
                    if ("0" == re?.status) {
                        AppCacheStore.saveCompleteData("");
                        findViewById<LinearLayout>(R.id.successPage).visibility = View.VISIBLE
                    } else {
                        re?.msg?.let { ToastUtils.showToast(it) }
                    }
                }

                // A failed request only closes the loading dialog, so the user stays on the last
                // page and can tap again.
                override fun onFailure(message: String?) {
                    cancelLoadingDialog()
                }

            })
    }

    /**
     * engagedYear defaults to the first option so that page 1 has a value even if the wheel is
     * never moved.
     */
    private fun initYearWheel() {
        cyYearAdapter?.setItems(cyYearOptions)
        findViewById<WheelView3D>(R.id.cy_year).setAdapter(cyYearAdapter)
        engagedYear = cyYearOptions[0]
        findViewById<WheelView3D>(R.id.cy_year).setOnItemSelectedListener { index ->
            engagedYear = cyYearOptions[index]
        }
    }

    /**
     * Reads the same MMKV JSON as loadCompanies and builds the province name list and cityMap in
     * one pass. The first province and its first city are preselected; if that province has no
     * cities, cityCode keeps its previous value.
     */
    private fun initProvinceWheels() {
        val mmkv = MmkvHelper.getMmkv("Commonality")
        val json = mmkv?.decodeString("Common", "")
        if (!StringUtils.isEmptyOrNull(json)) {
            // 省市数据加载
            provinces = AreaDataUtils.parseProvinces(json)
            val provinceNames = mutableListOf<String>()
            for (i in provinces?.indices!!) {
                provinceNames.add(provinces?.get(i)?.cityname!!)
                cityMap?.put(provinces?.get(i)?.cityname!!, getCityNames(i))
            }
            provinceAdapter?.setItems(provinceNames)
            findViewById<WheelView3D>(R.id.province).setAdapter(provinceAdapter)
            cityAdapter?.setItems(getCitiesOf(provinces?.get(0)?.cityname!!))
            findViewById<WheelView3D>(R.id.city).setAdapter(cityAdapter)
            provinceCode = provinces?.get(0)?.citycode
            cityCode = provinces?.get(0)?.list?.getOrNull(0)?.citycode ?: cityCode

            findViewById<WheelView3D>(R.id.province).setOnItemSelectedListener { index ->
                onProvinceSelected(index)
            }
            findViewById<WheelView3D>(R.id.city).setOnItemSelectedListener { index ->
                onCitySelected(index)
            }
        }
    }
}
