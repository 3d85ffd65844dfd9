/*
 * Drives the settings screen of one live room: it loads the room's details with the live-33
 * request, fills the host header, the guest slots and a grid of operations, and carries out
 * whatever operation the user taps. The grid is a pair of index-aligned title and icon lists
 * behind OperatorAdapter; taps are dispatched by title text, so each toggle works by renaming its
 * title in place once the server confirms. Owner commands such as global mute and ending the live
 * go out first as an IM group message, are then saved with live-98, and only then take effect
 * locally. initUI and initData set the shared state (isOwner, isEnded, the guest-slot flags), and
 * onCreate calls them in that order. EventBus events both reload this screen and tell other
 * screens about mute, follow, time-display and end changes.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.Live33Info
import com.dalronia.carrytreasure.bean.zhibo.PersonListBean
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.android.synthetic.main.activity_zbsetting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ApiConfig
import unnamed.DialogManager
import unnamed.ImFacade
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.HintPopupWindow
import unnamed.ClipboardHelper
import unnamed.LiveEndEvent
import unnamed.LogUtil
import unnamed.OperatorAdapter
import unnamed.RefreshEvent
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.ShutupEvent
import unnamed.StringUtils

/**
 * 类描述：直播间设置页面
 */

class ZBSettingActivity : BaseActivity(),View.OnClickListener {
    /**
     * True only when the room has exactly one guest. The second slot then shows the 更多 entry, and
     * no per-guest listener replaces the activity's listener on member2. A tap on it therefore
     * reaches onClick and opens the guest list.
     */
    private var member2IsMore = false //第二个成员位是否显示为更多
    /**
     * Derived in initUI from the livestate extra ("2" means ended) and set to true again once
     * live-19 succeeds. It decides between 结束直播 and 已结束 for owners and whether viewers get an
     * evaluation entry.
     */
    private var isEnded = false //直播是否结束
    /**
     * Holds the requested state, not the confirmed one. onOperatorItemClick sets it before
     * collectLive sends it, and the live-49 callback reads it to choose which title to rename.
     */
    private var isCollected = false //直播是否收藏
    /**
     * True when the loaded room carries a non-empty inforid; it adds the 课程文稿 entry to the grid.
     */
    private var hasCourseArticle = false //是否有课程文章
    /**
     * Set only when isevaluate is Y in any letter case. It picks the 已评价 title and makes
     * openCommentPage open in check mode.
     */
    private var hasEvaluated = false //是否评价过直播间

    private var audioCount = 0
    private var allAudioCount = 0
    private  var hasAudio = false //是否有音频
    /**
     * Backs the operation grid. initUI and initData build its titles and icons lists pair by pair,
     * so index i of one always matches index i of the other; the callbacks below edit those lists
     * in place and hand them back through updateData or updateTitles.
     */
    private var operatorAdapter:OperatorAdapter? = null
    /**
     * Set by initUI when the logged-in user id equals the host id. initData reads it to choose
     * between the owner grid and the viewer grid, so initUI must run first.
     */
    private var isOwner = false //是否是自己的直播间
    private var hasIntroFile = false
    private var liveInfo:Live33Info? = null
    private var shareHelper:ShareDialog? = null
    /**
     * Synced from shutupmodel in initData, then set to the requested state before each
     * sendLiveCommand. CommandCallback reads it to decide between 取消禁言 and 禁言模式 and which
     * ShutupEvent value to post.
     */
    private var isAllMuted = false
    private var dialogHelper:DialogManager? = null
    /**
     * The dialog last opened by showDialog or showJubaoDialog. It is kept so a successful password
     * save can dismiss it and the back key closes it before leaving the screen.
     */
    private var currentDialog:Dialog? = null
    private var endLivePopup: HintPopupWindow? = null
    private var member3IsMore = false //第三个成员位是否显示为更多

    private var liveUserId: String? =""//直播 主播id
    private var liveId: String? =""//直播id
    /**
     * The IM group id. onCreate derives it from liveId by removing every hyphen, so a live id of
     * ab-12-cd joins and messages group ab12cd.
     */
    private var roomId: String? = ""

    private var userName: String? = ""//直播 主播名称
    private var userPic: String? = ""//直播 主播头像
    /**
     * Y or N. It is flipped before the follow request so that the request carries the wanted state
     * as its type field.
     */
    private var concernFlag: String? = ""
    private var liveState: String? = ""

