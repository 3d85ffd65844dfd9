/*
 * Shows KnowlegeHomeFragment in fl_layout, with a back icon and the title 我的问题, to a signed-in
 * user only.
 */
package com.dalronia.carrytreasure.activity.version7

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.version7.KnowlegeHomeFragment
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.StringUtils

class KnowledgeHomeActivity : BaseActivity() {
    var fragment: KnowlegeHomeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledgehome)
        // Without a user id, the activity hands off to TransitionActivity with toNext set to
        // knowledgeHome, then finishes and returns, so no fragment or click handler is set up.
        if (StringUtils.isEmptyOrNull(userid)) {
            var loginData = LoginData()
            loginData.toNext = "knowledgeHome"
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
            return
        }
        // A fragment restored into fl_layout after the activity is recreated is reused here
        // instead of being created again.
        fragment = supportFragmentManager.findFragmentById(R.id.fl_layout) as? KnowlegeHomeFragment
        if (fragment == null) {
            fragment = KnowlegeHomeFragment()
            val transaction = supportFragmentManager.beginTransaction()
            // add only when no fragment was restored by the system, so recreating the activity
            // does not stack a second fragment on top of the restored one.
            transaction.add(R.id.fl_layout, fragment!!)
            transaction.commit()
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title_tv).setText("我的问题")
    }
}
