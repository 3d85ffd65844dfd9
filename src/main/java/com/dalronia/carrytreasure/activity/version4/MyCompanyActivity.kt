/*
 * Shows the user's earnings and invitation summary on a screen with two pages, a profit page and
 * an invite page. init sends users without a userid to login; for everyone else it wires the click
 * handlers, the ViewPager, and a year-month picker. initData fills the header totals from one
 * request. The activity keeps each page's filter state as a category index and a time string. The
 * filter labels open a FilterPopup built from the current page's options, and a chosen item
 * updates that state, the label, and the visible fragment through applyFilter.
 */
package com.dalronia.carrytreasure.activity.version4

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.BannerDetialsActivity
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.adapter.community.OtherPersonPageAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.MyCompanyBean
import com.dalronia.carrytreasure.fragment.version4.InviteFragment
import com.dalronia.carrytreasure.fragment.version4.ProfitFragment
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_mycompany.*

import org.feezu.liuli.timeselector.TimeFilterSelector
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import kotlin.math.abs

import unnamed.DateUtil
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil

class MyCompanyActivity : MyBaseActivity() ,View.OnClickListener{

    /**
     * Created in init and opened from the second time option of either popup; its result is stored
     * for whichever page is current when the user confirms.
     */
    private var timeSelector: TimeFilterSelector? = null

    /**
     * Used as top padding for top_layout, because init hides the standard header.
     */
    private var statusBarHeight = 0

    private lateinit var offsetListener: OffsetListener

    /**
     * Both fragment references are kept so that filter changes can be pushed into them with
     * applyFilter.
     */
    private var profitFragment: ProfitFragment? = null
    private var inviteFragment: InviteFragment? = null

    private var pagerAdapter: OtherPersonPageAdapter? = null

    /**
     * A new popup is created on every filter label click, so this always holds the most recent
     * one.
     */
    private var filterPopup: FilterPopup? = null
    /**
     * Each position in this list is the value stored, as a string, in profitIndex; the left filter
     * label shows the entry at that index.
     */
    private val profitOptions: List<String> = listOf("总收益", "课程收益", "VIP收益")
    private val inviteOptions: List<String> = listOf("总人数", "购课人数", "购VIP人数","付费人数")
    private val timeOptions: List<String> = listOf("所有时间","其他时间")
    /**
     * setLeft parses this with toInt and indexes profitOptions, so it must stay a valid index from
     * 0 to 2; fillItems compares it against i.toString().
     */
    private var profitIndex = "0"
    /**
     * Empty means no time filter, and the label then shows the first time option; otherwise it
     * holds the string returned by the time picker.
     */
    private var profitTime = ""
    /**
     * Same rules as profitIndex, but for inviteOptions, so the valid range is 0 to 3.
     */
    private var inviteIndex = "0"
    private var inviteTime = ""

