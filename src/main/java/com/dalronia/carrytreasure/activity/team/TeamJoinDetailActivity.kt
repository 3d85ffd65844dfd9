/*
 * Shows one request to join the user's team and lets the user agree to it or ignore it. onCreate
 * reads the apply id, type and avatar URL from the intent and the team id from AppCacheStore, then
 * calls handleRequest. When the "team-34" reply has status "0", the reply is parsed into
 * team34Info and handleData fills the views. The agree and ignore buttons send "team-47" through
 * comfirmOperation. JoinResultCallback then posts EventBus events and closes the screen.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.team.UserList
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImFacade
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamApplyHandledEvent
import unnamed.ToastUtils

//加入详情界面
class TeamJoinDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Null until the "team-34" request succeeds. handleData, comfirmOperation and the chat button
     * all read it, so before that they see null fields.
     */
    var team34Info: UserList? = null
    var applyid: String? = ""//当前申请记录id
    var teamid: String? = ""//团队id
    var type: String? = ""//当前申请类型
    /**
     * Appended directly after the handler's name in handleData, so it starts with a space. It is
     * set in onCreate before handleRequest is called.
     */
    var handleStr = ""//操作结果
    var headurl: String? = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_joindetail)
        findViewById<TextView>(R.id.tv_title_center).text = "详细信息"

        // Sent with both requests and copied into the TeamApplyHandledEvent after an agree or
        // ignore succeeds.
        applyid = intent?.getStringExtra("applyid")
        teamid = AppCacheStore.getUserTeamId()
        type = intent?.getStringExtra("type")
        headurl = intent?.getStringExtra("headurl")
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.ignore_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.agree_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.person_sixin).setOnClickListener(this)

        //0显示操作按钮；其它隐藏操作按钮
        if (type == "0"){
            findViewById<LinearLayout>(R.id.btnlayout).visibility = View.VISIBLE
            handleStr = " 同意加入"
        }else if (type == "1"){
            findViewById<LinearLayout>(R.id.btnlayout).visibility = View.GONE
            handleStr = " 同意加入"
        }else{
            findViewById<LinearLayout>(R.id.btnlayout).visibility = View.GONE
            handleStr = " 忽略加入"
        }

        //申请信息
        handleRequest()
    }

    @SuppressLint("SetTextI18n")
    fun handleData() {
        //头像
        val headDrawable = R.drawable.user_card_head
        // Loads the avatar from the intent URL into a 48dp by 48dp square.
        ImageLoader.loadImage(headurl, headDrawable, DensityUtil.dp2px(this,48f), DensityUtil.dp2px(this,48f), findViewById<ImageView>(R.id.userimage))
        //用户名
        val requestname = findViewById<TextView>(R.id.request_name)
        requestname.text = team34Info?.username
        //手机号
        val requestmobile = findViewById<TextView>(R.id.request_mobile)
        requestmobile.text = team34Info?.mobile
        // Records whether the department line or the reason line is shown. The divider above them
        // appears only if at least one is visible.
        var showlayout = false
        if (StringUtils.isEmptyOrNull(team34Info?.groupname)){
            //所加入部门
            findViewById<TextView>(R.id.apartment).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.apartment).visibility = View.VISIBLE
            findViewById<TextView>(R.id.apartment).text = "加入部门："+team34Info?.groupname
            showlayout = true
        }
        if (StringUtils.isEmptyOrNull(team34Info?.reason)){
            //申请理由
            findViewById<TextView>(R.id.request_reason).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.request_reason).visibility = View.VISIBLE
            findViewById<TextView>(R.id.request_reason).text = "申请理由："+team34Info?.reason
            showlayout = true
        }
        if (!showlayout){
            findViewById<View>(R.id.topLine).visibility = View.GONE
        }else{
            findViewById<View>(R.id.topLine).visibility = View.VISIBLE
        }
        //底部
        showlayout = false
        if (StringUtils.isEmptyOrNull(team34Info?.inviteusername)){
            //邀请人
            findViewById<TextView>(R.id.invited).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.invited).visibility = View.VISIBLE
            val invitedText = "由 " +team34Info?.inviteusername + " 邀请加入"
            // Search from offset 2 so the match skips the leading "由 " prefix and the span starts
            // at the inviter's name: with name "Li", invitedText is "由 Li 邀请加入" and the span covers
            // indices 2 to 4.
            val inviterStart = invitedText.indexOf(team34Info?.inviteusername!!, 2,false)
            val invitedSpan = SpannableStringBuilder(invitedText)
            // Only the name range is coloured, so the surrounding words keep the TextView's own
            // colour.
            invitedSpan.setSpan(ForegroundColorSpan(Color.rgb(0x5b,0x52,0xb5)),
                    inviterStart,
                    inviterStart+team34Info?.inviteusername!!.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.invited).text = invitedSpan
            showlayout = true
        }
        if (StringUtils.isEmptyOrNull(team34Info?.handleusername)){
            //处理人
            findViewById<TextView>(R.id.agreed).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.agreed).visibility = View.VISIBLE
            // There is no space between the name and handleStr, because handleStr supplies the
            // leading space. For example, handler "Wang" with type "0" gives "由 Wang 同意加入".
            val agreedText = "由 " + team34Info?.handleusername+handleStr
            // Skips the two-character prefix in the same way as the inviter line. The end index is
            // the start plus the name length, so the span covers exactly the name.
            val handlerStart = agreedText.indexOf(team34Info?.handleusername!!, 2,false)
            val agreedSpan = SpannableStringBuilder(agreedText)
            agreedSpan.setSpan(ForegroundColorSpan(Color.rgb(0x5b,0x52,0xb5)),
                    handlerStart,
                    handlerStart+team34Info?.handleusername!!.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.agreed).text = agreedSpan
            showlayout = true
        }
        if (!showlayout){
            findViewById<View>(R.id.bottomLine).visibility = View.GONE
        }else{
            findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
        }
    }

    /**
     * 申请详细信息
     */
    fun handleRequest(){
        val request = JSONObject()
        request.put("userid",userid)
        request.put("teamid",teamid)
        request.put("applyid",applyid)
        // A non-empty reply is parsed as JSON, and status "0" means success. On any other status
        // the reply's msg is shown, or a default text if msg is absent. An empty reply gets its
        // own toast.
        ServerApi.postSignedAction("team-34", this, request.toString(), object :ResponseCallback{
            override fun onSuccess(s: String?) {
                if (!StringUtils.isEmptyOrNull(s)){
                    val json = JSONObject(s!!)
                    if (json.has("status") && "0" == json.getString("status")){
                        // The whole reply body, not a nested object, is mapped onto UserList.
                        team34Info = JsonParser.fromJson(s,UserList::class.java)
                        handleData()
                    }else{
                        var msg = "数据请求失败"
                        if (json.has("msg"))
                            msg = json.getString("msg")
                        ToastUtils.show(msg)
                    }
                }else{
                    ToastUtils.show("数据返回为空")
                }
            }

            // A transport failure here shows no message and leaves the detail views unfilled.
            override fun onFailure(s: String?) {

            }

        })
    }

    /**
     * 同意或忽略
     */
    fun comfirmOperation(type: String){
        val operate = JSONObject()
        operate.put("userid",userid)
        operate.put("teamid",teamid)
        // Taken from the loaded details, so it is null if the first request never succeeded.
        operate.put("personid",team34Info?.userid)
        operate.put("type",type)
        operate.put("applyid",applyid)
        ServerApi.postSignedAction("team-47", this, operate.toString(), JoinResultCallback(type,this))
    }
    /**
     * 请求回调
     */
    class JoinResultCallback(private val type:String,private val activity: TeamJoinDetailActivity) :ResponseCallback{
        override fun onSuccess(s: String?) {
            if (!StringUtils.isEmptyOrNull(s)){
                val json = JSONObject(s)
                if (json.has("status") && "0" == json.getString("status")){
                    // Only an agreed request posts RefreshEvent2(true). Both outcomes post
                    // TeamApplyHandledEvent carrying applyid and type, so listeners can update
                    // this request's entry.
                    if ("1"==type){
                        EventBus.getDefault().post(RefreshEvent2(true))
                        ToastUtils.show("已同意该加入请求")
                    }else{
                        ToastUtils.show("已忽略该加入请求")
                    }
                    val messageEvent = TeamApplyHandledEvent()
                    messageEvent.setApplyid(activity.applyid)
                    messageEvent.setType(type)
                    EventBus.getDefault().post(messageEvent)
                    // The screen closes only after both events are posted and only on status "0".
                    // A failed operation keeps the screen open so the user can retry.
                    activity.finish()
                }else{
                    var msg = "操作失败"
                    if (json.has("msg"))
                        msg = json.getString("msg")
                    ToastUtils.show(msg)
                }
            }else{
                ToastUtils.show("数据返回为空")
            }
        }

        override fun onFailure(s: String?) {
            ToastUtils.show("操作失败")
        }

    }

    override fun onClick(view: View?) {
        // Drops taps that come too soon after the previous one, so a quick double tap cannot send
        // agree or ignore twice.
        if (ClickUtils.isFastClick())
            return
        when(view?.id){
            R.id.rl_title_back ->{
                finish()
            }
            R.id.ignore_btn ->{
                comfirmOperation("2")
            }
            R.id.agree_btn ->{
                comfirmOperation("1")
            }
            R.id.person_sixin -> {
                val sendId = team34Info?.userid
                // Opens a one-to-one chat using the applicant's user id and name from the loaded
                // details. Both are null if the details have not arrived.
                ImFacade.openC2CChat(this, sendId, team34Info?.username)
            }
        }
    }
}
