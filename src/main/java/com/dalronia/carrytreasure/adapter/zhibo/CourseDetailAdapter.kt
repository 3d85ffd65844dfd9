/*
 * Renders course-room introduction entries in a RecyclerView, one row per entry, with the row's
 * layout chosen by the entry's type string: image, text, rank, user or live-user card, or
 * agreement text. The entries live in `details`. `updateDetails` replaces the list and
 * `setRankValue` edits it in place, and both rebind every row through `notifyDataSetChanged`. Each
 * bind first hides all optional sections and then shows only the one for the current type. Most
 * taps are passed to `itemClickListener` together with the tapped view, while the `toCourse`
 * button starts an activity itself.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.zhibo.CourseRoomIntroducesDetail
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_coursedetail.view.*

import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickableColorSpan
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.StringUtils

import org.jetbrains.anko.startActivity

/**
 * The context passed in is used both to inflate rows and to start activities from row clicks.
 */
class CourseDetailAdapter(var context:Context) : RecyclerView.Adapter<CourseDetailAdapter.MyViewHolder>(){
    var itemClickListener: ItemClickListener? = null
    /**
     * A null list means zero rows, so `bind` is never called while it is null.
     */
    var details: MutableList<CourseRoomIntroducesDetail>? = null
    fun setOnItemClickListener(mItemClickListener: ItemClickListener) {
        itemClickListener = mItemClickListener
    }
    override fun getItemCount(): Int {
        return details?.size ?: 0
    }

