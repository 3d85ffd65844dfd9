/*
 * Shows a letter-grouped, checkable list of team members for the member-confirm screen, with a
 * sticky header for each first letter. setData fills both the private members list and the base
 * adapter's rows. Binding reads rows through getItem, while setAllSelected and getMemberList work
 * on members. Tapping a row or its check area flips the entry's isSelect flag and reports the
 * change to the hosting TeamAddExcuteMemberConfirmActivity, so the adapter must be built with that
 * activity as its context.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.TeamAddExcuteMemberConfirmActivity
import com.dalronia.carrytreasure.contactview.BaseAdapter
import com.dalronia.carrytreasure.contactview.SwipeItemLayout
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.carrytreasure.view.CircleTextView
import com.dalronia.saleshelper.R

import unnamed.DensityUtil
import unnamed.StickyHeaderAdapter

class TeamAddMemberConfirmAdapter(var mContext: Context, var userid: String, var type:Int? = 0, var searchType:Int? = 0) : BaseAdapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Set to an empty list in init and never reassigned here, which the !! reads in setAllSelected
     * and getMemberList rely on.
     */
    private var members: MutableList<SortModel>? = null
    var memberMap: HashMap<String, String>
    init {
        memberMap = HashMap()
        members = mutableListOf()
    }

    /**
     * Empties both members and the base rows, then redraws; on an already empty adapter it only
     * triggers a redraw.
     */
    fun clearMembers(){
        if (members.isNullOrEmpty()){
        }else{
            members?.clear()
        }
        clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the character code of the first sort letter at this position, so sortLetters
     * starting with "B" gives 66. An empty sortLetters string throws here, and -1 comes back only
     * when the adapter has no rows.
     */
    fun getSectionForPosition(position: Int): Int {
        return if (itemCount != 0) {
            getItem(position).sortLetters[0].toInt()
        } else -1
    }

    /**
     * Linear scan for the first row whose upper-cased first sort letter equals section. With rows
     * A, B, B it returns 1 for 'B', and it returns -1 when no row matches.
     */
    fun getPositionForSection(section: Char): Int {
        for (i in 0 until itemCount) {
            val sortStr = getItem(i).sortLetters
            val firstChar = sortStr.toUpperCase()[0]
            if (firstChar.toChar() == section) {
                return i
            }
        }
        return -1
    }

    override fun onBindViewHolder(holders: RecyclerView.ViewHolder, position: Int) {
        val holder = holders as ContactViewHolder
        // Views this screen never uses are hidden and swiping is switched off on every bind,
        // because holders are recycled from the shared item_team_member layout.
        holder.headImg.visibility = View.GONE
        holder.phoneView.visibility = View.GONE
        holder.powerType.visibility = View.GONE
        holder.headBg.visibility = View.GONE
        holder.chatButton.visibility = View.GONE
        holder.checkBox.setBackgroundResource(0)
        holder.swipeLayout.isSwipeAble = false
        // Margins and paddings are rebuilt on each bind, so the checkbox and the name sit 13dp
        // from their left neighbours whatever the layout file sets.
        var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = DensityUtil.dip2px(mContext, 13f)
        holder.checkBox.layoutParams = params
        holder.checkLayout.setPadding(0,0,0,0)
        params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.leftMargin = DensityUtil.dip2px(mContext, 13f)
        holder.nameView.layoutParams = params
        holder.nameView.setPadding(0,0,0,0)
        //根据section获取首次出现位置
        val section: Int = getSectionForPosition(position)
        // The divider is hidden on the first row of each letter group, where the sticky header
        // separates it. With rows A, B, B it is hidden at 0 and 1 and shown at 2.
        if (position == getPositionForSection(section.toChar())) {
            holder.lineView.visibility = View.GONE
        } else {
            holder.lineView.visibility = View.VISIBLE
        }
        // Measuring with 0, 0 (unspecified size) gives the checkbox's natural width before layout
        // has run, so the name width cap can subtract it.
        holder.checkBox.measure(0,0)
        val cWidth = holder.checkBox.measuredWidth
        if (getItem(position).isSelect){
            holder.checkBox.setImageResource(R.mipmap.team_selected)
        }else{
            holder.checkBox.setImageResource(R.mipmap.team_unselected)
        }
        // Worked example: on a 1080px screen at density 3, 30dp is 90px, so a 60px checkbox leaves
        // a 930px cap for the name.
        val maxWidth: Int = DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 30f) - cWidth
        holder.nameView.maxWidth = maxWidth
        holder.nameView.text = getItem(position).username
        // The listener captures the bound position. Selecting sends 1 and deselecting sends -1 to
        // the activity along with the same SortModel, and the icon is swapped directly rather than
        // by rebinding.
        holder.itemLayout.setOnClickListener {
            if (!getItem(position).isSelect){
                getItem(position).isSelect = !getItem(position).isSelect
                holder.checkBox.setImageResource(R.mipmap.team_selected)
                (mContext as TeamAddExcuteMemberConfirmActivity).addOrDelNode(1,getItem(position))
            }else{
                getItem(position).isSelect = !getItem(position).isSelect
                holder.checkBox.setImageResource(R.mipmap.team_unselected)
                (mContext as TeamAddExcuteMemberConfirmActivity).addOrDelNode(-1,getItem(position))
            }
        }
        // The check area repeats the row's toggle, so a tap on either one reaches the same add or
        // remove call.
        holder.checkLayout.setOnClickListener {
            if (!getItem(position).isSelect){
                getItem(position).isSelect = !getItem(position).isSelect
                holder.checkBox.setImageResource(R.mipmap.team_selected)
                (mContext as TeamAddExcuteMemberConfirmActivity).addOrDelNode(1,getItem(position))
            }else{
                getItem(position).isSelect = !getItem(position).isSelect
                holder.checkBox.setImageResource(R.mipmap.team_unselected)
                (mContext as TeamAddExcuteMemberConfirmActivity).addOrDelNode(-1,getItem(position))
            }
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.contact_header, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_team_member, parent, false)
        return ContactViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // contact_header must have a TextView as its root, since itemView is cast straight to
        // TextView. The header shows the first sort letter of the row at this position.
        val tvHeader: TextView = holder?.itemView as TextView
        tvHeader.text = getItem(position).sortLetters[0].toString()
    }

    /**
     * Fills members and the base list with the same entries; both are cleared first, so a second
     * call replaces the rows.
     */
    fun setData(list: List<SortModel>) {
        if (members.isNullOrEmpty()){
        }else{
            this.members?.clear()
        }
        members?.addAll(list)
        clear()
        addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only the entries in members are changed, and notifyDataSetChanged then rebinds so the
     * checkboxes reflect the flag. No addOrDelNode call is made here.
     */
    fun setAllSelected(selected:Boolean){
        for (bean in members!!){
            bean.isSelect = selected
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live members list itself, so callers see later changes made by setData and
     * clearMembers.
     */
    fun getMemberList(): List<SortModel> {
        return members!!
    }

    /**
     * The first sort letter's character code serves as the header id, so consecutive rows sharing
     * a first letter share one sticky header.
     */
    override fun getHeaderId(position: Int): Long {
        return getItem(position).sortLetters[0].toLong()
    }
    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var swipeLayout: SwipeItemLayout
        var itemLayout: LinearLayout

        var headImg: ImageView
        var nameView: TextView
        var phoneView: TextView
        var headBg: CircleTextView
        var powerType: TextView
        var lineView: View
        var checkLayout: LinearLayout
        var checkBox: ImageView
        var chatButton: ImageView
        init {
            // The swipe root is cast to SwipeItemLayout, so the layout must declare that view type
            // under item_contact_swipe_root.
            swipeLayout = itemView.findViewById<View>(R.id.item_contact_swipe_root) as SwipeItemLayout
            itemLayout = itemView.findViewById<LinearLayout>(R.id.itemViewLayout)
            headImg = itemView.findViewById(R.id.head_img)
            nameView = itemView.findViewById(R.id.item_name)
            phoneView = itemView.findViewById(R.id.item_phone)
            headBg = itemView.findViewById(R.id.head_bg)
            powerType = itemView.findViewById(R.id.power_type)
            lineView = itemView.findViewById(R.id.view_line)
            checkBox  = itemView.findViewById(R.id.checkbox_item)
            checkLayout = itemView.findViewById(R.id.check_layout)
            chatButton = itemView.findViewById(R.id.item_chat)
        }
    }
}