    /**
     * Comes from the ifshowtime extra. When it is "0" the owner grid's first entry reads 隐藏内容时间,
     * otherwise 显示内容时间, and tapping the entry flips it.
     */
    private var showTimeFlag:String = "0"//是否显示内容时间，0否，1显示
    override fun onClick(v: View) {
        // Ignores the tap when ClickUtils.isFastClick reports a rapid repeat, so a quick double
        // tap does not start the same action twice.
        if (ClickUtils.isFastClick())
            return
        when(v.id){
            R.id.back->{
                    finish()
            }
            R.id.concern->{
                 // Flips the flag first, and guanzhu sends this new value. From N the request
                 // therefore asks to follow, and from Y it asks to unfollow.
                 if ("Y" == concernFlag){
                     concernFlag = "N"
                 }else{
                     concernFlag = "Y"
                 }
                guanzhu(liveUserId)
            }
            R.id.btn_wechat->{
                   // The three share buttons differ only in the mode passed to shareByMode.
                   // Nothing is shared until initData has loaded liveInfo.
                   shareHelper?.let {
                       if (liveInfo != null){
                           it.setShareData(liveInfo!!.sharetitle,liveInfo!!.sharedesc,liveInfo!!.shareurl,liveInfo!!.sharepic)
                           it.shareByMode(1)
                       }
                   }
            }
            R.id.btn_sina->{
                shareHelper?.let {
                    if (liveInfo != null){
                        it.setShareData(liveInfo!!.sharetitle,liveInfo!!.sharedesc,liveInfo!!.shareurl,liveInfo!!.sharepic)
                        it.shareByMode(5)
                    }
                }
            }
            R.id.btn_circle->{
                  shareHelper?.let {
                      if (liveInfo != null){
                          it.setShareData(liveInfo!!.sharetitle,liveInfo!!.sharedesc,liveInfo!!.shareurl,liveInfo!!.sharepic)
                          it.shareByMode(2)
                      }
                  }
            }
            R.id.btn_yqk->{
                if (liveInfo != null){
                    // The invite card opens in BBWebActivity only when the loaded room has a
                    // non-empty invitecardurl.
                    if (!StringUtils.isEmptyOrNull(liveInfo!!.invitecardurl)){
                        AnkoInternals.internalStartActivity(this,BBWebActivity::class.java, arrayOf(
                            "url" to liveInfo?.invitecardurl,
                            "title" to "h5page"
                        ))
                    }
                }
            }
            R.id.btn_copy->{
                if (liveInfo != null){
                    ClipboardHelper(this).copyLink(liveInfo!!.shareurl)
                }
            }
            R.id.invite_member->{
                   // Reads liveInfo without a null check, so this branch depends on initData
                   // having loaded it. Live type "4" only logs that guests cannot be invited; any
                   // other type opens InviteGuestActivity with the room id and host name and
                   // picture.
                   if ("4" == liveInfo!!.livetype){
                       LogUtil.i("测试课不能邀请嘉宾")
                   }else{
                       AnkoInternals.internalStartActivity(this,InviteGuestActivity::class.java, arrayOf(
                           IntentKeys.LIVE_ID to liveId,
                           "username" to userName,
                           "userpic" to userPic
                       ))
                   }
            }
            // membermore opens the full guest list, as do member2 or member3 when they act as the
            // 更多 slot. In every case the whole liveInfo is passed as the listinfo extra.
            R.id.membermore-> {
                AnkoInternals.internalStartActivity(this, GuestmoreActivity::class.java, arrayOf("listinfo" to liveInfo))
            }
            R.id.member2->{
                    if (member2IsMore){
                        AnkoInternals.internalStartActivity(this,GuestmoreActivity::class.java, arrayOf("listinfo" to liveInfo))
                    }
            }
            R.id.member3->{
                    if (member3IsMore){
                        AnkoInternals.internalStartActivity(this,GuestmoreActivity::class.java, arrayOf("listinfo" to liveInfo))
                    }
            }
            R.id.onelayout->{
                AnkoInternals.internalStartActivity(this,NewOtherPersonCenterActivity::class.java, arrayOf("userid" to liveUserId))
            }
            // The failure page doubles as a retry button: hiding it and calling initData shows the
            // loading page again and repeats live-33.
            R.id.loading_page_fail->{
                    loading_page_fail.visibility = View.GONE
                    initData()
            }
        }
    }

    /**
     * Each of the three member handlers opens the profile of the guest that initData bound to its
     * slot, using that guest's personid.
     */
    private fun onMember1Click(bean: PersonListBean, view: View) = run {
        AnkoInternals.internalStartActivity(this, NewOtherPersonCenterActivity::class.java, arrayOf("userid" to bean.personid))
    }
    private fun onMember2Click(bean: PersonListBean, view: View) = run {
        AnkoInternals.internalStartActivity(this, NewOtherPersonCenterActivity::class.java, arrayOf("userid" to bean.personid))


    }
    private fun onMember3Click(bean: PersonListBean, view: View) = run {
        AnkoInternals.internalStartActivity(this, NewOtherPersonCenterActivity::class.java, arrayOf("userid" to bean.personid))


    }

    /**
     * 设置显示内容时间
     */
    fun setShowTime(showFlag:String){
        // Builds the live-100 body: type "1" and an empty column id go with the live id, and
        // ifshowtime carries the new flag. A JSONException is only printed, so the request is
        // still sent with whatever fields were added.
        val obj = JSONObject()
        try{
            obj.put("userid",getUserid())
            obj.put("type","1")
            obj.put(IntentKeys.LIVE_ID,liveId)
            obj.put(IntentKeys.COLUMN_ID,"")
            obj.put("ifshowtime",showFlag)//是否显示内容时间，0否，1显示
        }catch (e:JSONException){
            e.printStackTrace()
        }
        // ShowTimeCallback is a nested class, not an inner one, so it receives the flag and the
        // activity explicitly.
        ServerApi.postSignedAction("live-100", this, obj.toString(), ShowTimeCallback(showFlag,this))
    }

    /**
     * 设置内容时间的回调
     */
    class ShowTimeCallback(private val flag:String,private val activity: ZBSettingActivity):ResponseCallback{
        /**
         * Acts only when the parsed status is "0". For flag "0" it renames 显示内容时间 to 隐藏内容时间 and
         * sets the icon at the same index to the stop image. For any other flag it does the
         * reverse with the start image. Either way it then posts RefreshEvent2 with hide or show.
         * This activity receives that event too, but its handler reacts only to masterinvite.
         */
        override fun onSuccess(data: String) {
            if (!StringUtils.isEmptyOrNull(data)){
                val commandInfo: BaseInfo? = JsonParser.fromJson(data,BaseInfo::class.java)
                if (commandInfo?.status == "0"){
                    if ("0" == flag){
                        LogUtil.i("已隐藏内容时间")
                        // The entry is found by its text, and its position is reused for the icon
                        // because the two lists are index-aligned.
                        val titles = activity.operatorAdapter?.titles!!
                        var index = 0
                        for ((i,itemTitle) in titles.withIndex()) {
                            if ("显示内容时间"== itemTitle){
                                titles[i] = "隐藏内容时间"
                                index = i
                                break
                            }
                        }
                        val icons = activity.operatorAdapter?.icons!!
                        for (i in icons.indices) {
                            if (index == i){
                                icons[i] = R.mipmap.zhibo_set_xinxi_stop_sel
                                break
                            }
                        }
                        activity.operatorAdapter?.updateData(titles, icons)
                        val event = RefreshEvent2(true,"hide")
                        EventBus.getDefault().post(event)
                    }else{
                        val titles = activity.operatorAdapter?.titles!!
                        var index = 0
                        for ((i,itemTitle) in titles.withIndex()) {
                            if ("隐藏内容时间"== itemTitle){
                                titles[i] = "显示内容时间"
                                index = i
                                break
                            }
                        }
                        val icons = activity.operatorAdapter?.icons!!
                        for (i in icons.indices) {
                            if (index == i){
                                icons[i] = R.mipmap.zhibo_set_xinxi_start_sel
                                break
                            }
                        }
                        activity.operatorAdapter?.updateData(titles, icons)
                        LogUtil.i("已显示内容时间")
                        val event = RefreshEvent2(true,"show")
                        EventBus.getDefault().post(event)
                    }
                }else{
                    // A non-zero status only logs the server's msg when there is one, and the grid
                    // keeps its old title.
                    commandInfo?.msg?.let { LogUtil.i(it) }
                }
            }
        }