    /**
     * When `details` is null this returns a new empty list that is not stored, so adding to it
     * does not change the adapter.
     */
    fun getDetailsOrEmpty(): MutableList<CourseRoomIntroducesDetail>? = details ?: mutableListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseDetailAdapter.MyViewHolder {
        val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_coursedetail, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Only the first entry whose type is "rank" gets the new value; `details` must already be set,
     * because it is dereferenced with `!!`.
     */
    fun setRankValue(s: String?) {
        for (it in details!!) {
            if ("rank"==it.type){
                it.value = s
                break
            }
        }
        // The whole list is refreshed even when no rank entry was found.
        notifyDataSetChanged()
    }

    fun updateDetails(list: MutableList<CourseRoomIntroducesDetail>?) {
        details = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, position, details)
    }
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){

        /**
         * The `details` parameter shadows the adapter's property, but `onBindViewHolder` passes
         * that same list in.
         */
        fun bind(context: Context, position: Int, details: MutableList<CourseRoomIntroducesDetail>?){
            val item = details?.get(position)
            if (StringUtils.isEmptyOrNull(item?.titleParent))
                itemView.tv_room_list_title.visibility = View.GONE
            else {
                itemView.tv_room_list_title.visibility = View.VISIBLE
                itemView.tv_room_list_title.text = item?.titleParent
            }
            // Views are recycled, so every type-specific section is hidden here first; otherwise a
            // row could keep a section from the entry it showed before.
            itemView.tv_intro_content.visibility = View.GONE
            itemView.iv_room_detail_img.visibility = View.GONE
            itemView.rl_heads.visibility = View.GONE
            itemView.rl_user.visibility = View.GONE
            if ("img" == item?.type){
                itemView.iv_room_detail_img.visibility = View.VISIBLE
                // The target width is the screen width minus 30dp; for example, a 1080px-wide
                // screen at density 3 gives 1080 - 90 = 990px.
                ImageLoader.load(item.value,
                        R.color.background, DensityUtil.getScreenWidth(context)- DensityUtil.dip2px(context,30f), itemView.iv_room_detail_img)
            }else if ("text" == item?.type){
                // A text entry with an empty or null value shows no content, only the title and
                // interval views.
                if (!StringUtils.isEmptyOrNull(item.value)) {
                    itemView.tv_intro_content.visibility = View.VISIBLE
                    itemView.tv_intro_content.text = item.value
                }
            }else if ("rank" == item?.type){
                itemView.rl_heads.visibility = View.VISIBLE
                itemView.tv_rank.text = item.value
            }else if ("user" == item?.type || "liveuser" == item?.type){
                itemView.rl_user.visibility = View.VISIBLE
                ImageLoader.loadCircle(item.personidHeadurl,R.drawable.user_card_head,itemView.user_head_img)
                itemView.personName.text = item.personidName
                val fansText = StringUtils.formatWan(item.personidFans)
                val renqiText = StringUtils.getFormatRenQi(item.personidRenqi)
                // Any "次学习" suffix in the popularity text is replaced by "人气", and the result is
                // joined to the fan count with " | ".
                val summary = "${fansText}粉丝 | ${renqiText.replace("次学习","人气")}"
                itemView.personRenqi.text = summary
                // The follow button is hidden when the card is the current user's own.
                if (AppCacheStore.getUserId() == item.personid) itemView.guanzhu.visibility = View.GONE
                else {
                    itemView.guanzhu.visibility = View.VISIBLE
                    if ("Y"==item.ifAttention) {
                        itemView.guanzhu.text = "已关注"
                        itemView.guanzhu.setTextColor(Color.parseColor("#999999"))
                    }else{
                        itemView.guanzhu.text = "+ 关注"
                        itemView.guanzhu.setTextColor(Color.parseColor("#f93b00"))
                    }
                }
                // A live-user card always hides the follow button, even if the branch above showed
                // it, and its `toCourse` label depends on whether a related course room id exists.
                if ("liveuser"==item.type){
                    itemView.guanzhu.visibility = View.GONE
                    itemView.toCourse.visibility = View.VISIBLE
                    if (StringUtils.isEmptyOrNull(item.aboutCourseroomid)){
                        itemView.toCourse.text = "个人主页"
                    }else{
                        itemView.toCourse.text = "进入专栏"
                    }
                }else{
                    itemView.toCourse.visibility = View.GONE
                }
            }else if ("agreement" == item?.type){
                itemView.tv_intro_content.visibility = View.VISIBLE
                val textView = itemView.tv_intro_content
                val str = item.value
                // Tapping the link opens the sales agreement page, built from `baseUrl3()`, in the
                // in-app web activity.
                val onClickListener: View.OnClickListener = View.OnClickListener { context.startActivity<BBWebActivity>("url" to ApiConfig.baseUrl3() +"/iweb/salesAgreement","title" to "h5page") }
                val spannableStringBuilder = SpannableString(str)
                val clickableSpan =  ClickableColorSpan(onClickListener,"#ab6f49",true)
                // the clickable part runs from just after "意" to the end of the text
                val start = str?.indexOf("意")?.plus(1)!!
                val end = str.length
                spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = spannableStringBuilder
                // Without `LinkMovementMethod` the span would be drawn in its colour but would not
                // receive taps.
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
            // The match ignores case, so "y" also shows the bottom spacer.
            if ("Y".equals(item?.ifinterval, true)) itemView.findViewById<View>(R.id.bottom_interval)?.visibility = View.VISIBLE
            else itemView.findViewById<View>(R.id.bottom_interval)?.visibility = View.GONE
            if (item?.needLine == true) itemView.findViewById<View>(R.id.top_interval)?.visibility = View.VISIBLE
            else itemView.findViewById<View>(R.id.top_interval)?.visibility = View.GONE
            // Listeners are set again on every bind so that they capture this row's position and
            // entry, not the ones from an earlier bind of the recycled holder.
            itemView.iv_room_detail_img.setOnClickListener { itemClickListener?.onItemClick(position, item!!,itemView.iv_room_detail_img) }
            itemView.tv_inviterank.setOnClickListener { itemClickListener?.onItemClick(position, item!!,itemView.tv_inviterank) }
            itemView.tv_invite.setOnClickListener { itemClickListener?.onItemClick(position, item!!,itemView.tv_invite) }
            itemView.toCourse.setOnClickListener {
                // The destination is chosen from the label set above, so "个人主页" (shown when there
                // is no course room id) leads to the person's profile and any other label leads to
                // the course room.
                val isPersonalPage = "个人主页" == itemView.toCourse.text.toString()
                if (isPersonalPage) context.startActivity<NewOtherPersonCenterActivity>(IntentKeys.PERSON_USER_ID to  item?.personid)
                else context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to item?.aboutCourseroomid)
            }
            itemView.rl_user.setOnClickListener { itemClickListener?.onItemClick(position, item!!,itemView.rl_user) }
            itemView.guanzhu.setOnClickListener { itemClickListener?.onItemClick(position, item!!,itemView.guanzhu) }
        }
    }
}
