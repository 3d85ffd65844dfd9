/*
 * Displays notice rows in a RecyclerView and reacts to taps on them, drawing each row in one of
 * two layouts chosen by its memotype. The adapter owns a mutable notice list. setData replaces it
 * and appendNotices grows it, and each call is followed by a full refresh. MyViewHolder.bind fills
 * the row, measures its texts to cap the name width, and wires click listeners to private helpers
 * that open profile or community screens. Follow taps and first taps on unread rows post signed
 * JSON commands. Their callbacks either update the tapped label or set isread on the shared list
 * and refresh the adapter, so row colours follow the server's answer.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.MessageAllBean
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Every view is inflated from the single list_item_gz_zan_shang layout with no view types. bind
 * switches between its two sub-layouts instead, so each branch sets the visibility of both.
 */
class DynamicRightAdapter(var context: Context) : RecyclerView.Adapter<DynamicRightAdapter.MyViewHolder>() {
    /**
     * MarkReadCallback reaches this list through getData and edits the isread of these same
     * objects. It is null until setData or appendNotices runs, and getItemCount reports that as
     * zero rows.
     */
    var notices: MutableList<MessageAllBean.NoticeList>? = null

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up after the
     * next refresh.
     */
    fun setData(listData: MutableList<MessageAllBean.NoticeList>) {
        this.notices = listData
        notifyDataSetChanged()
    }

    /**
     * Creates the list on first use, so appending before setData works; notifyDataSetChanged then
     * redraws every row, not only the added ones.
     */
    fun appendNotices(newList: List<MessageAllBean.NoticeList>) {
        if (notices == null) notices = mutableListOf()
        notices?.addAll(newList)
        notifyDataSetChanged()
    }
    
    /**
     * When notices is null this returns a fresh empty list that is not stored. It therefore never
     * returns null, which the !! in MarkReadCallback relies on.
     */
    fun getData(): List<MessageAllBean.NoticeList>? {
        return notices ?: mutableListOf()
    }

    override fun getItemCount(): Int {
        return notices?.size ?: 0
    }

    /**
     * The parent is passed only for layout params; with attachToRoot false, RecyclerView adds the
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_gz_zan_shang, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Passes the whole list and the adapter so that listeners and callbacks can read and refresh
     * the shared state.
     */
    override fun onBindViewHolder(holderRight: MyViewHolder, position: Int) {
        holderRight.bind(context, notices, position,this)
    }