    /**
     * Set from the summary response; clicking me_title only opens the page when this is non-empty.
     */
    private var ruleUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_mycompany)
    }

    override fun init() {
        // The login check runs first; finish plus return keeps the rest of init from touching
        // views on a screen that is closing.
        if (StringUtils.isEmpty(userid)) {
            var data = LoginData()
            data.toNext = "mycompany"
            startActivity<ELoginActivity>("loginData" to data)
            finish()
            return
        }
        setHeaderViewGone(true)
        statusBarHeight = DensityUtils.getStatusBarHeight(this)
        top_layout.setPadding(0,statusBarHeight,0,0)
        top_back.setOnClickListener(this)
        more_data.setOnClickListener(this)
        left_layout.setOnClickListener(this)
        right_layout.setOnClickListener(this)
        filter_left_tv.setOnClickListener(this)
        filter_right_tv.setOnClickListener(this)
        me_title.setOnClickListener(this)

        // The order of fragments fixes the page indexes: 0 is profit and 1 is invite, and every
        // currentItem == 0 check in this class relies on that.
        val fragments = ArrayList<Fragment>()
        profitFragment = ProfitFragment()
        inviteFragment = InviteFragment()
        fragments.add(profitFragment!!)
        fragments.add(inviteFragment!!)
        pagerAdapter = OtherPersonPageAdapter(supportFragmentManager, fragments)
        viewpager?.adapter = pagerAdapter
        // With a limit of 2, both pages stay alive, so filters applied to the hidden fragment are
        // not lost.
        viewpager?.offscreenPageLimit = 2
        offsetListener = OffsetListener()
        appbarlayout.addOnOffsetChangedListener(offsetListener)
        viewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Restyles the tabs and restores the filter labels whenever the user swipes to the
            // other page.
            override fun onPageSelected(position: Int) {
                if(position == 0){
                    setLeft()
                }else{
                    setRight()
                }
            }

        })
        val onTimeSelector: TimeFilterSelector.ResultHandler = object : TimeFilterSelector.ResultHandler {
            override fun handle(s: String) {
                // The picker is shared, so the current page decides which time field receives the
                // result; the right label then shows the raw picked string.
                if(viewpager.currentItem == 0){
                    profitTime = s
                    profitFragment?.applyFilter(profitIndex,profitTime)
                }else {
                    inviteTime = s
                    inviteFragment?.applyFilter(inviteIndex,inviteTime)
                }
                val titleTv = findViewById<View>(R.id.filter_right_tv) as BorderTextView
                titleTv.text = s
            }
        }
        val dismissCallback: TimeFilterSelector.CancelHandler = object : TimeFilterSelector.CancelHandler {
            override fun onCancel() {
            }
        }

        //可选时间截止到今天 23:59
        val defaultDate: String = DateUtil.getYear().toString() + "-" + DateUtil.getMonth() + "-" + DateUtil.getDay() + " 23:59"


        timeSelector = TimeFilterSelector(this, onTimeSelector,"2015-01-01 00:00", defaultDate, dismissCallback)
        timeSelector?.setTitle("选择时间")
        timeSelector?.setCanceledOnTouchOutside(true)
        // Year-month mode without looping, so only year and month are chosen.
        timeSelector?.setMode(TimeFilterSelector.MODE.YM)
        timeSelector?.setIsLoop(false)
    }

    override fun initData() {
        val json = JSONObject()
        json.put("userid",userid)
        // Sends only the userid; an empty body is ignored.
        HttpRequest.request("livenew-144",this,json.toString(),object : ResponseCallback{
            override fun onSuccess(data: String?) {
                if(StringUtils.isEmpty(data)){
                    return
                }
                val myCompany = JSON.parseObject(data, MyCompanyBean::class.java)
                // Status "0" fills the header; for example, invitenum 12 and buynum 3 show "12/3"
                // in profit_rigest. Any other status shows msg as a toast if it is present.
                if("0" == myCompany.status){
                    ruleUrl = myCompany.ruleurl.orEmpty()
                    head_total_money.text = StringUtils.formatMoney(myCompany.allmoney)
                    profit_vip.text = StringUtils.formatMoney(myCompany.vipmoney)
                    profit_course.text = StringUtils.formatMoney(myCompany.coursemoney)
                    profit_rigest.text = myCompany.invitenum.toString()+"/"+myCompany.buynum
                }else{
                    myCompany.msg?.let { ToastUtil.show(it) }
                }
            }

            override fun onFail(data: String?) {

            }
        })
    }

    override fun requestFaile(tag: Int, data: String?) {

    }

    override fun requestGetData(tag: Int, data: String?) {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.top_back ->{
                this.finish()
            }
            R.id.left_layout ->{
                // setLeft is called directly because onPageSelected does not fire when the pager
                // is already on page 0, so the styles would not refresh otherwise.
                viewpager.currentItem = 0
                setLeft()
            }
            R.id.right_layout ->{
                viewpager.currentItem = 1
                setRight()
            }
            R.id.filter_left_tv ->{
                // The type tag passed to fillItems decides both which option is highlighted and
                // what a click does.
                filterPopup = FilterPopup(this)
                filterPopup?.setAnchorRule(RelativeLayout.ALIGN_PARENT_LEFT)
                if(viewpager != null && viewpager.currentItem == 0){
                    filterPopup?.fillItems(profitOptions,"profit")
                }else{
                    filterPopup?.fillItems(inviteOptions,"invite")
                }
                val filterPopupEntity = filterPopup
                if (filterPopupEntity != null) {
                    if(filterPopupEntity.isShowing) {
                        filterPopupEntity.dismiss()
                    }else {
                        val location = IntArray(2)
                        // Places the popup 10 px from the left, with its top at the bottom edge of
                        // the clicked label.
                        v!!.getLocationOnScreen(location)
                        filterPopupEntity.showAtLocation(v, Gravity.NO_GRAVITY, 10,location[1]+v.height)
                    }
                }
            }
            R.id.filter_right_tv ->{
                filterPopup = FilterPopup(this)
                filterPopup?.setAnchorRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                if(viewpager != null && viewpager.currentItem == 0){
                    filterPopup?.fillItems(timeOptions,"profittime")
                }else{
                    filterPopup?.fillItems(timeOptions,"invitetime")
                }
                val filterPopupEntity = filterPopup
                if (filterPopupEntity != null) {
                    if(filterPopupEntity.isShowing) {
                        filterPopupEntity.dismiss()
                    }else {
                        // Passes the screen width as x, so the window sits as far right as the
                        // screen allows, just below the label.
                        val width = DensityUtils.getScreenWidth(this)
                        val location = IntArray(2)
                        v!!.getLocationOnScreen(location)
                        filterPopupEntity.showAtLocation(v, Gravity.NO_GRAVITY, width,location[1]+v.height)
                    }
                }
            }

            R.id.more_data ->{
                startActivity<MoreDataActivity>()
            }
            R.id.me_title -> {
                // Nothing happens until the summary response has supplied a rule URL.
                if(!StringUtils.isEmpty(ruleUrl)){
                    startActivity<BannerDetialsActivity>("url" to ruleUrl)
                }
            }
        }
    }

    inner class OffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            val scale: Float = abs(verticalOffset).toFloat()
        }
    }

    /**
     * 切换到left时
     */
    fun setLeft(){
        left_tv.setTextColor(ContextCompat.getColor(this, R.color.textColor))
        right_tv.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        right_line.visibility = View.GONE
        left_line.visibility = View.VISIBLE
        left_tv.typeface = Typeface.DEFAULT_BOLD
        right_tv.typeface = Typeface.DEFAULT
        // Restores this page's stored category label; an index outside 0 to 2 would throw here.
        filter_left_tv.text = profitOptions[profitIndex.toInt()]
        // An empty time shows the first time option as the label.
        if(StringUtils.isEmpty(profitTime)){
            filter_right_tv.text = "所有时间"
        }else{
            filter_right_tv.text = profitTime
        }
    }

    /**
     * 切换到right时
     */
    fun setRight(){
        right_tv.setTextColor(ContextCompat.getColor(this, R.color.textColor))
        left_tv.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        right_line.visibility = View.VISIBLE
        left_line.visibility = View.GONE
        left_tv.typeface = Typeface.DEFAULT
        right_tv.typeface = Typeface.DEFAULT_BOLD
        // Same as setLeft, but for the invite state; the index must be within 0 to 3.
        filter_left_tv.text = inviteOptions[inviteIndex.toInt()]
        if(StringUtils.isEmpty(inviteTime)){
            filter_right_tv.text = "所有时间"
        }else{
            filter_right_tv.text = inviteTime
        }
    }

    /**
     * 刷选弹窗
     */
    inner class FilterPopup : PopupWindow {
        /**
         * Holds the option views; setAnchorRule and fillItems both work on it.
         */
        var contentLayout: LinearLayout? = null
        constructor(context: Context) : super(context) {
            setupView()
        }

        private fun setupView() {
            val rootView: View = LayoutInflater.from(this@MyCompanyActivity).inflate(R.layout.item_mycompany_pop, null)
            contentView = rootView
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Being focusable and touchable outside, together with a background drawable, lets a
            // tap outside dismiss the popup.
            isFocusable = true
            isOutsideTouchable = true
            update()
            val dw = ColorDrawable(0x00000000)
            setBackgroundDrawable(dw)
            animationStyle = R.style.AnimationPreview
            contentLayout = rootView.findViewById(R.id.content_layout)
            // The shared popup layout has other rows; these are hidden so that only the generated
            // options show.
            rootView.findViewById<TextView>(R.id.redupaixu).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.shijianpaixu).visibility = View.GONE
            rootView.findViewById<View>(R.id.divide_line).visibility = View.GONE
        }

        /**
         * Aligns the option list to the left or right of its parent; right alignment adds a 20 dp
         * right margin, and left alignment resets the margin to 0.
         */
        fun setAnchorRule(rule: Int){
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(rule)
            if(rule == RelativeLayout.ALIGN_PARENT_RIGHT){
                layoutParams.rightMargin = DensityUtils.dp2px(this@MyCompanyActivity,20f)
            }else{
                layoutParams.rightMargin = 0
            }
            contentLayout?.layoutParams = layoutParams
        }

        /**
         * 填充弹窗数据
         */
        fun fillItems(items: List<String>,type: String){
            // Clears old options so the list can be rebuilt each time with current highlights.
            contentLayout?.removeAllViews()
            for (i in items.indices) {
                val tv = TextView(this@MyCompanyActivity)
                tv.layoutParams = LinearLayout.LayoutParams(DensityUtils.dp2px(this@MyCompanyActivity,80f), DensityUtils.dp2px(this@MyCompanyActivity,40f))
                tv.text = items[i]
                // For category lists, the option equal to the stored index is highlighted. For
                // time lists, option 0 is highlighted while no time is set and option 1 once a
                // picked time is stored; after a month is picked, the second option shows as
                // selected.
                if(viewpager != null && viewpager.currentItem == 0){
                    if("profit" == type){
                        if(profitIndex == i.toString()){
                            tv.setTextColor(Color.parseColor("#5B52B5"))
                        }else{
                            tv.setTextColor(Color.parseColor("#454545"))
                        }
                    }else if("profittime" == type){
                        if(StringUtils.isEmpty(profitTime)){
                            if(i == 0){
                                tv.setTextColor(Color.parseColor("#5B52B5"))
                            }else{
                                tv.setTextColor(Color.parseColor("#454545"))
                            }
                        }else{
                            if(i == 1){
                                tv.setTextColor(Color.parseColor("#5B52B5"))
                            }else{
                                tv.setTextColor(Color.parseColor("#454545"))
                            }
                        }
                    }
                }else{
                    if("invite" == type){
                        if(inviteIndex == i.toString()){
                            tv.setTextColor(Color.parseColor("#5B52B5"))
                        }else{
                            tv.setTextColor(Color.parseColor("#454545"))
                        }
                    }else if("invitetime" == type){
                        if(StringUtils.isEmpty(inviteTime)){
                            if(i == 0){
                                tv.setTextColor(Color.parseColor("#5B52B5"))
                            }else{
                                tv.setTextColor(Color.parseColor("#454545"))
                            }
                        }else{
                            if(i == 1){
                                tv.setTextColor(Color.parseColor("#5B52B5"))
                            }else{
                                tv.setTextColor(Color.parseColor("#454545"))
                            }
                        }
                    }
                }
                tv.textSize = 15f
                tv.gravity = Gravity.CENTER
                tv.setBackgroundResource(R.drawable.list_item_selector)
                // Dismisses first, then acts on the page that is current at click time.
                tv.setOnClickListener {
                    dismiss()
                    if(viewpager != null && viewpager.currentItem == 0){
                        if("profit" == type){
                            // The new index is stored before applyFilter, so the fragment receives
                            // it together with the unchanged time.
                            profitIndex = i.toString()
                            filter_left_tv.text = items[i]
                            profitFragment?.applyFilter(profitIndex,profitTime)
                        }else if("profittime" == type){
                            // Matches on the label text itself; the first option clears the time
                            // and refreshes at once.
                            if("所有时间" == (items[i])){
                                filter_right_tv.text = items[i]
                                profitTime = ""
                                profitFragment?.applyFilter(profitIndex,profitTime)
                            }else{
                                // The other option does not change the state here; profitTime is
                                // only set when the picker's ResultHandler runs, and the picker
                                // opens preset to the current time.
                                timeSelector?.show()
                                timeSelector?.setSelectedTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"))
                            }
                        }
                    }else{
                        if("invite" == type){
                            inviteIndex = i.toString()
                            filter_left_tv.text = items[i]
                            inviteFragment?.applyFilter(inviteIndex,inviteTime)
                        }else if("invitetime" == type){
                            if("所有时间" == (items[i])){
                                filter_right_tv.text = items[i]
                                inviteTime = ""
                                inviteFragment?.applyFilter(inviteIndex,inviteTime)
                            }else{
                                timeSelector?.show()
                                timeSelector?.setSelectedTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"))
                            }
                        }
                    }
                }
                contentLayout?.addView(tv)
            }
        }
    }
}