        override fun onFailure(data: String) {

        }

    }

    /**
     * 设置直播密码
     */
    fun showDialog(){
        // Opens the password dialog prefilled with the current password. It is kept in
        // currentDialog so setPassword can close it after a successful save.
        currentDialog = dialogHelper!!.showMimaDialog(this,"设置密码",liveInfo!!.password,"密码重置后，听众需要使用新密码才能进入该直播。")
        dialogHelper!!.setEditDialogListener(object :DialogManager.OnEditDialogListener{
            override fun onCancel(dialog: Dialog) {
                  dialog.dismiss()
            }

            // An empty entry only logs and leaves the dialog open for another try; otherwise the
            // text is sent as typed, without trimming.
            override fun onConfirm(dialog: Dialog, editText: EditText) {
                if (StringUtils.isEmptyOrNull(editText.text.toString())){
                    LogUtil.i("密码不能为空")
                }else{
                    setPassword(editText.text.toString())
                }
            }
        })
    }

    /**
     * 设置密码
     */
    fun setPassword(password:String){
        // Sends live-97 with the new password. Only a status of "0" dismisses the dialog and
        // updates the cached liveInfo.password, so a failed save leaves both the dialog and the
        // old password in place.
        val params = JSONObject()
        try {
            params.put("userid", getUserid())
            params.put(IntentKeys.LIVE_ID, liveId)
            params.put("password",password)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postSignedAction("live-97", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val obj = JSONObject(data)
                        val status = obj.getString("status")
                        if ("0" == status){
                            currentDialog!!.dismiss()
                            liveInfo!!.password = password
                            LogUtil.i("已设置密码")
                        }else{
                            // A reply without msg falls back to a fixed failure text. Nothing else
                            // changes.
                            val tip = if (obj.has("msg")) obj.getString("msg") else "设置密码失败"
                            LogUtil.i(tip)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            override fun onFailure(data: String) {

            }

        })

    }

    /**
     * 举报直播
     */
    fun reportLive(txt:String){
        // Sends the trimmed reason from showJubaoDialog as desc with live-34. ReportLiveCallback
        // only logs the outcome and changes no state.
        val params = JSONObject()
        try {
            params.put("userid", getUserid())
            params.put(IntentKeys.LIVE_ID, liveId)
            params.put("desc", txt)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postSignedAction("live-34", this, params.toString(), ReportLiveCallback())
    }

    /**
     * 举报直播的回调
     */
    class ReportLiveCallback:ResponseCallback{
        /**
         * Status "0" logs success; any other status logs the server msg or a fixed text. Malformed
         * JSON is printed and otherwise ignored.
         */
        override fun onSuccess(data: String) {
            try {
                if (!StringUtils.isEmptyOrNull(data)) {
                    val obj = JSONObject(data)
                    val status = obj.getString("status")
                    if ("0" == status){
                        LogUtil.i("举报成功")
                    }else{
                        val tip = if (obj.has("msg")) obj.getString("msg") else "举报失败"
                        LogUtil.i(tip)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        override fun onFailure(data: String) {
        }

    }
    /**
     * Builds a fresh HintPopupWindow on each call and stores it in endLivePopup, where
     * onEndLiveConfirm and onEndLiveCancel find it to dismiss it.
     */
    fun showEndLiveTip() {
        endLivePopup = HintPopupWindow(R.layout.pop_hint_tip, this, "确认要结束直播？")
        if (endLivePopup!!.isShowing) {
            endLivePopup!!.dismiss()
        } else {
            // The inflated view serves only as the anchor for showAtLocation; Gravity.FILL at 0,0
            // lets the popup fill the window. Button texts, colours and listeners are set on the
            // popup's own content view after it is shown.
            val v = LayoutInflater.from(this).inflate(R.layout.pop_hint_tip, null)
            endLivePopup!!.showAtLocation(v, Gravity.FILL, 0, 0)
            val content = endLivePopup!!.contentView
            val editMakeSureCancel = content.findViewById<TextView>(R.id.tip_cancel)
            editMakeSureCancel.setTextColor(ContextCompat.getColor(this, R.color.light_gray))
            editMakeSureCancel.text = "取消" // the shared pop-up's buttons take their words from the caller
            val editMakeSureConfirm = content.findViewById<TextView>(R.id.tip_confirm)
            editMakeSureConfirm.setTextColor(ContextCompat.getColor(this, R.color.textColor))
            editMakeSureConfirm.text = "确定"
            editMakeSureConfirm.setOnClickListener { view -> onEndLiveConfirm(view) }
            editMakeSureCancel.setOnClickListener { view -> onEndLiveCancel(view) }
        }
    }


    /**
     * 结束直播
     */
    private fun onEndLiveConfirm(view:View) {
        // Dismisses the prompt, then starts the end sequence: group message, live-98 save in
        // CommandCallback, then live-19 in endLive. Nothing is marked ended until live-19 returns
        // status "0".
        endLivePopup!!.dismiss()
        sendLiveCommand("endlive", "endlive", "M")
    }

    private fun onEndLiveCancel(view:View) {
        endLivePopup!!.dismiss()
    }




    /**
     * 根据直播id获取直播相关信息
     */
    fun initData() {
        // Hides the member rows and the scroll view behind the loading page until the reply
        // arrives, so stale slots are not shown during a reload.
        loading_page.visibility = View.VISIBLE
        zhibomember_layout_line.visibility = View.GONE
        zhibomember_layout.visibility = View.GONE
        scroll_view.visibility = View.GONE
        val obj = JSONObject()
        try{
            obj.put("userid",getUserid())
            obj.put(IntentKeys.LIVE_ID,liveId)
        }catch (e:JSONException){
            e.printStackTrace()
        }
        ServerApi.postSignedAction("live-33", this, obj.toString(), object :ResponseCallback{
            override fun onSuccess(data: String) {
                // liveInfo is replaced before the status check, so a failed reload still
                // overwrites the cached room. The loading page is hidden in both cases.
                liveInfo = JsonParser.fromJson(data, Live33Info::class.java)
                loading_page.visibility = View.GONE
                if (liveInfo?.status =="0"){
                    scroll_view.visibility = View.VISIBLE
                    ImageLoader.loadImage(liveInfo!!.headurl,R.drawable.user_head_icon_default,header)//头像
                    zhibotitle.text = liveInfo?.username
                    // Any non-empty roomattention other than N, in any letter case, counts as
                    // followed, so both Y and 1 show 已关注.
                    if (!StringUtils.isEmptyOrNull(liveInfo!!.roomattention) && !"N".equals(liveInfo!!.roomattention,true)){
                        concern.text = "已关注"
                        concernFlag = "Y"
                    }else{
                        concern.text = "+ 关注"
                        concernFlag = "N"
                    }
                    if (!StringUtils.isEmptyOrNull(liveInfo!!.isevaluate) && "Y".equals(liveInfo!!.isevaluate,true)){
                        hasEvaluated = true
                    }
                    hasCourseArticle = !StringUtils.isEmptyOrNull(liveInfo!!.inforid)
                    // Guest slots by count. More than three guests show the separate membermore
                    // button. One guest turns slot 2 into 更多 and hides slot 3. Two guests turn
                    // slot 3 into 更多. Exactly three leaves the slots as laid out.
                    if (liveInfo!!.peoplelist != null && liveInfo!!.peoplelist!!.size>0){
                        zhibomember_layout_line.visibility = View.VISIBLE
                        zhibomember_layout.visibility = View.VISIBLE
                        if (liveInfo!!.peoplelist!!.size>3){
                            membermore.visibility = View.VISIBLE
                        }else if (liveInfo!!.peoplelist!!.size == 1){
                            member2IsMore = true
                            member3IsMore = false
                            member2_head.setImageResource(R.mipmap.community_daka_more_icon)
                            member2_name.text = "更多"
                            member2_chenghu.text = ""
                            member3.visibility = View.INVISIBLE
                            membermore.visibility = View.INVISIBLE
                        }else if (liveInfo!!.peoplelist!!.size == 2){
                            member3IsMore = true
                            member2IsMore = false
                            member3_head.setImageResource(R.mipmap.community_daka_more_icon)
                            member3_name.text = "更多"
                            member3_chenghu.text = ""
                            membermore.visibility = View.INVISIBLE
                        }
                        // Fills at most three slots and stops at the fourth entry. Binding a
                        // guest's listener to member2 or member3 replaces the activity listener
                        // set in onCreate, so a filled slot opens that guest's profile instead of
                        // the guest list.
                        for ((index,item) in liveInfo!!.peoplelist!!.withIndex()) {
                            var str = item.personpic
                            // Relative picture paths get the API base URL prepended, so a path
                            // like /img/a.png becomes the base URL followed by /img/a.png. Values
                            // starting with http are used unchanged.
                            if (!str.startsWith("http")){
                                str = ApiConfig.getBaseUrl() + str
                            }
                            when(index){
                                0->{
                                    ImageLoader.loadImage(str, R.drawable.user_head_icon_default, member1_head)
                                    member1_name.text = item.personname
                                    member1_chenghu.text = item.personmemo
                                    member1.setOnClickListener{
                                        onMember1Click(item,it)
                                    }
                                }
                                1->{
                                     ImageLoader.loadImage(str, R.drawable.user_head_icon_default, member2_head)
                                     member2_name.text = item.personname
                                     member2_chenghu.text = item.personmemo
                                     member2.setOnClickListener{
                                        onMember2Click(item,it)
                                     }
                                }
                                2->{
                                    ImageLoader.loadImage(str, R.drawable.user_head_icon_default, member3_head)
                                    member3_name.text = item.personname
                                    member3_chenghu.text = item.personmemo
                                    member3.setOnClickListener {
                                        onMember3Click(item, it)
                                    }
                                }
                                else->{
                                     break
                                }
                            }
                        }
                    }else{
                        zhibomember_layout_line.visibility = View.GONE
                        zhibomember_layout.visibility = View.GONE
                    }
                    // Rebuilds the whole grid from server data. For example, an owner with
                    // showTimeFlag "1", shutupmodel Y, livetype "2", not ended and no inforid gets
                    // 显示内容时间, 取消禁言, 设置密码, 直播介绍, 结束直播, with five matching icons.
                    if (isOwner){
                        val operators = ArrayList<String>()
                        val operator_icons = ArrayList<Int>()
                        if ("0" == showTimeFlag){
                            operators.add("隐藏内容时间")
                            operator_icons.add(R.mipmap.zhibo_set_xinxi_stop_sel)
                        }else{
                            operators.add("显示内容时间")
                            operator_icons.add(R.mipmap.zhibo_set_xinxi_start_sel)
                        }
                        // A non-empty shutupmodel other than N means the room is muted. isAllMuted
                        // is synced here so the next tap sends the opposite command.
                        if (!StringUtils.isEmptyOrNull(liveInfo!!.shutupmodel)
                                && !("N".equals(liveInfo!!.shutupmodel,true))){
                            operators.add("取消禁言")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_stop_sel)
                            isAllMuted = true
                        }else{
                            operators.add("禁言模式")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_stop)
                            isAllMuted = false
                        }
                        // Live types "1", "3" and "4" get only the introduction entry. Every other
                        // type, including an empty one, gets 设置密码 before it.
                        if (!StringUtils.isEmptyOrNull(liveInfo!!.livetype) &&  "1"==liveInfo!!.livetype){
                            hasIntroFile = true
                            operators.add("直播介绍")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_file)
                        }else if ("3"==liveInfo!!.livetype){
                            hasIntroFile = true
                            operators.add("直播介绍")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_file)
                        }else if ("4"==liveInfo!!.livetype){
                            hasIntroFile = true
                            operators.add("直播介绍")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_file)
                        }
                        else{
                            hasIntroFile = false
                            operators.add("设置密码")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_password)
                            operators.add("直播介绍")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_file)
                        }
                        // Both end titles share one icon. That is why endLive can later rename the
                        // title with updateTitles and leave the icons alone.
                        if (isEnded){
                            operators.add("已结束")
                        }else{
                            operators.add("结束直播")
                        }
                        operator_icons.add(R.mipmap.zhibo_set_caozuo_end)
                        if (hasCourseArticle){
                            operators.add("课程文稿")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_wengao)
                        }
                        operatorAdapter?.updateData(operators, operator_icons)
                    }else{
                        // Viewer grid: 直播介绍 and the collect toggle first, then 课程文稿 when there is
                        // an article, an evaluation entry only once the live has ended, and 举报
                        // last. An ended live with an article, not collected and not evaluated
                        // gives 直播介绍, 收藏, 课程文稿, 写评价, 举报.
                        val operators = ArrayList<String>()
                        val operator_icons = ArrayList<Int>()
                        operators.add("直播介绍")
                        operator_icons.add(R.mipmap.zhibo_set_caozuo_file)
                        if (!StringUtils.isEmptyOrNull(liveInfo!!.iscollection) && "Y".equals(liveInfo!!.iscollection,true)){
                             isCollected = true
                             operators.add("已收藏")
                             operator_icons.add(R.mipmap.zhibo_set_caozuo_yishoucang)
                        }else{
                             isCollected = false
                             operators.add("收藏")
                             operator_icons.add(R.mipmap.zhibo_set_caozuo_shoucang)
                        }
                        if (hasCourseArticle){
                            operators.add("课程文稿")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_wengao)
                            if (isEnded){
                                if (hasEvaluated){
                                    operators.add("已评价")
                                }else{
                                    operators.add("写评价")
                                }
                                operator_icons.add(R.mipmap.zhibo_set_caozuo_pingjia)
                            }
                            operators.add("举报")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_jubao)
                        }else{
                            if (isEnded){
                                if (hasEvaluated){
                                    operators.add("已评价")
                                }else{
                                    operators.add("写评价")
                                }
                                operator_icons.add(R.mipmap.zhibo_set_caozuo_pingjia)
                            }
                            operators.add("举报")
                            operator_icons.add(R.mipmap.zhibo_set_caozuo_jubao)
                        }
                        operatorAdapter?.updateData(operators, operator_icons)
                    }
                }else{//请求返回失败
                    // A status other than "0" shows the retry page, and the scroll view stays
                    // hidden.
                    loading_page_fail.visibility = View.VISIBLE
                }
            }

            override fun onFailure(data: String) {
                loading_page.visibility = View.GONE
                loading_page_fail.visibility = View.VISIBLE
            }

        })
    }

    /**
     * 初始化界面
     */
    fun initUI(){
        // Builds a placeholder grid from intent extras alone, so the screen has entries before
        // live-33 answers; initData later replaces both lists.
        isEnded = !StringUtils.isEmptyOrNull(liveState) && "2" == liveState
        // Ownership compares the logged-in user id with the liveuserid extra, and an empty or
        // missing host id gives the viewer layout. Owners get the more area and, while the live is
        // running, the invite row; the follow button is hidden for them.
        if (!StringUtils.isEmptyOrNull(liveUserId) && getUserid() == liveUserId){
            isOwner = true
            zhibomore.visibility = View.VISIBLE
            concern.visibility = View.GONE
            if (isEnded){
                invite_line.visibility = View.GONE
                invite_member.visibility = View.GONE
            }else{
                invite_line.visibility = View.VISIBLE
                invite_member.visibility = View.VISIBLE
            }
            val operators = ArrayList<String>()
            val operator_icons = ArrayList<Int>()
            if ("0" == showTimeFlag){
                operators.add("隐藏内容时间")
                operator_icons.add(R.mipmap.zhibo_set_xinxi_stop_sel)
            }else{
                operators.add("显示内容时间")
                operator_icons.add(R.mipmap.zhibo_set_xinxi_start_sel)
            }
            operators.add("禁言模式")
            operator_icons.add(R.mipmap.zhibo_set_caozuo_stop)
            operators.add("设置密码")
            operator_icons.add(R.mipmap.zhibo_set_caozuo_password)
            operators.add("直播介绍")
            operator_icons.add(R.mipmap.zhibo_set_caozuo_file)
            operatorAdapter?.updateData(operators, operator_icons)
        }else{
            isOwner = false
            zhibomore.visibility = View.GONE
            concern.visibility = View.VISIBLE
            invite_line.visibility = View.GONE
            invite_member.visibility = View.GONE
            val operators = ArrayList<String>()
            val operator_icons = ArrayList<Int>()
            operators.add("直播介绍")
            operator_icons.add(R.mipmap.zhibo_set_caozuo_file)
            operators.add("收藏")
            operator_icons.add(R.mipmap.zhibo_set_caozuo_shoucang)
            operators.add("举报")
            operator_icons.add(R.mipmap.zhibo_set_caozuo_jubao)
            operators.add("课程文稿")
            operator_icons.add(R.mipmap.zhibo_set_caozuo_wengao)
            operatorAdapter?.updateData(operators, operator_icons)

        }
        concern.setOnClickListener(this)

        btn_wechat.setOnClickListener(this)//微信
        btn_circle.setOnClickListener(this)//朋友圈
        btn_sina.setOnClickListener(this)
        btn_yqk.setOnClickListener(this)//邀请卡
        btn_copy.setOnClickListener(this)//复制链接
        membermore.setOnClickListener(this)//更多参与者
        invite_member.setOnClickListener(this)//邀请嘉宾
        // Grid taps go to onOperatorItemClick with their position, and that method reads the title
        // at that position.
        operator_grid.setOnItemClickListener { parent, view, position, id -> onOperatorItemClick(parent,view,position,id)  }

    }

    fun onOperatorItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = run {
         // Dispatch is by the current title text, so each toggle's meaning follows the renames the
         // callbacks make. Titles without a branch, such as 已结束, do nothing when tapped. The
         // toggles set isCollected, isAllMuted or showTimeFlag to the wanted state before the
         // request, and the title itself changes only after the server replies.
         when(operatorAdapter?.titles?.get(position)){
             "直播介绍"->{
                   AnkoInternals.internalStartActivity(this, LiveDetailActivity::class.java, arrayOf(
                       IntentKeys.IS_SHARE to "1",
                       IntentKeys.LIVE_ID to liveId,
                       IntentKeys.LIVE_USER_ID to liveUserId,
                       IntentKeys.TYPE to "zb"
                   ))
             }
             "课程文稿"->{
                 openCourseArticle()
             }
             "收藏"->{
                 isCollected = true
                 collectLive()
             }
             "已收藏"->{
                 isCollected = false
                 collectLive()
             }
             "写评价","已评价"->{
                    openCommentPage()
             }
             "禁言模式"->{
                    isAllMuted = true
                    sendLiveCommand("shutup","all","S")
             }
             "取消禁言"->{
                 isAllMuted = false
                 sendLiveCommand("shutup","cancelall","S")
             }
             "显示内容时间"->{
                     // Tapping 显示内容时间 sends "0" and tapping 隐藏内容时间 sends "1". ShowTimeCallback
                     // then renames the entry to the other title.
                     showTimeFlag = "0"
                     setShowTime("0")
             }
             "隐藏内容时间"->{
                 showTimeFlag = "1"
                 setShowTime("1")
             }
             "设置密码"->{
                  showDialog()
             }
             "举报"->{
                   showJubaoDialog("举报","","请输入举报原因")
             }
             "结束直播"->{
                   showEndLiveTip()
             }
         }

    }

    /**
     * 打开直播间文稿
     */
    fun openCourseArticle() {
        // Reads inforid from the loaded room; an empty id only logs and opens nothing.
        val inforid = liveInfo!!.inforid
        if (StringUtils.isEmptyOrNull(inforid)){
            LogUtil.i("暂无课程文稿")
        }else {
            // Stores ispush as N in sharedPreferences before opening the article. The article page
            // gets empty title fields, TA as sex and artical as its upStep.
            sharedPreferences.encode("ispush", "N")
            AnkoInternals.internalStartActivity(this, NewInforDetailsActivity::class.java, arrayOf(
                "inforid" to inforid,
                "titlepic" to "",
                "title" to "",
                "sex" to "TA",
                "upStep" to "artical"
            ))
        }
    }

    /**
     * 打开评论界面
     */
    fun openCommentPage() {
        // Evaluated users open the comment page in check mode and others in write mode, both keyed
        // by the live id.
        val write = if(hasEvaluated) "check" else "write"
        AnkoInternals.internalStartActivity(this, PublishCommentActivity::class.java, arrayOf(
            IntentKeys.LIVE_ID to liveId,
            "upStep" to write
        ))
    }

    /**
     * 结束直播
     */
    fun endLive(){
        val obj = JSONObject()
        try{
            obj.put("userid",getUserid())
            obj.put(IntentKeys.LIVE_ID,liveId)
        }catch (e:JSONException){
            e.printStackTrace()
        }
        // Reached only from CommandCallback, after the "endlive" group message has been sent,
        // whether or not saving it with live-98 succeeded.
        ServerApi.postSignedAction("live-19", this, obj.toString(), object :ResponseCallback{
            // On status "0" it posts a LiveEndEvent marked ended and sets isEnded. For owners it
            // also renames 结束直播 to 已结束 in place, so the end entry can no longer be tapped. Any
            // other status only logs.
            override fun onSuccess(data: String) {
               try {
                        if (!StringUtils.isEmptyOrNull(data)){
                             val obj = JSONObject(data)
                            if ("0" == obj.getString("status")){
                                val event = LiveEndEvent()
                                event.setEnded(true)
                                EventBus.getDefault().post(event)
                                isEnded = true
                                if (isOwner){
                                    for ((index,itemTitle) in operatorAdapter?.titles!!.withIndex()) {
                                        if ("结束直播"== itemTitle){
                                            operatorAdapter?.titles!![index] = "已结束"
                                            break
                                        }
                                    }
                                    operatorAdapter?.updateTitles(operatorAdapter?.titles!!)
                                }
                            }else{
                                val tip = if (obj.has("msg")) obj.getString("msg") else "结束直播失败"
                                LogUtil.i(tip)
                            }
                        }
                  }catch (e:JSONException){
                        e.printStackTrace()
                   }
              }

            override fun onFailure(data: String) {
            }

        })
    }

    /**
     * 关注
     */
    fun guanzhu(personId:String?){
        // Sends live-47 with the logged-in user, the host as personid and the flipped concernFlag
        // as type.
        val obj = JSONObject()
        try{
            obj.put("userid",getUserid())
            obj.put("personid",personId)
            obj.put("type",concernFlag)  //关注传Y，取消关注传N
        }catch (e:JSONException){
            e.printStackTrace()
        }
        ServerApi.postSignedAction("live-47", this, obj.toString(), object :ResponseCallback{
            override fun onSuccess(data: String) {
                try {
                        if (!StringUtils.isEmptyOrNull(data)){
                            val obj = JSONObject(data)
                            // Only a reply with a status field is handled. Status "0", in any
                            // letter case, posts the flag string itself on EventBus and sets the
                            // button text to match; otherwise the server msg is logged.
                            if (obj.has("status")){
                                if ("0".equals(obj.get("status") as String,true)){
                                      EventBus.getDefault().post(concernFlag)
                                      if ("Y".equals(concernFlag,true)){
                                            concernFlag = "Y"
                                            concern.text = "已关注"
                                            LogUtil.i("关注成功")
                                      }else{
                                            concernFlag = "N"
                                            concern.text = "+ 关注"
                                            LogUtil.i("已取消关注")
                                      }
                                }else if (obj.has("msg")){//失败
                                    LogUtil.i(obj.getString("msg"))
                                }
                            }
                        }
                  }catch (e:JSONException){
                        e.printStackTrace()
                  }
              }

            // On request failure the body is still parsed for a msg to log.
            override fun onFailure(data: String) {
                   try {
                       if (!StringUtils.isEmptyOrNull(data)){
                           val obj = JSONObject(data)
                           if (obj.has("msg")){
                               val msg = obj.getString("msg")
                               LogUtil.i(msg)
                           }
                       }
                  }catch (e:JSONException){
                      e.printStackTrace()
                  }
              }

        })
    }

    /**
     * Handles the live-98 reply for a group command. For shutup it reads the activity's isAllMuted
     * to pick a direction: true renames 禁言模式 to 取消禁言 with the selected stop icon, false does the
     * reverse, and both post a ShutupEvent with Y or N. For endlive it hands over to endLive. A
     * status other than "0" only logs.
     */
    class CommandCallback(private val type:String,private val activity: ZBSettingActivity):ResponseCallback{
        override fun onSuccess(data: String) {
           try {
                if (!StringUtils.isEmptyOrNull(data)){
                    val obj = JSONObject(data)
                    if ("0" == obj.getString("status")){
                         when(type){
                             "shutup"->{
                                   val shutupEvent = ShutupEvent()
                                   if (activity.isAllMuted) {
                                       shutupEvent.setShutup("Y")
                                       val titles = activity.operatorAdapter?.titles!!
                                       var index = 0
                                       for ((i, itemTitle) in titles.withIndex()) {
                                           if ("禁言模式" == itemTitle) {
                                               titles[i] = "取消禁言"
                                               index = i
                                               break
                                           }
                                       }
                                       val icons = activity.operatorAdapter?.icons!!
                                       for (i in icons.indices) {
                                           if (index == i) {
                                               icons[i] = R.mipmap.zhibo_set_caozuo_stop_sel
                                               break
                                           }
                                       }
                                       activity.operatorAdapter?.updateData(titles, icons)
                                       LogUtil.i("直播间已设置全局禁言")
                                   }else{
                                       shutupEvent.setShutup("N")
                                       val titles = activity.operatorAdapter?.titles!!
                                       var index = 0
                                       for ((i, itemTitle) in titles.withIndex()) {
                                           if ("取消禁言" == itemTitle) {
                                               titles[i] = "禁言模式"
                                               index = i
                                               break
                                           }
                                       }
                                       val icons = activity.operatorAdapter?.icons!!
                                       for (i in icons.indices) {
                                           if (index == i) {
                                               icons[i] = R.mipmap.zhibo_set_caozuo_stop
                                               break
                                           }
                                       }
                                       activity.operatorAdapter?.updateData(titles, icons)
                                       LogUtil.i("直播间已取消全局禁言")
                                   }
                                   EventBus.getDefault().post(shutupEvent)
                             }
                             "endlive"->{
                                 activity.endLive()
                             }
                         }

                    }else{
                        val tip = if (obj.has("msg")) obj.getString("msg") else "请求失败"
                        LogUtil.i(tip)
                    }
                }
          }catch (e:JSONException){
               e.printStackTrace()
          }
        }

        override fun onFailure(data: String) {
            LogUtil.i("请求失败")
            // The group message has already gone out, so the live is still ended.
            if ("endlive" == type){
                activity.endLive()
            }
        }
    }

    /**
     * 收藏直播
     */
    fun collectLive(){
        // Sends live-49. iscollection comes from isCollected, which onOperatorItemClick has
        // already set to the wanted state, and it goes with type "1" and an empty column id as in
        // setShowTime.
        val obj = JSONObject()
        try{
            obj.put("userid",getUserid())
            obj.put("type","1")
            obj.put(IntentKeys.LIVE_ID,liveId)
            obj.put(IntentKeys.COLUMN_ID,"")
            obj.put("iscollection",if (isCollected) "Y" else "N")//是否收藏，Y收藏，N取消收藏
        }catch (e:JSONException){
            e.printStackTrace()
        }
        ServerApi.postSignedAction("live-49", this, obj.toString(), object :ResponseCallback{
            override fun onSuccess(data: String) {
                try {
                        if (!StringUtils.isEmptyOrNull(data)){
                            val obj = JSONObject(data)
                            if ("0" == obj.getString("status")){
                                 // The reply renames 收藏 to 已收藏 with its icon, or back again,
                                 // according to the requested state held in isCollected.
                                 if (isCollected){
                                     isCollected = true
                                     val titles = operatorAdapter?.titles!!
                                     var index = 0
                                     for ((i,itemTitle) in titles.withIndex()) {
                                         if ("收藏"== itemTitle){
                                             titles[i] = "已收藏"
                                             index = i
                                             break
                                         }
                                     }
                                     val icons = operatorAdapter?.icons!!
                                     for (i in icons.indices) {
                                         if (index == i){
                                             icons[i] = R.mipmap.zhibo_set_caozuo_yishoucang
                                             break
                                         }
                                     }
                                     operatorAdapter?.updateData(titles,icons)
                                     LogUtil.i("已收藏")
                                 }else{
                                     isCollected = false
                                     val titles = operatorAdapter?.titles!!
                                     var index = 0
                                     for ((i,itemTitle) in titles.withIndex()) {
                                         if ("已收藏"== itemTitle){
                                             titles[i] = "收藏"
                                             index = i
                                             break
                                         }
                                     }
                                     val icons = operatorAdapter?.icons!!
                                     for (i in icons.indices) {
                                         if (index == i){
                                             icons[i] = R.mipmap.zhibo_set_caozuo_shoucang
                                             break
                                         }
                                     }
                                     operatorAdapter?.updateData(titles,icons)
                                     LogUtil.i("已取消收藏")
                                 }
                            }else{
                                  val tip = if (obj.has("msg")) obj.getString("msg") else "收藏失败"
                                   LogUtil.i(tip)
                            }
                        }
                  }catch (e:JSONException){
                      e.printStackTrace()
                 }
              }

            override fun onFailure(data: String) {

            }

        })
    }

    /**
     * Reloads the room when an event of type masterinvite arrives with its refresh flag set. Other
     * types are ignored, including the hide and show events this screen posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: RefreshEvent2) {
        if (event.isRefresh){
            if ("masterinvite"==event.type){
                initData()
            }
        }
    }

    /**
     * 举报直播间
     */
    fun showJubaoDialog(title:String,content:String,hint:String){
        // Opens the report input dialog with the given title, content and hint, and keeps it as
        // currentDialog so the back key can close it.
        currentDialog = dialogHelper!!.showZhiboInputDialog(this, title, content, hint, 1, 0)
        dialogHelper!!.setEditDialogListener(object :DialogManager.OnEditDialogListener{
            override fun onCancel(dialog: Dialog) {
                      dialog.dismiss()
            }

            override fun onConfirm(dialog: Dialog, editText: EditText) {
                 // The dialog closes before the reason is checked. A blank or whitespace-only
                 // reason therefore only logs a hint, and the user must reopen the dialog.
                 dialog.dismiss()
                if (editText.text.toString().trim().length ==0){
                    LogUtil.i("您还没有输入举报原因")
                }else{
                    reportLive(editText.text.toString().trim())
                }
            }
        })
    }

    /**
     * A RefreshEvent of type refresh triggers a full reload through initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: RefreshEvent) {
        if ("refresh" == event.type) {
            initData()
        }
    }

    /**
     * 发送禁言、结束直播等群消息
     */
    fun sendLiveCommand(type:String,content:String,textViewContent:String){
        // The message JSON is built twice: once without an IM message for the group send, and
        // again with the V2TIMMessage the send returned, which is what saveZhiboMessage posts. An
        // IM error only logs, so neither live-98 nor any local change happens.
        val jsonStr: String = ImFacade.core.buildChatMessageJson(liveUserId, userName, userPic, "", "", roomId, 0,false, "", null, type, content, 0, 0, "N", "N", "", "", "",textViewContent,"","", "")

        ImFacade.core.sendGroupText(this, getUserid(), roomId, jsonStr, object : V2TIMValueCallback<V2TIMMessage> {
                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                        val sendStr: String = ImFacade.core.buildChatMessageJson(liveUserId, userName, userPic, "", "", roomId, 0,false, "",v2TIMMessage, type, content, 0, 0, "N", "N", "", "", "",textViewContent,"","", "")
                        saveZhiboMessage(sendStr,type)
                    }

                    override fun onError(code: Int, errorMsg: String?) {
                             LogUtil.i("操作失败")
                    }
                })
    }

    /**
     * Passed to joinGroup3 only to join the room's group. It ignores errors and incoming group
     * texts.
     */
    class RongConnectCallback :ImFacade.GroupMsgCallback{
        override fun onError(errorMsg: String?) {

        }

        override fun onRecvGroupText(groupID: String?, userID: String?, msgID: String?, memberInfo: V2TIMGroupMemberInfo?) {
        }

    }
    /**
     * Called from onCreate right after roomId is derived, so the join uses the hyphen-free group
     * id.
     */
    fun initRongyun() {
        ImFacade.core.joinGroup3(roomId, RongConnectCallback())

    }

    /**
     * 发送命令
     */
    fun saveZhiboMessage(str: String,type:String) {
        // Posts the built message JSON as the live-98 body, and CommandCallback finishes the
        // command according to type.
        ServerApi.postSignedAction("live-98", this, str, CommandCallback(type,this))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zbsetting)
        // Registered before any request starts, so reload events are received for the screen's
        // whole life; onDestroy unregisters.
        EventBus.getDefault().register(this)
        shareHelper = ShareDialog(this, -1, this)
        liveUserId = intent.getStringExtra("liveuserid")//直播 主播id
        liveState = intent.getStringExtra("livestate")//直播状态，2为已结束
        liveId = intent.getStringExtra(IntentKeys.LIVE_ID)//直播id
        // roomId must be set before initRongyun joins the group, and sendLiveCommand later sends
        // to the same id.
        roomId = liveId?.replace(Regex("-"),"")
        initRongyun()
        userName = intent.getStringExtra("username")
        userPic = intent.getStringExtra("userpic")
        audioCount = intent.getIntExtra("audiocount",0)
        allAudioCount = intent.getIntExtra("allaudiocount",0)
        hasAudio = intent.getBooleanExtra("hasAudio",false)//是否有音频
        // The ifshowtime extra is required: the !! throws if the intent lacks it.
        showTimeFlag = intent?.getStringExtra("ifshowtime")!!//是否显示内容时间，0否，1显示
        dialogHelper = DialogManager.getInstance()
        // The adapter is attached before initUI, whose updateData calls need it. initUI runs
        // before initData, so isOwner and isEnded are known when live-33 answers.
        operatorAdapter = OperatorAdapter(this)
        operator_grid.adapter = operatorAdapter
        back.setOnClickListener(this)
        loading_page_fail.setOnClickListener(this)//重新加载
        // member2 and member3 start with the activity listener so they can act as 更多. initData
        // replaces it on slots that hold a guest.
        member2.setOnClickListener(this)
        member3.setOnClickListener(this)
        onelayout.setOnClickListener(this)//主播个人主页
        initUI()
        initData()
    }

    override fun onBackPressed() {
        // Back first closes an open input dialog and stays on the screen; only the next press
        // leaves.
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog!!.dismiss()
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
