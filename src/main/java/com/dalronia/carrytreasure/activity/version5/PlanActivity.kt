/*
 * Shows two plan pages, left "classical" and right "family", in a ViewPager, and keeps the tab
 * header (text colour, bold face, indicator) matched to the page on screen. A tab click sets the
 * pager's current item and restyles the header directly. A swipe restyles it through
 * onPageSelected, which also records an event when page 1 is selected. The family tab opens the
 * login screen instead of switching while userid is empty. Back, from the button or the system,
 * first closes the left fragment's search dialog if page 0 is showing and the dialog is visible,
 * and otherwise leaves.
 */
package com.dalronia.carrytreasure.activity.version5

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.adapter.NewsFragmentPagerAdapter
import com.dalronia.carrytreasure.fragment.version4.PlanFragmentLeft
import com.dalronia.carrytreasure.fragment.version4.PlanFragmentRight
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import unnamed.HttpRequest
import unnamed.StringUtils

/**
 * 描述：方案切换界面（左经典  右家庭）
 */
class PlanActivity : BaseActivity(), View.OnClickListener {
    /**
     * Kept as fields so onClick and onBackPressed can ask the left fragment about its search
     * dialog.
     */
    var leftFragment: PlanFragmentLeft? = null //左侧碎片
    var rightFragment: PlanFragmentRight? = null //右侧碎片
    /**
     * List order fixes the page indices: index 0 is the left fragment and index 1 the right one.
     */
    var fragments: MutableList<Fragment>? = ArrayList() // 存储Fragment碎片
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)
        findViewById<TextView>(R.id.home_plan_classical).setOnClickListener(this)
        findViewById<TextView>(R.id.home_plan_family).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        //初始化界面数据
        leftFragment = PlanFragmentLeft()
        rightFragment = PlanFragmentRight()
        fragments?.add(leftFragment!!)
        fragments?.add(rightFragment!!)
        // The cast holds because the list was created as an ArrayList above.
        val adapter = NewsFragmentPagerAdapter(supportFragmentManager, fragments as ArrayList<Fragment>)
        findViewById<ViewPager>(R.id.viewpage).adapter = adapter
        findViewById<ViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // p0 is the selected page index; 0 restyles for the left page and any other index for
            // the right.
            override fun onPageSelected(p0: Int) {
                when(p0){
                    0->{
                        setLeft()
                    }
                    else->{
                        // Setting currentItem to a different page also fires this callback, so
                        // this event is recorded for both a swipe and a family-tab click.
                        HttpRequest.recordEvent(this@PlanActivity,"5-5-2-1")
                        setRight()
                    }
                }
            }
        })

    }

    /**
     * 描述：切换内容到左侧
     */
    private fun setLeft(){
        // setLeft and setRight mirror each other: the active tab gets defaultText colour, bold
        // type and a visible indicator; the other gets light_black, normal type and an indicator
        // set to GONE.
        findViewById<TextView>(R.id.home_plan_classical).setTextColor(ContextCompat.getColor(this,R.color.defaultText))
        findViewById<TextView>(R.id.home_plan_classical).typeface = Typeface.DEFAULT_BOLD
        findViewById<BorderTextView>(R.id.home_plan_classical_indicator).visibility = View.VISIBLE

        findViewById<TextView>(R.id.home_plan_family).setTextColor(ContextCompat.getColor(this,R.color.light_black))
        findViewById<TextView>(R.id.home_plan_family).typeface = Typeface.DEFAULT
        findViewById<BorderTextView>(R.id.home_plan_family_indicator).visibility = View.GONE
    }

    /**
     * 描述：切换内容到右侧
     */
    private fun setRight(){
        findViewById<TextView>(R.id.home_plan_classical).setTextColor(ContextCompat.getColor(this,R.color.light_black))
        findViewById<TextView>(R.id.home_plan_classical).typeface = Typeface.DEFAULT
        findViewById<BorderTextView>(R.id.home_plan_classical_indicator).visibility = View.GONE

        findViewById<TextView>(R.id.home_plan_family).setTextColor(ContextCompat.getColor(this,R.color.defaultText))
        findViewById<TextView>(R.id.home_plan_family).typeface = Typeface.DEFAULT_BOLD
        findViewById<BorderTextView>(R.id.home_plan_family_indicator).visibility = View.VISIBLE
    }

    /**
     * 描述：点击事件
     */
    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.btn_back->{
                // The same check as onBackPressed, so the on-screen back button and the system
                // back key behave alike.
                if (findViewById<ViewPager>(R.id.viewpage).currentItem == 0 && leftFragment?.isSearchDialogVisible()!!) {
                    leftFragment?.hideSearchDialog()
                } else {
                    finish()
                }
            }
            R.id.home_plan_classical->{
                // setLeft is also called directly because onPageSelected does not fire when the
                // pager is already on page 0.
                findViewById<ViewPager>(R.id.viewpage).currentItem = 0
                setLeft()
            }
            R.id.home_plan_family->{
                // A user with an empty userid is sent to login, and the pager stays on its current
                // page.
                if (StringUtils.isEmpty(userid)) {
                    startActivity(Intent(this, ELoginActivity::class.java))
                } else {
                    findViewById<ViewPager>(R.id.viewpage).currentItem = 1
                    setRight()
                }
            }
        }
    }


    override fun onBackPressed() {
        if (findViewById<ViewPager>(R.id.viewpage).currentItem == 0 && leftFragment?.isSearchDialogVisible()!!) {
            leftFragment?.hideSearchDialog()
        } else {
            super.onBackPressed()
        }
    }
}