    /**
     * Each child is looked up with findViewById on every use; the holder caches no views.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, data: List<MessageAllBean.NoticeList>?, position: Int,adapter: DynamicRightAdapter) {
            // list is null only when data is null; an index beyond the list throws from get.
            val list = data?.get(position)
            // att-01 and att-02 match ignoring case. att-01 shows attention_me_layout with a
            // follow button; att-02 shows contentlayout with a time and a quoted content.
            if ("att-01".equals(list?.memotype, true)) {
                itemView.findViewById<RelativeLayout>(R.id.attention_me_layout).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.contentlayout).visibility = View.GONE
                // 关注我的
                ImageLoader.loadWithPlaceholder(list?.userheadurl, R.drawable.user_card_head, itemView.findViewById<CircleImageView>(R.id.headImage))
                // The badge shows for any non-empty value other than N in any case, so Y and other
                // markers both show it.
                if (!StringUtils.isEmptyOrNull(list?.isauthentication) && !"N".equals(list?.isauthentication, true)) {
                    itemView.findViewById<ImageView>(R.id.item_renzheng).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.item_renzheng).visibility = View.GONE
                }
                // The 25 dp reserved for a visible level icon feeds the name width below; it is
                // zero when the icon is hidden.
                val imageWidthLevel: Int
                val userlevelpic = list?.userlevelpic
                if (!StringUtils.isEmptyOrNull(userlevelpic)) {
                    itemView.findViewById<ImageView>(R.id.levelpic).visibility = View.VISIBLE
                    ImageLoader.load(userlevelpic, itemView.findViewById<ImageView>(R.id.levelpic))
                    imageWidthLevel = DensityUtil.dp2px(context, 25f)
                } else {
                    imageWidthLevel = 0
                    itemView.findViewById<ImageView>(R.id.levelpic).visibility = View.GONE
                }
                // 设置关注的显示与点击
                if (!StringUtils.isEmptyOrNull(list?.isattention) && !"N".equals(list?.isattention, true)) {
                    itemView.findViewById<TextView>(R.id.guanzhu).setText("已关注")
                    itemView.findViewById<TextView>(R.id.guanzhu).setBackgroundResource(R.drawable.guanzhu_bg2)
                } else {
                    itemView.findViewById<TextView>(R.id.guanzhu).setText("+关注")
                    itemView.findViewById<TextView>(R.id.guanzhu).setBackgroundResource(R.drawable.guanzhu_bg)
                }
                // Set after both follow branches, so the white text holds for either state and
                // replaces the colour a recycled att-03 row left behind.
                itemView.findViewById<TextView>(R.id.guanzhu).setTextColor(Color.parseColor("#ffffff"))
                // toggleAttention flips isattention on the row model before the request, so a
                // rebind shows the new state while the server's answer updates this label.
                itemView.findViewById<TextView>(R.id.guanzhu).setOnClickListener {
                    toggleAttention(list, this@MyViewHolder, context, adapter, itemView,it)
                }
                itemView.findViewById<TextView>(R.id.content).setText(list?.memo)
                // UNSPECIFIED lets each TextView report the width of its whole current text, which
                // is why the texts are set before measuring.
                itemView.findViewById<TextView>(R.id.content).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                itemView.findViewById<TextView>(R.id.guanzhu).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                // 名字可用的最大宽度
                val maxWidth = (DensityUtil.getScreenWidth(context) - imageWidthLevel - itemView.findViewById<TextView>(R.id.content).measuredWidth - itemView.findViewById<TextView>(
                        R.id.guanzhu).measuredWidth - DensityUtil.dp2px(context, 110f))
                // Example: on a 1080 px screen where dp2px gives 75 for 25 dp and 330 for 110 dp,
                // with content measuring 300 and guanzhu 200, the name gets 1080 - 75 - 300 - 200
                // - 330 = 175 px.
                itemView.findViewById<TextView>(R.id.name).maxWidth = maxWidth
                itemView.findViewById<TextView>(R.id.name).setText(list?.username)
                // A row counts as read only when isread is Y in any case. The click helpers'
                // unread check looks for empty or N instead, so any other value is drawn unread
                // but never sent for marking.
                if (!StringUtils.isEmptyOrNull(list?.isread) && "Y".equals(list?.isread, true)) {
                    itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.content).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.qacontent).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                } else {
                    itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(context, R.color.defaultText))
                    itemView.findViewById<TextView>(R.id.content).setTextColor(ContextCompat.getColor(context, R.color.light_black))
                }
                // The listener is replaced on each bind, so the lambda always holds the current
                // row and position.
                itemView.setOnClickListener {
                    openNoticeProfile(list, this@MyViewHolder, context, position, adapter, it)
                }
            } else if ("att-02".equals(list?.memotype, true)) {
                itemView.findViewById<RelativeLayout>(R.id.attention_me_layout).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.contentlayout).visibility = View.VISIBLE
                // att-02 uses the second set of views inside contentlayout, such as headImage2,
                // levelpic2 and name2.
                ImageLoader.loadWithPlaceholder(list?.userheadurl, R.drawable.user_card_head, itemView.findViewById<CircleImageView>(R.id.headImage2))
                val imageWidthLevel2: Int
                val userlevelpic = list?.userlevelpic
                if (!StringUtils.isEmptyOrNull(userlevelpic)) {
                    itemView.findViewById<ImageView>(R.id.levelpic2).visibility = View.VISIBLE
                    ImageLoader.load(userlevelpic, itemView.findViewById<ImageView>(R.id.levelpic2))
                    imageWidthLevel2 = DensityUtil.dp2px(context, 25f)
                } else {
                    imageWidthLevel2 = 0
                    itemView.findViewById<ImageView>(R.id.levelpic2).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.content2).setText(list?.memo)
                val createtime = list?.createtime
                // When createtime is empty, time2 is not written here.
                if (!StringUtils.isEmptyOrNull(createtime)) {
                    itemView.findViewById<TextView>(R.id.time2).setText(StringUtils.formatTimestamp(createtime))
                }
                // time2 is measured with whatever text it holds at this point.
                itemView.findViewById<TextView>(R.id.content2).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                itemView.findViewById<TextView>(R.id.time2).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                // 名字可用的最大宽度
                val maxWidth = (DensityUtil.getScreenWidth(context) - imageWidthLevel2 - itemView.findViewById<TextView>(R.id.content2).measuredWidth - itemView.findViewById<TextView>(
                        R.id.time2).measuredWidth - DensityUtil.dp2px(context, 110f))
                itemView.findViewById<TextView>(R.id.name2).maxWidth = maxWidth
                itemView.findViewById<TextView>(R.id.name2).setText(list?.username)
                // name2 and headImage2 open the same profile screen with triggeruserid and do not
                // mark the notice read; only a tap on the row itself does that.
                itemView.findViewById<TextView>(R.id.name2).setOnClickListener {
                    openUserProfile(context, list, it)
                }
                itemView.findViewById<CircleImageView>(R.id.headImage2).setOnClickListener {
                    openUserProfileFromAvatar(context, list, it)
                }
                itemView.findViewById<TextView>(R.id.qacontent).setText(list?.content)
                if (!StringUtils.isEmptyOrNull(list?.isread) && "Y".equals(list?.isread, true)) {
                    itemView.findViewById<TextView>(R.id.name2).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.content2).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.time2).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.qacontent).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                } else {
                    itemView.findViewById<TextView>(R.id.name2).setTextColor(ContextCompat.getColor(context, R.color.defaultText))
                    itemView.findViewById<TextView>(R.id.content2).setTextColor(ContextCompat.getColor(context, R.color.light_black))
                    itemView.findViewById<TextView>(R.id.time2).setTextColor(ContextCompat.getColor(context, R.color.light_black))
                    itemView.findViewById<TextView>(R.id.qacontent).setTextColor(ContextCompat.getColor(context, R.color.news_number))
                }
                // Marks the notice read when it is unread, then opens CommunityDetailActivity with
                // qpk as its extra.
                itemView.setOnClickListener {
                    openCommunityDetail(list, this@MyViewHolder, context, position, adapter, it)
                }
            } else if ("att-03" == list?.memotype) {
                // att-03 reuses the att-01 layout but turns the guanzhu button into a date label.
                itemView.findViewById<RelativeLayout>(R.id.attention_me_layout).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.contentlayout).visibility = View.GONE
                // 关注我的
                ImageLoader.loadWithPlaceholder(list.userheadurl, R.drawable.user_card_head, itemView.findViewById<CircleImageView>(R.id.headImage))
                if (!StringUtils.isEmptyOrNull(list.isauthentication) && !"N".equals(list.isauthentication, true)) {
                    itemView.findViewById<ImageView>(R.id.item_renzheng).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.item_renzheng).visibility = View.GONE
                }
                val imageWidthLevel: Int
                val userlevelpic = list.userlevelpic
                // The icon is made visible first and hidden again in the else branch, so the net
                // effect matches att-01.
                itemView.findViewById<ImageView>(R.id.levelpic).visibility = View.VISIBLE
                if (!StringUtils.isEmptyOrNull(userlevelpic)) {
                    ImageLoader.load(userlevelpic, itemView.findViewById<ImageView>(R.id.levelpic))
                    imageWidthLevel = DensityUtil.dp2px(context, 25f)
                } else {
                    itemView.findViewById<ImageView>(R.id.levelpic).visibility = View.GONE
                    imageWidthLevel = 0
                }
                //显示时间
                itemView.findViewById<TextView>(R.id.guanzhu).setBackgroundResource(0)
                // Clearing the listener makes the view clickable, so clickable is turned off again
                // and a tap on the date reaches the row.
                itemView.findViewById<TextView>(R.id.guanzhu).setOnClickListener(null)
                itemView.findViewById<TextView>(R.id.guanzhu).isClickable = false
                // Parses createtime as a decimal long when it is present, so a non-numeric value
                // throws here; an empty or null value leaves the date text blank.
                val createtime3 = list.createtime
                itemView.findViewById<TextView>(R.id.guanzhu).setText(if (StringUtils.isEmptyOrNull(createtime3)) "" else DateUtil.formatDate(java.lang.Long.parseLong(createtime3), "MM-dd"))
                // The date replaces the follow text before measuring, so the name width accounts
                // for the date label.
                itemView.findViewById<TextView>(R.id.content).setText(list.memo)
                itemView.findViewById<TextView>(R.id.content).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                itemView.findViewById<TextView>(R.id.guanzhu).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                // 名字可用的最大宽度
                val maxWidth = (DensityUtil.getScreenWidth(context) - imageWidthLevel - itemView.findViewById<TextView>(R.id.content).measuredWidth - DensityUtil.dp2px(
                        context, 110f) - itemView.findViewById<TextView>(R.id.guanzhu).measuredWidth)
                // Uses the same formula as att-01, with the date label's width in place of the
                // follow button's.
                itemView.findViewById<TextView>(R.id.name).maxWidth = maxWidth
                itemView.findViewById<TextView>(R.id.name).setText(list.username)
                // Read rows grey the date as well; unread rows give it defaultText.
                if (!StringUtils.isEmptyOrNull(list.isread) && "Y".equals(list.isread, true)) {
                    itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.content).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.qacontent).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.guanzhu).setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                } else {
                    itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(context, R.color.defaultText))
                    itemView.findViewById<TextView>(R.id.guanzhu).setTextColor(ContextCompat.getColor(context, R.color.defaultText))
                    itemView.findViewById<TextView>(R.id.content).setTextColor(ContextCompat.getColor(context, R.color.light_black))
                }
                // A profile opens only when isopenuser allows it; the row is marked read first if
                // unread.
                itemView.setOnClickListener {
                    openPublicProfile(list, this@MyViewHolder, context, position, adapter, it)
                }
            }
        }

        /**
         * Holds the flag that was sent and the label that was tapped, so a successful reply shows
         * the matching text and background without a rebind.
         */
        class AttentionCallback(private val flag: String, private val textView: TextView) : ResponseCallback {
            override fun onSuccess(s: String?) {
                // A null result from JsonParser falls to the else branch below and shows nothing,
                // since msg is read with safe calls.
                if (StringUtils.isEmptyOrNull(s)) return
                val infos = JsonParser.fromJson(s, BaseInfo::class.java)
                // Status 0 is success. Any other status shows the server's msg when it has one.
                if ("0" == infos?.status) {
                    if ("Y" == flag) {
                        ToastUtils.show("关注成功")
                        textView.setText("已关注")
                        textView.setBackgroundResource(R.drawable.guanzhu_bg2)
                    } else {
                        ToastUtils.show("已取消关注")
                        textView.setText("+关注")
                        textView.setBackgroundResource(R.drawable.guanzhu_bg)
                    }
                } else {
                    infos?.msg?.let { ToastUtils.show(it) }
                }
            }

