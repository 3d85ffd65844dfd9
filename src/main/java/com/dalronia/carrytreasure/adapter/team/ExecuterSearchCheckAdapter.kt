/*
 * Shows NodeInfo rows that may be single users or groups, using the same row layout as the search
 * list. A group row shows the group name and member count, and any other row shows the user name.
 * Tapping the name or the check image of a selected row clears its userselect flag and asks the
 * host ExecuteMemberSearchActivity to drop it through removeNodeInfo. Tapping an unselected row
 * only sets the flag and does not tell the host. Every tap ends by rebinding all rows, and the
 * taps never edit selectedList.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.ExecuteMemberSearchActivity
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_teamaddexcute.view.*

class ExecuterSearchCheckAdapter(var context: Context) :
    RecyclerView.Adapter<ExecuterSearchCheckAdapter.MyViewHolder>() {
    var items: MutableList<NodeInfo>? = null
    // Passed into each bind, but the click handlers here never use it. It changes only through
    // replaceSelectedList or through callers holding the returned reference.
    var selectedList: MutableList<NodeInfo>? = ArrayList()

    fun updateItems(list: MutableList<NodeInfo>) {
        this.items = list
        notifyDataSetChanged()
    }

    fun appendItems(list: MutableList<NodeInfo>) {
        // Creates the backing list on the first append. After updateItems, this adds into the list
        // the caller passed in.
        if (items == null) {
            items = ArrayList()
        }
        this.items?.addAll(list)
        notifyDataSetChanged()
    }

    fun getItemsOrEmpty(): MutableList<NodeInfo>? {
        return this.items ?: ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_teamaddexcute, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun getSelectedItems(): MutableList<NodeInfo>? {
        return selectedList
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Non-null whenever RecyclerView binds, because getItemCount is 0 while items is null.
        val info: NodeInfo = items!![position]

        holder.bind(context, info, this, selectedList)
    }

    class MyViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            context: Context,
            info: NodeInfo,
            adapter: ExecuterSearchCheckAdapter,
            list: MutableList<NodeInfo>?
        ) {
            itemView.apply {
                val hasNext: String? = info.username
                var name: String?
                val userselect = info.userselect
                next_level.visibility = View.GONE
                // Only a type of exactly "group" takes this branch. For example, groupname "Sales"
                // with membernum 5 shows "Sales(5人)", and a null groupname prints as "null(5人)".
                if("group" == info.type){
                    val groupName = info.groupname
                    val memberCount = info.membernum
                    name = "$groupName(${memberCount}人)"
                    team_name.text = name
                } else {
                    team_name.text = hasNext
                }
                // 初始化选中状态
                if (userselect) {
                    select_image.setImageResource(R.mipmap.team_selected)
                } else {
                    select_image.setImageResource(R.mipmap.team_unselected)
                }

                team_name.setOnClickListener {
                    // The flag was captured at bind time. The full rebind after each tap reads the
                    // new flag before the next tap.
                    val selection = userselect
                    // Deselecting is the only branch that calls the host. The cast throws
                    // ClassCastException if the adapter was not built with an
                    // ExecuteMemberSearchActivity.
                    if (selection) {
                        // 取消选择
                        info.userselect = false
                        next_level.setTextColor(Color.parseColor("#7365F0"))
                        select_image.setImageResource(R.mipmap.team_unselected)
                        (context as ExecuteMemberSearchActivity).removeNodeInfo(info)
                    } else {
                        // 选择项目
                        info.userselect = true
                        next_level.setTextColor(Color.parseColor("#d2d2d2"))
                        select_image.setImageResource(R.mipmap.team_selected)
                    }
                    // 刷新适配器
                    adapter.notifyDataSetChanged()
                }
                select_image.setOnClickListener {
                    val selection = userselect
                    if (selection) {
                        // 取消选择
                        info.userselect = false
                        next_level.setTextColor(Color.parseColor("#7365F0"))
                        select_image.setImageResource(R.mipmap.team_unselected)
                        (context as ExecuteMemberSearchActivity).removeNodeInfo(info)
                    } else {
                        // 选择项目
                        info.userselect = true
                        next_level.setTextColor(Color.parseColor("#d2d2d2"))
                        select_image.setImageResource(R.mipmap.team_selected)
                    }
                    // 刷新适配器
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
