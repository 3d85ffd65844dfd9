/*
 * Builds a screen of three tabbed pages, or sends a user with an empty userid to the login screen
 * and closes itself. Each page is a NewZhiboFragment2 that differs only in the "type" argument it
 * receives. The pages go to the inherited setData together with their titles.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalronia.carrytreasure.activity.PageScrollActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.livefragment.NewZhiboFragment2
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.StringUtils

class LiveHallActivity : PageScrollActivity() {
    /**
     * Tab titles; setData takes these and fragmentList side by side, so their orders must match.
     */
    var list = listOf("已结束", "直播中", "未开播")
    var finishedFragment: NewZhiboFragment2? = null
    var livingFragment: NewZhiboFragment2? = null
    var notBeginFragment: NewZhiboFragment2? = null
    var fragmentList: MutableList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With an empty userid no fragments are built and init is skipped, so fragmentList stays
        // empty; LoginData carries toNext as zhibodating.
        if (StringUtils.isEmpty(userid)) {
            val data = LoginData()
            data.toNext = "zhibodating"
            startActivity<ELoginActivity>("loginData" to data)
            // Closing here keeps this page-less screen out of the back stack behind the login
            // screen.
            finish()
        } else {
            // Each fragment gets its own Bundle, and the type string in it is all that sets the
            // three pages apart.
            val f: Bundle = Bundle()
            f.putString("type", "8")
            finishedFragment = NewZhiboFragment2()
            finishedFragment?.arguments = f

            val l: Bundle = Bundle()
            l.putString("type", "9")
            livingFragment = NewZhiboFragment2()
            livingFragment?.arguments = l

            val t: Bundle = Bundle()
            t.putString("type", "10")
            notBeginFragment = NewZhiboFragment2()
            notBeginFragment?.arguments = t

            // The fields were assigned just above, so the !! holds; this add order fixes the tab
            // order.
            fragmentList.add(finishedFragment!!)
            fragmentList.add(livingFragment!!)
            fragmentList.add(notBeginFragment!!)

            init()
        }
    }

    private fun init() {
        setTitle("直播大厅")
        // The ?. leaves things alone when the layout has no commit_btn.
        findViewById<TextView>(R.id.commit_btn)?.visibility = View.GONE
        setData(list, fragmentList, false, 0)
    }
}
