/*
 * Shows search results for live items in a RecyclerView and highlights the search keyword inside
 * titles. The adapter holds one list and one keyword. replaceData, appendData and clearData change
 * them and then redraw every row, and each bind passes both to MyHolder.bindItem. On a tap, the
 * row posts an EmptyStateEvent of type "3" on EventBus and then opens a screen: type "5" opens a
 * person page, while other types go through navigateByType, which first checks for a stored user
 * id. Some course rows ask the server whether a password is needed. If so, a dialog collects it
 * and verifyPassword opens MorningActivity once the server accepts it.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.MorningActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.saleshelper.R

import java.util.Locale

import kotlinx.android.synthetic.main.item_searchlive.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.EmptyStateEvent
import unnamed.HighlightUtils
import unnamed.ImageLoader
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.AppCacheStore
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * The constructor only stores the context. It is later used to inflate rows and is handed to every
 * bind for pixel sizing, keyboard hiding and starting activities.
 */
class SearchLiveAdapter(context: Context?) : RecyclerView.Adapter<SearchLiveAdapter.MyHolder>() {

    var context: Context? = null
    /**
     * Null means zero rows. The adapter keeps the caller's list reference rather than a copy, so
     * appendData and clearData change that same list in place.
     */
    var liveList: MutableList<LiveNew09Info.Livelist>? = null
    /**
     * One keyword applies to every row. It is replaced together with the data, so rows redrawn
     * after an update highlight the latest keyword.
     */
    var keyword: String? = ""

    init {
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_searchlive, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return if (liveList == null) 0 else liveList!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The whole list goes to the holder, which picks its own item by position.
        holder.bindItem(context, liveList, position, keyword)
    }

