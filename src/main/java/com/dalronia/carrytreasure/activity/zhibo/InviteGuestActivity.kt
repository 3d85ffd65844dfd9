/*
 * Keeps three lists in step with the server. Roles come from loadRoles, requested once on create
 * and again on demand; guests and history come from loadGuests, which runs on every resume. Both
 * adapters call showRoles, which needs roles loaded, builds the popup and routes the choice to
 * sendGuestAction. That sends the live-40 change, notifies the room screen and reloads the lists,
 * so nothing is edited locally.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.zhibo.Live38Info
import com.dalronia.carrytreasure.bean.zhibo.Live39Info
import com.dalronia.carrytreasure.bean.zhibo.PersonListBean
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.InviteGuestPopup
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * The host's guest management for one live room, opened from "邀请嘉宾" on ZBSettingActivity with
 * IntentKeys.LIVE_ID, "username" and "userpic" (the host, shown on top as 主讲人).
 * - "live-38" (Live38Info) lists the room's guests (peoplelist) and the people invited before
 *   (historylist, isinvited "Y" when already a guest of this room); "live-39" gives the guest roles
 *   (its "rolelist" of Live39Info.RoleList).
 * - A guest opens InviteGuestPopup with the roles, plus a red "删除" row when candelete is "Y": a
 *   role changes the guest's role, 删除 removes the guest. Someone from the history list is invited
 *   again with the role picked. These go to "live-40" with type "update"/"delete"/"add".
 * - "邀请新嘉宾" opens InviteGuestTipActivity, which shares the invite link ("live-41").
 * After a change, RefreshEvent2(true, "masterinvite") makes ZBSettingActivity reload its members.
 */
class InviteGuestActivity : BaseActivity(), View.OnClickListener {

