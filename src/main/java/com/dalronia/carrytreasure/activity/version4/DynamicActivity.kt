/*
 * Two-page screen: a ViewPager2 holds a DynamicLeftFragment at index 0 and a DynamicRightFragment
 * at index 1. The two tab buttons jump between pages, and every page change recolors the buttons
 * through setLeft or setRight. RefreshEvent2 events received on the main thread show or hide the
 * message_all button. Clicking it calls markAllRead on the fragment of the current page.
 */
package com.dalronia.carrytreasure.activity.version4

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.fragment.version4.DynamicLeftFragment
import com.dalronia.carrytreasure.fragment.version4.DynamicRightFragment
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ClickUtils
import unnamed.RefreshEvent2

class DynamicActivity:BaseActivity(),View.OnClickListener {

    /**
     * Kept so onClick can reach the fragment instances the pager shows.
     */
    var leftFragment: DynamicLeftFragment? = null
    var rightFragment: DynamicRightFragment? = null

    /**
     * Ignores invalid events and any action other than "showMessageAll" and "hideMessageAll"; the
     * visibility checks make repeated events harmless.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun markAllShow(event: RefreshEvent2) {
        if (event.isValid()) {
            if ("showMessageAll" == event.getAction()) {
                if (findViewById<TextView>(R.id.message_all).visibility == View.GONE) {
                    findViewById<TextView>(R.id.message_all).visibility = View.VISIBLE
                }
            } else if ("hideMessageAll" == event.getAction()) {
                if (findViewById<TextView>(R.id.message_all).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.message_all).visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The fast-click guard drops rapid repeat taps on every button, including back.
        if(ClickUtils.isFastClick()){
            return
        }
        when(v?.id) {
            R.id.back_btn -> {
                finish()
            }
            R.id.btn_dynamic -> {
                // Jumps without animation; the page callback then recolors the tabs.
                findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(0, false)
            }
            R.id.btn_attention -> {
                findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(1, false)
            }
            R.id.message_all -> {
                // Index 0 is the left fragment because of the order the fragments are added to the
                // list in onCreate.
                if(findViewById<ViewPager2>(R.id.viewpager).currentItem==0){
                    leftFragment?.markAllRead()
                }else{
                    rightFragment?.markAllRead()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic)
        // Registered before the views are wired; onDestroy unregisters.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_dynamic).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_attention).setOnClickListener(this)
        findViewById<TextView>(R.id.message_all).setOnClickListener(this)
        val list = ArrayList<Fragment>()
        leftFragment = DynamicLeftFragment()
        rightFragment = DynamicRightFragment()
        // The add order fixes the page indices that onClick and onPageSelected rely on.
        list.add(leftFragment!!)
        list.add(rightFragment!!)
        val basePagerAdapter = BasePager2Adapter(this)
        findViewById<ViewPager2>(R.id.viewpager).adapter = basePagerAdapter
        basePagerAdapter.setData(list)
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                // Page 0 highlights the dynamic tab, and any other position highlights the
                // attention tab.
                if(position == 0){
                    setLeft()
                }else{
                    setRight()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Gives the dynamic tab textColor and the attention tab defaultText; setRight is the mirror
     * image.
     */
    fun setLeft(){
        findViewById<TextView>(R.id.btn_dynamic).setTextColor(ContextCompat.getColor(this, R.color.textColor))
        findViewById<TextView>(R.id.btn_attention).setTextColor(ContextCompat.getColor(this, R.color.defaultText))
    }

    fun setRight(){
        findViewById<TextView>(R.id.btn_dynamic).setTextColor(ContextCompat.getColor(this, R.color.defaultText))
        findViewById<TextView>(R.id.btn_attention).setTextColor(ContextCompat.getColor(this, R.color.textColor))
    }
}
