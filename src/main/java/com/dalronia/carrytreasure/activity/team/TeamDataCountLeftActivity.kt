/*
 * Builds a pager of DataCountDetailFragment tabs for one course of a training. Every fragment gets
 * the same trainid, course id, coursetype and uptype extras, but a different type string from "1"
 * to "4". The first three tabs are always shown; the fourth, with type "4", is added together with
 * its label only when the hastest extra is "1". Labels in list and fragments in fragmentList are
 * index-matched before being handed to setData.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.PageScrollActivity
import com.dalronia.carrytreasure.fragment.team.DataCountDetailFragment
import com.dalronia.saleshelper.R
import unnamed.IntentKeys

class TeamDataCountLeftActivity : PageScrollActivity() {
    var allFragment: DataCountDetailFragment? = null
    var listenedFragment: DataCountDetailFragment? = null
    var unlistenedFragment: DataCountDetailFragment? = null
    var memberFragment: DataCountDetailFragment? = null
    var list:MutableList<String> = ArrayList()
    var fragmentList:MutableList<Fragment> = ArrayList()
    var trainid:String?="";
    var courseid:String?="";
    var coursetype:String?="";
    var uptype:String?="";
    /**
     * Replaced by the intent extra in onCreate, so it becomes null when the extra is absent; null
     * compares unequal to "1" and gives three tabs.
     */
    var hastest:String?="0";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trainid = intent?.getStringExtra("trainid")
        courseid = intent?.getStringExtra(IntentKeys.COURSE_ID)
        coursetype = intent?.getStringExtra("coursetype")
        uptype = intent?.getStringExtra("uptype")
        hastest = intent?.getStringExtra("hastest")
        // A fresh Bundle is created for each fragment. Reusing one instance would leave every
        // fragment with the same arguments and so with the last type written.
        var bundle = Bundle()
        bundle.putString("type","1")
        bundle.putString("trainid",trainid)
        bundle.putString(IntentKeys.COURSE_ID,courseid)
        bundle.putString("coursetype",coursetype)
        bundle.putString("uptype",uptype)
        allFragment = DataCountDetailFragment()
        allFragment?.setArguments(bundle)
        bundle = Bundle()
        bundle.putString("type","2")
        bundle.putString("trainid",trainid)
        bundle.putString(IntentKeys.COURSE_ID,courseid)
        bundle.putString("coursetype",coursetype)
        bundle.putString("uptype",uptype)
        listenedFragment = DataCountDetailFragment()
        listenedFragment?.setArguments(bundle)
        bundle = Bundle()
        bundle.putString("type","3")
        bundle.putString("trainid",trainid)
        bundle.putString(IntentKeys.COURSE_ID,courseid)
        bundle.putString("coursetype",coursetype)
        bundle.putString("uptype",uptype)
        unlistenedFragment = DataCountDetailFragment()
        unlistenedFragment?.setArguments(bundle)
        bundle = Bundle()
        bundle.putString("type","4")
        bundle.putString("trainid",trainid)
        bundle.putString(IntentKeys.COURSE_ID,courseid)
        bundle.putString("coursetype",coursetype)
        bundle.putString("uptype",uptype)
        // Always built, but only added to the pager when hastest is "1".
        memberFragment = DataCountDetailFragment()
        memberFragment?.setArguments(bundle)

        fragmentList.add(allFragment!!)
        fragmentList.add(listenedFragment!!)
        fragmentList.add(unlistenedFragment!!)
        if (hastest != "1") {
            list = mutableListOf("全部", "已收听", "未收听")
        } else if (hastest == "1") {
            list = mutableListOf("全部", "已收听", "未收听","答题成员")
            fragmentList.add(memberFragment!!)
        }
        // The title extra must be present; the !! throws otherwise.
        setTitle(intent?.getStringExtra("title")!!)
        findViewById<TextView>(R.id.commit_btn)?.visibility = View.GONE

        setData(list,fragmentList,true,0)
    }

}
