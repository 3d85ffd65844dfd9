/*
 * Shows one team training's detail and lets the user rename it, change its executing members,
 * revoke it or publish it again. initData reads the team, training and type ids from the launching
 * Intent and loads the detail. Each call goes through request, whose callbacks pass the request
 * code to requestGetData; that fills the rows and memberlist, or finishes the screen after a
 * revoke or publish. memberlist and isFixPeople are updated from two places: TeamMemberEvent
 * arrives through EventBus, and the member picker returns a result. submitTrain uses trainName,
 * isFixPeople and trainInfo.isrecall to decide whether a publish is worth sending.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.carrytreasure.bean.team.TrainInfo
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.saleshelper.R
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.InputDialog
import unnamed.JsonParser
import unnamed.ListUtils
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamMemberEvent

/**
 * 团队培训课程详情
 */
class TeamTrainDetailActivity: MyBaseActivity() {
    /**
     * teamId, trainId and teamType come from the launching Intent and go into the request bodies;
     * teamType is sent only with a publish.
     */
    var teamId:String?=null
    var trainId:String?=null
    var teamType:String?=null
    /**
     * Set only by a successful detail response, so until then the isrecall test in submitTrain is
     * false.
     */
    private var trainInfo: TrainInfo? = null
    /**
     * The name as loaded from the server; submitTrain compares the title row's current content
     * with it to detect a rename.
     */
    private var trainName:String?=null
    /**
     * Set to true by getData and by a non-empty picker result; nothing in this class sets it back
     * to false.
     */
    var isFixPeople:Boolean=false
    /**
     * Guards publish only: submitTrain sets it, and request clears it when there is no network or
     * when either callback runs.
     */
    var isLoading=false
    // 执行成员必传
    var memberlist:MutableList<NodeInfo>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_train_class)
        // Registered here and unregistered in onDestroy, so getData receives TeamMemberEvent only
        // while this screen exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * All five clickable views route to onClick; the three rows then get the same spacing from
     * layoutItems.
     */
    override fun init() {
        findViewById<RelativeLayout>(R.id.rl_title_back)?.setOnClickListener(this)
        findViewById<ItemView>(R.id.item_train_class)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_revoke_class)?.setOnClickListener(this)
        findViewById<ItemView>(R.id.item_train_title)?.setOnClickListener(this)
        findViewById<ItemView>(R.id.item_train_people)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reapply_class)?.setOnClickListener(this)
        // The resubmit button is shown for every training, whatever its recall state.
        findViewById<TextView>(R.id.tv_reapply_class)?.visibility=View.VISIBLE
        findViewById<ItemView>(R.id.item_train_class)?.setHint("查看培训课程")
        findViewById<ItemView>(R.id.item_train_class).setTitle("培训课程")
        findViewById<ItemView>(R.id.item_train_people).setTitle("执行成员")
        layoutItems(findViewById<ItemView>(R.id.item_train_title).getTitleText(),findViewById<ItemView>(R.id.item_train_title).getMoreiconImage(),findViewById<ItemView>(R.id.item_train_title).getLine())
        layoutItems(findViewById<ItemView>(R.id.item_train_class).getTitleText(),findViewById<ItemView>(R.id.item_train_class).getMoreiconImage(),findViewById<ItemView>(R.id.item_train_class).getLine())
        layoutItems(findViewById<ItemView>(R.id.item_train_people).getTitleText(),findViewById<ItemView>(R.id.item_train_people).getMoreiconImage(),findViewById<ItemView>(R.id.item_train_people).getLine())
    }

    override fun initData() {
        teamId=intent?.getStringExtra(IntentKeys.TEAM_ID)
        trainId=intent?.getStringExtra(IntentKeys.TRAIN_ID)
        teamType=intent?.getStringExtra(IntentKeys.TEAM_TYPE)
        // Ids are read before loadDetail because the request body is built from these fields.
        loadDetail()
    }
    
    /**
     * 获取培训详情
     */
    private val requestDetail = 6000
    /**
     * Sends team, training and user ids; the reply is handled under requestDetail in
     * requestGetData.
     */
    private fun loadDetail(){
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.TEAM_ID,teamId)
        jsonObject.put(IntentKeys.TRAIN_ID,trainId)
        jsonObject.put(IntentKeys.USER_ID,userid)
        val body = jsonObject.toString()
        request("team-43",requestDetail,body)
    }

    /**
     * 发布培训课程
     */
    private val requestPublish = 6002
    /**
     * Sends only if the title differs from trainName, members were changed, or the training is
     * recalled; for example, loaded "A" and still "A", with no member edit and isrecall "0", only
     * logs.
     */
    private fun submitTrain(){
        if(!(trainName.equals(findViewById<ItemView>(R.id.item_train_title).getContent()))||isFixPeople || "1".equals(trainInfo?.isrecall,true)){
            // A second tap while a publish is in flight is dropped here.
            if(isLoading){
                return
            }
            isLoading=true
            val jsonObject = JSONObject()
            jsonObject.put(IntentKeys.TEAM_ID,teamId)
            jsonObject.put(IntentKeys.TRAIN_ID,trainId)
            jsonObject.put(IntentKeys.TEAM_TYPE,teamType)
            jsonObject.put(IntentKeys.USER_ID,userid)
            jsonObject.put(IntentKeys.TRAIN_NAME,findViewById<ItemView>(R.id.item_train_title).getContent())
            // Each member becomes an object with type "member", an empty groupid and its memberid.
            val array=JSONArray()
            if(memberlist?.size!!>0){
                for (index in memberlist!!.indices){
                    val jobject=JSONObject()
                    jobject.put("type","member")
                    jobject.put("groupid","")
                    jobject.put("memberid",memberlist?.get(index)?.memberid)
                    array.put(jobject)
                }
            }
            jsonObject.put("memberlist",array)
            val body = jsonObject.toString()
            request("team-70",requestPublish,body)
        }else{
            LogUtil.i("暂无修改内容")
        }
    }

    private val requestRevoke = 6001
    /**
     * Reached only after the confirm popup; success posts RefreshEvent2 and finishes the screen.
     */
    private fun revokeTrain(){
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.TEAM_ID,teamId)
        jsonObject.put(IntentKeys.TRAIN_ID,trainId)
        jsonObject.put(IntentKeys.USER_ID,userid)
        val body = jsonObject.toString()
        request("team-44",requestRevoke,body)
    }

    /**
     * Places the title 27dp from the left and centred vertically, and the arrow icon 15dp from the
     * right. It also adds a 0.5dp bottom divider with 15dp side margins. Null views are skipped.
     */
    private fun layoutItems(titleText:View?,moreiconImage:View?,line:View?){
        val layoutParams_title = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams_title.leftMargin = DensityUtil.dip2px(this,27f)
        layoutParams_title.addRule(RelativeLayout.CENTER_VERTICAL)
        titleText?.layoutParams=layoutParams_title
        val layoutParams_more = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams_more.rightMargin = DensityUtil.dip2px(this,15f)
        layoutParams_more.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams_more.addRule(RelativeLayout.CENTER_VERTICAL)
        moreiconImage?.layoutParams=layoutParams_more
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,0.5f))
        layoutParams.leftMargin = DensityUtil.dip2px(this,15f)
        layoutParams.rightMargin = DensityUtil.dip2px(this,15f)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        line?.layoutParams=layoutParams
    }

    /**
     * Replaces memberlist's contents with the event list and shows its size, e.g. three entries
     * give "共3人"; a null or empty list clears memberlist and shows "去添加". isFixPeople is set in
     * both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getData(event: TeamMemberEvent) {
        val memberlistt= event.getMemberList()
        val count:String=if(memberlistt!=null&&memberlistt.size!=0){
            //如果不是空或0
            memberlist?.clear()
            val text = "共"+memberlistt.size+"人"
            memberlist?.addAll(memberlistt)
            text
        }else{
            memberlist?.clear()
            "去添加"
        }
        findViewById<ItemView>(R.id.item_train_people).setContent(count)
        isFixPeople=true
    }

    override fun onClick(view: View?) {
        // Rapid repeat taps are ignored before any branch runs.
        if(ClickUtils.isFastClick()){
            return
        }
        when(view?.id){
            R.id.rl_title_back->{
                finish()
            }
            // 修改培训名称
            R.id.item_train_title->{
                // A title row edited here is only compared against trainName when the user
                // submits.
                dialogHelper.showZhiboInputAdvDialog(
                    this@TeamTrainDetailActivity,
                    "课程名称",
                    findViewById<ItemView>(R.id.item_train_title)?.getContent(),
                    "请输入",1,0,20
                )
                dialogHelper.setEditDialogListener(object : InputDialog.OnEditDialogListener {
                    override fun onConfirm(dialog: Dialog, ed: EditText) {
                        // Trims characters up to a space; an all-blank entry leaves the row empty,
                        // which the submit check then rejects.
                        val strContent = ed.text.toString().trim { it <= ' ' }
                        if (!StringUtils.isEmptyOrNull(strContent)) {
                            findViewById<ItemView>(R.id.item_train_title)?.setContent(strContent)
                        } else {
                            findViewById<ItemView>(R.id.item_train_title)?.setContent("")
                        }
                        dialog.dismiss()
                    }

                    override fun onCancel(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
            }
            // 修改执行成员
            R.id.item_train_people->{
                // With members present, the confirm screen is started with no result callback; in
                // this class, later member changes arrive through getData.
                if(memberlist?.size!!>0){
                    startActivity<TeamAddExcuteMemberConfirmActivity>("teamid" to teamId,"memberid" to intent?.getStringExtra("memberid"),"memberlist" to memberlist,"upstep" to "publish")
                }else{
                    val intent=Intent()
                    intent.setClass(this@TeamTrainDetailActivity,TeamAddExcuteMemberActivity::class.java)
                    intent.putExtra("teamid", teamId)
                    intent.putExtra("datalist", memberlist as Serializable)
                    intent.putExtra("memberid",  getIntent()?.getStringExtra("memberid"))
                    // Only RESULT_OK with data is handled; a cancelled picker leaves memberlist
                    // and the row unchanged.
                    ActivityLauncher.startForResult(this@TeamTrainDetailActivity, intent, null) { result ->
                        if (Activity.RESULT_OK == result.resultCode && result.data != null) {
                            val data: Intent = result.data!!
                            val memberlistSelet =
                                data.extras?.getStringArrayList("data") as MutableList<NodeInfo>?
                            val isAll: Boolean = data.getBooleanExtra("isall", false)
                            val memberlistSelect = if (ListUtils.isNotEmpty(memberlistSelet)) {
                                memberlistSelet
                            } else {
                                null
                            }
                            val count: String
                            if (memberlistSelect != null && memberlistSelect.size > 0) {
                                memberlist?.clear()
                                // Each member adds its membernum, or 1 when membernum is empty or
                                // "0"; membernum values "5", "" and "0" give 7, shown as "共7人".
                                // This differs from getData, which counts list entries.
                                var sum: Int? = 0
                                for (index in memberlistSelect.indices) {
                                    val membernumt = memberlistSelect[index].membernum
                                    sum = if (StringUtils.isEmptyOrNull(membernumt) ||
                                        "0" == membernumt
                                    ) {
                                        sum?.plus(1)
                                    } else {
                                        sum?.plus(membernumt!!.toInt())
                                    }
                                }
                                count = "共" + sum + "人"
                                // This result path updates memberlist and sets isFixPeople, so a
                                // change made here alone makes submitTrain send.
                                memberlist?.addAll(memberlistSelect)
                                isFixPeople = true
                            } else {
                                // An empty result clears the list but leaves isFixPeople as it
                                // was, and the submit check then blocks publishing.
                                memberlist?.clear()
                                count = "去添加"
                            }
                            findViewById<ItemView>(R.id.item_train_people).setContent(count)
                        }
                    }
                }
            }
            // 查看对应课程
            R.id.item_train_class->{
                startActivity<TeamTrainLessonActivity>("trainid" to trainId)
            }
            // 撤回
            R.id.tv_revoke_class->{
                // Revoking is only requested after the user confirms in the popup.
                ConfirmPopup().show(
                    this@TeamTrainDetailActivity,
                    "确定要撤回此培训课程？","",true,"确定",true,"取消",
                    object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            revokeTrain()
                        }
                    })
            }
            // 提交
            R.id.tv_reapply_class->{
                // A blank title or an empty member list stops the submit with only a log message.
                if(StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.item_train_title).getContent())){
                    LogUtil.i("培训名称不能为空")
                    return
                }
                if(memberlist != null && memberlist!!.size==0){
                    LogUtil.i("您还未添加执行成员")
                    return
                }
                submitTrain()
            }
        }
    }

    /**
     * With no network the call returns before sending, so no callback runs; isLoading is cleared
     * there so a later publish can still be sent.
     */
    fun request(type: String, requestCode: Int, option: String) {
        // With no network nothing is sent and no callback will run, so the flag is cleared here.
        if (!NetworkUtils.isConnected(this)) {
            LogUtil.i("当前无网络")
            isLoading = false
            return
        }
        // Both callbacks clear isLoading before dispatching, so a failed publish can be retried.
        ServerApi.sendRequest(type, this, option, object : ResponseCallback {
            override fun onSuccess(result: String?) {
                isLoading = false
                requestGetData(requestCode, result)
            }

            override fun onFailure(error: String?) {
                isLoading = false
                requestFaile(requestCode, error)
            }
        })
    }

    /**
     * A failed request leaves the screen unchanged; isLoading has already been cleared by request.
     */
    override fun requestFaile(request: Int, exception: String?) {

    }

    override fun requestGetData(request: Int, data: String?) {
        // Any parse or view exception is caught and dropped, so a malformed reply leaves the
        // screen as it was.
        try {
            if (!StringUtils.isWhitespace(data)) {
                val jSONObject = JSONObject(data)
                // Only a code of "0" counts as success; anything else logs the server's msg or a
                // default text.
                if (jSONObject!!.has(IntentKeys.CODE) && "0" == jSONObject!!.getString(IntentKeys.CODE)) {
                    when (request) {
                        requestDetail -> {
                            trainInfo = JsonParser.fromJson(data, TrainInfo::class.java)
                            trainName=trainInfo?.trainname
                            findViewById<TextView>(R.id.tv_title_center)?.text=trainInfo?.trainname
                            // Limits the title to the screen width minus 95dp; for example, a
                            // 1080px screen at density 3 gives 1080 − 285 = 795px, and the text is
                            // ellipsized at the end.
                            val screenWidth = DensityUtil.getScreenWidth(this@TeamTrainDetailActivity) // 屏幕宽度（像素）
                            val maxWidth = screenWidth - DensityUtil.dip2px(this@TeamTrainDetailActivity,95f)// 标题最大宽度
                            findViewById<TextView>(R.id.tv_title_center).maxWidth = maxWidth
                            findViewById<TextView>(R.id.tv_title_center).ellipsize = TextUtils.TruncateAt.END
                            findViewById<ItemView>(R.id.item_train_title)?.setContent(trainInfo?.trainname)
                            findViewById<ItemView>(R.id.item_train_people)?.setContent("共"+ trainInfo?.membernum +"人")
                            // A recalled training ("1", case ignored) hides revoke and also lets
                            // submitTrain send without edits.
                            if("1".equals(trainInfo?.isrecall,true)){
                                findViewById<TextView>(R.id.tv_revoke_class)?.visibility=View.GONE
                            }else{
                                findViewById<TextView>(R.id.tv_revoke_class)?.visibility=View.VISIBLE
                            }
                            val memberListt=trainInfo?.memberlist
                            // The server list replaces the memberlist reference only when present;
                            // otherwise the earlier list, initially empty, is kept.
                            if(memberListt != null){
                                memberlist= memberListt
                            }
                        }
                        // Revoke and publish both post RefreshEvent2(true) and close the screen.
                        requestRevoke->{
                            LogUtil.i("撤回成功")
                            EventBus.getDefault().post(RefreshEvent2(true))
                            finish()
                        }
                        requestPublish->{
                            LogUtil.i("培训课程发布成功")
                            EventBus.getDefault().post(RefreshEvent2(true))
                            finish()
                        }
                    }
                } else {
                    var msg: String = if(StringUtils.isEmptyOrNull(jSONObject!!.getString(IntentKeys.MSG))){
                        "请求数据失败"
                    }else{
                        jSONObject!!.getString(IntentKeys.MSG)
                    }
                    LogUtil.i(msg)
                }
            }
        } catch (e: Exception) {

        }
    }
}