            /**
             * Failures are ignored and leave the label as it was.
             */
            override fun onFailure(s: String?) {}
        }

        /**
         * position is the row index captured at bind time. isAll chooses whether every unread row
         * or only that one is marked locally.
         */
        class MarkReadCallback(private val isAll: String, private val adapter: DynamicRightAdapter, private val position: Int) : ResponseCallback {
            override fun onSuccess(s: String?) {
                if (StringUtils.isEmptyOrNull(s)) return
                val infos = JsonParser.fromJson(s, BaseInfo::class.java)
                if ("0" == infos?.status) {
                    // Posted on every success in either mode, so subscribers to RefreshEvent2 hear
                    // about the change.
                    val ln = RefreshEvent2(true, "markall")
                    EventBus.getDefault().post(ln)
                    // The click helpers in this class pass N, which takes the single-row branch.
                    if ("Y" == isAll) {
                        val allNotice: MutableList<MessageAllBean.NoticeList> = mutableListOf()
                        // Works on a copy of the list reference. Items whose isread is empty or N
                        // are set to Y, and other items are left as they are.
                        allNotice.addAll(adapter.getData()!!)
                        val needMarkAll: MutableList<MessageAllBean.NoticeList> = mutableListOf()
                        for (item in allNotice) {
                            if (StringUtils.isEmptyOrNull(item.isread) || "N".equals(item.isread, true)) needMarkAll.add(item)
                        }
                        for (item in needMarkAll) item.isread = "Y"
                        adapter.notifyDataSetChanged()
                    } else {
                        val allNotice = adapter.getData()
                        // Indexes the list as it stands when the reply arrives; a null row at that
                        // index is skipped.
                        allNotice?.get(position)?.let { it.isread = "Y" }
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            override fun onFailure(s: String?) {}
        }

        /**
         * These helpers run from the click listeners set in bind, and they reach the network
         * through the holder's own request methods.
         */
        companion object {
            private fun toggleAttention(
                list: MessageAllBean.NoticeList?,
                holder: MyViewHolder,
                context: Context,
                adapter: DynamicRightAdapter,
                itemView: View,
                it: View
            ) {
                // Empty or N becomes Y, and anything else becomes N. For example, isattention Y
                // sends N, and on success the label switches to the unfollowed text and
                // guanzhu_bg.
                val attentionFlag = if (StringUtils.isEmptyOrNull(list?.isattention) || "N".equals(list?.isattention, true)) "Y" else "N"
                list?.isattention = attentionFlag
                // triggeruserid goes through !!, so a null row or id throws here, after
                // isattention was already set and before any request.
                holder.requestAttention(context, attentionFlag, list?.triggeruserid!!, adapter, itemView.findViewById<TextView>(R.id.guanzhu))
            }

            private fun openNoticeProfile(
                list: MessageAllBean.NoticeList?,
                holder: MyViewHolder,
                context: Context,
                position: Int,
                adapter: DynamicRightAdapter,
                it: View
            ) {
                // Only unread rows send the mark-read request. The profile opens either way, right
                // after the request is posted, without waiting for its answer.
                if (StringUtils.isEmptyOrNull(list?.isread) || "N".equals(list?.isread, true)) {
                    // informid goes through !!, so an unread row with a null informid throws
                    // before the screen opens.
                    holder.markNoticeRead(context, list?.informid!!, "N", position, adapter)
                }
                // Starts the activity with triggeruserid as an extra under
                // IntentKeys.PERSON_USER_ID.
                context.run { AnkoInternals.internalStartActivity(this, NewOtherPersonCenterActivity::class.java, arrayOf(IntentKeys.PERSON_USER_ID to list?.triggeruserid)) }
            }

            private fun openUserProfile(context: Context, list: MessageAllBean.NoticeList?, it: View) {
                context.run { AnkoInternals.internalStartActivity(this, NewOtherPersonCenterActivity::class.java, arrayOf(IntentKeys.PERSON_USER_ID to list?.triggeruserid)) }
            }

            private fun openUserProfileFromAvatar(context: Context, list: MessageAllBean.NoticeList?, it: View) {
                context.run { AnkoInternals.internalStartActivity(this, NewOtherPersonCenterActivity::class.java, arrayOf(IntentKeys.PERSON_USER_ID to list?.triggeruserid)) }
            }

            private fun openCommunityDetail(
                list: MessageAllBean.NoticeList?,
                holder: MyViewHolder,
                context: Context,
                position: Int,
                adapter: DynamicRightAdapter,
                it: View
            ) {
                if (StringUtils.isEmptyOrNull(list?.isread) || "N".equals(list?.isread, true)) {
                    holder.markNoticeRead(context, list?.informid!!, "N", position, adapter)
                }
                // The extra key qpk is written as a literal, unlike the IntentKeys constant used
                // for profiles.
                context.run { AnkoInternals.internalStartActivity(this, CommunityDetailActivity::class.java, arrayOf("qpk" to list?.qpk)) }
            }

            private fun openPublicProfile(
                list: MessageAllBean.NoticeList,
                holder: MyViewHolder,
                context: Context,
                position: Int,
                adapter: DynamicRightAdapter,
                it: View
            ) {
                // list is non-null here, so informid is passed without a null check.
                if (StringUtils.isEmptyOrNull(list.isread) || "N".equals(list.isread, true)) {
                    holder.markNoticeRead(context, list.informid, "N", position, adapter)
                }
                // isopenuser must be Y in any case; otherwise the tap only marks the row read.
                if (!StringUtils.isEmptyOrNull(list.isopenuser) && "Y".equals(list.isopenuser, true)) {
                    context.run { AnkoInternals.internalStartActivity(this, NewOtherPersonCenterActivity::class.java, arrayOf(IntentKeys.PERSON_USER_ID to list.triggeruserid)) }
                }
            }
        }

        /**
         * Builds the JSON body from the cached user id, the flag and the target id, and hands
         * AttentionCallback the label to update.
         */
        fun requestAttention(context: Context, isAttention: String, careUserId: String, adapter: DynamicRightAdapter, textView: TextView) {
            val jsonObject = JSONObject()
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("isattention", isAttention)
            jsonObject.put("careuserid", careUserId)
            ServerApi.postSignedCommand("qar-17", context, jsonObject.toString(), AttentionCallback(isAttention, textView))
        }

        /**
         * Sends a mark-read command for one informid; the reply goes to MarkReadCallback, which
         * updates isread locally and refreshes the adapter.
         */
        fun markNoticeRead(context: Context, informId: String, isAll: String, position: Int, adapter: DynamicRightAdapter) {
            val jsonObject = JSONObject()
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("isall", isAll)
            jsonObject.put("type", "4")
            jsonObject.put("informid", informId)
            // type is sent as the fixed string 4 on every call from this adapter.
            ServerApi.postSignedCommand("qar-30", context, jsonObject.toString(), MarkReadCallback(isAll, adapter, position))
        }
    }
}
