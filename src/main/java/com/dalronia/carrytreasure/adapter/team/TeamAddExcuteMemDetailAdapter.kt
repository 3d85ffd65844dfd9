/*
 * Shows one level of a team tree as a list in which members and groups can be ticked. Each tick is
 * kept in two places: the userselect flag on each NodeInfo, and the shared selectedNodes list that
 * the caller reads back through getCheckedNodes. onBindViewHolder hands each row its NodeInfo, the
 * adapter itself and that selection list. MyViewHolder's click handlers change both the flag and
 * the list, then ask the adapter to redraw every row. For a group that is not ticked, tapping
 * next_level asks the hosting TeamAddExcuteMemberActivity to open that group by its name and id.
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

class TeamAddExcuteMemDetailAdapter(context: Context) :
    RecyclerView.Adapter<TeamAddExcuteMemDetailAdapter.MyViewHolder>() {

    private var context: Context = context
    /**
     * Held by reference, so addNodes appends into whatever list the caller last passed to setNodes
     * or replaceNodes.
     */
    private var nodes: MutableList<NodeInfo>? = ArrayList()
    /**
     * Every bound row receives this same list object and adds nodes to it or removes them
     * directly. getCheckedNodes and getSelectedNodes both return it.
     */
    private var selectedNodes: MutableList<NodeInfo>? = ArrayList()

    /**
     * Swaps the reference without calling notifyDataSetChanged, unlike replaceNodes, so the caller
     * must trigger the redraw.
     */
    fun setNodes(nodes: MutableList<NodeInfo>?) {
        this.nodes = nodes
    }

    /**
     * 追加数据
     */
    fun addNodes(nodes: MutableList<NodeInfo>) {
        // When nodes is null nothing is appended, but the list is still redrawn.
        this.nodes?.addAll(nodes)
        notifyDataSetChanged()
    }

    /**
     * 设置数据
     */
    fun replaceNodes(nodes: MutableList<NodeInfo>) {
        this.nodes = nodes
        notifyDataSetChanged()
    }

    fun getCheckedNodes(): MutableList<NodeInfo>? {
        return selectedNodes
    }

    /**
     * Rows bound after this call write into the new list. Rows already on screen keep the old one
     * until they are rebound.
     */
    fun setSelectedNodes(selectedNodes: MutableList<NodeInfo>?) {
        this.selectedNodes = selectedNodes
    }

    fun getNodeList(): MutableList<NodeInfo>? {
        return nodes
    }

    fun getSelectedNodes(): MutableList<NodeInfo>? {
        return selectedNodes
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun getContext(): Context {
        return context
    }

    fun getNodes(): MutableList<NodeInfo>? {
        return nodes
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_teamaddexcute, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Requires nodes to be non-null and position to be in range; the !! throws otherwise.
        holder.bindNode(context,nodes?.get(position)!!, this, selectedNodes)
    }

    override fun getItemCount(): Int {
        // nodes must be non-null whenever RecyclerView asks for the count.
        return nodes?.size!!
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are recycled, so each branch sets visibility, text, icon and click listeners
         * again, replacing whatever a previous node left behind.
         */
        fun bindNode(
            context: Context,
            info: NodeInfo,
            adapter: TeamAddExcuteMemDetailAdapter,
            selects: MutableList<NodeInfo>?,
        ) {
            if ("member" == info.type) {
                itemView.findViewById<TextView>(R.id.next_level).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.team_name).text = info.username
                // This copy is captured at bind time and read by the click handler. Each toggle
                // calls notifyDataSetChanged, so the row is rebound with the new value before the
                // next tap.
                var userselect = info.userselect
                if (userselect) {
                    itemView.findViewById<ImageView>(R.id.select_image)
                        .setImageResource(R.mipmap.team_selected)
                } else {
                    itemView.findViewById<ImageView>(R.id.select_image)
                        .setImageResource(R.mipmap.team_unselected)
                }
                // For members the selection toggles only through a tap on the name. This clears an
                // icon listener that a group row bound earlier may have set.
                itemView.findViewById<ImageView>(R.id.select_image).setOnClickListener(null)
                itemView.findViewById<TextView>(R.id.team_name).setOnClickListener(View.OnClickListener {
                    if (userselect) {
                        info.userselect = false
                        itemView.findViewById<TextView>(R.id.next_level)
                            .setTextColor(Color.parseColor("#7365F0"))
                        itemView.findViewById<ImageView>(R.id.select_image)
                            .setImageResource(R.mipmap.team_unselected)
                        // remove drops the first element equal to info, and add below appends
                        // without checking for duplicates.
                        selects?.remove(info)
                        adapter.notifyDataSetChanged()
                    } else {
                        info.userselect = true
                        itemView.findViewById<TextView>(R.id.next_level)
                            .setTextColor(Color.parseColor("#d2d2d2"))
                        itemView.findViewById<ImageView>(R.id.select_image)
                            .setImageResource(R.mipmap.team_selected)
                        selects?.add(info)
                        adapter.notifyDataSetChanged()
                    }
                })
            } else {
                // Builds the row title. With groupname "A" and membernum 5 the title is "A(5人)"
                // and the next_level link is shown; with membernum 0 it is just "A" and the link
                // is hidden.
                var gname: String?
                if ((info.membernum?.toInt() != 0)) {
                    itemView.findViewById<TextView>(R.id.next_level).visibility = View.VISIBLE
                    gname = info.groupname + "(" + info.membernum + "人)"
                } else {
                    gname = info.groupname
                    itemView.findViewById<TextView>(R.id.next_level).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.team_name).text = gname
                // A ticked group shows next_level in #d2d2d2 with no listener, so it cannot be
                // opened. An unticked group uses #7365F0 and opens on tap.
                var userselect = info.userselect
                if (userselect) {
                    itemView.findViewById<TextView>(R.id.next_level)
                        .setTextColor(Color.parseColor("#d2d2d2"))
                    itemView.findViewById<TextView>(R.id.next_level)
                        .setOnClickListener(null)
                    itemView.findViewById<ImageView>(R.id.select_image)
                        .setImageResource(R.mipmap.team_selected)
                } else {
                    itemView.findViewById<TextView>(R.id.next_level)
                        .setTextColor(Color.parseColor("#7365F0"))
                    // The context must be a TeamAddExcuteMemberActivity, or the cast throws when
                    // the link is tapped.
                    itemView.findViewById<TextView>(R.id.next_level)
                        .setOnClickListener(View.OnClickListener {
                            (context as TeamAddExcuteMemberActivity).setHeaderTitle(info.groupname,info.groupid)
                        })
                    itemView.findViewById<ImageView>(R.id.select_image)
                        .setImageResource(R.mipmap.team_unselected)
                }
                
                // Flips the flag, swaps the icon, recolours next_level to match the colours set
                // just above, and updates selects. It then redraws all rows so the listener on
                // next_level follows the new state.
                itemView.findViewById<TextView>(R.id.team_name).setOnClickListener(View.OnClickListener {
                    if (userselect) {
                        info.userselect = false
                        itemView.findViewById<TextView>(R.id.next_level)
                            .setTextColor(Color.parseColor("#7365F0"))
                        itemView.findViewById<ImageView>(R.id.select_image)
                            .setImageResource(R.mipmap.team_unselected)
                        selects?.remove(info)
                        adapter.notifyDataSetChanged()
                    } else {
                        info.userselect = true
                        itemView.findViewById<TextView>(R.id.next_level)
                            .setTextColor(Color.parseColor("#d2d2d2"))
                        itemView.findViewById<ImageView>(R.id.select_image)
                            .setImageResource(R.mipmap.team_selected)
                        selects?.add(info)
                        adapter.notifyDataSetChanged()
                    }
                })
                // This icon toggle keeps the shared selection list in step, like a tap on the name.
                itemView.findViewById<ImageView>(R.id.select_image)
                    .setOnClickListener {
                        if (userselect) {
                            info.userselect = false
                            itemView.findViewById<TextView>(R.id.next_level)
                                .setTextColor(Color.parseColor("#7365F0"))
                            itemView.findViewById<ImageView>(R.id.select_image)
                                .setImageResource(R.mipmap.team_unselected)
                            selects?.remove(info)
                            adapter.notifyDataSetChanged()
                        } else {
                            info.userselect = true
                            itemView.findViewById<TextView>(R.id.next_level)
                                .setTextColor(Color.parseColor("#d2d2d2"))
                            itemView.findViewById<ImageView>(R.id.select_image)
                                .setImageResource(R.mipmap.team_selected)
                            selects?.add(info)
                            adapter.notifyDataSetChanged()
                        }
                    }
            }
        }
    }
}
