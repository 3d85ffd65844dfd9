/*
 * Shows replies to a course review as a list, one reply per row. Each row shows the replier's
 * avatar, name and province, plus the reply text. When a reply answers another user, that user's
 * name is prefixed and becomes a tappable link to their profile. Data comes in through setData,
 * insertReply and appendReplies, and each of them redraws the whole list. Taps on a reply's text
 * go to the listener given to the constructor.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.bean.version7.EvaluateReplyModel
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity
import unnamed.ClickableColorSpan
import unnamed.StringUtils
import unnamed.OnItemClickListener
import unnamed.ImageLoader

class CourseReplyAdapter(context: Context,var listener: OnItemClickListener?) : RecyclerView.Adapter<CourseReplyAdapter.MyHolder>() {
    var replies : MutableList<EvaluateReplyModel>? = null
    var context : Context = context

    override fun getItemCount(): Int {
        return replies?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course_comment, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val mData = replies?.get(position)
        // The province is shown in the time field, and is blank when it is missing.
        val dTime = if(StringUtils.isEmptyOrNull(mData?.ipProvince)) "" else mData?.ipProvince
        val url = mData?.headurl
        ImageLoader.loadImage(url, R.drawable.user_card_head, holder.itemView.findViewById<CircleImageView>(R.id.headImage))
        holder.itemView.findViewById<TextView>(R.id.name).text = mData?.username
        holder.itemView.findViewById<StarBarView>(R.id.sv_comment).visibility = GONE
        holder.itemView.findViewById<TextView>(R.id.tv_comment_from).visibility = GONE
        holder.itemView.findViewById<CircleImageView>(R.id.headImage).setOnClickListener {
            context.startActivity<NewOtherPersonCenterActivity>("userid" to mData?.userid)
        }
        // Authors' names are drawn in blue ("Y"); everyone else's are dark grey.
        val colorStr = if ("Y" == mData?.isauthor) {
            "#4287fb"
        } else {
            "#333333"
        }
        holder.itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor(colorStr))
        // Without a replied-to user, the content is shown as plain text.
        if(StringUtils.isEmptyOrNull(mData?.replyuserid)){
            holder.itemView.findViewById<TextView>(R.id.tv_comment_content).text = mData?.content
        }else{
            //回复回复
            val text = "回复" + mData?.replyusername + "："+mData?.content
            val clickiing = View.OnClickListener {
                context.startActivity<NewOtherPersonCenterActivity>("userid" to mData?.replyuserid)
            }

            val spannableString = SpannableString(text)

            val span = ClickableColorSpan(clickiing, "#333333", false)
            val spanEnd = "回复" + mData?.replyusername
            // The span starts after the two-character prefix and ends at the name's end. For name
            // "ab", the text "回复ab：hi" gets the span on indices 2 to 4, covering "ab" only.
            spannableString.setSpan(span, 2, spanEnd.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.itemView.findViewById<TextView>(R.id.tv_comment_content).text = spannableString
            // LinkMovementMethod is required for the clickable span to receive taps.
            holder.itemView.findViewById<TextView>(R.id.tv_comment_content).movementMethod = LinkMovementMethod.getInstance()
        }
        holder.itemView.findViewById<TextView>(R.id.tv_comment_time).text = dTime
        // Reply and like controls are hidden but keep their space, since INVISIBLE still lays them
        // out.
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_reply_layout).visibility = INVISIBLE
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_zan_layout).visibility = INVISIBLE

        holder.itemView.findViewById<TextView>(R.id.tv_comment_content).setOnClickListener {
            // The position is captured at bind time and is passed along with the reply to the
            // listener.
            listener?.onItemClick(position,mData!!)
        }
    }


    override fun onBindViewHolder(holder: MyHolder, position: Int, payloads: MutableList<Any>) {
        // With payloads present the row is left as it is; only a full bind refreshes the row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }
    fun setData(c:MutableList<EvaluateReplyModel>?) {
        replies= c
        notifyDataSetChanged()
    }

    /**
     * When no list is set, a new empty list is returned but not stored, so changes to it do not
     * reach the adapter.
     */
    fun getData():MutableList<EvaluateReplyModel>? {
        return replies?: mutableListOf()
    }

    /**
     * The index must be between 0 and the current size, or add throws.
     */
    fun insertReply(i:Int,info: EvaluateReplyModel){
        if(this.replies==null)this.replies = mutableListOf()
        this.replies?.add(i,info)
        notifyDataSetChanged()
    }

    /**
     * The list must not be null, because of the !! on it.
     */
    fun appendReplies(list: MutableList<EvaluateReplyModel>?) {
        if(this.replies==null)this.replies = mutableListOf()
        this.replies?.addAll(list!!)
        notifyDataSetChanged()
    }
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
