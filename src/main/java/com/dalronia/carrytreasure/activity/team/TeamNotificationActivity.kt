/*
 * Hosts team notifications inside PageScrollActivity's paged layout with a single "通知" tab.
 * onCreate passes the teamid extra to a TeamNotificationFragment as an argument, then gives the
 * one title and the one fragment to setData.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.PageScrollActivity
import com.dalronia.carrytreasure.fragment.team.PersonalLetterFragment
import com.dalronia.carrytreasure.fragment.team.TeamNotificationFragment
import com.dalronia.saleshelper.R

class TeamNotificationActivity : PageScrollActivity() {

    var fragmentList: MutableList<Fragment> = mutableListOf<Fragment>()
    var areaFragment: TeamNotificationFragment? = null
    var personalFragment: PersonalLetterFragment? = null
    /**
     * Titles pair with fragmentList by index: one title for one fragment.
     */
    var list: List<String> = mutableListOf("通知")
    var teamid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        teamid = intent?.getStringExtra("teamid")
        val bundle = Bundle()
        // The fragment receives the team id under the same "teamid" key this activity reads from
        // its intent.
        bundle.putString("teamid", teamid)
        areaFragment = TeamNotificationFragment()
        areaFragment?.arguments = bundle
        fragmentList.add(areaFragment as Fragment)
        setTitle("消息")
        setData(list, fragmentList, true, 0)
        setIndicatorHeight(0)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
    }
}
