/*
 * Lists UserList members in a RecyclerView using the item_team_joinrequest row with its agree
 * button hidden, showing each member's avatar or a text fallback, the name and an optional extra
 * line. The adapter keeps type and trainId from its constructor and passes both to every bind.
 * Only when type is "right" does tapping a row open TeamDataCountMemberDetailActivity for that
 * member within that train. replaceUserLists swaps the list and addUserLists appends to it, and
 * each is followed by a full notifyDataSetChanged.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.TeamDataCountMemberDetailActivity
import com.dalronia.carrytreasure.bean.team.UserList
import com.dalronia.saleshelper.R

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils

/**
 * type decides whether taps do anything, and trainId is only forwarded as an extra.
 */
class TeamDataCountDetailAdapter(var context: Context, var type: String?, var trainId: String?) :
    RecyclerView.Adapter<TeamDataCountDetailAdapter.MyViewHolder>() {
    var userLists: MutableList<UserList>? = ArrayList()

    fun replaceUserLists(list: MutableList<UserList>) {
        userLists = list
        notifyDataSetChanged()
    }

    fun addUserLists(list: List<UserList>) {
        userLists?.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, userLists!![position],type,trainId)
    }

    override fun getItemCount(): Int {
        return userLists!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_team_joinrequest, parent, false
        )
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(context: Context, info: UserList,type:String?,trainId:String?) {
            // The join-request layout is shared with other screens, so its action button is hidden
            // on every bind.
            itemView.findViewById<TextView>(R.id.agree_btn).visibility = View.GONE
            val picUrl = info.headpic
            // With no avatar URL, the image is hidden and a text badge shows the last character of
            // username, e.g. "Ann" shows "n"; a null username leaves the badge text null because
            // the ?. skips substring.
            if (StringUtils.isEmptyOrNull(picUrl)) {
                itemView.findViewById<ImageView>(R.id.userimage).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.userimage_nourl).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.userimage_nourl).text =
                    info.username?.substring(info.username?.length!! - 1)
            } else {
                itemView.findViewById<ImageView>(R.id.userimage).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.userimage_nourl).visibility = View.GONE
                // Loads picUrl into userimage, passing team_image_default and the values 5, 48 and
                // 48 dp, each converted with DensityUtil.dpToPx for this context.
                ImageLoader.loadRoundImage(
                    picUrl,
                    R.drawable.team_image_default,
                    DensityUtil.dpToPx(context, 5f),
                    DensityUtil.dpToPx(context, 48f),
                    DensityUtil.dpToPx(context, 48f),
                    itemView.findViewById(R.id.userimage)
                )
            }
            itemView.findViewById<TextView>(R.id.name).text = info.username
            // showtext goes into the mobile view at 13sp; without it the view is GONE, so it takes
            // no space.
            if (StringUtils.isEmptyOrNull(info.showtext)) {
                itemView.findViewById<TextView>(R.id.mobile).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.mobile).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.mobile).text = info.showtext
                itemView.findViewById<TextView>(R.id.mobile).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            }
            // A listener is set on every row but acts only when type equals "right"; putting the
            // literal first means a null type just fails the check.
            itemView.setOnClickListener {
                // 成员
                if ("right" == type) {
                    AnkoInternals.internalStartActivity(
                        context, TeamDataCountMemberDetailActivity::class.java, arrayOf(
                            "title" to info.username,
                            "memberid" to (info.memberid),
                            "trainid" to (trainId)
                        )
                    )
                }
            }
        }

    }
}
