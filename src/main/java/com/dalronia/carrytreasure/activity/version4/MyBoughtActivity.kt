/*
 * Shows the user's courses as four swipeable tabs, each a LiveBoughtFragment that gets its own
 * "type" argument. When there is no userid, onCreate sends the user to ELoginActivity with a
 * LoginData marked "livebuy" that carries the requested tab, then finishes. Otherwise it builds
 * the fragments in the same order as the tab titles and hands both lists to the PageScrollActivity
 * setup along with the starting tab. Each tab change is reported as a click event. The toolbar
 * share button opens a web dialog that is created on the first tap and reused after that.
 */
package com.dalronia.carrytreasure.activity.version4

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalronia.carrytreasure.activity.PageScrollActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.livefragment.LiveBoughtFragment
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.DensityUtils
import unnamed.DialogHelper
import unnamed.HttpRequest
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import unnamed.StringUtils

/**
 * Description: 我的课程
 */
class MyBoughtActivity : PageScrollActivity() {

    private var allFragment:LiveBoughtFragment?=null
    private var boughtFragment:LiveBoughtFragment?=null
    private var freeFragment:LiveBoughtFragment?=null
    private var giftFragment:LiveBoughtFragment?=null
    private var mDialogUtil :DialogHelper?=null
    private var dialog: Dialog? = null
    /**
     * list and type are parallel by index: tab i is titled list[i] and its fragment receives
     * type[i].
     */
    var list = listOf("全部","已购课程","免费订阅", "赠送记录")
    var type = listOf("1","2","3", "4")
    /**
     * Fragments are kept in tab order, because setDataWithColorSize pairs them with list by
     * position.
     */
    var fragmentList: MutableList<Fragment>? = ArrayList()
    /**
     * Closes the web dialog if it is showing, then runs the default back handling.
     */
    override fun onBackPressed() {
        dialog?.apply {
            if (isShowing){
                dismiss()
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "我的课程"
        // The optional "type" extra sets the starting tab and is also forwarded to login when the
        // user is signed out.
        var data = intent?.getStringExtra("type")
        if (StringUtils.isEmpty(userid)) {
            val loginT = LoginData()
            loginT.toNext = "livebuy"
            loginT.type = data
            startActivity<ELoginActivity>("loginData" to loginT)
            finish()
            return
        }
        mDialogUtil = DialogHelper.getInstance()
        allFragment = LiveBoughtFragment()
        // Each fragment gets a fresh Bundle, so changing one fragment's arguments never touches
        // another's.
        var bundle = Bundle ()
        bundle.putString("type",type[0])
        allFragment?.arguments = bundle
        boughtFragment = LiveBoughtFragment()
        bundle = Bundle ()
        bundle.putString("type",type[1])
        boughtFragment?.arguments = bundle
        freeFragment = LiveBoughtFragment()
        bundle = Bundle ()
        bundle.putString("type",type[2])
        freeFragment?.arguments = bundle
        giftFragment = LiveBoughtFragment()
        bundle = Bundle ()
        bundle.putString("type",type[3])
        giftFragment?.arguments = bundle
        fragmentList?.add(allFragment!!)
        fragmentList?.add(boughtFragment!!)
        fragmentList?.add(freeFragment!!)
        fragmentList?.add(giftFragment!!)
        findViewById<TextView>(R.id.commit_btn)?.visibility = View.GONE
        // The extra is read as a zero-based tab index. With no extra the screen opens tab 1
        // ("已购课程"), "0" opens "全部" and "3" opens "赠送记录".
        val typePosition = if (StringUtils.isEmpty(data)){
            1
        } else data?.toInt()
        setDataWithColorSize(list,fragmentList!!,false,typePosition!!,"#5952af","#454545", 14F, 14F, "#5b52b5", 3F)
        setIndicatorHeight(DensityUtils.dip2px(this, 37F))
        setOnPageChangeListener (object :IndicatorViewPager.OnIndicatorPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onIndicatorPageChange(state: Int, position: Int) {
                // position is zero-based and the click id is one-based: swiping to the third tab
                // (position 2) sends "5-6-1-3".
                val positionId = position + 1
                val clickid = "5-6-1-$positionId"
                HttpRequest.trackClick(this@MyBoughtActivity,clickid)
            }

        })
        val layoutShare = findViewById<LinearLayout>(R.id.share_layout)
        layoutShare.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.share_btn).setImageResource(R.mipmap.vip_kefugray)
        findViewById<ImageView>(R.id.share_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is built only on the first tap and kept in the field, so later taps
                // show the same instance.
                if (dialog == null) {
                    dialog = mDialogUtil?.createWebDialog(this@MyBoughtActivity,"https://s.service.example/web/membercenter/service.shtml")
                }
                dialog?.show()
            }
        })
    }
}