    private var liveId: String? = null
    /**
     * Empty until live-39 answers; showRoles refuses to open the popup while it is empty.
     */
    private val roles = mutableListOf<Live39Info.RoleList>()
    private val guests = mutableListOf<PersonListBean>()
    private val history = mutableListOf<PersonListBean>()
    /**
     * One adapter class serves both lists. The flag decides the row label, the click behavior and
     * whether a delete row can be offered.
     */
    private val guestAdapter = PersonAdapter(guests, true)
    private val historyAdapter = PersonAdapter(history, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_guest_activity)
        liveId = intent?.getStringExtra(IntentKeys.LIVE_ID)
        findViewById<TextView>(R.id.title_tv)?.text = "邀请嘉宾"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.invite_new_guest)?.setOnClickListener(this)
        findViewById<TextView>(R.id.invite_host_name)?.text = intent?.getStringExtra("username")
        findViewById<ImageView>(R.id.invite_host_head)?.let {
            ImageLoader.loadImage(intent?.getStringExtra("userpic"), R.drawable.user_head_icon_default, it)
        }
        findViewById<RecyclerView>(R.id.invite_guest_list)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = guestAdapter
        }
        findViewById<RecyclerView>(R.id.invite_history_list)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = historyAdapter
        }
        loadRoles()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return: a guest may have accepted the shared invite meanwhile.
        loadGuests()
    }

    /**
     * Returns a new object on each call, so the personid, type and role fields added for one
     * request do not carry over into the next.
     */
    private fun baseParams(): JSONObject {
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put(IntentKeys.LIVE_ID, liveId)
        return params
    }

    private fun loadGuests() {
        ServerApi.postSignedAction("live-38", this, baseParams().toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, Live38Info::class.java)
                // An empty, unparsable or non-"0" reply leaves both lists as they were; network
                // failures are silent too.
                if (info == null || "0" != info.status) return
                guests.clear()
                info.peoplelist?.let { guests.addAll(it) }
                history.clear()
                info.historylist?.let { history.addAll(it) }
                guestAdapter.notifyDataSetChanged()
                historyAdapter.notifyDataSetChanged()
                // The history heading hides along with an empty history list.
                findViewById<View>(R.id.invite_history_title)?.visibility = if (history.isEmpty()) View.GONE else View.VISIBLE
            }

            override fun onFailure(error: String?) {
            }
        })
    }

    private fun loadRoles() {
        ServerApi.postSignedAction("live-39", this, baseParams().toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // An unparsable reply or a non-"0" status returns before roles is cleared, keeping
                // the earlier roles. A reply without rolelist, by contrast, clears them and leaves
                // roles empty.
                val obj = try { JSONObject(data ?: "") } catch (e: Exception) { null } ?: return
                if ("0" != obj.optString("status")) return
                roles.clear()
                // Live39Info declares the row type only, so the list is read from the reply itself.
                val array = obj.optJSONArray("rolelist") ?: return
                JsonParser.parseList<Live39Info.RoleList>(array.toString(), Live39Info.RoleList::class.java)?.let { roles.addAll(it) }
            }

            override fun onFailure(error: String?) {
            }
        })
    }

    /** Role popup for a guest (isGuest) or for someone from the history list. */
    private fun showRoles(bean: PersonListBean, position: Int, isGuest: Boolean) {
        if (ClickUtils.isFastClick()) return
        if (roles.isEmpty()) {
            // The tap is not queued: roles are requested again, and the user has to tap once more
            // after they arrive.
            loadRoles()
            ToastUtils.show("正在获取嘉宾角色，请稍后再试")
            return
        }
        val rows = ArrayList(roles)
        // The 删除 row is added only for current guests whose candelete is "Y" in any letter case,
        // and it always comes last.
        if (isGuest && "Y".equals(bean.candelete, true)) {
            val delete = Live39Info.RoleList()
            delete.rolename = "删除"
            delete.rolecode = ""
            rows.add(delete)
        }
        // A guest's current role name is passed as the preselected row; history entries start with
        // none.
        val selected = if (isGuest) bean.personmemo ?: "" else ""
        val popup = InviteGuestPopup(this, rows, selected, position, object : InviteGuestPopup.OnRoleSelectedListener {
            override fun onRoleSelected(rolename: String?, rolecode: String?) {
                // The same pick means two things: it changes a guest's role, but it invites a
                // history entry with that role.
                sendGuestAction(if (isGuest) "update" else "add", bean, rolecode, rolename)
            }

            override fun onRoleDeleted(position: Int) {
                // The position given to the popup indexes guests. getOrNull skips the delete if
                // the list has changed and the index is now out of range.
                guests.getOrNull(position)?.let { sendGuestAction("delete", it, "", "") }
            }
        })
        popup.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun sendGuestAction(type: String, bean: PersonListBean, rolecode: String?, rolename: String?) {
        val params = baseParams()
        params.put("personid", bean.personid)
        params.put("type", type)
        // Null codes and names are sent as empty strings, as the delete request does explicitly.
        params.put("rolecode", rolecode ?: "")
        params.put("rolename", rolename ?: "")
        showLoadingDialog()
        ServerApi.postSignedAction("live-40", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                val obj = try { JSONObject(data ?: "") } catch (e: Exception) { null } ?: return
                if ("0" == obj.optString("status")) {
                    // Example: type "delete" shows 已删除, "add" shows 邀请成功, and "update" or any
                    // other type shows 设置成功.
                    ToastUtils.show(if (type == "delete") "已删除" else if (type == "add") "邀请成功" else "设置成功")
                    // The event goes out before the reload, so the room screen refreshes even if
                    // this screen's own reload fails.
                    EventBus.getDefault().post(RefreshEvent2(true, "masterinvite"))
                    loadGuests()
                } else if (!StringUtils.isEmptyOrNull(obj.optString("msg"))) {
                    ToastUtils.show(obj.optString("msg"))
                }
            }

            override fun onFailure(error: String?) {
                cancelLoadingDialog()
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            // Only this button is guarded against fast repeat taps; back is not.
            R.id.invite_new_guest -> if (!ClickUtils.isFastClick()) {
                startActivity(Intent(this, InviteGuestTipActivity::class.java).putExtra(IntentKeys.LIVE_ID, liveId))
            }
        }
    }

    private inner class PersonAdapter(private val items: List<PersonListBean>, private val isGuest: Boolean) :
        RecyclerView.Adapter<PersonAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.invite_guest_item, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val bean = items[position]
            val view = holder.itemView
            var pic = bean.personpic ?: ""
            // Relative picture paths get the API base URL in front, as on the guest list screen.
            if (pic.isNotEmpty() && !pic.startsWith("http")) pic = ApiConfig.getBaseUrl() + pic
            view.findViewById<ImageView>(R.id.invite_item_head)?.let {
                ImageLoader.loadImage(pic, R.drawable.user_head_icon_default, it)
            }
            view.findViewById<TextView>(R.id.invite_item_name)?.text = bean.personname
            // Only history rows can count as invited; a guest row is never treated as invited,
            // whatever its isinvited value.
            val invited = !isGuest && "Y".equals(bean.isinvited, true)
            view.findViewById<TextView>(R.id.invite_item_role)?.text =
                if (isGuest) bean.personmemo else if (invited) "已邀请" else "邀请"
            // Invited history rows ignore taps. The position is read at tap time, so it reflects
            // inserts or removals made since the row was bound.
            view.setOnClickListener { if (!invited) showRoles(bean, holder.bindingAdapterPosition, isGuest) }
        }
    }
}
