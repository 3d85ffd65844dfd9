/*
 * Shows user search results in a RecyclerView: each row has an avatar, a name and a memo
 * highlighted by the keyword, and a follow button. Tapping the follow button checks the cached
 * login and sends a signed command that asks for the opposite of the current follow flag. On
 * success, AttentionCallback calls updateAttention, which writes the new flag into the list and
 * notifies rows with an "attention" payload. The three-argument onBindViewHolder turns that
 * payload into a redraw of just the follow button. Tapping the row posts an EmptyStateEvent and
 * opens the person's center page. MyHolder is an inner class, so it and its callback can reach
 * this adapter instance.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.EmptyStateEvent
import unnamed.HighlightUtils
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class SearchUsersAdapter(var context: Context?) : RecyclerView.Adapter<SearchUsersAdapter.MyHolder>() {
    /**
     * Stays null until replaceUsers runs; getItemCount treats null as zero rows.
     */
    var users: MutableList<LiveNew09Info.Personlist>? = null
    var keyword: String? = ""

    override fun getItemCount(): Int {
        return if (users == null) 0 else users!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val holder = MyHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_search_user_layout,
                parent,
                false
            )
        )
        return holder
    }

    /**
     * Adds only to a list that already exists, so replaceUsers must have run first for appended
     * users to show; the keyword is replaced either way.
     */
    fun appendUsers(list: MutableList<LiveNew09Info.Personlist>?, keyword: String?) {
        if (users != null) {
            users!!.addAll(list!!)
        }
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Keeps the caller's list object, so updateAttention, appendUsers and clear all change that
     * same list.
     */
    fun replaceUsers(users: MutableList<LiveNew09Info.Personlist>?, keyword: String?) {
        this.users = users
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Empties the list in place and keeps the object, so appendUsers can still add to it.
     */
    fun clear() {
        users?.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindUser(context, users, position, keyword)
    }

    /**
     * Any non-empty payload list means only the follow flag changed, so only the follow button's
     * text and color are rewritten from the stored isattention. An empty payload list falls
     * through to the full bind.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: MyHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if(payloads.isNotEmpty()){
            val informationItem = users?.get(position)
            // The same rule as in bindUser: an empty flag or "N" in any case shows the follow
            // prompt, and any other value shows the followed state.
            if (StringUtils.isEmptyOrNull(informationItem?.isattention) || "N".equals(informationItem?.isattention, ignoreCase = true)) {
                holder.itemView.findViewById<BorderTextView>(R.id.item_guanzhu).text = "+关注"
                holder.itemView.findViewById<BorderTextView>(R.id.item_guanzhu).setTextColor(Color.parseColor("#5d53b6"))
            } else {
                holder.itemView.findViewById<BorderTextView>(R.id.item_guanzhu).text = "已关注"
                holder.itemView.findViewById<BorderTextView>(R.id.item_guanzhu).setTextColor(Color.parseColor("#999999"))
            }
        }else{
            onBindViewHolder(holder,position)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateAttention(idname: String?, isattention: String?) {
        val data = users!!
        var position = 0
        for (i in data.indices) {
            if (idname == data[i].personid) {
                data[i].isattention = isattention
                position = i
                break
            }
        }
        notifyItemRangeChanged(position, users!!.size - position, "attention")
    }

    /**
     * It is inner so requestAttention can hand this@SearchUsersAdapter to its callback.
     */
    inner class MyHolder(item: View) : RecyclerView.ViewHolder(item) {

        @SuppressLint("SetTextI18n")
        fun bindUser(
            context: Context?,
            dataList: MutableList<LiveNew09Info.Personlist>?,
            position: Int,
            keyword: String?
        ) {
            this.itemView.apply {
                // dataList must be non-null and contain position, because it is indexed directly.
                val user = dataList!![position]
                ImageLoader.loadImage(
                    user?.personpic,
                    R.drawable.user_card_head,
                    DensityUtil.dp2px(context, 44f),
                    DensityUtil.dp2px(context, 44f),
                    findViewById<ImageView>(R.id.item_headerimg)
                )
                // The item_renzheng image is hidden on every bind, whatever the user data holds.
                findViewById<ImageView>(R.id.item_renzheng).visibility = View.GONE
                // The name match ignores case by lowering both sides; a null name or keyword draws
                // the name plain.
                val isKey = keyword != null && user.personname?.lowercase(Locale.getDefault())
                    ?.contains(keyword.lowercase(Locale.getDefault())) == true
                if (isKey) {
                    val style: SpannableStringBuilder = HighlightUtils.highlightKeyword(
                        user.personname,
                        keyword,
                        Color.parseColor("#FF2020"),true
                    )
                    findViewById<TextView>(R.id.item_shang_name).text = style
                } else {
                    val style: SpannableStringBuilder = HighlightUtils.colorText(
                        user.personname,
                        Color.parseColor("#222222")
                    )
                    findViewById<TextView>(R.id.item_shang_name).text = style
                }
                // The memo view is shown and highlighted only for a non-empty memo, matched by the
                // same lowercase rule as the name; otherwise it is removed from the layout with
                // GONE.
                if (!StringUtils.isEmptyOrNull(user.memo)) {
                    findViewById<TextView>(R.id.item_shang_contont).visibility = View.VISIBLE
                    val content = user.memo
                    val isKeyContent = keyword != null && content!!.lowercase(Locale.getDefault())
                        .contains(keyword.lowercase(Locale.getDefault()))
                    if (isKeyContent) {
                        val style: SpannableStringBuilder = HighlightUtils.highlightKeyword(
                            user.memo,
                            keyword,
                            Color.parseColor("#FF2020"),true
                        )
                        findViewById<TextView>(R.id.item_shang_contont).text = style
                    } else {
                        val style: SpannableStringBuilder = HighlightUtils.colorText(
                            user.memo,
                            Color.parseColor("#666666")
                        )
                        findViewById<TextView>(R.id.item_shang_contont).text = style
                    }
                } else {
                    findViewById<TextView>(R.id.item_shang_contont).visibility = View.GONE
                }
                if (StringUtils.isEmptyOrNull(user.isattention) || "N".equals(user.isattention, ignoreCase = true)) {
                    findViewById<BorderTextView>(R.id.item_guanzhu).text = "+关注"
                    findViewById<BorderTextView>(R.id.item_guanzhu).setTextColor(Color.parseColor("#5d53b6"))
                } else {
                    findViewById<BorderTextView>(R.id.item_guanzhu).text = "已关注"
                    findViewById<BorderTextView>(R.id.item_guanzhu).setTextColor(Color.parseColor("#999999"))
                }
                // Both listeners are set again on each bind, so a recycled row acts on its current
                // user and not on an earlier one.
                findViewById<BorderTextView>(R.id.item_guanzhu).setOnClickListener {
                    onFollowClick(context, user, this@MyHolder, it)
                }
                findViewById<RelativeLayout>(R.id.item_view).setOnClickListener {
                    onUserClick(context, user, it)
                }
            }
        }

        /**
         * Posts the event before starting the activity, so the post also happens when context is
         * null.
         */
        private fun onUserClick(
            context: Context?,
            user: LiveNew09Info.Personlist,
            it: View
        ) {
            val event = EmptyStateEvent("ok")
            event.setType("2")
            EventBus.getDefault()
                .post(event)
            context?.startActivity<NewOtherPersonCenterActivity>(
                IntentKeys.PERSON_USER_ID to user.personid
            )
        }

        /**
         * Hides the keyboard first. With no cached user id, TransitionActivity opens with no
         * extras. If the ids match in any case, a toast explains that users can't follow
         * themselves and no request is sent.
         */
        private fun onFollowClick(
            context: Context?,
            user: LiveNew09Info.Personlist,
            myHolder: MyHolder,
            it: View
        ) {
            KeyboardUtils.hideKeyboard(context)
            val userId = AppCacheStore.getUserId()
            if (StringUtils.isEmptyOrNull(userId)) {
                context?.startActivity<TransitionActivity>()
            } else {
                if (userId.equals(user.personid, ignoreCase = true)) {
                    ToastUtils.show("您不能关注自己哦")
                } else {
                    myHolder.requestAttention(
                        context,
                        userId,
                        user.personid,
                        user.isattention
                    )
                }
            }
        }

        /**
         * Sends the opposite of the current flag: "Y" in any case sends "N", and anything else,
         * null included, sends "Y". The callback receives the old flag so it can tell which way
         * the toggle went.
         */
        private fun requestAttention(
            context: Context?,
            userid: String?,
            careuserid: String?,
            isattention: String?
        ) {
            val parm = JSONObject()
            parm.put("userid", userid)
            parm.put("careuserid", careuserid)
            parm.put("isattention", if ("Y".equals(isattention, ignoreCase = true)) "N" else "Y")
            ServerApi.postSignedCommand("qar-17",context, parm.toString(),  AttentionCallback(
                isattention,
                this@SearchUsersAdapter,
                careuserid
            ))
        }

        /**
         * Holds the pre-request flag and the person id so it can update the right row once the
         * server answers.
         */
        inner class AttentionCallback(
            private val isAttention: String?,
            private val adapter: SearchUsersAdapter,
            private val personId: String?
        ) : ResponseCallback {

            /**
             * An empty response does nothing. Status "0" counts as success and flips the stored
             * flag; any other status shows the server's msg if there is one. Only JSONException is
             * caught here.
             */
            override fun onSuccess(data: String) {
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val base = JsonParser.fromJson(data, BaseInfo::class.java)
                        if ("0" == base?.getStatus()) {
                            // The old flag "Y" means this request unfollowed, so the row becomes
                            // "N"; otherwise it becomes "Y".
                            if ("Y".equals(isAttention, ignoreCase = true)) {
                                adapter.updateAttention(personId, "N")
                                ToastUtils.show("已取消关注")
                            } else {
                                adapter.updateAttention(personId, "Y")
                                ToastUtils.show("关注成功")
                            }
                        } else {
                            base?.getMsg()?.let { ToastUtils.show(it) }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            /**
             * Reads a "msg" field from the failure body as JSON and shows it. A body that is not
             * JSON is caught and only printed.
             */
            override fun onFailure(data: String) {
                try {
                    val jsonObject = JSONObject(data)
                    if (jsonObject.has("msg")) {
                        val msg = jsonObject.getString("msg")
                        ToastUtils.show(msg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
