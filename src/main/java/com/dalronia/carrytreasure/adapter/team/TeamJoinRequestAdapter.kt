/*
 * Shows team join requests in a RecyclerView and lets the user act on them. The adapter holds one
 * mutable list of UserList items: addRequests appends to it, replaceRequests swaps in the caller's
 * list, and updateRequestType edits one entry's type, and each of these ends in a full
 * notifyDataSetChanged refresh. Every bind reads the name, group name, avatar URL and type from
 * the item and styles the action button by type. It also wires two clicks: the name row opens
 * TeamJoinDetailActivity, and the button, only for type "0", calls back into the hosting
 * TeamJoinRequestActivity.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamJoinDetailActivity
import com.dalronia.carrytreasure.activity.team.TeamJoinRequestActivity
import com.dalronia.carrytreasure.bean.team.UserList
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils

class TeamJoinRequestAdapter(var context:Context) : RecyclerView.Adapter<TeamJoinRequestAdapter.MyViewHolder>() {

    /**
     * Nullable but starts empty; getItemCount and updateRequestType use !! on it, so setting it to
     * null makes them throw.
     */
    var requests:MutableList<UserList>? = mutableListOf()


    fun getRequestList():List<UserList> ?{
        return requests
    }

    /**
     * Appends rather than replaces, so loading a further page keeps the rows already shown.
     */
    fun addRequests(list: List<UserList>) {
        requests?.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Keeps the caller's list object itself, so changes the caller later makes to it appear on the
     * next refresh.
     */
    fun replaceRequests(list: MutableList<UserList>) {
        requests = list
        notifyDataSetChanged()
    }

    /**
     * Sets type on the first entry whose applyid equals applyId and stops there; with no match
     * nothing changes, but the whole list is still redrawn.
     */
    fun updateRequestType(applyId: String?, type: String?){
        for (i in requests?.indices!!){
            if (applyId == requests?.get(i)?.applyid){
                requests?.get(i)?.type = type
                break
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_team_joinrequest, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return requests!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, requests?.get(position))
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context, list: UserList?) {
            // username must be non-null, as !! throws otherwise; the smart cast from this line
            // lets later lines use list without the safe-call operator.
            itemView.findViewById<TextView>(R.id.name).text = list?.username!!
            if (StringUtils.isEmptyOrNull(list.groupname)){
                itemView.findViewById<TextView>(R.id.mobile).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.mobile).visibility = View.VISIBLE
                val groupstr = "加入部门：${list.groupname}"
                // The search starts at 5, the length of the prefix, so the span always lands on
                // the group name itself; for groupname "Sales" the index is 5 and the span covers
                // 5 to 10.
                val index = groupstr.indexOf(list.groupname!!,5)
                val style = SpannableStringBuilder(groupstr)
                // Only the group-name part gets the dark grey 0x333333; the prefix keeps the
                // TextView's own colour.
                style.setSpan(ForegroundColorSpan(Color.rgb(0x33,0x33,0x33)),index,index+list.groupname!!.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                itemView.findViewById<TextView>(R.id.mobile).text = style
            }
            val imgurl = list.headurl
            // Without a URL the image view is hidden and a text view shows the last character of
            // the user name in its place.
            if (StringUtils.isEmptyOrNull(imgurl)){
                itemView.findViewById<ImageView>(R.id.userimage).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.userimage_nourl).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.userimage_nourl).text = list.username?.takeLast(1)
            }else{
                itemView.findViewById<ImageView>(R.id.userimage).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.userimage_nourl).visibility = View.GONE
                //加载图片
                ImageLoader.loadImage(
                    imgurl,
                   R.drawable.team_image_default,
                    DensityUtil.dipToPx(context, 5f),
                    DensityUtil.dipToPx(context, 48f),
                    DensityUtil.dipToPx(context, 48f),
                    itemView.findViewById(R.id.userimage))
            }
            //操作状态
            val type = list.type
            // Type "0" gets a drawable background, white text and a tappable label; "1" and "2"
            // get grey text on a white background with different labels; any other value leaves
            // the button as the row last had it.
            when(type){
                "0"->{
                    itemView.findViewById<TextView>(R.id.agree_btn).apply {
                        setBackgroundResource(R.drawable.team_send_link)
                        text = "通过"
                        setTextColor(Color.parseColor("#ffffff"))
                    }
                }
                "1"->{
                    itemView.findViewById<TextView>(R.id.agree_btn).apply {
                        setBackgroundResource(com.dalronia.saleshelper.R.color.white)
                        text = "已添加"
                        setTextColor(Color.parseColor("#888888"))
                    }
                }
                "2"->{
                    itemView.findViewById<TextView>(R.id.agree_btn).apply {
                        setBackgroundResource(com.dalronia.saleshelper.R.color.white)
                        text = "已忽略"
                        setTextColor(Color.parseColor("#888888"))
                    }
                }
                else->{}
            }
            // Passes type, applyid and the avatar URL as extras; type here is read from the item
            // at click time, while the button below uses the value captured during the bind.
            itemView.findViewById<LinearLayout>(R.id.name_layout).setOnClickListener {
                context.startActivity<TeamJoinDetailActivity>(
                    "type" to list.type,
                    "applyid" to list.applyid,
                    "headurl" to imgurl
                )
            }
            // Acts only when the type captured in this bind is "0"; the context must be a
            // TeamJoinRequestActivity, or the cast throws.
            itemView.findViewById<TextView>(R.id.agree_btn).setOnClickListener {
                if ("0" == type){
                    (context as TeamJoinRequestActivity).comfirmOperation(list.applyid)
                }
            }
        }
    }
}
