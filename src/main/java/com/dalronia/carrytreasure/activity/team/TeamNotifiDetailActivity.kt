/*
 * Shows one team notice fetched from the server by its id, and optionally lets the user revoke it.
 * onCreate reads the noticeid, options and isrecall extras, wires the back, retry and revoke
 * views, and starts handleRequest. handleRequest switches between the loading and failure views
 * and, on status "0", hands off to handleData to fill the page. Revoking asks for confirmation
 * first. revokeNotification then posts "team-56" with type "1", and on success it posts a
 * RefreshEvent2 and closes.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.team.Team38Info
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ToastUtils
import unnamed.isEmptyOrNull

class TeamNotifiDetailActivity : BaseActivity(), View.OnClickListener {

    var team38Info: Team38Info? = null
    var noticeid: String? = ""
    /**
     * Only the value "revoke" lets handleData change the revoke button's visibility.
     */
    var options: String? = ""
    /**
     * Compared case-insensitively with "N" to decide whether the revoke button is shown.
     */
    var isrecall: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teamnotifidetail)
        noticeid = intent?.getStringExtra("noticeid")
        options = intent?.getStringExtra("options")
        isrecall = intent?.getStringExtra("isrecall")
        findViewById<TextView>(R.id.tv_title_center).text = "通知详情"
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        findViewById<View>(R.id.loading_fail).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_revoke_notification).setOnClickListener(this)
        handleRequest()
    }

    fun handleRequest() {
        // The loading view covers the page until either callback hides it.
        findViewById<View>(R.id.loading_page).visibility = View.VISIBLE
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("noticeid", noticeid)
        ServerApi.postSignedAction("team-38", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                findViewById<View>(R.id.loading_page).visibility = View.GONE
                // An empty reply is treated as a failure: the retry view shows along with a toast.
                if (result.isEmptyOrNull()) {
                    findViewById<View>(R.id.loading_fail).visibility = View.VISIBLE
                    ToastUtils.show("数据返回为空")
                    return
                }
                // A status other than "0" shows the server message. A null msg shows no toast,
                // only the failure view.
                team38Info = JsonParser.fromJson(result, Team38Info::class.java)
                // If parsing yields null, the comparison fails as well, and the failure view
                // shows.
                if ("0" == team38Info?.status) {
                    handleData()
                } else {
                    team38Info?.msg?.let { ToastUtils.show(it) }
                    findViewById<View>(R.id.loading_fail).visibility = View.VISIBLE
                }
            }

            override fun onFailure(err: String?) {
                findViewById<View>(R.id.loading_page).visibility = View.GONE
                findViewById<View>(R.id.loading_fail).visibility = View.VISIBLE
            }
        })
    }

    fun handleData() {
        findViewById<TextView>(R.id.title_text).text = team38Info?.title
        ImageLoader.loadImage(
            team38Info?.headurl,
            R.drawable.user_card_head,
            findViewById<CircleImageView>(R.id.user_head_img)
        )
        findViewById<TextView>(R.id.user_name).text = "发布者：${team38Info?.username}"
        findViewById<TextView>(R.id.time_text).text = team38Info?.createtime
        findViewById<TextView>(R.id.content_text).text = team38Info?.content
        // With any other options value, the revoke button keeps whatever visibility the layout
        // gives it. With "revoke", it shows only when isrecall is "N" or "n".
        if (!options.isEmptyOrNull() && "revoke" == options){
            if ("N".equals(isrecall, ignoreCase = true)){
                findViewById<TextView>(R.id.tv_revoke_notification).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tv_revoke_notification).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick())
            return
        when (v?.id) {
            R.id.rl_title_back -> finish()
            // Hides the failure view and reloads, so the retry view works as a reload button.
            R.id.loading_fail -> {
                findViewById<View>(R.id.loading_fail).visibility = View.GONE
                handleRequest()
            }
            R.id.tv_revoke_notification -> {
                ConfirmPopup().showDialog(this,"确定要撤回此通知？","",true,"确定",true,"取消",object : ConfirmPopup.ConfirmCallback{
                    override fun onConfirm() {
                        revokeNotification()
                    }
                })
            }
        }
    }

    fun revokeNotification(){
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("noticeid", noticeid)
        json.put("type", "1")
        // The team id comes from AppCacheStore, not from the intent extras.
        json.put("teamid",AppCacheStore.getTeamId())
        ServerApi.postSignedAction("team-56", this, json.toString(), object : ResponseCallback {
            // A non-"0" status, an empty reply and a transport failure all show the same "撤回失败"
            // toast and leave the screen open.
            override fun onSuccess(result: String?) {
                if (!result.isEmptyOrNull()) {
                    val jsonObject = JSONObject(result!!)
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        ToastUtils.show("撤回成功")
                        EventBus.getDefault().post(RefreshEvent2(true))
                        finish()
                    } else {
                        ToastUtils.show("撤回失败")
                    }
                } else {
                    ToastUtils.show("撤回失败")
                }
            }

            override fun onFailure(err: String?) {
                ToastUtils.show("撤回失败")
            }
        })
    }
}
