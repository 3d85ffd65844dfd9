/*
 * Shows a poster list screen that hosts a FriendAssistPostFragment, but only for a user who has a
 * userid; otherwise it sends the user to TransitionActivity with a LoginData whose toNext is
 * "postcardlist", and closes. onCreate sets the layout. init checks the user, wires the back
 * button and title, and places the fragment in the R.id.frame container.
 */
package com.dalronia.carrytreasure.activity.version5

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.version8.pyq.FriendAssistPostFragment
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils
import unnamed.StringUtils

class PostListActivity  :MyBaseActivity(){
    /**
     * Holds the fragment created in init; it stays null when init takes the login branch.
     */
    private var fragment: FriendAssistPostFragment?=null
    override fun requestGetData(code: Int, response: String?) {
    }

    override fun requestFaile(code: Int, response: String?) {
    }


    override fun init() {
        // The return skips all view setup, so no fragment is committed into an activity that is
        // already finishing.
        if(StringUtils.isEmptyOrNull(userid)){
            val loginData=LoginData()
            loginData.toNext="postcardlist"
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
            return
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener (this)
        findViewById<TextView>(R.id.title_tv).text="热门海报"

        fragment= FriendAssistPostFragment()
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost that the transaction may not survive a state restore.
        supportFragmentManager.beginTransaction().replace(R.id.frame,fragment!!).commitAllowingStateLoss()
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            // 防止过快点击
            return
        }
        // Only btn_back is handled; any other or null view is ignored.
        when(v?.id){
            R.id.btn_back->finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_posterlist)
    }

}
