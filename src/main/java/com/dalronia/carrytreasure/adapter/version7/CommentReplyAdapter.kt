/*
 * Renders the replies under one comment, each as a single line of styled text whose user names are
 * tappable. A reply without replyuserid is shown as name：content. Otherwise it is
 * name回复target：content, with a span on each name. Each name span opens
 * NewOtherPersonCenterActivity with that user's id. Tapping the TextView itself passes the row
 * position and model to the OnItemClickListener.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.bean.version7.EvaluateReplyModel
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.ClickableColorSpan
import unnamed.OnItemClickListener
import unnamed.StringUtils

class CommentReplyAdapter(
    var context: Context,
    var evaluateId: String?,
    var listener: OnItemClickListener?
) :
    RecyclerView.Adapter<CommentReplyAdapter.MyHolder>() {
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * setData replaces this reference with the caller's list, and getItemCount reads its size.
     */
    var models : List<EvaluateReplyModel>? = mutableListOf()

    override fun getItemCount(): Int {
        return models!!.size
    }

    fun setData(models :List<EvaluateReplyModel>?){
        this.models = models
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val model = models?.get(position)
        val subtimeStr =
            if (StringUtils.isEmptyOrNull(model?.ipProvince)){ "" } else { model?.ipProvince}
        // An empty or null replyuserid chooses the plain form. For example, "Ann" writing "hi"
        // yields "Ann：hi".
        if (StringUtils.isEmptyOrNull(model?.replyuserid)) {
            val contentstr = model?.username +"："+ model?.content
            val listener = View.OnClickListener {
                context.startActivity<NewOtherPersonCenterActivity>("userid" to model?.userid)
            }
            val spannableString = SpannableString(contentstr)
            // Only a name marked isauthor exactly "Y" is drawn in #4287fb. Any other value,
            // including null, gives #333333.
            val clickableSpan = ClickableColorSpan(
                listener,
                colorStr = if("Y" == model?.isauthor){"#4287fb"}else{"#333333"},
                underLineVisible = false
            )
            // The end index is the username length, so the span covers just the name, for example
            // 0 to 3 for "Ann", and leaves the colon and content unstyled.
            spannableString.setSpan(clickableSpan, 0, model?.username?.length!!, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.itemView.findViewById<TextView>(R.id.tv_reply_content).text = spannableString
        }else {
            val contentstr = model?.username + "回复" + model?.replyusername + "：" + model?.content
            val userClick = View.OnClickListener {
                context.startActivity<NewOtherPersonCenterActivity>("userid" to model?.userid)
            }
            val replyUserClick = View.OnClickListener {
                context.startActivity<NewOtherPersonCenterActivity>("userid" to model?.replyuserid)
            }
            val spannableString = SpannableString(contentstr)
            // The isauthor flag is not consulted here, so both names in a reply use #333333.
            val clickableSpan = ClickableColorSpan(
                userClick,
                "#333333",
                underLineVisible = false
            )
            spannableString.setSpan(clickableSpan, 0, model?.username?.length!!, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val replySpan = ClickableColorSpan(
                replyUserClick,
                "#333333",
                underLineVisible = false
            )
            // Offsets are rebuilt from the same pieces as contentstr, so the second span covers
            // only the reply target's name. For example, with "Ann" replying to "Bo", replyStart = 5 and
            // replyEnd = 7.
            val replyStart = (model.username + "回复").length
            val replyEnd = (model.username + "回复" + model.replyusername).length
            spannableString.setSpan(
                replySpan,
                replyStart,
                replyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            holder.itemView.findViewById<TextView>(R.id.tv_reply_content).text = spannableString
        }
        // LinkMovementMethod makes the TextView pass taps on to its clickable spans. Without it,
        // the name spans would not respond.
        holder.itemView.findViewById<TextView>(R.id.tv_reply_content).movementMethod =
            LinkMovementMethod.getInstance()

        // The position and model are captured at bind time. Every setData triggers a full rebind,
        // which keeps them current.
        holder.itemView.findViewById<TextView>(R.id.tv_reply_content).setOnClickListener {
            listener?.onItemClick(position,model)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment_reply,parent,false)
        return MyHolder(view)
    }
}
