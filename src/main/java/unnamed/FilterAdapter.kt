/*
 * Lists five fixed time-range labels as rounded pill cells built in code, marking the single
 * selected index with a purple outline and tint.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView

/** The time-range choices of the data export filter: 不限, 7天, 1个月, 3个月, 1年. */
class FilterAdapter(private val context: Context) : BaseAdapter() {

    private val labels = listOf("不限", "7天", "1个月", "3个月", "1年")
    /**
     * Index of the highlighted label; starts at 0, "不限".
     */
    private var selected = 0

    fun selectIndex(position: Int) {
        // Not range-checked; an index outside 0..4 simply leaves no cell highlighted.
        selected = position
        notifyDataSetChanged()
    }

    /**
     * Falls back to the first label outside the range, so getLabel(7) gives "不限".
     */
    fun getLabel(position: Int): String = labels.getOrElse(position) { labels[0] }

    override fun getCount() = labels.size

    override fun getItem(position: Int): Any = labels[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val density = context.resources.displayMetrics.density
        // A recycled view is reused only when it is a TextView; otherwise a new cell 32dp high is
        // made.
        val cell = convertView as? TextView ?: TextView(context).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (32 * density).toInt())
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
        val isSelected = position == selected
        cell.text = labels[position]
        cell.setTextColor(Color.parseColor(if (isSelected) "#5B52B5" else "#333333"))
        cell.background = GradientDrawable().apply {
            cornerRadius = 16 * density
            setColor(Color.parseColor(if (isSelected) "#efedff" else "#f5f5f5"))
            // Stroke width is one dp in whole pixels, at least 1: a density of 0.75 would give 0
            // and is raised to 1.
            if (isSelected) setStroke(density.toInt().coerceAtLeast(1), Color.parseColor("#5B52B5"))
        }
        return cell
    }
}