    /**
     * Swaps the reference and redraws everything with notifyDataSetChanged, so rows get no item
     * animations.
     */
    fun replaceData(list: MutableList<LiveNew09Info.Livelist>?, keyword: String?) {
        liveList = list
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Adds to the list already held. If no list has been set yet, nothing is added, but the
     * keyword still changes and the view redraws. When a list is held, a null argument fails at
     * list!!.
     */
    fun appendData(list: MutableList<LiveNew09Info.Livelist>?, keyword: String?) {
        liveList?.addAll(list!!)
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Empties the held list in place, so the list first given to replaceData is emptied for its
     * owner too.
     */
    fun clearData() {
        liveList?.clear()
        notifyDataSetChanged()
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Picks one of two layouts inside the same row view. Type "5" shows the circular-avatar
         * layout with only the room name, and every other type shows the picture layout with
         * title, nickname line, subtitle and tags. Each bind sets a new click listener, which
         * replaces the one left by a recycled row.
         */
        fun bindItem(context: Context?, list: MutableList<LiveNew09Info.Livelist>?, position: Int, keyword: String?) {
            val item = itemView
            val livelist = list!![position]
            if ("5" == livelist.type) {
                // Both layouts are set visible or gone on every bind, because a recycled view may
                // still show the other layout.
                item.onelayout.visibility = View.GONE
                item.userLiveroomlayout.visibility = View.VISIBLE
                ImageLoader.loadCircleImage(livelist.roompic, R.drawable.user_card_head, item.roompic)
                // The highlight branch needs a non-null keyword and title; otherwise the plain
                // text shows. Both sides are lowercased with the default locale, so matching
                // ignores case. For example, keyword "abc" matches a roomname of "ABC Room".
                if (keyword != null && livelist.roomname?.lowercase(Locale.getDefault())
                        ?.contains(keyword.lowercase(Locale.getDefault())) == true) {
                    val string = HighlightUtils.highlightKeyword(livelist.roomname, keyword, Color.parseColor("#FF2020"), true)
                    item.roomname.text = string
                } else {
                    val string = HighlightUtils.plainText(livelist.roomname)
                    item.roomname.text = string
                }
                // The event is posted even when context is null; only the navigation is skipped.
                itemView.setOnClickListener {
                    val eventBus = EmptyStateEvent("ok")
                    eventBus.setType("3")
                    EventBus.getDefault().post(eventBus)
                    if (context != null) {
                        context.startActivity<NewOtherPersonCenterActivity>(IntentKeys.PERSON_USER_ID to livelist.userid)
                    }
                }
            } else {
                item.onelayout.visibility = View.VISIBLE
                item.userLiveroomlayout.visibility = View.GONE
                // The values 5, 75 and 75 dp are converted to pixels with this context's density
                // before the image is loaded.
                ImageLoader.loadRoundImage(livelist.roompic, R.drawable.gift_comp_default_img,
                    DensityUtil.dp2px(context, 5f), DensityUtil.dp2px(context, 75f), DensityUtil.dp2px(context, 75f), item.live_pic)
                // Runs the same case-insensitive keyword test as the room-name branch, but on the
                // title. On a miss the title is drawn in #222222.
                if (keyword != null && livelist.title?.lowercase(Locale.getDefault())
                        ?.contains(keyword.lowercase(Locale.getDefault())) == true) {
                    val string = HighlightUtils.highlightKeyword(livelist.title, keyword, Color.parseColor("#FF2020"), true)
                    item.livetitle.text = string
                } else {
                    val string = HighlightUtils.coloredText(livelist.title, Color.parseColor("#222222"))
                    item.livetitle.text = string
                }

                // Builds the line as nickname plus formatted popularity. For example, nickname
                // "Ann" gives "Ann | " followed by formatWan(renqi); an empty nickname leaves only
                // the formatted popularity.
                val nickName: String = if (StringUtils.isEmpty(livelist.nickname)) {
                    StringUtils.formatWan(livelist.renqi)
                } else {
                    livelist.nickname + " | " + StringUtils.formatWan(livelist.renqi)
                }
                item.nick_name.text = nickName
                // An empty course title sets the subtitle to "", so a recycled row never keeps the
                // text of an earlier item.
                if (!StringUtils.isEmpty(livelist.coursetitle)) {
                    if (keyword != null && livelist.coursetitle?.lowercase(Locale.getDefault())
                            ?.contains(keyword.lowercase(Locale.getDefault())) == true) {
                        val string =
                            HighlightUtils.highlightKeyword(livelist.coursetitle, keyword, Color.parseColor("#FF2020"), true)
                        item.sub_text.text = string
                    } else {
                        val string = HighlightUtils.coloredText(livelist.coursetitle, Color.parseColor("#666666"))
                        item.sub_text.text = string
                    }
                } else {
                    item.sub_text.text = ""
                }
                if (StringUtils.isEmpty(livelist.tag)) {
                    item.live_tag.visibility = View.GONE
                } else {
                    item.live_tag.visibility = View.VISIBLE
                    item.live_tag.text = livelist.tag
                }
                // The badge shows only when isofficial is exactly "Y". An empty value or any other
                // value hides it.
                if (StringUtils.isEmpty(livelist.isofficial)) {
                    item.xlk_tag.visibility = View.GONE
                } else {
                    if ("Y" == livelist.isofficial) {
                        item.xlk_tag.visibility = View.VISIBLE
                    } else {
                        item.xlk_tag.visibility = View.GONE
                    }
                }
                itemView.setOnClickListener {
                    // Hides the keyboard before posting the event and navigating, since this tap
                    // leaves the search screen.
                    KeyboardUtils.hideKeyboard(context)
                    val eventBus = EmptyStateEvent("ok")
                    eventBus.setType("3")
                    EventBus.getDefault().post(eventBus)
                    navigateByType(context, livelist.type, livelist.isfree, livelist.cid,
                        livelist.userid, livelist.isbuy, livelist.packageid, livelist.ismingya, livelist.title, keyword)
                }
            }
        }

        /**
         * Routes a tap by type code. Types "1" and "2" open detail screens keyed by cid. Type "3"
         * branches on isFree, isMingya and isBuy, and type "4" branches on isMingya. Any other
         * code opens nothing.
         */
        fun navigateByType(
            context: Context?,
            type: String?,
            isFree: String?,
            cid: String?,
            userid: String?,
            isBuy: String?,
            packageId: String?,
            isMingya: String?,
            title: String?,
            keyword: String?
        ) {
            // With no stored user id, every type goes to TransitionActivity and the type is not
            // looked at.
            if (StringUtils.isEmpty(AppCacheStore.getUserId())) {
                context?.startActivity<TransitionActivity>()
                return
            }

            when (type) {
                "1" -> context?.startActivity<LiveDetailActivity>(
                    "toNext" to "introdetail",
                    IntentKeys.LIVE_ID to cid,
                    IntentKeys.USER_ID to userid
                )
                "2" -> context?.startActivity<SeriesDetailActivity>(
                    "toNext" to "seriesintrodetail",
                    IntentKeys.SERIES_ID to cid,
                    IntentKeys.USER_ID to userid
                )
                "3" -> if ("Y" == isFree) {
                    // For free type "3" items, isMingya "Y" (any case) asks the server first;
                    // otherwise CourseDetailActivity opens directly.
                    if (!StringUtils.isEmpty(isMingya) && "Y".equals(isMingya, true)) {
                        checkNeedPassword(context, packageId, cid, type, title)
                    } else
                        context?.startActivity<CourseDetailActivity>(
                        "toNext" to "coursedetail",
                        IntentKeys.COURSE_ID to cid
                    )
                } else {
                    // Paid type "3" items open CourseDetailActivity when isBuy equals "Y" ignoring
                    // case; for example, isBuy "y" still matches. Otherwise the room screen opens
                    // with showtoast "Y".
                    if ("Y".equals(isBuy, true))
                        context?.startActivity<CourseDetailActivity>(
                            "toNext" to "coursedetail",
                            IntentKeys.COURSE_ID to cid
                        )
                    else context?.startActivity<CourseRoomDetailActivity>(
                        "toNext" to "courseroomdetail",
                        IntentKeys.ROOM_ID to cid,
                        "showtoast" to "Y",
                        "source" to "SEARCH"
                    )
                }
                "4" -> {
                    // Type "4" takes the same isMingya test; without a match, the room screen
                    // opens with no showtoast extra.
                    if (!StringUtils.isEmpty(isMingya) && "Y".equals(isMingya, true)) {
                        checkNeedPassword(context, packageId, cid, type, title)
                    } else
                        context?.startActivity<CourseRoomDetailActivity>(
                            IntentKeys.ROOM_ID to cid,
                            "toNext" to "courseroomdetail",
                            "source" to "SEARCH"
                        )
                }
            }
        }

        /**
         * Posts userid and packageid as action "course-27" and acts on the reply. The last
         * parameter receives the title from navigateByType and is passed to the dialog unchanged.
         */
        fun checkNeedPassword(
            context: Context?,
            packageId: String?,
            courseId: String?,
            type: String?,
            password: String?
        ) {
            val params = JSONObject()
            try {
                params.put("userid", AppCacheStore.getUserId())
                params.put("packageid", packageId)
            } catch (e: Exception) {
                // A failed put is only logged, and the request still goes out with whatever fields
                // were added.
                e.printStackTrace()
            }

            ServerApi.postSignedAction("course-27", context, params.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    if (!StringUtils.isEmpty(data)) {
                        try {
                            val jsonObject = JSONObject(data)
                            // getString throws JSONException when a key is missing. A reply with
                            // status "0" but no "needpassword" key therefore ends in the generic
                            // error toast.
                            if ("0" == jsonObject.getString("status")) {
                                val needPassword = jsonObject.getString("needpassword")
                                if ("Y".equals(needPassword, true)) {
                                    // needpassword matches "Y" ignoring case; any other value
                                    // skips the dialog and opens a screen directly.
                                    showPasswordDialog(context, packageId, password)
                                } else {
                                    // navigateByType calls this method only for types "3" and "4",
                                    // so in the shown code this else branch handles type "4".
                                    if ("3" == type) {
                                        context?.startActivity<CourseDetailActivity>(
                                            IntentKeys.COURSE_ID to courseId
                                        )
                                    } else {
                                        context?.startActivity<CourseRoomDetailActivity>(
                                            IntentKeys.ROOM_ID to courseId,
                                            "source" to "SEARCH"
                                        )
                                    }
                                }
                            } else {
                                // A non-zero status shows the server's own msg. If msg is missing,
                                // the JSONException catch shows the generic toast instead.
                                val msg = jsonObject.getString("msg")
                                ToastUtils.showToast(msg)
                            }
                        } catch (e: JSONException) {
                            ToastUtils.showToast("出错了，请稍后重试")
                        }
                    } else {
                        ToastUtils.showToast("出错了，请稍后重试")
                    }
                }

                override fun onFailure(data: String) {
                    ToastUtils.showToast("出错了，请稍后重试")
                }
            })
        }

        /**
         * Takes the shared DialogManager instance, shows the dialog, then sets its listener.
         * Cancel dismisses the dialog. Confirm either warns about empty input and leaves the
         * dialog open, or sends the trimmed text on.
         */
        fun showPasswordDialog(context: Context?, packageId: String?, titlePass: String?) {
            val instance = DialogManager.getInstance()
            instance.showMimaDialog(context, "输入密码", "", "该密码仅首次进入时需要输入")
            instance.setEditDialogListener(object : DialogManager.OnEditDialogListener {
                override fun onConfirm(dialog: Dialog, editText: EditText) {
                    // Strips leading and trailing characters at or below the space character, so "
                    // ab12\n" becomes "ab12".
                    val content = editText.text.toString().trim { it <= ' ' }
                    if (StringUtils.isEmpty(content)) {
                        ToastUtils.showToast("请输入密码")
                        return
                    }
                    // The dialog is passed along so that verifyPassword closes it only after the
                    // server accepts the password; a wrong password leaves it open for another
                    // try.
                    verifyPassword(context, dialog, packageId, content, titlePass)
                }

                override fun onCancel(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
        }

        /**
         * Posts userid, packageid (taken from roomId) and password as action "course-26" and
         * parses the reply into BaseInfo.
         */
        fun verifyPassword(
            context: Context?,
            dialog: Dialog,
            roomId: String?,
            password: String?,
            title: String?
        ) {
            val params = JSONObject()
            try {
                params.put("userid", AppCacheStore.getUserId())
                params.put("packageid", roomId)
                params.put("password", password)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            ServerApi.postSignedAction("course-26", context, params.toString(), object : ResponseCallback {
                    override fun onSuccess(data: String) {
                        if (!StringUtils.isEmpty(data)) {
                            val o = JsonParser.fromJson(data, BaseInfo::class.java)
                            // A null parse result fails this test and then shows no toast, because
                            // o?.msg is also null.
                            if ("0" == o?.status) {
                                dialog.dismiss()
                                // The plain string "refreshheader" is posted, so only subscribers
                                // that take a String receive it.
                                EventBus.getDefault().post("refreshheader")
                                // upTitle is empty when roomId equals "1"; any other id passes the
                                // given title through.
                                val upTitle = if ("1" == roomId) "" else title
                                context?.startActivity<MorningActivity>(
                                    IntentKeys.ROOM_ID to roomId,
                                    "upTitle" to upTitle
                                )
                            } else {
                                o?.msg?.let { ToastUtils.showToast(it) }
                            }
                        } else {
                            ToastUtils.showToast("出错了，请稍后重试")
                        }
                    }

                    override fun onFailure(data: String) {
                        // A transport failure shows a network message, while an empty reply shows
                        // the generic error message.
                        ToastUtils.showToast("网络异常，请稍后重试")
                    }
                })
        }
    }
}
