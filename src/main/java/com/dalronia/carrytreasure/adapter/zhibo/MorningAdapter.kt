/*
 * Shows a list of course rooms in a RecyclerView in one of two modes, chosen by whether upTitle
 * equals the literal "精彩专区" string; that one check drives both the row layout in
 * MorningHolder.bind and the click routing in onBindViewHolder. A click checks the cached user id,
 * the room's password flag and its courseroomid, then opens the login transition screen, a
 * password dialog or a target activity. The password dialog hands the entered text to
 * verifyPassword. On a "0" status, verifyPassword clears the room's flags in the shared rooms
 * list, redraws, posts a "refreshheader" event and opens the room. addRooms and replaceRooms fill
 * the list, and every change triggers a full notifyDataSetChanged.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.MasterClassActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.MorningActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.CourseRoomInfo
import com.dalronia.saleshelper.R

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_morning_layout.view.*

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.DialogManager
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * The context is used to inflate rows, convert dp sizes, show dialogs and start activities, so
 * starting activities from it relies on it being an Activity or the launcher accepting a
 * non-Activity context.
 */
class MorningAdapter(var context: Context, var upTitle: String?) : RecyclerView.Adapter<MorningAdapter.MorningHolder>() {
    /**
     * Adapter positions index straight into this list, and verifyPassword writes flag changes back
     * into its elements.
     */
    var rooms: MutableList<CourseRoomInfo> = ArrayList()

    fun addRooms(data: List<CourseRoomInfo>) {
        // Appends after the current rows and redraws the whole list instead of notifying only the
        // inserted range.
        rooms.addAll(data)
        notifyDataSetChanged()
    }

    fun replaceRooms(data: MutableList<CourseRoomInfo>) {
        // Keeps the caller's list itself rather than a copy, so the adapter and the caller share
        // one list from here on.
        rooms = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return rooms.size
    }

