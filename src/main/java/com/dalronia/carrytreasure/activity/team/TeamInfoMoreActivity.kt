/*
 * Shows a team's extra details and lets a non-owner leave the team. In onCreate the intro, team
 * name, card name, member id, role and creation time are read from the launching intent, and then
 * initView fills the views from those fields. The intro row and the card row open
 * TeamMemberDesActivity and MyTeamCardActivity with the current values. An EventInfo posted on
 * EventBus updates the card name, and it can arrive only between registration in onCreate and
 * unregistration in onDestroy. The exit row leads through a confirm popup to quitTeam, which on
 * success stores the returned team id, posts two events and returns to HomePageActivity.
 */
package com.dalronia.carrytreasure.activity.team

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.bean.EventInfo
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_team_info_more.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ChangeBankEvent
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.AppCacheStore
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamChangedEvent
import unnamed.ToastUtils

/**
 * The fields start as empty strings, but onCreate overwrites them with getStringExtra results,
 * which are null for any extra the intent lacks.
 */
class TeamInfoMoreActivity : BaseActivity() {
    var introduce: String? = ""
    var teamname: String? = ""
    var lastname: String? = ""
    var memberid: String? = ""
    var role: String? = ""
    var createtime: String? = ""


    private fun goBack(thisActivity: TeamInfoMoreActivity, view: View) {
        thisActivity.finish()
    }

