/*
 * Lists a team's administrators and lets the user revoke one member's admin role. A tap on
 * item_revoke opens a confirm popup. Confirming posts message 0 to show the refresh spinner, then
 * sends the signed "team-29" action with the team, user and admin ids. RevokeCallback answers with
 * message 1 carrying the row position when status is "0", and with message 2 otherwise. The
 * handler stops the spinner on 1 or 2, and on 1 it removes the row, calls reSetNumber and shows a
 * toast. The context must be an AdministratorSettingActivity, because the handler casts it on
 * every message.
 */
package com.dalronia.carrytreasure.adapter.team

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.AdministratorSettingActivity
import com.dalronia.carrytreasure.bean.team.TeamUserInfo
import com.dalronia.carrytreasure.view.CircleTextView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class AdminstratorSettingAdapter(var context: Context) :
    RecyclerView.Adapter<AdminstratorSettingAdapter.MyHolder>() {
    /**
     * Starts empty. replaceUsers swaps in the caller's list object, and getData hands out this
     * live list.
     */
    var users: MutableList<TeamUserInfo> = mutableListOf()

    /**
     * 处理请求返回消息
     */
    @SuppressLint("HandlerLeak")
    val handler = Handler(Handler.Callback { msg ->
        if (msg.what == 0) {
            (context as AdministratorSettingActivity).findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                ?.isRefreshing = true
        } else if (msg.what == 1) {
            (context as AdministratorSettingActivity).findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                ?.isRefreshing = false
            (msg.obj as Int).let { pos ->
                if (pos >=0 && pos < users.size){
                    // The position was captured when the row was bound. The range check keeps an
                    // index past the current end from throwing.
                    users.removeAt(pos)
                    notifyDataSetChanged()
                }
            }
            (context as AdministratorSettingActivity).reSetNumber()
            ToastUtils.showToast("成功收回该成员管理员权限")
        } else {
            (context as AdministratorSettingActivity).findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                ?.isRefreshing = false
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // unless overridden.
        return@Callback false
    })

    /**
     * 清空数据再添加新数据
     * @param users 输入的数据
     */
    fun replaceUsers(users: MutableList<TeamUserInfo>?) {
        // Empties the old list, then adopts the caller's list object; a null argument throws on
        // the !!.
        this.users.clear()
        this.users = users!!
        notifyDataSetChanged()
    }

    /**
     * 再数据后添加新数据
     * @param users 输入的数据
     */
    fun addUsers(users: MutableList<TeamUserInfo>?) {
        // Appends to the current list; a null argument throws on the !!.
        this.users.addAll(users!!)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = View.inflate(context, R.layout.item_admin_setting, null)
        return MyHolder(view)
    }

    /**
     * 获取结果
     * @return 集合
     */
    fun getData() = users

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, users, position, handler)
    }


    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, mData: List<TeamUserInfo>, position: Int, handler: Handler): Unit? = try {
                val mode: TeamUserInfo = mData[position]

                // With no head URL, a colored circle shows the last character of the username
                // instead of a photo. For example, "abc" shows "c", and an empty name shows
                // nothing.
                if (StringUtils.isEmptyOrNull(mode.headurl)) {
                    this.itemView.findViewById<CircleTextView>(R.id.head_bg)?.visibility = View.VISIBLE
                    this.itemView.findViewById<ImageView>(R.id.head_img)?.visibility = View.INVISIBLE
                        this.itemView.findViewById<CircleTextView>(R.id.head_bg)?.setBackgroundColor(Color.parseColor("#7081ef"))
                        if (StringUtils.isEmptyOrNull(mode.username)) {
                            this.itemView.findViewById<CircleTextView>(R.id.head_bg)?.text = ""
                        } else {
                            // substring(length - 1) keeps only the final character.
                            this.itemView.findViewById<CircleTextView>(R.id.head_bg)?.text = mode.username?.substring(mode.username?.length!!-1)
                        }
                } else {
                    this.itemView.findViewById<CircleTextView>(R.id.head_bg)?.visibility = View.INVISIBLE
                    this.itemView.findViewById<ImageView>(R.id.head_img)?.visibility = View.VISIBLE

                    //加载头像
                    ImageLoader.loadImage(
                        mode.headurl, R.drawable.user_card_head,
                        DensityUtil.dip2px(context, 35.0f),
                        DensityUtil.dip2px(context, 35.0f),
                        this.itemView.findViewById<ImageView>(R.id.head_img)
                    )
                }

                setTextOrHide(this.itemView.findViewById(R.id.item_name), mode.username)

                //收回管理员权限
                this.itemView.findViewById<TextView>(R.id.item_revoke)
                    ?.setOnClickListener {
                        // The listener captures this bind's user and position, which
                        // RevokeCallback later returns in message 1.
                        showRevokeConfirm(
                            context,
                            this,
                            mode,
                            position,
                            handler,
                            it
                        )
                    }
            } catch (e: Exception) {
            }

        /**
         * 发送请求收回管理员身份
         */
        private fun sendRevokeRequest(
            context: Context,
            adminid: String = "",
            position: Int,
            handler: Handler
        ) {
            // Message 0 turns the spinner on before the request starts, so it shows while the
            // request is pending.
            val msg = handler.obtainMessage()
            msg.what = 0
            handler.sendMessage(msg)
            val group = JSONObject()
            // The request body carries the cached team id and user id plus the admin id being
            // revoked.
            group.put("teamid", AppCacheStore.getUserTeamId())
            group.put("userid", AppCacheStore.getUserId())
            group.put("adminid", adminid)

            ServerApi.postSignedAction(
                "team-29",
                context,
                group.toString(),
                RevokeCallback(handler, position)
            )

        }

        /**
         * 展示Item对应TextView
         */
        fun setTextOrHide(view: TextView?, content: String?) {
            // Null or empty content hides the view entirely instead of leaving a blank line.
            if (StringUtils.isEmptyOrNull(content))
                view?.visibility = View.GONE
            else {
                view?.visibility = View.VISIBLE
                view?.text = content
            }
        }

        /**
         * 收回管理员权限确认弹窗
         * @param mode 收回的对象
         */
        private fun showRevokeConfirm(
            context: Context,
            holder: MyHolder,
            mode: TeamUserInfo,
            position: Int,
            handler: Handler,
            view: View
        ) {
            ConfirmPopup().createHintPopup(
                context,
                "确定收回该管理员权限吗",
                "",
                true,
                "确定",
                true,
                "取消", object : ConfirmPopup.ConfirmCallback {

                    override fun onConfirm() {
                        // The user's id is required here; the !! throws if userid is null.
                        holder.sendRevokeRequest(context, mode.userid!!, position, handler)
                    }

                })
        }


        /**
         * 收回管理员返回接口
         */
        class RevokeCallback(private val handler: Handler, private val position: Int) :
            ResponseCallback {
            /**
             * Only a response whose status field equals "0" counts as success. It sends message 1
             * with the position and returns, so message 2 is not also sent.
             */
            override fun onSuccess(result: String) {
                if (!StringUtils.isEmptyOrNull(result)) {
                    val resultobj = JSONObject(result)
                    if (resultobj.has("status") && "0" == resultobj.getString("status")) {
                        val msg = handler.obtainMessage()
                        msg.obj = position
                        msg.what = 1
                        handler.sendMessage(msg)
                        return
                    }

                    if (resultobj.has("msg") && "0" == resultobj.getString("msg")) {
                        ToastUtils.showToast(resultobj.getString("msg"))
                    }
                }
                // Every non-success path, including an empty result, ends with message 2, which
                // only stops the spinner.
                val msg = handler.obtainMessage()
                msg.what = 2
                handler.sendMessage(msg)
            }

            /**
             * A failed request is handled like a rejected one: message 2 stops the spinner and the
             * list stays unchanged.
             */
            override fun onFailure(result: String) {
                val msg = handler.obtainMessage()
                msg.what = 2
                handler.sendMessage(msg)
            }
        }


    }
}
