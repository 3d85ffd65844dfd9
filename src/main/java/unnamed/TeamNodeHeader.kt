package unnamed

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.dalronia.carrytreasure.bean.team.NodeInfo

/**
 * Header of the organisation list: the departments of the current group, one row each (drawn by
 * TeamGroupEvents, whose taps go to the screen's onGroupClick), above the members.
 */
class TeamNodeHeader(var context: Context) {
    private val adapter = TeamGroupEvents(context)
    private var rows: LinearLayout? = null
    private var titleView: TextView? = null

    /** Builds the header (with title, when not empty) and adds it on top of listView. */
    fun fillView(title: String?, listView: ListView?) {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val d = context.resources.displayMetrics.density
        val titleText = TextView(context)
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        titleText.setTextColor(Color.parseColor("#999999"))
        titleText.setPadding((15 * d).toInt(), (8 * d).toInt(), (15 * d).toInt(), (8 * d).toInt())
        root.addView(titleText)
        titleView = titleText
        setTitle(title)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        root.addView(list)
        rows = list
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() = rebuild()
            override fun onInvalidated() = rebuild()
        })
        listView?.addHeaderView(root, null, false)
        rebuild()
    }

    fun setTitle(title: String?) {
        titleView?.text = title
        titleView?.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Shows these departments (the list is kept, not copied). */
    fun setNodes(nodes: MutableList<NodeInfo>) = adapter.replaceNodes(nodes)

    /** Adds one department at the end. */
    fun addNode(node: NodeInfo) = adapter.addNode(node)

    /** The departments shown. */
    fun getNodes(): List<NodeInfo>? = adapter.nodeList

    private fun rebuild() {
        val list = rows ?: return
        list.removeAllViews()
        for (i in 0 until adapter.count) {
            list.addView(adapter.getView(i, null, list))
        }
    }
}
