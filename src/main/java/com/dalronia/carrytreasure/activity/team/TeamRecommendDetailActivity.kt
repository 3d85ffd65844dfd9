/*
 * Shows one team's details and offers a join button. initData reads the TEAM_ID extra and calls
 * requestTeamDetail, which posts "team-23" with the team and user ids through
 * ServerApi.postSignedAction. Success routes to requestGetData tagged with requestCode, which
 * parses a Team23Info and fills the item rows and the introduction; a failure shows a generic
 * toast.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.team.Team23Info
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.NetworkUtils
import unnamed.PairFactory
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class TeamRecommendDetailActivity:MyBaseActivity() {
    private var teamId:String? = null
    /**
     * Tags the detail response so requestGetData handles only responses that carry this code.
     */
    private val requestCode = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_recommmend_detail)
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_title_center)?.text = "团队介绍"
        findViewById<RelativeLayout>(R.id.rl_title_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_team_join)?.setOnClickListener(this)
    }

    override fun initData() {
        teamId = intent.getStringExtra(IntentKeys.TEAM_ID)
        requestTeamDetail()
    }

    /**
     * One fast-click guard covers both the back row and the join button.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.rl_title_back -> {
                finish()
            }
            R.id.tv_team_join -> {
                // Passes on the same teamId read from the intent, which may be null if the extra
                // was missing.
                AnkoInternals.internalStartActivity(this, TeamJoinActivity::class.java, arrayOf(PairFactory.create(IntentKeys.TEAM_ID, teamId)))
            }
            else -> {
            }
        }
    }

    fun requestTeamDetail() {
        val jsonObject = JSONObject().apply {
            put(IntentKeys.TEAM_ID,teamId)
            put(IntentKeys.USER_ID,userid)
        }
        request("team-23",requestCode,jsonObject.toString())
    }

    /**
     * With no network it only shows a toast, so neither callback runs and the screen keeps its
     * layout defaults.
     */
    fun request(type: String, code:Int,option:String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show("当前无网络")
            return
        }
        ServerApi.postSignedAction(type, this,option, object : ResponseCallback {
            override fun onSuccess(response: String?) {
                requestGetData(code,response = response)
            }

            override fun onFailure(response: String?) {
                requestFaile(code, response)
            }
        })
    }

    /**
     * A blank response is ignored. The bean counts as valid only when status equals "0"; otherwise
     * the server msg is shown, or a default text when bean or msg is missing. Any exception thrown
     * while parsing or binding is caught and dropped.
     */
    override fun requestGetData(code: Int, response: String?) {
        try {
            if (StringUtils.isBlank(response)) {
                return
            }
            if (code == requestCode) {
                val bean = JsonParser.parseObject(response,Team23Info::class.java)
                if(bean==null||"0"!=bean.status){
                    ToastUtils.show(if (StringUtils.isEmptyOrNull(bean?.msg)) "请求数据失败" else bean?.msg!!)
                }else{
                    findViewById<ItemView>(R.id.itemview_team_name)?.setContent(bean.teamname)
                    findViewById<ItemView>(R.id.itemview_team_size)?.setContent(bean.teamsize)
                    findViewById<ItemView>(R.id.itemview_team_area)?.setContent(bean.area)
                    findViewById<ItemView>(R.id.itemview_team_createtime)?.setContent(bean.createtime)
                    // An empty introduction hides the whole team_introduce section rather than
                    // showing an empty text view.
                    if(StringUtils.isEmptyOrNull(bean.introduce)){
                        findViewById<LinearLayout>(R.id.team_introduce).visibility = View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.team_introduce).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_team_introduce)?.text = bean.introduce
                    }
                }
            }

        } catch (e: Exception) {

        }
    }

    /**
     * Ignores both the code and the response body and always shows the same toast.
     */
    override fun requestFaile(code: Int, response: String?) {
        ToastUtils.show("服务器异常~")
    }

}
