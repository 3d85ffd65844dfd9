/*
 * Lists NodeInfo search results as selectable rows and keeps the chosen ones in selectedList. Rows
 * arrive through updateItems, which swaps in the given list, or appendItems, which adds to the
 * current one. Both refresh the whole view. Tapping a row's name or its check image toggles that
 * NodeInfo's userselect flag and adds it to or removes it from the shared selected list. The list
 * then goes to the host ExecuteMemberSearchActivity through setChoosedList, and all rows are
 * rebound. replaceSelectedList swaps in another list, and later taps edit that one.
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

class ExecuterSearchAdapter(var context: Context) :
    RecyclerView.Adapter<ExecuterSearchAdapter.MyViewHolder>() {
    // Null until the first updateItems or appendItems call. getItemCount reports 0 while it is
    // null.
    var items: MutableList<NodeInfo>? = null
    // The same object is passed into every bind. Row taps edit it in place, so getSelectedItems
    // returns it with those edits.
    var selectedList: MutableList<NodeInfo>? = ArrayList()

    fun updateItems(list: MutableList<NodeInfo>) {
        // Keeps the caller's list object instead of copying it, so a later appendItems adds into
        // that caller's list.
        this.items = list
        notifyDataSetChanged()
    }

    fun appendItems(list: MutableList<NodeInfo>) {
        // Creates the backing list on the first append, so appending before any updateItems still
        // works.
        if (items == null) {
            items = ArrayList()
        }
        this.items?.addAll(list)
        notifyDataSetChanged()
    }

    fun getItemsOrEmpty(): MutableList<NodeInfo>? {
        // The empty list made here is not stored, so adding to it does not change the adapter.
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

    fun replaceSelectedList(list: MutableList<NodeInfo>) {
        selectedList = list
    }

    class MyViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            context: Context,
            info: NodeInfo,
            adapter: ExecuterSearchAdapter,
            list: MutableList<NodeInfo>?
        ) {
            itemView.apply {
                val hasNext: String? = info.username
                val userselect = info.userselect
                next_level.visibility = View.GONE
                team_name.text = hasNext
                // 初始化选中状态
                if (userselect) {
                    select_image.setImageResource(R.mipmap.team_selected)
                } else {
                    select_image.setImageResource(R.mipmap.team_unselected)
                }

                // The name and the check image run the same toggle, so either one is a tap target
                // for the whole row.
                team_name.setOnClickListener {
                    val selection = userselect
                    if (selection) {
                        // 取消选择
                        info.userselect = false
                        next_level.setTextColor(Color.parseColor("#7365F0"))
                        select_image.setImageResource(R.mipmap.team_unselected)
                        // remove compares by equals, drops only the first match, and does nothing
                        // if the item is absent.
                        list?.remove(info)
                    } else {
                        // 选择项目
                        info.userselect = true
                        next_level.setTextColor(Color.parseColor("#d2d2d2"))
                        select_image.setImageResource(R.mipmap.team_selected)
                        // contains compares by equals, so an entry equal to one already chosen is
                        // not added a second time.
                        if (!list!!.contains(info)) {
                            list.add(info)
                        }
                    }
                    (context as ExecuteMemberSearchActivity).setChoosedList(list)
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
                        list?.remove(info)
                    } else {
                        // 选择项目
                        info.userselect = true
                        next_level.setTextColor(Color.parseColor("#d2d2d2"))
                        select_image.setImageResource(R.mipmap.team_selected)
                        if (!list!!.contains(info)) {
                            list.add(info)
                        }
                    }
                    (context as ExecuteMemberSearchActivity).setChoosedList(list)
                    // 刷新适配器
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
