/*
 * Builds a two-tab pager for one training, holding a DataCountFragment and an ExcuteMemberFragment
 * that share one Bundle containing only the trainid extra. Tab labels are index-matched to
 * fragmentList. A label shows a count only when the count is present and not "0": for example,
 * coursenum "5" appends "(5)" to the first label, while "0" or null leaves the bare label.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.PageScrollActivity
import com.dalronia.carrytreasure.fragment.team.DataCountFragment
import com.dalronia.carrytreasure.fragment.team.ExcuteMemberFragment
import com.dalronia.saleshelper.R
import unnamed.StringUtils

class TeamDataCountDetailActivity : PageScrollActivity() {
    var leftFragment: DataCountFragment? = null
    var rightFragment: ExcuteMemberFragment? = null
    /**
     * Default labels, replaced in onCreate once the counts are known.
     */
    var list = listOf("课程","执行成员")
    var fragmentList:MutableList<Fragment> = ArrayList()
    private var trainId:String?="";
    private var courseNum:String?=""
    private var memberNum:String?=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trainId = intent?.getStringExtra("trainid")
        courseNum = intent?.getStringExtra("coursenum")
        memberNum = intent?.getStringExtra("membernum")
        val bundle = Bundle()
        bundle.putString("trainid",trainId)
        leftFragment = DataCountFragment()
        rightFragment = ExcuteMemberFragment()
        leftFragment!!.setArguments(bundle)
        rightFragment!!.setArguments(bundle)

        fragmentList.add(leftFragment!!)
        fragmentList.add(rightFragment!!)
        list = listOf(
            if (!StringUtils.isEmptyOrNull(courseNum) && "0" != courseNum) "课程(${courseNum})" else "课程",
            if (!StringUtils.isEmptyOrNull(memberNum) && "0" != memberNum) "执行成员(${memberNum})" else "执行成员"
        )

        // The title extra is required; the !! throws if it is missing.
        setTitle(intent?.getStringExtra("title")!!)
        findViewById<TextView>(R.id.commit_btn)?.visibility = View.GONE

        setData(list,fragmentList,true,0)
    }

}
