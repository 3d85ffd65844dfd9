/*
 * Shows a list of strings as single-line, centred 13sp TextViews with 8dp padding. Assigning
 * dataList refreshes the grid.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/** Grid of hot search words; tapping one puts it into the search box. */
class HotWordsAdapter(private val context: Context) : BaseAdapter() {

    var dataList: MutableList<String>? = ArrayList()
        set(value) {
            field = value
            // Assigning a new list, or null, triggers a refresh. Changing the current list's
            // contents in place does not.
            notifyDataSetChanged()
        }

    /**
     * A null list counts as empty.
     */
    override fun getCount() = dataList?.size ?: 0

    override fun getItem(position: Int): Any = dataList!![position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Only a newly created cell gets styled. A recycled TextView keeps the styling it already
        // has.
        val cell = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            maxLines = 1
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(Color.parseColor("#333333"))
            val pad = (8 * context.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        // getOrNull gives an empty cell, rather than an exception, for a position past the list's
        // end.
        cell.text = dataList?.getOrNull(position) ?: ""
        return cell
    }
}
