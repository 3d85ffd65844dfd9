/*
 * Drives the account settings screen. onCreate inflates the layout, builds one shared ClickHandler
 * and registers with EventBus, and then initView wires every row to that handler and shows the
 * account-only rows when userid is non-empty. A click either opens another screen, toggles push
 * with a per-user stored flag, or starts one of two server flows. Signing out (quit) and deleting
 * the account (logout, reached through two dialogs) both post a signed request. On status "0" each
 * flow signs out locally, clears stored data, logs out of IM, posts a "loginorout"
 * LocalRefreshEvent and finishes. A ChangeBankEvent of type "changemobile" also triggers quit.
 */
package com.dalronia.carrytreasure.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.igexin.sdk.PushManager
import com.dalronia.carrytreasure.activity.aboutusmvp.AboutUsActivity
import com.dalronia.carrytreasure.activity.version4p3.CleanCacheActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.saleshelper.R
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.DialogHelper
import unnamed.AccountUtils
import unnamed.ClickUtils
import unnamed.ApiConfig
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ChangeBankEvent
import unnamed.MmkvHelper
import unnamed.ServerApi
import unnamed.ImFacade
import unnamed.DensityUtil
import unnamed.AppCacheStore
import unnamed.ResponseCallback
import unnamed.AppUtils
import unnamed.ToastUtils

class SettingActivity : BaseActivity() {
    /**
     * MMKV instance named "SaveDraft", fetched in initView. quit and MyBroadCast wipe it with
     * clearAll, and the ?. call skips it while it is still null.
     */
    private var draftStore: MMKV? = null

