/*
 * A BaseAdapter whose cells are built in code and reused through convertView; setData swaps in the
 * whole list and triggers a redraw. getView finds the icon frame, icon, red dot and name by fixed
 * child index, so it depends on the order in which newCell adds them. Each bind loads the icon
 * through Glide and sets both the name and the dot, so a reused cell fully takes on the new entry.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalronia.carrytreasure.bean.team.Team02Bean

/**
 * Grid of a team's function entries (admin or member rights): icon, name, and a red dot while
 * the entry has news (shownewpoint "Y").
 */
class TeamRightsAdapter(var context: Context) : BaseAdapter() {
    var nodes: List<Team02Bean> = ArrayList()

    fun setData(list: List<Team02Bean>) {
        nodes = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = nodes.size

    override fun getItem(position: Int): Team02Bean = nodes[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Only a LinearLayout convertView is reused; otherwise a new cell is built.
        val cell = convertView as? LinearLayout ?: newCell()
        val iconBox = cell.getChildAt(0) as FrameLayout
        val icon = iconBox.getChildAt(0) as ImageView
        val dot = iconBox.getChildAt(1)
        val name = cell.getChildAt(1) as TextView
        val node = nodes[position]
        Glide.with(context).load(ImageLoader.formatUrl(node.nodepic)).into(icon)
        name.text = node.nodename
        // The match ignores case, so "y" also shows the dot; null or any other value hides it.
        dot.visibility = if ("Y".equals(node.shownewpoint, true)) View.VISIBLE else View.GONE
        return cell
    }

    private fun newCell(): LinearLayout {
        val d = context.resources.displayMetrics.density
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER_HORIZONTAL
        cell.setPadding(0, (10 * d).toInt(), 0, (10 * d).toInt())
        val box = FrameLayout(context)
        // At density 2 the icon is 72 px square and the dot 14 px, pinned to the frame's top end
        // corner over the icon.
        val size = (36 * d).toInt()
        box.addView(ImageView(context), FrameLayout.LayoutParams(size, size))
        val dot = View(context)
        dot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#FF3939"))
        }
        val dotSize = (7 * d).toInt()
        // Added after the icon, so the FrameLayout draws it on top.
        box.addView(dot, FrameLayout.LayoutParams(dotSize, dotSize, Gravity.END or Gravity.TOP))
        cell.addView(box, LinearLayout.LayoutParams(size, size))
        val name = TextView(context)
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        name.setTextColor(Color.parseColor("#333333"))
        name.maxLines = 1
        name.ellipsize = TextUtils.TruncateAt.END
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.topMargin = (6 * d).toInt()
        cell.addView(name, lp)
        return cell
    }
}
