/*
 * Collects a date range and an email address, then posts them to the server as a signed JSON
 * request. Tapping time_layout opens filter_layout, where a preset from the grid or two dates
 * picked with TimeSelector fill the shared startTime and endTime fields. commit() reads those
 * fields together with the email text. Any path that never sets the fields, a reset, or preset 0
 * sends both as empty strings. The email is checked before commit() runs, and the date order is
 * checked only when the manual dates are confirmed.
 */
package com.dalronia.carrytreasure.activity.version4

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyGridView
import com.dalronia.saleshelper.R
import java.text.SimpleDateFormat
import org.feezu.liuli.timeselector.TimeSelector
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.DateUtil
import unnamed.FilterAdapter
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class MoreDataActivity : BaseActivity(), View.OnClickListener {

    /**
     * Grid position of the last chosen preset; set back to 0 by the reset button.
     */
    private var selectedFilter = 0
    private var filterAdapter: FilterAdapter? = null

    // 选择的开始日期，可能为空
    private var startTime = ""
    // 选择的结束日期，可能为空
    private var endTime = ""
    /**
     * Replaced by a new picker on each tap of a date field, so it only ever refers to the most
     * recent dialog.
     */
    private var timeSelector: TimeSelector? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView( R.layout.activity_moredata)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.comfirm_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.time_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.filter_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.filter_comfirm).setOnClickListener(this)
        findViewById<TextView>(R.id.filter_start_date).setOnClickListener(this)
        findViewById<TextView>(R.id.filter_end_date).setOnClickListener(this)
        findViewById<View>(R.id.emptyView).setOnClickListener(this)

        findViewById<TextView>(R.id.title_tv).text = "更多数据"

        // 初始化筛选适配器
        filterAdapter = FilterAdapter(this)
        val gridView = findViewById<MyGridView>(R.id.gridView)
        gridView.adapter = filterAdapter
        // Forwards each grid tap to onFilterSelected, which updates the label, closes the panel
        // and sets the range in one step.
        gridView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                onFilterSelected(parent, view, position, id)
            }
    }



    /**
     * 不限、7天、1个月、3个月、1年
     */
    fun onFilterSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only this index, the grid highlight and time_tv change here. The manual
        // filter_start_date and filter_end_date views keep whatever they showed before.
        selectedFilter = position

        filterAdapter?.selectIndex(position)

        findViewById<TextView>(R.id.time_tv).text = filterAdapter?.getLabel(position)

        // 关闭筛选
        findViewById<LinearLayout>(R.id.filter_layout).visibility = View.GONE

        // Each position maps to a fixed span ending today in yyyy-MM-dd form. For example,
        // position 2 takes startTime from DateUtil.getDateAfterDays(30). Position 0 clears both
        // bounds, and a position outside 0 to 4 leaves the previous values untouched.
        when (position) {
            0 -> {
                startTime = ""
                endTime = ""
            }
            1 -> {
                startTime = DateUtil.getDateAfterDays(7)
                endTime = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd")
            }
            2 -> {
                startTime = DateUtil.getDateAfterDays(30)
                endTime = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd")
            }
            3 -> {
                startTime = DateUtil.getDateAfterMonths(3)
                endTime = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd")
            }
            4 -> {
                startTime = DateUtil.getDateAfterMonths(12)
                endTime = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd")
            }
        }

    }

    //发送数据
    fun commit(){
        // Empty startTime and endTime are sent as empty strings, not omitted, when no range was
        // chosen.
        val jsonObject = JSONObject()
        jsonObject.put("userid",userid)
        jsonObject.put("starttime",startTime)
        jsonObject.put("endtime",endTime)
        jsonObject.put("emailaddress",findViewById<EditText>(R.id.email_edit).text.toString())
        ServerApi.postSignedAction("livenew-147",this,jsonObject.toString(), object : ResponseCallback{
            override fun onSuccess(s: String?) {
                // An empty or null body counts as a failed submit, and the activity stays open.
                if (StringUtils.isEmptyOrNull(s)) {
                    ToastUtils.show("提交失败")
                } else {

                    // Parsed into BaseInfo only for its status and msg fields.
                    val baseInfo = JsonParser.fromJson(s, BaseInfo::class.java)
                    // A status of "0" is the only success case; any other status, or a body that
                    // parses to null, falls through to the message toast.
                    if ("0" == baseInfo?.status) {
                        ToastUtils.show("提交成功")
                        finish()
                    } else {
                        ToastUtils.show(baseInfo?.msg ?: "提交失败")
                    }
                }
            }

            // A transport failure produces no toast and leaves the form as it is.
            override fun onFailure(s: String?) {
            }

        })
    }


    /**
     * The first back press only hides an open filter panel; a second press leaves the activity.
     */
    override fun onBackPressed() {
        // 如果筛选打开了，则关闭筛选
        if (findViewById<LinearLayout>(R.id.filter_layout).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.filter_layout).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // A click that ClickUtils.isFastClick() rejects is dropped entirely, including back and
        // confirm buttons.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.filter_start_date -> {
                // 选择日期
                timeSelector = TimeSelector(this, {
                    onStartDatePicked(
                        it
                    )
                }, "2015-01-01 00:00", "${DateUtil.getYear()}-${DateUtil.getMonth()}-${DateUtil.getDay()} 23:59",  { onStartPickerCancel() })
                timeSelector?.let {
                    // 标题
                    it.setTitle("开始时间")
                    it.setCanceledOnTouchOutside(true)
                    // 选择模式
                    it.setMode(TimeSelector.MODE.YMD)
                    it.setIsLoop(false)
                    it.show()
                    // Called after show() and presets the wheel to the current minute, so the
                    // picker opens on today.
                    it.setSelectedTime(DateUtil.getNowFormatted("yyyy-MM-dd HH:mm"))
                }
            }
            R.id.filter_end_date->{
                // 选择日期
                timeSelector = TimeSelector(this, {
                    onEndDatePicked(
                        it
                    )
                }, "2015-01-01 00:00", "${DateUtil.getYear()}-${DateUtil.getMonth()}-${DateUtil.getDay()} 23:59",  { onEndPickerCancel() })
                timeSelector?.let {
                    // 标题
                    it.setTitle("结束时间")
                    it.setCanceledOnTouchOutside(true)
                    // 选择模式
                    it.setMode(TimeSelector.MODE.YMD)
                    it.setIsLoop(false)
                    it.show()
                    it.setSelectedTime(DateUtil.getNowFormatted("yyyy-MM-dd HH:mm"))
                }
            }
            R.id.emptyView->{
                findViewById<LinearLayout>(R.id.filter_layout).visibility = View.GONE
            }

            // Clears the shared range and both manual date views but leaves the panel open. The
            // time_tv label still shows the previous choice.
            R.id.filter_reset->{ /** 重置**/
                // 默认是无限制
                selectedFilter = 0

                filterAdapter?.selectIndex(0)

                startTime = ""
                endTime = ""

                findViewById<TextView>(R.id.filter_start_date).text = ""

                findViewById<TextView>(R.id.filter_end_date).text = ""
            }
            // Both dates must be present, and start must not be after end. Because after() is
            // strict, an equal start and end pass. A start one day later than the end is rejected
            // with a toast.
            R.id.filter_comfirm->{
                // 加入日期判断
                val start = findViewById<TextView>(R.id.filter_start_date).text.toString()
                val end = findViewById<TextView>(R.id.filter_end_date).text.toString()
                if (StringUtils.isEmptyOrNull(start)) {
                    ToastUtils.show("请选择开始日期")
                } else if (StringUtils.isEmptyOrNull(end)) {
                    ToastUtils.show("请选择结束日期")
                } else if (SimpleDateFormat("yyyy-MM-dd").parse(start)
                    .after(SimpleDateFormat("yyyy-MM-dd").parse(end))
                ) {
                    ToastUtils.show("开始时间不能晚于结束时间")
                } else {
                    // 关闭筛选
                    findViewById<LinearLayout>(R.id.filter_layout).visibility = View.GONE

                    // Re-reads the views rather than reusing start and end, with the same result,
                    // since nothing changes them in between.
                    startTime = findViewById<TextView>(R.id.filter_start_date).text.toString()
                    endTime = findViewById<TextView>(R.id.filter_end_date).text.toString()

                    // Shows the range as start, then 至, then end.
                    findViewById<TextView>(R.id.time_tv).text = "$startTime" + "至" + endTime
                }
            }

            R.id.time_layout->{
                KeyboardUtils.hideKeyboard(this)
                findViewById<LinearLayout>(R.id.filter_layout).visibility = View.VISIBLE
            }

            R.id.comfirm_btn->{
                // An empty address and a malformed one get different messages. commit() runs only
                // after both checks pass.
                if (StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.email_edit).text.toString())){
                    ToastUtils.show("请输入邮箱地址")
                }else if (!StringUtils.isEmail(findViewById<EditText>(R.id.email_edit).text.toString())){
                    ToastUtils.show("请输入正确的邮箱地址")
                }else{
                    KeyboardUtils.hideKeyboard(this)
                    commit()
                }
            }
            R.id.btn_back->{
                KeyboardUtils.hideKeyboard(this)
                // Same panel-first rule as onBackPressed, but finish() is called directly instead
                // of the default back handling.
                if (findViewById<LinearLayout>(R.id.filter_layout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.filter_layout).visibility = View.GONE
                } else {
                    finish()
                }
            }

        }
    }

    private fun onStartDatePicked(time: String) {
        // The picker returns a date with a time part. It is reduced to yyyy-MM-dd, the form that
        // filter_comfirm parses and sends.
        findViewById<TextView>(R.id.filter_start_date).text = DateUtil.parseAndFormat(time, "yyyy-MM-dd")
    }

    /**
     * Cancelling keeps whatever start date was already shown.
     */
    private fun onStartPickerCancel() {}

    private fun onEndDatePicked(time: String) {
        // Same trimming as onStartDatePicked, applied to the end field.
        findViewById<TextView>(R.id.filter_end_date).text = DateUtil.parseAndFormat(time, "yyyy-MM-dd")
    }

    /**
     * Cancelling keeps the previously shown end date.
     */
    private fun onEndPickerCancel() {}
}