    private fun openTeamMemberDes(thisActivity: TeamInfoMoreActivity, view: View) {
        thisActivity.startActivity<TeamMemberDesActivity>(
                "teamname" to teamname,
                "introduce" to introduce
        )
    }
    private fun openMyTeamCard(thisActivity: TeamInfoMoreActivity, view: View) {
        // lastname may have been changed by handleCardInfo since launch, so the card screen gets
        // the latest name rather than the launch extra.
        thisActivity.startActivity<MyTeamCardActivity>("lastname" to lastname, "memberid" to memberid)
    }
    /**
     * This runs on the main thread because it writes to card_name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCardInfo(info : EventInfo){
        lastname = info.name
        card_name.text =info.name
        // lineCount is only known after layout, so the alignment is chosen in a pre-draw listener
        // that removes itself on its first call.
        card_name?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                card_name.viewTreeObserver.removeOnPreDrawListener(this)
                // a single-line name is right-aligned, a wrapped one left-aligned
                if (card_name?.lineCount == 1) {
                    card_name?.gravity = Gravity.RIGHT
                } else {
                    card_name?.gravity = Gravity.LEFT
                }
                // Returning false cancels this draw pass, so the name is not drawn once with the
                // old gravity before the change takes effect.
                return false
            }
        })
        lastname = info.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with the unregister call in onDestroy, so the bus stops
        // delivering to the activity once it is destroyed.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_team_info_more)
        introduce = intent?.getStringExtra("introduce")
        teamname = intent?.getStringExtra("teamname")
        lastname = intent?.getStringExtra("lastname")
        memberid = intent?.getStringExtra("memberid")
        role = intent?.getStringExtra("role")
        createtime = intent?.getStringExtra("createtime")
        // initView reads the fields set above, so it must run after them.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initView() {
        btn_back.setOnClickListener { goBack(this@TeamInfoMoreActivity, it) }
        title_tv?.text = "更多"

        swipelayout?.setColorSchemeResources(R.color.textColor)
        swipelayout?.setProgressViewOffset(false, 0, 200)
        // Swiping is disabled, so the layout serves only as a busy spinner while quitTeam is
        // running.
        swipelayout?.isEnabled = false
        swipelayout?.isRefreshing = false

        team_createtime?.text = "创建于" + createtime

        if (!StringUtils.isEmptyOrNull(introduce)) {
            introduce_layout.visibility = View.VISIBLE
            myTextView.text = introduce
            myTextView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    myTextView.viewTreeObserver.removeOnPreDrawListener(this)
                    // For example, a five-line intro is cut to three lines ending in an ellipsis,
                    // the arrow is shown and the row becomes clickable. A two-line intro hides the
                    // arrow, disables the row and gets 16/6/16/16 dp margins instead.
                    if (myTextView.lineCount > 3) {
                        myTextView.maxLines = 3
                        myTextView.ellipsize = TextUtils.TruncateAt.END
                        myTextView.text = introduce
                        introduce_arrow.visibility = View.VISIBLE
                        introduce_layout.isEnabled = true
                    } else {
                        introduce_arrow.visibility = View.GONE
                        introduce_layout.isEnabled = false
                        // This cast requires myTextView's parent to be a RelativeLayout, otherwise
                        // it throws ClassCastException.
                        var params = myTextView.layoutParams as RelativeLayout.LayoutParams
                        params.setMargins(DensityUtil.dip2px(this@TeamInfoMoreActivity, 16F), DensityUtil.dip2px(this@TeamInfoMoreActivity, 6F), DensityUtil.dip2px(this@TeamInfoMoreActivity, 16F), DensityUtil.dip2px(this@TeamInfoMoreActivity, 16F))
                        myTextView.layoutParams = params
                    }
                    return false
                }
            })

        } else {
            introduce_layout.visibility = View.GONE
        }

        // The listener is always attached, but a row that was disabled above does not deliver
        // clicks.
        introduce_layout.setOnClickListener { openTeamMemberDes(this@TeamInfoMoreActivity, it) }

        card_name?.text = lastname
        card_name?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                card_name.viewTreeObserver.removeOnPreDrawListener(this)
                // a single-line name is right-aligned, a wrapped one left-aligned
                if (card_name?.lineCount == 1) {
                    card_name?.gravity = Gravity.RIGHT
                } else {
                    card_name?.gravity = Gravity.LEFT
                }
                return false
            }
        })

        card_layout.setOnClickListener{ openMyTeamCard(this@TeamInfoMoreActivity,it) }
        // Only a role of exactly "1" hides the exit row. Any other value, including null, shows
        // it.
        if("1" == role) exit_layout.visibility = View.GONE else  exit_layout.visibility = View.VISIBLE
        exit_layout.setOnClickListener { showQuitDialog(this@TeamInfoMoreActivity,it) }
    }

    /*
       退出团队
     */
    fun quitTeam(){
        // The layout is enabled before refreshing so that the spinner shows while the request is
        // pending.
        swipelayout?.isEnabled = true
        swipelayout?.isRefreshing = true
        val json = JSONObject()
        json.put("teamid", AppCacheStore.getTeamId())
        json.put("userid", userid)
        ServerApi.request("team-48", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(t: String?) {
                swipelayout?.isRefreshing = false
                swipelayout?.isEnabled = false
                // A null or empty response only stops the spinner.
                if (!StringUtils.isEmptyOrNull(t)) {
                    val jb = JSONObject(t)
                    // Success requires a status field equal to "0". Otherwise the server's msg is
                    // shown if it has one.
                    if (jb.has("status") && ("0" == jb.getString("status"))) {
                        ToastUtils.show("退出成功")
                        // When the response carries no teamid, an empty string is stored and
                        // posted as the team id.
                        val teamid = if (jb.has("teamid")) {
                            jb.getString("teamid")
                        } else {
                            ""
                        }
                    // The cache is updated before the events are posted, so subscribers that read
                    // AppCacheStore already see the new id.
                    AppCacheStore.setTeamId(teamid)
                    EventBus.getDefault().post(ChangeBankEvent("ok"))
                    EventBus.getDefault().post(TeamChangedEvent().apply {
                        setTeamId(teamid)
                    })
                    // With CLEAR_TOP, if HomePageActivity is already in the task, every activity
                    // above it, including this one, is finished.
                    startActivity(this@TeamInfoMoreActivity.intentFor<HomePageActivity>("flag" to 6).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    })
                    } else {
                        if (jb.has("msg")) {
                            ToastUtils.show(jb.getString("msg"))
                        }
                    }
                }
            }
            // A failure only stops the spinner and shows no message.
            override fun onFailure(msg: String?) {
                swipelayout?.isRefreshing = false
                swipelayout?.isEnabled = false
            }
        })
    }

    /*
   退出团队确认弹窗
  */
    private fun showQuitDialog(thisActivity: TeamInfoMoreActivity, view: View){
        // Only the confirm button leads to quitTeam. Cancelling does nothing here.
        ConfirmPopup().show(thisActivity,"是否退出该团队，退出后该团队将不再出现在“我的加入”的列表中","",true,"确定",true,"取消",object : ConfirmPopup.ConfirmCallback{
            override fun onConfirm() {
               thisActivity.quitTeam()
            }
        })
    }

}
