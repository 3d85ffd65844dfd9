/*
 * Shows a list of team nodes, each either a member or a group, and lets the user select or
 * deselect a node by tapping its name or its check image. Each toggle writes userselect, and for
 * groups choosedmembernum, back into the NodeInfo. It then reports the change to the hosting
 * TeamAddExcuteMemberActivity through addNodeORdeleteNode and redraws the whole list. Tapping a
 * group's next_level view instead passes the group's name and id to the activity's setHeaderTitle.
 * The adapter's context must be that activity, because every callback casts to it and would
 * otherwise throw ClassCastException.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.TeamAddExcuteMemberActivity
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.saleshelper.R

class TeamAddExcuteMemAdapter(context: Context) : RecyclerView.Adapter<TeamAddExcuteMemAdapter.MyViewHolder>() {

    var context: Context = context
    /**
     * Nullable, but getItemCount and onBindViewHolder assume it is non-null and throw
     * NullPointerException if it is set to null.
     */
    var items: MutableList<NodeInfo>? = ArrayList()
    var selectedItems: MutableList<NodeInfo>? = ArrayList()

    fun getItemList(): MutableList<NodeInfo>? {
        return items
    }
    fun getSelectedList(): MutableList<NodeInfo>? {
        return selectedItems
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list appear on the next redraw.
     */
    fun replaceItems(newItems: MutableList<NodeInfo>){
        this.items=newItems
        notifyDataSetChanged()
    }
    /**
     * If items is null the append is skipped, but the redraw still runs.
     */
    fun addItems(newItems: MutableList<NodeInfo>){
        this.items?.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size!!

    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = items?.get(position)
        // A null entry at this position throws here through the !!.
        holder.bind(context, item!!, this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_teamaddexcute, parent, false)
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context, info: NodeInfo, adapter: TeamAddExcuteMemAdapter) {
            val viewitem = itemView
            val type = info.type
            val userselect = info.userselect
            // A selected node shows the selected icon, and its next_level is greyed out and
            // disabled so it cannot be tapped. An unselected node gets both back.
            if (userselect == true) {
                viewitem.findViewById<ImageView>(R.id.select_image)
                    .setImageResource(R.mipmap.team_selected)
                viewitem.findViewById<TextView>(R.id.next_level).setTextColor(Color.parseColor("#d2d2d2"))
                viewitem.findViewById<TextView>(R.id.next_level).isClickable=false//不可点击
                viewitem.findViewById<TextView>(R.id.next_level).isEnabled=false
            } else {
                viewitem.findViewById<ImageView>(R.id.select_image)
                    .setImageResource(R.mipmap.team_unselected)
                viewitem.findViewById<TextView>(R.id.next_level).setTextColor(Color.parseColor("#7365F0"))
                viewitem.findViewById<TextView>(R.id.next_level).isClickable=true//可点击
                viewitem.findViewById<TextView>(R.id.next_level).isEnabled=true//可操作
            }
            // Members never show next_level; only groups with a nonzero membernum do.
            if ("member"==type){
                viewitem.findViewById<TextView>(R.id.next_level).visibility =View.GONE
                viewitem.findViewById<TextView>(R.id.team_name).text = info.username
            }else{
                // membernum must parse as an integer. A null membernum fails the == 0 test and
                // falls through to the count branch.
                if (info?.membernum?.toInt()==0){
                    viewitem.findViewById<TextView>(R.id.team_name).text = info.groupname
                    viewitem.findViewById<TextView>(R.id.next_level).visibility =View.GONE
                }else{
                    viewitem.findViewById<TextView>(R.id.next_level).visibility =View.VISIBLE

                    var choosedmembernum = info.choosedmembernum
                    // When some members are chosen, the shown count is capped at membernum:
                    // choosedmembernum "7" with membernum "5" shows "name(5/5人)". The cap changes
                    // only the local copy, not info.choosedmembernum. Both values must be numeric
                    // strings here, or toInt or the !! throws.
                    if ("0"!=choosedmembernum){
                        if (choosedmembernum?.toInt()!!>info.membernum?.toInt()!!){
                            choosedmembernum=info.membernum}
                        viewitem.findViewById<TextView>(R.id.team_name).text = info.groupname+"(" + choosedmembernum?.toInt() + "/" + info.membernum + "人)"
                    }else{
                        viewitem.findViewById<TextView>(R.id.team_name).text = info.groupname+"(" + info.membernum + "人)"
                    }
                }
            }
            viewitem.findViewById<TextView>(R.id.team_name).setOnClickListener {
                // userselect is the value read at bind time, not the live field, so the branch
                // taken depends on the last bind of this row.
                if (userselect==true){
                    info.userselect=false
                    viewitem.findViewById<TextView>(R.id.next_level).setTextColor(Color.parseColor("#7365F0"))
                    viewitem.findViewById<ImageView>(R.id.select_image)
                        .setImageResource(R.mipmap.team_unselected)
                    (context as TeamAddExcuteMemberActivity).addNodeORdeleteNode(info,false)
                    viewitem.findViewById<TextView>(R.id.next_level).isClickable=true//可点击
                    viewitem.findViewById<TextView>(R.id.next_level).isEnabled=true//可操作
                    if ("group"==type){
                        info.choosedmembernum="0"
                    }
                }else{
                    info.userselect=true
                    viewitem.findViewById<TextView>(R.id.next_level).setTextColor(Color.parseColor("#d2d2d2"))
                    viewitem.findViewById<ImageView>(R.id.select_image)
                        .setImageResource(R.mipmap.team_selected)
                    (context as TeamAddExcuteMemberActivity).addNodeORdeleteNode(info,true)
                    viewitem.findViewById<TextView>(R.id.next_level).isClickable=false//不可点击
                    viewitem.findViewById<TextView>(R.id.next_level).isEnabled=false//不可操作
                    // Selecting a group copies membernum into choosedmembernum, marking all its
                    // members as chosen. Deselecting resets it to "0". The count label is built
                    // from this value after the redraw.
                    if ("group"==type){
                        info.choosedmembernum=info.membernum
                    }
                }
                // The full redraw rebinds every row, so the listeners capture the new userselect.
                // Without it, a second tap would take the same branch again and report the same
                // change to the activity twice.
                adapter.notifyDataSetChanged()
            }
            // Runs the same toggle as tapping the name, so the two handlers must be kept in step.
            viewitem.findViewById<ImageView>(R.id.select_image).setOnClickListener {
                if (userselect==true){
                    info.userselect=false
                    viewitem.findViewById<TextView>(R.id.next_level).setTextColor(Color.parseColor("#7365F0"))
                    viewitem.findViewById<ImageView>(R.id.select_image)
                        .setImageResource(R.mipmap.team_unselected)
                    (context as TeamAddExcuteMemberActivity).addNodeORdeleteNode(info,false)
                    viewitem.findViewById<TextView>(R.id.next_level).isClickable=true//可点击
                    viewitem.findViewById<TextView>(R.id.next_level).isEnabled=true//可操作
                    if ("group"==type){
                        info.choosedmembernum="0"
                    }
                }else{
                    info.userselect=true
                    viewitem.findViewById<TextView>(R.id.next_level).setTextColor(Color.parseColor("#d2d2d2"))
                    viewitem.findViewById<ImageView>(R.id.select_image)
                        .setImageResource(R.mipmap.team_selected)
                    (context as TeamAddExcuteMemberActivity).addNodeORdeleteNode(info,true)
                    viewitem.findViewById<TextView>(R.id.next_level).isClickable=false//不可点击
                    viewitem.findViewById<TextView>(R.id.next_level).isEnabled=false//不可操作
                    if ("group"==type){
                        info.choosedmembernum=info.membernum
                    }
                }
                adapter.notifyDataSetChanged()
            }
            // Unlike the toggles, this changes no node state and does not redraw the list.
            viewitem.findViewById<TextView>(R.id.next_level).setOnClickListener {
                (context as TeamAddExcuteMemberActivity).setHeaderTitle(info.groupname,info.groupid)
            }
        }
    }

}
