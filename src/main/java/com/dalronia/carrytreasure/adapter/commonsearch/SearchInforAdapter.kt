/*
 * Shows a mixed list of search results in which each row is either a news item or an author card,
 * with the search keyword highlighted in the title or username. Callers load or extend the list
 * through setData or appendItems, and bind draws each row. Row taps open a details or profile
 * screen. Tapping the follow button on an author row sends a follow or unfollow request. On
 * success, updateAttention changes the flag on the shared list element and redraws only the follow
 * button through the "attention" payload path of onBindViewHolder.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.saleshelper.R
import java.util.Locale
import kotlinx.android.synthetic.main.item_searchnews.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.EventMessage
import unnamed.SpanTextUtil
import unnamed.MmkvManager
import unnamed.HttpUtil
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.UserPrefs
import unnamed.ImageLoadUtil
import unnamed.ToastUtil
import unnamed.StringUtils
import unnamed.ClickUtil
import unnamed.GsonUtil
import unnamed.HttpCallback

/**
 * The context is used for inflating rows, converting dp sizes and starting activities, so each of
 * those steps is skipped or uses a null context when it is null.
 */
class SearchInforAdapter(var context: Context?) :
    RecyclerView.Adapter<SearchInforAdapter.MyHolder>() {

    /**
     * Rows read this list by position, and follow toggles change its elements in place. Replacing
     * it through setData drops those changes.
     */
    var items: MutableList<LiveNew09Info.Inforlist>? = null
    /**
     * Kept for the whole list and used by every bind; a null keyword turns highlighting off.
     */
    var keyword: String? = ""

    /**
     * Stores the list reference as given rather than copying it, and redraws every row.
     */
    fun setData(d: MutableList<LiveNew09Info.Inforlist>?, k: String?) {
        this.items = d
        this.keyword = k
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * When no list has been set yet, the safe call leaves nothing appended but the keyword is
     * still replaced before the full redraw.
     */
    fun appendItems(newItems: List<LiveNew09Info.Inforlist>?, k: String?) {
        items?.addAll(newItems!!)
        this.keyword = k
        notifyDataSetChanged()
    }

    /**
     * Empties the existing list in place, so any caller that holds the same list sees it emptied
     * too.
     */
    fun clearItems() {
        items?.clear()
        notifyDataSetChanged()
    }

    /**
     * A partial bind takes place only when a payload is present, such as the "attention" one sent
     * by updateAttention. It redraws only the follow label and leaves the image, text and
     * listeners from the last full bind.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int, payloads: List<Any>) {
        if (!payloads.isNullOrEmpty()) {
            val infor = items?.get(position)
            // Uses the same label rule as the full bind: a null, empty or "N" flag (any case)
            // shows the follow label in #5d53b6, and any other value shows the followed label in
            // #999999.
            if (infor?.type == "inforauthor") {
                if (StringUtils.isEmptyOrNull(infor?.isattention) || "N".equals(
                        infor?.isattention,
                        ignoreCase = true
                    )
                ) {
                    holder.itemView.item_guanzhu.text = "+关注"
                    holder.itemView.item_guanzhu.setTextColor(Color.parseColor("#5d53b6"))
                } else {
                    holder.itemView.item_guanzhu.text = "已关注"
                    holder.itemView.item_guanzhu.setTextColor(Color.parseColor("#999999"))
                }
            }
        } else {
            // Without a payload, RecyclerView expects a full rebind, so this delegates to the
            // two-argument overload.
            onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.item_searchnews, parent, false
        )

        return MyHolder(v)
    }

    /**
     * Passes the adapter's current list and keyword, so every bind reads the latest values rather
     * than values fixed when the holder was made.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, items, position, keyword)
    }


    /**
     * Declared inner so that follow callbacks can call the adapter's updateAttention and reach its
     * items.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(
            context: Context?,
            infors: MutableList<LiveNew09Info.Inforlist>?,
            pos: Int,
            keyword: String?
        ) {
            // Any type other than "infor", including null, takes the author branch below.
            val infor = infors?.get(pos)
            val type = infor?.type
            // Each row layout holds both a news section and an author section, and this switches
            // their visibility so that a recycled view does not keep the other section showing.
            if (type == "infor") {
                itemView.news_layout.visibility = View.VISIBLE
                itemView.author_layout.visibility = View.GONE
                // Matching is case-insensitive in the default locale. A title containing the
                // keyword is highlighted; any other title, or a null title or keyword, is drawn
                // plain.
                if (keyword != null && infor?.infortitle?.lowercase(Locale.getDefault())
                        ?.contains(keyword.lowercase(Locale.getDefault())) == true
                ) {
                    val textBuilder = SpanTextUtil.highlightKeyword(
                        infor?.infortitle,
                        keyword,
                        Color.parseColor("#FF2020"),
                        true
                    )
                    itemView.news_text.text = textBuilder
                } else {
                    val textBuilder = SpanTextUtil.colorText(infor?.infortitle, Color.parseColor("#222222"))
                    itemView.news_text.text = textBuilder
                }
                itemView.list_author.text = infor?.username
                // A null readnum is shown as the text "null" followed by the suffix.
                itemView.list_readnum.text = "${infor?.readnum}次阅读"
                ImageLoadUtil.loadRoundImage(
                    infor?.titlepic, R.color.background,
                    DensityUtil.dp2px(context, 5f),
                    DensityUtil.dp2px(context, 98f),
                    DensityUtil.dp2px(context, 72f),
                    itemView.list_image
                )
            } else {
                // Author rows always hide the verification badge and the content line whatever the
                // data says.
                itemView.news_layout.visibility = View.GONE
                itemView.author_layout.visibility = View.VISIBLE
                ImageLoadUtil.loadImage(
                    infor?.headurl,
                    R.drawable.user_card_head,
                    DensityUtil.dp2px(context, 44f),
                    DensityUtil.dp2px(context, 44f),
                    itemView.item_headerimg
                )
                // Hidden on every author bind, so a recycled row never shows a stale badge.
                itemView.item_renzheng.visibility = View.GONE
                // Same rule as the news title, applied to username: a null keyword or username
                // draws the name plain.
                if (keyword != null && infor?.username?.lowercase(Locale.getDefault())
                        ?.contains(keyword.lowercase(Locale.getDefault())) == true
                ) {
                    val textBuilder = SpanTextUtil.highlightKeyword(
                        infor?.username,
                        keyword,
                        Color.parseColor("#FF2020"),
                        true
                    )
                    itemView.item_shang_name.text = textBuilder
                } else {
                    val textBuilder = SpanTextUtil.colorText(infor?.username, Color.parseColor("#222222"))
                    itemView.item_shang_name.text = textBuilder
                }
                itemView.item_shang_contont.visibility = View.GONE
                // A flag of "y" in lower case counts as followed here and in the partial bind.
                if (StringUtils.isEmptyOrNull(infor?.isattention) || "N".equals(
                        infor?.isattention,
                        ignoreCase = true
                    )
                ) {
                    itemView.item_guanzhu.text = "+关注"
                    itemView.item_guanzhu.setTextColor(Color.parseColor("#5d53b6"))
                } else {
                    itemView.item_guanzhu.text = "已关注"
                    itemView.item_guanzhu.setTextColor(Color.parseColor("#999999"))
                }

                // The lambda captures this list element. Because updateAttention changes the same
                // object, the next tap reads the updated isattention without a rebind.
                itemView.item_guanzhu.setOnClickListener {
                    onFollowClick(context, infor, it)
                }
            }
            // Set for both row types, and it replaces any listener left from a previous bind of
            // this recycled view.
            itemView.setOnClickListener {
                onItemClick(type, context, infor, it)
            }
        }

        /**
         * Posts an EventMessage of type "5" first, on every tap and whatever the row type or login
         * state.
         */
        private fun onItemClick(
            type: String?,
            context: Context?,
            infor: LiveNew09Info.Inforlist?,
            v: View
        ) {
            val eventCheckPersonMessage = EventMessage("ok")
            eventCheckPersonMessage.setType("5")
            EventBus.getDefault().post(eventCheckPersonMessage)
            if (type == "infor") {
                // Before opening the details screen, writes "N" to "ispush" in the "GetDevice"
                // MMKV store, or skips the write if that store comes back null.
                val gkv = MmkvManager.getMmkv("GetDevice")
                gkv?.encode("ispush", "N")
                context?.startActivity<NewInforDetailsActivity>(
                    "inforid" to infor?.inforid
                )
            } else {
                // Users who are not logged in are sent to TransitionActivity instead of the
                // profile, so the profile screen is never opened without a user id.
                if (StringUtils.isEmptyOrNull(UserPrefs.getUserId())) {
                    context?.startActivity<TransitionActivity>()
                    return
                }
                // The profile is opened with a fixed "position" of 2 and the author's userid.
                context?.startActivity<NewOtherPersonCenterActivity>(
                    "position" to 2,
                    IntentKeys.USER_ID to infor?.userid
                )
            }
        }

        /**
         * The view argument goes unused, and taps that ClickUtil reports as a fast double click
         * are dropped before any request is made.
         */
        private fun onFollowClick(
            context: Context?,
            infor: LiveNew09Info.Inforlist?,
            v: View
        ) {
            // The old flag is read at tap time from the shared element, so a toggle that succeeded
            // earlier flips the direction of the next one.
            if (ClickUtil.isFastDoubleClick()) return
            toggleFollow(context, infor, infor?.isattention)
        }

        /**
         * Checks login and self-follow locally before any network call. It then asks the server
         * for the opposite of oldIsAtt and updates the list only when the response status is "0".
         */
        fun toggleFollow(
            context: Context?,
            infor: LiveNew09Info.Inforlist?,
            oldIsAtt: String?
        ) {
            val userid = UserPrefs.getUserId()
            if (StringUtils.isEmptyOrNull(userid)) {
                context?.startActivity<TransitionActivity>()
                return
            }
            if (userid == infor?.userid) {
                ToastUtil.show("您不能关注自己")
                return
            }
            // For example, an oldIsAtt of "Y" or "y" requests "N", while null, "" or "N" requests
            // "Y".
            var currentAtt = "N"
            if ("Y".equals(oldIsAtt, ignoreCase = true)) {
                currentAtt = "N"
            } else {
                currentAtt = "Y"
            }
            // If a put throws, the request still goes out with whatever fields were already added.
            val json = JSONObject()
            try {
                json.put("userid", userid)
                json.put("authorid", infor?.userid)
                json.put("isatt", currentAtt)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The body sent to "reads-23" is JSON with userid, authorid and isatt.
            HttpUtil.request("reads-23", context, json.toString(), object : HttpCallback {
                override fun onSuccess(data: String) {
                    if (StringUtils.isEmptyOrNull(data)) {
                        ToastUtil.show("关注失败")
                    } else {
                        val base: BaseInfo? = GsonUtil.fromJson<BaseInfo>(data, BaseInfo::class.java)
                        // A response that does not parse into a BaseInfo leaves base null, so it
                        // goes to the failure toast here.
                        if ("0" == base?.status) {
                            // This check is case-sensitive, unlike the one that chose the request
                            // value, and it picks the local flag and the toast to show.
                            if ("Y" == oldIsAtt) {
                                updateAttention(infor?.userid, "N")
                                ToastUtil.show("已取消关注")
                            } else {
                                updateAttention(infor?.userid, "Y")
                                ToastUtil.show("关注成功")
                            }
                        } else {
                            ToastUtil.show("关注失败")
                        }
                    }
                }

                override fun onFailure(data: String) {
                }
            })
        }

    }

    // Updates the first author item of the given user and refreshes it (position 0 if none matches)
    fun updateAttention(targetUserId: String?, newStatus: String?) {
        // Falls back to 0 when no author row matches, so a partial redraw of row 0 is still
        // issued.
        var position = 0
        for (index in items?.indices!!) {
            if (items?.get(index)?.type == "inforauthor" && targetUserId == items?.get(index)?.userid) {
                items?.get(index)?.isattention = newStatus
                position = index
                break
            }
        }
        // The "attention" payload sends RecyclerView to the three-argument onBindViewHolder, which
        // updates only the follow label.
        notifyItemChanged(position, "attention")
    }

}
