/*
 * List adapter for team group rows: each row shows a group name, with the member count in brackets
 * when it is nonzero, a divider on every row but the last, and a detail view whose click goes to
 * the listener. The listener is the constructing context itself, so the adapter works only inside
 * TeamOrganizationalStructureActivity. Nodes are appended one at a time or swapped wholesale, and
 * each change is followed by a refresh.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dalronia.carrytreasure.activity.team.TeamOrganizationalStructureActivity
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.saleshelper.R

class TeamGroupEvents(context: Context) : BaseAdapter() {
    var context: Context
    var nodes: MutableList<NodeInfo>
    var listener: GroupClickListener? = null
    val nodeList: List<NodeInfo>?
        get() = nodes

    init {
        this.context = context
        nodes = ArrayList()
        // The cast throws ClassCastException for any other kind of context.
        listener = context as TeamOrganizationalStructureActivity
    }

    fun addNode(nodeInfo: NodeInfo) {
        nodes.add(nodeInfo)
        notifyDataSetChanged()
    }

    fun replaceNodes(nodeList: MutableList<NodeInfo>) {
        // Keeps the caller's list itself, not a copy, so later changes to it show up on the next
        // refresh.
        nodes = nodeList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return nodes.size
    }

    override fun getItem(i: Int): Any {
        return nodes[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        val holder: GroupViewHolder?
        val nodeInfo = nodes[position]
        if (convertView == null) {
            holder = GroupViewHolder()
            convertView = View.inflate(context, R.layout.item_header_text_layout, null) as View
            holder.detailView = convertView.findViewById<View>(R.id.item_group_detail) as TextView
            holder.nameView = convertView.findViewById<View>(R.id.item_group_name) as TextView
            holder.lineView = convertView.findViewById<View>(R.id.item_group_line) as View
            convertView.tag = holder
        } else {
            holder = convertView.tag as GroupViewHolder?
        }
        val mebulnum = nodeInfo.membernum
        // Example: groupname Sales with membernum 5 shows Sales(5); an empty, null or "0" count
        // shows just Sales.
        if (StringUtils.isEmptyOrNull(mebulnum) || "0" == mebulnum) {
            holder?.nameView?.text = nodeInfo.groupname
        } else {
            holder?.nameView?.text =
                """${nodeInfo.groupname}($mebulnum)"""
        }
        // Set in both branches because rows are recycled; a reused row would otherwise keep the
        // last row's hidden line.
        if (position == nodes.size - 1) {
            holder?.lineView?.visibility = View.GONE
        } else {
            holder?.lineView?.visibility = View.VISIBLE
        }
        // Rebound on every bind so a recycled row reports its current node, not the one it first
        // showed.
        holder?.detailView?.setOnClickListener { v: View -> notifyGroupClick(nodeInfo, v) }
        return convertView!!
    }

    class GroupViewHolder {
        /**
         * 团队信息点击
         */
        var detailView: TextView? = null
        var nameView: TextView? = null
        var lineView: View? = null
    }

    interface GroupClickListener {
        fun onGroupClick(nodeInfo: NodeInfo)
    }

    private fun notifyGroupClick(nodeInfo: NodeInfo, v: View) {
        if (null != listener) {
            listener!!.onGroupClick(nodeInfo)
        }
    }
}
