/*
 * Hosts a FriendAssistNewsFragment in the frame container under a header with back and search
 * icons; onCreate does all of its setup through initView.
 */
package com.dalronia.carrytreasure.activity.version7

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity
import com.dalronia.carrytreasure.fragment.version8.pyq.FriendAssistNewsFragment
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils

class NewsActivity : BaseActivity(), View.OnClickListener {

    private var newsFragment: FriendAssistNewsFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newshome)
        initView()
    }

    fun initView() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.search_button).setOnClickListener(this)
        // A new fragment is created on every onCreate, and replace swaps out any fragment already
        // in frame instead of stacking on it. commitAllowingStateLoss lets the commit go ahead
        // even after state has been saved.
        newsFragment = FriendAssistNewsFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame, newsFragment!!).commitAllowingStateLoss()
    }

    override fun onClick(v: View?) {
        // Rapid repeat clicks are ignored; otherwise the search icon opens
        // CommonSearchResultActivity with type 5.
        if (ClickUtils.isFastClick())//防止重复点击
        {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.search_button -> {
                startActivity<CommonSearchResultActivity>("type" to "5")
            }
        }

    }
}