    var mContext: Context? = null
    /**
     * One listener shared by all rows. onCreate must assign it before initView, because passing
     * null to setOnClickListener would leave the rows without click handling.
     */
    private var clickListener: ClickHandler? = null
    /**
     * In-memory copy of the stored per-user flag under key userid + "pushClosed". initView loads
     * it, and the push toggle flips it and saves it back.
     */
    private var pushClosed = false
    /**
     * Delivered on the main thread, so quit starts from there. Events arrive only between the
     * register call in onCreate and the unregister call in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeMobile(hd: ChangeBankEvent?) {
        // Only events of type "changemobile" sign the user out. Null events and any other type are
        // ignored.
        if (hd != null) {
            if ("changemobile" == hd.getType()) {
                quit()
            }
        }
    }

    /**
     * Looks up views in the layout set in onCreate, so it must run after setContentView and after
     * clickListener is created.
     */
    fun initView() {
        draftStore = MmkvHelper.getMmkv("SaveDraft")
        findViewById<RelativeLayout>(R.id.setting_back).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.resetpwd_layout).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.evaluateus).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.aboutus).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.exit_layout).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.clearCache_layout).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.checkVersion_layout).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.person_layout).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.iv_close_push).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.change_mobile).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.deleteAccount).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.version).setText("v " + AppUtils.getVersionName(this))
        // Without a userid, the account-only rows keep their layout visibility. With a userid they
        // are shown, and the push icon follows the stored flag, which reads false when nothing was
        // saved.
        if (!StringUtils.isEmptyOrNull(userid)) {
            findViewById<LinearLayout>(R.id.layout_top).visibility = View.VISIBLE
            findViewById<TextView>(R.id.reset_line).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.resetpwd_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.exit_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.change_mobile).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.deleteAccount).visibility = View.VISIBLE
            // The key is the user id with "pushClosed" appended. For example, userid "42" reads
            // "42pushClosed", so each account keeps its own setting.
            pushClosed = AppCacheStore.getShareData(userid + "pushClosed",false) as Boolean
            if (pushClosed){
                findViewById<ImageView>(R.id.iv_close_push).setImageResource(R.drawable.user_set_open)
            }else{
                findViewById<ImageView>(R.id.iv_close_push).setImageResource(R.drawable.user_set_close)
            }
        }

        findViewById<RelativeLayout>(R.id.choice_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.choice_layout).setOnClickListener(clickListener)
    }

    /**
     * 注销账号
     */
    fun logout() {
        // Sends the common parameters under request key "sys-07". Only status "0" completes the
        // deletion.
        ServerApi.postSignedData("sys-07", this, JsonParser.commonParams().toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // An empty body does nothing. Otherwise any status other than "0" shows the
                // server's msg when one is present.
                if (!StringUtils.isEmptyOrNull(data)) {
                    val baseInfo = JsonParser.fromJson(data, BaseInfo::class.java)
                    if ("0" == baseInfo?.status){
                        ToastUtils.show("注销成功")
                        MobclickAgent.onProfileSignOff()
                        // Local sign-out and the full MMKV wipe happen before the refresh event is
                        // posted. HomePageActivity is then reopened with CLEAR_TOP, which removes
                        // the activities above it in the stack, and this screen finishes.
                        AccountUtils.signOut(this@SettingActivity, true)
                        MmkvHelper.clear()
                        ImFacade.logoutIm()
                        EventBus.getDefault().post(LocalRefreshEvent("loginorout", "", -1, ""))
                        startActivity(intentFor<HomePageActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        finish()
                    }else{
                        baseInfo?.msg?.let { ToastUtils.show(it) }
                    }
                }
            }

            override fun onFailure(data: String?) {}
        })
    }

    /**
     * 构造dialog
     */
    fun showConfirmDialog(title: String, content: String?, yesStr: String?, noStr: String?) {
        // Runs twice in sequence. The titled warning's positive button reopens this dialog with an
        // empty title, and only that untitled confirmation's positive button calls logout, so a
        // titled dialog never deletes directly. Either negative button just closes the dialog.
        val builder = DialogHelper.Builder(this)
        builder.setTitle(title)
        builder.setMessage(content)
                .setPositiveButton(yesStr
                ) { dialog, which ->
                    dialog.cancel()
                    // 无标题的二次确认框确定后才真正注销
                    if (StringUtils.isEmptyOrNull(title)) {
                        logout()
                    } else {
                        showConfirmDialog("", "确定注销当前账号？", "确定", "取消")
                    }
                }
                .setNegativeButton(noStr
                ) { dialog, which -> dialog.cancel() }
        builder.create().show()
    }


    /**
     * Confirming calls quit, which shows its loading dialog and sends the request, and then
     * cancels this dialog. Cancelling only closes it.
     */
    fun showQuitDialog() {
        val builder = DialogHelper.Builder(this)
        builder.setTitle("")
        builder.setMessage("您确定要退出帐号吗？")
                .setPositiveButton("确定"
                ) { dialog, which ->
                    quit()
                    dialog.cancel()
                }
                .setNegativeButton("取消"
                ) { dialog, which -> dialog.cancel() }
        builder.create().show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        mContext = this
        // Created before initView so the views receive a non-null listener.
        clickListener = ClickHandler()
        EventBus.getDefault().register(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so a destroyed activity no longer receives
        // ChangeBankEvent.
        EventBus.getDefault().unregister(this)
    }

    fun quit() {
        // Every branch that closes the loading dialog is below. A success body that is empty, or
        // whose status is neither "0" nor "1", closes it and shows a failure message.
        showLoadingDialog()
        val params = JSONObject()
        // Only the user id is sent, under request key "uc-05".
        params.put("userid", userid)
        ServerApi.postSignedData("uc-05", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    val baseInfo = JsonParser.fromJson(data, BaseInfo::class.java)
                    if ("0" == baseInfo?.status) {
                        // Local account state is cleared before LocalRefreshEvent is posted, so
                        // the cleared state is already in place when the event goes out. The
                        // loading dialog is closed before finish. Only three account rows are
                        // hidden here, fewer than initView shows.
                        MobclickAgent.onProfileSignOff()
                        AccountUtils.signOut(this@SettingActivity, true)
                        AppCacheStore.clearUserData()
                        draftStore?.clearAll()
                        findViewById<TextView>(R.id.reset_line).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.resetpwd_layout).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.exit_layout).visibility = View.GONE
                        EventBus.getDefault().post(LocalRefreshEvent("loginorout", "", -1, ""))
                        cancelLoadingDialog()
                        ImFacade.logoutIm()
                        finish()
                    }else if ("1" == baseInfo?.status){
                        cancelLoadingDialog()
                        ToastUtils.show("服务器无法访问，请检查您的网络")
                    } else {
                        cancelLoadingDialog()
                        ToastUtils.show("请求失败，请重试")
                    }
                } else {
                    cancelLoadingDialog()
                    ToastUtils.show("请求失败，请重试")
                }
            }

            override fun onFailure(data: String) {
                cancelLoadingDialog()
                ToastUtils.show("请求失败，请重试")
            }
        })
    }



    inner class ClickHandler : View.OnClickListener {

        override fun onClick(v: View) {
            // Debounces every row: a click that ClickUtils judges too fast is dropped before any
            // branch runs.
            if (ClickUtils.isFastClick()) return
            when (v.id) {
                R.id.setting_back -> finish()
                R.id.change_mobile ->  startActivity<ChangeMobile>()
                R.id.resetpwd_layout ->startActivity<ResetPwdActivity>()
                // The rate-us row and the check-version row both open the app market through the
                // same DensityUtil call.
                R.id.evaluateus -> DensityUtil.openMarket(this@SettingActivity)
                R.id.aboutus -> startActivity<AboutUsActivity>()
                R.id.exit_layout ->
                    showQuitDialog()
                R.id.clearCache_layout ->startActivity<CleanCacheActivity>()
                R.id.checkVersion_layout -> DensityUtil.openMarket(this@SettingActivity)
                R.id.deleteAccount -> {
                    // First, titled step of account deletion. The second confirmation and the
                    // request come from showConfirmDialog.
                    showConfirmDialog("请谨慎操作", "注销后该账号下的个人资料和历史信息将无法找回", "我已知悉", "取消")
                }
                R.id.choice_layout ->startActivity<ChoiceWhoActivity>()
                R.id.iv_close_push -> {
                    // Flips the local flag first. The push SDK is turned on or off only when its
                    // current state differs, and the new value is then saved under the per-user
                    // key. For example, going from false to true turns push off only if it is
                    // currently on.
                    pushClosed = !pushClosed
                    if (pushClosed){
                        findViewById<ImageView>(R.id.iv_close_push).setImageResource(R.drawable.user_set_open)
                        if (PushManager.getInstance().isPushTurnedOn(this@SettingActivity))
                            PushManager.getInstance().turnOffPush(this@SettingActivity)
                    }else{
                        findViewById<ImageView>(R.id.iv_close_push).setImageResource(R.drawable.user_set_close)
                        if (!PushManager.getInstance().isPushTurnedOn(this@SettingActivity))
                            PushManager.getInstance().turnOnPush(this@SettingActivity)
                    }
                    AppCacheStore.saveShareData(userid + "pushClosed",pushClosed)
                }
                R.id.person_layout -> {
                    // The profile page URL is built from the configured base URL with type=modify
                    // and the id from AppCacheStore.getUserId(), not from the userid field.
                    val mobClickUrl = ApiConfig.getBaseUrl() + "/iweb/completeInfo?type=modify&userid=${AppCacheStore.getUserId()}"
                    startActivity<BBWebActivity>("title" to "h5page","url" to mobClickUrl)
                }
            }
        }

    }

    /**
     * On the "app_exit" action, clears the same local user data as a successful quit without
     * contacting the server. It also hides layout_top and deleteAccount, which quit leaves
     * visible, then logs out of IM and finishes. Any other action is ignored.
     */
    inner class MyBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("app_exit" == intent.action) {
                AppCacheStore.clearUserData()
                draftStore?.clearAll()
                findViewById<TextView>(R.id.reset_line).visibility = View.GONE
                findViewById<LinearLayout>(R.id.resetpwd_layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.exit_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_top).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.deleteAccount).visibility = View.GONE
                ImFacade.logoutIm()
                finish()
            }
        }

    }


}
