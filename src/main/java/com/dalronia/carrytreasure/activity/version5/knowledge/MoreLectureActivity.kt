/*
 * Shows two pages of LectureFragment in a ViewPager, with id "01" for Q&A in progress and "02" for
 * ended Q&A. Two tab headers above the pager switch pages. A user without a userid is sent to
 * ELoginActivity with toNext "morelecture" instead. The "ifVip" intent extra is passed on to both
 * fragments.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.adapter.zhibo.CouponPagerAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.version5.knowledge.LectureFragment
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_morelecture.*
import org.jetbrains.anko.startActivity
import unnamed.StringUtils

class MoreLectureActivity : BaseActivity(), View.OnClickListener {
    var inAnsweringFragment: LectureFragment? = null
    var endAnsweringFragment: LectureFragment? = null
    var list = listOf("限时答疑进行中","答疑已结束")

    //0   进行中   1已结束
    var type = listOf("01","02")
    var fragmentList: MutableList<Fragment>? = ArrayList()
    /**
     * Position 0 makes the no_use tab bold, 17sp and dark with its underline shown, and resets the
     * has_use tab to 14sp with no underline. Position 1 does the reverse; any other position
     * changes nothing.
     */
    private fun updateTabStyle(position: Int){
        when(position){
            0->{
                no_use_tv.typeface = Typeface.DEFAULT_BOLD
                no_use_tv.textSize = 17f
                no_use_tv.setTextColor(Color.parseColor("#2a2a2a"))
                no_use_line.visibility = View.VISIBLE

                has_use_tv.typeface = Typeface.DEFAULT
                has_use_tv.textSize = 14f
                has_use_tv.setTextColor(Color.parseColor("#454545"))
                has_use_line.visibility = View.GONE

            }
            1->{
                no_use_tv.typeface = Typeface.DEFAULT
                no_use_tv.textSize = 14f
                no_use_tv.setTextColor(Color.parseColor("#454545"))
                no_use_line.visibility = View.GONE

                has_use_tv.typeface = Typeface.DEFAULT_BOLD
                has_use_tv.textSize = 17f
                has_use_tv.setTextColor(Color.parseColor("#2a2a2a"))
                has_use_line.visibility = View.VISIBLE

            }
        }
    }
    /**
     * 进行中答疑
     */
    private fun showInAnswering() {
        // Setting the page here and also styling the tabs directly keeps the tabs right even when
        // the requested page is already current.
        viewpager.currentItem = 0
        updateTabStyle(0)
    }
    /**
     * 已结束答疑
     */
    private fun showEndAnswering() {
        viewpager.currentItem = 1
        updateTabStyle(1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.no_use_layout-> {
                showInAnswering()
            }
            R.id.has_use_layout-> {
                showEndAnswering()
            }
        }
    }

    /**
     * Replaced in onCreate by the "ifVip" extra, which is null when the caller did not send it.
     */
    private var vipFlag:String? = "N"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_morelecture)
        vipFlag = intent?.getStringExtra("ifVip")
        findViewById<TextView>(R.id.title_tv).text = "特邀答疑老师"
        // The early return after finish keeps the pager and fragments from being set up for a user
        // who is not logged in.
        if (StringUtils.isEmpty(userid)) {
            val data = LoginData()
            data.toNext = "morelecture"
            startActivity<ELoginActivity>("loginData" to data)
            finish()
            return
        }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        no_use_layout.setOnClickListener(this)
        has_use_layout.setOnClickListener(this)

        val inAnsweringArgs = Bundle()
        inAnsweringArgs.putString("id", "01")
        inAnsweringArgs.putString("ifVip", vipFlag)
        inAnsweringFragment = LectureFragment()
        inAnsweringFragment?.arguments = inAnsweringArgs


        val endAnsweringArgs = Bundle()
        endAnsweringArgs.putString("id", "02")
        endAnsweringArgs.putString("ifVip", vipFlag)
        endAnsweringFragment = LectureFragment()
        endAnsweringFragment?.arguments = endAnsweringArgs


        // The list order fixes the page positions, with "01" at index 0 and "02" at index 1, to
        // match updateTabStyle and the two tab clicks.
        fragmentList?.add(inAnsweringFragment!!)
        fragmentList?.add(endAnsweringFragment!!)

        val pagerAdapter = CouponPagerAdapter(supportFragmentManager, 1)
        pagerAdapter.replaceFragments(fragmentList!!)
        viewpager?.adapter = pagerAdapter
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        viewpager?.offscreenPageLimit = 2

        viewpager?.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab styling in step when the user swipes between pages.
                updateTabStyle(position)
            }

        })
        // Styles the first tab at start, since the pager opens on page 0 before any swipe or tab
        // click.
        updateTabStyle(0)

    }

}
