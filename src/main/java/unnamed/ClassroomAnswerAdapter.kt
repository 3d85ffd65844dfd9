/*
 * The adapter holds a list of answer options and a choosable flag. setData, setChoosable and
 * setChosen each change that state and call notifyDataSetChanged, so the list redraws. getView
 * builds plain TextViews in code and colours each row from its item's hasChoice flag. setChosen
 * writes hasChoice on the item objects themselves, so the mark lives in the list handed to
 * setData.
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
import com.dalronia.carrytreasure.bean.zhibo.ClassRoomAnswerInfo

/**
 * The options of a classroom question ("A. …"). The chosen option is outlined in the theme
 * purple; while not choosable, tapping rows does nothing visible.
 */
class ClassroomAnswerAdapter(private val context: Context) : BaseAdapter() {

    private var items: List<ClassRoomAnswerInfo> = emptyList()
    private var choosable = true

    fun setData(data: List<ClassRoomAnswerInfo>?) {
        // A null list becomes empty, so getCount returns 0 instead of failing.
        items = data ?: emptyList()
        notifyDataSetChanged()
    }

    fun setChoosable(choosable: Boolean) {
        this.choosable = choosable
        notifyDataSetChanged()
    }

    /** Marks the option at position as the answer given; the others are unmarked. */
    fun setChosen(position: Int) {
        // Every item is rewritten, so a position outside the list clears all marks.
        items.forEachIndexed { i, item -> item.hasChoice = i == position }
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * The same answer for every row: while choosable is false, the list view treats all rows as
     * disabled.
     */
    override fun isEnabled(position: Int) = choosable

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val density = context.resources.displayMetrics.density
        // A recycled view is reused only if it is a TextView; padding is 12dp, e.g. 36px at
        // density 3.
        val row = convertView as? TextView ?: TextView(context).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            val pad = (12 * density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val item = items[position]
        // answerx "A" with a null title gives "A. ".
        row.text = "${item.answerx}. ${item.answertitle ?: ""}"
        val chosen = item.hasChoice
        row.setTextColor(Color.parseColor(if (chosen) "#5B52B5" else "#333333"))
        row.background = GradientDrawable().apply {
            cornerRadius = 4 * density
            setStroke((1 * density).toInt(), Color.parseColor(if (chosen) "#5B52B5" else "#e5e5e5"))
            setColor(Color.WHITE)
        }
        return row
    }
}
