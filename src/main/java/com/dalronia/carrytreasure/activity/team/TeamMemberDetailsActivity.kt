/*
 * Shows one team member's details, passed in the launching intent, and offers chat, call and
 * delete actions. onCreate reads the extras, then initView works out whether the delete and button
 * areas show. It uses the launch type, the viewer's role and the member's role. It also fills
 * either the avatar image or an initial badge and registers this activity as the click listener.
 * Clicks are throttled, and call and delete each pass through a confirmation popup. A confirmed
 * call requests permission via CallPermissionCallback, which reads info back from this activity. A
 * confirmed delete posts the member id to the server and, on status "0", finishes and broadcasts a
 * refresh event.
 */
package com.dalronia.carrytreasure.activity.team

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.team.TEAM26Info
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_team_member_details.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ServerApi
import unnamed.ImFacade
import unnamed.DensityUtil
import unnamed.AppCacheStore
import unnamed.ImageLoader
import unnamed.ConfirmPopup
import unnamed.PermissionHelper
import unnamed.ToastUtils
import unnamed.ResponseCallback

class TeamMemberDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Member shown on this screen, read from the itemInfo extra; public so CallPermissionCallback
     * can read its mobile.
     */
    var info: SortModel? = null
    /**
     * Launch type from the intent, 0 when absent; 1 shows delete, and 5 shows it only when
     * searchType is 1, before the role checks below.
     */
    var type: Int? = null
    var searchType: Int? = null
    var position: Int? = null
    /**
     * Viewer's role from the intent; only "1" and "2" change anything below, and a missing extra
     * leaves it null.
     */
    var role: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_member_details)
        info = intent?.getSerializableExtra("itemInfo") as SortModel?
        type = intent?.getIntExtra("type", 0)
        searchType = intent?.getIntExtra("searchType", 0)
        position = intent?.getIntExtra("position", 0)
        role = intent?.getStringExtra("role")
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.title_tv).text = "详细资料"
        swipelayout?.setColorSchemeResources(R.color.textColor)
        swipelayout?.setProgressViewOffset(false, 0, 200)
        swipelayout?.isEnabled = false

        // First pass on delete visibility from the launch type; the role block below overrides it
        // only when the viewer role is "1" or "2", and always hides it when the member is the
        // viewer.
        if (type == 1) {
            detail_delete.visibility = View.VISIBLE
        } else if (type == 5) {
            if (searchType == 1) {
                detail_delete.visibility = View.VISIBLE
            } else {
                detail_delete.visibility = View.GONE
            }
        } else {
            detail_delete.visibility = View.GONE
        }

        //成员是自己时不显示按钮区和删除按钮；当前角色为1时显示删除，为2时角色为1或2的成员不显示删除。
        if(info?.userid!=getUserid()){
            if("1"==role){
                detail_delete.visibility = View.VISIBLE
            }
            else if("2"==role){
                if("1"==info?.role){
                    detail_delete.visibility = View.GONE
                }
                else if("2"==info?.role){
                    detail_delete.visibility = View.GONE
                }
                else{
                    detail_delete.visibility = View.VISIBLE
                }
            }
        }
        else{
            buttonlayout.visibility=View.GONE
            detail_delete.visibility = View.GONE
        }

        // With a head URL the image view is shown and loaded at 35dp by 35dp; otherwise the text
        // badge is shown on a fixed color with the member's firstname.
        if (!StringUtils.isEmptyOrNull(info?.headurl)) {
            detail_tv_bg.visibility = View.GONE
            head_img.visibility = View.VISIBLE
            ImageLoader.loadImage(
                info?.headurl, R.drawable.user_card_head,
                DensityUtil.dp2px(this, 35f), DensityUtil.dp2px(this, 35f),
                head_img
            )
        } else {
            detail_tv_bg.visibility = View.VISIBLE
            head_img.visibility = View.GONE
            detail_tv_bg.setBackgroundColor(Color.parseColor("#7081ef"))
            detail_tv_bg.text = info?.firstname
        }
        item_name.text = info?.username
        detail_phone?.text = info?.mobile
        // All four actions are routed through onClick with this activity as the listener.
        btn_back.setOnClickListener(this)
        detail_send_message.setOnClickListener(this)
        detail_call.setOnClickListener(this)
        detail_delete.setOnClickListener(this)
    }

    /**
     * Repeats the role guards before sending, since visibility alone set by type could expose
     * delete. Viewer "1" is blocked only for a member with role "1", and viewer "2" for member
     * roles "1" and "2". Any other case sends a signed team-46 request whose personlist holds just
     * this member id.
     */
    fun dodelete() {
        if("1"==role){
            if("1"==info?.role){
                ToastUtils.show("不允许删除自己")
                return
            }
        }
        if("2"==role){
            if("1"==info?.role){
                ToastUtils.show("不允许删除其他管理员")
                return
            }
            if("2"==info?.role){
                ToastUtils.show("不允许删除其他管理员")
                return
            }
        }
        // The swipe layout is enabled only to show its spinner as a busy indicator; both callbacks
        // stop it and disable it again.
        swipelayout?.isEnabled = true
        swipelayout?.isRefreshing = true
        val jsonArray = JSONArray()
        jsonArray.put(info?.memberid)
        val params = JSONObject()
        params.put("teamid", AppCacheStore.getTeamId())
        params.put("userid", getUserid())
        params.put("personlist", jsonArray)
        ServerApi.postSignedAction(
            "team-46",
            this,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    swipelayout?.isRefreshing = false
                    swipelayout?.isEnabled = false
                    // An empty response leaves the screen open with no message.
                    if (!StringUtils.isEmptyOrNull(response)) {
                        val baseInfo: BaseInfo? = JsonParser.fromJson(response, TEAM26Info::class.java)
                        // Status "0" means success: the screen closes and a team_member
                        // LocalRefreshEvent carrying the member id is posted for subscribers to
                        // update.
                        if (baseInfo?.status == "0") {
                            finish()
                            EventBus.getDefault().post(LocalRefreshEvent("team_member", info?.memberid, 0, ""));
                        } else {
                            // A generic message shows if the response cannot be parsed or has no msg.
                            ToastUtils.show(baseInfo?.msg ?: "删除失败")
                        }
                    }
                }

                // Errors only stop the spinner; no message is shown.
                override fun onError(error: String?) {
                    swipelayout?.isRefreshing = false
                    swipelayout?.isEnabled = false
                }
            })
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtils.isFastClick flags are dropped entirely.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.detail_send_message -> dochat(info)
            // The popup shows the member's mobile, asserted non-null; only confirming leads on to
            // the permission request, whose result CallPermissionCallback handles by dialing.
            R.id.detail_call -> {
                val dialog = ConfirmPopup()
                dialog.show(
                    this@TeamMemberDetailsActivity,
                    info?.mobile!!,
                    "您要联系该成员吗",
                    true,
                    "确定",
                    true,
                    "取消",
                    object: ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            PermissionHelper.requester.requestCallPhone(
                                this@TeamMemberDetailsActivity,
                                CallPermissionCallback(this@TeamMemberDetailsActivity)
                            )
                        }
                    }
                )
            }
            R.id.detail_delete -> {
                val dialog = ConfirmPopup()
                // The title is built by concatenation, so a null username shows as the text null.
                dialog.show(
                    this@TeamMemberDetailsActivity,
                    "" + info?.username,
                    "您要删除该成员吗",
                    true,
                    "确定",
                    true,
                    "取消",
                    object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            dodelete()
                        }
                    }
                )
            }
        }
    }

    /**
     * Opens a one-to-one chat through ImFacade, passing the member's userid and username, both
     * null when user_info is null.
     */
    fun dochat(user_info: SortModel?) {
        ImFacade.core.openC2CChat(
            this@TeamMemberDetailsActivity,
            user_info?.userid,
            user_info?.username
        )
    }
}
