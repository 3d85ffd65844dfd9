/*
 * Shows a tabbed coupon screen in one of two modes, chosen by the "flag" intent extra. initView
 * builds the scroll indicator, creates one CouponFragment per tab title with mode-specific
 * arguments, and binds them to the pager through IndicatorController and TabAdapter. Page changes
 * call setButtonColor, which relabels the settings button. openDiscountSettings then turns that
 * label back into a "type" for DiscountSettingActivity, so the label strings in both methods must
 * match exactly. In mode 1 the fragments get this activity as their UrlCallback, and urlCallBack
 * stores the URL that the explain button opens.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.fragment.livefragment.CouponFragment
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorController
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_my_coupon.*

import org.jetbrains.anko.startActivity

import unnamed.ActivityCacheHelper
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.StringUtils
import unnamed.TabAdapter
import unnamed.ToastUtils

class MyCouponActivity : BaseActivity(),View.OnClickListener,CouponFragment.UrlCallback {
    var fragments: MutableList<Fragment> = ArrayList()
    var indicatorBinder: IndicatorController? = null
    var statusTitles: List<String> = listOf("未使用", "已使用", "已过期")
    /**
     * Paired by index with statusTitles: the mode-1 fragment on tab i gets levelTags[i] as its
     * "qtype" argument, so this list must be at least as long as statusTitles.
     */
    var levelTags: List<String> = listOf("L1", "L2", "L3")
    var courseTitles: List<String> = listOf("单节课", "系列课", "直播间")
    /**
     * Paired by index with courseTitles as the "stype" argument. These are the same codes that
     * openDiscountSettings sends for the matching tab's label.
     */
    var typeCodes: List<String> = listOf("2", "1", "3")
    /**
     * Starts empty, so the explain button shows a toast until a fragment reports a URL through
     * urlCallBack.
     */
    var usageUrl: String? = ""

    fun initView() {
        var bundle: Intent? = intent
        // Falls back to 1, the coupon-list mode, when the extra is missing. It must be read before
        // the mode switch below.
        flag = bundle?.getIntExtra("flag",1)
        indicator_layout.setSplitAuto(true)
        val data = DrawableScrollBar(this, R.drawable.page_scroll_bar4)
        data.setBarHeight(DensityUtil.dpToPx(this, 15f))
        data.setBarWidth(DensityUtil.dpToPx(this, 3f))
        indicator_layout.setScrollBar(data)
        // Keeps all three pages alive, so swiping between tabs does not recreate fragments.
        viewpage.offscreenPageLimit = 3

        indicatorBinder = IndicatorController(indicator_layout, viewpage)
        indicatorBinder?.setCurrentItem(0, false)
        // Restyles every tab whenever the indicator transitions.
        indicatorBinder?.setOnTransitionListener { view, position, progress ->
            styleTabItem(
                view,
                position,
                progress
            )
        }
        val titles: List<String>
        when (flag) {
            1 -> {
                item_title?.text = "我的优惠券"
                explain_btn?.visibility = View.VISIBLE
                setting_btn?.visibility = View.GONE
                titles = statusTitles
                for (index in titles.indices) {
                    val fragment = CouponFragment()
                    // Only mode-1 fragments get the callback, and the explain button is visible
                    // only in this mode, so usageUrl is only ever filled where it is used.
                    fragment.setUrlCallback(this)
                    val args = Bundle()
                    args.putString("qtype", levelTags[index])
                    fragment.setArguments(args)
                    fragments.add(fragment)
                }
            }
            else -> {
                item_title?.text = "优惠券设置"
                explain_btn?.visibility = View.GONE
                setting_btn?.visibility = View.VISIBLE
                setting_btn?.setOnClickListener {
                    openDiscountSettings(it)
                }
                titles = courseTitles
                for (index in titles.indices) {
                    val fragment = CouponFragment()
                    val args = Bundle()
                    args.putString("stype", typeCodes[index])
                    fragment.setArguments(args)
                    fragments.add(fragment)
                }
            }
        }
        // The titles and fragments lists have the same length here, one fragment per title.
        indicatorBinder?.setAdapter(
            TabAdapter(
                supportFragmentManager,
                this,
                titles,
                fragments,
                1.14f
            )
        )
        viewpage?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only relabels the settings button. Tab styling is handled by the transition
            // listener.
            override fun onPageSelected(position: Int) {
                setButtonColor(position)
            }
        })
        btn_back?.setOnClickListener(this)
        explain_btn?.setOnClickListener(this)
        // Sets the label for the first tab, matching setCurrentItem(0, false) above.
        setButtonColor(0)
    }

    private fun openDiscountSettings(view: View) {
        // Reads back the label written by setButtonColor. For example, on tab 1 the label is
        // "+添加系列课优惠券", so type "1" is sent, which matches typeCodes[1]. A label that matches none
        // of the three starts nothing.
        val settingText = findViewById<TextView?>(R.id.setting_btn)?.text
        when {
            settingText == "+添加单节课优惠券" -> {
                startActivity<DiscountSettingActivity>("type" to "2")
            }
            settingText == "+添加系列课优惠券" -> {
                startActivity<DiscountSettingActivity>("type" to "1")
            }
            settingText == "+添加直播间优惠券" -> {
                startActivity<DiscountSettingActivity>("type" to "3")
            }
        }
    }

    override fun onBackPressed() {
        // Clears the activity cache before the default back handling finishes the screen.
        ActivityCacheHelper.clear(this,"")
        super.onBackPressed()
    }

    // 1 shows the user's own coupons; any other value shows the coupon settings
    var flag : Int?  = 1

    override fun onClick(v: View?) {
        // Ignores rapid repeated taps.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                ActivityCacheHelper.clear(this,"")
                finish()
            }
            R.id.explain_btn -> {
                // Opens the usage page only once a fragment has supplied a URL. Until then it
                // shows a toast.
                if(!StringUtils.isEmptyOrNull(usageUrl)) {
                    startActivity<BBWebActivity>("url" to usageUrl,"title" to "h5page")
                }else{
                    ToastUtils.showToast("暂无使用说明")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_coupon)
        initView()
    }

    /**
     * Assumes every tab view is a TextView. Progress is ignored: a tab is bold and dark only when
     * its position equals the current item.
     */
    private fun styleTabItem(view: View?, position: Int, progress: Float) {
        val textView = view  as TextView
        if (indicatorBinder != null && position == indicatorBinder?.getCurrentItem()) {
            textView.textSize = 15.96f;//15.96sp
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.setTextColor(Color.parseColor("#222222"))
        } else {
            textView.typeface = Typeface.DEFAULT
            textView.textSize = 14f //14sp
            textView.setTextColor(Color.parseColor("#454545"))
        }
    }

    /**
     * Changes the label only when flag is exactly 2. A positive flag value other than 1 still
     * selects settings mode in initView, but the button then keeps its layout text. Positions
     * beyond 2 leave the text unchanged.
     */
    fun setButtonColor(position:Int){
        when (position) {
            0 -> {
                if(flag == 2){
                    setting_btn?.text = "+添加单节课优惠券"
                }
            }
            1 -> {
                if(flag == 2){
                    setting_btn?.text = "+添加系列课优惠券"
                }
            }
            2 -> {
                if(flag == 2){
                    setting_btn?.text = "+添加直播间优惠券"
                }
            }
        }
    }

    /**
     * Each call overwrites the stored URL, so the explain button opens the most recently reported
     * one.
     */
    override fun urlCallBack(r: String?) {
        usageUrl = r
    }
}
