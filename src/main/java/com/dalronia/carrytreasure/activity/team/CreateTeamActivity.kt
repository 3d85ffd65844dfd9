/*
 * Lets a logged-in user create a team and then share its invite link or enter it. The create
 * button reads the name and area shown in two ItemViews and posts them with the chosen AddressBean
 * codes to ServerApi. A successful reply swaps the form for a result layout and fills the team id
 * and share fields. The area picker returns its choice through an EventBus AddressBean event, so
 * the activity registers in init() and unregisters in onDestroy(). Leaving by back or enter-team
 * broadcasts the team id through TeamChangedEvent.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.AddressBean
import com.dalronia.carrytreasure.fragment.team.AreaFragment
import com.dalronia.carrytreasure.loadingView.LoadingView
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ActivityCacheHelper
import unnamed.AppCacheStore
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.InputDialog
import unnamed.LogUtil
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.TeamChangedEvent

class CreateTeamActivity : MyBaseActivity(), View.OnClickListener {
    private var areaFragment: AreaFragment? = null
    /**
     * Created empty in init(), replaced by each AddressBean event, and passed to the picker as
     * "data" so it opens on the current choice; createTeam() sends its province and city codes.
     */
    private var addressBean: AddressBean? = null//选中的地区地址bean

    /**
     * Built in initData() and used only after a successful create, once the share fields below are
     * filled.
     */
    var shareUtils: ShareDialog? = null

    //是否正在创建团队
    var iscreating = false
    /**
     * Holds the dialog returned by the last showInputDialog() call, and onDestroy() clears it.
     */
    private var dialog: Dialog? = null

    /**
     * 团队ID
     */
    var teamid = ""
    /**
     * 团队邀请链接
     */
    var teamlink = ""
    /**
     * 分享内容
     */
    var sharecontent = ""
    /**
     * 分享图片
     */
    var shareimg = ""
    /**
     * 分享标题
     */
    var sharetitle = ""

    /**
     * Left empty; this screen gets its replies through the ResponseCallback in createTeam().
     */
    override fun requestGetData(act: Int, result: String?) {
    }

    override fun requestFaile(act: Int, result: String?) {
    }

    override fun onClick(v: View?) {
        // Returns early when ClickUtils.isFastClick() reports true, so a quick repeated tap does
        // nothing.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.back, R.id.rl_title_back -> {
                // This mirrors onBackPressed(), so the title back button and the system back key
                // save and announce the same team id.
                if (!StringUtils.isEmptyOrNull(teamid)) {
                    AppCacheStore.saveUserTeamId(teamid)
                    postTeamId()
                }
                ActivityCacheHelper.clearCache(this, "")
                finish()
            }
            R.id.team_name -> {
                val view = findViewById<ItemView>(R.id.team_name)
                showInputDialog(view, "团队名称", "请输入", 1, 0)
            }
            R.id.send_link -> {
                //点击分享邀请链接
                if (StringUtils.isEmptyOrNull(teamlink)) {
                    LogUtil.i("分享链接为空")
                    return
                }
                shareUtils?.setShareData(sharetitle, sharecontent, teamlink, shareimg)
                shareUtils?.setShareChannel("weixin")
                shareUtils?.showShareDialog()
            }
            R.id.enter_team -> {
                //进入团队后关闭当前页面
                EventBus.getDefault().post(ChangeBankEvent("OK"))
                // Unlike the back paths, this posts the team id without checking it and does not
                // save it to AppCacheStore.
                postTeamId()
                finish()
            }
            R.id.createbtn -> {
                // iscreating is set in createTeam() and cleared in both callbacks, so a second tap
                // while a request is pending is dropped.
                if (iscreating) {
                    LogUtil.i("正在创建团队，请稍候")
                    return
                }
                val view = findViewById<ItemView>(R.id.team_name)
                // Both checks read the text shown on screen; the area text comes from
                // setAddressData(), not from addressBean itself.
                if (StringUtils.isEmptyOrNull(view?.getContent())) {
                    LogUtil.i("请填写团队名称")
                    return
                }
                val viewarea = findViewById<ItemView>(R.id.team_area)
                if (StringUtils.isEmptyOrNull(viewarea?.getContent())) {
                    LogUtil.i("请选择所在地区")
                    return
                }
                val loadingView = findViewById<LoadingView>(R.id.loading_view)
                loadingView.visibility = View.VISIBLE
                //创建一个团队
                createTeam()
            }
            R.id.team_area -> {
                //选择所在地区
                showAreaPicker()
            }
        }
    }

    /**
     * Expects the name and area checks in onClick() to have passed and the loading view to be
     * showing, since both callbacks hide it.
     */
    fun createTeam() {
        iscreating = true
        //创建一个团队
        val jobj = JSONObject()
        jobj.put("userid", userid)
        val view = findViewById<ItemView>(R.id.team_name)
        jobj.put("teamname", view.getContent())
        jobj.put("province", addressBean?.provincecode)
        jobj.put("city", addressBean?.citycode)
        // The reply arrives in one of two callbacks, and each first hides the loading view and
        // clears iscreating before anything else.
        ServerApi.postSignedAction("team-01",this, jobj.toString(), object : ResponseCallback {
                    override fun onSuccess(s: String?) {
                        val loadingView = findViewById<LoadingView>(R.id.loading_view)
                        loadingView.visibility = View.GONE
                        iscreating = false
                        if (!StringUtils.isEmptyOrNull(s)) {
                            val jo = s?.let { JSONObject(it) }
                            if (jo != null) {
                                // Only status "0" counts as success; any other status logs the
                                // server "msg" and leaves the form visible for another try.
                                if ("0" == jo.getString("status")) {
                                    val view = findViewById<LinearLayout>(R.id.createlayout)
                                    view.visibility = View.GONE
                                    val createButton = findViewById<TextView>(R.id.createbtn)
                                    createButton.visibility = View.GONE
                                    val resultLayout = findViewById<LinearLayout>(R.id.result_layout)
                                    resultLayout.visibility = View.VISIBLE
                                    // Each optional reply field falls back to an empty string when
                                    // its key is missing, so the share and back code can test
                                    // emptiness.
                                    teamid = if (jo.has("teamid")) {
                                        jo.getString("teamid")
                                    } else {
                                        ""
                                    }
                                    //分享链接需要
                                    teamlink = if (jo.has("shareurl")) {
                                        jo.getString("shareurl")
                                    } else {
                                        ""
                                    }
                                    //分享内容
                                    sharecontent = if (jo.has("sharecontent")) {
                                        jo.getString("sharecontent")
                                    } else {
                                        ""
                                    }
                                    //分享图片
                                    shareimg = if (jo.has("shareimg")) {
                                        jo.getString("shareimg")
                                    } else {
                                        ""
                                    }
                                    //分享标题
                                    sharetitle = if (jo.has("sharetitle")) {
                                        jo.getString("sharetitle")
                                    } else {
                                        ""
                                    }
                                } else {
                                    val msg = jo.getString("msg")
                                    msg?.let { LogUtil.i(it) }
                                }
                            }
                        } else {
                            // An empty reply is also treated as failure, but the loading view was
                            // already hidden above.
                            LogUtil.i("创建团队失败")
                        }
                    }

                    override fun onFailure(s: String?) {
                        iscreating = false
                        val loadingView = findViewById<LoadingView>(R.id.loading_view)
                        loadingView.visibility = View.GONE
                        LogUtil.i("创建团队失败")
                    }

                })
    }


    override fun initData() {
        shareUtils = ShareDialog(this, -1, this)
    }

    override fun init() {
        // Must run before the area picker can be opened, or setAddressData() would never receive
        // the chosen AddressBean.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_title_center).text = "创建团队"
        addressBean = AddressBean()
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        val createbtn = findViewById<TextView>(R.id.createbtn)
        createbtn.setOnClickListener(this)
        val teamname = findViewById<ItemView>(R.id.team_name)
        teamname.setOnClickListener(this)
        val tearea = findViewById<ItemView>(R.id.team_area)
        tearea.setOnClickListener(this)
        val sendlink = findViewById<TextView>(R.id.send_link)
        sendlink.setOnClickListener(this)
        val enterteam = findViewById<TextView>(R.id.enter_team)
        enterteam.setOnClickListener(this)
        val loadingView = findViewById<LoadingView>(R.id.loading_view)
        loadingView.visibility = View.GONE
    }

    /**
     * Sends whatever teamid holds at call time, which may be empty if creation never succeeded.
     */
    fun postTeamId() {
        val changedEvent = TeamChangedEvent()
        changedEvent.teamId = teamid
        EventBus.getDefault().post(changedEvent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_createteam)
        // Without a user id the screen cannot create a team, so it opens TransitionActivity with a
        // LoginData carrying toNext, finishes, and returns before any other setup here.
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginData = LoginData()
            loginData.toNext = "chuangjiantuandui"
            AnkoInternals.internalStartActivity(this, TransitionActivity::class.java, arrayOf("loginData" to loginData))
            finish()
            return
        }

    }

    /**
     * 显示地区选择器
     */
    fun showAreaPicker() {
        // A new fragment is made on each open; its arguments carry the current addressBean under
        // "data" and are set right after show().
        areaFragment = AreaFragment()
        areaFragment?.show(supportFragmentManager, "AREA")
        val args = Bundle()
        args.putSerializable("data", addressBean)
        areaFragment?.arguments = args
    }

    /**
     * Runs on the main thread because it writes to a view; every AddressBean posted on EventBus
     * while this activity is registered lands here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setAddressData(event: AddressBean) {
        addressBean = event
        // Joins only the non-empty parts: province "A" and city "B" give "A B", and a city alone
        // gives " B" with a leading space.
        var address = ""
        if (!StringUtils.isEmptyOrNull((event.province))) {
            address += event.province
        }
        if (!StringUtils.isEmptyOrNull((event.city))) {
            address += " ${event.city}"
        }
        val addressView = findViewById<ItemView>(R.id.team_area)
        addressView.apply {
            setContent(address)
        }
    }

    /**
     * 编辑团队名称弹窗
     */
    fun showInputDialog(
        view: ItemView,
        titleStr: String?,
        content: String?,
        num: Int,
        type: Int
    ){
        // The current name is passed in as the starting text, and the fixed 20 matches the length
        // limit checked in onConfirm().
        dialog = inputDialog.showZhiboInputAdvDialog(this, titleStr, view.getContent(), content, num, type, 20)
        inputDialog.setEditDialogListener(object : InputDialog.OnEditDialogListener {
            override fun onConfirm(dialog: Dialog, ed: EditText) {
                // trim with it <= ' ' drops spaces and control characters at both ends before the
                // checks.
                val resultStr = ed.text.toString().trim { it <= ' ' }
                // Each failed check returns without dismissing, so the dialog stays open for
                // another edit; a 21-character name is rejected, 20 is accepted.
                if (StringUtils.isEmptyOrNull(resultStr)) {
                    LogUtil.i("团队名称不能为空")
                    return
                }
                if (!StringUtils.isEmptyOrNull(resultStr) && resultStr.length > 20) {
                    LogUtil.i("团队名称不能超过20个字")
                    return
                }
                // A name that passes the empty and length checks must still pass
                // StringUtils.startsWithAlnumChinese on its first character.
                if (!StringUtils.startsWithAlnumChinese(resultStr)) {
                    LogUtil.i("团队名称不能以特殊字符开头")
                    return
                }
                // resultStr is known non-empty here, so only the first branch runs; the dialog
                // closes only after a valid name is written to the view.
                if (!StringUtils.isEmptyOrNull(resultStr)) {
                    view.setContent(resultStr)
                } else {
                    view.setContent("")
                }
                dialog.dismiss()
            }

            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }
        })
    }


    override fun onBackPressed() {
        if (!StringUtils.isEmptyOrNull(teamid)) {
            AppCacheStore.saveUserTeamId(teamid)
            postTeamId()
        }
        ActivityCacheHelper.clearCache(this, "")
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init(); this activity stops getting AddressBean events
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
        if (null != dialog) {
            dialog = null
        }
    }
}
