/*
 * Shows the activation-code page as two swipeable tabs, a course-code list and a VIP-code list,
 * once a user is logged in. onCreate registers on the EventBus and reads vipGrade and vipTime.
 * When no user id is stored, it hands those values to the login transition page inside a LoginData
 * and closes. Otherwise it builds both fragments, giving vipGrade and vipTime only to the VIP one.
 * Tab taps and page swipes both end in setLeft or setRight, which recolor the two headers. A
 * ChangeBankEvent of type "coursecode" or "vipcode" closes the page, and onDestroy unregisters
 * from the bus.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.version4.CourseCodeFragment
import com.dalronia.carrytreasure.fragment.version4.VipCodeFragment
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.KeyboardUtils
import unnamed.StringUtils

class CourseCodeActivity : BaseActivity(), View.OnClickListener {
    var courseFragment: CourseCodeFragment? = null
    var vipFragment: VipCodeFragment? = null
    var vipGrade: String? = ""
    var vipTime: String? = ""
    /**
     * Runs on the main thread because it finishes the activity. Events of any other type are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePage(event: ChangeBankEvent) {
        if ("coursecode" == event.getType()) {
            finish()
        } else if ("vipcode" == event.getType()) {
            finish()
        }
    }

    override fun onClick(v: View?) {
        // Taps arriving too soon after the previous one are dropped, so a double tap cannot finish
        // twice or jump between tabs.
        if (ClickUtils.isFastClick())
            return
        when (v?.id) {
            R.id.btn_back -> {
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // screen.
                KeyboardUtils.hideKeyboard(this)
                finish()
            }
            R.id.codeLeft -> {
                // Moving the pager also fires onPageSelected, so the headers follow both taps and
                // swipes.
                findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0)
                setLeft()
            }
            R.id.codeRight -> {
                findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1)
                setRight()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coursecode)
        // Registration happens before the login check, so the page is also registered on the path
        // that finishes at once; onDestroy unregisters on both paths.
        EventBus.getDefault().register(this)
        vipGrade = intent?.getStringExtra("vipGrade")
        vipTime = intent?.getStringExtra("vipTime")
        // not logged in: go through login first, then come back to this page
        if (StringUtils.isEmptyOrNull(getUserid())) {
            val loginData = LoginData()
            loginData.toNext = "courseCode"
            loginData.vipGrade = vipGrade
            loginData.vipTime = vipTime
            AnkoInternals.internalStartActivity(this, TransitionActivity::class.java, arrayOf("loginData" to loginData))
            finish()
        } else {
            findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
            findViewById<TextView>(R.id.codeLeft).setOnClickListener(this)
            findViewById<TextView>(R.id.codeRight).setOnClickListener(this)
            findViewById<TextView>(R.id.title_tv)?.text = "激活码"
            // The order of this list fixes the page indices: 0 is the course fragment, matching
            // codeLeft, and 1 is the VIP fragment, matching codeRight.
            val lists = ArrayList<Fragment>()
            courseFragment = CourseCodeFragment()
            vipFragment = VipCodeFragment()
            val bundle = Bundle()
            bundle.putString("vipGrade", vipGrade)
            bundle.putString("vipTime", vipTime)
            vipFragment?.arguments = bundle
            lists.add(courseFragment!!)
            lists.add(vipFragment!!)
            val pagerAdapter = BasePager2Adapter(this)
            findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
            // The adapter is attached to the pager before its data is set.
            pagerAdapter.setData(lists)
            findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Any position other than 0 is treated as the right tab; with two pages, that
                    // can only be 1.
                    if (position == 0) {
                        setLeft()
                    } else {
                        setRight()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Highlights the left header in textColor and dims the right one in light_black. setRight
     * below does the mirror image.
     */
    fun setLeft() {
        findViewById<TextView>(R.id.codeLeft).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColor
            )
        )
        findViewById<TextView>(R.id.codeRight).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_black
            )
        )
    }

    fun setRight() {
        findViewById<TextView>(R.id.codeLeft).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_black
            )
        )
        findViewById<TextView>(R.id.codeRight).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColor
            )
        )
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }
}
