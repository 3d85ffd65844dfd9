/*
 * Lists the titles of the courses property, which is public and mutable, so a caller may swap or
 * edit it and then call notifyDataSetChanged. A null list gives zero rows. getView builds a
 * single-line, end-ellipsized TextView only when the recycled view is not one. It sets the row's
 * text on every bind.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dalronia.carrytreasure.bean.team.TeamCourse

/**
 * The courses already picked for a team training, listed by title above the course list.
 */
class SelectedCourseAdapter(var context: Context, var courses: MutableList<TeamCourse>?) : BaseAdapter() {

    override fun getCount(): Int = courses?.size ?: 0

    override fun getItem(position: Int): TeamCourse? = courses?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = convertView as? TextView ?: TextView(context).apply {
            val density = context.resources.displayMetrics.density
            setPadding((15 * density).toInt(), (10 * density).toInt(), (15 * density).toInt(), (10 * density).toInt())
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(Color.parseColor("#333333"))
        }
        // A null list, element or title shows an empty row.
        row.text = courses?.get(position)?.title ?: ""
        return row
    }
}