    override fun onBindViewHolder(holder: MorningHolder, position: Int) {
        holder.bind(context, position)
        // A fresh listener is set on every bind, so a recycled row always routes by the position
        // it was last bound to.
        holder.itemView.setOnClickListener { v ->
            val loginMobile = AppCacheStore.getUserId()
            if ("精彩专区" == upTitle) {
                // For password rooms isnew is left alone here; it is only cleared once
                // verifyPassword gets a success status.
                if ("Y" == rooms[position].needpassword) {
                    if (StringUtils.isEmptyOrNull(loginMobile)) {
                        context.startActivity<TransitionActivity>()
                    } else {
                        showPasswordDialog(position, rooms[position].courseroomid)
                    }
                } else {
                    if ("Y" == rooms[position].isnew) {
                        // Clears the badge only in memory before navigating; nothing is sent to
                        // the server.
                        rooms[position].isnew = "N"
                        notifyDataSetChanged()
                    }
                    // Routing by id: "1" opens MorningActivity with just the id, "20" calls toLive
                    // on the host, "7" opens MasterClassActivity, and any other id opens
                    // MorningActivity with its id and title, logging an event first when the id is
                    // "11".
                    if ("1" == rooms[position].courseroomid) {
                        if (StringUtils.isEmptyOrNull(loginMobile)) {
                            context.startActivity<TransitionActivity>()
                        } else {
                            context.startActivity<MorningActivity>(IntentKeys.COURSE_ROOM_ID to rooms[position].courseroomid)
                        }
                    } else if ("20" == rooms[position].courseroomid) {
                        if (StringUtils.isEmptyOrNull(loginMobile)) {
                            context.startActivity<TransitionActivity>()
                        } else {
                            // If the host context is not a MorningActivity, a click on room "20"
                            // does nothing.
                            if (context is MorningActivity) {
                                (context as MorningActivity).toLive()
                            }
                        }
                    } else {
                        if (StringUtils.isEmptyOrNull(loginMobile)) {
                            context.startActivity<TransitionActivity>()
                        } else {
                            if ("11" == rooms[position].courseroomid) {
                                ServerApi.logSimpleEvent(context, "7-0-7-3")
                            }
                            if ("7" == rooms[position].courseroomid) {
                                context.startActivity<MasterClassActivity>()
                            } else {
                                context.startActivity<MorningActivity>(IntentKeys.COURSE_ROOM_ID to rooms[position].courseroomid, "upTitle" to rooms[position].title)
                            }
                        }
                    }
                }
            } else {
                // Outside the special mode a click always opens the detail screen, with no login
                // or password check.
                context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to rooms[position].courseroomid)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MorningHolder {
        // Inflated without a parent, so the row's root layout params are not taken from the
        // RecyclerView.
        val view = View.inflate(context, R.layout.item_morning_layout, null)
        return MorningHolder(view)
    }

    /**
     * The dialog helper is a shared instance, and the listener is set after the dialog is shown. A
     * blank confirm only toasts and leaves the dialog open.
     */
    fun showPasswordDialog(postition: Int, courseRoomId: String?) {
        val dialogManager = DialogManager.getInstance()
        dialogManager?.showMimaDialog(context, "输入密码", "", "该密码仅首次进入时需要输入")
        dialogManager?.setEditDialogListener(object : DialogManager.OnEditDialogListener {
            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: Dialog, ed: EditText) {
                // Trimmed first, so input made only of spaces is treated as empty.
                val mima = ed.text.toString().trim()
                if (StringUtils.isEmptyOrNull(mima)) {
                    ToastUtils.showToast("请输入密码")
                } else {
                    verifyPassword(dialog, postition, courseRoomId, mima)
                }
            }
        })
    }

    /**
     * Sends the room id under "packageid". A JSONException is only printed, so the request still
     * goes out with whatever fields were already put.
     */
    fun verifyPassword(dialog: Dialog?, postition: Int, coursePackageId: String?, password: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("packageid", coursePackageId)
            jsonObject.put("password", password)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ServerApi.postSignedAction("course-26", context, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                try {
                    // An empty response is ignored silently, and the dialog stays open.
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val baseInfo: BaseInfo? = JsonParser.fromJson(data, BaseInfo::class.java)
                        if ("0" == baseInfo?.status) {
                            dialog?.dismiss()
                            // Updates the position captured when the dialog opened, so this row
                            // stops asking for a password and hides its badge without a reload.
                            rooms[postition].needpassword = "N"
                            rooms[postition].isnew = "N"
                            notifyDataSetChanged()
                            // Posts a plain string event for any subscriber registered on the
                            // default bus.
                            EventBus.getDefault().post("refreshheader")
                            context.startActivity<MorningActivity>(IntentKeys.COURSE_ROOM_ID to coursePackageId)
                        } else {
                            // Any other status shows the server's msg when present and keeps the
                            // dialog open for another try.
                            baseInfo?.msg?.let { ToastUtils.showToast(it) }
                        }
                    }
                } catch (e: Exception) {
                    // Parse or UI errors are only printed, so the dialog stays as it was.
                    e.printStackTrace()
                }

            }

            override fun onFailure(data: String) {
                // The failure text is ignored; the user always sees the same generic network
                // toast.
                ToastUtils.showToast("网络异常，请稍候重试")
            }
        })
    }

    /**
     * Declared inner so bind can read the adapter's rooms and upTitle directly.
     */
    inner class MorningHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The returned value carries nothing useful, and onBindViewHolder ignores it.
         */
        fun bind(context: Context, positon: Int): Unit? {
            val room: CourseRoomInfo? = rooms[positon]
            ImageLoader.loadRounded(room?.roomheadpic, R.color.bg1_color, DensityUtil.dip2px(context, 5f), DensityUtil.dip2px(context, 130f), DensityUtil.dip2px(context, 88f), itemView.item_headpic)
            itemView.room_title?.text = room?.title
            itemView.room_renqi?.text = StringUtils.formatStudyCount(room?.renqi)
            return if ("精彩专区" == upTitle) {
                itemView.room_update_time?.text = room?.subtitle
                // Views are hidden, resized and re-margined on each bind here because holders are
                // recycled between rows.
                itemView.room_username?.visibility = View.GONE
                (itemView.room_update_time.layoutParams as LinearLayout.LayoutParams).topMargin =
                    DensityUtil.dip2px(context, 6f)
                // For example, coursenum "5" shows as "共5个专栏".
                itemView.room_desc?.text = "共${room?.coursenum}个专栏"
                if (!StringUtils.isEmptyOrNull(room?.tag)) {
                    itemView.live_tag.visibility = View.VISIBLE
                    itemView.live_tag.text = room?.tag
                } else {
                    itemView.live_tag.visibility = View.GONE
                }
                (itemView.bottom_layout.layoutParams as LinearLayout.LayoutParams).topMargin =
                    DensityUtil.dip2px(context, 15f)
                if ("Y" == room?.isnew) {
                    itemView.shangxin?.visibility = View.VISIBLE
                } else {
                    itemView.shangxin?.visibility = View.GONE
                }
                itemView.room_desc?.textSize = 13f
                // The lock icon follows ispassword, while click handling checks needpassword.
                if ("Y" == room?.ispassword) {
                    itemView.room_jiami.visibility = View.VISIBLE
                } else {
                    itemView.room_jiami.visibility = View.GONE
                }
                Unit
            } else {
                // Builds the update line. A time plus coursenum "12" gives "time | 共12讲". A count
                // of "0" or an empty count shows the time alone, and with no time the line shows
                // only "共12讲" or stays empty.
                if (StringUtils.isEmptyOrNull(room?.newupdatetime)) {
                    if (!StringUtils.isEmptyOrNull(room?.coursenum) && "0" != room?.coursenum) {
                        itemView.room_update_time?.text = "共${room?.coursenum}讲"
                    } else {
                        itemView.room_update_time?.text = ""
                    }
                } else {
                    if (!StringUtils.isEmptyOrNull(room?.coursenum) && "0" != room?.coursenum) {
                        itemView.room_update_time?.text =
                            "${room?.newupdatetime} | 共${room?.coursenum}讲"
                    } else {
                        itemView.room_update_time?.text = room?.newupdatetime
                    }
                }
                itemView.room_username?.text = "主讲人：${room?.roomusername}"
                itemView.room_desc?.text = room?.subtitle
                // Only the first row shows the suoshu view.
                if (positon == 0) {
                    itemView.suoshu.visibility = View.VISIBLE
                } else {
                    itemView.suoshu.visibility = View.GONE
                }
                if ("Y" == room?.isnew) {
                    val nav_up: Drawable? =
                        ContextCompat.getDrawable(context, R.mipmap.zhibo_home_new_icon1)
                    // setCompoundDrawables draws nothing without bounds, so they are set from the
                    // drawable's minimum size.
                    nav_up?.setBounds(0, 0, nav_up.minimumWidth, nav_up.minimumHeight)
                    itemView.room_title?.compoundDrawablePadding = DensityUtil.dip2px(context, 4f)
                    itemView.room_title?.setCompoundDrawables(null, null, nav_up, null)
                } else {
                    // Cleared explicitly so a recycled row does not keep a previous row's new
                    // icon.
                    itemView.room_title?.setCompoundDrawables(null, null, null, null)
                }
            }
        }
    }
}
